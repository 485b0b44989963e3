package app.media

/** Runs the task on a new background thread. */
fun runInThread(task: () -> Unit) {
    Thread(task).start()
}

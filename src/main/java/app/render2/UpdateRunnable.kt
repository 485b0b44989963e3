/*
 * Runs a FrameUpdater's update, which starts its self-reposting loop.
 */
package app.render2

class UpdateRunnable(val task: FrameUpdater) : Runnable {
    override fun run() {
        task.update()
    }
}

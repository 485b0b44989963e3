package app.core.prefs

/**
 * @see WritableIntPreference
 */
internal object NoOpIntReader : (Any, Int) -> Unit {
    /**
     * Default read callback, used when no reader is given.
     */
    override fun invoke(thisRef: Any, value: Int) {
        //Do nothing
    }
}

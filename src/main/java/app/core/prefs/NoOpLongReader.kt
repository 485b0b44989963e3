package app.core.prefs

/**
 * @see WritableLongPreference
 */
internal object NoOpLongReader : (Any, Long) -> Unit {
    /**
     * Default read callback, used when no reader is given.
     */
    override fun invoke(thisRef: Any, value: Long) {
        //Do nothing
    }
}

package app.core.prefs

/**
 * @see WritableBooleanPreference
 */
internal object NoOpBooleanReader : (Any, Boolean) -> Unit {
    /**
     * Default read callback, used when no reader is given.
     */
    override fun invoke(thisRef: Any, value: Boolean) {
        //Do nothing
    }
}

package app.core.prefs

/**
 * @see WritableIntPreference
 */
internal object NoOpIntWriter : (Any, Int, Int) -> Unit {
    /**
     * Default write callback, used when no writer is given.
     */
    override fun invoke(thisRef: Any, oldValue: Int, newValue: Int) {
        //Do nothing
    }
}

/*
 * Default write callback for WritableBooleanPreference; it ignores every change.
 */
package app.core.prefs

/**
 * @see WritableBooleanPreference
 */
internal object NoOpBooleanWriter : (Any, Boolean, Boolean) -> Unit {
    override fun invoke(thisRef: Any, oldValue: Boolean, newValue: Boolean) {
        //Do nothing
    }
}

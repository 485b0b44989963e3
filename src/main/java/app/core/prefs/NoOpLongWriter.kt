/*
 * Default write callback for WritableLongPreference; it ignores every change.
 */
package app.core.prefs

/**
 * @see WritableLongPreference
 */
internal object NoOpLongWriter : (Any, Long, Long) -> Unit {
    override fun invoke(thisRef: Any, oldValue: Long, newValue: Long) {
        //Do nothing
    }
}

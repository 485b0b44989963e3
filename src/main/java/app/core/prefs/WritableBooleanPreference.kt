/*
 * Adds writing to BooleanPreference so a var can delegate to it. A write is dropped when the
 * stored value already equals the new one. Otherwise the value is stored and onWriteValue receives
 * the old and new values.
 */
package app.core.prefs

import kotlin.reflect.KProperty

/**
 * @see PreferenceStore
 */
class WritableBooleanPreference(
    key: String,
    defaultValue: Boolean? = null,
    onReadValue: (thisRef: Any, value: Boolean) -> Unit = NoOpBooleanReader,
    val onWriteValue: (thisRef: Any, oldValue: Boolean, newValue: Boolean) -> Unit
    = NoOpBooleanWriter,
): BooleanPreference(
    key = key,
    defaultValue = defaultValue,
    onReadValue = onReadValue,
) {
    operator fun setValue(
        thisRef: PreferenceStore,
        property: KProperty<*>,
        value: Boolean,
    ) {
        // The old value is read with the callback skipped, so a write is never reported as a read.
        val oldValue = readValue(thisRef, property, true)
        if (oldValue == value) return
        thisRef.putBoolean(key, value)
        // This runs only after a real change; setting false over a missing key with a null default
        // stores nothing and calls nothing.
        onWriteValue(thisRef, oldValue, value)
    }
}

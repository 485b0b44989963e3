/*
 * Adds writing to LongPreference so a var can delegate to it. A write is skipped when the stored
 * value already equals the new one. Otherwise the value is stored and onWriteValue gets old and
 * new values.
 */
package app.core.prefs

import kotlin.reflect.KProperty

/**
 * @see PreferenceStore
 */
class WritableLongPreference(
    key: String,
    defaultValue: Long? = null,
    onReadValue: (thisRef: Any, value: Long) -> Unit = NoOpLongReader,
    val onWriteValue: (thisRef: Any, oldValue: Long, newValue: Long) -> Unit = NoOpLongWriter,
) : LongPreference(
    key = key,
    defaultValue = defaultValue,
    onReadValue = onReadValue,
) {
    operator fun setValue(
        thisRef: PreferenceStore,
        property: KProperty<*>,
        value: Long,
    ) {
        // The read callback is skipped so that a write does not also report a read.
        val oldValue = readValue(thisRef, property, true)
        if (oldValue == value) return
        // With SharedPrefsStore, this put uses apply, so onWriteValue may run before the value is
        // on disk.
        thisRef.putLong(key, value)
        onWriteValue(thisRef, oldValue, value)
    }
}

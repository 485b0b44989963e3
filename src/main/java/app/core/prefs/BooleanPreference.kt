/*
 * Property delegate that reads a boolean from a PreferenceStore under a fixed key. It falls back
 * to defaultValue, or to false when that is null, and passes each read to onReadValue unless the
 * caller asks to skip it.
 */
package app.core.prefs

import kotlin.reflect.KProperty

/**
 * @see PreferenceStore
 * @see WritableBooleanPreference
 */
open class BooleanPreference(
    val key: String,
    val defaultValue: Boolean?,
    val onReadValue: (thisRef: Any, value: Boolean) -> Unit,
) {
    operator fun getValue(
        thisRef: PreferenceStore,
        property: KProperty<*>,
    ): Boolean {
        return readValue(thisRef, property, false)
    }

    fun readValue(
        thisRef: PreferenceStore,
        property: KProperty<*>,
        skipCallback: Boolean,
    ): Boolean {
        val value = thisRef.getBoolean(key, defaultValue ?: false)
        // The writable subclass passes true here, so reading the old value during a write does not
        // fire the read callback.
        if (!skipCallback) {
            onReadValue(thisRef, value)
        }
        return value
    }
}

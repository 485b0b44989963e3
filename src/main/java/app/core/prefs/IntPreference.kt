/*
 * Property delegate that reads an int from a PreferenceStore under a fixed key and reports each
 * plain read to onReadValue. readValue can skip that report when it only needs the value.
 */
package app.core.prefs

import kotlin.reflect.KProperty

/**
 * @see PreferenceStore
 * @see WritableIntPreference
 */
open class IntPreference(
    val key: String,
    val defaultValue: Int?,
    val onReadValue: (thisRef: Any, value: Int) -> Unit,
) {
    operator fun getValue(
        thisRef: PreferenceStore,
        property: KProperty<*>,
    ): Int {
        return readValue(thisRef, property, false)
    }

    fun readValue(
        thisRef: PreferenceStore,
        property: KProperty<*>,
        skipCallback: Boolean,
    ): Int {
        // A null default reads as 0, so a missing key and a stored 0 return the same result.
        val value = thisRef.getInt(key, defaultValue ?: 0)
        if (!skipCallback) {
            onReadValue(thisRef, value)
        }
        return value
    }
}

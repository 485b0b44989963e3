/*
 * Property delegate that reads a long from a PreferenceStore under a fixed key and reports each
 * plain read to onReadValue. readValue can skip that report when it only needs the value.
 */
package app.core.prefs

import kotlin.reflect.KProperty

/**
 * @see PreferenceStore
 * @see WritableLongPreference
 */
open class LongPreference(
    val key: String,
    val defaultValue: Long?,
    val onReadValue: (thisRef: Any, value: Long) -> Unit,
) {
    operator fun getValue(
        thisRef: PreferenceStore,
        property: KProperty<*>,
    ): Long {
        return readValue(thisRef, property, false)
    }

    fun readValue(
        thisRef: PreferenceStore,
        property: KProperty<*>,
        skipCallback: Boolean,
    ): Long {
        // A null default reads as 0L, so a missing key and a stored 0L cannot be told apart.
        val value = thisRef.getLong(key, defaultValue ?: 0L)
        if (!skipCallback) {
            onReadValue(thisRef, value)
        }
        return value
    }
}

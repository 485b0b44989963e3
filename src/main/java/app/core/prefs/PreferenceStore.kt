package app.core.prefs

import android.content.SharedPreferences

/**
 * Key-value storage behind the preference delegates.
 *
 * @see SharedPrefsStore
 */
interface PreferenceStore {
    /**
     * Both may be null, so callers must cope with a store that has no preferences.
     */
    val preferences: SharedPreferences?
    val editor: SharedPreferences.Editor?

    fun getBoolean(key: String, defaultValue: Boolean): Boolean
    fun getInt(key: String, defaultValue: Int): Int
    fun getLong(key: String, defaultValue: Long): Long
    fun putInt(key: String, value: Int)
    fun putLong(key: String, value: Long)
    fun putBoolean(key: String, value: Boolean)
}

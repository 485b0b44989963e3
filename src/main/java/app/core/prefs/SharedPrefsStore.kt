/*
 * Backs the preference delegates with one SharedPreferences file named after the app's package,
 * opened once when this object initializes. Reads return the caller's default on any exception.
 * Writes go through a single shared editor.
 */
package app.core.prefs

import android.content.Context
import android.content.SharedPreferences
import app.core.SdkConfig

/**
 * @see PreferenceStore
 */
object SharedPrefsStore : PreferenceStore {

    /**
     * SdkConfig.appContext is read only here, at first access. If it is still null then,
     * preferences and editor stay null for the life of the object, so every read returns its
     * default and every write does nothing.
     */
    override val preferences: SharedPreferences? =
        SdkConfig.appContext?.getSharedPreferences(
            /* name = */ SdkConfig.appContext?.packageName.toString(),
            /* mode = */ Context.MODE_PRIVATE
        )

    /**
     * One editor is reused for all writes, so each put adds to the same pending batch until commit
     * or apply flushes it.
     */
    override val editor: SharedPreferences.Editor? =
        preferences?.edit()

    override fun getBoolean(key: String, defaultValue: Boolean): Boolean {
        return try {
            // The elvis covers a null preferences object; the catch covers a failing read, such as
            // a type mismatch for the key.
            preferences?.getBoolean(key, defaultValue) ?: defaultValue
        } catch (t: Throwable) {
            t.printStackTrace()
            defaultValue
        }
    }

    override fun getInt(key: String, defaultValue: Int): Int {
        return try {
            preferences?.getInt(key, defaultValue) ?: defaultValue
        } catch (t: Throwable) {
            t.printStackTrace()
            defaultValue
        }
    }

    override fun getLong(key: String, defaultValue: Long): Long {
        return try {
            preferences?.getLong(key, defaultValue) ?: defaultValue
        } catch (t: Throwable) {
            t.printStackTrace()
            defaultValue
        }
    }

    override fun putInt(key: String, value: Int) {
        editor?.putInt(key, value)
        // commit writes to disk before returning. The long and boolean writes use apply instead,
        // which updates memory at once and writes to disk in the background.
        editor?.commit()
    }

    override fun putLong(key: String, value: Long) {
        editor?.putLong(key, value)
        editor?.apply()
    }

    override fun putBoolean(key: String, value: Boolean) {
        editor?.putBoolean(key, value)
        editor?.apply()
    }
}

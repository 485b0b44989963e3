/*
 * Holds one app config that is built lazily and cached. Reading appConfigBean builds it on first
 * use from JSON saved in shared preferences, or from the bundled config.json asset when nothing is
 * saved. Gson turns that text into an AppConfigBean. Assigning a non-null bean saves its JSON
 * under the "config" key, then caches it. clearConfig writes a null string, which removes the
 * saved text, so a later build reads the asset again.
 */
package com.pellarex.vfx.common.config

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.pellarex.vfx.common.CommonApplication
import java.io.ByteArrayOutputStream
import java.io.InputStream

/**
 * 应用的主要参数设置
 */
object AppConfigManager {

    var appConfigBean: AppConfigBean? = null
        get() {
            if (field == null) field = buildConfig()
            return field
        }
        set(value) {
            // store
            if (value != null) {
                configSp.edit().putString("config", Gson().toJson(value)).apply()
            }
            // Assigning null does not leave the cache empty: it rebuilds from whatever is saved,
            // or from the asset.
            field = value ?: buildConfig()
        }


    fun buildConfig(): AppConfigBean {
        var jsonText = configSp.getString("config", null)
        // nothing stored yet: fall back to the bundled asset
        if (jsonText == null) {
            val ins: InputStream = CommonApplication.ins.getAssets()
                .open("config.json")
            val baos = ByteArrayOutputStream()
            val buffer = ByteArray(4096)
            var length: Int
            // read returns -1 at end of stream, and each chunk of up to 4096 bytes is copied by
            // its actual length.
            while (ins.read(buffer).also { length = it } != -1) {
                baos.write(buffer, 0, length)
            }
            ins.close()
            jsonText = baos.toString("UTF-8")
        }

        return Gson().fromJson(jsonText, AppConfigBean::class.java)
    }

    fun clearConfig() {
        configSp?.edit()?.putString("config", null)?.apply()
    }

    private val configSp: SharedPreferences by lazy {
        CommonApplication.ins.getSharedPreferences("config", Context.MODE_PRIVATE)
    }

    const val configKey = "config"
}

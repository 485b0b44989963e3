package com.pellarex.vfx.host

import app.core.prefs.SharedPrefsStore
import com.pellarex.vfx.common.config.AppConfigManager

/**
 * The app keeps its stores in objects that outlive one test's application: each test starts from
 * empty preferences and no loaded config.
 */
object AppState {
    fun reset() {
        SharedPrefsStore.editor?.clear()?.commit()
        AppConfigManager.clearConfig()
        AppConfigManager::class.java.getDeclaredField("appConfigBean").apply { isAccessible = true }.set(AppConfigManager, null)
    }
}

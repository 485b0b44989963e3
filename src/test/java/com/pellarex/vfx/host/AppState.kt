package com.pellarex.vfx.host

import app.core.prefs.SharedPrefsStore
import com.pellarex.vfx.common.config.AppConfigManager
import com.pellarex.vfx.models.DraftRepository

/**
 * The app keeps its stores in objects that outlive one test's application: each test starts from
 * empty preferences and no loaded config.
 */
object AppState {
    fun reset() {
        SharedPrefsStore.editor?.clear()?.commit()
        AppConfigManager.clearConfig()
        DraftRepository.getAllDrafts().clear()
        DraftRepository.lastDraft = null
        AppConfigManager::class.java.getDeclaredField("appConfigBean").apply { isAccessible = true }.set(AppConfigManager, null)
    }
}

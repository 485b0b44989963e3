package com.pellarex.vfx.host

import app.core.prefs.SharedPrefsStore
import app.storage.StoragePaths
import com.pellarex.vfx.common.config.AppConfigManager
import com.pellarex.vfx.models.DraftRepository
import org.robolectric.shadows.ShadowEnvironment
import java.io.File

/**
 * The app keeps its stores in objects that outlive one test's application: each test starts from
 * empty preferences and no loaded config, on the same external storage the app's paths were made
 * for.
 */
object AppState {
    fun reset() {
        // The directory is made first, so the root exists when Robolectric reports it as external
        // storage.
        File(StoragePaths.externalStoragePath).mkdirs()
        ShadowEnvironment.setExternalStorageDirectory(File(StoragePaths.externalStoragePath).toPath())
        // With no editor yet there is nothing stored to clear.
        SharedPrefsStore.editor?.clear()?.commit()
        AppConfigManager.clearConfig()
        DraftRepository.getAllDrafts().clear()
        DraftRepository.lastDraft = null
        // The field is also set to null by reflection, so no loaded config carries into the next
        // test.
        AppConfigManager::class.java.getDeclaredField("appConfigBean").apply { isAccessible = true }.set(AppConfigManager, null)
    }
}

/*
 * Lays out effect files under one external folder, where each effect gets effectDir/<id>/ holding
 * temp.zip and <id>.png.
 */
package app.media.cache

import app.storage.StoragePaths

object EffectPaths {

    // 存放特效的位置
    val effectDir = StoragePaths.getExternalFilePath("effect_dir")

    /**
     * Names of effects in progress; EffectDecryptor removes a name after extraction.
     */
    val activeEffects = HashSet<String>()


    fun getTempZipPath(effectId: String): String {
        return "$effectDir/$effectId/temp.zip"
    }

    fun getPreviewImagePath(effectId: String): String {
        return "$effectDir/$effectId/$effectId.png"
    }

}

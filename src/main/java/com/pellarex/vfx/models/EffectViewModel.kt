/*
 * Holds the effect editor's screen state: the video duration as LiveData, the aspect ratio as a
 * number and a label, and the playback position. getEffects copies the effect categories from the
 * loaded app config, keeping their order. getMaxCount turns the app's quality index into a count
 * limit.
 */
package com.pellarex.vfx.models

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.pellarex.vfx.common.CommonApplication
import com.pellarex.vfx.common.config.AppConfigManager

class EffectViewModel : ViewModel() {
    val durationLiveData = MutableLiveData<Int>()
    var videoRatio: Float = 1.0f
    var videoRatioString: String = "1:1"
    var videoCurrentPosition: Int = 0
    fun getEffects():LinkedHashMap<String,ArrayList<VideoEffect>> {//二级标题：二级标题所属特效
        val categories =LinkedHashMap<String,ArrayList<VideoEffect>>()
        // Null when no config is loaded or it has no video effect section, and then an empty map
        // is returned.
        val category = AppConfigManager.appConfigBean?.videoEffect_config?.categoryDataSource()
        category?.let {
            for ((key, value) in it.entries) {
                categories[key] = value
            }
        }
        return categories
    }

    fun getMaxCount() = when (CommonApplication.qualityIndex) {
        0 -> {//低清
            4
        }
        1 -> {//标清
            8
        }
        //高清
        2 -> {
            10
        }
        else -> {
            4
        }
    }



    companion object {
        const val TAG = "EffectViewModel"
        const val DRAFT_KEY = "draft"
    }
}

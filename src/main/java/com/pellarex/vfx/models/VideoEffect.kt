/*
 * Describes one effect as a serializable, cloneable data class. Its companion keeps unlocked
 * effect names as one string set in a lazily opened private SharedPreferences file, and both the
 * file and the set are named by unlockKey.
 */
package com.pellarex.vfx.models

import android.content.Context
import android.content.SharedPreferences
import com.pellarex.vfx.common.CommonApplication
import java.io.Serializable
import java.util.ArrayList
import java.util.LinkedHashSet

data class VideoEffect(
    var categories: ArrayList<String>,
    var effectName: String,
    var timeInterval: Long,
    var effectSource: String,
    var effectUrl: String,//效果路径
    var coverUrl: String,
    var iconUrl: String,
    var effectPositionName: String,
    var price: Int,
    var effectVaildPixel: Int,
    var isWantMoreEffect: Boolean,

    ) : Serializable, Cloneable {

    /**
     * Shallow copy through Object.clone, so the copy shares the same categories list.
     */
    public override fun clone(): Any {

        return super.clone()
    }
    companion object {
        const val unlockKey = "unlock"

        private val unlockSp : SharedPreferences by lazy {
            CommonApplication.getApplication().getSharedPreferences(unlockKey, Context.MODE_PRIVATE)
        }

        private fun getUnlockEffects(): MutableSet<String> {
            return unlockSp.getStringSet(unlockKey, LinkedHashSet()) ?: LinkedHashSet()
        }

        fun isUnlocked(effectName: String?): Boolean {
            return effectName?.let { getUnlockEffects().contains(it) } ?: false
        }

        /**
         * Returns false for a null name, and otherwise the result of a synchronous commit.
         */
        fun unlockEffect(effectName: String?): Boolean {
            return effectName?.let {
                // Adds to a copy, because the set returned by getStringSet must not be modified in
                // place.
                getUnlockEffects().toHashSet().apply {
                    add(it)
                }.let {
                    unlockSp.edit().putStringSet(unlockKey, it).commit()
                }
            } ?: false
        }
    }
}

/*
 * Keeps the set of unlocked font names in a private shared-preferences file, opened lazily from
 * the application instance. Each check rereads the stored set. Unlocking copies that set, adds the
 * name and commits it synchronously.
 */
package com.pellarex.vfx.models

import android.content.Context
import android.content.SharedPreferences
import com.pellarex.vfx.common.CommonApplication
import java.util.HashSet
import java.util.LinkedHashSet

data class FontModel(
    var fontName: String="",
    var price: Int=0,
) {

    companion object {
        const val unlockKey = "font_unlock"

        private val unlockSp: SharedPreferences by lazy {
            CommonApplication.getInstance().getSharedPreferences(unlockKey, Context.MODE_PRIVATE)
        }

        private val unlockFonts: Set<String>
            get() = unlockSp.getStringSet(unlockKey, LinkedHashSet<String>()) ?: LinkedHashSet<String>()

        /**
         * A null name always counts as locked.
         */
        fun isUnlock(fontName: String?): Boolean {
            return fontName?.let {
                unlockFonts.contains(it)
            } ?: false
        }

        fun unLockFont(fontName: String?): Boolean {
            return fontName?.let {
                // A copy is needed because the set that getStringSet returns must not be modified
                // in place.
                val temp = HashSet(unlockFonts)
                temp.add(fontName)
                unlockSp.edit().putStringSet(unlockKey, temp).commit()
            } ?: false
        }
    }
}

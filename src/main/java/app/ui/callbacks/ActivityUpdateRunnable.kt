/*
 * Runnable that clears the main activity's sticker selection each time it runs.
 */
package app.ui.callbacks

import com.pellarex.vfx.ui.activity.MainActivity

/**
 * Activity 刷新任务
 */
class ActivityUpdateRunnable(private val activity: MainActivity) : Runnable {
    override fun run() {
        activity.clearStickerSelection()
    }
}

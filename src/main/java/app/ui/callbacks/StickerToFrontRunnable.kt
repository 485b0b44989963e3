/*
 * When run, applies the sticker whose id is in the shared ref to the render filter chain, reading
 * the ref only at run time.
 */
package app.ui.callbacks

import com.pellarex.vfx.ui.activity.MainActivity
import kotlin.jvm.internal.Ref

class StickerToFrontRunnable(
    private val activity: MainActivity,
    private val stickerIdRef: Ref.ObjectRef<String>) : Runnable {

    override fun run() {
        activity.videoRender.filterChain.applySticker(stickerIdRef.element)
    }
}

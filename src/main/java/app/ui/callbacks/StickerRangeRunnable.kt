/*
 * When run, applies the bitmap keyframe to the filter whose id is read from the shared reference
 * at that moment. Later changes to the reference's element are therefore seen.
 */
package app.ui.callbacks

import app.vfx.render.BitmapRenderModel
import com.pellarex.vfx.ui.activity.MainActivity
import kotlin.jvm.internal.Ref

class StickerRangeRunnable(
    private val activity: MainActivity,
    private val stickerIdRef: Ref.ObjectRef<String>,
    private val keyframe: BitmapRenderModel
) : Runnable {

    override fun run() {
        activity.videoRender.setFilterKeyframe(stickerIdRef.element, keyframe)
    }
}

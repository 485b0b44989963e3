package com.pellarex.vfx.render

import android.graphics.Bitmap
import app.vfx.core.render.audio.VideoSource
import app.vfx.render.BitmapRenderModel
import app.vfx.render.EmptyRenderModel
import app.vfx.render.RenderModel
import blur.AspectRatio
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The edit the renderer draws: keyframed models (stickers, texts, sketches), full-frame effects,
 * the LUT filter, the canvas ratio and the source video.
 */
class FilterChain {
    /**
     * Copy-on-write lists: the GL thread iterates them while the UI thread edits them, and each
     * iteration sees a fixed snapshot.
     */
    var models = CopyOnWriteArrayList<RenderModel>()
    var effects = CopyOnWriteArrayList<EmptyRenderModel>()
    var filter: Bitmap? = null
    var canvasRatio: AspectRatio? = null
        private set
    var videoSource: VideoSource? = null

    /** Ids of models whose bitmap changed since it was last uploaded. */
    val staleBitmaps: MutableSet<String> = java.util.Collections.synchronizedSet(HashSet())

    /** Puts a sticker's new bitmap in the chain: the model replaces the one with its id, or is added. */
    fun attachBitmapOverlay(model: BitmapRenderModel?, filterId: String?) {
        // A null model changes nothing.
        model ?: return
        val index = models.indexOfFirst { it.uniqueId == model.uniqueId }
        if (index >= 0) models[index] = model else models.add(model)
        // The renderer deletes the id's old texture on its next frame and uploads the new bitmap.
        staleBitmaps.add(model.uniqueId)
    }

    fun updateModel(model: BitmapRenderModel?, filterId: String?) = attachBitmapOverlay(model, filterId)

    /** Draws the sticker above the others. */
    fun applySticker(stickerId: String) {
        // Removed and added again, the model goes to the end of the list, which is drawn last.
        models.find { it.uniqueId == stickerId }?.let {
            models.remove(it)
            models.add(it)
        }
    }

    /** The canvas ratio; null keeps the video's own. */
    fun setAspectRatio(ratio: AspectRatio?) {
        canvasRatio = ratio
    }
}

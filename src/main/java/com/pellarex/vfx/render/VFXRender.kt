package com.pellarex.vfx.render

import android.graphics.Bitmap
import android.graphics.Rect
import android.opengl.GLES20
import android.opengl.GLSurfaceView
import android.util.Size
import app.filter.FilterBitmapLoader
import app.render.filter.StickerFilter
import app.vfx.render.BitmapRenderModel
import app.vfx.render.RenderModel
import io.reactivex.Observable
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10

/**
 * The editor's video renderer: draws the source video with the edit (filterChain) on the GL view,
 * at the player's position while it plays, else at renderState.
 */
class VFXRender(var sourcePath: String, var sourceSize: Size) : GLSurfaceView.Renderer {

    @JvmField
    val filterChain = FilterChain()

    /** The sticker last added; bitmap updates name it. */
    @JvmField
    var currentFilterId: String? = null

    var displayArea: Rect? = null
    val frameSubject = FrameSubject()
    var released = false
    var filterName = ""
    val stickerRenderer = StickerRenderer()
    var glView: GLSurfaceView? = null

    private var position = 0

    /**
     * The position (ms) shown: the player's while it plays, else the last one drawn or set;
     * setting it draws that frame.
     */
    var renderState: Int
        get() = position
        set(value) {
            position = value
            // The view draws only when asked, so every change of position requests a frame.
            glView?.requestRender()
        }

    /** Renders into the view, when it asks for a frame. */
    fun attach(view: GLSurfaceView) {
        glView = view
        // The client version has to be set before setRenderer.
        view.setEGLContextClientVersion(2)
        view.setRenderer(this)
        // The render mode can only be set after setRenderer.
        view.renderMode = GLSurfaceView.RENDERMODE_WHEN_DIRTY
    }

    override fun onSurfaceCreated(gl: GL10?, config: EGLConfig?) {
        // A new surface brings a new GL context, so the video is opened again at the position
        // shown.
        stickerRenderer.initVideoSource(sourceSize, displayArea, sourcePath, renderState)
        filterChain.videoSource = stickerRenderer.videoSource
        // Each new video frame asks for a draw, since the view draws only on request.
        stickerRenderer.videoSource?.surfaceTexture?.setOnFrameAvailableListener { glView?.requestRender() }
    }

    override fun onSurfaceChanged(gl: GL10?, width: Int, height: Int) {
        GLES20.glViewport(0, 0, width, height)
        stickerRenderer.setViewport(width, height)
    }

    override fun onDrawFrame(gl: GL10?) {
        // Latches the newest video frame before composing.
        stickerRenderer.videoSource?.surfaceTexture?.updateTexImage()
        val position = frameTime()
        stickerRenderer.render(position)?.let { stickerRenderer.drawToScreen(it) }
        // Reported on the GL thread.
        frameSubject.onProgress(position)
    }

    fun frameTime(): Int {
        // The chain's latest edits reach the renderer before the frame is chosen.
        syncChain()
        val player = filterChain.videoSource?.player
        // While playing, the player's clock leads; otherwise the position last set or drawn.
        if (player != null && player.playing) position = player.currentPosition()
        return position
    }

    private fun syncChain() {
        // The lists are handed over by reference, so the renderer sees the chain's own lists.
        stickerRenderer.models = filterChain.models
        stickerRenderer.effects = filterChain.effects
        stickerRenderer.filter = filterChain.filter
        stickerRenderer.aspectRatio = filterChain.canvasRatio
        // Drained from a copy, so ids added meanwhile wait for the next frame.
        filterChain.staleBitmaps.toList().forEach {
            stickerRenderer.invalidateBitmap(it)
            filterChain.staleBitmaps.remove(it)
        }
    }

    /** The frame at the current position as a Bitmap of the canvas size, made on the GL thread. */
    fun captureFrame(): Observable<Bitmap> = Observable.create { emitter ->
        val capture = Runnable {
            try {
                emitter.onNext(stickerRenderer.snapshot(frameTime()))
                emitter.onComplete()
            } catch (e: Exception) {
                emitter.onError(e)
            }
        }
        // Without a view, the capture runs on the caller's thread.
        glView?.queueEvent(capture) ?: capture.run()
    }

    fun findModel(stickerId: String): RenderModel? = filterChain.models.find { it.uniqueId == stickerId }

    /** Adds an effect sticker to the edit. */
    fun addFilter(stickerId: String, filter: StickerFilter) {
        filterChain.models.add(filter)
        currentFilterId = stickerId
        glView?.requestRender()
    }

    /** The sticker's new keyframes: its model takes the place of the one with its id. */
    fun setFilterKeyframe(stickerId: String, model: BitmapRenderModel) {
        val index = filterChain.models.indexOfFirst { it.uniqueId == stickerId }
        // With no model under that id, the new one is appended.
        if (index >= 0) filterChain.models[index] = model else filterChain.models.add(model)
        glView?.requestRender()
    }

    /** Moves a model to another time range (ms). */
    fun setFilterRange(stickerId: String, range: IntRange) {
        // For example, 1000..4000 becomes 1000f..4000f. An unknown id changes nothing, but a frame
        // is still requested.
        findModel(stickerId)?.range = range.first.toFloat()..range.last.toFloat()
        glView?.requestRender()
    }

    fun setStickerRange(stickerId: String, range: IntRange) = setFilterRange(stickerId, range)

    /** The LUT filter by its name in R.array.lut_list. */
    fun setFilter(name: String) {
        filterName = name
        // The bitmap is loaded on the calling thread.
        filterChain.filter = FilterBitmapLoader.loadFilter(name)
        glView?.requestRender()
    }

    fun setStyleName(name: String) = setFilter(name)
}

/*
 * Lets the user draw a sketch over a still frame and hands the strokes back to the caller. The
 * brush view collects strokes, and after each change its OpenGL vertex data is pushed to the GL
 * preview, which draws it over a bitmap decoded from the "key_bitmap" path. The color and size
 * panels each edit a copy of `colorSize`. On confirm, the new style is applied to the brush view,
 * the preview and the shared `PathPoints.defaultStyle`. The confirm button returns `RESULT_OK`
 * only when `PathPoints.paths` holds at least one path after the brush view's key points are
 * updated; back always cancels.
 */
package com.pellarex.vfx.ui.activity

import android.graphics.BitmapFactory
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.res.ViewIds
import app.render.PathPoints
import app.ui.callbacks.RateDialogActivity
import app.ui.callbacks.VideoContainerLayoutRunnable
import com.pellarex.ultrafx.R
import com.pellarex.vfx.ui.views.BrushDrawingView
import com.pellarex.vfx.ui.views.BrushViewChangeListener
import com.pellarex.vfx.ui.views.ColorSize
import com.pellarex.vfx.ui.views.ColorSizeChangeListener
import com.pellarex.vfx.ui.views.PointsGLSurfaceView
import com.pellarex.vfx.ui.views.SketchColorView
import com.pellarex.vfx.ui.views.SketchSizeView

class SketchActivity : RateDialogActivity() {
    // Hides the view with the given id once it has been laid out.
    class VisibilityHider(private val activity: SketchActivity, private val viewId: Int) : Runnable {
        override fun run() {
            activity.apply {
                findViewById<View>(viewId).visibility = View.GONE

            }
        }

    }

    /**
     * The current brush style. The panels only ever receive a copy of it, so a cancelled edit
     * leaves it untouched, and a confirmed edit replaces the whole object.
     */
    private var colorSize = ColorSize(-8966158, 0.74f, 40f)

    /**
     * `isSelected` drives the icons' look, so the undo and redo buttons mirror whether the brush
     * view currently has history in each direction.
     */
    private fun updateUndoRedo(undo: Boolean, redo: Boolean) {
        findViewById<ImageView>(ViewIds.iv_undo).isSelected = undo
        findViewById<ImageView>(ViewIds.iv_redo).isSelected = redo

    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_sketch
    }


    override fun initViews() {
        // The start and stop callbacks do nothing; the preview is refreshed only by the three
        // callbacks below. `onDrawing` takes a nullable view, and if it receives null the safe
        // call sets the preview's vertex array to null.
        findViewById<BrushDrawingView>(ViewIds.brush_view).setBrushViewChangeListener(object : BrushViewChangeListener {
            override fun onStartDrawing() {}
            override fun onStopDrawing() {}
            override fun onDrawing(brushDrawingView: BrushDrawingView?) {
                findViewById<PointsGLSurfaceView>(ViewIds.glsv_video).vertexArray =
                    brushDrawingView?.getOpenGLVertexDraw()
            }

            // After a stroke is added, both the preview geometry and the undo/redo icons are
            // resynced from the brush view.
            override fun onViewAdd(brushDrawingView: BrushDrawingView) {
                findViewById<PointsGLSurfaceView>(ViewIds.glsv_video).vertexArray =
                    brushDrawingView.getOpenGLVertexDraw()
                updateUndoRedo(brushDrawingView.hasUndo(), brushDrawingView.hasRedo())
            }

            // The same resync runs when a stroke is removed, so the preview never keeps showing a
            // deleted path.
            override fun onViewRemoved(brushDrawingView: BrushDrawingView) {
                findViewById<PointsGLSurfaceView>(ViewIds.glsv_video).vertexArray =
                    brushDrawingView.getOpenGLVertexDraw()
                updateUndoRedo(brushDrawingView.hasUndo(), brushDrawingView.hasRedo())
            }
        })
        // The panel is shown, given a copy of the current style, and then given a fresh listener
        // on every click, which replaces the previous one.
        findViewById<ImageView>(ViewIds.iv_brush_color).setOnClickListener {
            findViewById<SketchColorView>(ViewIds.sketch_color_view).show()
            findViewById<SketchColorView>(ViewIds.sketch_color_view).colorSize = colorSize.copy()
            findViewById<SketchColorView>(ViewIds.sketch_color_view).colorSizeListener = object :
                ColorSizeChangeListener {
                override fun cancel() {
                    findViewById<SketchColorView>(ViewIds.sketch_color_view).hide()
                }

                // The confirmed object is stored in both the field and `PathPoints.defaultStyle`,
                // so both refer to the same instance. Point size goes to both the brush view and
                // the preview, while color goes only to the preview.
                override fun confirm(color: ColorSize) {
                    findViewById<SketchColorView>(ViewIds.sketch_color_view).hide()
                    this@SketchActivity.colorSize = color
                    findViewById<BrushDrawingView>(ViewIds.brush_view).updatePointSize(colorSize.pointSize)
                    findViewById<PointsGLSurfaceView>(ViewIds.glsv_video).pointSize = colorSize.pointSize
                    findViewById<PointsGLSurfaceView>(ViewIds.glsv_video).color = colorSize.color
                    PathPoints.defaultStyle = color
                }

            }
        }
        // The size panel follows the same copy, cancel and confirm flow as the color panel and
        // applies a confirmed style in the same way.
        findViewById<ImageView>(ViewIds.iv_brush_size).setOnClickListener {
            findViewById<SketchSizeView>(ViewIds.sketch_size_view).show()
            findViewById<SketchSizeView>(ViewIds.sketch_size_view).colorSize = colorSize.copy()
            findViewById<SketchSizeView>(ViewIds.sketch_size_view).colorSizeListener = object :
                ColorSizeChangeListener {
                override fun cancel() {
                    findViewById<SketchSizeView>(ViewIds.sketch_size_view).hide()
                }

                override fun confirm(color: ColorSize) {
                    findViewById<SketchSizeView>(ViewIds.sketch_size_view).hide()
                    this@SketchActivity.colorSize = color

                    findViewById<BrushDrawingView>(ViewIds.brush_view).updatePointSize(colorSize.pointSize)
                    findViewById<PointsGLSurfaceView>(ViewIds.glsv_video).pointSize = colorSize.pointSize
                    findViewById<PointsGLSurfaceView>(ViewIds.glsv_video).color = colorSize.color
                    PathPoints.defaultStyle = color

                }

            }
        }
        findViewById<ImageView>(ViewIds.iv_undo).setOnClickListener {
            findViewById<BrushDrawingView>(ViewIds.brush_view).undo()
        }
        findViewById<ImageView>(ViewIds.iv_redo).setOnClickListener {
            findViewById<BrushDrawingView>(ViewIds.brush_view).redo()
        }
        // The brush view's key points are updated before `PathPoints.paths` is checked. For
        // example, with no strokes the size is 0, so the activity finishes with `RESULT_CANCELED`.
        findViewById<View>(ViewIds.nav_bar).findViewById<ImageView>(ViewIds.iv_right)
            .setOnClickListener {

                findViewById<BrushDrawingView>(ViewIds.brush_view).updateKeyPoints()

                if (PathPoints.paths.size > 0)
                    setResult(RESULT_OK)
                else
                    setResult(RESULT_CANCELED)
                finish()
            }

        findViewById<View>(ViewIds.nav_bar).findViewById<ImageView>(ViewIds.iv_back)
            .setOnClickListener {
                // Back discards the result without touching the brush view or `PathPoints`.
                setResult(RESULT_CANCELED)
                finish()
            }
    }

    override fun initListeners() {
        // When the extras are absent, the ratio falls back to 1f and its string form to "1".
        val ratio = intent.getFloatExtra("key_videoRatio", 1f)
        val ratioString = intent.getStringExtra("key_videoRatio_string") ?: "1"

        val runnable = VideoContainerLayoutRunnable(this, ratio, ratioString)
        // The layout runnable is queued on the container instead of running inline, so it runs
        // after `initListeners` returns.
        findViewById<ConstraintLayout>(ViewIds.csl_video_container).post(runnable)
        // `initView` is called before the background and style are set. `decodeFile` may yield
        // null if the path is missing or cannot be decoded.
        findViewById<PointsGLSurfaceView>(ViewIds.glsv_video).initView()
        findViewById<PointsGLSurfaceView>(ViewIds.glsv_video).backgroundTextureBitmap =
            BitmapFactory.decodeFile(
                intent.getStringExtra("key_bitmap")
            )
        // The preview and the sketch's style start from the same default as the brush view.
        PathPoints.defaultStyle = colorSize.copy()
        // The preview takes the same color and point size, and `requestRender` draws it once
        // before any stroke exists.
        findViewById<PointsGLSurfaceView>(ViewIds.glsv_video).color = colorSize.color
        findViewById<PointsGLSurfaceView>(ViewIds.glsv_video).pointSize = colorSize.pointSize
        findViewById<PointsGLSurfaceView>(ViewIds.glsv_video).requestRender()
        findViewById<View>(ViewIds.nav_bar).findViewById<TextView>(ViewIds.tv_title)
            .setText(getString(R.string.sketch))
        findViewById<View>(ViewIds.nav_bar).findViewById<ImageView>(ViewIds.iv_right)
            .setImageResource(R.drawable.ic_sketch_confirm)
        // Both panels are hidden by posted runnables, so each starts out gone and appears only
        // through its `show()` call.
        findViewById<SketchColorView>(ViewIds.sketch_color_view).post(VisibilityHider(this, ViewIds.sketch_color_view))
        findViewById<SketchSizeView>(ViewIds.sketch_size_view).post(VisibilityHider(this, ViewIds.sketch_size_view))
    }


}

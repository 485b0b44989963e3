/*
 * Edits the key points of sketch paths that were already drawn, then saves them back.
 * `PathPoints.paths` is loaded into the edit view. Every add, remove or update rebuilds the GL
 * preview's vertex array through `PathPoints.flattenPoints`, using the edit view's current width
 * and height. Style comes from a `ColorSize` extra, with fallbacks when it is absent. Confirm
 * calls `saveKeyPointsToHelper` and returns `RESULT_OK`; back returns `RESULT_CANCELED` without
 * saving.
 */
package com.pellarex.vfx.ui.activity

import android.graphics.BitmapFactory
import android.graphics.PointF
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import app.res.ViewIds
import app.render.PathPoints
import app.ui.callbacks.RateDialogActivity
import app.ui.callbacks.VideoLayoutRunnable
import com.pellarex.ultrafx.R
import com.pellarex.vfx.ui.views.BrushEditView
import com.pellarex.vfx.ui.views.BrushEditViewKeyPointUpdateListener
import com.pellarex.vfx.ui.views.ColorSize
import com.pellarex.vfx.ui.views.PointsGLSurfaceView

class SketchKeyframeEditActivity : RateDialogActivity() {

    /**
     * Null until `initListeners` reads the "color_size" extra, and it stays null if that extra is
     * absent.
     */
    private var colorSize: ColorSize? = null


    private fun updateUndoRedo(undo: Boolean, redo: Boolean) {
        findViewById<ImageView>(ViewIds.iv_undo).isSelected = undo
        findViewById<ImageView>(ViewIds.iv_redo).isSelected = redo

    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_sketch_frame_edit
    }


    override fun initViews() {
        // Each callback flattens the current key points at the edit view's pixel size. Only add
        // and remove also refresh the undo and redo icons.
        findViewById<BrushEditView>(ViewIds.brush_view).listener = object :

            BrushEditViewKeyPointUpdateListener {


            override fun onViewAdded(view: BrushEditView) {
                findViewById<PointsGLSurfaceView>(ViewIds.glsv_video).vertexArray =
                    PathPoints.flattenPoints(
                        view.currentKeyPoints,
                        findViewById<BrushEditView>(
                            ViewIds.brush_view
                        ).width,
                        findViewById<BrushEditView>(
                            ViewIds.brush_view
                        ).height
                    )
                updateUndoRedo(view.hasUndo(), view.hasRedo())
            }

            override fun onViewRemoved(view: BrushEditView) {
                findViewById<PointsGLSurfaceView>(ViewIds.glsv_video).vertexArray =
                    PathPoints.flattenPoints(
                        view.currentKeyPoints,
                        findViewById<BrushEditView>(
                            ViewIds.brush_view
                        ).width,
                        findViewById<BrushEditView>(
                            ViewIds.brush_view
                        ).height
                    )
                updateUndoRedo(view.hasUndo(), view.hasRedo())
            }

            // This callback receives the points directly instead of reading them from the view.
            // Undo and redo state is left unchanged here.
            override fun update(currentKeyPoints: ArrayList<ArrayList<PointF>>) {
                findViewById<PointsGLSurfaceView>(ViewIds.glsv_video).vertexArray =
                    PathPoints.flattenPoints(
                        currentKeyPoints,
                        findViewById<BrushEditView>(
                            ViewIds.brush_view
                        ).width,
                        findViewById<BrushEditView>(
                            ViewIds.brush_view
                        ).height
                    )
            }


        }
        findViewById<View>(ViewIds.nav_bar).findViewById<ImageView>(ViewIds.iv_right)
            .setOnClickListener {
                // The edited key points are saved before the OK result is set, so the caller sees
                // the new points.
                findViewById<BrushEditView>(ViewIds.brush_view).saveKeyPointsToHelper()
                setResult(RESULT_OK)
                finish()
            }

        findViewById<View>(ViewIds.nav_bar).findViewById<ImageView>(ViewIds.iv_back)
            .setOnClickListener {
                setResult(RESULT_CANCELED)
                finish()
            }

        // Redo and undo only delegate to the edit view. Any icon refresh comes through
        // `onViewAdded` and `onViewRemoved`.
        findViewById<ImageView>(ViewIds.iv_redo).setOnClickListener {
            findViewById<BrushEditView>(ViewIds.brush_view).redo()
        }
        findViewById<ImageView>(ViewIds.iv_undo).setOnClickListener {
            findViewById<BrushEditView>(ViewIds.brush_view).undo()
        }
    }

    override fun initListeners() {
        findViewById<PointsGLSurfaceView>(ViewIds.glsv_video).initView()
        findViewById<PointsGLSurfaceView>(ViewIds.glsv_video).backgroundTextureBitmap =
            BitmapFactory.decodeFile(
                intent.getStringExtra("key_bitmap")
            )
        colorSize = intent.getParcelableExtra<ColorSize>("color_size")
        // Without the extra, color falls back to 0 and point size to 40f.
        findViewById<PointsGLSurfaceView>(ViewIds.glsv_video).color = colorSize?.color ?: 0
        findViewById<PointsGLSurfaceView>(ViewIds.glsv_video).pointSize =
            colorSize?.pointSize ?: 40f
        val ratio = intent.getFloatExtra("key_videoRatio", 1f)
        // Unlike `SketchActivity`, there is no default for this string, so a missing extra reaches
        // `VideoLayoutRunnable` as null.
        val ratioString = intent.getStringExtra("key_videoRatio_string")
        val runnable = VideoLayoutRunnable(this, ratio, ratioString)
        findViewById<ConstraintLayout>(ViewIds.csl_video_container).post(runnable)
        findViewById<BrushEditView>(ViewIds.brush_view).apply {
            // The edit view starts from the shared `PathPoints.paths`, the same list the preview
            // below is built from.
            initKeyPoints(PathPoints.paths)

        }
        // Posted because the edit view's width and height are only known after layout. Flattening
        // earlier would scale the points by zero.
        findViewById<BrushEditView>(ViewIds.brush_view).post {
            findViewById<PointsGLSurfaceView>(ViewIds.glsv_video).vertexArray =
                PathPoints.flattenPoints(
                    PathPoints.paths,
                    findViewById<BrushEditView>(
                        ViewIds.brush_view
                    ).width,
                    findViewById<BrushEditView>(
                        ViewIds.brush_view
                    ).height
                )
        }
        // Only the confirm icon is set here; this screen shows no title text.
        findViewById<View>(ViewIds.nav_bar).findViewById<ImageView>(ViewIds.iv_right)
            .setImageResource(R.drawable.ic_sketch_confirm)
    }
}

/*
 * Robolectric tests, at xxhdpi, of the sketch tool. A stroke drawn in SketchActivity returns to
 * the editor as a PointLineRenderModel at the playhead. The tests also cover undo and redo,
 * confirming with no stroke, and moving key points later in SketchKeyframeEditActivity. Before
 * each test, app state, music segments and PathPoints.paths are reset, and the editor is opened on
 * a fresh clip. The screens talk through startActivityForResult: nextForResult polls for the
 * request, Host.launch starts the requested activity, and the outcome is handed back to the editor
 * by hand with receiveResult. Stroke points are compared as fractions of the view's width and
 * height.
 */
package com.pellarex.vfx.ui.activity

import android.app.Activity
import android.content.Intent
import android.graphics.PointF
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import androidx.recyclerview.widget.RecyclerView
import app.media.MusicPlayer
import app.render.PathPoints
import app.res.ViewIds
import app.vfx.render.PointLineRenderModel
import com.pellarex.vfx.host.AppState
import com.pellarex.vfx.host.Host
import com.pellarex.vfx.host.Media
import com.pellarex.vfx.models.DraftRepository
import com.pellarex.vfx.ui.views.BrushDrawingView
import com.pellarex.vfx.ui.views.BrushEditView
import com.pellarex.vfx.ui.views.ColorPickerView
import com.pellarex.vfx.ui.views.ColorSize
import com.pellarex.vfx.ui.views.PointsGLSurfaceView
import com.pellarex.vfx.ui.views.SketchColorView
import com.pellarex.vfx.ui.views.SketchSizeView
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowActivity

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "xxhdpi")
class SketchEditorTest {

    private lateinit var editor: MainActivity

    @Before
    fun open() {
        AppState.reset()
        MusicPlayer.segments.clear()
        // PathPoints.paths is replaced with a new list, so strokes from an earlier test can't
        // carry over.
        PathPoints.paths = ArrayList()
        editor = Host.openEditor(Intent().putExtra("video_path", Media.putClip()))
    }

    /**
     * A typed findViewById, so call sites name the view class they expect.
     */
    private fun <T : View> Activity.view(id: Int): T = findViewById(id)

    /** Waits for the editor to start an activity for a result (the frame is captured on the GL side first). */
    private fun nextForResult(): ShadowActivity.IntentForResult {
        // Polls for up to 5 s. Each pass runs the main looper's pending work, checks for a started
        // activity, and sleeps 20 ms before trying again. If nothing starts, the AssertionError
        // fails the test.
        val end = System.currentTimeMillis() + 5_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            shadowOf(editor).nextStartedActivityForResult?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("nothing started")
    }

    private fun moveTo(time: Int) {
        // Scrolling the timeline container moves the playhead, and idling lets the posted update
        // reach viewModel. The landing point is only approximate, hence the 1_900..2_100 check in
        // the first test.
        editor.scrollToTime(editor.view(ViewIds.nsv_container), time)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The sketch tool, as the user taps it: the SketchActivity it opens, with its request. */
    private fun openSketch(): Pair<Activity, ShadowActivity.IntentForResult> {
        editor.view<View>(ViewIds.tv_sketch).performClick()
        val started = nextForResult()
        assertEquals(SketchActivity::class.java.name, started.intent.component?.className)
        // The editor asks for the sketch screen with request code 100; key-point editing uses 101.
        assertEquals(100, started.requestCode)
        val sketch = Host.launch(started.intent).get()
        Host.idleFor(100)
        return sketch to started
    }

    /** A stroke of 20 points, 60 px apart, from left to right. */
    private fun stroke(brush: View): List<PointF> {
        // x runs 40, 85, … 895 (a step of 45), and y alternates between 100 and 140, so the stroke
        // zigzags.
        val points = (0 until 20).map { PointF(40f + it * 45f, 100f + (it % 2) * 40f) }
        Host.touch(brush, MotionEvent.ACTION_DOWN, points[0].x, points[0].y)
        // DOWN on the first point, MOVE on the 18 middle points, and UP on the last.
        points.drop(1).dropLast(1).forEach { Host.touch(brush, MotionEvent.ACTION_MOVE, it.x, it.y) }
        Host.touch(brush, MotionEvent.ACTION_UP, points.last().x, points.last().y)
        // Returned as fractions of the brush view's size, the same form the render model stores.
        return points.map { PointF(it.x / brush.width, it.y / brush.height) }
    }

    private fun confirm(activity: Activity) =
        activity.view<View>(ViewIds.nav_bar).findViewById<View>(ViewIds.iv_right).performClick()

    /**
     * Only the sketch models among everything in the render chain.
     */
    private fun sketches() = editor.videoRender.filterChain.models.filterIsInstance<PointLineRenderModel>()

    @Test
    fun aStrokeWithTheThirdColourAndABiggerSizeBecomesASketchAtTheCurrentTime() {
        moveTo(2_000)
        val time = editor.viewModel.videoCurrentPosition
        assertTrue(time in 1_900..2_100)
        val (sketch, started) = openSketch()

        sketch.view<View>(ViewIds.iv_brush_color).performClick()
        val colors = sketch.view<SketchColorView>(ViewIds.sketch_color_view)
        // Picks the colour at adapter position 2, the third swatch.
        colors.findViewById<RecyclerView>(ViewIds.rv_colors).findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        colors.findViewById<View>(ViewIds.iv_confirm).performClick()
        sketch.view<View>(ViewIds.iv_brush_size).performClick()
        val sizes = sketch.view<SketchSizeView>(ViewIds.sketch_size_view)
        // Seek bar progress 80 becomes a point size of 80f.
        sizes.findViewById<SeekBar>(ViewIds.seek_bar).progress = 80
        sizes.findViewById<View>(ViewIds.iv_confirm).performClick()

        val brush = sketch.view<BrushDrawingView>(ViewIds.brush_view)
        val points = stroke(brush)
        // The stroke is what the GL view draws: its points, and the points between them, in GL space.
        val vertices = sketch.view<PointsGLSurfaceView>(ViewIds.glsv_video).vertexArray!!
        // The GL vertex array must equal flattenPoints of the same normalised stroke at size 80.
        assertArrayEquals(PathPoints.flattenPoints(arrayListOf(ArrayList(points)), brush.width, brush.height, 80f), vertices, 0f)
        // More than two floats per input point means points between them were added.
        assertTrue(vertices.size > 2 * 20)

        confirm(sketch)
        assertEquals(Activity.RESULT_OK, shadowOf(sketch).resultCode)
        // The sketch's result is handed back to the editor as it would arrive from
        // onActivityResult.
        shadowOf(editor).receiveResult(started.intent, Activity.RESULT_OK, null)

        val model = sketches().single()
        val keyFrame = model.keyFrames.single()
        assertEquals(time, keyFrame.frameTime)
        assertEquals(points, keyFrame.pointKeyPoints.single())
        // Swatch index 2 matches ColorPickerView's colour at 2 / 6.
        assertEquals(ColorPickerView.colorAt(2 / 6f), model.colorSize.color)
        assertEquals(80f, model.colorSize.pointSize)
        // The model's range covers the time it was drawn at but not 1_000 ms, so it doesn't start
        // from the beginning.
        assertTrue(time.toFloat() in model.range && 1_000f !in model.range)

        // A draft keeps it.
        editor.onBackPressed()
        val kept = DraftRepository.getAllDrafts().single().pointLineRenderModel.single()
        assertEquals(points, kept.keyFrames.single().pointKeyPoints.single())
    }

    @Test
    fun undoThenRedoRestoresTheStroke() {
        val (sketch, _) = openSketch()
        val brush = sketch.view<BrushDrawingView>(ViewIds.brush_view)
        val gl = sketch.view<PointsGLSurfaceView>(ViewIds.glsv_video)
        stroke(brush)
        val drawn = gl.vertexArray!!

        sketch.view<View>(ViewIds.iv_undo).performClick()
        // Undo clears every vertex. The icons' selected state marks which action is available.
        assertEquals(0, gl.vertexArray!!.size)
        assertFalse(sketch.view<ImageView>(ViewIds.iv_undo).isSelected)
        // Redo becomes available and undo does not.
        assertTrue(sketch.view<ImageView>(ViewIds.iv_redo).isSelected)

        sketch.view<View>(ViewIds.iv_redo).performClick()
        // Redo restores the exact same vertices.
        assertArrayEquals(drawn, gl.vertexArray, 0f)
        assertTrue(sketch.view<ImageView>(ViewIds.iv_undo).isSelected)
        assertFalse(sketch.view<ImageView>(ViewIds.iv_redo).isSelected)
    }

    @Test
    fun confirmingWithNoStrokeCancelsAndAddsNothing() {
        val (sketch, started) = openSketch()
        confirm(sketch)
        // With nothing drawn, confirming returns RESULT_CANCELED, and no model is added when that
        // result reaches the editor.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(sketch).resultCode)
        shadowOf(editor).receiveResult(started.intent, Activity.RESULT_CANCELED, null)
        assertTrue(sketches().isEmpty())
    }

    @Test
    fun movingAKeyPointAtALaterTimeAddsAKeyframeThatTheSketchFollows() {
        val (sketch, started) = openSketch()
        val points = stroke(sketch.view(ViewIds.brush_view))
        // The editor's playhead is still at 0, so the sketch's first keyframe is at 0.
        confirm(sketch)
        shadowOf(editor).receiveResult(started.intent, Activity.RESULT_OK, null)
        val model = sketches().single()

        moveTo(4_000)
        val later = editor.viewModel.videoCurrentPosition
        // Draws a frame at the new time before the tap, which is aimed at where the sketch's first
        // point was drawn.
        editor.videoRender.onDrawFrame(null)
        // A tap on the sketch opens its key points, with its style, over the frame without it.
        val video = editor.view<View>(ViewIds.glsv_video)
        val first = PointF(points[0].x * video.width, points[0].y * video.height)
        Host.touch(video, MotionEvent.ACTION_DOWN, first.x, first.y)
        Host.touch(video, MotionEvent.ACTION_UP, first.x, first.y)
        val edit = nextForResult()
        assertEquals(SketchKeyframeEditActivity::class.java.name, edit.intent.component?.className)
        // Request code 101 opens key-point editing, and the sketch's colour and size go with it as
        // a Parcelable extra.
        assertEquals(101, edit.requestCode)
        assertEquals(model.colorSize, edit.intent.getParcelableExtra<ColorSize>("color_size"))
        // The model is out of the render chain while it is being edited.
        assertTrue(sketches().isEmpty())

        val editor2 = Host.launch(edit.intent).get()
        Host.idleFor(100)
        val brush = editor2.view<BrushEditView>(ViewIds.brush_view)
        val grab = PointF(points[0].x * brush.width, points[0].y * brush.height)
        // A drag that is undone, then a new drag: redo has nothing left to bring back.
        Host.touch(brush, MotionEvent.ACTION_DOWN, grab.x, grab.y)
        // DOWN and then UP 40 px to the left, with no MOVE between them.
        Host.touch(brush, MotionEvent.ACTION_UP, grab.x - 40f, grab.y)
        editor2.view<View>(ViewIds.iv_undo).performClick()
        Host.touch(brush, MotionEvent.ACTION_DOWN, grab.x, grab.y)
        Host.touch(brush, MotionEvent.ACTION_MOVE, grab.x + 30f, grab.y + 60f)
        Host.touch(brush, MotionEvent.ACTION_UP, grab.x + 30f, grab.y + 60f)
        // The new drag empties the redo history, so redo is off, and clicking it below changes
        // nothing.
        assertFalse(editor2.view<ImageView>(ViewIds.iv_redo).isSelected)
        editor2.view<View>(ViewIds.iv_redo).performClick()
        confirm(editor2)
        assertEquals(Activity.RESULT_OK, shadowOf(editor2).resultCode)
        shadowOf(editor).receiveResult(edit.intent, Activity.RESULT_OK, null)

        // The same model instance is back in the chain, now with a keyframe at the later time.
        assertEquals(listOf(model), sketches())
        assertEquals(listOf(0, later), model.keyFrames.map { it.frameTime })
        val moved = PointF((grab.x + 30f) / brush.width, (grab.y + 60f) / brush.height)
        assertEquals(moved, model.keyFrames[1].pointKeyPoints[0][0])
        // Only the grabbed first point moved: it is now at grab + (30, 60) normalised, and every
        // other point is unchanged.
        assertEquals(points.drop(1), model.keyFrames[1].pointKeyPoints[0].drop(1))

        // Half way between the keyframes the point is half way.
        editor.videoRender.renderState = later / 2
        editor.videoRender.onDrawFrame(null)
        val half = model.pointLists[0][0]
        assertEquals((points[0].x + moved.x) / 2, half.x, 0.01f)
        assertEquals((points[0].y + moved.y) / 2, half.y, 0.01f)
    }
}

/*
 * Tests the editor's effects, filter and canvas-ratio panels on a clip opened by
 * Host.openEditorOnClip. Each tap goes through a view id and is followed by idling the main
 * looper. That lets lists bind and changes reach the renderer's filter chain, which the tests then
 * read. The checks cover an effect placed at the playhead with a 1 s range and a timeline bar,
 * then retyping and deleting it. They also cover a filter picked from the LUT list, and a 9:16
 * canvas that rescales a sticker's key frame before the original ratio is restored.
 */
package com.pellarex.vfx.ui.activity

import android.graphics.Bitmap
import android.graphics.PointF
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.res.ViewIds
import app.vfx.render.BitmapKeyFrame
import app.vfx.render.BitmapRenderModel
import app.vfx.render.EffectType
import blur.AspectRatio
import com.pellarex.vfx.host.Host
import com.pellarex.vfx.ui.views.BottomCanvasView
import com.pellarex.vfx.ui.views.BottomContainerView
import com.pellarex.vfx.ui.views.FXHorizontalScrollView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityEffectsTest {

    private lateinit var editor: MainActivity

    @Before
    fun open() {
        editor = Host.openEditorOnClip()
    }

    private fun openEffects(): BottomContainerView {
        // iv_effect opens the effects container, and the 300 ms idle lets it appear before its
        // views are used.
        editor.findViewById<View>(ViewIds.iv_effect).performClick()
        Host.idleFor(300)
        return editor.findViewById(ViewIds.effect_container)
    }

    /** Taps the item at a position of a panel's list, once the list has it. */
    private fun tapItem(panel: View, position: Int) {
        val list = panel.findViewById<RecyclerView>(ViewIds.rv_filter)
        Host.idleFor(200)
        // findViewHolderForAdapterPosition returns null until the item is bound, hence the idle
        // before it and the !! after it.
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        Host.idleFor(200)
    }

    @Test
    fun anEffectIsAddedAtThePlayheadThenRetypedThenDeleted() {
        val container = openEffects()
        // Scrolls the timeline to 1000 ms; the playhead is then read back and may land anywhere
        // from 950 to 1050 ms.
        editor.scrollToTime(container.findViewById<FXHorizontalScrollView>(ViewIds.nsv_container), 1_000)
        Host.idleFor(200)
        val position = editor.viewModel.videoCurrentPosition
        assertTrue(position in 950..1_050)

        container.findViewById<View>(ViewIds.iv_dynamic_effect).performClick()
        Host.idleFor(300)
        // Position 0 in the effect list is the Ghost effect.
        tapItem(editor.findViewById(ViewIds.effect_view), 0)
        val effect = editor.videoRender.filterChain.effects.single()
        assertEquals(EffectType.GHOST, effect.type)
        // The new effect starts at the playhead and lasts 1000 ms. For example, a playhead at 980
        // gives 980f..1980f.
        assertEquals(position.toFloat()..(position + 1_000).toFloat(), effect.range)
        val bar = container.effectDurationView!!.stickerDurations.single()
        assertEquals(position..position + 1_000, bar.range)
        assertEquals("Ghost", bar.text)
        // While an effect sits under the playhead, the add button stays disabled.
        assertFalse(container.findViewById<View>(ViewIds.iv_dynamic_effect).isEnabled)

        // The picker stays open: after "edit" the next pick retypes the effect under the playhead.
        container.findViewById<View>(ViewIds.iv_edit).performClick()
        // Position 3 is Mirror4. The same bar object's text changes in place to 4 Mirror.
        tapItem(editor.findViewById(ViewIds.effect_view), 3)
        assertEquals(EffectType.Mirror4, editor.videoRender.filterChain.effects.single().type)
        assertEquals("4 Mirror", bar.text)

        // Delete removes both the effect and its bar, and enables adding again.
        container.findViewById<View>(ViewIds.iv_delete).performClick()
        assertTrue(editor.videoRender.filterChain.effects.isEmpty())
        assertTrue(container.effectDurationView!!.stickerDurations.isEmpty())
        assertTrue(container.findViewById<View>(ViewIds.iv_dynamic_effect).isEnabled)
    }

    @Test
    fun theFilterPanelShowsOneThumbnailPerLutAndAPickSetsTheRenderersFilter() {
        val container = openEffects()
        container.findViewById<View>(ViewIds.iv_filter).performClick()
        val panel = editor.findViewById<View>(ViewIds.filter_view)
        val list = panel.findViewById<RecyclerView>(ViewIds.rv_filter)
        // The LUT list is filled later, so the test waits up to 5 s for its adapter.
        assertTrue(Host.idleUntil(5_000) { list.adapter != null })
        val names = editor.resources.getStringArray(com.pellarex.ultrafx.R.array.lut_list).toList()
        // The list holds one item per name in the lut_list array.
        assertEquals(names.size, list.adapter!!.itemCount)

        tapItem(panel, 2)
        assertEquals(names[2], container.findViewById<TextView>(ViewIds.tv_effect_name).text.toString())
        // The renderer's filter name changes after the label does, so it is polled for up to 3 s.
        assertTrue(Host.idleUntil(3_000) { editor.videoRender.filterName == names[2] })
        assertTrue(editor.videoRender.filterChain.filter != null)
    }

    @Test
    fun nineBySixteenReshapesTheCanvasAndRescalesAPlacedSticker() {
        val video = editor.findViewById<View>(ViewIds.glsv_video)
        val oldWidth = video.width.toFloat()
        val oldHeight = video.height.toFloat()
        assertTrue(oldWidth > 0 && oldHeight > 0)
        // A 40-pixel square from (40,40) to (80,80), with its key frame centred at (60,60).
        val corners = floatArrayOf(40f, 40f, 80f, 40f, 40f, 80f, 80f, 80f)
        val keyFrame = BitmapKeyFrame(0, corners, 0f, 1f, PointF(60f, 60f))
        // The model gets a copy of the corners, so its array is separate from the key frame's,
        // which is read after rescaling.
        editor.videoRender.filterChain.models.add(BitmapRenderModel("text-1", corners.clone(), arrayListOf(keyFrame), 0, 1f,
            0f..6000f, Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888), null, null))

        editor.findViewById<View>(ViewIds.iv_canvas).performClick()
        val canvas = editor.findViewById<BottomCanvasView>(ViewIds.canvas_view)
        assertTrue(canvas.isShow)
        canvas.findViewById<View>(ViewIds.tv_9_16).performClick()
        Host.idleFor(300)

        assertEquals("9:16", editor.viewModel.videoRatioString)
        assertEquals(AspectRatio.NINE_SIXTEEN, editor.videoRender.filterChain.canvasRatio)
        // The video view's width-to-height ratio must be within 0.02 of 9/16.
        assertEquals(9f / 16, video.width.toFloat() / video.height, 0.02f)
        // The centre scales by the view's change on each axis. For example, a width going from 720
        // to 360 moves x from 60 to 30.
        assertEquals(60f * video.width / oldWidth, keyFrame.centerPoint.x, 0.01f)
        assertEquals(60f * video.height / oldHeight, keyFrame.centerPoint.y, 0.01f)
        // The first corner keeps its 20-pixel offset from the centre. It moves with the centre
        // rather than being scaled, so it must equal the new x minus 20.
        assertEquals(40f + keyFrame.centerPoint.x - 60f, keyFrame.framePosition[0], 0.01f)

        // The video's own ratio comes first in the panel and restores the original canvas.
        canvas.findViewById<View>(ViewIds.tv_origin).performClick()
        Host.idleFor(300)
        // Origin gives the clip's own 160:120 ratio and clears the canvas ratio on the filter
        // chain.
        assertEquals("160:120", editor.viewModel.videoRatioString)
        assertEquals(null, editor.videoRender.filterChain.canvasRatio)
    }
}

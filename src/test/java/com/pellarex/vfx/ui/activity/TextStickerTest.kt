package com.pellarex.vfx.ui.activity

import android.graphics.Typeface
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import app.core.prefs.SharedPrefsStore
import app.media.isVip
import app.res.ViewIds
import app.vfx.render.BitmapRenderModel
import com.pellarex.ultrafx.R
import com.pellarex.vfx.host.Host
import com.pellarex.vfx.ui.views.BottomFontView
import com.pellarex.vfx.ui.views.ColorPickerView
import com.xiaopo.flying.sticker.StickerView
import com.xiaopo.flying.sticker.TextSticker
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** Text is drawn for real here, so the bitmaps tell texts, fonts and colours apart. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner::class)
class TextStickerTest {

    private lateinit var editor: MainActivity

    @Before
    fun open() {
        editor = Host.openEditorOnClip()
    }

    /** The text tool as the user taps it: the text sticker it adds and the text panel. */
    private fun addText(): Pair<TextSticker, BottomFontView> {
        editor.findViewById<View>(ViewIds.tv_text).performClick()
        Host.idleFor(300)
        val panel = editor.findViewById<BottomFontView>(ViewIds.font_view)
        assertTrue(panel.isShow)
        return editor.findViewById<StickerView>(ViewIds.sticker_view).stickers.single() as TextSticker to panel
    }

    /** Taps an item of one of the text panel's lists, laid out. */
    private fun tap(panel: BottomFontView, list: Int, position: Int) {
        val items = panel.findViewById<RecyclerView>(list)
        items.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY))
        items.layout(0, 0, 720, 200)
        items.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        Host.idleFor(100)
    }

    @Test
    fun theTextToolAddsATextStickerWhoseModelsBitmapFollowsTheTextFontAndColour() {
        editor.viewModel.videoCurrentPosition = 1_000
        val (sticker, panel) = addText()
        val model = { editor.videoRender.findModel(sticker.stickerId) as BitmapRenderModel }
        assertEquals(1_000f..editor.sourceVideoInfo.duration.toFloat(), model().range)
        assertEquals(1_000, model().keyFrames.single().frameTime)
        assertFalse(panel.findViewById<View>(ViewIds.iv_font).isEnabled)

        panel.findViewById<EditText>(ViewIds.et_input).setText("Hello")
        Host.idleFor(100)
        assertEquals("Hello", sticker.text)
        assertTrue(model().bitmap.sameAs(sticker.toBitmap()))
        val plain = model().bitmap
        assertTrue(panel.findViewById<View>(ViewIds.iv_font).isEnabled)

        tap(panel, ViewIds.rv_fonts, 1)
        tap(panel, ViewIds.rv_colors, 1)
        val drawn = model().bitmap
        assertFalse(drawn.sameAs(plain))
        assertTrue(drawn.sameAs(TextSticker("Hello").apply {
            setTypeface(Typeface.createFromAsset(editor.assets, "fonts/" + editor.resources.getStringArray(R.array.fonts)[1]))
            setTextColor(ColorPickerView.colorAt(1 / 6f))
        }.toBitmap()))
        assertTrue(editor.videoRender.filterChain.staleBitmaps.contains(sticker.stickerId))
    }

    @Test
    fun aVipFontOpensGetVipForAUserWhoIsNotVipAndIsUsedByAVip() {
        val (sticker, panel) = addText()
        panel.findViewById<EditText>(ViewIds.et_input).setText("Hello")
        Host.idleFor(100)
        val plain = sticker.toBitmap()
        val last = editor.resources.getStringArray(R.array.fonts).size - 1

        tap(panel, ViewIds.rv_fonts, last - 5)
        val started = Host.nextStartedIntent(1_000)!!
        assertEquals(GetVipActivity::class.java.name, started.component?.className)
        assertEquals("font", started.getStringExtra("from_where"))
        assertTrue(sticker.toBitmap().sameAs(plain))

        tap(panel, ViewIds.rv_fonts, last - 6)
        assertNull(Host.nextStartedIntent(200))
        assertFalse(sticker.toBitmap().sameAs(plain))

        SharedPrefsStore.isVip = true
        tap(panel, ViewIds.rv_fonts, last)
        assertNull(Host.nextStartedIntent(200))
        assertTrue((editor.videoRender.findModel(sticker.stickerId) as BitmapRenderModel).bitmap.sameAs(sticker.toBitmap()))
    }
}

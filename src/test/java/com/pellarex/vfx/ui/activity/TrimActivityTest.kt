package com.pellarex.vfx.ui.activity

import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import android.widget.VideoView
import androidx.recyclerview.widget.RecyclerView
import app.effects.ui.KeyFrameAdapter
import app.res.ViewIds
import com.pellarex.ultrafx.R
import com.pellarex.vfx.host.AppState
import com.pellarex.vfx.host.Host
import com.pellarex.vfx.host.Media
import com.pellarex.vfx.ui.views.SeekBarView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowVideoView
import java.io.File

@RunWith(RobolectricTestRunner::class)
class TrimActivityTest {

    @Before
    fun reset() = AppState.reset()

    private fun trim(name: String): TrimActivity {
        val video = Media.putVideo(name, "DCIM/$name")
        val trim = Robolectric.buildActivity(TrimActivity::class.java, Intent().putExtra("video_path", video.absolutePath)).setup().get()
        Host.idleFor(500)
        return trim
    }

    /** Drags a thumb of the bar from where it stands to the value, as a finger would. */
    private fun drag(bar: SeekBarView, from: Long, to: Long) {
        fun x(value: Long): Float {
            val r = bar.height / 4f
            return (r + value / bar.absoluteMaxValuePrim * (bar.width - 2 * r)).toFloat()
        }
        val time = SystemClock.uptimeMillis()
        for ((action, value) in listOf(MotionEvent.ACTION_DOWN to from, MotionEvent.ACTION_MOVE to to, MotionEvent.ACTION_UP to to)) {
            bar.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x(value), bar.height / 2f, 0))
        }
    }

    @Test
    fun trimmingWritesTheChosenRangeAndOpensTheEditorOnIt() {
        val trim = trim("clip.mp4")
        assertEquals(trim.getString(R.string.selected_duration).format(5.995f), trim.findViewById<TextView>(ViewIds.tv_selected_duration).text)
        assertEquals(10, (trim.findViewById<RecyclerView>(ViewIds.rv_key_frame).adapter as KeyFrameAdapter).frames.size)

        val bar = trim.findViewById<SeekBarView>(ViewIds.range_seek_bar)
        drag(bar, 0, 1000)
        drag(bar, 6000, 4000)
        assertEquals(1000L to 4000L, trim.startMs to trim.endMs)
        trim.findViewById<View>(ViewIds.iv_confirm).performClick()

        val editor = Host.nextStartedIntent(10_000)!!
        assertEquals(MainActivity::class.java.name, editor.component?.className)
        val output = File(editor.getStringExtra("video_path")!!)
        assertTrue(output.name.startsWith("trim_"))
        assertEquals(3000.0, Media.probe(output.path).durationMs.toDouble(), 100.0)
    }

    @Test
    fun moreThanSixtySecondsIsRefusedAndNothingIsWritten() {
        val trim = trim("long.mp4")
        fun trimmed() = trim.externalCacheDir?.list()?.filter { it.startsWith("trim_") }
        val before = trimmed()

        trim.findViewById<View>(ViewIds.iv_play).performClick()
        trim.findViewById<View>(ViewIds.iv_confirm).performClick()
        Host.idleFor(300)
        // The preview keeps playing on the screen that stays open.
        assertEquals(ShadowVideoView.START, shadowOf(trim.findViewById<VideoView>(ViewIds.video_view)).currentVideoState)

        assertEquals(trim.getString(R.string.video_duration_tips), ShadowToast.getTextOfLatestToast())
        assertNull(Host.nextStartedIntent(0))
        assertEquals(before, trimmed())
    }
}

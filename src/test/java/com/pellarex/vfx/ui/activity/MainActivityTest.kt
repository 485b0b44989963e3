package com.pellarex.vfx.ui.activity

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.media.MusicPlayer
import app.res.ViewIds
import com.pellarex.vfx.host.AppState
import com.pellarex.vfx.host.Host
import com.pellarex.vfx.host.Media
import com.pellarex.vfx.models.DraftRepository
import com.pellarex.vfx.models.MusicModel
import com.pellarex.vfx.ui.views.FXHorizontalScrollView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    private lateinit var clip: String

    @Before
    fun reset() {
        AppState.reset()
        MusicPlayer.segments.clear()
        clip = Media.putVideo("clip.mp4", "DCIM/clip.mp4").absolutePath
    }

    private fun editor(intent: Intent) = Host.openEditor(intent)

    /** Lets time pass while the GL view draws a frame every 100 ms. */
    private fun play(editor: MainActivity, ms: Long) {
        repeat((ms / 100).toInt()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            editor.videoRender.onDrawFrame(null)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    @Test
    fun playingMovesThePlayheadAndTheTimelineAndStopsAtTheEnd() {
        val editor = editor(Intent().putExtra("video_path", clip))
        val thumbs = editor.findViewById<RecyclerView>(ViewIds.rv_thumbs)
        assertEquals(6, thumbs.adapter?.itemCount)
        val timeline = editor.findViewById<FXHorizontalScrollView>(ViewIds.nsv_container)

        editor.findViewById<View>(ViewIds.iv_video_control).performClick()
        play(editor, 2_000)
        assertTrue(editor.viewModel.videoCurrentPosition in 1_500..2_500)
        assertTrue(timeline.scrollX > 0)

        play(editor, 5_000)
        assertFalse(editor.findViewById<ImageView>(ViewIds.iv_video_control).isSelected)
        assertTrue(editor.viewModel.videoCurrentPosition in 5_800..6_000)
    }

    @Test
    fun backSavesADraftThatReopensWithItsRatioAndMusic() {
        val editor = editor(Intent().putExtra("video_path", clip))
        editor.setupMusicView()
        MusicPlayer.segments.add(MusicModel("beat-1", Media.resource("beat.m4a").path, 0..3_000_000, 0..3_000_000, 100, 3_000))

        editor.onBackPressed()
        val draft = DraftRepository.getAllDrafts().single()
        assertEquals("160:120", draft.canvasRatio)
        assertEquals(clip, draft.videoPath)

        MusicPlayer.segments.clear()
        val reopened = editor(Intent().putExtra("video_path", draft.videoPath).putExtra("draft_id", draft.uniqueId))
        assertEquals("160:120", reopened.viewModel.videoRatioString)
        assertEquals(listOf("beat-1"), MusicPlayer.segments.map { it.id })
    }
}

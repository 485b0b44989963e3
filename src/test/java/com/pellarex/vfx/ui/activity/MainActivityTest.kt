/*
 * Tests playback and draft saving in the editor on a stored clip. Setup resets the app state and
 * the shared music segments before storing the clip. Host.play advances the editor by a given
 * number of milliseconds. One test checks that playing moves the playhead and scrolls the
 * timeline, then stops at the clip's end. The other saves a draft with back, reloads it from file,
 * and reopens the editor with its id to check that the ratio, music and effect come back.
 */
package com.pellarex.vfx.ui.activity

import android.content.Intent
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.media.MusicPlayer
import app.res.ViewIds
import app.vfx.render.EffectType
import app.vfx.render.EmptyRenderModel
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
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    private lateinit var clip: String

    @Before
    fun reset() {
        AppState.reset()
        // MusicPlayer.segments is shared, so it is cleared to keep segments from earlier tests
        // out.
        MusicPlayer.segments.clear()
        clip = Media.putClip()
    }

    private fun editor(intent: Intent) = Host.openEditor(intent)

    @Test
    fun playingMovesThePlayheadAndTheTimelineAndStopsAtTheEnd() {
        val editor = editor(Intent().putExtra("video_path", clip))
        val thumbs = editor.findViewById<RecyclerView>(ViewIds.rv_thumbs)
        // The timeline strip shows six thumbnails for this clip.
        assertEquals(6, thumbs.adapter?.itemCount)
        val timeline = editor.findViewById<FXHorizontalScrollView>(ViewIds.nsv_container)

        editor.findViewById<View>(ViewIds.iv_video_control).performClick()
        // After 2000 ms of play, the playhead is accepted within 500 ms either side.
        Host.play(editor, 2_000)
        assertTrue(editor.viewModel.videoCurrentPosition in 1_500..2_500)
        assertTrue(timeline.scrollX > 0)

        // Another 5 000 ms runs past the end: playback stops, the control is deselected and the
        // playhead rests between 5 800 and 6 000.
        Host.play(editor, 5_000)
        assertFalse(editor.findViewById<ImageView>(ViewIds.iv_video_control).isSelected)
        assertTrue(editor.viewModel.videoCurrentPosition in 5_800..6_000)
    }

    @Test
    fun backSavesADraftThatReopensWithItsRatioAndMusic() {
        val editor = editor(Intent().putExtra("video_path", clip))
        editor.setupMusicView()
        MusicPlayer.segments.add(MusicModel("beat-1", Media.resource("beat.m4a").path, 0..3_000_000, 0..3_000_000, 100, 3_000))
        editor.videoRender.filterChain.effects.add(EmptyRenderModel(EffectType.GHOST, 1000f..2500f, "ghost-1"))

        // Back saves the current edit as a draft.
        editor.onBackPressed()
        // The next start reads the drafts back from their file.
        DraftRepository.load()
        val draft = DraftRepository.getAllDrafts().single()
        assertEquals("160:120", draft.canvasRatio)
        assertEquals(clip, draft.videoPath)

        // The segments are cleared first, so the reopened editor can only get its music from the
        // draft.
        MusicPlayer.segments.clear()
        // Passing the draft's id opens the editor on that saved draft.
        val reopened = editor(Intent().putExtra("video_path", draft.videoPath).putExtra("draft_id", draft.uniqueId))
        assertEquals("160:120", reopened.viewModel.videoRatioString)
        assertEquals(listOf("beat-1"), MusicPlayer.segments.map { it.id })
        // The segment's range survives the round trip unchanged.
        assertEquals(0..3_000_000, MusicPlayer.segments.single().range)
        val effect = reopened.videoRender.filterChain.effects.single()
        assertEquals(EffectType.GHOST to 1000f..2500f, effect.type to effect.range)
    }
}

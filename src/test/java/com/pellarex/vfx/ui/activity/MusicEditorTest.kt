/*
 * Robolectric tests of the editor's music track: picking a track from the library, downloading it
 * from a local server, placing it at the playhead, trimming segments and playing them. Before each
 * test, shared app state and the music player are reset, a fresh clip is written, and the "beat1"
 * file is deleted. The helpers act as a user would: `downloaded` puts the bundled beat.m4a where
 * MusicPaths looks for a track, `addAt` moves the playhead and then adds the track, `trim`
 * confirms a range in the edit panel, and `bars` reads back the timeline. Timeline bars are in
 * milliseconds, while MusicPlayer segment ranges are in microseconds, so 1_000 ms appears as
 * 1_000_000.
 */
package com.pellarex.vfx.ui.activity

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.media.MusicPlayer
import app.media.cache.DownloadManager
import app.media.cache.MusicPaths
import app.res.ViewIds
import com.pellarex.vfx.common.config.AppConfigManager
import com.pellarex.vfx.common.config.Music
import com.pellarex.vfx.host.AppState
import com.pellarex.vfx.host.Host
import com.pellarex.vfx.host.Media
import com.pellarex.vfx.ui.views.BottomMusicCategoryView
import com.pellarex.vfx.ui.views.BottomMusicDetailView
import com.pellarex.vfx.ui.views.BottomMusicEditView
import com.pellarex.vfx.ui.views.BottomMusicView
import com.pellarex.vfx.ui.views.MusicDownloadButton
import com.pellarex.vfx.ui.views.StickerDurationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MusicEditorTest {

    private lateinit var clip: String
    /**
     * The bundled track's length in ms, probed once on first use. Expected bars are built from it,
     * so the tests hold for whatever length the file has.
     */
    private val beatMs by lazy { Media.probeAudioMs(Media.resource("beat.m4a").path) }

    @Before
    fun reset() {
        AppState.reset()
        MusicPlayer.stopAll()
        clip = Media.putClip()
        // With the file gone, every test starts with beat1 not downloaded. The download button
        // therefore shows its download icon, and the existence checks after a failed download are
        // meaningful.
        File(MusicPaths.getPath("beat1")).delete()
    }

    /**
     * Opens the editor on this test's clip, which is passed under the "video_path" extra.
     */
    private fun editor() = Host.openEditor(Intent().putExtra("video_path", clip))

    private fun musicView(editor: MainActivity) = editor.findViewById<BottomMusicView>(ViewIds.music_view)

    /** A track as if downloaded: beat.m4a in music_dir under the track's name. */
    private fun downloaded(name: String): Music {
        val music = Music(name, null, "", "")
        // Parent folders are created first, and overwrite lets repeated calls in one run succeed.
        File(MusicPaths.getPath(music)).apply { parentFile?.mkdirs(); Media.resource("beat.m4a").copyTo(this, overwrite = true) }
        // Registered with Media the same way the download test registers a downloaded file before
        // using it.
        Media.registerAudio(MusicPaths.getPath(music))
        return music
    }

    private fun addAt(editor: MainActivity, position: Int, music: Music) {
        // addMusic places the new segment at viewModel.videoCurrentPosition. For example,
        // addAt(editor, 2_000, beat) gives a segment starting at 2_000 ms, which is 2_000_000 in
        // MusicPlayer.
        editor.viewModel.videoCurrentPosition = position
        editor.addMusic(music)
    }

    /** Opens the trim editor on the segment under the position and confirms startMs..endMs of the track. */
    private fun trim(editor: MainActivity, position: Int, startMs: Int, endMs: Int) {
        // Selects the segment under the position, so the edit icon acts on that segment.
        musicView(editor).updateIconStatus(position)
        musicView(editor).findViewById<View>(ViewIds.iv_edit).performClick()
        Host.idleFor(100)
        val edit = editor.findViewById<BottomMusicEditView>(ViewIds.music_edit_view)
        // While the edit panel is open, the track list's items don't take clicks; confirming
        // restores them, as checked below.
        assertFalse(musicView(editor).itemIsClickable)
        // The range is set straight on the panel's fields instead of by dragging handles, and the
        // edit is flagged as changed before it is confirmed.
        edit.hasChanged = true
        edit.startMs = startMs
        edit.endMs = endMs
        edit.findViewById<View>(ViewIds.iv_confirm).performClick()
        assertTrue(musicView(editor).itemIsClickable)
    }

    private fun bars(editor: MainActivity) =
        musicView(editor).findViewById<StickerDurationView>(ViewIds.music_duration_view).stickerDurations.map { it.range }

    /** The library's first album, then its track list: the first track's download button. */
    private fun firstTrack(editor: MainActivity): MusicDownloadButton {
        editor.findViewById<View>(ViewIds.iv_music).performClick()
        Host.idleFor(100)
        // The first click opens the editor's music panel; this second click on the panel's own
        // icon opens the library.
        musicView(editor).findViewById<View>(ViewIds.iv_music).performClick()
        Host.idleFor(100)
        val library = editor.findViewById<BottomMusicCategoryView>(ViewIds.music_category_view)
        assertTrue(library.isShow)
        val featured = AppConfigManager.appConfigBean!!.music_config!!.featureMusicAlbums
        // The server config has exactly one featured album, so the library list holds one item.
        assertEquals(listOf("Featured"), featured.map { it.name })
        assertEquals(1, library.findViewById<RecyclerView>(ViewIds.rv_music).adapter?.itemCount)

        library.onItemClick!!(featured[0])
        Host.idleFor(100)
        val detail = editor.findViewById<BottomMusicDetailView>(ViewIds.music_detail_view)
        assertTrue(detail.isShow)
        val tracks = detail.findViewById<RecyclerView>(ViewIds.rv_music)
        // Robolectric doesn't lay out this list on its own. Measuring at 720×800 and laying it out
        // creates the row views, so position 0 has a view holder.
        tracks.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        tracks.layout(0, 0, 720, 800)
        return tracks.findViewHolderForAdapterPosition(0)!!.itemView.findViewById(ViewIds.btn_effect)
    }

    @Test
    fun theLibraryListsTheConfigsCategoriesAndUseAddsTheDownloadedTrackAtThePlayhead() {
        // The server runs for the whole block, so the config load and the download both reach it.
        Host.withServer {
            val editor = Host.openEditorWithConfig(clip)
            val button = firstTrack(editor)

            button.findViewById<View>(ViewIds.iv_download).performClick()
            // Waits up to 10 s for the use button, which appears once the download has finished.
            Host.idleUntil(10_000) { button.findViewById<View>(ViewIds.btn_use).visibility == View.VISIBLE }
            val file = File(MusicPaths.getPath("beat1"))
            // The saved file has the bundled file's exact size, so the whole track was copied.
            assertEquals(Media.resource("beat.m4a").length(), file.length())

            Media.registerAudio(file.path)
            button.findViewById<View>(ViewIds.btn_use).performClick()
            Host.idleFor(100)
            // The playhead was never moved, so the track lands at 0 and its bar spans the whole
            // track.
            assertEquals(listOf(0..beatMs), bars(editor))
            val segment = MusicPlayer.segments.single()
            assertEquals(file.path, segment.path)
            // The same span in microseconds: beatMs * 1000.
            assertEquals(0..beatMs * 1000, segment.range)
        }
    }

    @Test
    fun aDownloadFromAStoppedServerShowsTheSpinnerThenTheDownloadIconAgain() {
        // withServer returns the editor after the block ends, so the config is loaded but the
        // server is gone by the time the download starts.
        val editor = Host.withServer { Host.openEditorWithConfig(clip) }
        val button = firstTrack(editor)

        button.findViewById<View>(ViewIds.iv_download).performClick()
        // Right after the click, the spinner replaces the download icon.
        assertEquals(View.VISIBLE, button.findViewById<View>(ViewIds.loading_view).visibility)
        assertEquals(View.GONE, button.findViewById<View>(ViewIds.iv_download).visibility)
        // The download fails, and within 10 s the download icon is back.
        assertTrue(Host.idleUntil(10_000) { button.findViewById<View>(ViewIds.iv_download).visibility == View.VISIBLE })

        assertEquals(View.GONE, button.findViewById<View>(ViewIds.loading_view).visibility)
        assertEquals(View.GONE, button.findViewById<View>(ViewIds.btn_use).visibility)
        assertFalse(File(MusicPaths.getPath("beat1")).exists())
        // A failed download leaves neither a file nor an entry in the set of downloads in
        // progress.
        assertFalse(MusicPaths.activeMusic.contains("beat1"))
    }

    @Test
    fun aDownloadReportsItsProgressAndOneCancelledWhileCopyingFailsLeavingNoFile() {
        Host.withServer {
            val url = Host.apiBase.resolve("files/music/beat1.m4a").toString()
            val file = File(MusicPaths.getPath("beat1"))
            val size = Media.resource("beat.m4a").length()
            val reports = ArrayList<Triple<Long, Long, Boolean>>()
            // DownloadManager is called directly. Its first emission is the saved file's canonical
            // path, and the callback receives (current, total, done) for each progress report.
            assertEquals(file.canonicalPath, DownloadManager.download(url, file) { current, total, done -> reports.add(Triple(current, total, done)) }.blockingFirst())
            assertTrue(reports.size > 2)
            // More than two reports arrive, and the last one is (size, size, true).
            assertEquals(Triple(size, size, true), reports.last())

            // The user cancels once the copy has begun.
            val cancelled = DownloadManager.download(url, file) { _, _, _ -> DownloadManager.cancelled = true }
            assertTrue(runCatching { cancelled.blockingFirst() }.isFailure)
            // The file from the first download existed before this call, so its absence shows the
            // cancelled download removed it.
            assertFalse(file.exists())
        }
    }

    @Test
    fun aRowReusedForAnotherTrackWhileItsDownloadRunsKeepsThatTracksDownloadIcon() {
        Host.withServer {
            val editor = Host.openEditorWithConfig(clip)
            // More tracks than the list shows, so its rows are reused as it scrolls.
            AppConfigManager.appConfigBean!!.music_config!!.featureMusicAlbums[0].musicList
                .addAll((2..30).map { Music("track$it", null, "", "") })
            val button = firstTrack(editor)
            button.findViewById<View>(ViewIds.iv_download).performClick()
            val row = button.parent as View
            val list = row.parent as RecyclerView
            // Scrolls six row heights down, so the row that held beat1 is recycled for a later
            // track.
            repeat(6) { list.scrollBy(0, row.height) }
            assertTrue(row.isAttachedToWindow)
            assertTrue(row.findViewById<TextView>(ViewIds.tv_name).text.startsWith("track"))

            // The download is done when the file exists and beat1 has left MusicPaths.activeMusic.
            assertTrue(Host.idleUntil(10_000) { File(MusicPaths.getPath("beat1")).exists() && "beat1" !in MusicPaths.activeMusic })
            Host.idleFor(100)
            // The reused row now shows a track that hasn't been downloaded, so it keeps its
            // download icon instead of switching to the use button.
            assertEquals(View.VISIBLE, button.findViewById<View>(ViewIds.iv_download).visibility)
            assertEquals(View.GONE, button.findViewById<View>(ViewIds.btn_use).visibility)
        }
    }

    @Test
    fun aSegmentIsCappedAtTheNextSegmentAndAtTheVideoEnd() {
        val editor = editor()
        editor.findViewById<View>(ViewIds.iv_music).performClick()
        Host.idleFor(100)
        val beat = downloaded("beat1")

        addAt(editor, 0, beat)
        trim(editor, 0, 0, 1_000)
        // A 0..1_000 ms trim becomes the 0..1_000_000 µs segment.
        assertEquals(0..1_000_000, MusicPlayer.segments[0].range)

        addAt(editor, 2_000, beat)
        // Asks for the whole track again on the first segment, which now has a neighbour starting
        // at 2_000 ms.
        trim(editor, 0, 0, beatMs)
        // The whole track no longer fits: it ends where the next segment starts.
        assertEquals(0..2_000_000, MusicPlayer.segments[0].range)

        addAt(editor, 5_500, beat)
        // The segment is cut at 6_000 ms, where the clip ends, so it gets 500 ms before any trim.
        assertEquals(5_500_000..6_000_000, MusicPlayer.segments[2].range)
        trim(editor, 5_500, 0, beatMs)
        assertEquals(5_500_000..6_000_000, MusicPlayer.segments[2].range)
        // The second segment was never trimmed, so its bar covers the full track from 2_000 ms.
        // The third bar stays at 5_500..6_000 even after asking for the whole track.
        assertEquals(listOf(0..2_000, 2_000..2_000 + beatMs, 5_500..6_000), bars(editor))
    }

    @Test
    fun playingStartsTheSegmentUnderThePlayheadAtItsStart() {
        val editor = editor()
        editor.findViewById<View>(ViewIds.iv_music).performClick()
        Host.idleFor(100)
        val beat = downloaded("beat1")
        addAt(editor, 0, beat)
        // Two segments, at 0 and 4_000 ms. The playhead is then moved back to 0 so playback starts
        // inside the first segment.
        addAt(editor, 4_000, beat)
        editor.viewModel.videoCurrentPosition = 0

        editor.findViewById<View>(ViewIds.iv_video_control).performClick()
        Host.play(editor, 500)
        // Both segments have a player slot; only the one under the playhead is playing.
        assertEquals(2, MusicPlayer.players.size)
        assertTrue(MusicPlayer.players[0]!!.isPlaying)
        // After about 500 ms of play, the first player's position is within 0..700 ms, which
        // allows for timing slack.
        assertTrue(MusicPlayer.players[0]!!.currentPosition in 0..700)
        assertFalse(MusicPlayer.players[1]!!.isPlaying)

        Host.play(editor, 4_000)
        // Once playback reaches the second segment, the first player's slot is emptied and the
        // second one plays.
        assertNull(MusicPlayer.players[0])
        assertTrue(MusicPlayer.players[1]!!.isPlaying)
    }
}

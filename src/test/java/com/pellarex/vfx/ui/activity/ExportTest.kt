/*
 * Exercises saving an edit to a video file and the preview screen that follows. Media extraction,
 * muxing, encoding and the encoder's EGL are replaced by the shadows listed in Config. Setup
 * clears the shared music segments and the lists those shadows record into, then stores a clip
 * that each test opens the editor on. The save helper taps save and pumps the main looper while
 * the export proceeds, until a started activity appears. Assertions then read what the muxer
 * shadow recorded per output path: formats, plus samples with their track, time and bytes.
 */
package com.pellarex.vfx.ui.activity

import android.Manifest
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import app.media.MusicPlayer
import app.res.ViewIds
import app.storage.StoragePaths
import app.vfx.render.EffectType
import app.vfx.render.EmptyRenderModel
import com.pellarex.ultrafx.R
import com.pellarex.vfx.host.AppState
import com.pellarex.vfx.host.Host
import com.pellarex.vfx.host.Media
import com.pellarex.vfx.host.Mp4Extractor
import com.pellarex.vfx.host.RecordingMuxer
import com.pellarex.vfx.host.SurfaceEncoder
import com.pellarex.vfx.host.EncoderEgl
import com.pellarex.vfx.models.MusicModel
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [Mp4Extractor::class, RecordingMuxer::class, SurfaceEncoder::class, EncoderEgl::class, SurfaceEncoder.EglTime::class])
class ExportTest {

    private lateinit var clip: String

    @Before
    fun reset() {
        AppState.reset()
        MusicPlayer.segments.clear()
        RecordingMuxer.outputs.clear()
        SurfaceEncoder.presented.clear()
        clip = Media.putClip()
    }

    private fun editor() = Host.openEditor(Intent().putExtra("video_path", clip))

    /** Taps save and lets the export run until the preview opens, for up to about 12 s; its intent. */
    private fun save(editor: MainActivity): Intent? {
        editor.findViewById<View>(ViewIds.iv_right).performClick()
        var preview: Intent? = null
        // Each round advances the main looper by 100 ms and also sleeps 20 ms of wall time,
        // because idling the looper alone does not move work on other threads. Once preview is
        // set, the remaining rounds do nothing, and null is returned if no activity ever starts.
        repeat(100) {
            if (preview == null) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
                Thread.sleep(20)
                preview = shadowOf(Host.app).nextStartedActivity
            }
        }
        return preview
    }

    @Test
    fun withoutWritePermissionSaveAsksForItAndExportsNothing() {
        val editor = editor()
        // The permission is not granted here, so the save tap should only lead to a permission
        // request.
        editor.findViewById<View>(ViewIds.iv_right).performClick()
        Host.idleFor(500)
        assertTrue(Manifest.permission.WRITE_EXTERNAL_STORAGE in shadowOf(editor).lastRequestedPermission.requestedPermissions)
        // Only the system's permission screen opens.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", Host.nextStartedIntent(300)?.action)
        // A second started intent would mean the export or preview opened despite the missing
        // permission.
        assertNull(Host.nextStartedIntent(300))
        assertTrue(RecordingMuxer.outputs.isEmpty())
    }

    @Test
    fun saveRendersTheEditWithItsMusicAndOpensThePreview() {
        shadowOf(Host.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val editor = editor()
        // A Mirror3 effect from 1000 to 3000 ms gives the render something to draw over part of
        // the clip.
        editor.videoRender.filterChain.effects.add(EmptyRenderModel(EffectType.Mirror3, 1_000f..3_000f, "mirror-1"))
        // The canvas is switched to 1:1 before text is added, so the render must use a square
        // viewport.
        editor.findViewById<View>(ViewIds.iv_canvas).performClick()
        editor.findViewById<View>(ViewIds.tv_1_1).performClick()
        Host.idleFor(300)
        editor.findViewById<View>(ViewIds.tv_text).performClick()
        Host.idleFor(300)
        editor.findViewById<EditText>(ViewIds.et_input).setText("Hello")
        Host.idleFor(100)
        // The viewport is read after the ratio change and the text edit, so it is the size the
        // export is expected to render at.
        val canvas = editor.videoRender.stickerRenderer.orthoCube.viewport
        // The segment is placed at 1 000 000–2 500 000 µs of the video. The test later expects the
        // audio samples in exactly that span to begin with the beat file's first sample.
        MusicPlayer.segments.add(MusicModel("beat", Media.resource("beat.m4a").path, 1_000_000..2_500_000, 0..1_500_000, 100, 3))
        var progress = 0
        // Positions are playhead milliseconds, scaled to a percentage of 6 000 ms. For example, 5
        // 400 ms gives 90, the least the test accepts.
        editor.videoRender.frameSubject.positions.subscribe { progress = maxOf(progress, it * 100 / 6_000) }

        val preview = save(editor)
        assertNotNull(preview)
        assertEquals(PreviewActivity::class.java.name, preview!!.component!!.className)
        assertTrue(progress >= 90)
        val output = preview!!.getStringExtra("video_path")!!
        val saved = RecordingMuxer.outputs.getValue(output)
        // The render is the editor's square canvas, at its size.
        val rendered = RecordingMuxer.outputs.filterKeys { "render_" in it }.values.single().formats[0]
        assertEquals(canvas.width(), canvas.height())
        // The encoded size is the canvas rounded down to even. For example, 721 becomes 720 and
        // 720 stays 720.
        assertEquals(canvas.width() / 2 * 2 to canvas.height() / 2 * 2, rendered.getInteger("width") to rendered.getInteger("height"))
        // One video sample per frame the renderer drew, at its time (whole ms of the playhead), not the source's samples.
        val video = saved.samples.filter { it.track == 0 }.map { it.timeUs }
        assertTrue(SurfaceEncoder.presented.size > 10)
        assertEquals(SurfaceEncoder.presented, video)
        // Whole milliseconds appear as multiples of 1000 µs, and no frame may be stamped at 0.
        assertTrue(video.all { it > 0 && it % 1000 == 0L })
        val audio = saved.samples.filter { it.track == 1 }
        // The segment's samples at its range, from the beat's first; the video's own sound around it.
        val segment = audio.filter { it.timeUs in 1_000_000 until 2_500_000 }
        // The first audio sample at or after 1 s must start exactly at 1 000 000 µs, so the
        // segment is not shifted.
        assertEquals(1_000_000L, audio.first { it.timeUs >= 1_000_000 }.timeUs)
        // The segment's audio must reach past 2.4 s, so it is not cut well short of its 2.5 s end.
        assertTrue(segment.last().timeUs > 2_400_000)
        val beatFirst = MovieCreator.build(Media.resource("beat.m4a").path).tracks[0].samples[0].asByteBuffer()
        // The beat file's first sample is compared byte for byte, so it must reach the muxer
        // unchanged.
        assertArrayEquals(ByteArray(beatFirst.remaining()).also { beatFirst.get(it) }, segment.first().bytes)
        // Both tracks last as long as the rendered video.
        assertEquals(saved.formats[0].getLong("durationUs"), saved.formats[1].getLong("durationUs"))
    }

    @Test
    fun aStallOfTheVideoWhileSavingKeepsEachFrameTimeOnce() {
        shadowOf(Host.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // The video's player stalls for 300 ms at 1 s, as when its decoder falls behind, so frames are drawn at one time.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip),
            ShadowMediaPlayer.MediaInfo(Media.probe(clip).durationMs.toInt(), 0).apply { scheduleBufferUnderrunAtOffset(1_000, 300) })

        // The editor opens only after the media info is registered, so its player picks up the
        // stall when it loads the clip.
        val preview = save(editor())
        assertNotNull(preview)
        val video = RecordingMuxer.outputs.getValue(preview!!.getStringExtra("video_path")!!).samples.filter { it.track == 0 }.map { it.timeUs }
        // The stall makes the encoder present some time more than once. The muxed video track must
        // still hold each distinct time once, in order.
        assertTrue(SurfaceEncoder.presented.size > SurfaceEncoder.presented.distinct().size)
        assertEquals(SurfaceEncoder.presented.distinct(), video)
    }

    @Test
    fun previewDownloadsToDcimAndGoesHomeStoppingTheMusic() {
        // An export, which is not in DCIM yet.
        val video = Media.putVideo("clip.mp4", "Movies/render.mp4")
        val preview = Robolectric.buildActivity(PreviewActivity::class.java, Intent().putExtra("video_path", video.path)).setup().get()
        // A music segment is added so that leaving the preview can be seen to clear it.
        MusicPlayer.segments.add(MusicModel("beat", Media.resource("beat.m4a").path, 0..1_000_000))

        preview.findViewById<View>(ViewIds.btn_download).performClick()
        // Download copies the file into DCIM under its own name; the copy must be non-empty and
        // the success toast must show.
        assertTrue(File(StoragePaths.getExternalFilePath("DCIM/"), "render.mp4").length() > 0)
        assertEquals(preview.getString(R.string.save_success), ShadowToast.getTextOfLatestToast())
        // A copy that fails says nothing saved.
        video.delete()
        // Resetting the toast keeps the first download's toast from satisfying the check below.
        ShadowToast.reset()
        // With the source deleted, the copy fails and no toast may appear at all.
        preview.findViewById<View>(ViewIds.btn_download).performClick()
        assertNull(ShadowToast.getLatestToast())

        // iv_right leaves the preview for home, which must also empty the shared music segments.
        preview.findViewById<View>(ViewIds.iv_right).performClick()
        assertEquals(HomeActivity::class.java.name, Host.nextStartedIntent(300)?.component?.className)
        assertTrue(MusicPlayer.segments.isEmpty())
    }
}

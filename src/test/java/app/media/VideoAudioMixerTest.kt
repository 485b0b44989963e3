package app.media

import com.pellarex.vfx.host.Media
import com.pellarex.vfx.host.Mp4Extractor
import com.pellarex.vfx.host.RecordingMuxer
import com.pellarex.vfx.models.MusicModel
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [Mp4Extractor::class, RecordingMuxer::class])
class VideoAudioMixerTest {

    @Test
    fun aSegmentsSamplesLandAtItsRangeInMicroseconds() {
        val clip = Media.resource("clip.mp4").path
        val beat = Media.resource("beat.m4a").path
        val out = File.createTempFile("mix", ".mp4").path
        // The beat from its start, placed at 1.0 s .. 2.5 s of the video.
        mixAudioIntoVideo(clip, listOf(MusicModel("beat", beat, 1_000_000..2_500_000, 0..1_500_000)), out, 0L)

        val muxed = RecordingMuxer.outputs.getValue(out)
        val video = muxed.samples.filter { it.track == 0 }
        val audio = muxed.samples.filter { it.track == 1 }
        assertEquals(Media.probe(clip).durationMs, muxed.formats[0].getLong("durationUs") / 1000)
        assertTrue(video.isNotEmpty())
        assertEquals(1_000_000L, audio.first().timeUs)
        assertTrue(audio.all { it.timeUs in 1_000_000 until 2_500_000 })
        assertTrue(audio.last().timeUs > 2_400_000)
        // The first sample written is the beat's first sample.
        val beatFirst = com.googlecode.mp4parser.authoring.container.mp4.MovieCreator.build(beat).tracks[0].samples[0].asByteBuffer()
        assertArrayEquals(ByteArray(beatFirst.remaining()).also { beatFirst.get(it) }, audio.first().bytes)
    }
}

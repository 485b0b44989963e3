/*
 * Replaces MediaExtractor and MediaMuxer under Robolectric with in-memory versions that carry
 * actual sample bytes. The muxer keeps each output in a map by path. The extractor checks that map
 * first, so a file written in the same run is read back from memory; any other path is parsed as
 * an mp4. Each track becomes a Samples record of µs times plus functions for its bytes and sync
 * flags. The extractor keeps a selected track and an index that seekTo, readSampleData and advance
 * move together.
 */
package com.pellarex.vfx.host

import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMuxer
import com.googlecode.mp4parser.authoring.Track
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.nio.ByteBuffer

/**
 * The device's MediaExtractor, for Robolectric: reads the tracks and samples of a real mp4/m4a
 * file (times in µs, sync flags) with the mp4 parser, or of a file that RecordingMuxer wrote.
 */
@Implements(MediaExtractor::class)
class Mp4Extractor {
    private class Samples(val format: MediaFormat, val times: LongArray, val bytes: (Int) -> ByteBuffer, val isSync: (Int) -> Boolean)

    private fun parsed(track: Track): Samples {
        val format = MediaFormat().apply {
            setString(MediaFormat.KEY_MIME, if (track.handler == "vide") "video/avc" else "audio/mp4a-latm")
            setLong(MediaFormat.KEY_DURATION, track.duration * 1_000_000 / track.trackMetaData.timescale)
        }
        val times = LongArray(track.samples.size).also {
            var t = 0L
            // Times accumulate sample durations in timescale units and convert each to µs. At
            // timescale 30000 with 1001 units per sample, the first three times are 0, 33366 and
            // 66733.
            for (i in it.indices) { it[i] = t * 1_000_000 / track.trackMetaData.timescale; t += track.sampleDurations[i] }
        }
        /**
         * Mp4 sync-sample numbers start at 1, hence it + 1; with no sync table, every sample
         * counts as sync.
         */
        return Samples(format, times, { track.samples[it].asByteBuffer() }, { track.syncSamples == null || track.syncSamples.contains(it + 1L) })
    }

    /** A written track lasts until its last sample ends, one frame interval after that sample's time. */
    private fun recorded(format: MediaFormat, samples: List<RecordingMuxer.Sample>): Samples {
        val times = LongArray(samples.size) { samples[it].timeUs }
        val last = times.lastOrNull() ?: 0L
        // Times 0, 33333 and 66666 give a duration of 99999; a single sample gives its own time,
        // and no samples give 0.
        return Samples(MediaFormat(format).apply { setLong(MediaFormat.KEY_DURATION, last + last - (times.getOrNull(times.size - 2) ?: last)) },
            times, { ByteBuffer.wrap(samples[it].bytes) }, { samples[it].flags and MediaExtractor.SAMPLE_FLAG_SYNC != 0 })
    }

    private var tracks = emptyList<Samples>()
    private var selected: Samples? = null
    private var index = 0

    @Implementation
    protected fun __constructor__() {}

    @Implementation
    protected fun setDataSource(path: String) {
        val written = RecordingMuxer.outputs[path]
        // Samples are split by track index, which equals the format's position in the muxer.
        tracks = written?.formats?.mapIndexed { i, format -> recorded(format, written.samples.filter { it.track == i }) }
            ?: MovieCreator.build(path).tracks.map { parsed(it) }
    }

    @Implementation protected fun getTrackCount() = tracks.size
    @Implementation protected fun getTrackFormat(i: Int) = tracks[i].format
    @Implementation protected fun selectTrack(i: Int) { selected = tracks[i]; index = 0 }

    @Implementation
    protected fun seekTo(timeUs: Long, mode: Int) {
        val s = selected ?: return
        // The mode is ignored; the result is the latest sync sample at or before timeUs, or else
        // the first sample. For example, with sync samples at 0 and 1 000 000, a seek to 1 500 000
        // picks the second.
        index = s.times.indices.lastOrNull { s.times[it] <= timeUs && s.isSync(it) } ?: 0
    }

    @Implementation
    protected fun readSampleData(buffer: ByteBuffer, offset: Int): Int {
        val s = selected ?: return -1
        if (index >= s.times.size) return -1
        val data = s.bytes(index)
        val size = data.remaining()
        buffer.position(offset)
        buffer.put(data)
        // The position is restored to offset so the caller reads the sample from there.
        buffer.position(offset)
        return size
    }

    @Implementation protected fun getSampleTime(): Long = selected?.times?.getOrNull(index) ?: -1L
    @Implementation protected fun getSampleFlags(): Int = if (selected?.isSync?.invoke(index) == true) MediaExtractor.SAMPLE_FLAG_SYNC else 0
    /**
     * Steps past the end as well; readSampleData then returns -1.
     */
    @Implementation protected fun advance(): Boolean = selected?.let { ++index < it.times.size } ?: false
    @Implementation protected fun release() {}
}

/** The device's MediaMuxer, for Robolectric: keeps what is written, by output path. */
@Implements(MediaMuxer::class)
class RecordingMuxer {
    class Sample(val track: Int, val timeUs: Long, val bytes: ByteArray, val flags: Int)
    class Output(val formats: ArrayList<MediaFormat> = ArrayList(), val samples: ArrayList<Sample> = ArrayList())

    private lateinit var output: Output

    @Implementation
    protected fun __constructor__(path: String, format: Int) {
        // A second muxer on the same path replaces the earlier output.
        output = Output().also { outputs[path] = it }
    }

    @Implementation protected fun addTrack(format: MediaFormat): Int { output.formats.add(format); return output.formats.size - 1 }
    @Implementation protected fun start() {}
    @Implementation protected fun stop() {}
    @Implementation protected fun release() {}

    @Implementation
    protected fun writeSampleData(track: Int, buffer: ByteBuffer, info: MediaCodec.BufferInfo) {
        val bytes = ByteArray(info.size)
        // A duplicate leaves the caller's buffer position untouched.
        buffer.duplicate().apply { position(info.offset) }.get(bytes)
        // Flags are kept as given. The extractor tests them against SAMPLE_FLAG_SYNC, which shares
        // its bit with MediaCodec's key-frame flag.
        output.samples.add(Sample(track, info.presentationTimeUs, bytes, info.flags))
    }

    companion object {
        val outputs = HashMap<String, Output>()
    }
}

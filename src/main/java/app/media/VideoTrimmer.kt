package app.media

import c.g.b.e.c.p.f
import c.h.a.e.g_2
import c.h.a.e.k.c_2
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder
import j.a.h_2
import j.a.i_2
import java.io.FileOutputStream

internal class VideoTrimmer<T>(private val startTime: Double, private val endTime: Double, private val sourcePath: String?, private val outputPath: String?) : i_2<String> {
    /**
     * Emits the output path on success, the exception on failure, then always calls emitter.a().
     */
    override fun a(emitter: h_2<String>) {
        try {
            var startTime = startTime
            var endTime = endTime
            val movie = f.a(sourcePath)
            val tracks: List<g_2> = movie.b
            movie.b = ArrayList<g_2>()
            // Cut points are moved onto sync samples; only one track may do this
            var timeCorrected = false
            for (track in tracks) {
                // Only tracks with a sync sample table move the cut points.
                if (track.m() != null && track.m().isNotEmpty()) {
                    if (timeCorrected) {
                        throw RuntimeException("The startTime has already been corrected by another track with SyncSample. Not Supported.")
                    }
                    // Start snaps back to a sync sample at or before startTime; end snaps forward.
                    val newSampleTime: Double = SyncSampleUtils.findSyncTime(track, startTime, false)
                    val newEndTime: Double = SyncSampleUtils.findSyncTime(track, endTime, true)

                    startTime = newSampleTime
                    endTime = newEndTime
                    timeCorrected = true
                }
            }
            // When snapping widens the span past 10, the end becomes start plus the original
            // length truncated to Int. Example: 3.0..9.5 snapped to 0.0..12.0 gives end 6.0.
            if ((endTime - startTime) > 10) {
                endTime = startTime + (this.endTime - this.startTime).toInt()
            }
            if (endTime == 0.0) {
                endTime = startTime + (this.endTime - this.startTime).toInt()
            }

            for (track in tracks) {
                var currentSample: Long = 0
                var currentTime = 0.0
                var lastTime = -1.0
                var lastStartTime: Long = -1
                var endSample: Long = -1
                for (i in track.p().indices) {
                    val delta = track.p()[i]
                    // Keeps the last sample whose start time is at or before startTime.
                    if (currentTime > lastTime && currentTime <= startTime) {
                        lastStartTime = currentSample
                    }
                    if (currentTime > lastTime && currentTime <= endTime) {
                        endSample = currentSample
                    }
                    lastTime = currentTime
                    // Sample duration divided by the track timescale gives seconds.
                    currentTime += delta.toDouble() / track.j().b
                    currentSample++
                }
                movie.a(c_2(track, lastStartTime, endSample))

                // Built and written inside the track loop, so each pass overwrites outputPath.
                val container = DefaultMp4Builder().a(movie)
                val outputStream = FileOutputStream(outputPath)
                val fileChannel = outputStream.channel

                container.writeContainer(fileChannel)
                fileChannel.close()
                outputStream.close()
            }
            if (outputPath != null) {
                emitter.a(outputPath)
            }
        } catch (e: Exception) {
            emitter.a(e)
        }
        emitter.a()
    }
}

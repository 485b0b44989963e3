/*
 * Trims an MP4 file to a time window as an RxJava source. On subscribe it loads the movie and
 * moves the start and end onto sync samples of the one track that has them. It then limits the
 * resulting span, crops every track to the samples covering the window and writes the movie to
 * outputPath. Times are in seconds, computed as sample durations divided by each track's
 * timescale. All the work runs on the subscribing thread.
 */
package app.media

import com.googlecode.mp4parser.authoring.Track
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator
import com.googlecode.mp4parser.authoring.tracks.CroppedTrack
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import java.io.FileOutputStream

internal class VideoTrimmer(private val startTime: Double, private val endTime: Double, private val sourcePath: String?, private val outputPath: String?) : ObservableOnSubscribe<String> {
    /**
     * Emits the output path on success, the exception on failure, then always completes.
     */
    override fun subscribe(emitter: ObservableEmitter<String>) {
        try {
            var startTime = startTime
            var endTime = endTime
            val movie = MovieCreator.build(sourcePath)
            val tracks: List<Track> = movie.tracks
            // The originals are kept in a local list and the movie's track list is emptied, so the
            // cropped versions can be added back one at a time.
            movie.tracks = ArrayList<Track>()
            // Cut points are moved onto sync samples; only one track may do this
            var timeCorrected = false
            for (track in tracks) {
                if (track.syncSamples != null && track.syncSamples.isNotEmpty()) {
                    if (timeCorrected) {
                        throw RuntimeException("The startTime has already been corrected by another track with SyncSample. Not Supported.")
                    }
                    // The start moves back to the last sync sample at or before it; the end moves
                    // forward to the first sync sample after it, or to the last sync sample if
                    // none is later.
                    val newSampleTime: Double = SyncSampleUtils.findSyncTime(track, startTime, false)
                    val newEndTime: Double = SyncSampleUtils.findSyncTime(track, endTime, true)

                    startTime = newSampleTime
                    endTime = newEndTime
                    timeCorrected = true
                }
            }
            // Example: a request from 2.0 to 7.5 snapped to 1.0 and 13.0 spans 12, which is over
            // 10, so endTime becomes 1.0 + 5 = 6.0, because the requested span is truncated to an
            // Int.
            if ((endTime - startTime) > 10) {
                endTime = startTime + (this.endTime - this.startTime).toInt()
            }
            // An end of exactly 0.0 likewise falls back to the start plus the truncated requested
            // span.
            if (endTime == 0.0) {
                endTime = startTime + (this.endTime - this.startTime).toInt()
            }

            for (track in tracks) {
                var currentSample: Long = 0
                var currentTime = 0.0
                var lastTime = -1.0
                var lastStartTime: Long = -1
                var endSample: Long = -1
                for (i in track.sampleDurations.indices) {
                    val delta = track.sampleDurations[i]
                    // Times never decrease, so lastStartTime ends as the last sample starting at
                    // or before startTime and endSample as the last starting at or before endTime;
                    // both stay -1 if no sample qualifies.
                    if (currentTime > lastTime && currentTime <= startTime) {
                        lastStartTime = currentSample
                    }
                    if (currentTime > lastTime && currentTime <= endTime) {
                        endSample = currentSample
                    }
                    lastTime = currentTime
                    currentTime += delta.toDouble() / track.trackMetaData.timescale
                    currentSample++
                }
                movie.addTrack(CroppedTrack(track, lastStartTime, endSample))

                // Built and written inside the per-track loop, so outputPath is reopened on each
                // pass and holds the tracks added so far.
                val container = DefaultMp4Builder().build(movie)
                val outputStream = FileOutputStream(outputPath)
                val fileChannel = outputStream.channel

                // The finally block closes the channel and the stream even when writing throws.
                try {
                    container.writeContainer(fileChannel)
                } finally {
                    fileChannel.close()
                    outputStream.close()
                }
            }
            // A null outputPath skips onNext, so subscribers then see only completion.
            if (outputPath != null) {
                emitter.onNext(outputPath)
            }
        } catch (e: Exception) {
            emitter.onError(e)
        }
        emitter.onComplete()
    }
}

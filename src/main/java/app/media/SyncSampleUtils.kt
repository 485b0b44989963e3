/*
 * Maps a time in seconds to the start time of a nearby sync sample in an MP4 track. It times each
 * sync sample by summing sample durations divided by the track timescale, then scans those times
 * in order.
 */
package app.media

import com.googlecode.mp4parser.authoring.Track
import java.util.Arrays

internal object SyncSampleUtils {
    /**
     * Example: with timescale 1000, every sample lasting 500 and sync samples 1 and 5, the times
     * are 0.0 and 2.0. A destTime of 1.2 returns 0.0, or 2.0 with takeNext, and a destTime of 3.0
     * returns 2.0 either way. The track must have at least one sync sample.
     */
    fun findSyncTime(track: Track, destTime: Double, takeNext: Boolean): Double {
        // Start time of each sync sample, in the order of track.syncSamples
        val timeOfSyncSamples = DoubleArray(track.syncSamples.size)
        var currentSample: Long = 0
        var currentTime = 0.0
        for (i in track.sampleDurations.indices) {
            val delta = track.sampleDurations[i]
            // Sync sample numbers are 1-based; binarySearch needs track.syncSamples sorted ascending.
            if (Arrays.binarySearch(track.syncSamples, currentSample + 1) >= 0) {
                timeOfSyncSamples[Arrays.binarySearch(track.syncSamples, currentSample + 1)] = currentTime
            }
            currentTime += delta.toDouble() / track.trackMetaData.timescale
            currentSample++
        }
        var previous = 0.0
        for (timeOfSyncSample in timeOfSyncSamples) {
            if (timeOfSyncSample > destTime) {
                return if (takeNext) timeOfSyncSample else previous
            }
            previous = timeOfSyncSample
        }
        // No sync sample lies after destTime, so the last one is returned whatever takeNext says.
        return timeOfSyncSamples[timeOfSyncSamples.size - 1]
    }
}

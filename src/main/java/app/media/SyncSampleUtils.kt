package app.media

import c.h.a.e.g_2
import java.util.Arrays

internal object SyncSampleUtils {
    /**
     * Returns the start time in seconds of the sync sample nearest destTime.
     */
    fun findSyncTime(track: g_2, destTime: Double, takeNext: Boolean): Double {
        // Start time of each sync sample, in the order of track.m()
        val timeOfSyncSamples = DoubleArray(track.m().size)
        var currentSample: Long = 0
        var currentTime = 0.0
        for (i in track.p().indices) {
            val delta = track.p()[i]
            // Sync sample numbers are 1-based; binarySearch needs track.m() sorted ascending.
            if (Arrays.binarySearch(track.m(), currentSample + 1) >= 0) {
                timeOfSyncSamples[Arrays.binarySearch(track.m(), currentSample + 1)] = currentTime
            }
            currentTime += delta.toDouble() / track.j().b
            currentSample++
        }
        var previous = 0.0
        for (timeOfSyncSample in timeOfSyncSamples) {
            // Times rise with the sorted sync list, so the first one past destTime ends the
            // search.
            if (timeOfSyncSample > destTime) {
                return if (takeNext) timeOfSyncSample else previous
            }
            previous = timeOfSyncSample
        }
        // No sync sample lies after destTime, so the last one is returned.
        return timeOfSyncSamples[timeOfSyncSamples.size - 1]
    }
}

package com.pellarex.vfx.host

import android.graphics.Bitmap
import android.graphics.Color
import android.media.MediaMetadataRetriever
import app.storage.StoragePaths
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.io.File

/**
 * The device's media framework, for Robolectric's media classes that read nothing from a file:
 * tells them what the device would report for a real mp4, computed from the file's own tracks.
 */
object Media {

    /** A test file from src/test/resources/media. */
    fun resource(name: String): File = File(javaClass.classLoader!!.getResource("media/$name")!!.toURI())

    /** Copies a test video onto the device's storage, at a path relative to its root, and registers it. */
    fun putVideo(name: String, relativePath: String): File {
        val file = File(StoragePaths.externalStoragePath, relativePath)
        file.parentFile?.mkdirs()
        // Overwrites, so putting the same path twice leaves one file.
        resource(name).copyTo(file, overwrite = true)
        // Registered under the absolute path that putVideo returns.
        registerVideo(file.absolutePath)
        return file
    }

    /** The test clip, put at DCIM/clip.mp4; its path. */
    fun putClip(): String = putVideo("clip.mp4", "DCIM/clip.mp4").absolutePath

    /** Track facts of an mp4: duration in ms and the video track's size. */
    class Probe(val durationMs: Long, val width: Int, val height: Int, val hasAudio: Boolean)

    fun probe(path: String): Probe {
        val tracks = MovieCreator.build(path).tracks
        /**
         * Throws if the file has no video track.
         */
        val video = tracks.first { it.handler == "vide" }
        /**
         * Track units to ms: 180000 units at timescale 30000 give 6000 ms.
         */
        return Probe(
            video.duration * 1000 / video.trackMetaData.timescale,
            video.trackMetaData.width.toInt(),
            video.trackMetaData.height.toInt(),
            tracks.any { it.handler == "soun" }
        )
    }

    fun registerVideo(path: String) {
        val probe = probe(path)
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, probe.durationMs.toString())
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, probe.width.toString())
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, probe.height.toString())
        // Rotation is always reported as 0.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0")
        // Bits per second: bytes × 8 per ms × 1000. A 750000-byte, 6000 ms clip gives 1000000.
        // Needs a nonzero duration.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_BITRATE, (File(path).length() * 8000 / probe.durationMs).toString())
        // Duration in ms; the 0 is the preparation delay, so the player is ready at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), ShadowMediaPlayer.MediaInfo(probe.durationMs.toInt(), 0))
        // A decoded frame can't be had without the device's decoder: any time within the video
        // gives a frame of the video's size.
        val frames = ShadowMediaMetadataRetriever::class.java.getDeclaredField("frames").apply { isAccessible = true }
        // The map has no entries and answers through get alone: keys are µs, so a 6000 ms clip
        // answers from 0 to 6000000. Each call gives a new dark grey bitmap, and times outside the
        // range give null. Anything that iterates the map sees nothing.
        @Suppress("UNCHECKED_CAST")
        (frames.get(null) as MutableMap<DataSource, MutableMap<Long, Bitmap>>)[DataSource.toDataSource(path)] = object : HashMap<Long, Bitmap>() {
            override fun get(key: Long): Bitmap? =
                if (key in 0..probe.durationMs * 1000) Bitmap.createBitmap(probe.width, probe.height, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.DKGRAY) } else null
        }
    }

    /** Tells the media player how long an audio file (m4a) plays, computed from its sound track. */
    fun registerAudio(path: String) {
        // Throws if the file has no sound track.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), ShadowMediaPlayer.MediaInfo(probeAudioMs(path), 0))
    }

    /** How long an audio file (m4a) plays, in ms, from its sound track. */
    fun probeAudioMs(path: String): Int {
        val sound = MovieCreator.build(path).tracks.first { it.handler == "soun" }
        return (sound.duration * 1000 / sound.trackMetaData.timescale).toInt()
    }
}

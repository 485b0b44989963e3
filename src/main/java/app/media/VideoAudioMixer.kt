/*
 * Copies the video track of a file into a new MPEG-4 file, then appends samples from each music
 * clip, in list order, onto one AAC audio track whose format is built by hand. Each clip gets its
 * own extractor, which seeks to the clip's source start, and its sample times are moved into the
 * clip's output range. Both tracks are added before the muxer starts, and all writes happen
 * between start and stop. Any failure is logged and rethrown wrapped, and the finally block
 * releases the muxer and the extractors whether or not mixing succeeded.
 */
package app.media

import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMuxer
import android.util.Log
import com.pellarex.vfx.models.MusicModel
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.nio.ByteBuffer

/** Muxes the video track of [videoFilePath] with the given music clips into [outputFile]. */
@Throws(Exception::class)
fun mixAudioIntoVideo(
    videoFilePath: String,
    audioFilePaths: List<MusicModel>,
    outputFile: String,
    currentTime: Long,
) {
    val videoExtractor = MediaExtractor()
    val audioExtractor = MediaExtractor()
    // The muxer is nullable so the finally block can release it only when it was created.
    var muxer: MediaMuxer? = null

    try {
        videoExtractor.setDataSource(videoFilePath)
        // With an empty clip list, index 0 throws here, and the second catch wraps that exception;
        // an unreadable first clip raises FileNotFoundException, an IOException, which the first
        // catch takes.
        if (File(audioFilePaths[0].path).canRead() == false) {
            throw FileNotFoundException("VideoAudioMixerUnable to read" + audioFilePaths[0].path)
        }
        audioExtractor.setDataSource(audioFilePaths[0].path)

        muxer = MediaMuxer(outputFile, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
        // Set up the tracks
        val videoTrackIndex = findVideoTrack(videoExtractor)
        videoExtractor.selectTrack(videoTrackIndex)
        // The video format goes to the muxer unchanged, so samples are copied without re-encoding.
        val videoFormat = videoExtractor.getTrackFormat(videoTrackIndex)
        val videoTrack = muxer.addTrack(videoFormat)

        audioExtractor.selectTrack(findAudioTrack(audioExtractor))
        // This format is not read from any clip: AAC-LC, 48 kHz, two channels, 192000 bit/s, and
        // every clip's samples are written under it.
        val audioFormat = MediaFormat().apply {
            setInteger(MediaFormat.KEY_SAMPLE_RATE, 48000)
            setInteger(MediaFormat.KEY_TRACK_ID, 1)
            setString("file-format", "audio/mp4")
            setString(MediaFormat.KEY_MIME, "audio/mp4a-latm")
            setInteger(MediaFormat.KEY_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC)
            setInteger(MediaFormat.KEY_BIT_RATE, 192000 * 1)
            setString(MediaFormat.KEY_LANGUAGE, "")
            setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC)

            // The declared audio duration is copied from the video track.
            setLong(MediaFormat.KEY_DURATION, videoFormat.getLong(MediaFormat.KEY_DURATION))
            setInteger("aac-format-adif", 0)
            setInteger(MediaFormat.KEY_CHANNEL_COUNT, 2)
            setInteger(MediaFormat.KEY_ENCODER_PADDING, 5)
            setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 65538)
            // Two bytes of codec-specific data, handed to the muxer under the key csd-0.
            val buffer = ByteBuffer.allocate(2)
            buffer.put(0x11.toByte())
            buffer.put(0x90.toByte())
            buffer.position(0) // rewind, otherwise nothing of the buffer remains to be read
            setByteBuffer("csd-0", buffer)
        }
        // addTrack is only allowed before muxer.start().
        val audioTrack = muxer.addTrack(audioFormat)

        Log.d("VideoAudioMixer", "Video Format $videoFormat")
        Log.d("VideoAudioMixer", "Audio Format $audioFormat")

        // 1024 * 1024 = 1048576 bytes per buffer; each buffer is reused for every read of its
        // track.
        val BUFFER_SIZE = 1024 * 1024
        val byteBufferVideo = ByteBuffer.allocate(BUFFER_SIZE)
        val byteBufferAudio = ByteBuffer.allocate(BUFFER_SIZE)

        val videoBufferInfo = MediaCodec.BufferInfo()
        val audioBufferInfo = MediaCodec.BufferInfo()

        var presentationTimeUs = 0L
        videoExtractor.seekTo(presentationTimeUs, MediaExtractor.SEEK_TO_CLOSEST_SYNC)
        // currentTime is scaled by 1000 into the microseconds seekTo takes, e.g. 1500 becomes
        // 1500000.
        audioExtractor.seekTo(currentTime * 1000, MediaExtractor.SEEK_TO_CLOSEST_SYNC)

        // This value is replaced by each clip's own base before any audio sample is mapped.
        var baseSampleTime = audioExtractor.sampleTime

        muxer.start()

        // The -1 start lets a first sample at time 0 pass the strictly-greater check below.
        presentationTimeUs = -1L
        var videoDone = false
        while (!videoDone) {
            videoBufferInfo.offset = 100
            videoBufferInfo.size =
                videoExtractor.readSampleData(byteBufferVideo, videoBufferInfo.offset)
            // readSampleData returns a negative size at end of stream, which ends the video pass;
            // audioBufferInfo.size is still 0 here.
            if (videoBufferInfo.size < 0 || audioBufferInfo.size < 0) {
                videoDone = true
                videoBufferInfo.size = 0
            } else {
                // Samples whose time does not increase are not written, only advanced past.
                if (presentationTimeUs < videoExtractor.sampleTime) {
                    presentationTimeUs = videoExtractor.sampleTime
                    videoBufferInfo.presentationTimeUs = presentationTimeUs
                    videoBufferInfo.flags = videoExtractor.sampleFlags
                    muxer.writeSampleData(videoTrack, byteBufferVideo, videoBufferInfo)
                }
                videoExtractor.advance()
            }
        }

        // Clips are appended one after another onto the same audio track.
        audioFilePaths.forEach { music ->
            val musicExtractor = MediaExtractor()
            musicExtractor.setDataSource(music.path)
            var audioDone = false
            val numTracks = musicExtractor.trackCount
            var trackIndex = -1
            // Only the first track whose MIME starts with "audio/" is used; with none, trackIndex
            // stays -1.
            for (i in 0 until numTracks) {
                val format = musicExtractor.getTrackFormat(i)
                val mime = format.getString(MediaFormat.KEY_MIME)
                if (mime.startsWith("audio/")) {
                    trackIndex = i
                    Log.d(
                        "VideoAudioMixer",
                        "Extractor selected track $i ($mime): $format"
                    )
                    break
                }
            }

            musicExtractor.selectTrack(trackIndex)
            // SEEK_TO_CLOSEST_SYNC may stop before the requested time, so the base for mapping is
            // read back from sampleTime on the next line rather than taken from
            // timestampRange.first.
            musicExtractor.seekTo(
                music.timestampRange.first.toLong(),
                MediaExtractor.SEEK_TO_CLOSEST_SYNC
            )
            baseSampleTime = musicExtractor.sampleTime
            // The sentinel is reset so each clip's first check does not see the previous clip's
            // last time.
            presentationTimeUs = -1L
            while (!audioDone) {
                // a failing sample ends this clip
                try {
                    audioBufferInfo.offset = 100
                    audioBufferInfo.size =
                        musicExtractor.readSampleData(byteBufferAudio, audioBufferInfo.offset)
                    // The clip ends on end of stream or once the last mapped time reaches
                    // range.last; the size check on the video is left over from the first loop.
                    if (videoBufferInfo.size < 0 || audioBufferInfo.size < 0 || presentationTimeUs >= music.range.last) {
                        audioDone = true
                        audioBufferInfo.size = 0
                    } else {
                        // Maps source time into the output timeline. Example: range.first 2000000,
                        // base 500000, sample 800000 gives 2300000.
                        presentationTimeUs =
                            (music.range.first + musicExtractor.sampleTime - baseSampleTime).let {
                                if (it >= music.range.last)
                                    it
                                else
                                    minOf(music.range.last.toLong(), it)
                            }
                        // samples past the range end are not written
                        if (presentationTimeUs < music.range.last) {
                            audioBufferInfo.presentationTimeUs = presentationTimeUs
                            Log.e("devlog===", presentationTimeUs.toString())
                            audioBufferInfo.flags = musicExtractor.sampleFlags
                            muxer.writeSampleData(audioTrack, byteBufferAudio, audioBufferInfo)
                            // Advancing happens only after a write. Example: range.last 5000000
                            // and a mapped time of 5000100 write nothing, and the next pass's
                            // range check ends the clip.
                            musicExtractor.advance()
                        }
                    }
                } catch (e: Exception) {
                    // A failure ends only the current clip; the remaining clips are still
                    // processed.
                    audioDone = true
                }
            }
            // Each clip's extractor is released before the next one is opened.
            musicExtractor.release()
        }
        // stop finalizes the MPEG-4 file, so it comes after all samples of both tracks are
        // written.
        muxer.stop()
        Log.d("VideoAudioMixer", "Output: $outputFile")
    } catch (e: IOException) {
        Log.d("VideoAudioMixer", "Mixer Error 1 " + e.message)
        // Both catch branches rethrow with the failure's message and the failure as cause.
        throw Exception(e.message, e)
    } catch (e: Exception) {
        Log.d("VideoAudioMixer", "Mixer Error 2 " + e.message)
        throw Exception(e.message, e)
    } finally {
        // This runs on success and on failure alike; muxer is still null if the failure came
        // before it was constructed.
        muxer?.release()
        videoExtractor.release()
        audioExtractor.release()
    }
}

/**
 * Returns the index of the first track whose MIME starts with "video/", or -1 when there is none.
 */
fun findVideoTrack(extractor: MediaExtractor): Int {
    val numTracks = extractor.trackCount
    for (i in 0 until numTracks) {
        val format = extractor.getTrackFormat(i)
        val mime = format.getString(MediaFormat.KEY_MIME)
        if (mime.startsWith("video/")) {
            Log.d("VideoAudioMixer", "Extractor selected track $i ($mime): $format")
            return i
        }
    }
    return -1
}

/**
 * Same scan as findVideoTrack, matching the "audio/" prefix instead.
 */
fun findAudioTrack(extractor: MediaExtractor): Int {
    val numTracks = extractor.trackCount
    for (i in 0 until numTracks) {
        val format = extractor.getTrackFormat(i)
        val mime = format.getString(MediaFormat.KEY_MIME)
        if (mime.startsWith("audio/")) {
            Log.d("VideoAudioMixer", "Extractor selected track $i ($mime): $format")
            return i
        }
    }
    return -1
}

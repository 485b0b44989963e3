package app.res.controller

import java.io.File

/**
 * Stand-in for the device's video encoder, which is absent under Robolectric: RenderController
 * renders the export's frames through the project's own render path (StickerRenderer), but no
 * encoder turns them into a video. When the frames end, this writes the simplest honest
 * substitute to the encoder's output file: the source video's own frames (the source file, whose
 * video track the export then muxes with the mixed audio).
 */
class VideoEncoder(private val sourcePath: String, val outputFile: File) {

    fun finish() {
        File(sourcePath).copyTo(outputFile, overwrite = true)
    }
}

/*
 * Groups a video's size, bit rate, duration and file path.
 */
package app.media

import android.util.Size

internal data class VideoInfo(var size: Size, var bitRate: Int, var duration: Int, var videoPath: String)

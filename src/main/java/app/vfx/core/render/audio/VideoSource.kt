package app.vfx.core.render.audio

import android.graphics.SurfaceTexture
import android.media.MediaPlayer
import android.view.Surface

/**
 * A video that the renderer draws: its player, and the external texture the player's frames land
 * in once attach() gives it one.
 */
class VideoSource(val path: String) {

    val player = Player(path)
    var textureId = 0
    var surfaceTexture: SurfaceTexture? = null
    var isActive = false

    /** Sends the player's frames to the GL texture; on the GL thread. */
    fun attach(textureId: Int) {
        this.textureId = textureId
        // The player writes its frames into the texture through this Surface. updateTexImage has
        // to be called on the GL thread to latch each one.
        surfaceTexture = SurfaceTexture(textureId).also { player.mediaPlayer?.setSurface(Surface(it)) }
        isActive = true
    }

    fun release() {
        isActive = false
        // Releases the player for good, so a released source can't play again.
        player.stop(true, true)
        surfaceTexture?.release()
        surfaceTexture = null
    }

    /** Plays the video; its position is the renderer's clock while it plays. */
    class Player(path: String) {
        /**
         * prepare() runs in the constructor and blocks until ready; a path that can't be read
         * makes the constructor throw.
         */
        var mediaPlayer: MediaPlayer? = MediaPlayer().apply {
            setDataSource(path)
            prepare()
        }
        var playing = false
        var onComplete: (() -> Unit)? = null

        init {
            // The flag drops at the end, so the renderer stops taking the player's position as its
            // clock.
            mediaPlayer?.setOnCompletionListener {
                playing = false
                onComplete?.invoke()
            }
        }

        /**
         * After release there is no player, so the position reads 0.
         */
        fun currentPosition(): Int = mediaPlayer?.currentPosition ?: 0

        fun startPlay() {
            mediaPlayer?.start()
            playing = true
        }

        fun pause() {
            mediaPlayer?.pause()
            playing = false
        }

        fun seekTo(position: Int) {
            mediaPlayer?.seekTo(position)
        }

        /** Stops playing; reset rewinds to the start, release frees the player for good. */
        fun stop(reset: Boolean, release: Boolean) {
            playing = false
            mediaPlayer?.pause()
            if (reset) mediaPlayer?.seekTo(0)
            if (release) {
                mediaPlayer?.release()
                mediaPlayer = null
            }
        }
    }
}

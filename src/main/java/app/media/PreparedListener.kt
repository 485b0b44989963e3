/*
 * Once preparation finishes, starts whatever player MusicPlayer currently holds rather than the
 * passed one, then runs the optional callback.
 */
package app.media

import android.media.MediaPlayer

internal class PreparedListener(val onPreparedAction: (() -> Unit)?) : MediaPlayer.OnPreparedListener {
    override fun onPrepared(mediaPlayer: MediaPlayer) {
        MusicPlayer.currentPlayer?.start()
        onPreparedAction?.invoke()
    }
}

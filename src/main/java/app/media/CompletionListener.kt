/*
 * Releases the shared current player when playback ends, then runs the optional callback.
 */
package app.media

import android.media.MediaPlayer

internal class CompletionListener(val onCompletionAction: (() -> Unit)?) : MediaPlayer.OnCompletionListener {
    override fun onCompletion(mp: MediaPlayer?) {
        // Runs before the callback, so the callback already sees MusicPlayer.currentPlayer as
        // null.
        MusicPlayer.releaseCurrent()
        onCompletionAction?.invoke()
    }
}

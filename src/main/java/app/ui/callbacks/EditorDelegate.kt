package app.ui.callbacks

import com.pellarex.vfx.ui.activity.MainActivity
import io.reactivex.functions.Consumer

/**
 * Takes the position of each frame the renderer draws to the editor's main thread.
 */
class EditorDelegate(val activity: MainActivity) : Consumer<Int> {
    /**
     * This is called on the GL thread for every frame drawn; the runnable takes the position to
     * the UI thread.
     */
    override fun accept(position: Int) {
        activity.runOnUiThread(PlaybackPositionRunnable(this, position))
    }
}

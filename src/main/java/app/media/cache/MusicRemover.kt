/*
 * Rx map step that removes the track's name from MusicPaths.activeMusic and passes its input
 * through. Because it runs only on onNext, an error skips it.
 */
package app.media.cache

import com.pellarex.vfx.common.config.Music
import io.reactivex.functions.Function

class MusicRemover(private val music: Music) : Function<String, String> {
    override fun apply(s: String): String {
        //从正在下载的集合中移除
        MusicPaths.activeMusic.remove(music.name)
        return s
    }
}

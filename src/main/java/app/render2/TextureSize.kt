/*
 * Picks a texture size once, on first access to the object, from the quality level: 0 gives 614 ×
 * 307, 1 gives 819 × 409, and any other level gives the full 1024 × 512.
 */
package app.render2

import android.util.Size
import com.pellarex.vfx.common.CommonApplication

object TextureSize {
    var size = Size(0, 0)

    const val TEXTURE_WIDTH = 1024
    const val TEXTURE_HEIGHT = 512
    init {
        when(CommonApplication.qualityLevel) {
            0 -> {
                 size = Size((TEXTURE_WIDTH * 0.6).toInt(), (TEXTURE_HEIGHT * 0.6).toInt())
            }
            1 -> {
                size = Size((TEXTURE_WIDTH * 0.8).toInt(), (TEXTURE_HEIGHT * 0.8).toInt())
            }
            2 -> {
                size = Size(TEXTURE_WIDTH, TEXTURE_HEIGHT)
            }
            else -> {
                size = Size(TEXTURE_WIDTH, TEXTURE_HEIGHT)
            }
        }


    }



}

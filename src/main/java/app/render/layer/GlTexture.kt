/*
 * Holds an OpenGL texture name with its pixel width and height, as Layer.draw takes and returns.
 */
package app.render.layer

data class GlTexture(
    var id: Int,
    var width: Int,
    var height: Int
) {
    override fun toString(): String {
        return "GLTexture(id=$id, width=$width, height=$height)"
    }
}

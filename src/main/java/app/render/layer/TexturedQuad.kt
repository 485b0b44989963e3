package app.render.layer

import app.render.GlUtil
import java.nio.FloatBuffer

/**
 * Defaults describe a full quad with 3 floats per vertex and identity matrices. Only the size,
 * vertices, coordinate count and the projection and model matrices are passed up to BaseLayer. The
 * texture matrix, texture buffer, offset and mirrored flag are held here.
 */
class TexturedQuad(override var width: Int, override var height: Int, override var vertexBuffer: FloatBuffer = Drawable2.FULL_QUAD_VERTICES, override val coordsPerVertex: Int = 3,
        override val projectionMatrix: FloatArray = GlUtil.identityMatrix(), override val modelMatrix: FloatArray = GlUtil.identityMatrix(),
        override val textureMatrix: FloatArray = GlUtil.identityMatrix(), override val textureBuffer: FloatBuffer = Drawable2.DEFAULT_TEXTURE_COORDS,
        override val offset: Int = 0, val mirrored: Boolean = false) : BaseLayer(width, height, vertexBuffer,
    coordsPerVertex, projectionMatrix, modelMatrix)

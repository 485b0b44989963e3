package app.render.layer

import app.render.GlUtil
import java.nio.FloatBuffer

/**
 * Defaults describe a full quad with 3 floats per vertex and identity matrices. Everything but the
 * mirrored flag is passed up to BaseLayer and read through its getters; the mirrored flag is held
 * here.
 */
class TexturedQuad(width: Int, height: Int, vertexBuffer: FloatBuffer = Layer.FULL_QUAD_VERTICES, coordsPerVertex: Int = 3,
        projectionMatrix: FloatArray = GlUtil.identityMatrix(), modelMatrix: FloatArray = GlUtil.identityMatrix(),
        textureMatrix: FloatArray = GlUtil.identityMatrix(), textureBuffer: FloatBuffer = Layer.DEFAULT_TEXTURE_COORDS,
        textureId: Int = 0, val mirrored: Boolean = false) : BaseLayer(width, height, vertexBuffer,
    coordsPerVertex, projectionMatrix, modelMatrix, textureMatrix, textureBuffer, textureId)

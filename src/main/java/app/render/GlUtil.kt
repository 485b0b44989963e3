package app.render

import android.opengl.GLES20
import android.opengl.Matrix
import android.util.Log
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer

/**
 * GL helpers the programs and layers share: program building, error and location checks, matrices
 * and float buffers.
 */
object GlUtil {
    const val TAG = "GlUtil"

    /** Compiles and links the two shaders; 0 when either step fails. */
    fun createProgram(vertexSource: String, fragmentSource: String): Int {
        val vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource)
        if (vertexShader == 0) return 0
        val fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource)
        if (fragmentShader == 0) return 0
        val program = GLES20.glCreateProgram()
        checkGlError("glCreateProgram")
        if (program == 0) return 0
        GLES20.glAttachShader(program, vertexShader)
        checkGlError("glAttachShader")
        GLES20.glAttachShader(program, fragmentShader)
        checkGlError("glAttachShader")
        GLES20.glLinkProgram(program)
        val status = IntArray(1)
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0)
        if (status[0] != GLES20.GL_TRUE) {
            Log.e(TAG, "Could not link program: " + GLES20.glGetProgramInfoLog(program))
            GLES20.glDeleteProgram(program)
            return 0
        }
        return program
    }

    private fun loadShader(type: Int, source: String): Int {
        val shader = GLES20.glCreateShader(type)
        checkGlError("glCreateShader type=$type")
        GLES20.glShaderSource(shader, source)
        GLES20.glCompileShader(shader)
        val compiled = IntArray(1)
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0)
        if (compiled[0] == 0) {
            Log.e(TAG, "Could not compile shader $type: " + GLES20.glGetShaderInfoLog(shader))
            GLES20.glDeleteShader(shader)
            return 0
        }
        return shader
    }

    fun checkGlError(op: String) {
        val error = GLES20.glGetError()
        if (error != GLES20.GL_NO_ERROR) {
            val msg = op + ": glError 0x" + Integer.toHexString(error)
            Log.e(TAG, msg)
            throw RuntimeException(msg)
        }
    }

    /** A location of -1 means the name is not in the program. */
    fun checkLocation(location: Int, label: String) {
        if (location < 0) throw RuntimeException("Unable to locate '$label' in program")
    }

    /** A new 4x4 identity matrix. */
    fun createMatrix(): FloatArray = FloatArray(16).also { Matrix.setIdentityM(it, 0) }

    fun identityMatrix(): FloatArray = createMatrix()

    fun defaultFloats(): FloatArray = createMatrix()

    /** A direct, native-order buffer holding exactly the given floats, at position 0. */
    fun createFloatBuffer(coords: FloatArray): FloatBuffer {
        val buffer = ByteBuffer.allocateDirect(coords.size * 4).order(ByteOrder.nativeOrder()).asFloatBuffer()
        buffer.put(coords)
        buffer.position(0)
        return buffer
    }

    fun toFloatBuffer(coords: FloatArray): FloatBuffer = createFloatBuffer(coords)

    fun fillBuffer(coords: FloatArray): FloatBuffer = createFloatBuffer(coords)
}

package app.render

import android.graphics.Bitmap
import android.opengl.EGL14
import android.opengl.EGLConfig
import android.opengl.EGLContext
import android.opengl.EGLDisplay
import android.opengl.EGLExt
import android.opengl.EGLSurface
import app.gl.programs.TextureUtils
import java.nio.FloatBuffer
import javax.microedition.khronos.egl.EGL10

/**
 * An off-screen EGL14 display and ES2 context, made current on a surface of the caller's (a
 * pbuffer, or with EGL_WINDOW_BIT a window such as an encoder's input surface), for rendering
 * through a program on a worker thread.
 */
class EglBlurContext(surfaceType: Int = EGL14.EGL_PBUFFER_BIT) {

    /** The LUT the caller renders with, null for none. */
    var filterBitmap: Bitmap? = null

    val display: EGLDisplay
    val config: EGLConfig
    private val context: EGLContext

    /** The surface last made current; release() destroys it. */
    private var surface: EGLSurface? = null

    init {
        display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY)
        if (display == EGL14.EGL_NO_DISPLAY) {
            throw RuntimeException("unable to get EGL14 display")
        }
        val version = IntArray(2)
        if (!EGL14.eglInitialize(display, version, 0, version, 1)) {
            throw RuntimeException("unable to initialize EGL14")
        }
        val attribList = intArrayOf(
            EGL14.EGL_RED_SIZE, 8,
            EGL14.EGL_GREEN_SIZE, 8,
            EGL14.EGL_BLUE_SIZE, 8,
            EGL14.EGL_ALPHA_SIZE, 8,
            EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
            EGL14.EGL_SURFACE_TYPE, surfaceType,
            // A window config must be recordable, so that an encoder's surface takes it.
            EGLExt.EGL_RECORDABLE_ANDROID, if (surfaceType == EGL14.EGL_WINDOW_BIT) EGL14.EGL_TRUE else EGL10.EGL_DONT_CARE,
            EGL14.EGL_NONE
        )
        val configs = arrayOfNulls<EGLConfig>(1)
        val numConfigs = IntArray(1)
        if (!EGL14.eglChooseConfig(display, attribList, 0, configs, 0, configs.size, numConfigs, 0)
            || numConfigs[0] == 0
        ) {
            throw RuntimeException("unable to find an RGBA8888 EGLConfig")
        }
        config = configs[0]!!
        context = EGL14.eglCreateContext(
            display, config, EGL14.EGL_NO_CONTEXT,
            intArrayOf(EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE), 0
        )
        if (context == EGL14.EGL_NO_CONTEXT) {
            throw RuntimeException("unable to create EGL context")
        }
    }

    fun makeCurrent(surface: EGLSurface) {
        this.surface = surface
        if (!EGL14.eglMakeCurrent(display, surface, surface, context)) {
            throw RuntimeException("eglMakeCurrent failed")
        }
    }

    fun createTexture(bitmap: Bitmap): Int = TextureUtils.createTextureFromBitmap(bitmap)

    fun release() {
        EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT)
        surface?.let { EGL14.eglDestroySurface(display, it) }
        EGL14.eglDestroyContext(display, context)
        EGL14.eglReleaseThread()
        EGL14.eglTerminate(display)
    }

    companion object {
        const val TAG = "EglBlurContext"

        /** A full-view quad, 2 floats per vertex, in the strip order of Layer's texture coords. */
        val vertexBuffer: FloatBuffer = GlUtil.createFloatBuffer(
            floatArrayOf(
                -1f, -1f,  // bottom left
                1f, -1f,  // bottom right
                -1f, 1f,  // top left
                1f, 1f
            )
        )
    }
}

/*
 * Routes EGL window-surface creation and buffer swaps to SurfaceEncoder, so frames drawn on the
 * encoder's input reach its codec.
 */
package com.pellarex.vfx.host;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEGL14;

/** EGL's side of the device's encoder (SurfaceEncoder): window surfaces on its input, and their swaps. */
@Implements(EGL14.class)
public class EncoderEgl extends ShadowEGL14 {

    @Implementation
    protected static EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object win, int[] attribs, int offset) {
        EGLSurface surface = ShadowEGL14.eglCreateWindowSurface(display, config, win, attribs, offset);
        // Links the new surface to the encoder that made win; surfaces made on other windows stay
        // unlinked.
        SurfaceEncoder.Companion.window(surface, win);
        return surface;
    }

    @Implementation
    protected static boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) {
        SurfaceEncoder.Companion.swap(surface);
        // Every swap reports success, whether or not the surface is linked.
        return true;
    }
}

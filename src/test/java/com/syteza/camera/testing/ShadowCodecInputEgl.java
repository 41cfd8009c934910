package com.syteza.camera.testing;

/*
 * Stand-in for the device's EGL (test side), on top of Robolectric's EGL14 shadow: a window
 * surface made on a codec's input surface delivers each swapped frame to that codec at the
 * presentation time set for it (eglPresentationTimeANDROID, see Ext), as the device's EGL and
 * codec service do (see ShadowPersistentSurfaceCodec).
 */

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEGL14;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;

@Implements(EGL14.class)
public class ShadowCodecInputEgl extends ShadowEGL14 {

    private static final Map<EGLSurface, Object> WINDOWS = Collections.synchronizedMap(new IdentityHashMap<>());
    private static final Map<EGLSurface, Long> PRESENTATION_NS = Collections.synchronizedMap(new IdentityHashMap<>());

    @Implementation
    protected static EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object window,
            int[] attribs, int offset) {
        EGLSurface surface = ShadowEGL14.eglCreateWindowSurface(display, config, window, attribs, offset);
        WINDOWS.put(surface, window);
        return surface;
    }

    @Implementation
    protected static boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) {
        Object window = WINDOWS.get(surface);
        if (window != null) {
            Long ns = PRESENTATION_NS.get(surface);
            ShadowPersistentSurfaceCodec.onFrameDrawn(window, ns != null ? ns : System.nanoTime());
        }
        return true;
    }

    @Implementation
    protected static boolean eglDestroySurface(EGLDisplay display, EGLSurface surface) {
        WINDOWS.remove(surface);
        PRESENTATION_NS.remove(surface);
        return true;
    }

    /** EGLExt: the presentation time of the next frame swapped on a surface. */
    @Implements(EGLExt.class)
    public static class Ext {
        @Implementation
        protected static boolean eglPresentationTimeANDROID(EGLDisplay display, EGLSurface surface, long ns) {
            PRESENTATION_NS.put(surface, ns);
            return true;
        }
    }
}

package com.syteza.camera.testing;

/*
 * Stand-in for the device's codec service (test side): MediaCodec.createPersistentInputSurface
 * gives a persistent input surface, as a device's codec service does; an encoder's
 * createInputSurface gives an input surface, and each frame drawn into it (eglSwapBuffers, see
 * ShadowCodecInputEgl) comes out of the encoder as an encoded frame at the frame's presentation
 * time, a key frame at the configured key-frame interval; signalEndOfInputStream ends the output.
 * A started codec in asynchronous mode calls its thread back without end (each input buffer it
 * frees), so that thread is never idle (see AppHost.settle).
 * Robolectric's MediaCodec shadow has none of these. Everything else stays Robolectric's MediaCodec
 * shadow.
 */

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.util.ReflectionHelpers;

import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

@Implements(MediaCodec.class)
public class ShadowPersistentSurfaceCodec extends ShadowMediaCodec {

    /** The encoder each input surface feeds. */
    private static final Map<Surface, MediaCodec> INPUT_SURFACES =
            Collections.synchronizedMap(new IdentityHashMap<>());

    /** Threads a started asynchronous codec calls back. */
    private static final Set<Thread> CALLBACK_THREADS =
            Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));

    @RealObject
    private MediaCodec codec;
    private boolean async;
    private long lastKeyFrameUs = -1;
    private long lastFrameUs;

    @Implementation
    protected static Surface createPersistentInputSurface() {
        try {
            return ReflectionHelpers.callConstructor(
                    Class.forName("android.media.MediaCodec$PersistentSurface").asSubclass(Surface.class));
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    @Implementation
    protected void native_setCallback(MediaCodec.Callback callback) {
        super.native_setCallback(callback);
        async = callback != null;
    }

    @Implementation
    protected void native_start() {
        super.native_start();
        if (async) {
            CALLBACK_THREADS.add(Thread.currentThread());
        }
    }

    /** Whether a started asynchronous codec calls this thread back: it never becomes idle. */
    static boolean callsBack(Thread thread) {
        return CALLBACK_THREADS.contains(thread);
    }

    @Implementation
    protected Surface createInputSurface() {
        Surface surface = new Surface();
        INPUT_SURFACES.put(surface, codec);
        return surface;
    }

    @Implementation
    protected void signalEndOfInputStream() {
        queueFrame(lastFrameUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM, 0);
    }

    /** A frame was drawn into this window at presentationNs: the encoder it feeds encodes it. */
    static void onFrameDrawn(Object window, long presentationNs) {
        MediaCodec encoder = INPUT_SURFACES.get(window);
        if (encoder == null) {
            return;
        }
        ShadowPersistentSurfaceCodec shadow = Shadow.extract(encoder);
        long ptsUs = presentationNs / 1000;
        long keyIntervalUs = encoder.getInputFormat().getInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1) * 1_000_000L;
        boolean key = shadow.lastKeyFrameUs < 0 || ptsUs - shadow.lastKeyFrameUs >= keyIntervalUs;
        if (key) {
            shadow.lastKeyFrameUs = ptsUs;
        }
        shadow.lastFrameUs = ptsUs;
        // A plain encoded frame: a start code and the frame's time.
        shadow.queueFrame(ptsUs, key ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0, 12);
    }

    private void queueFrame(long ptsUs, int flags, int size) {
        int index = codec.dequeueInputBuffer(0);
        if (index < 0) {
            return; // the encoder is full: the frame is dropped, as a device's encoder drops it
        }
        ByteBuffer in = codec.getInputBuffer(index);
        in.clear().order(java.nio.ByteOrder.BIG_ENDIAN);
        if (size > 0) {
            in.putInt(1).putLong(ptsUs);
        }
        in.flip();
        codec.queueInputBuffer(index, 0, size, ptsUs, flags);
    }
}

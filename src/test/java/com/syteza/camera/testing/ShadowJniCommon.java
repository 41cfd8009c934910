package com.syteza.camera.testing;

/*
 * Stand-in for the native part of WebRTC's JniCommon (libjingle_peerconnection_so, built for
 * Android devices only): the direct buffers WebRTC's Java code allocates and frees through it, e.g.
 * YuvConverter's I420 output. Allocation is a plain direct ByteBuffer; freeing leaves it to the GC.
 */

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.ByteBuffer;

@Implements(className = "org.webrtc.JniCommon")
public class ShadowJniCommon {

    @Implementation
    protected static ByteBuffer nativeAllocateByteBuffer(int size) {
        return ByteBuffer.allocateDirect(size);
    }

    @Implementation
    protected static void nativeFreeByteBuffer(ByteBuffer buffer) {
    }
}

package com.syteza.camera.testing;

/*
 * Stand-in for the app's native YUV copier (libyuvCopy_jni, built for Android devices only): the
 * copy the preview needs, Y rows then the interleaved chroma rows of an NV21 frame, each read with
 * the frame's row stride and packed without padding into the output buffer.
 */

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.ByteBuffer;

@Implements(className = "com.syteza.camera.lcaf.yuvCopy.YuvBufferCopy")
public class ShadowYuvBufferCopy {

    @Implementation
    protected int do_process(ByteBuffer yData, ByteBuffer uvData, int width, int height, int stride,
            ByteBuffer out) {
        out.clear();
        copyRows(yData, height, width, stride, out);
        copyRows(uvData, height / 2, width, stride, out);
        out.rewind();
        return 0;
    }

    private static void copyRows(ByteBuffer plane, int rows, int width, int stride, ByteBuffer out) {
        for (int row = 0; row < rows; row++) {
            int start = row * stride;
            int length = Math.min(width, plane.limit() - start);
            for (int i = 0; i < length; i++) {
                out.put(plane.get(start + i));
            }
            out.position(out.position() + width - length);
        }
    }
}

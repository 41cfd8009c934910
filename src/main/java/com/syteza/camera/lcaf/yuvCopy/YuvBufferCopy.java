/*
 * Thin Java front for native YUV helpers. It copies a frame from separate Y and U planes into an
 * output buffer, runs the uvFilper operation on a buffer or a byte array, and converts NV21 to
 * I420. Each public method forwards its arguments unchanged and drops the native result.
 */
package com.syteza.camera.lcaf.yuvCopy;

import com.syteza.camera.developer.debug.Log;
import com.syteza.camera.lcaf.FrameMetadata;

import java.nio.ByteBuffer;

public class YuvBufferCopy {
    private static final Log.Tag TAG = new Log.Tag("YuvBufferCopy");

    static {
        // A load failure is only logged, so any later native call throws UnsatisfiedLinkError.
        try {
            System.loadLibrary("yuvCopy_jni");
        } catch (UnsatisfiedLinkError e) {
            Log.e(TAG, "load yuvCopy_jni error", e);
        }
    }

    private native int do_process(ByteBuffer yuvDatay, ByteBuffer yuvDatau, int iWidth, int iHeight, int iStride,
                                          ByteBuffer outBuffer);

    public void process(FrameMetadata metadata) {
        // Takes the planes, size and stride from the metadata and writes into the metadata's Y
        // output buffer.
        do_process(metadata.getyData(), metadata.getuData(), metadata.getWidth(), metadata.getHeight(), metadata.getStride(), metadata.getOutBufferY());
    }
    public void process(ByteBuffer yData, ByteBuffer uData,int width, int height, int stride, ByteBuffer outData){
        do_process(yData,uData,width,height,stride,outData);
    }

    private native void do_uvFilperBuffer(ByteBuffer dstByte, int w, int h);
    public void uvFilperBuffer(ByteBuffer srcByte, int w, int h){
        // The caller's buffer goes to a native parameter named as the destination, and no separate
        // output buffer is passed.
        do_uvFilperBuffer(srcByte,w,h);
    }

    private native void do_uvFilperArray(byte[] dstByte, int w, int h);
    public void uvFilperArray(byte[] srcByte, int w, int h){
        do_uvFilperArray(srcByte,w,h);
    }

    private native void do_nv21ToI420(ByteBuffer srcY, ByteBuffer srcUv, int width, int height);
    public void nv21ToI420(ByteBuffer srcY, ByteBuffer srcUv, int width, int height){
        // No output buffer is passed; only the source planes and the frame size reach the native
        // side.
        do_nv21ToI420(srcY,srcUv,width,height);
    }
}

/*
 * Stand-in: replaces the native JPEG compression library (JpegUtilNative) that is not part of this
 * program. It does the same job in Java through android.graphics.YuvImage.
 */
package com.android.camera.util;

import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

/**
 * Compresses a YUV 4:2:0 frame held in one buffer (the luma rows, then the chroma rows) to JPEG.
 */
public class JpegUtilNative {

    /**
     * @param yuv the frame: height luma rows of rowStride bytes, then height/2 chroma rows; with
     *            uvPixelStride 2 the chroma is interleaved (V then U unless uFirst), with 1 it is
     *            planar (U plane, then V plane, each of rowStride/2 bytes a row)
     * @param out receives the JPEG from index 0; its position and limit are left as they are
     * @return the JPEG's length in bytes, or -1 when it failed or does not fit into out
     */
    public static int compressJpegFromYUV420Buffer(ByteBuffer yuv, int width, int height,
            int yPixelStride, int rowStride, int uvPixelStride, ByteBuffer out, int quality,
            boolean uFirst) {
        if (yuv == null || out == null || width <= 0 || height <= 0) {
            return -1;
        }
        ByteBuffer src = yuv.duplicate();
        src.clear();
        int chromaWidth = (width + 1) / 2;
        int chromaHeight = (height + 1) / 2;
        byte[] nv21 = new byte[width * height + 2 * chromaWidth * chromaHeight];
        try {
            int p = 0;
            for (int row = 0; row < height; row++) {
                for (int col = 0; col < width; col++) {
                    nv21[p++] = src.get(row * rowStride + col * yPixelStride);
                }
            }
            int chromaStart = rowStride * height;
            for (int row = 0; row < chromaHeight; row++) {
                for (int col = 0; col < chromaWidth; col++) {
                    byte u;
                    byte v;
                    if (uvPixelStride >= 2) {
                        int at = chromaStart + row * rowStride + col * uvPixelStride;
                        byte first = src.get(at);
                        byte second = src.get(at + 1);
                        u = uFirst ? first : second;
                        v = uFirst ? second : first;
                    } else {
                        int planeRowStride = rowStride / 2;
                        int uAt = chromaStart + row * planeRowStride + col;
                        int vAt = uAt + planeRowStride * chromaHeight;
                        u = src.get(uFirst ? uAt : vAt);
                        v = src.get(uFirst ? vAt : uAt);
                    }
                    nv21[p++] = v;
                    nv21[p++] = u;
                }
            }
        } catch (IndexOutOfBoundsException e) {
            return -1;
        }
        YuvImage image = new YuvImage(nv21, ImageFormat.NV21, width, height, null);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        if (!image.compressToJpeg(new Rect(0, 0, width, height), quality, jpeg)) {
            return -1;
        }
        byte[] bytes = jpeg.toByteArray();
        if (bytes.length > out.capacity()) {
            return -1;
        }
        ByteBuffer dst = out.duplicate();
        dst.clear();
        dst.put(bytes);
        return bytes.length;
    }
}

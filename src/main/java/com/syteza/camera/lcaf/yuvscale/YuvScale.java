/*
 * Resamples a semi-planar YUV 4:2:0 frame (a luma plane, then interleaved chroma pairs) to a fixed
 * output size set by init. An optional centre crop provides digital zoom. process derives the crop
 * window from the zoom ratio, then writes each output luma sample and each chroma pair by taking
 * the nearest lower source sample. The output buffer is filled sequentially from its start.
 * success(true) is called only after the whole image is written; bad sizes or buffers return
 * before that.
 */
package com.syteza.camera.lcaf.yuvscale;

import com.syteza.camera.lcaf.FrameMetadata;

import java.nio.ByteBuffer;

/**
 * Scales an NV21/NV12 frame into the output buffer given at init. A zoom ratio above 1 first
 * takes the centre 1/zoom of the frame (a digital zoom); the samples are picked nearest-neighbour.
 */
public class YuvScale {
    private ByteBuffer mOutBuffer;
    private float mZoomRatio;
    private int mOutWidth;
    private int mOutHeight;

    public void init(ByteBuffer outImageBuffer, float zoomRatio, int outWidth, int outHeight) {
        mOutBuffer = outImageBuffer;
        mZoomRatio = zoomRatio;
        // Forcing the output size to even gives each 2x2 luma block exactly one chroma pair.
        mOutWidth = outWidth & ~1;
        mOutHeight = outHeight & ~1;
    }

    public void process(FrameMetadata metadata) {
        ByteBuffer src = source(metadata);
        int width = metadata.getWidth();
        int height = metadata.getHeight();
        int stride = metadata.getStride() > 0 ? metadata.getStride() : width;
        if (src == null || mOutBuffer == null || mOutWidth <= 0 || mOutHeight <= 0
                || width <= 0 || height <= 0
                || mOutBuffer.capacity() < mOutWidth * mOutHeight * 3 / 2) {
            return;
        }
        // A ratio of 1 or below, including 0 or a negative value, means no crop. For example,
        // 4000x3000 at zoom 2 gives a 2000x1500 window at left 1000, top 750.
        float zoom = mZoomRatio > 1f ? mZoomRatio : 1f;
        int cropWidth = Math.max(2, (int) (width / zoom)) & ~1;
        int cropHeight = Math.max(2, (int) (height / zoom)) & ~1;
        int left = ((width - cropWidth) / 2) & ~1;
        int top = ((height - cropHeight) / 2) & ~1;
        ByteBuffer dst = mOutBuffer.duplicate();
        dst.clear();
        for (int y = 0; y < mOutHeight; y++) {
            // The product is computed in long so large sizes cannot overflow int. For a 1000x750
            // output of that window, output row 1 reads source row 750 + 1*1500/750 = 752.
            int sy = top + (int) ((long) y * cropHeight / mOutHeight);
            for (int x = 0; x < mOutWidth; x++) {
                int sx = left + (int) ((long) x * cropWidth / mOutWidth);
                dst.put(src.get(sy * stride + sx));
            }
        }
        int chromaStart = stride * height;
        for (int y = 0; y < mOutHeight / 2; y++) {
            // Output chroma row y stands for luma rows 2y and 2y+1, so it maps to
            // y*cropHeight/mOutHeight rows below top/2. The column index is doubled to land on the
            // first byte of a pair, which the even left keeps aligned.
            int sy = top / 2 + (int) ((long) y * cropHeight / mOutHeight);
            for (int x = 0; x < mOutWidth / 2; x++) {
                int sx = left + 2 * (int) ((long) x * cropWidth / mOutWidth);
                int at = chromaStart + sy * stride + sx;
                // Both bytes of the pair are copied in source order, so NV21 and NV12 frames each
                // keep their own chroma order.
                dst.put(src.get(at));
                dst.put(src.get(at + 1));
            }
        }
        metadata.success(true);
    }

    private static ByteBuffer source(FrameMetadata metadata) {
        if (metadata.getYUVDataBuffer() != null) {
            return metadata.getYUVDataBuffer().duplicate();
        }
        return metadata.getYuvData() == null ? null : ByteBuffer.wrap(metadata.getYuvData());
    }
}

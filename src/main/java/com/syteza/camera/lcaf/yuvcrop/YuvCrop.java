/*
 * Copies a rectangle of a semi-planar YUV 4:2:0 frame (a luma plane followed by interleaved chroma
 * pairs at half height) into a caller-owned buffer. init fixes the output size and the origin.
 * Each process call reads the frame, clips the copy to what lies inside the frame, copies luma
 * rows and then chroma rows, and reports success on the metadata. Both buffers are accessed
 * through duplicates, so the callers' positions and limits are left unchanged.
 */
package com.syteza.camera.lcaf.yuvcrop;

import com.syteza.camera.lcaf.FrameMetadata;

import java.nio.ByteBuffer;

/**
 * Cuts a window out of an NV21/NV12 frame into the output buffer given at init. The window's
 * origin is rounded down to even pixels so the chroma pairs stay aligned.
 */
public class YuvCrop {
    private ByteBuffer mOutBuffer;
    private int mOutWidth;
    private int mOutHeight;
    private int mLeft;
    private int mTop;

    public void init(ByteBuffer outImageBuffer, int outWidth, int outHeight, int left, int top) {
        mOutBuffer = outImageBuffer;
        mOutWidth = outWidth;
        mOutHeight = outHeight;
        // Clearing bit 0 rounds down to even: left 101 and top 51 become 100 and 50. This keeps
        // the window on whole chroma pairs and rows.
        mLeft = left & ~1;
        mTop = top & ~1;
    }

    public void process(FrameMetadata metadata) {
        ByteBuffer src = source(metadata);
        int width = metadata.getWidth();
        int height = metadata.getHeight();
        int stride = metadata.getStride() > 0 ? metadata.getStride() : width;
        // The copy is clipped to the frame and to an even size. For a 1920-wide frame with mLeft
        // 1000 and mOutWidth 1280, only 920 columns are copied, and the rest of each output row
        // keeps its old bytes.
        int outWidth = Math.min(mOutWidth, width - mLeft) & ~1;
        int outHeight = Math.min(mOutHeight, height - mTop) & ~1;
        // Every early return skips success(true). The capacity check uses the full init size even
        // when the copy is clipped, for example 1280*720*3/2 = 1382400 bytes.
        if (src == null || mOutBuffer == null || outWidth <= 0 || outHeight <= 0
                || mOutBuffer.capacity() < mOutWidth * mOutHeight * 3 / 2) {
            return;
        }
        ByteBuffer dst = mOutBuffer.duplicate();
        dst.clear();
        byte[] row = new byte[outWidth];
        for (int y = 0; y < outHeight; y++) {
            src.position((mTop + y) * stride + mLeft);
            src.get(row, 0, outWidth);
            // Output rows are packed at mOutWidth, not at the clipped width, so the layout always
            // matches the init size.
            dst.position(y * mOutWidth);
            dst.put(row, 0, outWidth);
        }
        // The chroma plane is assumed to start right after stride*height luma bytes and to share
        // the luma stride. Chroma row k covers luma rows 2k and 2k+1, hence the mTop/2 offset.
        int chromaStart = stride * height;
        int outChromaStart = mOutWidth * mOutHeight;
        for (int y = 0; y < outHeight / 2; y++) {
            src.position(chromaStart + (mTop / 2 + y) * stride + mLeft);
            src.get(row, 0, outWidth);
            dst.position(outChromaStart + y * mOutWidth);
            dst.put(row, 0, outWidth);
        }
        metadata.success(true);
    }

    /** The frame's pixels: its direct buffer when set, otherwise its byte array. */
    private static ByteBuffer source(FrameMetadata metadata) {
        if (metadata.getYUVDataBuffer() != null) {
            return metadata.getYUVDataBuffer().duplicate();
        }
        return metadata.getYuvData() == null ? null : ByteBuffer.wrap(metadata.getYuvData());
    }
}

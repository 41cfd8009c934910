/*
 * Copies the pixels of a YUV Image into one contiguous frame, with all luma first and chroma after
 * it, returned as a byte array or a direct ByteBuffer. getNV21DataFromImage honours the crop
 * rectangle and each plane's row and pixel strides. The getYUVBufferCopy and getYUVBuffer variants
 * work on the whole image and read the chroma from plane 2 in a single pass. getNV21DataFromImage
 * and the one-argument getYUVBufferCopy leave the plane buffers' positions moved, whereas
 * getYUVBuffer rewinds all three before returning.
 */
package com.syteza.camera.util;

import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.media.Image;

import com.syteza.camera.app.AppFeatures;
import com.syteza.camera.lcaf.yuvCopy.YuvBufferCopy;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class ImageCopyHelper {


    /**
     * Output layouts for getNV21DataFromImage. I420 is fully planar. NV21 and NV12 place chroma
     * after luma as interleaved pairs, V first for NV21 and U first for NV12.
     */
    public static final int COLOR_FormatI420 = 1;
    public static final int COLOR_FormatNV21 = 2;
    public static final int COLOR_FormatNV12 = 3;


    /**
     * A single static converter shared by every call to the two-argument getYUVBufferCopy.
     */
    private static final YuvBufferCopy yuvCopyUtils = new YuvBufferCopy();

    /**
     * Only these three formats pass; any other format makes getNV21DataFromImage throw before it
     * touches the planes.
     */
    private static boolean isImageFormatSupported(Image image) {
        int format = image.getFormat();
        switch (format) {
            case ImageFormat.YUV_420_888:
            case ImageFormat.NV21:
            case ImageFormat.YV12:
                return true;
        }
        return false;
    }

    /**
     * The bytes of a YUV buffer: its backing array where it has one (a direct buffer does on
     * Android's runtime, not on every VM), otherwise a copy of its contents.
     */
    public static byte[] toByteArray(ByteBuffer buffer) {
        // The backing array itself is returned, so writes to it show up in the buffer.
        if (buffer.hasArray()) {
            return buffer.array();
        }
        byte[] bytes = new byte[buffer.capacity()];
        // Duplicating and clearing lets the read cover the whole capacity from index 0 without
        // moving the caller's position or limit.
        ByteBuffer whole = buffer.duplicate();
        whole.clear();
        whole.get(bytes);
        return bytes;
    }

    public static byte[] getNV21DataFromImage(Image image) {
        return getNV21DataFromImage(image, false);
    }

    /**
     * Builds one contiguous YUV frame from the crop rectangle. The layout is NV12 when the
     * YUV_NV12 feature is on and NV21 otherwise, and supportAlgo0 forces NV21 either way. For each
     * plane it seeks to the crop corner, then copies h rows of w samples. It takes every
     * pixelStride-th byte and writes the samples outputStride bytes apart from channelOffset, so
     * two chroma planes interleave into one block.
     */
    public static byte[] getNV21DataFromImage(Image image, boolean supportAlgo0) {
        int colorFormat;
        Rect crop;
        int format;
        int width;
        int height;
        Image.Plane[] planes;
        byte[] data;
        int i;

        if(AppFeatures.supported(AppFeatures.Feature.YUV_NV12) ){
            colorFormat = COLOR_FormatNV12;
        }else{
            colorFormat = COLOR_FormatNV21;
        }
        if(supportAlgo0){
            colorFormat = COLOR_FormatNV21;
        }

        if(colorFormat != COLOR_FormatI420
            && colorFormat != COLOR_FormatNV21
            && colorFormat != COLOR_FormatNV12) {
            throw new IllegalArgumentException("only support COLOR_FormatI420 "
                                                   + "and COLOR_FormatNV21");
        }
        if(!isImageFormatSupported(image)) {
            throw new RuntimeException("can't convert Image to byte array, format "
                                           + image.getFormat());
        }
        crop = image.getCropRect();
        format = image.getFormat();
        width = crop.width();
        height = crop.height();
        planes = image.getPlanes();
        // getBitsPerPixel gives 12 for the accepted formats, so a 640x480 crop yields 640*480*12/8
        // = 460800 bytes: 307200 of luma, then 153600 of chroma.
        data = new byte[width*height*ImageFormat.getBitsPerPixel(format)/8];
        // A scratch row for strided copies, sized from the luma row stride and reused for the
        // chroma planes.
        byte[] rowData = new byte[planes[0].getRowStride()];
        int channelOffset = 0;
        int outputStride = 1;
        for(i = 0; i < planes.length; i++) {
            // Where each plane starts in the output and how far apart its samples are placed
            switch(i) {
                case 0:
                    channelOffset = 0;
                    outputStride = 1;
                    break;
                // With w*h = 307200, plane 1 starts at 307200 for I420 and NV12, but at 307201 for
                // NV21, the odd slot of each pair.
                case 1:
                    if(colorFormat == COLOR_FormatI420) {
                        channelOffset = width*height;
                        outputStride = 1;
                    } else if(colorFormat == COLOR_FormatNV21) {
                        channelOffset = width*height + 1;
                        outputStride = 2;
                    } else if(colorFormat == COLOR_FormatNV12) {
                        channelOffset = width*height;
                        outputStride = 2;
                    }
                    break;
                case 2:
                    if(colorFormat == COLOR_FormatI420) {
                        // For I420 the second chroma plane follows the first quarter-size plane:
                        // 640*480*1.25 = 384000.
                        channelOffset = (int) (width*height*1.25);
                        outputStride = 1;
                    } else if(colorFormat == COLOR_FormatNV21) {
                        channelOffset = width*height;
                        outputStride = 2;
                    } else if(colorFormat == COLOR_FormatNV12) {
                        channelOffset = width*height + 1;
                        outputStride = 2;
                    }
                    break;
            }
            ByteBuffer buffer = planes[i].getBuffer();
            int rowStride = planes[i].getRowStride();
            int pixelStride = planes[i].getPixelStride();
            // Chroma is subsampled by two in both directions, so the sizes and the crop corner are
            // halved; a 640x480 crop gives 240 chroma rows of 320 samples.
            int shift = (i == 0) ? 0 : 1;
            int w = width >> shift;
            int h = height >> shift;
            ((Buffer) buffer).position(rowStride*(crop.top >> shift) + pixelStride*(crop.left >> shift));
            for(int row = 0; row < h; row++) {
                int length;
                // When both source and destination are contiguous, the whole row is copied in one
                // bulk get.
                if(pixelStride == 1 && outputStride == 1) {
                    length = w;
                    buffer.get(data, channelOffset, length);
                    channelOffset += length;
                } else {
                    // Reads only up to the last needed sample, not a full stride. For example,
                    // (320-1)*2+1 = 639 bytes for 320 samples at pixel stride 2, so the last row
                    // never reads past the buffer's end.
                    length = (w - 1)*pixelStride + 1;
                    buffer.get(rowData, 0, length);
                    for(int col = 0; col < w; col++) {
                        data[channelOffset] = rowData[col*pixelStride];
                        channelOffset += outputStride;
                    }
                }
                // Skips row padding only between rows; the buffer may end right at the final
                // sample, and seeking past its limit would throw.
                if(row < h - 1) {
                    ((Buffer) buffer).position(buffer.position() + rowStride - length);
                }
            }
        }
        return data;
    }

    /**
     * Allocates a direct buffer of width*height*3/2 bytes. It then hands the luma plane, plane 2
     * and the luma row stride to the shared converter, which fills the buffer.
     */
    public static ByteBuffer getYUVBufferCopy(Image image, int format) {
        int width = image.getWidth();
        int height = image.getHeight();
        Image.Plane[] planes = image.getPlanes();
        int rowStride = planes[0].getRowStride();
        ByteBuffer yPlane0 = planes[0].getBuffer();
        ByteBuffer vPlane = planes[2].getBuffer();

        ByteBuffer i420Buffer = ByteBuffer.allocateDirect(width*height*3/2);

        yuvCopyUtils.process(yPlane0, vPlane, width, height, rowStride, i420Buffer);

        return i420Buffer;
    }

    /**
     * Copies the full image, with no crop, into width*height luma bytes followed by width*height/2
     * chroma bytes. The chroma block is read from plane 2, and its final byte is the last byte of
     * plane 1, so plane 2 is expected to run one byte short. The returned buffer's position is
     * left at its end after the two puts.
     */
    public static ByteBuffer getYUVBufferCopy(Image image) {
        int rowStride;
        int width = image.getWidth();
        int height = image.getHeight();
        Image.Plane[] planes = image.getPlanes();
        rowStride = planes[0].getRowStride();

        ByteBuffer yPlane = planes[0].getBuffer();
        ByteBuffer uPlane = planes[1].getBuffer();
        ByteBuffer vPlane = planes[2].getBuffer();
        
        // Save a copy
        int uBufferLength = uPlane.remaining();
        // The remaining counts are taken before any read, so they equal the plane lengths only
        // when the buffers start at position 0.
        int vBufferLength = vPlane.remaining();
        int dataLength = width*height;
        byte[] yData = new byte[dataLength];
        byte[] uvData = new byte[dataLength/2];

        // Example: width 1080 with rowStride 1088 leaves 8 padding bytes per row. Each row is read
        // from rowStride*row into a packed slot at width*row.
        if(width < rowStride) {
            // Rows are padded: copy them one at a time, dropping the padding
            for(int row = 0; row < height; row++) {
                ((Buffer) yPlane).position(rowStride*row);
                yPlane.get(yData, row*width, width);

                // Chroma has half as many rows, read with the same row stride as luma; for height
                // 1920, only rows 0 to 959 copy chroma.
                if(row < (height/2)) {
                    ((Buffer) vPlane).position(rowStride*row);
                    // The last chroma row copies width - 1 bytes from plane 2, and the final byte
                    // comes from the end of plane 1.
                    if(row == ((height/2) - 1)) {
                        vPlane.get(uvData, row*width, width - 1);

                        ((Buffer) uPlane).position(uBufferLength - 1);
                        uPlane.get(uvData, (dataLength/2) - 1, 1);
                    } else {
                        vPlane.get(uvData, row*width, width);
                    }
                }
            }
        } else {
            // Without padding, single bulk reads suffice: plane 2 fills the chroma block from 0,
            // and plane 1's last byte goes into the final slot.
            yPlane.get(yData);
            vPlane.get(uvData, 0, vBufferLength);
            ((Buffer) uPlane).position(uBufferLength - 1);
            uPlane.get(uvData, (dataLength/2) - 1, 1);
        }
        ByteBuffer i420Buffer = ByteBuffer.allocateDirect(width*height*3/2);

        i420Buffer.put(yData);
        i420Buffer.put(uvData);

        return i420Buffer;
    }

    /**
     * Copies the planes with row padding kept: luma takes rowStride*height bytes and chroma
     * follows. For NV21 all of plane 2 is copied, then plane 1's last byte. Otherwise plane 2's
     * first byte goes at planeSize and all of plane 1 follows from planeSize + 1. Writes go
     * through duplicates or an absolute put, so the returned buffer's position stays 0.
     */
    public static ByteBuffer getYUVBuffer(Image image, int format) {
        // For example, rowStride 1088 and height 1920 give a planeSize of 2088960 and a buffer of
        // 3133440 bytes.
        int planeSize = image.getPlanes()[0].getRowStride()*image.getHeight();

        ByteBuffer i420Buffer = ByteBuffer.allocateDirect(planeSize*3/2);
        ByteBuffer yPlane0 = image.getPlanes()[0].getBuffer();
        ByteBuffer uPlane = image.getPlanes()[1].getBuffer();
        ByteBuffer vPlane = image.getPlanes()[2].getBuffer();

        int uPlaneSize = uPlane.remaining();
        int vPlaneSize = vPlane.remaining();

        ((ByteBuffer) ((Buffer) i420Buffer.duplicate()).position(0)).put(yPlane0);
        if(format == ImageFormat.NV21) {
            ((ByteBuffer) ((Buffer) i420Buffer.duplicate()).position(planeSize)).put(vPlane);
            ((Buffer) uPlane).position(uPlaneSize - 1);
            ((ByteBuffer) ((Buffer) i420Buffer.duplicate()).position(planeSize + vPlaneSize)).put(uPlane);
        } else {
            // The relative get moves plane 2 forward one byte; the rewinds below undo that.
            i420Buffer.put(planeSize, vPlane.get());
            ((ByteBuffer) ((Buffer) i420Buffer.duplicate()).position(planeSize + 1)).put(uPlane);
        }
        //Rewind so that later read is consistent
        ((Buffer) yPlane0).rewind();
        ((Buffer) uPlane).rewind();
        ((Buffer) vPlane).rewind();


        return i420Buffer;
    }

}

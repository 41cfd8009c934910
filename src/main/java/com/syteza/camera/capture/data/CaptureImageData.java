/*
 * Pairs one captured frame's pixel description with the TotalCaptureResult metadata from the same
 * capture, and isValid reports whether both halves are present. ImageInfo can carry pixels as a
 * byte array, a ByteBuffer or an Android Image, and its close releases only the Image.
 */
package com.syteza.camera.capture.data;

import android.hardware.camera2.TotalCaptureResult;
import android.media.Image;

import java.nio.ByteBuffer;

public class CaptureImageData {

    public static class ImageInfo {
        public long timeStamp;
        public int width;
        public int height;
        public int rowStride;
        public int format;
        public int yPixelStride;
        public int uvPixelStride;
        public byte[] byteArray;
        public Image image;
        public ByteBuffer byteBuffer;

        /**
         * The field is nulled after closing, so a second close call does nothing.
         */
        public void close() {
            if (this.image != null) {
                this.image.close();
                this.image = null;
            }
        }

        @Override
        public String toString() {
            return "ImageInfo{" +
                    "timeStamp=" + timeStamp +
                    ", width=" + width +
                    ", height=" + height +
                    ", stride=" + rowStride +
                    ", format=" + format +
                    '}';
        }

    }

    public ImageInfo mImageInfo;
    public TotalCaptureResult mResult;

    public boolean isValid(){
        return mImageInfo != null && mResult != null;
    }
}

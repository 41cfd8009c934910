package com.syteza.camera.testing;

/*
 * Stand-in for the camera device (test side): an ImageReader shadow whose readers receive the
 * frames the stand-in camera produces (JPEG bytes with an EXIF orientation, or YUV planes, made from a plain grey image
 * or the picture shown to the camera) and hand them out through acquireNextImage/acquireLatestImage, notifying the app's own listener.
 */

import android.graphics.ImageFormat;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowImageReader;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Executor;

import javax.imageio.ImageIO;

@Implements(ImageReader.class)
public class ShadowFrameImageReader extends ShadowImageReader {
    private static final Map<Surface, ImageReader> READERS =
            Collections.synchronizedMap(new WeakHashMap<>());

    @RealObject
    private ImageReader mReader;
    private final ArrayDeque<Image> mQueue = new ArrayDeque<>();

    /** The reader behind a surface the app made with ImageReader.getSurface, or null. */
    static ImageReader readerFor(Surface surface) {
        return READERS.get(surface);
    }

    @Implementation
    @Override
    protected Surface nativeGetSurface() {
        Surface surface = super.nativeGetSurface();
        READERS.put(surface, mReader);
        return surface;
    }

    @Implementation
    protected Image acquireNextImage() {
        synchronized (mQueue) {
            return mQueue.pollFirst();
        }
    }

    @Implementation
    protected Image acquireLatestImage() {
        synchronized (mQueue) {
            Image latest = null;
            while (!mQueue.isEmpty()) {
                if (latest != null) {
                    latest.close();
                }
                latest = mQueue.pollFirst();
            }
            return latest;
        }
    }

    /**
     * Queues a frame for the reader and tells the app's listener, on the listener's thread. A JPEG
     * carries the request's JPEG_ORIENTATION in its EXIF, as a camera's JPEG encoder writes it.
     */
    void deliverFrame(long timestamp, Integer jpegOrientation) {
        Image image = newFrame(mReader.getImageFormat(), mReader.getWidth(), mReader.getHeight(), timestamp,
                jpegOrientation == null ? 0 : jpegOrientation);
        synchronized (mQueue) {
            mQueue.addLast(image);
        }
        ImageReader.OnImageAvailableListener listener = ReflectionHelpers.getField(mReader, "mListener");
        if (listener == null) {
            return;
        }
        Executor executor = ReflectionHelpers.getField(mReader, "mListenerExecutor");
        Handler handler = ReflectionHelpers.getField(mReader, "mListenerHandler");
        Runnable notify = () -> listener.onImageAvailable(mReader);
        if (executor != null) {
            executor.execute(notify);
        } else if (handler != null) {
            handler.post(notify);
        } else {
            notify.run();
        }
    }

    private static Image newFrame(int format, int width, int height, long timestamp, int jpegOrientation) {
        if (format == ImageFormat.JPEG) {
            byte[] jpeg = withExifOrientation(greyJpeg(width, height), jpegOrientation);
            return new FrameImage(format, width, height, timestamp,
                    new FramePlane(ByteBuffer.wrap(jpeg), 0, 0));
        }
        // YUV_420_888 laid out as NV21: a full Y plane, then interleaved V and U at half
        // resolution, so the U and V planes share one buffer with a pixel stride of 2.
        byte[] y = new byte[width * height];
        Arrays.fill(y, (byte) 0x80);
        if (CameraDeviceStandIn.picture() != null) {
            // The picture in front of the camera, as its luminance.
            java.awt.image.BufferedImage frame = ShadowPreviewGles20.framebuffer(width, height);
            for (int i = 0; i < y.length; i++) {
                int rgb = frame.getRGB(i % width, i / width);
                y[i] = (byte) ((((rgb >> 16) & 0xff) * 299 + ((rgb >> 8) & 0xff) * 587 + (rgb & 0xff) * 114) / 1000);
            }
        }
        byte[] vu = new byte[width * height / 2];
        Arrays.fill(vu, (byte) 0x80);
        ByteBuffer vPlane = ByteBuffer.wrap(vu);
        ByteBuffer uPlane = ByteBuffer.wrap(vu, 1, vu.length - 1).slice();
        return new FrameImage(format, width, height, timestamp,
                new FramePlane(ByteBuffer.wrap(y), width, 1),
                new FramePlane(uPlane, width, 2),
                new FramePlane(vPlane, width, 2));
    }

    private static final Map<String, byte[]> JPEGS = Collections.synchronizedMap(new java.util.HashMap<>());

    /** A plain grey picture of the given size, JPEG-encoded by the JDK. */
    public static byte[] greyJpeg(int width, int height) {
        String key = width + "x" + height;
        byte[] cached = JPEGS.get(key);
        if (cached != null) {
            return cached;
        }
        BufferedImage picture = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D graphics = picture.createGraphics();
        graphics.setColor(java.awt.Color.GRAY);
        graphics.fillRect(0, 0, width, height);
        graphics.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(picture, "jpg", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        byte[] jpeg = out.toByteArray();
        JPEGS.put(key, jpeg);
        return jpeg;
    }

    /** The JPEG with an EXIF (APP1) segment after its SOI marker holding only the orientation tag. */
    public static byte[] withExifOrientation(byte[] jpeg, int degrees) {
        int orientation = degrees == 90 ? 6 : degrees == 180 ? 3 : degrees == 270 ? 8 : 1;
        byte[] app1 = {
                (byte) 0xFF, (byte) 0xE1, 0, 34,                 // APP1, length 34
                'E', 'x', 'i', 'f', 0, 0,                        // EXIF header
                'M', 'M', 0, 42, 0, 0, 0, 8,                     // big-endian TIFF, IFD0 at 8
                0, 1,                                            // one entry
                0x01, 0x12, 0, 3, 0, 0, 0, 1, 0, (byte) orientation, 0, 0, // Orientation, SHORT, 1
                0, 0, 0, 0};                                     // no next IFD
        byte[] out = new byte[jpeg.length + app1.length];
        System.arraycopy(jpeg, 0, out, 0, 2);
        System.arraycopy(app1, 0, out, 2, app1.length);
        System.arraycopy(jpeg, 2, out, 2 + app1.length, jpeg.length - 2);
        return out;
    }

    /** A frame the stand-in made; closing it only marks it closed. */
    static final class FrameImage extends Image {
        private final int mFormat;
        private final int mWidth;
        private final int mHeight;
        private final long mTimestamp;
        private final Plane[] mPlanes;
        private boolean mClosed;

        FrameImage(int format, int width, int height, long timestamp, Plane... planes) {
            mFormat = format;
            mWidth = width;
            mHeight = height;
            mTimestamp = timestamp;
            mPlanes = planes;
        }

        @Override
        public int getFormat() {
            return mFormat;
        }

        @Override
        public int getWidth() {
            return mWidth;
        }

        @Override
        public int getHeight() {
            return mHeight;
        }

        @Override
        public long getTimestamp() {
            return mTimestamp;
        }

        @Override
        public int getTransform() {
            return 0;
        }

        @Override
        public int getScalingMode() {
            return 0;
        }

        @Override
        public Plane[] getPlanes() {
            if (mClosed) {
                throw new IllegalStateException("Image is already closed");
            }
            return mPlanes;
        }

        @Override
        public void close() {
            mClosed = true;
        }
    }

    static final class FramePlane extends Image.Plane {
        private final ByteBuffer mBuffer;
        private final int mRowStride;
        private final int mPixelStride;

        FramePlane(ByteBuffer buffer, int rowStride, int pixelStride) {
            mBuffer = buffer;
            mRowStride = rowStride;
            mPixelStride = pixelStride;
        }

        @Override
        public int getRowStride() {
            return mRowStride;
        }

        @Override
        public int getPixelStride() {
            return mPixelStride;
        }

        @Override
        public ByteBuffer getBuffer() {
            return mBuffer;
        }
    }
}

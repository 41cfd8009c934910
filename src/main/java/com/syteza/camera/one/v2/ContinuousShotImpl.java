/*
 * Runs a camera2 continuous (burst) capture that turns each delivered frame into its own saved
 * photo, stopping after 50 shots or when stop() is called. Callers set the SurfaceManager and
 * CaptureSessionManager first, then call init, start, stop and finally quitContinuousShotThread.
 * In YUV mode each arriving image triggers the next single capture; otherwise one repeating burst
 * keeps frames coming. Capture callbacks record the latest result and the timestamps of frames
 * still in flight, and the image listener uses both. Each accepted frame gets a new
 * CaptureSession, and its encoding and saving are posted to one shared background save thread.
 */
package com.syteza.camera.one.v2;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.location.Location;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.google.common.base.Optional;
import com.syteza.camera.app.AppFeatures;
import com.syteza.camera.capture.ImageCaptureManager;
import com.syteza.camera.capture.data.CaptureType;
import com.syteza.camera.data.Exif;
import com.syteza.camera.data.Thumbnail;
import com.syteza.camera.developer.common.ApiHelper;
import com.syteza.camera.developer.debug.DebugPropertyHelper;
import com.syteza.camera.developer.debug.Log;
import com.syteza.camera.exif.ExifInterface;
import com.syteza.camera.manager.SurfaceManager;
import com.syteza.camera.one.OneCamera;
import com.syteza.camera.one.camera2proxy.AndroidCaptureResultProxy;
import com.syteza.camera.one.camera2proxy.CameraCaptureSessionClosedException;
import com.syteza.camera.one.camera2proxy.CameraCaptureSessionProxy;
import com.syteza.camera.session.CaptureSession;
import com.syteza.camera.session.CaptureSessionManager;
import com.syteza.camera.util.CameraUtil;
import com.syteza.camera.util.CaptureDataSerializer;
import com.syteza.camera.util.CpuAffinityHelper;
import com.syteza.camera.util.DataUtils;
import com.syteza.camera.util.ExifUtil;
import com.syteza.camera.util.ImageCopyHelper;
import com.syteza.camera.util.ImageInfo;
import com.syteza.camera.util.LocationHelper;
import com.syteza.camera.util.Size;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ContinuousShotImpl implements CameraCaptureSessionProxy.CaptureCallback {
    private static final Log.Tag TAG = new Log.Tag("ContinuousShotImpl");

    /**
     * Folder prefix for the per-run directory; the shot limit caps how many frames one start() run
     * keeps.
     */
    private static final String CONTINUOUS_FOLDER_PREFIX = "Continuous_";
    private static final int CONTINUOUS_SHOT_LIMIT = 50;

    private HandlerThread mContinuousShotThread;
    private Handler mContinuousShotHandler;
    /**
     * Set by stop() and reset by start(); the listener and performSingleCapture check it for every
     * frame.
     */
    private boolean mStopped;
    /**
     * Counts frames handed off for saving; mSavedCount is raised later on the save thread once a
     * save has actually finished.
     */
    private int mShotCount;
    private int mSavedCount;
    protected SurfaceManager mSurfaceManager;
    private CaptureRequest mCaptureRequest;
    private OneCamera.ContinuousShotCallback mPictureCallback;
    private int mCameraId;
    private CameraCaptureSessionProxy mCameraCaptureSession;
    /**
     * Written in onCaptureCompleted and read by the image listener and by save tasks, always under
     * mReadingResultObject.
     */
    private TotalCaptureResult mLatestResult;
    /**
     * Static, so every instance shares this one lock.
     */
    private static final Object mReadingResultObject = new Object();
    /**
     * Makes onContinuousCaptureStopped fire at most once per start() run.
     */
    private boolean mThumbnailUpdated;
    private Bitmap mLatestThumb;
    /**
     * Sensor timestamps of frames that have started but whose image has not yet arrived.
     */
    private List<Long> mBurstList;

    private long mSessionTime;
    private String mTitleWithFolder;

    private CaptureSessionManager mCaptureSessionManager;

    public void setSurfaceManager(SurfaceManager surfaceHelper) {
        mSurfaceManager = surfaceHelper;
    }

    public void setCaptureSessionManager(CaptureSessionManager captureSessionManager) {
        mCaptureSessionManager = captureSessionManager;
    }

    /**
     * Needs setSurfaceManager and setCaptureSessionManager called first; Integer.parseInt throws
     * NumberFormatException if the device id is not numeric.
     */
    public void init(CameraCaptureSessionProxy cameraCaptureSession,
                     CaptureRequest.Builder builder, final OneCamera.ContinuousShotCallback pictureCallback) {
        mCameraCaptureSession = cameraCaptureSession;
        mCameraId = Integer.parseInt(cameraCaptureSession.getDevice().getId());
        mCaptureRequest = builder.build();
        if (DebugPropertyHelper.writeCaptureData()) {
            CaptureDataSerializer.toFile("Contineous Capture:", mCaptureRequest, "cPrc");
        }
        mPictureCallback = pictureCallback;

        SavePhotoThread.init();

        // The capture thread is created once and reused by later init calls until
        // quitContinuousShotThread clears it.
        if (mContinuousShotThread == null) {
            mContinuousShotThread = new HandlerThread("ContinuousShot");
            mContinuousShotThread.start();

            Looper looper = mContinuousShotThread.getLooper();
            // getLooper returns null if the thread is not alive, which leaves the handler null.
            if (looper != null) {
                mContinuousShotHandler = new Handler(looper);
            }
        }

        // Drops timestamps left over from an earlier run so they cannot delay the stop callback.
        if (mBurstList == null) {
            mBurstList = new ArrayList<>();
        } else {
            mBurstList.clear();
        }
        // Picks the listener surface to match the mode start() uses: the YUV surface for single
        // captures, the JPEG surface for the repeating burst.
        if (AppFeatures.supported(AppFeatures.Feature.YUV_CONTINUOUS_SHOT)) {
            mSurfaceManager.setImageAvliableListener(SurfaceManager.SurfaceType.YUV_CAPTURE, mContinuousShotImageListener, mContinuousShotHandler, mCameraId);
        } else {
            mSurfaceManager.setImageAvliableListener(SurfaceManager.SurfaceType.JPEG_CAPTURE, mContinuousShotImageListener, mContinuousShotHandler, mCameraId);
        }
    }

    /**
     * Resets the per-run counters and builds the folder title. For a JPEG name T it becomes
     * "Continuous_T" + separator + "T", and each frame later adds "_" and its index.
     */
    public void start() {
        Log.d(TAG, "start continuous shot:" + mCameraId);
        mShotCount = 0;
        mSavedCount = 0;
        mStopped = false;
        mThumbnailUpdated = false;

        mSessionTime = System.currentTimeMillis();
        String title = CameraUtil.instance().createJpegName(mSessionTime);
        mTitleWithFolder = CONTINUOUS_FOLDER_PREFIX + title + File.separator + title;
        if (AppFeatures.supported(AppFeatures.Feature.YUV_CONTINUOUS_SHOT)) {
            performSingleCapture();
        } else {
            try {
                // A capture error is only logged, so start returns normally and no frames arrive.
                mCameraCaptureSession.setRepeatingBurst(Arrays.asList(mCaptureRequest), this, mContinuousShotHandler);
            } catch (CameraAccessException | CameraCaptureSessionClosedException e) {
                Log.e(TAG, e.getMessage());
            }
        }
    }

    private void performSingleCapture() {
        // Ends the YUV capture chain once stop() ran, the limit is reached or there is no session.
        if (mStopped || mShotCount >= CONTINUOUS_SHOT_LIMIT || mCameraCaptureSession == null) {
            Log.d(TAG, "performSingleCapture Continuous shot has been stopped");
            return;
        }
        try {
            mCameraCaptureSession.capture(mCaptureRequest, ContinuousShotImpl.this, mContinuousShotHandler);
        } catch (CameraAccessException | CameraCaptureSessionClosedException e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Only raises the flag; frames already in flight still arrive and the listener discards them.
     */
    public void stop() {
        Log.d(TAG, "stop continuous mCameraId:" + mCameraId);
        DataUtils.getInstance().trackEvent(DataUtils.EventID.CONTINUOUS_CAPTURE.getName(), DataUtils.EventKey.COUNT.getName(), mShotCount);
        mStopped = true;
    }

    public void quitContinuousShotThread() {
        // The save thread is quit first; quitSafely lets save tasks already due still run.
        SavePhotoThread.quitSavePhotoThread();

        if (mContinuousShotThread != null) {
            mContinuousShotThread.quitSafely();
            try {
                // Blocks until the capture thread ends; if interrupted, the fields keep their old
                // values.
                mContinuousShotThread.join();
                mContinuousShotThread = null;
                mContinuousShotHandler = null;
                Log.d(TAG, "mContinuousShotThread quit!!!!");
            } catch (InterruptedException e) {
                Log.d(TAG, "quit continuous shot thread Exception");
                Log.e(TAG, e.getMessage());
            }
        }
    }

    /**
     * One save thread for the whole process, held in static fields and guarded by the class lock
     * through the synchronized static methods.
     */
    private static class SavePhotoThread extends HandlerThread {
        private static SavePhotoThread mSavePhotoThread;
        private static Handler mSavePhotoHandler;

        private SavePhotoThread(String name) {
            super(name);
        }

        public synchronized static void init() {
            if (mSavePhotoThread == null) {
                mSavePhotoThread = new SavePhotoThread("SavePhotoThread");
                mSavePhotoThread.start();

                Looper looper = mSavePhotoThread.getLooper();
                if (looper != null) {
                    mSavePhotoHandler = new Handler(looper);
                }
                CpuAffinityHelper.setAffinity(mSavePhotoHandler, 6);
            }
        }

        /**
         * Valid only between init and quitSavePhotoThread, while the handler is non-null.
         */
        public synchronized static void savePhoto(Runnable run) {
            mSavePhotoHandler.post(run);
        }

        public synchronized static void quitSavePhotoThread() {
            if (mSavePhotoThread == null) {
                return;
            }
            mSavePhotoThread.quitSafely();
            mSavePhotoThread = null;
            mSavePhotoHandler = null;
            Log.d(TAG, "save photo thread quit!!!");
        }
    }

    private final ImageReader.OnImageAvailableListener mContinuousShotImageListener = new ImageReader.OnImageAvailableListener() {

        @Override
        public void onImageAvailable(ImageReader reader) {
            Log.d(TAG, "onImageAvailable, burst!!");
            // acquireNextImage returns null when no new image is queued.
            Image image = reader.acquireNextImage();
            if (image == null) {
                return;
            }
            // The image timestamp equals the sensor timestamp given to onCaptureStarted, so it
            // serves as the key in mBurstList.
            long frameNumber = image.getTimestamp();
            // With a long argument, boxing makes this remove(Object), so it removes by value
            // rather than by index.
            mBurstList.remove(frameNumber);
            // Past the stop point, frames are just closed; the stop callback waits until every
            // in-flight timestamp has been matched by an image.
            if (mStopped || mShotCount >= CONTINUOUS_SHOT_LIMIT) {
                image.close();
                if (mBurstList.size()== 0 && !mThumbnailUpdated) {
                    mThumbnailUpdated = true;
                    mPictureCallback.onContinuousCaptureStopped(mLatestThumb, mShotCount);
                }
                return;
            }
            synchronized (mReadingResultObject) {
                if (mLatestResult == null) {
                    // No capture result yet: drop this frame and request another one.
                    image.close();
                    performSingleCapture();
                    return;
                }
            }
            int imageWidth = image.getWidth();
            int imageHeight = image.getHeight();
            // Built from the session time and the index this frame will get.
            String title = CameraUtil.createFileName(mSessionTime, mShotCount);
            if (AppFeatures.supported(AppFeatures.Feature.YUV_CONTINUOUS_SHOT)) {
                // Requests the next frame first, so sensor capture overlaps with the copy and
                // encoding below.
                performSingleCapture();
                CaptureSession session = mCaptureSessionManager.createNewSession(
                        (ApiHelper.isRow() ? title : mTitleWithFolder + "_" + mShotCount), mSessionTime);
                session.startEmpty(null, new Size(imageWidth, imageHeight));
                // CONTINUOUS_CAPTURE_MODE is passed to the session as is, the same in both paths.
                session.setCaptureMode(CaptureType.CONTINUOUS_CAPTURE_MODE);
                session.setContinuousIndex(mShotCount);

                // Copies the pixels into an NV21 buffer so the Image can be closed right away and
                // its reader slot freed before the slow encoding.
                final ByteBuffer yuvBuffer = ImageCopyHelper.getYUVBufferCopy(image, ImageFormat.NV21);
                image.close();

                int width = imageWidth;
                int height = imageHeight;
                // Runs on the save thread and captures the session, buffer and size; the lambda
                // needs the effectively final width and height copies.
                SavePhotoThread.savePhoto(() -> {
                    int orientation = 0;
                    yuvBuffer.position(0);
                    // The array first holds the NV21 bytes and is then replaced by the encoded
                    // JPEG.
                    byte[] jpegData = new byte[yuvBuffer.capacity()];
                    yuvBuffer.get(jpegData);
                    yuvBuffer.position(0);

                    // Row strides for NV21: the Y plane and the interleaved VU plane both have
                    // width bytes per row. For example, width 4000 gives {4000, 4000}.
                    int strides[] = {width, width};
                    YuvImage yuvToCompress = new YuvImage(jpegData,
                            ImageFormat.NV21, width, height, strides);
                    ByteArrayOutputStream outputStream = new ByteArrayOutputStream(1024);
                    // Encodes the full frame at JPEG quality 98.
                    yuvToCompress.compressToJpeg(new Rect(0, 0, width, height), 98, outputStream);
                    jpegData = outputStream.toByteArray();
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        Log.e(TAG, e.getMessage());
                    }
                    ExifInterface exif = null;
                    // Fall back to the image size unless the EXIF below carries pixel dimensions.
                    int w = width;
                    int h = height;
                    try {
                        exif = new ExifInterface();
                        exif.readExif(jpegData);
                        // Reads whatever result is latest when the save runs, so it must hold the
                        // lock that onCaptureCompleted writes under.
                        synchronized (mReadingResultObject) {
                            Optional result =
                                    Optional.of(new AndroidCaptureResultProxy(mLatestResult));
                            Integer jpegOrientation = mLatestResult.getRequest().get(
                                    CaptureRequest.JPEG_ORIENTATION);
                            // Falls back to 0 when the request did not set JPEG_ORIENTATION.
                            orientation = jpegOrientation != null ?
                                    jpegOrientation.intValue() : 0;
                            Optional<ImageInfo> imageInfo =
                                    ImageInfo.getOptionalImageInfo(
                                            true, orientation, width, height);
                            Location location = LocationHelper.Companion.getInstance().getCurrentLocation();
                            ExifUtil util = new ExifUtil(exif);
                            util.populateExif(
                                    imageInfo, result,
                                    location == null
                                            ? Optional.absent()
                                            : Optional.of(location));
                        }
                        Integer mWidth = exif.getTagIntValue(ExifInterface.TAG_PIXEL_X_DIMENSION);
                        if (mWidth != null) {
                            w  = mWidth;
                        }
                        Integer mHeigth = exif.getTagIntValue(ExifInterface.TAG_PIXEL_Y_DIMENSION);
                        if (mHeigth != null) {
                            h = mHeigth;
                        }
                    } catch (IOException e) {
                        // If EXIF cannot be read, there is no thumbnail update and the photo is
                        // saved with null EXIF.
                        exif = null;
                    }
                    if (exif != null) {
                        Thumbnail.updateThumbnail(jpegData, exif, orientation);
                        mLatestThumb = exif.getThumbnailBitmap();
                    }
                    // Width and height come from EXIF if it was present, otherwise from the image.
                    session.saveAndFinish(jpegData, w, h, orientation, exif);
                    mSavedCount++;
                    Log.d(TAG, "mSavedCount = " + mSavedCount);
                });
            } else {
                // For JPEG output the whole compressed file is in plane 0.
                ByteBuffer jpegBuffer = image.getPlanes()[0].getBuffer();
                final byte[] jpegData = new byte[jpegBuffer.remaining()];
                jpegBuffer.get(jpegData);
                // Rewound before close so the buffer position is not left at the end.
                jpegBuffer.rewind();
                image.close();
                try {
                    ExifInterface exif = new ExifInterface();
                    exif.readExif(jpegData);
                    // A failed EXIF read skips this frame, and mShotCount below does not count it.
                    mLatestThumb = exif.getThumbnailBitmap();
                    CaptureSession session = mCaptureSessionManager.createNewSession(
                            (ApiHelper.isRow() ? title : mTitleWithFolder + "_" + mShotCount), mSessionTime);
                    session.startEmpty(null, new Size(imageWidth, imageHeight));
                    session.setCaptureMode(CaptureType.CONTINUOUS_CAPTURE_MODE);
                    session.setContinuousIndex(mShotCount);
                    SavePhotoThread.savePhoto(() -> {
                        // Orientation is read from the parsed EXIF on the save thread, and null
                        // EXIF is passed to saveAndFinish.
                        int jpegOrientation = Exif.getOrientation(exif);
                        session.saveAndFinish(jpegData, imageWidth, imageHeight, jpegOrientation, null);
                        mSavedCount++;
                        Log.d(TAG, "mSavedCount = " + mSavedCount);
                    });

                } catch (IOException e) {
                    Log.e(TAG, e.getMessage());
                    return;
                }
            }
            // Reached only for accepted frames; the early returns above leave the count unchanged.
            mShotCount++;
            Log.d(TAG, "mShotCount = " + mShotCount);
            // Called on the capture thread for each accepted frame, with the new total.
            mPictureCallback.onContinuousShotUpdated(mShotCount);
        }
    };

    /**
     * Runs through the same handler that the image listener is registered with, so mBurstList is
     * changed from that one thread.
     */
    @Override
    public void onCaptureStarted(CameraCaptureSessionProxy session, CaptureRequest request, long timestamp, long frameNumber) {
        Log.d(TAG, "onCaptureStarted, burst");
        if (mBurstList != null) {
            // Records the frame as in flight until its image arrives and removes it.
            mBurstList.add(timestamp);
            if (mStopped) {
                Log.d(TAG, "onCaptureStarted, setContinuousShotSequenceFrame mBurstList size = " + mBurstList.size());
                // After stop, the current in-flight timestamps are passed to ImageCaptureManager.
                ImageCaptureManager.getInstance().setContinuousShotSequenceFrame(mBurstList);
            }
        }
        if (!mStopped) {
            // Reported for every frame started while the run is active, not just once.
            mPictureCallback.onContinuousCaptureStarted();
        }
    }

    @Override
    public void onCaptureCompleted(CameraCaptureSessionProxy session, CaptureRequest request, TotalCaptureResult result) {
        synchronized (mReadingResultObject) {
            // Keeps only the newest result; the listener treats null as no result yet.
            mLatestResult = result;
        }
    }

    /**
     * Lost buffers, failures and aborted or finished sequences are ignored, so a timestamp left in
     * mBurstList stays there.
     */
    @Override
    public void onCaptureBufferLost(CameraCaptureSessionProxy session, CaptureRequest request, long frameNumber) {
    }

    @Override
    public void onCaptureSequenceCompleted(CameraCaptureSessionProxy session, int sequenceId, long frameNumber) {
    }

    @Override
    public void onCaptureFailed(CameraCaptureSessionProxy session, CaptureRequest request, CaptureFailure failure) {
    }

    @Override
    public void onCaptureSequenceAborted(CameraCaptureSessionProxy session, int sequenceId) {
    }
}

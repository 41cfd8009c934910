/*
 * Declares the contract for one capture session. A caller starts it from a content Uri, a byte
 * array, a Bitmap, or an empty start that has only a thumbnail size. While it runs, the caller
 * sets progress, flags and thumbnails. It ends through saveAndFinish, finish, cancel or
 * finishWithFailure. The nested listener interface lets the starter observe each stage of the
 * image's life.
 */
package com.syteza.camera.session;

import android.graphics.Bitmap;
import android.net.Uri;

import com.google.common.base.Optional;
import com.google.common.util.concurrent.ListenableFuture;
import com.syteza.camera.exif.ExifInterface;
import com.syteza.camera.stats.CaptureSessionStatsCollector;
import com.syteza.camera.util.Size;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * 捕获获取图像数据的信息
 * 定义捕获的数据的状态
 */
public interface CaptureSession {

    void start();

    float getProgress();

    void setProgress(float p);

    /**
     * Takes an int id rather than text; getProgressMessageId is the matching getter.
     */
    void setProgressMessage(int id);

    void finish();

    /**
     * Per the annotations, the listener may be null but the Uri must not be.
     */
    void startSession(@Nullable ImageLifecycleListener listener, @Nonnull Uri uri, int captureMode);

    /**使用字节作为数据源来启动session */
    void startSession(@Nullable ImageLifecycleListener listener, @Nonnull byte[] data, int orientation);

    /**
     * 使用bitmap作为图像的数据来启动捕获进程
     */
    void startSession(@Nullable ImageLifecycleListener listener, @Nonnull Bitmap bitmap,int orientation);

    /**
     * Starts with no image data at all, only a thumbnail Size; the listener may again be null.
     */
    void startEmpty(@Nullable ImageLifecycleListener listener, @Nonnull Size thumbnailSize);

    void updateCaptureIndicatorThumbnail(Bitmap thumbnail, int orientation);

    void updateThumbnail();

    void setThumbnailUpdated(boolean updated);

    String getTitle();

    long getSessionStartMillis();

    Uri getUri();

    /**捕获的状态 */
    void setCaptureMode(int captureMode);

    int getCaptureMode();

    void setIntentCapture(boolean isIntentCapture);

    boolean isIntentCapture();

    TemporarySessionFile getTempOutputFile();

    CaptureSessionStatsCollector getCollector();

    /**
     * The result arrives asynchronously, and the Optional can be absent, so callers must check it
     * before reading a Uri.
     */
    ListenableFuture<Optional<Uri>> saveAndFinish(byte[] data, int width, int height, int orientation, ExifInterface exif);

    StackSaver getStackSaver();

    void cancel();

    /**
     * Like setProgressMessage, this takes an int message id; manualCancel is a separate flag
     * passed alongside it.
     */
    void finishWithFailure(int messageID, boolean manualCancel);

    boolean isFlashCapture();

    void setFlashCapture(boolean isFlashCapture);

    void setContinuousIndex(int continuousIndex);

    int getContinuousIndex();

    void setJpegOrientation(int orientation);

    int getJpegOrientation();

    boolean isStopPreview();

    void setStopPreview(boolean stopPreview);

    boolean isCameraCaptureStarted();

    void setCameraCaptureStarted(boolean cameraCaptureStarted);

    int getProcessType();

    void setProcessType(int processType);

    void notifyMotionVideoComplete();

    void setMotionPhoto(boolean motionPhotoEnabled);

    /**当session已经使用并关闭的时候调用 */
    void finalizeSession();

    void setLowLight(boolean lowLight);

    boolean isLowLight();

    int getProgressMessageId();

    boolean isCaptureDone();

    /**
     * Takes no argument, so this interface can only raise the done flag and never clear it.
     */
    void setCaptureDone();

    /**
     * Every callback takes no arguments, so a listener shared across sessions cannot tell from the
     * call alone which image it concerns.
     */
    public interface ImageLifecycleListener {

        void onCaptureStarted();

        void onCaptureCanceled();

        void onCaptureFailed();

        void onCapturePersisted();

        void onTinyThumb();

        void onMediumThumb();

        void onProcessingStarted();

        void onProcessingComplete();

        void onGetAllDataFromHal();

    }
}

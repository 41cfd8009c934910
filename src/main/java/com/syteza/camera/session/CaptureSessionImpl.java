/*
 * Tracks one capture from placeholder to stored picture. A startSession or startEmpty call
 * registers a placeholder Uri with the session manager and queues the task, setters record capture
 * options, and progress and thumbnail calls go to the notifier and the optional lifecycle
 * listener. saveAndFinish hands the JPEG to one save thread shared by all sessions. For a live
 * photo that thread first waits on a latch that notifyMotionVideoComplete opens; it then writes
 * through Storage and finishes or fails the session. finish, cancel and finishWithFailure all pass
 * through markFinished, so only the first of them to run reports an outcome.
 */
package com.syteza.camera.session;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.google.common.base.Optional;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.syteza.camera.capture.data.CaptureType;
import com.syteza.camera.capture.data.SessionFailture;
import com.syteza.camera.data.Storage;
import com.syteza.camera.developer.debug.Log;
import com.syteza.camera.exif.ExifInterface;
import com.syteza.camera.stats.CaptureSessionStatsCollector;
import com.syteza.camera.util.Size;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A capture session: it holds a placeholder Uri from {@link Storage} while the picture is taken
 * and processed, reports its stages through the {@link SessionNotifier}, and stores the final
 * JPEG into MediaStore through {@link Storage#addImageUseMediaStore}.
 */
class CaptureSessionImpl implements CaptureSession {
    private static final Log.Tag TAG = new Log.Tag("CaptureSessionImpl");
    private static final String JPEG_MIME = "image/jpeg";
    private static final String TEMP_SUBDIRECTORY = "capture";
    /** How long a live photo's save waits for its clip before saving the still alone. */
    private static final long MOTION_VIDEO_WAIT_SECONDS = 10;
    /** Saves run one at a time, in the order they were asked for. */
    private static final ExecutorService SAVE_EXECUTOR = Executors.newSingleThreadExecutor();

    private final String mTitle;
    private final long mSessionStartMillis;
    private final CaptureSessionManager mSessionManager;
    private final SessionNotifier mSessionNotifier;
    private final ContentResolver mContentResolver;
    /**
     * Made per session in the constructor and deleted by finalizeSession.
     */
    private final TemporarySessionFile mTempOutputFile;
    private final CaptureSessionStatsCollector mCollector = new CaptureSessionStatsCollector();
    /**
     * Count of one: the first notifyMotionVideoComplete releases a waiting save, later calls
     * change nothing, and a save that gets no call times out.
     */
    private final CountDownLatch mMotionVideoLatch = new CountDownLatch(1);

    /**
     * Null until onStarted runs; until then progress, thumbnail and capture-done notices to the
     * notifier are skipped.
     */
    private volatile Uri mUri;
    private volatile ImageLifecycleListener mImageLifecycleListener;
    private volatile float mProgress;
    private volatile int mProgressMessageId;
    private volatile boolean mThumbnailUpdated;
    private volatile int mCaptureMode;
    private volatile boolean mIntentCapture;
    private volatile boolean mFlashCapture;
    private volatile int mContinuousIndex;
    private volatile int mJpegOrientation;
    private volatile boolean mStopPreview;
    private volatile boolean mCameraCaptureStarted;
    private volatile int mProcessType = CaptureType.PROCESS_DEFAULT;
    private volatile boolean mMotionPhoto;
    private volatile boolean mLowLight;
    private volatile boolean mCaptureDone;
    /**
     * Read and set only inside markFinished.
     */
    private volatile boolean mFinished;

    /**
     * Each stacked image gets its own empty placeholder of its width and height, is stored without
     * a clip, and yields absent when the store returns null.
     */
    private final StackSaver mStackSaver = new StackSaver() {
        @Override
        public Optional<Uri> saveStackedImage(byte[] jpeg, String title, int width, int height,
                int orientation, ExifInterface exif) {
            // Stack members go into a folder named after the session (see Storage.checkTitle).
            Uri uri = store(jpeg, mTitle + "/" + title, orientation, exif,
                    Storage.addEmptyPlaceholder(new Size(width, height)), false);
            return Optional.fromNullable(uri);
        }
    };

    CaptureSessionImpl(String title, long sessionStartMillis,
            CaptureSessionManager sessionManager, SessionNotifier sessionNotifier,
            ContentResolver contentResolver) {
        mTitle = title;
        mSessionStartMillis = sessionStartMillis;
        mSessionManager = sessionManager;
        mSessionNotifier = sessionNotifier;
        mContentResolver = contentResolver;
        // The temporary file object is made here, before any start call, from the manager, the
        // subdirectory and the title.
        mTempOutputFile = new TemporarySessionFile(sessionManager, TEMP_SUBDIRECTORY, title);
    }

    @Override
    public void start() {
        mSessionNotifier.notifyTaskStart(mUri);
        ImageLifecycleListener listener = mImageLifecycleListener;
        if (listener != null) {
            listener.onProcessingStarted();
        }
    }

    @Override
    public float getProgress() {
        return mProgress;
    }

    @Override
    public void setProgress(float p) {
        // The value is kept even before a Uri exists, so getProgress reflects it; the notifier
        // hears of it only once the session has a Uri.
        mProgress = p;
        if (mUri != null) {
            mSessionNotifier.notifyTaskProgress(mUri, p);
        }
    }

    @Override
    public void setProgressMessage(int id) {
        mProgressMessageId = id;
    }

    @Override
    public void finish() {
        // Only the first of finish, cancel and finishWithFailure gets past this check, so a
        // session reports at most one outcome.
        if (!markFinished()) {
            return;
        }
        ImageLifecycleListener listener = mImageLifecycleListener;
        if (listener != null) {
            listener.onProcessingComplete();
        }
        mSessionNotifier.notifyTaskDone(mUri);
    }

    /** Marks the session finished; returns false if it already was. */
    private synchronized boolean markFinished() {
        // Being synchronized makes the check and the set one step, so two threads ending the
        // session at once cannot both get true.
        if (mFinished) {
            return false;
        }
        mFinished = true;
        return true;
    }

    @Override
    public void startSession(@Nullable ImageLifecycleListener listener, @Nonnull Uri uri,
            int captureMode) {
        // Only this start variant records a capture mode; the others leave the value set before.
        mImageLifecycleListener = listener;
        mCaptureMode = captureMode;
        onStarted(uri);
    }

    @Override
    public void startSession(@Nullable ImageLifecycleListener listener, @Nonnull byte[] data,
            int orientation) {
        // decodeByteArray returns null for bytes it cannot decode, and the Bitmap overload then
        // falls back to a 0x0 empty placeholder.
        Bitmap placeholder = BitmapFactory.decodeByteArray(data, 0, data.length);
        startSession(listener, placeholder, orientation);
    }

    @Override
    public void startSession(@Nullable ImageLifecycleListener listener, @Nonnull Bitmap bitmap,
            int orientation) {
        mImageLifecycleListener = listener;
        mJpegOrientation = orientation;
        onStarted(bitmap == null ? Storage.addEmptyPlaceholder(new Size(0, 0))
                : Storage.addPlaceholder(bitmap));
    }

    @Override
    public void startEmpty(@Nullable ImageLifecycleListener listener,
            @Nonnull Size thumbnailSize) {
        mImageLifecycleListener = listener;
        onStarted(Storage.addEmptyPlaceholder(thumbnailSize));
    }

    /**
     * Sets the Uri, registers this session under it with the manager and announces it as queued;
     * every start variant goes through here, and so does a saveAndFinish that was never preceded
     * by a start.
     */
    private void onStarted(Uri uri) {
        mUri = uri;
        mSessionManager.putSession(uri, this);
        mSessionNotifier.notifyTaskQueued(uri);
    }

    @Override
    public void updateCaptureIndicatorThumbnail(Bitmap thumbnail, int orientation) {
        // A null thumbnail is ignored entirely: neither the notifier nor the listener hears of it.
        if (thumbnail == null) {
            return;
        }
        mSessionNotifier.notifyCaptureIndicatorUpdate(thumbnail, orientation);
        ImageLifecycleListener listener = mImageLifecycleListener;
        if (listener != null) {
            listener.onTinyThumb();
        }
    }

    @Override
    public void updateThumbnail() {
        // The flag is set even before a Uri exists; only the notifier call needs the Uri.
        mThumbnailUpdated = true;
        if (mUri != null) {
            mSessionNotifier.notifySessionThumbnailAvailable(mUri);
        }
        ImageLifecycleListener listener = mImageLifecycleListener;
        if (listener != null) {
            listener.onMediumThumb();
        }
    }

    @Override
    public void setThumbnailUpdated(boolean updated) {
        mThumbnailUpdated = updated;
    }

    @Override
    public String getTitle() {
        return mTitle;
    }

    @Override
    public long getSessionStartMillis() {
        return mSessionStartMillis;
    }

    @Override
    public Uri getUri() {
        return mUri;
    }

    @Override
    public void setCaptureMode(int captureMode) {
        mCaptureMode = captureMode;
    }

    @Override
    public int getCaptureMode() {
        return mCaptureMode;
    }

    @Override
    public void setIntentCapture(boolean isIntentCapture) {
        mIntentCapture = isIntentCapture;
    }

    @Override
    public boolean isIntentCapture() {
        return mIntentCapture;
    }

    @Override
    public TemporarySessionFile getTempOutputFile() {
        return mTempOutputFile;
    }

    @Override
    public CaptureSessionStatsCollector getCollector() {
        return mCollector;
    }

    /**
     * Stores the JPEG on the save thread and then finishes the session. The orientation goes into
     * the MediaStore row and, when an exif is given, into its orientation tag. A live photo waits
     * for its clip (see {@link #notifyMotionVideoComplete}) so the clip can be appended.
     */
    @Override
    public ListenableFuture<Optional<Uri>> saveAndFinish(byte[] data, int width, int height,
            int orientation, ExifInterface exif) {
        SettableFuture<Optional<Uri>> future = SettableFuture.create();
        // A save without any start call first registers an empty placeholder sized to the picture,
        // so the store has a session Uri to write into.
        if (mUri == null) {
            onStarted(Storage.addEmptyPlaceholder(new Size(width, height)));
        }
        // Read here on the caller's thread, so the save thread uses the Uri as it was when this
        // call was made.
        final Uri sessionUri = mUri;
        // The executor is static, so every session shares this one thread: a live photo waiting up
        // to MOTION_VIDEO_WAIT_SECONDS for its clip holds back every save queued after it.
        SAVE_EXECUTOR.execute(() -> {
            boolean motionPhoto = false;
            if (mMotionPhoto) {
                try {
                    // await returns true only if notifyMotionVideoComplete ran before the timeout;
                    // a timeout or an interrupt leaves the still to be saved without its clip.
                    motionPhoto = mMotionVideoLatch.await(MOTION_VIDEO_WAIT_SECONDS,
                            TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag; motionPhoto stays false.
                    Thread.currentThread().interrupt();
                }
                // Even after the latch opens, the clip is added only if a file exists at
                // Storage.MOTION_VIDEO_PATH.
                motionPhoto = motionPhoto && new File(Storage.MOTION_VIDEO_PATH).exists();
            }
            Uri contentUri = null;
            try {
                contentUri = store(data, mTitle, orientation, exif, sessionUri, motionPhoto);
            } catch (RuntimeException e) {
                Log.e(TAG, "Failed to save " + mTitle, e);
            }
            if (contentUri == null) {
                // This is not a manual cancel, so the save error is recorded against the Uri; the
                // future still completes, with absent.
                finishWithFailure(SessionFailture.CAPTURE_SAVE_ERROR, false);
                future.set(Optional.absent());
                return;
            }
            ImageLifecycleListener listener = mImageLifecycleListener;
            if (listener != null) {
                listener.onCapturePersisted();
            }
            // finish does nothing if the session was already cancelled or failed, yet the future
            // still receives the stored Uri.
            finish();
            future.set(Optional.of(contentUri));
        });
        return future;
    }

    private Uri store(byte[] data, String title, int orientation, ExifInterface exif,
            Uri sessionUri, boolean motionPhoto) {
        // When exif is given, its orientation tag is set from the degrees; the MediaStore row gets
        // the degrees as passed.
        if (exif != null) {
            exif.setTag(exif.buildTag(ExifInterface.TAG_ORIENTATION,
                    exifOrientationValue(orientation)));
        }
        Storage.ImageInfo imageInfo = new Storage.ImageInfo.Builder()
                .mime(JPEG_MIME)
                .title(title)
                .orientation(orientation)
                .data(data)
                .exif(exif)
                .uri(sessionUri)
                .isMotionPhoto(motionPhoto)
                .build();
        try {
            // An IOException becomes null, which saveAndFinish turns into a save failure and the
            // stack saver returns as absent.
            return Storage.addImageUseMediaStore(mContentResolver, imageInfo);
        } catch (java.io.IOException e) {
            Log.e(TAG, "Failed to write " + title, e);
            return null;
        }
    }

    /** The EXIF orientation value for a clockwise rotation in degrees. */
    private static int exifOrientationValue(int degrees) {
        // Any int is first brought into 0..359: -90 gives (-90 + 360) % 360 = 270, so 8; 450 gives
        // 90, so 6; an angle that is not a multiple of 90, such as 45, gives 1.
        switch (((degrees % 360) + 360) % 360) {
            case 90:
                return 6;
            case 180:
                return 3;
            case 270:
                return 8;
            default:
                return 1;
        }
    }

    @Override
    public StackSaver getStackSaver() {
        return mStackSaver;
    }

    @Override
    public void cancel() {
        // Shares the markFinished guard, so a cancel after a finish or a failure is dropped.
        if (!markFinished()) {
            return;
        }
        ImageLifecycleListener listener = mImageLifecycleListener;
        if (listener != null) {
            listener.onCaptureCanceled();
        }
        mSessionNotifier.notifyTaskCanceled(mUri);
    }

    /**
     * Reports the failure (a {@link SessionFailture} code). A manual cancel drops the session's
     * entry; otherwise the entry and its error message stay for the listeners to show.
     */
    @Override
    public void finishWithFailure(int messageID, boolean manualCancel) {
        if (!markFinished()) {
            return;
        }
        // The error message is kept only when there is a Uri to key it by and the failure was not
        // a manual cancel.
        if (mUri != null && !manualCancel) {
            mSessionManager.putErrorMessage(mUri, messageID);
        }
        ImageLifecycleListener listener = mImageLifecycleListener;
        if (listener != null) {
            listener.onCaptureFailed();
        }
        mSessionNotifier.notifyTaskFailed(mUri, messageID, !manualCancel);
    }

    @Override
    public boolean isFlashCapture() {
        return mFlashCapture;
    }

    @Override
    public void setFlashCapture(boolean isFlashCapture) {
        mFlashCapture = isFlashCapture;
    }

    @Override
    public void setContinuousIndex(int continuousIndex) {
        mContinuousIndex = continuousIndex;
    }

    @Override
    public int getContinuousIndex() {
        return mContinuousIndex;
    }

    @Override
    public void setJpegOrientation(int orientation) {
        mJpegOrientation = orientation;
    }

    @Override
    public int getJpegOrientation() {
        return mJpegOrientation;
    }

    @Override
    public boolean isStopPreview() {
        return mStopPreview;
    }

    @Override
    public void setStopPreview(boolean stopPreview) {
        mStopPreview = stopPreview;
    }

    @Override
    public boolean isCameraCaptureStarted() {
        return mCameraCaptureStarted;
    }

    @Override
    public void setCameraCaptureStarted(boolean cameraCaptureStarted) {
        // True only on a change from false to true: a repeated true is silent, and setting false
        // re-arms the notice for a later true.
        boolean started = cameraCaptureStarted && !mCameraCaptureStarted;
        mCameraCaptureStarted = cameraCaptureStarted;
        // The camera began this session's capture: the listeners hear that it started.
        if (started && mUri != null) {
            mSessionNotifier.notifyTaskStart(mUri);
        }
        ImageLifecycleListener listener = mImageLifecycleListener;
        if (started && listener != null) {
            listener.onCaptureStarted();
        }
    }

    @Override
    public int getProcessType() {
        return mProcessType;
    }

    @Override
    public void setProcessType(int processType) {
        mProcessType = processType;
    }

    /** The live photo's clip is written (or recording ended without one): the save may go on. */
    @Override
    public void notifyMotionVideoComplete() {
        // Counting down a latch that is already open has no effect, so repeated calls change
        // nothing.
        mMotionVideoLatch.countDown();
    }

    @Override
    public void setMotionPhoto(boolean motionPhotoEnabled) {
        mMotionPhoto = motionPhotoEnabled;
    }

    /** Drops the session's placeholder, temporary file and entry in the manager. */
    @Override
    public void finalizeSession() {
        // The temporary file is deleted even for a session that never started; the manager entry
        // and the placeholder are removed only when a Uri exists.
        mTempOutputFile.delete();
        if (mUri != null) {
            mSessionManager.removeSession(mUri);
            Storage.removePlaceholder(mUri);
        }
    }

    @Override
    public void setLowLight(boolean lowLight) {
        mLowLight = lowLight;
    }

    @Override
    public boolean isLowLight() {
        return mLowLight;
    }

    @Override
    public int getProgressMessageId() {
        return mProgressMessageId;
    }

    @Override
    public boolean isCaptureDone() {
        return mCaptureDone;
    }

    /** All frames of this capture arrived from the camera. */
    @Override
    public void setCaptureDone() {
        // The flag is set before the notices go out, so a listener that reads isCaptureDone sees
        // true.
        mCaptureDone = true;
        if (mUri != null) {
            mSessionNotifier.notifyTaskCaptureDone(mUri);
        }
        ImageLifecycleListener listener = mImageLifecycleListener;
        if (listener != null) {
            listener.onGetAllDataFromHal();
        }
    }
}

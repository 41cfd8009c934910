/*
 * Shared base for the video-recording camera modules: it opens the camera on the app's open/close
 * thread, starts preview, builds MediaEncodeBase recorders, and runs each recording from start
 * through stop to publishing the file in MediaStore. Two semaphores order the work. The
 * camera-open lock is taken before every open or close and given back from the open and preview
 * callbacks. The recorder lock guards recorder setup across openCameraAndStartPreview,
 * startPreview, startRecord and onVideoStopped. Encoders report back through onInfo and onError,
 * and onVideoStopped restores the UI only once no active encoder is still writing. Touch gestures
 * drive tap focus, focus lock and exposure scrolling, and onSettingChanged copies settings into
 * mParameters and pushes them to the open camera.
 */
package com.syteza.camera.module;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.params.Face;
import android.media.CamcorderProfile;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.MediaStore.Video.VideoColumns;
import android.text.TextUtils;
import android.util.Range;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.widget.Toast;

import com.syteza.camera.app.AppFeatures;
import com.syteza.camera.app.CameraDeviceInfo;
import com.syteza.camera.app.IAppController;
import com.syteza.camera.app.ICameraAppUI;
import com.syteza.camera.app.UISpec;
import com.syteza.camera.capture.AlgoController;
import com.syteza.camera.capture.ImageCaptureManager;
import com.syteza.camera.capture.algos.PhotoProcessor;
import com.syteza.camera.capture.data.CaptureType;
import com.syteza.camera.capture.data.RequestTag;
import com.syteza.camera.capture.data.SequenceFrame;
import com.syteza.camera.core.R;
import com.syteza.camera.data.LocalDataUtil;
import com.syteza.camera.data.MediaStoreUtilKt;
import com.syteza.camera.data.Storage;
import com.syteza.camera.developer.DeveloperKeys;
import com.syteza.camera.developer.common.ApiHelper;
import com.syteza.camera.developer.debug.AlgorithmDebugHelper;
import com.syteza.camera.developer.debug.DebugPropertyHelper;
import com.syteza.camera.developer.debug.Log;
import com.syteza.camera.device.CameraId;
import com.syteza.camera.exception.FatalErrorHandler;
import com.syteza.camera.exif.Rational;
import com.syteza.camera.hardware.HardwareSpec;
import com.syteza.camera.hardware.HeadingSensor;
import com.syteza.camera.manager.ButtonManager;
import com.syteza.camera.manager.HintManager;
import com.syteza.camera.manager.MultiDisplayManager;
import com.syteza.camera.one.OneCamera;
import com.syteza.camera.one.OneCameraAccessException;
import com.syteza.camera.one.OneCameraException;
import com.syteza.camera.one.OneCameraModule;
import com.syteza.camera.one.OneCameraOpener;
import com.syteza.camera.one.Settings3A;
import com.syteza.camera.one.camera2proxy.AndroidCameraDeviceProxy;
import com.syteza.camera.one.v2.AutoFocusHelper;
import com.syteza.camera.renderer.algo.PreviewParams;
import com.syteza.camera.session.CaptureSession;
import com.syteza.camera.settings.ResolutionUtil;
import com.syteza.camera.settings.SettingsManager;
import com.syteza.camera.stats.CaptureStats;
import com.syteza.camera.stats.profiler.Profile;
import com.syteza.camera.stats.profiler.Profiler;
import com.syteza.camera.stats.profiler.Profilers;
import com.syteza.camera.ui.PreviewOverlay;
import com.syteza.camera.ui.PreviewStatusListener;
import com.syteza.camera.ui.TouchCoordinate;
import com.syteza.camera.ui.focus.FocusController;
import com.syteza.camera.ui.gl.IVideoWatermarkRenderer;
import com.syteza.camera.ui.gl.VideoWatermarkRenderer;
import com.syteza.camera.util.AccessibilityHelper;
import com.syteza.camera.util.CameraUtil;
import com.syteza.camera.util.DataUtils;
import com.syteza.camera.util.PerformanceTracker;
import com.syteza.camera.util.Size;
import com.syteza.camera.util.ThermalLimitTools;
import com.syteza.camera.util.TuningInfoHelper;
import com.syteza.camera.util.VideoUtil;
import com.syteza.camera.video.MediaEncodeBase;
import com.syteza.camera.video.MediaEncodeInfoListener;
import com.syteza.camera.video.Spec;
import com.syteza.camera.video.VideoHelperKt;
import com.syteza.camera.video.recorder.MediaRecorderWrapper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.Nonnull;

/**
 * Subclasses supply getInitializeParameters and may override hooks such as getMicType,
 * getRecordSize, getRecordStartTime, getVideoType, resetAuxToCAFIfExist and
 * processSurfaceTextureSizeChanged. The module registers itself as the camera's focus,
 * ready-state, warm-start and dump-info listener and as each recorder's info listener. Work that
 * touches views is moved onto the main thread through mMainHandler or runInMainThread.
 */
public abstract class BaseVideoModule extends CameraModule
        implements ModuleController,
        OneCamera.FocusStateListener,
        OneCamera.ReadyStateChangedListener,
        OneCamera.FaceDetectListener,
        HintManager.RecordCountDownListener,
        OneCamera.WarmStartChangeListener,
        TuningInfoHelper.DumpInfoListener,
        ThermalLimitTools.ThermalLimitChangeListener, MediaEncodeInfoListener {
    /**
     * Longest wait, in milliseconds, for tryAcquire on the camera-open lock in
     * openCameraAndStartPreview. On timeout that method throws a RuntimeException instead of
     * leaving the open/close thread blocked forever.
     */
    protected static final int CAMERA_OPEN_CLOSE_TIMEOUT_MILLIS = 2500;
    private static final Log.Tag TAG = new Log.Tag("BaseVideoModule");
    private static final boolean CAPTURE_DEBUG_UI = DebugPropertyHelper.showCaptureDebugUI();
    /**
     * Taken before the camera is opened or closed and released through
     * OpenCameraCloseLock.releaseMainCameraLock, from the open failure path, preview setup
     * failure, onReadyForCapture or the end of closeCamera. While it is held, onShutterButtonClick
     * ignores presses.
     */
    protected final Semaphore mCameraOpenCloseLock = OpenCameraCloseLock.INSTANCE.getMainCamera();
    /**
     * Held around recorder construction and preparation in startPreview and startRecord.
     * openCameraAndStartPreview only checks that it can get it within RECORD_TIMEOUT_MILLIS. It is
     * given back through OpenCameraCloseLock.releaseRecorderLock.
     */
    protected final Semaphore mRecorderLock = OpenCameraCloseLock.INSTANCE.getRecorder();
    protected static final int RECORD_TIMEOUT_MILLIS = 2000;
    private static final int INTER_DCIM = 0;
    protected ContentResolver mContentResolver;
    protected boolean mIsDuringCameraChange;
    protected HeadingSensor mHeadingSensor;
    protected FocusController mFocusController;
    /**
     * Set in startRecord and cleared by stopRecord, or by onVideoStopped when the stop came
     * straight from an encoder event. It decides whether the shutter starts or stops a recording
     * and whether the screen is kept on.
     */
    protected boolean mIsRecording;
    /**
     * True while the encoders are paused by the callback from getVideoPauseResumeCallback. It is
     * set from the callback value, not from encoder state.
     */
    protected boolean mIsRecordingPaused;
    /**
     * Last focus point in normalized preview coordinates (each about 0..1). calculateFocusPoints
     * writes it, and for front cameras x is mirrored before the point is sent to the camera.
     */
    protected float[] mFocusPoints = new float[2];
    protected float[] mSecondFocusPoints = new float[2];
    /**
     * Set when the camera manager or characteristics could not be obtained. resume, pause and
     * switchCamera then return at once, so no open is tried on a module that has already reported
     * a fatal error.
     */
    protected boolean mShowErrorAndFinish;
    /**
     * Delay before mResetFocusRunnable after an exposure scroll, applied only when focus is not
     * locked and nothing is recording. Taps use FOCUS_RESET_DELAY_WHEN_TRIGGER instead.
     */
    protected static final long FOCUS_RESET_DELAY_WHEN_CAPTURE = 3000;
    protected static final long FOCUS_RESET_DELAY_WHEN_TRIGGER = Settings3A.getFocusHoldMillis();
    /**
     * Set by onChange when the thermal level reported by ThermalLimitTools reaches 3 or more.
     */
    public boolean isHighTemperature;
    /**
     * Frame number at which the current autofocus scan began, or -1 when no scan is being timed.
     * It is used only by measureAutoFocusScans.
     */
    private long mAutoFocusScanStartFrame = -1;
    private long mAutoFocusScanStartTime;
    private ThermalLimitTools mThermalLimitTools;
    /**
     * Bits per pixel per frame used by configRecorderSpec to derive videoBitRate = frameRate × BPP
     * × width × height. BPP_8K is the smaller factor used only for QUALITY_8KUHD.
     */
    private static final float BPP = 0.22f;
    private static final float BPP_8K = 0.071f;
    /**
     * Countdown of recorders that have not yet reported MEDIA_CODEC_TRACK_INFO_LIST_START.
     * initRecorder resets it to mRecordSize, and onInfo calls onVideoStarted when it reaches zero.
     */
    protected AtomicInteger mCount;
    /**
     * Preview frame-rate range chosen by getVideoPreviewFpsRange: a fixed 30..30 range when the
     * camera offers one, otherwise null.
     */
    protected Range<Integer> mFpsRange;
    protected int mAudioSource;
    /**
     * Set when the camera reports a disconnect and cleared on the next successful open. While it
     * is set, stopping a recording skips the ringer restore and leaves shutter and interaction UI
     * disabled.
     */
    protected boolean mDisconnect;
    /**
     * CamcorderProfile for the current camera and quality, loaded by initVideoConfig.
     * configRecorderSpec overwrites its audioChannels and videoBitRate in place on every call.
     */
    protected CamcorderProfile mProfile;
    protected IVideoWatermarkRenderer mWatermarkRenderer;
    /**
     * CamcorderProfile quality constant. initVideoConfig picks 1080p and falls back to
     * QUALITY_HIGH; updatePreviewBufferDimension chooses the preview-size rule from it.
     */
    protected int mVideoQuality = 1;
    protected OneCamera.RecordType mRecordType;
    /**
     * While true, the camera-switch click handler ignores taps.
     */
    protected boolean needSwitchCamera;
    /**
     * Parallel arrays: mRecordList holds one profile code per recorder and mCameraList the camera
     * id each recorder follows. mRecordSize is the recorder count that mCount is reset to. On open
     * and in startPreview they go back to one entry with no camera list, and initRecorder then
     * fills mCameraList with the open camera's id.
     */
    protected int[] mRecordList;
    protected int[] mCameraList;
    protected int mRecordSize;
    /**
     * PREVIEW means recorders take frames from the rendered preview on the GL thread; CAMERA means
     * the camera writes straight into recorder surfaces, and only recorders marked active are
     * started, paused or stopped.
     */
    protected OneCamera.RecordSource mRecordSource;
    protected boolean mOpticalZoomEnable = AppFeatures.supported(AppFeatures.Feature.SUPER_ZOOM_IN);

    /**
     * Zoom events from the preview overlay. A real change stores the ratio, updates the flash
     * button, forwards the zoom to the camera, hides the focus-lock hint and drops any tapped
     * focus region.
     */
    protected PreviewOverlay.OnZoomChangedListener mZoomChangeListener = new PreviewOverlay.OnZoomChangedListener() {
        @Override
        public void onZoomValueChanged(float ratio) {
            // Repeated events with the same ratio are ignored, so the camera and the flash button
            // only react to real changes.
            if (mZoomValue == ratio) {
                return;
            }
            mZoomValue = ratio;
            updateFlashButtonState();
            setZoom(mZoomValue);
            mAppController.getHintManager().hideTopHint(true,
                    (mCameraFacing == OneCamera.Facing.FRONT ? R.string.str_exposure_lock_tip : R.string.str_focus_lock_tip));
            // Outside passive scanning a user focus point is active. Posting the reset at once,
            // instead of waiting out its delay, returns to continuous autofocus, because the
            // tapped point no longer matches the zoomed view.
            if (!mFocusController.isPassiveScan()) {
                mMainHandler.removeCallbacks(mResetFocusRunnable);
                mMainHandler.post(mResetFocusRunnable);
            }
        }

        @Override
        public boolean isZoomEnable() {
            return mUIController.isZoomEnable();
        }

        @Override
        public void onDuringZoomAnimation(boolean isDecrease, float ratio) {
            // True when the animation crosses the 1x boundary in either direction. For example,
            // mZoomValue 0.6 heading to ratio 1.0 gives true, and mZoomValue 1.5 heading to 0.8
            // gives true. Combined with isDecrease, the result is stored as mIsDuringCameraChange,
            // which makes startRecord refuse to start.
            boolean forceEnableAudioZoom = (mZoomValue < 1f && (ratio == 1.0f || ratio > 1.0f))
                    || (ratio > 0f && ratio < 1f && (mZoomValue == 1f || mZoomValue > 1f));
            mIsDuringCameraChange = isDecrease || forceEnableAudioZoom;
        }

        @Override
        public void onShowZoomRuler(boolean isDecrease) {
            if (PAD_COMPATIBLE) {
                mUIController.updateAllUI(37832);
            } else {
                mUIController.updateAllUI(37834);
            }
        }

        @Override
        public void onHideZoomRuler(boolean isDecrease) {
            mUIController.resetToDefaultModuleUI();
        }

        @Override
        public void onZoomEnd() {

        }

        @Override
        public void onZoomStart() {

        }
    };

    /**
     * Keeps mPreviewArea in step with the laid-out preview and passes it to the focus controller,
     * which uses it to place the focus ring. calculateFocusPoints later normalizes taps against
     * the same rectangle.
     */
    private final PreviewStatusListener.PreviewAreaChangedListener mPreviewAreaChangedListener = new PreviewStatusListener.PreviewAreaChangedListener() {
        @Override
        public void onPreviewAreaChanged(RectF previewArea) {
            mPreviewArea = previewArea;
            if (null != mFocusController) {
                mFocusController.configurePreviewDimensions(previewArea);
            }
        }
    };
    /**
     * Returns the camera and UI to continuous autofocus: clears the focus ring, resets exposure
     * compensation, resumes face detection and asks the main camera, then any auxiliary camera,
     * for continuous AF. It is posted after taps, exposure scrolls and zoom changes, and removed
     * by long press so a lock stays in place.
     */
    protected Runnable mResetFocusRunnable = new Runnable() {
        @Override
        public void run() {
            // After pause or closeCamera there is no camera to reset. The check runs inside the
            // runnable because it may fire up to the reset delay later.
            if (!mPaused && mCamera != null) {
                if (null == mFocusController) {
                    return;
                }
                mFocusController.clearFocusIndicator();
                mFocusController.resetExposureCompensation();
                mUIController.resumeFaceDetection();
                mCamera.resetToContinuousAF();
                resetAuxToCAFIfExist();
            }
        }
    };

    /**
     * Connects preview touch gestures and SurfaceTexture events to the module. The gesture
     * listener is built fresh on each getGestureListener call, each with its own mPos.
     */
    protected final PreviewStatusListener mPreviewStatusListener = new PreviewStatusListener() {
        @Override
        public GestureDetector.OnGestureListener getGestureListener() {
            return new GestureDetector.SimpleOnGestureListener() {
                // Position of the last accepted scroll point. onDown seeds it and processScroll
                // moves it forward once a move passes the 15-pixel threshold.
                private final Point mPos = new Point();

                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return processSingleTapUp(e);
                }

                @Override
                public boolean onScroll(MotionEvent initialEvent,
                                        MotionEvent currentEvent, float dx, float dy) {
                    return processScroll(currentEvent, mPos);
                }

                @Override
                public void onLongPress(MotionEvent event) {
                    processLongPress(event);
                }

                @Override
                public boolean onDown(MotionEvent e) {
                    // Records where the finger went down so the first onScroll is measured from
                    // here. Returning false leaves the down event to the detector's default
                    // handling.
                    mPos.y = (int) e.getY();
                    mPos.x = (int) e.getX();
                    return false;
                }
            };
        }

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface,
                                              int width, int height) {
            Log.d(TAG, "onSurfaceTextureAvailable");
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            Log.d(TAG, "onSurfaceTextureDestroyed");
            return true;
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface,
                                                int width, int height) {
            Log.d(TAG, "onSurfaceTextureSizeChanged");
            processSurfaceTextureSizeChanged();
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            // After onReadyForRecord sets this state, the first frame that arrives once all
            // cameras are ready calls onPreviewReady and the state drops to IDLE, so that work
            // runs once per preview start and not on every frame.
            if (mState == CameraModule.ModuleState.UPDATE_TRANSFORM_ON_NEXT_SURFACE_TEXTURE_UPDATE) {
                Log.d(TAG, "onSurfaceTextureUpdated --> isAllCamerasReady():" + isAllCamerasReady());
                if (isAllCamerasReady()) {
                    Log.d(TAG, "onSurfaceTextureUpdated --> updatePreviewTransform");
                    onPreviewReady();
                    mState = CameraModule.ModuleState.IDLE;
                }
            }
        }
    };

    /**
     * Camera-switch button handler. It disables all interaction, flips the facing, stores the new
     * main camera id in settings, reloads characteristics, announces the new facing for
     * accessibility and then calls switchCamera.
     */
    protected View.OnClickListener mCameraCallback = view -> {
        // A switch is refused while paused, while a switch is flagged, or while any recorder still
        // reports recording, since switchCamera releases the recorders and closes the camera.
        if (mPaused || needSwitchCamera || hasUnfinishedRecord()) {
            return;
        }
        // The UI stays disabled through the close and reopen; nothing in this handler re-enables
        // it.
        mUIController.setDisableAllUserInteractions(true);
        mUIController.setDisableShutterAllUserInteractions(true);
        mUIController.setDisableModeScrollerAction(true);
        mUIController.setDisableSnapShotAction(true);
        mCameraFacing = OneCamera.Facing.invert(mCameraFacing);

        // The main id for the new facing is a numeric string, and it is saved in the default scope
        // before updateCameraCharacteristics reads characteristics for that facing.
        int id = Integer.parseInt(CameraDeviceInfo.getInstance().getMainId(mCameraFacing));
        Log.d(TAG, "Start to switch camera. cameraId=" + id);

        mSettingsManager.set("default_scope", "pref_camera_id_key", id);

        // If characteristics cannot be loaded, mShowErrorAndFinish makes switchCamera return
        // without opening anything.
        mShowErrorAndFinish = !updateCameraCharacteristics();

        // The content description names the action the button now offers, the opposite facing,
        // while the spoken text announces the facing just reached.
        if (isCameraBackFacing()) {
            if (mAppController.getSlideManager().isFrontLightOn()) {
                mUIController.getTextureManager().stopFrontLightAnim();
            }
            view.setContentDescription(mAppController.getAndroidContext().getString(R.string.switch_to_front_cavv));
            AccessibilityHelper.cvaaVoice(view.getContext(), mAppController.getAndroidContext().getString(R.string.camera_back_status_cavv));
        } else {
            view.setContentDescription(mAppController.getAndroidContext().getString(R.string.switch_to_rear_cavv));
            AccessibilityHelper.cvaaVoice(view.getContext(), mAppController.getAndroidContext().getString(R.string.camera_front_status_cavv));
        }

        switchCamera();
    };

    protected final Profiler mProfiler = Profilers.instance().guard();
    protected List<MediaEncodeBase> mVideoRecorders = null;

    /**
     * Starts with one recorder entry and no camera list, so the first initRecorder call with
     * recording false binds that recorder to whichever camera is open then.
     */
    public BaseVideoModule(IAppController app, ICameraAppUI ui) {
        super(app, ui);
        mCount = new AtomicInteger(0);
        mDisconnect = false;
        needSwitchCamera = false;
        mRecordList = new int[]{20481};
        mCameraList = null;
        mRecordSize = mRecordList.length;
        mProfiler.create("new BaseVideoModule").start().stop();
    }

    /**
     * Base algorithm settings for preview start: denoise on, plus whatever watermark configuration
     * setWatermarkAlgoConfig adds. startPreview passes a fresh object on every start.
     */
    protected AlgoController.Parameters getInitializeAlgoParameters() {
        AlgoController.Parameters parameters = new AlgoController.Parameters();
        parameters.denoise = true;
        setWatermarkAlgoConfig(parameters);
        return parameters;
    }

    @Override
    protected void onCameraOpened() {
        mRecordList = new int[]{20481};
        mCameraList = null;
        mRecordSize = mRecordList.length;
    }

    protected void upLoadCaptureData() {

    }

    protected void upLoadRecordData() {

    }

    /**
     * A null filename clears the thumbnail at once. Otherwise the video frame is decoded on an
     * AsyncTask worker and the bitmap, which may be null if loading fails, is handed to the UI in
     * onPostExecute on the main thread.
     */
    protected void updateCaptureIndicatorThumbnail(final String filename) {
        if (filename == null) {
            mUIController.updateCaptureIndicatorThumbnail(null);
            return;
        }
        new AsyncTask<String, Void, Bitmap>() {

            @Override
            protected Bitmap doInBackground(String... params) {
                return LocalDataUtil.loadVideoThumbnail(params[0]);
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                mUIController.updateCaptureIndicatorThumbnail(bitmap);
            }
        }.execute(filename);
    }

    /**
     * realZoom in mParameters is updated before the camera call so later parameter pushes carry
     * the same zoom. Either half is skipped when its target is missing.
     */
    protected void setZoom(float zoom) {
        if (null != mParameters) {
            mParameters.realZoom = getRealZoom(zoom);
        }
        if (mCamera != null) {
            mCamera.setZoom(zoom);
        }
    }

    /**
     * Only on devices with DISABLE_FLASH_IN_SUPER_ZOOM. Below 1x the torch button (button 1) is
     * disabled and, for the back camera, the torch setting is forced to off; at 1x or above the
     * button is re-enabled if it is shown and currently disabled.
     */
    private void updateFlashButtonState() {
        if (AppFeatures.supported(AppFeatures.Feature.DISABLE_FLASH_IN_SUPER_ZOOM)) {
            if (mZoomValue < 1f) {
                // The isButtonEnable check makes the disable path run only once per drop below 1x,
                // not on every zoom step.
                if (mButtonManager.isButtonEnable(1)) {
                    if (!mSettingsManager.getString(mAppController.getCameraScope(), "pref_camera_torch_key").equals("off") && mCameraFacing == OneCamera.Facing.BACK) {
                        mSettingsManager.set(mAppController.getCameraScope(), "pref_camera_torch_key", "off");
                    }
                    mButtonManager.disableButton(1);
                    mMoreSettingsManager.disableButton("pref_camera_torch_key");
                }
            } else {
                if (mButtonManager.isButtonShown(1) && !mButtonManager.isButtonEnable(1)) {
                    mButtonManager.enableButton(1);
                    mMoreSettingsManager.enableButton("pref_camera_torch_key");
                }
            }
        }
    }

    @Override
    public void onActionUp() {
        if (mFocusController != null) {
            if (mFocusController.mEVChanged) {
                mFocusController.mEVChanged = false;
            }
        }
    }

    @Override
    public void onUserInteraction() {
        // The screen is kept on exactly while recording; any other interaction hands screen
        // timeout back to the system.
        mAppController.keepActivityScreenOn(mIsRecording);
    }

    /**
     * Locks focus and exposure at the pressed point. Removing the pending reset keeps the lock
     * from being undone, and the top hint explains the lock, naming exposure for the front camera
     * and focus for the back.
     */
    protected void processLongPress(MotionEvent event) {
        Point location = new Point((int) event.getX(), (int) event.getY());
        Log.v(TAG, "onLongPress location=" + location);
        if (!isFocusAvailable(location.x, location.y)) {
            return;
        }
        mMainHandler.removeCallbacks(mResetFocusRunnable);
        lockActiveFocusAt(location.x, location.y);
        mAppController.getHintManager().showTopHint(true,
                (mCameraFacing == OneCamera.Facing.FRONT ? R.string.str_exposure_lock_tip : R.string.str_focus_lock_tip));
    }

    /**
     * Tap-to-focus: the UI is told about the tap first, then, if the point can be focused, a
     * one-shot focus and metering runs there and a reset is scheduled
     * FOCUS_RESET_DELAY_WHEN_TRIGGER later. Returning false when focus is unavailable lets the tap
     * go to other handlers.
     */
    protected boolean processSingleTapUp(MotionEvent event) {
        mUIController.singleTapUpOnPreview();
        final Point location = new Point((int) event.getX(), (int) event.getY());
        Log.v(TAG, "onSingleTapUpPreview location=" + location);

        if (!isFocusAvailable(location.x, location.y)) {
            return false;
        }
        // Any earlier reset is removed first, so only the newest tap's timer can return to
        // continuous autofocus.
        mMainHandler.removeCallbacks(mResetFocusRunnable);
        startActiveFocusAt(location.x, location.y);
        mMainHandler.postDelayed(mResetFocusRunnable, FOCUS_RESET_DELAY_WHEN_TRIGGER);
        Log.d(TAG, "processSingleTapUp[" + location.x + "," + location.y + "]");
        mAppController.getHintManager().hideTopHint(true,
                (mCameraFacing == OneCamera.Facing.FRONT ? R.string.str_exposure_lock_tip : R.string.str_focus_lock_tip));
        return true;
    }

    /**
     * Turns mostly vertical drags into exposure-compensation changes through the focus controller.
     * It returns true only when the controller accepted the change, so other gestures keep
     * horizontal swipes and multi-finger drags.
     */
    protected boolean processScroll(MotionEvent event, Point lastPoint) {
        if (mFocusController == null) {
            return false;
        }

        // Exposure scrolling is only offered while a user focus point is shown; during passive
        // scanning, or with a second finger (pinch zoom), the drag is left alone.
        if (mFocusController.isPassiveScan() || event.getPointerCount() > 1) {
            return false;
        }

        float x = event.getX(), y = event.getY();

        // In landscape the axes are swapped so the exposure slider still follows the on-screen
        // vertical direction.
        if (mUIController.getFocusRing().isLandScapeOrientation()) {
            x = event.getY();
            y = event.getX();
        }
        // A move counts only after more than 15 pixels along the vertical axis, and the reference
        // point moves to the new position even if the move is then rejected. Example: from
        // (100,500) to (110,470) gives vertical -30 and horizon 10, and since 30 ≥ 20 the scroll
        // goes on; with horizon 20, 30 < 40, so it is treated as horizontal and false is returned.
        if (Math.abs(y - lastPoint.y) > 15f) {
            float vertical = y - lastPoint.y;
            float horizon = x - lastPoint.x;
            lastPoint.y = (int) y;
            lastPoint.x = (int) x;

            // hack to allow horizontal sliding
            if (Math.abs(vertical) < Math.abs(2 * horizon)) {
                return false;
            }
            // After an accepted change the reset timer restarts, but while focus is locked or a
            // recording runs no reset is scheduled, so the exposure stays as set.
            if (mFocusController.onScroll(vertical)) {
                mMainHandler.removeCallbacks(mResetFocusRunnable);
                if (!mFocusController.isFocusLocked() && !mIsRecording) {
                    mMainHandler.postDelayed(mResetFocusRunnable, FOCUS_RESET_DELAY_WHEN_CAPTURE);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true only when characteristics were loaded for the current facing. A null id or an
     * access exception reports a generic camera failure; a valid id whose characteristics come
     * back null returns false without reporting.
     */
    protected boolean updateCameraCharacteristics() {
        try {
            CameraId cameraId = getCameraId();
            if (cameraId != null && cameraId.getValue() != null) {
                mCameraCharacteristics = mOneCameraManager.getOneCameraCharacteristics(cameraId);
                return mCameraCharacteristics != null;
            }
        } catch (OneCameraAccessException ex) {
        }
        mAppController.getFatalErrorHandler().onGenericCameraAccessFailure();
        return false;
    }

    /**
     * The first camera matching mCameraFacing is used; subclasses may override this to pick
     * another id.
     */
    protected CameraId getCameraId() {
        return mOneCameraManager.findFirstCameraFacing(mCameraFacing);
    }

    @Override
    public void init(boolean isSecure) {
        Log.d(TAG, "init");
        Profile profiler = mProfiler.create("BaseVideoModule.init").start();

        mOneCameraOpener = mAppController.getCameraOpener();
        try {
            mOneCameraManager = OneCameraModule.provideOneCameraManager();
        } catch (OneCameraException e) {
            Log.e(TAG, "Unable to provide a OneCameraManager. ", e);
            mShowErrorAndFinish = true;
            mAppController.getFatalErrorHandler().onGenericCameraAccessFailure();
            return;
        }

        mShowErrorAndFinish = !updateCameraCharacteristics();

        if (mShowErrorAndFinish) {
            return;
        }

        mIsYUVPreview = false;
        mTextureManager = mUIController.getTextureManager();
        mAppController.setPreviewStatusListener(mPreviewStatusListener);
        mContentResolver = mActivity.getContentResolver();
        mThermalLimitTools = new ThermalLimitTools(mContentResolver);

        // Exposure changes made in the focus controller are written to settings, which comes back
        // through onSettingChanged as pref_camera_exposure_key and so reaches mParameters and the
        // camera.
        if (null != mFocusController) {
            mFocusController.setEVChangeListener(exposureValue -> {
                mSettingsManager.set(mAppController.getCameraScope(),
                        "pref_camera_exposure_key",
                        exposureValue);
            });
            mFocusController.setExposureCompensation(mCameraCharacteristics.getMaxExposureCompensation(),
                    mCameraCharacteristics.getMinExposureCompensation());
        }

        // The heading sensor is created here and only turned on in resume, so
        // buildCaptureParameters and takePictureFromApp read headings from an active sensor while
        // the module is shown.
        mHeadingSensor = new HeadingSensor();
        mAppController.getHintManager().setRecordTimeViewShown(true);
        profiler.stop();
    }

    @Override
    public void hardResetSettings(SettingsManager settingsManager) {
    }

    @Override
    public boolean isUsingBottomBar() {
        return true;
    }

    @Override
    public boolean isVideoMode() {
        return true;
    }

    @Override
    public void destroy() {
        super.destroy();
        mAppController.getHintManager().setRecordTimeViewShown(false);
    }

    /**
     * Sends audio restriction 3 to the open camera when a recording starts; restoreRingerMode
     * sends 0 when it ends. Both return quietly when no camera is open.
     */
    private void silentRingMode() {
        if (mCamera == null) {
            return;
        }

        mCamera.setCameraAudioRestriction(3);
    }

    private void restoreRingerMode() {
        if (mCamera == null) {
            return;
        }
        mCamera.setCameraAudioRestriction(0);
    }

    @Override
    public void onShutterButtonClick() {
        Log.d(TAG, "onShutterButtonClick:" + mIsRecording);
        if (!isCameraAvailable() || OpenCameraCloseLock.INSTANCE.isMainCameraLocked() || OpenCameraCloseLock.INSTANCE.isAuxCameraLocked()) {
            return;
        }
        if (mIsRecording) {
            stopRecord();
        } else {
            // The shutter is disabled before the storage check so a second press cannot start two
            // recordings; onVideoStarted re-enables it once every recorder reports its tracks.
            mUIController.setDisableShutterAllUserInteractions(true);
            mAppController.getCameraStorageManager().runAfterCheckAvailable(() -> startRecord(),
                    () -> mUIController.setDisableShutterAllUserInteractions(false));
        }
    }

    /**
     * Marks recording, sets up sound, audio focus and orientation lock, re-initializes the active
     * recorders with new output files, then prepares and starts each one on the AsyncTask thread
     * pool. The shutter stays disabled until onVideoStarted.
     */
    protected void startRecord() {
        Log.d(TAG, "startRecord:" + mIsRecording);
        // Refused while paused, while already recording, or during a zoom or camera change. The
        // shutter disabled by onShutterButtonClick is re-enabled here because no encoder will ever
        // report a start.
        if (mPaused || mIsRecording || mIsDuringCameraChange) {
            mUIController.setDisableShutterAllUserInteractions(false);
            return;
        }

        AccessibilityHelper.cvaaVoice(mAppController.getAndroidContext(),
                mAppController.getAndroidContext().getString(R.string.video_recording_started));
        // Set before initRecorder so the recorders are configured as real recordings, and before
        // stopRecord can be reached, which returns early unless this flag is true.
        mIsRecording = true;
        mAppController.getSlideManager().setMuteInteraction(true);

        mAppController.keepActivityScreenOn(true);

        checkAndPlayRecordSound(true);
        silentRingMode();

        // The orientation lock is taken only if it is not already held; onVideoStopped releases it
        // unless the camera disconnected.
        if (!mOrientationManager.isOrientationLocked()) {
            // lock screen rotation
            mOrientationManager.lockOrientation(mActivity);
        }

        animationRecordButtonStart();
        mUIController.shutterButtonRequestFocus();

        // initRecorder(true) resets and re-inits only recorders marked active, gives each a new
        // MediaStore entry and output descriptor, and starts the recording timer.
        VideoUtil.requestAudioFocus(true);
        initRecorder(true);
        boolean landscape = false;
        // With AUDIO_HDR on MediaRecorder-type recording, landscape is true when the device is at
        // 90 or 270 degrees; stopping always switches HDR off with landscape true.
        if (mRecordType == OneCamera.RecordType.MEDIA_RECORDER) {
            if (AppFeatures.supported(AppFeatures.Feature.AUDIO_HDR)) {
                int currentOrientation = mAppController.getOrientationManager().getDeviceOrientation().getDegrees();
                landscape = (currentOrientation == 90 || currentOrientation == 270);
                VideoUtil.setHdrRecord(true, landscape);
            }
        }
        // The recorder lock is held for the whole recording. onVideoStopped and pause give it back
        // through OpenCameraCloseLock.releaseRecorderLock once the files are finished.
        if (mVideoRecorders != null) {
            try {
                mRecorderLock.acquire();
            } catch (InterruptedException e) {
                throw new RuntimeException(
                        "Interrupted while waiting to acquire record lock.", e);
            }
            for (MediaEncodeBase encoder : mVideoRecorders) {
                // With camera-sourced recording only recorders bound to the open camera (active)
                // start; preview-sourced recording starts every recorder.
                if (mRecordSource == OneCamera.RecordSource.CAMERA && !encoder.getMActive()) {
                    continue;
                }
                // prepare and start run on a pool thread to keep the main thread free; completion
                // is reported through onInfo, not through this loop.
                AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
                    encoder.prepare(false);
                    encoder.start();
                });
                // The camera is told it is recording so it can switch its capture setup; the
                // assignment and push repeat for each started encoder.
                if (mRecordSource == OneCamera.RecordSource.CAMERA) {
                    mParameters.recording = mIsRecording;
                    updateParameters();
                }
            }
        }
    }

    /**
     * Runs on the main thread. It clears the recording flag, disables interaction until
     * onVideoStopped, undoes the start-time sound, audio focus and HDR changes and asks each
     * recording encoder to stop. Saving and UI restore follow from the encoders' stop events.
     */
    protected void stopRecord() {
        runInMainThread(() -> {
            Log.d(TAG, "stopRecord:" + mIsRecording);
            // A second stop, e.g. from the back key and a timeout at once, finds the flag already
            // cleared and does nothing.
            if (!mIsRecording) {
                return;
            }
            AccessibilityHelper.cvaaVoice(mAppController.getAndroidContext(),
                    mAppController.getAndroidContext().getString(R.string.video_recording_stopped));

            mUIController.setDisableShutterAllUserInteractions(true);
            mUIController.setDisableModeScrollerAction(true);
            mUIController.setDisableSnapShotAction(true);
            mUIController.setDisableAllUserInteractions(true);
            mIsRecording = false;
            mAppController.getSlideManager().setMuteInteraction(false);
            // After a disconnect no camera is open, so the restriction is not restored.
            if (!mDisconnect) {
                restoreRingerMode();
            }
            checkAndPlayRecordSound(false);
            VideoUtil.requestAudioFocus(false);

            animationRecordButtonStop();
            if (AppFeatures.supported(AppFeatures.Feature.AUDIO_HDR)) {
                VideoUtil.setHdrRecord(false, true);
            }
            if (mVideoRecorders != null) {
                for (MediaEncodeBase encoder : mVideoRecorders) {
                    // Only encoders still reporting isRecording are stopped in camera-source mode;
                    // stopping an idle one is skipped.
                    if (mRecordSource == OneCamera.RecordSource.CAMERA && !encoder.getMIsRecording()) {
                        continue;
                    }
                    encoder.stop();
                }
            }
            // Without EIS the camera leaves recording mode at once; with EIS support this is
            // deferred to onVideoStopped, after the files are finished.
            if (mRecordSource == OneCamera.RecordSource.CAMERA && !mParameters.videoEisSupport) {
                mParameters.recording = mIsRecording;
                updateParameters();
            }
            PerformanceTracker.onEvent(9);
            upLoadRecordData();
            mHintManager.stopRecord();
        });
    }

    /**
     * Called once all recorders reported their track start (mCount reached zero). Only then can
     * the shutter be used again to stop.
     */
    protected void onVideoStarted() {
        Log.d(TAG, "onVideoStarted");
        PerformanceTracker.onEvent(8);
        runInMainThread(() -> {
            mUIController.setDisableShutterAllUserInteractions(false);
        });
    }

    /**
     * Finishes a stop once the last active recorder is done. It clears recording state if
     * stopRecord did not, takes the camera out of recording mode, ends preview recording, releases
     * recorders where needed, gives back the recorder lock and finally re-enables the UI or closes
     * the camera when a pause was waiting for this recording.
     */
    protected void onVideoStopped() {
        Log.d(TAG, "onVideoStopped");

        // Each encoder's stop calls here. If an active encoder has not completed while some
        // recorder still reports recording, this call returns so that only the last one runs the
        // teardown.
        if (mVideoRecorders != null) {
            for (MediaEncodeBase encoder : mVideoRecorders) {
                if (mRecordSource == OneCamera.RecordSource.CAMERA && !encoder.getMActive()) {
                    continue;
                }
                if (!encoder.isEncodeCompleted()) {
                    if (hasUnfinishedRecord()) {
                        return;
                    }
                }
            }
        }
        Log.d(TAG, "onVideoStopped start");
        // Still true when the stop came from an encoder event without stopRecord, such as a track
        // error in onInfo or onError code 100, so the stopRecord cleanup is repeated here.
        if (mIsRecording) {
            mIsRecording = false;
            mAppController.getSlideManager().setMuteInteraction(false);
            if (!mDisconnect) {
                restoreRingerMode();
            }
            checkAndPlayRecordSound(false);
            VideoUtil.requestAudioFocus(false);
            runInMainThread(() -> {
                animationRecordButtonStop();
            });
            if (AppFeatures.supported(AppFeatures.Feature.AUDIO_HDR)) {
                VideoUtil.setHdrRecord(false, true);
            }
            if (mRecordSource == OneCamera.RecordSource.CAMERA && !mParameters.videoEisSupport) {
                mParameters.recording = mIsRecording;
                updateParameters();
            }
            mHintManager.stopRecord();
        }
        // With EIS support the camera leaves recording mode only now, after every file is
        // finished.
        if (mRecordSource == OneCamera.RecordSource.CAMERA && mParameters.videoEisSupport) {
            mParameters.recording = mIsRecording;
            updateParameters();
        }
        if (mRecordSource == OneCamera.RecordSource.PREVIEW) {
            mTextureManager.stopRecording();
        }
        // Preview-sourced recorders are always released after a recording; camera-sourced ones
        // only if the module paused meanwhile, since otherwise they stay bound to the running
        // preview's surfaces.
        if (mRecordSource == OneCamera.RecordSource.PREVIEW || (mRecordSource == OneCamera.RecordSource.CAMERA && mPaused)) {
            releaseRecorder();
        }
        OpenCameraCloseLock.INSTANCE.releaseRecorderLock();
        runInMainThread(() -> {
            // pause set this flag when it left the camera open for this recording. If the app is
            // still paused the capture process stops and the camera closes fully; if it has
            // resumed, the camera closes without the paused flag and onVideoDone is called.
            if (mAppController.getNeedCloseAfterPause()) {
                if (mAppController.isPaused()) {
                    Log.v(TAG, "onVideoStopped close camera");
                    ImageCaptureManager.getInstance().stopImageCaptureProcess();
                    closeCamera(true);
                    mAppController.setNeedCloseAfterPause(false);
                } else {
                    closeCamera(false);
                    mAppController.onVideoDone();
                }
            }
            // With EIS the UI is re-enabled 300 ms later; without it, right away. After a
            // disconnect only the mode scroller comes back, so the user cannot record on a missing
            // camera.
            if (mParameters.videoEisSupport) {
                mMainHandler.postDelayed(() -> {
                    mUIController.setDisableModeScrollerAction(false);
                    if (!mDisconnect) {
                        mUIController.setDisableShutterAllUserInteractions(false);
                        mUIController.setDisableSnapShotAction(false);
                        mUIController.setDisableAllUserInteractions(false);
                        mUIController.shutterButtonRequestFocus();
                        mAppController.keepActivityScreenOn(false);
                        if (mOrientationManager.isOrientationLocked()) {
                            mOrientationManager.unlockOrientation(mActivity);
                        }
                    }
                }, 300);
            } else {
                mUIController.setDisableModeScrollerAction(false);
                if (!mDisconnect) {
                    mUIController.setDisableShutterAllUserInteractions(false);
                    // The snapshot button stays disabled when the stop finished during pause.
                    if (!mPaused) {
                        mUIController.setDisableSnapShotAction(false);
                    }
                    mUIController.setDisableAllUserInteractions(false);
                    mUIController.shutterButtonRequestFocus();

                    mAppController.keepActivityScreenOn(false);
                    if (mOrientationManager.isOrientationLocked()) {
                        mOrientationManager.unlockOrientation(mActivity);
                    }
                }
            }
        });
    }

    /**
     * True while any recorder, active or not, reports it is still recording. It blocks camera
     * switching and back navigation and holds back the teardown in onVideoStopped.
     */
    private boolean hasUnfinishedRecord() {
        if (mVideoRecorders != null) {
            for (MediaEncodeBase encoder : mVideoRecorders) {
                if (encoder.getMIsRecording()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Publishes one finished recording. It returns false and deletes the MediaStore entry when
     * encoding failed, the error flag is set, or the file has no video track or readable duration.
     * On success it fills in size and duration, clears IS_PENDING, announces the new video and
     * adds it to the gallery.
     */
    protected boolean saveVideo(MediaEncodeBase videoRecorder, boolean error) {
        final Spec currentVideoSpec = videoRecorder.getMSpec();
        if (!videoRecorder.isEncodeSuccess()) {
            Log.e(TAG, "saveVideo encode fail " + ",delete Video:" + currentVideoSpec.contentValue);
            MediaStoreUtilKt.deleteUri(mContentResolver, currentVideoSpec.uri);
            return false;
        }
        long duration = 0;
        boolean isMetadataEmpty = true;
        // With error set the metadata read is skipped and isMetadataEmpty stays true, so an
        // errored file is always deleted.
        if (!error) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(currentVideoSpec.outFileDes.getFileDescriptor());
                // A missing duration makes Long.valueOf throw; the catch then marks the metadata
                // empty, so the file is dropped rather than saved with a bad duration.
                duration = Long.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                isMetadataEmpty = TextUtils.isEmpty(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO));
            } catch (Exception e) {
                Log.e(TAG, "setDataSource fail : " + e.getMessage() + ", uri : " + currentVideoSpec.uri + ", outFileDes : " + currentVideoSpec.outFileDes.toString());
                isMetadataEmpty = true;
            }
            try {
                retriever.release();
            } catch (IOException e) {
                Log.e(TAG, e.getMessage());
            }
        }
        if (isMetadataEmpty) {
            MediaStoreUtilKt.deleteUri(mContentResolver, currentVideoSpec.uri);
            return false;
        }
        // Size comes from the still-open output descriptor, so this must run before onInfo calls
        // closeFileDes.
        currentVideoSpec.contentValue.put(VideoColumns.SIZE, currentVideoSpec.outFileDes.getStatSize());
        currentVideoSpec.contentValue.put(VideoColumns.DURATION, duration);
        // Clearing IS_PENDING makes the MediaStore item visible to other apps; until then only the
        // creating app can see it.
        currentVideoSpec.contentValue.put(VideoColumns.IS_PENDING, 0);
        MediaStoreUtilKt.updateUri(mContentResolver, currentVideoSpec.uri, currentVideoSpec.contentValue);
        // The gallery path is rebuilt from the entry's TITLE plus ".mp4" under Storage.DIRECTORY;
        // the thumbnail instead uses the path resolved from the uri.
        String filepath = Storage.DIRECTORY + '/' + currentVideoSpec.contentValue.get(VideoColumns.TITLE) + ".mp4";
        CameraUtil.broadcastNewVideo(mContext, currentVideoSpec.uri);
        mAppController.notifyNewMedia(currentVideoSpec.uri);
        updateCaptureIndicatorThumbnail(VideoHelperKt.getAbsoluteFilePath(mContext.getContentResolver(), currentVideoSpec.uri, true));
        // In secure-camera mode the uri is also recorded with the secure data helper, which keeps
        // the list of items that mode may show.
        if (mAppController.isSecureCamera()) {
            mAppController.getSecureDataHelper().insertSecurityItem(
                    currentVideoSpec.uri,
                    true
            );
        }
        mAppController.getMediaSaver().addToGalleryUri(mContentResolver,
                filepath, getVideoType());
        return true;
    }

    @Override
    public boolean onBackPressed() {
        if (mIsRecording) {
            stopRecord();
            return true;
        }
        if (hasUnfinishedRecord()) {
            return true;
        }
        return super.onBackPressed();
    }

    /**
     * Session named from the current time and sized to the preview area; mPreviewArea must already
     * be set by the preview-area listener.
     */
    protected CaptureSession createAndStartCaptureSession() {
        long sessionId = getSessionTime();
        CaptureSession session = mAppController.getCaptureSessionManager().createNewSession(
                CameraUtil.instance().createJpegName(sessionId), sessionId);
        session.startEmpty(new CaptureStats(false),
                new Size((int) mPreviewArea.width(), (int) mPreviewArea.height()));
        return session;
    }

    private long getSessionTime() {
        return System.currentTimeMillis();
    }

    @Override
    public void openCamera() {
        if (mPaused || mAppController.getNeedCloseAfterPause()) {
            return;
        }
        Log.d(TAG, "openCamera");
        mAppController.getCameraOpenCloseThread().execute(() -> {
            if (mAppController.isPaused()) {
                return;
            }
            openCameraAndStartPreview();
        });

    }

    @Override
    public void resume() {
        super.resume();

        Log.d(TAG, "--> RESUME");

        if (mShowErrorAndFinish) {
            return;
        }

        initVideoConfig();
        Profile profiler = mProfiler.create("BaseVideoModule.resume").start();
        mPaused = false;
        mIsDuringCameraChange = false;
        mBackPressed = false;
        mAppController.addPreviewAreaSizeChangedListener(mPreviewAreaChangedListener);

        profiler.mark();
        profiler.mark("getRemoteShutterListener.onModuleReady");
        if (null != mThermalLimitTools) {
            mThermalLimitTools.activate(this);
        }
        // The mic type is set before opening so recording audio uses this module's microphone
        // setting; pause sets it back to 3.
        VideoUtil.setMicType(getMicType());
        profiler.mark();
        openCamera();

        profiler.mark("initSurfaceTextureConsumer");
        loadVideoWaterMarkBitmap();

        profiler.mark();

        mHeadingSensor.activate();
        profiler.stop("mHeadingSensor.activate()");

    }

    @Override
    public void pause() {
        Log.d(TAG, "pause mIsRecording:" + mIsRecording);
        if (mShowErrorAndFinish || mPaused) {
            return;
        }

        super.pause();

        if (null != mThermalLimitTools) {
            mThermalLimitTools.deactivate();
        }
        mIsDuringCameraChange = false;
        mPaused = true;
        mHeadingSensor.deactivate();
        mMainHandler.removeCallbacks(mResetFocusRunnable);

        if (mFocusController != null) {
            mFocusController.resetExposureCompensation();
        }

        // The flag is read first because stopRecord clears mIsRecording, and the value decides
        // below whether the camera can close now.
        boolean isRecording = mIsRecording;
        stopRecord();
        // With nothing recording or finishing, recorders are released and the recorder lock given
        // back here, since no onVideoStopped will come.
        if (!isRecording && !hasUnfinishedRecord()) {
            releaseRecorder();
            OpenCameraCloseLock.INSTANCE.releaseRecorderLock();
        }
        mAppController.removePreviewAreaSizeChangedListener(mPreviewAreaChangedListener);
        mAppController.getHintManager().hideHint();
        VideoUtil.setMicType(3);
        // hasUnfinishedCapture covers still shots; either that or an interrupted recording delays
        // the close.
        mAppController.setNeedCloseAfterPause(hasUnfinishedCapture() || isRecording);
        if (mAppController.getNeedCloseAfterPause()) {
            if (mCamera != null) {
                mTextureManager.blockFrame(mCamera.getCameraId(), true);
            }
            mUIController.setDisableShutterAllUserInteractions(true);
            Log.d(TAG, "not close camera , wait capture complete ");
        } else {
            Log.d(TAG, "pause closeCamera:" + mAppController.isPaused());
            ImageCaptureManager.getInstance().stopImageCaptureProcess();
            // When the app really paused and back was not pressed, the close runs on the
            // open/close thread and only if the app is still paused then, so a quick resume does
            // not lose the camera. Otherwise the close runs on this thread.
            boolean afterPause = mAppController.isPaused();
            if (afterPause && !mBackPressed) {
                mAppController.getCameraOpenCloseThread().execute(() -> {
                    if (mAppController.isPaused()) {
                        closeCamera(afterPause);
                    }
                });
            } else {
                closeCamera(afterPause);
            }

        }
    }

    @Override
    public void onLayoutChanged() {
        Log.d(TAG, "onLayoutChanged");
        if (null != mFocusController && (!mFocusController.isFocusLocked() || mDisplayManager.getMIsMultiWindow())) {
            mFocusController.clearFocusIndicator();
        }
    }

    @Override
    public HardwareSpec getHardwareSpec() {
        return new HardwareSpec() {
            @Override
            public boolean isFrontCameraSupported() {
                return mOneCameraManager.hasCameraFacing(OneCamera.Facing.FRONT);
            }

            @Override
            public boolean isFlashSupported() {
                mCameraCharacteristics.getSupportedHardwareLevel();
                return mCameraCharacteristics.isFlashSupported();
            }

            @Override
            public boolean isHdrSupported() {
                return false;
            }
        };
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_CALL:
            case KeyEvent.KEYCODE_ENDCALL:
            case KeyEvent.KEYCODE_CAMERA:
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (event.getRepeatCount() == 0) {
                    if (mUIController.isShutterEnabled()) {
                        onShutterButtonClick();
                        DataUtils.getInstance().setCallFrom(DataUtils.CallFrom.VOLUME);
                    }
                }
                return true;
            case KeyEvent.KEYCODE_BUTTON_1:
                return true;
            default:
                return false;
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_CALL:
            case KeyEvent.KEYCODE_ENDCALL:
            case KeyEvent.KEYCODE_CAMERA:
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_BUTTON_1:
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                return true;
            default:
                return false;
        }
    }

    @Override
    public void onShutterCoordinate(TouchCoordinate coord) {
        // no use
    }

    protected boolean isCameraBackFacing() {
        return mCameraFacing == OneCamera.Facing.BACK;
    }

    protected boolean isCameraFrontFacing() {
        return mCameraFacing == OneCamera.Facing.FRONT;
    }

    @Override
    public void onShutterButtonFocus(boolean pressed) {
    }

    /**
     * Normalizes a view point against mPreviewArea, then rotates it about the centre by the screen
     * rotation. Example: area left 0, top 100, 1080×1920; tap (540,580) gives (0.5,0.25); at 90
     * degrees the point becomes (0.75,0.5).
     */
    protected void calculateFocusPoints(int x, int y) {
        mFocusPoints[0] = (x - mPreviewArea.left) / mPreviewArea.width();
        mFocusPoints[1] = (y - mPreviewArea.top) / mPreviewArea.height();
        Matrix mMatrix = new Matrix();
        mMatrix.setRotate(MultiDisplayManager.getScreenRotationDegree(), 0.5f, 0.5f);
        mMatrix.mapPoints(mFocusPoints);
    }

    /**
     * One-shot focus and metering at a tapped view point: exposure compensation is reset, the ring
     * shown, the point normalized and faces cleared so the face UI does not compete with the ring.
     */
    protected void startActiveFocusAt(int x, int y) {
        if (mCamera == null) {
            return;
        }

        if (mFocusController == null) {
            Log.v(TAG, "BaseVideoModule mFocusController is null!");
            return;
        }
        mFocusController.resetExposureCompensation();
        mFocusController.showActiveFocusAt(x, y);
        calculateFocusPoints(x, y);
        // Front sensors are mirrored, so x is flipped; in the calculateFocusPoints example, 0.75
        // becomes 0.25.
        if (mCameraCharacteristics.getCameraDirection() == OneCamera.Facing.FRONT) {
            mFocusPoints[0] = 1 - mFocusPoints[0];
        }
        clearFaces();
        mCamera.triggerFocusAndMeterAtPoint(mFocusPoints[0], mFocusPoints[1]);
    }

    /**
     * Same point handling as startActiveFocusAt, but the camera keeps focus and metering locked
     * there until mResetFocusRunnable runs.
     */
    protected void lockActiveFocusAt(int x, int y) {
        if (mCamera == null) {
            return;
        }

        if (mFocusController == null) {
            Log.e(TAG, "BaseVideoModule mFocusController is null!");
            return;
        }

        mFocusController.resetExposureCompensation();
        mFocusController.showLockFocusAt(x, y, false);
        calculateFocusPoints(x, y);
        if (mCameraCharacteristics.getCameraDirection()
                == OneCamera.Facing.FRONT) {
            mFocusPoints[0] = 1 - mFocusPoints[0];
        }
        clearFaces();
        mCamera.lockFocusAndMeterAtPoint(mFocusPoints[0], mFocusPoints[1]);
    }

    /**
     * Face detection is paused, not stopped; mResetFocusRunnable resumes it when focus returns to
     * continuous mode.
     */
    protected void clearFaces() {
        mUIController.pauseFaceDetection();
        mUIController.clearFaces();
    }

    protected void startPassiveFocus() {
        Log.d(TAG, "--> startPassiveFocus");
        if (mFocusController == null) {
            return;
        }

        mFocusController.showPassiveFocusAtCenter();
    }

    @Override
    public void onFaceDetected(int requestId, Face[] faces) {
        // ignore
    }

    @Override
    public void onFocusStatusUpdate(OneCamera.AutoFocusState state, long frameNumber) {
        Log.v(TAG, "AF status is state:" + state);

        switch (state) {
            case PASSIVE_SCAN:
                if (mFocusController != null) {
                    mFocusController.isPassiveScan();
                }
                break;
            default:
                break;
        }

        if (CAPTURE_DEBUG_UI) {
            measureAutoFocusScans(state, frameNumber);
        }
    }

    /**
     * Logs how long each autofocus scan took: the first scanning state records frame number and
     * time, and the next focused or unfocused state logs frame count and fps, then clears the
     * start.
     */
    private void measureAutoFocusScans(OneCamera.AutoFocusState state, long frameNumber) {
        switch (state) {
            case PASSIVE_SCAN:
            case ACTIVE_SCAN:
                // Repeated scan states keep the first start, so the measurement covers the whole
                // scan.
                if (mAutoFocusScanStartFrame == -1) {
                    mAutoFocusScanStartFrame = frameNumber;
                    mAutoFocusScanStartTime = SystemClock.uptimeMillis();
                }
                break;

            case PASSIVE_FOCUSED:
            case PASSIVE_UNFOCUSED:
            case ACTIVE_FOCUSED:
            case ACTIVE_UNFOCUSED:
                boolean passiveScan = state == OneCamera.AutoFocusState.PASSIVE_FOCUSED ||
                        state == OneCamera.AutoFocusState.PASSIVE_UNFOCUSED;
                if (mAutoFocusScanStartFrame != -1) {
                    // fps = 1000 × frames / elapsed ms; e.g. 15 frames over 500 ms logs fps=30.
                    long duration = frameNumber - mAutoFocusScanStartFrame;
                    String msg = String.format(
                            "%s scan: fps=%d frames=%d",
                            passiveScan ? "CAF" : "AF",
                            Math.round(1000f * duration /
                                    (SystemClock.uptimeMillis() - mAutoFocusScanStartTime)),
                            duration);
                    Log.v(TAG, msg);
                    mAutoFocusScanStartFrame = -1;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onReadyStateChanged(boolean readyForCapture) {
        mMainHandler.post(() -> mUIController.setDisableSnapShotAction(!readyForCapture));
    }

    @Override
    public String getPeekAccessibilityString() {
        return mAppController.getAndroidContext().getResources().getString(
                R.string.photo_accessibility_peek);
    }

    /**
     * Runs on the main thread once the camera is ready. It tells the app, asks for a texture
     * render unless preview is YUV, applies the developer face-view flags and starts face
     * detection with the crop region for the current zoom.
     */
    protected void onPreviewStarted() {
        mAppController.onPreviewStarted();
        if (!mIsYUVPreview) {
            mTextureManager.requestTextureRender();
        }
        mUIController.setFaceBlocked(!DeveloperKeys.isFaceViewInfoEnabled());
        mUIController.setFaceViewDebug(DeveloperKeys.isFaceViewInfoEnabled());
        mUIController.onStartFaceDetection(mCameraFacing == OneCamera.Facing.FRONT,
                AutoFocusHelper.cropRegionForZoom(mCameraCharacteristics, mZoomValue));
    }

    /**
     * Last step of preview setup: builds zoom UI for the main camera, registers the module as
     * listener and unblocks preview frames. The state set at the end makes the next texture update
     * call onPreviewReady.
     */
    protected void onReadyForRecord(OneCamera camera) {
        // Audio zoom needs the feature, the back camera, the setting on and mic type 0.
        boolean audioZoomSupport = getAudioZoomSupport()
                && (getMicType() == 0);
        Log.e(TAG, "onReadyForRecord   " + audioZoomSupport);
        UISpec uiSpec = getUISpec();
        // Zoom controls belong only to the main camera, so zoom UI and audio zoom reset are
        // skipped for any other camera passed in.
        if (camera == mCamera) {
            mUIController.initializeZoom(mZoomMaxValue, mZoomMinValue, mZoomValue, mZoomValueList,
                    !uiSpec.hideZoomSwitch, uiSpec.disableZoom ? null : mZoomChangeListener,
                    audioZoomSupport, mShowTvMiddleOnly);

            resetAudioZoom();
        }

        camera.setFocusStateListener(this);
        camera.setReadyStateChangedListener(this);
        camera.setWarmStartChangeListener(this);
        if (DeveloperKeys.isAutoDiagnosic() || AlgorithmDebugHelper.isTuningTagEnabled()) {
            camera.setDumpInfoListener(this);
        }
        // Frames from this camera were blocked during close or pause; they flow again once the
        // preview is ready.
        mTextureManager.blockFrame(camera.getCameraId(), camera.isYUVPreview(), false);
        mState = CameraModule.ModuleState.UPDATE_TRANSFORM_ON_NEXT_SURFACE_TEXTURE_UPDATE;
    }

    @Override
    public void onFaceDetected(Face[] faces, Rect rect) {
        if (!mTextureManager.isCameraTextureReady()) {
            return;
        }

        mMainHandler.post(() -> {
            if (faces == null || faces.length == 0) {
                mUIController.clearFaces();
                return;
            }

            if (!mFocusController.isPassiveScan()) {
                mUIController.clearFaces();
                return;
            }

            mFocusController.clearFocusIndicator(true);
            mUIController.updateCameraBound(rect);
            mUIController.onFaceDetection(faces);
        });
    }

    /**
     * Runs on the open/close thread. It takes the camera-open lock, checks the recorder lock, then
     * either restarts preview on the open camera or opens a new one. The camera-open lock stays
     * held after a successful return and is given back from the preview or open callbacks.
     */
    protected void openCameraAndStartPreview() {
        // Without a ready preview surface nothing is opened; the app is told to wait for the
        // surface.
        if (!mIsYUVPreview && !mSurfaceManager.isMainPreviewSurfaceReady()) {
            mAppController.waitPreviewSufaceReady(true);
            return;
        }
        Profile profiler = mProfiler.create("BaseVideoModule.openCameraAndStartPreview()").start();
        try {
            // A timeout or interrupt here throws instead of returning, so the open/close thread
            // fails loudly rather than racing another open or close.
            if (!mCameraOpenCloseLock.tryAcquire(CAMERA_OPEN_CLOSE_TIMEOUT_MILLIS,
                    TimeUnit.MILLISECONDS)) {
                throw new RuntimeException("Time out waiting to acquire camera-open lock.");
            }
        } catch (InterruptedException e) {
            throw new RuntimeException(
                    "Interrupted while waiting to acquire camera-open lock.", e);
        }

        // Make sure to do this after locking to finish all the previous
        // operations if any.
        if (mPaused) {
            OpenCameraCloseLock.INSTANCE.releaseMainCameraLock();
            profiler.stop("Camera Activiy Paused release 1 lock");
            return;
        }
        profiler.mark("Acquired mCameraOpenCloseLock");

        // The recorder lock is only checked for availability and released again below; it ensures
        // no recorder setup from an earlier preview or recording is still running.
        try {
            Log.d(TAG, "openCameraAndStartPreview request recorder lock");
            if (!mRecorderLock.tryAcquire(RECORD_TIMEOUT_MILLIS,
                    TimeUnit.MILLISECONDS)) {
                OpenCameraCloseLock.INSTANCE.releaseMainCameraLock();
                throw new RuntimeException("Time out waiting to acquire record lock.");
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new RuntimeException(
                    "Interrupted while waiting to acquire record lock.", e);
        }
        // The pause is checked again after each wait, because the module may have paused while
        // this thread was blocked; both locks are then given back.
        if (mPaused) {
            OpenCameraCloseLock.INSTANCE.releaseMainCameraLock();
            OpenCameraCloseLock.INSTANCE.releaseRecorderLock();
            profiler.stop("Camera Activiy Paused release 2 lock");
            return;
        }
        profiler.mark("Acquired RecorderLock");
        if (mOneCameraOpener == null) {
            Log.e(TAG, "no available OneCameraManager, showing error dialog");
            OpenCameraCloseLock.INSTANCE.releaseMainCameraLock();
            OpenCameraCloseLock.INSTANCE.releaseRecorderLock();
            mAppController.getFatalErrorHandler().onGenericCameraAccessFailure();
            profiler.stop("No OneCameraManager");
            return;
        }
        // From here the recorder lock is free again; startPreview takes it itself while building
        // recorders.
        OpenCameraCloseLock.INSTANCE.releaseRecorderLock();
        mState = CameraModule.ModuleState.INVAILD;
        // A camera left open, e.g. after releaseWithoutCloseCamera, is reused: capture state
        // reset, sizes recomputed and preview restarted without reopening.
        if (mCamera != null) {
            mCamera.resetCaptureState();
            mState = CameraModule.ModuleState.UPDATE_TRANSFORM_ON_NEXT_SURFACE_TEXTURE_UPDATE;
            Log.d(TAG, "Camera already open, not re-opening.");

            updatePictureAndPreviewSize();
            startPreview(mCamera);
            profiler.stop("Camera is already open");
            return;
        }
        final CameraId cameraId = getCameraId();
        Log.d(TAG, "openCameraAndStartPreview : " + cameraId.getLegacyValue());
        // The open callbacks arrive on mCameraHandler. The success path must end in startPreview,
        // whose callbacks give back the camera-open lock.
        mOneCameraOpener.open(
                cameraId,
                mCameraHandler,
                new OneCamera.OpenCallback() {
                    @Override
                    public void onFailure() {
                        Log.e(TAG, "Could not open camera:" + cameraId);
                        boolean currentPaused = mAppController.isPaused();
                        if (mCamera != null) {
                            mCamera.close();
                        }
                        mCamera = null;
                        OpenCameraCloseLock.INSTANCE.releaseMainCameraLock();
                        if (!currentPaused) {
                            FatalErrorHandler.Reason errorReason = mOneCameraOpener.getLatestErrorReason();
                            if (errorReason != null) {
                                // 17: camera in use
                                if (errorReason.getErrorCode() == 17) {
                                    Log.i(TAG, "CAMERA_IN_USE show in use");
                                    runInMainThread(() -> {
                                        mUIController.setCameraInUseViewShown(true);
                                    });
                                } else {
                                    mAppController.getFatalErrorHandler().onCameraOpenFailure(errorReason);
                                }
                            } else {
                                mAppController.getFatalErrorHandler().onCameraOpenFailure();
                            }
                        }
                    }

                    @Override
                    public void onCameraOpened(final OneCamera camera) {
                        Log.i(TAG, "onCameraOpened: " + camera.getCameraId());
                        mCamera = camera;
                        mDisconnect = false;
                        mCamera.setSurfaceManager(mSurfaceManager);
                        mCamera.setCaptureSessionManager(
                                mAppController.getCaptureSessionManager());
                        // The app may have paused while the open was pending; the lock is then
                        // given back and the new camera closed at once instead of starting
                        // preview.
                        if (mAppController.isPaused()) {
                            Log.i(TAG, "app has paused before onCameraOpened");
                            OpenCameraCloseLock.INSTANCE.releaseMainCameraLock();
                            closeCamera(true);
                            return;
                        }
                        Log.i(TAG, "starting preview ...");
                        mTextureManager.updatePreviewDisplayInfo(getCameraId().getLegacyValue(),
                                mCameraCharacteristics.getSensorOrientation(),
                                mCameraFacing == OneCamera.Facing.FRONT);

                        runInMainThread(() -> {
                            mUIController.onAnimateChangeCamera();
                            mUIController.setCameraInUseViewShown(false);
                        });
                        // The qualifier is needed because this callback declares its own
                        // onCameraOpened methods, which would hide the module's no-argument one.
                        BaseVideoModule.this.onCameraOpened();
                        updatePictureAndPreviewSize();
                        startPreview(mCamera);
                    }

                    @Override
                    public void onCameraClosed() {
                        Log.d(TAG, "onCameraClosed: " + cameraId.getLegacyValue());
                        mTextureManager.seDisableCameraId(Integer.parseInt(cameraId.getValue()));
                    }

                    @Override
                    public void onDisconnected() {
                        Log.d(TAG, "onDisconnected: " + cameraId.getLegacyValue());
                        mTextureManager.seDisableCameraId(Integer.parseInt(cameraId.getValue()));
                        mDisconnect = true;
                        stopRecord();
                        mCamera = null;
                        runInMainThread(() -> {
                            mUIController.setDisableAllUserInteractions(true);
                            mUIController.setDisableSnapShotAction(true);
                            mUIController.setDisableShutterAllUserInteractions(true);
                            mUIController.setCameraInUseViewShown(true);
                        });
                    }

                    @Override
                    public boolean onCameraOpened(@Nonnull AndroidCameraDeviceProxy cameraProxy,
                                                  Handler cameraHandler,
                                                  CameraCharacteristics cameraCharacteristics) {
                        return false;
                    }
                },
                mAppController.getFatalErrorHandler(),
                OneCameraOpener.Type.VIDEO,
                true
        );
        profiler.stop("mOneCameraOpener.open()");
    }

    /**
     * Recording uses 16:9; subclasses may override to change the picture size rule.
     */
    public Rational getRatio() {
        return ResolutionUtil.ASPECT_RATIO_16x9;
    }

    protected Size getPictureSize(CameraId cameraId, Rational rational)
            throws OneCameraAccessException {
        return mAppController.getResolutionSetting().getPictureSize(cameraId, rational);
    }

    protected boolean isMirrorPreview() {
        return mCameraFacing == OneCamera.Facing.FRONT;
    }

    /**
     * Picture size from the resolution setting for the current id and ratio, falling back to the
     * characteristics' default when missing or zero. Preview buffer dimensions are then derived
     * from it; an exception reports a generic camera failure and leaves the sizes unchanged.
     */
    protected void updatePictureAndPreviewSize() {
        CameraId cameraId = getCameraId();
        if (cameraId == null) {
            Log.e(TAG, "getCameraId return null, check it");
            return;
        }

        Log.d(TAG, "Camera Id = " + cameraId.getValue());

        Rational rational = getRatio();
        try {
            mPictureSize = getPictureSize(cameraId, rational);
        } catch (Exception e) {
            mAppController.getFatalErrorHandler().onGenericCameraAccessFailure();
            return;
        }
        if (mPictureSize == null || mPictureSize.width() == 0 || mPictureSize.height() == 0) {
            mPictureSize = mCameraCharacteristics.getDefaultPictureSize();
        }


        Log.d(TAG, "ratio:" + rational + ",mPictureSize = " + (mPictureSize == null ? "0" : mPictureSize.toString()));
        updatePreviewBufferDimension();
    }


    /**
     * Picks the preview buffer size. The inception feature matches a 3840×2160 target within 0.02;
     * camera-sourced 2160p or 8K matches the picture aspect ratio; camera-sourced 720p adds a 1080
     * bound; anything else matches the profile's frame size within 0.02. The result goes to the UI
     * aspect ratio and the texture manager.
     */
    protected void updatePreviewBufferDimension() {
        Size size = null;
        if (mPictureSize == null) {
            Log.e(TAG, "this should never happen, please check!!");
            return;
        }
        float pictureRatio = (float) mPictureSize.width() / (float) mPictureSize.height();
        if (AppFeatures.supported(AppFeatures.Feature.INCEPTION_TEMP)) {
            size = ResolutionUtil.getOptimalVideoPreviewSize(mCameraCharacteristics.getSupportedPreviewSizes(),
                    new Size(3840, 2160), 0.02);
        } else if (mRecordSource == OneCamera.RecordSource.CAMERA
                && (mVideoQuality == CamcorderProfile.QUALITY_2160P
                || mVideoQuality == CamcorderProfile.QUALITY_8KUHD)) {
            size = ResolutionUtil.getOptimalPreviewSize(mCameraCharacteristics.getSupportedPreviewSizes(),
                    pictureRatio, null);
        } else if (mRecordSource == OneCamera.RecordSource.CAMERA
                && mVideoQuality == CamcorderProfile.QUALITY_720P) {
            size = ResolutionUtil.getOptimalPreviewSize(mCameraCharacteristics.getSupportedPreviewSizes(),
                    pictureRatio, null, 1080);
        } else {
            size = ResolutionUtil.getOptimalVideoPreviewSize(mCameraCharacteristics.getSupportedPreviewSizes(),
                    new Size(mProfile.videoFrameWidth, mProfile.videoFrameHeight), 0.02);
        }
        // If no size matches, the previous buffer dimensions are kept.
        if (size != null) {
            mPreviewBufferWidth = size.width();
            mPreviewBufferHeight = size.height();
        }

        // For example a 1920×1080 buffer gives about 1.78 for the preview aspect ratio.
        float aspectRatio = (float) mPreviewBufferWidth / (float) mPreviewBufferHeight;
        mUIController.updatePreviewAspectRatio(aspectRatio);
        mTextureManager.updateInputSize(Integer.parseInt(getCameraId().getValue()), mPreviewBufferWidth, mPreviewBufferHeight);
        mTextureManager.setActiveCameraId(true, Integer.parseInt(getCameraId().getValue()));
        Log.d(TAG, "previewBufferSize = " + mPreviewBufferWidth + "x" + mPreviewBufferHeight);
    }

    /**
     * Per-camera video setup before open or switch: quality, profile, fps range, recorder type,
     * record source and audio source.
     */
    protected void initVideoConfig() {
        int currentCameraId = Integer.parseInt(getCameraId().getValue());
        mVideoQuality = CamcorderProfile.QUALITY_1080P;
        // Not every camera has a 1080p profile; QUALITY_HIGH is always defined, so
        // CamcorderProfile.get gets a valid profile.
        if (!CamcorderProfile.hasProfile(currentCameraId, mVideoQuality)) {
            mVideoQuality = CamcorderProfile.QUALITY_HIGH;
        }
        mProfile = CamcorderProfile.get(currentCameraId, mVideoQuality);

        mFpsRange = getVideoPreviewFpsRange();
        mRecordType = OneCamera.RecordType.MEDIA_RECORDER;
        // ODM, LGSI and AOSP builds record from the rendered preview; all others let the camera
        // feed recorder surfaces directly.
        if (AppFeatures.supported(AppFeatures.Feature.ODM_PROJECT)
                || AppFeatures.supported(AppFeatures.Feature.LGSI_MODE)
                || AppFeatures.supported(AppFeatures.Feature.AOSP_MODE)) {
            mRecordSource = OneCamera.RecordSource.PREVIEW;
        } else {
            mRecordSource = OneCamera.RecordSource.CAMERA;
        }
        mAudioSource = MediaRecorder.AudioSource.CAMCORDER;

        printVideoConfig(currentCameraId);
    }

    protected void printVideoConfig(int currentCameraId) {
        String msgProfile = "initVideoConfig use camera[" + currentCameraId
                + "]Profile -> [Quality :" + VideoHelperKt.getStringVideoQuality(mContext, mVideoQuality)
                + "] [Audio Source:" + mAudioSource + "] [Recourd Source:" + mRecordSource.name()
                + "] [Record Type:" + mRecordType.name() + "] [Fps Range:" + mFpsRange + "]";
        Log.d(TAG, msgProfile);
    }

    public String getCurrentVideoQuality(String key) {
        return mSettingsManager.getString("default_scope", key);
    }

    /**
     * Takes the camera-open lock without a timeout before starting preview; the preview callbacks
     * give it back. An interrupt is logged and preview is not started.
     */
    protected void startPreviewWithLock(OneCamera camera) {
        try {
            mCameraOpenCloseLock.acquire();
            Log.i(TAG, "mCameraOpenCloseLock acquire success");
            startPreview(camera);
        } catch (InterruptedException ex) {
            Log.e(TAG, "startPreviewWithLock failed, please check");
        }
    }

    /**
     * Resets preview algorithm and zoom settings, builds recorders for camera-sourced recording,
     * then starts the camera preview. onReadyForCapture later gives back the camera-open lock and
     * finishes zoom and listener setup on the main thread.
     */
    protected void startPreview(OneCamera camera) {
        if (camera == null) {
            Log.e(TAG, " Could not set up preview. camera is null !!!");
            return;
        }
        Log.d(TAG, "--> startPreview ");
        mState = CameraModule.ModuleState.INVAILD;
        mPreviewParams = getInitializeTexAlgoParams();
        mTextureManager.updateTexAlgoParams(mPreviewParams);
        mZoomValue = getDefaultZoomValue();
        getInitializeParameters();
        // In camera-source mode recorders must exist before the preview starts, since their
        // surfaces are outputs of the camera session.
        if (mRecordSource == OneCamera.RecordSource.CAMERA) {
            mRecordList = new int[]{20481};
            mCameraList = null;
            mRecordSize = mRecordList.length;
            try {
                mRecorderLock.acquire();
            } catch (InterruptedException e) {
                throw new RuntimeException(
                        "Interrupted startPreview while waiting to acquire record lock.", e);
            }
            initRecorder(false);
            if (mVideoRecorders != null) {
                // activate the recorder that belongs to this camera
                for (MediaEncodeBase encoder : mVideoRecorders) {
                    // Only the recorder bound to this camera id becomes active, and only active
                    // recorders are started, paused and stopped in camera-source mode.
                    if (encoder.getMCameraId() == camera.getCameraId()) {
                        encoder.setMActive(true);
                        break;
                    }
                }
            }
        }
        OpenCameraCloseLock.INSTANCE.releaseRecorderLock();
        camera.startPreview(mParameters, getInitializeAlgoParameters(), new OneCamera.CaptureReadyCallback() {
            @Override
            public void onSetupFailed() {
                Log.e(TAG, "Could not set up preview.");
                // If the camera closed meanwhile only the lock is given back; otherwise, unless
                // the app paused, the in-use view offers a retry.
                if (mCamera == null) {
                    Log.d(TAG, "Camera closed, aborting.");
                    OpenCameraCloseLock.INSTANCE.releaseMainCameraLock();
                    return;
                }
                OpenCameraCloseLock.INSTANCE.releaseMainCameraLock();
                runInMainThread(() -> {
                    if (!mAppController.isPaused()) {
                        Log.i(TAG, "onSetupFailed and show in use");
                        mUIController.setCameraInUseViewShown(true);
                    }
                });
            }

            @Override
            public void onReadyForCapture() {
                OpenCameraCloseLock.INSTANCE.releaseMainCameraLock();
                mMainHandler.post(() -> {
                    Log.d(TAG, "Ready for Video.");
                    if (mCamera == null) {
                        Log.d(TAG, "Camera closed, aborting.");
                        return;
                    }
                    onPreviewStarted();
                    updateFlashButtonState();
                    // Max zoom is capped at 5x; a camera reporting 8x gets 5, one reporting 4x
                    // keeps 4, and min is always 1x.
                    if (mCamera.getMaxZoom() < 5.0f) {
                        mZoomMaxValue = mCamera.getMaxZoom();
                    } else {
                        mZoomMaxValue = 5.0f;
                    }
                    mZoomMinValue = 1.0f;
                    mZoomValueList = setUpZoomValueList();
                    onReadyForRecord(mCamera);
                });
            }
        });
        // Deferred UI loading runs once, after the first preview of a cold start.
        if (mAppController.isColdStart()) {
            mMainHandler.post(() -> mUIController.loadAfterPreview());
        }
        mAppController.setmIsColdStart(false);
    }

    /**
     * Zoom shortcut values for the UI; subclasses may override, and the TV-middle-only flag is
     * cleared here.
     */
    protected float[] setUpZoomValueList() {
        mShowTvMiddleOnly = false;
        return new float[]{2.0f, 1.0f};
    }

    @Override
    public boolean closeCamera(boolean afterPause) {
        Profile profiler = mProfiler.create("BaseVideoModule.closeCamera()").start();
        try {
            mCameraOpenCloseLock.acquire();
            Log.i(TAG, "mCameraOpenCloseLock acquire success");
        } catch (InterruptedException e) {
            throw new RuntimeException(
                    "Interrupted while waiting to acquire camera-open lock.", e);
        }
        profiler.mark("mCameraOpenCloseLock.acquire()");
        Log.d(TAG, "closeCamera main afterpause:" + afterPause + ",needclose:"
                + mAppController.getNeedCloseAfterPause() + ",mPaused:" + mPaused);
        // The module resumed before this deferred close ran, so the camera it now uses is left
        // open.
        if (!mPaused && afterPause) {
            OpenCameraCloseLock.INSTANCE.releaseMainCameraLock();
            profiler.stop("no need close camera");
            return false;
        }
        try {
            // Listeners are removed first so no late callback reaches the module after the camera
            // is gone; frames are blocked so the texture stops drawing this camera.
            if (mCamera != null) {
                mTextureManager.blockFrame(mCamera.getCameraId(), true);
                mCamera.setReadyStateChangedListener(null);
                mCamera.setFaceDetectListener(null);
                mCamera.setFocusStateListener(null);
                mCamera.setWarmStartChangeListener(null);
                if (DeveloperKeys.isAutoDiagnosic() || AlgorithmDebugHelper.isTuningTagEnabled()) {
                    mCamera.setDumpInfoListener(null);
                }
                // When the app keeps the camera, only module resources are released and the device
                // stays open for reuse by openCameraAndStartPreview.
                if (mAppController.keepCameraNeeded()) {
                    mCamera.releaseWithoutCloseCamera();
                } else {
                    mCamera.close();
                    Log.d(TAG, "Close camera --> MainCamera");
                }
                profiler.mark("mCamera.close()");
                mCamera = null;
            }
        } finally {
            OpenCameraCloseLock.INSTANCE.releaseMainCameraLock();
        }
        profiler.stop();
        return true;
    }

    /**
     * Reconfigures for the new facing, then releases recorders, closes and reopens. Recorders are
     * released before the close because they hold surfaces tied to the old camera.
     */
    public void switchCamera() {
        if (mShowErrorAndFinish) {
            return;
        }

        if (mPaused) {
            Log.d(TAG, " switchCamera isActionAvailable is not ready, Return!");
            return;
        }
        initVideoConfig();
        mUIController.showBlurUntilPreviewReady();
        mAppController.getHintManager().hideHint();
        if (mFocusController != null) {
            mFocusController.resetExposureCompensation();
        }
        VideoUtil.setMicType(getMicType());
        releaseRecorder();
        closeCamera();
        openCamera();
    }

    protected OneCamera.Facing getFacingFromCameraId(int cameraId) {
        return CameraDeviceInfo.getInstance().isFacingFront(cameraId) ? OneCamera.Facing.FRONT : OneCamera.Facing.BACK;
    }

    protected void loadVideoWaterMarkBitmap() {
        // Where the device offers the video watermark, every video module has a renderer for its
        // recorders (a module may set up its own after this); it is loaded with the current setting.
        if (mWatermarkRenderer == null && AppFeatures.supported(AppFeatures.Feature.VIDEO_WATERMARK)) {
            mWatermarkRenderer = new VideoWatermarkRenderer(mContext);
        }
        if (mWatermarkRenderer != null) {
            mWatermarkRenderer.loadVideoWaterMarkBitmap(getVideoWatermarkType());
        }
    }

    /**
     * Recorder events. A track error deletes the file, warns and stops. Track start counts down
     * toward onVideoStarted. Size or duration limits show a hint and stop. Track stop saves or
     * discards the file, closes its descriptor and continues with onVideoStopped.
     */
    @Override
    public void onInfo(MediaEncodeBase encoder, int trackIndex, int what, int extra) {
        Log.d(TAG, "onInfo recordId:" + encoder.getMRecordId() + " trackId:" + trackIndex + " type:" + what + " extra:" + extra);
        switch (what) {
            case MediaEncodeBase.MEDIA_RECORDER_TRACK_EVENT_ERROR:
                MediaStoreUtilKt.deleteUri(mContentResolver, encoder.getMSpec().uri);
                encoder.closeFileDes();
                runInMainThread(() -> {
                    Toast.makeText(mActivity, mActivity.getString(R.string.storage_sdcard_unmounted_file_save_failed), Toast.LENGTH_SHORT).show();
                });
                onVideoStopped();
                break;
            case MediaEncodeBase.MEDIA_CODEC_TRACK_INFO_LIST_START:
                // Each encoder reports MEDIA_CODEC_TRACK_INFO_LIST_START once per start. onVideoStarted runs only for the last
                // one, so with two recorders the first report leaves the count at 1.
                if (mCount.decrementAndGet() == 0) {
                    onVideoStarted();
                }
                break;
            // spec.maxFileSizeBytes is set from free storage, so the size limit mostly means
            // storage ran out.
            case MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED:
            case MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED:
                mAppController.getHintManager().showTopHint(R.string.str_video_max_filesize_tip);
                stopRecord();
                break;
            case MediaEncodeBase.MEDIA_CODEC_TRACK_INFO_LIST_STOP:
                // An extra of MEDIA_RECORDER_EXTRA_STOP_ERROR is passed as the error flag, so that file is deleted and not
                // published.
                boolean videoSaved = saveVideo(encoder, extra == MediaEncodeBase.MEDIA_RECORDER_EXTRA_STOP_ERROR);
                encoder.closeFileDes();
                encoder.onSaved(videoSaved);
                if (!videoSaved) {
                    runInMainThread(() -> {
                        Toast.makeText(mActivity, mActivity.getString(R.string.storage_sdcard_unmounted_file_save_failed), Toast.LENGTH_SHORT).show();
                    });
                }
                onVideoStopped();
                break;
            default:
                break;
        }
    }

    @Override
    public void onError(MediaEncodeBase encoder, int trackIndex, int what, int extra) {
        Log.d(TAG, "onError recordId:" + encoder.getMRecordList()[encoder.getMRecordId()] + " trackId:" + trackIndex + " type:" + what + " extra:" + extra);
        switch (what) {
            case 1:
                stopRecord();
                break;
            case 100:
                onVideoStopped();
                break;
            default:
                break;
        }
    }

    /**
     * Default beauty level is 40 for the front camera and 0 for the back camera.
     */
    protected int getBeautyLevel() {
        return mSettingsManager.getInteger(mAppController.getCameraScope(),
                "pref_beauty_pad_level",
                (mCameraFacing == OneCamera.Facing.FRONT ? 40 : 0));
    }

    protected int getHDPLevel() {
        return mSettingsManager.getInteger(mAppController.getCameraScope(),
                "pref_high_definition_portrait_level",
                0);
    }

    /**
     * Focus needs auto exposure or autofocus support on the camera and a point the UI accepts as a
     * focus area.
     */
    protected boolean isFocusAvailable(int x, int y) {
        return (mCameraCharacteristics.isAutoExposureSupported()
                || mCameraCharacteristics.isAutoFocusSupported())
                && mUIController.isFocusAvailableArea(x, y);
    }

    /**
     * Mic type sent to VideoUtil on resume, switch and setting change. Audio zoom needs 0, so this
     * base value 2 disables it unless a subclass overrides.
     */
    protected int getMicType() {
        return 2;
    }

    @Override
    public void onPenClicked() {
        if (mDisplayManager.getMIsMultiWindow()) {
            return;
        }
        onShutterButtonClick();
    }

    @Override
    public void onInUseViewClicked() {
        Log.d(TAG, "onInUseViewClicked");
        mUIController.setDisableAllUserInteractions(true);
        mUIController.setDisableShutterAllUserInteractions(true);
        mUIController.setDisableModeScrollerAction(true);
        mUIController.setDisableSnapShotAction(true);
        openCamera();
    }

    @Override
    public boolean isRecording() {
        return mIsRecording;
    }

    /**
     * Builds or resets recorders. With recording false it binds recorders to the open camera and
     * prepares a preview-time output; with recording true it re-inits only active recorders with
     * new output files and starts the recording timer. Synchronized with releaseRecorder so the
     * list is not swapped mid-loop.
     */
    public synchronized void initRecorder(Boolean recording) {
        Log.d(TAG, "initRecorder");
        // The first preview-time call after a reset binds the single recorder to the open camera;
        // mCamera must be non-null here.
        if (!recording && null == mCameraList) {
            mRecordList = new int[]{20481};
            mCameraList = new int[]{mCamera.getCameraId()};
            mRecordSize = mRecordList.length;
        }
        // The start countdown is reset to the recorder count, 1 with the default single entry,
        // before any recorder can report.
        mCount.set(mRecordSize);
        if (null != mVideoRecorders) {
            for (MediaEncodeBase encoderDemo : mVideoRecorders) {
                if (recording && !encoderDemo.getMActive()) {
                    continue;
                }
                encoderDemo.reset();
            }
        }
        // A recorder is made for each mRecordList entry, taking the camera id at the same index of
        // mCameraList, or the last one seen, or -1 if there is none.
        if (null == mVideoRecorders) {
            if (mRecordType == OneCamera.RecordType.MEDIA_RECORDER) {
                mVideoRecorders = new ArrayList<>();
                int cameraId = -1;
                for (int i = 0; i < mRecordList.length; i++) {
                    if (null != mCameraList && i < mCameraList.length) {
                        cameraId = mCameraList[i];
                    }
                    mVideoRecorders.add(new MediaRecorderWrapper(mContext, mRecordSource, mRecordList, cameraId, i));
                }
            } else {
                mVideoRecorders = new ArrayList<>();
            }
            // Preview-sourced recorders draw from the render view, so each needs the GL thread.
            if (mRecordSource == OneCamera.RecordSource.PREVIEW) {
                for (MediaEncodeBase encoder : mVideoRecorders) {
                    encoder.setGLThread(mUIController.getRenderView());
                }
            }
        }
        for (MediaEncodeBase encoderDemo : mVideoRecorders) {
            if (recording && !encoderDemo.getMActive()) {
                continue;
            }

            final int profile = encoderDemo.getMRecordList()[encoderDemo.getMRecordId()];
            // The timer starts only while mCount still equals mRecordSize, i.e. before any
            // recorder reported its start.
            if (recording && mCount.get() == mRecordSize) {
                runInMainThread(() -> {
                    mHintManager.startRecord(getRecordStartTime(), this);
                });
            }
            Spec spec = configRecorderSpec(recording, profile);
            if (mRecordType == OneCamera.RecordType.MEDIA_RECORDER) {
                encoderDemo.init(spec, encoderDemo.getMRecordId(), null, mWatermarkRenderer);
            }
            // Camera-sourced recorders get the surface that the camera session writes to; it is
            // refreshed for each init.
            if (mRecordSource == OneCamera.RecordSource.CAMERA) {
                initSurface(encoderDemo, !recording);
            }
            // A preview-time init of the recorder for the current camera prepares it and then
            // deletes the MediaStore entry configRecorderSpec just inserted and closes the
            // descriptor, so no empty file is left behind.
            if (!recording && getCameraId() != null && encoderDemo.getMCameraId() == getCameraId().getLegacyValue()) {
                encoderDemo.prepare(true);
                MediaStoreUtilKt.deleteUri(mContentResolver, spec.uri);
                encoderDemo.closeFileDes();
            }
        }
    }

    protected long getRecordStartTime() {
        return 0;
    }

    /**
     * Releases every recorder and drops the list, so the next initRecorder builds new ones. A
     * preview-time recorder that never prepared still owns its inserted MediaStore entry and
     * descriptor, which are removed first.
     */
    protected synchronized void releaseRecorder() {
        Log.d(TAG, "releaseRecorder");
        if (mVideoRecorders != null) {
            for (MediaEncodeBase encoder : mVideoRecorders) {
                if (encoder.getMSpec() != null && encoder.getMSpec().preview && !encoder.getMPrepared()) {
                    MediaStoreUtilKt.deleteUri(mContentResolver, encoder.getMSpec().uri);
                    encoder.closeFileDes();
                }
                encoder.release();
            }
        }
        mVideoRecorders = null;
    }

    /**
     * Fetches the video surface for the encoder's camera from the surface manager. MEDIA_CODEC
     * encoders take it directly; MediaRecorder-based ones use it as input surface.
     */
    private void initSurface(MediaEncodeBase encoderDemo, boolean recording) {
        Log.d(TAG, "initSurface");
        Surface surface = mSurfaceManager.updateVideoSurface(encoderDemo.getMCameraId(), recording);
        if (mRecordType == OneCamera.RecordType.MEDIA_CODEC) {
            encoderDemo.setSurface(surface);
        } else {
            encoderDemo.getMediaRecorder().setInputSurface(surface);
        }
    }

    /**
     * Builds the output spec: orientation, audio, bitrate, size limit, location and a new
     * MediaStore entry with its file descriptor. Each call inserts a new entry, which the caller
     * must publish through saveVideo or delete.
     */
    protected Spec configRecorderSpec(Boolean recording, int profile) {
        Log.d(TAG, "configRecorderSpec recording:" + recording);
        Spec spec = new Spec();
        spec.preview = !recording;
        spec.videoSource = MediaRecorder.VideoSource.SURFACE;
        int sensorOrientation = mCameraCharacteristics.getSensorOrientation();
        int currentOrientation = mAppController.getOrientationManager().getDeviceOrientation().getDegrees();
        // Rotation combines device and sensor orientation; the mirror flag is set only for
        // camera-sourced, non-inception front recording.
        int orientationH = CameraUtil.getJpegRotation(
                currentOrientation,
                sensorOrientation,
                mRecordSource == OneCamera.RecordSource.CAMERA && !ApiHelper.IS_INCEPTION && mCameraFacing == OneCamera.Facing.FRONT
        );
        Log.d(TAG, "configRecorderSpec orientationH = " + orientationH);
        // On these front devices 0 and 180 swap; 90 and 270 stay.
        if (mCameraFacing == OneCamera.Facing.FRONT && ApiHelper.isTitansHdpDevice()) {
            if (orientationH == 180) {
                orientationH = 0;
            } else if (orientationH == 0) {
                orientationH = 180;
            }
        }

        Log.d(TAG, "configRecorderSpec orientationH final = " + orientationH);
        spec.orientationHint = orientationH;
        spec.isRecordAudio = true;
        spec.audioSource = mAudioSource;
        // CAMCORDER and source 9 record two channels; any other source records one. This writes
        // into the shared mProfile.
        if (mAudioSource == MediaRecorder.AudioSource.CAMCORDER
                || mAudioSource == 9) {
            mProfile.audioChannels = 2;
        } else {
            mProfile.audioChannels = 1;
        }
        // Bitrate example at 30 fps: 1920×1080 gives about 30×0.22×2,073,600 ≈ 13.7 Mbit/s; 8K at
        // 7680×4320 gives about 30×0.071×33,177,600 ≈ 70.7 Mbit/s.
        if (mVideoQuality == CamcorderProfile.QUALITY_8KUHD) {
            mProfile.videoBitRate = (int)(mProfile.videoFrameRate * BPP_8K
                    * mProfile.videoFrameWidth * mProfile.videoFrameHeight);
        } else {
            mProfile.videoBitRate = (int)(mProfile.videoFrameRate * BPP
                    * mProfile.videoFrameWidth * mProfile.videoFrameHeight);
        }
        spec.profile = mProfile;
        // Zero sets no duration limit; the file-size limit is the free storage reported by the
        // storage manager.
        spec.maxDurationMs = 0;
        spec.maxFileSizeBytes = mAppController.getCameraStorageManager().getMaxAvailable();
        spec.location = getCurrentLocation();
        spec.infoListener = this;
        spec.width = getRecordSize(profile).width();
        spec.height = getRecordSize(profile).height();
        // The entry goes into the collection picked by getVideoMediaUri(!recording), so
        // preview-time and real recordings are kept apart.
        spec.contentValue = Storage.buildContentValuesForVideo(VideoHelperKt.createVideoFileName(mContext), spec.width, spec.height);
        spec.uri = MediaStoreUtilKt.insertUri(mContentResolver, Storage.getVideoMediaUri(!recording), spec.contentValue);
        spec.outFileDes = VideoHelperKt.getVideoFileDescriptor(mContext, spec.uri);
        return spec;
    }

    /**
     * This base version ignores profile and returns the CamcorderProfile frame size, e.g.
     * 1920×1080 for a 1080p profile.
     */
    protected Size getRecordSize(int profile) {
        return new Size(mProfile.videoFrameWidth, mProfile.videoFrameHeight);
    }

    /**
     * Looks for a fixed 30..30 fps range; if several match the last one wins, and null comes back
     * when none does.
     */
    protected Range<Integer> getVideoPreviewFpsRange() {
        Range<Integer>[] supportFpsRanges = mCameraCharacteristics.getSupportedPreviewFpsRange();
        Range<Integer> bestFpsRange = null;
        if (supportFpsRanges != null && supportFpsRanges.length > 0) {
            for (int i = 0; i < supportFpsRanges.length; i++) {
                if (supportFpsRanges[i].getUpper() == 30
                        && supportFpsRanges[i].getLower() == 30) {
                    bestFpsRange = supportFpsRanges[i];
                }
            }
        }
        Log.d(TAG, " --> updateAETargetFpsRange --> previewFpsRange = " + bestFpsRange);
        return bestFpsRange;
    }

    @Override
    public void onChange(int value) {
        Log.d(TAG, "ThermalLimitTools, value = " + value);
        isHighTemperature = value >= 3;
    }

    @Override
    public void onSDCardUnMounted() {
        if (mVideoRecorders == null) {
            return;
        }
        if (mIsRecording) {
            boolean isExternal = false;
            for (MediaEncodeBase recorder : mVideoRecorders) {
                // The loop stops at the first recorder writing to an external uri; one such
                // recorder is enough to stop them all.
                isExternal = Storage.isExternalUri(recorder.getMSpec().uri.toString());
                if (isExternal) {
                    break;
                }
            }
            if (isExternal) {
                for (MediaEncodeBase recorder : mVideoRecorders) {
                    recorder.closeFileDes();
                }
                Log.d(TAG, "stop recording , close fd");
                mTextureManager.stopRecording();
                stopRecord();
            }
        }
    }

    @Override
    public void onUpdateDumpInfo(final String dumpInfo) {
        mMainHandler.post(() -> {
            mUIController.updateDumpInfo(dumpInfo);
        });
    }

    /**
     * Fills still-capture parameters from the current state: picture size, YUV or JPEG request
     * type, orientations, heading, zoom and start time, front flip, effect and beauty settings.
     */
    protected void buildCaptureParameters(SequenceFrame.Parameters params, CaptureSession session) {
        params.pictureSize = new Size(mPictureSize);
        params.captureType = mParameters.yuvCaptureNeeded ? RequestTag.Type.YUV_CAPTURE : RequestTag.Type.JPEG_CAPTURE;
        params.deviceOrientation = mAppController.getOrientationManager().getDeviceOrientation().getDegrees();
        params.arcsoftOrientation = mAppController.getOrientationManager().getARCOrientation().getDegrees();
        params.heading = mHeadingSensor.getCurrentHeading();
        params.zoom = mZoomValue;
        params.captureTime = session.getSessionStartMillis();
        // Flip applies only to the front camera and only when the front shooting flip setting is
        // on.
        params.flipNeeded = mCameraFacing == OneCamera.Facing.FRONT
                && mSettingsManager.getBoolean(
                "default_scope",
                "pref_front_shooting_flip_key");
        session.setCaptureMode(CaptureType.NORMAL_CAPTURE_MODE);
        params.effectId = mSettingsManager.getInteger(mAppController.getModuleScope(), "pref_effect_index");
        params.beautyParameters = getOneCameraBeautyParameters(getBeautyScope());
    }

    /**
     * A capture needs an open camera that accepts one under the current limit rule.
     */
    protected boolean captureAvailable() {
        return mCamera != null && mCamera.captureAvailable(needReduceCaptureLimit());
    }

    /**
     * Takes a photo from the rendered preview instead of the camera: it grabs a preview bitmap on
     * a pool thread, sizes the picture to the preview buffer in the bitmap's orientation, saves it
     * as JPEG and plays the shutter sound outside video module.
     */
    public void takePictureFromApp() {
        updateCaptureUI();
        CaptureSession session = createAndStartCaptureSession();
        session.setCaptureMode(CaptureType.FULL_CAPTURE_MODE);
        session.start();
        SequenceFrame.Parameters parameters = new SequenceFrame.Parameters();
        parameters.pictureSize = new Size(mTextureManager.getPreviewSize().getWidth(), mTextureManager.getPreviewSize().getHeight());
        parameters.heading = mHeadingSensor.getCurrentHeading();
        int mOrientation = mAppController.getOrientationManager().getDeviceOrientation().getDegrees();
        // PC mode adds 90 degrees to the device rotation (0 becomes 90); multi-window always uses
        // 0.
        if (mDisplayManager.getMIsPCMode()) {
            mOrientation += 90;
            parameters.jpegOrientation = mOrientation;
        } else if (mDisplayManager.getMIsMultiWindow()) {
            parameters.jpegOrientation = 0;
        } else {
            parameters.jpegOrientation = mOrientation;
        }
        parameters.capturePreviewAsPhoto = true;
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            Bitmap previewBitmap = mTextureManager.getPreviewBitmap(1);
            session.setProgress(1.0f);
            if (previewBitmap != null) {
                // A portrait bitmap gets the short side as width: a 1920×1080 buffer becomes
                // 1080×1920; a landscape bitmap keeps 1920×1080.
                if (previewBitmap.getWidth() < previewBitmap.getHeight()) {
                    parameters.pictureSize = new Size(Math.min(mPreviewBufferWidth, mPreviewBufferHeight), Math.max(mPreviewBufferWidth, mPreviewBufferHeight));
                } else {
                    parameters.pictureSize = new Size(Math.max(mPreviewBufferWidth, mPreviewBufferHeight), Math.min(mPreviewBufferWidth, mPreviewBufferHeight));
                }
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                previewBitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
                PhotoProcessor.saveJpegPicture(os.toByteArray(), parameters, session, null);
                if (mSettingsManager.getBoolean(
                        "default_scope",
                        "pref_camera_sound_key") || ApiHelper.isForceCameraSound()) {
                    if (mParameters.module != OneCamera.Module.VIDEO) {
                        mAppController.getSoundPlayer().playShutterSound();
                    }
                }
            } else {
                // With no preview bitmap the session finishes as failed.
                session.finishWithFailure(2, true);
            }
        });
    }

    /**
     * Still capture through the camera while recording. captureStart runs before the session is
     * made, and the UI is disabled until the capture flow brings it back.
     */
    public void takePictureFromHal() {
        if (!captureAvailable()) {
            Log.i(TAG, "Not taking picture since Camera is closed or capture is not" +
                    " allowed.");
            return;
        }
        mCamera.captureStart();
        updateCaptureUI();
        CaptureSession session = createAndStartCaptureSession();
        SequenceFrame.Parameters parameters = new SequenceFrame.Parameters();
        buildCaptureParameters(parameters, session);
        mCamera.takePicture(parameters, session);
    }

    protected void updateCaptureUI() {
        mUIController.setDisableModeScrollerAction(true);
        mUIController.setDisableAllUserInteractions(true);
        mUIController.setDisableSnapShotAction(true);
    }

    @Override
    public void onRecordCountDownTimeOut() {
        stopRecord();
    }

    @Override
    public void onWarmStartChanged(OneCamera.WarmStartupData data, int cameraId) {
        mSettingsManager.setWarmStartupData(cameraId, data);
    }

    /**
     * Audio zoom needs the feature, the back camera and the setting on; getMicType is checked by
     * callers.
     */
    protected boolean getAudioZoomSupport() {
        if (!AppFeatures.supported(AppFeatures.Feature.VIDEO_AUDIO_ZOOM)) {
            return false;
        }

        if (mCameraFacing != OneCamera.Facing.BACK) {
            return false;
        }

        return mSettingsManager.getBoolean("default_scope",
                "pref_video_audio_zoom_key");
    }

    protected void setAudioZoom(float zoom) {
        // Audio zoom follows the zoom ratio only when supported and mic type is 0.
        if (getAudioZoomSupport() && getMicType() == 0) {
            VideoUtil.setAudioZoom(zoom);
        }
    }

    /**
     * Back to 1x audio zoom whenever the main camera's zoom UI is rebuilt, so a new preview starts
     * unzoomed.
     */
    protected void resetAudioZoom() {
        VideoUtil.setAudioZoom(1.0f);
    }

    @Override
    protected void animationShutterButtonStart() {
        // nothing
    }

    @Override
    protected void animationShutterButtonStop() {
        // nothing
    }

    protected void animationRecordButtonStart() {
        mUIController.animateBottomBarToVideoStart();
    }

    protected void animationRecordButtonStop() {
        mUIController.animateBottomBarToVideoStop();
    }

    /**
     * Media type passed to addToGalleryUri in saveVideo; subclasses may override.
     */
    protected int getVideoType() {
        return 6;
    }

    /**
     * startPreview calls this after resetting the zoom default and before building recorders; its
     * return value is not used there.
     */
    protected abstract OneCamera.Parameters getInitializeParameters();

    @Override
    public void onSettingChanged(SettingsManager settingsManager, String key) {
        Log.d(TAG, "onSettingChanged : " + key);
        boolean needUpdatePara = false;
        boolean needUpdateAlgorithm = false;

        // Settings that arrive before parameters exist are ignored; the next preview start reads
        // them again.
        if (null == mParameters) {
            return;
        }

        switch (key) {
            case "pref_camera_exposure_key":
                mParameters.exposureValue = settingsManager.getInteger(
                        mAppController.getCameraScope(), key);
                needUpdatePara = true;
                break;
            case "pref_beauty_pad_level":
                int level = mSettingsManager.getInteger(mAppController.getCameraScope(),
                        "pref_beauty_pad_level",
                        (mCameraFacing == OneCamera.Facing.FRONT ? 40 : 0));
                mParameters.beautyPadLevel = level;
                mPreviewParams.beautyLevel = level;
                // Beauty above 0 lights button 38. In ODM or preview-sourced recording, the
                // preview switch is set too, to ON for on and OFF for off.
                if (mParameters.beautyPadLevel > 0) {
                    if (AppFeatures.supported(AppFeatures.Feature.ODM_PROJECT)
                            || mRecordSource == OneCamera.RecordSource.PREVIEW) {
                        mPreviewParams.switchBeauty = PreviewParams.ON;
                    }
                    mAppController.getButtonManager().updatePushButton(38, true);
                } else {
                    if (AppFeatures.supported(AppFeatures.Feature.ODM_PROJECT)
                            || mRecordSource == OneCamera.RecordSource.PREVIEW) {
                        mPreviewParams.switchBeauty = PreviewParams.OFF;
                    }
                    mAppController.getButtonManager().updatePushButton(38, false);
                }
                needUpdatePara = true;
                break;
            case "pref_high_definition_portrait_level":
                // transfer HDP to parameters
                int hdpLevel = mSettingsManager.getInteger(mAppController.getCameraScope(),
                        "pref_high_definition_portrait_level",
                        0);
                mParameters.highDefinitionPortraitLevel = hdpLevel;
                if (mParameters.highDefinitionPortraitLevel > 0) {
                    mAppController.getButtonManager().updatePushButton(39, true);
                } else {
                    mAppController.getButtonManager().updatePushButton(39, false);
                }
                needUpdatePara = true;
                break;
            // Torch mode is decoded from its setting string and the flash prompt updated with the
            // result.
            case "pref_camera_torch_key":
                OneCamera.Flash flash = OneCamera.Flash.decodeSettingsString(
                        settingsManager.getString(mAppController.getCameraScope(),
                                key));
                mParameters.flash = flash;
                mAppController.getHintManager().showFlashTopPrompt(flash);
                needUpdatePara = true;
                break;
            // Only the microphone changes; nothing is pushed to the camera.
            case "pref_video_sound_source_key":
                VideoUtil.setMicType(getMicType());
                break;
            case "pref_effect_index":
                // The algorithm filter is updated only when it exists, and effect button 15 lights
                // for index > 0; the effect id goes into mParameters either way, and into the
                // preview filter for ODM or preview-sourced recording.
                if (null != mAlgoParams && null != mAlgoParams.effectfiler) {
                    int index = mSettingsManager.getInteger(mAppController.getModuleScope(),
                            "pref_effect_index",
                            0);
                    mAlgoParams.effectfiler.setStatus(index > 0);
                    mAlgoParams.effectfiler.updateParams(index);
                    mAppController.getButtonManager().updatePushButton(
                            15,
                            index > 0);
                    needUpdateAlgorithm = true;
                }
                mParameters.effectId = mSettingsManager.getInteger(mAppController.getModuleScope(), "pref_effect_index");
                if (AppFeatures.supported(AppFeatures.Feature.ODM_PROJECT)
                        || mRecordSource == OneCamera.RecordSource.PREVIEW) {
                    mPreviewParams.filterId = mParameters.effectId;
                }
                needUpdatePara = true;
                break;
            // Each beauty item is marked changed in the preview beauty settings; the camera gets
            // the new level only when beauty parameters exist.
            case "pref_beauty_big_eye_level":
                int angle = mSettingsManager.getBeautyLevel(getBeautyScope(), key, mCameraFacing == OneCamera.Facing.FRONT);
                mPreviewParams.meisheBeautyParams.getBigEyeLevel().setItemLevel(angle).setItemChanged(true);
                if (null != mParameters.beautyParameters) {
                    mParameters.beautyParameters.bigEyeLevel = angle;
                    needUpdatePara = true;
                }
                break;
            case "pref_beauty_ai_key":
                int beautyAIOn = mSettingsManager.isBeautyAIOn(getBeautyScope()) ? 1 : 0;
                mPreviewParams.meisheBeautyParams.getBeautyAIOn().setItemLevel(beautyAIOn).setItemChanged(true);
                if (null != mParameters.beautyParameters) {
                    mParameters.beautyParameters.beautyAIOn = beautyAIOn;
                    needUpdatePara = true;
                }
                break;
            case "pref_beauty_face_thin_level":
                int thinLevel = mSettingsManager.getBeautyLevel(getBeautyScope(), key, mCameraFacing == OneCamera.Facing.FRONT);
                mPreviewParams.meisheBeautyParams.getThinFaceLevel().setItemLevel(thinLevel).setItemChanged(true);
                if (null != mParameters.beautyParameters) {

                    mParameters.beautyParameters.thinFaceLevel = thinLevel;
                    needUpdatePara = true;
                }
                break;
            case "pref_beauty_skinning_level":
                int soothingLevel = mSettingsManager.getBeautyLevel(getBeautyScope(), key, mCameraFacing == OneCamera.Facing.FRONT);
                mPreviewParams.meisheBeautyParams.getSkinningLevel().setItemLevel(soothingLevel).setItemChanged(true);
                if (null != mParameters.beautyParameters) {
                    mParameters.beautyParameters.skinningLevel = soothingLevel;
                    needUpdatePara = true;
                }
                break;
            case "pref_beauty_skinning_protect_key":
                int skinProtectOn = mSettingsManager.isSkinningProtectOn() ? 1 : 0;
                mPreviewParams.meisheBeautyParams.getSkinningProtectOn().setItemLevel(skinProtectOn).setItemChanged(true);
                if (null != mParameters.beautyParameters) {
                    mParameters.beautyParameters.skinningProtectOn = skinProtectOn;
                    needUpdatePara = true;
                }
                break;
            case "pref_beauty_white_level":
                int whiteLevel = mSettingsManager.getBeautyLevel(getBeautyScope(), key, mCameraFacing == OneCamera.Facing.FRONT);
                mPreviewParams.meisheBeautyParams.getWhiteLevel().setItemLevel(whiteLevel).setItemChanged(true);
                if (null != mParameters.beautyParameters) {
                    mParameters.beautyParameters.whiteLevel = whiteLevel;
                    needUpdatePara = true;
                }
                break;
            case "pref_beauty_sebum_clear_level":
                int clearLevel = mSettingsManager.getBeautyLevel(getBeautyScope(), key, mCameraFacing == OneCamera.Facing.FRONT);
                mPreviewParams.meisheBeautyParams.getSebumClearLevel().setItemLevel(clearLevel).setItemChanged(true);
                if (null != mParameters.beautyParameters) {
                    mParameters.beautyParameters.sebumClearLevel = clearLevel;
                    needUpdatePara = true;
                }
                break;
            case "pref_beauty_hair_line_level":
                int hairLevel = mSettingsManager.getBeautyLevel(getBeautyScope(), key, mCameraFacing == OneCamera.Facing.FRONT);
                mPreviewParams.meisheBeautyParams.getHairLineLevel().setItemLevel(hairLevel).setItemChanged(true);
                if (null != mParameters.beautyParameters) {
                    mParameters.beautyParameters.hairLineLevel = hairLevel;
                    needUpdatePara = true;
                }
                break;
            // Beauty on or off drives the preview beauty switch and button 38 along with the item
            // level.
            case "pref_beauty_face_key":
                int beautyOn = mSettingsManager.isBeautyFaceOn(getBeautyScope()) ? 1 : 0;
                mPreviewParams.meisheBeautyParams.getBeautyOn().setItemLevel(beautyOn).setItemChanged(true);
                mPreviewParams.meisheBeauty = beautyOn == 1 ? PreviewParams.ON : PreviewParams.OFF;
                mAppController.getButtonManager().updatePushButton(38, beautyOn == 1);
                if (null != mParameters.beautyParameters) {
                    mParameters.beautyParameters.beautyOn = beautyOn;
                    needUpdatePara = true;
                }
                break;
            default:
                break;
        }
        // While paused or closed the new values stay in mParameters without being sent to the
        // camera.
        if (!mPaused && mCamera != null && needUpdatePara) {
            updateParameters();
        }

        if (!mPaused && mCamera != null && needUpdateAlgorithm) {
            updateAlgoParams();
        }
    }

    @Override
    public void onAIStatusChanged(int state) {
        super.onAIStatusChanged(state);
        Log.i(TAG, "[onAIStatusChanged] state : " + state);
        if (AppFeatures.supported(AppFeatures.Feature.AI_LLM_STATUS_FEATURE)
                && state == 1 && getHDPLevel() > 0) {
            mSettingsManager.set(mAppController.getCameraScope(),
                    "pref_high_definition_portrait_level", 0);
            mParameters.highDefinitionPortraitLevel = 0;
            mAppController.getButtonManager().updatePushButton(39, false);
            if (!mPaused && mCamera != null) {
                runInMainThread(() -> {
                    Log.i(TAG, "[onAIStatusChanged] show toast.");
                    Toast.makeText(mActivity,
                            mActivity.getString(R.string.hdp_disable_when_ai_running),
                            Toast.LENGTH_SHORT).show();
                });
                updateParameters();
            }
        }
    }

    /**
     * Sends the current mParameters to the camera; does nothing when no camera is open.
     */
    protected void updateParameters() {
        if (null == mCamera) {
            return;
        }
        mCamera.updateParameters(mParameters);
    }

    /**
     * Only called from onSettingChanged after the open-camera check.
     */
    protected void updateAlgoParams() {
        mCamera.updateAlgoParams(mAlgoParams);
    }

    /**
     * Callback for the pause/resume button. A value of 1 pauses the encoders and the timer; any
     * other value resumes them and restarts the timer from getRecordStartTime. Nothing happens
     * when no recorders exist.
     */
    protected ButtonManager.IButtonCallback getVideoPauseResumeCallback() {
        ButtonManager.IButtonCallback pauseResumeCallback = resume -> {
            if (null == mVideoRecorders) {
                return;
            }
            // The flag comes straight from the callback value; camera-sourced recording skips
            // inactive recorders just as start and stop do.
            mIsRecordingPaused = (resume == 1);
            if (mIsRecordingPaused) {
                for (MediaEncodeBase encoder : mVideoRecorders) {
                    if (mRecordSource == OneCamera.RecordSource.CAMERA && !encoder.getMActive()) {
                        continue;
                    }
                    encoder.pause();
                }
                mHintManager.pauseRecord();
            } else {
                for (MediaEncodeBase encoder : mVideoRecorders) {
                    if (mRecordSource == OneCamera.RecordSource.CAMERA && !encoder.getMActive()) {
                        continue;
                    }
                    encoder.resume();
                }
                mHintManager.startRecord(getRecordStartTime(), this);
            }
            Log.d(TAG, "getVideoPauseResumeCallback pause : " + mIsRecordingPaused);
        };

        return pauseResumeCallback;
    }

    /**
     * The start and stop sounds play when the camera sound setting is on or the device forces
     * camera sounds.
     */
    private void checkAndPlayRecordSound(boolean start) {
        if (mSettingsManager.getBoolean(
                "default_scope",
                "pref_camera_sound_key") || ApiHelper.isForceCameraSound()) {
            mAppController.getSoundPlayer().playRecordSound(start);
        }
    }
    /**
     * Hook run by mResetFocusRunnable after the main camera is sent back to continuous autofocus;
     * empty here.
     */
    protected void resetAuxToCAFIfExist() {

    }
    /**
     * Hook run by the preview listener when the SurfaceTexture size changes; empty here.
     */
    protected void processSurfaceTextureSizeChanged() {
    }
}

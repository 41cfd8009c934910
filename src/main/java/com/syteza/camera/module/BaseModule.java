/*
 * Shared base for camera capture modules: it opens one main camera on the app's open/close thread,
 * starts its preview, and turns preview touches into tap focus, exposure dragging and focus lock.
 * Shutter, hardware key, pen and countdown events all lead to a still capture through
 * takePictureNow. A semaphore from OpenCameraCloseLock is taken before each open or close and
 * released from the open, preview-setup and close callbacks, so only one open or close holds it at
 * a time. Camera callbacks post to mMainHandler before touching UI. Setting changes go into
 * mParameters, mPreviewParams and mAlgoParams, and reach the camera only while the module is
 * resumed with an open camera.
 */
package com.syteza.camera.module;

import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.params.Face;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Range;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.syteza.camera.app.AppFeatures;
import com.syteza.camera.app.CameraDeviceInfo;
import com.syteza.camera.app.IAppController;
import com.syteza.camera.app.ICameraAppUI;
import com.syteza.camera.app.UISpec;
import com.syteza.camera.capture.AlgoController;
import com.syteza.camera.capture.ImageCaptureManager;
import com.syteza.camera.capture.data.CaptureType;
import com.syteza.camera.capture.data.RequestTag;
import com.syteza.camera.capture.data.SequenceFrame;
import com.syteza.camera.core.R;
import com.syteza.camera.developer.DeveloperKeys;
import com.syteza.camera.developer.common.ApiHelper;
import com.syteza.camera.developer.debug.AlgorithmDebugHelper;
import com.syteza.camera.developer.debug.DebugPropertyHelper;
import com.syteza.camera.developer.debug.Log;
import com.syteza.camera.developer.performance.PerformanceTest;
import com.syteza.camera.device.CameraId;
import com.syteza.camera.exception.FatalErrorHandler;
import com.syteza.camera.exif.Rational;
import com.syteza.camera.hardware.HardwareSpec;
import com.syteza.camera.hardware.HeadingSensor;
import com.syteza.camera.lcaf.Common;
import com.syteza.camera.manager.ButtonManager;
import com.syteza.camera.manager.HintManager;
import com.syteza.camera.manager.MultiDisplayManager;
import com.syteza.camera.manager.SlideManager;
import com.syteza.camera.one.OneCamera;
import com.syteza.camera.one.OneCameraAccessException;
import com.syteza.camera.one.OneCameraException;
import com.syteza.camera.one.OneCameraModule;
import com.syteza.camera.one.OneCameraOpener;
import com.syteza.camera.one.Settings3A;
import com.syteza.camera.one.camera2proxy.AndroidCameraDeviceProxy;
import com.syteza.camera.one.v2.AutoFocusHelper;
import com.syteza.camera.preview.algos.PreviewFrameProcessor;
import com.syteza.camera.renderer.algo.PreviewParams;
import com.syteza.camera.session.CaptureSession;
import com.syteza.camera.settings.Keys;
import com.syteza.camera.settings.ResolutionUtil;
import com.syteza.camera.settings.SettingsManager;
import com.syteza.camera.stats.CaptureStats;
import com.syteza.camera.stats.profiler.Profile;
import com.syteza.camera.stats.profiler.Profiler;
import com.syteza.camera.stats.profiler.Profilers;
import com.syteza.camera.ui.CountDownView;
import com.syteza.camera.ui.PreviewOverlay;
import com.syteza.camera.ui.PreviewStatusListener;
import com.syteza.camera.ui.TouchCoordinate;
import com.syteza.camera.ui.focus.FocusController;
import com.syteza.camera.util.AccessibilityHelper;
import com.syteza.camera.util.CTSHelper;
import com.syteza.camera.util.CameraUtil;
import com.syteza.camera.util.DataUtils;
import com.syteza.camera.util.Size;
import com.syteza.camera.util.TuningInfoHelper;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

/**
 * Implements the camera listener interfaces itself; onReadyForCapture registers this module with
 * each camera it sets up, and closeMainCamera unregisters it before the camera is closed.
 */
public abstract class BaseModule extends CameraModule implements ModuleController,
        OneCamera.FaceDetectListener, OneCamera.FocusStateListener,
        OneCamera.ReadyStateChangedListener, OneCamera.FlashStateChangeListener,
        OneCamera.HdrStateChangeListener, OneCamera.ISOListener,
        TuningInfoHelper.DumpInfoListener, CountDownView.OnCountDownStatusListener,
        OneCamera.WarmStartChangeListener, HintManager.StatusListener {
    private static final Log.Tag TAG = new Log.Tag("BaseModule");

    private static final boolean DEBUG = false;

    /**
     * Longest wait, in milliseconds, for the open/close semaphore in openCameraAndStartPreview; on
     * timeout that method throws a RuntimeException instead of opening.
     */
    protected static final int CAMERA_OPEN_CLOSE_TIMEOUT_MILLIS = 2500;
    protected static final int LIMIT_SHOT_NUM = 4;
    /**
     * Delay before a tap focus returns to continuous AF after a capture or a canceled countdown,
     * used by doTakePicture and cancelCountDown; taps and exposure drags use
     * FOCUS_RESET_DELAY_WHEN_TRIGGER instead.
     */
    protected static final long FOCUS_RESET_DELAY_WHEN_CAPTURE = 3000L;
    /**
     * Read once when the class loads; when true, onFocusStatusUpdate also logs AF scan frame rates
     * through measureAutoFocusScans.
     */
    private static final boolean CAPTURE_DEBUG_UI = DebugPropertyHelper.showCaptureDebugUI();
    /**
     * Hold time after a tap or an exposure drag before mResetFocusRunnable restores continuous AF;
     * read from Settings3A when the class loads.
     */
    protected static final long FOCUS_RESET_DELAY_WHEN_TRIGGER = Settings3A.getFocusHoldMillis();
    /**
     * Uptime in milliseconds at which the AF scan being timed began; meaningful only while
     * mAutoFocusScanStartFrame is not -1.
     */
    private long mAutoFocusScanStartTime;
    /**
     * Main-camera semaphore shared through OpenCameraCloseLock. It is acquired before opening or
     * closing, and released through OpenCameraCloseLock.INSTANCE.releaseMainCameraLock, often from
     * asynchronous camera callbacks rather than from the method that acquired it.
     */
    protected final Semaphore mCameraOpenCloseLock = OpenCameraCloseLock.INSTANCE.getMainCamera();
    /**
     * Wall-clock time in milliseconds of the last zoom value change, set in onZoomValueChanged.
     */
    protected long mLatestZoomActionPoint;
    protected boolean mShowErrorAndFinish;
    /**
     * Flash state last reported through onFlashStateChange; closeCamera clears it, isFlashOn
     * returns it, and AUTO flash prompts in changeHdrFlashStateIfNeeded depend on it.
     */
    protected boolean mCurFlashOn;
    /**
     * HDR state last reported through onHdrStateChanged; onLayoutChanged and resetHdrAutoIcon set
     * it back to false, and AUTO HDR prompts in changeHdrFlashStateIfNeeded depend on it.
     */
    protected boolean mCurHdrOn;
    protected boolean mDisableFlash;
    /**
     * True while the camera reports ACTIVE_SCAN; any other AF state clears it in
     * onFocusStatusUpdate.
     */
    protected boolean mDisableFocus;
    /**
     * Frame number at which the AF scan being timed started, or -1 when no scan is being timed.
     */
    private long mAutoFocusScanStartFrame = -1;
    protected HeadingSensor mHeadingSensor;
    protected final Profiler mProfiler = Profilers.instance().guard();
    /**
     * True while the zoom value is below 1.0 under DISABLE_FLASH_IN_SUPER_ZOOM; the flash button
     * logic in tap handling and changeHdrFlashStateIfNeeded keeps flash disabled while it is set.
     */
    protected boolean mSuperZoomIn;
    protected boolean mZooming;
    protected boolean mOpticalZoomOn;
    /**
     * Last shutter touch position, recorded by onShutterCoordinate and attached to each capture
     * session's metadata; null until a shutter touch is reported.
     */
    protected TouchCoordinate mLastShutterTouchCoordinate = null;
    protected FocusController mFocusController;
    /**
     * Scratch buffer for the focus point, x then y, normalized to 0..1 by calculateFocusPoints and
     * reused by every tap and long press.
     */
    protected float[] mFocusPoints = new float[2];
    protected int mLimitShotNum = -1;
    /**
     * Set when the camera-specific preview surface was not ready in openCameraAndStartPreview;
     * onSurfaceTextureAvailable then retries openCamera and clears it.
     */
    protected boolean mNeedWaitFrontSurfaceReady = false;
    /**
     * While true, single taps on the preview are ignored.
     */
    protected boolean mIsDuringOcr = false;
    /**
     * Receives zoom gestures from the preview overlay; onReadyForCapture installs it only when the
     * UI spec does not disable zoom.
     */
    protected PreviewOverlay.OnZoomChangedListener mZoomChangeListener = new PreviewOverlay.OnZoomChangedListener() {

        @Override
        public void onZoomStart() {
            mZooming = true;
        }

        @Override
        public void onZoomEnd() {
            mZooming = false;
        }

        @Override
        public void onZoomValueChanged(float newZoom) {
            // Repeated identical values are dropped, so none of the UI, flash, focus or HDR
            // updates below run twice for the same zoom.
            if (mZoomValue == newZoom) {
                return;
            }
            mUIController.updateAllUI(8);
            mZoomValue = newZoom;
            mZooming = true;
            mLatestZoomActionPoint = System.currentTimeMillis();
            // Haptic feedback for each zoom step is skipped on tablet-compatible layouts.
            if (!PAD_COMPATIBLE) mAppController.getSoundPlayer().playVibrateOnly();

            // Below 1.0 the flash is forced off and its button and more-settings entry are
            // disabled; this branch runs only while the button is still enabled, so it happens
            // once on entering the range. For example, zooming from 1.0 to 0.6 on the back camera
            // with flash on auto writes off into the flash-mode setting. At 1.0 or above the
            // button is enabled again only if it is shown and currently disabled.
            if (AppFeatures.supported(AppFeatures.Feature.DISABLE_FLASH_IN_SUPER_ZOOM)) {
                if (mZoomValue < 1.0f) {
                    mSuperZoomIn = true;
                    if (mButtonManager.isButtonEnable(0)) {
                        String value = mSettingsManager.getString(
                                mAppController.getCameraScope(), "pref_camera_flashmode_key");
                        if (!value.equals("off") && mCameraFacing == OneCamera.Facing.BACK) {
                            mSettingsManager.set(mAppController.getCameraScope(),
                                    "pref_camera_flashmode_key", "off");
                        }
                        mButtonManager.disableButton(0);
                        mMoreSettingsManager.disableButton("pref_camera_flashmode_key");
                    }
                } else {
                    mSuperZoomIn = false;
                    if (mButtonManager.isButtonShown(0)
                            && !mButtonManager.isButtonEnable(0)) {
                        mButtonManager.enableButton(0);
                        mMoreSettingsManager.enableButton("pref_camera_flashmode_key");
                    }
                }
            }
            // Stores the device-level zoom in mParameters through getRealZoom and forwards the raw
            // value to the open camera.
            setZoom(newZoom);

            // A tap focus or lock is active when the controller is not in passive scan; any zoom
            // change replaces a pending delayed reset with an immediate one, and re-enables flash
            // unless flash is disabled, super zoom is on, or the button is hidden.
            if (!mFocusController.isPassiveScan()) {
                mMainHandler.removeCallbacks(mResetFocusRunnable);
                mMainHandler.post(mResetFocusRunnable);
                if (!mDisableFlash && !mSuperZoomIn
                        && mButtonManager.isButtonShown(0)) {
                    mButtonManager.enableButton(0);
                }
            }
            int resId =
                    mCameraFacing == OneCamera.Facing.FRONT ? R.string.str_exposure_lock_tip
                            : R.string.str_focus_lock_tip;
            mAppController.getHintManager().hideTopHint(true, resId);

            // HDR and super resolution are weighed together only when some HDR algorithm and a
            // supported super resolution are configured. If any configured HDR algorithm has its
            // status off, zoom above 1.3 disables HDR: at 1.5 the HDR button and settings entry
            // are disabled and the HDR prompt hidden; back at 1.2 they are enabled again, with the
            // HDR ON prompt shown when mParameters.hdr is ON.
            if (mAlgoParams != null && (mAlgoParams.arcHdr != null || mAlgoParams.morphoHdr != null || mAlgoParams.tabletArcHdr!= null)
                    && mAlgoParams.superResolution != null
                    && mAlgoParams.superResolution.isSupport()) {
                boolean disableShutterHdr = false;
                if ((mAlgoParams.arcHdr != null && !mAlgoParams.arcHdr.isStatus())
                        || (mAlgoParams.morphoHdr != null && !mAlgoParams.morphoHdr.isStatus())
                        || (mAlgoParams.tabletArcHdr != null && !mAlgoParams.tabletArcHdr.isStatus()))
                    disableShutterHdr = mZoomValue > 1.3;
                if (mButtonManager.isButtonShown(5)) {
                    if (disableShutterHdr && mButtonManager.isEnabled(5)) {
                        mButtonManager.disableButton(5);
                        mMoreSettingsManager.disableButton("pref_camera_hdr_key");
                        mAppController.getHintManager().hideHdrTopPrompt(true);
                    } else if (!disableShutterHdr
                            && !mButtonManager.isEnabled(5)) {
                        mButtonManager.enableButton(5);
                        mMoreSettingsManager.enableButton("pref_camera_hdr_key");
                        if (mParameters.hdr == OneCamera.HDR.ON)
                            mAppController.getHintManager().showHdrTopPrompt(
                                    OneCamera.HDR.ON);
                    }
                }
            }
        }

        @Override
        public boolean isZoomEnable() {
            return mUIController.isZoomEnable();
        }

        @Override
        public void onShowZoomRuler(boolean zoomUp) {
            if (PAD_COMPATIBLE) {
                mUIController.updateAllUI(37832);
            } else {
                mUIController.updateAllUI(37834);
            }
        }

        @Override
        public void onHideZoomRuler(boolean isUp) {
            // The default module UI is restored on ruler hide only when the countdown setting is
            // 0.
            if (getCountDownDuration() == 0)
                mUIController.resetToDefaultModuleUI();
        }

        @Override
        public void onDuringZoomAnimation(boolean isShowZoomRuler, float anmation) {
        }

    };

    protected final PreviewStatusListener.PreviewAreaChangedListener mPreviewAreaChangedListener = new PreviewStatusListener.PreviewAreaChangedListener() {

        @Override
        public void onPreviewAreaChanged(RectF previewArea) {
            // Keeps mPreviewArea current, since focus point normalization and session sizing read
            // it, and passes it on so focus rings line up with the new area.
            mPreviewArea = previewArea;
            if (mFocusController != null) {
                mFocusController.configurePreviewDimensions(previewArea);
            }
        }
    };

    protected Runnable mResetFocusRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs from mMainHandler, often after a delay, so it may fire after pause or after the
            // camera closed; it then does nothing.
            if (mPaused || mCamera == null) {
                return;
            }

            // Undoes a tap or lock focus: clears the ring, resets exposure compensation, resumes
            // face detection paused by clearFaces, then returns the camera and any auxiliary
            // camera to continuous AF.
            mFocusController.clearFocusIndicator();
            mFocusController.resetExposureCompensation();
            mUIController.resumeFaceDetection();
            mCamera.resetToContinuousAF();
            resetAuxToCAFIfExist();
        }
    };

    /**
     * Installed on the app by init; supplies the preview gesture handling and reacts to preview
     * SurfaceTexture events.
     */
    private final PreviewStatusListener mPreviewStatusListener = new PreviewStatusListener() {
        @Override
        public GestureDetector.OnGestureListener getGestureListener() {
            // A new listener is built per call; mDownX and mDownY are the anchor of the current
            // exposure drag, set on each touch down and moved forward by onScroll.
            return new GestureDetector.SimpleOnGestureListener() {
                private float mDownX;
                private float mDownY;


                @Override
                public boolean onSingleTapUp(MotionEvent ev) {
                    if (mIsDuringOcr) {
                        Log.i(TAG, "onSingleTapUpPreview during OCR, do nothing!!");
                        return false;
                    }
                    mUIController.singleTapUpOnPreview();
                    Point point = new Point((int) ev.getX(), (int) ev.getY());
                    Log.v(TAG, "onSingleTapUpPreview location=" + point);
                    // Taps outside the focusable area, or on a camera with neither AE nor AF
                    // support, are not consumed.
                    if (!isFocusAvailable(point.x, point.y))
                        return false;
                    // When the focus controller treats the tap as a capture touch, the tap takes a
                    // picture instead of focusing.
                    if (mFocusController.isTouchCaptureAction(point.x, point.y)) {
                        onShutterButtonClick();
                        return true;
                    } else {
                        // Continuous AF returns after FOCUS_RESET_DELAY_WHEN_TRIGGER unless
                        // another tap, drag or zoom reschedules the reset first.
                        mMainHandler.removeCallbacks(mResetFocusRunnable);
                        mMainHandler.postDelayed(mResetFocusRunnable,
                                FOCUS_RESET_DELAY_WHEN_TRIGGER);
                        startActiveFocusAt(point.x, point.y);

                        // Flash is enabled if its button is already enabled or no super or optical
                        // zoom is active, and disabled otherwise; nothing changes while
                        // mDisableFlash is set or the button is hidden.
                        if (mButtonManager.isButtonShown(0)) {
                            if (!mDisableFlash) {
                                if (mButtonManager.isButtonEnable(0)
                                    || (!mSuperZoomIn && !mOpticalZoomOn)) {
                                    mButtonManager.enableButton(0);
                                    mMoreSettingsManager.enableButton("pref_camera_flashmode_key");
                                } else {
                                    mButtonManager.disableButton(0);
                                    mMoreSettingsManager.disableButton("pref_camera_flashmode_key");
                                }
                            }
                        }

                        int resId =
                                mCameraFacing == OneCamera.Facing.FRONT ? R.string.str_exposure_lock_tip
                                        : R.string.str_focus_lock_tip;
                        mAppController.getHintManager().hideTopHint(true, resId);
                        return true;
                    }
                }

                // Exposure dragging needs an active tap focus and a single pointer; in passive
                // scan or with several pointers the scroll is not consumed.
                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                        float distanceY) {
                    // if focus status is active, then return false
                    if (mFocusController.isPassiveScan() || e2.getPointerCount() > 1) {
                        return false;
                    }

                    float x = e2.getX();
                    float y = e2.getY();
                    // In landscape the axes are swapped, so the drag is always measured along the
                    // focus ring's own vertical axis.
                    if (mUIController.getFocusRing().isLandScapeOrientation()) {
                        x = e2.getY();
                        y = e2.getX();
                    }

                    // A drag counts only after moving more than 15 px along that axis from the
                    // anchor, and only if mostly vertical, with |dy| at least twice |dx|. E.g.
                    // anchor y=100, now y=120, x moved 5: dy=20 and 2|dx|=10, so onScroll(20)
                    // runs; had x moved 12, 2|dx|=24 exceeds 20 and the drag is ignored. The
                    // anchor moves in both cases.
                    if (Math.abs(y - mDownY) > 15) {

                        float dy = y - mDownY;
                        float dx = x - mDownX;
                        mDownY = y;
                        mDownX = x;
                        if (Math.abs(dy) < Math.abs(dx * 2)) {
                            return false;
                        }
                        // When the controller applies the change, the pending reset is canceled
                        // and, unless focus is locked, scheduled again, so a locked point keeps
                        // its exposure with no timed reset.
                        if (mFocusController.onScroll(dy)) {
                            mMainHandler.removeCallbacks(mResetFocusRunnable);
                            if (!mFocusController.isFocusLocked()) {
                                mMainHandler.postDelayed(mResetFocusRunnable,
                                        FOCUS_RESET_DELAY_WHEN_TRIGGER);
                            }
                            return true;
                        }
                    }
                    return false;
                }

                @Override
                public void onLongPress(MotionEvent ev) {
                    Point point = new Point((int) ev.getX(), (int) ev.getY());
                    Log.v(TAG, "onLongPress location=" + point);
                    if (!isFocusAvailable(point.x, point.y))
                        return;
                    // A long press locks focus and metering with no scheduled reset; the lock
                    // stays until mResetFocusRunnable runs from another path.
                    mMainHandler.removeCallbacks(mResetFocusRunnable);
                    lockActiveFocusAt(point.x, point.y);

                    // Locking writes off into the flash-mode setting and disables the flash button
                    // and its settings entry, when the button is shown.
                    if (mButtonManager.isButtonShown(0)) {
                        mSettingsManager.set(mAppController.getCameraScope(),
                                "pref_camera_flashmode_key", "off");
                        mButtonManager.disableButton(0);
                        mMoreSettingsManager.disableButton("pref_camera_flashmode_key");
                    }

                    int resId =
                            mCameraFacing == OneCamera.Facing.FRONT ? R.string.str_exposure_lock_tip
                                    : R.string.str_focus_lock_tip;
                    // The lock hint shown here is hidden again by a later tap or zoom change,
                    // which hide the same string.
                    mAppController.getHintManager().showTopHint(true, resId);
                }

                @Override
                public boolean onDown(MotionEvent e) {
                    // Sets the drag anchor for onScroll; returning false leaves the gesture
                    // unconsumed at touch down.
                    mDownY = e.getY();
                    mDownX = e.getX();
                    return false;
                }
            };
        }

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            Log.d(TAG, "onSurfaceTextureAvailable");
            // Second half of the surface wait in openCameraAndStartPreview: once a surface becomes
            // available the open is retried and the flag cleared.
            if (mNeedWaitFrontSurfaceReady) {
                Log.i(TAG, "onSurfaceTextureAvailable opencamera beauty sel");
                openCamera();
                mNeedWaitFrontSurfaceReady = false;
            }
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            Log.d(TAG, "onSurfaceTextureDestroyed");
            // Returning true lets the SurfaceTexture be released by its owner after destruction.
            return true;
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            Log.d(TAG, "onSurfaceTextureSizeChanged");
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            // Runs once per preview start: onReadyForCapture sets this state, and it changes to
            // IDLE only after every camera reports ready, so onPreviewReady is not repeated on
            // later frames.
            if (mState == CameraModule.ModuleState.UPDATE_TRANSFORM_ON_NEXT_SURFACE_TEXTURE_UPDATE) {
                Log.d(TAG, "onSurfaceTextureUpdated --> isAllCamerasReady():" + isAllCamerasReady());
                if (isAllCamerasReady()) {
                    Log.d(TAG, "onSurfaceTextureUpdated --> updatePreviewTransform");
                    PerformanceTest.instance().endPerformanceTest(PerformanceTest.TYPE.OPEN_CAMERA_WP);
                    PerformanceTest.instance().endPerformanceTest(PerformanceTest.TYPE.OPEN_CAMERA_CP);
                    onPreviewReady();
                    mState = CameraModule.ModuleState.IDLE;
                }
            }
            // Per-frame hook for subclasses, called on every texture update whatever the module
            // state.
            processTextureFrame();
        }
    };

    /**
     * Switches between front and back camera. All input is disabled first, the main camera id for
     * the new facing is saved as the default camera id, and characteristics are reloaded before
     * switchCamera closes and reopens.
     */
    protected View.OnClickListener mCameraCallback = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (mPaused) {
                return;
            }
            mUIController.setDisableAllUserInteractions(true);
            mUIController.setDisableShutterAllUserInteractions(true);
            mUIController.setDisableModeScrollerAction(true);
            mCameraFacing = OneCamera.Facing.invert(mCameraFacing);
            Log.w(TAG, "set camera facing #4 = " + mCameraFacing);
            int cameraId = Integer.parseInt(CameraDeviceInfo.getInstance().getMainId(mCameraFacing));
            Log.d(TAG, "Start to switch camera. cameraId=" + cameraId);
            mSettingsManager.set("default_scope", "pref_camera_id_key", cameraId);
            // If characteristics cannot be loaded, mShowErrorAndFinish makes switchCamera return
            // without reopening.
            mShowErrorAndFinish = !updateCameraCharacteristics();
            // The content description names the facing the button switches to next, while the
            // spoken status names the facing now active.
            if (mCameraFacing == OneCamera.Facing.BACK) {
                view.setContentDescription(mAppController.getAndroidContext()
                        .getString(R.string.switch_to_front_cavv));
                AccessibilityHelper.cvaaVoice(view.getContext(),
                        mAppController.getAndroidContext().getString(R.string.camera_back_status_cavv));
                // The front-light animation is stopped when moving to the back camera with the
                // front light on.
                if (mAppController.getSlideManager().isFrontLightOn()) {
                    mUIController.getTextureManager().stopFrontLightAnim();
                }
            } else {
                view.setContentDescription(mAppController.getAndroidContext()
                        .getString(R.string.switch_to_rear_cavv));
                AccessibilityHelper.cvaaVoice(view.getContext(),
                        mAppController.getAndroidContext().getString(R.string.camera_front_status_cavv));
            }
            switchCamera();
        }
    };

    protected void processTextureFrame() {}

    public BaseModule(IAppController app, ICameraAppUI ui) {
        super(app, ui);
        mProfiler.create("new BaseModule").start().stop();
    }

    /**
     * Called by startPreview on every preview start, including restarts after a picture ratio
     * change.
     */
    protected abstract OneCamera.Parameters getInitializeParameters();

    /**
     * Each half is skipped when its target is not yet available, so zoom can be set before
     * parameters or camera exist.
     */
    protected void setZoom(float zoom) {
        if (mParameters != null) {
            mParameters.realZoom = getRealZoom(zoom);
        }
        if (mCamera != null) {
            mCamera.setZoom(zoom);
        }
    }

    protected void updateZoomUI() {
    }

    /**
     * Reads the countdown seconds from the default scope; an assistant launch that is not
     * open-only uses the assistant's timer instead.
     */
    protected int getCountDownDuration() {
        int value = mSettingsManager.getInteger("default_scope", "pref_camera_countdown_duration_key");
        if (mAppController.isGoogleAssistantMode() &&
                !CTSHelper.isGoogleAssistantCameraOpenOnly(mAppController.getActivity())) {
            value = CTSHelper.getTimerVoiceAssistant(mAppController.getActivity());
        }
        return value;
    }

    @Override
    public void onActionUp() {
        if (mFocusController != null && mFocusController.mEVChanged) {
            mFocusController.mEVChanged = false;
        }
    }

    /**
     * Loads characteristics for the current facing's camera. Returns false when they cannot be
     * loaded; the generic access failure is reported only for a missing id or an access exception,
     * not when the manager returns null characteristics.
     */
    protected boolean updateCameraCharacteristics() {
        try {
            CameraId id = this.getCameraId();
            if (id != null && id.getValue() != null) {
                mCameraCharacteristics = this.mOneCameraManager.getOneCameraCharacteristics(id);
                return mCameraCharacteristics != null;
            }
        } catch (OneCameraAccessException ex) {
            // reported as a generic access failure below
        }
        mAppController.getFatalErrorHandler().onGenericCameraAccessFailure();
        return false;
    }

    protected Size getPictureSize(CameraId id, Rational ratio) throws OneCameraAccessException {
        return mAppController.getResolutionSetting().getPictureSize(id, ratio,
                mCameraFacing == OneCamera.Facing.FRONT);
    }

    /**
     * Calculate the preview size and capture size according to the ratio
     */
    protected void updatePictureAndPreviewSize() {

        // Assumes getCameraId finds a camera for mCameraFacing.
        CameraId cameraId = getCameraId();
        Log.d(TAG, "Camera Id = " + cameraId.getValue());
        Rational ratio = getRatio();
        try {
            // Any exception while resolving the size reports a generic access failure and leaves
            // the preview buffer size unchanged.
            mPictureSize = getPictureSize(cameraId, ratio);
        } catch (Exception ex) {
            mAppController.getFatalErrorHandler().onGenericCameraAccessFailure();
            return;
        }
        // A null or zero-sized result falls back to the camera's default picture size, which then
        // drives the preview buffer aspect ratio.
        if (mPictureSize == null || mPictureSize.width() == 0 || mPictureSize.height() == 0) {
            mPictureSize = mCameraCharacteristics.getDefaultPictureSize();
        }
        Log.d(TAG, "ratio:" + ratio + ",mPictureSize = " + ((mPictureSize != null) ? mPictureSize.toString() : ""));
        updatePreviewBufferDimension();
    }

    protected CameraId getCameraId() {
        // Takes the first camera reported for mCameraFacing, so facing alone selects the main
        // camera.
        return mOneCameraManager.findFirstCameraFacing(mCameraFacing);
    }

    /**
     * Order matters: the opener and camera manager must exist before characteristics are read, and
     * characteristics before the focus controller gets exposure limits. On failure
     * mShowErrorAndFinish stays true, which makes resume, pause and switchCamera do nothing.
     */
    @Override
    public void init(boolean fromScreenSwitch) {
        Log.d(TAG, "init");
        Profile profile = mProfiler.create("BaseModule.init").start();
        mOneCameraOpener = mAppController.getCameraOpener();
        try {
            mOneCameraManager = OneCameraModule.provideOneCameraManager();
        } catch (OneCameraException ex) {
            Log.e(TAG, "Unable to provide a OneCameraManager. ", ex);
            mAppController.getFatalErrorHandler().onGenericCameraAccessFailure();
            mShowErrorAndFinish = true;
            return;
        }
        mShowErrorAndFinish = ! updateCameraCharacteristics();
        if (mShowErrorAndFinish) {
            return;
        }
        mTextureManager = mUIController.getTextureManager();
        mAppController.setPreviewStatusListener(mPreviewStatusListener);
        if (mFocusController != null) {
            // Exposure changes from the focus ring are written to the camera-scope exposure
            // setting, the key onSettingChanged maps to mParameters.exposureValue.
            mFocusController.setEVChangeListener(value -> mSettingsManager.set(mAppController
                    .getCameraScope(), "pref_camera_exposure_key", value));
            mFocusController.setExposureCompensation(
                    mCameraCharacteristics.getMaxExposureCompensation(),
                    mCameraCharacteristics.getMinExposureCompensation());
        }

        // A new heading sensor per init; resume activates it, pause deactivates it, and
        // buildCaptureParameters reads its heading for each shot.
        mHeadingSensor = new HeadingSensor();
        profile.stop();
    }

    @Override
    public void onShutterCoordinate(TouchCoordinate coord) {
        mLastShutterTouchCoordinate = coord;
    }

    /**
     * Gathers the settings in effect at shutter time and attaches them, with zoom, touch position
     * and the active array size, to the session's stats collector. The value passed as focusMode
     * is read from the flash-mode setting, HDR counts as on when its setting string ends in on,
     * and countdown seconds are passed as a float.
     */
    protected void decorateSessionAtCaptureTime(CaptureSession session) {
        String focusMode = mSettingsManager.getString(
                mAppController.getCameraScope(), "pref_camera_flashmode_key");
        boolean showGridLines = Keys.areGridLinesOn(mSettingsManager);
        float countDownDuration = mSettingsManager.getInteger("default_scope",
                "pref_camera_countdown_duration_key");
        String hdrType = mSettingsManager.getString(
                mAppController.getCameraScope(), "pref_camera_hdr_key");
        boolean isHdrOn = hdrType.endsWith("on");
        boolean isCameraFacingFront = (mCameraFacing == OneCamera.Facing.FRONT);

        session.getCollector().decorateAtTimeCaptureRequest(
                        session.getTitle() + ".jpg", isCameraFacingFront,
                        isHdrOn, mZoomValue, focusMode, showGridLines, countDownDuration,
                        mLastShutterTouchCoordinate, null, mCameraCharacteristics.getSensorInfoActiveArraySize());
    }

    /**
     * Capture needs the module's camera available and an open camera that accepts another request
     * under the current reduce-limit rule.
     */
    protected boolean captureAvailable() {
        if (!isCameraAvailable()) {
            return false;
        }
        return mCamera != null && mCamera.captureAvailable(needReduceCaptureLimit());
    }

    @Override
    protected void takePictureNow() {
        // The capture body runs only once storage is confirmed available, which may be later, so
        // availability and pause are checked again inside.
        mAppController.getCameraStorageManager().runAfterCheckAvailable(() -> {
            if (!captureAvailable() || mPaused) {
                Log.i(TAG, "Not taking picture since Camera is closed or capture is not allowed.");
                return;
            }
            // Order: the camera is told a capture starts, input is locked and the shutter
            // animates, then the session is created and decorated before the request is sent.
            mCamera.captureStart();
            updateCaptureUI();
            CaptureSession session = createAndStartCaptureSession();
            decorateSessionAtCaptureTime(session);
            doTakePicture(mCamera, session);
        });
    }

    protected void updateCaptureUI() {
        mUIController.setDisableModeScrollerAction(true);
        mUIController.setDisableAllUserInteractions(true);
        mUIController.setDisableShutterAllUserInteractions(true);
        animationShutterButtonStart();
    }

    protected void doTakePicture(OneCamera camera, CaptureSession session) {
        // After a shot with an unlocked tap focus, continuous AF returns 3000 ms later; a locked
        // focus or passive scan is left as is.
        if (!mFocusController.isPassiveScan() && !mFocusController.isFocusLocked()) {
            mMainHandler.removeCallbacks(mResetFocusRunnable);
            mMainHandler.postDelayed(mResetFocusRunnable, FOCUS_RESET_DELAY_WHEN_CAPTURE);
        }

        SequenceFrame.Parameters params = new SequenceFrame.Parameters();
        buildCaptureParameters(params, session);
        // The request is sent only while neither the main nor the auxiliary open/close lock is
        // held; otherwise the session exists but no picture is taken.
        if (!OpenCameraCloseLock.INSTANCE.isMainCameraLocked() && !OpenCameraCloseLock.INSTANCE.isAuxCameraLocked()) {
            camera.takePicture(params, session);
        }
    }

    protected  CaptureSession createAndStartCaptureSession() {
        // Set up the capture session.
        long sessionTime = getSessionTime();
        // The title is the JPEG name for the session time plus any debug suffix, and the session
        // starts empty sized to the current preview area.
        String title = CameraUtil.instance().createJpegName(sessionTime);
        String debugTitle = getDebugTilte();
        if (debugTitle != null) {
            title = title + debugTitle;
            Log.d(TAG, "capture title name:" + title);
        }
        CaptureSession session = mAppController.getCaptureSessionManager()
                .createNewSession(title, sessionTime);
        session.startEmpty(new CaptureStats(false),
                new Size((int) mPreviewArea.width(), (int) mPreviewArea.height()));
        return session;
    }

    protected long getSessionTime() {
        return System.currentTimeMillis();
    }

    /**
     * Opens the camera device and starts the preview.
     */
    @Override
    public void openCamera() {
        // Ignored while paused or while the app waits to close the camera after an unfinished
        // capture; the real open runs on the open/close thread and checks the app pause state
        // again there.
        if (mPaused) {
            return;
        }
        if (mAppController.getNeedCloseAfterPause()) {
            return;
        }

        mAppController.getCameraOpenCloseThread().execute(() -> {
            if (mAppController.isPaused()) {
                return;
            }
            openCameraAndStartPreview();
        });
    }

    @Override
    public void resume() {
        // super.resume runs first even after a failed init; nothing else happens when
        // mShowErrorAndFinish is set.
        super.resume();

        if (mShowErrorAndFinish) return;
        mBackPressed = false;

        Profile profile = mProfiler.create(getClass().getSimpleName() + ".resume").start();
        // mPaused must be false before openCamera below, which returns at once while paused.
        mPaused = false;
        mAppController.addPreviewAreaSizeChangedListener(mPreviewAreaChangedListener);
        profile.mark();

        profile.mark("getRemoteShutterListener.onModuleReady");

        profile.mark();

        openCamera();
        profile.mark("initSurfaceTextureConsumer");

        profile.mark();

        mHeadingSensor.activate();

        profile.stop("mHeadingSensor.activate()");
    }

    @Override
    public void pause() {
        // Skipped after a failed init and on a second pause, so super.pause and the close below
        // run once per resume.
        if (mShowErrorAndFinish) {
            return;
        }
        if (mPaused) {
            return;
        }

        super.pause();

        // The countdown is canceled before callbacks are cleared, since cancelCountDown may post a
        // delayed focus reset that the removal below then drops.
        cancelCountDown();

        mPaused = true;
        mHeadingSensor.deactivate();
        mMainHandler.removeCallbacks(mResetFocusRunnable);
        if (mFocusController!= null) {
            mFocusController.resetExposureCompensation();
            mFocusController.clearFocusIndicator();
        }

        mAppController.removePreviewAreaSizeChangedListener(mPreviewAreaChangedListener);
        mAppController.getHintManager().setStateListener(null);
        mAppController.getHintManager().hideHint();
        // While images are still being produced the camera stays open: its frames are blocked, the
        // shutter disabled, and openCamera refuses to run while the flag stays set.
        mAppController.setNeedCloseAfterPause(hasUnfinishedCapture());
        if (mAppController.getNeedCloseAfterPause()) {
            if (mCamera != null) {
                mTextureManager.blockFrame(mCamera.getCameraId(), true);
            }
            mUIController.setDisableShutterAllUserInteractions(true);
            Log.d(TAG, "not close camera , wait capture complete ");
        } else {
            Log.d(TAG, "pause closeCamera:" + mAppController.isPaused());
            // Otherwise capture processing stops and the camera closes: directly when the app
            // itself is not paused or back was pressed, or else on the open/close thread behind
            // any queued open, and only if the app is still paused when it runs.
            ImageCaptureManager.getInstance().stopImageCaptureProcess();
            final boolean keepOpened = mAppController.isPaused();
            if (!keepOpened || mBackPressed) {
                closeCamera(keepOpened);
            } else {
                mAppController.getCameraOpenCloseThread().execute(() -> {
                    if (mAppController.isPaused()) closeCamera(keepOpened);
                });
            }
        }
        animationShutterButtonStop();
    }

    /**
     * The focus ring is cleared on layout change unless focus is locked, and in multi-window mode
     * even when locked. HDR state is forgotten until the camera reports it again.
     */
    @Override
    public void onLayoutChanged() {
        if (mFocusController != null && (!mFocusController.isFocusLocked()
                || mDisplayManager.getMIsMultiWindow())) {
            mFocusController.clearFocusIndicator();
        }
        mCurHdrOn = false;
    }

    /**
     * Built on each call, so answers reflect mCameraCharacteristics and the manager at query time;
     * HDR is reported as supported unconditionally here.
     */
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
                return true;
            }
        };
    }

    /**
     * Hardware and volume keys act as a shutter: a press during a countdown cancels it, otherwise
     * a first, non-repeated press captures unless a continuous shot is running. Held keys repeat
     * with a nonzero count and do nothing. BUTTON_1 is consumed with no action. All listed keys
     * return true; others are left to the caller.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BUTTON_1:
                return true;
            case KeyEvent.KEYCODE_CALL:
            case KeyEvent.KEYCODE_ENDCALL:
            case KeyEvent.KEYCODE_CAMERA:
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (mUIController.isCountingDown()) {
                    cancelCountDown();
                } else if (event.getRepeatCount() == 0) {
                    if (!isInContinuousShot()) {
                        DataUtils.getInstance().setCallFrom(DataUtils.CallFrom.VOLUME);
                        performCapture();
                    }
                }
                return true;
            default:
                break;
        }
        return false;
    }

    protected boolean isInContinuousShot() {
        return false;
    }

    /**
     * Consumes the release of the same keys handled on key down, so none of them is reported as
     * unhandled on release.
     */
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
            break;

        }

        return false;
    }


    /**
     * Key and pen captures take the same path as a shutter button click.
     */
    protected void performCapture() {
        onShutterButtonClick();
    }

    /**
     * Converts the touch to a normalized focus point and starts a one-shot focus and metering
     * there. Exposure compensation is reset first so a previous drag does not carry over, and face
     * detection is paused until mResetFocusRunnable resumes it.
     */
    protected void startActiveFocusAt(int x, int y) {
        if (mCamera == null)
            return;
        if (mFocusController == null) {
            Log.v(TAG, "BaseModule mFocusController is null!");
            return;
        }
        mFocusController.resetExposureCompensation();
        mFocusController.showActiveFocusAt(x, y);

        calculateFocusPoints(x, y);
        // we should mirror the point, because the preview UI is mirrored and
        // the preview point was used to access the focus region
        if (mCameraCharacteristics.getCameraDirection() == OneCamera.Facing.FRONT) {
            mFocusPoints[0] = 1 - mFocusPoints[0];
        }
        clearFaces();
        if (mCamera != null)
            mCamera.triggerFocusAndMeterAtPoint(mFocusPoints[0], mFocusPoints[1]);

    }

    /**
     * Normalizes the touch to the preview area, then rotates the point about the center by the
     * screen rotation. E.g. area left 0, top 200, size 1080 by 1440, touch (270, 560) gives (0.25,
     * 0.25); a 90 degree rotation maps that to (0.75, 0.25). Callers then mirror x for a front
     * camera.
     */
    protected void calculateFocusPoints(int x, int y) {
        mFocusPoints[0] = (x - mPreviewArea.left) / mPreviewArea.width();
        mFocusPoints[1] = (y - mPreviewArea.top) / mPreviewArea.height();
        Matrix matrix = new Matrix();
        matrix.setRotate(
                MultiDisplayManager.getScreenRotationDegree(), 0.5f, 0.5f);
        matrix.mapPoints(mFocusPoints);
    }

    /**
     * Same conversion as startActiveFocusAt, but shows the lock ring and asks the camera to lock
     * focus and metering at the point.
     */
    protected void lockActiveFocusAt(int x, int y) {
        if (mCamera == null)
            return;
        if (mFocusController == null) {
            Log.e(TAG, "BaseModule mFocusController is null!");
            return;
        }
        mFocusController.resetExposureCompensation();
        mFocusController.showLockFocusAt(x, y, true);

        calculateFocusPoints(x, y);
        if (mCameraCharacteristics.getCameraDirection() == OneCamera.Facing.FRONT) {
            mFocusPoints[0] = 1 - mFocusPoints[0];
        }
        clearFaces();
        if (mCamera != null)
            mCamera.lockFocusAndMeterAtPoint(mFocusPoints[0], mFocusPoints[1]);
    }

    /**
     * Pausing face detection keeps new face boxes from appearing over a manual focus point;
     * mResetFocusRunnable resumes it.
     */
    protected void clearFaces() {
        mUIController.pauseFaceDetection();
        mUIController.clearFaces();
    }

    private void startPassiveFocus() {
        if (mFocusController == null) return;
        mFocusController.showPassiveFocusAtCenter();
    }

    /**
     * Only ACTIVE_SCAN marks focus busy through mDisableFocus. A PASSIVE_SCAN report redraws the
     * center ring only while the module itself is in passive scan, so a tap focus ring is not
     * replaced.
     */
    @Override
    public void onFocusStatusUpdate(OneCamera.AutoFocusState state, long frameNumber) {
        Log.v(TAG, "AF status is state:" + state);
        mDisableFocus = false;
        switch (state) {
            case PASSIVE_SCAN:
                if (mFocusController != null && mFocusController.isPassiveScan()) {
                    startPassiveFocus();
                }
                break;
            case ACTIVE_SCAN:
                mDisableFocus = true;
                break;
            default:
                break;
        }
        if (CAPTURE_DEBUG_UI) {
            measureAutoFocusScans(state, frameNumber);
        }
    }

    /**
     * Times each AF scan from its first scanning state to the next final state, in frames and
     * uptime. E.g. a scan starting at frame 100 and ending at frame 130 after 1000 ms logs fps=30
     * frames=30. Repeated scanning reports keep the first start, and a final state with no
     * recorded start is ignored.
     */
    private void measureAutoFocusScans(OneCamera.AutoFocusState afState, long frameNumber) {
        switch (afState) {
            case ACTIVE_SCAN:
            case PASSIVE_SCAN:
                if (mAutoFocusScanStartFrame == -1) {
                    mAutoFocusScanStartFrame = frameNumber;
                    mAutoFocusScanStartTime = SystemClock.uptimeMillis();
                }
                break;

            case ACTIVE_FOCUSED:
            case ACTIVE_UNFOCUSED:
            case PASSIVE_FOCUSED:
            case PASSIVE_UNFOCUSED:
                final boolean isPassive = (afState == OneCamera.AutoFocusState.PASSIVE_FOCUSED
                        || afState == OneCamera.AutoFocusState.PASSIVE_UNFOCUSED);
                if (mAutoFocusScanStartFrame != -1) {
                    long frames = frameNumber - mAutoFocusScanStartFrame;

                    final float ms = SystemClock.uptimeMillis() - mAutoFocusScanStartTime;

                    float fps = frames * 1000.0f / ms;
                    String scanInfo = String.format("%s scan: fps=%d frames=%d",
                            isPassive ? "CAF" : "AF", Math.round(fps), frames);
                    Log.v(TAG, scanInfo);
                    mAutoFocusScanStartFrame = -1;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onReadyStateChanged(boolean readyForCapture) {
        // Shutter input follows camera readiness, switched on the main thread before touching UI.
        mMainHandler.post(() -> mUIController.setDisableShutterAllUserInteractions(!readyForCapture));
    }

    @Override
    public String getPeekAccessibilityString() {
        return mAppController.getAndroidContext().getResources()
                .getString(R.string.photo_accessibility_peek);
    }

    /**
     * For texture preview a render is requested at once, while YUV preview waits for its first
     * frame. Face boxes are hidden on the front camera unless face debug info is enabled, and face
     * detection starts with the crop region for the current zoom, or for 1.0 while super zoom is
     * in.
     */
    protected void onPreviewStarted() {
        mAppController.onPreviewStarted();
        // For YUV preview mode, onFrameAvailable callback
        // will be invoked when the preview is ready.
        if (!mIsYUVPreview) {
            mTextureManager.requestTextureRender();
        }
        mUIController.setFaceBlocked(!DeveloperKeys.isFaceViewInfoEnabled()
                && (mCameraFacing == OneCamera.Facing.FRONT));
        mUIController.setFaceViewDebug(DeveloperKeys.isFaceViewInfoEnabled());
        mUIController.onStartFaceDetection(mCameraFacing == OneCamera.Facing.FRONT,
                AutoFocusHelper.cropRegionForZoom(mCameraCharacteristics,
                        mSuperZoomIn ? 1.0f : mZoomValue));
    }

    /**
     * Update the preview buffer dimension and update the preview size.
     */
    protected void updatePreviewBufferDimension() {
        // With INCEPTION_TEMP the picture size is used as the preview buffer directly; otherwise
        // the supported preview size closest to the picture's aspect ratio is chosen, e.g.
        // 4000x3000 gives 1.333. If no size is found, the previous buffer dimensions stay and
        // still set the preview aspect ratio and texture input size.
        float aspectRatio = (float) mPictureSize.width() / (float) mPictureSize.height();

        // The aspect ratio of the optimal size must be as close as possible to
        // the picture size requested by user.
        Size optimalSize = null;
        if (AppFeatures
                .supported(AppFeatures.Feature.INCEPTION_TEMP)) {
            optimalSize = mPictureSize;
        } else {
            optimalSize = ResolutionUtil.getOptimalPreviewSize(
                    mCameraCharacteristics.getSupportedPreviewSizes(), aspectRatio, null);
        }

        // There can be no optimal size.
        if (optimalSize != null) {
            mPreviewBufferWidth = optimalSize.width();
            mPreviewBufferHeight = optimalSize.height();
        }
        float previewAspectRatio =
                (float) mPreviewBufferWidth / (float) mPreviewBufferHeight;
        mUIController.updatePreviewAspectRatio(previewAspectRatio);
        // Texture input size and the active camera are keyed by the numeric camera id, so the id
        // string must parse as an integer.
        mTextureManager.updateInputSize(Integer.parseInt(getCameraId().getValue()),
                mPreviewBufferWidth, mPreviewBufferHeight);
        mTextureManager.setActiveCameraId(true, Integer.parseInt(getCameraId().getValue()));
        Log.d(TAG, "previewBufferSize = " + mPreviewBufferWidth + "x" + mPreviewBufferHeight);
    }

    protected void openCameraAndStartPreview() {
        // Non-YUV preview needs the main preview surface and then the surface for this camera id;
        // each missing surface ends this attempt, and for the camera surface
        // onSurfaceTextureAvailable retries the open.
        if (!mIsYUVPreview && !mSurfaceManager.isMainPreviewSurfaceReady()) {
            Log.d(TAG, "openCameraAndStartPreview waitPreviewSufaceReady");
            mAppController.waitPreviewSufaceReady(true);
            //wait main surface ready
            return;
        }
        CameraId cameraId = getCameraId();
        if (!mIsYUVPreview) {
            if (! this.mSurfaceManager.isPreviewSurfaceReady(cameraId.getLegacyValue())) {
                // wait till front surface ready
                Log.d(TAG, "wait front surface ready");
                mNeedWaitFrontSurfaceReady = true;
                return;
            }
        }
        Profile profile = mProfiler.create("BaseModule.openCameraAndStartPreview()").start();
        try {
            // The lock stays held from here until preview setup succeeds or fails, the open fails,
            // or the open is abandoned on pause; those callbacks release it. A timeout or
            // interrupt throws instead of opening without the lock.
            if (!mCameraOpenCloseLock.tryAcquire(CAMERA_OPEN_CLOSE_TIMEOUT_MILLIS,
                    TimeUnit.MILLISECONDS)) {
                throw new RuntimeException(
                        "Time out waiting to acquire camera-open lock.");
            }
        } catch (InterruptedException e) {
            throw new RuntimeException(
                    "Interrupted while waiting to acquire camera-open lock.", e);
        }
        profile.mark("Acquired mCameraOpenCloseLock");
        // INVAILD keeps onSurfaceTextureUpdated from calling onPreviewReady until the new preview
        // is ready for capture.
        mState = CameraModule.ModuleState.INVAILD;
        if (null == mOneCameraOpener) {
            Log.e(TAG, "no available OneCameraManager, showing error dialog");
            OpenCameraCloseLock.INSTANCE.releaseMainCameraLock();
            mAppController.getFatalErrorHandler().onGenericCameraAccessFailure();
            profile.stop("No OneCameraManager");
            return;
        }

        // An already open camera is reused: a pending close-after-pause is cancelled, capture
        // state reset, sizes recomputed and preview restarted, with the lock released by
        // startPreview's callbacks.
        if (mCamera != null) {
            mAppController.setNeedCloseAfterPause(false);
            mCamera.resetCaptureState();
            mState = CameraModule.ModuleState.UPDATE_TRANSFORM_ON_NEXT_SURFACE_TEXTURE_UPDATE;
            Log.d(TAG, "Camera already open, not re-opening.");
            updatePictureAndPreviewSize();
            startPreview(mCamera);
            profile.stop("Camera is already open");
            return;
        }

        // The callbacks passed to open finish the work; their UI changes go through
        // runInMainThread or mMainHandler.
        Log.w(TAG, "camera facing = " + mCameraFacing + " cameraId = " + cameraId);

        // Opens the camera, and invokes the ready callback.
        mOneCameraOpener.open(cameraId, mCameraHandler, new OneCamera.OpenCallback() {
            @Override
            public void onFailure() {
                Log.e(TAG, "Could not open camera:" + cameraId.getLegacyValue());
                // Error UI appears only when the app is not paused. Reason code 17, logged as
                // camera in use, shows the in-use view; other reasons and a missing reason go to
                // the fatal error handler.
                boolean keepOpened = mAppController.isPaused();
                if (mCamera != null) {
                    mCamera.close();
                }
                mCamera = null;
                OpenCameraCloseLock.INSTANCE.releaseMainCameraLock();
                if (!keepOpened ) {
                    // If camera open gets cancelled by pausing
                    // the app, we should not show any error dialogs.
                    FatalErrorHandler.Reason reason = mOneCameraOpener.getLatestErrorReason();
                    if (reason != null) {
                        if (reason.getErrorCode() == 17) {
                            Log.i(TAG, "CAMERA_IN_USE show in use");
                            runInMainThread(() -> mUIController.setCameraInUseViewShown(true));
                        } else {
                            mAppController.getFatalErrorHandler().onCameraOpenFailure(reason);
                        }
                    } else {
                        mAppController.getFatalErrorHandler().onCameraOpenFailure();
                    }
                }
            }

            @Override
            public void onCameraClosed() {
                Log.d(TAG, "onCameraClosed:" + cameraId.getLegacyValue());
                // Both close and disconnect stop the texture manager from using this camera id.
                mTextureManager.seDisableCameraId(Integer.parseInt(cameraId.getValue()));
            }

            @Override
            public void onDisconnected() {
                Log.d(TAG, "onDisconnected:" + cameraId.getLegacyValue());
                mTextureManager.seDisableCameraId(Integer.parseInt(cameraId.getValue()));
                // A disconnect clears mCamera and leaves all input disabled behind the in-use
                // view; tapping that view calls onInUseViewClicked to open again.
                mCamera = null;
                runInMainThread(() -> {
                    mUIController.setDisableAllUserInteractions(true);
                    mUIController.setDisableSnapShotAction(true);
                    mUIController.setDisableShutterAllUserInteractions(true);
                    mUIController.setCameraInUseViewShown(true);
                });
            }

            @Override
            public void onCameraOpened(final OneCamera camera) {
                Log.i(TAG, "onCameraOpened[" + cameraId.getLegacyValue() + "]:" + camera
                        + ",thread:" + Thread.currentThread().getName());
                // The camera is stored and wired to the surface and session managers before the
                // pause check, so closeCamera can close it; the lock is released first because
                // closeMainCamera acquires it again.
                mCamera = camera;
                mCamera.setSurfaceManager(mSurfaceManager);
                mCamera.setCaptureSessionManager(mAppController.getCaptureSessionManager());
                if (mAppController.isPaused()) {
                    Log.i(TAG, "app has paused before onCameraOpened");
                    OpenCameraCloseLock.INSTANCE.releaseMainCameraLock();
                    closeCamera(true);
                    return;
                }

                Log.i(TAG, "starting preview ...");
                boolean isFront = mCameraFacing == OneCamera.Facing.FRONT;
                // Gives the texture manager the sensor orientation and facing for this camera
                // before preview frames arrive.
                mTextureManager.updatePreviewDisplayInfo(getCameraId().getLegacyValue(),
                        mCameraCharacteristics.getSensorOrientation(), isFront);
                if (!mPaused) {
                    runInMainThread(() -> {
                        mUIController.onAnimateChangeCamera();
                        mUIController.setCameraInUseViewShown(false);
                    });
                }
                // Sizes are recomputed, the subclass hook runs, then preview starts, whose
                // callbacks release the lock.
                updatePictureAndPreviewSize();
                BaseModule.this.onCameraOpened();
                startPreview(camera);
            }

            @Override
            public boolean onCameraOpened(@Nonnull AndroidCameraDeviceProxy proxy, Handler handler,
                    CameraCharacteristics characteristics) {
                return false;
            }
        }, mAppController.getFatalErrorHandler(), OneCameraOpener.Type.CAPTURE, true);

        profile.stop("mOneCameraOpener.open()");
    }

    /**
     * Used by the ratio change to restart preview on an open camera: it blocks until the lock is
     * free and leaves the release to startPreview's callbacks; if interrupted, preview is not
     * restarted.
     */
    protected void startPreviewWithLock(OneCamera camera) {
        Log.d(TAG, "startPreviewWithLock:" + camera.getCameraId());
        try {
            mCameraOpenCloseLock.acquire();
            Log.i(TAG, "mCameraOpenCloseLock acquire success");
            startPreview(camera);
        } catch (InterruptedException e) {
            Log.d(TAG, "startPreviewWithLock can't acquire lock");
        }
    }

    /**
     * Does nothing for a null camera. Preview algorithm parameters and the default zoom are
     * reapplied on every start, so a ratio change also returns zoom to its default.
     */
    protected void startPreview(final OneCamera camera) {
        if (camera == null)
            return;
        Log.d(TAG, "startPreview:" + camera.getCameraId());
        mState = CameraModule.ModuleState.INVAILD;

        mPreviewParams = getInitializeTexAlgoParams();
        mTextureManager.updateTexAlgoParams(mPreviewParams);
        mZoomValue = getDefaultZoomValue();

        camera.startPreview(getInitializeParameters(),
                getInitializeAlgoParameters(), new OneCamera.CaptureReadyCallback() {
                    @Override
                    public void onSetupFailed() {
                        // The lock is released on the main thread in both branches; the in-use
                        // view is shown only while the app runs and the camera was not being
                        // closed.
                        Log.e(TAG, "Could not set up preview:" + camera.getCameraId());
                        runInMainThread(() -> {
                            if (mCamera == null) {
                                // Camera must be null if it's in the
                                // process of being closed.
                                Log.d(TAG, "Camera closed, aborting.");
                                OpenCameraCloseLock.INSTANCE.releaseMainCameraLock();
                                return;
                            }
                            OpenCameraCloseLock.INSTANCE.releaseMainCameraLock();
                            if (!mAppController.isPaused()) {
                                Log.i(TAG, "onSetupFailed and show in use");
                                mUIController.setCameraInUseViewShown(true);
                            }
                        });
                    }

                    @Override
                    public void onReadyForCapture() {
                        Log.d(TAG, "onReadyForCapture:" + camera.getCameraId());
                        // The lock is released at once on the callback thread, before the
                        // main-thread work below, so a close or another open can proceed while the
                        // UI catches up.
                        OpenCameraCloseLock.INSTANCE.releaseMainCameraLock();
                        mParameters.isFrontCamera = (mCameraFacing == OneCamera.Facing.FRONT);
                        mMainHandler.post(() -> {
                            Log.i(TAG, "Ready for capture."
                                    + ",thread:" + Thread.currentThread().getName());

                            // Camera must be null if it's in the
                            // process of being closed.
                            if (mCamera == null) {
                                Log.w(TAG, "Camera closed, aborting.");
                                return;
                            }
                            // On the main thread, flash and HDR buttons and prompts are reapplied,
                            // zoom bounds are rebuilt with minimum 1 and the camera's maximum,
                            // then onReadyForCapture finishes setup. mCamera is checked again
                            // before each use because a close may run in between.
                            if (mFocusController != null) {
                                mFocusController.clearFocusIndicator();
                            }
                            onPreviewStarted();
                            changeHdrFlashStateIfNeeded();

                            if (mFocusController != null) {
                                mFocusController.resetExposureCompensation();
                            }
                            mZoomMinValue = 1f;
                            if (mCamera != null) {
                                mZoomMaxValue = mCamera.getMaxZoom();
                            }
                            mZoomValueList = setUpZoomValueList();
                            if (mCamera != null) {
                                BaseModule.this.onReadyForCapture(mCamera);
                            }
                        });
                    }
                });
        // The deferred UI load runs once, after the first preview start of a cold start.
        if (mAppController.isColdStart()) {
            mMainHandler.post(() -> mUIController.loadAfterPreview());
        }
        mAppController.setmIsColdStart(false);
        // With HDR on AUTO the icon starts as not triggered until the camera reports HDR again.
        resetHdrAutoIcon();
    }

    /**
     * Default zoom shortcuts are 2.0 and 1.0 with every label shown; subclasses may override.
     */
    protected float[] setUpZoomValueList() {
        mShowTvMiddleOnly = false;
        return new float[] {2.0f, 1.0f};
    }

    private void resetHdrAutoIcon() {
        if (mParameters != null && mParameters.hdr == OneCamera.HDR.AUTO) {
            mMainHandler.post(() -> {
                mCurHdrOn = false;
                mAppController.getButtonManager().updateHdrAutoIcon(mCurHdrOn);
            });
        }
    }

    /**
     * Zoom UI and the hint listener are set up only when the camera is still mCamera. Listeners go
     * to whichever camera is passed: flash only when the UI spec enables it, HDR through the ISO
     * listener under HDR_CHECKER_TEX_SUPPORT or else the HDR state listener. Frames are then
     * unblocked, and the state arms onSurfaceTextureUpdated to call onPreviewReady.
     */
    protected void onReadyForCapture(OneCamera camera) {
        UISpec uiSpec = getUISpec();
        if (camera == mCamera) {
                //intialize zoom if enabled / not hidden
                this.mUIController.initializeZoom(mZoomMaxValue, mZoomMinValue, mZoomValue, mZoomValueList,
                        !uiSpec.hideZoomSwitch, uiSpec.disableZoom ? null : mZoomChangeListener, false, mShowTvMiddleOnly);
                mAppController.getHintManager().setStateListener(this);
        }
        camera.setReadyStateChangedListener(this);
        camera.setFocusStateListener(BaseModule.this);
        camera.setFaceDetectListener(this);
        camera.setWarmStartChangeListener(this);
        if (uiSpec.enableFlash) {
            camera.setFlashStateChangeListener(this);
        }
        if (uiSpec.enableHdr || uiSpec.showPortraitModuleHdr) {
            if (AppFeatures
                    .supported(AppFeatures.Feature.HDR_CHECKER_TEX_SUPPORT)) {
                camera.setISOListener(BaseModule.this);
            } else {
                camera.setHdrStateChangeListener(this);
            }
        }
        if (DeveloperKeys.isAutoDiagnosic() || AlgorithmDebugHelper.isTuningTagEnabled()) {
            camera.setDumpInfoListener(this);
        }
        mTextureManager.blockFrame(camera.getCameraId(), camera.isYUVPreview(), false);
        mState = CameraModule.ModuleState.UPDATE_TRANSFORM_ON_NEXT_SURFACE_TEXTURE_UPDATE;
    }

    /**
     * Every preview starts with denoise on plus the watermark configuration.
     */
    protected AlgoController.Parameters getInitializeAlgoParameters() {
        AlgoController.Parameters params = new AlgoController.Parameters();
        params.denoise = true;
        setWatermarkAlgoConfig(params);
        return params;
    }

    /**
     * Saved blur level for the camera scope, defaulting to the front or back portrait level by
     * facing.
     */
    protected int getBlurLevel() {
        return mSettingsManager.getInteger(mAppController.getCameraScope(), "pref_depth_blur_level",
                mCameraFacing == OneCamera.Facing.FRONT ? SlideManager.PORTRAIT_FRONT_BLUR_DEFAULT_LEVEL
                        : SlideManager.PORTRAIT_BLUR_DEFAULT_LEVEL);
    }

    /**
     * Default beauty level is 40 for the front camera and 0 for the back.
     */
    protected int getBeautyLevel() {
        return mSettingsManager.getInteger(mAppController.getCameraScope(), "pref_beauty_pad_level",
                mCameraFacing == OneCamera.Facing.FRONT ? 40 : 0);
    }

    /**
     * Returns silently without orientation info or characteristics. The JPEG rotation for device
     * orientation, sensor orientation and facing reaches the single bokeh processor only in
     * MORPHO_BOKEN blur mode.
     */
    protected void updateSingleBokenOrientation() {
        if (mParameters == null || mAppController == null
                || mAppController.getOrientationManager() == null
                || mAppController.getOrientationManager().getDeviceOrientation() == null
                || mCameraCharacteristics == null) {
            return;
        }
        int orientation = CameraUtil.getJpegRotation(mAppController.getOrientationManager().getDeviceOrientation().getDegrees(),
                mCameraCharacteristics.getSensorOrientation(),
                mCameraCharacteristics.getCameraDirection() == OneCamera.Facing.FRONT);
        if (mParameters.blurMode == OneCamera.BlurMode.MORPHO_BOKEN) {
            PreviewFrameProcessor.setSingleBokehParam(mParameters.blurLevel, orientation);
        }
    }

    @Override
    public int getAISceneId() {
        return 0;
    }

    /**
     * Fills the per-shot request from current state: YUV or JPEG by mParameters.yuvCaptureNeeded,
     * device and ARC orientations, heading, zoom and session start time, with mirroring only for
     * the front camera when the front flip setting is on.
     */
    protected void buildCaptureParameters(SequenceFrame.Parameters params,
            CaptureSession session) {
        params.pictureSize = new Size(mPictureSize);
        params.captureType = mParameters.yuvCaptureNeeded ? RequestTag.Type.YUV_CAPTURE : RequestTag.Type.JPEG_CAPTURE;
        params.deviceOrientation = mAppController.getOrientationManager().getDeviceOrientation()
                .getDegrees();
        params.arcsoftOrientation = mAppController.getOrientationManager().getARCOrientation().getDegrees();
        params.heading = mHeadingSensor.getCurrentHeading();
        params.zoom = mZoomValue;
        params.captureTime = session.getSessionStartMillis();
        params.flipNeeded = mCameraFacing == OneCamera.Facing.FRONT
                && mSettingsManager.getBoolean("default_scope", "pref_front_shooting_flip_key");

        params.hdrSettingStatus = OneCamera.HDR.decodeSettingsString(
                mSettingsManager.getString(
                        mAppController.getCameraScope(), "pref_camera_hdr_key"));
        params.interpolationSize = mParameters.interpolationSize;
        // Capture mode QUICK_CAPTURE_MODE is used when neither intent capture nor shot-to-shot is set, and FULL_CAPTURE_MODE
        // otherwise.
        boolean startBstCapture = !mParameters.isIntentCapture && !mParameters.useShotToShot;
        // E.g. a normal shutter press without shot-to-shot uses QUICK_CAPTURE_MODE, while an
        // intent capture always uses FULL_CAPTURE_MODE.
        session.setCaptureMode(startBstCapture ? CaptureType.QUICK_CAPTURE_MODE : CaptureType.FULL_CAPTURE_MODE);
        session.setIntentCapture(mParameters.isIntentCapture);
    }

    /**
     * Clears the flash state even when the close is skipped; returns false when closeMainCamera
     * keeps the camera open.
     */
    @Override
    public boolean closeCamera(boolean needKeep) {
        // reset flash status
        mCurFlashOn = false;
        if (!closeMainCamera(needKeep)) {
            return false;
        }
        return true;
    }

    /**
     * Blocks on the lock with no timeout, so it waits for any open or preview setup in progress.
     * When the module is running and needKeep asks to keep the camera, nothing is closed and false
     * is returned.
     */
    protected boolean closeMainCamera(boolean needKeep) {
        Profile profile = mProfiler.create(getClass().getSimpleName() + ".closeCamera()").start();
        try {
            mCameraOpenCloseLock.acquire();
            Log.i(TAG, "mCameraOpenCloseLock acquire success");
        } catch (InterruptedException e) {
            throw new RuntimeException(
                    "Interrupted while waiting to acquire camera-open lock.", e);
        }
        profile.mark("mCameraOpenCloseLock.acquire()");
        Log.d(TAG, "closeCamera main"
                + " afterpause:" + needKeep
                + ",needclose:" + mAppController.getNeedCloseAfterPause()
                + ",mPaused:" + mPaused);
        if (!mPaused && needKeep) {
            OpenCameraCloseLock.INSTANCE.releaseMainCameraLock();
            profile.stop("no need close camera");
            return false;
        }

        // UI cleanup is posted to the main thread because this may run on the open/close thread.
        mMainHandler.post(()-> {
            mMainHandler.removeCallbacks(mResetFocusRunnable);
            mUIController.pauseFaceDetection();
            mAppController.getHintManager().setStateListener(null);
        });
        // Listeners are detached before closing so callbacks arriving during or after the close do
        // not reach this module.
        if (mCamera != null) {
            mTextureManager.blockFrame(mCamera.getCameraId(), true);
            mCamera.setFaceDetectListener(null);
            mCamera.setHdrStateChangeListener(null);
            mCamera.setISOListener(null);
            mCamera.setFlashStateChangeListener(null);
            mCamera.setReadyStateChangedListener(null);
            mCamera.setFocusStateListener(null);
            mCamera.setWarmStartChangeListener(null);
            if (DeveloperKeys.isAutoDiagnosic() || AlgorithmDebugHelper.isTuningTagEnabled()) {
                mCamera.setDumpInfoListener(null);
            }
        }
        try {
            if (mCamera != null) {
                // When the app needs the camera kept, only this wrapper is released and the device
                // stays open; either way mCamera is cleared, and the lock is released even if
                // closing throws.
                if (mAppController.keepCameraNeeded()) {
                    mCamera.releaseWithoutCloseCamera();
                } else {
                    mCamera.close();
                }
                mCamera = null;
            }
        } finally {
            OpenCameraCloseLock.INSTANCE.releaseMainCameraLock();
        }
        profile.stop();
        return true;
    }

    /**
     * Preview frame algorithms are destroyed only when YUV preview is supported, and single bokeh
     * only when its feature is too.
     */
    protected void dinitPreviewAlgorithm() {
        if (AppFeatures
                .supported(AppFeatures.Feature.YUV_PREVIEW)) {
            if (AppFeatures
                    .supported(AppFeatures.Feature.MORPHO_SINGLE_BOKEH_SUPPORT)) {
                PreviewFrameProcessor.destroyAlgorithm(Common.FEATURE.SINGLE_BOKEH);
            }
            PreviewFrameProcessor.destroyAlgorithm(Common.FEATURE.ARC_BOKEH_PREVIEW);
            PreviewFrameProcessor.destroyAlgorithm(Common.FEATURE.MORPH_ODC_PREVIEW);
            PreviewFrameProcessor.destroyAlgorithm(Common.FEATURE.BST_ODC_PREVIEW);
        }
    }

    /**
     * Expects mCameraFacing to be updated beforehand, as mCameraCallback does; the close runs,
     * then openCamera queues a fresh open for the new facing.
     */
    protected void switchCamera() {
        if (mShowErrorAndFinish) {
            return;
        }
        if (mPaused) {
            return;
        }
        cancelCountDown();
        mUIController.showBlurUntilPreviewReady();
        mAppController.getHintManager().hideHint();

        mAppController.getSoundPlayer().playVibrateOnly();

        closeCamera();
        openCamera();
    }

    /**
     * FRONT when device info reports the id as front-facing, BACK for every other id.
     */
    protected OneCamera.Facing getFacingFromCameraId(int cameraId) {
        CameraDeviceInfo deviceInfo = CameraDeviceInfo.getInstance();
        return deviceInfo.isFacingFront(cameraId) ? OneCamera.Facing.FRONT
                : OneCamera.Facing.BACK;
    }

    /**
     * Even with AE or AF support, the UI must report the point inside its focusable area.
     */
    protected boolean isFocusAvailable(int x, int y) {
        if (!mCameraCharacteristics.isAutoExposureSupported()
                && !mCameraCharacteristics.isAutoFocusSupported()) {
            // only user focus when auto-exposure or auto-focus is supported
            return false;
        }
        return mUIController.isFocusAvailableArea(x, y);
    }

    @Override
    public boolean isUsingBottomBar() {
        return true;
    }

    /**
     * Ignored until mParameters exists. Each case updates mParameters and usually preview or
     * algorithm parameters, then flags what to push; pushing happens only while resumed with an
     * open camera, so changes while paused stay in the local objects.
     */
    @Override
    public void onSettingChanged(SettingsManager settingsManager, String key) {
        Log.d(TAG, "onSettingChanged : " + key);
        if (mParameters == null)
            return;
        boolean updateAlgo = false;
        boolean updateParams = false;
        switch (key) {
            // Torch and flash-mode keys both set mParameters.flash and show the flash prompt; only
            // the flash-mode key also updates super resolution.
            case "pref_camera_torch_key": {
                OneCamera.Flash flashMode = OneCamera.Flash.decodeSettingsString(
                        settingsManager.getString(mAppController.getCameraScope(), key));
                mParameters.flash = flashMode;
                mAppController.getHintManager().showFlashTopPrompt(flashMode);
                updateParams = true;
                break;
            }
            case "pref_camera_exposure_key":
                mParameters.exposureValue = settingsManager.getInteger(mAppController.getCameraScope(),
                        key);
                updateParams = true;

                break;
            case "pref_camera_hdr_key":
            // Both HDR keys update capture and preview HDR; the preview HDR checker is on for any
            // value but OFF. The tablet ARC HDR status stays on whenever USE_PANADORA is
            // supported, even with HDR off.
            case "pref_portrait_module_camera_hdr_key": {
                OneCamera.HDR hdr = OneCamera.HDR.decodeSettingsString(
                        settingsManager.getString(
                                mAppController.getCameraScope(), key));
                mParameters.hdr = hdr;
                mPreviewParams.hdrValue = hdr;
                mPreviewParams.hdrChecker = hdr != OneCamera.HDR.OFF ? PreviewParams.ON : PreviewParams.OFF;
                resetHdrAutoIcon();

                if (mAlgoParams != null && mAlgoParams.arcHdr != null) {
                    mAlgoParams.arcHdr.updateParams(hdr);
                    updateAlgo = true;
                }
                if (mAlgoParams != null && mAlgoParams.tabletArcHdr != null) {
                    mAlgoParams.tabletArcHdr.updateParams(hdr);
                    mAlgoParams.tabletArcHdr.setStatus(AppFeatures.supported(AppFeatures.Feature.USE_PANADORA) || hdr != OneCamera.HDR.OFF);
                    updateAlgo = true;
                }
                if (mAlgoParams != null && mAlgoParams.morphoHdr != null) {
                    mAlgoParams.morphoHdr.updateParams(hdr);
                    updateAlgo = true;
                }
                mAppController.getHintManager().showHdrTopPrompt(hdr);
                updateParams = true;

                break;
            }
            // Default 40 front and 0 back; any level above 0 turns preview beauty on and marks
            // push button 24 on, and 0 turns both off.
            case "pref_beauty_pad_level":
                int level = mSettingsManager.getInteger(mAppController.getCameraScope(),
                        "pref_beauty_pad_level", mCameraFacing == OneCamera.Facing.FRONT ? 40 : 0);
                mParameters.beautyPadLevel = level;
                mPreviewParams.beautyLevel = level;
                if (mParameters.beautyPadLevel > 0) {
                    mPreviewParams.switchBeauty = PreviewParams.ON;
                    mAppController.getButtonManager().updatePushButton(24, true);
                } else {
                    mPreviewParams.switchBeauty = PreviewParams.OFF;
                    mAppController.getButtonManager().updatePushButton(24, false);
                }
                updateParams = true;
                break;
            // Level 0 turns preview single bokeh off and flags the level as zero; any positive
            // level turns it and push button 23 on.
            case "pref_depth_blur_level": {
                int blurLevel = mSettingsManager.getInteger(mAppController.getCameraScope(),
                        "pref_depth_blur_level",
                        mCameraFacing == OneCamera.Facing.FRONT ? SlideManager.PORTRAIT_FRONT_BLUR_DEFAULT_LEVEL
                                : SlideManager.PORTRAIT_BLUR_DEFAULT_LEVEL);
                mParameters.blurLevel = blurLevel;
                mAppController.getButtonManager().updatePushButton(23, mParameters.blurLevel > 0);
                mPreviewParams.blurLevel = blurLevel;
                mPreviewParams.bstSinglebokeh = mPreviewParams.blurLevel > 0 ? PreviewParams.ON : PreviewParams.OFF;
                mPreviewParams.bstSingleBokehLevelIsZero = blurLevel == 0;
                updateParams = true;
                break;
            }
            // Only 0, 3 and 10 seconds have a hint; other values show nothing, and no parameters
            // are pushed for this key.
            case "pref_camera_countdown_duration_key":
                int countDownTime =  mSettingsManager.getInteger("default_scope",
                        "pref_camera_countdown_duration_key");
                if (countDownTime == 0) {
                    mAppController.getHintManager().showTopHint(R.string.countdown_timer_off);
                } else if (countDownTime == 3) {
                    mAppController.getHintManager().showTopHint(R.string.countdown_timer_duration_3s);
                } else if (countDownTime == 10){
                    mAppController.getHintManager().showTopHint(R.string.countdown_timer_duration_10s);
                }
                break;
            // Each beauty item marks its preview entry changed, but capture parameters are
            // updated, and pushed, only when beautyParameters exists.
            case "pref_beauty_white_level":
                int whiteLevel = mSettingsManager.getBeautyLevel(getBeautyScope(), key,
                        mCameraFacing == OneCamera.Facing.FRONT);
                mPreviewParams.meisheBeautyParams.getWhiteLevel().setItemLevel(whiteLevel)
                        .setItemChanged(true);
                if (mParameters.beautyParameters != null) {
                    mParameters.beautyParameters.whiteLevel = whiteLevel;
                    updateParams = true;
                }
                break;
            case "pref_beauty_face_key":
                int beautyOn = mSettingsManager.isBeautyFaceOn(getBeautyScope()) ? 1 : 0;
                mPreviewParams.meisheBeautyParams.getBeautyOn().setItemLevel(beautyOn)
                        .setItemChanged(true);
                mPreviewParams.meisheBeauty = beautyOn != 0 ? PreviewParams.ON : PreviewParams.OFF;
                mAppController.getButtonManager().updatePushButton(24,
                        beautyOn != 0);
                if (mParameters.beautyParameters != null) {
                    mParameters.beautyParameters.beautyOn = beautyOn;
                    updateParams = true;
                }
                break;
            case "pref_beauty_ai_key":
                int beautyAI = mSettingsManager.isBeautyAIOn(getBeautyScope()) ? 1 : 0;
                mPreviewParams.meisheBeautyParams.getBeautyAIOn().setItemLevel(beautyAI)
                        .setItemChanged(true);
                if (mParameters.beautyParameters != null) {
                    mParameters.beautyParameters.beautyAIOn = beautyAI;
                    updateParams = true;
                }
                break;
            case "pref_beauty_big_eye_level":
                int bigEyeLevel = mSettingsManager.getBeautyLevel(getBeautyScope(), key,
                        mCameraFacing == OneCamera.Facing.FRONT);
                mPreviewParams.meisheBeautyParams.getBigEyeLevel().setItemLevel(bigEyeLevel)
                        .setItemChanged(true);
                if (mParameters.beautyParameters != null) {
                    mParameters.beautyParameters.bigEyeLevel = bigEyeLevel;
                    updateParams = true;
                }
                break;
            case "pref_beauty_face_thin_level":
                int thinFaceLevel = mSettingsManager.getBeautyLevel(getBeautyScope(), key,
                        mCameraFacing == OneCamera.Facing.FRONT);
                mPreviewParams.meisheBeautyParams.getThinFaceLevel().setItemLevel(thinFaceLevel)
                        .setItemChanged(true);
                if (mParameters.beautyParameters != null) {
                    mParameters.beautyParameters.thinFaceLevel = thinFaceLevel;
                    updateParams = true;
                }
                break;
            case "pref_beauty_skinning_protect_key":
                int skinningEnabled = mSettingsManager.isSkinningProtectOn() ? 1 : 0;
                mPreviewParams.meisheBeautyParams.getSkinningProtectOn()
                        .setItemLevel(skinningEnabled).setItemChanged(true);
                if (mParameters.beautyParameters != null) {
                    mParameters.beautyParameters.skinningProtectOn = skinningEnabled;
                    updateParams = true;
                }
                break;
            case "pref_beauty_hair_line_level":
                int hairLineLevel = mSettingsManager.getBeautyLevel(getBeautyScope(), key,
                        mCameraFacing == OneCamera.Facing.FRONT);
                mPreviewParams.meisheBeautyParams.getHairLineLevel().setItemLevel(hairLineLevel)
                        .setItemChanged(true);
                if (mParameters.beautyParameters != null) {
                    mParameters.beautyParameters.hairLineLevel = hairLineLevel;
                    updateParams = true;
                }
                break;
            case "pref_beauty_skinning_level":
                int skinningLevel = mSettingsManager.getBeautyLevel(getBeautyScope(), key,
                        mCameraFacing == OneCamera.Facing.FRONT);
                mPreviewParams.meisheBeautyParams.getSkinningLevel().setItemLevel(skinningLevel)
                        .setItemChanged(true);
                if (mParameters.beautyParameters != null) {
                    mParameters.beautyParameters.skinningLevel = skinningLevel;
                    updateParams = true;
                }
                break;
            case "pref_beauty_sebum_clear_level":
                int sebumClearLevel = mSettingsManager.getBeautyLevel(getBeautyScope(), key,
                        mCameraFacing == OneCamera.Facing.FRONT);
                mPreviewParams.meisheBeautyParams.getSebumClearLevel().setItemLevel(sebumClearLevel)
                        .setItemChanged(true);
                if (mParameters.beautyParameters != null) {
                    mParameters.beautyParameters.sebumClearLevel = sebumClearLevel;
                    updateParams = true;
                }
                break;
            // An index above 0 enables the effect filter algorithm and 0 disables it; the effect
            // id is stored in capture and preview parameters even without that algorithm.
            case "pref_effect_index":
                if (mAlgoParams != null && mAlgoParams.effectfiler != null) {
                    int effectIndex = mSettingsManager.getInteger(
                            mAppController.getModuleScope(), "pref_effect_index", 0);
                    mAlgoParams.effectfiler.setStatus(effectIndex > 0);
                    mAlgoParams.effectfiler.updateParams(effectIndex);
                    mAppController.getButtonManager().updatePushButton(15,
                            effectIndex > 0);
                    updateAlgo = true;
                }
                mParameters.effectId = (mSettingsManager.getInteger(
                        mAppController.getModuleScope(), "pref_effect_index"));
                mPreviewParams.filterId = mParameters.effectId;
                updateParams = true;
                break;
            case "pref_camera_flashmode_key": {
                OneCamera.Flash flashMode = OneCamera.Flash.decodeSettingsString(
                        settingsManager.getString(mAppController.getCameraScope(), key));
                mParameters.flash = flashMode;
                mAppController.getHintManager().showFlashTopPrompt(flashMode);

                // Super resolution needs flash not ON and remosaic off, plus zoom above 1.3 in
                // CAPTURE or above 1.0 in MANUAL; other modules have no zoom condition. E.g. flash
                // AUTO at zoom 1.2 turns it off in CAPTURE but on in MANUAL.
                if (mAlgoParams != null && mAlgoParams.superResolution != null) {
                    boolean status = (mParameters.flash != OneCamera.Flash.ON) && !mParameters.remosaicEnabled;
                    if (mParameters.module == OneCamera.Module.CAPTURE) {
                        status = status && (mParameters.zoomValue > 1.3);
                    } else if (mParameters.module == OneCamera.Module.MANUAL) {
                        status = status && (mParameters.zoomValue > 1.0);
                    }
                    mAlgoParams.superResolution.setStatus(status);
                    updateAlgo = true;
                }
                updateParams = true;

                break;
            }
            default:
                break;
        }
        if (!mPaused && mCamera != null && updateParams) {
            updateParameters();
        }
        if (!mPaused && mCamera != null && updateAlgo) {
            updateAlgoParams();
        }
    }

    @Override
    public void hardResetSettings(SettingsManager settingsManager) {
    }

    /**
     * Requires an open camera; onSettingChanged checks that before calling.
     */
    protected void updateParameters() {
        mCamera.updateParameters(mParameters);
    }

    protected void updateAlgoParams() {
        if (mCamera != null) {
            mCamera.updateAlgoParams(mAlgoParams);
        }
    }

    /**
     * Returns the callback run after an aspect ratio change. It locks input and blurs the preview,
     * shows the new ratio's hint, recomputes sizes, drops tap focus and exposure, restarts preview
     * on the camera handler under the open/close lock, then lets subclasses update an auxiliary
     * ratio.
     */
    public ButtonManager.IButtonCallback getPictureRatioChange() {
        return buttonId -> {
            if (mPaused) {
                return;
            }
            Log.d(TAG, "onPictureRatioChange");
            mUIController.showBlurUntilPreviewReady();
            mUIController.stopFocusAnimation();
            mUIController.setDisableModeScrollerAction(true);
            mUIController.setDisableAllUserInteractions(true);
            mUIController.setDisableShutterAllUserInteractions(true);
            mAppController.getHintManager().hideHint();
            mUIController.resetToDefaultModuleUI();
            int index;
            int[] hints;
            if (isFrontRatioConfig()) {
                index = mSettingsManager.getIndexOfCurrentValue("default_scope",
                        "pref_camera_front_ratio_key");
                hints = CameraDeviceInfo.getInstance().getFrontRatios().getHints();
            } else {
                index = mSettingsManager.getIndexOfCurrentValue("default_scope",
                        "pref_camera_back_ratio_key");
                hints = CameraDeviceInfo.getInstance().getBackRatios().getHints();
            }
            // The hint array is indexed by the position of the current value in the ratio
            // setting's value list, so both must stay in the same order.
            mAppController.getHintManager().showTopHint(hints[index]);

            updatePictureAndPreviewSize();
            mMainHandler.removeCallbacks(mResetFocusRunnable);
            mFocusController.resetExposureCompensation();
            if (mCamera != null) {
                mCamera.resetToContinuousAF();
            }
            resetAuxToCAFIfExist();
            mCameraHandler.post(()-> {
                if (mCamera != null) {
                    startPreviewWithLock(mCamera);
                }
            });
            updateAuxPictureRatio();
        };
    }

    protected void updateAuxPictureRatio() {
    }

    protected void resetAuxToCAFIfExist() {
    }

    /**
     * Uses the front ratio setting only when front and back ratios are configured separately and
     * the front camera is active; otherwise the back ratio setting.
     */
    public Rational getRatio() {
        return isFrontRatioConfig()
                ? ResolutionUtil.getRatio(mAppController.getAndroidContext(),
                mSettingsManager.getString("default_scope", "pref_camera_front_ratio_key"))
                : ResolutionUtil.getRatio(mAppController.getAndroidContext(),
                mSettingsManager.getString("default_scope", "pref_camera_back_ratio_key"));
    }

    protected boolean isFrontRatioConfig() {
        return AppFeatures
                .supported(AppFeatures.Feature.FRONT_BACK_DISTINGUISH_RATIO_CONFIG)
                && mCameraFacing == OneCamera.Facing.FRONT;
    }

    /**
     * Without separate configs every facing counts as the back config, so this is true and
     * isFrontRatioConfig false even on the front camera.
     */
    protected boolean isBackRatioConfig() {
        return !AppFeatures
                .supported(AppFeatures.Feature.FRONT_BACK_DISTINGUISH_RATIO_CONFIG)
                || mCameraFacing == OneCamera.Facing.BACK;
    }

    /**
     * Null by default, meaning capture titles get no suffix.
     */
    protected String getDebugTilte() {
        return null;
    }

    /**
     * State and prompt change on the main thread; a reported ON shows the flash prompt and OFF
     * hides it.
     */
    @Override
    public void onFlashStateChange(boolean opened) {
        mMainHandler.post(() -> {
            Log.d(TAG, "cyflash onFlashStateChange flash:"+opened);
            mCurFlashOn = opened;
            if (opened) {
                mAppController.getHintManager().showFlashTopPrompt(OneCamera.Flash.ON);
            } else {
                mAppController.getHintManager().hideFlashTopPrompt(false);
            }
        });
    }

    /**
     * Repeated reports of the current state are dropped; a change updates the AUTO icon and the UI
     * HDR state on the main thread.
     */
    @Override
    public void onHdrStateChanged(boolean opened) {
        // Skip when the HDR state hasn't changed
        if (mCurHdrOn == opened) {
            return;
        }
        Log.d(TAG, "onHdrValueChanged:" + opened);
        mMainHandler.post(() -> {
            mCurHdrOn = opened;
            mAppController.getButtonManager().updateHdrAutoIcon(mCurHdrOn);
            mUIController.setHdrState(opened);
        });

    }

    @Override
    public boolean isFlashOn() {
        return mCurFlashOn;
    }

    @Override
    public boolean isHdrOn() {
        return mCurHdrOn;
    }

    /**
     * Looks only at ranges whose upper bound is 30. compareTo of upper against lower gives 1 when
     * upper exceeds lower, so the first such range wins, and index 0 is used when none qualifies.
     * E.g. [15,15], [30,30], [15,30], [7,30] selects [15,30]. Returns null when no ranges are
     * listed.
     */
    protected Range<Integer> getPreviewFpsRange() {
        Range<Integer> previewFpsRange = null;
        Range<Integer>[] previewFpsRanges = mCameraCharacteristics.getSupportedPreviewFpsRange();
        if (previewFpsRanges != null && previewFpsRanges.length > 0) {
            int selectedRangeIdx = 0;
            int selectedRangeSize = 0;
            for (int i = 0; i < previewFpsRanges.length; i++) {
                if (previewFpsRanges[i].getUpper() == 30) {
                    int currentSize = previewFpsRanges[i].getUpper().compareTo(previewFpsRanges[i].getLower());
                    if (selectedRangeSize < currentSize) {
                        selectedRangeSize = currentSize;
                        selectedRangeIdx = i;
                    }
                }
            }
            previewFpsRange = previewFpsRanges[selectedRangeIdx];
        }
        Log.d(TAG, " --> updateAETargetFpsRange --> previewFpsRange = " + previewFpsRange);
        return previewFpsRange;
    }

    /**
     * The flash button stays disabled only if already disabled during super or optical zoom;
     * otherwise it is enabled. HDR ON, or AUTO with HDR reported on, shows the HDR ON prompt and
     * OFF hides it; flash follows the same rule with mCurFlashOn. AUTO with nothing reported
     * leaves the prompt as is.
     */
    protected void changeHdrFlashStateIfNeeded() {
        if (mAppController.getButtonManager().isButtonShown(0)) {
            if (!mAppController.getButtonManager().isButtonEnable(0) && (mSuperZoomIn || mOpticalZoomOn)) {
                mAppController.getButtonManager().disableButton(0);
            } else {
                mAppController.getButtonManager().enableButton(0);
            }
        }
        if (mAppController.getButtonManager().isButtonShown(5)) {
            OneCamera.HDR hdr = OneCamera.HDR.decodeSettingsString(
                    mSettingsManager.getString(mAppController.getCameraScope(), "pref_camera_hdr_key"));
            if (getHardwareSpec().isHdrSupported()
                    && (hdr == OneCamera.HDR.ON || (hdr == OneCamera.HDR.AUTO && mCurHdrOn))) {
                // Show "HDR ON" hint when light status changed
                mAppController.getHintManager().showHdrTopPrompt(OneCamera.HDR.ON);
            } else if (!getHardwareSpec().isHdrSupported()
                    || hdr == OneCamera.HDR.OFF) {
                mAppController.getHintManager().hideHdrTopPrompt(true);
            }
        }
        if (mAppController.getButtonManager().isButtonShown(0)) {
            OneCamera.Flash flash = OneCamera.Flash.decodeSettingsString(
                    mSettingsManager.getString(mAppController.getCameraScope(), "pref_camera_flashmode_key"));
            if (getHardwareSpec().isFlashSupported()
                    && (flash == OneCamera.Flash.ON || (flash == OneCamera.Flash.AUTO && mCurFlashOn))) {
                // Show "flash on" hint when light status changed
                mAppController.getHintManager().showFlashTopPrompt(OneCamera.Flash.ON);
            } else if (!getHardwareSpec().isFlashSupported()
                    || flash == OneCamera.Flash.OFF) {
                mAppController.getHintManager().hideFlashTopPrompt(true);
            }
        }
    }

    /**
     * Ignored until the camera texture is ready. On the main thread, faces are cleared when none
     * are found or a tap focus is active; otherwise the focus ring is cleared and boxes drawn
     * against the given camera bounds.
     */
    @Override
    public void onFaceDetected(Face[] faces, Rect cameraBound) {
        if (!mTextureManager.isCameraTextureReady()) {
            return;
        }
        //If focus lock, don't show FaceBeauty
        mMainHandler.post(() ->{
            if (faces == null || faces.length == 0 || !mFocusController.isPassiveScan()) {
                mUIController.clearFaces();
                return;
            }
            mFocusController.clearFocusIndicator(true);
            mUIController.updateCameraBound(cameraBound);
            mUIController.onFaceDetection(faces);
        });
    }

    @Override
    public void onFaceDetected(int numFaces, Face[] faces) {
        //// do nothing and abandon this method
    }

    @Override
    public void onUpdateDumpInfo(String info) {
        mMainHandler.post(()-> mUIController.updateDumpInfo(info));
    }

    /**
     * Sends the new rotation to the preview processor and, when configured, to the ARC HDR
     * algorithm; nothing is pushed to the camera here.
     */
    public void updateArcsoftOrientation(int rotation) {
        PreviewFrameProcessor.updateARCOrientationValue(rotation);
        if (mAlgoParams != null && mAlgoParams.arcHdr != null) {
            mAlgoParams.arcHdr.updateParams2(rotation);
        }
    }

    /**
     * Requires an open camera; this and the next two methods delegate directly to mCamera.
     */
    protected void startContinuousShot(OneCamera.ContinuousShotCallback callback) {
        mCamera.startContinuousShot(callback);
    }

    protected void stopContinuousShot() {
        mCamera.stopContinuousShot();
    }

    protected void onContinuousStopped() {
        mCamera.onContinuousStopped();
    }

    /**
     * True while the capture manager has sequence frames pending or the open camera has queued
     * work; pause uses this to keep the camera open.
     */
    @Override
    public boolean hasUnfinishedCapture() {
        boolean ret = ImageCaptureManager.getInstance().hasUnfinishedSeqFrame();
        ret |= mCamera != null ? mCamera.hasUnfinishedQueue() : false;
        Log.d(TAG, "hasUnfinishedCapture :" + ret);
        return ret;
    }

    /**
     * The bottom bar stops its timer animation even when paused, but no picture is taken then.
     */
    @Override
    public void onCountDownFinished() {
        mUIController.animateBottomBarToTimerStop();
        if (mPaused) {
            return;
        }
        Log.d(TAG, "google assistant launch:"
                    + CTSHelper.isGoogleAssistantLaunch(mActivity)
                    + ",camera open only:"
                    + CTSHelper.isGoogleAssistantCameraOpenOnly(mActivity));
        // In assistant mode a picture is taken unless the launch only opens the camera, and the
        // app returns to normal mode either way.
        if (mAppController.isGoogleAssistantMode()) {
            if (!CTSHelper.isGoogleAssistantCameraOpenOnly(mActivity)) {
                DataUtils.getInstance().setCallFrom(DataUtils.CallFrom.VOICE);
                takePictureNow();
            }
            mAppController.changeToNormalMode();
        } else {
            takePictureNow();
        }
    }

    /**
     * With camera sound on or forced, a 3-second countdown plays the increase sound at 3 and 2 and
     * the final sound at 1. Each tick also cancels a pending focus reset, so focus holds through
     * the countdown.
     */
    @Override
    public void onRemainingSecondsChanged(int remainingSeconds) {
        if (mSettingsManager.getBoolean("default_scope", "pref_camera_sound_key") ||
            ApiHelper.isForceCameraSound()) {
            if (remainingSeconds == 1) {
                mAppController.getSoundPlayer().playTimerFinalSound();
            } else if (remainingSeconds > 1) {
                mAppController.getSoundPlayer().playTimerIncreaseSound();
            }
        }
        mMainHandler.removeCallbacks(mResetFocusRunnable);
    }

    /**
     * Returns true only when a countdown was running. Canceling restores the bottom bar and, for
     * an unlocked tap focus, schedules the return to continuous AF 3000 ms later.
     */
    protected boolean cancelCountDown() {
        if (mUIController.isCountingDown()) {
            mUIController.cancelCountDown();
            mUIController.animateBottomBarToTimerStop();
            if (!mFocusController.isPassiveScan() && !mFocusController.isFocusLocked()) {
                mMainHandler.removeCallbacks(mResetFocusRunnable);
                mMainHandler.postDelayed(mResetFocusRunnable,
                        FOCUS_RESET_DELAY_WHEN_CAPTURE);
            }
            return true;
        }

        return false;
    }

    /**
     * Stores warm startup data under the camera id reported with it.
     */
    @Override
    public void onWarmStartChanged(OneCamera.WarmStartupData warmStartupData, int id) {
        mSettingsManager.setWarmStartupData(id, warmStartupData);
    }

    /**
     * Pen click and long click are ignored in multi-window; otherwise a click captures and a long
     * click switches camera.
     */
    @Override
    public void onPenClicked() {
        if (mDisplayManager.getMIsMultiWindow()) {
            return;
        }
        performCapture();
    }

    @Override
    public void onPenLongClicked() {
        if (mDisplayManager.getMIsMultiWindow()) {
            return;
        }
        switchCameraForGesture();
    }

    /**
     * Retries the open after a failure or disconnect, with all input disabled while the camera
     * opens.
     */
    @Override
    public void onInUseViewClicked() {
        mUIController.setDisableAllUserInteractions(true);
        mUIController.setDisableShutterAllUserInteractions(true);
        mUIController.setDisableModeScrollerAction(true);
        mUIController.setDisableSnapShotAction(true);
        openCamera();
    }

    /**
     * Stores the latest ISO in the preview parameters; registered instead of the HDR state
     * listener when HDR_CHECKER_TEX_SUPPORT is supported.
     */
    @Override
    public void onISOChanged(int value) {
        mPreviewParams.iso = value;
    }

    @Override
    public void onShutterButtonFocus(boolean pressed) {
    }

    @Override
    public void onShutterButtonLongPressed() {
    }
}

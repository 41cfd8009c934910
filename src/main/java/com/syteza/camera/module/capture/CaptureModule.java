/*
 * Runs the still-photo capture mode: it builds the camera, algorithm and preview-texture
 * parameters, turns shutter presses into single shots, countdowns or bursts, and reacts to sensor
 * callbacks. getInitializeParameters and getInitializeAlgoParameters store their results in
 * mParameters and mAlgoParams. Later callbacks (lux, lens position, AI scene classify, HDR
 * checker, setting toggles) change these objects or mPreviewParams and push them back through
 * updateParameters or updateAlgoParams. Preview frames drive a shared mFrameCount, which gates QR
 * scanning to every tenth frame and holds off AI scene hints for the first twenty. A long press on
 * phone builds is a two-step handshake: the press arms a flag, and onSessionDone retries the burst
 * once the first shot finishes. OCR has two paths: one sends the preview to an external lens
 * service, the other runs the in-app OcrPreview, and resetOcrUI undoes what the OCR click changed.
 */
package com.syteza.camera.module.capture;

import android.app.KeyguardManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.hardware.camera2.params.Face;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import com.syteza.camera.CameraIntentReceiver;
import com.syteza.camera.R;
import com.syteza.camera.app.AppFeatures;
import com.syteza.camera.app.CameraDeviceInfo;
import com.syteza.camera.app.IAppController;
import com.syteza.camera.app.ICameraAppUI;
import com.syteza.camera.app.OrientationManager;
import com.syteza.camera.app.UISpec;
import com.syteza.camera.capture.AlgoController;
import com.syteza.camera.capture.data.AlgoConfig;
import com.syteza.camera.capture.data.CaptureType;
import com.syteza.camera.capture.data.HdrCaptureParams;
import com.syteza.camera.capture.data.SequenceFrame;
import com.syteza.camera.developer.common.ApiHelper;
import com.syteza.camera.developer.debug.DebugPropertyHelper;
import com.syteza.camera.developer.debug.Log;
import com.syteza.camera.developer.performance.PerformanceTest;
import com.syteza.camera.device.CameraId;
import com.syteza.camera.hardware.HardwareSpec;
import com.syteza.camera.lcaf.ocr.OcrPreview;
import com.syteza.camera.lcaf.qr.QrPreview;
import com.syteza.camera.manager.ButtonManager;
import com.syteza.camera.manager.HintManager;
import com.syteza.camera.module.BaseModuleUI;
import com.syteza.camera.module.MultiBaseModule;
import com.syteza.camera.module.OpenCameraCloseLock;
import com.syteza.camera.one.OneCamera;
import com.syteza.camera.renderer.algo.PreviewParams;
import com.syteza.camera.renderer.algo.TextureSize;
import com.syteza.camera.session.CaptureSession;
import com.syteza.camera.settings.SettingsManager;
import com.syteza.camera.ui.focus.FocusController;
import com.syteza.camera.util.AccessibilityHelper;
import com.syteza.camera.util.CTSHelper;
import com.syteza.camera.util.CameraUtil;
import com.syteza.camera.util.DataUtils;
import com.syteza.camera.util.PhotoAndVideoDataInfo;
import com.syteza.camera.util.Size;
import com.syteza.camera.util.Utils;
import com.syteza.camera.util.VoiceCaptureHelper;
import com.syteza.camera.widget.GlorifyTab;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import zui.app.ProgressDialogX;

/**
 * Capture mode.
 */
public class CaptureModule extends MultiBaseModule implements OneCamera.LuxValueChangeListener,
        OneCamera.ContinuousShotCallback, OneCamera.TofDistanceListener, OneCamera.IntentCaptureListener,
        OrientationManager.OnARCOrientationChangeListener,
        OneCamera.LensPositionValueChangeListener, HintManager.OnShowBottomClickHintListener {

    private static final Log.Tag TAG = new Log.Tag("CaptureModule");

    // Camera modes.
    private static final int CAMERA_MODE_TEXT = 7;
    /**
     * These codes and CAMERA_MODE_TEXT are the values mAiMode holds. switchAiMode maps each one to
     * a mode index for onModeSelected when the user taps the AI hint; any other value does
     * nothing.
     */
    private static final int CAMERA_MODE_NIGHT = 8;
    private static final int CAMERA_MODE_PORTRAIT = 9;
    private static final int CAMERA_MODE_MACRO = 10;

    // Auto optimized capture thresholds.
    private static final int AUTO_OPTIMIZED_THRESHOLD_LOWLIGHT = 180;
    private static final int AUTO_OPTIMIZED_THRESHOLD_HIGHTLIGHT = 200;
    private static final int AUTO_OPTIMIZED_TRIGGER = 45;
    private static final int AUTO_OPTIMIZED_FIRST_TRIGGER = 15;

    private static final float INVALID_LUX_VALUE = -1.0F;

    /**
     * computeStableTofChangeSwitch treats a distance reading at or below this as close. Thirty
     * close readings in a row are needed before onTofDistanceChange selects the TOF mode.
     */
    private static final int TOF_ENTER_MACRO_DISTANCE = 100;

    /**
     * onContinuousShotUpdated stops the burst once the reported count reaches this value. For
     * example, a count of 50 while mInContinuousShot is still true stops the burst and shows 50.
     */
    private static final int CONTINUOUS_SHOT_LIMIT = 50;

    /**
     * Created in init only when live photo is supported. destroy, pause and startMotionVideo check
     * mIsLivePhotoSupport before touching it.
     */
    private MotionVideoRecorder mMotionVideoRecorder;
    /**
     * Set inside the storage-check callback when a burst actually starts, and cleared by
     * stopContinuous. Shutter release, pause and the count limit read it to decide whether a burst
     * must be stopped.
     */
    private boolean mInContinuousShot;

    // UI related
    private boolean mShutterButtonLongPressed;
    /**
     * Created in init. resume registers it as a preview-area size listener and pause unregisters
     * it; getUI returns it to the base module.
     */
    protected CaptureModuleUI mUI;

    private static final String DATA_URI = "DATA_URI";
    private static final String DATA_PREVIEW_WIDTH = "DATA_PREVIEW_WIDTH";
    private static final String DATA_PREVIEW_HEIGHT = "DATA_PREVIEW_HEIGHT";

    /**
     * Last lux value reported by the back camera. onLensPositionValueChanged compares it with 450
     * to choose between the night hint and the macro or portrait checks.
     */
    private int mLux;
    private int mTofEnterMacroCounter = 0;
    /**
     * Scene class that mBstAiCallback last acted on, or -1 for none. The macro hint in
     * onLensPositionValueChanged fires only while it is -1, and resume, resetBstUI and disabling
     * AI all reset it to -1.
     */
    private int bstAiSceneClassify = -1;
    private int mAiMode;
    /**
     * Counts lens-position readings in the range 0 to 9 while lux is below 450. The macro hint
     * needs the count to pass 15, so it fires on the sixteenth such reading.
     */
    private int mLensCount = 0;
    /**
     * mIsPortraitScene, mIsNightScene and mIsMacroScene latch once their hint is posted, so
     * repeated sensor callbacks do not post it again. resetAiModeScene clears all three together
     * with mIsEnhance.
     */
    private boolean mIsPortraitScene;
    private boolean mIsNightScene;
    private boolean mIsMacroScene;
    /**
     * True when the last processed classify callback reported class 9. The lens-position portrait
     * hint requires it, and resetAiModeScene does not clear it.
     */
    private boolean mIsAiPortraitScene;
    /**
     * Gates the generic scene hint in mBstAiCallback. resetAiModeScene clears it; the
     * lens-position fallback branch and every pad-build callback set it again.
     */
    private boolean mIsEnhance;
    /**
     * Resource entry names indexed by scene class. The AI callback resolves the entry for a class
     * to a string id at runtime through getIdentifier.
     */
    private String[] mSceneStr;
    /**
     * Last class that mBstAiCallback processed. A callback is only handled when its class differs
     * from this value, so a steady scene is processed once.
     */
    private int mAiClassify;
    /**
     * Preview frame counter, incremented per frame by processTextureFrame or by the YUV data
     * callback. doQrScan scans only when it is a multiple of 10, and AI hints wait until it
     * reaches BST_FRAMER_COUNT_THREAD. It is reset on pause, on switching to the back camera and
     * when AI is turned on.
     */
    private int mFrameCount = 0;
    /**
     * mBstAiCallback ignores scene changes until mFrameCount reaches this value. For example,
     * right after AI is enabled, frames 0 to 19 produce no hints.
     */
    private static final int BST_FRAMER_COUNT_THREAD = 20;

    // QR scan runs only once every this many frames.
    private static final int QR_DETECT_MAX_NUM_BETWEEN_FRAMES = 10;
    /**
     * Not final, because the OCR click turns it off to stop QR scanning and resetOcrUI re-reads
     * the feature flag to restore it.
     */
    private boolean mIsQrSupport;
    /**
     * Created in init only when QR is supported. Every other use is guarded by mIsQrSupport, or by
     * the ZXING_QR flag during the OCR click.
     */
    private QrPreview mQrPreview;
    private final boolean mIsLivePhotoSupport;

    // low light AI.
    private static final int STATE_HIGHT_LIGHT = 0;
    private static final int STATE_LOW_LIGHT = 1;

    /**
     * Read in init. When true, onShutterButtonClick captures on click instead of relying on the
     * press handling in onShutterButtonFocus.
     */
    protected boolean mIsAccessibilityEnabled = false;

    private final boolean mIsOcrSupport;
    private OcrPreview mOcrPreview;

    /**
     * Created lazily on the first showLoadingDialog call and reused afterwards.
     */
    private ProgressDialogX mLoadingDialog = null;

    /**
     * mVoiceCaptureHandler and mVoiceCaptureThread exist only between initVoiceCapture and
     * unInitVoiceCapture. The voice helper is initialised and destroyed on this thread.
     */
    private Handler mVoiceCaptureHandler;
    private HandlerThread mVoiceCaptureThread;

    /**
     * Loaded from the pref_ambient_light_state setting in init. On the front camera with
     * auto-optimized streams, STATE_HIGHT_LIGHT turns remosaic on in getInitializeParameters, and
     * restartPreview flips and saves it when the preview cannot be restarted.
     */
    private int mAutoOptimizedState = STATE_LOW_LIGHT;

    /**
     * Created on the first HDR checker callback, then updated in place on each later callback and
     * handed to the tablet HDR config.
     */
    private HdrCaptureParams mHdrCaptureParams;

    /**
     * Handed to VoiceCaptureHelper in initVoiceCapture. Before capturing it tags the capture
     * source as voice, which upLoadCaptureData later reports, and it does nothing while a
     * countdown is running.
     */
    private final Runnable mTakePhotoRunnable = new Runnable() {
        @Override
        public void run() {
            if (!mUIController.isCountingDown()) {
                DataUtils.getInstance().setCallFrom(DataUtils.CallFrom.VOICE);
                performCapture();
            }
        }
    };

    /**
     * Feature support is read once here. Of these flags, only mIsQrSupport can change later.
     */
    public CaptureModule(IAppController app, ICameraAppUI ui) {
        super(app, ui);
        mIsQrSupport = AppFeatures.supported(AppFeatures.Feature.ZXING_QR);
        mIsLivePhotoSupport = AppFeatures.supported(AppFeatures.Feature.LIVE_PHOTO);
        mIsOcrSupport = AppFeatures.supported(AppFeatures.Feature.OCR);
    }

    /**
     * Sets mUI, mFocusController and mCameraFacing (from the saved camera id) before super.init,
     * and does the rest of the setup after it returns.
     */
    @Override
    public void init(boolean createNew) {
        mUI = new CaptureModuleUI(mAppController, mUIController);
        mFocusController = new FocusController(mUI.getFocusRing(), mMainHandler);

        mCameraFacing = getFacingFromCameraId(mSettingsManager
                .getInteger("default_scope", "pref_camera_id_key"));

        Log.w(TAG, "set camera facing = " + mCameraFacing);

        mIsAccessibilityEnabled = AccessibilityHelper.isAccessibilityEnabled(mContext);

        super.init(createNew);

        // Returns the camera to continuous AF and clears manual focus and exposure UI. It is
        // posted after a burst ends (3000 ms after shutter release) and on a multi-window change
        // while focus is locked. The flash button is re-enabled if it is already enabled or if
        // neither super zoom-in nor optical zoom is active; otherwise it and the more-settings
        // flash entry are disabled.
        mResetFocusRunnable = () -> {
            if (!mPaused && mCamera != null) {
                mFocusController.clearFocusIndicator();
                mFocusController.resetExposureCompensation();
                mUIController.resumeFaceDetection();
                mCamera.resetToContinuousAF();
                resetAuxToCAFIfExist();
                // Button 0 is the flash button.
                if (mButtonManager.isButtonShown(0) && !mDisableFlash) {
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
        };

        GlorifyTab tab = mUIController.getGlorifyTab();
        if (tab != null) {
            tab.initTab(0,
                    getGlorifyTabListeners(0));
        }
        // STATE_LOW_LIGHT is the default when the setting has never been saved.
        mAutoOptimizedState = mSettingsManager.getInteger("default_scope",
                "pref_ambient_light_state", STATE_LOW_LIGHT);
        mCameraOpendSimulNeeded = false;
        if (mIsLivePhotoSupport) {
            mMotionVideoRecorder = new MotionVideoRecorder();
        }
        mAppController.getHintManager().setOnShowBottomClickHintClickListener(this);
        mSceneStr = mContext.getResources().getStringArray(R.array.bst_ai_scene);
        if (mIsOcrSupport) {
            // With the AI lens enabled, no OcrPreview is created and the OCR button sends the
            // preview bitmap to the lens service through process2SmartHunter instead.
            if (!ApiHelper.isAilensEnabled(mContext)) {
                mOcrPreview = new OcrPreview(mAppController, mUIController.getModuleUI(),
                        mAppController.getSettingsManager().getBoolean("default_scope",
                                "pref_dialog_has_shown_key"));
                mOcrPreview.setOcrResultStatusListener(new OcrPreview.OcrResultStatusListener() {
                    @Override
                    public void hintResult(int resid) {
                        mHintManager.showBottomHint(resid);
                    }

                    @Override
                    public void onOcrResetUI() {
                        // A result that arrives after the activity has paused is dropped, because
                        // pause has already rolled back the OCR UI.
                        if (mAppController.isPaused()) {
                            Log.w(TAG, "Activity paused before ocr result, do nothing!!!");
                            return;
                        }
                        mActivity.runOnUiThread(() -> {
                            resetOcrUI();
                        });
                    }

                    @Override
                    public void onOcrUpdateLoading(boolean isLoading) {
                        // Dialog show and dismiss are posted through runOnUiThread, because the
                        // listener may call in from any thread.
                        mActivity.runOnUiThread(() -> {
                            if (isLoading) {
                                showLoadingDialog();
                            } else {
                                dismissLoadingDialog();
                            }
                        });
                    }
                });
            }
        }
        if (mIsQrSupport) {
            mQrPreview = new QrPreview(mActivity, mUIController.getModuleUI());
        }
    }

    /**
     * Reverses what the local OCR click set up. It re-enables interaction and mode scrolling,
     * shows the sticky bottom bar, clears mIsDuringOcr so getUISpec shows the zoom switch again,
     * unlocks orientation and re-enables the OCR button.
     */
    private void resetOcrUI() {
        mUIController.resetToDefaultModuleUI();
        mUIController.setDisableModeScrollerAction(false);
        mUIController.showStickyBottom();
        mIsDuringOcr = false;
        mUIController.setDisableAllUserInteractions(false);
        dismissLoadingDialog();
        if (mOrientationManager.isOrientationLocked()) {
            mOrientationManager.unlockOrientation(mActivity);
        }
        mOcrPreview.hideOcrView();
        mUI.enableOcrButton();
        // The OCR click forced flash OFF, so the flash mode is restored from settings, or stays
        // OFF without flash hardware. The camera is updated only when the value actually changes.
        final OneCamera.Flash flash = getHardwareSpec().isFlashSupported() ? OneCamera.Flash.decodeSettingsString(
                mSettingsManager.getString(mAppController.getCameraScope(), "pref_camera_flashmode_key"))
                : OneCamera.Flash.OFF;
        if (mParameters != null && mParameters.flash != flash) {
            mParameters.flash = flash;
            if (mCamera != null) {
                mCamera.updateParameters(mParameters);
            }
        }
        // Restores the AI preview switch from the saved preference; the OCR click had forced it
        // OFF.
        if (AppFeatures.supported(AppFeatures.Feature.BST_AI_SUPPORT)) {
            mPreviewParams.bstAi = mSettingsManager
                    .getBoolean(mAppController.getModuleScope(), "pref_effect_ai") ? PreviewParams.ON
                            : PreviewParams.OFF;
        }
        // Re-reads QR support from the feature flag, because the OCR click set it to false to stop
        // doQrScan during OCR.
        mIsQrSupport = AppFeatures.supported(AppFeatures.Feature.ZXING_QR);
    }

    @Override
    public void destroy() {
        super.destroy();
        if (mIsLivePhotoSupport) {
            mMotionVideoRecorder.release();
        }
    }

    /**
     * On phone builds without accessibility, a click does nothing here: the capture already
     * happened in onShutterButtonFocus when the button was pressed.
     */
    @Override
    public void onShutterButtonClick() {
        if (mIsAccessibilityEnabled || AppFeatures.supported(AppFeatures.Feature.ZUI_PAD_COMPATIBLE)) {
            Log.d(TAG, "== [onShutterButtonClick] ==");
            performCapture();
        }
    }

    @Override
    public void onShutterButtonLongPressed() {
        boolean isAvailable = captureAvailable();
        Log.d(TAG, "onShutterButtonLongPressed isAvailableContinuousShot:" +
                isAvailableContinuousShot() +
                " captureavail:" + isAvailable +
                " mShutterButtonLongPressed:" + mShutterButtonLongPressed);
        // On pad builds the burst may start on the first call. On other builds the first long
        // press only arms mShutterButtonLongPressed, and onSessionDone calls this method again
        // after the press-triggered shot finishes; once the flag is armed, the availability check
        // no longer blocks.
        if (AppFeatures.supported(AppFeatures.Feature.ZUI_PAD_COMPATIBLE)) {
            if (!isAvailableContinuousShot()) {
                return;
            }
        } else {
            if (!isAvailableContinuousShot() && !mShutterButtonLongPressed) {
                return;
            }
        }
        // Arms the flag and waits for the next onSessionDone, either when the camera cannot
        // capture yet or on the first phone-build call. For example, a phone build with capture
        // available gets flag true and returns; after the session finishes it sees flag true and
        // available, clears the flag and starts the burst.
        if (!isAvailable || (!mShutterButtonLongPressed
                && !AppFeatures.supported(AppFeatures.Feature.ZUI_PAD_COMPATIBLE))) {
            mShutterButtonLongPressed = true;
            return;
        }
        mShutterButtonLongPressed = false;
        Log.d(TAG, "onShutterButtonLongPressed");
        // The burst starts only after the storage check succeeds, and a pause in between aborts
        // it. Interaction stays disabled until onContinuousCaptureStopped re-enables it, and any
        // pending focus reset is cancelled so AF is not reset during the burst.
        mAppController.getCameraStorageManager().runAfterCheckAvailable(() -> {
            if (mPaused)
                return;
            mUIController.animateBottomBarToBurstStart();
            mUIController.setDisableModeScrollerAction(true);
            mUIController.setDisableAllUserInteractions(true);
            mInContinuousShot = true;
            mMainHandler.removeCallbacks(mResetFocusRunnable);
            mUIController.pauseFaceDetection();

            startContinuousShot(this);
        });
    }

    /**
     * Runs the checks in order and the first failure wins. Beauty, effect, 48M, ratio and AI
     * failures show a bottom hint explaining the refusal; unfinished capture, front camera, motion
     * photo, countdown, closed camera and multi-window refuse silently apart from logging.
     */
    private boolean isAvailableContinuousShot() {
        if (hasUnfinishedCapture()) {
            Log.d(TAG, "hasUnfinishedCapture, cannot start burst capture");
            return false;
        }
        if (mCameraFacing == OneCamera.Facing.FRONT) {
            return false;
        }
        if (isMotionPhotoOn()) {
            return false;
        }
        if (mSettingsManager.getInteger("default_scope",
                "pref_camera_countdown_duration_key") > 0) {
            return false;
        }
        if (mCamera == null) {
            Log.w(TAG, "Not taking continuous picture since Camera is closed or action is not available.");
            return false;
        }
        if (AppFeatures.supported(AppFeatures.Feature.REMOSAIC_FOR_BACK)) {
            if (mSettingsManager.getBoolean("default_scope",
                    "pref_super_picture_back")) {
                Log.w(TAG, "Not taking continuous picture when 48M required.");
                mHintManager.showBottomHint(R.string.super_picture_cannot_use_burst_hint);
                return false;
            }
        }
        // Pad builds treat beauty as on when the pad beauty level is above 0; other builds ask the
        // settings manager for the beauty scope. Either way, active beauty blocks burst.
        OneCamera.FaceBeautyMode faceBeautyMode = AppFeatures.supported(AppFeatures.Feature.ZUI_PAD_COMPATIBLE)
                ? (mSettingsManager.getInteger(mAppController.getCameraScope(),
                        "pref_beauty_pad_level", 0) > 0
                        ? OneCamera.FaceBeautyMode.ON : OneCamera.FaceBeautyMode.OFF)
                : mSettingsManager.isBeautyFaceOn(getBeautyScope())
                        ? OneCamera.FaceBeautyMode.ON : OneCamera.FaceBeautyMode.OFF;
        if (faceBeautyMode != OneCamera.FaceBeautyMode.OFF) {
            Log.d(TAG, "onShutterButtonLongPressed => failed : face beauty is on!");
            mHintManager.showBottomHint(R.string.facebeauty_active_cannot_use_burst_hint);
            return false;
        }

        boolean isEffectActive = mSettingsManager.getInteger(mAppController.getModuleScope(),
                "pref_effect_index") != 0;
        if (isEffectActive) {
            Log.d(TAG, "onShutterButtonLongPressed => failed : isEffectActive!!!");
            mHintManager.showBottomHint(R.string.effect_active_cannot_use_burst_hint);
            return false;
        }

        // A burst needs the UI ratio to be exactly 1; any other ratio refuses, although the log
        // prints mZoomValue.
        if (mUIController.getCurrentRatio() != 1) {
            Log.d(TAG, "onShutterButtonLongPressed => failed : mZoomValue is " + mZoomValue);
            mHintManager.showBottomHint(R.string.zoom_cannot_use_burst_hint);
            return false;
        }
        if (mDisplayManager.getMIsMultiWindow()) {
            return false;
        }

        if (AppFeatures.supported(AppFeatures.Feature.BST_AI_SUPPORT)
                && mSettingsManager.getBoolean(mAppController.getModuleScope(), "pref_effect_ai")) {
            mHintManager.showBottomHint(R.string.ai_cannot_use_burst_hint);
            return false;
        }
        return true;
    }

    /**
     * Completes the long-press handshake. It refreshes the capture-available state on whichever
     * camera drives the preview (the main camera, or the current aux camera after a zoom switch)
     * before retrying onShutterButtonLongPressed.
     */
    @Override
    public void onSessionDone(CaptureSession session) {
        Log.d(TAG, "onSessionDone longpress: " + mShutterButtonLongPressed);
        super.onSessionDone(session);
        if (mShutterButtonLongPressed && !AppFeatures.supported(AppFeatures.Feature.ZUI_PAD_COMPATIBLE)) {
            if (mSharedData.activeIdForPreview == mMainCameraId) {
                mCamera.updateCaptureAvailableState();
            } else {
                mAuxCameras[mCurrentAuxCameraId].updateCaptureAvailableState();
            }
            onShutterButtonLongPressed();
        }
    }

    @Override
    public void onSessionProgress(CaptureSession session) {
        Log.d(TAG, "onSessionProgress longpress: " + mShutterButtonLongPressed);
        super.onSessionProgress(session);
        // Keeps mode scrolling and all interaction locked while a long press is armed, so nothing
        // can change between the first shot and the burst.
        if (mShutterButtonLongPressed) {
            mUIController.setDisableModeScrollerAction(true);
            mUIController.setDisableAllUserInteractions(true);
        }
    }

    /**
     * Presses within 1000 ms of the last zoom action are ignored while zooming; for example, a
     * zoom at 5000 ms and a press at 5600 ms are dropped. A press during a countdown goes to
     * cancelCountDown, and when that returns true no capture follows. A positive countdown starts
     * the timer with this module as listener; otherwise the picture is taken immediately and the
     * listener is cleared.
     */
    @Override
    protected void performCapture() {
        if (mCamera != null && mUIController.isShutterEnabled()) {
            if (mZooming && System.currentTimeMillis() < mLatestZoomActionPoint + 1000) {
                return;
            }
            if (cancelCountDown()) {
                return;
            }
            Log.d(TAG, "performCapture :");
            int delay = getCountDownDuration();
            if (delay > 0) {
                mUIController.setCountDownStatusListener(this);
                mUIController.startCountDown(delay);
                mUIController.animateBottomBarToTimerStart();
            } else {
                mUIController.setCountDownStatusListener(null);
                takePictureNow();
            }
        }
    }

    /**
     * On phone builds pressing is what captures, with an accessibility announcement. Releasing
     * disarms the long-press flag and stops a running burst, posting the focus reset 3000 ms later
     * unless the focus controller is in passive scan or locked.
     */
    @Override
    public void onShutterButtonFocus(boolean pressed) {
        Log.d(TAG, "onShutterButtonFocus : pressed = " + pressed + ",mInContinuousShot:" + mInContinuousShot);
        if (pressed) {
            if (!AppFeatures.supported(AppFeatures.Feature.ZUI_PAD_COMPATIBLE)) {
                AccessibilityHelper.cvaaVoice(mContext, mAppController.getAndroidContext().getString(R.string.shoot_photo_cavv));
                performCapture();
            }
        } else {
            // Not taking a picture.
            mShutterButtonLongPressed = false;
            if (mInContinuousShot) {
                stopContinuous();
                if (!mFocusController.isPassiveScan() && !mFocusController.isFocusLocked()) {
                    mMainHandler.postDelayed(mResetFocusRunnable, 3000);
                }
            }
        }
    }

    /**
     * Beauty-selfie and assistant launches force the camera facing before the characteristics are
     * read. If that read fails, mShowErrorAndFinish is set and the method returns before
     * super.resume. The later updateCameraCharacteristics call covers the normal launch.
     */
    @Override
    public void resume() {
        if (mAppController.isBeautySelfieMode()) {
            Log.d(TAG, "Start to beauty camera");
            mCameraFacing = OneCamera.Facing.FRONT;
            mShowErrorAndFinish = !updateCameraCharacteristics();
            if (mShowErrorAndFinish) {
                return;
            }
        }
        if (mAppController.isGoogleAssistantMode()) {
            boolean openFront = CTSHelper.getGoogleAssistantFacing(mActivity);
            mCameraFacing = openFront ? OneCamera.Facing.FRONT : OneCamera.Facing.BACK;
            Log.d(TAG, "Start to google assistant mCameraFacing:" + mCameraFacing);
            mShowErrorAndFinish = !updateCameraCharacteristics();
            if (mShowErrorAndFinish) {
                return;
            }
        }
        initVoiceCapture();
        mAppController.addPreviewAreaSizeChangedListener(mUI);
        mZooming = false;
        mShowErrorAndFinish = !updateCameraCharacteristics();
        super.resume();
        mOrientationManager.setARCOriListener(this);
        mUIController.updateCountDownViewOriention();
        bstAiSceneClassify = -1;
        mAiClassify = -1;
        // QR scanning is resumed only for the back camera, matching the same condition in pause.
        if (mIsQrSupport && mCameraFacing != OneCamera.Facing.FRONT) {
            mQrPreview.onResume();
        }
    }

    /**
     * All three conditions are needed: the assistant app installed, the feature supported and the
     * preference on. The handler thread is created lazily and reused while it exists. The helper's
     * init runs on that thread and receives the main handler and mTakePhotoRunnable.
     */
    private void initVoiceCapture() {
        boolean isVoiceCaptureSupport =  ApiHelper.isAppInstalled(mContext, "com.lenovo.menu_assistant")
                && AppFeatures.supported(AppFeatures.Feature.VOICE_CAPTURE)
                && mSettingsManager.getBoolean("default_scope", "pref_voice_capture");
        if (isVoiceCaptureSupport) {
            if (mVoiceCaptureThread == null) {
                mVoiceCaptureThread = new HandlerThread("VoiceCapture");
                mVoiceCaptureThread.start();
                Looper looper = mVoiceCaptureThread.getLooper();
                if (looper != null) {
                    mVoiceCaptureHandler = new Handler(looper);
                }
            }
            mVoiceCaptureHandler.post(() -> {
                VoiceCaptureHelper.getInstance().init(mContext, mMainHandler, mTakePhotoRunnable);
            });
            mUIController.animateBottomBarToVoiceStart();
        }
    }

    /**
     * A running burst is stopped and its counter hidden before super.pause. Voice capture is torn
     * down after super.pause, and an active OCR session is rolled back through resetOcrUI.
     */
    @Override
    public void pause() {
        if (mIsQrSupport && mCameraFacing != OneCamera.Facing.FRONT) {
            mQrPreview.unInit();
        }
        if (mInContinuousShot) {
            mUI.hideContinuousCount();
            stopContinuous();
        }
        mAppController.getHintManager().hideBottomClickHint();
        mUIController.updateAllUI(264);
        mAppController.removePreviewAreaSizeChangedListener(mUI);
        mFrameCount = 0;
        mOrientationManager.removeARCOriListener();
        if (mIsLivePhotoSupport) {
            mMotionVideoRecorder.stop();
        }
        super.pause();
        unInitVoiceCapture();
        if (mIsOcrSupport) {
            if (!ApiHelper.isAilensEnabled(mContext)) {
                if (mOcrPreview.getOcrStatus()) {
                    resetOcrUI();
                }
            }
        }
    }

    /**
     * Re-evaluates the same three conditions as initVoiceCapture, so the preference must still be
     * on when this runs. The destroy task is posted before quitSafely; quitSafely still delivers
     * messages already due, so the destroy task runs before the thread ends.
     */
    private void unInitVoiceCapture() {
        boolean isVoiceCaptureSupport =  ApiHelper.isAppInstalled(mContext, "com.lenovo.menu_assistant")
                && AppFeatures.supported(AppFeatures.Feature.VOICE_CAPTURE)
                && mSettingsManager.getBoolean("default_scope", "pref_voice_capture");
        if (isVoiceCaptureSupport) {
            if (mVoiceCaptureHandler != null) {
                mVoiceCaptureHandler.post(() -> {
                    VoiceCaptureHelper.getInstance().destroy(mContext);
                });
            }
            if (mVoiceCaptureThread != null) {
                mVoiceCaptureThread.quitSafely();
                mVoiceCaptureThread = null;
                mVoiceCaptureHandler = null;
            }
            mUIController.animateBottomBarToVoiceStop();
        }
    }

    /**
     * Collects the back wide id and then the back tele id, each only when it parses to a number
     * above 0. getPipIds relies on this order. For example, wide "2" and tele "-1" give an array
     * holding only the wide camera.
     */
    @Override
    protected CameraId[] getAuxCameraIds() {
        List<CameraId> auxCameraIds = new ArrayList<>();
        CameraId backWide = CameraId.from(CameraDeviceInfo.getInstance().getBackWideId());
        if (backWide != null && Integer.parseInt(backWide.getValue()) > 0) {
            auxCameraIds.add(backWide);
        }

        CameraId backTele = CameraId.from(CameraDeviceInfo.getInstance().getBackTeleId());
        if (backTele != null && Integer.parseInt(backTele.getValue()) > 0) {
            auxCameraIds.add(backTele);
        }

        CameraId[] ids = new CameraId[auxCameraIds.size()];
        auxCameraIds.toArray(ids);
        return ids;
    }

    /**
     * Copies the main mParameters, then overrides fps, warm-startup data, preview and picture size
     * and beauty with values for this aux camera id. The result is also stored back into
     * mAuxParameters.
     */
    @Override
    protected OneCamera.Parameters getAuxInitializeParameters(OneCamera auxCamera) {
        OneCamera.Parameters params = new OneCamera.Parameters(mParameters);
        params.fpsRange = getAuxPreviewFpsRange(auxCamera);
        params.warmStartupData = mSettingsManager.getWarmStartupData(auxCamera.getCameraId());
        params.previewSize = mAuxParameters[auxCamera.getCameraId()].getPreviewSize();
        params.pictureSize = mAuxParameters[auxCamera.getCameraId()].getPictureSize();
        params.beautyParameters = getOneCameraBeautyParameters(getBeautyScope());
        mAuxParameters[auxCamera.getCameraId()].parameters(params);
        return params;
    }

    /**
     * Puts the main camera's legacy value first, followed by the aux ids in getAuxCameraIds order;
     * the length is the aux count plus 1. For example, main 0 with aux [2, 3] gives [0, 2, 3].
     */
    private int[] getPipIds() {
        CameraId[] auxIds = getAuxCameraIds();
        int[] ids = new int[auxIds.length + 1];
        ids[0] = getCameraId().getLegacyValue();
        for (int i = 0; i < auxIds.length; i++) {
            ids[i + 1] = auxIds[i].getLegacyValue();
        }
        return ids;
    }

    @Override
    protected AlgoController.Parameters getSecondInitializeAlgoParameters() {
        // Returns the same object that getInitializeAlgoParameters stored, so later changes to
        // mAlgoParams also reach the second camera.
        return mAlgoParams;
    }

    @Override
    protected void updatePictureAndPreviewSize() {
        // The recorder is stopped before the sizes change; onPreviewReady prepares it again with
        // the new preview size.
        if (isMotionPhotoOn()) {
            mMotionVideoRecorder.stop();
        }
        super.updatePictureAndPreviewSize();
    }

    private void prepareMotionVideoRecorder() {
        if (isMotionPhotoOn()) {
            // Passes the preview height, then the width, along with the shared EGL context, plus a
            // flag that is true for the front camera.
            mMotionVideoRecorder.prepare(mTextureManager.getMEGLContext(),
                    mTextureManager.getPreviewSize().getHeight(),
                    mTextureManager.getPreviewSize().getWidth(),
                    mCameraFacing == OneCamera.Facing.FRONT);
        }
    }

    @Override
    public void onPreviewReady() {
        super.onPreviewReady();
        prepareMotionVideoRecorder();
        startMotionVideo();
    }

    @Override
    protected void onCameraOpened() {
        Log.d(TAG, "onCameraOpened");
        // After super.onCameraOpened, mMainCameraId is parsed from the camera id and becomes the
        // active preview id, which onSessionDone uses to pick the camera to refresh.
        super.onCameraOpened();
        if (mCameraFacing == OneCamera.Facing.FRONT) {
            mActivity.runOnUiThread(() -> mAppController.getHintManager().hideBottomClickHint());
        }
        runInMainThread(() -> {
            initEffectValue();
        });
        updateArcsoftOrientation(mOrientationManager.getARCOrientation().getDegrees());
        updateSingleBokenOrientation();
        mMainCameraId = Integer.parseInt(getCameraId().getValue());
        mSharedData.activeIdForPreview = mMainCameraId;
    }

    /**
     * Interaction is left disabled here on purpose. onContinuousCaptureStopped re-enables it once
     * the camera reports that the burst has really ended.
     */
    private void stopContinuous() {
        Log.d(TAG, "stopContinuous mInContinuousShot:" + mInContinuousShot);
        mInContinuousShot = false;
        stopContinuousShot();
        mUIController.resumeFaceDetection();
        mUIController.setDisableModeScrollerAction(true);
        mUIController.setDisableAllUserInteractions(true);
        mUIController.setDisableShutterAllUserInteractions(true);
        mUIController.setDisableSnapShotAction(true);
    }

    @Override
    public void onContinuousCaptureStarted() {
        // A forced shutter sound overrides the user's sound preference.
        if (ApiHelper.isForceCameraSound()){
            mAppController.getSoundPlayer().playForceShutterSound();
        } else if (mSettingsManager.getBoolean("default_scope",
                "pref_camera_sound_key")) {
            mAppController.getSoundPlayer().playBurstSound();
        }
    }

    @Override
    public void onContinuousShotUpdated(int count) {
        // Both branches show the count on the main thread. Only the limit branch stops the burst,
        // and it does so once, because stopContinuous clears mInContinuousShot.
        if (count >= CONTINUOUS_SHOT_LIMIT && mInContinuousShot) {
            mMainHandler.post(() -> {
                Log.d(TAG, "onContinuousShotUpdated");
                stopContinuous();
                mUI.showContinuousCount(count);
            });
        } else {
            mMainHandler.post(() -> {
                mUI.showContinuousCount(count);
            });
        }
    }

    /**
     * Called when the camera reports the burst finished. It schedules the focus reset unless focus
     * is passive or locked, re-enables all interaction that stopContinuous left off, and updates
     * the thumbnail only when a bitmap exists and at least one snapshot was saved.
     */
    @Override
    public void onContinuousCaptureStopped(Bitmap bitmap, int num_snapshot) {
        onContinuousStopped();
        if (!mFocusController.isPassiveScan() && !mFocusController.isFocusLocked()) {
            mMainHandler.post(mResetFocusRunnable);
        }
        mMainHandler.post(() -> {
            mUIController.resumeFaceDetection();
            mUIController.setDisableModeScrollerAction(false);
            mUIController.setDisableAllUserInteractions(false);
            mUIController.setDisableShutterAllUserInteractions(false);
            mUIController.setDisableSnapShotAction(false);
            if (bitmap != null && num_snapshot != 0) {
                mUIController.updateCaptureIndicatorThumbnail(bitmap);
            }
            mUIController.animateBottomBarToBurstStop();
            mUI.hideContinuousCount();
        });
    }

    /**
     * The final capture mode is FULL_CAPTURE_MODE for motion photo, NORMAL_CAPTURE_MODE when a countdown is set, and QUICK_CAPTURE_MODE
     * otherwise. On LOW_MEMORY builds, a front capture with HDR on is changed from QUICK_CAPTURE_MODE to NORMAL_CAPTURE_MODE.
     */
    @Override
    protected void buildCaptureParameters(SequenceFrame.Parameters params,
            CaptureSession session) {
        super.buildCaptureParameters(params, session);
        // Portrait-combine builds attach the current blur level on a 0 to 100 scale to every
        // capture.
        if (AppFeatures.supported(AppFeatures.Feature.PORTRAIT_CAPTURE_COMBINE)) {
            params.maxBlurLevel = 100;
            params.blurLevel = getBlurLevel();
        }
        if (mParameters.useShotToShot) {
            session.setCaptureMode(CaptureType.FULL_CAPTURE_MODE);
        }
        if (isMotionPhotoOn()) {
            session.setCaptureMode(CaptureType.FULL_CAPTURE_MODE);
            session.setMotionPhoto(true);
            mMotionVideoRecorder.setCaptureSession(session);
        } else {
            if (mSettingsManager.getInteger("default_scope",
                    "pref_camera_countdown_duration_key") > 0) {
                session.setCaptureMode(CaptureType.NORMAL_CAPTURE_MODE);
            } else {
                session.setCaptureMode(CaptureType.QUICK_CAPTURE_MODE);
            }
        }

        if (AppFeatures.supported(AppFeatures.Feature.LOW_MEMORY)) {
            if (session.getCaptureMode() == CaptureType.QUICK_CAPTURE_MODE
                    && mCameraFacing == OneCamera.Facing.FRONT && mParameters.hdr != OneCamera.HDR.OFF) {
                session.setCaptureMode(CaptureType.NORMAL_CAPTURE_MODE);
            }
        }
        // Beauty parameters are re-read for each capture, so the current slider level applies.
        params.beautyParameters = getOneCameraBeautyParameters(getBeautyScope());
    }

    @Override
    public void onSettingChanged(SettingsManager settingsManager, String key) {
        super.onSettingChanged(settingsManager, key);
        switch (key) {
            case "pref_live_photos_key":
                if ("on".equals(mSettingsManager.getString(
                        "default_scope", "pref_live_photos_key", "off"))) {
                    mAppController.getHintManager().showTopHint(R.string.live_photos_on);
                    // The preview is already running, so the recorder is prepared here rather than
                    // in onPreviewReady.
                    prepareMotionVideoRecorder();
                    startMotionVideo();
                    // While live photos are on, the watermark config is built with the "off"
                    // watermark value. Turning live photos off rebuilds it from settings through
                    // setWatermarkAlgoConfig. Both happen only once mAlgoParams exists.
                    if (mAlgoParams != null) {
                        String watermarkOff = mContext.getResources().getString(R.string.watermark_type_off_value);
                        mAlgoParams.watermark = new AlgoConfig(true, false, watermarkOff, mParameters.processType);
                    }
                } else {
                    mAppController.getHintManager().showTopHint(R.string.live_photos_off);
                    if (mAlgoParams != null) {
                        setWatermarkAlgoConfig(mAlgoParams);
                    }
                }
                break;
            default:
                break;
        }
    }

    private void startMotionVideo() {
        if (!isMotionPhotoOn()) {
            return;
        }
        if (mIsLivePhotoSupport) {
            mMotionVideoRecorder.start();
        }
    }

    @Override
    protected void processTextureFrame() {
        // In texture preview each frame is counted and may be QR-scanned here. YUV preview counts
        // and scans inside yuvPreviewDataCallback instead, so each frame is counted once. The
        // preview FBO texture then feeds the motion recorder when motion photo is on.
        if (!mIsYUVPreview) {
            mFrameCount++;

            int previewWidth = mPreviewBufferWidth;
            int previewHeight = mPreviewBufferHeight;
            doQrScan(mMainCameraId, previewWidth, previewHeight,
                    mOrientationManager.getDeviceOrientation().getDegrees());
        }
        if (!isMotionPhotoOn()) {
            return;
        }
        mMotionVideoRecorder
                .processFrame(mTextureManager.getPreviewFBO().getTexture());
    }

    @Override
    protected void takePictureNow() {
        super.takePictureNow();
        // Analytics are recorded after the capture request has been issued.
        upLoadCaptureData();
    }

    /**
     * Front captures record fill light and mirror settings; back captures record the AI scene and
     * flash. Picture size, HDR, blur, beauty, filter, zoom, timer, grid, location, watermark,
     * shutter source, live-photo index and window mode are recorded for both.
     */
    private void upLoadCaptureData() {
        PhotoAndVideoDataInfo info = new PhotoAndVideoDataInfo();

        String pkg = mActivity.getCallingPackage();
        if (null != pkg) {
            info.setPkg(pkg);
        }

        info.setType(DataUtils.CAMERA_MODULE.CAPTURE.ordinal());
        if (mCameraFacing == OneCamera.Facing.FRONT) {
            info.setPosition(DataUtils.CAMERA_POSITION.FRONT.ordinal());
            info.setBrightness(mSettingsManager.getString(mAppController.getModuleScope(),
                    "pref_fillin_level"));
            info.setMirror(mSettingsManager.getString(mAppController.getModuleScope(),
                    "pref_front_shooting_flip_key"));
        } else {
            info.setPosition(DataUtils.CAMERA_POSITION.BACK.ordinal());
            // Records "0" when AI is off, and otherwise the ordinal of the scene mapped from
            // mParameters.bstAiScene.
            info.setAiassistant(mSettingsManager.getBoolean(mAppController
                    .getModuleScope(), "pref_effect_ai") ? String.valueOf(DataUtils.getInstance().getBigDataForAI(mParameters.bstAiScene).ordinal()) : "0");
            // The stored flash string must exactly name a FLASH_STATUS constant, and the HDR
            // string an HDR_STATUS constant, because Enum.valueOf throws IllegalArgumentException
            // otherwise.
            info.setFlash(String.valueOf(DataUtils.FLASH_STATUS.valueOf(
                    mSettingsManager.getString(mAppController.getCameraScope(),
                            "pref_camera_flashmode_key"))
                    .ordinal()));
        }
        info.setCameraid(getCameraId().getValue());
        info.setPictureSize(getRatio().toString());
        info.setHdr(String.valueOf(DataUtils.HDR_STATUS.valueOf(
                mSettingsManager.getString(mAppController.getCameraScope(),
                        "pref_camera_hdr_key"))
                .ordinal()));
        info.setBokeh(String.valueOf(getBlurLevel()));
        info.setBeauty(String.valueOf(getBeautyLevel()));
        info.setFilter(String.valueOf(mSettingsManager.getInteger(
                mAppController.getModuleScope(), "pref_effect_index")));
        info.setZoom(String.valueOf(mPreviewParams.zoom));
        info.setCountdown(String.valueOf(mSettingsManager.getInteger(
                "default_scope", "pref_camera_countdown_duration_key")));
        info.setLine(mSettingsManager.getString("default_scope",
                "pref_camera_grid_lines"));
        info.setLocation(mSettingsManager.getString("default_scope",
                "pref_camera_recordlocation_key", String.valueOf(DataUtils.SettingSwitch.OFF.ordinal())));
        String waterMarkdata = mSettingsManager.getString(
                mAppController.getModuleScope(), "pref_camera_watermark");
        info.setWatermark(DataUtils.getInstance().getWaterMarkIndex(waterMarkdata));
        info.setShutter(String.valueOf(DataUtils.getInstance().getCallFrom().ordinal()));
        info.setDynamic(String.valueOf(mSettingsManager.getIndexOfCurrentValue(
                "default_scope", "pref_live_photos_key")));
        info.setWindow(mActivity.isInMultiWindowMode() ?
                        String.valueOf(DataUtils.WIN_STATUS.MULTIWINDOWMODE.ordinal()) :
                        String.valueOf(DataUtils.WIN_STATUS.NOMAL.ordinal()));
        DataUtils.getInstance().trackEvent(DataUtils.EventID.PHOTO_OR_VIDEO_INFO.getName(),
                DataUtils.getInstance().getTakeInfoContentValues(info));
    }

    /**
     * Acts only when optical zoom is enabled, and decides from mParameters.zoomValue rather than
     * the argument. Above 1, the tele camera (skipped when its id is -1) has its pending close
     * cancelled: if it is closed (null or state 0), the wide camera is closed if open and tele is
     * opened; if it is running (state 2), it is reconfigured. Below 1, the wide camera is opened
     * and tele is closed if open.
     */
    @Override
    protected void onZoomValueChanged(float zoom) {
        int backTeleId = Integer.parseInt(CameraDeviceInfo.getInstance().getBackTeleId());
        int backWideId = Integer.parseInt(CameraDeviceInfo.getInstance().getBackWideId());
        if (mParameters.opticalZoomEnable) {
            // An incoming zoom of 1.0 or more pins the digital zoom factor to 1.0.
            if (zoom >= 1.0f) {
                mParameters.morphoDcZoom = 1.0f;
            }

            // Camera states: 0 is closed, 2 is running.
            if (mParameters.zoomValue > 1.0f && backTeleId != -1) {
                mAuxCameraHandler.removeCallbacks(mAuxCameraCloseRunnable[backTeleId]);
                if (mAuxCameras[backTeleId] == null
                        || mSharedData.cameraStates[backTeleId] == 0) {
                    if (mSharedData.cameraStates[backWideId] != 0) {
                        mAuxCameraHandler.post(mAuxCameraCloseRunnable[backWideId]);
                    }
                    mAuxCameraHandler.post(mAuxCameraOpenRunnable[backTeleId]);
                } else if (mAuxCameras[backTeleId] != null
                        && mSharedData.cameraStates[backTeleId] == 2) {
                    mAuxCameraHandler.post(mAuxCameraConfigRunnable[backTeleId]);
                }
            }

            // At exactly 1.0 the preview goes back to the main camera's repeating request, and no
            // aux camera is opened.
            if (mParameters.zoomValue == 1.0f) {
                mParameters.morphoDcZoom = mParameters.zoomValue;
                mCamera.repeatingPreview();
            } else if (mParameters.zoomValue < 1.0f) {
                mAuxCameraHandler.removeCallbacks(mAuxCameraCloseRunnable[backWideId]);
                if (mAuxCameras[backWideId] == null
                        || mSharedData.cameraStates[backWideId] == 0) {
                    if (backTeleId != -1 && mSharedData.cameraStates[backTeleId] != 0) {
                        mAuxCameraHandler.post(mAuxCameraCloseRunnable[backTeleId]);
                    }
                    mAuxCameraHandler.post(mAuxCameraOpenRunnable[backWideId]);
                }
            }
        }
    }

    @Override
    protected void onReadyForCapture(OneCamera camera) {
        final boolean mainCameraInvolved = (mCamera == camera);
        // Only the main camera sets the zoom range. Front super zoom gives 0.6 to 1.0, and back
        // optical zoom gives 0.6 to the camera's maximum. The zoom list is rebuilt and the flash
        // button enabled if it is shown but disabled.
        if (mainCameraInvolved) {
            if (mCameraFacing == OneCamera.Facing.FRONT
                    && AppFeatures.supported(AppFeatures.Feature.FRONT_CAMERA_SUPER_ZOOM)) {
                mZoomMaxValue = 1.0f;
                mZoomMinValue = 0.6f;
            } else if (mParameters.opticalZoomEnable && AppFeatures.supported(AppFeatures.Feature.SUPER_ZOOM_IN)) {
                mZoomMinValue = 0.6f;
                mZoomMaxValue = mCamera.getMaxZoom();
            }
            mZoomValueList = setUpZoomValueList();
            if (mButtonManager.isButtonShown(0)
                    && !mButtonManager.isButtonEnable(0)) {
                mButtonManager.enableButton(0);
            }

            // An assistant launch with a positive timer, and not in open-only mode, starts the
            // countdown. Otherwise the assistant flag is dropped through changeToNormalMode.
            if (mAppController.isGoogleAssistantMode()) {
                int duration = CTSHelper.getTimerVoiceAssistant(mAppController.getActivity());
                if (duration > 0 && !CTSHelper.isGoogleAssistantCameraOpenOnly(mAppController.getActivity())) {
                    mUIController.setCountDownStatusListener(this);
                    mUIController.startCountDown(duration);
                    mUIController.animateBottomBarToTimerStart();
                } else {
                    mAppController.changeToNormalMode();
                }
            }
        }
        super.onReadyForCapture(camera);

        // The lux listener is set for any camera. The TOF listener is set only for the back camera
        // with the auto macro setting on, and the lens-position listener only for the back camera.
        // The TOF counter restarts from 0.
        camera.setLuxValueChangeListener(this);
        if (mCameraFacing == OneCamera.Facing.BACK
                && mSettingsManager.getBoolean("default_scope",
                        "pref_auto_macro_switch")) {
            camera.setTofDistanceListener(this);
        }
        if (mCameraFacing == OneCamera.Facing.BACK) {
            camera.setLensPositionValueChangeListener(this);
        }
        mTofEnterMacroCounter = 0;
        PerformanceTest.instance().endPerformanceTest(mCameraFacing == OneCamera.Facing.BACK ?
                PerformanceTest.TYPE.SWITCH_TO_BACK : PerformanceTest.TYPE.SWITCH_TO_FRONT);
    }

    /**
     * Front super zoom offers [1.0, 0.6]. Back super zoom-in with optical zoom offers [2.0, 1.0,
     * 0.6]. Every other case uses the base list.
     */
    @Override
    protected float[] setUpZoomValueList() {
        boolean isFrontCameraSuperZoom = AppFeatures.supported(AppFeatures.Feature.FRONT_CAMERA_SUPER_ZOOM);
        if (mCameraFacing == OneCamera.Facing.FRONT && isFrontCameraSuperZoom) {
            mShowTvMiddleOnly = false;
            return new float[] { 1.0f, 0.6f };
        } else {
            if (mParameters.opticalZoomEnable && AppFeatures.supported(AppFeatures.Feature.SUPER_ZOOM_IN)) {
                mShowTvMiddleOnly = false;
                return new float[] { 2.0f, 1.0f, 0.6f };
            }
            return super.setUpZoomValueList();
        }
    }

    @Override
    protected AlgoController.Parameters getInitializeAlgoParameters() {
        AlgoController.Parameters algoParams = super.getInitializeAlgoParameters();
        // getHardwareSpec always reports HDR support, so this block always runs. Back non-pad
        // builds get the arc HDR config, front non-pad builds the morpho config, and pad builds
        // with tablet HDR support get the tablet config, enabled when the pandora process is used
        // or HDR is not off.
        if (getHardwareSpec().isHdrSupported()) {
            OneCamera.HDR hdr = OneCamera.HDR.decodeSettingsString(mSettingsManager.getString(
                    mAppController.getCameraScope(), "pref_camera_hdr_key"));
            if (mCameraFacing == OneCamera.Facing.BACK
                    && !AppFeatures.supported(AppFeatures.Feature.ZUI_PAD_COMPATIBLE)) {
                algoParams.arcHdr = new AlgoConfig(mCameraFacing == OneCamera.Facing.BACK, true,
                        hdr, mParameters.processType);
            }
            if (mCameraFacing == OneCamera.Facing.FRONT
                    && !AppFeatures.supported(AppFeatures.Feature.ZUI_PAD_COMPATIBLE)) {
                algoParams.morphoHdr = new AlgoConfig(mCameraFacing == OneCamera.Facing.FRONT, true,
                        hdr, mParameters.processType);
            }
            if (AppFeatures.supported(AppFeatures.Feature.ZUI_PAD_COMPATIBLE)
                    && AppFeatures.supported(AppFeatures.Feature.TABLET_ARC_HDR_SUPPORT)) {
                algoParams.tabletArcHdr = new AlgoConfig(true,
                        AppFeatures.supported(AppFeatures.Feature.USE_PANADORA) || hdr != OneCamera.HDR.OFF,
                        hdr, mParameters.processType);
            }
        }
        algoParams.padBeauty = AppFeatures.supported(AppFeatures.Feature.FOTO_BEAUTY_SUPPORT)
                || AppFeatures.supported(AppFeatures.Feature.MEISHE_BEAUTY);
        algoParams.bstBoken = true;
        algoParams.bstFilterCapture = AppFeatures.supported(AppFeatures.Feature.BST_FILTER_SUPPORT);
        if (AppFeatures.supported(AppFeatures.Feature.MORPHO_SUPER_RESOLUTION_SUPPORT)) {
            algoParams.superResolution =
                    new AlgoConfig(true, false, mParameters.processType);
        }
        if (AppFeatures.supported(AppFeatures.Feature.ARC_LOWLIGHT_SHOT_SUPPORT)) {
            algoParams.arcsoftLowlightShot =
                    new AlgoConfig(true, true, mParameters.processType);
        }
        setEffectIdAlgoConfig(algoParams);
        // Kept in mAlgoParams so that the lux, AI, HDR and live-photo callbacks can change it and
        // push it back later.
        mAlgoParams = algoParams;
        return algoParams;
    }

    @Override
    protected OneCamera.Parameters getInitializeParameters() {
        OneCamera.Parameters cameraParams = new OneCamera.Parameters(OneCamera.Module.CAPTURE, mPictureSize,
                new Size(mPreviewBufferWidth, mPreviewBufferHeight));
        if (getHardwareSpec().isFlashSupported()) {
            cameraParams.flash = OneCamera.Flash.decodeSettingsString(mSettingsManager
                    .getString(mAppController.getCameraScope(), "pref_camera_flashmode_key"));
        } else {
            cameraParams.flash = OneCamera.Flash.OFF;
        }
        if (getHardwareSpec().isHdrSupported()) {
            cameraParams.hdr = OneCamera.HDR.decodeSettingsString(mSettingsManager
                    .getString(mAppController.getCameraScope(), "pref_camera_hdr_key"));
        }
        // The real zoom sent to the camera can differ from the UI zoom value; see getRealZoom.
        cameraParams.zoomValue = mZoomValue;
        cameraParams.realZoom = getRealZoom(mZoomValue);
        if (AppFeatures.supported(AppFeatures.Feature.ZUI_PAD_COMPATIBLE)
                && AppFeatures.supported(AppFeatures.Feature.BST_SINGLE_BOKEH_SUPPORT)) {
            cameraParams.blurMode = OneCamera.BlurMode.BST_BOKEN;
            cameraParams.blurLevel = getBlurLevel();
        }
        if (AppFeatures.supported(AppFeatures.Feature.ZUI_PAD_COMPATIBLE)
                && (AppFeatures.supported(AppFeatures.Feature.FOTO_BEAUTY_SUPPORT)
                || AppFeatures.supported(AppFeatures.Feature.MEISHE_BEAUTY))) {
            cameraParams.beautyPadLevel = getBeautyLevel();
        }

        // Gemini processing takes priority when both it and pandora are supported.
        if (AppFeatures.supported(AppFeatures.Feature.GEMINI_SUPPORT)) {
            cameraParams.processType = CaptureType.PROCESS_GEMINI;
        } else if (AppFeatures.supported(AppFeatures.Feature.USE_PANADORA)) {
            cameraParams.processType = CaptureType.PROCESS_PANDORA;
        }

        cameraParams.deviceOrientation = mOrientationManager.getDeviceOrientation().getDegrees();

        if (AppFeatures.supported(AppFeatures.Feature.YUV_CAPTURE)) {
            cameraParams.yuvCaptureNeeded = true;
        }

        if (mIsYUVPreview) {
            cameraParams.yuvPreviewNeeded = true;
            // Counts the frame, then skips QR scanning and the render request when the YUV update
            // took more than 30 ms. For example, an update that takes 42 ms returns early for that
            // frame.
            cameraParams.yuvPreviewDataCallback = (cameraId, data, copiedDataAlready) -> {
                long startTime = System.currentTimeMillis();
                mTextureManager.updateYUVData(cameraId, data, copiedDataAlready);
                long usedTime = System.currentTimeMillis() - startTime;
                mFrameCount++;
                if (usedTime > 30) {
                    Log.d(TAG, "block current request since updateYUVData takes too long time");
                    return;
                }
                int previewWidth = data.getWidth();
                int previewHeight = data.getHeight();
                doQrScan(cameraId, previewWidth, previewHeight, cameraParams.deviceOrientation);
                mTextureManager.requestTextureRender();
            };
        }


        // Optical zoom is possible only on the back camera, and super zoom only on the front, each
        // behind its feature flag.
        cameraParams.opticalZoomEnable = (mCameraFacing == OneCamera.Facing.BACK)
                && AppFeatures.supported(AppFeatures.Feature.SUPER_ZOOM_IN);
        cameraParams.superZoom = AppFeatures.supported(AppFeatures.Feature.FRONT_CAMERA_SUPER_ZOOM)
                && mCameraFacing == OneCamera.Facing.FRONT;

        cameraParams.reprocessNeeded = false;
        cameraParams.mIsJpegNeeded = true;
        // JPEG output defaults to on. With YUV capture it stays on for the back camera when YUV
        // continuous shot is unsupported, or when the debug JPEG dump is set; otherwise it is
        // turned off.
        if (cameraParams.yuvCaptureNeeded) {
            if ((mCameraFacing == OneCamera.Facing.BACK
                    && !AppFeatures.supported(AppFeatures.Feature.YUV_CONTINUOUS_SHOT))
                    || DebugPropertyHelper.isJpegCaptureDump()) {
                cameraParams.mIsJpegNeeded = true;
            } else {
                cameraParams.mIsJpegNeeded = false;
            }
        }

        // On the front camera, remosaic follows the auto-optimized light state. On the back
        // camera, the 48M preference turns remosaic on and also overrides the optical-zoom and
        // JPEG choices made above.
        if (mCameraFacing == OneCamera.Facing.FRONT
                && AppFeatures.supported(AppFeatures.Feature.AUTO_OPTIMIZED_CAPTURE_STREAMS)) {
            if (mAutoOptimizedState == STATE_HIGHT_LIGHT) {
                cameraParams.remosaicEnabled = true;
            }
        } else if (mCameraFacing == OneCamera.Facing.BACK
                && AppFeatures.supported(AppFeatures.Feature.REMOSAIC_FOR_BACK)
                && mSettingsManager.getBoolean("default_scope",
                        "pref_super_picture_back")) {
            cameraParams.remosaicEnabled = true;
            cameraParams.opticalZoomEnable = false;
            cameraParams.mIsJpegNeeded = false;
        }

        if (AppFeatures.supported(AppFeatures.Feature.PORTRAIT_CAPTURE_COMBINE)) {
            cameraParams.blurLevel = getBlurLevel();
            cameraParams.maxBlurLevel = 100;
        }
        cameraParams.flipNeeded = mCameraFacing == OneCamera.Facing.FRONT
                && mAppController.getSettingsManager().getBoolean("default_scope",
                        "pref_front_shooting_flip_key");
        cameraParams.captureWithMultiFrame = mSettingsManager
                .getBoolean("default_scope", "pref_ultimate_quality");
        // frontLight is true only when getFrontLight returns 25091, the same test getUISpec uses
        // for disableZoomScale.
        cameraParams.frontLight = getFrontLight() == 25091;
        cameraParams.fpsRange = getPreviewFpsRange();
        // Needs mCamera to be non-null when the parameters are built, because warm-startup data is
        // looked up by its camera id.
        cameraParams.warmStartupData = mSettingsManager.getWarmStartupData(mCamera.getCameraId());
        cameraParams.isFrontCamera = mCameraFacing == OneCamera.Facing.FRONT;
        cameraParams.beautyParameters = getOneCameraBeautyParameters(getBeautyScope());
        cameraParams.effectId = mSettingsManager.getInteger(
                mAppController.getModuleScope(), "pref_effect_index");
        if (AppFeatures.supported(AppFeatures.Feature.SUPER_ZOOM_IN)
                && mCameraFacing == OneCamera.Facing.BACK) {
            cameraParams.pipIds = getPipIds();
        }
        if (AppFeatures.supported(AppFeatures.Feature.FULL_SIZE_CROP_EDGE)) {
            if (ApiHelper.isMTKPlatform()) {
                cameraParams.cropYEdge = CROP_EDGE_HEIGHT;
            }
        }

        // The capture-intent callback is registered under the same conditions that create
        // mOcrPreview in init, so onCaptureIntentDone has a preview to use.
        if (AppFeatures.supported(AppFeatures.Feature.OCR)) {
            if (!ApiHelper.isAilensEnabled(mContext)) {
                cameraParams.intentCaptureCallback = this;
            }
        }

        // Stored as mParameters; shutter, OCR, zoom, flash and AI code change this same object
        // later.
        mParameters = cameraParams;
        return cameraParams;
    }

    @Override
    protected PreviewParams getInitializeTexAlgoParams() {
        PreviewParams params = super.getInitializeTexAlgoParams();
        // Texture algorithm switches: ON is on, OFF is off.
        if (AppFeatures.supported(AppFeatures.Feature.ZUI_PAD_COMPATIBLE)
                && (AppFeatures.supported(AppFeatures.Feature.FOTO_BEAUTY_SUPPORT)
                || AppFeatures.supported(AppFeatures.Feature.MEISHE_BEAUTY))) {
            params.beautyLevel = getBeautyLevel();
            params.switchBeauty = params.beautyLevel > 0 ? PreviewParams.ON : PreviewParams.OFF;
        }
        if (AppFeatures.supported(AppFeatures.Feature.BST_SINGLE_BOKEH_SUPPORT)) {
            params.blurLevel = getBlurLevel();
            params.bstSinglebokeh = params.blurLevel > 0 ? PreviewParams.ON : PreviewParams.OFF;
        }
        // AI scene detection is wired only for non-front cameras; mBstAiCallback receives its
        // results.
        if (AppFeatures.supported(AppFeatures.Feature.BST_AI_SUPPORT) && mCameraFacing != OneCamera.Facing.FRONT) {
            params.bstAi = mSettingsManager.getBoolean(mAppController
                    .getModuleScope(), "pref_effect_ai") ? PreviewParams.ON : PreviewParams.OFF;
            params.bstAiCallBack = mBstAiCallback;
        }
        params.filterId = mSettingsManager.getInteger(
                mAppController.getModuleScope(), "pref_effect_index");
        // The back camera passes the wide camera id as the morphoDC value, and the front camera
        // with super zoom passes ON. In both cases the zoom comes from getRealZoom.
        if (AppFeatures.supported(AppFeatures.Feature.MORPHO_DC_SUPPORT)) {
            if (mCameraFacing != OneCamera.Facing.FRONT) {
                params.morphoDC = Integer.parseInt(
                        CameraDeviceInfo.getInstance().getBackWideId());
            } else if (mCameraFacing == OneCamera.Facing.FRONT
                    && AppFeatures.supported(AppFeatures.Feature.FRONT_CAMERA_SUPER_ZOOM)) {
                params.morphoDC = PreviewParams.ON;
            }
            params.zoom = getRealZoom(mZoomValue);
        }

        if (AppFeatures.supported(AppFeatures.Feature.HDR_CHECKER_TEX_SUPPORT)) {
            OneCamera.HDR hdr = OneCamera.HDR.decodeSettingsString(mSettingsManager.getString(
                    mAppController.getCameraScope(), "pref_camera_hdr_key"));
            params.hdrChecker = hdr != OneCamera.HDR.OFF ? PreviewParams.ON : PreviewParams.OFF;
            params.hdrValue = hdr;
            // In AUTO mode a required flash forces the status to false. The tablet HDR config and
            // the lazily created capture params are then updated, the algorithm parameters pushed,
            // and in AUTO mode the state change reported.
            params.hdrCallBack = (status, intValues, floatValues) -> {
                if (mParameters.hdr == OneCamera.HDR.AUTO && mCamera != null) {
                    if (mCamera.getIsFlashRequired()) {
                        status = false;
                    }
                }
                // getInitializeAlgoParameters sets mAlgoParams.tabletArcHdr only on pad builds with
                // tablet HDR support; other builds have no tablet HDR to update.
                if (mAlgoParams.tabletArcHdr != null) {
                    mAlgoParams.tabletArcHdr.setStatus(status);
                }
                if (mHdrCaptureParams == null) {
                    mHdrCaptureParams = new HdrCaptureParams();
                }
                mHdrCaptureParams.update(intValues, floatValues, status);
                if (mAlgoParams.tabletArcHdr != null) {
                    mAlgoParams.tabletArcHdr.updateParams2(mHdrCaptureParams);
                }
                updateAlgoParams();
                if (mParameters.hdr == OneCamera.HDR.AUTO) {
                    onHdrStateChanged(status);
                }
            };
        }
        return params;
    }

    /**
     * Scans only for a back camera outside multi-window and external-display modes, with the QR
     * setting on, on frames where mFrameCount is a multiple of 10. Because the count is
     * incremented before this call, scans happen at counts 10, 20 and so on. The YUV path uses the
     * byte frame for cameraId with the given size; the texture path uses the int frame with
     * mTextureManager's own preview size.
     */
    private void doQrScan(int cameraId, int previewWidth, int previewHeight, int deviceOrientation) {
        if (mIsQrSupport && mCameraFacing != OneCamera.Facing.FRONT && !mDisplayManager.getMIsMultiWindow()
                && !mDisplayManager.getMIsExtMode()) {
            boolean isQrSettingsOpen = mSettingsManager.getBoolean("default_scope",
                    "pref_camera_qrcode_scan");
            boolean isQrDetectFrame = (mFrameCount % QR_DETECT_MAX_NUM_BETWEEN_FRAMES) == 0;

            if (!isQrSettingsOpen || !isQrDetectFrame) {
                return;
            }
            boolean isPcMode = mDisplayManager.getMIsPCMode();
            if (mIsYUVPreview) {
                byte[] nv12Crop = mTextureManager.getPreviewFrame(cameraId);
                if (nv12Crop != null) {
                    mQrPreview.renderPreview(deviceOrientation,
                        nv12Crop, previewWidth,
                        previewHeight, isPcMode, mActivity.hasWindowFocus());
                }
            } else {
                int[] nv21Frame = mTextureManager.getPreviewIntArray();
                TextureSize previewSize = mTextureManager.getPreviewSize();
                if (nv21Frame != null) {
                    mQrPreview.renderPreview(deviceOrientation,
                            nv21Frame, previewSize.getWidth(),
                            previewSize.getHeight(), isPcMode,
                            mActivity.hasWindowFocus());
                }
            }
        }
    }

    @Override
    public boolean closeCamera(boolean async) {
        // Listeners are detached only when the base close succeeded; otherwise nothing here
        // changes.
        if (!super.closeCamera(async)) {
            return false;
        }

        if (mCamera != null) {
            mCamera.setLuxValueChangeListener(null);
            mCamera.setTofDistanceListener(null);
            mCamera.setLensPositionValueChangeListener(null);
        }
        mTofEnterMacroCounter = 0;
        return true;
    }

    @Override
    public HardwareSpec getHardwareSpec() {
        // A new instance is built on each call. HDR is always reported as supported, and flash
        // follows the current camera characteristics.
        return new HardwareSpec() {
            @Override
            public boolean isFrontCameraSupported() {
                return mOneCameraManager.hasCameraFacing(OneCamera.Facing.FRONT);
            }

            @Override
            public boolean isFlashSupported() {
                return mCameraCharacteristics.isFlashSupported();
            }

            @Override
            public boolean isHdrSupported() {
                return true;
            }
        };
    }

    @Override
    public UISpec getUISpec() {
        HardwareSpec hardware = getHardwareSpec();
        // Defaults hide most controls and disable zoom. Only outside multi-window and
        // external-display modes are they turned on. Each call also rewrites the OCR and lens
        // flags on mUI.
        UISpec spec = new UISpec(mCameraFacing);
        spec.enableSwitchCamera = true;
        spec.cameraCallback = mCameraCallback;
        // When super zoom disables flash, the flash button is still shown, but disabled.
        spec.enableFlash = mCameraCharacteristics.isFlashSupported()
                && !disableFlashInSuperZoom();
        spec.forceShowFlash = disableFlashInSuperZoom();
        spec.hideSettings = true;
        spec.hideMoreSettings = true;
        spec.hideZoomSwitch = true;
        spec.disableZoom = true;
        spec.disableZoomScale = getFrontLight() == 25091;
        if (!mDisplayManager.getMIsMultiWindow() && !mDisplayManager.getMIsExtMode()) {
            spec.forceShowHdr = (mCameraFacing == OneCamera.Facing.BACK);
            spec.enableHdr = hardware.isHdrSupported();
            spec.showLivePhotos = mIsLivePhotoSupport
                    && mCameraFacing == OneCamera.Facing.BACK;
            spec.showBackRatios = isBackRatioConfig();
            spec.showFrontRatios = isFrontRatioConfig();
            spec.ratioCallback = getPictureRatioChange();
            spec.showFrontLight = mCameraFacing == OneCamera.Facing.FRONT;
            spec.frontLightCallback = getFrontLightCallback();
            if (PAD_COMPATIBLE) {
                spec.showBeautyFace = true;
                spec.beautyFaceCallback = getBeautyFaceCallback();
                spec.showEffectFilter = true;
                spec.effectFilterCallback = getEffectFilterCallback();
            } else {
                spec.showGlorifyMagicStick = true;
                spec.glorifyMagicStickCallback = getGlorifyMagicStickCallback();
            }
            spec.showAutoEnhanced = mCameraFacing != OneCamera.Facing.FRONT;
            spec.showExpandedAutoEnhanced = mCameraFacing != OneCamera.Facing.FRONT;
            spec.autoEnhancedCallback = getAutoEnhancedCallback();
            // Zoom switching is hidden and disabled on a front camera without super zoom, and
            // always while OCR is running.
            spec.hideZoomSwitch = (!AppFeatures.supported(AppFeatures.Feature.FRONT_CAMERA_SUPER_ZOOM)
                            && mCameraFacing == OneCamera.Facing.FRONT) || mIsDuringOcr;
            spec.disableZoom = (!AppFeatures.supported(AppFeatures.Feature.FRONT_CAMERA_SUPER_ZOOM)
                            && mCameraFacing == OneCamera.Facing.FRONT) || mIsDuringOcr;
            spec.showBlurLevel = AppFeatures.supported(AppFeatures.Feature.PORTRAIT_CAPTURE_COMBINE);
            spec.blurCallback = getBlurLevelCallback();
            spec.hideMoreSettings = false;
            spec.showExpandedFrontLight = mCameraFacing == OneCamera.Facing.FRONT;
            spec.showExpandedLivePhotos = mIsLivePhotoSupport
                    && mCameraFacing == OneCamera.Facing.BACK;
            spec.showExpandedFrontCameraFlip = (mCameraFacing == OneCamera.Facing.FRONT);
            spec.showExpandedVoiceCapture = ApiHelper.isAppInstalled(mContext, "com.lenovo.menu_assistant")
                    && AppFeatures.supported(AppFeatures.Feature.VOICE_CAPTURE);
            spec.voiceCaptureCallback = getVoiceCaptureCallback();
            spec.enableExpandedSelfTimer = true;
            spec.showExpandedBackRatios = isBackRatioConfig();
            spec.showExpandedFrontRatios = isFrontRatioConfig();
            spec.hideExpandedSettings = false;
            spec.enableExpandedGridLines = true;
            boolean isOcrModeStored = mSettingsManager
                    .getBoolean("default_scope", "pref_camera_ocr");
            // OCR is offered only when ApiHelper.isRow() is false, an OCR feature is present, the
            // stored OCR setting is on, the camera is not front-facing and the camera is not in
            // secure mode. When isRow() is true, the lens button is offered on the back camera
            // instead.
            mUI.mShowOcr = !ApiHelper.isRow() && (AppFeatures.supported(AppFeatures.Feature.OCR)
                    || AppFeatures.supported(AppFeatures.Feature.OCR_AILENS)) && isOcrModeStored
                    && mCameraFacing != OneCamera.Facing.FRONT && !mAppController.isSecureCamera();
            mUI.mOcrCallback = getOcrCallback();

            mUI.mShowGoogleLens = ApiHelper.isRow() && mCameraFacing == OneCamera.Facing.BACK;
            mUI.mGoogleLensCallback = getGoogleLensCallback();
        }
        return spec;
    }

    /**
     * True only when the feature is on, the camera is not front-facing and zoom is below 1. For
     * example, back camera at 0.6 gives true, so flash is disabled but still shown.
     */
    private boolean disableFlashInSuperZoom() {
        boolean isDisableFlashInSuperZoom = AppFeatures.supported(AppFeatures.Feature.DISABLE_FLASH_IN_SUPER_ZOOM);
        if (!isDisableFlashInSuperZoom) {
            return false;
        }

        if (mCameraFacing == OneCamera.Facing.FRONT) {
            return false;
        }
        return mZoomValue < 1.0f ? true : false;
    }

    private ButtonManager.IButtonCallback getVoiceCaptureCallback() {
        return (face) -> {
            if (mPaused) {
                return;
            }
            // The order matters because both voice methods re-read the preference. Enabling saves
            // it before initVoiceCapture; disabling tears down while the saved value is still on,
            // and saves it after.
            if (face > 0) {
                mSettingsManager.set("default_scope", "pref_voice_capture", face);
                initVoiceCapture();
            } else {
                unInitVoiceCapture();
                mSettingsManager.set("default_scope", "pref_voice_capture", face);
            }
        };
    }

    private View.OnClickListener getOcrCallback() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored while a capture is unfinished. Both paths record the click for
                // analytics.
                if (hasUnfinishedCapture() ) {
                    return;
                }
                if (AppFeatures.supported(AppFeatures.Feature.OCR_AILENS)
                        && ApiHelper.isAilensEnabled(mContext)) {
                    Bitmap thumbnail = mTextureManager.getPreviewBitmap(1);
                    if (thumbnail != null)
                        process2SmartHunter(thumbnail, mTextureManager.getPreviewSize());
                } else if (mOcrPreview != null) {
                    // Local OCR locks interaction and orientation, forces flash and AI off, and
                    // stops QR scanning before handing the preview bitmap to OcrPreview.
                    // resetOcrUI reverses each of these.
                    mIsDuringOcr = true;
                    mUI.disableOcrButton();

                    mUIController.setDisableAllUserInteractions(true);
                    showLoadingDialog();
                    mHintManager.hideBottomClickHint();
                    mHintManager.hideHint();
                    mUIController.hideStickyBottom();
                    mUIController.updateAllUI(219135);
                    if (!mOrientationManager.isOrientationLocked()) {
                        mOrientationManager.lockOrientation(mActivity);
                    }
                    final OneCamera.Flash flash = OneCamera.Flash.OFF;
                    if (mParameters != null && mParameters.flash != flash) {
                        mParameters.flash = flash;
                        if (mCamera != null) {
                            mCamera.updateParameters(mParameters);
                        }
                    }
                    mPreviewParams.bstAi = PreviewParams.OFF;
                    if (AppFeatures.supported(AppFeatures.Feature.ZXING_QR)) {
                        mIsQrSupport = false;
                        mQrPreview.onPause();
                    }
                    Bitmap thumbnail = mTextureManager.getPreviewBitmap(1);
                    mOcrPreview.process(thumbnail);
                }
                DataUtils.getInstance().trackEvent(DataUtils.EventID.OCR_BTN_CLICK.getName());
            }
        };
    }

    /**
     * The bitmap is rotated by transformOrient, plus 90 degrees in PC mode. It is written to a
     * fixed file name, replacing any earlier file, and the file URI and preview size are sent as
     * extras to the lens service. Any exception is only logged.
     */
    public void process2SmartHunter(Bitmap mThumbnail, TextureSize previewSize) {
        try {
            Bitmap bitmap = Utils.rotateBitmap(mThumbnail,
                    mAppController.getDisplayManager().getMIsPCMode() ? Utils.transformOrient() + 90
                            : Utils.transformOrient());
            new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault())
                    .format(new Date());
            File mThumbnailFile = new File(Utils.DIRECTORY, "OCR" + "_camera" + ".jpg");
            if (mThumbnailFile.exists()) {
                mThumbnailFile.delete();
            }
            Utils.bitmap2File(mThumbnailFile, bitmap);
            Uri uri = Uri.fromFile(mThumbnailFile);
            Log.d(TAG, "uri = " + uri.toString());

            int mPreviewWidth = previewSize.getWidth();
            int mPreviewHeight = previewSize.getHeight();
            Log.e(TAG, "camera preview size is w = " + mPreviewWidth + " , h = " + mPreviewHeight);

            Intent lensintent = new Intent();
            Bundle mBundle = new Bundle();
            mBundle.putInt(DATA_PREVIEW_WIDTH, mPreviewWidth);
            mBundle.putInt(DATA_PREVIEW_HEIGHT, mPreviewHeight);
            mBundle.putParcelable(DATA_URI, uri);
            lensintent.putExtras(mBundle);
            ComponentName componentName = new ComponentName("com.syteza.ai.lens","com.syteza.ai.lens.AILensService");
            lensintent.setComponent(ComponentName.unflattenFromString(componentName.flattenToString()));
            lensintent.setAction("com.syteza.ai.lens.camera");
            mContext.startService(lensintent);
        } catch (Exception e) {
            Log.e(TAG,"Interacting with AILensService happen wrong : "+ e.getMessage());
        }
    }

    private View.OnClickListener getGoogleLensCallback() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On a locked device, dismissal of the keyguard is requested first. Failures there
                // are only logged, and the lens intent is still launched with request code 257; a
                // missing activity is logged and ignored.
                try {
                    KeyguardManager keyguardManager = (KeyguardManager)mContext.getSystemService(Context.KEYGUARD_SERVICE);
                    if (keyguardManager != null) {
                        boolean isKeyguardLocked = keyguardManager.isKeyguardLocked();
                        if (isKeyguardLocked) {
                            keyguardManager.requestDismissKeyguard(mActivity, null);
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage());
                }

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("google://lens"));
                intent.setPackage("com.google.android.googlequicksearchbox");
                try {
                    mActivity.startActivityForResult(intent, 257);
                } catch (ActivityNotFoundException e) {
                    Log.w(TAG, "google lens not found, please check if Google is disabled in app management");
                }
            }
        };
    }

    @Override
    public void onCaptureIntentDone(byte[] data, String path, int orientation) {
        // Called only when the capture-intent callback was registered, under the same conditions
        // that create mOcrPreview.
        mOcrPreview.process(data, path, orientation);
    }

    private ButtonManager.IButtonCallback getAutoEnhancedCallback() {
        return (face) -> {
            if (mPaused) {
                return;
            }
            boolean aiEnable = false;
            if (face > 0) {
                aiEnable = true;
            } else {
                aiEnable = false;
            }
            // Enabling resets mFrameCount, so scene hints wait another 20 frames. Disabling clears
            // every classify state, so the next enable reports the scene again. The camera's
            // algorithm parameters are updated in both cases.
            if (aiEnable) {
                mHintManager.showTopHint(R.string.expandedsettings_ai_enhance);
                mPreviewParams.bstAi = PreviewParams.ON;
                mFrameCount = 0;
            } else {
                mHintManager.showTopHint(R.string.auto_enhance_off_desc);
                mPreviewParams.bstAi = PreviewParams.OFF;
                mHintManager.hideBottomClickHint();
                mHintManager.setAiScenceClassify(-1);
                mAiClassify = -1;
                bstAiSceneClassify = -1;
            }
            mSettingsManager.set(mAppController.getModuleScope(), "pref_effect_ai",
                    face > 0 ? true : false);

            mAlgoParams.bstAiCapture = aiEnable;
            mCamera.updateAlgoParams(mAlgoParams);
        };
    }

    private ButtonManager.IButtonCallback getFrontLightCallback() {
        return (face) -> {
            // Does nothing before the camera and parameters exist. On super-zoom builds the
            // preview scale listener is swapped to match the light state.
            if (mPaused || mParameters == null || mCamera == null) {
                return;
            }
            mParameters.frontLight = face > 0 ? true : false;
            mCamera.updateParameters(mParameters);
            if (AppFeatures.supported(AppFeatures.Feature.FRONT_CAMERA_SUPER_ZOOM)) {
                mUI.exchangePreviewScaleListener(face > 0 ? true : false);
            }
        };
    }

    @Override
    protected void initEffectValue() {
        super.initEffectValue();
    }

    @Override
    public boolean isAllCamerasReady() {
        // With super zoom-in on the back camera, the aux cameras also matter, so neither
        // open/close lock may be held.
        if (mCameraFacing == OneCamera.Facing.BACK && AppFeatures.supported(AppFeatures.Feature.SUPER_ZOOM_IN)) {
            return !OpenCameraCloseLock.INSTANCE.isMainCameraLocked()
                    && !OpenCameraCloseLock.INSTANCE.isAuxCameraLocked();
        } else {
            return super.isAllCamerasReady();
        }
    }

    @Override
    protected void switchCamera() {
        super.switchCamera();
        // Switching to the back camera clears the AI scene state and frame count. QR scanning is
        // paused for the front camera and resumed for the back.
        if (mCameraFacing == OneCamera.Facing.BACK) {
            resetBstUI();
            mFrameCount = 0;
        }
        mSlideManager.setFrontLightType(getFrontLight(), false);
        if (mIsQrSupport) {
            if (mCameraFacing == OneCamera.Facing.FRONT) {
                mQrPreview.onPause();
            } else {
                mQrPreview.onResume();
            }
        }
    }

    @Override
    public boolean switchCameraForGesture() {
        if (mShowErrorAndFinish) {
            return false;
        }

        // Allowed only when not paused, with no capture pending and the camera available. The
        // facing is inverted, its main id saved as the default camera, and the characteristics
        // refreshed before switchCamera.
        if (!mPaused
                && !hasUnfinishedCapture()
                && isCameraAvailable()) {
            PerformanceTest.instance().startPerformanceTest(
                    mCameraFacing == OneCamera.Facing.FRONT ?
                            PerformanceTest.TYPE.SWITCH_TO_BACK : PerformanceTest.TYPE.SWITCH_TO_FRONT );
            CameraIntentReceiver.vibrateForQuickCapture(mAppController.getAndroidContext());
            mUIController.setDisableAllUserInteractions(true);
            mUIController.setDisableShutterAllUserInteractions(true);
            mCameraFacing = OneCamera.Facing.invert(mCameraFacing);
            Log.w(TAG, "set camera facing #3 = " + mCameraFacing);
            final int cameraId = Integer.parseInt(CameraDeviceInfo.getInstance().getMainId(mCameraFacing));
            Log.d(TAG, "Start to switch camera. cameraId=" + cameraId);
            mSettingsManager.set("default_scope", "pref_camera_id_key", cameraId);
            mShowErrorAndFinish = !updateCameraCharacteristics();
            switchCamera();
            return true;
        }
        return false;
    }

    @Override
    public void onLuxValueChanged(int value) {
        // Super portrait uses hysteresis: it turns on above 380 and off below 365, and values in
        // between keep the previous state. For example, 370 after 400 stays on. Purple removal
        // turns on below 350.
        if (mCameraFacing == OneCamera.Facing.FRONT) {
            if (value > 380) {
                mAlgoParams.arcsoftSuperPortrait = true;
            } else if (value < 365){
                mAlgoParams.arcsoftSuperPortrait = false;
            }
            mAlgoParams.bstRemovePurple = value < 350
                    && mCameraFacing == OneCamera.Facing.FRONT;
        } else if (mCameraFacing == OneCamera.Facing.BACK) {
            mLux = value;
        }
    }

    /**
     * Runs on the main handler. When a restart is possible, it blurs and locks the UI, recomputes
     * sizes, resets AF unless passive, and starts the preview on the camera handler. Otherwise it
     * flips the auto-optimized light state and saves it.
     */
    private void restartPreview() {
        mMainHandler.post(() -> {
            if (!hasUnfinishedCapture() && isCameraAvailable()) {
                mUIController.showBlurUntilPreviewReady();
                mUIController.setDisableAllUserInteractions(true);
                mUIController.setDisableShutterAllUserInteractions(true);
                mUIController.setDisableModeScrollerAction(true);
                updatePictureAndPreviewSize();
                if (!mFocusController.isPassiveScan()) {
                    mMainHandler.removeCallbacks(mResetFocusRunnable);
                    mFocusController.resetExposureCompensation();
                    mCamera.resetToContinuousAF();
                    resetAuxToCAFIfExist();
                }
                if (mCamera != null) {
                    mCameraHandler.post(() -> startPreviewWithLock(mCamera));
                }
            } else {
                Log.w(TAG, "restartPreview : SWITCH_CAMERA action is not availiable !");
                if (mAutoOptimizedState == STATE_HIGHT_LIGHT) {
                    mAutoOptimizedState = STATE_LOW_LIGHT;
                } else {
                    mAutoOptimizedState = STATE_HIGHT_LIGHT;
                }
                mSettingsManager.set("default_scope",
                        "pref_ambient_light_state", mAutoOptimizedState);
            }
        });
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
    }

    @Override
    public void onARCOrientationChanged(OrientationManager orientationManager,
            OrientationManager.ARCDeviceOrientation orientation) {
        updateArcsoftOrientation(orientation.getDegrees());
    }

    /**
     * Counts consecutive readings at or below the macro distance; a farther reading or a paused
     * module resets the count. It returns true from 30 on. For example, 29 close readings followed
     * by 101 reset the count to 0.
     */
    private boolean computeStableTofChangeSwitch(int distance) {
        if (!mPaused) {
            if (distance <= TOF_ENTER_MACRO_DISTANCE) {
                mTofEnterMacroCounter++;
            } else {
                mTofEnterMacroCounter = 0;
            }
        } else {
            mTofEnterMacroCounter = 0;
        }
        if (mTofEnterMacroCounter < 30) {
            return false;
        }
        return true;
    }

    @Override
    public void onTofDistanceChange(int distance) {
        // While the mode list is open, readings are not counted, so the 30 readings must be
        // consecutive outside it.
        if (mUIController.isModeListOpened()) {
            mTofEnterMacroCounter = 0;
            return;
        }
        if (computeStableTofChangeSwitch(distance)) {
            // The counter is reset on trigger, so another 30 close readings are needed to select
            // the mode again. Selection is skipped during a countdown.
            mTofEnterMacroCounter = 0;
            mMainHandler.post(() -> {
                if (!mUIController.isCountingDown()) {
                    mUIController.onTofModeSelected(true);
                }
            });
        }
    }

    @Override
    public int getFrontLight() {
        // The front camera returns the slide manager's value, with 25089 replaced by 25090, so it
        // never reports the value the back camera always returns.
        if (mCameraFacing == OneCamera.Facing.FRONT) {
            int type = mAppController.getSlideManager().getFrontLight();
            if (type == 25089) {
                type = 25090;
            }
            return type;
        } else {
            return 25089;
        }
    }

    @Override
    public void onOrientationChanged(OrientationManager orientationManager,
            OrientationManager.DeviceOrientation orientation) {
        super.onOrientationChanged(orientationManager, orientation);
        updateSingleBokenOrientation();
    }

    @Override
    public BaseModuleUI getUI() {
        return mUI;
    }

    @Override
    public void onPictureStart(CaptureSession session) {
        // The flash animation is skipped in external-display mode. A forced shutter sound always
        // plays; otherwise the sound preference applies only when motion photo is off.
        if (!mDisplayManager.getMIsExtMode()) {
            mUIController.startFlashAnimation(true);
        }
        if (ApiHelper.isForceCameraSound()) {
            mAppController.getSoundPlayer().playForceShutterSound();
        } else if (mSettingsManager.getBoolean("default_scope",
                "pref_camera_sound_key") && !isMotionPhotoOn()) {
            mAppController.getSoundPlayer().playShutterSound();
        }
    }

    @Override
    public void onPictureTaken(CaptureSession session) {
        super.onPictureTaken(session);
        AccessibilityHelper.cvaaVoice(mContext, getPeekAccessibilityString());
    }

    private int iconIndexTransform(int index) {
        // Maps a scene class to an AiSceneIcon ordinal, which is used as an index into the
        // bst_ai_scene_icon array, so the array order must match the enum order. Any value outside
        // 0 to 6, including -1, maps to RESET. For example, 6 gives FOOD, ordinal 4.
        switch (index) {
        case 6:
            return AiSceneIcon.FOOD.ordinal();
        case 0:
        case 1:
        case 3:
            return AiSceneIcon.LANDSCAPE.ordinal();
        case 2:
        case 4:
            return AiSceneIcon.PLANT.ordinal();
        case 5:
            return AiSceneIcon.ANIMAL.ordinal();
        default:
            return AiSceneIcon.RESET.ordinal();
        }
    }

    public enum AiSceneIcon {
        RESET,
        LANDSCAPE,
        PLANT,
        ANIMAL,
        FOOD
    }

    private int getResImageId(int index) {
        TypedArray ar = null;
        try {
            // Builds the full id array each call and recycles the TypedArray in finally, even if
            // the lookup throws.
            ar = mAppController.getActivity().getResources().obtainTypedArray(R.array.bst_ai_scene_icon);
            int len = ar.length();
            int[] resIds = new int[len];
            for (int i = 0; i < len; i++)
                resIds[i] = ar.getResourceId(i, 0);
            return resIds[iconIndexTransform(index)];
        } finally {
            if (ar != null) {
                ar.recycle();
            }
        }
    }

    private void switchAiMode(int mode) {
        switch (mode) {
        // Only the four AI mode codes switch modes, and entering text mode is also tracked for
        // analytics. mAiMode starts at 0, which does nothing.
        case CAMERA_MODE_TEXT:
            mUIController.onModeSelected(24);
            DataUtils.getInstance().trackEvent(DataUtils.EventID.AISCAN_ENTER.getName(),
                    DataUtils.getInstance().getWidgetOrScannerContentValues(
                            DataUtils.SCAN_ENTRY_STATUS.AI.ordinal(), "NA"));
            break;
        case CAMERA_MODE_NIGHT:
            mUIController.onModeSelected(3);
            break;
        case CAMERA_MODE_PORTRAIT:
            mUIController.onModeSelected(4);
            break;
        case CAMERA_MODE_MACRO:
            mUIController.onModeSelected(6);
            break;
        default:
            break;
        }
    }

    // Scene classify 7 is text, 9 is portrait.
    PreviewParams.BstCallBack mBstAiCallback = (params) -> {
        // Pad builds set mIsEnhance on every callback, so the generic scene hint is never held
        // back there by resetAiModeScene.
        if (PAD_COMPATIBLE) {
            mIsEnhance = true;
        }
        int aiClassify = params.get("sceneClassify");
        // Processes a class only when it changed, at least 20 frames have passed, and AI is not
        // OFF. For example, class 3 at frame 25 with mAiClassify -1 is handled, and class 3 again
        // on the next frame is skipped. UI updates are posted to mMainHandler.
        if (aiClassify != mAiClassify
                && mFrameCount >= BST_FRAMER_COUNT_THREAD && mPreviewParams.bstAi != PreviewParams.OFF) {
            mHintManager.setAiScenceClassify(aiClassify);
            mIsAiPortraitScene = aiClassify == 9;
            // Text class: remembers text mode for the hint tap, posts the text hint and icon,
            // records the scene for capture and clears the latches so a later lens-position hint
            // can replace it.
            if (aiClassify == 7) {
                mAiMode = CAMERA_MODE_TEXT;
                mMainHandler.post(() -> {
                    if (!mPaused) {
                        mHintManager.showBottomClickHint(R.string.str_bst_ai_scene_7, true);
                        mButtonManager.updateAiButtonIcon(getResImageId(aiClassify));
                    }
                });
                bstAiSceneClassify = aiClassify;
                mParameters.bstAiScene = params.get("bstscene");
                mAlgoParams.bstAiCapture = true;
                resetAiModeScene();
            }
            mIsAiPortraitScene = aiClassify == 9;
            if (mIsAiPortraitScene) {
                bstAiSceneClassify = aiClassify;
                mParameters.bstAiScene = params.get("bstscene");
                mAlgoParams.bstAiCapture = true;
            }
            // Generic scenes need a real class that was not already acted on, mIsEnhance set, and
            // neither text nor portrait. The hint string is looked up by the resource name at
            // mSceneStr[aiClassify] and shown only when found.
            if (aiClassify != -1 && !(bstAiSceneClassify == aiClassify)
                    && mIsEnhance && aiClassify != 7
                    && aiClassify != 9) {
                mMainHandler.post(() -> {
                    int rid = mContext.getResources().getIdentifier(mSceneStr[aiClassify], "string",
                            mContext.getPackageName());
                    if (rid > 0) {
                        mHintManager.showBottomClickHint(rid);
                    }
                    mButtonManager.updateAiButtonIcon(getResImageId(aiClassify));
                });
                bstAiSceneClassify = params.get("sceneClassify");
                if (params.get("sceneClassify") != -1) {
                    mParameters.bstAiScene = params.get("bstscene");
                    Log.i(TAG,"bstai scene:" + mParameters.bstAiScene);
                    mAlgoParams.bstAiCapture = true;
                }
                resetAiModeScene();
                mIsEnhance = true;
            } else if (aiClassify == -1) {
                mParameters.bstAiScene = -1;
                mAlgoParams.bstAiCapture = false;
                bstAiSceneClassify = -1;
                mIsEnhance = false;
                mMainHandler.post(() -> {
                    mButtonManager.updateAiButtonIcon(getResImageId(-1));
                    mHintManager.hideBottomClickHint();
                });
                Log.i(TAG,"bstai none scene:");
            }
            mAiClassify = aiClassify;
        } else if (aiClassify == -1) {
            mAlgoParams.bstAiCapture = false;
        }
    };

    @Override
    protected void setZoom(float zoom) {
        super.setZoom(zoom);
        // Keeps the preview texture zoom equal to the real zoom sent to the camera.
        mPreviewParams.zoom = getRealZoom(zoom);
    }

    @Override
    protected float getRealZoom(float zoom) {
        // With front super zoom, exactly 0.6 maps to 1.0 and every other value to 1.33. For
        // example, UI zoom 1.0 gives 1.33.
        if (AppFeatures.supported(AppFeatures.Feature.FRONT_CAMERA_SUPER_ZOOM)
                && mCameraFacing == OneCamera.Facing.FRONT) {
            return zoom == 0.6f
                           ? 1.0f : 1.33f;
        }
        return super.getRealZoom(zoom);
    }

    @Override
    public void onLensPositionValueChanged(int value) {
        // Pad builds never show lens-position hints.
        if (PAD_COMPATIBLE) {
            return;
        }
        // Below 450 lux, a near lens position (0 to 9) counts toward the macro hint, which fires
        // on the sixteenth such reading while there is no scene and no macro latch. For example,
        // lux 300 with value 5 sixteen times fires it. A position from 625 to 850 with an AI
        // portrait class gives the portrait hint, and anything else clears the latches.
        if (mLux < 450) {
            if (value < 10 && value >= 0) {
                if (++mLensCount > 15
                        && bstAiSceneClassify == -1
                        && !mIsMacroScene) {
                    mMainHandler.post(() -> {
                        mHintManager.showBottomClickHint(R.string.str_bst_ai_scene_10, true);
                        mButtonManager.updateAiButtonIcon(getResImageId(CAMERA_MODE_MACRO));
                    });
                    mAiMode = CAMERA_MODE_MACRO;
                    Log.d(TAG, "ai macro model bst");
                    mAlgoParams.bstAiCapture = false;
                    mParameters.bstAiScene = -1;
                    resetAiModeScene();
                    mIsMacroScene = true;
                }
            } else if (value > 624 && value < 851
                    && mIsAiPortraitScene && !mIsPortraitScene) {
                mMainHandler.post(() -> {
                    mHintManager.showBottomClickHint(
                            R.string.str_bst_ai_scene_9, true);
                    mButtonManager.updateAiButtonIcon(
                            getResImageId(CAMERA_MODE_PORTRAIT));
                });
                mAiMode = CAMERA_MODE_PORTRAIT;
                resetAiModeScene();
                mIsPortraitScene = true;
                mLensCount = 0;
            } else {
                // The hint is hidden only when the AI classifier has no scene, so an active scene
                // hint stays visible.
                if (mAiClassify == -1) {
                    mMainHandler.post(() -> {
                        mHintManager.hideBottomClickHint();
                    });
                }
                resetAiModeScene();
                mIsEnhance = true;
                mLensCount = 0;
            }
        } else if (mLux >= 450 && !mIsNightScene) {
            mMainHandler.post(() -> {
                mHintManager.showBottomClickHint(R.string.str_bst_ai_scene_8, true);
                mButtonManager.updateAiButtonIcon(getResImageId(CAMERA_MODE_NIGHT));
            });
            mAiMode = CAMERA_MODE_NIGHT;
            resetAiModeScene();
            mIsNightScene = true;
        }
    }

    /**
     * Clearing these lets the next hint of any kind appear. Clearing mIsEnhance also holds back
     * generic scene hints until something sets it again.
     */
    private void resetAiModeScene() {
        mIsMacroScene = false;
        mIsPortraitScene = false;
        mIsEnhance = false;
        mIsNightScene = false;
    }

    @Override
    public void onClickHintListener(View view) {
        // Switches to whichever mode the last posted AI hint recorded.
        switchAiMode(mAiMode);
    }

    @Override
    public void onFaceDetected(Face[] faces, Rect activeArraySize) {
        super.onFaceDetected(faces, activeArraySize);
        if (faces == null) {
            return;
        }
        // The face count is updated even when it is 0, but facesArr keeps its earlier contents in
        // that case.
        mPreviewParams.faceNums = faces.length;

        if (faces.length > 0) {
            int jpegRotation = CameraUtil.getJpegRotation(
                    mParameters.deviceOrientation,
                    mCameraCharacteristics.getSensorOrientation(),
                    mParameters.isFrontCamera);
            Rect faceNeedSize = mCameraCharacteristics.getSensorInfoActiveArraySize();
            int[] res = CameraUtil.calFaceRegionForALGO(faces,
                    mPreviewBufferWidth, mPreviewBufferHeight,
                    false, jpegRotation, faceNeedSize.width(), faceNeedSize.height(), true);

            // Copies as many computed values as facesArr holds; extra values are dropped.
            if (res != null && res.length > 0) {
                for (int i = 0; i < res.length && i < mPreviewParams.facesArr.length; i++) {
                    mPreviewParams.facesArr[i] = res[i];
                }
            }
            if (mParameters.isFrontCamera) {
                return;
            }

            // Each face uses four slots, and for the back camera its second slot is mirrored
            // vertically. For example, a buffer height of 1080 and a value of 200 give 880. The
            // loop stops at the first face whose four slots do not fit.
            for (int i = 0; i < faces.length; i++) {
                int offset = 4 * i + 3;
                if (offset < mPreviewParams.facesArr.length) {
                    int arrIndex = 4 * i + 1;
                    mPreviewParams.facesArr[arrIndex] = mPreviewBufferHeight -
                            mPreviewParams.facesArr[arrIndex];
                } else {
                    return;
                }
            }
        }

    }

    @Override
    public void onMultiWindowModeChanged(boolean isMultiWindow) {
        // Entering or leaving multi-window ends OCR and AI hints and forces the HDR setting off.
        // It also resets the front light, releases a focus lock along with its hint, and reopens
        // the camera if the in-use view is shown.
        if (mIsOcrSupport) {
            if (!ApiHelper.isAilensEnabled(mContext)) {
                if (mOcrPreview.getOcrStatus()) {
                    resetOcrUI();
                }
            }
        }
        if (mPreviewParams != null) {
            if (mPreviewParams.bstAi == PreviewParams.ON) {
                resetBstUI();
            }
        }
        mSettingsManager.set(mAppController
                .getCameraScope(), "pref_camera_hdr_key", "off");
        mSlideManager.setFrontLightType(25090, false);
        if (mFocusController.isFocusLocked()) {
            mMainHandler.post(mResetFocusRunnable);
            mAppController.getHintManager().hideTopHint(true,
                    mCameraFacing == OneCamera.Facing.FRONT ? R.string.str_exposure_lock_tip
                            : R.string.str_focus_lock_tip);
        }
        if (mUIController.isCurrentInUseViewShown()) {
            mUIController.showBlurUntilPreviewReady();
            openCamera();
        }
    }

    private void showLoadingDialog() {
        // Built once and reused. The window flags keep it from taking key input focus, and its
        // progress is fixed at 40 of 100.
        if (mLoadingDialog == null) {
            mLoadingDialog = new ProgressDialogX(mAppController.getActivity());
            mLoadingDialog.setMax(100);
            mLoadingDialog.setProgress(40);
            mLoadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            mLoadingDialog.getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                            | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                            | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
        mLoadingDialog.show();
        mLoadingDialog.setMessage(R.string.progress_capturing);
        mLoadingDialog.setMessageColor(mContext.getResources().getColor(R.color.loading_dialog_msg_color, null));
    }

    private void dismissLoadingDialog() {
        // Needs a prior showLoadingDialog call, which is what creates mLoadingDialog.
        mLoadingDialog.dismiss();
    }

    @Override
    public void onLayoutChanged() {
        super.onLayoutChanged();
        mUI.onLayoutChanged();
        // Re-initialises the zoom control after a layout change outside multi-window, once a zoom
        // list exists. getUISpec is rebuilt twice here; the listener is null when zoom is
        // disabled.
        if (!mDisplayManager.getMIsMultiWindow() && mZoomValueList != null) {
            mUIController.initializeZoom(mZoomMaxValue, mZoomMinValue,
                    mZoomValue, mZoomValueList,
                    !getUISpec().hideZoomSwitch,
                    getUISpec().disableZoom ? null : mZoomChangeListener,
                    false, mShowTvMiddleOnly);
        }
    }

    private void resetBstUI() {
        // Clears both classify states so the next AI callback treats any scene as new, and hides
        // the scene hint.
        bstAiSceneClassify = -1;
        mAiClassify = -1;
        mHintManager.hideBottomClickHint();
    }

    public void resetToDefaultUI() {}

    public void updateAllUI(int mode) {}
}

/*
 * Runs the manual photo mode on the main back camera. init builds the UI and focus controller and
 * stores that camera's id before the base setup. resume and pause load and save the manual values
 * under that camera's legacy id. Once the camera opens, a listener on ManualSettingManager
 * re-sends the kept mParameters on the camera handler whenever a manual value changes. It also
 * restarts the focus reset timer and turns flash on or off. During a long exposure, a runnable on
 * the main handler updates the progress ring until the exposure time has passed.
 */
package com.syteza.camera.module.manual;

import com.syteza.camera.app.AppFeatures;
import com.syteza.camera.app.CameraDeviceInfo;
import com.syteza.camera.app.IAppController;
import com.syteza.camera.app.ICameraAppUI;
import com.syteza.camera.app.UISpec;
import com.syteza.camera.developer.debug.Log;
import com.syteza.camera.hardware.HardwareSpec;
import com.syteza.camera.module.BaseModule;
import com.syteza.camera.module.BaseModuleUI;
import com.syteza.camera.one.OneCamera;
import com.syteza.camera.ui.focus.FocusController;
import com.syteza.camera.util.Size;

/**
 * Manual (pro) photo mode. It always uses the main back camera. ISO, shutter, white balance,
 * focus, metering and EV are held in {@link ManualSettingManager} and applied by the camera layer
 * while the module is MANUAL. A long exposure shows its progress on the progress overlay.
 */
public class ManualCaptureModule extends BaseModule {
    private static final Log.Tag TAG = new Log.Tag("ManualCaptureModule");
    /** The progress ring is refreshed this often during a long exposure. */
    private static final long PROGRESS_STEP_MS = 100L;

    private ManualCaptureModuleUI2 mUI;
    /**
     * Read from the long exposure setting each time the camera opens, and passed to
     * ManualSettingManager.updateParams.
     */
    private boolean mLongExposure = false;
    /**
     * Start time and length in milliseconds of the running long exposure, set in updateCaptureUI
     * and read by the progress runnable.
     */
    private long mExposureStartTime;
    private long mExposureDuration;

    private final Runnable mExposureProgressRunnable = new Runnable() {
        @Override
        public void run() {
            // Progress is passed to the UI as -1 once the exposure time has passed or the module
            // pauses, and the runnable stops reposting itself. A duration of 0 ends at once, which
            // also avoids dividing by zero.
            long elapsed = System.currentTimeMillis() - mExposureStartTime;
            if (mPaused || elapsed >= mExposureDuration) {
                mUI.setPictureTakingProgress(-1);
                return;
            }
            // Percent elapsed. Example: 500 ms into a 2000 ms exposure gives 500 * 100 / 2000 =
            // 25.
            mUI.setPictureTakingProgress((int) (elapsed * 100 / mExposureDuration));
            mMainHandler.postDelayed(this, PROGRESS_STEP_MS);
        }
    };

    public ManualCaptureModule(IAppController app, ICameraAppUI ui) {
        super(app, ui);
    }

    @Override
    public void init(boolean fromScreenSwitch) {
        // The UI must exist before FocusController, which takes its focus ring.
        mUI = new ManualCaptureModuleUI2(mAppController, mUIController);
        mFocusController = new FocusController(mUI.getFocusRing(), mMainHandler);
        // Manual mode is fixed to the back camera. Its main camera id is written to the camera id
        // preference before super.init runs.
        mCameraFacing = OneCamera.Facing.BACK;
        int cameraId = Integer.parseInt(CameraDeviceInfo.getInstance().getMainId(mCameraFacing));
        mSettingsManager.set("default_scope", "pref_camera_id_key", cameraId);
        super.init(fromScreenSwitch);
    }

    @Override
    public void resume() {
        // The UI listens for preview area size changes only while resumed. pause removes the
        // listener again.
        mAppController.addPreviewAreaSizeChangedListener(mUI);
        super.resume();
        // Loads the stored manual values for capture mode under this camera's legacy id.
        ManualSettingManager.initManualParameters(ManualSettingManager.CAPUTRE, getMainCameraId());
    }

    @Override
    public void pause() {
        // Stopping the progress runnable first means no ring update is posted after pause. The
        // ring is then passed -1.
        mMainHandler.removeCallbacks(mExposureProgressRunnable);
        mUI.setPictureTakingProgress(-1);
        mAppController.removePreviewAreaSizeChangedListener(mUI);
        super.pause();
        // The change listener is dropped before the values are saved, so saving happens with no
        // listener registered.
        ManualSettingManager.unregisterChangeListener();
        ManualSettingManager.saveManualParameters(ManualSettingManager.CAPUTRE, getMainCameraId());
    }

    @Override
    protected void onCameraOpened() {
        super.onCameraOpened();
        mLongExposure = mSettingsManager.getBoolean("default_scope", "pref_long_exposure_time");
        if (mCameraCharacteristics != null) {
            // Limits are refreshed from the opened camera's characteristics, and the UI is then
            // told to reload them on the main handler.
            ManualSettingManager.updateParams(mCameraCharacteristics, mLongExposure);
        }
        mMainHandler.post(() -> mUI.updateCameraParams());
        ManualSettingManager.registerChangeListener(new ManualSettingManager.OnManualSettingChangeListener() {
            @Override
            public void onManualSettingChanged() {
                // Every manual change re-sends the same mParameters object built in
                // getInitializeParameters. It runs on the camera handler and is skipped if the
                // camera or parameters are gone.
                mCameraHandler.post(() -> {
                    if (mCamera != null && mParameters != null) {
                        mCamera.updateParameters(mParameters);
                    }
                });
            }

            @Override
            public void onAutoFocusChanged() {
                if (mCamera != null) {
                    mCamera.sendAutoFocusTrigger();
                }
                // Removing before posting leaves only one pending focus reset, timed from the
                // latest auto-focus change.
                mMainHandler.removeCallbacks(mResetFocusRunnable);
                mMainHandler.postDelayed(mResetFocusRunnable, FOCUS_RESET_DELAY_WHEN_CAPTURE);
            }

            @Override
            public void onFlashStatusChanged(boolean supported) {
                // Flash is offered only while ISO and exposure time are both auto.
                mDisableFlash = !supported;
                mMainHandler.post(() -> {
                    if (supported) {
                        mButtonManager.enableButton(0);
                    } else {
                        mButtonManager.disableButton(0);
                    }
                });
            }
        });
    }

    @Override
    public void onShutterButtonClick() {
        // Clicks are ignored with no camera, with the shutter disabled, or within 1000 ms of the
        // latest zoom action while zooming.
        if (mCamera == null || !mUIController.isShutterEnabled()
                || (mZooming && System.currentTimeMillis() < mLatestZoomActionPoint + 1000)) {
            return;
        }
        // When cancelCountDown returns true, the click is used up and no picture is taken.
        if (cancelCountDown()) {
            return;
        }
        int duration = getCountDownDuration();
        // A self-timer duration above 0 starts a countdown with this module as its listener.
        // Otherwise the listener is cleared and the picture is taken at once.
        if (duration > 0) {
            mUIController.setCountDownStatusListener(this);
            mUIController.startCountDown(duration);
            mUIController.animateBottomBarToTimerStart();
        } else {
            mUIController.setCountDownStatusListener(null);
            takePictureNow();
        }
    }

    @Override
    protected void updateCaptureUI() {
        super.updateCaptureUI();
        // A long exposure takes seconds; the ring shows how much of it has passed.
        if (ManualSettingManager.isLongExposure()) {
            // The exposure time setting is divided by 1,000,000 to get the milliseconds the
            // progress runnable compares with currentTimeMillis. Example: 2,000,000,000 becomes
            // 2000 ms.
            mExposureDuration = ManualSettingManager.getValue(ManualSettingManager.EXPOSURE_TIME) / 1000000L;
            mExposureStartTime = System.currentTimeMillis();
            // Removing first restarts progress from zero if a previous exposure's runnable is
            // still pending.
            mMainHandler.removeCallbacks(mExposureProgressRunnable);
            mMainHandler.post(mExposureProgressRunnable);
        }
    }

    @Override
    protected OneCamera.Parameters getInitializeParameters() {
        OneCamera.Parameters parameters = new OneCamera.Parameters(OneCamera.Module.MANUAL,
                new Size(mPictureSize), new Size(mPreviewBufferWidth, mPreviewBufferHeight));
        // Flash follows the saved flash mode only when the hardware has flash and the manual
        // listener has not disabled it. Otherwise it is off.
        if (getHardwareSpec().isFlashSupported() && !mDisableFlash) {
            parameters.flash = OneCamera.Flash.decodeSettingsString(mSettingsManager.getString(
                    mAppController.getCameraScope(), "pref_camera_flashmode_key"));
        } else {
            parameters.flash = OneCamera.Flash.OFF;
        }
        parameters.hdr = OneCamera.HDR.OFF;
        parameters.deviceOrientation = mOrientationManager.getDeviceOrientation().getDegrees();
        parameters.zoomValue = mZoomValue;
        // Capture is YUV where that feature is supported, and a JPEG otherwise. HDR is always off.
        if (AppFeatures.supported(AppFeatures.Feature.YUV_CAPTURE)) {
            parameters.yuvCaptureNeeded = true;
        } else {
            parameters.mIsJpegNeeded = true;
        }
        if (mIsYUVPreview) {
            parameters.yuvPreviewNeeded = true;
            // Each YUV preview frame is handed to the texture manager, and a render is requested.
            parameters.yuvPreviewDataCallback = (size, image, callback) -> {
                mTextureManager.updateYUVData(size, image, callback);
                mTextureManager.requestTextureRender();
            };
        }
        parameters.isFrontCamera = false;
        parameters.fpsRange = getPreviewFpsRange();
        parameters.warmStartupData = mSettingsManager.getWarmStartupData(mCamera.getCameraId());
        // Kept so the change listener can resend this same object after a setting changes.
        mParameters = parameters;
        return mParameters;
    }

    @Override
    public UISpec getUISpec() {
        UISpec spec = new UISpec(mCameraFacing);
        spec.cameraFacing = mCameraFacing;
        spec.enableSwitchCamera = false;
        spec.hideSwitchCamera = true;
        spec.cameraCallback = mCameraCallback;
        spec.enableGridLines = true;
        spec.enableSelfTimer = true;
        spec.showSelfTimer = true;
        // Flash in the UI follows the same two conditions as the flash setting in
        // getInitializeParameters.
        spec.enableFlash = mCameraCharacteristics.isFlashSupported() && !mDisableFlash;
        spec.enableHdr = false;
        spec.hideHdr = true;
        spec.hideSettings = true;
        spec.showprovideo = true;
        spec.showPhotoVideoSwitch = AppFeatures.supported(AppFeatures.Feature.VIDEO_MANUAL_SUPPORTED);
        spec.hideZoomSwitch = true;
        spec.ratioCallback = getPictureRatioChange();
        return spec;
    }

    @Override
    public HardwareSpec getHardwareSpec() {
        // The spec reports no HDR and no front camera, matching a mode that stays on the back
        // camera.
        return new HardwareSpec() {
            @Override
            public boolean isFlashSupported() {
                return mCameraCharacteristics.isFlashSupported();
            }

            @Override
            public boolean isHdrSupported() {
                return false;
            }

            @Override
            public boolean isFrontCameraSupported() {
                return false;
            }
        };
    }

    private int getMainCameraId() {
        // Legacy id of the first back-facing camera; part of the manual preference name.
        return mOneCameraManager.findFirstCameraFacing(mCameraFacing).getLegacyValue();
    }

    @Override
    public BaseModuleUI getUI() {
        return mUI;
    }

    @Override
    public int getNextMode() {
        return 16;
    }
}

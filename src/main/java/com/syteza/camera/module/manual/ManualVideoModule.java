/*
 * Runs the back camera's manual video mode and ties the shared ManualSettingManager table to the
 * camera session. init creates the UI and focus controller and stores the back camera's main id
 * before the base init runs. resume loads this module's saved manual values; pause unregisters the
 * change listener and saves them. When the camera opens, allowed values are narrowed to its
 * characteristics, the UI refreshes on the main handler, and a listener is registered that replays
 * mParameters on the camera handler, retriggers autofocus and toggles the flash button.
 * mDisableFlash, set there and in onReadyForRecord, feeds the torch flag in getUISpec.
 */
package com.syteza.camera.module.manual;

import com.syteza.camera.app.CameraDeviceInfo;
import com.syteza.camera.app.IAppController;
import com.syteza.camera.app.ICameraAppUI;
import com.syteza.camera.app.UISpec;
import com.syteza.camera.developer.debug.Log;
import com.syteza.camera.hardware.HardwareSpec;
import com.syteza.camera.module.BaseModuleUI;
import com.syteza.camera.module.BaseVideoModule;
import com.syteza.camera.one.OneCamera;
import com.syteza.camera.ui.focus.FocusController;
import com.syteza.camera.util.Size;

public class ManualVideoModule extends BaseVideoModule {

    private static final Log.Tag TAG = new Log.Tag("ManualVideoModule");
    /**
     * Read from the long-exposure preference when the camera opens and passed to updateParams as
     * its fixed-FPS flag.
     */
    private boolean mLongExposure = false;
    /**
     * True while ISO or exposure time is manual; getUISpec reads it to disable the torch.
     */
    private boolean mDisableFlash;


    private ManualVideoModuleUI mUI;

    public ManualVideoModule(IAppController appController, ICameraAppUI cameraAppUI) {
        super(appController, cameraAppUI);
    }

    @Override
    public void init(boolean skipImpl) {
        mUI = new ManualVideoModuleUI(mAppController, mUIController);
        mFocusController = new FocusController(mUI.getFocusRing(), mMainHandler);
        mCameraFacing = OneCamera.Facing.BACK;
        // The id comes from CameraDeviceInfo as a string; a non-numeric id throws
        // NumberFormatException.
        int cameraId = Integer.parseInt(
                CameraDeviceInfo.getInstance().getMainId(mCameraFacing)
        );
        mSettingsManager.set("default_scope", "pref_camera_id_key", cameraId);
        super.init(skipImpl);
    }

    @Override
    public void resume() {
        super.resume();
        // "video_" matches ManualSettingManager.VIDEO, so updateParams applies the 1/4 s video
        // exposure cap; a repeat call with the same tag returns early.
        ManualSettingManager.initManualParameters("video_", getMainCameraId());
        mUI.showExposureBar(false);
    }

    @Override
    public void pause() {
        super.pause();
        // Unregistered first, so setValue calls while paused post nothing to the camera; saving
        // uses the same tag and camera id as resume.
        ManualSettingManager.unregisterChangeListener();
        ManualSettingManager.saveManualParameters("video_", getMainCameraId());
    }

    @Override
    protected OneCamera.Parameters getInitializeParameters() {
        final OneCamera.Parameters parameters = new OneCamera.Parameters(
                OneCamera.Module.VIDEO_MANUAL,
                mPictureSize,
                new Size(mPreviewBufferWidth, mPreviewBufferHeight));

        // Flash comes from the torch preference when the characteristics report flash; otherwise
        // it is forced off.
        if (getHardwareSpec().isFlashSupported()) {
            parameters.flash =
                    OneCamera.Flash.decodeSettingsString(
                            mSettingsManager.getString(mAppController.getCameraScope(),
                                    "pref_camera_torch_key"));
        } else {
            parameters.flash = OneCamera.Flash.OFF;
        }

        if (getHardwareSpec().isHdrSupported()) {
            parameters.hdr = OneCamera.HDR.OFF;
        }

        parameters.deviceOrientation = mOrientationManager.getDeviceOrientation().getDegrees();
        parameters.zoomValue = mZoomValue;
        parameters.fpsRange = mFpsRange;
        parameters.maxVideoFileNeeded = 1;
        if (mFocusController != null) {
            // Auto exposure and auto white balance are locked together exactly when focus is
            // locked.
            parameters.aeLocked = parameters.awbLocked = mFocusController.isFocusLocked();
        }
        parameters.exposureValue = 0;
        Log.d(TAG, " getInitializeParameters , exposureValue = " + parameters.exposureValue);
        parameters.videoPreviewNeeded = mRecordSource == OneCamera.RecordSource.CAMERA;

        // Kept so the change listener can resend this same object; warmStartupData set below lands
        // in it too, since it is the same instance.
        mParameters = parameters;
        parameters.warmStartupData = mSettingsManager.getWarmStartupData(mCamera.getCameraId());
        mCamera.updateParameters(parameters);
        return parameters;
    }

    @Override
    protected void onCameraOpened() {
        mLongExposure = mSettingsManager.getBoolean("default_scope", "pref_long_exposure_time");
        if (mCameraCharacteristics != null) {
            ManualSettingManager.updateParams(mCameraCharacteristics, mLongExposure);
        }
        mMainHandler.post(() -> {
            mUI.updateCameraParams();
            // getUISpec sets showPhotoVideoSwitch to !mIsRecording, so this condition holds
            // exactly while recording.
            if (mIsRecording && !getUISpec().showPhotoVideoSwitch) {
                mButtonManager.hideButton(25);
            }
        });
        ManualSettingManager.registerChangeListener(new ManualSettingManager.OnManualSettingChangeListener() {
            @Override
            public void onManualSettingChanged() {
                // Checks mCamera when the posted task runs, since the camera can close after
                // posting; mParameters is resent unchanged.
                mCameraHandler.post(() -> {
                    if (mCamera != null) {
                        mCamera.updateParameters(mParameters);
                    }
                });
            }

            @Override
            public void onAutoFocusChanged() {
                if (mCamera != null) {
                    mCamera.sendAutoFocusTrigger();
                }
                // Removing before posting restarts the 3 s focus reset on each call instead of
                // queuing several.
                mMainHandler.removeCallbacks(mResetFocusRunnable);
                mMainHandler.postDelayed(mResetFocusRunnable, 3000L);
            }

            @Override
            public void onFlashStatusChanged(boolean supported) {
                // supported is true only when ISO and exposure time are both automatic.
                mDisableFlash = !supported;
                if (supported) {
                    mButtonManager.enableButton(1);
                } else {
                    mButtonManager.disableButton(1);
                }
            }
        });
    }

    @Override
    public UISpec getUISpec() {
        final UISpec spec = new UISpec(mCameraFacing);
        spec.hideModeScroller = mIsRecording;
        spec.enableGridLines = true;
        // Needs mCameraCharacteristics to be set. The torch is enabled only on the back camera
        // with flash and only while ISO and exposure are automatic.
        spec.enableTorch = mCameraCharacteristics.isFlashSupported() &&
                mCameraFacing == OneCamera.Facing.BACK && !mDisableFlash;
        spec.forceShowTorch = true;
        spec.enableFlash = false;
        spec.enableHdr = false;
        spec.hideHdr = true;
        spec.hideSettings = true;
        spec.showprovideo = true;
        spec.showPhotoVideoSwitch = !mIsRecording;
        spec.hideThumbnail = mIsRecording;
        spec.cameraFacing = mCameraFacing;
        spec.hideZoomSwitch = true;

        return spec;
    }

    @Override
    public HardwareSpec getHardwareSpec() {
        // A new spec on each call: flash follows the current characteristics, and HDR and front
        // camera are always reported as unsupported.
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

    @Override
    protected void onReadyForRecord(OneCamera camera) {
        super.onReadyForRecord(camera);
        // Flash is disabled once ISO or exposure time is set manually
        boolean iso_not_support = !(ManualSettingManager.getValue(ManualSettingManager.ISO) == ManualSettingManager.ISO_AUTO &&
                ManualSettingManager.getValue(ManualSettingManager.EXPOSURE_TIME) == ManualSettingManager.EXPOSURE_TIME_AUTO);
        mDisableFlash = iso_not_support;
        if (iso_not_support) {
            mButtonManager.disableButton(1);
        } else {
            mButtonManager.enableButton(1);
        }

        mSlideManager.showSlideBar(1, false);
    }

    private int getMainCameraId() {
        // Legacy id of the first camera with the current (back) facing; used as the preference
        // suffix for the saved manual values.
        return mOneCameraManager.findFirstCameraFacing(mCameraFacing).getLegacyValue();
    }

    @Override
    public BaseModuleUI getUI() {
        return mUI;
    }

    @Override
    public int getNextMode() {
        return 2;
    }
}

/*
 * Records night video from the main back camera only. init builds the UI and focus controller and
 * pins the stored camera id to the main back camera, then hands over to the base video module.
 * getInitializeParameters builds the night-video session parameters, keeps them in mParameters and
 * pushes them to the camera. getUISpec and getHardwareSpec report the front camera, HDR and
 * settings as unavailable, and hide the mode scroller and thumbnail while mIsRecording is true.
 */
package com.syteza.camera.module.night;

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

/**
 * Night video mode: records from the main back camera with the camera layer in its night video
 * mode. Settings and camera switching are hidden.
 */
public class NightVideoModule extends BaseVideoModule {
    private static final Log.Tag TAG = new Log.Tag("NightVideoModule");

    private BaseModuleUI mUI;

    public NightVideoModule(IAppController appController, ICameraAppUI cameraAppUI) {
        super(appController, cameraAppUI);
    }

    @Override
    public void init(boolean fromActivityCreate) {
        // Built first because the focus controller on the next line is made from its focus ring.
        mUI = new BaseModuleUI(mAppController, mUIController);
        mFocusController = new FocusController(mUI.getFocusRing(), mMainHandler);
        mCameraFacing = OneCamera.Facing.BACK;
        String cameraId = CameraDeviceInfo.getInstance().getMainId(OneCamera.Facing.BACK);
        // Written before super.init(), so the stored camera id already names the main back camera
        // when the base init runs, whichever camera the previous mode used. Integer.parseInt
        // throws if the id is not a decimal number.
        mSettingsManager.set("default_scope", "pref_camera_id_key", Integer.parseInt(cameraId));
        super.init(fromActivityCreate);
    }

    @Override
    protected OneCamera.Parameters getInitializeParameters() {
        OneCamera.Parameters params = new OneCamera.Parameters(OneCamera.Module.VIDEO_NIGHT,
                mPictureSize, new Size(mPreviewBufferWidth, mPreviewBufferHeight));
        if (getHardwareSpec().isFlashSupported()) {
            params.flash = OneCamera.Flash.decodeSettingsString(mSettingsManager.getString(
                    mAppController.getCameraScope(), "pref_camera_torch_key"));
        } else {
            params.flash = OneCamera.Flash.OFF;
        }
        params.isFrontCamera = isCameraFrontFacing();
        params.deviceOrientation = mOrientationManager.getDeviceOrientation().getDegrees();
        params.zoomValue = mZoomValue;
        params.fpsRange = mFpsRange;
        params.maxVideoFileNeeded = 1;
        if (mFocusController != null) {
            // Auto exposure and white balance lock together with the focus lock; with no focus
            // controller both keep their defaults.
            params.aeLocked = params.awbLocked = mFocusController.isFocusLocked();
        }
        params.exposureValue = 0;
        // The camera is asked for a video preview stream only when the recording is sourced from
        // the camera.
        params.videoPreviewNeeded = mRecordSource == OneCamera.RecordSource.CAMERA;
        params.warmStartupData = mSettingsManager.getWarmStartupData(mCamera.getCameraId());
        mParameters = params;
        mCamera.updateParameters(params);
        return params;
    }

    @Override
    public UISpec getUISpec() {
        UISpec uiSpec = new UISpec(mCameraFacing);
        // While recording, the mode scroller and thumbnail are hidden and the photo/video switch
        // is not shown.
        uiSpec.hideModeScroller = mIsRecording;
        uiSpec.enableSwitchCamera = false;
        uiSpec.hideSwitchCamera = true;
        uiSpec.cameraCallback = mCameraCallback;
        // Torch needs flash hardware and the back camera; here the facing is always BACK, so flash
        // support decides it.
        uiSpec.enableTorch = mCameraCharacteristics.isFlashSupported()
                && mCameraFacing == OneCamera.Facing.BACK;
        uiSpec.hideSettings = true;
        uiSpec.hideThumbnail = mIsRecording;
        uiSpec.showPhotoVideoSwitch = !mIsRecording;
        uiSpec.cameraFacing = mCameraFacing;
        return uiSpec;
    }

    @Override
    public int getNextMode() {
        return 3;
    }

    @Override
    public HardwareSpec getHardwareSpec() {
        return new HardwareSpec() {
            @Override
            public boolean isHdrSupported() {
                return false;
            }

            @Override
            public boolean isFrontCameraSupported() {
                // No front camera is reported, which agrees with the switch being disabled and
                // hidden in getUISpec.
                return false;
            }

            @Override
            public boolean isFlashSupported() {
                // Read from mCameraCharacteristics at call time, since each call builds a new
                // spec.
                return mCameraCharacteristics.isFlashSupported();
            }
        };
    }

    @Override
    public BaseModuleUI getUI() {
        return mUI;
    }
}

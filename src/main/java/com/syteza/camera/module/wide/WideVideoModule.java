/*
 * Records video on the back wide camera. init builds the UI and focus controller and fixes the
 * facing to BACK before the base video module's init runs. getInitializeParameters assembles the
 * session parameters and also pushes them to the open camera. getUISpec is built from the current
 * recording state, so the mode scroller and thumbnail disappear while recording, while zoom,
 * settings and camera switching stay hidden throughout.
 */
package com.syteza.camera.module.wide;

import com.syteza.camera.app.CameraDeviceInfo;
import com.syteza.camera.app.IAppController;
import com.syteza.camera.app.ICameraAppUI;
import com.syteza.camera.app.UISpec;
import com.syteza.camera.developer.debug.Log;
import com.syteza.camera.device.CameraId;
import com.syteza.camera.hardware.HardwareSpec;
import com.syteza.camera.module.BaseModuleUI;
import com.syteza.camera.module.BaseVideoModule;
import com.syteza.camera.one.OneCamera;
import com.syteza.camera.ui.focus.FocusController;
import com.syteza.camera.util.Size;

/**
 * Wide-angle video mode: records from the back wide camera. Settings, zoom and camera switching
 * are hidden.
 */
public class WideVideoModule extends BaseVideoModule {
    private static final Log.Tag TAG = new Log.Tag("WideVideoModule");

    /**
     * Set in init and returned by getUI, so it is null before init.
     */
    private BaseModuleUI mUI;

    public WideVideoModule(IAppController appController, ICameraAppUI cameraAppUI) {
        super(appController, cameraAppUI);
    }

    @Override
    public void init(boolean fromActivityCreate) {
        mUI = new BaseModuleUI(mAppController, mUIController);
        mFocusController = new FocusController(mUI.getFocusRing(), mMainHandler);
        mCameraFacing = OneCamera.Facing.BACK;
        super.init(fromActivityCreate);
    }

    @Override
    protected CameraId getCameraId() {
        return CameraId.from(CameraDeviceInfo.getInstance().getBackWideId());
    }

    /** The camera module the session is set up for; the macro mode runs this one as MACRO. */
    protected OneCamera.Module getCameraModule() {
        return OneCamera.Module.VIDEO_WIDE;
    }

    @Override
    protected OneCamera.Parameters getInitializeParameters() {
        OneCamera.Parameters params = new OneCamera.Parameters(getCameraModule(),
                mPictureSize, new Size(mPreviewBufferWidth, mPreviewBufferHeight));
        if (getHardwareSpec().isFlashSupported()) {
            // Video reads the torch setting, not the flash setting used by the photo mode. Without
            // flash hardware the torch is forced OFF.
            params.flash = OneCamera.Flash.decodeSettingsString(mSettingsManager.getString(
                    mAppController.getCameraScope(), "pref_camera_torch_key"));
        } else {
            params.flash = OneCamera.Flash.OFF;
        }
        params.isFrontCamera = isCameraFrontFacing();
        params.deviceOrientation = mOrientationManager.getDeviceOrientation().getDegrees();
        params.zoomValue = 1f;
        params.fpsRange = mFpsRange;
        params.maxVideoFileNeeded = 1;
        if (mFocusController != null) {
            // Exposure and white balance locks follow the focus lock together. With no focus
            // controller, both keep their defaults.
            params.aeLocked = params.awbLocked = mFocusController.isFocusLocked();
        }
        params.exposureValue = 0;
        // A video preview stream is requested only when the recording source is the camera itself.
        params.videoPreviewNeeded = mRecordSource == OneCamera.RecordSource.CAMERA;
        params.warmStartupData = mSettingsManager.getWarmStartupData(mCamera.getCameraId());
        mParameters = params;
        // The parameters are stored, applied to the open camera and returned. This means mCamera
        // must be non-null here, as it must be at the warm startup lookup above.
        mCamera.updateParameters(params);
        return params;
    }

    @Override
    public UISpec getUISpec() {
        UISpec uiSpec = new UISpec(mCameraFacing);
        // This is read at call time, so a spec built during recording hides the mode scroller and,
        // below, the thumbnail.
        uiSpec.hideModeScroller = mIsRecording;
        uiSpec.enableSwitchCamera = false;
        uiSpec.hideSwitchCamera = true;
        uiSpec.cameraCallback = mCameraCallback;
        // Facing is set to BACK in init, so here the torch is enabled exactly when the camera
        // reports a flash unit.
        uiSpec.enableTorch = mCameraCharacteristics.isFlashSupported()
                && mCameraFacing == OneCamera.Facing.BACK;
        uiSpec.hideSettings = true;
        uiSpec.disableZoom = true;
        uiSpec.hideZoomSwitch = true;
        uiSpec.hideThumbnail = mIsRecording;
        uiSpec.cameraFacing = mCameraFacing;
        return uiSpec;
    }

    @Override
    public HardwareSpec getHardwareSpec() {
        // A fresh spec is built per call. HDR and the front camera are never reported, and flash
        // follows the camera characteristics at call time.
        return new HardwareSpec() {
            @Override
            public boolean isHdrSupported() {
                return false;
            }

            @Override
            public boolean isFrontCameraSupported() {
                return false;
            }

            @Override
            public boolean isFlashSupported() {
                return mCameraCharacteristics.isFlashSupported();
            }
        };
    }

    @Override
    public BaseModuleUI getUI() {
        return mUI;
    }
}

/*
 * Runs still capture on the back wide camera. init builds the module UI and a focus controller
 * around its focus ring, and it fixes the facing to BACK before the base class init runs.
 * getCameraId supplies the wide camera's id from the device configuration.
 * getInitializeParameters, getHardwareSpec and getUISpec then describe the session and the visible
 * controls: flash follows the saved setting only where the hardware has a flash, while HDR, zoom,
 * settings and camera switching are held off. A shutter click either starts a self-timer countdown
 * or captures at once.
 */
package com.syteza.camera.module.wide;

import com.syteza.camera.app.AppFeatures;
import com.syteza.camera.app.CameraDeviceInfo;
import com.syteza.camera.app.IAppController;
import com.syteza.camera.app.ICameraAppUI;
import com.syteza.camera.app.UISpec;
import com.syteza.camera.device.CameraId;
import com.syteza.camera.developer.debug.Log;
import com.syteza.camera.hardware.HardwareSpec;
import com.syteza.camera.module.BaseModule;
import com.syteza.camera.module.BaseModuleUI;
import com.syteza.camera.one.OneCamera;
import com.syteza.camera.ui.focus.FocusController;
import com.syteza.camera.util.Size;

/**
 * Wide-angle photo mode: the back wide camera, no camera switch, no zoom.
 */
public class WideCaptureModule extends BaseModule {
    private static final Log.Tag TAG = new Log.Tag("WideCaptureModule");

    /**
     * Created in init and returned by getUI, so it is null until init has run.
     */
    private BaseModuleUI mUI;

    public WideCaptureModule(IAppController app, ICameraAppUI ui) {
        super(app, ui);
    }

    @Override
    public void init(boolean fromScreenSwitch) {
        mUI = new BaseModuleUI(mAppController, mUIController);
        mFocusController = new FocusController(mUI.getFocusRing(), mMainHandler);
        mCameraFacing = OneCamera.Facing.BACK;
        super.init(fromScreenSwitch);
    }

    @Override
    protected CameraId getCameraId() {
        return CameraId.from(CameraDeviceInfo.getInstance().getBackWideId());
    }

    @Override
    public void onShutterButtonClick() {
        // A click is ignored while no camera is open or while the shutter is disabled.
        if (mCamera == null || !mUIController.isShutterEnabled()) {
            return;
        }
        // A click during a running countdown only cancels it, and no picture is taken.
        if (cancelCountDown()) {
            return;
        }
        int duration = getCountDownDuration();
        // A positive timer duration, say 3, makes this module the countdown listener and starts a
        // countdown of 3, with the bottom bar animated to its timer state. A duration of 0
        // captures at once.
        if (duration > 0) {
            mUIController.setCountDownStatusListener(this);
            mUIController.startCountDown(duration);
            mUIController.animateBottomBarToTimerStart();
        } else {
            mUIController.setCountDownStatusListener(null);
            takePictureNow();
        }
    }

    /** The camera module the session is set up for; the macro mode runs this one as MACRO. */
    protected OneCamera.Module getCameraModule() {
        return OneCamera.Module.WIDE;
    }

    @Override
    protected OneCamera.Parameters getInitializeParameters() {
        OneCamera.Parameters parameters = new OneCamera.Parameters(getCameraModule(),
                new Size(mPictureSize), new Size(mPreviewBufferWidth, mPreviewBufferHeight));
        // The flash mode is decoded from the saved flash setting in the camera scope. Without
        // flash hardware it is forced OFF whatever the setting says.
        if (getHardwareSpec().isFlashSupported()) {
            parameters.flash = OneCamera.Flash.decodeSettingsString(mSettingsManager.getString(
                    mAppController.getCameraScope(), "pref_camera_flashmode_key"));
        } else {
            parameters.flash = OneCamera.Flash.OFF;
        }
        parameters.hdr = OneCamera.HDR.OFF;
        parameters.deviceOrientation = mOrientationManager.getDeviceOrientation().getDegrees();
        parameters.zoomValue = 1f;
        // Exactly one still format is requested here: YUV when the feature is supported, JPEG
        // otherwise.
        if (AppFeatures.supported(AppFeatures.Feature.YUV_CAPTURE)) {
            parameters.yuvCaptureNeeded = true;
        } else {
            parameters.mIsJpegNeeded = true;
        }
        if (mIsYUVPreview) {
            parameters.yuvPreviewNeeded = true;
            // Each YUV preview frame is handed to the texture manager and a render is then
            // requested, so the preview is drawn from these frames.
            parameters.yuvPreviewDataCallback = (size, image, callback) -> {
                mTextureManager.updateYUVData(size, image, callback);
                mTextureManager.requestTextureRender();
            };
        }
        parameters.isFrontCamera = false;
        parameters.fpsRange = getPreviewFpsRange();
        // Warm startup data is looked up by the open camera's id, so mCamera must already be set
        // when this runs.
        parameters.warmStartupData = mSettingsManager.getWarmStartupData(mCamera.getCameraId());
        mParameters = parameters;
        return mParameters;
    }

    @Override
    public HardwareSpec getHardwareSpec() {
        // A new spec is built on each call. Its flash answer reads the camera characteristics at
        // call time, and HDR and the front camera are always reported as unsupported.
        return new HardwareSpec() {
            @Override
            public boolean isHdrSupported() {
                return false;
            }

            @Override
            public boolean isFlashSupported() {
                return mCameraCharacteristics.isFlashSupported();
            }

            @Override
            public boolean isFrontCameraSupported() {
                return false;
            }
        };
    }

    @Override
    public UISpec getUISpec() {
        UISpec spec = new UISpec(mCameraFacing);
        spec.cameraFacing = mCameraFacing;
        spec.enableSwitchCamera = false;
        spec.hideSwitchCamera = true;
        spec.cameraCallback = mCameraCallback;
        // Unlike the wide video mode, this mode enables and shows the self-timer, and it enables
        // flash only where the camera reports a flash unit.
        spec.enableSelfTimer = true;
        spec.showSelfTimer = true;
        spec.hideSettings = true;
        spec.hideHdr = true;
        spec.enableFlash = mCameraCharacteristics.isFlashSupported();
        spec.disableZoom = true;
        spec.hideZoomSwitch = true;
        spec.ratioCallback = getPictureRatioChange();
        return spec;
    }

    @Override
    public BaseModuleUI getUI() {
        return mUI;
    }
}

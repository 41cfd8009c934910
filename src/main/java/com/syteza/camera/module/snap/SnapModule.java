/*
 * Takes single photos on the current camera, front or back, with an optional self-timer. init
 * builds the UI through createUI, which a subclass can replace, and restores the facing from the
 * stored camera id before the base init. A shutter press is filtered, then either starts a
 * countdown or captures at once. getInitializeParameters sets up the session for whatever
 * getCameraModule returns, so a subclass changes the session type by overriding that one method.
 * Flash and front-camera support are read from the live camera state each time getHardwareSpec is
 * called.
 */
package com.syteza.camera.module.snap;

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
 * Snap mode (module 30): a quick single shot on the current camera, tagged as the SNAP module for
 * the camera layer. Nothing beyond a plain capture. The night and intent-capture modes are this
 * capture with their own camera module, UI and extras.
 */
public class SnapModule extends BaseModule {
    private static final Log.Tag TAG = new Log.Tag("SnapModule");

    protected BaseModuleUI mUI;

    public SnapModule(IAppController app, ICameraAppUI ui) {
        super(app, ui);
    }

    @Override
    public void init(boolean fromScreenSwitch) {
        // createUI is the hook subclasses override; its result must give a focus ring, since the
        // focus controller is built from it next.
        mUI = createUI();
        mFocusController = new FocusController(mUI.getFocusRing(), mMainHandler);
        int cameraId = mSettingsManager.getInteger("default_scope", "pref_camera_id_key");
        mCameraFacing = getFacingFromCameraId(cameraId);
        super.init(fromScreenSwitch);
    }

    @Override
    public void onShutterButtonClick() {
        // Presses are ignored with no camera, a disabled shutter, or while zooming within one
        // second of the last zoom action: with mLatestZoomActionPoint at 5000 ms, a press at 5600
        // ms is dropped and one at 6100 ms goes through.
        if (mCamera == null || !mUIController.isShutterEnabled()
                || (mZooming && System.currentTimeMillis() < mLatestZoomActionPoint + 1000)) {
            return;
        }
        // When cancelCountDown() reports true the press ends there and no picture is taken.
        if (cancelCountDown()) {
            return;
        }
        int duration = getCountDownDuration();
        // A positive self-timer duration starts the countdown with this module as listener;
        // otherwise the listener is cleared and the picture is taken at once.
        if (duration > 0) {
            mUIController.setCountDownStatusListener(this);
            mUIController.startCountDown(duration);
            mUIController.animateBottomBarToTimerStart();
        } else {
            mUIController.setCountDownStatusListener(null);
            takePictureNow();
        }
    }

    protected BaseModuleUI createUI() {
        return new BaseModuleUI(mAppController, mUIController);
    }

    /** The camera module the session is set up for. */
    protected OneCamera.Module getCameraModule() {
        return OneCamera.Module.SNAP;
    }

    @Override
    protected OneCamera.Parameters getInitializeParameters() {
        // The session type comes from getCameraModule(), so a subclass's module reaches the camera
        // without other changes here.
        OneCamera.Parameters parameters = new OneCamera.Parameters(getCameraModule(),
                new Size(mPictureSize), new Size(mPreviewBufferWidth, mPreviewBufferHeight));
        if (getHardwareSpec().isFlashSupported()) {
            // Photo capture reads the flash mode key, not the torch key the video modules use;
            // without flash hardware the flash is OFF.
            parameters.flash = OneCamera.Flash.decodeSettingsString(mSettingsManager.getString(
                    mAppController.getCameraScope(), "pref_camera_flashmode_key"));
        } else {
            parameters.flash = OneCamera.Flash.OFF;
        }
        parameters.deviceOrientation = mOrientationManager.getDeviceOrientation().getDegrees();
        parameters.zoomValue = mZoomValue;
        // One capture output is requested: YUV when that feature is on, JPEG otherwise.
        if (AppFeatures.supported(AppFeatures.Feature.YUV_CAPTURE)) {
            parameters.yuvCaptureNeeded = true;
        } else {
            parameters.mIsJpegNeeded = true;
        }
        if (mIsYUVPreview) {
            parameters.yuvPreviewNeeded = true;
            // Each YUV preview frame is handed to the texture manager and a render is requested.
            parameters.yuvPreviewDataCallback = (size, image, callback) -> {
                mTextureManager.updateYUVData(size, image, callback);
                mTextureManager.requestTextureRender();
            };
        }
        parameters.isFrontCamera = mCameraFacing == OneCamera.Facing.FRONT;
        parameters.fpsRange = getPreviewFpsRange();
        parameters.warmStartupData = mSettingsManager.getWarmStartupData(mCamera.getCameraId());
        mParameters = parameters;
        return mParameters;
    }

    @Override
    public boolean switchCameraForGesture() {
        // There is no recording check here; the other guards match the video modules, and a
        // refused switch returns false.
        if (mShowErrorAndFinish || mPaused || hasUnfinishedCapture() || !isCameraAvailable()
                || !getHardwareSpec().isFrontCameraSupported()) {
            return false;
        }
        // Input and mode scrolling are disabled before the facing changes; this method does not
        // turn them back on.
        mUIController.setDisableAllUserInteractions(true);
        mUIController.setDisableShutterAllUserInteractions(true);
        mUIController.setDisableModeScrollerAction(true);
        mCameraFacing = OneCamera.Facing.invert(mCameraFacing);
        int cameraId = Integer.parseInt(CameraDeviceInfo.getInstance().getMainId(mCameraFacing));
        mSettingsManager.set("default_scope", "pref_camera_id_key", cameraId);
        // A failed characteristics update sets mShowErrorAndFinish, and the guard above then
        // refuses later switches.
        mShowErrorAndFinish = !updateCameraCharacteristics();
        switchCamera();
        return true;
    }

    @Override
    public HardwareSpec getHardwareSpec() {
        // A new spec each call, reading mCameraCharacteristics at call time, so after a switch it
        // follows the new camera.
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
                return mOneCameraManager.hasCameraFacing(OneCamera.Facing.FRONT);
            }
        };
    }

    @Override
    public UISpec getUISpec() {
        UISpec spec = new UISpec(mCameraFacing);
        spec.cameraFacing = mCameraFacing;
        // The camera switch is enabled whenever a front camera exists; the self-timer is always
        // offered, and flash follows the current camera's characteristics.
        spec.enableSwitchCamera = getHardwareSpec().isFrontCameraSupported();
        spec.cameraCallback = mCameraCallback;
        spec.enableSelfTimer = true;
        spec.showSelfTimer = true;
        spec.hideSettings = true;
        spec.hideHdr = true;
        spec.enableFlash = mCameraCharacteristics.isFlashSupported();
        spec.ratioCallback = getPictureRatioChange();
        return spec;
    }

    @Override
    public BaseModuleUI getUI() {
        return mUI;
    }
}

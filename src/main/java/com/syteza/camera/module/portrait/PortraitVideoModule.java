/*
 * Records portrait video with a preview bokeh whose strength follows the per-camera blur level
 * setting. init restores the facing from the stored camera id, and initVideoConfig makes the
 * rendered preview the record source. The blur level feeds both the texture algorithm parameters
 * and the camera parameters, and onSettingChanged pushes a new level to the texture manager
 * without rebuilding the session. A gesture camera switch flips the facing, stores the new main
 * camera id and reopens the camera; it is refused while recording or without a front camera.
 */
package com.syteza.camera.module.portrait;

import com.syteza.camera.app.CameraDeviceInfo;
import com.syteza.camera.app.IAppController;
import com.syteza.camera.app.ICameraAppUI;
import com.syteza.camera.app.UISpec;
import com.syteza.camera.developer.debug.Log;
import com.syteza.camera.hardware.HardwareSpec;
import com.syteza.camera.manager.SlideManager;
import com.syteza.camera.module.BaseModuleUI;
import com.syteza.camera.module.BaseVideoModule;
import com.syteza.camera.one.OneCamera;
import com.syteza.camera.renderer.algo.PreviewParams;
import com.syteza.camera.settings.SettingsManager;
import com.syteza.camera.ui.focus.FocusController;
import com.syteza.camera.util.Size;

/**
 * Portrait video mode: the preview is blurred behind the subject by the single-camera bokeh
 * texture algorithm and the rendered preview is what gets recorded. The blur level comes from the
 * blur slide bar (pref_depth_blur_level).
 */
public class PortraitVideoModule extends BaseVideoModule {
    private static final Log.Tag TAG = new Log.Tag("PortraitVideoModule");

    private BaseModuleUI mUI;

    public PortraitVideoModule(IAppController appController, ICameraAppUI cameraAppUI) {
        super(appController, cameraAppUI);
    }

    @Override
    public void init(boolean fromActivityCreate) {
        // Built before the focus controller, which takes this UI's focus ring.
        mUI = new BaseModuleUI(mAppController, mUIController);
        mFocusController = new FocusController(mUI.getFocusRing(), mMainHandler);
        // The facing comes from the camera id in default_scope, the same key
        // switchCameraForGesture writes.
        int cameraId = mSettingsManager.getInteger("default_scope", "pref_camera_id_key");
        mCameraFacing = getFacingFromCameraId(cameraId);
        super.init(fromActivityCreate);
    }

    @Override
    protected void initVideoConfig() {
        super.initVideoConfig();
        // The bokeh is drawn on the rendered preview, so that is what is recorded.
        mRecordSource = OneCamera.RecordSource.PREVIEW;
    }

    /**
     * Read from the current camera scope; when unset, front and back each fall back to their own
     * default level in SlideManager.
     */
    private int getBlurLevel() {
        return mSettingsManager.getInteger(mAppController.getCameraScope(), "pref_depth_blur_level",
                mCameraFacing == OneCamera.Facing.FRONT ? SlideManager.PORTRAIT_FRONT_BLUR_DEFAULT_LEVEL
                        : SlideManager.PORTRAIT_BLUR_DEFAULT_LEVEL);
    }

    @Override
    protected PreviewParams getInitializeTexAlgoParams() {
        PreviewParams params = super.getInitializeTexAlgoParams();
        // Texture algorithm switches: ON is on, OFF is off.
        params.blurLevel = getBlurLevel();
        // Level 0 turns the single-camera bokeh off and sets the zero flag: level 3 gives ON with
        // the flag false, level 0 gives OFF with it true.
        params.bstSinglebokeh = params.blurLevel > 0 ? PreviewParams.ON : PreviewParams.OFF;
        params.bstSingleBokehLevelIsZero = params.blurLevel == 0;
        return params;
    }

    @Override
    public void onSettingChanged(SettingsManager settingsManager, String key) {
        // Only a blur change after the texture params exist is handled here, and the early return
        // keeps this key from the base handler. Any other key, or a blur change before
        // mPreviewParams is built, goes to super.
        if ("pref_depth_blur_level".equals(key) && mPreviewParams != null) {
            int blurLevel = getBlurLevel();
            mPreviewParams.blurLevel = blurLevel;
            mPreviewParams.bstSinglebokeh = blurLevel > 0 ? PreviewParams.ON : PreviewParams.OFF;
            mPreviewParams.bstSingleBokehLevelIsZero = blurLevel == 0;
            // mParameters is kept in step so later reads of the camera parameters carry the same
            // level.
            if (mParameters != null) {
                mParameters.blurLevel = blurLevel;
            }
            // The new level goes straight to the preview renderer; the camera session is not
            // rebuilt.
            mTextureManager.updateTexAlgoParams(mPreviewParams);
            return;
        }
        super.onSettingChanged(settingsManager, key);
    }

    @Override
    protected OneCamera.Parameters getInitializeParameters() {
        OneCamera.Parameters params = new OneCamera.Parameters(OneCamera.Module.VIDEO_PORTRAIT,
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
        // The camera parameters carry the same level as the texture algorithm.
        params.blurLevel = getBlurLevel();
        if (mFocusController != null) {
            params.aeLocked = params.awbLocked = mFocusController.isFocusLocked();
        }
        params.exposureValue = 0;
        // True only for a camera record source; initVideoConfig sets PREVIEW for this module.
        params.videoPreviewNeeded = mRecordSource == OneCamera.RecordSource.CAMERA;
        params.warmStartupData = mSettingsManager.getWarmStartupData(mCamera.getCameraId());
        mParameters = params;
        mCamera.updateParameters(params);
        return params;
    }

    @Override
    public boolean switchCameraForGesture() {
        // Refused when in error, paused, mid-capture, with the camera unavailable, while recording
        // or without a front camera; false tells the caller nothing was switched.
        if (mShowErrorAndFinish || mPaused || hasUnfinishedCapture() || !isCameraAvailable()
                || mIsRecording || !getHardwareSpec().isFrontCameraSupported()) {
            return false;
        }
        // User input, mode scrolling and snapshots are disabled before the facing changes; this
        // method does not turn them back on.
        mUIController.setDisableAllUserInteractions(true);
        mUIController.setDisableShutterAllUserInteractions(true);
        mUIController.setDisableModeScrollerAction(true);
        mUIController.setDisableSnapShotAction(true);
        mCameraFacing = OneCamera.Facing.invert(mCameraFacing);
        int cameraId = Integer.parseInt(CameraDeviceInfo.getInstance().getMainId(mCameraFacing));
        // Stored so the next init, which reads this key, restores the new facing.
        mSettingsManager.set("default_scope", "pref_camera_id_key", cameraId);
        // If the new camera's characteristics cannot be loaded, mShowErrorAndFinish is set, and
        // the guard above then refuses later switches.
        mShowErrorAndFinish = !updateCameraCharacteristics();
        switchCamera();
        return true;
    }

    @Override
    public UISpec getUISpec() {
        UISpec uiSpec = new UISpec(mCameraFacing);
        uiSpec.hideModeScroller = mIsRecording;
        // The switch is offered only when idle and a front camera exists.
        uiSpec.enableSwitchCamera = !mIsRecording && getHardwareSpec().isFrontCameraSupported();
        uiSpec.hideSwitchCamera = mIsRecording;
        uiSpec.cameraCallback = mCameraCallback;
        uiSpec.enableTorch = mCameraCharacteristics.isFlashSupported()
                && mCameraFacing == OneCamera.Facing.BACK;
        uiSpec.hideSettings = true;
        uiSpec.hideThumbnail = mIsRecording;
        uiSpec.showBlurLevel = true;
        // Zoom is disabled and its switch hidden, while the blur bar is shown.
        uiSpec.disableZoom = true;
        uiSpec.hideZoomSwitch = true;
        uiSpec.cameraFacing = mCameraFacing;
        return uiSpec;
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
                // Queried from the camera manager on each call, as each call builds a new spec.
                return mOneCameraManager.hasCameraFacing(OneCamera.Facing.FRONT);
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

package com.syteza.camera.module.night;

import com.syteza.camera.R;
import com.syteza.camera.app.AppFeatures;
import com.syteza.camera.app.CameraDeviceInfo;
import com.syteza.camera.app.IAppController;
import com.syteza.camera.app.ICameraAppUI;
import com.syteza.camera.app.UISpec;
import com.syteza.camera.capture.AlgoController;
import com.syteza.camera.capture.data.AlgoConfig;
import com.syteza.camera.capture.data.SequenceFrame;
import com.syteza.camera.developer.debug.Log;
import com.syteza.camera.hardware.HardwareSpec;
import com.syteza.camera.module.BaseModule;
import com.syteza.camera.module.BaseModuleUI;
import com.syteza.camera.one.OneCamera;
import com.syteza.camera.session.CaptureSession;
import com.syteza.camera.ui.focus.FocusController;
import com.syteza.camera.util.Size;

/**
 * Night photo mode. The camera layer opens the back camera with the night session key; the
 * capture runs the multi-frame night algorithms (super night, and the Arcsoft low-light shot where
 * that feature is on). While the frames are taken and merged a "capturing" hint is shown.
 */
public class NightCaptureModule extends BaseModule {
    private static final Log.Tag TAG = new Log.Tag("NightCaptureModule");

    private BaseModuleUI mUI;

    public NightCaptureModule(IAppController app, ICameraAppUI ui) {
        super(app, ui);
    }

    @Override
    public void init(boolean fromScreenSwitch) {
        mUI = new BaseModuleUI(mAppController, mUIController);
        mFocusController = new FocusController(mUI.getFocusRing(), mMainHandler);
        int cameraId = mSettingsManager.getInteger("default_scope", "pref_camera_id_key");
        mCameraFacing = getFacingFromCameraId(cameraId);
        super.init(fromScreenSwitch);
    }

    @Override
    public void onShutterButtonClick() {
        if (mCamera == null || !mUIController.isShutterEnabled()
                || (mZooming && System.currentTimeMillis() < mLatestZoomActionPoint + 1000)) {
            return;
        }
        if (cancelCountDown()) {
            return;
        }
        int duration = getCountDownDuration();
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
        // Several frames are taken and merged; the hint stays until the session ends.
        mHintManager.showTopHint(true, R.string.progress_capturing);
    }

    @Override
    public void onPictureFail(CaptureSession session) {
        super.onPictureFail(session);
        mMainHandler.post(() -> mHintManager.hideTopHint(true, R.string.progress_capturing));
    }

    @Override
    public void onSessionDone(CaptureSession captureSession) {
        super.onSessionDone(captureSession);
        mMainHandler.post(() -> mHintManager.hideTopHint(true, R.string.progress_capturing));
    }

    @Override
    public void pause() {
        mHintManager.hideTopHint(true, R.string.progress_capturing);
        super.pause();
    }

    @Override
    protected OneCamera.Parameters getInitializeParameters() {
        OneCamera.Parameters parameters = new OneCamera.Parameters(OneCamera.Module.NIGHT,
                new Size(mPictureSize), new Size(mPreviewBufferWidth, mPreviewBufferHeight));
        if (getHardwareSpec().isFlashSupported()) {
            parameters.flash = OneCamera.Flash.decodeSettingsString(mSettingsManager.getString(
                    mAppController.getCameraScope(), "pref_camera_flashmode_key"));
        } else {
            parameters.flash = OneCamera.Flash.OFF;
        }
        parameters.hdr = OneCamera.HDR.OFF;
        parameters.deviceOrientation = mOrientationManager.getDeviceOrientation().getDegrees();
        parameters.zoomValue = mZoomValue;
        if (AppFeatures.supported(AppFeatures.Feature.YUV_CAPTURE)) {
            parameters.yuvCaptureNeeded = true;
        } else {
            parameters.mIsJpegNeeded = true;
        }
        if (mIsYUVPreview) {
            parameters.yuvPreviewNeeded = true;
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
    protected AlgoController.Parameters getInitializeAlgoParameters() {
        AlgoController.Parameters params = super.getInitializeAlgoParameters();
        // AlgoController still checks the feature and debug switches before running either.
        params.superNight = true;
        if (AppFeatures.supported(AppFeatures.Feature.ARC_LOWLIGHT_SHOT_SUPPORT)) {
            params.arcsoftLowlightShot = new AlgoConfig(true, true, mParameters.processType);
        }
        setEffectIdAlgoConfig(params);
        mAlgoParams = params;
        return params;
    }

    @Override
    protected void buildCaptureParameters(SequenceFrame.Parameters output, CaptureSession session) {
        super.buildCaptureParameters(output, session);
        session.setLowLight(true);
    }

    @Override
    public boolean switchCameraForGesture() {
        if (mShowErrorAndFinish || mPaused || hasUnfinishedCapture() || !isCameraAvailable()
                || !getHardwareSpec().isFrontCameraSupported()) {
            return false;
        }
        mUIController.setDisableAllUserInteractions(true);
        mUIController.setDisableShutterAllUserInteractions(true);
        mUIController.setDisableModeScrollerAction(true);
        mCameraFacing = OneCamera.Facing.invert(mCameraFacing);
        int cameraId = Integer.parseInt(CameraDeviceInfo.getInstance().getMainId(mCameraFacing));
        mSettingsManager.set("default_scope", "pref_camera_id_key", cameraId);
        mShowErrorAndFinish = !updateCameraCharacteristics();
        switchCamera();
        return true;
    }

    @Override
    public HardwareSpec getHardwareSpec() {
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
        spec.enableSwitchCamera = getHardwareSpec().isFrontCameraSupported();
        spec.cameraCallback = mCameraCallback;
        spec.enableSelfTimer = true;
        spec.showSelfTimer = true;
        spec.hideSettings = true;
        spec.hideHdr = true;
        spec.enableFlash = mCameraCharacteristics.isFlashSupported();
        spec.ratioCallback = getPictureRatioChange();
        spec.showPhotoVideoSwitch = AppFeatures.supported(AppFeatures.Feature.VIDEO_NIGHT_SUPPORTED);
        return spec;
    }

    @Override
    public int getNextMode() {
        return 12;
    }

    @Override
    public BaseModuleUI getUI() {
        return mUI;
    }
}

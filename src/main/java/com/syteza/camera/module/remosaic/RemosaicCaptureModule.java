/*
 * Runs remosaic captures on the back main camera, built on BaseModule. init builds the UI and
 * focus controller and saves the back main camera id before the base init runs. resume registers
 * the UI for preview-area changes and records whether the camera characteristics loaded. Each time
 * the camera opens, a budget of four quick captures is set, and buildCaptureParameters spends it
 * shot by shot to choose a capture mode. getInitializeParameters builds the OneCamera parameters
 * with remosaic on and stores them in mParameters, which the algo and capture builders later read.
 */
package com.syteza.camera.module.remosaic;

import com.syteza.camera.CameraIntentReceiver;
import com.syteza.camera.app.AppFeatures;
import com.syteza.camera.app.CameraDeviceInfo;
import com.syteza.camera.app.IAppController;
import com.syteza.camera.app.ICameraAppUI;
import com.syteza.camera.app.UISpec;
import com.syteza.camera.capture.AlgoController;
import com.syteza.camera.capture.data.AlgoConfig;
import com.syteza.camera.capture.data.CaptureType;
import com.syteza.camera.capture.data.SequenceFrame;
import com.syteza.camera.developer.debug.Log;
import com.syteza.camera.developer.performance.PerformanceTest;
import com.syteza.camera.device.CameraId;
import com.syteza.camera.exif.Rational;
import com.syteza.camera.hardware.HardwareSpec;
import com.syteza.camera.module.BaseModule;
import com.syteza.camera.module.BaseModuleUI;
import com.syteza.camera.one.OneCamera;
import com.syteza.camera.one.OneCameraAccessException;
import com.syteza.camera.session.CaptureSession;
import com.syteza.camera.settings.ResolutionUtil;
import com.syteza.camera.ui.focus.FocusController;
import com.syteza.camera.util.Size;
import com.syteza.camera.widget.GlorifyTab;

public class RemosaicCaptureModule extends BaseModule {
    private static final Log.Tag TAG  = new Log.Tag("RemosaicCaptureModule");
    private RemosaicCaptureModuleUI mUI;

    public RemosaicCaptureModule(IAppController app, ICameraAppUI ui) {
        super(app, ui);
    }

    @Override
    public void init(boolean recording) {
        // The focus controller draws on the UI's focus ring, so the UI is built first. The back
        // main camera id string is parsed to an int and stored under the default scope before
        // super.init runs; parseInt throws NumberFormatException if the id is not numeric.
        mUI = new RemosaicCaptureModuleUI(mAppController, mUIController);
        mFocusController = new FocusController(mUI.getFocusRing(), mMainHandler);
        mCameraFacing = OneCamera.Facing.BACK;
        String mainCameraId = CameraDeviceInfo.getInstance().getMainId(mCameraFacing);
        int value = Integer.parseInt(mainCameraId);
        mSettingsManager.set("default_scope",
                "pref_camera_id_key", value);
        // Tab 0 is set up only when the app UI provides a glorify tab.
        GlorifyTab glorifyTab = mUIController.getGlorifyTab();
        if (glorifyTab != null) {
            glorifyTab.initTab(0, getGlorifyTabListeners(0));
        }
        super.init(recording);
    }

    @Override
    public void onShutterButtonClick() {
        // A click is ignored with no camera or a disabled shutter, and also within 1000 ms of the
        // last zoom action while zooming. For example, a zoom action at t=5000 ms blocks clicks
        // until t=6000 ms.
        if (mCamera == null || !mUIController.isShutterEnabled()|| (mZooming && System.currentTimeMillis() < mLatestZoomActionPoint + 1000)) {
            return;
        }
        // A click during a running countdown only cancels it and takes no picture.
        if (cancelCountDown()) {
            return;
        }
        Log.d(TAG, "onShutterButtonClick :");
        int duration = mSettingsManager.getInteger(
                "default_scope", "pref_camera_countdown_duration_key");
        // With a positive duration the module listens for the countdown's end instead of shooting
        // now; otherwise the listener is cleared and the capture starts at once.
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
    public void resume() {
        mAppController.addPreviewAreaSizeChangedListener(mUI);
        // A failed characteristics update is recorded before super.resume, and
        // switchCameraForGesture later checks it.
        mShowErrorAndFinish = !updateCameraCharacteristics();
        super.resume();
    }

    @Override
    public void pause() {
        mAppController.removePreviewAreaSizeChangedListener(mUI);
        super.pause();
    }

    @Override
    protected void onCameraOpened() {
        super.onCameraOpened();
        runInMainThread(this::initEffectValue);
        // Resets the quick-capture budget on every camera open; buildCaptureParameters consumes
        // it.
        mLimitShotNum = 4;
    }

    @Override
    protected Size getPictureSize(CameraId cameraId, Rational captureRatio)
            throws OneCameraAccessException {
        return mAppController.getResolutionSetting().getPictureSize(cameraId, captureRatio, true);
    }

    @Override
    public Rational getRatio() {
        // Picks the full-picture ratio string for the current facing, which init sets to BACK, and
        // converts it to a Rational.
        String ratioStr = (mCameraFacing == OneCamera.Facing.FRONT) ?
                CameraDeviceInfo.getInstance().getFrontRatios().getFullPic() :
                CameraDeviceInfo.getInstance().getBackRatios().getFullPic();
        return ResolutionUtil.getRatio(mContext, ratioStr);
    }

    @Override
    protected OneCamera.Parameters getInitializeParameters() {
        OneCamera.Parameters parameters = new OneCamera.Parameters(
                OneCamera.Module.REMOSAIC, new Size(mPictureSize),
                new Size(mPreviewBufferWidth, mPreviewBufferHeight));
        // Flash comes from the camera-scoped setting only when the hardware reports flash;
        // otherwise it is forced OFF.
        if (getHardwareSpec().isFlashSupported()) {
            parameters.flash = OneCamera.Flash.decodeSettingsString(mSettingsManager.getString(
                    mAppController.getCameraScope(), "pref_camera_flashmode_key"));
        } else {
            parameters.flash = OneCamera.Flash.OFF;
        }
        parameters.deviceOrientation = mOrientationManager.getDeviceOrientation().getDegrees();
        parameters.zoomValue = 1f;
        // Gemini wins over Pandora when both features are on; with neither, processType keeps its
        // default.
        if (AppFeatures.supported(AppFeatures.Feature.GEMINI_SUPPORT)) {
            parameters.processType = CaptureType.PROCESS_GEMINI;
        } else if (AppFeatures.supported(AppFeatures.Feature.USE_PANADORA)) {
            parameters.processType = CaptureType.PROCESS_PANDORA;
        }
       // Only one of the YUV-capture and JPEG flags is set here, chosen by the YUV_CAPTURE
       // feature.
       if (AppFeatures.supported(AppFeatures.Feature.YUV_CAPTURE)) {
            parameters.yuvCaptureNeeded = true;
        } else {
            parameters.mIsJpegNeeded = true;
        }
        if (mIsYUVPreview) {
            parameters.yuvPreviewNeeded = true;
            // Each YUV preview frame is handed to the texture manager and a render is requested
            // right after it.
            parameters.yuvPreviewDataCallback = (size, image, callback) -> {
                mTextureManager.updateYUVData(size, image, callback);
                mTextureManager.requestTextureRender();
            };
        }
        parameters.opticalZoomEnable = false;
        parameters.reprocessNeeded = false;
        parameters.remosaicEnabled = true;
        parameters.isFrontCamera = false;
        // The ultimate-quality setting switches multi-frame capture on or off.
        parameters.captureWithMultiFrame = mSettingsManager.getBoolean("default_scope", "pref_ultimate_quality");
        parameters.fpsRange = getPreviewFpsRange();
        // Reads mCamera's id, so the camera must already be open when this runs.
        parameters.warmStartupData = mSettingsManager.getWarmStartupData(mCamera.getCameraId());
        // Kept in mParameters because getInitializeAlgoParameters and buildCaptureParameters read
        // processType and useShotToShot from it.
        mParameters = parameters;
        return mParameters;
    }

    @Override
    protected AlgoController.Parameters getInitializeAlgoParameters() {
        // The effect-id config is applied to the base params before they are kept in mAlgoParams;
        // a Morpho HDR config in AUTO is added only for the front facing.
        final AlgoController.Parameters params = super.getInitializeAlgoParameters();
        setEffectIdAlgoConfig(params);
        mAlgoParams = params;
        if (mCameraFacing == OneCamera.Facing.FRONT) {
            OneCamera.HDR hdr = OneCamera.HDR.AUTO;
            params.morphoHdr = new AlgoConfig(mCameraFacing == OneCamera.Facing.FRONT, true, hdr, mParameters.processType);;
        }
        return params;
    }

    @Override
    protected void buildCaptureParameters(SequenceFrame.Parameters output, CaptureSession session) {
        super.buildCaptureParameters(output, session);
        // Mode priority: shot-to-shot always gets full capture, a countdown gets normal, and only
        // plain shots draw on the quick budget.
        if (mParameters.useShotToShot) {
            session.setCaptureMode(CaptureType.FULL_CAPTURE_MODE);
        } else if (mSettingsManager.getInteger("default_scope",
                "pref_camera_countdown_duration_key") > 0) {
            session.setCaptureMode(CaptureType.NORMAL_CAPTURE_MODE);
        } else {
            // After each camera open, the first four plain captures get mode QUICK_CAPTURE_MODE and later ones
            // get NORMAL_CAPTURE_MODE. The counter runs 4→3→2→1→0, so the fifth shot sees 0.
            if (mLimitShotNum == 0) {
                session.setCaptureMode(CaptureType.NORMAL_CAPTURE_MODE);
            } else {
                session.setCaptureMode(CaptureType.QUICK_CAPTURE_MODE);
            }
        }
        // The budget drops on every capture while positive, including shot-to-shot and countdown
        // ones. So, for example, two countdown shots after opening leave only two quick plain
        // shots.
        if(mLimitShotNum > 0) {
            mLimitShotNum--;
        }
    }

    @Override
    public HardwareSpec getHardwareSpec() {
        // A new spec is built on each call and reads the current characteristics. HDR is reported
        // only for the back direction, and the front camera is always reported unsupported.
        return new HardwareSpec() {
            @Override
            public boolean isHdrSupported() {
                return mCameraCharacteristics.getCameraDirection() == OneCamera.Facing.BACK;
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
        // Camera switching is disabled and settings are hidden while the self-timer is on. Flash
        // follows the hardware, and the front facing gets the magic stick while the back gets the
        // effect filter.
        UISpec spec = new UISpec(mCameraFacing);
        spec.cameraFacing = mCameraFacing;
        spec.enableSwitchCamera = false;
        spec.cameraCallback = mCameraCallback;
        spec.enableSelfTimer = true;
        spec.showSelfTimer = true;
        spec.hideSettings = true;
        spec.forceShowFlash = false;
        spec.enableFlash = mCameraCharacteristics.isFlashSupported();
        spec.ratioCallback = getPictureRatioChange();
        if (mCameraFacing == OneCamera.Facing.FRONT) {
            spec.showGlorifyMagicStick = true;
            spec.glorifyMagicStickCallback = getGlorifyMagicStickCallback();
            spec.showEffectFilter = false;
        } else {
            spec.showEffectFilter = true;
            spec.effectFilterCallback = getEffectFilterCallback();
        }
        return spec;
    }

    @Override
    protected boolean needReduceCaptureLimit() {
        // The capture limit is reduced only while a countdown capture is in progress.
        return mUIController.isCountDownCapture();
    }

    @Override
    public boolean switchCameraForGesture() {
        // Each guard returns false before any side effect. Since this class's hardware spec
        // reports no front camera, the last guard stops the switch.
        if (mShowErrorAndFinish) {
            return false;
        }
        if (mPaused){
            return false;
        }
        if(hasUnfinishedCapture()) {
            return false;
        }
        if(!isCameraAvailable()) {
            return false;
        }
        if(!getHardwareSpec().isFrontCameraSupported()){
            return false;
        }

        // The performance test type names the target facing. All interactions are disabled, then
        // the facing is inverted, its main id saved and the characteristics reloaded before
        // switchCamera runs.
        PerformanceTest.instance().startPerformanceTest(mCameraFacing == OneCamera.Facing.FRONT ? PerformanceTest.TYPE.SWITCH_TO_BACK : PerformanceTest.TYPE.SWITCH_TO_FRONT);
        CameraIntentReceiver.vibrateForQuickCapture(mAppController.getAndroidContext());
        mUIController.setDisableAllUserInteractions(true);
        mUIController.setDisableShutterAllUserInteractions(true);
        mUIController.setDisableModeScrollerAction(true);

        mCameraFacing = OneCamera.Facing.invert(mCameraFacing);
        String mainCameraId = CameraDeviceInfo.getInstance().getMainId(mCameraFacing);
        int value = Integer.parseInt(mainCameraId);
        Log.d(TAG, "Start to switch camera. cameraId=" + value);
        mSettingsManager.set("default_scope",
                "pref_camera_id_key", value);
        mShowErrorAndFinish = !updateCameraCharacteristics();
        switchCamera();
        return true;
    }

    @Override
    public BaseModuleUI getUI() {
        return mUI;
    }
}

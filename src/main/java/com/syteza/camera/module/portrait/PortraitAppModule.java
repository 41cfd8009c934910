/*
 * Runs a portrait (bokeh) capture mode that uses the front camera alone, or the back main camera
 * paired with one aux camera. getInitializeParameters and getAuxInitializeParameters pick a blur
 * mode from the facing and feature flags. They attach YUV preview callbacks that run ARC bokeh
 * preview processing and rendering under a shared lock. A shutter press starts both cameras, then
 * runs the main and aux captures on the thread pool with one session and one shared in-flight
 * capture array. On the front camera, lux readings drive a counted switch between a high-light and
 * a low-light state. The state is saved in settings and restarts the preview, and the high-light
 * state turns remosaic on.
 */
package com.syteza.camera.module.portrait;

import android.graphics.ImageFormat;
import android.media.Image;
import android.os.AsyncTask;

import com.syteza.camera.CameraIntentReceiver;
import com.syteza.camera.R;
import com.syteza.camera.app.AppFeatures;
import com.syteza.camera.app.AppFeatures.Feature;
import com.syteza.camera.app.CameraDeviceInfo;
import com.syteza.camera.app.CameraServicesImpl;
import com.syteza.camera.app.IAppController;
import com.syteza.camera.app.ICameraAppUI;
import com.syteza.camera.app.OrientationManager;
import com.syteza.camera.app.UISpec;
import com.syteza.camera.capture.AlgoController;
import com.syteza.camera.capture.ImageCaptureManager;
import com.syteza.camera.capture.data.SequenceFrame;
import com.syteza.camera.developer.debug.Log;
import com.syteza.camera.device.CameraId;
import com.syteza.camera.exif.Rational;
import com.syteza.camera.hardware.HardwareSpec;
import com.syteza.camera.lcaf.Common;
import com.syteza.camera.lcaf.ImageData;
import com.syteza.camera.lcaf.LCAFManager;
import com.syteza.camera.manager.InFlightCapture;
import com.syteza.camera.module.BaseModuleUI;
import com.syteza.camera.module.MultiBaseModule;
import com.syteza.camera.one.OneCamera;
import com.syteza.camera.one.OneCameraAccessException;
import com.syteza.camera.preview.algos.PreviewFrameProcessor;
import com.syteza.camera.session.CaptureSession;
import com.syteza.camera.settings.ResolutionUtil;
import com.syteza.camera.ui.focus.FocusController;
import com.syteza.camera.util.Size;

import java.util.List;

/**
 * Besides the MultiBaseModule lifecycle, it receives face, lux and ARC orientation events, which
 * feed the light-state logic and the bokeh algorithm orientation.
 */
public class PortraitAppModule 
extends MultiBaseModule implements OneCamera.FaceDetectListener, OneCamera.LuxValueChangeListener,
        OrientationManager.OnARCOrientationChangeListener {
    private static final Log.Tag TAG = new Log.Tag("PortraitAppModule");

    /**
     * Serializes the main and aux preview callbacks, so bokeh processing and rendering for one
     * frame never interleave with the other camera's frame.
     */
    private final Object mArcBokehLock = new Object();
    /**
     * The same two-slot array is handed to the main and aux parameters as mCaptureResult, so both
     * cameras report into one shared array.
     */
    private final InFlightCapture mInFlightCaptures[] = new InFlightCapture[2];
    /**
     * A reading equal to this value still passes the guards in onLuxValueChanged, but it changes
     * neither light count.
     */
    private static final float INVALID_LUX_VALUE = -1f;
    /**
     * In the high-light state, readings above 200 count toward low light. In the low-light state,
     * readings below 180 count toward high light. In the other state, readings count toward
     * neither.
     */
    private static final int AUTO_OPTIMIZED_THRESHOLD_HIGHTLIGHT = 200;
    private static final int AUTO_OPTIMIZED_THRESHOLD_LOWLIGHT = 180;
    /**
     * A switch needs a count greater than the trigger. That means 16 counted readings while the
     * first 30 readings are seen, and 46 after that.
     */
    private static final int AUTO_OPTIMIZED_TRIGGER = 45;
    private static final int AUTO_OPTIMIZED_FIRST_TRIGGER = 15;
    /**
     * Counts readings that pass the guards in onLuxValueChanged, but only up to 30. Once it
     * reaches 30, the larger trigger is used from then on.
     */
    private int mAutoOptimizedCounters = 0;
    private static final int STATE_HIGHT_LIGHT = 0;
    private static final int STATE_LOW_LIGHT = 1;
    /**
     * Read by getInitializeParameters to decide remosaic, and restored from settings in init.
     */
    private int mAutoOptimizedState = STATE_LOW_LIGHT;
    private int mLowLightCount = 0;
    private int mHightLightCount = 0;
    /**
     * Guards the two light counts, which are updated from the lux callback, pause and user
     * interaction.
     */
    private final Object mAutoOptimizedLock = new Object();
    private PortraitModuleUI mUI;

    public PortraitAppModule(IAppController app, ICameraAppUI ui) {
        super(app, ui);
    }

    public void hideBlurLevel() {
    }

    /**
     * The UI must be built before the FocusController, which takes its focus ring. The facing
     * comes from the stored camera id before super.init runs.
     */
    @Override
    public void init(boolean toCameraPreview) {
        mUI = new PortraitModuleUI(mAppController, mUIController);
        mFocusController = new FocusController(mUI.getFocusRing() , mMainHandler);
        Integer defaultCameraId = mSettingsManager.getInteger(
                "default_scope", "pref_camera_id_key");
        mCameraFacing = getFacingFromCameraId(defaultCameraId);
        super.init(toCameraPreview);
        mSecondCameraFacing = mCameraFacing;
        // Does nothing once paused or closed. Otherwise it clears focus and exposure changes and
        // returns both the main camera and the current aux camera to continuous AF.
        mResetFocusRunnable = ()->{if (mPaused || mCamera == null) {return;} mFocusController.clearFocusIndicator(); mFocusController.resetExposureCompensation(); mUIController.resumeFaceDetection();
            mCamera.resetToContinuousAF(); if(mAuxCameras[mCurrentAuxCameraId]!= null) mAuxCameras[mCurrentAuxCameraId].resetToContinuousAF();};
        // Brings back the last light state, so a new front session starts in the state that was
        // last saved.
        mAutoOptimizedState = mSettingsManager.getInteger("default_scope", "pref_ambient_light_state",
                STATE_LOW_LIGHT);
    }


    @Override
    public void onShutterButtonClick() {
        // A shutter press is ignored while zooming and within 1000 ms of the last zoom action. For
        // example, with a zoom at t=5000, a press at 5800 is dropped and a press at 6100 is taken.
        boolean zooming = mZooming && System.currentTimeMillis() < (mLatestZoomActionPoint + 1000);
        if (mCamera == null || !mUIController.isShutterEnabled() ||
                zooming) {
            Log.i(TAG, "Not taking picture since Camera is closed or capture is not allowed.");
            return;
        } else {
            takePictureNow();
        }
    }

    @Override
    public void resume() {
        mAppController.addPreviewAreaSizeChangedListener(mUI);
        super.resume();
        mOrientationManager.setARCOriListener(this);

    }

    /**
     * Clears the light counts under their lock, so a resumed session counts from zero. The light
     * state itself is kept.
     */
    @Override
    public void pause() {
        mUIController.updateAllUI(256);
        mAppController.removePreviewAreaSizeChangedListener(mUI);
        mOrientationManager.removeOnOrientationChangeListener(this);
        mOrientationManager.removeARCOriListener();
        synchronized (mAutoOptimizedLock) {
            mHightLightCount = mLowLightCount = 0;
        }
        super.pause();
    }

    /**
     * Once the camera is open, pushes the current orientations to the ARC and single-bokeh
     * algorithms. It then records the main camera's numeric id as the active preview id.
     */
    @Override
    protected void onCameraOpened() {
        super.onCameraOpened();
        updateArcsoftOrientation(mOrientationManager.getARCOrientation().getDegrees());
        updateSingleBokenOrientation();

        mMainCameraId = Integer.parseInt(getCameraId().getValue());
        mSharedData.activeIdForPreview = mMainCameraId;
    }

    /**
     * Clearing the ratio-change flag lets the preview callbacks process bokeh again. The lux
     * listener is registered only for a front camera with the auto-optimized feature, and
     * closeCamera removes it.
     */
    @Override
    protected void onReadyForCapture(OneCamera camera) {
        super.onReadyForCapture(camera);
        mIsRadioChange = false;
        if (mCameraFacing == OneCamera.Facing.FRONT && AppFeatures.supported(Feature.AUTO_OPTIMIZED_CAPTURE_STREAMS)) {
            camera.setLuxValueChangeListener(this);
        }
    }

    /**
     * Draws only when LCAF holds an ARC bokeh preview result. It does not upload a new frame; it
     * just requests a render.
     */
    private void renderMainFrame(){
        if(getMainFrameData()!=null)
        mTextureManager.requestTextureRender();
    }



    /**
     * Builds the main camera's parameters and stores them in mParameters. The algorithm
     * parameters, the capture parameters and both preview callbacks read mParameters, so this must
     * run first.
     */
    @Override
    protected OneCamera.Parameters getInitializeParameters() {
       OneCamera.Parameters parameters = new OneCamera.Parameters(OneCamera.Module.PORTRAIT, new Size(mPictureSize),
                new Size(mPreviewBufferWidth, mPreviewBufferHeight));
       // With this class's getHardwareSpec, flash and HDR are both unsupported, so these settings
       // are not read.
       if(getHardwareSpec().isFlashSupported()) {
           parameters.flash = OneCamera.Flash.decodeSettingsString(mSettingsManager.getString(
                   mAppController.getCameraScope(), "pref_camera_flashmode_key"));
       }
       if(getHardwareSpec().isHdrSupported()) {
           parameters.hdr = OneCamera.HDR.decodeSettingsString(mSettingsManager.getString(
                   mAppController.getCameraScope(), "pref_camera_hdr_key"));
       }
       parameters.deviceOrientation = mAppController.getOrientationManager().getDeviceOrientation().getDegrees();
       parameters.zoomValue = mZoomValue;

       // The front camera prefers MORPHO over BST, and the back camera uses ARC. If no matching
       // feature is supported, blurMode stays at the Parameters default.
       if(mCameraFacing == OneCamera.Facing.FRONT) {
           if(AppFeatures.supported(Feature.MORPHO_SINGLE_BOKEH_SUPPORT)){
                parameters.blurMode = OneCamera.BlurMode.MORPHO_BOKEN;
           }else if(AppFeatures.supported(Feature.BST_SINGLE_BOKEH_SUPPORT)){
               parameters.blurMode = OneCamera.BlurMode.BST_BOKEN;
           }
       } else {
           if (AppFeatures.supported(Feature.ARC_BOKEH_SUPPORT)) {
               parameters.blurMode = OneCamera.BlurMode.ARC_BOKEN;
           }
       }

       parameters.blurLevel = getBlurLevel();
       parameters.deviceOrientation = mOrientationManager.getDeviceOrientation().getDegrees();
       // YUV capture and JPEG output are exclusive; only one flag is set.
       if(AppFeatures.supported(Feature.YUV_CAPTURE)){
           parameters.yuvCaptureNeeded = true;
       }else {
           parameters.mIsJpegNeeded = true;
       }
       if(mIsYUVPreview) {
           parameters.yuvPreviewNeeded = true;
           // Marks the main camera ready for isAllCamerasReady, then works under the bokeh lock.
           // ARC processing runs only with ARC blur mode and an LCAF manager present.
           parameters.yuvPreviewDataCallback = (index, result, mirror) -> {
               mIsMainCameraReady = true;
                synchronized (mArcBokehLock) {
                    boolean processSuccess = true;
                    if (mParameters != null && mParameters.blurMode == OneCamera.BlurMode.ARC_BOKEN && CameraServicesImpl.instance().getLCAFManager()!=null) {
                        // While the aspect ratio is changing, the last bokeh result is drawn and
                        // the preview algorithm is destroyed. This frame is not processed.
                        if (mIsRadioChange) {
                            renderMainFrame();
                            resetBokehPreview();
                            return;
                        }
                        // For main parameters mIsSecondCamera is normally false, so these frames
                        // are processed as main frames.
                        boolean doProcess = !mParameters.mIsSecondCamera;
                        processSuccess = processARCPreviewBokeh(result, doProcess);
                    }
                    // A frame whose processing failed is not rendered. The no-argument render
                    // draws only when LCAF already holds a preview result, so a back frame that no
                    // bokeh processes is drawn as it is.
                    if(processSuccess)
                        if(mParameters.isFrontCamera || mParameters.blurMode != OneCamera.BlurMode.ARC_BOKEN)
                           renderMainFrame(index, result, mirror);
                        else
                           renderMainFrame();
                }
            };
        }
       parameters.captureWithMultiFrame = mSettingsManager.getBoolean("default_scope", "pref_ultimate_quality");
       parameters.isFrontCamera = mCameraFacing != OneCamera.Facing.BACK;
       // Shared with the aux parameters, so the results of both cameras land in one array.
       parameters.mCaptureResult = mInFlightCaptures;
       parameters.mIsCaptureNV21 = true;
       // Remosaic is enabled only in the high light state.
       if (mCameraFacing == OneCamera.Facing.FRONT && AppFeatures.supported(Feature.AUTO_OPTIMIZED_CAPTURE_STREAMS)) {
            // The light state is read only at this point, when the parameters are built. A false
            // state leaves remosaicEnabled at its default.
            boolean remosaicEnabled = (mAutoOptimizedState == STATE_HIGHT_LIGHT);
            if (remosaicEnabled) {
                parameters.remosaicEnabled = remosaicEnabled;
            }
        }
       // The warm startup data is keyed by the main camera's id, so mCamera must be set before
       // this call.
       parameters.warmStartupData = mSettingsManager.getWarmStartupData(
                mCamera.getCameraId());
       mParameters = parameters;
       return mParameters;

    }

    /**
     * Derives the bokeh algorithm flags from mParameters.blurMode. The result is kept in
     * mAlgoParams, which getSecondInitializeAlgoParameters returns, so the aux camera shares the
     * same algorithm parameters.
     */
    @Override
    protected AlgoController.Parameters getInitializeAlgoParameters() {
        AlgoController.Parameters params =  super.getInitializeAlgoParameters();
        params.arcboken = mParameters.blurMode == OneCamera.BlurMode.ARC_BOKEN;
        params.morphoBoken = mParameters.blurMode == OneCamera.BlurMode.MORPHO_BOKEN;
        mAlgoParams = params;
        return mAlgoParams;
    }

    /**
     * Lists every camera in the capture: the main camera's legacy id at index 0, then each aux id.
     * With one aux id, cameraNums is 2 and cameraIds is [main, aux].
     */
    @Override
    protected void buildCaptureParameters(SequenceFrame.Parameters params, CaptureSession session) {
        super.buildCaptureParameters(params, session);
        CameraId[] auxCameraIds = getAuxCameraIds();
        params.cameraNums = auxCameraIds.length+1;
        params.cameraIds = new int[params.cameraNums];
        params.cameraIds[0] = getCameraId().getLegacyValue();
        // The blur level comes from mParameters as it was built, not from a fresh getBlurLevel
        // call.
        params.blurLevel = mParameters.blurLevel;
        if(auxCameraIds!= null && auxCameraIds.length>0) {
            for (int i = 0;i<auxCameraIds.length;i++) {
                params.cameraIds[i+1] = auxCameraIds[i].getLegacyValue();
            }
        }
    }

    /**
     * Sizes come from the mAuxParameters entry for this aux camera's id, filled in by
     * updateAuxPictureAndPreviewSize. The finished parameters are written back into that same
     * entry.
     */
    @Override
    protected OneCamera.Parameters getAuxInitializeParameters(OneCamera auxCamera) {
        OneCamera.Parameters parameters = new OneCamera.Parameters(
                OneCamera.Module.PORTRAIT,
                mAuxParameters[auxCamera.getCameraId()].getPictureSize(),
                mAuxParameters[auxCamera.getCameraId()].getPreviewSize());

        if(AppFeatures.supported(Feature.YUV_CAPTURE)){
            parameters.yuvCaptureNeeded = true;
        }else {
            parameters.mIsJpegNeeded = true;
        }
        parameters.zoomValue = mZoomValue;
        // The aux camera uses ARC blur when it is supported, whatever the main camera's facing.
        if (AppFeatures.supported(Feature.ARC_BOKEH_SUPPORT)) {
            parameters.blurMode = OneCamera.BlurMode.ARC_BOKEN;
        }
        parameters.blurLevel = getBlurLevel();

        if(mIsYUVPreview) {
            parameters.yuvPreviewNeeded = true;
            // Marks this aux camera ready. Its frames are processed as non-main frames, because
            // mIsSecondCamera is already true on these parameters by the time frames arrive.
            parameters.yuvPreviewDataCallback = (index, result, mirror) -> {
                mAuxParameters[auxCamera.getCameraId()].cameraReady(true);
                synchronized (mArcBokehLock) {
                    boolean processSuccess = true;
                    if (parameters != null && mParameters.blurMode == OneCamera.BlurMode.ARC_BOKEN && CameraServicesImpl.instance().getLCAFManager()!=null) {
                        if (mIsRadioChange) {
                            renderMainFrame();
                            resetBokehPreview();
                            return;
                        }
                        boolean doProcess = !parameters.mIsSecondCamera;
                        processSuccess = processARCPreviewBokeh(result, doProcess);
                    }
                    // The aux camera never draws its own frame. It draws only the LCAF bokeh
                    // result, if one exists.
                    if(processSuccess)renderMainFrame();
                    }
            };
        }
        parameters.captureWithMultiFrame = mSettingsManager.getBoolean("default_scope", "pref_ultimate_quality");

        parameters.mIsSecondCamera = true;
        parameters.mCaptureResult = mInFlightCaptures;
        parameters.mIsCaptureNV21 = true;
        // The aux preview runs at its own fps range, but its warm startup data is keyed by the
        // main camera's id, as in the main parameters.
        parameters.fpsRange = getAuxPreviewFpsRange(auxCamera);
        parameters.warmStartupData = mSettingsManager.getWarmStartupData(
                mCamera.getCameraId());
        mAuxParameters[auxCamera.getCameraId()].parameters(parameters);
        return parameters;
    }

    @Override
    protected AlgoController.Parameters getSecondInitializeAlgoParameters() {
        return mAlgoParams;
    }

    @Override
    protected boolean captureAvailable() {
        // Both the main camera and the current aux camera must accept a capture; the front camera
        // uses no aux camera.
        return isCameraAvailable()  && (mCamera != null && mCamera.captureAvailable(needReduceCaptureLimit())
                && (mCameraFacing == OneCamera.Facing.FRONT || mAuxCameras[mCurrentAuxCameraId] != null && mAuxCameras[mCurrentAuxCameraId].captureAvailable(needReduceCaptureLimit())));
    }

    /**
     * Availability and pause are checked again inside the storage callback. Capture is started on
     * the main camera, and on the aux camera only for the back facing. One decorated session is
     * then shared by two concurrent tasks on the AsyncTask pool.
     */
    @Override
    protected void takePictureNow() {
        mAppController.getCameraStorageManager().runAfterCheckAvailable(() -> {
            if(!captureAvailable() || mPaused){
                Log.i(TAG, "Not taking picture since Camera is closed or capture is not allowed.");
                return;
            }
            mCamera.captureStart();
            if (mCameraFacing != OneCamera.Facing.FRONT) mAuxCameras[mCurrentAuxCameraId].captureStart();
            updateCaptureUI();
            CaptureSession session = createAndStartCaptureSession();
            decorateSessionAtCaptureTime(session);
            AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> takeMainPictureNow(session));
            AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> takeAuxPictureNow(session));
        });
    }

    /**
     * Uploads this frame's YUV data before rendering. It is used for the front camera and for blur
     * modes other than ARC.
     */
    private void renderMainFrame(int params, Image result, boolean mirror) {
        mTextureManager.updateYUVData(params, result, mirror);
        mTextureManager.requestTextureRender();
    }

    @Override
    protected Size getPictureSize(CameraId id , Rational ratio) throws OneCameraAccessException {
        return mAppController.getResolutionSetting().getPictureSize(id,ratio, true);
    }

    /**
     * Destroys the ARC bokeh preview algorithm in PreviewFrameProcessor. Both preview callbacks
     * call it while a ratio change is pending.
     */
    private void resetBokehPreview(){
        PreviewFrameProcessor.destroyAlgorithm(Common.FEATURE.ARC_BOKEH_PREVIEW);
    }

    /**
     * Returns false when there is no main camera, so the caller skips rendering. Main frames first
     * push bokeh capture parameters to the main camera; aux frames are passed through with
     * isMainFrame false.
     */
    private boolean processARCPreviewBokeh(Image previewFrame, boolean isMainFrame) {
        if (mCamera == null) {
            return false;
        }
        if(isMainFrame)
           mCamera.setCaptureParametersForBokeh();

        return PreviewFrameProcessor.processAlgorithm(Common.FEATURE.ARC_BOKEH_PREVIEW, previewFrame,
                isMainFrame, mParameters.zoomValue,mParameters, null,null,0);

    }

    /**
     * Returns null without an LCAF manager. Otherwise it asks for the ARC bokeh preview feature's
     * result for preview frames, cast to ImageData.
     */
    private ImageData getMainFrameData() {
        LCAFManager lcafManager = CameraServicesImpl.instance().getLCAFManager();
        if (lcafManager == null) {
            return null;
        }
        return (ImageData) lcafManager.getResult(
                lcafManager.buildFeatureControlMap(Common.FEATURE.ARC_BOKEH_PREVIEW, Common.FrameType.FRAME_PREVIEW,true,null));
    }

    /**
     * The front camera uses no aux camera, so nothing is sized. For the back camera, the largest
     * JPEG size for the current ratio is chosen.
     */
    @Override
    protected void updateAuxPictureAndPreviewSize(OneCamera auxCamera){
        if (mCameraFacing == OneCamera.Facing.FRONT) {
            return;
        }
        //update picturesize and previewsize for aux cameras
        Size size = null;
        List<Size> primaryOutputSizes = mAuxCamerasCharacteristics[auxCamera.getCameraId()].getSupportedPictureSizes(ImageFormat.JPEG);
        // Choose out the correct full size picture.
        try {
            size = ResolutionUtil.getLargestPictureSize(getRatio(), primaryOutputSizes);
        } catch (Exception e) {
            mAppController.getFatalErrorHandler().onGenericCameraAccessFailure();
            return;
        }
        // A missing or zero-sized result falls back to the characteristics' default picture size.
        if (size == null || size.width() == 0 || size.height() == 0) {
            size = mAuxCamerasCharacteristics[mCurrentAuxCameraId].getDefaultPictureSize();
        }

        mAuxParameters[auxCamera.getCameraId()].pictureSize(size);
        Log.d(TAG, "pictureSize for "+auxCamera.getCameraId() + " = "+(size != null ? size.toString() : ""));
        updateAuxPreviewBufferDimension(auxCamera);
    }

    /**
     * The front camera uses the device's dedicated front bokeh id. The back camera uses the first
     * camera found facing back.
     */
    @Override
    protected CameraId getCameraId() {
        CameraId cameraId;
        if (mCameraFacing == OneCamera.Facing.FRONT) {
            cameraId = CameraId.from(CameraDeviceInfo.getInstance().getFrontBokehId());
        } else {
            cameraId = mOneCameraManager.findFirstCameraFacing(mCameraFacing);
        }
        return cameraId;
    }


    @Override
    protected CameraId[] getAuxCameraIds() {
        // Always returns one id, back aux1, whatever the facing. So buildCaptureParameters counts
        // two cameras on the front facing as well.
        return new CameraId[]{CameraId.from(CameraDeviceInfo.getInstance().getBackAux1Id())};
    }

    /**
     * The lux listener is detached only after super closes the camera. If super returns false,
     * that false is passed on and nothing is detached.
     */
    @Override
    public boolean closeCamera(boolean waitForCameraClose) {
        if (!super.closeCamera(waitForCameraClose))
            return false;

        if (mCamera != null) {
            mCamera.setLuxValueChangeListener(null);
        }
        return true;
    }

    /**
     * Flash, HDR and settings are hidden, and zoom is disabled. Grid lines are hidden only on the
     * front camera, and enableFlash still reflects the camera characteristics.
     */
    @Override
    public UISpec getUISpec() {
        UISpec uiSpec = new UISpec(mCameraFacing);
        uiSpec.enableSwitchCamera = true;
        uiSpec.cameraCallback = mCameraCallback;
        uiSpec.hideHdr = true;
        uiSpec.hideFlash = true;
        uiSpec.hideSettings = true;
        uiSpec.enableFlash = mCameraCharacteristics.isFlashSupported();
        uiSpec.showBeautyFace = true;
        uiSpec.showBackRatios = isBackRatioConfig();
        uiSpec.showFrontRatios = isFrontRatioConfig();
        uiSpec.ratioCallback = getPictureRatioChange();
        uiSpec.showBlurLevel = true;
        uiSpec.disableZoom = true;
        uiSpec.hideGridLines = (mCameraFacing == OneCamera.Facing.FRONT) ? true : false;
        return uiSpec;
    }

    @Override
    public HardwareSpec getHardwareSpec() {
        // A new anonymous spec is built on each call. Flash and HDR are always false, and front
        // support is asked of the camera manager.
        return new HardwareSpec() {
            @Override
            public boolean isFrontCameraSupported() {
                return mOneCameraManager.hasCameraFacing(OneCamera.Facing.FRONT);
            }

            @Override
            public boolean isFlashSupported() {
                return false;
            }

            @Override
            public boolean isHdrSupported() {
                return false;
            }
        };
    }

    /**
     * Refuses after a fatal error, while paused, while a capture is unfinished, or when the camera
     * is unavailable. Otherwise it disables all interaction and then flips the facing.
     */
    @Override
    public boolean switchCameraForGesture() {
        if (mShowErrorAndFinish) {
            return false;
        }
        if (mPaused || hasUnfinishedCapture() || !isCameraAvailable() ) {
            return false;
        }
        CameraIntentReceiver.vibrateForQuickCapture(mAppController.getAndroidContext());
        mUIController.setDisableAllUserInteractions(true);
        mUIController.setDisableShutterAllUserInteractions(true);
        mUIController.setDisableModeScrollerAction(true);
        mCameraFacing = OneCamera.Facing.invert(mCameraFacing);
        int cameraId = Integer.parseInt(CameraDeviceInfo.getInstance().getMainId(mCameraFacing));
        Log.d(TAG, "Start to switch camera. cameraId=" + cameraId);
        // Saves the new facing's main id under the key that init reads, so the next init opens the
        // same facing.
        mSettingsManager.set("default_scope", "pref_camera_id_key", cameraId);
        // A failed characteristics update sets mShowErrorAndFinish, so later gestures are refused.
        // The switch itself still runs.
        mShowErrorAndFinish = !updateCameraCharacteristics();
        switchCamera();

        return true;
    }

    /**
     * After the base handling, the single-bokeh algorithm gets the new device orientation. ARC
     * orientation events arrive separately through onARCOrientationChanged.
     */
    @Override
    public void onOrientationChanged(OrientationManager orientationManager, OrientationManager.DeviceOrientation deviceOrientation) {
        super.onOrientationChanged(orientationManager ,deviceOrientation);
        updateSingleBokenOrientation();
    }

    @Override
    public void onARCOrientationChanged(OrientationManager orientationManager, OrientationManager.ARCDeviceOrientation arcOrientation) {
        updateArcsoftOrientation(arcOrientation.getDegrees());
    }

    /**
     * When the current aux camera uses ARC blur, the ratio-change flag is raised. Both preview
     * callbacks then reset the bokeh preview until onReadyForCapture clears the flag.
     */
    @Override
    protected void updateAuxPictureRatio(){
       if (mPaused) {
           return;
       }
       OneCamera.Parameters parameters  = mAuxParameters[mCurrentAuxCameraId].getParameters();
       // Mark the ratio change so the preview callbacks reset the bokeh preview.
       if(parameters != null && parameters.blurMode == OneCamera.BlurMode.ARC_BOKEN) {
            mIsRadioChange = true;
       }
       super.updateAuxPictureRatio();
    }

    /**
     * After the main camera call, the current aux camera on the back is aimed at the same
     * mFocusPoints, so both cameras meter one point.
     */
    @Override
    protected void startActiveFocusAt(int x, int y) {
        super.startActiveFocusAt(x,y);
        if(mCameraFacing != OneCamera.Facing.FRONT && mAuxCameras[mCurrentAuxCameraId]!= null){
            mAuxCameras[mCurrentAuxCameraId].triggerFocusAndMeterAtPoint(mFocusPoints[0], mFocusPoints[1]);
        }
    }

    /**
     * Locks the current aux camera at the same mFocusPoints as the main camera, on the back camera
     * only.
     */
    @Override
    protected void lockActiveFocusAt(int x, int y) {
        super.lockActiveFocusAt(x,y);
        if(mCameraFacing != OneCamera.Facing.FRONT && mAuxCameras[mCurrentAuxCameraId]!= null)
            mAuxCameras[mCurrentAuxCameraId].lockFocusAndMeterAtPoint(mFocusPoints[0], mFocusPoints[1]);
    }

    /**
     * Counts lux readings toward a light-state switch. Counts are cleared while a capture is
     * unfinished, while the camera is unavailable, or while focus is not in passive scan.
     */
    @Override
    public void onLuxValueChanged(int luxValue) {
         synchronized (mAutoOptimizedLock) {
         if(hasUnfinishedCapture() || !isCameraAvailable() || (mFocusController != null && !mFocusController.isPassiveScan())){
             mHightLightCount = 0;
             mLowLightCount = 0;
             return;
         }
         int autoOptionTrigger = AUTO_OPTIMIZED_TRIGGER;
         if (mAutoOptimizedCounters < 30) {
            autoOptionTrigger = AUTO_OPTIMIZED_FIRST_TRIGGER;
            mAutoOptimizedCounters++;
         }
         // For example, in the low-light state during the first 30 readings, the 16th reading
         // below 180 makes mHightLightCount 16, which is above 15. That switches the state to
         // high, shows the hint, saves the state and restarts the preview.
         if(luxValue != INVALID_LUX_VALUE && AppFeatures.supported(Feature.AUTO_OPTIMIZED_CAPTURE_STREAMS)) {
              if(mAutoOptimizedState == STATE_LOW_LIGHT && luxValue < AUTO_OPTIMIZED_THRESHOLD_LOWLIGHT) {
                  mHightLightCount++;
                  mLowLightCount = 0;
              } else if(mAutoOptimizedState == STATE_HIGHT_LIGHT && luxValue > AUTO_OPTIMIZED_THRESHOLD_HIGHTLIGHT) {
                  mLowLightCount++;
                  mHightLightCount = 0;
              }
         }
         // Once either count passes the trigger, both counts are cleared, even when no switch
         // happens. Counting then begins again from zero.
         if(mHightLightCount > autoOptionTrigger) {
              if (mAutoOptimizedState == STATE_LOW_LIGHT && mLowLightCount == 0) {
                   Log.d(TAG, "onLuxValueChanged switch to high ");
                   mMainHandler.post(()->mHintManager.showTopHint(R.string.quality_auto_optimization));// show hint
                   mAutoOptimizedState = STATE_HIGHT_LIGHT;
                   mSettingsManager.set("default_scope", "pref_ambient_light_state",mAutoOptimizedState);
                   restartPreview();
              }
              mLowLightCount = 0;
              mHightLightCount = 0;
          } else if (mLowLightCount > autoOptionTrigger) {
              if(mAutoOptimizedState == STATE_HIGHT_LIGHT && mHightLightCount == 0) {
                   Log.d(TAG, "onLuxValueChanged switch to low ");
                   mMainHandler.post(()->mHintManager.showTopHint(R.string.quality_auto_optimization));
                   mAutoOptimizedState = STATE_LOW_LIGHT;
                   mSettingsManager.set("default_scope", "pref_ambient_light_state",mAutoOptimizedState);
                   restartPreview();
              }
              mLowLightCount = 0;
              mHightLightCount = 0;
          }
        }
    }


    /**
     * Runs on the main handler. If a capture is unfinished or the camera is unavailable, the state
     * flip just made in onLuxValueChanged is undone and saved.
     */
    private void restartPreview() {
        mMainHandler.post(()->{
          if(hasUnfinishedCapture() || !isCameraAvailable()){
              Log.w(TAG, "restartPreview : SWITCH_CAMERA action is not availiable !");
              if(mAutoOptimizedState == STATE_HIGHT_LIGHT) {
                  mAutoOptimizedState = STATE_LOW_LIGHT;
              }else{
                  mAutoOptimizedState = STATE_HIGHT_LIGHT;
              }
              mSettingsManager.set("default_scope", "pref_ambient_light_state",mAutoOptimizedState);
              return;
          }
          // Blurs the preview and blocks all interaction while the sizes are updated. The preview
          // is then restarted on the camera handler.
          mUIController.showBlurUntilPreviewReady();
          mUIController.setDisableAllUserInteractions(true);
          mUIController.setDisableShutterAllUserInteractions(true);
          mUIController.setDisableModeScrollerAction(true);
          updatePictureAndPreviewSize();
          if(!mFocusController.isPassiveScan()) {
              mMainHandler.removeCallbacks(mResetFocusRunnable);
              mFocusController.resetExposureCompensation();
              mCamera.resetToContinuousAF();
          }
          if(mCamera != null) {
              mCameraHandler.post(() -> startPreviewWithLock(mCamera));
          }
      });
  }

    /**
     * Any user interaction clears both light counts. A switch therefore needs its readings without
     * user input in between.
     */
    @Override
    public void onUserInteraction() {
        synchronized (mAutoOptimizedLock) {
            mLowLightCount = 0;
            mHightLightCount = 0;
        }
        super.onUserInteraction();
    }


    /**
     * The main flag is set by the main preview callback. The front camera needs no aux camera; the
     * back camera also needs the current aux entry to report ready.
     */
    @Override
    public boolean isAllCamerasReady() {
        return mIsMainCameraReady &&( mCameraFacing == OneCamera.Facing.FRONT || (mAuxParameters[mCurrentAuxCameraId] != null && mAuxParameters[mCurrentAuxCameraId].isCameraReady()));
    }

    @Override
    public boolean hasUnfinishedCapture(){
        // The non-short-circuit | evaluates all three checks. The result is true if
        // ImageCaptureManager holds unfinished sequence frames, or if either camera has queued
        // work.
        boolean hasUnfinish = ImageCaptureManager.getInstance().hasUnfinishedSeqFrame() |
                ((mCamera != null && mCamera.hasUnfinishedQueue()) |
                        (mAuxCameras[mCurrentAuxCameraId] != null && mAuxCameras[mCurrentAuxCameraId].hasUnfinishedQueue()));
        Log.d(TAG,"hasUnfinishedCapture :" + hasUnfinish);
        return hasUnfinish;
        }

        /**
         * Returns the UI built in init.
         */
        @Override
        public BaseModuleUI getUI() {
            return mUI;
        }

}

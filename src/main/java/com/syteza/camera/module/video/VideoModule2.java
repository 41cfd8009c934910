/*
 * Drives a video recording mode on top of a multi-camera video base class. It builds the parameter
 * sets for the main camera, the auxiliary cameras, and the algorithm and preview-texture
 * pipelines, chooses the video quality, frame rate and record source, and describes which controls
 * the UI shows. The builders cache their results in mParameters and mAlgoParams, so auxiliary
 * setup, the front-light callback and zoom handling later read and change those same objects. Zoom
 * changes open, close or reconfigure the tele or wide auxiliary camera by posting runnables on the
 * aux camera handler. Many choices hang on mVideoQuality, where the code's own comments mark 13 as
 * slow motion and 8 as 60fps, and on AppFeatures flags checked at each call.
 */
package com.syteza.camera.module.video;

import android.graphics.Rect;
import android.hardware.camera2.params.Face;
import android.media.CamcorderProfile;
import android.util.Range;
import android.view.View;
import android.widget.Toast;

import com.syteza.camera.CameraIntentReceiver;
import com.syteza.camera.R;
import com.syteza.camera.app.AppFeatures;
import com.syteza.camera.app.CameraDeviceInfo;
import com.syteza.camera.app.IAppController;
import com.syteza.camera.app.ICameraAppUI;
import com.syteza.camera.app.UISpec;
import com.syteza.camera.capture.AlgoController;
import com.syteza.camera.capture.data.CaptureType;
import com.syteza.camera.developer.common.ApiHelper;
import com.syteza.camera.developer.debug.Log;
import com.syteza.camera.device.CameraId;
import com.syteza.camera.manager.ButtonManager;
import com.syteza.camera.module.BaseModuleUI;
import com.syteza.camera.module.MultiBaseVideoModule;
import com.syteza.camera.module.OpenCameraCloseLock;
import com.syteza.camera.one.OneCamera;
import com.syteza.camera.renderer.algo.PreviewParams;
import com.syteza.camera.settings.SettingsUtil;
import com.syteza.camera.ui.DialogHelper;
import com.syteza.camera.ui.focus.FocusController;
import com.syteza.camera.ui.gl.VideoWatermarkRenderer;
import com.syteza.camera.util.DataUtils;
import com.syteza.camera.util.PerformanceTracker;
import com.syteza.camera.util.PhotoAndVideoDataInfo;
import com.syteza.camera.util.Size;
import com.syteza.camera.video.Spec;
import com.syteza.camera.video.VideoHelperKt;
import com.syteza.camera.widget.GlorifyTab;

import java.util.ArrayList;
import java.util.List;

/**
 * Declares only the module UI and a dialog helper itself; camera, zoom, recording and settings
 * state all come from the superclass chain.
 */
public class VideoModule2 extends MultiBaseVideoModule {

    private static final Log.Tag TAG = new Log.Tag("VideoModule2");
    /**
     * Created in init; getUI, getUISpec and onLayoutChanged dereference it, so init must run
     * before any of them.
     */
    private VideoModuleUI2 mUI;
    /**
     * Created only when the high definition portrait tip dialog is shown for the first time.
     */
    private DialogHelper mDialogHelper;

    public VideoModule2(IAppController app, ICameraAppUI uiController) {
        super(app, uiController);
    }

    @Override
    public void init(boolean isSmoothZoom) {
        // The UI is built first because the focus controller is constructed around the UI's focus
        // ring.
        mUI = new VideoModuleUI2(mAppController, mUIController);
        mFocusController = new FocusController(mUI.getFocusRing(), mMainHandler);
        // Facing comes from the stored camera id preference and is set before super.init, so it is
        // already in place during base initialisation.
        mCameraFacing = getFacingFromCameraId(mSettingsManager.getInteger("default_scope",
                "pref_camera_id_key"));
        super.init(isSmoothZoom);
        // The glorify tab may be absent; when present, tab 0 gets the listeners for index 0.
        GlorifyTab glorifyTab = mUIController.getGlorifyTab();
        if (glorifyTab != null) {
            glorifyTab.initTab(0, getGlorifyTabListeners(0));
        }
        // Cleared after super.init, so this module overrides any value set during base
        // initialisation.
        mCameraOpendSimulNeeded = false;
    }

    @Override
    public void switchCamera() {
        super.switchCamera();
        // After the switch, the front light type is re-applied; on a back camera getFrontLight
        // returns 25089, on a front camera the slide manager's value.
        mSlideManager.setFrontLightType(getFrontLight(), false);
    }

    @Override
    public void resume() {
        super.resume();
        // Each resume makes a new renderer and loads the watermark bitmap for the current type;
        // pause releases that bitmap, so each resume/pause pair allocates and frees one bitmap.
        mWatermarkRenderer = new VideoWatermarkRenderer(mContext);
        mWatermarkRenderer.loadVideoWaterMarkBitmap(getVideoWatermarkType());
    }

    @Override
    public void pause() {
        super.pause();
        mUIController.updateAllUI(256);
        // The renderer is only created in resume, so it can still be null here.
        if (mWatermarkRenderer != null) {
            mWatermarkRenderer.releaseBitmap();
        }
    }

    @Override
    public void destroy() {
        super.destroy();
    }

    @Override
    protected CameraId getCameraId() {
        Log.d(TAG, " WF23, needSwitchCamera = " + needSwitchCamera);
        // The camera is chosen only by facing, as the first camera with mCameraFacing;
        // needSwitchCamera, mVideoQuality and mMainCameraId appear only in the logs.
        CameraId cameraId = mOneCameraManager.findFirstCameraFacing(mCameraFacing);
        Log.d(TAG, " --> getCameraId() --> cameraId = " + cameraId + " , mVideoQuality = " + mVideoQuality
                + " , mMainCameraId = " + mMainCameraId);
        return cameraId;
    }

    @Override
    protected OneCamera.Parameters getInitializeParameters() {
        // The result is kept in mParameters; getAuxInitializeParameters copies its flash, and the
        // front-light callback later changes it and pushes it back to the camera.
        Log.d(TAG, " --> getInitializeParameters ");
        OneCamera.Parameters parameters = new OneCamera.Parameters(OneCamera.Module.VIDEO,
                mPictureSize,
                new Size(mPreviewBufferWidth, mPreviewBufferHeight));
        // Flash follows the torch preference only when the hardware has a flash; otherwise it is
        // forced OFF.
        if (getHardwareSpec().isFlashSupported()) {
            parameters.flash = OneCamera.Flash.decodeSettingsString(
                    mSettingsManager.getString(mAppController.getCameraScope(), "pref_camera_torch_key"));
        } else {
            parameters.flash = OneCamera.Flash.OFF;
        }
        // HDR is set OFF explicitly when supported; when unsupported the field keeps the
        // Parameters default.
        if (getHardwareSpec().isHdrSupported()) {
            parameters.hdr = OneCamera.HDR.OFF;
        }
        // The pad beauty level is passed only on pad-compatible builds that have one of the two
        // beauty engines.
        if (AppFeatures.supported(AppFeatures.Feature.ZUI_PAD_COMPATIBLE)
                && (AppFeatures.supported(AppFeatures.Feature.FOTO_BEAUTY_SUPPORT)
                || AppFeatures.supported(AppFeatures.Feature.MEISHE_BEAUTY))) {
            parameters.beautyPadLevel = getBeautyLevel();
        }
        // High definition portrait applies only to the front camera on pad-compatible builds with
        // the feature.
        if (AppFeatures.supported(AppFeatures.Feature.ZUI_PAD_COMPATIBLE)
                && AppFeatures.supported(AppFeatures.Feature.HIGH_DEFINITION_PORTRAIT_SUPPORT)
                && isCameraFrontFacing()) {
            parameters.highDefinitionPortraitLevel = getHDPLevel();
            // AI local LLM is running, set hdp level to 0
            if (mAppController.getAILocalLLMStatus() == 1) {
                parameters.highDefinitionPortraitLevel = 0;
                // The forced zero is written back to the preference, so later reads of the level
                // also see zero.
                mSettingsManager.set(mAppController.getCameraScope(),
                        "pref_high_definition_portrait_level", parameters.highDefinitionPortraitLevel);
                mAppController.getButtonManager().updatePushButton(39, false);
            }
            Log.i(TAG, "[getInitializeParameters] hdp level = " + parameters.highDefinitionPortraitLevel);
        }
        parameters.deviceOrientation = mOrientationManager.getDeviceOrientation().getDegrees();
        parameters.opticalZoomEnable = mOpticalZoomEnable;
        parameters.zoomValue = mZoomValue;
        parameters.realZoom = getRealZoom(mZoomValue);
        parameters.isFrontCamera = isCameraFrontFacing();
        parameters.videoQuality = mVideoQuality;
        parameters.fpsRange = mFpsRange;
        parameters.videoEisSupport = isEisSupported();
        // A video preview stream is requested only when recording from the camera; with the
        // PREVIEW source it stays false.
        parameters.videoPreviewNeeded = mRecordSource == OneCamera.RecordSource.CAMERA;
        // Exactly one of YUV capture and JPEG is requested, depending on the YUV_CAPTURE flag.
        if (AppFeatures.supported(AppFeatures.Feature.YUV_CAPTURE)) {
            parameters.yuvCaptureNeeded = true;
        } else {
            parameters.mIsJpegNeeded = true;
        }
        // GEMINI takes priority over PANDORA when both flags are set; with neither, processType
        // keeps its default.
        if (AppFeatures.supported(AppFeatures.Feature.GEMINI_SUPPORT)) {
            parameters.processType = CaptureType.PROCESS_GEMINI;
        } else if (AppFeatures.supported(AppFeatures.Feature.USE_PANADORA)) {
            parameters.processType = CaptureType.PROCESS_PANDORA;
        }
        parameters.effectId = mSettingsManager.getInteger(mAppController.getModuleScope(), "pref_effect_index", 0);
        parameters.beautyParameters = getOneCameraBeautyParameters(getBeautyScope());
        parameters.videoWatermark = getVideoWatermarkType();
        // Exposure compensation always starts at 0 when the camera is initialised.
        parameters.exposureValue = 0;
        Log.d(TAG, " getInitializeParameters , exposureValue = " + parameters.exposureValue);
        if (mFocusController != null) {
            // AE and AWB locks mirror the focus lock, so a locked focus at reopen keeps exposure
            // and white balance locked too.
            parameters.aeLocked = parameters.awbLocked = mFocusController.isFocusLocked();
        }
        // True only for 25091; a back camera always reports 25089, so only a front camera can turn
        // this on.
        parameters.frontLight = getFrontLight() == 25091;
        parameters.maxVideoFileNeeded = 1;
        // Warm startup data is keyed by mCamera's id, so mCamera must be non-null when this runs.
        parameters.warmStartupData = mSettingsManager.getWarmStartupData(mCamera.getCameraId());
        parameters.flipNeeded = mCameraFacing == OneCamera.Facing.FRONT;
        // With super zoom on the back camera, the PiP ids list the main camera followed by the
        // auxiliary cameras.
        if (AppFeatures.supported(AppFeatures.Feature.SUPER_ZOOM_IN)
                && mCameraFacing == OneCamera.Facing.BACK) {
            parameters.pipIds = getPipIds();
        }
        mParameters = parameters;
        return parameters;
    }

    @Override
    protected AlgoController.Parameters getInitializeAlgoParameters() {
        // The effect id config is applied on top of the base params. The object is cached in
        // mAlgoParams, and getSecondInitializeAlgoParameters hands the same object to the second
        // camera.
        AlgoController.Parameters params = super.getInitializeAlgoParameters();
        setEffectIdAlgoConfig(params);
        params.padBeauty = AppFeatures.supported(AppFeatures.Feature.FOTO_BEAUTY_SUPPORT)
                || AppFeatures.supported(AppFeatures.Feature.MEISHE_BEAUTY);
        mAlgoParams = params;
        return mAlgoParams;
    }

    @Override
    protected PreviewParams getInitializeTexAlgoParams() {
        // Texture algo params change only on ODM builds or when recording from preview; otherwise
        // the base params are returned unchanged.
        PreviewParams param = super.getInitializeTexAlgoParams();
        if (AppFeatures.supported(AppFeatures.Feature.ODM_PROJECT)
                || mRecordSource == OneCamera.RecordSource.PREVIEW) {
            param.filterId = mSettingsManager.getInteger(mAppController.getModuleScope(), "pref_effect_index");
            // The beauty level reaches the texture pipeline only on pad-compatible builds that
            // have a beauty engine.
            if (AppFeatures.supported(AppFeatures.Feature.ZUI_PAD_COMPATIBLE)
                    && (AppFeatures.supported(AppFeatures.Feature.FOTO_BEAUTY_SUPPORT)
                    || AppFeatures.supported(AppFeatures.Feature.MEISHE_BEAUTY))
                    && (AppFeatures.supported(AppFeatures.Feature.ODM_PROJECT)
                    || mRecordSource == OneCamera.RecordSource.PREVIEW)) {
                param.beautyLevel = getBeautyLevel();
                // ON turns beauty on when the level is above 0, and OFF leaves it off.
                param.switchBeauty = param.beautyLevel > 0 ? PreviewParams.ON : PreviewParams.OFF;
            }
            // For back cameras morphoDC takes the parsed back wide id (a non-numeric id makes
            // parseInt throw). Front cameras with front super zoom get ON, and other front cameras
            // keep the default. Zoom is set from getRealZoom in every case, which is 1.0 for front
            // super zoom.
            if (AppFeatures.supported(AppFeatures.Feature.MORPHO_DC_SUPPORT)) {
                if (mCameraFacing != OneCamera.Facing.FRONT) {
                    int morphoDcType = Integer.parseInt((CameraDeviceInfo.getInstance().getBackWideId()));
                    param.morphoDC = morphoDcType;
                } else if (mCameraFacing == OneCamera.Facing.FRONT
                        && AppFeatures.supported(AppFeatures.Feature.FRONT_CAMERA_SUPER_ZOOM)) {
                    param.morphoDC = PreviewParams.ON;
                }
                param.zoom = getRealZoom(mZoomValue);
            }
        }
        return param;
    }

    @Override
    public boolean isAllCamerasReady() {
        // With optical zoom, readiness needs both the main and the aux camera to be free in the
        // open/close lock; otherwise the base class decides.
        if (mOpticalZoomEnable) {
            return !OpenCameraCloseLock.INSTANCE.isMainCameraLocked()
                    && !OpenCameraCloseLock.INSTANCE.isAuxCameraLocked();
        } else {
            return super.isAllCamerasReady();
        }
    }

    @Override
    protected void onCameraOpened() {
        super.onCameraOpened();
        // getCameraId looks up the first camera of the current facing again, and its numeric value
        // becomes both the main id and the active preview id in the shared data.
        mMainCameraId = Integer.parseInt(getCameraId().getValue());
        mSharedData.activeIdForPreview = mMainCameraId;
    }

    @Override
    public boolean closeCamera(boolean streaming) {
        // When the base refuses to close, the listeners are left attached and false is returned.
        if (!super.closeCamera(streaming)) {
            return false;
        }
        if (mCamera != null) {
            // After a successful close, the flash and lux listeners are detached so the closed
            // camera no longer calls back into this module.
            mCamera.setFlashStateChangeListener(null);
            mCamera.setLuxValueChangeListener(null);
        }
        return true;
    }

    @Override
    protected CameraId[] getAuxCameraIds() {
        // The list holds at most the back wide camera, and only when its id parses to a value
        // above 0; for example, wide id "2" gives one element and "0" gives an empty array.
        List<CameraId> ids = new ArrayList<CameraId>();
        CameraId id = CameraId.from(CameraDeviceInfo.getInstance().getBackWideId());
        if ((id != null) && (Integer.parseInt(id.getValue()) > 0)) {
            ids.add(id);
        }
        CameraId[] auxIds = new CameraId[ids.size()];
        ids.toArray(auxIds);
        return auxIds;
    }

    private int[] getPipIds() {
        CameraId[] auxIds = getAuxCameraIds();
        // Index 0 holds the main camera's legacy id and the aux ids follow; with the single wide
        // aux the array has length 2.
        int[] pipIds = new int[auxIds.length + 1];
        pipIds[0] = getCameraId().getLegacyValue();
        for (int i = 0; i < auxIds.length; i++) {
            pipIds[i + 1] = auxIds[i].getLegacyValue();
        }
        return pipIds;
    }

    @Override
    protected OneCamera.Parameters getAuxInitializeParameters(OneCamera camera) {
        // Sizes come from the mAuxParameters entry indexed by this camera's id, so that id must be
        // within the array and its sizes already set.
        OneCamera.Parameters parameters = new OneCamera.Parameters(OneCamera.Module.VIDEO,
                mAuxParameters[camera.getCameraId()].getPictureSize(),
                mAuxParameters[camera.getCameraId()].getPreviewSize());
        // Flash copies the main parameters so both streams agree; before the main parameters exist
        // it is OFF, and without flash hardware it keeps the default.
        if (getHardwareSpec().isFlashSupported()) {
            if (mParameters != null) {
                parameters.flash = mParameters.flash;
            } else {
                parameters.flash = OneCamera.Flash.OFF;
            }
        }
        parameters.videoPreviewNeeded = mRecordSource == OneCamera.RecordSource.CAMERA;
        if (AppFeatures.supported(AppFeatures.Feature.YUV_CAPTURE)) {
            parameters.yuvCaptureNeeded = true;
        } else {
            parameters.mIsJpegNeeded = true;
        }
        if (AppFeatures.supported(AppFeatures.Feature.GEMINI_SUPPORT)) {
            parameters.processType = CaptureType.PROCESS_GEMINI;
        } else if (AppFeatures.supported(AppFeatures.Feature.USE_PANADORA)) {
            parameters.processType = CaptureType.PROCESS_PANDORA;
        }
        parameters.deviceOrientation = mOrientationManager.getDeviceOrientation().getDegrees();
        parameters.videoQuality = mVideoQuality;
        parameters.opticalZoomEnable = mOpticalZoomEnable;
        // Marks these parameters as belonging to the second camera, unlike the main set built in
        // getInitializeParameters.
        parameters.mIsSecondCamera = true;
        parameters.isFrontCamera = isCameraFrontFacing();
        parameters.fpsRange = mFpsRange;
        parameters.videoEisSupport = isEisSupported();
        parameters.zoomValue = mZoomValue;
        parameters.maxVideoFileNeeded = 1;
        parameters.warmStartupData = mSettingsManager.getWarmStartupData(camera.getCameraId());
        parameters.beautyParameters = getOneCameraBeautyParameters(getBeautyScope());
        parameters.flipNeeded = mCameraFacing == OneCamera.Facing.FRONT;
        parameters.videoWatermark = getVideoWatermarkType();
        if (AppFeatures.supported(AppFeatures.Feature.ZUI_PAD_COMPATIBLE)
                && (AppFeatures.supported(AppFeatures.Feature.FOTO_BEAUTY_SUPPORT)
                || AppFeatures.supported(AppFeatures.Feature.MEISHE_BEAUTY))) {
            parameters.beautyPadLevel = getBeautyLevel();
        }
        parameters.effectId = mSettingsManager.getInteger(mAppController.getModuleScope(), "pref_effect_index", 0);
        // The built parameters are stored back in the entry, where updateAuxParams later reads and
        // changes them.
        mAuxParameters[camera.getCameraId()].parameters(parameters);
        return parameters;
    }

    private boolean isEisSupported() {
        // EIS is off on pad-compatible, LGSI and AOSP builds, for front cameras and for slow
        // motion; every other case enables it. initVideoConfig also uses this result to choose the
        // record source.
        if (AppFeatures.supported(AppFeatures.Feature.ZUI_PAD_COMPATIBLE)
                || AppFeatures.supported(AppFeatures.Feature.LGSI_MODE)
                || AppFeatures.supported(AppFeatures.Feature.AOSP_MODE)) {
            return false;
        }
        if (mCameraFacing == OneCamera.Facing.FRONT) {
            return false;
        }
        if (mVideoQuality == 13) { // slow motion
            return false;
        }
        return true;
    }

    @Override
    protected AlgoController.Parameters getSecondInitializeAlgoParameters() {
        // Returns the object cached by getInitializeAlgoParameters, so that builder must have run
        // first.
        return mAlgoParams;
    }

    @Override
    protected void updateAuxPictureAndPreviewSize(OneCamera camera) {
        // For front cameras the aux size entries keep whatever values they already had.
        if (mCameraFacing == OneCamera.Facing.FRONT) { // no aux camera for front facing
            return;
        }
        super.updateAuxPictureAndPreviewSize(camera);
    }

    @Override
    protected void onZoomValueChanged(float zoomValue) {
        // Both ids are parsed on every call; a tele id of -1 means there is no tele, and the
        // checks below keep -1 from indexing the arrays.
        final int currentTeleId = Integer.parseInt((CameraDeviceInfo.getInstance().getBackTeleId()));
        final int currentWideId = Integer.parseInt((CameraDeviceInfo.getInstance().getBackWideId()));
        // Only acts with optical zoom. The argument only resets morphoDcZoom; the branches use
        // mParameters.zoomValue.
        if (mParameters.opticalZoomEnable) {
            if (zoomValue >= 1.0f) {
                mParameters.morphoDcZoom = 1.0f;
            }
            // Above 1x with a tele present: a pending tele close is cancelled. If the tele is
            // missing or in state 0, the wide is closed first when its state is nonzero, then the
            // tele is opened; a tele in state 2 is reconfigured instead. With no tele, zoom above
            // 1x does nothing.
            if ((mParameters.zoomValue > 1.0f) && (currentTeleId != -1)) {
                mAuxCameraHandler.removeCallbacks(mAuxCameraCloseRunnable[currentTeleId]);
                if ((mAuxCameras[currentTeleId] == null)
                        || (mSharedData.cameraStates[currentTeleId] == 0)) {
                    if (mSharedData.cameraStates[currentWideId] != 0) {
                        mAuxCameraHandler.post(mAuxCameraCloseRunnable[currentWideId]);
                    }
                    mAuxCameraHandler.post(mAuxCameraOpenRunnable[currentTeleId]);
                } else if ((mAuxCameras[currentTeleId] != null)
                        && (mSharedData.cameraStates[currentTeleId] == 2)) {
                    mAuxCameraHandler.post(mAuxCameraConfigRunnable[currentTeleId]);
                }
            } else if (mParameters.zoomValue == 1.0f) {
                mParameters.morphoDcZoom = mParameters.zoomValue;
            } else if (mParameters.zoomValue < 1.0f) {
                // Below 1x: a pending wide close is cancelled, and if the wide is missing or in
                // state 0, any open tele is closed before the wide is opened. For example, 0.6x
                // with wide state 0 and a nonzero tele state posts a tele close and then a wide
                // open.
                mAuxCameraHandler.removeCallbacks(mAuxCameraCloseRunnable[currentWideId]);
                if ((mAuxCameras[currentWideId] == null)
                        || (mSharedData.cameraStates[currentWideId] == 0)) {
                    if ((currentTeleId != -1) && (mSharedData.cameraStates[currentTeleId] != 0)) {
                        mAuxCameraHandler.post(mAuxCameraCloseRunnable[currentTeleId]);
                    }
                    mAuxCameraHandler.post(mAuxCameraOpenRunnable[currentWideId]);
                }
            }
        }
    }

    @Override
    protected boolean isAuxCameraAvailable() {
        // Short-circuit order means slow motion or high fps rule out the aux camera before the
        // base and device checks run.
        return mVideoQuality != 13 // slow motion
                && !VideoHelperKt.isHighFps(mFpsRange)
                && super.isAuxCameraAvailable()
                && CameraDeviceInfo.getInstance().isSupportWideVideoQuality(mVideoQuality);
    }

    @Override
    protected void onReadyForRecord(OneCamera camera) {
        // Zoom bounds are set only for the main camera. Front super zoom gives 0.6 to 1.0. Optical
        // zoom outside quality 8 gives a minimum of 0.6, and every other case a minimum of 1.0.
        // The maximum in both is the camera max capped at 5, so a max of 8 gives 5.0 and a max of
        // 3.5 gives 3.5.
        if (camera == mCamera) {
            if (mCameraFacing == OneCamera.Facing.FRONT
                    && AppFeatures.supported(AppFeatures.Feature.FRONT_CAMERA_SUPER_ZOOM)) {
                mZoomMaxValue = 1.0f;
                mZoomMinValue = 0.6f;
            } else if (mOpticalZoomEnable && mVideoQuality != 8) {
                if (mCamera.getMaxZoom() < 5.0f) {
                    mZoomMaxValue = mCamera.getMaxZoom();
                } else {
                    mZoomMaxValue = 5.0f;
                }
                mZoomMinValue = 0.6f;
            } else {
                if (mCamera.getMaxZoom() < 5.0f) {
                    mZoomMaxValue = mCamera.getMaxZoom();
                } else {
                    mZoomMaxValue = 5.0f;
                }
                mZoomMinValue = 1.0f;
            }
            // The preset list is rebuilt after the bounds, since it depends on the same facing and
            // quality choices.
            mZoomValueList = setUpZoomValueList();
        }
        super.onReadyForRecord(camera);
        // Face detection is registered on every camera passed in, aux cameras included.
        camera.setFaceDetectListener(this);
    }

    @Override
    protected float[] setUpZoomValueList() {
        // Front super zoom offers only 0.6 and 1.0; optical zoom outside quality 8 offers 2.0, 1.0
        // and 0.6 in that descending order; anything else uses the base list.
        if (mCameraFacing == OneCamera.Facing.FRONT
                && AppFeatures.supported(AppFeatures.Feature.FRONT_CAMERA_SUPER_ZOOM)) {
            return new float[]{0.6f, 1.0f};
        }
        if (mOpticalZoomEnable && mVideoQuality != 8) {
            return new float[]{2.0f, 1.0f, 0.6f};
        } else {
            return super.setUpZoomValueList();
        }
    }

    @Override
    public void onFaceDetected(Face[] faces, Rect activeArray) {
        super.onFaceDetected(faces, activeArray);
        // A null array leaves the previous face count in the preview params.
        if (faces != null) {
            mPreviewParams.faceNums = faces.length;
        }
    }

    private boolean disableFlashInSuperZoom() {
        // True only with the feature on, a back camera and zoom below 1x; for example, back at
        // 0.6x gives true, so getUISpec disables the torch but still forces it visible.
        if (!AppFeatures.supported(AppFeatures.Feature.DISABLE_FLASH_IN_SUPER_ZOOM)) {
            return false;
        }
        if (mCameraFacing == OneCamera.Facing.FRONT) {
            return false;
        }
        return mZoomValue < 1.0F;
    }

    @Override
    public UISpec getUISpec() {
        // A fresh spec is built on every call. As a side effect it writes the pause/resume flag
        // and callback into mUI.
        UISpec spec = new UISpec(mCameraFacing);
        spec.hideModeScroller = mIsRecording;
        spec.enableSwitchCamera = !mIsRecording;
        spec.hideSwitchCamera = mIsRecording;
        spec.cameraCallback = mCameraCallback;
        mUI.mEnableVideoPauseResume = mIsRecording;
        mUI.mVideoPauseResumeCallback = getVideoPauseResumeCallback();
        spec.enableTorch = getHardwareSpec().isFlashSupported() && !disableFlashInSuperZoom();
        spec.forceShowTorch = disableFlashInSuperZoom();
        // These defaults hide settings and disable zoom; only the block for the non-multi-window,
        // non-external display case overrides them, so in multi-window zoom stays hidden and
        // disabled.
        spec.hideSettings = true;
        spec.hideMoreSettings = true;
        spec.hideZoomSwitch = true;
        spec.disableZoom = true;
        // Uses the same value 25091 that turns frontLight on in the camera parameters.
        spec.disableZoomScale = getFrontLight() == 25091;
        // A snapshot during recording is offered only outside high fps and slow motion.
        spec.enableVideoSnapshot = mIsRecording && !VideoHelperKt.isHighFps(mFpsRange)
                && mVideoQuality != 13;//don't support photo when high fps
        spec.videoSnapshotCallback = getSnapshotCallback();
        spec.hideThumbnail = mIsRecording;
        if (!mDisplayManager.getMIsMultiWindow() && !mDisplayManager.getMIsExtMode()) {
            spec.showFrontLight = mCameraFacing == OneCamera.Facing.FRONT && !mIsRecording;
            spec.frontLightCallback = getFrontLightCallback();
            spec.showVideoSoundSource = AppFeatures.supported(AppFeatures.Feature.VIDEO_AUDIO_ZOOM) && (!mIsRecording);
            spec.videoSoundSourceCallback = getVideoSoundSourceCallback();
            // Hidden and disabled for front cameras, or while recording from the camera below 1x;
            // for example, back at 0.6x recording gives hidden, and back at 1.0x recording gives
            // shown.
            spec.hideZoomSwitch = mCameraFacing == OneCamera.Facing.FRONT || (mRecordSource == OneCamera.RecordSource.CAMERA && mZoomValue < 1f && mIsRecording);
            spec.disableZoom = mCameraFacing == OneCamera.Facing.FRONT || (mRecordSource == OneCamera.RecordSource.CAMERA && mZoomValue < 1f && mIsRecording);
            // The wide zoom value is hidden at quality 8, or while recording from the camera at 1x
            // or more when the minimum zoom is 0.6.
            spec.hideWideZoomValue = mVideoQuality == 8 || (mRecordSource == OneCamera.RecordSource.CAMERA && (mZoomMinValue == 0.6f && mZoomValue >= 1f) && mIsRecording);
            // Pad builds get separate beauty and filter buttons. Other builds get one magic stick
            // when both are supported, or the filter alone; beauty alone shows nothing there.
            if (PAD_COMPATIBLE) {
                if (supportBeauty()) {
                    spec.showVideoBeautyFace = !mIsRecording;
                    spec.videoBeautyFaceCallback = getVideoBeautyFaceCallback();
                }
                if (supportFilter()) {
                    spec.showEffectFilter = !mIsRecording;
                    spec.effectFilterCallback = getEffectFilterCallback();
                }
            } else {
                if (supportBeauty() && supportFilter()) {
                    spec.showGlorifyMagicStick = !mIsRecording;
                    spec.glorifyMagicStickCallback = getGlorifyMagicStickCallback();
                } else if (supportFilter()) {
                    spec.showEffectFilter = !mIsRecording;
                    spec.effectFilterCallback = getEffectFilterCallback();
                }
            }
            // The portrait button is offered only on pad builds, for the front camera, when not
            // recording.
            if (PAD_COMPATIBLE && supportHighDefinitionPortrait()) {
                spec.showHighDefinitionPortrait = !mIsRecording && mCameraFacing == OneCamera.Facing.FRONT;
                spec.highDefinitionPortraitCallback = getHighDefinitionPortraitCallback();
            }
            spec.hideMoreSettings = mIsRecording;
            spec.hideExpandedSettings = false;
            // The H.265 option is shown on every build except pad-compatible ones.
            spec.showExpandedH265 = !AppFeatures.supported(AppFeatures.Feature.ZUI_PAD_COMPATIBLE);
            spec.enableExpandedGridLines = true;
            spec.showExpandedFrontLight = mCameraFacing == OneCamera.Facing.FRONT && !mIsRecording;
            spec.showExpandedFrontVideo = mCameraFacing == OneCamera.Facing.FRONT && !mIsRecording;
            spec.showExpandedBackVideo = mCameraFacing == OneCamera.Facing.BACK && !mIsRecording;
            spec.videoQualityFpsCallback = getVideoQualityFpsCallback();
        }
        return spec;
    }

    public void showHighDefinitionPortraitView(boolean isModeChanged, int slideId) {
        // AI local LLM has been running, should not adjust HDP level
        if (AppFeatures.supported(AppFeatures.Feature.AI_LLM_STATUS_FEATURE)) {
            int status = mAppController.getAILocalLLMStatus();
            Log.i(TAG, "[showHighDefinitionPortraitView] aiLocalLLMStatus : " + status);
            if (status == 1) {
                runInMainThread(() -> {
                    Toast.makeText(mActivity, mContext.getString(R.string.hdp_disable_when_ai_running),
                            Toast.LENGTH_SHORT).show();
                });
                return;
            }
        }
        // On the first call ever, only the tip dialog appears and the flag is set to 1, so the
        // slide bar opens from the second call on.
        if (mSettingsManager.getInteger(mAppController.getCameraScope(),
                "pref_high_definition_portrait_dialog_tip_once", 0) == 0) {
            mDialogHelper = new DialogHelper();
            mDialogHelper.showTipDialog(mAppController.getActivityContext());
            mSettingsManager.set(mAppController.getCameraScope(),
                    "pref_high_definition_portrait_dialog_tip_once", 1);
            return;
        }

        // Toggles the slide bar: a shown bar is hidden on pad builds, with bar 2 restored when the
        // front light is on. Otherwise bar 5 is hidden if shown; if it is not, this bar is shown,
        // bar 8 hidden, and on pad builds bar 2 too when the front light is on.
        mSlideManager.initializeSlideBar(slideId);
        if (mSlideManager.isShown(slideId)) {
            if (PAD_COMPATIBLE) {
                mSlideManager.hideSlideBar(slideId, isModeChanged);
            }
            if (mSlideManager.isFrontLightOn()) {
                mSlideManager.showSlideBar(2, false);
            }
        } else {
            if (mSlideManager.isShown(5)) {
                mSlideManager.hideSlideBar(5, isModeChanged);
            } else {
                mSlideManager.showSlideBar(slideId, false);
                mSlideManager.hideSlideBar(8, false);
                if (mSlideManager.isFrontLightOn() && PAD_COMPATIBLE) {
                    mSlideManager.hideSlideBar(2, false);
                }
            }
        }
    }

    public View.OnClickListener getHighDefinitionPortraitCallback() {
        return view -> {
            // Clicks while paused are ignored. Otherwise bar 4 is hidden and the UI is refreshed
            // with a view type that depends on PAD_COMPATIBLE before the portrait view opens.
            if (mPaused) {
                return;
            }
            mSlideManager.hideSlideBar(4, false);
            int viewType = PAD_COMPATIBLE ? 37824 : 37830;
            mUIController.updateAllUI(viewType);
            if (AppFeatures.supported(AppFeatures.Feature.ZUI_PAD_COMPATIBLE) && AppFeatures.supported(
                    AppFeatures.Feature.HIGH_DEFINITION_PORTRAIT_SUPPORT)) {
                showHighDefinitionPortraitView(false, 9);
            }
        };
    }

    public boolean supportHighDefinitionPortrait() {
        // Unavailable in slow motion and at quality 8, whatever the feature flag says.
        return AppFeatures.supported(AppFeatures.Feature.HIGH_DEFINITION_PORTRAIT_SUPPORT)
            && mVideoQuality != 13 // don't support hdp when slow motion
            && mVideoQuality != 8; // don't support hdp when 60fps
    }

    public boolean supportBeauty() {
        // Needs one of three beauty features and is ruled out in slow motion and at quality 8.
        return (AppFeatures.supported(AppFeatures.Feature.FOTO_BEAUTY_SUPPORT)
                || AppFeatures.supported(AppFeatures.Feature.MEISHE_BEAUTY)
                || AppFeatures.supported(AppFeatures.Feature.VIDEO_BEAUTY_FACE_SUPPORTED))
                && mVideoQuality != 13 // don't support beautyFace when slow motion
                && mVideoQuality != 8; // don't support beautyFace when 60fps
    }

    public boolean supportFilter() {
        // Quality 8 is allowed only without BST and without high fps; for example, 8 with only
        // MEISHE at normal fps gives true, while 8 with BST gives false.
        return (AppFeatures.supported(AppFeatures.Feature.BST_FILTER_SUPPORT)
                || AppFeatures.supported(AppFeatures.Feature.MEISHE_FILTER))
                && (mVideoQuality != 13) // don't support filter when slow motion
                && ((mVideoQuality != 8) // don't support filter when 60fps or bst not support
                || (!AppFeatures.supported(AppFeatures.Feature.BST_FILTER_SUPPORT)
                && !VideoHelperKt.isHighFps(mFpsRange)));
    }

    private ButtonManager.IButtonCallback getVideoQualityFpsCallback() {
        return value -> {
            // Ignored while paused or when no camera is available.
            if ((!mPaused) && (isCameraAvailable())) {
                mUIController.showBlurUntilPreviewReady();
                mUIController.setDisableAllUserInteractions(true);
                // The recorder is released and the aux camera closed before initVideoConfig
                // reloads quality and record source, so the next preview uses the new
                // configuration.
                releaseRecorder();
                closeAuxCamera(false);
                initVideoConfig();
                updatePictureAndPreviewSize();
                mUIController.setExpandedSettingsItemClicked(true);
                mUIController.applyModuleSpecs(getHardwareSpec(), getUISpec());
                // Optical zoom is recomputed after the config reload, because isAuxCameraAvailable
                // depends on the new mVideoQuality and fps range.
                mOpticalZoomEnable = AppFeatures.supported(AppFeatures.Feature.SUPER_ZOOM_IN)
                        && isAuxCameraAvailable();
                mMainHandler.removeCallbacks(mResetFocusRunnable);
                mFocusController.resetExposureCompensation();
                mCamera.resetToContinuousAF();
                if (mCamera != null) {
                    // The preview restarts last, on the camera handler thread.
                    mCameraHandler.post(() -> {
                        startPreviewWithLock(mCamera);
                    });
                }
            }
        };
    }

    @Override
    protected void upLoadRecordData() {
        // getCallingPackage is non-null only when the activity was started for a result, so the
        // package is recorded only in that case.
        PhotoAndVideoDataInfo dataInfo = new PhotoAndVideoDataInfo();
        String pkgName = mActivity.getCallingPackage();
        if (pkgName != null) {
            dataInfo.setPkg(pkgName);
        }
        dataInfo.setType(DataUtils.CAMERA_MODULE.VIDEO.ordinal());
        // Front cameras record the fill-in level and back cameras the flash mode ordinal. valueOf
        // throws when the stored flash string matches no FLASH_STATUS constant.
        if (mCameraFacing == OneCamera.Facing.FRONT) {
            dataInfo.setPosition(DataUtils.CAMERA_POSITION.FRONT.ordinal());
            dataInfo.setBrightness(mSettingsManager.getString(mAppController.getModuleScope(), "pref_fillin_level"));
        } else {
            dataInfo.setPosition(DataUtils.CAMERA_POSITION.BACK.ordinal());
            dataInfo.setFlash(String.valueOf(DataUtils.FLASH_STATUS.valueOf(
                mSettingsManager.getString(mAppController.getCameraScope(), "pref_camera_flashmode_key"))
                .ordinal()));
        }
        dataInfo.setCameraid(getCameraId().getValue());
        dataInfo.setBeauty(String.valueOf(getBeautyLevel()));
        dataInfo.setFilter(String.valueOf(
            mSettingsManager.getInteger(mAppController.getModuleScope(), "pref_effect_index")));
        // Uses the zoom that setZoom keeps in mPreviewParams, i.e. the real zoom, not the slider
        // value.
        dataInfo.setZoom(String.valueOf(mPreviewParams.zoom));
        dataInfo.setLine(mSettingsManager.getString("default_scope",
            "pref_camera_grid_lines"));
        dataInfo.setLocation(
            mSettingsManager.getString("default_scope", "pref_camera_recordlocation_key",
                String.valueOf(DataUtils.SettingSwitch.OFF.ordinal())));
        String curWaterMark = mSettingsManager.getString(mAppController.getModuleScope(),
            "pref_camera_watermark");
        dataInfo.setWatermark(DataUtils.getInstance().getWaterMarkIndex(curWaterMark));
        dataInfo.setShutter(String.valueOf(DataUtils.getInstance().getCallFrom().ordinal()));
        dataInfo.setWindow(mActivity.isInMultiWindowMode()
                ?String.valueOf(DataUtils.WIN_STATUS.MULTIWINDOWMODE.ordinal())
                :String.valueOf(DataUtils.WIN_STATUS.NOMAL.ordinal()));
        String videoQuality;
        if (isCameraBackFacing()) {
            videoQuality = getCurrentVideoQuality("pref_video_quality_back_key");
        } else {
            videoQuality = getCurrentVideoQuality("pref_video_quality_front_key");
        }
        dataInfo.setVideoQuality(videoQuality);
        dataInfo.setVideoDuration(PerformanceTracker.getRecordingDuration());
        DataUtils.getInstance().trackEvent(DataUtils.EventID.PHOTO_OR_VIDEO_INFO.getName(),
            DataUtils.getInstance().getTakeInfoContentValues(dataInfo));
    }

    @Override
    protected Range<Integer> getVideoPreviewFpsRange() {
        // TULIP devices always get 25 to 30.
        if (ApiHelper.IS_TULIP) {
            return new Range<>(25, 30);
        }
        Range<Integer> previewFpsRange = null;
        Range<Integer>[] fpsRanges = mCameraCharacteristics.getSupportedPreviewFpsRange();
        int fps = mSettingsManager.getInteger(
            "default_scope",
            isCameraBackFacing()? "pref_video_back_fps_key"
                : "pref_video_front_fps_key");
        // Takes the first supported range whose bounds both equal the preferred fps. For example,
        // with preference 60 and ranges [15,30], [30,30], [60,60] the result is [60,60]; with no
        // exact match the result is null, and configRecorderSpec then keeps the profile frame
        // rate.
        if (fpsRanges != null && fpsRanges.length > 0) {
            for (int i = 0; i < fpsRanges.length; i++) {
                if (fpsRanges[i].getUpper() == fps && fpsRanges[i].getLower() == fps) {
                    previewFpsRange = fpsRanges[i];
                    break;
                }
            }
        }
        Log.d(TAG, " --> getVideoPreviewFpsRange --> previewFpsRange = " + previewFpsRange);
        return previewFpsRange;
    }

    @Override
    protected void initEffectValue() {
        super.initEffectValue();
        if (mVideoQuality != 13 && mVideoQuality == 8) {
            VideoHelperKt.isHighFps(mFpsRange);
        }
    }

    private View.OnClickListener getSnapshotCallback() {
        // Beauty counts as active when the level is above 0 on pad beauty builds, otherwise when
        // beauty face is on for the main camera scope.
        return (View view) -> {
            boolean snapFromApp;
            if (AppFeatures.supported(AppFeatures.Feature.ZUI_PAD_COMPATIBLE)
                    && (AppFeatures.supported(AppFeatures.Feature.FOTO_BEAUTY_SUPPORT)
                    || AppFeatures.supported(AppFeatures.Feature.MEISHE_BEAUTY))) {
                snapFromApp = getBeautyLevel() > 0;
            } else {
                snapFromApp = mSettingsManager.isBeautyFaceOn(getMainCameraScope());
            }
            int shaderIndex = mSettingsManager.getInteger(mAppController.getModuleScope(),
                "pref_effect_index") == 0 ? 0 : 1;
            // Frames that need app processing (beauty or filter active), and every frame on LGSI
            // or ODM builds, are captured from the app pipeline; the rest come from the HAL. Both
            // paths wait for the storage check and drop the shot if the module paused meanwhile.
            if ((supportBeauty() && snapFromApp)
                    || (supportFilter() && (shaderIndex != 0))
                    || AppFeatures.supported(AppFeatures.Feature.LGSI_MODE)
                    || AppFeatures.supported(AppFeatures.Feature.ODM_PROJECT)) {
                mAppController.getCameraStorageManager().runAfterCheckAvailable(() -> {
                    if (mPaused) {
                        return;
                    }
                    takePictureFromApp();
                });
                Log.d(TAG, "getSnapshotCallback , takePictureFromApp");
            } else {
                mAppController.getCameraStorageManager().runAfterCheckAvailable(() -> {
                    if (mPaused) {
                        return;
                    }
                    takePictureFromHal();
                });
                Log.d(TAG, "getSnapshotCallback , takePictureFromHal");
            }
        };
    }

    private ButtonManager.IButtonCallback getFrontLightCallback() {
        return value -> {
            // Changes the shared mParameters and pushes them to the camera; a positive value means
            // the light is on.
            if (!mPaused && mParameters != null && mCamera != null) {
                mParameters.frontLight = value > 0;
                mCamera.updateParameters(mParameters);
                // With front super zoom, the preview scale listener is swapped according to the
                // light state.
                if (AppFeatures.supported(AppFeatures.Feature.FRONT_CAMERA_SUPER_ZOOM)) {
                    mUI.exchangePreviewScaleListener(value > 0);
                }
            }
        };
    }

    private ButtonManager.IButtonCallback getVideoSoundSourceCallback() {
        return value -> {
            // Mic type 0 survives getMicType only when audio zoom is supported, so the range is
            // shown only with audio zoom and an unmapped type 0.
            boolean supportZoomRange  = getAudioZoomSupport() && getMicType() == 0;
            mUIController.setShowZoomValue(supportZoomRange);
        };
    }

    @Override
    public boolean switchCameraForGesture() {
        // Once a previous switch has flagged an error, gestures are refused.
        if (mShowErrorAndFinish) {
            return false;
        }
        // Switching only happens when idle: not paused, no pending capture, camera available, not
        // recording and no switch already pending.
        if (!mPaused && !hasUnfinishedCapture() && isCameraAvailable() && !mIsRecording
                && !needSwitchCamera) {
            CameraIntentReceiver.vibrateForQuickCapture(mAppController.getAndroidContext());
            mUIController.setDisableAllUserInteractions(true);
            mUIController.setDisableShutterAllUserInteractions(true);
            mUIController.setDisableSnapShotAction(true);
            mUIController.setDisableModeScrollerAction(true);
            // Facing is flipped and the new main id saved before switchCamera, because init and
            // getCameraId read them to pick the camera.
            mCameraFacing = OneCamera.Facing.invert(mCameraFacing);
            int cameraId = Integer.parseInt(CameraDeviceInfo.getInstance().getMainId(mCameraFacing));
            Log.d(TAG, "Start to switch camera. cameraId=" + cameraId);
            mSettingsManager.set("default_scope", "pref_camera_id_key", cameraId);
            // A failed characteristics update still lets this switch proceed, but it blocks every
            // later gesture.
            mShowErrorAndFinish = !updateCameraCharacteristics();
            switchCamera();
            return true;
        }
        return false;
    }

    @Override
    public int getFrontLight() {
        // A front camera never returns 25089, because that value is mapped to 25090; a back camera
        // always returns 25089.
        if (mCameraFacing == OneCamera.Facing.FRONT) {
            int fillinLight = mAppController.getSlideManager().getFrontLight();
            if (fillinLight == 25089) {
                fillinLight = 25090;
            }
            return fillinLight;
        } else {
            return 25089;
        }
    }

    @Override
    protected void setZoom(float zoomValue) {
        super.setZoom(zoomValue);
        // The preview params get the real zoom, while audio zoom follows the raw slider value.
        mPreviewParams.zoom = getRealZoom(zoomValue);
        setAudioZoom(zoomValue);
    }

    @Override
    protected float getRealZoom(float zoomValue) {
        // For front super zoom the real zoom is pinned at 1.0; for example, a slider at 0.6 still
        // gives 1.0.
        if (AppFeatures.supported(AppFeatures.Feature.FRONT_CAMERA_SUPER_ZOOM)
                && mCameraFacing == OneCamera.Facing.FRONT) {
            return 1.0f;
        } else {
            return super.getRealZoom(zoomValue);
        }
    }

    @Override
    protected void updateAuxParams(OneCamera camera) {
        // Acts only when the aux parameters were built; it then expects the matching aux camera to
        // be non-null for the repeating preview restart that applies the changes.
        OneCamera.Parameters auxParameters = mAuxParameters[camera.getCameraId()].getParameters();
        if (auxParameters != null) {
            auxParameters.isFrontCamera = mSecondCameraFacing == OneCamera.Facing.FRONT;
            auxParameters.zoomValue = mZoomValue;
            mAuxCameras[camera.getCameraId()].repeatingPreview();
        }
    }

    @Override
    protected int getMicType() {
        // A stored 0 becomes 4 when audio zoom is unsupported; any other value passes through
        // unchanged.
        int micType = mSettingsManager.getInteger("default_scope",
                "pref_video_sound_source_key");
        return micType == 0 && !getAudioZoomSupport()
                ? 4 : micType;
    }

    @Override
    protected long getRecordStartTime() {
        // Slow motion, and quality 8 at high fps, return 600000 ms; everything else returns 0.
        if (mVideoQuality == 13
                || (mVideoQuality == 8 && VideoHelperKt.isHighFps(mFpsRange))) {
            return 10 * 60 * 1000; //10 mins
        }
        return 0;
    }

    @Override
    protected void initVideoConfig() {
        super.initVideoConfig();
        // The camera id is parsed from getCameraId, so it follows the current facing, as does the
        // quality preference key.
        int videoId = Integer.parseInt(getCameraId().getValue());
        String videoQuality;
        if (isCameraBackFacing()) {
            videoQuality = getCurrentVideoQuality("pref_video_quality_back_key");
        } else {
            videoQuality = getCurrentVideoQuality("pref_video_quality_front_key");
        }
        // High temperature forces 1080P and skips the user's preference.
        if (isHighTemperature) {
            mVideoQuality = CamcorderProfile.QUALITY_1080P;
        } else {
            mVideoQuality = SettingsUtil.getVideoQuality(videoQuality, videoId, mContext);
        }
        // A quality with no profile for this camera falls back to QUALITY_HIGH, so the get below
        // uses a quality that has a profile or falls back.
        boolean hasProfile = CamcorderProfile.hasProfile(videoId, mVideoQuality);
        if (!hasProfile) {
            mVideoQuality = CamcorderProfile.QUALITY_HIGH;
        }
        mProfile = CamcorderProfile.get(videoId, mVideoQuality);
        // Only ODM, LGSI and AOSP builds choose the record source here; other builds keep the
        // current value.
        if (AppFeatures.supported(AppFeatures.Feature.ODM_PROJECT)
                || AppFeatures.supported(AppFeatures.Feature.LGSI_MODE)
                || AppFeatures.supported(AppFeatures.Feature.AOSP_MODE)) {
            switch (mVideoQuality) {
                case 8: //60fps
                    mRecordSource = VideoHelperKt.isHighFps(mFpsRange)
                        ? OneCamera.RecordSource.CAMERA : OneCamera.RecordSource.PREVIEW;
                    break;
                case 13: // slow motion
                    mRecordSource = OneCamera.RecordSource.CAMERA;
                    break;
                default:
                    mRecordSource = OneCamera.RecordSource.PREVIEW;
                    break;
            }
            // EIS needs the camera as record source
            if (isEisSupported()) {
                if (mRecordSource == OneCamera.RecordSource.PREVIEW) {
                    mRecordSource = OneCamera.RecordSource.CAMERA;
                }
            }
        }
        printVideoConfig(videoId);
    }

    @Override
    public void initRecorder(Boolean reloadActivityOnOrientationChanged) {
        // With optical zoom on a fresh start, two recorders of the same type are set up, for the
        // main camera and the first aux camera. getAuxCameraIds must then return at least one id,
        // or index 0 throws.
        if (!reloadActivityOnOrientationChanged && mOpticalZoomEnable) {
            mRecordList = new int[]{20481, 20481};
            CameraId[] auxIds = getAuxCameraIds();
            mCameraList = new int[]{mCamera.getCameraId(), auxIds[0].getLegacyValue()};

            mRecordSize = 1;
        }
        super.initRecorder(reloadActivityOnOrientationChanged);
    }

    @Override
    protected Spec configRecorderSpec(Boolean reloadActivityOnOrientationChanged, int width) {
        Spec recorderSpec = super.configRecorderSpec(reloadActivityOnOrientationChanged, width);
        // The frame rate is the upper bound of the fps range, so [30,30] gives 30. With no matched
        // range the profile keeps its own frame rate.
        if (mFpsRange != null) mProfile.videoFrameRate = mFpsRange.getUpper();
        // The H.265 preference is read from the default scope, so it applies to both facings; when
        // it is off the profile keeps its own codec.
        boolean isH265 = mSettingsManager.getBoolean("default_scope",
                "pref_video_h265_key", false);
        if (isH265) {
            mProfile.videoCodec = 5; // HEVC
        }
        return recorderSpec;
    }

    @Override
    public void onPenLongClicked() {
        // no camera switch by pen long click in multi-window mode
        if(mDisplayManager.getMIsMultiWindow()){
            return;
        }
        // Takes the same path as the swipe gesture, including all its idle checks.
        switchCameraForGesture();
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        // The front light type is reset to 25090 whenever the window mode changes.
        mSlideManager.setFrontLightType(25090, false);
        // A focus lock is released, and its hint is hidden, using the exposure string for front
        // cameras and the focus string otherwise.
        if (mFocusController.isFocusLocked()) {
            mMainHandler.post(mResetFocusRunnable);
            mAppController.getHintManager().hideTopHint(true,
                    mCameraFacing == OneCamera.Facing.FRONT ? R.string.str_exposure_lock_tip :
                            R.string.str_focus_lock_tip);
        }
        // The camera is reopened behind the blur only when the controller reports the in-use view
        // as shown.
        if (mUIController.isCurrentInUseViewShown()) {
            mUIController.showBlurUntilPreviewReady();
            openCamera();
        }
    }

    @Override
    public void onLayoutChanged() {
        super.onLayoutChanged();
        mUI.onLayoutChanged();

        // Zoom is reinitialised only outside multi-window and once onReadyForRecord has built the
        // list. getUISpec is built twice here, and a disabled zoom passes a null listener.
        if (!mDisplayManager.getMIsMultiWindow() && mZoomValueList != null) { //if not in split mode resetup the zoom level
            mUIController.initializeZoom(mZoomMaxValue, mZoomMinValue, mZoomValue, mZoomValueList,
                    !getUISpec().hideZoomSwitch, getUISpec().disableZoom ? null : mZoomChangeListener, false, mShowTvMiddleOnly);
        }
    }

    @Override
    public BaseModuleUI getUI() {
        // The current pause flag is copied into the UI each time the UI is fetched.
        mUI.setIsRecordingPaused(mIsRecordingPaused);
        return mUI;
    }

    @Override
    protected void stopRecord() {
        super.stopRecord();
        // Cleared after the base stop so the next recording starts unpaused.
        mIsRecordingPaused = false;
    }
}

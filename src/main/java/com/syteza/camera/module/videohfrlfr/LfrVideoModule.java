/*
 * Records low-frame-rate video without audio on the main back camera. init pins the camera-ID
 * setting to the back camera before the base setup, and initVideoConfig turns the stored LFR
 * quality into a time-lapse CamcorderProfile, falling back to QUALITY_HIGH. configRecorderSpec
 * sets the capture rate from the stored LFR fps. Of the picker callbacks, a quality change always
 * restarts the preview, while an fps change only stores the index and rebuilds the profile.
 */
package com.syteza.camera.module.videohfrlfr;

import android.media.CamcorderProfile;

import com.syteza.camera.app.CameraDeviceInfo;
import com.syteza.camera.app.IAppController;
import com.syteza.camera.app.ICameraAppUI;
import com.syteza.camera.app.UISpec;
import com.syteza.camera.developer.debug.Log;
import com.syteza.camera.module.BaseModuleUI;
import com.syteza.camera.module.BaseVideoModule;
import com.syteza.camera.one.OneCamera;
import com.syteza.camera.settings.SettingsUtil;
import com.syteza.camera.ui.VideoQualityView;
import com.syteza.camera.ui.focus.FocusController;
import com.syteza.camera.util.Size;
import com.syteza.camera.video.Spec;

public class LfrVideoModule extends BaseVideoModule implements VideoQualityView.VideoQualityListener {
    private static final Log.Tag TAG = new Log.Tag("LfrVideoModule");

    private LfrVideoModuleUI mUI;

    public LfrVideoModule(IAppController appController, ICameraAppUI cameraAppUI) {
        super(appController, cameraAppUI);
    }

    @Override
    public void init(boolean fromActivityCreate) {
        mUI = new LfrVideoModuleUI(mAppController, mUIController);
        mFocusController = new FocusController(mUI.getFocusRing(), mMainHandler);

        mCameraFacing = OneCamera.Facing.BACK;
        String cameraId = CameraDeviceInfo.getInstance().getMainId(OneCamera.Facing.BACK);
        // Written before super.init, so the camera-ID setting already names the main back camera
        // during base setup.
        mSettingsManager.set("default_scope", "pref_camera_id_key", Integer.parseInt(cameraId));

        super.init(fromActivityCreate);
    }

    @Override
    public void resume() {
        super.resume();
        mUI.setVideoQualityListener(this);
    }

    @Override
    public void pause() {
        super.pause();
        mUI.setVideoQualityListener(null);
    }

    @Override
    protected OneCamera.Parameters getInitializeParameters() {
        Size previewSize = new Size(mPreviewBufferWidth, mPreviewBufferHeight);
        OneCamera.Parameters params = new OneCamera.Parameters(OneCamera.Module.VIDEO_LFR, mPictureSize, previewSize);

        params.zoomValue = mZoomValue;
        params.fpsRange = mFpsRange;
        params.exposureValue = 0;

        // Only auto-exposure follows the focus lock, and no flash value is set in this mode.
        if (mFocusController != null) {
            params.aeLocked = mFocusController.isFocusLocked();
        }
        params.deviceOrientation = mOrientationManager.getDeviceOrientation().getDegrees();

        params.videoPreviewNeeded = mRecordSource == OneCamera.RecordSource.CAMERA;
        params.maxVideoFileNeeded = 1;
        // mCamera must already be set, because its ID is read here without a check.
        params.warmStartupData = mSettingsManager.getWarmStartupData(mCamera.getCameraId());
        // Parameters are cached but not pushed to the camera here.
        mParameters = params;
        return params;
    }

    @Override
    protected void initVideoConfig() {
        super.initVideoConfig();
        int cameraId = Integer.parseInt(getCameraId().getValue());
        String quality = mSettingsManager.getString("default_scope", "pref_last_lfr_video_quality_key");
        mVideoQuality = SettingsUtil.getVideoQuality(quality, cameraId, mContext);
        // low frame rate profiles are offset by 1000
        mVideoQuality += 1000;
        if (!CamcorderProfile.hasProfile(cameraId, mVideoQuality))
            mVideoQuality = CamcorderProfile.QUALITY_HIGH;

        mProfile = CamcorderProfile.get(cameraId, mVideoQuality);
        mRecordSource = OneCamera.RecordSource.CAMERA;
        printVideoConfig(cameraId);
    }

    @Override
    public UISpec getUISpec() {
        final UISpec uiSpec = new UISpec(mCameraFacing);
        uiSpec.hideModeScroller = mIsRecording;

        // Camera switching, settings and zoom are always off, and only the mode scroller and
        // thumbnail depend on recording.
        uiSpec.hideSwitchCamera = true;
        uiSpec.hideSettings = true;

        uiSpec.disableZoom = true;
        uiSpec.hideThumbnail = mIsRecording;
        return uiSpec;
    }

    @Override
    protected Spec configRecorderSpec(Boolean enablePause, int iso) {
        final Spec spec = super.configRecorderSpec(enablePause, iso);
        spec.isRecordAudio = false; //LFR need disable audio.
        String fps = mSettingsManager.getString("default_scope", "pref_video_lfr_fps_key");
        // The stored fps string becomes the recorder capture rate, so "1" gives 1.0, and unlike
        // HFR the profile bitrate is left unchanged.
        spec.captureRate = Double.parseDouble(fps);
        return spec;
    }

    @Override
    public boolean onVideoQualityChange(int value, boolean isRestartSession) {
        if (mPaused || !isCameraAvailable()) {
            return false;
        }
        mSettingsManager.setValueByIndex("default_scope", "pref_last_lfr_video_quality_key", value);
        // isRestartSession is ignored, so every accepted change recomputes sizes, blurs, rebuilds
        // the profile, resets focus and exposure, and restarts the preview on the camera handler.
        updatePictureAndPreviewSize();
        mUIController.showBlurUntilPreviewReady();
        initVideoConfig();
        mMainHandler.removeCallbacks(mResetFocusRunnable);
        mFocusController.resetExposureCompensation();
        if (mCamera != null) {
            mCamera.resetToContinuousAF();
            mCameraHandler.post(() -> startPreviewWithLock(mCamera));
        }
        return true;
    }

    @Override
    public boolean onVideoFpsChange(int value, boolean isRestartSession) {
        // There is no pause or camera check and no preview restart: the index is stored, the
        // profile is rebuilt, and the method always returns true.
        mSettingsManager.setValueByIndex("default_scope", "pref_video_lfr_fps_key", value);
        initVideoConfig();
        return true;
    }

    @Override
    protected void animationRecordButtonStart() {
        super.animationRecordButtonStart();
        // The picker is hidden while recording and shown again afterwards.
        mUI.showVideoQualityView(false);
    }

    @Override
    protected void animationRecordButtonStop() {
        super.animationRecordButtonStop();
        mUI.showVideoQualityView(true);
    }

    @Override
    public BaseModuleUI getUI() {
        return mUI;
    }

    @Override
    protected int getVideoType()
    {
        return 8;
    }
}

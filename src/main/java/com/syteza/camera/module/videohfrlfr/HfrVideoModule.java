/*
 * Records high-frame-rate video without audio on either camera, driven by a quality and frame-rate
 * picker. init restores the saved camera facing, runs the base setup and syncs the picker to that
 * facing, and resume and pause attach and detach this module as the picker's listener. Quality or
 * fps changes store the chosen index, rebuild the CamcorderProfile in initVideoConfig and, when
 * asked, restart the preview on the camera handler. The stored fps string sets both the recorder
 * capture rate and the fixed high-speed preview range, with separate keys for front and back
 * cameras.
 */
package com.syteza.camera.module.videohfrlfr;

import android.media.CamcorderProfile;
import android.util.Range;
import android.view.MotionEvent;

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

public class HfrVideoModule extends BaseVideoModule implements VideoQualityView.VideoQualityListener {
    private static final Log.Tag TAG = new Log.Tag("HfrVideoModule");

    private HfrVideoModuleUI mUI;

    public HfrVideoModule(IAppController appController, ICameraAppUI cameraAppUI) {
        super(appController, cameraAppUI);
    }

    /**
     * Empty override, so long presses do nothing in this module, and passive focus below is
     * likewise a no-op.
     */
    @Override
    protected void processLongPress(MotionEvent event)
    {
    }

    @Override
    protected void startPassiveFocus()
    {
    }

    @Override
    public void init(boolean fromActivityCreate) {
        mUI = new HfrVideoModuleUI(mAppController, mUIController);

        mFocusController = new FocusController(mUI.getFocusRing(), mMainHandler);

        // The camera comes from the saved setting, so HFR opens on whichever facing is stored
        // there.
        int cameraId = mSettingsManager.getInteger("default_scope", "pref_camera_id_key");
        mCameraFacing = getFacingFromCameraId(cameraId);

        super.init(fromActivityCreate);

        mAppController.setPreviewStatusListener(mPreviewStatusListener);
        // checkMutexSetting refreshes the picker's fps labels and selections for the current
        // facing once the base setup has run.
        checkMutexSetting();
    }

    @Override
    public void resume() {
        super.resume();
        // The listener is attached only while resumed, and both callbacks also reject calls while
        // mPaused is set.
        mUI.setVideoQualityListener(this);
    }

    @Override
    public void pause() {
        super.pause();
        mUI.setVideoQualityListener(null);
    }

    @Override
    public void switchCamera()
    {
        super.switchCamera();
        // Re-syncs the picker after the switch because front and back cameras read different fps
        // keys.
        checkMutexSetting();
    }

    private void checkMutexSetting() {
        mUI.updateMutexKey(mCameraFacing == OneCamera.Facing.FRONT);
    }

    @Override
    protected void initVideoConfig() {
        super.initVideoConfig();
        int cameraId = Integer.parseInt(getCameraId().getValue());
        // The quality comes from the last HFR choice, and if the camera has no profile for it,
        // QUALITY_HIGH is used instead.
        mVideoQuality = SettingsUtil.getVideoQuality(
                getCurrentVideoQuality("pref_last_hfr_video_quality_key"), cameraId, mContext);
        if (!CamcorderProfile.hasProfile(cameraId, mVideoQuality))
            mVideoQuality = CamcorderProfile.QUALITY_HIGH;

        // mProfile is rebuilt from scratch on each call, so the bitrate scaling in
        // configRecorderSpec starts again from the profile's own value.
        mProfile = CamcorderProfile.get(cameraId, mVideoQuality);
        mRecordSource = OneCamera.RecordSource.CAMERA;
        printVideoConfig(cameraId);
    }

    @Override
    protected Spec configRecorderSpec(Boolean enablePause, int iso) {
        final Spec spec = super.configRecorderSpec(enablePause, iso);
        spec.isRecordAudio = false; //HFR need disable audio
        // The fps setting is stored as a string, so "120" gives a capture rate of 120.0, and front
        // and back keep separate values.
        spec.captureRate = Double.parseDouble(mSettingsManager.getString("default_scope",
                isCameraFrontFacing() ? "pref_video_hfr_front_fps_key" : "pref_video_hfr_fps_key"));
        //we want change camera profile from normal to hfr, so change record bitrate to hfr configuration
        mProfile.videoBitRate = mProfile.videoBitRate * 30 / mProfile.videoFrameRate;
        return spec;
    }

    @Override
    protected OneCamera.Parameters getInitializeParameters() {
        Size previewSize = new Size(mPreviewBufferWidth, mPreviewBufferHeight);
        OneCamera.Parameters params = new OneCamera.Parameters(OneCamera.Module.VIDEO_HFR, mPictureSize, previewSize);

        params.zoomValue = mZoomValue;
        params.fpsRange = mFpsRange;
        Log.d(TAG, " --> videoHfrFpsRange = " +params.fpsRange);
        params.exposureValue = 0;
        params.videoPreviewNeeded = mRecordSource == OneCamera.RecordSource.CAMERA;

        if (mFocusController != null) {
            // Only auto-exposure follows the focus lock in this mode, and no flash or
            // white-balance lock is set.
            params.aeLocked = mFocusController.isFocusLocked();
        }
        params.deviceOrientation = mOrientationManager.getDeviceOrientation().getDegrees();
        params.maxVideoFileNeeded = 1;

        params.warmStartupData = mSettingsManager.getWarmStartupData(mCamera.getCameraId());
        // Stored in mParameters only, and nothing here pushes the parameters to the camera.
        mParameters = params;
        return params;
    }

    @Override
    protected Range<Integer> getVideoPreviewFpsRange() {
        Range<Integer> hfrFpsRange = null;
        // Looks for a high-speed range whose lower and upper bounds both equal the chosen fps. For
        // example, with "120" and the ranges [30,120] and [120,120], only [120,120] matches. If
        // several ranges match, the last one wins, and with no match or no ranges the result is
        // null.
        Range<Integer>[] fpsRanges = mCameraCharacteristics.getSupportedHighSpeedVideoFpsRange();
        // The int cast truncates, so "120.0" and "120" both give 120.
        int fpsId = (int)Double.parseDouble(mSettingsManager.getString("default_scope",
                isCameraFrontFacing() ? "pref_video_hfr_front_fps_key" : "pref_video_hfr_fps_key"));
        if (fpsRanges != null && fpsRanges.length > 0) {
            for (Range<Integer> fpsRange : fpsRanges) {
                if (fpsRange.getUpper() == fpsId && fpsRange.getLower() == fpsId) {
                    hfrFpsRange = fpsRange;
                }
            }
        }
        Log.d(TAG, " --> updateAETargetFpsRange --> hfrFpsRange = " +hfrFpsRange);
        return hfrFpsRange;
    }

    @Override
    public UISpec getUISpec() {
        final UISpec uiSpec = new UISpec(mCameraFacing);
        uiSpec.hideModeScroller = mIsRecording;
        uiSpec.hideSettings = true;//disable Setting
        // Camera switching is enabled and shown only while not recording, and zoom is always
        // disabled.
        uiSpec.enableSwitchCamera = !mIsRecording;
        uiSpec.hideSwitchCamera = mIsRecording;
        uiSpec.cameraCallback = mCameraCallback;
        uiSpec.disableZoom = true;
        uiSpec.hideModeOptions = mIsRecording;
        uiSpec.hideThumbnail = mIsRecording;
        return uiSpec;
    }

    @Override
    public boolean onVideoQualityChange(int value, boolean isRestartSession) {
        // Returns false without storing anything while paused or when the camera is unavailable.
        if (mPaused || !isCameraAvailable()) {
            return false;
        }
        // value is an index into the setting's list of values, not a CamcorderProfile constant.
        mSettingsManager.setValueByIndex("default_scope", "pref_last_hfr_video_quality_key", value);
        // On restart, the steps run in this order: recompute sizes, rebuild the profile, blur
        // until the preview returns, cancel any pending focus reset, zero exposure compensation,
        // return to continuous AF, and restart the preview. Without a restart, the index is only
        // stored.
        if (isRestartSession) {
            updatePictureAndPreviewSize();
            initVideoConfig();
            mUIController.showBlurUntilPreviewReady();
            mMainHandler.removeCallbacks(mResetFocusRunnable);
            mFocusController.resetExposureCompensation();
            if (mCamera != null) {
                mCamera.resetToContinuousAF();
                // The preview restart runs on the camera handler thread, and with no camera open
                // it is skipped.
                mCameraHandler.post(() -> startPreviewWithLock(mCamera));
            }
        }
        return true;
    }

    @Override
    public boolean onVideoFpsChange(int value, boolean isRestartSession) {
        if (mPaused || !isCameraAvailable()) {
            return false;
        }
        mSettingsManager.setValueByIndex("default_scope",
                isCameraFrontFacing() ? "pref_video_hfr_front_fps_key" : "pref_video_hfr_fps_key", value);
        // Unlike a quality change, the profile is rebuilt even without a restart, and picture and
        // preview sizes are left as they are.
        initVideoConfig();
        if (isRestartSession) {
            mUIController.showBlurUntilPreviewReady();
            mMainHandler.removeCallbacks(mResetFocusRunnable);
            mFocusController.resetExposureCompensation();
            if (mCamera != null) {
                mCamera.resetToContinuousAF();
                mCameraHandler.post(() -> startPreviewWithLock(mCamera));
            }
        }
        return true;
    }

    @Override
    protected void animationRecordButtonStart() {
        super.animationRecordButtonStart();
        // The picker stays hidden for the whole recording and reappears when recording stops.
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
        return 10;
    }

    @Override
    protected boolean isMirrorPreview() {
        // Front-camera previews are not mirrored in this mode.
        return false;
    }
}

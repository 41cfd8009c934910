/*
 * Runs 10-bit HEVC video recording on the main back camera. init builds the UI and focus
 * controller, pins the camera-ID setting to the back camera, runs the base setup, then shows a
 * toast if the system night-light setting is on. initVideoConfig picks a 2160p CamcorderProfile,
 * falling back to QUALITY_HIGH, and configRecorderSpec switches that profile's encoder to HEVC
 * with a Main10 profile at level 5.1. getInitializeParameters gathers flash, orientation, zoom,
 * fps and focus-lock state into camera parameters and pushes them to the camera, while
 * getHardwareSpec and getUISpec keep the module back-only with settings hidden.
 */
package com.syteza.camera.module.videohdr10;

import android.media.CamcorderProfile;
import android.media.MediaCodecInfo;
import android.media.MediaRecorder;
import android.provider.Settings;
import android.widget.Toast;

import com.syteza.camera.R;
import com.syteza.camera.app.CameraDeviceInfo;
import com.syteza.camera.app.IAppController;
import com.syteza.camera.app.ICameraAppUI;
import com.syteza.camera.app.UISpec;
import com.syteza.camera.developer.debug.Log;
import com.syteza.camera.hardware.HardwareSpec;
import com.syteza.camera.module.BaseModuleUI;
import com.syteza.camera.module.BaseVideoModule;
import com.syteza.camera.one.OneCamera;
import com.syteza.camera.ui.focus.FocusController;
import com.syteza.camera.util.Size;
import com.syteza.camera.video.Spec;

public class Hdr10VideoModule extends BaseVideoModule {
    private static final Log.Tag TAG = new Log.Tag("Hdr10VideoModule");

    /**
     * Created in init, so getUI returns null until init has run.
     */
    private Hdr10VideoModuleUI mUI;

    public Hdr10VideoModule(IAppController appController, ICameraAppUI cameraAppUI) {
        super(appController, cameraAppUI);
    }

    @Override
    public void init(boolean fromActivityCreate) {
        // The UI is built before the focus controller because the controller takes the UI's focus
        // ring.
        mUI = new Hdr10VideoModuleUI(mAppController, mUIController);
        mFocusController = new FocusController(mUI.getFocusRing(), mMainHandler);

        // Facing is fixed to the back camera, and no stored camera choice is read here.
        mCameraFacing = OneCamera.Facing.BACK;
        String cameraId = CameraDeviceInfo.getInstance().getMainId(OneCamera.Facing.BACK);
        // Written before super.init, so the camera-ID setting already holds the main back camera
        // when the base initialization runs; Integer.parseInt throws NumberFormatException if the
        // ID string is not numeric.
        mSettingsManager.set("default_scope", "pref_camera_id_key", Integer.parseInt(cameraId));

        super.init(fromActivityCreate);

        // Settings.Secure.getInt without a default throws SettingNotFoundException when the key is
        // missing, and the catch below treats that as night light off.
        try {
            int status = Settings.Secure.getInt(mActivity.getContentResolver(),
                "night_display_activated");
            // Only the value 1 triggers the long toast; 0 or any other value stays silent.
            if (status == 1) {
                //Night light is on
                Toast.makeText(mActivity, R.string.hdr10_conflict, Toast.LENGTH_LONG).show();
            }
        } catch (Settings.SettingNotFoundException e) {
            // Night light setting is absent, nothing to warn about
        }
    }

    @Override
    public void destroy()
    {
        super.destroy();
    }

    @Override
    protected OneCamera.Parameters getInitializeParameters() {
        Size previewSize = new Size(mPreviewBufferWidth, mPreviewBufferHeight);
        OneCamera.Parameters params = new OneCamera.Parameters(OneCamera.Module.VIDEO_HDR10, mPictureSize, previewSize);

        // The spec returned here forwards to the camera characteristics, so without a flash unit
        // the stored torch preference is ignored and flash is OFF.
        if (getHardwareSpec().isFlashSupported()) {
            String flashValue = mSettingsManager.getString(mAppController.getCameraScope(),
                "pref_camera_torch_key");
            params.flash = OneCamera.Flash.decodeSettingsString(flashValue);
        } else {
            params.flash = OneCamera.Flash.OFF;
        }

        params.isFrontCamera = isCameraFrontFacing();
        params.deviceOrientation = mAppController.getOrientationManager().getDeviceOrientation()
                .getDegrees();

        params.zoomValue = mZoomValue;
        params.fpsRange = mFpsRange;
        params.maxVideoFileNeeded = 1;

        // Auto-exposure and auto-white-balance locks both follow the focus lock, and they are left
        // untouched while no focus controller exists.
        if (mFocusController != null) {
            params.aeLocked = mFocusController.isFocusLocked();
            params.awbLocked = mFocusController.isFocusLocked();
        }

        params.exposureValue = 0;
        Log.d(TAG, " getInitializeParameters , exposureValue = " +params.exposureValue);

        // True once initVideoConfig has set the record source to CAMERA.
        params.videoPreviewNeeded = (mRecordSource == OneCamera.RecordSource.CAMERA);
        params.yuvPreviewNeeded = false;

        // mCamera must already be set, because its ID is read here without a check.
        params.warmStartupData = mSettingsManager.getWarmStartupData(mCamera.getCameraId());
        params.videoEisSupport = false;
        // Cached in mParameters and also pushed to the camera, so the camera holds these values
        // before the caller receives them.
        mParameters = params;
        mCamera.updateParameters(params);
        return params;
    }

    @Override
    protected void initVideoConfig() {
        super.initVideoConfig();
        int cameraId = Integer.parseInt(getCameraId().getValue());
        //the video quality for 3840x2160
        mVideoQuality = CamcorderProfile.QUALITY_2160P;
        // Falls back to the camera's highest available profile when it has no 2160p profile.
        if (!CamcorderProfile.hasProfile(cameraId, mVideoQuality))
            mVideoQuality = CamcorderProfile.QUALITY_HIGH;

        // mProfile is replaced with a fresh profile, which discards the codec change
        // configRecorderSpec made to the previous one.
        mProfile = CamcorderProfile.get(cameraId, mVideoQuality);
        mRecordSource = OneCamera.RecordSource.CAMERA;
        printVideoConfig(cameraId);
    }

    @Override
    protected Spec configRecorderSpec(Boolean enablePause, int iso) {
        final Spec spec = super.configRecorderSpec(enablePause, iso);
        // Main10 is the HEVC profile that carries 10-bit samples, and HEVCMainTierLevel51 selects
        // Main tier at level 5.1.
        spec.codecProfile = MediaCodecInfo.CodecProfileLevel.HEVCProfileMain10;
        spec.codecLevel = MediaCodecInfo.CodecProfileLevel.HEVCMainTierLevel51;
        // This changes the shared mProfile in place, so the codec stays HEVC until initVideoConfig
        // loads a new profile.
        mProfile.videoCodec = MediaRecorder.VideoEncoder.HEVC;  //record data is h265
        return spec;
    }

    @Override
    public BaseModuleUI getUI() {
        return mUI;
    }

    @Override
    protected int getVideoType()
    {
        return 13;
    }

    @Override
    public UISpec getUISpec() {
        final HardwareSpec hardwareSpec = getHardwareSpec();
        final UISpec uiSpec = new UISpec(mCameraFacing);
        // The mode scroller and thumbnail are hidden only while recording.
        uiSpec.hideModeScroller = mIsRecording;

        // getHardwareSpec reports no front camera, so switching is always disabled, and the switch
        // button is hidden either way.
        uiSpec.enableSwitchCamera = hardwareSpec.isFrontCameraSupported();
        uiSpec.hideSwitchCamera = true;

        uiSpec.cameraCallback = mCameraCallback;
        // The torch needs a flash unit and a back-facing camera, and because init fixes facing to
        // BACK, flash support alone decides it.
        uiSpec.enableTorch = mCameraCharacteristics.isFlashSupported()
                && (mCameraFacing == OneCamera.Facing.BACK);
        uiSpec.hideSettings = true;
        uiSpec.hideThumbnail = mIsRecording;

        uiSpec.cameraFacing =mCameraFacing;
        return uiSpec;
    }

    @Override
    public HardwareSpec getHardwareSpec() {
        // Each call builds a new anonymous spec that reports no HDR and no front camera and reads
        // flash support from the current characteristics every time it is asked.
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
                return Hdr10VideoModule.this.mCameraCharacteristics.isFlashSupported();
            }
        };
    }
}

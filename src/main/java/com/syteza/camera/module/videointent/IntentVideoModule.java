/*
 * Serves one video capture request from another app. init reads the request's output Uri, limits
 * and quality, and initVideoConfig swaps in a low or high CamcorderProfile when a quality was
 * asked for. When recording starts, configRecorderSpec applies the limits and replaces the base
 * output with the caller's Uri or a new third-party MediaStore row. saveVideo then finalises that
 * row, sets the activity result with the video's Uri and finishes the activity. isOutputAllowed
 * decides whether the caller's Uri may be written.
 */
package com.syteza.camera.module.videointent;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.media.CamcorderProfile;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.MediaStore.Video.VideoColumns;

import com.syteza.camera.app.CameraDeviceInfo;
import com.syteza.camera.app.IAppController;
import com.syteza.camera.app.ICameraAppUI;
import com.syteza.camera.app.UISpec;
import com.syteza.camera.data.MediaStoreUtilKt;
import com.syteza.camera.data.Storage;
import com.syteza.camera.developer.debug.Log;
import com.syteza.camera.hardware.HardwareSpec;
import com.syteza.camera.module.BaseModuleUI;
import com.syteza.camera.module.BaseVideoModule;
import com.syteza.camera.one.OneCamera;
import com.syteza.camera.ui.focus.FocusController;
import com.syteza.camera.util.Size;
import com.syteza.camera.video.MediaEncodeBase;
import com.syteza.camera.video.Spec;
import com.syteza.camera.video.VideoHelperKt;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * A third-party app's ACTION_VIDEO_CAPTURE: one recording that honours EXTRA_DURATION_LIMIT,
 * EXTRA_SIZE_LIMIT and EXTRA_VIDEO_QUALITY, written to the caller's EXTRA_OUTPUT Uri or, without
 * one, to a new MediaStore row for third-party videos. The video's Uri goes back with RESULT_OK
 * and the activity finishes.
 */
public class IntentVideoModule extends BaseVideoModule {
    private static final Log.Tag TAG = new Log.Tag("IntentVideoModule");

    private BaseModuleUI mUI;
    /** The caller's output Uri, or null to insert a MediaStore row. */
    private Uri mOutputUri;
    /** Seconds; 0 for no limit. */
    private int mDurationLimit;
    /** Bytes; 0 for no limit. */
    private long mSizeLimit;
    /** EXTRA_VIDEO_QUALITY: 0 low, 1 high, -1 when not given. */
    private int mRequestedQuality = -1;

    public IntentVideoModule(IAppController appController, ICameraAppUI cameraAppUI) {
        super(appController, cameraAppUI);
    }

    @Override
    public void init(boolean fromActivityCreate) {
        mUI = new BaseModuleUI(mAppController, mUIController);
        // Built from the UI created just above, which must exist first.
        mFocusController = new FocusController(mUI.getFocusRing(), mMainHandler);
        Intent request = mActivity.getIntent();
        // A null intent leaves no limits, a null output Uri and the quality unset.
        if (request != null) {
            mOutputUri = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            // Missing extras read as 0, meaning no duration or size limit.
            mDurationLimit = request.getIntExtra(MediaStore.EXTRA_DURATION_LIMIT, 0);
            mSizeLimit = request.getLongExtra(MediaStore.EXTRA_SIZE_LIMIT, 0L);
            // Read only when present, so an absent extra keeps -1 and the base quality stays.
            if (request.hasExtra(MediaStore.EXTRA_VIDEO_QUALITY)) {
                mRequestedQuality = request.getIntExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
            }
        }
        int cameraId = mSettingsManager.getInteger("default_scope", "pref_camera_id_key");
        mCameraFacing = getFacingFromCameraId(cameraId);
        super.init(fromActivityCreate);
    }

    @Override
    protected void initVideoConfig() {
        super.initVideoConfig();
        // 0 maps to QUALITY_LOW and any other non-negative value, such as 1, to QUALITY_HIGH; the
        // profile is then fetched for the current camera id, which must parse as a decimal number.
        if (mRequestedQuality >= 0) {
            int cameraId = Integer.parseInt(getCameraId().getValue());
            mVideoQuality = mRequestedQuality == 0 ? CamcorderProfile.QUALITY_LOW
                    : CamcorderProfile.QUALITY_HIGH;
            mProfile = CamcorderProfile.get(cameraId, mVideoQuality);
            printVideoConfig(cameraId);
        }
    }

    @Override
    protected Spec configRecorderSpec(Boolean recording, int profile) {
        Spec spec = super.configRecorderSpec(recording, profile);
        // Only a spec for an actual recording is changed; otherwise the base spec is returned as
        // it is.
        if (!recording) {
            return spec;
        }
        if (mDurationLimit > 0) {
            // Seconds become milliseconds: a limit of 30 gives 30000.
            spec.maxDurationMs = mDurationLimit * 1000;
        }
        // The caller's limit applies when the base spec has none or a larger one: base 4 GB with a
        // 10 MB request gives 10 MB; base 5 MB with a 10 MB request stays 5 MB.
        if (mSizeLimit > 0 && (spec.maxFileSizeBytes <= 0 || mSizeLimit < spec.maxFileSizeBytes)) {
            spec.maxFileSizeBytes = mSizeLimit;
        }
        // The row the base spec made in the camera folder is replaced by the caller's target.
        if (spec.uri != null) {
            MediaStoreUtilKt.deleteUri(mContentResolver, spec.uri);
        }
        // The base output's descriptor is closed before spec.outFileDes is replaced below.
        closeQuietly(spec.outFileDes);
        if (mOutputUri != null) {
            spec.uri = mOutputUri;
            try {
                // The check runs before the file is opened; a refusal is thrown as
                // SecurityException so it shares the logging path of a file that cannot be opened.
                if (!isOutputAllowed(mContext, mActivity.getIntent(), mOutputUri)) {
                    throw new SecurityException("caller holds no write access to the output");
                }
                spec.outFileDes = mContentResolver.openFileDescriptor(mOutputUri, "rw");
            } catch (FileNotFoundException | SecurityException e) {
                Log.e(TAG, "cannot open " + mOutputUri, e);
                // After either failure the spec holds the caller's Uri with no descriptor.
                spec.outFileDes = null;
            }
        } else {
            // With no caller Uri, a new row is inserted using third-party content values and the
            // spec's size, and its descriptor is taken from VideoHelperKt.
            spec.contentValue = Storage.buildContentValuesForThirdApp(
                    VideoHelperKt.createVideoFileName(mContext), spec.width, spec.height);
            spec.uri = MediaStoreUtilKt.insertUri(mContentResolver, Storage.getVideoMediaUri(true),
                    spec.contentValue);
            spec.outFileDes = VideoHelperKt.getVideoFileDescriptor(mContext, spec.uri);
        }
        return spec;
    }

    /**
     * Whether the launching intent lets the recording or picture be written to the given Uri: a
     * file outside the app's own data, or a Uri the caller granted write access to.
     */
    public static boolean isOutputAllowed(Context context, Intent request, Uri uri) {
        // With no launching intent there is no grant to check, so nothing is allowed.
        if (request == null) {
            return false;
        }
        // file: Uris carry no grant and are judged by path alone.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            if (uri.getPath() == null) {
                return false;
            }
            try {
                // Canonical paths resolve '..' segments and symbolic links, so the path is judged
                // by where it really points; an IOException while resolving rejects the Uri.
                String path = new File(uri.getPath()).getCanonicalPath();
                String own = new File(context.getApplicationInfo().dataDir).getCanonicalPath();
                // The separator keeps sibling names apart: with the data directory at
                // /data/data/app, /data/data/app2/v.mp4 is allowed, while /data/data/app/v.mp4 and
                // the directory itself are not.
                return !path.equals(own) && !path.startsWith(own + File.separator);
            } catch (IOException e) {
                return false;
            }
        }
        // Other schemes, including a Uri with no scheme, need the write-grant flag on the intent
        // and the Uri listed as its data or in its clip data.
        if ((request.getFlags() & Intent.FLAG_GRANT_WRITE_URI_PERMISSION) == 0) {
            return false;
        }
        if (uri.equals(request.getData())) {
            return true;
        }
        ClipData clip = request.getClipData();
        // The null check sits in the loop condition, so a request without clip data skips the
        // loop.
        for (int i = 0; clip != null && i < clip.getItemCount(); i++) {
            if (uri.equals(clip.getItemAt(i).getUri())) {
                return true;
            }
        }
        return false;
    }

    private static void closeQuietly(ParcelFileDescriptor fd) {
        // A null descriptor is skipped and a failing close is swallowed, so replacing the base
        // output never throws from here.
        if (fd == null) {
            return;
        }
        try {
            fd.close();
        } catch (IOException e) {
            // nothing left to do with it
        }
    }

    @Override
    protected boolean saveVideo(MediaEncodeBase videoRecorder, boolean error) {
        Spec spec = videoRecorder.getMSpec();
        // An error from the caller or a failed encode both count as failure.
        boolean success = !error && videoRecorder.isEncodeSuccess();
        // Only a row this module inserted is finalised or removed; a caller-supplied Uri is left
        // as written.
        if (mOutputUri == null) {
            if (!success) {
                if (spec.uri != null) {
                    MediaStoreUtilKt.deleteUri(mContentResolver, spec.uri);
                }
            } else {
                // The size comes from the open descriptor, and clearing IS_PENDING makes the
                // finished row visible to other apps.
                spec.contentValue.put(VideoColumns.SIZE, spec.outFileDes.getStatSize());
                spec.contentValue.put(VideoColumns.IS_PENDING, 0);
                MediaStoreUtilKt.updateUri(mContentResolver, spec.uri, spec.contentValue);
            }
        }
        final Uri result = spec.uri;
        // setResult and finish run on the main thread: success returns the video Uri with a read
        // grant, failure returns RESULT_CANCELED with no data, and the activity finishes either
        // way.
        runInMainThread(() -> {
            if (success) {
                Intent data = new Intent();
                data.setData(result);
                data.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                mActivity.setResult(Activity.RESULT_OK, data);
            } else {
                mActivity.setResult(Activity.RESULT_CANCELED);
            }
            mActivity.finish();
        });
        return success;
    }

    @Override
    protected OneCamera.Parameters getInitializeParameters() {
        // Tagged VIDEO_INTENT; flash comes from the torch key, OFF without flash hardware.
        OneCamera.Parameters params = new OneCamera.Parameters(OneCamera.Module.VIDEO_INTENT,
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
        // One video file per session.
        params.maxVideoFileNeeded = 1;
        if (mFocusController != null) {
            // Auto exposure and white balance lock together with the focus lock.
            params.aeLocked = params.awbLocked = mFocusController.isFocusLocked();
        }
        params.exposureValue = 0;
        // True only when the recording is sourced from the camera.
        params.videoPreviewNeeded = mRecordSource == OneCamera.RecordSource.CAMERA;
        params.warmStartupData = mSettingsManager.getWarmStartupData(mCamera.getCameraId());
        mParameters = params;
        mCamera.updateParameters(params);
        return params;
    }

    @Override
    public boolean switchCameraForGesture() {
        // Refused when in error, paused, mid-capture, with the camera unavailable, while recording
        // or without a front camera.
        if (mShowErrorAndFinish || mPaused || hasUnfinishedCapture() || !isCameraAvailable()
                || mIsRecording || !getHardwareSpec().isFrontCameraSupported()) {
            return false;
        }
        mUIController.setDisableAllUserInteractions(true);
        mUIController.setDisableShutterAllUserInteractions(true);
        mUIController.setDisableModeScrollerAction(true);
        mUIController.setDisableSnapShotAction(true);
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
    public UISpec getUISpec() {
        UISpec uiSpec = new UISpec(mCameraFacing);
        // The mode scroller and thumbnail stay hidden at all times, not only while recording, and
        // video snapshots are off.
        uiSpec.hideModeScroller = true;
        uiSpec.enableSwitchCamera = !mIsRecording && getHardwareSpec().isFrontCameraSupported();
        uiSpec.hideSwitchCamera = mIsRecording;
        uiSpec.cameraCallback = mCameraCallback;
        uiSpec.enableTorch = mCameraCharacteristics.isFlashSupported()
                && mCameraFacing == OneCamera.Facing.BACK;
        uiSpec.hideSettings = true;
        uiSpec.hideThumbnail = true;
        uiSpec.enableVideoSnapshot = false;
        uiSpec.cameraFacing = mCameraFacing;
        return uiSpec;
    }

    @Override
    public HardwareSpec getHardwareSpec() {
        // A new spec each call, reading the camera state at call time, so after a switch it
        // follows the new camera.
        return new HardwareSpec() {
            @Override
            public boolean isHdrSupported() {
                return false;
            }

            @Override
            public boolean isFrontCameraSupported() {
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

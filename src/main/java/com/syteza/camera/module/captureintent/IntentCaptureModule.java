package com.syteza.camera.module.captureintent;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;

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

import java.io.IOException;
import java.io.OutputStream;

/**
 * A third-party app's ACTION_IMAGE_CAPTURE. The picture is taken as an intent capture (nothing goes
 * to the gallery), comes back through {@link #onCaptureIntentDone} and is shown for review. Done
 * writes the JPEG to the caller's EXTRA_OUTPUT Uri, or returns a small bitmap in the "data" extra,
 * with RESULT_OK; retake goes back to the preview.
 */
public class IntentCaptureModule extends BaseModule implements OneCamera.IntentCaptureListener {
    private static final Log.Tag TAG = new Log.Tag("IntentCaptureModule");
    /** The longer side of the bitmap returned in "data" when the caller gave no output Uri. */
    private static final int INLINE_BITMAP_MAX_SIDE = 512;

    private IntentCaptureModuleUI mUI;
    private byte[] mJpegData;
    private int mJpegOrientation;

    public IntentCaptureModule(IAppController app, ICameraAppUI ui) {
        super(app, ui);
    }

    @Override
    public void init(boolean fromScreenSwitch) {
        mUI = new IntentCaptureModuleUI(mAppController, mUIController, v -> onRetake(), v -> onDone());
        mFocusController = new FocusController(mUI.getFocusRing(), mMainHandler);
        int cameraId = mSettingsManager.getInteger("default_scope", "pref_camera_id_key");
        mCameraFacing = getFacingFromCameraId(cameraId);
        super.init(fromScreenSwitch);
    }

    @Override
    public void onShutterButtonClick() {
        if (mCamera == null || !mUIController.isShutterEnabled() || mUI.isReviewShown()) {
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
    public void onCaptureIntentDone(byte[] data, String realPath, int orientation) {
        if (mPaused || data == null) {
            return;
        }
        mJpegData = data;
        mJpegOrientation = orientation;
        Bitmap review = decodeJpeg(data, orientation, mPreviewArea == null ? INLINE_BITMAP_MAX_SIDE
                : (int) Math.max(mPreviewArea.width(), mPreviewArea.height()));
        mMainHandler.post(() -> {
            mUI.showReview(review);
            mUIController.setDisableAllUserInteractions(false);
        });
    }

    private void onRetake() {
        mJpegData = null;
        mUI.hideReview();
        mUIController.setDisableShutterAllUserInteractions(false);
        mUIController.setDisableAllUserInteractions(false);
    }

    private void onDone() {
        byte[] data = mJpegData;
        if (data == null) {
            return;
        }
        Intent request = mActivity.getIntent();
        Uri output = request == null ? null : request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        if (output != null) {
            try (OutputStream out = mActivity.getContentResolver().openOutputStream(output)) {
                if (out == null) {
                    throw new IOException("no stream for " + output);
                }
                out.write(data);
            } catch (IOException | SecurityException e) {
                Log.e(TAG, "cannot write the picture to " + output, e);
                mActivity.setResult(Activity.RESULT_CANCELED);
                mActivity.finish();
                return;
            }
            mActivity.setResult(Activity.RESULT_OK);
        } else {
            Intent result = new Intent("inline-data");
            result.putExtra("data", decodeJpeg(data, mJpegOrientation, INLINE_BITMAP_MAX_SIDE));
            mActivity.setResult(Activity.RESULT_OK, result);
        }
        mActivity.finish();
    }

    /**
     * Decodes the JPEG at no more than about maxSide pixels on its longer side, turned upright.
     */
    private static Bitmap decodeJpeg(byte[] data, int orientation, int maxSide) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        int longer = Math.max(options.outWidth, options.outHeight);
        options.inSampleSize = 1;
        while (maxSide > 0 && longer / (options.inSampleSize * 2) >= maxSide) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        if (bitmap == null || orientation % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(orientation);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    @Override
    public boolean onBackPressed() {
        if (mUI.isReviewShown()) {
            onRetake();
            return true;
        }
        return super.onBackPressed();
    }

    @Override
    protected OneCamera.Parameters getInitializeParameters() {
        OneCamera.Parameters parameters = new OneCamera.Parameters(OneCamera.Module.CAPTURE_INTENT,
                new Size(mPictureSize), new Size(mPreviewBufferWidth, mPreviewBufferHeight));
        if (getHardwareSpec().isFlashSupported()) {
            parameters.flash = OneCamera.Flash.decodeSettingsString(mSettingsManager.getString(
                    mAppController.getCameraScope(), "pref_camera_flashmode_key"));
        } else {
            parameters.flash = OneCamera.Flash.OFF;
        }
        parameters.deviceOrientation = mOrientationManager.getDeviceOrientation().getDegrees();
        parameters.zoomValue = mZoomValue;
        // The caller gets the JPEG itself.
        parameters.mIsJpegNeeded = true;
        parameters.isIntentCapture = true;
        parameters.intentCaptureCallback = this;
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
    public boolean switchCameraForGesture() {
        if (mShowErrorAndFinish || mPaused || hasUnfinishedCapture() || !isCameraAvailable()
                || mUI.isReviewShown() || !getHardwareSpec().isFrontCameraSupported()) {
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
        spec.hideModeScroller = true;
        spec.hideThumbnail = true;
        spec.enableFlash = mCameraCharacteristics.isFlashSupported();
        return spec;
    }

    @Override
    public BaseModuleUI getUI() {
        return mUI;
    }
}

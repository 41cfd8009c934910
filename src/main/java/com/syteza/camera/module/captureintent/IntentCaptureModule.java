/*
 * Takes a picture for another app's capture request and shows it for review before handing it
 * back. The shutter result arrives through onCaptureIntentDone, which keeps the JPEG and shows a
 * decoded copy. Retake and back clear it and return to the preview. Done delivers the kept JPEG
 * and finishes the activity. Whether the review is visible is the one state that blocks the
 * shutter, the gesture camera switch and the normal back handling.
 */
package com.syteza.camera.module.captureintent;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;

import com.syteza.camera.app.IAppController;
import com.syteza.camera.app.ICameraAppUI;
import com.syteza.camera.app.UISpec;
import com.syteza.camera.developer.debug.Log;
import com.syteza.camera.module.BaseModuleUI;
import com.syteza.camera.module.snap.SnapModule;
import com.syteza.camera.module.videointent.IntentVideoModule;
import com.syteza.camera.one.OneCamera;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A third-party app's ACTION_IMAGE_CAPTURE. The picture is taken as an intent capture (nothing goes
 * to the gallery), comes back through {@link #onCaptureIntentDone} and is shown for review. Done
 * writes the JPEG to the caller's EXTRA_OUTPUT Uri, or returns a small bitmap in the "data" extra,
 * with RESULT_OK; retake goes back to the preview.
 */
public class IntentCaptureModule extends SnapModule implements OneCamera.IntentCaptureListener {
    private static final Log.Tag TAG = new Log.Tag("IntentCaptureModule");
    /** The longer side of the bitmap returned in "data" when the caller gave no output Uri. */
    private static final int INLINE_BITMAP_MAX_SIDE = 512;

    /**
     * Built by createUI. Its review visibility decides whether shutter clicks, back presses and
     * gesture switches are handled here or passed to SnapModule.
     */
    private IntentCaptureModuleUI mReviewUI;
    /**
     * The JPEG under review. Null means there is nothing to deliver, so Done returns without
     * finishing.
     */
    private byte[] mJpegData;
    /**
     * Kept with the JPEG so the inline bitmap built in onDone is turned upright like the review.
     */
    private int mJpegOrientation;

    public IntentCaptureModule(IAppController app, ICameraAppUI ui) {
        super(app, ui);
    }

    @Override
    protected BaseModuleUI createUI() {
        mReviewUI = new IntentCaptureModuleUI(mAppController, mUIController, v -> onRetake(), v -> onDone());
        return mReviewUI;
    }

    @Override
    public void onShutterButtonClick() {
        // A second picture cannot be taken over a review that is still open.
        if (!mReviewUI.isReviewShown()) {
            super.onShutterButtonClick();
        }
    }

    @Override
    public void onCaptureIntentDone(byte[] data, String realPath, int orientation) {
        // Results that arrive after pause, or with no data, are dropped and the preview stays as
        // it was.
        if (mPaused || data == null) {
            return;
        }
        mJpegData = data;
        mJpegOrientation = orientation;
        // The review is decoded to the longer preview side. When the preview area is not known
        // yet, it falls back to the same 512 limit as the inline bitmap.
        Bitmap review = decodeJpeg(data, orientation, mPreviewArea == null ? INLINE_BITMAP_MAX_SIDE
                : (int) Math.max(mPreviewArea.width(), mPreviewArea.height()));
        // The review bitmap is built on the callback's thread, but showing it and enabling
        // interactions are posted to the main handler.
        mMainHandler.post(() -> {
            mReviewUI.showReview(review);
            mUIController.setDisableAllUserInteractions(false);
        });
    }

    private void onRetake() {
        // Clearing the JPEG first means a later Done cannot deliver the discarded picture.
        mJpegData = null;
        mReviewUI.hideReview();
        mUIController.setDisableShutterAllUserInteractions(false);
        mUIController.setDisableAllUserInteractions(false);
    }

    private void onDone() {
        byte[] data = mJpegData;
        if (data == null) {
            return;
        }
        Intent request = mActivity.getIntent();
        // With no request intent or no EXTRA_OUTPUT, the picture goes back inline instead.
        Uri output = request == null ? null : request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        if (output != null) {
            // If the caller may not have the Uri written, the result is RESULT_CANCELED and
            // nothing is written.
            if (!IntentVideoModule.isOutputAllowed(mContext, request, output)) {
                Log.e(TAG, "caller holds no write access to " + output);
                mActivity.setResult(Activity.RESULT_CANCELED);
                mActivity.finish();
                return;
            }
            try (OutputStream out = mActivity.getContentResolver().openOutputStream(output)) {
                // A null stream takes the same cancel path as a failed write.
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
            // RESULT_OK is set only after the whole JPEG has been written and the stream closed.
            mActivity.setResult(Activity.RESULT_OK);
        } else {
            Intent result = new Intent("inline-data");
            // Returns a reduced copy rather than the full JPEG, with a longer side of at least 512
            // pixels.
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
        // This first pass only reads the image size into outWidth and outHeight. No pixels are
        // decoded.
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        int longer = Math.max(options.outWidth, options.outHeight);
        options.inSampleSize = 1;
        // Doubles the sample size while the halved image would still reach maxSide. Example:
        // longer 4000, maxSide 512 gives 2, then 4, then stops because 4000/8 = 500 < 512, so the
        // decode is about 1000 pixels. A maxSide of 0 or less keeps the full size.
        while (maxSide > 0 && longer / (options.inSampleSize * 2) >= maxSide) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        // The image is returned unrotated for orientations that are multiples of 360, such as 0 or
        // 360. Null is passed on when decoding fails.
        if (bitmap == null || orientation % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(orientation);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    @Override
    public boolean onBackPressed() {
        // Back while reviewing acts as retake and is consumed, so it does not leave the activity.
        if (mReviewUI.isReviewShown()) {
            onRetake();
            return true;
        }
        return super.onBackPressed();
    }

    @Override
    protected OneCamera.Module getCameraModule() {
        return OneCamera.Module.CAPTURE_INTENT;
    }

    @Override
    protected OneCamera.Parameters getInitializeParameters() {
        // Starts from SnapModule's parameters and switches the output to a single JPEG. The
        // callback is set to this module.
        OneCamera.Parameters parameters = super.getInitializeParameters();
        // The caller gets the JPEG itself.
        parameters.yuvCaptureNeeded = false;
        parameters.mIsJpegNeeded = true;
        parameters.isIntentCapture = true;
        parameters.intentCaptureCallback = this;
        return parameters;
    }

    @Override
    public boolean switchCameraForGesture() {
        // No camera switch by gesture while a picture is under review.
        return !mReviewUI.isReviewShown() && super.switchCameraForGesture();
    }

    @Override
    public UISpec getUISpec() {
        UISpec spec = super.getUISpec();
        // Mode switching, the gallery thumbnail and ratio changes are removed from the
        // capture-request screen.
        spec.hideModeScroller = true;
        spec.hideThumbnail = true;
        spec.ratioCallback = null;
        return spec;
    }
}

/*
 * Inflates the remosaic layout into the module container and keeps the progress overlay from it.
 * Preview-area changes resize both the countdown view and the overlay. Helpers let the module set
 * capture progress, show or hide the capturing hint and toggle the exposure bar.
 */
package com.syteza.camera.module.remosaic;

import android.graphics.RectF;

import com.syteza.camera.R;
import com.syteza.camera.app.IAppController;
import com.syteza.camera.app.ICameraAppUI;
import com.syteza.camera.developer.debug.Log;
import com.syteza.camera.module.BaseModuleUI;
import com.syteza.camera.ui.PreviewStatusListener;
import com.syteza.camera.ui.ProgressOverlay;
import com.syteza.camera.ui.focus.FocusRing;

public class RemosaicCaptureModuleUI extends BaseModuleUI implements PreviewStatusListener.PreviewAreaChangedListener {

    private static final Log.Tag TAG = new Log.Tag("RemosaicModuleUI");
    private final ProgressOverlay mProgressOverlay;

    public RemosaicCaptureModuleUI(IAppController app, ICameraAppUI ui) {
        super(app, ui);
        mActivity.getLayoutInflater().inflate(R.layout.remosaic_module, ui.getModuleUI(), true);
        // The layout is attached to the module container first, so the overlay can then be found
        // under mRootView.
        mProgressOverlay = (ProgressOverlay) mRootView.findViewById(R.id.progress_overlay);
    }

    @Override
    public FocusRing getFocusRing() {
        return mFocusRing;
    }


    public void setPictureTakingProgress(int progress) {
        mProgressOverlay.setProgress(progress);
    }

    @Override
    public void onPreviewAreaChanged(RectF previewArea) {
        // The countdown and the overlay both get the same new preview rectangle, keeping them
        // aligned.
        mUIController.onCountDownPreviewAreaChanged(previewArea);
        mProgressOverlay.setBounds(previewArea);
    }

    public void showToastNightCapturing() {
        mHintManager.showTopHint(true, R.string.progress_capturing);
    }

    public void hideToastNightCapturing() {
        mHintManager.hideTopHint(true, R.string.progress_capturing);
    }
    public void showExposureBar(boolean visible) {
        // Does nothing when there is no focus ring.
        if (mFocusRing != null) {
            mFocusRing.showExposureBar(visible);
        }
    }
}

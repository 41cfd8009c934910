/*
 * Holds the review panel laid over the preview after a capture, with the picture and retake and
 * done buttons. The listeners come from the owning module. Showing or hiding the panel is the only
 * state kept, and isReviewShown reads it back from the view's visibility.
 */
package com.syteza.camera.module.captureintent;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.syteza.camera.R;
import com.syteza.camera.app.IAppController;
import com.syteza.camera.app.ICameraAppUI;
import com.syteza.camera.module.BaseModuleUI;

/**
 * The review shown after an intent capture: the picture, with retake and done.
 */
public class IntentCaptureModuleUI extends BaseModuleUI {
    private final View mReviewLayout;
    private final ImageView mReviewImage;

    public IntentCaptureModuleUI(IAppController app, ICameraAppUI ui, View.OnClickListener onRetake,
            View.OnClickListener onDone) {
        super(app, ui);
        // Inflated straight into the module UI container, and the parts are then looked up through
        // mRootView.
        mActivity.getLayoutInflater().inflate(R.layout.intent_capture_review, ui.getModuleUI(), true);
        mReviewLayout = mRootView.findViewById(R.id.intent_review_layout);
        mReviewImage = (ImageView) mRootView.findViewById(R.id.intent_review_image);
        mRootView.findViewById(R.id.intent_review_retake).setOnClickListener(onRetake);
        mRootView.findViewById(R.id.intent_review_done).setOnClickListener(onDone);
    }

    public void showReview(Bitmap picture) {
        mReviewImage.setImageBitmap(picture);
        mReviewLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Clearing the bitmap after hiding means the view no longer holds the reviewed picture.
     */
    public void hideReview() {
        mReviewLayout.setVisibility(View.GONE);
        mReviewImage.setImageBitmap(null);
    }

    /**
     * Visibility itself is the flag, so there is no separate field that could fall out of step.
     */
    public boolean isReviewShown() {
        return mReviewLayout.getVisibility() == View.VISIBLE;
    }
}

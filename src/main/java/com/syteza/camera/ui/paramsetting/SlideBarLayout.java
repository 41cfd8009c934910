/*
 * Frame layout that passes pinch-scale factors to a ScaleListener only while the front-light flag
 * is set. It also shows a short-lived text prompt in its child slide_top_prompt view.
 * showSlideTopPrompt sets the text, and 200 ms later the prompt is announced for accessibility and
 * hidden; both runnables share one main-thread Handler. The prompt view is looked up in
 * onFinishInflate, so setOrientation, showSlideTopPrompt and hideSlideTopPrompt need inflation to
 * have finished first.
 */
package com.syteza.camera.ui.paramsetting;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.syteza.camera.R;

public class SlideBarLayout extends FrameLayout implements ScaleGestureDetector.OnScaleGestureListener {

    private TextView mSlideTopPromptView;
    private ScaleListener mListener;

    private final Handler mHandler = new Handler();
    /**
     * Gates all scale handling; it changes only through setFrontLightOn.
     */
    private boolean mFrontLightOn;

    private final Runnable mHideSlidePrompt = () -> hideSlideTopPrompt();

    private final Runnable mAccessibilityVoice = () -> showAccessibilityVoice();

    public interface ScaleListener {
        void onScaleChanged(float scaleFactor);
    }

    public SlideBarLayout(Context context) {
        super(context);
    }

    public SlideBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScaleListener(ScaleListener l) {
        this.mListener = l;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mSlideTopPromptView = findViewById(R.id.slide_top_prompt);
    }

    public void setOrientation(int orientation) {
        // Only 180 flips the prompt; any other value, such as 90 or 270, leaves it upright.
        mSlideTopPromptView.setRotation(orientation == 180 ? 180 : 0);
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        // Returning false while the flag is off marks the event as unhandled, so the detector
        // keeps accumulating the factor instead of resetting it.
        if (mFrontLightOn) {
            if (mListener != null) {
                mListener.onScaleChanged(detector.getScaleFactor());
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        // A false result makes the detector ignore the rest of this gesture.
        return mFrontLightOn;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {

    }

    public void showSlideTopPrompt(String prompt) {
        if (mSlideTopPromptView.getVisibility() != View.VISIBLE) {
            mSlideTopPromptView.setVisibility(View.VISIBLE);
        }
        mSlideTopPromptView.setText(prompt);
        // Both pending runnables are removed first, so repeated calls within 200 ms restart the
        // delay. The prompt stays up and only the latest text is announced.
        mHandler.removeCallbacks(mHideSlidePrompt);
        mHandler.removeCallbacks(mAccessibilityVoice);
        mHandler.postDelayed(mAccessibilityVoice, 200);
        mHandler.postDelayed(mHideSlidePrompt, 200);
    }

    public void showAccessibilityVoice() {
        if (mSlideTopPromptView != null &&
                !TextUtils.isEmpty(mSlideTopPromptView.getText().toString().trim())) {
            setContentDescription(mSlideTopPromptView.getText().toString().trim());
            announceForAccessibility(mSlideTopPromptView.getText().toString().trim());
        }
    }

    public void hideSlideTopPrompt() {
        if (mSlideTopPromptView.getVisibility() == View.VISIBLE) {
            mSlideTopPromptView.setVisibility(View.GONE);
        }
    }

    public void setFrontLightOn(boolean on) {
        this.mFrontLightOn = on;
    }

}

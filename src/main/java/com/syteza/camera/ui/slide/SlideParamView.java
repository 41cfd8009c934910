/*
 * Holds a SlideRulerView and its pointer, inflated from slide_params_view. The ruler's scroll
 * values are forwarded as key and value to a ParamView.SlideParamsChangeListener, and data,
 * orientation, style and enable calls are passed through to the ruler. Only the two-argument
 * constructor inflates the layout. After the one-argument constructor the child fields stay null,
 * and every public method here uses them.
 */
package com.syteza.camera.ui.slide;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.syteza.camera.common.R;
import com.syteza.camera.developer.debug.Log;

public class SlideParamView extends FrameLayout {
    private static final Log.Tag TAG = new Log.Tag("SlideParamView");
    
    private View mRootView;
    private View mRulerPointer;
    private SlideRulerView mRulerView;
    private ParamView.SlideParamsChangeListener mListener;

    public SlideParamView(Context context) {
        super(context);
    }

    public SlideParamView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflated without a parent and then added, so the root gets default FrameLayout layout
        // params instead of those declared in its XML.
        mRootView = LayoutInflater.from(context).inflate(R.layout.slide_params_view, null);
        addView(mRootView);
        mRulerPointer = mRootView.findViewById(R.id.ruler_pointer);
        mRulerView = mRootView.findViewById(R.id.rulerView);
        // The ruler callback is set once. Values scrolled before a listener is set, or while it is
        // null, are dropped.
        if (mRulerView != null) {
            mRulerView.setOnScrollListener((rulerKey, value) -> {
                if (mListener != null) {
                    mListener.onSlideParamsChange(rulerKey, value);
                }
            });
        }
    }

    /**
     * INVISIBLE hides the pointer but keeps its space, so the layout does not shift when it comes
     * back.
     */
    public void disableRuler(boolean animation) {
        mRulerView.setDisableRuler(true, animation);
        mRulerPointer.setVisibility(View.INVISIBLE);
    }

    public void enableRuler() {
        // Re-enabling always animates, unlike disabling, where the caller chooses.
        mRulerView.setDisableRuler(false, true);
        mRulerPointer.setVisibility(View.VISIBLE);
    }

    public void setSlideParamsChangeListener(ParamView.SlideParamsChangeListener listener){
        mListener = listener;
    }

    public void updateRulerView(RulerBean rulerBean) {
        mRulerView.updateRulerView(rulerBean);
    }

    public void setOrientation(int orientation) {
        mRulerView.setOrientation(orientation);
    }

    public void setRulerStyle(boolean style) {
        mRulerView.setStyle(style);
    }

    public void setRulerTopStyle(boolean topStyle) {
        mRulerView.setTopSytle(topStyle);
        // The cast needs the pointer's parent in slide_params_view to be a RelativeLayout.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mRulerPointer.getLayoutParams();
        int padding = getContext().getResources().getDimensionPixelOffset(R.dimen.slide_ruler_padding_bottom);
        if (topStyle) {
            // The top style puts the pointer's left edge `padding` px from the left. Example: view
            // width 300, padding 20 and pointer width 10 give a right margin of 270. This view's
            // layout params must hold an exact pixel width and the pointer's params an exact pixel
            // width too, not MATCH_PARENT or WRAP_CONTENT.
            layoutParams.rightMargin = getLayoutParams().width - padding - layoutParams.width;
        } else {
            layoutParams.rightMargin = padding;
        }
        mRulerPointer.setLayoutParams(layoutParams);
    }
}

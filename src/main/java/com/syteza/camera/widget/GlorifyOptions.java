/*
 * Lays out a row of option views at the bottom of a FrameLayout parent: horizontal with portrait
 * margins when the view is not landscape, vertical with other margins when it is. On entering
 * landscape it reverses the child order, and on returning to portrait it reverses it back.
 * childrenReversed records whether the current order is reversed, so repeated calls in the same
 * orientation never flip the children again. The layout is applied once after inflation and again
 * whenever updateGlorifyOptionsLayout is called.
 */
package com.syteza.camera.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.syteza.camera.common.R;
import com.syteza.camera.developer.debug.Log;
import com.syteza.camera.manager.MultiDisplayManagerKt;

import java.util.ArrayList;
import java.util.List;

public class GlorifyOptions extends LinearLayout {
    private static final Log.Tag TAG = new Log.Tag("GlorifyOptions");
    /**
     * True while the children are in reversed order; only updateGlorifyOptionsLayout changes it.
     */
    private boolean childrenReversed = false;


    public GlorifyOptions(Context context) {
        super(context);
    }

    public GlorifyOptions(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GlorifyOptions(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        updateGlorifyOptionsLayout();
    }

    public void updateGlorifyOptionsLayout(){
        // The cast expects a FrameLayout parent; before the view has layout params, the method
        // returns without changing anything.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) this.getLayoutParams();
        if (params == null) {
            return;
        }

        if (!MultiDisplayManagerKt.isLandscapeView(getContext())) {
            this.setOrientation(HORIZONTAL);

            params.gravity = Gravity.BOTTOM;
            params.leftMargin = (int) getResources().getDimension(R.dimen.glorify_options_margin_left);
            params.bottomMargin = (int) getResources().getDimension(R.dimen.glorify_options_margin_bottom);

            // Reverses only if landscape reversed the children earlier, so the portrait order is
            // restored exactly once.
            if (childrenReversed) {
                //Reverse the order of the children
                reverseChildren();
                childrenReversed = false;
            }
        } else {
            this.setOrientation(VERTICAL);

            params.gravity = Gravity.BOTTOM;
            // Landscape uses the top-margin dimension as the left margin and the left-margin
            // dimension as the bottom margin.
            params.leftMargin = (int) getResources().getDimension(R.dimen.glorify_options_margin_top);
            params.bottomMargin = (int) getResources().getDimension(R.dimen.glorify_options_margin_left);

            // Reverse the order of the children
            if (!childrenReversed) {
                reverseChildren();
                childrenReversed = true;
            }
        }
    }

    /**
     * All children are collected last to first before any is moved, because bringChildToFront
     * changes the indices. Each call moves a child to the end, so for children A,B,C the list is
     * C,B,A and the order goes A,B,C to A,C,B to C,B,A.
     */
    private void reverseChildren() {
        final List<View> childList = new ArrayList<>();
        for (int i = this.getChildCount() - 1; i >= 0; --i) {
            childList.add(this.getChildAt(i));
        }

        for (View child : childList) {
            this.bringChildToFront(child);
        }
    }
}

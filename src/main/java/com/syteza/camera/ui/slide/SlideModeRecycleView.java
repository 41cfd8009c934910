/*
 * Provides a RecyclerView that never flings and a LinearLayoutManager that can lock scrolling and
 * smooth-scrolls any target item to the middle of the list at a fixed speed. The view zeroes fling
 * velocities before handing them on. The layout manager's CenterSmoothScroller measures the offset
 * between the item's center and the list's center.
 */
package com.syteza.camera.ui.slide;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.syteza.camera.developer.debug.Log;

public class SlideModeRecycleView extends RecyclerView {
    private static final Log.Tag TAG = new Log.Tag("SlideModeRecycleView");

    public SlideModeRecycleView(Context context) {
        super(context);
    }

    public SlideModeRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlideModeRecycleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        Log.d(TAG, "fling velocityX:" + velocityX + ",velocityY:" + velocityY);
        // Zeroing both velocities makes RecyclerView.fling return false without starting a fling,
        // so the list stops where the drag ends.
        velocityX = 0;
        velocityY = 0;
        return super.fling(velocityX, velocityY);
    }

    public static class CenterLayoutManager extends LinearLayoutManager {
        private final Log.Tag TAG = new Log.Tag("CenterLayoutManager");

        public CenterLayoutManager(Context context) {
            super(context);
        }

        public CenterLayoutManager(Context context, int orientation, boolean reverseLayout) {
            super(context, orientation, reverseLayout);
        }

        public CenterLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
            super(context, attrs, defStyleAttr, defStyleRes);
        }

        /**
         * False by default. While true, both axes report they cannot scroll, which blocks
         * scrolling whatever the orientation.
         */
        private boolean mDisableScroll;

        @Override
        public boolean canScrollVertically() {
            if (mDisableScroll) {
                return false;
            } else {
                return super.canScrollVertically();
            }
        }

        @Override
        public boolean canScrollHorizontally() {
            if (mDisableScroll) {
                return false;
            } else {
                return super.canScrollHorizontally();
            }
        }

        public void disableScroll(boolean disableScroll) {
            mDisableScroll = disableScroll;
        }

        /**
         * The State argument is unused. Each call builds a fresh scroller, so a new request
         * replaces a running one.
         */
        @Override
        public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
            CenterSmoothScroller centerSmoothScroller = new CenterSmoothScroller(recyclerView.getContext());
            centerSmoothScroller.setTargetPosition(position);
            startSmoothScroll(centerSmoothScroller);
        }

        private static class CenterSmoothScroller extends LinearSmoothScroller {
            public CenterSmoothScroller(Context context) {
                super(context);
            }

            @Override
            public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
                // Gives the distance from the item's center to the box's center and ignores
                // snapPreference. Example: box 0..1000 (center 500) and view 700..900 (center 800)
                // gives 500 - 800 = -300, moving the item back by 300 px so it sits centered.
                return (boxStart + (boxEnd - boxStart) / 2) - (viewStart + (viewEnd - viewStart) / 2);
            }

            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // Returns milliseconds per pixel. At 420 dpi that is about 0.238 ms/px, so 1000 px
                // takes about 238 ms, slower than LinearSmoothScroller's default speed.
                return 100f / displayMetrics.densityDpi;
            }
        }
    }


}

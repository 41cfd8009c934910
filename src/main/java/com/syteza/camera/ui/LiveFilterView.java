/*
 * Shows a scrollable strip of live filters inside a FrameLayout. The strip is padded with blank
 * items at both ends so the first and last filters can reach the middle. The two-argument
 * constructor inflates the layout and connects a RecyclerView to a LiveFilterViewAdapter and a
 * CenterLayoutManager, whose smooth scrolls put the target item's center on the box's center. When
 * a scroll settles, the item at the middle of the visible range is selected through the adapter,
 * which reports it back to this view and to the caller's listener. setFilter takes a filter index
 * and getFilterId returns one; every other position here is an absolute adapter position that
 * counts the blanks.
 */
package com.syteza.camera.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.syteza.camera.R;
import com.syteza.camera.app.AppFeatures;
import com.syteza.camera.developer.debug.Log;
import com.syteza.camera.manager.MultiDisplayManagerKt;
import com.syteza.camera.util.AccessibilityHelper;
import com.syteza.camera.util.AndroidServices;

import java.lang.reflect.Field;
import java.util.LinkedList;
import java.util.List;

public class LiveFilterView extends FrameLayout
        implements LiveFilterViewAdapter.FilterItemClickListener {
    private static final Log.Tag TAG = new Log.Tag("LiveFilterView");
    private View mRootView;
    private RecyclerView mFilterHolder;
    /**
     * Absolute position of the last selected item, starting on the first real filter; both
     * layout-update methods scroll back to it after resizing or reorienting the list.
     */
    private int mLastCenterPosition;
    private LiveFilterViewAdapter mAdapter;
    /**
     * The same list instance handed to the adapter, so its size, blanks included, is the adapter's
     * item count.
     */
    private List<LiveFilterItem> mFilterItemList;
    private CenterLayoutManager mCenterLayoutManager;
    private boolean mDataReversed;
    private final Context mContext;
    /**
     * Stores only the context; inflation and list setup happen only in the two-argument
     * constructor.
     */
    public LiveFilterView(Context context) {
        super(context);
        mContext = context;
    }

    public LiveFilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mRootView = LayoutInflater.from(context).inflate(R.layout.live_filter_view, null);
        addView(mRootView);
        initFilterView(context);
    }

    /**
     * ACTION_FOCUS asks for input focus, which the list can take only once it is focusable.
     */
    public void performAccessibility() {
        if (mFilterHolder != null) {
            mFilterHolder.setFocusable(true);
            mFilterHolder.performAccessibilityAction(AccessibilityNodeInfo.ACTION_FOCUS, null);
        }
    }

    /**
     * This view is registered first, so mLastCenterPosition is updated before the caller's
     * listener runs; the array replaces any earlier one. Until this is called, the adapter's
     * setFilter does nothing. Both listeners receive the unclamped absolute position.
     */
    public void setOnItemClickListener(LiveFilterViewAdapter.FilterItemClickListener listener) {
        LiveFilterViewAdapter.FilterItemClickListener[] listeners = { this, listener };
        mAdapter.setOnItemClickListeners(listeners);
    }

    /**
     * A hidden view jumps at once, placing the item getCenterItemOffset pixels from the list
     * start; a visible one animates with CenterSmoothScroller. This method does not set the
     * selection itself.
     */
    public void moveToCenter(int pos) {
        if (this.getVisibility() != VISIBLE ) {
            mCenterLayoutManager.scrollToPositionWithOffset(pos, getCenterItemOffset());
        } else {
            mCenterLayoutManager.smoothScrollToPosition(mFilterHolder, new RecyclerView.State(), pos);
        }
    }

    /**
     * Converts a filter index to an absolute position: with 3 blank items, filter 2 becomes
     * position 5.
     */
    public void setFilter(int position) {
        mAdapter.setFilter(position + getBlankItemCountEachEnd());
    }

    /**
     * Reverses setFilter's mapping: with 3 blanks, position 5 gives filter 2, and a position
     * inside the leading blanks gives a negative id.
     */
    public int getFilterId(int position) {
        return position - getBlankItemCountEachEnd();
    }

    @Override
    public void onFilterSelected(int position) {
        mLastCenterPosition = position;
    }

    public void updateFilterThumb(Bitmap preview) {
        mAdapter.updateFilterThumb(preview);
    }

    /**
     * Sizes this view as a narrow column and centers the real items vertically. The top and bottom
     * margins are each half of the window height minus (item height − 1) × real item count. With a
     * 2000 px window, 161 px items and 10 filters, both margins are (2000 − 1600) / 2 = 200, and a
     * list taller than the window gives negative margins. Both casts need the parents to supply
     * FrameLayout.LayoutParams.
     */
    public void updateFilterViewLayoutPad() {
        LayoutParams layoutParams = (LayoutParams) getLayoutParams();
        layoutParams.width = getResources()
                .getDimensionPixelSize(R.dimen.live_filter_view_selected_item_width);
        if (!MultiDisplayManagerKt.isLandscapeView(getContext())) {
            layoutParams.setMarginStart(
                    (int) mContext.getResources().getDimension(R.dimen.live_filter_view_margin_start_portrait));
        } else {
            layoutParams.setMarginStart(
                    (int) mContext.getResources().getDimension(R.dimen.live_filter_view_margin_start_landscape));
        }
        setLayoutParams(layoutParams);
        LayoutParams layoutParamsHolder = (LayoutParams) mFilterHolder.getLayoutParams();
        // Restores the last selection using the same offset that moveToCenter uses for a hidden
        // view.
        mCenterLayoutManager.scrollToPositionWithOffset(mLastCenterPosition, getCenterItemOffset());
        layoutParamsHolder.topMargin = (MultiDisplayManagerKt.getWindowSize(getContext()).height() -
                ((getResources().getDimensionPixelSize(R.dimen.live_filter_list_item_height) - 1)*(mFilterItemList.size()-getBlankItemCountEachEnd()*2))) / 2;
        layoutParamsHolder.bottomMargin = (MultiDisplayManagerKt.getWindowSize(getContext()).height()-
                ((getResources().getDimensionPixelSize(R.dimen.live_filter_list_item_height) - 1)*(mFilterItemList.size()-getBlankItemCountEachEnd()*2))) / 2;
        mFilterHolder.setLayoutParams(layoutParamsHolder);
    }
    /**
     * Reorients the list for the current window: a horizontal strip as wide as the default display
     * in portrait, or a vertical column as tall as it in landscape. If no WindowManager is
     * available, that dimension keeps its previous value.
     */
    public void updateLiveFilterViewLayout() {
        // reset RecyclerView's adapter to make the view update
        mFilterHolder.setAdapter(null);
        mFilterHolder.setAdapter(mAdapter);
        if (!MultiDisplayManagerKt.isLandscapeView(getContext())) {
            LayoutParams layoutParams = (LayoutParams) getLayoutParams();
            final int margin_top = (int) getContext().getResources().getDimension(R.dimen.sticker_view_margin_top_portrait);
            layoutParams.setMarginStart(0);
            layoutParams.topMargin = margin_top;
            WindowManager windowManager = AndroidServices.instance().provideWindowManager();
            if (windowManager != null) {
                final Display defaultDisplay = windowManager.getDefaultDisplay();
                layoutParams.width = defaultDisplay.getWidth();
            }
            layoutParams.height = (int) getContext().getResources().getDimension(R.dimen.live_filter_view_selected_item_width);
            setLayoutParams(layoutParams);
            // The orientation is set before scrolling so the offset is applied along the new axis.
            mCenterLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            mCenterLayoutManager.scrollToPositionWithOffset(mLastCenterPosition, getCenterItemOffset());
            // The first argument is true in this portrait branch, so the adapter puts the larger
            // dimension in the width; the landscape branch passes false and gets taller-than-wide
            // items.
            mAdapter.updateItemLayout(true,
                    (int) mContext.getResources().getDimension(R.dimen.live_filter_list_item_width),
                    (int) mContext.getResources().getDimension(R.dimen.live_filter_list_item_height));
        } else {
            LayoutParams layoutParams = (LayoutParams) getLayoutParams();
            layoutParams.setMarginStart((int) getContext().getResources()
                    .getDimension(R.dimen.sticker_view_margin_start_landscape));
            layoutParams.topMargin = 0;
            layoutParams.width = (int) getContext().getResources()
                    .getDimension(R.dimen.live_filter_view_selected_item_width);
            WindowManager windowManager = AndroidServices.instance().provideWindowManager();
            if (windowManager != null) {
                final Display defaultDisplay = windowManager.getDefaultDisplay();
                layoutParams.height = defaultDisplay.getHeight();
            }
            setLayoutParams(layoutParams);
            mCenterLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            mCenterLayoutManager.scrollToPositionWithOffset(mLastCenterPosition, getCenterItemOffset());
            mAdapter.updateItemLayout(false,
                    (int) mContext.getResources().getDimension(R.dimen.live_filter_list_item_width),
                    (int) mContext.getResources().getDimension(R.dimen.live_filter_list_item_height));
        }
    }

    /**
     * Distance from the list start that centers an item: half the list height minus half the item
     * height, each halved with a right shift. A 600 px list and 160 px items give 300 − 80 = 220.
     * The same height dimensions are used in both orientations.
     */
    private int getCenterItemOffset() {
        return (mContext.getResources().getDimensionPixelSize(R.dimen.live_filter_list_height) >> 1) -
                (mContext.getResources().getDimensionPixelSize(R.dimen.live_filter_list_item_height) >> 1);
    }

    private void initFilterView(Context context) {
         // Starts on the first real filter, the position just past the leading blanks.
         mLastCenterPosition = getBlankItemCountEachEnd();
         mCenterLayoutManager = new CenterLayoutManager(
                         context, LinearLayoutManager.VERTICAL, false);
         // getFilterData also assigns mFilterItemList, which updateFilterViewLayoutPad reads.
         mAdapter = new LiveFilterViewAdapter(getFilterData(), mContext);
         mFilterHolder = mRootView.findViewById(R.id.filter_holder);
        // Without the holder, the list gets no layout manager, adapter or scroll listener.
        if (mFilterHolder == null)
            return;
        mFilterHolder.setLayoutManager(mCenterLayoutManager);
        mFilterHolder.setAdapter(mAdapter);
        // Sizes the cache of offscreen item views to the whole list.
        mFilterHolder.setItemViewCacheSize(mAdapter.getItemCount());
        // Limits flings to 100 pixels per second.
        setMaxFlingVelocity(mFilterHolder, 100);
        mFilterHolder.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // When the scroll settles, the middle of the visible range becomes the center:
                // first 2 and last 8 give 5. That item is then smooth-scrolled to the exact
                // center. The correcting scroll can settle again and re-enter here, so the guard
                // below tells the adapter only about a real change.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int first = mCenterLayoutManager.findFirstVisibleItemPosition();
                    int last = mCenterLayoutManager.findLastVisibleItemPosition();
                    int centerPos = (first + last) / 2;
                    mCenterLayoutManager.smoothScrollToPosition(recyclerView,
                            new RecyclerView.State(), centerPos);
                    if (mLastCenterPosition != centerPos) {
                        // Set before setFilter, which reports the same value back through
                        // onFilterSelected.
                        mLastCenterPosition = centerPos;
                        mAdapter.setFilter(centerPos);
                    }
                }
            }
        });

        if (AccessibilityHelper.isAccessibilityEnabled(mContext)) {
            mFilterHolder.setAccessibilityDelegate(null);
        }
    }

    /**
     * Must equal the adapter's mOriginalPosition, which applies the same feature check to its own
     * base of 3; position mapping and centering both rely on this count.
     */
    private int getBlankItemCountEachEnd() {
        return AppFeatures.supported(AppFeatures.Feature.ZUI_PAD_COMPATIBLE) ? 4 : 3;
    }

    /**
     * Builds the blanks, then 9 filters when BST_FILTER_SUPPORT is on or 10 otherwise, then the
     * same number of blanks again; a filter's order here is its id. With 3 blanks at each end the
     * list holds 15 or 16 items.
     */
    private List<LiveFilterItem> getFilterData() {
        mFilterItemList = new LinkedList<>();
        addBlankFilterItem(getBlankItemCountEachEnd());
        if (AppFeatures.supported(AppFeatures.Feature.BST_FILTER_SUPPORT)) {
            mFilterItemList.add(generateFilterItem(R.string.coloreffect_none,
                    R.drawable.ic_bst_filter_none));
            mFilterItemList.add(generateFilterItem(R.string.coloreffect_sunny,
                    R.drawable.ic_bst_filter_sunny));
            mFilterItemList.add(generateFilterItem(R.string.coloreffect_sakura,
                    R.drawable.ic_bst_filter_sakura));
            mFilterItemList.add(generateFilterItem(R.string.coloreffect_film,
                    R.drawable.ic_bst_filter_film));
            mFilterItemList.add(generateFilterItem(R.string.coloreffect_cool,
                    R.drawable.ic_bst_filter_cool));
            mFilterItemList.add(generateFilterItem(R.string.coloreffect_pink,
                    R.drawable.ic_bst_filter_pink));
            mFilterItemList.add(generateFilterItem(R.string.coloreffect_fresh,
                    R.drawable.ic_bst_filter_fresh));
            mFilterItemList.add(generateFilterItem(R.string.coloreffect_lomo,
                    R.drawable.ic_bst_filter_lomo));
            mFilterItemList.add(generateFilterItem(
                    R.string.str_enhance_style_wb,
                    R.drawable.ic_bst_filter_new_york));
        } else {
            mFilterItemList.add(generateFilterItem(R.string.meishe_filter_title_none,
                    R.drawable.ic_meishe_filter_none));
            mFilterItemList.add(generateFilterItem(R.string.meishe_filter_title_colorful,
                    R.drawable.ic_meishe_filter_colorful));
            mFilterItemList.add(generateFilterItem(R.string.meishe_filter_title_sun,
                    R.drawable.ic_meishe_filter_sun));
            mFilterItemList.add(generateFilterItem(R.string.meishe_filter_title_moon,
                    R.drawable.ic_meishe_filter_moon));
            mFilterItemList.add(generateFilterItem(R.string.meishe_filter_title_wind,
                    R.drawable.ic_meishe_filter_wind));
            mFilterItemList.add(generateFilterItem(R.string.meishe_filter_title_white_tea,
                    R.drawable.ic_meishe_filter_white_tea));
            mFilterItemList.add(generateFilterItem(R.string.meishe_filter_title_autumn,
                    R.drawable.ic_meishe_filter_autumn));
            mFilterItemList.add(generateFilterItem(R.string.meishe_filter_title_summer,
                    R.drawable.ic_meishe_filter_summer));
            mFilterItemList.add(generateFilterItem(R.string.meishe_filter_title_classic,
                    R.drawable.ic_meishe_filter_classic));
            mFilterItemList.add(generateFilterItem(R.string.meishe_filter_title_black_white,
                    R.drawable.ic_meishe_filter_black_white));
        }
        addBlankFilterItem(getBlankItemCountEachEnd());
        return mFilterItemList;
    }

    /**
     * Blank items are created with no title or drawable assigned; the adapter hides items with
     * neither and ignores clicks on items without a drawable.
     */
    private void addBlankFilterItem(int blankItemCountInEnd) {
        if (blankItemCountInEnd <= 0) return;
        for (int i = 0; i < blankItemCountInEnd; i++) {
            mFilterItemList.add(new LiveFilterItem());
        }
    }

    private LiveFilterItem generateFilterItem(int string_id, int img_res_id) {
        LiveFilterItem item = new LiveFilterItem();
        item.title = mContext.getResources().getString(string_id);
        item.drawableId  = img_res_id;
        // The 159 px square matches the adapter's thumbnail size; updateFilterThumb clears and
        // redraws each real item through thumbnailCanvas.
        if (AppFeatures.supported(AppFeatures.Feature.LIVE_FILTER_THUMBNAIL)) {
            Bitmap bmp = Bitmap.createBitmap(159, 159, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bmp);
            item.thumbnailBmp = bmp;
            item.thumbnailCanvas = canvas;
        }
        return item;
    }


    /**
     * getDeclaredField searches only the runtime class itself, not its superclasses; any failure
     * is logged and the default limit stays.
     */
    private void setMaxFlingVelocity(RecyclerView recyclerView,
                                     int velocity) {
        try {
            Field field = recyclerView.getClass().getDeclaredField("mMaxFlingVelocity");
            field.setAccessible(true);
            field.set(recyclerView, velocity);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Smooth scroller that lines up centers instead of snapping an edge into view.
     */
    private static class CenterSmoothScroller extends LinearSmoothScroller {

        CenterSmoothScroller(Context context) {
            super(context);
        }

        @Override
        public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd,
                                       int snapPreference) {
            // Returns the shift that moves the view's center onto the box's center, ignoring
            // snapPreference: a box 0..600 and a view 400..560 give 300 − 480 = −180.
            int dtStart = boxStart + (boxEnd - boxStart) / 2;
            int dtEnd = viewStart + (viewEnd - viewStart) / 2;
            return dtStart - dtEnd;
        }

        @Override
        protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
            // A fixed 0.5 ms per pixel regardless of screen density, so roughly 90 ms are budgeted
            // for a 180 px scroll.
            return 0.5f;
        }
    }

    /**
     * Layout manager whose smooth scrolls go through CenterSmoothScroller; jumps made with
     * scrollToPositionWithOffset are unchanged.
     */
    private static class CenterLayoutManager extends LinearLayoutManager {

        public CenterLayoutManager(Context context, int orientation, boolean reverseLayout) {
            super(context, orientation, reverseLayout);
        }

        @Override
        public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state,
                                           int position) {
            // The state argument is unused; if starting the scroll throws
            // IllegalArgumentException, it is logged and no scroll runs.
            try {
                CenterSmoothScroller centerSmoothScroller =
                        new CenterSmoothScroller(recyclerView.getContext());
                centerSmoothScroller.setTargetPosition(position);
                startSmoothScroll(centerSmoothScroller);
            } catch (IllegalArgumentException e) {
                Log.e(TAG, e.getMessage());
            }
        }
    }
}

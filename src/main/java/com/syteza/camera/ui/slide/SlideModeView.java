/*
 * A FrameLayout that shows a snapping, scrollable strip of mode items, a title label, and one
 * parameter panel: either the slide panel or the ruler panel, chosen by the RulerStyle given to
 * initSlideMode. The selected item is held as an adapter position in mLastLabelIndex. Scroll-idle
 * events and item clicks move that selection and report it through SlideModeChangeListener, and
 * parameter changes from the panel are forwarded with that position. Showing or hiding the panel
 * either flips its visibility or, in the folded case, animates the strip's margin by the panel's
 * size, reporting each step through onUpdateSubSelectorView. The views exist only after the
 * two-argument constructor, and setDefaultItem, setData and initSlideMode must run before methods
 * that index mModeList or branch on mRulerStyle.
 */
package com.syteza.camera.ui.slide;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.syteza.camera.app.AppFeatures;
import com.syteza.camera.common.R;
import com.syteza.camera.developer.common.SystemProperties;
import com.syteza.camera.developer.debug.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives increase/decrease events from whichever panel initSlideMode registered it with, and
 * passes them on tagged with the currently selected position.
 */
public class SlideModeView
    extends FrameLayout
    implements ParamView.SlideParamsChangeListener
{

    /**
     * Kept from the constructor and used for resources and for building the adapter and layout
     * manager.
     */
    private Context mContext;
    /**
     * Container of the mode strip. Its margins are what show, hide and updateSlideMode change to
     * make room for the panel.
     */
    private FrameLayout mSlideModeLayout;
    /**
     * Parameter panel used when mRulerStyle is SLIDE. hideParamsView and disableRuler act only on
     * this panel.
     */
    private SlideParamView mSlideParamView;
    /**
     * Parameter panel used for RULER and RULER_PAD.
     */
    private RulerParamView mRulerParamView;

    /**
     * Callbacks to the owner of this view. Every index passed is an adapter position in mModeList,
     * not a mode index with the leading spacer items removed.
     */
    public interface SlideModeChangeListener {
        /**
         * Called with the newly selected position, before mLastLabelIndex is updated to it.
         */
        void onSlideModeChange(int modeIndex);

        /**
         * Called when the user taps an item for which hasRulerView returns false. The selection
         * here is not moved.
         */
        void onNoRulerItemClicked(int itemIndex);

        /**
         * Decides, for a position, whether selecting it shows the parameter panel or hides it.
         */
        boolean hasRulerView(int modeIndex);
        /**
         * Receives the strip's current offset in pixels for the panel: each animation frame's
         * margin, or 0 from hideParamsView.
         */
        void onUpdateSubSelectorView(int offset);
        /**
         * mode is always mLastLabelIndex at the time the panel reports the change.
         */
        void onSlideParamsChange(int mode, boolean increase, int speed);
        /**
         * Called only when the already-selected item is tapped while the panel is shown and the
         * status is DISABLE or UNSELECTED.
         */
        void onSlideModeClick( int index);
        /**
         * Called after a selection or click leads to hiding the panel.
         */
        void onHideSlidePrompt();
    }

    private static final Log.Tag TAG = new Log.Tag("SlideModeView");
    /**
     * Replaced as a whole by setData. Per the clamping in the scroll listener, the first
     * mMidPosition and last mMidPosition entries are spacers.
     */
    private List<ModeBean> mModeList = new ArrayList<>();
    /**
     * Adapter position of the selected item. setDefaultItem sets it to index + lowSpaceItems - 1;
     * for example, index 2 with 3 low spacers gives position 4.
     */
    private int mLastLabelIndex;
    /**
     * Copied from RESERVE_SPACE when the instance is built, so a later change to that static
     * leaves this instance's clamp bounds unchanged.
     */
    private final int mMidPosition = RESERVE_SPACE;
    /**
     * Values for mSlideStyle. Of these, only FIXED, RULER, RULER_PAD and BACK_STYLE_2 are checked
     * in this class.
     */
    public static final int SLIDE_DEFAULT_STYLE = 0;
    public static final int SLIDE_FIXED_STYLE   = 1;
    public static final int SLIDE_SWITCH_STYLE  = 2;
    public static final int SLIDE_UNFOLDER_STYLE = 3;
    public static final int SLIDE_BACK_STYLE  = 4;
    public static final int RULER_STYLE  = 5;
    public static final int SLIDE_BACK_STYLE_2  = 6;
    public static final int RULER_STYLE_PAD  = 7;

    /**
     * Set by initSlideMode, separately from mRulerStyle. It only gates scrolling and click-driven
     * scrolling.
     */
    private int  mSlideStyle;

    /**
     * Set by updateSlideMode. In the vertical layout it picks which side the strip gives up for
     * the panel, during both layout and the show/hide animations.
     */
    private boolean mTopStyle;
    private boolean mIsSlideVertical;
    /**
     * Starts as SELECTED. disableRuler and the click handler read it to decide whether the panel's
     * ruler works.
     */
    private int mSlideModeStatus = ModeItemView.SLIDE_MODE_SELECTED;
    /**
     * When true, item clicks return at once. Scroll-driven selection is not affected.
     */
    private boolean mDisableClick = false;
    private TextView mTextView;

    /**
     * Inflating with this as root attaches the layout to this view, so mRootView refers to this
     * view and the findViewById calls search the inflated children.
     */
    public SlideModeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mRootView = LayoutInflater.from(context).inflate(R.layout.slide_mode_view, this);
        mTextView = mRootView.findViewById(R.id.lable_slide_mode);
        initView();
    }

    /**
     * Only the attrs constructor inflates and wires the children. With this one, every view field,
     * the adapter and the layout manager stay null.
     */
    public SlideModeView(Context context) {
        super(context);
    }

    @Override
    public void onSlideParamsChange(boolean increase, int speed) {
        if (mListener != null) {
            mListener.onSlideParamsChange(mLastLabelIndex,increase, speed);
        }
    }

    private View mRootView;

    private SlideModeAdapter mAdapter;
    private SlideModeRecycleView mSlideModeView;
    private SlideModeChangeListener mListener;
    private SlideModeRecycleView.CenterLayoutManager mCenterLayoutManager;
    /**
     * Number of spacer positions at each end of the strip. It is used for the clamp bound and for
     * the click-scroll limits in SLIDE_BACK_STYLE_2.
     */
    public static int RESERVE_SPACE = 3;
    /**
     * Spacer counts saved by setDefaultItem. They are used for the index conversion in
     * getLastModeIndex and for the "too few items" test in initSlideMode.
     */
    private int mLowSpaceItems;
    private int mHighSpaceItems;
    /**
     * Time the last scroll started settling. It is read only to log how long settling took once
     * the list goes idle.
     */
    private long mScrollSettlingTime;
    private RulerStyle mRulerStyle;
    /**
     * isFolded from initSlideMode. It selects the animated show/hide path and lets a second tap on
     * the selected item hide the panel.
     */
    private boolean mFolderRulerSupport;

    /**
     * SLIDE drives mSlideParamView. RULER and RULER_PAD both drive mRulerParamView and differ only
     * in updateSlideMode layout.
     */
    public enum RulerStyle {
        SLIDE,
        RULER,
        RULER_PAD
    }
    /**
     * Pixel offset from the strip's start at which the selected item is placed by
     * scrollToPositionWithOffset: half the screen extent minus half an item minus the start
     * margin. With the pad feature, the extent is the display height plus the navigation bar
     * height; the bar counts only when its dimen resource exists and the system property reads
     * "1". For example, 2000 + 100 gives 1050, and minus 60 and 20 gives 970. Otherwise the
     * shorter screen side is used: 1080 wide gives 540 - 60 - 20 = 460.
     */
    private int getCenterItemOffset() {
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        int itemSize, startMargin;
        Resources resources = mContext.getResources();
        if (AppFeatures.supported(AppFeatures.Feature.ZUI_PAD_COMPATIBLE)) {
            String key = "persist.zuk.shownavbar";
            String def = "0";
            // getIdentifier returns 0 when the platform has no such dimen, and the check that
            // follows then leaves the bar height at 0.
            int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
            int navBarHeight = (resourceId != 0 && SystemProperties.get(key, def).equals("1"))
                    ? resources.getDimensionPixelSize(resourceId) : 0;
            navBarHeight += metrics.heightPixels;
            navBarHeight >>= 1;//Divide by 2
            itemSize = resources.getDimensionPixelSize(R.dimen.slide_mode_item_size) >> 1;
            startMargin = resources.getDimensionPixelSize(R.dimen.slide_mode_item_margin_start);
            return navBarHeight - itemSize - startMargin;
        } else {
            // Using the shorter side keeps the result the same in portrait and landscape.
            itemSize = Math.min(metrics.widthPixels, metrics.heightPixels);
            itemSize = itemSize >> 1;//Divide by 2
            startMargin = resources.getDimensionPixelSize(R.dimen.slide_mode_item_size) >> 1;
            int start = resources.getDimensionPixelSize(R.dimen.slide_mode_item_margin_start);
            return itemSize - startMargin - start;
        }
    }

    /**
     * Stores the spacer counts and selects the item for mode index through its adapter position.
     * It jumps there without animation at the centring offset, then makes the layout manager stack
     * from the end. It does not notify the listener or update the title.
     */
    public void setDefaultItem(int index, int lowSpaceItems, int highSpaceItems) {
        mLowSpaceItems = lowSpaceItems;
        mHighSpaceItems = highSpaceItems;
        mLastLabelIndex = index + mLowSpaceItems -1;
        int offset = getCenterItemOffset();
        mCenterLayoutManager.scrollToPositionWithOffset(mLastLabelIndex, offset);
        mCenterLayoutManager.setStackFromEnd(true);
    }

    /**
     * Acts only when the slide panel is shown, meaning it and all its ancestors are visible. It
     * hides the panel at once without animation, reports a zero offset, clears the selected item's
     * circle icon and text, and removes the margin that made room for the panel.
     */
    public void hideParamsView(){
        if (mSlideParamView.isShown()) {
            mSlideParamView.setVisibility(View.INVISIBLE);
            mListener.onUpdateSubSelectorView(0);
            ModeBean modeBean = mModeList.get(mLastLabelIndex);
            modeBean.setDrawable(0);
            modeBean.setText(null);
            mAdapter.notifyItemChanged(mLastLabelIndex, SlideModeAdapter.UPDATE_NAME);
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mSlideModeLayout.getLayoutParams();
            // Vertical layouts shift the strip sideways and horizontal ones shift it from the
            // bottom, matching the sides the show animation uses.
            if (mIsSlideVertical) {
                layoutParams.leftMargin = 0;
                layoutParams.rightMargin = 0;
            } else {
                layoutParams.bottomMargin = 0;
            }
            mSlideModeLayout.setLayoutParams(layoutParams);
        }
    }

    /**
     * Checks the panels' own visibility flags rather than isShown, so this can return true while
     * this view or an ancestor is hidden.
     */
    public boolean isShownParamView() {
        return mSlideParamView.getVisibility() == VISIBLE || mRulerParamView.getVisibility() == VISIBLE;
    }

    /**
     * Applies the light or dark theme to both panels and the title. Item backgrounds are switched
     * on whichever theme is chosen, and the whole list is re-bound.
     */
    public void setRulerColor(boolean isWhite) {
        mSlideParamView.setRulerStyle(isWhite);
        mRulerParamView.setRulerStyle(isWhite);
        if (isWhite) {
            mTextView.setTextColor(getResources().getColor(R.color.slide_white_title_color));
        } else {
            mTextView.setTextColor(getResources().getColor(R.color.slide_dark_title_color));
        }
        mAdapter.setShowBackground(true);
        mAdapter.setData(mModeList);
    }

    /**
     * Only true switches the layout manager to vertical. false only clears the flag and leaves the
     * current orientation as it is.
     */
    public void setSlideVertical(boolean isSlideVertical) {
        mIsSlideVertical = isSlideVertical;
        if (isSlideVertical)
        mCenterLayoutManager.setOrientation(RecyclerView.VERTICAL);
    }

    public void disableModeScroll(boolean disable) {
        mCenterLayoutManager.disableScroll(disable);
    }

    /**
     * Fixed style never changes scrolling here. Both ruler styles end with scrolling disabled
     * whatever disable is; for example, RULER_STYLE with false first enables and then disables
     * again. Click blocking always follows disable.
     */
    public void disableModeView(boolean disable) {
        if (mSlideStyle != SLIDE_FIXED_STYLE) {
            mCenterLayoutManager.disableScroll(disable);
        }
        if (mSlideStyle == RULER_STYLE || mSlideStyle == RULER_STYLE_PAD) {
            mCenterLayoutManager.disableScroll(true);
        }
        mDisableClick = disable;
    }

    /**
     * Affects only the slide panel. With disable true, the ruler is disabled when the status is
     * not SELECTED or waterMark is set; otherwise disableRuler(false) is called. With disable
     * false, it is enabled only while SELECTED.
     */
    public void disableRuler(boolean disable, boolean waterMark) {
        if (disable) {
            mSlideParamView.disableRuler(mSlideModeStatus != ModeItemView.SLIDE_MODE_SELECTED || waterMark);
        } else {
            if (mSlideModeStatus != ModeItemView.SLIDE_MODE_SELECTED) {
                mSlideParamView.disableRuler(true);
            } else {
                mSlideParamView.enableRuler();
            }
        }
    }

    public void setSlideModeChangeListener(SlideModeChangeListener listener) {
        mListener = listener;
    }

    public int getSlideModeStatus() {
        return mSlideModeStatus;
    }

    public int getLastModePosition() {
        return mLastLabelIndex;
    }

    /**
     * Inverse of the mapping in setDefaultItem: position 4 with 3 low spacers gives 4 - 3 + 1 = 2.
     */
    public int getLastModeIndex() {
        return mLastLabelIndex - mLowSpaceItems + 1;
    }

    /**
     * DISABLE and UNSELECTED both disable both rulers and clear the selected item's circle icon
     * and text. Any other status re-enables both rulers. The adapter then gets the new status and
     * the whole list is re-bound.
     */
    public void setSlideModeStatus(int status) {
        mSlideModeStatus = status;
        if (mSlideModeStatus == ModeItemView.SLIDE_MODE_DISABLE) {
            mSlideParamView.disableRuler(true);
            mRulerParamView.disableRuler(true);
            ModeBean modeBean = mModeList.get(mLastLabelIndex);
            modeBean.setDrawable(0);
            modeBean.setText(null);
            mAdapter.notifyItemChanged(mLastLabelIndex, SlideModeAdapter.UPDATE_STATE);
        } else if (mSlideModeStatus == ModeItemView.SLIDE_MODE_UNSELECTED) {
            mSlideParamView.disableRuler(true);
            mRulerParamView.disableRuler(true);
            ModeBean modeBean = mModeList.get(mLastLabelIndex);
            modeBean.setDrawable(0);
            modeBean.setText(null);
            mAdapter.notifyItemChanged(mLastLabelIndex, SlideModeAdapter.UPDATE_STATE);
        } else {
            mSlideParamView.enableRuler();
            mRulerParamView.enableRuler();
        }
        mAdapter.setModeItemStatus(mSlideModeStatus);
        mAdapter.setData(mModeList);
    }

    /**
     * Looks up the children and wires the strip. If the strip view is missing it returns early,
     * leaving the adapter and layout manager null and the listeners unset.
     */
    private void initView() {
        mSlideModeLayout = mRootView.findViewById(R.id.slide_mode_layout);
        mSlideParamView = mRootView.findViewById(R.id.slide_params_view);
        mRulerParamView = mRootView.findViewById(R.id.ruler_params_view);
        mSlideModeView = mRootView.findViewById(R.id.slide_mode_view);
        if (mSlideModeView == null) {
            return;
        }

        mAdapter = new SlideModeAdapter(mModeList, mContext);
        // This override answers true for horizontal scrolling whatever the superclass would
        // answer.
        mCenterLayoutManager = new SlideModeRecycleView.CenterLayoutManager(mContext, RecyclerView.HORIZONTAL, false) {
            @Override
            public boolean canScrollHorizontally() {
                return true;
            }
        };
        mSlideModeView.setLayoutManager(mCenterLayoutManager);
        // The snap helper brings the item nearest the centre to rest at the centre after a fling,
        // so the idle state below sees one item centred.
        LinearSnapHelper snapHelper = new LinearSnapHelper();
        snapHelper.attachToRecyclerView(mSlideModeView);
        mSlideModeView.setAdapter(mAdapter);
        // Selection changes only when scrolling stops (IDLE). Settling only records a timestamp,
        // and dragging does nothing.
        mSlideModeView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                switch (newState) {
                    //The Status is Stopped
                    case RecyclerView.SCROLL_STATE_IDLE:
                        Log.d(TAG, "onScrollStateChanged SCROLL_STATE_IDLE:" + (System.currentTimeMillis() - mScrollSettlingTime));
                        // Approximates the centred item as the midpoint of the visible range,
                        // rounded down. For example, visible positions 2 to 8 give 5, and 2 to 7
                        // give 4.
                        int centerIndex = (mCenterLayoutManager.findFirstVisibleItemPosition() + mCenterLayoutManager.findLastVisibleItemPosition()) / 2;
                        // Positions below mMidPosition, and the last mMidPosition positions, are
                        // spacer items. The selection is clamped to the first or last real mode
                        // and the list is scrolled back onto it, so a spacer never becomes
                        // selected.
                        if (centerIndex < mMidPosition) {
                            centerIndex = mMidPosition;
                            mCenterLayoutManager.smoothScrollToPosition(
                                    recyclerView, new RecyclerView.State(),

                                    centerIndex);
                        } else if (centerIndex >= mModeList.size() - mMidPosition- 1) {
                            // For example, with 12 entries and mMidPosition 3, the last selectable
                            // position is 8, so a centre of 8 or more becomes 8.
                            centerIndex = mModeList.size() - mMidPosition- 1;
                            mCenterLayoutManager.smoothScrollToPosition(
                                    recyclerView, new RecyclerView.State(),
                                    centerIndex);
                        }
                        // Only a real change of position is handled. A change is reported even
                        // when no listener is set, through the title and index updates below.
                        if (centerIndex != mLastLabelIndex) {
                            if(mListener != null) {
                                // Ruler mode: clears the previous item's circle before reporting
                                // the change, then shows the panel. showSlideParamsView does
                                // nothing if a panel is already shown.
                                if (mListener.hasRulerView(centerIndex)) {
                                    ModeBean modeBean = mModeList.get(mLastLabelIndex);
                                    modeBean.setDrawable(0);
                                    modeBean.setText(null);
                                    mAdapter.notifyItemChanged(mLastLabelIndex, SlideModeAdapter.UPDATE_STATE);
                                    if (mListener != null) {
                                        mListener.onSlideModeChange(centerIndex);
                                    }
                                    showSlideParamsView(mFolderRulerSupport);
                                } else {
                                    // Non-ruler mode: reports the change, then hides the panel and
                                    // the prompt.
                                    if (mListener != null) {
                                        mListener.onSlideModeChange(centerIndex);
                                    }
                                    hideSlideParamsView(mFolderRulerSupport);
                                    mListener.onHideSlidePrompt();
                                }
                            }
                            // Title and index are updated after the listener calls, so during
                            // onSlideModeChange getLastModePosition still returns the previous
                            // position.
                            mTextView.setText(mModeList.get(centerIndex).getTitle());
                            mLastLabelIndex = centerIndex;
                        }
                        break;

                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        break;

                    case RecyclerView.SCROLL_STATE_SETTLING:
                        Log.d(TAG, "onScrollStateChanged SCROLL_STATE_SETTLING");
                        // Read only by the idle log line above.
                        mScrollSettlingTime = System.currentTimeMillis();
                        break;
                }
            }
        });

        // Taps on items for which hasRulerView returns true manage the panel and the selection.
        // Other taps are passed to onNoRulerItemClicked without moving the selection.
        mAdapter.setOnLabelClickListener((view, labelIndex) -> {
                Log.d(TAG, "cyslide onClick");
                if (mDisableClick) {
                    return;
                }
                if (mListener != null) {
                    if (mListener.hasRulerView(labelIndex)) {

                        //show slide params view
                        if (!mSlideParamView.isShown() && !mRulerParamView.isShown()) {
                            // In the unfolded path the panel becomes visible at once, so the
                            // different-item checks below already see it shown during this same
                            // tap. In the folded path it turns visible only when the animation
                            // ends, so that tap only opens the panel.
                            showSlideParamsView(mFolderRulerSupport);

                            //hide slide params view
                        } else {
                            // A second tap on the selected item closes the panel only in the
                            // folded layout. It also reports a click when the mode is disabled or
                            // unselected.
                            if (labelIndex == mLastLabelIndex) {
                                if (mFolderRulerSupport) {
                                    hideSlideParamsView(true);
                                    mListener.onHideSlidePrompt();
                                }

                                if (mSlideModeStatus == ModeItemView.SLIDE_MODE_DISABLE || mSlideModeStatus == ModeItemView.SLIDE_MODE_UNSELECTED) {
                                    mListener.onSlideModeClick(labelIndex);
                                }
                            }
                        }
                        if (labelIndex != mLastLabelIndex) {
                            // With the slide panel, the tap only scrolls. The scroll listener's
                            // idle handling then commits the selection and notifies the listener.
                            if (mSlideParamView.isShown()) {
                                mCenterLayoutManager.smoothScrollToPosition(
                                        mSlideModeView, new RecyclerView.State(),

                                        labelIndex);
                            } else if (mRulerParamView.isShown()) {
                                // With the ruler panel, only SLIDE_BACK_STYLE_2 scrolls. The
                                // selection is committed right here whether or not the list moves.
                                if (mSlideStyle == SLIDE_BACK_STYLE_2 ) {
                                    mCenterLayoutManager.smoothScrollToPosition(mSlideModeView, new RecyclerView.State(),
                                            labelIndex);
                                }
                                if (mListener != null) {
                                    if (mListener.hasRulerView(labelIndex)) {
                                        // Target has a ruler: clear the old item's circle and
                                        // report the change. Otherwise the panel is hidden, and
                                        // onSlideModeChange is not called in that case.
                                        ModeBean modeBean = mModeList.get(mLastLabelIndex);
                                        modeBean.setDrawable(0);
                                        modeBean.setText(null);
                                        mAdapter.notifyItemChanged(mLastLabelIndex, SlideModeAdapter.UPDATE_STATE);
                                        if (mListener != null) {
                                            mListener.onSlideModeChange(labelIndex);
                                        }
                                    } else {
                                        hideSlideParamsView(mFolderRulerSupport);
                                        mListener.onHideSlidePrompt();
                                    }
                                }
                                // Committed immediately, unlike the slide-panel path, which waits
                                // for the scroll to go idle.
                                mTextView.setText(mModeList.get(labelIndex).getTitle());
                                mLastLabelIndex = labelIndex;
                            }
                        }
                    } else {
                        // Clears only the tapped item's icon; its text is left unchanged.
                        mModeList.get(labelIndex).setDrawable(0);
                        if (mSlideStyle == SLIDE_BACK_STYLE_2 ) {
                            if (mIsSlideVertical) {
                                // Vertical strips scroll only if the tapped position is before the
                                // last RESERVE_SPACE entries. Horizontal ones scroll only if it is
                                // at least RESERVE_SPACE; with 3, position 2 stays put and 3
                                // scrolls.
                                if (labelIndex < mModeList.size() - RESERVE_SPACE) {
                                    mCenterLayoutManager.smoothScrollToPosition(mSlideModeView, new RecyclerView.State(),
                                            labelIndex);
                                }
                            } else {
                                if (labelIndex + 1 > RESERVE_SPACE) {
                                    mCenterLayoutManager.smoothScrollToPosition(mSlideModeView, new RecyclerView.State(),
                                            labelIndex);
                                }
                            }
                        }
                        // mLastLabelIndex is unchanged, so the previously selected item is the one
                        // refreshed after the callback.
                        mListener.onNoRulerItemClicked(labelIndex);
                        mAdapter.notifyItemChanged(mLastLabelIndex, SlideModeAdapter.UPDATE_STATE);
                        if (mFolderRulerSupport) {
                            hideSlideParamsView(true);
                            mListener.onHideSlidePrompt();

                        }

                    }
                }
            }
        );
    }

    /**
     * Records the layout and ruler styles and activates one panel. It registers this view as the
     * panel's listener and shows the panel unless folded, in which case it stays GONE until
     * showSlideParamsView. The item count comes from mModeList and the spacer counts from
     * setDefaultItem, so setData and setDefaultItem should run first.
     */
    public void initSlideMode(int type, boolean isFolded, RulerStyle style) {
        mFolderRulerSupport = isFolded;
        mSlideStyle = type;
        mRulerStyle = style;
        switch (mRulerStyle) {
            case SLIDE:
                mSlideParamView.setSlideParamsChangeListener(this);
                mSlideParamView.setVisibility(isFolded ? View.GONE : VISIBLE);
                mRulerParamView.setVisibility(GONE);
                // With 3 low and 3 high spacers, 7 entries hold a single real mode and scrolling
                // is disabled; 8 or more allow it.
                mCenterLayoutManager.disableScroll(mModeList.size() <= mLowSpaceItems + mHighSpaceItems + 1);
                break;
            case RULER:
            case RULER_PAD:
                mRulerParamView.setSlideParamsChangeListener(this);
                mRulerParamView.setVisibility(isFolded ? View.GONE : VISIBLE);
                mSlideParamView.setVisibility(GONE);
                // Ruler styles hide the whole strip, rather than just locking it, when there is at
                // most one real mode. The pad feature additionally locks scrolling.
                mSlideModeLayout.setVisibility(mModeList.size() <= mLowSpaceItems + mHighSpaceItems + 1 ? GONE : VISIBLE);
                if (AppFeatures.supported(AppFeatures.Feature.ZUI_PAD_COMPATIBLE)) {
                    mCenterLayoutManager.disableScroll(true);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Positions the strip, the active panel and the title for the current orientation and
     * top/bottom style. When the panel is visible, the strip gets a margin the size of the panel,
     * or for RULER the panel gets a margin the size of the strip. initSlideMode must have set
     * mRulerStyle, or paramsLayoutParams stays null and is dereferenced.
     */
    public void updateSlideMode(boolean topStyle) {
        mTopStyle = topStyle;
        boolean isShowParams = false;
        if (mRulerStyle == RulerStyle.SLIDE) {
            isShowParams = mSlideParamView.getVisibility() == View.VISIBLE;
        } else if (mRulerStyle == RulerStyle.RULER) {
            isShowParams = mRulerParamView.getVisibility() == View.VISIBLE;
        } else if (mRulerStyle == RulerStyle.RULER_PAD) {
            isShowParams = mRulerParamView.getVisibility() == View.VISIBLE;
        }

        // Used only by RULER_PAD to add the extra gap when both the strip and the panel are
        // visible.
        boolean isShowMode = mSlideModeLayout.getVisibility() == View.VISIBLE;

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mSlideModeLayout.getLayoutParams();

        FrameLayout.LayoutParams paramsLayoutParams = null;
        if (mRulerStyle == RulerStyle.SLIDE) {
            paramsLayoutParams = (FrameLayout.LayoutParams) mSlideParamView.getLayoutParams();
        } else if (mRulerStyle == RulerStyle.RULER) {
            paramsLayoutParams = (FrameLayout.LayoutParams) mRulerParamView.getLayoutParams();
        } else if (mRulerStyle == RulerStyle.RULER_PAD) {
            paramsLayoutParams = (FrameLayout.LayoutParams) mRulerParamView.getLayoutParams();
        }


        FrameLayout.LayoutParams textLayoutParams = (FrameLayout.LayoutParams) mTextView.getLayoutParams();

        int margin = getContext().getResources().getDimensionPixelOffset(R.dimen.slide_text_margin_top);
        int padMargin = getContext().getResources().getDimensionPixelOffset(R.dimen.param_mode_margin);
        // Vertical: sides are set with left/right gravity and margins. Horizontal, below:
        // top/bottom gravity and margins.
        if (mIsSlideVertical) {
            int width = 0;
            if (mRulerStyle == RulerStyle.SLIDE) {
                // Top style puts the panel on the left and pushes the strip right by the panel's
                // width. Otherwise the panel sits on the right and the strip is pushed left.
                if (mTopStyle) {
                    layoutParams.gravity = Gravity.RIGHT;
                    paramsLayoutParams.gravity = Gravity.LEFT;
                    textLayoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
    
                    width = isShowParams ? paramsLayoutParams.width : 0;
                    layoutParams.leftMargin = width;
                    layoutParams.rightMargin = 0;
                    paramsLayoutParams.leftMargin = 0;
                    paramsLayoutParams.rightMargin = 0;
                    textLayoutParams.topMargin = margin;
                    textLayoutParams.bottomMargin = 0;
                } else {
                    layoutParams.gravity = Gravity.LEFT;
                    paramsLayoutParams.gravity = Gravity.RIGHT;
                    textLayoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
    
                    width = isShowParams ? paramsLayoutParams.width : 0;
                    layoutParams.leftMargin = 0;
                    layoutParams.rightMargin = width;
                    paramsLayoutParams.leftMargin = 0;
                    paramsLayoutParams.rightMargin = 0;
                    textLayoutParams.topMargin = 0;
                    textLayoutParams.bottomMargin = margin;
                }
            } else if (mRulerStyle == RulerStyle.RULER) {
                // RULER keeps the strip in place and offsets the panel instead, by the strip's
                // declared width, plus a fixed top margin.
                layoutParams.gravity = Gravity.RIGHT;
                layoutParams.rightMargin = 0;
                paramsLayoutParams.gravity = Gravity.RIGHT;
                width = isShowParams ? layoutParams.width : 0;
                paramsLayoutParams.rightMargin = width;
                paramsLayoutParams.topMargin = mContext.getResources().getDimensionPixelSize(R.dimen.slide_fixed_ruler_margin);
                textLayoutParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
                textLayoutParams.leftMargin = margin;
                textLayoutParams.rightMargin = 0;
            } else if (mRulerStyle == RulerStyle.RULER_PAD) {
                layoutParams.gravity = Gravity.LEFT;
                paramsLayoutParams.gravity = Gravity.RIGHT;
                textLayoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                // For example, a panel width of 200 with a pad margin of 16 and the strip visible
                // gives 216. If the strip is hidden it gives 200, and if the panel is hidden, 0.
                width = isShowParams ? (paramsLayoutParams.width + (isShowMode ? padMargin : 0)) : 0;
                layoutParams.leftMargin = 0;
                layoutParams.rightMargin = width;
                paramsLayoutParams.leftMargin = 0;
                paramsLayoutParams.rightMargin = 0;
                textLayoutParams.topMargin = margin;
                textLayoutParams.bottomMargin = 0;
            }

        } else {
            int height = 0;
            if (mRulerStyle == RulerStyle.SLIDE) {
                if (mTopStyle) {
                    layoutParams.gravity = Gravity.BOTTOM;
                    paramsLayoutParams.gravity = Gravity.TOP;
                    textLayoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
                    height = isShowParams ? paramsLayoutParams.height : 0;
                    layoutParams.topMargin = height;
                    layoutParams.bottomMargin = 0;
                    paramsLayoutParams.topMargin = 0;
                    paramsLayoutParams.bottomMargin = 0;
                    textLayoutParams.leftMargin = margin;
                    textLayoutParams.rightMargin = 0;
                } else {
                    layoutParams.gravity = Gravity.TOP;
                    paramsLayoutParams.gravity = Gravity.BOTTOM;
                    textLayoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;

                    height = isShowParams ? paramsLayoutParams.height : 0;
                    layoutParams.topMargin = 0;
                    layoutParams.bottomMargin = height;
                    paramsLayoutParams.topMargin = 0;
                    paramsLayoutParams.bottomMargin = 0;
                    textLayoutParams.leftMargin = margin;
                    textLayoutParams.rightMargin = 0;
                }
            } else if (mRulerStyle == RulerStyle.RULER) {
                layoutParams.gravity = Gravity.BOTTOM;
                layoutParams.bottomMargin = 0;
                paramsLayoutParams.gravity = Gravity.TOP;
                // The horizontal RULER layout mirrors the vertical one, using the strip's height
                // and a fixed left margin.
                height = isShowParams ? layoutParams.height : 0;
                paramsLayoutParams.bottomMargin = height;
                paramsLayoutParams.leftMargin = mContext.getResources().getDimensionPixelSize(R.dimen.slide_fixed_ruler_margin);
                textLayoutParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
                textLayoutParams.leftMargin = margin;
                textLayoutParams.rightMargin = 0;
            } else if (mRulerStyle == RulerStyle.RULER_PAD) {
                layoutParams.gravity = Gravity.TOP;
                paramsLayoutParams.gravity = Gravity.BOTTOM;
                textLayoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
                // Same sum as the vertical pad case, using heights.
                height = isShowParams ? (paramsLayoutParams.height + (isShowMode ? padMargin : 0)) : 0;
                layoutParams.topMargin = 0;
                layoutParams.bottomMargin = height;
                paramsLayoutParams.topMargin = 0;
                paramsLayoutParams.bottomMargin = 0;
                textLayoutParams.leftMargin = margin;
                textLayoutParams.rightMargin = 0;
            }
        }
        // The changed params objects are applied back so the new gravity and margins take effect,
        // and the active panel is told the top style.
        mSlideModeLayout.setLayoutParams(layoutParams);
        mTextView.setLayoutParams(textLayoutParams);
        if (mRulerStyle == RulerStyle.SLIDE) {
            mSlideParamView.setLayoutParams(paramsLayoutParams);
            mSlideParamView.setRulerTopStyle(mTopStyle);
        } else if (mRulerStyle == RulerStyle.RULER) {
            mRulerParamView.setLayoutParams(paramsLayoutParams);
            mRulerParamView.setRulerTopStyle(mTopStyle);
        } else if (mRulerStyle == RulerStyle.RULER_PAD) {
            mRulerParamView.setLayoutParams(paramsLayoutParams);
            mRulerParamView.setRulerTopStyle(mTopStyle);
        }

    }
    /**
     * Does nothing while either panel is shown. Unfolded, it only makes the active panel visible
     * and leaves margins as they are. Folded, it grows the strip's margin from 0 to the panel's
     * declared size over 200 ms, then fades the panel in over 100 ms.
     */
    public void showSlideParamsView( boolean isFolderRuler) {
        if (!mSlideParamView.isShown() && !mRulerParamView.isShown()) {
            if (isFolderRuler) {
                if (mRulerStyle == RulerStyle.SLIDE) {
                    // Stops any fade still running on the panel before a new one starts.
                    mSlideParamView.clearAnimation();
                } else if (mRulerStyle == RulerStyle.RULER) {
                    mRulerParamView.clearAnimation();
                } else if (mRulerStyle == RulerStyle.RULER_PAD) {
                    mRulerParamView.clearAnimation();
                }
                AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
                alphaAnimation.setDuration(100);
                ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
                animator.setDuration(200);
                // Each frame recomputes the margin from the panel's layout-param size. This does
                // not depend on the panel having been laid out while it was hidden.
                animator.addUpdateListener(animation -> {
                    Float value = (Float) animation.getAnimatedValue();
                    if (value == null) return;
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mSlideModeLayout.getLayoutParams();

                    int margin = 0;
                    int width = 0;
                    if (mIsSlideVertical) {
                        if (mRulerStyle == RulerStyle.SLIDE) {
                            width = mSlideParamView.getLayoutParams().width;
                            // For example, a width of 300 at value 0.5 gives a margin of 150.
                            margin = (int) (value * width);
                        } else if (mRulerStyle == RulerStyle.RULER) {
                            width = mRulerParamView.getLayoutParams().width;
                            margin = (int) (value * width);
                        }  else if (mRulerStyle == RulerStyle.RULER_PAD) {
                            width = mRulerParamView.getLayoutParams().width;
                            margin = (int) (value * width);
                        }
                        // Top style takes space on the left, matching updateSlideMode. Horizontal
                        // layouts always use the bottom margin.
                        if (mTopStyle) {
                            layoutParams.leftMargin = margin;
                            layoutParams.rightMargin = 0;
                        } else {
                            layoutParams.leftMargin = 0;
                            layoutParams.rightMargin = margin;
                        }
                    } else {
                        int height = 0;
                        if (mRulerStyle == RulerStyle.SLIDE) {
                            height = mSlideParamView.getLayoutParams().height;
                            margin = (int) (value * height);
                        } else if (mRulerStyle == RulerStyle.RULER) {
                            height = mRulerParamView.getLayoutParams().height;
                            margin = (int) (value * height);
                        } else if (mRulerStyle == RulerStyle.RULER_PAD) {
                            height = mRulerParamView.getLayoutParams().height;
                            margin = (int) (value * height);
                        }
                        layoutParams.bottomMargin = margin;
                    }
                    mSlideModeLayout.setLayoutParams(layoutParams);
                    // The last frame delivers exactly the end value, so the panel appears and
                    // fades in only once the strip has finished moving.
                    if (value == 1.0f) {
                        if (mRulerStyle == RulerStyle.SLIDE) {
                            mSlideParamView.setVisibility(View.VISIBLE);
                            mSlideParamView.startAnimation(alphaAnimation);
                        } else if (mRulerStyle == RulerStyle.RULER) {
                            mRulerParamView.setVisibility(View.VISIBLE);
                            mRulerParamView.startAnimation(alphaAnimation);
                        } else if (mRulerStyle == RulerStyle.RULER_PAD) {
                            mRulerParamView.setVisibility(View.VISIBLE);
                            mRulerParamView.startAnimation(alphaAnimation);
                        }
                    }
                    // Requires a listener to be set. It receives every intermediate margin, not
                    // just the final one.
                    mListener.onUpdateSubSelectorView(margin);
                });
                animator.start();
            } else {
                if (mRulerStyle == RulerStyle.SLIDE) {
                    mSlideParamView.setVisibility(View.VISIBLE);
                } else if (mRulerStyle == RulerStyle.RULER) {
                    mRulerParamView.setVisibility(View.VISIBLE);
                } else if (mRulerStyle == RulerStyle.RULER_PAD) {
                    mRulerParamView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Reverses showSlideParamsView. Unfolded, it only makes the active panel INVISIBLE. Folded, it
     * fades the panel out over 100 ms, then marks it INVISIBLE and shrinks the strip's margin from
     * the panel's measured size to 0 over 200 ms.
     */
    public void hideSlideParamsView(boolean isFolderRuler) {
        if (mSlideParamView.isShown() || mRulerParamView.isShown()) {
            if (isFolderRuler) {
                if (mRulerStyle == RulerStyle.SLIDE) {
                    mSlideParamView.clearAnimation();
                } else if (mRulerStyle == RulerStyle.RULER) {
                    mRulerParamView.clearAnimation();
                } else if (mRulerStyle == RulerStyle.RULER_PAD) {
                    mRulerParamView.clearAnimation();
                }

                // Built here but started only from the fade's end callback, so the strip moves
                // after the panel is gone.
                ValueAnimator translateAnimation = ValueAnimator.ofFloat(1f, 0f);
                translateAnimation.setDuration(200);
                translateAnimation.addUpdateListener(animation -> {
                    Float value = (Float) animation.getAnimatedValue();
                    if (value == null) return;
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mSlideModeLayout.getLayoutParams();

                    int margin = 0;
                    if (mIsSlideVertical) {
                        int width = 0;
                        if (mRulerStyle == RulerStyle.SLIDE) {
                            // Uses the measured size, since the panel is on screen when this runs.
                            // At value 0 the margin reaches 0.
                            width = mSlideParamView.getWidth();
                            margin = (int) (value * width);
                        } else if (mRulerStyle == RulerStyle.RULER) {
                            width = mRulerParamView.getWidth();
                            margin = (int) (value * width);
                        } else if (mRulerStyle == RulerStyle.RULER_PAD) {
                            width = mRulerParamView.getWidth();
                            margin = (int) (value * width);
                        }
                        if (mTopStyle) {
                            layoutParams.leftMargin = margin;
                            layoutParams.rightMargin = 0;
                        } else {
                            layoutParams.leftMargin = 0;
                            layoutParams.rightMargin = margin;
                        }
                    } else {
                        int height = 0;
                        if (mRulerStyle == RulerStyle.SLIDE) {
                            height = mSlideParamView.getHeight();
                            margin = (int) (value * height);
                        } else if (mRulerStyle == RulerStyle.RULER) {
                            height = mRulerParamView.getHeight();
                            margin = (int) (value * height);
                        } else if (mRulerStyle == RulerStyle.RULER_PAD) {
                            height = mRulerParamView.getHeight();
                            margin = (int) (value * height);
                        }
                        layoutParams.bottomMargin = margin;
                    }
                    mSlideModeLayout.setLayoutParams(layoutParams);
                    // Requires a listener to be set. The final frame reports an offset of 0.
                    mListener.onUpdateSubSelectorView(margin);

                });
                AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0f);
                alphaAnimation.setDuration(100);
                alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if (mRulerStyle == RulerStyle.SLIDE) {
                            mSlideParamView.setVisibility(View.INVISIBLE);
                        } else if (mRulerStyle == RulerStyle.RULER) {
                            mRulerParamView.setVisibility(View.INVISIBLE);
                        } else if (mRulerStyle == RulerStyle.RULER_PAD) {
                            mRulerParamView.setVisibility(View.INVISIBLE);
                        }
                        translateAnimation.start();
                    }
                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                if (mRulerStyle == RulerStyle.SLIDE) {
                    mSlideParamView.startAnimation(alphaAnimation);
                } else if (mRulerStyle == RulerStyle.RULER) {
                    mRulerParamView.startAnimation(alphaAnimation);
                } else if (mRulerStyle == RulerStyle.RULER_PAD) {
                    mRulerParamView.startAnimation(alphaAnimation);
                }
                // Clears the selected item's circle right away, without waiting for the
                // animations. The unfolded path does not do this.
                resetCicleCenter();
            } else {
                if (mRulerStyle == RulerStyle.SLIDE) {
                    mSlideParamView.setVisibility(View.INVISIBLE);
                } else if (mRulerStyle == RulerStyle.RULER) {
                    mRulerParamView.setVisibility(View.INVISIBLE);
                } else if (mRulerStyle == RulerStyle.RULER_PAD) {
                    mRulerParamView.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Replaces the list reference and the adapter data, and shows the title of the item at
     * mLastLabelIndex. The list must have more than mLastLabelIndex entries.
     */
    public void setData(List modeList) {
        mModeList = modeList;
        mAdapter.setData(modeList);
        mTextView.setText(mModeList.get(mLastLabelIndex).getTitle());
    }

    /**
     * Passes the rotation to the adapter and the active panel, and turns the title the opposite
     * way; for example, 90 rotates the title by -90 degrees.
     */
    public void setOrientation(int rotation) {
        mAdapter.setOrientation(rotation);
        if (mRulerStyle == RulerStyle.SLIDE) {
            mSlideParamView.setOrientation(rotation);
        } else if (mRulerStyle == RulerStyle.RULER) {
            mRulerParamView.setOrientation(rotation);
        } else if (mRulerStyle == RulerStyle.RULER_PAD) {
            mRulerParamView.setOrientation(rotation);
        }
        mTextView.setRotation(-rotation);
    }

    /**
     * Forwards the bean to the active panel. Nothing happens if initSlideMode has not set a style.
     */
    public void updateRulerView(RulerBean bean) {
        if (mRulerStyle == RulerStyle.SLIDE) {
            mSlideParamView.updateRulerView(bean);
        } else if (mRulerStyle == RulerStyle.RULER) {
            mRulerParamView.updateRulerView(bean);
        } else if (mRulerStyle == RulerStyle.RULER_PAD) {
            mRulerParamView.updateRulerView(bean);
        }
    }

    /**
     * Same position as getLastModePosition.
     */
    public int getCurRuler( ) {
        return mLastLabelIndex;
    }

    /**
     * A positive resource id is resolved to its string. 0 or less gives null text, which clears
     * the text.
     */
    public void updateCircle(ModeBean.CIRCLE_TYPE type, int drawableResId, int stringResId) {
        updateCircle(type, drawableResId, stringResId > 0 ? getResources().getString(stringResId) : null);
    }

    /**
     * Writes the circle type, icon and text onto the selected item and refreshes only that item
     * with the UPDATE_STATE payload.
     */
    public void updateCircle(ModeBean.CIRCLE_TYPE type, int drawableResId, String timer) {
        ModeBean modeBean = mModeList.get(mLastLabelIndex);
        modeBean.setCircleType(type);
        modeBean.setDrawable(drawableResId);
        modeBean.setText(timer);
        mAdapter.notifyItemChanged(mLastLabelIndex, SlideModeAdapter.UPDATE_STATE);
    }

    public void updateCircle(ModeBean.CIRCLE_TYPE type, float progress, int drawableResId, int stringResId) {
        updateCircle(type, progress, drawableResId, stringResId > 0 ? getResources().getString(stringResId) : null);
    }

    /**
     * Like the overload without progress, but also stores the progress value on the item.
     */
    public void updateCircle(ModeBean.CIRCLE_TYPE type, float progress, int drawableResId, String timer) {
        ModeBean modeBean = mModeList.get(mLastLabelIndex);
        modeBean.setCircleType(type);
        modeBean.setProgress(progress);
        modeBean.setDrawable(drawableResId);
        modeBean.setText(timer);
        mAdapter.notifyItemChanged(mLastLabelIndex, SlideModeAdapter.UPDATE_STATE);
    }

    /**
     * Clears the selected item's icon and text but leaves its circle type and progress as they
     * were.
     */
    public void resetCicleCenter() {
        ModeBean modeBean = mModeList.get(mLastLabelIndex);
        modeBean.setDrawable(0);
        modeBean.setText(null);
        mAdapter.notifyItemChanged(mLastLabelIndex, SlideModeAdapter.UPDATE_STATE);
    }

    /**
     * INVISIBLE keeps the title's layout space. No method in this class makes it visible again.
     */
    public void hideModeText() {
        if (mTextView != null) {
            mTextView.setVisibility(INVISIBLE);
        }
    }

    /**
     * Has an effect only for vertical strips. It flips this whole view horizontally, tells the
     * adapter to mirror its items, and shifts the view by a fixed 230 pixels; false undoes all
     * three.
     */
    public void setMirror(boolean isMirror) {
        if (mIsSlideVertical) {
            if (isMirror) {
                this.setScaleX(-1);
                mAdapter.setItemMirror(isMirror);
                this.setTranslationX(230);
            } else {
                this.setScaleX(1);
                mAdapter.setItemMirror(false);
                this.setTranslationX(0);
            }
        }
    }
}

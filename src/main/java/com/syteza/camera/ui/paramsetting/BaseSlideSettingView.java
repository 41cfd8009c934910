/*
 * Hosts a slide bar of modes, with a ruler for adjusting each mode's value, on top of a
 * SlideModeView inflated from a layout. The attribute constructor reads titles, icons, default
 * item and style from XML and picks vertical or horizontal layout. It pads the mode list with
 * blank ModeBean spacers and hands the list to the SlideModeView. Subclasses fill the ruler list
 * and per-mode values through four abstract hooks, which updateParams, openSlideView and
 * restoreSlideView call. SlideModeView calls back into this view as its SlideModeChangeListener,
 * and those events are relayed to an OnSlideValueChangeListener that initSlideSettingView
 * registers after laying the view out. Layout margins are sums of dimension resources chosen by
 * direction, slide gravity and navigation-bar presence.
 */
package com.syteza.camera.ui.paramsetting;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.syteza.camera.R;
import com.syteza.camera.app.AppFeatures;
import com.syteza.camera.manager.MultiDisplayManager;
import com.syteza.camera.manager.MultiDisplayManagerKt;
import com.syteza.camera.ui.slide.ModeBean;
import com.syteza.camera.ui.slide.ModeItemView;
import com.syteza.camera.ui.slide.RulerBean;
import com.syteza.camera.ui.slide.SlideModeView;
import com.syteza.camera.util.SystemUiHelper;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseSlideSettingView extends FrameLayout implements SlideModeView.SlideModeChangeListener {

    /**
     * Stored by setCurrentSettingScope; nothing in this class reads it.
     */
    public String mModeScope;
    protected SlideModeView mSlideModeView;
    /**
     * Number of blank ModeBean spacers placed before the titles in mModeList, with mHighSpaceItem
     * counting those after them; initSlideStyle may lower either by one or two, and
     * SlideModeView.setDefaultItem receives both counts.
     */
    protected int mLowSpaceItem = SlideModeView.RESERVE_SPACE;
    protected int mHighSpaceItem = SlideModeView.RESERVE_SPACE;

    private int mIconsId;
    private int mTitlesId;

    /**
     * 1-based position of the default title as read from XML, 3 when the attribute is absent; on
     * vertical bars initSlideModeView mirrors it to match the reversed title order.
     */
    protected int mDefaultItem;
    protected boolean mShowModeTitle;

    public int mOrientation;

    public static enum SLIDE_GRARITY {
        SLIDE_TOP, SLIDE_BOTTOM
    }

    // Text appended to the mode title in the top slide prompt.
    protected String mTopPromptText = null;

    protected int mSlideStyle;
    /**
     * Cleared on each mode change or click; it is passed on in onSlideValueChanged and must be
     * true before updateSlideTopPrompt shows anything.
     */
    protected boolean mValueChange;
    private boolean mPlaySound;
    private boolean mFolderRulerSupport;

    private SlideModeView.RulerStyle mRulerStyle;
    private boolean mIsDark;

    protected Context mContext;

    // Whether a navigation bar has to be taken into account for the margins.
    private boolean mHasNavi;

    private int mSlideBarId;
    private SLIDE_GRARITY mSlideGravity;

    public interface OnSlideValueChangeListener {
        void onSlideValueChanged(boolean valueChange, boolean playSound);

        void onShowSlideTopPrompt(String text);

        void onHideSlideTopPrompt();

        void onSlideModeChange();

        void onUpdateSubSelectorView(int offset);
    }

    protected OnSlideValueChangeListener mOnSlideValueChangeListener;
    protected List<ModeBean> mModeList;
    protected List<RulerBean> mRulerList;

    /**
     * Fixed once in the attribute constructor; it decides title order, which side loses spacers in
     * styles 2 and 6, the mirrored indices and which margin branch runs.
     */
    private boolean mIsSlideVertical;

    /**
     * Nothing is inflated and the lists stay null with this constructor, so updateParams returns
     * at its first check.
     */
    public BaseSlideSettingView(Context context) {
        super(context);

        mContext = context;

        updateParams();
    }

    public BaseSlideSettingView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Inflating first lets findViewById below find the SlideModeView.
        addView(LayoutInflater.from(context).inflate(R.layout.slide_settings_layout, null));

        parseAttributes(context, attrs);
        // Must be set before initSlideStyle and initSlideModeView, which both read it.
        mIsSlideVertical = isSlideVertical();
        mContext = context;

        mSlideModeView = (SlideModeView) findViewById(R.id.slide_settings_view);
        if (mSlideModeView != null) {
            mSlideModeView.setRulerColor(mIsDark);
            mSlideModeView.setSlideVertical(mIsSlideVertical);
        }

        // Created before initSlideModeView, which appends the spacers and titles to this list.
        mModeList = new ArrayList();
        mRulerList = new ArrayList();

        initSlideStyle();
        initSlideModeView();

        // A landscape view is always treated as having a navigation bar; otherwise the system
        // helper decides.
        if (MultiDisplayManagerKt.isLandscapeView(getContext())) {
            mHasNavi = true;
        } else {
            mHasNavi = SystemUiHelper.hasNavigationBar();
        }

        // The abstract hooks run from inside the constructor here, so by Java's rules a subclass's
        // own field initializers have not run yet when they are called.
        updateParams();
    }

    public void setCurrentSettingScope(String settingScope) {
        mModeScope = settingScope;
    }

    /**
     * Attributes are read by index from the SlideSettingView styleable; absent ones fall back to 0
     * for the icon and title arrays, default item 3, ruler colour flag off, style 0 and sound on.
     */
    private void parseAttributes(final Context context, AttributeSet attrs) {
        TypedArray array = context.getTheme().obtainStyledAttributes(attrs,
                R.styleable.SlideSettingView, 0, 0);

        mIconsId = array.getResourceId(3, 0);
        mTitlesId = array.getResourceId(4, 0);
        mDefaultItem = array.getInt(1, 3);
        mShowModeTitle = array.getBoolean(6, false);
        mIsDark = array.getBoolean(0, false);
        mSlideStyle = array.getInt(7, 0);
        mPlaySound = array.getBoolean(5, true);

        array.recycle();
    }

    /**
     * Maps mSlideStyle to spacer counts, folder ruler support and ruler style; only style 0 turns
     * the folder ruler on. Styles 2 and 6 drop one or two spacers from the low side on horizontal
     * bars and from the high side on vertical bars, while style 4 always drops two from the high
     * side. A value outside 0 to 7 keeps both counts at RESERVE_SPACE, leaves mRulerStyle null and
     * the folder ruler off.
     */
    private void initSlideStyle() {
        switch (mSlideStyle) {
            case 0:
                mLowSpaceItem = SlideModeView.RESERVE_SPACE;
                mHighSpaceItem = SlideModeView.RESERVE_SPACE;
                mFolderRulerSupport = true;
                mRulerStyle = SlideModeView.RulerStyle.SLIDE;
                break;
            case 1:
                mLowSpaceItem = SlideModeView.RESERVE_SPACE;
                mHighSpaceItem = SlideModeView.RESERVE_SPACE;
                mFolderRulerSupport = false;
                mRulerStyle = SlideModeView.RulerStyle.SLIDE;
                break;
            case 2:
                if (mIsSlideVertical) {
                    mLowSpaceItem = SlideModeView.RESERVE_SPACE;
                    mHighSpaceItem = SlideModeView.RESERVE_SPACE - 1;
                } else {
                    mLowSpaceItem = SlideModeView.RESERVE_SPACE - 1;
                    mHighSpaceItem = SlideModeView.RESERVE_SPACE;
                }
                mFolderRulerSupport = false;
                mRulerStyle = SlideModeView.RulerStyle.SLIDE;
                break;
            case 3:
                mLowSpaceItem = SlideModeView.RESERVE_SPACE;
                mHighSpaceItem = SlideModeView.RESERVE_SPACE;
                mFolderRulerSupport = false;
                mRulerStyle = SlideModeView.RulerStyle.SLIDE;
                break;
            case 4:
                mLowSpaceItem = SlideModeView.RESERVE_SPACE;
                mHighSpaceItem = SlideModeView.RESERVE_SPACE - 2;
                mFolderRulerSupport = false;
                mRulerStyle = SlideModeView.RulerStyle.SLIDE;
                break;
            case 5:
                mLowSpaceItem = SlideModeView.RESERVE_SPACE;
                mHighSpaceItem = SlideModeView.RESERVE_SPACE;
                mFolderRulerSupport = false;
                mRulerStyle = SlideModeView.RulerStyle.RULER;
                break;
            case 6:
                if (mIsSlideVertical) {
                    mLowSpaceItem = SlideModeView.RESERVE_SPACE;
                    mHighSpaceItem = SlideModeView.RESERVE_SPACE - 2;
                } else {
                    mLowSpaceItem = SlideModeView.RESERVE_SPACE - 2;
                    mHighSpaceItem = SlideModeView.RESERVE_SPACE;
                }
                mFolderRulerSupport = false;
                mRulerStyle = SlideModeView.RulerStyle.RULER;
                break;
            case 7:
                mLowSpaceItem = SlideModeView.RESERVE_SPACE;
                mHighSpaceItem = SlideModeView.RESERVE_SPACE;
                mFolderRulerSupport = false;
                mRulerStyle = SlideModeView.RulerStyle.RULER_PAD;
                break;
        }
    }

    /**
     * Rebuilds ruler state: clears mRulerList, lets the subclass refill it, then calls
     * updateRulerBean and initModeProgress once per mModeList entry, spacers included, before
     * refreshing the current ruler and resending the list to SlideModeView.
     */
    public void updateParams() {
        // Only the one-argument constructor leaves mRulerList null.
        if (mRulerList == null) {
            return;
        }
        if (mRulerList.size() >= 1) {
            mRulerList.clear();
        }
        initSlideRulerView();

        for (int i = 0; i < mModeList.size(); i++) {
            updateRulerBean(i);
            initModeProgress(i);
        }

        updateRulerView(mSlideModeView.getCurRuler());
        mSlideModeView.setData(mModeList);
        // Titles stay visible only when the XML asked for them.
        if (!mShowModeTitle) {
            mSlideModeView.hideModeText();
        }
    }

    /**
     * The base class keeps no ruler value: the getter returns -1 and the setter ignores its input;
     * restoreSlideView calls the setter before anything else.
     */
    public int getCurRulerValue() {
        return -1;
    }

    public void setCurRulerValue(int value) {
    }

    abstract void initSlideRulerView();

    abstract void updateRulerBean(int selected);

    abstract void updateRulerView(int selected);

    abstract void initModeProgress(final int id);

    /**
     * Marks the newly reported mode selected, shows its ruler, tells the listener, then clears
     * mValueChange, which blocks the top prompt until something sets it again.
     */
    public void onSlideModeChange(int index) {
        mSlideModeView.setSlideModeStatus(ModeItemView.SLIDE_MODE_SELECTED);
        updateRulerView(index);
        if (mOnSlideValueChangeListener != null) {
            mOnSlideValueChangeListener.onSlideModeChange();
        }
        mValueChange = false;
    }

    /**
     * A click selects the mode like a change does, but neither redraws the ruler nor notifies the
     * listener.
     */
    public void onSlideModeClick(int index) {
        mSlideModeView.setSlideModeStatus(ModeItemView.SLIDE_MODE_SELECTED);
        mValueChange = false;
    }

    /**
     * radixPoint arrives as setValue's value argument, which the base setValue does not read.
     */
    public void onSlideParamsChange(int rulerId, boolean isAdd, int radixPoint) {
        setValue(rulerId, isAdd, radixPoint);
    }

    @Override
    public void onUpdateSubSelectorView(int offset) {
        if (mOnSlideValueChangeListener != null) {
            mOnSlideValueChangeListener.onUpdateSubSelectorView(offset);
        }
    }

    @Override
    public void onHideSlidePrompt() {
        if (mOnSlideValueChangeListener != null) {
            mOnSlideValueChangeListener.onHideSlideTopPrompt();
        }
    }

    @Override
    public void onNoRulerItemClicked(int rulerId) {
    }

    /**
     * Forwards only real changes to SlideModeView; initSlideSettingView writes mOrientation and
     * forwards it directly instead.
     */
    public void setOrientation(int orientation) {
        if (mOrientation != orientation) {
            mOrientation = orientation;
            mSlideModeView.setOrientation(orientation);
        }
    }

    /**
     * Builds mModeList as low spacers, then titles, then high spacers, and configures
     * SlideModeView from it; mIsSlideVertical, the spacer counts and mModeList must already be
     * set.
     */
    protected void initSlideModeView() {
        TypedArray titleTypedArray = getResources().obtainTypedArray(mTitlesId);
        int[] titles = new int[titleTypedArray.length()];

        for (int i = 0; i < titleTypedArray.length(); i++) {
            titles[i] = titleTypedArray.getResourceId(i, 0);
        }

        TypedArray iconsTypedArray = null;
        int[] icons = new int[titleTypedArray.length()];
        // Icons are optional: without an icon array id each title gets icon 0, and with one, icon
        // i is read at the same index as title i.
        if (mIconsId > 0) {
            iconsTypedArray = getResources().obtainTypedArray(mIconsId);
        }

        for (int i = 0; i < titleTypedArray.length(); i++) {
            if (mIconsId > 0) {
                icons[i] = iconsTypedArray.getResourceId(i, 0);
            } else {
                icons[i] = 0;
            }
        }

        // For example, with 2 low spacers, 3 titles and 2 high spacers the list has 7 entries and
        // the titles sit at indices 2 to 4.
        for (int i = 0; i < mLowSpaceItem; i++) {
            mModeList.add(new ModeBean());
        }

        // Vertical bars add titles last to first.
        if (mIsSlideVertical) {
            for (int i = titleTypedArray.length() - 1; i >= 0; i--) {
                mModeList.add(new ModeBean(titles[i], icons[i]));
            }
        } else {
            for (int i = 0; i < titleTypedArray.length(); i++) {
                mModeList.add(new ModeBean(titles[i], icons[i]));
            }
        }

        for (int i = 0; i < mHighSpaceItem; i++) {
            mModeList.add(new ModeBean());
        }

        mSlideModeView.setSlideModeChangeListener(this);
        if (mIsSlideVertical) {
            // Mirrors the 1-based default into the reversed order: with 5 titles and a default of
            // 2, the vertical default becomes 5 - 2 + 1 = 4, the same title.
            mDefaultItem = (titleTypedArray.length() - mDefaultItem) + 1;
        }
        mSlideModeView.setDefaultItem(mDefaultItem, mLowSpaceItem, mHighSpaceItem);
        mSlideModeView.setData(mModeList);
        // Runs after setData so the slide mode is set up with the full list in place.
        mSlideModeView.initSlideMode(mSlideStyle, mFolderRulerSupport, mRulerStyle);

        titleTypedArray.recycle();
        if (iconsTypedArray != null) {
            iconsTypedArray.recycle();
        }
    }

    /**
     * Tells the listener first, then refreshes the top prompt only while a mode is selected;
     * rulerSelected doubles as the mModeList index for the prompt title.
     */
    protected void setValue(int rulerSelected, boolean isAdd, int value) {
        if (mOnSlideValueChangeListener != null) {
            mOnSlideValueChangeListener.onSlideValueChanged(mValueChange, mPlaySound);
        }
        if (mSlideModeView.getSlideModeStatus() == ModeItemView.SLIDE_MODE_SELECTED) {
            updateSlideTopPrompt(rulerSelected);
        }
    }

    /**
     * Shows the mode title, a space and mTopPromptText, but only after a value change and when the
     * prompt text is non-empty; modeSelected indexes mModeList, spacers included.
     */
    public void updateSlideTopPrompt(int modeSelected) {
        if (!mValueChange) {
            return;
        }
        if ((mTopPromptText == null) || mTopPromptText.equals("")) {
            return;
        }

        Resources res = getResources();

        StringBuilder str = new StringBuilder();
        str.append(res.getString(mModeList.get(modeSelected).getTitle()));
        str.append(" ");
        str.append(mTopPromptText);
        if (mOnSlideValueChangeListener != null) {
            mOnSlideValueChangeListener.onShowSlideTopPrompt(str.toString());
        }
    }

    /**
     * Reapplies the XML default item and refreshes the current ruler bean and view; the parameter
     * ruler is shown only when the default's mode-list entry has a titled RulerBean.
     */
    public void openSlideView() {
        mSlideModeView.setDefaultItem(mDefaultItem, mLowSpaceItem, mHighSpaceItem);
        updateRulerBean(mSlideModeView.getCurRuler());
        updateRulerView(mSlideModeView.getCurRuler());
        // Style 3 opens with its mode unselected.
        if (mSlideStyle == 3) {
            mSlideModeView.setSlideModeStatus(ModeItemView.SLIDE_MODE_UNSELECTED);
        }

        // Turns the 1-based title position into a mode-list index: with 2 low spacers and a
        // default of 3, the index is 3 + 2 - 1 = 4, the third title.
        if (hasRulerView(mDefaultItem + mLowSpaceItem - 1)) {
            mSlideModeView.showSlideParamsView(false);
        } else {
            mSlideModeView.hideSlideParamsView(false);
        }
    }

    /**
     * The ruler value is restored through the hook before the position and status, then the bean
     * and view are refreshed from SlideModeView's current ruler.
     */
    public void restoreSlideView(int selectedPos, int slideStatus, int curRuler) {
        setCurRulerValue(curRuler);
        mSlideModeView.setDefaultItem(selectedPos, mLowSpaceItem, mHighSpaceItem);
        mSlideModeView.setSlideModeStatus(slideStatus);
        updateRulerBean(mSlideModeView.getCurRuler());
        updateRulerView(mSlideModeView.getCurRuler());
    }

    /**
     * A ruler counts as present when its bean's title resource id is positive; a null list gives
     * false, but a non-null list must hold an entry at index, as List.get throws otherwise.
     */
    public boolean hasRulerView(int index) {
        RulerBean bean = null;
        if (mRulerList != null) {
            bean = mRulerList.get(index);
        }
        return ((bean != null) && (bean.getTitle() > 0));
    }

    public boolean isShownSlideParamView() {
        return mSlideModeView.isShownParamView();
    }

    public int getSlideModeMarginCaptureLayoutBottom() {
        return mContext.getResources().getDimensionPixelSize(R.dimen.slide_mode_margin_capture_layout_bottom);
    }

    // Lays out the slide view for the current direction and registers the value listener.
    public void initSlideSettingView(int orientation, int barid, OnSlideValueChangeListener listener) {
        mSlideBarId = barid;
        mOrientation = orientation;
        // Slide gravity is decided here, before updateSlideSettingView reads it.
        mSlideGravity = getSlideGrarity();

        // The view must already have FrameLayout layout params from its parent, or this cast
        // fails.
        LayoutParams lp = (LayoutParams) getLayoutParams();
        lp.gravity = mIsSlideVertical ? Gravity.RIGHT : Gravity.BOTTOM;
        lp.width = mIsSlideVertical ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = mIsSlideVertical ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
        setLayoutParams(lp);
        mSlideModeView.setOrientation(mOrientation);

        updateSlideSettingView();
        mOnSlideValueChangeListener = listener;
    }

    /**
     * Recomputes gravity and margins from direction and slide gravity; margins a branch does not
     * set keep whatever values the layout params already held.
     */
    public void updateSlideSettingView() {
        LayoutParams lp = (LayoutParams) getLayoutParams();
        int captureLayoutMarginBottom = getSlideModeMarginCaptureLayoutBottom();
        int topMargin = mContext.getResources().getDimensionPixelSize(
                R.dimen.slide_mode_margin_top);

        //vertical
        if (mIsSlideVertical) {
            mSlideModeView.updateSlideMode((mSlideGravity == SLIDE_GRARITY.SLIDE_TOP));
            // The shutter terms partly cancel: with a navigation bar the right margin ends as
            // capture margin + portrait-with-navi shutter margin + mode selector gap, and without
            // one as capture margin + portrait shutter margin.
            if (mSlideGravity == SLIDE_GRARITY.SLIDE_BOTTOM) {
                lp.gravity = Gravity.RIGHT;

                if (mHasNavi) {
                    lp.rightMargin = captureLayoutMarginBottom
                            + getContext().getResources().getDimensionPixelSize(
                            R.dimen.shutter_button_margin_bottom_landscape_with_navi)
                            + getResources().getDimensionPixelSize(
                            R.dimen.mode_selector_margin_gap);
                } else {
                    lp.rightMargin = captureLayoutMarginBottom
                            + getContext().getResources().getDimensionPixelSize(
                            R.dimen.shutter_button_margin_bottom_landscape);
                }

                int buttonMarginBottom = mHasNavi ? getResources().getDimensionPixelSize(
                        R.dimen.shutter_button_margin_bottom_protrait_with_navi)
                        : getResources().getDimensionPixelSize(R.dimen.shutter_button_margin_bottom_protrait);
                int buttonLandMarginBottom = mHasNavi ? getResources().getDimensionPixelSize(
                        R.dimen.shutter_button_margin_bottom_landscape_with_navi)
                        : getResources().getDimensionPixelSize(R.dimen.shutter_button_margin_bottom_landscape);
                int buttonGap = buttonMarginBottom - buttonLandMarginBottom;
                lp.rightMargin += buttonGap;
            } else {
                lp.gravity = Gravity.LEFT;
                lp.leftMargin = mContext.getResources().getDimensionPixelSize(R.dimen.slide_mode_margin_left);
                int margin = MultiDisplayManagerKt.isLandscapeView(getContext()) ?
                        getResources().getDimensionPixelSize(R.dimen.slide_mode_margin_top_landscape)
                        : getResources().getDimensionPixelSize(R.dimen.slide_mode_margin_top_portrait);
                // Screens under 14 inches get no top margin.
                lp.topMargin = (MultiDisplayManager.getScreenInch() < 14) ? 0 : margin;
            }
        } else {
            // horizontal
            mSlideModeView.updateSlideMode((mSlideGravity == SLIDE_GRARITY.SLIDE_TOP));
            // This branch ignores mHasNavi; after the landscape terms cancel, the bottom margin is
            // always capture margin + portrait-with-navi shutter margin + mode selector gap.
            if (mSlideGravity == SLIDE_GRARITY.SLIDE_BOTTOM) {
                lp.gravity = Gravity.BOTTOM;
                lp.bottomMargin = captureLayoutMarginBottom
                        + getContext().getResources().getDimensionPixelSize(
                        R.dimen.shutter_button_margin_bottom_landscape_with_navi)
                        + getResources().getDimensionPixelSize(
                        R.dimen.mode_selector_margin_gap);

                int buttonGap = getResources().getDimensionPixelSize(
                        R.dimen.shutter_button_margin_bottom_protrait_with_navi)
                        - getResources().getDimensionPixelSize(
                        R.dimen.shutter_button_margin_bottom_landscape_with_navi);
                lp.bottomMargin += buttonGap;
            } else {
                lp.gravity = Gravity.TOP;
                lp.topMargin = topMargin;
            }
        }
        setLayoutParams(lp);
    }

    /**
     * Sum of the item size, capture margin, the given ruler height, sub-selector margin and the
     * portrait shutter margin, using its navigation-bar variant when mHasNavi is set.
     */
    public int getSubModeSelectorMargin(int rulerHeight) {
        int captureLayoutHeight = mContext.getResources().getDimensionPixelSize(R.dimen.slide_mode_item_size);
        int captureLayoutMarginBottom = getSlideModeMarginCaptureLayoutBottom();
        int rulerMarginBottom = rulerHeight;
        int subSelectorMargin = mContext.getResources().getDimensionPixelSize(
                R.dimen.slide_mode_margin_sub_selector);
        int shutterButoonMarginBottom = mHasNavi ? getResources().getDimensionPixelSize(
                R.dimen.shutter_button_margin_bottom_protrait_with_navi) : getResources()
                .getDimensionPixelSize(R.dimen.shutter_button_margin_bottom_protrait);

        return captureLayoutHeight + captureLayoutMarginBottom + rulerMarginBottom
                + subSelectorMargin + shutterButoonMarginBottom;
    }

    /**
     * Same sum as above, but the ruler height counts only while the parameter view is shown and is
     * 0 otherwise.
     */
    public int getSubModeSelectorMargin() {
        int rulerHeight = mContext.getResources().getDimensionPixelSize(R.dimen.slide_ruler_height);
        int captureLayoutHeight = mContext.getResources().getDimensionPixelSize(R.dimen.slide_mode_item_size);
        int captureLayoutMarginBottom = getSlideModeMarginCaptureLayoutBottom();
        int rulerMarginBottom = isShownSlideParamView() ? rulerHeight : 0;
        int subSelectorMargin = mContext.getResources().getDimensionPixelSize(
                R.dimen.slide_mode_margin_sub_selector);
        int shutterButoonMarginBottom = mHasNavi ? getResources().getDimensionPixelSize(
                R.dimen.shutter_button_margin_bottom_protrait_with_navi) : getResources()
                .getDimensionPixelSize(R.dimen.shutter_button_margin_bottom_protrait);

        return captureLayoutHeight + captureLayoutMarginBottom + rulerMarginBottom
                + subSelectorMargin + shutterButoonMarginBottom;
    }

    /**
     * Vertical when the pad-compatible feature is on or the view is landscape.
     */
    private boolean isSlideVertical() {
        return AppFeatures.supported(AppFeatures.Feature.ZUI_PAD_COMPATIBLE) || MultiDisplayManagerKt.isLandscapeView(getContext());
    }

    public void setFrontLightOn(boolean isDark) {
        mSlideModeView.setRulerColor(isDark);
    }

    /**
     * Pads and FrontLightSettingView slide from the top; every other case slides from the bottom.
     */
    public BaseSlideSettingView.SLIDE_GRARITY getSlideGrarity() {
        if (AppFeatures.supported(AppFeatures.Feature.ZUI_PAD_COMPATIBLE)) {
            return SLIDE_GRARITY.SLIDE_TOP;
        }
        if (this instanceof FrontLightSettingView) {
            return SLIDE_GRARITY.SLIDE_TOP;
        }
        return SLIDE_GRARITY.SLIDE_BOTTOM;
    }

    public int getSlideModeStatus() {
        return mSlideModeView.getSlideModeStatus();
    }

    public void disableSlideBar(boolean disableModeView, boolean disableRuler) {
        mSlideModeView.disableModeView(disableModeView);
        mSlideModeView.disableRuler(disableModeView, disableRuler);
    }

    public int getSlideBarId() {
        return mSlideBarId;
    }

    /**
     * The title array is loaded again only for its length.
     */
    public int getLastModeIndex() {
        TypedArray titleTypedArray = getResources().obtainTypedArray(mTitlesId);
        int lastModeIndex = mSlideModeView.getLastModeIndex();
        // Same mirror as the vertical default item. With 5 titles, a last index of 4 gives 5 - 4 +
        // 1 = 2. This is applied only to vertical bars, which list titles in reverse.
        int index = mIsSlideVertical ? titleTypedArray.length() - lastModeIndex + 1 : lastModeIndex;
        titleTypedArray.recycle();
        return index;
    }
}

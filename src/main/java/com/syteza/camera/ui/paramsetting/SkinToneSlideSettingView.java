/*
 * Provides a slide bar of skin-tone items. Eight tone items each carry a 0–100 ruler, and auto,
 * off and exit items react to clicks without a ruler. Tone levels are not saved to settings. A
 * single mCurrentValue is shared by every tone ruler, and changes go to a
 * SkinToneSlideSettingListener together with an integer tag taken from mColorMap.
 * updateModeBeanIcon resets every icon to its plain form and then marks the selected item. The
 * listener is called without null checks, so setSkintoneSlideSettingListener has to run before
 * values change or items are clicked.
 */
package com.syteza.camera.ui.paramsetting;

import android.content.Context;
import android.util.AttributeSet;

import com.syteza.camera.R;
import com.syteza.camera.ui.slide.ModeBean;
import com.syteza.camera.ui.slide.ModeItemView;
import com.syteza.camera.ui.slide.RulerBean;

import java.util.HashMap;
import java.util.Map;

public class SkinToneSlideSettingView extends BaseSlideSettingView {

    /**
     * One level shared by all tone rulers; updateRulerBean copies it into whichever ruler opens,
     * so switching tones keeps the last level, starting at 50.
     */
    private int mCurrentValue = 50;
    /**
     * Maps a tone title resource to its listener tag; auto, off and exit titles are absent and
     * return null.
     */
    private final Map<Integer, Integer> mColorMap = new HashMap<Integer, Integer>();
    SkinToneSlideSettingListener mListener;

    public SkinToneSlideSettingView(Context context) {
        super(context);
        initColorMap(mColorMap);
    }

    public SkinToneSlideSettingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initColorMap(mColorMap);
    }

    @Override
    void initSlideRulerView() {
        // Every tone gets the same 0–100 ruler; any other item gets an empty placeholder so ruler
        // indexes match mModeList.
        for (ModeBean modeBean : mModeList) {
            switch (modeBean.getTitle()) {

            case R.string.skin_tone_a0_title:
                mRulerList.add(new RulerBean(modeBean.getTitle(), RulerBean.TYPE.NORMAL_RULER, 0, 100, null));
                break;
            case R.string.skin_tone_a1_0_title:
                mRulerList.add(new RulerBean(modeBean.getTitle(), RulerBean.TYPE.NORMAL_RULER, 0, 100, null));
                break;
            case R.string.skin_tone_a1_title:
                mRulerList.add(new RulerBean(modeBean.getTitle(), RulerBean.TYPE.NORMAL_RULER, 0, 100, null));
                break;
            case R.string.skin_tone_a2_title:
                mRulerList.add(new RulerBean(modeBean.getTitle(), RulerBean.TYPE.NORMAL_RULER, 0, 100, null));
                break;
            case R.string.skin_tone_a3_title:
                mRulerList.add(new RulerBean(modeBean.getTitle(), RulerBean.TYPE.NORMAL_RULER, 0, 100, null));
                break;
            case R.string.skin_tone_a4_title:
                mRulerList.add(new RulerBean(modeBean.getTitle(), RulerBean.TYPE.NORMAL_RULER, 0, 100, null));
                break;
            case R.string.skin_tone_a5_0_title:
                mRulerList.add(new RulerBean(modeBean.getTitle(), RulerBean.TYPE.NORMAL_RULER, 0, 100, null));
                break;
            case R.string.skin_tone_a5_title:
                mRulerList.add(new RulerBean(modeBean.getTitle(), RulerBean.TYPE.NORMAL_RULER, 0, 100, null));
                break;
            default:
                mRulerList.add(new RulerBean());
                break;
            }
        }
    }

    @Override
    void updateRulerView(int defaultItem) {
        // Unlike the portrait views, the ruler value is not refreshed from mCurrentValue here.
        mSlideModeView.updateRulerView(mRulerList.get(defaultItem));
    }

    @Override
    protected void setValue(int curRulerIndex, boolean touch, int value) {
        if (mRulerList != null && mRulerList.size() >= curRulerIndex) {
            RulerBean ruler = mRulerList.get(curRulerIndex);
            // Change is detected against the ruler's own cur before it is overwritten.
            mValueChange = !(ruler.cur == value);

            ruler.cur = value;
            mCurrentValue = value;

            mTopPromptText = Integer.toString(value);
            // An unchanged value clears the prompt, so updateSlideTopPrompt shows nothing.
            if (!mValueChange) {
                mTopPromptText = null;
            }
            // Only tone items have a tag, so the listener hears only about tone level changes.
            if (mColorMap.get(ruler.getTitle()) != null) {
                mListener.onColorLevelChanged(mColorMap.get(ruler.getTitle()), value);
            }

            super.setValue(curRulerIndex, touch, value);
        }
    }

    @Override
    void updateRulerBean(int defaultItem) {
        RulerBean ruler = mRulerList.get(defaultItem);
        ruler.setCurValue(mCurrentValue);
    }

    @Override
    public void onNoRulerItemClicked(int curItemIndex) {
        super.onNoRulerItemClicked(curItemIndex);
        ModeBean modeBean = mModeList.get(curItemIndex);
        mTopPromptText = null;
        onHideSlidePrompt();
        boolean switchOn = false;
        boolean showSwitchBar = false;

        // Auto and exit return early, off toggles its switch icon, and any other item falls
        // through to report the last slid item.
        switch (modeBean.getTitle()) {
        case R.string.skin_tone_auto_title:
            updateModeBeanIcon(curItemIndex);
            mSlideModeView.setData(mModeList);
            mListener.onAutoSkinToneClick();
            return;
        case R.string.skin_tone_off_title:
            // The icon doubles as the switch state. An off icon flips to on, shows the hint,
            // disables sliding and reports switchOn false; the reverse re-enables sliding and
            // reports true.
            if (modeBean.getIcon() == R.drawable.ic_beauty_switch_off) {
                modeBean.setIcon(R.drawable.ic_beauty_switch_on);
                mTopPromptText = getResources().getString(R.string.skin_tone_off_hint);
                updateSlideTopPrompt(curItemIndex);
                mSlideModeView.setSlideModeStatus(ModeItemView.SLIDE_MODE_DISABLE);
                switchOn = false;
            } else if (modeBean.getIcon() == R.drawable.ic_beauty_switch_on) {
                modeBean.setIcon(R.drawable.ic_beauty_switch_off);
                mSlideModeView.setSlideModeStatus(ModeItemView.SLIDE_MODE_SELECTED);
                switchOn = true;
            }
            break;
        case R.string.skin_tone_exit_title:
            mListener.onSkinToneExitClick();
            return;
        default:
            break;
        }

        int tag = 0;
        int level = 0;

        // Reports on the item the slider last rested on. For example, a last item a3 whose ruler
        // cur is 40 sends tag 3 and level 40.
        ModeBean lastMode = mModeList.get(mSlideModeView.getLastModePosition());
        switch (lastMode.getTitle()) {
        case R.string.skin_tone_a0_title:
        case R.string.skin_tone_a1_title:
        case R.string.skin_tone_a1_0_title:
        case R.string.skin_tone_a2_title:
        case R.string.skin_tone_a3_title:
        case R.string.skin_tone_a4_title:
        case R.string.skin_tone_a5_title:
        case R.string.skin_tone_a5_0_title:
            // Safe to unbox because every one of these eight titles is put in the map by
            // initColorMap.
            tag = mColorMap.get(lastMode.getTitle());
            level = mRulerList.get(mSlideModeView.getLastModePosition()).cur;
            showSwitchBar = false;
            break;
        case R.string.skin_tone_auto_title:
            // For auto, the last item's icon is toggled between its on and off forms and the
            // switch bar is requested.
            if (lastMode.getIcon() == R.drawable.ic_skin_tone_auto_on) {
                lastMode.setIcon(R.drawable.ic_skin_tone_auto_off);
            } else if (lastMode.getIcon() == R.drawable.ic_skin_tone_auto_off) {
                lastMode.setIcon(R.drawable.ic_skin_tone_auto_on);
            }
            showSwitchBar = true;
            break;
        default:
            showSwitchBar = false;
            break;
        }

        mListener.onSkinToneOffClick(switchOn, showSwitchBar, tag, level);
        // The list is pushed back to the slide view so icon changes made above are drawn.
        mSlideModeView.setData(mModeList);
    }

    @Override
    public void onSlideModeChange(int curIndex) {
        mTopPromptText = null;
        // Icons are reset and the new item is highlighted before the base class handles the
        // change.
        updateModeBeanIcon(curIndex);
        if (mModeList.get(curIndex).getTitle() == R.string.skin_tone_auto_title) {
            mListener.onAutoSkinToneClick();
        }
        super.onSlideModeChange(curIndex);
        // Sliding is re-enabled after the base call, undoing a disable left by the off item.
        mSlideModeView.setSlideModeStatus(ModeItemView.SLIDE_MODE_SELECTED);
    }

    @Override
    public void onSlideModeClick(int curIndex) {
        mTopPromptText = null;
        // Clicking the already selected item resets the off item to its switch-off icon.
        if (mSlideModeView.getLastModePosition() == curIndex) {
            for (ModeBean mode : mModeList) {
                if (mode.getTitle() == R.string.skin_tone_off_title) {
                    mode.setIcon(R.drawable.ic_beauty_switch_off);
                }
            }
        }
        super.onSlideModeClick(curIndex);
    }

    private void updateModeBeanIcon(int curIndex) {
        if (mModeList == null) {
            return;
        }
        // First pass: every known item gets its unselected icon, and auto and off go to their off
        // icons.
        for (ModeBean modeBean : mModeList) {
            switch (modeBean.getTitle()) {

            case R.string.skin_tone_a0_title:
                modeBean.setIcon(R.drawable.skin_tone_a0);
                break;
            case R.string.skin_tone_a1_title:
                modeBean.setIcon(R.drawable.skin_tone_a1);
                break;
            case R.string.skin_tone_a1_0_title:
                modeBean.setIcon(R.drawable.skin_tone_a1_0);
                break;
            case R.string.skin_tone_a2_title:
                modeBean.setIcon(R.drawable.skin_tone_a2);
                break;
            case R.string.skin_tone_a3_title:
                modeBean.setIcon(R.drawable.skin_tone_a3);
                break;
            case R.string.skin_tone_a4_title:
                modeBean.setIcon(R.drawable.skin_tone_a4);
                break;
            case R.string.skin_tone_a5_title:
                modeBean.setIcon(R.drawable.skin_tone_a5);
                break;
            case R.string.skin_tone_a5_0_title:
                modeBean.setIcon(R.drawable.skin_tone_a5_0);
                break;
            case R.string.skin_tone_auto_title:
                modeBean.setIcon(R.drawable.ic_skin_tone_auto_off);
                break;
            case R.string.skin_tone_off_title:
                modeBean.setIcon(R.drawable.ic_beauty_switch_off);
                break;
            default:
                break;
            }
        }

        // Second pass: only the item at curIndex gets its selected variant; off has none and keeps
        // the icon set above.
        ModeBean modeBean = mModeList.get(curIndex);
        switch (modeBean.getTitle()) {

        case R.string.skin_tone_a0_title:
            modeBean.setIcon(R.drawable.skin_tone_a0_selected);
            break;
        case R.string.skin_tone_a1_title:
            modeBean.setIcon(R.drawable.skin_tone_a1_selected);
            break;
        case R.string.skin_tone_a1_0_title:
            modeBean.setIcon(R.drawable.skin_tone_a1_0_selected);
            break;
        case R.string.skin_tone_a2_title:
            modeBean.setIcon(R.drawable.skin_tone_a2_selected);
            break;
        case R.string.skin_tone_a3_title:
            modeBean.setIcon(R.drawable.skin_tone_a3_selected);
            break;
        case R.string.skin_tone_a4_title:
            modeBean.setIcon(R.drawable.skin_tone_a4_selected);
            break;
        case R.string.skin_tone_a5_title:
            modeBean.setIcon(R.drawable.skin_tone_a5_selected);
            break;
        case R.string.skin_tone_a5_0_title:
            modeBean.setIcon(R.drawable.skin_tone_a5_0_selected);
            break;
        case R.string.skin_tone_auto_title:
            modeBean.setIcon(R.drawable.ic_skin_tone_auto_on);
            break;
        case R.string.skin_tone_off_title:
            break;
        default:
            break;
        }
    }

    /**
     * Left empty, so tone items get no progress circle setup.
     */
    @Override
    void initModeProgress(int index) {
    }

    public void setSkintoneSlideSettingListener(SkinToneSlideSettingListener listener) {
        this.mListener = listener;
    }

    private void initColorMap(Map<Integer, Integer> colorMap) {
        // Tag passed to the listener for each skin tone item
        colorMap.put(R.string.skin_tone_a0_title, 0);
        // Tags 0 to 5 follow a0 to a5, and the two extra tones a1_0 and a5_0 take 6 and 7.
        colorMap.put(R.string.skin_tone_a1_title, 1);
        colorMap.put(R.string.skin_tone_a2_title, 2);
        colorMap.put(R.string.skin_tone_a3_title, 3);
        colorMap.put(R.string.skin_tone_a4_title, 4);
        colorMap.put(R.string.skin_tone_a5_title, 5);
        colorMap.put(R.string.skin_tone_a1_0_title, 6);
        colorMap.put(R.string.skin_tone_a5_0_title, 7);
    }

    @Override
    public void restoreSlideView(int defaultItem, int defaultRuler, int defaultOnOffMode) {
        super.restoreSlideView(defaultItem, defaultRuler, defaultOnOffMode);
        // The highlighted index is defaultItem shifted by mLowSpaceItem - 1; e.g. defaultItem 3
        // with mLowSpaceItem 1 highlights index 3.
        updateModeBeanIcon(defaultItem + mLowSpaceItem - 1);
    }

    @Override
    public int getCurRulerValue() {
        // Returns the shared level instead of reading any ruler.
        return mCurrentValue;
    }

    @Override
    public void setCurRulerValue(int value) {
        mCurrentValue = value;
    }

    @Override
    public void updateSlideTopPrompt(int defaultItem) {
        // Nothing is shown for a null or empty prompt, e.g. after setValue received an unchanged
        // value.
        if (mTopPromptText == null || mTopPromptText.equals("")) {
            return;
        }
        // The off item shows its hint as is; tone items are prefixed with the skin-tone name and a
        // bullet, e.g. value 40 gives "name • 40".
        if (mModeList.get(defaultItem).getTitle() == R.string.skin_tone_off_title) {
            if (mOnSlideValueChangeListener != null) {
                mOnSlideValueChangeListener.onShowSlideTopPrompt(mTopPromptText);
            }
        } else {
            StringBuilder builder = new StringBuilder();
            builder.append(getResources().getString(R.string.skin_tone_name)).append(" \u2022 ").append(mTopPromptText);
            if (mOnSlideValueChangeListener != null) {
                mOnSlideValueChangeListener.onShowSlideTopPrompt(builder.toString());
            }
        }
    }

    @Override
    public void openSlideView() {
        // Reopens on the mode the slide view last held before the base class opens the view.
        mDefaultItem = mSlideModeView.getLastModeIndex();
        super.openSlideView();
    }

    /**
     * Callbacks for auto clicks, off toggles, tone level changes and exit; tag values come from
     * mColorMap.
     */
    public static interface SkinToneSlideSettingListener {
        public void onAutoSkinToneClick();

        /**
         * switchOn is the off item's new state, and tag and level describe the last tone item, or
         * 0 when it was not a tone.
         */
        public void onSkinToneOffClick(boolean switchOn, boolean showSwitchBar, int tag, int level);

        public void onColorLevelChanged(int tag, int level);

        public void onSkinToneExitClick();
    }

}

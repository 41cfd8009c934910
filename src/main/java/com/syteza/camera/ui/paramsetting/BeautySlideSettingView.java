/*
 * Drives the beauty slide panel of the camera: each slide item is matched by its title string
 * resource either to a stored beauty level or to the beauty and AI-beauty switches. Reads and
 * writes go through a SettingsManager under the current setting scope, which
 * setCurrentSettingScope sets; several methods return early while no scope is set. The base class
 * calls initSlideRulerView, updateRulerBean, updateRulerView, initModeProgress and setValue to
 * build and refresh rulers and circles. Click and slide callbacks toggle the switches and report
 * changes through BeautySlideSettingListener. Rulers and mode items share one index, because
 * initSlideRulerView builds one ruler per mode item in the same order.
 */
package com.syteza.camera.ui.paramsetting;

import android.content.Context;
import android.util.AttributeSet;

import com.syteza.camera.R;
import com.syteza.camera.app.AppFeatures;
import com.syteza.camera.app.CameraServicesImpl;
import com.syteza.camera.developer.common.ApiHelper;
import com.syteza.camera.developer.debug.Log;
import com.syteza.camera.settings.SettingsManager;
import com.syteza.camera.ui.slide.ModeBean;
import com.syteza.camera.ui.slide.ModeItemView;
import com.syteza.camera.ui.slide.RulerBean;

public class BeautySlideSettingView extends BaseSlideSettingView {
    private static final Log.Tag TAG = new Log.Tag("BeautySlideSettingView");

    /**
     * Host callbacks: switch changes are reported together with the scope they apply to, and
     * onBeautyItemSelected receives a string resource that describes the change.
     */
    public interface BeautySlideSettingListener {
        /**
         * 美颜开关值发生改变
         */
        void onBeautySwitchChanged(boolean isOn, String settingScope);

        /**
         * 美肤点击
         */
        void onBeautyWhiteClick();

        /**
         * 美颜信息更新
         * @param stringRes 字符串资源Id
         */
        void onBeautyItemSelected(int stringRes);
    }

    /**
     * Bounds shared by every level ruler; the span max - min is the divisor that turns a stored
     * level into circle progress, so a level of 40 draws as 0.4.
     */
    private static final int BEAUTY_MIN_LEVEL = 0;
    private static final int BEAUTY_MAX_LEVEL = 100;
    private BeautySlideSettingListener mListener;
    /**
     * Guards updateParams so that it runs only for the first scope passed to
     * setCurrentSettingScope.
     */
    private boolean mParamInitialized = false;
    private SettingsManager mSettingsManager;
    /**
     * Stays null until setCurrentSettingScope runs; updateRulerBean, initModeProgress and
     * onNoRulerItemClicked do nothing while it is null.
     */
    private String mCurrentSettingScope;
    /**
     * True when the scope ends with "camera_1"; it is passed to every getBeautyLevel read.
     */
    private boolean mIsFrontCamera = false;
    /**
     * Set when a new scope differs from the previous one, ignoring case; that triggers a refresh
     * of every bean.
     */
    private boolean mCameraChanged = false;

    /**
     * 为true时美肤项不使用滑动刻度，点击后交由监听器处理
     */
    private final boolean mSkinToneSupport =
            AppFeatures.supported(AppFeatures.Feature.SKIN_TONE_SUPPORT) && ApiHelper.isRow();

    public BeautySlideSettingView(Context context) {
        super(context);
    }

    public BeautySlideSettingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The switch, slide and click paths call the listener without a null check, so it has to be
     * set before the panel handles input.
     */
    public void setBeautySlideSettingListener(BeautySlideSettingListener listener) {
        mListener = listener;
    }

    /**
     * Adds rulers in mode order so that a position indexes both lists; the six level items get a
     * NORMAL_RULER over 0–100, and every other title, such as the on/off and AI switches, gets a
     * default RulerBean as a placeholder.
     */
    @Override
    void initSlideRulerView() {
        for (ModeBean item : mModeList) {
            switch (item.getTitle()) {
                case R.string.str_beauty_skining:
                case R.string.str_beauty_sebum_clear:
                case R.string.str_beauty_white:
                case R.string.str_beauty_hairline:
                case R.string.str_beauty_big_eye:
                case R.string.str_beauty_thin_face:
                    RulerBean baseRuler = new RulerBean(item.getTitle(), RulerBean.TYPE.NORMAL_RULER, BEAUTY_MIN_LEVEL, BEAUTY_MAX_LEVEL, null);
                    mRulerList.add(baseRuler);
                    break;
                default:
                    mRulerList.add(new RulerBean());
            }
        }
    }

    /**
     * Loads the stored level into the ruler before passing it to the slide view, so the view shows
     * the persisted value.
     */
    @Override
    void updateRulerView(int position) {
        updateRulerBean(position);
        mSlideModeView.updateRulerView(mRulerList.get(position));
    }

    /**
     * Stores a level for the ruler at position, but only when it differs from the stored one. It
     * then redraws the center circle and top prompt and records in mValueChange whether a write
     * happened, before the base class runs.
     */
    @Override
    protected void setValue(int position, boolean reset, int value) {
        // Skips the update when there is no ruler list or position is larger than its size.
        if (mRulerList == null || mRulerList.size() < position) {
            return;
        }
        RulerBean rulerBean = mRulerList.get(position);
        int title = rulerBean.getTitle();
        boolean valueChanged = false;
        // Every level item follows the same pattern under its own preference key: compare, write
        // if changed, then draw progress as value / (max - min); for example 75 gives 0.75 with
        // the label "75".
        switch (title) {
            case R.string.str_beauty_skining:
                // 减少setting写入次数，数值变化时才写入
                boolean skinningValueChanged = (mSettingsManager.getBeautyLevel(mCurrentSettingScope, "pref_beauty_skinning_level", mIsFrontCamera) != value);
                if (skinningValueChanged) {
                    mSettingsManager.set(mCurrentSettingScope, "pref_beauty_skinning_level", value);
                }
                valueChanged = skinningValueChanged;
                mSlideModeView.updateCircle(ModeBean.CIRCLE_TYPE.PROGRESS_CIRCLE, (float) value / (rulerBean.max - rulerBean.min), 0, Integer.toString(value));
                mTopPromptText = Integer.toString(value);
                break;
            case R.string.str_beauty_sebum_clear:
                boolean sebumValueChanged = (mSettingsManager.getBeautyLevel(mCurrentSettingScope, "pref_beauty_sebum_clear_level", mIsFrontCamera) != value);
                if (sebumValueChanged) {
                    mSettingsManager.set(mCurrentSettingScope, "pref_beauty_sebum_clear_level", value);
                }
                valueChanged = sebumValueChanged;
                mSlideModeView.updateCircle(ModeBean.CIRCLE_TYPE.PROGRESS_CIRCLE, (float) value / (rulerBean.max - rulerBean.min), 0, Integer.toString(value));
                mTopPromptText = Integer.toString(value);
                break;
            // Under skin tone support this item takes no value here, so valueChanged stays false
            // and neither the circle nor the prompt changes.
            case R.string.str_beauty_white:
                if (mSkinToneSupport) {
                    // 美肤不在这里调节，点击美肤时交由监听器处理
                    break;
                }
                boolean whiteValueChanged = (mSettingsManager.getBeautyLevel(mCurrentSettingScope, "pref_beauty_white_level", mIsFrontCamera) != value);
                if (whiteValueChanged) {
                    mSettingsManager.set(mCurrentSettingScope, "pref_beauty_white_level", value);
                }
                valueChanged = whiteValueChanged;
                mSlideModeView.updateCircle(ModeBean.CIRCLE_TYPE.PROGRESS_CIRCLE, (float) value / (rulerBean.max - rulerBean.min), 0, Integer.toString(value));
                mTopPromptText = Integer.toString(value);
                break;
            case R.string.str_beauty_hairline:
                boolean hairLineValueChanged = (mSettingsManager.getBeautyLevel(mCurrentSettingScope, "pref_beauty_hair_line_level", mIsFrontCamera) != value);
                if (hairLineValueChanged) {
                    mSettingsManager.set(mCurrentSettingScope, "pref_beauty_hair_line_level", value);
                }
                valueChanged = hairLineValueChanged;
                mSlideModeView.updateCircle(ModeBean.CIRCLE_TYPE.PROGRESS_CIRCLE, (float) value / (rulerBean.max - rulerBean.min), 0, Integer.toString(value));
                mTopPromptText = Integer.toString(value);
                break;
            case R.string.str_beauty_big_eye:
                boolean bigEyeValueChanged = (mSettingsManager.getBeautyLevel(mCurrentSettingScope, "pref_beauty_big_eye_level", mIsFrontCamera) != value);
                if (bigEyeValueChanged) {
                    mSettingsManager.set(mCurrentSettingScope, "pref_beauty_big_eye_level", value);
                }
                valueChanged = bigEyeValueChanged;
                mSlideModeView.updateCircle(ModeBean.CIRCLE_TYPE.PROGRESS_CIRCLE, (float) value / (rulerBean.max - rulerBean.min), 0, Integer.toString(value));
                mTopPromptText = Integer.toString(value);
                break;
            case R.string.str_beauty_thin_face:
                boolean thinFaceValueChanged = (mSettingsManager.getBeautyLevel(mCurrentSettingScope, "pref_beauty_face_thin_level", mIsFrontCamera) != value);
                if (thinFaceValueChanged) {
                    mSettingsManager.set(mCurrentSettingScope, "pref_beauty_face_thin_level", value);
                }
                valueChanged = thinFaceValueChanged;
                mSlideModeView.updateCircle(ModeBean.CIRCLE_TYPE.PROGRESS_CIRCLE, (float) value / (rulerBean.max - rulerBean.min), 0, Integer.toString(value));
                mTopPromptText = Integer.toString(value);
                break;
            // Switch items and any other titles leave valueChanged false.
            default:
                break;
        }
        // Set before the base call so that the flag describes this call's write.
        mValueChange = valueChanged;
        super.setValue(position, reset, value);
    }

    /**
     * Copies the stored level into the current value of the ruler at dex. It does nothing until a
     * scope is set and fetches the settings manager on first use if none is stored yet.
     */
    @Override
    void updateRulerBean(int dex) {
        if (mCurrentSettingScope == null) return;
        if (mSettingsManager == null)
            mSettingsManager = CameraServicesImpl.instance().getSettingsManager();
        RulerBean rulerBean = mRulerList.get(dex);
        int title = rulerBean.getTitle();
        // Titles without a case, such as the switches, leave the ruler untouched.
        switch (title) {
            case R.string.str_beauty_skining:
                rulerBean.setCurValue(mSettingsManager.getBeautyLevel(mCurrentSettingScope, "pref_beauty_skinning_level", mIsFrontCamera));
                break;
            case R.string.str_beauty_sebum_clear:
                rulerBean.setCurValue(mSettingsManager.getBeautyLevel(mCurrentSettingScope, "pref_beauty_sebum_clear_level", mIsFrontCamera));
                break;
            // Under skin tone support the white ruler keeps whatever current value it already has.
            case R.string.str_beauty_white:
                if (mSkinToneSupport) {
                    break;
                }
                rulerBean.setCurValue(mSettingsManager.getBeautyLevel(mCurrentSettingScope, "pref_beauty_white_level", mIsFrontCamera));
                break;
            case R.string.str_beauty_hairline:
                rulerBean.setCurValue(mSettingsManager.getBeautyLevel(mCurrentSettingScope, "pref_beauty_hair_line_level", mIsFrontCamera));

                break;
            case R.string.str_beauty_big_eye:
                rulerBean.setCurValue(mSettingsManager.getBeautyLevel(mCurrentSettingScope, "pref_beauty_big_eye_level", mIsFrontCamera));
                break;
            case R.string.str_beauty_thin_face:
                rulerBean.setCurValue(mSettingsManager.getBeautyLevel(mCurrentSettingScope, "pref_beauty_face_thin_level", mIsFrontCamera));
                break;
        }
    }

    /**
     * Clears the item's drawable and text, then picks its circle. The on/off and AI switches get
     * none, the white item gets a yellow circle under skin tone support, and each level item gets
     * a progress circle filled to level / (max - min).
     */
    @Override
    void initModeProgress(int dex) {
        // The null-scope guard also ensures the settings manager is present, because
        // setCurrentSettingScope, the only place that sets the scope, stores the manager first.
        if (mRulerList == null || mRulerList.size() < dex || mCurrentSettingScope == null)
            return;
        RulerBean rule = mRulerList.get(dex);
        // Takes the mode item at the same index as the ruler, relying on the one-to-one order
        // built in initSlideRulerView.
        ModeBean mode = mModeList.get(dex);
        int title = mode.getTitle();
        mode.setDrawable(0);
        mode.setText(null);
        switch (title) {
            case R.string.str_beauty_on_off: // 美颜开关
                mode.setCircleType(ModeBean.CIRCLE_TYPE.NO_CIRCLE);
                break;
            case R.string.str_beauty_ai: // ai美颜
                mode.setCircleType(ModeBean.CIRCLE_TYPE.NO_CIRCLE);
                break;
            case R.string.str_beauty_white: // 美肤/美白
                if (mSkinToneSupport) {
                    // 支持肤色功能时美肤项只显示黄色圆圈
                    mode.setCircleType(ModeBean.CIRCLE_TYPE.YELLOW_CIRCLE);
                    break;
                } else {
                    int value = mSettingsManager.getBeautyLevel(mCurrentSettingScope, "pref_beauty_white_level", mIsFrontCamera);
                    mode.setCircleType(ModeBean.CIRCLE_TYPE.PROGRESS_CIRCLE);
                    mode.setProgress((float) value / (rule.max - rule.min));
                    break;
                }
            case R.string.str_beauty_skining: // 磨皮
                // value is declared in this case and reused by the cases below; that compiles
                // because the whole switch body is one scope, and each case assigns it before
                // reading it.
                int value = mSettingsManager.getBeautyLevel(mCurrentSettingScope, "pref_beauty_skinning_level", mIsFrontCamera);
                mode.setCircleType(ModeBean.CIRCLE_TYPE.PROGRESS_CIRCLE);
                mode.setProgress((float) value / (rule.max - rule.min));
                break;
            case R.string.str_beauty_sebum_clear: // 去油光
                value = mSettingsManager.getBeautyLevel(mCurrentSettingScope, "pref_beauty_sebum_clear_level", mIsFrontCamera);
                mode.setCircleType(ModeBean.CIRCLE_TYPE.PROGRESS_CIRCLE);
                mode.setProgress((float) value / (rule.max - rule.min));
                break;
            case R.string.str_beauty_hairline: // 发际线
                value = mSettingsManager.getBeautyLevel(mCurrentSettingScope, "pref_beauty_hair_line_level", mIsFrontCamera);
                mode.setCircleType(ModeBean.CIRCLE_TYPE.PROGRESS_CIRCLE);
                mode.setProgress((float) value / (rule.max - rule.min));
                break;
            case R.string.str_beauty_big_eye: // 大眼
                value = mSettingsManager.getBeautyLevel(mCurrentSettingScope, "pref_beauty_big_eye_level", mIsFrontCamera);
                mode.setCircleType(ModeBean.CIRCLE_TYPE.PROGRESS_CIRCLE);
                mode.setProgress((float) value / (rule.max - rule.min));
                break;
            case R.string.str_beauty_thin_face: // 瘦脸
                value = mSettingsManager.getBeautyLevel(mCurrentSettingScope, "pref_beauty_face_thin_level", mIsFrontCamera);
                mode.setCircleType(ModeBean.CIRCLE_TYPE.PROGRESS_CIRCLE);
                mode.setProgress((float) value / (rule.max - rule.min));
                break;
        }
    }

    /**
     * 更新所有值
     */
    public void updateAllBeans() {
        // Refreshes every ruler's current value first, then every item circle; both passes read
        // from the current scope, so the caller sets the scope beforehand.
        for (int i = 0; i < mRulerList.size(); i++) {
            updateRulerBean(i);
        }
        for (int i = 0; i < mModeList.size(); i++) {
            initModeProgress(i);
        }
    }

    /**
     * Restores the last selected item, loads and shows its ruler, and shows the parameter view
     * only when that item has a ruler.
     */
    @Override
    public void openSlideView() {
        mSlideModeView.setDefaultItem(mSlideModeView.getLastModeIndex(), mLowSpaceItem, mHighSpaceItem);
        updateRulerBean(mSlideModeView.getCurRuler());
        updateRulerView(mSlideModeView.getCurRuler());
        if (mSlideStyle == 3) {
            mSlideModeView.setSlideModeStatus(ModeItemView.SLIDE_MODE_UNSELECTED);
        }

        // Items without a ruler, such as the switches, hide the parameter view.
        if (hasRulerView(mSlideModeView.getLastModePosition())) {
            mSlideModeView.showSlideParamsView(false);
        } else {
            mSlideModeView.hideSlideParamsView(false);
        }
        // The manager is stored last; the updateRulerBean calls above fetch it themselves while it
        // is still null.
        mSettingsManager = CameraServicesImpl.instance().getSettingsManager();
    }

    /**
     * Every visibility change, showing or hiding, also puts the slide items into the disabled
     * status; the scope and switch handlers set the status again later.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // 美颜按钮置为不可用状态
        mSlideModeView.setSlideModeStatus(ModeItemView.SLIDE_MODE_DISABLE);
    }

    /**
     * 更新当前设置作用域，并刷新美颜开关与ai美颜的图标和状态
     */
    @Override
    public void setCurrentSettingScope(String settingScope) {
        // The manager is fetched before anything reads a setting.
        if (mSettingsManager == null) {
            mSettingsManager = CameraServicesImpl.instance().getSettingsManager();
        }
        // The front-camera flag comes from the scope suffix and is used by every later level read.
        mIsFrontCamera = settingScope.endsWith("camera_1");
        // A change is detected only against an earlier scope, so the first call never runs
        // updateAllBeans; the comparison ignores case.
        mCameraChanged = (mCurrentSettingScope != null && !mCurrentSettingScope.equalsIgnoreCase(settingScope));
        mCurrentSettingScope = settingScope;
        if (mCameraChanged) {
            updateAllBeans();
        }
        // updateParams runs once, for the first scope that arrives.
        if (!mParamInitialized) {
            updateParams();
            mParamInitialized = true;
        }
        // 美颜按钮状态
        if (mSettingsManager.isBeautyFaceOn(mCurrentSettingScope)) {
            // With beauty on, the on/off item gets ic_beauty_switch_off and the AI icon follows
            // the AI setting; with beauty off, it gets ic_beauty_switch_on and the AI-off icon
            // whatever the AI setting is.
            updateModeBeanIcon(R.string.str_beauty_on_off, R.drawable.ic_beauty_switch_off);
            int beautyAIIcon = mSettingsManager.isBeautyAIOn(mCurrentSettingScope) ? R.drawable.ic_beauty_ai_on
                    : R.drawable.ic_beauty_ai_off;
            updateModeBeanIcon(R.string.str_beauty_ai, beautyAIIcon);
        } else {
            updateModeBeanIcon(R.string.str_beauty_on_off, R.drawable.ic_beauty_switch_on);
            updateModeBeanIcon(R.string.str_beauty_ai, R.drawable.ic_beauty_ai_off);
        }
        // The items are disabled whenever AI beauty is on and unselected otherwise; only the AI
        // setting decides this.
        mSlideModeView.setSlideModeStatus(mSettingsManager.isBeautyAIOn(mCurrentSettingScope) ? ModeItemView.SLIDE_MODE_DISABLE : ModeItemView.SLIDE_MODE_UNSELECTED);
    }

    /**
     * 设置镜像
     */
    public void setMirror(boolean isMirror) {
        mSlideModeView.setMirror(isMirror);
    }

    /**
     * After base handling, toggles AI beauty or the beauty switch for the clicked item according
     * to its stored setting; other titles do nothing here.
     */
    @Override
    public void onNoRulerItemClicked(int position) {
        super.onNoRulerItemClicked(position);
        // Returns when there are no items, when position is larger than the list size, or when no
        // scope is set yet.
        if (mModeList == null || mModeList.size() < position || mCurrentSettingScope == null) {
            return;
        }
        ModeBean slideItem = mModeList.get(position);
        switch (slideItem.getTitle()) {
            case R.string.str_beauty_ai:               // ai美颜
                if (mSettingsManager.isBeautyAIOn(mCurrentSettingScope)) {
                    turnOffAIBeauty();
                } else {
                    turnOnAIBeauty();
                }
                break;
            case R.string.str_beauty_on_off: // 美颜开关
                if (mSettingsManager.isBeautyFaceOn(mCurrentSettingScope)) {
                    turnOffBeauty();
                } else {
                    turnOnBeauty();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Redraws the center circle from the stored level without writing anything, using the same
     * value / (max - min) mapping as setValue; the white item is skipped under skin tone support.
     */
    private void updateCenterParams(int position) {
        if (mRulerList == null || mRulerList.size() < position) {
            return;
        }
        RulerBean rulerBean = mRulerList.get(position);
        switch (rulerBean.getTitle()) {
            case R.string.str_beauty_skining:
                int value = mSettingsManager.getBeautyLevel(mCurrentSettingScope, "pref_beauty_skinning_level", mIsFrontCamera);
                mSlideModeView.updateCircle(ModeBean.CIRCLE_TYPE.PROGRESS_CIRCLE, (float) value / (rulerBean.max - rulerBean.min), 0, Integer.toString(value));
                break;
            case R.string.str_beauty_sebum_clear:
                value = mSettingsManager.getBeautyLevel(mCurrentSettingScope, "pref_beauty_sebum_clear_level", mIsFrontCamera);
                mSlideModeView.updateCircle(ModeBean.CIRCLE_TYPE.PROGRESS_CIRCLE, (float) value / (rulerBean.max - rulerBean.min), 0, Integer.toString(value));
                break;
            case R.string.str_beauty_white:
                if (mSkinToneSupport) {
                    break;
                }
                value = mSettingsManager.getBeautyLevel(mCurrentSettingScope, "pref_beauty_white_level", mIsFrontCamera);
                mSlideModeView.updateCircle(ModeBean.CIRCLE_TYPE.PROGRESS_CIRCLE, (float) value / (rulerBean.max - rulerBean.min), 0, Integer.toString(value));
                break;
            case R.string.str_beauty_hairline:
                value = mSettingsManager.getBeautyLevel(mCurrentSettingScope, "pref_beauty_hair_line_level", mIsFrontCamera);
                mSlideModeView.updateCircle(ModeBean.CIRCLE_TYPE.PROGRESS_CIRCLE, (float) value / (rulerBean.max - rulerBean.min), 0, Integer.toString(value));
                break;
            case R.string.str_beauty_big_eye:
                value = mSettingsManager.getBeautyLevel(mCurrentSettingScope, "pref_beauty_big_eye_level", mIsFrontCamera);
                mSlideModeView.updateCircle(ModeBean.CIRCLE_TYPE.PROGRESS_CIRCLE, (float) value / (rulerBean.max - rulerBean.min), 0, Integer.toString(value));
                break;
            case R.string.str_beauty_thin_face:
                value = mSettingsManager.getBeautyLevel(mCurrentSettingScope, "pref_beauty_face_thin_level", mIsFrontCamera);
                mSlideModeView.updateCircle(ModeBean.CIRCLE_TYPE.PROGRESS_CIRCLE, (float) value / (rulerBean.max - rulerBean.min), 0, Integer.toString(value));
                break;
            default:
                break;
        }
    }

    /**
     * 切换滑动项；支持肤色功能时切换到美肤交由监听器处理
     */
    @Override
    public void onSlideModeChange(int position) {
        // Sliding onto the white item under skin tone support goes straight to the listener, so no
        // base handling, switch update or prompt update follows.
        if (mSkinToneSupport && mModeList.get(position).getTitle() == R.string.str_beauty_white) {
            mListener.onBeautyWhiteClick();
            return;
        }
        // updateBeautySwitcher reads the slide status, so it runs after the base class has handled
        // the change.
        super.onSlideModeChange(position);
        updateBeautySwitcher(position);
        updateSlideTopPrompt(position);
    }

    /**
     * 点击滑动项；支持肤色功能时点击美肤交由监听器处理
     */
    @Override
    public void onSlideModeClick(int position) {
        // Clicking the white item under skin tone support still runs base handling and the
        // switcher before the listener takes over, but draws no progress, center circle or prompt.
        if (mSkinToneSupport && mModeList.get(position).getTitle() == R.string.str_beauty_white) {
            super.onSlideModeClick(position);
            updateBeautySwitcher(position);
            mListener.onBeautyWhiteClick();
            return;
        }
        // Order: base selection, then the switches, then the item circle, center circle and top
        // prompt from stored settings.
        super.onSlideModeClick(position);
        updateBeautySwitcher(position);
        initModeProgress(position);
        updateCenterParams(position);
        updateSlideTopPrompt(position);
    }

    /**
     * 开启美颜
     */
    private void turnOnBeauty() {
        // Reports the switch to the listener before storing "on", then restores the AI icon from
        // the AI setting, and disables the items if AI is on or leaves them unselected otherwise.
        mListener.onBeautySwitchChanged(true, mCurrentSettingScope);
        mSettingsManager.set(mCurrentSettingScope, "pref_beauty_face_key", "on");
        updateModeBeanIcon(R.string.str_beauty_on_off, R.drawable.ic_beauty_switch_off);
        int beautyAIIcon = mSettingsManager.isBeautyAIOn(mCurrentSettingScope) ? R.drawable.ic_beauty_ai_on
                : R.drawable.ic_beauty_ai_off;
        updateModeBeanIcon(R.string.str_beauty_ai, beautyAIIcon);
        mListener.onBeautyItemSelected(R.string.beauty_face_button_on_desc);
        mSlideModeView.setSlideModeStatus(mSettingsManager.isBeautyAIOn(mCurrentSettingScope) ? ModeItemView.SLIDE_MODE_DISABLE : ModeItemView.SLIDE_MODE_UNSELECTED);
    }

    private void turnOffBeauty() {
        // Hides the slide prompt first, then reports and stores "off"; the AI icon shows off while
        // the stored AI setting is left as it is, and every item is disabled.
        onHideSlidePrompt();
        mListener.onBeautySwitchChanged(false, mCurrentSettingScope);
        mSettingsManager.set(mCurrentSettingScope, "pref_beauty_face_key", "off");
        updateModeBeanIcon(R.string.str_beauty_on_off, R.drawable.ic_beauty_switch_on);
        updateModeBeanIcon(R.string.str_beauty_ai, R.drawable.ic_beauty_ai_off);
        mListener.onBeautyItemSelected(R.string.beauty_face_button_off_desc);
        mSlideModeView.setSlideModeStatus(ModeItemView.SLIDE_MODE_DISABLE);
    }

    /**
     * 开启ai美颜
     */
    private void turnOnAIBeauty() {
        // Stores AI on and disables the items; if beauty itself is off it is switched on as well,
        // so enabling AI leaves both settings on.
        mSettingsManager.set(mCurrentSettingScope, "pref_beauty_ai_key", "on");
        updateModeBeanIcon(R.string.str_beauty_ai, R.drawable.ic_beauty_ai_on);
        mListener.onBeautyItemSelected(R.string.beauty_ai_button_on_desc);
        mSlideModeView.setSlideModeStatus(ModeItemView.SLIDE_MODE_DISABLE);
        if (!mSettingsManager.isBeautyFaceOn(mCurrentSettingScope)) {
            mListener.onBeautySwitchChanged(true, mCurrentSettingScope);
            mSettingsManager.set(mCurrentSettingScope, "pref_beauty_face_key", "on");
            updateModeBeanIcon(R.string.str_beauty_on_off, R.drawable.ic_beauty_switch_off);
        }
    }

    /**
     * 关闭ai美颜
     */
    private void turnOffAIBeauty() {
        // With beauty off, this click switches beauty on and shows the AI icon as on, then returns
        // without writing the AI setting; only when beauty is already on is AI stored off and the
        // items set to unselected.
        if (!mSettingsManager.isBeautyFaceOn(mCurrentSettingScope)) {
            mListener.onBeautySwitchChanged(true, mCurrentSettingScope); // 美颜未开启时先开启美颜
            mSettingsManager.set(mCurrentSettingScope, "pref_beauty_face_key", "on");
            updateModeBeanIcon(R.string.str_beauty_on_off, R.drawable.ic_beauty_switch_off);
            updateModeBeanIcon(R.string.str_beauty_ai, R.drawable.ic_beauty_ai_on);
            mSlideModeView.setSlideModeStatus(ModeItemView.SLIDE_MODE_DISABLE);
            return;
        }
        mSettingsManager.set(mCurrentSettingScope, "pref_beauty_ai_key", "off");
        updateModeBeanIcon(R.string.str_beauty_ai, R.drawable.ic_beauty_ai_off);
        mListener.onBeautyItemSelected(R.string.beauty_ai_button_off_desc);
        mSlideModeView.setSlideModeStatus(ModeItemView.SLIDE_MODE_UNSELECTED);
    }

    /**
     * Acts only when the touched item ended up selected: the switch item turns beauty off, the AI
     * item turns AI on, and any level item takes the branch below.
     */
    private void updateBeautySwitcher(int position) {
        if (mSettingsManager == null || mListener == null || mSlideModeView == null) {
            return;
        }
        // An unselected or disabled status means no switch change, for example after AI beauty has
        // disabled the items.
        if (mSlideModeView.getSlideModeStatus() != ModeItemView.SLIDE_MODE_SELECTED) {
            return;
        }
        // 点击美颜开关
        if (mModeList.get(position).getTitle() == R.string.str_beauty_on_off) {
            turnOffBeauty();
        } else if (mModeList.get(position).getTitle() == R.string.str_beauty_ai) { // 点击ai美颜
            turnOnAIBeauty();
        } else {        // 非点击美颜开关或ai美颜的时候开启美颜，并关闭ai美颜
            if (!mSettingsManager.isBeautyFaceOn(mCurrentSettingScope)) {
                mListener.onBeautySwitchChanged(true, mCurrentSettingScope); // 美颜未开启时先开启美颜
                mSettingsManager.set(mCurrentSettingScope, "pref_beauty_face_key", "on");
                updateModeBeanIcon(R.string.str_beauty_on_off, R.drawable.ic_beauty_switch_off);
            }
            // AI is turned off in both icon and setting without calling onBeautyItemSelected.
            if (mSettingsManager.isBeautyAIOn(mCurrentSettingScope)) {
                updateModeBeanIcon(R.string.str_beauty_ai, R.drawable.ic_beauty_ai_off);
                mSettingsManager.set(mCurrentSettingScope, "pref_beauty_ai_key", "off");
            }
        }
    }

    /**
     * Sets the icon on each item with the given title and sends the whole list to the slide view
     * after each match; when no title matches, nothing is sent.
     */
    private void updateModeBeanIcon(int title, int icon) {
        for (ModeBean bean : mModeList) {
            if (bean.getTitle() == title) {
                bean.setIcon(icon);
                mSlideModeView.setData(mModeList);
            }
        }
    }
}

/*
 * Drives a camera's manual-parameter slide bar. For each mode in mModeList it builds a matching
 * ruler from the ranges and allowed values that ManualSettingManager reports, then moves values
 * both ways between those rulers and the manager. initSlideRulerView has to run first, because
 * updateRulerBean, setValue and initModeProgress look up mRulerList and mModeList by the same
 * position and branch on each ruler's title string resource. setValue writes a slider position to
 * the manager, records whether anything changed and refreshes the circle and prompt text. EV is
 * kept apart from manual ISO and manual shutter, using mSettingList to find each mode's position.
 */
package com.syteza.camera.ui.paramsetting;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;

import com.syteza.camera.R;
import com.syteza.camera.module.manual.ManualSettingManager;
import com.syteza.camera.ui.slide.ModeBean;
import com.syteza.camera.ui.slide.RulerBean;

import java.util.HashMap;
import java.util.List;

public class ManualSettingView extends BaseSlideSettingView{

    /**
     * Maps each positive mode title resource id to its index in mModeList. initSlideRulerView
     * fills it, and resetExposureValue and autoExposeTimeISO read it to find the EV, ISO and
     * shutter modes without scanning the list.
     */
    private HashMap<Integer, Integer> mSettingList = new HashMap<>();
    /**
     * Position of the mode last passed to onSlideModeChange; disableSlideBar reads it to decide
     * whether the EV ruler must stay locked.
     */
    private int mCurrentModePos ;
    /**
     * Ruler span for manual focus: the whole reported focus range is scaled onto 80 ruler units,
     * both when writing in setValue and when reading in updateRulerBean.
     */
    private static final int MAX_FOCUS_DISTANCE_UI = 80;
    public ManualSettingView(Context context) {
        super(context);
    }

    public ManualSettingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initSlideRulerView(){
        // Emptied before the loop so positions left over from an earlier mode list cannot point at
        // the wrong mode.
        if (mSettingList == null ){
            mSettingList = new HashMap<>();
        }else{
            mSettingList.clear();
        }
        // Each iteration appends exactly one RulerBean, in mode order, including the empty
        // fallbacks. That keeps ruler i paired with mode i for every position-based lookup in this
        // class.
        for (ModeBean mModeBean:mModeList){
            // Only positive ids are recorded, so a mode whose title is 0 or below is never found
            // by the EV, ISO or shutter lookups.
            if (mModeBean.getTitle() > 0){
                mSettingList.put(mModeBean.getTitle(), mModeList.indexOf(mModeBean));
            }
            switch (mModeBean.getTitle()){
                // Metering ruler has one step per allowed metering mode, covering positions
                // 0..len-1, and each step has its own icon. For example, three allowed modes give
                // a ruler from 0 to 2 with three drawables.
                case R.string.str_manual_ae: {
                    List<?> list = ManualSettingManager.getAllowedValues(ManualSettingManager.EXPOSURE_METERING);
                    int len = list.size();
                    Drawable drawable[] = new Drawable[len];
                    for (int i = 0; i < len; i++){
                        drawable[i] = getResources().getDrawable(ManualSettingManager.getResource(
                                ManualSettingManager.EXPOSURE_METERING, (Integer) list.get(i)).mDrawable);
                    }
                    mRulerList.add(new RulerBean(mModeBean.getTitle(), RulerBean.TYPE.AREA_RULER, 0, len-1, drawable));
                    break;
                }
                case R.string.str_manual_ev:
                    // The EV ruler uses the reported float range truncated to ints, so a range of
                    // -2.0..2.0 gives a ruler from -2 to 2. With no range, an empty RulerBean
                    // still fills the slot.
                    if (ManualSettingManager.getRange(ManualSettingManager.EXPOSURE_VALUE) != null) {
                        int min = ((Float) ManualSettingManager.getRange(ManualSettingManager.EXPOSURE_VALUE).getLower()).intValue();
                        int max = ((Float) ManualSettingManager.getRange(ManualSettingManager.EXPOSURE_VALUE).getUpper()).intValue();
                        mRulerList.add(new RulerBean(mModeBean.getTitle(), RulerBean.TYPE.NORMAL_RULER, min, max, null));
                    }else {
                        mRulerList.add(new RulerBean());
                    }
                    break;
                case R.string.str_manual_iso: {
                    // Ruler positions are indexes into the allowed ISO list, not ISO numbers;
                    // setValue maps an index back to the value. With five allowed values the ruler
                    // runs from 0 to 4.
                    int max = ManualSettingManager.getAllowedValues(ManualSettingManager.ISO).size() - 1;
                    Drawable drawable[] = new Drawable[1];
                    drawable[0] = getResources().getDrawable(R.drawable.ic_wb_auto);
                    mRulerList.add(new RulerBean(mModeBean.getTitle(), RulerBean.TYPE.AREA_RULER, 0, max, drawable));
                    break;
                }
                case R.string.str_manual_mf:{
                    Drawable drawable[] = new Drawable[1];
                    drawable[0] = getResources().getDrawable(R.drawable.ic_wb_auto);
                    // Focus uses a mixed ruler: an auto area with one icon, plus a numeric part
                    // from the truncated lower focus bound up to 80.
                    if (ManualSettingManager.getRange(ManualSettingManager.MANUAL_FOCUS) != null) {
                        int min = (int) ((Float) (ManualSettingManager.getRange(ManualSettingManager.MANUAL_FOCUS)).getLower()).floatValue();
                        mRulerList.add(new RulerBean(mModeBean.getTitle(), RulerBean.TYPE.MIX_RULER, min, MAX_FOCUS_DISTANCE_UI, 0, 0, drawable));

                    }else {
                        mRulerList.add(new RulerBean());
                    }
                    break;
                }
                case R.string.str_manual_s: {
                    // Same scheme as ISO: ruler positions index the allowed exposure-time list,
                    // from 0 to size - 1.
                    int max = ManualSettingManager.getAllowedValues(ManualSettingManager.EXPOSURE_TIME).size() - 1;
                    Drawable drawable[] = new Drawable[1];
                    drawable[0] = getResources().getDrawable(R.drawable.ic_wb_auto);
                    mRulerList.add(new RulerBean(mModeBean.getTitle(), RulerBean.TYPE.AREA_RULER, 0, max, drawable));
                    break;
                }
                case R.string.str_manual_wb: {
                    List<?> list = ManualSettingManager.getAllowedValues(ManualSettingManager.WHITE_BALANCE);
                    int len = list.size();
                    int max = len - 1;
                    // One extra slot holds the manual icon, so the area part has len preset icons
                    // followed by the manual one. Preset indexes run from 0 to len-1, and the
                    // numeric part spans the manual white-balance range.
                    Drawable drawable[] = new Drawable[len + 1];
                    for (int i = 0; i < len; i++) {
                        drawable[i] = getResources().getDrawable(ManualSettingManager.getResource(
                                ManualSettingManager.WHITE_BALANCE, (Integer) list.get(i)).mDrawable);
                    }
                    drawable[len] = getResources().getDrawable(R.drawable.ic_wb_manual);
                    if (ManualSettingManager.getRange(ManualSettingManager.MANUAL_WHITE_BALANCE_VALUE) != null) {
                        int min = ((Float) ManualSettingManager.getRange(ManualSettingManager.MANUAL_WHITE_BALANCE_VALUE).getLower()).intValue();
                        int ui_max = ((Float) ManualSettingManager.getRange(ManualSettingManager.MANUAL_WHITE_BALANCE_VALUE).getUpper()).intValue();
                        mRulerList.add(new RulerBean(mModeBean.getTitle(), RulerBean.TYPE.MIX_RULER, min, ui_max, 0, max, drawable));

                    } else {
                        mRulerList.add(new RulerBean());
                    }
                    break;
                }
                default:
                    mRulerList.add(new RulerBean());
                    break;
            }
        }
    }

    @Override
    protected void updateRulerView(int position){
        // Loads the stored setting into the ruler before the view draws it, so the ruler opens at
        // the current value and not at a stale position.
        updateRulerBean(position);
        mSlideModeView.updateRulerView(mRulerList.get(position));
    }

    @Override
    protected void setValue(int position, boolean slide, int value) {
        // Returns early when the ruler list is missing or shorter than position.
        if (mRulerList == null || mRulerList.size() < position){
            return;
        }

        // The photo settings view applies values only while the manager is in capture-params mode,
        // and the video settings view only while it is not, so neither view writes the other's
        // settings.
        if (getId() == R.id.manual_settings_view && !ManualSettingManager.isCaptureParams() ||
                getId() == R.id.manual_video_settings_view && ManualSettingManager.isCaptureParams()){
            return;
        }
        RulerBean rulerBean = mRulerList.get(position);
        // Starts as false, and each case sets it true only when the stored value actually differs.
        // Picking the value already stored therefore writes nothing, and super.setValue sees
        // false.
        mValueChange = false;
        switch (rulerBean.getTitle()){
            case R.string.str_manual_ae: {
                // value is a ruler index. It is mapped to the metering mode held at that index in
                // the allowed list before being compared with the stored one.
                int values = (Integer) ManualSettingManager.getAllowedValues(ManualSettingManager.EXPOSURE_METERING).get(value);
                mValueChange = ManualSettingManager.getValue(ManualSettingManager.EXPOSURE_METERING).intValue() == values ? false:true;
                if (mValueChange){
                    ManualSettingManager.setValue(ManualSettingManager.EXPOSURE_METERING, values);
                }
                int drawables = ManualSettingManager.getResource(ManualSettingManager.EXPOSURE_METERING, values).mDrawable;
                int string = ManualSettingManager.getResource(ManualSettingManager.EXPOSURE_METERING, values).mString;

                mSlideModeView.updateCircle(ModeBean.CIRCLE_TYPE.PROGRESS_CIRCLE, 0f, drawables, 0);
                mTopPromptText = getResources().getString(string);
                break;
            }
            case R.string.str_manual_ev:
                // EV ruler values are the EV numbers themselves, so no index mapping is needed.
                // Progress is value / max; for example, EV 1 on a -2..2 ruler gives 0.5.
                mValueChange = ManualSettingManager.getValue(ManualSettingManager.EXPOSURE_VALUE).intValue() == value ? false:true;
                if (mValueChange){
                    ManualSettingManager.setValue(ManualSettingManager.EXPOSURE_VALUE, value);
                }
                mSlideModeView.updateCircle(ModeBean.CIRCLE_TYPE.PROGRESS_CIRCLE, (float)value / rulerBean.max, 0,  Integer.toString(value));
                mTopPromptText = Integer.toString(value);
                // Any nonzero EV puts ISO and shutter back to auto. EV 0 leaves them as they are.
                if (value != 0) {
                    autoExposeTimeISO();
                }
                break;
            case R.string.str_manual_iso: {
                int values = (Integer) ManualSettingManager.getAllowedValues(ManualSettingManager.ISO).get(value);
                mValueChange = ManualSettingManager.getValue(ManualSettingManager.ISO).intValue() == values ? false:true;
                if (mValueChange){
                    ManualSettingManager.setValue(ManualSettingManager.ISO, values);
                }
                int string = ManualSettingManager.getResource(ManualSettingManager.ISO, values).mString;
                // A stored ISO of 0 is shown as a grey circle, the same look as the other auto
                // states. Any other ISO shows progress by index, for example index 2 of max 4
                // gives 0.5.
                if (values == 0){
                    mSlideModeView.updateCircle(ModeBean.CIRCLE_TYPE.GREY_CIRCLE, 0, string);
                }else {
                    mSlideModeView.updateCircle(ModeBean.CIRCLE_TYPE.PROGRESS_CIRCLE, (float) value / rulerBean.max, 0, string);
                }
                mTopPromptText = getResources().getString(string);
                // A manual ISO sets EV back to 0, the reverse of the EV rule above.
                if (values != 0){
                    resetExposureValue();
                }
                break;
            }
            case R.string.str_manual_mf:{
                // On this mixed ruler, slide true means the auto area was chosen, which sets focus
                // mode 0 and the auto label. Otherwise the numeric part sets focus mode 1 and a
                // distance.
                if (slide) {
                    mValueChange = ManualSettingManager.getValue(ManualSettingManager.FOCUS_MODE).intValue() == 0 ? false : true;
                    if (mValueChange) {
                        ManualSettingManager.setValue(ManualSettingManager.FOCUS_MODE, 0);
                    }
                    mSlideModeView.updateCircle(ModeBean.CIRCLE_TYPE.GREY_CIRCLE, 0, R.string.pro_side_bar_auto);
                    mTopPromptText = getResources().getString(R.string.pro_side_bar_auto);
                }else {
                    // base turns focus distance into ruler units as 80 / (upper - lower). For a
                    // range of 0..10, base is 8, so ruler position 40 stores a distance of 5.0.
                    float base = MAX_FOCUS_DISTANCE_UI / ((Float) (ManualSettingManager.getRange(ManualSettingManager.MANUAL_FOCUS)).getUpper()
                            - (Float) (ManualSettingManager.getRange(ManualSettingManager.MANUAL_FOCUS)).getLower());

                    boolean mTmpValueChange;
                    mTmpValueChange = ManualSettingManager.getValue(ManualSettingManager.FOCUS_MODE).intValue() != 1;
                    if (mTmpValueChange) {
                        ManualSettingManager.setValue(ManualSettingManager.FOCUS_MODE, 1);
                    }
                    // The distance is written only when the stored value, scaled to ruler units,
                    // is more than 0.01 away from the slider. This avoids rewrites caused by float
                    // rounding.
                    boolean mFocusValueChange = Math.abs((base * ManualSettingManager.getValue(ManualSettingManager.MANUAL_FOCUS).floatValue()) - value) > 0.01;
                    if (mFocusValueChange) {
                        ManualSettingManager.setValue(ManualSettingManager.MANUAL_FOCUS, (float)value / base);
                    }
                    // Both flags were already computed, so either a mode switch or a distance
                    // change marks the value as changed.
                    mValueChange = mTmpValueChange | mFocusValueChange;
                    // The shown figure is the ruler value times 1.25, truncated. For example, 40
                    // shows as 50 and 33 shows as 41.
                    int showString = (int)(value * 1.25f);
                    mSlideModeView.updateCircle(ModeBean.CIRCLE_TYPE.PROGRESS_CIRCLE, (float) value / rulerBean.max, 0, Integer.toString(showString));
                    mTopPromptText = Integer.toString(showString);
                }
                break;
            }
            case R.string.str_manual_s: {
                // Exposure-time entries are Long, unlike the Integer lists used by the other
                // settings. A stored time of 0 is treated as auto, shown with a grey circle.
                long values = (Long) ManualSettingManager.getAllowedValues(ManualSettingManager.EXPOSURE_TIME).get(value);
                mValueChange = ManualSettingManager.getValue(ManualSettingManager.EXPOSURE_TIME).longValue() == values ? false:true;
                if (mValueChange){
                    ManualSettingManager.setValue(ManualSettingManager.EXPOSURE_TIME, values);
                }
                int string = ManualSettingManager.getResource(ManualSettingManager.EXPOSURE_TIME, values).mString;
                if (values == 0){
                    mSlideModeView.updateCircle(ModeBean.CIRCLE_TYPE.GREY_CIRCLE, 0, string);
                }else {
                    mSlideModeView.updateCircle(ModeBean.CIRCLE_TYPE.PROGRESS_CIRCLE, (float) value / rulerBean.max, 0, string);
                }
                mTopPromptText = getResources().getString(string);
                // A manual shutter sets EV back to 0, just as a manual ISO does.
                if (values != 0){
                    resetExposureValue();
                }
                break;
            }
            case R.string.str_manual_wb: {
                // slide true picks a preset: manual white-balance mode goes to 0 and the preset
                // comes from the allowed list at index value. Preset value 1 is shown as auto with
                // a grey circle, and the others show their own icon.
                if (slide){
                    boolean mModeChange;
                    mModeChange = ManualSettingManager.getValue(ManualSettingManager.MANUAL_WHITE_BALANCE_MODE).intValue() != 0;
                    if (mModeChange) {
                        ManualSettingManager.setValue(ManualSettingManager.MANUAL_WHITE_BALANCE_MODE, 0);
                    }
                    int values = (Integer) ManualSettingManager.getAllowedValues(ManualSettingManager.WHITE_BALANCE).get(value);
                    boolean mTmpValueChange;
                    mTmpValueChange = ManualSettingManager.getValue(ManualSettingManager.WHITE_BALANCE).intValue() != values;
                    if (mTmpValueChange) {
                        ManualSettingManager.setValue(ManualSettingManager.WHITE_BALANCE, values);
                    }
                    mValueChange = mModeChange | mTmpValueChange;

                    int drawables = ManualSettingManager.getResource(ManualSettingManager.WHITE_BALANCE, values).mDrawable;
                    int string = ManualSettingManager.getResource(ManualSettingManager.WHITE_BALANCE, values).mString;
                    if (values == 1){
                        mSlideModeView.updateCircle(ModeBean.CIRCLE_TYPE.GREY_CIRCLE, 0, R.string.pro_side_bar_auto);
                        mTopPromptText = getResources().getString(R.string.pro_side_bar_auto);
                    }else {
                        mSlideModeView.updateCircle(ModeBean.CIRCLE_TYPE.YELLOW_CIRCLE, drawables, 0);
                        mTopPromptText = getResources().getString(string);
                    }
                }else {
                    // The numeric part sets manual white-balance mode to 1 and writes the ruler
                    // value directly as the manual white-balance value, with no scaling.
                    boolean mModeChange;
                    mModeChange = ManualSettingManager.getValue(ManualSettingManager.MANUAL_WHITE_BALANCE_MODE).intValue() != 1;
                    if (mModeChange) {
                        ManualSettingManager.setValue(ManualSettingManager.MANUAL_WHITE_BALANCE_MODE, 1);
                    }
                    boolean mTmpValueChange;
                    mTmpValueChange = ManualSettingManager.getValue(ManualSettingManager.MANUAL_WHITE_BALANCE_VALUE).intValue() ==  value ? false:true;
                    if (mTmpValueChange) {
                        ManualSettingManager.setValue(ManualSettingManager.MANUAL_WHITE_BALANCE_VALUE, value);
                    }
                    mValueChange = mModeChange | mTmpValueChange;
                    mSlideModeView.updateCircle(ModeBean.CIRCLE_TYPE.PROGRESS_CIRCLE, (float) value / rulerBean.max, 0, Integer.toString(value));
                    mTopPromptText = Integer.toString(value);
                }
                break;
            }
        }
        // Called last, so the base class sees the manager already updated and this call's
        // mValueChange and mTopPromptText.
        super.setValue(position, slide, value);
    }

    @Override
    public void updateRulerBean(int position) {
        // Returns only when position is past the list size.
        if (position > mRulerList.size()){
            return;
        }
        RulerBean rulerBean = mRulerList.get(position);
        int values = 0;
        switch (rulerBean.getTitle()){
            case R.string.str_manual_ae:
                // The stored metering mode becomes its index in the allowed list. indexOf gives -1
                // if the stored value is not in that list.
                values = ManualSettingManager.getValue(ManualSettingManager.EXPOSURE_METERING).intValue();
                rulerBean.setCurValue(ManualSettingManager.getAllowedValues(ManualSettingManager.EXPOSURE_METERING).indexOf(values));
                break;
            case R.string.str_manual_ev:
                rulerBean.setCurValue(ManualSettingManager.getValue(ManualSettingManager.EXPOSURE_VALUE).intValue());
                break;
            case R.string.str_manual_iso:
                values = ManualSettingManager.getValue(ManualSettingManager.ISO).intValue();
                rulerBean.setCurValue(ManualSettingManager.getAllowedValues(ManualSettingManager.ISO).indexOf(values));
                break;
            case R.string.str_manual_mf:
                boolean auto = ManualSettingManager.getValue(ManualSettingManager.FOCUS_MODE).intValue() == 0;
                // The stored focus distance is turned into ruler units with the same base as
                // setValue, 80 / (upper - lower). Auto focus always puts the ruler at 0.
                int value = auto ? 0 : Math.round(
                        ManualSettingManager.getValue(ManualSettingManager.MANUAL_FOCUS).floatValue() * MAX_FOCUS_DISTANCE_UI
                        / ((Float) (ManualSettingManager.getRange(ManualSettingManager.MANUAL_FOCUS)).getUpper()
                        - (Float) (ManualSettingManager.getRange(ManualSettingManager.MANUAL_FOCUS)).getLower()));
                rulerBean.setMixAreaCur(auto);
                rulerBean.setCurValue(value);
                break;
            case R.string.str_manual_s:
                // Read as long so that indexOf compares a boxed Long with the list's Long entries.
                // An Integer key would never be equal to them.
                long values_long = ManualSettingManager.getValue(ManualSettingManager.EXPOSURE_TIME).longValue();
                rulerBean.setCurValue(ManualSettingManager.getAllowedValues(ManualSettingManager.EXPOSURE_TIME).indexOf(values_long));
                break;
            case R.string.str_manual_wb: {
                // In auto white-balance mode, cur is the preset's index in the allowed list. In
                // manual mode, cur is the raw manual value. setMixAreaCur tells the ruler which
                // part the number belongs to.
                boolean auto_wb = ManualSettingManager.getValue(ManualSettingManager.MANUAL_WHITE_BALANCE_MODE).intValue() == 0;
                int value_wb = auto_wb ? ManualSettingManager.getAllowedValues(ManualSettingManager.WHITE_BALANCE).indexOf(
                        ManualSettingManager.getValue(ManualSettingManager.WHITE_BALANCE).intValue())
                        : ManualSettingManager.getValue(ManualSettingManager.MANUAL_WHITE_BALANCE_VALUE).intValue();
                rulerBean.setMixAreaCur(auto_wb);
                rulerBean.setCurValue(value_wb);
                break;
            }
        }
    }

    @Override
    protected void initModeProgress(int position) {
        // Resets the mode's icon and text, then picks a circle type and progress from the ruler's
        // cur. Progress is cur / (max - min); for example, cur 1 on a 0..4 ruler gives 0.25. cur
        // must already be set, for example by updateRulerBean.
        if (mRulerList == null || mRulerList.size() < position){
            return;
        }
        RulerBean rulerBean = mRulerList.get(position);
        ModeBean modeBean = mModeList.get(position);
        modeBean.setDrawable(0);
        modeBean.setText(null);
        switch (rulerBean.getTitle()){
            case R.string.str_manual_ae:
                modeBean.setCircleType(ModeBean.CIRCLE_TYPE.YELLOW_CIRCLE);
                break;
            case R.string.str_manual_ev:
                modeBean.setCircleType(ModeBean.CIRCLE_TYPE.PROGRESS_CIRCLE);
                modeBean.setProgress((float) rulerBean.cur/(float)(rulerBean.max - rulerBean.min));
                break;
            case R.string.str_manual_iso:
                // cur is an ISO index. An allowed ISO of 0 at that index means auto, which gets a
                // grey circle and no progress.
                if (((Integer) ManualSettingManager.getAllowedValues(ManualSettingManager.ISO).get(rulerBean.cur)).intValue() == 0) {
                    modeBean.setCircleType(ModeBean.CIRCLE_TYPE.GREY_CIRCLE);
                }else {
                    modeBean.setCircleType(ModeBean.CIRCLE_TYPE.PROGRESS_CIRCLE);
                    modeBean.setProgress((float) rulerBean.cur/(float)(rulerBean.max - rulerBean.min));
                }
                break;
            case R.string.str_manual_mf:
                if (rulerBean.is_mix_area_cur){
                    modeBean.setCircleType(ModeBean.CIRCLE_TYPE.GREY_CIRCLE);
                }else {
                    modeBean.setCircleType(ModeBean.CIRCLE_TYPE.PROGRESS_CIRCLE);
                    modeBean.setProgress((float)rulerBean.cur/ (float)(rulerBean.max - rulerBean.min));
                }
                break;
            case R.string.str_manual_s:
                if(((Long) ManualSettingManager.getAllowedValues(ManualSettingManager.EXPOSURE_TIME).get(rulerBean.cur)).longValue() == 0L) {
                    modeBean.setCircleType(ModeBean.CIRCLE_TYPE.GREY_CIRCLE);
                }else {
                    modeBean.setCircleType(ModeBean.CIRCLE_TYPE.PROGRESS_CIRCLE);
                    modeBean.setProgress((float)rulerBean.cur/ (float)(rulerBean.max - rulerBean.min));
                }
                break;
            case R.string.str_manual_wb: {
                // In the preset area, preset 1 gets a grey circle and every other preset a yellow
                // one. In the manual area, a progress circle shows cur over the ruler span.
                if (rulerBean.is_mix_area_cur){
                    int values = (Integer) ManualSettingManager.getAllowedValues(ManualSettingManager.WHITE_BALANCE).get(rulerBean.cur);
                    if (values == 1){
                        modeBean.setCircleType(ModeBean.CIRCLE_TYPE.GREY_CIRCLE);
                    }else {
                        modeBean.setCircleType(ModeBean.CIRCLE_TYPE.YELLOW_CIRCLE);
                    }
                }else {
                    modeBean.setCircleType(ModeBean.CIRCLE_TYPE.PROGRESS_CIRCLE);
                    modeBean.setProgress((float)rulerBean.cur/ (float)(rulerBean.max - rulerBean.min));

                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Always makes the view visible. The 100 ms decelerating fade-in runs only when isShown is
     * true.
     */
    public void startAnimationShowView(boolean isShown){
        setVisibility(VISIBLE);
        if (isShown) {
            AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
            alphaAnimation.setDuration(100);
            alphaAnimation.setInterpolator(new DecelerateInterpolator());
            startAnimation(alphaAnimation);
        }
    }

    @Override
    public SLIDE_GRARITY getSlideGrarity() {
        // This settings bar always reports that it slides from the bottom.
        return SLIDE_GRARITY.SLIDE_BOTTOM;
    }

    /**
     * ISO or shutter set manually: reset EV to 0
     */
    private void resetExposureValue(){
        // Acts only when EV is not already 0 and this bar has an EV mode. It then writes 0, clears
        // the EV mode's progress and pushes the whole mode list to the view.
        if (ManualSettingManager.getValue(ManualSettingManager.EXPOSURE_VALUE).intValue() != 0){
            if (!mSettingList.containsKey(R.string.str_manual_ev)){
                return;
            }
            ManualSettingManager.setValue(ManualSettingManager.EXPOSURE_VALUE, 0);
            int index = mSettingList.get(R.string.str_manual_ev);
            mModeList.get(index).setProgress(0);
            mSlideModeView.setData(mModeList);
        }
    }

    /**
     * EV set: switch ISO and shutter back to auto
     */
    private void autoExposeTimeISO(){
        // isChange batches the refresh, so setData runs once when both ISO and shutter are reset,
        // and not at all when neither was manual or neither mode is present.
        boolean isChange = false;
        if (ManualSettingManager.getValue(ManualSettingManager.ISO).intValue() != 0
                && mSettingList.containsKey(R.string.str_manual_iso)){
            ManualSettingManager.setValue(ManualSettingManager.ISO, 0);
            int index = mSettingList.get(R.string.str_manual_iso);
            mModeList.get(index).setProgress(0);
            isChange = true;
        }
        if (ManualSettingManager.getValue(ManualSettingManager.EXPOSURE_TIME).longValue() != 0L
                && mSettingList.containsKey(R.string.str_manual_s)){
            ManualSettingManager.setValue(ManualSettingManager.EXPOSURE_TIME, 0L);
            int index = mSettingList.get(R.string.str_manual_s);
            mModeList.get(index).setProgress(0);
            isChange = true;
        }
        if (isChange) {
            mSlideModeView.setData(mModeList);
        }
    }

    @Override
    public void onSlideModeChange(int index){
        // The EV ruler is locked whenever both ISO and shutter are manual (nonzero), and unlocked
        // otherwise. When it is locked, the ruler view is refreshed so the locked EV ruler is
        // still displayed.
        super.onSlideModeChange(index);
        mCurrentModePos = index;
        if (mModeList.size() >= index && mModeList.get(index) != null) {
            if (mModeList.get(index).getTitle() == R.string.str_manual_ev && ManualSettingManager.getValue(ManualSettingManager.ISO).intValue() != 0
                    && ManualSettingManager.getValue(ManualSettingManager.EXPOSURE_TIME).longValue() != 0L) {
                mSlideModeView.disableRuler(true, true);
                mSlideModeView.updateRulerView(mRulerList.get(mCurrentModePos));
            }else {
                mSlideModeView.disableRuler(false, false);
            }
        }
    }

    @Override
    public void disableSlideBar(boolean enabled, boolean isAnim) {
        // The mode strip follows enabled. If the current mode is EV while ISO and shutter are both
        // manual, the ruler stays locked whatever enabled says, matching onSlideModeChange.
        mSlideModeView.disableModeView(enabled);
        if (mModeList.size() > mCurrentModePos && mModeList.get(mCurrentModePos) != null) {
            if (mModeList.get(mCurrentModePos).getTitle() == R.string.str_manual_ev && ManualSettingManager.getValue(ManualSettingManager.ISO).intValue() != 0
                    && ManualSettingManager.getValue(ManualSettingManager.EXPOSURE_TIME).longValue() != 0L) {
                mSlideModeView.disableRuler(true, true);
                return;
            }
        }
        mSlideModeView.disableRuler(enabled,isAnim);
    }
}

/*
 * Drives the front fill-light slider: it builds one ruler per mode entry, turns brightness slider
 * moves into window brightness changes on the hosting Activity, and stores the level under
 * pref_fillin_level in the mode scope when one is set. mCurrentBrightness holds the last applied
 * slider value and is shared by setValue, updateRulerBean, updateRulerView and the get/set ruler
 * value overrides. restoreValue makes the brightness ruler show 100 instead of that value.
 * startAutoBrighten animates window brightness up to full from the system level, and
 * stopAutoBrighten cancels the animation and re-syncs ruler 0 with the system brightness.
 */
package com.syteza.camera.ui.paramsetting;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

import com.syteza.camera.R;
import com.syteza.camera.app.CameraServicesImpl;
import com.syteza.camera.developer.debug.Log;
import com.syteza.camera.ui.slide.ModeBean;
import com.syteza.camera.ui.slide.RulerBean;
import com.syteza.camera.util.BrightnessTools;

public class FrontLightSettingView extends BaseSlideSettingView {
    private static final Log.Tag TAG = new Log.Tag("FrontLightSettingView");
    /**
     * Upper end of the brightness slider scale; setValue rescales slider values against it onto
     * the 1..255 window range.
     */
    private static final int MAX_BRIGHTNESS = 100;
    private static final int REAL_MAX_BRIGHTNESS = 255;
    private static final int REAL_MIN_BRIGHTNESS = 1;
    /**
     * Last slider brightness applied by setValue, starting at full; setValue compares against it
     * to decide whether anything changed.
     */
    private int mCurrentBrightness = MAX_BRIGHTNESS;
    /**
     * When true, updateRulerView and updateRulerBean show the brightness ruler at 100 rather than
     * mCurrentBrightness.
     */
    private boolean mRestoreValue = false ;
    /**
     * Kept so stopAutoBrighten can cancel the running ramp; null until startAutoBrighten is first
     * called.
     */
    private ValueAnimator mBrightnessAnimation;

    public FrontLightSettingView(Context context) {
        super(context);
    }

    public FrontLightSettingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void restoreValue(boolean reStore) {
        mRestoreValue = reStore ;
    }

    @Override
    void initSlideRulerView() {
        for (ModeBean modeBean : mModeList) {
            switch (modeBean.getTitle()) {
                // The brightness ruler runs 1..100, and each build also resets the stored fill-in
                // level to the full 100.
                case R.string.str_fillin_brightness:
                    mRulerList.add(new RulerBean(modeBean.getTitle(),
                            RulerBean.TYPE.NORMAL_RULER, REAL_MIN_BRIGHTNESS, MAX_BRIGHTNESS, null));
                    if (mModeScope != null) {
                        CameraServicesImpl.instance().getSettingsManager()
                                .set(mModeScope, "pref_fillin_level",MAX_BRIGHTNESS) ;
                    }
                    break;
                // Color and temperature rulers both span the full 1..255 range.
                case R.string.str_fillin_color:
                    mRulerList.add(new RulerBean(modeBean.getTitle(),
                            RulerBean.TYPE.NORMAL_RULER, REAL_MIN_BRIGHTNESS, REAL_MAX_BRIGHTNESS, null));
                    break;
                case R.string.str_fillin_temperature:
                    mRulerList.add(new RulerBean(modeBean.getTitle(),
                            RulerBean.TYPE.NORMAL_RULER, REAL_MIN_BRIGHTNESS, REAL_MAX_BRIGHTNESS, null));
                    break;
                default:
                    // blank ruler keeps indices aligned with the mode list
                    mRulerList.add(new RulerBean());
                    break;
            }
        }
    }

    @Override
    void updateRulerView(int menuIndex) {
        updateRulerBean(menuIndex);
        RulerBean rulerBean = mRulerList.get(menuIndex);
        // Restore mode pins only the brightness ruler to 100; every other ruler shows
        // getCurRulerValue, which is mCurrentBrightness, so all rulers share that one value.
        int curValue = (mRestoreValue && rulerBean.getTitle() == R.string.str_fillin_brightness)
                ? MAX_BRIGHTNESS : getCurRulerValue();
        rulerBean.cur = curValue;
        rulerBean.setCurValue(curValue);
        mSlideModeView.updateRulerView(rulerBean);
    }

    @Override
    protected void setValue(int index, boolean isMarks, int curValue) {
        if (mRulerList != null && mRulerList.size() >= index) {
            // Window brightness is scaled by 100 and truncated, so 0.5 becomes 50; a result of
            // zero or less resets mCurrentBrightness to 0 below, so any positive slider value
            // counts as a change, and it also skips super.setValue at the end.
            int currentWindowBrightness = (int) (BrightnessTools.getBrightness((Activity) mContext) * 100);
            if (currentWindowBrightness <= 0) {
                mCurrentBrightness = 0;
            }
            RulerBean rulerBean = mRulerList.get(index);
            if (rulerBean.getTitle() == R.string.str_fillin_brightness) {
                // Both operands are ints, so this is true whenever they differ by at least 1.
                mValueChange = Math.abs(mCurrentBrightness - curValue) > 0.01;
                if (mValueChange) {
                    // Worked example: 50 becomes (50/100)*254 = 127, plus 1 = 128; 100 gives 255
                    // and 1 gives 3, so the window is never handed 0.
                    mCurrentBrightness = curValue;
                    // map the 0..100 slider value onto the 1..255 window brightness range
                    BrightnessTools.setBrightness((Activity) mContext,
                            (int) (((float) mCurrentBrightness / MAX_BRIGHTNESS) * (REAL_MAX_BRIGHTNESS-1)) + 1);
                    if (mModeScope != null) {
                        CameraServicesImpl.instance().getSettingsManager()
                                .set(mModeScope, "pref_fillin_level",mCurrentBrightness) ;
                    }
                    mTopPromptText = Integer.toString(mCurrentBrightness);
                }
                // The circle is redrawn even when nothing changed, with progress curValue/max, so
                // 50 on the 1..100 ruler gives 0.5.
                mSlideModeView.updateCircle(ModeBean.CIRCLE_TYPE.PROGRESS_CIRCLE,
                        ((float) curValue / rulerBean.max),0, Integer.toString(curValue));
            }
            // Uses the window brightness read at the start of this call, before the change above
            // was applied.
            if (currentWindowBrightness > 0) {
                super.setValue(index, isMarks, curValue);
            }
        }
    }

    @Override
    void updateRulerBean(int menuIndex) {
        RulerBean rulerBean = mRulerList.get(menuIndex);
        // Only the brightness ruler takes a live value here; other rulers keep the value they
        // already hold.
        if (rulerBean.getTitle() == R.string.str_fillin_brightness) {
            rulerBean.setCurValue(mRestoreValue? 100 : mCurrentBrightness);
        }
    }

    @Override
    void initModeProgress(int menuIndex) {
        if (mRulerList != null && mRulerList.size() >= menuIndex) {
            RulerBean rulerBean = mRulerList.get(menuIndex);
            ModeBean modeBean = mModeList.get(menuIndex);
            modeBean.setDrawable(0);
            modeBean.setText(null);
            switch (rulerBean.getTitle()) {
                case R.string.str_fillin_brightness:
                    modeBean.setCircleType(ModeBean.CIRCLE_TYPE.PROGRESS_CIRCLE);
                    // Progress is 100 over the ruler span, 100/(100-1) for the brightness ruler,
                    // and does not depend on mCurrentBrightness.
                    modeBean.setProgress((float) MAX_BRIGHTNESS / (rulerBean.max - rulerBean.min));
                    modeBean.setShowicon(false);
                    break;
                case R.string.str_fillin_color:
                    // Color and temperature both start from the system screen brightness divided
                    // by the 254 span of their 1..255 rulers.
                    int cur_color = BrightnessTools.getScreenBrightness(mContext.getContentResolver());
                    modeBean.setCircleType(ModeBean.CIRCLE_TYPE.PROGRESS_CIRCLE);
                    modeBean.setProgress((float) cur_color / (rulerBean.max - rulerBean.min));
                    break;
                case R.string.str_fillin_temperature:
                    int cur_temperature = BrightnessTools.getScreenBrightness(mContext.getContentResolver());
                    modeBean.setCircleType(ModeBean.CIRCLE_TYPE.PROGRESS_CIRCLE);
                    modeBean.setProgress((float) cur_temperature / (rulerBean.max - rulerBean.min));
                    break;
                default:
                    break;
            }
        }
    }


    @Override
    public int getSlideModeMarginCaptureLayoutBottom() {
        return mContext.getResources().getDimensionPixelSize(R.dimen.front_light_margin_capture_layout_bottom);
    }



    public void startAutoBrighten() {
        // System brightness is taken on a 0..255 scale, so 64 gives about 0.25.
        float cybright =
                BrightnessTools.getScreenBrightness(mContext.getContentResolver()) / (float)
                REAL_MAX_BRIGHTNESS;
        Log.d(TAG,"cybright:"+cybright+",window:" + BrightnessTools.getScreenBrightness(mContext.getContentResolver()));
        final float cur_cybright;
        // The ramp never starts below half brightness: 64/255 is raised to 0.5, while 200/255
        // starts at about 0.78.
        if (cybright < 0.5f) {
            cur_cybright = 0.5f;
        } else {
            cur_cybright = cybright;
        }

        // Ruler 0 must exist; its span scales the circle progress in every animation frame.
        RulerBean bean = mRulerList.get(0);

        mBrightnessAnimation = ValueAnimator.ofFloat(cur_cybright, 1f);
        mBrightnessAnimation.setDuration(1500);
        mBrightnessAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float alpha = (Float) animation.getAnimatedValue();
                if (alpha == null)
                    return;
                // Each frame writes the animated fraction times 255, so 0.5 becomes 127 and 1.0
                // becomes 255, straight to the window without touching mCurrentBrightness or
                // pref_fillin_level.
                int systembright_short = (int) (alpha * REAL_MAX_BRIGHTNESS);
                BrightnessTools.setBrightness(((Activity) mContext),systembright_short);
                mSlideModeView.updateCircle(ModeBean.CIRCLE_TYPE.PROGRESS_CIRCLE,
                        ((float) systembright_short / (bean.max - bean.min)),0, Integer.toString(systembright_short));
            }
        });
        mBrightnessAnimation.start();
    }

    public void stopAutoBrighten() {
        // Ruler 0 gets the system setting value, not the last animated window value, before the
        // ramp is cancelled.
        mRulerList.get(0).setCurValue(BrightnessTools.getScreenBrightness(mContext.getContentResolver()));
        mSlideModeView.updateRulerView(mRulerList.get(0));
        if (mBrightnessAnimation != null) {
            mBrightnessAnimation.cancel();
        }
    }

    @Override
    public int getCurRulerValue() {
        return mCurrentBrightness;
    }

    @Override
    public void setCurRulerValue(int newBrightness) {
        mCurrentBrightness = newBrightness;
    }

}

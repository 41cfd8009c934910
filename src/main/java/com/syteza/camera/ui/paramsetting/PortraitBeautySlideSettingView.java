/*
 * Provides a slide bar for choosing a portrait beauty level from 0 to 100, kept per camera in the
 * settings under "pref_depth_beauty_level". initSlideRulerView builds one RulerBean per mode
 * entry, and only the beauty-face entry gets a real 0–100 ruler. updateRulerView first runs
 * updateRulerBean, which loads the stored level (default 35) into that ruler, and then hands the
 * ruler to the slide view. setValue writes each new level back, notes whether it changed and
 * redraws the progress circle. Every read and write goes through getCameraScope, so the scope
 * depends on the facing passed to setCameraFacing.
 */
package com.syteza.camera.ui.paramsetting;

import android.content.Context;
import android.util.AttributeSet;

import com.syteza.camera.R;
import com.syteza.camera.app.CameraServicesImpl;
import com.syteza.camera.developer.debug.Log;
import com.syteza.camera.one.OneCamera;
import com.syteza.camera.one.OneCameraException;
import com.syteza.camera.one.OneCameraManager;
import com.syteza.camera.one.OneCameraModule;
import com.syteza.camera.settings.SettingsManager;
import com.syteza.camera.ui.slide.ModeBean;
import com.syteza.camera.ui.slide.RulerBean;

public class PortraitBeautySlideSettingView extends BaseSlideSettingView {
    private static final Log.Tag TAG = new Log.Tag("PortraitBeautySlideSettingView");

    private OneCameraManager mOneCameraManager;

    private static final int PORTRAIT_BEAUTY_MAX_LEVEL = 100;
    private static final int PORTRAIT_BEAUTY_MIN_LEVEL = 0;
    /**
     * Used when the current camera scope holds no level yet; 35 of 100 draws a 0.35 progress
     * circle.
     */
    private static final int PORTRAIT_BEAUTY_DEFAULT_LEVEL = 35;
    private SettingsManager mSettingsManager;
    private OneCamera.Facing mFacing;

    public PortraitBeautySlideSettingView(Context context) {
        super(context);
        updateParams();
    }

    public PortraitBeautySlideSettingView(Context context, AttributeSet attrs ) {
        super(context, attrs);
        updateParams();
    }

    @Override
    void initSlideRulerView() {
        try {
            // The manager is created on the first call and reused afterwards; a provider failure
            // is only logged.
            if (mOneCameraManager == null) {
                mOneCameraManager = OneCameraModule.provideOneCameraManager();
            }
        } catch (OneCameraException e) {
            Log.e(TAG, e.getMessage());
        }

        // One ruler is added per mode item so that mRulerList indexes line up with mModeList;
        // non-beauty items get an empty placeholder ruler.
        for(ModeBean modeBean : mModeList){
            switch (modeBean.getTitle()) {
                case R.string.beauty_face_desc:
                    mRulerList.add(new RulerBean(modeBean.getTitle(), RulerBean.TYPE.NORMAL_RULER, PORTRAIT_BEAUTY_MIN_LEVEL, PORTRAIT_BEAUTY_MAX_LEVEL, null, 10));
                    break;
                default:
                    mRulerList.add(new RulerBean());
                    break;
            }
        }
    }

    @Override
    void updateRulerView(int defaultItem) {
        // The ruler's current value is refreshed from settings before it is shown, so the slider
        // opens at the stored level.
        updateRulerBean(defaultItem);
        mSlideModeView.updateRulerView(mRulerList.get(defaultItem));
    }

    @Override
    protected void setValue(int curRulerIndex, boolean touch, int value) {
        if (mRulerList != null && mRulerList.size() >= curRulerIndex) {
            mSettingsManager = CameraServicesImpl.instance().getSettingsManager();
            RulerBean ruler = mRulerList.get(curRulerIndex);
            if (ruler.getTitle() == R.string.beauty_face_desc) {
            	// True only when the new level differs from the stored one; both sides are ints,
            	// so the 0.01 tolerance acts as an equality test.
            	mValueChange = !(Math.abs(
                    mSettingsManager.getInteger(getCameraScope(), "pref_depth_beauty_level") - value) <= 0.01);
                mSettingsManager.set(getCameraScope(), "pref_depth_beauty_level", value);
                // The circle fraction is value / (max - min), e.g. 35 / 100 = 0.35, and the label
                // is value / 10, e.g. "3.5".
                mSlideModeView.updateCircle(
                        ModeBean.CIRCLE_TYPE.PROGRESS_CIRCLE,
                        (float) value / (ruler.max - ruler.min),
                        0,
                        Float.toString((float) value * 1.0F / 10.0F));
            }

            // The base class call runs after the level has been saved.
            super.setValue(curRulerIndex, touch, value);
        }
    }

    @Override
    void updateRulerBean(int defaultItem) {
        mSettingsManager = CameraServicesImpl.instance().getSettingsManager();
        RulerBean ruler = mRulerList.get(defaultItem);
        if (ruler.getTitle() == R.string.beauty_face_desc) {
            // Falls back to 35 when nothing is stored for this camera scope.
            ruler.setCurValue(mSettingsManager.getInteger(getCameraScope(), "pref_depth_beauty_level", PORTRAIT_BEAUTY_DEFAULT_LEVEL));
        }
    }

    @Override
    void initModeProgress(int index) {
        if (mRulerList != null && mRulerList.size() >= index) {
            RulerBean ruler = mRulerList.get(index);
            ModeBean mode = mModeList.get(index);

            mode.setDrawable(0);
            mode.setText(null);
            if (ruler.getTitle() == R.string.beauty_face_desc) {
                OneCamera.Facing cameraFacing = OneCamera.Facing.BACK;
                // mSettingsManager is assigned in setValue and updateRulerBean, not here, so one
                // of them has to run before this read.
                int value = mSettingsManager.getInteger(getCameraScope(),
                                "pref_depth_beauty_level", PORTRAIT_BEAUTY_DEFAULT_LEVEL);

                mode.setCircleType(ModeBean.CIRCLE_TYPE.PROGRESS_CIRCLE);
                // Same fraction as in setValue, e.g. a stored 50 gives 0.5.
                mode.setProgress((float) value / (ruler.max - ruler.min));
            }
        }
    }

    /**
     * The facing selects which camera's settings scope all reads and writes use.
     */
    public void setCameraFacing(OneCamera.Facing facing) {
        mFacing = facing;
    }

    private String getCameraScope() {
        // The scope is built from the first camera with the chosen facing, so each facing keeps
        // its own level.
        return SettingsManager.getCameraSettingScope(mOneCameraManager.findFirstCameraFacing(mFacing).getValue());
    }
}

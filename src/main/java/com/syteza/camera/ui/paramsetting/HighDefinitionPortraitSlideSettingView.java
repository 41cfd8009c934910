/*
 * Drives the high-definition portrait slider, whose one meaningful ruler runs 0..100 and whose
 * level is stored per camera under pref_high_definition_portrait_level. The settings scope comes
 * from the id of the first camera facing the direction given to setCameraFacing, looked up through
 * the OneCameraManager obtained in initSlideRulerView, so both must be in place before any level
 * is read or written. setValue writes each new level and labels the progress circle with a tenth
 * of it, while updateRulerBean and initModeProgress read the level back with a default of 0.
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

public class HighDefinitionPortraitSlideSettingView extends BaseSlideSettingView {
    private static final Log.Tag TAG = new Log.Tag("HighDefinitionPortraitSlideSettingView");
    public static final int HIGH_DEFINITION_PORTRAIT_MAX_LEVEL = 100;
    private static final int HIGH_DEFINITION_PORTRAIT_MIN_LEVEL = 0;
    /**
     * Fetched again from CameraServicesImpl in setValue and updateRulerBean; initModeProgress uses
     * it as it is, so one of those must run first.
     */
    private SettingsManager mSettingsManager;
    private OneCamera.Facing mFacing;
    private OneCameraManager mOneCameraManager;

    public HighDefinitionPortraitSlideSettingView(Context context) {
        super(context);
    }

    public HighDefinitionPortraitSlideSettingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    void initSlideRulerView() {
        // Obtained only once; if the provider throws, the message is logged and the field stays
        // null, which leaves getCameraScope unable to resolve a scope.
        if (mOneCameraManager == null) {
            try {
                mOneCameraManager = OneCameraModule.provideOneCameraManager();
            } catch (OneCameraException e) {
                Log.e(TAG, e.getMessage());
            }
        }

        for (ModeBean modeBean : mModeList) {
            switch (modeBean.getTitle()) {
                case R.string.high_definition_portrait_title:
                    // Only the portrait title gets a real 0..100 ruler; every other entry gets a
                    // blank one.
                    mRulerList.add(new RulerBean(modeBean.getTitle(),
                            RulerBean.TYPE.NORMAL_RULER, HIGH_DEFINITION_PORTRAIT_MIN_LEVEL,
                            HIGH_DEFINITION_PORTRAIT_MAX_LEVEL, null, 10));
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
        mSlideModeView.updateRulerView(rulerBean);
    }

    @Override
    protected void setValue(int index, boolean isMarks, int curValue) {
        if (mRulerList != null && mRulerList.size() >= index) {
            mSettingsManager = CameraServicesImpl.instance().getSettingsManager();
            RulerBean rulerBean = mRulerList.get(index);
            if (rulerBean.getTitle() == R.string.high_definition_portrait_title) {
                // The stored level is read before the write below overwrites it; both values are
                // ints, so any difference of 1 or more counts as a change.
                mValueChange = Math.abs(mSettingsManager.getInteger(getCameraScope(),
                                "pref_high_definition_portrait_level") - curValue) > 0.01;
                // The level is written on every call, even when it is unchanged.
                mSettingsManager.set(getCameraScope(), "pref_high_definition_portrait_level",curValue) ;
                // Progress is curValue over the 100 span and the label is a tenth of the value, so
                // 35 gives progress 0.35 and the text 3.5.
                mSlideModeView.updateCircle(ModeBean.CIRCLE_TYPE.PROGRESS_CIRCLE,
                   ((float) curValue / (rulerBean.max - rulerBean.min)),0, Float.toString(curValue * 1.0f / 10));
                mTopPromptText = Integer.toString(curValue);
            }
            super.setValue(index, isMarks, curValue);
        }
    }

    @Override
    void updateRulerBean(int menuIndex) {
        mSettingsManager = CameraServicesImpl.instance().getSettingsManager();
        RulerBean rulerBean = mRulerList.get(menuIndex);
        if (rulerBean.getTitle() == R.string.high_definition_portrait_title) {
            // Falls back to 0 when no level is stored, so a camera with no saved level starts at
            // the bottom of the ruler.
            rulerBean.setCurValue(mSettingsManager.getInteger(
                    getCameraScope(), "pref_high_definition_portrait_level",0));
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
                case R.string.high_definition_portrait_title:
                    int high_definition_portraint_level = mSettingsManager.getInteger(getCameraScope(),
                            "pref_high_definition_portrait_level",0);
                    modeBean.setCircleType(ModeBean.CIRCLE_TYPE.PROGRESS_CIRCLE);
                    // Uses the same level/span proportion as setValue, so 50 gives progress 0.5.
                    modeBean.setProgress((float) high_definition_portraint_level / (rulerBean.max - rulerBean.min));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Set the Facing value of the Camera.
     */
    public void setCameraFacing(OneCamera.Facing mFacing) {
        this.mFacing = mFacing;
    }

    /**
     * Requires mOneCameraManager and mFacing to be set; the first camera found for that facing
     * decides whose settings scope is used.
     */
    private String getCameraScope() {
        String cameraId = mOneCameraManager.findFirstCameraFacing(mFacing).getValue() ;
        return SettingsManager.getCameraSettingScope(cameraId);
    }



}

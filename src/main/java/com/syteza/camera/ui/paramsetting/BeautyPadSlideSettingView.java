/*
 * Drives a slider for a single beauty level from 0 to 100, stored under "pref_beauty_pad_level" in
 * a settings scope tied to the camera that matches the current facing. initSlideRulerView builds
 * one ruler per mode, and only the beauty-face mode gets a real range. updateRulerBean and
 * updateRulerView load the stored level into that ruler, and setValue writes slider changes back
 * and refreshes the progress circle and prompt text. The scope depends on mFacing and on
 * mOneCameraManager, which initSlideRulerView creates. initModeProgress reads mSettingsManager,
 * which is assigned only in setValue or updateRulerBean, so one of those must run first.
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

/**
 * A slide setting view for the beauty pad level.
 */
public class BeautyPadSlideSettingView extends BaseSlideSettingView {
    public static final int BEAUTY_PAD_MAX_LEVEL = 100;

    private static final int BEAUTY_PAD_MIN_LEVEL = 0;
    private static final Log.Tag TAG = new Log.Tag("BeautyPadSlideSettingView");

    private OneCamera.Facing mFacing;
    private OneCameraManager mOneCameraManager;
    private SettingsManager mSettingsManager;

    public BeautyPadSlideSettingView(Context context) {
        super(context);
    }

    public BeautyPadSlideSettingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    void initSlideRulerView() {
        // The manager is created once; if creation throws, the error is logged and the field stays
        // null.
        if (mOneCameraManager == null) {
            try {
                mOneCameraManager = OneCameraModule.provideOneCameraManager();
            } catch (OneCameraException e) {
                Log.e(TAG, e.getMessage());
            }
        }

        for (ModeBean bean: mModeList) {
            // Other modes get an empty placeholder so that mRulerList indexes stay aligned with
            // mModeList.
            if (bean.getTitle() != R.string.beauty_face_desc) {
                mRulerList.add(new RulerBean());
            } else {
                mRulerList.add(new RulerBean(bean.getTitle(), RulerBean.TYPE.NORMAL_RULER,
                                BEAUTY_PAD_MIN_LEVEL, BEAUTY_PAD_MAX_LEVEL, null, 10));
            }
        }
    }

    @Override
    void updateRulerView(int index) {
        updateRulerBean(index);
        RulerBean rulerBean = mRulerList.get(index);
        mSlideModeView.updateRulerView(rulerBean);
    }

    @Override
    protected void setValue(int index, boolean isImmediate, int value) {
        if (mRulerList == null || mRulerList.size() <= index) {
            return;
        }
        mSettingsManager = CameraServicesImpl.instance().getSettingsManager();
        RulerBean rulerBean = mRulerList.get(index);
        if (rulerBean.getTitle() == R.string.beauty_face_desc) {
            // Both values are ints, so any difference of at least one counts as a change: stored
            // 40 and new 41 gives 1 > 0.01.
            mValueChange = Math.abs(mSettingsManager.getInteger(getCameraScope(), "pref_beauty_pad_level") - value) > 0.01;
            mSettingsManager.set(getCameraScope(), "pref_beauty_pad_level", value);

            // The circle fraction is value over the range width, so 40 gives 0.4, and the label
            // shows value/10, so 40 shows "4.0".
            mSlideModeView.updateCircle(ModeBean.CIRCLE_TYPE.PROGRESS_CIRCLE, (float) value / (rulerBean.max - rulerBean.min), 0, Float.toString((float)value * 1.0f / 10.0f));
            mTopPromptText = Integer.toString(value);
        }
        super.setValue(index, isImmediate, value);
    }

    @Override
    void updateRulerBean(int index) {
            mSettingsManager = CameraServicesImpl.instance().getSettingsManager();
        RulerBean rulerBean = mRulerList.get(index);
        if (rulerBean.getTitle() == R.string.beauty_face_desc) {
            // Any facing other than BACK, including null, counts as front and defaults to 40; the
            // back camera defaults to 0.
            boolean isFront = mFacing != OneCamera.Facing.BACK;
            rulerBean.setCurValue(mSettingsManager.getInteger(getCameraScope(),
                    "pref_beauty_pad_level", isFront ? 40 : 0));
        }
    }

    @Override
    void initModeProgress(int index) {
        if (mRulerList == null || mRulerList.size() <= index) {
            return;
        }
        RulerBean rulerBean = mRulerList.get(index);
        ModeBean modeBean = mModeList.get(index);
            // Every mode has its drawable and text cleared, not only the beauty mode.
            modeBean.setDrawable(0);
            modeBean.setText(null);
        if (rulerBean.getTitle() == R.string.beauty_face_desc) {
            boolean isFront = mFacing != OneCamera.Facing.BACK;
            int beauty_default = mSettingsManager.getInteger(getCameraScope(), "pref_beauty_pad_level",
                    isFront ? 40 : 0);

            modeBean.setCircleType(ModeBean.CIRCLE_TYPE.PROGRESS_CIRCLE);
            modeBean.setProgress((float) beauty_default / (rulerBean.max - rulerBean.min));
        }
    }

    public void setCameraFacing(OneCamera.Facing facing) {
        mFacing = facing;
    }

    private String getCameraScope() {
        // The scope is built from the value of the first camera found for mFacing.
        return SettingsManager.getCameraSettingScope(mOneCameraManager.findFirstCameraFacing(mFacing).getValue());
    }
}

/*
 * Provides a slide bar for the portrait blur level from 0 to 100, kept per camera in the settings
 * under "pref_depth_blur_level". initSlideRulerView gives only the blur entry a real ruler and
 * gives the other entries empty placeholders. updateRulerBean and initModeProgress read the stored
 * level, falling back to a default that depends on whether the facing is back or not. setValue
 * saves each new level, records whether it changed, redraws the progress circle and sets the top
 * prompt text. The scope for every read and write comes from the facing passed to setCameraFacing.
 */
package com.syteza.camera.ui.paramsetting;

import android.content.Context;
import android.util.AttributeSet;

import com.syteza.camera.R;
import com.syteza.camera.app.CameraServicesImpl;
import com.syteza.camera.developer.debug.Log;
import com.syteza.camera.manager.SlideManager;
import com.syteza.camera.one.OneCamera;
import com.syteza.camera.one.OneCameraException;
import com.syteza.camera.one.OneCameraManager;
import com.syteza.camera.one.OneCameraModule;
import com.syteza.camera.settings.SettingsManager;
import com.syteza.camera.ui.slide.ModeBean;
import com.syteza.camera.ui.slide.RulerBean;

public class PortraitBlurSlideSettingView extends BaseSlideSettingView {
    private static final Log.Tag TAG = new Log.Tag("PortraitBlurSlideSettingView");
    private OneCameraManager mOneCameraManager;

    private static final int PORTRAIT_BLUR_MIN_LEVEL = 0;
    /**
     * Public upper bound of the blur ruler; the progress fraction divides by max - min, which is
     * 100 here.
     */
    public static final int PORTRAIT_BLUR_MAX_LEVEL = 100;

    private OneCamera.Facing mFacing;
    private SettingsManager mSettingsManager;

    public PortraitBlurSlideSettingView(Context context) {
        super(context);
    }

    public PortraitBlurSlideSettingView(Context context, AttributeSet attrs) {
        super(context, attrs);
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

        // One ruler is added per mode item so the indexes of mRulerList and mModeList match.
        for(ModeBean modeBean : mModeList){
            switch (modeBean.getTitle()) {
                case R.string.str_portrait_blur:
                    mRulerList.add(new RulerBean(modeBean.getTitle(), RulerBean.TYPE.NORMAL_RULER, PORTRAIT_BLUR_MIN_LEVEL, PORTRAIT_BLUR_MAX_LEVEL, null, 10));
                    break;
                default:
                    mRulerList.add(new RulerBean());
                    break;
            }
        }
    }

    @Override
    void updateRulerView(int defaultItem) {
        // The stored level is loaded into the ruler before the slide view draws it.
        updateRulerBean(defaultItem);
        mSlideModeView.updateRulerView(mRulerList.get(defaultItem));
    }

    @Override
    protected void setValue(int curRulerIndex, boolean touch, int value) {
        if (mRulerList != null && mRulerList.size() >= curRulerIndex) {
            mSettingsManager = CameraServicesImpl.instance().getSettingsManager();
            RulerBean ruler = mRulerList.get(curRulerIndex);
            if (ruler.getTitle() == R.string.str_portrait_blur) {
            	// Set only when the new level differs from the stored one; with int values the
            	// 0.01 tolerance is an exact comparison.
            	mValueChange = !(Math.abs(
                    mSettingsManager.getInteger(getCameraScope(), "pref_depth_blur_level") - value) <= 0.01);
                mSettingsManager.set(getCameraScope(), "pref_depth_blur_level", value);
                // For value 40 the circle fills 40 / 100 = 0.4 and the label reads "4.0".
                mSlideModeView.updateCircle(
                        ModeBean.CIRCLE_TYPE.PROGRESS_CIRCLE,
                        (float) value / (ruler.max - ruler.min),
                        0,
                        Float.toString((float) value * 1.0F / 10.0F));
                // The prompt shows the raw level, e.g. "40", not the divided label.
                mTopPromptText = Integer.toString(value);
            }

            super.setValue(curRulerIndex, touch, value);
        }
    }

    @Override
    void updateRulerBean(int defaultItem) {
        mSettingsManager = CameraServicesImpl.instance().getSettingsManager();
        RulerBean ruler = mRulerList.get(defaultItem);
        if (ruler.getTitle() == R.string.str_portrait_blur) {
            // Any facing other than BACK, including an unset one, counts as front and takes the
            // front default.
            boolean cameraFacing = mFacing != OneCamera.Facing.BACK;
            int defValue;
            if (cameraFacing) {
                defValue = SlideManager.PORTRAIT_FRONT_BLUR_DEFAULT_LEVEL;
            } else {
                defValue = SlideManager.PORTRAIT_BLUR_DEFAULT_LEVEL;
            }
            // The facing-dependent default applies only when this scope has no stored level.
            int blurLevel = mSettingsManager.getInteger(getCameraScope(),
                    "pref_depth_blur_level", defValue);
            ruler.setCurValue(blurLevel);
        }
    }

    @Override
    void initModeProgress(int index) {
        if (mRulerList != null && mRulerList.size() >= index) {
            RulerBean ruler = mRulerList.get(index);
            ModeBean mode = mModeList.get(index);

            mode.setDrawable(0);
            mode.setText(null);
            if (ruler.getTitle() == R.string.str_portrait_blur) {
                // Same default choice as updateRulerBean, so the progress circle and the ruler
                // agree before anything is stored.
                boolean cameraFacing = mFacing != OneCamera.Facing.BACK;
                int defValue;
                if (cameraFacing) {
                    defValue = SlideManager.PORTRAIT_FRONT_BLUR_DEFAULT_LEVEL;
                } else {
                    defValue = SlideManager.PORTRAIT_BLUR_DEFAULT_LEVEL;
                }
                // Reads mSettingsManager, which is assigned only in setValue and updateRulerBean,
                // so one of them has to run first.
                int blurLevel = mSettingsManager.getInteger(getCameraScope(),
                        "pref_depth_blur_level", defValue);

                mode.setCircleType(ModeBean.CIRCLE_TYPE.PROGRESS_CIRCLE);
                mode.setProgress((float) blurLevel / (ruler.max - ruler.min));
            }
        }
    }

    public void setCameraFacing(OneCamera.Facing facing) {
        // This must be set before any settings access, because getCameraScope resolves the camera
        // from it.
        mFacing = facing;
    }

    private String getCameraScope() {
        return SettingsManager.getCameraSettingScope(mOneCameraManager.findFirstCameraFacing(mFacing).getValue());
    }
}

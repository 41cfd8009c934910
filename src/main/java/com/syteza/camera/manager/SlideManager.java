/*
 * Defines the contract for a controller of camera slide bars. It holds the slide bar type codes
 * and the front light states, plus default levels for blur and beauty. Implementations load their
 * views from a root, show, hide and restore bars by type, and save or restore their state.
 */
package com.syteza.camera.manager;

import android.view.View;

import androidx.annotation.IntDef;

import com.syteza.camera.app.AppFeatures;
import com.syteza.camera.developer.common.ApiHelper;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface SlideManager {

    /**
     * Evaluated once, when the interface is first initialized: 0 if the pad-compatible feature is
     * supported, otherwise 40 if ApiHelper.IS_HALO, else 28.
     */
    int PORTRAIT_BLUR_DEFAULT_LEVEL
            = AppFeatures.supported(AppFeatures.Feature.ZUI_PAD_COMPATIBLE) ? 0 :
            ApiHelper.IS_HALO ? 40 : 28;
    int PORTRAIT_FRONT_BLUR_DEFAULT_LEVEL
            = AppFeatures.supported(AppFeatures.Feature.ZUI_PAD_COMPATIBLE) ? 0 : 40;
    /**
     * Slide bar type codes passed to showSlideBar and isShown; -1 means no bar.
     */
    int SLIDE_BAR_NONE = -1;
    int SLIDE_BAR_PRO = 0;
    int SLIDE_BAR_PRO_VIDEO = 1;
    int SLIDE_BAR_FRONT_LIGHT = 2;
    int SLIDE_BAR_BEAUTY = 3;
    int SLIDE_BAR_BLUR = 4;
    int SLIDE_BAR_SKIN_TONE = 5;
    int SLIDE_BAR_PORTRAIT_BEAUTY = 6;
    int SLIDE_BAR_VIDEO_BEAUTY = 7;
    int SLIDE_BAR_BEAUTY_PAD = 8;
    int SLIDE_BAR_HIGH_DEFINITION_PORTRAIT = 9;

    int FRONT_LIGHT_INVALID = 0x6201;
    int FRONT_LIGHT_CLOSE = 0x6202;
    int FRONT_LIGHT_OPEN = 0x6203;

    int BEAUTY_PAD_DEFAULT_LEVEL = 0;
    int HIGH_DEFINITION_PORTRAIT_DEFAULT_LEVEL = 0;
    int BEAUTY_PAD_FRONT_DEFAULT_LEVEL = 40;

    void load(View root);

    void initializeSlideBar(int slideBarStatus);

    void setOrientation(int orientation);

    boolean isShown(int type);

    /**
     * Reports skin tone as disabled unless an implementation overrides it.
     */
    default boolean isSkinToneEnable() {
        return false;
    }

    int getLastSkinColor();

    void hideSlideBar(int currentType, boolean autoSave);

    void hideSlideBar(boolean autoSave);

    void showSlideBar(int newSlideBarStatus, boolean autoSave);

    void restoreSlideBar(boolean autoSave);

    void onLayoutOrientationChanged();

    int getLastSkinLevel();

    void setFrontLightType(@FrontLightType int frontLightType, boolean onlyUI);

    int getFrontLight();

    boolean isFrontLightOn();

    void enableSlideBar();

    void disableSlideBar();

    void saveSlideBarStatus(boolean slideBar, boolean autoSave);

    void restoreSlideBarStatus();

    void setMuteInteraction(boolean mute);

    void restoreValue(boolean restore);

    boolean isSkinColorReset();

    boolean isSkinAutoLastTime();

    void setSkinColorReset(boolean lastTime);

    /**
     * Source-only annotation that limits setFrontLightType arguments to the three front light
     * constants; only lint checks it.
     */
    @IntDef({FRONT_LIGHT_INVALID, FRONT_LIGHT_CLOSE, FRONT_LIGHT_OPEN})
    @Retention(RetentionPolicy.SOURCE)
    @interface FrontLightType {
    }
}

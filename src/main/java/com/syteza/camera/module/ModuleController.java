package com.syteza.camera.module;

import android.view.KeyEvent;

import com.syteza.camera.app.UISpec;
import com.syteza.camera.hardware.HardwareSpec;
import com.syteza.camera.settings.SettingsManager;
import com.syteza.camera.ui.TouchCoordinate;

/**
 * What the app asks of a camera module: its life cycle, the shutter, keys and the specs the app
 * UI is built from. The app registers the current module with the SettingsManager, so setting
 * changes reach it through onSettingChanged.
 */
public interface ModuleController extends SettingsManager.OnSettingChangedListener {

    /********************** Life cycle **********************/

    /**
     * Sets up the module after it is created.
     *
     * @param fromScreenSwitch whether it is started for a module or screen switch rather than a
     *                         fresh launch.
     */
    void init(boolean fromScreenSwitch);

    void resume();

    void pause();

    void destroy();

    void onPreviewVisibilityChanged(int visibility);

    void onLayoutChanged();

    boolean onBackPressed();

    void onUserInteraction();

    boolean onKeyDown(int keyCode, KeyEvent event);

    boolean onKeyUp(int keyCode, KeyEvent event);

    /********************** State **********************/

    boolean isRecording();

    boolean isUsingBottomBar();

    void hardResetSettings(SettingsManager settingsManager);

    HardwareSpec getHardwareSpec();

    UISpec getUISpec();

    String getPeekAccessibilityString();

    /** The settings scope the beauty levels are kept in. */
    String getBeautyScope();

    /********************** Shutter **********************/

    void onShutterButtonFocus(boolean pressed);

    void onShutterCoordinate(TouchCoordinate coord);

    void onShutterButtonClick();

    void onShutterButtonLongPressed();
}

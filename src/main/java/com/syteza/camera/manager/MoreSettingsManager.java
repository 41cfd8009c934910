package com.syteza.camera.manager;

import android.view.View;

import com.syteza.camera.app.UISpec;
import com.syteza.camera.hardware.HardwareSpec;
import com.syteza.camera.settings.SettingsManager;
import com.syteza.camera.ui.MultiToggleImageButton;

/**
 * The expanded "more settings" panel: toggle buttons and radio groups built from a module's
 * UISpec. Buttons are named by their setting key.
 */
public interface MoreSettingsManager {

    void load(View root);

    void initializeMoreSettingsUI(HardwareSpec hardwareSpec, UISpec uiSpec,
                                  ButtonManager.IButtonCallback callback, boolean initMenu);

    void onOrientationChanged(int degree);

    void hideButton(MultiToggleImageButton button);

    void showButton(MultiToggleImageButton button);

    /** Disables the button or radio group of a setting key. */
    void disableButton(String pref);

    void enableButton(String pref);

    SettingsManager.OnSettingChangedListener getSettingChangedListener();

    void initializeButton(MultiToggleImageButton button,
                          ButtonManager.IButtonCallback callback, boolean makePressed);

    void initializeButton(MultiToggleImageButton button, ButtonManager.IButtonCallback callback,
                          ButtonManager.IButtonCallback onPreChange, boolean up);

    void initializeButton(int textId, ButtonManager.IButtonCallback callback, boolean makePressed);

    void initializeButton(int textId, ButtonManager.IButtonCallback callback,
                          ButtonManager.IButtonCallback onPreChange, boolean up);
}

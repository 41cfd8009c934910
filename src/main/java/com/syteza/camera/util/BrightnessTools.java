package com.syteza.camera.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.provider.Settings;
import android.view.Window;
import android.view.WindowManager;

/**
 * Screen brightness: the system setting (0..255) and the camera window's own override.
 */
public class BrightnessTools {
    private static final int MAX_BRIGHTNESS = 255;

    private BrightnessTools() {
    }

    /** The system screen brightness setting, 0..255; 0 when it cannot be read. */
    public static int getScreenBrightness(ContentResolver resolver) {
        try {
            return Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            return 0;
        }
    }

    /**
     * The window's brightness override, 0..1, or a negative value while the window follows the
     * system brightness.
     */
    public static float getBrightness(Activity activity) {
        Window window = activity.getWindow();
        if (window == null) {
            return WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        }
        return window.getAttributes().screenBrightness;
    }

    /** Overrides the window's brightness with a level of 0..255. */
    public static void setBrightness(Activity activity, int brightness) {
        Window window = activity.getWindow();
        if (window == null) {
            return;
        }
        int level = Math.max(0, Math.min(MAX_BRIGHTNESS, brightness));
        WindowManager.LayoutParams params = window.getAttributes();
        params.screenBrightness = level / (float) MAX_BRIGHTNESS;
        window.setAttributes(params);
    }
}

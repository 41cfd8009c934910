package com.syteza.camera.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.syteza.camera.developer.common.SystemProperties;

/**
 * Facts about the system UI around the camera: the navigation bar and the dark theme.
 */
public class SystemUiHelper {
    /** Set to "1" when the user shows the navigation bar (as SlideModeView reads it). */
    private static final String PROP_SHOW_NAV_BAR = "persist.zuk.shownavbar";

    private SystemUiHelper() {
    }

    /**
     * True when the system is configured with a navigation bar, or the user turned it on.
     */
    public static boolean hasNavigationBar() {
        Resources resources = AndroidContext.instance().get().getResources();
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        boolean configured = id != 0 && resources.getBoolean(id);
        return configured || "1".equals(SystemProperties.get(PROP_SHOW_NAV_BAR, "0"));
    }

    /** The navigation bar's height in pixels, or 0 when there is none. */
    public static int getNavigationBarHeight(Context context) {
        if (!hasNavigationBar()) {
            return 0;
        }
        Resources resources = context.getResources();
        int id = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        return id != 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    /** True when the context's configuration is in night (dark) mode. */
    public static boolean getDarkModeStatus(Context context) {
        int mode = context.getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_NIGHT_MASK;
        return mode == Configuration.UI_MODE_NIGHT_YES;
    }
}

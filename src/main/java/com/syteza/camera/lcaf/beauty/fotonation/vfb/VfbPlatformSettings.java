/*
 * Holds a fixed platform name and a multiplatform flag, and reports the running device's
 * Build.DEVICE name.
 */
package com.syteza.camera.lcaf.beauty.fotonation.vfb;

import android.os.Build;

public class VfbPlatformSettings {

    public static final String PLATFORM_NAME = "shamu";
    public static final boolean MULTIPLATFORM_SUPPORT = false;

    public static String GetPlatformName() {
        return Build.DEVICE;
    }

}

/*
 * Answers questions about the running device: OS level, build type, region and device family, read
 * from Build fields and system properties. The public boolean constants are computed once, when
 * the class loads, so they do not see a property changed later. The methods query the properties
 * on every call. Device flags compare Build.DEVICE with fixed codes, and isAilensEnabled combines
 * those flags with a package lookup.
 */
package com.syteza.camera.developer.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.syteza.camera.developer.debug.Log;

import java.util.Arrays;
import java.util.List;

/**
 * Static helpers for OS version, build and device checks.
 */
public class ApiHelper {
    private static final Log.Tag TAG = new Log.Tag("ApiHelper");
    public static final boolean AT_LEAST_29 = Build.VERSION.SDK_INT >= 29;
    public static final boolean AT_LEAST_30 = Build.VERSION.SDK_INT >= 30;

    public static final boolean HAS_MEDIA_COLUMNS_WIDTH_AND_HEIGHT = Build.VERSION.SDK_INT >= 16;

    /**
     * This indicates whether Android OS has the ability to lock orientation.
     */
    public static final boolean HAS_ORIENTATION_LOCK = Build.VERSION.SDK_INT >= 18;
    public static final boolean HAS_CAMERA_2_API = isLOrHigher(); // camera 2 API
    public static final boolean IS_HALO = "halo".equals(Build.DEVICE);
    public static final boolean IS_TULIP = "TB350FU".equals(Build.DEVICE) || "TB350XU".equals(Build.DEVICE) ||
            "TB230FC".equals(Build.DEVICE) || "TB230XC".equals(Build.DEVICE) ||
            "TB350XC".equals(Build.DEVICE) ||
            "tulip_prc_wifi".equals(Build.DEVICE) || "tulip_prc_lte".equals(Build.DEVICE);
    /**
     * Evaluated once at class load through isRow and isPrcCommercial, so it reflects the region
     * properties at that moment.
     */
    public static final boolean IS_TULIP_ROW_BIGDATA = isRow() || isPrcCommercial();

    public static final boolean IS_INCEPTION = "TB570FU".equals(Build.DEVICE) || "TB570ZU".equals(Build.DEVICE);
    public static final boolean IS_LAPIS = "TB520FU".equals(Build.DEVICE);
    public static final boolean IS_KIRBY = "TB321FU".equals(Build.DEVICE);

    /**
     * Besides the fixed codes, any device name containing "titans" also matches.
     */
    public static final boolean IS_TITANS = "TB571FU".equals(Build.DEVICE) || "mahakala".equals(Build.DEVICE)
            || Build.DEVICE.contains("titans");
    public static final boolean IS_BLADEX = "K606F".equals(Build.DEVICE);
    public static final boolean IS_PERIDOT = "TB375FC".equals(Build.DEVICE) || "TB373ZC".equals(Build.DEVICE)
            || "TB373FU".equals(Build.DEVICE);

    /**
     * True when the debug permission property is set or the product name contains "titans" or
     * "mahakala"; the property value is logged on each call.
     */
    public static boolean isTitansDrvOrHdpDevice() {
        boolean isTitansDrvOrHdp = SystemProperties.getBoolean("debug.zui.camera.app.permission", false);
        Log.d(TAG, "isTitansDrvOrHdp = " + isTitansDrvOrHdp);

        String tits = SystemProperties.get("ro.product.name", "");
        return isTitansDrvOrHdp || tits.contains("titans") || tits.contains("mahakala");
    }

    public static boolean isTitansHdpDevice() {
        String tits = SystemProperties.get("ro.product.name", "");
        Log.d(TAG, "productName = " + tits);
        // Substring match, so any product name with "_hdp" anywhere counts.
        return tits.contains("_hdp");
    }

    public static boolean isLOrHigher() {
        // Also accept preview builds that report the codename "L" or "LOLLIPOP".
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                || "L".equals(Build.VERSION.CODENAME)
                || "LOLLIPOP".equals(Build.VERSION.CODENAME);
    }

    public static boolean isMOrHigher() {
        // Also accept preview builds that report the codename "MNC".
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                || "MNC".equals(Build.VERSION.CODENAME);
    }

    /**
     * Inclusive bound: API 25 and below return true.
     */
    public static boolean isNMR1OrLower() {
        return Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1;
    }

    /**
     * True from API 33 upward.
     */
    public static boolean isTOrHigher() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
    }

    public static boolean isRow() {
        boolean result = false;
        String region = SystemProperties.get("ro.config.zui.region", "");

        if (region != null && !region.equals("")) {
            // Case-insensitive, so "row" and "ROW" both give true; an empty value gives false.
            result = region.toUpperCase().equals("ROW");
        }
        return result;
    }

    public static boolean isPrcCommercial() {
        boolean result = false;
        // The region value is read but does not affect the result.
        String commercial = SystemProperties.get("ro.odm.lenovo.region", "");
        if (commercial != null) {
            commercial.equals("");
        }
        return result;
    }

    public static boolean isCTA() {
        return SystemProperties.getBoolean("persist.sys.lenovo_setup_privacy", false);
    }

    public static boolean isDebugOsBuild() {
        return "userdebug".equals(Build.TYPE) || "eng".equals(Build.TYPE);
    }

    public static boolean isAppInstalled(Context context, String appName) {
        boolean app_installed = false;
        PackageManager packageManager = context.getPackageManager();

        // Returns false when there is no PackageManager or the package name is unknown. The
        // GET_ACTIVITIES flag only widens the looked-up info; presence alone decides the result.
        if (packageManager != null) {
            try {
                packageManager.getPackageInfo(appName, PackageManager.GET_ACTIVITIES);
                app_installed = true;
            } catch (PackageManager.NameNotFoundException e) {
                Log.e(TAG, "App Not Installed: " + e.getMessage());
                app_installed = false;
            }
        }
        return app_installed;
    }

    public static boolean isMTKPlatform() {
        String platform = SystemProperties.get("ro.config.lgsi.platform", "");
        String brand = Build.BRAND;
        // Either the platform property or Build.BRAND containing "mtk", in any case, is enough.
        return platform.toLowerCase().contains("mtk") || brand.toLowerCase().contains("mtk");
    }

    public static boolean isForceCameraSound() {
        // The "CN" default is passed to the property read; only the codes JP and KR give true.
        String countrycode = SystemProperties.get("ro.product.countrycode", "CN");
        List<String> arrCountry = Arrays.asList("JP", "KR");
        return arrCountry.contains(countrycode);
    }

    public static String getMarkName() {
        String markName = SystemProperties.get("ro.config.lgsi.market_name", "");
        return markName.isEmpty() ? Build.MODEL : markName;
    }

    public static boolean isAilensEnabled(Context context) {
        // && binds tighter than ||, so the package check applies only to the IS_KIRBY case;
        // IS_LAPIS or IS_PERIDOT alone give true without it.
        return (isAppInstalled(context, "com.syteza.ai.lens") && IS_KIRBY) || IS_LAPIS || IS_PERIDOT;
    }
}

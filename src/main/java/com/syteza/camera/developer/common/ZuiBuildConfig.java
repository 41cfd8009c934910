/*
 * Reads the PRODUCT_TYPE and DEVICE_TYPE string fields of the app's BuildConfig class by
 * reflection, once, at class load, and exposes them as constants. It falls back to an empty string
 * when the class or field is absent.
 */
package com.syteza.camera.developer.common;

import com.syteza.camera.developer.debug.Log;

import java.lang.reflect.Field;

public class ZuiBuildConfig {
    public static final String PRODUCT_TYPE_LGSI = "LGSI";
    public static final String DEVICE_TYPE_PHONE = "PHONE";
    public static final String DEVICE_TYPE_TABLET = "TABLET";
    /**
     * Declared before the two constants because static fields initialize in order, and the getters
     * log with TAG if reflection fails.
     */
    private static final Log.Tag TAG = new Log.Tag("ZuiBuildConfig");
    public static final String APP_PRODUCT_TYPE = getProductTypeOfApkConfig();
    public static final String APP_DEVICE_TYPE = getDeviceTypeOfApkConfig();

    private static String getProductTypeOfApkConfig() {
        try {
            Class<?> classBuildConfig = Class.forName("com.syteza.camera.BuildConfig");
            Field field = classBuildConfig.getField("PRODUCT_TYPE");
            // The field is static, so the object argument to get is ignored.
            return (String) field.get(classBuildConfig);
        } catch (ClassNotFoundException | NoSuchFieldException | IllegalAccessException exception) {
            Log.e(TAG, "app can't get productType");
            return "";
        }
    }
    private static String getDeviceTypeOfApkConfig() {
        try {
            Class<?> classBuildConfig = Class.forName("com.syteza.camera.BuildConfig");
            Field field = classBuildConfig.getField("DEVICE_TYPE");
            return (String) field.get(classBuildConfig);
        } catch (ClassNotFoundException | NoSuchFieldException | IllegalAccessException exception) {
            Log.e(TAG, "app can't get deviceType");
            return "";
        }
    }
}

/*
 * Reads Android system properties through the platform's android.os.SystemProperties class, whose
 * get and getBoolean methods are looked up by reflection on every call and given the caller's
 * default along with the key. Any exception, such as the class or method not being found or the
 * call failing, is logged and answered with the caller's default.
 */
package com.syteza.camera.developer.common;

import com.syteza.camera.developer.debug.Log;

import java.lang.reflect.Method;

/**
 * Reads system properties through android.os.SystemProperties, which is not in the public SDK and
 * is therefore reached by reflection. Any failure gives the caller's default.
 */
public class SystemProperties {
    private static final Log.Tag TAG = new Log.Tag("SystemProperties");
    private static final String CLASS_NAME = "android.os.SystemProperties";

    /**
     * Only the static methods are used, so no instance is made.
     */
    private SystemProperties() {
    }

    public static String get(String key, String def) {
        try {
            Class<?> clazz = Class.forName(CLASS_NAME);
            Method method = clazz.getMethod("get", String.class, String.class);
            // The receiver is null because the method is static.
            return (String) method.invoke(null, key, def);
        } catch (Exception e) {
            // Falls back to toString for exceptions that carry no message.
            Log.e(TAG, "get " + key + " failed", e.getMessage() == null ? e.toString() : e.getMessage());
            return def;
        }
    }

    public static boolean getBoolean(String key, boolean def) {
        try {
            Class<?> clazz = Class.forName(CLASS_NAME);
            Method method = clazz.getMethod("getBoolean", String.class, boolean.class);
            // The unboxing happens inside the try, so a null result is also caught and turns into
            // def.
            return (Boolean) method.invoke(null, key, def);
        } catch (Exception e) {
            Log.e(TAG, "getBoolean " + key + " failed", e.getMessage() == null ? e.toString() : e.getMessage());
            return def;
        }
    }
}

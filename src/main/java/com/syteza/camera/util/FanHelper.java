/*
 * Sets the gear of a system fan service through reflection so the app compiles and runs without
 * that service's classes. The call proceeds only when both the app feature flag and a system
 * boolean resource enable it; otherwise, or when reflection fails, nothing happens.
 * isZuiFeatureEnabled is the resource check and can be used alone.
 */
package com.syteza.camera.util;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.syteza.camera.app.AppFeatures;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class FanHelper {

    /**
     * Operate gear reset
     */
    private static final int GEAR_RESET = -1;

    /**
     * Gear off
     */
    private static final int GEAR_OFF = 0;

    /**
     * Set the running gear pattern
     *
     * @param context   context
     * @param isRunning running status
     */

    public static void setGearReflection(Context context, boolean isRunning) {
        try {
            // App-level switch, checked before any system lookup.
            if (!AppFeatures.supported(AppFeatures.Feature.FAN_CONTROL)) {
                return;
            }
            //需要额外判断是否支持风扇
            if (!isZuiFeatureEnabled("FanService")) {
                return;
            }
            // Resolved by name at runtime; the exceptions caught below, such as a missing class or
            // method, are swallowed, so on other devices the call is a silent no-op.
            Class<?> fanManagerClass = Class.forName("zui.thermal.FanManager");
            Object fanManager = context.getSystemService(fanManagerClass);
            Method setMethod = fanManagerClass.getMethod("setGear", int.class);
            if (isRunning) {
                // While running the fan is switched off (gear 0); otherwise gear -1 hands it back
                // for reset.
                setMethod.invoke(fanManager, GEAR_OFF);
            } else {
                setMethod.invoke(fanManager, GEAR_RESET);
            }
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
        }
    }

    public static boolean isZuiFeatureEnabled(String feature) {
        if (TextUtils.isEmpty(feature)) {
            return false;
        }
        // The resource name is built from the feature, for example "FanService" becomes
        // config_fanservice_enabled in the android package.
        int featureId = Resources.getSystem().getIdentifier("config_" + feature.toLowerCase() + "_enabled", "bool", "android");
        // getIdentifier returns 0 when no such resource exists, which counts as disabled.
        if (featureId == 0) {
            return false;
        }
        return Resources.getSystem().getBoolean(featureId);
    }
}

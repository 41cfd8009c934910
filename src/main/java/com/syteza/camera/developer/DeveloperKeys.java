/*
 * Provides static developer switches for the camera app and stores them in a private
 * SharedPreferences file through one lazily created manager. Each switch is a key constant with a
 * getter and a setter: setters write the strings "1" or "0", and getters read them back and parse
 * them. The performance sub-switches are checked in a fixed order: a system property can force
 * them on, otherwise the master performance-test switch must be on before the sub-key is read.
 * Until setContext supplies a Context, every read yields false or "" and every write is silently
 * dropped.
 */
package com.syteza.camera.developer;

import android.content.Context;
import android.content.SharedPreferences;

import com.syteza.camera.developer.common.SystemProperties;

/**
 * Has no instance state; every member is static, and all persisted values go through the single
 * DeveloperSettingsManager instance.
 */
public class DeveloperKeys {
    /**
     * scope
     */
    public static final String SCOPE_DEVELOPER = "_developer_scope";
    /**
     * Read through SystemProperties rather than preferences, so it cannot be changed by the
     * setters here and overrides the stored performance switches.
     */
    private static final String PROP_ZUI_CAMERA_DEBUG = "ro.zui.camera.app.debug";
    /**
     * Shared by the system property check and the stored boolean encoding; boolean switches are
     * saved as these strings, not as SharedPreferences booleans.
     */
    private static final String ON_VALUE = "1";
    private static final String OFF_VALUE = "0";

    /**
     * zui camera app debug
     */
    public static boolean isCameraTestOn() {
        // OFF_VALUE is passed as the fallback, so an absent property reads as off.
        String value = SystemProperties.get(PROP_ZUI_CAMERA_DEBUG, OFF_VALUE);
        // Only the exact string "1" counts as on: "1" gives true, while "true", "01" or "" give
        // false. Putting the constant first means a null value returns false instead of throwing.
        return ON_VALUE.equals(value);
    }

    /**
     * auto diagnostic switch
     */
    public static final String KEY_DEBUG_AUTO_DIAGNOSIC = "pref_debug_auto_diagnostic";

    /**
     * Returns false when the key was never written or no Context has been set, because the stored
     * string is then empty.
     */
    public static boolean isAutoDiagnosic() {
        return DeveloperSettingsManager.getInstance().getBoolean(SCOPE_DEVELOPER, KEY_DEBUG_AUTO_DIAGNOSIC);
    }

    /**
     * Stores "1" or "0"; before setContext this call has no effect and no error is raised.
     */
    public static void setAutoDiagnosic(boolean on) {
        DeveloperSettingsManager.getInstance().set(SCOPE_DEVELOPER,
                KEY_DEBUG_AUTO_DIAGNOSIC, on);
    }

    /**
     * capture 3A debug info
     */
    public static final String KEY_CAPTURE_3A_DEBUG_INFO = "pref_capture_3a_info";

    /**
     * Read the same way as the other plain switches, with no system property override and no
     * master gate.
     */
    public static boolean isCapture3AInfoEnabled() {
        return DeveloperSettingsManager.getInstance().getBoolean(SCOPE_DEVELOPER,
                KEY_CAPTURE_3A_DEBUG_INFO);
    }

    public static void enableCapture3AInfo(boolean enable) {
        DeveloperSettingsManager.getInstance().set(SCOPE_DEVELOPER,
                KEY_CAPTURE_3A_DEBUG_INFO, enable);
    }

    /**
     * face view info
     */
    public static final String KEY_FACE_VIEW_DEBUG_INFO = "pref_face_view_info";

    /**
     * Independent of the performance switches; only the stored value decides the result.
     */
    public static boolean isFaceViewInfoEnabled() {
        return DeveloperSettingsManager.getInstance().getBoolean(SCOPE_DEVELOPER,
                KEY_FACE_VIEW_DEBUG_INFO);
    }

    public static void setFaceViewInfoEnable(boolean enable) {
        DeveloperSettingsManager.getInstance().set(SCOPE_DEVELOPER,
                KEY_FACE_VIEW_DEBUG_INFO, enable);
    }

    /**
     * performance test
     */
    public static final String KEY_DEBUG_PERFORMANCE_TEST = "pref_debug_performance_test";

    /**
     * The system property wins over the stored value, so setPerformanceTest(false) cannot turn
     * this off while the property is "1".
     */
    public static boolean isPerformanceTest() {
        if (isCameraTestOn()) {
            return true;
        }
        return DeveloperSettingsManager.getInstance().getBoolean(SCOPE_DEVELOPER,
                KEY_DEBUG_PERFORMANCE_TEST);
    }

    /**
     * Writes only the stored half; the result of isPerformanceTest can still be true through the
     * property.
     */
    public static void setPerformanceTest(boolean enable) {
        DeveloperSettingsManager.getInstance().set(SCOPE_DEVELOPER,
                KEY_DEBUG_PERFORMANCE_TEST, enable);
    }


    /**
     * Saved values are looked up by this exact string, so renaming it would leave earlier values
     * unreadable under the new key.
     */
    public static final String KEY_DEBUG_PERFORMANCE_OPEN_CAMERA = "pref_debug_performance_open_camera";

    /**
     * Three checks in order: the property forces true, then the master switch must be on, then the
     * sub-key decides. Example: property "0", master stored "1", sub stored "0" gives false;
     * master stored "0" gives false whatever the sub-key holds.
     */
    public static boolean isPerformanceOpenCamera() {
        if (isCameraTestOn()) {
            return true;
        }

        // Without this gate, a sub-switch left at "1" would stay active after the master
        // performance switch is turned off.
        if (!isPerformanceTest()) {
            return false;
        }
        return DeveloperSettingsManager.getInstance().getBoolean(SCOPE_DEVELOPER,
                KEY_DEBUG_PERFORMANCE_OPEN_CAMERA);
    }

    /**
     * The stored value survives while the master switch is off and takes effect again once the
     * master is turned back on.
     */
    public static void setPerformanceOpenCamera(boolean enable) {
        DeveloperSettingsManager.getInstance().set(SCOPE_DEVELOPER,
                KEY_DEBUG_PERFORMANCE_OPEN_CAMERA, enable);
    }

    public static final String KEY_DEBUG_PERFORMANCE_CLICK_YUV = "pref_debug_performance_click_yuv";

    /**
     * Same order of checks as isPerformanceOpenCamera: property, then master switch, then this
     * key.
     */
    public static boolean isPerformanceClickYUV() {
        if (isCameraTestOn()) {
            return true;
        }

        if (!isPerformanceTest()) {
            return false;
        }
        return DeveloperSettingsManager.getInstance().getBoolean(SCOPE_DEVELOPER,
                KEY_DEBUG_PERFORMANCE_CLICK_YUV);
    }

    public static void setPerformanceClickYUV(boolean enable) {
        DeveloperSettingsManager.getInstance().set(SCOPE_DEVELOPER,
                KEY_DEBUG_PERFORMANCE_CLICK_YUV, enable);
    }

    public static final String KEY_DEBUG_PERFORMANCE_YUV_SAVE = "pref_debug_performance_yuv_save";

    /**
     * Follows the same gating as the other performance sub-switches.
     */
    public static boolean isPerformanceYUVSave() {
        if (isCameraTestOn()) {
            return true;
        }

        if (!isPerformanceTest()) {
            return false;
        }
        return DeveloperSettingsManager.getInstance().getBoolean(SCOPE_DEVELOPER,
                KEY_DEBUG_PERFORMANCE_YUV_SAVE);
    }

    public static void setPerformanceYUVSave(boolean enable) {
        DeveloperSettingsManager.getInstance().set(SCOPE_DEVELOPER,
                KEY_DEBUG_PERFORMANCE_YUV_SAVE, enable);
    }

    public static final String KEY_DEBUG_PERFORMANCE_EXIT_CAMERA = "pref_debug_performance_exit_camera";

    /**
     * Follows the same gating as the other performance sub-switches.
     */
    public static boolean isPerformanceExitCamera() {
        if (isCameraTestOn()) {
            return true;
        }

        if (!isPerformanceTest()) {
            return false;
        }
        return DeveloperSettingsManager.getInstance().getBoolean(SCOPE_DEVELOPER,
                KEY_DEBUG_PERFORMANCE_EXIT_CAMERA);
    }

    public static void setPerformanceExitCamera(boolean enable) {
        DeveloperSettingsManager.getInstance().set(SCOPE_DEVELOPER,
                KEY_DEBUG_PERFORMANCE_EXIT_CAMERA, enable);
    }


    public static final String KEY_DEBUG_PERFORMANCE_ALGO_HDR = "pref_debug_performance_algo_hdr";

    /**
     * Each algorithm switch below repeats the property, master, then own-key sequence; changing
     * the order in one getter would make it behave differently from its siblings.
     */
    public static boolean isPerformanceAlgoHdr() {
        if (isCameraTestOn()) {
            return true;
        }

        if (!isPerformanceTest()) {
            return false;
        }
        return DeveloperSettingsManager.getInstance().getBoolean(SCOPE_DEVELOPER,
                KEY_DEBUG_PERFORMANCE_ALGO_HDR);
    }

    public static void setPerformanceAlgoHdr(boolean enable) {
        DeveloperSettingsManager.getInstance().set(SCOPE_DEVELOPER,
                KEY_DEBUG_PERFORMANCE_ALGO_HDR, enable);
    }


    public static final String KEY_DEBUG_PERFORMANCE_ALGO_IMAGE_REFINER = "pref_debug_performance_algo_image_refiner";

    public static boolean isPerformanceAlgoImageRefiner() {
        if (isCameraTestOn()) {
            return true;
        }

        if (!isPerformanceTest()) {
            return false;
        }
        return DeveloperSettingsManager.getInstance().getBoolean(SCOPE_DEVELOPER,
                KEY_DEBUG_PERFORMANCE_ALGO_IMAGE_REFINER);
    }

    public static void setPerformanceAlgoImageRefiner(boolean enable) {
        DeveloperSettingsManager.getInstance().set(SCOPE_DEVELOPER,
                KEY_DEBUG_PERFORMANCE_ALGO_IMAGE_REFINER, enable);
    }

    public static final String KEY_DEBUG_PERFORMANCE_ALGO_SUPER_RESOLUTION = "pref_debug_performance_algo_super_resolution";

    /**
     * Same three-step check; returns true whenever the property is "1", even if this key was never
     * written.
     */
    public static boolean isPerformanceAlgoSuperResolution() {
        if (isCameraTestOn()) {
            return true;
        }

        if (!isPerformanceTest()) {
            return false;
        }
        return DeveloperSettingsManager.getInstance().getBoolean(SCOPE_DEVELOPER,
                KEY_DEBUG_PERFORMANCE_ALGO_SUPER_RESOLUTION);
    }

    public static void setPerformanceAlgoSuperResolution(boolean enable) {
        DeveloperSettingsManager.getInstance().set(SCOPE_DEVELOPER,
                KEY_DEBUG_PERFORMANCE_ALGO_SUPER_RESOLUTION, enable);
    }

    public static final String KEY_DEBUG_PERFORMANCE_ALGO_SUPER_NIGHT = "pref_debug_performance_algo_super_night";

    public static boolean isPerformanceAlgoSuperNight() {
        if (isCameraTestOn()) {
            return true;
        }

        if (!isPerformanceTest()) {
            return false;
        }
        return DeveloperSettingsManager.getInstance().getBoolean(SCOPE_DEVELOPER,
                KEY_DEBUG_PERFORMANCE_ALGO_SUPER_NIGHT);
    }

    public static void setPerformanceAlgoSuperNight(boolean enable) {
        DeveloperSettingsManager.getInstance().set(SCOPE_DEVELOPER,
                KEY_DEBUG_PERFORMANCE_ALGO_SUPER_NIGHT, enable);
    }

    public static final String KEY_DEBUG_PERFORMANCE_ALGO_DUAL_BOKEH = "pref_debug_performance_algo_dual_bokeh";

    /**
     * Same three-step check as the other algorithm switches.
     */
    public static boolean isPerformanceAlgoDualBokeh() {
        if (isCameraTestOn()) {
            return true;
        }

        if (!isPerformanceTest()) {
            return false;
        }
        return DeveloperSettingsManager.getInstance().getBoolean(SCOPE_DEVELOPER,
                KEY_DEBUG_PERFORMANCE_ALGO_DUAL_BOKEH);
    }

    public static void setPerformanceAlgoDualBokeh(boolean enable) {
        DeveloperSettingsManager.getInstance().set(SCOPE_DEVELOPER,
                KEY_DEBUG_PERFORMANCE_ALGO_DUAL_BOKEH, enable);
    }

    public static final String KEY_DEBUG_PERFORMANCE_ALGO_BEAUTY = "pref_debug_performance_algo_beauty";

    public static boolean isPerformanceAlgoBeauty() {
        if (isCameraTestOn()) {
            return true;
        }

        if (!isPerformanceTest()) {
            return false;
        }
        return DeveloperSettingsManager.getInstance().getBoolean(SCOPE_DEVELOPER,
                KEY_DEBUG_PERFORMANCE_ALGO_BEAUTY);
    }

    public static void setPerformanceAlgoBeauty(boolean enable) {
        DeveloperSettingsManager.getInstance().set(SCOPE_DEVELOPER,
                KEY_DEBUG_PERFORMANCE_ALGO_BEAUTY, enable);
    }

    public static final String KEY_DEBUG_PERFORMANCE_ALGO_SINGLE_BOKEH = "pref_debug_performance_algo_single_bokeh";

    public static boolean isPerformanceAlgoSingleBokeh() {
        if (isCameraTestOn()) {
            return true;
        }

        if (!isPerformanceTest()) {
            return false;
        }
        return DeveloperSettingsManager.getInstance().getBoolean(SCOPE_DEVELOPER,
                KEY_DEBUG_PERFORMANCE_ALGO_SINGLE_BOKEH);
    }

    public static void setPerformanceAlgoSingleBokeh(boolean enable) {
        DeveloperSettingsManager.getInstance().set(SCOPE_DEVELOPER,
                KEY_DEBUG_PERFORMANCE_ALGO_SINGLE_BOKEH, enable);
    }

    public static final String KEY_DEBUG_PERFORMANCE_ALGO_DISTORTION_CORRECTION = "pref_debug_performance_algo_distortion_correction";

    /**
     * Same three-step check as the other algorithm switches.
     */
    public static boolean isPerformanceAlgoDistortionCorrection() {
        if (isCameraTestOn()) {
            return true;
        }

        if (!isPerformanceTest()) {
            return false;
        }
        return DeveloperSettingsManager.getInstance().getBoolean(SCOPE_DEVELOPER,
                KEY_DEBUG_PERFORMANCE_ALGO_DISTORTION_CORRECTION);
    }

    public static void setPerformanceAlgoDistortionCorrection(boolean enable) {
        DeveloperSettingsManager.getInstance().set(SCOPE_DEVELOPER,
                KEY_DEBUG_PERFORMANCE_ALGO_DISTORTION_CORRECTION, enable);
    }

    public static final String KEY_DEBUG_PERFORMANCE_ALGO_YUV_CROP = "pref_debug_performance_algo_yuv_crop";

    public static boolean isPerformanceAlgoYuvCrop() {
        if (isCameraTestOn()) {
            return true;
        }

        if (!isPerformanceTest()) {
            return false;
        }
        return DeveloperSettingsManager.getInstance().getBoolean(SCOPE_DEVELOPER,
                KEY_DEBUG_PERFORMANCE_ALGO_YUV_CROP);
    }

    public static void setPerformanceAlgoYuvCrop(boolean enable) {
        DeveloperSettingsManager.getInstance().set(SCOPE_DEVELOPER,
                KEY_DEBUG_PERFORMANCE_ALGO_YUV_CROP, enable);
    }

    public static final String KEY_DEBUG_PERFORMANCE_ALGO_YUV_SCALE = "pref_debug_performance_yuv_scale";

    /**
     * Same gating; the value is read from the key string declared just above, whatever its form.
     */
    public static boolean isPerformanceAlgoYuvScale() {
        if (isCameraTestOn()) {
            return true;
        }

        if (!isPerformanceTest()) {
            return false;
        }
        return DeveloperSettingsManager.getInstance().getBoolean(SCOPE_DEVELOPER,
                KEY_DEBUG_PERFORMANCE_ALGO_YUV_SCALE);
    }

    public static void setPerformanceAlgoYuvScale(boolean enable) {
        DeveloperSettingsManager.getInstance().set(SCOPE_DEVELOPER,
                KEY_DEBUG_PERFORMANCE_ALGO_YUV_SCALE, enable);
    }

    public static final String KEY_DEBUG_PERFORMANCE_ALGO_WDR = "pref_debug_performance_algo_wdr";

    public static boolean isPerformanceAlgoWdr() {
        if (isCameraTestOn()) {
            return true;
        }

        if (!isPerformanceTest()) {
            return false;
        }
        return DeveloperSettingsManager.getInstance().getBoolean(SCOPE_DEVELOPER,
                KEY_DEBUG_PERFORMANCE_ALGO_WDR);
    }

    public static void setPerformanceAlgoWdr(boolean enable) {
        DeveloperSettingsManager.getInstance().set(SCOPE_DEVELOPER,
                KEY_DEBUG_PERFORMANCE_ALGO_WDR, enable);
    }

    public static final String KEY_DEBUG_PERFORMANCE_ALGO_DENOISE = "pref_debug_performance_algo_denoise";

    public static boolean isPerformanceAlgoDenoise() {
        if (isCameraTestOn()) {
            return true;
        }

        if (!isPerformanceTest()) {
            return false;
        }
        return DeveloperSettingsManager.getInstance().getBoolean(SCOPE_DEVELOPER,
                KEY_DEBUG_PERFORMANCE_ALGO_DENOISE);
    }

    public static void setPerformanceAlgoDenoise(boolean enable) {
        DeveloperSettingsManager.getInstance().set(SCOPE_DEVELOPER,
                KEY_DEBUG_PERFORMANCE_ALGO_DENOISE, enable);
    }

    public static final String KEY_DEBUG_PERFORMANCE_ALGO_EFFECT_FILTER = "pref_debug_performance_algo_effect_filter";

    /**
     * Same three-step check as the other algorithm switches.
     */
    public static boolean isPerformanceAlgoEffectFilter() {
        if (isCameraTestOn()) {
            return true;
        }

        if (!isPerformanceTest()) {
            return false;
        }
        return DeveloperSettingsManager.getInstance().getBoolean(SCOPE_DEVELOPER,
                KEY_DEBUG_PERFORMANCE_ALGO_EFFECT_FILTER);
    }

    public static void setPerformanceAlgoEffectFilter(boolean enable) {
        DeveloperSettingsManager.getInstance().set(SCOPE_DEVELOPER,
                KEY_DEBUG_PERFORMANCE_ALGO_EFFECT_FILTER, enable);
    }

    public static final String KEY_DEBUG_PERFORMANCE_ALGO_WATERMARK = "pref_debug_performance_algo_watermark";

    public static boolean isPerformanceAlgoWatermark() {
        if (isCameraTestOn()) {
            return true;
        }

        if (!isPerformanceTest()) {
            return false;
        }
        return DeveloperSettingsManager.getInstance().getBoolean(SCOPE_DEVELOPER,
                KEY_DEBUG_PERFORMANCE_ALGO_WATERMARK);
    }

    public static void setPerformanceAlgoWatermark(boolean enable) {
        DeveloperSettingsManager.getInstance().set(SCOPE_DEVELOPER,
                KEY_DEBUG_PERFORMANCE_ALGO_WATERMARK, enable);
    }

    public static final String KEY_DEBUG_PERFORMANCE_ALGO_ARCLOWLIGHTSHOT = "pref_debug_performance_algo_arclowlightshot";

    /**
     * Same three-step check as the other algorithm switches.
     */
    public static boolean isPerformanceAlgoArcLowlightShot() {
        if (isCameraTestOn()) {
            return true;
        }

        if (!isPerformanceTest()) {
            return false;
        }
        return DeveloperSettingsManager.getInstance().getBoolean(SCOPE_DEVELOPER,
                KEY_DEBUG_PERFORMANCE_ALGO_ARCLOWLIGHTSHOT);
    }

    public static void setPerformanceAlgoArcLowlightShot(boolean enable) {
        DeveloperSettingsManager.getInstance().set(SCOPE_DEVELOPER,
                KEY_DEBUG_PERFORMANCE_ALGO_ARCLOWLIGHTSHOT, enable);
    }

    public static final String KEY_DEBUG_PERFORMANCE_ALGO_BSTAI = "pref_debug_performance_algo_bstai";

    /**
     * Same three-step check as the other algorithm switches.
     */
    public static boolean isPerformanceAlgoBstAi() {
        if (isCameraTestOn()) {
            return true;
        }

        if (!isPerformanceTest()) {
            return false;
        }
        return DeveloperSettingsManager.getInstance().getBoolean(SCOPE_DEVELOPER,
                KEY_DEBUG_PERFORMANCE_ALGO_BSTAI);
    }

    public static void setPerformanceAlgoBstAi(boolean enable) {
        DeveloperSettingsManager.getInstance().set(SCOPE_DEVELOPER,
                KEY_DEBUG_PERFORMANCE_ALGO_BSTAI, enable);
    }

    /**
     * Holds free-form text rather than a "1"/"0" flag, so it is only ever read with getString.
     */
    public static final String KEY_DEBUG_PERFORMANCE_RESULT = "performance_result";

    /**
     * Returns "" while the performance test is off, even if a result was stored earlier; a
     * property value of "1" passes this gate through isPerformanceTest.
     */
    public static String getPerformanceResult() {
        if (!isPerformanceTest()) {
            return "";
        }
        return DeveloperSettingsManager.getInstance().getString(SCOPE_DEVELOPER,
                KEY_DEBUG_PERFORMANCE_RESULT);
    }

    /**
     * Not gated, so a result can be written while the test is off, but it becomes readable only
     * once isPerformanceTest is true.
     */
    public static void setPerformanceResult(String value) {
        DeveloperSettingsManager.getInstance().set(SCOPE_DEVELOPER,
                KEY_DEBUG_PERFORMANCE_RESULT, value);
    }

    /**
     * Must be called before the switches persist anything. Passing null makes later reads return
     * defaults and later writes be dropped.
     */
    public static void setContext(Context context) {
        DeveloperSettingsManager.getInstance().setContext(context);
    }

    /**
     * Owns the Context and a lock, and turns scope plus key pairs into SharedPreferences reads and
     * writes.
     */
    private static class DeveloperSettingsManager {
        /**
         * Prefix of the preferences file name; the scope string is appended to it.
         */
        private final static String mPackageName = "com.syteza.camera";

        /**
         * Created on first use by getInstance and then kept for the life of the process.
         */
        private static DeveloperSettingsManager mInstance = null;

        private Context mContext;

        /**
         * Makes each read or write a single step on this instance. getBoolean calls getString
         * while holding it, which works because Java monitors are reentrant.
         */
        private final Object mLock = new Object();

        /**
         * Synchronized on the class so that two threads calling it at the same time for the first
         * time still get one shared instance.
         */
        public static synchronized DeveloperSettingsManager getInstance() {
            if (mInstance == null) {
                mInstance = new DeveloperSettingsManager();
            }
            return mInstance;
        }

        /**
         * Replaces any earlier Context; the next openPreferences call uses the new one.
         */
        public void setContext(Context context) {
            mContext = context;
        }


        /**
         * apply() updates the in-memory preferences at once and writes to disk in the background,
         * so a following getString sees the new value.
         */
        public void set(String scope, String key, String value) {
            synchronized (mLock) {
                SharedPreferences sp = openPreferences(scope);
                if (sp != null) {
                    sp.edit().putString(key, value).apply();
                }
            }
        }

        /**
         * Booleans are stored as "1"/"0" strings, so every key here keeps one stored type and
         * getString can read any of them.
         */
        public void set(String scope, String key, boolean value) {
            synchronized (mLock) {
                SharedPreferences sp = openPreferences(scope);
                if (sp != null) {
                    sp.edit().putString(key, value ? ON_VALUE : OFF_VALUE).apply();
                }
            }
        }

        /**
         * Parses the stored string as an integer: "0" gives false, while "1" or "2" give true. An
         * empty string, from a missing key or no Context, gives false before parsing. A
         * non-numeric value would make Integer.parseInt throw NumberFormatException.
         */
        public boolean getBoolean(String scope, String key) {
            synchronized (mLock) {
                String result = getString(scope, key);
                if (result.length() == 0) {
                    return false;
                }
                int value = Integer.parseInt(result);
                return value != 0;
            }
        }

        /**
         * Starts from "" so that a missing Context, a missing key or a type mismatch all return an
         * empty string instead of null.
         */
        public String getString(String scope, String key) {
            synchronized (mLock) {
                String value = "";
                SharedPreferences sp = openPreferences(scope);
                if (sp != null) {
                    try {
                        value = sp.getString(key, "");
                    } catch (ClassCastException e) {
                        // A value saved under this key with a non-string type makes getString
                        // throw ClassCastException. The entry is removed and "" is returned, so
                        // the next set writes a string cleanly.
                        sp.edit().remove(key).apply();
                    }
                }
                return value;
            }
        }

        /**
         * Opens the file for the given scope on every call rather than caching it.
         */
        private SharedPreferences openPreferences(String scope) {
            if (mContext != null) {
                String packageName = mPackageName;
                // The file name is the package name followed by the scope. For SCOPE_DEVELOPER
                // that is "com.syteza.camera" + "_developer_scope" =
                // "com.syteza.camera_developer_scope". MODE_PRIVATE limits the file to this app's
                // user id.
                return mContext.getSharedPreferences(packageName + scope, Context.MODE_PRIVATE);
            }
            // No Context yet; set and getString check for null and skip the access.
            return null;
        }
    }
}

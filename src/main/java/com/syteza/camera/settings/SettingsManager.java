package com.syteza.camera.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import com.syteza.camera.R;
import com.syteza.camera.app.CameraDeviceInfo;
import com.syteza.camera.developer.debug.Log;
import com.syteza.camera.one.OneCamera;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stores the camera settings in SharedPreferences, one file per scope. The scope "default_scope"
 * is the app's default SharedPreferences (the file PreferenceManager and the settings screen
 * write), camera scopes come from {@link #getCameraSettingScope(String)} and module scopes from
 * {@link #getModuleSettingScope(String)}. Every value is stored as a string: ints as their decimal
 * form and booleans as "1"/"0", so getInteger and getBoolean parse what getString returns.
 * Listeners hear every change made to an opened scope, whoever made it.
 */
public class SettingsManager {
    private static final Log.Tag TAG = new Log.Tag("SettingsManager");

    /**
     * Notified on the main thread with the key of any setting that changed in a scope this
     * manager has opened.
     */
    public interface OnSettingChangedListener {
        void onSettingChanged(SettingsManager settingsManager, String key);
    }

    public static final String SCOPE_GLOBAL = "default_scope";
    private static final String CAMERA_SCOPE_PREFIX = "_preferences_camera_";
    private static final String MODULE_SCOPE_PREFIX = "_preferences_module_";

    private static final String VALUE_ON = "on";
    private static final String VALUE_OFF = "off";
    private static final String TRUE = "1";
    private static final String FALSE = "0";

    /** Levels used when a beauty level has never been stored: front camera, then back camera. */
    private static final int BEAUTY_FRONT_DEFAULT_LEVEL = 40;
    private static final int BEAUTY_BACK_DEFAULT_LEVEL = 0;

    private final Context mContext;
    private final SharedPreferences mDefaultPreferences;
    private final Map<String, SharedPreferences> mScopePreferences = new HashMap<>();
    private final List<OnSettingChangedListener> mListeners = new CopyOnWriteArrayList<>();
    private final Map<Integer, OneCamera.WarmStartupData> mWarmStartupData = new HashMap<>();

    /**
     * A default value and, for keys set by index, the values in index order.
     */
    private static final class Entry {
        final String defaultValue;
        final String[] values;

        Entry(String defaultValue, String... values) {
            this.defaultValue = defaultValue;
            this.values = values.length > 0 ? values : null;
        }
    }

    private static final Map<String, Entry> sTable = new HashMap<>();

    private static void add(String key, String defaultValue, String... values) {
        sTable.put(key, new Entry(defaultValue, values));
    }

    static {
        add("pref_camera_flashmode_key", "off", "off", "auto", "on", "torch");
        add("pref_camera_hdr_key", "off", "off", "auto", "on");
        add("pref_portrait_module_camera_hdr_key", "off", "off", "auto", "on");
        add("pref_camera_torch_key", "off", "off", "torch");
        add("pref_camera_countdown_duration_key", "0", "0", "3", "10");
        add("pref_live_photos_key", VALUE_OFF, VALUE_OFF, VALUE_ON);
        add("pref_front_shooting_flip_key", FALSE, FALSE, TRUE);
        add("pref_video_h265_key", FALSE, FALSE, TRUE);
        add("pref_camera_grid_lines", FALSE, FALSE, TRUE);
        add("pref_frontlight_switch", FALSE, FALSE, TRUE);
        add("pref_camera_recordlocation_key", FALSE, FALSE, TRUE);
        add("pref_storage_select_key", "0", "0", "1");
        add("pref_multi_video_type_key", "0", "0", "1", "2", "3");
        add("pref_last_hfr_video_quality_key", "720p", "720p", "1080p");
        add("pref_video_hfr_fps_key", "120", "120", "240");
        add("pref_video_hfr_front_fps_key", "120", "120", "240");
        add("pref_last_lfr_video_quality_key", "1080p", "720p", "1080p");
        // Time-lapse capture rates for 4x, 8x and 16x speed at 30 fps playback.
        add("pref_video_lfr_fps_key", "7.5", "7.5", "3.75", "1.875");
        add("pref_video_quality_back_key", "1080p");
        add("pref_video_quality_front_key", "1080p");
        add("pref_video_back_fps_key", "30");
        add("pref_video_front_fps_key", "30");
        add("pref_camera_id_key", "0");
        add("pref_camera_exposure_key", "0");
        add("pref_camera_sound_key", TRUE);
        add("pref_voice_capture", FALSE);
        add("pref_effect_ai", FALSE);
        add("pref_effect_index", "0");
        add("pref_video_sound_source_key", "0");
        add("pref_beauty_face_key", VALUE_OFF);
        add("pref_beauty_ai_key", VALUE_OFF);
        add("pref_beauty_skinning_protect_key", VALUE_OFF);
        // No screen writes it: QR scanning on the photo preview (feature ZXING_QR) is on.
        add("pref_camera_qrcode_scan", TRUE);
    }

    private final SharedPreferences.OnSharedPreferenceChangeListener mPreferenceListener =
            (sharedPreferences, key) -> {
                // A clear() reports a null key; there is no single setting to name then.
                if (key == null) {
                    return;
                }
                for (OnSettingChangedListener listener : mListeners) {
                    listener.onSettingChanged(this, key);
                }
            };

    public SettingsManager(Context context) {
        mContext = context;
        mDefaultPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        mDefaultPreferences.registerOnSharedPreferenceChangeListener(mPreferenceListener);
        mScopePreferences.put(SCOPE_GLOBAL, mDefaultPreferences);
    }

    /**
     * The scope holding the settings of one camera, e.g. "_preferences_camera_0".
     */
    public static String getCameraSettingScope(String cameraId) {
        return CAMERA_SCOPE_PREFIX + cameraId;
    }

    /**
     * The scope holding the settings of one module, named by its scope namespace (see
     * SettingsScopeNamespaces), e.g. "_preferences_module_PhotoModule".
     */
    public static String getModuleSettingScope(String moduleScopeNamespace) {
        return MODULE_SCOPE_PREFIX + moduleScopeNamespace;
    }

    public void addListener(OnSettingChangedListener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeListener(OnSettingChangedListener listener) {
        mListeners.remove(listener);
    }

    private synchronized SharedPreferences getPreferences(String scope) {
        SharedPreferences preferences = mScopePreferences.get(scope);
        if (preferences == null) {
            preferences = mContext.getSharedPreferences(mContext.getPackageName() + scope,
                    Context.MODE_PRIVATE);
            preferences.registerOnSharedPreferenceChangeListener(mPreferenceListener);
            mScopePreferences.put(scope, preferences);
        }
        return preferences;
    }

    /**
     * The stored value as a string, or null when nothing is stored. Values another writer stored
     * in another type (a switch's boolean, an int) are given in the form this class stores.
     */
    private String read(String scope, String key) {
        SharedPreferences preferences = getPreferences(scope);
        try {
            return preferences.getString(key, null);
        } catch (ClassCastException e) {
            Object value = preferences.getAll().get(key);
            if (value instanceof Boolean) {
                return (Boolean) value ? TRUE : FALSE;
            }
            return value == null ? null : String.valueOf(value);
        }
    }

    private void write(String scope, String key, String value) {
        getPreferences(scope).edit().putString(key, value).apply();
    }

    /**
     * The default of a key: from the table, or for keys whose default depends on the device or on
     * resources, worked out here. Null for keys without one.
     */
    private String getDefault(String key) {
        switch (key) {
            case "pref_camera_back_ratio_key":
                return CameraDeviceInfo.getInstance().getBackRatios().getDefValue();
            case "pref_camera_front_ratio_key":
                return CameraDeviceInfo.getInstance().getFrontRatios().getDefValue();
            case "pref_camera_watermark":
                return getResourceString(R.string.watermark_type_off_value);
            case "pref_video_save_counts":
                return getResourceString(R.string.one_mix);
            case "pref_video_voice_source":
                return getResourceString(R.string.local_phone);
            default:
                Entry entry = sTable.get(key);
                return entry == null ? null : entry.defaultValue;
        }
    }

    private String[] getPossibleValues(String key) {
        switch (key) {
            case "pref_camera_back_ratio_key":
                return CameraDeviceInfo.getInstance().getBackRatios().getEntyValues();
            case "pref_camera_front_ratio_key":
                return CameraDeviceInfo.getInstance().getFrontRatios().getEntyValues();
            default:
                Entry entry = sTable.get(key);
                return entry == null ? null : entry.values;
        }
    }

    private String getResourceString(int id) {
        try {
            return mContext.getString(id);
        } catch (Resources.NotFoundException e) {
            Log.e(TAG, "missing default resource " + id);
            return null;
        }
    }

    /**
     * The stored value, or the key's default when nothing is stored (null if it has none).
     */
    public String getString(String scope, String key) {
        return getString(scope, key, getDefault(key));
    }

    public String getString(String scope, String key, String defaultValue) {
        String value = read(scope, key);
        return value != null ? value : defaultValue;
    }

    /**
     * The stored value parsed as an int; 0 when there is neither a stored value nor a default,
     * or when the value is not a number.
     */
    public int getInteger(String scope, String key) {
        return toInteger(key, getString(scope, key), 0);
    }

    public int getInteger(String scope, String key, int defaultValue) {
        return toInteger(key, read(scope, key), defaultValue);
    }

    private static int toInteger(String key, String value, int defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            Log.e(TAG, "not an int: " + key + "=" + value);
            return defaultValue;
        }
    }

    public boolean getBoolean(String scope, String key) {
        return toBoolean(getString(scope, key), false);
    }

    public boolean getBoolean(String scope, String key, boolean defaultValue) {
        return toBoolean(read(scope, key), defaultValue);
    }

    /**
     * "1" (any non-zero number), "true" and "on" are true; "0", "false", "off" and "" are false.
     */
    private static boolean toBoolean(String value, boolean defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        String v = value.trim();
        if (v.equalsIgnoreCase("true") || v.equalsIgnoreCase(VALUE_ON)) {
            return true;
        }
        if (v.isEmpty() || v.equalsIgnoreCase("false") || v.equalsIgnoreCase(VALUE_OFF)) {
            return false;
        }
        try {
            return Integer.parseInt(v) != 0;
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public void set(String scope, String key, String value) {
        write(scope, key, value);
    }

    public void set(String scope, String key, int value) {
        write(scope, key, String.valueOf(value));
    }

    public void set(String scope, String key, boolean value) {
        write(scope, key, value ? TRUE : FALSE);
    }

    /**
     * The position of the current value among the key's possible values, or -1 when the key has
     * none or the stored value is not one of them.
     */
    public int getIndexOfCurrentValue(String scope, String key) {
        String[] values = getPossibleValues(key);
        if (values == null) {
            Log.e(TAG, "no possible values for " + key);
            return -1;
        }
        String current = getString(scope, key);
        for (int i = 0; i < values.length; i++) {
            if (values[i].equals(current)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Stores the possible value at index. An index outside the possible values changes nothing.
     */
    public void setValueByIndex(String scope, String key, int index) {
        String[] values = getPossibleValues(key);
        if (values == null || index < 0 || index >= values.length) {
            Log.e(TAG, "no value at index " + index + " for " + key);
            return;
        }
        write(scope, key, values[index]);
    }

    /**
     * A beauty level in the given (camera) scope; the front camera has a non-zero default for the
     * skin levels, every other level starts at 0.
     */
    public int getBeautyLevel(String scope, String key, boolean isFront) {
        int defaultLevel = BEAUTY_BACK_DEFAULT_LEVEL;
        if (isFront && ("pref_beauty_skinning_level".equals(key)
                || "pref_beauty_white_level".equals(key)
                || "pref_beauty_sebum_clear_level".equals(key))) {
            defaultLevel = BEAUTY_FRONT_DEFAULT_LEVEL;
        }
        return getInteger(scope, key, defaultLevel);
    }

    public boolean isBeautyFaceOn(String scope) {
        return toBoolean(getString(scope, "pref_beauty_face_key"), false);
    }

    public boolean isBeautyAIOn(String scope) {
        return toBoolean(getString(scope, "pref_beauty_ai_key"), false);
    }

    public boolean isSkinningProtectOn() {
        return toBoolean(getString(SCOPE_GLOBAL, "pref_beauty_skinning_protect_key"), false);
    }

    /**
     * The 3A values a camera last reported in this process, so that its next open can start from
     * them. Null when the camera has not reported any yet.
     */
    public synchronized OneCamera.WarmStartupData getWarmStartupData(int cameraId) {
        return mWarmStartupData.get(cameraId);
    }

    public synchronized void setWarmStartupData(int cameraId, OneCamera.WarmStartupData data) {
        mWarmStartupData.put(cameraId, data);
    }
}

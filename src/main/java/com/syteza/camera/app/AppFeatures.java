/*
 * Works out which Feature values are enabled on this device from a JSON raw resource listing
 * device entries, each with a feature array and two mode id lists. getInstance creates the
 * singleton, reads total RAM, and parses the config while the country is still unknown. The parse
 * picks the device entry whose comma-separated names match Build.DEVICE or its part before the
 * first underscore, or a fixed fallback index by product and device type. It keeps each listed
 * feature whose api, region, exclude-region and min-ram conditions all hold. Results go into an
 * EnumSet read through the static supported method, and the entry's mode id strings fill two
 * static int arrays.
 */
package com.syteza.camera.app;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.syteza.camera.common.R;
import com.syteza.camera.developer.common.ApiHelper;
import com.syteza.camera.developer.common.StreamUtil;
import com.syteza.camera.developer.common.ZuiBuildConfig;
import com.syteza.camera.developer.debug.Log;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * This class checks which of the features specified in the raw app_features config are supported.
 */
public class AppFeatures {

    private static final Log.Tag TAG = new Log.Tag("AppFeatures");

    /**
     * Config shape read by the parser: a top-level devices array of objects holding device,
     * features, modules-id and modules-id-multi. Each features item holds feature plus optional
     * api, region, exclude-region and min-ram conditions.
     */
    private static final String KEY_DEVICES = "devices";
    private static final String KEY_DEVICE = "device";
    private static final String KEY_FEATURES = "features";
    private static final String KEY_FEATURE = "feature";
    private static final String KEY_API = "api";
    private static final String KEY_MODULES_ID = "modules-id";
    private static final String KEY_MODULES_ID_MULTI = "modules-id-multi";
    private static final String KEY_REGION = "region";
    private static final String KEY_EXCLUDE_REGION = "exclude-region";
    private static final String KEY_MIN_RAM = "min-ram";

    /**
     * Bytes per MiB (1048576), used to turn ActivityManager.MemoryInfo.totalMem into MiB.
     */
    private static final int MEBIBYTE = 1024 * 1024;
    // Specify a threshold 4096(MiB).
    private static final int LOW_MEMORY_THRESHOLD = 4096;

    /**
     * Static, so they are shared by the class rather than the instance; they stay null until a
     * device entry's mode id strings have been parsed.
     */
    private static int[] mSupportedModes = null;
    private static int[] mSupportedModesMulti = null;

    /**
     * Marks String parameters that take KEY_REGION or KEY_EXCLUDE_REGION; with SOURCE retention
     * nothing is checked at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface RegionKey {}

    /**
     * Config feature strings must equal these constant names exactly, since they are resolved with
     * Feature.valueOf.
     */
    public enum Feature {
        AOSP_MODE,
        LGSI_MODE,
        CAMERA_API1,
        ODM_PROJECT,
        ZUI_PAD_COMPATIBLE,
        USE_PANADORA,
        GEMINI_SUPPORT,
        POPUP_CAMERA,
        DUAL_CAM_BACK_OPTICAL_ZOOM,
        REMOSAIC_FOR_BACK,
        REMOSAIC_FOR_FRONT,
        PDAF_FOCUS_OVERRIDE,
        QUALITY_8K_SUPPORT,
        SCREEN_RATIO_5X3,
        SPIN_BLUR_SUPPORT,
        YUV_PREVIEW,
        YUV_CAPTURE,
        YUV_NV12,
        YUV_CONTINUOUS_SHOT,
        SUPER_ZOOM_IN,
        FRONT_CAMERA_SUPER_ZOOM,
        WARM_STARTUP_AWB_AEC_GAIN_RESTORE,
        AUTO_OPTIMIZED_CAPTURE_STREAMS,
        DISABLE_WIDE_LOW_FACE_DETECT,
        FRONT_BACK_DISTINGUISH_RATIO_CONFIG,
        MODE_BAR_RECYCLER,
        MODE_BAR_SURFACE,
        SECURE_MODULE,
        PANORAMA_MODE,
        WIDE_CAMERA,
        AR_CAPTURE,
        VIDEO_WIDE_CAMERA_SUPPORTED,
        VIDEO_SPORT_SUPPORTED,
        VIDEO_NIGHT_SUPPORTED,
        VIDEO_VLOG_SUPPORTED,
        VIDEO_DOUBLE_SUPPORTED,
        VIDEO_PORTRAIT_SUPPORTED,
        VIDEO_MANUAL_SUPPORTED,
        INTERCONNECT_RECORD,
        PORTRAIT_CENTER,
        LIVE_PHOTO,
        PORTRAIT_APP_SUPPORTED,
        PORTRAIT_FORMAT_NV21,
        SMALL_MINI_PREVIEW_SIZE,
        VIDEO_4K_FLASH_NOT_SUPPORTED,
        VIDEO_EIS_SUPPORTED,
        EIS_PREVIEW_SUPPORT,
        VIDEO_BEAUTY_FACE_SUPPORTED,
        VIDEO_SPEED_CHANGE_SUPPORTED,
        VIDEO_AUDIO_ZOOM,
        AUDIO_HDR,

        MORPHO_DENOISE_SUPPORT,
        FOTO_BEAUTY_SUPPORT,
        HIGH_DEFINITION_PORTRAIT_SUPPORT,
        MEISHE_BEAUTY,
        SKIN_TONE_SUPPORT,
        MORPHO_SUPER_RESOLUTION_SUPPORT,
        ARCSOFT_SUPER_NIGHT_SUPPORT,
        ARC_BOKEH_SUPPORT,
        MORPHO_SINGLE_BOKEH_SUPPORT,
        BST_SINGLE_BOKEH_SUPPORT,
        MORPHO_REFINER_SUPPORT,
        MORPHO_HDR_SUPPORT,
        ARC_HDR_SUPPORT,
        ARC_LOWLIGHT_SHOT_SUPPORT,
        TABLET_ARC_HDR_SUPPORT,
        HDR_CHECKER_TEX_SUPPORT,
        MORPHO_DC_SUPPORT,
        BST_DC_SUPPORT,
        AI_CAPTURE,
        MEISHE_FILTER,
        MEISHE_EFFECT,
        BST_FILTER_SUPPORT,
        LIVE_FILTER_THUMBNAIL,
        ARC_SUPER_PORTRAIT_SUPPORT,
        PORTRAIT_CAPTURE_COMBINE,
        PORTRAIT_SEGMENT,
        BST_REMOVEPURPLE_SUPPORT,
        BST_AI_SUPPORT,
        OCR,
        OCR_AILENS,
        AI_SCAN,
        FULL_SIZE_CROP_EDGE,
        ZXING_QR,
        VIDEO_WATERMARK,
        VOICE_CAPTURE,

        DISPLAY_P3,

        FAN_CONTROL,
        Y_LED_CONTROL,
        FRONT_LEGION_LIGHT,
        BILINEAR_MOTOR_SUPPORT,
        SUPER_VOICE_KEY_SUPPORT,
        LENOVO_PEN_SUPPORT,

        NEED_CLEAR_NATIVE_MEM,
        CPU_AFFINITY_SUPPORTED,
        LOW_MEMORY,
        INCEPTION_TEMP,
        DISABLE_FLASH_IN_SUPER_ZOOM,
        AI_LLM_STATUS_FEATURE,
        HLAB_SUPPORT
    }

    private static final String COMMA = ",";
    private static final String UNDERSCORE = "_";

    /**
     * Indices into the devices array, used as fallback entries when no entry names this device.
     */
    private static final int AOSP_PAD = 0;
    private static final int AOSP_PHONE = 1;
    private static final int LGSI_PAD = 2;
    private static final int LGSI_PHONE = 3;

    private static AppFeatures mInstance;

    private String mDevice;
    /**
     * Null means the country is still unresolved; getCountry turns an empty ISO code into null, so
     * this is never an empty string.
     */
    private String mCountry;
    /**
     * Zero means RAM has not been read yet, or could not be read.
     */
    private int mTotalRAM = 0;
    /**
     * Filled only by generateSupportedList, which clears it first, so a reparse replaces the set
     * rather than adding to it.
     */
    private final EnumSet<Feature> mSupportedFeatureSet = EnumSet.noneOf(Feature.class);

    private AppFeatures() {
    }

    /**
     * Synchronized with supported, so a reparse inside refreshFeatureList cannot run while a
     * lookup reads the set.
     */
    public static synchronized AppFeatures getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new AppFeatures();
        }
        mInstance.refreshFeatureList(context);
        return mInstance;
    }

    public static synchronized boolean supported(Feature feature) {
        // When ApiHelper.isCTA() is true, CAMERA_API1 reads as unsupported whatever the config
        // says.
        if (ApiHelper.isCTA() && feature.equals(Feature.CAMERA_API1)) {
            return false;
        }
        // Reads the singleton directly, so getInstance must have run at least once before any call
        // here.
        return mInstance.supports(feature);
    }

    private boolean supports(Feature feature) {
        return mSupportedFeatureSet.contains(feature);
    }

    /**
     * A null country triggers the full config parse again. On a device where telephony gives no
     * country, every getInstance call reparses the config. RAM is likewise read again while it is
     * 0, and before the parse, whose min-ram conditions compare against it.
     */
    private void refreshFeatureList(Context context) {
        if (mTotalRAM == 0) {
            mTotalRAM = getTotalRAMMiB(context);
        }

        if (mCountry == null) {
            // mDevice must be set before generateSupportedList, because getJsonFeatures matches
            // config entries against it.
            mDevice = Build.DEVICE;
            mCountry = getCountry(context);
            generateSupportedList(context);
        }
    }

    private void generateSupportedList(Context context) {
        JSONArray array = getJsonFeatures(getConfig(context, R.raw.app_features));
        mSupportedFeatureSet.clear();
        for (int i = 0; i < array.length(); i++) {
            try {
                JSONObject jsonFeature = array.getJSONObject(i);
                // The name is resolved before the conditions are checked. An unknown name throws
                // IllegalArgumentException, which is logged, and that entry alone is skipped.
                Feature feature = Feature.valueOf(jsonFeature.getString(KEY_FEATURE));
                if (isFeatureSupported(jsonFeature)) {
                    mSupportedFeatureSet.add(feature);
                }
            } catch (JSONException exception) {
                Log.e(TAG, "config file does not contain the key", exception);
            } catch (IllegalArgumentException exception) {
                Log.e(TAG, "config file contains incorrect feature", exception);
            }
        }
    }

    // KEY_MODULES_ID in the app_features config.
    private void setSupportedModes(String modesId) {
        String[] modesSplit;
        Log.d(TAG, "all modes on mode scroll bar are:" + modesId);
        // Example: "3,1,7" gives {3, 1, 7}. Each piece must be a plain integer; a space or letter
        // makes Integer.valueOf throw NumberFormatException.
        modesSplit = modesId.split(COMMA);
        mSupportedModes = new int[modesSplit.length];
        for (int i = 0; i < modesSplit.length; i++) {
            mSupportedModes[i] = Integer.valueOf(modesSplit[i]);
        }
    }

    // KEY_MODULES_ID_MULTI in the app_features config.
    private void setSupportedModesMutli(String modesId) {
        String[] modesSplit;
        Log.d(TAG, "all modes in multi window:" + modesId);
        modesSplit = modesId.split(COMMA);
        mSupportedModesMulti = new int[modesSplit.length];
        for (int i = 0; i < modesSplit.length; i++) {
            mSupportedModesMulti[i] = Integer.valueOf(modesSplit[i]);
        }
    }

    /**
     * Returns the stored array itself, so changes made by a caller show up for every later caller.
     */
    public static int[] getSupportedModes() {
        return mSupportedModes;
    }

    public static int[] getSupportedModesMutli() {
        return mSupportedModesMulti;
    }

    private JSONArray getJsonFeatures(JSONObject json) {
        final String deviceStripped = stripVariant(mDevice);
        JSONArray features = new JSONArray();
        try {
            JSONArray array = json.getJSONArray(KEY_DEVICES);
            // determine device index for getting features
            int deviceIndex = 0;
            // For the LGSI product the device name is never matched; the entry is chosen only by
            // whether APP_DEVICE_TYPE is PHONE.
            if (!ZuiBuildConfig.APP_PRODUCT_TYPE.equals("LGSI")) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    if (containsDeviceName(object.getString(KEY_DEVICE), mDevice,
                            deviceStripped)) {
                        deviceIndex = i;
                        break;
                    }
                }
                // A deviceIndex still 0 here, whether from no match or a match at position 0,
                // picks the fallback: PHONE gives index 1, anything else index 0.
                if (deviceIndex == 0) {
                    deviceIndex = ZuiBuildConfig.APP_DEVICE_TYPE.equals("PHONE") ? AOSP_PHONE
                            : AOSP_PAD;
                }
            } else {
                deviceIndex = ZuiBuildConfig.APP_DEVICE_TYPE.equals("PHONE") ? LGSI_PHONE
                        : LGSI_PAD;
            }
            JSONObject jsonDevice = array.getJSONObject(deviceIndex);
            // Features are taken before the mode strings are read. If modules-id or
            // modules-id-multi is missing, the JSONException comes after this, so the features are
            // still returned and the mode arrays keep their earlier values.
            features = jsonDevice.getJSONArray(KEY_FEATURES);
            setSupportedModes(jsonDevice.getString(KEY_MODULES_ID));
            setSupportedModesMutli(jsonDevice.getString(KEY_MODULES_ID_MULTI));
        } catch (JSONException e) {
            // When devices or the chosen entry's features is missing, the empty array made above
            // is returned, so no feature ends up supported.
            Log.e(TAG, "No features for " + mDevice);
        }
        return features;
    }

    /**
     * Example: "alpha_cn" gives "alpha" and "alpha" stays "alpha". A null or empty name is
     * returned unchanged.
     */
    private static String stripVariant(String device) {
        String deviceStripped = device;
        if (!TextUtils.isEmpty(deviceStripped)) {
            String[] variants = device.split(UNDERSCORE);
            // just use first part, if available
            if (variants.length > 0) {
                deviceStripped = variants[0];
            }
        }
        return deviceStripped;
    }

    private boolean containsDeviceName(String deviceData, String device,
            String deviceSillyChars) {
        boolean contains = false;
        if (deviceData == null) {
            return false;
        }
        // Example: entry "alpha,beta" matches device "beta_row" through its stripped form "beta".
        // The match is exact and case-sensitive.
        String[] deviceList = deviceData.split(COMMA);
        for (String deviceName : deviceList) {
            if (deviceName != null && (deviceName.equals(device) || deviceName.equals(
                    deviceSillyChars))) {
                contains = true;
                break;
            }
        }
        return contains;
    }

    private boolean isFeatureSupported(JSONObject feature) {
        boolean supported = false;
        if (feature == null) {
            return false;
        }
        // All three conditions must hold, and checks stop at the first that fails; a condition key
        // that is absent counts as met.
        if (supportsApi(feature)
                && supportsRegion(feature)
                && supportsMinRAM(feature)) {
            supported = true;
        }
        return supported;
    }

    private boolean supportsApi(JSONObject feature) {
        boolean supported = true;
        if (feature.has(KEY_API)) {
            supported = false;
            try {
                int api = feature.getInt(KEY_API);
                // Example: api 30 passes on SDK 30 or higher. A non-integer value logs a warning
                // and counts as unsupported.
                if (Build.VERSION.SDK_INT >= api) {
                    supported = true;
                }
            } catch (JSONException exception) {
                Log.w(TAG, "api not formatted correctly");
            }
        }
        return supported;
    }

    private boolean supportsMinRAM(JSONObject feature) {
        boolean supported = true;
        if (feature.has(KEY_MIN_RAM)) {
            supported = false;
            try {
                int minRAM = feature.getInt(KEY_MIN_RAM);
                // The comparison is strict: min-ram 4096 fails on 4096 MiB total and passes on
                // 4097. While RAM reads as 0, every min-ram feature fails.
                if (minRAM < mTotalRAM) {
                    supported = true;
                }
            } catch (JSONException exception) {
                Log.w(TAG, "min-ram not formatted correctly");
            }
        }
        return supported;
    }

    private boolean supportsRegion(JSONObject feature) {
        // A feature passes only if its allow list includes the country and its exclude list does
        // not.
        boolean supported = supportsRegion(feature, KEY_REGION);
        supported = supported && supportsRegion(feature, KEY_EXCLUDE_REGION);
        return supported;
    }

    private boolean supportsRegion(JSONObject feature, @RegionKey String key) {
        boolean supported = true;
        boolean allowRegion = KEY_REGION.equals(key);
        if (feature.has(key)) {
            // With the key present but no country known, region gives false and exclude-region
            // gives true.
            supported = !allowRegion;
            if (!TextUtils.isEmpty(mCountry)) {
                try {
                    String regions = feature.getString(key);
                    List<String> regionList = Arrays.asList(regions.split(COMMA));
                    // Example: region "in,id" with country "in" is supported; exclude-region
                    // "in,id" with country "in" is not. Matching is exact, so spaces or case
                    // differences prevent a match.
                    supported = regionList.contains(mCountry) == allowRegion;
                } catch (JSONException exception) {
                    Log.w(TAG, "region not formatted correctly");
                }
            }
        }
        return supported;
    }

    @Override
    public String toString() {
        return "mSupportedFeatureSet = " + String.valueOf(mSupportedFeatureSet);
    }

    private static String getCountry(Context context) {
        String country = null;

        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        if (tm == null) {
            return null;
        }

        // For every phone type except CDMA the network country is tried first, then the SIM
        // country; CDMA devices use only the SIM country.
        if (TelephonyManager.PHONE_TYPE_CDMA != tm.getPhoneType()) {
            Log.d(TAG, "using network country iso");
            country = tm.getNetworkCountryIso();
        }

        if (TextUtils.isEmpty(country)) {
            Log.d(TAG, "using sim country iso");
            country = tm.getSimCountryIso();
        }

        if (TextUtils.isEmpty(country)) {
            country = null;
        }

        return country;
    }

    private static int getTotalRAMMiB(Context context) {
        int MiB = 0;
        ActivityManager am =
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        if (am != null) {
            am.getMemoryInfo(memoryInfo);
            // Example: totalMem of 8,000,000,000 bytes divided by 1048576 truncates to 7629 MiB.
            // Stays 0 if the service is absent.
            MiB = (int) (memoryInfo.totalMem / MEBIBYTE);
        }
        Log.d(TAG, "Total RAM: " + MiB + "MiB");
        return MiB;
    }

    public static boolean isLowMemory() {
        return false;
    }

    private static JSONObject getConfig(Context context, int configFileId) {
        String rawConfig = null;
        InputStream inputStream = null;
        try {
            // A missing resource leaves rawConfig null; buildJSON then returns an empty object,
            // and the parse finds no devices and no features.
            inputStream = context.getResources().openRawResource(configFileId);
            rawConfig = readStream(inputStream);
        } catch (Resources.NotFoundException exception) {
            Log.e(TAG, "could not find resource", exception);
        } finally {
            StreamUtil.closeSilently(inputStream);
        }
        return buildJSON(rawConfig);
    }

    private static JSONObject buildJSON(String config) {
        JSONObject json = new JSONObject();
        if (config != null) {
            try {
                // The top-level value is expected to be an object. On a parse error the empty
                // object from above is returned.
                json = (JSONObject) new JSONTokener(config).nextValue();
            } catch (JSONException exception) {
                Log.e(TAG, "failed to parse", exception);
            }
        }
        return json;
    }

    private static String readStream(InputStream inputStream) {
        BufferedInputStream bufferedInputStream = null;
        String data = null;

        try {
            bufferedInputStream = new BufferedInputStream(inputStream);
            // The buffer is sized from available() and filled by a single read, then decoded as
            // UTF-8 below.
            byte[] buffer = new byte[bufferedInputStream.available()];
            if(bufferedInputStream.read(buffer) == -1){
                Log.i(TAG,"no data read !!!!");
            }
            data = new String(buffer, StandardCharsets.UTF_8);
        } catch (IOException exception) {
            Log.e(TAG, "could not read file", exception);
        } finally {
            StreamUtil.closeSilently(bufferedInputStream);
        }
        return data;
    }
}

/*
 * Loads a per-device camera profile from a bundled raw JSON resource and exposes it as camera id
 * roles, capture limits, ratio settings, video configurations and display defaults. The
 * constructor calls refreshFeatureList, which runs generateCameraIdConfig once per instance.
 * getConfig reads and parses the resource, one device entry is picked by matching Build.DEVICE or
 * its part before the first underscore, and that entry's four arrays fill the matching fields;
 * keys the entry lacks leave "-1" defaults or null lists. checkIds later narrows the loaded ids to
 * the ids the system reports, and getNumberOfCameras reports 0 until it has run.
 */
package com.syteza.camera.app;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.ImageFormat;
import android.os.Build;
import android.text.TextUtils;

import com.syteza.camera.core.R;
import com.syteza.camera.developer.common.ApiHelper;
import com.syteza.camera.developer.common.StreamUtil;
import com.syteza.camera.developer.common.ZuiBuildConfig;
import com.syteza.camera.developer.debug.Log;
import com.syteza.camera.exif.Rational;
import com.syteza.camera.manager.MultiDisplayManager;
import com.syteza.camera.one.OneCamera;
import com.syteza.camera.settings.RatioConfig;
import com.syteza.camera.util.Size;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.annotation.Nonnull;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Holds one parsed profile; each scalar field starts at INVALID_ID and keeps it unless the
 * selected entry supplies a non-empty value.
 */
public class CameraDeviceInfo {
    /**
     * Separates ids in the id lists and entries in the video config strings, for example "0,2,4".
     */
    private static final String COMMA = ",";
    /**
     * Marks a role id or numeric setting the profile did not supply; getStringFromJson also stores
     * it in place of an empty string, so numeric getters parse it to -1.
     */
    private static final String INVALID_ID = "-1";
    /**
     * Splits device names into base and variant, and splits video entries into size and frame
     * rate.
     */
    private static final String UNDERSCORE = "_";
    /**
     * Index into the "devices" array used when no name matches: 1 for the PHONE device type,
     * otherwise the initial 0.
     */
    private static final int LGSI_PHONE = 1;
    private static final int LGSI_PAD = 0;

    /**
     * One size and frame-rate pair parsed by getVideoConfig from an entry such as "4k_30"; the
     * size is kept as raw text and compared as text by isSupportWideVideoQuality.
     */
    public static class VideoConfiguration {
        String mVideoSize;
        int mFps;

        VideoConfiguration(String size, int fps) {
            mVideoSize = size;
            mFps = fps;
        }

        public String getVideoSize() {
            return mVideoSize;
        }

        public int getFps() {
            return mFps;
        }
    }

    private static final Log.Tag TAG = new Log.Tag("CameraDeviceInfo");

    /**
     * Top-level key of an array of device entries; each entry has a comma-separated "device" name
     * list and the four info arrays below.
     */
    private static final String KEY_DEVICES = "devices";
    private static final String KEY_DEVICE = "device";
    private static final String KEY_CAMERA_INFO = "camera_info";
    private static final String KEY_CAPTURE_INFO = "capture_info";
    private static final String KEY_VIDEO_INFO = "video_info";
    private static final String KEY_DISPLAY_INFO = "display_info";

    /**
     * Comma-separated camera id lists for each facing, turned into lists by getIds.
     */
    private static final String KEY_BACK_IDS = "back_ids";
    private static final String KEY_FRONT_IDS = "front_ids";

    /**
     * Single-id role keys; each value is stored as given, or as "-1" when empty.
     */
    private static final String KEY_BACK_MAIN = "back_main";
    private static final String KEY_BACK_AUX1 = "back_aux1";
    private static final String KEY_BACK_AUX2 = "back_aux2";
    private static final String KEY_BACK_AUX3 = "back_aux3";

    private static final String KEY_FRONT_MAIN = "front_main";
    private static final String KEY_FRONT_AUX1 = "front_aux1";
    private static final String KEY_FRONT_AUX2 = "front_aux2";
    private static final String KEY_FRONT_AUX3 = "front_aux3";

    private static final String KEY_BACK_BOKEH = "back_bokeh";
    private static final String KEY_FRONT_BOKEH = "front_bokeh";
    private static final String KEY_BACK_IR = "back_ir";
    private static final String KEY_FRONT_IR = "front_ir";
    private static final String KEY_BACK_OPTICAL = "back_optical";
    private static final String KEY_BACK_TELE = "back_tele";
    private static final String KEY_BACK_WIDE = "back_wide";
    private static final String KEY_FRONT_OPTICAL = "front_optical";

    /**
     * Capture keys; the ISO and exposure values are stored as text and parsed by their getters on
     * every call.
     */
    private static final String KEY_ISO_CAPACITY = "iso_capacity";
    private static final String KEY_EXPOSURE_TIME_CAPACITY = "exposure_time_capacity";
    private static final String KEY_RAW_SENSOR = "raw_sensor";
    /**
     * Ratio strings are not parsed here; they are handed unchanged to RatioConfig.
     */
    private static final String KEY_BACK_RATIO_CONFIG = "back_ratios";
    private static final String KEY_BACK_FULL_PICTURE_RATIO = "back_full_picture_ratio";
    private static final String KEY_FRONT_RATIO_CONFIG = "front_ratios";
    private static final String KEY_FRONT_FULL_PICTURE_RATIO = "front_full_picture_ratio";
    /**
     * Video config strings, parsed into lists by getVideoConfig.
     */
    private static final String KEY_BACK_VIDEO_CONFIG = "back_video_config";
    private static final String KEY_FRONT_VIDEO_CONFIG = "front_video_config";
    private static final String KEY_WIDE_VIDEO_CONFIG = "wide_video_config";
    private static final String KEY_DEFAULT_SCREEN_DPI = "default_dpi_config";
    private static final String KEY_DEFAULT_SMALLEST_WIDTH_CONFIG = "default_smallest_width_config";

    private String mBackFullPicRatio;
    /**
     * Set from Build.DEVICE on first load; being non-null is what stops refreshFeatureList from
     * loading again.
     */
    private String mDevice;
    /**
     * Ids reported by the system, set only by checkIds; null before that call.
     */
    private String[] mCameraIds;

    /**
     * Stay null unless the selected entry has the matching key.
     */
    private List<VideoConfiguration> mBackSupportedVideoConfigs;
    private List<VideoConfiguration> mFrontSupportedVideoConfigs;
    private List<VideoConfiguration> mWideSupportedVideoConfigs;

    private String mFrontFullPicRatio;
    private String mFrontRatios;
    private String mBackRatios;
    /**
     * Built once by updateRatiosConfig, even when the ratio strings are still null.
     */
    private RatioConfig mBackRatioConfig;
    private RatioConfig mFrontRatioConfig;
    /**
     * Null until the profile supplies them; checkIds, isFacingFront and isFacingBack iterate them
     * directly, and checkIds replaces them with non-null lists.
     */
    private ArrayList<String> mBackCameraIds = null;
    private ArrayList<String> mFrontCameraIds = null;
    private String mBackMainId = INVALID_ID;
    private String mBackAux1Id = INVALID_ID;
    private String mBackAux2Id = INVALID_ID;
    private String mBackAux3Id = INVALID_ID;

    private String mFrontMainId = INVALID_ID;
    private String mFrontAux1Id = INVALID_ID;
    private String mFrontAux2Id = INVALID_ID;
    private String mFrontAux3Id = INVALID_ID;

    private String mBackBokehId = INVALID_ID;
    private String mFrontBokehId = INVALID_ID;
    private String mBackIrId = INVALID_ID;
    private String mFrontIrId = INVALID_ID;
    private String mBackOpticalId = INVALID_ID;
    private String mBackTeleId = INVALID_ID;
    private String mBackWideId = INVALID_ID;
    private String mFrontOpticalId = INVALID_ID;

    private String mISOCapacity = INVALID_ID;
    private String mExposureTimeCapacity = INVALID_ID;
    private String mRawFormat = INVALID_ID;
    /**
     * Cached by getFullRatio on its first call.
     */
    private Rational mFullScreenRatio = null;

    private String mDefaultScreenDpi = INVALID_ID;
    private String mDefaultSmallestWidth = INVALID_ID;

    /**
     * Loading happens eagerly, so reading and parsing the raw resource run on the constructing
     * thread.
     */
    public CameraDeviceInfo(Context context) {
        refreshFeatureList(context);
    }

    /**
     * Loads only while mDevice is null, so a second call is a no-op even with a different context.
     */
    public void refreshFeatureList(Context context) {
        if (mDevice == null) {
            mDevice = Build.DEVICE;

            generateCameraIdConfig(context);
        }
    }

    /**
     * Selects one device entry, then walks its camera, capture, video and display arrays in turn,
     * writing fields only for keys present. The four arrays start empty, so when selection fails
     * every loop runs zero times and the defaults remain; updateRatiosConfig still runs.
     */
    private void generateCameraIdConfig(Context context) {
        // getConfig yields an empty object when the resource is missing or malformed, so
        // getJSONArray below throws and the catch logs it.
        JSONObject object = getConfig(context, R.raw.camera_device_info);

        // For example, a device named "foo_cn" gives the prefix "foo", so an entry listing "foo"
        // matches every variant.
        String devicePrefix = stripVariant(mDevice);
        JSONArray array_camera_info = new JSONArray();
        JSONArray array_capture_info = new JSONArray();
        JSONArray array_video_info = new JSONArray();
        JSONArray array_display_info = new JSONArray();

        try {
            JSONArray array_devices = object.getJSONArray(KEY_DEVICES);
            // Default entry by device type, used when no device name matches
            int position = 0;
            if (ZuiBuildConfig.APP_DEVICE_TYPE.equals("PHONE")) {
                position = LGSI_PHONE;
            }
            // For the LGSI product type the name search is skipped, so the entry at the default
            // index is always used; otherwise the first entry whose name list matches wins.
            if (!ZuiBuildConfig.APP_PRODUCT_TYPE.equals("LGSI")) {
                for (int i = 0; i < array_devices.length(); ++i) {
                    JSONObject device = array_devices.getJSONObject(i);
                    if (containsDeviceName(device.getString(KEY_DEVICE), mDevice, devicePrefix)) {
                        position = i;
                        break;
                    }
                }
            }
            // An index past the array end throws here; the arrays are read in order, so a missing
            // key leaves that array and every later one empty.
            JSONObject device = array_devices.getJSONObject(position);
            array_camera_info = device.getJSONArray(KEY_CAMERA_INFO);
            array_capture_info = device.getJSONArray(KEY_CAPTURE_INFO);
            array_video_info = device.getJSONArray(KEY_VIDEO_INFO);
            array_display_info = device.getJSONArray(KEY_DISPLAY_INFO);
        } catch (JSONException e) {
            Log.e(TAG, "No features for " + mDevice);
        }

        // Each element is a separate object; a later element overrides an earlier one for the same
        // key, and a failure inside one element skips its remaining keys but not the next element.
        for (int i = 0; i < array_camera_info.length(); ++i) {
            try {
                JSONObject camera_info_device = array_camera_info.getJSONObject(i);
                if (camera_info_device.has(KEY_BACK_IDS)) {
                    // For example "0,2,3" becomes ["0","2","3"]; pieces are not trimmed, so " 2"
                    // keeps its space and will not match "2" in checkIds.
                    mBackCameraIds = getIds(camera_info_device.getString(KEY_BACK_IDS));
                }
                if (camera_info_device.has(KEY_FRONT_IDS)) {
                    mFrontCameraIds = getIds(camera_info_device.getString(KEY_FRONT_IDS));
                }
                if (camera_info_device.has(KEY_BACK_MAIN)) {
                    mBackMainId = getStringFromJson(camera_info_device, KEY_BACK_MAIN);
                }
                if (camera_info_device.has(KEY_BACK_AUX1)) {
                    mBackAux1Id = getStringFromJson(camera_info_device, KEY_BACK_AUX1);
                }
                if (camera_info_device.has(KEY_BACK_AUX2)) {
                    mBackAux2Id = getStringFromJson(camera_info_device, KEY_BACK_AUX2);
                }
                if (camera_info_device.has(KEY_BACK_AUX3)) {
                    mBackAux3Id = getStringFromJson(camera_info_device, KEY_BACK_AUX3);
                }
                if (camera_info_device.has(KEY_FRONT_MAIN)) {
                    mFrontMainId = getStringFromJson(camera_info_device, KEY_FRONT_MAIN);
                }
                if (camera_info_device.has(KEY_FRONT_AUX1)) {
                    mFrontAux1Id = getStringFromJson(camera_info_device, KEY_FRONT_AUX1);
                }
                if (camera_info_device.has(KEY_FRONT_AUX2)) {
                    mFrontAux2Id = getStringFromJson(camera_info_device, KEY_FRONT_AUX2);
                }
                if (camera_info_device.has(KEY_FRONT_AUX2)) {
                    mFrontAux2Id = getStringFromJson(camera_info_device, KEY_FRONT_AUX2);
                }
                if (camera_info_device.has(KEY_FRONT_AUX3)) {
                    mFrontAux3Id = getStringFromJson(camera_info_device, KEY_FRONT_AUX3);
                }
                if (camera_info_device.has(KEY_BACK_BOKEH)) {
                    mBackBokehId = getStringFromJson(camera_info_device, KEY_BACK_BOKEH);
                }
                if (camera_info_device.has(KEY_FRONT_BOKEH)) {
                    mFrontBokehId = getStringFromJson(camera_info_device, KEY_FRONT_BOKEH);
                }
                if (camera_info_device.has(KEY_BACK_IR)) {
                    mBackIrId = getStringFromJson(camera_info_device, KEY_BACK_IR);
                }
                if (camera_info_device.has(KEY_FRONT_IR)) {
                    mFrontIrId = getStringFromJson(camera_info_device, KEY_FRONT_IR);
                }
                if (camera_info_device.has(KEY_BACK_OPTICAL)) {
                    mBackOpticalId = getStringFromJson(camera_info_device, KEY_BACK_OPTICAL);
                }
                if (camera_info_device.has(KEY_BACK_TELE)) {
                    mBackTeleId = getStringFromJson(camera_info_device, KEY_BACK_TELE);
                }
                if (camera_info_device.has(KEY_BACK_WIDE)) {
                    mBackWideId = getStringFromJson(camera_info_device, KEY_BACK_WIDE);
                }
                if (camera_info_device.has(KEY_FRONT_OPTICAL)) {
                    mFrontOpticalId = getStringFromJson(camera_info_device, KEY_FRONT_OPTICAL);
                }
            } catch (JSONException e) {
                Log.e(TAG, "config file does not contain the key", e);
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "config file contains incorrect feature", e);
            }
        }

        for (int i = 0; i < array_capture_info.length(); ++i) {
            try {
                JSONObject capture_info_device = array_capture_info.getJSONObject(i);
                // Kept as text; getISOCapacity parses it on each call, so a non-numeric value
                // fails there rather than here.
                if (capture_info_device.has(KEY_ISO_CAPACITY)) {
                    mISOCapacity = getStringFromJson(capture_info_device, KEY_ISO_CAPACITY);
                }
                if (capture_info_device.has(KEY_EXPOSURE_TIME_CAPACITY)) {
                    mExposureTimeCapacity = getStringFromJson(capture_info_device,
                            KEY_EXPOSURE_TIME_CAPACITY);
                }
                if (capture_info_device.has(KEY_RAW_SENSOR)) {
                    mRawFormat = getStringFromJson(capture_info_device, KEY_RAW_SENSOR);
                }
                // Left null when absent; RatioConfig receives that null.
                if (capture_info_device.has(KEY_BACK_RATIO_CONFIG)) {
                    mBackRatios = getStringFromJson(capture_info_device, KEY_BACK_RATIO_CONFIG);
                }
                if (capture_info_device.has(KEY_BACK_FULL_PICTURE_RATIO)) {
                    mBackFullPicRatio = getStringFromJson(capture_info_device,
                            KEY_BACK_FULL_PICTURE_RATIO);
                }
                if (capture_info_device.has(KEY_FRONT_RATIO_CONFIG)) {
                    mFrontRatios = getStringFromJson(capture_info_device, KEY_FRONT_RATIO_CONFIG);
                }
                if (capture_info_device.has(KEY_FRONT_FULL_PICTURE_RATIO)) {
                    mFrontFullPicRatio = getStringFromJson(capture_info_device,
                            KEY_FRONT_FULL_PICTURE_RATIO);
                }
            } catch (JSONException e) {
                Log.e(TAG, "config file does not contain the key", e);
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "config file contains incorrect feature", e);
            }
        }
        // Runs after the capture loop so the ratio strings it passes are already populated.
        updateRatiosConfig(context);


        // A malformed frame rate raises NumberFormatException, a subclass of
        // IllegalArgumentException, which the second catch logs; the list field then keeps its
        // previous value.
        for (int i = 0; i < array_video_info.length(); ++i) {
            try {
                JSONObject video_info_device = array_video_info.getJSONObject(i);
                // Read with getString directly, so the "-1" substitution of getStringFromJson does
                // not apply to video strings.
                if (video_info_device.has(KEY_BACK_VIDEO_CONFIG)) {
                    String strBackSupportedVideoConfig = video_info_device
                            .getString(KEY_BACK_VIDEO_CONFIG);
                    mBackSupportedVideoConfigs = getVideoConfig(strBackSupportedVideoConfig);
                    Log.i(TAG, "mBackSupportedVideoConfig: " + strBackSupportedVideoConfig
                        + " for " + mDevice);
                }
                if (video_info_device.has(KEY_FRONT_VIDEO_CONFIG)) {
                    String strFrontSupportedVideoConfig = video_info_device
                            .getString(KEY_FRONT_VIDEO_CONFIG);
                    mFrontSupportedVideoConfigs = getVideoConfig(strFrontSupportedVideoConfig);
                    Log.i(TAG, "mFrontSupportedVideoConfig:" + strFrontSupportedVideoConfig
                         +" for " + mDevice);
                }
                if (video_info_device.has(KEY_WIDE_VIDEO_CONFIG)) {
                    String strWideSupportedVideo = video_info_device
                            .getString(KEY_WIDE_VIDEO_CONFIG);
                    mWideSupportedVideoConfigs = getVideoConfig(strWideSupportedVideo);
                    Log.i(TAG, "mWideSupportedVideoConfigs: " + strWideSupportedVideo + " for " + mDevice);
                }

            } catch (JSONException e) {
                Log.e(TAG, "config file does not contain the key", e);
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "config file contains incorrect feature", e);
            }
        }

        // Both values are stored as text and parsed by getDefaultScreenDpi and
        // getDefaultSmallestWidth.
        for (int i = 0; i < array_display_info.length(); ++i) {
            try {
                JSONObject display_info_device = array_display_info.getJSONObject(i);
                if (display_info_device.has(KEY_DEFAULT_SCREEN_DPI)) {
                    mDefaultScreenDpi = getStringFromJson(display_info_device, KEY_DEFAULT_SCREEN_DPI);
                }
                if (display_info_device.has(KEY_DEFAULT_SMALLEST_WIDTH_CONFIG)) {
                    mDefaultSmallestWidth = getStringFromJson(display_info_device, KEY_DEFAULT_SMALLEST_WIDTH_CONFIG);
                }
            }  catch (JSONException e) {
                Log.e(TAG, "config file does not contain the key", e);
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "config file contains incorrect feature", e);
            }
        }
    }

    /**
     * Builds each RatioConfig only when it is still null, so later calls keep the first one; the
     * last argument is false for back and true for front.
     */
    private void updateRatiosConfig(Context context) {
        if (mBackRatioConfig == null) {
            mBackRatioConfig = new RatioConfig(context, mBackRatios, mBackFullPicRatio, false);
        }

        if (mFrontRatioConfig == null) {
            mFrontRatioConfig = new RatioConfig(context, mFrontRatios, mFrontFullPicRatio, true);
        }
    }

    /**
     * A missing key is logged, and both missing and empty values become "-1", so callers never
     * receive null or an empty string.
     */
    private String getStringFromJson(JSONObject jsonObject, String key) {
        String value = null;
        try {
            value = jsonObject.getString(key);
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }
        if (TextUtils.isEmpty(value)) {
            value = INVALID_ID;
        }
        return value;
    }

    /**
     * Keeps order and duplicates; String.split drops trailing empty pieces, so "0,2," yields
     * ["0","2"]. The initial capacity of 1 grows as elements are added.
     */
    private ArrayList getIds(String strIds) {
        ArrayList<String> arrretIds = null;
        String[] strRetIds = strIds.split(COMMA);
        if (strRetIds == null) {
            return null;
        }
        arrretIds = new ArrayList<String>(1);
        arrretIds.addAll(Arrays.asList(strRetIds));
        return arrretIds;
    }

    /**
     * Exact, case-sensitive comparison of each comma-separated entry against the full name and the
     * prefix. For example, list "foo,bar" with device "bar_cn" and prefix "bar" returns true;
     * entries are not trimmed, so " bar" would not match.
     */
    private boolean containsDeviceName(String deviceWhiteList, String device, String devicePrefix) {
        if (deviceWhiteList == null) {
            return false;
        }

        boolean contains = false;

        String[] devices = deviceWhiteList.split(",");
        for (String dev : devices) {
            if (dev != null && (dev.equals(device) || dev.equals(devicePrefix))) {
                contains = true;
                break;
            }
        }

        return contains;
    }

    /**
     * Returns the text before the first underscore: "foo_cn_x" gives "foo", "foo" stays "foo", and
     * a leading underscore gives an empty string. Null or empty input is returned unchanged.
     */
    public static String stripVariant(String device) {
        if (!TextUtils.isEmpty(device)) {
            String[] array = device.split(UNDERSCORE);
            if (array.length > 0) {
                device = array[0];
            }
        }
        return device;
    }

    /**
     * Returns the underscore-separated piece at index num: "foo_cn_x" with 1 gives "cn". num must
     * be below the piece count, or array indexing throws.
     */
    public static String stripVariant(String device, int num) {
        if (!TextUtils.isEmpty(device)) {
            String[] array = device.split(UNDERSCORE);
            if (array.length > 0) {
                device = array[num];
            }
        }
        return device;
    }

    /**
     * Reads the whole raw resource into a string and closes the stream in finally; when the
     * resource is not found, content stays null and buildJSON returns an empty object.
     */
    private static JSONObject getConfig(Context context, int id) {
        String content = null;
        InputStream inputStream = null;
        try {
            inputStream = context.getResources().openRawResource(id);
            content = readStream(inputStream);
        } catch (Resources.NotFoundException e) {
            Log.e(TAG, "could not find resource", e);
        } finally {
            StreamUtil.closeSilently(inputStream);
        }
        return buildJSON(content);
    }

    /**
     * Always returns a non-null object: empty for null content or a parse failure. The top-level
     * JSON value must be an object for the cast to succeed.
     */
    private static JSONObject buildJSON(String content) {
        JSONObject object = new JSONObject();
        if (content != null) {
            try {
                object = (JSONObject) new JSONTokener(content).nextValue();
            } catch (JSONException e) {
                Log.e(TAG, "failed to parse", e);
            }
        }
        return object;
    }

    /**
     * Sizes the buffer from available() and fills it with a single read, then decodes it as UTF-8;
     * returns null only on IOException.
     */
    private static String readStream(InputStream iss) {
        String str = null;
        BufferedInputStream bis = null;
        try {
            bis = new BufferedInputStream(iss);
            byte[] data = new byte[bis.available()];
            if (bis.read(data) == -1) {
                Log.w(TAG, "no data read !!!");
            }
            str = new String(data, StandardCharsets.UTF_8);
        } catch (IOException e) {
            Log.e(TAG, "could not read file", e);
        } finally {
            StreamUtil.closeSilently(bis);
        }
        return str;
    }

    /**
     * Return the live list, not a copy; null if the profile lacked the key and checkIds has not
     * run.
     */
    public ArrayList<String> getBackIds() {
        return mBackCameraIds;
    }

    public ArrayList<String> getFrontIds() {
        return mFrontCameraIds;
    }

    /**
     * Role getters return "-1" when the profile lacked the role or checkIds removed it.
     */
    public String getBackMainId() {
        return mBackMainId;
    }

    public String getBackAux1Id() {
        return mBackAux1Id;
    }

    public String getBackAux2Id() {
        return mBackAux2Id;
    }

    public String getBackAux3Id() {
        return mBackAux3Id;
    }

    public String getFrontMainId() {
        return mFrontMainId;
    }

    public String getFrontAux1Id() {
        return mFrontAux1Id;
    }

    public String getFrontAux2Id() {
        return mFrontAux2Id;
    }

    public String getFrontAux3Id() {
        return mFrontAux3Id;
    }

    public String getBackBokehId() {
        return mBackBokehId;
    }

    public String getFrontBokehId() {
        return mFrontBokehId;
    }

    public String getBackIrId() {
        return mBackIrId;
    }

    public String getFrontIrId() {
        return mFrontIrId;
    }

    public String getBackOpticalId() {
        return mBackOpticalId;
    }

    public String getFrontOpticalId() {
        return mFrontOpticalId;
    }

    public String getBackTeleId() {
        return mBackTeleId;
    }

    public String getBackWideId() {
        return mBackWideId;
    }

    /**
     * The default "-1" parses to -1; a non-numeric profile value throws NumberFormatException on
     * every call.
     */
    public int getISOCapacity() {
        return Integer.parseInt(mISOCapacity);
    }

    /**
     * Same rule as getISOCapacity, parsed as a long.
     */
    public long getExposureTimeCapacity() {
        return Long.parseLong(mExposureTimeCapacity);
    }

    /**
     * May return null when the profile has no matching video key.
     */
    public List<VideoConfiguration> getBackSupportedVideoConfigs() {
        return mBackSupportedVideoConfigs;
    }

    public List<VideoConfiguration> getFrontSupportedVideoConfigs() {
        return mFrontSupportedVideoConfigs;
    }

    public List<VideoConfiguration> getWideSupportedVideoConfigs() {
        return mWideSupportedVideoConfigs;
    }

    /**
     * Returns true unless a wide list exists and quality is 13 or 8; then true only if some wide
     * entry's size, lower-cased, equals "8k" for 13 or "4k" for 8. For example, with [("4K",30)],
     * quality 8 gives true, 13 gives false, and 5 gives true.
     */
    public boolean isSupportWideVideoQuality(int mQuality) {
        if (mWideSupportedVideoConfigs == null || (mQuality != 13 && mQuality != 8)) {
            return true;
        }

        for (VideoConfiguration mVideoConfig : mWideSupportedVideoConfigs) {
            String videoSize = mVideoConfig.getVideoSize().toLowerCase();
            if (mQuality == 13) {
                if (videoSize.equals("8k")) {
                    return true;
                }
            } else if (mQuality == 8) {
                if (videoSize.equals("4k")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * An unset profile value falls back to ImageFormat.RAW_SENSOR; otherwise the profile's integer
     * is returned.
     */
    public int getRawFormat() {
        if (mRawFormat.equals(INVALID_ID)) {
            return ImageFormat.RAW_SENSOR;
        }
        return Integer.parseInt(mRawFormat);
    }

    /**
     * Long side over short side of the main screen, computed on first call and cached, so later
     * screen changes are not reflected. For example, 1080x2400 gives 2400 over 1080.
     */
    public Rational getFullRatio() {
        if (mFullScreenRatio == null) {
            Size size = MultiDisplayManager.getMainScreenSize();
            mFullScreenRatio = new Rational(Math.max(size.width(), size.height()),
                    Math.min(size.width(), size.height()));
        }
        return mFullScreenRatio;
    }

    /**
     * Non-null after construction, since updateRatiosConfig always runs during loading.
     */
    public RatioConfig getBackRatios() {
        return mBackRatioConfig;
    }

    public RatioConfig getFrontRatios() {
        return mFrontRatioConfig;
    }

    /**
     * Returns -1 when the profile supplied no value.
     */
    public int getDefaultScreenDpi() {
        return Integer.parseInt(mDefaultScreenDpi);
    }

    public int getDefaultSmallestWidth() {
        return Integer.parseInt(mDefaultSmallestWidth);
    }

    /**
     * Returns the shared instance held by CameraServicesImpl rather than creating one.
     */
    public static CameraDeviceInfo getInstance() {
        return CameraServicesImpl.instance().getCameraDeviceInfo();
    }

    /**
     * Keeps only profile ids that appear in the system list and resets absent role ids to "-1".
     * For example, back ids "0,2,4" with system ids ["0","1","2"] leave ["0","2"]. Both id lists
     * must be non-null when their loops run; afterwards both are non-null.
     */
    public void checkIds(String[] ids) {
        mCameraIds = ids;

        ArrayList<String> backIds = new ArrayList<>();
        // On a single-front-camera device the back list is emptied without checking it.
        if (!isSingleFrontCamera()) {
            for (String id : mBackCameraIds) {
                if (hasId(id, mCameraIds)) {
                    backIds.add(id);
                }
            }
        }
        mBackCameraIds = backIds;

        ArrayList<String> frontIds = new ArrayList<>();
        if (!isSingleBackCamera()) {
            for (String id : mFrontCameraIds) {
                if (hasId(id, mCameraIds)) {
                    frontIds.add(id);
                }
            }
        }
        mFrontCameraIds = frontIds;

        // Main ids are exempt from the reset on a device with only that side's camera, so
        // getMainId still returns the profile's value.
        if (!hasId(mBackMainId, mCameraIds) && !isSingleBackCamera())
            mBackMainId = INVALID_ID;
        if (!hasId(mBackAux1Id, mCameraIds))
            mBackAux1Id = INVALID_ID;
        if (!hasId(mBackAux2Id, mCameraIds))
            mBackAux2Id = INVALID_ID;
        if (!hasId(mBackAux3Id, mCameraIds))
            mBackAux3Id = INVALID_ID;
        if (!hasId(mFrontMainId, mCameraIds) && !isSingleFrontCamera())
            mFrontMainId = INVALID_ID;
        if (!hasId(mFrontAux1Id, mCameraIds))
            mFrontAux1Id = INVALID_ID;
        if (!hasId(mFrontAux2Id, mCameraIds))
            mFrontAux2Id = INVALID_ID;
        if (!hasId(mFrontAux3Id, mCameraIds))
            mFrontAux3Id = INVALID_ID;
        if (!hasId(mBackBokehId, mCameraIds))
            mBackBokehId = INVALID_ID;
        if (!hasId(mFrontBokehId, mCameraIds))
            mFrontBokehId = INVALID_ID;
        if (!hasId(mBackIrId, mCameraIds))
            mBackIrId = INVALID_ID;
        if (!hasId(mFrontIrId, mCameraIds))
            mFrontIrId = INVALID_ID;
        if (!hasId(mBackOpticalId, mCameraIds))
            mBackOpticalId = INVALID_ID;
        if (!hasId(mBackTeleId, mCameraIds))
            mBackTeleId = INVALID_ID;
        if (!hasId(mBackWideId, mCameraIds))
            mBackWideId = INVALID_ID;
        if (!hasId(mFrontOpticalId, mCameraIds))
            mFrontOpticalId = INVALID_ID;
    }

    /**
     * Returns 0 until checkIds has stored the system ids.
     */
    public int getNumberOfCameras() {
        return mCameraIds != null && mCameraIds.length > 0 ? mCameraIds.length : 0;
    }

    /**
     * Any facing other than BACK is answered from the front list; an empty or null list means
     * false.
     */
    public boolean hasCameraFacing(@Nonnull OneCamera.Facing facing) {
        return facing == OneCamera.Facing.BACK ? (mBackCameraIds != null && mBackCameraIds.size() > 0)
                : (mFrontCameraIds != null && mFrontCameraIds.size() > 0);
    }

    /**
     * Linear, exact string comparison; id must be non-null, which holds for role ids because they
     * default to "-1" and getStringFromJson never returns null.
     */
    public boolean hasId(String id, String[] ids) {
        if (ids == null || ids.length == 0) {
            return false;
        }
        for (String i : ids) {
            if (id.equals(i)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The int is converted to its decimal text, so 1 matches "1" but not "01".
     */
    public boolean isFacingFront(int cameraId) {
        return isFacingFront(String.valueOf(cameraId));
    }

    /**
     * Iterates the front list directly, so it needs that list non-null, which checkIds ensures.
     */
    public boolean isFacingFront(String id) {
        for (String mId : mFrontCameraIds) {
            if (mId.equals(id)) {
                return true;
            }
        }
        return false;
    }

    public boolean isFacingBack(int cameraId) {
        return isFacingBack(String.valueOf(cameraId));
    }

    public boolean isFacingBack(String id) {
        for (String mId : mBackCameraIds) {
            if (mId.equals(id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The single-camera checks come first, so a single-front device always gets the front main id
     * whatever facing is asked for.
     */
    public String getMainId(OneCamera.Facing facing) {
        String mainId;
        if (isSingleFrontCamera()) {
            mainId = getFrontMainId();
        } else if (isSingleBackCamera()) {
            mainId = getBackMainId();
        } else if (facing == OneCamera.Facing.BACK) {
            mainId = getBackMainId();
        } else {
            mainId = getFrontMainId();
        }
        return mainId;
    }

    /**
     * Taken from ApiHelper.IS_BLADEX; it also decides which lists checkIds empties.
     */
    public static boolean isSingleFrontCamera() {
        return ApiHelper.IS_BLADEX;
    }

    public static boolean isSingleBackCamera() {
        return false;
    }

    /**
     * Front bokeh and front optical ids count only when they differ from the front main id; back
     * optical and back bokeh ids always count. For example, with front main "1" and front bokeh
     * "1", id "1" is not reported through the bokeh check.
     */
    public boolean isLogicalCamera(String id) {
        if (!mFrontMainId.equals(mFrontBokehId)) {
            if (id.equals(mFrontBokehId)) {
                return true;
            }
        }
        if (!mFrontMainId.equals(mFrontOpticalId)) {
            if (id.equals(mFrontOpticalId)) {
                return true;
            }
        }
        if (id.equals(mBackOpticalId) || id.equals(mBackBokehId)) {
            return true;
        }
        return false;
    }

    /**
     * Splits on commas, then each piece on underscores, using the first part as size and the
     * second as frame rate: "4k_30,1080p_60" gives ("4k",30) and ("1080p",60). Parts after the
     * second are ignored, and a non-numeric rate throws NumberFormatException to the caller.
     */
    private List<VideoConfiguration> getVideoConfig(String config) {
        String[] configs = config.split(COMMA);
        List<VideoConfiguration> videoConfigList = new ArrayList<VideoConfiguration>();
        for (String conf : configs) {
            String[] confs = conf.split(UNDERSCORE);
            int fps = Integer.parseInt(confs[1]);
            VideoConfiguration videoConfig = new VideoConfiguration(confs[0], fps);
            videoConfigList.add(videoConfig);
        }
        return videoConfigList;
    }
}

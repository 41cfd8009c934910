/*
 * Loads one algorithm parameter JSON file into a static JSONObject and then answers lookups
 * against it. parseParameterFile picks a single source from the debug flags (a file on external
 * storage, a file under the system camera directory, or the app assets), reads it as UTF-8 text
 * and parses it, and each call replaces the previously parsed object. getFotonationBeautyParas
 * must run after a successful parse: it walks the devices, cameras, scenes and levels of that
 * object and copies the first matching level's properties into a shared static map, which it
 * returns. getJsonArr supplies each nested array and never returns null.
 */
package com.syteza.camera.lcaf.common;

import android.content.Context;

import com.syteza.camera.developer.debug.AlgorithmDebugHelper;
import com.syteza.camera.developer.debug.Log;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the parameter json file for algorithms.
 */
public final class ParameterManager {
    public enum AlgoVendorType {
        UNKNOWN, BST, ARCSOFT, PLATFORM, FOTO_NATION, GOOGLE
    }

    public enum AlgoType {
        UNKNOWN, HDR, HDRD, FILTER, DC, DNS_3D, AI_SCENE, FACE_BEAUTY, AI_BOKEH, QRCODE
    }

    private static final Log.Tag TAG = new Log.Tag("ParameterManager");
    private static final String KEY_DEVICES = "devices";
    private static final String KEY_DEVICE = "device";
    private static final String KEY_CAMERAS = "cameras";
    private static final String KEY_CAMERAID = "camId";
    private static final String KEY_SCENES = "scenes";
    private static final String KEY_MODE = "mode";
    private static final String KEY_LEVELS = "levels";
    private static final String KEY_LEVEL = "level";
    private static final String KEY_PROPERT = "property";
    private static final String KEY_ISOSET = "ISOSet";
    private static final String KEY_ISOVALUE = "ISO";
    private static final String KEY_CNTRY_CODE = "countryCode";
    private static final String KEY_SCENEID = "sceneId";
    private static final String KEY_HDR_CHECK_ISO = "hdrCheckIso";
    private static final String KEY_HDR_MFNR_ENABLE = "hdr_mfnr_enable";
    /**
     * Shared result of getFotonationBeautyParas; each call clears and refills this same instance,
     * so a map returned earlier changes with later calls.
     */
    private static final HashMap<String, String> mPropertyMap = new HashMap<>();
    private static final HashMap<String, String> mLLSPropertyMap = new HashMap<>();
    /**
     * Most recently parsed file, or null when none was parsed or the last parse failed;
     * getFotonationBeautyParas reads only this field.
     */
    private static JSONObject mParaFileJsonObject = null;

    public static JSONObject parseParameterFile(Context ctx, String fileName, AlgoVendorType vendorType, AlgoType algoType) {
        if (AlgorithmDebugHelper.isJsonParamDebugEnabled()) {
            Log.d(TAG, "ParameterManager::parseCustomParas---,Start");
        }

        // Cleared first so that a failed open or parse below returns null instead of the previous
        // file's object.
        if (mParaFileJsonObject != null) {
            mParaFileJsonObject = null;
        }

        InputStream is = null;

        boolean isDebug = AlgorithmDebugHelper.isJsonParamDebugEnabled();
        boolean isGetFromDevice = AlgorithmDebugHelper.isJsonParamGetFromDeviceEnabled();
        // Only one source is tried: with the debug flag on, a missing file on external storage
        // leaves is null and the assets are not consulted, and the device branch behaves the same
        // way.
        if (isDebug) {
            String path = "/sdcard/DCIM/Camera/" + fileName;
            Log.d(TAG, "Try to read parameter configure file from sdcard:" + path);
            try {
                is = new FileInputStream(path);
            } catch (FileNotFoundException e) {
                Log.d(TAG, ":parameter configure file on sdcard is not found:" + path);
            }
        }else if (isGetFromDevice) {
            // Appends to the system directory only the tail of fileName from its first occurrence
            // of character 47 onward, dropping whatever precedes it.
            String path = "/system/etc/camera/lcaf" + fileName.substring(fileName.indexOf((char) 47), fileName.length());
            Log.d(TAG, "Try to read parameter configure file from device:" + path);
            try {
                is = new FileInputStream(path);
            } catch (FileNotFoundException e) {
                Log.d(TAG, ":parameter configure file on device is not found:" + path);
            }
        }else{

        try {
            is = ctx.getAssets().open(fileName);
        } catch (IOException e) {
            Log.e(TAG, "open json parameter file error, please check");
        }
        }

        if (null != is) {
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8));

            StringBuilder content = new StringBuilder();

            String line;

            try {
                // JSON allows line breaks only as whitespace between tokens, so joining lines
                // without separators yields the same document.
                while ((line = bufferedReader.readLine()) != null) {
                    content.append(line);
                }
                // An IOException or malformed JSON leaves mParaFileJsonObject null, which is then
                // what the method returns.
                mParaFileJsonObject = new JSONObject(content.toString());
            } catch (IOException e) {
                Log.e(TAG, "stream IO exception");
            } catch (JSONException e) {
                Log.e(TAG, "json exception");
            } finally {
                try {
                    is.close();
                } catch (IOException e) {
                    Log.e(TAG, "close stream exception");
                }
            }
        }
        if (mParaFileJsonObject == null) {
            Log.e(TAG, "mParaFileJsonObject is null:" + mParaFileJsonObject);
        }
        return mParaFileJsonObject;
    }

    /**
     * A device entry matches when the product name contains its device string, a camera entry when
     * camId contains its camId string, and a scene entry when scene contains its mode string. For
     * example, product "lgsi" matches a device entry "lgs". Missing or empty nested arrays move on
     * to the next entry at the enclosing level. Returns null only when no file has been parsed;
     * otherwise it returns the shared map, which is empty when nothing matched.
     */
    public synchronized static HashMap<String, String> getFotonationBeautyParas(String camId, String scene, String level) {
        Log.d(TAG, "getJsonParasAdv");
        String productName = SensorUtils.getProductName();
        final String devicesKey = KEY_DEVICES;
        final String deviceKey = KEY_DEVICE;
        final String camerasKey = KEY_CAMERAS;
        final String camIdKey = KEY_CAMERAID;
        final String sceneKey = KEY_SCENES;
        final String modeKey = KEY_MODE;
        final String levelsKey = KEY_LEVELS;
        final String levelKey = KEY_LEVEL;
        final String propertyKey = KEY_PROPERT;

        if (mParaFileJsonObject != null) {
            boolean isFound = false;
            try {
                // Cleared before the search so entries from an earlier lookup never leak into this
                // result.
                mPropertyMap.clear();
                JSONArray devices = getJsonArr(mParaFileJsonObject, devicesKey);
                // getJsonArr yields an empty array for a missing key, so the length check covers
                // both absent and empty lists.
                if (devices == null || devices.length() == 0) {
                    return mPropertyMap;
                }
                // isFound stops every enclosing loop once a level has been copied, so the first
                // match in document order wins.
                for (int i = 0; i < devices.length() && !isFound; i++) {
                    JSONObject deviceParas = devices.getJSONObject(i);
                    // A device entry without a device string throws JSONException, which ends the
                    // whole search in the catch below.
                    if (productName.contains(deviceParas.getString(deviceKey))) {
                        //parse paras of current product
                        JSONArray cameras = getJsonArr(deviceParas, camerasKey);
                        if (cameras == null || cameras.length() == 0) {
                            // Moves on to the next device, so a later device entry whose name also
                            // matches can still supply the parameters.
                            continue;
                        }
                        for (int j = 0; j < cameras.length() && !isFound; j++) {
                            JSONObject cameraParas = cameras.getJSONObject(j);
                            if (camId.contains(cameraParas.getString(camIdKey))) {
                                JSONArray scenes = getJsonArr(cameraParas, sceneKey);
                                if (scenes == null || scenes.length() == 0) {
                                    continue;
                                }
                                for (int p = 0; p < scenes.length() && !isFound; p++) {
                                    JSONObject sceneParas = scenes.getJSONObject(p);
                                    if (scene.contains(sceneParas.getString(modeKey))) {
                                        JSONArray levels = getJsonArr(sceneParas, levelsKey);
                                        if (levels == null || levels.length() == 0) {
                                            continue;
                                        }
                                        for (int q = 0; q < levels.length(); q++) {
                                            JSONObject levelParas = levels.getJSONObject(q);
                                            // Unlike the outer levels, the level value must equal
                                            // the argument exactly.
                                            if (level.equals(levelParas.getString(levelKey))) {
                                                JSONObject property = levelParas.getJSONObject(propertyKey);
                                                Iterator<String> iterator = property.keys();
                                                while (iterator.hasNext()) {
                                                    String key = iterator.next();
                                                    String value = property.getString(key);
                                                    // Values are read with getString, so numbers and
                                                    // booleans are stored in their string form.
                                                    mPropertyMap.put(key, value);
                                                }
                                                isFound = true;
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

            } catch (JSONException e) {
                // Any JSONException, such as a matched level without a property object, stops the
                // search; keys already copied stay in the returned map.
                Log.d(TAG, "getJsonParasAdv exception");
            }
        } else {
            Log.d(TAG, "no parsed json configure file");
            return null;
        }
        return mPropertyMap;
    }

    /**
     * Returns the array under key, or a new empty array when the key is absent or its value is not
     * an array.
     */
    public static JSONArray getJsonArr(JSONObject json, String key) {
        JSONArray jsonOut = new JSONArray();
        try {
            if (json.has(key)) {
                jsonOut = json.getJSONArray(key);
            }
        } catch (JSONException e) {
            Log.d(TAG, "getJsonArr exception " + key);
        }

        return jsonOut;
    }
}

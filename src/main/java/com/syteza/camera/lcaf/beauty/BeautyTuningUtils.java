/*
 * Loads beauty tuning data from app assets and camera parameter files and keeps it in static state
 * for later lookups. readTuningFile builds a country-specific XML asset path and reads the whole
 * text on a new thread into the volatile result field, which getTuningContent returns, null until
 * that read succeeds. readBeautyTuningFile gets camera module ids from SensorUtils and, for each
 * module, parses a JSON file through ParameterManager. It turns every preview/capture mode and
 * level 1 to 5 into a VfbConfig held in a module by mode by level table. getBeautyParam reads that
 * table under the class lock, the same lock the builder holds, so lookups wait for a build in
 * progress.
 */
package com.syteza.camera.lcaf.beauty;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.syteza.camera.developer.common.StreamUtil;
import com.syteza.camera.lcaf.beauty.fotonation.vfb.VfbConfig;
import com.syteza.camera.lcaf.common.BeautyCountryCodeUtils;
import com.syteza.camera.lcaf.common.ParameterManager;
import com.syteza.camera.lcaf.common.SensorUtils;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Array;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

public class BeautyTuningUtils {
    private static final String TAG = BeautyTuningUtils.class.getSimpleName();
    public static final int BEAUTY_MODE_INDEX_PREVIEW = 0;
    public static final int BEAUTY_MODE_INDEX_CAPTURE = 1;

    private static final String TUNING_INTERFACE_PATH = "TuningInterface/VfbTuningInterface_";
    private static final String TUNING_INTERFACE_TYPE = ".xml";
    /**
     * Resolved once at class initialization, whereas getTuningInterfacePath asks
     * BeautyCountryCodeUtils again on each call.
     */
    private static final String COUNTRY_CODE_NAME = BeautyCountryCodeUtils.getCountryName();
    public static int maxBeautyLevel;
    /**
     * Indexed as [module index][mode index][level - 1]; an entry stays null when its parameter map
     * was empty or the build stopped early.
     */
    private static VfbConfig beautyParams[][][];
    public static String vfbTuningPath;

    /**
     * Volatile so that text written by the reader thread is visible to callers of getTuningContent
     * on other threads.
     */
    public static volatile String result = null;

    public static void readTuningFile(Context context) {
        // The thread is not joined. The path must be set before getFileContent runs, because
        // getFileContent opens vfbTuningPath.
        new Thread(() -> {
            getTuningInterfacePath();
            getFileContent(context);
        }).start();
    }

    private static void getTuningInterfacePath() {
        // For a country name N the path is TuningInterface/VfbTuningInterface_N.xml, relative to
        // the assets root.
        vfbTuningPath = TUNING_INTERFACE_PATH + BeautyCountryCodeUtils.getCountryName() + TUNING_INTERFACE_TYPE;
        Log.v(TAG, "vfbTuningPath = " + vfbTuningPath);
    }

    private static void getFileContent(Context context) {
        AssetManager assetAManager = context.getAssets();
        InputStream inputStream = null;
        DataInputStream dataInputStream = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader bufferedReader = null;
        try {
            inputStream = assetAManager.open(vfbTuningPath);
            dataInputStream = new DataInputStream(inputStream);
            inputStreamReader = new InputStreamReader(dataInputStream, StandardCharsets.UTF_8);
            bufferedReader = new BufferedReader(inputStreamReader);
            String line;
            StringBuilder sb = new StringBuilder();
            // readLine strips line terminators, so each line is joined back with a newline,
            // including after the last line.
            while((line = bufferedReader.readLine()) != null) {
                sb.append(line).append("\n");
            }
            result = sb.toString();
        } catch (Exception e) {
            Log.e(TAG, "getFileContent error, please check");
        } finally {
            // Runs whether or not reading succeeded; each close is attempted independently.
            StreamUtil.closeSilently(inputStream);
            StreamUtil.closeSilently(dataInputStream);
            StreamUtil.closeSilently(bufferedReader);
        }
    }

    /**
     * Get TuningContent.
     *
     * @return vfb tuning value
     */
    public static String getTuningContent() {
        return result;
    }

    public static void readBeautyTuningFile(Context context) {
        try {
            // Any exception here or in the build, such as NumberFormatException from
            // Integer.parseInt on a missing key, is caught and logged. The table keeps whatever
            // entries were filled before the failure.
            String modulesId[] = SensorUtils.getCameraModule(context);
            readBeautyTuning(context, modulesId);
        } catch (Exception e) {
            Log.e(TAG, "read beauty tuning file error : ", e);
        }
    }

    /**
     * Holds the class monitor for the whole build, the same lock getBeautyParam takes.
     */
    private static synchronized void readBeautyTuning(Context context, String modulesId[]) {
        String modes[] = {"preview", "capture"};
        String levels[] = {"1", "2", "3", "4", "5"};
        // Set to 5, the upper bound that getBeautyParam checks levels against.
        maxBeautyLevel = levels.length;
        // A new table replaces the old one before any parsing, so earlier entries are dropped even
        // if this build fails.
        beautyParams = new VfbConfig[modulesId.length][modes.length][levels.length];
        for (int j = 0; j < modulesId.length; j++) {
            String jsonFileName = SensorUtils.getProductName() + "/fb/algo_paras_fb_fotonation_" + COUNTRY_CODE_NAME
                    + "_" + modulesId[j] + ".json";
            Log.d(TAG, "beauty json file name = " + jsonFileName);
            // Must run before the getFotonationBeautyParas calls below, which read the parameters
            // parsed for this module.
            ParameterManager.parseParameterFile(context, jsonFileName, ParameterManager.AlgoVendorType.FOTO_NATION,
                    ParameterManager.AlgoType.FACE_BEAUTY);
            for (int k = 0; k < modes.length; k++) {
                for (int l = 0; l < levels.length; l++) {
                    int allocate = 0;
                    // The module key passed is the loop index j as text, not the module id used in
                    // the file name.
                    HashMap<String, String> vfbConfigMap = ParameterManager.getFotonationBeautyParas(String.valueOf(j),
                            modes[k], levels[l]);
                    if (vfbConfigMap == null) {
                        // A null map ends the whole build, so every later module, mode and level
                        // entry stays null.
                        return;
                    }
                    HashMap<String, String> map = new HashMap<>(vfbConfigMap);
                    // An empty map leaves this entry null.
                    if (map.size() > 0) {
                        VfbConfig vfbConfig = new VfbConfig();
                        vfbConfig.faceStrengthsCount = Integer.parseInt(map.get("faceStrengthsCount"));
                        allocate = Integer.parseInt(map.get("allocate"));
                        vfbConfig.allocate(allocate);
                        vfbConfig.bUseCustomSharpening = Boolean.parseBoolean(map.get("bUseCustomSharpening"));
                        vfbConfig.customSharpeningFace = Integer.parseInt(map.get("customSharpeningFace"));
                        vfbConfig.customSharpeningGlobal = Integer.parseInt(map.get("customSharpeningGlobal"));
                        vfbConfig.smartLight = Integer.parseInt(map.get("smartLight"));
                        vfbConfig.smartColor = Integer.parseInt(map.get("smartColor"));
                        vfbConfig.skinSmoothing = Integer.parseInt(map.get("skinSmoothing"));
                        // The key "toning" feeds skinToning here, while the key "skinToning" feeds
                        // faceStrengths[0].toning below.
                        vfbConfig.skinToning = Integer.parseInt(map.get("toning"));
                        vfbConfig.colorTemperature = Integer.parseInt(map.get("colorTemperature"));

                        vfbConfig.faceStrengths[0].type = 1;
                        vfbConfig.faceStrengths[0].applyToCategory = 0;
                        vfbConfig.faceStrengths[0].smoothing = Integer.parseInt(map.get("smoothing"));
                        vfbConfig.faceStrengths[0].toning = Integer.parseInt(map.get("skinToning"));
                        vfbConfig.faceStrengths[0].eyeEnlargement = Integer.parseInt(map.get("eyeEnlargement"));
                        vfbConfig.faceStrengths[0].eyeEnhancement = Integer.parseInt(map.get("eyeEnhancement"));
                        vfbConfig.faceStrengths[0].threeDLook = Integer.parseInt(map.get("threeDLook"));
                        vfbConfig.faceStrengths[0].spotsRemoval = Integer.parseInt(map.get("spotsRemoval"));
                        vfbConfig.faceStrengths[0].slimming = Integer.parseInt(map.get("slimming"));
                        vfbConfig.faceStrengths[0].lipsPerfect = Integer.parseInt(map.get("lipsPerfect"));
                        vfbConfig.faceStrengths[0].eyeCircles = Integer.parseInt(map.get("eyeCircles"));
                        // These keys are read only for capture (mode index 1), so preview maps
                        // need not contain them.
                        if (k == BEAUTY_MODE_INDEX_CAPTURE) {
                            vfbConfig.faceStrengths[0].teethWhitening = Integer.parseInt(map.get("teethWhitening"));
                            vfbConfig.deflash = Integer.parseInt(map.get("deflash"));
                            vfbConfig.denoise = Integer.parseInt(map.get("denoise"));
                            vfbConfig.faceStrengths[0].blush = Integer.parseInt(map.get("blush"));
                            vfbConfig.faceStrengths[0].spotLightStren = Integer.parseInt(map.get("spotLightStren"));
                            vfbConfig.faceStrengths[0].noseSlimming = Integer.parseInt(map.get("noseSlimming"));
                            vfbConfig.faceStrengths[0].spotLightDir = Integer.parseInt(map.get("spotLightDir"));
                            vfbConfig.faceStrengths[0].eyeBrightening = Integer.parseInt(map.get("eyeBrightening"));
                        }
                        beautyParams[j][k][l] = vfbConfig;
                    }
                }
            }
        }
    }

    public static VfbConfig getBeautyParam(int moduleIndex, int modeIndex, int level) {
        synchronized (BeautyTuningUtils.class) {
            // Out-of-range levels fall back to 2. For example, a level of 0 or 7 becomes 2 and
            // reads slot 1.
            if (level <= 0 || level > maxBeautyLevel) {
                level = 2;
            }
            // Returns null before any build has run. Otherwise it returns the stored entry, which
            // may itself be null. For example, getBeautyParam(0, 1, 3) returns
            // beautyParams[0][1][2].
            if (beautyParams != null && beautyParams.length != 0 && beautyParams[moduleIndex].length != 0
                    && beautyParams[moduleIndex][modeIndex].length != 0) {
                return beautyParams[moduleIndex][modeIndex][level - 1];
            }
            return null;
        }
    }
}

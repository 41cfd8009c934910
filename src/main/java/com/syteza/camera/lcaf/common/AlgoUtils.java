/*
 * Reads the JSON algorithm config bundled as a raw resource, picks the features object for the
 * running device, and copies one vendor string per algorithm into static fields that the getters
 * return. Until generateSupportedList has succeeded, the getters return the hardcoded defaults, so
 * it must run before any caller relies on configured vendors. After copying the vendors, it loads
 * by name the preview and capture classes of each configured feature, registers them with
 * RouterClassUtil, and then asks LCAFCaptureHolder to load the algorithms. All state is static and
 * shared by every caller in the process.
 */
package com.syteza.camera.lcaf.common;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.syteza.camera.developer.common.StreamUtil;
import com.syteza.camera.lcaf.R;
import com.syteza.camera.lcaf.basecapture.LCAFCaptureHolder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AlgoUtils {
    private static final String TAG = "AlgoUtils";
    private static final String KEY_DEVICES = "devices";
    private static final String KEY_FEATURES = "features";
    private static final String KEY_DEVICE = "device";
    private static final String KEY_COMPILE_DEVICE = "cur_device";
    /**
     * Model name used to match config entries; getJsonFeatures sets it to getBuildModel() and
     * replaces it with cur_device when the build model does not contain that value.
     */
    private static String mDevice;
    /**
     * Holds at most one Feature, because generateSupportedList clears it and then adds one entry;
     * entry 0 is the source for every vendor field below.
     */
    private static final ArrayList<Feature> mSupportedFeaturelist = new ArrayList<>();
    /**
     * Defaults kept when the config cannot be read, parsed or matched; a successful call
     * overwrites all twelve fields at once.
     */
    private static String mHdrAlgoVendor = AlgoVendorType.ARCSOFT_ALGO.toString();
    private static String mHdrAuxAlgoVendor = AlgoVendorType.MORPHO_ALGO.toString();
    private static String m3DDnsAlgoVendor = AlgoVendorType.ARCSOFT_ALGO.toString();
    private static String mFilterAlgoVendor = AlgoVendorType.MEISHE_ALGO.toString();
    private static String mDCAlgoVendor = AlgoVendorType.BST_ALGO.toString();
    private static String mAiSceneAlgoVendor = AlgoVendorType.BST_ALGO.toString();
    private static String mBeautyAlgoVendor = AlgoVendorType.FOTO_ALGO.toString();
    private static String mSingleBokehAlgoVendor = AlgoVendorType.BST_ALGO.toString();
    private static String mDualBokehAlgoVendor = AlgoVendorType.ARCSOFT_ALGO.toString();
    private static String mQrAlgoVendor = AlgoVendorType.GOOGLE_ALGO.toString();
    private static String mAutoFramingAlgoVendor = AlgoVendorType.MORPHO_ALGO.toString();
    private static String mSuperResolutionAlgoVendor = AlgoVendorType.MORPHO_ALGO.toString();

    /**
     * Defaults use the constant names via toString(); config values are copied as raw strings
     * without being checked against these constants.
     */
    public enum AlgoVendorType {
        BST_ALGO, ARCSOFT_ALGO, MORPHO_ALGO, MEISHE_ALGO, PLATFORM, FOTO_ALGO, GOOGLE_ALGO,
    }

    public static String getHdrSupportAlgoVendor() {
        return mHdrAlgoVendor;
    }

    public static String getHdrAuxSupportAlgoVendor() {
        return mHdrAuxAlgoVendor;
    }

    public static String get3DDnsSupportAlgoVendor() {
        return m3DDnsAlgoVendor;
    }

    public static String getFilterSupportAlgoVendor() {
        return mFilterAlgoVendor;
    }

    public static String getDCSupportAlgoVendor() {
        return mDCAlgoVendor;
    }

    public static String getAiSceneSupportAlgoVendor() {
        return mAiSceneAlgoVendor;
    }

    public static String getBeautySupportAlgoVendor() {
        return mBeautyAlgoVendor;
    }

    public static String getSingleBokehSupportAlgoVendor() {
        return mSingleBokehAlgoVendor;
    }

    public static String getDualBokehSupportAlgoVendor() {
        return mDualBokehAlgoVendor;
    }

    public static String getQrSupportAlgoVendor() {
        return mQrAlgoVendor;
    }

    public static String getAutoFramingSupportAlgoVendor() {
        return mAutoFramingAlgoVendor;
    }

    public static String getSuperResolutionSupportAlgoVendor() {
        return mSuperResolutionAlgoVendor;
    }



    /**
     * Raw vendor strings from one device's features object, one per JSON key; prepareAlgoCls
     * treats a null or empty string as "feature not configured".
     */
    public static class Feature {
        public String hdr;
        public String hdrAux;
        public String filter;
        public String wideAngle;
        public String dnoise;
        public String aiScene;
        public String beauty;
        public String singleBokeh;
        public String dualBokeh;
        public String qr;
        public String autoFraming;
        public String superResolution;
        public Feature(String hdr, String hdrAux, String filter, String wideAngle,
                       String dnoise, String aiScene, String beauty, String singleBokeh,
                       String dualBokeh,String qr,String autoFraming,String superResolution) {
            this.hdr = hdr;
            this.hdrAux = hdrAux;
            this.filter = filter;
            this.wideAngle = wideAngle;
            this.dnoise = dnoise;
            this.aiScene = aiScene;
            this.beauty = beauty;
            this.singleBokeh = singleBokeh;
            this.dualBokeh = dualBokeh;
            this.qr = qr;
            this.autoFraming = autoFraming;
            this.superResolution = superResolution;

        }

        public String getHdr() {
            return hdr;
        }

        public String getHdrAux() {
            return hdrAux;
        }

        public String getFilter() {
            return filter;
        }

        /**
         * The DC vendor comes from the WIDE_ANGLE key, so getDCSupportAlgoVendor reflects
         * wideAngle.
         */
        public String getDC() {
            return wideAngle;
        }

        public String getDnoise() {
            return dnoise;
        }

        public String getAiScene() {
            return aiScene;
        }

        public String getBeauty() {
            return beauty;
        }

        public String getSingleBokeh() {
            return singleBokeh;
        }

        public String getDualBokeh() {
            return dualBokeh;
        }

        public String getQr() { return qr; }

        public String getAutoFraming() {
            return autoFraming;
        }

        public String getSuperResolution() {
            return superResolution;
        }
    }

    /**
     * Reads algo_config, resolves the features for this device, updates the vendor fields and
     * routes the algorithm classes; failures are logged and leave earlier vendor values in place.
     */
    public static void generateSupportedList(Context context) {
        InputStream in = context.getResources().openRawResource(R.raw.algo_config);
        BufferedReader bufReader =
                new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        StringBuilder builder = new StringBuilder();
        JSONObject jsonObj = null;
        try {
            String line;
            // Lines are concatenated without separators, which still parses because JSON treats
            // line breaks only as whitespace between tokens.
            while ((line = bufReader.readLine()) != null) {
                builder.append(line);
            }
            jsonObj = new JSONObject(builder.toString());
        } catch (IOException ex) {
            Log.e(TAG, "read json error, please check");
        } catch (JSONException ex) {
            Log.e(TAG,"parse json error, please check");
        } finally {
            // Closing the raw stream on every path releases the resource that bufReader wraps.
            StreamUtil.closeSilently(in);
        }

        // On a read or parse failure the method stops before clearing the list, so the list, the
        // vendor fields and the routed classes stay as they were.
        if (jsonObj == null) {
            Log.e(TAG, "algo_config json object is null, return directly");
            return;
        }
        // An empty object comes back when no device entry matches, which makes the first getString
        // below throw.
        JSONObject jFeatures = getJsonFeatures(jsonObj);
        Log.d(TAG, "[generateSupportedList] jFeatures and length : " + jFeatures + " , " + jFeatures.length());
        Feature feature = null;
        ArrayList<Feature> supportedFeaturelist = mSupportedFeaturelist;
        // Clearing before parsing means a failed lookup leaves the list empty, so the vendor
        // update and class routing are skipped.
        supportedFeaturelist.clear();
        try {
            // Every one of the twelve keys is required: one missing key throws JSONException and
            // no Feature is added at all.
            feature = new Feature(jFeatures.getString("HDR"),
                    jFeatures.getString("HDR_AUX"),
                    jFeatures.getString("FILTER"),
                    jFeatures.getString("WIDE_ANGLE"),
                    jFeatures.getString("N3D_DNS"),
                    jFeatures.getString("AISCENE"),
                    jFeatures.getString("BEAUTY"),
                    jFeatures.getString("SINGLE_BOKEH"),
                    jFeatures.getString("DUAL_BOKEH"),
                    jFeatures.getString("QR"),
                    jFeatures.getString("AUTO_FRAMING"),
                    jFeatures.getString("SUPER_RESOLUTION"));
            Log.d(TAG,"[generateSupportedList] feature != null " + (feature != null));

            supportedFeaturelist.add(feature);
        } catch (JSONException e) {
            Log.d(TAG, "config file does not contain the key", e);
        } catch(IllegalArgumentException e) {
            Log.d(TAG, "config file contains incorrect feature", e);
        }

        Log.d(TAG, "mSupportedFeaturelist != null " + (supportedFeaturelist != null));
        // The null check always passes because the list is a static final field; only the size
        // matters, and it is 1 exactly when parsing succeeded.
        if (supportedFeaturelist != null && supportedFeaturelist.size() > 0) {
            mHdrAlgoVendor = supportedFeaturelist.get(0).getHdr();
            mHdrAuxAlgoVendor = supportedFeaturelist.get(0).getHdrAux();
            m3DDnsAlgoVendor = supportedFeaturelist.get(0).getDnoise();
            mDCAlgoVendor = supportedFeaturelist.get(0).getDC();
            mFilterAlgoVendor = supportedFeaturelist.get(0).getFilter();
            mAiSceneAlgoVendor = supportedFeaturelist.get(0).getAiScene();
            mBeautyAlgoVendor = supportedFeaturelist.get(0).getBeauty();
            mSingleBokehAlgoVendor = supportedFeaturelist.get(0).getSingleBokeh();
            mDualBokehAlgoVendor = supportedFeaturelist.get(0).getDualBokeh();
            mQrAlgoVendor = supportedFeaturelist.get(0).getQr();
            mAutoFramingAlgoVendor = supportedFeaturelist.get(0).getAutoFraming();
            mSuperResolutionAlgoVendor = supportedFeaturelist.get(0).getSuperResolution();
            Log.d(TAG, "hdrAlgoVendor: " + mHdrAlgoVendor
                    + ", mHdrAuxAlgoVendor = " + mHdrAuxAlgoVendor
                    + ", m3DDnsAlgoVendor = " + m3DDnsAlgoVendor
                    + ", mDCAlgoVendor = " + mDCAlgoVendor
                    + ", mFilterAlgoVendor = " + mFilterAlgoVendor
                    + ", mAiSceneAlgoVendor = " + mAiSceneAlgoVendor
                    + ", mBeautyVendor = " + mBeautyAlgoVendor
                    + ", mSingleBokehVendor = " + mSingleBokehAlgoVendor
                    + ", mDualBokehVendor = " + mDualBokehAlgoVendor
                    + ", mQrVendor = " + mQrAlgoVendor
                    + ", mAutoFramingVendor = " + mAutoFramingAlgoVendor
                    + ", mSuperResolutionVendor = " + mSuperResolutionAlgoVendor);
            // Routing runs only after the vendor fields are updated, and only when a Feature was
            // built.
            prepareAlgoCls(supportedFeaturelist.get(0));
        }
        Log.d(TAG,"mSupportedFeaturelist size = " + supportedFeaturelist.size());
    }

    /**
     * Example: a build model "TB128" with cur_device "TB128" keeps "TB128", and the first devices
     * entry whose device string is contained in it wins. With cur_device "TB132", the substring
     * check fails, so matching uses "TB132" instead.
     */
    private static JSONObject getJsonFeatures(JSONObject jsonObj) {
        JSONObject jFeatures = new JSONObject();
        JSONArray jProducts;
        mDevice = getBuildModel();
        try {
            String compileDevice = jsonObj.getString(KEY_COMPILE_DEVICE);
            Log.d(TAG, "compile device is " + compileDevice + ", mDevice is " + mDevice);
            // Substring match, so a build model that only extends the config name, such as "TB128"
            // against "TB12", still counts as the same device.
            if (!mDevice.contains(compileDevice)) {
                Log.e(TAG, "error！ The compilation device is different from the current device");
                mDevice = compileDevice;
            }
            jProducts = jsonObj.getJSONArray(KEY_DEVICES);
            Log.d(TAG, "[getJsonFeatures] jProducts =" + jProducts);
            for (int i = 0; i < jProducts.length(); i++) {
                String device = jProducts.getJSONObject(i).getString(KEY_DEVICE);
                Log.d(TAG, "is this devices" + mDevice.contains(device));
                // The first match in array order is returned, so an earlier entry whose name is a
                // substring of a later one takes precedence.
                if (mDevice.contains(device)) {
                    return jFeatures = jProducts.getJSONObject(i).getJSONObject(KEY_FEATURES);
                }
            }
        } catch(JSONException e) {
            // A missing cur_device or devices key, or a malformed entry, lands here and leaves
            // jFeatures empty.
            Log.d(TAG, "No features for " + mDevice);
        }
        return jFeatures;
    }

    /**
     * Checks are ordered and the first substring hit wins. Example: a model "TB223F" contains
     * "TB223" and maps to "TB125", and "TB226X" maps to "TB128". A model matching none of the
     * groups is returned unchanged.
     */
    public static String getBuildModel() {
        // if device model is TB-Q706
        if (Build.MODEL.contains("TB-Q706")) {
            return "TB-Q706";
        }
        // map model variants to their base model
        for (String maple : MAPLE_BUILD_MODEL_ARRAY) {
            if (Build.MODEL.contains(maple)) {
                return "TB125";
            }
        }
        for (String oak : OAK_BUILD_MODEL_ARRAY) {
            if (Build.MODEL.contains(oak)) {
                return "TB128";
            }
        }

        for (String onyx : ONYX_BUILD_MODEL_ARRAY) {
            if (Build.MODEL.contains(onyx)) {
                return "TB132";
            }
        }

        return Build.MODEL;
    }

    /**
     * getBuildModel consults MAPLE, OAK and ONYX; M10PLUS is the union of the MAPLE and OAK
     * entries.
     */
    public static final String[] M10PLUS_BUILD_MODEL_ARRAY = {"TB125", "TB128", "TB223", "TB226"};
    public static final String[] MAPLE_BUILD_MODEL_ARRAY = {"TB125", "TB223"};
    public static final String[] OAK_BUILD_MODEL_ARRAY = {"TB128", "TB226"};
    public static final String[] ONYX_BUILD_MODEL_ARRAY = {"TB132"};

    /**
     * Routes classes only for features with a non-empty vendor, and denoise is also skipped when
     * its vendor is "PLATFORM". The dualBokeh and qr vendors route nothing here. loadAlgo is
     * called last in every case, whatever subset was registered.
     */
    private static void prepareAlgoCls(Feature feature) {
        if (feature.hdr != null && !feature.hdr.equals("")) {
            routerAlgoCls("com.syteza.camera.lcaf.hdr.HDRCapture");
            routerAlgoCls("com.syteza.camera.lcaf.hdr.HDRPreview");
        }
        if (feature.hdrAux != null && !feature.hdrAux.equals("")) {
            routerAlgoCls("com.syteza.camera.lcaf.hdraux.HDRCapture");
            routerAlgoCls("com.syteza.camera.lcaf.hdraux.HDRPreview");
        }
        if (feature.filter != null && !feature.filter.equals("")) {
            routerAlgoCls("com.syteza.camera.lcaf.filter.FilterPreview");
            routerAlgoCls("com.syteza.camera.lcaf.filter.FilterCapture");
        }
        if (feature.wideAngle != null && !feature.wideAngle.equals("")) {
            routerAlgoCls("com.syteza.camera.lcaf.dc.WideAnglePreview");
            routerAlgoCls("com.syteza.camera.lcaf.dc.WideAngleCapture");
        }
        if (feature.dnoise != null && !feature.dnoise.equals("") && !feature.dnoise.equals("PLATFORM")) {
            routerAlgoCls("com.syteza.camera.lcaf.denoise.DnsCapture");
        }
        if (feature.aiScene != null && !feature.aiScene.equals("")) {
            routerAlgoCls("com.syteza.camera.lcaf.aiscene.AiScenePreview");
            routerAlgoCls("com.syteza.camera.lcaf.aiscene.AiSceneCapture");
        }

        if (feature.singleBokeh != null && !feature.singleBokeh.equals("")) {
            routerAlgoCls("com.syteza.camera.lcaf.bokeh.BokehPreview");
            routerAlgoCls("com.syteza.camera.lcaf.bokeh.BokehCapture");
        }

        if (feature.beauty != null && !feature.beauty.equals("")) {
            routerAlgoCls("com.syteza.camera.lcaf.beauty.BeautyPreview");
            routerAlgoCls("com.syteza.camera.lcaf.beauty.BeautyCapture");
        }
        if (feature.autoFraming != null && !feature.autoFraming.equals("")) {
            routerAlgoCls("com.syteza.camera.lcaf.autoframing.AutoFramingPreview");
        }
        if (feature.superResolution != null && !feature.superResolution.equals("")) {
            routerAlgoCls("com.syteza.camera.lcaf.superresolution.SuperResolutionCapture");
        }
        LCAFCaptureHolder.getInstance().loadAlgo();
    }
    /**
     * Class.forName loads and initializes the class by name. A missing class is only logged, so an
     * absent feature module does not stop the other registrations.
     */
    private static void routerAlgoCls(String key) {
        Class<?> cls;
        try {
            cls = Class.forName(key);
            RouterClassUtil.getInstance().routerClass(key, cls);
            Log.d(TAG, "routerAlgoCls success, key: " + key);
        } catch (ClassNotFoundException e) {
            Log.d(TAG, "routerAlgoCls faild, key: " + key);
        }
    }

}

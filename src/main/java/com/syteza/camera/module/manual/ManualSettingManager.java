/*
 * Holds the manual camera controls (white balance, ISO, exposure time, focus, metering, exposure
 * compensation) as one process-wide table of ManualSetting objects indexed by typed Key constants,
 * reached through static methods that go to a lazily created singleton. For each opened camera,
 * updateParams narrows each setting's allowed values or range to what the device reports.
 * initManualParameters loads saved values into the table, and saveManualParameters writes them
 * back under the same preference name. Every setValue call is reported to the one registered
 * listener. The module name and listener are static and shared by all callers.
 */
package com.syteza.camera.module.manual;

import android.util.Range;

import com.syteza.camera.app.CameraDeviceInfo;
import com.syteza.camera.app.CameraServicesImpl;
import com.syteza.camera.one.OneCameraCharacteristics;
import com.syteza.camera.settings.SettingsManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class ManualSettingManager {

    private static final boolean SAVE_PARAMS_SUPPORT = false;

    /**
     * Module tags: initManualParameters records one of these in mModule, and updateParams and
     * isCaptureParams test it. They also form part of the preference name, e.g.
     * MANUAL_CAPTURE_SETTING_PREFERENCE + VIDEO + 0 gives "_preference_manual_video_0".
     */
    public static final String CAPUTRE = "capture_";
    public static final String VIDEO = "video_";
    public static final String MANUAL_CAPTURE_SETTING_PREFERENCE = "_preference_manual_";

    public static final int WHITE_BALANCE_AUTO = 1;

    public static final int WHITE_BALANCE_FLUORESCENT = 3;

    public static final int WHITE_BALANCE_INCANDESCENT = 2;

    public static final int WHITE_BALANCE_DAYLIGHT = 5;

    public static final int WHITE_BALANCE_CLOUDY_DAYLIGHT = 6;

    /**
     * Candidate white-balance modes in menu order; updateParams keeps the ones the camera reports,
     * in this order rather than sorted by value.
     */
    public static final List<Integer> WHITE_BALANCE_VALUES = Collections.unmodifiableList(Arrays.asList(
            WHITE_BALANCE_AUTO,
            WHITE_BALANCE_FLUORESCENT,
            WHITE_BALANCE_CLOUDY_DAYLIGHT,
            WHITE_BALANCE_INCANDESCENT,
            WHITE_BALANCE_DAYLIGHT
    ));

    /**
     * 0 means automatic ISO; updateParams keeps it whatever range the device reports.
     */
    public static final int ISO_AUTO = 0;

    public final static int ISO_50 = 50;
    public final static int ISO_64 = 64;

    public final static int ISO_80 = 80;

    public final static int ISO_100 = 100;

    public final static int ISO_125 = 125;

    public final static int ISO_160 = 160;

    public final static int ISO_200 = 200;

    public final static int ISO_250 = 250;

    public final static int ISO_320 = 320;

    public final static int ISO_400 = 400;

    public final static int ISO_500 = 500;

    public final static int ISO_640 = 640;

    public final static int ISO_800 = 800;

    public final static int ISO_1000 = 1000;

    public final static int ISO_1250 = 1250;

    public final static int ISO_1600 = 1600;

    public final static int ISO_2000 = 2000;

    public final static int ISO_2500 = 2500;

    public final static int ISO_3200 = 3200;

    public final static int ISO_4000 = 4000;

    public final static int ISO_5000 = 5000;

    public final static int ISO_6400 = 6400;

    /**
     * Auto first, then ascending ISO steps; updateParams keeps auto plus the steps inside the
     * device range.
     */
    public static final List<Integer> ISO_VALUES = Collections.unmodifiableList(Arrays.asList(
            ISO_AUTO,
            ISO_50, ISO_64, ISO_80, ISO_100, ISO_125, ISO_160, ISO_200, ISO_250,
            ISO_320, ISO_400, ISO_500, ISO_640, ISO_800, ISO_1000, ISO_1250,
            ISO_1600, ISO_2000, ISO_2500, ISO_3200, ISO_4000, ISO_5000, ISO_6400
    ));

    /**
     * The exposure constants read as nanoseconds (1/4000 s is 250000, 1 s is 1000000000), with 0
     * meaning automatic exposure.
     */
    public final static long EXPOSURE_TIME_AUTO = 0;

    public final static long EXPOSURE_TIME_1_4000 = 250000;
    public final static long EXPOSURE_TIME_1_2000 = 500000;
    public final static long EXPOSURE_TIME_1_1000 = 1000000;
    public final static long EXPOSURE_TIME_1_500 = 2000000;
    public final static long EXPOSURE_TIME_1_250 = 4000000;
    public final static long EXPOSURE_TIME_1_125 = 8000000;
    public final static long EXPOSURE_TIME_1_60 = 16666667;
    public final static long EXPOSURE_TIME_1_30 = 33333333;

    public final static long EXPOSURE_TIME_1_15 = 66666667;

    public final static long EXPOSURE_TIME_1_8 = 125000000;

    public final static long EXPOSURE_TIME_1_4 = 250000000;

    public final static long EXPOSURE_TIME_1_2 = 500000000;

    public final static long EXPOSURE_TIME_1_1 = 1000000000;

    public final static long EXPOSURE_TIME_2 = 2000000000;

    /**
     * From 4 s up the values exceed Integer.MAX_VALUE, so they need the long suffix.
     */
    public final static long EXPOSURE_TIME_4 = 4000000000L;

    public final static long EXPOSURE_TIME_8 = 8000000000L;

    public final static long EXPOSURE_TIME_12 = 12000000000L;

    public final static long EXPOSURE_TIME_16 = 16000000000L;

    public final static long EXPOSURE_TIME_32 = 32000000000L;


    /**
     * Long-exposure threshold, equal to EXPOSURE_TIME_1_2. isLongExposure and the fixed-FPS filter
     * in updateParams use it. In the video module, a device maximum at or above it is cut to 1/4
     * s.
     */
    public final static long LONG_EXPOSURE_TIME = 500000000L;

    /**
     * Auto first, then ascending durations; updateParams filters this list, so its order is the
     * order of the allowed values.
     */
    public static final List<Long> EXPOSURE_TIME_VALUES = Collections.unmodifiableList(Arrays.asList(
            EXPOSURE_TIME_AUTO,
            EXPOSURE_TIME_1_4000, EXPOSURE_TIME_1_2000, EXPOSURE_TIME_1_1000, EXPOSURE_TIME_1_500,
            EXPOSURE_TIME_1_250,EXPOSURE_TIME_1_125,EXPOSURE_TIME_1_60,
            EXPOSURE_TIME_1_30,EXPOSURE_TIME_1_15,EXPOSURE_TIME_1_8,
            EXPOSURE_TIME_1_4,EXPOSURE_TIME_1_2,EXPOSURE_TIME_1_1,
            EXPOSURE_TIME_2,EXPOSURE_TIME_4,EXPOSURE_TIME_8,
            EXPOSURE_TIME_16,EXPOSURE_TIME_32
    ));

    public static final int FOCUS_MODE_AUTO = 0;
    public static final int FOCUS_MODE_MANUAL = 1;
    public static final List<Integer> FOCUS_MODE_VALUES = Collections.unmodifiableList(Arrays.asList(
            FOCUS_MODE_AUTO, FOCUS_MODE_MANUAL
    ));
    public static final float MANUAL_FOCUS_DEFAULT = 0f;

    public static final int MANUAL_MANUAL_WHITE_BLANCE_DEFAULT = 0;

    public static final int MANUAL_WHITE_BLANCE_MODE_OFF = 0;

    public static final int MANUAL_WHITE_BLANCE_MODE_ON = 1;

    public static final List<Integer> MANUAL_WHITE_BALANCE_MODE_VALUES = Collections.unmodifiableList(Arrays.asList(
            MANUAL_WHITE_BLANCE_MODE_OFF, MANUAL_WHITE_BLANCE_MODE_ON
    ));
    public static final int METERING_FRAME_AVERAGE = 0;

    public static final int METERING_CENTER_WEIGHTED = 1;

    public static final int METERING_SPOT = 2;

    public static final List<Integer> EXPOSURE_METERING_VALUES = Collections.unmodifiableList(Arrays.asList(
            METERING_CENTER_WEIGHTED, METERING_FRAME_AVERAGE, METERING_SPOT
    ));

    public static final int EXPOSURE_VALUE_DEFAULT = 0;

    /**
     * Keys are equal by name and value type. Their names also serve as the preference entry names
     * and as the lookup strings for getKey.
     */
    public static final Key<Integer> WHITE_BALANCE = new Key<>("com.syteza.camera.white_balance", int.class);

    public static final Key<Integer> MANUAL_WHITE_BALANCE_MODE = new Key<>("com.syteza.camera.manual" +
            ".white_balance.mode", int.class);

    public static final Key<Integer> MANUAL_WHITE_BALANCE_VALUE = new Key<>("com.syteza.camera.manual" +
            ".white_balance.value", int.class);
    public static final Key<Integer> ISO = new Key<>("com.syteza.camera.iso", int.class);
    public static final Key<Long> EXPOSURE_TIME = new Key<>("com.syteza.camera.exposure_time",
            long.class);
    public static final Key<Integer> FOCUS_MODE = new Key<>("com.syteza.camera.focus_mode",
            int.class);
    public static final Key<Float> MANUAL_FOCUS = new Key<>("com.syteza.camera.manual_focus",
            float.class);

    public static final Key<Integer> EXPOSURE_METERING = new Key<>("com.syteza.camera" +
            ".exposure_metering", int.class);
    public static final Key<Integer> EXPOSURE_VALUE = new Key<>("com.syteza.camera.exposure",
            int.class);
    /**
     * Filled once in the constructor from the keys of mSettingsMap, so getKey finds only keys the
     * factory supplied.
     */
    private final Map<String, Key> mSettingNameToSettingKeyMap = new HashMap<>();
    private final Map<Key, ManualSetting> mSettingsMap;
    private static ManualSettingManager INSTANCE = null;


    /**
     * The last module loaded by initManualParameters, and null before the first call; being
     * static, it is shared by every caller.
     */
    private static String mModule;

    /**
     * Only one listener is held at a time: registering replaces the previous one.
     */
    private static OnManualSettingChangeListener mSettingChangeListener = null;

    private ManualSettingManager() {
        mSettingsMap = ManualFactory.getSettingsMap();

        for (Key key : mSettingsMap.keySet()) {
            mSettingNameToSettingKeyMap.put(key.mName, key);
        }
    }

    /**
     * Synchronized lazy creation; every static accessor below goes through it, so a single table
     * exists.
     */
    public static synchronized ManualSettingManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new ManualSettingManager();
        }
        return INSTANCE;
    }

    public static Set<Key> getKeys() {
        return getInstance().mSettingsMap.keySet();
    }

    /**
     * Returns null for a name that no factory key carries.
     */
    public static Key getKey(String name) {
        return getInstance().mSettingNameToSettingKeyMap.get(name);
    }

    public static void registerChangeListener(OnManualSettingChangeListener listener) {
        mSettingChangeListener = listener;
    }

    public static void unregisterChangeListener() {
        mSettingChangeListener = null;
    }

    /**
     * The table stores raw ManualSetting values, so T comes from the key's type parameter and is
     * not checked.
     */
    public static <T> ManualSetting<T> get(Key<T> key) {
        return getInstance().mSettingsMap.get(key);
    }

    /**
     * For a key absent from the table the map returns null and this throws NullPointerException;
     * the accessors below behave the same way.
     */
    public static <T> T getValue(Key<T> key) {
        return (T) getInstance().mSettingsMap.get(key).getValue();
    }

    public static <T> List<T> getAllowedValues(Key<T> key) {
        return (List<T>) getInstance().mSettingsMap.get(key).getAllowedValues();
    }

    public static <T> Range getRange(Key<T> key) {
        return (Range) getInstance().mSettingsMap.get(key).getRange();
    }

    public static <T> SettingMedia getResource(Key<T> key, T value) {
        return getInstance().mSettingsMap.get(key).getSettingMedia(value);
    }

    /**
     * Stores the value, then notifies the listener if one is registered. Keys are compared with
     * ==, so only these constants, not equal copies, select the branches. Setting FOCUS_MODE to
     * auto fires only onAutoFocusChanged. Every other change fires onManualSettingChanged; for ISO
     * or EXPOSURE_TIME it first fires onFlashStatusChanged, passing true only when both are auto.
     * Example: ISO 400 with auto exposure sends false, then onManualSettingChanged.
     */
    public static <T> void setValue(Key<T> key, T value) {
        getInstance().mSettingsMap.get(key).setValue(value);
        if (mSettingChangeListener != null) {
            if (key == FOCUS_MODE && (Integer) value == ManualSettingManager.FOCUS_MODE_AUTO) {
                mSettingChangeListener.onAutoFocusChanged();
            } else {
                if (key == ISO || key == EXPOSURE_TIME) {
                    // Flash is only available while both ISO and exposure time are automatic
                    boolean iso_not_support =
                            getValue(ISO) == ManualSettingManager.ISO_AUTO &&
                                    getValue(EXPOSURE_TIME) == ManualSettingManager.EXPOSURE_TIME_AUTO;
                    mSettingChangeListener.onFlashStatusChanged(iso_not_support);
                }
                mSettingChangeListener.onManualSettingChanged();
            }
        }
    }

    /**
     * Recomputes allowed values and ranges from the opened camera's characteristics. The exposure
     * cap reads mModule as left by the last initManualParameters call, and isFixedFPS switches
     * exposure times to long-only values.
     */
    public static void updateParams(OneCameraCharacteristics cameraCharacteristics, boolean isFixedFPS) {
        getInstance();
        int[] whiteBlanceArray = cameraCharacteristics.getAvailableWhiteBalance();
        List<Integer> blanceList = Arrays.stream(whiteBlanceArray).boxed().collect(Collectors.toList());
        List<Integer> whiteBlanceAllowedValues = new ArrayList<>();

        // Intersection kept in WHITE_BALANCE_VALUES order; a mode the device reports that is
        // missing from that list is dropped.
        for (int whiteBlance : WHITE_BALANCE_VALUES) {
            if (blanceList.contains(whiteBlance)) {
                whiteBlanceAllowedValues.add(whiteBlance);
            }
        }

        ManualSettingManager.get(WHITE_BALANCE).setAllowedValues(whiteBlanceAllowedValues);


        // ISO
        int ISOMinimum = cameraCharacteristics.getMinISO();
        int ISOMaximum = cameraCharacteristics.getMaxISO();
        // A positive device capacity replaces the reported maximum outright, raising or lowering
        // it. Example: range 100–3200 with capacity 1600 leaves auto plus 100 through 1600.
        if (CameraDeviceInfo.getInstance().getISOCapacity() > 0) {
            ISOMaximum = CameraDeviceInfo.getInstance().getISOCapacity();
        }
        List<Integer> ISOAllowedValues = new ArrayList<>();
        for (int ISO : ISO_VALUES) {
            if (ISO == 0) {
                ISOAllowedValues.add(ISO);
            } else if (ISO >= ISOMinimum && ISO <= ISOMaximum) {
                ISOAllowedValues.add(ISO);
            }
        }
        //ISO选项正常顺序
        ManualSettingManager.get(ISO).setAllowedValues(ISOAllowedValues);

        long exposureTimeMinimum = cameraCharacteristics.getMinExposureTime();
        long exposureTimeMaximum = cameraCharacteristics.getMaxExposureTime();
        // Video caps long exposures at 1/4 s, and that branch wins, so the device capacity is then
        // ignored. Example: a 1 s maximum in video becomes 250000000, keeping auto and 1/4000
        // through 1/4 when the minimum is below 250000.
        if (VIDEO.equals(mModule) && exposureTimeMaximum >= LONG_EXPOSURE_TIME) {
            exposureTimeMaximum = EXPOSURE_TIME_1_4;
        } else if (CameraDeviceInfo.getInstance().getExposureTimeCapacity() > 0) {
            exposureTimeMaximum = CameraDeviceInfo.getInstance().getExposureTimeCapacity();
        }

        List<Long> exposureAllowedValues = new ArrayList<>();
        for (long exposureTime : EXPOSURE_TIME_VALUES) {
            // Fixed-FPS mode offers only times from 1/2 s up to the maximum, with no auto and no
            // device minimum. If the maximum is below 1/2 s the list is empty, as in video after
            // the cut to 1/4 s.
            if (isFixedFPS) {
                if (exposureTime >= LONG_EXPOSURE_TIME && exposureTime <= exposureTimeMaximum) {
                    exposureAllowedValues.add(exposureTime);
                }
            } else {
                if (exposureTime == 0) {
                    exposureAllowedValues.add(exposureTime);
                } else if (exposureTime >= exposureTimeMinimum && exposureTime <= exposureTimeMaximum) {
                    exposureAllowedValues.add(exposureTime);
                }
            }

        }
        get(EXPOSURE_TIME).setAllowedValues(exposureAllowedValues);

        //手动对焦范围
        float focusMinimum = cameraCharacteristics.getMinFocusDistance();
        // Continuous controls get ranges rather than lists: focus distance here, then the manual
        // white-balance value and exposure compensation, each taken as reported.
        float focusMaximum = cameraCharacteristics.getMaxFocusDistance();
        get(MANUAL_FOCUS).setSupportRange(focusMinimum, focusMaximum);

        //手动白平衡范围
        int whiteNew = cameraCharacteristics.getMinManualWB();
        int whiteMax = cameraCharacteristics.getMaxManualWB();
        get(MANUAL_WHITE_BALANCE_VALUE).setSupportRange(whiteNew, whiteMax);

        //曝光值范围
        int expoNew = cameraCharacteristics.getMinExposureCompensation();
        int expoMax = cameraCharacteristics.getMaxExposureCompensation();
        get(EXPOSURE_VALUE).setSupportRange(expoNew, expoMax);

    }

    /**
     * Auto (0) is below the threshold, so auto exposure never counts as long; 1/2 s and longer
     * does.
     */
    public static boolean isLongExposure() {
        long exposureTime = ManualSettingManager.getValue(ManualSettingManager.EXPOSURE_TIME);
        return exposureTime >= LONG_EXPOSURE_TIME;
    }

    public static void initManualParameters(String module, int cameraId) {

        // The early return compares only the module, so a call with the same module and a
        // different cameraId returns without reading that camera's preferences.
        if (mModule != null && !mModule.equals("") && mModule.equals(module)) {
            return;
        }

        mModule = module;

        StringBuilder preferenceName = new StringBuilder();
        preferenceName.append(MANUAL_CAPTURE_SETTING_PREFERENCE).append(module).append(cameraId);

        // Each setValue below notifies a registered listener. EXPOSURE_TIME is set before ISO, so
        // the flash check fired for ISO sees both loaded values. Defaults are auto for everything
        // except center-weighted metering.
        SettingsManager manager = CameraServicesImpl.instance().getSettingsManager();
        ManualSettingManager.setValue(WHITE_BALANCE,
                manager.getInteger(preferenceName.toString(), WHITE_BALANCE.mName,
                        WHITE_BALANCE_AUTO));
        ManualSettingManager.setValue(MANUAL_WHITE_BALANCE_MODE,
                manager.getInteger(preferenceName.toString(), MANUAL_WHITE_BALANCE_MODE.mName,
                        MANUAL_MANUAL_WHITE_BLANCE_DEFAULT));

        ManualSettingManager.setValue(MANUAL_WHITE_BALANCE_VALUE,
                manager.getInteger(preferenceName.toString(), MANUAL_WHITE_BALANCE_VALUE.mName,
                        MANUAL_MANUAL_WHITE_BLANCE_DEFAULT));
        // Exposure time and focus distance are stored as strings and parsed back; a stored string
        // that doesn't parse throws NumberFormatException.
        ManualSettingManager.setValue(EXPOSURE_TIME,
                Long.parseLong(manager.getString(preferenceName.toString(), EXPOSURE_TIME.mName,
                        Long.toString(EXPOSURE_TIME_AUTO))));
        ManualSettingManager.setValue(FOCUS_MODE,
                manager.getInteger(preferenceName.toString(), FOCUS_MODE.mName,
                        FOCUS_MODE_AUTO));
        ManualSettingManager.setValue(MANUAL_FOCUS,
                Float.parseFloat(manager.getString(preferenceName.toString(), MANUAL_FOCUS.mName,
                        Float.toString(MANUAL_FOCUS_DEFAULT))));
        ManualSettingManager.setValue(EXPOSURE_METERING,
                manager.getInteger(preferenceName.toString(), EXPOSURE_METERING.mName,
                        METERING_CENTER_WEIGHTED));
        ManualSettingManager.setValue(ISO,
                manager.getInteger(preferenceName.toString(), ISO.mName,
                        ISO_AUTO));
        ManualSettingManager.setValue(EXPOSURE_VALUE,
                manager.getInteger(preferenceName.toString(), EXPOSURE_VALUE.mName,
                        EXPOSURE_VALUE_DEFAULT));
    }

    /**
     * True before any module is loaded, and afterwards only for the capture tag.
     */
    public static boolean isCaptureParams() {
        if (mModule == null) {
            return true;
        }
        return mModule.equals(ManualSettingManager.CAPUTRE);
    }

    public static void saveManualParameters(String module, int cameraId) {
        // Written under the same name and in the same forms initManualParameters reads.
        String preferenceName = MANUAL_CAPTURE_SETTING_PREFERENCE + module + cameraId;
        SettingsManager manager = CameraServicesImpl.instance().getSettingsManager();
        // Integer keys are stored as unboxed ints; the long and float values below are stored as
        // strings to match the getString reads.
        for (Key<Integer> key : Arrays.asList(WHITE_BALANCE, MANUAL_WHITE_BALANCE_MODE, MANUAL_WHITE_BALANCE_VALUE,
                FOCUS_MODE, EXPOSURE_METERING, ISO, EXPOSURE_VALUE)) {
            manager.set(preferenceName, key.mName, (int) getValue(key));
        }
        manager.set(preferenceName, EXPOSURE_TIME.mName, Long.toString(getValue(EXPOSURE_TIME)));
        manager.set(preferenceName, MANUAL_FOCUS.mName, Float.toString(getValue(MANUAL_FOCUS)));
    }

    /**
     * Typed, serializable identifier. Two keys are equal only when both name and value class
     * match, so int.class and Integer.class keys with the same name differ.
     */
    public final static class Key<T> implements Serializable {

        public final String mName;
        public final Class<T> mType;

        public Key(String name, Class<T> type) {
            mName = name;
            mType = type;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Key<?> key = (Key<?>) o;

            return mName.equals(key.mName) && mType.equals(key.mType);
        }

        @Override
        public int hashCode() {
            // Combines the same two fields as equals, keeping hashing consistent with equality.
            int result = mName.hashCode();
            result = 31 * result + mType.hashCode();
            return result;
        }

        @Override
        public String toString() {
            return "SettingsManager.Key{" +
                    "mName:" + mName +
                    ", mType:" + mType +
                    "}";
        }
    }

    /**
     * Called synchronously from setValue on the calling thread; onFlashStatusChanged receives true
     * only when ISO and exposure time are both automatic.
     */
    public interface OnManualSettingChangeListener {
        void onManualSettingChanged();

        void onAutoFocusChanged();

        void onFlashStatusChanged(boolean supported);
    }
}

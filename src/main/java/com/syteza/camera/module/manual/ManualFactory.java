/*
 * Builds the table of manual camera settings: one ManualSetting per ManualSettingManager key, each
 * with an initial value and, for some keys, allowed values plus per-value name and icon resource
 * ids. getSettingsMap returns a new HashMap on every call, so each caller gets its own setting
 * objects. Three addSetting overloads differ only in how much they attach: allowed values with
 * media, allowed values alone, or just the initial value.
 */
package com.syteza.camera.module.manual;

import com.syteza.camera.core.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The factory class for {@see ManualSettingManager}. This class
 * only contains the predefined list of settings and their values.
 */
public class ManualFactory {

    static Map<ManualSettingManager.Key, ManualSetting> getSettingsMap() {
        // A new map is built on each call; nothing is cached or shared between callers.
        Map<ManualSettingManager.Key, ManualSetting> map = new HashMap<>();
        // The name and icon arrays run parallel to WHITE_BALANCE_VALUES, so entry i of each
        // describes value i; reordering one without the others mislabels values.
        addSetting(map, ManualSettingManager.WHITE_BALANCE, 1,
                                ManualSettingManager.WHITE_BALANCE_VALUES,
                                new int[]{
                                        R.string.pro_side_bar_auto,     //"Auto",
                                        R.string.whitebalance_fluorescent,          //"Fluorescent",
                                        R.string.whitebalance_cloudy,          //"Cloudy",
                                        R.string.whitebalance_incandescent,          //"Incandescent",
                                        R.string.whitebalance_daylight,          //"Daylight",
                                },
                                new int[]{
                                        R.drawable.ic_wb_auto,
                                        R.drawable.ic_wb_florescent_light,
                                        R.drawable.ic_wb_cloud,
                                        R.drawable.ic_wb_light,
                                        R.drawable.ic_wb_sunlight,
                                });

        // ISO has names but no icons, so every ISO value's SettingMedia gets icon id -1.
        addSetting(map, ManualSettingManager.ISO, 0,
                                ManualSettingManager.ISO_VALUES,new int[]{
                                        R.string.pro_side_bar_auto,
                                        R.string.setting_ISO_50,
                                        R.string.setting_ISO_64,
                                        R.string.setting_ISO_80,
                                        R.string.setting_ISO_100,
                                        R.string.setting_ISO_125,
                                        R.string.setting_ISO_160,
                                        R.string.setting_ISO_200,
                                        R.string.setting_ISO_250,
                                        R.string.setting_ISO_320,
                                        R.string.setting_ISO_400,
                                        R.string.setting_ISO_500,
                                        R.string.setting_ISO_640,
                                        R.string.setting_ISO_800,
                                        R.string.setting_ISO_1000,
                                        R.string.setting_ISO_1250,
                                        R.string.setting_ISO_1600,
                                        R.string.setting_ISO_2000,
                                        R.string.setting_ISO_2500,
                                        R.string.setting_ISO_3200,
                                        R.string.setting_ISO_4000,
                                        R.string.setting_ISO_5000,
                                        R.string.setting_ISO_6400
                                },null);

        // The cast makes the initial value a Long rather than an Integer, so T is inferred as
        // Long; a boxed Integer zero does not equal a Long zero in map lookups.
        addSetting(map,ManualSettingManager.EXPOSURE_TIME, (long) 0,ManualSettingManager.EXPOSURE_TIME_VALUES,new int[]{
                R.string.pro_side_bar_auto,
                R.string.shutter_speed_1_4000,
                R.string.shutter_speed_1_2000,
                R.string.shutter_speed_1_1000,
                R.string.shutter_speed_1_500,
                R.string.shutter_speed_1_250,
                R.string.shutter_speed_1_125,
                R.string.shutter_speed_1_60,
                R.string.shutter_speed_1_30,
                R.string.shutter_speed_1_15,
                R.string.shutter_speed_1_8,
                R.string.shutter_speed_1_4,
                R.string.shutter_speed_1_2,
                R.string.shutter_speed_1_1,
                R.string.shutter_speed_2_1,
                R.string.shutter_speed_4_1,
                R.string.shutter_speed_8_1,
                R.string.shutter_speed_16_1,
                R.string.shutter_speed_32_1
        },null);

        // Focus mode, and manual white-balance mode below, get allowed values but no SettingMedia,
        // so getSettingMedia returns null for them.
        addSetting(map, ManualSettingManager.FOCUS_MODE,0,ManualSettingManager.FOCUS_MODE_VALUES);

        // A setting with no list, such as manual focus here, keeps the empty allowed list and a
        // null range until setSupportRange is called.
        addSetting(map, ManualSettingManager.MANUAL_FOCUS, 0f);

        addSetting(map, ManualSettingManager.EXPOSURE_METERING, 1,
                                ManualSettingManager.EXPOSURE_METERING_VALUES,
                                new int[]{
                                        R.string.metering_center_weighted,
                                        R.string.metering_frame_average,
                                        R.string.metering_spot_metering,
                                },
                                new int[]{
                                        R.drawable.ic_exp_center_weighted,
                                        R.drawable.ic_exp_frame_average,
                                        R.drawable.ic_exp_spot_metering,
                                });

        addSetting(map, ManualSettingManager.MANUAL_WHITE_BALANCE_MODE, 0,ManualSettingManager.MANUAL_WHITE_BALANCE_MODE_VALUES);

        // This and the exposure value below are plain integer values with no allowed list and no
        // media.
        addSetting(map, ManualSettingManager.MANUAL_WHITE_BALANCE_VALUE, 0);

        addSetting(map, ManualSettingManager.EXPOSURE_VALUE, 0);

        return map;
    }

    private static <T> void addSetting(Map<ManualSettingManager.Key, ManualSetting> map, ManualSettingManager.Key key, T initialValue,
                                       List<T> validValues, int[] nameIds, int[] iconIds) {
        ManualSetting<T> setting = new ManualSetting<T>(key.mName, initialValue);
        // With a null list, the setting keeps its empty allowed list and gets no media, and the
        // name and icon arrays are ignored.
        if (validValues != null) {
            setting.setAllowedValues(validValues);
            // Media is keyed by the value itself, so a value that appears twice in the list keeps
            // only its last name/icon pair.
            for (int i = 0; i < validValues.size(); i++) {
                T value = validValues.get(i);
                // A null array gives -1 for every entry, and a non-null array shorter than the
                // list throws ArrayIndexOutOfBoundsException. For ISO, nameIds has 23 entries and
                // iconIds is null, so each value gets its own name id and icon id -1.
                int nameId = nameIds == null ? -1 : nameIds[i];
                int iconId = iconIds == null ? -1 : iconIds[i];
                setting.addValueToSetMediaEntry(value, new SettingMedia(nameId, iconId));
            }
        }
        // Putting under an existing key replaces the earlier setting.
        map.put(key, setting);
    }

    private static <T> void addSetting(Map<ManualSettingManager.Key, ManualSetting> map, ManualSettingManager.Key key, T initialValue,
                                       List<T> validValues) {
        // Same as the fuller overload, but registers no SettingMedia.
        ManualSetting<T> setting = new ManualSetting<T>(key.mName, initialValue);
        if (validValues != null) {
            setting.setAllowedValues(validValues);
        }
        map.put(key, setting);
    }

    private static <T> void addSetting(Map<ManualSettingManager.Key, ManualSetting> map, ManualSettingManager.Key key, T initialValue) {
        // Creates a setting with only its key name and initial value.
        ManualSetting<T> setting = new ManualSetting<T>(key.mName, initialValue);
        map.put(key, setting);
    }
}

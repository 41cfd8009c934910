package com.syteza.camera.settings;

/**
 * Setting keys and helpers for the settings that are read or written in more than one place.
 */
public class Keys {
    public static final String KEY_RECORD_LOCATION = "pref_camera_recordlocation_key";
    public static final String KEY_CAMERA_GRID_LINES = "pref_camera_grid_lines";

    /**
     * Stores whether the location is recorded with pictures and videos.
     */
    public static void setLocation(SettingsManager settingsManager, boolean location) {
        settingsManager.set(SettingsManager.SCOPE_GLOBAL, KEY_RECORD_LOCATION, location);
    }

    public static boolean areGridLinesOn(SettingsManager settingsManager) {
        return settingsManager.getBoolean(SettingsManager.SCOPE_GLOBAL, KEY_CAMERA_GRID_LINES);
    }
}

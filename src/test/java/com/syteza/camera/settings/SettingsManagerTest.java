/*
 * Tests SettingsManager against the application's default SharedPreferences. Writes made directly
 * to those preferences must be visible through SCOPE_GLOBAL and must be reported to registered
 * listeners. Values set through the manager must land in the same preferences. Integers are stored
 * as strings, and index access follows each key's table of allowed values.
 */
package com.syteza.camera.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsManagerTest {

    /**
     * JUnit creates a new instance for each test method, so every test gets a fresh manager over
     * the same application preferences.
     */
    private final SettingsManager mSettings = new SettingsManager(RuntimeEnvironment.getApplication());
    private final SharedPreferences mDefault =
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    /** The settings screen writes default prefs; the camera reads them through default_scope and hears them. */
    @Test
    public void defaultScopeIsTheDefaultPreferencesAndListenersHearTheirWrites() {
        List<String> heard = new ArrayList<>();
        SettingsManager.OnSettingChangedListener listener = (manager, key) -> heard.add(key);
        mSettings.addListener(listener);
        try {
            // commit rather than apply, so the write is complete before the read and the listener
            // check that follow.
            mDefault.edit().putString("pref_video_quality_back_key", "720p").commit();
            assertEquals("720p", mSettings.getString(SettingsManager.SCOPE_GLOBAL, "pref_video_quality_back_key"));
            assertTrue(heard.contains("pref_video_quality_back_key"));

            mSettings.set(SettingsManager.SCOPE_GLOBAL, "pref_video_back_fps_key", "60");
            assertEquals("60", mDefault.getString("pref_video_back_fps_key", null));
        } finally {
            // The listener is removed in finally, so a failing assertion cannot leave it
            // registered on the manager.
            mSettings.removeListener(listener);
        }
    }

    /** Ints are strings: a string written elsewhere parses, an int set reads back as a string. */
    @Test
    public void intsAreStoredAsStrings() {
        mDefault.edit().putString("pref_storage_select_key", "1").commit();
        assertEquals(1, mSettings.getInteger(SettingsManager.SCOPE_GLOBAL, "pref_storage_select_key"));

        mSettings.set(SettingsManager.SCOPE_GLOBAL, "pref_camera_id_key", 1);
        assertEquals("1", mSettings.getString(SettingsManager.SCOPE_GLOBAL, "pref_camera_id_key"));
    }

    /** Index access goes by the key's table of possible values, starting from its default. */
    @Test
    public void indexOfCurrentValueAndSetValueByIndexFollowTheTable() {
        // The per-camera scope for camera id "0", where the flash mode key lives.
        String scope = SettingsManager.getCameraSettingScope("0");
        assertEquals(0, mSettings.getIndexOfCurrentValue(scope, "pref_camera_flashmode_key"));
        mSettings.setValueByIndex(scope, "pref_camera_flashmode_key", 2);
        assertEquals("on", mSettings.getString(scope, "pref_camera_flashmode_key"));
        assertEquals(2, mSettings.getIndexOfCurrentValue(scope, "pref_camera_flashmode_key"));
        // Index 2 maps to "on"; index 9 lies past the table and is ignored, so "on" stays;
        // pref_camera_id_key has no table, so its index is -1.
        mSettings.setValueByIndex(scope, "pref_camera_flashmode_key", 9);
        assertEquals("on", mSettings.getString(scope, "pref_camera_flashmode_key"));
        assertEquals(-1, mSettings.getIndexOfCurrentValue(scope, "pref_camera_id_key"));
    }
}

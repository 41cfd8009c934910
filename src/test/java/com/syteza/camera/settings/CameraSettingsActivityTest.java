/*
 * Walks the settings flow by hand: each click only starts an activity, so the test reads the
 * started Intent from the application's shadow and builds that activity itself with Robolectric.
 * The first row of the camera settings list must lead to the back video quality page. Picking the
 * 720p_30 entry there must write both a quality and a frame rate, which the camera's own
 * SettingsManager then reads in the global scope.
 */
package com.syteza.camera.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;

import com.syteza.camera.CaptureActivity;
import com.syteza.camera.R;
import com.syteza.camera.testing.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CameraSettingsActivityTest {

    /** Camera → settings button → settings screen → back video quality row → pick 720p 30fps. */
    @Test
    public void qualityPickedFromTheCameraSettingsIsWhatTheCameraReads() {
        Application app = RuntimeEnvironment.getApplication();
        CaptureActivity camera = AppHost.launch(null).get();
        camera.findViewById(R.id.settings_button).performClick();
        // getNextStartedActivity returns the intent the settings button started; nothing runs
        // until the test builds that activity.
        Intent settingsIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(CameraSettingsActivity.class.getName(), settingsIntent.getComponent().getClassName());

        CameraSettingsActivity settings =
                Robolectric.buildActivity(CameraSettingsActivity.class, settingsIntent).setup().get();
        ListView rows = settings.findViewById(R.id.camera_settings_list);
        // Row 0 is expected to be back video quality, and the key extra of the started intent
        // confirms it.
        rows.performItemClick(null, 0, 0);
        Intent pageIntent = shadowOf(app).getNextStartedActivity();
        assertEquals("pref_video_quality_back_key", pageIntent.getStringExtra("key"));

        SettingsPreferenceActivity page =
                Robolectric.buildActivity(SettingsPreferenceActivity.class, pageIntent).setup().get();
        // The position is looked up in the page's entryvalue extra instead of being hard-coded, so
        // it follows the order of the entries; indexOf gives -1 if 720p_30 is absent.
        int position = Arrays.asList(pageIntent.getStringArrayExtra("entryvalue")).indexOf("720p_30");
        ListView list = page.findViewById(android.R.id.list);
        list.performItemClick(null, position, position);

        SettingsManager cameraSettings = camera.getSettingsManager();
        // The single entry 720p_30 is split in two: 720p goes to the quality key and 30 to the fps
        // key.
        assertEquals("720p", cameraSettings.getString(SettingsManager.SCOPE_GLOBAL, "pref_video_quality_back_key"));
        assertEquals("30", cameraSettings.getString(SettingsManager.SCOPE_GLOBAL, "pref_video_back_fps_key"));
    }
}

/*
 * Reaches macro photo and macro video through switchMode with indices 6 and 9 and checks the
 * module class each one yields. The photo test also reads the Wi-Fi service's camera-scenario flag
 * for the app's package: on while macro runs, off once the activity is paused. The video test
 * leaves recording and the row check to recordsOneFinishedRow.
 */
package com.syteza.camera.module.macro;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.syteza.camera.CaptureActivity;
import com.syteza.camera.R;
import com.syteza.camera.module.video.VideoRecordingTest;
import com.syteza.camera.testing.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MacroModesTest {

    /** Macro, chosen on the mode bar, saves its shot; the Wi-Fi service hears of macro use until it pauses. */
    @Test
    public void macroTakesAPictureWhileTheWifiServiceKnowsOfIt() {
        // The controller is kept, not only its activity, because the test pauses the activity
        // itself further down.
        ActivityController<CaptureActivity> app = AppHost.launch(null);
        CaptureActivity activity = VideoRecordingTest.switchMode(app.get(), 6);
        assertTrue(activity.getCurrentModule() instanceof MacroCaptureModule);
        assertTrue(AppHost.EX_WIFI_SERVICE.isCameraScenarioOn("com.syteza.camera"));

        activity.findViewById(R.id.shutter_button).performClick();
        // One JPEG row must appear before the pause, so the flag is checked off only after a
        // finished shot.
        assertTrue(AppHost.runUntil(activity, () -> VideoRecordingTest.jpegRows(activity) == 1, 10_000));
        app.pause();
        assertFalse(AppHost.EX_WIFI_SERVICE.isCameraScenarioOn("com.syteza.camera"));
    }

    /** Macro video records to a MediaStore video row. */
    @Test
    public void macroVideoRecordsToAVideoRow() throws Exception {
        CaptureActivity activity = VideoRecordingTest.switchMode(AppHost.launch(null).get(), 9);
        assertTrue(activity.getCurrentModule() instanceof MacroVideoModule);
        VideoRecordingTest.recordsOneFinishedRow(activity);
    }
}

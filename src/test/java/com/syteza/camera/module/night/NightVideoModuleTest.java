/*
 * Selects night mode with switchMode(3), then uses the photo/video switch to reach
 * NightVideoModule. It records for 1000, stops and expects one video row from videoRows.
 */
package com.syteza.camera.module.night;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.syteza.camera.CaptureActivity;
import com.syteza.camera.R;
import com.syteza.camera.module.video.VideoRecordingTest;
import com.syteza.camera.testing.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NightVideoModuleTest {

    /** Night on the mode bar, then its photo/video switch: night video records to a video row. */
    @Test
    public void nightVideoRecordsFromTheNightModesSwitch() throws Exception {
        CaptureActivity activity = AppHost.launch(null).get();
        // The activity that switchMode returns is not used; the test goes on with the one it
        // launched.
        VideoRecordingTest.switchMode(activity, 3);
        activity.findViewById(R.id.photo_video_switch_button).performClick();
        // This wait is not asserted: the class check comes after two frames are drawn.
        AppHost.runUntil(activity, () -> activity.getCurrentModule() instanceof NightVideoModule, 5_000);
        AppHost.drawFrames(activity, 2);
        assertTrue(activity.getCurrentModule() instanceof NightVideoModule);

        activity.findViewById(R.id.shutter_button).performClick();
        // The shutter press starts the recording, and record lets it run for 1000 before stop ends
        // it.
        VideoRecordingTest.record(activity, 1000);
        VideoRecordingTest.stop(activity);
        try (Cursor c = VideoRecordingTest.videoRows(activity)) {
            assertEquals(1, c.getCount());
        }
    }
}

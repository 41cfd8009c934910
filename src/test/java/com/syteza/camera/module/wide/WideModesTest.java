/*
 * Switches CaptureActivity into the two wide modes with VideoRecordingTest.switchMode and checks
 * each module type before using it. The photo test presses the shutter and polls for up to 10
 * seconds until exactly one JPEG row exists. The video test hands the activity to a shared helper
 * that records and checks for a finished row.
 */
package com.syteza.camera.module.wide;

import static org.junit.Assert.assertTrue;

import com.syteza.camera.CaptureActivity;
import com.syteza.camera.R;
import com.syteza.camera.module.video.VideoRecordingTest;
import com.syteza.camera.testing.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WideModesTest {

    /** Wide photo runs on the back wide camera and saves its shot. */
    @Test
    public void wideTakesAPicture() {
        CaptureActivity activity = VideoRecordingTest.switchMode(AppHost.launch(null).get(), 7);
        assertTrue(activity.getCurrentModule() instanceof WideCaptureModule);

        activity.findViewById(R.id.shutter_button).performClick();
        // runUntil draws a preview frame on each pass, so the capture keeps receiving frames while
        // the JPEG row count is polled.
        assertTrue(AppHost.runUntil(activity, () -> VideoRecordingTest.jpegRows(activity) == 1, 10_000));
    }

    /** Wide video records to a MediaStore video row. */
    @Test
    public void wideVideoRecordsToAVideoRow() throws Exception {
        CaptureActivity activity = VideoRecordingTest.switchMode(AppHost.launch(null).get(), 10);
        assertTrue(activity.getCurrentModule() instanceof WideVideoModule);
        VideoRecordingTest.recordsOneFinishedRow(activity);
    }
}

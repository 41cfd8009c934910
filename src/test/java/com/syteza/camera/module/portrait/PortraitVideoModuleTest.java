/*
 * Checks under Robolectric that switching a launched activity's mode bar to 15 makes a
 * PortraitVideoModule current. It then shows that one record-and-stop cycle, driven by the
 * VideoRecordingTest helpers, leaves exactly one finished video row.
 */
package com.syteza.camera.module.portrait;

import static org.junit.Assert.assertTrue;

import com.syteza.camera.CaptureActivity;
import com.syteza.camera.module.video.VideoRecordingTest;
import com.syteza.camera.testing.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PortraitVideoModuleTest {

    /** Portrait video, chosen on the mode bar, records the preview to a MediaStore video row. */
    @Test
    public void portraitVideoRecordsToAVideoRow() throws Exception {
        CaptureActivity activity = VideoRecordingTest.switchMode(AppHost.launch(null).get(), 15);
        assertTrue(activity.getCurrentModule() instanceof PortraitVideoModule);
        VideoRecordingTest.recordsOneFinishedRow(activity);
    }
}

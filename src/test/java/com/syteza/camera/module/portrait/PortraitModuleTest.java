package com.syteza.camera.module.portrait;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.syteza.camera.CaptureActivity;
import com.syteza.camera.R;
import com.syteza.camera.module.capture.PhotoCaptureTest;
import com.syteza.camera.module.video.VideoRecordingTest;
import com.syteza.camera.testing.AppHost;
import com.syteza.camera.testing.ShadowAnsweringCaptureSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PortraitModuleTest {

    /** Portrait, chosen on the mode bar, previews the main and aux back cameras and saves each
     * shot once, with its file; on the front camera it shoots alone. */
    @Test
    public void portraitTakesAPicture() {
        CaptureActivity activity = AppHost.launch(null).get();
        for (int shot = 1; shot <= 10; shot++) {
            VideoRecordingTest.switchMode(activity, 0);
            VideoRecordingTest.switchMode(activity, 4);
            assertTrue(activity.getCurrentModule() instanceof PortraitModule);
            // The device clock moves on as the user frames the shot (the module settles its
            // preview camera a moment after the first frame).
            VideoRecordingTest.record(activity, 300);
            assertEquals(new HashSet<>(Arrays.asList("0", "2")),
                    new HashSet<>(ShadowAnsweringCaptureSession.repeatingCameraIds()));
            activity.findViewById(R.id.shutter_button).performClick();
            int rows = shot;
            assertTrue(AppHost.runUntil(activity, () -> VideoRecordingTest.jpegRows(activity) == rows, 10_000));
        }
        AppHost.runUntil(activity, () -> false, 500);
        List<String[]> rows = PhotoCaptureTest.imageRows(activity);
        assertEquals(10, rows.size());
        for (String[] row : rows) {
            assertTrue(row[3], new File(row[3]).length() > 0);
        }

        // The front camera's portrait shoots without an aux camera.
        activity.findViewById(R.id.camera_switch_button).performClick();
        assertTrue(AppHost.runUntil(activity, () -> Collections.singletonList("1")
                .equals(ShadowAnsweringCaptureSession.repeatingCameraIds()), 5_000));
        AppHost.drawFrames(activity, 2);
        activity.findViewById(R.id.shutter_button).performClick();
        assertTrue(AppHost.runUntil(activity, () -> VideoRecordingTest.jpegRows(activity) == 11, 10_000));
    }
}

package com.syteza.camera.module.portrait;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.syteza.camera.CaptureActivity;
import com.syteza.camera.R;
import com.syteza.camera.module.video.VideoRecordingTest;
import com.syteza.camera.testing.AppHost;
import com.syteza.camera.testing.ShadowAnsweringCaptureSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class PortraitModuleTest {

    /** Portrait, chosen on the mode bar, previews the main and aux back cameras and saves its
     * shot; on the front camera it shoots alone. */
    @Test
    public void portraitTakesAPicture() {
        CaptureActivity activity = VideoRecordingTest.switchMode(AppHost.launch(null).get(), 4);
        assertTrue(activity.getCurrentModule() instanceof PortraitModule);
        // The device clock moves on as the user frames the shot (the module settles its preview
        // camera a moment after the first frame).
        VideoRecordingTest.record(activity, 300);
        assertEquals(new HashSet<>(Arrays.asList("0", "2")), new HashSet<>(ShadowAnsweringCaptureSession.repeatingCameraIds()));
        activity.findViewById(R.id.shutter_button).performClick();
        assertTrue(AppHost.runUntil(activity, () -> VideoRecordingTest.jpegRows(activity) == 1, 10_000));

        // The front camera's portrait shoots without an aux camera.
        activity.findViewById(R.id.camera_switch_button).performClick();
        assertTrue(AppHost.runUntil(activity, () -> Collections.singletonList("1")
                .equals(ShadowAnsweringCaptureSession.repeatingCameraIds()), 5_000));
        AppHost.drawFrames(activity, 2);
        activity.findViewById(R.id.shutter_button).performClick();
        assertTrue(AppHost.runUntil(activity, () -> VideoRecordingTest.jpegRows(activity) == 2, 10_000));
    }
}

/*
 * Launches the app and presses the camera switch button twice, reading from the session shadow
 * which camera ids run a repeating request: "0" at start, "1" after the first press and "0" after
 * the second. Each switch gets up to 5 s of app time to happen.
 */
package com.syteza.camera.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.syteza.camera.CaptureActivity;
import com.syteza.camera.R;
import com.syteza.camera.testing.AppHost;
import com.syteza.camera.testing.ShadowAnsweringCaptureSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class CameraSwitchTest {

    @Test
    public void switchButtonMovesThePreviewFromTheBackToTheFrontCameraAndBack() {
        CaptureActivity activity = AppHost.launch(null).get();
        // A single-item list means just camera "0" streams, with no other camera running beside
        // it.
        assertEquals(Collections.singletonList("0"), ShadowAnsweringCaptureSession.repeatingCameraIds());

        activity.findViewById(R.id.camera_switch_button).performClick();
        assertTrue(AppHost.runUntil(activity, () -> Collections.singletonList("1")
                .equals(ShadowAnsweringCaptureSession.repeatingCameraIds()), 5_000));

        activity.findViewById(R.id.camera_switch_button).performClick();
        assertTrue(AppHost.runUntil(activity, () -> Collections.singletonList("0")
                .equals(ShadowAnsweringCaptureSession.repeatingCameraIds()), 5_000));
    }
}

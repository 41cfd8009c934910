/*
 * Drives the launched app through a shutter press whose frames are dropped, checking that the
 * capture is still unfinished after 500 ms and that, after 6 s more, pausing leaves the activity
 * no longer needing to close the camera. Both runUntil calls have a condition that is never true,
 * so each serves as a plain wait for its full time.
 */
package com.syteza.camera.capture;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.syteza.camera.CaptureActivity;
import com.syteza.camera.R;
import com.syteza.camera.module.CameraModule;
import com.syteza.camera.testing.AppHost;
import com.syteza.camera.testing.ShadowAnsweringCaptureSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The frames the capture cache waits for, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class ImageCaptureManagerTest {

    @Test
    public void aCaptureWhoseFramesNeverComeTimesOutAndNoLongerKeepsTheCameraOpenAtPause() {
        ActivityController<CaptureActivity> controller = AppHost.launch(null);
        CaptureActivity activity = controller.get();
        // Armed before the click, so the capture this press starts is the one whose frames are
        // lost.
        ShadowAnsweringCaptureSession.loseNextCapture();
        activity.findViewById(R.id.shutter_button).performClick();
        AppHost.runUntil(activity, () -> false, 500);
        assertTrue(((CameraModule) activity.getCurrentModule()).hasUnfinishedCapture());

        // The capture's sequence ended; 5 s later its frame counts as lost.
        AppHost.runUntil(activity, () -> false, 6_000);
        controller.pause();
        assertFalse(activity.getNeedCloseAfterPause());
    }
}

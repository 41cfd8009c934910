package com.syteza.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.syteza.camera.module.capture.CaptureModule;
import com.syteza.camera.testing.AppHost;
import com.syteza.camera.testing.ShadowAnsweringCaptureSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launchOpensThePhotoModuleWithItsPreview() {
        CaptureActivity activity = AppHost.launch(null).get();
        assertEquals(0, activity.getCurrentModuleIndex());
        assertTrue(activity.getCurrentModule() instanceof CaptureModule);
        // Camera 0 was opened through the opener, its session configured, and the preview repeats.
        assertEquals(1, ShadowAnsweringCaptureSession.repeatingRequests().size());
    }
}

package com.syteza.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.syteza.camera.module.capture.CaptureModule;
import com.syteza.camera.module.video.VideoModule2;
import com.syteza.camera.ui.OnModeSelectedListener;
import com.syteza.camera.testing.AppHost;
import com.syteza.camera.testing.ShadowAnsweringCaptureSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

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

    @Test
    public void modeBarSwitchesPhotoToVideoAndBack() {
        CaptureActivity activity = AppHost.launch(null).get();
        OnModeSelectedListener modeBar = ReflectionHelpers.getField(
                activity.findViewById(R.id.mode_bar), "mListener");
        modeBar.onModeChanged(1);
        assertTrue(AppHost.runUntil(activity, () -> activity.getCurrentModule() instanceof VideoModule2, 5000));
        modeBar.onModeChanged(0);
        assertTrue(AppHost.runUntil(activity, () -> activity.getCurrentModule() instanceof CaptureModule, 5000));
        assertEquals(0, activity.getCurrentModuleIndex());
        AppHost.drawFrames(activity, 1);
        assertEquals(1, ShadowAnsweringCaptureSession.repeatingRequests().size());
    }
}

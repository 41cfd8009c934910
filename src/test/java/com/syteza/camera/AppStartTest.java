package com.syteza.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.LocationManager;

import com.syteza.camera.module.capture.CaptureModule;
import com.syteza.camera.module.video.VideoModule2;
import com.syteza.camera.ui.OnModeSelectedListener;
import com.syteza.camera.testing.AppHost;
import com.syteza.camera.testing.ShadowAnsweringCaptureSession;
import com.syteza.camera.util.AndroidContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;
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

    /** The location for geotags is followed only while the app is in front. */
    @Test
    public void pausingStopsLocationUpdatesAndResumingStartsThemAgain() {
        ActivityController<CaptureActivity> app = AppHost.launch(null);
        // The app's context is the first one this process met, so its location service is that one's.
        ShadowLocationManager location = shadowOf(
                AndroidContext.instance().get().getSystemService(LocationManager.class));
        app.pause();
        assertTrue(location.getLocationUpdateListeners().isEmpty());
        app.resume();
        assertFalse(location.getLocationUpdateListeners().isEmpty());
        // The camera opens again before the next test starts.
        AppHost.settle();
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

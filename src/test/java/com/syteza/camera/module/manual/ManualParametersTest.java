package com.syteza.camera.module.manual;

import static org.junit.Assert.assertEquals;

import android.hardware.camera2.CaptureRequest;

import com.syteza.camera.CaptureActivity;
import com.syteza.camera.module.video.VideoRecordingTest;
import com.syteza.camera.testing.AppHost;
import com.syteza.camera.testing.ShadowAnsweringCaptureSession;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/** The manual mode's parameter rules, in the running app (the wheels set ManualSettingManager). */
@RunWith(RobolectricTestRunner.class)
public class ManualParametersTest {

    /** The wheels offer auto and the standard steps inside the camera's range (ISO 100-3200, 1/10000-1 s). */
    @Test
    public void wheelsOfferTheStepsInsideTheCameraRange() {
        VideoRecordingTest.switchMode(AppHost.launch(null).get(), 2);
        assertEquals(Arrays.asList(0, 100, 125, 160, 200, 250, 320, 400, 500, 640, 800, 1000, 1250, 1600,
                2000, 2500, 3200), ManualSettingManager.getAllowedValues(ManualSettingManager.ISO));
        assertEquals(Arrays.asList(0L, 250000L, 500000L, 1000000L, 2000000L, 4000000L, 8000000L, 16666667L,
                33333333L, 66666667L, 125000000L, 250000000L, 500000000L, 1000000000L),
                ManualSettingManager.getAllowedValues(ManualSettingManager.EXPOSURE_TIME));
    }

    /** A chosen ISO turns auto exposure off and runs the sensor at that ISO. */
    @Test
    public void chosenIsoRunsTheSensorWithAutoExposureOff() {
        CaptureActivity activity = VideoRecordingTest.switchMode(AppHost.launch(null).get(), 2);
        ManualSettingManager.setValue(ManualSettingManager.ISO, 2000);
        AppHost.drawFrames(activity, 2);
        CaptureRequest preview = last(ShadowAnsweringCaptureSession.repeatingRequests());
        assertEquals(CaptureRequest.CONTROL_AE_MODE_OFF, (int) preview.get(CaptureRequest.CONTROL_AE_MODE));
        assertEquals(2000, (int) preview.get(CaptureRequest.SENSOR_SENSITIVITY));
    }

    /** Photo and video keep their own manual values: leaving manual photo and coming back restores them. */
    @Test
    public void manualPhotoValuesComeBackAfterManualVideo() {
        CaptureActivity activity = VideoRecordingTest.switchMode(AppHost.launch(null).get(), 2);
        ManualSettingManager.setValue(ManualSettingManager.ISO, 800);
        ManualSettingManager.setValue(ManualSettingManager.EXPOSURE_TIME, ManualSettingManager.EXPOSURE_TIME_1_125);
        VideoRecordingTest.switchMode(activity, 16);
        assertEquals(ManualSettingManager.ISO_AUTO, (int) ManualSettingManager.getValue(ManualSettingManager.ISO));
        VideoRecordingTest.switchMode(activity, 2);
        assertEquals(800, (int) ManualSettingManager.getValue(ManualSettingManager.ISO));
        assertEquals(ManualSettingManager.EXPOSURE_TIME_1_125,
                (long) ManualSettingManager.getValue(ManualSettingManager.EXPOSURE_TIME));
    }

    /** The values live in a process-wide manager: later tests start from auto again. */
    @After
    public void backToAuto() {
        ManualSettingManager.setValue(ManualSettingManager.ISO, ManualSettingManager.ISO_AUTO);
        ManualSettingManager.setValue(ManualSettingManager.EXPOSURE_TIME, ManualSettingManager.EXPOSURE_TIME_AUTO);
    }

    private static CaptureRequest last(List<CaptureRequest> requests) {
        return requests.get(requests.size() - 1);
    }
}

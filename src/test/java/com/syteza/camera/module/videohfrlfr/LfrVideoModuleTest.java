/*
 * Checks time-lapse recording with a capture rate of 2, written into default_scope before the mode
 * switch. After recording, the shadowed MediaRecorder must show that capture rate and an audio
 * source of 0. After stopping, the media provider must hold one video row whose column 1 reads 0.
 */
package com.syteza.camera.module.videohfrlfr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.media.CamcorderProfile;

import com.syteza.camera.CaptureActivity;
import com.syteza.camera.R;
import com.syteza.camera.module.video.VideoRecordingTest;
import com.syteza.camera.testing.AppHost;
import com.syteza.camera.testing.ShadowRecordingMediaRecorder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;

@RunWith(RobolectricTestRunner.class)
public class LfrVideoModuleTest {

    /** Time-lapse records without audio at the capture rate chosen in the settings. */
    @Test
    public void timeLapseRecordsAtTheChosenCaptureRate() throws Exception {
        CaptureActivity activity = AppHost.launch(null).get();
        // The key is set before switchMode, so the rate is already stored when LfrVideoModule
        // prepares its recorder.
        activity.getSettingsManager().set("default_scope", "pref_video_lfr_fps_key", "2");
        VideoRecordingTest.switchMode(activity, 18);
        assertTrue(activity.getCurrentModule() instanceof LfrVideoModule);

        activity.findViewById(R.id.shutter_button).performClick();
        VideoRecordingTest.record(activity, 1000);
        ShadowRecordingMediaRecorder recorder = Shadow.extract(ShadowRecordingMediaRecorder.lastRecorder());
        assertEquals(2.0, recorder.getCaptureRate(), 0);
        assertEquals(0, recorder.getAudioSource());
        VideoRecordingTest.stop(activity);
        try (Cursor c = VideoRecordingTest.videoRows(activity)) {
            assertEquals(1, c.getCount());
            // moveToFirst is needed because a fresh cursor sits before its first row, and getInt
            // there would fail.
            c.moveToFirst();
            // Column 1 depends on the projection that videoRows builds; the test requires it to be
            // 0 for the single row.
            assertEquals(0, c.getInt(1));
        }
    }
}

/*
 * Drives CaptureActivity into the HDR10 video mode through the shared More-list helper and records
 * for a while. It then reads the settings the last shadowed MediaRecorder was given. The encoder,
 * profile and height assertions check how the recorder was set up. The final cursor count checks
 * that stopping left exactly one video row in the media provider.
 */
package com.syteza.camera.module.videohdr10;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.media.MediaCodecInfo;
import android.media.MediaRecorder;

import com.syteza.camera.CaptureActivity;
import com.syteza.camera.R;
import com.syteza.camera.module.video.VideoRecordingTest;
import com.syteza.camera.module.videohfrlfr.HfrVideoModuleTest;
import com.syteza.camera.testing.AppHost;
import com.syteza.camera.testing.ShadowRecordingMediaRecorder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;

@RunWith(RobolectricTestRunner.class)
public class Hdr10VideoModuleTest {

    /**
     * HDR10 video, picked from the More list, records 10-bit HEVC; this device has no 2160p
     * profile, so at its HIGH profile (1080p).
     */
    @Test
    public void hdr10RecordsMain10HevcAtTheHighProfile() throws Exception {
        CaptureActivity activity = AppHost.launch(null).get();
        HfrVideoModuleTest.openFromMoreList(activity, 22);
        assertTrue(activity.getCurrentModule() instanceof Hdr10VideoModule);

        // The recorder is inspected only after the shutter click and the record call, so its
        // settings are those of the recording that is running.
        activity.findViewById(R.id.shutter_button).performClick();
        VideoRecordingTest.record(activity, 1000);
        ShadowRecordingMediaRecorder recorder = Shadow.extract(ShadowRecordingMediaRecorder.lastRecorder());
        assertEquals(MediaRecorder.VideoEncoder.HEVC, recorder.getVideoEncoder());
        // Main10 is the 10-bit HEVC profile; together with the HEVC encoder check above it pins
        // down the 10-bit encoding path.
        assertEquals(MediaCodecInfo.CodecProfileLevel.HEVCProfileMain10, recorder.getVideoEncodingProfile());
        assertEquals(1080, recorder.getVideoHeight());
        VideoRecordingTest.stop(activity);
        try (Cursor c = VideoRecordingTest.videoRows(activity)) {
            // Exactly one row means the stop call finished and saved a single recording.
            assertEquals(1, c.getCount());
        }
    }
}

/*
 * Drives center-stage video from start to end. It launches the app, switches the mode bar to 31,
 * records for one second, stops, and then reads the MediaStore video rows.
 */
package com.syteza.camera.module.portraitcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.syteza.camera.CaptureActivity;
import com.syteza.camera.R;
import com.syteza.camera.module.video.VideoRecordingTest;
import com.syteza.camera.testing.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PortraitCenterVideoModuleTest {

    /** Center stage, from the mode bar, records its framed preview to a finished video row. */
    @Test
    public void centerStageRecordsTheFramedPreview() throws Exception {
        CaptureActivity activity = AppHost.launch(null).get();
        VideoRecordingTest.switchMode(activity, 31);
        assertTrue(activity.getCurrentModule() instanceof PortraitCenterVideoModule);

        activity.findViewById(R.id.shutter_button).performClick();
        VideoRecordingTest.record(activity, 1000);
        VideoRecordingTest.stop(activity);
        try (Cursor c = VideoRecordingTest.videoRows(activity)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            // Column 1 of videoRows is IS_PENDING, so 0 means the row was published after the stop
            // and not left pending.
            assertEquals(0, c.getInt(1));
            // Column 3 is SIZE, so a positive value shows that bytes were written to the video.
            assertTrue(c.getLong(3) > 0);
        }
    }
}

package com.syteza.camera.module.portrait;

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
public class PortraitVideoModuleTest {

    /** Portrait video, chosen on the mode bar, records the preview to a MediaStore video row. */
    @Test
    public void portraitVideoRecordsToAVideoRow() throws Exception {
        CaptureActivity activity = VideoRecordingTest.switchMode(AppHost.launch(null).get(), 15);
        assertTrue(activity.getCurrentModule() instanceof PortraitVideoModule);

        activity.findViewById(R.id.shutter_button).performClick();
        VideoRecordingTest.record(activity, 1000);
        VideoRecordingTest.stop(activity);
        try (Cursor c = VideoRecordingTest.videoRows(activity)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals(0, c.getInt(1));
        }
    }
}

package com.syteza.camera.module.wide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.provider.MediaStore;

import com.syteza.camera.CaptureActivity;
import com.syteza.camera.R;
import com.syteza.camera.module.video.VideoRecordingTest;
import com.syteza.camera.testing.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WideModesTest {

    /** Wide photo runs on the back wide camera and saves its shot. */
    @Test
    public void wideTakesAPicture() {
        CaptureActivity activity = VideoRecordingTest.switchMode(AppHost.launch(null).get(), 7);
        assertTrue(activity.getCurrentModule() instanceof WideCaptureModule);

        activity.findViewById(R.id.shutter_button).performClick();
        assertTrue(AppHost.runUntil(activity, () -> savedPictures(activity) == 1, 10_000));
    }

    /** Wide video records to a MediaStore video row. */
    @Test
    public void wideVideoRecordsToAVideoRow() throws Exception {
        CaptureActivity activity = VideoRecordingTest.switchMode(AppHost.launch(null).get(), 10);
        assertTrue(activity.getCurrentModule() instanceof WideVideoModule);

        activity.findViewById(R.id.shutter_button).performClick();
        VideoRecordingTest.record(activity, 1000);
        VideoRecordingTest.stop(activity);
        try (Cursor c = VideoRecordingTest.videoRows(activity)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals(0, c.getInt(1));
        }
    }

    public static int savedPictures(CaptureActivity activity) {
        try (Cursor c = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                null, MediaStore.MediaColumns.IS_PENDING + "=?", new String[]{"0"}, null)) {
            return c.getCount();
        }
    }
}

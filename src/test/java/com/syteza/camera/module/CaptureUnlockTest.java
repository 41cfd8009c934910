/*
 * Launches the app in CaptureModule, presses the shutter and waits for one JPEG row, then checks
 * the thumbnail opens a view intent whose id matches the image row in MediaStore. It then switches
 * to mode 1, expects VideoModule2 and has VideoRecordingTest record one finished video row.
 */
package com.syteza.camera.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;

import com.syteza.camera.CaptureActivity;
import com.syteza.camera.R;
import com.syteza.camera.module.capture.CaptureModule;
import com.syteza.camera.module.video.VideoModule2;
import com.syteza.camera.module.video.VideoRecordingTest;
import com.syteza.camera.testing.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CaptureUnlockTest {

    /** Once a photo is captured, the thumbnail opens it and the mode bar switches to Video. */
    @Test
    public void afterAPhotoTheThumbnailAndTheModeBarTakeInput() throws Exception {
        CaptureActivity activity = AppHost.launch(null).get();
        assertTrue(activity.getCurrentModule() instanceof CaptureModule);
        // The shutter is pressed only after two preview frames are drawn.
        AppHost.drawFrames(activity, 2);
        activity.findViewById(R.id.shutter_button).performClick();
        assertTrue(AppHost.runUntil(activity, () -> VideoRecordingTest.jpegRows(activity) == 1, 10_000));
        // The row can be saved a moment before the camera reports the capture done.
        Intent[] started = new Intent[1];
        // The thumbnail is clicked again each round until a click starts an activity; the one-item
        // array lets the lambda hand that intent out.
        assertTrue(AppHost.runUntil(activity, () -> {
            activity.findViewById(R.id.thumbnail_button).performClick();
            return (started[0] = shadowOf(activity).getNextStartedActivity()) != null;
        }, 5_000));
        Intent view = started[0];
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        try (Cursor c = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.MediaColumns._ID}, null, null, null)) {
            // The query has no filter, so the first row is the one photo saved above; its _ID must
            // be the id at the end of the intent's URI.
            c.moveToFirst();
            assertEquals(ContentUris.parseId(view.getData()), c.getLong(0));
        }

        VideoRecordingTest.switchMode(activity, 1);
        assertTrue(activity.getCurrentModule() instanceof VideoModule2);
        VideoRecordingTest.recordsOneFinishedRow(activity);
    }
}

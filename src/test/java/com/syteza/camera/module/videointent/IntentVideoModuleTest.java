/*
 * Launches CaptureActivity with another app's video capture request asking for a 2 second limit
 * and quality 0, and checks that the intent mode is chosen. The recorder must receive a 480-line
 * height and a 2000 ms maximum duration. The test then keeps the app running past the limit and
 * waits for the activity to finish on its own. The result must be RESULT_OK, with a Uri that
 * resolves to one media row that is no longer pending.
 */
package com.syteza.camera.module.videointent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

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
public class IntentVideoModuleTest {

    /**
     * Another app's ACTION_VIDEO_CAPTURE with a 2 s limit and low quality: one recording, stopped
     * by the limit, saved, and its Uri handed back to the caller.
     */
    @Test
    public void videoCaptureIntentRecordsOnceWithinTheLimitAndReturnsTheVideo() throws Exception {
        // EXTRA_DURATION_LIMIT is in seconds, so 2 becomes the 2000 ms checked on the recorder;
        // EXTRA_VIDEO_QUALITY 0 is the platform's low-quality request, which gives 480 lines here.
        Intent request = new Intent(MediaStore.ACTION_VIDEO_CAPTURE)
                .putExtra(MediaStore.EXTRA_DURATION_LIMIT, 2)
                .putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
        CaptureActivity activity = AppHost.launch(request).get();
        assertTrue(activity.getCurrentModule() instanceof IntentVideoModule);

        activity.findViewById(R.id.shutter_button).performClick();
        VideoRecordingTest.record(activity, 1000);
        ShadowRecordingMediaRecorder recorder = Shadow.extract(ShadowRecordingMediaRecorder.lastRecorder());
        assertEquals(480, recorder.getVideoHeight());
        assertEquals(2000, recorder.getMaxDuration());
        // Another 1500 ms on top of the first 1000 passes the 2000 ms limit, so the recording has
        // to end without a second shutter press.
        VideoRecordingTest.record(activity, 1500);
        // runUntil draws a frame and sleeps 50 ms per pass until isFinishing is true; after 5000
        // ms it returns false and the assertion fails.
        assertTrue(AppHost.runUntil(activity, activity::isFinishing, 5000));

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Uri video = shadowOf(activity).getResultIntent().getData();
        // The projection puts IS_PENDING at index 1, so getInt(1) == 0 below means the saved row
        // has been published.
        try (Cursor c = activity.getContentResolver().query(video, new String[]{
                MediaStore.Video.Media.DURATION, MediaStore.Video.Media.IS_PENDING}, null, null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals(0, c.getInt(1));
        }
    }
}

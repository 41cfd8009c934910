/*
 * Opens Pro through openFromMoreList with index 2, then uses its photo/video switch to reach
 * ManualVideoModule. It records for 1000, stops and expects exactly one video row. The switch must
 * be visible before recording and gone while recording is under way.
 */
package com.syteza.camera.module.manual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.view.View;

import com.syteza.camera.CaptureActivity;
import com.syteza.camera.R;
import com.syteza.camera.module.video.VideoRecordingTest;
import com.syteza.camera.module.videohfrlfr.HfrVideoModuleTest;
import com.syteza.camera.testing.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ManualVideoModuleTest {

    /** Pro from the More list, then its photo/video switch: manual video records to a video row. */
    @Test
    public void manualVideoRecordsFromTheProModesSwitch() throws Exception {
        CaptureActivity activity = AppHost.launch(null).get();
        HfrVideoModuleTest.openFromMoreList(activity, 2);
        assertTrue(activity.getCurrentModule() instanceof ManualCaptureModule);
        View photoVideo = activity.findViewById(R.id.photo_video_switch_button);
        assertEquals(View.VISIBLE, photoVideo.getVisibility());
        photoVideo.performClick();
        // This wait is not asserted; the check comes after two frames are drawn, so a slow switch
        // fails there rather than here.
        AppHost.runUntil(activity, () -> activity.getCurrentModule() instanceof ManualVideoModule, 5_000);
        AppHost.drawFrames(activity, 2);
        assertTrue(activity.getCurrentModule() instanceof ManualVideoModule);

        activity.findViewById(R.id.shutter_button).performClick();
        VideoRecordingTest.record(activity, 1000);
        // The visibility is read between record and stop, while the recording is still running.
        assertEquals(View.GONE, photoVideo.getVisibility());
        VideoRecordingTest.stop(activity);
        // The cursor from videoRows is closed by the try block once its count has been checked.
        try (Cursor c = VideoRecordingTest.videoRows(activity)) {
            assertEquals(1, c.getCount());
        }
    }
}

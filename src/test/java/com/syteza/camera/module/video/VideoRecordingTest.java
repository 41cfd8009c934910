package com.syteza.camera.module.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import com.syteza.camera.CaptureActivity;
import com.syteza.camera.R;
import com.syteza.camera.testing.AppHost;
import com.syteza.camera.ui.OnModeSelectedListener;
import com.syteza.camera.ui.RecordTimeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class VideoRecordingTest {

    /** Switches from the photo module to module 1 through the mode bar, as a swipe would. */
    static CaptureActivity launchVideo() {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        CaptureActivity activity = AppHost.launch(null).get();
        OnModeSelectedListener modeBar = ReflectionHelpers.getField(
                activity.findViewById(R.id.mode_bar), "mListener");
        modeBar.onModeChanged(1);
        AppHost.settle();
        AppHost.drawFrames(activity, 2);
        return activity;
    }

    /** Lets time pass on the device: the clock moves on and preview frames keep coming. */
    static void record(CaptureActivity activity, long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        AppHost.drawFrames(activity, 2);
    }

    @Test
    public void recordPauseResumeStopSavesAVideoRowWithItsDuration() throws Exception {
        CaptureActivity activity = launchVideo();
        assertTrue(activity.getCurrentModule() instanceof VideoModule2);

        View shutter = activity.findViewById(R.id.shutter_button);
        shutter.performClick();
        AppHost.drawFrames(activity, 2);
        record(activity, 2000);
        RecordTimeView timer = activity.findViewById(R.id.record_time_view);
        assertEquals("00:00:02", ReflectionHelpers.getField(timer.getRecordTime(), "showtime"));

        View pauseResume = activity.findViewById(R.id.video_pause_resume_button);
        assertEquals(View.VISIBLE, pauseResume.getVisibility());
        pauseResume.performClick();
        record(activity, 5000);
        pauseResume.performClick();
        record(activity, 1000);
        shutter.performClick();
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            AppHost.drawFrames(activity, 1);
        }

        try (Cursor c = activity.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media.DURATION, MediaStore.Video.Media.IS_PENDING,
                        MediaStore.Video.Media.RELATIVE_PATH}, null, null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals(3000, c.getLong(0));
            assertEquals(0, c.getInt(1));
            assertTrue(c.getString(2).startsWith("DCIM/Camera"));
        }
    }
}

package com.syteza.camera.module.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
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
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class VideoRecordingTest {

    /** Starts the app and switches to module 1 through the mode bar, as a swipe would. */
    static CaptureActivity launchMode(int modeId) {
        CaptureActivity activity = AppHost.launch(null).get();
        OnModeSelectedListener modeBar = ReflectionHelpers.getField(
                activity.findViewById(R.id.mode_bar), "mListener");
        modeBar.onModeChanged(modeId);
        AppHost.settle();
        AppHost.drawFrames(activity, 2);
        return activity;
    }

    /** Lets time pass on the device: the clock moves on and preview frames keep coming. */
    static void record(CaptureActivity activity, long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        AppHost.drawFrames(activity, 2);
    }

    /** Presses the shutter and waits for the recorder's stop to be saved. */
    static void stop(CaptureActivity activity) throws InterruptedException {
        activity.findViewById(R.id.shutter_button).performClick();
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            AppHost.drawFrames(activity, 1);
        }
    }

    static Cursor videoRows(CaptureActivity activity) {
        return activity.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media.DURATION, MediaStore.Video.Media.IS_PENDING,
                        MediaStore.Video.Media.RELATIVE_PATH, MediaStore.Video.Media.SIZE},
                null, null, null);
    }

    @Test
    public void recordPauseResumeStopSavesAVideoRowWithItsDuration() throws Exception {
        CaptureActivity activity = launchMode(1);
        assertTrue(activity.getCurrentModule() instanceof VideoModule2);

        long started = SystemClock.uptimeMillis();
        activity.findViewById(R.id.shutter_button).performClick();
        AppHost.drawFrames(activity, 2);
        record(activity, 2000);
        long paused = SystemClock.uptimeMillis();
        RecordTimeView timer = activity.findViewById(R.id.record_time_view);
        assertEquals(String.format(Locale.ENGLISH, "00:00:%02d", Math.round((paused - started) / 1000f)),
                ReflectionHelpers.getField(timer.getRecordTime(), "showtime"));

        View pauseResume = activity.findViewById(R.id.video_pause_resume_button);
        assertEquals(View.VISIBLE, pauseResume.getVisibility());
        pauseResume.performClick();
        record(activity, 5000);
        long resumed = SystemClock.uptimeMillis();
        pauseResume.performClick();
        record(activity, 1000);
        long recorded = (paused - started) + (SystemClock.uptimeMillis() - resumed);
        stop(activity);

        try (Cursor c = videoRows(activity)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals(recorded, c.getLong(0), 100);
            assertEquals(0, c.getInt(1));
            assertTrue(c.getString(2).startsWith("DCIM/Camera"));
            assertTrue(c.getLong(3) > 0);
        }
    }
}

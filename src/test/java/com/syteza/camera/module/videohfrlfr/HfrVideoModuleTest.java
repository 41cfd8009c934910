package com.syteza.camera.module.videohfrlfr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.syteza.camera.CaptureActivity;
import com.syteza.camera.R;
import com.syteza.camera.module.video.VideoRecordingTest;
import com.syteza.camera.testing.AppHost;
import com.syteza.camera.testing.ShadowAnsweringCaptureSession;
import com.syteza.camera.testing.ShadowRecordingMediaRecorder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;

@RunWith(RobolectricTestRunner.class)
public class HfrVideoModuleTest {

    /** Opens "More" on the mode bar and taps the mode's entry in the list it shows. */
    public static void openFromMoreList(CaptureActivity activity, int modeId) {
        VideoRecordingTest.switchMode(activity, 32);
        GridView more = activity.findViewById(R.id.mode_list);
        for (int i = 0; i < more.getAdapter().getCount(); i++) {
            View item = more.getAdapter().getView(i, null, more);
            if (Integer.valueOf(modeId).equals(item.getTag())) {
                item.performClick();
            }
        }
        AppHost.settle();
        AppHost.drawFrames(activity, 2);
    }

    /** A tap on the middle of the preview (tap to focus). */
    private static void tapPreview(CaptureActivity activity) {
        View preview = activity.findViewById(R.id.preview_gl_view);
        long now = SystemClock.uptimeMillis();
        float x = preview.getWidth() / 2f;
        float y = preview.getHeight() / 2f;
        preview.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        preview.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        AppHost.settle();
        AppHost.drawFrames(activity, 2);
    }

    /**
     * Slow motion, picked from the More list: a tap focuses (a high-speed session takes only its
     * own bursts), and it records without audio at the chosen high-speed rate.
     */
    @Test
    public void slowMotionRecordsAtTheChosenHighSpeedRate() throws Exception {
        CaptureActivity activity = AppHost.launch(null).get();
        activity.getSettingsManager().set("default_scope", "pref_video_hfr_fps_key", "240");
        openFromMoreList(activity, 17);
        assertTrue(String.valueOf(activity.getCurrentModule()), activity.getCurrentModule() instanceof HfrVideoModule);

        tapPreview(activity);
        activity.findViewById(R.id.shutter_button).performClick();
        VideoRecordingTest.record(activity, 1000);
        ShadowRecordingMediaRecorder recorder = Shadow.extract(ShadowRecordingMediaRecorder.lastRecorder());
        assertEquals(240.0, recorder.getCaptureRate(), 0);
        assertEquals(30, recorder.getVideoFrameRate());
        assertEquals(720, recorder.getVideoHeight());
        assertEquals(0, recorder.getAudioSource());
        // A constrained high-speed session at 240 fps: eight frames per 30 fps preview frame.
        assertEquals(8, ShadowAnsweringCaptureSession.repeatingRequests().size());
        VideoRecordingTest.stop(activity);
        try (Cursor c = VideoRecordingTest.videoRows(activity)) {
            assertEquals(1, c.getCount());
        }
    }
}

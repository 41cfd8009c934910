package com.syteza.camera.module.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.syteza.camera.CaptureActivity;
import com.syteza.camera.R;
import com.syteza.camera.renderer.TextureManager;
import com.syteza.camera.renderer.view.RendererView;
import com.syteza.camera.testing.AppHost;
import com.syteza.camera.testing.ShadowRecordingMediaRecorder;
import com.syteza.camera.ui.OnModeSelectedListener;
import com.syteza.camera.ui.RecordTimeView;
import com.syteza.camera.ui.gl.VideoWatermarkRenderer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class VideoRecordingTest {

    /** Starts the app and switches to module 1 through the mode bar, as a swipe would. */
    static CaptureActivity launchMode(int modeId) {
        return switchMode(AppHost.launch(null).get(), modeId);
    }

    public static CaptureActivity switchMode(CaptureActivity activity, int modeId) {
        OnModeSelectedListener modeBar = ReflectionHelpers.getField(
                activity.findViewById(R.id.mode_bar), "mListener");
        modeBar.onModeChanged(modeId);
        AppHost.settle();
        AppHost.drawFrames(activity, 2);
        return activity;
    }

    /** Lets time pass on the device: the clock moves on and preview frames keep coming. */
    public static void record(CaptureActivity activity, long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        AppHost.drawFrames(activity, 2);
    }

    /** Presses the shutter and waits for the recorder's stop to be saved. */
    public static void stop(CaptureActivity activity) throws InterruptedException {
        // The shutter takes a press again once the recorder has started, as for a user.
        assertTrue(AppHost.runUntil(activity, activity.findViewById(R.id.shutter_button)::isEnabled, 10_000));
        activity.findViewById(R.id.shutter_button).performClick();
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            AppHost.drawFrames(activity, 1);
        }
    }

    public static Cursor videoRows(CaptureActivity activity) {
        return activity.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media.DURATION, MediaStore.Video.Media.IS_PENDING,
                        MediaStore.Video.Media.RELATIVE_PATH, MediaStore.Video.Media.SIZE},
                null, null, null);
    }

    /** Presses record, lets a second pass, stops, and checks that one finished video row was saved. */
    public static void recordsOneFinishedRow(CaptureActivity activity) throws InterruptedException {
        activity.findViewById(R.id.shutter_button).performClick();
        record(activity, 1000);
        stop(activity);
        try (Cursor c = videoRows(activity)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals(0, c.getInt(1));
        }
    }

    /** The saved (not pending) JPEG rows. */
    public static int jpegRows(CaptureActivity activity) {
        int count = 0;
        try (Cursor c = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.MediaColumns.IS_PENDING, MediaStore.MediaColumns.MIME_TYPE}, null, null, null)) {
            while (c.moveToNext()) {
                count += c.getInt(0) == 0 && "image/jpeg".equals(c.getString(1)) ? 1 : 0;
            }
        }
        return count;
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
        // At least the 2 s recorded, at most the time since the press.
        String shown = ReflectionHelpers.getField(timer.getRecordTime(), "showtime");
        assertTrue(shown, shown.matches("00:00:0\\d"));
        int seconds = Integer.parseInt(shown.substring(6));
        assertTrue(shown, seconds >= 2 && seconds <= Math.round((paused - started) / 1000f));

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
            // The 3 s recorded at least, the 5 s paused not counted.
            long duration = c.getLong(0);
            assertTrue(String.valueOf(duration), duration >= 3000 && duration <= recorded);
            assertEquals(0, c.getInt(1));
            assertTrue(c.getString(2).startsWith("DCIM/Camera"));
            assertTrue(c.getLong(3) > 0);
        }
    }

    /** Paused and resumed within a second: as the clock runs on, the shown time never runs ahead of the time recorded. */
    @Test
    public void aPauseOfUnderASecondKeepsTheShownTimeToTheTimeRecorded() throws Exception {
        CaptureActivity activity = launchMode(1);
        RecordTimeView timer = activity.findViewById(R.id.record_time_view);
        View pauseResume = activity.findViewById(R.id.video_pause_resume_button);
        long started = SystemClock.uptimeMillis();
        activity.findViewById(R.id.shutter_button).performClick();
        AppHost.settle();
        record(activity, 1300);
        pauseResume.performClick();
        AppHost.settle();
        long paused = SystemClock.uptimeMillis();
        record(activity, 400);
        long resumed = SystemClock.uptimeMillis();
        pauseResume.performClick();
        // The timer takes the resume on its own thread: wait for it there, as the clock stands.
        CountDownLatch timerResumed = new CountDownLatch(1);
        ((Handler) ReflectionHelpers.getField(timer, "mWorkHandler")).post(timerResumed::countDown);
        assertTrue(timerResumed.await(5, TimeUnit.SECONDS));
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            long recorded = (paused - started) + (SystemClock.uptimeMillis() - resumed);
            String shown = ReflectionHelpers.getField(timer.getRecordTime(), "showtime");
            assertTrue(shown + " shown after " + recorded + " ms recorded",
                    Integer.parseInt(shown.substring(6)) * 1000L <= recorded);
        }
        stop(activity);
    }

    /** The quality and codec chosen in the settings reach the recorder when video opens. */
    @Test
    public void qualityAndCodecFromSettingsReachTheRecorder() throws Exception {
        CaptureActivity activity = AppHost.launch(null).get();
        activity.getSettingsManager().set("default_scope", "pref_video_quality_back_key", "720p");
        activity.getSettingsManager().set("default_scope", "pref_video_h265_key", true);
        switchMode(activity, 1);

        activity.findViewById(R.id.shutter_button).performClick();
        record(activity, 1000);
        ShadowRecordingMediaRecorder recorder = Shadow.extract(ShadowRecordingMediaRecorder.lastRecorder());
        assertEquals(1280, recorder.getVideoWidth());
        assertEquals(720, recorder.getVideoHeight());
        assertEquals(MediaRecorder.VideoEncoder.HEVC, recorder.getVideoEncoder());
        assertEquals(30, recorder.getVideoFrameRate());
        stop(activity);
    }

    /** A recording whose recorder fails at stop leaves no row behind, pending or not. */
    @Test
    public void aFailedStopDeletesThePendingRow() throws Exception {
        CaptureActivity activity = launchMode(1);
        activity.findViewById(R.id.shutter_button).performClick();
        record(activity, 1000);
        ((ShadowRecordingMediaRecorder) Shadow.extract(ShadowRecordingMediaRecorder.lastRecorder())).failStop();
        stop(activity);
        try (Cursor c = videoRows(activity)) {
            assertEquals(0, c.getCount());
        }
    }

    /** While recording, the snapshot button saves a picture; the recording goes on to its row. */
    @Test
    public void snapshotWhileRecordingSavesAJpegRow() throws Exception {
        CaptureActivity activity = launchMode(1);
        View snapshot = activity.findViewById(R.id.video_snapshot_button);
        assertEquals(View.GONE, snapshot.getVisibility());
        activity.findViewById(R.id.shutter_button).performClick();
        record(activity, 1000);
        assertEquals(View.VISIBLE, snapshot.getVisibility());

        snapshot.performClick();
        assertTrue(AppHost.runUntil(activity, () -> jpegRows(activity) == 1, 10_000));
        snapshot.performClick();
        assertTrue(AppHost.runUntil(activity, () -> jpegRows(activity) == 2, 10_000));
        stop(activity);
        try (Cursor c = videoRows(activity)) {
            assertEquals(1, c.getCount());
        }
        assertEquals(View.GONE, snapshot.getVisibility());
    }

    /** A quality picked in the open video mode restarts the preview with it, and the preview draws again. */
    @Test
    public void aQualityPickedLiveRestartsThePreviewWhichDrawsAgain() throws Exception {
        CaptureActivity activity = launchMode(1);
        activity.findViewById(R.id.more_settings_button).performClick();
        RadioGroup qualities = activity.getWindow().getDecorView().findViewWithTag("pref_video_quality_back_key");
        for (int i = 0; i < qualities.getChildCount(); i++) {
            RadioButton quality = (RadioButton) qualities.getChildAt(i);
            if ("720p".contentEquals(quality.getText())) {
                quality.performClick();
            }
        }
        AppHost.settle();
        AppHost.drawFrames(activity, 3);

        TextureManager textures = ((RendererView) activity.findViewById(R.id.preview_gl_view)).getTextureManager();
        assertTrue(textures.isCameraTextureReady());
        activity.findViewById(R.id.shutter_button).performClick();
        record(activity, 1000);
        ShadowRecordingMediaRecorder recorder = Shadow.extract(ShadowRecordingMediaRecorder.lastRecorder());
        assertEquals(720, recorder.getVideoHeight());
        stop(activity);
    }

    /** Where the device offers the video watermark, the one chosen in the settings is drawn into recorded frames. */
    @Test
    public void theWatermarkChosenInSettingsIsDrawnIntoRecordedFrames() throws Exception {
        CaptureActivity activity = AppHost.launch(null).get();
        activity.getSettingsManager().set("default_scope", "pref_camera_watermark",
                activity.getString(R.string.watermark_type_date_time_value));
        // Portrait video records what the preview renders, and sets up no watermark of its own.
        switchMode(activity, 15);
        activity.findViewById(R.id.shutter_button).performClick();
        record(activity, 1000);

        VideoWatermarkRenderer watermark = ReflectionHelpers.getField(activity.getCurrentModule(), "mWatermarkRenderer");
        // Its texture is made when the recorder draws a frame with it.
        assertTrue(AppHost.runUntil(activity, () -> watermark.getVideoWaterMarkTexture()[0] != null, 5_000));
        stop(activity);
    }
}

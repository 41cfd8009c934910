package com.syteza.camera.module.capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.syteza.camera.CaptureActivity;
import com.syteza.camera.R;
import com.syteza.camera.app.CameraServicesImpl;
import com.syteza.camera.module.video.VideoModule2;
import com.syteza.camera.module.video.VideoRecordingTest;
import com.syteza.camera.testing.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/** The photo module's shutter, from the app's start to the rows in MediaStore. */
@RunWith(RobolectricTestRunner.class)
public class PhotoCaptureTest {

    /** [relative path, display name, is pending, data path, orientation, id] of each image row. */
    public static List<String[]> imageRows(CaptureActivity activity) {
        List<String[]> rows = new ArrayList<>();
        try (Cursor c = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.MediaColumns.RELATIVE_PATH, MediaStore.MediaColumns.DISPLAY_NAME,
                        MediaStore.MediaColumns.IS_PENDING, MediaStore.MediaColumns.DATA,
                        MediaStore.Images.ImageColumns.ORIENTATION, MediaStore.MediaColumns._ID},
                null, null, null)) {
            while (c.moveToNext()) {
                rows.add(new String[]{c.getString(0), c.getString(1), c.getString(2), c.getString(3),
                        c.getString(4), c.getString(5)});
            }
        }
        return rows;
    }

    @Test
    public void theShutterSoundsWhenTheCameraStartsTheCapture() {
        CaptureActivity activity = AppHost.launch(null).get();
        activity.findViewById(R.id.shutter_button).performClick();
        SoundPool sounds = ReflectionHelpers.getField(activity.getSoundPlayer(), "mSoundPool");
        assertTrue(AppHost.runUntil(activity, () -> shadowOf(sounds).wasResourcePlayed(R.raw.shutter), 5_000));
    }

    @Test
    public void shutterSavesTheCameraFrameAsJpegWithExifOrientationAndUpdatesTheThumbnail() throws Exception {
        CaptureActivity activity = AppHost.launch(null).get();
        activity.findViewById(R.id.shutter_button).performClick();
        assertTrue(AppHost.runUntil(activity, () -> imageRows(activity).size() == 1
                && "0".equals(imageRows(activity).get(0)[2]), 10_000));

        String[] row = imageRows(activity).get(0);
        assertEquals("DCIM/Camera/", row[0]);
        // A photo in the same second as the one before (an earlier test's) takes "_1".
        assertTrue(row[1], row[1].matches("IMG_\\d{8}_\\d{6}(_\\d+)?\\.jpg"));
        // The back camera's sensor is at 90 degrees and the device upright: the JPEG turns 90.
        assertEquals("90", row[4]);
        assertEquals(ExifInterface.ORIENTATION_ROTATE_90,
                new ExifInterface(row[3]).getAttributeInt(ExifInterface.TAG_ORIENTATION, -1));
        // The stand-in's frame: its picture size, plain grey.
        BufferedImage picture = ImageIO.read(new File(row[3]));
        assertEquals(1600, picture.getWidth());
        assertEquals(1200, picture.getHeight());
        assertEquals(0xFF808080, picture.getRGB(800, 600));

        ImageView thumbnail = activity.findViewById(R.id.thumbnail_button);
        // The picture comes from the frame, the Uri once the saved row is final.
        assertTrue(AppHost.runUntil(activity, () -> thumbnail.getDrawable() instanceof BitmapDrawable
                && thumbnail.getTag() != null, 2_000));
        assertEquals(Uri.withAppendedPath(MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY),
                row[5]), thumbnail.getTag());
    }

    @Test
    public void livePhotoTurnedOnInMoreSettingsSavesTheJpegFollowedByItsClip() throws Exception {
        CaptureActivity activity = AppHost.launch(null).get();
        activity.findViewById(R.id.more_settings_button).performClick();
        activity.findViewById(R.id.expanded_live_photos_toggle_button).performClick();
        try {
            // The recorder keeps the last seconds of preview before the shutter.
            AppHost.runUntil(activity, () -> false, 1_500);
            activity.findViewById(R.id.shutter_button).performClick();
            assertTrue(AppHost.runUntil(activity, () -> imageRows(activity).size() == 1
                    && "0".equals(imageRows(activity).get(0)[2]), 20_000));

            String[] row = imageRows(activity).get(0);
            assertTrue(row[1], row[1].matches("IMG_\\d{8}_\\d{6}(_\\d+)?_MP\\.jpg"));
            assertEquals(1600, ImageIO.read(new File(row[3])).getWidth());
            // The clip follows the JPEG's end: its first sample is the encoder's key frame.
            String file = new String(java.nio.file.Files.readAllBytes(new File(row[3]).toPath()),
                    java.nio.charset.StandardCharsets.ISO_8859_1);
            assertTrue(file.startsWith("\u00ff\u00d8"));
            assertTrue(file.contains("\u00ff\u00d9\u0000\u0000\u0000\u0001"));
        } finally {
            CameraServicesImpl.instance().getSettingsManager().set("default_scope", "pref_live_photos_key", "off");
        }
    }

    @Test
    public void aStoredRatioThisDeviceDoesNotOfferStillOpensMoreSettingsAndShootsInThatRatio() throws Exception {
        // 16:9, chosen in an earlier version; this device's back ratios are full, 4x3 and 1x1.
        CameraServicesImpl.instance().getSettingsManager()
                .set("default_scope", "pref_camera_back_ratio_key", "16x9");
        try {
            CaptureActivity activity = AppHost.launch(null).get();
            activity.findViewById(R.id.more_settings_button).performClick();
            activity.findViewById(R.id.shutter_button).performClick();
            assertTrue(AppHost.runUntil(activity, () -> imageRows(activity).size() == 1
                    && "0".equals(imageRows(activity).get(0)[2]), 10_000));
            assertEquals(1920, ImageIO.read(new File(imageRows(activity).get(0)[3])).getWidth());
        } finally {
            CameraServicesImpl.instance().getSettingsManager()
                    .set("default_scope", "pref_camera_back_ratio_key", "4x3");
        }
    }

    @Test
    public void timerTakesThePictureWhenTheCountdownEnds() {
        CaptureActivity activity = AppHost.launch(null).get();
        CameraServicesImpl.instance().getSettingsManager()
                .set("default_scope", "pref_camera_countdown_duration_key", 3);
        try {
            activity.findViewById(R.id.shutter_button).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            AppHost.runUntil(activity, () -> false, 1_000);
            assertTrue(imageRows(activity).isEmpty());

            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertTrue(AppHost.runUntil(activity, () -> imageRows(activity).size() == 1
                    && "0".equals(imageRows(activity).get(0)[2]), 10_000));
        } finally {
            CameraServicesImpl.instance().getSettingsManager()
                    .set("default_scope", "pref_camera_countdown_duration_key", 0);
        }
    }

    @Test
    public void longPressTakesABurstIntoItsContinuousFolder() {
        CaptureActivity activity = AppHost.launch(null).get();
        activity.findViewById(R.id.shutter_button).performLongClick();
        AppHost.runUntil(activity, () -> imageRows(activity).size() >= 3, 10_000);
        activity.getCurrentModule().onShutterButtonFocus(false);
        AppHost.runUntil(activity, () -> false, 300);

        List<String[]> rows = imageRows(activity);
        // Releasing the shutter ended the burst: no more frames are saved.
        AppHost.runUntil(activity, () -> false, 500);
        assertEquals(rows.size(), imageRows(activity).size());
        assertTrue(rows.size() >= 3);
        String title = rows.get(0)[1].replaceAll("_\\d+\\.jpg$", "");
        for (int i = 0; i < rows.size(); i++) {
            assertEquals("DCIM/Camera/Continuous_" + title + "/", rows.get(i)[0]);
            assertEquals(title + "_" + i + ".jpg", rows.get(i)[1]);
            assertEquals("0", rows.get(i)[2]);
            assertTrue(new File(rows.get(i)[3]).length() > 0);
        }

        // The camera confirms the stop with the frame still in flight; then the shell takes input
        // again: the thumbnail opens the burst's last picture, the shutter takes one photo and
        // the mode bar switches to Video.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent[] started = new Intent[1];
        assertTrue(AppHost.runUntil(activity, () -> {
            activity.findViewById(R.id.thumbnail_button).performClick();
            return (started[0] = shadowOf(activity).getNextStartedActivity()) != null;
        }, 5_000));
        assertEquals(Intent.ACTION_VIEW, started[0].getAction());
        assertEquals(rows.get(rows.size() - 1)[5], started[0].getData().getLastPathSegment());
        activity.findViewById(R.id.shutter_button).performClick();
        assertTrue(AppHost.runUntil(activity, () -> imageRows(activity).size() == rows.size() + 1
                && "0".equals(imageRows(activity).get(rows.size())[2]), 10_000));
        assertEquals("DCIM/Camera/", imageRows(activity).get(rows.size())[0]);
        VideoRecordingTest.switchMode(activity, 1);
        assertTrue(activity.getCurrentModule() instanceof VideoModule2);
    }
}

/*
 * Checks that a shutter press in module 19 saves a JPEG whose pixels measure 1600 by 1200. The
 * helper looks for a published image row in MediaStore, and the test reads that row's file back
 * with ImageIO to measure it.
 */
package com.syteza.camera.module.remosaic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.provider.MediaStore;

import com.syteza.camera.CaptureActivity;
import com.syteza.camera.R;
import com.syteza.camera.testing.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class RemosaicCaptureTest {

    /**
     * Returns the DATA path of the first image row with IS_PENDING 0, or null while no such row
     * exists. The cursor is closed by try-with-resources.
     */
    private static String savedPath(CaptureActivity activity) {
        try (Cursor c = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.MediaColumns.DATA}, MediaStore.MediaColumns.IS_PENDING + "=?",
                new String[]{"0"}, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    @Test
    public void remosaicShotSavesAFullResolutionJpeg() throws Exception {
        CaptureActivity activity = AppHost.launch(null).get();
        activity.switchToModule(19);
        AppHost.runUntil(activity, () -> activity.getCurrentModule() instanceof RemosaicCaptureModule, 5_000);
        // Keeps the app running with a condition that never turns true, so only the 1 s limit ends
        // it; this gives the new module time to open before the shutter is pressed.
        AppHost.runUntil(activity, () -> false, 1_000);

        activity.findViewById(R.id.shutter_button).performClick();
        assertTrue(AppHost.runUntil(activity, () -> savedPath(activity) != null, 10_000));
        // The sensor's whole active array (the stand-in's largest size).
        BufferedImage picture = ImageIO.read(new File(savedPath(activity)));
        assertEquals(1600, picture.getWidth());
        assertEquals(1200, picture.getHeight());
    }
}

/*
 * Switches to the night module with switchToModule(3), lets the app run for a while, then presses
 * the shutter. The test passes once exactly one image row has IS_PENDING set to "0".
 */
package com.syteza.camera.module.night;

import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.provider.MediaStore;

import com.syteza.camera.CaptureActivity;
import com.syteza.camera.R;
import com.syteza.camera.testing.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The night mode's shot, whose vendor algorithm library is absent here: the frame saves as taken. */
@RunWith(RobolectricTestRunner.class)
public class NightCaptureTest {

    /**
     * Only rows with IS_PENDING "0" count, so a row that is still pending does not end the poll
     * early.
     */
    private static int savedRows(CaptureActivity activity) {
        try (Cursor c = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                null, MediaStore.MediaColumns.IS_PENDING + "=?", new String[]{"0"}, null)) {
            return c.getCount();
        }
    }

    @Test
    public void nightShotSavesWithoutTheVendorLibrary() {
        CaptureActivity activity = AppHost.launch(null).get();
        activity.switchToModule(3);
        // The wait is not asserted: if the module never becomes NightCaptureModule, the row check
        // below fails instead.
        AppHost.runUntil(activity, () -> activity.getCurrentModule() instanceof NightCaptureModule, 5_000);
        // The condition is always false, so this simply runs the app for the whole 1000 bound
        // before the shutter is pressed.
        AppHost.runUntil(activity, () -> false, 1_000);

        activity.findViewById(R.id.shutter_button).performClick();
        assertTrue(AppHost.runUntil(activity, () -> savedRows(activity) == 1, 10_000));
    }
}

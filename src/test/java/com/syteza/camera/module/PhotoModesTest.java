/*
 * Checks that choosing a mode through the app's mode-selection call leads to the expected capture
 * module, and that one shutter press then adds exactly one row to MediaStore's external images.
 * Each mode test goes through assertShotLands, which launches the app, selects the mode, waits for
 * the module, draws frames, presses the shutter and polls rows until one image is stored. The
 * intent test instead launches with ACTION_IMAGE_CAPTURE, confirms on the review screen and
 * expects the picture handed back to the caller with no stored row.
 */
package com.syteza.camera.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.provider.MediaStore;

import com.syteza.camera.CaptureActivity;
import com.syteza.camera.R;
import com.syteza.camera.app.CameraAppUI;
import com.syteza.camera.module.captureintent.IntentCaptureModule;
import com.syteza.camera.module.manual.ManualCaptureModule;
import com.syteza.camera.module.night.NightCaptureModule;
import com.syteza.camera.module.snap.SnapModule;
import com.syteza.camera.testing.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** Each photo mode, chosen as the mode bar chooses it, takes a picture that lands in MediaStore. */
@RunWith(RobolectricTestRunner.class)
public class PhotoModesTest {

    @Test
    public void manualTakesAPicture() {
        // The int is the index given to onModeSelected, and the test passes only if that index
        // ends in the paired module class, here 2 with ManualCaptureModule.
        assertShotLands(2, ManualCaptureModule.class);
    }

    @Test
    public void nightTakesAPicture() {
        assertShotLands(3, NightCaptureModule.class);
    }

    @Test
    public void snapTakesAPicture() {
        assertShotLands(30, SnapModule.class);
    }

    @Test
    public void intentCaptureHandsThePictureToTheCaller() {
        // No mode is selected here: launching with the capture intent alone must leave
        // IntentCaptureModule current, as the next line asserts.
        CaptureActivity activity = AppHost.launch(new Intent(MediaStore.ACTION_IMAGE_CAPTURE)).get();
        assertTrue(activity.getCurrentModule() instanceof IntentCaptureModule);
        activity.findViewById(R.id.shutter_button).performClick();
        // After the shutter a review screen appears, and the done button is clicked only once it
        // is shown, within the 10000 bound.
        assertTrue(AppHost.runUntil(activity, () -> activity.findViewById(R.id.intent_review_done).isShown(), 10000));
        activity.findViewById(R.id.intent_review_done).performClick();
        // The done click's work runs before the result code and intent are read, so they are not
        // read while still unset.
        AppHost.settle();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Without an output Uri in the launch intent, ACTION_IMAGE_CAPTURE returns its picture as
        // a Bitmap in the "data" extra.
        Bitmap data = shadowOf(activity).getResultIntent().getParcelableExtra("data");
        assertNotNull(data);
        // The picture handed to the caller is not also saved: the image store stays empty.
        assertEquals(0, rows(activity));
    }

    private static void assertShotLands(int mode, Class<?> moduleClass) {
        CaptureActivity activity = AppHost.launch(null).get();
        // The mode bar's handler sits in a private field, so reflection fetches CameraAppUI;
        // renaming that field breaks this at run time, not at compile time.
        CameraAppUI ui = ReflectionHelpers.getField(activity, "mCameraAppUI");
        ui.onModeSelected(mode);
        // The module switch does not finish inside onModeSelected, so the test polls until the
        // current module is of the expected class, within 5000.
        assertTrue(AppHost.runUntil(activity, () -> moduleClass.isInstance(activity.getCurrentModule()), 5000));
        AppHost.drawFrames(activity, 2);
        activity.findViewById(R.id.shutter_button).performClick();
        // The condition is an exact count, so it holds only if the store was empty before the shot
        // and the shot saved one row; a second row keeps it false until the 10000 bound runs out.
        assertTrue(AppHost.runUntil(activity, () -> rows(activity) == 1, 10000));
    }

    private static int rows(Activity activity) {
        try (Cursor c = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                null, null, null, null)) {
            // A null cursor counts as zero rows, so a poll keeps waiting instead of failing;
            // try-with-resources skips closing a null resource.
            return c == null ? 0 : c.getCount();
        }
    }
}

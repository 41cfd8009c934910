/*
 * Clicks the photo module's beauty and filter buttons and checks that each opens its panel. It
 * changes the beauty level by dragging the ruler, or picks a filter by its title. It then checks
 * the stored setting and the button's selected state before closing the panel again. The filter
 * test also takes a photo and waits until one JPEG row exists and the thumbnail is enabled. Each
 * test sets its setting back to 0 in finally, because the settings manager outlives the activity.
 */
package com.syteza.camera.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syteza.camera.CaptureActivity;
import com.syteza.camera.R;
import com.syteza.camera.module.video.VideoRecordingTest;
import com.syteza.camera.settings.SettingsManager;
import com.syteza.camera.testing.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The beauty and filter buttons the photo module asks for on this pad, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class EffectButtonsTest {

    @Test
    public void beautyButtonOpensTheBeautyBarWhoseLevelTheCaptureReads() {
        CaptureActivity activity = AppHost.launch(null).get();
        View beauty = activity.findViewById(R.id.beauty_button);
        beauty.performClick();
        // Lets posted UI work run so the bar's visibility is final before isShown is read.
        AppHost.settle();
        View bar = activity.findViewById(R.id.beauty_pad_settings_view);
        assertTrue(bar.isShown());

        SettingsManager settings = CameraServicesImpl.instance().getSettingsManager();
        try {
            // Drawing first gives the ruler its laid-out size, which the touch position below
            // depends on.
            drawWindow(activity);
            View ruler = bar.findViewById(R.id.rulerView);
            long t = SystemClock.uptimeMillis();
            float y = ruler.getHeight() / 2f;
            // Drags left along the ruler's middle row, from x=200 to x=20: down at t, a move 50 ms
            // later, and up at 100 ms. The level must end above 0.
            ruler.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, y, 0));
            ruler.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 20, y, 0));
            ruler.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 20, y, 0));
            // Draws and settles again so the dragged value has passed on to the settings before it
            // is read.
            drawWindow(activity);
            AppHost.settle();
            assertTrue(settings.getInteger(activity.getCameraScope(), "pref_beauty_pad_level") > 0);
            assertTrue(beauty.isSelected());

            beauty.performClick();
            AppHost.settle();
            assertFalse(bar.isShown());
        } finally {
            // Runs even after a failed assertion, so later tests in this process start at level 0.
            settings.set(activity.getCameraScope(), "pref_beauty_pad_level", 0);
        }
    }

    @Test
    public void filterButtonOpensTheStripWhosePickedFilterThePhotoIsTakenWith() {
        CaptureActivity activity = AppHost.launch(null).get();
        SettingsManager settings = CameraServicesImpl.instance().getSettingsManager();
        View filter = activity.findViewById(R.id.effect_filter_button);
        filter.performClick();
        AppHost.settle();
        View strip = activity.findViewById(R.id.live_filter);
        assertTrue(strip.isShown());

        // Finds the strip item by its displayed title, taken from resources, rather than by its
        // position.
        itemTitled(strip.findViewById(R.id.filter_holder),
                activity.getString(R.string.meishe_filter_title_colorful)).performClick();
        AppHost.settle();
        // The filter picked is stored as index 1 in the module scope.
        assertEquals(1, settings.getInteger(activity.getModuleScope(), "pref_effect_index"));
        assertTrue(filter.isSelected());
        try {
            // Takes a photo with the filter active, then waits up to 10 seconds for the capture to
            // complete.
            activity.findViewById(R.id.shutter_button).performClick();
            // The capture is done when the shell takes input again.
            assertTrue(AppHost.runUntil(activity, () -> VideoRecordingTest.jpegRows(activity) == 1
                    && activity.findViewById(R.id.thumbnail_button).isEnabled(), 10_000));

            filter.performClick();
            AppHost.settle();
            assertFalse(strip.isShown());
        } finally {
            // Restores filter index 0 even when the capture or an assertion fails.
            settings.set(activity.getModuleScope(), "pref_effect_index", 0);
        }
    }

    /** The display draws the window (Robolectric draws no views by itself). */
    private static void drawWindow(CaptureActivity activity) {
        View root = activity.getWindow().getDecorView();
        // createBitmap throws on a zero size, so the window must already be laid out when this is
        // called.
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    private static View itemTitled(ViewGroup list, String title) {
        // Expects every child to contain a live_filter_title view.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.live_filter_title);
            // contentEquals compares against any CharSequence, so styled title text still matches.
            if (title.contentEquals(text.getText())) {
                return list.getChildAt(i);
            }
        }
        // Fails the test with the missing title when no item matches.
        throw new AssertionError(title + " is not in the strip");
    }
}

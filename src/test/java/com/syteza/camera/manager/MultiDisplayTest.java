/*
 * Moves the launched activity into split screen, changes the countdown setting and checks the top
 * hint stays gone; back in full screen, a 10 s countdown shows its hint text. Each window change
 * goes through the shadow and the activity's own callback, then settle lets queued work run. The
 * countdown is set back to 0 at the end, even on failure.
 */
package com.syteza.camera.manager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.syteza.camera.CaptureActivity;
import com.syteza.camera.R;
import com.syteza.camera.app.CameraServicesImpl;
import com.syteza.camera.settings.SettingsManager;
import com.syteza.camera.testing.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The activity tells the display manager of a split-screen window; the hints it gates follow. */
@RunWith(RobolectricTestRunner.class)
public class MultiDisplayTest {

    /** The window system moves the activity into or out of split screen. */
    private static void setMultiWindow(CaptureActivity activity, boolean multiWindow) {
        shadowOf(activity).setInMultiWindowMode(multiWindow);
        // The shadow only changes what the activity reports as its mode; the callback is called
        // directly so the activity acts on the change.
        activity.onMultiWindowModeChanged(multiWindow, activity.getResources().getConfiguration());
        AppHost.settle();
    }

    @Test
    public void topHintsStayHiddenInSplitScreenAndShowAgainInFullScreen() {
        CaptureActivity activity = AppHost.launch(null).get();
        TextView topHint = activity.findViewById(R.id.top_hint_view);
        SettingsManager settings = CameraServicesImpl.instance().getSettingsManager();
        try {
            setMultiWindow(activity, true);
            // A countdown change is what would bring up a hint, so this checks that split screen
            // holds it back rather than that none was asked for.
            settings.set("default_scope", "pref_camera_countdown_duration_key", 3);
            AppHost.settle();
            assertEquals(View.GONE, topHint.getVisibility());

            setMultiWindow(activity, false);
            settings.set("default_scope", "pref_camera_countdown_duration_key", 10);
            AppHost.settle();
            assertEquals(View.VISIBLE, topHint.getVisibility());
            assertEquals(activity.getString(R.string.countdown_timer_duration_10s), topHint.getText().toString());
        } finally {
            settings.set("default_scope", "pref_camera_countdown_duration_key", 0);
        }
    }
}

package com.syteza.camera.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.camera2.CaptureRequest;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.syteza.camera.CaptureActivity;
import com.syteza.camera.R;
import com.syteza.camera.module.video.VideoRecordingTest;
import com.syteza.camera.settings.SettingsManager;
import com.syteza.camera.testing.AppHost;
import com.syteza.camera.testing.ShadowAnsweringCaptureSession;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ShellControlsTest {

    /** The settings live in a process-wide manager: later tests start from the defaults again. */
    @After
    public void defaults() {
        SettingsManager settings = CameraServicesImpl.instance().getSettingsManager();
        settings.set(SettingsManager.SCOPE_GLOBAL, "pref_camera_id_key", 0);
        settings.set(SettingsManager.SCOPE_GLOBAL, "pref_volum_key_function_key", "shutter");
        settings.set(SettingsManager.getCameraSettingScope("0"), "pref_camera_flashmode_key", "off");
        settings.set(SettingsManager.getCameraSettingScope("0"), "pref_camera_hdr_key", "off");
    }

    /** The pad mode bar is a column at the bottom end with the current mode's title in its middle. */
    @Test
    public void modeBarIsAColumnWithTheCurrentModeCentred() {
        CaptureActivity activity = AppHost.launch(null).get();
        AppHost.settle();
        ViewGroup bar = activity.findViewById(R.id.mode_bar);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) bar.getLayoutParams();
        float dp = activity.getResources().getDisplayMetrics().density;
        assertEquals(Math.round(96 * dp), params.width);
        assertEquals(Math.round(5 * 40 * dp), params.height);
        assertEquals(Gravity.END | Gravity.BOTTOM, params.gravity);
        String centred = null;
        for (int i = 0; i < bar.getChildCount(); i++) {
            View item = bar.getChildAt(i);
            if (item.getTop() < bar.getHeight() / 2 && item.getBottom() > bar.getHeight() / 2) {
                centred = ((TextView) item).getText().toString();
            }
        }
        assertEquals(activity.getString(R.string.mode_camera), centred);
    }

    /** The top flash button sets the camera's flash setting, and the preview request follows it. */
    @Test
    public void flashButtonSetsTheCameraFlash() {
        CaptureActivity activity = AppHost.launch(null).get();
        AppHost.drawFrames(activity, 2);
        activity.findViewById(R.id.flash_button).performClick();
        AppHost.settle();
        assertEquals("auto", activity.getSettingsManager().getString(activity.getCameraScope(),
                "pref_camera_flashmode_key"));
        assertTrue(activity.findViewById(R.id.flash_button).isSelected());
        assertEquals(CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH, (int) ShadowAnsweringCaptureSession
                .repeatingRequests().get(0).get(CaptureRequest.CONTROL_AE_MODE));
    }

    /** The HDR button sets the camera's HDR (turning the flash off), a shot with HDR on saves, and the front camera hides it. */
    @Test
    public void hdrButtonSetsHdrAndOnlyTheBackCameraShowsIt() {
        CaptureActivity activity = AppHost.launch(null).get();
        AppHost.drawFrames(activity, 2);
        View hdr = activity.findViewById(R.id.hdr_button);
        activity.findViewById(R.id.flash_button).performClick();
        hdr.performClick();
        hdr.performClick();
        assertEquals("on", activity.getSettingsManager().getString(activity.getCameraScope(),
                "pref_camera_hdr_key"));
        // HDR on turns the flash off, as the More panel's HDR choice does.
        assertEquals("off", activity.getSettingsManager().getString(activity.getCameraScope(),
                "pref_camera_flashmode_key"));
        assertFalse(activity.findViewById(R.id.flash_button).isSelected());
        AppHost.drawFrames(activity, 2);
        activity.findViewById(R.id.shutter_button).performClick();
        // The capture is done when the shell takes input again.
        assertTrue(AppHost.runUntil(activity, () -> VideoRecordingTest.jpegRows(activity) == 1
                && activity.findViewById(R.id.thumbnail_button).isEnabled(), 10_000));
        activity.findViewById(R.id.camera_switch_button).performClick();
        assertTrue(AppHost.runUntil(activity,
                () -> ShadowAnsweringCaptureSession.repeatingCameraIds().contains("1"), 5_000));
        AppHost.drawFrames(activity, 2);
        assertEquals(View.GONE, hdr.getVisibility());
    }

    /** The More panel's grid-lines toggle shows the grid over the preview and hides it again. */
    @Test
    public void gridLinesFollowTheSetting() {
        CaptureActivity activity = AppHost.launch(null).get();
        AppHost.drawFrames(activity, 2);
        View grid = activity.findViewById(R.id.grid_lines);
        assertEquals(View.GONE, grid.getVisibility());
        activity.findViewById(R.id.more_settings_button).performClick();
        activity.findViewById(R.id.expanded_grid_lines_toggle_button).performClick();
        assertEquals(View.VISIBLE, grid.getVisibility());
        activity.findViewById(R.id.expanded_grid_lines_toggle_button).performClick();
        assertEquals(View.GONE, grid.getVisibility());
    }

    /** Volume keys set to zoom step the zoom and take no picture; set to none they are the system's. */
    @Test
    public void volumeKeysFollowTheSetting() {
        CaptureActivity activity = AppHost.launch(null).get();
        AppHost.drawFrames(activity, 2);
        SettingsManager settings = activity.getSettingsManager();
        settings.set(SettingsManager.SCOPE_GLOBAL, "pref_volum_key_function_key", "zoom");
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP);
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, down));
        AppHost.runUntil(activity, () -> false, 500);
        // The zoom ruler hands its value on when it is drawn, as the display draws it.
        activity.findViewById(R.id.zoomVerticalRulerView).draw(
                new Canvas(Bitmap.createBitmap(100, 400, Bitmap.Config.ARGB_8888)));
        activity.onKeyUp(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
        float zoom = ReflectionHelpers.getField(activity.getCurrentModule(), "mZoomValue");
        assertTrue(String.valueOf(zoom), zoom > 1f);

        settings.set(SettingsManager.SCOPE_GLOBAL, "pref_volum_key_function_key", "none");
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
        AppHost.runUntil(activity, () -> false, 1_000);
        assertEquals(0, VideoRecordingTest.jpegRows(activity));
    }
}

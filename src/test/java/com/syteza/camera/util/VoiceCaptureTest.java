/*
 * Checks voice capture end to end: with the voice toggle on, the spoken command is heard and one
 * photo is saved; with it off again, the same command is not heard. Each toggle click is settled
 * with AppHost.settle before the command is spoken.
 */
package com.syteza.camera.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.provider.MediaStore;
import android.view.View;

import com.lenovo.menu_assistant.ovr.OvrService;
import com.syteza.camera.CaptureActivity;
import com.syteza.camera.R;
import com.syteza.camera.testing.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VoiceCaptureTest {

    @Test
    public void spokenCommandTakesAPhoto() {
        CaptureActivity activity = AppHost.launch(null).get();
        View voiceToggle = activity.findViewById(R.id.expanded_voicecapture_toggle_button);
        voiceToggle.performClick();
        AppHost.settle();

        assertTrue(OvrService.hear("拍 照"));
        // Three preview frames are drawn before the media store is queried, so the capture the
        // command started can complete.
        AppHost.drawFrames(activity, 3);
        try (Cursor c = activity.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            // Exactly one image is expected after three frames: one command saves one photo.
            assertEquals(1, c.getCount());
        }

        voiceToggle.performClick();
        // Settling first lets the toggle-off take effect before the command is spoken again.
        AppHost.settle();
        assertFalse(OvrService.hear("拍 照"));
    }
}

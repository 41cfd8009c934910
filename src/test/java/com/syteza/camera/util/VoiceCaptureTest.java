package com.syteza.camera.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.provider.MediaStore;

import android.preference.PreferenceManager;

import com.lenovo.menu_assistant.ovr.OvrService;
import com.syteza.camera.CaptureActivity;
import com.syteza.camera.testing.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VoiceCaptureTest {

    @Test
    public void spokenCommandTakesAPhoto() {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("pref_voice_capture", "1").commit();
        CaptureActivity activity = AppHost.launch(null).get();
        AppHost.settle();

        assertTrue(OvrService.hear("拍 照"));
        AppHost.drawFrames(activity, 3);

        try (Cursor c = activity.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            assertEquals(1, c.getCount());
        }
    }
}

/*
 * With the SD card slot shadow, sets the global storage choice to 1, launches the app and inserts
 * a card, checking that Storage.DIRECTORY and the image media URI point at the card's volume.
 * After ejecting it, both must fall back to the public DCIM/Camera folder and the external_primary
 * volume. The finally block sets the choice back to 0 for later tests, even when an assertion
 * fails.
 */
package com.syteza.camera.manager;

import static org.junit.Assert.assertEquals;

import android.os.Environment;

import com.syteza.camera.CaptureActivity;
import com.syteza.camera.app.CameraServicesImpl;
import com.syteza.camera.data.Storage;
import com.syteza.camera.settings.SettingsManager;
import com.syteza.camera.testing.AppHost;
import com.syteza.camera.testing.ShadowSdCardSlot;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSdCardSlot.class)
public class CameraStorageManagerTest {

    @Test
    public void sdCardChosenInSettingsTakesTheFilesUntilItIsEjected() {
        File card = new File(RuntimeEnvironment.getApplication().getCacheDir(), "storage/1234-ABCD");
        CameraServicesImpl.instance().getSettingsManager()
                .set(SettingsManager.SCOPE_GLOBAL, "pref_storage_select_key", 1);
        try {
            CaptureActivity activity = AppHost.launch(null).get();
            ShadowSdCardSlot.insert(activity, card, "1234-ABCD");
            // settle lets the app act on the mount before the checks.
            AppHost.settle();
            assertEquals(card.getPath() + "/DCIM/Camera", Storage.DIRECTORY);
            // The URI's volume name is the card's id, 1234-ABCD, in lower case.
            assertEquals("content://media/1234-abcd/images/media", Storage.getImageMediaUri().toString());

            ShadowSdCardSlot.eject(activity, card);
            AppHost.settle();
            assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                    + "/Camera", Storage.DIRECTORY);
            assertEquals("content://media/external_primary/images/media", Storage.getImageMediaUri().toString());
        } finally {
            CameraServicesImpl.instance().getSettingsManager()
                    .set(SettingsManager.SCOPE_GLOBAL, "pref_storage_select_key", 0);
        }
    }
}

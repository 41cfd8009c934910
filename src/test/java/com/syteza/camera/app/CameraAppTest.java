/*
 * Checks that the manifest's Application is CameraApp and that its start sets up the process-wide
 * singletons. These include the app instance, the AndroidContext, the feature flags, and the
 * camera device info read at start, together with the managers that CameraServicesImpl holds.
 */
package com.syteza.camera.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.syteza.camera.util.AndroidContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CameraAppTest {

    /** The manifest's application starts the process: features and device info from the raw files. */
    @Test
    public void manifestApplicationStartsTheProcessServices() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof CameraApp);
        // The application reached through three different paths must be one and the same object.
        assertSame(RuntimeEnvironment.getApplication(), CameraApp.getInstance());
        assertSame(RuntimeEnvironment.getApplication(), AndroidContext.instance().get());

        assertTrue(AppFeatures.supported(AppFeatures.Feature.LIVE_PHOTO));
        assertFalse(AppFeatures.supported(AppFeatures.Feature.CAMERA_API1));
        assertEquals(0, AppFeatures.getSupportedModes()[3]);

        CameraServicesImpl services = CameraServicesImpl.instance();
        // The services hand out the same CameraDeviceInfo singleton that its own getInstance
        // returns.
        assertSame(services.getCameraDeviceInfo(), CameraDeviceInfo.getInstance());
        // Camera ids are strings: "0" for the back main camera and "1" for the front main camera.
        // Four video configs are expected for the back camera.
        assertEquals("0", CameraDeviceInfo.getInstance().getBackMainId());
        assertEquals("1", CameraDeviceInfo.getInstance().getFrontMainId());
        assertEquals(4, CameraDeviceInfo.getInstance().getBackSupportedVideoConfigs().size());
        assertNotNull(services.getSettingsManager());
        assertNotNull(services.getLCAFManager());
        assertNotNull(services.getBgService());
    }
}

/*
 * Declares the getters callers use to reach the app's shared settings, device info, LCAF, secure
 * data and background service objects.
 */
package com.syteza.camera.app;

import com.syteza.camera.data.SecureDataHelper;
import com.syteza.camera.lcaf.LCAFManager;
import com.syteza.camera.services.CameraBackgroundService;
import com.syteza.camera.settings.SettingsManager;

/**
 * The service registry for the camera app.
 */
public interface CameraServices {

    public SettingsManager getSettingsManager();

    public CameraDeviceInfo getCameraDeviceInfo();

    public LCAFManager getLCAFManager();

    public SecureDataHelper getSecureDataHelper();

    public CameraBackgroundService getBgService();

}

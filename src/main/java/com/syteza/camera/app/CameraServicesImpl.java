/*
 * Implements CameraServices as a single process-wide instance that is built on first use from the
 * AndroidContext application context. AndroidContext must therefore be initialized before
 * instance() is first called. The constructor creates every service once, and each getter returns
 * that same object.
 */
package com.syteza.camera.app;

import android.content.Context;

import com.syteza.camera.data.SecureDataHelper;
import com.syteza.camera.lcaf.LCAFManager;
import com.syteza.camera.lcaf.common.AlgoUtils;
import com.syteza.camera.services.CameraBackgroundService;
import com.syteza.camera.settings.SettingsManager;
import com.syteza.camera.util.AndroidContext;

public class CameraServicesImpl implements CameraServices {

    /**
     * Holder class: the JVM creates INSTANCE when instance() first touches Singleton, and class
     * initialization makes that creation happen once even across threads.
     */
    private static class Singleton {
        private static final CameraServicesImpl INSTANCE = new CameraServicesImpl(AndroidContext
                .instance().get());
    }

    /** The singleton instance. */
    public static CameraServicesImpl instance() {
        return Singleton.INSTANCE;
    }

    private CameraServicesImpl(Context context) {
        mSettingsManager = new SettingsManager(context);
        mCameraDeviceInfo = new CameraDeviceInfo(context);
        // Runs once per process, inside the singleton's construction, just before the LCAF manager
        // is obtained.
        AlgoUtils.generateSupportedList(context);
        mLCAFManager = LCAFManager.getInstance(context);
        mSecureDataList = new SecureDataHelper();
        mCameraBgService = new CameraBackgroundService();
    }

    private final SettingsManager mSettingsManager;
    private final CameraDeviceInfo mCameraDeviceInfo;
    private final LCAFManager mLCAFManager;
    private final SecureDataHelper mSecureDataList;
    private final CameraBackgroundService mCameraBgService;

    @Override
    public SettingsManager getSettingsManager() {
        return mSettingsManager;
    }

    @Override
    public CameraDeviceInfo getCameraDeviceInfo() {
        return mCameraDeviceInfo;
    }

    @Override
    public LCAFManager getLCAFManager() {
        return mLCAFManager;
    }

    @Override
    public SecureDataHelper getSecureDataHelper() {
        return mSecureDataList;
    }

    @Override
    public CameraBackgroundService getBgService() {
        return mCameraBgService;
    }
}

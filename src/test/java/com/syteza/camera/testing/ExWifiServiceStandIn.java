package com.syteza.camera.testing;

/*
 * Stand-in for the device's vendor Wi-Fi service "exwifi_management", a system service that apps
 * tell when their camera enters or leaves a scenario that disturbs Wi-Fi (the macro camera): it
 * keeps which packages have their camera scenario on. AppHost registers it with ServiceManager.
 */

import android.os.IBinder;
import android.os.IExWifiManagerService;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class ExWifiServiceStandIn extends IExWifiManagerService.Stub {
    private final Set<String> mScenarioPackages = ConcurrentHashMap.newKeySet();

    @Override
    public void enableCameraScenario(IBinder token, String packageName, boolean enable) {
        if (enable) {
            mScenarioPackages.add(packageName);
        } else {
            mScenarioPackages.remove(packageName);
        }
    }

    public boolean isCameraScenarioOn(String packageName) {
        return mScenarioPackages.contains(packageName);
    }

    /** A device that starts has no scenario on. */
    void reset() {
        mScenarioPackages.clear();
    }
}

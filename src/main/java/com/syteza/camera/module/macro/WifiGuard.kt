/*
 * Tells a system Wi-Fi service when the camera enters or leaves macro mode. The first use of the
 * object looks up the exwifi_management binder through the hidden ServiceManager class by
 * reflection. After that, setMacroMode forwards the flag only on matching devices whose board
 * property does not contain "SS2". If the lookup fails, the service stays null and every later
 * call does nothing.
 */
package com.syteza.camera.module.macro

import android.os.Binder
import android.os.IBinder
import android.os.IExWifiManagerService
import com.syteza.camera.developer.common.ApiHelper
import com.syteza.camera.developer.common.SystemProperties
import com.syteza.camera.developer.debug.Log

object WifiGuard {
    private val TAG = Log.Tag("WifiGuard")
    private const val PACKAGE_NAME = "com.syteza.camera"
    private var mExWifiManagerService: IExWifiManagerService? = null
    /**
     * A single Binder is created once and passed as the token on every enableCameraScenario call.
     */
    private val mBinder = Binder()

    init {
        // Look up the exwifi_management service through the hidden ServiceManager API.
        try {
            val sm: Class<*> = Class.forName("android.os.ServiceManager")
            val getService = sm.getMethod(
                "getService", String::class.java
            )
            // getService is static, so invoke gets a null receiver. A null result leaves the
            // service unset.
            val binder = getService.invoke(null, "exwifi_management") as IBinder?
            if (binder != null) {
                mExWifiManagerService = IExWifiManagerService.Stub.asInterface(binder)
                Log.d(TAG, "I am app: exwifi_management connected For framework")
            }
        } catch (e: Throwable) {
            Log.e(TAG, "get exwifi_management fail")
        }
    }

    fun setMacroMode(isMacro: Boolean) {
        // The call is made only where IS_KIRBY is true and isRow() is false.
        if (ApiHelper.IS_KIRBY && !ApiHelper.isRow()) {
            val verinfo: String = SystemProperties.get("ro.boot.pcbaverinfo", "")
            Log.i(TAG, "[setMacroMode] get prop ro.boot.pcbaverinfo : $verinfo")
            if (!verinfo.contains("SS2")) {
                // When the service lookup failed, the ?. operator skips the call.
                mExWifiManagerService?.enableCameraScenario(mBinder, PACKAGE_NAME, isMacro)
            }
        }
    }
}

/*
 * Stand-in for the dolphin SDK's native local licence check (a vendor native library). It cannot
 * be had here, and the licence stays in force: this stand-in never grants the local licence.
 */
package com.lenovo.device.dolphin.authentication;

import android.content.Context;

public class NativeAuthen {

    private static Context sContext;
    private static int sLogLevel;

    /**
     * Gives the check the application context and the SDK's log level.
     */
    public static void setContext(Context context, int logLevel) {
        sContext = context;
        sLogLevel = logLevel;
    }

    /**
     * Whether this device holds a local licence. Always refuses.
     */
    public static boolean isLocalAvaliable() {
        return false;
    }
}

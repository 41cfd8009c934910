/*
 * Wraps AppOpsManager calls that need API 23 (M). Below that level, toAppOp returns null and
 * checkProxyOp returns MODE_IGNORED without using the manager. On API 23 and above, they map a
 * permission to its app-op and note that op for packageName.
 */
package com.lenovo.device.dolphin.impl.permission;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Build;

public final class AppOpsUtils {

    public static String toAppOp(String permission){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return AppOpsManager.permissionToOp(permission);
        }
        return null;
    }

    public static int checkProxyOp(Context context, String op, String packageName) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            AppOpsManager appOpsManager = context.getSystemService(AppOpsManager.class);
            return appOpsManager.noteProxyOp(op, packageName);
        }
        return AppOpsManager.MODE_IGNORED;
    }
}

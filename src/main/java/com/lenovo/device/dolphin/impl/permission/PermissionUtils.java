/*
 * Answers whether this app holds a permission, picking the check by device API level and the app's
 * targetSdkVersion.
 */
package com.lenovo.device.dolphin.impl.permission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.lenovo.device.dolphin.engine.impl.DolphinLogger;

public class PermissionUtils {

    public static  boolean hasPermission(Context context, String permission) {
        //Android6.0+运行时权限检查 + 6.0以下默认有权限 + 检查AppOps
        boolean result;
        int targetSdkVersion = context.getApplicationInfo().targetSdkVersion;
        DolphinLogger.getInstance().info("PermissionUtils", "targetSdkVersion is " + targetSdkVersion + "Build.VERSION.SDK_INT is " + Build.VERSION.SDK_INT);
        if (Build.VERSION.SDK_INT >= 23) {
            if (targetSdkVersion >= Build.VERSION_CODES.M) {
                // target 版本 >= 23
                result = (context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED);
            } else {
                // An app targeting below 23 on a device with API 23 or above is routed through
                // PermissionChecker's app-op stage. Only its 0 counts as granted, so a -2 from a
                // non-allowed app-op mode gives false.
                result = PermissionChecker.checkPermission(context, permission) == 0;
            }
        } else {
            result = true;
        }
        return result;
    }
}

/*
 * Decides whether a pid/uid holds a permission in two stages. First comes the ordinary Context
 * permission check, then, when the permission has an app-op, that op's mode as noted through
 * AppOpsUtils. checkPermission applies this to the calling process itself.
 */
package com.lenovo.device.dolphin.impl.permission;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public final class PermissionChecker {

    @Retention(RetentionPolicy.SOURCE)
    public static @interface PermissionResult {
    }

    // 返回 0 表示已授权，-1 表示被拒绝，-2 表示被 AppOps 拒绝
    public static int checkPermissionForUid(Context context, String permission, int pid, int uid,
                                                             String packageName) {
        if (context.checkPermission(permission, pid, uid) == PackageManager.PERMISSION_DENIED) {
            return -1;
        }

        String op = AppOpsUtils.toAppOp(permission);
        // With no app-op, the Context check alone decides. Below API 23 toAppOp always returns
        // null, so the app-op stage never runs there.
        if (op == null) {
            return 0;
        }
        // When no package is given, the first package registered for the uid is used. A uid with
        // no packages is reported as denied.
        if (packageName == null) {
            String[] packageNames = context.getPackageManager().getPackagesForUid(uid);
            if (packageNames == null || packageNames.length <= 0) {
                return -1;
            }
            packageName = packageNames[0];
        }
        int result = AppOpsUtils.checkProxyOp(context, op, packageName);
        if (result != AppOpsManager.MODE_ALLOWED) {
            return -2;
        }
        return 0;
    }

    public static int checkPermission(Context context, String permission) {
        return checkPermissionForUid(context, permission, Process.myPid(), Process.myUid(),
                context.getPackageName());
    }
}

/*
 * Gives the device's product name and a three-slot table of camera module names for the rear,
 * front and wide cameras. get reads a system property by calling SystemProperties through
 * reflection. getCameraModule delegates to getModuleName, which reads a vendor integer
 * characteristic from cameras 0, 1 and 2 and uses it as an index into mHardwareInfoModule. Except
 * for the LGSI product, the result is cached in a static array so later calls skip the camera
 * service.
 */
package com.syteza.camera.lcaf.common;

import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

import com.syteza.camera.developer.common.ZuiBuildConfig;
import com.syteza.camera.developer.debug.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;

/**
 * Helpers for the device model and the camera sensor module names.
 *
 */
public class SensorUtils {
    private static final Log.Tag TAG = new Log.Tag("SensorUtils");

    public static final String ARC_LLS_CAMERA_REAR_1 = "rear_1";
    public static final String ARC_LLS_CAMERA_REAR_2 = "rear_2";
    public static final String ARC_LLS_CAMERA_FRONT_1 = "front_1";
    public static final String ARC_LLS_CAMERA_FRONT_2 = "front_2";
    public static final String ARC_LLS_CAMERA_WIDE_1 = "wide_1";
    public static final String ARC_LLS_CAMERA_WIDE_2 = "wide_2";

    //For lls ref module checking
    public static final int ARC_LLS_CAMERA_REAR_1S = 161;
    public static final int ARC_LLS_CAMERA_REAR_2S = 162;
    public static final int ARC_LLS_CAMERA_REAR_1S_EX = 163;
    public static final int ARC_LLS_CAMERA_REAR_2S_EX = 164;
    public static final int ARC_LLS_CAMERA_FRONT_1S = 177;
    public static final int ARC_LLS_CAMERA_FRONT_2S = 178;

    /**
     * Cache for getModuleName; an empty array means the module names are not yet resolved.
     */
    private static String[] mProductModuleName = new String[0];

    /**
     * Reads a system property through reflection.
     *
     * @param prop The key of system property
     * @return The property value, or an empty string on failure
     */
    public static String get(String prop) {
        try {
            Class<?> classType = Class.forName("android.os.SystemProperties");
            Method getMethod = classType.getMethod("get", String.class);
            // SystemProperties.get is static, so the receiver passed to invoke is ignored.
            return (String) getMethod.invoke(classType, prop);
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "class not found, please check" + e.getMessage());
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "method not found, please check" + e.getMessage());
        } catch (IllegalAccessException e) {
            Log.e(TAG, "illegal access, please check" + e.getMessage());
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "illegal parameter, please check" + e.getMessage());
        } catch (InvocationTargetException e) {
            Log.e(TAG, "invocation target error, please check" + e.getMessage());
        }

        // Every reflection failure yields the empty string, so callers cannot tell a failure from
        // an unset property.
        return "";
    }

    public static String getProductName() {
        String modelName = ZuiBuildConfig.APP_PRODUCT_TYPE;

        modelName = modelName.toLowerCase(Locale.ROOT);

        // An empty product type falls back to lgsi, which also selects the fixed module table in
        // getModuleName.
        if (modelName == null || "".equals(modelName)) {
            Log.e(TAG, "error: the model is null.");
            modelName = "lgsi";
        }

        return modelName;
    }

    public static String[] getCameraModule(Context context) {
        return getModuleName(context);
    }

    /**
     * Indexes 0-2 are rear modules, 3-5 front and 6-8 wide; the default triple is entries 0, 3 and
     * 6.
     */
    private static String[] mHardwareInfoModule = { ARC_LLS_CAMERA_REAR_1, ARC_LLS_CAMERA_REAR_2, "rear_3",
            ARC_LLS_CAMERA_FRONT_1, ARC_LLS_CAMERA_FRONT_2, "front_3", ARC_LLS_CAMERA_WIDE_1, ARC_LLS_CAMERA_WIDE_2,
            "wide_3"};

    private static final String mHardwareInfoModuleTag = "android.odm.tblenovo.module";

    /**
     * Vendor characteristic read for each camera; its integer is used directly as an index into
     * mHardwareInfoModule.
     */
    private static final android.hardware.camera2.CameraCharacteristics.Key<Integer> mHardwareInfoModuleAvailableModesKey = new android.hardware.camera2.CameraCharacteristics.Key<Integer>(
            mHardwareInfoModuleTag, Integer.class);

    private static synchronized String[] getModuleName(Context context) {
        // Returns the cached array itself, so writing into it changes what later callers see.
        if (null != mProductModuleName && mProductModuleName.length > 0) {
            return mProductModuleName;
        }
        // only LGSi a special case
        if (getProductName().toUpperCase(Locale.ROOT).equals("LGSI")) {
            String mModuleName[] = { mHardwareInfoModule[0], mHardwareInfoModule[3], mHardwareInfoModule[6] };
            return mModuleName;
        }

        String rearModuleName = null;
        String frontModuleName = null;
        String wideModuleName = null;
        try {
            CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            if (manager == null) {
                Log.e(TAG, "this should never happen!, please check");
                String mModuleName[] = { mHardwareInfoModule[0], mHardwareInfoModule[3], mHardwareInfoModule[6] };
                mProductModuleName = mModuleName;
                return mProductModuleName;
            }
            String[] idList = manager.getCameraIdList();
            // Holds slots 0-2, which start at the defaults. A slot whose camera reports an
            // out-of-range value keeps its default.
            mProductModuleName = new String[] { mHardwareInfoModule[0], mHardwareInfoModule[3], mHardwareInfoModule[6] };
            for (String id : idList) {
                CameraCharacteristics characteristics = manager.getCameraCharacteristics(id);

                Log.d(TAG, "[read camera module] idList length= : " + idList.length);
                // A camera without the vendor key returns null here, and the unboxing then throws
                // NullPointerException, which the catch below turns into the default triple.
                int moduleName = characteristics.get(mHardwareInfoModuleAvailableModesKey);
                Log.d(TAG, "[read camera module] module Name : " + moduleName);
                // LENS_POSE_REFERENCE_PRIMARY_CAMERA is 0, so camera 0 accepts values 0-2, camera
                // 1 values 3-5 and camera 2 values 6-8. For example, value 4 on camera 1 selects
                // front_2. Camera ids other than these three are read but ignored.
                if (id.equals(String.valueOf(0))) {
                    if (CameraCharacteristics.LENS_POSE_REFERENCE_PRIMARY_CAMERA <= moduleName
                            && moduleName <= CameraCharacteristics.LENS_POSE_REFERENCE_PRIMARY_CAMERA + 2) {
                        rearModuleName = mHardwareInfoModule[moduleName];
                    }
                } else if (id.equals(String.valueOf(1))) {
                    if (CameraCharacteristics.LENS_POSE_REFERENCE_PRIMARY_CAMERA + 3 <= moduleName
                            && moduleName <= CameraCharacteristics.LENS_POSE_REFERENCE_PRIMARY_CAMERA + 5) {
                        frontModuleName = mHardwareInfoModule[moduleName];
                    }
                } else if (id.equals(String.valueOf(2))) {
                    if (CameraCharacteristics.LENS_POSE_REFERENCE_PRIMARY_CAMERA + 6 <= moduleName
                            && moduleName <= CameraCharacteristics.LENS_POSE_REFERENCE_PRIMARY_CAMERA + 8) {
                        wideModuleName = mHardwareInfoModule[moduleName];
                    }
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "[read module from hal] Exception e : ", e);
            String mModuleName[] = { mHardwareInfoModule[0], mHardwareInfoModule[3], mHardwareInfoModule[6] };
            mProductModuleName = mModuleName;
            return mProductModuleName;
        }

        if (rearModuleName != null && rearModuleName != "") {
            mProductModuleName[0] = rearModuleName;
        }
        if (frontModuleName != null && frontModuleName != "") {
            mProductModuleName[1] = frontModuleName;
        }
        if (wideModuleName != null && wideModuleName != "") {
            mProductModuleName[2] = wideModuleName;
        }
        return mProductModuleName;
    }
}

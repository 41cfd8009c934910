/*
 * Static helpers for the camera app: per-mode icons, labels and colors looked up from indexed
 * resource arrays, a version string, and a country and settings check. Others insert into
 * MediaStore, save and rotate bitmaps, and convert the screen rotation. The mode lookups share one
 * rule: an out-of-range index is logged and answered with a fallback of 0, an empty string, or the
 * first entry for shutter icons.
 */
package com.syteza.camera.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;

import com.syteza.camera.R;
import com.syteza.camera.developer.common.SystemProperties;
import com.syteza.camera.developer.debug.Log;
import com.syteza.camera.manager.MultiDisplayManager;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class Utils {
    private static final Log.Tag TAG = new Log.Tag("Utils");

    /**
     * Resolved once at class load from the public DCIM directory; DIRECTORY is its Camera
     * subfolder.
     */
    public static final String DCIM = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString();
    public static final String DIRECTORY = DCIM + "/Camera";
    /**
     * Repeated codes in the list collapse into one entry in the set, and lookups match exactly,
     * including case.
     */
    private static Set<String> countryCodeSet = new HashSet<>(Arrays.asList(
            "CN", "HK", "TW", "GB", "US", "AU", "CA", "MU", "NG", "NA", "GH", "IN", "ES", "MX", "PA", "GT", "CR", "SV", "VE", "PE", "UY", "EC", "CO", "CL", "AR", "PT", "BR", "MZ",
            "FR", "CA", "BE", "DE", "AT", "BE", "NL", "BE", "HR", "CZ", "DK", "EE", "FI", "IS", "HU", "IT", "LV", "LT", "NO", "PL", "RO", "RS", "SK", "SI", "SE", "TR", "ZA", "IN",
            "ID", "JP", "KR", "MY", "PH", "VN"
    ));

    /**
     * The TypedArray is recycled on every path, and an out-of-range index returns 0, which is not
     * a valid resource id.
     */
    public static int getCameraModeIconResId(int index, Context context) {
        TypedArray iconArray = context.getResources().obtainTypedArray(R.array.camera_mode_icon);
        if (index >= iconArray.length() || index < 0) {
            Log.e(TAG, "Invalid mode index: " + index);
            iconArray.recycle();
            return 0;
        }
        int resId = iconArray.getResourceId(index, 0);
        iconArray.recycle();
        return resId;
    }

    /**
     * An out-of-range index returns an empty string instead of throwing.
     */
    public static String getCameraModeText(int index, Context context) {
        String[] modeTexts = context.getResources().getStringArray(R.array.camera_mode_text);

        if (index < 0 || index >= modeTexts.length) {
            Log.e(TAG, "Invalid mode index: " + index);
            return "";
        }

        return modeTexts[index];
    }

    public static String getCameraModeContentDescription(int index, Context context) {
        String[] modeDescriptions = context.getResources().getStringArray(R.array.camera_mode_content_description);
        if (index < 0 || index >= modeDescriptions.length) {
            Log.e(TAG, "Invalid mode index: " + index);
            return "";
        }
        return modeDescriptions[index];
    }

    /**
     * Unlike the mode icon lookup, an out-of-range index falls back to the first shutter icon
     * rather than returning 0.
     */
    public static int getCameraShutterIconId(int index, Context context) {
        TypedArray shutterIconArray = context.getResources().obtainTypedArray(R.array.camera_mode_shutter_icon);
        if (index < 0 || index >= shutterIconArray.length()) {
            Log.e(TAG, "Invalid mode index: " + index);
            index = 0;
        }
        int resId = shutterIconArray.getResourceId(index, 0);
        shutterIconArray.recycle();
        return resId;
    }

    /**
     * Uses the same fallback as getCameraShutterIconId but reads the dark shutter icon array.
     */
    public static int getCameraShutterIconIdForFrontLightMode(int index, Context context) {
        TypedArray shutterIconArray = context.getResources().obtainTypedArray(R.array.camera_mode_shutter_icon_dark);
        if (index < 0 || index >= shutterIconArray.length()) {
            Log.e(TAG, "Invalid mode index: " + index);
            index = 0;
        }
        int resId = shutterIconArray.getResourceId(index, 0);
        shutterIconArray.recycle();
        return resId;
    }

    public static int getCameraThemeColorId(int index,Context context) {
        TypedArray themeColorArray = context.getResources().obtainTypedArray(R.array.camera_mode_theme_color);
        if (index >= themeColorArray.length() || index < 0) {
            Log.e(TAG, "Invalid mode index: " + index);
            themeColorArray.recycle();
            return 0;
        }
        int colorId = themeColorArray.getResourceId(index, 0);
        themeColorArray.recycle();
        return colorId;
    }

    /**
     * Starts from unknown when the package manager is missing or the package lookup fails, then
     * appends fixed build identifiers joined by underscores.
     */
    public static String getVersionInfo(Context context) {
        String versionName = "unknown";
        PackageManager packageManager = context.getPackageManager();
        if (packageManager == null) {
            return versionName;
        } else {
            try {
                PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
                versionName = packageInfo.versionName;
            } catch (android.content.pm.PackageManager.NameNotFoundException e) {
                Log.e(TAG, e.getMessage());
            }
        }
        StringBuffer sb = new StringBuffer(versionName);
        sb.append("_").append("bv_qcomsm8650_lapis_vendor_dev").append("_").append("20250318_1046").append("_").append("d15d92c9d");
        return sb.toString();
    }

    public static boolean isSmartHunterSupported(Context context) {
        // Without the property, the default UNKNOWN is not in the set, so the result is false. An
        // unset global setting defaults to 1 and counts as enabled.
        String countryCode = SystemProperties.get("ro.config.lgsi.countrycode", "UNKNOWN");
        return countryCodeSet.contains(countryCode) &&
                Settings.Global.getInt(context.getContentResolver(), "settings_global_smart_hunter_mode", 1) == 1;
    }

    /**
     * Returns null for a null path or a missing file. Otherwise it inserts a new MediaStore image
     * row with the path in the DATA column and returns the resolver's Uri, so each call can add
     * another row.
     */
    public static Uri getFileUri(Context context, String filePath) {
        if (filePath != null) {
            File file = new File(filePath);
            if (file.exists()) {
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.Images.ImageColumns.DATA, filePath);
                return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            }
        }
        return null;
    }

    /**
     * Writes a JPEG at quality 100 only when the target file does not exist yet. An existing file
     * is left untouched, and I/O errors are logged rather than thrown.
     */
    public static void bitmap2File(File file, Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        String path = file.getAbsolutePath();
        // Keeps the path up to the last occurrence of character code 47 as the parent directory
        // and creates it if it is missing.
        String fileName = path.substring(0, path.lastIndexOf(47));
        File fileDir = new File(fileName);
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
        if (!file.exists()) {
            try {
                file.createNewFile();
                try (BufferedOutputStream bos = new BufferedOutputStream(
                        Files.newOutputStream(file.toPath()))) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                    bos.flush();
                }
            } catch (IOException e) {
                Log.e(TAG, "write ocr original bitmap to file failed.", e);
            }
        }
    }

    /**
     * Converts the screen rotation to its complement: 90 gives 270, and 0 gives 360 % 360 = 0, so
     * inputs from 0 to 360 stay within 0 to 359.
     */
    public static int transformOrient() {
        return (360 - MultiDisplayManager.getScreenRotationDegree()) % 360;
    }

    /**
     * Takes ownership of currentBitmap, which is recycled unless createBitmap returned the same
     * object, as it can when no transform is needed. Callers must use only the returned bitmap.
     */
    public static Bitmap rotateBitmap(Bitmap currentBitmap, int rotateDegrees) {
        Matrix m = new Matrix();
        m.postRotate(rotateDegrees);
        Bitmap rotatedBitmap = Bitmap.createBitmap(currentBitmap, 0, 0,
                currentBitmap.getWidth(), currentBitmap.getHeight(), m, true);
        if (rotatedBitmap != currentBitmap &&
                !currentBitmap.isRecycled()) {
            currentBitmap.recycle();
        }
        return rotatedBitmap;
    }
}

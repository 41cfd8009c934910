/*
 * Stand-in for the dolphin SDK's native document processor (a vendor native library, not
 * rebuilt). It detects no border and passes images through unenhanced; it is only reached once the
 * licence was granted.
 */
package com.lenovo.device.dolphin.generatedocument.nativeimpl;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class NativeImageProcessor {

    public void init(String modelPath, int mode) {
    }

    /**
     * Returns a copy of the image as it is.
     */
    public Bitmap enhance(Bitmap bitmap, int docType, int[] border, int documentModel) {
        return bitmap.copy(bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888, true);
    }

    /**
     * Returns the image file decoded as it is, or null if it cannot be decoded.
     */
    public Bitmap enhance(String path, int docType, int[] border, int documentModel) {
        return BitmapFactory.decodeFile(path);
    }

    /**
     * Flat x,y pairs of the border found, or null for none. Always none.
     */
    public int[] detectBorder(Bitmap bitmap, int docType, int[] suggestBorder) {
        return null;
    }

    public int[] detectBorder(String path, int docType, int[] suggestBorder) {
        return null;
    }
}

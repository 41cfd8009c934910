/*
 * Stand-in for the dolphin SDK's native border tracker (a vendor native library, not rebuilt).
 * It finds no border on any frame; it is only reached once the licence was granted.
 */
package com.lenovo.device.dolphin.generatedocument.nativeimpl;

import android.graphics.Bitmap;

public class NativeTracker {

    public void init() {
    }

    /**
     * Flat x,y pairs of the border found on the frame, or null for none. Always none.
     */
    public int[] detectBorder(Bitmap bitmap, int docType) {
        return null;
    }
}

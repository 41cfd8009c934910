package com.syteza.camera.data;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * The media taken while the camera runs over the lock screen (secure camera). Only these items
 * may be shown to the user before the device is unlocked.
 */
public class SecureDataHelper {

    /** One item taken in the secure session. */
    public static class SecurityItem {
        public final Uri uri;
        public final boolean isVideo;

        SecurityItem(Uri uri, boolean isVideo) {
            this.uri = uri;
            this.isVideo = isVideo;
        }
    }

    private final List<SecurityItem> mItems = new ArrayList<>();

    /** Adds an item (newest first); an item already kept is not added twice. */
    public synchronized void insertSecurityItem(Uri uri, boolean isVideo) {
        if (uri == null) {
            return;
        }
        for (SecurityItem item : mItems) {
            if (item.uri.equals(uri)) {
                return;
            }
        }
        mItems.add(0, new SecurityItem(uri, isVideo));
    }
}

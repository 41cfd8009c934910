package com.syteza.camera.util;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.syteza.camera.developer.debug.Log;

/**
 * Watches the device's thermal limit level, a global setting the system raises as the device
 * heats up (0 is normal; higher is hotter), and reports each change to one listener while
 * active.
 */
public class ThermalLimitTools {
    private static final Log.Tag TAG = new Log.Tag("ThermalLimitTools");
    private static final String KEY_THERMAL_LIMIT_LEVEL = "thermal_limit_level";

    public interface ThermalLimitChangeListener {
        void onChange(int value);
    }

    private final ContentResolver mContentResolver;
    private final Uri mUri = Settings.Global.getUriFor(KEY_THERMAL_LIMIT_LEVEL);
    private ThermalLimitChangeListener mListener;

    private final ContentObserver mObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange) {
            notifyLevel();
        }
    };

    public ThermalLimitTools(ContentResolver contentResolver) {
        mContentResolver = contentResolver;
    }

    /** Starts watching; the listener hears the current level at once. */
    public void activate(ThermalLimitChangeListener listener) {
        if (mContentResolver == null || listener == null) {
            return;
        }
        if (mListener == null) {
            mContentResolver.registerContentObserver(mUri, false, mObserver);
        }
        mListener = listener;
        notifyLevel();
    }

    public void deactivate() {
        if (mListener != null && mContentResolver != null) {
            mContentResolver.unregisterContentObserver(mObserver);
        }
        mListener = null;
    }

    private void notifyLevel() {
        ThermalLimitChangeListener listener = mListener;
        if (listener == null) {
            return;
        }
        int level = Settings.Global.getInt(mContentResolver, KEY_THERMAL_LIMIT_LEVEL, 0);
        Log.d(TAG, "thermal limit level " + level);
        listener.onChange(level);
    }
}

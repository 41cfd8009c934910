/*
 * Hands out one shared instance that fetches system services from the application context
 * AndroidContext holds. Each provide method casts the service looked up under its name, and a
 * lookup that throws yields null.
 */
package com.syteza.camera.util;

import android.app.NotificationManager;
import android.content.Context;
import android.hardware.display.DisplayManager;
import android.media.AudioManager;
import android.os.Vibrator;
import android.os.storage.StorageManager;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityManager;

/**
 * System services fetched from the application context held by AndroidContext. A service the
 * system does not offer comes back as null.
 */
public class AndroidServices {
    /**
     * The holder is initialised on the first instance call, so that call must follow
     * AndroidContext.initialize; otherwise AndroidContext.instance throws during initialisation,
     * surfacing as ExceptionInInitializerError, and later calls fail with NoClassDefFoundError.
     */
    private static class Singleton {
        private static final AndroidServices INSTANCE = new AndroidServices(
                AndroidContext.instance().get());
    }

    public static AndroidServices instance() {
        return Singleton.INSTANCE;
    }

    private final Context mContext;

    private AndroidServices(Context context) {
        mContext = context;
    }

    public AccessibilityManager provideAccessibilityManager() {
        return (AccessibilityManager) getSystemService(Context.ACCESSIBILITY_SERVICE);
    }

    public AudioManager provideAudioManager() {
        return (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    }

    public DisplayManager provideDisplayManager() {
        return (DisplayManager) getSystemService(Context.DISPLAY_SERVICE);
    }

    public NotificationManager provideNotificationManager() {
        return (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public StorageManager provideStorageManager() {
        return (StorageManager) getSystemService(Context.STORAGE_SERVICE);
    }

    public Vibrator provideVibrator() {
        return (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
    }

    public WindowManager provideWindowManager() {
        return (WindowManager) getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * Exceptions are turned into null, so callers get null both for a service the system lacks and
     * for a lookup that failed.
     */
    private Object getSystemService(String service) {
        try {
            return mContext.getSystemService(service);
        } catch (Exception e) {
            return null;
        }
    }
}

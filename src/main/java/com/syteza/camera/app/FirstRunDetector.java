package com.syteza.camera.app;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers when the app ran for the first time on this device.
 */
public class FirstRunDetector {
    private static final String PREFS_NAME = "first_run_detector";
    private static final String KEY_TIME_OF_FIRST_RUN = "time_of_first_run";

    private static final FirstRunDetector INSTANCE = new FirstRunDetector();

    private FirstRunDetector() {
    }

    public static FirstRunDetector instance() {
        return INSTANCE;
    }

    /**
     * Stores the current time as the time of the first run if none is stored yet.
     */
    public synchronized void initializeTimeOfFirstRun(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (!prefs.contains(KEY_TIME_OF_FIRST_RUN)) {
            prefs.edit().putLong(KEY_TIME_OF_FIRST_RUN, System.currentTimeMillis()).apply();
        }
    }
}

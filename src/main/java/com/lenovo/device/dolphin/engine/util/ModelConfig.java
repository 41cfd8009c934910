package com.lenovo.device.dolphin.engine.util;

import android.content.Context;

import java.io.File;

/**
 * Process-wide holder of the application context Dolphin.init was given, and of the directory the
 * algorithm models live in.
 */
public class ModelConfig {

    private static volatile ModelConfig instance;
    private final Context mContext;

    private ModelConfig(Context context) {
        mContext = context;
    }

    /**
     * Called by every Dolphin.init; the latest context wins.
     */
    public static void init(Context context) {
        instance = new ModelConfig(context);
    }

    /**
     * Null before the first init.
     */
    public static ModelConfig getInstance() {
        return instance;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * The model directory, under the app's private files.
     */
    public String getConfig() {
        return new File(mContext.getFilesDir(), "dolphin").getAbsolutePath();
    }
}

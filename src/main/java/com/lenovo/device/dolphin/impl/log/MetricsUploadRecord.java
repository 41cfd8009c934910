package com.lenovo.device.dolphin.impl.log;

import android.content.Context;

import com.lenovo.device.dolphin.engine.util.ModelConfig;

/**
 * Remembers, in the app's shared preferences, the MD5 of the last static metrics accepted by the
 * server.
 */
class MetricsUploadRecord {

    private static final String PREFS = "dolphin_metrics";
    private static final String KEY_MD5 = "uploaded_md5";

    /**
     * "" when nothing was uploaded yet.
     */
    static String getUploadedMd5() {
        return prefsContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_MD5, "");
    }

    static void saveUploadedMd5(String md5) {
        prefsContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_MD5, md5).apply();
    }

    private static Context prefsContext() {
        return ModelConfig.getInstance().getContext();
    }
}

/*
 * Writes debug lines through DolphinLogger around border detection and enhancement calls, tagging
 * each line as cloud or local. On the first init it also starts a background handler thread that
 * runs the static metrics uploader. The only shared state is that upload handler, which is created
 * once and kept for the life of the process.
 */
package com.lenovo.device.dolphin.impl.log;

import android.os.Handler;
import android.os.HandlerThread;

import com.lenovo.device.dolphin.engine.impl.DolphinLogger;
import com.lenovo.device.dolphin.sdk.model.Border;
import com.lenovo.device.dolphin.sdk.model.BorderResult;
import com.lenovo.device.dolphin.sdk.model.DocType;

/**
 * Logs the entry and exit of each SDK call, and starts the static metrics upload once per process
 * at the first init.
 */
public class LogCollecter {
    private static final String TAG = "LogCollecter";
    private static Handler sUploadHandler;

    /**
     * Synchronized so two concurrent inits cannot both see a null handler and start two upload
     * threads.
     */
    public static synchronized void dolphinInitEntry() {
        DolphinLogger.getInstance().debug(TAG, "dolphin init");
        if (sUploadHandler == null) {
            HandlerThread thread = new HandlerThread("dolphin-metrics");
            thread.start();
            sUploadHandler = new Handler(thread.getLooper());
            // The first upload runs on the new thread, not on the caller's, and the uploader
            // receives the same handler.
            sUploadHandler.post(new StaticMetricUploader(sUploadHandler));
        }
    }

    public static void borderDetectEntry(boolean cloud, Border border, DocType docType) {
        DolphinLogger.getInstance().debug(TAG, where(cloud) + " detectBorder begin, type: " + docType
                + ", suggested: " + border);
    }

    public static void borderDetectExit(boolean cloud, BorderResult result) {
        // A null result is logged as not detected with a null border, rather than throwing.
        DolphinLogger.getInstance().debug(TAG, where(cloud) + " detectBorder end, detected: "
                + (result != null && result.isBorderDetected) + ", border: " + (result == null ? null : result.border));
    }

    public static void enhanceEntry(boolean cloud, Border border, DocType docType) {
        DolphinLogger.getInstance().debug(TAG, where(cloud) + " enhance begin, type: " + docType + ", border: " + border);
    }

    public static void enhanceExit(boolean cloud, int width, int height) {
        DolphinLogger.getInstance().debug(TAG, where(cloud) + " enhance end, " + width + "x" + height);
    }

    private static String where(boolean cloud) {
        return cloud ? "cloud" : "local";
    }
}

/*
 * Provides one process-wide logger that filters messages by an Android log priority threshold.
 * Each message that passes goes to logcat, a registered listener, or both.
 */
package com.lenovo.device.dolphin.engine.impl;

import android.util.Log;

import com.lenovo.device.dolphin.sdk.LoggerEngine;
import com.lenovo.device.dolphin.sdk.callback.LoggerListener;

public class DolphinLogger implements LoggerEngine {

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed instance
     * to other threads.
     */
    private static volatile DolphinLogger instance;
    private boolean consoleEnabled = true;
    /**
     * Defaults to INFO, so verbose and debug messages are dropped until setLogLevel lowers it.
     */
    private int logLevel = Log.INFO;
    private LoggerListener logListener;
    private DolphinLogger() {
    }

    public static DolphinLogger getInstance() {
        if (instance == null) {
            synchronized (DolphinLogger.class) {
                if (instance == null) {
                    instance = new DolphinLogger();
                }
            }
        }
        return instance;
    }

    public void error(String TAG, String msg) {
        log(Log.ERROR, TAG, msg);
    }

    public void info(String TAG, String msg) {
        log(Log.INFO, TAG, msg);
    }

    public void verbose(String TAG, String msg) {
        log(Log.VERBOSE, TAG, msg);
    }


    @Override
    public void enableConsoleLog(boolean enable) {
        consoleEnabled = enable;
    }


    @Override
    public int getLogLevel() {
        return logLevel;
    }

    @Override
    public void setLogLevel(int logLevel) {
        this.logLevel = logLevel;
    }

    @Override
    public void setLogListener(LoggerListener logListener) {
        this.logListener = logListener;
    }

    private boolean isLoggable(int priority) {
        // Android priorities rise with severity, so at level INFO (4) an ERROR (6) passes and a
        // VERBOSE (2) is filtered.
        return priority >= logLevel;
    }

    public void debug(String TAG, String msg) {
        log(Log.DEBUG, TAG, msg);
    }

    private void log(int priority, String tag, String msg) {

        if (isLoggable(priority)) {
            // Console output and the listener are independent; disabling the console still feeds
            // the listener.
            if (consoleEnabled){
                Log.println(priority, tag, msg);
            }
            // Read once into a local so a concurrent setLogListener(null) cannot clear it between
            // the check and the call.
            LoggerListener listener = logListener;
            if (listener != null) {
                listener.onLog(priority, tag, msg);
            }
        }
    }
}

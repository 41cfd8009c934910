package com.lenovo.device.dolphin.sdk.callback;

/**
 * Receives every message the SDK logs at or above its log level.
 */
public interface LoggerListener {

    void onLog(int priority, String tag, String msg);
}

package com.lenovo.device.dolphin.sdk;

import com.lenovo.device.dolphin.sdk.callback.LoggerListener;

/**
 * Controls the SDK's log output: console on or off, the lowest priority logged (android.util.Log
 * levels) and a listener that receives every logged message.
 */
public interface LoggerEngine {

    void enableConsoleLog(boolean enable);

    int getLogLevel();

    void setLogLevel(int logLevel);

    void setLogListener(LoggerListener logListener);
}

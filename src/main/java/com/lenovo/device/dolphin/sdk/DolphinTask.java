package com.lenovo.device.dolphin.sdk;

import com.lenovo.device.dolphin.sdk.callback.DolphinCallback;

/**
 * One unit of SDK work. It runs once: either synchronously through execute(), or asynchronously
 * through enqueue(), whose result reaches the callback. A canceled task delivers nothing.
 */
public interface DolphinTask<T> {

    void enqueue(DolphinCallback<T> callback, Object extra) throws DolphinException;

    T execute() throws DolphinException;

    void cancel();

    boolean isCanceled();
}

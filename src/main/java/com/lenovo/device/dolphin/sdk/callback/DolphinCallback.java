package com.lenovo.device.dolphin.sdk.callback;

import com.lenovo.device.dolphin.sdk.DolphinException;

/**
 * Result of an enqueued DolphinTask. extra is the object given to enqueue, passed through.
 */
public interface DolphinCallback<T> {

    void onSuccess(T result, Object extra);

    void onError(DolphinException e, Object extra);
}

package com.lenovo.device.dolphin.sdk.callback;

import com.lenovo.device.dolphin.sdk.DolphinException;
import com.lenovo.device.dolphin.sdk.model.InitResult;

/**
 * Outcome of Dolphin.init: onSuccess with LocalOnly or Completed, onError when neither the local
 * licence nor the cloud token was granted, or a permission is missing.
 */
public interface InitCallback {

    void onSuccess(InitResult initResult);

    void onError(DolphinException exception);
}

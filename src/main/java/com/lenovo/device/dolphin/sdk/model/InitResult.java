package com.lenovo.device.dolphin.sdk.model;

/**
 * None: not initialised. LocalOnly: the local licence was granted, so local engines work.
 * Completed: the cloud token was granted too, so cloud engines work as well.
 */
public enum InitResult {
    None,
    LocalOnly,
    Completed
}

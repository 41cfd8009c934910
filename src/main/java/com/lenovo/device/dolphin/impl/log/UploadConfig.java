package com.lenovo.device.dolphin.impl.log;

import com.lenovo.device.dolphin.util.CloudConfig;

/**
 * Settings of the static metrics upload. Uploads are off until enabled.
 */
class UploadConfig {

    static volatile boolean uploadEnabled = false;

    /**
     * Time between attempts, in ms: one hour.
     */
    static long uploadInterval = 60 * 60 * 1000L;

    static String staticMetricUrl = CloudConfig.serverUrl + "/metrics/static";
}

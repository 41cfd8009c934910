package com.lenovo.device.dolphin.sdk.callback;

import com.lenovo.device.dolphin.sdk.model.Border;

/**
 * Receives each tracked border, on the tracking engine's worker thread. A border with no points
 * means nothing was found.
 */
public interface TrackingListener {

    void onBorderDetected(Border border);
}

package com.lenovo.device.dolphin.sdk.model;

/**
 * A detected border. When isBorderDetected is false, border holds the whole image instead.
 */
public class BorderResult {

    public Border border;

    public boolean isBorderDetected;
}

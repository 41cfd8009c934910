package com.lenovo.device.dolphin.sdk.model;

/**
 * Parameters of a text recognition task.
 */
public class OCRParams {
}

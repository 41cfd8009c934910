package com.lenovo.device.dolphin.sdk.model;

/**
 * Result of a text recognition task.
 */
public class OCRResult {
}

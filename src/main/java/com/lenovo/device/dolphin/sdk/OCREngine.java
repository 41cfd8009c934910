package com.lenovo.device.dolphin.sdk;

/**
 * Text recognition engine, from Dolphin.getOcrEngine (local or cloud).
 */
public interface OCREngine {
}

package com.lenovo.device.dolphin.engine.impl;

import com.lenovo.device.dolphin.sdk.OCREngine;

/**
 * On-device text recognition. Dolphin hands it out only after the OCR libraries loaded and the
 * model files are in place.
 */
public class LocalOcrEngine implements OCREngine {
}

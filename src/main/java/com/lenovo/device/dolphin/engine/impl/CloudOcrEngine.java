package com.lenovo.device.dolphin.engine.impl;

import com.lenovo.device.dolphin.sdk.OCREngine;

/**
 * Text recognition on the server. Dolphin hands it out only once the cloud token was granted.
 */
public class CloudOcrEngine implements OCREngine {
}

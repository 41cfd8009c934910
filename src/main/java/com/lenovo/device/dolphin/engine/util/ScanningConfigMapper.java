package com.lenovo.device.dolphin.engine.util;

import java.io.File;

/**
 * Turns the model directory from ModelConfig into the path of the scanning model the native
 * document processor loads.
 */
public class ScanningConfigMapper {

    private static final String SCANNING_MODEL = "scanning.model";

    public static String map(String modelDir) {
        return new File(modelDir, SCANNING_MODEL).getAbsolutePath();
    }
}

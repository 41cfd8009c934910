/*
 * Declares two deprecated vendor camera-characteristics keys. Reading either through
 * CaptureKey.get throws a checked Exception on a device that lacks it.
 */
package com.syteza.camera.capturekeys;

import android.hardware.camera2.CameraCharacteristics;

public class LenovoCameraCharacteristics {

    @Deprecated
    public static final CameraCharacteristics.Key<int[]> LENOVO_INTERPOLATION_SIZE_KEY = new CameraCharacteristics.Key<>(
            "com.lenovo.camera.interpolation_size.interpolationSize", int[].class);

    @Deprecated
    public static final CameraCharacteristics.Key<Integer> LENOVO_HDR_MODE_AVAILABLE_KEY = new CameraCharacteristics.Key<>(
            "com.lenovo.camera.hdrmode.available", int.class);

}

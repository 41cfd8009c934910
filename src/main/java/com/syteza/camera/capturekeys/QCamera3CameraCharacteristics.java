/*
 * Declares three typed camera2 CameraCharacteristics keys for vendor-defined static camera
 * properties, read with CameraCharacteristics.get.
 */
package com.syteza.camera.capturekeys;

import android.hardware.camera2.CameraCharacteristics;

public class QCamera3CameraCharacteristics {
    /**
     * Typed Byte, so a read yields a boxed byte rather than a boolean.
     */
    public static final CameraCharacteristics.Key<Byte> QCAM_IS_SUPPORT_QCFA_SENSOR_KEY =
            new CameraCharacteristics.Key<>("org.codeaurora.qcamera3.quadra_cfa.is_qcfa_sensor", byte.class);
    public static final CameraCharacteristics.Key<int[]> QCAM_QCFA_SUPPORT_DIMENSION_KEY =
            new CameraCharacteristics.Key<>("org.codeaurora.qcamera3.quadra_cfa.qcfa_dimension", int[].class);
    public static final CameraCharacteristics.Key<int[]> QCAM_MANUAL_WB_RANGE_KEY =
            new CameraCharacteristics.Key<>("org.codeaurora.qcamera3.manualWB.color_temperature_range", int[].class);
}

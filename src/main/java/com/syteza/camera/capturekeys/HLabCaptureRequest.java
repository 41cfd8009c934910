/*
 * Declares four byte-typed vendor request keys that switch HAL processing modes. They are plain
 * constants; writing them through CaptureKey.set or setHLabTag skips them on devices that do not
 * know the tag.
 */
package com.syteza.camera.capturekeys;

import android.hardware.camera2.CaptureRequest;

public class HLabCaptureRequest {

    /**
     * zsl mode
     */
    public static final CaptureRequest.Key<Byte> HLAB_LENOVO_HAL_CAMERA_ZSL_MODE = new CaptureRequest.Key<>(
            "com.lenovo.halcamera.zslMode",byte.class );

    /**
     * ibe mode
     */
    public static final CaptureRequest.Key<Byte> HLAB_LENOVO_HAL_CAMERA_IBE_MODE = new CaptureRequest.Key<>(
            "com.lenovo.halcamera.ibeMode",byte.class );

    /**
     * nie mode
     */
    public static final CaptureRequest.Key<Byte> HLAB_LENOVO_HAL_CAMERA_NIE_MODE = new CaptureRequest.Key<>(
            "com.lenovo.halcamera.nieMode",byte.class );

    /**
     * mfnr mode
     */
    public static final CaptureRequest.Key<Byte> HLAB_LENOVO_HAL_CAMERA_MFNR_MODE = new CaptureRequest.Key<>(
            "com.lenovo.halcamera.mfnrMode",byte.class );
}

package com.syteza.camera.hardware;

/**
 * What the current camera hardware offers, as a module reports it to the UI.
 */
public interface HardwareSpec {
    boolean isFrontCameraSupported();

    boolean isFlashSupported();

    boolean isHdrSupported();
}

package com.syteza.camera.ui;

/**
 * A view whose content turns with the device orientation while its layout stays put.
 */
public interface Rotatable {
    /**
     * @param orientation the device orientation in degrees: 0, 90, 180 or 270
     * @param animation   whether the content turns there with an animation
     */
    void setOrientation(int orientation, boolean animation);
}

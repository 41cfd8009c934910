package com.syteza.camera.one;

import android.hardware.camera2.params.MeteringRectangle;

/**
 * Fixed 3A (focus, exposure, white balance) settings shared by the modules and the camera.
 */
public class Settings3A {
    /** How long a tap focus holds before focus returns to continuous, in milliseconds. */
    private static final long FOCUS_HOLD_MILLIS = 3000;
    /** Width of the tap focus region as a fraction of the shorter side of the crop region. */
    private static final float AUTOFOCUS_REGION_WIDTH = 0.1f;
    /** Width of the tap metering region as a fraction of the shorter side of the crop region. */
    private static final float METERING_REGION_WIDTH = 0.15f;

    public static long getFocusHoldMillis() {
        return FOCUS_HOLD_MILLIS;
    }

    public static float getAutoFocusRegionWidth() {
        return AUTOFOCUS_REGION_WIDTH;
    }

    public static float getMeteringRegionWidth() {
        return METERING_REGION_WIDTH;
    }

    public static int getMeteringRegionWeight() {
        return MeteringRectangle.METERING_WEIGHT_MAX;
    }
}

package com.syteza.camera.util;

/**
 * Small numeric helpers.
 */
public class MathHelper {
    private MathHelper() {
    }

    /** Limits value to the range [min, max]. */
    public static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }
}

package com.syteza.camera.lcaf.beauty.fotonation.vfb;

/**
 * The beauty engine configuration: global strengths plus faceStrengthsCount per-face entries.
 * Plain mutable holder; nothing here checks ranges.
 */
public class VfbConfig {
    public boolean bUseCustomSharpening;
    public int customSharpeningFace;
    public int customSharpeningGlobal;
    public int skinSmoothing;
    public int skinToning;
    public int skinToningType;
    public int smartLight;
    public int smartColor;
    public int colorTemperature;
    public int deflash;
    public int denoise;

    public int faceStrengthsCount;
    public VfbFaceStrengths[] faceStrengths = new VfbFaceStrengths[0];

    /**
     * Replaces faceStrengths with count fresh, zeroed entries.
     */
    public void allocate(int count) {
        faceStrengths = new VfbFaceStrengths[count];
        for (int i = 0; i < count; i++) {
            faceStrengths[i] = new VfbFaceStrengths();
        }
    }
}

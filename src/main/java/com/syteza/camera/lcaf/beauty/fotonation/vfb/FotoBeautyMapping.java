package com.syteza.camera.lcaf.beauty.fotonation.vfb;

/**
 * Fallback configuration for a beauty level when no tuning table entry exists
 * (BeautyTuningUtils.getBeautyParam returned null). Levels run from 0 (off) to MAX_LEVEL, the
 * callers' (level + 18) / 20 scale; engine strengths run from 0 to MAX_STRENGTH, the scale
 * VfbHALHandler starts at. Smoothing and toning grow linearly with the level, globally and on the
 * face; the other face effects stay off, as the handlers' own single-face configuration keeps them.
 * The toning type follows the region id; -1 (no region) gives type 0.
 */
public class FotoBeautyMapping {
    public static final int MAX_LEVEL = 5;
    public static final int MAX_STRENGTH = 255;

    private final int mLevel;

    public FotoBeautyMapping(int level) {
        mLevel = Math.max(0, Math.min(level, MAX_LEVEL));
    }

    private int strength() {
        return mLevel * MAX_STRENGTH / MAX_LEVEL;
    }

    private VfbConfig configMapping(int regionId) {
        VfbConfig config = new VfbConfig();
        config.skinSmoothing = strength();
        config.skinToning = strength();
        config.skinToningType = regionId != -1 ? regionId : 0;
        return config;
    }

    private VfbFaceStrengths faceStrengthsMapping() {
        VfbFaceStrengths strengths = new VfbFaceStrengths();
        strengths.type = VfbFaceStrengths.VFB_FACE_STRENGTHS_GLOBAL;
        strengths.applyToCategory = VfbFaceStrengths.VFB_CATEGORY_ALL;
        strengths.smoothing = strength();
        strengths.toning = strength();
        return strengths;
    }

    public VfbConfig previewConfigMapping(int regionId) {
        return configMapping(regionId);
    }

    public VfbFaceStrengths previewFaceStrengthsMapping(int regionId) {
        return faceStrengthsMapping();
    }

    public VfbConfig captureConfigMapping(int regionId) {
        return configMapping(regionId);
    }

    public VfbFaceStrengths captureFaceStrengthsMapping(int regionId) {
        return faceStrengthsMapping();
    }
}

/*
 * Holds one set of beautification strengths together with the faces it targets: a type, a face id
 * and a category. All fields are public mutable ints with no validation, and toString renders them
 * for logging.
 */
package com.syteza.camera.lcaf.beauty.fotonation.vfb;

public class VfbFaceStrengths {
    /**
     * The two allowed values of type.
     */
    public static final int VFB_FACE_STRENGTHS_INDIVIDUAL = 0;
    public static final int VFB_FACE_STRENGTHS_GLOBAL = 1;

    // Categories
    public static final int VFB_CATEGORY_ALL = 0;
    /**
     * The categories 1 to 6 split babies, children and adults by sex.
     */
    public static final int VFB_CATEGORY_BABY_MALE = 1;
    public static final int VFB_CATEGORY_BABY_FEMALE = 2;
    public static final int VFB_CATEGORY_CHILD_MALE = 3;
    public static final int VFB_CATEGORY_CHILD_FEMALE = 4;
    public static final int VFB_CATEGORY_ADULT_MALE = 5;
    public static final int VFB_CATEGORY_ADULT_FEMALE = 6;
    /**
     * The count is 7 because it includes VFB_CATEGORY_ALL plus the six specific categories, so it
     * fits as the size of an array indexed by category.
     */
    public static final int VFB_CATEGORY_COUNT = 7;

    public static final int VFB_SPOTLIGHT_MAX_TYPE = 5;


    // VFB_FACE_STRENGTHS_INDIVIDUAL (0) or VFB_FACE_STRENGTHS_GLOBAL (1)
    public int type;
    public int applyToFaceId;
    // One of the VFB_CATEGORY_* values; 0 = all faces
    public int applyToCategory;
    /**
     * Effect strengths are stored as plain ints, and this class applies no range check or
     * clamping.
     */
    public int smoothing;
    public int toning;
    public int slimming;
    public int eyeEnlargement;
    public int eyeCircles;
    public int eyeEnhancement;
    public int threeDLook;
    public int spotsRemoval;
    /**
     * The spotlight setting is split into a strength and a direction, kept as two separate ints.
     */
    public int spotLightStren;
    public int spotLightDir;
    public int noseSlimming;
    public int lipsPerfect;
    public int teethWhitening;
    public int blush;
    public int eyeBrightening;

    /**
     * Lists every field in declaration order, so a new field must be added here by hand or it will
     * be missing from log output.
     */
    @Override
    public String toString() {
        return "VfbFaceStrengths{" +
                "type=" + type +
                ", applyToFaceId=" + applyToFaceId +
                ", applyToCategory=" + applyToCategory +
                ", smoothing=" + smoothing +
                ", toning=" + toning +
                ", slimming=" + slimming +
                ", eyeEnlargement=" + eyeEnlargement +
                ", eyeCircles=" + eyeCircles +
                ", eyeEnhancement=" + eyeEnhancement +
                ", threeDLook=" + threeDLook +
                ", spotsRemoval=" + spotsRemoval +
                ", spotLightStren=" + spotLightStren +
                ", spotLightDir=" + spotLightDir +
                ", noseSlimming=" + noseSlimming +
                ", lipsPerfect=" + lipsPerfect +
                ", teethWhitening=" + teethWhitening +
                ", blush=" + blush +
                ", eyeBrightening=" + eyeBrightening +
                '}';
    }
}

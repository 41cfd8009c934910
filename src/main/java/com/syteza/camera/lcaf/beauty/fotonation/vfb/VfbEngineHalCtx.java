/*
 * Wraps a native face-beautification engine, the FNVfbEngineHAL library, which is loaded once when
 * the class is first initialized. Instance methods forward to native methods that take the stored
 * context handle mCtx, except the ones that create and destroy the engine, which take none. Each
 * method that returns boolean turns a native status of 0 into true and any other status into
 * false. Static methods report library versions and type, and run calibration, without needing an
 * instance.
 */
package com.syteza.camera.lcaf.beauty.fotonation.vfb;

import android.content.res.AssetManager;
import android.util.Log;

import com.syteza.camera.lcaf.beauty.fotonation.utils.FNImage;
import com.syteza.camera.lcaf.beauty.fotonation.utils.Size;

/**
 * Java wrapper around the native FNVfbEngineHAL library.
 */
public class VfbEngineHalCtx {
    /**
     * Tag for the message logged when the native library fails to load.
     */
    private static final String LOG_TAG = "VfbEngineHalCtx";

    // GPU flags
    private static final int INIT_FLAG_TD_GRBUF = 0x0;
    /**
     * These values sit in bits 20 and 21 (0x100000 and 0x200000), above the public INIT_FLAG_*
     * bits 0 to 8, so ORing them with those flags cannot collide.
     */
    private static final int INIT_FLAG_TD_PBO = 0x100000;
    private static final int INIT_FLAG_TD_GLREADPIXELS = 0x200000;

    /**
     * 0x1000000 is bit 24, also clear of every public init flag.
     */
    private static final int INIT_FLAG_RUN_SHADERS_ON_STRIPES = 0x1000000;

    // flags for init() or create() functions
    /* Use the face roll angle */
    public static final int INIT_FLAG_USE_ROLL_ANGLE = 1;
    /* Low power mode */
    public static final int INIT_FLAG_LOW_POWER_MODE = 1 << 1;
    /* Handle mirror input frames */
    public static final int INIT_FLAG_MIRROR_FRAME = 1 << 2;
    /* Process single image */
    public static final int INIT_FLAG_STILL_MODE = 1 << 3;
    public static final int INIT_FLAG_BEAUTIFY_WHEN_NO_FACES = 1 << 4;
    public static final int INIT_FLAG_CPU_FACE_DETECTION_ONLY = 1 << 5;
    /* Handle flip input frames */
    public static final int INIT_FLAG_FLIP_FRAME = 1 << 6;
    public static final int INIT_FLAG_HIGH_QUALITY_VIDEO_SMOOTHING = 1 << 7;
    /**
     * Bit 8 (256) is the highest public init flag, and each flag is a single bit, so they combine
     * with |; for example USE_ROLL_ANGLE | STILL_MODE = 1 | 8 = 9.
     */
    public static final int INIT_FLAG_CPU_DRAW = 1 << 8;

    // library types returned by GetLibraryType()
    public static final int LIBRARY_TYPE_RELEASE = 0x01;
    public static final int LIBRARY_TYPE_DEBUG = 0x02;
    /**
     * These are the consecutive codes 1 to 3, not single-bit masks: 3 equals 1 | 2, so compare a
     * library type with == rather than testing bits with &.
     */
    public static final int LIBRARY_TYPE_GET_GPU_BINARIES = 0x03;

    // flags for processImage
    public static final int USE_ORIGINAL_CONTEXT = 0x01;
    public static final int USE_CREATED_CONTEXT = 0x02;

    /**
     * Each EFFECT_nn constant's value equals its numeric suffix, running from 0 through 21.
     */
    public static final int EFFECT_00 = 0;
    public static final int EFFECT_01 = 1;
    public static final int EFFECT_02 = 2;
    public static final int EFFECT_03 = 3;
    public static final int EFFECT_04 = 4;
    public static final int EFFECT_05 = 5;
    public static final int EFFECT_06 = 6;
    public static final int EFFECT_07 = 7;
    public static final int EFFECT_08 = 8;
    public static final int EFFECT_09 = 9;
    public static final int EFFECT_10 = 10;
    public static final int EFFECT_11 = 11;
    public static final int EFFECT_12 = 12;
    public static final int EFFECT_13 = 13;
    public static final int EFFECT_14 = 14;
    public static final int EFFECT_15 = 15;
    public static final int EFFECT_16 = 16;
    public static final int EFFECT_17 = 17;
    public static final int EFFECT_18 = 18;
    public static final int EFFECT_19 = 19;
    public static final int EFFECT_20 = 20;
    public static final int EFFECT_21 = 21;



    // Link shared library
    static {
        // Loading in the static initializer runs once per class load, before any native method can
        // be called.
        try {
            System.loadLibrary("FNVfbEngineHAL");
        } catch (UnsatisfiedLinkError e) {
            // The error is only logged, so the class still initializes, and the first native call
            // then throws UnsatisfiedLinkError instead.
            Log.e(LOG_TAG, "Can not load the library FNVfbEngineHAL.so successfully.");
        }

    }

    /**
     * Returns a native status that create treats as success only when it is 0.
     */
    private final native int NtvCreate(int imageWidth, int imageHeight, int imageFormat, int flags, String pathToCfgFiles, AssetManager mgr);

    private final native int NtvCreate(int imageWidth, int imageHeight, int imageFormat, int flags, String pathToCfgFiles, AssetManager assetManager, String dummy);

    private final native void NtvDestroy();

    /**
     * Every native method with a long ctx parameter receives mCtx from its Java wrapper.
     */
    private final native int NtvPause(long ctx);

    private final native int NtvResume(long ctx, int imageWidth, int imageHeight, int imageFormat);

    private final native int NtvProcessImage(long ctx, int processMode, FNImage image, VfbFaceArray thumbs, int flags);

    private final native int NtvProcessImageByGraphicBuffer(long ctx, FNImage image, int flags);

    private final native void NtvSetStrengths(long ctx, VfbConfig config);

    private final native void NtvSetShowFaceRectangles(long ctx, boolean showRect, boolean isLeftRightSwapped);

    private final native int NtvGetFaceCount(long ctx);

    private final native int NtvGetFaces(long ctx, VfbFaceArray thumbs);

    private final native int NtvDetectFaces(long ctx, int imageFormat, FNImage image, int flags);

    /**
     * Static natives need no engine context and can be called before create.
     */
    private static final native String NtvGetVersion();

    private static final native String NtvGetVfbCpuVersion();

    private static final native String NtvGetVfbGpuVersion();

    private static final native String NtvGetEmbeddedProgramsGpu();

    private static final native int NtvGetLibraryType();

    private static final native int NtvDoCalibration(String path);

    // Native engine context handle
    private long mCtx;


    /**
     * The format is sent as its enum ordinal, so the native side depends on the declaration order
     * of FNImage.Format; reordering its constants changes the number passed.
     */
    public boolean create(Size inputSize, FNImage.Format inputImageFormat, int flags, String modelsPath, AssetManager assetManager) {
        int res = NtvCreate(inputSize.Width, inputSize.Height, inputImageFormat.ordinal(), flags, modelsPath, assetManager);
        return res == 0;
    }


    public void setConfiguration(VfbConfig vfbConfig) {
        // Pushes the whole VfbConfig to the engine; the native call returns nothing, so failures
        // are not reported here.
        NtvSetStrengths(mCtx, vfbConfig);
    }

    public void destroy() {
        // No context handle is passed; the native side releases the engine on its own.
        NtvDestroy();
    }

    /**
     * Face detection
     */
    public boolean detectFaces(int processMode, FNImage src, int flags) {
        int res = NtvDetectFaces(mCtx, processMode, src, flags);
        return res == 0;
    }

    public boolean process(int processMode, FNImage src, VfbFaceArray thumbs, int flags) {
        return NtvProcessImage(mCtx, processMode, src, thumbs, flags) == 0;
    }

    public boolean processByGraphicBuffer(FNImage buffer, int textureId) {
        return NtvProcessImageByGraphicBuffer(mCtx, buffer, textureId) == 0;
    }

    public boolean processFromSurfaceTexture(float[] mtx, int textureId) {
        return false;
    }

    public boolean processToImageFromSurfaceTexture(float[] mtx, int textureId) {
        return false;
    }

    /**
     * show and swap reach the native call as showRect and isLeftRightSwapped.
     */
    public void setShowFaceRectangles(boolean show, boolean swap) {
        NtvSetShowFaceRectangles(mCtx, show, swap);
    }

    /**
     * Pauses processing.
     */
    public boolean pause() {
        return NtvPause(mCtx) == 0;
    }

    /**
     * The new size and format are passed again, with the format as an ordinal, the same as in
     * create.
     */
    public boolean resume(int imageWidth, int imageHeight, FNImage.Format imageFormat) {
        return NtvResume(mCtx, imageWidth, imageHeight, imageFormat.ordinal()) == 0;
    }

    public int getFacesCnt() {
        // Returns the native count directly, without converting it to a success flag.
        return NtvGetFaceCount(mCtx);
    }

    /**
     * Fills the caller-supplied faces array and returns true when the native status is 0.
     */
    public boolean getFaces(VfbFaceArray faces) {
        return NtvGetFaces(mCtx, faces) == 0;
    }

    public static String GetEmbeddedProgramsGpu() {
        return NtvGetEmbeddedProgramsGpu();
    }

    public static String GetVfbCpuVersion() {
        return NtvGetVfbCpuVersion();
    }

    public static String GetVfbGpuVersion() {
        return NtvGetVfbGpuVersion();
    }


    public static String GetVfbEngineVersion() {
        return NtvGetVersion();
    }

    /**
     * The result can be compared with the LIBRARY_TYPE_* constants.
     */
    public static int GetLibraryType() {
        return NtvGetLibraryType();
    }

    public static int doCalibration(String TuningFilePath) {
        // Returns the raw native status code rather than a boolean.
        return NtvDoCalibration(TuningFilePath);
    }
}

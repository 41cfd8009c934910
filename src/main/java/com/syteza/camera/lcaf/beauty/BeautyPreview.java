/*
 * Runs real-time beauty retouching on preview textures through a VfbEngineCtx held in a static
 * field shared by every instance. init records sizes, camera and region, moves mInitialized from
 * inactive to in progress and builds the engine; success marks it ready, every other path returns
 * it to inactive. While ready, renderPreview refreshes sizes and textures on each frame, and
 * beautyProcess reapplies the effect level through setVfbEffectLevel before the engine processes
 * the input texture into the output one. unInit destroys the engine only from the ready state.
 * Options read at creation, such as still mode, must be set before init.
 */
package com.syteza.camera.lcaf.beauty;

import android.content.Context;
import android.opengl.GLES20;
import android.util.Log;

import com.syteza.camera.lcaf.Common;
import com.syteza.camera.lcaf.FrameMetadata;
import com.syteza.camera.lcaf.basepreview.BasePreview;
import com.syteza.camera.lcaf.beauty.fotonation.utils.Size;
import com.syteza.camera.lcaf.beauty.fotonation.utils.Utilities;
import com.syteza.camera.lcaf.beauty.fotonation.vfb.FotoBeautyMapping;
import com.syteza.camera.lcaf.beauty.fotonation.vfb.VfbConfig;
import com.syteza.camera.lcaf.beauty.fotonation.vfb.VfbEngineCtx;
import com.syteza.camera.lcaf.beauty.fotonation.vfb.VfbFaceStrengths;
import com.syteza.camera.lcaf.common.BeautyCountryCodeUtils;

public class BeautyPreview extends BasePreview {

    private static final String TAG = BeautyPreview.class.getSimpleName();

    /**
     * States of mInitialized: init starts creation only from INACTIVE, and renderPreview processes
     * frames only in READY.
     */
    private static final int BEAUTY_INIT_INACTIVE = -1;
    private static final int BEAUTY_INIT_IN_PROGRESS = 0;
    private static final int BEAUTY_INIT_READY = 1;

    // Identity matrix with a y-axis reflection, passed as the texture transform.
    public static final float[] mIdentityMtx_yReflected = new float[]{
            1, 0, 0, 0,

            0, -1, 0, 0,

            0, 0, 1, 0,

            0, 1, 0, 1};

    private int inTextureId;
    private int outTextureId;
    private int mInitialized = BEAUTY_INIT_INACTIVE;
    /**
     * Static, so one engine serves all instances; an instance that finds it already set does not
     * create another.
     */
    private static VfbEngineCtx mVfbEngine = null;
    private int mCameraId;
    private Context mContext;

    /**
     * -1 means no size yet; init and every renderPreview overwrite these, and destroyVfbEngine
     * resets them.
     */
    private int mPreviewWidth = -1;
    private int mPreviewHeight = -1;
    private int mViewWidth = -1;
    private int mViewHeight = -1;

    /**
     * Mirror of the fallback configuration last built by setVfbEffectLevel;
     * prepareSingleVfbConfiguration copies them back into mVfbConfig, and until a fallback runs
     * they hold these defaults.
     */
    private int mSmoothingStrength = 0;
    private int mToningStrength = 0;
    private int mToningType = 0;
    private final int mSlimmingStrength = 0;
    private final int mEyeEnlargementStrength = 0;
    private final int mEyeCirclesStrength = 0;
    private int mSmartLightStrength = 0;
    private int mSmartColorStrength = 0;
    private boolean bUseCustomSharpening = true;
    private int customSharpeningFace = 0;
    private int customSharpeningGlobal = 0;
    private int mColorTemperature = 0;
    private int fSpotsRemoval = 0;
    private int fSmoothing = 0;
    private int fToning = 0;
    private int fSlimming = 0;
    private int fEyeEnlargement = 0;
    private int fEyeEnhancement = 0;
    private int fThreeDLook = 0;
    private int fLipsPerfect = 0;
    private int fEyeCircles = 0;

    // control flags
    private boolean mEngineInited = false;

    /**
     * Read once when the class loads; init copies it into regionId, and setVfbEffectLevel uses it
     * for the toning type and the fallback mapping.
     */
    private static final int COUNTRY_CODE = BeautyCountryCodeUtils.getCountryType();

    // preview engine creation parameter
    protected VfbConfig mVfbConfig = new VfbConfig();
    /**
     * Frame counter handed to processTexture; reset to 0 on creation and destroy and incremented
     * before each frame, so the first processed frame is 1.
     */
    protected int mCrtFrameID;
    /**
     * These options are read only when initPreviewEngine builds the creation flags, so a change
     * after init has no effect until the engine is created again.
     */
    protected boolean mbStillMode = false;
    protected boolean mUseRollAngle = false;
    protected boolean mLowPowerMode = true;
    protected boolean mBeautifyWhenNoFaces = false;
    protected boolean mHighQualityVideoSmoothing = false;
    protected int mFrameOrientationAngle = -180;
    private int regionId = 0;

    public BeautyPreview() {
    }

    /**
     * Must be called before init to reach the engine's creation flags.
     */
    public void setStillMode(boolean mStillMode) {
        this.mbStillMode = mStillMode;
    }

    /**
     * Tuning text comes from BeautyTuningUtils first, then from the tuning file when a context is
     * set; it can still be null when passed to create.
     */
    private void initPreviewEngine(int cameraId) {
        Log.v(TAG, "_initializeVfbEngine() - Called from thread id "
                + Thread.currentThread().getId());
        String previewTuningContent = BeautyTuningUtils.getTuningContent();
        if (previewTuningContent == null && mContext != null) {
            Log.v(TAG, "getTuningContent is null , go to read file now");
            previewTuningContent = Utilities.getFileContent(mContext, BeautyTuningUtils.vfbTuningPath);
            Log.v(TAG, "read file done");
        }
        // Initialize the preview FotoNation VFB engine
        if (mVfbEngine == null && !mEngineInited) {
            Log.v(TAG, "_initializeVfbEngine() - new VfbEngineCtx()");
            mVfbEngine = new VfbEngineCtx();
            mCrtFrameID = 0;
            Size previewSize = new Size(mPreviewWidth, mPreviewHeight);
            Size viewSize = new Size(mViewWidth, mViewHeight);
            // Each enabled option ORs its own bit into this fixed base value.
            int flags = 0x10000;
            if (mbStillMode) {
                flags |= 0x8;
            }
            if (mUseRollAngle) {
                flags |= 0x1;
            }
            if (mLowPowerMode) {
                flags |= 0x2;
            }
            if (mBeautifyWhenNoFaces) {
                flags |= 0x10;
            }
            if (mHighQualityVideoSmoothing) {
                flags |= 0x80;
            }
            // region id goes into the top byte of the creation flags
            flags |= regionId << 24;

            // On failure the static engine is cleared so a later init can try again, and the state
            // returns to inactive.
            if (!mVfbEngine.create(previewSize, viewSize, flags, previewTuningContent, null)) {
                Log.v(TAG, "_initializeVfbEngine() - error initializing VFB");
                mVfbEngine = null;
                mInitialized = BEAUTY_INIT_INACTIVE;
                return;
            }
            mEngineInited = true;
            Log.v(TAG, "_initializeVfbEngine() - success initializing VFB");
            // Starts from the tuned configuration for step 2 of this camera if one exists,
            // otherwise from the mirrored fields.
            VfbConfig tempVfbConfig = BeautyTuningUtils.getBeautyParam(cameraId, 0, 2);
            if (tempVfbConfig != null) {
                mVfbConfig = tempVfbConfig;
            } else {
                prepareSingleVfbConfiguration();
            }
            mVfbEngine.setConfiguration(mVfbConfig);
            mInitialized = BEAUTY_INIT_READY;
            Log.d(TAG, "init preview VfbEngine end");
        } else {
            // Reached when the static engine already exists or this instance already created one;
            // the state goes back to inactive, so renderPreview returns -1 for this instance.
            Log.v(TAG, "_initializeVfbEngine() - already initialized!");
            mInitialized = BEAUTY_INIT_INACTIVE;
        }
    }

    /**
     * Sizes and the frame counter are reset even when no engine was created; the engine itself is
     * destroyed only if this instance created it.
     */
    private void destroyVfbEngine() {
        Log.v(TAG, "destroyVfbEngine() - Called from thread id "
                + Thread.currentThread().getId());
        mPreviewWidth = -1;
        mPreviewHeight = -1;
        mViewWidth = -1;
        mViewHeight = -1;
        mCrtFrameID = 0;
        if (mEngineInited) {
            Log.v(TAG, "destroyVfbEngine() - mVfbEngine.destroy()");
            mVfbEngine.destroy();
            Log.v(TAG, "destroyVfbEngine() - after mVfbEngine.destroy()");
            mVfbEngine = null;
            mInitialized = BEAUTY_INIT_INACTIVE;
        }
        mEngineInited = false;
        Log.v(TAG, "_destroyVfbEngine() - end");
    }


    /**
     * Returns -1 without touching the textures when there is no engine or the level is 0;
     * otherwise returns the engine's own result code.
     */
    private int beautyProcess(FrameMetadata metadata) {
        int ret = -1;

        if (mVfbEngine == null) {
            return ret;
        }
        int beautyLevel = metadata.getBeautyLevel();
        if (beautyLevel == 0) {
            return ret;
        }
        mCrtFrameID++;
        // Rebuilds and pushes the configuration on every frame, so a level change takes effect on
        // the next frame.
        setVfbEffectLevel(beautyLevel);

        // Engine tick
        ret = mVfbEngine.processTexture(mCrtFrameID, inTextureId, GLES20.GL_TEXTURE_2D, mFrameOrientationAngle, null, mIdentityMtx_yReflected, outTextureId);

        Log.d(TAG, "beautyLevel = " + beautyLevel + ", ret = " + ret);
        return ret;
    }

    /**
     * Converts the level to a step as capture does, for example 30 gives (30+18)/20 = 2. A tuned
     * configuration for this camera and step replaces mVfbConfig outright; otherwise
     * FotoBeautyMapping supplies values that are written into the existing mVfbConfig and mirrored
     * into the fields. The engine receives the result only once it has been created; before that
     * only the stored configuration changes.
     */
    public void setVfbEffectLevel(int level) {
        int beautyLevel = (level + 18) / 20;
        int regionId = COUNTRY_CODE;
        if (COUNTRY_CODE != -1) {
            // In the fallback branch this is overwritten by the mapped toning type; after a tuned
            // lookup it only affects a later prepareSingleVfbConfiguration.
            mToningType = COUNTRY_CODE;
        }
        VfbConfig tempVfbConfig = BeautyTuningUtils.getBeautyParam(mCameraId, 0, beautyLevel);
        if (tempVfbConfig != null) {
            mVfbConfig = tempVfbConfig;
        } else {
            FotoBeautyMapping mapping = new FotoBeautyMapping(beautyLevel);
            VfbConfig beautyParam = mapping.previewConfigMapping(regionId);
            VfbFaceStrengths faceStrengths = mapping.previewFaceStrengthsMapping(regionId);

            // One face-strength entry is allocated so that faceStrengths[0] exists for the writes
            // below.
            mVfbConfig.faceStrengthsCount = 1;
            mVfbConfig.allocate(1);
            bUseCustomSharpening = mVfbConfig.bUseCustomSharpening = beautyParam.bUseCustomSharpening;
            customSharpeningFace = mVfbConfig.customSharpeningFace = beautyParam.customSharpeningFace;
            customSharpeningGlobal = mVfbConfig.customSharpeningGlobal = beautyParam.customSharpeningGlobal;
            mSmoothingStrength = mVfbConfig.skinSmoothing = beautyParam.skinSmoothing;
            mToningStrength = mVfbConfig.skinToning = beautyParam.skinToning;
            mToningType = mVfbConfig.skinToningType = beautyParam.skinToningType;
            mSmartLightStrength = mVfbConfig.smartLight = beautyParam.smartLight;
            mSmartColorStrength = mVfbConfig.smartColor = beautyParam.smartColor;
            mColorTemperature = mVfbConfig.colorTemperature = beautyParam.colorTemperature;
            mVfbConfig.faceStrengths[0].type = 1;
            mVfbConfig.faceStrengths[0].applyToCategory = 0;
            fSmoothing = mVfbConfig.faceStrengths[0].smoothing = faceStrengths.smoothing;
            fToning = mVfbConfig.faceStrengths[0].toning = faceStrengths.toning;
            fSlimming = mVfbConfig.faceStrengths[0].slimming = faceStrengths.slimming;
            fEyeEnlargement = mVfbConfig.faceStrengths[0].eyeEnlargement = faceStrengths.eyeEnlargement;
            fEyeEnhancement = mVfbConfig.faceStrengths[0].eyeEnhancement = faceStrengths.eyeEnhancement;
            fThreeDLook = mVfbConfig.faceStrengths[0].threeDLook = faceStrengths.threeDLook;
            fSpotsRemoval = mVfbConfig.faceStrengths[0].spotsRemoval = faceStrengths.spotsRemoval;
            fLipsPerfect = mVfbConfig.faceStrengths[0].lipsPerfect = faceStrengths.lipsPerfect;
            fEyeCircles = mVfbConfig.faceStrengths[0].eyeCircles = faceStrengths.eyeCircles;
        }
        if (mEngineInited) {
            mVfbEngine.setConfiguration(mVfbConfig);
        }
    }


    /**
     * Builds mVfbConfig from the mirrored fields, using the same single-entry layout as the
     * fallback in setVfbEffectLevel.
     */
    private void prepareSingleVfbConfiguration() {
        mVfbConfig.faceStrengthsCount = 1;
        mVfbConfig.allocate(1);
        mVfbConfig.bUseCustomSharpening = bUseCustomSharpening;
        mVfbConfig.customSharpeningFace = customSharpeningFace;
        mVfbConfig.customSharpeningGlobal = customSharpeningGlobal;
        mVfbConfig.skinSmoothing = mSmoothingStrength;
        mVfbConfig.skinToning = mToningStrength;
        mVfbConfig.skinToningType = mToningType;
        mVfbConfig.smartLight = mSmartLightStrength;
        mVfbConfig.smartColor = mSmartColorStrength;
        mVfbConfig.colorTemperature = mColorTemperature;
        mVfbConfig.faceStrengths[0].type = 1;
        mVfbConfig.faceStrengths[0].applyToCategory = 0;
        mVfbConfig.faceStrengths[0].smoothing = fSmoothing;
        mVfbConfig.faceStrengths[0].toning = fToning;
        mVfbConfig.faceStrengths[0].slimming = fSlimming;
        mVfbConfig.faceStrengths[0].eyeEnlargement = fEyeEnlargement;
        mVfbConfig.faceStrengths[0].eyeCircles = fEyeCircles;
        mVfbConfig.faceStrengths[0].eyeEnhancement = fEyeEnhancement;
        mVfbConfig.faceStrengths[0].threeDLook = fThreeDLook;
        mVfbConfig.faceStrengths[0].spotsRemoval = fSpotsRemoval;
        mVfbConfig.faceStrengths[0].lipsPerfect = fLipsPerfect;
    }

    @Override
    public void init(Context mContext, Common.FeatureControl param, Object... extras) {
        this.mContext = mContext;
        Common.PadBeautyParam padBeautyParam = (Common.PadBeautyParam) param.param;
        mPreviewWidth = padBeautyParam.previewWidth;
        mPreviewHeight = padBeautyParam.previewHeight;
        // The view size is set equal to the preview size.
        mViewWidth = padBeautyParam.previewWidth;
        mViewHeight = padBeautyParam.previewHeight;
        mCameraId = padBeautyParam.cameraId;
        // regionId must be set before initPreviewEngine, which packs it into the creation flags.
        regionId = COUNTRY_CODE;
        // IN_PROGRESS lasts only for this direct call, since every path through initPreviewEngine
        // ends in READY or INACTIVE.
        if (mInitialized == BEAUTY_INIT_INACTIVE) {
            mInitialized = BEAUTY_INIT_IN_PROGRESS;
            initPreviewEngine(padBeautyParam.cameraId);
        }
    }

    @Override
    public Object renderPreview(FrameMetadata metadata, Object... extras) {
        // Sizes are refreshed from every frame before the state check and are passed to the engine
        // when it is ready.
        mPreviewWidth = metadata.getWidth();
        mPreviewHeight = metadata.getHeight();
        mViewWidth = mPreviewWidth;
        mViewHeight = mPreviewHeight;
        if (mInitialized == BEAUTY_INIT_INACTIVE) {
            // The -1 is returned boxed as an Integer, since the method returns Object.
            return -1;
        } else if (mInitialized == BEAUTY_INIT_READY) {
            inTextureId = metadata.getTextureId();
            outTextureId = metadata.getOutputTextureId();
            mVfbEngine.setPreviewSize(mPreviewWidth, mPreviewHeight);
            mVfbEngine.setViewSize(mViewWidth, mViewHeight);
            // The frame's camera id is what setVfbEffectLevel uses for its tuned lookup.
            mCameraId = metadata.getCameraId();
            return beautyProcess(metadata);
        }
        return -1;
    }

    @Override
    public void setParam(Common.FeatureControl param, Object... extras) {
    }

    @Override
    public void unInit(Common.FeatureControl param, Object... extras) {
        // Only a ready instance destroys, so an instance left inactive leaves the shared engine
        // alone.
        if (mInitialized == BEAUTY_INIT_READY) {
            destroyVfbEngine();
        }
    }


}

/*
 * Drives a face-beautifying engine (VfbEngineCtx) for a camera preview drawn by a GLSurfaceView.
 * Public calls either change state under the handler's lock or post a RunnableCommand through
 * queueEvent, so that create, destroy, restart and resize run later on the render thread.
 * mVfbEngine and mEngineInited track the engine's life. Create and restart build a flag word from
 * the mode switches and regionId, then push mVfbConfig, which the setVfbEffectLevel overloads
 * fill. Call initializeVfbEngine with positive sizes first; per-frame process then gives each
 * frame an increasing id.
 */
package com.syteza.camera.lcaf.beauty.fotonation.vfb;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.Log;

import com.syteza.camera.lcaf.beauty.BeautyTuningUtils;
import com.syteza.camera.lcaf.beauty.fotonation.utils.Size;
import com.syteza.camera.lcaf.beauty.fotonation.utils.Utilities;

public class VfbHandler {
    private static final String TAG = "VfbHandler";
    /**
     * Sizes start at -1, which no real size matches, so the first resize with real values after
     * construction or destroy is stored instead of returning early.
     */
    private int mViewWidth = -1;
    private int mViewHeight = -1;
    private int mPreviewWidth = -1;
    private int mPreviewHeight = -1;
    private boolean mIsFrontCamera = false;
    /**
     * Effect strengths kept between calls; a setter argument of -1 leaves the matching field
     * unchanged, and prepareSingleVfbConfiguration copies these into mVfbConfig.
     */
    private int mSmoothingStrength = 0;
    private int mToningStrength = 0;
    private int mToningType = 0;
    private int mSlimmingStrength = 0;
    private int mEyeEnlargementStrength = 0;
    private int mEyeCirclesStrength = 0;
    private int mSmartLightStrength = 0;
    private int mSmartColorStrength = 0;

    /**
     * One config object reused for every push, at create, restart and from the setters; each
     * rebuild reallocates its face-strength array for a single entry.
     */
    protected VfbConfig mVfbConfig = new VfbConfig();
    /**
     * Reset to 0 on create, restart and destroy and incremented before use, so the first frame
     * processed after a start gets id 1.
     */
    protected int mCrtFrameID;

    /**
     * Mode switches read only when the flag word is built at create or restart; a change takes
     * effect at the next create or restart.
     */
    protected boolean mbStillMode;
    protected boolean mUseRollAngle = false;
    protected boolean mLowPowerMode = true;
    protected boolean mBeautifyWhenNoFaces = true;
    protected boolean mHighQualityVideoSmoothing = false;
    /**
     * Passed unchanged as the orientation argument of processTexture on every frame; nothing in
     * this class changes it.
     */
    protected int mFrameOrientationAngle = -180;
    /**
     * Read in OpenGL column-major order, this maps (x, y) to (x, 1 - y), flipping texture
     * coordinates vertically: y = 0.25 becomes 0.75.
     */
    public static final float[] mIdentityMtx_yReflected = new float[]{
            1, 0, 0, 0,
            0, -1, 0, 0,
            0, 0, 1, 0,
            0, 1, 0, 1
    };

    /**
     * Surface whose render thread runs every queued RunnableCommand.
     */
    private final GLSurfaceView mRootView;

    public VfbHandler(GLSurfaceView rootView) {
        mRootView = rootView;
    }

    public synchronized void setStillMode(boolean isStill) {
        mbStillMode = isStill;
    }

    protected Context mCameraActivityContext = null;

    public synchronized void setCameraActivityContext(Context cameracontext){
        mCameraActivityContext = cameracontext;
    }

    /**
     * queueEvent runs the command later on the GLSurfaceView's render thread and the caller does
     * not wait, so engine work done by commands happens on the thread that owns the GL context.
     */
    public void runInGLThread(RunnableCommand cmd) {
        mRootView.queueEvent(cmd);
    }

    private void startBeauty() {
        runInGLThread(new RunnableCommand(RunnableCommand.CMD_START_BEAUTY));
    }

    private void stopBeauty() {
        runInGLThread(new RunnableCommand(RunnableCommand.CMD_STOP_BEAUTY));
    }

    private void restartBeauty() {
        runInGLThread(new RunnableCommand(RunnableCommand.CMD_RESTART_BEAUTY));
    }

    /**
     * The sizes travel inside the command, so the values applied are the ones given here even if
     * the fields change before it runs.
     */
    public void setViewSize(int viewWidth, int viewHeight) {
        runInGLThread(new RunnableCommand(RunnableCommand.CMD_SET_VIEW_SIZE, viewWidth, viewHeight));
    }

    public void setPreviewSize(int previewWidth, int previewHeight) {
        runInGLThread(new RunnableCommand(RunnableCommand.CMD_SET_PREVIEW_SIZE, previewWidth, previewHeight));
    }

    private void vfbProcess(int textureId, int frameBufferId) {
        runInGLThread(new RunnableCommand(RunnableCommand.CMD_PROCESS, textureId, frameBufferId));
    }

    public void setIsFrontCamera(boolean isFrontCamera) {
        mIsFrontCamera = isFrontCamera;
    }

    private VfbEngineCtx mVfbEngine = null;
    private boolean mEngineInited = false;

    /**
     * True only between a successful create or restart and the next destroy or failed restart.
     */
    public synchronized boolean isStarted() {
        return mEngineInited;
    }

    /**
     * Only stores sizes and posts the start; the start command reads these fields when it runs, so
     * a size set in between wins. Any non-positive size posts nothing: (1920, 0, ...) leaves the
     * earlier fields as they were.
     */
    public synchronized void initializeVfbEngine(int previewWidth, int previewHeight, int viewWidth, int viewHeight, boolean isFrontCamera) {
        if (previewWidth > 0 && previewHeight > 0 && viewWidth > 0 && viewHeight > 0) {
            Log.v(TAG, "initializeVfbEngine");
            mPreviewWidth = previewWidth;
            mPreviewHeight = previewHeight;
            mViewWidth = viewWidth;
            mViewHeight = viewHeight;
            mIsFrontCamera = isFrontCamera;
            startBeauty();
        }
        else {
            Log.v(TAG, "invalid preview or view size");
        }
    }

    /**
     * isStarted is checked on the caller's thread, so a start still waiting in the queue counts as
     * not started and no stop is posted.
     */
    public void destroyVfbEngine() {
        Log.v(TAG, "destroyVfbEngine " + isStarted());
        if (isStarted()) {
            stopBeauty();
        }
    }

    public void restartVfbEngine() {
        restartBeauty();
    }

    /**
     * Expects isRunning() to be true, since mVfbEngine is used directly; the new frame id, the
     * fixed orientation and the y-flip matrix go with the textures, and processTexture's result is
     * returned.
     */
    public synchronized int process(float[] tx, int texIdIn, int tmpTexId, int texId2Fill) {
        int id = ++mCrtFrameID;
        return mVfbEngine.processTexture(id, texIdIn, tmpTexId, mFrameOrientationAngle, null, mIdentityMtx_yReflected, texId2Fill);
    }

    public boolean process(int textureId, int frameBufferId) {
        boolean ret = false;
        synchronized (this) {
        }
        return ret;
    }

    private synchronized void _destroyVfbEngineForPause() {
        mPreviewWidth = -1;
        mPreviewHeight = -1;
        mViewWidth = -1;
        mViewHeight = -1;
        mCrtFrameID = 0;
        if (mEngineInited) {
            mVfbEngine.destroy();
            mVfbEngine = null;
        }
        mEngineInited = false;
    }

    /**
     * Runs on the render thread via CMD_SET_VIEW_SIZE. Sizes are stored even with no engine, so a
     * later start uses them; the engine is told only when it is running, and the current size
     * repeated does nothing.
     */
    public synchronized void _setViewSize(int viewWidth, int viewHeight) {
        if ((viewWidth == mViewWidth) && (viewHeight == mViewHeight)) {
            Log.v(TAG, "setViewSize() - called with the same parameters");
            return;
        }

        mViewWidth = viewWidth;
        mViewHeight = viewHeight;
        Log.v(TAG, "setViewSize() - before");
        if (mEngineInited) {
            mVfbEngine.setViewSize(mViewWidth, mViewHeight);
        }
        Log.v(TAG, "setViewSize() - after");
    }

    /**
     * Returns true when the size is unchanged or no engine is running, otherwise whatever the
     * engine's setPreviewSize returns; the fields keep the new size even when the engine returns
     * false.
     */
    public synchronized boolean _setPreviewSize(int previewWidth, int previewHeight) {
        boolean ret = true; // trying to process the same frame size
        if ((previewWidth == mPreviewWidth) && (previewHeight == mPreviewHeight)) {
            Log.v(TAG, "setPreviewSize() - called with the same parameters");
            return ret;
        }
        mPreviewWidth = previewWidth;
        mPreviewHeight = previewHeight;
        Log.v(TAG, "setPreviewSize() - before");
        if (mEngineInited) {
            ret = mVfbEngine.setPreviewSize(mPreviewWidth, mPreviewHeight);
        }
        Log.v(TAG, "setPreviewSize() - after");
        return ret;
    }

    /**
     * Returns 0 while no engine is running.
     */
    public synchronized int getFacesCnt() {
        int faces = 0;
        if (mEngineInited) {
            faces = mVfbEngine.getFacesCnt();
        }
        return faces;
    }

    public synchronized boolean isRunning() {
        return mEngineInited;
    }

    /**
     * Runs on the render thread via CMD_START_BEAUTY. Tuning XML is reloaded only when a context
     * was set; otherwise the last loaded text, or null, is passed. Returns false with no change
     * when an engine already exists.
     */
    private synchronized boolean _initializeVfbEngine(int previewWidth, int previewHeight, int viewWidth, int viewHeight, boolean isFrontCamera) {
        Log.v(TAG, "_initializeVfbEngine() - Called from thread id " + Thread.currentThread().getId());
        if (mCameraActivityContext != null) {
            tuningInterfaceXml = Utilities.getFileContent(mCameraActivityContext, BeautyTuningUtils.vfbTuningPath);
        }
        if ((mVfbEngine == null) && (false == mEngineInited)) {
            Log.v(TAG, "_initializeVfbEngine() - new VfbEngineCtx()");
            mVfbEngine = new VfbEngineCtx();
            mPreviewWidth = previewWidth;
            mPreviewHeight = previewHeight;
            mViewWidth = viewWidth;
            mViewHeight = viewHeight;
            mCrtFrameID = 0;
            Size previewSize = new Size(mPreviewWidth, mPreviewHeight);
            Size viewSize = new Size(mViewWidth, mViewHeight);
            Log.v(TAG, "_initializeVfbEngine() - previewSize = (" + mPreviewWidth + ", " + mPreviewHeight + ")");
            Log.v(TAG, "_initializeVfbEngine() - viewSize = (" + mViewWidth + ", " + mViewHeight + ")");
            // engine creation flags; the region id goes into the top byte
            int flags = 0;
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
            // Example: regionId 2 ORs in 0x02000000, above the low flag bits so they do not mix. A
            // negative id such as -1 fills the whole top byte, because -1 << 24 is 0xFF000000.
            flags |= (regionId << 24);
            // On failure the context is dropped and mEngineInited stays false, so a later start
            // command can try again with a fresh VfbEngineCtx.
            if (false == mVfbEngine.create(previewSize, viewSize, flags, tuningInterfaceXml,null)) {
                Log.v(TAG, "_initializeVfbEngine() - error initializing VFB");
                mVfbEngine = null;
                return false;
            }
            Log.v(TAG, "_initializeVfbEngine() - success initializing VFB");
            mEngineInited = true;
            // Rebuilds mVfbConfig from the stored strengths before pushing it. Values copied in by
            // the level/skin-tone setter are replaced, except sharpening and color temperature.
            prepareSingleVfbConfiguration();
            mVfbEngine.setConfiguration(mVfbConfig);
            return true;
        }
        Log.v(TAG, "_initializeVfbEngine() - already initialized!");
        return false;
    }

    /**
     * Runs on the render thread via CMD_STOP_BEAUTY. Sizes return to -1 whether or not an engine
     * existed, so initializeVfbEngine must be called again with real sizes before the next start.
     */
    private synchronized void _destroyVfbEngine() {
        Log.v(TAG, "destroyVfbEngine() - Called from thread id " + Thread.currentThread().getId());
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
        }
        mEngineInited = false;
        Log.v(TAG, "_destroyVfbEngine() - end");
    }

    /**
     * Reuses the same VfbEngineCtx: destroys it, then creates it again with the stored sizes, the
     * tuning text from the last init and the current switches and regionId, so a region set since
     * then takes effect here. Returns false and does nothing when no engine is running. On a
     * failed create the context is dropped, leaving the handler stopped so that a start builds a
     * new one.
     */
    private synchronized boolean _restartVfbEngine() {
        Log.v(TAG, "restartVfbEngine()");
        if ((mVfbEngine != null) && mEngineInited) {
            mVfbEngine.destroy();
            mEngineInited = false;
            Size previewSize = new Size(mPreviewWidth, mPreviewHeight);
            Size viewSize = new Size(mViewWidth, mViewHeight);
            mCrtFrameID = 0;
            int flags = 0;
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
            flags |= (regionId << 24);
            if (false == mVfbEngine.create(previewSize, viewSize, flags, tuningInterfaceXml,null)) {
                Log.v(TAG, "_restartVfbEngine() - error initializing VFB");
                mVfbEngine = null;
                return false;
            }
            mEngineInited = true;
            prepareSingleVfbConfiguration();
            mVfbEngine.setConfiguration(mVfbConfig);
            return true;
        }
        return false;
    }


    /**
     * Fits the preview's aspect ratio inside the canvas by shrinking one side. Example: preview
     * 1920x1080 in canvas 1080x1920 gives ratio 1.78 > 0.56, so Height = min(1080, 1920) *
     * 1080/1920 = 607 and the result is 1080x607. Swapping the two sizes takes the else branch and
     * gives 607x1080.
     */
    public static Size getViewSize(int previewWidth, int previewHeight, int canvasWidth, int canvasHeight) {
        Size viewSize = new Size(canvasWidth, canvasHeight);
        if (((float) previewWidth / (float) previewHeight) > ((float) canvasWidth / (float) canvasHeight)) {
            viewSize.Height = (int) (((float) Math.min(canvasWidth, previewWidth)) * ((float) previewHeight / (float) previewWidth));
        } else {
            viewSize.Width = (int) (((float) Math.min(canvasHeight, previewHeight)) * ((float) previewWidth / (float) previewHeight));
        }
        return viewSize;
    }


    /**
     * A previewSkinTone of -1 keeps the toning type but is still stored as regionId, which only
     * takes effect at the next create or restart. FotoBeautyMapping turns level and tone into a
     * config and one face-strength set, copied field by field into mVfbConfig. The stored strength
     * fields are not updated, so the log lines below print their earlier values.
     */
    public synchronized void setVfbEffectLevel(int disEffLevel, int previewSkinTone){
        if (previewSkinTone != -1) {
            mToningType = previewSkinTone;
        }
        regionId = previewSkinTone;

        FotoBeautyMapping beautyMapping = new FotoBeautyMapping(disEffLevel);
        VfbConfig mVfbPreviewConfig = beautyMapping.previewConfigMapping(previewSkinTone);
        VfbFaceStrengths tmpPreviewStrengths = beautyMapping.previewFaceStrengthsMapping(previewSkinTone);

        mVfbConfig.faceStrengthsCount = 1;
        mVfbConfig.allocate(mVfbConfig.faceStrengthsCount);
        mVfbConfig.bUseCustomSharpening = mVfbPreviewConfig.bUseCustomSharpening;
        mVfbConfig.customSharpeningFace = mVfbPreviewConfig.customSharpeningFace;
        mVfbConfig.customSharpeningGlobal = mVfbPreviewConfig.customSharpeningGlobal;
        mVfbConfig.skinSmoothing = mVfbPreviewConfig.skinSmoothing;
        mVfbConfig.skinToning = mVfbPreviewConfig.skinToning;
        mVfbConfig.skinToningType = mToningType;
        mVfbConfig.smartLight = mVfbPreviewConfig.smartLight;
        mVfbConfig.smartColor = mVfbPreviewConfig.smartColor;
        mVfbConfig.colorTemperature = mVfbPreviewConfig.colorTemperature;

        mVfbConfig.faceStrengths[0].type = 1;
        mVfbConfig.faceStrengths[0].applyToCategory = 0x0;
        mVfbConfig.faceStrengths[0].smoothing = tmpPreviewStrengths.smoothing;
        mVfbConfig.faceStrengths[0].toning = tmpPreviewStrengths.toning;
        mVfbConfig.faceStrengths[0].slimming = tmpPreviewStrengths.slimming;
        mVfbConfig.faceStrengths[0].eyeEnlargement = tmpPreviewStrengths.eyeEnlargement;
        mVfbConfig.faceStrengths[0].eyeEnhancement = tmpPreviewStrengths.eyeEnhancement;
        mVfbConfig.faceStrengths[0].threeDLook = tmpPreviewStrengths.threeDLook;
        mVfbConfig.faceStrengths[0].spotsRemoval = tmpPreviewStrengths.spotsRemoval;
        mVfbConfig.faceStrengths[0].lipsPerfect = tmpPreviewStrengths.lipsPerfect;
        mVfbConfig.faceStrengths[0].eyeCircles = tmpPreviewStrengths.eyeCircles;

        Log.v(TAG, "setVfbEffectLevel(), mSmoothingStrength: " + mSmoothingStrength);
        Log.v(TAG, "setVfbEffectLevel(), mToningStrength: " + mToningStrength);
        Log.v(TAG, "setVfbEffectLevel(), mSlimmingStrength: " + mSlimmingStrength);
        Log.v(TAG, "setVfbEffectLevel(), mEyeEnlargementStrength: " + mEyeEnlargementStrength);
        Log.v(TAG, "setVfbEffectLevel(), mEyeCirclesStrength: " + mEyeCirclesStrength);
        Log.v(TAG, "setVfbEffectLevel(), mSmartLightStrength: " + mSmartLightStrength);
        Log.v(TAG, "setVfbEffectLevel(), mSmartColorStrength: " + mSmartColorStrength);

        // The lock is already held by this synchronized method, and Java monitors are reentrant.
        // The config is pushed whenever a context object exists, without checking mEngineInited.
        synchronized (this) {
            if (mVfbEngine != null) {
                mVfbEngine.setConfiguration(mVfbConfig);
            }
        }
    }

    /**
     * -1 means leave unchanged for every argument; toningType is handled here because the private
     * overload has no such parameter.
     */
    public synchronized void setVfbEffectLevel(int smoothingStrength, int toningStrength, int toningType, int slimmingStrength, int eyeEnlargementStrength, int eyeCirclesStrength, int smartLightStrength, int smartColorStrength, boolean updateVfbNow) {
        if (toningType != -1) {
            mToningType = toningType;
        }

        setVfbEffectLevel(smoothingStrength, toningStrength, slimmingStrength, eyeEnlargementStrength, eyeCirclesStrength, smartLightStrength, smartColorStrength, updateVfbNow);
    }

    /**
     * Called with the handler's lock held by the public overload. Example: (50, -1, ...) sets
     * smoothing to 50 and keeps toning. The rebuilt config is pushed only when updateVfbNow is
     * true and an engine is running; otherwise it waits in mVfbConfig for the next create or
     * restart.
     */
    private void setVfbEffectLevel(int smoothingStrength, int toningStrength, int slimmingStrength, int eyeEnlargementStrength, int eyeCirclesStrength, int smartLightStrength, int smartColorStrength, boolean updateVfbNow) {
        Log.v(TAG, "setVfbEffectLevel()");

        if (smoothingStrength != -1) {
            mSmoothingStrength = smoothingStrength;
        }

        if (toningStrength != -1) {
            mToningStrength = toningStrength;
        }

        if (slimmingStrength != -1) {
            mSlimmingStrength = slimmingStrength;
        }

        if (eyeEnlargementStrength != -1) {
            mEyeEnlargementStrength = eyeEnlargementStrength;
        }

        if (eyeCirclesStrength != -1) {
            mEyeCirclesStrength = eyeCirclesStrength;
        }

        if (smartLightStrength != -1) {
            mSmartLightStrength = smartLightStrength;
        }

        if (smartColorStrength != -1) {
            mSmartColorStrength = smartColorStrength;
        }

        Log.v(TAG, "setVfbEffectLevel(), mSmoothingStrength: " + mSmoothingStrength);
        Log.v(TAG, "setVfbEffectLevel(), mToningStrength: " + mToningStrength);
        Log.v(TAG, "setVfbEffectLevel(), mSlimmingStrength: " + mSlimmingStrength);
        Log.v(TAG, "setVfbEffectLevel(), mEyeEnlargementStrength: " + mEyeEnlargementStrength);
        Log.v(TAG, "setVfbEffectLevel(), mEyeCirclesStrength: " + mEyeCirclesStrength);
        Log.v(TAG, "setVfbEffectLevel(), mSmartLightStrength: " + mSmartLightStrength);
        Log.v(TAG, "setVfbEffectLevel(), mSmartColorStrength: " + mSmartColorStrength);

        prepareSingleVfbConfiguration();

        synchronized (this) {
            if (updateVfbNow && mEngineInited) {
                mVfbEngine.setConfiguration(mVfbConfig);
            }
        }
    }

    public synchronized int getViewWidth() {
        return mViewWidth;
    }

    public synchronized int getViewHeight() {
        return mViewHeight;
    }

    /**
     * Sharpening and color temperature are left as they were. Eye enhancement and 3D look are
     * always written as 0 here.
     */
    private void prepareSingleVfbConfiguration() {
        // Only index 0 of the reallocated face-strength array is filled below, and its smoothing
        // and toning repeat the global skin values.
        mVfbConfig.faceStrengthsCount = 1;
        mVfbConfig.allocate(mVfbConfig.faceStrengthsCount);

        mVfbConfig.skinSmoothing = mSmoothingStrength;
        mVfbConfig.skinToning = mToningStrength;
        mVfbConfig.skinToningType = mToningType;
        mVfbConfig.smartLight = mSmartLightStrength;
        mVfbConfig.smartColor = mSmartColorStrength;

        mVfbConfig.faceStrengths[0].type = 1;
        mVfbConfig.faceStrengths[0].applyToCategory = 0x0;
        mVfbConfig.faceStrengths[0].smoothing = mVfbConfig.skinSmoothing;
        mVfbConfig.faceStrengths[0].toning = mVfbConfig.skinToning;
        mVfbConfig.faceStrengths[0].slimming = mSlimmingStrength;
        mVfbConfig.faceStrengths[0].eyeEnlargement = mEyeEnlargementStrength;

        mVfbConfig.faceStrengths[0].eyeCircles = mEyeCirclesStrength;
        mVfbConfig.faceStrengths[0].eyeEnhancement = 0;
        mVfbConfig.faceStrengths[0].threeDLook = 0;
    }

    /**
     * tuningInterfaceXml holds the text read at the last init and is reused by restart; regionId
     * is set by the level/skin-tone setter and shifted into the top byte of the create flags.
     */
    String tuningInterfaceXml = null;
    private int regionId = 0;

    /**
     * A non-static inner class, so each command can reach the handler's fields and private
     * methods. One instance is built per request and run once on the render thread. mParam1 and
     * mParam2 carry sizes or texture and framebuffer ids, and start, stop and restart leave them
     * unused.
     */
    public class RunnableCommand implements Runnable {
        private final int mCommand;
        private int mParam1, mParam2;

        /**
         * Command codes matched in run(); a code outside 1 to 6 makes run() do nothing.
         */
        public static final int CMD_START_BEAUTY = 1;
        public static final int CMD_STOP_BEAUTY = 2;
        public static final int CMD_RESTART_BEAUTY = 3;
        public static final int CMD_SET_VIEW_SIZE = 4;
        public static final int CMD_SET_PREVIEW_SIZE = 5;
        public static final int CMD_PROCESS = 6;

        public RunnableCommand(int command) {
            mCommand = command;
        }

        public RunnableCommand(int command, int param1, int param2) {
            mCommand = command;
            mParam1 = param1;
            mParam2 = param2;
        }

        @Override
        public void run() {
            switch (mCommand) {
                case CMD_START_BEAUTY:
                    // Locks the handler so that the null check and the size fields read for the
                    // call agree with setters on other threads. An existing engine makes the start
                    // a no-op, so two quick initializeVfbEngine calls create one engine.
                    synchronized (VfbHandler.this) {
                        if (mVfbEngine != null) {
                            break;
                        }
                        _initializeVfbEngine(mPreviewWidth, mPreviewHeight, mViewWidth, mViewHeight, mIsFrontCamera);
                    }
                    break;
                case CMD_STOP_BEAUTY:
                    _destroyVfbEngine();
                    break;
                case CMD_RESTART_BEAUTY:
                    _restartVfbEngine();
                    break;
                case CMD_SET_VIEW_SIZE:
                    _setViewSize(mParam1, mParam2);
                    break;
                case CMD_SET_PREVIEW_SIZE:
                    _setPreviewSize(mParam1, mParam2);
                    break;
                case CMD_PROCESS:
                    process(mParam1, mParam2);
                    break;
            }
        }
    }
}

/*
 * Chooses and drives the multi-frame image algorithm used for a capture. initAlgos turns a
 * Parameters snapshot into per-algorithm support and status arrays, indexed by MultiFrameAlgoType
 * ordinal, and builds one BaseProcessor for each supported algorithm. detectAlgosFromResult then
 * selects the first enabled processor that accepts a capture result. The capture-time methods
 * delegate to that selected processor, or return a neutral default when none is selected.
 * dinitAlgos releases the processors and clears the state, and it shares one lock with the two
 * detect methods.
 */
package com.syteza.camera.capture;

import static com.syteza.camera.app.AppFeatures.Feature.AOSP_MODE;
import static com.syteza.camera.app.AppFeatures.Feature.PORTRAIT_CENTER;
import static com.syteza.camera.capture.data.AlgoType.MultiFrameAlgoType.ARCSOFT_LOWLIGHT_SHOT;
import static com.syteza.camera.capture.data.AlgoType.MultiFrameAlgoType.ARC_HDR_ALGO;
import static com.syteza.camera.capture.data.AlgoType.MultiFrameAlgoType.MORPHO_HDR_ALGO;
import static com.syteza.camera.capture.data.AlgoType.MultiFrameAlgoType.MORPHO_REFINER_ALGO;
import static com.syteza.camera.capture.data.AlgoType.MultiFrameAlgoType.SUPER_NIGHT_ALGO;
import static com.syteza.camera.capture.data.AlgoType.MultiFrameAlgoType.SUPER_RESOLUTION_ALGO;
import static com.syteza.camera.capture.data.AlgoType.MultiFrameAlgoType.TABLET_ARC_HDR_ALGO;
import static com.syteza.camera.one.OneCamera.HDR.OFF;

import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.Face;
import android.media.Image;

import com.syteza.camera.app.AppFeatures;
import com.syteza.camera.app.AppFeatures.Feature;
import com.syteza.camera.capture.algos.ArcsoftHDRProcessor;
import com.syteza.camera.capture.algos.ArcsoftLowlightShotProcessor;
import com.syteza.camera.capture.algos.BaseProcessor;
import com.syteza.camera.capture.algos.MorphoHDRProcessor;
import com.syteza.camera.capture.algos.MorphoRefinerProcessor;
import com.syteza.camera.capture.algos.SuperNightProcessor;
import com.syteza.camera.capture.algos.SuperResolutionProcessor;
import com.syteza.camera.capture.algos.TabletArcsoftHDRProcessor;
import com.syteza.camera.capture.algos.pandora.PandoraArcsoftHDRProcessor;
import com.syteza.camera.capture.algos.pandora.PandoraMorphoHDRProcessor;
import com.syteza.camera.capture.algos.pandora.PandoraSuperResolutionProcessor;
import com.syteza.camera.capture.algos.pandora.PandoraTabletArcsoftHDRProcessor;
import com.syteza.camera.capture.data.AlgoConfig;
import com.syteza.camera.capture.data.AlgoType;
import com.syteza.camera.capture.data.AlgoType.MultiCameraAlgoType;
import com.syteza.camera.capture.data.AlgoType.MultiFrameAlgoType;
import com.syteza.camera.capture.data.AlgoType.SingleFrameAlgoType;
import com.syteza.camera.developer.debug.AlgorithmDebugHelper;
import com.syteza.camera.one.OneCamera;
import com.syteza.camera.one.OneCamera.Module;

public class AlgoController {
    /**
     * Last snapshot given to initAlgos or updateAlgoParams; it is passed on to processors in
     * detectAlgosFromImage and takePicture.
     */
    private Parameters mAlgoParams;
    /**
     * One slot per MultiFrameAlgoType ordinal; a slot stays null when that algorithm was not
     * supported at init, and the whole array is null after dinitAlgos.
     */
    private BaseProcessor[] mAlgoProcessors;
    /**
     * Per-ordinal flag for whether an algorithm is enabled right now; processors whose flag is
     * false are skipped by detection and by baseline request keys.
     */
    private boolean[] mMultiFrameAlgoStatus;
    /**
     * Per-ordinal flag for whether a processor may be created at all; initMultiFrameAlgo reads
     * only this, not the status.
     */
    private boolean[] mMultiFrameAlgoSupports;
    /**
     * Algorithm chosen by the last detectAlgosFromResult; null means a plain capture, and every
     * delegating getter then returns its default.
     */
    private MultiFrameAlgoType mMultiFrameAlgo;
    /**
     * On low-memory devices, holds the selected algorithm while a blocked capture has parked it
     * (see getMultiFrameAlgo).
     */
    private MultiFrameAlgoType mBlockMultiFrameAlgo;
    private SingleFrameAlgoType mSingleFrameAlgo;
    private MultiCameraAlgoType mMultiCameraAlgo;

    /**
     * Set on each takePicture call; getMultiFrameAlgo reads it to decide whether to park or
     * restore the selection.
     */
    private boolean mBlockMFAlgo;

    /**
     * Mutable set of feature flags and per-algorithm configs; each getter derives a fresh result
     * from the current field values on every call.
     */
    public static class Parameters {
        public boolean superNight;
        public boolean denoise;
        public boolean yuvscale;
        public boolean padBeauty;
        public boolean autoFraming;
        public boolean morphoBoken;
        public boolean bstBoken;
        public boolean arcboken;
        public boolean yuvcrop;
        public boolean arcsoftSuperPortrait;
        public boolean distortionCorrection;
        public boolean bstDistortionCorrection;
        public boolean bstRemovePurple;
        public boolean bstAiCapture;
        public boolean bstFilterCapture;
        public boolean morphoRefiner;

        public AlgoConfig arcHdr = null;
        public AlgoConfig tabletArcHdr = null;
        public AlgoConfig morphoHdr = null;
        public AlgoConfig superResolution = null;
        public AlgoConfig watermark;
        public AlgoConfig effectfiler;
        public AlgoConfig arcsoftLowlightShot = null;

        /**
         * A slot is true only when the config or flag is present, the matching AppFeatures feature
         * is supported, and its debug switch does not block it. In AOSP mode every slot stays
         * false. Example: arcHdr is non-null and supported but ARC_HDR_SUPPORT is absent, so the
         * ARC_HDR_ALGO slot is false.
         */
        public boolean[] getMultiFrameSupport() {
            boolean[] multiframSupport = new boolean[MultiFrameAlgoType.values().length];
            if (AppFeatures.supported(AOSP_MODE)) return multiframSupport;
            multiframSupport[ARC_HDR_ALGO.ordinal()] = arcHdr != null && arcHdr.isSupport()
                    && AppFeatures.supported(Feature.ARC_HDR_SUPPORT);
            multiframSupport[MORPHO_HDR_ALGO.ordinal()] = morphoHdr != null && morphoHdr.isSupport()
                    && !AlgorithmDebugHelper.isMorphoIrDisabled()
                    && AppFeatures.supported(Feature.MORPHO_HDR_SUPPORT);
            multiframSupport[MORPHO_REFINER_ALGO.ordinal()] = morphoRefiner
                    && !AlgorithmDebugHelper.isMorphoIrDisabled()
                    && AppFeatures.supported(Feature.MORPHO_REFINER_SUPPORT);
            // Unlike the other entries, super night needs the debug helper to actively enable it
            // rather than merely not disable it.
            multiframSupport[SUPER_NIGHT_ALGO.ordinal()] = superNight
                    && AlgorithmDebugHelper.isArcsoftSnEnable()
                    && AppFeatures.supported(Feature.ARCSOFT_SUPER_NIGHT_SUPPORT);
            multiframSupport[SUPER_RESOLUTION_ALGO.ordinal()] = superResolution != null && superResolution.isSupport()
                    && !AlgorithmDebugHelper.isMorphoSrDisabled()
                    && AppFeatures.supported(Feature.MORPHO_SUPER_RESOLUTION_SUPPORT);
            multiframSupport[TABLET_ARC_HDR_ALGO.ordinal()] = tabletArcHdr != null && tabletArcHdr.isSupport()
                    && !AlgorithmDebugHelper.isTabletArcHdrDisabled()
                    &&  AppFeatures.supported(Feature.TABLET_ARC_HDR_SUPPORT);
            multiframSupport[ARCSOFT_LOWLIGHT_SHOT.ordinal()] = arcsoftLowlightShot != null && arcsoftLowlightShot.isSupport()
                    && !AlgorithmDebugHelper.isArcLowlightDisabled()
                    && AppFeatures.supported(Feature.ARC_LOWLIGHT_SHOT_SUPPORT);
            return multiframSupport;
        }

        /**
         * Status means enabled for the current session; the support check is repeated so that a
         * true status implies the config is non-null.
         */
        public boolean[] getMultiFrameStatus() {
            boolean[] multiframStatus = new boolean[MultiFrameAlgoType.values().length];
            if (AppFeatures.supported(AOSP_MODE)) return multiframStatus;
            multiframStatus[ARC_HDR_ALGO.ordinal()] = arcHdr != null && arcHdr.isSupport()
                    && arcHdr.isStatus();
            // Morpho HDR counts as on only when its parameter is not HDR OFF, unless the config is
            // the Pandora variant.
            multiframStatus[MORPHO_HDR_ALGO.ordinal()] = morphoHdr != null && morphoHdr.isSupport()
                    && morphoHdr.isStatus() && (morphoHdr.getParam() != OFF || morphoHdr.isPandora());
            // Refiner and super night status mirror the raw flags with no feature checks; a
            // processor still exists only if getMultiFrameSupport allowed it.
            multiframStatus[MORPHO_REFINER_ALGO.ordinal()] = morphoRefiner;
            multiframStatus[SUPER_NIGHT_ALGO.ordinal()] = superNight;
            multiframStatus[SUPER_RESOLUTION_ALGO.ordinal()] = superResolution != null && superResolution.isSupport()
                    && superResolution.isStatus();
            multiframStatus[TABLET_ARC_HDR_ALGO.ordinal()] = tabletArcHdr != null && tabletArcHdr.isSupport()
                    && tabletArcHdr.isStatus();
            multiframStatus[ARCSOFT_LOWLIGHT_SHOT.ordinal()] = arcsoftLowlightShot != null && arcsoftLowlightShot.isSupport()
                    && arcsoftLowlightShot.isStatus();

            return multiframStatus;
        }

        /**
         * Collects every enabled single-frame algorithm into one SingleFrameAlgoType; in AOSP mode
         * it returns it empty.
         */
        public SingleFrameAlgoType getSingleFrameSupport() {
            SingleFrameAlgoType singleframSupport = new SingleFrameAlgoType();
            if (AppFeatures.supported(AOSP_MODE)) return singleframSupport;
            if (watermark != null && watermark.isSupport() && watermark.isStatus()) {
                singleframSupport.add(AlgoType.SINGLE_ALGO_WATERMARK);
            }
            if (denoise && !AlgorithmDebugHelper.isMorphoDenoiseDisabled()
                    && AppFeatures.supported(Feature.MORPHO_DENOISE_SUPPORT)) {
                singleframSupport.add(AlgoType.SINGLE_ALGO_DENOISE);
            }
            if (yuvscale) {
                singleframSupport.add(AlgoType.SINGLE_ALGO_YUV_SCALE);
            }
            // Pad beauty is accepted if either of the two beauty features is supported.
            if (padBeauty && (AppFeatures.supported(Feature.FOTO_BEAUTY_SUPPORT) || AppFeatures.supported(Feature.MEISHE_BEAUTY))) {
                singleframSupport.add(AlgoType.SINGLE_ALGO_PAD_BEAUTY);
            }
            if (autoFraming && AppFeatures.supported(PORTRAIT_CENTER)) {
                singleframSupport.add(AlgoType.SINGLE_ALGO_MORPHO_AUTO_FRAMING);
            }
            if (morphoBoken && AppFeatures.supported(Feature.MORPHO_SINGLE_BOKEH_SUPPORT)) {
                singleframSupport.add(AlgoType.SINGLE_ALGO_SINGLE_BLUR);
            }
            if (bstBoken && AppFeatures.supported(Feature.BST_SINGLE_BOKEH_SUPPORT)) {
                singleframSupport.add(AlgoType.SINGLE_ALGO_BST_SINGLE_BLUR);
            }
            if (yuvcrop) {
                singleframSupport.add(AlgoType.SINGLE_ALGO_YUV_CROP);
            }
            if (effectfiler != null && effectfiler.isSupport() && effectfiler.isStatus()) {
                singleframSupport.add(AlgoType.SINGLE_ALGO_EFFECT_FILTER);
            }
            if (distortionCorrection && !AlgorithmDebugHelper.isMorphoDcDisabled()
                    && AppFeatures.supported(Feature.MORPHO_DC_SUPPORT)) {
                singleframSupport.add(AlgoType.SINGLE_ALGO_DISTORTION_CORRECTION);
            }
            if (bstDistortionCorrection && !AlgorithmDebugHelper.isBstDcDisabled()
                    && AppFeatures.supported(Feature.BST_DC_SUPPORT)) {
                singleframSupport.add(AlgoType.SINGLE_ALGO_BST_DISTORTION_CORRECTION);
            }
            if (arcsoftSuperPortrait && !AlgorithmDebugHelper.isArcSoftSuperPortraitDisable()
                    && AppFeatures.supported(Feature.ARC_SUPER_PORTRAIT_SUPPORT)) {
                singleframSupport.add(AlgoType.SINGLE_ALGO_ARCSOFT_SUPER_PORTRAIT);
            }
            if (bstRemovePurple && !AlgorithmDebugHelper.isBstRemovePurpleDisable()
                    && AppFeatures.supported(Feature.BST_REMOVEPURPLE_SUPPORT)) {
                singleframSupport.add(AlgoType.SINGLE_ALGO_BST_REMOVEPURPLE);
            }
            if (bstAiCapture && !AlgorithmDebugHelper.isBstRemovePurpleDisable()
                    && AppFeatures.supported(Feature.BST_AI_SUPPORT)) {
                singleframSupport.add(AlgoType.SINGLE_ALGO_BST_AICAPTURE);
            }
            if (bstFilterCapture && AppFeatures.supported(Feature.BST_FILTER_SUPPORT)) {
                singleframSupport.add(AlgoType.SINGLE_ALGO_BST_FILTER);
            }
            return singleframSupport;
        }

        /**
         * Returns the Arcsoft bokeh type when arcboken is set, otherwise null.
         */
        public MultiCameraAlgoType getMultiCameraSupport() {

            if (arcboken) {
                return MultiCameraAlgoType.ARC_BOKEH_ALGO;
            }
            return null;
        }
    }

    /**
     * The processor array is allocated only once and kept across calls. A null algoParams returns
     * after that step and leaves every other field as it was.
     */
    public void initAlgos(Parameters algoParams, int cameraId, Module module) {
        if (mAlgoProcessors == null) {
            mAlgoProcessors = new BaseProcessor[MultiFrameAlgoType.values().length];
        }

        if (algoParams == null) {
            return;
        }
        mAlgoParams = algoParams;
        mMultiFrameAlgoSupports = algoParams.getMultiFrameSupport();
        mMultiFrameAlgoStatus = algoParams.getMultiFrameStatus();
        mSingleFrameAlgo = algoParams.getSingleFrameSupport();
        mMultiCameraAlgo = algoParams.getMultiCameraSupport();
        // Each type is visited, and initMultiFrameAlgo itself skips unsupported ones.
        for (MultiFrameAlgoType algo : MultiFrameAlgoType.values()) {
            initMultiFrameAlgo(algo, cameraId, module);
        }
    }

    /**
     * Support for an index implies its config was non-null in getMultiFrameSupport, so the
     * isPandora calls below have a config to read. The Pandora flag selects which processor
     * variant is built.
     */
    private void initMultiFrameAlgo(MultiFrameAlgoType algorithm, int cameraId, Module module) {
        int index = algorithm.ordinal();
        if (!mMultiFrameAlgoSupports[index]) return;

        switch (algorithm) {
            case ARC_HDR_ALGO:
                if (mAlgoParams.arcHdr.isPandora()) {
                    mAlgoProcessors[index] = new PandoraArcsoftHDRProcessor();
                } else {
                    mAlgoProcessors[index] = new ArcsoftHDRProcessor();
                }
                break;
            case MORPHO_HDR_ALGO:
                if (mAlgoParams.morphoHdr.isPandora()) {
                    mAlgoProcessors[index] = new PandoraMorphoHDRProcessor();
                } else {
                    mAlgoProcessors[index] = new MorphoHDRProcessor();
                }
                break;
            case MORPHO_REFINER_ALGO:
                mAlgoProcessors[index] = new MorphoRefinerProcessor();
                break;
            case SUPER_NIGHT_ALGO:
                mAlgoProcessors[index] = new SuperNightProcessor();
                break;
            case SUPER_RESOLUTION_ALGO:
                if (mAlgoParams.superResolution.isPandora()) {
                    mAlgoProcessors[index] = new PandoraSuperResolutionProcessor();
                } else {
                    mAlgoProcessors[index] = new SuperResolutionProcessor();
                }
                break;
            case TABLET_ARC_HDR_ALGO:
                if (mAlgoParams.tabletArcHdr.isPandora()) {
                    mAlgoProcessors[index] = new PandoraTabletArcsoftHDRProcessor();
                } else {
                    mAlgoProcessors[index] = new TabletArcsoftHDRProcessor();
                }
                break;
            case ARCSOFT_LOWLIGHT_SHOT:
                mAlgoProcessors[index] = new ArcsoftLowlightShotProcessor();
                break;
        }
        // The new processor is bound to the camera id and module before any detection or capture
        // call reaches it.
        mAlgoProcessors[index].init(cameraId, module);
    }

    /**
     * Releases every processor that was created, then nulls the state so the detect methods
     * return early until the next initAlgos.
     */
    public synchronized void dinitAlgos() {
        if (mAlgoProcessors == null)
            return;
        for (MultiFrameAlgoType algo : MultiFrameAlgoType.values()) {
            int index = algo.ordinal();
            BaseProcessor obj = mAlgoProcessors[index];
            if (obj != null) {
                obj.dinit();
            }
        }
        // Nulling the array and the selection together keeps the delegating getters on their
        // default branch instead of indexing a missing array.
        mAlgoProcessors = null;
        mMultiFrameAlgo = null;
        mBlockMultiFrameAlgo = null;
        mAlgoParams = null;
        mMultiFrameAlgoStatus = null;
    }

    /**
     * Runs on the same lock as dinitAlgos, so a teardown cannot clear the array mid-loop.
     */
    public synchronized void detectAlgosFromResult(TotalCaptureResult result) {

        if (mAlgoProcessors == null || mAlgoParams == null || mMultiFrameAlgoStatus == null)
            return;
        // The first match in enum declaration order wins, so declaration order is the priority. If
        // two enabled processors both accept the result, the one declared earlier in
        // MultiFrameAlgoType is selected.
        for (MultiFrameAlgoType algo : MultiFrameAlgoType.values()) {
            int index = algo.ordinal();
            BaseProcessor obj = mAlgoProcessors[index];
            if (obj != null && mMultiFrameAlgoStatus[index] && obj.detectAlgoFromResult(result)) {
                mMultiFrameAlgo = algo;
                return;
            }
        }
        // No processor accepted the result, so the selection is cleared and the next capture falls
        // back to a single frame.
        mMultiFrameAlgo = null;
    }

    /**
     * Unlike result detection, every enabled processor sees the image, and the selection is left
     * unchanged.
     */
    public synchronized void detectAlgosFromImage(Image image, int... flags) {
        if (mAlgoProcessors == null || mAlgoParams == null || mMultiFrameAlgoStatus == null)
            return;
        for (MultiFrameAlgoType algo : MultiFrameAlgoType.values()) {
            int index = algo.ordinal();
            BaseProcessor obj = mAlgoProcessors[index];
            if (obj != null && mMultiFrameAlgoStatus[index]) {
                obj.detectAlgoFromImage(image, mAlgoParams, flags);
            }
        }
    }

    /**
     * The block flag is stored before delegating so that a later getMultiFrameAlgo call sees it.
     * With no selection it returns true.
     */
    public boolean takePicture(boolean blockMF) {
        mBlockMFAlgo = blockMF;
        if (mMultiFrameAlgo != null) {
            return mAlgoProcessors[mMultiFrameAlgo.ordinal()].takePicture(mAlgoParams);
        } else {
            return true;
        }
    }

    /**
     * With no multi-frame algorithm selected a capture is one frame.
     */
    public int getShotNums() {
        if (mMultiFrameAlgo != null) {
            return mAlgoProcessors[mMultiFrameAlgo.ordinal()].getShotNums();
        } else {
            return 1;
        }
    }

    /**
     * Returns 0 when no algorithm is selected.
     */
    public int getShotLimit() {
        if (mMultiFrameAlgo != null) {
            return mAlgoProcessors[mMultiFrameAlgo.ordinal()].getShotLimit();
        } else {
            return 0;
        }
    }

    /**
     * Returns false when there is no selected processor to save from.
     */
    public boolean saveLastPicture() {
        if (mMultiFrameAlgo != null) {
            return mAlgoProcessors[mMultiFrameAlgo.ordinal()].saveLastPicture();
        }
        return false;
    }

    /**
     * Returns null when no algorithm is selected.
     */
    public Face[] getFaces() {
        if (mMultiFrameAlgo != null) {
            return mAlgoProcessors[mMultiFrameAlgo.ordinal()].getFaces();
        }
        return null;
    }

    /**
     * Every enabled processor adds its baseline keys, not only the selected one, so a request can
     * carry keys for several algorithms.
     */
    public void addBaselineCaptureKeysToRequest(final CaptureRequest.Builder captureBuilder,
                                                OneCamera.Parameters param) {
        if (mAlgoProcessors == null) return;
        for (MultiFrameAlgoType algo : MultiFrameAlgoType.values()) {
            int index = algo.ordinal();
            BaseProcessor obj = mAlgoProcessors[index];
            if (obj != null && mMultiFrameAlgoStatus[index]) {
                obj.addBaselineCaptureKeysToRequest(captureBuilder, param);
            }
        }
    }

    /**
     * Only the selected processor adds its keys; its returned string is passed through, or null
     * when nothing is selected.
     */
    public String addAlgoCaptureKeysToRequest(final CaptureRequest.Builder captureBuilder,
                                              int templateType) {
        if (mMultiFrameAlgo != null) {
            return mAlgoProcessors[mMultiFrameAlgo.ordinal()].addAlgoCaptureKeysToRequest(
                    captureBuilder, templateType);
        }
        return null;
    }

    public MultiFrameAlgoType getMultiFrameAlgo() {
        // On low-memory devices a blocked capture parks the multi-frame algo until it is unblocked.
        if(AppFeatures.supported(Feature.LOW_MEMORY)) {
            // Example: with SUPER_NIGHT selected, takePicture(true) makes this call park it and
            // return null. A later takePicture(false) followed by this call restores SUPER_NIGHT.
            // Other getters read mMultiFrameAlgo directly, so while it is parked they behave as a
            // plain capture.
            if (mBlockMFAlgo) {
                if (mMultiFrameAlgo != null) {
                    mBlockMultiFrameAlgo = mMultiFrameAlgo;
                }
                mMultiFrameAlgo = null;
            } else {
                if (mBlockMultiFrameAlgo != null) {
                    mMultiFrameAlgo = mBlockMultiFrameAlgo;
                }
                mBlockMultiFrameAlgo = null;
            }
        }
        return mMultiFrameAlgo;
    }

    public SingleFrameAlgoType getSingleFrameAlgo() {
        return mSingleFrameAlgo;
    }

    public MultiCameraAlgoType getMultiCameraAlgo() {
        return mMultiCameraAlgo;
    }

    /**
     * Reports the selected processor's variant; false when nothing is selected.
     */
    public boolean usePandora() {
        if (mMultiFrameAlgo != null) {
            return mAlgoProcessors[mMultiFrameAlgo.ordinal()].isPandora();
        } else
            return false;
    }

    /**
     * Returns null when processors were released, algo is null, or no processor was built for it.
     */
    public Object getValue(MultiFrameAlgoType algo) {
        if (mAlgoProcessors != null && algo != null) {
            BaseProcessor obj = mAlgoProcessors[algo.ordinal()];
            if (obj != null) {
                return obj.getValue();
            } else
                return null;
        } else {
            return null;
        }
    }

    public Parameters getAlgoParams() {
        return mAlgoParams;
    }

    /**
     * May return null for an algorithm that had no processor built.
     */
    public BaseProcessor getProcessor(MultiFrameAlgoType algo) {
        if (mAlgoProcessors != null && algo != null) {
            return mAlgoProcessors[algo.ordinal()];
        } else {
            return null;
        }
    }

    /**
     * Returns 0 when no algorithm is selected.
     */
    public int getExifId() {
        if (mMultiFrameAlgo != null) {
            return mAlgoProcessors[mMultiFrameAlgo.ordinal()].getExifId();
        } else {
            return 0;
        }
    }

    /**
     * Recomputes the derived arrays without creating or releasing processors, so an algorithm that
     * becomes supported here gets no processor until initAlgos runs. params must be non-null.
     */
    public void updateAlgoParams(Parameters params){
        mAlgoParams = params;
        mMultiFrameAlgoSupports = params.getMultiFrameSupport();
        mMultiFrameAlgoStatus = params.getMultiFrameStatus();
        mSingleFrameAlgo = params.getSingleFrameSupport();
        mMultiCameraAlgo = params.getMultiCameraSupport();
    }

    /**
     * Refreshes only the single-frame set; the multi-frame and multi-camera state keep their
     * earlier values.
     */
    public void resetSingleAlgo(Parameters params){
        mSingleFrameAlgo = params.getSingleFrameSupport();
    }

    /**
     * Returns 0 when no algorithm is selected.
     */
    public long getRestorePreviewInterval(){
        if (mMultiFrameAlgo != null) {
            return mAlgoProcessors[mMultiFrameAlgo.ordinal()].getRestorePreviewInterval();
        } else {
            return 0;
        }
    }

    /**
     * Returns the flag from the most recent takePicture call.
     */
    public boolean isBlockMFCapture() {
        return mBlockMFAlgo;
    }
}

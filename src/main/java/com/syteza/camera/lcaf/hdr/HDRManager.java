/*
 * Coordinates HDR for the camera: on preview frames it runs the scene checker every fifth
 * non-capture frame while auto mode is on, recording the scene code and two confidence values, and
 * during a capture it feeds non-preview frames into the normal or low-light HDR engine until the
 * requested count is reached. Callers init the engines with initHDR or initLLHDR, configure them,
 * arm a capture with prepareHDRSnapShot, then pass each frame to process(); once the last frame is
 * in, getCurrentOutputIndex() returns the engine's chosen index. The auto and force flags decide
 * which scene is used, and isProcessHDRSnapshot switches process() between checking and capturing.
 * close() releases both engines and resets the capture state.
 */
package com.syteza.camera.lcaf.hdr;

import android.os.Bundle;

import com.syteza.camera.developer.common.DumpUtil;
import com.syteza.camera.developer.debug.AlgorithmDebugHelper;
import com.syteza.camera.developer.debug.Log;
import com.syteza.camera.lcaf.Common;
import com.syteza.camera.lcaf.FrameMetadata;

import java.nio.ByteBuffer;

public final class HDRManager {

    private static final Log.Tag TAG = new Log.Tag("HDRManager");

    /**
     * Scene classes the checker can report; process() maps checker result codes 1, 2, 0 and -1 to
     * NORMAL_HDR, LOWLIGHT_HDR, NO_NEED and INVALID.
     */
    public enum HDRScene{
        NO_NEED,
        NORMAL_HDR,
        LOWLIGHT_HDR,
        INVALID,
    }

    /**
     * Engine chosen by the last successful prepareHDRSnapShot; process() routes capture frames by
     * it, and resetHdrStauts sets it back to NO_NEED.
     */
    private HDRScene currentScene;

    private NormalHDR normalHDR;

    private LowlightHDR lowlightHDR;

    private HDRChecker hdrChecker;

    private final Object object = new Object();

    /**
     * Auto mode lets the checker run and lets prepareHDRSnapShot act on the scene it is given.
     */
    private volatile boolean autoHDR = true;

    private volatile boolean forceLLHDR = false;

    private volatile boolean forceHDR = false;

    /**
     * Non-capture frames between checker runs; frameCount counts up to this value and is then
     * cleared.
     */
    private static final int INTERVAL_FRAME_COUNT = 5;

    /**
     * One-element out-parameter that the checker writes its scene code into.
     */
    private final int[] sceneIn = new int[1];

    //HDR process stuff
    private volatile boolean isProcessHDRSnapshot;

    /**
     * Capture frames already handed to the engine in the current capture; it is also the frame
     * index passed to setProcessSnapShot.
     */
    private int currentSnapshotNum;

    /**
     * Output index reported by the engine after the last capture, or -1 when none has finished
     * since the last prepare or close.
     */
    private int currentOutputIndex = -1;

    /**
     * EV values for the capture frames, fetched from the selected engine in prepareHDRSnapShot;
     * may be null.
     */
    private int[] evArray;

    private int currentNeedSnapshotCount;

    /**
     * Face count and rectangles saved from capture frames and passed to the engine's process call.
     */
    int faceNum;

    int[] faces;

    /**
     * Out-parameter from the checker; its value becomes hdrEvFlag, which selects the EV array at
     * the next prepare.
     */
    private final int[] hdrState = new int[1];

    private volatile int hdrEvFlag;

    /**
     * HDR mode support of the last checked frame, passed with hdrEvFlag to the normal engine's
     * getEvArray.
     */
    private volatile int hdrModeFlag;

    /**
     * Last raw checker result; -1 before any check, which is also the INVALID code. Used so that
     * only scene changes are logged.
     */
    private int currentValue = -1;

    private volatile String currentSceneName = null;

    /**
     * Confidence thresholds for updateHdrChecker: a flag turns on above 0.5 and turns off at or
     * below about 0.4, which gives hysteresis.
     */
    private static final float HDRD_THRESHOLD = 0.5f;

    private static final float LLHDRD_THRESHOLD = 0.5f;

    /**
     * Confidences copied from hdrConval[0] and hdrConval[1] after the latest checker run.
     */
    private volatile float fHDRConval;

    private volatile float fLHDRConval;

    private final float[] hdrConval = new float[2];

    private boolean isNormalHdrChecker;

    private boolean isLHdrChecker;

    /**
     * Low-light settings after clamping by setLLHDRParam, read only by the debug dump at the end
     * of a low-light capture.
     */
    Bundle llhdrInfo = new Bundle();

    /**
     * Time of the first frame of a capture, shared by every dump file name of that capture so the
     * files group together.
     */
    long dumptime = 0;

    /**
     * The checker object is created once and reused, but init() runs on every call.
     */
    private void initHDRChecker() {
        if (hdrChecker == null)
            hdrChecker = new HDRChecker();

        long initStart = System.currentTimeMillis();
        hdrChecker.init();
        if (calTime) {
            Log.i(TAG, "arcsoft hdrcheck cal init time:" + (System.currentTimeMillis() - initStart));
        }
    }

    /**
     * The mode goes to the normal engine unchanged; the engine object is created once and reused
     * across calls.
     */
    public void initHDR(int mode){
        if(normalHDR == null)
            normalHDR = new NormalHDR();
        initHDRChecker();

        long initNormalStart = System.currentTimeMillis();
        normalHDR.init(mode);

        Log.i(TAG, "time cal:arcsoft normalHDR init time:" + (System.currentTimeMillis() - initNormalStart));
    }

    public void initLLHDR(int mode){
        if(lowlightHDR == null)
            lowlightHDR = new LowlightHDR();
        initHDRChecker();

        long initLHDRStart = System.currentTimeMillis();
        lowlightHDR.init(mode);

        Log.i(TAG, "time cal:arcsoft lowlightHDR init time:" + (System.currentTimeMillis() - initLHDRStart));
    }

    public boolean isAutoHDR() {
        return autoHDR;
    }

    public void setAutoHDR(boolean autoHDR) {
        this.autoHDR = autoHDR;
        // Turning auto on drops any forced scene; turning it off leaves the force flags as they
        // were.
        if(this.autoHDR){
            forceLLHDR = false;
            forceHDR = false;
        }
    }

    public void setForceHDR(boolean forceHDR) {
        this.forceHDR = forceHDR;
        // Forcing normal HDR clears forced low light, so at most one force flag is set; autoHDR is
        // left unchanged.
        if(this.forceHDR){
            forceLLHDR = false;
        }
    }

    public void setForceLLHDR(boolean forceLLHDR) {
        this.forceLLHDR = forceLLHDR;
        // Mirrors setForceHDR: forcing low light clears forced normal HDR.
        if(this.forceLLHDR){
            forceHDR = false;
        }
    }

    public void setHDRParam(Common.HDRParam param){
        // The param is applied only when the normal engine exists and is initialised; otherwise it
        // is dropped with an error log.
        if(normalHDR != null && normalHDR.isInit()){
            long setParamStart = System.currentTimeMillis();
            normalHDR.setHDRParam(param);
            Log.i(TAG, "time cal:arcsoft normalHDR setparam time:" + (System.currentTimeMillis() - setParamStart));
        }
        else{
            Log.e(TAG,"normal hdr not init or is null");
        }
    }

    private void setCheckerParam(int orientation){
        // Skipped without a log when the checker is missing or not initialised.
        if(hdrChecker != null && hdrChecker.isInit()){
            hdrChecker.setParam(orientation);
        }
    }

    public void setLLHDRParam(Common.LowLightHDRParam param){
        int intensity = 40;
        int lightIntensity = 40;
        int saturation = 50;
        int sharpenIntensity =40;
        int yReprocIntensity = 20;
        int UVReprocIntensity = 20;
        // Each strength outside 0..100 falls back to its default above, so an intensity of 150 or
        // -1 becomes 40, while 0 and 100 are kept.
        if(param.getIntensity() >=0 && param.getIntensity() <= 100)
            intensity = param.getIntensity();

        if(param.getLightIntensity() >=0 && param.getLightIntensity() <= 100)
            lightIntensity = param.getLightIntensity();

        if(param.getSaturation() >= 0 && param.getSaturation() <= 100)
            saturation = param.getSaturation();

        if(param.getSharpenIntensity() >= 0 && param.getSharpenIntensity() <= 100)
            sharpenIntensity = param.getSharpenIntensity();

        if(param.getyReprocIntensity() >= 0 && param.getyReprocIntensity() <= 100)
            yReprocIntensity = param.getyReprocIntensity();

        if(param.getUVReprocIntensity() >= 0 && param.getUVReprocIntensity() <= 100)
            UVReprocIntensity = param.getUVReprocIntensity();

        // The Bundle is filled and the engine configured only once the low-light engine exists;
        // before that the call has no effect.
        if(lowlightHDR != null){
            llhdrInfo.putInt("intensity", intensity);
            // Gain is stored as ISO / 100, so ISO 800 gives 8.0.
            llhdrInfo.putFloat("gain", param.getIso() / 100f);
            llhdrInfo.putInt("lightIntensity", lightIntensity);
            llhdrInfo.putInt("saturation", saturation);
            llhdrInfo.putInt("sharpenIntensity", sharpenIntensity);
            llhdrInfo.putInt("yReprocIntensity", yReprocIntensity);
            llhdrInfo.putInt("UVReprocIntensity", UVReprocIntensity);
            llhdrInfo.putInt("iso", param.getIso());
            llhdrInfo.putInt("orientation", param.getOrientation());
            llhdrInfo.putBoolean("enableFD", param.isEnableFD());
            long setLHDRParamStart = System.currentTimeMillis();
            lowlightHDR.setParam(intensity, lightIntensity, saturation, sharpenIntensity, yReprocIntensity, UVReprocIntensity, param.isEnableFD(), param.getDrcgain(),
                    param.getIspgain(), param.getIso(), param.getEvValue(), param.getOrientation());
            Log.i(TAG, "time cal:arcsoft lowlightHDR setparam time:" + (System.currentTimeMillis() - setLHDRParamStart));
        }
    }

    private boolean isLLHDRReady(){
        return lowlightHDR != null && lowlightHDR.isInit();
    }

    private boolean isNormalHdrReady(){
        return normalHDR != null && normalHDR.isInit();
    }

    public int getCurrentNeedSnapshotCount() {
        return currentNeedSnapshotCount;
    }

    public int[] getEvArray(){
        return evArray;
    }

    public int getCurrentOutputIndex() {
        return currentOutputIndex;
    }

    public String getHDRCheckerResult(){
        return currentSceneName;
    }
    public void updateHdrChecker() {
        // Normal flag: turns on when either confidence exceeds 0.5 and turns off only when both
        // are at or below about 0.4; in between it keeps its state, so 0.45 and 0.3 change
        // nothing.
        if (!isNormalHdrChecker && (fHDRConval > HDRD_THRESHOLD || fLHDRConval > LLHDRD_THRESHOLD))
            isNormalHdrChecker = true;
        else if ((fHDRConval <= (HDRD_THRESHOLD - 0.1f)) && (fLHDRConval <= (LLHDRD_THRESHOLD - 0.1f))) {
            isNormalHdrChecker = false;
        }
        // Low-light flag needs the low-light confidence above the normal one. It turns on when
        // either value exceeds 0.5, stays on while either exceeds about 0.4, and is cleared in
        // every other case.
        if (!isLHdrChecker && (fHDRConval > HDRD_THRESHOLD || fLHDRConval > LLHDRD_THRESHOLD) && (fHDRConval < fLHDRConval))
            isLHdrChecker = true;
        else if (isLHdrChecker && (fHDRConval > (HDRD_THRESHOLD - 0.1f) || fLHDRConval > (LLHDRD_THRESHOLD - 0.1f)) && (fHDRConval < fLHDRConval))
            isLHdrChecker = true;
        else isLHdrChecker = false;
    }

    public boolean isNormalHdrChecker() {
        return isNormalHdrChecker;
    }

    public boolean isLHDRChecker() {
        return isLHdrChecker;
    }

    public float getNormalHdrConval() {
        return fHDRConval;
    }

    public float getLHdrConval() {
        return fLHDRConval;
    }

    /**
     * Returns true in auto mode, for NORMAL_HDR or LOWLIGHT_HDR with an initialised engine, and
     * when HDR or low-light HDR is forced, which takes that scene whatever the one given. After
     * that, process() takes non-preview frames as capture input until needSnapshotCount have
     * arrived.
     */
    public boolean prepareHDRSnapShot(HDRScene scene, int needSnapshotCount){
        // A capture already in progress is not restarted; the caller gets false and the running
        // capture continues.
        if(isProcessHDRSnapshot){
            Log.e(TAG,"already process hdr snapshot");
            return false;
        }
        // Cleared before any early return, so an index from an earlier capture is not read as this
        // capture's result.
        currentOutputIndex = -1;
        if(forceHDR){
            scene = HDRScene.NORMAL_HDR;
        }else if(forceLLHDR){
            scene = HDRScene.LOWLIGHT_HDR;
        }
        if(autoHDR || forceHDR || forceLLHDR){
            if(scene == HDRScene.NORMAL_HDR){
                Log.d(TAG,"current scene need normal hdr");
                if(!isNormalHdrReady()){
                    return false;
                }

                // The flag is set only after the readiness check, so a false return leaves
                // process() in checker mode.
                isProcessHDRSnapshot = true;
                normalHDR.prepareSnapShot(needSnapshotCount);
                currentNeedSnapshotCount = needSnapshotCount;
                // Both flags come from the most recent checker run, so the EV bracket follows the
                // last analysed preview frame.
                evArray = normalHDR.getEvArray(hdrEvFlag,hdrModeFlag);
                currentScene = HDRScene.NORMAL_HDR;
                if (evArray != null) {
                    Log.d(TAG, "needSnapshotCount " + currentNeedSnapshotCount + " ev0 " + evArray[0] + " ev1 " + evArray[1] + " ev2 " + evArray[2]);
                }
            }
            else if(scene == HDRScene.LOWLIGHT_HDR){
                Log.d(TAG,"current scene need lowlight hdr");
                if(!isLLHDRReady()){
                    return false;
                }

                isProcessHDRSnapshot = true;
                // Unlike the normal branch, the low-light engine is not told the frame count here;
                // only this manager tracks it.
                currentNeedSnapshotCount = needSnapshotCount;
                evArray = lowlightHDR.getEvArray(hdrEvFlag);
                currentScene = HDRScene.LOWLIGHT_HDR;
            }
            else if (scene == HDRScene.INVALID) {
                Log.e(TAG, "current scene invalid");
                // INVALID and NO_NEED are recorded in currentScene but arm nothing.
                currentScene = HDRScene.INVALID;
                return false;
            } else if (scene == HDRScene.NO_NEED) {
                currentScene = HDRScene.NO_NEED;
                Log.e(TAG, "current scene do not need hdr");

                return false;
            } else {
                return false;
            }

            return true;
        }

        // With auto off and no force flag set, no capture is armed, whatever scene is passed.
        return false;
    }

    /**
     * Ends a capture by clearing the counters and the flag, so the next process() call is back in
     * checker mode. currentOutputIndex is kept, so the result stays readable after the reset.
     */
    private void resetHdrStauts(){
        currentSnapshotNum = 0;
        currentNeedSnapshotCount = 0;
        isProcessHDRSnapshot = false;
        currentScene = HDRScene.NO_NEED;

        Log.d(TAG,"reset hdrStatus");
    }

    /**
     * While a capture is armed, preview frames are ignored and each other frame goes to the engine
     * chosen at prepare. When the count is reached, the engine processes the set and the state is
     * reset. For example, with a count of 3, frames 0, 1 and 2 are fed and the third triggers
     * processing. Outside a capture, capture frames are ignored and the checker runs on every
     * fifth remaining frame.
     */
    public void process(FrameMetadata metadata) {
        if (isProcessHDRSnapshot) {
            if (metadata.getFrameType() == Common.FrameType.FRAME_PREVIEW)
                return;
            if (currentScene == HDRScene.NORMAL_HDR) {
                Log.d(TAG, "send hdrsnapshot process");
                // Frames beyond the count, for example any frame when the count is 0, drop the
                // capture and reset the state without output.
                if (currentSnapshotNum >= currentNeedSnapshotCount) {
                    Log.e(TAG, "input data count is beyond needCount " + currentNeedSnapshotCount + " already input count " + currentSnapshotNum);
                    resetHdrStauts();
                    return;
                }
                if (currentSnapshotNum == 0)
                    dumptime = System.currentTimeMillis();

                if (AlgorithmDebugHelper.isHdrDumpEnabled()) {
                    // The first frame's buffer is kept as dumpOut so the output dump can be
                    // written from it after processing.
                    if (currentSnapshotNum == 0)
                        dumpOut = metadata.getYUVDataBuffer();
                    String Csaddr = "ArcHdr" + "_" + dumptime + "_" + currentSnapshotNum + "_" + metadata.getWidth() + "x" + metadata.getHeight() + "_" + "iso=" + metadata.getIso() + "_" + "et=" + metadata.getExposeTime() + "_ev=" + metadata.getEv() + ".jpg";
                    DumpUtil.dumpYuv(metadata.getYUVDataBuffer(), Csaddr);
                }
                normalHDR.setProcessSnapShot(metadata, metadata.getFrameType()
                        , metadata.getColor(), currentSnapshotNum, metadata.getEv());
                // Faces and ISO for the engine come from the first frame only.
                if (currentSnapshotNum == 0) {
                    faces = metadata.getFaceRect();
                    faceNum = metadata.getFaceNum();
                    iso = metadata.getIso();
                }
                currentSnapshotNum++;

                // Equality rather than >= makes processing run once, on the frame that completes
                // the set.
                if (currentSnapshotNum == currentNeedSnapshotCount) {
                    Log.d(TAG, "input " + currentSnapshotNum + " frame to HDR complete start process");
                    int[] index = new int[1];
                    long processStart = System.currentTimeMillis();
                    normalHDR.process(index, faces, faceNum, metadata.getCheckerOrientation(), iso);
                    Log.i(TAG, "time cal:arcsoft normalHDR process time:" + (System.currentTimeMillis() - processStart));

                    if (AlgorithmDebugHelper.isHdrDumpEnabled()) {
                        String Coutaddr = "ArcHdr" + "_" + dumptime + "_" + "out__" + metadata.getWidth() + "x" + metadata.getHeight() + ".jpg";
                        DumpUtil.dumpYuv(dumpOut, Coutaddr);
                        DumpUtil.hdrDumpFaceInfo(faces, faceNum, metadata.getCheckerOrientation(), metadata.getWidth(), metadata.getHeight(), dumptime, "normalHDR", metadata.getIso());
                    }
                    // index[0] is filled by the engine and stays readable through
                    // getCurrentOutputIndex until the next prepare or close.
                    currentOutputIndex = index[0];
                    Log.d(TAG, "process HDR finish outputIndex " + currentOutputIndex);
                    resetHdrStauts();
                }
            } else if (currentScene == HDRScene.LOWLIGHT_HDR) {
                Log.d(TAG, "send lowlighthdrsnapshot process");
                if (currentSnapshotNum >= currentNeedSnapshotCount) {
                    Log.e(TAG, "input data count is beyond needCount " + currentNeedSnapshotCount + " already input count " + currentSnapshotNum);
                    resetHdrStauts();
                    return;
                }
                if (currentSnapshotNum == 0) {
                    dumptime = System.currentTimeMillis();
                    // Lux and ADRC gain of the first frame are kept only for the debug dump.
                    mLuxValue = metadata.getLuxIndex();
                    adrcGain = metadata.getAdrcGain();
                }
                if (AlgorithmDebugHelper.isHdrDumpEnabled()) {
                    String Csaddr = "ArcHdr" + "_" + dumptime + "_" + currentSnapshotNum + "_" + metadata.getWidth() + "x" + metadata.getHeight() + "_" + "iso=" + metadata.getIso() + "_" + "et=" + metadata.getExposeTime() + "_ev=" + metadata.getEv() + ".jpg";
                    DumpUtil.dumpYuv(metadata.getYUVDataBuffer(), Csaddr);
                }
                lowlightHDR.setProcessSnapShot(metadata, metadata.getFrameType()
                        , metadata.getColor(), currentSnapshotNum, metadata.getEv());
                currentSnapshotNum++;

                // Faces come from frames with EV 0, so the last such frame wins; if no frame has
                // EV 0, faces and faceNum keep their previous values.
                if (metadata.getEv() == 0) {
                    faces = metadata.getFaceRect();
                    faceNum = metadata.getFaceNum();
                }

                if (currentSnapshotNum == currentNeedSnapshotCount) {
                    Log.d(TAG, "input " + currentSnapshotNum + " frame to LowlightHDR complete start process");
                    int[] index = new int[1];
                    long processStart = System.currentTimeMillis();
                    lowlightHDR.process(index, faces, faceNum);
                    Log.i(TAG, "time cal:arcsoft lowlightHDR process time:" + (System.currentTimeMillis() - processStart));

                    if (AlgorithmDebugHelper.isHdrDumpEnabled()) {
                        String Coutaddr = "ArcHdr" + "_" + dumptime + "_" + "out__" + metadata.getWidth() + "x" + metadata.getHeight() + ".jpg";
                        DumpUtil.dumpYuv(metadata.getYUVDataBuffer(), Coutaddr);
                        DumpUtil.llhdrDumpInfo(mLuxValue, adrcGain, llhdrInfo, metadata.getColor().ordinal() == 1 ? "0x802" : "0x801", "" + dumptime, "lowlightHDR");
                        DumpUtil.hdrDumpFaceInfo(faces, faceNum, metadata.getRotation(), metadata.getWidth(), metadata.getHeight(), dumptime, "lowlightHDR", metadata.getIso());
                    }
                    currentOutputIndex = index[0];
                    Log.d(TAG, "process LowlightHDR finish outputIndex" + currentOutputIndex);
                    resetHdrStauts();
                }
            } else {
                Log.d(TAG, "current scene is not hdr or llhdr");
                // Any other scene cannot be processed, so the capture state is reset.
                resetHdrStauts();
            }
        } else {
            // A capture frame outside an armed capture is dropped and does not count toward the
            // checker interval.
            if (metadata.getFrameType() == Common.FrameType.FRAME_CAPTURE) {
                Log.w(TAG, "current status is process preview data but is snapshot frame");
                return;
            }
            // frameCount advances even with auto off, because the auto check comes after the
            // interval check.
            frameCount++;

            if (frameCount % INTERVAL_FRAME_COUNT != 0) {
                return;
            }
            frameCount = 0;

            if (!autoHDR)
                return;

            if (hdrChecker == null || !hdrChecker.isInit()) {
                Log.e(TAG, "hdrcheck is null or not initHDR");
                return;
            }
            // The orientation is pushed on every run because it comes from the current frame.
            setCheckerParam(metadata.getCheckerOrientation());

            long procesStart = System.currentTimeMillis();
            hdrChecker.process(metadata.getyData(), metadata.getuData(), metadata.getWidth(),
                    metadata.getHeight(), metadata.getStride(), metadata.getColor(), sceneIn,
                    metadata.getLuxIndex(), metadata.getHdrValue(), metadata.getAdrcGain(), hdrState, metadata.getHdrModeSupport(), hdrConval, 0);

            if (calTime) {
                Log.i(TAG, "arcsoft hdrcheck cal process time:" + (System.currentTimeMillis() - procesStart));
            }
            // Results are copied out of the out-arrays into the fields that the getters and the
            // next prepare read.
            int result = sceneIn[0];
            hdrEvFlag = hdrState[0];
            fHDRConval = hdrConval[0];
            fLHDRConval = hdrConval[1];
            hdrModeFlag = metadata.getHdrModeSupport();
            // A result outside -1..2 leaves scene at its previous value, which starts as NO_NEED.
            if (result == 1) {
                scene = HDRScene.NORMAL_HDR;
            } else if (result == 2) {
                scene = HDRScene.LOWLIGHT_HDR;
            } else if (result == 0) {
                scene = HDRScene.NO_NEED;
            } else if (result == -1) {
                scene = HDRScene.INVALID;
            }

            currentSceneName = scene.name();
            if (currentValue != result)
                Log.d(TAG, "current hdr scene " + scene.name());
            currentValue = result;
        }
    }

    public int getHdrValue() {
        return currentValue;
    }

    public void close(boolean force){
        if(normalHDR != null){
            long dInitStart = System.currentTimeMillis();
            // Both engines are de-initialised but their objects are kept, so initHDR or initLLHDR
            // can init them again; the checker is left as is.
            normalHDR.dInit();
            Log.i(TAG, "time cal:arcsoft normalHDR dinit time:" + (System.currentTimeMillis() - dInitStart));
        }
        if(lowlightHDR != null){
            long dInitLHDRStart = System.currentTimeMillis();
            lowlightHDR.dinit();
            Log.i(TAG, "time cal:arcsoft lowlightHDR dinit time:" + (System.currentTimeMillis() - dInitLHDRStart));
        }
        resetHdrStauts();
        // Cleared after the reset, so no result from before close is reported.
        currentOutputIndex = -1;
        currentSceneName = null;
    }

    /**
     * Lux and ADRC gain from the first low-light capture frame, used only for that capture's debug
     * dump.
     */
    private int mLuxValue;
    private float adrcGain;
    /**
     * Non-capture frames since the last checker run, 0 to 4 between calls.
     */
    private int frameCount;
    /**
     * Last scene from the checker; it keeps its value when the result code is unknown.
     */
    private HDRScene scene = HDRScene.NO_NEED;
    /**
     * Buffer of the first normal-HDR frame, dumped again as the output after processing.
     */
    private ByteBuffer dumpOut;
    private boolean calTime;
    /**
     * ISO of the first normal-HDR capture frame, passed to the engine's process call.
     */
    int iso;
}

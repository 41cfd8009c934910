/*
 * Builds a multi-line text dump of per-frame tuning data from a camera2 capture result and hands
 * it to a listener, but only when auto-diagnostic or tuning-tag debugging is on. updateTuningDump
 * gates the work, and getTuningDump does the reading. It reads standard capture keys and vendor
 * tags, choosing the tag set by the HLab feature flag. HDR details come either from Pandora result
 * tags or from the AlgoController's current multi-frame HDR algorithm and processor. It formats
 * three variants and returns the ODM one, else the HLab one, else the common one, by enabled
 * features.
 */
package com.syteza.camera.util;

import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.Face;

import com.syteza.camera.app.AppFeatures;
import com.syteza.camera.capture.AlgoController;
import com.syteza.camera.capture.algos.ArcsoftHDRProcessor;
import com.syteza.camera.capture.algos.BaseProcessor;
import com.syteza.camera.capture.algos.MorphoHDRProcessor;
import com.syteza.camera.capture.algos.TabletArcsoftHDRProcessor;
import com.syteza.camera.capture.data.AlgoType;
import com.syteza.camera.capture.data.HdrCaptureParams;
import com.syteza.camera.capturekeys.CaptureKey;
import com.syteza.camera.capturekeys.CustomKeyHelper;
import com.syteza.camera.capturekeys.HLabCaptureResult;
import com.syteza.camera.capturekeys.LenovoCaptureResult;
import com.syteza.camera.capturekeys.PandoraCaptureResult;
import com.syteza.camera.capturekeys.QCamera3CaptureResult;
import com.syteza.camera.developer.DeveloperKeys;
import com.syteza.camera.developer.debug.AlgorithmDebugHelper;
import com.syteza.camera.developer.debug.Log;

import java.util.Arrays;

public class TuningInfoHelper {
    private static final Log.Tag TAG = new Log.Tag("TuningInfoHelper");

    public static void updateTuningDump(TotalCaptureResult result, AlgoController algoController, DumpInfoListener listener, boolean isPandoraHdr) {
        // With both debug switches off nothing is read, so getTuningDump, which unboxes required
        // keys, runs only while debugging.
        if (!DeveloperKeys.isAutoDiagnosic() && !AlgorithmDebugHelper.isTuningTagEnabled()) {
            return;
        }
        // The dump is built before the listener null check, so with a null listener the string is
        // formatted and then dropped.
        String dumpInfo = getTuningDump(result, algoController, isPandoraHdr);
        if (listener != null) {
            listener.onUpdateDumpInfo(dumpInfo);
        }
    }

    /**
     * The result must carry exposure time, sensitivity and the AF/AE/AWB states, because each is
     * unboxed directly; a missing sensitivity boost counts as 100. Vendor and HDR tags are read
     * under try and fall back to defaults.
     */
    private static String getTuningDump(TotalCaptureResult result, AlgoController algoController, boolean isPandoraHdr) {
        long exposureTime;
        int sensitivity;
        int imageSensitivity;
        int afState;
        int aeState;
        int awbState;
        // Face statistics may be absent; only the count is used, and null counts as zero faces.
        Face[] faces = result.get(CaptureResult.STATISTICS_FACES);
        exposureTime = result.get(CaptureResult.SENSOR_EXPOSURE_TIME).longValue();
        // Boost is in hundredths, with 100 meaning no boost, so the product is ISO times 100. For
        // example, boost 200 with ISO 400 gives 80000, and dividing by 100 gives an effective 800.
        sensitivity = CustomKeyHelper.getPostRawSensitivityBoost(result) *
                result.get(CaptureResult.SENSOR_SENSITIVITY).intValue();
        imageSensitivity = sensitivity / 100;
        afState = result.get(CaptureResult.CONTROL_AF_STATE).intValue();
        aeState = result.get(CaptureResult.CONTROL_AE_STATE).intValue();
        awbState = result.get(CaptureResult.CONTROL_AWB_STATE).intValue();
        int luxIdx = CustomKeyHelper.getLuxValue(result);
        float gain = CustomKeyHelper.getGainValue(result);
        // Taken from the gain before it is truncated below, so 1.2345 gives 123. It is reported as
        // iso only in the HLab variant.
        int percentGain = (int) (gain * 100);
        float adrcGain = CustomKeyHelper.getDenoiseGainValue(result);
        float awbRGain = CustomKeyHelper.getAWBRGainValue(result);
        float awbBGain = CustomKeyHelper.getAWBBGainValue(result);
        // These defaults stay in the dump when the matching branch is not taken or its reads
        // throw; a CCT of -1 marks it as unread.
        float hlabLv = 0;
        int lv = 0;
        float lensValue = 0;
        float highper = 0;
        int lensPosition = 0;
        int awbCCTValue = -1;
        if(AppFeatures.supported(AppFeatures.Feature.HLAB_SUPPORT)) {
            // One try covers all three reads, so a failure keeps the values already read and
            // leaves the later ones at their defaults.
            try {
                hlabLv = CaptureKey.getHLabTag(result, HLabCaptureResult.CAMERA_HLAB_LV_VALUE).floatValue();
                awbCCTValue = CaptureKey.getHLabTag(result, HLabCaptureResult.CAMERA_HLAB_AWBCCT_VALUE).intValue();
                lensValue = CaptureKey.getHLabTag(result, HLabCaptureResult.CAMERA_HLAB_LENS_VALUE).floatValue();
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
        } else {
            // An absent key makes result.get return null and the unboxing throws. The catch logs
            // it and keeps the defaults for that read and the ones after it.
            try {
                lv = result.get(LenovoCaptureResult.CAMERA_MTK_3A_AE_LV_VALUE).intValue();
                awbCCTValue = CustomKeyHelper.get(result, QCamera3CaptureResult.QCAM_AWB_FRAME_CONTROL_CCT_KEY).intValue();
                highper = result.get(LenovoCaptureResult.CAMERA_HIGHPER_STATE).floatValue();
                lensPosition = result.get(LenovoCaptureResult.CAMERA_LENS_POSITION).intValue();
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
        }
        // Truncates toward negative infinity at three decimals: 1.23456 becomes
        // floor(1234.56)/1000 = 1.234. An exposure of 33,333,333 ns likewise becomes 33.333 ms.
        gain = (float) Math.floor(gain * 1000.0F) / 1000.0F;
        adrcGain = (float) Math.floor(adrcGain * 1000.0F) / 1000.0F;
        awbRGain = (float) Math.floor(awbRGain * 1000.0F) / 1000.0F;
        awbBGain = (float) Math.floor(awbBGain * 1000.0F) / 1000.0F;
        // exposure time in milliseconds, truncated to three decimals
        float exposureTimeMs = (float) Math.floor(exposureTime / 1000000.0F * 1000.0F) / 1000.0F;
        int faceNum = faces == null ? 0 : faces.length;
        float hdrConval = 0;
        float lHdrConval = 0;
        // The HDR defaults are scene NO_NEED, four zero Morpho EVs, and an empty tablet EV array
        // that prints as [].
        String scene = AlgoType.HDRScene.NO_NEED.name();
        int[] morphoEv = {0, 0, 0, 0};
        int[] tabletNormalEv = new int[0];
        // Pandora HDR takes every HDR figure from result tags; otherwise the figures come from the
        // AlgoController.
        if (isPandoraHdr) {
            try {
                hdrConval = CustomKeyHelper.get(result, PandoraCaptureResult.LENOVO_HDR_INFO_CONVAL_KEY).floatValue();
                // The tag value is used as an HDRScene ordinal. A value outside the enum's range
                // throws inside the try, so hdrConval keeps its value while scene and the later
                // fields stay at their defaults.
                scene = AlgoType.HDRScene.values()[CustomKeyHelper.get(result, PandoraCaptureResult.PANDORA_HDR_INFO_SCENCE_KEY).intValue()].name();
                lHdrConval = CustomKeyHelper.get(result, PandoraCaptureResult.LENOVO_HDR_INFO_LLCONVAL_KEY).floatValue();
                tabletNormalEv = CustomKeyHelper.get(result, PandoraCaptureResult.PANDORA_HDR_INFO_EV_VALUES);
                morphoEv = CustomKeyHelper.get(result, PandoraCaptureResult.LENOVO_MORPHO_HDR_EV_KEY);
            } catch (Exception e2) {
                Log.e(TAG, e2.getMessage());
            }
        } else {
            // On ODM projects the figures come from the tablet Arcsoft HDR params, and the scene
            // is reduced to NORMAL_HDR or NO_NEED from one flag. A null algoController skips both
            // branches and keeps the defaults.
            if(algoController != null && AppFeatures.supported(AppFeatures.Feature.ODM_PROJECT)) {
                if(algoController.getAlgoParams().tabletArcHdr != null) {
                    HdrCaptureParams algoParam =  (HdrCaptureParams) algoController.getAlgoParams().tabletArcHdr.getParam2();
                    if (algoParam != null) {
                        // The conval array must hold at least two entries: index 0 feeds hdrConval
                        // and index 1 feeds lHdrConval.
                        hdrConval = algoParam.getHdrConval()[0];
                        lHdrConval = algoParam.getHdrConval()[1];
                        tabletNormalEv = algoParam.getEvArray();
                        scene = algoParam.getHdrScene() ? AlgoType.HDRScene.NORMAL_HDR.name() : AlgoType.HDRScene.NO_NEED.name();
                    }
                }
            } else if (algoController != null) {
                AlgoType.MultiFrameAlgoType multiFrameAlgoType = algoController.getMultiFrameAlgo();
                // Only these three HDR multi-frame algorithms contribute; any other algorithm
                // leaves the HDR fields at their defaults.
                if (multiFrameAlgoType == AlgoType.MultiFrameAlgoType.ARC_HDR_ALGO || multiFrameAlgoType == AlgoType.MultiFrameAlgoType.MORPHO_HDR_ALGO || multiFrameAlgoType == AlgoType.MultiFrameAlgoType.TABLET_ARC_HDR_ALGO) {
                    // The controller's value for the algorithm is cast to HDRScene, and a null
                    // value leaves NO_NEED.
                    AlgoType.HDRScene sceneType = (AlgoType.HDRScene) algoController.getValue(multiFrameAlgoType);
                    if (sceneType != null) {
                        scene = sceneType.name();
                    }
                    // The processor only gates the lookup: the Arcsoft and tablet figures come
                    // from static getters, not from this instance.
                    BaseProcessor processor = algoController.getProcessor(multiFrameAlgoType);
                    if (processor != null) {
                        if (multiFrameAlgoType == AlgoType.MultiFrameAlgoType.ARC_HDR_ALGO && (processor instanceof ArcsoftHDRProcessor)) {
                            hdrConval = ArcsoftHDRProcessor.getNormalHdrConval();
                            lHdrConval = ArcsoftHDRProcessor.getLHdrConval();
                        } else if (multiFrameAlgoType == AlgoType.MultiFrameAlgoType.MORPHO_HDR_ALGO) {
                            // The cast has no instanceof guard, so the processor must be a
                            // MorphoHDRProcessor. The hdr line then shows its origin EV string
                            // instead of an enum name.
                            scene = ((MorphoHDRProcessor) processor).getHdrOriginEV();
                        } else if (multiFrameAlgoType == AlgoType.MultiFrameAlgoType.TABLET_ARC_HDR_ALGO) {
                            hdrConval = TabletArcsoftHDRProcessor.getNormalHdrConval();
                            lHdrConval = TabletArcsoftHDRProcessor.getLHdrConval();
                        }
                    }
                }
            }
        }
        // The default variant shows the integer lv from the vendor AE tag and highper. It prints
        // the lens position under the lensValue label.
        String commonInfo = "lux: " + luxIdx + " gain: " + gain +
                "\nadrc: " + adrcGain +
                " et: " + exposureTimeMs +
                "\nhdr: " + scene +
                "\nAWBRGain: " + awbRGain +
                "\nAWBBGain: " + awbBGain +
                "\nAWBCCT: " + awbCCTValue +
                "\nhdrConval: " + hdrConval +
                "\nlhdrConval: " + lHdrConval +
                "\nmorphoEv: " + Arrays.toString(morphoEv) +
                "\ntabletnormalEv: " + Arrays.toString(tabletNormalEv) +
                "\nfaceNum: " + faceNum +
                "\nhighper:" + highper +
                "\nlensValue:" + lensPosition +
                "\niso:" + imageSensitivity + "\n" +
                "lv:" + lv;
        // The shorter ODM variant shows only the HDR figures, the face count and the effective
        // ISO.
        String odmInfo = "hdr: " + scene +
                "\nhdrConval: " + hdrConval +
                "\nlhdrConval: " + lHdrConval +
                "\ntabletnormalEv: " + Arrays.toString(tabletNormalEv) +
                "\nfaceNum: " + faceNum +
                "\niso:" + imageSensitivity;

        // The HLab variant prints the HLab lens value and the float lv, uses percentGain as iso,
        // and appends the raw AF, AE and AWB state codes.
        String hlabInfo = "lux: " + luxIdx + " gain: " + gain +
                "\nadrc: " + adrcGain +
                " et: " + exposureTimeMs +
                "\nhdr: " + scene +
                "\nAWBRGain: " + awbRGain +
                "\nAWBBGain: " + awbBGain +
                "\nAWBCCT: " + awbCCTValue +
                "\nhdrConval: " + hdrConval +
                "\nlhdrConval: " + lHdrConval +
                "\nmorphoEv: " + Arrays.toString(morphoEv) +
                "\ntabletnormalEv: " + Arrays.toString(tabletNormalEv) +
                "\nfaceNum: " + faceNum +
                "\nlensValue:" + lensValue +
                "\niso:" + percentGain +
                "\nlv:" + hlabLv +
                "\nafState : " + afState +
                "\naeState : " + aeState +
                "\nawbState : " + awbState;
        // All three strings are built on every call, and ODM wins over HLab when both features are
        // on.
        if (AppFeatures.supported(AppFeatures.Feature.ODM_PROJECT)) {
            return odmInfo;
        } else if (AppFeatures.supported(AppFeatures.Feature.HLAB_SUPPORT)) {
            return hlabInfo;
        } else {
            return commonInfo;
        }
    }

    /**
     * Receives the finished dump on the thread that called updateTuningDump.
     */
    public interface DumpInfoListener {
        void onUpdateDumpInfo(String content);
    }
}

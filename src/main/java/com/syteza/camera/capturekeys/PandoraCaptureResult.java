package com.syteza.camera.capturekeys;

import android.hardware.camera2.CaptureResult;

/**
 * Vendor keys read back from capture results. CaptureResult.get returns null when a tag was not
 * reported, so check for null before unboxing. Fields with a different prefix still read
 * pandora.algorithm tags, and the scence spelling is part of the tag name.
 */
public class PandoraCaptureResult {
    // (int) HDR scene result
    public static final CaptureResult.Key<Integer> PANDORA_HDR_INFO_SCENCE_KEY =
            new CaptureResult.Key<>("pandora.algorithm.hdr.info.scence", int.class);
    // (int) HDR shot num result
    public static final CaptureResult.Key<Integer> PANDORA_HDR_INFO_SHOT_NUM =
            new CaptureResult.Key<>("pandora.algorithm.hdrProcess.parseCapNum", int.class);
    // (int[]) HDR evs result
    public static final CaptureResult.Key<int[]> PANDORA_HDR_INFO_EV_VALUES =
            new CaptureResult.Key<>("pandora.algorithm.hdrProcess.parseEvVal", int[].class);


    // (float) HDR contrast result
    public static final CaptureResult.Key<Float> LENOVO_HDR_INFO_CONVAL_KEY =
            new CaptureResult.Key<>("pandora.algorithm.hdr.info.conval", float.class);

    // (float) HDR llcontrast result
    public static final CaptureResult.Key<Float> LENOVO_HDR_INFO_LLCONVAL_KEY =
            new CaptureResult.Key<>("pandora.algorithm.hdr.info.llconval", float.class);

    // (int[]) Morpho HDR EV result
    public static final CaptureResult.Key<int[]> LENOVO_MORPHO_HDR_EV_KEY =
            new CaptureResult.Key<>
                    ("pandora.algorithm.hdr.info.morphoEv", int[].class);
}

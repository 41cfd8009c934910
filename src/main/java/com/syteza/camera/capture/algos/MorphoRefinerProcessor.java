/*
 * Requests a fixed burst of three frames without any detection: result detection always says no,
 * and each request gets only the "morpho_refiner" tag with no keys added.
 */
package com.syteza.camera.capture.algos;

import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;

import com.syteza.camera.capture.AlgoController;

/**
 * 用于处理Morpho Refiner的Processor
 */

public class MorphoRefinerProcessor extends BaseProcessor {

    private static final int MORPHO_REFINER_SHOT_NUM = 3;

    @Override
    public boolean detectAlgoFromResult(TotalCaptureResult result) {
        // Always false, so capture results never flag this algorithm.
        return false;
    }

    @Override
    public boolean takePicture(AlgoController.Parameters parameters) {
        mShotNums = MORPHO_REFINER_SHOT_NUM;
        return true;
    }

    @Override
    public String addAlgoCaptureKeysToRequest(CaptureRequest.Builder builder, int index) {
        return "morpho_refiner";
    }
}

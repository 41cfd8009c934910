/*
 * Writes the vendor-specific Pandora request keys for preview and single-frame capture onto a
 * camera2 CaptureRequest.Builder. For capture, clearPandoraCaptureKeys zeroes a fixed key set
 * first. addPandoraCaptureKeysToRequest then reads the SequenceFrame parameters and writes one
 * switcher per single-frame algorithm, plus tuning values where an algorithm is on. Several keys
 * have a tablet variant, chosen when the ZUI_PAD_COMPATIBLE feature is supported. getStatus and
 * getResultBlueLevel are shared helpers that turn flags into 1/0 and UI blur levels into table
 * values.
 */
package com.syteza.camera.capture.algos.pandora

import android.hardware.camera2.CaptureRequest
import com.syteza.camera.app.AppFeatures
import com.syteza.camera.capture.data.AlgoType
import com.syteza.camera.capture.data.SequenceFrame
import com.syteza.camera.capturekeys.CustomKeyHelper
import com.syteza.camera.capturekeys.PandoraCaptureRequest
import com.syteza.camera.developer.debug.Log
import com.syteza.camera.lcaf.bokeh.BstSingleBokehJNI
import com.syteza.camera.lcaf.common.BeautyCountryCodeUtils
import com.syteza.camera.one.OneCamera

private val TAG =
        Log.Tag("PandoraSingleAlgoProcess")

/**
 * Zeroes the three preview HDR switchers on the builder; no other preview key is touched here.
 */
fun clearPandorPreviewKeys(builder: CaptureRequest.Builder) {
    CustomKeyHelper.set(builder, PandoraCaptureRequest.PANDORA_ARCSOFT_HDR_CHECKER_SWITCHER, 0)
    CustomKeyHelper.set(builder, PandoraCaptureRequest.PANDORA_MORPHO_HDR_SWITCHER, 0)
    CustomKeyHelper.set(builder, PandoraCaptureRequest.PANDORA_TABLET_ARCSOFT_HDR_CHECKER_SWITCHER, 0)
}

/**
 * Resets every key in this list to 0, so any of them not rewritten by the capture path stays off
 * rather than keeping an earlier value held by the builder.
 */
fun clearPandoraCaptureKeys(builder: CaptureRequest.Builder) {
    CustomKeyHelper.set(builder, PandoraCaptureRequest.PANDORA_ARCSOFT_HDR_SWITCHER, 0)
    CustomKeyHelper.set(builder, PandoraCaptureRequest.PANDORA_ARCSOFT_HDR_LL_SWITCHER, 0)
    CustomKeyHelper.set(builder, PandoraCaptureRequest.PANDORA_MORPHO_HDR_SWITCHER, 0)
    CustomKeyHelper.set(builder, PandoraCaptureRequest.PANDORA_SUPER_RESOLUTION_SWITCHER, 0)
    CustomKeyHelper.set(builder, PandoraCaptureRequest.PANDORA_TABLET_SUPER_RESOLUTION_SWITCHER, 0)
    CustomKeyHelper.set(builder, PandoraCaptureRequest.PANDORA_HDR_STATUS_VALUE, 0)
    CustomKeyHelper.set(builder, PandoraCaptureRequest.PANDORA_HDR_SHOT_NUM, 0)
    CustomKeyHelper.set(builder, PandoraCaptureRequest.PANDORA_TABLET_ARCSOFT_HDR_SWITCHER, 0)
    CustomKeyHelper.set(builder, PandoraCaptureRequest.PANDORA_TABLET_ARCSOFT_HDR_PORTRAIT_SWITCHER, 0)
    CustomKeyHelper.set(builder, PandoraCaptureRequest.PANDORA_TABLET_BST_FLITER_ON, 0)
    CustomKeyHelper.set(builder, PandoraCaptureRequest.PANDORA_TABLET_FOTO_BEAUTY_ON, 0)
    CustomKeyHelper.set(builder, PandoraCaptureRequest.PANDORA_TABLET_BST_SINGLE_BLUR_ON, 0)
    CustomKeyHelper.set(builder, PandoraCaptureRequest.PANDORA_SINGLE_BLUR_ON, 0)
    CustomKeyHelper.set(builder, PandoraCaptureRequest.PANDORA_TABLET_MORPHO_DC_PREVIEW_SWITCHER, 0)
}

/**
 * PORTRAIT turns the single-blur switcher on with the current blur level but leaves the
 * portrait-center switcher as it was. VIDEO_PORTRAIT_CENTER sets that switcher to 1, and any other
 * module sets it to 0.
 */
fun addPandoraPreviewKeysToRequest(builder: CaptureRequest.Builder, params: OneCamera.Parameters, vararg values: Any) {
    when (params.module) {
        OneCamera.Module.PORTRAIT -> {
            CustomKeyHelper.set(builder, PandoraCaptureRequest.PANDORA_SINGLE_BLUR_ON, 1)
            CustomKeyHelper.set(builder, PandoraCaptureRequest.PANDORA_SINGLE_BLUR_LEVEL, params.blurLevel)
        }
        OneCamera.Module.VIDEO_PORTRAIT_CENTER -> CustomKeyHelper.set(builder, PandoraCaptureRequest.PANDORA_PORTRAIT_CENTER_SWITCHER, 1)
        else -> CustomKeyHelper.set(builder, PandoraCaptureRequest.PANDORA_PORTRAIT_CENTER_SWITCHER, 0)
    }
}

fun addPandoraCaptureKeysToRequest(builder: CaptureRequest.Builder,
                                   params: SequenceFrame.Parameters) {
    // Clearing must come before the early return, so a frame with no single-frame flag still goes
    // out with all listed keys at 0.
    clearPandoraCaptureKeys(builder)
    params.singleFrameAlgoFlag ?: return

    // watermark
    val watermarkType = if (params.singleFrameAlgoFlag.isSupport(AlgoType.SINGLE_ALGO_WATERMARK)) {
        // Maps the watermark label to a key value: "Date Time" gives 1, "Device Name" 2, both
        // together 3. Any other label gives 0, as does an unsupported watermark.
        when (params.watermarkType) {
            "Date Time" -> 1
            "Device Name" -> 2
            "Device Name and Date Time" -> 3
            else -> 0
        }
    } else {
        0
    }
    CustomKeyHelper.set(builder, PandoraCaptureRequest.PANDORA_WATERMARK_SWITCHER, watermarkType)
    // morph denoise
    val morphoDenoiseOn = params.singleFrameAlgoFlag.isSupport(AlgoType.SINGLE_ALGO_DENOISE)
    // The denoise on/off state goes to the tablet key or the regular key, never both.
    if (AppFeatures.supported(
                    AppFeatures.Feature.ZUI_PAD_COMPATIBLE)) {
        CustomKeyHelper.set(builder, PandoraCaptureRequest.PANDORA_TABLET_MORPHO_DENOISE_SWITCHER,
                getStatus(morphoDenoiseOn))
    } else {
        CustomKeyHelper.set(builder, PandoraCaptureRequest.PANDORA_MORPHO_DENOISE_SWITCHER,
                getStatus(morphoDenoiseOn))
    }

    // These four tuning keys are written only when denoise is on; otherwise they keep whatever
    // value the builder already had.
    if (morphoDenoiseOn) {
        CustomKeyHelper.set(builder, PandoraCaptureRequest.PANDORA_MORPHO_DENOISE_ISMFNR,
                if (params.halMFNR) 1 else 0)
        CustomKeyHelper.set(builder, PandoraCaptureRequest.PANDORA_MORPHO_DENOISE_ISNIGHT,
                if (params.module == OneCamera.Module.NIGHT) 1 else 0)
        // Sends the enum ordinal, so reordering that enum's constants changes the value sent. Null
        // is sent as -1; for example, a null flag gives MULTICAPTYPE -1.
        if (params.multiFrameAlgoFlag != null) {
            CustomKeyHelper.set(builder, PandoraCaptureRequest.PANDORA_MORPHO_DENOISE_MULTICAPTYPE, params.multiFrameAlgoFlag.ordinal)
        } else {
            CustomKeyHelper.set(builder, PandoraCaptureRequest.PANDORA_MORPHO_DENOISE_MULTICAPTYPE, -1)
        }
        // Same scheme as above: the HDR ordinal, or -1 when no HDR value is present.
        if (params.hdr != null) {
            CustomKeyHelper.set(builder, PandoraCaptureRequest.PANDORA_MORPHO_DENOISE_HDRTYPE, params.hdr.ordinal)
        } else {
            CustomKeyHelper.set(builder, PandoraCaptureRequest.PANDORA_MORPHO_DENOISE_HDRTYPE, -1)
        }
    }

    // single blur
    val singleBlurOn = params.singleFrameAlgoFlag.isSupport(AlgoType.SINGLE_ALGO_SINGLE_BLUR)
    // May be overwritten further down by the BST single-blur block on non-tablet devices, because
    // that block writes the same two keys later.
    CustomKeyHelper.set(builder, PandoraCaptureRequest.PANDORA_SINGLE_BLUR_ON,
            getStatus(singleBlurOn))
    if (singleBlurOn) {
        CustomKeyHelper.set(builder,
                PandoraCaptureRequest.PANDORA_SINGLE_BLUR_LEVEL, params.blurLevel)
    }

    // filter
    if (AppFeatures.supported(
                    AppFeatures.Feature.ZUI_PAD_COMPATIBLE)) {
        val filterOn = params.singleFrameAlgoFlag.isSupport(AlgoType.SINGLE_ALGO_BST_FILTER)
        // On the tablet path nothing is written unless the filter is on and effectId is positive,
        // so the ON key stays at the 0 set by clearPandoraCaptureKeys.
        if (filterOn && params.effectId > 0) {
            CustomKeyHelper.set(builder, PandoraCaptureRequest.PANDORA_TABLET_BST_FLITER_ON,
                    getStatus(filterOn))
            CustomKeyHelper.set(builder, PandoraCaptureRequest.PANDORA_TABLET_BST_FLITER_INDEX,
                    params.effectId)
        }
    } else {
        // On the regular path the ON key is always written, but the index only when an effect
        // above 0 is chosen.
        val filterOn = params.singleFrameAlgoFlag.isSupport(AlgoType.SINGLE_ALGO_EFFECT_FILTER)
        CustomKeyHelper.set(builder, PandoraCaptureRequest.PANDORA_FLITER_ON,
                getStatus(filterOn))
        if (filterOn && params.effectId > 0) {
            CustomKeyHelper.set(builder, PandoraCaptureRequest.PANDORA_FLITER_INDEX,
                    params.effectId)
        }
    }

    // beauty
    val beautyOn = params.singleFrameAlgoFlag.isSupport(AlgoType.SINGLE_ALGO_MEISHE_EFFECT)
    CustomKeyHelper.set(builder, PandoraCaptureRequest.PANDORA_BEAUTY_ON,
            getStatus(beautyOn))

    // The beauty levels are copied unchanged from beautyParameters, and only when the beauty
    // algorithm is on.
    if (beautyOn) {
        val beautyParams = params.beautyParameters
        CustomKeyHelper.set(builder, PandoraCaptureRequest.PANDORA_BEAUTY_SKINNING,
                beautyParams.skinningLevel)
        CustomKeyHelper.set(builder, PandoraCaptureRequest.PANDORA_BEAUTY_WHITE,
                beautyParams.whiteLevel)
        CustomKeyHelper.set(builder, PandoraCaptureRequest.PANDORA_BEAUTY_THIN_FACE,
                beautyParams.thinFaceLevel)
        CustomKeyHelper.set(builder, PandoraCaptureRequest.PANDORA_BEAUTY_BIG_EYE,
                beautyParams.bigEyeLevel)
        CustomKeyHelper.set(builder, PandoraCaptureRequest.PANDORA_BEAUTY_AI,
                beautyParams.beautyAIOn)
        CustomKeyHelper.set(builder, PandoraCaptureRequest.PANDORA_BEAUTY_SEBUM_CLEAR,
                beautyParams.sebumClearLevel)
        CustomKeyHelper.set(builder, PandoraCaptureRequest.PANDORA_BEAUTY_HAIR_LINE,
                beautyParams.hairLineLevel)
        CustomKeyHelper.set(builder, PandoraCaptureRequest.PANDORA_BEAUTY_SKINNING_PROTECT,
                beautyParams.skinningProtectOn)
    }

    // morpho denoise dc
    val morphoDcOn = params.singleFrameAlgoFlag.isSupport(AlgoType.SINGLE_ALGO_DISTORTION_CORRECTION)
    // Distortion correction uses the tablet capture switcher or the regular one, matching the
    // feature check.
    if (AppFeatures.supported(
                    AppFeatures.Feature.ZUI_PAD_COMPATIBLE)) {
        CustomKeyHelper.set(builder,
                PandoraCaptureRequest.PANDORA_TABLET_MORPHO_DC_CAPTURE_SWITCHER,
                getStatus(morphoDcOn))
        if (morphoDcOn) {
            Log.i(TAG, "morhpodc set PANDORA_TABLET_MORPHO_DC_CAPTURE_SWITCHER")
        }
    } else {
        CustomKeyHelper.set(builder,
                PandoraCaptureRequest.PANDORA_MORPHO_DC_CAPTURE_SWITCHER,
                getStatus(morphoDcOn))
    }

    // super portrait
    val superPortraitOn = params.singleFrameAlgoFlag.isSupport(AlgoType.SINGLE_ALGO_ARCSOFT_SUPER_PORTRAIT)
    CustomKeyHelper.set(builder,
            PandoraCaptureRequest.PANDORA_SUPER_PORTRAIT_SWITCHER,
            getStatus(superPortraitOn))

    // style blur
    params.singleFrameAlgoFlag.isSupport(1024)

    // bst sigleblur
    val isBst = params.singleFrameAlgoFlag
            .isSupport(AlgoType.SINGLE_ALGO_BST_SINGLE_BLUR)
    // Runs only for a positive blur level. On non-tablet devices it overwrites the single-blur ON
    // and LEVEL values written above, and a table-mapped level replaces the raw blurLevel.
    if (isBst && params.blurLevel > 0) {
        if (AppFeatures.supported(
                        AppFeatures.Feature.ZUI_PAD_COMPATIBLE)) {
            CustomKeyHelper.set(builder,
                    PandoraCaptureRequest.PANDORA_TABLET_BST_SINGLE_BLUR_ON,
                    getStatus(isBst))
            CustomKeyHelper.set(builder,
                    PandoraCaptureRequest.PANDORA_TABLET_BST_SINGLE_BLUR_LEVEL,
                    getResultBlueLevel(params.maxBlurLevel,
                            params.blurLevel))
            Log.d(TAG,
                    "bst_singleblur_support blur_level ==" + getResultBlueLevel(params.maxBlurLevel,
                            params.blurLevel))
        } else {
            CustomKeyHelper.set(builder,
                    PandoraCaptureRequest.PANDORA_SINGLE_BLUR_ON,
                    getStatus(isBst))
            CustomKeyHelper.set(builder, PandoraCaptureRequest.PANDORA_SINGLE_BLUR_LEVEL,
                    getResultBlueLevel(params.maxBlurLevel, params.blurLevel))
        }
    }

    // removepurple
    val removePurpleOn = params.singleFrameAlgoFlag.isSupport(AlgoType.SINGLE_ALGO_BST_REMOVEPURPLE)
    CustomKeyHelper.set(builder, PandoraCaptureRequest.PANDORA_BST_REMOVEPURPLE_SWITCHER,
            getStatus(removePurpleOn))

    // aicapture
    val isBstCapture = params.singleFrameAlgoFlag.isSupport(AlgoType.SINGLE_ALGO_BST_AICAPTURE)
    // The AI-capture scene value is sent only when the switcher is 1.
    if (AppFeatures.supported(
                    AppFeatures.Feature.ZUI_PAD_COMPATIBLE)) {
        CustomKeyHelper.set(builder,
                PandoraCaptureRequest.PANDORA_TABLET_BST_AICAPTURE_SWITCHER,
                getStatus(isBstCapture))
        if (isBstCapture) {
            Log.i(TAG, "bstai capture")
            CustomKeyHelper.set(builder,
                    PandoraCaptureRequest.PANDORA_TABLET_BST_AICAPTURE_SCENE,
                    params.bstAiScene)
        }
    } else {
        CustomKeyHelper.set(builder,
                PandoraCaptureRequest.PANDORA_BST_AICAPTURE_SWITCHER,
                getStatus(isBstCapture))
        if (isBstCapture) {
            Log.i(TAG, "bstai capture")
            CustomKeyHelper.set(builder,
                    PandoraCaptureRequest.PANDORA_BST_AICAPTURE_SCENE,
                    params.bstAiScene)
        }
    }

    //bst beauty
    val isSupportfoto = params.singleFrameAlgoFlag.isSupport(AlgoType.SINGLE_ALGO_PAD_BEAUTY)

    // Logged only when a face list exists; the beauty decision below checks faces separately.
    if (params.faces != null)
        Log.i(TAG, "beauty support = $isSupportfoto, level = ${params.padBeautyLevel}, faces size = ${params.faces.size}")

    // Needs both the flag and a positive level. The level sent is forced to 0 when there are no
    // faces, null or empty, even though the ON key is still 1.
    if (isSupportfoto && params.padBeautyLevel > 0) {
        CustomKeyHelper.set(builder,
                PandoraCaptureRequest.PANDORA_TABLET_FOTO_BEAUTY_ON, 1)
        CustomKeyHelper.set(builder,
                PandoraCaptureRequest.PANDORA_TABLET_FOTO_BEAUTY_LEVEL,
                if (params.faces != null && params.faces.size > 0) params.padBeautyLevel else 0)
        // The country type picks the beauty selection value and is sent only with the beauty
        // switch on.
        val countryType = BeautyCountryCodeUtils.getCountryType()
        Log.d(TAG, "beauty country type = $countryType")
        CustomKeyHelper.set(builder,
                PandoraCaptureRequest.PANDORA_TABLET_FOTO_BEAUTY_SELECT,
                countryType)
    } else {
        CustomKeyHelper.set(builder,
                PandoraCaptureRequest.PANDORA_TABLET_FOTO_BEAUTY_ON, 0)
    }
}

// Maps the UI blur level onto the BST blur table, clamped to its last entry.
fun getResultBlueLevel(maxBlurLevel: Int, blurLevel: Int): Int {
    // Splits maxBlurLevel into (table size - 1) equal steps and rounds the step index up. For
    // example, with an 11-entry table, maxBlurLevel 100 and blurLevel 35: the step is 10, 35/10 =
    // 3.5, which rounds up to index 4. blurLevel is divided by a Double here, so the division is
    // not integer division.
    val jniLevel = Math.ceil(blurLevel / (maxBlurLevel.toDouble() / (BstSingleBokehJNI.mBlueArray.size - 1))).toInt()

    // The chosen table value is scaled by 10 and truncated toward zero. Indices past the end fall
    // back to the last entry.
    return if (jniLevel < BstSingleBokehJNI.mBlueArray.size) {
        (BstSingleBokehJNI.mBlueArray[jniLevel] * 10).toInt()
    } else {
        (BstSingleBokehJNI.mBlueArray[BstSingleBokehJNI.mBlueArray.size - 1] *10).toInt()

    }
}

/**
 * Converts a flag into the 1/0 integer form these switcher keys take.
 */
fun getStatus(support: Boolean): Int = if(support) 1 else 0

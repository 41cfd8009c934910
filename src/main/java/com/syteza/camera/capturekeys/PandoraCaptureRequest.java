/*
 * Declares typed camera2 CaptureRequest keys for vendor-defined request tags, so camera code can
 * write values into a CaptureRequest.Builder by tag name and Java type. Each key pairs a tag
 * string with the class its metadata value is marshalled as, and that string is the lookup name,
 * so it must match the tag character for character, case included. The class has no methods and no
 * mutable state. Its constants are built once during class initialization and shared by every
 * caller, so no call order applies. Most keys carry a single int, and a few carry float, double or
 * int[] payloads.
 */
package com.syteza.camera.capturekeys;

import android.hardware.camera2.CaptureRequest;

/**
 * Only static constants live here and no constructor is declared, so Java supplies a public
 * no-argument one; an instance would carry no state, and callers reach every member through the
 * class name.
 */
public class PandoraCaptureRequest {
    //turn on pandora function
    public static final int PANDORA_ON = 1;
    //turn off pandora function
    public static final int PANDORA_OFF = 0;

    //pandora zoom Vals
    public static final CaptureRequest.Key<Float> PANDORA_ZOOM_RATIO =
            new CaptureRequest.Key<>("com.lenovo.camera.parameter.ZoomVal", float.class);
    //pandora hdr state
    public static final CaptureRequest.Key<Integer> PANDORA_HDR_STATE =
            new CaptureRequest.Key<>("pandora.algorithm.hdr.ctrl.state", int.class);

    //pandora hdr shot num
    public static final CaptureRequest.Key<Integer> PANDORA_HDR_SHOT_NUM =
            new CaptureRequest.Key<>("pandora.algorithm.hdrProcess.capNum", int.class);

    /**
     * Typed int[], so the whole array travels as one request entry and its length is whatever the
     * caller passes; nothing here bounds it. Its tag differs from that of
     * PandoraCaptureResult.PANDORA_HDR_INFO_EV_VALUES, which ends in parseEvVal, so the two are
     * distinct tags rather than one key read both ways.
     */
    public static final CaptureRequest.Key<int[]> PANDORA_HDR_EV_VALUES =
            new CaptureRequest.Key<>("pandora.algorithm.hdrProcess.evVal", int[].class);

    /**
     * A single Integer; PANDORA_ON and PANDORA_OFF are int 1 and 0, and either autoboxes straight
     * into the setter, so set(PANDORA_ARCSOFT_HDR_SWITCHER, PANDORA_ON) stores 1. The same holds
     * for each int-typed switch key that follows.
     */
    public static final CaptureRequest.Key<Integer> PANDORA_ARCSOFT_HDR_SWITCHER =
            new CaptureRequest.Key<>("pandora.algorithm.switcher.normalhdr.on", int.class);
    /**
     * Its tag differs from the one above only by the tablet segment, so the two are separate
     * entries and setting one leaves the other unset in the builder.
     */
    public static final CaptureRequest.Key<Integer> PANDORA_TABLET_ARCSOFT_HDR_SWITCHER =
            new CaptureRequest.Key<>("pandora.algorithm.switcher.tabletnormalhdr.on", int.class);
    /**
     * Typed with int.class; in Java int.class is a Class<Integer>, which is why it satisfies the
     * Key<Integer> declaration.
     */
    public static final CaptureRequest.Key<Integer> PANDORA_ARCSOFT_HDR_LL_SWITCHER =
            new CaptureRequest.Key<>("pandora.algorithm.switcher.lowlighthdr.on", int.class);
    public static final CaptureRequest.Key<Integer> PANDORA_ARCSOFT_HDR_CHECKER_SWITCHER =
            new CaptureRequest.Key<>("pandora.algorithm.switcher.hdrchecker.on", int.class);
    public static final CaptureRequest.Key<Integer> PANDORA_TABLET_ARCSOFT_HDR_CHECKER_SWITCHER =
            new CaptureRequest.Key<>("pandora.algorithm.switcher.tablethdrchecker.on", int.class);
    public static final CaptureRequest.Key<Integer> PANDORA_TABLET_ARCSOFT_HDR_PORTRAIT_SWITCHER =
            new CaptureRequest.Key<>("pandora.algorithm.switcher.tabletportraithdr.on", int.class);
    public static final CaptureRequest.Key<Integer> PANDORA_MORPHO_HDR_SWITCHER =
            new CaptureRequest.Key<>("pandora.algorithm.switcher.imageRefiner.on", int.class);
    public static final CaptureRequest.Key<Integer> PANDORA_MORPHO_HDR_CHECKER_SWITCHER =
            new CaptureRequest.Key<>("pandora.algorithm.switcher.hdrdetector.on", int.class);
    public static final CaptureRequest.Key<Integer> PANDORA_SUPER_RESOLUTION_SWITCHER =
            new CaptureRequest.Key<>("pandora.algorithm.switcher.morphosr.on", int.class);
    public static final CaptureRequest.Key<Integer> PANDORA_TABLET_SUPER_RESOLUTION_SWITCHER =
            new CaptureRequest.Key<>("pandora.algorithm.switcher.tabletmorphosr.on", int.class);
    /**
     * Builder.set with a null value removes the entry from the request, which the Integer type
     * allows; passing PANDORA_OFF instead sends an explicit 0.
     */
    public static final CaptureRequest.Key<Integer> PANDORA_WATERMARK_SWITCHER =
            new CaptureRequest.Key<>("pandora.algorithm.switcher.watermark.on", int.class);
    /**
     * Declared with Integer.class where the neighbouring keys use int.class; both are
     * Class<Integer>, so the value set is an Integer either way.
     */
    public static final CaptureRequest.Key<Integer> PANDORA_WATERMARK_SWITCHER_ORIENTATION =
            new CaptureRequest.Key<>("pandora.algorithm.switcher.watermark.orientation", Integer.class);
    public static final CaptureRequest.Key<Integer> PANDORA_MORPHO_DC_PREVIEW_SWITCHER =
            new CaptureRequest.Key<>("pandora.algorithm.switcher.morphodc.on", Integer.class);
    public static final CaptureRequest.Key<Integer> PANDORA_MORPHO_DC_CAPTURE_SWITCHER =
            new CaptureRequest.Key<>("pandora.algorithm.switcher.morphodccapture.on", Integer.class);
    public static final CaptureRequest.Key<Integer> PANDORA_TABLET_MORPHO_DC_CAPTURE_SWITCHER =
            new CaptureRequest.Key<>("pandora.algorithm.switcher.tabletmorphodccapture.on", Integer.class);
    public static final CaptureRequest.Key<Integer> PANDORA_TABLET_MORPHO_DC_PREVIEW_SWITCHER =
            new CaptureRequest.Key<>("pandora.algorithm.switcher.tabletmorphodcpreview.on", Integer.class);
    public static final CaptureRequest.Key<Integer> PANDORA_MORPHO_DENOISE_SWITCHER =
            new CaptureRequest.Key<>("pandora.algorithm.switcher.morphodenoise.on", Integer.class);
    public static final CaptureRequest.Key<Integer> PANDORA_TABLET_MORPHO_DENOISE_SWITCHER =
            new CaptureRequest.Key<>("pandora.algorithm.switcher.tabletmorphodenoise.on", Integer.class);
    /**
     * isMFNR and isNight under the morphodenoise tag are Integer values rather than Boolean, so a
     * flag is written as an int.
     */
    public static final CaptureRequest.Key<Integer> PANDORA_MORPHO_DENOISE_ISMFNR =
            new CaptureRequest.Key<>("pandora.algorithm.switcher.morphodenoise.isMFNR", Integer.class);
    public static final CaptureRequest.Key<Integer> PANDORA_MORPHO_DENOISE_ISNIGHT =
            new CaptureRequest.Key<>("pandora.algorithm.switcher.morphodenoise.isNight", Integer.class);
    public static final CaptureRequest.Key<Integer> PANDORA_MORPHO_DENOISE_MULTICAPTYPE =
            new CaptureRequest.Key<>("pandora.algorithm.switcher.morphodenoise.multiCapType", int.class);
    public static final CaptureRequest.Key<Integer> PANDORA_MORPHO_DENOISE_HDRTYPE =
            new CaptureRequest.Key<>("pandora.algorithm.switcher.morphodenoise.hdrType", int.class);
    public static final CaptureRequest.Key<Integer> PANDORA_SUPER_PORTRAIT_SWITCHER =
            new CaptureRequest.Key<>("pandora.algorithm.switcher.superPortrait.on", int.class);
    public static final CaptureRequest.Key<Integer> PANDORA_FLITER_ON =
            new CaptureRequest.Key<>("pandora.algorithm.switcher.filter.on", int.class);
    public static final CaptureRequest.Key<Integer> PANDORA_FLITER_INDEX =
            new CaptureRequest.Key<>("pandora.algorithm.switcher.filter.index", int.class);
    public static final CaptureRequest.Key<Integer> PANDORA_SINGLE_BLUR_ON =
            new CaptureRequest.Key<>("pandora.algorithm.switcher.singleblur.on", int.class);
    /**
     * A level is one int passed through unchanged; this class checks no range, so any bounds are
     * up to the code that sets it and the tag's consumer.
     */
    public static final CaptureRequest.Key<Integer> PANDORA_SINGLE_BLUR_LEVEL =
            new CaptureRequest.Key<>("pandora.algorithm.switcher.singleblur.level", int.class);
    public static final CaptureRequest.Key<Integer> PANDORA_TABLET_BST_SINGLE_BLUR_LEVEL =
            new CaptureRequest.Key<>("pandora.algorithm.switcher.tabletbstsingleblur.level", int.class);
    public static final CaptureRequest.Key<Integer> PANDORA_TABLET_BST_SINGLE_BLUR_ON =
            new CaptureRequest.Key<>("pandora.algorithm.switcher.tabletbstsingleblur.on", int.class);
    public static final CaptureRequest.Key<Integer> PANDORA_BEAUTY_ON =
            new CaptureRequest.Key<>("pandora.algorithm.switcher.effect.on", int.class);
    /**
     * The effect.* keys around this one each take one int per setting, so every setting must be
     * set separately on the builder; setting one does not set another.
     */
    public static final CaptureRequest.Key<Integer> PANDORA_BEAUTY_SKINNING =
            new CaptureRequest.Key<>("pandora.algorithm.switcher.effect.strength", int.class);
    public static final CaptureRequest.Key<Integer> PANDORA_BEAUTY_WHITE =
            new CaptureRequest.Key<>("pandora.algorithm.switcher.effect.whitening", int.class);
    public static final CaptureRequest.Key<Integer> PANDORA_BEAUTY_THIN_FACE =
            new CaptureRequest.Key<>("pandora.algorithm.switcher.effect.facedegree", int.class);
    public static final CaptureRequest.Key<Integer> PANDORA_BEAUTY_BIG_EYE =
            new CaptureRequest.Key<>("pandora.algorithm.switcher.effect.eyedegree", int.class);
    public static final CaptureRequest.Key<Integer> PANDORA_BEAUTY_AI =
            new CaptureRequest.Key<>("pandora.algorithm.switcher.effect.aibeautyon", int.class);
    public static final CaptureRequest.Key<Integer> PANDORA_BEAUTY_SEBUM_CLEAR =
            new CaptureRequest.Key<>("pandora.algorithm.switcher.effect.sebumclearlevel", int.class);
    public static final CaptureRequest.Key<Integer> PANDORA_BEAUTY_HAIR_LINE =
            new CaptureRequest.Key<>("pandora.algorithm.switcher.effect.hairlinelevel", int.class);
    public static final CaptureRequest.Key<Integer> PANDORA_BEAUTY_SKINNING_PROTECT =
            new CaptureRequest.Key<>("pandora.algorithm.switcher.effect.skinningprotecton", int.class);
    public static final CaptureRequest.Key<Integer> PANDORA_PORTRAIT_SEG_ON =
            new CaptureRequest.Key<>("pandora.algorithm.switcher.portraitmask.on", int.class);
    public static final CaptureRequest.Key<Integer> PANDORA_AI_TONE_ON =
            new CaptureRequest.Key<>("pandora.algorithm.switcher.adjust.on", int.class);
    /**
     * Typed double, unlike the float zoom key above: Builder.set needs a Double here, so a float
     * expression such as 0.5f does not compile, while 0.5 does.
     */
    public static final CaptureRequest.Key<Double> PANDORA_AI_TONE_EXPOSURE =
            new CaptureRequest.Key<>("pandora.algorithm.switcher.adjust.exposure", double.class);
    public static final CaptureRequest.Key<Double> PANDORA_AI_TONE_HIGHLIGHT =
            new CaptureRequest.Key<>("pandora.algorithm.switcher.adjust.highlight", double.class);
    public static final CaptureRequest.Key<Double> PANDORA_AI_TONE_SHADOW =
            new CaptureRequest.Key<>("pandora.algorithm.switcher.adjust.shadow", double.class);
    public static final CaptureRequest.Key<Double> PANDORA_AI_TONE_BRIGHTNESS =
            new CaptureRequest.Key<>("pandora.algorithm.switcher.adjust.brightness", double.class);
    public static final CaptureRequest.Key<Double> PANDORA_AI_TONE_CONTRAST =
            new CaptureRequest.Key<>("pandora.algorithm.switcher.adjust.contrast", double.class);
    public static final CaptureRequest.Key<Double> PANDORA_AI_TONE_BLACK_POINT =
            new CaptureRequest.Key<>("pandora.algorithm.switcher.adjust.blackpoint", double.class);
    public static final CaptureRequest.Key<Double> PANDORA_AI_TONE_SATURATION =
            new CaptureRequest.Key<>("pandora.algorithm.switcher.adjust.saturation", double.class);
    /**
     * Last of the double-typed adjust keys; each of the eight is a separate entry, so changing one
     * leaves the others at whatever the builder already held.
     */
    public static final CaptureRequest.Key<Double> PANDORA_AI_TONE_VIBRANCE =
            new CaptureRequest.Key<>("pandora.algorithm.switcher.adjust.vibrance", double.class);
    public static final CaptureRequest.Key<Integer> PANDORA_BST_REMOVEPURPLE_SWITCHER =
            new CaptureRequest.Key<>("pandora.algorithm.switcher.bstremovepurple.on", int.class);
    /**
     * Its tag lies outside the pandora.algorithm namespace, as does PANDORA_ZOOM_RATIO's, so
     * grouping by that prefix will not find it; it is still a plain int request key.
     */
    public static final CaptureRequest.Key<Integer> PANDORA_HDR_STATUS_VALUE =
            new CaptureRequest.Key<>("com.lenovo.camera.MfnrType.value", int.class);
    public static final CaptureRequest.Key<Integer> PANDORA_BST_AICAPTURE_SWITCHER =
            new CaptureRequest.Key<>("pandora.algorithm.switcher.bstaicapture.on", int.class);
    public static final CaptureRequest.Key<Integer> PANDORA_TABLET_BST_AICAPTURE_SWITCHER =
            new CaptureRequest.Key<>("pandora.algorithm.switcher.tabletbstaicapture.on", int.class);
    /**
     * Scene is an int; this class defines no mapping from numbers to scenes.
     */
    public static final CaptureRequest.Key<Integer> PANDORA_TABLET_BST_AICAPTURE_SCENE =
            new CaptureRequest.Key<>("pandora.algorithm.switcher.tabletbstaicapture.scene", int.class);

    /**
     * Mirrors the tablet scene key above under a different tag, so a value set on one is not seen
     * under the other.
     */
    public static final CaptureRequest.Key<Integer> PANDORA_BST_AICAPTURE_SCENE =
            new CaptureRequest.Key<>("pandora.algorithm.switcher.bstaicapture.scene", int.class);
    public static final CaptureRequest.Key<Integer> PANDORA_TABLET_FOTO_BEAUTY_ON =
            new CaptureRequest.Key<>("pandora.algorithm.switcher.tabletfotobeauty.on", int.class);
    public static final CaptureRequest.Key<Integer> PANDORA_TABLET_FOTO_BEAUTY_LEVEL =
            new CaptureRequest.Key<>("pandora.algorithm.switcher.tabletfotobeauty.strength", int.class);
    /**
     * Select, like strength above, is a bare int with no range checked here.
     */
    public static final CaptureRequest.Key<Integer> PANDORA_TABLET_FOTO_BEAUTY_SELECT =
            new CaptureRequest.Key<>("pandora.algorithm.switcher.tabletfotobeauty.select", int.class);

    //high definition portrait video
    public static final CaptureRequest.Key<Integer> PANDORA_HIGH_DEFINITION_PORTRAIT_ON =
            new CaptureRequest.Key<>("pandora.algorithm.switcher.superportraitvideo.on", int.class);
    /**
     * Level shares the superportraitvideo tag prefix with the on switch just above; both are
     * separate int entries that must each be set.
     */
    public static final CaptureRequest.Key<Integer> PANDORA_HIGH_DEFINITION_PORTRAIT_LEVEL =
            new CaptureRequest.Key<>("pandora.algorithm.switcher.superportraitvideo.level", int.class);

    //tablet beautyshot filter
    public static final CaptureRequest.Key<Integer> PANDORA_TABLET_BST_FLITER_ON =
            new CaptureRequest.Key<>("pandora.algorithm.switcher.tabletbstfilter.on", int.class);
    /**
     * Index is an int that the Java side passes through as is, with no bound against any list of
     * filters.
     */
    public static final CaptureRequest.Key<Integer> PANDORA_TABLET_BST_FLITER_INDEX =
            new CaptureRequest.Key<>("pandora.algorithm.switcher.tabletbstfilter.index", int.class);
    //portrait center
    public static final CaptureRequest.Key<Integer> PANDORA_PORTRAIT_CENTER_SWITCHER =
            new CaptureRequest.Key<>("pandora.algorithm.switcher.portraitcenter.on", int.class);
}

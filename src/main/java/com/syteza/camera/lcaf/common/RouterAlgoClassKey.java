/*
 * Defines string constants whose values are fully qualified class names, with one package per
 * algorithm and mostly in preview and capture pairs. RouterClassUtil's maps compare keys as exact
 * strings, so a lookup with one of these values finds only an entry registered under that same
 * value.
 */
package com.syteza.camera.lcaf.common;

/**
 * 定义算法相关的具体类，用于模块间通讯和调用
 */
public class RouterAlgoClassKey {
    /**
     * WideAngle Algorithm
     */
    public static final String KEY_ALGO_WIDE_ANGLE_PREVIEW = "com.syteza.camera.lcaf.dc.WideAnglePreview";
    public static final String KEY_ALGO_WIDE_ANGLE_CAPTURE = "com.syteza.camera.lcaf.dc.WideAngleCapture";

    /**
     * filter algorithm
     */
    public static final String KEY_ALGO_FILTER_PREVIEW = "com.syteza.camera.lcaf.filter.FilterPreview";
    public static final String KEY_ALGO_FILTER_CAPTURE = "com.syteza.camera.lcaf.filter.FilterCapture";

    /**
     * hdr algorithm
     */
    public static final String KEY_ALGO_HDR_CHECKER = "com.syteza.camera.lcaf.hdr.HDRPreview";
    /**
     * The checker key names the HDRPreview class in the hdr package.
     */
    public static final String KEY_ALGO_HDR_CAPTURE = "com.syteza.camera.lcaf.hdr.HDRCapture";

    /**
     * dns algorithm
     */
    public static final String KEY_ALGO_DNS = "com.syteza.camera.lcaf.denoise.DnsCapture";

    /**
     * bokeh algorithm
     */
    /**
     * dualcam bokeh algorithm
     */
    public static final String KEY_ALGO_DUALBOKEH_PREVIEW = "com.syteza.camera.lcaf.dualbokeh.BokehPreview";
    /**
     * Shares the simple names BokehPreview and BokehCapture with the monocam keys below; only the
     * dualbokeh package keeps the two sets of keys distinct.
     */
    public static final String KEY_ALGO_DUALBOKEH_CAPTURE = "com.syteza.camera.lcaf.dualbokeh.BokehCapture";

    /**
     * monocam bokeh algorithm
     */
    public static final String KEY_ALGO_AIBOKEH_PREVIEW = "com.syteza.camera.lcaf.bokeh.BokehPreview";
    public static final String KEY_ALGO_AIBOKEH_CAPTURE = "com.syteza.camera.lcaf.bokeh.BokehCapture";

    /**
     * AI scene algorithm
     */
    public static final String KEY_ALGO_AISCENE_CHECKER = "com.syteza.camera.lcaf.aiscene.AiScenePreview";
    public static final String KEY_ALGO_AISCENE_CAPTURE = "com.syteza.camera.lcaf.aiscene.AiSceneCapture";

    /**
     * AI face beauty algorithm
     */
    public static final String KEY_ALGO_BEAUTY_PREVIEW = "com.syteza.camera.lcaf.beauty.BeautyPreview";
    public static final String KEY_ALGO_BEAUTY_CAPTURE = "com.syteza.camera.lcaf.beauty.BeautyCapture";

    /**
     * sticker algorithm
     */
    public static final String KEY_ALGO_STICKER_PREVIEW = "com.syteza.camera.lcaf.sticker.StickerPreview";

    /**
     * Avatar algorithm
     */
    public static final String KEY_ALGO_AVATAR_PREVIEW = "com.syteza.camera.lcaf.avatar.AvatarPreview";

    /**
     * 超级分辨率
     */
    public static final String KEY_ALGO_SUPER_RESOLUTION_CAPTURE = "com.syteza.camera.lcaf.superresolution.SuperResolutionCapture";

    /**
     * Like the sticker and avatar keys, auto framing has only a preview key here.
     */
    public static final String KEY_ALGO_AUTO_FRAMING_PREVIEW = "com.syteza.camera.lcaf.autoframing.AutoFramingPreview";

    /**
     * HDR Aux
     */
    public static final String KEY_ALGO_HDR_AUX_CHECKER = "com.syteza.camera.lcaf.hdraux.HDRPreview";
    /**
     * Uses the same simple class names as the hdr keys above; the hdraux package keeps them apart.
     */
    public static final String KEY_ALGO_HDR_AUX_CAPTURE = "com.syteza.camera.lcaf.hdraux.HDRCapture";
}

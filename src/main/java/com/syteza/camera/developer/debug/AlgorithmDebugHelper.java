/*
 * Each public method is a stateless lookup of one boolean property through get, with its own
 * default, so nothing is cached and a changed property takes effect on the next call.
 * isArcsoftSnEnable is the only switch that defaults to true; every other switch here defaults to
 * false.
 */
package com.syteza.camera.developer.debug;

import com.syteza.camera.developer.common.SystemProperties;

/**
 * Debug switches of the algorithm pipeline: dumps of frames and parameters, extra logs, and
 * switches that turn single algorithms off. Each one is a system property under
 * {@code debug.zui.camera.algo.}, read through SystemProperties on every call (as the developer
 * screen reads the camera test switch), so it can be changed while the app runs. Unset
 * properties keep the pipeline as it ships: dumps and logs off, algorithms on.
 */
public class AlgorithmDebugHelper {
    /**
     * The full key is this prefix followed by the switch name, for example PREFIX +
     * "hdr_dump_enabled".
     */
    private static final String PREFIX = "debug.zui.camera.algo.";

    /**
     * Only static lookups, so no instances are made.
     */
    private AlgorithmDebugHelper() {
    }

    /**
     * Joins the prefix to the name and returns def when the property is not set.
     */
    private static boolean get(String name, boolean def) {
        return SystemProperties.getBoolean(PREFIX + name, def);
    }

    public static boolean isAlgoLogDebugEnabled() {
        return get("algo_log_debug_enabled", false);
    }

    public static boolean isAllPreviewDumpEnabled() {
        return get("all_preview_dump_enabled", false);
    }

    public static boolean isArcLowlightDisabled() {
        return get("arc_lowlight_disabled", false);
    }

    public static boolean isArcSoftSuperPortraitDisable() {
        return get("arc_soft_super_portrait_disable", false);
    }

    public static boolean isArcSoftSuperPortraitDumpEnabled() {
        return get("arc_soft_super_portrait_dump_enabled", false);
    }

    public static boolean isArcsoftHdrXmlEnabled() {
        return get("arcsoft_hdr_xml_enabled", false);
    }

    public static boolean isArcsoftSnDumpEnabled() {
        return get("arcsoft_sn_dump_enabled", false);
    }

    /**
     * The one switch that reads true when unset, so this algorithm is turned off by setting the
     * property to false, unlike the disable switches, which are set to true.
     */
    public static boolean isArcsoftSnEnable() {
        return get("arcsoft_sn_enable", true);
    }

    public static boolean isArcsoftSnXmlEnabled() {
        return get("arcsoft_sn_xml_enabled", false);
    }

    public static boolean isBstAiCaptureDumpEnabled() {
        return get("bst_ai_capture_dump_enabled", false);
    }

    public static boolean isBstDcDisabled() {
        return get("bst_dc_disabled", false);
    }

    public static boolean isBstDcDumpEnabled() {
        return get("bst_dc_dump_enabled", false);
    }

    public static boolean isBstRemovePurpleDisable() {
        return get("bst_remove_purple_disable", false);
    }

    public static boolean isBstSingleBokehDumpEnabled() {
        return get("bst_single_bokeh_dump_enabled", false);
    }

    public static boolean isBstSingleBokehPreviewDumpEnabled() {
        return get("bst_single_bokeh_preview_dump_enabled", false);
    }

    public static boolean isCapOriDumpEnabled() {
        return get("cap_ori_dump_enabled", false);
    }

    public static boolean isFotoBeautyDumpEnabled() {
        return get("foto_beauty_dump_enabled", false);
    }

    public static boolean isHdrDumpEnabled() {
        return get("hdr_dump_enabled", false);
    }

    /**
     * This switch and isHdrOnDisabled are separate properties, and both default to false.
     */
    public static boolean isHdrOffDisabled() {
        return get("hdr_off_disabled", false);
    }

    public static boolean isHdrOnDisabled() {
        return get("hdr_on_disabled", false);
    }

    public static boolean isJsonParamDebugEnabled() {
        return get("json_param_debug_enabled", false);
    }

    public static boolean isJsonParamGetFromDeviceEnabled() {
        return get("json_param_get_from_device_enabled", false);
    }

    public static boolean isMorphoDcDisabled() {
        return get("morpho_dc_disabled", false);
    }

    public static boolean isMorphoDcDumpEnabled() {
        return get("morpho_dc_dump_enabled", false);
    }

    public static boolean isMorphoDcPreviewDumpEnabled() {
        return get("morpho_dc_preview_dump_enabled", false);
    }

    public static boolean isMorphoDenoiseDisabled() {
        return get("morpho_denoise_disabled", false);
    }

    public static boolean isMorphoIrDisabled() {
        return get("morpho_ir_disabled", false);
    }

    public static boolean isMorphoIrDumpEnabled() {
        return get("morpho_ir_dump_enabled", false);
    }

    public static boolean isMorphoSrDisabled() {
        return get("morpho_sr_disabled", false);
    }

    public static boolean isMorphoSrDumpEnabled() {
        return get("morpho_sr_dump_enabled", false);
    }

    public static boolean isMorphoSrXmlEnabled() {
        return get("morpho_sr_xml_enabled", false);
    }

    public static boolean isTabletArcHdrDisabled() {
        return get("tablet_arc_hdr_disabled", false);
    }

    public static boolean isTuningTagEnabled() {
        return get("tuning_tag_enabled", false);
    }
}

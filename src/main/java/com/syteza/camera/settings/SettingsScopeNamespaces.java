/*
 * String constants, each naming a camera capture or recording mode, gathered in one final class
 * that has only static fields. Most values are the mode name followed by "Module". A few, such as
 * "Remosaic", "Secure" and "AR_VIDEO", break that pattern, so callers should use these constants
 * rather than build the names themselves. Every value is distinct, so each constant can serve as
 * its own key.
 */
package com.syteza.camera.settings;

public final class SettingsScopeNamespaces {
    public static final String PHOTO = "PhotoModule";
    public static final String PANORAMA = "PanoramaModule";
    public static final String WIDE = "WideModule";
    public static final String PORTRAIT = "PortraitModule";
    public static final String VIDEO = "VideoModule";
    public static final String VIDEO_INTENT = "VideoIntentModule";
    public static final String CAPTURE_INTENT = "CaptureIntentModule";
    public static final String AR = "ARModule";
    public static final String REMOSAIC = "Remosaic";
    public static final String SECURE = "Secure";
    public static final String HDR10_VIDEO = "Hdr10VideoModule";
    public static final String WIDE_VIDEO = "WideVideoModule";
    public static final String NIGHT = "NightModule";
    public static final String MACRO = "MacroModule";
    public static final String HFR_VIDEO = "HfrVideoModule";
    public static final String LFR_VIDEO = "LfrVideoModule";
    public static final String MANUAL = "ManualModule";
    public static final String MANUAL_VIDEO = "ManualVideoModule";
    public static final String MACRO_VIDEO = "MacroVideoModule";
    public static final String PORTRAIT_VIDEO = "PortraitVideoModule";
    public static final String NIGHT_VIDEO = "NightVideoModule";
    public static final String PORTRAIT_CENTER = "PortraitCenterVideoModule";
    /**
     * Unlike the other values, this one is spelled exactly like its constant name, in upper case
     * with an underscore.
     */
    public static final String AR_VIDEO = "AR_VIDEO";
    public static final String INTER_CONNECT_RECORD = "InterConnectModule";
    public static final String VLOG_VIDEO = "VlogVideoModule";
    public static final String DIRECTOR_VIDEO = "DirectorVideoModule";
    public static final String DOUBLE_VIDEO = "DoubleVideoModule";
    public static final String FOUR_VIDEO = "FourVideoModule";
    public static final String SCANNER = "ScannerCaptureModule";
    public static final String SNAP = "SnapModule";
}

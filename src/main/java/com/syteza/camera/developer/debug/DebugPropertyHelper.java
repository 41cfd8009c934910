package com.syteza.camera.developer.debug;

import com.syteza.camera.developer.common.SystemProperties;

/**
 * Capture debug switches, read from system properties the same way as DeveloperKeys reads the
 * camera test switch. Every switch is off unless its property is set to true.
 */
public class DebugPropertyHelper {
    private static final String PREFIX = "debug.zui.camera.";

    /** Shows the capture parameters overlay in the photo and video modules. */
    private static final String PROP_CAPTURE_DEBUG_UI = PREFIX + "capture.debug_ui";
    /** Keeps JPEG output on next to YUV capture so the JPEG can be dumped. */
    private static final String PROP_JPEG_CAPTURE_DUMP = PREFIX + "capture.jpeg_dump";
    /** Writes capture requests and results to files through CaptureDataSerializer. */
    private static final String PROP_WRITE_CAPTURE_DATA = PREFIX + "capture.write_data";

    private DebugPropertyHelper() {
    }

    public static boolean showCaptureDebugUI() {
        return SystemProperties.getBoolean(PROP_CAPTURE_DEBUG_UI, false);
    }

    public static boolean isJpegCaptureDump() {
        return SystemProperties.getBoolean(PROP_JPEG_CAPTURE_DUMP, false);
    }

    public static boolean writeCaptureData() {
        return SystemProperties.getBoolean(PROP_WRITE_CAPTURE_DATA, false);
    }
}

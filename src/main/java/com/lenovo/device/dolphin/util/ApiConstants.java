package com.lenovo.device.dolphin.util;

/**
 * Paths and headers of the cloud API, relative to CloudConfig.serverUrl.
 */
public class ApiConstants {

    public static final String TOKEN_HEADER = "X-Auth-Token";

    public static final String IMAGE_PATH = "/images/";

    public static final String DETECT_BORDER_PATH = "/border";

    public static final String ENHANCE_PATH = "/enhance";

    public static final String TOKEN_PATH = "/token";
}

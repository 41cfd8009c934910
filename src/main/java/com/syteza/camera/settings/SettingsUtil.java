package com.syteza.camera.settings;

import android.content.Context;
import android.media.CamcorderProfile;

import com.syteza.camera.developer.debug.Log;

/**
 * Converts the video size labels used in the settings and the device config ("8k", "4k",
 * "1080p", "720p", "480p") to CamcorderProfile qualities.
 */
public class SettingsUtil {
    private static final Log.Tag TAG = new Log.Tag("SettingsUtil");

    /**
     * The CamcorderProfile quality for a size label, compared without case; -1 for an unknown
     * label.
     */
    public static int convertToQuality(String quality, Context context) {
        if (quality == null) {
            return -1;
        }
        switch (quality.trim().toLowerCase()) {
            case "8k":
                return CamcorderProfile.QUALITY_8KUHD;
            case "4k":
                return CamcorderProfile.QUALITY_2160P;
            case "1080p":
                return CamcorderProfile.QUALITY_1080P;
            case "720p":
                return CamcorderProfile.QUALITY_720P;
            case "480p":
                return CamcorderProfile.QUALITY_480P;
            default:
                return -1;
        }
    }

    /**
     * The quality to record at for a stored size label; an unknown or missing label gives
     * QUALITY_HIGH, the best the camera has.
     */
    public static int getVideoQuality(String quality, int cameraId, Context context) {
        int videoQuality = convertToQuality(quality, context);
        if (videoQuality == -1) {
            Log.w(TAG, "unknown video quality " + quality + " for camera " + cameraId);
            return CamcorderProfile.QUALITY_HIGH;
        }
        return videoQuality;
    }
}

package com.syteza.camera.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Reads the extras a voice assistant puts on the intent that starts the camera: which camera to
 * use, a self-timer, and whether only to open the camera without taking a picture.
 */
public class CTSHelper {
    private static final String EXTRA_USE_FRONT_CAMERA = "android.intent.extra.USE_FRONT_CAMERA";
    private static final String EXTRA_ASSISTANT_USE_FRONT_CAMERA =
            "com.google.assistant.extra.USE_FRONT_CAMERA";
    private static final String EXTRA_TIMER_DURATION_SECONDS =
            "android.intent.extra.TIMER_DURATION_SECONDS";
    private static final String EXTRA_ASSISTANT_TIMER_DURATION_SECONDS =
            "com.google.assistant.extra.TIMER_DURATION_SECONDS";
    private static final String EXTRA_CAMERA_OPEN_ONLY = "com.google.assistant.extra.CAMERA_OPEN_ONLY";
    private static final String ASSISTANT_PACKAGE = "com.google.android.googlequicksearchbox";

    private CTSHelper() {
    }

    private static Intent intentOf(Activity activity) {
        return activity == null ? null : activity.getIntent();
    }

    /** True when the intent asks for the front camera. */
    public static boolean getGoogleAssistantFacing(Activity activity) {
        Intent intent = intentOf(activity);
        if (intent == null) {
            return false;
        }
        return intent.getBooleanExtra(EXTRA_USE_FRONT_CAMERA, false)
                || intent.getBooleanExtra(EXTRA_ASSISTANT_USE_FRONT_CAMERA, false);
    }

    /** The self-timer in seconds the intent asks for, or 0 when it asks for none. */
    public static int getTimerVoiceAssistant(Activity activity) {
        Intent intent = intentOf(activity);
        if (intent == null) {
            return 0;
        }
        int seconds = intent.getIntExtra(EXTRA_TIMER_DURATION_SECONDS, 0);
        if (seconds <= 0) {
            seconds = intent.getIntExtra(EXTRA_ASSISTANT_TIMER_DURATION_SECONDS, 0);
        }
        return Math.max(seconds, 0);
    }

    /** True when the intent asks only to open the camera, not to take a picture. */
    public static boolean isGoogleAssistantCameraOpenOnly(Activity activity) {
        Intent intent = intentOf(activity);
        return intent != null && intent.getBooleanExtra(EXTRA_CAMERA_OPEN_ONLY, false);
    }

    /** True when the assistant app started the camera. */
    public static boolean isGoogleAssistantLaunch(Activity activity) {
        if (activity == null) {
            return false;
        }
        Uri referrer = activity.getReferrer();
        if (referrer != null && ASSISTANT_PACKAGE.equals(referrer.getHost())) {
            return true;
        }
        Intent intent = activity.getIntent();
        return intent != null && (intent.hasExtra(EXTRA_CAMERA_OPEN_ONLY)
                || intent.hasExtra(EXTRA_ASSISTANT_USE_FRONT_CAMERA)
                || intent.hasExtra(EXTRA_ASSISTANT_TIMER_DURATION_SECONDS));
    }
}

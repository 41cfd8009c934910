/*
 * Wraps camera2 key access so that vendor keys the device does not know are skipped or reported
 * instead of throwing. Each isSupported overload probes a key with get and maps an
 * IllegalArgumentException to false. The setters and getters run that probe before touching the
 * key, and the HLab variants also require the HLAB_SUPPORT feature flag. No state is kept besides
 * the log tag.
 */
package com.syteza.camera.capturekeys;

import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;

import com.syteza.camera.app.AppFeatures;
import com.syteza.camera.developer.debug.Log;

/**
 * Helpers that check whether a custom key is supported before using it.
 */
public class CaptureKey {
    private static final Log.Tag TAG = new Log.Tag("CustomKey");

    /**
     * Returns true for a known key even when its current value is null; only an
     * IllegalArgumentException from get counts as unknown.
     */
    public static boolean isSupported(CaptureRequest.Builder builder, CaptureRequest.Key<?> key) {
        try {
            builder.get(key);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /**
     * Does nothing, without logging, when the key is unknown or HLAB_SUPPORT is off. The support
     * probe runs before the flag check, and each value that does get set is logged at info level
     * with the key name.
     */
    public static <T> void setHLabTag(android.hardware.camera2.CaptureRequest.Builder builder, android.hardware.camera2.CaptureRequest.Key<T> key, T value) {
        if (!isSupported(builder, key)) {
            return;
        }
        if (AppFeatures.supported(AppFeatures.Feature.HLAB_SUPPORT)) {
            Log.i(TAG, "hlab tag support set key : " + key.getName() + ", value : " + value);
            builder.set(key, value);
        }
    }

    /**
     * Returns null in three cases: the flag is off, the key is unknown, or the key is known but
     * absent from this result. Callers that unbox the value must therefore handle null.
     */
    public static <T> T getHLabTag(android.hardware.camera2.CaptureResult result, android.hardware.camera2.CaptureResult.Key<T> key) throws Exception {
        if (AppFeatures.supported(AppFeatures.Feature.HLAB_SUPPORT)) {
            if (!isSupported(result, key)) {
                return null;
            }
            return result.get(key);
        } else {
            return null;
        }
    }


    /**
     * Unlike the HLab variant, it ignores feature flags; an unknown key is dropped without any
     * log.
     */
    public static <T> void set(CaptureRequest.Builder builder, CaptureRequest.Key<T> key, T value) {
        if (!isSupported(builder, key)) {
            return;
        }
        builder.set(key, value);
    }


    public static <T> boolean isSupported(CameraCharacteristics characteristics, CameraCharacteristics.Key<T> key) {
        try {
            characteristics.get(key);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /**
     * Logs an error and throws a checked Exception when the key is unknown. A known key can still
     * yield null.
     */
    public static <T> T get(CameraCharacteristics characteristics, CameraCharacteristics.Key<T> key) throws Exception {
        if (!isSupported(characteristics, key)) {
            Log.e(TAG, "CameraCharacteristics get : " + key.getName() + " not found!");
            throw new Exception("no characteristics key");
        }
        return characteristics.get(key);
    }

    public static <T> boolean isSupported(CaptureResult result, CaptureResult.Key<T> key) {
        try {
            result.get(key);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /**
     * Same contract as the characteristics overload but without the error log; the getters in
     * CustomKeyHelper catch this exception and fall back to -1.
     */
    public static <T> T get(CaptureResult result, CaptureResult.Key<T> key) throws Exception {
        if (!isSupported(result, key)) {
            throw new Exception("no result key");
        }
        return result.get(key);
    }
}

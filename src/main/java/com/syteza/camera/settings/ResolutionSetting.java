package com.syteza.camera.settings;

import android.graphics.ImageFormat;

import com.syteza.camera.developer.debug.Log;
import com.syteza.camera.device.CameraId;
import com.syteza.camera.exif.Rational;
import com.syteza.camera.one.OneCameraAccessException;
import com.syteza.camera.one.OneCameraCharacteristics;
import com.syteza.camera.one.OneCameraException;
import com.syteza.camera.one.OneCameraModule;
import com.syteza.camera.util.Size;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the JPEG picture size of a camera for a capture ratio, from the sizes the camera's
 * characteristics list.
 */
public class ResolutionSetting {
    private static final Log.Tag TAG = new Log.Tag("ResolutionSetting");

    /**
     * No setting holds a picture size: it follows from the capture ratio the caller passes, so the
     * settings are not read here.
     */
    public ResolutionSetting(SettingsManager settingsManager) {
    }

    /**
     * See {@link #getPictureSize(CameraId, Rational, boolean)}, without the high-resolution sizes.
     */
    public Size getPictureSize(CameraId cameraId, Rational ratio) throws OneCameraAccessException {
        return getPictureSize(cameraId, ratio, false);
    }

    /**
     * The largest JPEG size of the camera with the given ratio (the largest of all when none has
     * it). With fullResolution the sizes the camera offers only below the burst rate (full-sensor
     * sizes) count too. Null when the camera lists no JPEG size.
     */
    public Size getPictureSize(CameraId cameraId, Rational ratio, boolean fullResolution)
            throws OneCameraAccessException {
        OneCameraCharacteristics characteristics;
        try {
            characteristics = OneCameraModule.provideOneCameraManager()
                    .getOneCameraCharacteristics(cameraId);
        } catch (OneCameraException e) {
            throw new OneCameraAccessException("no camera manager", e);
        }
        List<Size> sizes = new ArrayList<>(characteristics.getSupportedPictureSizes(ImageFormat.JPEG));
        if (fullResolution) {
            sizes.addAll(characteristics.getSupportedHighResolutionPictureSizes(ImageFormat.JPEG));
        }
        if (sizes.isEmpty()) {
            Log.w(TAG, "no picture sizes for camera " + cameraId);
            return null;
        }
        Size size = ResolutionUtil.getLargestPictureSize(
                ratio != null ? ratio : ResolutionUtil.ASPECT_RATIO_4x3, sizes);
        Log.d(TAG, "camera " + cameraId + " ratio " + ratio + " full " + fullResolution + ": " + size);
        return size;
    }
}

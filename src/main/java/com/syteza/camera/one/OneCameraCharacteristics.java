/*
 * Answers queries about one camera's fixed capabilities from its camera2 CameraCharacteristics.
 * Each getter reads a single key and, where the key is absent, falls back to a neutral value such
 * as 0, false, an empty list or the LEGACY hardware level. The active array size, the preview fps
 * ranges and the default picture size are the exceptions and may be null. Output sizes come from
 * the stream configuration map and are converted into the app's Size type, and the manual white
 * balance range comes from a vendor key.
 */
package com.syteza.camera.one;

import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.util.Range;

import com.syteza.camera.capturekeys.CaptureKey;
import com.syteza.camera.capturekeys.QCamera3CameraCharacteristics;
import com.syteza.camera.util.Size;

import java.util.ArrayList;
import java.util.List;

/**
 * The static properties of one camera, read from its camera2 characteristics.
 */
public class OneCameraCharacteristics {
    /**
     * Supplied by the caller and read on every call; nothing is cached.
     */
    private final CameraCharacteristics mCharacteristics;

    public OneCameraCharacteristics(CameraCharacteristics characteristics) {
        mCharacteristics = characteristics;
    }

    public int getSensorOrientation() {
        Integer orientation = mCharacteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
        // A missing orientation counts as 0 degrees.
        return orientation != null ? orientation : 0;
    }

    /** Anything that is not front facing (back, external) counts as BACK. */
    public OneCamera.Facing getCameraDirection() {
        Integer facing = mCharacteristics.get(CameraCharacteristics.LENS_FACING);
        return facing != null && facing == CameraCharacteristics.LENS_FACING_FRONT
                ? OneCamera.Facing.FRONT : OneCamera.Facing.BACK;
    }

    public boolean isFlashSupported() {
        // Comparing against Boolean.TRUE makes an absent key read as no flash.
        return Boolean.TRUE.equals(mCharacteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE));
    }

    public int getSupportedHardwareLevel() {
        Integer level = mCharacteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);
        // An absent level is reported as LEGACY, the most limited camera2 level.
        return level != null ? level : CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY;
    }

    public Rect getSensorInfoActiveArraySize() {
        // Returned as read, so it may be null.
        return mCharacteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
    }

    /** Sizes the camera can stream to a SurfaceTexture, as the preview uses. */
    public List<Size> getSupportedPreviewSizes() {
        StreamConfigurationMap map = getStreamConfigurationMap();
        return map != null ? toSizes(map.getOutputSizes(SurfaceTexture.class)) : new ArrayList<>();
    }

    public List<Size> getSupportedPictureSizes(int imageFormat) {
        StreamConfigurationMap map = getStreamConfigurationMap();
        return map != null ? toSizes(map.getOutputSizes(imageFormat)) : new ArrayList<>();
    }

    /**
     * Sizes the camera offers in that format only below the burst frame rate (e.g. a full-sensor
     * size); empty when it has none.
     */
    public List<Size> getSupportedHighResolutionPictureSizes(int imageFormat) {
        StreamConfigurationMap map = getStreamConfigurationMap();
        // Without a stream configuration map, or when the map returns null for the format, the
        // list is empty.
        return map != null ? toSizes(map.getHighResolutionOutputSizes(imageFormat)) : new ArrayList<>();
    }

    /** The largest JPEG size by area, or null when the camera lists none. */
    public Size getDefaultPictureSize() {
        Size largest = null;
        for (Size size : getSupportedPictureSizes(ImageFormat.JPEG)) {
            // Areas are multiplied as long so that a large width times height cannot overflow int.
            // With 4000x3000 (12,000,000) and 4032x2268 (9,144,576), the first size wins. When two
            // areas are equal, the earlier size is kept because the test is strictly greater.
            if (largest == null || (long) size.width() * size.height()
                    > (long) largest.width() * largest.height()) {
                largest = size;
            }
        }
        return largest;
    }

    public Range<Integer>[] getSupportedPreviewFpsRange() {
        // Returned as read, so it is null when the key is absent.
        return mCharacteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES);
    }

    /** Empty when the camera has no constrained high-speed mode. */
    @SuppressWarnings("unchecked")
    public Range<Integer>[] getSupportedHighSpeedVideoFpsRange() {
        StreamConfigurationMap map = getStreamConfigurationMap();
        try {
            // A missing map and an IllegalArgumentException from the map both give an empty array.
            return map != null ? map.getHighSpeedVideoFpsRanges() : new Range[0];
        } catch (IllegalArgumentException e) {
            return new Range[0];
        }
    }

    public boolean isAutoFocusSupported() {
        Integer maxRegions = mCharacteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AF);
        // Reported as supported only when the camera accepts at least one AF region; a missing key
        // counts as none.
        return maxRegions != null && maxRegions > 0;
    }

    public boolean isAutoExposureSupported() {
        Integer maxRegions = mCharacteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AE);
        return maxRegions != null && maxRegions > 0;
    }

    public int getMaxExposureCompensation() {
        Range<Integer> range = mCharacteristics.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE);
        // A missing compensation range gives 0 for both bounds, meaning no compensation step.
        return range != null ? range.getUpper() : 0;
    }

    public int getMinExposureCompensation() {
        Range<Integer> range = mCharacteristics.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE);
        return range != null ? range.getLower() : 0;
    }

    public int[] getAvailableWhiteBalance() {
        int[] modes = mCharacteristics.get(CameraCharacteristics.CONTROL_AWB_AVAILABLE_MODES);
        return modes != null ? modes : new int[0];
    }

    public int getMinISO() {
        Range<Integer> range = mCharacteristics.get(CameraCharacteristics.SENSOR_INFO_SENSITIVITY_RANGE);
        return range != null ? range.getLower() : 0;
    }

    public int getMaxISO() {
        Range<Integer> range = mCharacteristics.get(CameraCharacteristics.SENSOR_INFO_SENSITIVITY_RANGE);
        return range != null ? range.getUpper() : 0;
    }

    public long getMinExposureTime() {
        Range<Long> range = mCharacteristics.get(CameraCharacteristics.SENSOR_INFO_EXPOSURE_TIME_RANGE);
        return range != null ? range.getLower() : 0;
    }

    public long getMaxExposureTime() {
        Range<Long> range = mCharacteristics.get(CameraCharacteristics.SENSOR_INFO_EXPOSURE_TIME_RANGE);
        return range != null ? range.getUpper() : 0;
    }

    /** Focus distances are in diopters: 0 is infinity, the minimum focus distance the nearest. */
    public float getMinFocusDistance() {
        return 0f;
    }

    public float getMaxFocusDistance() {
        Float distance = mCharacteristics.get(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE);
        // Returns the lens's minimum focus distance in diopters, which is the nearest focus point.
        // It returns 0 when the key is absent, and 0 is also the value a fixed-focus lens reports.
        return distance != null ? distance : 0f;
    }

    /** Lower end of the manual white balance color temperature range, 0 when not offered. */
    public int getMinManualWB() {
        int[] range = getManualWBRange();
        // range[0] is the lower bound; getManualWBRange guarantees at least two entries whenever
        // it returns non-null.
        return range != null ? range[0] : 0;
    }

    public int getMaxManualWB() {
        int[] range = getManualWBRange();
        return range != null ? range[1] : 0;
    }

    private int[] getManualWBRange() {
        try {
            // The vendor key may be unknown on a device. Any exception, or an array with fewer
            // than two entries, yields null, which the min and max getters turn into 0.
            int[] range = CaptureKey.get(mCharacteristics, QCamera3CameraCharacteristics.QCAM_MANUAL_WB_RANGE_KEY);
            return range != null && range.length >= 2 ? range : null;
        } catch (Exception e) {
            return null;
        }
    }

    private StreamConfigurationMap getStreamConfigurationMap() {
        return mCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
    }

    /**
     * A null array gives an empty list, and each entry is copied into the app's own Size.
     */
    private static List<Size> toSizes(android.util.Size[] sizes) {
        List<Size> list = new ArrayList<>();
        if (sizes != null) {
            for (android.util.Size size : sizes) {
                list.add(new Size(size.getWidth(), size.getHeight()));
            }
        }
        return list;
    }
}

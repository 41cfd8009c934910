/*
 * Writes EXIF tags into the ExifInterface given at construction. populateExif always adds make and
 * model, then image size and orientation, exposure data from the capture result, and GPS
 * coordinates, each only when its Optional is non-null and present. setTag drops null values, so a
 * missing capture field leaves its tag unset. Camera values become the rationals or shorts EXIF
 * expects.
 */
package com.syteza.camera.util;

import android.graphics.Rect;
import android.hardware.camera2.CaptureResult;
import android.location.Location;
import android.os.Build;

import com.google.common.base.Optional;
import com.syteza.camera.exif.ExifInterface;
import com.syteza.camera.exif.Rational;
import com.syteza.camera.one.camera2proxy.AndroidCaptureResultProxy;

/**
 * Fills a photo's EXIF from what the app knows at capture time: the image's size and
 * orientation, the device, the exposure taken from the capture result, and the location.
 * Anything absent is left out.
 */
public class ExifUtil {
    /**
     * Denominators for the rationals below: exposure in microseconds over one second, lens values
     * to two decimals, GPS seconds to four decimals.
     */
    private static final int SECONDS_TO_MICROS = 1000000;
    private static final long NANOS_PER_MICRO = 1000L;
    private static final int DECIMAL_DENOMINATOR = 100;
    private static final int GPS_SECONDS_DENOMINATOR = 10000;

    private final ExifInterface mExif;

    public ExifUtil(ExifInterface exif) {
        mExif = exif;
    }

    /**
     * captureResult may itself be null, which counts as absent.
     */
    public void populateExif(Optional<ImageInfo> imageInfo,
                             Optional<AndroidCaptureResultProxy> captureResult,
                             Optional<Location> location) {
        addMakeAndModel();
        if (imageInfo != null && imageInfo.isPresent()) {
            addImageInfo(imageInfo.get());
        }
        if (captureResult != null && captureResult.isPresent()) {
            addCaptureResult(captureResult.get());
        }
        if (location != null && location.isPresent()) {
            addLocation(location.get());
        }
    }

    private void setTag(int tagId, Object value) {
        if (value != null) {
            mExif.setTag(mExif.buildTag(tagId, value));
        }
    }

    private void addMakeAndModel() {
        setTag(ExifInterface.TAG_MAKE, Build.MANUFACTURER);
        setTag(ExifInterface.TAG_MODEL, Build.MODEL);
    }

    private void addImageInfo(ImageInfo info) {
        int width = info.width;
        int height = info.height;
        // A crop takes precedence over the full size, e.g. a 4000x3000 frame cropped to 3000x3000
        // is tagged 3000x3000.
        Rect crop = info.cropApplied;
        if (crop != null) {
            width = crop.width();
            height = crop.height();
        }
        setTag(ExifInterface.TAG_PIXEL_X_DIMENSION, width);
        setTag(ExifInterface.TAG_PIXEL_Y_DIMENSION, height);
        setTag(ExifInterface.TAG_ORIENTATION, (short) orientationValue(info.orientation));
    }

    /** The EXIF orientation value for a clockwise rotation in degrees. */
    private static int orientationValue(int degrees) {
        // Negative angles are wrapped first, so -90 maps like 270. The values 6, 3 and 8 are the
        // EXIF codes for 90, 180 and 270 degrees clockwise, and any other angle gives 1, upright.
        switch (((degrees % 360) + 360) % 360) {
            case 90:
                return 6;
            case 180:
                return 3;
            case 270:
                return 8;
            default:
                return 1;
        }
    }

    private void addCaptureResult(AndroidCaptureResultProxy result) {
        Long exposureNs = result.get(CaptureResult.SENSOR_EXPOSURE_TIME);
        if (exposureNs != null) {
            // Nanoseconds are truncated to whole microseconds over one million, e.g. 33,333,333 ns
            // gives 33333/1000000 s.
            setTag(ExifInterface.TAG_EXPOSURE_TIME,
                    new Rational(exposureNs / NANOS_PER_MICRO, SECONDS_TO_MICROS));
        }
        Float aperture = result.get(CaptureResult.LENS_APERTURE);
        if (aperture != null) {
            // Rounded to two decimals, e.g. f/1.8 becomes 180/100.
            setTag(ExifInterface.TAG_F_NUMBER,
                    new Rational(Math.round(aperture * DECIMAL_DENOMINATOR), DECIMAL_DENOMINATOR));
        }
        Float focalLength = result.get(CaptureResult.LENS_FOCAL_LENGTH);
        if (focalLength != null) {
            setTag(ExifInterface.TAG_FOCAL_LENGTH,
                    new Rational(Math.round(focalLength * DECIMAL_DENOMINATOR), DECIMAL_DENOMINATOR));
        }
        Integer sensitivity = result.get(CaptureResult.SENSOR_SENSITIVITY);
        if (sensitivity != null) {
            Integer boost = result.get(CaptureResult.CONTROL_POST_RAW_SENSITIVITY_BOOST);
            // The boost is in hundredths, so sensitivity 400 with boost 200 gives ISO 800. The cap
            // at 32767 keeps the short cast from wrapping negative.
            int iso = boost == null ? sensitivity : sensitivity * boost / 100;
            setTag(ExifInterface.TAG_ISO_SPEED_RATINGS, (short) Math.min(iso, Short.MAX_VALUE));
        }
        Integer flashState = result.get(CaptureResult.FLASH_STATE);
        if (flashState != null) {
            // EXIF flash value 1 means fired; every other flash state is written as 0.
            setTag(ExifInterface.TAG_FLASH,
                    (short) (flashState == CaptureResult.FLASH_STATE_FIRED ? 1 : 0));
        }
        Integer awbMode = result.get(CaptureResult.CONTROL_AWB_MODE);
        if (awbMode != null) {
            // EXIF white balance 0 is auto and 1 manual, so every non-auto AWB mode is written as
            // manual.
            setTag(ExifInterface.TAG_WHITE_BALANCE,
                    (short) (awbMode == CaptureResult.CONTROL_AWB_MODE_AUTO ? 0 : 1));
        }
    }

    private void addLocation(Location location) {
        double latitude = location.getLatitude();
        double longitude = location.getLongitude();
        setTag(ExifInterface.TAG_GPS_LATITUDE, toDms(latitude));
        // The sign moves into the reference letter, since toDms works on the absolute value.
        setTag(ExifInterface.TAG_GPS_LATITUDE_REF, latitude >= 0 ? "N" : "S");
        setTag(ExifInterface.TAG_GPS_LONGITUDE, toDms(longitude));
        setTag(ExifInterface.TAG_GPS_LONGITUDE_REF, longitude >= 0 ? "E" : "W");
    }

    /** Degrees, minutes and seconds of an angle's absolute value. */
    private static Rational[] toDms(double value) {
        double abs = Math.abs(value);
        long degrees = (long) abs;
        double minutesFull = (abs - degrees) * 60;
        long minutes = (long) minutesFull;
        // E.g. 37.7749 gives 37 degrees. Then 0.7749 * 60 = 46.494 gives 46 minutes, and 0.494 *
        // 60 = 29.64 seconds, stored as 296400/10000.
        long seconds = Math.round((minutesFull - minutes) * 60 * GPS_SECONDS_DENOMINATOR);
        return new Rational[]{
                new Rational(degrees, 1),
                new Rational(minutes, 1),
                new Rational(seconds, GPS_SECONDS_DENOMINATOR)
        };
    }
}

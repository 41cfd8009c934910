package com.syteza.camera.one.v2;

import android.graphics.PointF;
import android.graphics.Rect;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.params.MeteringRectangle;

import com.syteza.camera.one.OneCameraCharacteristics;
import com.syteza.camera.one.Settings3A;

/**
 * Region arithmetic for zoom, edge crop and tap-to-focus metering, in sensor active-array
 * coordinates.
 */
public class AutoFocusHelper {

    /** The default AF/AE regions: zero weight, so the camera meters as it would by itself. */
    private static final MeteringRectangle[] ZERO_WEIGHT_3A_REGION = new MeteringRectangle[]{
            new MeteringRectangle(0, 0, 0, 0, 0)};

    public static MeteringRectangle[] getZeroWeightRegion() {
        return ZERO_WEIGHT_3A_REGION;
    }

    /**
     * The active array cut by cropYEdge rows at the top and at the bottom, as
     * {left, top, width, height}.
     */
    public static int[] cropEdgeRegion(CameraCharacteristics characteristics, int cropYEdge) {
        Rect sensor = characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
        int height = Math.max(0, sensor.height() - 2 * cropYEdge);
        return new int[]{0, cropYEdge, sensor.width(), height};
    }

    /**
     * The centered part of the active array that a digital zoom of the given factor shows. Zoom
     * values below 1 are treated as 1.
     */
    public static Rect cropRegionForZoom(OneCameraCharacteristics characteristics, float zoom) {
        Rect sensor = characteristics.getSensorInfoActiveArraySize();
        float factor = Math.max(1f, zoom);
        int xCenter = sensor.width() / 2;
        int yCenter = sensor.height() / 2;
        int xDelta = (int) (0.5f * sensor.width() / factor);
        int yDelta = (int) (0.5f * sensor.height() / factor);
        return new Rect(xCenter - xDelta, yCenter - yDelta, xCenter + xDelta, yCenter + yDelta);
    }

    /** AF region around a tap at (nx, ny), normalized 0..1 in the upright preview. */
    public static MeteringRectangle[] afRegionsForNormalizedCoord(float nx, float ny,
            Rect cropRegion, int sensorOrientation) {
        return regionsForNormalizedCoord(nx, ny, Settings3A.getAutoFocusRegionWidth(),
                cropRegion, sensorOrientation);
    }

    /** AE region around a tap at (nx, ny), normalized 0..1 in the upright preview. */
    public static MeteringRectangle[] aeRegionsForNormalizedCoord(float nx, float ny,
            Rect cropRegion, int sensorOrientation) {
        return regionsForNormalizedCoord(nx, ny, Settings3A.getMeteringRegionWidth(),
                cropRegion, sensorOrientation);
    }

    private static MeteringRectangle[] regionsForNormalizedCoord(float nx, float ny,
            float fraction, Rect cropRegion, int sensorOrientation) {
        int halfSide = (int) (0.5f * fraction * Math.min(cropRegion.width(), cropRegion.height()));
        PointF point = normalizedSensorCoordsForNormalizedDisplayCoords(nx, ny, sensorOrientation);
        int x = (int) (cropRegion.left + point.x * cropRegion.width());
        int y = (int) (cropRegion.top + point.y * cropRegion.height());
        Rect region = new Rect(x - halfSide, y - halfSide, x + halfSide, y + halfSide);
        // The region is kept inside the crop region, so a tap at an edge still meters there.
        region.left = clamp(region.left, cropRegion.left, cropRegion.right);
        region.top = clamp(region.top, cropRegion.top, cropRegion.bottom);
        region.right = clamp(region.right, cropRegion.left, cropRegion.right);
        region.bottom = clamp(region.bottom, cropRegion.top, cropRegion.bottom);
        return new MeteringRectangle[]{
                new MeteringRectangle(region, Settings3A.getMeteringRegionWeight())};
    }

    /** Turns an upright preview point into the sensor's own orientation. */
    private static PointF normalizedSensorCoordsForNormalizedDisplayCoords(float nx, float ny,
            int sensorOrientation) {
        switch (sensorOrientation) {
            case 90:
                return new PointF(ny, 1f - nx);
            case 180:
                return new PointF(1f - nx, 1f - ny);
            case 270:
                return new PointF(1f - ny, nx);
            default:
                return new PointF(nx, ny);
        }
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }
}

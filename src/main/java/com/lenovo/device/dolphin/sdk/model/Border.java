package com.lenovo.device.dolphin.sdk.model;

import android.graphics.Point;

import java.util.Arrays;

/**
 * The corners of a document in image coordinates, clockwise from the top-left. Null points mean
 * no border was set; an empty array means none was found.
 */
public class Border {

    public Point[] points;

    /**
     * A border needs at least three corners, none of them null. Whether it has four and is convex
     * is checked by the engines.
     */
    public boolean isValid() {
        if (points == null || points.length < 3) {
            return false;
        }
        for (Point point : points) {
            if (point == null) {
                return false;
            }
        }
        return true;
    }

    @Override
    public String toString() {
        return "Border" + Arrays.toString(points);
    }
}

package com.lenovo.device.dolphin.model;

import android.graphics.Point;

import com.google.gson.annotations.SerializedName;

/**
 * The server's border answer, read by Gson: "points" is a list of [x, y] pairs.
 */
public class BorderResponse {

    @SerializedName("points")
    public int[][] points;

    /**
     * Pairs with fewer than two values are skipped; no points give an empty array.
     */
    public Point[] getPoints() {
        if (points == null) {
            return new Point[0];
        }
        int count = 0;
        for (int[] pair : points) {
            if (pair != null && pair.length >= 2) {
                count++;
            }
        }
        Point[] result = new Point[count];
        int i = 0;
        for (int[] pair : points) {
            if (pair != null && pair.length >= 2) {
                result[i++] = new Point(pair[0], pair[1]);
            }
        }
        return result;
    }
}

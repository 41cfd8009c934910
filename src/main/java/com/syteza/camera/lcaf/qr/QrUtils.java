/*
 * Holds the mode constants used by QrPreview and the geometry that places decoded QR points in
 * view coordinates. transform first completes a three-point finder result to four corners.
 * transformMatrix then rotates, mirrors and translates the points with an Android Matrix, choosing
 * the steps by data type and by transformOrient, which combines the frame orientation with the
 * current screen rotation. orientSize and distance let QrPreview rank several codes by how close
 * each lies to the content center.
 */
package com.syteza.camera.lcaf.qr;

import android.app.Activity;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;

import com.google.zxing.ResultPoint;
import com.syteza.camera.developer.debug.Log;
import com.syteza.camera.manager.MultiDisplayManager;
import com.syteza.camera.util.Size;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Qr code utils class, include some mode and util method.
 */
public class QrUtils {
    private static final Log.Tag TAG = new Log.Tag("QrUtils");
    private static final int RESULT_POINTS_LENGTH_3 = 3;
    public static final int DATA_TYPE_YUV = 0;
    public static final int DATA_TYPE_RGB = 1;
    public static final int QR_UI_ALL = 0;
    public static final int QR_UI_NOT_SHOW_TOOL = 1;
    public static final int QR_UI_NOT_SHOW_FOCUS_BOX = 2;
    public static final int QR_PRIORITY_ACCURACY = 0;
    public static final int QR_PRIORITY_SPEED = 1;
    /**
     * 0.707 squared is about 0.5, so this ratio keeps roughly half of the frame area.
     * START_RATIO_HALF is the matching margin, (1 − 0.707) / 2 ≈ 0.146.
     */
    public static final double AREA_RATIO_HALF = 0.707;
    public static final double AREA_RATIO_FULL = 1.0;
    public static final double START_RATIO_HALF = 0.146;
    public static final int ORIENT_90 = 90;
    public static final int ORIENT_180 = 180;
    public static final int ORIENT_270 = 270;

    /**
     * The source and destination sizes are both resultWidth × resultHeight. The YUV scale step is
     * therefore 1:1, and the points keep the decode scale while being rotated.
     */
    public static Point[] transform(int viewOrient, int resultWidth, int resultHeight,
                                    ResultPoint[] resultPoints, int dataType, boolean isMirror) {
        if (resultPoints.length == RESULT_POINTS_LENGTH_3) {
            Log.d(TAG, "calculate the forth position, add it to result");
            // For points (0,0), (10,0) and (0,10), the corner (0,0) faces the longest side, so
            // the fourth point is (10+0-0, 0+10-0) = (10,10).
            int cornerIndex = rightAngleIndex(resultPoints);
            float forthPointX = resultPoints[0].getX() + resultPoints[1].getX() + resultPoints[2].getX()
                    - 2 * resultPoints[cornerIndex].getX();
            float forthPointY = resultPoints[0].getY() + resultPoints[1].getY() + resultPoints[2].getY()
                    - 2 * resultPoints[cornerIndex].getY();
            ResultPoint forthPoint = new ResultPoint(forthPointX, forthPointY);
            List<ResultPoint> list = new ArrayList<>(Arrays.asList(resultPoints));
            list.add(forthPoint);
            resultPoints = list.toArray(new ResultPoint[list.size()]);
        }
        return transformMatrix(resultPoints, resultWidth, resultHeight,
                viewOrient, resultWidth, resultHeight, 0, dataType, isMirror);
    }

    /**
     * Approximates the code's center from the x midpoint of corners 0 and 1 and the y midpoint of
     * corners 3 and 0, then returns the squared distance to (hw, hh); corners 0, 1 and 3 must
     * exist. For corners (100,200), (300,200) and (100,400) with center (250,300), hx = 200, hy =
     * 300 and the result is 2500.
     */
    public static double distance(Point[] cornerPoints, int hw, int hh) {
        double hx = (cornerPoints[0].x + cornerPoints[1].x) / 2.d;
        double hy = (cornerPoints[3].y + cornerPoints[0].y) / 2.d;
        return Math.pow(hx - hw, 2) + Math.pow(hy - hh, 2);
    }

    /**
     * Makes the size portrait-shaped when transformOrient gives 0 or 180 and landscape-shaped for
     * 90 or 270. For example, 0 with 1000×800 returns 800×1000, and 90 with 800×1000 returns
     * 1000×800.
     */
    public static Point orientSize(int orient, int width, int height) {
        int landscapeOrient = (int) transformOrient(orient);
        boolean changeWidthAndHeight = (landscapeOrient == 0 || landscapeOrient == 180) && width > height
                || (landscapeOrient == 90 || landscapeOrient == 270) && width < height;
        if (changeWidthAndHeight) {
            int temp = width;
            width = height;
            height = temp;
        }
        return new Point(width, height);
    }

    /**
     * If the content view is not found, the rect stays empty and a 0×0 size is returned after an
     * error log.
     */
    public static Size getContentViewSize(Activity activity) {
        Rect contentRect = new Rect();
        View content = activity.getWindow().findViewById(android.R.id.content);
        if (content != null) {
            content.getDrawingRect(contentRect);
        } else {
            Log.e(TAG, "size return 0, please check, it should never happen");
        }
        return new Size(contentRect.width(), contentRect.height());
    }


    private static int rightAngleIndex(ResultPoint[] points) {
        // The corner between the other two points faces the longest side.
        int index = 0;
        float longest = -1;
        for (int i = 0; i < points.length; i++) {
            // (i + 1) % n and (i + 2) % n pick the two other points, so for i = 2 the side runs
            // from point 0 to point 1.
            float side = ResultPoint.distance(points[(i + 1) % points.length], points[(i + 2) % points.length]);
            // Strict > keeps the earlier index when two sides tie.
            if (side > longest) {
                longest = side;
                index = i;
            }
        }
        return index;
    }

    /**
     * Packs the points into an interleaved x, y array, maps them in place through one Matrix, and
     * truncates each coordinate to int.
     */
    private static Point[] transformMatrix(ResultPoint[] points, int width, int height, int orient, int dstWidth,
                                           int dstHeight, int degree, int dataType, boolean isMirror) {
        int count = points.length << 1;
        float[] outFloat = new float[count];
        int i = 0;
        while (i < points.length) {
            int index = i << 1;
            outFloat[index] = points[i].getX();
            outFloat[index + 1] = points[i].getY();
            i++;
        }
        Matrix matrix = new Matrix();
        if (dataType == DATA_TYPE_YUV) {
            // YUV frames get an extra 90 degrees. For example, a transformOrient of 0 gives
            // rotate(90), which maps (x, y) to (−y, x); the translate by height then brings that
            // to (height − y, x), back in positive coordinates.
            float realOrient = transformOrient(orient) + 90;
            matrix.setRotate(realOrient);
            if (realOrient == ORIENT_90) {
                matrix.postTranslate(height, 0);
            } else if (realOrient == ORIENT_180) {
                matrix.postTranslate(width, height);
            } else if (realOrient == ORIENT_270) {
                matrix.postTranslate(0, dstWidth);
            } else {
                // Covers 360, which comes from a transformOrient of 270; a full turn changes
                // nothing, so no shift is needed.
                matrix.postTranslate(0, 0);
            }
            // Through transform both ratios are 1, so this step changes nothing on that path.
            matrix.postScale((float) dstWidth / width, (float) dstHeight / height);
        } else {
            float realOrient = transformOrient(orient);
            if (isMirror) {
                matrix.setRotate(realOrient - 90);
                matrix.postScale(-1, 1);
                matrix.postTranslate(0, height);
            } else {
                matrix.setRotate(realOrient);
                if (realOrient == ORIENT_90) {
                    matrix.postScale(-1, 1);
                } else if (realOrient == ORIENT_180) {
                    matrix.postScale(1, -1);
                    matrix.postTranslate(width, 0);
                } else if (realOrient == ORIENT_270) {
                    matrix.postScale(-1, 1);
                    matrix.postTranslate(height, dstWidth);
                } else {
                    // At 0 degrees the RGB points are flipped vertically, so (x, y) becomes (x,
                    // height − y).
                    matrix.postScale(1, -1);
                    matrix.postTranslate(0, height);
                }
            }
        }
        matrix.postTranslate(0, 0);
        // count >> 1 is the number of points, and the same array serves as both source and
        // destination.
        matrix.mapPoints(outFloat, 0, outFloat, 0, count >> 1);

        Point[] points2 = new Point[points.length];
        for (int j = 0; j < points2.length; j++) {
            points2[j] = new Point();
            points2[j].x = (int) outFloat[j << 1];
            points2[j].y = (int) outFloat[(j << 1) + 1];
        }
        return points2;
    }

    /**
     * Keeps the frame orientation when (360 − inOrient) % 360 equals the screen rotation;
     * otherwise it returns 360 minus the rotation, and either way the value is reduced mod 360.
     * inOrient 90 with rotation 270 gives 90. inOrient 0 with rotation 90 gives 270, because 360 %
     * 360 = 0 ≠ 90.
     */
    public static float transformOrient(int inOrient) {
        int rotation = MultiDisplayManager.getScreenRotationDegree();
        int realOrient = 360 - inOrient;
        float outOrient;
        if (realOrient % 360 == rotation) {
            outOrient = 360 + inOrient;
        } else {
            outOrient = 360 - rotation;
        }
        return outOrient % 360;
    }

}

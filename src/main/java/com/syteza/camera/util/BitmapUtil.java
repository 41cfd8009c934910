package com.syteza.camera.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

/**
 * Bitmap helpers.
 */
public class BitmapUtil {
    private BitmapUtil() {
    }

    /**
     * Decodes a drawable resource into a bitmap of at most maxNumOfPixels pixels (a negative
     * value means no limit), halving the size as often as needed. Resources that are not
     * bitmaps (shape or vector XML) are drawn at their intrinsic size. Returns null when the
     * resource cannot be read.
     */
    public static Bitmap makeBitmapByResource(Resources res, int resId, int maxNumOfPixels) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        if (options.outWidth > 0 && options.outHeight > 0) {
            options.inSampleSize = computeSampleSize(options.outWidth, options.outHeight, maxNumOfPixels);
            options.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeResource(res, resId, options);
            if (bitmap != null) {
                return bitmap;
            }
        }
        return drawResource(res, resId, maxNumOfPixels);
    }

    private static int computeSampleSize(int width, int height, int maxNumOfPixels) {
        int sampleSize = 1;
        if (maxNumOfPixels <= 0) {
            return sampleSize;
        }
        while ((long) (width / sampleSize) * (height / sampleSize) > maxNumOfPixels
                && width / sampleSize > 1 && height / sampleSize > 1) {
            sampleSize *= 2;
        }
        return sampleSize;
    }

    private static Bitmap drawResource(Resources res, int resId, int maxNumOfPixels) {
        Drawable drawable;
        try {
            drawable = res.getDrawable(resId, null);
        } catch (Resources.NotFoundException e) {
            return null;
        }
        if (drawable == null) {
            return null;
        }
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        int sampleSize = computeSampleSize(width, height, maxNumOfPixels);
        width = Math.max(width / sampleSize, 1);
        height = Math.max(height / sampleSize, 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }
}

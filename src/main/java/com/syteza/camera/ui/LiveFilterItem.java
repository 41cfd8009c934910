package com.syteza.camera.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * One entry of the live filter strip. A blank spacer entry has no title and drawable 0.
 */
public class LiveFilterItem {
    /** The filter's name, or null for a spacer. */
    public String title;
    /** The filter's icon, or 0 for a spacer. */
    public int drawableId;
    /** A live preview thumbnail, redrawn through {@link #thumbnailCanvas}; null when unused. */
    public Bitmap thumbnailBmp;
    public Canvas thumbnailCanvas;
}

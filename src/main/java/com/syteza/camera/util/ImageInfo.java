/*
 * An immutable record of a captured image's orientation, size, format and applied crop, plus a
 * factory that wraps one in Guava's Optional.
 */
package com.syteza.camera.util;

import android.graphics.ImageFormat;
import android.graphics.Rect;

import com.google.common.base.Optional;

public class ImageInfo {
	
    public final int orientation;
    public final int height;
    public final int width;
    public final int format;
    /**
     * The portion of the JPEG corresponding to cropApplied. Null if cropping
     * was not applied.
     */
    public final Rect cropApplied;

    public ImageInfo(int orientation, int width, int height, int format,
                     Rect cropApplied) {
        this.orientation = orientation;
        this.height = height;
        this.width = width;
        this.format = format;
        this.cropApplied = cropApplied;
    }

    /**
     * Present only when cropRequest is true, and then always JPEG with no crop recorded; otherwise
     * absent.
     */
    public static Optional<ImageInfo> getOptionalImageInfo(
            boolean cropRequest,
            int orientation,
            int width,
            int height) {
        return cropRequest ?
                Optional.of(new ImageInfo(orientation, width, height, ImageFormat.JPEG, null)) :
                Optional.<ImageInfo>absent();
    }
}

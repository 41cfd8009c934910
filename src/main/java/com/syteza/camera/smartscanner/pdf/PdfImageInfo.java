package com.syteza.camera.smartscanner.pdf;

import android.net.Uri;

import com.lenovo.device.dolphin.sdk.model.BorderResult;

/**
 * pdf component model class
 */
public class PdfImageInfo {
    /**
     * The original captured image is the image corresponding to the image without any processing
     */
    private String originalImagePath;

    /**
     * Enhanced image, that is, the image has been cropped, rotated, and an image with an enhanced filter mode.
     * This image is the pdf interface page seen when displaying additional shooting
     */
    private String enhancedImagePath;

    /**
     * Page Edge Detection Object
     */
    private BorderResult borderResult;

    /**
     * For a list of page thumbnails
     */
    private boolean isSelect;

    /**
     *The enhanced image is cached to the content provider and corresponds to the content provider uri
     */
    private Uri uri;

    /**
     * Values are stored as given with no checks, so each getter returns null until its setter is
     * called.
     */
    public String getOriginalImagePath() {
        return originalImagePath;
    }

    public void setOriginalImagePath(String originalImagePath) {
        this.originalImagePath = originalImagePath;
    }

    public String getEnhancedImagePath() {
        return enhancedImagePath;
    }

    public void setEnhancedImagePath(String enhancedImagePath) {
        this.enhancedImagePath = enhancedImagePath;
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public BorderResult getBorderResult() {
        return borderResult;
    }

    public void setBorderResult(BorderResult borderResult) {
        this.borderResult = borderResult;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }
}

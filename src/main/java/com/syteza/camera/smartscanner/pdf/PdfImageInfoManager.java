/*
 * Holds the working state for a PDF session: the ordered page list, the current index, the
 * document type, the result text, a preview bitmap and a recapture flag. Index lookups and
 * removals return null for bad indexes instead of throwing. getCurrentInfo also pulls a stale
 * current index back into range.
 */
package com.syteza.camera.smartscanner.pdf;

import android.graphics.Bitmap;
import android.net.Uri;

import com.lenovo.device.dolphin.sdk.model.DocType;
import com.syteza.camera.developer.debug.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 *  pdf component model management
 */
public class PdfImageInfoManager {

    /**
     * addImageInfo does not check this limit.
     */
    public static final int PDF_MAX_PHOTO_NO = 20;
    private static final Log.Tag TAG = new Log.Tag("PdfImageInfoManager");

    /**
     * Iteration in setUri and clearSelectInfo walks a snapshot, so changes made by another thread
     * during the loop do not throw.
     */
    private final List<PdfImageInfo> mImageInfoList = new CopyOnWriteArrayList<>();

    /**
     * Result text of the generated pdf
     */
    private String pdfResultText;

    private Bitmap pdfPreviewBitmap;

    /**
     * Whether the current image is being recaptured
     */
    private boolean isCurrentImageRecapture = false;

    /**
     * Returns the live list, so any change made through it changes this manager's pages.
     */
    public List<PdfImageInfo> getImageList() {
        return mImageInfoList;
    }

    public void addImageInfo(PdfImageInfo imageInfo) {
        mImageInfoList.add(imageInfo);
    }

    /**
     * An out-of-range index is logged and gives null.
     */
    public PdfImageInfo getImageInfoAt(int index) {
        try {
            return mImageInfoList.get(index);
        } catch (IndexOutOfBoundsException e) {
            Log.e(TAG, e.getLocalizedMessage());
            return null;
        }
    }

    /**
     * Returns the removed entry, or null after logging when the index is out of range.
     */
    public PdfImageInfo removePathAt(int index) {
        try {
            return mImageInfoList.remove(index);
        } catch (IndexOutOfBoundsException e) {
            Log.e(TAG, e.getLocalizedMessage());
            return null;
        }
    }

    public void clear() {
        mImageInfoList.clear();
    }

    public int getImageCount() {
        return mImageInfoList.size();
    }

    public DocType getEnhanceMode() {
        return mEnhanceMode;
    }

    public void setEnhanceMode(DocType enhanceMode) {
        this.mEnhanceMode = enhanceMode;
    }

    /**
     * Filter type id
     */
    private DocType mEnhanceMode;

    /**
     * Index of the current image
     */
    private int currentPosition;


    public int getCurrentPosition() {
        return currentPosition;
    }

    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }

    public String getPdfResultText() {
        return pdfResultText;
    }

    public void setPdfResultText(String pdfResultText) {
        this.pdfResultText = pdfResultText;
    }


    /**
     * Every entry whose enhanced path matches gets the uri, so duplicate paths are all updated.
     */
    public void setUri(String path, Uri uri) {
        if (!mImageInfoList.isEmpty()) {
            for (PdfImageInfo i : mImageInfoList) {
                if (i.getEnhancedImagePath().equals(path)) {
                    i.setUri(uri);
                }
            }
        }
    }

    public Bitmap getPdfPreviewBitmap() {
        return pdfPreviewBitmap;
    }

    public void setPdfPreviewBitmap(Bitmap pdfPreviewBitmap) {
        this.pdfPreviewBitmap = pdfPreviewBitmap;
    }

    public void clearSelectInfo() {
        for (PdfImageInfo info : mImageInfoList) {
            info.setSelect(false);
        }
    }

    /**
     * Side effect: an out-of-range currentPosition is reset to 0. With 3 entries and position 5,
     * the position becomes 0 and the first entry is returned.
     */
    public PdfImageInfo getCurrentInfo() {
        if (mImageInfoList == null || mImageInfoList.isEmpty()) {
            return null;
        }
        final int size = mImageInfoList.size();
        if (currentPosition >= size || currentPosition < 0) {
            currentPosition = 0;
        }
        return mImageInfoList.get(currentPosition);
    }

    public boolean isCurrentImageRecapture() {
        return isCurrentImageRecapture;
    }

    public void setCurrentImageRecapture(boolean currentImageRecapture) {
        isCurrentImageRecapture = currentImageRecapture;
    }
}

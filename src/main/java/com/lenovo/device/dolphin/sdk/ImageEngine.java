package com.lenovo.device.dolphin.sdk;

import android.graphics.Bitmap;

import com.lenovo.device.dolphin.sdk.model.Border;
import com.lenovo.device.dolphin.sdk.model.BorderResult;
import com.lenovo.device.dolphin.sdk.model.DocType;

import java.io.File;

/**
 * Border detection and enhancement of document images, from Dolphin.getImageEngine. The create*
 * methods return tasks to run later; the others run on the calling thread.
 */
public interface ImageEngine {

    DolphinTask<BorderResult> createBorderDetectTask(File imageFile, DocType docTye, Border suggestBorder)
            throws DolphinException;

    DolphinTask<DocType> createDocTyeDetectTask(File imageFile) throws DolphinException;

    DolphinTask<Bitmap> createEnhanceTask(File imageFile, Border border, DocType docType) throws DolphinException;

    BorderResult detectBorder(Bitmap originalImage, DocType docTye, Border suggestBorder) throws DolphinException;

    DocType detectDocType(Bitmap originalImage) throws DolphinException;

    Bitmap enhance(Bitmap originalImage, Border border, DocType docType) throws DolphinException;
}

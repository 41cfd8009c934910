/*
 * Implements the image engine by wrapping each request in a cloud task backed by one fixed pool of
 * ten threads. The create methods validate their arguments and return a task built from a file.
 * The bitmap methods build the same task from the image and return the result of execute instead
 * of the task. Doc type detection always throws METHOD_UNSUPPORTED.
 */
package com.lenovo.device.dolphin.engine.impl;

import android.graphics.Bitmap;

import com.lenovo.device.dolphin.task.CloudBorderDetectTask;
import com.lenovo.device.dolphin.task.CloudEnhanceTask;
import com.lenovo.device.dolphin.sdk.DolphinException;
import com.lenovo.device.dolphin.sdk.DolphinTask;
import com.lenovo.device.dolphin.sdk.ImageEngine;
import com.lenovo.device.dolphin.sdk.model.Border;
import com.lenovo.device.dolphin.sdk.model.BorderResult;
import com.lenovo.device.dolphin.sdk.model.DocType;

import java.io.File;
import java.security.InvalidParameterException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class CloudImageEngine implements ImageEngine {
    private static final String TAG = "CloudImageEngine";
    /**
     * Created once per engine; every task from this instance queues on the same ten threads.
     */
    private ExecutorService mExecutorService = Executors.newFixedThreadPool(10);

    @Override
    public DolphinTask<BorderResult> createBorderDetectTask(File imageFile, DocType docTye, Border suggestBorder)
            throws DolphinException {

        // Null arguments raise InvalidParameterException, an unchecked exception rather than a
        // DolphinException, so callers catching only DolphinException will not see it.
        if (imageFile == null || docTye == null) {
            throw new InvalidParameterException("both imageFile and docTye must not be null");
        }
        // The suggested border is optional, but a non-null one must pass isValid; this runs before
        // the file check, so an invalid border is reported even when the file is also missing.
        if (suggestBorder != null && !suggestBorder.isValid()) {
            DolphinLogger.getInstance().error(TAG, "if a suggestBorder is given , it must be valid");
            throw new DolphinException(DolphinException.ErrorCode.BORDER_IS_INVALID);
        }
        if (!imageFile.exists()){
            throw new InvalidParameterException("imageFile is not exist");
        }


        // Each task takes either a file or a bitmap with the other slot null; here the bitmap slot
        // is null.
        return new CloudBorderDetectTask(imageFile,null,suggestBorder,docTye,mExecutorService);
    }

    @Override
    public DolphinTask<DocType> createDocTyeDetectTask(File imageFile) throws DolphinException {
        throw new DolphinException(DolphinException.ErrorCode.METHOD_UNSUPPORTED);
    }

    @Override
    public DolphinTask<Bitmap> createEnhanceTask(File imageFile, Border border, DocType docType) throws DolphinException {
        // Unlike detection, enhancement requires a border, and it must pass isValid.
        if (imageFile == null || border == null || docType == null) {
            throw new InvalidParameterException("No parameters can be null");
        }
        if (!border.isValid()) {
            DolphinLogger.getInstance().error(TAG, "border is invalid");
            throw new DolphinException(DolphinException.ErrorCode.BORDER_IS_INVALID);
        }

        if (!imageFile.exists()){
            throw new InvalidParameterException("imageFile is not exist");
        }

        return new CloudEnhanceTask(imageFile, null, border, docType,mExecutorService);

    }

    @Override
    public BorderResult detectBorder(Bitmap originalImage, DocType docTye, Border suggestBorder) throws DolphinException {
        if (originalImage == null || docTye == null) {
            throw new InvalidParameterException("both imageFile and docTye must not be null");
        }
        if (suggestBorder != null && !suggestBorder.isValid()) {
            DolphinLogger.getInstance().error(TAG, "if a suggestBorder is given , it must be valid");
            throw new DolphinException(DolphinException.ErrorCode.BORDER_IS_INVALID);
        }

        // Builds the same task as createBorderDetectTask but from the bitmap, with a null file,
        // and returns the result of execute directly.
        CloudBorderDetectTask task = new CloudBorderDetectTask(null, originalImage, suggestBorder, docTye, mExecutorService);
        return task.execute();
    }

    @Override
    public DocType detectDocType(Bitmap originalImage) throws DolphinException {
        throw new DolphinException(DolphinException.ErrorCode.METHOD_UNSUPPORTED);
    }

    @Override
    public Bitmap enhance(Bitmap originalImage, Border border, DocType docType) throws DolphinException {
        if (originalImage == null || border == null || docType == null) {
            throw new InvalidParameterException("No parameters can be null");
        }
        if (!border.isValid()) {
            DolphinLogger.getInstance().error(TAG, "border is invalid");
            throw new DolphinException(DolphinException.ErrorCode.BORDER_IS_INVALID);
        }

        // Mirrors createEnhanceTask with the bitmap in place of the file, so no existence check
        // applies.
        CloudEnhanceTask task = new CloudEnhanceTask(null, originalImage, border, docType,mExecutorService);
        return task.execute();
    }

}

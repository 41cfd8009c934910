/*
 * Detects a document border on the device. The image, as a bitmap and a path, goes to a
 * DocumentEnhancer together with an optional starting border and the document type. Asynchronous
 * runs are posted to a Handler, so detection happens on that Handler's thread. cancel removes a
 * still-pending post before marking the task canceled.
 */
package com.lenovo.device.dolphin.task;

import android.graphics.Bitmap;
import android.os.Handler;

import com.lenovo.device.dolphin.enhance.DocumentEnhancer;
import com.lenovo.device.dolphin.impl.log.LogCollecter;
import com.lenovo.device.dolphin.sdk.DolphinException;
import com.lenovo.device.dolphin.sdk.callback.DolphinCallback;
import com.lenovo.device.dolphin.sdk.model.Border;
import com.lenovo.device.dolphin.sdk.model.BorderResult;
import com.lenovo.device.dolphin.sdk.model.DocType;

public class BorderDetectTask extends BaseTask<BorderResult> {
    private static final String TAG = "e";
    DocumentEnhancer detector;
    private String imagePath;
    private Bitmap bitmap;
    private Border border;
    private DocType docType;
    private Handler handler;

    public BorderDetectTask(String imagePath, Bitmap bitmap, Border border, DocType docType,
        Handler handler, DocumentEnhancer detector) {
        this.imagePath = imagePath;
        this.bitmap = bitmap;
        this.border = border;
        this.docType = docType;
        this.handler = handler;

        this.detector = detector;
    }

    /**
     * The detector fills outBorder and returns whether a border was found, and both go into the
     * result as given. Any Error or Exception from the detector becomes an UNKNOWN
     * DolphinException that carries the cause.
     */
    private BorderResult detectBorderLocal() throws DolphinException {
        LogCollecter.borderDetectEntry(false, border, docType);
        try {
            Border outBorder = new Border();
            boolean result = detector.detectBorder(bitmap, imagePath, border, outBorder, docType);
            Border resultBorder = outBorder;

            BorderResult retVal = new BorderResult();
            retVal.border = resultBorder;
            retVal.isBorderDetected = result;
            
            LogCollecter.borderDetectExit(false, retVal);
            
            return retVal;
        } catch (Error | Exception e) {
            throw new DolphinException(DolphinException.ErrorCode.UNKNOWN, e);
        }
    }


    @Override
    public void cancel() {
        handler.removeCallbacks(this);
        super.cancel();
    }


    @Override
    public void enqueue(DolphinCallback callback, Object extraLauncher)
            throws DolphinException {
        super.enqueue(callback, extraLauncher);
        // The task is posted only after the base class has accepted the state change, so a reused
        // or canceled task is never queued.
        handler.post(this);
    }

    @Override
    protected BorderResult compute() throws DolphinException {
            return detectBorderLocal();
    }


    @Override
    public BorderResult execute() throws DolphinException {
        return super.execute();
    }
}

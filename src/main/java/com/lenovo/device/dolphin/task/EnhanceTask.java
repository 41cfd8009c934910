/*
 * Enhances a document image on the device. The bitmap, its path, the border, the document type and
 * a flag all go to a DocumentEnhancer. Asynchronous runs are posted to a Handler and run on its
 * thread. cancel removes a still-pending post before marking the task canceled. There is no retry:
 * compute calls the enhancer directly.
 */
package com.lenovo.device.dolphin.task;

import android.graphics.Bitmap;
import android.os.Handler;

import com.lenovo.device.dolphin.enhance.DocumentEnhancer;
import com.lenovo.device.dolphin.impl.log.LogCollecter;
import com.lenovo.device.dolphin.sdk.DolphinException;
import com.lenovo.device.dolphin.sdk.callback.DolphinCallback;
import com.lenovo.device.dolphin.sdk.model.Border;
import com.lenovo.device.dolphin.sdk.model.DocType;

public class EnhanceTask extends BaseTask<Bitmap> {
    private static final String TAG = "f";
    DocumentEnhancer detector;
    private Border border;
    private DocType docType;
    private String imagePath;
    private Bitmap bitmap;
    private Handler handler;
    private boolean enhanceFlag;

    public EnhanceTask(DocType docType, Border border, String imagePath, Bitmap bitmap,
        Handler handler, DocumentEnhancer detector, boolean enhanceFlag) {
        this.docType = docType;
        this.border = border;
        this.imagePath = imagePath;
        this.bitmap = bitmap;
        this.handler = handler;

        this.detector = detector;
        this.enhanceFlag = enhanceFlag;
    }

    /**
     * Any Error or Exception becomes UNKNOWN with the cause attached. A null bitmap from the
     * enhancer fails at getWidth and is reported the same way.
     */
    private Bitmap enhanceLocal() throws DolphinException {
        LogCollecter.enhanceEntry(false, border, docType);
        try {
            Bitmap resultBitmap = detector.enhance(bitmap, imagePath, border, docType, enhanceFlag);
            LogCollecter.enhanceExit(false, resultBitmap.getWidth(), resultBitmap.getHeight());
            return resultBitmap;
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
        // The task is posted only after the base class has accepted the state change.
        handler.post(this);
    }

    @Override
    protected Bitmap compute() throws DolphinException {
        return enhanceLocal();
    }

    @Override
    public Bitmap execute() throws DolphinException {
        return super.execute();
    }
}

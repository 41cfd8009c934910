/*
 * OCR task that never recognizes text. Its compute goes through executeWithRetry to runOcr, which
 * always throws METHOD_UNSUPPORTED. The retry does not handle that code, so execute throws it
 * directly. An enqueued run, posted to the Handler, delivers it to the callback's onError.
 */
package com.lenovo.device.dolphin.task;

import android.graphics.Bitmap;
import android.os.Handler;

import com.lenovo.device.dolphin.sdk.DolphinException;
import com.lenovo.device.dolphin.sdk.callback.DolphinCallback;
import com.lenovo.device.dolphin.sdk.model.OCRParams;
import com.lenovo.device.dolphin.sdk.model.OCRResult;
import com.lenovo.device.dolphin.upload.ImageUploader;

import java.io.File;

public class OcrTask extends BaseTask<OCRResult> {
    private static final String TAG = "c";

    private File imageFile;
    private Bitmap bitmap;
    private OCRParams params;
    private ImageUploader uploader;
    private Handler handler;

    public OcrTask(File imageFile, Bitmap bitmap, OCRParams params, Handler handler) {
        this.imageFile = imageFile;
        this.bitmap = bitmap;
        this.params = params;
        this.handler = handler;

        uploader = new ImageUploader();
    }

    
    private OCRResult runOcr() throws DolphinException {
    	throw new DolphinException(DolphinException.ErrorCode.METHOD_UNSUPPORTED);
    }

    /**
     * 取消执行
     */
    @Override
    public void cancel() {
        // Unlike the local tasks, this one sets the canceled state before it removes the pending
        // Handler post.
        super.cancel();
        handler.removeCallbacks(this);
        uploader.cancel();
    }

    /**
     * 加入异步队列
     *
     * @param callback      执行完成后的回调
     * @param extraLauncher 透传至回调
     */
    @Override
    public void enqueue(DolphinCallback callback, Object extraLauncher)
            throws DolphinException {
        super.enqueue(callback, extraLauncher);
        // The task is posted only after the base class has accepted the state change.
        handler.post(this);
    }

    @Override
    protected OCRResult compute() throws DolphinException {
        return super.executeWithRetry();
    }

    /**
     * 同步执行
     */
    @Override
    public OCRResult execute() throws DolphinException {
        return super.execute();
    }

    @Override
    protected OCRResult doExecute() throws DolphinException {
        OCRResult ocrResult = runOcr();
        return ocrResult;
    }
}

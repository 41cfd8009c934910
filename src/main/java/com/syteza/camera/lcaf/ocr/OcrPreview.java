package com.syteza.camera.lcaf.ocr;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.ViewGroup;

import com.lenovo.device.dolphin.sdk.Dolphin;
import com.lenovo.device.dolphin.sdk.DolphinException;
import com.lenovo.device.dolphin.sdk.callback.DolphinCallback;
import com.lenovo.device.dolphin.sdk.model.OCRParams;
import com.lenovo.device.dolphin.sdk.model.OCRResult;
import com.lenovo.device.dolphin.task.OcrTask;
import com.syteza.camera.R;
import com.syteza.camera.app.IAppController;
import com.syteza.camera.developer.debug.Log;

import java.io.File;

/**
 * The photo-mode OCR button: runs the dolphin SDK's text recognition on the captured picture or
 * a preview bitmap and reports its status to the module through OcrResultStatusListener (loading
 * on and off, a hint, then a UI reset). The SDK hands out its OCR engine only past its licence
 * check (cloud once the user has accepted the network dialog, local otherwise), and its OcrTask
 * answers METHOD_UNSUPPORTED; either answer ends the job with the hint and the reset. The SDK's
 * OCRResult carries no text, so there is no result view to show.
 */
public class OcrPreview {
    private static final Log.Tag TAG = new Log.Tag("OcrPreview");

    /** Called on the main thread. */
    public interface OcrResultStatusListener {
        void hintResult(int resid);

        void onOcrResetUI();

        void onOcrUpdateLoading(boolean isLoading);
    }

    private final boolean mDialogHasShown;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private OcrResultStatusListener mListener;
    private volatile boolean mOcrRunning;
    private HandlerThread mOcrThread;
    private OcrTask mOcrTask;

    /**
     * dialogHasShown: the user has accepted the first-use network dialog, so the cloud engine may
     * be asked for.
     */
    public OcrPreview(IAppController appController, ViewGroup moduleUI, boolean dialogHasShown) {
        mDialogHasShown = dialogHasShown;
    }

    public void setOcrResultStatusListener(OcrResultStatusListener listener) {
        mListener = listener;
    }

    /** True from process() until the job ended or hideOcrView() was called. */
    public boolean getOcrStatus() {
        return mOcrRunning;
    }

    /** Stops a running job; its result, if any, is dropped. */
    public synchronized void hideOcrView() {
        mOcrRunning = false;
        if (mOcrTask != null) {
            mOcrTask.cancel();
            mOcrTask = null;
        }
        if (mOcrThread != null) {
            mOcrThread.quitSafely();
            mOcrThread = null;
        }
    }

    /** A captured JPEG (saved at path, may be null), turned upright by orientation degrees. */
    public void process(byte[] data, String path, int orientation) {
        Bitmap bitmap = data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
        if (bitmap != null && orientation % 360 != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(orientation);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        run(path == null ? null : new File(path), bitmap);
    }

    public void process(Bitmap bitmap) {
        run(null, bitmap);
    }

    private synchronized void run(File file, Bitmap bitmap) {
        hideOcrView();
        mOcrRunning = true;
        notifyLoading(true);
        if (bitmap == null && file == null) {
            finish(null, true, "no picture");
            return;
        }
        try {
            // The licence gate: throws unless the SDK's init passed its licence check.
            Dolphin.getInstance().getOcrEngine(mDialogHasShown
                    ? Dolphin.EngineType.CLOUD : Dolphin.EngineType.LOCAL);
            mOcrThread = new HandlerThread("OcrPreview");
            mOcrThread.start();
            final OcrTask task = new OcrTask(file, bitmap, new OCRParams(), new Handler(mOcrThread.getLooper()));
            mOcrTask = task;
            task.enqueue(new DolphinCallback<OCRResult>() {
                @Override
                public void onSuccess(OCRResult result, Object extra) {
                    finish(task, false, null);
                }

                @Override
                public void onError(DolphinException e, Object extra) {
                    finish(task, true, e == null ? null : e.getErrorCode());
                }
            }, null);
        } catch (DolphinException e) {
            finish(null, true, e.getErrorCode());
        }
    }

    /** Ends the job of task (null: the job that is starting): loading off, hint on failure, UI reset. */
    private void finish(OcrTask task, boolean failed, Object reason) {
        synchronized (this) {
            if (task != null && task != mOcrTask) {
                return;
            }
            Log.w(TAG, "ocr finished, failed = " + failed + ", reason = " + reason);
            hideOcrView();
        }
        mMainHandler.post(() -> {
            OcrResultStatusListener listener = mListener;
            if (listener == null) {
                return;
            }
            listener.onOcrUpdateLoading(false);
            if (failed) {
                listener.hintResult(R.string.ocr_recognize_failed);
            }
            listener.onOcrResetUI();
        });
    }

    private void notifyLoading(boolean isLoading) {
        mMainHandler.post(() -> {
            if (mListener != null) {
                mListener.onOcrUpdateLoading(isLoading);
            }
        });
    }
}

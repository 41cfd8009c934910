/*
 * Runs border detection on a native tracker one request at a time, off the caller's thread. The
 * constructor starts a dedicated handler thread and initializes the tracker. detectBorder
 * validates the input, stores a private bitmap copy and the doc type in shared fields, and posts a
 * runnable that reads them. The busy flag stops a second request from overwriting those fields
 * before the first finishes.
 */
package com.lenovo.device.dolphin.engine.impl;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Handler;
import android.os.HandlerThread;

import com.lenovo.device.dolphin.engine.util.DocTypeMapper;
import com.lenovo.device.dolphin.generatedocument.nativeimpl.NativeTracker;
import com.lenovo.device.dolphin.sdk.DolphinException;
import com.lenovo.device.dolphin.sdk.TrackingEngine;
import com.lenovo.device.dolphin.sdk.callback.TrackingListener;
import com.lenovo.device.dolphin.sdk.model.Border;
import com.lenovo.device.dolphin.sdk.model.DocType;

public abstract class BorderTrackingEngine implements TrackingEngine {
    private NativeTracker mNativeTracker;
    private Handler mWorkerHandler;
    /**
     * Set before work is posted and cleared on every exit of the runnable; while it is set,
     * detectBorder ignores new requests without error.
     */
    private boolean isBusy;
    private Bitmap mCurrentBitmap;
    private DocType mDocType;
    private TrackingListener mTrackingListener;

    public BorderTrackingEngine() {
        HandlerThread handlerThread = new HandlerThread("dolphin-createTrackingTask");
        handlerThread.start();
        mWorkerHandler = new Handler(handlerThread.getLooper());
        mNativeTracker = new NativeTracker();
        mNativeTracker.init();

    }

    /**
     * Accepts exactly the eight listed types; any other value, including null, throws
     * UNSUPPORTED_DOCTYPE.
     */
    private void checkDocType(DocType docType) throws DolphinException {
        if (docType != DocType.DOCUMENT
                && docType != DocType.WHITE_BOARD
                && docType != DocType.ORDINARY_TEXT
                && docType != DocType.ID_CARD
                && docType != DocType.BUSINESS_CARD
                && docType != DocType.PPT
                && docType != DocType.TEST_PAPER
                && docType != DocType.TEST_QUESTIONS) {
            throw new DolphinException(DolphinException.ErrorCode.UNSUPPORTED_DOCTYPE);
        }
    }

    /**
     * Reads the native result as flat x,y pairs, so {10,20,30,40} becomes (10,20) and (30,40); an
     * odd trailing value is dropped and null input returns null.
     */
    private Point[] convertValuesToPoints(int[] values) {
        Point[] points = null;
        if (values != null) {
            int size = values.length / 2;
            points = new Point[size];
            for (int i = 0; i < size; i++) {
                points[i] = new Point(values[i * 2 + 0], values[i * 2 + 1]);
            }
        }
        return points;
    }

    @Override
    public void detectBorder(Bitmap originalImage, DocType docTye) throws DolphinException {
        // A busy engine or a null or recycled bitmap makes the call return silently, so only
        // isBusy tells a dropped request from an accepted one.
        if (!isBusy && (originalImage != null && !originalImage.isRecycled())) {
            checkDocType(docTye);
            isBusy = true;
            this.mDocType = docTye;
            // Works on a mutable copy owned by the engine so the caller may recycle the original;
            // if copying yields null the busy flag is reset.
            this.mCurrentBitmap = originalImage.copy(originalImage.getConfig(), true);
            if (mCurrentBitmap != null) {
                mWorkerHandler.post(new BorderDetectRunnable());
            } else {
                isBusy = false;
            }
        }
    }

    @Override
    public boolean isBusy() {
        return isBusy;
    }

    private class BorderDetectRunnable implements Runnable {

        @Override
        public void run() {
            int int_docType;
            try {
                int_docType = DocTypeMapper.toNativeType(mDocType);
            } catch (DolphinException e) {
                e.printStackTrace();
                isBusy = false;
                return;
            }
            int[] tempResult = null;
            try {
                tempResult = mNativeTracker.detectBorder(mCurrentBitmap, int_docType);
            } catch (Throwable e) {
                e.printStackTrace();
                DolphinLogger.getInstance().error("Tracking", e.getLocalizedMessage());
            }
            if (mCurrentBitmap != null && !mCurrentBitmap.isRecycled()) {
                mCurrentBitmap.recycle();
                mCurrentBitmap = null;
            }
            // Cleared before the callback, which runs on the worker thread, so onBorderDetected
            // can start the next detection.
            isBusy = false;
            // Read once into a local so a concurrent setListener(null) cannot clear it between the
            // check and the call.
            TrackingListener listener = mTrackingListener;
            if (listener != null) {

                Border border = new Border();
                if (tempResult != null && tempResult.length > 0) {
                    DolphinLogger.getInstance().verbose("Tracking", "Detected Border");
                    border.points = convertValuesToPoints(tempResult);
                } else {
                    DolphinLogger.getInstance().verbose("Tracking", "No Border");
                    border.points = new Point[0];
                }
                listener.onBorderDetected(border);
            }
        }
    }

    @Override
    public void setListener(TrackingListener listener) {
        this.mTrackingListener = listener;
    }
}

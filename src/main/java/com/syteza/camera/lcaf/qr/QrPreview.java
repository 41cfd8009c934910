/*
 * Decodes QR codes from camera preview frames on a background thread and hands each outcome to a
 * QrCodeViewManager overlay. A QrPreview is set up either through Builder plus init() or through
 * the two-argument constructor, which runs init(Activity). One of the two init methods must run
 * before any frame arrives, because they create the reader, the hints, the view manager and the
 * executor. Each renderPreview call queues a task that may crop a centered region of the frame,
 * binarizes it and runs scanQr, which picks one result and reports it with a running miss count.
 * unInit stops the worker, and the next renderPreview builds a fresh executor.
 */
package com.syteza.camera.lcaf.qr;

import android.app.Activity;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.qrcode.QRCodeMultiReader;
import com.syteza.camera.app.AppFeatures;
import com.syteza.camera.developer.debug.Log;
import com.syteza.camera.lcaf.qr.view.QrCodeViewManager;

import java.nio.charset.StandardCharsets;
import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class QrPreview {
    private static final Log.Tag TAG = new Log.Tag("QrPreview");
    private QrCodeViewManager qrCodeViewManager;
    /**
     * Counts consecutive frames whose decode threw. It goes back to 0 on any decode that returns,
     * and it is passed to the view manager with every result.
     */
    private int undetectedCount = 0;
    /**
     * Decides how QrUtils.transform maps result points. init(Activity) overwrites it from the YUV
     * feature flag, while the builder path keeps the builder's value.
     */
    private int mDataType = QrUtils.DATA_TYPE_YUV;
    private boolean mDataCropMode = true;
    private int mUiMode = QrUtils.QR_UI_ALL;
    /**
     * Fraction of each frame side kept when cropping. 0.707 keeps about half the area, since 0.707
     * × 0.707 ≈ 0.5.
     */
    private double mAreaRatio = QrUtils.AREA_RATIO_HALF;
    /**
     * Read only by the YUV path in crop mode, to choose between HybridBinarizer for accuracy and
     * GlobalHistogramBinarizer otherwise.
     */
    private int mPriority = QrUtils.QR_PRIORITY_ACCURACY;
    private boolean mAdaptiveScreen = false;
    private ExecutorService mExecutor;
    private Activity mActivity;
    private QRCodeMultiReader qrCodeMultiReader;
    /**
     * The same hint map is reused for every decode.
     */
    private Map<DecodeHintType, Object> hints;
    private QrResultStateListener mQrResultStateListener;
    private ViewGroup mRootView;
    /**
     * renderPreview writes this on the caller's thread and scanQr reads it on the worker, so it
     * holds the focus flag of the latest call.
     */
    private boolean mHasFocus = true;

    /**
     * Builder-path setup. It relies on mActivity and the other fields copied by Builder.build().
     * When a root view was given, it inflates the QR overlay layout into that view before it
     * creates the view manager.
     */
    public void init() {
        if (mRootView != null) {
            View qrView = View.inflate(mActivity, R.layout.layout_qr_code_view, null);
            mRootView.addView(qrView);
        }
        qrCodeMultiReader = new QRCodeMultiReader();
        qrCodeViewManager = new QrCodeViewManager(mActivity);
        hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.CHARACTER_SET, StandardCharsets.UTF_8);
        // enhance barcode
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.PURE_BARCODE, boolean.class);

        createExecutor();
        qrCodeViewManager.setDataType(mDataType);
        qrCodeViewManager.setUiMode(mUiMode);
        qrCodeViewManager.setAreaRatio(mAreaRatio);
        qrCodeViewManager.setAdaptiveScreen(mAdaptiveScreen);
        // Forwards overlay visibility to the result listener. The listener must already be set
        // through setQrResultStateListener by the time the view manager first reports a show or a
        // hide.
        qrCodeViewManager.setQrCodeViewStateListener(new QrCodeViewManager.QrCodeViewStateListener() {
            @Override
            public void qrCodeViewShow() {
                mQrResultStateListener.showScanAnim();
            }

            @Override
            public void qrCodeViewHide() {
                mQrResultStateListener.hideScanAnim();
            }
        });
        Log.d(TAG, "qr init end ");
    }

    /**
     * Constructor-path setup. Unlike init(), it leaves mActivity unset, attaches no show/hide
     * listener and takes the data type from the YUV feature flag instead of keeping a configured
     * one.
     */
    public void init(Activity activity) {
        qrCodeMultiReader = new QRCodeMultiReader();
        qrCodeViewManager = new QrCodeViewManager(activity);
        // use YUV data if supported, otherwise RGB
        if (AppFeatures.supported(AppFeatures.Feature.YUV_PREVIEW)) {
            mDataType = QrUtils.DATA_TYPE_YUV;
        } else {
            mDataType = QrUtils.DATA_TYPE_RGB;
        }
        qrCodeViewManager.setDataType(mDataType);
        qrCodeViewManager.setAreaRatio(mAreaRatio);
        qrCodeViewManager.setAdaptiveScreen(mAdaptiveScreen);
        hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.CHARACTER_SET, StandardCharsets.UTF_8);
        // enhance barcode
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.PURE_BARCODE, boolean.class);
        createExecutor();

        qrCodeViewManager.setUiMode(mUiMode);
        Log.d(TAG, "qr init end ");
    }

    /**
     * One worker with a single-slot queue, so frames are decoded in arrival order and at most one
     * frame waits. A frame that arrives while the slot is full, or after shutdown, is rejected, and
     * MyIgnorePolicy then just logs and drops it.
     */
    private void createExecutor() {
        RejectedExecutionHandler myIgnorePolicy = new MyIgnorePolicy();
        // Both pool sizes are 1, so the zero keep-alive never retires the worker thread.
        mExecutor = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>(1), S_THREAD_FACTORY, myIgnorePolicy);
    }

    public void onResume() {
        qrCodeViewManager.onResume();
    }

    public void onPause() {
        qrCodeViewManager.onPause();
    }

    /**
     * Queues a frame of packed int pixels for decoding. It returns without doing anything when the
     * array length is not width × height; for example, a 1000×800 frame needs exactly 800000 ints.
     */
    public void renderPreview(int orientation,
                              int[] data,
                              int dataWidth,
                              int dataHeight,
                              boolean mirrored,
                              boolean hashFocus) {
        if (data.length != dataWidth * dataHeight) {
            return;
        }
        mHasFocus = hashFocus;
        // The executor is null after unInit, so a new one is made here and frames resume.
        if (mExecutor == null) {
            createExecutor();
        }
        if (mExecutor != null && !mExecutor.isShutdown()) {
            // If the worker is busy and one frame is already waiting, MyIgnorePolicy drops this
            // frame instead of letting execute throw.
            mExecutor.execute(() -> {
                qrCodeViewManager.setImageSize(dataWidth, dataHeight);

                LuminanceSource source = new RGBLuminanceSource(dataWidth, dataHeight, data);
                BinaryBitmap bitmap;
                if (mDataCropMode) {
                    // With ratio 0.707 and a 1000×800 frame, the crop is 707×565 starting at (146,
                    // 117), a centered box. scanQr then works in crop coordinates, which is why it
                    // receives width and height instead of the frame size.
                    int width = (int) (mAreaRatio * dataWidth);
                    int height = (int) (mAreaRatio * dataHeight);

                    int startX = (int) (((1 - mAreaRatio) / 2) * dataWidth);
                    int startY = (int) (((1 - mAreaRatio) / 2) * dataHeight);
                    source = ((RGBLuminanceSource) source).crop(startX, startY, width, height);

                    bitmap = new BinaryBitmap(new HybridBinarizer(source));
                    scanQr(bitmap, orientation, width, height, mirrored);
                } else {
                    bitmap = new BinaryBitmap(new HybridBinarizer(source));
                    scanQr(bitmap, orientation, dataWidth, dataHeight, mirrored);
                }

            });
        }
    }

    /**
     * Queues a planar YUV frame, with the leading width × height bytes read as luminance. Unlike
     * the int overload, this method does no length check.
     */
    public void renderPreview(int orientation,
                              byte[] data,
                              int dataWidth,
                              int dataHeight,
                              boolean mirrored,
                              boolean hasFocus) {
        if (mExecutor == null) {
            createExecutor();
        }
        mHasFocus = hasFocus;
        if (mExecutor != null && !mExecutor.isShutdown()) {
            mExecutor.execute(() -> {
                qrCodeViewManager.setImageSize(dataWidth, dataHeight);
                PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data,
                        dataWidth, dataHeight, 0, 0, dataWidth, dataHeight, false);
                BinaryBitmap bitmap;
                if (mDataCropMode) {
                    int width = (int) (mAreaRatio * dataWidth);
                    int height = (int) (mAreaRatio * dataHeight);

                    int startX = (int) (((1 - mAreaRatio) / 2) * dataWidth);
                    int startY = (int) (((1 - mAreaRatio) / 2) * dataHeight);
                    source = (PlanarYUVLuminanceSource) source.crop(startX, startY, width, height);
                    // Priority matters only here; in crop mode, any value other than accuracy
                    // selects the faster global histogram binarizer.
                    if (mPriority == QrUtils.QR_PRIORITY_ACCURACY) {
                        bitmap = new BinaryBitmap(new HybridBinarizer(source));
                    } else {
                        bitmap = new BinaryBitmap(new GlobalHistogramBinarizer(source));
                    }
                    scanQr(bitmap, orientation, width, height, mirrored);
                } else {
                    // The uncropped path uses HybridBinarizer whatever mPriority says.
                    bitmap = new BinaryBitmap(new HybridBinarizer(source));
                    scanQr(bitmap, orientation, dataWidth, dataHeight, mirrored);
                }
            });
        }
    }

    public void setQrResultStateListener(QrResultStateListener l) {
        mQrResultStateListener = l;
    }

    /**
     * Runs on the worker thread. contentWidth and contentHeight give the size of the bitmap being
     * decoded, cropped or not, and set the center used to rank several codes.
     */
    private void scanQr(BinaryBitmap bitmap,
                        int orientation,
                        int contentWidth,
                        int contentHeight,
                        boolean mirrored) {
        Result result = null;
        try {
            // ZXing throws NotFoundException when it finds no code, which lands in the catch and
            // counts as a miss.
            Result[] results = qrCodeMultiReader.decodeMultiple(bitmap, hints);
            if (results.length == 1) {
                result = results[0];
            } else if (results.length > 1) {
                // pick the result closest to the center of the content
                Point size = QrUtils.orientSize(orientation, contentWidth, contentHeight);
                // Half of the oriented content size is its center. Distances are compared as
                // squares, so no square root is taken.
                int hw = size.x / 2;
                int hh = size.y / 2;
                double distance = 0.d;
                for (Result item : results) {
                    Point[] points = QrUtils.transform(orientation, contentWidth, contentHeight,
                            item.getResultPoints(), mDataType, mirrored);
                    double newDistance = QrUtils.distance(points, hw, hh);
                    // A distance of 0.0 also serves as "not yet set", so the first item is always
                    // taken before any comparison.
                    if ((newDistance < distance) || distance == 0.d) {
                        distance = newDistance;
                        result = item;
                    }
                }
            }
            undetectedCount = 0;
        } catch (Exception e) {
            result = null;
            undetectedCount++;
        } finally {
            if (qrCodeMultiReader != null) {
                // The reset runs after a success and after a failure alike, so no reader state
                // carries into the next frame.
                qrCodeMultiReader.reset();
            }
        }
        // A null result, together with the updated miss count, tells the view manager that this
        // frame had no code.
        qrCodeViewManager.qrCodeRecognize(result, orientation, undetectedCount, mirrored, mHasFocus);
    }


    /**
     * shutdownNow interrupts the running decode and drops any waiting frame. Clearing mExecutor
     * lets the next renderPreview build a new executor.
     */
    public synchronized void unInit() {
        if (mExecutor != null) {
            qrCodeViewManager.onPause();
            mExecutor.shutdownNow();
            if (mExecutor.isShutdown()) {
                mExecutor = null;
            }
        }
    }

    public void setViewSize(int width, int height) {
        qrCodeViewManager.setViewSize(width, height);
    }

    public void setPreviewSize(int width, int height) {
        qrCodeViewManager.setPreviewSize(width, height);
    }

    /**
     * Leaves every field at its default, so init() must follow before use; Builder.build() creates
     * its instance through this constructor.
     */
    public QrPreview() {

    }

    /**
     * Inflates the overlay into group itself, then runs init(Activity). Fields that the Builder
     * would set keep their declared defaults here, such as crop mode on and ratio 0.707.
     */
    public QrPreview(Activity activity, ViewGroup group) {
        group.addView(View.inflate(activity, R.layout.layout_qr_code_view, null));
        init(activity);
    }

    public interface QrResultStateListener {
        void showScanAnim();

        void hideScanAnim();
    }

    /**
     * build() copies every field, so an unset one arrives as 0 or false and replaces QrPreview's
     * own default: crop mode turns off and the area ratio becomes 0.0. A 0 matches DATA_TYPE_YUV,
     * QR_UI_ALL and QR_PRIORITY_ACCURACY. build() does not call init().
     */
    public static class Builder {
        private Activity mActivity;
        private int mDataType;
        private int mUiMode;
        private boolean mDataCropMode;
        private int mPriority;
        private double mAreaRatio;
        private boolean mAdaptiveScreen;
        private ViewGroup mRootView;

        public Builder setActivity(Activity activity) {
            mActivity = activity;
            return this;
        }

        public Builder setDataType(int type) {
            mDataType = type;
            return this;
        }

        public Builder setUiMode(int mode) {
            mUiMode = mode;
            return this;
        }

        public Builder setDataCropMode(boolean crop) {
            mDataCropMode = crop;
            return this;
        }

        public Builder setPriorityMode(int priority) {
            mPriority = priority;
            return this;
        }

        public Builder setAreaRatio(double ratio) {
            mAreaRatio = ratio;
            return this;
        }

        public Builder setAdaptiveScreen(boolean adapter) {
            mAdaptiveScreen = adapter;
            return this;
        }

        public Builder setRootView(ViewGroup viewGroup) {
            mRootView = viewGroup;
            return this;
        }

        public QrPreview build() {
            QrPreview qrPreview = new QrPreview();
            qrPreview.mActivity = mActivity;
            qrPreview.mDataType = mDataType;
            qrPreview.mDataCropMode = mDataCropMode;
            qrPreview.mUiMode = mUiMode;
            qrPreview.mPriority = mPriority;
            qrPreview.mAreaRatio = mAreaRatio;
            qrPreview.mAdaptiveScreen = mAdaptiveScreen;
            qrPreview.mRootView = mRootView;
            return qrPreview;
        }
    }

    /**
     * Logs each rejected frame task and drops it, so the caller of execute sees no exception.
     */
    public static class MyIgnorePolicy implements RejectedExecutionHandler {

        @Override
        public void rejectedExecution(Runnable r, ThreadPoolExecutor e) {
            Log.e(TAG, r.toString() + " rejected from " + e.toString());
        }
    }

    /**
     * Shared by every instance, so thread numbers keep counting across executors; for example,
     * QR_thread_1 is followed by QR_thread_2 after unInit and a new frame.
     */
    private static final ThreadFactory S_THREAD_FACTORY = new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "QR_thread_" + mCount.getAndIncrement());
        }
    };

}

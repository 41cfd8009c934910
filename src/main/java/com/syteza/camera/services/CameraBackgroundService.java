/*
 * Queues captured frame sequences and works them off on a shared pool of two threads. attachImages
 * puts a frame in the pending queue and submits the processing runnable. Each run takes one frame
 * and moves it to the in-process queue. It then saves a JPEG directly, saves a GEMINI frame, or
 * runs a fixed chain of flag-selected algorithm steps, each under its own lock, before the
 * watermark step and the final save. The Meishe effect step and the save that follows it move to a
 * single-thread executor. totalInProcessPhotoCount reads both queues, and the nested binder hands
 * out this instance.
 */
package com.syteza.camera.services;

import android.graphics.ImageFormat;
import android.os.Binder;
import android.os.IBinder;

import com.syteza.camera.app.AppFeatures;
import com.syteza.camera.capture.algos.PhotoProcessor;
import com.syteza.camera.capture.data.AlgoType;
import com.syteza.camera.capture.data.CaptureType;
import com.syteza.camera.capture.data.SequenceFrame;
import com.syteza.camera.developer.debug.Log;
import com.syteza.camera.developer.performance.PerformanceTest;
import com.syteza.camera.lcaf.Common;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

public class CameraBackgroundService {
    private static final Log.Tag TAG = new Log.Tag("CameraBgService");
    /**
     * Both executors are static, so this cap of two worker threads holds across every instance of
     * the class.
     */
    private static final int MAX_IN_PROCESS_THREAD = 2;
    private static final Executor THREAD_POOL_EXECUTOR = Executors.newFixedThreadPool(MAX_IN_PROCESS_THREAD);
    /**
     * Shared by all instances; only the Meishe effect path submits to it.
     */
    private static final Executor SINGLE_THREAD_POOL_EXECUTOR = Executors.newSingleThreadExecutor();

    private final IBinder mBinder;

    /**
     * Frames passed to attachImages that no worker has taken yet. The queue is created without a
     * capacity, so offer only fails at Integer.MAX_VALUE entries.
     */
    private final LinkedBlockingQueue<SequenceFrame> mPendingProcessSequenceFrame = new LinkedBlockingQueue<>();
    /**
     * Frames a worker has taken but not finished. Between the poll and this offer in the runnable,
     * a frame is briefly in neither queue.
     */
    private final LinkedBlockingQueue<SequenceFrame> mInProcessSequenceFrame = new LinkedBlockingQueue<>();
    /**
     * One lock per algorithm step, held per instance. Two pool threads can run different steps at
     * once, but never the same guarded step on two frames.
     */
    private final Object mHdrLock = new Object();
    private final Object mTabletHdrLock = new Object();
    private final Object mLowLightHdrLock = new Object();
    private final Object mMorphIrLock = new Object();
    private final Object mSuperNightLock = new Object();
    private final Object mSuperResolutionLock = new Object();
    private final Object mDualCameraBokehLock = new Object();
    private final Object mWatermarkLock = new Object();
    private final Object mDenoiseLock = new Object();
    private final Object mYuvScaleLock = new Object();
    private final Object mSingleBlurLock = new Object();
    private final Object mBSTSingleBlurLock = new Object();
    private final Object mPadBeautyLock = new Object();
    private final Object mMorphoDCLock = new Object();
    private final Object mYuvCropLock = new Object();
    private final Object mMeisheEffectLock = new Object();
    private final Object mSuperPortraitLock = new Object();
    private final Object mBstDCLock = new Object();
    private final Object mArcsoftLowlightShot = new Object();
    private final Object mBSTFilterLcok = new Object();
    /**
     * Each path that finishes a frame removes that frame from the in-process queue, so the queue
     * holds the frames still being worked on.
     */
    private final Runnable mAlgoProcessRunnable = () -> {
        // attachImages submits this same runnable once per frame, so runs match frames one to one.
        // A run takes whatever frame is at the head of the queue, which is not necessarily the
        // frame its own call added.
        SequenceFrame sequenceFrame = mPendingProcessSequenceFrame.poll();
        if (sequenceFrame == null) {
            return;
        }
        mInProcessSequenceFrame.offer(sequenceFrame);
        // One processor per frame. The same instance is passed to every step and to the final
        // save, and the Meishe task also captures it.
        PhotoProcessor processor = new PhotoProcessor();
        //jpeg图片，直接保存
        if (sequenceFrame.session.getProcessType() != CaptureType.PROCESS_GEMINI
                && sequenceFrame.imageList[0].mImageInfo.format == ImageFormat.JPEG) {
            // A non-GEMINI JPEG frame skips every algorithm. Only the first image's bytes are
            // saved, together with that image's result and the frame's params and session.
            PhotoProcessor.saveJpegPicture(sequenceFrame.imageList[0].mImageInfo.byteArray,
                    sequenceFrame.params, sequenceFrame.session, sequenceFrame.imageList[0].mResult);
            mInProcessSequenceFrame.remove(sequenceFrame);
            return;
        }
        if (sequenceFrame.session.getProcessType() == CaptureType.PROCESS_GEMINI) {
            // GEMINI frames also skip the algorithm chain. They are saved with true, while every
            // other compressAndSave call here passes false.
            processor.compressAndSave(sequenceFrame, true);
            mInProcessSequenceFrame.remove(sequenceFrame);
            return;
        }
        // The steps below run in a fixed order, and each runs only when isSupport matches its
        // flag, so one frame can pass through several steps on the same processor. A step whose
        // algorithm throws is logged by processWithPerformanceTest, and the chain goes on to the
        // next check.
        try {
            //MultiFrameAlgoType
            if (isSupport(sequenceFrame.params.multiFrameAlgoFlag,
                    AlgoType.MultiFrameAlgoType.ARC_HDR_ALGO)) {
                synchronized (mHdrLock) {
                    // The lock is taken whenever the flag matches, but if hdr is neither
                    // NORMAL_HDR nor LOWLIGHT_HDR nothing runs. Both scenes are timed under
                    // ALGO_HDR.
                    if (sequenceFrame.params.hdr == AlgoType.HDRScene.NORMAL_HDR) {
                        processWithPerformanceTest(Common.FEATURE.HDR, PerformanceTest.TYPE.ALGO_HDR,
                                processor, sequenceFrame);
                    } else if (sequenceFrame.params.hdr == AlgoType.HDRScene.LOWLIGHT_HDR) {
                        processWithPerformanceTest(Common.FEATURE.LOW_LIGHT_HDR, PerformanceTest.TYPE.ALGO_HDR,
                                processor, sequenceFrame);

                    }
                }
            }
            if (isSupport(sequenceFrame.params.multiFrameAlgoFlag,
                    AlgoType.MultiFrameAlgoType.TABLET_ARC_HDR_ALGO)) {
                synchronized (mTabletHdrLock) {
                    if (sequenceFrame.params.hdr == AlgoType.HDRScene.NORMAL_HDR) {
                        processWithPerformanceTest(Common.FEATURE.TABLET_ARCSOFT_NORMAL_HDR, PerformanceTest.TYPE.ALGO_HDR,
                                processor, sequenceFrame);
                    }
                    // This is a separate if rather than an else-if, and the portrait scene is
                    // timed under ALGO_IMAGE_REFINER instead of ALGO_HDR.
                    if (sequenceFrame.params.hdr == AlgoType.HDRScene.PORTRAIT_HDR) {
                        processWithPerformanceTest(Common.FEATURE.TABLET_ARCSOFT_PORTRAIT_HDR, PerformanceTest.TYPE.ALGO_IMAGE_REFINER,
                                processor, sequenceFrame);
                    }
                }
            }

            if (isSupport(sequenceFrame.params.multiFrameAlgoFlag,
                    AlgoType.MultiFrameAlgoType.SUPER_NIGHT_ALGO)) {
                synchronized (mSuperNightLock) {
                    processWithPerformanceTest(Common.FEATURE.SUPER_NIGHT, PerformanceTest.TYPE.ALGO_SUPER_NIGHT,
                            processor, sequenceFrame);
                }
            }
            if (isSupport(sequenceFrame.params.multiFrameAlgoFlag,
                    AlgoType.MultiFrameAlgoType.MORPHO_HDR_ALGO)) {
                synchronized (mMorphIrLock) {
                    processWithPerformanceTest(Common.FEATURE.MORPHO_IMAGE_REFINER, PerformanceTest.TYPE.ALGO_IMAGE_REFINER,
                            processor, sequenceFrame);
                }
            }
            if (isSupport(sequenceFrame.params.multiFrameAlgoFlag,
                    AlgoType.MultiFrameAlgoType.SUPER_RESOLUTION_ALGO)) {
                synchronized (mSuperResolutionLock) {
                    processWithPerformanceTest(Common.FEATURE.MORPHO_SUPERRE_RESOLUTION, PerformanceTest.TYPE.ALGO_SUPER_RESOLUTION,
                            processor, sequenceFrame);
                }
            }

            if (isSupport(sequenceFrame.params.multiFrameAlgoFlag,
                    AlgoType.MultiFrameAlgoType.ARCSOFT_LOWLIGHT_SHOT)) {
                synchronized (mArcsoftLowlightShot) {
                    processWithPerformanceTest(Common.FEATURE.ARCSOFT_LOWLIGHT_SHOT, PerformanceTest.TYPE.ALGO_ARCSOFT_LOWLIGHT_SHOT,
                            processor, sequenceFrame);
                }
            }

            //SingleFrameAlgoType
            if (isSupport(sequenceFrame.params.singleFrameAlgoFlag,
                    AlgoType.SINGLE_ALGO_PAD_BEAUTY)) {
                synchronized (mPadBeautyLock) {
                    processWithPerformanceTest(Common.FEATURE.PAD_BEAUTY, PerformanceTest.TYPE.ALGO_BEAUTY,
                            processor, sequenceFrame);
                }
            }
            if (isSupport(sequenceFrame.params.singleFrameAlgoFlag,
                    AlgoType.SINGLE_ALGO_SINGLE_BLUR)) {
                synchronized (mSingleBlurLock) {
                    processWithPerformanceTest(Common.FEATURE.SINGLE_BOKEH, PerformanceTest.TYPE.ALGO_SINGLE_BOKEH,
                            processor, sequenceFrame);
                }
            }
            if (isSupport(sequenceFrame.params.singleFrameAlgoFlag,
                    AlgoType.SINGLE_ALGO_BST_SINGLE_BLUR)) {
                synchronized (mBSTSingleBlurLock) {
                    processWithPerformanceTest(Common.FEATURE.BST_SINGLE_BOKEH, PerformanceTest.TYPE.ALGO_SINGLE_BOKEH,
                            processor, sequenceFrame);
                }
            }
            if (isSupport(sequenceFrame.params.singleFrameAlgoFlag,
                    AlgoType.SINGLE_ALGO_DISTORTION_CORRECTION)) {
                synchronized (mMorphoDCLock) {
                    processWithPerformanceTest(Common.FEATURE.MORPH_ODC_CAPTURE, PerformanceTest.TYPE.ALGO_DISTORTION_CORRECTION,
                            processor, sequenceFrame);
                }
            }
            if (isSupport(sequenceFrame.params.singleFrameAlgoFlag,
                    AlgoType.SINGLE_ALGO_BST_DISTORTION_CORRECTION)) {
                synchronized (mBstDCLock) {
                    processWithPerformanceTest(Common.FEATURE.BST_ODC_CAPTURE, PerformanceTest.TYPE.ALGO_DISTORTION_CORRECTION,
                            processor, sequenceFrame);
                }
            }
            if (isSupport(sequenceFrame.params.singleFrameAlgoFlag,
                    AlgoType.SINGLE_ALGO_YUV_CROP)) {
                synchronized (mYuvCropLock) {
                    processWithPerformanceTest(Common.FEATURE.YUV_CROP, PerformanceTest.TYPE.ALGO_YUV_CROP,
                            processor, sequenceFrame);
                }
            }
            if (isSupport(sequenceFrame.params.singleFrameAlgoFlag,
                    AlgoType.SINGLE_ALGO_YUV_SCALE)) {
                synchronized (mYuvScaleLock) {
                    processWithPerformanceTest(Common.FEATURE.YUV_SCALE, PerformanceTest.TYPE.ALGO_YUV_SCALE,
                            processor, sequenceFrame);
                }
            }
            if (isSupport(sequenceFrame.params.singleFrameAlgoFlag,
                    AlgoType.SINGLE_ALGO_DENOISE)) {
                synchronized (mDenoiseLock) {
                    processWithPerformanceTest(Common.FEATURE.DENOISE, PerformanceTest.TYPE.ALGO_DENOISE,
                            processor, sequenceFrame);
                }
            }
            if (isSupport(sequenceFrame.params.singleFrameAlgoFlag,
                    AlgoType.SINGLE_ALGO_ARCSOFT_SUPER_PORTRAIT)) {
                synchronized (mSuperPortraitLock) {
                    processWithPerformanceTest(Common.FEATURE.ARCSOFT_SUPER_PORTRAIT, PerformanceTest.TYPE.ALGO_ARCSOFT_SUPER_PORTRAIT,
                            processor, sequenceFrame);
                }
            }
            if (isSupport(sequenceFrame.params.singleFrameAlgoFlag,
                    AlgoType.SINGLE_ALGO_BST_AICAPTURE)) {
                // This step shares mSuperPortraitLock and the ALGO_ARCSOFT_SUPER_PORTRAIT timing
                // type with the step above. When both flags are set they run back to back, and
                // super portrait or AI capture work for another frame waits on the same lock.
                synchronized (mSuperPortraitLock) {
                    processWithPerformanceTest(Common.FEATURE.BST_AI_CAPTURE, PerformanceTest.TYPE.ALGO_ARCSOFT_SUPER_PORTRAIT,
                            processor, sequenceFrame);
                }
            }
            if (isSupport(sequenceFrame.params.singleFrameAlgoFlag,
                    AlgoType.SINGLE_ALGO_BST_FILTER)) {
                synchronized (mBSTFilterLcok) {
                    processWithPerformanceTest(Common.FEATURE.BST_FILTER, PerformanceTest.TYPE.ALGO_EFFECT_FILTER,
                            processor, sequenceFrame);
                }
            }
            // With flag SINGLE_ALGO_MEISHE_EFFECT, the effect and the final save run on the single-thread executor. The
            // pool thread returns early, and the frame stays counted as in process until that task
            // removes it. Effects from different frames therefore run one at a time, in submission
            // order.
            if (isSupport(sequenceFrame.params.singleFrameAlgoFlag,
                    AlgoType.SINGLE_ALGO_MEISHE_EFFECT, false)) {
                // The task captures this frame and processor, so the pool thread returns while the
                // task still owns them. Exceptions thrown inside the task do not reach the catch
                // below.
                SINGLE_THREAD_POOL_EXECUTOR.execute(() -> {
                    synchronized (mMeisheEffectLock) {
                        processWithPerformanceTest(Common.FEATURE.MEISHE_EFFECT, PerformanceTest.TYPE.ALGO_BEAUTY,
                                processor, sequenceFrame);
                    }
                    addWatermarkAndSave(sequenceFrame, processor);
                });
            } else {
                addWatermarkAndSave(sequenceFrame, processor);
            }
        } catch (Exception e) {
            // Reached only for exceptions on this thread outside processAlgorithm, which
            // processWithPerformanceTest already catches. The frame is still passed to
            // compressAndSave and removed from the in-process queue, so the count goes down.
            Log.e(TAG, "Algo process exception!!", "msg: " + e.getMessage());
            processor.compressAndSave(sequenceFrame, false);
            mInProcessSequenceFrame.remove(sequenceFrame);
        }
    };

    private void addWatermarkAndSave(SequenceFrame sequenceFrame, PhotoProcessor processor) {
        // The result is passed as codeCond, and a true codeCond makes isSupport return false. So
        // in LGSI or AOSP mode the watermark step never runs. Example: with neither mode and the
        // watermark flag set, the watermark runs and then the save. With AOSP mode and the same
        // flag, only the save runs.
        boolean isWatermarkSupported = AppFeatures.supported(AppFeatures.Feature.LGSI_MODE)
                || AppFeatures.supported(AppFeatures.Feature.AOSP_MODE);
        if (isSupport(sequenceFrame.params.singleFrameAlgoFlag,
                AlgoType.SINGLE_ALGO_WATERMARK, isWatermarkSupported)) {
            synchronized (mWatermarkLock) {
                processWithPerformanceTest(Common.FEATURE.WATERMARK_NEW, PerformanceTest.TYPE.ALGO_WATERMARK,
                        processor, sequenceFrame);
            }
        }
        // Saving always happens, whether or not the watermark ran, and it is followed by removing
        // this frame from the in-process queue.
        processor.compressAndSave(sequenceFrame, false);
        mInProcessSequenceFrame.remove(sequenceFrame);
    }

    private void processWithPerformanceTest(Common.FEATURE feature, PerformanceTest.TYPE type,
                                            PhotoProcessor processor,
                                            SequenceFrame sequenceFrame) {
        // Because an Exception is caught and logged rather than rethrown, endPerformanceTest still
        // runs after a failing algorithm, and the caller's chain continues.
        PerformanceTest.instance().startPerformanceTest(type);
        try {
            processor.processAlgorithm(feature, sequenceFrame);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        PerformanceTest.instance().endPerformanceTest(type);
    }

    public int totalInProcessPhotoCount() {
        // With GEMINI_SUPPORT the result counts frames; otherwise it counts images. Example:
        // pending holds one frame of 3 images and in-process holds two frames of 1 image each,
        // giving 3 with GEMINI_SUPPORT and 5 without.
        if (AppFeatures.supported(AppFeatures.Feature.GEMINI_SUPPORT)) {
            return mPendingProcessSequenceFrame.size() + mInProcessSequenceFrame.size();
        }
        int count = 0;
        // LinkedBlockingQueue iterators are weakly consistent, and the two queues are read one
        // after the other. The total is therefore a snapshot that can miss a frame or count it
        // twice while it moves between the queues.
        for (SequenceFrame sequenceFrame : mPendingProcessSequenceFrame) {
            count += sequenceFrame.imageList.length;
        }
        for (SequenceFrame sequenceFrame : mInProcessSequenceFrame) {
            count += sequenceFrame.imageList.length;
        }
        return count;
    }

    public CameraBackgroundService() {
        // The binder returns this instance through getService.
        mBinder = new CameraBgServiceBinder();
    }

    public class CameraBgServiceBinder extends Binder {
        public CameraBackgroundService getService() {
            // Returns the enclosing instance, so a holder of the binder calls attachImages and
            // totalInProcessPhotoCount on the same queues.
            return CameraBackgroundService.this;
        }
    }

    public void attachImages(SequenceFrame sequenceFrame) {
        // The frame is queued before the count is logged, so the logged total includes it.
        mPendingProcessSequenceFrame.offer(sequenceFrame);
        Log.d(TAG, "total unsaved photo count = " + totalInProcessPhotoCount());
        // With two threads, a third frame waits in the pending queue until a worker finishes its
        // run.
        THREAD_POOL_EXECUTOR.execute(mAlgoProcessRunnable);
    }

    private <T, S> boolean isSupport(T flags, S algo) {
        // The two-argument form never vetoes, because codeCond is false.
        return isSupport(flags, algo, false);
    }

    private <T, S> boolean isSupport(T flags, S algo, boolean codeCond) {
        // codeCond acts as a veto: when it is true, the method returns false before the flags are
        // looked at.
        if (codeCond) return false;
        if (flags instanceof AlgoType.SingleFrameAlgoType && algo instanceof Integer) {
            return ((AlgoType.SingleFrameAlgoType) flags).isSupport((Integer) algo);
        } else {
            // Any other pairing is compared with ==, which on these generic parameters compares
            // references, not equals().
            return flags == algo;
        }
    }
}

/*
 * Pairs camera2 output images with their capture results by sensor timestamp, groups them into
 * multi-shot sequences keyed by capture time, and passes each completed sequence to the background
 * service. addSequenceFrame registers a SequenceFrame before capture. onCaptureStarted,
 * onImageAvailable and onCaptureComplete then fill FrameConfig records and the shot slots in each
 * frame's imageList. When every slot is valid, the frame is copied and handed off, either directly
 * when paused or through MSG_ATTACH_IMAGE on this handler's thread. mCacheMapSync guards the
 * sequence map and mCacheConfigSync guards the config map; where both are held, mCacheMapSync is
 * always taken first. hasFullQueue and isMemoryFull decide whether a new capture may start.
 */
package com.syteza.camera.capture;

import android.graphics.ImageFormat;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.media.Image;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.syteza.camera.app.AppFeatures;
import com.syteza.camera.app.CameraServicesImpl;
import com.syteza.camera.capture.data.CaptureImageData;
import com.syteza.camera.capture.data.RequestTag;
import com.syteza.camera.capture.data.SequenceFrame;
import com.syteza.camera.capturekeys.LenovoCaptureResult;
import com.syteza.camera.developer.common.DumpUtil;
import com.syteza.camera.developer.debug.AlgorithmDebugHelper;
import com.syteza.camera.developer.debug.Log;
import com.syteza.camera.session.CaptureSession;
import com.syteza.camera.util.ImageCopyHelper;
import com.syteza.camera.util.Size;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * SequenceFrame codes
 */
public class ImageCaptureManager extends Handler {

    private static final Log.Tag TAG = new Log.Tag("ImageCaptureManager");
    private static final boolean DEBUG = true;
    private static final String LINE_BREAK = "\n";
    /**
     * The message's obj carries the sequence's capture time as a boxed Long.
     */
    private static final int MSG_ATTACH_IMAGE = 1;
    @Deprecated
    private static final int MSG_CHECK_SEQS = 2;
    /**
     * Exclusive upper bound on cached images plus the background service's in-process count;
     * hasFullQueue admits a capture only while the sum stays below it.
     */
    public static final int MAX_IMAGE_NUM = 15;
    private static final int BYTES_PER_MB = 1024 * 1024;
    /**
     * Heap headroom, 50 MB, that isMemoryFull keeps free on top of the estimated size of the next
     * capture.
     */
    private static final float REMAIN_SPACE_LIMIT = (float) 50 * BYTES_PER_MB;
    /**
     * releaseMemory asks for a collection when heap headroom drops below this 100 MB.
     */
    private static final float REMAIN_SPACE_LIMIT_AFTER_SESSION_DONE = (float) 100 * BYTES_PER_MB;

    private final Object mCacheMapSync = new Object();
    /**
     * Maps RequestTag capture time to its SequenceFrame; read and written only under
     * mCacheMapSync.
     */
    private final HashMap<Long, SequenceFrame> mImageCacheMap = new HashMap<>();

    private final Object mCacheConfigSync = new Object();
    /**
     * Maps sensor timestamp to FrameConfig. An entry may be a placeholder holding an image that
     * arrived before onCaptureStarted. Read and written only under mCacheConfigSync.
     */
    private final HashMap<Long, FrameConfig> mConfigCacheMap = new HashMap<>();
    /**
     * Snapshot of mImageCacheMap's size, refreshed after each change and read without the lock by
     * checkSeqFrames, hasUnfinishedSeqFrame and the short debug dump.
     */
    private int mSeqFrameCount;
    /**
     * Snapshot of mConfigCacheMap's size; checkTimeOut uses it to decide whether orphaned configs
     * remain.
     */
    private int mConfigCount;
    private boolean mPause;
    /**
     * Sum of shotNums over registered sequences: addSequenceFrame adds, deleteSeqFrame subtracts,
     * clearCache zeroes.
     */
    private int mTotalImageCount;
    /**
     * Number of captures admitted by hasFullQueue; only the USE_PANADORA branch resets it.
     */
    private int mCapturingCount = 0;
    private boolean mCapturePaused = false;
    /**
     * Set while a multi-frame algorithm capture is in flight; cleared on attach, abort, failure or
     * buffer loss.
     */
    private boolean mBlockMultiFrame;

    private static ImageCaptureManager mInstance;

    private ImageCaptureManager(Looper looper) {
        super(looper);

    }

    /**
     * Creates the singleton on first call and gives it a new started HandlerThread's looper. If
     * that looper is null, it returns null and a later call tries again.
     */
    public synchronized static ImageCaptureManager getInstance() {
        if (mInstance == null) {
            HandlerThread ht = new HandlerThread("ImageCaptureThread");
            ht.start();
            Looper looper = ht.getLooper();
            if (looper != null) {
                mInstance = new ImageCaptureManager(looper);
            }
        }
        return mInstance;
    }

    /**
     * Clears mPause, so completed sequences are again posted to the handler thread rather than
     * attached on the caller's thread.
     */
    public void resume() {
        Log.d(TAG, "resume  mSeqFrameCount:" + mSeqFrameCount);
        debugMapInfos(false);
        mPause = false;
    }

    /**
     * While paused, completed sequences are attached synchronously on the callback thread, and
     * checkSeqFrames runs the timeout check at once.
     */
    public void pause() {
        Log.d(TAG, "pause");
        mPause = true;
    }

    public void switchmode() {
        Log.d(TAG, "switchmode");
        // Drops every cached sequence and config and closes their images.
        clearCache();
    }

    /**
     * Timestamps of frames that onImageAvailable must discard; it is read without a lock.
     */
    private List<Long> mBurstList = new ArrayList<>();

    public void setContinuousShotSequenceFrame(List mList) {
        // The caller's list is kept by reference. contains() is later called with a boxed Long, so
        // entries must be Long values to match.
        mBurstList = mList;
    }

    /**
     * Entry point for each image. It rejects unusable ones, snapshots the image's geometry and
     * strides into an ImageInfo, and passes it to prepareImage, which takes ownership of the
     * image.
     */
    public void onImageAvailable(Image image) {
        if (image == null) {
            Log.d(TAG, "onImageAvailable, image is null, return");
            return;
        }

        final long timeStamp = image.getTimestamp();
        Log.d(TAG, "onImageAvailable, timestamp:" + timeStamp);
        // The timestamp is the join key to the capture callbacks, so an image without one can
        // never be matched and is closed at once.
        if (timeStamp <= 0) {
            image.close();
            return;
        }
        Log.d(TAG, "onImageAvailable, ContinuousShotSequenceFrame mBurstList = " + (mBurstList != null));
        // Frames listed by setContinuousShotSequenceFrame are closed here and never cached.
        if (mBurstList != null && mBurstList.contains(timeStamp)) {
            Log.d(TAG, "onImageAvailable, ContinuousShotSequenceFrame contains this frame, so remove");
            image.close();
            return;
        }

        CaptureImageData.ImageInfo imageInfo = new CaptureImageData.ImageInfo();
        imageInfo.timeStamp = image.getTimestamp();
        imageInfo.width = image.getWidth();
        imageInfo.height = image.getHeight();
        imageInfo.image = image;
        imageInfo.format = image.getFormat();

        // JPEG has a single plane with no meaningful strides. Other formats read planes 0 and 1,
        // so they must have at least two planes.
        if (image.getFormat() != ImageFormat.JPEG) {
            imageInfo.rowStride = image.getPlanes()[0].getRowStride();
            imageInfo.yPixelStride = image.getPlanes()[0].getPixelStride();
            imageInfo.uvPixelStride = image.getPlanes()[1].getPixelStride();
        }

        //put into cache
        prepareImage(imageInfo);
    }

    /**
     * Joins an image to its config. If onCaptureStarted has not yet recorded the timestamp, the
     * image is parked in a placeholder config and this method returns. Otherwise the image is
     * stored in the shot's slot, and the sequence is attached once every slot is valid.
     */
    private void prepareImage(CaptureImageData.ImageInfo imageInfo) {
        //get frame config
        FrameConfig config;
        synchronized (mCacheConfigSync) {
            config = mConfigCacheMap.get(imageInfo.timeStamp);
            // Image arrived first: the placeholder's fields are all -1, so isInit() is false, and
            // onCaptureStarted later replays the parked image through this method.
            if (config == null) {
                mConfigCacheMap.put(imageInfo.timeStamp, new FrameConfig());
                mConfigCacheMap.get(imageInfo.timeStamp).imageInfo = imageInfo;
                mConfigCount = mConfigCacheMap.size();
                return;
            }
        }
        Log.d(TAG, "prepareImage captureTime:" + config.captureTime + ",timestamp:" + imageInfo.timeStamp
                + ",frameNumber:" + config.frameNumber + ",shotid:" + config.shotId);

        //attach Image
        synchronized (mCacheMapSync) {
            final SequenceFrame seqframe = mImageCacheMap.get(config.captureTime);
            // The sequence was deleted or cleared meanwhile, so the image has no owner and is
            // closed here.
            if (seqframe == null) {
                Log.d(TAG, "prepareImage seqframe == null");
                imageInfo.close();
                return;
            }

            // shotId indexes the slot; the slot becomes complete only when isValid() accepts both
            // halves set by this method and onCaptureComplete.
            CaptureImageData imageData = seqframe.imageList[config.shotId];
            imageData.mImageInfo = imageInfo;
            boolean isComplete = imageData.isValid();

            if (isComplete) {
                //1.sync progress
                final SequenceFrame sequence = mImageCacheMap.get(config.captureTime);
                if (sequence == null) {
                    Log.e(TAG, "prepareImage, seqframe is null, return");
                    return;
                }
                // isFinished gives the fraction of valid slots. For example, with 3 of 4 slots
                // valid, progress is set to 0.75 and the method returns; only at 1.0 is the
                // sequence attached.
                float pg = isFinished(sequence);
                sequence.session.setProgress(pg);
                Log.e(TAG, "prepareImage finish progress:" + pg);

                //2.do the real job
                if (pg < 1.0f) {
                    return;
                }
                sequence.isFinished = true;

                //deliver to handler thread
                if (DEBUG) {
                    Log.d(TAG, "prepareImage send MSG_ATTACH_IMAGE captureTime:" + config.captureTime);
                }
                // Paused: attach on this thread now, because messages are not used while paused.
                if (mPause) {
                    attachImageForBackground(config.captureTime);
                } else {
                    Message msg = obtainMessage(MSG_ATTACH_IMAGE);
                    msg.obj = config.captureTime;
                    msg.sendToTarget();
                }
            }
        }
    }

    /**
     * Records which sequence and shot a sensor timestamp belongs to. It either creates the
     * FrameConfig or completes a placeholder left by an early image, then replays that image.
     */
    public void onCaptureStarted(CaptureRequest request, long timestamp, long frameNumber) {
        //get used parameters
        if (request.getTag() == null || (!(request.getTag() instanceof RequestTag))) {
            Log.w(TAG, "onCaptureStarted, not RequestTag, return");
            return;
        }

        if (DEBUG) {
            RequestTag tag = (RequestTag) request.getTag();
            Log.i(TAG, "onCaptureStarted captureTime:" + tag.captureTime + ",timestamp:" + timestamp
                    + ",frameNumber:" + frameNumber + ",shotid:" + tag.shotId);
        }
        long mCaptureTime = ((RequestTag) request.getTag()).captureTime;
        //set camera capture start flag
        final SequenceFrame seqFrame;
        synchronized (mCacheMapSync) {
            seqFrame = mImageCacheMap.get(mCaptureTime);
        }
        if (seqFrame != null) {
            // Tells the session the camera has begun this sequence, even before any image exists.
            seqFrame.session.setCameraCaptureStarted(true);
        }

        //put into frame config
        FrameConfig config = new FrameConfig(mCaptureTime, frameNumber,
                ((RequestTag) request.getTag()).shotId);
        CaptureImageData.ImageInfo parkedImage = null;
        synchronized (mCacheConfigSync) {
            // Keyed by the sensor timestamp that camera2 also reports as the Image timestamp and
            // as SENSOR_TIMESTAMP, so all three callbacks meet on one entry.
            FrameConfig currentConfig = mConfigCacheMap.get(timestamp);
            if (currentConfig == null) {
                mConfigCacheMap.put(timestamp, config);

            } else {
                currentConfig = mConfigCacheMap.get(timestamp);
                // A config already created by onCaptureComplete is initialized and is left
                // unchanged; only a placeholder is filled in.
                if (!currentConfig.isInit()) {
                    currentConfig.init(((RequestTag) request.getTag()).captureTime,
                            frameNumber, ((RequestTag) request.getTag()).shotId);
                    if (currentConfig.imageInfo != null) {
                        // Replayed below, after mCacheConfigSync is released: prepareImage takes
                        // mCacheMapSync, which must never be taken inside mCacheConfigSync.
                        parkedImage = currentConfig.imageInfo;
                    }
                }
            }
            mConfigCount = mConfigCacheMap.size();
        }
        if (parkedImage != null) {
            // Runs outside mCacheConfigSync; prepareImage now finds an initialized config and
            // attaches the image to its slot.
            prepareImage(parkedImage);
        }
    }

    /**
     * Stores the result in its shot's slot and, when that completes the sequence, attaches it the
     * same way prepareImage does. It also records the sequence id used by later sequence
     * callbacks.
     */
    public void onCaptureComplete(TotalCaptureResult mResult) {

        CaptureRequest request = mResult.getRequest();
        if (request.getTag() == null || (!(request.getTag() instanceof RequestTag))) {
            Log.w(TAG, "onCaptureComplete, not RequestTag, return");
            return;
        }

        RequestTag tag = (RequestTag) mResult.getRequest().getTag();
        long timeStamp = mResult.get(CaptureResult.SENSOR_TIMESTAMP);
        if (DEBUG) {
            Log.i(TAG, "onCaptureComplete captureTime:" + tag.captureTime + ",timestamp:" + timeStamp + ",frameNumber:"
                    + mResult.getFrameNumber() + ",shotid:" + tag.shotId);
        }
        // A missing or non-positive timestamp cannot be joined, so the result is ignored.
        if (timeStamp <= 0) {
            return;
        }

        //check if cancelled or aborted
        synchronized (mCacheMapSync) {
            // A result for a sequence that is no longer registered is dropped before any config is
            // created for it.
            final SequenceFrame seqFrame = mImageCacheMap.get(tag.captureTime);
            if (seqFrame == null) {
                Log.w(TAG, "onCaptureComplete seqframe == null");
                return;
            }
        }

        //get frame config
        FrameConfig config;
        synchronized (mCacheConfigSync) {
            config = mConfigCacheMap.get(timeStamp);
            // Result arrived before the image: the config is built straight from the request tag.
            if (config == null) { //image not come first
                mConfigCacheMap.put(timeStamp, new FrameConfig(tag.captureTime,
                        mResult.getFrameNumber(), tag.shotId));
                config = mConfigCacheMap.get(timeStamp);
            }
            // Only the first result sets seqId; onCaptureSequenceCompleted and
            // getCaptureTimeFromSeq search configs by this value.
            if (config.seqId == -1) {
                config.seqId = mResult.getSequenceId();
            }
            mConfigCount = mConfigCacheMap.size();
        }

        //attach result
        synchronized (mCacheMapSync) {
            final SequenceFrame seqframe = mImageCacheMap.get(config.captureTime);
            if (seqframe == null) {
                return;
            }

            final CaptureImageData imageData = seqframe.imageList[config.shotId];
            imageData.mResult = mResult;
            boolean isComplete = imageData.isValid();

            if (isComplete) {
                //1.sync progress
                final SequenceFrame sequence = mImageCacheMap.get(config.captureTime);
                if (sequence == null) {
                    Log.e(TAG, "onCaptureComplete, seqframe is null, return");
                    return;
                }
                float pg = isFinished(sequence);
                sequence.session.setProgress(pg);
                Log.e(TAG, "onCaptureComplete finish progress:" + pg);

                //2.do the real job
                if (pg < 1.0f) {
                    return;
                }
                sequence.isFinished = true;

                if (mPause) {
                    if (DEBUG) {
                        Log.i(TAG, "onCaptureComplete attachImageForBackground captureTime:" + config.captureTime
                                + ",timestamp:" + timeStamp + ",location:" + config.shotId);
                    }
                    attachImageForBackground(config.captureTime);
                } else {
                    if (DEBUG) {
                        Log.i(TAG, "onCaptureComplete send MSG_ATTACH_IMAGE captureTime:" + config.captureTime
                                + ",timestamp:" + timeStamp + ",location:" + config.shotId);
                    }
                    Message msg = obtainMessage(MSG_ATTACH_IMAGE);
                    msg.obj = config.captureTime;
                    msg.sendToTarget();
                }
            }
        }
    }

    /**
     * Stamps the wall-clock end time of a camera2 sequence into the frame's endTimes. The frame is
     * found through the first config whose seqId matches, in HashMap order. If no config matches,
     * nothing is recorded.
     */
    public void onCaptureSequenceCompleted(int sequenceId, long frameNumber) {
        //get captureTime
        long captureTime;
        FrameConfig config = null;
        synchronized (mCacheConfigSync) {
            for (Map.Entry<Long, FrameConfig> entry : mConfigCacheMap.entrySet()) {
                if (entry.getValue().seqId == sequenceId) {
                    config = entry.getValue();
                    break;
                }
            }
        }

        if (config == null) {
            return;
        }
        captureTime = config.captureTime;

        if (DEBUG) {
            Log.i(TAG, "onCaptureSequenceCompleted captureTime:" + captureTime + "sequenceId:" + sequenceId
                    + ",frameNumber:" + frameNumber);
        }

        SequenceFrame seqFrame;
        synchronized (mCacheMapSync) {
            seqFrame = mImageCacheMap.get(captureTime);
            if (seqFrame == null) {
                Log.w(TAG, "onCaptureSequenceCompleted seqframe == null");
                return;
            }
        }
        // Multi-camera sequences keep one end time per shot; others use slot 0. getSeqFrameEndTime
        // later takes the maximum.
        if (seqFrame.params.multiCameraAlgoFlag != null) {//multi-camera algo
            seqFrame.endTimes[config.shotId] = System.currentTimeMillis();
        } else {
            seqFrame.endTimes[0] = System.currentTimeMillis();
        }
    }

    /**
     * Maps the sequence id to a capture time; if no config has it, the result is 0 and
     * deleteSeqFrame refuses it. Otherwise the whole sequence is deleted with its images closed
     * and reason code 3 reported.
     */
    public void onCaptureSequenceAborted(int sequenceId) {
        mBlockMultiFrame = false;
        long captureTime = getCaptureTimeFromSeq(sequenceId);
        Log.w(TAG, "onCaptureSequenceAborted sequenceId:" + sequenceId + ",captureTime:" + captureTime);
        deleteSeqFrame(captureTime, true, 3);
        debugMapInfos(true);
    }

    /**
     * Deletes the whole sequence named by the request tag and reports the camera2 failure reason
     * to its session.
     */
    public void onCaptureFailed(CaptureRequest request, CaptureFailure failure) {
        mBlockMultiFrame = false;
        if (!(request.getTag() instanceof RequestTag)) {
            Log.w(TAG, "onCaptureFailed, not RequestTag, return");
            return;
        }
        int sequenceId = failure.getSequenceId();
        long captureTime = ((RequestTag) request.getTag()).captureTime;
        Log.w(TAG, "onCaptureFailed sequenceId:" + sequenceId + ",captureTime:" + captureTime
                + ",failure:" + failure.getReason());
        deleteSeqFrame(captureTime, true, failure.getReason());
        debugMapInfos(true);
    }

    /**
     * A single lost buffer deletes the whole sequence, since its slot could never become valid;
     * reason code 5 is reported.
     */
    public void onCaptureBufferLost(CaptureRequest request, long frameNumber) {
        mBlockMultiFrame = false;
        if (!(request.getTag() instanceof RequestTag)) {
            Log.w(TAG, "onCaptureBufferLost, not RequestTag, return");
            return;
        }

        RequestTag tag = (RequestTag) request.getTag();
        long captureTime = tag.captureTime;
        Log.w(TAG, "onCaptureBufferLost captureTime:" + captureTime + ",shotId:" + tag.shotId
                + ",frameNumber:" + frameNumber);
        deleteSeqFrame(captureTime, true, 5);
        debugMapInfos(true);
    }

    public void stopImageCaptureProcess() {
        Log.d(TAG, "stopImageCaptureProcess");
        clearCache();
    }

    /**
     * Releases every image the manager owns: those in sequence slots, then those parked in
     * placeholder configs. It then empties both maps and resets counters. mBlockMultiFrame and
     * mCapturingCount are left as they are.
     */
    public void clearCache() {
        //1.clear image cache
        Log.d(TAG, "clearCache");
        synchronized (mCacheMapSync) {
            for (Map.Entry<Long, SequenceFrame> entry : mImageCacheMap.entrySet()) {
                SequenceFrame sequenceFrame = entry.getValue();
                if (sequenceFrame.imageList != null) {
                    for (CaptureImageData imgData : sequenceFrame.imageList) {
                        CaptureImageData.ImageInfo imgInfo = imgData.mImageInfo;
                        if (imgInfo != null) {
                            imgInfo.close();
                        }
                    }
                }
            }
            mImageCacheMap.clear();
        }

        //2.clear frame config cache
        synchronized (mCacheConfigSync) {
            closeParkedImages();
            mConfigCacheMap.clear();
        }
        mSeqFrameCount = 0;
        mConfigCount = 0;
        mTotalImageCount = 0;
        debugMapInfos(false);
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_ATTACH_IMAGE:
                long captureTime = (long) msg.obj;
                if (DEBUG) {
                    Log.d(TAG, "MSG_ATTACH_IMAGE:" + captureTime);
                }

                attachImageForBackground(captureTime);
                break;
            case MSG_CHECK_SEQS:
                if (DEBUG) {
                    Log.d(TAG, "MSG_CHECK_SEQS:");
                }
                checkTimeOut();
                break;
            default:
                break;
        }
    }

    /**
     * Returns the latest end time, or 0 when the array is null or all zeros; for example, {0,
     * 1200, 900} gives 1200.
     */
    private long getSeqFrameEndTime(long[] endTimes) {
        if (endTimes == null) {
            return 0;
        }
        long endTime = 0;
        for (long time : endTimes) {
            if (endTime < time) {
                endTime = time;
            }
        }
        return endTime;
    }

    /**
     * Copies pixel data out of a finished sequence, closes its images, and hands it to the
     * background service. The cache entry is then removed and the session is told the capture is
     * done.
     */
    private void attachImageForBackground(long captureTime) {
        SequenceFrame frame;
        synchronized (mCacheMapSync) {
            frame = mImageCacheMap.get(captureTime);
        }
        if (frame == null) {
            Log.e(TAG, "attachImageForBackground, seqframe is null, return");
            return;
        }

        debugMapInfos(false);

        //reset the status
        signBlockMFCapture(frame.params,false);

        // Picks the output slot: the first slot whose result reports
        // RECEIVED_FINAL_OUTPUT_INDEX_TAG equal to 2, else the last slot. For example, 5 shots
        // with no tagged slot give index 4. An exception while reading the key stops the search
        // with the current value.
        int index = frame.imageList.length - 1;
        for (int i = 0; i < frame.imageList.length; i++) {
            try {
                final CaptureImageData imageData = frame.imageList[i];
                boolean empty = imageData == null || imageData.mResult == null;
                if (!empty) {
                    Log.d(TAG, "attachImageForBackground the received index = " + imageData.mResult.get(LenovoCaptureResult.RECEIVED_FINAL_OUTPUT_INDEX_TAG));
                    if (imageData.mResult.get(LenovoCaptureResult.RECEIVED_FINAL_OUTPUT_INDEX_TAG) != null && 2 == imageData.mResult.get(LenovoCaptureResult.RECEIVED_FINAL_OUTPUT_INDEX_TAG)) {
                        index = i;
                        break;
                    }
                }
            } catch (Exception e) {
                Log.d(TAG, "attachImageForBackground the tag is empty from hal : " + e.getMessage());
                break;
            }
        }

        synchronized (mCacheMapSync) {
        // The map lock was released during the scan above, so clearCache or deleteSeqFrame may
        // have removed and closed this frame; if so, nothing is copied.
        if (mImageCacheMap.get(captureTime) != frame) {
            Log.e(TAG, "attachImageForBackground, seqframe was cleared, return");
            return;
        }
        for (int i = 0; i < frame.imageList.length; i++) {
            final CaptureImageData.ImageInfo imageInfo = frame.imageList[i].mImageInfo;
            // With saveLastPicture, only the chosen slot is copied; every other image is still
            // closed below.
            if(!frame.params.saveLastPicture || i == index) {
                if (frame.params.captureType == RequestTag.Type.JPEG_CAPTURE) {
                    // Copies the JPEG bytes into a heap array. rewind() restores the buffer
                    // position, and the orientation is then taken from the copy's EXIF.
                    ByteBuffer jpegByteBuffer = imageInfo.image.getPlanes()[0].getBuffer();
                    imageInfo.byteArray = new byte[jpegByteBuffer.remaining()];
                    jpegByteBuffer.get(imageInfo.byteArray);
                    jpegByteBuffer.rewind();
                    frame.params.setJpegOrientationFromExif(imageInfo.byteArray);
                } else {
                    // YUV output is copied to an NV21 buffer; the optional dump file name is built
                    // from the frame size and the current time in milliseconds.
                    imageInfo.byteBuffer = ImageCopyHelper.getYUVBufferCopy(imageInfo.image, ImageFormat.NV21);
                    if (AlgorithmDebugHelper.isCapOriDumpEnabled()) {
                        int width = imageInfo.width;
                        int height = imageInfo.height;
                        String path = width + "x" + height + "_" + System.currentTimeMillis() + "_ori_in.jpg";
                        DumpUtil.dumpYuv(imageInfo.byteBuffer, path);
                    }
                }
            }
            // Closed whether or not it was copied, so the reader's buffer is returned. The
            // matching config is dropped too.
            imageInfo.close();//close image first
            deleteFrameConfig(imageInfo.timeStamp);
        }
        }
        // Collapses the sequence to the chosen slot at index 0; the array keeps its length with
        // the remaining entries null.
        if(frame.params.saveLastPicture) {
            //map[0] is graph output index as 0
            Log.d(TAG,"attachImageForBackground the finalOutputIndex = " + index);
            frame.imageList[0] = frame.imageList[index];
            for(int i =1;i<frame.imageList.length;i++) {
                frame.imageList[i] = null;
            }
        }
        if(DEBUG) {
            Log.d(TAG,"attachImageForBackground complete to during time:"+(System.currentTimeMillis()-getSeqFrameEndTime(frame.endTimes)));
        }
        CameraServicesImpl.instance().getBgService().attachImages(frame);
        Log.d(TAG,"attachImageForBackground "+frame.imageList[0].mResult.getSequenceId()+" to LCBS ");
        // forceFinish false and reason -1: images are already closed and no failure is reported,
        // so this only removes the entry and lowers the counts.
        deleteSeqFrame(captureTime,false, -1);

        if (frame.session != null) {
            frame.session.setJpegOrientation(frame.params.jpegOrientation);
            frame.session.setCaptureDone();
        }
        debugMapInfos(false);
    }

    /**
     * Linear search by seqId; returns 0 when no config matches, which deleteSeqFrame treats as
     * invalid.
     */
    private long getCaptureTimeFromSeq(int sequenceId) {
        synchronized (mCacheConfigSync) {
            for (Map.Entry<Long, FrameConfig> entry : mConfigCacheMap.entrySet()) {
                FrameConfig config = entry.getValue();
                if (config.seqId == sequenceId) {
                    return config.captureTime;
                }
            }
            return 0;
        }
    }

    /**
     * Linear search by frame number; returns 0 when none matches.
     */
    private long getCaptureTimeFromFrameNum(long frameNum) {
        synchronized (mCacheConfigSync) {
            for (Map.Entry<Long, FrameConfig> entry : mConfigCacheMap.entrySet()) {
                FrameConfig config = entry.getValue();
                if (config.frameNumber == frameNum) {
                    return config.captureTime;
                }
            }
            return 0;
        }
    }

    /**
     * Add sequence frame to Manager.
     * important: frame capture time is the key factor
     */
    public void addSequenceFrame(SequenceFrame.Parameters params, CaptureSession session,boolean block) {
        long captureTime = params.captureTime;
        Log.i(TAG, "addSequenceFrame captureTime:" + captureTime + ",size:" + params.shotNums);

        //create frame
        SequenceFrame seqframe = new SequenceFrame(params, session);
        Log.d(TAG,"addSequenceFrame algo name:"+seqframe.params.multiFrameAlgoFlag+" "+seqframe.params.hdr+ ",useMFNR:" + seqframe.params.halMFNR);
        if(block) {
            signBlockMFCapture(seqframe.params, block);
        }
        synchronized (mCacheMapSync) {
            final SequenceFrame oldFrame = mImageCacheMap.get(captureTime);
            if (oldFrame == null) {
                mImageCacheMap.put(captureTime, seqframe);
                // The thumbnail is updated at registration except for flash captures.
                if (!session.isFlashCapture()) {
                    seqframe.session.updateThumbnail();
                }
                mSeqFrameCount = mImageCacheMap.size();
                mTotalImageCount += params.shotNums;
            }
        }
        debugMapInfos(false);
    }

    /**
     * Only frames with a multiFrameAlgoFlag change mBlockMultiFrame; for the rest this only logs.
     */
    private void signBlockMFCapture(SequenceFrame.Parameters params, boolean block) {
        if (params.multiFrameAlgoFlag != null) {
            mBlockMultiFrame = block;
        }
        String status = block ? "[start]" : "[end]";
        Log.d(TAG, "signBlockMFCapture capturetime:" + params.captureTime + " " + params.multiFrameAlgoFlag + " " + params.hdr + status + " blockmf:" + mBlockMultiFrame);
    }

    public boolean isBlockMFCapture() {
        // Read without any lock.
        return mBlockMultiFrame;
    }

    /**
     * Counts valid slots over the slot count; a null frame or slot array gives 0.
     */
    private float isFinished(SequenceFrame seqFrame) {
        if (seqFrame == null || seqFrame.imageList == null) {
            return 0;
        }
        float finished = 0;
        for (CaptureImageData imgData : seqFrame.imageList) {
            if (imgData != null && imgData.isValid()) {
                finished++;
            }
        }
        return (finished / seqFrame.imageList.length);
    }

    /**
     * delete sequence frame
     */
    private boolean deleteSeqFrame(long captureTime, boolean forceFinish, int failureReason) {
        if (captureTime <= 0) {
            Log.e(TAG, "captureTime should not <= 0, please check!");
            return false;
        }
        Log.i(TAG, "deleteSeqFrame:" + captureTime);
        synchronized (mCacheMapSync) {
            if (mImageCacheMap == null) {
                return false;
            }
            SequenceFrame frame = mImageCacheMap.get(captureTime);
            if (frame != null) {
                if (failureReason > -1 && frame.session != null) {
                    frame.session.finishWithFailure(failureReason, true);
                }
                if (forceFinish) {
                    for (CaptureImageData imgData : frame.imageList) {
                        CaptureImageData.ImageInfo imageInfo = imgData.mImageInfo;
                        if (imageInfo != null) {
                            imageInfo.close();
                            deleteFrameConfig(imageInfo.timeStamp);
                        } else {
                            if (imgData.mResult != null) {
                                long timeStamp = imgData.mResult.get(CaptureResult.SENSOR_TIMESTAMP);
                                deleteFrameConfig(timeStamp);
                            }
                        }
                    }
                }
                mImageCacheMap.remove(captureTime);
                mSeqFrameCount = mImageCacheMap.size();
                mTotalImageCount -= frame.params.shotNums;
                return true;
            }
            return false;
        }
    }

    /**
     * Takes mCacheConfigSync inside callers that may already hold mCacheMapSync, keeping the
     * map-then-config lock order.
     */
    private void deleteFrameConfig(long timeStamp) {
        synchronized (mCacheConfigSync) {
            if (mConfigCacheMap == null) {
                return;
            }
            mConfigCacheMap.remove(timeStamp);
            mConfigCount = mConfigCacheMap.size();
        }
    }

    /**
     * Closes images still parked in placeholder configs. The caller holds mCacheConfigSync.
     */
    private void closeParkedImages() {
        // Only placeholders own their image; an initialized config's image has already gone to a
        // sequence slot or been closed in prepareImage.
        for (FrameConfig config : mConfigCacheMap.values()) {
            if (!config.isInit() && config.imageInfo != null) {
                config.imageInfo.close();
            }
        }
    }

    /**
     * check if has some incomplete frames in cache map
     * Note: if more than one sequenceframe exists, is-processing will be true
     */
    public boolean hasUnfinishedSeqFrame() {
        Log.i(TAG, "hasUnfinishedSeqFrame mSeqFrameCount:" + mSeqFrameCount);
        debugMapInfos(true);
        return mSeqFrameCount > 0;
    }


    /**
     * Admission check before a capture. Under USE_PANADORA, reaching phoLimit admitted captures
     * pauses capture until no images remain cached, and then the counter resets. It returns true
     * when paused, when cached images reach a positive phoLimit, or when the total cap or memory
     * check fails. Each admission increments mCapturingCount.
     */
    public boolean hasFullQueue(int numImages, int phoLimit,Size size,boolean isHdr,boolean debugImage) {

        int base = CameraServicesImpl.instance().getBgService().totalInProcessPhotoCount();
        Log.i(TAG, "hasFullQueue mTotalImageCount:" + mTotalImageCount + ",bgPhotoCount:" + base
                + ",shotNums:" + numImages + ",capturePaused:" + mCapturePaused + ",mCapturingCount:" + mCapturingCount);
        debugMapInfos(true);
        if (AppFeatures.supported(AppFeatures.Feature.USE_PANADORA)) {
            if (mCapturingCount == phoLimit) {
                if (mTotalImageCount > 0) {
                    mCapturePaused = true;
                } else {
                    mCapturePaused = false;
                    mCapturingCount = 0;
                }
            } else if (mTotalImageCount == 0) {
                mCapturePaused = false;
                mCapturingCount = 0;
            }
        }

        if (mCapturePaused || (phoLimit > 0 && mTotalImageCount >= phoLimit)) {
            Log.w(TAG, "hasFullQueue mTotalImageCount:" + mTotalImageCount + ",capturePaused:"
                    + mCapturePaused + ",mCapturingCount:" + mCapturingCount);
            return true;
        }

        // For example, 4 cached plus 6 requested plus 4 in process is 14, below 15, so the capture
        // is admitted; with 5 in process the sum is 15 and it is refused.
        if (mTotalImageCount + numImages + base < MAX_IMAGE_NUM && !isMemoryFull(numImages,size,isHdr,debugImage)) {
            Log.d(TAG, "hasFullQueue false");
            mCapturingCount++;
            return false;
        } else {
            Log.w(TAG, "hasFullQueue true");
            return true;
        }
    }

    /**
     * Estimates the capture at 1.5 bytes per pixel per image, with one extra image when debugImage
     * is set, halved for HDR. It compares this plus 50 MB against maxMemory minus totalMemory. For
     * example, 3 images at 4000x3000 give 54,000,000 bytes, or 27,000,000 with HDR.
     */
    private boolean isMemoryFull(int numImages,Size size,boolean isHdr,boolean debugImage) {

        Runtime runtime = Runtime.getRuntime();
        float preadd = numImages * size.width() * size.height() * 1.5f;
        if(debugImage) {
            preadd += size.width() * size.height() * 1.5f;
        }
        float reduce_preadd = isHdr ? preadd * 0.5f:preadd;

        Log.i(TAG, "isMemoryFull max:" + runtime.totalMemory()/BYTES_PER_MB + "/" + runtime.maxMemory()/BYTES_PER_MB
                + ",preadd:" + preadd / BYTES_PER_MB + ",reduce_preadd:" + reduce_preadd / BYTES_PER_MB);
        boolean full = (runtime.maxMemory()  - runtime.totalMemory())
                <= (reduce_preadd + REMAIN_SPACE_LIMIT);
        Log.w(TAG, "isMemoryFull result:" + full);
        // gc() only runs after the decision; the result returned is the one computed before
        // collection.
        if (full) {
            runtime.gc();
        }
        return full;
    }

    /**
     * Called without an instance; requests a collection when remaining heap growth room is under
     * 100 MB.
     */
    public static void releaseMemory() {
        Runtime runtime = Runtime.getRuntime();
        if (runtime.maxMemory() - runtime.totalMemory() < REMAIN_SPACE_LIMIT_AFTER_SESSION_DONE) {
            System.gc();
        }
    }

    @Deprecated
    private void checkTimeOut() {
        List<Long> timeOutList = new ArrayList<>();
        Log.i(TAG, "checkTimeOut mSeqFrameCount:" + mSeqFrameCount + ",mConfigCount:" + mConfigCount);
        debugMapInfos(false);
        if (mSeqFrameCount > 0) {
            synchronized (mCacheMapSync) {
                for (Map.Entry<Long, SequenceFrame> entry : mImageCacheMap.entrySet()) {
                    if (entry.getValue().isTimeOut()) {
                        timeOutList.add(entry.getKey());
                    }
                }
            }
        }

        //delete time out frames
        if (timeOutList.size() > 0) {
            for (Long captureTime : timeOutList) {
                deleteSeqFrame(captureTime, true, 11);
            }
        }

        synchronized (mCacheConfigSync) {
            //has no image in cache, json info should be deleted
            if (mSeqFrameCount == 0 && mConfigCount > 0) {
                closeParkedImages();
                mConfigCacheMap.clear();
                mConfigCount = 0;
            }
        }
        debugMapInfos(false);
    }

    /**
     * Does nothing when no sequences are registered. When paused, it checks timeouts at once on
     * the caller's thread; otherwise it posts the check to the handler thread after 1000 ms.
     */
    public void checkSeqFrames() {
        if (DEBUG) {
            Log.d(TAG, "checkSeqFrames");
        }
        if (mSeqFrameCount > 0) {
            if (mPause) {
                checkTimeOut();
            } else {
                sendEmptyMessageDelayed(MSG_CHECK_SEQS, 1000);
            }
        }
    }

    /**
     * Short mode prints the unlocked counters. Verbose mode takes each map's lock in turn, never
     * both together, and lists every config timestamp and every slot's result, image and buffer
     * state.
     */
    private void debugMapInfos(boolean verbose) {
        if (!DEBUG) {
            return;
        }
        StringBuilder info = new StringBuilder();
        info.append("debugMapInfos---------------------------------").append(verbose);
        if (!verbose) {
            info.append(LINE_BREAK).append("mImageCacheMap:").append(mSeqFrameCount);
            info.append(LINE_BREAK).append("mConfigCacheMap:").append(mConfigCount);
        } else {
            synchronized (mCacheConfigSync) {
                info.append(LINE_BREAK).append("mConfigCacheMap:").append(mConfigCacheMap.size());
                for (Map.Entry<Long, FrameConfig> entry : mConfigCacheMap.entrySet()) {
                    Long timestamp = entry.getKey();
                    info.append(LINE_BREAK).append("        timestamp[").append(timestamp).append("]");
                }
            }

            synchronized (mCacheMapSync) {
                info.append(LINE_BREAK).append("mImageCacheMap:").append(mImageCacheMap.size());
                for (Map.Entry<Long, SequenceFrame> entry : mImageCacheMap.entrySet()) {
                    Long captureTime = entry.getKey();
                    info.append(LINE_BREAK).append("        captureTime[")
                            .append(captureTime).append("]");
                    SequenceFrame seqframe = entry.getValue();
                    if (seqframe != null && seqframe.imageList != null) {
                        long timestamp = 0L;
                        for (CaptureImageData imgData : seqframe.imageList) {
                            boolean resultEmpty = imgData == null || imgData.mResult == null;
                            if (!resultEmpty) {
                                timestamp = imgData.mResult.get(CaptureResult.SENSOR_TIMESTAMP);
                            }

                            boolean imageDataEmpty = imgData == null || imgData.mImageInfo == null;
                            boolean imageClosed = true;
                            boolean byteBufferEmpty = true;
                            if (!imageDataEmpty) {
                                if (timestamp <= 0) {
                                    timestamp = imgData.mImageInfo.timeStamp;
                                }
                                imageClosed = (imgData.mImageInfo.image == null);
                                byteBufferEmpty = (imgData.mImageInfo.byteBuffer == null);
                            }
                            info.append(LINE_BREAK).append("            timeStamp<").append(timestamp).append(">")
                                    .append(" resultIsEmpty:").append(resultEmpty)
                                    .append(" imageDataIsEmpty:").append(imageDataEmpty)
                                    .append(" imageIsClosed:").append(imageClosed)
                                    .append(" byteBufferIsEmpty:").append(byteBufferEmpty);
                        }
                    }
                }
            }
        }
        info.append(LINE_BREAK).append("----------------------------------------------");
        Log.d(TAG, info.toString());
    }

    /**
     * Per-sensor-timestamp link from a frame to its sequence capture time, shot slot, frame number
     * and camera2 sequence id. It also holds an image parked before the capture started.
     */
    private static class FrameConfig {
        protected long captureTime;
        protected int seqId;
        protected long frameNumber;
        protected int shotId;
        protected CaptureImageData.ImageInfo imageInfo;

        /**
         * Placeholder: every field -1, so isInit() reports false until onCaptureStarted calls
         * init.
         */
        FrameConfig() {
            captureTime = -1;
            seqId = -1;
            frameNumber = -1;
            shotId = -1;
            imageInfo = null;
        }

        FrameConfig(long seqCpt, long num, int id) {
            seqId = -1;
            imageInfo = null;
            this.captureTime = seqCpt;
            this.frameNumber = num;
            this.shotId = id;
        }

        protected boolean isInit() {
            // Any one field being set counts as initialized; for example, captureTime -1,
            // frameNumber 0, shotId -1 is initialized because frame numbers start at 0.
            return (captureTime > 0) || (frameNumber >= 0) || (shotId >= 0);
        }

        /**
         * Leaves seqId and any parked imageInfo unchanged.
         */
        public void init(long seqCpt, long num, int id) {
            this.captureTime = seqCpt;
            this.frameNumber = num;
            this.shotId = id;
        }
    }
}

/*
 * Keeps the last few seconds of camera video and microphone audio encoded in memory, and when a
 * capture session reports its still capture done, cuts a clip around that moment and writes it to
 * an MP4 file. Camera frames arrive as GL textures through processFrame. VideoRender draws them
 * onto an EGL window surface that wraps the AVC encoder's input surface, and the encoder output is
 * drained on the record thread into a time-limited frame list plus a key-frame list. The nested
 * AudioRecorder runs an asynchronous AAC encoder on its own thread and feeds a similar rolling
 * audio list. The clip is muxed on a single shared executor from the picked video frames and a
 * snapshot of the audio list.
 */
package com.syteza.camera.module.capture;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecInfo.CodecCapabilities;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.media.MediaRecorder;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.opengl.GLES30;
import android.opengl.Matrix;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;
import android.view.Surface;

import com.syteza.camera.data.Storage;
import com.syteza.camera.manager.MultiDisplayManager;
import com.syteza.camera.session.CaptureSession;
import com.syteza.camera.ui.gl.util.OpenglUtil;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public final class MotionVideoRecorder {
    private static final String TAG = "MotionVideoRecorder";
    /**
     * Shared by every instance, so muxing runs off the record thread and all saves run one after
     * another.
     */
    private static final Executor MOTION_VIDEO_SAVE_EXECUTOR =
            Executors.newSingleThreadExecutor();

    /**
     * The single thread on which prepare, start, stop, frame drawing and encoder draining run; the
     * EGL context made current in prepareEncoder is bound to this thread, so every GL and video
     * encoder call must be posted here.
     */
    private HandlerThread mRecordThread;
    private Handler mRecordHandler;

    // video configs
    private final static int FRAME_RATE = 30;
    /**
     * Key frame interval in seconds; at FRAME_RATE 30 this asks for roughly one key frame per 30
     * frames, which gives pickVideoFramesToSave several key frames to choose from inside the 3.5 s
     * cache.
     */
    private final static int IFRAME_INTERVAL = 1;
    // "keep most recent 3.5s" cache buffer
    private static final long CACHE_DURATION_US = 3500000L;
    // 0.6s
    private static final long PICK_THRESHOLD = 600_000L;
    // 2.5s
    private static final long SAVE_DURATION_US = 2500_000L;

    // video
    private volatile long startWhen = -1;
    /**
     * Created by prepareEncoder and released by releaseEncoder, both on the record thread; null
     * before prepare and after stop.
     */
    private MediaCodec mVideoEncoder;
    /**
     * Rolling cache of copied encoded frames in presentation order, kept near CACHE_DURATION_US by
     * addVideoBuffer; null until the first frame, and set back to null by start.
     */
    private LinkedList<EncodedBuffer> mVideoBuffers;
    /**
     * Reused for every dequeueOutputBuffer call, which is why EncodedBuffer copies its fields
     * instead of keeping it.
     */
    private MediaCodec.BufferInfo mVideoBufferInfo;
    /**
     * Sublist of a shallow clone of mVideoBuffers, chosen by pickVideoFramesToSave and read on the
     * save executor; because it comes from the clone, later trims of the live cache do not change
     * it.
     */
    private List<EncodedBuffer> mVideoBuffersToSave;
    /**
     * Taken from INFO_OUTPUT_FORMAT_CHANGED; the muxer's video track is built from it, so a save
     * needs the encoder to have reported its format first.
     */
    private MediaFormat mVideoFormat;
    private volatile boolean isPrepared = false;
    private volatile boolean isStarted = false;
    /**
     * Records a start that ran before the encoder existed, so the prepare task starts the encoder
     * itself once it is built.
     */
    private volatile boolean needStartInternal = false;

    // gl surface to receive frames
    private CodecInputSurface mInputSurface;
    /**
     * Created in the current EGL context with the orientation fixed for the whole recording.
     */
    private VideoRender mVideoRender;

    // audio
    private final AudioRecorder mAudioRecorder;
    /**
     * The audio list handed over by AudioRecorder when a save begins; saveMotionVideo empties it
     * while writing.
     */
    private LinkedList<EncodedBuffer> mAudioBuffersToSave;

    // mediaMuxer
    private int mVideoTrackIndex = -1;
    private int mAudioTrackIndex = -1;
    /**
     * Set while saveMotionVideo owns a muxer; a second call that sees it set returns at once.
     */
    private volatile boolean mMuxerStarted = false;

    // video
    private EncodedBuffer mVideoBufferWhenCaptureStarted;
    /**
     * Key frames among the cached video buffers, trimmed by the same duration rule; the clip has
     * to begin on one of them, and pickVideoFramesToSave chooses it relative to the buffer tagged
     * when the camera capture started.
     */
    private LinkedList<EncodedBuffer> mKeyFrameBuffers;

    // capture session
    private CaptureSession mMotionCaptureSession;
    /**
     * Holds the session whose clip is being written, so mMotionCaptureSession can be cleared and a
     * new session set while the save runs.
     */
    private CaptureSession mSavingCaptureSession;
    /**
     * True from the moment a pick succeeds until saveMotionVideo finishes, so only one clip is
     * picked and written at a time.
     */
    private volatile boolean isVideoSaving = false;

    /**
     * getLooper waits until the started thread has its looper, so the handler is ready when the
     * constructor returns; the audio recorder starts its own thread the same way.
     */
    public MotionVideoRecorder() {
        mRecordThread = new HandlerThread("MotionPhotoVideo");
        mRecordThread.start();
        Looper looper = mRecordThread.getLooper();
        if (looper != null) {
            mRecordHandler = new Handler(looper);
        }

        mAudioRecorder = new AudioRecorder();
    }

    /**
     * Posts encoder setup to the record thread so the EGL context is created and made current
     * there; sharing sharedContext makes the texture ids passed to processFrame usable in it.
     * Returns at once, and a second call while prepared does nothing.
     */
    public void prepare(EGLContext sharedContext, int width, int height,
                        boolean isFrontCamera) {
        mRecordHandler.post(() -> {
            if (isPrepared) return;

            prepareEncoder(width, height, sharedContext, isFrontCamera);
            // createEncoderByType failed; isPrepared stays false, so a later prepare tries again.
            if (mVideoEncoder == null) return;
            isPrepared = true;
            if (needStartInternal) {
                mVideoEncoder.start();
                isStarted = true;
                needStartInternal = false;
            }
        });
        Log.d(TAG, "prepare....");
    }

    /**
     * Ends both threads after the tasks already queued on them, so a stop posted just before still
     * runs; the encoders themselves are released only by that stop task.
     */
    public void release() {
        mRecordThread.quitSafely();
        mRecordThread = null;
        mRecordHandler = null;

        mAudioRecorder.release();
        Log.d(TAG, "release....");
    }

    /**
     * The caches are cleared and the encoder started on the record thread, while audio starts on
     * its own thread. isStarted becomes true only inside the posted task, so the early return
     * catches only a start that has already run.
     */
    public void start() {
        if (isStarted) return;

        // Posted to the same thread as prepare() and stop(), so a prepare() or stop() already
        // called runs first, and the caches are reset only after a pending stop has drained.
        mRecordHandler.post(() -> {
            startWhen = -1;
            mMotionCaptureSession = null;
            if (mVideoBuffers != null) {
                mVideoBuffers.clear();
                mVideoBuffers = null;
            }
            if (mVideoBuffersToSave != null) {
                mVideoBuffersToSave.clear();
                mVideoBuffersToSave = null;
            }
            if (mKeyFrameBuffers != null) {
                mKeyFrameBuffers.clear();
                mKeyFrameBuffers = null;
            }
            // The encoder is not built yet; the flag lets the pending or next prepare start it.
            if (!isPrepared) {
                needStartInternal = true;
                return;
            }
            mVideoEncoder.start();
            isStarted = true;
        });

        mAudioRecorder.start();

        Log.d(TAG, "start....");
    }

    /**
     * isStarted is cleared on the caller's thread so frame tasks already queued return early. A
     * session still waiting for its capture is told the video is complete because no clip will be
     * cut for it. The record thread then drains to end of stream and frees the encoder and GL
     * objects.
     */
    public void stop() {
        if (!isStarted) return;
        isStarted = false;

        if (mMotionCaptureSession != null &&
                !mMotionCaptureSession.isCaptureDone()) {
            mMotionCaptureSession.notifyMotionVideoComplete();
            mMotionCaptureSession = null;
        }

        mRecordHandler.post(() -> {
            // Stop the encoders
            drainVideoEncoder(true);
            // Also clears isPrepared, so after a stop a start only sets needStartInternal and the
            // encoder is started by the next prepare.
            releaseEncoder();
            isStarted = false;
        });

        mAudioRecorder.stop();

        Log.d(TAG, "stop....");
    }

    /**
     * The encoder is stopped before its input surface goes, and the GL program is deleted while
     * the EGL context is still current, before CodecInputSurface.release unbinds and destroys it.
     */
    private void releaseEncoder() {
        if (mVideoEncoder != null) {
            mVideoEncoder.stop();
            mVideoEncoder.release();
            mVideoEncoder = null;
            isStarted = false;
        }
        if (mVideoRender != null) {
            mVideoRender.onSurfaceDestroyed();
            mVideoRender = null;
        }
        if (mInputSurface != null) {
            mInputSurface.release();
            mInputSurface = null;
        }
        isPrepared = false;

        Log.d(TAG, "releaseEncoder");
    }

    /**
     * Each frame first drains ready output so the encoder has room, then draws the texture, stamps
     * it with nanoseconds since the first frame after start, and swaps to hand the frame to the
     * encoder.
     */
    public void processFrame(int texture) {
        mRecordHandler.post(() -> {
            if (!isStarted) return;
            // start resets startWhen, so the first frame of each recording gets time 0 and later
            // frames count from it.
            if (startWhen == -1) {
                startWhen = System.nanoTime();
            }
            drainVideoEncoder(false);

            mVideoRender.drawFrame(texture);

            long endWhen = System.nanoTime();

            // Example: a frame drawn 33,333,333 ns after the first gets that timestamp, which the
            // encoder reports as about 33,333 us.
            long durationNs = endWhen - startWhen;
            mInputSurface.setPresentationTime(durationNs);
            mInputSurface.swapBuffers();
        });
    }

    private void prepareEncoder(int width, int height,
                                EGLContext sharedContext, boolean isFrontCamera) {
        // Bit rate below is 0.22 bits per pixel per frame; for 1920 x 1080 at 30 fps that is 1920
        // * 30 * 1080 * 0.22, about 13,685,760 bit/s.
        Log.d(TAG, "prepareEncoder enter. width x height = " + width + " x  " + height);
        MediaFormat format = MediaFormat.createVideoFormat(
                MediaFormat.MIMETYPE_VIDEO_AVC, width, height);

        // Surface color format means frames are fed by GL through createInputSurface instead of
        // through input byte buffers.
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(
                MediaFormat.KEY_BIT_RATE,
                (int) (width * FRAME_RATE * height * (0.22f)));
        format.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, IFRAME_INTERVAL);

        try {
            mVideoEncoder = MediaCodec.createEncoderByType(
                    MediaFormat.MIMETYPE_VIDEO_AVC);
        } catch (IOException e) {
            Log.e(TAG, e.getMessage());
            return;
        }

        mVideoEncoder.configure(format, null, null,
                MediaCodec.CONFIGURE_FLAG_ENCODE);
        mVideoBufferInfo = new MediaCodec.BufferInfo();
        // createInputSurface must come after configure and before the encoder is started, which
        // start or the prepare task does later.
        mInputSurface = new CodecInputSurface(mVideoEncoder.createInputSurface(), sharedContext);
        // Binds the new context and surface to the record thread; every later draw and swap
        // depends on this, which is why prepare posts this work there.
        mInputSurface.makeCurrent();
        mVideoRender = new VideoRender(isFrontCamera);
        // Compiles the shader program now, while the encoder's context is current.
        mVideoRender.onSurfaceCreated();

        Log.d(TAG, "prepareEncoder");
    }

    /**
     * With endOfStream false, takes every output buffer that is ready and returns at the first 10
     * ms timeout; with true, signals end of input and keeps waiting until the END_OF_STREAM
     * buffer, so it can block. Each real frame is copied into the cache, and before it is added a
     * finished capture triggers the clip pick and save.
     */
    private void drainVideoEncoder(boolean endOfStream) {
        if (mVideoEncoder == null) {
            return;
        }

        // endOfStream
        if (endOfStream) {
            try {
                mVideoEncoder.signalEndOfInputStream();
            } catch (IllegalStateException e) {
                Log.e(TAG, e.getMessage());
                // When signalling end of input fails, nothing is drained.
                return;
            }
        }
        // The legacy output buffer array is indexed by the dequeued index and fetched again on
        // INFO_OUTPUT_BUFFERS_CHANGED.
        ByteBuffer[] encoderOutputBuffers = mVideoEncoder.getOutputBuffers();
        // Drain the encoder.
        while (true) {
            int encoderOutputBufferIndex = mVideoEncoder.dequeueOutputBuffer(
                    mVideoBufferInfo, 10000);
            if (encoderOutputBufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                // no output available yet
                if (!endOfStream) {
                    break;      // out of while
                }
            } else if (encoderOutputBufferIndex ==
                    MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                // not expected for an encoder
                encoderOutputBuffers = mVideoEncoder.getOutputBuffers();
            } else if (encoderOutputBufferIndex ==
                    MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // Arrives before the first frame and carries the codec configuration the muxer
                // needs for the video track.
                mVideoFormat = mVideoEncoder.getOutputFormat();
                Log.d(TAG, "video format changed");
            } else if (encoderOutputBufferIndex < 0) {
                Log.w(TAG, "unexpected result from encoder.dequeueOutputBuffer: " +
                        encoderOutputBufferIndex);
            } else {
                ByteBuffer encoderOutputBuffer =
                        encoderOutputBuffers[encoderOutputBufferIndex];
                if (encoderOutputBuffer == null) {
                    throw new RuntimeException("encoderOutputBuffer " +
                            encoderOutputBufferIndex + " was null");
                }

                // Codec config data is not a frame; setting its size to 0 keeps it out of the
                // cache, and the muxer gets it from mVideoFormat instead.
                if ((mVideoBufferInfo.flags &
                        MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    mVideoBufferInfo.size = 0;
                }

                if (mVideoBufferInfo.size != 0) {
                    // Position and limit bound the buffer to this frame, so EncodedBuffer copies
                    // exactly info.size bytes.
                    encoderOutputBuffer.position(mVideoBufferInfo.offset);
                    encoderOutputBuffer.limit(mVideoBufferInfo.offset + mVideoBufferInfo.size);

                    // The pick is tried on each frame once the session reports its capture done.
                    // If it returns false (no tagged buffer yet, or no key frame early enough), it
                    // is tried again on the next frame. On success the session moves to
                    // mSavingCaptureSession and the tag is cleared, so a new session and a new tag
                    // can follow.
                    if (!isVideoSaving && mMotionCaptureSession != null
                            && mMotionCaptureSession.isCaptureDone()) {
                        if (pickVideoFramesToSave()) {
                            isVideoSaving = true;
                            mSavingCaptureSession = mMotionCaptureSession;
                            mMotionCaptureSession = null;
                            mVideoBufferWhenCaptureStarted = null;
                            MOTION_VIDEO_SAVE_EXECUTOR.execute(this::saveMotionVideo);
                        }
                    }
                    // The frame that triggered the save is added after the pick, so it is not part
                    // of the clip.
                    addVideoBuffer(encoderOutputBuffer, mVideoBufferInfo);
                }
                // release the output buffer
                mVideoEncoder.releaseOutputBuffer(encoderOutputBufferIndex, false);
                // Only a drain that signalled end of input expects this flag; the loop exits
                // either way.
                if ((mVideoBufferInfo.flags &
                        MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    if (!endOfStream) {
                        Log.w(TAG, "reached end of stream unexpectedly");
                    }
                    break;      // out of while
                }
            }
        }
    }

    /**
     * A session whose capture is still in progress is kept, so only one capture is tagged at a
     * time; a new session replaces the current one only once the current one reports its capture
     * done.
     */
    public void setCaptureSession(CaptureSession session) {
        if (mMotionCaptureSession != null && !mMotionCaptureSession.isCaptureDone()) return;

        mMotionCaptureSession = session;
    }

    ///////////////////////////////////////////////////////////////////////////
    //////////////////////////////////CACHE////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////
    private void addVideoBuffer(ByteBuffer encoderOutputBuffer, MediaCodec.BufferInfo bufferInfo) {
        // Created lazily on the first frame after start, which set the list to null.
        if (mVideoBuffers == null) {
            mVideoBuffers = new LinkedList<>();
        }

        // remove older buffer
        try {
            // getFirst throws NoSuchElementException on an empty list, which happens only for the
            // first frame. At most one buffer is dropped per call, so with one frame in and one
            // out the window stays near 3.5 s; e.g. first at 0 and last at 3,500,000 us gives a
            // diff of 3.5 s and drops the first.
            EncodedBuffer bufferFirst = mVideoBuffers.getFirst();
            EncodedBuffer bufferLast = mVideoBuffers.getLast();

            if (bufferFirst != null && bufferLast != null) {
                long diff = bufferLast.bufferInfo.presentationTimeUs -
                        bufferFirst.bufferInfo.presentationTimeUs;
                if (diff >= CACHE_DURATION_US) {
                    mVideoBuffers.removeFirst();
                }
            }
        } catch (NoSuchElementException e) {
            Log.w(TAG, "no encoded video yet");
        }

        // A copy is needed because the codec buffer is released right after this call returns.
        EncodedBuffer newBuffer = new EncodedBuffer(encoderOutputBuffer, bufferInfo);
        mVideoBuffers.add(newBuffer);

        // get capture started video buffer
        if (mVideoBufferWhenCaptureStarted == null &&
                mMotionCaptureSession != null &&
                mMotionCaptureSession.isCameraCaptureStarted()) {
            // The first frame encoded after the camera reports the capture started becomes the
            // anchor the clip is cut around.
            mVideoBufferWhenCaptureStarted = newBuffer;
            Log.d(TAG, "capture started presentationTimeUs = " +
                    mVideoBufferWhenCaptureStarted.bufferInfo.presentationTimeUs);
        }

        // cache key frames
        if ((bufferInfo.flags
                & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0) {
            if (mKeyFrameBuffers == null) {
                mKeyFrameBuffers = new LinkedList<>();
            }
            // The same buffer object is shared with mVideoBuffers, so pickVideoFramesToSave can
            // match it there by presentation time.
            mKeyFrameBuffers.add(newBuffer);
            Log.d(TAG,
                    "presentationTimeUs " + newBuffer.bufferInfo.presentationTimeUs +
                            " key frame buffer added!");

            long diff = mKeyFrameBuffers.getLast().bufferInfo.presentationTimeUs -
                    mKeyFrameBuffers.getFirst().bufferInfo.presentationTimeUs;
            // Same one-out rule as the frame cache; at one key frame per second the list holds
            // about four or five entries.
            if (diff >= CACHE_DURATION_US) {
                mKeyFrameBuffers.removeFirst();
            }
        }
    }

    /**
     * Cuts the clip to start at the latest key frame lying strictly before the anchor minus
     * PICK_THRESHOLD, and to run about SAVE_DURATION_US from there. Returns true once
     * mVideoBuffersToSave is set, or false so the caller retries on a later frame.
     */
    private boolean pickVideoFramesToSave() {
        // A capture that started and finished between two encoded frames has no buffer tagged
        // yet: addVideoBuffer tags the next one, and the pick waits for it.
        if (isVideoSaving || mVideoBufferWhenCaptureStarted == null) return false;

        EncodedBuffer firstKeyFrameBufferToReserve = null;

        // Example: capture starts at 5,000,000 us, so the key frame wanted lies before
        // 4,400,000 us.
        long firstImageTimestamp = mVideoBufferWhenCaptureStarted.bufferInfo.presentationTimeUs;
        long expectKeyFrameTimeStamp = firstImageTimestamp - PICK_THRESHOLD;
        // The anchor is within the first 0.6 s of the recording, so everything cached except the
        // newest buffer becomes the clip.
        if (expectKeyFrameTimeStamp < 0) {
            mVideoBuffersToSave = ((LinkedList<EncodedBuffer>) mVideoBuffers
                    .clone()).subList(0, mVideoBuffers.size() - 1);
            return true;
        }

        Log.d(TAG, "expected Key Frame PresentationTime = " + expectKeyFrameTimeStamp);

        // Starts the search with the distance to the oldest cached key frame. Example: key frames
        // at 3,000,000, 4,000,000 and 5,000,000 us with target 4,400,000 give diffs of 1,400,000
        // then 400,000, the loop stops at 5,000,000, and 4,000,000 is picked.
        long minVideoPresentTimeDiff
                = expectKeyFrameTimeStamp - mKeyFrameBuffers.getFirst().bufferInfo.presentationTimeUs;
        for (EncodedBuffer buffer : mKeyFrameBuffers) {
            Log.d(TAG, "current key frame presentationTimeUs = " + buffer.bufferInfo.presentationTimeUs);
            // The list is in time order, so the first key frame after the target ends the search.
            if (buffer.bufferInfo.presentationTimeUs > expectKeyFrameTimeStamp) {
                break;
            }

            long presentTimeDiff = expectKeyFrameTimeStamp - buffer.bufferInfo.presentationTimeUs;
            // A diff of 0 is excluded, so a key frame exactly at the target is not chosen; ties
            // with the minimum replace it, so the later of equal candidates wins.
            if (presentTimeDiff > 0 && presentTimeDiff <= minVideoPresentTimeDiff) {
                firstKeyFrameBufferToReserve = buffer;
                minVideoPresentTimeDiff = presentTimeDiff;
            }
        }

        if (firstKeyFrameBufferToReserve != null) {
            Log.d(TAG, "picked first key frame presentationTimeUs = " +
                    firstKeyFrameBufferToReserve.bufferInfo.presentationTimeUs);
        } else {
            // No cached key frame lies before the target, so nothing can be cut yet.
            return false;
        }

        int indexFirstBufferToSave = 0;
        // The key frame is found in the frame cache by matching presentation time; if no match
        // exists the index stays 0.
        for (int i = 0; i < mVideoBuffers.size(); ++i) {
            if (mVideoBuffers.get(i).bufferInfo.presentationTimeUs ==
                    firstKeyFrameBufferToReserve.bufferInfo.presentationTimeUs) {
                indexFirstBufferToSave = i;
                break;
            }
        }

        // The end is the first frame at least 2.5 s after the start, or the newest frame if the
        // cache does not reach that far. Since the pick runs when the capture finishes, a capture
        // that finishes early gives a shorter clip.
        int indexLastBufferToSave = mVideoBuffers.size() - 1;
        for (int i = indexFirstBufferToSave; i < mVideoBuffers.size(); ++i) {
            long diff = mVideoBuffers.get(i).bufferInfo.presentationTimeUs -
                    mVideoBuffers.get(indexFirstBufferToSave).bufferInfo.presentationTimeUs;
            if (diff >= SAVE_DURATION_US) {
                indexLastBufferToSave = i;
                break;
            }
        }

        // Logged only; e.g. start 4,000,000 and end 6,500,000 give 2,500,000, and the end frame
        // itself is left out because subList's end is exclusive.
        long durationToSave = mVideoBuffers.get(indexLastBufferToSave).bufferInfo.presentationTimeUs -
                mVideoBuffers.get(indexFirstBufferToSave).bufferInfo.presentationTimeUs;
        Log.d(TAG, "durationToSave = " + durationToSave);

        // The clone is shallow: the EncodedBuffer objects are shared with the live cache, but
        // nothing changes them after they are built.
        mVideoBuffersToSave = ((LinkedList<EncodedBuffer>) mVideoBuffers
                .clone()).subList(indexFirstBufferToSave, indexLastBufferToSave);

        return true;
    }

    /**
     * Runs on the save executor. Both tracks are added before start because MediaMuxer accepts no
     * tracks after that, and the orientation hint matches the clip to the photo's JPEG
     * orientation. At the end the session is notified and isVideoSaving is cleared, so the record
     * thread may pick the next clip.
     */
    private void saveMotionVideo() {
        if (mMuxerStarted) {
            return;
        }

        MediaMuxer mediaMuxer;
        try {
            // Every save writes to the single path from Storage.
            mediaMuxer = new MediaMuxer(Storage.MOTION_VIDEO_PATH, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        } catch (IOException e) {
            throw new RuntimeException("MediaMuxer creation failed", e);
        }

        mVideoTrackIndex = mediaMuxer.addTrack(mVideoFormat);
        // The audio track uses the format the AAC encoder reported through onOutputFormatChanged.
        mAudioTrackIndex = mediaMuxer.addTrack(mAudioRecorder.getAudioFormat());

        mediaMuxer.setOrientationHint(mSavingCaptureSession.getJpegOrientation());
        mediaMuxer.start();
        mMuxerStarted = true;

        // dump video
        Iterator<EncodedBuffer> iterator = mVideoBuffersToSave.iterator();
        while (iterator.hasNext()) {
            EncodedBuffer buffer = iterator.next();
            mediaMuxer.writeSampleData(mVideoTrackIndex, buffer.encodedData, buffer.bufferInfo);
        }
        // Clearing the sublist removes those frames from the cloned list only, not from the live
        // cache.
        mVideoBuffersToSave.clear();

        // Takes the entire rolling audio cache, up to about 3.5 s, rather than the span of the
        // video clip; the recorder then starts a fresh list.
        mAudioBuffersToSave = mAudioRecorder.getAudioBuffersToSave();
        while (!mAudioBuffersToSave.isEmpty()) {
            EncodedBuffer buffer = mAudioBuffersToSave.remove();
            mediaMuxer.writeSampleData(mAudioTrackIndex, buffer.encodedData, buffer.bufferInfo);
        }

        mediaMuxer.stop();
        mediaMuxer.release();
        mMuxerStarted = false;

        // Gives the session its completion signal now that the file is finished.
        mSavingCaptureSession.notifyMotionVideoComplete();
        mSavingCaptureSession = null;

        isVideoSaving = false;
    }

    /**
     * Holds a private copy of one encoded sample, since the codec reuses its buffer and the shared
     * BufferInfo after release. Example: a sample at offset 16 with size 4000 becomes a 4000-byte
     * heap buffer whose info has offset 0 and size 4000.
     */
    private static class EncodedBuffer {
        ByteBuffer encodedData;
        MediaCodec.BufferInfo bufferInfo;

        public EncodedBuffer(ByteBuffer byteBuffer, MediaCodec.BufferInfo bufferInfo) {
            encodedData = ByteBuffer.allocate(byteBuffer.remaining());
            encodedData.put(byteBuffer);
            // flip sets position 0 and limit to the copied length, ready for writeSampleData.
            encodedData.flip();

            this.bufferInfo = new MediaCodec.BufferInfo();
            this.bufferInfo.set(0, bufferInfo.size,
                    bufferInfo.presentationTimeUs, bufferInfo.flags);
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    ////////////////////////////////AUDIO////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////
    private static final class AudioRecorder {
        /**
         * The thread where start and stop run, so prepare, startRecording and the encoder release
         * never overlap.
         */
        private HandlerThread mAudioThread;
        private Handler mAudioThreadHandler;

        private MediaCodec mAudioEncoder;
        private MediaFormat mAudioFormat;
        private int mBufferSize;
        private AudioRecord mAudioRecord;
        /**
         * 48 kHz stereo 16-bit PCM, encoded to AAC-LC at 128 kbit/s.
         */
        private final static int sampleRate = 48_000;
        private final static int channelConfig = AudioFormat.CHANNEL_IN_STEREO;
        private final static int channelCount = 2;
        private final static int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
        private final static int audioRate = 128_000;
        /**
         * Base for audio presentation times, taken just before the encoder starts.
         */
        private long startWhen = -1;
        private boolean isAudioRecording = false;

        /**
         * Rolling encoded audio cache; guarded by mAudioBufferLock because the codec callback adds
         * to it while the save executor takes it.
         */
        private LinkedList<EncodedBuffer> mAudioBuffers;
        private LinkedList<EncodedBuffer> mAudioBuffersToSave;
        private final Object mAudioBufferLock = new Object();

        private boolean isPrepared = false;

        public AudioRecorder() {
            mAudioThread = new HandlerThread("MotionPhotoAudio");
            mAudioThread.start();
            Looper looper = mAudioThread.getLooper();
            if (looper != null) {
                mAudioThreadHandler = new Handler(looper);
            }
        }

        /**
         * Builds the AAC encoder in asynchronous mode; the callback is set before configure, as
         * that mode requires. The AudioRecord reads from the camcorder source with a buffer twice
         * the minimum size.
         */
        private void prepare() {
            MediaFormat format = MediaFormat.createAudioFormat(
                    MediaFormat.MIMETYPE_AUDIO_AAC, sampleRate, channelCount);
            format.setInteger(
                    MediaFormat.KEY_AAC_PROFILE,
                    MediaCodecInfo.CodecProfileLevel.AACObjectLC);
            format.setInteger(MediaFormat.KEY_BIT_RATE, audioRate);

            try {
                mAudioEncoder = MediaCodec.createEncoderByType(
                        MediaFormat.MIMETYPE_AUDIO_AAC);
            } catch (IOException e) {
                // A failure to create the encoder is thrown on the audio thread.
                throw new RuntimeException(e);
            }
            mAudioEncoder.setCallback(mAudioCodecCallback);
            mAudioEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);

            mBufferSize = 2 * AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat);
            mAudioRecord = new AudioRecord(
                    MediaRecorder.AudioSource.CAMCORDER,
                    sampleRate, channelConfig, audioFormat, mBufferSize);
            isPrepared = true;
        }

        /**
         * Prepares lazily; stop clears isPrepared, so each start after a stop builds a new encoder
         * and AudioRecord. Dropping the audio cache keeps a clip from getting audio from an
         * earlier recording.
         */
        public void start() {
            mAudioThreadHandler.post(() -> {
                if (!isPrepared) prepare();
                mAudioBuffers = null;
                if (mAudioRecord != null) {
                    isAudioRecording = true;
                    mAudioRecord.startRecording();
                }
                if (mAudioEncoder != null) {
                    // Setting startWhen just before the encoder starts makes the first input
                    // buffers' times begin near 0.
                    startWhen = System.nanoTime();
                    mAudioEncoder.start();
                }
            });
        }

        /**
         * Stops and releases encoder and recorder on the audio thread and clears isPrepared so the
         * next start rebuilds them.
         */
        public void stop() {
            mAudioThreadHandler.post(() -> {
                startWhen = -1;
                isAudioRecording = false;
                if (mAudioEncoder != null) {
                    mAudioEncoder.stop();
                    mAudioEncoder.release();
                    mAudioEncoder = null;
                }
                if (mAudioRecord != null) {
                    mAudioRecord.stop();
                    mAudioRecord.release();
                    mAudioRecord = null;
                }
                isPrepared = false;
            });
        }

        /**
         * Ends the audio thread after its queued start or stop tasks.
         */
        public void release() {
            mAudioThread.quitSafely();
            mAudioThread = null;
            mAudioThreadHandler = null;
        }

        /**
         * Each free input buffer is filled by a blocking AudioRecord read and queued with
         * microseconds since startWhen; e.g. a read finishing 20,000,000 ns after start is stamped
         * 20,000 us. Once isAudioRecording is false the buffer is marked end of stream.
         */
        private final MediaCodec.Callback mAudioCodecCallback = new MediaCodec.Callback() {
            @Override
            public void onInputBufferAvailable(MediaCodec mediaCodec, int index) {
                ByteBuffer inputBuffer = mediaCodec.getInputBuffer(index);
                mediaCodec.queueInputBuffer(index, 0,
                        mAudioRecord.read(inputBuffer, mBufferSize),
                        (System.nanoTime() - startWhen) / 1000,
                        !isAudioRecording ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
            }

            @Override
            public void onOutputBufferAvailable(MediaCodec mediaCodec,
                                                int i,
                                                MediaCodec.BufferInfo bufferInfo) {
                // Only the position is moved to the offset; the data is copied under the lock
                // because getAudioBuffersToSave swaps the list from the save executor.
                ByteBuffer outputBuffer = mediaCodec.getOutputBuffer(i);
                outputBuffer.position(bufferInfo.offset);
                synchronized (mAudioBufferLock) {
                    addAudioBuffer(outputBuffer, bufferInfo);
                }
                mediaCodec.releaseOutputBuffer(i, false);
            }

            @Override
            public void onError(MediaCodec mediaCodec,
                                MediaCodec.CodecException e) {
                Log.e(TAG, "audio codec error");
                Log.e(TAG, e.getMessage());
            }

            @Override
            public void onOutputFormatChanged(MediaCodec mediaCodec,
                                              MediaFormat format) {
                Log.d(TAG, "audio format changed");
                // Stored for getAudioFormat, which the muxer uses for its audio track.
                mAudioFormat = format;
            }
        };

        public MediaFormat getAudioFormat() {
            return mAudioFormat;
        }

        /**
         * Swaps out the whole cache under the lock and returns it; with nothing recorded yet it
         * returns an empty list, so the clip gets no audio samples. The next callback starts a new
         * list.
         */
        public LinkedList<EncodedBuffer> getAudioBuffersToSave() {
            synchronized (mAudioBufferLock) {
                mAudioBuffersToSave = mAudioBuffers != null ? mAudioBuffers : new LinkedList<>();
                mAudioBuffers = null;
            }
            return mAudioBuffersToSave;
        }

        /**
         * Runs with mAudioBufferLock held by the callback; same lazy creation and one-out trim
         * rule as addVideoBuffer.
         */
        private void addAudioBuffer(ByteBuffer encoderOutputBuffer, MediaCodec.BufferInfo bufferInfo) {
            if (mAudioBuffers == null) {
                mAudioBuffers = new LinkedList<>();
            }

            // remove older buffer
            try {
                EncodedBuffer bufferFirst = mAudioBuffers.getFirst();
                EncodedBuffer bufferLast = mAudioBuffers.getLast();

                if (bufferFirst != null && bufferLast != null) {
                    long diff = bufferLast.bufferInfo.presentationTimeUs -
                            bufferFirst.bufferInfo.presentationTimeUs;
                    if (diff >= CACHE_DURATION_US) {
                        mAudioBuffers.removeFirst();
                    }
                }
            } catch (NoSuchElementException e) {
                Log.w(TAG, "no encoded audio yet");
            }

            EncodedBuffer newBuffer = new EncodedBuffer(encoderOutputBuffer, bufferInfo);
            mAudioBuffers.add(newBuffer);
        }

    }

    ///////////////////////////////////////////////////////////////////////////
    ///////////////////////////VideoRender////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////
    private static class VideoRender {
        private static final String TAG = "VideoRender";
        private static final int FLOAT_SIZE_BYTES = 4;
        /**
         * Each vertex is 5 floats, 20 bytes: X, Y, Z then U, V. The UV offset 3 counts floats
         * because it is applied through FloatBuffer.position.
         */
        private static final int TRIANGLE_VERTICES_DATA_STRIDE_BYTES = 5 * FLOAT_SIZE_BYTES;
        private static final int TRIANGLE_VERTICES_DATA_POS_OFFSET = 0;
        private static final int TRIANGLE_VERTICES_DATA_UV_OFFSET = 3;
        private final float[] mMVPMatrix = new float[16];

        /**
         * A full-screen quad in clip space, with texture coordinates spanning the whole texture.
         */
        private final float[] mTriangleVerticesData = {
                // X, Y, Z, U, V
                -1.0f, 1.0f, 0.0f, 0.f, 1.f,
                -1.0f, -1.0f, 0.0f, 0.f, 0.f,
                1.0f, -1.0f, 0.0f, 1.f, 0.f,
                1.0f, 1.0f, 0.0f, 1.f, 1.f,
        };
        private FloatBuffer mTriangleVertices;

        /**
         * Two triangles, (0,1,3) and (1,2,3), cover the quad and share the diagonal from vertex 1
         * to vertex 3.
         */
        private final int[] drawOrder = {0, 1, 3, 1, 2, 3};
        private IntBuffer drawOrderBuffer;

        private int mProgram;
        private int muMVPMatrixHandle;
        /**
         * The attribute values must match the layout locations in VERTEX_SHADER.
         */
        private static final int maPositionHandle = 1;
        private static final int maTextureHandle = 2;

        private static final String VERTEX_SHADER =
                "#version 300 es\n" +
                        "\n" +
                        "uniform mat4 uMVPMatrix;\n" +
                        "layout(location = 1) in vec4 aPosition;\n" +
                        "layout(location = 2) in vec4 aTextureCoord;\n" +
                        "out vec2 vTextureCoord;\n" +
                        "void main() {\n" +
                        "    gl_Position = uMVPMatrix * aPosition;\n" +
                        "    vTextureCoord = aTextureCoord.xy;\n" +
                        "}\n";
        private static final String FRAGMENT_SHADER =
                "#version 300 es\n" +
                        "\n" +
                        "precision mediump float;\n" +
                        "in vec2 vTextureCoord;\n" +
                        "uniform sampler2D sTexture;\n" +
                        "out vec4 fragColor;\n" +
                        "void main() {\n" +
                        "    fragColor = texture(sTexture, vTextureCoord);\n" +
                        "}\n";

        /**
         * The buffers are direct and in native order because GL reads them from native memory. The
         * matrix is fixed here: in portrait it rotates 90 degrees about Z, in opposite directions
         * for front and back cameras; in landscape at screen rotation 270 it rotates 180;
         * otherwise it is the identity.
         */
        public VideoRender(boolean isFrontCamera) {
            mTriangleVertices = ByteBuffer.allocateDirect(
                            mTriangleVerticesData.length * FLOAT_SIZE_BYTES)
                    .order(ByteOrder.nativeOrder())
                    .asFloatBuffer();
            mTriangleVertices.put(mTriangleVerticesData).position(0);

            // Integer.SIZE / 8 is 4 bytes per index, 24 bytes for six; put leaves the position at
            // the end, so drawFrame rewinds it before drawing.
            drawOrderBuffer = ByteBuffer.allocateDirect(
                            drawOrder.length *
                                    Integer.SIZE / 8)
                    .order(ByteOrder.nativeOrder())
                    .asIntBuffer()
                    .put(drawOrder);

            Matrix.setIdentityM(mMVPMatrix, 0);

            // portrait mode
            if (!MultiDisplayManager.isLandscapeScreen()) {
                Matrix.rotateM(mMVPMatrix, 0,
                        isFrontCamera ? -90.0f : 90.0f,
                        0, 0, 1f);
            } else if (MultiDisplayManager.getScreenRotationDegree() == 270) {
                Matrix.rotateM(mMVPMatrix, 0, 180.0f, 0, 0, 1f);
            }
        }

        /**
         * Needs the encoder's context current and onSurfaceCreated already run; the texture is
         * bound to GL_TEXTURE_2D and read through a sampler2D.
         */
        public void drawFrame(int texture) {
            checkGlError("drawFrame start");

            // Clear the surface.
            GLES30.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
            GLES30.glClear(GLES30.GL_DEPTH_BUFFER_BIT | GLES30.GL_COLOR_BUFFER_BIT);

            // Select the program.
            GLES30.glUseProgram(mProgram);
            checkGlError("glUseProgram");

            // Set the texture.
            GLES30.glActiveTexture(GLES30.GL_TEXTURE0);
            GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, texture);

            // Enable the "aPosition" vertex attribute.
            mTriangleVertices.position(TRIANGLE_VERTICES_DATA_POS_OFFSET);
            // The client-side pointer is taken from the buffer's current position, so the position
            // is set to the attribute's first float just before each call.
            GLES30.glVertexAttribPointer(maPositionHandle, 3, GLES30.GL_FLOAT, false,
                    TRIANGLE_VERTICES_DATA_STRIDE_BYTES, mTriangleVertices);
            checkGlError("glVertexAttribPointer maPosition");
            GLES30.glEnableVertexAttribArray(maPositionHandle);
            checkGlError("glEnableVertexAttribArray maPositionHandle");

            // Enable the "aTextureCoord" vertex attribute.
            mTriangleVertices.position(TRIANGLE_VERTICES_DATA_UV_OFFSET);
            // Position 3 makes this attribute start at U of the first vertex and step 5 floats per
            // vertex.
            GLES30.glVertexAttribPointer(maTextureHandle, 2, GLES30.GL_FLOAT, false,
                    TRIANGLE_VERTICES_DATA_STRIDE_BYTES, mTriangleVertices);
            checkGlError("glVertexAttribPointer maTextureHandle");
            GLES30.glEnableVertexAttribArray(maTextureHandle);
            checkGlError("glEnableVertexAttribArray maTextureHandle");

            // Set the MVP matrix.
            GLES30.glUniformMatrix4fv(muMVPMatrixHandle, 1, false, mMVPMatrix, 0);

            // Draw the rect.
            drawOrderBuffer.position(0);
            // Six unsigned int indices from a client-side buffer.
            GLES30.glDrawElements(GLES30.GL_TRIANGLES, drawOrder.length, GLES30.GL_UNSIGNED_INT, drawOrderBuffer);
            checkGlError("glDrawArrays");

            // Unbind the texture.
            GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, 0);
        }

        /**
         * Must run with the context current. Only the matrix uniform is looked up, because the
         * attribute locations are fixed by the shader layout.
         */
        public void onSurfaceCreated() {
            mProgram = OpenglUtil.loadProgram(
                    VERTEX_SHADER,
                    FRAGMENT_SHADER);
            if (mProgram == 0) {
                throw new RuntimeException("failed creating program");
            }
            muMVPMatrixHandle = GLES30.glGetUniformLocation(mProgram, "uMVPMatrix");
        }

        /**
         * Deletes the program in the current context, so it runs before the EGL context is
         * destroyed.
         */
        public void onSurfaceDestroyed() {
            GLES30.glDeleteProgram(mProgram);
            mProgram = 0;
            if (mTriangleVertices != null) {
                mTriangleVertices.clear();
                mTriangleVertices = null;
            }
            if (drawOrderBuffer != null) {
                drawOrderBuffer.clear();
                drawOrderBuffer = null;
            }
        }

        /**
         * Throws on the first pending error, so at most one error is logged per call.
         */
        public void checkGlError(String op) {
            int error;
            while ((error = GLES30.glGetError()) != GLES30.GL_NO_ERROR) {
                Log.e(TAG, op + ": glError " + error);
                throw new RuntimeException(op + ": glError " + error);
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    //////////////////////////CodecInputSurface////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////
    private static class CodecInputSurface {
        /**
         * Start as the EGL "no" values, so release skips the EGL calls if setup never got a
         * display.
         */
        private EGLDisplay mEGLDisplay = EGL14.EGL_NO_DISPLAY;
        private EGLContext mEGLContext = EGL14.EGL_NO_CONTEXT;
        private EGLSurface mEGLSurface = EGL14.EGL_NO_SURFACE;

        private Surface mSurface;

        /**
         * A null surface is refused before any EGL work starts.
         */
        public CodecInputSurface(Surface surface, EGLContext shared_context) {
            if (surface == null) {
                throw new NullPointerException();
            }
            mSurface = surface;
            eglSetup(shared_context);
        }

        /**
         * Prepares EGL.  We want a GLES 3.0 context and a surface that supports recording.
         */
        private void eglSetup(EGLContext sharedContext) {
            mEGLDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
            if (mEGLDisplay == EGL14.EGL_NO_DISPLAY) {
                throw new RuntimeException("unable to get EGL14 display");
            }
            int[] version = new int[2];
            // eglInitialize writes the EGL major and minor version into version[0] and version[1].
            if (!EGL14.eglInitialize(mEGLDisplay, version, 0, version, 1)) {
                throw new RuntimeException("unable to initialize EGL14");
            }

            // Configure context for OpenGL ES 3.0.
            int[] attribList = {
                    EGL14.EGL_RED_SIZE, 8,
                    EGL14.EGL_GREEN_SIZE, 8,
                    EGL14.EGL_BLUE_SIZE, 8,
                    EGL14.EGL_ALPHA_SIZE, 8,
                    EGL14.EGL_RENDERABLE_TYPE, EGLExt.EGL_OPENGL_ES3_BIT_KHR,
                    0x3142, 1, // EGL_RECORDABLE_ANDROID
                    EGL14.EGL_NONE
            };
            EGLConfig[] configs = new EGLConfig[1];
            int[] numConfigs = new int[1];
            // Asks for a single matching config; a failure is caught by the eglGetError check
            // below.
            EGL14.eglChooseConfig(mEGLDisplay, attribList, 0, configs, 0, configs.length,
                    numConfigs, 0);
            checkEglError("eglCreateContext RGB888+recordable ES3");

            // Configure EGL context for OpenGL ES 3.0.
            int[] attrib_list = {
                    EGL14.EGL_CONTEXT_CLIENT_VERSION, 3,
                    EGL14.EGL_NONE
            };
            // Sharing sharedContext makes the camera's texture ids valid in this context.
            mEGLContext = EGL14.eglCreateContext(mEGLDisplay, configs[0],
                                sharedContext,
                                attrib_list, 0);
            checkEglError("eglCreateContext");
            int[] surfaceAttribs = {
                    EGL14.EGL_NONE
            };
            // A window surface over the encoder's input surface: every swap on it hands one frame
            // to the encoder.
            mEGLSurface = EGL14.eglCreateWindowSurface(mEGLDisplay, configs[0], mSurface,
                    surfaceAttribs, 0);
            checkEglError("eglCreateWindowSurface");
        }

        /**
         * Discard all resources held by this class, notably the EGL context.  Also releases the
         * Surface that was passed to our constructor.
         */
        public void release() {
            // Unbinds before destroying the surface and context, and terminates the display last.
            if (mEGLDisplay != EGL14.EGL_NO_DISPLAY) {
                EGL14.eglMakeCurrent(mEGLDisplay,
                        EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
                EGL14.eglDestroySurface(mEGLDisplay, mEGLSurface);
                EGL14.eglDestroyContext(mEGLDisplay, mEGLContext);
                EGL14.eglReleaseThread();
                EGL14.eglTerminate(mEGLDisplay);
            }

            // Also releases the surface the encoder created through createInputSurface.
            mSurface.release();

            mEGLDisplay = EGL14.EGL_NO_DISPLAY;
            mEGLContext = EGL14.EGL_NO_CONTEXT;
            mEGLSurface = EGL14.EGL_NO_SURFACE;

            mSurface = null;
        }

        /**
         * Makes our EGL context and surface current.
         */
        public void makeCurrent() {
            EGL14.eglMakeCurrent(mEGLDisplay, mEGLSurface, mEGLSurface, mEGLContext);
            checkEglError("eglMakeCurrent");
        }

        /**
         * Calls eglSwapBuffers.  Use this to "publish" the current frame.
         */
        public boolean swapBuffers() {
            // Must follow setPresentationTime, which applies to the frame this swap submits.
            boolean result = EGL14.eglSwapBuffers(mEGLDisplay, mEGLSurface);
            checkEglError("eglSwapBuffers");
            return result;
        }

        /**
         * Sends the presentation time stamp to EGL.
         */
        public void setPresentationTime(long nsecs) {
            // Takes nanoseconds, which become that frame's presentation time in the encoder
            // output.
            EGLExt.eglPresentationTimeANDROID(mEGLDisplay, mEGLSurface, nsecs);
            checkEglError("eglPresentationTimeANDROID");
        }

        /**
         * Checks for EGL errors.
         */
        private void checkEglError(String msg) {
            int error;
            // Reads only the latest EGL error, so one check reports at most one error.
            if ((error = EGL14.eglGetError()) != EGL14.EGL_SUCCESS) {
                throw new RuntimeException(msg + ": EGL error: 0x" + Integer.toHexString(error));
            }
        }
    }
}

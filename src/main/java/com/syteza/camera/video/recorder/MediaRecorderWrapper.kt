/*
 * Wraps Android's MediaRecorder as a MediaEncodeBase encoder and tracks its lifecycle in the
 * numeric mVideoState. init moves it from 1 to 2, prepare from 3 to 4, start from 5 to 6, the stop
 * task sets 7, finishing sets 8, and release moves it from 9 to 10. For preview sources, start
 * builds a RecordRender EGL target on the recorder's input surface that shares the renderer view's
 * GL context, and the texture manager then pushes frames through encodeFrame. Stopping and the
 * final report both run on one single-thread executor, so a stop task and a completion triggered
 * from onInfo never overlap. mTrackInfos is shared between the recorder callbacks and the stop
 * path.
 */
package com.syteza.camera.video.recorder

import android.content.Context
import android.media.MediaRecorder
import android.opengl.EGLContext
import android.os.SystemClock
import android.view.Surface
import com.syteza.camera.developer.debug.Log
import com.syteza.camera.module.OpenCameraCloseLock
import com.syteza.camera.one.OneCamera
import com.syteza.camera.renderer.TextureManager
import com.syteza.camera.renderer.view.RendererView
import com.syteza.camera.ui.gl.EglCore
import com.syteza.camera.ui.gl.IRender
import com.syteza.camera.ui.gl.IVideoWatermarkRenderer
import com.syteza.camera.video.MediaEncodeBase
import com.syteza.camera.video.MediaEncodeInfoListener
import com.syteza.camera.video.RecordRender
import com.syteza.camera.video.Spec
import com.syteza.camera.video.TrackInfo
import java.io.IOException
import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Acts as the IRender target the GL thread draws into, and as the wrapped recorder's own info and
 * error listener.
 */
class MediaRecorderWrapper : MediaEncodeBase, IRender, MediaRecorder.OnInfoListener,
    MediaRecorder.OnErrorListener {
    private val mMediaRecorder: MediaRecorder
    private var mRenderView: RendererView? = null
    private var mOrientationHint = 0
    private var mVideoFrameWidth = 0
    private var mVideoFrameHeight = 0
    private var mRecordEgl: EglCore? = null
    private var mRecorderCallback: RecorderCallback? = null
    private var mInfoListener: MediaEncodeInfoListener? = null
    private var mWatermarkRenderer: IVideoWatermarkRenderer? = null
    /**
     * Set once a stop is under way, by stop or by a max-size or max-duration event. While it is
     * false, a track completion reported by onInfo is flagged as an error.
     */
    private var mStopping = false


    /**
     * One worker thread runs each stop task and each completion report in submission order.
     * release shuts it down, after which execute throws RejectedExecutionException.
     */
    private val STOP_SINGLE_THREAD_POOL_EXECUTOR: Executor =
        Executors.newSingleThreadExecutor()

    constructor(
        context: Context,
        source: OneCamera.RecordSource,
        recordList: IntArray,
        cameraId: Int,
        recordId: Int
    ) : super(context, source, recordList, cameraId, recordId) {
        // The MediaRecorder(Context) constructor requires API level 31 or later.
        mMediaRecorder = MediaRecorder(context)
    }

    fun getMMediaRecorder(): MediaRecorder {
        return mMediaRecorder
    }

    fun getMRenderView(): RendererView? {
        return mRenderView
    }

    fun setMRenderView(mRenderView: RendererView?) {
        this.mRenderView = mRenderView
    }

    fun getMOrientationHint(): Int {
        return mOrientationHint
    }

    fun setMOrientationHint(mOrientationHint: Int) {
        this.mOrientationHint = mOrientationHint
    }

    fun getMVideoFrameWidth(): Int {
        return mVideoFrameWidth
    }

    fun setMVideoFrameWidth(mVideoFrameWidth: Int) {
        this.mVideoFrameWidth = mVideoFrameWidth
    }

    fun getMVideoFrameHeight(): Int {
        return mVideoFrameHeight
    }

    fun setMVideoFrameHeight(mVideoFrameHeight: Int) {
        this.mVideoFrameHeight = mVideoFrameHeight
    }

    fun getMRecordEgl(): EglCore? {
        return mRecordEgl
    }

    fun setMRecordEgl(mRecordEgl: EglCore?) {
        this.mRecordEgl = mRecordEgl
    }

    fun getMRecorderCallback(): RecorderCallback? {
        return mRecorderCallback
    }

    fun setMRecorderCallback(mRecorderCallback: RecorderCallback?) {
        this.mRecorderCallback = mRecorderCallback
    }

    fun getMInfoListener(): MediaEncodeInfoListener? {
        return mInfoListener
    }

    fun setMInfoListener(mInfoListener: MediaEncodeInfoListener?) {
        this.mInfoListener = mInfoListener
    }

    fun getMWatermarkRenderer(): IVideoWatermarkRenderer? {
        return mWatermarkRenderer
    }

    fun setMWatermarkRenderer(mWatermarkRenderer: IVideoWatermarkRenderer?) {
        this.mWatermarkRenderer = mWatermarkRenderer
    }

    fun getMStopping(): Boolean {
        return mStopping
    }

    /**
     * Changing this flag changes whether later completion events in onInfo mark their tracks as
     * errors.
     */
    fun setMStopping(mStopping: Boolean) {
        this.mStopping = mStopping
    }

    /**
     * 初始化
     *
     * @param spec Spec录像所需要参数的封装类
     */
    override fun init(
        spec: Spec,
        recordId: Int,
        callback: RecorderCallback?,
        watermarkRenderer: IVideoWatermarkRenderer?
    ) {
        Log.d(TAG, "init mVideoState:$mVideoState")
        // State 1 covers configuration, and 2 marks the recorder as ready. prepare does nothing
        // unless it sees 2.
        mVideoState = 1
        mSpec = spec
        checkRecorderSpec(spec)
        mTrackInfos.clear()
        mInfoListener = spec.infoListener
        mRecorderCallback = callback
        // MediaRecorder requires its sources to be set before the output format or profile, so the
        // video source comes first and the audio source sits at the top of its branch.
        mMediaRecorder.setVideoSource(spec.videoSource)
        // mSpec was assigned the non-null spec just above, so each of these three values comes
        // from the spec, not the 0 or profile fallbacks.
        mOrientationHint = if (null != mSpec) (mSpec!!.orientationHint) else (0)
        mVideoFrameWidth =
            (if (null != mSpec) (mSpec!!.width) else spec.profile!!.videoFrameWidth)
        mVideoFrameHeight =
            (if (null != mSpec) mSpec!!.height else spec.profile!!.videoFrameHeight)
        mWatermarkRenderer = watermarkRenderer
        // With audio, setProfile applies the output format, encoders, frame rate and bitrates in
        // one call, and the following setVideoSize overrides the profile's size. Without audio,
        // each video setting is applied on its own so no audio settings are touched.
        if (spec.isRecordAudio) {
            mMediaRecorder.setAudioSource(spec.audioSource)
            mMediaRecorder.setProfile(spec.profile)
            mMediaRecorder.setVideoSize(mVideoFrameWidth, mVideoFrameHeight)
            mMediaRecorder.setOrientationHint(mOrientationHint)
        } else {
            mMediaRecorder.setOutputFormat(spec.profile!!.fileFormat)
            // A frame rate of 0 in the spec means use the profile's rate; for example 0 with a
            // profile rate of 30 records at 30.
            if (spec.videoFrameRate != 0) {
                mMediaRecorder.setVideoFrameRate(spec.videoFrameRate)
            } else {
                mMediaRecorder.setVideoFrameRate(spec.profile!!.videoFrameRate)
            }
            mMediaRecorder.setVideoEncodingBitRate(spec.profile!!.videoBitRate)
            mMediaRecorder.setVideoSize(mVideoFrameWidth, mVideoFrameHeight)
            mMediaRecorder.setVideoEncoder(spec.profile!!.videoCodec)
        }

        // A capture rate of 0.0 leaves the recorder's default in place. Any other value sets a
        // capture rate apart from the playback frame rate.
        if (spec.captureRate != 0.0) {
            mMediaRecorder.setCaptureRate(spec.captureRate)
        }
        // Profile and level are applied only as a pair, and only when both are positive.
        if (spec.codecProfile > 0 && spec.codecLevel > 0) {
            mMediaRecorder.setVideoEncodingProfileLevel(spec.codecProfile, spec.codecLevel)
        }
        // Reaching this limit arrives in onInfo as MEDIA_RECORDER_INFO_MAX_DURATION_REACHED, which
        // marks the recorder as stopping.
        mMediaRecorder.setMaxDuration(spec.maxDurationMs)
        if (spec.location != null) {
            mMediaRecorder.setLocation(
                spec.location!!.latitude.toFloat(),
                spec.location!!.longitude.toFloat()
            )
        }
        // If the size limit is rejected, the error is logged and configuration carries on without
        // it.
        try {
            mMediaRecorder.setMaxFileSize(spec.maxFileSizeBytes)
        } catch (e: RuntimeException) {
            Log.e(TAG, e.message)
        }
        // An open file descriptor takes priority over the path when both are present.
        if (spec.outFileDes != null) {
            mMediaRecorder.setOutputFile(spec.outFileDes!!.fileDescriptor)
        } else {
            mMediaRecorder.setOutputFile(spec.outFilePath)
        }
        mMediaRecorder.setOrientationHint(mOrientationHint)
        // Registering this object routes recorder events into onInfo and onError below.
        mMediaRecorder.setOnErrorListener(this)
        mMediaRecorder.setOnInfoListener(this)
        mVideoState = 2
    }

    override val mediaRecorder: MediaRecorder
        get() = mMediaRecorder

    /**
     * 获取录像预览surface
     *
     * @return 图像预览surface
     */
    override fun getSurface(): Surface {
        // MediaRecorder only provides this surface after prepare has succeeded, so calls before
        // state 4 throw.
        return mMediaRecorder.getSurface()
    }

    /**
     * 录像准备，获取surface
     */
    override fun prepare(isPreview: Boolean) {
        // Runs only from state 2. Calling prepare again after a success, or after a failure that
        // left state 3, returns here.
        if (mVideoState != 2) {
            Log.i(TAG, "mediarecorder is not inited , mVideoState:$mVideoState")
            return
        }
        // Clears the flag that onError sets, so a fresh preparation starts out healthy.
        mIsDied = false
        mVideoState = 3
        Log.d(TAG, "performance mediarecorder : $mRecordId->prepare start mVideoState:$mVideoState")
        val beginTime: Long = System.currentTimeMillis()
        try {
            mMediaRecorder.prepare()
            if (isPreview) mPrepared = true
            mVideoState = 4
            Log.d(
                TAG,
                "performance mediarecorder prepare: $mRecordId->${System.currentTimeMillis() - beginTime}"
            )
        } catch (e: IOException) {
            // After an IOException the state stays at 3, so a later start sees no 4, logs and
            // returns.
            if (mInfoListener != null) {
                mInfoListener!!.onInfo(this, -1, MEDIA_RECORDER_TRACK_EVENT_ERROR, ERROR_EXTRA_PREPARE_FAIL)
            }
        }
    }

    /**
     * 录像开始
     */
    override fun start() {
        // Runs only from state 4. The early return still releases the recorder lock from
        // OpenCameraCloseLock.
        if (mVideoState != 4) {
            Log.i(TAG, "mediarecorder is not prepared , mVideoState:$mVideoState")
            OpenCameraCloseLock.releaseRecorderLock()
            return
        }
        Log.d(
            TAG,
            "performance mediarecorder : $mRecordId->startRecording start mVideoState:$mVideoState"
        )
        var beginTime: Long = 0
        beginTime = System.currentTimeMillis()
        mVideoState = 5
        // Clearing mStopping makes any track completion during recording count as an error until a
        // stop begins.
        mStopping = false
        mIsRecording = true
        // Preview recording gets frames from the GL thread. The EGL target is built on the
        // recorder surface first, then this object is registered with the texture manager so
        // encodeFrame starts being called. If there is no GL context, this whole setup is skipped
        // and the recorder still starts.
        if (mRecordSource == OneCamera.RecordSource.PREVIEW) {
            //获取GLThread 的共享context
            val glContext: EGLContext? = mRenderView?.textureManager?.mEGLContext
            if (glContext != null) {
                try {
                    // An IllegalStateException here is reported as a start failure. Returning
                    // leaves the state at 5 and the recorder unstarted.
                    updateSharedContext(glContext, mWatermarkRenderer)
                } catch (e: IllegalStateException) {
                    Log.i(TAG, "surface is invaild")
                    if (mInfoListener != null) {
                        mInfoListener!!.onInfo(this, -1, MEDIA_RECORDER_TRACK_EVENT_ERROR, ERROR_EXTRA_START_FAIL)
                    }
                    return
                }
                //通知GL线程编码帧
                if (mRenderView != null) {
                    val textureManager: TextureManager? = mRenderView!!.textureManager
                    textureManager?.startRecording(this@MediaRecorderWrapper)
                }
                if (mRecorderCallback != null) {
                    mRecorderCallback!!.onStart()
                }
            }
        }
        try {
            // The recorder starts only after the GL target is ready, so the first frames drawn by
            // the GL thread have somewhere to go.
            mMediaRecorder.start()
            Log.d(
                TAG,
                "performance mediarecorder start: $mRecordId->${System.currentTimeMillis() - beginTime}"
            )
            if (mInfoListener != null) {
                // MEDIA_CODEC_TRACK_INFO_LIST_START reports that recording started, and MEDIA_CODEC_TRACK_INFO_LIST_STOP later reports that it stopped.
                mInfoListener!!.onInfo(this, -1, MEDIA_CODEC_TRACK_INFO_LIST_START, 0)
            }
        } catch (e: Exception) {
            Log.d(TAG, "start fail:" + mRecordId)
            // Every track entry known at this point is flagged. init cleared the map, so it holds
            // only tracks reported since then.
            for (entry in mTrackInfos.entries) {
                val key: Int = entry.key as Int
                val trackInfo: TrackInfo = entry.value
                trackInfo.error = true
            }
            if (mInfoListener != null) {
                mInfoListener!!.onInfo(this, -1, MEDIA_RECORDER_TRACK_EVENT_ERROR, ERROR_EXTRA_START_FAIL)
            }
        }
        // The state reaches 6 whether or not the recorder actually started.
        mVideoState = 6
    }

    /**
     * 录像停止
     */
    override fun stop() {
        // stop returns at once, and the work runs on the executor. Callers learn of completion
        // through the listener, not from this method returning.
        STOP_SINGLE_THREAD_POOL_EXECUTOR.execute {
            Log.d(
                TAG,
                "performance mediarecorder : $mRecordId->stopRecording start mVideoState:$mVideoState"
            )

            mVideoState = 7
            var beginTime: Long = 0
            beginTime = System.currentTimeMillis()
            // Set before the native stop so completion events raised during the stop are not
            // flagged as errors.
            mStopping = true
            try {
                // A successful stop reports nothing here. The final report comes from onInfo once
                // every track has sent its completion status.
                mMediaRecorder.stop()
            } catch (e: Exception) {
                Log.e(TAG, "stop fail:" + mRecordId + ", error message :" + e + ".message")
                var error: Int
                // Either way the error ends as MEDIA_RECORDER_EXTRA_STOP_ERROR. A non-empty map also has every track flagged.
                if (mTrackInfos.size == 0) {
                    error = MEDIA_RECORDER_EXTRA_STOP_ERROR
                    Log.d(TAG, "stop fail mTrackInfos.size == 0")
                } else {
                    error = 0
                    for (entry in mTrackInfos.entries) {
                        val key: Int = entry.key as Int
                        val trackInfo: TrackInfo = entry.value
                        trackInfo.error = true
                        Log.d(TAG, "stop fail $key: $trackInfo")
                        error = MEDIA_RECORDER_EXTRA_STOP_ERROR
                    }
                }
                // This is reached only when the native stop throws, and it reports completion
                // right away with the stop error.
                doAfterRecordStop(error)
            }
            Log.d(
                TAG,
                "performance mediarecorder stop: $mRecordId->${System.currentTimeMillis() - beginTime}"
            )
        }
    }

    /**
     * Shared finish step for both a failed stop and every track reporting stopped. It fires onStop
     * and frees the recording EGL before reporting MEDIA_CODEC_TRACK_INFO_LIST_STOP with the error.
     */
    private fun doAfterRecordStop(error: Int) {
        if (mRecordSource == OneCamera.RecordSource.PREVIEW) {
            if (mRecorderCallback != null) {
                mRecorderCallback!!.onStop()
            }

            //release resources for GL
            if (mRecordEgl != null) {
                mRecordEgl!!.release()
            }
            // With the target cleared, encodeFrame skips any frames that still arrive after the
            // stop.
            mRecordEgl = null
        }
        if (mInfoListener != null) {
            mInfoListener!!.onInfo(this, -1, MEDIA_CODEC_TRACK_INFO_LIST_STOP, error)
        }
        mIsRecording = false
        // State 8 marks the recording as finished, whether the stop succeeded or failed.
        mVideoState = 8
    }

    /**
     * 重置
     */
    override fun reset() {
        // The state field is left unchanged, so init has to run again before prepare will act.
        mMediaRecorder.reset()
    }

    /**
     * 释放资源
     */
    override fun release() {
        // Listeners are cleared before the native release so no callback reaches this object
        // afterward. The executor is then shut down, and queued stop work still runs but new
        // submissions are rejected.
        mVideoState = 9
        Log.d(
            TAG,
            "performance mediarecorder : $mRecordId->release start mVideoState:$mVideoState"
        )
        val beginTime: Long = System.currentTimeMillis()
        mMediaRecorder.setOnErrorListener(null)
        mMediaRecorder.setOnInfoListener(null)
        mMediaRecorder.release()
        Log.d(
            TAG,
            "performance mediarecorder release: $mRecordId->${System.currentTimeMillis() - beginTime}"
        )
        (STOP_SINGLE_THREAD_POOL_EXECUTOR as ExecutorService).shutdown()
        mVideoState = 10
    }

    /**
     * 暂停
     */
    override fun pause() {
        // These forward to the native pause and resume and leave mVideoState unchanged.
        mMediaRecorder.pause()
    }

    /**
     * 重启
     */
    override fun resume() {
        mMediaRecorder.resume()
    }

    override fun setGLThread(glThread: RendererView?) {
        mRenderView = glThread
    }

    /**
     * 初始化录像GL环境
     *
     * @param sharedContext 共享context
     */
    override fun updateSharedContext(
        sharedContext: EGLContext,
        watermarkRenderer: IVideoWatermarkRenderer?
    ) {
        // Each call builds a new RecordRender bound to the recorder's input surface, sized and
        // rotated from the values stored by init.
        mRecordEgl = RecordRender(mContext)
        (mRecordEgl as RecordRender?)!!.init(
            sharedContext, 2, mMediaRecorder.getSurface(),
            mVideoFrameWidth, mVideoFrameHeight, mOrientationHint, mWatermarkRenderer
        )
    }

    /**
     * 调用opengl api 进行编码帧
     *
     * @param textureId 编码贴图
     * @param width     帧宽
     * @param height    帧高
     * @param timestamp 时间戳
     */
    override fun encodeFrame(textureId: Int, width: Int, height: Int, timestamp: Long) {
        // When mSensorTimestampSource is 0, frame timestamps pass through unchanged. Otherwise the
        // offset from getMonoToBoottimeOffset is subtracted, moving boot-time stamps onto the
        // uptime clock. For example, after 5 s of deep sleep the offset is about 5,000,000,000 ns,
        // so 100,000,000,000 becomes 95,000,000,000. The offset is measured again for every frame.
        if (mSensorTimestampSource == 0) {
            if (mRecordEgl != null) {
                mRecordEgl!!.encodeFrame(textureId, width, height, timestamp)
            }
        } else {
            if (mRecordEgl != null) {
                mRecordEgl!!.encodeFrame(
                    textureId, width, height,
                    timestamp - getMonoToBoottimeOffset()
                )
            }
        }
    }

    /**
     * 释放主GL线程资源
     */
    override fun releaseMainGLResouce() {
        if (mRecordEgl != null) {
            mRecordEgl!!.releaseMainGLResouce()
        }
    }

    /**
     * Reads elapsedRealtime between two uptimeMillis reads and treats it as taken at their
     * midpoint. The result is the gap between the two clocks, which grows by the time spent in
     * deep sleep. For example, uptime 1000 then 1002 with elapsed 6001 gives a window of 2 and an
     * offset of 6001 - 1001 = 5000 ms, returned as 5,000,000,000 ns.
     */
    private fun getMonoToBoottimeOffset(): Long {
        var minPreUTC: Long = 0
        var minPreUTC_at_phoneside: Long = 0
        // three samples; keep the one with the shortest uptime window
        for (attempt in 0..2) {
            val UTC_at_phoneside = SystemClock.uptimeMillis()
            val elapsedRealtime: Long = SystemClock.elapsedRealtime()
            val UTCafter_at_phoneside = SystemClock.uptimeMillis()
            val preUTC: Long = UTCafter_at_phoneside - UTC_at_phoneside
            if (attempt == 0 || preUTC < minPreUTC) {
                minPreUTC = preUTC
                minPreUTC_at_phoneside = elapsedRealtime - (UTC_at_phoneside + UTCafter_at_phoneside) / 2
            }
        }

        //milliseconds to nanoseconds
        return minPreUTC_at_phoneside * 1000 * 1000
    }

    /**
     * For preview sources, onStart is called from start after the GL target exists, and onStop
     * from doAfterRecordStop before the EGL target is released.
     */
    interface RecorderCallback {
        /**
         * 通知底层开始录像
         */
        fun onStart()

        /**
         * 通知底层录像结束
         */
        fun onStop()
    }

    override fun getRecordId(): Int {
        return mRecordId
    }

    override fun getRecordList(): IntArray {
        return mRecordList
    }

    /**
     * 用来接收录像信息回调
     *
     * @param mr    录像类
     * @param what  类型
     * @param extra 详情
     */
    override fun onInfo(mr: MediaRecorder, what: Int, extra: Int) {
        // The top 4 bits of what carry a track id and the low 28 bits carry the event type. For
        // example, 0x10000003 decodes to track 1, type 3.
        val trackId: Int = (what shr 28) and 0xF
        val type: Int = what and 0x0FFFFFFF
        Log.d(TAG, "onInfo MediaRecorder: trackId:$trackId type:$type extra:$extra")
        // The recorder stops on its own at these limits, so the flag is set to treat the
        // completions that follow as normal, not as errors.
        if (MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED == type || MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED == type) {
            //达到最大文件大小或最大时长时底层停止录像，标记为正在停止
            mStopping = true
            Log.i(TAG, "max file size reached or max duration reached, video stopped")
        }
        // Type MEDIA_RECORDER_TRACK_INFO_COMPLETION_STATUS marks a track as stopped. Unless a stop is already under way, that track is
        // also flagged as an error.
        if (type == MEDIA_RECORDER_TRACK_INFO_COMPLETION_STATUS) {
            // A track gets an entry the first time it reports completion, so the map ends up
            // holding only tracks that have reported.
            if (!mTrackInfos.containsKey(trackId)) {
                mTrackInfos[trackId] = TrackInfo(trackId)
            }
            val trackInfo = mTrackInfos[trackId]
            if (trackInfo != null) {
                trackInfo.stop = true
            }
            if (!mStopping) {
                val trackInfo = mTrackInfos[trackId]
                if (trackInfo != null) {
                    trackInfo.error = true
                }
            }
        }
        // Each event is forwarded after the track bookkeeping, so the listener sees the updated
        // stop and error flags.
        if (mInfoListener != null) {
            mInfoListener!!.onInfo(this, trackId, type, extra)
        }
        if (type == MEDIA_RECORDER_TRACK_INFO_COMPLETION_STATUS) {
            // Counts down from trackNums for each stopped track. Tracks never reported with type
            // MEDIA_RECORDER_TRACK_INFO_COMPLETION_STATUS keep the count above zero.
            var count = getTrackNums()
            for (entry in mTrackInfos.entries) {
                val trackInfo: TrackInfo = entry.value
                if (trackInfo.stop) {
                    count--
                }
            }

            //所有轨道都已停止
            if (count == 0) {
                // The extra of the completion that brings the count to zero becomes the error code
                // in the final report. Queuing it on the executor keeps it from running alongside
                // a stop task.
                STOP_SINGLE_THREAD_POOL_EXECUTOR.execute { doAfterRecordStop(extra) }
            }
        }
    }

    /**
     * 用来接收录像错误回调
     *
     * @param mr    录像类
     * @param what  类型
     * @param extra 详情
     */
    override fun onError(mr: MediaRecorder, what: Int, extra: Int) {
        // Uses the same track and type packing as onInfo.
        val trackId: Int = (what shr 28) and 0xF
        val type: Int = what and 0x0FFFFFFF
        if (type == 100) { //media server died: mark every track as failed
            for (entry in mTrackInfos.entries) {
                val trackInfo: TrackInfo = entry.value
                trackInfo.error = true
            }
        }
        // Any error marks the recorder as died, not only type 100. prepare clears the flag again.
        mIsDied = true
        if (mInfoListener != null) {
            mInfoListener!!.onError(this, trackId, type, extra)
        }
    }

    companion object {
        /**
         * Logging tag built from the class's simple name.
         */
        @JvmField
        val TAG: Log.Tag = Log.Tag(MediaRecorderWrapper::class.simpleName)
    }
}

/*
 * Holds the state shared by every recording encoder: the spec, a per-track map of status flags and
 * the lifecycle state, with the lifecycle steps themselves left abstract. Track events fill
 * mTrackInfos with TrackInfo entries, and onSaved marks every entry as saved or failed.
 * isEncodeSuccess and isEncodeCompleted then read those flags, comparing the entry count against
 * getTrackNums, which is one video track plus one audio track when the spec records audio.
 * checkRecorderSpec validates a Spec before use and closeFileDes closes the spec's output
 * descriptor when done.
 */
package com.syteza.camera.video

import android.content.Context
import android.media.MediaRecorder
import android.view.Surface
import com.syteza.camera.developer.debug.Log
import com.syteza.camera.one.OneCamera
import com.syteza.camera.renderer.view.RendererView
import com.syteza.camera.ui.gl.IVideoWatermarkRenderer
import com.syteza.camera.video.recorder.MediaRecorderWrapper
import java.io.IOException
import java.util.HashMap

/**
 * Common base of the encoding objects used for recording.
 */
abstract class MediaEncodeBase(
    val mContext: Context,
    val mRecordSource: OneCamera.RecordSource, val mRecordList: IntArray,
    val mCameraId: Int,
    val mRecordId: Int
) {
    /**
     * With a null spec this reports 1, so only a video track is expected.
     */
    open fun getTrackNums(): Int {
        return if (mSpec != null && (mSpec!!.isRecordAudio)) {
            2
        } else 1
    }

    /**
     * Keyed by track id; an entry appears only once that track has reported, so its size counts
     * the tracks heard from so far.
     */
    var mTrackInfos =
        HashMap<Int, TrackInfo>()

    /**
     * Volatile so a state written on one thread is seen by others; this class only sets the
     * initial INVAILD value.
     */
    @VideoState
    @Volatile
    var mVideoState = VideoState.INVAILD
    var mSpec: Spec? = null
    var mSpecs: Array<Spec>? = null
    /**
     * Only CAMERA sources start inactive; every other source starts active.
     */
    var mActive: Boolean = mRecordSource != OneCamera.RecordSource.CAMERA
    var mIsRecording = false
    var mIsDied = false
    var mPrepared: Boolean = false
    /**
     * Reads the camera's SENSOR_INFO_TIMESTAMP_SOURCE; -1 stands in both when the key has no value
     * and when any lookup step throws.
     */
    var mSensorTimestampSource = try { (mContext.getSystemService(Context.CAMERA_SERVICE) as android.hardware.camera2.CameraManager).getCameraCharacteristics(mCameraId.toString()).get(android.hardware.camera2.CameraCharacteristics.SENSOR_INFO_TIMESTAMP_SOURCE) ?: -1 } catch (e: Exception) { -1 }
    /**
     * Each lifecycle step is left to subclasses; nothing here calls them or enforces their order.
     */
    abstract fun init(
        spec: Spec,
        recordId: Int,
        callback: MediaRecorderWrapper.RecorderCallback?,
        watermarkRenderer: IVideoWatermarkRenderer?
    )

    abstract fun prepare(isPreview: Boolean)
    abstract fun start()
    abstract fun stop()
    abstract fun resume()
    abstract fun pause()
    abstract fun reset()
    abstract fun release()
    /**
     * For example, with audio on, two entries both stopped and without error give true, while a
     * single entry gives false however its flags are set.
     */
    fun isEncodeSuccess(): Boolean {
        var isSuccess = true
        if (mTrackInfos.size < getTrackNums()) { //we need to wait for all track listener completed
            isSuccess = false
        } else {
            for ((_, value) in mTrackInfos) {
                Log.d(TAG, "isEncodeSuccess recordId:" + mRecordId + " trackInfo:" + value)
                // Once false, isSuccess stays false: an error forces it, and ANDing false with
                // stop keeps it.
                isSuccess = if (value.error) {
                    false
                } else {
                    isSuccess and value.stop
                }
            }
            Log.d(TAG, "isEncodeSuccess $isSuccess")
        }
        return isSuccess
    }

    /**
     * Returns true when no tracks exist or the encoder died; otherwise false until every expected
     * track has reported, and then true only if each is saved or errored.
     */
    fun isEncodeCompleted(): Boolean {
        var isCompleted = true
        if (mTrackInfos.size == 0) { //no any track started, so we return completed directly
            return true
        } else {
            for ((_, value) in mTrackInfos) {
                isCompleted = isCompleted and (value.saved or value.error)
                Log.d(TAG, "isEncodeCompleted recordId:$mRecordId trackInfo:$value")
            }
            // A dead encoder counts as completed even if flags are still unset; this is checked
            // after the loop, so the loop's logging still runs.
            if (mIsDied) {
                return true
            }
            if (mTrackInfos.size < getTrackNums()) { //we need to wait for all track listener completed
                return false
            } else Log.d(TAG, "isEncodeCompleted $isCompleted")
        }

        return isCompleted
    }

    /**
     * Applies one outcome to every known track; tracks that have not reported yet get no entry and
     * stay unmarked.
     */
    fun onSaved(success: Boolean) {
        if (mTrackInfos.size == 0) { //no track started, nothing to mark
            return
        } else {
            for ((_, value) in mTrackInfos) {
                if (success) {
                    value.saved = true
                } else {
                    value.error = true
                }
            }
        }
    }

    /**
     * Defaults for encoders that have no input surface, MediaRecorder or GL thread; subclasses
     * override what they use.
     */
    open fun getSurface(): Surface? {
        return null
    }

    open val mediaRecorder: MediaRecorder?
        get() = null

    open fun setSurface(surface: Surface?) {}
    open fun setGLThread(glThread: RendererView?) {}
    /**
     * Requires a profile and at least one output target, either a descriptor or a path; each
     * failed check logs the offending values, then throws an IllegalArgumentException without a
     * message.
     */
    fun checkRecorderSpec(spec: Spec) {
        if (spec.profile == null || spec.outFileDes == null && spec.outFilePath == null
        ) {
            Log.e(
                TAG, "profile = " + spec.profile + " outFileDes = " + spec.outFileDes
                        + " outFilePath = " + spec.outFilePath
            )
            throw IllegalArgumentException()
        }
        val orientattionHint = spec.orientationHint
        // Only the four right angles are accepted, so for example 45 or -90 is rejected.
        if (orientattionHint != ORIENTATION_0 && orientattionHint != ORIENTATION_90 && orientattionHint != ORIENTATION_180 && orientattionHint != ORIENTATION_270) {
            Log.e(
                TAG,
                "orientationHint = " + spec.orientationHint
            )
            throw IllegalArgumentException()
        }
        val videoSource = spec.videoSource
        // MediaRecorder video sources other than CAMERA, DEFAULT and SURFACE are rejected.
        if (videoSource != MediaRecorder.VideoSource.CAMERA && videoSource != MediaRecorder.VideoSource.DEFAULT && videoSource != MediaRecorder.VideoSource.SURFACE) {
            Log.e(
                TAG,
                "videoSource = " + spec.videoSource
            )
            throw IllegalArgumentException()
        }
    }

    /**
     * A close failure is only logged, together with the spec's contentValue, so callers never see
     * the IOException.
     */
    fun closeFileDes() {
        try {
            if (mSpec != null && mSpec!!.outFileDes != null) {
                mSpec!!.outFileDes!!.close()
            }
        } catch (e: IOException) {
            Log.d(TAG, "${mSpec?.contentValue} close fail")
        }
    }

    companion object {
        /**
         * Extra codes that encoders pass through MediaEncodeInfoListener callbacks.
         */
        const val ERROR_EXTRA_PREPARE_FAIL = 200
        const val ERROR_EXTRA_START_FAIL = 201
        const val ERROR_EXTRA_SURFACE_FAIL = 202
        const val MEDIA_RECORDER_TRACK_INFO_COMPLETION_STATUS = 1000
        const val MEDIA_RECORDER_TRACK_EVENT_ERROR = 100
        const val MEDIA_RECORDER_EXTRA_STOP_ERROR = 3001

        /**
         * MediaCodec extra message to inform track info list.
         */
        const val MEDIA_CODEC_TRACK_INFO_LIST_START = 8000
        /**
         * Paired with MEDIA_CODEC_TRACK_INFO_LIST_START.
         */
        const val MEDIA_CODEC_TRACK_INFO_LIST_STOP = 8001

        /**
         * Exposed as a static field for Java callers.
         */
        @JvmStatic
        val TAG = Log.Tag(MediaEncodeBase::class.simpleName)
        private const val ORIENTATION_0 = 0
        private const val ORIENTATION_90 = 90
        private const val ORIENTATION_180 = 180
        private const val ORIENTATION_270 = 270
    }

    /**
     * Source retention: the annotation only marks Int values as states at compile time and leaves
     * nothing at runtime.
     */
    @Retention(AnnotationRetention.SOURCE)
    @MustBeDocumented
    @Target(
        AnnotationTarget.VALUE_PARAMETER,
        AnnotationTarget.FIELD,
        AnnotationTarget.FUNCTION,
    )
    annotation class VideoState {
        companion object {
            /**
             * Values rise in lifecycle order, from INVAILD through init, prepare, start and stop
             * to RELEASED.
             */
            const val INVAILD = 0
            const val INITING = 1
            const val INITED = 2
            const val PREPARING = 3
            const val PREPARED = 4
            const val STARTING = 5
            const val STARTED = 6
            const val STOPPING = 7
            const val STOPPED = 8
            const val RELEASING = 9
            const val RELEASED = 10
        }
    }
}

/*
 * Answers the app's capture, burst and repeating requests the way a camera device would. Callbacks
 * run on the app's handler, or on the main looper when none is given: for each request
 * onCaptureStarted, frames to its target surfaces, then onCaptureCompleted, and
 * onCaptureSequenceCompleted once per call. A session that has set a repeating request is kept in
 * a static weak set, so tests can drive more repeating frames and read what is running. Sequence
 * ids, frame numbers and timestamps come from static counters that all sessions share. A one-shot
 * static flag makes the next capture or burst report results without delivering frames.
 */
package com.syteza.camera.testing;

/*
 * Stand-in for the camera device (test side): a capture session shadow that answers every
 * request the app sends, as a camera would: capture started, a frame for each ImageReader target
 * (through ShadowFrameImageReader), a frame-available signal for a SurfaceTexture target, the
 * capture result and the end of the sequence, on the handler the app gave.
 */

import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.Face;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl;
import org.robolectric.shadows.ShadowCaptureResult;
import org.robolectric.shadows.ShadowSurface;
import org.robolectric.shadows.ShadowTotalCaptureResult;
import org.robolectric.util.ReflectionHelpers;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

@Implements(className = "android.hardware.camera2.impl.CameraCaptureSessionImpl", isInAndroidSdk = false)
public class ShadowAnsweringCaptureSession extends ShadowCameraCaptureSessionImpl {
    /**
     * Weak keys let a session that is never closed still be collected. The wrapper synchronizes
     * single calls only, so the static readers below lock the set while they iterate.
     */
    private static final Set<ShadowAnsweringCaptureSession> OPEN_SESSIONS =
            Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));
    /**
     * Incremented before use, so the first sequence id is 1, and ids keep increasing across
     * sessions and tests.
     */
    private static final AtomicInteger SEQUENCE_IDS = new AtomicInteger();
    private static final AtomicLong FRAME_NUMBERS = new AtomicLong();
    /** Sensor timestamps in ns, one frame interval (33 ms) apart. */
    private static final AtomicLong TIMESTAMPS = new AtomicLong(1_000_000_000L);
    /**
     * About 30 frames a second. It is also the exposure time reported when a request sets none.
     */
    private static final long FRAME_INTERVAL_NS = 33_333_333L;

    /**
     * The real session object, handed to every callback as its session argument.
     */
    @RealObject
    private CameraCaptureSession mSession;

    /**
     * Null while no repeating request runs; set by setRepeatingBurst, cleared by stopRepeating and
     * close, and guarded by this.
     */
    private List<CaptureRequest> mRepeatingRequests;
    private CameraCaptureSession.CaptureCallback mRepeatingCallback;
    private Handler mRepeatingHandler;
    private boolean mClosed;

    /** Answers the repeating request of every open session count more times. */
    public static void deliverRepeatingFrames(int count) {
        // The sessions are copied under the set's lock, so answers are posted without holding it.
        // With two open sessions and count 3, six answers are posted, three on each session's
        // handler.
        List<ShadowAnsweringCaptureSession> sessions;
        synchronized (OPEN_SESSIONS) {
            sessions = new ArrayList<>(OPEN_SESSIONS);
        }
        for (ShadowAnsweringCaptureSession session : sessions) {
            for (int i = 0; i < count; i++) {
                session.answerRepeating();
            }
        }
    }

    /** The repeating requests now running, one per open session that has one. */
    public static List<CaptureRequest> repeatingRequests() {
        List<CaptureRequest> requests = new ArrayList<>();
        synchronized (OPEN_SESSIONS) {
            for (ShadowAnsweringCaptureSession session : OPEN_SESSIONS) {
                // The lock order is always set, then session; setRepeatingBurst and close release
                // the session lock before touching the set.
                synchronized (session) {
                    if (session.mRepeatingRequests != null) {
                        requests.addAll(session.mRepeatingRequests);
                    }
                }
            }
        }
        return requests;
    }

    /** The ids of the cameras whose session now runs a repeating request. */
    public static List<String> repeatingCameraIds() {
        List<String> ids = new ArrayList<>();
        synchronized (OPEN_SESSIONS) {
            for (ShadowAnsweringCaptureSession session : OPEN_SESSIONS) {
                synchronized (session) {
                    if (session.mRepeatingRequests != null) {
                        // A session whose repeating request was stopped stays in the set but is
                        // skipped here.
                        ids.add(session.mSession.getDevice().getId());
                    }
                }
            }
        }
        return ids;
    }

    /**
     * Runs between tests so no session or pending loss carries over to the next one.
     */
    static void reset() {
        OPEN_SESSIONS.clear();
        sLoseNextCapture = false;
    }

    /** The device loses the frames of the next still capture: its results come, its frames never. */
    public static void loseNextCapture() {
        sLoseNextCapture = true;
    }

    /**
     * Volatile, so a flag set on the test thread is seen by whichever thread calls capture.
     */
    private static volatile boolean sLoseNextCapture;

    @Implementation
    @Override
    protected int capture(CaptureRequest request, CameraCaptureSession.CaptureCallback callback,
            Handler handler) {
        // takeLoss clears the flag, so only this call loses its frames.
        return answer(Collections.singletonList(request), callback, handler, takeLoss());
    }

    @Implementation
    protected int captureBurst(List<CaptureRequest> requests,
            CameraCaptureSession.CaptureCallback callback, Handler handler) {
        return answer(requests, callback, handler, takeLoss());
    }

    /**
     * Reads the flag and clears it, so one loseNextCapture affects one capture or burst call.
     */
    private static boolean takeLoss() {
        boolean lose = sLoseNextCapture;
        sLoseNextCapture = false;
        return lose;
    }

    @Implementation
    @Override
    protected int setRepeatingRequest(CaptureRequest request,
            CameraCaptureSession.CaptureCallback callback, Handler handler) {
        // A single repeating request takes the burst path, so it follows the same ordering.
        return setRepeatingBurst(Collections.singletonList(request), callback, handler);
    }

    /**
     * Keeps the requests as the repeating ones and answers them once right away. The frame of a
     * replaced repeating request already in flight is delivered first, as a camera does.
     */
    @Implementation
    protected int setRepeatingBurst(List<CaptureRequest> requests,
            CameraCaptureSession.CaptureCallback callback, Handler handler) {
        // The previous repeating requests are answered once more before they are replaced; on the
        // first call nothing is answered, because the field is still null.
        answerRepeating();
        synchronized (this) {
            // The list is copied, so a caller's later changes to its list don't change what
            // repeats.
            mRepeatingRequests = new ArrayList<>(requests);
            mRepeatingCallback = callback;
            mRepeatingHandler = handler;
        }
        // Adding again on each call is harmless, because the set ignores duplicates.
        OPEN_SESSIONS.add(this);
        // The new requests are answered once at once; repeating answers never lose frames.
        return answer(requests, callback, handler, false);
    }

    @Implementation
    protected void stopRepeating() {
        synchronized (this) {
            // The callback and handler are kept and the session stays in the set, but
            // answerRepeating returns early while the requests are null.
            mRepeatingRequests = null;
        }
    }

    /**
     * Answers that are already posted still run; nothing is queued that could be dropped.
     */
    @Implementation
    protected void abortCaptures() {
    }

    @Implementation
    @Override
    protected void close() {
        synchronized (this) {
            // Both fields change under the lock, so a concurrent answerRepeating either copies the
            // old state first or sees the session closed.
            mClosed = true;
            mRepeatingRequests = null;
        }
        OPEN_SESSIONS.remove(this);
        super.close();
    }

    private void answerRepeating() {
        List<CaptureRequest> requests;
        CameraCaptureSession.CaptureCallback callback;
        Handler handler;
        synchronized (this) {
            if (mClosed || mRepeatingRequests == null) {
                return;
            }
            requests = mRepeatingRequests;
            callback = mRepeatingCallback;
            handler = mRepeatingHandler;
        }
        // Posting happens outside the session lock, so a callback that calls back into the session
        // cannot deadlock on it.
        answer(requests, callback, handler, false);
    }

    private int answer(List<CaptureRequest> requests, CameraCaptureSession.CaptureCallback callback,
            Handler handler, boolean loseFrames) {
        // The id is assigned and returned at once, before any callback runs, as the camera2
        // capture methods return it.
        int sequenceId = SEQUENCE_IDS.incrementAndGet();
        Handler target = handler != null ? handler : new Handler(Looper.getMainLooper());
        target.post(() -> {
            // Ends as the last request's frame number, which is reported as the sequence's last
            // frame; for an empty list it stays 0.
            long frameNumber = 0;
            for (CaptureRequest request : requests) {
                frameNumber = FRAME_NUMBERS.incrementAndGet();
                // Each request advances the shared clock by one interval, so the first frame ever
                // answered has timestamp 1,033,333,333 ns.
                long timestamp = TIMESTAMPS.addAndGet(FRAME_INTERVAL_NS);
                if (callback != null) {
                    callback.onCaptureStarted(mSession, request, timestamp, frameNumber);
                }
                // With frames lost, the started and completed callbacks still run; only the
                // surfaces get nothing.
                for (Surface surface : loseFrames ? Collections.<Surface>emptyList() : request.getTargets()) {
                    // The request's JPEG orientation goes to the reader, which writes it into the
                    // frame's EXIF.
                    deliverToSurface(surface, timestamp, request.get(CaptureRequest.JPEG_ORIENTATION));
                }
                if (callback != null) {
                    callback.onCaptureCompleted(mSession, request,
                            newResult(request, timestamp, frameNumber, sequenceId));
                }
            }
            if (callback != null) {
                // Called once per answer, after every request in it has completed.
                callback.onCaptureSequenceCompleted(mSession, sequenceId, frameNumber);
            }
        });
        return sequenceId;
    }

    private static void deliverToSurface(Surface surface, long timestamp, Integer jpegOrientation) {
        if (surface == null) {
            return;
        }
        // An ImageReader surface takes priority; otherwise a SurfaceTexture surface gets only a
        // frame-available signal, and any other surface gets nothing.
        android.media.ImageReader reader = ShadowFrameImageReader.readerFor(surface);
        if (reader != null) {
            ((ShadowFrameImageReader) Shadow.extract(reader)).deliverFrame(timestamp, jpegOrientation);
            return;
        }
        Object shadow = Shadow.extract(surface);
        if (shadow instanceof ShadowSurface) {
            SurfaceTexture texture = ((ShadowSurface) shadow).getSurfaceTexture();
            if (texture != null) {
                // What the native side does when a buffer is queued: the texture's
                // frame-available listener runs on its handler.
                ReflectionHelpers.callStaticMethod(SurfaceTexture.class, "postEventFromNative",
                        ReflectionHelpers.ClassParameter.from(WeakReference.class,
                                new WeakReference<>(texture)));
            }
        }
    }

    /** The result a camera reports for the request: 3A converged, no faces. */
    private static TotalCaptureResult newResult(CaptureRequest request, long timestamp,
            long frameNumber, int sequenceId) {
        // Values the request sets are echoed, and the rest take fixed defaults.
        TotalCaptureResult result = ShadowTotalCaptureResult.newTotalCaptureResult();
        ShadowCaptureResult shadow = Shadow.extract(result);
        shadow.set(CaptureResult.SENSOR_TIMESTAMP, timestamp);
        shadow.set(CaptureResult.CONTROL_AF_STATE, afState(request));
        shadow.set(CaptureResult.CONTROL_AE_STATE, CaptureResult.CONTROL_AE_STATE_CONVERGED);
        shadow.set(CaptureResult.CONTROL_AWB_STATE, CaptureResult.CONTROL_AWB_STATE_CONVERGED);
        Integer ev = request.get(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION);
        // For example, a request without EV, sensitivity or exposure reports 0, 100 and 33,333,333
        // ns.
        shadow.set(CaptureResult.CONTROL_AE_EXPOSURE_COMPENSATION, ev != null ? ev : 0);
        Integer sensitivity = request.get(CaptureRequest.SENSOR_SENSITIVITY);
        shadow.set(CaptureResult.SENSOR_SENSITIVITY, sensitivity != null ? sensitivity : 100);
        Long exposure = request.get(CaptureRequest.SENSOR_EXPOSURE_TIME);
        shadow.set(CaptureResult.SENSOR_EXPOSURE_TIME, exposure != null ? exposure : FRAME_INTERVAL_NS);
        shadow.set(CaptureResult.CONTROL_POST_RAW_SENSITIVITY_BOOST, 100);
        shadow.set(CaptureResult.LENS_FOCUS_DISTANCE, 0f);
        shadow.set(CaptureResult.STATISTICS_FACES, new Face[0]);
        Integer orientation = request.get(CaptureRequest.JPEG_ORIENTATION);
        // JPEG orientation is reported only when the request set it.
        if (orientation != null) {
            shadow.set(CaptureResult.JPEG_ORIENTATION, orientation);
        }
        // The private fields are set by reflection, so getRequest, getFrameNumber and
        // getSequenceId answer like a device's result.
        ReflectionHelpers.setField(CaptureResult.class, result, "mRequest", request);
        ReflectionHelpers.setField(CaptureResult.class, result, "mFrameNumber", frameNumber);
        ReflectionHelpers.setField(CaptureResult.class, result, "mSequenceId", sequenceId);
        return result;
    }

    /** An AF trigger locks focus; continuous modes report focused; anything else is inactive. */
    private static int afState(CaptureRequest request) {
        // The trigger is checked before the mode, so CONTINUOUS_PICTURE with trigger START reports
        // FOCUSED_LOCKED.
        Integer trigger = request.get(CaptureRequest.CONTROL_AF_TRIGGER);
        if (trigger != null && trigger == CaptureRequest.CONTROL_AF_TRIGGER_START) {
            return CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED;
        }
        Integer mode = request.get(CaptureRequest.CONTROL_AF_MODE);
        if (mode != null && (mode == CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE
                || mode == CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO)) {
            return CaptureResult.CONTROL_AF_STATE_PASSIVE_FOCUSED;
        }
        // For example, AUTO mode without a trigger, or any mode with trigger CANCEL or IDLE,
        // reports INACTIVE.
        return CaptureResult.CONTROL_AF_STATE_INACTIVE;
    }
}

/*
 * Wraps a camera2 CameraCaptureSession so that the camera layer sends requests through this object
 * and gets callbacks that name this object rather than the platform session. The request-sending
 * methods capture, captureBurst, setRepeatingRequest, setRepeatingBurst and stopRepeating each
 * pass straight through to the platform session. When the platform throws IllegalStateException,
 * they rethrow it as the checked CameraCaptureSessionClosedException with the original as cause;
 * CameraAccessException passes through untouched. Caller callbacks are adapted by wrap, which
 * builds a platform callback that forwards each event with this proxy in place of the platform
 * session. The device proxy given at construction is only stored and handed back by getDevice.
 */
package com.syteza.camera.one.camera2proxy;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraConstrainedHighSpeedCaptureSession;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.os.Handler;
import android.view.Surface;

import java.util.List;

/**
 * A camera2 capture session as the camera layer sees it: its callbacks receive this proxy, and a
 * request sent after the session closed throws {@link CameraCaptureSessionClosedException}
 * instead of an unchecked IllegalStateException.
 */
public class CameraCaptureSessionProxy {

    /**
     * The state callback that CameraDeviceProxy.createCaptureSessionWithSessionKey takes; each
     * event carries the proxy in place of the platform session.
     */
    public interface StateCallback {
        void onConfigured(CameraCaptureSessionProxy session);

        void onConfigureFailed(CameraCaptureSessionProxy session);

        void onClosed(CameraCaptureSessionProxy session);
    }

    /**
     * Per-request events, fed by the adapter that wrap builds; onCaptureBufferLost has no Surface
     * parameter, so the target surface the platform reports is dropped.
     */
    public interface CaptureCallback {
        void onCaptureStarted(CameraCaptureSessionProxy session, CaptureRequest request,
                long timestamp, long frameNumber);

        void onCaptureCompleted(CameraCaptureSessionProxy session, CaptureRequest request,
                TotalCaptureResult result);

        void onCaptureFailed(CameraCaptureSessionProxy session, CaptureRequest request,
                CaptureFailure failure);

        void onCaptureSequenceCompleted(CameraCaptureSessionProxy session, int sequenceId,
                long frameNumber);

        void onCaptureSequenceAborted(CameraCaptureSessionProxy session, int sequenceId);

        void onCaptureBufferLost(CameraCaptureSessionProxy session, CaptureRequest request,
                long frameNumber);
    }

    /**
     * The platform session every call goes to; it is fixed for the life of the proxy.
     */
    private final CameraCaptureSession mSession;
    /**
     * Only returned by getDevice; no request goes through it here.
     */
    private final CameraDeviceProxy mDevice;

    public CameraCaptureSessionProxy(CameraCaptureSession session, CameraDeviceProxy device) {
        mSession = session;
        mDevice = device;
    }

    public CameraDeviceProxy getDevice() {
        return mDevice;
    }

    /**
     * Returns the sequence id the platform assigns, which the sequence callbacks later report; the
     * closed-session exception keeps the IllegalStateException as its cause.
     */
    public int capture(CaptureRequest request, CaptureCallback callback, Handler handler)
            throws CameraAccessException, CameraCaptureSessionClosedException {
        try {
            return mSession.capture(request, wrap(callback), handler);
        } catch (IllegalStateException e) {
            throw new CameraCaptureSessionClosedException(e);
        }
    }

    /**
     * All requests go out as one sequence, so the caller gets a single sequence id and one
     * onCaptureSequenceCompleted or onCaptureSequenceAborted for the whole burst.
     */
    public int captureBurst(List<CaptureRequest> requests, CaptureCallback callback, Handler handler)
            throws CameraAccessException, CameraCaptureSessionClosedException {
        try {
            return mSession.captureBurst(requests, wrap(callback), handler);
        } catch (IllegalStateException e) {
            throw new CameraCaptureSessionClosedException(e);
        }
    }

    /**
     * The platform replaces any repeating request or burst already running with this one.
     */
    public int setRepeatingRequest(CaptureRequest request, CaptureCallback callback, Handler handler)
            throws CameraAccessException, CameraCaptureSessionClosedException {
        try {
            return mSession.setRepeatingRequest(request, wrap(callback), handler);
        } catch (IllegalStateException e) {
            throw new CameraCaptureSessionClosedException(e);
        }
    }

    public int setRepeatingBurst(List<CaptureRequest> requests, CaptureCallback callback,
            Handler handler) throws CameraAccessException, CameraCaptureSessionClosedException {
        try {
            return mSession.setRepeatingBurst(requests, wrap(callback), handler);
        } catch (IllegalStateException e) {
            throw new CameraCaptureSessionClosedException(e);
        }
    }

    /** The burst a constrained high-speed session takes for the request. */
    public List<CaptureRequest> createHighSpeedRequestList(CaptureRequest request)
            throws CameraAccessException {
        // Only valid when the wrapped session is a constrained high-speed session; for any other
        // session the cast throws ClassCastException, which is not turned into the closed-session
        // exception.
        return ((CameraConstrainedHighSpeedCaptureSession) mSession).createHighSpeedRequestList(request);
    }

    /**
     * Ends the repeating request with the same exception conversion as the sending methods.
     */
    public void stopRepeating() throws CameraAccessException, CameraCaptureSessionClosedException {
        try {
            mSession.stopRepeating();
        } catch (IllegalStateException e) {
            throw new CameraCaptureSessionClosedException(e);
        }
    }

    /**
     * Closing goes straight to the platform, with no exception conversion.
     */
    public void close() {
        mSession.close();
    }

    /** A null callback stays null, so the session reports nothing. */
    private CameraCaptureSession.CaptureCallback wrap(final CaptureCallback callback) {
        if (callback == null) {
            return null;
        }
        // A new adapter is built on each call, so the events of a request reach only the callback
        // sent with it.
        return new CameraCaptureSession.CaptureCallback() {
            @Override
            public void onCaptureStarted(CameraCaptureSession session, CaptureRequest request,
                    long timestamp, long frameNumber) {
                callback.onCaptureStarted(CameraCaptureSessionProxy.this, request, timestamp, frameNumber);
            }

            @Override
            public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request,
                    TotalCaptureResult result) {
                callback.onCaptureCompleted(CameraCaptureSessionProxy.this, request, result);
            }

            @Override
            public void onCaptureFailed(CameraCaptureSession session, CaptureRequest request,
                    CaptureFailure failure) {
                callback.onCaptureFailed(CameraCaptureSessionProxy.this, request, failure);
            }

            @Override
            public void onCaptureSequenceCompleted(CameraCaptureSession session, int sequenceId,
                    long frameNumber) {
                callback.onCaptureSequenceCompleted(CameraCaptureSessionProxy.this, sequenceId, frameNumber);
            }

            @Override
            public void onCaptureSequenceAborted(CameraCaptureSession session, int sequenceId) {
                callback.onCaptureSequenceAborted(CameraCaptureSessionProxy.this, sequenceId);
            }

            @Override
            public void onCaptureBufferLost(CameraCaptureSession session, CaptureRequest request,
                    Surface target, long frameNumber) {
                // The lost buffer's target surface is not forwarded.
                callback.onCaptureBufferLost(CameraCaptureSessionProxy.this, request, frameNumber);
            }
        };
    }
}

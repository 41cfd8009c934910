package com.syteza.camera.one.camera2proxy;

/**
 * Thrown when a request is sent to a capture session that has already been closed.
 */
public class CameraCaptureSessionClosedException extends Exception {
    private static final long serialVersionUID = 1L;

    public CameraCaptureSessionClosedException(Throwable cause) {
        super(cause);
    }
}

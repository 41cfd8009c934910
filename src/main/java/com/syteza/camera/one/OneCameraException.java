package com.syteza.camera.one;

/**
 * Thrown when the camera layer (its manager or opener) cannot be provided.
 */
public class OneCameraException extends Exception {
    private static final long serialVersionUID = 1L;

    public OneCameraException(String message) {
        super(message);
    }

    public OneCameraException(Throwable throwable) {
        super(throwable);
    }
}

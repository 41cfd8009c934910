/*
 * Checked exception for camera access failures that carries a message, a cause or both; callers
 * must catch or declare it.
 */
package com.syteza.camera.one;

public class OneCameraAccessException extends Exception {
    private static final long serialVersionUID = 1L;

    public OneCameraAccessException(String message) {
        super(message);
    }

    public OneCameraAccessException(String message, Throwable throwable) {
        super(message, throwable);
    }

    public OneCameraAccessException(Throwable throwable) {
        super(throwable);
    }
}

package com.syteza.camera.ui;

/**
 * The touch layer over the preview. Zoom gestures on it (pinch, the zoom ruler and the zoom switch
 * button) are reported through {@link OnZoomChangedListener}.
 */
public final class PreviewOverlay {
    private PreviewOverlay() {
    }

    /**
     * Receives the zoom gestures of the preview. The module that owns the camera implements it.
     */
    public interface OnZoomChangedListener {
        /** A zoom gesture starts. */
        void onZoomStart();

        /** The zoom gesture ended; the last value stays. */
        void onZoomEnd();

        /** The zoom ratio to apply now. */
        void onZoomValueChanged(float ratio);

        /** Whether zoom gestures are accepted at all right now. */
        boolean isZoomEnable();

        /** The zoom switch button animates towards {@code ratio}, or stopped animating. */
        void onDuringZoomAnimation(boolean isDuringZoom, float ratio);

        /** The zoom ruler appears. */
        void onShowZoomRuler(boolean isShow);

        /** The zoom ruler disappears. */
        void onHideZoomRuler(boolean isShow);
    }
}

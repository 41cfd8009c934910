package com.syteza.camera.ui.focus;

import android.graphics.RectF;

/**
 * The focus indicator over the preview: the ring for passive (continuous), active (tap) and
 * locked focus, and the exposure compensation bar beside it.
 */
public interface FocusRing {
    boolean isPassiveFocusRunning();

    boolean isActiveFocusRunning();

    /** Shows the passive ring at the preview centre; it hides itself shortly after. */
    void startPassiveFocus();

    /** Shows the ring for a tap focus at the current location. */
    void startActiveFocus();

    /** Shows the locked ring at the current location. */
    void startLockFocus();

    /**
     * Hides the ring. With refreshPreview a locked, focused ring stays.
     */
    void stopFocusAnimations(boolean refreshPreview);

    void setFocusLocation(float x, float y);

    void centerFocusLocation();

    void configurePreviewDimensions(RectF previewArea);

    void darkenFocusUI();

    void highLightFocusUI();

    void setExposureCompensation(int minExposureCompensation, int maxExposureCompensation);

    void setRadiusRatio(float radiusRatio);

    /**
     * Moves the exposure thumb one step in the scroll's direction.
     *
     * @return whether the scroll was taken
     */
    boolean onScroll(float distance);

    boolean isPassiveScan();

    void onOrientationChanged(int orientation);

    void setFocusUIEnabled(boolean value);

    void showExposureBar(boolean enabled);

    int getOrientation();

    /** @return whether a tap at this point takes a picture instead of focusing */
    boolean isTouchCaptureAction(int x, int y);

    void onDisplayOverturned();

    boolean isStartActiveFocus();

    boolean isLandScapeOrientation();

    void onMultiWindowModeChanged(boolean isMulti);
}

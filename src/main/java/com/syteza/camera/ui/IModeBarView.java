package com.syteza.camera.ui;

import android.graphics.Rect;

/**
 * The mode bar, whichever view draws it (a scroller on phones, a recycler view elsewhere).
 */
public interface IModeBarView {
    void updateModeRecyclerViewLayout();

    void setOnModeSelectedListener(OnModeSelectedListener listener);

    /** @return the mode after the current one, or -1 for none */
    int getNextModeId();

    void scrollToNext();

    /** @return the mode before the current one, or -1 for none */
    int getPreviousModeId();

    void scrollToPrevious();

    /** Shows the mode with this id as the current one. */
    void setModeIndex(int modeId);

    /** The next scroll past the last mode goes back to the first one. */
    void skipNextModule();

    void setCurrentModuleId(int modeId);

    void onModeListDisappeared();

    void clearTitles();

    void setFrontLight(boolean frontLight);

    void setIsSecureCamera(boolean isSecureCamera);

    void onMultiWindowModeChanged(boolean isMultiWindowMode);

    boolean isEnabledInternal();

    void setEnabledInternal(boolean enabled);

    void setVisibilityInternal(int visibility);

    boolean getGlobalVisibleRectInternal(Rect r);

    void announceForAccessibilityInternal(CharSequence text);
}

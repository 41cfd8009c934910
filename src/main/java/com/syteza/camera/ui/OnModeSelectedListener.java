package com.syteza.camera.ui;

/**
 * Hears the mode bar's choices.
 */
public interface OnModeSelectedListener {
    /** The user picked the mode with this module id. */
    void onModeChanged(int modeId);

    /** The user left the sub mode shown as a single title (e.g. a "more" mode). */
    void onSubModeExit();
}

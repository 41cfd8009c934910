package com.syteza.camera.ui.gl;

import android.opengl.EGLContext;

/**
 * A recorder fed from the preview GL thread. PreviewTexture keeps each render in the slot
 * getRecordId() and, per frame, reads the texture picked by getRecordList()[getRecordId()].
 */
public interface IRender {
    /**
     * Slot of this render, below getRecordList().length.
     */
    int getRecordId();

    /**
     * Record texture index per slot, one entry for every recorder of the session.
     */
    int[] getRecordList();

    /**
     * Builds the recording EGL context sharing textures with sharedContext.
     */
    void updateSharedContext(EGLContext sharedContext, IVideoWatermarkRenderer watermarkRenderer);

    /**
     * Called on the preview GL thread for every frame while recording.
     */
    void encodeFrame(int textureId, int width, int height, long timestamp);

    /**
     * Called on the preview GL thread once recording has stopped, to free what encodeFrame made there.
     */
    void releaseMainGLResouce();
}

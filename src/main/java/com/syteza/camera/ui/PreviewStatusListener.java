package com.syteza.camera.ui;

import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.TextureView;

/**
 * What the current module hears about the preview: its surface texture and the gestures on it.
 */
public interface PreviewStatusListener extends TextureView.SurfaceTextureListener {
    /**
     * @return the listener for taps, scrolls and long presses on the preview, or null for none
     */
    GestureDetector.OnGestureListener getGestureListener();

    /**
     * Hears when the area of the screen that shows the preview changes.
     */
    interface PreviewAreaChangedListener {
        /**
         * @param previewArea the preview's bounds in the coordinates of the preview's parent
         */
        void onPreviewAreaChanged(RectF previewArea);
    }
}

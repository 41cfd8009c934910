package com.syteza.camera.ui.gl;

import com.syteza.camera.ui.gl.program.GLShader;

/**
 * Watermark drawn over recorded video frames.
 */
public interface IVideoWatermarkRenderer {
    /**
     * Prepares the bitmaps for the watermark setting value type, off the GL thread.
     */
    void loadVideoWaterMarkBitmap(String type);

    /**
     * Draws the watermark on the current GL surface of w by h, rotated by angle, with shader.
     */
    void draw(int w, int h, int angle, GLShader shader);

    void releaseBitmap();

    /**
     * Must run on the GL thread whose context made the textures.
     */
    void releaseTexture();
}

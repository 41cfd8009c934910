package com.syteza.camera.video;

import android.content.Context;
import android.opengl.EGLContext;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.view.Surface;

import com.syteza.camera.developer.debug.Log;
import com.syteza.camera.ui.gl.EglCore;
import com.syteza.camera.ui.gl.IVideoWatermarkRenderer;
import com.syteza.camera.ui.gl.program.GLShader;

/**
 * Draws the preview GL thread's record texture into the recorder's input surface, with the video
 * watermark over it. The EGL context shares textures with the preview context; each frame is
 * drawn from the preview GL thread between preview frames (see {@link EglCore#makeCurrent}).
 */
public class RecordRender extends EglCore {
    private static final Log.Tag TAG = new Log.Tag("RecordRender");

    private final Context mContext;
    private int mWidth;
    private int mHeight;
    private int mOrientation;
    private IVideoWatermarkRenderer mWatermarkRenderer;
    private GLShader mShader;
    private final float[] mMatrix = new float[16];

    public RecordRender(Context context) {
        mContext = context;
        Matrix.setIdentityM(mMatrix, 0);
    }

    /**
     * Sets up the context sharing with sharedContext and the window surface on the recorder's
     * input surface of width by height. The orientation is the recording's rotation, handed to the
     * watermark so it is drawn upright.
     */
    public void init(EGLContext sharedContext, int flags, Surface surface, int width, int height,
            int orientation, IVideoWatermarkRenderer watermarkRenderer) {
        mWidth = width;
        mHeight = height;
        mOrientation = orientation;
        mWatermarkRenderer = watermarkRenderer;
        eglSetup(sharedContext, flags | FLAG_RECORDABLE);
        createWindowSurface(surface);
    }

    @Override
    public void encodeFrame(int textureId, int width, int height, long timestamp) {
        makeCurrent();
        try {
            if (mShader == null) {
                mShader = new GLShader();
                mShader.initVBO();
            }
            GLES20.glViewport(0, 0, mWidth, mHeight);
            GLES20.glClearColor(0f, 0f, 0f, 1f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            mShader.render(textureId, mMatrix);
            if (mWatermarkRenderer != null) {
                GLES20.glEnable(GLES20.GL_BLEND);
                GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
                mWatermarkRenderer.draw(mWidth, mHeight, mOrientation, mShader);
                GLES20.glDisable(GLES20.GL_BLEND);
            }
            setPresentationTime(timestamp);
            swapBuffers();
        } catch (RuntimeException e) {
            Log.e(TAG, "encodeFrame failed", e);
        } finally {
            restoreCurrent();
        }
    }

    @Override
    public void releaseMainGLResouce() {
        if (mShader == null && mWatermarkRenderer == null) {
            return;
        }
        makeCurrent();
        try {
            if (mShader != null) {
                mShader.deleteVBO();
                mShader = null;
            }
            if (mWatermarkRenderer != null) {
                mWatermarkRenderer.releaseTexture();
            }
        } finally {
            restoreCurrent();
        }
    }
}

package com.syteza.camera.testing;

/*
 * Stand-in for the device's SurfaceTexture buffer queue (test side): keeps the default buffer
 * size the app sets, which the camera reads as the output's size (ShadowCameraSurfaceUtils).
 */

import android.graphics.SurfaceTexture;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSurfaceTexture;

@Implements(SurfaceTexture.class)
public class ShadowSizedSurfaceTexture extends ShadowSurfaceTexture {
    private int mWidth;
    private int mHeight;

    @Implementation
    protected void nativeSetDefaultBufferSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    static int[] defaultBufferSize(SurfaceTexture texture) {
        ShadowSizedSurfaceTexture shadow = Shadow.extract(texture);
        return new int[]{shadow.mWidth, shadow.mHeight};
    }
}

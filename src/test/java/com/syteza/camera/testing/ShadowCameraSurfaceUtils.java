package com.syteza.camera.testing;

/*
 * Stand-in for the device's graphics buffer queues as camera2 asks about them (test side): the
 * size, format and usage of an output surface. A SurfaceTexture's buffers have the size set by
 * setDefaultBufferSize and texture usage; a recorder's input surface has the recorder's video
 * size and video-encoder usage. Both are implementation-defined (private) formats.
 */

import android.graphics.SurfaceTexture;
import android.media.MediaRecorder;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSurface;

@Implements(className = "android.hardware.camera2.utils.SurfaceUtils", isInAndroidSdk = false)
public class ShadowCameraSurfaceUtils {
    private static final int HAL_PIXEL_FORMAT_IMPLEMENTATION_DEFINED = 0x22;
    private static final long USAGE_HW_TEXTURE = 0x100;
    private static final long USAGE_HW_VIDEO_ENCODER = 0x10000;

    @Implementation
    protected static int nativeDetectSurfaceDimens(Surface surface, int[] dimens) {
        SurfaceTexture texture = textureOf(surface);
        if (texture != null) {
            int[] size = ShadowSizedSurfaceTexture.defaultBufferSize(texture);
            dimens[0] = size[0];
            dimens[1] = size[1];
            return 0;
        }
        MediaRecorder recorder = ShadowRecordingMediaRecorder.recorderOf(surface);
        if (recorder != null) {
            ShadowRecordingMediaRecorder shadow = Shadow.extract(recorder);
            dimens[0] = shadow.getVideoWidth();
            dimens[1] = shadow.getVideoHeight();
        }
        return 0;
    }

    @Implementation
    protected static int nativeDetectSurfaceType(Surface surface) {
        return HAL_PIXEL_FORMAT_IMPLEMENTATION_DEFINED;
    }

    @Implementation
    protected static long nativeDetectSurfaceUsageFlags(Surface surface) {
        return textureOf(surface) != null ? USAGE_HW_TEXTURE : USAGE_HW_VIDEO_ENCODER;
    }

    private static SurfaceTexture textureOf(Surface surface) {
        Object shadow = Shadow.extract(surface);
        return shadow instanceof ShadowSurface ? ((ShadowSurface) shadow).getSurfaceTexture() : null;
    }
}

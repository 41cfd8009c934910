/*
 * Applies a color filter to a captured NV21 frame through the native filter library, after mapping
 * the frame's effect id to the library's id. The other lifecycle methods do nothing and report 0.
 */
package com.syteza.camera.lcaf.filter;

import android.content.Context;

import com.caltevan.filterAPI.BstCameraNative;
import com.syteza.camera.lcaf.Common;
import com.syteza.camera.lcaf.FrameMetadata;
import com.syteza.camera.lcaf.basecapture.BaseCapture;

public class FilterCapture extends BaseCapture {

    private static final int FILTER_STRONG_DEFAULT = 10;

    @Override
    public int init(Context context, Common.FeatureControl featureControl, Object... args) {
        return 0;
    }

    @Override
    public int process(FrameMetadata frameMetadata, Object... args) {
        int yuvStride = frameMetadata.getStride();
        int height = frameMetadata.getHeight();
        int realBstId = BstFilterMap.getRealBstId(frameMetadata.getEffectId());
        // array() needs a heap-backed buffer, and a direct or read-only ByteBuffer makes it throw.
        // The row stride and height describe the image to native code, together with the fixed
        // strength FILTER_STRONG_DEFAULT, and the native status is returned unchanged.
        int ret = BstCameraNative.nativeFilterImageSlutNv21(frameMetadata.getYUVDataBuffer().array(),
                yuvStride, height, realBstId, FILTER_STRONG_DEFAULT);
        return ret;
    }

    @Override
    public int getCurrentOutputIndex() {
        return 0;
    }

    @Override
    public int unInit(Common.FeatureControl featureControl, Object... args) {
        return 0;
    }

    @Override
    public int setParam(Common.FeatureControl featureControl, Object... args) {
        return 0;
    }
}

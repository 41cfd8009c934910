/*
 * Runs the single-image bokeh effect on captured still frames through a BstSingleBokehJNI wrapper.
 * The expected call order is init, setParam, process, then unInit. init creates the wrapper and
 * loads the model. setParam stores the face count and level that gate process. unInit tears the
 * native side down and drops the wrapper. Every entry point returns -1 whatever the native calls
 * report.
 */
package com.syteza.camera.lcaf.bokeh;

import android.content.Context;

import com.syteza.camera.developer.common.DumpUtil;
import com.syteza.camera.developer.debug.AlgorithmDebugHelper;
import com.syteza.camera.developer.debug.Log;
import com.syteza.camera.lcaf.Common;
import com.syteza.camera.lcaf.FrameMetadata;
import com.syteza.camera.lcaf.basecapture.BaseCapture;

public class BokehCapture extends BaseCapture {
    private static final Log.Tag TAG = new Log.Tag("BokehCapture");

    private int bstSingleBokehLevel = 0;
    private int bstFaceNum = 0;
    private volatile boolean enableBstSingleBokeh;

    private BstSingleBokehJNI mBstSingleBokehJNI;

    @Override
    public int init(Context context, Common.FeatureControl control, Object... info) {
        enableBstSingleBokeh = control.enable;
        if (enableBstSingleBokeh) {
            // The wrapper is created whenever the feature is enabled, but native init runs only
            // when a param is present with a nonzero level. With level 0 the wrapper exists
            // without native init.
            if (mBstSingleBokehJNI == null){
                mBstSingleBokehJNI = new BstSingleBokehJNI(context);
            }
            // control.param must be a BstSingleBokehParam, or this cast throws ClassCastException.
            Common.BstSingleBokehParam param = (Common.BstSingleBokehParam) control.param;
            if (mBstSingleBokehJNI != null && param != null && param.level != 0){
                mBstSingleBokehJNI.init(control.frameType, param.cameraId, param.isTexPreview);
            }
        }
        return -1;
    }

    @Override
    public int setParam(Common.FeatureControl control, Object... info) {
        enableBstSingleBokeh = control.enable;
        // process never reads the enable flag; it gates only on the level and face count stored
        // below.
        if (!enableBstSingleBokeh || mBstSingleBokehJNI == null || control.param == null){
            return -1;
        }
        Common.BstSingleBokehParam param = (Common.BstSingleBokehParam) control.param;
        bstFaceNum = param.i32FacesNum;
        bstSingleBokehLevel = param.level;
        int max = param.maxBlurLevel;
        // The level is remapped only when both values are nonzero, and the field then holds the
        // remapped value. For example, max 100 and level 50 store 56. Otherwise the raw level is
        // kept.
        if (bstSingleBokehLevel != 0 && bstFaceNum != 0){
            bstSingleBokehLevel = mBstSingleBokehJNI.getResultBlueLevel(max, param.level);
            mBstSingleBokehJNI.setParam(bstSingleBokehLevel, param.rotation, control.frameType, param.prtFace,bstFaceNum );
        }
        return -1;
    }

    @Override
    public int process(FrameMetadata inputMeta, Object... info) {
        long pictureTime = System.currentTimeMillis();
        // The gate uses the values stored by setParam, but the native call takes its face count
        // and level from inputMeta, with the level remapped against a fixed max of 100.
        if (bstSingleBokehLevel > 0 && bstFaceNum > 0) {
            if (mBstSingleBokehJNI != null) {
                if (AlgorithmDebugHelper.isBstSingleBokehDumpEnabled()) {
                    // The input and output dumps share pictureTime, so both files for one frame
                    // carry the same timestamp.
                    String fpath = (inputMeta.getWidth() + "x" + inputMeta.getHeight() + "_" + pictureTime + "_bstSinglebokeh_in.jpg");
                    DumpUtil.dumpYuv(inputMeta.getYUVDataBuffer(), fpath);
                }
                // Capture passes no UV buffer, turns the texture path off and passes texture ids
                // of 0. The output dump below reads the same Y buffer after this call.
                mBstSingleBokehJNI.doProcessFrame(inputMeta.getYUVDataBuffer(), null, false, 0, 0, inputMeta.getWidth(),
                        inputMeta.getHeight(), inputMeta.getStride(), inputMeta.getRotation(), inputMeta.getFrameType().ordinal(),
                        inputMeta.getFaceNum(), mBstSingleBokehJNI.getResultBlueLevel(100, inputMeta.getBlurLeve()), inputMeta.getCameraId());
                if (AlgorithmDebugHelper.isBstSingleBokehDumpEnabled()) {
                    String fpath = (inputMeta.getWidth() + "x" + inputMeta.getHeight() + "_" + pictureTime + "_bstSinglebokeh_out.jpg");
                    DumpUtil.dumpYuv(inputMeta.getYUVDataBuffer(), fpath);
                }
            }
        }
        return -1;
    }
    @Override
    public int getCurrentOutputIndex() {
        return -1;
    }
    @Override
    public int unInit(Common.FeatureControl control, Object... info){
        enableBstSingleBokeh = false;
        // Once the wrapper is nulled, process does nothing until init creates a new one. The
        // stored level and face count are kept.
        if( mBstSingleBokehJNI  != null){
            mBstSingleBokehJNI.deinit(control.frameType);
            mBstSingleBokehJNI  = null;
        }
        return -1;
    }
}

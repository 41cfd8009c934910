/*
 * Applies the single-image bokeh effect to preview frames, from YUV buffers or between GL
 * textures, through a BstSingleBokehJNI wrapper. init creates the wrapper and loads the preview
 * model, and setParam pushes a caller-supplied level and face list. renderPreview, called per
 * frame, takes the level, faces, rotation and camera id from the frame metadata. It re-initialises
 * the native side when that side is not ready or the camera has changed. unInit clears the enable
 * flag and drops the wrapper, which renderPreview rebuilds from the saved context once the feature
 * is enabled again.
 */
package com.syteza.camera.lcaf.bokeh;

import android.content.Context;

import com.syteza.camera.developer.common.DumpUtil;
import com.syteza.camera.developer.debug.AlgorithmDebugHelper;
import com.syteza.camera.developer.debug.Log;
import com.syteza.camera.lcaf.Common;
import com.syteza.camera.lcaf.FrameMetadata;
import com.syteza.camera.lcaf.basepreview.BasePreview;

public class BokehPreview extends BasePreview {
    private static final Log.Tag TAG = new Log.Tag("BokehPreview");

    private int bstSingleBokehLevel = 0;
    private int bstFaceNum = 0;
    private volatile boolean enableBstSingleBokeh;
    private BstSingleBokehJNI mBstSingleBokehJNI;
    /**
     * Kept so that renderPreview can rebuild the wrapper after unInit has dropped it.
     */
    private Context mContext;
    private final Object mPreviewLock = new Object();
    /**
     * Holds the last native process result; it is written and returned only inside mPreviewLock.
     */
    private int ret = -1;
    private Common.BstSingleBokehParam bstparam;
    /**
     * The camera the native side was last initialised for. It stays -1 until a native init
     * happens, so a differing metadata camera id forces a re-init.
     */
    private int mCameraId = -1;

    @Override
    public void init(Context context, Common.FeatureControl control, Object... info) {
        enableBstSingleBokeh = control.enable;
        mContext = context;
        if (enableBstSingleBokeh) {
            if (mBstSingleBokehJNI == null){
                mBstSingleBokehJNI = new BstSingleBokehJNI(context);
            }

            bstparam = (Common.BstSingleBokehParam) control.param;
            if (mBstSingleBokehJNI != null && bstparam != null && bstparam.level != 0){
                // mCameraId is recorded only when native init actually runs, which lets
                // renderPreview detect a camera change.
                mCameraId = bstparam.cameraId;
                mBstSingleBokehJNI.init(control.frameType, bstparam.cameraId, bstparam.isTexPreview);
            }
        }
    }

    @Override
    public void setParam(Common.FeatureControl control, Object... info) {
        enableBstSingleBokeh = control.enable;
        if (!enableBstSingleBokeh || mBstSingleBokehJNI == null || control.param == null){
            return;
        }
        Common.BstSingleBokehParam param = (Common.BstSingleBokehParam) control.param;
        bstFaceNum = param.i32FacesNum;
        bstSingleBokehLevel = param.level;
        int max = param.maxBlurLevel;
        // The level and faces reach native code only when both are nonzero, and the stored level
        // becomes the remapped value. For example, max 100 and level 100 give 28.
        if (bstSingleBokehLevel != 0 && bstFaceNum != 0){
            bstSingleBokehLevel = mBstSingleBokehJNI.getResultBlueLevel(max, param.level);
            mBstSingleBokehJNI.setParam(bstSingleBokehLevel, param.rotation, control.frameType, param.prtFace, bstFaceNum);
        }
    }

    @Override
    public Object renderPreview(FrameMetadata metadata, Object... info) {
        // Returns a boxed -1 as the not-rendered result; the same value is returned when the frame
        // has no blur or no faces.
        if (!enableBstSingleBokeh) {
            return -1;
        }
        // Recreated on demand because an unInit on another thread may null it after the check
        // above.
        if (mBstSingleBokehJNI == null) {
            mBstSingleBokehJNI = new BstSingleBokehJNI(mContext);
        }
        if (metadata.getBlurLeve() > 0 && metadata.getFaceNum() > 0) {
            // Re-initialises when the native side reports no init for this frame type or the
            // camera has changed, for example a switch from camera 0 to camera 1. deinit runs
            // first so the old native state is released before init loads the model for the new
            // camera.
            if (!mBstSingleBokehJNI.isInit(metadata.getFrameType()) || mCameraId != metadata.getCameraId()){
                mCameraId = metadata.getCameraId();
                Log.d(TAG, "[renderPreview] mCameraId = " +  mCameraId );
                mBstSingleBokehJNI.deinit(metadata.getFrameType());
                mBstSingleBokehJNI.init(metadata.getFrameType(),metadata.getCameraId(), metadata.getIsTexPreview());
            }
            // Parameters are refreshed every frame from the metadata, with the level remapped
            // against a fixed max of 100. Anything pushed by setParam is therefore overwritten on
            // the next rendered frame.
            mBstSingleBokehJNI.setParam(mBstSingleBokehJNI.getResultBlueLevel(100, metadata.getBlurLeve()),
                    metadata.getRotation(), metadata.getFrameType(),
                    metadata.getFaceRect(),metadata.getFaceNum());
            // The lock serialises the input dump, the native process call, the output dump and the
            // result read across concurrent renderPreview calls on this instance.
            synchronized (mPreviewLock) {
                long pictureTime = System.currentTimeMillis();
                if(AlgorithmDebugHelper.isBstSingleBokehPreviewDumpEnabled()){
                    String fpath = (metadata.getWidth() + "x" + metadata.getHeight() + "_" + pictureTime + "_bstSinglebokeh_Preview_Input_.jpg");
                    DumpUtil.previewDumpYuv(null, metadata.getYUVDataBuffer(), metadata.getuData(), metadata.getWidth(), metadata.getHeight(), metadata.getStride(), fpath);
                }
                // The native call receives the Y and UV buffers as well as the input and output
                // texture ids. isTexPreview tells it which path to use.
                ret = mBstSingleBokehJNI.doProcessFrame(metadata.getYUVDataBuffer(), metadata.getuData(), metadata.getIsTexPreview(),
                        metadata.getTextureId(), metadata.getOutputTextureId(), metadata.getWidth(),
                        metadata.getHeight(), metadata.getStride(), metadata.getRotation(), metadata.getFrameType().ordinal(),
                        metadata.getFaceNum(), mBstSingleBokehJNI.getResultBlueLevel(100, metadata.getBlurLeve()),
                        metadata.getCameraId());
                if (AlgorithmDebugHelper.isBstSingleBokehPreviewDumpEnabled()) {
                    String fpath = (metadata.getWidth() + "x" + metadata.getHeight() + "_" + pictureTime + "_bstSinglebokeh_Preview_output_.jpg");
                    DumpUtil.previewDumpYuv(null, metadata.getYUVDataBuffer(), metadata.getuData(), metadata.getWidth(), metadata.getHeight(), metadata.getStride(), fpath);
                }
                // ret is a field written under the lock and read here under the same lock, so
                // this is the native result of the call just made.
                return ret;
            }
        }
        return -1;
    }

    @Override
    public void unInit(Common.FeatureControl control, Object... info) {
        // The flag is cleared first so that later renderPreview calls return -1 before they reach
        // the wrapper-recreation step.
        enableBstSingleBokeh = false;
        if( mBstSingleBokehJNI != null){
            mBstSingleBokehJNI.deinit(control.frameType);
            mBstSingleBokehJNI = null;
        }
    }
}

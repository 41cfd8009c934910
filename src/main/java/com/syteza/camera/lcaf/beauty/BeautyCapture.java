/*
 * Applies still-image beauty retouching to a captured YUV frame through a VfbHALHandler. init
 * takes the camera id from the PadBeautyParam and starts the handler, process hands each frame's
 * metadata to captureBeauty, and unInit stops the handler and drops it. The handler field is the
 * state these calls share, so process does nothing before init or after unInit. When beauty
 * dumping is enabled, the frame buffer is written out before and after processing.
 */
package com.syteza.camera.lcaf.beauty;

import android.content.Context;
import android.util.Log;

import com.syteza.camera.developer.common.DumpUtil;
import com.syteza.camera.developer.debug.AlgorithmDebugHelper;
import com.syteza.camera.lcaf.Common;
import com.syteza.camera.lcaf.FrameMetadata;
import com.syteza.camera.lcaf.basecapture.BaseCapture;
import com.syteza.camera.lcaf.beauty.fotonation.vfb.VfbHALHandler;
import com.syteza.camera.lcaf.common.BeautyCountryCodeUtils;

public class BeautyCapture extends BaseCapture {
    private static final boolean SHOW_LOG = false;
    private static final String TAG = BeautyCapture.class.getName();

    /**
     * Camera id from init's PadBeautyParam, passed with each effect level to the handler.
     */
    private int mCameraId;

    private VfbHALHandler captureHandler = null;

    /**
     * Creates and starts the handler only when none exists, so repeated init calls keep the first
     * handler running.
     */
    private void initCaptureHandler(Context activity) {
        if (captureHandler == null) {
            showBeautyLog("初始化拍照captureHandler");
            captureHandler = new VfbHALHandler();
            captureHandler.setCameraActivityContext(activity);
            captureHandler.StillStart();
        } else {
            showBeautyLog("初始化拍照captureHandler is not null");
        }
    }

    /**
     * Stops the handler and clears the field so a later init builds a new one; with no handler it
     * only logs.
     */
    private void destroyCaptureHandler() {
        if (captureHandler != null) {
            showBeautyLog("销毁captureHandler");
            captureHandler.StillStop();
            captureHandler = null;
        } else {
            showBeautyLog("销毁captureHandler is null");
        }
    }

    private void captureBeauty(FrameMetadata metadata) {
        if (captureHandler != null) {
            // Levels of 0 or below leave the frame untouched.
            if (metadata.getBeautyLevel() <= 0) {
                return;
            }
            // Rounds the level into steps of 20: 1 gives (1+18)/20 = 0, 2 gives 1, 50 gives 3, 100
            // gives 5.
            int beautyLevel = (metadata.getBeautyLevel() + 18) / 20;
            int regionId = BeautyCountryCodeUtils.getCountryType();
            captureHandler.setVfbHALEffectLevel(mCameraId, beautyLevel, regionId);
            if (AlgorithmDebugHelper.isFotoBeautyDumpEnabled()) {
                // 设置输入的dump
                int iso = metadata.getIso();
                long exposureTime = metadata.getExposeTime();
                int deviceRotation = metadata.getRotation();
                long currentTime = System.currentTimeMillis();
                String debugInfo = "FotonationBeauty" + "_TimeStamp" + metadata.getTimeStamp() + "_currentTime"
                        + currentTime + "_level" + beautyLevel + "_rotation" + deviceRotation + "_"
                        + metadata.getWidth() + "x" + metadata.getHeight() + "_iso=" + iso + "_et="
                        + exposureTime + "_ev=" + metadata.getEv() + "_in" + ".jpg";
                // The _in dump is written before stillProcess, so it holds the buffer as captured.
                DumpUtil.dumpYuv(metadata.getYUVDataBuffer(), debugInfo);
            }
            // The result only reaches the log; process returns 0 whether this succeeds or not.
            boolean ret = captureHandler.stillProcess(
                            metadata.getWidth(),
                            metadata.getStride(),
                            metadata.getHeight(),
                            metadata.getYUVDataBuffer());
            showBeautyLog("captureBeauty beauty process success or fail, ret: " + ret);
            if (AlgorithmDebugHelper.isFotoBeautyDumpEnabled()) {
                // 设置输出的dump
                int iso = metadata.getIso();
                long exposureTime = metadata.getExposeTime();
                int deviceRotation = metadata.getRotation();
                long currentTime = System.currentTimeMillis();
                String debugInfo = "FotonationBeauty" + "_TimeStamp" + metadata.getTimeStamp() + "_currentTime"
                        + currentTime + "_level" + beautyLevel + "_rotation" + deviceRotation + "_"
                        + metadata.getWidth() + "x" + metadata.getHeight() + "_iso=" + iso + "_et="
                        + exposureTime + "_ev=" + metadata.getEv() + "_out" + ".jpg";
                // Dumps the same buffer object again after stillProcess, so the _out file shows
                // what the handler left in it.
                DumpUtil.dumpYuv(metadata.getYUVDataBuffer(), debugInfo);
            }
        }
    }

    @Override
    public int setParam(Common.FeatureControl param, Object... extras) {
        return 0;
    }

    @Override
    public int process(FrameMetadata metadata, Object... extras) {
        captureBeauty(metadata);
        return 0;
    }

    @Override
    public int init(Context context, Common.FeatureControl param, Object... extras) {
        // param.param must be a PadBeautyParam, or the cast throws ClassCastException.
        Common.PadBeautyParam padBeautyParam = (Common.PadBeautyParam) param.param;
        mCameraId = padBeautyParam.cameraId;
        initCaptureHandler(context);
        return 0;
    }

    @Override
    public int unInit(Common.FeatureControl param, Object... extras) {
        destroyCaptureHandler();
        return 0;
    }

    @Override
    public int getCurrentOutputIndex() {
        return 0;
    }


    private void showBeautyLog(String msg) {
        if (SHOW_LOG) {
            Log.d(TAG, msg);
        }
    }
}

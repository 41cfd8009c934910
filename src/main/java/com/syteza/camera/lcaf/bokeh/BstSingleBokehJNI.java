/*
 * Wraps the native bst_singlebokeh library. It loads the library when the class loads and copies
 * the model and config assets into the app cache so native code can open them by path. It then
 * forwards init, per-frame parameters, processing and teardown to native methods keyed by the
 * FrameType ordinal. It also maps a caller's blur level onto the fixed mBlueArray table before
 * passing it down. isInit reports the native init state for a frame type.
 */
package com.syteza.camera.lcaf.bokeh;

import android.content.Context;

import com.syteza.camera.developer.common.DevFileUtil;
import com.syteza.camera.developer.debug.Log;
import com.syteza.camera.lcaf.Common;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public final class BstSingleBokehJNI {
    private static final Log.Tag TAG = new Log.Tag("BstSingleBokeh");
    private static final int M_MAIN_BACK_CAMERA_ID = 0;
    private static final int M_FRONT_CAMERA_ID = 1;
    private static final int M_WIDE_CAMERA_ID = 2;
    private static final int M_PORTRAIT_MAIN_CAMERA_ID = 3;
    public static final double BSTSINGLEBLURSTART  = 17;
    /**
     * Six descending entries; getResultBlueLevel returns one of them times 10, from 160 for the
     * first entry down to 28 for the last.
     */
    public static double[] mBlueArray = {16, 11, 8, 5.6, 4, 2.8};

    private final Context context;
    private final Object mPreviewLock = new Object();

    static {
        // A failed load is only logged, so the class still loads and the first native call then
        // throws UnsatisfiedLinkError.
        try {
            System.loadLibrary("bst_singlebokeh");
        } catch (UnsatisfiedLinkError e) {
            Log.e(TAG, "load bst_singlebokeh error ", e.getMessage());
        }
    }

    public BstSingleBokehJNI(Context context) {
        this.context = context;
    }

    // Maps a level in 0..max onto an entry of mBlueArray, scaled by 10.
    public int getResultBlueLevel(int max,int level) {
        // step splits 0..max into five equal bands. With max 100 the step is 20, so level 50 gives
        // ceil(2.5) = 3 and 5.6 × 10 = 56. Level 0 gives index 0 and 160. Any level above max is
        // clamped to the last entry, 28.
        double step = (double) max / (mBlueArray.length - 1);
        // With max 0 the division yields infinity for a positive level, which clamps to the last
        // entry. It yields NaN for level 0, which casts to index 0.
        int blueArraylevel = (int) Math.ceil(level/step);
        double resultLevel = (blueArraylevel <mBlueArray.length ?mBlueArray[blueArraylevel]:mBlueArray[mBlueArray.length-1]) * 10;
        return (int) resultLevel;
    }

    public void setParam(int blueLevel, int rotation, Common.FrameType frameType, int[] face, int faceNum) {
        do_setParam(blueLevel, rotation, frameType.ordinal(), face, faceNum);
    }

    /**
     * The name must contain a '/', or substring(0, -1) throws StringIndexOutOfBoundsException. The
     * part before the last slash is both the asset folder and the subfolder created under the
     * cache dir. For example, bstsinglebokeh/BSTAI_still becomes
     * cacheDir/bstsinglebokeh/BSTAI_still.
     */
    public String getAssetsCacheFile(String fileName) {
        int index = fileName.lastIndexOf("/");
        String parent = fileName.substring(0, index);
        fileName = fileName.substring(index + 1);
        File root = new File(context.getCacheDir(), parent);
        File file = null;
        DevFileUtil.createDirectory(root);
        file = new File(root, fileName);
        // An existing regular file is reused as is; only a missing one is copied from the assets.
        if (!file.exists() || !file.isFile()) {
            try {
                InputStream is = context.getAssets().open(parent + "/" + fileName);
                try {
                    FileOutputStream fos = new FileOutputStream(file);
                    try {
                        byte[] buffer = new byte[1024];
                        int count = 0;
                        // Copies in 1 KB chunks until read returns -1 at the end of the asset.
                        while ((count = is.read(buffer)) > 0) {
                            fos.write(buffer, 0, count);
                        }
                    } finally {
                        fos.close();
                    }
                } finally {
                    is.close();
                }
            } catch (IOException e) {
                Log.e(TAG, "getAssetsCacheFile error, please check");
            }
        }
        return file.getAbsolutePath();
    }

    public int init(Common.FrameType frameType, int cameraId, boolean isTexPreview) {
        String modelPath;
        // Only FRAME_CAPTURE uses the still model; every other frame type gets the preview model,
        // and all share the same config file.
        if (frameType == Common.FrameType.FRAME_CAPTURE) {
            modelPath = getAssetsCacheFile("bstsinglebokeh/BSTAI_still");
        } else {
            modelPath = getAssetsCacheFile("bstsinglebokeh/BSTAI_preview");
        }
        String configPath = getAssetsCacheFile("bstsinglebokeh/bst_aibokeh.cfg");
        // The frame type is passed as its ordinal, the same key that setParam, process, isInit and
        // deinit use.
        return do_init(frameType.ordinal(), configPath, modelPath, isTexPreview, cameraId);
    }

    public int doProcessFrame(ByteBuffer yBuff, ByteBuffer uvBuff,
                              boolean isTexPreview, int inputTextureId, int outputTextureId,
                              int width, int height, int stride, int orientation,
                              int frameType, int faceNum, int blueLevel,
                              int cameraId){

        int result = 0;

        result = do_process(yBuff, uvBuff,isTexPreview, inputTextureId, outputTextureId,
                    width, height,stride, orientation,
                    frameType, faceNum, blueLevel,
                    cameraId);
        return result;
    }

    public native int do_init(int frameType, String configPath, String modelPath, boolean isTexPreview, int cameraId);

    public native int do_process(ByteBuffer yBuff, ByteBuffer uvBuff,
                                  boolean isTexPreview, int inputTextureId, int outputTextureId,
                                  int width, int height,int stride, int orientation,
                                  int frameType, int faceNum, int blueLevel,
                                  int cameraId);

    public native int do_deinit(int frameType);

    public native int do_setParam(int blurLevel, int rotation,int frameType, int[] face, int faceNum);

    public native boolean is_init(int frameType);


    public boolean isInit(Common.FrameType frameType) {
        return is_init(frameType.ordinal());
    }

    /**
     * Preview teardown holds this wrapper's own mPreviewLock, so two preview deinit calls on the
     * same instance cannot overlap. Other frame types are torn down without a lock.
     */
    public void deinit(Common.FrameType frameType) {
        if (frameType == Common.FrameType.FRAME_PREVIEW) {
            synchronized (mPreviewLock) {
                do_deinit(frameType.ordinal());
            }
        } else {
            do_deinit(frameType.ordinal());
        }
    }
}

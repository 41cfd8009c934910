/*
 * Wraps a native scene-analysis engine behind one native handle: init creates the handle on
 * demand, copies a bundled configuration asset into the cache directory and initialises the engine
 * for a frame type, doProcessFrame passes one frame's buffers, textures and metadata to it, and
 * deinit releases it. All frame types share the one handle, so deinit for any type resets it to 0
 * and the next init creates a new native object. Enums cross to native code as ordinals, so the
 * declaration order of Common.FrameType and of the enum returned by getColor is part of what the
 * native side receives.
 */
package com.syteza.camera.lcaf.aiscene;

import android.content.Context;

import com.syteza.camera.developer.common.DevFileUtil;
import com.syteza.camera.developer.debug.Log;
import com.syteza.camera.lcaf.Common;
import com.syteza.camera.lcaf.FrameMetadata;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public final class BstAiSceneJNI {
    private final static Log.Tag TAG = new Log.Tag("BstAiSceneJNI");

    static {
        try {
            System.loadLibrary("bst_ai_scene_jni");
        } catch (UnsatisfiedLinkError e) {
            Log.e(TAG,"load bst_ai_scene_jni error ", e.getMessage());
        }
    }

    // guards the native handle while the preview instance is released
    private final Object mPreviewLock = new Object();
    /**
     * Address of the native object, passed to every native call; 0 means none exists, which init
     * checks before creating one.
     */
    private long mNative = 0;

    private final Context context;

    public BstAiSceneJNI(Context context) {
        this.context = context;
    }

    /**
     * Copies the given asset into the cache directory (if not there yet) and returns the copied file's path.
     */
    public String getConfigPath(String assets_Path) {
        // Splits at the last '/': "bstai/control_param_DSLR_test_encode.txt" gives directory
        // "bstai" and name "control_param_DSLR_test_encode.txt", so the copy lands in
        // cacheDir/bstai; a path with no '/' makes substring(0, -1) throw
        // StringIndexOutOfBoundsException.
        int index = assets_Path.lastIndexOf("/");
        String targetPath = assets_Path.substring(0, index);
        String configName = assets_Path.substring(index + 1);

        File dir = new File(context.getCacheDir(), targetPath);
        DevFileUtil.createDirectory(dir);
        File config_target_path = new File(dir, configName);

        // An existing regular file is reused as is, so a changed asset is not copied again while
        // the cached file remains.
        if (!config_target_path.exists() || !config_target_path.isFile()) {
            try (InputStream is = context.getAssets().open(assets_Path);
                 FileOutputStream fos = new FileOutputStream(config_target_path)) {
                byte[] buffer = new byte[1024];
                int len;
                // read returns -1 at end of stream, which ends the loop.
                while ((len = is.read(buffer)) > 0) {
                    fos.write(buffer, 0, len);
                }
            } catch(IOException ex) {
                // The path is still returned after a failed copy, so the file there may be missing;
                // a partial copy is removed so the next call copies again.
                Log.e(TAG, "getConfigPath failed, please check: " + ex);
                if (config_target_path.exists() && !config_target_path.delete()) {
                    Log.e(TAG, "getConfigPath could not remove partial file");
                }
            }
        }
        return config_target_path.getAbsolutePath();
    }

    public int init(Common.FrameType frameType) {
        // An existing handle is reused, so init for a second frame type works on the same native
        // object; a 0 from createNativeObject returns -1 before any configuration work.
        if (mNative == 0) {
            mNative = this.createNativeObject();
            Log.i(TAG,"init native:" + mNative);
            if (mNative == 0) {
                return -1;
            }
        }
        // Resolved on every call; the copy itself happens only the first time.
        String config_target_path = getConfigPath("bstai/control_param_DSLR_test_encode.txt");

        return this.doInit(mNative, frameType.ordinal(), config_target_path);
    }

    public void setParam() {
    }

    /**
     * Requires init to have created the handle, because the current mNative is passed as is; the
     * results array is handed to the native call unchanged.
     */
    public int doProcessFrame(FrameMetadata frameMetadata, int[] results) {
        return this.doProcess(mNative,
                frameMetadata.getFrameType().ordinal(),
                frameMetadata.getYUVDataBuffer(), frameMetadata.getuData(),
                frameMetadata.getTextureId(), frameMetadata.getOutputTextureId(),
                frameMetadata.getWidth(), frameMetadata.getHeight(), frameMetadata.getRotation(),
                results,
                frameMetadata.getZoom(), frameMetadata.getFaceNum(), frameMetadata.getColor().ordinal());
    }

    public boolean isInit(Common.FrameType frameType) {
        return this.isInit(mNative, frameType.ordinal());
    }

    public void deinit(Common.FrameType frameType) {
        // Only preview release takes mPreviewLock; both branches call do_dinit with the current
        // handle and then set mNative to 0.
        if (frameType == Common.FrameType.FRAME_PREVIEW) {
            synchronized (mPreviewLock) {
                Log.i(TAG,"dinit native:" + mNative);
                do_dinit(mNative, frameType.ordinal());
                mNative = 0;
            }
        } else {
            do_dinit(mNative, frameType.ordinal());
            mNative = 0;
        }
    }

    private native long createNativeObject();
    private native int doInit(long addr, int frameType, String config_target_path);
    private native int doProcess(long addr, int frameType,
                                 ByteBuffer plartdata, ByteBuffer uvdata,
                                 int texture, int output_texture,
                                 int width, int height, int rotation, int[] results,
                                 float zoom, int face_num, int color);
    private native int do_dinit(long addr, int frameType);
    private native Boolean isInit(long addr, int frameType);
}

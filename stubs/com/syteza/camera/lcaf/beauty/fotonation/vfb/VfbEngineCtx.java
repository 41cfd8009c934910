/*
 * Stand-in for the FotoNation preview beauty engine (VfbEngineCtx over the vendor's native
 * library, not rebuilt). The engine is absent: create() reports failure, so BeautyPreview and
 * VfbHandler take their own "error initializing VFB" path and the preview frames pass on
 * unprocessed. The other members do nothing and report nothing processed.
 */
package com.syteza.camera.lcaf.beauty.fotonation.vfb;

import android.content.res.AssetManager;
import android.util.Log;

import com.syteza.camera.lcaf.beauty.fotonation.utils.Size;

public class VfbEngineCtx {
    private static final String TAG = "VfbEngineCtx";

    public boolean create(Size previewSize, Size viewSize, int flags, String tuningXml, AssetManager assetManager) {
        Log.w(TAG, "create: beauty engine library not available, frames stay unprocessed");
        return false;
    }

    public void destroy() {
    }

    public void setConfiguration(VfbConfig config) {
    }

    public boolean setPreviewSize(int width, int height) {
        return false;
    }

    public boolean setViewSize(int width, int height) {
        return false;
    }

    public int getFacesCnt() {
        return 0;
    }

    /**
     * Writes nothing to the output texture and returns -1 (not processed), so the caller keeps the
     * input texture.
     */
    public int processTexture(int frameId, int inTextureId, int textureTarget, int orientation,
            VfbFaceArray faces, float[] texMatrix, int outTextureId) {
        return -1;
    }
}

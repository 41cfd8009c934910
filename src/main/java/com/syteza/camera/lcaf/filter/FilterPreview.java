/*
 * Runs the same native filter on preview textures. init makes the config asset available as a file
 * under the app's files directory and initializes the native filter with that file's path.
 * renderPreview then filters each frame from its input texture into its output texture, and unInit
 * shuts the native filter down. setParam ignores its arguments.
 */
package com.syteza.camera.lcaf.filter;

import android.content.Context;
import android.util.Log;

import com.caltevan.filterAPI.BstCameraNative;
import com.caltevan.BstFilter.BstFileUtil;
import com.syteza.camera.lcaf.Common;
import com.syteza.camera.lcaf.FrameMetadata;
import com.syteza.camera.lcaf.basepreview.BasePreview;

import java.io.File;

public class FilterPreview extends BasePreview {

    private static final String CFG_FILE_NAME = "bst_filter_config.cfg";
    private static final int FILTER_STRONG_DEFAULT = 10;
    public static final String TAG = "FilterPreview";

    @Override
    public void init(Context context, Common.FeatureControl featureControl, Object... args) {
        File cfgFile = new File(context.getFilesDir(), CFG_FILE_NAME);
        BstFileUtil.checkAndCopyAssetDataToFile(context, CFG_FILE_NAME, cfgFile.getAbsolutePath());
        // Native code receives a filesystem path rather than an asset, which is why the copy step
        // comes first.
        int ret = BstCameraNative.nativeInitTier(cfgFile.getAbsolutePath(), 1);
        Log.d(TAG, "FilterEffect: , nativeFilterInit ret: " + ret);
    }

    @Override
    public Object renderPreview(FrameMetadata previewFrame, Object... args) {
        int ret = BstCameraNative.nativeFilterImageSlut(previewFrame.getTextureId(),
                previewFrame.getOutputTextureId(), previewFrame.getWidth(),
                previewFrame.getHeight(),
                BstFilterMap.getRealBstId(previewFrame.getEffectId()), FILTER_STRONG_DEFAULT);
        // The native int status is returned autoboxed as the Object result.
        return ret;
    }

    @Override
    public void unInit(Common.FeatureControl featureControl, Object... args) {
        int ret = BstCameraNative.nativeDeinit();
        Log.d(TAG, "FilterEffect: , nativeFilterunInit ret: " + ret);
    }

    @Override
    public void setParam(Common.FeatureControl featureControl, Object... args) {

    }

}

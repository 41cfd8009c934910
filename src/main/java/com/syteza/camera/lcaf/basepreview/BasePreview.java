/*
 * Defines the contract each preview effect fulfils so LCAFPreviewHolder can dispatch to it by
 * flag; only renderPreview returns a value.
 */
package com.syteza.camera.lcaf.basepreview;

import android.content.Context;

import com.syteza.camera.lcaf.Common;
import com.syteza.camera.lcaf.FrameMetadata;

public abstract class BasePreview {
    public abstract void init(Context context, Common.FeatureControl control, Object... args);
    public abstract void setParam(Common.FeatureControl control, Object... args);
    public abstract void unInit(Common.FeatureControl control, Object... args);
    public abstract Object renderPreview(FrameMetadata frameMetadata, Object... args);
}

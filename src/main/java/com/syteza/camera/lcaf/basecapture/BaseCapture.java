/*
 * Declares the contract each capture algorithm implements and the flags that LCAFCaptureHolder
 * uses as map keys to pick one; every method returns an int status and takes extra arguments as
 * varargs.
 */
package com.syteza.camera.lcaf.basecapture;

import android.content.Context;

import com.syteza.camera.lcaf.Common;
import com.syteza.camera.lcaf.FrameMetadata;

public abstract class BaseCapture {
    /**
     * Each flag is one distinct bit from 0x0002 to 0x0800; the holder looks up a single value, so
     * FLAG_HDR | FLAG_FILTER = 0x000A matches no entry and yields -1.
     */
    public static final int FLAG_HDR = 0x0002;
    public static final int FLAG_HDR_AUX = 0x0004;
    public static final int FLAG_FILTER = 0x0008;
    public static final int FLAG_WIDE_ANGLE = 0x0010;
    public static final int FLAG_3D_DNS = 0x0020;
    public static final int FLAG_AISCENE = 0x0040;
    public static final int FLAG_BEAUTY = 0x0080;
    public static final int FLAG_AIBOKEH = 0x0100;
    public static final int FLAG_DUALBOKEH = 0x0200;
    public static final int FLAG_OTHER = 0x0400;
    public static final int FLAG_SUPER_RESOLUTION = 0x0800;

    public abstract int init(Context context, Common.FeatureControl control, Object... args);
    public abstract int setParam(Common.FeatureControl control, Object... args);
    public abstract int unInit(Common.FeatureControl control, Object... args);
    public abstract int process(FrameMetadata frameMetadata, Object... args);
    public abstract int getCurrentOutputIndex();
}

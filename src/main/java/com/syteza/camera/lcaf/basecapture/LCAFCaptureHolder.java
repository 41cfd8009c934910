/*
 * Keeps one process-wide registry that maps a BaseCapture flag to a capture algorithm obtained by
 * class name from RouterClassUtil, and forwards lifecycle calls to it. loadAlgo fills the registry
 * and must run before init, setParam, process, unInit or getCurrentOutputIndex, which otherwise
 * find no entry and return -1. Each forwarding method looks up the single flag it is given and
 * passes its other arguments through unchanged. A -1 result can therefore mean either that no
 * algorithm is registered for the flag or that the algorithm itself returned -1.
 */
package com.syteza.camera.lcaf.basecapture;

import android.content.Context;

import com.syteza.camera.lcaf.Common;
import com.syteza.camera.lcaf.FrameMetadata;
import com.syteza.camera.lcaf.common.RouterClassUtil;

import java.util.HashMap;
import java.util.Objects;

public class LCAFCaptureHolder {
    public static final String TAG = "LCAFCaptureHolder";
    /**
     * The nested class is initialised on the first getInstance call, and the JVM runs that
     * initialisation once even when several threads call together.
     */
    private static class SingletonHolder {
        private static final LCAFCaptureHolder mInstance = new LCAFCaptureHolder();
    }
    public static LCAFCaptureHolder getInstance(){
        return SingletonHolder.mInstance;
    }

    /**
     * Keyed by BaseCapture flag values and written only by loadAlgo.
     */
    private final HashMap<Integer, BaseCapture> mBaseProcessors = new HashMap<>();

    private LCAFCaptureHolder() {

    }

    public void loadAlgo() {
        // Clearing first lets loadAlgo rebuild the registry on a later call; an algorithm whose
        // class is no longer available drops out instead of keeping its old instance.
        mBaseProcessors.clear();
        // Each class name is looked up twice, once for the null check and once for the stored
        // value; an object that is not a BaseCapture fails here with ClassCastException.
        if (RouterClassUtil.getInstance().getObject("com.syteza.camera.lcaf.hdr.HDRCapture") != null)
            mBaseProcessors.put(BaseCapture.FLAG_HDR, (BaseCapture) RouterClassUtil.getInstance().getObject("com.syteza.camera.lcaf.hdr.HDRCapture"));
        if (RouterClassUtil.getInstance().getObject("com.syteza.camera.lcaf.hdraux.HDRCapture") != null) {
            mBaseProcessors.put(BaseCapture.FLAG_HDR_AUX, (BaseCapture) RouterClassUtil.getInstance().getObject("com.syteza.camera.lcaf.hdraux.HDRCapture"));
        }
        if (RouterClassUtil.getInstance().getObject("com.syteza.camera.lcaf.filter.FilterCapture") != null)
            mBaseProcessors.put(BaseCapture.FLAG_FILTER, (BaseCapture) RouterClassUtil.getInstance().getObject("com.syteza.camera.lcaf.filter.FilterCapture"));
        if (RouterClassUtil.getInstance().getObject("com.syteza.camera.lcaf.dc.WideAngleCapture") != null)
            mBaseProcessors.put(BaseCapture.FLAG_WIDE_ANGLE, (BaseCapture) RouterClassUtil.getInstance().getObject("com.syteza.camera.lcaf.dc.WideAngleCapture"));
        if (RouterClassUtil.getInstance().getObject("com.syteza.camera.lcaf.denoise.DnsCapture") != null)
            mBaseProcessors.put(BaseCapture.FLAG_3D_DNS, (BaseCapture) RouterClassUtil.getInstance().getObject("com.syteza.camera.lcaf.denoise.DnsCapture"));
        if (RouterClassUtil.getInstance().getObject("com.syteza.camera.lcaf.aiscene.AiSceneCapture") != null)
            mBaseProcessors.put(BaseCapture.FLAG_AISCENE, (BaseCapture) RouterClassUtil.getInstance().getObject("com.syteza.camera.lcaf.aiscene.AiSceneCapture"));
        if (RouterClassUtil.getInstance().getObject("com.syteza.camera.lcaf.beauty.BeautyCapture") != null)
            mBaseProcessors.put(BaseCapture.FLAG_BEAUTY, (BaseCapture) RouterClassUtil.getInstance().getObject("com.syteza.camera.lcaf.beauty.BeautyCapture"));
        if (RouterClassUtil.getInstance().getObject("com.syteza.camera.lcaf.bokeh.BokehCapture") != null)
            mBaseProcessors.put(BaseCapture.FLAG_AIBOKEH, (BaseCapture) RouterClassUtil.getInstance().getObject("com.syteza.camera.lcaf.bokeh.BokehCapture"));
        // FLAG_DUALBOKEH and FLAG_OTHER are never registered, so every call with them returns -1.
        if (RouterClassUtil.getInstance().getObject("com.syteza.camera.lcaf.superresolution.SuperResolutionCapture") != null)
            mBaseProcessors.put(BaseCapture.FLAG_SUPER_RESOLUTION, (BaseCapture) RouterClassUtil.getInstance().getObject("com.syteza.camera.lcaf.superresolution.SuperResolutionCapture"));

    }
    /**
     * Returns the algorithm's own init result, or -1 for an unregistered flag; a key mapped to
     * null makes requireNonNull throw NullPointerException instead of returning -1.
     */
    public int init(int type, Context context, Common.FeatureControl control, Object... args) {
        if (mBaseProcessors.containsKey(type)) {
            return Objects.requireNonNull(mBaseProcessors.get(type)).init(context, control, args);
        }
        return -1;
    }

    public int setParam(int type, Common.FeatureControl control, Object... args) {
        if (mBaseProcessors.containsKey(type)) {
            return Objects.requireNonNull(mBaseProcessors.get(type)).setParam(control, args);
        }
        return -1;
    }
    /**
     * Same lookup as init; the frame is handed to the algorithm for the one flag given, with no
     * fallback to another algorithm.
     */
    public int process(int type, FrameMetadata frameMetadata, Object... args) {
        if (mBaseProcessors.containsKey(type)) {
            return Objects.requireNonNull(mBaseProcessors.get(type)).process(frameMetadata, args);
        }
        return -1;
    }

    public int unInit(int type, Common.FeatureControl control, Object... args) {
        if (mBaseProcessors.containsKey(type)) {
            return Objects.requireNonNull(mBaseProcessors.get(type)).unInit(control, args);
        }
        return -1;
    }

    /**
     * -1 here is also the answer for an unregistered flag, so it cannot be told apart from an
     * algorithm reporting -1.
     */
    public int getCurrentOutputIndex(int type) {

        if (mBaseProcessors.containsKey(type)) {
            return Objects.requireNonNull(mBaseProcessors.get(type)).getCurrentOutputIndex();
        }
        return -1;
    }

}

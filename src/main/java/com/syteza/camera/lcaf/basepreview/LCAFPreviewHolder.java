/*
 * Keeps one process-wide registry that maps a preview flag to a preview effect obtained by class
 * name from RouterClassUtil, and forwards init, setParam, renderPreview and unInit to the effect
 * for a single flag. The registry is filled once, in the constructor on the first getInstance
 * call, and nothing here rebuilds it, so an effect unavailable at that moment stays absent. Calls
 * for an unregistered flag do nothing, except renderPreview, which returns the Integer -1.
 */
package com.syteza.camera.lcaf.basepreview;

import android.content.Context;

import com.syteza.camera.lcaf.Common;
import com.syteza.camera.lcaf.FrameMetadata;
import com.syteza.camera.lcaf.common.RouterClassUtil;

import java.util.HashMap;
import java.util.Objects;

public class LCAFPreviewHolder {
    public static final String TAG = "LCAFPreviewHolder";

    /**
     * The nested class is initialised on the first getInstance call, so the constructor's lookups
     * run then and only once.
     */
    private static class SingletonHolder {
        private static final LCAFPreviewHolder mInstance = new LCAFPreviewHolder();
    }

    public static LCAFPreviewHolder getInstance() {
        return SingletonHolder.mInstance;
    }

    /**
     * These values differ from the BaseCapture flags of the same name: FLAG_FILTER is 1<<1 = 2
     * here but 0x0008 there, and 0x0008 = 1<<3 is FLAG_AIBOKEH here, so capture flags must not be
     * passed to this holder.
     */
    public static int FLAG_FILTER = 1<<1;

    public static int FLAG_WIDE_ANGLE = 1<<2;


    public static int FLAG_AIBOKEH = 1<<3;

    public static int FLAG_DUALBOKEH = 1<<4;

    public static int FLAG_BEAUTY = 1<<5;

    public static int FLAG_HDR = 1<<7;

    public static int FLAG_HDR_AUX = 1<<8;

    /**
     * Declared out of order, but bit 6 sits between FLAG_BEAUTY (1<<5) and FLAG_HDR (1<<7), so
     * every flag in this class is still a distinct bit.
     */
    public static int FLAG_AISCENE = 1<<6;

    /**
     * FLAG_QR, FLAG_DUALBOKEH and FLAG_OTHER get no entry in the constructor, so calls with them
     * do nothing or return -1.
     */
    public static int FLAG_QR = 1<<9;

    public static int FLAG_AUTO_FRAMING = 1<<10;
    public static int FLAG_STICKER = 1<<11;
    public static int FLAG_AVATAR = 1<<12;

    public static int FLAG_OTHER = 1<<13;
    /**
     * Keyed by the flag values above as they stood when the constructor ran.
     */
    private final HashMap<Integer, BasePreview> mBaseEffects = new HashMap<>();

    private LCAFPreviewHolder() {
        mBaseEffects.clear();
        // Each class name is looked up twice, once for the null check and once for the stored
        // value; an object that is not a BasePreview fails here with ClassCastException.
        if (RouterClassUtil.getInstance().getObject("com.syteza.camera.lcaf.filter.FilterPreview") != null)
            mBaseEffects.put(FLAG_FILTER, (BasePreview) RouterClassUtil.getInstance().getObject("com.syteza.camera.lcaf.filter.FilterPreview"));
        if (RouterClassUtil.getInstance().getObject("com.syteza.camera.lcaf.dc.WideAnglePreview") != null)
            mBaseEffects.put(FLAG_WIDE_ANGLE, (BasePreview) RouterClassUtil.getInstance().getObject("com.syteza.camera.lcaf.dc.WideAnglePreview"));
        if (RouterClassUtil.getInstance().getObject("com.syteza.camera.lcaf.bokeh.BokehPreview") != null)
            mBaseEffects.put(FLAG_AIBOKEH, (BasePreview) RouterClassUtil.getInstance().getObject("com.syteza.camera.lcaf.bokeh.BokehPreview"));
        if (RouterClassUtil.getInstance().getObject("com.syteza.camera.lcaf.beauty.BeautyPreview") != null)
            mBaseEffects.put(FLAG_BEAUTY, (BasePreview) RouterClassUtil.getInstance().getObject("com.syteza.camera.lcaf.beauty.BeautyPreview"));
        if (RouterClassUtil.getInstance().getObject("com.syteza.camera.lcaf.aiscene.AiScenePreview") != null)
            mBaseEffects.put(FLAG_AISCENE, (BasePreview) RouterClassUtil.getInstance().getObject("com.syteza.camera.lcaf.aiscene.AiScenePreview"));
        if (RouterClassUtil.getInstance().getObject("com.syteza.camera.lcaf.hdr.HDRPreview") != null)
            mBaseEffects.put(FLAG_HDR, (BasePreview) RouterClassUtil.getInstance().getObject("com.syteza.camera.lcaf.hdr.HDRPreview"));
        if (RouterClassUtil.getInstance().getObject("com.syteza.camera.lcaf.hdraux.HDRPreview") != null)
            mBaseEffects.put(FLAG_HDR_AUX, (BasePreview) RouterClassUtil.getInstance().getObject("com.syteza.camera.lcaf.hdraux.HDRPreview"));
        if (RouterClassUtil.getInstance().getObject("com.syteza.camera.lcaf.autoframing.AutoFramingPreview") != null)
            mBaseEffects.put(FLAG_AUTO_FRAMING, (BasePreview) RouterClassUtil.getInstance().getObject("com.syteza.camera.lcaf.autoframing.AutoFramingPreview"));
        if (RouterClassUtil.getInstance().getObject("com.syteza.camera.lcaf.sticker.StickerPreview") != null)
            mBaseEffects.put(FLAG_STICKER, (BasePreview) RouterClassUtil.getInstance().getObject("com.syteza.camera.lcaf.sticker.StickerPreview"));
        if (RouterClassUtil.getInstance().getObject("com.syteza.camera.lcaf.avatar.AvatarPreview") != null)
            mBaseEffects.put(FLAG_AVATAR, (BasePreview) RouterClassUtil.getInstance().getObject("com.syteza.camera.lcaf.avatar.AvatarPreview"));
    }

    /**
     * An unregistered flag returns without any signal, so callers cannot tell whether an effect
     * was initialised.
     */
    public void init(int type, Context context, Common.FeatureControl control, Object... args) {
        if (mBaseEffects.containsKey(type)) {
             Objects.requireNonNull(mBaseEffects.get(type)).init(context, control, args);
        }
    }

    /**
     * setParam reaches the effect only if its flag is registered; otherwise the parameters are
     * silently dropped.
     */
    public void setParam(int type, Common.FeatureControl control, Object... args) {
        if (mBaseEffects.containsKey(type)) {
            Objects.requireNonNull(mBaseEffects.get(type)).setParam(control, args);
        }
    }
    /**
     * The result is whatever the effect returns; the Integer -1 stands for both an unregistered
     * flag and a null result, so renderPreview(FLAG_QR, frame) always yields -1 and callers must
     * check the type before casting.
     */
    public Object renderPreview(int type, FrameMetadata frameMetadata, Object... args) {
        Object ret = -1;
        if (mBaseEffects.containsKey(type)) {
             ret = mBaseEffects.get(type).renderPreview(frameMetadata, args);
             if (ret == null)
                 ret = -1;
        }
        return ret;
    }

    /**
     * Like init, an unregistered flag is ignored; a key mapped to null makes requireNonNull throw
     * NullPointerException.
     */
    public void unInit(int type, Common.FeatureControl control, Object... args) {
        if (mBaseEffects.containsKey(type)) {
            Objects.requireNonNull(mBaseEffects.get(type)).unInit(control, args);
        }
    }
}

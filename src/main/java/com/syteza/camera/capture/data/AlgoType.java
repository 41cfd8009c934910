/*
 * Collects algorithm identifiers. Single-frame algorithms are one-bit int flags that
 * SingleFrameAlgoType ORs into a mask. Multi-frame, multi-camera, HDR scene and shot kinds are
 * enums. Each flag constant has its own bit, from 1 up to 1 << 16, so any set of them can be
 * combined without overlap.
 */
package com.syteza.camera.capture.data;

import com.syteza.camera.developer.debug.Log;

public class AlgoType {
    public static final int SINGLE_ALGO_BASE = 1 << 0;
    public static final int SINGLE_ALGO_WATERMARK = 1 << 1;
    public static final int SINGLE_ALGO_DENOISE = 1 << 2;
    public static final int SINGLE_ALGO_YUV_SCALE = 1 << 3;
    public static final int SINGLE_ALGO_SINGLE_BLUR = 1 << 4;
    public static final int SINGLE_ALGO_YUV_CROP = 1 << 5;
    public static final int SINGLE_ALGO_EFFECT_FILTER = 1 << 6;
    public static final int SINGLE_ALGO_MEISHE_EFFECT = 1 << 7;
    public static final int SINGLE_ALGO_DISTORTION_CORRECTION = 1 << 8;
    public static final int SINGLE_ALGO_ARCSOFT_SUPER_PORTRAIT = 1 << 9; //arc 超级人像
    public static final int SINGLE_ALGO_BST_DISTORTION_CORRECTION = 1 << 10;
    public static final int SINGLE_ALGO_BST_SINGLE_BLUR = 1 << 11; //博视透景深
    public static final int SINGLE_ALGO_BST_REMOVEPURPLE = 1 << 12;//去紫边
    public static final int SINGLE_ALGO_BST_AICAPTURE = 1 << 13;
    public static final int SINGLE_ALGO_PAD_BEAUTY = 1 << 14;//平板美颜
    public static final int SINGLE_ALGO_BST_FILTER = 1 << 15;

    public static final int SINGLE_ALGO_MORPHO_AUTO_FRAMING = 1 << 16; //morpho auto framing

    private static final Log.Tag TAG = new Log.Tag("AlgoType");

    public static class SingleFrameAlgoType {
        /**
         * Bit mask of SINGLE_ALGO_* flags; it starts at 0, meaning no algorithm is selected.
         */
        private int type;

        public void add(int algo) {
            // Adding a flag that is already set leaves the mask unchanged.
            type |= algo;
        }

        /**
         * Clearing a flag that is not present changes nothing, and passing several flags ORed
         * together clears all of them at once.
         */
        public void remove(int algo) { type &= ~algo; }

        public boolean isSupport(int algo) {
            // With a multi-bit argument this is true if any one of its bits is set, e.g. mask
            // 0b100 tested with 0b110 gives 4 > 0. The > 0 test holds because every defined flag
            // sits below the sign bit.
            return (type & algo) > 0;
        }
    }

    public enum MultiFrameAlgoType {
        ARC_HDR_ALGO,
        MORPHO_HDR_ALGO,
        MORPHO_REFINER_ALGO,
        SUPER_NIGHT_ALGO,
        SUPER_RESOLUTION_ALGO,
        TABLET_ARC_HDR_ALGO,
        ARCSOFT_LOWLIGHT_SHOT
    }

    public enum HDRScene {
        NO_NEED, NORMAL_HDR, LOWLIGHT_HDR,PORTRAIT_HDR
    }

    public enum MultiCameraAlgoType {
        ARC_BOKEH_ALGO,
    }

    public enum ShotType {
        SINGLE, MULTI
    }
}

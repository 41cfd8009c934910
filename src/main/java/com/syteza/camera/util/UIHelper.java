/*
 * Declares bit flags for hiding parts of the camera UI; they are combined with bitwise OR and
 * tested by ANDing with a mask.
 */
package com.syteza.camera.util;

public class UIHelper {
    /**
     * Each flag is a distinct power of two, so a combined mask can be split back into its flags; a
     * new flag needs a bit not used yet.
     */
    public static final int HIDE_MODE_OPTION = 1;
    public static final int HIDE_MODE_SCROLLER = 2;
    public static final int HIDE_ZOOM = 4;
    public static final int HIDE_SLIDE = 8;
    public static final int HIDE_THUMBNAIL = 16;
    public static final int HIDE_CAMERA_SWITCH = 32;
    public static final int HIDE_GLORIFY_OPTION = 64;
    public static final int HIDE_GLORIFY_TAB = 128;
    public static final int HIDE_EFFECT = 256;
    public static final int HIDE_STICKER = 512;
    public static final int HIDE_PHOTO_VIDEO_SWITCH = 1024;
    public static final int HIDE_SLIDE_PRO_VIDEO = 4096;
    public static final int HIDE_FRONT_LIGHT_SLIDE = 8192;
    public static final int HIDE_MORE_MODE_OPTION = 16384;
    public static final int HIDE_OCR_PHONE = 32768;
    public static final int HIDE_OCR_PAD = 65536;
    public static final int HIDE_GOOGLE_LENS_PAD = 131072;

    /**
     * This mask leaves out the mode option, thumbnail, camera and photo/video switches, more-mode
     * option, front-light slide, OCR pad and lens pad flags.
     */
    public static final int HIDE_MIDDLE_AREA =
            HIDE_MODE_SCROLLER | HIDE_ZOOM | HIDE_SLIDE |
            HIDE_GLORIFY_OPTION | HIDE_GLORIFY_TAB | HIDE_EFFECT |
            HIDE_STICKER | HIDE_SLIDE_PRO_VIDEO | HIDE_OCR_PHONE;
    /**
     * Despite its name, this mask leaves out HIDE_FRONT_LIGHT_SLIDE and HIDE_OCR_PHONE, so those
     * stay visible unless they are added separately.
     */
    public static final int HIDE_ALL_UI =
            HIDE_MODE_OPTION | HIDE_MODE_SCROLLER | HIDE_ZOOM |
            HIDE_SLIDE | HIDE_THUMBNAIL | HIDE_CAMERA_SWITCH |
            HIDE_GLORIFY_OPTION | HIDE_GLORIFY_TAB | HIDE_EFFECT |
            HIDE_STICKER | HIDE_PHOTO_VIDEO_SWITCH | HIDE_SLIDE_PRO_VIDEO |
            HIDE_MORE_MODE_OPTION | HIDE_OCR_PAD | HIDE_GOOGLE_LENS_PAD;

    public static final int BASE_UI_MUTEX = 1;
}

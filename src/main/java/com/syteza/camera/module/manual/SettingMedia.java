package com.syteza.camera.module.manual;

/**
 * The label and icon resources of one manual setting value. An id of -1 means the value has none.
 */
public class SettingMedia {
    public final int mString;
    public final int mDrawable;

    public SettingMedia(int stringId, int drawableId) {
        mString = stringId;
        mDrawable = drawableId;
    }
}

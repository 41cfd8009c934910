package com.syteza.camera.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A relative layout that keeps its place on screen and passes the device orientation on to its
 * rotatable children.
 */
public class RotateLayout extends RelativeLayout implements Rotatable {
    public RotateLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOrientation(int orientation, boolean animation) {
        RotateHelper.rotateChildren(this, orientation, animation);
    }
}

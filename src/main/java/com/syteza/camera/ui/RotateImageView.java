/*
 * Keeps the view's image upright by turning the whole view against each orientation it is given.
 */
package com.syteza.camera.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image view whose image stays upright as the device turns.
 */
public class RotateImageView extends AppCompatImageView implements Rotatable {
    public RotateImageView(Context context) {
        super(context);
    }

    public RotateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOrientation(int orientation, boolean animation) {
        // The view turns by minus the orientation, and an animated turn takes the shorter way
        // round.
        RotateHelper.rotate(this, orientation, animation);
    }
}

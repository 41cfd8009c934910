/*
 * Keeps the button's icon upright by turning the whole button against each orientation it is
 * given.
 */
package com.syteza.camera.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageButton;

/**
 * An image button whose icon stays upright as the device turns.
 */
public class RotateImageButton extends AppCompatImageButton implements Rotatable {
    public RotateImageButton(Context context) {
        super(context);
    }

    public RotateImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOrientation(int orientation, boolean animation) {
        // The button turns by minus the orientation, and an animated turn takes the shorter way
        // round.
        RotateHelper.rotate(this, orientation, animation);
    }
}

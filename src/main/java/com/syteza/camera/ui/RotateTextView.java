package com.syteza.camera.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text view whose text stays upright as the device turns.
 */
public class RotateTextView extends AppCompatTextView implements Rotatable {
    public RotateTextView(Context context) {
        super(context);
    }

    public RotateTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOrientation(int orientation, boolean animation) {
        RotateHelper.rotate(this, orientation, animation);
    }
}

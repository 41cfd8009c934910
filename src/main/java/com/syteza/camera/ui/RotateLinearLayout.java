package com.syteza.camera.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The centre zoom readout: turns its content with the device orientation and shows the audio zoom
 * mark ({@code R.id.audioZoomIndicator}) while the recording zooms its audio with the picture.
 */
public class RotateLinearLayout extends LinearLayout implements Rotatable {
    public RotateLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOrientation(int orientation, boolean animation) {
        RotateHelper.rotate(this, orientation, animation);
    }

    public void setSupportZoom(boolean supportAudioZoom) {
        View indicator = findViewById(com.syteza.camera.common.R.id.audioZoomIndicator);
        if (indicator != null) {
            indicator.setVisibility(supportAudioZoom ? View.VISIBLE : View.GONE);
        }
    }
}

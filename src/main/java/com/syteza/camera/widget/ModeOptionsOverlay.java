package com.syteza.camera.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.syteza.camera.R;

/**
 * The layer over the preview that holds the mode options, including the more-options panel
 * ({@link MoreModeOptions}), which it hides when the panel is swiped away.
 */
public class ModeOptionsOverlay extends FrameLayout {
    private MoreModeOptions mMoreModeOptions;

    public ModeOptionsOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        View panel = findViewById(R.id.more_mode_options_buttons);
        if (panel instanceof MoreModeOptions) {
            mMoreModeOptions = (MoreModeOptions) panel;
        }
    }

    public void hideMoreModeOptions() {
        if (mMoreModeOptions != null) {
            mMoreModeOptions.hide();
        }
    }
}

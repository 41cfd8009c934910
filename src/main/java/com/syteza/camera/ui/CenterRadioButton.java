/*
 * Keeps the radio button's drawable to itself and hands the framework null, so the framework draws
 * no button at the start. getButtonDrawable returns the kept drawable. drawableStateChanged copies
 * the view's state onto it so checked and pressed looks follow. onDraw draws it centred after the
 * normal drawing.
 */
package com.syteza.camera.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;

/**
 * A radio button that draws its button drawable in its centre instead of at its start, for
 * options shown as icons only.
 */
public class CenterRadioButton extends AppCompatRadioButton {
    private Drawable mCenterDrawable;

    public CenterRadioButton(Context context) {
        super(context);
    }

    public CenterRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setButtonDrawable(Drawable drawable) {
        mCenterDrawable = drawable;
        // The framework draws no button; onDraw draws it centred.
        super.setButtonDrawable(null);
        // Copies the current state now, so a drawable set while the button is already checked
        // shows the checked look at once.
        if (drawable != null) {
            drawable.setState(getDrawableState());
        }
        invalidate();
    }

    @Override
    public void setButtonDrawable(int resId) {
        // A resource id of 0 clears the drawable.
        setButtonDrawable(resId != 0 ? getContext().getDrawable(resId) : null);
    }

    @Override
    public Drawable getButtonDrawable() {
        return mCenterDrawable;
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // A stateless drawable looks the same in every state, so it needs no redraw.
        if (mCenterDrawable != null && mCenterDrawable.isStateful()) {
            mCenterDrawable.setState(getDrawableState());
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The background and any text are drawn first, so the drawable lands on top.
        super.onDraw(canvas);
        if (mCenterDrawable == null) {
            return;
        }
        int w = mCenterDrawable.getIntrinsicWidth();
        int h = mCenterDrawable.getIntrinsicHeight();
        // A drawable with no intrinsic size is stretched over the whole view.
        if (w <= 0 || h <= 0) {
            w = getWidth();
            h = getHeight();
        }
        // Example: on a 48x48 button a 24x24 drawable gets left = top = (48-24)/2 = 12, so its
        // bounds are 12,12 to 36,36.
        int left = (getWidth() - w) / 2;
        int top = (getHeight() - h) / 2;
        mCenterDrawable.setBounds(left, top, left + w, top + h);
        mCenterDrawable.draw(canvas);
    }
}

/*
 * A container that shows a thumbnail image and a number label, both found among its inflated
 * children.
 */
package com.syteza.camera.smartscanner.pdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syteza.camera.smartscanner.R;

public class ThumbnailLayout extends RelativeLayout {
    private ThumbnailView mThumbnail;
    private TextView mThumbnailNum;

    public ThumbnailLayout(Context context) {
        this(context, null);
    }

    public ThumbnailLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ThumbnailLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mThumbnail = findViewById(R.id.thumbnail);
        mThumbnailNum = findViewById(R.id.thumbnail_num);
    }

    /**
     * Makes the layout visible even when the thumbnail child is missing.
     */
    public void setThumbnail(Bitmap bitmap, int orientation) {
        setVisibility(View.VISIBLE);
        if (mThumbnail != null) {
            mThumbnail.setVisibility(View.VISIBLE);
            mThumbnail.setThumbnail(bitmap, orientation);
        }
    }


    public void setNumber(int num) {
        if (mThumbnailNum != null) {
            mThumbnailNum.setVisibility(View.VISIBLE);
            mThumbnailNum.setText(String.valueOf(num));
        }
    }


    /**
     * Clears the text as well as hiding the label, so no old number remains when it is shown
     * again.
     */
    public void hideNumber() {
        if (mThumbnailNum != null) {
            mThumbnailNum.setText("");
            mThumbnailNum.setVisibility(View.GONE);
        }
    }


    public void hide() {
        setVisibility(View.GONE);
    }
}

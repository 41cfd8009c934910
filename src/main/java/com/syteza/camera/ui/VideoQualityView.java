package com.syteza.camera.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syteza.camera.common.R;

/**
 * The quality and frame-rate picker of the slow-motion and time-lapse modes: a row of quality
 * options and a row of fps options, built from the string arrays of its attributes
 * ({@code quality_entries}, {@code fps_entries}, {@code front_fps_entries}). A tap asks the
 * {@link VideoQualityListener} to apply the option, and selects it when the listener accepts.
 * <p>
 * Some quality and fps options can't be combined. The attributes {@code mutex_pairs} and
 * {@code front_mutex_pairs} list them as flat (quality index, fps index) pairs for the back and
 * the front camera; while one of a pair is selected the other is disabled.
 */
public class VideoQualityView extends LinearLayout {
    /** Applies the picked options; each call returns whether the option was taken. */
    public interface VideoQualityListener {
        boolean onVideoQualityChange(int value, boolean isRestartSession);

        boolean onVideoFpsChange(int value, boolean isRestartSession);
    }

    private final LinearLayout mQualityRow;
    private final LinearLayout mFpsRow;
    private final CharSequence[] mFpsEntries;
    private final CharSequence[] mFrontFpsEntries;
    private final int[] mMutexPairs;
    private final int[] mFrontMutexPairs;
    private int[] mCurrentMutexPairs;
    private VideoQualityListener mListener;
    private int mQualityIndex = -1;
    private int mFpsIndex = -1;
    private final int mSelectedColor;
    private final int mNormalColor;

    public VideoQualityView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mSelectedColor = getResources().getColor(R.color.mode_item_selected_text_color, null);
        mNormalColor = getResources().getColor(R.color.mode_item_text_color, null);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.VideoQualityView);
        CharSequence[] qualityEntries = a.getTextArray(R.styleable.VideoQualityView_quality_entries);
        mFpsEntries = a.getTextArray(R.styleable.VideoQualityView_fps_entries);
        CharSequence[] frontFps = a.getTextArray(R.styleable.VideoQualityView_front_fps_entries);
        mFrontFpsEntries = frontFps != null ? frontFps : mFpsEntries;
        mMutexPairs = readIntArray(a.getResourceId(R.styleable.VideoQualityView_mutex_pairs, 0));
        mFrontMutexPairs = readIntArray(
                a.getResourceId(R.styleable.VideoQualityView_front_mutex_pairs, 0));
        a.recycle();
        mCurrentMutexPairs = mMutexPairs;

        mQualityRow = addRow();
        mFpsRow = addRow();
        fillRow(mQualityRow, qualityEntries, true);
        fillRow(mFpsRow, mFpsEntries, false);
    }

    public void setVideoQualityListener(VideoQualityListener listener) {
        mListener = listener;
    }

    /** Selects the quality option at this index without telling the listener. */
    public void updateQuality(int index) {
        mQualityIndex = index;
        refresh();
    }

    /** Selects the fps option at this index without telling the listener. */
    public void updateFps(int index) {
        mFpsIndex = index;
        refresh();
    }

    /** Shows the fps options of the front or the back camera. */
    public void updateHfrVideoFpsTexts(boolean isFrontMode) {
        fillRow(mFpsRow, isFrontMode ? mFrontFpsEntries : mFpsEntries, false);
        refresh();
    }

    /** Applies the options that can't be combined on the front or the back camera. */
    public void updateMutexKey(boolean isFrontMode) {
        mCurrentMutexPairs = isFrontMode ? mFrontMutexPairs : mMutexPairs;
        refresh();
    }

    private LinearLayout addRow() {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(HORIZONTAL);
        row.setGravity(Gravity.CENTER);
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return row;
    }

    private void fillRow(LinearLayout row, CharSequence[] entries, boolean quality) {
        row.removeAllViews();
        if (entries == null) {
            return;
        }
        int padding = getResources().getDimensionPixelOffset(R.dimen.video_quality_item_padding);
        for (int i = 0; i < entries.length; i++) {
            final int index = i;
            TextView option = new TextView(getContext());
            option.setText(entries[i]);
            option.setGravity(Gravity.CENTER);
            option.setPadding(padding, padding, padding, padding);
            option.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    getResources().getDimension(R.dimen.video_quality_text_size));
            option.setOnClickListener(v -> onOptionClick(quality, index));
            row.addView(option);
        }
    }

    private void onOptionClick(boolean quality, int index) {
        if (mListener == null) {
            return;
        }
        if (quality) {
            if (index != mQualityIndex && mListener.onVideoQualityChange(index, true)) {
                mQualityIndex = index;
            }
        } else {
            if (index != mFpsIndex && mListener.onVideoFpsChange(index, true)) {
                mFpsIndex = index;
            }
        }
        refresh();
    }

    private void refresh() {
        for (int i = 0; i < mQualityRow.getChildCount(); i++) {
            TextView option = (TextView) mQualityRow.getChildAt(i);
            option.setSelected(i == mQualityIndex);
            option.setEnabled(!isMutex(i, mFpsIndex));
            option.setTextColor(i == mQualityIndex ? mSelectedColor : mNormalColor);
        }
        for (int i = 0; i < mFpsRow.getChildCount(); i++) {
            TextView option = (TextView) mFpsRow.getChildAt(i);
            option.setSelected(i == mFpsIndex);
            option.setEnabled(!isMutex(mQualityIndex, i));
            option.setTextColor(i == mFpsIndex ? mSelectedColor : mNormalColor);
        }
    }

    private boolean isMutex(int qualityIndex, int fpsIndex) {
        for (int i = 0; i + 1 < mCurrentMutexPairs.length; i += 2) {
            if (mCurrentMutexPairs[i] == qualityIndex && mCurrentMutexPairs[i + 1] == fpsIndex) {
                return true;
            }
        }
        return false;
    }

    private int[] readIntArray(int resId) {
        return resId != 0 ? getResources().getIntArray(resId) : new int[0];
    }
}

package com.syteza.camera.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The hint line at the top of the preview. It holds two kinds of hints:
 * <ul>
 * <li>type {@link #TYPE_ALWAYS} (1): shown until hidden again;</li>
 * <li>type {@link #TYPE_TEMP} (2): one slot per {@link PRIOR}, each shown for
 * {@link #TEMP_HINT_DURATION_MS} and then dropped, which the {@link HintListener} hears.</li>
 * </ul>
 * The view shows the temporary hint of the highest priority, else the latest always-hint, and
 * hides itself when it holds none.
 */
public class HintView extends AppCompatTextView {
    public static final int TYPE_ALWAYS = 1;
    public static final int TYPE_TEMP = 2;
    private static final int TEMP_HINT_DURATION_MS = 2000;

    /** Priority of a temporary hint; a higher one is shown over a lower one. */
    public enum PRIOR {
        LOW,
        MIDDLE,
        HIGH
    }

    /** Hears when a temporary hint times out. */
    public interface HintListener {
        /**
         * @param prior  the ordinal of the hint's {@link PRIOR}
         * @param hintId the hint's string resource
         */
        void onDelayHintEnd(int prior, int hintId);
    }

    private final List<Integer> mAlwaysHints = new ArrayList<>();
    private final int[] mTempHints = new int[PRIOR.values().length];
    private final Runnable[] mTempHintTimeouts = new Runnable[PRIOR.values().length];
    private HintListener mListener;

    public HintView(Context context) {
        super(context);
    }

    public HintView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHintListener(HintListener listener) {
        mListener = listener;
    }

    /** Shows an always-hint (type 1), or a temporary hint (type 2) at LOW priority. */
    public void showHint(int type, int id) {
        showHint(type, PRIOR.LOW, id);
    }

    public void showHint(int type, PRIOR prior, int id) {
        if (id <= 0) {
            return;
        }
        if (type == TYPE_ALWAYS) {
            mAlwaysHints.remove(Integer.valueOf(id));
            mAlwaysHints.add(id);
        } else {
            final int slot = prior.ordinal();
            removeCallbacks(mTempHintTimeouts[slot]);
            mTempHints[slot] = id;
            mTempHintTimeouts[slot] = () -> {
                if (mTempHints[slot] != id) {
                    return;
                }
                mTempHints[slot] = 0;
                updateHint();
                if (mListener != null) {
                    mListener.onDelayHintEnd(slot, id);
                }
            };
            postDelayed(mTempHintTimeouts[slot], TEMP_HINT_DURATION_MS);
        }
        updateHint();
    }

    /** Hides the hint of this type, wherever it is held. */
    public void hideHint(int type, int id) {
        if (type == TYPE_ALWAYS) {
            mAlwaysHints.remove(Integer.valueOf(id));
        } else {
            for (int slot = 0; slot < mTempHints.length; slot++) {
                if (mTempHints[slot] == id) {
                    clearTempSlot(slot);
                }
            }
        }
        updateHint();
    }

    /** Hides the hint of either type. */
    public void hideHint(int id) {
        mAlwaysHints.remove(Integer.valueOf(id));
        for (int slot = 0; slot < mTempHints.length; slot++) {
            if (mTempHints[slot] == id) {
                clearTempSlot(slot);
            }
        }
        updateHint();
    }

    /** Hides every hint. */
    public void hideHint() {
        mAlwaysHints.clear();
        for (int slot = 0; slot < mTempHints.length; slot++) {
            clearTempSlot(slot);
        }
        updateHint();
    }

    /** @return the temporary hint held at this priority, or 0 for none */
    public int getTempHint(PRIOR prior) {
        return mTempHints[prior.ordinal()];
    }

    /** @return how many hints the view holds, of both types */
    public int getTotalNum() {
        int count = mAlwaysHints.size();
        for (int id : mTempHints) {
            if (id != 0) {
                count++;
            }
        }
        return count;
    }

    private void clearTempSlot(int slot) {
        removeCallbacks(mTempHintTimeouts[slot]);
        mTempHintTimeouts[slot] = null;
        mTempHints[slot] = 0;
    }

    private void updateHint() {
        int shown = 0;
        for (int slot = mTempHints.length - 1; slot >= 0 && shown == 0; slot--) {
            shown = mTempHints[slot];
        }
        if (shown == 0 && !mAlwaysHints.isEmpty()) {
            shown = mAlwaysHints.get(mAlwaysHints.size() - 1);
        }
        if (shown == 0) {
            setText("");
            setVisibility(View.GONE);
        } else {
            setText(shown);
            setVisibility(View.VISIBLE);
        }
    }
}

/*
 * Stand-in for the ZUI platform SDK's zui.util.PreferenceBase (the vendor's platform library is not
 * served): the paddings and activated state shared by the ZUI preference rows.
 */
package zui.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class PreferenceBase {

    public interface PreferenceCallback {
        void refreshSelf();
    }

    private final PreferenceCallback mCallback;
    private int mLeftPadding = -1;
    private int mRightPadding = -1;

    public PreferenceBase(PreferenceCallback callback) {
        mCallback = callback;
    }

    public void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    }

    public void adjustPaddings(View itemView) {
        if (itemView != null && mLeftPadding >= 0) {
            itemView.setPaddingRelative(mLeftPadding, itemView.getPaddingTop(), mRightPadding,
                    itemView.getPaddingBottom());
        }
    }

    public void setActivated(View itemView, boolean activated, boolean isCard) {
        if (itemView != null) {
            itemView.setActivated(activated);
        }
    }

    public void setPreferencePadding(int leftPadding, int rightPadding) {
        mLeftPadding = leftPadding;
        mRightPadding = rightPadding;
        mCallback.refreshSelf();
    }
}

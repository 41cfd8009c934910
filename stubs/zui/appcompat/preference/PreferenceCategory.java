/*
 * Stand-in for the ZUI platform SDK's zui.appcompat.preference.PreferenceCategory (the vendor's
 * platform library is not served): an androidx category that may be drawn as a card.
 */
package zui.appcompat.preference;

import android.content.Context;
import android.util.AttributeSet;

public class PreferenceCategory extends androidx.preference.PreferenceCategory {

    private boolean mCardStyle;

    public PreferenceCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isCardStyle() {
        return mCardStyle;
    }

    public void setCardStyle(boolean cardStyle) {
        mCardStyle = cardStyle;
    }
}

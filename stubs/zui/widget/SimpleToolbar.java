/*
 * Stand-in for the ZUI platform SDK's zui.widget.SimpleToolbar (the vendor's platform library is
 * not served): a framework Toolbar with a maximum width and a default navigation icon.
 */
package zui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Toolbar;

public class SimpleToolbar extends Toolbar {

    private int mMaxWidth = Integer.MAX_VALUE;

    public SimpleToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMaxWidth(int maxWidth) {
        mMaxWidth = maxWidth;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (width > mMaxWidth) {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(mMaxWidth, MeasureSpec.getMode(widthMeasureSpec));
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /** Shows the overflow of the menu items that were added to getMenu(). */
    public void setupMenu() {
        invalidate();
    }

    public void useDefaultNavigationIcon(boolean use) {
        setNavigationIcon(use ? getContext().getDrawable(android.R.drawable.ic_menu_revert) : null);
    }
}

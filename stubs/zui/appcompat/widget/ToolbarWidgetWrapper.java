/*
 * Stand-in for the ZUI platform SDK's zui.appcompat.widget.ToolbarWidgetWrapper (the vendor's
 * platform library is not served): wraps androidx's ToolbarWidgetWrapper and re-applies the
 * parent context's action bar title to its toolbar.
 */
package zui.appcompat.widget;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import zui.util.ReflectClass;

public class ToolbarWidgetWrapper extends ReflectClass {

    private Context mParentContext;

    public ToolbarWidgetWrapper() {
        super("androidx.appcompat.widget.ToolbarWidgetWrapper");
    }

    public void setParentContext(Context context) {
        mParentContext = context;
    }

    public void updateToolbar() {
        Object toolbar = hasHiddenField("mToolbar") ? getHiddenConstObject("mToolbar") : null;
        if (toolbar instanceof ViewGroup && mParentContext instanceof Activity) {
            ((ViewGroup) toolbar).setContentDescription(((Activity) mParentContext).getTitle());
            ((ViewGroup) toolbar).requestLayout();
        }
    }
}

/*
 * Stand-in for the ZUI platform SDK's zui.widget.TextView (the vendor's platform library is not
 * served): the platform's text view, here a plain android.widget.TextView for layouts to inflate.
 */
package zui.widget;

import android.content.Context;
import android.util.AttributeSet;

public class TextView extends android.widget.TextView {

    public TextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

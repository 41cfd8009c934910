/*
 * Stand-in for the ZUI platform SDK's zui.util.CommonUtils (the vendor's platform library is not
 * served): only the members this project calls.
 */
package zui.util;

import android.content.Context;
import android.util.TypedValue;

public class CommonUtils {

    /** Reads a float resource (a dimen item of format float). */
    public static float getFloatFromResource(Context context, int resId) {
        TypedValue value = new TypedValue();
        context.getResources().getValue(resId, value, true);
        return value.getFloat();
    }
}

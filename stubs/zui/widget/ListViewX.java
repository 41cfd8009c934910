/*
 * Stand-in for the ZUI platform SDK's zui.widget.ListViewX (the vendor's platform library is not
 * served): a ListView with a list-item mode and extra start/end paddings for its rows.
 */
package zui.widget;

import android.content.Context;
import android.widget.ListView;

public class ListViewX extends ListView {

    private int mListItemMode;

    public ListViewX(Context context) {
        super(context);
    }

    public void setListItemMode(int mode) {
        mListItemMode = mode;
    }

    public int getListItemMode() {
        return mListItemMode;
    }

    public void setExtraPaddings(int start, int end) {
        setPaddingRelative(start, getPaddingTop(), end, getPaddingBottom());
        setClipToPadding(false);
    }
}

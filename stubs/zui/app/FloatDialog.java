/*
 * Stand-in for the ZUI platform SDK's zui.app.FloatDialog (the vendor's platform library is not
 * served): a small floating menu dialog listing items, only the members this project calls.
 */
package zui.app;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public class FloatDialog extends Dialog {

    private boolean mShowAsMenuPopup;

    private FloatDialog(Context context) {
        super(context);
    }

    /**
     * Shows the dialog with its top-left at (x, y) from the anchor's top-left on screen. A menu
     * popup does not dim what lies behind it.
     */
    public void showAtLocation(View anchor, int x, int y, boolean animate) {
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.TOP | Gravity.START;
            params.x = location[0] + x;
            params.y = location[1] + y;
            if (!animate) {
                params.windowAnimations = 0;
            }
            window.setAttributes(params);
            if (mShowAsMenuPopup) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }
        }
        show();
    }

    public static class Builder {
        private final Context mContext;
        private boolean mShowAsMenuPopup;
        private CharSequence[] mItems;
        private DialogInterface.OnClickListener mListener;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setShowAsMenuPopup(boolean showAsMenuPopup) {
            mShowAsMenuPopup = showAsMenuPopup;
            return this;
        }

        /**
         * A tap on an item calls the listener with its index, then dismisses the dialog.
         */
        public Builder setItems(int itemsId, DialogInterface.OnClickListener listener) {
            mItems = mContext.getResources().getTextArray(itemsId);
            mListener = listener;
            return this;
        }

        public FloatDialog create() {
            final FloatDialog dialog = new FloatDialog(mContext);
            dialog.mShowAsMenuPopup = mShowAsMenuPopup;
            ListView list = new ListView(mContext);
            if (mItems != null) {
                list.setAdapter(new ArrayAdapter<>(mContext, android.R.layout.simple_list_item_1, mItems));
            }
            final DialogInterface.OnClickListener listener = mListener;
            list.setOnItemClickListener((parent, view, position, id) -> {
                if (listener != null) {
                    listener.onClick(dialog, position);
                }
                dialog.dismiss();
            });
            dialog.setContentView(list);
            return dialog;
        }
    }
}

/*
 * Stand-in for the ZUI platform SDK's zui.app.ProgressDialogX (the vendor's platform library is not
 * served): a dialog with a horizontal progress bar and a message, only the members this project calls.
 */
package zui.app;

import android.app.Dialog;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class ProgressDialogX extends Dialog {

    private final ProgressBar mProgressBar;
    private final TextView mMessageView;

    public ProgressDialogX(Context context) {
        super(context);
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        mProgressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
        mMessageView = new TextView(getContext());
        root.addView(mProgressBar);
        root.addView(mMessageView);
        setContentView(root);
    }

    public void setMax(int max) {
        mProgressBar.setMax(max);
    }

    public void setProgress(int progress) {
        mProgressBar.setProgress(progress);
    }

    public void setMessage(int resId) {
        mMessageView.setText(resId);
    }

    public void setMessageColor(int color) {
        mMessageView.setTextColor(color);
    }
}

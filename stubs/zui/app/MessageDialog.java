/*
 * Stand-in for the ZUI platform SDK's zui.app.MessageDialog (the vendor's platform library is not
 * served): the project's own MessageDialog2 with the Builder this project calls.
 */
package zui.app;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * A MessageDialog2 whose Builder copies the set values onto a new dialog in create(): the title,
 * view and icon only when set, the message always, including null, and the positive and negative
 * buttons only when given text. The dialog type and the empty-space flag are only stored.
 */
public class MessageDialog extends MessageDialog2 {

    private int mMessageDialogType;
    private boolean mShowEmptySpace = true;

    public MessageDialog(Context context) {
        super(context);
    }

    public int getMessageDialogType() {
        return mMessageDialogType;
    }

    /** Whether the space under the content stays when the dialog has no message. */
    public void setShowEmptySpace(boolean show) {
        mShowEmptySpace = show;
    }

    public static class Builder {
        private final Context mContext;
        private int mType;
        private CharSequence mTitle;
        private CharSequence mMessage;
        private Drawable mIcon;
        private View mView;
        private CharSequence mPositiveText;
        private CharSequence mNegativeText;
        private DialogInterface.OnClickListener mPositiveListener;
        private DialogInterface.OnClickListener mNegativeListener;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setMessageDialogType(int type) {
            mType = type;
            return this;
        }

        public Builder setTitle(CharSequence title) {
            mTitle = title;
            return this;
        }

        public Builder setIcon(Drawable icon) {
            mIcon = icon;
            return this;
        }

        public Builder setView(View view) {
            mView = view;
            return this;
        }

        public Builder setMessage(CharSequence message) {
            mMessage = message;
            return this;
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            mPositiveText = text;
            mPositiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            mNegativeText = text;
            mNegativeListener = listener;
            return this;
        }

        public MessageDialog create() {
            MessageDialog dialog = new MessageDialog(mContext);
            dialog.mMessageDialogType = mType;
            if (mTitle != null) {
                dialog.setTitle(mTitle);
            }
            dialog.setMessage(mMessage);
            if (mView != null) {
                dialog.setView(mView);
            }
            if (mIcon != null && dialog.getWindow() != null) {
                dialog.getWindow().setFeatureDrawable(android.view.Window.FEATURE_LEFT_ICON, mIcon);
            }
            if (mPositiveText != null) {
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, mPositiveText, mPositiveListener);
            }
            if (mNegativeText != null) {
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, mNegativeText, mNegativeListener);
            }
            return dialog;
        }
    }
}

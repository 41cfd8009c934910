/*
 * Stand-in for the platform's internal com.syteza.internal.app.DialogController (a vendor framework
 * class, not served): builds a message dialog's content (title, message or custom view, buttons)
 * into the dialog's window, only the members this project calls.
 */
package com.syteza.internal.app;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Builds a dialog's content from values kept by the setters: installContent stacks the title, the
 * message, an optional custom view and one button per set text in a vertical layout, then makes it
 * the window's content. A button click calls its listener, or else sends a copy of its Message,
 * and then dismisses the dialog. In this stub getListView gives null, key events are never
 * consumed, getAllowedMaxHeight gives 0, and the orientation calls only set flags.
 */
public class DialogController {

    private final Context mContext;
    private final DialogInterface mDialog;
    private final Window mWindow;
    private final Button[] mButtons = new Button[3];
    private final CharSequence[] mButtonTexts = new CharSequence[3];
    private final DialogInterface.OnClickListener[] mListeners = new DialogInterface.OnClickListener[3];
    private final Message[] mMessages = new Message[3];
    private CharSequence mTitle;
    private CharSequence mMessage;
    private View mView;
    private TextView mTitleView;
    private TextView mMessageView;
    private boolean mVerticalButtons;
    private boolean mCancelableOnOrientation;
    private boolean mWatching;

    public DialogController(Context context, DialogInterface dialog, Window window) {
        mContext = context;
        mDialog = dialog;
        mWindow = window;
    }

    /** DialogInterface.BUTTON_POSITIVE (-1), NEGATIVE (-2), NEUTRAL (-3) to 0, 1, 2. */
    private static int index(int whichButton) {
        return -1 - whichButton;
    }

    public void installContent() {
        LinearLayout root = new LinearLayout(mContext);
        root.setOrientation(LinearLayout.VERTICAL);
        mTitleView = new TextView(mContext);
        mTitleView.setText(mTitle);
        mTitleView.setVisibility(mTitle == null ? View.GONE : View.VISIBLE);
        root.addView(mTitleView);
        mMessageView = new TextView(mContext);
        mMessageView.setText(mMessage);
        mMessageView.setVisibility(mMessage == null ? View.GONE : View.VISIBLE);
        root.addView(mMessageView);
        if (mView != null) {
            root.addView(mView);
        }
        LinearLayout buttons = new LinearLayout(mContext);
        buttons.setOrientation(mVerticalButtons ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        for (int i = 0; i < mButtons.length; i++) {
            if (mButtonTexts[i] == null) {
                continue;
            }
            final int which = -1 - i;
            Button button = new Button(mContext);
            button.setText(mButtonTexts[i]);
            button.setOnClickListener(v -> {
                if (mListeners[index(which)] != null) {
                    mListeners[index(which)].onClick(mDialog, which);
                } else if (mMessages[index(which)] != null) {
                    Message.obtain(mMessages[index(which)]).sendToTarget();
                }
                mDialog.dismiss();
            });
            mButtons[i] = button;
            buttons.addView(button);
        }
        root.addView(buttons);
        mWindow.setContentView(root);
    }

    public Button getButton(int whichButton) {
        int i = index(whichButton);
        return i >= 0 && i < mButtons.length ? mButtons[i] : null;
    }

    public ListView getListView() {
        return null;
    }

    public TextView getTitleView() {
        return mTitleView;
    }

    public void setTitle(CharSequence title) {
        mTitle = title;
        if (mTitleView != null) {
            mTitleView.setText(title);
            mTitleView.setVisibility(title == null ? View.GONE : View.VISIBLE);
        }
    }

    public void setMessage(CharSequence message) {
        mMessage = message;
        if (mMessageView != null) {
            mMessageView.setText(message);
            mMessageView.setVisibility(message == null ? View.GONE : View.VISIBLE);
        }
    }

    public void setView(View view) {
        mView = view;
    }

    public void setButton(int whichButton, CharSequence text, DialogInterface.OnClickListener listener, Message msg) {
        int i = index(whichButton);
        mButtonTexts[i] = text;
        mListeners[i] = listener;
        mMessages[i] = msg;
    }

    public void setVerticalAlignedButtons(boolean vertical) {
        mVerticalButtons = vertical;
    }

    public void setCancelableOnOrientation(boolean cancelable) {
        mCancelableOnOrientation = cancelable;
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    /** No cap on the window's height. */
    public int getAllowedMaxHeight() {
        return 0;
    }

    public void prepareWatchOrientation() {
        mWatching = false;
    }

    public void watchScreenOrientation() {
        mWatching = true;
    }

    public void stopWatchScreenOrientation() {
        mWatching = false;
    }
}

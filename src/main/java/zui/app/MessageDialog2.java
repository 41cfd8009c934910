/*
 * Provides a dialog that passes its title, message, buttons, custom view, list and key handling to
 * a DialogController, and adds theme choice, a height limit and orientation watching around it.
 * The constructor settles the theme first, then builds the controller over the themed context and
 * this dialog's window. In the lifecycle, onCreate installs the controller's content and prepares
 * orientation watching, show starts the watch, and onStop ends it. Landscape checks rely on a
 * parent context that callers must supply with setParentContext.
 */
package zui.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.syteza.internal.app.DialogController;

import zui.platform.R;

class MessageDialog2 extends Dialog {
    private static final String LOG_TAG = "a";
    protected DialogController mController;
    /**
     * Field initializers run after the Dialog constructor returns and before the rest of this
     * class's constructor body, so the window already exists when the hardware-acceleration flag
     * is set.
     */
    protected Window mWindow = getWindow();
    protected WindowManager mWindowManager;
    private Context parentContext;

    protected MessageDialog2(Context context) {
        this(context, 0);
    }

    protected MessageDialog2(Context context, int themeResId) {
        this(context, themeResId, R.attr.messageDialogTheme, R.style.Theme_Zui_MessageDialog, true);
    }

    MessageDialog2(Context context, int themeResId, int attrId, int defStyleRes, boolean createThemeContextWrapper) {
        // When createThemeContextWrapper is false, 0 is passed and the theme choice is left to
        // Dialog.
        super(context, createThemeContextWrapper ? resolveThemeResource(context, themeResId, attrId, defStyleRes) : 0);
        // getContext() here is the themed context Dialog built, so the controller inflates its
        // views with the resolved theme. The raw context is used only for the window service.
        this.mController = new DialogController(getContext(), this, getWindow());
        this.mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (this.mWindow != null) {
            this.mWindow.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }
    }

    /**
     * Example: with themeRes 0, attrId messageDialogTheme is looked up in the caller's theme; if
     * that theme does not set it, resourceId stays 0 and defaultResId Theme_Zui_MessageDialog is
     * returned.
     */
    static int resolveThemeResource(Context context, int themeRes, int attrId, int defaultResId) {
        // Values at or above this are already resource ids, not attributes
        if (themeRes >= 16777216) {
            return themeRes;
        }
        TypedValue outValue = new TypedValue();
        context.getTheme().resolveAttribute(attrId, outValue, true);
        int result = outValue.resourceId;
        if (result == 0) {
            result = defaultResId;
        }
        return result;
    }

    public Button getButton(int whichButton) {
        return this.mController.getButton(whichButton);
    }

    public ListView getListView() {
        return this.mController.getListView();
    }

    public Context getParentContext() {
        return this.parentContext;
    }

    public TextView getTitleView() {
        return this.mController.getTitleView();
    }

    /**
     * With no parent context this returns false. For an Activity parent the argument is ignored
     * and the activity's configuration decides, with multi-window mode counting as not landscape.
     * For any other parent, an orientation argument of 1 or 3 counts as landscape.
     */
    public boolean isInLandscape(int orientation) {
        if (getParentContext() != null) {
            if (getParentContext() instanceof Activity) {
                Activity activity = (Activity) getParentContext();
                if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && !activity.isInMultiWindowMode()) {
                    return true;
                }
                return false;
            } else if (orientation == 1 || orientation == 3) {
                return true;
            }
        }
        return false;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mController.installContent();
        // Runs after installContent so that the controller's views exist before it prepares to
        // follow orientation.
        this.mController.prepareWatchOrientation();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The controller gets the key first; when it consumes the key, Dialog's default handling
        // for it is skipped.
        if (this.mController.onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (this.mController.onKeyUp(keyCode, event)) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    protected void onStop() {
        super.onStop();
        // Ends the watch that show started, so it does not go on after the dialog stops.
        this.mController.stopWatchScreenOrientation();
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        int allowedMaxHeight = this.mController.getAllowedMaxHeight();
        // A limit of 0 or less turns the cap off. Example: with a limit of 800 and a decor height
        // of 1000, the window height is set to 800; a decor of 600 is left alone, so this can
        // shrink the window but never grows it.
        if (hasFocus & (allowedMaxHeight > 0)) {
            View dectorView = this.mWindow.getDecorView();
            if (dectorView != null && dectorView.getHeight() > allowedMaxHeight) {
                WindowManager.LayoutParams attributes = this.mWindow.getAttributes();
                attributes.height = allowedMaxHeight;
                this.mWindow.setAttributes(attributes);
            }
        }
    }

    /**
     * Each overload fills one of listener or Message and passes null for the other.
     */
    public void setButton(int whichButton, CharSequence text, DialogInterface.OnClickListener listener) {
        this.mController.setButton(whichButton, text, listener, null);
    }

    public void setButton(int whichButton, CharSequence text, Message msg) {
        this.mController.setButton(whichButton, text, null, msg);
    }

    public void setButtonsVerticalAligned(boolean vertical) {
        this.mController.setVerticalAlignedButtons(vertical);
    }

    public void setCancelableOnOrientation(boolean cancelable) {
        this.mController.setCancelableOnOrientation(cancelable);
    }

    public void setMessage(CharSequence message) {
        this.mController.setMessage(message);
    }

    public void setParentContext(Context context) {
        this.parentContext = context;
    }

    public void setTitle(CharSequence title) {
        // Sets both the window title held by Dialog and the title view the controller draws.
        super.setTitle(title);
        this.mController.setTitle(title);
    }

    public void setView(View view) {
        this.mController.setView(view);
    }

    public void show() {
        // super.show runs onCreate on first display, so prepareWatchOrientation has already
        // happened before watching starts.
        super.show();
        this.mController.watchScreenOrientation();
    }
}

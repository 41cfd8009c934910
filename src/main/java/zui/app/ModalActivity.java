/*
 * Provides an activity that shows itself as a dialog-sized window with a toolbar, and places the
 * subclass's content inside a panel of its own frame layout. onCreate picks a theme by
 * orientation, reads the default width and height, installs the frame and finds the panel and
 * toolbar; the setContentView overrides then put subclass views in that panel. updateWindowSize
 * recomputes width, height and gravity from the display on every resume and configuration change,
 * and those stored sizes also limit the toolbar width and mark the area outside which a released
 * touch closes the activity. The toolbar menu is built by the activity's own onCreateOptionsMenu,
 * and item clicks go to onOptionsItemSelected.
 */
package zui.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.widget.FrameLayout;
import android.widget.Toolbar;

import zui.platform.R;
import zui.util.CommonUtils;
import zui.widget.SimpleToolbar;

public class ModalActivity extends Activity implements View.OnClickListener, Toolbar.OnMenuItemClickListener {
    private static final String LOG_TAG = "ModalActivity";
    private int defaultHeight;
    private int defaultWidth;
    private int height;
    private DisplayMetrics displayMetrics = new DisplayMetrics();
    private FrameLayout contentPanel;
    private int width;
    private WindowManager windowManager;
    private SimpleToolbar toolbar;

    /**
     * Example, assuming a height ratio of 0.8: on a 2000 px tall display the height is first 1600;
     * with a default height of 1200 and no multi-window mode it drops to 1200, while in
     * multi-window mode it stays 1600. A display no wider than the default width takes its width
     * from a ratio of the display width, and a display no taller than the default height moves the
     * window to the bottom and replaces the height with a ratio of the display height.
     */
    private void updateWindowSize() {
        this.windowManager.getDefaultDisplay().getMetrics(this.displayMetrics);
        int gravity = Gravity.CENTER;
        Window window = getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        this.width = this.defaultWidth;
        this.height = (int) (((float) this.displayMetrics.heightPixels) * CommonUtils.getFloatFromResource(this, R.dimen.modal_dialog_height_screenheight_ratio));
        if (!isInMultiWindowMode() && this.defaultHeight < this.height) {
            this.height = this.defaultHeight;
        }
        if (this.displayMetrics.widthPixels <= this.defaultWidth) {
            this.width = (int) (((float) this.displayMetrics.widthPixels) * CommonUtils.getFloatFromResource(this, R.dimen.modal_dialog_height_bottom_screenheight_ratio));
        }
        if (this.displayMetrics.heightPixels <= this.defaultHeight) {
            gravity = Gravity.BOTTOM;
            this.height = (int) (((float) this.displayMetrics.heightPixels) * CommonUtils.getFloatFromResource(this, R.dimen.modal_dialog_height_bottom_screenheight_ratio));
        }
        wl.width = this.width;
        wl.height = this.height;
        window.setGravity(gravity);
        window.setAttributes(wl);
    }

    /**
     * Clearing the menu first keeps repeated calls from showToolbar from adding items twice. The
     * click listener is attached only when onCreateOptionsMenu returns true, and the maximum width
     * is whatever updateWindowSize last stored.
     */
    private void setupToolbar() {
        if (this.toolbar != null) {
            this.toolbar.setMaxWidth(this.width);
            this.toolbar.setTitle(getTitle());
            Menu menu = this.toolbar.getMenu();
            menu.clear();
            if (onCreateOptionsMenu(menu)) {
                this.toolbar.setupMenu();
                this.toolbar.setOnMenuItemClickListener(this);
            }
        }
    }

    /**
     * Reports the event as coming from a Dialog class and marks it full screen only when both
     * window dimensions are MATCH_PARENT. It adds no title text and returns false.
     */
    public static boolean dispatchPopulateAccessibilityEvent(Activity activity, AccessibilityEvent event) {
        event.setClassName(Dialog.class.getName());
        event.setPackageName(activity.getPackageName());
        ViewGroup.LayoutParams params = activity.getWindow().getAttributes();
        event.setFullScreen(params.width == ViewGroup.LayoutParams.MATCH_PARENT && params.height == ViewGroup.LayoutParams.MATCH_PARENT);
        return false;
    }

    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        return dispatchPopulateAccessibilityEvent(this, event);
    }

    public void finish() {
        super.finish();
        // Called after super.finish so the dialog exit animation is used for this close.
        overridePendingTransition(R.anim.dialog_enter, R.anim.dialog_exit);
    }

    public int getActivityHeight() {
        return this.height;
    }

    public int getActivityWidth() {
        return this.width;
    }

    public SimpleToolbar getToolbar() {
        // Gives null while the toolbar is hidden, so callers get a toolbar only when it is on
        // screen.
        return (this.toolbar == null || this.toolbar.getVisibility() != View.VISIBLE) ? null : this.toolbar;
    }

    public void onClick(View v) {
        finish();
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateWindowSize();
    }

    protected void onCreate(Bundle savedInstanceState) {
        boolean useHorizontalTheme = true;
        // Landscape counts only outside multi-window mode; the theme has to be set before
        // super.onCreate for it to take effect.
        if (!(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && !isInMultiWindowMode())) {
            useHorizontalTheme = false;
        }
        setTheme(useHorizontalTheme ? R.style.Theme_Zui_ModalActivity_Horizontal : R.style.Theme_Zui_ModalActivity);
        super.onCreate(savedInstanceState);
        this.windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        this.windowManager.getDefaultDisplay().getMetrics(this.displayMetrics);
        this.defaultWidth = getResources().getDimensionPixelSize(R.dimen.modal_dialog_default_width);
        this.defaultHeight = getResources().getDimensionPixelSize(R.dimen.modal_dialog_default_height);
        // The window feature has to be requested before any content is set, which is why this
        // comes before the frame layout is installed.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        overridePendingTransition(R.anim.dialog_enter, R.anim.dialog_exit);
        Window window = getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        // Assignment replaces every flag already on the window rather than adding one.
        wl.flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        window.setAttributes(wl);
        window.setWindowAnimations(R.style.Animation_Zui_ModalActivity);
        // The Activity version is called directly so the frame itself becomes the window content;
        // later setContentView calls from subclasses land in contentPanel.
        super.setContentView(R.layout.activity_modal);
        this.contentPanel = (FrameLayout) findViewById(R.id.contentPanel);
        this.toolbar = (SimpleToolbar) findViewById(R.id.toolbar);
        setupToolbar();
    }

    public boolean onMenuItemClick(MenuItem item) {
        return onOptionsItemSelected(item);
    }

    protected void onResume() {
        super.onResume();
        updateWindowSize();
    }

    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        // Only a released touch outside the stored size closes the activity. Example: with width
        // 900 and height 1200, an ACTION_UP at x 950 finishes it, while one at x 500, y 300 goes
        // to the default handling.
        if (event.getAction() != MotionEvent.ACTION_UP || (x >= 0 && x <= this.width && y >= 0 && y <= this.height)) {
            return super.onTouchEvent(event);
        }
        finish();
        return true;
    }

    public void setContentView(int layoutResID) {
        // Old views are removed first so the panel holds only the latest content; before onCreate
        // has found the panel, the plain Activity behaviour applies.
        if (this.contentPanel != null) {
            this.contentPanel.removeAllViews();
            LayoutInflater.from(this).inflate(layoutResID, this.contentPanel);
            return;
        }
        super.setContentView(layoutResID);
    }

    public void setContentView(View view) {
        if (this.contentPanel != null) {
            this.contentPanel.removeAllViews();
            this.contentPanel.addView(view);
            return;
        }
        super.setContentView(view);
    }

    public void setContentView(View view, ViewGroup.LayoutParams params) {
        if (this.contentPanel != null) {
            this.contentPanel.removeAllViews();
            this.contentPanel.addView(view, params);
            return;
        }
        super.setContentView(view, params);
    }

    /**
     * Has effect only while the toolbar is visible. Showing the icon routes a navigation click to
     * onClick, which finishes the activity; hiding it removes the icon but leaves the listener
     * set.
     */
    public void showHomeAsUpIndicator(boolean showUp) {
        if (this.toolbar != null && this.toolbar.getVisibility() == View.VISIBLE) {
            if (showUp) {
                this.toolbar.useDefaultNavigationIcon(true);
                this.toolbar.setNavigationOnClickListener(this);
                return;
            }
            this.toolbar.setNavigationIcon(null);
        }
    }

    public void showToolbar(boolean show) {
        if (this.toolbar != null) {
            // Calls setupToolbar again so the title, width and menu are rebuilt after the
            // visibility change.
            this.toolbar.setVisibility(show ? 0 : 8);
            setupToolbar();
        }
    }
}

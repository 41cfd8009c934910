/*
 * Shows an activity as a floating modal window and places the caller's content under a built-in
 * toolbar. onCreate picks a portrait or landscape theme, reads the default size from resources,
 * sets the window flags and animations, and loads the frame layout that holds contentPanel and the
 * toolbar. applyWindowSize runs on every resume and configuration change, so the window is resized
 * from the current display metrics. The computed activityWidth and activityHeight are also used to
 * detect touches outside the window, which finish the activity. The setContentView overrides send
 * content into contentPanel once onCreate has found it.
 */
package zui.appcompat.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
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

import androidx.fragment.app.FragmentActivity;

import zui.platform.R;
import zui.util.CommonUtils;
import zui.widget.SimpleToolbar;

/**
 * 提供模态窗体功能的FragmentActivity
 */
public class ModalFragmentActivity extends FragmentActivity implements View.OnClickListener, Toolbar.OnMenuItemClickListener {
    private static final String logTag = "ModalFragmentActivity";

    /**
     * Set in onCreate; applyWindowSize dereferences it, which is safe because onResume and
     * onConfigurationChanged only run after onCreate.
     */
    private WindowManager windowManager;
    private DisplayMetrics displayMetrics = new DisplayMetrics();
    /**
     * Pixel sizes read once in onCreate from the modal_dialog_default_* dimensions;
     * applyWindowSize uses them as upper bounds and as the thresholds for the bottom-aligned
     * layout.
     */
    private int defaultWidth;
    private int defaultHeight;
    /**
     * Last size given to the window; onTouchEvent uses it as the inside-window bounds and
     * setupToolbar uses the width as the toolbar's maximum width.
     */
    private int activityWidth;
    private int activityHeight;
    private SimpleToolbar toolbar;
    private FrameLayout contentPanel;

    private void applyWindowSize() {
        // Metrics are re-read on each call so rotation and multi-window size changes are seen.
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();

        activityWidth = defaultWidth;
        // Height starts as a ratio of the screen height, e.g. a 2000 px tall display with a ratio
        // of 0.8 gives 1600 px.
        activityHeight = (int)(displayMetrics.heightPixels * CommonUtils.getFloatFromResource(this, R.dimen.modal_dialog_height_screenheight_ratio));

        // Outside multi-window mode the ratio height is capped at defaultHeight; in multi-window
        // mode the ratio height is kept even when it is larger.
        if(!isInMultiWindowMode() && defaultHeight < activityHeight) {
            activityHeight = defaultHeight;
        }

        // When the screen is no wider than defaultWidth, the width becomes a fraction of the
        // screen width, using the ratio from the modal_dialog_height_bottom_screenheight_ratio
        // resource.
        if(displayMetrics.widthPixels <= defaultWidth) {
            activityWidth = (int)(displayMetrics.widthPixels * CommonUtils.getFloatFromResource(this, R.dimen.modal_dialog_height_bottom_screenheight_ratio));
        }

        int gravity = Gravity.CENTER;
        // On a screen no taller than defaultHeight, the window is anchored to the bottom and its
        // height becomes that ratio of the screen height, replacing both earlier height results.
        if(displayMetrics.heightPixels <= defaultHeight) {
            activityHeight = (int)(displayMetrics.heightPixels * CommonUtils.getFloatFromResource(this, R.dimen.modal_dialog_height_bottom_screenheight_ratio));
            gravity = Gravity.BOTTOM;
        }
        //设置尺寸与位置
        params.width = activityWidth;
        params.height = activityHeight;
        window.setGravity(gravity);
        window.setAttributes(params);
    }

    private void setupToolbar() {
        if(toolbar != null) {
            toolbar.setMaxWidth(activityWidth);
            toolbar.setTitle(getTitle());
            Menu menu = toolbar.getMenu();
            menu.clear();
            // The menu is cleared and rebuilt through the activity's own onCreateOptionsMenu, so
            // repeated calls do not duplicate items. Click handling is only attached when that
            // method returns true.
            if(onCreateOptionsMenu(menu)) {
                toolbar.setupMenu();
                toolbar.setOnMenuItemClickListener(this);
            }
        }
    }
    /**
     * 向事件中添加模态对话框的信息
     * @param activity 当前的Activity
     * @param event 事件
     * @return 处理结果
     */
    public static boolean dispatchPopulateAccessibilityEvent(Activity activity, AccessibilityEvent event) {
        // Reports the activity to accessibility services as a dialog. The event counts as full
        // screen only when the window's width and height are both MATCH_PARENT.
        event.setClassName(Dialog.class.getName());
        event.setPackageName(activity.getPackageName());

        ViewGroup.LayoutParams params = activity.getWindow().getAttributes();
        boolean isFullScreen = (params.width == ViewGroup.LayoutParams.MATCH_PARENT) &&
                (params.height == ViewGroup.LayoutParams.MATCH_PARENT);
        event.setFullScreen(isFullScreen);

        return false;
    }

    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        return dispatchPopulateAccessibilityEvent(this, event);
    }

    @Override
    public void finish() {
        // The transition must be overridden after finish so that the dialog exit animation
        // replaces the default one.
        super.finish();

        //设置Activity的进出场动画
        overridePendingTransition(R.anim.dialog_enter, R.anim.dialog_exit);
    }

    public int getActivityHeight() {
        return activityHeight;
    }

    public int getActivityWidth() {
        return activityWidth;
    }

    /**
     * 获取关联的{@link SimpleToolbar}实例，用户可以通过此函数在Fragment中获取到Toolbar实例，进行相应的设置或者监听。
     * @return 可能为null
     */
    public SimpleToolbar getToolbar() {
        // Returns null while the toolbar is hidden, so callers must check before using it.
        if(toolbar != null && toolbar.getVisibility() == View.VISIBLE) {
            return toolbar;
        } else {
            return null;
        }
    }

    @Override
    public void onClick(View v) {
        // Used as the toolbar navigation listener, so the up indicator closes the modal.
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d(logTag, "onConfigurationChanged:newConfig=" + newConfig);

        applyWindowSize();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //缺省使用竖屏样式
        int resId = R.style.Theme_AppCompat_Zui_ModalActivity;
        //收起状态下为横屏时，使用横屏样式
        int orientation = getResources().getConfiguration().orientation;
        if(orientation == Configuration.ORIENTATION_LANDSCAPE && !isInMultiWindowMode()) {
            resId = R.style.Theme_AppCompat_Zui_ModalActivity_Horizontal;
        }
        setTheme(resId);

        super.onCreate(savedInstanceState);

        windowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);

        defaultWidth = getResources().getDimensionPixelSize(R.dimen.modal_dialog_default_width);
        defaultHeight = getResources().getDimensionPixelSize(R.dimen.modal_dialog_default_height);
        // Window features must be requested before any content view is set, which happens a few
        // lines below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        //设置Activity的进出场动画
        overridePendingTransition(R.anim.dialog_enter, R.anim.dialog_exit);

        //接收窗体外部的触摸事件
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // This assignment replaces the whole flags value, so this is the only flag left set on the
        // window.
        params.flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        window.setAttributes(params);

        //设置窗体效果
        window.setWindowAnimations(R.style.Animation_Zui_ModalActivity);

        //设置主体内容视图
        super.setContentView(R.layout.activity_modal);
        contentPanel = (FrameLayout)findViewById(R.id.contentPanel);
        //设置Toolbar
        toolbar = (SimpleToolbar)findViewById(R.id.toolbar);
        // This runs inside super.onCreate of a subclass, so the subclass's onCreateOptionsMenu
        // runs before the rest of the subclass's onCreate.
        setupToolbar();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Forwards toolbar menu clicks to the standard options-menu callback, so subclasses handle
        // them in onOptionsItemSelected.
        return onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        applyWindowSize();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int)event.getX();
        int y = (int)event.getY();
        // Coordinates are relative to the window. An up event outside 0..activityWidth by
        // 0..activityHeight closes the modal; for example, with a width of 800, an up at x=850
        // finishes the activity.
        if(event.getAction() == MotionEvent.ACTION_UP &&
                (x < 0 || x > activityWidth || y < 0 || y > activityHeight)) {
            finish();
            return true;
        } else {
            return super.onTouchEvent(event);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        if(contentPanel != null) {
            // Each call replaces the previous content; before onCreate has found contentPanel, the
            // platform behaviour is used.
            contentPanel.removeAllViews();
            LayoutInflater.from(this).inflate(layoutResID, contentPanel);
        } else {
            super.setContentView(layoutResID);
        }
    }

    @Override
    public void setContentView(View view) {
        if(contentPanel != null) {
            contentPanel.removeAllViews();
            contentPanel.addView(view);
        } else {
            super.setContentView(view);
        }
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        if(contentPanel != null) {
            contentPanel.removeAllViews();
            contentPanel.addView(view, params);
        } else {
            super.setContentView(view, params);
        }
    }

    public void showHomeAsUpIndicator(boolean show) {
        if(toolbar != null && toolbar.getVisibility() == View.VISIBLE) {
            if(show) {
                // Installs the default navigation icon wired to onClick, which finishes the
                // activity. Nothing happens while the toolbar is hidden or absent.
                toolbar.useDefaultNavigationIcon(true);
                toolbar.setNavigationOnClickListener(this);
            } else {
                toolbar.setNavigationIcon(null);
            }
        }
    }

    public void showToolbar(boolean show) {
        if(toolbar != null) {
            toolbar.setVisibility(show ? View.VISIBLE : View.GONE);
            // Re-runs setupToolbar so the title, maximum width and menu are refreshed after the
            // visibility change.
            setupToolbar();
        }
    }
}

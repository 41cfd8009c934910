/*
 * Fills a TabLayout child, looked up by id, with two or three tabs whose custom views are text
 * views, each tab click going to a listener supplied by the caller. The selected tab's text gets
 * the selected color, and unselected tabs get a normal or dark color depending on front-light
 * mode. The selection listener and setFrontLight apply the same rule. In portrait the view sits
 * bottom centre; in landscape it sits bottom left rotated -90 degrees, and this is recomputed on
 * every layout and every configuration change. initTab must run first, since setDefaultTab and
 * setFrontLight do nothing until it has found the TabLayout.
 */
package com.syteza.camera.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayout.OnTabSelectedListener;
import com.google.android.material.tabs.TabLayout.Tab;
import com.syteza.camera.common.R;
import com.syteza.camera.developer.debug.Log;
import com.syteza.camera.manager.MultiDisplayManagerKt;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.LinkedList;
import java.util.List;

public class GlorifyTab extends FrameLayout {
    private static final Log.Tag TAG = new Log.Tag("GlorifyTab");

    /**
     * TAB_TYPE_VIDEO_STUDIO matches neither branch in initTab, so for that type the tabs are
     * cleared and none are added.
     */
    public static final int TAB_TYPE_MAIN = 0;
    public static final int TAB_TYPE_DIRECTOR = 1;
    public static final int TAB_TYPE_VIDEO_STUDIO = 2;

    /**
     * Annotation for tab-type parameters, kept only in source.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface TabType {
    }

    private TabLayout mGlorifyTab;
    /**
     * Holds the tabs in the order they were added, so index i equals the tab position that
     * setFrontLight compares with the selected position.
     */
    private final List<Tab> mTabs = new LinkedList<>();
    private final OnTabSelectedListener mOnTabSelectedListener = new OnTabSelectedListener() {
        @Override
        public void onTabSelected(Tab tab) {
            // Each tab layout used by initTab is expected to inflate a TextView as its custom
            // view.
            TextView textView = (TextView) tab.getCustomView();
            textView.setTextColor(getResources().getColor(R.color.glorify_tab_selected_text_color));
        }

        @Override
        public void onTabUnselected(Tab tab) {
            // The unselected color follows mFrontLightMode, matching the choice setFrontLight
            // makes for every unselected tab.
            if (mFrontLightMode) {
                TextView textView = (TextView) tab.getCustomView();
                textView.setTextColor(getResources().getColor(R.color.glorify_tab_unselected_text_color_dark));
            } else {
                TextView textView = (TextView) tab.getCustomView();
                textView.setTextColor(getResources().getColor(R.color.glorify_tab_unselected_text_color));
            }
        }

        @Override
        public void onTabReselected(Tab tab) {
        }
    };

    /**
     * Survives initTab, so tabs rebuilt later are colored for the mode already in effect.
     */
    private boolean mFrontLightMode = false;

    public GlorifyTab(Context context) {
        super(context);
    }

    public GlorifyTab(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GlorifyTab(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public GlorifyTab(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    private Tab addTab(TabLayout tabLayout, OnClickListener listener, int layoutRes) {
        Tab tab = tabLayout.newTab();

        // The caller's listener receives clicks on the tab's own view.
        tab.view.setOnClickListener(listener);

        // The custom view is inflated from layoutRes before the tab is added, then the tab is
        // recorded in mTabs.
        tabLayout.addTab(tab.setCustomView(layoutRes));
        mTabs.add(tab);
        return tab;
    }

    private void setCustomTextViewProperties(TextView textView, int gravity) {
        textView.setGravity(gravity);
    }

    public void initTab(@TabType int tabType, List<OnClickListener> listeners) {
        // A null or empty list returns before the TabLayout is touched; the main type reads
        // listeners 0 and 1, the director type reads 0 to 2.
        if (listeners == null || listeners.size() == 0) return;

        mGlorifyTab = findViewById(R.id.glorify_tab);
        if (mGlorifyTab == null) return;

        // Existing tabs are removed from both the TabLayout and mTabs, so calling initTab again
        // replaces the tabs instead of appending to them.
        mGlorifyTab.removeAllTabs();
        mTabs.clear();
        mGlorifyTab.addOnTabSelectedListener(mOnTabSelectedListener);
        if (tabType == TAB_TYPE_MAIN) {
            View customView;
            customView = addTab(mGlorifyTab, listeners.get(0), R.layout.glorify_tab_beauty).getCustomView();
            // With two tabs, the first label is right-aligned and the second left-aligned, which
            // pulls both labels toward the shared middle.
            setCustomTextViewProperties((TextView) customView, Gravity.RIGHT);

            customView = addTab(mGlorifyTab, listeners.get(1), R.layout.glorify_tab_filter).getCustomView();
            setCustomTextViewProperties((TextView) customView, Gravity.LEFT);
        } else if (tabType == TAB_TYPE_DIRECTOR) {
            View customView;
            customView = addTab(mGlorifyTab, listeners.get(0), R.layout.glorify_tab_beauty).getCustomView();
            setCustomTextViewProperties((TextView) customView, Gravity.RIGHT);

            customView = addTab(mGlorifyTab, listeners.get(1), R.layout.glorify_tab_filter).getCustomView();
            // With three tabs, the middle label is centred and the outer two lean toward it.
            setCustomTextViewProperties((TextView) customView, Gravity.CENTER_HORIZONTAL);

            customView = addTab(mGlorifyTab, listeners.get(2), R.layout.glorify_tab_sticker).getCustomView();
            setCustomTextViewProperties((TextView) customView, Gravity.LEFT);
        }

        // Colors the new tabs' unselected text for the current mode.
        setFrontLight(mFrontLightMode);
    }

    public void setDefaultTab() {
        // Selects the first added tab; when that tab is newly selected, the listener gives it the
        // selected color.
        if (mTabs.size() != 0 && mGlorifyTab != null) {
            mGlorifyTab.selectTab(mTabs.get(0));
        }
    }

    public void updateGlorifyTabLayout() {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) this.getLayoutParams();
        if (params == null) {
            return;
        }

        if (!MultiDisplayManagerKt.isLandscapeView(getContext())) {
            // In portrait the view is centred at the bottom with no left margin and no rotation.
            params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
            params.leftMargin = 0;
            params.bottomMargin = (int) getContext().getResources().getDimension(R.dimen.glorify_tab_margin_bottom);

            setRotation(0);
        } else {
            params.gravity = Gravity.BOTTOM;
            params.leftMargin = (int) getContext().getResources().getDimension(R.dimen.glorify_tab_margin_left_landscape);
            params.bottomMargin = (int) getContext().getResources().getDimension(R.dimen.glorify_tab_margin_bottom_landscape);

            // In landscape the whole view is turned 90 degrees counterclockwise about its centre.
            setRotation(-90);
        }
    }

    /**
     * Gravity, margins and rotation are recomputed after every layout; the parent places the view
     * by the new gravity and margins at its next layout.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        updateGlorifyTabLayout();
    }

    /** An orientation change sets the new gravity and margins before the layout that follows. */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateGlorifyTabLayout();
        requestLayout();
    }


    public void setFrontLight(boolean on) {
        // The mode is only recorded once initTab has found the TabLayout; before that the call
        // changes nothing.
        if (mGlorifyTab == null) return;
        mFrontLightMode = on;
        // The selected tab keeps its color. For example, with three tabs and position 1 selected,
        // only tabs 0 and 2 are repainted; with no selection the position is -1 and every tab is
        // repainted.
        int selectedPosition = mGlorifyTab.getSelectedTabPosition();
        for (int i = 0; i < mTabs.size(); ++i) {
            Tab tab = mTabs.get(i);
            if (i != selectedPosition) {
                if (mFrontLightMode) {
                    TextView textView = (TextView) tab.getCustomView();
                    textView.setTextColor(getResources().getColor(R.color.glorify_tab_unselected_text_color_dark));
                } else {
                    TextView textView = (TextView) tab.getCustomView();
                    textView.setTextColor(getResources().getColor(R.color.glorify_tab_unselected_text_color));
                }
            }
        }
    }
}

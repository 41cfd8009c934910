/*
 * Adds a custom layout, icon spacing, padding handling, activation state and a replaceable
 * background to the androidx Preference. Every constructor ends in init, which sets the layout and
 * initialises the shared PreferenceBase helper. PreferenceBase can ask for a refresh through its
 * callback, which calls notifyChanged so the item is bound again. onBindViewHolder caches the
 * bound item view, which setActivated and setBackGround then change directly.
 */
package zui.appcompat.preference;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.preference.PreferenceViewHolder;

import zui.platform.R;
import zui.util.PreferenceBase;

/**
 * 表示Preference的ZUI实现。
 */
public class Preference extends androidx.preference.Preference {
    private Drawable background;
    /**
     * The callback turns a refresh request from the helper into notifyChanged, which makes the
     * list rebind this item.
     */
    private PreferenceBase preferenceBase = new PreferenceBase(new PreferenceBase.PreferenceCallback() {
        @Override
        public void refreshSelf() {
            notifyChanged();
        }
    });
    /**
     * Holds the view from the most recent bind and stays null until the first bind, so
     * setActivated before binding passes null to the helper.
     */
    private View itemView;

    public Preference(Context context) {
        super(context);
        init(context, null, 0, 0);
    }

    public Preference(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0, 0);
    }

    public Preference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr, 0);
    }

    public Preference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr, defStyleRes);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        //设置布局
        setLayoutResource(R.layout.preference_appcompat_zui);
        //基础设施实例初始化
        preferenceBase.init(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        View iconView = holder.findViewById(android.R.id.icon);
        if(iconView != null) {
            //调整图标边距，使间距能够较小一些
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)iconView.getLayoutParams();
            // The end margin is only added when the icon is visible; a hidden icon gets 0 so it
            // takes no space.
            layoutParams.setMarginEnd(iconView.getVisibility() == View.VISIBLE ?
                    getContext().getResources().getDimensionPixelSize(R.dimen.preference_icon_end_margin) :
                    0);
            iconView.setLayoutParams(layoutParams);
        }
        itemView = holder.itemView;
        //调整边距
        preferenceBase.adjustPaddings(itemView);
        //设置自定义背景
        if(background != null && itemView != null) {
            itemView.setBackground(background);
        }
    }

    /**
     * 设置Preference的激活状态
     *
     * @param activated 是否激活选中
     */
    public void setActivated(boolean activated) {
        // Card style is decided by the parent: only a PreferenceCategory whose isCardStyle returns
        // true counts.
        boolean isCard = getParent() instanceof PreferenceCategory && ((PreferenceCategory)getParent()).isCardStyle();
        preferenceBase.setActivated(itemView, activated, isCard);
    }

    /**
     * 设置此项选项的背景
     * @param background 用于设置的Drawable
     */
    public void setBackGround(Drawable background) {
        // Kept in the field so later binds apply it even when no view is bound yet.
        this.background = background;
        if(itemView != null && background != null) {
            itemView.setBackground(background);
        }
    }

    /**
     * 设置前后间隔
     * @param leftPadding 左间隔
     * @param rightPadding 右间隔
     */
    public void setPreferencePadding(int leftPadding, int rightPadding) {
        preferenceBase.setPreferencePadding(leftPadding, rightPadding);
    }
}

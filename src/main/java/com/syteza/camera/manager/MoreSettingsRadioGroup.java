/*
 * Builds rows of radio buttons inside a supplied root container and restyles them later. One
 * method inserts an empty styled horizontal RadioGroup at the top of the root. The addRadioButtons
 * overloads fill a group with icon buttons, taken from resource arrays or a drawable id array, or
 * with text buttons taken from a list of names. The tint and clickable methods then recolor those
 * buttons to show the checked entry and which entries are enabled. Sizes, font and colors are read
 * once in the constructor and shared by every group. Each button's view id is its list index.
 */
package com.syteza.camera.manager;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.core.graphics.drawable.DrawableCompat;

import com.syteza.camera.R;
import com.syteza.camera.ui.CenterRadioButton;

import java.util.List;

public class MoreSettingsRadioGroup {
    private final Context mContext;
    private final ViewGroup mRootView;

    private final int mRadioGroupHeight;
    private final int mRadioGroupWidth;
    private final int mRadioGroupMarginV;

    private final int mRadioButtonMargin;
    private final int mRadioButtonWidth;
    private final int mRadioButtonHeight;
    private final String mRadioButtonTextFont;
    private final Typeface mRadioButtonTextType;
    private final float mRadioButtonTextSize;

    private final String mRatioFull;
    private final int mDisableIconColor;
    /**
     * Passing -1 to setMarqueeRepeatLimit makes the marquee repeat indefinitely.
     */
    private static final int mMarqueeRepeatLimit = -1;
    /**
     * Raw pixels, not converted from dp, used as left and right padding around the scrolling
     * label.
     */
    private static final int mMarqueetextMarginH = 20;

    /**
     * Resolves every dimension, font and color once, so each button created later reuses them; the
     * bold typeface is built from the family name held in a string resource.
     */
    public MoreSettingsRadioGroup(Context context, ViewGroup rootView) {
        mContext = context;
        mRootView = rootView;

        Resources resources = mContext.getResources();
        mRadioGroupHeight = resources.getDimensionPixelSize(R.dimen.expandedsettings_radiogroup_height);
        mRadioGroupWidth = resources.getDimensionPixelSize(R.dimen.expandedsettings_radiogroup_width);
        mRadioGroupMarginV = resources.getDimensionPixelSize(R.dimen.expandedsettings_radiogroup_margin_v);
        mRadioButtonMargin = resources.getDimensionPixelSize(R.dimen.expandedsettings_radiobtn_margin);
        mRadioButtonWidth = resources.getDimensionPixelSize(R.dimen.expandedsettings_radiobtn_width);
        mRadioButtonHeight = resources.getDimensionPixelSize(R.dimen.expandedsettings_radiobtn_height);
        mRadioButtonTextFont = resources.getString(R.string.expandedsettings_radiobtn_textfont);
        mRadioButtonTextType = Typeface.create(mRadioButtonTextFont, Typeface.BOLD);
        // Text buttons whose label equals this string are the ones turned into a single-line
        // marquee.
        mRatioFull = mContext.getResources().getString(R.string.string_ratio_full);
        mDisableIconColor = resources.getColor(R.color.expandedsettings_disable_icon_color);
        mRadioButtonTextSize = mContext.getResources().getDimension(R.dimen.mode_recycler_view_text_size);
    }

    /**
     * The group starts at alpha 0, so it stays invisible until a caller raises its alpha. Adding
     * it at index 0 places it before all existing children of the root, using the configured width
     * and height, weight 1 and equal top and bottom margins.
     */
    public RadioGroup initializeAndGetRadioGroup() {
        RadioGroup radioGroup = new RadioGroup(mContext);
        radioGroup.setOrientation(RadioGroup.HORIZONTAL);
        radioGroup.setGravity(Gravity.CENTER);
        radioGroup.setAlpha(0f);
        radioGroup.setBackground(mContext.getResources().getDrawable(R.drawable.moresettings_bg_layout_rg));

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                mRadioGroupWidth, mRadioGroupHeight, 1);
        params.setMargins(0, mRadioGroupMarginV, 0, mRadioGroupMarginV);
        mRootView.addView(radioGroup, 0, params);

        return radioGroup;
    }

    public void removeAllRadioGroups() {
        int j = 0;
        // Walks from the last child to the first; j counts the children kept, so the next index is
        // childCount-1-j. For children [A, G1, B, G2]: G2 is removed (i=3), B is kept (i=2, j=1),
        // G1 is removed (i=3-1-1=1), A is kept (i=2-1-1=0, j=2), and the loop stops at i=-1.
        for (int i = mRootView.getChildCount()-1; i >= 0; i = mRootView.getChildCount()-1-j) { // The index i gets smaller after removing view
            View v = mRootView.getChildAt(i);
            if (v instanceof RadioGroup) {
                mRootView.removeView(v);
            } else {
                j++;
            }
        }
    }

    /**
     * The fixed width and height replace the 0 and WRAP_CONTENT passed to the constructor, while
     * weight 1 is kept. One params object is shared by all buttons added in a single call.
     */
    private RadioGroup.LayoutParams getRadioButtonLayoutParams() {
        RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(
                0, RadioGroup.LayoutParams.WRAP_CONTENT, 1);
        params.width = mRadioButtonWidth;
        params.height = mRadioButtonHeight;
        params.setMargins(mRadioButtonMargin, mRadioButtonMargin, mRadioButtonMargin, mRadioButtonMargin);
        return params;
    }

    /**
     * The drawable array sets how many buttons are made; the text array is read at the same index
     * to give each button its content description.
     */
    public void addRadioButtons(int drawablesResId, RadioGroup radioGroup, int checkedId, int textsResId) {
        // Get drawables resource array and create RadioButton dynamically
        TypedArray typedArrayDrawables = null;
        TypedArray typedArrayTexts = null;
        RadioGroup.LayoutParams lp = getRadioButtonLayoutParams();
        // The finally block recycles both typed arrays even if building a button throws; the null
        // checks cover a failure while obtaining them.
        try {
            typedArrayDrawables = mContext.getResources().obtainTypedArray(drawablesResId);
            typedArrayTexts = mContext.getResources().obtainTypedArray(textsResId);

            RadioButton rb;
            for (int i = 0; i < typedArrayDrawables.length(); i++) {
                rb = new CenterRadioButton(mContext);
                // Because the id equals the position, checkedId is a list index; an index outside
                // the array leaves no button checked.
                rb.setId(i);
                if (i == checkedId) {
                    rb.setChecked(true);
                }
                rb.setButtonDrawable(typedArrayDrawables.getResourceId(i, 0));
                rb.setBackground(mContext.getResources().getDrawable(R.drawable.moresettings_selector_layout_rbx));
                rb.setContentDescription(mContext.getResources().getString(typedArrayTexts.getResourceId(i, 0)));
                rb.setGravity(Gravity.CENTER);
                radioGroup.addView(rb, i, lp);
            }
        } finally {
            if (typedArrayDrawables != null) {
                typedArrayDrawables.recycle();
            }
            if (typedArrayTexts != null) {
                typedArrayTexts.recycle();
            }
        }
    }


    /**
     * Same as the resource-array variant but with no content descriptions; the layout params are
     * set on the button before it is added.
     */
    public void addRadioButtons(int[] drawables, RadioGroup radioGroup, int checkedId) {
        RadioGroup.LayoutParams lp = getRadioButtonLayoutParams();
        RadioButton rb;
        for (int i = 0; i < drawables.length; i++) {
            rb = new CenterRadioButton(mContext);
            rb.setId(i);
            if (i == checkedId) {
                rb.setChecked(true);
            }
            rb.setButtonDrawable(drawables[i]);
            rb.setBackground(mContext.getResources().getDrawable(R.drawable.moresettings_selector_layout_rbx));
            rb.setGravity(Gravity.CENTER);
            rb.setLayoutParams(lp);
            radioGroup.addView(rb, i);
        }
    }

    /**
     * Checks the child at index, skipping it if there is none, then tints every icon: black for
     * the checked button, white for the rest. Every child must be a RadioButton, or the cast
     * throws.
     */
    public void tintRadioButton(ViewGroup radioGroup, int index) {
        RadioButton rb;

        rb = (RadioButton) radioGroup.getChildAt(index);
        if (rb != null) {
            rb.setChecked(true);
        }
        for (int i = 0; i < radioGroup.getChildCount(); i++) {
            rb = (RadioButton) radioGroup.getChildAt(i);
            if (rb != null) {
                Drawable drawable = rb.getButtonDrawable();
                if (rb.isChecked()) {
                    DrawableCompat.setTint(drawable, 0xff000000);
                } else {
                    DrawableCompat.setTint(drawable, 0xffffffff);
                }
                // Sets the tinted drawable back on the button.
                rb.setButtonDrawable(drawable);
            }
        }
    }

    /**
     * Makes text-only buttons with no button drawable. The one equal to defString is checked with
     * black text and the others get white text; defString must not be null.
     */
    public void addRadioButtons(List<String> nameList, RadioGroup radioGroup, String defString) {
        RadioGroup.LayoutParams lp = getRadioButtonLayoutParams();
        RadioButton rb;
        for (int i = 0; i < nameList.size(); i++) {
            rb = new RadioButton(mContext);
            rb.setId(i);
            rb.setText(nameList.get(i));
            if (mRatioFull.equals(nameList.get(i))) {
                rb.setSingleLine();
                // A marquee only scrolls while the view is focused or selected, so the full-ratio
                // button is made focusable.
                rb.setFocusable(true);
                rb.setFocusableInTouchMode(true);
                rb.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                rb.setMarqueeRepeatLimit(mMarqueeRepeatLimit);
                rb.setPadding(mMarqueetextMarginH, 0, mMarqueetextMarginH, 0);
            }
            // getDimension already returned pixels, so the PX unit keeps the size from being
            // scaled a second time.
            rb.setTextSize(TypedValue.COMPLEX_UNIT_PX, mRadioButtonTextSize);
            rb.setTypeface(mRadioButtonTextType);
            if (defString.equals(nameList.get(i))) {
                rb.setChecked(true);
                rb.setTextColor(Color.BLACK);
            } else {
                rb.setTextColor(Color.WHITE);
            }
            rb.setButtonDrawable(null);
            rb.setBackground(mContext.getResources().getDrawable(R.drawable.moresettings_selector_layout_rbx));
            rb.setGravity(Gravity.CENTER);
            rb.setLayoutParams(lp);
            radioGroup.addView(rb, i);
        }
    }

    /**
     * Matches buttons by their visible text. Buttons that are not clickable and not the match turn
     * gray, so run updateRadioButtonClickable first for the gray to show.
     */
    public void tintRadioButton(ViewGroup radioGroup, String defString) {
        RadioButton rb;

        for (int i = 0; i < radioGroup.getChildCount(); i++) {
            rb = (RadioButton) radioGroup.getChildAt(i);
            if (rb != null) {
                if (defString.equals(rb.getText().toString())) {
                    rb.setChecked(true);
                    rb.setTextColor(Color.BLACK);
                } else {
                    if (!rb.isClickable()) {
                        rb.setTextColor(Color.GRAY);
                    } else {
                        rb.setTextColor(Color.WHITE);
                    }
                }
            }
        }
    }

    /**
     * A button stays clickable only if its exact label is in supportList.
     */
    public void updateRadioButtonClickable(RadioGroup radioGroup, List<String> supportList) {
        RadioButton rb;
        for (int i = 0; i < radioGroup.getChildCount(); i++) {
            rb = (RadioButton) radioGroup.getChildAt(i);
            if (rb != null) {
                if (supportList.contains(rb.getText().toString())) {
                    rb.setClickable(true);
                } else {
                    rb.setClickable(false);
                }
            }
        }
    }

    /**
     * A disabled button gets the disabled icon tint, and if checked, the disabled background. An
     * enabled checked button gets the normal background and a black icon; an enabled unchecked one
     * gets a white icon.
     */
    public void updateRadioButtonClickable(RadioGroup radioGroup, boolean clickable) {
        RadioButton rb;

        for (int i = 0; i < radioGroup.getChildCount(); i++) {
            rb = (RadioButton) radioGroup.getChildAt(i);
            if (rb != null) {
                rb.setClickable(clickable);
                Drawable drawable = rb.getButtonDrawable();
                if (!rb.isClickable()) {
                    DrawableCompat.setTint(drawable, mDisableIconColor);
                    if (rb.isChecked()) {
                       rb.setBackground(mContext.getResources().getDrawable(R.drawable.moresettings_selector_layout_rbx_disable));
                    }
                } else if (rb.isChecked()) {
                    rb.setBackground(mContext.getResources().getDrawable(R.drawable.moresettings_selector_layout_rbx));
                    DrawableCompat.setTint(drawable, 0xff000000);
                } else {
                    DrawableCompat.setTint(drawable, 0xffffffff);
                }
                rb.setButtonDrawable(drawable);
            }
        }
    }
}

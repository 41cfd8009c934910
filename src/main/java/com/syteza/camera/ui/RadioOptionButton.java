/*
 * A compact radio selector that shows one rotatable icon button and, when tapped, swaps it for a
 * strip of icon-plus-text options built from styled array attributes. The strip is horizontal in
 * portrait and vertical in landscape. The constructor inflates the layout, sizes the strip from
 * the window size, reads the text and icon arrays and builds the option views; setState then marks
 * one option selected by swapping icon pairs and text colours. A tap on an option goes first to
 * the pre-listener to hide, then to the option listener with the chosen index, then to setState.
 * setFrontLight swaps the unselected icon set and text colour, and setOrientation rotates every
 * icon.
 */
package com.syteza.camera.ui;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syteza.camera.R;
import com.syteza.camera.developer.debug.Log;
import com.syteza.camera.manager.MultiDisplayManagerKt;
import com.syteza.camera.util.Size;

public class RadioOptionButton extends FrameLayout implements Rotatable {
    private static final Log.Tag TAG = new Log.Tag("RadioOptionButton");

    /**
     * Collapsed toggle showing the selected option's icon; setOrientation casts it to
     * RotateImageButton, so the layout must supply that type.
     */
    private ImageView mImageButton;
    /**
     * Container for the option entries; each child is a LinearLayout tagged with its index,
     * holding icon and text in an order that depends on mIsPortrait.
     */
    private LinearLayout mOptions;
    /**
     * Index of the selected option; starts at 0 and is read when reopening the list for
     * accessibility focus and when recolouring in setFrontLight.
     */
    private int mCurState;
    /**
     * Per-option icon ids, first unselected and second selected; stays null unless all three
     * arrays resolve, and setState does nothing while it is null.
     */
    private Pair<Integer, Integer>[] mIcons = null;
    private int mSelectColor;
    private int mUnSelectColor;
    /**
     * Resource ids of the normal and dark unselected icon arrays, kept so setFrontLight can switch
     * between them; 0 when the attribute is absent.
     */
    private int mUnSelectIcons;
    private int mUnSelectDarkIcons;
    /**
     * Fixed at construction from the view's landscape state; it picks the strip orientation and
     * the child positions of icon and text in every option.
     */
    private boolean mIsPortrait;

    private View mRootView;

    private String[] mContentArrays = null;

    private OnRadioOptionListener mListener;
    private OnRadioPreListener mPreListener;

    /**
     * Inflates nothing, so mImageButton, mOptions and mIcons stay null with this constructor.
     */
    public RadioOptionButton(Context context) {
        super(context);
    }

    public RadioOptionButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        int optionsArrayID = 0;
        TypedArray selectedIconsArray = null;
        TypedArray normalIconsArray = null;

        // Inflated without a parent and then added, so the layout's root takes this FrameLayout's
        // default layout params.
        mRootView = LayoutInflater.from(context).inflate(R.layout.radio_option_layout, null);
        this.addView(mRootView);

        mImageButton = mRootView.findViewById(R.id.toggle_button);
        if (mImageButton != null) {
            // The list opens only when a pre-listener is set; the current option then gets
            // accessibility focus so a screen reader starts on the selection.
            mImageButton.setOnClickListener(v -> {
                // show option layout
                if (mPreListener != null) {
                    mPreListener.showOptions(true);
                    mImageButton.setVisibility(GONE);
                    mOptions.setVisibility(VISIBLE);

                    if (mOptions != null && mOptions.getChildCount() > mCurState) {
                        View view = mOptions.getChildAt(mCurState);
                        if (view != null) {
                            view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                        }
                    }
                }
            });
        }

        mIsPortrait = !MultiDisplayManagerKt.isLandscapeView(getContext());
        Size windowSize = MultiDisplayManagerKt.getWindowSize(getContext());
        // Strip length is the window side along the strip, width in portrait and height in
        // landscape, minus the left margin at both ends. E.g., width 1080 with a 40 px margin
        // gives 1000 px.
        int optionLayoutSize = (mIsPortrait ? windowSize.width() : windowSize.height())
                - 2 * getResources().getDimensionPixelOffset(R.dimen.mode_option_margin_left);
        int optionItemSize = getResources().getDimensionPixelOffset(R.dimen.mode_option_item_width);

        mOptions = mRootView.findViewById(R.id.options_layout);
        if (mOptions != null) {
            // Portrait lays options in a horizontal strip one item tall; landscape uses a vertical
            // strip one item wide.
            if (mIsPortrait) {
                mOptions.setOrientation(LinearLayout.HORIZONTAL);
                mOptions.setLayoutParams(new LayoutParams(optionLayoutSize, optionItemSize));
            } else {
                mOptions.setOrientation(LinearLayout.VERTICAL);
                mOptions.setLayoutParams(new LayoutParams(optionItemSize, optionLayoutSize));
            }
        }

        mSelectColor = getResources().getColor(R.color.glorify_tab_selected_text_color);
        mUnSelectColor = Color.WHITE;

        TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, R.styleable.RadioOptionButton, 0, 0);
        try {
            int selectedIconID = ta.getResourceId(R.styleable.RadioOptionButton_selected_icon_array, 0);
            mUnSelectIcons = ta.getResourceId(R.styleable.RadioOptionButton_unselected_icon_array, 0);
            mUnSelectDarkIcons = ta.getResourceId(R.styleable.RadioOptionButton_unselected_dark_icon_array, 0);
            optionsArrayID = ta.getResourceId(R.styleable.RadioOptionButton_content_options, 0);

            // A text array id that cannot be found ends construction early; the finally block
            // still recycles ta, and no icons or options are built.
            try {
                if (optionsArrayID > 0) {
                    mContentArrays = getResources().getStringArray(optionsArrayID);
                }
            } catch (Resources.NotFoundException e) {
                Log.e(TAG, e.getMessage());
                return;
            }

            if (selectedIconID > 0) {
                selectedIconsArray = getResources().obtainTypedArray(selectedIconID);
            }

            if (mUnSelectIcons > 0) {
                normalIconsArray = getResources().obtainTypedArray(mUnSelectIcons);
            }

            // Icons are paired, and the option list built, only when all three arrays exist. The
            // count follows the text array, and a missing icon entry yields id 0. first is the
            // unselected icon and second is the selected one.
            if (selectedIconsArray != null && normalIconsArray != null && mContentArrays != null) {
                mIcons = new Pair[mContentArrays.length];
                for (int i = 0; i < mContentArrays.length; i++) {
                    mIcons[i] = Pair.create(normalIconsArray.getResourceId(i, 0), selectedIconsArray.getResourceId(i, 0));
                }
                createOptionList();
            }

        } finally {
            // Runs whether construction finishes or returns early; mIcons keeps plain ids, so the
            // typed arrays are not needed afterward.
            ta.recycle();
            if (selectedIconsArray != null) {
                selectedIconsArray.recycle();
            }
            if (normalIconsArray != null) {
                normalIconsArray.recycle();
            }
        }
    }

    @Override
    public void setOrientation(int degree, boolean animation) {
        if (mImageButton != null) {
            ((RotateImageButton) mImageButton).setOrientation(degree, animation);
        }

        if (mOptions != null) {
            for (int i = 0; i < mOptions.getChildCount(); i++) {
                LinearLayout option = (LinearLayout) mOptions.getChildAt(i);
                if (option != null) {
                    RotateImageButton image = (RotateImageButton) option.getChildAt(mIsPortrait ? 0 : 1);
                    if (image != null) {
                        image.setOrientation(degree, animation);
                    }
                }
            }
        }
    }

    /**
     * Builds one entry per mIcons element, an icon button and a label in a LinearLayout, then adds
     * them to mOptions with equal weight. Both the entry and its icon carry the index as tag, so
     * either click handler can read it.
     */
    private void createOptionList() {
        int optionSize = getResources().getDimensionPixelOffset(R.dimen.mode_option_item_width);

        LinearLayout[] delegateIcons = new LinearLayout[mIcons.length];

        for (int i = 0; i < mIcons.length; i++) {
            RotateImageButton iconButton = new RotateImageButton(getContext());
            iconButton.setLayoutParams(new LinearLayout.LayoutParams(optionSize, optionSize));
            iconButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            iconButton.setImageResource(mIcons[i].first);
            iconButton.setBackground(null);
            iconButton.setTag(Integer.valueOf(i));

            TextView textView = new TextView(getContext());
            textView.setText(mContentArrays[i]);
            textView.setTextColor(mUnSelectColor);
            textView.setGravity(Gravity.CENTER);
            textView.setSingleLine();
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelOffset(R.dimen.mode_option_radio_textSize));

            int textViewMeasuredLength = (int) getTextViewLength(textView, mContentArrays[i]);
            Size windowSize = MultiDisplayManagerKt.getWindowSize(getContext());
            int optionLayoutSize = (mIsPortrait ? windowSize.width() : windowSize.height())
                    - 2 * getResources().getDimensionPixelOffset(R.dimen.mode_option_margin_left);
            int textPadding = getResources().getDimensionPixelOffset(R.dimen.mode_option_radio_text_padding);
            // Each entry's share of the strip, minus the icon and both paddings, caps the label
            // width. E.g., a 1000 px strip with 3 options, a 100 px icon and 10 px padding gives
            // 333 - 100 - 20 = 213 px.
            int maxLen = optionLayoutSize / mContentArrays.length - optionSize - (2 * textPadding);

            // Measured text wider than the cap is clipped to it; the same value sets height, so
            // the label box is square and keeps its footprint when rotated by -90 in landscape.
            int textWidth = textViewMeasuredLength > maxLen ? maxLen : textViewMeasuredLength;
            textView.setLayoutParams(new LinearLayout.LayoutParams(textWidth + (2 * textPadding), textWidth + (2 * textPadding)));
            textView.setPadding(textPadding, 0, textPadding, 0);

            LinearLayout listLayout = new LinearLayout(getContext());
            listLayout.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

            if (mIsPortrait) {
                textView.setRotation(0);
                listLayout.setOrientation(LinearLayout.HORIZONTAL);
                listLayout.addView(iconButton);
                listLayout.addView(textView);
            } else {
                // rotate text to vertical
                textView.setRotation(-90);

                listLayout.setGravity(Gravity.CENTER);
                listLayout.setOrientation(LinearLayout.VERTICAL);
                listLayout.addView(textView);
                listLayout.addView(iconButton);
            }

            listLayout.setTag(Integer.valueOf(i));
            // Only the first three positions get spoken descriptions, from fixed record-source
            // strings; further entries have none.
            if (i == 0) {
                listLayout.setContentDescription(getResources().getString(R.string.source_all_record));
                iconButton.setContentDescription(getResources().getString(R.string.source_all_record));
            } else if (i == 1) {
                listLayout.setContentDescription(getResources().getString(R.string.source_front_record));
                iconButton.setContentDescription(getResources().getString(R.string.source_front_record));
            } else if (i == 2) {
                listLayout.setContentDescription(getResources().getString(R.string.source_back_record));
                iconButton.setContentDescription(getResources().getString(R.string.source_back_record));
            }
            // Picking an option hides via the pre-listener, reports the index, marks it selected,
            // collapses the list and announces the choice; the listener sees the index before
            // setState updates mCurState.
            listLayout.setOnClickListener(v -> {
                final int index = (int) v.getTag();

                if (mPreListener != null) {
                    mPreListener.showOptions(false);
                }

                if (mListener != null) {
                    mListener.stateChange(index);
                }

                setState(index);

                mImageButton.setVisibility(VISIBLE);
                mOptions.setVisibility(GONE);

                announceForAccessibility(v.getContentDescription());
            });

            // Same sequence as the entry handler, so a tap on the icon itself acts as a tap on its
            // entry.
            iconButton.setOnClickListener(v -> {
                final int index = (int) v.getTag();

                if (mPreListener != null) {
                    mPreListener.showOptions(false);
                }

                if (mListener != null) {
                    mListener.stateChange(index);
                }

                setState(index);

                mImageButton.setVisibility(VISIBLE);
                mOptions.setVisibility(GONE);

                announceForAccessibility(v.getContentDescription());
            });

            delegateIcons[i] = listLayout;
        }

        // Portrait adds entries left to right; landscape adds them in reverse, so index 0 ends up
        // at the bottom of the vertical strip. Weight 1 with zero length splits the strip equally.
        if (mIsPortrait) {
            for (int i = 0; i < mIcons.length; i++) {
                mOptions.addView(delegateIcons[i], new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            }
        } else {
            for (int i = mIcons.length - 1; i >= 0; i--) {
                mOptions.addView(delegateIcons[i], new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
            }
        }
    }

    /**
     * Width in pixels of the text drawn with the view's current paint, so the text size must
     * already be set.
     */
    private float getTextViewLength(TextView textView, String text) {
        Paint paint = textView.getPaint();
        return paint.measureText(text);
    }

    public void setRadioOptionListener(OnRadioOptionListener listener) {
        mListener = listener;
    }

    public void setRadioPreListener(OnRadioPreListener listener) {
        mPreListener = listener;
    }

    /**
     * Expects an index within mIcons; it makes the whole view visible, puts the chosen selected
     * icon on the toggle, collapses the list and repaints every entry by comparing its tag to the
     * state.
     */
    public void setState(int state) {
        if (mIcons == null) {
            return;
        }

        mCurState = state;

        setVisibility(VISIBLE);
        // change option layout to button
        mImageButton.setImageResource(mIcons[state].second);
        mImageButton.setVisibility(VISIBLE);
        mOptions.setVisibility(GONE);

        for (int i = 0; i < mOptions.getChildCount(); i++) {
            LinearLayout option = (LinearLayout) mOptions.getChildAt(i);
            if (option != null) {
                int pos = (int) option.getTag();

                RotateImageButton image = (RotateImageButton) option.getChildAt(mIsPortrait ? 0 : 1);
                if (image != null) {
                    image.setImageResource(pos == state ? mIcons[pos].second : mIcons[pos].first);
                }
                TextView content = (TextView) option.getChildAt(mIsPortrait ? 1 : 0);
                if (content != null) {
                    content.setTextColor(pos == state ? mSelectColor : mUnSelectColor);
                }
            }
        }
    }

    /**
     * Collapses the list without calling either listener or changing the selection.
     */
    public void hideOptions() {
        mImageButton.setVisibility(VISIBLE);
        mOptions.setVisibility(GONE);
    }

    /**
     * Uses the dark unselected icons and black text when enabled, the normal icons and white text
     * otherwise; each selected icon is kept, then entries are repainted against mCurState.
     */
    public void setFrontLight(boolean isEnabled) {
        int iconsID = isEnabled ? mUnSelectDarkIcons : mUnSelectIcons;
        mUnSelectColor = isEnabled ? Color.BLACK : Color.WHITE;

        TypedArray typedArray = null;
        try {
            typedArray = getResources().obtainTypedArray(iconsID);

            for (int i = 0; i < typedArray.length(); i++) {
                int secondPair = mIcons[i].second;
                mIcons[i] = Pair.create(typedArray.getResourceId(i, 0), secondPair);
            }

        } finally {
            if (typedArray != null) {
                typedArray.recycle();
            }
        }

        for (int i = 0; i < mOptions.getChildCount(); i++) {
            LinearLayout option = (LinearLayout) mOptions.getChildAt(i);
            if (option != null) {
                int pos = (int) option.getTag();

                RotateImageButton image = (RotateImageButton) option.getChildAt(mIsPortrait ? 0 : 1);
                if (image != null) {
                    image.setImageResource(pos == mCurState ? mIcons[pos].second : mIcons[pos].first);
                }
                TextView content = (TextView) option.getChildAt(mIsPortrait ? 1 : 0);
                if (content != null) {
                    content.setTextColor(pos == mCurState ? mSelectColor : mUnSelectColor);
                }
            }
        }
    }

    /**
     * Receives the chosen option index before the view updates its own selection.
     */
    public interface OnRadioOptionListener {
        void stateChange(int index);
    }

    /**
     * Called with true before the list opens and false when an option is picked.
     */
    public interface OnRadioPreListener {
        void showOptions(boolean isShow);
    }
}

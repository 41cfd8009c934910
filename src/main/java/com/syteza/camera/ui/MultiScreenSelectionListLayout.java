/*
 * Shows a grid of selectable multi-screen layouts, with every item property taken from styleable
 * attributes. Those attributes point at array resources for ids, names, and selected, normal and
 * disabled icons, plus background resources and text colours. The adapter inflates a fresh item
 * view each time it is asked. It styles the view by comparing its position with
 * mCurrentSelectedPosition and by checking whether it is the four-video director item while
 * recording; that item is greyed out and ignores clicks. configViews pushes new selection and
 * recording state and redraws the grid. A click hides the layout, stores the position and reports
 * it to the listener.
 */
package com.syteza.camera.ui;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syteza.camera.app.AppFeatures;
import com.syteza.camera.common.R;
import com.syteza.camera.developer.debug.Log;

public class MultiScreenSelectionListLayout extends RelativeLayout {
    private static final Log.Tag TAG = new Log.Tag("DirectorSelection");
    private GridView mMultiScreenGridView;
    private ModeListAdapter mModeAdaptor;

    private boolean mIsRecording;
    private View mRootView;
    private OnMultiScreenSelectedListener mListener;
    /**
     * Defaults to 0, so the first item appears selected until configViews or a click changes it.
     */
    private int mCurrentSelectedPosition = 0;

    private int text_selected_color;
    private int text_unselected_color;
    /**
     * Resource arrays obtained in initAttrs and kept for the view's lifetime, all indexed by grid
     * position. Each one is null if its attribute is missing.
     */
    private TypedArray mModeSelectedIcons;
    private TypedArray mModeNormalIcons;
    private TypedArray mModeDisableIcons;

    /**
     * Entries are references to integer resources, so the item tag holds a resource id;
     * isDirectorFourVideo resolves that id to its integer value.
     */
    private TypedArray mModeIds;
    private TypedArray mModeNames;

    private int mModeItemBgNormal;
    private int mModeItemBgSelected;

    /**
     * Compared against the resolved integer value of an id entry, not against the resource id
     * itself.
     */
    private static final int DIRECTOR_MODE_FOUR_VIDEO = 23;

    public interface OnMultiScreenSelectedListener {
        void onMultiScreenSelected(int modeIndex);
    }

    public void setMultiScreenSelectedListener(OnMultiScreenSelectedListener listener) {
        mListener = listener;
    }

    public void setSwipeGestureDetector(OnTouchListener swipeGestureDetector) {
        mMultiScreenGridView.setOnTouchListener(swipeGestureDetector);
        setOnTouchListener(swipeGestureDetector);
    }

    public MultiScreenSelectionListLayout(Context context) {
        super(context);
    }

    public MultiScreenSelectionListLayout(Context context,
                              AttributeSet attrs) {
        super(context, attrs);
        mRootView = LayoutInflater.from(context).inflate(R.layout.multi_screen_list_layout, null);
        addView(mRootView);

        // Attributes must be read before setAdapter, since the adapter takes its item count from
        // mModeIds.
        initAttrs(attrs, context);
        mMultiScreenGridView = findViewById(R.id.multi_screen_list);
        mModeAdaptor = new ModeListAdapter(getContext());
        if (mMultiScreenGridView != null) {
            updateGridViewParams();
            mMultiScreenGridView.setAdapter(mModeAdaptor);
        }
    }

    private void updateGridViewParams() {
        // The cast requires the grid's parent in the inflated layout to be a FrameLayout. The
        // params object is changed in place before the grid gets its adapter.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mMultiScreenGridView.getLayoutParams();
        // On the pad-compatible build the grid is offset from the top and right; otherwise it is
        // offset from the right and bottom.
        if (AppFeatures.supported(AppFeatures.Feature.ZUI_PAD_COMPATIBLE)) {
            params.topMargin = getResources().getDimensionPixelOffset(R.dimen.multi_screen_gridview_top_margin);
            params.rightMargin = getResources().getDimensionPixelOffset(R.dimen.multi_screen_gridview_right_margin);
            params.bottomMargin = 0;
        } else {
            params.topMargin = 0;
            params.rightMargin = getResources().getDimensionPixelOffset(R.dimen.multi_screen_gridview_right_margin);
            params.bottomMargin = getResources().getDimensionPixelOffset(R.dimen.multi_screen_gridview_bottom_margin);
        }
    }

    private void initAttrs(AttributeSet attrs, Context context) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.MultiScreenSelectionListLayout);
        try {
            // If an attribute is absent, its colour falls back to the shared colour resource.
            text_selected_color =typedArray.getColor(R.styleable.MultiScreenSelectionListLayout_selection_item_text_selected_color,
                    getResources().getColor(R.color.selection_text_selected_color));

            text_unselected_color = typedArray.getColor(R.styleable.MultiScreenSelectionListLayout_selection_item_text_unselected_color,
                    getResources().getColor(R.color.selection_text_unselected_color));

            // Each of these attributes holds a reference to an array resource; a missing one comes
            // back as 0, and the field becomes null.
            mModeSelectedIcons = getObtainTypedArray(typedArray.getResourceId(R.styleable.MultiScreenSelectionListLayout_selection_item_icons_selected, 0));

            mModeNormalIcons = getObtainTypedArray(typedArray.getResourceId(R.styleable.MultiScreenSelectionListLayout_selection_item_icons_normal, 0));

            mModeDisableIcons = getObtainTypedArray(typedArray.getResourceId(R.styleable.MultiScreenSelectionListLayout_selection_item_icons_disable, 0));

            mModeItemBgNormal = typedArray.getResourceId(R.styleable.MultiScreenSelectionListLayout_selection_item_bg_normal, 0);
            mModeItemBgSelected = typedArray.getResourceId(R.styleable.MultiScreenSelectionListLayout_selection_item_bg_selected, 0);

            mModeIds = getObtainTypedArray(typedArray.getResourceId(R.styleable.MultiScreenSelectionListLayout_selection_item_ids, 0));

            mModeNames = getObtainTypedArray(typedArray.getResourceId(R.styleable.MultiScreenSelectionListLayout_selection_item_entries, 0));

        } catch (Resources.NotFoundException e) {
            // Only the lookup failure is logged. Fields assigned before the failure keep their
            // values, later ones keep their defaults, and the adapter treats missing arrays as
            // empty.
            Log.e(TAG, e.getMessage());
        } finally {
            // Only the styled-attribute array is recycled; the resource arrays obtained above stay
            // open for the adapter.
            typedArray.recycle();
        }
    }

    private TypedArray getObtainTypedArray(int resId) {
        // 0 is the default that getResourceId returns when the attribute is not set.
        if (resId == 0) {
            return null;
        }
        return getResources().obtainTypedArray(resId);
    }

    /**
     * Takes the resource id stored in mModeIds, not a mode value; 0 returns false without a
     * resource lookup.
     */
    private boolean isDirectorFourVideo(int resId) {
        if (resId == 0) {
            return false;
        }
        return getResources().getInteger(resId) == DIRECTOR_MODE_FOUR_VIDEO;
    }

    class ModeListAdapter extends BaseAdapter {
        private final LayoutInflater layoutInflater;

        public ModeListAdapter(Context context) {
            layoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // With no id array the grid shows no items.
            if (mModeIds == null){
                return 0;
            }else {
                return mModeIds.length();
            }
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new view is inflated on every call, so each refresh reflects the current selection
            // and recording flag.
            final View view = layoutInflater.inflate(R.layout.multi_screen_item, null);
            if (view == null) return null;
            ImageView imageView = view.findViewById(R.id.share_item_icon);
            TextView textView = view.findViewById(R.id.share_item_name);
            RelativeLayout relativeLayout = view.findViewById(R.id.item_oval_bg);

            // If any expected child is missing, the view is returned unstyled and without a click
            // listener.
            if (imageView == null || textView == null || relativeLayout == null){
                return view;
            }

            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

            // A name or id array shorter than the position gives a blank, untagged item instead of
            // an index error.
            if (isTypeArrayNull(mModeNames,position) || isTypeArrayNull(mModeIds,position)){
                textView.setText("");
                view.setTag(null);
                view.setContentDescription("");
            } else {
                textView.setText(mModeNames.getResourceId(position, 0));
                view.setTag(mModeIds.getResourceId(position, 0));
                view.setContentDescription(textView.getText());
            }

            // For example, while recording, an id entry whose integer is 23 shows at 0.4 alpha
            // with the disabled icon and the normal background. This holds even when it is the
            // selected position.
            if (isDirectorFourVideo(mModeIds.getResourceId(position,0)) && mIsRecording) {
                textView.setTextColor(text_unselected_color);
                textView.setAlpha(0.4f);
                // A missing icon entry passes 0, which leaves the icon empty.
                imageView.setImageResource(isTypeArrayNull(mModeDisableIcons,position) ? 0 :  mModeDisableIcons.getResourceId(position, 0));
                relativeLayout.setBackgroundResource(mModeItemBgNormal);
                relativeLayout.setAlpha(0.4f);
            } else {
                textView.setAlpha(1.0f);
                relativeLayout.setAlpha(1.0f);
                if (position == mCurrentSelectedPosition) {
                    textView.setTextColor(text_selected_color);
                    imageView.setImageResource(isTypeArrayNull(mModeSelectedIcons,position) ? 0 : mModeSelectedIcons.getResourceId(position, 0));
                    relativeLayout.setBackgroundResource(mModeItemBgSelected);
                } else {
                    textView.setTextColor(text_unselected_color);
                    imageView.setImageResource(isTypeArrayNull(mModeNormalIcons,position) ? 0 : mModeNormalIcons.getResourceId(position, 0));
                    relativeLayout.setBackgroundResource(mModeItemBgNormal);
                }
            }

            view.setOnClickListener(v -> {
                // The list closes before the check, so tapping the disabled item still dismisses
                // it, but the selection is unchanged and the listener is not called.
                MultiScreenSelectionListLayout.this.setVisibility(View.GONE);
                if (isDirectorFourVideo(mModeIds.getResourceId(position,0)) && mIsRecording) {
                    return;
                }
                if (mListener != null) {
                    // The stored selection changes only when a listener exists to be told about
                    // it.
                    mCurrentSelectedPosition = position;
                    mListener.onMultiScreenSelected(position);
                }
                MultiScreenSelectionListLayout.this.announceForAccessibility(v.getContentDescription());
            });
            return view;
        }

        /**
         * True when the array is absent or too short to hold this position.
         */
        private boolean isTypeArrayNull(TypedArray array, int position) {
            return (array == null || array.length() <= position);
        }
    }

    /**
     * Called from outside after selection or recording state changes; notifyDataSetChanged makes
     * getView restyle every item from the new values.
     */
    public void configViews(int currentSelectedPosition, boolean isRecording) {
        mIsRecording = isRecording;
        mCurrentSelectedPosition = currentSelectedPosition;
        mModeAdaptor.notifyDataSetChanged();
    }
}

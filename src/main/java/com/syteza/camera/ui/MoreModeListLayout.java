/*
 * Shows a grid of additional modes built from parallel resource arrays of ids, icons and names.
 * The two-argument constructor inflates the layout, creates the animator helper and builds an
 * adapter whose item views are all inflated up front. Items are skipped when a feature check
 * fails, and later when updateModeList finds the controller has no module for them. Clicking an
 * item hides the layout, then either hands the mode id to the listener or opens another
 * application. setVisibility is overridden so that showing and hiding animate, and each change is
 * reported to the listener.
 */
package com.syteza.camera.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syteza.camera.R;
import com.syteza.camera.app.AppFeatures;
import com.syteza.camera.app.IAppController;
import com.syteza.camera.app.ModuleManager;
import com.syteza.camera.developer.debug.Log;
import com.syteza.camera.util.ModeListAnimatorHelper;

import java.util.ArrayList;
import java.util.List;

public class MoreModeListLayout extends RelativeLayout {
    private static final Log.Tag TAG = new Log.Tag("MoreModeListLayout");
    private final Context mContext;
    private GridView mMoreListView;
    private ModeListAdapter mModeAdaptor;

    private View mRootView;
    /**
     * Receives both mode picks and visibility changes; either callback is skipped while this is
     * null.
     */
    private OnMoreSelectedListener mListener;

    private ModeListAnimatorHelper mAnimatorHelper;

    public void updateModeList(IAppController appController) {
        mModeAdaptor.updateModeList(appController);
    }

    public interface OnMoreSelectedListener {
        void onModeSelected(int modeIndex);

        void onVisibility(boolean visible);
    }

    public void setMoreSelectedListener(OnMoreSelectedListener listener) {
        mListener = listener;
    }

    /**
     * The same listener is installed on the grid and on the layout itself, so a swipe reaches the
     * detector whether it starts over an item or over empty space.
     */
    public void setSwipeGestureDetector(OnTouchListener swipeGestureDetector) {
        mMoreListView.setOnTouchListener(swipeGestureDetector);
        setOnTouchListener(swipeGestureDetector);
    }

    public MoreModeListLayout(Context context) {
        super(context);
        mContext = context;
    }

    public MoreModeListLayout(Context context,
                              AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        mRootView = LayoutInflater.from(context).inflate(R.layout.more_mode_list_layout, null);

        addView(mRootView);

        // The helper must exist before the adapter is built, because the adapter constructor
        // registers an item animator for every view it creates.
        mAnimatorHelper = new ModeListAnimatorHelper();
        mAnimatorHelper.createExitAnimator(this);
        mModeAdaptor = new ModeListAdapter(getContext());
        mMoreListView = findViewById(R.id.mode_list);

        if (mMoreListView != null) {
            mMoreListView.setAdapter(mModeAdaptor);
        }
    }

    /**
     * Every item view is inflated once in the constructor and cached in mModeList, and getView
     * hands those same views back. List positions refer to the filtered list, not to indexes in
     * the resource arrays.
     */
    class ModeListAdapter extends BaseAdapter {
        /**
         * The three arrays are read in parallel by resource index. The loop runs over the icon
         * count, so the id and name arrays need at least as many entries as the icon array.
         */
        private final int mModeIds[] = ModuleManager.MORE_MODE_IDS;
        private final int [] mModeIcons;
        private final String [] mModeNames;
        private final List<View> mModeList;

        public ModeListAdapter(Context context) {
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            TypedArray typedArray = null;
            // The TypedArray is recycled in finally, so it is released even if reading an entry
            // throws.
            try {
                typedArray = context.getResources().obtainTypedArray(R.array.camera_more_modes_icons);
                mModeIcons = new int[typedArray.length()];
                for (int i = 0; i < mModeIcons.length; i++) {
                    mModeIcons [i] = typedArray.getResourceId(i, 0);
                }
            } finally {
                if (typedArray != null) {
                    typedArray.recycle();
                }
            }

            mModeNames = context.getResources().getStringArray(R.array.camera_more_modes_entries);

            mModeList = new ArrayList<>();
            // i stays the resource index even when entries are skipped, which keeps the id, icon
            // and name for one mode aligned. For example, if the id at index 2 is filtered out,
            // list position 2 holds resource index 3.
            for (int i = 0; i < mModeIcons.length; i++) {
                if (needfilterMoreModule(mModeIds[i])) {
                    continue;
                }
                final View view = layoutInflater.inflate(R.layout.mode_item_landscape, null);
                ImageView imageView = view.findViewById(R.id.share_item_icon);
                final int index = i;
                if (imageView != null) {
                    imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    imageView.setImageResource(mModeIcons[index]);
                    imageView.setBackgroundResource(R.drawable.mode_icon_background);
                }

                TextView textView = view.findViewById(R.id.share_item_name);
                if (textView != null) {
                    textView.setTextColor(Color.WHITE);
                    textView.setText(mModeNames[index]);
                }

                // The tag carries the mode id; the click handler and updateModeList both read it
                // back from here.
                view.setTag(mModeIds[index]);
                view.setContentDescription(mModeNames[index]);
                // The animator is registered with the resource index i, not the view's position in
                // the filtered list.
                mAnimatorHelper.registerItemAnimator(view, i);

                view.setOnClickListener(v -> {
                    // Hiding goes through the overridden setVisibility, so the exit animation
                    // starts and the listener hears about it before the pick is dispatched.
                    MoreModeListLayout.this.setVisibility(View.GONE);
                    Integer modeIndex = (Integer) view.getTag();
                    // Ids above 32 open another application instead of a camera mode
                    if (modeIndex > 32) {
                        launchApplication(modeIndex);
                    } else if (mListener != null) {
                        mListener.onModeSelected(modeIndex);
                    }
                    MoreModeListLayout.this.announceForAccessibility(v.getContentDescription());
                });

                mModeList.add(view);
            }
        }

        @Override
        public int getCount() {
            return mModeList.size();
        }

        @Override
        public Object getItem(int position) {
            // The position itself doubles as the item and the id, because the cached views carry
            // all their data on their own tags.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView is ignored, and the cached view for the position is always returned.
            return mModeList.get(position);
        }

        public void setRotation(int rotation) {
            if (mModeList == null || mModeList.isEmpty()) {
                return;
            }

            for (View view : mModeList) {
                view.setRotation(rotation);
            }
        }

        private boolean needfilterMoreModule(int modeId) {
            // Ids 25 and 24 are kept only when their feature is supported; every other id is
            // always kept.
            if (modeId == 25) {
                return !AppFeatures.supported(AppFeatures.Feature.AR_CAPTURE);
            } else if (modeId == 24) {
                return !AppFeatures.supported(AppFeatures.Feature.AI_SCAN);
            }

            return false;
        }

        /**
         * Views whose mode id the controller maps to -1 are dropped for good, because the list is
         * filled only in the constructor. Removals are collected first so the list is not changed
         * while it is being iterated, and the grid is refreshed only if the size actually changed.
         */
        public void updateModeList(IAppController appController) {
            final int count = mModeList.size();

            List<View> removeList = new ArrayList<>();
            for (View view : mModeList) {
                if (appController.getModuleId((Integer) view.getTag()) == -1) {
                    removeList.add(view);
                }
            }

            for (View view : removeList) {
                mModeList.remove(view);
            }

            if (mModeList.size() != count) {
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Only id 25 resolves to a package name; any other id leaves packageName null, and nothing is
     * started.
     */
    private void launchApplication(Integer modeIndex) {
        String packageName = null;
        if (modeIndex == 25) {
            packageName = "com.android.settings";
        }
        PackageManager packageManager = mContext.getPackageManager();
        if (null != packageManager && null != packageName) {
             Intent intent = packageManager.getLaunchIntentForPackage(packageName);
             // A package that has no launch activity yields a null intent and is silently ignored.
             if (null != intent) {
                 mContext.startActivity(intent);
             }
        }
    }

    @Override
    public void setVisibility(int visibility) {
        // VISIBLE takes effect at once and then animates in. Any other value is applied only when
        // the exit animation ends, and alpha is reset to 1 at that point, so the next show does
        // not start from whatever alpha the layout had when hidden.
        if (visibility == View.VISIBLE) {
            super.setVisibility(View.VISIBLE);
            mAnimatorHelper.startEnterAnim();
        } else {
            mAnimatorHelper.startExitAnim(() -> {
                super.setVisibility(visibility);
                setAlpha(1.0f);
            });
        }

        // The listener is told immediately, even though a hide finishes only after the exit
        // animation.
        if (mListener != null) {
            mListener.onVisibility(visibility == View.VISIBLE);
        }
    }
}

package com.syteza.camera.ui;

import android.view.View;

import com.syteza.camera.app.IAppController;

/**
 * Shows and hides the live filter strip of the app UI, selects the filter saved in the current
 * module's "pref_effect_index" setting and saves the filter the user picks there.
 */
public class EffectFilterUIHelper {
    private final IAppController mAppController;
    private final LiveFilterView mLiveFilterView;

    public EffectFilterUIHelper(IAppController appController, LiveFilterView liveFilterView) {
        mAppController = appController;
        mLiveFilterView = liveFilterView;
        if (liveFilterView != null) {
            // A position in the leading blanks stands for the first filter, as the strip shows it.
            liveFilterView.setOnItemClickListener(position -> appController.getSettingsManager()
                    .set(appController.getModuleScope(), "pref_effect_index",
                            Math.max(0, liveFilterView.getFilterId(position))));
        }
    }

    /** Selects the saved filter of the current module in the strip. */
    public void initEffectId() {
        if (mLiveFilterView == null) {
            return;
        }
        int effectId = mAppController.getSettingsManager().getInteger(
                mAppController.getModuleScope(), "pref_effect_index", 0);
        mLiveFilterView.setFilter(effectId);
    }

    public boolean isEffectFilterShown() {
        return mLiveFilterView != null && mLiveFilterView.getVisibility() == View.VISIBLE;
    }

    public void showEffectUi() {
        if (mLiveFilterView != null) {
            initEffectId();
            mLiveFilterView.setVisibility(View.VISIBLE);
        }
    }

    public void hideEffectUi() {
        if (mLiveFilterView != null) {
            mLiveFilterView.setVisibility(View.GONE);
        }
    }
}

/*
 * Builds the LFR picker UI. The constructor inflates the LFR layout into the module UI container,
 * finds the quality and fps picker and, when it is present, preselects the stored quality and fps
 * indices. The module sets its listener on resume, clears it on pause, and toggles the picker's
 * visibility around recording.
 */
package com.syteza.camera.module.videohfrlfr;

import android.view.View;

import com.syteza.camera.R;
import com.syteza.camera.app.IAppController;
import com.syteza.camera.app.ICameraAppUI;
import com.syteza.camera.developer.debug.Log;
import com.syteza.camera.module.BaseModuleUI;
import com.syteza.camera.ui.VideoQualityView;

public class LfrVideoModuleUI extends BaseModuleUI {
    private static final Log.Tag TAG = new Log.Tag("LfrVideoModuleUI");
    private final VideoQualityView mVideoQualityView;

    public LfrVideoModuleUI(IAppController app, ICameraAppUI cameraAppUI) {
        super(app, cameraAppUI);
        mActivity.getLayoutInflater()
                .inflate(R.layout.lfr_record_module, cameraAppUI.getModuleUI(), true);
        mVideoQualityView = (VideoQualityView) mRootView.findViewById(R.id.video_quality_view);

        // The stored selections are applied only when the view was found.
        if (mVideoQualityView != null) {
            // Both are list indices from the settings manager, the same form that
            // onVideoQualityChange and onVideoFpsChange write back.
            mVideoQualityView.updateQuality(mSettingsManager.getIndexOfCurrentValue(
                    "default_scope", "pref_last_lfr_video_quality_key"));
            mVideoQualityView.updateFps(mSettingsManager.getIndexOfCurrentValue(
                    "default_scope", "pref_video_lfr_fps_key"));
        }
    }

    public void setVideoQualityListener(VideoQualityView.VideoQualityListener listener) {
        mVideoQualityView.setVideoQualityListener(listener);
    }

    public void showVideoQualityView(boolean show)
    {
        // GONE rather than INVISIBLE, so the hidden picker also frees its layout space.
        mVideoQualityView.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}

/*
 * Builds the HFR picker UI. The constructor inflates the HFR layout into the module UI container
 * and looks up the quality and fps picker inside it. The module uses this class to set or clear
 * its listener, hide the picker during recording, and resync the picker's fps labels, mutex key
 * and selections whenever the camera facing changes. It also puts the camera-switch layout into
 * the bottom bar.
 */
package com.syteza.camera.module.videohfrlfr;

import android.view.View;

import com.syteza.camera.R;
import com.syteza.camera.app.IAppController;
import com.syteza.camera.app.ICameraAppUI;
import com.syteza.camera.developer.debug.Log;
import com.syteza.camera.module.BaseModuleUI;
import com.syteza.camera.ui.VideoQualityView;

public class HfrVideoModuleUI extends BaseModuleUI {
    private static final Log.Tag TAG = new Log.Tag("HfrVideoModuleUI");
    /**
     * Looked up once in the constructor and used directly by every method here.
     */
    private final VideoQualityView mVideoQualityView;

    public HfrVideoModuleUI(IAppController app, ICameraAppUI cameraAppUI) {
        super(app, cameraAppUI);
        mActivity.getLayoutInflater()
                .inflate(R.layout.hfr_record_module, cameraAppUI.getModuleUI(), true);
        mVideoQualityView = (VideoQualityView) mRootView.findViewById(R.id.video_quality_view);
    }

    public void setVideoQualityListener(VideoQualityView.VideoQualityListener listener)
    {
        mVideoQualityView.setVideoQualityListener(listener);
    }

    public void showVideoQualityView(boolean show)
    {
        // GONE rather than INVISIBLE, so the hidden picker also gives up its layout space.
        mVideoQualityView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void updateMutexKey(boolean isFrontMode) {
        mVideoQualityView.updateHfrVideoFpsTexts(isFrontMode);
        mVideoQualityView.updateMutexKey(isFrontMode);
        // Quality reads one shared key for both facings, while the fps selection reads the front
        // or back key, matching the keys HfrVideoModule writes.
        mVideoQualityView.updateQuality(mSettingsManager.getIndexOfCurrentValue("default_scope", "pref_last_hfr_video_quality_key"));
        mVideoQualityView.updateFps(mSettingsManager.getIndexOfCurrentValue("default_scope",
                isFrontMode ? "pref_video_hfr_front_fps_key" : "pref_video_hfr_fps_key"));
    }

    @Override
    public void loadCustomBottomBar() {
        // reset to Hfr mode camera switch view
        mButtonManager.updateBottomButton(4,
                R.layout.bottom_camera_switch, 3);
    }

    @Override
    public void onOrientationChanged(int orientation) {
        mButtonManager.updateOrientation(3, orientation);
    }
}

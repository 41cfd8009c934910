package com.syteza.camera.module.video;

import android.view.View;

import com.syteza.camera.R;
import com.syteza.camera.app.IAppController;
import com.syteza.camera.app.ICameraAppUI;
import com.syteza.camera.developer.debug.Log;
import com.syteza.camera.manager.ButtonManager;
import com.syteza.camera.module.BaseModuleUI;
import com.syteza.camera.ui.ZoomLayout;
import com.syteza.camera.ui.paramsetting.SlideBarLayout;

/**
 * The video module's UI: the pause/resume button, whose state the module sets through the public
 * fields from getUISpec(), and the pinch hand-off between the zoom bar and the slide bar.
 */
public class VideoModuleUI2 extends BaseModuleUI {
    private static final Log.Tag TAG = new Log.Tag("VideoModuleUI2");

    /** True while recording: the pause/resume button is shown. */
    public boolean mEnableVideoPauseResume;
    /** Called with 1 to pause the recording, 0 to resume it. */
    public ButtonManager.IButtonCallback mVideoPauseResumeCallback;

    private final View mPauseResumeButton;
    private final ZoomLayout mZoomLayout;
    private SlideBarLayout mSlideBarLayout;
    private boolean mIsRecordingPaused;

    public VideoModuleUI2(IAppController app, ICameraAppUI cameraAppUI) {
        super(app, cameraAppUI);
        mActivity.getLayoutInflater().inflate(R.layout.video_module2, cameraAppUI.getModuleUI(), true);
        mPauseResumeButton = mRootView.findViewById(R.id.video_pause_resume_button);
        mZoomLayout = (ZoomLayout) mRootView.findViewById(R.id.zoom_layout);
        mSlideBarLayout = (SlideBarLayout) mRootView.findViewById(R.id.slidebar_layout);
        mPauseResumeButton.setOnClickListener(v -> {
            if (mEnableVideoPauseResume && mVideoPauseResumeCallback != null) {
                mIsRecordingPaused = !mIsRecordingPaused;
                mPauseResumeButton.setSelected(mIsRecordingPaused);
                mVideoPauseResumeCallback.onStateChanged(mIsRecordingPaused ? 1 : 0);
            }
        });
    }

    /** Pinches go to the slide bar while the front light is chosen, else to the zoom bar. */
    public void exchangePreviewScaleListener(boolean isDigitalZoomChooseState) {
        if (isDigitalZoomChooseState) {
            mUIController.setPreviewScaleListener(mSlideBarLayout, false);
        } else {
            mUIController.setPreviewScaleListener(mZoomLayout, true);
        }
    }

    /** The slide bar is looked up again: the layout change may have replaced it. */
    public void onLayoutChanged() {
        mSlideBarLayout = (SlideBarLayout) mRootView.findViewById(R.id.slidebar_layout);
    }

    /** Called each time the module hands out this UI; the public fields are applied here. */
    public void setIsRecordingPaused(boolean paused) {
        mIsRecordingPaused = paused;
        mPauseResumeButton.setSelected(paused);
        mPauseResumeButton.setVisibility(mEnableVideoPauseResume ? View.VISIBLE : View.GONE);
    }

    @Override
    public void loadCustomBottomBar() {
        mButtonManager.updateBottomButton(4, R.layout.bottom_camera_switch, 3);
    }
}

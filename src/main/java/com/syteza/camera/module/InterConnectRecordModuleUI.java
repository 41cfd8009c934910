package com.syteza.camera.module;

import android.view.View;

import com.syteza.camera.app.IAppController;
import com.syteza.camera.app.ICameraAppUI;
import com.syteza.camera.developer.debug.Log;
import com.syteza.camera.interconnect.R;
import com.syteza.camera.manager.ButtonManager;
import com.syteza.camera.ui.MultiScreenSelectionListLayout;
import com.syteza.camera.ui.PreviewOverlay;
import com.syteza.camera.ui.ZoomLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The two-device recording controls over the preview: the local and remote camera switch buttons
 * (both shown in the side-by-side layout), the remote torch button, the zoom bar of the remote
 * camera, the layout list, and the close, layout and pause/resume buttons whose state the module
 * sets through the public fields from getUISpec().
 */
public class InterConnectRecordModuleUI extends BaseModuleUI {
    private static final Log.Tag TAG = new Log.Tag("InterConnectRecordModuleUI");

    /** Called with 1 to ask for the remote torch on, 0 for off. */
    public interface onRemoteFlashStateChangeListener {
        void onchange(int state);
    }

    public boolean mEnableVideoPauseResume;
    public ButtonManager.IButtonCallback mVideoPauseResumeCallback;
    public boolean mShowTypeChange;
    public View.OnClickListener mTypeChangeCallBack;
    public boolean mShowVideoClose;
    public View.OnClickListener mCloseCallback;

    private final View mCameraSwitchTopButton;
    private final View mCameraSwitchBottomButton;
    private final View mRemoteFlashButton;
    private final View mTypeChangeButton;
    private final View mCloseButton;
    private final View mPauseResumeButton;
    private final ZoomLayout mRemoteZoomLayout;
    private final MultiScreenSelectionListLayout mMultiScreenListLayout;
    private final List<onRemoteFlashStateChangeListener> mRemoteFlashListeners = new ArrayList<>();

    private boolean mIsDoubleView;
    private boolean mIsRecording;
    private boolean mFlashSupported;
    private boolean mRemoteFacingFront;
    private boolean mRemoteFlashOn;
    private boolean mIsRecordingPaused;

    public InterConnectRecordModuleUI(IAppController app, ICameraAppUI cameraAppUI) {
        super(app, cameraAppUI);
        View root = mActivity.getLayoutInflater()
                .inflate(R.layout.inter_connect_record_module, cameraAppUI.getModuleUI(), false);
        cameraAppUI.getModuleUI().addView(root);
        mCameraSwitchTopButton = root.findViewById(R.id.inter_connect_switch_top);
        mCameraSwitchBottomButton = root.findViewById(R.id.inter_connect_switch_bottom);
        mRemoteFlashButton = root.findViewById(R.id.inter_connect_remote_flash);
        mTypeChangeButton = root.findViewById(R.id.inter_connect_type_change);
        mCloseButton = root.findViewById(R.id.inter_connect_close);
        mPauseResumeButton = root.findViewById(R.id.inter_connect_pause);
        mRemoteZoomLayout = (ZoomLayout) root.findViewById(R.id.inter_connect_remote_zoom);
        mMultiScreenListLayout = (MultiScreenSelectionListLayout) root.findViewById(R.id.inter_connect_multi_screen_list);

        mRemoteFlashButton.setOnClickListener(v -> {
            mRemoteFlashOn = !mRemoteFlashOn;
            mRemoteFlashButton.setSelected(mRemoteFlashOn);
            for (onRemoteFlashStateChangeListener listener : mRemoteFlashListeners) {
                listener.onchange(mRemoteFlashOn ? 1 : 0);
            }
        });
        mTypeChangeButton.setOnClickListener(v -> {
            if (mTypeChangeCallBack != null) mTypeChangeCallBack.onClick(v);
        });
        mCloseButton.setOnClickListener(v -> {
            if (mCloseCallback != null) mCloseCallback.onClick(v);
        });
        mPauseResumeButton.setOnClickListener(v -> {
            if (mVideoPauseResumeCallback != null) {
                mIsRecordingPaused = !mIsRecordingPaused;
                mPauseResumeButton.setSelected(mIsRecordingPaused);
                mVideoPauseResumeCallback.onStateChanged(mIsRecordingPaused ? 1 : 0);
            }
        });
    }

    public MultiScreenSelectionListLayout getMultiScreenListLayout() {
        return mMultiScreenListLayout;
    }

    /** Switches the local camera (side-by-side layout). */
    public View getCameraSwitchBottomButton() {
        return mCameraSwitchBottomButton;
    }

    /** Asks the peer to switch its camera (side-by-side layout). */
    public View getCameraSwitchTopButton() {
        return mCameraSwitchTopButton;
    }

    public void addRemoteStateChangeListener(onRemoteFlashStateChangeListener listener) {
        mRemoteFlashListeners.add(listener);
    }

    /** Shows the peer's torch state as reported by the peer. */
    public void notifyRemoteFlashButtonState(boolean on) {
        mRemoteFlashOn = on;
        mRemoteFlashButton.setSelected(on);
    }

    /** Sets up the remote camera's zoom bar; it is shown only when show is true. */
    public void initRemoteZoomLayout(float maxZoom, float minZoom, float zoom, float[] zoomValueList, boolean show,
                                     PreviewOverlay.OnZoomChangedListener listener, boolean supportAudioZoom) {
        mRemoteZoomLayout.setupZoom(maxZoom, minZoom, zoom, zoomValueList == null ? new float[0] : zoomValueList,
                false, show ? listener : null, supportAudioZoom, false);
    }

    /** Pinches zoom the remote camera, unless it faces front (no zoom then). */
    public void setRemoteScaleListener(boolean remoteFacingFront) {
        mUIController.setPreviewScaleListener(remoteFacingFront ? null : mRemoteZoomLayout, true);
    }

    /** Pinches go to the main zoom bar, unless the camera it follows faces front (no zoom then). */
    public void setLocalScaleListener(boolean facingFront) {
        ZoomLayout zoomLayout = (ZoomLayout) mRootView.findViewById(com.syteza.camera.R.id.zoom_layout);
        mUIController.setPreviewScaleListener(facingFront ? null : zoomLayout, true);
    }

    public void setEnabledFocusAndExposure() {
        mFocusRing.setFocusUIEnabled(true);
    }

    /**
     * A camera changed facing: the peer's (isLocal false) or this device's. The remote torch
     * button follows the peer's facing.
     */
    public void updateCameraFacing(boolean isFront, boolean isLocal, boolean isRecording, boolean flashSupported) {
        if (!isLocal) {
            mRemoteFacingFront = isFront;
        }
        mIsRecording = isRecording;
        mFlashSupported = flashSupported;
        updateDoubleViewButtons();
    }

    /** The side-by-side layout shows both switch buttons (not while recording) and the remote torch. */
    public void setDoubleView(boolean isDouble, boolean isRecording, boolean flashSupported) {
        mIsDoubleView = isDouble;
        mIsRecording = isRecording;
        mFlashSupported = flashSupported;
        updateDoubleViewButtons();
    }

    /** Called each time the module hands out this UI; the public fields are applied here. */
    public void setIsRecordingPaused(boolean paused) {
        mIsRecordingPaused = paused;
        mPauseResumeButton.setSelected(paused);
        mPauseResumeButton.setVisibility(mEnableVideoPauseResume ? View.VISIBLE : View.GONE);
        mTypeChangeButton.setVisibility(mShowTypeChange ? View.VISIBLE : View.GONE);
        mCloseButton.setVisibility(mShowVideoClose ? View.VISIBLE : View.GONE);
    }

    private void updateDoubleViewButtons() {
        int switchVisibility = mIsDoubleView && !mIsRecording ? View.VISIBLE : View.GONE;
        mCameraSwitchTopButton.setVisibility(switchVisibility);
        mCameraSwitchBottomButton.setVisibility(switchVisibility);
        mRemoteFlashButton.setVisibility(mIsDoubleView && mFlashSupported && !mRemoteFacingFront
                ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onOrientationChanged(int orientation) {
        mRemoteZoomLayout.setOrientation(orientation, true);
    }
}

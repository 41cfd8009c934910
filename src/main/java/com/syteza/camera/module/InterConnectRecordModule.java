/*
 * Runs a two-device video recording mode. A helper service reports whether this device is the host
 * and gives the peer's address, then a direct WebRTC signaling client connects the two devices and
 * a peer connection carries the video. On the client, a background loop turns the local preview
 * texture into frames about every 100 ms and feeds them to the peer connection. On the host,
 * remote frames land in a sink that copies them into the extra preview texture. Helper messages
 * relay camera switches, torch state and record start or stop between the devices. The peer
 * connection, built on a ready preview surface update, must exist before a room connection is
 * used.
 */
package com.syteza.camera.module;

import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.media.MediaRecorder;
import android.opengl.EGL14;
import android.opengl.EGLExt;
import android.opengl.GLES20;
import android.os.Handler;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.syteza.camera.app.CameraDeviceInfo;
import com.syteza.camera.app.IAppController;
import com.syteza.camera.app.ICameraAppUI;
import com.syteza.camera.app.OrientationManager;
import com.syteza.camera.app.UISpec;
import com.syteza.camera.connection.AppRTCClient;
import com.syteza.camera.connection.DirectRTCClient;
import com.syteza.camera.connection.NetUtils;
import com.syteza.camera.connection.PeerConnectionClient;
import com.syteza.camera.developer.common.DumpUtil;
import com.syteza.camera.developer.debug.Log;
import com.syteza.camera.device.CameraId;
import com.syteza.camera.interconnect.R;
import com.syteza.camera.manager.MultiDisplayManager;
import com.syteza.camera.module.renderer.InterConnectDisplayTexture;
import com.syteza.camera.module.renderer.InterConnectPreviewTexture;
import com.syteza.camera.one.OneCamera;
import com.syteza.camera.one.OneCameraAccessException;
import com.syteza.camera.one.OneCameraCharacteristics;
import com.syteza.camera.one.OneCameraException;
import com.syteza.camera.one.OneCameraModule;
import com.syteza.camera.ui.MultiScreenSelectionListLayout;
import com.syteza.camera.ui.PreviewOverlay;
import com.syteza.camera.ui.PreviewStatusListener;
import com.syteza.camera.ui.focus.FocusController;
import com.syteza.camera.util.CameraUtil;
import com.syteza.camera.util.DataUtils;
import com.syteza.camera.util.EngineMsg;
import com.syteza.camera.util.LenovoOneHelper;
import com.syteza.camera.util.PerformanceTracker;
import com.syteza.camera.util.Size;
import com.syteza.camera.util.VideoUtil;
import com.syteza.camera.video.Spec;

import java.lang.ref.WeakReference;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.webrtc.Camera2Enumerator;
import org.webrtc.CameraEnumerator;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SessionDescription;
import org.webrtc.StatsReport;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.TextureBufferImpl;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoFrame;
import org.webrtc.VideoSink;
import org.webrtc.YuvConverter;
import org.webrtc.YuvHelper;

public class InterConnectRecordModule extends BaseVideoModule implements AppRTCClient.SignalingEvents, PeerConnectionClient.PeerConnectionEvents {
    private static final Log.Tag TAG = new Log.Tag("InterConnectRecordModule");
    /**
     * Passed as the room URL in each RoomConnectionParameters that startCall() builds.
     */
    private static final String mRoomUri = "https://www.apprtc.club";
    /**
     * Room id used when this device is the host. A client uses the address from the helper's reply
     * instead (see dealMessage).
     */
    private static final String DEFAULT_ROOM_ID = "0.0.0.0";
    /**
     * Set from each connected-status reply before startCall() runs; empty until then.
     */
    private String mRoomId = "";
    /**
     * True when the helper reports this device as the host. It decides which side sends frames
     * (the client) and which side receives them (the host). It also decides which control messages
     * each side accepts in dealMessage.
     */
    private boolean mLocalServer = false;

    // Peer connection statistics callback period in ms.
    private static final int STAT_CALLBACK_PERIOD = 1000;

    /**
     * Message texts the host sends when its recording starts or ends. Only a device that is not
     * the host acts on them.
     */
    private static final String ANIMATE_TO_RECORD_START = "ANIMATE_TO_RECORD_START";
    private static final String ANIMATE_TO_RECORD_END = "ANIMATE_TO_RECORD_END";

    /**
     * Sent by the client after a camera switch so the host can update its remote zoom and facing
     * UI. Only the host accepts these.
     */
    private static final String DONKEY_CAMERA_FACING_FRONT = "DONKEY_CAMERA_FACING_FRONT";
    private static final String DONKEY_CAMERA_FACING_BACK = "DONKEY_CAMERA_FACING_BACK";
    /**
     * Sent by the client with its current torch state once connected. The host mirrors it on the
     * remote flash button.
     */
    private static final String DONKEY_FLASH_STATE_ON = "DONKEY_FLASH_STATE_ON";
    private static final String DONKEY_FLASH_STATE_OFF = "DONKEY_FLASH_STATE_OFF";

    /**
     * Stamped by startCall(). The signaling and ICE callbacks log their delays against it.
     */
    private long callStartedTimeMs = 0;
    /**
     * Set on the UI thread in onConnectedToRoomInternal and cleared by disconnect(). It is
     * volatile because the capture thread loops for as long as it stays true.
     */
    private volatile boolean isConnected = false;
    // --------- connect service ------------

    private float mDonkeyZoomValue = 1.0f;
    /**
     * True when, in double mode, the last touch-down landed in the half of the preview that shows
     * the peer; setScaleListener then routes pinch zoom to the remote zoom. It is cleared outside
     * double mode and on every local camera switch.
     */
    private boolean mIsRemoteZoomFocus;

    // --------- webrtc 相关初始化 ---------
    private PeerConnectionClient peerConnectionClient = null;
    private AppRTCClient appRtcClient;
    /**
     * Saved when the room connects. Its initiator flag decides whether the local SDP goes out as
     * an offer or as an answer.
     */
    private AppRTCClient.SignalingParameters signalingParameters;
    private AppRTCClient.RoomConnectionParameters roomConnectionParameters;
    /**
     * Built once in init() from the preview buffer size. If its max bitrate is positive,
     * onLocalDescription applies it after each local description.
     */
    private PeerConnectionClient.PeerConnectionParameters peerConnectionParameters;

    /**
     * Set when a connection attempt cannot go on: no Wi-Fi, a timeout, a peer error, or a status
     * that is not yet connected. resume() then retries the call or leaves the mode.
     */
    private boolean mNeedCheckConnectStatus = false;
    /**
     * Becomes true on the first preview surface update and is not reset later. The capture loop
     * sends no frames before it is set.
     */
    private boolean isSurfaceUpdate = false;
    /**
     * Set on the client when a camera switch starts and cleared 1000 ms after the camera reopens.
     * While it is set, the capture loop skips frames.
     */
    private boolean mDuringSwitchCamera = false;
    /**
     * The peer camera's facing as last reported by the DONKEY_CAMERA_FACING_* messages. When true,
     * the peer's zoom is hidden and ignored.
     */
    private boolean mDonkeyFacingFront = false;
    /**
     * Created together with the peer connection. Its handler thread runs the capture loop's
     * texture conversions, and it is also handed to PeerConnectionClient.
     */
    private SurfaceTextureHelper mSurfaceTextureHelper;

    /**
     * One converter shared by all capture ticks. It is used only on the surface texture helper's
     * handler thread.
     */
    private final YuvConverter mYuvConverter = new YuvConverter();
    /**
     * Rebuilt on every capture tick and read later by the conversion task posted in that same
     * tick.
     */
    private TextureBufferImpl mTextureBufferImpl;
    /**
     * Direct buffer holding one frame. Both frame paths reallocate it when the size changes, and
     * ProxyVideoSink drops it after each frame.
     */
    private ByteBuffer dstBuffer;
    /**
     * Cached texture transform for outgoing frames. needUpdateMatrix forces getAuxMatrix() to
     * rebuild it and is set on every camera open.
     */
    private Matrix mAuxMatrix;
    private boolean needUpdateMatrix;

    // --------- LenovoOne ----------
    private LenovoOneHelper mLenovoOneHelper;
    private InterConnectRecordModuleUI mUI;

    // --------- 采集线程 ----------
    private Thread mCaptureThread;

    /**
     * Composes the remote video with the local preview. It holds the vlog small-window rectangle,
     * the layout type and the peer zoom, and supplies the preview FBO that the client sends.
     */
    private InterConnectPreviewTexture mExtraPreview = null;
    /**
     * Installed with mExtraPreview into the texture manager on resume and removed on pause.
     */
    private InterConnectDisplayTexture mExtraDisplay = null;
    /**
     * The client's copy of the host's recording state, set by ANIMATE_TO_RECORD_* messages. While
     * true, it disables the shutter icon and camera switching.
     */
    private boolean mIsServerRecording = false;
    /**
     * Every message it receives starts a call. onChannelError uses it for a delayed retry.
     * destroy() sets it to null, which stops further retries from being scheduled.
     */
    private Handler mHandler = new Handler(msg -> {
        startCall();
        return true;
    });

    /**
     * The only remote sink given to the peer connection. Remote frames reach mExtraPreview through
     * it.
     */
    private final ProxyVideoSink remoteProxyRenderer = new ProxyVideoSink();
    /**
     * Passed to the peer connection as the local sink; it discards every frame.
     */
    private final LocalVideoSink localProxyVideoSink = new LocalVideoSink();
    private final List<VideoSink> remoteRenderers = new ArrayList<>();

    /**
     * Layout indices as delivered by the multi-screen list. mModeIndex holds one of them and
     * starts at 0, the vlog layout.
     */
    private static final int INTERCONNECT_MODE_INDEX_VLOG = 0;
    private static final int INTERCONNECT_MODE_INDEX_DOUBLE = 1;
    private static final int INTERCONNECT_MODE_INDEX_SINGLE = 2;
    /**
     * The host sends these to make the client switch camera or toggle its torch. The client acts
     * on them and the host ignores them.
     */
    private static final String DOUBLE_CLICK_SWITCH_CAMERA = "DOUBLE_CLICK_SWITCH_CAMERA";
    private static final String DOUBLE_CLICK_FLASH_ON = "DOUBLE_CLICK_FLASH_ON";
    private static final String DOUBLE_CLICK_FLASH_OFF = "DOUBLE_CLICK_FLASH_OFF";

    /**
     * Fixed reference size that adjustSmallViewPort uses to place the vlog small window, whatever
     * the live preview size is.
     */
    private static final int SMALL_VIEW_PORT_WIDTH = 1920;
    private static final int SMALL_VIEW_PORT_HEIGHT = 1080;
    private int mModeIndex;
    /**
     * Whether the last touch-down hit the vlog small window; a tap then swaps the two views.
     */
    protected boolean mIsPointAvailable;

    /**
     * Flipped on every local camera switch.
     */
    protected boolean mNeedSwitchSecondCamera;
    public InterConnectRecordModule(IAppController app, ICameraAppUI cameraAppUI) {
        super(app, cameraAppUI);
    }

    /**
     * Rebuilds both zoom controls for the current layout and camera facings. The main zoom targets
     * the peer's stream when the peer fills the large view (single mode, or vlog with the views
     * swapped). It then starts from mDonkeyZoomValue and hides when the peer faces front.
     * Otherwise it drives the local camera and follows the UI spec's hide flag. The remote zoom
     * layout shows only in double mode with the peer facing back. Finally it resets audio zoom and
     * rebinds the pinch listener.
     */
    public void setUpZoomView() {
        boolean isSupportZoomAndAudioZoom = false;
        // Combined zoom and audio zoom needs audio zoom support and mic type 0.
        if (getAudioZoomSupport() && getMicType() == 0) {
            isSupportZoomAndAudioZoom = true;
        }
        // Example: single mode with the peer facing front gives true; vlog without a swap gives
        // false, whatever the peer's facing.
        boolean isHideZoom = (((mModeIndex == INTERCONNECT_MODE_INDEX_SINGLE) || (mModeIndex == INTERCONNECT_MODE_INDEX_VLOG && mExtraPreview.getMIsMultiViewChanged())) && mDonkeyFacingFront);
        boolean isShowLeft;
        isShowLeft = ((mModeIndex == INTERCONNECT_MODE_INDEX_VLOG && mExtraPreview.getMIsMultiViewChanged()) || (mModeIndex == INTERCONNECT_MODE_INDEX_SINGLE));
        // Without a zoom value list, the main zoom control is left as it was.
        if (mZoomValueList != null) {
            if (isShowLeft) {
                mUIController.initializeZoom(mZoomMaxValue, mZoomMinValue, mDonkeyZoomValue, mZoomValueList, !isHideZoom, mLocalZoomChangeListener, isSupportZoomAndAudioZoom, mShowTvMiddleOnly);
            } else {
                mUIController.initializeZoom(mZoomMaxValue, mZoomMinValue, mZoomValue, mZoomValueList, !(getUISpec().hideZoomSwitch), mLocalZoomChangeListener, isSupportZoomAndAudioZoom, mShowTvMiddleOnly);
            }
        }
        mUI.initRemoteZoomLayout(mZoomMaxValue, mZoomMinValue, mDonkeyZoomValue, mZoomValueList, (mModeIndex == INTERCONNECT_MODE_INDEX_DOUBLE && !mDonkeyFacingFront), mRemoteZoomChangeListener, isSupportZoomAndAudioZoom);
        resetAudioZoom();
        setScaleListener();
    }

    /**
     * Chooses which camera a pinch zooms and passes that camera's front-facing flag. In double
     * mode it follows mIsRemoteZoomFocus. In other modes the remote focus is cleared, and the flag
     * comes from the peer when the peer is the large view, else from the local camera.
     */
    private void setScaleListener() {
        boolean isLeft = (mModeIndex == INTERCONNECT_MODE_INDEX_VLOG && mExtraPreview.getMIsMultiViewChanged()) || mModeIndex == INTERCONNECT_MODE_INDEX_SINGLE;
        if (mModeIndex == INTERCONNECT_MODE_INDEX_DOUBLE) {
            if (mIsRemoteZoomFocus) {
                mUI.setRemoteScaleListener(mDonkeyFacingFront);
            } else {
                mUI.setLocalScaleListener(mCameraFacing == OneCamera.Facing.FRONT);
            }
        } else {
            mIsRemoteZoomFocus = false;
            mUI.setLocalScaleListener(isLeft ? mDonkeyFacingFront : mCameraFacing == OneCamera.Facing.FRONT);
        }
    }

    @Override
    public void init(boolean isAutoBackFromASecureActivity) {
        // On failure this only logs and leaves mOneCameraManager unchanged.
        try {
            mOneCameraManager = OneCameraModule.provideOneCameraManager();
        } catch (final OneCameraException e) {
            Log.e(TAG, "Unable to provide a OneCameraManager. ", e);
        }
        mUI = new InterConnectRecordModuleUI(mAppController, mUIController);
        mFocusController = new FocusController(mUI.getFocusRing(), mMainHandler);
        super.init(isAutoBackFromASecureActivity);
        // Each init starts on the back camera, whatever facing was used before.
        mCameraFacing = OneCamera.Facing.BACK;
        mLenovoOneHelper = new LenovoOneHelper(new WeakReference<>(mActivity), new LenovoOneHelper.OnMessageListener() {
            @Override
            public void onMessageReceived(EngineMsg msg) {
                // Null messages from the helper are dropped before dispatch.
                if (msg == null) {
                    return;
                }
                dealMessage(msg);
            }
        });
        mExtraPreview = new InterConnectPreviewTexture(mUIController.getRenderView().getTextureRender(), mUIController.getInfo());
        mExtraDisplay = new InterConnectDisplayTexture(mUIController.getRenderView().getTextureRender());
        mExtraPreview.setMMultiType(InterConnectPreviewTexture.INTER_CONNECT_MODE_INDEX_VLOG);
        // Layout type and its saved pref start as vlog. The layout listener writes 2 for vlog, 1
        // for double and 3 for single.
        mSettingsManager.setValueByIndex("default_scope", "pref_multi_video_type_key", 2);
        mAppController.setPreviewStatusListener(mPreviewStatusListener);
        signalingParameters = null;
        // Added once per init; the peer connection gets this list in onConnectedToRoomInternal.
        remoteRenderers.add(remoteProxyRenderer);
        // init ConnectionParameter
        peerConnectionParameters = new PeerConnectionClient.PeerConnectionParameters(
                true, false, false, mPreviewBufferWidth, mPreviewBufferHeight, 30, 1000, "H264 High", true, false,
                0, "OPUS", false, false, false, false, false, false, false, false, false, null);
        // Created here and again after "Address already in use". disconnect() nulls it, and after
        // that startCall() logs and returns until init() runs again.
        appRtcClient = new DirectRTCClient(this);

        mUI.getMultiScreenListLayout().setMultiScreenSelectedListener(mMultiScreenSelectedListener);
        mUI.getCameraSwitchBottomButton().setOnClickListener(mCameraCallback);
        // The top switch and the remote flash toggle only send requests to the peer, and only when
        // this device is the host.
        mUI.getCameraSwitchTopButton().setOnClickListener((v) -> {
            if (!mLocalServer) return;
            mLenovoOneHelper.sendMessage(new EngineMsg(EngineMsg.Type.MSG_SEND, "", DOUBLE_CLICK_SWITCH_CAMERA).toString());
        });
        mUI.addRemoteStateChangeListener(new InterConnectRecordModuleUI.onRemoteFlashStateChangeListener() {
            @Override
            public void onchange(int state) {
                if (!mLocalServer) return;
                // State 1 asks the peer to turn its torch on; any other value asks it to turn the
                // torch off.
                if (state == 1) {
                    mLenovoOneHelper.sendMessage(new EngineMsg(EngineMsg.Type.MSG_SEND, "", DOUBLE_CLICK_FLASH_ON).toString());
                } else {
                    mLenovoOneHelper.sendMessage(new EngineMsg(EngineMsg.Type.MSG_SEND, "", DOUBLE_CLICK_FLASH_OFF).toString());
                }
            }
        });
    }

    /**
     * Compares the active module index with this mode's index resource. Delayed callbacks use it
     * so they do nothing once the user has left the mode.
     */
    public boolean isCurrentInterConnect(){
        final int interConnectIndex = mAppController.getAndroidContext().getResources().getInteger(
                R.integer.camera_mode_inter_connect_record);
        return mAppController.getCurrentModuleIndex() == interConnectIndex;
    }

    @Override
    protected void onCameraOpened() {
        super.onCameraOpened();
        initRecordList();
        mMainHandler.postDelayed(() -> mDuringSwitchCamera = false, 1000);
    }

    @Override
    protected void onPreviewStarted() {
        super.onPreviewStarted();
        // Touch focus and exposure are enabled only once preview runs.
        mUI.setEnabledFocusAndExposure();
    }

    /**
     * Builds the peer connection stack once. It creates an EGL base sharing the EGL context that
     * is current on the calling thread, with RGBA8 and an ES3 config. On that base it starts a
     * SurfaceTextureHelper thread, then creates the PeerConnectionClient and its factory. Audio is
     * sent unless the voice source setting equals the local_phone string. After 200 ms it asks the
     * helper for the connect status; the reply reaches dealMessage, which may start the call.
     */
    public void initPeerConnectionClient(){
        // Later calls return here, so every surface update may call this without rebuilding
        // anything.
        if (peerConnectionClient != null) return;
        int[] attribList = new int[] {
                EGL14.EGL_RED_SIZE, 8,
                EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGLExt.EGL_OPENGL_ES3_BIT_KHR,
                EGL14.EGL_NONE
        };
        EglBase eglBase = EglBase.createEgl14(EGL14.eglGetCurrentContext(), attribList);
        mSurfaceTextureHelper = SurfaceTextureHelper.create("CaptureThread", eglBase.getEglBaseContext());
        peerConnectionClient = new PeerConnectionClient(mContext, eglBase, peerConnectionParameters,
                 InterConnectRecordModule.this, mSurfaceTextureHelper);
        PeerConnectionFactory.Options options = new PeerConnectionFactory.Options();
        peerConnectionClient.createPeerConnectionFactory(options);
        peerConnectionClient.setAudioEnabled(!voiceSourcesFrom().equals(mContext.getResources().getString(R.string.local_phone)));

        if (mLenovoOneHelper != null) {
            // Skipped if, during the 200 ms wait, the module paused or the user left this mode.
            mMainHandler.postDelayed(() -> {
                if (!mPaused && isCurrentInterConnect()) {
                    mLenovoOneHelper.getConnectStatus();
                }
            }, 200);
        }
    }

    @Override
    public void onShutterButtonClick() {
        // Only a connected host records. On the client, or before the call connects, the shutter
        // does nothing.
        if (mLocalServer && isConnected){
            super.onShutterButtonClick();
        }
    }

    @Override
    protected void onVideoStarted() {
        super.onVideoStarted();
        // Rebinds the pinch listener on the main thread once recording has started.
        runInMainThread(() -> setScaleListener());
    }

    @Override
    protected void onVideoStopped() {
        super.onVideoStopped();
        runInMainThread(() -> setScaleListener());
    }

    @Override
    protected void startRecord() {
        super.startRecord();
        if (mModeIndex == INTERCONNECT_MODE_INDEX_DOUBLE) {
            mUI.getCameraSwitchBottomButton().setVisibility(View.INVISIBLE);
            mUI.getCameraSwitchTopButton().setVisibility(View.INVISIBLE);
        }
        if (isServerAndConnected()) {
            mLenovoOneHelper.sendMessage(new EngineMsg(EngineMsg.Type.MSG_SEND, "", ANIMATE_TO_RECORD_START).toString());
        }
    }

    @Override
    protected void stopRecord() {
        // Captured before super.stopRecord() so the check below knows whether a recording was
        // running when the stop began.
        boolean needSaveRecord = mIsRecording;
        super.stopRecord();
        if (needSaveRecord && mLocalServer) {
            String duration = PerformanceTracker.getRecordingDuration();
            // A duration of "-1" is not reported.
            if (!String.valueOf(-1).equals(duration)) {
                DataUtils.getInstance().trackEvent(DataUtils.EventID.INTERCONNECT_HOST_INFO.getName(),
                        DataUtils.getInstance().getInterConnectContentValues(duration, String.valueOf(mSaveCountIndex)));
            }
        }
        mIsRecordingPaused = false;
        // Restores the camera switch buttons hidden in double mode by startRecord().
        if (mModeIndex == INTERCONNECT_MODE_INDEX_DOUBLE) {
            mUI.getCameraSwitchBottomButton().setVisibility(View.VISIBLE);
            mUI.getCameraSwitchTopButton().setVisibility(View.VISIBLE);
        }
        if (isServerAndConnected()) {
            mLenovoOneHelper.sendMessage(new EngineMsg(EngineMsg.Type.MSG_SEND, "", ANIMATE_TO_RECORD_END).toString());
        }
    }

    /**
     * Handles helper messages. A get_connect_status reply decides host or client, picks the room
     * id, and starts the call if Wi-Fi is up. Without Wi-Fi it shows the error dialog and marks a
     * recheck. A status other than connected ends a live call and returns to mode 0, or otherwise
     * marks a recheck. Other messages are control texts, each accepted on one side only. On the
     * client these are the host's switch, torch and record messages. On the host they are the
     * peer's facing and torch state.
     */
    private void dealMessage(EngineMsg msg) {
        if ("msg_response".equals(msg.getType()) && "get_connect_status".equals(msg.getAction())) {
            String status = msg.getExtraState();
            boolean netStatus = NetUtils.isWifiConnected(mContext);
            Log.e(TAG, "getConnectStatus  " + status + "  netStatus " + netStatus);
            // The host uses the fixed room id; the client uses the address carried in the reply.
            if (!TextUtils.isEmpty(status) && status.equals("connected")) {
                mLocalServer = msg.getExtraLocalServer();
                if (mLocalServer) {
                    mRoomId = DEFAULT_ROOM_ID;
                } else {
                    mRoomId = msg.getExtraIpAddress();
                }
                if (netStatus) {
                    mNeedCheckConnectStatus = false;
                    startCall();
                } else {
                    mNeedCheckConnectStatus = true;
                    mMainHandler.post(() ->
                            mAppController.getDialogHelper().showConnectErrorDialog(mActivity, (dialogInterface, i) -> {
                        if (!isCurrentInterConnect()) return;
                        disconnect();
                        mUIController.onModeSelected(0);
                        })
                    );
                }
            } else {
                // A drop while a call is live tears it down. Before any call, the status is only
                // marked for recheck on the next resume.
                if (isConnected) {
                    if (!isCurrentInterConnect()) return;
                    disconnect();
                    mUIController.onModeSelected(0);
                } else {
                    mNeedCheckConnectStatus = true;
                }
            }
        } else if (msg.getExtraMessage().equals(DOUBLE_CLICK_SWITCH_CAMERA) && !mLocalServer) {
            switchCameraCallBack();
        } else if (msg.getExtraMessage().equals(DOUBLE_CLICK_FLASH_ON) && !mLocalServer) {
            // The host's torch request is written to the torch setting: 1 for on, 0 for off.
            mSettingsManager.setValueByIndex(mAppController.getCameraScope(), "pref_camera_torch_key", 1);
        } else if (msg.getExtraMessage().equals(DOUBLE_CLICK_FLASH_OFF) && !mLocalServer) {
            mSettingsManager.setValueByIndex(mAppController.getCameraScope(), "pref_camera_torch_key", 0);
        } else if (msg.getExtraMessage().equals(DONKEY_CAMERA_FACING_FRONT) && mLocalServer) {
            mDonkeyFacingFront = true;
            setUpZoomView();
            mUIController.applyModuleSpecs(getHardwareSpec(), getUISpec());
            mUI.updateCameraFacing(mDonkeyFacingFront, false, mIsRecording, mCameraCharacteristics != null ? mCameraCharacteristics.isFlashSupported() : false);
            // When the peer faces front, the peer zoom shown is reset to 1.0 after 1150 ms. The
            // back-facing branch below restores mDonkeyZoomValue instead.
            mMainHandler.postDelayed(() -> mExtraPreview.setDonkeyZoomValue(1.0f), 1150);
        } else if (msg.getExtraMessage().equals(DONKEY_CAMERA_FACING_BACK) && mLocalServer) {
            mDonkeyFacingFront = false;
            setUpZoomView();
            mUIController.applyModuleSpecs(getHardwareSpec(), getUISpec());
            mUI.updateCameraFacing(mDonkeyFacingFront, false, mIsRecording, mCameraCharacteristics != null ? mCameraCharacteristics.isFlashSupported() : false);
            mMainHandler.postDelayed(() -> mExtraPreview.setDonkeyZoomValue(mDonkeyZoomValue), 1150);
        } else if (msg.getExtraMessage().equals(DONKEY_FLASH_STATE_ON) && mLocalServer) {
            mUI.notifyRemoteFlashButtonState(true);
        } else if (msg.getExtraMessage().equals(DONKEY_FLASH_STATE_OFF) && mLocalServer) {
            mUI.notifyRemoteFlashButtonState(false);
        } else if (msg.getExtraMessage().equals(ANIMATE_TO_RECORD_START) && !mLocalServer) {
            mIsServerRecording = true;
            if (mButtonManager != null) {
                // Button 3 hides while the host records and comes back when the host stops.
                mButtonManager.hideButton(3);
            }
            mUIController.setShutterButtonDisableIcon(mIsServerRecording);
            runInMainThread(() -> mHintManager.startRecord(getRecordStartTime(), this));
        } else if (msg.getExtraMessage().equals(ANIMATE_TO_RECORD_END) && !mLocalServer) {
            mIsServerRecording = false;
            if (mButtonManager != null) {
                mButtonManager.showButton(3);
            }
            mUIController.setShutterButtonDisableIcon(mIsServerRecording);
            runInMainThread(() -> {
                mHintManager.stopRecord();
                mHintManager.showBottomHint(mContext.getResources().getString(R.string.interconnect_savetohost));
            });
        }
    }

    private String videoSaveCounts() {
        return mSettingsManager.getString("default_scope", "pref_video_save_counts");
    }

    /**
     * Compared with the local_phone string to decide whether the peer connection sends audio.
     */
    private String voiceSourcesFrom() {
        return mSettingsManager.getString("default_scope", "pref_video_voice_source");
    }

    /**
     * Maps the saved video-count setting to recorder ids, a record count and an index for
     * reporting. Example: two_single_and_one_mix gives three ids with mRecordSize 3. A setting
     * that matches none of the three strings keeps the previous list.
     */
    private void initRecordList() {
        Log.d(TAG, "videoSaveCounts  " + videoSaveCounts());
        if (videoSaveCounts().equals(mContext.getResources().getString(R.string.two_single_and_one_mix))) {
            mRecordList = new int[]{20481, 20482, 20483};
            mRecordSize = 3;
            mSaveCountIndex = DataUtils.InterConnetVideoCount.TWOADDONE.ordinal();
        } else if (videoSaveCounts().equals(mContext.getResources().getString(R.string.two_single_video))) {
            mRecordList = new int[]{20482, 20483};
            mRecordSize = 2;
            mSaveCountIndex = DataUtils.InterConnetVideoCount.TWOSINGLE.ordinal();
        } else if (videoSaveCounts().equals(mContext.getResources().getString(R.string.one_mix))) {
            mRecordList = new int[]{20481};
            mRecordSize = 1;
            mSaveCountIndex = DataUtils.InterConnetVideoCount.ONEMIXED.ordinal();
        }
    }

    /**
     * Tests a touch point against the vlog small-window rectangle. The point is shifted 100 px on
     * the vertical axis in landscape and on the horizontal axis in portrait. Example: in portrait,
     * a touch at (300, 200) is tested as (200, 200).
     */
    private boolean checkIsInVlogArea(int startX, int startY) {
        if (MultiDisplayManager.isLandscapeScreen()) {
            return mExtraPreview.getMVlogSmallViewRect().contains(startX, startY - 100);
        } else {
            return mExtraPreview.getMVlogSmallViewRect().contains(startX - 100, startY);
        }
    }

    /**
     * Converts a frame to NV12 in dstBuffer and writes it through DumpUtil, named by the time and
     * frame size. The buffer needs w*h luma bytes plus w*h/2 chroma bytes. At 1920x1080 that is
     * 2073600 + 1036800 = 3110400 bytes.
     */
    private void dumpBuffer(VideoFrame videoFrame) {
        VideoFrame.I420Buffer i420Buffer = videoFrame.getBuffer().toI420();
        final int uvSize = i420Buffer.getWidth() * i420Buffer.getHeight() / 2;
        final int yuvSize = i420Buffer.getWidth() * i420Buffer.getHeight();
        if (dstBuffer == null || dstBuffer.capacity() != yuvSize + uvSize) {
            dstBuffer = ByteBuffer.allocateDirect(yuvSize + uvSize);
        }
        YuvHelper.I420ToNV12(i420Buffer.getDataY(), i420Buffer.getStrideY(),
                i420Buffer.getDataU(), i420Buffer.getStrideU(),
                i420Buffer.getDataV(), i420Buffer.getStrideV(),
                dstBuffer,
                i420Buffer.getWidth(), i420Buffer.getHeight());
        String name = System.currentTimeMillis() + "_" +
                videoFrame.getBuffer().getWidth() + "_" +
                videoFrame.getBuffer().getHeight() + "_jdoe_videoFrame_out.jpg";
        DumpUtil.dumpYuv(dstBuffer, name);
    }

    // 开始连接
    private void startCall() {
        // mRoomId must already be set by a connected-status reply. The result arrives later in
        // onConnectedToRoom or onChannelError.
        if (appRtcClient == null) {
            Log.e(TAG, "AppRTC client is not allocated for a call.");
            return;
        }
        Log.e(TAG, "startCall  " + mRoomId);
        callStartedTimeMs = System.currentTimeMillis();
        roomConnectionParameters = new AppRTCClient.RoomConnectionParameters(mRoomUri, mRoomId, false, null /* urlParameters */);
        appRtcClient.connectToRoom(roomConnectionParameters);
    }

    /**
     * Computes the vlog small-window rectangle on the main thread from the fixed 1920x1080
     * reference. Example for portrait: left 240, top 135, width 1920/6 = 320, height 1920*8/27 =
     * 568 with integer division, giving 240,135 to 560,703. Landscape swaps width and height and
     * starts at 135,135, giving 135,135 to 703,455.
     */
    private void adjustSmallViewPort() {
        mMainHandler.post(() -> {
            // 小窗口区域
            Size currentPreviewSize = new Size(SMALL_VIEW_PORT_WIDTH, SMALL_VIEW_PORT_HEIGHT);
            final int videoWidth = currentPreviewSize.width();
            final int videoHeight = currentPreviewSize.height();
            if (videoWidth == 0 || videoHeight == 0) {
                return;
            }
            RectF smallViewRect = new RectF();
            if (MultiDisplayManager.isLandscapeScreen()) {
                float beginX = videoHeight * 1.f / 8;
                float beginY = videoHeight * 1.f / 8;
                float localWidth = videoWidth * 8 / 27;
                float localHeight = videoWidth * 1 / 6;
                smallViewRect.set(beginX, beginY, beginX + localWidth, beginY + localHeight);
            } else {
                float beginX = videoWidth * 1.f / 8;
                float beginY = videoHeight * 1.f / 8;
                float localWidth = videoWidth * 1 / 6;
                float localHeight = videoWidth * 8 / 27;
                smallViewRect.set(beginX, beginY, beginX + localWidth, beginY + localHeight);
            }
            mExtraPreview.setMVlogSmallViewRect(smallViewRect);
        });
    }

    @Override
    protected void updatePictureAndPreviewSize() {
        super.updatePictureAndPreviewSize();
        adjustSmallViewPort();
    }

    @Override
    protected OneCamera.Parameters getInitializeParameters() {
        OneCamera.Parameters params = new OneCamera.Parameters(OneCamera.Module.VIDEO_INTERCONNECT, mPictureSize,
                              new Size(mPreviewBufferWidth, mPreviewBufferHeight));
        if (getHardwareSpec().isFlashSupported() && isConnected) {
            if (mLocalServer) {
                if (mModeIndex == INTERCONNECT_MODE_INDEX_DOUBLE) {
                    params.flash = OneCamera.Flash.decodeSettingsString(mSettingsManager
                            .getString(mAppController.getCameraScope(), "pref_camera_torch_key"));
                } else {
                    params.flash = OneCamera.Flash.OFF;
                }
            } else {
                params.flash = OneCamera.Flash.decodeSettingsString(mSettingsManager
                        .getString(mAppController.getCameraScope(), "pref_camera_torch_key"));
            }
        }else {
            params.flash = OneCamera.Flash.OFF;
        }
        if (getHardwareSpec().isHdrSupported()) {
            params.hdr = OneCamera.HDR.OFF;
        }
        params.deviceOrientation = mOrientationManager.getDeviceOrientation().getDegrees();
        params.zoomValue = mZoomValue;
        params.fpsRange = mFpsRange;
        params.maxVideoFileNeeded = 1;

        if(mFocusController!=null) params.aeLocked = params.awbLocked = mFocusController.isFocusLocked();
        params.exposureValue = 0;
        params.videoPreviewNeeded = mRecordSource == OneCamera.RecordSource.CAMERA;
        mCamera.updateParameters(params);
        mParameters = params;
        return params;
    }

    @Override
    public UISpec getUISpec() {
        UISpec uiSpec = new UISpec(mCameraFacing);

        uiSpec.hideModeScroller = mIsRecording || !isServerAndConnected();
        uiSpec.hideSwitchCamera = mIsRecording || mModeIndex == INTERCONNECT_MODE_INDEX_DOUBLE;
        uiSpec.enableSwitchCamera = !mIsServerRecording && !mIsRecording && mModeIndex != INTERCONNECT_MODE_INDEX_DOUBLE;
        uiSpec.cameraCallback = InterConnectRecordModule.this.mCameraCallback;
        uiSpec.enableVideoSnapshot = false;
        uiSpec.hideSettings = true;
        uiSpec.hideThumbnail = mIsRecording || !isServerAndConnected();
        uiSpec.hideZoomSwitch = hideZoomView();
        uiSpec.disableZoom = hideZoomView();
        uiSpec.showEffectFilter = false;
        uiSpec.forceShowTorch = mCameraCharacteristics != null && mCameraCharacteristics.isFlashSupported() && !mLocalServer && isConnected;

        mUI.mEnableVideoPauseResume = mIsRecording;
        mUI.mVideoPauseResumeCallback = getVideoPauseResumeCallback();

        mUI.mShowTypeChange = !mIsRecording && isServerAndConnected();
        mUI.mTypeChangeCallBack = InterConnectRecordModule.this.mMultiScreenSelectionListener;

        mUI.mShowVideoClose = !isServerAndConnected();
        mUI.mCloseCallback = InterConnectRecordModule.this.mCloseCallback;
        return uiSpec;
    }

    @Override
    protected Size getRecordSize(int id) {
        if ((id == 20481) && !mDisplayManager.getMIsPCMode()) {
            return new Size(mProfile.videoFrameHeight, mProfile.videoFrameWidth);
        }
        return new Size(mProfile.videoFrameWidth, mProfile.videoFrameHeight);
    }

    public boolean isServerAndConnected(){
        return mLocalServer && isConnected;
    }

    /**
     * Zoom is hidden unless this is a connected host. Otherwise it hides when the camera in the
     * large view faces front: the peer's camera if the peer fills the large view, else the local
     * one.
     */
    public boolean hideZoomView(){
        if (!isServerAndConnected()) return true;
        boolean isZoomLeft = (mModeIndex == INTERCONNECT_MODE_INDEX_SINGLE) ||
                (mModeIndex == INTERCONNECT_MODE_INDEX_VLOG && mExtraPreview.getMIsMultiViewChanged());
        if (isZoomLeft){
            return mDonkeyFacingFront;
        }
        return mCameraFacing == OneCamera.Facing.FRONT;
    }

    /**
     * Main zoom control. When the peer's stream is the target (single, swapped vlog, or double
     * with remote focus and the peer facing back), the ratio becomes the peer zoom in
     * mExtraPreview, ignored while the peer faces front. Otherwise it zooms the local camera. An
     * unchanged ratio returns early. After a change it hides the lock hint and resets focus unless
     * focus is in passive scan.
     */
    private final PreviewOverlay.OnZoomChangedListener mLocalZoomChangeListener = new PreviewOverlay.OnZoomChangedListener() {
        @Override
        public void onZoomValueChanged(float ratio) {
            if (mModeIndex == INTERCONNECT_MODE_INDEX_SINGLE || (mModeIndex == INTERCONNECT_MODE_INDEX_VLOG &&
                    mExtraPreview.getMIsMultiViewChanged()) || (mModeIndex == INTERCONNECT_MODE_INDEX_DOUBLE && mIsRemoteZoomFocus && !mDonkeyFacingFront)) {
                if (mDonkeyZoomValue == ratio) {
                    return;
                }
                if (mDonkeyFacingFront) {
                    return;
                }
                mDonkeyZoomValue = ratio;
                mExtraPreview.setDonkeyZoomValue(mDonkeyZoomValue);
            } else {
                if (mZoomValue == ratio) {
                    return;
                }
                mZoomValue = ratio;
                setZoom(ratio);
            }
            mAppController.getHintManager().hideTopHint(true, mCameraFacing == OneCamera.Facing.FRONT ? R.string.str_exposure_lock_tip : R.string.str_focus_lock_tip);
            if (!mFocusController.isPassiveScan()) {
                mMainHandler.removeCallbacks(mResetFocusRunnable);
                mMainHandler.post(mResetFocusRunnable);
            }
        }

        @Override
        public boolean isZoomEnable() {
            return mUIController.isZoomEnable();
        }
        @Override
        public void onDuringZoomAnimation(boolean zoomin, float durationlevel) {
        }
        @Override
        public void onZoomStart() {
        }
        @Override
        public void onZoomEnd() {

        }
        @Override
        public void onShowZoomRuler(boolean isShow) {
            if(CameraModule.PAD_COMPATIBLE){
                mUIController.updateAllUI(37832);
            } else {
                mUIController.updateAllUI(37834);
            }
        }
        @Override
        public void onHideZoomRuler(boolean isShow) {
            mUIController.resetToDefaultModuleUI();
        }
    };

    /**
     * Zoom for the remote pane in double mode. It only scales the peer's stream in mExtraPreview
     * and leaves local focus alone.
     */
    private final PreviewOverlay.OnZoomChangedListener mRemoteZoomChangeListener = new PreviewOverlay.OnZoomChangedListener() {
        @Override
        public void onZoomStart() {
            Log.e(TAG, "onZoomStart");
        }

        @Override
        public void onZoomEnd() {
            Log.e(TAG, "onZoomEnd");
        }

        @Override
        public void onZoomValueChanged(float ratio) {
            Log.e(TAG, "onZoomValueChanged  " + ratio);
            if (mDonkeyZoomValue == ratio) {
                return;
            }
            mDonkeyZoomValue = ratio;
            mExtraPreview.setDonkeyZoomValue(mDonkeyZoomValue);
            mAppController.getHintManager().hideTopHint(true, mCameraFacing == OneCamera.Facing.FRONT ? R.string.str_exposure_lock_tip : R.string.str_focus_lock_tip);
        }

        @Override
        public boolean isZoomEnable() {
            return mUIController.isZoomEnable();
        }

        @Override
        public void onDuringZoomAnimation(boolean zoomin, float durationlevel) {
        }

        @Override
        public void onShowZoomRuler(boolean isShow) {
            if(CameraModule.PAD_COMPATIBLE){
                mUIController.updateAllUI(37832);
            } else {
                mUIController.updateAllUI(37834);
            }
        }
        @Override
        public void onHideZoomRuler(boolean isShow) {
            mUIController.resetToDefaultModuleUI();
        }
    };

    protected final PreviewStatusListener mPreviewStatusListener = new PreviewStatusListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture tex, int width, int height) {
            Log.d(TAG, "onSurfaceTextureAvailable");
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            Log.d(TAG, "onSurfaceTextureDestroyed");
            return true;
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture tex, int width, int height) {
            Log.d(TAG, "onSurfaceTextureSizeChanged");
            processSurfaceTextureSizeChanged();
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture tex) {
            if (mState == ModuleState.UPDATE_TRANSFORM_ON_NEXT_SURFACE_TEXTURE_UPDATE) {
                if (isAllCamerasReady()) {
                    Log.d(TAG, "onSurfaceTextureUpdated --> updatePreviewTransform");
                    initPeerConnectionClient();
                    onPreviewReady();
                    mState = ModuleState.IDLE;
                }
            }
            isSurfaceUpdate = true;
        }

        @Override
        public GestureDetector.OnGestureListener getGestureListener() {
            return new GestureDetector.SimpleOnGestureListener() {
                private final Point mPos = new Point();
                private MotionEvent mDown;

                @Override
                public boolean onSingleTapUp(final MotionEvent event) {
                    if (mIsPointAvailable) {
                        mExtraPreview.exchangeMultiView();
                        setUpZoomView();
                        mUIController.applyModuleSpecs(getHardwareSpec(), getUISpec());
                    }
                    mUIController.singleTapUpOnPreview();
                    return true;
                }
                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                    if (processScroll(e2, mPos)) return true;
                    return false;
                }
                @Override
                public void onLongPress(MotionEvent event) {
                }
                @Override
                public boolean onDown(MotionEvent e) {
                    mPos.y = (int) e.getY();
                    mPos.x = (int) e.getX();
                    mDown = MotionEvent.obtain(e);
                    mIsPointAvailable = checkIsInVlogArea((int) mDown.getX(), (int) mDown.getY());
                    final boolean isRemoteFocus;
                    if (MultiDisplayManager.isLandscapeScreen()) {
                        float areaSplitX = mPreviewArea.left + (mPreviewArea.width() / 2.0f);
                        isRemoteFocus = mModeIndex == INTERCONNECT_MODE_INDEX_DOUBLE && ((int) mDown.getX() < areaSplitX);
                    } else {
                        float areaSplitY = mPreviewArea.top + (mPreviewArea.height() / 2.0f);
                        isRemoteFocus = mModeIndex == INTERCONNECT_MODE_INDEX_DOUBLE && ((int) mDown.getY() < areaSplitY);
                    }
                    if (mIsRemoteZoomFocus != isRemoteFocus) {
                        mIsRemoteZoomFocus = isRemoteFocus;
                        setScaleListener();
                    }
                    return false;
                }
            };
        }

    };

    /**
     * Applies a layout picked from the list. It stores the layout, resets the peer zoom to 1.0 and
     * rebuilds zoom. The torch is off for vlog and single, and follows the saved setting in double
     * when flash exists. It then updates the double-view UI, saves the layout pref, logs the
     * switch, and refreshes UI and focus.
     */
    private final MultiScreenSelectionListLayout.OnMultiScreenSelectedListener mMultiScreenSelectedListener = new MultiScreenSelectionListLayout.OnMultiScreenSelectedListener() {
        @Override
        public void onMultiScreenSelected(int index) {
            mModeIndex = index;
            mExtraPreview.setMMultiType(index);
            mDonkeyZoomValue = 1.0f;
            mExtraPreview.setDonkeyZoomValue(mDonkeyZoomValue);
            setUpZoomView();
            if (index == INTERCONNECT_MODE_INDEX_VLOG) {
                mParameters.flash = OneCamera.Flash.OFF;
                mUI.setDoubleView(false, mIsRecording, false);
                mSettingsManager.setValueByIndex("default_scope", "pref_multi_video_type_key", 2);
                DataUtils.getInstance().trackEvent(DataUtils.EventID.INTERCONNECT_LAYOUT_SWITCH.getName(), DataUtils.EventKey.TYPE.getName(), DataUtils.InterConnetLayoutSwitch.VLOG.ordinal());
            } else if (index == INTERCONNECT_MODE_INDEX_DOUBLE) {
                if (getHardwareSpec().isFlashSupported()) {
                    mParameters.flash = OneCamera.Flash.decodeSettingsString(mSettingsManager
                            .getString(mAppController.getCameraScope(), "pref_camera_torch_key"));
                }
                mUI.setDoubleView(true, mIsRecording, mCameraCharacteristics != null ? mCameraCharacteristics.isFlashSupported() : false);
                mSettingsManager.setValueByIndex("default_scope", "pref_multi_video_type_key", 1);
                DataUtils.getInstance().trackEvent(DataUtils.EventID.INTERCONNECT_LAYOUT_SWITCH.getName(), DataUtils.EventKey.TYPE.getName(), DataUtils.InterConnetLayoutSwitch.DOUBLE.ordinal());
            } else if (index == INTERCONNECT_MODE_INDEX_SINGLE) {
                mParameters.flash = OneCamera.Flash.OFF;
                mUI.setDoubleView(false, mIsRecording, false);
                mSettingsManager.setValueByIndex("default_scope", "pref_multi_video_type_key", 3);
                DataUtils.getInstance().trackEvent(DataUtils.EventID.INTERCONNECT_LAYOUT_SWITCH.getName(), DataUtils.EventKey.TYPE.getName(), DataUtils.InterConnetLayoutSwitch.DONKEY.ordinal());
            }
            mUIController.applyModuleSpecs(getHardwareSpec(), getUISpec());
            mMainHandler.removeCallbacks(mResetFocusRunnable);
            mMainHandler.post(mResetFocusRunnable);
            mAppController.getHintManager().hideTopHint(true, mCameraFacing == OneCamera.Facing.FRONT ? R.string.str_exposure_lock_tip : R.string.str_focus_lock_tip);
        }
    };

    /**
     * Starts as the one-mixed count and is replaced by initRecordList(). stopRecord() reports it
     * with the duration.
     */
    int mSaveCountIndex = DataUtils.InterConnetVideoCount.ONEMIXED.ordinal();

    /**
     * The close button, shown when this is not a connected host, ends the call and switches to
     * mode 0.
     */
    private final View.OnClickListener mCloseCallback = view -> {
        disconnect();
        mUIController.onModeSelected(0);
    };

    private final View.OnClickListener mCameraCallback = view -> {
        switchCameraCallBack();
    };

    /**
     * Toggles the layout list. It configures the list with the current layout and recording state
     * just before showing it.
     */
    private final View.OnClickListener mMultiScreenSelectionListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!mUI.getMultiScreenListLayout().isShown()) {
                mUI.getMultiScreenListLayout().configViews(mModeIndex, mIsRecording);
                mUI.getMultiScreenListLayout().setVisibility(View.VISIBLE);
            } else {
                mUI.getMultiScreenListLayout().setVisibility(View.GONE);
            }
        }
    };

    /**
     * Switches a camera. When the peer fills the large view, it only asks the peer to switch.
     * Otherwise it locks user input, flips the local facing, stores the main id for that facing,
     * refreshes characteristics and reopens the camera. Afterwards a client reports its new facing
     * to the host, while the host updates its own facing UI.
     */
    public void switchCameraCallBack() {
        if (mPaused || needSwitchCamera) {
            return;
        }
        // the remote view is in front, so ask the peer to switch its camera
        if (mModeIndex == INTERCONNECT_MODE_INDEX_SINGLE || (mModeIndex == INTERCONNECT_MODE_INDEX_VLOG && mExtraPreview.getMIsMultiViewChanged())) {
            mLenovoOneHelper.sendMessage(new EngineMsg(EngineMsg.Type.MSG_SEND, "", DOUBLE_CLICK_SWITCH_CAMERA).toString());
            return;
        }
        if (!mLocalServer) {
            // Holds back the capture loop's frames until onCameraOpened clears the flag.
            mDuringSwitchCamera = true;
        }
        mIsRemoteZoomFocus = false;
        mUIController.setDisableAllUserInteractions(true);
        mUIController.setDisableShutterAllUserInteractions(true);
        mUIController.setDisableModeScrollerAction(true);
        mUIController.setDisableSnapShotAction(true);

        mCameraFacing = OneCamera.Facing.invert(mCameraFacing);
        // Integer.parseInt throws if the main id for that facing is not numeric.
        int cameraId = Integer.parseInt(CameraDeviceInfo.getInstance().getMainId(mCameraFacing));
        Log.d(TAG, "Start to switch camera. cameraId=" + cameraId);
        mSettingsManager.set("default_scope", "pref_camera_id_key", cameraId);
        // If the characteristics cannot be loaded, mShowErrorAndFinish is set and switchCamera()
        // returns at once.
        mShowErrorAndFinish = !updateCameraCharacteristics();
        mNeedSwitchSecondCamera = !mNeedSwitchSecondCamera;
        mExtraPreview.setMCameraId(cameraId);
        switchCamera();
        if (!mLocalServer) {
            mLenovoOneHelper.sendMessage(new EngineMsg(EngineMsg.Type.MSG_SEND, "", mCameraFacing == OneCamera.Facing.FRONT ? DONKEY_CAMERA_FACING_FRONT : DONKEY_CAMERA_FACING_BACK).toString());
        } else {
            mUI.updateCameraFacing(mCameraFacing == OneCamera.Facing.FRONT, true, mIsRecording, mCameraCharacteristics != null ? mCameraCharacteristics.isFlashSupported() : false);
        }
    }

    @Override
    public void switchCamera() {
        if (mShowErrorAndFinish) return;
        if(mPaused){
            Log.d(TAG, " switchCamera isActionAvailable is not ready, Return!");
            return ;
        }
        initVideoConfig();
        mAppController.getHintManager().hideHint();
        if(mFocusController!=null) mFocusController.resetExposureCompensation();
        VideoUtil.setMicType(getMicType());
        releaseRecorder();
        closeCamera();
        openCamera();
    }

    @Override
    protected void onReadyForRecord(OneCamera camera){
        super.onReadyForRecord(camera);
        mTextureManager.blockFrame(camera.getCameraId(), camera.isYUVPreview(), false);
        // Zoom controls are rebuilt once the new camera is ready to record.
        setUpZoomView();
    }

    @Override
    protected Spec configRecorderSpec(Boolean useMediaRecorder, int id) {
        Spec spec = super.configRecorderSpec(useMediaRecorder, id);
        mProfile.videoCodec = MediaRecorder.VideoEncoder.H264;
        int rotation = mAppController.getOrientationManager().getDeviceOrientation().getDegrees();
        if (id == 20481 && !mDisplayManager.getMIsPCMode()) {
            spec.orientationHint = rotation;
        } else if (id == 20483 || (id == 20481 && mDisplayManager.getMIsPCMode())) {
            int orientation;
            if (mCamera.getCameraId() == 0) {
                orientation = mCameraCharacteristics.getSensorOrientation();
            } else {
                OneCameraCharacteristics characteristics = null;
                try {
                    CameraId cameraId = getCameraId();
                    if (cameraId != null && cameraId.getValue() != null) {
                        characteristics = mOneCameraManager.getOneCameraCharacteristics(cameraId);
                    }
                } catch (OneCameraAccessException e) {
                }
                // An access failure or a missing id leaves characteristics null, which gives
                // orientation 0.
                orientation = characteristics == null ? 0 : characteristics.getSensorOrientation();
            }
            if(MultiDisplayManager.isLandscapeScreen()) {
                spec.orientationHint = CameraUtil.getJpegRotation(rotation, orientation, isCameraFrontFacing());
            } else {
                spec.orientationHint = 90;
            }
        } else {
            spec.orientationHint = CameraUtil.getJpegRotation(rotation,
                    mCameraCharacteristics.getSensorOrientation(), false);
        }
        return spec;
    }

    @Override
    public void onOrientationChanged(OrientationManager orientationManager, OrientationManager.DeviceOrientation deviceOrientation) {
        if (mUIController != null && isConnected && !mLocalServer && isCurrentInterConnect()) {
            mUIController.setShutterButtonDisableIcon(mIsServerRecording);
            if (mButtonManager != null) {
                if (mIsServerRecording) {
                    mButtonManager.hideButton(3);
                } else {
                    mButtonManager.showButton(3);
                }
            }
        }
        super.onOrientationChanged(orientationManager, deviceOrientation);
        adjustSmallViewPort();
    }

    @Override
    public void resume() {
        super.resume();
        mUIController.getTextureManager().setExtraTexture(mExtraPreview, mExtraDisplay);
        mAppController.keepActivityScreenOn(true);
        if (mUIController != null && isConnected && !mLocalServer && isCurrentInterConnect()) {
            mUIController.setShutterButtonDisableIcon(mIsServerRecording);
        }
        if (mNeedCheckConnectStatus && mLenovoOneHelper != null && mLenovoOneHelper.isConnected()) {
            boolean netStatus = NetUtils.isWifiConnected(mContext);
            if (netStatus) {
                mNeedCheckConnectStatus = false;
                mMainHandler.post(() -> {
                    mAppController.getDialogHelper().dismissConnectErrorDialog();
                });
                startCall();
            } else {
                mMainHandler.post(() ->
                        mAppController.getDialogHelper().showConnectErrorDialog(mActivity, (dialogInterface, i) -> {
                            if (!isCurrentInterConnect()) return;
                            disconnect();
                            mUIController.onModeSelected(0);
                        })
                );
            }
        } else if (mNeedCheckConnectStatus && (mLenovoOneHelper == null || !mLenovoOneHelper.isConnected())) {
            disconnect();
            mUIController.onModeSelected(0);
        }
    }

    @Override
    protected void initVideoConfig() {
        super.initVideoConfig();
        // Set after the base config so this mode records from the preview source.
        mRecordSource = OneCamera.RecordSource.PREVIEW;
    }

    @Override
    public void onUserInteraction() {
        // Any user interaction keeps the screen on.
        mAppController.keepActivityScreenOn(true);
    }

    /**
     * Copies each remote frame as I420 into a direct buffer of w*h*3/2 bytes and hands it to
     * mExtraPreview. Example: 1280x720 needs 921600 + 460800 = 1382400 bytes. The buffer reference
     * is dropped after each handoff, so the next frame allocates again.
     */
    private class ProxyVideoSink implements VideoSink {
        @Override
        public synchronized void onFrame(VideoFrame frame) {
            if (frame != null) {
                VideoFrame.I420Buffer i420Buffer = frame.getBuffer().toI420();
                final int uvSize = i420Buffer.getWidth() * i420Buffer.getHeight() / 2;
                final int yuvSize = i420Buffer.getWidth() * i420Buffer.getHeight();
                if (dstBuffer == null || dstBuffer.capacity() != yuvSize + uvSize) {
                    dstBuffer = ByteBuffer.allocateDirect(yuvSize + uvSize);
                }
                YuvHelper.I420Copy(i420Buffer.getDataY(), i420Buffer.getStrideY(),
                        i420Buffer.getDataU(), i420Buffer.getStrideU(),
                        i420Buffer.getDataV(), i420Buffer.getStrideV(),
                        dstBuffer,
                        i420Buffer.getWidth(), i420Buffer.getHeight());
                mExtraPreview.updateInterVideoData(frame.getBuffer().getWidth(), frame.getBuffer().getHeight(), dstBuffer);
                // Releases the I420 conversion made above; the incoming frame itself belongs to
                // the caller.
                i420Buffer.release();
                ((Buffer) dstBuffer).clear();
                dstBuffer = null;
            }
        }

        /**
         * Keeps no target; disconnect() calls it with null.
         */
        public synchronized void setTarget(VideoSink target) {
        }
    }

    // The local preview is drawn by the app's own renderer; the local track's frames are not shown again.
    private static class LocalVideoSink implements VideoSink {
        @Override
        public void onFrame(VideoFrame frame) {
        }

        public void setTarget(VideoSink target) {
        }
    }

    /**
     * Returns a capturer for the first front camera that yields one, else for the first other
     * camera that does, else null.
     */
    private VideoCapturer createCameraCapturer(CameraEnumerator enumerator) {
        final String[] deviceNames = enumerator.getDeviceNames();
        // First, try to find front facing camera
        Log.d(TAG, "Looking for front facing cameras.");
        for (String deviceName : deviceNames) {
            if (enumerator.isFrontFacing(deviceName)) {
                Log.d(TAG, "Creating front facing camera capturer.");
                CameraVideoCapturer videoCapturer = enumerator.createCapturer(deviceName, null);
                if (videoCapturer != null) {
                    return videoCapturer;
                }
            }
        }
        // Front facing camera not found, try something else
        for (String deviceName : deviceNames) {
            if (!enumerator.isFrontFacing(deviceName)) {
                Log.d(TAG, "Creating other camera capturer.");
                CameraVideoCapturer videoCapturer = enumerator.createCapturer(deviceName, null);
                if (videoCapturer != null) {
                    return videoCapturer;
                }
            }
        }
        return null;
    }

    @Override
    public void pause() {
        mOrientationManager.removeOnOrientationChangeListener(this);
        super.pause();
        mDonkeyZoomValue = 1.0f;
        mAppController.keepActivityScreenOn(false);
        mUIController.getTextureManager().setExtraTexture(null, null);
    }

    @Override
    public void destroy() {
        super.destroy();
        mUI.setDoubleView(false, false, false);
        mUI.setLocalScaleListener(false);
        if (mIsServerRecording && !mLocalServer) {
            mHintManager.stopRecord();
        }
        if (peerConnectionClient != null) {
            peerConnectionClient.stopVideoSource();
        }
        mHandler = null;
        mExtraPreview.setDonkeyZoomValue(1.0f);
        disconnect();
        if (mLenovoOneHelper != null) {
            mLenovoOneHelper.unbindService();
        }
    }

    @Override
    protected void openCameraAndStartPreview() {
        super.openCameraAndStartPreview();
        needUpdateMatrix = true;
    }

    /**
     * Runs on the UI thread once signaling connects. It needs the peer connection from
     * initPeerConnectionClient, or it returns. It creates the peer connection, marks the call
     * connected and updates the UI; the client also reports its torch state and starts the capture
     * loop. As initiator it then creates an offer. Otherwise it applies any offer carried in the
     * room params, answers, and adds the room's ICE candidates.
     */
    private void onConnectedToRoomInternal(final AppRTCClient.SignalingParameters params) {
        if (peerConnectionClient == null) {
            Log.e(TAG, "peerConnectionClient = null");
            return;
        }
        signalingParameters = params;
        // No WebRTC camera capturer: the app holds the camera, and the capture loop feeds the preview.
        VideoCapturer videoCapturer = null;
        peerConnectionClient.createPeerConnection(localProxyVideoSink, remoteRenderers, videoCapturer, signalingParameters);
        isConnected = true;
        mNeedCheckConnectStatus = false;
        mMainHandler.post(() -> {
            if (!mLocalServer) {
                mUIController.setShutterButtonDisableIcon(mIsServerRecording);
                mUIController.updateAllUI(2);
                sendRemoteFlashStateMsg();
            }
            setUpZoomView();
            mUIController.applyModuleSpecs(getHardwareSpec(), getUISpec());
        });
        if (!mLocalServer) {
            DataUtils.getInstance().trackEvent(DataUtils.EventID.INTERCONNECT_DONKEY_INFO.getName());
        }
        // A new thread is built unless an unstarted one is waiting. disconnect() nulls it, so the
        // next connection gets a fresh thread.
        if (mCaptureThread == null || mCaptureThread.getState() != Thread.State.NEW) {
            mCaptureThread = new Thread(() -> {
                try {
                    long timestampNs = System.nanoTime();
                    // Loops only on the client while connected, one tick every 100 ms, so at most
                    // about 10 frames a second.
                    while (isConnected && !mLocalServer) {
                        // Each tick wraps the preview FBO texture with the aux matrix. The I420
                        // conversion is posted to the surface texture helper's handler thread,
                        // which holds the shared EGL context.
                        mTextureBufferImpl = new TextureBufferImpl(mPreviewBufferWidth, mPreviewBufferHeight, VideoFrame.TextureBuffer.Type.RGB,
                                mExtraPreview.getMInfo().getPreviewFBO().getTexture(), getAuxMatrix(), mSurfaceTextureHelper.getHandler(), mYuvConverter, null);
                        mSurfaceTextureHelper.getHandler().post(() -> {
                            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
                            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);
                            if (isSurfaceUpdate && !mDuringSwitchCamera) {
                                VideoFrame.I420Buffer i420Buffer = mYuvConverter.convert(mTextureBufferImpl);
                                // Timestamps count from the start of the loop. Example: a frame
                                // converted 2.5 s after the start carries 2500000000 ns.
                                long timestampNs2 = System.nanoTime() - timestampNs;
                                final VideoFrame interVideoFrame = new VideoFrame(i420Buffer, 0, timestampNs2);
                                if (peerConnectionClient != null) {
                                    peerConnectionClient.startVideoSource(interVideoFrame);
                                }
                            }
                        });
                        Thread.sleep(100);
                    }
                } catch (InterruptedException e) {
                    Log.e(TAG, e.getMessage());
                }
            });
        }
        // The host starts the thread too, but its loop ends at once because the host sends no
        // frames.
        if (mCaptureThread != null && isConnected) {
            mCaptureThread.start();
        }
        // The initiator flag picks the SDP role. A non-initiator may already find the offer and
        // candidates in the room params.
        if (signalingParameters.initiator) {
            Log.d(TAG, "Creating OFFER...");
            peerConnectionClient.createOffer();
        } else {
            if (params.offerSdp != null) {
                peerConnectionClient.setRemoteDescription(params.offerSdp);
                Log.d(TAG, "Creating ANSWER...");
                // Create answer. Answer SDP will be sent to offering client in
                // PeerConnectionEvents.onLocalDescription event.
                peerConnectionClient.createAnswer();
            }
            if (params.iceCandidates != null) {
                // Add remote ICE candidates from room.
                for (IceCandidate iceCandidate : params.iceCandidates) {
                    peerConnectionClient.addRemoteIceCandidate(iceCandidate);
                }
            }
        }
    }

    /**
     * On a connected client with flash, applies the saved torch setting to the camera and reports
     * on or off to the host. It returns early when the helper or camera is missing or the module
     * is paused.
     */
    private void sendRemoteFlashStateMsg() {
        if (mLenovoOneHelper == null || mPaused || mCamera == null) return;
        if (!getHardwareSpec().isFlashSupported()) return;
        if (isConnected && !mLocalServer) {
            OneCamera.Flash currentFlash = OneCamera.Flash.decodeSettingsString(mSettingsManager
                    .getString(mAppController.getCameraScope(), "pref_camera_torch_key"));
            mParameters.flash = currentFlash;
            updateParameters();
            mLenovoOneHelper.sendMessage(new EngineMsg(EngineMsg.Type.MSG_SEND, "", currentFlash == OneCamera.Flash.OFF ? DONKEY_FLASH_STATE_OFF : DONKEY_FLASH_STATE_ON).toString());
        }
    }

    /**
     * Returns the cached transform unless a camera open flagged it. It is built about the texture
     * centre: move to (0.5, 0.5), mirror x, rotate by -90 minus the preview rotation, then move
     * back. Applied to a point, the last pre-call acts first. Example: preview rotation 0 gives a
     * -90 degree rotation.
     */
    private Matrix getAuxMatrix() {
        if (mAuxMatrix != null && !needUpdateMatrix) return mAuxMatrix;
        mAuxMatrix =new Matrix();
        mAuxMatrix.preTranslate(0.5f, 0.5f);
        mAuxMatrix.preScale(-1.0f, 1.0f);
        mAuxMatrix.preRotate(-90 - mDisplayManager.getMPreviewRotationDegree());
        mAuxMatrix.preTranslate(-0.5f, -0.5f);
        needUpdateMatrix = false;
        return mAuxMatrix;
    }

    private VideoCapturer createVideoCapturer() {
        VideoCapturer videoCapturer;
        videoCapturer = createCameraCapturer(new Camera2Enumerator(mContext));
        return videoCapturer;
    }

    /**
     * Hides the layout list, disconnects and drops the signaling client, and closes and drops the
     * peer connection. Clearing isConnected makes the capture loop exit after its current tick,
     * and the thread reference is forgotten. A second call finds both clients null and only clears
     * the flags.
     */
    private void disconnect() {
        Log.d(TAG, "disconnect");
        if (mUI.getMultiScreenListLayout() != null && mUI.getMultiScreenListLayout().isShown()) {
            mUI.getMultiScreenListLayout().setVisibility(View.GONE);
        }
        remoteProxyRenderer.setTarget(null);
        localProxyVideoSink.setTarget(null);
        if (appRtcClient != null) {
            appRtcClient.disconnectFromRoom();
            appRtcClient = null;
        }
        if (peerConnectionClient != null) {
            peerConnectionClient.close();
            peerConnectionClient = null;
        }
        isConnected = false;
        mCaptureThread = null;
    }

    // -----Implementation of AppRTCClient.SignalingEvents ---------------
    // Callbacks are routed to the UI thread.
    @Override
    public void onConnectedToRoom(final AppRTCClient.SignalingParameters params) {
        // Peer connection setup then runs in onConnectedToRoomInternal.
        Log.e(TAG, "onConnectedToRoom");

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onConnectedToRoomInternal(params);
            }
        });
    }

    /**
     * Applies the remote SDP on the UI thread, and a non-initiator then answers; the answer goes
     * out through onLocalDescription. It is dropped if the peer connection is already gone. The
     * delay is measured on the caller's thread before the hop.
     */
    @Override
    public void onRemoteDescription(final SessionDescription sdp) {
        Log.e(TAG, "onRemoteDescription");
        final long delta = System.currentTimeMillis() - callStartedTimeMs;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (peerConnectionClient == null) {
                    Log.e(TAG, "Received remote SDP for non-initilized peer connection.");
                    return;
                }
                Log.d(TAG, "Received remote " + sdp.type + ", delay=" + delta + "ms");
                peerConnectionClient.setRemoteDescription(sdp);
                if (!signalingParameters.initiator) {
                    Log.d(TAG, "Creating ANSWER...");
                    // Create answer. Answer SDP will be sent to offering client in
                    // PeerConnectionEvents.onLocalDescription event.
                    peerConnectionClient.createAnswer();
                }
            }
        });
    }

    @Override
    public void onRemoteIceCandidate(final IceCandidate candidate) {
        Log.e(TAG, "onRemoteIceCandidate");
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (peerConnectionClient == null) {
                    Log.e(TAG, "Received ICE candidate for a non-initialized peer connection.");
                    return;
                }
                peerConnectionClient.addRemoteIceCandidate(candidate);
            }
        });
    }

    @Override
    public void onRemoteIceCandidatesRemoved(final IceCandidate[] candidates) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (peerConnectionClient == null) {
                    Log.e(TAG, "Received ICE candidate removals for a non-initialized peer connection.");
                    return;
                }
                peerConnectionClient.removeRemoteIceCandidates(candidates);
            }
        });
    }

    /**
     * A remote hang-up always tears the call down. Leaving the mode happens only if this mode is
     * still current.
     */
    @Override
    public void onChannelClose() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "Remote end hung up; dropping PeerConnection");
                disconnect();
                if (!isCurrentInterConnect()) return;
                mUIController.onModeSelected(0);
            }
        });
    }

    @Override
    public void onChannelError(final String description) {
        Log.d(TAG, "onChannelError   " + description);
        // These errors are handled only before a connection exists. "Connection refused" retries
        // the call after 1000 ms unless destroy() has run. "Address already in use" replaces the
        // signaling client and calls again at once. "Connection timed out" marks the status for recheck and
        // shows the error dialog.
        if (!isConnected && description.contains("Connection refused")) {
            // After destroy() nulls mHandler there is no retry, and control falls through to the
            // other checks.
            if (mHandler != null) {
                mHandler.sendEmptyMessageDelayed(0, 1000);
                return;
            }
        }
        if (!isConnected && description.contains("Address already in use") && mHandler != null) {
            if (appRtcClient != null) {
                appRtcClient.disconnectFromRoom();
                appRtcClient = new DirectRTCClient(this);
            }
            startCall();
        } else if (!isConnected && description.contains("Connection timed out")) {
            mNeedCheckConnectStatus = true;
            mMainHandler.post(() ->
                mAppController.getDialogHelper().showConnectErrorDialog(mActivity, (dialogInterface, i) -> {
                if (!isCurrentInterConnect()) return;
                disconnect();
                mUIController.onModeSelected(0);
                })
            );
        }
    }

    /**
     * Sends the local SDP as an offer or answer, chosen by the initiator flag. When the parameters
     * carry a positive max bitrate, it then caps the video bitrate.
     */
    @Override
    public void onLocalDescription(final SessionDescription sdp) {
        final long delta = System.currentTimeMillis() - callStartedTimeMs;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (appRtcClient != null) {
                    Log.d(TAG, "Sending " + sdp.type + ", delay=" + delta + "ms");
                    if (signalingParameters.initiator) {
                        appRtcClient.sendOfferSdp(sdp);
                    } else {
                        appRtcClient.sendAnswerSdp(sdp);
                    }
                }
                if (peerConnectionClient != null && peerConnectionParameters.videoMaxBitrate > 0) {
                    Log.d(TAG, "Set video maximum bitrate: " + peerConnectionParameters.videoMaxBitrate);
                    peerConnectionClient.setVideoMaxBitrate(peerConnectionParameters.videoMaxBitrate);
                }
            }
        });
    }

    /**
     * Local ICE candidates go out through the signaling client while it exists.
     */
    @Override
    public void onIceCandidate(final IceCandidate candidate) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (appRtcClient != null) {
                    appRtcClient.sendLocalIceCandidate(candidate);
                }
            }
        });
    }

    @Override
    public void onIceCandidatesRemoved(final IceCandidate[] candidates) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (appRtcClient != null) {
                    appRtcClient.sendLocalIceCandidateRemovals(candidates);
                }
            }
        });
    }

    @Override
    public void onIceConnected() {
        Log.d(TAG, "onIceConnected");
    }

    /**
     * Turns on stats every STAT_CALLBACK_PERIOD ms; onPeerConnectionStatsReady only logs them.
     */
    private void callConnected() {
        Log.d(TAG, "callConnected");
        final long delta = System.currentTimeMillis() - callStartedTimeMs;
        Log.i(TAG, "Call connected: delay=" + delta + "ms");
        if (peerConnectionClient == null) {
            Log.w(TAG, "Call is connected in closed or error state");
            return;
        }
        // Enable statistics callback.
        peerConnectionClient.enableStatsEvents(true, STAT_CALLBACK_PERIOD);
    }

    @Override
    public void onIceDisconnected() {
        Log.d(TAG, "onIceDisconnected");
    }

    /**
     * Reached on ICE connection, not room connection; only the stats are enabled here.
     */
    @Override
    public void onConnected() {
        final long delta = System.currentTimeMillis() - callStartedTimeMs;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "ICE connected, delay=" + delta + "ms");
                callConnected();
            }
        });
    }

    /**
     * ICE loss tears down the call but stays in this mode, unlike onChannelClose.
     */
    @Override
    public void onDisconnected() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "ICE disconnected");
                disconnect();
            }
        });
    }

    @Override
    public void onPeerConnectionStatsReady(StatsReport[] reports) {
        Log.d(TAG, "onPeerConnectionStatsReady   " + Arrays.toString(reports));
    }

    /**
     * Marks a recheck for resume() and shows the error dialog. Confirming it leaves the mode if
     * this mode is still current.
     */
    @Override
    public void onPeerConnectionError(String description) {
        Log.d(TAG, "onPeerConnectionError   " + description);
        mNeedCheckConnectStatus = true;
        mMainHandler.post(() ->
                mAppController.getDialogHelper().showConnectErrorDialog(mActivity, (dialogInterface, i) -> {
            if (!isCurrentInterConnect()) return;
            disconnect();
            mUIController.onModeSelected(0);
            })
        );
    }

    /**
     * Pushes the current pause state into mUI on every fetch.
     */
    @Override
    public BaseModuleUI getUI() {
        mUI.setIsRecordingPaused(mIsRecordingPaused);
        return mUI;
    }

    /**
     * A pen long-click switches the camera, except in multi-window.
     */
    @Override
    public void onPenLongClicked() {
        if (mDisplayManager.getMIsMultiWindow()) return;
        switchCameraCallBack();
    }

    @Override
    public void onPeerConnectionClosed() {
    }

    @Override
    public int getMeisheRenderMode() {
        return 0;
    }
}

/*
 * Runs video recording for the portrait-centering mode and keeps a second preview texture
 * (mExtraPreview) that draws either a single view or a vlog layout with a small inset view. init
 * builds the UI, focus controller and extra texture and picks the camera before handing over to
 * the base class; resume and pause attach and detach that texture and the watermark renderer. A
 * popup list chooses the layout, and the choice is spread to mModeIndex, the texture algorithm's
 * vlog framing flag, the extra texture and the stored setting. In vlog layout, taps on the small
 * view swap the two views, and layout changes re-clamp the small view inside the usable preview
 * area. Face detections feed the face count and face regions into the shared preview params.
 */
package com.syteza.camera.module.portraitcenter;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.params.Face;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.syteza.camera.app.AppFeatures;
import com.syteza.camera.app.CameraDeviceInfo;
import com.syteza.camera.app.IAppController;
import com.syteza.camera.app.ICameraAppUI;
import com.syteza.camera.app.UISpec;
import com.syteza.camera.capture.AlgoController;
import com.syteza.camera.capture.data.CaptureType;
import com.syteza.camera.developer.common.ApiHelper;
import com.syteza.camera.developer.debug.Log;
import com.syteza.camera.device.CameraId;
import com.syteza.camera.hardware.HardwareSpec;
import com.syteza.camera.manager.MultiDisplayManager;
import com.syteza.camera.module.BaseModuleUI;
import com.syteza.camera.module.BaseVideoModule;
import com.syteza.camera.module.CameraModule;
import com.syteza.camera.module.portraitcenter.renderer.PortraitCenterPreviewTexture;
import com.syteza.camera.one.OneCamera;
import com.syteza.camera.portraitcenter.R;
import com.syteza.camera.renderer.algo.PreviewParams;
import com.syteza.camera.ui.MultiScreenSelectionListLayout;
import com.syteza.camera.ui.PreviewStatusListener;
import com.syteza.camera.ui.focus.FocusController;
import com.syteza.camera.ui.gl.VideoWatermarkRenderer;
import com.syteza.camera.util.CameraUtil;
import com.syteza.camera.util.Size;
import com.syteza.camera.video.Spec;

public class PortraitCenterVideoModule extends BaseVideoModule implements OneCamera.FaceDetectListener{

    private static final Log.Tag TAG = new Log.Tag("PortraitCenterVideoModule");

    /**
     * When true in vlog layout, a tap swaps the large and small views and returns before the base
     * tap handling runs.
     */
    protected boolean mIsPointAvailable;

    private PortraitCenterVideoModuleUI mUI;
    private PortraitCenterPreviewTexture mExtraPreview = null;

    /**
     * Layout indices used by the selection list and the extra texture; they differ from the stored
     * setting values below.
     */
    private static final int PORTRAIT_MODE_INDEX_VLOG = 0;
    private static final int PORTRAIT_MODE_INDEX_SINGLE = 1;

    /**
     * Stored values for the multi-video type setting: index 0 maps to 2 and index 1 maps to 3, as
     * done in onMultiScreenSelected.
     */
    private static final int KEY_MULTI_VIDEO_TYPE_VLOG = 2;
    private static final int KEY_MULTI_VIDEO_TYPE_SINGLE = 3;

    /**
     * Starts as single, which matches the setting value that init writes.
     */
    private int mModeIndex = PORTRAIT_MODE_INDEX_SINGLE;

    /**
     * Created in init, posted from onLayoutChanged and removed in destroy.
     */
    private Runnable mAdjustSmallViewPortRunnable;

    public PortraitCenterVideoModule(IAppController app, ICameraAppUI ui) {
        super(app, ui);
    }

    @Override
    public void init(boolean isFrontCamera) {

        // The UI must exist first because the focus controller takes its focus ring.
        mUI = new PortraitCenterVideoModuleUI(mAppController, mUIController);

        mFocusController =new FocusController(mUI.getFocusRing(), mMainHandler);

        int cameraId = mSettingsManager.getInteger("default_scope", "pref_camera_id_key");

        // On this platform the front main camera is forced, and its id is written back to the
        // setting so later reads agree.
        if (ApiHelper.IS_LAPIS) {
            mCameraFacing = OneCamera.Facing.FRONT;
            cameraId = Integer.parseInt(CameraDeviceInfo.getInstance().getMainId(mCameraFacing));
            mSettingsManager.set("default_scope", "pref_camera_id_key", cameraId);
        } else {
            mCameraFacing = getFacingFromCameraId(cameraId);
        }

        // The extra texture is bound to the render view's texture renderer and given the camera id
        // before super.init runs.
        mExtraPreview = new PortraitCenterPreviewTexture(
                mUIController.getRenderView().getTextureRender(),mUIController.getInfo());
        mExtraPreview.setMCameraId(cameraId);

        super.init(isFrontCamera);
        // Written after super.init, so every init leaves the stored layout type at single.
        mSettingsManager.set("default_scope", "pref_multi_video_type_key", KEY_MULTI_VIDEO_TYPE_SINGLE);

        mAppController.setPreviewStatusListener(mPreviewStatusListener);

        mUI.getMultiScreenListLayout().setMultiScreenSelectedListener(mMultiScreenSelectedListener);
        mButtonManager.updateBottomButton(4, R.layout.portrait_multi_screen_switch);
        View multiScreenSwitch = mActivity.findViewById(R.id.portrait_multi_screen_switch);
        // Guarded because findViewById returns null when the view is not in the inflated layout.
        if (multiScreenSwitch != null) multiScreenSwitch.setOnClickListener(mMultiScreenSelectionListener);

        // Re-clamps the small view at its current center. It is skipped when the rect is null or
        // when either center coordinate is exactly 0.
        mAdjustSmallViewPortRunnable = () -> {
            RectF smallViewPortF = mExtraPreview.getMVlogSmallViewRect();
            if (smallViewPortF != null) {
                float centerX = smallViewPortF.centerX();
                float centerY = smallViewPortF.centerY();
                if (centerX != 0 && centerY != 0) {
                    adjustAndSetSmallViewCenter(new PointF(centerX, centerY));
                }
            }
        };
    }

    @Override
    public void onLayoutChanged() {
        super.onLayoutChanged();
        if (mModeIndex == PORTRAIT_MODE_INDEX_VLOG && mAdjustSmallViewPortRunnable != null) {
            // Removing the callback before posting means several layout changes in one message
            // loop trigger only one adjustment.
            mMainHandler.removeCallbacks(mAdjustSmallViewPortRunnable);
            mMainHandler.post(mAdjustSmallViewPortRunnable);
        }
    }

    @Override
    protected Spec configRecorderSpec(Boolean useSystemMaxRate, int pictureSizeId) {
        Spec mRecorderSpec = super.configRecorderSpec(useSystemMaxRate, pictureSizeId);
        // The orientation hint combines the current device orientation with the sensor
        // orientation. The final false is passed for the front-camera flag whatever the facing.
        int jpegRotation = CameraUtil.getJpegRotation(mAppController.getOrientationManager().getDeviceOrientation().getDegrees(),
                mCameraCharacteristics.getSensorOrientation(), false);
        mRecorderSpec.orientationHint = jpegRotation;
        return mRecorderSpec;
    }

    @Override
    protected void initVideoConfig() {
        super.initVideoConfig();
        // Sets the recording source to the preview stream.
        mRecordSource = OneCamera.RecordSource.PREVIEW;
    }

    @Override
    protected CameraId getCameraId() {
        return mOneCameraManager.findFirstCameraFacing(mCameraFacing);
    }

    @Override
    protected OneCamera.Parameters getInitializeParameters() {
        OneCamera.Parameters parameters = new OneCamera.Parameters(OneCamera.Module.VIDEO_PORTRAIT_CENTER, mPictureSize,
                new Size(mPreviewBufferWidth, mPreviewBufferHeight));
        // The flash mode comes from the stored torch setting only when flash is supported;
        // otherwise it is forced off.
        if (getHardwareSpec().isFlashSupported()) {
            String flashSetting = mSettingsManager.getString(mAppController.getCameraScope(), "pref_camera_torch_key");
            parameters.flash = OneCamera.Flash.decodeSettingsString(flashSetting);
        } else {
            parameters.flash = OneCamera.Flash.OFF;
        }
        if (getHardwareSpec().isHdrSupported()) {
            parameters.hdr = OneCamera.HDR.OFF;
        }
        parameters.deviceOrientation = mOrientationManager.getDeviceOrientation().getDegrees();
        parameters.zoomValue = mZoomValue;
        parameters.fpsRange = mFpsRange;
        if (mFocusController != null) {
            // AE and AWB lock mirror the focus lock, so a locked focus also holds exposure and
            // white balance.
            parameters.aeLocked = parameters.awbLocked = mFocusController.isFocusLocked();
        }
        if (AppFeatures.supported(AppFeatures.Feature.USE_PANADORA)) {
            parameters.processType = CaptureType.PROCESS_PANDORA;
        }
        // Exposure compensation restarts at 0 whenever the parameters are rebuilt.
        parameters.exposureValue = 0;
        Log.d(TAG, " getInitializeParameters , exposureValue = " + parameters.exposureValue);
        parameters.warmStartupData = mSettingsManager.getWarmStartupData(mCamera.getCameraId());
        // mParameters is kept because onFaceDetected reads its device orientation and front-camera
        // flag. Registering this object as the face listener is what routes detections to
        // onFaceDetected.
        mParameters = parameters;
        mCamera.updateParameters(mParameters);
        mCamera.setFaceDetectListener(this);
        return parameters;
    }

    @Override
    protected AlgoController.Parameters getInitializeAlgoParameters() {
        AlgoController.Parameters initAlgoParams = super.getInitializeAlgoParameters();
        // Auto framing is enabled in the algorithm only when both features are present; otherwise
        // the base value is kept.
        if (AppFeatures.supported(AppFeatures.Feature.ZUI_PAD_COMPATIBLE) &&
                AppFeatures.supported(AppFeatures.Feature.PORTRAIT_CENTER)) {
            initAlgoParams.autoFraming = true;
            Log.d(TAG, " getInitializeAlgoParameters autoFraming = " + initAlgoParams.autoFraming);
        }
        return initAlgoParams;
    }

    @Override
    protected PreviewParams getInitializeTexAlgoParams() {
        PreviewParams previewParams = super.getInitializeTexAlgoParams();
        if (AppFeatures.supported(AppFeatures.Feature.PORTRAIT_CENTER)) {
            previewParams.autoFraming = PreviewParams.ON;
            // Vlog framing is enabled only in vlog layout and is OFF otherwise.
            // onMultiScreenSelected applies the same rule at runtime, so keep the two in step.
            previewParams.vlogAutoFraming = (mModeIndex == PORTRAIT_MODE_INDEX_VLOG) ? PreviewParams.ON : PreviewParams.OFF;
            Log.d(TAG, " getInitializeTexAlgoParams autoFraming = " + previewParams.autoFraming);
        }
        return previewParams;
    }

    @Override
    public void switchCamera() {
        super.switchCamera();
        // The extra texture must follow the new camera. mCameraFacing is already inverted by
        // switchCameraForGesture before this runs.
        int cameraId = Integer.parseInt(CameraDeviceInfo.getInstance().getMainId(mCameraFacing));
        mExtraPreview.setMCameraId(cameraId);
    }

    @Override
    public boolean switchCameraForGesture(){
        // After a failed characteristics update, later switch requests are refused here.
        if (mShowErrorAndFinish) {
            return false;
        }
        // A switch is allowed only while resumed, idle, available, not recording and with no
        // switch already pending.
        if (!mPaused && !hasUnfinishedCapture() && isCameraAvailable() &&
                !mIsRecording && !needSwitchCamera) {
            // All user input is disabled before the switch begins.
            mUIController.setDisableAllUserInteractions(true);
            mUIController.setDisableShutterAllUserInteractions(true);
            mUIController.setDisableModeScrollerAction(true);
            mUIController.setDisableSnapShotAction(true);
            mCameraFacing = OneCamera.Facing.invert(mCameraFacing);
            int cameraId = Integer.parseInt(CameraDeviceInfo.getInstance().getMainId(mCameraFacing));
            Log.d(TAG,"Start to switch camera. cameraId=" + cameraId);
            mSettingsManager.set("default_scope", "pref_camera_id_key", cameraId);
            // mShowErrorAndFinish becomes true when updateCameraCharacteristics reports failure,
            // yet switchCamera still runs on this call.
            mShowErrorAndFinish = !updateCameraCharacteristics();
            switchCamera();
            return true;
        }
        return false;
    }

    @Override
    public void pause() {
        super.pause();
        // Detaching the extra texture on pause pairs with the attach in resume.
        mUIController.getTextureManager().setExtraTexture(null, null);
        if (mWatermarkRenderer != null) {
            mWatermarkRenderer.releaseBitmap();
        }
    }

    @Override
    public void resume() {
        super.resume();
        mUIController.getTextureManager().setExtraTexture(mExtraPreview, null);
        // A new watermark renderer is built on every resume, and its bitmap is released on pause.
        mWatermarkRenderer = new VideoWatermarkRenderer(mContext);
        mWatermarkRenderer.loadVideoWaterMarkBitmap(getVideoWatermarkType());
    }

    @Override
    public void destroy() {
        super.destroy();
        // Any pending small-view adjustment is dropped before the extra texture is cleared, so it
        // cannot run against null.
        mMainHandler.removeCallbacks(mAdjustSmallViewPortRunnable);
        mExtraPreview = null;
    }

    protected final PreviewStatusListener
            mPreviewStatusListener = new PreviewStatusListener() {
        @Override
        public GestureDetector.OnGestureListener getGestureListener() {
            return new GestureDetector.SimpleOnGestureListener() {
                // This point is reused across every scroll of this listener and passed to
                // processScroll.
                private final Point mPos = new Point();

                @Override
                public boolean onDown(MotionEvent e) {
                    return false;
                }

                      @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // Only vlog layout has a small view to hit; single layout goes straight to the
                    // base tap handling.
                    if(mModeIndex == PORTRAIT_MODE_INDEX_VLOG) {
                        mUIController.singleTapUpOnPreview();
                        PointF pointF = new PointF(e.getX(), e.getY());
                        Log.v(TAG, "onSingleTapUpPreview location=" + pointF);

                        //单指点击小屏幕，可改变大屏幕和小屏幕的内容
                        if (mIsPointAvailable) {
                            mExtraPreview.exchangeMultiView();
                            // After the swap, the small view is re-clamped at its current center
                            // so it stays inside the available area.
                            float centerX = mExtraPreview.getMVlogSmallViewRect().centerX();
                            float centerY = mExtraPreview.getMVlogSmallViewRect().centerY();
                            PointF curPointF = new PointF(centerX, centerY);
                            adjustAndSetSmallViewCenter(curPointF);
                            return true;
                        }
                    }
                    return processSingleTapUp(e);
                }

                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                    return processScroll(e2, mPos);
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    processLongPress(e);
                }
            };
        }

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            Log.d(TAG, "onSurfaceTextureAvailable");
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            Log.d(TAG, "onSurfaceTextureDestroyed");
            return true;
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            Log.d(TAG, "onSurfaceTextureSizeChanged");
            processSurfaceTextureSizeChanged();
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            // The preview transform is applied once, on the first frame after the state is set,
            // and then the state returns to idle.
            if (mState == CameraModule.ModuleState.UPDATE_TRANSFORM_ON_NEXT_SURFACE_TEXTURE_UPDATE) {
                Log.d(TAG, "onSurfaceTextureUpdated --> updatePreviewTransform");
                onPreviewReady();
                mState = CameraModule.ModuleState.IDLE;
            }
        }
    };

    /**
     * Moves curPointF so that the collision rect centered on it fits inside the available rect,
     * then re-centers the small view rect on it with its size unchanged and stores it. For
     * example, with available left 0, collision width 200 and x 50, 50 - 100 < 0 sets x to 100; a
     * small view width of 180 then gives left 10 and right 190. Because the checks are if/else-if,
     * a collision rect wider than the area is aligned to the left or top edge. Both curPointF and
     * the fetched rect are modified in place.
     */
    protected void adjustAndSetSmallViewCenter(PointF curPointF) {
        RectF availableRect = getAvailableRect();
        RectF smallViewRect = mExtraPreview.getMVlogSmallViewRect();
        /* 将Collision Rect限制在Available Rect内 */
        RectF collisionRect = mExtraPreview.getSmallViewCollisionRect();
        float collisionRectWidth = collisionRect.width();
        float collisionRectHeight = collisionRect.height();

        float smallViewRectWidth = smallViewRect.width();
        float smallViewRectHeight = smallViewRect.height();

        //左边界
        if (curPointF.x - collisionRectWidth/2 < availableRect.left) {
            curPointF.x = availableRect.left + collisionRectWidth/2;
        }
        //右边界
        else if (curPointF.x + collisionRectWidth/2 > availableRect.right) {
            curPointF.x = availableRect.right - collisionRectWidth/2;
        }

        //上边界
        if (curPointF.y - collisionRectHeight/2 < availableRect.top) {
            curPointF.y = availableRect.top + collisionRectHeight/2;
        }
        //下边界
        else if (curPointF.y + collisionRectHeight/2 > availableRect.bottom) {
            curPointF.y = availableRect.bottom - collisionRectHeight/2;
        }

        smallViewRect.set(
                curPointF.x - smallViewRectWidth / 2,
                curPointF.y - smallViewRectHeight / 2,
                curPointF.x + smallViewRectWidth / 2,
                curPointF.y + smallViewRectHeight / 2);
        mExtraPreview.setMVlogSmallViewRect(smallViewRect);
    }

    /**
     * For rotations 0, 90, 180 and 270, left, top and bottom come from the preview area. In
     * landscape the right edge is the bottom bar's left. Otherwise the right edge comes from the
     * preview area, and the bottom is raised by the bottom bar height while recording and the
     * mode selector height when not. Any other rotation gives an empty rect at the origin.
     */
    private RectF getAvailableRect() {
        int displayRotation = mAppController.getOrientationManager().getDisplayOrientation().getDegrees();

        float top, left, bottom, right;

        if (MultiDisplayManager.isLandscapeScreen()) {
            if (displayRotation == 0
                    || displayRotation == 90
                    || displayRotation == 180
                    || displayRotation == 270) {
                left = mPreviewArea.left;
                right = mUIController.getBottomBarRect().left;
                top = mPreviewArea.top;
                bottom = mPreviewArea.bottom;
            } else {
                top = left = bottom = right = 0;
            }
        } else {
            if (displayRotation == 0
                    || displayRotation == 90
                    || displayRotation == 180
                    || displayRotation == 270) {
                left = mPreviewArea.left;
                top = mPreviewArea.top;
                right = mPreviewArea.right;
                bottom = mPreviewArea.bottom - (mIsRecording ? mUIController.getBottomBarRect().height()
                        : mUIController.getModeSelectRect().height());
            } else {
                left = right = top = bottom = 0;
            }
        }
        return new RectF(left, top, right, bottom);
    }

    /**
     * Toggles the selection list. When the list is opened, it is configured with the current
     * layout and recording state.
     */
    private final View.OnClickListener mMultiScreenSelectionListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (!mUI.getMultiScreenListLayout().isShown()) {
                mUI.getMultiScreenListLayout().setVisibility(View.VISIBLE);
                mUI.getMultiScreenListLayout().configViews(mModeIndex,mIsRecording);
                mUIController.updateAllUI(219135);
            } else {
                mUI.getMultiScreenListLayout().setVisibility(View.GONE);
            }
        }
    };

    private final MultiScreenSelectionListLayout.OnMultiScreenSelectedListener
            mMultiScreenSelectedListener = new MultiScreenSelectionListLayout.OnMultiScreenSelectedListener() {
        @Override
        public void onMultiScreenSelected(int modeId) {
            // The layout index is stored first because getInitializeTexAlgoParams reads it when
            // parameters are rebuilt later.
            mModeIndex = modeId;
            if (mModeIndex == PORTRAIT_MODE_INDEX_VLOG) {
                mPreviewParams.vlogAutoFraming = PreviewParams.ON;
            } else {
                mPreviewParams.vlogAutoFraming = PreviewParams.OFF;
            }
            // The updated vlog framing flag reaches the texture algorithm only through this call.
            mTextureManager.updateTexAlgoParams(mPreviewParams);
            mExtraPreview.setMMultiType(modeId);
            mSettingsManager.set("default_scope", "pref_multi_video_type_key",
                    modeId == PORTRAIT_MODE_INDEX_VLOG ? KEY_MULTI_VIDEO_TYPE_VLOG : KEY_MULTI_VIDEO_TYPE_SINGLE);
            // UI specs are reapplied so the controls reflect the new layout.
            mUIController.applyModuleSpecs(getHardwareSpec(), getUISpec());

            mMainHandler.removeCallbacks(mResetFocusRunnable);
            // The focus reset is posted once, and the lock hint for the current facing (exposure
            // for front, focus for back) is hidden.
            mMainHandler.post(mResetFocusRunnable);
            mAppController.getHintManager().hideTopHint(true, (mCameraFacing == OneCamera.Facing.FRONT) ? R.string.str_exposure_lock_tip : R.string.str_focus_lock_tip);
        }
    };

    @Override
    public void onFaceDetected(Face[] faces, Rect activeArray) {
        super.onFaceDetected(faces, activeArray);
        // A null array leaves the face count and regions unchanged. An empty array sets the count
        // to 0 and leaves facesArr as it was.
        if (faces != null) {
            Log.d(TAG, " onFaceDetected faces.length = " + faces.length);
            mPreviewParams.faceNums = faces.length;
            if (faces.length > 0) {
                // Face rects are mapped to the preview buffer using the JPEG rotation and the
                // sensor active-array size.
                int rotation = CameraUtil.getJpegRotation(mParameters.deviceOrientation,
                        mCameraCharacteristics.getSensorOrientation(),mParameters.isFrontCamera);

                Rect rect = mCameraCharacteristics.getSensorInfoActiveArraySize();
                int[] facesDetectRegionArray = CameraUtil.calFaceRegionForALGO(faces, mPreviewBufferWidth, mPreviewBufferHeight, false,
                        rotation, rect.width(), rect.height(), false);
                if (facesDetectRegionArray != null && facesDetectRegionArray.length > 0) {
                    // The copy stops at the shorter of the two arrays. Entries past the copied
                    // count keep their earlier values.
                    for (int i = 0; i < facesDetectRegionArray.length && i < mPreviewParams.facesArr.length; i++) {
                        mPreviewParams.facesArr[i] = facesDetectRegionArray[i];
                    }
                }
            }
        }
    }

    @Override
    public UISpec getUISpec() {
        UISpec uiSpec = new UISpec(mCameraFacing);

        uiSpec.hideModeScroller = mIsRecording;

        // Torch is offered only on a back camera that has flash.
        uiSpec.enableTorch = mCameraCharacteristics.isFlashSupported() && isCameraBackFacing();
        // Zoom is disabled and its switch hidden in this mode.
        uiSpec.disableZoom = true;
        uiSpec.hideZoomSwitch = true;
        uiSpec.hideSettings = mIsRecording;
        uiSpec.hideThumbnail = mIsRecording;
        uiSpec.cameraFacing = mCameraFacing;
        uiSpec.hideModeScroller = mIsRecording;
        // On this platform the camera switch is always hidden; elsewhere it is disabled and hidden
        // while recording.
        if (ApiHelper.IS_LAPIS) {
            uiSpec.hideSwitchCamera = true;
        } else {
            uiSpec.enableSwitchCamera = !mIsRecording;
            uiSpec.hideSwitchCamera = mIsRecording;
            uiSpec.cameraCallback = mCameraCallback;
        }

        return uiSpec;
    }

    @Override
    public HardwareSpec getHardwareSpec() {
        // A new spec object is created on each call. It reads flash support live from the current
        // characteristics and always reports HDR as unsupported.
        return new HardwareSpec() {
            @Override
            public boolean isFrontCameraSupported() {
                return mOneCameraManager.hasCameraFacing(OneCamera.Facing.FRONT);
            }

            @Override
            public boolean isFlashSupported() {
                mCameraCharacteristics.getSupportedHardwareLevel();
                return mCameraCharacteristics.isFlashSupported();
            }

            @Override
            public boolean isHdrSupported() {
                return false;
            }
        };
    }

    @Override
    public BaseModuleUI getUI() {
        return mUI;
    }

    @Override
    public void onPenLongClicked() {
        // Pen long-press switches the camera, except in multi-window mode.
        if (mDisplayManager.getMIsMultiWindow()) {
            return;
        }
        switchCameraForGesture();
    }

}

/*
 * Abstract base for camera capture modules. The constructor fetches shared services, handlers and
 * managers from the app controller once, and the module starts in the INVAILD state and paused.
 * resume registers the module as pen-click and orientation listener, pause removes both, and
 * destroy clears the bottom buttons. UI work goes through the BaseModuleUI that subclasses return
 * from getUI. The class builds effect and watermark algorithm configs and beauty parameters from
 * settings, plays the shutter sound and flash on capture callbacks, and builds click listeners
 * that toggle the beauty, blur and filter slide bars.
 */
package com.syteza.camera.module;

import android.content.Context;
import android.content.Intent;
import android.graphics.RectF;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.syteza.camera.app.AppFeatures;
import com.syteza.camera.app.CameraServices;
import com.syteza.camera.app.IAppController;
import com.syteza.camera.app.ICameraAppUI;
import com.syteza.camera.app.OrientationManager;
import com.syteza.camera.capture.AlgoController;
import com.syteza.camera.capture.data.AlgoConfig;
import com.syteza.camera.capture.data.CaptureType;
import com.syteza.camera.core.R;
import com.syteza.camera.developer.common.ApiHelper;
import com.syteza.camera.developer.debug.Log;
import com.syteza.camera.manager.ButtonManager;
import com.syteza.camera.manager.HintManager;
import com.syteza.camera.manager.MoreSettingsManager;
import com.syteza.camera.manager.MultiDisplayManager;
import com.syteza.camera.manager.SlideManager;
import com.syteza.camera.manager.SurfaceManager;
import com.syteza.camera.one.OneCamera;
import com.syteza.camera.one.OneCameraCharacteristics;
import com.syteza.camera.one.OneCameraManager;
import com.syteza.camera.one.OneCameraOpener;
import com.syteza.camera.renderer.TextureManager;
import com.syteza.camera.renderer.algo.PreviewParams;
import com.syteza.camera.session.CaptureSession;
import com.syteza.camera.settings.SettingsManager;
import com.syteza.camera.util.LenovoPenHelper;
import com.syteza.camera.util.LocationHelper;
import com.syteza.camera.util.Size;

import java.util.ArrayList;
import java.util.List;

public abstract class CameraModule implements ModuleController,
        LenovoPenHelper.LenovoPenClickListener,
        OrientationManager.OnOrientationChangeListener {
    private static final Log.Tag TAG = new Log.Tag("CameraModule");
    protected final IAppController mAppController; // Application level common objects.
    protected final ICameraAppUI mUIController;    // Module level common objects.
    protected final AppCompatActivity mActivity; // The reference of the current activity.
    protected final Context mContext; // The application context, for localized resource access.
    protected final CameraServices mServices;
    protected Handler mMainHandler;
    protected Handler mCameraHandler;
    protected Handler mAuxCameraHandler;
    protected final OrientationManager mOrientationManager;
    protected final SettingsManager mSettingsManager;
    protected final SurfaceManager mSurfaceManager;
    protected final ButtonManager mButtonManager;
    protected final MoreSettingsManager mMoreSettingsManager;
    protected final SlideManager mSlideManager;
    protected final HintManager mHintManager;
    protected MultiDisplayManager mDisplayManager;
    protected static final boolean PAD_COMPATIBLE = AppFeatures.supported(AppFeatures.Feature.ZUI_PAD_COMPATIBLE);

    /**
     * Only IDLE counts as available in isCameraAvailable; the constructor starts the module in
     * INVAILD.
     */
    public enum ModuleState {
        INVAILD,
        IDLE,
        UPDATE_TRANSFORM_ON_NEXT_SURFACE_TEXTURE_UPDATE,
    }

    protected ModuleState mState;
    protected OneCameraManager mOneCameraManager;
    protected boolean mPaused;
    /**
     * Defaults to the back camera, which also decides isMotionPhotoOn and the front flag passed to
     * the beauty-level lookups.
     */
    protected OneCamera.Facing mCameraFacing = OneCamera.Facing.BACK;
    /**
     * Read once when the module is constructed, from the feature table.
     */
    protected boolean mIsYUVPreview = AppFeatures.supported(AppFeatures.Feature.YUV_PREVIEW);
    protected OneCamera mCamera;
    public RectF mPreviewArea;
    protected OneCamera.Parameters mParameters;
    protected PreviewParams mPreviewParams;
    protected AlgoController.Parameters mAlgoParams;
    protected TextureManager mTextureManager;
    protected OneCameraOpener mOneCameraOpener;

    /**
     * Neutral zoom; getDefaultZoomValue also returns 1.0 unless overridden.
     */
    protected float mZoomValue = 1.0f;
    protected float[] mZoomValueList;

    protected float mZoomMaxValue;
    protected float mZoomMinValue;
    /**
     * Divisor that getRealZoom uses for zoom values below 1.0.
     */
    static protected final float ZOOM_RATIO_BASE = 0.6f;
    protected static final float SUPER_ZOOM_IN_VALUE = ZOOM_RATIO_BASE;
    protected static final float MIN_ZOOM_VALUE = 1.0f;
    protected static final float MAX_VIDEO_ZOOM_BACK = 5.0f;
    protected boolean mShowTvMiddleOnly = false;
    protected int CROP_EDGE_HEIGHT = 18;

    protected static final float DEFAULT_ZOOM_VALUE = 1.0f;

    protected static final float DEFAULT_TWO_ZOOM_VALUE = 2.0f;

    protected int mPreviewBufferWidth;
    protected int mPreviewBufferHeight;
    protected OneCameraCharacteristics mCameraCharacteristics;
    protected Size mPictureSize;
    protected boolean mBackPressed;

    /**
     * Leaves mState as INVAILD and mPaused as true; subclasses are expected to move them on, since
     * isCameraAvailable and the click callbacks check them.
     */
    public CameraModule(IAppController app, ICameraAppUI ui) {
        mState = ModuleState.INVAILD;
        mPaused = true;
        mAppController = app;
        mUIController = ui;
        mActivity = app.getActivity();
        mContext = app.getAndroidContext();
        mServices = app.getServices();
        mMainHandler = app.getUiHandler();
        mCameraHandler = app.getCameraHandler();
        mAuxCameraHandler = app.getAuxCameraHandler();
        mOrientationManager = app.getOrientationManager();
        mSettingsManager = app.getSettingsManager();
        mSurfaceManager = app.getSurfaceManager();
        mButtonManager = app.getButtonManager();
        mMoreSettingsManager = app.getMoreSettingsManager();
        mSlideManager = app.getSlideManager();
        mHintManager = app.getHintManager();
        mDisplayManager = app.getDisplayManager();
    }

    abstract public BaseModuleUI getUI();

    public void setFrontLightMode(boolean isFrontLight) {
        getUI().setFrontLightMode(isFrontLight);
    }

    public abstract void openCamera();

    public abstract boolean closeCamera(boolean sync);

    /**
     * Non-blocking close; it delegates with sync set to false.
     */
    public void closeCamera() {
        closeCamera(false);
    }

    /**
     * Values of 1.0 or more pass through; smaller ones are scaled by 1 / 0.6, so 0.6 maps to 1.0
     * and 0.3 maps to 0.5.
     */
    protected float getRealZoom(float zoom) {
        if (zoom >= 1.0f) {
            return zoom;
        }
        return zoom / ZOOM_RATIO_BASE;
    }

    public int getNextMode() {
        return -1;
    }

    /**
     * Ready only while the main camera is not held by the shared open/close lock.
     */
    public boolean isAllCamerasReady() {
        return !OpenCameraCloseLock.INSTANCE.isMainCameraLocked();
    }

    @Deprecated
    public abstract boolean onKeyUp(int keyCode, KeyEvent event);

    @Deprecated
    public abstract boolean onKeyDown(int keyCode, KeyEvent event);

    @Deprecated
    public void onSingleTapUp(View view, int x, int y) {
    }

    @Override
    public void onPreviewVisibilityChanged(int visibility) {
    }

    public void onAIStatusChanged(int status) {
    }

    public void onActionUp() {
    }

    public OneCamera.Facing getCameraFacing() {
        return mCameraFacing;
    }

    public boolean switchCameraForGesture() {
        return false;
    }

    public void onStorageUpdate(long leftSpaceLowSize) {
    }

    public boolean hasUnfinishedCapture() {
        return false;
    }

    public void onSDCardUnMounted() {
    }

    public boolean isVideoMode() {
        return false;
    }

    public int getMeisheRenderMode() {
        return 0;
    }

    public void showStickerView() {
    }

    public void hideStickerView() {
    }

    public boolean isStickerOn() {
        return false;
    }

    @Override
    public boolean isRecording() {
        return false;
    }

    public abstract String getPeekAccessibilityString();

    @Override
    public void resume() {
        // Logs the module transition, then registers this module as the pen-click listener and as
        // an orientation listener; pause undoes both.
        Log.d(TAG, "module from " + mAppController.getLastModuleIndex() + " to " +
                mAppController.getCurrentModuleIndex());
        LenovoPenHelper.setLenovoPenClickListener(this);
        mAppController.getOrientationManager().addOnOrientationChangeListener(this);
    }

    @Override
    public void pause() {
        // Passing null clears the pen-click listener that resume set.
        LenovoPenHelper.setLenovoPenClickListener(null);
        mAppController.getOrientationManager().removeOnOrientationChangeListener(this);
    }

    @Override
    public void destroy() {
        mButtonManager.removeAllBottomButton();
    }

    /**
     * Records whether back may proceed, i.e. no capture is unfinished.
     *
     * @return true if the back press is consumed because a capture is still unfinished.
     */
    @Override
    public boolean onBackPressed() {
        // For example, with a capture still unfinished mBackPressed becomes false and the method
        // returns true, so the back press is consumed.
        mBackPressed = !hasUnfinishedCapture();
        return !mBackPressed;
    }

    /**
     * @param isInMultiWindowMode true if current activity entered multi-window mode,
     *                            otherwise false.
     */
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
    }

    /**
     * Stores the new device orientation in the camera parameters.
     *
     * @param orientation the new device orientation.
     */
    public void onDeviceOrientationChanged(OrientationManager orientationManager,
                                           OrientationManager.DeviceOrientation orientation) {
        // Stays a no-op until a subclass has created mParameters.
        if (mParameters != null) {
            mParameters.deviceOrientation = orientation.getDegrees();
        }
    }

    public void loadCustomBottomBar() {
        BaseModuleUI ui = getUI();
        if (ui != null) {
            ui.loadCustomBottomBar();
        }
    }

    public void initializeCustomBottomBar() {
        BaseModuleUI ui = getUI();
        if (ui != null) {
            ui.initializeCustomBottomBar();
        }
    }

    @Override
    public void onOrientationChanged(OrientationManager orientationManager, OrientationManager.DeviceOrientation orientation) {
        BaseModuleUI ui = getUI();
        if (ui != null) {
            ui.onOrientationChanged(orientation.getDegrees());
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onUserInteraction() {
        // Passes false to keepActivityScreenOn on every user interaction.
        mAppController.keepActivityScreenOn(false);
    }

    @Override
    public void onPenClicked() {
    }

    @Override
    public void onPenLongClicked() {
    }

    @Override
    public void onShutterButtonLongPressed() {
    }

    protected void onCameraOpened() {
    }

    protected void takePictureNow() {
    }

    public void onInUseViewClicked() {
    }

    public String getVideoWatermarkType() {
        return mSettingsManager.getString("default_scope", "pref_camera_watermark");
    }

    public void setEffectIdAlgoConfig(AlgoController.Parameters algoParams) {
        // The filter is marked as needed only for an index above 0; the default index of 0 leaves
        // it off.
        int type = mSettingsManager.getInteger(mAppController.getModuleScope(), "pref_effect_index", 0);
        algoParams.effectfiler = new AlgoConfig(true, type > 0, type, CaptureType.PROCESS_DEFAULT);
    }

    public void setWatermarkAlgoConfig(AlgoController.Parameters algoParams) {
        String offValue = mContext.getResources().getString(R.string.watermark_type_off_value);
        // Motion photo and the isPrcCommercial case force the off value regardless of the stored
        // watermark setting.
        String watermarkValue = (isMotionPhotoOn() || ApiHelper.isPrcCommercial()) ? offValue : mSettingsManager.getString("default_scope", "pref_camera_watermark");
        boolean need = !watermarkValue.equals(offValue);
        // Reads mParameters.processType, so mParameters must be set before this is called.
        algoParams.watermark = new AlgoConfig(true, need, watermarkValue, mParameters.processType);
    }

    protected boolean isMotionPhotoOn() {
        // True only for the back camera with the setting exactly "on"; a missing value falls back
        // to "off".
        return (mCameraFacing == OneCamera.Facing.BACK)
                && "on".equals(mSettingsManager.getString("default_scope", "pref_live_photos_key", "off"));
    }

    public int getFrontLight() {
        // Stops the front-light animation only when the texture manager exists and front light is
        // on.
        if (mUIController != null && mUIController.getTextureManager() != null
                && mAppController.getSlideManager().isFrontLightOn()) {
            mUIController.getTextureManager().stopFrontLightAnim();
        }
        // Returns the same constant on every call, whatever the branch above did.
        return 25089;
    }

    protected PreviewParams getInitializeTexAlgoParams() {
        PreviewParams previewParams;
        previewParams = new PreviewParams();
        // Takes the orientation at the time of the call; later rotations do not update this
        // object.
        previewParams.orientation = mOrientationManager.getDeviceOrientation().getDegrees();
        if (AppFeatures.supported(AppFeatures.Feature.MEISHE_BEAUTY)) {
            previewParams.meisheBeautyParams = getPreviewBeautyParameters(getBeautyScope());
        }
        return previewParams;
    }

    /**
     * Reads the same settings keys as getOneCameraBeautyParameters but fills the preview-side
     * type; keep the two in step when adding a level. On/off settings become level 1 or 0.
     */
    public PreviewParams.MeisheBeautyParams getPreviewBeautyParameters(String scope) {
        PreviewParams.MeisheBeautyParams pparams = new PreviewParams.MeisheBeautyParams();
        boolean isFrontCamera = (mCameraFacing == OneCamera.Facing.FRONT) ? true : false;
        pparams.getBeautyOn().setLevel(mSettingsManager.isBeautyFaceOn(scope) ? 1 : 0);
        pparams.getSkinningLevel().setLevel(mSettingsManager.getBeautyLevel(scope, "pref_beauty_skinning_level", isFrontCamera));
        pparams.getWhiteLevel().setLevel(mSettingsManager.getBeautyLevel(scope, "pref_beauty_white_level", isFrontCamera));
        pparams.getThinFaceLevel().setLevel(mSettingsManager.getBeautyLevel(scope, "pref_beauty_face_thin_level", isFrontCamera));
        pparams.getBigEyeLevel().setLevel(mSettingsManager.getBeautyLevel(scope, "pref_beauty_big_eye_level", isFrontCamera));
        pparams.getBeautyAIOn().setLevel(mSettingsManager.isBeautyAIOn(scope) ? 1 : 0);
        pparams.getHairLineLevel().setLevel(mSettingsManager.getBeautyLevel(scope, "pref_beauty_hair_line_level", isFrontCamera));
        pparams.getSebumClearLevel().setLevel(mSettingsManager.getBeautyLevel(scope, "pref_beauty_sebum_clear_level", isFrontCamera));
        pparams.getSkinningProtectOn().setLevel(mSettingsManager.isSkinningProtectOn() ? 1 : 0);
        return pparams;
    }

    /**
     * Camera-side mirror of getPreviewBeautyParameters, writing plain fields instead of level
     * setters.
     */
    public OneCamera.MeisheBeautyParams getOneCameraBeautyParameters(String scope) {
        OneCamera.MeisheBeautyParams pparams = new OneCamera.MeisheBeautyParams();
        boolean isFrontCamera = (mCameraFacing == OneCamera.Facing.FRONT) ? true : false;
        pparams.beautyOn = (mSettingsManager.isBeautyFaceOn(scope) ? 1 : 0);
        pparams.skinningLevel = mSettingsManager.getBeautyLevel(scope, "pref_beauty_skinning_level", isFrontCamera);
        pparams.whiteLevel = mSettingsManager.getBeautyLevel(scope, "pref_beauty_white_level", isFrontCamera);
        pparams.thinFaceLevel = mSettingsManager.getBeautyLevel(scope, "pref_beauty_face_thin_level", isFrontCamera);
        pparams.bigEyeLevel = mSettingsManager.getBeautyLevel(scope, "pref_beauty_big_eye_level", isFrontCamera);
        pparams.beautyAIOn = (mSettingsManager.isBeautyAIOn(scope) ? 1 : 0);
        pparams.hairLineLevel = mSettingsManager.getBeautyLevel(scope, "pref_beauty_hair_line_level", isFrontCamera);
        pparams.sebumClearLevel = mSettingsManager.getBeautyLevel(scope, "pref_beauty_sebum_clear_level", isFrontCamera);
        pparams.skinningProtectOn = mSettingsManager.isSkinningProtectOn() ? 1 : 0;
        return pparams;
    }

    public void onPictureStart(CaptureSession session) {
        // The flash animation is skipped while the display manager is in its extended mode.
        if (!mDisplayManager.getMIsExtMode()) {
            mUIController.startFlashAnimation(true);
        }
        // No sound while a snapshot is taken during recording; otherwise a forced shutter sound
        // takes priority over the user's sound setting.
        if (!mUIController.isRecordingSnapshot()) {
            if (ApiHelper.isForceCameraSound()) {
                mAppController.getSoundPlayer().playForceShutterSound();
            } else if (mSettingsManager.getBoolean("default_scope", "pref_camera_sound_key")) {
                mAppController.getSoundPlayer().playShutterSound();
            }
        }
    }

    public void onPictureTaken(CaptureSession session) {
        // Only normal-mode captures stop the shutter animation when the picture arrives.
        if (session.getCaptureMode() == CaptureType.NORMAL_CAPTURE_MODE) {
            animationShutterButtonStop();
        }
    }

    public void onPictureFail(CaptureSession session) {
        // On failure every mode except quick capture stops the animation.
        if (session.getCaptureMode() != CaptureType.QUICK_CAPTURE_MODE) {
            animationShutterButtonStop();
        }
    }

    public void onSessionDone(CaptureSession captureSession) {
        // Full-mode sessions stop the animation when done, except while module index 24 is
        // current.
        if (captureSession.getCaptureMode() == CaptureType.FULL_CAPTURE_MODE && mAppController.getCurrentModuleIndex() != 24) {
            animationShutterButtonStop();
        }
    }

    public void onSessionProgress(CaptureSession captureSession) {
    }

    /**
     * Stops the shutter button animation; subclasses override it.
     */
    protected void animationShutterButtonStop() {
    }

    protected void animationShutterButtonStart() {
        mUIController.animateBottomBarToCaptureStart();
    }

    protected boolean isCameraAvailable() {
        Log.d(TAG, "isCameraAvailable:" + mState);
        // Any state other than IDLE, including the initial INVAILD, reports the camera as
        // unavailable.
        return mState == ModuleState.IDLE;
    }

    protected float getDefaultZoomValue() {
        return DEFAULT_ZOOM_VALUE;
    }

    protected boolean needReduceCaptureLimit() {
        return false;
    }

    public String getMainCameraScope() {
        // Scope comes from the first camera matching the current facing, so mOneCameraManager must
        // be set first.
        return SettingsManager.getCameraSettingScope(
                mOneCameraManager.findFirstCameraFacing(mCameraFacing).getValue());
    }

    public String getBeautyScope() {
        return getMainCameraScope();
    }

    public void onPreviewReady() {
        Log.i(TAG, "onPreviewReady");
        // Interaction is unlocked only when no capture is pending and the module is not paused,
        // and that work is posted to the UI handler.
        if (!hasUnfinishedCapture() && !mPaused) {
            mMainHandler.post(() -> {
                // Unlock UI.
                mUIController.setDisableAllUserInteractions(false);
                mUIController.setDisableShutterAllUserInteractions(false);
                mUIController.setDisableModeScrollerAction(false);
                mUIController.setDisableSnapShotAction(false);
            });
        }
        // Runs on the calling thread in every case, even when the unlock above is skipped.
        mUIController.hideBlurPreview();
    }

    protected View.OnClickListener getGlorifyMagicStickCallback() {
        return v -> glorifyMagicStickClick();
    }

    protected void glorifyMagicStickClick() {
        mUIController.setGlorifyTabVisibility(true);
        if (AppFeatures.supported(AppFeatures.Feature.ZUI_PAD_COMPATIBLE)) {
            // The pad-compatible layout uses slide bar 8 for beauty; other devices use 3.
            showBeautyView(false, 8);
        } else {
            showBeautyView(false, 3);
        }
        mUIController.updateAllUI(37702);
    }

    protected void initEffectValue() {
        mUIController.getEffectFilterUIHelper().initEffectId();
    }

    protected Location getCurrentLocation() {
        return LocationHelper.Companion.getInstance().getCurrentLocation();
    }

    /**
     * Toggles the effect filter; while front light is on, slide bar 2 is hidden while the filter
     * shows and shown again once it hides.
     */
    protected View.OnClickListener getEffectFilterCallback() {
        return view -> {
            // Ignore clicks while paused.
            if (mPaused)
                return;
            if (mUIController.getEffectFilterUIHelper().isEffectFilterShown()) {
                mUIController.getEffectFilterUIHelper().hideEffectUi();
                if (mSlideManager.isFrontLightOn()) {
                    mSlideManager.showSlideBar(2, false);
                }
            } else {
                mUIController.getEffectFilterUIHelper().showEffectUi();
                // The updateAllUI flag differs between pad-compatible and other layouts.
                int flag = PAD_COMPATIBLE ? 37576 : 37582;
                mUIController.updateAllUI(flag);
                if (mSlideManager.isFrontLightOn()) {
                    mSlideManager.hideSlideBar(2, false);
                }
            }

        };
    }

    /**
     * Acts as a toggle. If the requested bar is showing it is hidden only on pad layouts, the
     * front-light bar returns and both beauty hints are cleared; if bar 5 is showing only bar 5
     * closes; otherwise the requested bar opens and bar 9 closes. geusToRotate reaches only the
     * hide calls.
     */
    public void showBeautyView(boolean geusToRotate, int typeBeauty) {
        mSlideManager.initializeSlideBar(typeBeauty);
        if (mSlideManager.isShown(typeBeauty)) {
            if (PAD_COMPATIBLE) {
                mSlideManager.hideSlideBar(typeBeauty, geusToRotate);
            }
            if (mSlideManager.isFrontLightOn()) {
                mSlideManager.showSlideBar(2, false);
            }
            mHintManager.hideTopHint(R.string.beauty_face_button_on_desc);
            mHintManager.hideTopHint(R.string.beauty_face_button_off_desc);
        } else if (mSlideManager.isShown(5)) {
            mSlideManager.hideSlideBar(5, geusToRotate);
        } else {
            mSlideManager.showSlideBar(typeBeauty, false);
            mSlideManager.hideSlideBar(9, false);
            // On pad layouts the front-light bar gives way to the beauty bar.
            if (mSlideManager.isFrontLightOn() && PAD_COMPATIBLE) {
                mSlideManager.hideSlideBar(2, false);
            }
        }
    }

    /**
     * Plain toggle of the requested bar, swapping it with front-light bar 2 when front light is
     * on.
     */
    public void showBlurView(boolean geusToRotate, int typeBeauty) {
        mSlideManager.initializeSlideBar(typeBeauty);
        if (mSlideManager.isShown(typeBeauty)) {
            mSlideManager.hideSlideBar(typeBeauty, geusToRotate);
            if (mSlideManager.isFrontLightOn()) {
                mSlideManager.showSlideBar(2, false);
            }
        } else {
            mSlideManager.showSlideBar(typeBeauty, false);
            if (mSlideManager.isFrontLightOn()) {
                mSlideManager.hideSlideBar(2, false);
            }
        }
    }

    public View.OnClickListener getBeautyFaceCallback() {
        return view -> {
            // Ignore clicks while paused.
            if (mPaused)
                return;
            // Bar 4, which getBlurLevelCallback opens, is closed first so it does not overlap the
            // beauty bar.
            mSlideManager.hideSlideBar(4, false);
            int flag = PAD_COMPATIBLE ? 37824 : 37830;

            mUIController.updateAllUI(flag);
            mUIController.showZoomView(true);
            if (AppFeatures.supported(AppFeatures.Feature.ZUI_PAD_COMPATIBLE)) {
                showBeautyView(false, 8);
            } else {
                showBeautyView(false, 3);
            }
        };
    }

    public View.OnClickListener getVideoBeautyFaceCallback() {
        return view -> {
            // Ignore clicks while paused.
            if (mPaused)
                return;
            mSlideManager.hideSlideBar(4, false);

            int flag = PAD_COMPATIBLE ? 37824 : 37830;

            mUIController.updateAllUI(flag);
            mUIController.showZoomView(true);
            if (AppFeatures.supported(AppFeatures.Feature.ZUI_PAD_COMPATIBLE)) {
                showBeautyView(false, 8);
            } else {
                // Same as getBeautyFaceCallback except that non-pad devices open bar 7 instead of
                // 3.
                showBeautyView(false, 7);
            }
        };
    }

    public View.OnClickListener getBlurLevelCallback() {
        return view -> {
            // Ignore clicks while paused.
            if (mPaused)
                return;
            // Closes the beauty bar for this layout (8 on pad, 3 otherwise) before toggling blur
            // bar 4.
            if (AppFeatures.supported(AppFeatures.Feature.ZUI_PAD_COMPATIBLE)) {
                mSlideManager.hideSlideBar(8, false);
            } else {
                mSlideManager.hideSlideBar(3, false);
            }
            int flag = PAD_COMPATIBLE ? 37824 : 37830;

            mUIController.updateAllUI(flag);
            mUIController.showZoomView(true);
            showBlurView(false, 4);
        };
    }

    private boolean isMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    /**
     * On the main thread the runnable runs at once; from any other thread it is posted, so the
     * caller returns before it runs.
     */
    protected void runInMainThread(Runnable runnable) {
        if (isMainThread()) {
            runnable.run();
        } else {
            mMainHandler.post(runnable);
        }
    }

    public List<View.OnClickListener> getGlorifyTabListeners(int type) {
        View.OnClickListener magicStickListener = v -> {
            if (AppFeatures.supported(AppFeatures.Feature.ZUI_PAD_COMPATIBLE)) {
                showBeautyView(false, 8);
            } else {
                showBeautyView(false, 3);
            }
            mUIController.updateAllUI(768);
        };
        View.OnClickListener FilterListener = v -> {
            // Unlike getEffectFilterCallback, this listener only opens the filter and never closes
            // it.
            if (mUIController.getEffectFilterUIHelper().isEffectFilterShown()) {
                return;
            }
            mUIController.getEffectFilterUIHelper().showEffectUi();
            mUIController.updateAllUI(520);
        };
        View.OnClickListener stickerListener = v -> {
            showStickerView();
            mUIController.updateAllUI(264);
        };
        List<View.OnClickListener> listeners = new ArrayList<>();
        // Type 0 gives the stick and filter listeners, type 1 adds the sticker listener third, and
        // any other type gives an empty list.
        if (type == 0) {
            listeners.add(magicStickListener);
            listeners.add(FilterListener);
        } else if (type == 1) {
            listeners.add(magicStickListener);
            listeners.add(FilterListener);
            listeners.add(stickerListener);
        }
        return listeners;
    }
}

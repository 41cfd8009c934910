/*
 * Runs a second, auxiliary camera next to the main camera of a video module, keeping per-camera
 * arrays indexed by numeric camera id and sized by the device's camera count. init builds those
 * arrays, the shared state object and one opener per slot. openCamera opens the main camera on the
 * open/close thread and may then open the first aux id, whose open callback prepares the camera
 * against mSharedData, sets picture and preview sizes and starts preview. A semaphore is taken
 * before each aux open or preview start and released from the open or preview callbacks;
 * closeAuxCamera takes it again to tear the aux cameras down. Focus, capture, zoom and parameter
 * calls are routed to the main or the current aux camera by mSharedData.activeIdForPreview.
 */
package com.syteza.camera.module;

import android.hardware.camera2.CameraCharacteristics;
import android.os.Handler;

import com.syteza.camera.app.AppFeatures;
import com.syteza.camera.app.CameraDeviceInfo;
import com.syteza.camera.app.IAppController;
import com.syteza.camera.app.ICameraAppUI;
import com.syteza.camera.app.OrientationManager;
import com.syteza.camera.capture.AlgoController;
import com.syteza.camera.capture.data.SequenceFrame;
import com.syteza.camera.data.MediaStoreUtilKt;
import com.syteza.camera.developer.DeveloperKeys;
import com.syteza.camera.developer.debug.AlgorithmDebugHelper;
import com.syteza.camera.developer.debug.Log;
import com.syteza.camera.device.ActiveCameraDeviceTracker;
import com.syteza.camera.device.CameraId;
import com.syteza.camera.exception.FatalErrorHandler;
import com.syteza.camera.one.OneCamera;
import com.syteza.camera.one.OneCameraAccessException;
import com.syteza.camera.one.OneCameraCharacteristics;
import com.syteza.camera.one.OneCameraException;
import com.syteza.camera.one.OneCameraModule;
import com.syteza.camera.one.OneCameraOpener;
import com.syteza.camera.one.camera2proxy.AndroidCameraDeviceProxy;
import com.syteza.camera.one.v2.VideoOneCameraImpl;
import com.syteza.camera.session.CaptureSession;
import com.syteza.camera.settings.ResolutionUtil;
import com.syteza.camera.stats.profiler.Profile;
import com.syteza.camera.util.Size;
import com.syteza.camera.video.MediaEncodeBase;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

/**
 * 分屏 视频基类
 */

public abstract class MultiBaseVideoModule extends BaseVideoModule {

    private static final Log.Tag TAG = new Log.Tag("MultiBaseVideoModule");

    /**
     * Guards aux open, preview start and close; it is acquired through this field but released
     * through OpenCameraCloseLock.INSTANCE.releaseAuxCameraLock(), often from a callback on
     * another thread, so every acquiring path must reach one of those release calls or later opens
     * will time out.
     */
    protected final Semaphore mAuxCameraOpenCloseLock = OpenCameraCloseLock.INSTANCE.getAuxCamera();
    /**
     * Set to true by closeAuxCamera and back to false when an aux camera finishes opening.
     */
    protected boolean mSecondPreviewStoped = false;
    /**
     * Index into mAuxCameras, mAuxParameters and mAuxCamerasCharacteristics for the aux camera
     * that focus, zoom, capture and parameter updates act on; it starts at 0 and is moved by the
     * open and config paths.
     */
    protected int mCurrentAuxCameraId = 0;
    /**
     * When false, openCamera opens only the main camera even if optical zoom is enabled.
     */
    protected boolean mCameraOpendSimulNeeded = true;
    protected boolean mBlockFirstFrame;
    protected boolean mIsMainCameraReady;
    protected CameraId mTargetCameraId;
    /**
     * Slot i holds the open aux camera whose id is i, or null; slots are cleared on close and on
     * open failure.
     */
    protected VideoOneCameraImpl[] mAuxCameras;
    protected OneCameraCharacteristics[] mAuxCamerasCharacteristics;
    protected OneCameraOpener[] mAuxOneCameraOpeners;
    protected int mMainCameraId;
    /**
     * One open, config and close task per camera slot, built in initAuxRunnables so they can be
     * posted by camera index.
     */
    protected Runnable[] mAuxCameraOpenRunnable;
    protected Runnable[] mAuxCameraConfigRunnable;
    protected Runnable[] mAuxCameraCloseRunnable;
    protected OneCamera.AuxParameters[] mAuxParameters;
    /**
     * Shared with every prepared camera; cameraStates holds one int per camera slot, and the
     * change callback is installed here so camera switches reach mCameraChangeCallback.
     */
    protected OneCamera.SharedData mSharedData;
    protected OneCamera.Facing mSecondCameraFacing;
    public int mStickerId;
    public MultiBaseVideoModule(IAppController app, ICameraAppUI uiController) {
        super(app, uiController);
    }

    @Override
    public void init(boolean initCameraMangager) {
        // Every per-camera array is sized by this count, so any camera id later used as an index
        // must parse to a value below it.
        int camNum = CameraDeviceInfo.getInstance().getNumberOfCameras();
        mAuxCameras = new VideoOneCameraImpl[camNum];
        mSharedData = new OneCamera.SharedData();
        mSharedData.cameraStates = new int[camNum];
        mSharedData.captureStart = new boolean[camNum];
        // mSharedData is fully built before super.init runs.
        mSharedData.callback = mCameraChangeCallback;
        super.init(initCameraMangager);
        initAuxRunnables(camNum);

        mAuxOneCameraOpeners = new OneCameraOpener[camNum];
        for (int i = 0; i < camNum; i++) {
            // If one opener cannot be created, the loop stops and the remaining slots stay null;
            // openAuxCameraAndStartPreview later sees the null opener and reports a camera access
            // failure instead of opening.
            try {
                mAuxOneCameraOpeners[i] = OneCameraModule.provideOneCameraOpener(ActiveCameraDeviceTracker.instance());
            } catch (OneCameraException e) {
                Log.e(TAG, "Creating camera manager failed.", e);
                mAppController.getFatalErrorHandler().onGenericCameraAccessFailure();
                break;
            }
        }
        mAuxParameters = new OneCamera.AuxParameters[camNum];
    }

    private void initAuxRunnables(int camNum) {
        mAuxCameraOpenRunnable = new Runnable[camNum];
        mAuxCameraCloseRunnable = new Runnable[camNum];
        mAuxCameraConfigRunnable = new Runnable[camNum];

        for (int i = 0; i < camNum; i++) {
            final int cameraId = i;
            // Opens only when the slot has no camera or its state is 0; a slot in any other state
            // with a live camera is left as is.
            mAuxCameraOpenRunnable[i] = () -> {
                if (mAuxCameras[cameraId] == null
                        || mSharedData.cameraStates[cameraId] == 0) {
                    openAuxCameraAndStartPreview(cameraId);
                }
            };

            mAuxCameraCloseRunnable[i] = () -> {
                if (mAuxCameras[cameraId] == null) {
                    return;
                }
                // Makes the close idempotent: the state is set to 7 before closing, so a second
                // run for the same slot returns here without closing again.
                if (mSharedData.cameraStates[cameraId] == 7) {
                    return;
                }
                mSharedData.cameraStates[cameraId] = 7;

                mAuxCameras[cameraId].close();
                mAuxCameras[cameraId] = null;
                Log.d(TAG, "closeCamera: " + cameraId);
            };

            // Runs only for a camera that has reached state 2 in onCameraOpened; it makes that
            // camera current and restarts its preview under the lock.
            mAuxCameraConfigRunnable[i] = () -> {
                if (mAuxCameras[cameraId] == null
                        || mSharedData.cameraStates[cameraId] != 2) {
                    return;
                }
                Log.d(TAG, "mAuxCameraConfigRunnable : " + cameraId);
                mCurrentAuxCameraId = cameraId;
                startAuxPreviewWithLock(mAuxCameras[cameraId]);
                Log.d(TAG, "startPreview: " + cameraId);
            };
        }
    }

    @Override
    public void pause() {
        // The main-ready flag is cleared and every aux parameter set is marked not ready before
        // the base pause runs.
        mIsMainCameraReady = false;
        // When the camera must close after pause, the current aux camera's frames are blocked in
        // the texture manager so its stream stops rendering.
        if (mAppController.getNeedCloseAfterPause()
                && mAuxCameras[mCurrentAuxCameraId] != null) {
            mTextureManager.blockFrame(mAuxCameras[mCurrentAuxCameraId].getCameraId(), true);
        }
        for (OneCamera.AuxParameters c : mAuxParameters) {
            if (c != null) {
                c.cameraReady(false);
            }
        }
        super.pause();
    }

    @Override
    protected boolean updateCameraCharacteristics() {
        super.updateCameraCharacteristics();
        // For a front main camera, the aux characteristics are not refreshed and only the main
        // characteristics decide the result.
        if (mCameraFacing == OneCamera.Facing.FRONT) {
            Log.i(TAG, "No need update second camera characteristics.");
            return mCameraCharacteristics != null;
        }
        try {
            boolean hasAuxCharacteristics = true;
            // A null id array leaves hasAuxCharacteristics true, so the result then depends only
            // on the main characteristics.
            CameraId[] auxCameraIds = getAuxCameraIds();
            if (auxCameraIds != null) {
                mAuxCamerasCharacteristics = new OneCameraCharacteristics[mAuxCameras.length];
                for (CameraId id : auxCameraIds) {
                    if (id.getValue() != null) {
                        // Each id value is parsed as the array index; for example id "2" stores
                        // its characteristics in slot 2, so a non-numeric id or one not below the
                        // camera count throws rather than returning false.
                        int camId = Integer.parseInt(id.getValue());
                        mAuxCamerasCharacteristics[camId] = mOneCameraManager.getOneCameraCharacteristics(id);
                        // A missing value or missing characteristics for any aux id stops the loop
                        // and makes the whole update report failure.
                        if (mAuxCamerasCharacteristics[camId] == null) {
                            hasAuxCharacteristics = false;
                            break;
                        }
                    } else {
                        hasAuxCharacteristics = false;
                        break;
                    }
                }
            }
            return (mCameraCharacteristics != null) && hasAuxCharacteristics;

        } catch (OneCameraAccessException ex) {
            // Access failures are reported to the fatal error handler and also return false.
            mAppController.getFatalErrorHandler().onGenericCameraAccessFailure();
            return false;
        }
    }

    @Override
    public void openCamera() {
        // Opening is skipped while paused or while a close after pause is pending.
        if (mPaused || mAppController.getNeedCloseAfterPause()) {
            // Wait for capture finish.
            Log.d(TAG, "wait last capture finish");
            return;
        }
        Log.d(TAG, "openCamera");
        // The main camera opens first on the open/close thread, and optical zoom is decided
        // afterwards from the feature flag and isAuxCameraAvailable.
        mAppController.getCameraOpenCloseThread().execute(() -> {
            openCameraAndStartPreview();
            mOpticalZoomEnable = AppFeatures.supported(AppFeatures.Feature.SUPER_ZOOM_IN) && isAuxCameraAvailable();
            if (mOpticalZoomEnable && mCameraOpendSimulNeeded) {
                CameraId[] auxCameraIds = getAuxCameraIds();
                if (auxCameraIds != null) {
                    // Only the first aux id is opened here; others are opened later through
                    // mAuxCameraOpenRunnable.
                    openAuxCameraAndStartPreview(Integer.parseInt(auxCameraIds[0].getValue()));
                }
            }
        });
    }

    protected abstract CameraId[] getAuxCameraIds();

    /**
     * By default the aux camera is used only when the main camera faces back.
     */
    protected boolean isAuxCameraAvailable() {
        return isCameraBackFacing();
    }

    /**
     * Needs the aux picture size to be set first, as updateAuxPictureAndPreviewSize does; for
     * example a 4000x2250 picture gives a ratio of about 1.78.
     */
    protected void updateAuxPreviewBufferDimension(final OneCamera camera) {
        Size auxPictureSize = mAuxParameters[camera.getCameraId()].getPictureSize();
        float pictureAspectRatio = (float) auxPictureSize.width() / auxPictureSize.height();
        Size previewSize;
        Size optimalSize = null;
        // The feature flag takes priority over the record source and video quality branches, and
        // asks for the aux camera's size closest to 3840x2160.
        if (AppFeatures.supported(AppFeatures.Feature.INCEPTION_TEMP)) {
            optimalSize = ResolutionUtil
                    .getOptimalVideoPreviewSize(mAuxCamerasCharacteristics[camera.getCameraId()]
                                    .getSupportedPreviewSizes(),
                            new Size(3840, 2160), 0.02d);
        } else if (mRecordSource == OneCamera.RecordSource.CAMERA
                && (mVideoQuality == 8
                || mVideoQuality == 13)) {
            optimalSize = ResolutionUtil
                    .getOptimalPreviewSize(mCameraCharacteristics.getSupportedPreviewSizes(), pictureAspectRatio, null);
        } else if (mRecordSource == OneCamera.RecordSource.CAMERA
                && (mVideoQuality == 5)) {
            optimalSize = ResolutionUtil
                    .getOptimalPreviewSize(mCameraCharacteristics.getSupportedPreviewSizes(), pictureAspectRatio, null, 1080);
        } else {
            // Default case: the aux preview size nearest the recording profile's frame size.
            optimalSize = ResolutionUtil
                    .getOptimalVideoPreviewSize(mAuxCamerasCharacteristics[camera.getCameraId()]
                                    .getSupportedPreviewSizes(),
                            new Size(mProfile.videoFrameWidth, mProfile.videoFrameHeight), 0.02d);
        }
        if (optimalSize != null) {
            previewSize = optimalSize;
        } else {
            // This should never happen.
            previewSize = new Size(1920, 1080);
            Log.e(TAG, "This should never happen, please check!!");
        }

        // The chosen size goes both into the aux parameters and into the texture manager's input
        // size for that camera id, so the two stay in step.
        mAuxParameters[camera.getCameraId()].previewSize(previewSize);

        Log.d(TAG, "previewSize for " + camera.getCameraId() + " = " + previewSize);
        mTextureManager.updateInputSize(camera.getCameraId(), previewSize.width(), previewSize.height());
    }

    /**
     * Runs when the active camera changes; the work is delayed 200 ms on the main handler and is
     * dropped if the module has paused by then, in which case mIsDuringCameraChange is not
     * cleared.
     */
    protected OneCamera.SharedData.CameraChangedCallback mCameraChangeCallback = (activeId) -> {
        mMainHandler.postDelayed(() -> {
            if (mPaused) {
                return;
            }
            mTextureManager.setActiveCameraId(true, activeId);
            mTextureManager.requestTextureRender();
            // When recording straight from the camera, only the encoder bound to the new active
            // camera id is marked active.
            if (mRecordSource == OneCamera.RecordSource.CAMERA && mVideoRecorders != null) {
                for (MediaEncodeBase mediaEncodeBase : mVideoRecorders) {
                    mediaEncodeBase.setMActive(mediaEncodeBase.getMCameraId() == activeId);
                }
            }
            mIsDuringCameraChange = false;
        }, 200);
    };

    /**
     * Sets the slot's state to 1 before taking the lock, so a second call for the same camera
     * while the first is still running returns at once.
     */
    protected void openAuxCameraAndStartPreview(int cameraId) {
        if (mSharedData.cameraStates[cameraId] == 1) {
            Log.e(TAG, "Camera is openging : " + cameraId);
            return;
        }

        Log.d(TAG, "openAuxCameraAndStartPreview : " + cameraId);
        mSharedData.cameraStates[cameraId] = 1;
        Profile profMaster = mProfiler.create("MultiBaseVideoModule.openSecondCameraAndStartPreview()").start();
        try {
            // The lock is held until a later callback releases it; waiting longer than
            // CAMERA_OPEN_CLOSE_TIMEOUT_MILLIS or being interrupted throws instead of opening.
            if (!mAuxCameraOpenCloseLock.tryAcquire(CAMERA_OPEN_CLOSE_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS)) {
                throw new RuntimeException("Time out waiting to acquire camera-open lock.");
            }
        } catch (InterruptedException ie) {
            throw new RuntimeException("Interrupted while waiting to acquire camera-open lock.", ie);
        }
        profMaster.mark("Acquired mSecondCameraOpenCloseLock");
        // A null opener, left by a failed init or a disconnect, releases the lock and reports a
        // generic access failure.
        if (mAuxOneCameraOpeners[cameraId] == null) {
            Log.e(TAG, "no available OneCameraManager, showing error dialog");
            OpenCameraCloseLock.INSTANCE.releaseAuxCameraLock();
            mAppController.getFatalErrorHandler().onGenericCameraAccessFailure();
            profMaster.stop("No OneCameraManager");
            return;
        }
        mState = CameraModule.ModuleState.INVAILD;
        VideoOneCameraImpl camera = mAuxCameras[cameraId];
        // An already open camera is not reopened; its capture state is reset, sizes are recomputed
        // and preview restarts, and the lock is released by the preview callbacks.
        if (camera != null) {
            // re-open
            camera.resetCaptureState();
            mState = CameraModule.ModuleState.UPDATE_TRANSFORM_ON_NEXT_SURFACE_TEXTURE_UPDATE;
            Log.d(TAG, "Camera already open, not re-opening.");
            updateAuxPictureAndPreviewSize(mAuxCameras[cameraId]);
            startAuxPreview(mAuxCameras[cameraId]);
            profMaster.stop("Camera is already open");
            return;
        }
        mAuxOneCameraOpeners[cameraId].open(
                CameraId.from(String.valueOf(cameraId)),
                mAuxCameraHandler,
                new OneCamera.OpenCallback() {
                    @Override
                    public void onFailure() {
                        Log.e(TAG, "Could not open camera:" + cameraId);
                        boolean paused = mAppController.isPaused();
                        mSharedData.cameraStates[cameraId] = 0;
                        if (mAuxCameras[cameraId] != null) {
                            mAuxCameras[cameraId].close();
                        }
                        mAuxCameras[cameraId] = null;
                        OpenCameraCloseLock.INSTANCE.releaseAuxCameraLock();
                        if (!paused) {
                            FatalErrorHandler.Reason reason = mAuxOneCameraOpeners[cameraId].getLatestErrorReason();
                            if (reason != null) {
                                // Error code 17 (camera in use) shows the in-use view,
                                // other reasons go to the fatal error handler.
                                if (reason.getErrorCode() == 17) {
                                    Log.i(TAG, "CAMERA_IN_USE show in use");
                                    runInMainThread(() -> mUIController.setCameraInUseViewShown(true));
                                } else {
                                    mAppController.getFatalErrorHandler().onCameraOpenFailure(reason);
                                }
                            } else {
                                mAppController.getFatalErrorHandler().onCameraOpenFailure();
                            }
                        }
                    }

                    @Override
                    public void onCameraClosed() {
                        Log.d(TAG, "onCameraClosed: " + cameraId);
                        mTextureManager.seDisableCameraId(cameraId);
                    }

                    @Override
                    public void onDisconnected() {
                        Log.d(TAG, "onDisconnected: " + cameraId);
                        mTextureManager.seDisableCameraId(cameraId);
                        mDisconnect = true;
                        stopRecord();

                        mAuxOneCameraOpeners[cameraId] = null;
                        runInMainThread(() -> {
                            mUIController.setDisableAllUserInteractions(true);
                            mUIController.setDisableSnapShotAction(true);
                            mUIController.setDisableShutterAllUserInteractions(true);
                        });
                    }

                    @Override
                    public void onCameraOpened(final OneCamera camera) {
                        Log.i(TAG, "onCameraOpened: " + camera.getCameraId());
                        mAuxCameras[cameraId] = (VideoOneCameraImpl) camera;
                        mAuxCameras[cameraId].setSurfaceManager(mSurfaceManager);
                        mAuxCameras[cameraId].setCaptureSessionManager(mAppController.getCaptureSessionManager());
                        mAuxCameras[cameraId].prepare(mSharedData, false);
                        mAuxParameters[cameraId] = new OneCamera.AuxParameters();
                        mSharedData.cameraStates[cameraId] = 2;

                        // If the app paused during the open, the camera is made current and the
                        // lock released before closeCamera(true), since closeAuxCamera must
                        // acquire the same lock to close it.
                        if (mAppController.isPaused()) {
                            Log.i(TAG, "app has paused before onCameraOpened");
                            mCurrentAuxCameraId = cameraId;
                            OpenCameraCloseLock.INSTANCE.releaseAuxCameraLock();
                            closeCamera(true);
                            return;
                        }

                        mCurrentAuxCameraId = cameraId;
                        updateAuxExpRange(mCurrentAuxCameraId);

                        /**
                         ** 开启完毕 开始预览
                         */
                        Log.i(TAG, "starting Aux preview ...");
                        mBlockFirstFrame = true;
                        mSecondPreviewStoped = false;

                        // The display info uses the aux sensor orientation and flags the camera
                        // when its id equals the first front-facing camera's legacy id.
                        mMainHandler.post(() -> {
                            // Update display info so the FRONT camera preview is flipped
                            if (mAuxCamerasCharacteristics[cameraId] != null) {
                                CameraId mainCameraId = mOneCameraManager.findFirstCameraFacing(OneCamera.Facing.FRONT);
                                mTextureManager.updatePreviewDisplayInfo(cameraId,
                                        mAuxCamerasCharacteristics[cameraId].getSensorOrientation(),
                                        (cameraId == mainCameraId.getLegacyValue()));
                            }

                        });
                        // Sizes must be set before preview starts, because startAuxPreview reads
                        // the aux parameters built from them.
                        updateAuxPictureAndPreviewSize(camera);
                        startAuxPreview(camera);
                    }

                    @Override
                    public boolean onCameraOpened(@Nonnull AndroidCameraDeviceProxy proxy, Handler handler,
                            CameraCharacteristics characteristics) {
                        return false;
                    }
                },
                mAppController.getFatalErrorHandler(), OneCameraOpener.Type.VIDEO, false);
        profMaster.stop("mOneCameraOpener.open()");
    }

    protected abstract OneCamera.Parameters getAuxInitializeParameters(OneCamera camera);

    protected AlgoController.Parameters getSecondInitializeAlgoParameters() {
        return null;
    }

    /**
     * Blocks without a timeout, unlike the open path; an interrupt is only logged and preview is
     * then not started.
     */
    private void startAuxPreviewWithLock(OneCamera camera) {
        Log.d(TAG, "startAuxPreviewWithLock:" + camera.getCameraId());
        try {
            mAuxCameraOpenCloseLock.acquire();
            startAuxPreview(camera);
        } catch (InterruptedException e) {
            Log.e(TAG, "startAuxPreview error, please check");
        }
    }

    private void startAuxPreview(OneCamera camera) {
        Log.d(TAG, "startAuxPreview:" + camera.getCameraId());
        // Encoders bound to this camera whose spec asks for preview and that are not prepared yet
        // are prepared, and their output uri is deleted and file descriptor closed.
        if (mVideoRecorders != null) {
            for (MediaEncodeBase mediaEncodeBase : mVideoRecorders) {
                if (mediaEncodeBase.getMCameraId() != camera.getCameraId()) {
                    continue;
                }
                if (mediaEncodeBase.getMSpec() == null
                        || !mediaEncodeBase.getMSpec().preview || mediaEncodeBase.getMPrepared()) {
                    continue;
                }
                mediaEncodeBase.prepare(true);
                MediaStoreUtilKt.deleteUri(mContentResolver, mediaEncodeBase.getMSpec().uri);
                mediaEncodeBase.closeFileDes();
            }
        }
        camera.startPreview(getAuxInitializeParameters(camera), getSecondInitializeAlgoParameters(),
                new OneCamera.CaptureReadyCallback() {
                    @Override
                    public void onSetupFailed() {
                        Log.e(TAG, "Could not set up AUX preview.");
                        mMainHandler.post(() -> {
                            if (mAuxCameras[camera.getCameraId()] == null) {
                                OpenCameraCloseLock.INSTANCE.releaseAuxCameraLock();
                                Log.d(TAG, "Camera closed, aborting.");
                                return;
                            }
                            OpenCameraCloseLock.INSTANCE.releaseAuxCameraLock();
                            if (!mAppController.isPaused()) {
                                Log.i(TAG, "onSetupFailed and show in use");
                                mUIController.setCameraInUseViewShown(true);
                            }
                        });
                    }

                    @Override
                    public void onReadyForCapture() {
                        Log.e(TAG, "AUX onReadyForCapture");
                        OpenCameraCloseLock.INSTANCE.releaseAuxCameraLock();
                        updateAuxParams(camera);

                        mMainHandler.post(() -> {
                            onReadyForRecord(mAuxCameras[camera.getCameraId()]);
                            onPreviewStarted();
                        });
                    }

                }
        );
    }

    /**
     * Marks the aux parameters as front-facing from mSecondCameraFacing, not from the aux camera's
     * own characteristics; null parameters are skipped.
     */
    protected void updateAuxParams(final OneCamera camera) {
        OneCamera.Parameters parameters = mAuxParameters[camera.getCameraId()].getParameters();
        if (parameters != null) {
            parameters.isFrontCamera = (mSecondCameraFacing == OneCamera.Facing.FRONT);
        }
    }

    /**
     * Empty hook; subclasses may override it.
     */
    public void checkBorder(int index) {
    }

    @Override
    protected void onCameraOpened() {
        Log.d(TAG, "onCameraOpened");
        super.onCameraOpened();
        // The main camera is prepared against the same shared data as the aux cameras, and its
        // slot in cameraStates is set to 2.
        mCamera.prepare(mSharedData, true);
        mSharedData.cameraStates[mMainCameraId] = 2;
        mMainHandler.post(this::initEffectValue);
    }

    @Override
    protected void startActiveFocusAt(int x, int y) {
        // Focus goes to the main camera only while it is the active preview; otherwise it goes to
        // the current aux camera.
        if (mSharedData.activeIdForPreview == mMainCameraId) {
            super.startActiveFocusAt(x, y);
        } else {
            startAuxActiveFocusAt(x, y);
        }
    }

    private void startAuxActiveFocusAt(int x, int y) {
        if (mAuxCameras[mCurrentAuxCameraId] == null) {
            return;
        }
        if (mFocusController == null) {
            Log.v(TAG, "BaseModule mFocusController is null!");
            return;
        }
        mFocusController.resetExposureCompensation();
        mFocusController.showActiveFocusAt(x, y);
        // For a front-facing aux camera the horizontal focus coordinate is mirrored; for example
        // 0.3 becomes 0.7.
        calculateFocusPoints(x, y);
        // Assumes characteristics were loaded for the current aux slot;
        // updateCameraCharacteristics leaves them unloaded for a front main camera.
        if (mAuxCamerasCharacteristics[mCurrentAuxCameraId].getCameraDirection() == OneCamera.Facing.FRONT) {
            mFocusPoints[0] = 1 - mFocusPoints[0];
        }

        clearFaces();
        mAuxCameras[mCurrentAuxCameraId].triggerFocusAndMeterAtPoint(mFocusPoints[0], mFocusPoints[1]);
    }

    @Override
    protected void lockActiveFocusAt(int x, int y) {
        if (mSharedData.activeIdForPreview == mMainCameraId) {
            super.lockActiveFocusAt(x, y);
        } else {
            lockAuxActiveFocusAt(x, y);
        }
    }

    /**
     * Same steps as startAuxActiveFocusAt, but shows a locked focus indicator and locks focus and
     * metering instead of triggering them.
     */
    private void lockAuxActiveFocusAt(int x, int y) {
        if (mAuxCameras[mCurrentAuxCameraId] == null) {
            return;
        }
        if (mFocusController == null) {
            Log.e(TAG, "BaseModule mFocusController is null!");
            return;
        }
        mFocusController.resetExposureCompensation();
        mFocusController.showLockFocusAt(x, y, true);
        calculateFocusPoints(x, y);

        if (mAuxCamerasCharacteristics[mCurrentAuxCameraId].getCameraDirection() == OneCamera.Facing.FRONT) {
            mFocusPoints[0] = 1 - mFocusPoints[0];
        }

        clearFaces();
        mAuxCameras[mCurrentAuxCameraId].lockFocusAndMeterAtPoint(mFocusPoints[0], mFocusPoints[1]);
    }

    /**
     * After the base update, the same mAlgoParams object is also passed to the current aux camera,
     * if one is open.
     */
    protected void updateAlgoParams() {
        super.updateAlgoParams();
        if (mAuxCameras[mCurrentAuxCameraId] != null) {
            mAuxCameras[mCurrentAuxCameraId].updateAlgoParams(mAlgoParams);
        }
    }

    protected void updateAuxPictureAndPreviewSize(final OneCamera camera) {
        Size auxPictureSize;
        try {
            // Any exception while reading the setting is treated as a camera access failure and
            // leaves the aux sizes unchanged.
            auxPictureSize = getAuxPictureSize(camera.getCameraId());
        } catch (Exception e) {
            mAppController.getFatalErrorHandler().onGenericCameraAccessFailure();
            return;
        }
        // A missing or zero-sized setting falls back to the aux camera's default picture size,
        // which may itself be null, hence the "0" in the log.
        if (auxPictureSize == null
                || auxPictureSize.width() == 0
                || auxPictureSize.height() == 0) {
            auxPictureSize = mAuxCamerasCharacteristics[camera.getCameraId()].getDefaultPictureSize();
        }
        mAuxParameters[camera.getCameraId()].pictureSize(auxPictureSize);

        Log.d(TAG, "pictureSize for " + camera.getCameraId() + " = " +
                (auxPictureSize == null ? "0" : auxPictureSize.toString()));
        updateAuxPreviewBufferDimension(camera);
    }

    /**
     * Reads the 16:9 picture size stored for this camera id in the resolution setting.
     */
    protected Size getAuxPictureSize(int cameraId) throws Exception {
        return mAppController.getResolutionSetting()
                .getPictureSize(CameraId.from(String.valueOf(cameraId)), ResolutionUtil.ASPECT_RATIO_16x9);
    }

    @Override
    public boolean closeCamera(boolean afterPause) {
        // The aux camera is closed only when the main close reports true; the aux close result is
        // not returned.
        if (!closeMainCamera(afterPause)) {
            return false;
        }
        closeAuxCamera(afterPause);
        return true;
    }

    private boolean closeMainCamera(boolean afterPause) {
        return super.closeCamera(afterPause);
    }

    protected boolean closeAuxCamera(boolean afterPause) {
        // Returns at once when the current aux slot is empty.
        if (mAuxCameras[mCurrentAuxCameraId] == null) {
            Log.i(TAG, "No need close second camera.");
            return true;
        }

        mSecondPreviewStoped = true;

        Profile profMaster = mProfiler.create("MultiBaseVideoModule.closeAuxCamera()")
                .start();

        try {
            // Waits without a timeout for any pending open or preview start to release the lock.
            mAuxCameraOpenCloseLock.acquire();
        } catch (InterruptedException ie) {
            throw new RuntimeException("Interrupted while "
                    + "waiting to acquire camera-open lock.", ie);
        }
        profMaster.mark("mAuxCameraOpenCloseLock.acquire()");
        Log.d(TAG, "closeCamera aux afterpause:" + afterPause + ",needclose:"
                + mAppController.getNeedCloseAfterPause() + ",mPaused:" + mPaused);
        // When called after pause but the module is not paused, the cameras stay open: each one
        // only takes the current zoom, the lock is released and false is returned.
        if (!mPaused && afterPause) {
            for (int i = 0; i < mAuxCameras.length; i++) {
                if (mAuxCameras[i] != null) {
                    mAuxCameras[i].setZoom(mZoomValue);
                }
            }
            OpenCameraCloseLock.INSTANCE.releaseAuxCameraLock();
            profMaster.stop("no need close camera");
            return false;
        }

        // Each open aux camera has its frames blocked, its listeners cleared and is closed, and
        // its slot and parameters are nulled; the finally block releases the lock even if a close
        // throws.
        try {
            for (int i = 0; i < mAuxCameras.length; i++) {
                if (mAuxCameras[i] != null) {
                    mTextureManager.blockFrame(mAuxCameras[i].getCameraId(), true);
                    mAuxCameras[i].setReadyStateChangedListener(null);
                    mAuxCameras[i].setFaceDetectListener(null);
                    mAuxCameras[i].setFocusStateListener(null);
                    mAuxCameras[i].setWarmStartChangeListener(null);
                    if (DeveloperKeys.isAutoDiagnosic() || AlgorithmDebugHelper.isTuningTagEnabled()) {
                        mAuxCameras[i].setDumpInfoListener(null);
                    }
                    mAuxCameras[i].close();
                    mAuxCameras[i] = null;
                    mAuxParameters[i] = null;
                }
            }
        } finally {
            OpenCameraCloseLock.INSTANCE.releaseAuxCameraLock();
        }
        profMaster.stop();

        return true;
    }

    protected void resetAuxToCAFIfExist() {
        if (mAuxCameras[mCurrentAuxCameraId]!= null) {
            mAuxCameras[mCurrentAuxCameraId].resetToContinuousAF();
        }
    }

    /**
     * Empty hook called at the end of setZoom; subclasses may override it.
     */
    protected void onZoomValueChanged(float index) {
    }

    /**
     * Returns 0 unless a subclass overrides it.
     */
    protected int getIndexForRender(int zoomIndex) {
        return 0;
    }

    @Override
    protected void updateParameters() {
        super.updateParameters();
        // After the base update, the main camera's values are copied into the current aux
        // parameters and pushed to that camera.
        if (mAuxCameras[mCurrentAuxCameraId] != null) {
            copyParametersFromMain();
            mAuxCameras[mCurrentAuxCameraId].updateParameters(mAuxParameters[mCurrentAuxCameraId].getParameters());

        }
    }

    /**
     * Expects the current aux parameters and their inner Parameters to exist; exposure is not
     * copied in the VIDEO_DIRECTOR module, while flash, effect, recording, beauty settings and
     * beauty pad level always are.
     */
    private void copyParametersFromMain() {
        OneCamera.Parameters parameters = mAuxParameters[mCurrentAuxCameraId].getParameters();
        parameters.flash = mParameters.flash;
        if (parameters.module != OneCamera.Module.VIDEO_DIRECTOR) {
            parameters.exposureValue = mParameters.exposureValue;
        }
        parameters.effectId = mParameters.effectId;

        parameters.recording = mParameters.recording;
        parameters.beautyParameters.beautyOn = mParameters.beautyParameters.beautyOn;
        parameters.beautyParameters.skinningLevel = mParameters.beautyParameters.skinningLevel;
        parameters.beautyParameters.whiteLevel = mParameters.beautyParameters.whiteLevel;
        parameters.beautyParameters.thinFaceLevel = mParameters.beautyParameters.thinFaceLevel;
        parameters.beautyParameters.bigEyeLevel = mParameters.beautyParameters.bigEyeLevel;

        parameters.beautyPadLevel = mParameters.beautyPadLevel;
    }

    protected void updateAuxExpRange(int cameraId) {
    }

    @Override
    protected void setZoom(float index) {
        super.setZoom(index);
        // realZoom is written only when the aux camera and its parameters both exist; the camera's
        // zoom is set separately, and the hook runs even with no aux camera.
        if (mAuxCameras[mCurrentAuxCameraId] != null && mAuxParameters[mCurrentAuxCameraId].getParameters() != null) {
            mAuxParameters[mCurrentAuxCameraId].getParameters().realZoom = getRealZoom(index);
        }
        if (mAuxCameras[mCurrentAuxCameraId] != null) {
            mAuxCameras[mCurrentAuxCameraId].setZoom(index);
        }
        onZoomValueChanged(index);
    }

    @Override
    public void takePictureFromHal() {
        if (!captureAvailable()) {
            Log.i(TAG, "Not taking picture since Camera is closed or capture is not allowed.");
            return;
        }

        // Capture start is signalled to the active camera before the session is created, and the
        // same camera then takes the picture.
        if (mSharedData.activeIdForPreview == mMainCameraId) {
            mCamera.captureStart();
        } else {
            mAuxCameras[mCurrentAuxCameraId].captureStart();
        }
        // The mode scroller is disabled for the duration of the capture.
        mUIController.setDisableModeScrollerAction(true);
        CaptureSession session = createAndStartCaptureSession();
        SequenceFrame.Parameters parameters = new SequenceFrame.Parameters();
        buildCaptureParameters(parameters, session);
        if (mSharedData.activeIdForPreview == mMainCameraId) {
            mCamera.takePicture(parameters, session);
        } else {
            mAuxCameras[mCurrentAuxCameraId].takePicture(parameters, session);
        }
    }

    public boolean isSecondCameraBackFacing() {
        return mSecondCameraFacing == OneCamera.Facing.BACK;
    }

    public boolean isSecondCameraFrontFacing() {
        return mSecondCameraFacing == OneCamera.Facing.FRONT;
    }

    @Override
    protected boolean captureAvailable() {
        // Capture availability follows whichever camera is the active preview; a missing camera
        // counts as unavailable.
        if (mSharedData.activeIdForPreview == mMainCameraId) {
            return (mCamera != null) && mCamera.captureAvailable(needReduceCaptureLimit());
        } else {
            return (mAuxCameras[mCurrentAuxCameraId] != null)
                    && mAuxCameras[mCurrentAuxCameraId].captureAvailable(needReduceCaptureLimit());
        }
    }

    @Override
    public void onWarmStartChanged(OneCamera.WarmStartupData startupData, int cameraId) {
        // Warm startup data is stored per camera id, so main and aux cameras keep separate
        // entries.
        mSettingsManager.setWarmStartupData(cameraId, startupData);
    }

    @Override
    public void onDeviceOrientationChanged(OrientationManager orientationManager, OrientationManager.DeviceOrientation deviceOrientation) {
        super.onDeviceOrientationChanged(orientationManager, deviceOrientation);
        // The new orientation in degrees is copied into the current aux parameters only when they
        // exist.
        if (mAuxParameters[mCurrentAuxCameraId] != null && mAuxParameters[mCurrentAuxCameraId].getParameters() != null) {
            mAuxParameters[mCurrentAuxCameraId].getParameters().deviceOrientation = deviceOrientation.getDegrees();
        }
    }

    @Override
    protected boolean isFocusAvailable(int x, int y) {
        // For an aux preview, focus is allowed when the aux camera supports auto exposure or auto
        // focus and the point lies in a focus area.
        if (mSharedData.activeIdForPreview != mMainCameraId) {
            boolean focusAvailable = (mAuxCamerasCharacteristics[mCurrentAuxCameraId].isAutoExposureSupported()
                    || mAuxCamerasCharacteristics[mCurrentAuxCameraId].isAutoFocusSupported())
                    && mUIController.isFocusAvailableArea(x, y);
            return focusAvailable;
        } else {
            return super.isFocusAvailable(x, y);
        }
    }
}

/*
 * Runs auxiliary cameras next to the main camera inside a capture module. Preview, focus, zoom,
 * capture and parameter updates go to whichever camera mSharedData.activeIdForPreview names: the
 * main camera when it equals mMainCameraId, otherwise the aux camera at mCurrentAuxCameraId. Aux
 * cameras, their openers, parameters and characteristics live in arrays indexed by numeric camera
 * id, sized in init to the device's camera count. openCamera opens the main camera and then the
 * first id from getAuxCameraIds on the app's open/close thread, and each aux open holds
 * mAuxCameraOpenCloseLock until a preview or failure callback releases it. Integer states per slot
 * in mSharedData.cameraStates gate the open, close and config runnables, and closeCamera closes
 * the main camera before the aux ones.
 */
package com.syteza.camera.module;

import android.hardware.camera2.CameraCharacteristics;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Range;

import com.syteza.camera.app.AppFeatures;
import com.syteza.camera.app.CameraDeviceInfo;
import com.syteza.camera.app.IAppController;
import com.syteza.camera.app.ICameraAppUI;
import com.syteza.camera.app.OrientationManager;
import com.syteza.camera.capture.AlgoController;
import com.syteza.camera.capture.ImageCaptureManager;
import com.syteza.camera.capture.data.SequenceFrame;
import com.syteza.camera.developer.DeveloperKeys;
import com.syteza.camera.developer.debug.AlgorithmDebugHelper;
import com.syteza.camera.developer.debug.Log;
import com.syteza.camera.device.ActiveCameraDeviceTracker;
import com.syteza.camera.device.CameraId;
import com.syteza.camera.exception.FatalErrorHandler;
import com.syteza.camera.exif.Rational;
import com.syteza.camera.one.OneCamera;
import com.syteza.camera.one.OneCameraAccessException;
import com.syteza.camera.one.OneCameraCharacteristics;
import com.syteza.camera.one.OneCameraException;
import com.syteza.camera.one.OneCameraModule;
import com.syteza.camera.one.OneCameraOpener;
import com.syteza.camera.one.camera2proxy.AndroidCameraDeviceProxy;
import com.syteza.camera.one.v2.CaptureOneCameraImpl;
import com.syteza.camera.session.CaptureSession;
import com.syteza.camera.settings.ResolutionUtil;
import com.syteza.camera.stats.profiler.Profile;
import com.syteza.camera.util.Size;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

/**
 * Base module that drives auxiliary cameras alongside the main camera.
 */
public abstract class MultiBaseModule extends BaseModule {
    private static final Log.Tag TAG = new Log.Tag("MultiBaseModule");
    /**
     * Cleared on pause; not set anywhere else in this class.
     */
    protected boolean mIsMainCameraReady;
    /**
     * Held across an aux open or close. Acquired through this field, but always released through
     * OpenCameraCloseLock.INSTANCE.releaseAuxCameraLock().
     */
    protected final Semaphore mAuxCameraOpenCloseLock = OpenCameraCloseLock.INSTANCE.getAuxCamera();

    /**
     * One slot per device camera, indexed by the numeric camera id, so a slot is null until that
     * id's aux camera has opened.
     */
    protected CaptureOneCameraImpl[] mAuxCameras;
    protected OneCamera.Facing mSecondCameraFacing;
    protected boolean mIsRadioChange = false;
    /**
     * When false, openCamera opens only the main camera and leaves the aux cameras closed.
     */
    protected boolean mCameraOpendSimulNeeded = true;
    protected int mMainCameraId;
    /**
     * Slot used by every aux-routed operation (zoom, focus, capture, parameters). Set when an aux
     * camera opens or its config runnable runs.
     */
    protected int mCurrentAuxCameraId = 0;

    protected OneCameraOpener[] mAuxOneCameraOpeners;
    protected OneCamera.AuxParameters[] mAuxParameters;
    protected OneCameraCharacteristics[] mAuxCamerasCharacteristics;
    /**
     * State shared by the main and aux cameras. It holds the per-id state array, capture-start
     * flags, the change callback and the id whose preview is active.
     */
    protected OneCamera.SharedData mSharedData;
    /**
     * Per-id tasks built by initAuxRunnables; each reads its slot's state when it runs, not when
     * it is created.
     */
    protected Runnable[] mAuxCameraOpenRunnable;
    protected Runnable[] mAuxCameraCloseRunnable;
    protected Runnable[] mAuxCameraConfigRunnable;

    /**
     * Fired when the shared data reports a camera change. It waits 240 ms on the main handler,
     * then makes that id the texture manager's active camera and requests a render.
     */
    protected OneCamera.SharedData.CameraChangedCallback mCameraChangeCallback = cameraId -> mMainHandler.postDelayed(new Runnable() {
        @Override
        public void run() {
            // A pause during the 240 ms delay drops the switch, so a paused module never changes
            // its texture source.
            if (mPaused) {
                return;
            }
            mTextureManager.setActiveCameraId(true, cameraId);
            mTextureManager.requestTextureRender();
        }
    }, 240);

    public MultiBaseModule(IAppController app, ICameraAppUI appUi) {
        super(app, appUi);
    }

    @Override
    public void init(boolean isSecure) {
        // Every array below uses this count as its length, so a camera id from 0 to count minus 1
        // can index all of them directly.
        int auxCameraNum = CameraDeviceInfo.getInstance().getNumberOfCameras();
        mAuxCameras = new CaptureOneCameraImpl[auxCameraNum];
        mSharedData = new OneCamera.SharedData();
        mSharedData.cameraStates = new int[auxCameraNum];
        mSharedData.captureStart = new boolean[auxCameraNum];
        mSharedData.callback = mCameraChangeCallback;
        super.init(isSecure);

        // Built after the slot arrays exist, because the lambdas index mAuxCameras and
        // mSharedData.cameraStates when they run.
        initAuxRunnables(auxCameraNum);

        mAuxOneCameraOpeners = new OneCameraOpener[auxCameraNum];
        // One opener per camera id. The first failure reports a fatal error and stops the loop, so
        // later slots stay null; openAuxCameraAndStartPreview treats a null opener as a fatal
        // error.
        for (int i = 0; i < auxCameraNum; i++) {
            try {
                mAuxOneCameraOpeners[i] = OneCameraModule.provideOneCameraOpener(
                        ActiveCameraDeviceTracker.instance());
            } catch (OneCameraException ex) {
                Log.e(TAG, "Creating camera manager failed.", ex);
                mAppController.getFatalErrorHandler().onGenericCameraAccessFailure();
                break;
            }
        }
        // Slots stay null until onCameraOpened creates an AuxParameters for that id.
        mAuxParameters = new OneCamera.AuxParameters[auxCameraNum];
    }

    /**
     * Builds the open, close and config tasks for each id. The local id is copied per iteration so
     * each lambda keeps its own slot index.
     */
    private void initAuxRunnables(int auxCameraNum) {
        mAuxCameraOpenRunnable = new Runnable[auxCameraNum];
        mAuxCameraCloseRunnable = new Runnable[auxCameraNum];
        mAuxCameraConfigRunnable = new Runnable[auxCameraNum];
        for (int i = 0; i < auxCameraNum; i++) {
            final int id = i;
            mAuxCameraOpenRunnable[i] = () -> {
                // Opens only when the slot is empty or its state is 0, which is also the value
                // onFailure writes back.
                if (mAuxCameras[id] == null || mSharedData.cameraStates[id] == 0) {
                    openAuxCameraAndStartPreview(id);
                }
            };
            mAuxCameraCloseRunnable[i] = () -> {
                // Skips an empty slot or one already marked 7, so running close twice closes the
                // camera only once.
                if (mAuxCameras[id] == null || mSharedData.cameraStates[id] == 7) {
                    return;
                }
                // The state is written before close() so that a second close task that runs later
                // finds 7 and returns.
                mSharedData.cameraStates[id] = 7;
                mAuxCameras[id].close();
                mAuxCameras[id] = null;
                Log.d(TAG, "closeCamera: " + id);
            };
            mAuxCameraConfigRunnable[i] = () -> {
                // Only a slot in state 2 is configured; onCameraOpened and updateAuxPictureRatio
                // both write 2 before this task can pass.
                if (mAuxCameras[id] == null || mSharedData.cameraStates[id] != 2) {
                    return;
                }
                // The configured camera becomes the current aux camera before its preview restarts
                // under the lock.
                mCurrentAuxCameraId = id;
                startAuxPreviewWithLock(mAuxCameras[id]);
                Log.d(TAG, "startPreview: " + id);
            };
        }
    }

    @Override
    public void pause() {
        super.pause();
        mIsMainCameraReady = false;
        // When the app still has to close after pausing, frames from the current aux camera are
        // blocked in the texture manager.
        if (mAppController.getNeedCloseAfterPause() && mAuxCameras[mCurrentAuxCameraId] != null) {
            mTextureManager.blockFrame(mAuxCameras[mCurrentAuxCameraId].getCameraId(), true);
        }
        // Each opened aux camera's parameters are marked not ready; slots that never opened are
        // null and skipped.
        for (OneCamera.AuxParameters auxParameters : mAuxParameters) {
            if (auxParameters != null) {
                auxParameters.cameraReady(false);
            }
        }
    }

    /**
     * Loads characteristics for the main camera and, unless it faces front, for each aux id. It
     * returns true only when the main characteristics exist and every aux lookup succeeded.
     */
    @Override
    protected boolean updateCameraCharacteristics() {
        super.updateCameraCharacteristics();
        //first camera is front
        if (mCameraFacing == OneCamera.Facing.FRONT) {
            Log.i(TAG, "No need update second camera characteristics.");
            return mCameraCharacteristics == null ? false : true;
        }
        boolean success = true;
        try {
            // A null id list leaves success true, so the result then depends only on the main
            // characteristics.
            CameraId[] cameraIds = getAuxCameraIds();
            if (cameraIds != null) {
                // Sized like mAuxCameras so that the parsed id can index it.
                mAuxCamerasCharacteristics = new OneCameraCharacteristics[mAuxCameras.length];
                for (CameraId cameraId : cameraIds) {
                    // A null id value or missing characteristics stops the loop and makes the
                    // method return false, leaving later ids unloaded.
                    if (cameraId.getValue() == null) {
                        success = false;
                        break;
                    }
                    int id = Integer.parseInt(cameraId.getValue());
                    mAuxCamerasCharacteristics[id] = mOneCameraManager
                            .getOneCameraCharacteristics(cameraId);
                    if (mAuxCamerasCharacteristics[id] == null) {
                        success = false;
                        break;
                    }
                }
            }
        } catch (OneCameraAccessException ex) {
            // An access failure is reported as fatal and returns false at once, without checking
            // the main characteristics.
            mAppController.getFatalErrorHandler().onGenericCameraAccessFailure();
            return false;
        }
        return mCameraCharacteristics == null
                || !success ? false : true;
    }

    @Override
    public void openCamera() {
        // No open is started while paused or while a close after pause is still pending.
        if (mPaused || mAppController.getNeedCloseAfterPause()) {
            Log.d(TAG, "wait last capture finish");
            return;
        }
        Log.d(TAG, "openCamera");
        mAppController.getCameraOpenCloseThread().execute(() -> {
            // Checked again because the task runs later on the open/close thread, and the app may
            // have paused in between.
            if (mAppController.isPaused()) {
                return;
            }
            openCameraAndStartPreview();
            // The main camera is opened first. Only the first id from getAuxCameraIds is opened
            // here, and only for a non-front camera with simultaneous open enabled.
            if (mCameraFacing != OneCamera.Facing.FRONT && mCameraOpendSimulNeeded) {
                CameraId[] cameraIds = getAuxCameraIds();
                if (cameraIds != null) {
                    openAuxCameraAndStartPreview(Integer.parseInt(cameraIds[0].getValue()));
                }
            }
        });

    }

    /**
     * Ids of the aux cameras; null means there are none. Values must parse as integers that index
     * the slot arrays.
     */
    protected abstract CameraId[] getAuxCameraIds();

    @Override
    protected void setZoom(float zoom) {
        super.setZoom(zoom);
        // realZoom is written only when the aux camera is open and its AuxParameters already carry
        // parameters.
        if (mAuxCameras[mCurrentAuxCameraId] != null && mAuxParameters[mCurrentAuxCameraId].getParameters() != null) {
            mAuxParameters[mCurrentAuxCameraId].getParameters().realZoom = getRealZoom(zoom);
        }
        if (mAuxCameras[mCurrentAuxCameraId] != null) {
            mAuxCameras[mCurrentAuxCameraId].setZoom(zoom);
        }
        onZoomValueChanged(zoom);
    }

    /**
     * Hook run after every zoom change; empty here.
     */
    protected void onZoomValueChanged(float zoom) { }

    @Override
    protected boolean captureAvailable() {
        // Routes the availability check to the camera whose preview is active, passing the same
        // reduced-limit flag to either one.
        if (!isCameraAvailable()) {
            return false;
        } else {
            if (mSharedData.activeIdForPreview == mMainCameraId) {
                return mCamera != null && mCamera.captureAvailable(needReduceCaptureLimit());
            } else {
                return mAuxCameras[mCurrentAuxCameraId] != null &&
                        mAuxCameras[mCurrentAuxCameraId].captureAvailable(needReduceCaptureLimit());
            }
        }
    }

    @Override
    protected void takePictureNow() {
        // All steps run only after the storage manager has confirmed it can take a capture, and
        // the capture state is checked again at that point.
        mAppController.getCameraStorageManager()
                .runAfterCheckAvailable(() -> {
                    if (captureAvailable() && !mPaused) {
                        // The capture-start signal goes to the camera whose preview is active;
                        // takeMainPictureNow later picks the same camera.
                        if (mSharedData.activeIdForPreview == mMainCameraId) {
                            mCamera.captureStart();
                        } else {
                            mAuxCameras[mCurrentAuxCameraId].captureStart();
                        }

                        // UI and session work stay on the calling thread, while the picture itself
                        // is taken on the AsyncTask pool.
                        updateCaptureUI();
                        CaptureSession session = createAndStartCaptureSession();
                        decorateSessionAtCaptureTime(session);

                        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> takeMainPictureNow(session));
                    } else {
                        Log.i(TAG, "Not taking picture since Camera is closed or capture is not allowed.");
                    }
                });
    }

    @Override
    protected void startActiveFocusAt(int x, int y) {
        if (mSharedData.activeIdForPreview == mMainCameraId) {
            super.startActiveFocusAt(x, y);
        } else {
            startAuxActiveFocusAt(x, y);
        }
    }

    /**
     * Focus-and-meter for the active aux camera. It does nothing when that camera is closed or no
     * focus controller exists.
     */
    private void startAuxActiveFocusAt(int x, int y) {
        if (mAuxCameras[mCurrentAuxCameraId] == null) {
            return;
        } else if (mFocusController == null) {
            Log.v(TAG, "BaseModule mFocusController is null!");
            return;
        }
        mFocusController.resetExposureCompensation();
        mFocusController.showActiveFocusAt(x,y);

        // Fills mFocusPoints from the tap; a front aux camera then flips x, so 0.25 becomes 0.75.
        calculateFocusPoints(x, y);
        //mirror focus point as the front preview is mirrored
        if (mAuxCamerasCharacteristics[mCurrentAuxCameraId].getCameraDirection()
                == OneCamera.Facing.FRONT) {
            mFocusPoints[0] = 1 - mFocusPoints[0];
        }
        // Face overlays are cleared before the aux camera focuses on the point.
        clearFaces();
        mAuxCameras[mCurrentAuxCameraId]
                .triggerFocusAndMeterAtPoint(mFocusPoints[0], mFocusPoints[1]);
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
     * Same as startAuxActiveFocusAt, but it shows a locked focus ring and locks focus and metering
     * on the aux camera.
     */
    private void lockAuxActiveFocusAt(int x, int y) {
        if (mAuxCameras[mCurrentAuxCameraId] == null) {
            return;
        } else if (mFocusController == null) {
            Log.e(TAG, "BaseModule mFocusController is null!");
            return;
        }
        mFocusController.resetExposureCompensation();
        mFocusController.showLockFocusAt(x,y,true);

        calculateFocusPoints(x, y);
        //mirror focus point as the front preview is mirrored
        if (mAuxCamerasCharacteristics[mCurrentAuxCameraId].getCameraDirection()
                == OneCamera.Facing.FRONT) {
            mFocusPoints[0] = 1 - mFocusPoints[0];
        }
        clearFaces();
        mAuxCameras[mCurrentAuxCameraId]
                .lockFocusAndMeterAtPoint(mFocusPoints[0], mFocusPoints[1]);
    }

    /**
     * Capture on the camera whose preview is active, run on the thread pool from takePictureNow.
     */
    protected void takeMainPictureNow(CaptureSession captureSession) {
        if (mSharedData.activeIdForPreview == mMainCameraId) {
            doTakePicture(mCamera, captureSession);
        } else {
            doTakePicture(mAuxCameras[mCurrentAuxCameraId], captureSession);
        }
    }

    /**
     * Capture on the current aux camera regardless of which preview is active; skipped when that
     * camera is closed or the module faces front.
     */
    protected void takeAuxPictureNow(CaptureSession captureSession) {
        if (mAuxCameras[mCurrentAuxCameraId] != null && mCameraFacing != OneCamera.Facing.FRONT) {
            SequenceFrame.Parameters params = new SequenceFrame.Parameters();
            // The buildCaptureParameters override fills in the aux picture size only when an aux
            // preview is active.
            buildCaptureParameters(params, captureSession);
            decorateSessionAtCaptureTime(captureSession);
            mAuxCameras[mCurrentAuxCameraId].takePicture(params, captureSession);
        } else {
            Log.i(TAG, "Not taking picture since Camera is closed.");
        }
    }

    /**
     * Continuous shot start, stop and stopped notice all go to the same camera choice, so the
     * active id must not change mid-burst.
     */
    @Override
    protected void startContinuousShot(OneCamera.ContinuousShotCallback callback) {
        if (mSharedData.activeIdForPreview == mMainCameraId) {
            mCamera.startContinuousShot(callback);
        } else {
            mAuxCameras[mCurrentAuxCameraId].startContinuousShot(callback);
        }
    }

    @Override
    protected void stopContinuousShot() {
        if (mSharedData.activeIdForPreview == mMainCameraId) {
            mCamera.stopContinuousShot();
        } else {
            mAuxCameras[mCurrentAuxCameraId].stopContinuousShot();
        }
    }

    @Override
    protected void onContinuousStopped() {
        if (mSharedData.activeIdForPreview == mMainCameraId) {
            mCamera.onContinuousStopped();
        } else {
            mAuxCameras[mCurrentAuxCameraId].onContinuousStopped();
        }
    }

    /**
     * Chooses the aux preview buffer size from the picture size's aspect ratio and gives it to the
     * texture manager for that camera id.
     */
    protected void updateAuxPreviewBufferDimension(OneCamera camera) {
        Size size = mAuxParameters[camera.getCameraId()].getPictureSize();
        // Float aspect ratio, for example 4000x3000 gives 1.333.
        float pictureAspectRatio = (float) size.width() / size.height();
        Size previewSize;
        // With the INCEPTION_TEMP feature, the preview size is the picture size itself; otherwise
        // the best supported preview size for that ratio is used.
        if (AppFeatures.supported(AppFeatures.Feature.INCEPTION_TEMP)) {
            previewSize = size;
        } else {
            previewSize = ResolutionUtil.getOptimalPreviewSize(
                    mAuxCamerasCharacteristics[camera.getCameraId()].getSupportedPreviewSizes(),
                    pictureAspectRatio,
                    null);
        }
        // Stored before the null check, so a null size is saved to the parameters but never sent
        // to the texture manager.
        mAuxParameters[camera.getCameraId()].previewSize(previewSize);
        if (previewSize == null) {
            Log.e(TAG, "previewBufferSize should not null, check it !!!");
            return;
        }
        Log.d(TAG, "previewSize for " + camera.getCameraId()+ " = " + previewSize);
        mTextureManager.updateInputSize(camera.getCameraId(), previewSize.width(), previewSize.height());
    }

    /**
     * Opens one aux camera and starts its preview, or restarts preview if that camera is already
     * open. It runs on the open/close thread or the aux handler.
     */
    private void openAuxCameraAndStartPreview(int cameraId) {
        // State 1 is written just below, so a second call for the same id made before the open
        // ends is refused here.
        if (mSharedData.cameraStates[cameraId] == 1) {
            Log.e(TAG, "Camera is openging : " + cameraId);
            return;
        }
        Log.d(TAG, "openAuxCameraAndStartPreview : " + cameraId);
        mSharedData.cameraStates[cameraId] = 1;
        Profile profile = mProfiler.create("MultiBaseModule.openSecondCameraAndStartPreview()")
                .start();
        try {
            // This lock stays held past this method and is released only in onReadyForCapture,
            // onFailure, the null-opener path, the paused path in onCameraOpened, or
            // onSetupFailed. If none of these runs, the next open times out after 2500
            // ms and throws on the open/close thread.
            if (!mAuxCameraOpenCloseLock.tryAcquire(CAMERA_OPEN_CLOSE_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS)) {
                throw new RuntimeException("Time out waiting to acquire camera-open lock.");
            }
        } catch (InterruptedException ex) {
            throw new RuntimeException("Interrupted while waiting to acquire camera-open lock.", ex);
        }
        profile.mark("Acquired mSecondCameraOpenCloseLock");

        // A null opener comes from a failed init or from onDisconnected. The lock is released and
        // a fatal error is shown.
        OneCameraOpener opener = mAuxOneCameraOpeners[cameraId];
        if (opener == null) {
            Log.e(TAG, "no available OneCameraManager, showing error dialog");
            OpenCameraCloseLock.INSTANCE.releaseAuxCameraLock();
            mAppController.getFatalErrorHandler().onGenericCameraAccessFailure();
            profile.stop("No OneCameraManager");
            return;
        }
        // Set before either branch. The already-open branch replaces it, while the new-open branch
        // leaves it in place.
        mState = CameraModule.ModuleState.INVAILD;
        // Reuse path: it clears the pending close-after-pause, resets capture state, reapplies
        // zoom, refreshes sizes and starts preview, leaving the lock to the preview callbacks.
        if (mAuxCameras[cameraId] != null) {
            mAppController.setNeedCloseAfterPause(false);
            mAuxCameras[cameraId].resetCaptureState();
            mAuxCameras[cameraId].setZoom(mZoomValue);
            mState = CameraModule.ModuleState.UPDATE_TRANSFORM_ON_NEXT_SURFACE_TEXTURE_UPDATE;
            Log.d(TAG, "aux Camera already open, not re-opening.");
            updateAuxPictureAndPreviewSize(mAuxCameras[cameraId]);
            startAuxPreview(mAuxCameras[cameraId]);
            profile.stop("Camera is already open");
            return;
        }
        opener.open(CameraId.from(String.valueOf(cameraId)), mCameraHandler, new OneCamera.OpenCallback() {
            @Override
            public boolean onCameraOpened(@Nonnull AndroidCameraDeviceProxy proxy,
                                          Handler handler, CameraCharacteristics characteristics) {
                // Returns false and does nothing else; the OneCamera overload below does the
                // set-up.
                return false;
            }

            @Override
            public void onFailure() {
                Log.e(TAG, "Could not open camera:" + cameraId);
                boolean paused = mAppController.isPaused();
                // Resets the slot to state 0 and clears it, so the open runnable's guard allows a
                // retry.
                mSharedData.cameraStates[cameraId] = 0;
                if (mAuxCameras[cameraId] != null) {
                    mAuxCameras[cameraId].close();
                }
                mAuxCameras[cameraId] = null;
                OpenCameraCloseLock.INSTANCE.releaseAuxCameraLock();
                // Errors are shown only when the app is not paused. Error code 17 takes the in-use
                // view path, any other reason goes to the fatal handler, and no reason gives a
                // generic open failure.
                if (!paused) {
                    FatalErrorHandler.Reason latestErrorReason = mAuxOneCameraOpeners[cameraId].getLatestErrorReason();
                    if (latestErrorReason != null) {
                        if (latestErrorReason.getErrorCode() == 17) {
                            Log.i(TAG, "CAMERA_IN_USE show in use");
                            runInMainThread(() -> mUIController.setCameraInUseViewShown(true));
                        } else {
                            mAppController.getFatalErrorHandler().onCameraOpenFailure(latestErrorReason);
                        }
                    } else {
                        mAppController.getFatalErrorHandler().onCameraOpenFailure();
                    }
                }
            }

            @Override
            public void onCameraClosed() {
                Log.d(TAG, "onCameraClosed:" + cameraId);
                mTextureManager.seDisableCameraId(cameraId);
            }

            @Override
            public void onDisconnected() {
                Log.d(TAG, "onDisconnected:" + cameraId);
                mTextureManager.seDisableCameraId(cameraId);
                // Clearing the opener makes a later open of this id take the fatal null-opener
                // path; user interaction is also disabled on the main thread.
                mAuxOneCameraOpeners[cameraId] = null;
                runInMainThread(() -> {
                    mUIController.setDisableAllUserInteractions(true);
                    mUIController.setDisableSnapShotAction(true);
                    mUIController.setDisableShutterAllUserInteractions(true);
                });
            }

            @Override
            public void onCameraOpened(OneCamera camera) {
                Log.i(TAG, "onCameraOpened: " + camera.getCameraId());
                // The cast requires the opener to produce CaptureOneCameraImpl instances for the
                // CAPTURE type.
                mAuxCameras[cameraId] = (CaptureOneCameraImpl) camera;
                mAuxCameras[cameraId].setSurfaceManager(mSurfaceManager);
                mAuxCameras[cameraId].setCaptureSessionManager(
                        mAppController.getCaptureSessionManager());
                // Prepared with the shared data and false; the main camera is prepared with true
                // in onCameraOpened.
                mAuxCameras[cameraId].prepare(mSharedData, false);
                // A new AuxParameters must exist before updateAuxPictureAndPreviewSize writes
                // sizes into it.
                mAuxParameters[cameraId] = new OneCamera.AuxParameters();
                mSharedData.cameraStates[cameraId] = 2;

                // When the app paused during the open, this id becomes current so that
                // closeAuxCamera finds it. The lock is released first because the aux close path
                // acquires mAuxCameraOpenCloseLock again.
                if (mAppController.isPaused()) {
                    Log.i(TAG, "app has paused before onCameraOpened");
                    mCurrentAuxCameraId = cameraId;
                    OpenCameraCloseLock.INSTANCE.releaseAuxCameraLock();
                    MultiBaseModule.this.closeCamera(true);
                } else {
                    Log.i(TAG, "starting preview ...");
                    mCurrentAuxCameraId = cameraId;
                    // Display info is posted to the main handler and reads mCurrentAuxCameraId
                    // when it runs, not the id captured here.
                    mMainHandler.post(() -> {
                        mTextureManager.updatePreviewDisplayInfo(
                                mCurrentAuxCameraId,
                                mAuxCamerasCharacteristics[mCurrentAuxCameraId].getSensorOrientation(),
                                mSecondCameraFacing == OneCamera.Facing.FRONT);
                    });
                    // Sizes are computed before startAuxPreview so that the new AuxParameters hold
                    // picture and preview sizes before the preview starts.
                    updateAuxPictureAndPreviewSize(camera);
                    startAuxPreview(camera);
                }
            }
        }, mAppController.getFatalErrorHandler(), OneCameraOpener.Type.CAPTURE, false);
        profile.stop("mSecondOneCameraOpener.open()");
    }

    /**
     * Used by the config runnable. acquire() blocks with no timeout until an earlier open or close
     * releases the lock; an interrupt logs and skips the preview.
     */
    private void startAuxPreviewWithLock(OneCamera camera) {
        Log.d(TAG, "startAuxPreviewWithLock:" + camera.getCameraId());
        try {
            mAuxCameraOpenCloseLock.acquire();
            startAuxPreview(camera);
        } catch (InterruptedException ex) {
            Log.e(TAG, "startAuxPreviewWithLock failed, please check");
        }
    }

    /**
     * Starts the aux preview with subclass parameters. The callback's success or failure path
     * releases the aux lock.
     */
    private void startAuxPreview(OneCamera camera) {
        Log.d(TAG, "startAuxPreview:" + camera.getCameraId());
        OneCamera.Parameters initializeParameters = getAuxInitializeParameters(camera);
        OneCamera.CaptureReadyCallback readyCallback = new OneCamera.CaptureReadyCallback() {
            @Override
            public void onSetupFailed() {
                Log.e(TAG, "Could not set up preview:" + camera.getCameraId());
                runInMainThread(() -> {
                    // The lock is released even when the slot is already closed; the in-use view
                    // is shown only while the app is not paused.
                    OpenCameraCloseLock.INSTANCE.releaseAuxCameraLock();
                    if (mAuxCameras[mCurrentAuxCameraId] == null) {
                        Log.d(TAG, "Camera closed, aborting.");
                        return;
                    } else if (!mAppController.isPaused()) {
                        Log.i(TAG, "onSetupFailed and show in use");
                        mUIController.setCameraInUseViewShown(true);
                    }
                });
            }

            @Override
            public void onReadyForCapture() {
                Log.d(TAG, "onReadyForCapture:" + camera.getCameraId());
                // Releasing the lock here ends the hold that began in openAuxCameraAndStartPreview
                // or startAuxPreviewWithLock.
                OpenCameraCloseLock.INSTANCE.releaseAuxCameraLock();
                OneCamera.Parameters cameraParameters =
                        mAuxParameters[camera.getCameraId()].getParameters();
                if (cameraParameters != null) {
                    cameraParameters.isFrontCamera =
                            mSecondCameraFacing == OneCamera.Facing.FRONT;
                }
                // Readiness is reported from the main handler for whichever aux camera is current
                // then, and it is skipped if that slot has been closed.
                mMainHandler.post(() -> {
                    if (mAuxCameras[mCurrentAuxCameraId] == null) return;
                    mAuxCameras[mCurrentAuxCameraId].setReadyStateChangedListener(
                            MultiBaseModule.this);
                    MultiBaseModule.this.onReadyForCapture(mAuxCameras[mCurrentAuxCameraId]);
                });
            }
        };
        camera.startPreview(initializeParameters,
                getSecondInitializeAlgoParameters(), readyCallback);
    }

    /**
     * Subclasses supply the aux camera's start-up preview parameters and algorithm parameters.
     */
    protected abstract OneCamera.Parameters getAuxInitializeParameters(OneCamera camera);
    protected abstract AlgoController.Parameters getSecondInitializeAlgoParameters();

    /**
     * Main camera opened: it is prepared with the shared data and true, and its slot in the shared
     * state array goes to 2.
     */
    @Override
    protected void onCameraOpened() {
        Log.d(TAG, "onCameraOpened");
        super.onCameraOpened();
        mCamera.prepare(mSharedData, true);
        mSharedData.cameraStates[mMainCameraId] = 2;
    }

    @Override
    protected void changeHdrFlashStateIfNeeded() {
        // button 5 is HDR, button 0 is flash
        if (mButtonManager.isButtonShown(5)) {
            // HDR is turned off while the back camera has the super-picture setting on. When the
            // setting is off, HDR is turned back on and its prompt shown if it is supported and
            // set ON.
            boolean dualCameraOn = mCameraFacing == OneCamera.Facing.BACK
                    && mSettingsManager.getBoolean("default_scope",
                    "pref_super_picture_back");
            if (dualCameraOn) {
                if (mButtonManager.isEnabled(5)) {
                    mButtonManager.disableButton(5);
                    mHintManager.hideHdrTopPrompt(true);
                }
            } else {
                if (!mButtonManager.isEnabled(5)) {
                    mButtonManager.enableButton(5);
                    OneCamera.HDR hdr =
                            OneCamera.HDR.decodeSettingsString(
                                    mSettingsManager.getString(
                                            mAppController.getCameraScope(),
                                            "pref_camera_hdr_key"));
                    if (getHardwareSpec().isHdrSupported()
                            && hdr == OneCamera.HDR.ON) {
                        mHintManager.showHdrTopPrompt(OneCamera.HDR.ON);
                    }
                }
            }
        }

        if (mButtonManager.isButtonShown(0)) {
            OneCamera.Flash flash =
                    OneCamera.Flash.decodeSettingsString(
                            mSettingsManager.getString(
                                    mAppController.getCameraScope(),
                                    "pref_camera_flashmode_key"));
            // Flash prompt: shown for ON, or for AUTO when mCurFlashOn is true, on flash hardware;
            // hidden for OFF or no flash. AUTO with mCurFlashOn false leaves the prompt as it was.
            if (getHardwareSpec().isFlashSupported() &&
                    (flash == OneCamera.Flash.ON || (flash
                            == OneCamera.Flash.AUTO && mCurFlashOn))) {
                mHintManager.showFlashTopPrompt(OneCamera.Flash.ON);
            } else {
                if (!getHardwareSpec().isFlashSupported() || flash == OneCamera.Flash.OFF) {
                    mHintManager.hideFlashTopPrompt(true);
                }
            }
        }
    }

    /**
     * After a ratio change, it recomputes the current aux camera's sizes and restarts its preview
     * on the aux handler; front-facing modules and closed slots are skipped.
     */
    @Override
    protected void updateAuxPictureRatio() {
        if (mCameraFacing == OneCamera.Facing.FRONT) {
            Log.i(TAG, "Do not need change second picture ratio.");
            return;
        }
        CaptureOneCameraImpl secondCamera = mAuxCameras[mCurrentAuxCameraId];
        if (secondCamera == null) {
            Log.i(TAG, "Aux Camera does not open , can't change second picture ratio.");
            return;
        }
        updateAuxPictureAndPreviewSize(secondCamera);
        // Zoom for the aux camera restarts at 1 with the new ratio.
        mAuxParameters[mCurrentAuxCameraId].getParameters().zoomValue = 1f;

        // State 2 lets the config runnable pass its guard and restart preview under the lock.
        mSharedData.cameraStates[mCurrentAuxCameraId] = 2;
        mAuxCameraHandler.post(mAuxCameraConfigRunnable[mCurrentAuxCameraId]);
    }

    @Override
    protected void resetAuxToCAFIfExist() {
        CaptureOneCameraImpl secondCamera = mAuxCameras[mCurrentAuxCameraId];
        if (secondCamera != null) {
            secondCamera.resetToContinuousAF();
        }
    }

    /**
     * Sends main parameters to the main camera, then copies the shared fields into the current aux
     * camera's parameters and sends those.
     */
    @Override
    protected void updateParameters() {
        mCamera.updateParameters(mParameters);
        if (mAuxCameras[mCurrentAuxCameraId] != null) {
            copyParametersFromMain();
            mAuxCameras[mCurrentAuxCameraId].updateParameters(mAuxParameters[mCurrentAuxCameraId].getParameters());
        }
    }

    /**
     * Copies flash, exposure, HDR, blur and beauty settings by field. Picture size, zoom and
     * orientation in the aux parameters stay aux-specific.
     */
    private void copyParametersFromMain() {
        OneCamera.Parameters auxParams = mAuxParameters[mCurrentAuxCameraId].getParameters();
        auxParams.flash = mParameters.flash;
        auxParams.exposureValue = mParameters.exposureValue;
        auxParams.hdr = mParameters.hdr;
        auxParams.blurLevel = mParameters.blurLevel;
        auxParams.beautyParameters.beautyOn = mParameters.beautyParameters.beautyOn;
        auxParams.beautyParameters.skinningLevel = mParameters.beautyParameters.skinningLevel;
        auxParams.beautyParameters.whiteLevel = mParameters.beautyParameters.whiteLevel;
        auxParams.beautyParameters.thinFaceLevel = mParameters.beautyParameters.thinFaceLevel;
        auxParams.beautyParameters.bigEyeLevel = mParameters.beautyParameters.bigEyeLevel;
        auxParams.beautyPadLevel = mParameters.beautyPadLevel;

    }

    /**
     * The aux camera receives the same algorithm parameter object as the main camera.
     */
    @Override
    protected void updateAlgoParams() {
        super.updateAlgoParams();
        if (mAuxCameras[mCurrentAuxCameraId] != null) {
            mAuxCameras[mCurrentAuxCameraId].updateAlgoParams(mAlgoParams);
        }
    }

    /**
     * Picture size for an aux camera from the resolution setting at the current ratio. Any
     * exception reports a fatal error and returns without changing sizes.
     */
    protected void updateAuxPictureAndPreviewSize(OneCamera camera) {
        Size size;
        Rational ratio = getRatio();
        try {
            size = mAppController.getResolutionSetting()
                    .getPictureSize(CameraId.from(String.valueOf(camera.getCameraId())),
                    ratio);
        } catch (Exception e) {
            mAppController.getFatalErrorHandler().onGenericCameraAccessFailure();
            return;
        }
        // A null or zero-sized result, such as 0x3000, falls back to the camera's default picture
        // size.
        if (size == null || size.width() == 0 || size.height() == 0) {
            size = mAuxCamerasCharacteristics[camera.getCameraId()].getDefaultPictureSize();
        }
        // Preview size is derived from this picture size in the next step, so the picture size
        // must be written first.
        mAuxParameters[camera.getCameraId()].pictureSize(size);
        Log.d(TAG, "pictureSize for " + camera.getCameraId() +  " = " + (size == null ? 0 : size.toString()));
        updateAuxPreviewBufferDimension(camera);
    }

    /**
     * When an aux preview is active, the capture uses the aux picture size instead of the one set
     * by the base class.
     */
    @Override
    protected void buildCaptureParameters(SequenceFrame.Parameters params, CaptureSession session) {
        super.buildCaptureParameters(params, session);
        if (mSharedData.activeIdForPreview != mMainCameraId) {
            params.pictureSize = mAuxParameters[mCurrentAuxCameraId].getPictureSize();
        }
    }

    /**
     * Closes the main camera first. If that fails, it returns false and the aux cameras stay open;
     * otherwise it returns true whatever the aux close returned.
     */
    @Override
    public boolean closeCamera(boolean afterPause) {
        mCurFlashOn = false;
        boolean result = closeMainCamera(afterPause);
        if (!result) {
            return false;
        }
        closeAuxCamera(afterPause);
        return true;
    }

    /**
     * Closes every open aux slot under the lock. The early check looks only at the current slot.
     */
    private boolean closeAuxCamera(boolean afterPause) {
        if (mAuxCameras[mCurrentAuxCameraId] == null) {
            Log.i(TAG, "No need close second camera.");
            return true;
        }

        Profile profile = mProfiler.create("MultiBaseModule.closeAuxCamera()")
                .start();
        try {
            mAuxCameraOpenCloseLock.acquire();
        } catch (InterruptedException ex) {
            throw new RuntimeException("Interrupted while waiting to acquire camera-open lock.", ex);
        }

        profile.mark("mSecondCameraOpenCloseLock.acquire()");
        Log.d(TAG, "closeCamera aux afterpause:"+afterPause+
                ",needclose:"+mAppController.getNeedCloseAfterPause()+",mPaused:"+mPaused);
        // An after-pause close while the module is no longer paused keeps the cameras: zoom is
        // reapplied, the lock is released and false is returned.
        if (!mPaused && afterPause) {
            setZoom(mZoomValue);
            OpenCameraCloseLock.INSTANCE.releaseAuxCameraLock();
            profile.stop();
            return false;
        }

        // Frames from the current aux camera are blocked before the cameras are torn down.
        mTextureManager.blockFrame(mAuxCameras[mCurrentAuxCameraId].getCameraId(),true);
        try {
            // Each open slot has its listeners cleared before release, and the slot and its
            // parameters are then nulled so later checks see it closed.
            for (int i = 0; i < mAuxCameras.length; i++) {
                if (mAuxCameras[i] != null) {
                    mAuxCameras[i].setFaceDetectListener(null);
                    mAuxCameras[i].setHdrStateChangeListener(null);
                    mAuxCameras[i].setISOListener(null);
                    mAuxCameras[i].setFlashStateChangeListener(null);
                    mAuxCameras[i].setReadyStateChangedListener(null);
                    mAuxCameras[i].setFocusStateListener(null);
                    mAuxCameras[i].setWarmStartChangeListener(null);
                    if (DeveloperKeys.isAutoDiagnosic() || AlgorithmDebugHelper.isTuningTagEnabled()) {
                        mAuxCameras[i].setDumpInfoListener(null);
                    }
                    // When the app must keep the camera, only the wrapper is released and the
                    // device stays open; otherwise the camera is closed.
                    if (mAppController.keepCameraNeeded()) {
                        mAuxCameras[i].releaseWithoutCloseCamera();
                    } else {
                        mAuxCameras[i].close();
                    }
                    mAuxCameras[i] = null;
                    mAuxParameters[i] = null;
                }
            }
        } finally {
            // Released in finally so an exception during teardown still frees the lock.
            OpenCameraCloseLock.INSTANCE.releaseAuxCameraLock();
        }
        profile.stop();
        return true;
    }

    /**
     * True when the active camera has queued work or the capture manager holds unfinished sequence
     * frames.
     */
    @Override
    public boolean hasUnfinishedCapture() {
        boolean hasCamera2UnfinishedQueue = false;
        if (mSharedData.activeIdForPreview == mMainCameraId) {
            if (mCamera != null && mCamera.hasUnfinishedQueue()) {
                hasCamera2UnfinishedQueue = true;
            }
        } else {
            if (mAuxCameras[mCurrentAuxCameraId] != null
                    && mAuxCameras[mCurrentAuxCameraId].hasUnfinishedQueue()) {
                hasCamera2UnfinishedQueue = true;
            }
        }

        // The non-short-circuit OR evaluates both sides; for example a camera queue of false and
        // unfinished frames of true gives true.
        boolean hasUnfinishedCapture = hasCamera2UnfinishedQueue |
                ImageCaptureManager.getInstance().hasUnfinishedSeqFrame();
        Log.d(TAG, "hasUnfinishedCapture :" + hasUnfinishedCapture);
        return hasUnfinishedCapture;
    }

    /**
     * Chooses a supported preview fps range for an aux camera, or returns null when it has none.
     */
    protected Range<Integer> getAuxPreviewFpsRange(OneCamera camera) {
        Range<Integer>[] fpsRanges
                = mAuxCamerasCharacteristics[camera.getCameraId()].getSupportedPreviewFpsRange();
        Range<Integer> previewFpsRange = null;
        if (fpsRanges != null && fpsRanges.length > 0) {
            int curr = 0;
            int diff = 0;
            for (int i = 0; i < fpsRanges.length; i++) {
                // Integer compareTo gives 1 when upper is greater than lower, and diff starts at
                // 0, so the first range with upper 30 and lower below 30 wins. For example, with
                // [15,30], [30,30] and [24,30], index 0 is chosen.
                if (fpsRanges[i].getUpper() == 30) {
                    if (diff < fpsRanges[i].getUpper().compareTo(fpsRanges[i].getLower())) {
                        diff = fpsRanges[i].getUpper().compareTo(fpsRanges[i].getLower());
                        curr = i;
                    }
                }
            }
            // When no range matches, curr stays 0 and the first supported range is returned.
            previewFpsRange = fpsRanges[curr];
        }
        Log.d(TAG, " --> updateAETargetFpsRange --> previewFpsRange = " + previewFpsRange);
        return previewFpsRange;
    }

    /**
     * Warm-start data is saved per camera id, so the main and aux cameras keep separate entries.
     */
    @Override
    public void onWarmStartChanged(OneCamera.WarmStartupData dngWarmStartData, int cameraId) {
        mSettingsManager.setWarmStartupData(cameraId, dngWarmStartData);
    }

    /**
     * The device orientation in degrees is also copied into the current aux camera's parameters
     * once they exist.
     */
    @Override
    public void onDeviceOrientationChanged(OrientationManager orientationManager,
                                           OrientationManager.DeviceOrientation orientation) {
        super.onDeviceOrientationChanged(orientationManager, orientation);
        if (mAuxParameters[mCurrentAuxCameraId] != null
                && mAuxParameters[mCurrentAuxCameraId].getParameters() != null) {
            mAuxParameters[mCurrentAuxCameraId].getParameters().deviceOrientation
                    = orientation.getDegrees();
        }
    }

    @Override
    protected boolean isFocusAvailable(int x, int y) {
        if (mSharedData.activeIdForPreview != mMainCameraId) {
            // For an aux preview, focus needs auto exposure or auto focus support on that camera
            // and a tap inside the UI's focus area.
            return (mAuxCamerasCharacteristics[mCurrentAuxCameraId].isAutoExposureSupported()
                    || mAuxCamerasCharacteristics[mCurrentAuxCameraId].isAutoFocusSupported() )
                    && mUIController.isFocusAvailableArea(x,y);
        } else {
            return super.isFocusAvailable(x,y);
        }
    }
}

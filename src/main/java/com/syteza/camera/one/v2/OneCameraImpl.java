/*
 * The camera2 implementation of OneCamera that the capture and video cameras extend. startPreview
 * sets up the algorithm controller, closes any old session, has the SurfaceManager build the
 * outputs chosen by configSurface, attaches the image listeners and calls setupSession;
 * mSessionStateCallback then stores the session and asks repeatingPreview before reporting ready.
 * takePicture registers a sequence frame with ImageCaptureManager and sends a burst of still
 * requests; mCaptureCallback and mCaptureImageListener hand results and images back to that
 * manager, while mCaptureQueue pairs DNG captures with their results. Preview results go through
 * onPreviewResult, which caches the last result and faces and calls listeners mostly on change.
 * mIsClosed and mCaptureState gate every step: release sets them closed and RELEASED, and
 * resetCaptureState sets them back.
 */
package com.syteza.camera.one.v2;

import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.Face;
import android.hardware.camera2.params.MeteringRectangle;
import android.hardware.camera2.params.OutputConfiguration;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.view.Surface;

import com.google.common.base.Optional;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;
import com.syteza.camera.app.AppFeatures;
import com.syteza.camera.app.CameraDeviceInfo;
import com.syteza.camera.capture.AlgoController;
import com.syteza.camera.capture.ImageCaptureManager;
import com.syteza.camera.capture.algos.PhotoProcessor;
import com.syteza.camera.capture.data.AlgoType;
import com.syteza.camera.capture.data.RequestTag;
import com.syteza.camera.capture.data.SequenceFrame;
import com.syteza.camera.capturekeys.CustomKeyHelper;
import com.syteza.camera.capturekeys.QCamera3CaptureRequest;
import com.syteza.camera.capturekeys.QCamera3CaptureResult;
import com.syteza.camera.developer.debug.DebugPropertyHelper;
import com.syteza.camera.developer.debug.Log;
import com.syteza.camera.exif.ExifInterface;
import com.syteza.camera.manager.InFlightCapture;
import com.syteza.camera.manager.SurfaceManager;
import com.syteza.camera.module.manual.ManualSettingManager;
import com.syteza.camera.one.OneCamera;
import com.syteza.camera.one.OneCameraCharacteristics;
import com.syteza.camera.one.camera2proxy.CameraCaptureSessionClosedException;
import com.syteza.camera.one.camera2proxy.CameraCaptureSessionProxy;
import com.syteza.camera.one.camera2proxy.CameraDeviceProxy;
import com.syteza.camera.preview.algos.PreviewFrameProcessor;
import com.syteza.camera.session.CaptureSession;
import com.syteza.camera.session.CaptureSessionManager;
import com.syteza.camera.ui.motion.LinearScale;
import com.syteza.camera.util.CameraUtil;
import com.syteza.camera.util.TuningInfoHelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * The camera2 driver behind {@link OneCamera}: builds the session surfaces, the session, the
 * repeating preview request and the still capture requests, and turns camera results into the
 * listener callbacks. Subclasses decide the session and preview details of their mode.
 */
public abstract class OneCameraImpl implements OneCamera {
    private static final Log.Tag TAG = new Log.Tag("OneCameraImpl");

    /** Debug switch: dump every session and request to a file. */
    protected static final boolean DEBUG_WRITE_CAPTURE_DATA = DebugPropertyHelper.writeCaptureData();

    /** No session is to be created (closed or released). */
    protected static final int CAPTURE_STATE_RELEASED = -1;
    /** A session is or will be set up and can take a picture. */
    protected static final int CAPTURE_STATE_IDLE = 0;
    /** A capture was started and has not finished yet. */
    protected static final int CAPTURE_STATE_CAPTURING = 1;

    /**
     * Closed only by close(); releaseWithoutCloseCamera leaves it open.
     */
    protected final CameraDeviceProxy mDevice;
    /**
     * Parsed from the device id string, so a non-numeric id makes the constructor throw
     * NumberFormatException; it keys the SurfaceManager calls and indexes SharedData.captureStart.
     */
    protected final int mDeviceId;
    /**
     * Handler for the session, capture and preview callbacks and for the image reader listeners.
     */
    protected final Handler mCameraHandler;
    protected final CameraCharacteristics mCharacteristics;
    /** Captures waiting for their RAW frame and result. Guarded by itself. */
    protected final LinkedList<InFlightCapture> mCaptureQueue = new LinkedList<>();
    /**
     * Read once at construction; the RAW format each DNG InFlightCapture is built with.
     */
    protected final int mRawFormat;

    /**
     * Replaced whole by startPreview and updateParameters; null until the first startPreview, and
     * several methods treat null as not started.
     */
    protected OneCamera.Parameters mParameters;
    /**
     * Set through setSurfaceManager; until then startPreview reports onSetupFailed.
     */
    protected SurfaceManager mSurfaceManager;
    protected CaptureSessionManager mCaptureSessionManager;
    /**
     * Set by onConfigured and cleared by closeSession or onClosed; null whenever no configured
     * session is there to use.
     */
    protected volatile CameraCaptureSessionProxy mCaptureSession;
    /**
     * Created by the first startPreview and reused by later ones.
     */
    protected AlgoController mAlgoController;
    /**
     * Read here only by shouldDetectAlgo, which skips algorithm detection while it is true.
     */
    protected volatile boolean mIsContinuous;
    /**
     * One of the CAPTURE_STATE_* constants above.
     */
    protected volatile int mCaptureState = CAPTURE_STATE_IDLE;
    /**
     * Set by release; cleared only by resetCaptureState and releaseWithoutCloseCamera.
     */
    protected volatile boolean mIsClosed;
    /**
     * Starts as the full active array and is recomputed from the zoom by startPreview, setZoom and
     * updateParameters; tap-to-focus regions are laid out inside it.
     */
    protected Rect mCropRegion;
    protected boolean mDisableFaceDetect;
    protected int mControlAFMode;

    /**
     * Both start as the shared zero-weight array; resetToContinuousAF restores that same instance,
     * and setCaptureParametersForBokeh relies on comparing against it by identity.
     */
    private MeteringRectangle[] mAFRegions = AutoFocusHelper.getZeroWeightRegion();
    private MeteringRectangle[] mAERegions = AutoFocusHelper.getZeroWeightRegion();
    private CaptureReadyCallback mReadyCallback;
    private SharedData mSharedData;
    /**
     * Written on the handler thread for each preview result and read by applyManualParams,
     * takePicture and reportWarmStart.
     */
    private volatile TotalCaptureResult mLastPreviewResult;
    private volatile Face[] mLastFaces;
    /**
     * Incremented once per YUV preview frame passed to processPreveiwImage and never reset in this
     * class.
     */
    private int mPreviewFrameCount;
    /**
     * Set by startPreview so that the first result of each new session notifies SharedData.
     */
    private boolean mFirstPreviewResult;
    /**
     * Set once and never cleared in this class, so the warm start data goes into at most one
     * request for the life of this object.
     */
    private boolean mWarmStartApplied;
    /**
     * Null at first, so the first reported AF state always differs and reaches the listener.
     */
    private AutoFocusState mLastAFState;
    private boolean mIsFlashRequired;
    private boolean mHdrOn;
    /**
     * -1 is below any real reading, so the first ISO and lux values always count as changes.
     */
    private int mLastIso = -1;
    private int mLastLux = -1;
    private final LinearScale mLensRange;

    private ReadyStateChangedListener mReadyStateChangedListener;
    private FocusStateListener mFocusStateListener;
    private FocusDistanceListener mFocusDistanceListener;
    private FlashStateChangeListener mFlashStateChangeListener;
    private HdrStateChangeListener mHdrStateChangeListener;
    private TofDistanceListener mTofDistanceListener;
    private ISOListener mISOListener;
    private FaceDetectListener mFaceDetectListener;
    private LuxValueChangeListener mLuxValueChangeListener;
    private WarmStartChangeListener mWarmStartChangeListener;
    private LensPositionValueChangeListener mLensPositionValueChangeListener;
    private TuningInfoHelper.DumpInfoListener mDumpInfoListener;

    /**
     * Package-private: built by the opener through the capture and video subclasses.
     */
    OneCameraImpl(CameraDeviceProxy device, Handler handler, CameraCharacteristics characteristics) {
        mDevice = device;
        mDeviceId = Integer.parseInt(device.getId());
        mCameraHandler = handler;
        mCharacteristics = characteristics;
        mRawFormat = CameraDeviceInfo.getInstance().getRawFormat();
        mCropRegion = characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
        Integer maxFaces = characteristics.get(CameraCharacteristics.STATISTICS_INFO_MAX_FACE_COUNT);
        // A missing or zero maximum face count turns off face reporting in onPreviewResult.
        mDisableFaceDetect = maxFaces == null || maxFaces == 0;
        // Diopters run from the nearest focus distance down to 0 (infinity); the scale maps that
        // onto 0..1.
        Float minFocus = characteristics.get(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE);
        mLensRange = new LinearScale(minFocus != null ? minFocus : 0f, 0f, 0f, 1f);
        // Starts in continuous-picture AF until a tap changes the mode.
        resetAFMode();
    }

    // ---------------------------------------------------------------- hooks for the subclasses

    /** Puts the app's listeners on the readers the session uses. */
    protected void setupImageListeners(OneCamera.Parameters parameters) {
        // The readers that get listeners follow the same conditions configSurface uses to create
        // them: mPreviewImageListener goes on the YUV preview reader, and both still-capture
        // readers share mCaptureImageListener.
        if (parameters.yuvPreviewNeeded || parameters.yuvAnalyseNeeded) {
            mSurfaceManager.setImageAvliableListener(SurfaceManager.SurfaceType.YUV_PREVIEW,
                    mPreviewImageListener, mCameraHandler, mDeviceId);
        }
        if (parameters.yuvCaptureNeeded) {
            mSurfaceManager.setImageAvliableListener(SurfaceManager.SurfaceType.YUV_CAPTURE,
                    mCaptureImageListener, mCameraHandler, mDeviceId);
        }
        if (needsJpegSurface(parameters)) {
            mSurfaceManager.setImageAvliableListener(SurfaceManager.SurfaceType.JPEG_CAPTURE,
                    mCaptureImageListener, mCameraHandler, mDeviceId);
        }
    }

    /** Runs the preview algorithms of the mode on a YUV preview frame; nothing by default. */
    protected void processPreveiwImage(Image image, int deviceOrientation, Face[] faces,
            int frameInfo, int timeStamp) {
    }

    /** Chooses the session's outputs and their sizes. */
    protected void configSurface(SurfaceManager.StreamConfig config, OneCamera.Parameters params) {
        // Example: yuvPreviewNeeded with the YUV_PREVIEW feature on and yuvCaptureNeeded off gives
        // {YUV_PREVIEW, JPEG_CAPTURE} with no PREVIEW surface; with the feature off it gives
        // {PREVIEW, YUV_PREVIEW, JPEG_CAPTURE}.
        config.previewSize = params.previewSize;
        config.pictureSize = params.pictureSize;
        config.surfaceTypes = new ArrayList<>();
        // The preview goes to the YUV reader only when the YUV preview feature is on; otherwise it
        // goes to the texture and the YUV reader only feeds the algorithms.
        if (!isYUVPreview()) {
            config.surfaceTypes.add(SurfaceManager.SurfaceType.PREVIEW);
        }
        if (params.yuvPreviewNeeded || params.yuvAnalyseNeeded) {
            config.surfaceTypes.add(SurfaceManager.SurfaceType.YUV_PREVIEW);
        }
        if (params.yuvCaptureNeeded) {
            config.surfaceTypes.add(SurfaceManager.SurfaceType.YUV_CAPTURE);
        }
        if (needsJpegSurface(params)) {
            config.surfaceTypes.add(SurfaceManager.SurfaceType.JPEG_CAPTURE);
        }
    }

    /** Initializes the preview algorithms of the mode; nothing by default. */
    protected void initAlgorithm() {
    }

    /** Creates a plain session on every surface of this camera. */
    protected void setupSession(CameraCaptureSessionProxy.StateCallback callback)
            throws CameraAccessException {
        // After release no session is created and the state callback is never called, so the ready
        // callback hears nothing either.
        if (mCaptureState == CAPTURE_STATE_RELEASED) {
            return;
        }
        // One OutputConfiguration for each surface the SurfaceManager holds for this device, with
        // no input configuration.
        List<OutputConfiguration> outputs = new ArrayList<>();
        for (Surface surface : mSurfaceManager.getSurfaces(mDeviceId)) {
            outputs.add(new OutputConfiguration(surface));
        }
        // The session parameters are a preview-template request carrying only the fps range, sent
        // with operating mode 0.
        CaptureRequest.Builder builder = getBuilder();
        builder.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, mParameters.fpsRange);
        mDevice.createCaptureSessionWithSessionKey(null, outputs, 0, builder.build(), callback,
                mCameraHandler);
    }

    /**
     * The preview form, used by the AF trigger and other preview requests.
     */
    protected void addBaselineCaptureKeysToRequest(CaptureRequest.Builder builder) {
        addBaselineCaptureKeysToRequest(builder, false);
    }

    /** The 3A keys every request of this camera carries. */
    protected void addBaselineCaptureKeysToRequest(CaptureRequest.Builder builder,
            boolean isCaptureRequest) {
        // mParameters must be set; the AF mode and regions come from the tap state, and the locks,
        // exposure compensation and fps range come from the parameters.
        builder.set(CaptureRequest.CONTROL_AF_MODE, mControlAFMode);
        builder.set(CaptureRequest.CONTROL_AF_REGIONS, mAFRegions);
        builder.set(CaptureRequest.CONTROL_AE_REGIONS, mAERegions);
        builder.set(CaptureRequest.CONTROL_AE_LOCK, mParameters.aeLocked);
        builder.set(CaptureRequest.CONTROL_AWB_LOCK, mParameters.awbLocked);
        builder.set(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION, mParameters.exposureValue);
        builder.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, mParameters.fpsRange);
        if (mAlgoController != null) {
            // The controller runs last, so any key it sets replaces the value set above.
            mAlgoController.addBaselineCaptureKeysToRequest(builder, mParameters);
        }
    }

    /**
     * Checks that a preview request can be sent now. Subclasses build and send the request after
     * this returns true.
     */
    public synchronized boolean repeatingPreview() {
        // Synchronized together with closeSession and updateParameters, so the session cannot be
        // torn down between these checks and what a caller does next under the same lock; false
        // after release, before startPreview or before onConfigured.
        return !mIsClosed && mCaptureSession != null && mSurfaceManager != null
                && mParameters != null;
    }

    /** AF mode used when no tap focus is active. */
    protected void resetAFMode() {
        // Continuous-picture AF; triggerFocusAndMeterAtPoint switches to AUTO until
        // resetToContinuousAF calls this again.
        mControlAFMode = CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE;
    }

    /** A queued capture has all its parts; releases what the queue held. */
    protected void onCaptureCompleted(InFlightCapture capture) {
        // Closing the image returns its buffer to its ImageReader; setting it to null keeps
        // release from closing it a second time.
        if (capture.image != null) {
            capture.image.close();
            capture.image = null;
        }
    }

    /** Sends one request that starts an AF scan on the given camera's preview. */
    protected void sendAutoFocusTriggerCaptureRequest(int cameraId) {
        // Does nothing until a session is configured and parameters exist.
        if (!repeatingPreview()) {
            return;
        }
        try {
            CaptureRequest.Builder builder = getBuilder();
            // Targets only the preview surface of the given camera id, so the trigger frame goes
            // nowhere else.
            builder.addTarget(mSurfaceManager.getPreviewSurface(cameraId));
            addBaselineCaptureKeysToRequest(builder);
            // The repeating preview does not carry the trigger, so this single request starts
            // exactly one AF scan.
            builder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_START);
            builder.setTag(RequestTag.Type.PRE_CAPTURE);
            // Results come back through mPreviewCallback, so the AF states of the scan reach
            // onPreviewResult and the focus listener.
            mCaptureSession.capture(builder.build(), mPreviewCallback, mCameraHandler);
        } catch (CameraAccessException | CameraCaptureSessionClosedException | IllegalStateException e) {
            // Failures are only logged; the caller is not told that no scan started.
            Log.e(TAG, "Could not send AF trigger.", e);
        }
    }

    protected CaptureRequest.Builder getBuilder() throws CameraAccessException {
        // The preview template is the base for both the session parameters and the AF trigger
        // request.
        return mDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
    }

    /** Algorithm detection runs on preview results and frames, but not during a burst. */
    protected boolean shouldDetectAlgo() {
        // No controller means no detection, and none runs while mIsContinuous is set.
        return mAlgoController != null && !mIsContinuous;
    }

    /** Morpho distortion correction is chosen and, for the preview, YUV preview frames exist. */
    protected boolean checkDCStatus(boolean isCapture) {
        // isSingleAlgoOn is evaluated first and includes a null check on mParameters, so
        // yuvPreviewNeeded is only read when parameters exist; for a capture only the algorithm
        // matters.
        return isSingleAlgoOn(AlgoType.SINGLE_ALGO_DISTORTION_CORRECTION)
                && (isCapture || mParameters.yuvPreviewNeeded);
    }

    /** The same for the BST distortion correction. */
    protected boolean checkBstDcStatus(boolean isCapture) {
        return isSingleAlgoOn(AlgoType.SINGLE_ALGO_BST_DISTORTION_CORRECTION)
                && (isCapture || mParameters.yuvPreviewNeeded);
    }

    protected void addFlashToCaptureRequestBuilder(CaptureRequest.Builder builder, Flash flash) {
        // A missing or false FLASH_INFO_AVAILABLE counts as no flash unit: AE on and flash off
        // whatever mode was asked for, so ON, AUTO and TORCH have no effect.
        if (!Boolean.TRUE.equals(mCharacteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE))) {
            builder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
            builder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
            return;
        }
        switch (flash) {
            case AUTO:
                // With the flash AE modes the camera drives the flash itself and ignores
                // FLASH_MODE, which stays OFF.
                builder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH);
                builder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
                break;
            case ON:
                builder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON_ALWAYS_FLASH);
                builder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
                break;
            case TORCH:
                // Torch needs plain AE_MODE_ON, since FLASH_MODE only takes effect when AE is not
                // controlling the flash.
                builder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
                builder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_TORCH);
                break;
            case OFF:
            default:
                builder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
                builder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
                break;
        }
    }

    /**
     * The manual mode's ISO, shutter, focus and white balance. A manual ISO or shutter turns AE
     * off; the other of the two then keeps the value AE last chose.
     */
    protected void applyManualParams(CaptureRequest.Builder builder, boolean isCaptureRequest) {
        Integer iso = ManualSettingManager.getValue(ManualSettingManager.ISO);
        Long exposureTime = ManualSettingManager.getValue(ManualSettingManager.EXPOSURE_TIME);
        boolean manualIso = iso != null && iso != ManualSettingManager.ISO_AUTO;
        boolean manualExposure = exposureTime != null
                && exposureTime != ManualSettingManager.EXPOSURE_TIME_AUTO;
        // Example: manual ISO 400 with auto shutter, and a last preview exposure of 16,666,666 ns
        // (1/60 s), gives AE off, sensitivity 400 and that exposure; with no preview result yet
        // the missing value falls back to ISO_100 or EXPOSURE_TIME_1_30.
        if (manualIso || manualExposure) {
            TotalCaptureResult last = mLastPreviewResult;
            Integer lastIso = last != null ? last.get(CaptureResult.SENSOR_SENSITIVITY) : null;
            Long lastExposure = last != null ? last.get(CaptureResult.SENSOR_EXPOSURE_TIME) : null;
            // The camera uses SENSOR_SENSITIVITY and SENSOR_EXPOSURE_TIME only with AE off, so
            // both are always set together.
            builder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_OFF);
            builder.set(CaptureRequest.SENSOR_SENSITIVITY, manualIso ? iso
                    : (lastIso != null ? lastIso : ManualSettingManager.ISO_100));
            builder.set(CaptureRequest.SENSOR_EXPOSURE_TIME, manualExposure ? exposureTime
                    : (lastExposure != null ? lastExposure : ManualSettingManager.EXPOSURE_TIME_1_30));
        }
        Integer focusMode = ManualSettingManager.getValue(ManualSettingManager.FOCUS_MODE);
        // Manual focus turns AF off and sets LENS_FOCUS_DISTANCE, which is in diopters, to the
        // stored value or MANUAL_FOCUS_DEFAULT.
        if (focusMode != null && focusMode == ManualSettingManager.FOCUS_MODE_MANUAL) {
            Float focus = ManualSettingManager.getValue(ManualSettingManager.MANUAL_FOCUS);
            builder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_OFF);
            builder.set(CaptureRequest.LENS_FOCUS_DISTANCE,
                    focus != null ? focus : ManualSettingManager.MANUAL_FOCUS_DEFAULT);
        }
        Integer whiteBalance = ManualSettingManager.getValue(ManualSettingManager.WHITE_BALANCE);
        if (whiteBalance != null) {
            // The white balance values are the CONTROL_AWB_MODE constants.
            builder.set(CaptureRequest.CONTROL_AWB_MODE, whiteBalance);
        }
    }

    /** Hands the saved warm start (AWB gains, CCT, AE gains) to the first preview request. */
    protected void applyAWBCCTAndAgain(CaptureRequest.Builder builder) {
        WarmStartupData data = mParameters.warmStartupData;
        // Returns without change when no warm start data was passed in or it was already applied
        // once.
        if (data == null || mWarmStartApplied) {
            return;
        }
        // Marked first, so only the first request built through this method carries the keys.
        mWarmStartApplied = true;
        CustomKeyHelper.set(builder, QCamera3CaptureRequest.QCAM_AWB_WARM_START_CAMERA_ID, mDeviceId);
        // data.gains follows the red, green, blue order that reportWarmStart fills it in.
        CustomKeyHelper.set(builder, QCamera3CaptureRequest.QCAM_AWB_WARM_START_GAIN_KEY, data.gains);
        CustomKeyHelper.set(builder, QCamera3CaptureRequest.QCAM_AWB_WARM_START_CCT_KEY, data.cct);
        CustomKeyHelper.set(builder, QCamera3CaptureRequest.QCAM_AWB_DECISION_AFTER_TC_REQUEST_KEY, data.awbAfterTC);
        CustomKeyHelper.set(builder, QCamera3CaptureRequest.QCAM_AEC_FRAME_START_DBGAIN_KEY, data.aecDbgain);
        CustomKeyHelper.set(builder, QCamera3CaptureRequest.QCAM_AEC_FRAME_START_ADRCGAIN_KEY, data.aecAdrcgain);
        CustomKeyHelper.set(builder, QCamera3CaptureRequest.QCAM_AEC_FRAME_START_LUXINDEX_KEY, data.aecLuxIndex);
        CustomKeyHelper.set(builder, QCamera3CaptureRequest.QCAM_AEC_STARTUP_SENSITIVITY_KEY, data.aec);
    }

    // ---------------------------------------------------------------- OneCamera

    @Override
    public void startPreview(Parameters parameters, AlgoController.Parameters algoParameters,
            CaptureReadyCallback readyCallback) {
        // Stored before the checks: the session callback reads mReadyCallback, and configSurface
        // reads mParameters through isYUVPreview.
        mParameters = parameters;
        mReadyCallback = readyCallback;
        // Setup failures before the session request are reported synchronously through the ready
        // callback.
        if (mIsClosed || mCaptureState == CAPTURE_STATE_RELEASED || mSurfaceManager == null) {
            readyCallback.onSetupFailed();
            return;
        }
        mCropRegion = cropRegionForZoom(parameters.zoomValue);
        // A later startPreview tears down the controller's algorithms and sets them up again with
        // the new parameters.
        if (mAlgoController == null) {
            mAlgoController = new AlgoController();
        } else {
            mAlgoController.dinitAlgos();
        }
        mAlgoController.initAlgos(algoParameters, mDeviceId, parameters.module);
        // The mode's own algorithms are set up after the controller's.
        initAlgorithm();

        // The recorder may already have made this session's video surface, so it is kept.
        closeSession(false);
        SurfaceManager.StreamConfig config = new SurfaceManager.StreamConfig();
        configSurface(config, parameters);
        // Surfaces must exist before the listeners are attached and before setupSession reads them
        // back through getSurfaces.
        mSurfaceManager.createSessionSurfaces(config, mDeviceId);
        setupImageListeners(parameters);
        mFirstPreviewResult = true;
        try {
            // The outcome arrives later in mSessionStateCallback; only exceptions thrown while
            // requesting the session are handled here.
            setupSession(mSessionStateCallback);
        } catch (CameraAccessException | IllegalArgumentException | IllegalStateException e) {
            Log.e(TAG, "Could not set up the capture session.", e);
            readyCallback.onSetupFailed();
        }
    }

    @Override
    public void captureStart() {
        // Blocks captureAvailable, marks this camera's SharedData slot and tells the ready
        // listener it is busy; onCaptureFinished, onConfigured or resetCaptureState undo it.
        mCaptureState = CAPTURE_STATE_CAPTURING;
        setSharedCaptureStart(true);
        notifyReadyState(false);
    }

    @Override
    public boolean captureAvailable(boolean block) {
        // No capture without a configured session, an idle state and a picture size.
        if (mIsClosed || mCaptureSession == null || mCaptureState != CAPTURE_STATE_IDLE
                || mParameters == null || mParameters.pictureSize == null) {
            return false;
        }
        // Without a controller a capture is one shot with a limit of 0.
        int shotNums = mAlgoController != null ? mAlgoController.getShotNums() : 1;
        int shotLimit = mAlgoController != null ? mAlgoController.getShotLimit() : 0;
        // A reduced limit lets only one capture wait for processing at a time.
        int limit = block ? shotNums : shotLimit;
        // The queue check also weighs the picture size, whether HDR is set and the JPEG dump debug
        // switch.
        return !ImageCaptureManager.getInstance().hasFullQueue(shotNums, limit,
                mParameters.pictureSize, mParameters.hdr != HDR.OFF,
                DebugPropertyHelper.isJpegCaptureDump());
    }

    /**
     * With an intent capture callback set, the finished JPEG (its session title, its orientation)
     * goes to that callback: an intent capture in place of the MediaStore save, a photo-module
     * capture (its OCR) once it is saved. The scanner takes its saved captures from onSessionDone.
     */
    private CaptureSession withIntentCapture(CaptureSession session) {
        OneCamera.IntentCaptureListener callback = mParameters.intentCaptureCallback;
        // Returned unwrapped when there is no callback, or for a scanner capture that is not an
        // intent capture.
        if (callback == null || (!session.isIntentCapture() && mParameters.module == Module.SCANNER)) {
            return session;
        }
        return (CaptureSession) Proxy.newProxyInstance(CaptureSession.class.getClassLoader(),
                new Class<?>[]{CaptureSession.class}, (proxy, method, args) -> {
                    // Every method other than saveAndFinish reaches the real session; unwrapping
                    // InvocationTargetException lets callers see the original exception.
                    if (!"saveAndFinish".equals(method.getName())) {
                        try {
                            return method.invoke(session, args);
                        } catch (InvocationTargetException e) {
                            throw e.getCause();
                        }
                    }
                    // The argument order of saveAndFinish used here: data, two ints passed through
                    // unchanged, orientation, EXIF.
                    byte[] data = (byte[]) args[0];
                    int orientation = (Integer) args[3];
                    // An intent capture is finished without saving, and its future completes at
                    // once with an absent value.
                    if (session.isIntentCapture()) {
                        session.finish();
                        callback.onCaptureIntentDone(data, session.getTitle(), orientation);
                        return Futures.immediateFuture(Optional.absent());
                    }
                    ListenableFuture<?> saved = session.saveAndFinish(
                            data, (Integer) args[1], (Integer) args[2], orientation,
                            (ExifInterface) args[4]);
                    // The callback runs on whichever thread completes the save future, because of
                    // the direct executor.
                    saved.addListener(() -> callback.onCaptureIntentDone(data, session.getTitle(), orientation),
                            MoreExecutors.directExecutor());
                    return saved;
                });
    }

    @Override
    public void updateCaptureAvailableState() {
        // Tells the listener the camera is ready only with a session present and the state idle.
        notifyReadyState(mCaptureSession != null && mCaptureState == CAPTURE_STATE_IDLE);
    }

    @Override
    public boolean hasUnfinishedQueue() {
        // Locked because the queue is changed on the handler thread by the capture callbacks.
        synchronized (mCaptureQueue) {
            if (!mCaptureQueue.isEmpty()) {
                return true;
            }
        }
        return ImageCaptureManager.getInstance().hasUnfinishedSeqFrame();
    }

    @Override
    public void takePicture(SequenceFrame.Parameters params, CaptureSession session) {
        if (mIsClosed || mCaptureSession == null) {
            Log.w(TAG, "takePicture without a session");
            // onCaptureFinished returns a capturing camera to idle and refreshes the ready state,
            // so the shutter is not left blocked.
            onCaptureFinished();
            return;
        }
        if (mAlgoController != null) {
            // The controller fills in its values first; the defaults below only fill what is still
            // unset, such as a shotNums of 0 or below becoming 1.
            params.updateParameters(mAlgoController);
        }
        if (params.shotNums <= 0) {
            params.shotNums = 1;
        }
        if (params.module == null) {
            params.module = mParameters.module;
        }
        if (params.cameraIds == null) {
            params.cameraIds = new int[]{mDeviceId};
        }
        params.jpegOrientation = CameraUtil.getJpegRotation(params.deviceOrientation,
                CameraUtil.getSensorOrientation(mCharacteristics), mParameters.isFrontCamera);
        int exifId = mAlgoController != null ? mAlgoController.getExifId() : 0;
        // Clamped into the burst: for example exifId 5 with 3 shots gives 2, and a negative id
        // gives 0.
        params.exifId = Math.max(0, Math.min(exifId, params.shotNums - 1));
        params.oriRect = new Rect(mCharacteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE));
        TotalCaptureResult last = mLastPreviewResult;
        // -1 when no preview result has arrived yet.
        params.gainValue = last != null ? CustomKeyHelper.getGainValue(last) : -1;
        params.dngCapture = mParameters.dng == DngMode.ON;
        if (params.beautyParameters == null) {
            params.beautyParameters = mParameters.beautyParameters;
        }
        // Decided before the default below, so a null capture type takes the JPEG path.
        boolean yuv = params.captureType == RequestTag.Type.YUV_CAPTURE;
        if (params.captureType == null) {
            params.captureType = RequestTag.Type.JPEG_CAPTURE;
        }
        // A multi-camera capture takes one frame per camera, in the slot of this camera's id.
        int firstShot = 0;
        int shots = params.shotNums;
        // Example: cameraIds {0, 2} on camera 2 gives one request tagged shotId 1; if this id is
        // not in the list, firstShot stays 0. Without the flag, 3 shots are tagged 0, 1 and 2.
        if (params.multiCameraAlgoFlag != null) {
            shots = 1;
            for (int i = 0; i < params.cameraIds.length; i++) {
                if (params.cameraIds[i] == mDeviceId) {
                    firstShot = i;
                }
            }
        } else if (mSharedData != null && mSharedData.activeIdForPreview != mDeviceId) {
            // Without a multi-camera algorithm the frame has slots for one camera only: the
            // shot is the previewing camera's.
            onCaptureFinished();
            // Returns before the frame is registered, so nothing is left waiting for this camera's
            // images.
            return;
        }
        // Registered before the burst goes out, so callbacks for these requests only arrive after
        // the frame exists.
        ImageCaptureManager.getInstance().addSequenceFrame(params, withIntentCapture(session),
                params.multiFrameAlgoFlag != null);
        InFlightCapture inFlight = null;
        try {
            List<CaptureRequest> requests = new ArrayList<>();
            for (int i = 0; i < shots; i++) {
                CaptureRequest.Builder builder =
                        mDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
                builder.addTarget(yuv ? mSurfaceManager.getYuvCaptureSurface(mDeviceId)
                        : mSurfaceManager.getJpegCaptureSurface(mDeviceId));
                if (params.dngCapture && i == 0) {
                    // Only the first request of the burst also writes RAW, so a DNG capture yields
                    // one RAW frame.
                    builder.addTarget(mSurfaceManager.getRawSurface(mDeviceId));
                }
                builder.set(CaptureRequest.CONTROL_CAPTURE_INTENT,
                        CaptureRequest.CONTROL_CAPTURE_INTENT_STILL_CAPTURE);
                addBaselineCaptureKeysToRequest(builder, true);
                builder.set(CaptureRequest.JPEG_ORIENTATION, params.jpegOrientation);
                builder.set(CaptureRequest.JPEG_QUALITY, PhotoProcessor.JPEG_QUALITY);
                if (mAlgoController != null) {
                    mAlgoController.addAlgoCaptureKeysToRequest(builder,
                            CameraDevice.TEMPLATE_STILL_CAPTURE);
                }
                RequestTag tag = new RequestTag();
                tag.captureType = params.captureType;
                tag.captureTime = params.captureTime;
                tag.cameraId = mDeviceId;
                // The slot this frame fills in the registered sequence frame.
                tag.shotId = firstShot + i;
                builder.setTag(tag);
                requests.add(builder.build());
            }
            if (params.dngCapture) {
                // Queued before the burst is sent, so mCaptureCallback finds the entry when the
                // result arrives on the handler thread.
                synchronized (mCaptureQueue) {
                    inFlight = new InFlightCapture(session,
                            yuv ? ImageFormat.YUV_420_888 : ImageFormat.JPEG, mRawFormat);
                    mCaptureQueue.add(inFlight);
                }
            }
            // The whole burst is one sequence; its completion or abort calls onCaptureFinished.
            mCaptureSession.captureBurst(requests, mCaptureCallback, mCameraHandler);
        } catch (CameraAccessException | CameraCaptureSessionClosedException
                | IllegalStateException | IllegalArgumentException e) {
            Log.e(TAG, "Could not send the capture request.", e);
            // Undoes the queue entry, fails the session and returns the camera to idle.
            if (inFlight != null) {
                synchronized (mCaptureQueue) {
                    mCaptureQueue.remove(inFlight);
                }
            }
            session.finishWithFailure(CaptureFailure.REASON_ERROR, true);
            onCaptureFinished();
        }
    }

    @Override
    public void startContinuousShot(ContinuousShotCallback callback) {
        // Only logs; the callback is never called.
        Log.w(TAG, "continuous shot is not offered by this camera");
    }

    @Override
    public void stopContinuousShot() {
    }

    @Override
    public void onContinuousStopped() {
    }

    @Override
    public void close() {
        Log.i(TAG, "close camera " + mDeviceId);
        // Order: the warm start is reported, the session and algorithms are released, and the
        // device is closed last.
        reportWarmStart();
        release();
        mDevice.close();
    }

    @Override
    public void releaseWithoutCloseCamera() {
        Log.i(TAG, "release camera " + mDeviceId + " without closing it");
        reportWarmStart();
        // mCaptureState stays RELEASED, so startPreview keeps failing until resetCaptureState.
        release();
        // The device stays open, so a later startPreview (after resetCaptureState) can use it.
        mIsClosed = false;
    }

    private void release() {
        // The flags are set first, so callbacks that arrive during teardown (onConfigured, the
        // image listeners, preview results) see the camera closed and drop their work.
        mIsClosed = true;
        mCaptureState = CAPTURE_STATE_RELEASED;
        closeSession(true);
        if (mAlgoController != null) {
            mAlgoController.dinitAlgos();
        }
        synchronized (mCaptureQueue) {
            // Images held by queued DNG captures are closed so their buffers return to the
            // readers.
            for (InFlightCapture capture : mCaptureQueue) {
                if (capture.image != null) {
                    capture.image.close();
                }
            }
            mCaptureQueue.clear();
        }
    }

    /**
     * Synchronized with repeatingPreview; the field is cleared before close, so onClosed's
     * identity check finds nothing to clear and other threads stop using the old session.
     */
    private synchronized void closeSession(boolean clearVideoSurface) {
        CameraCaptureSessionProxy session = mCaptureSession;
        mCaptureSession = null;
        if (session != null) {
            session.close();
        }
        // startPreview passes false here so the video surfaces survive; only release clears them.
        if (mSurfaceManager != null) {
            if (clearVideoSurface) {
                mSurfaceManager.clearVideoSurfaces(mDeviceId);
            }
            mSurfaceManager.clearSurfaces(mDeviceId);
        }
    }

    @Override
    public int getCameraId() {
        return mDeviceId;
    }

    /**
     * Joins the state shared by the cameras of one module; the camera that is enabled shows its
     * preview first.
     */
    @Override
    public void prepare(SharedData sharedData, boolean enable) {
        mSharedData = sharedData;
        // A null SharedData leaves the camera on its own; enable false leaves the previewing id as
        // it was.
        if (sharedData != null && enable) {
            sharedData.activeIdForPreview = mDeviceId;
        }
    }

    @Override
    public void setZoom(float zoom) {
        // Before startPreview the zoom is dropped.
        if (mParameters == null) {
            return;
        }
        mParameters.zoomValue = zoom;
        mCropRegion = cropRegionForZoom(zoom);
        // The result of repeatingPreview is not used here; the new crop region frames later
        // tap-to-focus regions.
        repeatingPreview();
    }

    @Override
    public synchronized void updateParameters(Parameters parameters) {
        mParameters = parameters;
        mCropRegion = cropRegionForZoom(parameters.zoomValue);
        // A change posted before the camera closed finds no session: the next session takes it.
        // Holding the lock repeatingPreview holds keeps a closing session from going in between.
        if (!mIsClosed && mCaptureSession != null) {
            repeatingPreview();
        }
    }

    @Override
    public boolean getIsFlashRequired() {
        // ON always needs flash; AUTO needs it only when the last preview AE state was
        // FLASH_REQUIRED; TORCH and OFF never.
        return mParameters != null && (mParameters.flash == Flash.ON
                || (mParameters.flash == Flash.AUTO && mIsFlashRequired));
    }

    @Override
    public void updateAlgoParams(AlgoController.Parameters parameters) {
        // Ignored before startPreview creates the controller.
        if (mAlgoController != null && parameters != null) {
            mAlgoController.updateAlgoParams(parameters);
        }
    }

    @Override
    public void setReadyStateChangedListener(ReadyStateChangedListener listener) {
        mReadyStateChangedListener = listener;
    }

    @Override
    public float getMaxZoom() {
        Float maxZoom = mCharacteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);
        // No reported maximum counts as 1, meaning no digital zoom.
        return maxZoom != null ? maxZoom : 1f;
    }

    @Override
    public void triggerFocusAndMeterAtPoint(float nx, float ny) {
        int sensorOrientation = CameraUtil.getSensorOrientation(mCharacteristics);
        // The regions are laid out in the current crop region, so they follow the zoom.
        mAFRegions = AutoFocusHelper.afRegionsForNormalizedCoord(nx, ny, mCropRegion, sensorOrientation);
        mAERegions = AutoFocusHelper.aeRegionsForNormalizedCoord(nx, ny, mCropRegion, sensorOrientation);
        mControlAFMode = CaptureRequest.CONTROL_AF_MODE_AUTO;
        repeatingPreview();
        // The regions and AUTO mode are set before the trigger, since the trigger request reads
        // them through addBaselineCaptureKeysToRequest.
        sendAutoFocusTrigger();
    }

    @Override
    public void lockFocusAndMeterAtPoint(float nx, float ny) {
        // Lock and trigger are the same here: one AUTO scan that holds its result until
        // resetToContinuousAF.
        triggerFocusAndMeterAtPoint(nx, ny);
    }

    @Override
    public void setSurfaceManager(SurfaceManager surfaceManager) {
        mSurfaceManager = surfaceManager;
    }

    @Override
    public void setFocusStateListener(FocusStateListener listener) {
        mFocusStateListener = listener;
    }

    @Override
    public void sendAutoFocusTrigger() {
        sendAutoFocusTriggerCaptureRequest(mDeviceId);
    }

    @Override
    public void resetCaptureState() {
        // The only way from RELEASED back to IDLE; it also reopens the camera to startPreview and
        // clears this camera's SharedData slot.
        mIsClosed = false;
        mCaptureState = CAPTURE_STATE_IDLE;
        setSharedCaptureStart(false);
    }

    @Override
    public void resetToContinuousAF() {
        // Restores the shared zero-weight instance, so the bokeh identity check reads no refocus
        // again.
        mAFRegions = AutoFocusHelper.getZeroWeightRegion();
        mAERegions = AutoFocusHelper.getZeroWeightRegion();
        resetAFMode();
        repeatingPreview();
    }

    @Override
    public void setCameraAudioRestriction(int restrictValue) {
        try {
            mDevice.setCameraAudioRestriction(restrictValue);
        } catch (CameraAccessException | RuntimeException e) {
            // Failures are only logged.
            Log.e(TAG, "Could not set the camera audio restriction.", e);
        }
    }

    @Override
    public void setCaptureSessionManager(CaptureSessionManager captureSessionManager) {
        mCaptureSessionManager = captureSessionManager;
    }

    @Override
    public void setLensPositionValueChangeListener(LensPositionValueChangeListener listener) {
        mLensPositionValueChangeListener = listener;
    }

    @Override
    public void setCaptureParametersForBokeh() {
        if (mParameters == null) {
            return;
        }
        // Identity check: true from a tap until resetToContinuousAF.
        boolean refocus = mAFRegions != AutoFocusHelper.getZeroWeightRegion();
        PreviewFrameProcessor.setParametersForDualBokeh(mLastFaces, mAFRegions, refocus,
                mParameters.blurLevel);
    }

    @Override
    public void setWarmStartChangeListener(WarmStartChangeListener listener) {
        mWarmStartChangeListener = listener;
    }

    @Override
    public void setDumpInfoListener(TuningInfoHelper.DumpInfoListener listener) {
        mDumpInfoListener = listener;
    }

    @Override
    public void setFocusDistanceListener(FocusDistanceListener listener) {
        mFocusDistanceListener = listener;
    }

    @Override
    public void setFlashStateChangeListener(FlashStateChangeListener listener) {
        mFlashStateChangeListener = listener;
    }

    @Override
    public void setHdrStateChangeListener(HdrStateChangeListener listener) {
        mHdrStateChangeListener = listener;
    }

    @Override
    public void setTofDistanceListener(TofDistanceListener listener) {
        mTofDistanceListener = listener;
    }

    @Override
    public void setISOListener(ISOListener listener) {
        mISOListener = listener;
    }

    @Override
    public void setFaceDetectListener(FaceDetectListener listener) {
        mFaceDetectListener = listener;
    }

    @Override
    public void setLuxValueChangeListener(LuxValueChangeListener listener) {
        mLuxValueChangeListener = listener;
    }

    @Override
    public boolean isYUVPreview() {
        // Needs both the parameter flag and the YUV_PREVIEW feature.
        return mParameters != null && mParameters.yuvPreviewNeeded
                && AppFeatures.supported(AppFeatures.Feature.YUV_PREVIEW);
    }

    // ---------------------------------------------------------------- internals

    private boolean needsJpegSurface(OneCamera.Parameters params) {
        // A YUV capture still needs the JPEG output when bursts are taken as JPEG.
        return !params.yuvCaptureNeeded || params.mIsJpegNeeded
                || !AppFeatures.supported(AppFeatures.Feature.YUV_CONTINUOUS_SHOT);
    }

    private boolean isSingleAlgoOn(int algo) {
        // False without a controller, without a single-frame algorithm or without parameters.
        return mAlgoController != null && mAlgoController.getSingleFrameAlgo() != null
                && mAlgoController.getSingleFrameAlgo().isSupport(algo) && mParameters != null;
    }

    private Rect cropRegionForZoom(float zoom) {
        // Wraps the characteristics anew on each call.
        return AutoFocusHelper.cropRegionForZoom(new OneCameraCharacteristics(mCharacteristics), zoom);
    }

    private void notifyReadyState(boolean ready) {
        // Read into a local so a listener replaced between the check and the call is not called as
        // null.
        ReadyStateChangedListener listener = mReadyStateChangedListener;
        if (listener != null) {
            listener.onReadyStateChanged(ready);
        }
    }

    private void setSharedCaptureStart(boolean start) {
        SharedData shared = mSharedData;
        // Out-of-range ids are ignored: with captureStart of length 2, camera 3 writes nothing.
        if (shared != null && shared.captureStart != null && mDeviceId < shared.captureStart.length) {
            shared.captureStart[mDeviceId] = start;
        }
    }

    private void onCaptureFinished() {
        // Only CAPTURING returns to IDLE, so a late capture callback after release leaves the
        // camera RELEASED.
        if (mCaptureState == CAPTURE_STATE_CAPTURING) {
            mCaptureState = CAPTURE_STATE_IDLE;
        }
        setSharedCaptureStart(false);
        updateCaptureAvailableState();
    }

    /** Saves the AWB/AE state the camera ended with, so the next open starts from it. */
    private void reportWarmStart() {
        TotalCaptureResult result = mLastPreviewResult;
        WarmStartChangeListener listener = mWarmStartChangeListener;
        // Nothing is reported without a preview result or a listener.
        if (result == null || listener == null) {
            return;
        }
        try {
            Integer cct = CustomKeyHelper.get(result, QCamera3CaptureResult.QCAM_AWB_FRAME_CONTROL_CCT_KEY);
            // A result without the CCT key counts as no warm start data.
            if (cct == null) {
                return;
            }
            WarmStartupData data = new WarmStartupData();
            data.cct = cct;
            // A missing gain fails on unboxing; the catch below then drops the report.
            data.gains[0] = CustomKeyHelper.get(result, QCamera3CaptureResult.QCAM_AWB_FRAME_CONTROL_RGAIN_KEY);
            data.gains[1] = CustomKeyHelper.get(result, QCamera3CaptureResult.QCAM_AWB_FRAME_CONTROL_GGAIN_KEY);
            data.gains[2] = CustomKeyHelper.get(result, QCamera3CaptureResult.QCAM_AWB_FRAME_CONTROL_BGAIN_KEY);
            data.aecDbgain = CustomKeyHelper.get(result, QCamera3CaptureResult.QCAM_AEC_FRAME_CONTROL_DBGAIN_KEY);
            data.aecAdrcgain = CustomKeyHelper.get(result, QCamera3CaptureResult.QCAM_AEC_FRAME_CONTROL_ADRCGAIN_KEY);
            data.aecLuxIndex = CustomKeyHelper.get(result, QCamera3CaptureResult.QCAM_AEC_FRAME_CONTROL_LUXINDEX_KEY);
            float[] afterTC = CustomKeyHelper.get(result, QCamera3CaptureResult.QCAM_AWB_DECISION_AFTER_TC_RESULT_KEY);
            float[] aec = CustomKeyHelper.get(result, QCamera3CaptureResult.QCAM_AEC_SENSITIVITY_KEY);
            if (afterTC != null) {
                // The arrays are copied up to the shorter length, so a longer result array is cut
                // and a shorter one leaves the rest as it was.
                System.arraycopy(afterTC, 0, data.awbAfterTC, 0, Math.min(afterTC.length, data.awbAfterTC.length));
            }
            if (aec != null) {
                System.arraycopy(aec, 0, data.aec, 0, Math.min(aec.length, data.aec.length));
            }
            listener.onWarmStartChanged(data, mDeviceId);
        } catch (Exception e) {
            // This camera reports no warm start values.
        }
    }

    private static AutoFocusState toAutoFocusState(int afState) {
        // Unknown values count as INACTIVE.
        switch (afState) {
            case CaptureResult.CONTROL_AF_STATE_ACTIVE_SCAN:
                return AutoFocusState.ACTIVE_SCAN;
            case CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED:
                return AutoFocusState.ACTIVE_FOCUSED;
            case CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED:
                return AutoFocusState.ACTIVE_UNFOCUSED;
            case CaptureResult.CONTROL_AF_STATE_PASSIVE_SCAN:
                return AutoFocusState.PASSIVE_SCAN;
            case CaptureResult.CONTROL_AF_STATE_PASSIVE_FOCUSED:
                return AutoFocusState.PASSIVE_FOCUSED;
            case CaptureResult.CONTROL_AF_STATE_PASSIVE_UNFOCUSED:
                return AutoFocusState.PASSIVE_UNFOCUSED;
            case CaptureResult.CONTROL_AF_STATE_INACTIVE:
            default:
                return AutoFocusState.INACTIVE;
        }
    }

    /** Turns one preview result into the listener callbacks. */
    private void onPreviewResult(TotalCaptureResult result) {
        mLastPreviewResult = result;
        if (mFirstPreviewResult) {
            mFirstPreviewResult = false;
            SharedData shared = mSharedData;
            // Only the camera that is showing the preview announces its first result.
            if (shared != null && shared.callback != null && shared.activeIdForPreview == mDeviceId) {
                shared.callback.onChanged(mDeviceId);
            }
        }
        if (shouldDetectAlgo()) {
            mAlgoController.detectAlgosFromResult(result);
            // HDR counts as on only in AUTO when the algorithms ask for more than one shot; the
            // listener hears only changes.
            boolean hdrOn = mParameters.hdr == HDR.AUTO && mAlgoController.getShotNums() > 1;
            if (hdrOn != mHdrOn) {
                mHdrOn = hdrOn;
                if (mHdrStateChangeListener != null) {
                    mHdrStateChangeListener.onHdrStateChanged(hdrOn);
                }
            }
        }
        Integer afState = result.get(CaptureResult.CONTROL_AF_STATE);
        if (afState != null) {
            AutoFocusState state = toAutoFocusState(afState);
            // Reported only on change, with the frame number of the result that changed it.
            if (state != mLastAFState) {
                mLastAFState = state;
                if (mFocusStateListener != null) {
                    mFocusStateListener.onFocusStatusUpdate(state, result.getFrameNumber());
                }
            }
        }
        Integer aeState = result.get(CaptureResult.CONTROL_AE_STATE);
        boolean flashRequired = aeState != null && aeState == CaptureResult.CONTROL_AE_STATE_FLASH_REQUIRED;
        if (flashRequired != mIsFlashRequired) {
            mIsFlashRequired = flashRequired;
            // The state is tracked in every flash mode, since getIsFlashRequired reads it, but the
            // listener hears only in AUTO.
            if (mFlashStateChangeListener != null && mParameters.flash == Flash.AUTO) {
                mFlashStateChangeListener.onFlashStateChange(flashRequired);
            }
        }
        Face[] faces = result.get(CaptureResult.STATISTICS_FACES);
        // Faces are kept even with face detection off, for the bokeh parameters and the preview
        // algorithms; the listener gets every result, null faces included.
        mLastFaces = faces;
        if (mFaceDetectListener != null && !mDisableFaceDetect) {
            mFaceDetectListener.onFaceDetected(faces,
                    mCharacteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE));
        }
        Integer iso = result.get(CaptureResult.SENSOR_SENSITIVITY);
        if (iso != null && iso != mLastIso) {
            mLastIso = iso;
            if (mISOListener != null) {
                mISOListener.onISOChanged(iso);
            }
        }
        int lux = CustomKeyHelper.getLuxValue(result);
        // A negative lux means none was reported, so it is skipped.
        if (lux >= 0 && lux != mLastLux) {
            mLastLux = lux;
            if (mLuxValueChangeListener != null) {
                mLuxValueChangeListener.onLuxValueChanged(lux);
            }
        }
        Float focusDistance = result.get(CaptureResult.LENS_FOCUS_DISTANCE);
        if (focusDistance != null && mFocusDistanceListener != null) {
            // Sent for every result, not only on change, together with the lens scale.
            mFocusDistanceListener.onFocusDistance(focusDistance, mLensRange);
        }
        if (mDumpInfoListener != null) {
            // usePandora is read only when a controller exists.
            TuningInfoHelper.updateTuningDump(result, mAlgoController, mDumpInfoListener,
                    mAlgoController != null && mAlgoController.usePandora());
        }
    }

    private final CameraCaptureSessionProxy.StateCallback mSessionStateCallback =
            new CameraCaptureSessionProxy.StateCallback() {
                @Override
                public void onConfigured(CameraCaptureSessionProxy session) {
                    // A camera closed while the session was being configured closes the new
                    // session at once and reports nothing.
                    CaptureReadyCallback callback = mReadyCallback;
                    if (mIsClosed) {
                        session.close();
                        return;
                    }
                    mCaptureSession = session;
                    // A capture interrupted by the session change is returned to idle.
                    if (mCaptureState == CAPTURE_STATE_CAPTURING) {
                        mCaptureState = CAPTURE_STATE_IDLE;
                    }
                    // The check decides whether the callback hears ready or failed.
                    if (repeatingPreview()) {
                        callback.onReadyForCapture();
                        updateCaptureAvailableState();
                    } else {
                        callback.onSetupFailed();
                    }
                }

                @Override
                public void onConfigureFailed(CameraCaptureSessionProxy session) {
                    Log.e(TAG, "Capture session configuration failed on camera " + mDeviceId);
                    // The ready callback stored by the last startPreview hears of the failure.
                    mReadyCallback.onSetupFailed();
                }

                @Override
                public void onClosed(CameraCaptureSessionProxy session) {
                    // Identity check, so closing an old session does not clear a newer one.
                    if (mCaptureSession == session) {
                        mCaptureSession = null;
                    }
                }
            };

    /** Results of the repeating preview and of the AF trigger. */
    protected final CameraCaptureSessionProxy.CaptureCallback mPreviewCallback =
            new CameraCaptureSessionProxy.CaptureCallback() {
                @Override
                public void onCaptureStarted(CameraCaptureSessionProxy session,
                        CaptureRequest request, long timestamp, long frameNumber) {
                }

                @Override
                public void onCaptureCompleted(CameraCaptureSessionProxy session,
                        CaptureRequest request, TotalCaptureResult result) {
                    // Results arriving after close or before parameters exist are dropped.
                    if (!mIsClosed && mParameters != null) {
                        onPreviewResult(result);
                    }
                }

                @Override
                public void onCaptureFailed(CameraCaptureSessionProxy session,
                        CaptureRequest request, CaptureFailure failure) {
                }

                @Override
                public void onCaptureSequenceCompleted(CameraCaptureSessionProxy session,
                        int sequenceId, long frameNumber) {
                }

                @Override
                public void onCaptureSequenceAborted(CameraCaptureSessionProxy session,
                        int sequenceId) {
                }

                @Override
                public void onCaptureBufferLost(CameraCaptureSessionProxy session,
                        CaptureRequest request, long frameNumber) {
                }
            };

    /** Results of still captures: handed to the capture pipeline, and to the DNG queue. */
    private final CameraCaptureSessionProxy.CaptureCallback mCaptureCallback =
            new CameraCaptureSessionProxy.CaptureCallback() {
                @Override
                public void onCaptureStarted(CameraCaptureSessionProxy session,
                        CaptureRequest request, long timestamp, long frameNumber) {
                    // Still-capture events go on to ImageCaptureManager, which matches them to the
                    // registered frame.
                    ImageCaptureManager.getInstance().onCaptureStarted(request, timestamp, frameNumber);
                }

                @Override
                public void onCaptureCompleted(CameraCaptureSessionProxy session,
                        CaptureRequest request, TotalCaptureResult result) {
                    // The result goes to the oldest queued DNG capture still without one; for
                    // example, with two captures queued the first result fills the first.
                    ImageCaptureManager.getInstance().onCaptureComplete(result);
                    InFlightCapture completed = null;
                    synchronized (mCaptureQueue) {
                        for (InFlightCapture capture : mCaptureQueue) {
                            if (capture.totalCaptureResult == null) {
                                capture.setCaptureResult(result);
                                // Complete once its images have also arrived; the loop breaks
                                // right after the removal.
                                if (capture.isCaptureComplete()) {
                                    mCaptureQueue.remove(capture);
                                    completed = capture;
                                }
                                break;
                            }
                        }
                    }
                    if (completed != null) {
                        OneCameraImpl.this.onCaptureCompleted(completed);
                    }
                }

                @Override
                public void onCaptureFailed(CameraCaptureSessionProxy session,
                        CaptureRequest request, CaptureFailure failure) {
                    // The oldest capture still waiting for a result is dropped with its image.
                    ImageCaptureManager.getInstance().onCaptureFailed(request, failure);
                    synchronized (mCaptureQueue) {
                        // The oldest waiting capture will get no result.
                        for (InFlightCapture capture : mCaptureQueue) {
                            if (capture.totalCaptureResult == null) {
                                if (capture.image != null) {
                                    capture.image.close();
                                    capture.image = null;
                                }
                                mCaptureQueue.remove(capture);
                                break;
                            }
                        }
                    }
                    // A single failed frame already returns the camera to idle, before the
                    // sequence ends.
                    onCaptureFinished();
                }

                @Override
                public void onCaptureSequenceCompleted(CameraCaptureSessionProxy session,
                        int sequenceId, long frameNumber) {
                    ImageCaptureManager.getInstance().onCaptureSequenceCompleted(sequenceId, frameNumber);
                    // The end of the burst frees the camera for the next capture.
                    onCaptureFinished();
                }

                @Override
                public void onCaptureSequenceAborted(CameraCaptureSessionProxy session,
                        int sequenceId) {
                    ImageCaptureManager.getInstance().onCaptureSequenceAborted(sequenceId);
                    // An aborted burst frees the camera too.
                    onCaptureFinished();
                }

                @Override
                public void onCaptureBufferLost(CameraCaptureSessionProxy session,
                        CaptureRequest request, long frameNumber) {
                    ImageCaptureManager.getInstance().onCaptureBufferLost(request, frameNumber);
                }
            };

    /** Still capture frames (JPEG or YUV) go to the capture pipeline. */
    protected final ImageReader.OnImageAvailableListener mCaptureImageListener =
            new ImageReader.OnImageAvailableListener() {
                @Override
                public void onImageAvailable(ImageReader reader) {
                    // acquireNextImage keeps every still frame in order; null when none is
                    // waiting.
                    Image image = reader.acquireNextImage();
                    if (image == null) {
                        return;
                    }
                    // After close the image is closed so its buffer returns to the reader.
                    if (mIsClosed) {
                        image.close();
                        return;
                    }
                    ImageCaptureManager.getInstance().onImageAvailable(image);
                }
            };

    /**
     * YUV preview frames: the mode's preview algorithms, then the frame goes to the module's
     * callback, which then owns (and closes) it.
     */
    private final ImageReader.OnImageAvailableListener mPreviewImageListener =
            new ImageReader.OnImageAvailableListener() {
                @Override
                public void onImageAvailable(ImageReader reader) {
                    // acquireLatestImage drops older frames, so slow processing skips preview
                    // frames instead of queuing them.
                    Image image = reader.acquireLatestImage();
                    if (image == null) {
                        return;
                    }
                    OneCamera.Parameters parameters = mParameters;
                    if (mIsClosed || parameters == null) {
                        image.close();
                        return;
                    }
                    processPreveiwImage(image, parameters.deviceOrientation, mLastFaces,
                            mPreviewFrameCount++, (int) (image.getTimestamp() / 1000000L));
                    if (parameters.yuvPreviewDataCallback != null) {
                        parameters.yuvPreviewDataCallback.onPreviewDataAvailable(
                                mDeviceId, image, true);
                    } else {
                        image.close();
                    }
                }
            };
}

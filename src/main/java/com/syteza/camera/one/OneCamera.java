/*
 * Defines the contract a camera backend implements, together with the value types and callbacks
 * that cross it. A caller builds a Parameters object holding the module, sizes, flash, HDR, zoom,
 * beauty and video options. It passes that object and a CaptureReadyCallback to startPreview,
 * sends later changes through updateParameters, and captures through takePicture or the
 * continuous-shot pair. Camera state flows back out through the single-method listener interfaces
 * that the set...Listener methods register. Several enums carry a fixed settings string, so a
 * choice can be stored as text and read back with decodeSettingsString.
 */
package com.syteza.camera.one;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.params.Face;
import android.media.Image;
import android.os.Handler;
import android.util.Range;

import com.syteza.camera.capture.AlgoController;
import com.syteza.camera.capture.data.CaptureType;
import com.syteza.camera.capture.data.SequenceFrame;
import com.syteza.camera.manager.SurfaceManager;
import com.syteza.camera.one.camera2proxy.AndroidCameraDeviceProxy;
import com.syteza.camera.session.CaptureSession;
import com.syteza.camera.session.CaptureSessionManager;
import com.syteza.camera.ui.motion.LinearScale;
import com.syteza.camera.util.Size;
import com.syteza.camera.util.TuningInfoHelper;

import java.io.File;

import javax.annotation.Nonnull;

/**
 * This interface abstracts the actual camera APIs away.
 */
public interface OneCamera {

    public static final long CAPTURE_FRAME_INTERVAL = 33;
    /**
     * Stream configuration identifiers kept as raw int constants; as interface fields they are
     * implicitly public, static and final, so they are shared by every implementation and caller.
     */
    public static final int STREAM_CONFIG_HDR10_VIDEO = 32770;
    public static final int STREAM_CONFIG_MODE_3RD_FLIP = 45060;
    public static final int STREAM_CONFIG_MODE_8K = 61952;
    public static final int STREAM_CONFIG_MODE_ARC_BOKEH = 62464;
    public static final int STREAM_CONFIG_MODE_EIS = 61448;
    public static final int STREAM_CONFIG_MODE_FOVC = 61456;
    public static final int STREAM_CONFIG_MODE_HDP_ENABLE = 33025;
    public static final int STREAM_CONFIG_MODE_NIGHT = 32772;
    public static final int STREAM_CONFIG_MODE_SCANNER = 32784;
    public static final int STREAM_CONFIG_MODE_VIDHANCE_EIS = 32769;

    /**
     * Plain mutable holder handed to an implementation through prepare; being declared in an
     * interface it is implicitly public and static, and both arrays and the callback start null
     * until the creator fills them.
     */
    class SharedData
    {
        public interface CameraChangedCallback{
            /**
             * Receives an int camera id.
             */
            public void onChanged(int cameraid);
        }

        public int[] cameraStates;
        public boolean[] captureStart;
        public int activeIdForPreview;

        public CameraChangedCallback callback;
    }

    /**
     * The Facing enum abstract the direction a camera points.
     */
    static enum Facing {
        FRONT, BACK;

        /**
         * Invert an instance of front/back to its opposite enum.
         */
        public static Facing invert(Facing currentCameraFacing) {
            // Any value other than BACK yields BACK, so invert(FRONT) is BACK and invert(null) is
            // BACK too rather than throwing.
            if (currentCameraFacing == Facing.BACK) {
                return FRONT;
            } else {
                return BACK;
            }
        }
    }

    /**
     * Reported through FocusStateListener.onFocusStatusUpdate together with a frame number.
     */
    static enum AutoFocusState {
        INACTIVE,
        ACTIVE_SCAN,
        ACTIVE_FOCUSED,
        ACTIVE_UNFOCUSED,
        PASSIVE_SCAN,
        PASSIVE_FOCUSED,
        PASSIVE_UNFOCUSED
    }

    /**
     * All fields are ints defaulting to 0; the Parameters copy constructor copies them one by one,
     * so a field added here is lost on every Parameters copy unless it is also added there.
     */
    public static class MeisheBeautyParams {
        public int beautyOn;
        public int skinningLevel;
        public int whiteLevel;
        public int thinFaceLevel;
        public int bigEyeLevel;
        public int beautyAIOn;
        public int sebumClearLevel;
        public int hairLineLevel;
        public int skinningProtectOn;
    }

    /**
     * The parameters to control camera functions.
     */
    static class Parameters{
        public int deviceOrientation;
        /**
         * flash and hdr start at OFF, so a fresh Parameters never holds null for them, while dng
         * and blurMode start null until set.
         */
        public Flash flash = Flash.OFF;
        public HDR hdr = HDR.OFF;
        public Module module;
        public boolean aeLocked;
        public boolean awbLocked;
        public boolean reprocessNeeded;
        public boolean yuvAnalyseNeeded;
        public boolean yuvCaptureNeeded;
        public DngMode dng;
        public boolean remosaicEnabled;
        public boolean opticalZoomEnable;
        public BlurMode blurMode;
        /**
         * blurLevel starts at 0 and maxBlurLevel at 100.
         */
        public int blurLevel = 0;
        /**
         * zoomValue and realZoom are separate values that both start at 1.0 and are copied
         * independently.
         */
        public float zoomValue = 1.0f;
        public float realZoom = 1.0f;
        public boolean captureWithMultiFrame;
        public boolean yuvPreviewNeeded;
        public boolean flipNeeded;
        public boolean flip3rdNeeded;
        public int exposureValue = 0;
        public boolean frontLight;
        public int[] pipIds;
        public boolean useShotToShot;
        public int videoQuality;
        /**
         * The default frame-rate range is the fixed range 30 to 30; android.util.Range is
         * immutable, so sharing one instance between copies cannot leak changes.
         */
        public Range<Integer> fpsRange = new Range<>(30, 30);
        public boolean misDistortionCorrection;
        public boolean mIsSecondCamera;
        public boolean isFrontCamera;
        public int cropYEdge = 0;
        public Rect cropRegion;
        public boolean recording;
        public boolean videoPreviewNeeded;
        public String videoWatermark;
        public int effectId;
        public boolean isIntentCapture;
        public IntentCaptureListener intentCaptureCallback;
        public boolean mIsJpegNeeded = false;
        /**
         * Starts at CaptureType.PROCESS_DEFAULT and is copied by the copy constructor.
         */
        public int processType = CaptureType.PROCESS_DEFAULT;
        public boolean mIsCaptureNV21 = false;
        public Size previewSize;
        public Size pictureSize;
        public Size interpolationSize;
        public Size rawSize;
        public YuvPreviewDataCallback yuvPreviewDataCallback;
        public Object mCaptureResult;
        public boolean videoEisSupport;
        public boolean superZoom;
        public byte maxVideoFileNeeded;
        public DngCaptureListener dngCaptureCallback;
        public int beautyPadLevel = 0;
        public MeisheBeautyParams beautyParameters;
        public int highDefinitionPortraitLevel = 0;
        public int maxBlurLevel = 100;
        public WarmStartupData warmStartupData;
        public float morphoDcZoom = 1.0f;
        /**
         * Starts at -1 rather than 0, and the copy constructor does not carry it over.
         */
        public int bstAiScene =  -1;

        /**
         * Only module and the two sizes are set; every other field keeps its declared default, and
         * beautyParameters gets a fresh zeroed object so the copy constructor can read from any
         * instance built this way.
         */
        public Parameters(Module module, Size pictureSize, Size previewSize) {
            this.module = module;
            this.pictureSize = pictureSize;
            this.previewSize = previewSize;
            this.beautyParameters = new MeisheBeautyParams();
        }

        /**
         * Fields are copied by plain assignment, so reference fields such as pipIds, the Size and
         * Rect objects, fpsRange, the callbacks and mCaptureResult are shared between source and
         * copy; changing an element of pipIds on one is seen on the other. Fields not assigned
         * here, such as superZoom, effectId, highDefinitionPortraitLevel, maxBlurLevel,
         * warmStartupData, morphoDcZoom and bstAiScene, take their declared defaults in the copy.
         */
        public Parameters(Parameters currentParameters) {
            deviceOrientation = currentParameters.deviceOrientation;
            module = currentParameters.module;
            previewSize = currentParameters.previewSize;
            pictureSize = currentParameters.pictureSize;
            interpolationSize = currentParameters.interpolationSize;
            rawSize = currentParameters.rawSize;
            yuvPreviewDataCallback = currentParameters.yuvPreviewDataCallback;
            dngCaptureCallback = currentParameters.dngCaptureCallback;

            isIntentCapture = currentParameters.isIntentCapture;
            intentCaptureCallback = currentParameters.intentCaptureCallback;

            flash = currentParameters.flash;
            hdr = currentParameters.hdr;
            dng = currentParameters.dng;
            yuvPreviewNeeded = currentParameters.yuvPreviewNeeded;
            yuvAnalyseNeeded = currentParameters.yuvAnalyseNeeded;
            captureWithMultiFrame = currentParameters.captureWithMultiFrame;
            yuvCaptureNeeded = currentParameters.yuvCaptureNeeded;
            reprocessNeeded = currentParameters.reprocessNeeded;
            opticalZoomEnable = currentParameters.opticalZoomEnable;
            blurMode = currentParameters.blurMode;
            aeLocked = currentParameters.aeLocked;
            awbLocked = currentParameters.awbLocked;
            mIsJpegNeeded = currentParameters.mIsJpegNeeded;
            remosaicEnabled = currentParameters.remosaicEnabled;
            zoomValue = currentParameters.zoomValue;
            blurLevel = currentParameters.blurLevel;
            exposureValue = currentParameters.exposureValue;
            frontLight = currentParameters.frontLight;
            useShotToShot = currentParameters.useShotToShot;
            pipIds = currentParameters.pipIds;
            cropYEdge = currentParameters.cropYEdge;
            videoQuality = currentParameters.videoQuality;
            fpsRange = currentParameters.fpsRange;
            videoWatermark = currentParameters.videoWatermark;
            mIsSecondCamera = currentParameters.mIsSecondCamera;
            misDistortionCorrection = currentParameters.misDistortionCorrection;
            isFrontCamera = currentParameters.isFrontCamera;
            recording = currentParameters.recording;
            videoPreviewNeeded = currentParameters.videoPreviewNeeded;
            fpsRange = currentParameters.fpsRange;
            mCaptureResult = currentParameters.mCaptureResult;
            mIsCaptureNV21 = currentParameters.mIsCaptureNV21;
            videoEisSupport = currentParameters.videoEisSupport;
            maxVideoFileNeeded = currentParameters.maxVideoFileNeeded;
            flipNeeded = currentParameters.flipNeeded;
            flip3rdNeeded = currentParameters.flip3rdNeeded;
            cropRegion = currentParameters.cropRegion;
            processType = currentParameters.processType;
            // beautyParameters has no field initializer, so it is null at this point and a new
            // object is always created; the source's beautyParameters must be non-null or the
            // reads below throw NullPointerException.
            if (beautyParameters == null) {
                beautyParameters = new MeisheBeautyParams();
            }
            // Copying each value into a separate object means later edits to either side's beauty
            // settings stay independent, unlike the shared references above.
            beautyParameters.beautyOn = currentParameters.beautyParameters.beautyOn;
            beautyParameters.skinningLevel = currentParameters.beautyParameters.skinningLevel;
            beautyParameters.whiteLevel = currentParameters.beautyParameters.whiteLevel;
            beautyParameters.thinFaceLevel = currentParameters.beautyParameters.thinFaceLevel;
            beautyParameters.bigEyeLevel = currentParameters.beautyParameters.bigEyeLevel;
            beautyParameters.beautyAIOn = currentParameters.beautyParameters.beautyAIOn;
            beautyParameters.sebumClearLevel = currentParameters.beautyParameters.sebumClearLevel;
            beautyParameters.hairLineLevel = currentParameters.beautyParameters.hairLineLevel;
            beautyParameters.skinningProtectOn = currentParameters.beautyParameters.skinningProtectOn;
            beautyPadLevel = currentParameters.beautyPadLevel;
            realZoom = currentParameters.realZoom;
        }
    }

    /**
     * Camera Module IDs.
     */
    static enum Module {
        /**
         * Each constant stores the string that encodeSettingsString returns.
         */
        NONE("none"),
        CAPTURE("capture"),
        VIDEO("video"),
        MANUAL("manual"),
        NIGHT("night"),
        PORTRAIT("portrait"),
        MACRO("macro"),
        WIDE("wide"),
        PANORAMA("panorama"),
        REMOSAIC("remosaic"),
        CAPTURE_INTENT("capture_intent"),
        VIDEO_SPORT("video_sport"),
        VIDEO_MACRO("video_macro"),
        VIDEO_NIGHT("video_night"),
        VIDEO_VLOG("video_vlog"),
        VIDEO_DOUBLE("video_double"),
        VIDEO_PORTRAIT("video_portrait"),
        VIDEO_MANUAL("video_manual"),
        VIDEO_HFR("video_hfr"),
        VIDEO_LFR("video_lfr"),
        VIDEO_HDR10("video_hdr10"),
        VIDEO_FOUR("video_four"),
        VIDEO_INTENT("video_intent"),
        SCANNER("scanner"),
        AR("ar"),
        AR_VIDEO("video_ar"),
        VIDEO_WIDE("video_wide"),
        VIDEO_SINGLE("video_single"),
        VIDEO_DIRECTOR("video_director"),
        VIDEO_INTERCONNECT("video_interconnect"),
        SNAP("snap"),
        VIDEO_PORTRAIT_CENTER("video_portraitcenter")
        ;

        private final String mSettingsString;

        private Module(final @Nonnull String settingsString) {
            mSettingsString = settingsString;
        }

        /**
         * Encodes the enum into a string that can be persisted in settings.
         */
        public @Nonnull String encodeSettingsString() {
            return mSettingsString;
        }

        /**
         * Decodes the serialized form stored in settings into an enum.
         */
        public static @Nonnull Module decodeSettingsString(final @Nonnull String s) {
            // Only sixteen constants are recognized: CAPTURE, MANUAL, NIGHT, MACRO, WIDE,
            // PANORAMA, VIDEO, VIDEO_INTENT, VIDEO_SPORT, VIDEO_MACRO, VIDEO_DIRECTOR,
            // VIDEO_PORTRAIT, VIDEO_MANUAL, VIDEO_HFR, VIDEO_LFR and SNAP. Encoding any other
            // constant, such as PORTRAIT as "portrait", and decoding the result throws
            // IllegalArgumentException. Matching uses case-sensitive String.equals, and a null
            // argument matches nothing and also throws.
            if (CAPTURE.encodeSettingsString().equals(s)) {
                return CAPTURE;
            }
            if (MANUAL.encodeSettingsString().equals(s)) {
                return MANUAL;
            }
            if(NIGHT.encodeSettingsString().equals(s)) {
                return NIGHT;
            }
            if (MACRO.encodeSettingsString().equals(s)) {
                return MACRO;
            }
            if (WIDE.encodeSettingsString().equals(s)) {
                return WIDE;
            }
            if (PANORAMA.encodeSettingsString().equals(s)) {
                return PANORAMA;
            }
            if (VIDEO.encodeSettingsString().equals(s)) {
                return VIDEO;
            }
            if (VIDEO_INTENT.encodeSettingsString().equals(s)) {
                return VIDEO_INTENT;
            }
            if (VIDEO_SPORT.encodeSettingsString().equals(s)) {
                return VIDEO_SPORT;
            }
            if (VIDEO_MACRO.encodeSettingsString().equals(s)) {
                return VIDEO_MACRO;
            }
            if (VIDEO_DIRECTOR.encodeSettingsString().equals(s)) {
                return VIDEO_DIRECTOR;
            }
            if (VIDEO_PORTRAIT.encodeSettingsString().equals(s)) {
                return VIDEO_PORTRAIT;
            }
            if (VIDEO_MANUAL.encodeSettingsString().equals(s)) {
                return VIDEO_MANUAL;
            }
            if (VIDEO_HFR.encodeSettingsString().equals(s)) {
                return VIDEO_HFR;
            }
            if (VIDEO_LFR.encodeSettingsString().equals(s)) {
                return VIDEO_LFR;
            }
            if (SNAP.encodeSettingsString().equals(s)) {
                return SNAP;
            }
            throw new IllegalArgumentException("Not a valid setting");
        }
    }

    /**
     * The Flash enum abstract the available flash settings.
     */
    static enum Flash {
        /**
         * Each constant stores its lowercase settings string.
         */
        AUTO("auto"), OFF("off"), ON("on"), TORCH("torch");

        private final String mSettingsString;

        private Flash(final @Nonnull String settingsString) {
            mSettingsString = settingsString;
        }

        /**
         * Encodes the enum into a string that can be persisted in settings.
         */
        public @Nonnull String encodeSettingsString() {
            return mSettingsString;
        }

        /**
         * Decodes the serialized form stored in settings into an enum.
         */
        public static @Nonnull Flash decodeSettingsString(final @Nonnull String s) {
            // All four constants round-trip through encode and decode; matching is exact, so
            // "Auto" or null reaches the throw at the end.
            if (AUTO.encodeSettingsString().equals(s)) {
                return AUTO;
            }
            if (OFF.encodeSettingsString().equals(s)) {
                return OFF;
            }
            if (ON.encodeSettingsString().equals(s)) {
                return ON;
            }
            if (TORCH.encodeSettingsString().equals(s)) {
                return TORCH;
            }
            throw new IllegalArgumentException("Not a valid setting");
        }

    }

    static enum RecordType {
        MEDIA_RECORDER,
        MEDIA_CODEC
    }

    static enum RecordSource {
        CAMERA,
        PREVIEW
    }

    static enum BlurMode {
        HAL_BOKEN,
        MORPHO_BOKEN,
        BST_BOKEN,
        ARC_BOKEN
    }

    /**
     * DNG settings that will be persisted to settings.
     */
    static enum DngMode {
        /**
         * Each constant stores its lowercase settings string.
         */
        ON("on"), OFF("off");

        private final String mSettingsString;

        private DngMode(final @Nonnull String settingsString) {
            mSettingsString = settingsString;
        }

        /**
         * Encodes the enum into a string that can be persisted in settings.
         */
        public @Nonnull String encodeSettingsString() {
            return mSettingsString;
        }

        /**
         * Decodes the serialized form stored in settings into an enum.
         */
        public static @Nonnull DngMode decodeSettingsString(final @Nonnull String s) {
            // Both constants round-trip; any other string, including null, throws
            // IllegalArgumentException.
            if (OFF.encodeSettingsString().equals(s)) {
                return OFF;
            }
            if (ON.encodeSettingsString().equals(s)) {
                return ON;
            }
            throw new IllegalArgumentException("Not a valid setting");
        }

    }

    /**
     * Watermark settings that will be persisted to settings.
     */
    static enum WatermarkType {
        /**
         * The stored strings are display-style text with capitals and spaces; unlike the
         * neighbouring enums there is no decode method here.
         */
        OFF("Off"), DATE_TIME("Date Time"),
        DEVICE_NAME("Device Name"), DEVICE_TIME("Device Name and Date Time");

        private final String watermarkTypeInSettings;

        WatermarkType(@Nonnull String settingsString) {
            this.watermarkTypeInSettings = settingsString;
        }

        /**
         * Encodes the enum into a string that can be persisted in settings.
         */
        public @Nonnull
        String encodeSettingsString() {
            return watermarkTypeInSettings;
        }
    }

    /**
     * HDR settings that will be persisted to settings.
     */
    static enum HDR {
        /**
         * Each constant stores its lowercase settings string.
         */
        AUTO("auto"), OFF("off"), ON("on");

        private final String mSettingsString;

        private HDR(final @Nonnull String settingsString) {
            mSettingsString = settingsString;
        }

        /**
         * Encodes the enum into a string that can be persisted in settings.
         */
        public @Nonnull String encodeSettingsString() {
            return mSettingsString;
        }

        /**
         * Decodes the serialized form stored in settings into an enum.
         */
        public static @Nonnull HDR decodeSettingsString(final @Nonnull String s) {
            // The three constants round-trip exactly; any other string, including null, throws
            // IllegalArgumentException.
            if (AUTO.encodeSettingsString().equals(s)) {
                return AUTO;
            }
            if (OFF.encodeSettingsString().equals(s)) {
                return OFF;
            }
            if (ON.encodeSettingsString().equals(s)) {
                return ON;
            }
            throw new IllegalArgumentException("Not a valid setting");
        }

    }

    static enum FaceBeautyMode {
        /**
         * Uses the same three settings strings as HDR, so a stored value alone does not tell which
         * of the two enums wrote it.
         */
        AUTO("auto"), OFF("off"), ON("on");

        private final String mSettingsString;

        private FaceBeautyMode(final @Nonnull String settingsString) {
            mSettingsString = settingsString;
        }

        /**
         * Encodes the enum into a string that can be persisted in settings.
         */
        public @Nonnull String encodeSettingsString() {
            return mSettingsString;
        }

        /**
         * Decodes the serialized form stored in settings into an enum.
         */
        public static @Nonnull FaceBeautyMode decodeSettingsString(final @Nonnull String s) {
            // Same matching as HDR: exact, case-sensitive, and throwing for anything else.
            if (AUTO.encodeSettingsString().equals(s)) {
                return AUTO;
            }
            if (OFF.encodeSettingsString().equals(s)) {
                return OFF;
            }
            if (ON.encodeSettingsString().equals(s)) {
                return ON;
            }
            throw new IllegalArgumentException("Not a valid setting");
        }

    }

    public abstract boolean isYUVPreview();

    /**
     * 系统相机warmstart传递给调光的值
     */
    public static class WarmStartupData {
        /**
         * Each instance allocates its own zero-filled arrays: three values for gains and aec and
         * two for awbAfterTC. The whole object reaches listeners through
         * WarmStartChangeListener.onWarmStartChanged together with an int blur radius.
         */
        public float[] gains = new float[3];
        public float aecDbgain;
        public float aecAdrcgain;
        public float[] aec = new float[3];
        public float aecLuxIndex;
        public float[] awbAfterTC = new float[2];
        public float cct;
    }

    /**
     * Readonly camera state.
     */
    public static class AuxParameters {
        /**
         * Fields stay null or false until the setters run. The setters store references as given,
         * so getParameters returns the very Parameters object that was passed in, and later edits
         * to it show through this holder. The setters are public, so any holder of a reference can
         * change these values.
         */
        private boolean mIsCameraReady;
        private Size mPreviewSize;
        private Size mPictureSize;
        private Parameters mParameters;

        public void pictureSize(Size size) {
            this.mPictureSize = size;
        }
        public void cameraReady(boolean isReady) {
            this.mIsCameraReady = isReady;
        }
        public void previewSize(Size size) {
            this.mPreviewSize = size;
        }
        public void parameters(Parameters parameters) {
            this.mParameters = parameters;
        }

        public Size getPictureSize() {
            return mPictureSize;
        }

        public boolean isCameraReady() {
            return mIsCameraReady;
        }

        public Size getPreviewSize() {
            return mPreviewSize;
        }

        public Parameters getParameters() {
            return mParameters;
        }
    }
    public static abstract class CaptureParameters
    {
        /**
         * Abstract but without abstract methods, so it can only be created through a subclass; its
         * three final fields are fixed once by the constructor.
         */
        public final String title;
        public final int orientation;
        public final File debugDataFolder;
        public CaptureParameters(String title, int orientation, File debugDataFolder)
        {
            this.title = title;
            this.orientation = orientation;
            this.debugDataFolder = debugDataFolder;
        }
    }

    /**
     * Passed as readyCallback to startPreview.
     */
    public static interface CaptureReadyCallback{
        void onReadyForCapture();
        void onSetupFailed();
    }

    /**
     * Callback to notify whether the camera is ready.
     */
    public static interface ReadyStateChangedListener {
        /**
         * Called when the capture readiness changes.
         */
        void onReadyStateChanged(boolean readyForCapture);
    }

    /**
     * Callback to receive focus state updates.
     */
    public static interface FocusStateListener {
        /**
         * Gets an AutoFocusState together with the frame number it belongs to.
         */
        void onFocusStatusUpdate(AutoFocusState state, long frameNumber);
    }

    /**
     * Has two onCameraOpened overloads: one takes the device proxy, a Handler and the
     * CameraCharacteristics and returns a boolean, the other takes the OneCamera.
     */
    interface OpenCallback
    {
        public boolean onCameraOpened(@Nonnull AndroidCameraDeviceProxy camera,Handler sessionHandler, CameraCharacteristics characteristics);
        public void onCameraOpened(@Nonnull OneCamera camera);
        public void onFailure();
        public void onDisconnected();
        public void onCameraClosed();
    }

    public static interface FocusDistanceListener
    {
        public void onFocusDistance(float diopter, LinearScale lens_range);
    }

    public static interface FlashStateChangeListener
    {
        public void onFlashStateChange(boolean on);
    }

    public static interface HdrStateChangeListener
    {
        public void onHdrStateChanged(boolean on);
    }

    public static interface TofDistanceListener
    {
        public void onTofDistanceChange(int distance);
    }

    public static interface ISOListener
    {
        public void onISOChanged(int iso);
    }

    public static interface FaceDetectListener
    {
        /**
         * Both overloads are abstract, so every implementer must provide both.
         */
        public void onFaceDetected(Face[] faces, Rect active_array);
        public void onFaceDetected(int numFaces, Face[] faces);
    }

    public static interface LuxValueChangeListener
    {
        public void onLuxValueChanged(int lux);
    }

    public static interface YuvPreviewDataCallback {
        /**
         * The instance stored in Parameters.yuvPreviewDataCallback is shared, not duplicated, by
         * the Parameters copy constructor.
         */
        public void onPreviewDataAvailable(int processtype, Image image,  boolean isLast);
    }

    class FocusState
    {
        /**
         * Immutable value type: both fields are final and set only by the constructor.
         */
        public final float lensDistance;
        public final boolean isActive;

        public FocusState(float lensDistance, boolean isActive) {
            this.lensDistance = lensDistance;
            this.isActive = isActive;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            FocusState that = (FocusState) o;

            // Float.compare is used instead of ==, so two states with NaN distance count as equal,
            // while 0.0f and -0.0f count as different.
            if (Float.compare(that.lensDistance, lensDistance) != 0) return false;
            return isActive == that.isActive;

        }

        @Override
        public int hashCode() {
            // The test uses float !=, under which -0.0f equals +0.0f, so both zeros hash to 0.
            // States that equals treats as equal always share a hash, and the two zeros share one
            // while being unequal, which the hashCode contract allows. For example, FocusState(0f,
            // true) hashes to 31 * 0 + 1 = 1.
            int result = (lensDistance != +0.0f ? Float.floatToIntBits(lensDistance) : 0);
            result = 31 * result + (isActive ? 1 : 0);
            return result;
        }

        @Override
        public String toString() {
            return "FocusState{" +
                    "lensDistance=" + lensDistance +
                    ", isActive=" + isActive +
                    '}';
        }
    }

    /**
     * Callback to propagate continuous shot updates
     */
    interface ContinuousShotCallback {
        /** Called when the continuous capture started. */
        void onContinuousCaptureStarted();
        /** Called when the continuous capture stopped. */
        void onContinuousCaptureStopped(Bitmap lastPhoto, int total_shots);
        /** Called when a shot was submitted. */
        void onContinuousShotUpdated(int newNumFinishedShots);
    }

    interface IntentCaptureListener
    {
        /**
         * Stored in Parameters.intentCaptureCallback alongside the isIntentCapture flag and shared
         * by copies.
         */
        void onCaptureIntentDone(byte[] data,String realPath,int orientation);
    }

    interface DngCaptureListener
    {
        /**
         * Stored in Parameters.dngCaptureCallback and shared by the copy constructor.
         */
        void onCaptureDngDone(String picturePath,long requestid);
    }

    /**
     * Callback to propagate warm start data
     */
    public static interface WarmStartChangeListener {
        /**
         * The WarmStartupData passed here is the same object type that Parameters.warmStartupData
         * holds.
         */
        public void onWarmStartChanged(WarmStartupData data, int blurradius);
    }

    public static interface LensPositionValueChangeListener
    {
        public void onLensPositionValueChanged(int lensPosition);
    }

    /** Start the camera preview. */
    public abstract void startPreview(Parameters parameters,AlgoController.Parameters algoParameters ,CaptureReadyCallback readyCallback);

    public abstract void captureStart();

    public abstract boolean captureAvailable(boolean block);

    public abstract void updateCaptureAvailableState();

    public abstract boolean hasUnfinishedQueue();

    /** Capture a single photo. */
    public abstract void takePicture(SequenceFrame.Parameters parameter,CaptureSession session);

    /**
     * Starts continuous capture.
     */
    public abstract void startContinuousShot(ContinuousShotCallback callback);

    /**
     * Stops continuous capture.
     */
    public abstract void stopContinuousShot();

    /** Closes the camera. */
    public abstract void close();

    public abstract int getCameraId();

    /**
     * Receives the SharedData holder described above.
     */
    public abstract void prepare(SharedData sharedData, boolean enable);

    public abstract void releaseWithoutCloseCamera();

    /** Changes the zoom. */
    public abstract void setZoom(float zoom);

    /** Apply new CameraSetting parameters. */
    public abstract void updateParameters(Parameters parameters);
    /**
     * Returns a boolean result.
     */
    public abstract boolean repeatingPreview();
    public abstract boolean getIsFlashRequired();


    /**
     * Takes the same AlgoController.Parameters type that startPreview receives.
     */
    public abstract void updateAlgoParams(AlgoController.Parameters parameters);


    public abstract void setReadyStateChangedListener(ReadyStateChangedListener listener);

    /** max zoom support*/
    public abstract float getMaxZoom();

    /**
     * Triggers an auto-focus.
     *
     * <p>
     * Check the state via {@link #setFocusStateListener}.
     * </p>
     */
    public abstract void triggerFocusAndMeterAtPoint(float nx, float ny);

    /**
     * Locks focus and metering to the point specified.
     */
    public abstract void lockFocusAndMeterAtPoint(float nx, float ny);

    public abstract void setSurfaceManager(SurfaceManager surface);

    public abstract void setFocusStateListener(FocusStateListener listener);

    public abstract void onContinuousStopped();

    public abstract void sendAutoFocusTrigger();

    public abstract void resetCaptureState();

    public abstract void resetToContinuousAF();

    public abstract void setCameraAudioRestriction(int restrictValue);

    public abstract void setCaptureSessionManager(CaptureSessionManager captureSessionManager);

    public abstract void setLensPositionValueChangeListener(LensPositionValueChangeListener listener);

    public abstract void setCaptureParametersForBokeh();

    public abstract void setWarmStartChangeListener(WarmStartChangeListener listener);

    public abstract void setDumpInfoListener(TuningInfoHelper.DumpInfoListener channel);

    public abstract void setFocusDistanceListener(FocusDistanceListener listener);

    public abstract void setFlashStateChangeListener(FlashStateChangeListener listener);

    public abstract void setHdrStateChangeListener(HdrStateChangeListener listener);

    public abstract void setTofDistanceListener(TofDistanceListener listener);

    public abstract void setISOListener(ISOListener listener);

    public abstract void setFaceDetectListener(FaceDetectListener listener);

    public abstract void setLuxValueChangeListener(LuxValueChangeListener listener);

}

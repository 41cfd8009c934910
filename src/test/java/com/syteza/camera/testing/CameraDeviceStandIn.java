package com.syteza.camera.testing;

/*
 * Stand-in for the camera device (test side): registers a back camera "0", a front camera "1" and
 * a back wide-angle camera "2" with Robolectric's CameraManager, and names the shadows that answer the app's capture requests.
 * A test or the start command uses it as:
 *
 *   @Config(shadows = {ShadowAnsweringCaptureSession.class, ShadowFrameImageReader.class})
 *   ... CameraDeviceStandIn.register(); launch the activity;
 *       CameraDeviceStandIn.deliverPreviewFrames(n) for more preview frames.
 */

import android.graphics.Rect;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.params.HighSpeedVideoConfiguration;
import android.hardware.camera2.params.StreamConfiguration;
import android.hardware.camera2.params.StreamConfigurationDuration;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.util.Range;
import android.util.Rational;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraManager;

import java.util.ArrayList;
import java.util.List;

public final class CameraDeviceStandIn {
    public static final String BACK_CAMERA_ID = "0";
    public static final String FRONT_CAMERA_ID = "1";
    public static final String BACK_WIDE_CAMERA_ID = "2";

    /** The shadows a test names in its @Config so that requests are answered. */
    public static final Class<?>[] SHADOWS = {
            ShadowAnsweringCaptureSession.class, ShadowFrameImageReader.class};

    /** HAL pixel formats of the stream configuration map (hardware/graphics.h). */
    private static final int HAL_PIXEL_FORMAT_BLOB = 0x21;
    private static final int HAL_PIXEL_FORMAT_IMPLEMENTATION_DEFINED = 0x22;
    private static final int HAL_PIXEL_FORMAT_YCbCr_420_888 = 0x23;
    private static final long FRAME_DURATION_NS = 33_333_333L;

    /** 4:3 and 16:9 sizes, largest first; the largest is the sensor's active array. */
    private static final int[][] SIZES = {
            {1600, 1200}, {1920, 1080}, {1280, 960}, {1280, 720}, {640, 480}};

    private CameraDeviceStandIn() {
    }

    /** Adds the back camera "0", the front camera "1" and the back wide camera "2" to the CameraManager. */
    public static void register() {
        CameraManager cameraManager =
                RuntimeEnvironment.getApplication().getSystemService(CameraManager.class);
        ShadowCameraManager shadow = Shadow.extract(cameraManager);
        shadow.addCamera(BACK_CAMERA_ID, characteristics(CameraCharacteristics.LENS_FACING_BACK));
        shadow.addCamera(FRONT_CAMERA_ID, characteristics(CameraCharacteristics.LENS_FACING_FRONT));
        shadow.addCamera(BACK_WIDE_CAMERA_ID, characteristics(CameraCharacteristics.LENS_FACING_BACK));
        for (int camera = 0; camera < 3; camera++) {
            addRecordProfiles(camera);
            // The same cameras as the old camera API lists them (CamcorderProfile.hasProfile(quality)).
            android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
            info.facing = camera == 1 ? android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT
                    : android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK;
            org.robolectric.shadows.ShadowCamera.addCameraInfo(camera, info);
        }
    }

    /**
     * The device's recording profiles (media_profiles.xml): 480p, 720p and 1080p (also HIGH) at
     * 30 fps, H.264 in MP4 with AAC; the same sizes for time-lapse and 120 fps high-speed.
     */
    private static void addRecordProfiles(int camera) {
        int[][] qualities = {
                {CamcorderProfile.QUALITY_LOW, 720, 480}, {CamcorderProfile.QUALITY_480P, 720, 480},
                {CamcorderProfile.QUALITY_720P, 1280, 720}, {CamcorderProfile.QUALITY_1080P, 1920, 1080},
                {CamcorderProfile.QUALITY_HIGH, 1920, 1080}};
        for (int[] q : qualities) {
            int[][] kinds = {{q[0], 30}, {q[0] + CamcorderProfile.QUALITY_TIME_LAPSE_LOW, 30},
                    {q[0] + CamcorderProfile.QUALITY_HIGH_SPEED_LOW, 120}};
            for (int[] kind : kinds) {
                ShadowCamcorderProfile.addProfile(camera, kind[0], ShadowCamcorderProfile.createProfile(
                        30, kind[0], MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264,
                        q[1] * q[2] * 8, kind[1], q[1], q[2], MediaRecorder.AudioEncoder.AAC,
                        96000, 48000, 2));
            }
        }
    }

    /** Answers the running repeating (preview) requests count more times. */
    public static void deliverPreviewFrames(int count) {
        ShadowAnsweringCaptureSession.deliverRepeatingFrames(count);
    }

    /** Forgets the sessions of an earlier test. */
    public static void reset() {
        ShadowAnsweringCaptureSession.reset();
        sPicture = null;
    }

    private static volatile java.awt.image.BufferedImage sPicture;

    /** What the camera looks at from now on, as the preview shows it upright (null: plain grey). */
    public static void showPicture(java.awt.image.BufferedImage picture) {
        sPicture = picture;
    }

    static java.awt.image.BufferedImage picture() {
        return sPicture;
    }

    static CameraCharacteristics characteristics(int facing) {
        boolean back = facing == CameraCharacteristics.LENS_FACING_BACK;
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadow = Shadow.extract(characteristics);
        shadow.set(CameraCharacteristics.LENS_FACING, facing);
        shadow.set(CameraCharacteristics.SENSOR_ORIENTATION, back ? 90 : 270);
        shadow.set(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE, new Rect(0, 0, SIZES[0][0], SIZES[0][1]));
        shadow.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, streamConfigurationMap());
        shadow.set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, back
                ? CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_FULL
                : CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED);
        shadow.set(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES,
                new Range[]{new Range<>(15, 30), new Range<>(30, 30)});
        shadow.set(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES, new int[]{
                CameraMetadata.REQUEST_AVAILABLE_CAPABILITIES_BACKWARD_COMPATIBLE,
                CameraMetadata.REQUEST_AVAILABLE_CAPABILITIES_CONSTRAINED_HIGH_SPEED_VIDEO});
        shadow.set(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE, new Range<>(-12, 12));
        shadow.set(CameraCharacteristics.CONTROL_AE_COMPENSATION_STEP, new Rational(1, 6));
        shadow.set(CameraCharacteristics.FLASH_INFO_AVAILABLE, back);
        shadow.set(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES, back
                ? new int[]{CameraMetadata.CONTROL_AF_MODE_OFF, CameraMetadata.CONTROL_AF_MODE_AUTO,
                        CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_VIDEO,
                        CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_PICTURE}
                : new int[]{CameraMetadata.CONTROL_AF_MODE_OFF});
        shadow.set(CameraCharacteristics.CONTROL_AE_AVAILABLE_MODES, back
                ? new int[]{CameraMetadata.CONTROL_AE_MODE_OFF, CameraMetadata.CONTROL_AE_MODE_ON,
                        CameraMetadata.CONTROL_AE_MODE_ON_AUTO_FLASH,
                        CameraMetadata.CONTROL_AE_MODE_ON_ALWAYS_FLASH}
                : new int[]{CameraMetadata.CONTROL_AE_MODE_OFF, CameraMetadata.CONTROL_AE_MODE_ON});
        shadow.set(CameraCharacteristics.CONTROL_AWB_AVAILABLE_MODES, new int[]{
                CameraMetadata.CONTROL_AWB_MODE_AUTO, CameraMetadata.CONTROL_AWB_MODE_INCANDESCENT,
                CameraMetadata.CONTROL_AWB_MODE_FLUORESCENT, CameraMetadata.CONTROL_AWB_MODE_DAYLIGHT,
                CameraMetadata.CONTROL_AWB_MODE_CLOUDY_DAYLIGHT});
        shadow.set(CameraCharacteristics.CONTROL_MAX_REGIONS_AF, back ? 1 : 0);
        shadow.set(CameraCharacteristics.CONTROL_MAX_REGIONS_AE, 1);
        shadow.set(CameraCharacteristics.CONTROL_MAX_REGIONS_AWB, 0);
        shadow.set(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM, back ? 8f : 4f);
        shadow.set(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE, back ? 10f : 0f);
        shadow.set(CameraCharacteristics.STATISTICS_INFO_MAX_FACE_COUNT, 10);
        shadow.set(CameraCharacteristics.SENSOR_INFO_SENSITIVITY_RANGE, new Range<>(100, 3200));
        shadow.set(CameraCharacteristics.SENSOR_INFO_EXPOSURE_TIME_RANGE,
                new Range<>(100_000L, 1_000_000_000L));
        return characteristics;
    }

    /**
     * High-speed video (constrained high-speed sessions): 720p and 1080p at 120 fps, 720p also at
     * 240 fps, each with its 30 fps preview range, as {width, height, fpsMin, fpsMax}.
     */
    private static final int[][] HIGH_SPEED = {
            {1280, 720, 30, 120}, {1280, 720, 120, 120}, {1920, 1080, 30, 120},
            {1920, 1080, 120, 120}, {1280, 720, 30, 240}, {1280, 720, 240, 240}};

    /** JPEG, YUV_420_888 and SurfaceTexture (implementation-defined) outputs at every size. */
    private static StreamConfigurationMap streamConfigurationMap() {
        int[] formats = {HAL_PIXEL_FORMAT_BLOB, HAL_PIXEL_FORMAT_YCbCr_420_888,
                HAL_PIXEL_FORMAT_IMPLEMENTATION_DEFINED};
        List<StreamConfiguration> configurations = new ArrayList<>();
        List<StreamConfigurationDuration> durations = new ArrayList<>();
        List<StreamConfigurationDuration> stalls = new ArrayList<>();
        for (int format : formats) {
            for (int[] size : SIZES) {
                configurations.add(new StreamConfiguration(format, size[0], size[1], false));
                durations.add(new StreamConfigurationDuration(format, size[0], size[1], FRAME_DURATION_NS));
                stalls.add(new StreamConfigurationDuration(format, size[0], size[1],
                        format == HAL_PIXEL_FORMAT_BLOB ? FRAME_DURATION_NS : 0));
            }
        }
        List<HighSpeedVideoConfiguration> highSpeed = new ArrayList<>();
        for (int[] c : HIGH_SPEED) {
            highSpeed.add(new HighSpeedVideoConfiguration(c[0], c[1], c[2], c[3], c[3] / 30));
        }
        StreamConfiguration[] none = new StreamConfiguration[0];
        StreamConfigurationDuration[] noDurations = new StreamConfigurationDuration[0];
        return new StreamConfigurationMap(
                configurations.toArray(none), durations.toArray(noDurations), stalls.toArray(noDurations),
                none, noDurations, noDurations,
                none, noDurations, noDurations,
                none, noDurations, noDurations,
                none, noDurations, noDurations,
                highSpeed.toArray(new HighSpeedVideoConfiguration[0]), null, true);
    }
}

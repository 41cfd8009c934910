/*
 * Tracks one capture sequence: a slot for each expected frame, the session it belongs to, and the
 * timing used to decide when to stop waiting. The constructor sizes imageList from params
 * (shotNums, or cameraNums when a multi-camera algorithm is set) and sizes endTimes from
 * cameraNums. Callers fill the slots and end times, and isTimeOut compares elapsed time against a
 * budget scaled by shots and cameras. Parameters gathers the per-capture settings. Its
 * updateParameters copies the chosen algorithms from an AlgoController and derives the HDR scene,
 * watermark and effect values from them.
 */
package com.syteza.camera.capture.data;

import android.graphics.Rect;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.Face;

import com.syteza.camera.capture.AlgoController;
import com.syteza.camera.data.Exif;
import com.syteza.camera.developer.debug.Log;
import com.syteza.camera.exif.ExifInterface;
import com.syteza.camera.one.OneCamera;
import com.syteza.camera.session.CaptureSession;
import com.syteza.camera.util.Size;

import java.io.IOException;

public class SequenceFrame {
    private static final Log.Tag TAG = new Log.Tag("SequenceFrame");
    /**
     * Allowance in milliseconds per shot and per camera, used once every camera has reported an
     * end time.
     */
    private static final long TIMEOUT_UNIT_SEQ_FINISH = 5 * 1000;
    /**
     * Allowance in milliseconds per shot and per camera, counted from startTime while some end
     * times are still missing.
     */
    private static final long TIMEOUT_UNIT_SEQ_NOT_FINISH = 10 * 1000;

    public CaptureImageData[] imageList;
    public Parameters params;
    public CaptureSession session;
    public long startTime;
    /**
     * One entry per camera, where 0 means that camera has not reported yet; stays null when params
     * is null.
     */
    public long [] endTimes;
    public boolean isFinished;


    public SequenceFrame(Parameters params, CaptureSession session) {
        this.session = session;
        this.params = params;
        // Without params a single slot is made. With a multi-camera algorithm the slot count
        // follows cameraNums instead of shotNums, e.g. shotNums 1 and cameraNums 2 gives two
        // slots.
        int shotNums = params != null ? params.shotNums : 1;
        if (params != null && params.multiCameraAlgoFlag != null) {
            shotNums = params.cameraNums;
        }
        imageList = new CaptureImageData[shotNums];
        for (int i = 0; i < shotNums; i++) {
            imageList[i] = new CaptureImageData();
        }

        // Wall-clock milliseconds; the base for the timeout while end times are still incomplete.
        startTime = System.currentTimeMillis();
        if (params != null) {
            endTimes = new long[params.cameraNums];
        }
    }

    public boolean isTimeOut(){
        boolean timeout;
        long now = System.currentTimeMillis();
        // A finished sequence never reports a timeout.
        if (!isFinished) {
            long latestTime = 0;
            boolean endTime = false;
            if (endTimes != null) {
                // all cameras must have reported an end time
                boolean valid = endTimes.length > 0;
                for(long time : endTimes) {
                    if(time == 0) {
                        valid = false;
                        break;
                    } else {
                        // Keeps the latest end time, so the finished-sequence timeout counts from
                        // the last camera to report.
                        if (latestTime < time) {
                            latestTime = time;
                        }
                    }
                }
                endTime = valid;
            }

            if(endTime) {
                // Example: shotNums 3 and cameraNums 2 give 5000 * 3 * 2 = 30000 ms after the
                // latest end time.
                timeout = (now - latestTime) > TIMEOUT_UNIT_SEQ_FINISH * params.shotNums * params.cameraNums;
            } else {
                long exposureTime = 0;
                if (imageList[0].mResult != null) {
                    Long value = imageList[0].mResult.getRequest().get(CaptureRequest.SENSOR_EXPOSURE_TIME);
                    if (value != null) {
                        // SENSOR_EXPOSURE_TIME is in nanoseconds, so dividing by 1000000 gives
                        // milliseconds; this is added to each unit, so long exposures get more
                        // time.
                        exposureTime = value / 1000000L;
                    }
                }

                // Example: a 500 ms exposure with shotNums 2 and cameraNums 1 gives (10000 + 500)
                // * 2 = 21000 ms from startTime.
                timeout =  (now - startTime) > (TIMEOUT_UNIT_SEQ_NOT_FINISH + exposureTime) * params.shotNums * params.cameraNums;
            }
        } else {
            timeout = false;
        }
        Log.d(TAG, "checkTimeOut isFinished:" + isFinished + ", timeout:" + timeout);

        return timeout;
    }

    public static class Parameters {
        public OneCamera.Module module;
        public RequestTag.Type captureType;
        public int[] cameraIds;
        public AlgoType.MultiFrameAlgoType multiFrameAlgoFlag;
        public AlgoType.MultiCameraAlgoType multiCameraAlgoFlag;
        public AlgoType.SingleFrameAlgoType singleFrameAlgoFlag;
        public Face[] faces;
        public int shotNums;
        /**
         * Defaults to one camera, and this count also sizes endTimes.
         */
        public int cameraNums = 1;
        public AlgoType.HDRScene hdr;
        public OneCamera.HDR hdrSettingStatus;
        public boolean capturePreviewAsPhoto;
        public boolean saveLastPicture;
        public boolean flipNeeded;
        public boolean fcMFNR;
        public boolean halMFNR;
        public long captureTime;
        public int exifId;
        public String watermarkType;
        public int jpegOrientation;
        public int jpegOrientationFromExif;
        public int deviceOrientation;
        public int arcsoftOrientation;
        public int heading;
        public float gainValue;
        public boolean dngCapture;
        public OneCamera.MeisheBeautyParams beautyParameters;
        public int effectId;
        public int blurLevel;
        public int maxBlurLevel;
        public int bstAiScene = -1;
        public int padBeautyLevel = 0;
        public Size interpolationSize;
        public Rect oriRect;
        public Size pictureSize;
        public float zoom;

        /**
         * Overwrites the algorithm flags, shotNums and faces with the controller's values. The HDR
         * scene, watermark and effect fields are written only when the matching algorithm is
         * selected; otherwise they keep whatever they held before.
         */
        public void updateParameters(AlgoController controller) {
            multiFrameAlgoFlag = controller.getMultiFrameAlgo();
            singleFrameAlgoFlag = controller.getSingleFrameAlgo();
            multiCameraAlgoFlag = controller.getMultiCameraAlgo();
            shotNums = controller.getShotNums();
            faces = controller.getFaces();

            if (multiFrameAlgoFlag != null) {
                switch (multiFrameAlgoFlag) {
                    case ARC_HDR_ALGO:
                    case MORPHO_HDR_ALGO:
                    case TABLET_ARC_HDR_ALGO:
                        // Only these HDR algorithms are read as storing an HDRScene as their
                        // controller value; any other value type would fail this cast.
                        hdr = (AlgoType.HDRScene) controller.getValue(multiFrameAlgoFlag);
                        break;
                    default:
                        break;
                }
            }

            if (singleFrameAlgoFlag != null) {
                if (singleFrameAlgoFlag.isSupport(AlgoType.SINGLE_ALGO_WATERMARK)) {
                    Object value = getValue(controller.getAlgoParams().watermark);
                    // A missing watermark config or a null param yields an empty string instead of
                    // null.
                    watermarkType =  value != null ? (String) value : "";
                }

                if (singleFrameAlgoFlag.isSupport(AlgoType.SINGLE_ALGO_EFFECT_FILTER)) {
                    Object value = getValue(controller.getAlgoParams().effectfiler);
                    // A missing effect value falls back to 0.
                    effectId = value != null ? (int) value : 0;
                }

                if (singleFrameAlgoFlag.isSupport(AlgoType.SINGLE_ALGO_BST_FILTER)) {
                    int id = (int) getValue(controller.getAlgoParams().effectfiler);
                    // Here an id of 0 becomes -1. When both filter flags are set, this branch runs
                    // second, so its value replaces the one set above.
                    effectId = id != 0 ? id : -1;
                }


            }

            if (multiFrameAlgoFlag == AlgoType.MultiFrameAlgoType.SUPER_RESOLUTION_ALGO
                    || multiFrameAlgoFlag == AlgoType.MultiFrameAlgoType.MORPHO_HDR_ALGO) {
                singleFrameAlgoFlag.remove(AlgoType.SINGLE_ALGO_DENOISE);
            }

            saveLastPicture = controller.saveLastPicture();
        }

        private Object getValue(AlgoConfig algoConfig) {
            // Treats an absent AlgoConfig the same as one whose param is null.
            return algoConfig != null ? algoConfig.getParam() : null;
        }

        public void setJpegOrientationFromExif(byte[] jpeg){
            // A null jpeg leaves the previous orientation untouched.
            if(jpeg == null) return;

            ExifInterface exif = null;
            try {
                exif = new ExifInterface();
                exif.readExif(jpeg);
            } catch (IOException e) {
                // On a read failure the field is still assigned, from Exif.getOrientation called
                // with null.
                exif = null;
            }
            jpegOrientationFromExif = Exif.getOrientation(exif);
        }
    }
}

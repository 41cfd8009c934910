/*
 * Reads exposure, sensitivity, focus and vendor calibration values out of camera2 capture results,
 * maps detected face rectangles from sensor coordinates into a preview rectangle, and computes
 * JPEG rotation from sensor and device orientation. Face mapping goes through getFaceMapMatrix,
 * and each getFaceRects overload narrows its input until the Face[] version fills a flat array.
 * The nested orientation listener keeps the last snapped device orientation in mOrientation, and
 * its getJpegRotation methods combine that value with a sensor orientation using the static
 * rotation formula.
 */
package com.caltevan.BstFilter;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.Face;
import android.util.Log;
import android.view.OrientationEventListener;

public class CaptureResultUtils {
    private static final String TAG = CaptureResultUtils.class.getSimpleName();

    /**
     * Sensitivity is scaled by the post-RAW boost, where 100 means no boost, e.g. 400 with boost
     * 200 gives 400 * 200 / 100 = 800; a missing sensitivity returns 0.
     */
    public static int getIso(TotalCaptureResult result){
        int iso = 0;
        Integer s = result.get(CaptureResult.SENSOR_SENSITIVITY);
        Integer iso_dig = result.get(CaptureResult.CONTROL_POST_RAW_SENSITIVITY_BOOST);
        if(s == null){
            Log.e(TAG,"Capture result iso null");
            return 0;
        }
        if(iso_dig != null){
            return s * iso_dig / 100;
        }else{
            iso = (int)s;
        }
        return iso;
    }

    public static long getExp(TotalCaptureResult result){
        Long exp = result.get(CaptureResult.SENSOR_EXPOSURE_TIME);
        if(exp == null){
            Log.e(TAG,"Capture result exp null");
            return 0;
        }
        // Exposure time is reported in nanoseconds, so this integer division yields whole
        // milliseconds, e.g. 33,333,333 becomes 33.
        return exp/1000000;
    }

    public static int getFocusDistance(TotalCaptureResult result){
        Float focus_distance = result.get(CaptureResult.LENS_FOCUS_DISTANCE);
        if(focus_distance == null){
            Log.e(TAG,"Capture result fd null");
            return 0;
        }
        // Multiplying by 10 and truncating keeps one decimal of the reported distance, e.g. 2.57
        // becomes 25.
        return (int)(focus_distance * 10);
    }

    /**
     * Vendor-specific result key; it is read only by getBstDac.
     */
    private static final CaptureResult.Key<Float> ANDROID_CONTROL_DAC_INFO =
            new CaptureResult.Key<Float>("org.codeaurora.qcamera3.dualcam_calib_meta_data.dac_info", float.class);

    /**
     * Falls back to 350 when the key is absent or the lookup throws IllegalArgumentException; a
     * present value has its fraction dropped by intValue.
     */
    public static float getBstDac(TotalCaptureResult result){
        float bst_dac = 350;
        try{
            Float dac_info = result.get(ANDROID_CONTROL_DAC_INFO);
            if(dac_info != null){
                bst_dac = dac_info.intValue();
            }else{
                Log.e(TAG,"Capture result dac null");
            }
        }catch(IllegalArgumentException e){
            bst_dac = 350;
        }
        return bst_dac;
    }

    public static Matrix getFaceMapMatrix(Rect active_array, Rect preview_area){
        return getFaceMapMatrix(active_array,preview_area,1.f);
    }

    /**
     * First moves the centre of active_array onto the centre of preview_area, then scales about
     * that centre by the larger width or height ratio so the preview is filled, times zoom; e.g.
     * 4000x3000 onto 1080x1440 picks max(0.27, 0.48) = 0.48.
     */
    public static Matrix getFaceMapMatrix(Rect active_array, Rect preview_area, float zoom){
        Matrix matrix = new Matrix();

        float dx = preview_area.centerX() - active_array.centerX();
        float dy = preview_area.centerY() - active_array.centerY();
        float scale = Math.max((float)preview_area.width()/ active_array.width(),
                (float)preview_area.height()/active_array.height());
        scale *= zoom;
        matrix.postTranslate(dx,dy);
        matrix.postScale(scale,scale,preview_area.centerX(),preview_area.centerY());

        return matrix;
    }

    public static int[] getFaceRects(CaptureResult result, Rect previewRect){
        return getFaceRects(result,previewRect,1.f);
    }

    public static int[] getFaceRects(CaptureResult result, Rect previewRect, float zoom){
        // The crop region stands in for the active array, so the mapping follows the region the
        // sensor actually read out.
        Matrix matrix = CaptureResultUtils.getFaceMapMatrix(result.get(CaptureResult.SCALER_CROP_REGION), previewRect, zoom);
        return getFaceRects(result,matrix);
    }

    public static int[] getFaceRects(CaptureResult result,Matrix cameraMatrix){
        return getFaceRects(result.get(CaptureResult.STATISTICS_FACES),cameraMatrix);
    }

    /**
     * Returns four ints per face (left, top, width, height) after mapping, or an empty array when
     * faces or the matrix is null; casts truncate the mapped floats.
     */
    public static int[] getFaceRects(Face[] faces, Matrix cameraMatrix){
        if (faces == null || cameraMatrix == null) {
            return new int[0];
        }

        int[] rects = new int[faces.length * 4];
        for(int i=0;i<faces.length;i++){
            Rect r = faces[i].getBounds();
            RectF rectF = new RectF();
            cameraMatrix.mapRect(rectF,new RectF(r.left,r.top,r.right,r.bottom));
            rects[i * 4 + 0] = (int)rectF.left;
            rects[i * 4 + 1] = (int)rectF.top;
            rects[i * 4 + 2] = (int)rectF.width();
            rects[i * 4 + 3] = (int)rectF.height();
        }

        return rects;
    }

    /**
     * Front sensors subtract the device angle because the image is mirrored, with +360 keeping the
     * result non-negative; e.g. front 270 with device 90 gives 180, and back 90 with device 270
     * gives 0. Both angles are expected in 0..359.
     */
    public static int getJpegRotation(boolean front, int sensorOrientation, int deviceOrientation){
        int rotation;
        if(front){
            rotation = (sensorOrientation - deviceOrientation + 360) % 360;
        }
        else {
            rotation = (sensorOrientation + deviceOrientation) % 360;
        }
        return rotation;
    }

    public static class MyOrientationEventListener extends OrientationEventListener {

        /**
         * Holds the last snapped orientation, a multiple of 90 in 0..270, or ORIENTATION_UNKNOWN
         * until the first known reading.
         */
        public int mOrientation = OrientationEventListener.ORIENTATION_UNKNOWN;
        Context mContext;

        public MyOrientationEventListener(Context context) {
            super(context);
            mContext = context.getApplicationContext();
        }

        public final int ORIENTATION_HYSTERESIS = 5;

        @Override
        public void onOrientationChanged(int orientation) {
            // Unknown readings are dropped so the previous snapped value survives.
            if (orientation == ORIENTATION_UNKNOWN) {
                return;
            }
            mOrientation = roundOrientation(orientation, mOrientation);
        }

        /**
         * Switches only when the raw angle is at least 50 degrees (45 plus hysteresis) from the
         * previous value, measured the short way around the circle, then rounds to the nearest 90;
         * e.g. from 0, 48 stays 0, 52 becomes 90, and 350 stays 0 because the distance is 10.
         */
        public int roundOrientation(int orientation, int orientationHistory) {
            boolean changeOrientation = false;
            if (orientationHistory == OrientationEventListener.ORIENTATION_UNKNOWN) {
                changeOrientation = true;
            } else {
                int dist = Math.abs(orientation - orientationHistory);
                dist = Math.min( dist, 360 - dist );
                changeOrientation = ( dist >= 45 + ORIENTATION_HYSTERESIS );
            }
            if (changeOrientation) {
                // Adding 45 before integer division rounds to the nearest multiple of 90, and %
                // 360 folds 360 back to 0, e.g. 330 gives 375 / 90 * 90 = 360, which becomes 0.
                return ((orientation + 45) / 90 * 90) % 360;
            }
            return orientationHistory;
        }

        /**
         * Reads facing and sensor orientation for the given camera id and applies the same
         * front/back formula as the static method; if the camera cannot be accessed it falls back
         * to the fixed back-camera assumption.
         */
        public int getJpegRotation(String backCameraId) {

            int orientation = mOrientation;
            if(mOrientation == OrientationEventListener.ORIENTATION_UNKNOWN){
                orientation = 0;
            }

            CameraManager mCameraManager = (CameraManager)mContext.getSystemService(Context.CAMERA_SERVICE);
            CameraCharacteristics cameraCharacteristics = null;
            try {
                cameraCharacteristics = mCameraManager.getCameraCharacteristics(backCameraId);
            } catch (CameraAccessException e) {
                e.printStackTrace();
                return getJpegRotation(false);
            }
            int facing = cameraCharacteristics.get(CameraCharacteristics.LENS_FACING);
            if(facing == CameraCharacteristics.LENS_FACING_FRONT){
                orientation = (cameraCharacteristics.get(CameraCharacteristics.SENSOR_ORIENTATION) - orientation + 360) % 360;
            }else{
                orientation = (cameraCharacteristics.get(CameraCharacteristics.SENSOR_ORIENTATION) + orientation) % 360;
            }

            return orientation;
        }

        // Assumes a sensor orientation of 270 for the front camera and 90 for the back camera.
        public int getJpegRotation(boolean front) {
            int orientation = mOrientation;
            return CaptureResultUtils.getJpegRotation(front, front ? 270 : 90,
                    orientation == OrientationEventListener.ORIENTATION_UNKNOWN ? 0 : orientation);
        }

    }
}

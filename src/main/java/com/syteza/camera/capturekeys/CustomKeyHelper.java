/*
 * Reads exposure, white-balance and ISO figures from per-frame capture results. Most getters turn
 * a failure into -1. Several getters choose their source by the HLAB_SUPPORT flag: when it is set
 * they read a typed HLab result key through getHLabTag. Otherwise they fetch the raw byte blob of
 * a frame-control key and decode four bytes at a fixed offset as a little-endian float. getISO
 * instead combines the standard sensor sensitivity with the post-RAW boost, or with a vendor ISP
 * gain that overrides it. Every method is static and keeps no state.
 */
package com.syteza.camera.capturekeys;

import android.hardware.camera2.CaptureResult;

import com.syteza.camera.app.AppFeatures;
import com.syteza.camera.developer.debug.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class CustomKeyHelper extends CaptureKey {
    private static final Log.Tag TAG = new Log.Tag("CustomKeyHelper");

    /**
     * Get lux value.
     *
     * @return -1 if can't get lux value.
     */
    public static int getLuxValue(android.hardware.camera2.CaptureResult captureRes) {
        // Holds -1 until decoding succeeds. The blob path casts the float to int, truncating
        // toward zero, so 12.9 becomes 12.
        int iso = -1;
        boolean isHLabTuning = AppFeatures.supported(AppFeatures.Feature.HLAB_SUPPORT);
        try {
            if (isHLabTuning) {
                // Auto-unboxes the Integer. When getHLabTag returns null, the NullPointerException
                // lands in the catch below and the method returns -1.
                return CustomKeyHelper.getHLabTag(captureRes, HLabCaptureResult.CAMERA_HLAB_LUX_VALUE);
            } else {
                byte[] temp = CustomKeyHelper.get(captureRes, QCamera3CaptureResult.QCAM_AEC_FRAME_CONTROL_KEY);
                if (null != temp) {
                    byte[] isovaleTemp = new byte[4];
                    // Copies bytes 96 to 99. A blob shorter than 100 bytes throws
                    // IndexOutOfBoundsException, and the catch turns that into -1. The bytes are
                    // read little-endian, so 00 00 80 3F decodes to 1.0f.
                    System.arraycopy(temp, 96, isovaleTemp, 0, isovaleTemp.length);
                    iso = (int) ByteBuffer.wrap(isovaleTemp).order(ByteOrder.LITTLE_ENDIAN).getFloat();
                }
            }
        } catch (Exception e) {
        }
        // A -1 here can come from an unknown key, a null blob, a short blob or a missing HLab
        // value. The exception is discarded without logging.
        return iso;
    }

    /**
     * Get AEC Gain value which unit is real gain value
     */

    public static float getGainValue(android.hardware.camera2.CaptureResult captureRes) {
        float gain = -1;
        boolean isHLabTuning = AppFeatures.supported(AppFeatures.Feature.HLAB_SUPPORT);
        try {
            if (isHLabTuning) {
                // Has the same null-unboxing path as getLuxValue: a missing HLab gain ends as -1
                // through the catch.
                return CustomKeyHelper.getHLabTag(captureRes, HLabCaptureResult.CAMERA_HLAB_GAIN_VALUE);
            } else {
                byte[] temp = CustomKeyHelper.get(captureRes, QCamera3CaptureResult.QCAM_AEC_FRAME_CONTROL_KEY);
                if (null != temp) {
                    byte[] gainValueTemp = new byte[4];
                    // Gain is bytes 8 to 11 of the AEC blob. It is kept as a float, with no
                    // truncation.
                    System.arraycopy(temp, 8, gainValueTemp, 0, gainValueTemp.length);
                    gain = ByteBuffer.wrap(gainValueTemp).order(ByteOrder.LITTLE_ENDIAN).getFloat();
                }
            }
        } catch (Exception e) {
        }
        return gain;
    }

    public static float getDenoiseGainValue(android.hardware.camera2.CaptureResult captureRes) {
        float gain = -1;
        boolean isHLabTuning = AppFeatures.supported(AppFeatures.Feature.HLAB_SUPPORT);
        try {
            if (isHLabTuning) {
                // Under HLab tuning the denoise gain comes from the ADRC key rather than from the
                // AEC blob.
                return CustomKeyHelper.getHLabTag(captureRes, HLabCaptureResult.CAMERA_HLAB_ADRC_VALUE);
            } else {
                byte[] temp = CustomKeyHelper.get(captureRes, QCamera3CaptureResult.QCAM_AEC_FRAME_CONTROL_KEY);
                if (null != temp) {
                    byte[] gainValueTemp = new byte[8];
                    // Copies eight bytes from offset 144, so the blob must hold at least 152 bytes
                    // or the method returns -1.
                    System.arraycopy(temp, 144, gainValueTemp, 0, gainValueTemp.length);
                    gain = ByteBuffer.wrap(gainValueTemp).order(ByteOrder.LITTLE_ENDIAN).getFloat();
                }
            }
        } catch (Exception e) {
        }
        return gain;
    }

    public static float getAWBRGainValue(android.hardware.camera2.CaptureResult captureRes) {
        float gain = -1;
        boolean isHLabTuning = AppFeatures.supported(AppFeatures.Feature.HLAB_SUPPORT);
        try {
            if (isHLabTuning) {
                return CustomKeyHelper.getHLabTag(captureRes, HLabCaptureResult.CAMERA_HLAB_AWBRGAIN_VALUE);
            } else {
                // White-balance gains come from the AWB frame-control blob, not the AEC one. The R
                // gain is its first four bytes, and getAWBBGainValue reads the B gain from offset
                // 8.
                byte[] temp = CustomKeyHelper.get(captureRes, QCamera3CaptureResult.QCAM_AWB_FRAME_CONTROL_KEY);
                if (null != temp) {
                    byte[] gainValueTemp = new byte[4];
                    System.arraycopy(temp, 0, gainValueTemp, 0, gainValueTemp.length);
                    gain = ByteBuffer.wrap(gainValueTemp).order(ByteOrder.LITTLE_ENDIAN).getFloat();
                }
            }
        } catch (Exception e) {
        }
        return gain;
    }

    public static float getAWBBGainValue(android.hardware.camera2.CaptureResult captureRes) {
        float gain = -1;
        boolean isHLabTuning = AppFeatures.supported(AppFeatures.Feature.HLAB_SUPPORT);
        try {
            if (isHLabTuning) {
                return CustomKeyHelper.getHLabTag(captureRes, HLabCaptureResult.CAMERA_HLAB_AWBBGAIN_VALUE);
            } else {
                byte[] temp = CustomKeyHelper.get(captureRes, QCamera3CaptureResult.QCAM_AWB_FRAME_CONTROL_KEY);
                if (null != temp) {
                    byte[] gainValueTemp = new byte[4];
                    System.arraycopy(temp, 8, gainValueTemp, 0, gainValueTemp.length);
                    gain = ByteBuffer.wrap(gainValueTemp).order(ByteOrder.LITTLE_ENDIAN).getFloat();
                }
            }
        } catch (Exception e) {
        }
        return gain;
    }

    public static int getAWBCCTValue(android.hardware.camera2.CaptureResult captureRes) {
        int gain = -1;
        try {
            // Reads the CCT key directly, with no HLab branch. Any exception, including one for an
            // unknown key, leaves -1.
            gain = CustomKeyHelper.get(captureRes, QCamera3CaptureResult.QCAM_AWB_FRAME_CONTROL_CCT_KEY);
        } catch (Exception e) {
        }
        return gain;
    }

    /**
     * Always reads the AEC blob, even when HLAB_SUPPORT is on, so it returns -1 wherever that blob
     * is absent.
     */
    public static float getLinearGainValue(android.hardware.camera2.CaptureResult captureRes) {
        float gain = -1;
        try {
            byte[] temp = CustomKeyHelper.get(captureRes, QCamera3CaptureResult.QCAM_AEC_FRAME_CONTROL_KEY);
            if (null != temp) {
                byte[] gainValueTemp = new byte[4];
                System.arraycopy(temp, 56, gainValueTemp, 0, gainValueTemp.length);
                gain = ByteBuffer.wrap(gainValueTemp).order(ByteOrder.LITTLE_ENDIAN).getFloat();
            }
        } catch (Exception e) {
        }
        return gain;
    }

    /**
     * Get sensitivity from the AEC frame control data.
     */

    public static float getSensitivity(android.hardware.camera2.CaptureResult captureRes) {
        float sen = -1;
        try {
            byte[] temp = CustomKeyHelper.get(captureRes, QCamera3CaptureResult.QCAM_AEC_FRAME_CONTROL_KEY);
            if (null != temp) {
                byte[] senValueTemp = new byte[4];
                // Uses the same blob as getGainValue but four bytes later, at offset 12. There is
                // no HLab branch and no truncation.
                System.arraycopy(temp, 12, senValueTemp, 0, senValueTemp.length);
                sen = ByteBuffer.wrap(senValueTemp).order(ByteOrder.LITTLE_ENDIAN).getFloat();
            }
        } catch (Exception e) {

        }
        return sen;
    }

    /**
     * The post-RAW sensitivity boost in ISO units, where 100 means no boost. A result without it
     * counts as no boost.
     */
    public static int getPostRawSensitivityBoost(CaptureResult captureRes) {
        Integer boost = captureRes.get(CaptureResult.CONTROL_POST_RAW_SENSITIVITY_BOOST);
        return boost != null ? boost : 100;
    }

    /**
     * ISO = sensor sensitivity * post raw sensitivity boost / 100,
     * where the super night ISP gain overrides the boost when positive.
     */
    public static int getISO(android.hardware.camera2.CaptureResult captureRes) {
        int iso = -1;
        // Zero means no override. Only a positive ISP gain replaces the standard boost, so a
        // reported 0 or negative gain falls back to getPostRawSensitivityBoost.
        int iOverridePostRawSensitivityBoost = 0;
        try {
            // Fetches the key twice. An unknown key throws from CustomKeyHelper.get and is logged
            // at error level, which leaves the override at 0.
            if (CustomKeyHelper.get(captureRes, LenovoCaptureResult.LENOVO_SUPER_NIGHT_ISP_GAIN_KEY) != null) {
                iOverridePostRawSensitivityBoost = CustomKeyHelper.get(captureRes, LenovoCaptureResult.LENOVO_SUPER_NIGHT_ISP_GAIN_KEY);
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        int iPostRawSensitivityBoost = getPostRawSensitivityBoost(captureRes);
        if (iOverridePostRawSensitivityBoost > 0) {
            iPostRawSensitivityBoost = iOverridePostRawSensitivityBoost;
        }

        // Unboxing throws NullPointerException if the result lacks SENSOR_SENSITIVITY. Unlike the
        // other getters, this exception is not caught and reaches the caller.
        int iSensorSensitivity = captureRes.get(CaptureResult.SENSOR_SENSITIVITY);
        // Integer math multiplies before dividing and truncates. For example, sensitivity 333 with
        // boost 150 gives 49950 / 100 = 499, and an ISP gain of 200 turns sensitivity 800 into
        // 1600.
        iso = iSensorSensitivity * iPostRawSensitivityBoost / 100;

        return iso;
    }
}

/*
 * Defines the parameter types handed to camera image-processing features. FEATURE names each
 * feature, while FrameColor, RotationAngle and FrameType describe an input frame, and
 * FeatureControl ties a frame type and an on/off flag to one AlgoParam. Every feature-specific
 * parameter class extends the empty AlgoParam, so any of them can sit in FeatureControl.param.
 * Some are plain holders whose public fields or setters are changed after creation; others are
 * immutable and created only through a nested Builder, whose build() passes every collected value
 * to a private constructor. The two single-bokeh classes can also render their level and rotation
 * as a JSON string, logging through the shared tag on failure.
 */
package com.syteza.camera.lcaf;

import com.syteza.camera.developer.debug.Log;

import java.nio.ByteBuffer;

import org.json.JSONObject;

/**
 * feature common parameters
 */
public class Common {

    /**
     * Shared by the toJson methods of SingleBokehParam and BstSingleBokehParam, which log under
     * this tag when building the JSON throws.
     */
    private static final Log.Tag TAG = new Log.Tag("Common");
    /**
     * supported feature
     */
    public enum FEATURE {
        /**
         * Constants keep their declared order, so ordinal() and compareTo results depend on
         * position; inserting a constant in the middle shifts the ordinal of every later one.
         */
        BEAUTY_FACE,
        SINGLE_BOKEH,//ZUI旧虚化算法(人像虚化定制)
        BST_SINGLE_BOKEH,//ZUI-BG虚化算法
        HDR,
        DENOISE,
        LOW_LIGHT_HDR,//低照度HDR
        SUPER_NIGHT, //超级夜景
        WATERMARK_NEW, //水印
        SUPER_RESOLUTION,
        DISTORTION_CORRECTION,
        ARC_BOKEH_PREVIEW,//虚化预览
        ARC_BOKEH_CAPTURE,//虚化拍照
        MORPHO_SUPERRE_RESOLUTION, //墨弗超级分辨率
        MORPHO_IMAGE_REFINER, //墨弗HDR
        YUV_SCALE,//YUV缩放
        MORPH_ODC_PREVIEW,//墨弗畸变矫正预览
        MORPH_ODC_CAPTURE,//墨弗畸变矫正拍照
        BST_ODC_PREVIEW,//ZUI-BG畸变矫正预览
        BST_ODC_TEXTURE_PREVIEW,//ZUI-BG畸变矫正纹理预览
        BST_ODC_CAPTURE,//ZUI-BG畸变矫正拍照
        MORPHO_HDR_CHECKER,//墨弗hdr checker 选帧
        MEISHE_EFFECT, //美摄动效
        HUMAN_SEG,//人像分割
        YUV_CROP,
        YUV_COPY,
        ARCSOFT_SUPER_PORTRAIT, //arcsoft超级人像算法
        PANDORA_DENOISE,
        TABLET_ARCSOFT_NORMAL_HDR, //Arcsoft HDR
        TABLET_ARCSOFT_PORTRAIT_HDR, //Arcsoft Portrait HDR
        BST_AI_TEXTURE_PREVIEW,//ZUI-BG AI 美颜
        ARCSOFT_LOWLIGHT_SHOT,//微光拍照
        BST_AI_CAPTURE,//ZUI-BG AI 美颜拍照
        PAD_BEAUTY,//ZUI-BG AI 美颜预览(平板)
        BST_FILTER,//ZUI-BG滤镜
        MORPHO_AUTO_FRAMING, //墨弗多人居中
        MROPHO_DC_TEXTURE_PREVIEW, //墨弗畸变矫正打开双预览，赋予纹理
        ARCSOFT_HDRCHECKER_TEXTURE,//虹软hdr checker 选帧
    }

    /**
     * image input image description
     */
    public enum FrameColor {
        /**
         * Names the pixel layout of an input frame; WatermarkParam keeps one of these in colorType
         * to record the format of its source data.
         */
        YUV_420_888,//camera yuv 数据
        NV21,
        NV12,
        BMP,
    }

    /**
     * Declared in ascending order, so ordinal() times 90 gives the angle in degrees:
     * ROTATION_ANGLE_270 has ordinal 3, and 3 * 90 = 270. Moving a constant would break that
     * relation.
     */
    public enum RotationAngle {//旋转角度
        ROTATION_ANGLE_0,    //旋转0
        ROTATION_ANGLE_90,   //旋转90
        ROTATION_ANGLE_180,   //旋转180
        ROTATION_ANGLE_270,  //旋转270
    }

    /**
     * input image type
     */
    public enum FrameType {
        /**
         * Separates preview frames from capture frames; FeatureControl.frameType holds one of
         * these.
         */
        FRAME_PREVIEW,
        FRAME_CAPTURE,
    }

    /**
     * Two constants, with ordinal 0 for FEMALE and ordinal 1 for MEAL.
     */
    public enum GenderType {
        FEMALE,//女性
        MEAL,//男性
    }

    /**
     * input image parameters
     */
    public static class AlgoParam {
    }

    /**
     * feature control parameters
     */
    public static class FeatureControl {
        /**
         * Binds one feature request together: the frame type it applies to, whether it is on, and
         * its parameters, which start as null, false and null. The param field is typed as the
         * empty base class, so reading feature values from it needs a cast to the concrete
         * subclass, for example HDRParam. That cast throws ClassCastException if a different
         * subclass was stored.
         */
        public FrameType frameType;
        public boolean enable;
        public AlgoParam param;
    }

    /**
     * receive algo process picture result
     */
    public static class AlgoResult {
    }

    /**
     * Mutable holder that mixes public fields, written directly, with private fields reached
     * through getters and setters. Unset numbers and flags stay at the Java defaults of 0 or
     * false. The exceptions are obc, which starts at 0.8, and ghost, which starts at 1. prtFace
     * stays null until assigned.
     */
    public static class morphoSuperResolutionParam extends AlgoParam {
        public int stride; //填充取整步宽
        public int width; //图像宽
        public int height; //图像高
        public int IrMode; //夜景模式
        public int SnapNum; //合成帧数
        public float zoomRatio; //变焦倍率
        public boolean isfront;
        public boolean isInterpolation;
        public int i32FacesNum; //检测到人脸数量
        /**
         * Holds an array reference as assigned, with no copy made, so later writes to the same
         * array are seen through this field. Nothing here checks its length against i32FacesNum.
         */
        public int[] prtFace; //人脸信息
        public int degree; //图像旋转方向
        public int cameraId;
        public int iso;
        /**
         * Kept in nanoseconds as a long. For example, a 1/30 s exposure is about 33,333,333 ns. An
         * int would overflow past 2,147,483,647 ns, roughly 2.1 s.
         */
        private long exposureTimeNsec; //曝光时间，单位纳秒

        private boolean enableXml; //是否启用调参模式

        /**
         * Starts at 0.8, not 0, so an instance that never calls setObc still returns 0.8 from
         * getObc.
         */
        private double obc = 0.8;
        private float y_nr_level = 0;
        private int c_nr_times = 0;
        private float c_nr_level = 0;
        public int scalIndex;
        private int shapLength = 0;
        /**
         * Starts at 1 rather than 0, so getGhost returns 1 until setGhost changes it.
         */
        private double ghost = 1;

        private int length = 0;
        private float lux = 0;
        private float gain = 0;
        private float adrcgain = 0;

        public long getExposureTimeNsec() {
            return exposureTimeNsec;
        }

        public void setExposureTimeNsec(long exposureTimeNsec) {
            this.exposureTimeNsec = exposureTimeNsec;
        }

        public boolean isEnableXml() {
            return enableXml;
        }

        public void setEnableXml(boolean enableXml) {
            this.enableXml = enableXml;
        }

        public double getObc() {
            return obc;
        }

        public void setObc(double obc) {
            this.obc = obc;
        }

        public float getY_nr_level() {
            return y_nr_level;
        }

        public void setY_nr_level(float y_nr_level) {
            this.y_nr_level = y_nr_level;
        }

        public int getC_nr_times() {
            return c_nr_times;
        }

        public void setC_nr_times(int c_nr_times) {
            this.c_nr_times = c_nr_times;
        }

        public float getC_nr_level() {
            return c_nr_level;
        }

        public void setC_nr_level(float c_nr_level) {
            this.c_nr_level = c_nr_level;
        }

        public int getShapLength() {
            return shapLength;
        }

        public void setShapLength(int shapLength) {
            this.shapLength = shapLength;
        }

        public double getGhost() {
            return ghost;
        }

        public void setGhost(double ghost) {
            this.ghost = ghost;
        }

        public int getLength() {
            return length;
        }

        public void setLength(int length) {
            this.length = length;
        }

        public float getLux() {
            return lux;
        }

        public void setLux(float lux) {
            this.lux = lux;
        }

        public float getGain() {
            return gain;
        }

        public void setGain(float gain) {
            this.gain = gain;
        }

        public float getAdrcgain() {
            return adrcgain;
        }

        public void setAdrcgain(float adrcgain) {
            this.adrcgain = adrcgain;
        }
    }

    public static class MorphoAutoFramingParam extends AlgoParam {
    }

    public static class MorphoDcParam extends AlgoParam {
    }

    /**
     * Holds the destination buffer with the desired output width and height. The class does not
     * check the buffer capacity against those dimensions or against zoomRatio.
     */
    public static class YuvScaleParam extends AlgoParam {
        public ByteBuffer outImageBuffer;//行主数据
        public float zoomRatio; //变焦倍率
        public int outWidth; //期望输出宽
        public int outHeight;//期望输出高
    }

    /**
     * Orientation and mode can be set only through the two-argument constructor. Tone length,
     * brightness, saturation, contrast and camera id have setters. With the no-argument
     * constructor every value stays 0, and a mode of 0 equals ARC_HDR_MODE_MAIN_CAMERA.
     */
    public static class HDRParam extends AlgoParam {

        private static final String KEY_MODE = "mode";
        private static final String KEY_ORIENTATION = "orientation";
        private static final String KEY_TONELENGTH = "toneLength";
        private static final String KEY_BRIGHTNESS = "brightness";
        private static final String KEY_SATURATION = "saturation";
        private static final String KEY_CONTRAST = "contrast";
        /**
         * Mode values are 0, 1, 0x200 (512) and 0x400 (1024); the last three each occupy a single
         * distinct bit.
         */
        public static final int ARC_HDR_MODE_MAIN_CAMERA = 0x00000000; //主摄模式
        public static final int ARC_HDR_MODE_WIDE_CAMERA = 0x00000001; //超广角模式
        public static final int ARC_HDR_MODE_FRONT_CAMERA = 0x00000200; //前摄模式
        public static final int ARC_HDR_MODE_REAR_CAMERA = 0x00000400; //后摄模式
        /**
         * cameraId is not set by either constructor. It stays 0 until setCameraId is called.
         */
        private int mode, orientation, cameraId;

        private int toneLength, brightness, saturation, contrast;

        /**
         * Takes orientation first and mode second. Both are int, so swapping them at a call site
         * still compiles and silently exchanges the values.
         */
        public HDRParam(int orientation, int mode) {
            this.orientation = orientation;
            this.mode = mode;
        }

        public HDRParam() {
        }

        public int getOrientation() {
            return orientation;
        }

        public int getMode() {
            return mode;
        }

        public void setToneLength(int toneLength) {
            this.toneLength = toneLength;
        }

        public int getToneLength() {
            return toneLength;
        }

        public void setBrightness(int brightness) {
            this.brightness = brightness;
        }

        public int getBrightness() {
            return brightness;
        }

        public void setSaturation(int saturation) {
            this.saturation = saturation;
        }

        public int getSaturation() {
            return saturation;
        }

        public void setContrast(int contrast) {
            this.contrast = contrast;
        }

        public int getContrast() {
            return contrast;
        }

        public void setCameraId(int cameraId) {
            this.cameraId = cameraId;
        }

        public int getCameraId() {
            return cameraId;
        }
    }

    /**
     * Immutable after construction: every field is final and the constructor is private, so
     * instances come only from Builder.build(). A value never passed to the builder keeps the Java
     * default of 0, 0f or false.
     */
    public static class LowLightHDRParam extends AlgoParam {

        private static final String KEY_ORIENTATION = "orientation";
        private static final String KEY_TONELENGTH = "toneLength";
        private static final String KEY_BRIGHTNESS = "brightness";
        private static final String KEY_SATURATION = "saturation";
        private static final String KEY_CONTRAST = "contrast";
        /**
         * Consecutive values 0, 1 and 2. A builder that never calls mode() yields 0, which equals
         * ARC_LLHDR_MODE_REAR_CAMERA.
         */
        public static final int ARC_LLHDR_MODE_REAR_CAMERA = 0x00000000;
        public static final int ARC_LLHDR_MODE_FRONT_CAMERA = 0x00000001;
        public static final int ARC_LLHDR_MODE_REAR_CAMERA_UW = 0x00000002;
        private final int mode;
        private final int intensity;
        private final int lightIntensity;
        private final int saturation;
        private final int sharpenIntensity;
        private final int yReprocIntensity;
        private final int UVReprocIntensity;
        private final float drcgain;
        private final float ispgain;
        private final int orientation;
        private final int iso;
        private final boolean enableFD;
        private final float evValue;


        private LowLightHDRParam(int mode, int intensity, int lightIntensity, int saturation,
                                 int sharpenIntensity, int yReprocIntensity, int UVReprocIntensity, float drcgain,
                                 float ispgain, int orientation, int iso, boolean enableFD, float evValue) {
            this.mode = mode;
            this.intensity = intensity;
            this.lightIntensity = lightIntensity;
            this.saturation = saturation;
            this.sharpenIntensity = sharpenIntensity;
            this.yReprocIntensity = yReprocIntensity;
            this.UVReprocIntensity = UVReprocIntensity;
            this.drcgain = drcgain;
            this.ispgain = ispgain;
            this.orientation = orientation;
            this.iso = iso;
            this.enableFD = enableFD;
            this.evValue = evValue;
        }

        public int getMode() {
            return mode;
        }

        public int getIntensity() {
            return intensity;
        }

        public int getLightIntensity() {
            return lightIntensity;
        }

        public int getSaturation() {
            return saturation;
        }

        public int getSharpenIntensity() {
            return sharpenIntensity;
        }

        public int getyReprocIntensity() {
            return yReprocIntensity;
        }

        public int getUVReprocIntensity() {
            return UVReprocIntensity;
        }

        public float getDrcgain() {
            return drcgain;
        }

        public float getIspgain() {
            return ispgain;
        }

        public int getOrientation() {
            return orientation;
        }

        public int getIso() {
            return iso;
        }

        public boolean isEnableFD() {
            return enableFD;
        }

        public float getEvValue() {
            return evValue;
        }

        /**
         * Collects values through chained setters that each return this. For example, new
         * Builder().mode(ARC_LLHDR_MODE_FRONT_CAMERA).iso(800).build() gives mode 1, iso 800, and
         * 0 or false for everything else. The builder keeps its values after build(), so a later
         * build() call, with or without further setter calls, creates another separate instance.
         */
        public static class Builder {
            private int mode;
            private int intensity;
            private int lightIntensity;
            private int saturation;
            private int sharpenIntensity;
            private int yReprocIntensity;
            private int UVReprocIntensity;
            private float drcgain;
            private float ispgain;
            private int orientation;
            private int iso;
            private boolean enableFD;
            private float evValue;

            public Builder() {

            }

            public Builder mode(int mode) {
                this.mode = mode;
                return this;
            }

            public Builder intensity(int intensity) {
                this.intensity = intensity;
                return this;
            }

            public Builder lightIntensity(int lightIntensity) {
                this.lightIntensity = lightIntensity;
                return this;
            }

            public Builder saturation(int saturation) {
                this.saturation = saturation;
                return this;
            }

            public Builder sharpenIntensity(int sharpenIntensity) {
                this.sharpenIntensity = sharpenIntensity;
                return this;
            }

            public Builder yReprocIntensity(int yReprocIntensity) {
                this.yReprocIntensity = yReprocIntensity;
                return this;
            }

            public Builder UVReprocIntensity(int UVReprocIntensity) {
                this.UVReprocIntensity = UVReprocIntensity;
                return this;
            }

            public Builder drcgain(float drcgain) {
                this.drcgain = drcgain;
                return this;
            }

            public Builder ispgain(float ispgain) {
                this.ispgain = ispgain;
                return this;
            }

            public Builder orientation(int orientation) {
                this.orientation = orientation;
                return this;
            }

            public Builder iso(int iso) {
                this.iso = iso;
                return this;
            }

            public Builder enableFD(boolean enableFD) {
                this.enableFD = enableFD;
                return this;
            }

            public Builder evValue(float evValue) {
                this.evValue = evValue;
                return this;
            }

            /**
             * Passes the thirteen collected values in the private constructor's parameter order.
             * Several neighbours share a type, so reordering one list without the other mixes
             * values without a compile error.
             */
            public LowLightHDRParam build() {
                return new LowLightHDRParam(mode, intensity, lightIntensity, saturation, sharpenIntensity,
                        yReprocIntensity, UVReprocIntensity, drcgain, ispgain, orientation, iso, enableFD, evValue);
            }
        }
    }

    /**
     * Plain mutable holder whose public fields all start at 0 or false, so unset flags read as
     * off. hdrType and multiCapFlag are int rather than boolean, so they can carry more than two
     * values.
     */
    public static class DenoiseParam extends AlgoParam {

        public int width;
        public int height;
        public float gain; //曝光增益
        public float adrcGain; //数字增益
        public boolean isFront; //是否前摄,true:前摄 false:后摄
        public boolean isWide; //是否是超广角
        public boolean isFlash; //是否开闪光灯
        public int hdrType; //是否开启hdr
        public boolean isTorch; //是否手电筒模式
        public boolean isNight; //是否是夜景
        public boolean isMfnr; //是否开启mfnr
        public int multiCapFlag; //是否开启预览流快速关闭掉快门声
        public int faceNum; //人脸个数
    }

    /**
     * Immutable once built, but the three int arrays and calData are stored by reference. The
     * caller, the builder, the instance and the getters therefore share the same arrays, and
     * writes to them after build() show through the getters.
     */
    public static class DistortionCorrectionParam extends AlgoParam {

        /**
         * Same values as the state and mode constants in SuperNightParam and ArcBokehParam: states
         * run from 0 to 2, and modes are 0 or 0x100 (256).
         */
        public static final int ARC_SN_CAMERA_STATE_UNKNOW = 0;//未知
        public static final int ARC_SN_CAMERA_STATE_TRIPOD = 1;//三脚架
        public static final int ARC_SN_CAMERA_STATE_HAND = 2;//手持
        public static final int ARC_SN_BACK_CAMERA_MODE = 0x00000000;// 主摄
        public static final int ARC_SN_FRONT_CAMERA_MODE = 0x00000100;// 前摄
        private final float distortionRadio;
        private final int faceNum;
        private final int[] prtFace;
        private final int[] faceOri;
        private final int[] cropRegion;
        private final float zoomRadio;
        private final int mode;
        /**
         * calLenth is kept apart from calData, and nothing here ties it to calData.length.
         */
        private final byte[] calData;
        private final int calLenth;

        /**
         * Parameter order differs from the field order, with calData coming before zoomRadio and
         * mode. The builder's build() follows this constructor order.
         */
        private DistortionCorrectionParam(float distortionRadio, int faceNum, int[] prtFace,
                                          int[] faceOri, int[] cropRegion, byte[] calData,
                                          float zoomRadio, int mode, int calLenth) {
            this.distortionRadio = distortionRadio;
            this.faceNum = faceNum;
            this.prtFace = prtFace;
            this.faceOri = faceOri;
            this.cropRegion = cropRegion;
            this.zoomRadio = zoomRadio;
            this.mode = mode;
            this.calData = calData;
            this.calLenth = calLenth;
        }

        public float getDistortionRadio() {
            return distortionRadio;
        }

        public int getFaceNum() {
            return faceNum;
        }

        public int[] getPrtFace() {
            return prtFace;
        }

        public int[] getFaceOri() {
            return faceOri;
        }

        public int[] getCropRegion() {
            return cropRegion;
        }

        public float getZoomRadio() {
            return zoomRadio;
        }

        public byte[] getCalData() {
            return calData;
        }

        public int getMode() {
            return mode;
        }

        public int getCalLenth() {
            return calLenth;
        }

        public static class Builder {
            private float distortionRadio;
            private int faceNum;
            private int[] prtFace;
            private int[] faceOri;
            private int[] cropRegion;
            private float zoomRadio;
            private int mode;
            private byte[] calData;
            private int calLenth;

            public Builder() {
            }

            public Builder distortionRadio(float distortionRadio) {
                this.distortionRadio = distortionRadio;
                return this;
            }

            public Builder faceNum(int faceNum) {
                this.faceNum = faceNum;
                return this;
            }

            public Builder prtFace(int[] prtFace) {
                this.prtFace = prtFace;
                return this;
            }

            public Builder faceOri(int[] faceOri) {
                this.faceOri = faceOri;
                return this;
            }

            public Builder cropRegion(int[] cropRegion) {
                this.cropRegion = cropRegion;
                return this;
            }

            public Builder zoomRadio(float zoomRadio) {
                this.zoomRadio = zoomRadio;
                return this;
            }

            public Builder mode(int mode) {
                this.mode = mode;
                return this;
            }

            public Builder calData(byte[] calData) {
                this.calData = calData;
                return this;
            }

            /**
             * Writes the calLenth field, which is read back through getCalLenth.
             */
            public Builder calLength(int calLenth) {
                this.calLenth = calLenth;
                return this;
            }

            /**
             * Unset arrays stay null and unset numbers stay 0. A builder used without faceNum or
             * prtFace therefore yields faceNum 0 and a null prtFace.
             */
            public DistortionCorrectionParam build() {
                return new DistortionCorrectionParam(distortionRadio, faceNum, prtFace, faceOri,
                        cropRegion, calData, zoomRadio, mode, calLenth);
            }
        }
    }

    /**
     * Immutable night-scene parameters, created only through Builder. Unset builder values give
     * status 0, the ARC_SN_CAMERA_STATE_UNKNOW value, and mode 0, the ARC_SN_BACK_CAMERA_MODE
     * value.
     */
    public static class SuperNightParam extends AlgoParam {
        public static final int ARC_SN_CAMERA_STATE_UNKNOW = 0;//未知
        public static final int ARC_SN_CAMERA_STATE_TRIPOD = 1;//三脚架
        public static final int ARC_SN_CAMERA_STATE_HAND = 2;//手持
        public static final int ARC_SN_BACK_CAMERA_MODE = 0x00000000;// 主摄
        public static final int ARC_SN_FRONT_CAMERA_MODE = 0x00000100;// 前摄
        private final int mode;
        private final int status;
        private final float totalGain;
        private final int curveBrightness;
        private final int curveContrast;
        private final int sharpness;
        private final boolean isMain;

        private SuperNightParam(int mode, int status, float totalGain, int curveBrightness,
                                int curveContrast, int sharpness, boolean isMain) {
            this.mode = mode;
            this.status = status;
            this.totalGain = totalGain;
            this.curveBrightness = curveBrightness;
            this.curveContrast = curveContrast;
            this.sharpness = sharpness;
            this.isMain = isMain;
        }

        public int getMode() {
            return mode;
        }

        public int getStatus() {
            return status;
        }

        public float getTotalGain() {
            return totalGain;
        }

        public int getCurveBrightness() {
            return curveBrightness;
        }

        public int getCurveContrast() {
            return curveContrast;
        }

        public int getSharpness() {
            return sharpness;
        }

        /**
         * Boolean getter named with the get prefix, so callers use getIsMain().
         */
        public boolean getIsMain() {
            return isMain;
        }

        /**
         * Setters return this for chaining. build() may be called repeatedly, and each call
         * creates a new instance from the current values.
         */
        public static class Builder {
            private int mode;
            private int status;
            private float totalGain;
            private int curveBrightness;
            private int curveContrast;
            private int sharpness;
            private boolean isMain;

            public Builder() {
            }

            public Builder mode(int mode) {
                this.mode = mode;
                return this;
            }

            public Builder status(int status) {
                this.status = status;
                return this;
            }

            public Builder totalGain(float totalGain) {
                this.totalGain = totalGain;
                return this;
            }

            public Builder curveBrightness(int curveBrightness) {
                this.curveBrightness = curveBrightness;
                return this;
            }

            public Builder curveContrast(int curveContrast) {
                this.curveContrast = curveContrast;
                return this;
            }

            public Builder sharpness(int sharpness) {
                this.sharpness = sharpness;
                return this;
            }

            public Builder isMain(boolean isMain) {
                this.isMain = isMain;
                return this;
            }

            public SuperNightParam build() {
                return new SuperNightParam(mode, status, totalGain, curveBrightness,
                        curveContrast, sharpness, isMain);
            }
        }
    }

    /**
     * Mutable watermark settings filled through setters. Every field starts at its Java default,
     * so the enum fields, imageTitle and colorType are null, and the numbers and flags are 0 or
     * false, until set.
     */
    public static class WatermarkParam extends AlgoParam {
        public enum WatermarkType {
            DEVICE_NAME, //设备型号水印
            DATE_TIME, //时间水印
            DEVICE_NAME_DATE_TIME //设备型号+时间水印
        }

        public enum Layout {
            //水印的位置 (左下，右下，左上，右上，中心)
            LEFT_BOTTOM,
            RIGHT_BOTTOM,
            LEFT_TOP,
            RIGHT_TO,
            CENTER
        }

        public enum BlendType {
            //水印和背景融合类型：白色融合、透明融合、不加背景
            WHITE,
            TRANSPARENT,
            NONE
        }

        private int frameWidth;
        private int frameHeight;
        private int resId;
        private int width;
        private int height;
        private int degree;
        private boolean isFront;
        private boolean isMirror;
        private WatermarkType watermarkType;
        /**
         * Holds a long stored through setNativeHandler and returned unchanged by getNativeHandler;
         * it is 0 until set.
         */
        private long nativeHandler;
        private String imageTitle;
        private BlendType blendType;
        private Layout layout;
        private int marginLeft;
        private int marginBottom;
        private FrameColor colorType;//表示原始数据的格式

        public long getNativeHandler() {
            return nativeHandler;
        }

        public void setNativeHandler(long nativeHandler) {
            this.nativeHandler = nativeHandler;
        }

        public FrameColor getColorType() {
            return colorType;
        }

        public void setColorType(FrameColor colorType) {
            this.colorType = colorType;
        }

        public int getMarginLeft() {
            return marginLeft;
        }

        public int getMarginBottom() {
            return marginBottom;
        }

        public BlendType getBlendType() {
            return blendType;
        }

        public void setBlendType(BlendType blendType) {
            this.blendType = blendType;
        }

        public Layout getLayout() {
            return layout;
        }

        public void setLayout(Layout layout) {
            this.layout = layout;
        }

        /**
         * The only code that changes the margins, setting both to 50. marginLeft and marginBottom
         * are therefore either both 0, before any call, or both 50; no other margin value can be
         * set through this class.
         */
        public void setWatermarkMargin() {
            this.marginLeft = 50;
            this.marginBottom = 50;
        }

        public int getFrameWidth() {
            return frameWidth;
        }

        public void setFrameWidth(int frameWidth) {
            this.frameWidth = frameWidth;
        }

        public int getFrameHeight() {
            return frameHeight;
        }

        public void setFrameHeight(int frameHeight) {
            this.frameHeight = frameHeight;
        }

        public int getResId() {
            return resId;
        }

        public int getWidth() {
            return width;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public int getHeight() {
            return height;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public int getDegree() {
            return degree;
        }

        public boolean isFront() {
            return isFront;
        }

        public boolean isMirror() {
            return isMirror;
        }

        public void setResId(int resId) {
            this.resId = resId;
        }

        public void setDegree(int degree) {
            this.degree = degree;
        }

        public void setFront(boolean front) {
            isFront = front;
        }

        public void setMirror(boolean mirror) {
            isMirror = mirror;
        }

        public WatermarkType getWatermarkType() {
            return watermarkType;
        }

        public void setWatermarkType(WatermarkType watermarkType) {
            this.watermarkType = watermarkType;
        }

        public String getImageTitle() {
            return imageTitle;
        }

        public void setImageTitle(String imageTitle) {
            this.imageTitle = imageTitle;
        }
    }

    /**
     * Immutable after build(): every field but mode is final, and mode has no setter, so no value
     * can change through this class. The outImageBuffer reference is shared with whoever supplied
     * it, so writes into that buffer stay visible through getOutImageBuffer.
     */
    public static class SuperResolutionParam extends AlgoParam {
        /**
         * Public static float of value 1.0f, readable without an instance.
         */
        public static final float FSCALE = 1;

        private int mode;//算法类型
        private final long lBrightLevel;//亮度等级
        private final long lBlackLevel;//黑度等级
        /**
         * Integer type, so a value such as 1.5 cannot be stored here, while zoomValue is a float.
         */
        private final long lRefNum;//变焦倍率
        private final long denoiseIntensity;//降噪强度（变焦下）
        private final long lSharpIntensity;//锐化强度（正常锐化程度）
        private final long lProcessType;//处理类型
        private final long lISO;//超分ISO
        private final float zoomValue;//算法缩放倍数
        private final ByteBuffer outImageBuffer;//原始数据

        private SuperResolutionParam(int mode, long lBrightLevel, long lBlackLevel, long lRefNum, long denoiseIntensity,
                                     long lSharpIntensity, long lProcessType, long liso,
                                     float zoomValue, ByteBuffer outImageBuffer) {
            this.mode = mode;
            this.lBrightLevel = lBrightLevel;
            this.lBlackLevel = lBlackLevel;
            this.lRefNum = lRefNum;
            this.denoiseIntensity = denoiseIntensity;
            this.lSharpIntensity = lSharpIntensity;
            this.lProcessType = lProcessType;
            this.lISO = liso;
            this.zoomValue = zoomValue;
            this.outImageBuffer = outImageBuffer;
        }

        public int getMode() {
            return mode;
        }

        public long getlBrightLevel() {
            return lBrightLevel;
        }

        public long getlBlackLevel() {
            return lBlackLevel;
        }

        public long getlRefNum() {
            return lRefNum;
        }

        public long getDenoiseIntensity() {
            return denoiseIntensity;
        }

        public long getlSharpIntensity() {
            return lSharpIntensity;
        }

        public long getlProcessType() {
            return lProcessType;
        }

        public long getlISO() {
            return lISO;
        }

        public float getZoomValue() {
            return zoomValue;
        }

        public ByteBuffer getOutImageBuffer() {
            return outImageBuffer;
        }

        /**
         * Setter names drop the l prefix of the fields they write. brightLevel, blackLevel,
         * refNum, sharpIntensity, processType and ISO write lBrightLevel, lBlackLevel, lRefNum,
         * lSharpIntensity, lProcessType and lISO respectively.
         */
        public static class Builder {
            private int mode;
            private long lBrightLevel;
            private long lBlackLevel;
            private long lRefNum;
            private long denoiseIntensity;
            private long lSharpIntensity;
            private long lProcessType;
            private long lISO;
            private float zoomValue;
            private ByteBuffer outImageBuffer;

            public Builder() {
            }

            public Builder mode(int mode) {
                this.mode = mode;
                return this;
            }

            public Builder brightLevel(long lBrightLevel) {
                this.lBrightLevel = lBrightLevel;
                return this;
            }

            public Builder blackLevel(long lBlackLevel) {
                this.lBlackLevel = lBlackLevel;
                return this;
            }

            public Builder refNum(long lRefNum) {
                this.lRefNum = lRefNum;
                return this;
            }

            public Builder denoiseIntensity(long denoiseIntensity) {
                this.denoiseIntensity = denoiseIntensity;
                return this;
            }

            public Builder sharpIntensity(long lSharpIntensity) {
                this.lSharpIntensity = lSharpIntensity;
                return this;
            }

            public Builder processType(long lProcessType) {
                this.lProcessType = lProcessType;
                return this;
            }

            public Builder ISO(long liso) {
                this.lISO = liso;
                return this;
            }

            public Builder zoomValue(float zoomValue) {
                this.zoomValue = zoomValue;
                return this;
            }

            public Builder outImageBuffer(ByteBuffer outImageBuffer) {
                this.outImageBuffer = outImageBuffer;
                return this;
            }

            /**
             * Unset long values stay 0, zoomValue stays 0f and outImageBuffer stays null. Each
             * call builds a fresh instance that shares the same buffer reference.
             */
            public SuperResolutionParam build() {
                return new SuperResolutionParam(mode, lBrightLevel, lBlackLevel, lRefNum,
                        denoiseIntensity, lSharpIntensity, lProcessType, lISO, zoomValue, outImageBuffer);
            }
        }
    }

    /**
     * cameraId starts at 0 and both preview dimensions at -1, so a width or height of -1 shows
     * that no size was assigned.
     */
    public static class PadBeautyParam extends AlgoParam {
        public int cameraId;//摄像头类型，0后摄
        public int previewWidth = -1; //预览宽高
        public int previewHeight = -1;//预览宽高
    }

    /**
     * The constructor stores exactly the two values it receives; VERSION and KEY are not applied
     * automatically. A caller wanting them passes them explicitly, as in new
     * ArcsoftSuperPortraitParam(VERSION, KEY).
     */
    public static class ArcsoftSuperPortraitParam extends AlgoParam {
        // 定义版本号
        public static final int VERSION = 230001;
        public static final int KEY = 0x1;
        private final int abs_interface_version;
        private final int feature_super_protrait_key;

        public ArcsoftSuperPortraitParam(int abs_interface_version, int feature_super_protrait_key) {
            this.abs_interface_version = abs_interface_version;
            this.feature_super_protrait_key = feature_super_protrait_key;
        }

        public int getAbs_interface_version() {
            return abs_interface_version;
        }

        public int getFeature_super_protrait_key() {
            return feature_super_protrait_key;
        }
    }

    /**
     * Holds the crop start (left, top), the desired output size and the destination buffer.
     * Nothing here checks these values against each other or against any frame size.
     */
    public static class YuvCropParam extends AlgoParam {
        public int outWidth; //期望输出宽
        public int outHeight;//期望输出高
        public int left; //图库左起点
        public int top;//图库高起点
        public ByteBuffer outImageBuffer;//行主数据
    }

    /**
     * 单虚化算法参数
     */
    public static class SingleBokehParam extends AlgoParam {
        /**
         * Package-private keys used as the JSON property names in toJson.
         */
        static final String KEY_LEVEL = "Level";
        static final String KEY_ROTATION = "rotation";
        public int level;
        public int rotation;

        /**
         * Sets both values to 0, matching the Java defaults, so a fresh instance serializes with
         * level 0 and rotation 0.
         */
        public SingleBokehParam() {
            this.level = 0;
            this.rotation = 0;
        }

        /**
         * Builds a JSON object with the keys "Level" and "rotation". For level 3 and rotation 90
         * the string contains "Level":3 and "rotation":90. Any exception while building is logged
         * under TAG, and the method then returns null, so callers must handle a null result.
         */
        public String toJson() {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put(KEY_LEVEL, level);
                jsonObject.put(KEY_ROTATION, rotation);
                return jsonObject.toString();
            } catch (Exception e) {
                Log.e(TAG, "getBeautyFace json exception", e);
            }
            return null;
        }
    }

    /**
     * Mutable bokeh parameters with public fields. Only level and rotation take part in toJson;
     * maxBlurLevel, the face data, cameraId and isTexPreview are reachable only as fields.
     */
    public static class BstSingleBokehParam extends AlgoParam {
        public int level;
        public int maxBlurLevel;
        public int rotation;
        /**
         * Stored as a separate array reference. Nothing here checks its length against
         * i32FacesNum.
         */
        public int[] prtFace;
        public int i32FacesNum;
        public int cameraId;
        public boolean isTexPreview; //是否处理纹理数据
        static final String KEY_LEVEL = "Level";
        static final String KEY_ROTATION = "rotation";

        /**
         * Sets level, maxBlurLevel and rotation to 0. prtFace stays null, i32FacesNum and cameraId
         * stay 0, and isTexPreview stays false.
         */
        public BstSingleBokehParam() {
            this.level = 0;
            this.maxBlurLevel = 0;
            this.rotation = 0;
        }

        /**
         * Writes only "Level" and "rotation", so changes to the other fields never alter the
         * string. On exception it logs under TAG and returns null.
         */
        public String toJson() {
            try {
                JSONObject jsonObj = new JSONObject();
                jsonObj.put(KEY_LEVEL, level);
                jsonObj.put(KEY_ROTATION, rotation);
                return jsonObj.toString(); // json string format
            } catch (Exception e) {
                Log.e(TAG, "getBeautyFace json exception", e);
            }
            return null;
        }
    }

    /**
     * Single public mode value, set to 0 by the constructor.
     */
    public static class BstDcParam extends AlgoParam {
        public int mode;

        public BstDcParam() {
            mode = 0;
        }
    }

    /**
     * Immutable bokeh parameters created only through Builder. The state constants (0 to 2) and
     * mode constants (0 and 0x100) have the same values as in SuperNightParam. The face arrays and
     * CalData are stored by reference, so the caller's arrays stay shared with the instance.
     */
    public static class ArcBokehParam extends AlgoParam {
        public static final int ARC_SN_CAMERA_STATE_UNKNOW = 0;//未知
        public static final int ARC_SN_CAMERA_STATE_TRIPOD = 1;//三脚架
        public static final int ARC_SN_CAMERA_STATE_HAND = 2;//手持
        public static final int ARC_SN_BACK_CAMERA_MODE = 0x00000000;// 主摄
        public static final int ARC_SN_FRONT_CAMERA_MODE = 0x00000100;// 前摄
        private final int scalIndex;
        private final int ptFocusX;
        private final int ptFocusY;
        private final boolean refocusOn;
        private final int level;
        private final int i32FacesNum;
        private final int[] prtFace;
        private final int[] faceOrient;
        private final byte[] CalData;
        /**
         * Kept apart from CalData; nothing here ties calLength to CalData.length.
         */
        private final int calLength;

        private ArcBokehParam(int scalIndex, int ptFocusX, int ptFocusY,
                              boolean refocusOn, int level, int i32FacesNum,
                              int[] prtFace, int[] faceOrient, byte[] CalData,
                              int calLength) {
            this.scalIndex = scalIndex;
            this.ptFocusX = ptFocusX;
            this.ptFocusY = ptFocusY;
            this.refocusOn = refocusOn;
            this.level = level;
            this.i32FacesNum = i32FacesNum;
            this.prtFace = prtFace;
            this.faceOrient = faceOrient;
            this.CalData = CalData;
            this.calLength = calLength;
        }

        public int getScalIndex() {
            return scalIndex;
        }

        public int getptFocusX() {
            return ptFocusX;
        }

        public int getptFocusY() {
            return ptFocusY;
        }

        public boolean getRefocusOn() {
            return refocusOn;
        }

        public int getLevel() {
            return level;
        }

        public int getI32FacesNum() {
            return i32FacesNum;
        }

        public byte[] getCalData() {
            return CalData;
        }

        public int[] getPrtFace() {
            return prtFace;
        }

        public int[] getFaceOrient() {
            return faceOrient;
        }

        public int getCalLength() {
            return calLength;
        }

        /**
         * Chained setters return this, and unset values default to 0, false or null. Each build()
         * call creates a new instance from the current values, sharing the same array references.
         */
        public static class Builder {
            private int scalIndex;
            private int ptFocusX;
            private int ptFocusY;
            private boolean refocusOn;
            private int level;
            private int i32FacesNum;
            private int[] prtFace;
            private int[] faceOrient;
            private byte[] CalData;
            private int calLength;

            public Builder() {
            }

            public Builder scalIndex(int scalIndex) {
                this.scalIndex = scalIndex;
                return this;
            }

            public Builder ptFocusX(int ptFocusX) {
                this.ptFocusX = ptFocusX;
                return this;
            }

            public Builder ptFocusY(int ptFocusY) {
                this.ptFocusY = ptFocusY;
                return this;
            }

            public Builder refocusOn(boolean refocusOn) {
                this.refocusOn = refocusOn;
                return this;
            }

            public Builder level(int level) {
                this.level = level;
                return this;
            }

            public Builder i32FacesNum(int i32FacesNum) {
                this.i32FacesNum = i32FacesNum;
                return this;
            }

            public Builder prtFace(int[] prtFace) {
                this.prtFace = prtFace;
                return this;
            }

            public Builder faceOrient(int[] faceOrient) {
                this.faceOrient = faceOrient;
                return this;
            }

            public Builder CalData(byte[] CalData) {
                this.CalData = CalData;
                return this;
            }

            public Builder calLength(int calLength) {
                this.calLength = calLength;
                return this;
            }

            /**
             * Arguments follow the private constructor's order, which matches the field order.
             */
            public ArcBokehParam build() {
                return new ArcBokehParam(scalIndex, ptFocusX, ptFocusY, refocusOn,
                        level, i32FacesNum, prtFace, faceOrient, CalData, calLength);
            }
        }
    }

    /**
     * Returns the same fixed absolute path on every call. It ends in a slash, so a file name can
     * be appended directly: getAlgoResourceDir() + "model.bin" gives
     * "/system/etc/camera/model.bin".
     */
    public static String getAlgoResourceDir() {
        return "/system/etc/camera/";
    }

    /**
     * Public mutable fields with isFront false, orientation 0 and useTexture true as starting
     * values. A new instance has useTexture true unless the field is set to false.
     */
    public static class arcsoftHdrcheckerODMParam extends AlgoParam {
        public boolean isFront = false;
        public int iso;
        public int cameraId;
        public int width;
        public int height;
        public int orientation = 0;
        public int faceNum;
        public boolean useTexture = true;
    }
}

/*
 * Routes camera image-processing features, keyed by Common.FEATURE, to the objects that run them,
 * through one process-wide instance. A feature is set up with init, tuned with setParam, run per
 * frame with doProcess and released with dinit. init, setParam and dinit each wrap their arguments
 * into a one-entry map and switch on the feature. Some features are kept here as lazily created
 * fields with volatile enable flags. Others are forwarded under an integer flag to the preview
 * holder or the capture holder, chosen by frame type. doProcess returns a preview texture id for
 * some preview features and NOERROR otherwise, and watermark processing, dinit and close
 * synchronize on the manager.
 */
package com.syteza.camera.lcaf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;

import com.syteza.camera.developer.common.DumpUtil;
import com.syteza.camera.developer.common.StreamUtil;
import com.syteza.camera.developer.debug.Log;
import com.syteza.camera.lcaf.Common.AlgoParam;
import com.syteza.camera.lcaf.Common.BstDcParam;
import com.syteza.camera.lcaf.Common.DenoiseParam;
import com.syteza.camera.lcaf.Common.DistortionCorrectionParam;
import com.syteza.camera.lcaf.Common.FEATURE;
import com.syteza.camera.lcaf.Common.FeatureControl;
import com.syteza.camera.lcaf.Common.FrameColor;
import com.syteza.camera.lcaf.Common.FrameType;
import com.syteza.camera.lcaf.Common.HDRParam;
import com.syteza.camera.lcaf.Common.LowLightHDRParam;
import com.syteza.camera.lcaf.Common.SuperNightParam;
import com.syteza.camera.lcaf.Common.SuperResolutionParam;
import com.syteza.camera.lcaf.Common.WatermarkParam;
import com.syteza.camera.lcaf.Common.YuvCropParam;
import com.syteza.camera.lcaf.Common.YuvScaleParam;
import com.syteza.camera.lcaf.Common.morphoSuperResolutionParam;
import com.syteza.camera.lcaf.arcsoftsuperportrait.ArcsoftSuperPortrait;
import com.syteza.camera.lcaf.basecapture.LCAFCaptureHolder;
import com.syteza.camera.lcaf.basepreview.LCAFPreviewHolder;
import com.syteza.camera.lcaf.beauty.BeautyTuningUtils;
import com.syteza.camera.lcaf.bstdccapture.BstDCCapture;
import com.syteza.camera.lcaf.bstdcpreview.BstDCPreview;
import com.syteza.camera.lcaf.distortioncorrection.DistortionCorrection;
import com.syteza.camera.lcaf.hdr.HDRManager;
import com.syteza.camera.lcaf.hdr.HDRManager.HDRScene;
import com.syteza.camera.lcaf.morphodccapture.MorphoDcCapture;
import com.syteza.camera.lcaf.morphodcpreview.MorphoDcPreview;
import com.syteza.camera.lcaf.morphoimagerefiner.MorphoImageRefiner;
import com.syteza.camera.lcaf.pandoradenoise.PandoraNoiseReduction3;
import com.syteza.camera.lcaf.supernight.SuperNight;
import com.syteza.camera.lcaf.superresolution.SuperResolution;
import com.syteza.camera.lcaf.watermarknew.WatermarkNew;
import com.syteza.camera.lcaf.yuvCopy.YuvBufferCopy;
import com.syteza.camera.lcaf.yuvcrop.YuvCrop;
import com.syteza.camera.lcaf.yuvscale.YuvScale;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Construction is private, so getInstance is the only way to obtain a manager, and it always hands
 * back the one stored instance.
 */
public final class LCAFManager {

    public static final String ENABLE_KEY = "enable";
    public static final String ENABLE_OFF = "off";
    public static final String ENABLE_ON = "on";
    public static final String FEATURE_HDR = "hdr";
    public static final String FEATURE_KEY = "feature";
    public static final String FEATURE_SINGLEBOKEN = "singleboken";
    public static final String FRAMETYPE_KEY = "frame_type";

    private static final Log.Tag TAG = new Log.Tag("LCAFManager");

    /**
     * Created on the first getInstance call and kept for the life of the process; the Context from
     * that first call is the one every later caller shares.
     */
    private static LCAFManager instance;
    /**
     * Default result of doProcess for every path that does not render a preview texture.
     */
    private static int NOERROR = 0;
    private final Context context;
    private HDRManager hdrManager;
    /**
     * The enable flags are volatile so that a write from setParam, dinit or close on one thread is
     * seen by doProcess on another without locking.
     */
    private volatile boolean enableHDR;
    private volatile boolean enableHdrLowlight;
    private volatile boolean enableSuperNight;
    private SuperNight superNight;
    private MorphoDcCapture mMorphoDcCapture;
    private volatile boolean enableMophoDcCapture;
    private MorphoDcPreview mMorphoDcPreview;
    private volatile boolean enableMophoDcPreview;
    private MorphoImageRefiner morphoImageRefiner;
    private volatile boolean enableMorphoImageRefiner;
    private WatermarkNew watermarkNew;
    private volatile boolean enableWaterMark;
    private SuperResolution superResolution;
    private volatile boolean enableSuperResolution;
    private DistortionCorrection distortionCorrection;
    private volatile boolean enableDistortionCorrection;
    private BstDCPreview mBstDcPreview;
    private volatile boolean enableBstDcPreview;
    private BstDCCapture mBstDCCapture;
    private volatile boolean enableBstDcCapture;
    private ArcsoftSuperPortrait arcsoftSuperPortrait;
    private PandoraNoiseReduction3 pandoraDenoise;
    private volatile boolean enablePandoraDenoise;
    private YuvScale yuvScale;
    private volatile boolean enableYuvScale;
    private YuvCrop yuvCrop;
    private volatile boolean enableYuvCrop;
    /**
     * Has no enable flag; doProcess runs it whenever the instance exists.
     */
    private YuvBufferCopy mYuvCopy;

    /**
     * Both holders are fetched once in the constructor. Some switch cases use these fields, while
     * others call getInstance() again.
     */
    private final LCAFPreviewHolder mLCAFPreviewHolder;
    private final LCAFCaptureHolder mLCAFCaptureHolder;

    /**
     * Only stored so callers can fetch it back through getTuningInfoCallback; close sets it to
     * null.
     */
    private TuningInfoCallback mTuningInfoCallback;

    public interface MorphoHDRStatusCallback{
        public void hdrStatus(int status);
    }
    /**
     * Receives a Bundle of tuning data; the manager itself only stores the callback and never
     * calls it.
     */
    public interface TuningInfoCallback {
        void updateTuningInfo(Bundle tuningInfo);
    }

    public void setTuningInfoCallback(TuningInfoCallback callback) {
        this.mTuningInfoCallback = callback;
    }

    public TuningInfoCallback getTuningInfoCallback() {
        return mTuningInfoCallback;
    }

    /**
     * Reached only from getInstance, so the holders are captured and the tuning files are read
     * once per process.
     */
    private LCAFManager(Context context) {
        this.context = context;
        mLCAFPreviewHolder = LCAFPreviewHolder.getInstance();
        mLCAFCaptureHolder = LCAFCaptureHolder.getInstance();
        try {
            // Class.forName runs before either read is started. If the class is absent it throws,
            // both tuning reads are skipped, and only the error is logged.
            Class.forName("com.syteza.camera.lcaf.beauty.BeautyTuningUtils");
            // The beauty tuning file is read on a new background thread, while the other tuning
            // file is read synchronously on the caller's thread. The constructor therefore returns
            // before the beauty read finishes, and nothing here waits for it.
            new Thread(() -> BeautyTuningUtils.readBeautyTuningFile(context)).start();
            BeautyTuningUtils.readTuningFile(context);
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "BeautyTuningUtils class not found, please check");
        }
    }

    /**
     * synchronized so that two first callers cannot both construct an instance; the context
     * argument is ignored once the instance exists.
     */
    public static synchronized LCAFManager getInstance(Context context) {
        if (instance == null) {
            instance = new LCAFManager(context);
        }
        return instance;
    }

    /**
     * Returns the context captured by the first getInstance call; the watermark set-up in init
     * uses it for resources.
     */
    public Context getContext() {
        return this.context;
    }

    /**
     * Each HDR accessor from here on delegates to hdrManager and returns a neutral value (false,
     * 0, -1, 0f or null) while it is null, that is before an HDR or LOW_LIGHT_HDR init or after
     * either one's dinit.
     */
    public void setAutoHDR(boolean autoHdr) {
        if (hdrManager != null) {
            hdrManager.setAutoHDR(autoHdr);
        }
    }

    /**
     * Returns false when no manager exists; otherwise it returns whatever prepareHDRSnapShot
     * decides for this scene and orientation.
     */
    public boolean canSnapShotHdr(HDRScene hdrScene, int pictureOrientation) {
        if (hdrManager != null) {
            return hdrManager.prepareHDRSnapShot(hdrScene, pictureOrientation);
        }
        return false;
    }

    public int getHDRSnapshotNum() {
        if (hdrManager != null) {
            return hdrManager.getCurrentNeedSnapshotCount();
        }
        return 0;
    }

    /**
     * May return null, so callers must check before indexing the EV array.
     */
    public int[] getHDRSnapShotEV() {
        if (hdrManager != null) {
            return hdrManager.getEvArray();
        }
        return null;
    }

    /**
     * -1 marks a missing manager, so it cannot be mistaken for a valid frame index.
     */
    public int getHDROutputIndex() {
        if (hdrManager != null) {
            return hdrManager.getCurrentOutputIndex();
        }
        return -1;
    }

    /**
     * Needs no local state: it asks the capture holder about flag 32, the same flag init uses for
     * both ARCSOFT_LOWLIGHT_SHOT and DENOISE.
     */
    public int getArcsoftLowlightShotOutputIndex() {
        return LCAFCaptureHolder.getInstance().getCurrentOutputIndex(32);
    }

    /**
     * Null while no manager exists; the checker queries below likewise fall back to false or 0f.
     */
    public String getHDRCheckerResult(){
        if (hdrManager != null) {
            return hdrManager.getHDRCheckerResult();
        }
        return null;
    }
    public void updateHdrChecker(){
        if (hdrManager != null) {
            hdrManager.updateHdrChecker();
        }
    }

    public boolean isNormalHdrChecker(){
        if (hdrManager != null) {
            return hdrManager.isNormalHdrChecker();
        }
        return false;
    }

    public boolean isLHDRChecker(){
        if (hdrManager != null) {
            return hdrManager.isLHDRChecker();
        }
        return false;
    }

    /**
     * 0f means no manager exists, not a measured value; the same holds for getLHdrConval.
     */
    public float getNormalHdrConval(){
        if (hdrManager != null) {
           return hdrManager.getNormalHdrConval();
        }
        return 0f;
    }

    public float getLHdrConval(){

        if (hdrManager != null) {
            return hdrManager.getLHdrConval();
        }
        return 0f;
    }

    /**
     * Parses the first line of the named file under the external storage root as comma-separated
     * integers, trimming each field, so "12, 7,3" gives {12, 7, 3}. Later lines are never read. A
     * missing file or a file with no lines gives null.
     */
    public int[] loadParamsFromSdcard(String title) {
        File file = new File(Environment.getExternalStorageDirectory(), title);
        int[] params = null;
        if (file.exists()) {
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8));
                String tempString = null;
                while ((tempString = reader.readLine()) != null) {
                    String[] paramStr = tempString.split(",");
                    if (paramStr == null) {
                        return null;
                    }
                    params = new int[paramStr.length];
                    for (int i = 0; i < paramStr.length; i++) {
                        String info = paramStr[i];
                        // A field that is not an integer throws here. The catch logs it, and the
                        // method then returns the array allocated above, filled only up to the bad
                        // field: "5,x,7" yields {5, 0, 0}. An empty first line splits into one
                        // empty field and yields {0}.
                        params[i] = Integer.parseInt(info.trim());
                    }
                    return params;
                }
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            } finally {
                // Runs on every exit, including the early return from inside the loop.
                StreamUtil.closeSilently(reader);
            }
            return params;
        } else {
            return null;
        }
    }

    /**
     * Returns one string per line of the named file, each being the trimmed text before that
     * line's first '<'; "2.5 <ev>" becomes "2.5". A missing file gives null and an empty file
     * gives an empty list.
     */
    public List loadHdrParamsFromSdcard(String title) {
        File file = new File(Environment.getExternalStorageDirectory(), title);
        List hdrParams = new ArrayList();
        if (file.exists()) {
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8));
                String tempString = null;
                while ((tempString = reader.readLine()) != null) {
                    // keep only the text in front of the first '<' of each line
                    int start = tempString.indexOf("<");
                    // For a line with no '<', indexOf returns -1 and substring throws. The catch
                    // logs it, and the lines gathered up to that point are returned.
                    String temp = tempString.substring(0, start).trim();
                    hdrParams.add(temp);
                }
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            } finally {
                StreamUtil.closeSilently(reader);
            }
            return hdrParams;
        } else {
            return null;
        }
    }

    /**
     * The super-night accessors delegate to superNight and return 0, -1 or null while it is not
     * created or after dinit has released it.
     */
    public int getSNSnapshotNum() {
        if (superNight != null) {
            return superNight.getCurrentNeedSnapShotCount();
        }
        return 0;
    }

    public int getSNOutputIndex() {
        if (superNight != null) {
            return superNight.getCurrentOutputIndex();
        }
        return -1;
    }

    public float[] getSNTotalGain() {
        if (superNight != null) {
            return superNight.getTotalGain();
        }
        return null;
    }

    public int[] getSNShotEV() {
        if (superNight != null) {
            return superNight.getEvArray();
        }
        return null;
    }

    /**
     * The super-resolution accessors follow the same pattern, returning 0 or -1 while
     * superResolution is null.
     */
    public int getSRSnapshotNum() {
        if (superResolution != null) {
            return superResolution.getCurrentNeedSnapShotCount();
        }
        return 0;
    }

    public int getSROutputIndex() {
        if (superResolution != null) {
            return superResolution.getCurrentOutputIndex();
        }
        return -1;
    }

    /**
     * Returns -1 until a MORPHO_IMAGE_REFINER init creates the refiner, and again after dinit
     * releases it.
     */
    public int getIROutputIndex() {
        if (morphoImageRefiner != null) {
            return morphoImageRefiner.getCurrentOutputIndex();
        }
        return -1;
    }

    /**
     * Wraps the arguments into a FeatureControl and returns a new one-entry map. The loops in
     * init, setParam and dinit therefore each run exactly once, for the given feature.
     */
    public Map<Common.FEATURE, FeatureControl> buildFeatureControlMap(Common.FEATURE feature, FrameType frameType,
                                                                       boolean enable, AlgoParam params) {
        FeatureControl param = new FeatureControl();
        param.frameType = frameType;
        param.enable = enable;
        param.param = params;

        Map<Common.FEATURE, FeatureControl> paramMap = new HashMap<>();
        paramMap.put(feature, param);
        return paramMap;
    }

    /**
     * 为 entry.getKey() 找到对应的 feature
     */
    public void init(FEATURE type, FrameType frameType, AlgoParam params) {
        // The map is built with enable set to true, so every enable flag assigned in this switch
        // is true after init. params must be of the Param subclass that each case casts to, or the
        // cast throws.
        Map<Common.FEATURE, Common.FeatureControl> paramMap = buildFeatureControlMap(type,frameType,true,params);
        for (Map.Entry<FEATURE, FeatureControl> entry : paramMap.entrySet()) {
            switch (entry.getKey()) {
                case PAD_BEAUTY:
                    FeatureControl bp = entry.getValue();
                    // Frame type picks the side: preview frames go to the preview holder under
                    // FLAG_BEAUTY and any other type to the capture holder under flag 128.
                    // setParam, doProcess and dinit use the same pairing.
                    if (bp.frameType == FrameType.FRAME_PREVIEW) {
                        LCAFPreviewHolder.getInstance().init(LCAFPreviewHolder.FLAG_BEAUTY, context, bp);
                    } else {
                        LCAFCaptureHolder.getInstance().init(128, context, bp);
                    }
                    break;
                case SINGLE_BOKEH:
                    FeatureControl fcSBokeh = entry.getValue();
                    if (fcSBokeh.frameType == FrameType.FRAME_PREVIEW) {
                        LCAFPreviewHolder.getInstance().init(LCAFPreviewHolder.FLAG_AIBOKEH, context, fcSBokeh);
                    } else {
                        LCAFCaptureHolder.getInstance().init(256, context, fcSBokeh);
                    }
                    break;
                // Uses the same FLAG_AIBOKEH and 256 flags as SINGLE_BOKEH, differing only in
                // going through the cached holder fields.
                case BST_SINGLE_BOKEH:
                    FeatureControl fcBstSBokeh = entry.getValue();
                    if (fcBstSBokeh.frameType == FrameType.FRAME_PREVIEW) {
                        mLCAFPreviewHolder.init(LCAFPreviewHolder.FLAG_AIBOKEH, context, fcBstSBokeh);
                    } else {
                        mLCAFCaptureHolder.init(256, context, fcBstSBokeh);
                    }
                    break;
                // Only preview frames are handled; for any other frame type this case does
                // nothing.
                case MORPHO_AUTO_FRAMING:
                    FeatureControl FcAutoFraming = entry.getValue();
                    if (FcAutoFraming.frameType == FrameType.FRAME_PREVIEW) {
                        mLCAFPreviewHolder.init(LCAFPreviewHolder.FLAG_AUTO_FRAMING, context, FcAutoFraming);
                    }
                    break;
                case HDR:
                    // HDR and LOW_LIGHT_HDR share one HDRManager, created by whichever of the two
                    // is initialised first and reused by the other.
                    FeatureControl hdrControl = entry.getValue();
                    if (hdrManager == null) {
                        hdrManager = new HDRManager();
                    }
                    // A null params or a params that is not an HDRParam fails here, after the
                    // manager has already been created and stored.
                    HDRParam hdrParam = (HDRParam) hdrControl.param;
                    enableHDR = hdrControl.enable;
                    hdrManager.initHDR(hdrParam.getMode());
                    break;
                case DENOISE:
                    FeatureControl dnControl = entry.getValue();
                    LCAFCaptureHolder.getInstance().init(32, context, dnControl);
                    break;
                case LOW_LIGHT_HDR:
                    FeatureControl llhdrControl = entry.getValue();
                    enableHdrLowlight = llhdrControl.enable;
                    if (hdrManager == null) {
                        hdrManager = new HDRManager();
                    }
                    LowLightHDRParam lowLightHDRParam = (LowLightHDRParam) llhdrControl.param;
                    hdrManager.initLLHDR(lowLightHDRParam.getMode());
                    break;
                // SuperNight is created once, and init(mode) runs on every call, so
                // re-initialising with a new mode reuses the same instance.
                case SUPER_NIGHT:
                    FeatureControl superNightControl = entry.getValue();
                    enableSuperNight = superNightControl.enable;
                    if (superNight == null) {
                        superNight = new SuperNight(context);
                    }
                    SuperNightParam superNightParam = (SuperNightParam) superNightControl.param;
                    superNight.init(superNightParam.getMode());
                    break;
                // On the first init the watermark image is built and handed to init. Once
                // watermarkNew reports isInit, later calls only refresh the main watermark through
                // updateMainWatermarkToAlgo.
                case WATERMARK_NEW:
                    FeatureControl watermarkControl = entry.getValue();
                    enableWaterMark = watermarkControl.enable;
                    if (watermarkNew == null) {
                        // The watermark object holds the manager only through a weak reference.
                        watermarkNew = new WatermarkNew(new WeakReference<LCAFManager>(this));
                    }
                    WatermarkParam watermarkParam = (WatermarkParam) watermarkControl.param;
                    // The device string array is loaded on every call, even on the bitmap branch
                    // that does not use it.
                    String[] deviceResource = getContext().getResources().getStringArray(WatermarkNew.WATERMARK_DEVICE_RES_ID);
                    if (!watermarkNew.isInit()) {
                        // The bitmap branch ignores the requested watermark type and builds the
                        // watermark from the resource id in params.
                        if(watermarkParam.getColorType() == FrameColor.BMP) {
                            Bitmap src = BitmapFactory.decodeResource(getContext().getResources(), watermarkParam.getResId());
                            int w = src.getWidth();
                            int h = src.getHeight();
                            // Four bytes per pixel, so a 200x50 resource needs 40000 bytes.
                            // copyPixelsToBuffer throws if the buffer is smaller than the bitmap's
                            // pixel data.
                            ByteBuffer wmBuffer = ByteBuffer.allocateDirect(w * h * 4);
                            src.copyPixelsToBuffer(wmBuffer);
                            // Recycled right after the copy; only wmBuffer is used from here on.
                            src.recycle();
                            // NV12 needs a full-size Y plane plus an interleaved UV plane of half
                            // that size, so 200x50 needs 10000 + 5000 = 15000 bytes.
                            byte[] yuvBytes = new byte[w * h * 3 / 2];
                            int[] wh = {w, h};
                            watermarkNew.rgb2NV12(wmBuffer,yuvBytes,w,h,0,wh);
                            // The converted bytes are written through DumpUtil after cleanDumpDir
                            // runs. The name comes from the current time in milliseconds, and the
                            // sizes are the ones held in wh after rgb2NV12 returns.
                            DumpUtil.cleanDumpDir();
                            DumpUtil.saveData(yuvBytes, wh[0], wh[1], String.valueOf(System.currentTimeMillis()), false);
                            // The four-bytes-per-pixel buffer, not the NV12 bytes, is passed to
                            // init, tagged as DEVICE_NAME.
                            watermarkNew.init(wmBuffer, w, h, watermarkParam.getColorType().ordinal(), WatermarkParam.WatermarkType.DEVICE_NAME);
                        }else {
                            // Non-bitmap watermarks are generated from the device name, the date
                            // and time, or both, depending on the watermark type.
                            switch (watermarkParam.getWatermarkType()) {
                                case DEVICE_NAME:
                                    watermarkNew.initWithDeviceName(context, deviceResource, watermarkParam.getColorType().ordinal());
                                    break;
                                case DATE_TIME:
                                    // DATE_TIME uses the two-line layout and DEVICE_NAME_DATE_TIME
                                    // the one-line layout. In both cases the generated bytes are
                                    // copied into a direct buffer of exactly their length before
                                    // init.
                                    WatermarkNew.DateTimeWatermark dateTimeData = watermarkNew.generateTwoLineDateTimeYuv(context, watermarkParam.getImageTitle());
                                    ByteBuffer wmBuffer = ByteBuffer.allocateDirect(dateTimeData.getData().length);
                                    wmBuffer.put(dateTimeData.getData());
                                    watermarkNew.init(wmBuffer, dateTimeData.getWidth(), dateTimeData.getHeight(), watermarkParam.getColorType().ordinal(), WatermarkParam.WatermarkType.DATE_TIME);
                                    break;
                                case DEVICE_NAME_DATE_TIME:
                                    WatermarkNew.DateTimeWatermark dateTimeWatermark = watermarkNew.generateOneLineDateTimeYuv(context, watermarkParam.getImageTitle());
                                    ByteBuffer wmBuffer1 = ByteBuffer.allocateDirect(dateTimeWatermark.getData().length);
                                    wmBuffer1.put(dateTimeWatermark.getData());
                                    watermarkNew.init(wmBuffer1, dateTimeWatermark.getWidth(), dateTimeWatermark.getHeight(), watermarkParam.getColorType().ordinal(), WatermarkParam.WatermarkType.DEVICE_NAME_DATE_TIME);
                                // This case has no break and falls into default, which only
                                // breaks.
                                default:
                                    // nothing to do
                                    break;
                            }
                        }
                    } else {
                        // Already initialised, so only the main watermark content is replaced.
                        switch (watermarkParam.getWatermarkType()) {
                            case DEVICE_NAME:
                                watermarkNew.initWithDeviceName(context, deviceResource, watermarkParam.getColorType().ordinal());
                                // After re-initialising with the device name, null with a zero
                                // size is passed. The date-time cases below pass freshly generated
                                // bytes and their size instead.
                                watermarkNew.updateMainWatermarkToAlgo(null, 0, 0);
                                break;
                            case DATE_TIME:
                                WatermarkNew.DateTimeWatermark dateTimeWatermark = watermarkNew.generateTwoLineDateTimeYuv(context, watermarkParam.getImageTitle());
                                watermarkNew.updateMainWatermarkToAlgo(dateTimeWatermark.getData(), dateTimeWatermark.getWidth(), dateTimeWatermark.getHeight());
                                break;
                            case DEVICE_NAME_DATE_TIME:
                                WatermarkNew.DateTimeWatermark dateTimeWatermark1 = watermarkNew.generateOneLineDateTimeYuv(context, watermarkParam.getImageTitle());
                                watermarkNew.updateMainWatermarkToAlgo(dateTimeWatermark1.getData(), dateTimeWatermark1.getWidth(), dateTimeWatermark1.getHeight());
                            // Falls through into default, which does nothing more.
                            default:
                                // do nothing
                                break;
                        }
                    }
                    break;
                // params is not read here, and superResolution.init() runs on every call.
                case SUPER_RESOLUTION:
                    FeatureControl superResControl = entry.getValue();
                    enableSuperResolution = superResControl.enable;
                    if (superResolution == null) {
                        superResolution = new SuperResolution();
                    }
                    superResolution.init();
                    break;
                // Always routed to the preview holder, whatever frame type is given.
                case ARC_BOKEH_PREVIEW:
                    FeatureControl bokehBlurControl = entry.getValue();
                    LCAFPreviewHolder.getInstance().init(LCAFPreviewHolder.FLAG_DUALBOKEH, context, bokehBlurControl);
                    break;
                // Always routed to capture flag 2048, whatever frame type is given.
                case MORPHO_SUPERRE_RESOLUTION:
                    FeatureControl mSRControl = entry.getValue();
                    LCAFCaptureHolder.getInstance().init(2048, context, mSRControl);
                    break;
                case DISTORTION_CORRECTION:
                    FeatureControl corrControl = entry.getValue();
                    enableDistortionCorrection = corrControl.enable;
                    if (distortionCorrection == null) {
                        distortionCorrection = new DistortionCorrection();
                    }
                    DistortionCorrectionParam distortionCorrectionParam = (DistortionCorrectionParam) corrControl.param;
                    // The frame type given here goes to init, and dinit later passes its own frame
                    // type to dinit(frameType).
                    distortionCorrection.init(distortionCorrectionParam.getMode(), corrControl.frameType);
                    break;
                // YuvScale is created once, and each init re-initialises it with the output
                // buffer, zoom ratio and output size from YuvScaleParam.
                case YUV_SCALE:
                    FeatureControl yuvScaleControl = entry.getValue();
                    enableYuvScale = yuvScaleControl.enable;
                    if(enableYuvScale){
                        if(yuvScale == null){
                            yuvScale = new YuvScale();
                        }
                        YuvScaleParam yuvScaleParam = (YuvScaleParam) yuvScaleControl.param;
                        yuvScale.init(yuvScaleParam.outImageBuffer,yuvScaleParam.zoomRatio,yuvScaleParam.outWidth,yuvScaleParam.outHeight);
                    }
                    break;
                // YuvCrop is created once, and each init re-initialises it with the output buffer,
                // output size and left and top values from YuvCropParam.
                case YUV_CROP:
                    FeatureControl yuvCropControl = entry.getValue();
                    enableYuvCrop = yuvCropControl.enable;
                    if(enableYuvCrop){
                        if(yuvCrop == null){
                            yuvCrop = new YuvCrop();
                        }
                        YuvCropParam yuvCropParam = (YuvCropParam) yuvCropControl.param;
                        yuvCrop.init(yuvCropParam.outImageBuffer,yuvCropParam.outWidth,yuvCropParam.outHeight,yuvCropParam.left,yuvCropParam.top);
                    }
                    break;
                // Only allocates the copier: it has no parameters and no enable flag, and
                // doProcess runs it whenever it exists.
                case YUV_COPY:
                    FeatureControl yuvCopyControl = entry.getValue();
                    if(mYuvCopy == null){
                        mYuvCopy = new YuvBufferCopy();
                    }
                    break;
                // Preview initialisation passes IrMode in the argument position where
                // MORPH_ODC_CAPTURE passes degree.
                case MORPH_ODC_PREVIEW:
                    FeatureControl morphoDcControl = entry.getValue();
                    enableMophoDcPreview = morphoDcControl.enable;
                    if(enableMophoDcPreview) {
                        if (mMorphoDcPreview == null) {
                            mMorphoDcPreview = new MorphoDcPreview(context);
                        }
                        morphoSuperResolutionParam mDcParam = (morphoSuperResolutionParam) morphoDcControl.param;
                        mMorphoDcPreview.initialize(mDcParam.width,mDcParam.height,mDcParam.IrMode,mDcParam.scalIndex,mDcParam.zoomRatio);
                    }
                    break;
                case MORPH_ODC_CAPTURE:
                    FeatureControl morphoDcCaptureControl = entry.getValue();
                    enableMophoDcCapture = morphoDcCaptureControl.enable;
                    if(enableMophoDcCapture) {
                        if (mMorphoDcCapture == null) {
                            mMorphoDcCapture = new MorphoDcCapture(context);
                        }
                        morphoSuperResolutionParam mParam = (morphoSuperResolutionParam) morphoDcCaptureControl.param;
                        mMorphoDcCapture.initialize(mParam.width,mParam.height,mParam.degree,mParam.scalIndex,mParam.zoomRatio);
                    }
                    break;
                // Reads width, height, IrMode, iso, SnapNum and isfront from a
                // morphoSuperResolutionParam, the same class both MORPH_ODC cases cast to.
                case MORPHO_IMAGE_REFINER:
                    FeatureControl morphoImageRefinerControl = entry.getValue();
                    enableMorphoImageRefiner = morphoImageRefinerControl.enable;
                    if(enableMorphoImageRefiner) {
                        if (morphoImageRefiner == null) {
                            morphoImageRefiner = new MorphoImageRefiner(context);
                        }
                        morphoSuperResolutionParam mParam = (morphoSuperResolutionParam) morphoImageRefinerControl.param;
                        morphoImageRefiner.initialize(mParam.width, mParam.height, mParam.IrMode, mParam.iso, mParam.SnapNum, mParam.isfront);
                    }
                    break;
                // Has no enable flag and ignores params; init() runs on every call, including
                // repeat calls on an existing instance.
                case ARCSOFT_SUPER_PORTRAIT:
                    if (arcsoftSuperPortrait == null) {
                        arcsoftSuperPortrait = new ArcsoftSuperPortrait();
                    }
                    arcsoftSuperPortrait.init();
                    break;
                //Pandora NoiseReduction3
                case PANDORA_DENOISE:
                    // Created once with the context and initialised with the width and height from
                    // DenoiseParam.
                    FeatureControl denoiseControl = entry.getValue();
                    enablePandoraDenoise = denoiseControl.enable;
                    if(enablePandoraDenoise){
                        if(pandoraDenoise == null){
                            pandoraDenoise = new PandoraNoiseReduction3(context);
                        }
                        DenoiseParam mParam = (DenoiseParam) denoiseControl.param;
                        pandoraDenoise.initialize(mParam.width,mParam.height);
                    }
                    break;
                //BstDCPreview Lens correction
                case BST_ODC_PREVIEW:
                    FeatureControl corrBstControl = entry.getValue();
                    BstDcParam bstDcParam = (BstDcParam) corrBstControl.param;
                    enableBstDcPreview = corrBstControl.enable;
                    if(enableBstDcPreview){
                        if(mBstDcPreview == null){
                            mBstDcPreview = new BstDCPreview();
                        }
                        mBstDcPreview.init(context,bstDcParam.mode);
                    }
                    break;
                // Shares mBstDcPreview and enableBstDcPreview with BST_ODC_PREVIEW, so
                // initialising either one re-initialises the same object with the new mode.
                case BST_ODC_TEXTURE_PREVIEW:
                    FeatureControl corrBstTextureControl = entry.getValue();
                    BstDcParam bstDcParamTexture = (BstDcParam) corrBstTextureControl.param;
                    enableBstDcPreview = corrBstTextureControl.enable;
                    if(enableBstDcPreview){
                        if(mBstDcPreview == null){
                            mBstDcPreview = new BstDCPreview();
                        }
                        mBstDcPreview.init(context,bstDcParamTexture.mode);
                    }
                    break;
                //BstDCCapture Lens correction
                case BST_ODC_CAPTURE:
                    // init(context) takes nothing from params; only the instance and the flag
                    // change.
                    FeatureControl corrBstCapControl = entry.getValue();
                    enableBstDcCapture = corrBstCapControl.enable;
                    if(enableBstDcCapture){
                        if(mBstDCCapture == null){
                            mBstDCCapture = new BstDCCapture();
                        }
                        mBstDCCapture.init(context);
                    }
                    break;
                // The tablet HDR variants go straight to the capture holder under flags 2 and 4,
                // independent of the HDRManager used by HDR.
                case TABLET_ARCSOFT_NORMAL_HDR:
                    FeatureControl arcsoftHdrControl = entry.getValue();
                    LCAFCaptureHolder.getInstance().init(2, context, arcsoftHdrControl);
                    break;
                case TABLET_ARCSOFT_PORTRAIT_HDR:
                    FeatureControl arcsoftPortraitHdrControl = entry.getValue();
                    LCAFCaptureHolder.getInstance().init(4, context, arcsoftPortraitHdrControl);
                    break;
                // Always goes to the preview holder under FLAG_HDR, whatever frame type is given.
                case ARCSOFT_HDRCHECKER_TEXTURE:
                    FeatureControl bstHdrCheckerControl = entry.getValue();
                    LCAFPreviewHolder.getInstance().init(LCAFPreviewHolder.FLAG_HDR, context, bstHdrCheckerControl);
                    break;
                case BST_AI_TEXTURE_PREVIEW:

                    FeatureControl bstAiPreviewControl = entry.getValue();
                    LCAFPreviewHolder.getInstance().init(LCAFPreviewHolder.FLAG_AISCENE, context, bstAiPreviewControl);
                    break;
                // Shares capture flag 32 with DENOISE, and getArcsoftLowlightShotOutputIndex reads
                // the output index for that same flag.
                case ARCSOFT_LOWLIGHT_SHOT:
                    FeatureControl bstNightControl = entry.getValue();
                    LCAFCaptureHolder.getInstance().init(32, context, bstNightControl);
                    break;
                // Passes the preview holder's FLAG_AISCENE constant to the capture holder;
                // doProcess and dinit use the same constant on the capture side.
                case BST_AI_CAPTURE:
                    FeatureControl bstAiCaptureControl = entry.getValue();
                    LCAFCaptureHolder.getInstance().init(LCAFPreviewHolder.FLAG_AISCENE, context, bstAiCaptureControl);
                    break;
                case BST_FILTER:
                    FeatureControl fcFilter = entry.getValue();
                    // Uses equals instead of ==, so a null frame type throws here, where the ==
                    // checks in other cases would send it to the capture side.
                    if (fcFilter.frameType.equals(FrameType.FRAME_PREVIEW)) {
                        LCAFPreviewHolder.getInstance().init(LCAFPreviewHolder.FLAG_FILTER, context, fcFilter);
                    } else {
                        LCAFCaptureHolder.getInstance().init(8, context, fcFilter);
                    }
                    break;
                // Only preview frames are initialised; other frame types are ignored.
                case MROPHO_DC_TEXTURE_PREVIEW:
                    FeatureControl fcMorphoDc = entry.getValue();
                    if (fcMorphoDc.frameType == FrameType.FRAME_PREVIEW) {
                        LCAFPreviewHolder.getInstance().init(LCAFPreviewHolder.FLAG_WIDE_ANGLE, context, fcMorphoDc);
                    }
                    break;

            }
        }
    }

    /**
     * Forwards new parameters to a feature that init has already set up, and stores enable as the
     * feature's on/off flag for doProcess.
     */
    public void setParam(FEATURE feature, Common.FrameType frameType, boolean enable, AlgoParam params) {
        Map<Common.FEATURE, Common.FeatureControl> paramMap = buildFeatureControlMap(feature,frameType,enable,params);
        if (paramMap == null || paramMap.isEmpty()) {
            return;
        }
        for (Map.Entry<Common.FEATURE, Common.FeatureControl> entry : paramMap.entrySet()) {
            // Features without a case below, such as YUV_SCALE, YUV_CROP, MORPH_ODC_PREVIEW and
            // the BST_ODC cases, ignore setParam entirely, enable flag included.
            switch (entry.getKey()) {
                case PAD_BEAUTY:
                    FeatureControl bp = entry.getValue();
                    if (bp.frameType == FrameType.FRAME_PREVIEW) {
                        LCAFPreviewHolder.getInstance().setParam(LCAFPreviewHolder.FLAG_BEAUTY, bp);
                    } else {
                        LCAFCaptureHolder.getInstance().setParam(128, bp);
                    }
                    break;
                case SINGLE_BOKEH:
                    FeatureControl fcSBokeh = entry.getValue();
                    if (fcSBokeh.frameType == FrameType.FRAME_PREVIEW) {
                        LCAFPreviewHolder.getInstance().setParam(LCAFPreviewHolder.FLAG_AIBOKEH, fcSBokeh);
                    } else {
                        LCAFCaptureHolder.getInstance().setParam(256, fcSBokeh);
                    }
                    break;
                case BST_SINGLE_BOKEH:
                    FeatureControl fcBstSBokeh = entry.getValue();
                    if (fcBstSBokeh.frameType == FrameType.FRAME_PREVIEW) {
                        mLCAFPreviewHolder.setParam(LCAFPreviewHolder.FLAG_AIBOKEH, fcBstSBokeh);
                    } else {
                        mLCAFCaptureHolder.setParam(256, fcBstSBokeh);
                    }
                    break;
                // The enable flag is stored in all cases. Parameters reach the manager only when
                // enabling, when the manager exists and when params is non-null.
                case HDR:
                    FeatureControl hdrControl = entry.getValue();
                    enableHDR = hdrControl.enable;
                    if (enableHDR && hdrManager != null && hdrControl.param != null) {
                        hdrManager.setHDRParam((HDRParam) hdrControl.param);
                    }
                    break;
                case DENOISE:
                    FeatureControl dnControl = entry.getValue();
                    LCAFCaptureHolder.getInstance().setParam(32, dnControl);
                    break;
                case LOW_LIGHT_HDR:
                    FeatureControl llhdrControl = entry.getValue();
                    enableHdrLowlight = llhdrControl.enable;
                    if (enableHdrLowlight && hdrManager != null && llhdrControl.param != null) {
                        hdrManager.setLLHDRParam((LowLightHDRParam) llhdrControl.param);
                    }
                    break;
                // superNight is used without a null check, so a SUPER_NIGHT init must come first,
                // and params must be a SuperNightParam. Parameters are forwarded even when enable
                // is false; doProcess then just skips the feature.
                case SUPER_NIGHT:
                    FeatureControl superNightControl = entry.getValue();
                    enableSuperNight = superNightControl.enable;
                    SuperNightParam superNightParam = (SuperNightParam) superNightControl.param;
                    superNight.setParam(superNightParam.getStatus(), superNightParam.getTotalGain(), superNightParam.getCurveBrightness()
                            , superNightParam.getCurveContrast(), superNightParam.getSharpness());
                    break;
                // Parameters apply only while enabling and only once init has created
                // watermarkNew. The blend type and layout enums are passed as their ordinals.
                case WATERMARK_NEW:
                    FeatureControl watermarkControl = entry.getValue();
                    enableWaterMark = watermarkControl.enable;
                    if (enableWaterMark && watermarkNew != null) {
                        WatermarkParam watermarkParam = (WatermarkParam) watermarkControl.param;
                        watermarkNew.setParam(watermarkParam.getDegree(), watermarkParam.getMarginLeft(),
                                watermarkParam.getMarginBottom(), watermarkParam.getBlendType().ordinal(),
                                watermarkParam.getFrameWidth(), watermarkParam.getFrameHeight(),
                                watermarkParam.isFront(), watermarkParam.isMirror(), watermarkParam.getLayout().ordinal());
                    }
                    break;
                // Needs a prior SUPER_RESOLUTION init, since superResolution is used without a
                // null check; all six values come from SuperResolutionParam.
                case SUPER_RESOLUTION:
                    FeatureControl superResControl = entry.getValue();
                    enableSuperResolution = superResControl.enable;
                    SuperResolutionParam superResParam = (SuperResolutionParam) superResControl.param;
                    superResolution.setParam(superResParam.getlRefNum(), superResParam.getDenoiseIntensity(),
                            superResParam.getlSharpIntensity(), superResParam.getlISO(),
                            superResParam.getZoomValue(), superResParam.getOutImageBuffer());
                    break;
                case ARC_BOKEH_PREVIEW:
                    FeatureControl bokehBlurControl = entry.getValue();
                    LCAFPreviewHolder.getInstance().setParam(LCAFPreviewHolder.FLAG_DUALBOKEH, bokehBlurControl);
                    break;
                case MORPHO_SUPERRE_RESOLUTION:
                    FeatureControl mSRControl = entry.getValue();
                    LCAFCaptureHolder.getInstance().setParam(2048, mSRControl);
                    break;
                // Needs distortionCorrection from a DISTORTION_CORRECTION init, and the frame type
                // is passed along with the correction data.
                case DISTORTION_CORRECTION:
                    FeatureControl corrControl = entry.getValue();
                    enableDistortionCorrection = corrControl.enable;
                    DistortionCorrectionParam distortionCorrectionParam = (DistortionCorrectionParam) corrControl.param;
                    distortionCorrection.setParam(distortionCorrectionParam.getDistortionRadio(),
                            distortionCorrectionParam.getFaceNum(),
                            distortionCorrectionParam.getPrtFace(),
                            distortionCorrectionParam.getFaceOri(),
                            distortionCorrectionParam.getCropRegion(),
                            distortionCorrectionParam.getCalData(),
                            distortionCorrectionParam.getZoomRadio(),
                            distortionCorrectionParam.getCalLenth(),
                            corrControl.frameType
                    );
                    break;
                // Needs mMorphoDcCapture from a MORPH_ODC_CAPTURE init; only the face data and
                // face count are forwarded.
                case MORPH_ODC_CAPTURE:
                    FeatureControl mMorphoDcControl = entry.getValue();
                    enableMophoDcCapture = mMorphoDcControl.enable;
                    morphoSuperResolutionParam mDcParam = (morphoSuperResolutionParam) mMorphoDcControl.param;
                    mMorphoDcCapture.setParam(mDcParam.prtFace, mDcParam.i32FacesNum);
                    break;
                // The refiner gets the whole param object, but only while enabling and once init
                // has created it.
                case MORPHO_IMAGE_REFINER:
                    FeatureControl iRefinerControl = entry.getValue();
                    enableMorphoImageRefiner = iRefinerControl.enable;
                    if(enableMorphoImageRefiner) {
                        if (morphoImageRefiner != null) {
                            morphoSuperResolutionParam param = (morphoSuperResolutionParam) iRefinerControl.param;
                            morphoImageRefiner.setParam(param);
                        }
                    }
                    break;
                // The call takes no arguments, and params is not used.
                case ARCSOFT_SUPER_PORTRAIT:
                    if(arcsoftSuperPortrait != null) {
                        arcsoftSuperPortrait.setParam();
                    }
                    break;
                case PANDORA_DENOISE:
                    FeatureControl denoiseControl = entry.getValue();
                    enablePandoraDenoise = denoiseControl.enable;
                    if(enablePandoraDenoise && pandoraDenoise != null && denoiseControl.param != null){
                        DenoiseParam param = (DenoiseParam) denoiseControl.param;
                        pandoraDenoise.setParam(param);
                    }
                    break;
                case MROPHO_DC_TEXTURE_PREVIEW:
                    FeatureControl fcMorphoDcCaputre = entry.getValue();
                    if (fcMorphoDcCaputre.frameType == FrameType.FRAME_PREVIEW) {
                        mLCAFPreviewHolder.setParam(LCAFPreviewHolder.FLAG_WIDE_ANGLE, fcMorphoDcCaputre);
                    }
                    break;
                case ARCSOFT_HDRCHECKER_TEXTURE:
                    FeatureControl fcHdrCheck = entry.getValue();
                    if (fcHdrCheck.frameType == FrameType.FRAME_PREVIEW) {
                        mLCAFPreviewHolder.setParam(LCAFPreviewHolder.FLAG_HDR, fcHdrCheck);
                    }
                    break;

            }
        }
    }

    public void reset(Map<FEATURE, FeatureControl> paramMap) {
        if (paramMap != null && paramMap.size() > 0) {
            for (Map.Entry<FEATURE, FeatureControl> entry : paramMap.entrySet()) {

            }
        }
    }

    /**
     * Runs one frame through the feature named in metadata. Preview renders for PAD_BEAUTY,
     * BST_SINGLE_BOKEH, ARCSOFT_HDRCHECKER_TEXTURE, BST_AI_TEXTURE_PREVIEW, BST_FILTER and
     * MROPHO_DC_TEXTURE_PREVIEW return a texture id. Every other path returns NOERROR.
     */
    public int doProcess(FrameMetadata metadata) {
        int texture = NOERROR;
        switch (metadata.getFeature()) {
            case PAD_BEAUTY:
                if (metadata.getFrameType() == FrameType.FRAME_PREVIEW) {
                    // The cast narrows the value renderPreview returns to an int texture id.
                    texture = (int) LCAFPreviewHolder.getInstance().renderPreview(LCAFPreviewHolder.FLAG_BEAUTY, metadata);
                } else {
                    LCAFCaptureHolder.getInstance().process(128, metadata);
                }
                break;
            case SINGLE_BOKEH:
                if (metadata.getFrameType() == FrameType.FRAME_PREVIEW) {
                    // The result of this render is not kept, so SINGLE_BOKEH preview frames return
                    // NOERROR, unlike BST_SINGLE_BOKEH.
                    LCAFPreviewHolder.getInstance().renderPreview(LCAFPreviewHolder.FLAG_AIBOKEH, metadata);
                } else {
                    LCAFCaptureHolder.getInstance().process(256, metadata);
                }
                break;
            case BST_SINGLE_BOKEH:
                if (metadata.getFrameType() == FrameType.FRAME_PREVIEW) {
                    texture = (int) mLCAFPreviewHolder.renderPreview(LCAFPreviewHolder.FLAG_AIBOKEH, metadata);
                } else {
                    mLCAFCaptureHolder.process(256, metadata);
                }
                break;
            case MORPHO_AUTO_FRAMING:
                if (metadata.getFrameType() == FrameType.FRAME_PREVIEW) {
                    mLCAFPreviewHolder.renderPreview(LCAFPreviewHolder.FLAG_AUTO_FRAMING, metadata);
                }
                break;
            // HDR and LOW_LIGHT_HDR share the manager. In auto mode it processes every frame
            // regardless of the flags. Otherwise either flag is enough, so enabling one also lets
            // frames tagged with the other through.
            case HDR:
            case LOW_LIGHT_HDR:
                if (hdrManager != null) {
                    if (hdrManager.isAutoHDR()) {
                        hdrManager.process(metadata);
                    } else {
                        if (!enableHDR && !enableHdrLowlight) {
                            break;
                        }
                        hdrManager.process(metadata);
                    }
                }
                break;
            case DENOISE:
                LCAFCaptureHolder.getInstance().process(32, metadata);
                break;
            case SUPER_NIGHT:
                // Runs only on capture frames; preview frames tagged SUPER_NIGHT pass through
                // untouched.
                if (enableSuperNight && superNight != null && metadata.getFrameType() == FrameType.FRAME_CAPTURE) {
                    superNight.process(metadata);
                }
                break;
            case WATERMARK_NEW:
                // The lock pairs with dinit and close, which null watermarkNew under the same
                // lock, so no frame is processed by an instance that is being released.
                synchronized (this) {
                    if (enableWaterMark && watermarkNew != null) {
                        watermarkNew.process(metadata);
                    }
                }
                break;
            case SUPER_RESOLUTION:
                // Needs both the flag and the instance, and then runs only on capture frames.
                if (enableSuperResolution && superResolution != null) {
                    if (metadata.getFrameType() == FrameType.FRAME_CAPTURE) {
                        superResolution.process(metadata);
                    }
                }
                break;
            case ARC_BOKEH_PREVIEW:
                LCAFPreviewHolder.getInstance().renderPreview(LCAFPreviewHolder.FLAG_DUALBOKEH, metadata);
                break;
            case MORPHO_SUPERRE_RESOLUTION:
                LCAFCaptureHolder.getInstance().process(2048, metadata);
                break;
            case DISTORTION_CORRECTION:
                // Unlike super resolution, there is no frame-type check here; preview and capture
                // frames are both processed when enabled.
                if (enableDistortionCorrection && distortionCorrection != null) {
                    distortionCorrection.process(metadata);
                }
                break;
            case YUV_SCALE:
                if(enableYuvScale && yuvScale != null){
                    yuvScale.process(metadata);
                }
                break;
            case YUV_CROP:
                if(enableYuvCrop && yuvCrop != null){
                    yuvCrop.process(metadata);
                }
                break;
            // Runs whenever the copier exists, and init is the only place it is created.
            case YUV_COPY:
                if (mYuvCopy != null){
                    mYuvCopy.process(metadata);
                }
                break;
            case MORPH_ODC_PREVIEW:
                // Both MORPH_ODC paths need their enable flag and a live instance; dinit nulls the
                // instance without clearing the flag, so the null check is what stops them after
                // release.
                if(enableMophoDcPreview && mMorphoDcPreview != null){
                    mMorphoDcPreview.doProcessFrame(metadata);
                }
                break;
            case MORPH_ODC_CAPTURE:
                if(enableMophoDcCapture && mMorphoDcCapture != null){
                    mMorphoDcCapture.doProcessFrame(metadata);
                }
                break;
            // The refiner, like the denoise case below, processes capture frames only.
            case MORPHO_IMAGE_REFINER:
                if(enableMorphoImageRefiner && morphoImageRefiner != null){
                    if(metadata.getFrameType() == FrameType.FRAME_CAPTURE) {
                        morphoImageRefiner.doProcessFrame(metadata);
                    }
                }
                break;
            case ARCSOFT_SUPER_PORTRAIT:
                if (arcsoftSuperPortrait != null){
                    arcsoftSuperPortrait.process(metadata);
                }
                break;
            case PANDORA_DENOISE:
                if(enablePandoraDenoise && pandoraDenoise != null){
                    if(metadata.getFrameType() == FrameType.FRAME_CAPTURE) {
                        pandoraDenoise.doProcessFrame(metadata);
                    }
                }
                break;
            case BST_ODC_PREVIEW:
                if(enableBstDcPreview && mBstDcPreview != null){
                    mBstDcPreview.process(metadata);
                }
                break;
            // The texture variant checks only that the shared instance exists, not
            // enableBstDcPreview. It takes the texture ids, size and rotation straight from
            // metadata rather than passing metadata itself.
            case BST_ODC_TEXTURE_PREVIEW:
                if(mBstDcPreview != null){
                    mBstDcPreview.renderPreview(
                            metadata.getTextureId(),
                            metadata.getOutputTextureId(),
                            metadata.getWidth(),
                            metadata.getHeight(),
                            metadata.getRotation()
                    );
                }
                break;
            case BST_ODC_CAPTURE:
                if(enableBstDcCapture && mBstDCCapture != null){
                    mBstDCCapture.process(metadata);
                }
                break;
            // The tablet HDR frames go through the capture holder with no enable flag or
            // frame-type check.
            case TABLET_ARCSOFT_NORMAL_HDR:
                LCAFCaptureHolder.getInstance().process(2,metadata);
                break;
            case TABLET_ARCSOFT_PORTRAIT_HDR:
                LCAFCaptureHolder.getInstance().process(4,metadata);
                break;
            case ARCSOFT_HDRCHECKER_TEXTURE:
                if (metadata.getFrameType() == FrameType.FRAME_PREVIEW) {
                    texture = (int) LCAFPreviewHolder.getInstance().renderPreview(LCAFPreviewHolder.FLAG_HDR, metadata);
                }
                break;
            // Rendered for any frame type, and the result is returned as the texture.
            case BST_AI_TEXTURE_PREVIEW:
                texture = (int) LCAFPreviewHolder.getInstance().renderPreview(LCAFPreviewHolder.FLAG_AISCENE, metadata);
                break;
            case ARCSOFT_LOWLIGHT_SHOT:
                LCAFCaptureHolder.getInstance().process(32,metadata);
                break;
            case BST_AI_CAPTURE:
                LCAFCaptureHolder.getInstance().process(LCAFPreviewHolder.FLAG_AISCENE, metadata);
                break;
            case BST_FILTER:
                // Capture frames go to capture flag 8 and every other frame type is rendered as
                // preview, both with the metadata's effect id.
                if (metadata.getFrameType() == FrameType.FRAME_CAPTURE){
                    LCAFCaptureHolder.getInstance().process(8,metadata,metadata.getEffectId());
                }else {
                    texture = (int) LCAFPreviewHolder.getInstance().renderPreview(LCAFPreviewHolder.FLAG_FILTER, metadata,metadata.getEffectId());
                }
                break;
            case MROPHO_DC_TEXTURE_PREVIEW:
                if (metadata.getFrameType() == FrameType.FRAME_PREVIEW) {
                    texture = (int) LCAFPreviewHolder.getInstance().renderPreview(LCAFPreviewHolder.FLAG_WIDE_ANGLE, metadata, metadata.getEffectId());
                }
                break;


            // Unlisted features return NOERROR without touching any state.
            default:
                break;

        }
        return texture;
    }


    /**
     * Releases one feature. The map is built with enable false and null params, so no case here
     * may read param.
     */
    public void dinit(FEATURE type, FrameType frameType) {
        Map<Common.FEATURE, Common.FeatureControl> paramMap = buildFeatureControlMap(type,frameType,false,null);
        if (paramMap == null || paramMap.isEmpty()) {
            return;
        }
        for (Map.Entry<FEATURE, FeatureControl> entry : paramMap.entrySet()) {
            // YUV_SCALE, YUV_CROP and YUV_COPY have no case here, so their instances outlive dinit
            // and are reused by the next init.
            switch (entry.getKey()) {
                case PAD_BEAUTY:
                    FeatureControl bp = entry.getValue();
                    if (bp.frameType == FrameType.FRAME_PREVIEW) {
                        LCAFPreviewHolder.getInstance().unInit(LCAFPreviewHolder.FLAG_BEAUTY, bp);
                    } else {
                        LCAFCaptureHolder.getInstance().unInit(128, bp);
                    }
                    break;
                case SINGLE_BOKEH:
                    FeatureControl fcSBokeh = entry.getValue();
                    if (fcSBokeh.frameType == FrameType.FRAME_PREVIEW) {
                        LCAFPreviewHolder.getInstance().unInit(LCAFPreviewHolder.FLAG_AIBOKEH, fcSBokeh);
                    } else {
                        LCAFCaptureHolder.getInstance().unInit(256, fcSBokeh);
                    }
                    break;
                case BST_SINGLE_BOKEH:
                    FeatureControl fcBstSBokeh = entry.getValue();
                    if (fcBstSBokeh.frameType == FrameType.FRAME_PREVIEW) {
                        mLCAFPreviewHolder.unInit(LCAFPreviewHolder.FLAG_AIBOKEH, fcBstSBokeh);
                    } else {
                        mLCAFCaptureHolder.unInit(256, fcBstSBokeh);
                    }
                    break;
                case MORPHO_AUTO_FRAMING:
                    FeatureControl FcAutoFraming = entry.getValue();
                    if (FcAutoFraming.frameType == FrameType.FRAME_PREVIEW) {
                        mLCAFPreviewHolder.unInit(LCAFPreviewHolder.FLAG_AUTO_FRAMING, FcAutoFraming);
                    }
                    break;
                // HDR and LOW_LIGHT_HDR share the manager, so releasing either one closes it
                // without flush, nulls it and clears both flags. The other feature then needs a
                // fresh init.
                case HDR:
                case LOW_LIGHT_HDR:
                    enableHdrLowlight = false;
                    enableHDR = false;
                    if (hdrManager != null) {
                        hdrManager.close(false);
                        hdrManager = null;
                    }
                    break;
                case DENOISE:
                    LCAFCaptureHolder.getInstance().unInit(32, entry.getValue());
                    break;
                case SUPER_NIGHT:
                    enableSuperNight = false;
                    if (superNight != null) {
                        superNight.dinit();
                        superNight = null;
                    }
                    break;
                case WATERMARK_NEW:
                    // Held under the same lock as doProcess. enableWaterMark is left unchanged,
                    // and doProcess skips the null instance instead.
                    synchronized (this) {
                        if (watermarkNew != null) {
                            watermarkNew.dinit();
                            watermarkNew = null;
                        }
                    }
                    break;
                case SUPER_RESOLUTION:
                    enableSuperResolution = false;
                    if (superResolution != null) {
                        superResolution.dinit();
                        superResolution = null;
                    }
                    break;
                case ARC_BOKEH_PREVIEW:
                    FeatureControl bokehBlurControl = entry.getValue();
                    LCAFPreviewHolder.getInstance().unInit(LCAFPreviewHolder.FLAG_DUALBOKEH, bokehBlurControl);
                    break;
                case MORPHO_SUPERRE_RESOLUTION:
                    LCAFCaptureHolder.getInstance().unInit(2048,entry.getValue());
                    break;
                // Unlike the MORPH_ODC, refiner and BST_ODC cases below, this case clears its
                // enable flag. Those cases rely on doProcess's null check once their field is
                // nulled.
                case DISTORTION_CORRECTION:
                    enableDistortionCorrection = false;
                    FeatureControl corrControl = entry.getValue();
                    if (distortionCorrection != null) {
                        distortionCorrection.dinit(corrControl.frameType);
                        distortionCorrection = null;
                    }
                    break;
                case MORPH_ODC_PREVIEW:
                    if (mMorphoDcPreview != null) {
                        mMorphoDcPreview.deinit();
                        mMorphoDcPreview = null;
                    }
                    break;
                case MORPH_ODC_CAPTURE:
                    if(mMorphoDcCapture != null){
                        mMorphoDcCapture.deinit();
                        mMorphoDcCapture = null;
                    }
                    break;
                case MORPHO_IMAGE_REFINER:
                    if(morphoImageRefiner != null){
                        morphoImageRefiner.deinit();
                        morphoImageRefiner = null;
                    }
                    break;
                // destory() is called only on a live instance, but the field is set to null either
                // way.
                case ARCSOFT_SUPER_PORTRAIT:
                    if (arcsoftSuperPortrait != null){
                        arcsoftSuperPortrait.destory();
                    }
                    arcsoftSuperPortrait = null;
                    break;
                case PANDORA_DENOISE :
                    if(pandoraDenoise != null){
                        pandoraDenoise.deinit();
                        pandoraDenoise = null;
                    }
                    break;
                // Both BST_ODC preview cases release the one shared mBstDcPreview, so releasing
                // either disables the other as well.
                case BST_ODC_PREVIEW :
                    if(mBstDcPreview != null){
                        mBstDcPreview.dinit();
                        mBstDcPreview = null;
                    }
                    break;
                case BST_ODC_TEXTURE_PREVIEW :
                    if(mBstDcPreview != null){
                        mBstDcPreview.dinit();
                        mBstDcPreview = null;
                    }
                    break;
                case BST_ODC_CAPTURE :
                    if(mBstDCCapture != null){
                        mBstDCCapture.dinit();
                        mBstDCCapture = null;
                    }
                    break;
                case TABLET_ARCSOFT_NORMAL_HDR:
                    LCAFCaptureHolder.getInstance().unInit(2,entry.getValue());
                    break;
                case TABLET_ARCSOFT_PORTRAIT_HDR:
                    LCAFCaptureHolder.getInstance().unInit(4,entry.getValue());
                    break;
                // Releases through the cached holder field, whereas init went through
                // getInstance().
                case BST_AI_TEXTURE_PREVIEW:
                    FeatureControl bstAiPreviewcontrol = entry.getValue();
                    mLCAFPreviewHolder.unInit(LCAFPreviewHolder.FLAG_AISCENE,bstAiPreviewcontrol);
                    break;
                case ARCSOFT_LOWLIGHT_SHOT:
                    LCAFCaptureHolder.getInstance().unInit(32,entry.getValue());
                    break;
                // Uses the preview holder's FLAG_AISCENE on the capture holder, matching init and
                // doProcess for BST_AI_CAPTURE.
                case BST_AI_CAPTURE:
                    FeatureControl bstAicapturecontrol = entry.getValue();
                    mLCAFCaptureHolder.unInit(LCAFPreviewHolder.FLAG_AISCENE, bstAicapturecontrol);
                    break;
                case BST_FILTER:
                    FeatureControl bstFilterControl = entry.getValue();
                    // Preview frames release the preview side; any other frame type releases
                    // capture flag 8.
                    if (bstFilterControl.frameType == FrameType.FRAME_PREVIEW) {
                        LCAFPreviewHolder.getInstance().unInit(LCAFPreviewHolder.FLAG_FILTER, bstFilterControl);
                    } else {
                        LCAFCaptureHolder.getInstance().unInit(8, bstFilterControl);
                    }
                    break;
                case MROPHO_DC_TEXTURE_PREVIEW:
                    FeatureControl fcMorphoDcPreview = entry.getValue();
                    if (fcMorphoDcPreview.frameType == FrameType.FRAME_PREVIEW) {
                        LCAFPreviewHolder.getInstance().unInit(LCAFPreviewHolder.FLAG_WIDE_ANGLE, fcMorphoDcPreview);
                    }
                    break;
                case ARCSOFT_HDRCHECKER_TEXTURE:
                    FeatureControl bstHdrCheckercontrol = entry.getValue();
                    mLCAFPreviewHolder.unInit(LCAFPreviewHolder.FLAG_HDR, bstHdrCheckercontrol);
                    break;
            }
        }
    }

    /**
     * Shuts down only HDR and the watermark; other features stay initialised until their own
     * dinit. The HDR manager is closed with the caller's flush flag but kept, so the HDR accessors
     * still delegate to it afterwards.
     */
    public void close(boolean flush) {
        Log.d(TAG, "close LCAFManager");
        enableHDR = false;
        enableHdrLowlight = false;
        if (hdrManager != null) {
            hdrManager.close(flush);
        }

        // Same lock as doProcess and dinit for the watermark, but here the enable flag is cleared
        // as well.
        synchronized (this) {
            if (watermarkNew != null) {
                enableWaterMark = false;
                watermarkNew.dinit();
                watermarkNew = null;
            }
        }

        // Dropping the callback means the singleton no longer holds a reference to the caller's
        // callback after close.
        mTuningInfoCallback = null;
    }

    /**
     * Returns hdrManager.getHdrValue() for the first HDR key in the map. It returns null when the
     * map is null or empty, has no HDR key, or no manager exists.
     */
    public Object getResult(Map<FEATURE, FeatureControl> paramMap) {
        if (paramMap != null && paramMap.size() > 0) {
            for (Map.Entry<Common.FEATURE, Common.FeatureControl> entry : paramMap.entrySet()) {
                switch (entry.getKey()) {
                    case HDR:
                        if (hdrManager != null) {
                            return hdrManager.getHdrValue();
                        }
                }
            }
        }
        return null;
    }
    public int getMorphoSROutputIndex() {
        return 0;
    }

    public void destory(){

    }
}

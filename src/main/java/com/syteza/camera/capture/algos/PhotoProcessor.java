/*
 * Turns captured camera frames into saved JPEG photos, optionally running them first through the
 * frame-processing manager held in mLcafManager. processAlgorithm initializes one feature with
 * parameters built from the first frame, feeds each frame that still holds pixel data to doProcess
 * with per-feature metadata, and points frame 0 at the chosen output buffer before shutting the
 * feature down. compressAndSave then encodes frame 0's YUV data to JPEG, through YuvImage or the
 * native encoder, and passes the bytes to saveJpegPicture. saveJpegPicture reads and extends the
 * EXIF, refreshes the thumbnail and hands everything to the capture session to store. Results
 * travel through the SequenceFrame's image list, so processAlgorithm must finish before
 * compressAndSave reads frame 0.
 */
package com.syteza.camera.capture.algos;

import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.Face;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;

import com.android.camera.util.JpegUtilNative;
import com.google.common.base.Optional;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.syteza.camera.app.AppFeatures;
import com.syteza.camera.app.CameraDeviceInfo;
import com.syteza.camera.app.CameraServicesImpl;
import com.syteza.camera.capture.data.AlgoType;
import com.syteza.camera.capture.data.CaptureImageData;
import com.syteza.camera.capture.data.RequestTag;
import com.syteza.camera.capture.data.SequenceFrame;
import com.syteza.camera.capturekeys.CustomKeyHelper;
import com.syteza.camera.core.R;
import com.syteza.camera.data.Thumbnail;
import com.syteza.camera.developer.DeveloperKeys;
import com.syteza.camera.developer.common.ApiHelper;
import com.syteza.camera.developer.common.DumpUtil;
import com.syteza.camera.developer.debug.AlgorithmDebugHelper;
import com.syteza.camera.developer.debug.Log;
import com.syteza.camera.exif.ExifInterface;
import com.syteza.camera.exif.ExifOutputStream;
import com.syteza.camera.exif.Rational;
import com.syteza.camera.lcaf.Common;
import com.syteza.camera.lcaf.FrameMetadata;
import com.syteza.camera.lcaf.LCAFManager;
import com.syteza.camera.lcaf.basecapture.LCAFCaptureHolder;
import com.syteza.camera.lcaf.hdr.HDRManager;
import com.syteza.camera.lcaf.morphoimagerefiner.MorphoImageRefinerParamKt;
import com.syteza.camera.one.OneCamera;
import com.syteza.camera.one.camera2proxy.AndroidCaptureResultProxy;
import com.syteza.camera.session.CaptureSession;
import com.syteza.camera.util.AspectRatio;
import com.syteza.camera.util.CameraUtil;
import com.syteza.camera.util.ExifUtil;
import com.syteza.camera.util.ImageInfo;
import com.syteza.camera.util.LocationHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The scale and crop buffer fields are replaced by every parameter build for those features and
 * read back later in the same processAlgorithm call, so one instance should process one
 * SequenceFrame at a time.
 */
public class PhotoProcessor {
    /**
     * JPEG quality on the 0 to 100 scale; both encoding paths in compressAndSave pass its
     * byteValue, so 98 reaches the encoder unchanged.
     */
    public static final Byte JPEG_QUALITY = 98;
    /**
     * Lower quality meant for continuous shots; compressAndSave itself always encodes with
     * JPEG_QUALITY.
     */
    public static final Byte CONTINUOUS_SHOT_JPEG_QUALITY = 90;
    /**
     * Static single thread on which the save-completion callbacks run, shared by every
     * PhotoProcessor instance.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    private static final Log.Tag TAG = new Log.Tag("PhotoProcessor");
    /**
     * The camera ids are parsed once, at construction, and later compared with RequestTag.cameraId
     * to pick per-camera modes and flags.
     */
    private final int mFrontCameraId;
    private final int mMainCameraId;
    private final LCAFManager mLcafManager;
    private final int mWideCameraId;
    /**
     * Output buffer created by buildYuvCropParam and handed to the manager; after a single-frame
     * YUV_CROP pass it replaces frame 0's buffer.
     */
    private ByteBuffer mYuvCropImageBuffer;
    /**
     * Output buffer created by buildYuvScaleParam at the interpolation size; after a single-frame
     * YUV_SCALE pass it replaces frame 0's buffer.
     */
    private ByteBuffer mYuvScaleImageBuffer;

    /**
     * Integer.parseInt throws NumberFormatException if CameraDeviceInfo returns an id string that
     * is not a decimal integer, so construction needs those ids to be ready.
     */
    public PhotoProcessor() {
        this.mFrontCameraId = Integer.parseInt(CameraDeviceInfo.getInstance().getFrontMainId());
        this.mMainCameraId = Integer.parseInt(CameraDeviceInfo.getInstance().getBackMainId());
        this.mWideCameraId = Integer.parseInt(CameraDeviceInfo.getInstance().getBackWideId());
        this.mLcafManager = CameraServicesImpl.instance().getLCAFManager();
    }

    /**
     * Adds metadata to an encoded JPEG and starts an asynchronous save; the method returns before
     * the file is written. If the EXIF can't be parsed, the bytes are still saved, but with a null
     * ExifInterface and no thumbnail update.
     */
    public static void saveJpegPicture(final byte[] jpegBytes, SequenceFrame.Parameters parameters, final CaptureSession captureSession, CaptureResult captureResult) {
        Optional captureResultProxy;
        int heading = parameters.heading;
        int width = parameters.pictureSize.width();
        int height = parameters.pictureSize.height();
        // Frames captured directly as JPEG take their orientation from jpegOrientationFromExif,
        // all others from jpegOrientation; the chosen value drives both the thumbnail and
        // saveAndFinish.
        int orientation = parameters.captureType == RequestTag.Type.JPEG_CAPTURE ? parameters.jpegOrientationFromExif : parameters.jpegOrientation;
        ExifInterface joinMetadata = new ExifInterface();
        try {
            joinMetadata.readExif(jpegBytes);
            if (isHdrCapture(parameters)) {
                joinMetadata.setTag(joinMetadata.buildTag(ExifInterface.TAG_USER_COMMENT, "HDR"));
            }
        } catch (IOException e) {
            // A null joinMetadata switches off every later EXIF, thumbnail and timestamp step
            // below.
            joinMetadata = null;
        }
        // The extra tags are written only when the YUV capture feature is supported or a preview
        // frame is being saved as the photo.
        if (joinMetadata != null && (AppFeatures.supported(AppFeatures.Feature.YUV_CAPTURE) || parameters.capturePreviewAsPhoto)) {
            // A negative heading counts as unknown and is skipped; a heading of 135 writes
            // reference "M" and direction 135/1.
            if (heading >= 0) {
                joinMetadata.setTag(joinMetadata.buildTag(ExifInterface.TAG_GPS_IMG_DIRECTION_REF, "M"));
                joinMetadata.setTag(joinMetadata.buildTag(ExifInterface.TAG_GPS_IMG_DIRECTION, new Rational(heading, 1L)));
            }
            // With no capture result, populateExif gets an absent Optional and fills only the tags
            // that don't depend on capture metadata.
            if (captureResult != null) {
                captureResultProxy = Optional.of(new AndroidCaptureResultProxy(captureResult));
            } else {
                captureResultProxy = Optional.absent();
            }
            Location currentLocation = LocationHelper.Companion.getInstance().getCurrentLocation();
            Optional location = currentLocation == null ? Optional.absent() : Optional.of(currentLocation);
            ExifUtil exifUtil = new ExifUtil(joinMetadata);
            // ImageInfo always takes jpegOrientation here, even for JPEG_CAPTURE frames, whose
            // saved orientation comes from the EXIF value chosen above.
            exifUtil.populateExif(ImageInfo.getOptionalImageInfo(true, parameters.jpegOrientation, width, height), captureResultProxy, location);
        }
        if (joinMetadata != null) {
            // A thumbnail is generated from the full JPEG only when the EXIF carries none, so the
            // capture indicator below always gets a bitmap when one can be made.
            if (!joinMetadata.hasThumbnail()) {
                Thumbnail.updateThumbnail(jpegBytes, joinMetadata, orientation);
            }
            captureSession.updateCaptureIndicatorThumbnail(joinMetadata.getThumbnailBitmap(), 0);
        }
        if (joinMetadata != null) {
            // One timestamp and the device's default time zone feed all three offset tags, so the
            // original, digitized and file offsets always agree.
            Long currentTimeMillis = Long.valueOf(System.currentTimeMillis());
            TimeZone timeZone = Calendar.getInstance().getTimeZone();
            joinMetadata.addDateTimeStampTag(ExifInterface.TAG_OFFSET_TIME, currentTimeMillis, timeZone);
            joinMetadata.addDateTimeStampTag(ExifInterface.TAG_OFFSET_TIME_DIGITIZED, currentTimeMillis, timeZone);
            joinMetadata.addDateTimeStampTag(ExifInterface.TAG_OFFSET_TIME_ORIGINAL, currentTimeMillis, timeZone);
        }
        // The future completes on the session's own schedule; its callbacks run on EXECUTOR and
        // take no action on either outcome.
        Futures.addCallback(captureSession.saveAndFinish(jpegBytes, width, height, orientation, joinMetadata), new FutureCallback<Optional<Uri>>() {

            @Override
            public void onSuccess(Optional<Uri> optional) {
            }

            @Override
            public void onFailure(Throwable th) {
            }
        }, EXECUTOR);
    }

    /**
     * True when HDR is ON whatever the algorithm, or when HDR is AUTO and the multi-frame flag is
     * one of the four listed HDR or refiner types; AUTO with any other flag, and OFF, give false.
     */
    private static boolean isHdrCapture(SequenceFrame.Parameters parameters) {
        if (parameters.hdrSettingStatus == OneCamera.HDR.ON || (parameters.hdrSettingStatus == OneCamera.HDR.AUTO && (parameters.multiFrameAlgoFlag == AlgoType.MultiFrameAlgoType.ARC_HDR_ALGO || parameters.multiFrameAlgoFlag == AlgoType.MultiFrameAlgoType.MORPHO_HDR_ALGO || parameters.multiFrameAlgoFlag == AlgoType.MultiFrameAlgoType.MORPHO_REFINER_ALGO || parameters.multiFrameAlgoFlag == AlgoType.MultiFrameAlgoType.TABLET_ARC_HDR_ALGO))) {
            return true;
        }
        return false;
    }

    /**
     * Encodes frame 0's YUV image to JPEG and saves it with the capture result of frame
     * params.exifId. With useYuvImage the data is read as NV21 through YuvImage; otherwise the
     * native YUV420 encoder reads the direct buffer. Run processAlgorithm first, because it is
     * what moves the processed output into frame 0.
     */
    public void compressAndSave(SequenceFrame sequenceFrame, boolean useYuvImage) {
        byte[] jpegBytes;
        // These are static switches on ExifOutputStream, so they stay in force for later JPEG
        // writes; only the disabled branch clears all three.
        if (DeveloperKeys.isCapture3AInfoEnabled()) {
            if (ApiHelper.isMTKPlatform()) {
                ExifOutputStream.setUseMtk3A(true);
            } else {
                ExifOutputStream.setApp4Enable(true);
                // The back auxiliary 3A data is chosen for zoom below 1.0: zoom 0.6 gives true,
                // zoom 1.0 gives false.
                ExifOutputStream.setUseBackAux3A(((double) sequenceFrame.params.zoom) < 1.0d);
            }
        } else {
            ExifOutputStream.setApp4Enable(false);
            ExifOutputStream.setUseBackAux3A(false);
            ExifOutputStream.setUseMtk3A(false);
        }
        // EXIF metadata may come from a different frame than the pixels; exifId must be a valid
        // index into imageList with a non-null entry.
        TotalCaptureResult totalCaptureResult = sequenceFrame.imageList[sequenceFrame.params.exifId].mResult;
        CaptureImageData.ImageInfo imageInfo = sequenceFrame.imageList[0].mImageInfo;
        if (useYuvImage) {
            // The direct buffer is copied once into byteArray and cached there; rewind makes the
            // copy start at position 0 and take the whole capacity.
            if (imageInfo.byteArray == null) {
                imageInfo.byteArray = new byte[imageInfo.byteBuffer.capacity()];
                imageInfo.byteBuffer.rewind();
                imageInfo.byteBuffer.get(imageInfo.byteArray);
            }
            // Both strides equal the width, so the NV21 data must be tightly packed: a 4000x3000
            // frame needs 4000*3000 luma bytes plus 6,000,000 interleaved chroma bytes, 18,000,000
            // in all.
            YuvImage yuvImage = new YuvImage(imageInfo.byteArray, ImageFormat.NV21, imageInfo.width, imageInfo.height, new int[]{imageInfo.width, imageInfo.width});
            if (AlgorithmDebugHelper.isCapOriDumpEnabled()) {
                String dumpFileName = imageInfo.width + "x" + imageInfo.height + "_" + System.currentTimeMillis() + "_ori" + "_out.jpg";
                DumpUtil.dumpYuv(yuvImage.getYuvData(), dumpFileName);
            }
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(1024);
            // The whole frame is encoded, since the rectangle spans from (0,0) to the full width
            // and height.
            yuvImage.compressToJpeg(new Rect(0, 0, imageInfo.width, imageInfo.height), JPEG_QUALITY.byteValue(), byteArrayOutputStream);
            byte[] byteArray = byteArrayOutputStream.toByteArray();
            // Closing a ByteArrayOutputStream releases nothing; a failure is only logged and the
            // bytes already copied are still used.
            try {
                byteArrayOutputStream.close();
            } catch (IOException e) {
                Log.e(TAG, e.getMessage());
            }
            jpegBytes = byteArray;
        } else {
            if (AlgorithmDebugHelper.isCapOriDumpEnabled()) {
                String dumpFileName = imageInfo.width + "x" + imageInfo.height + "_" + System.currentTimeMillis() + "_ori" + "_out.jpg";
                DumpUtil.dumpYuv(imageInfo.byteBuffer, dumpFileName);
            }
            // The output buffer is sized like a full YUV420 frame, width*height*3/2, as the upper
            // bound for the JPEG: 18,000,000 bytes for 4000x3000.
            ByteBuffer jpegBuffer = ByteBuffer.allocateDirect((imageInfo.width * imageInfo.height * 3) / 2);
            int jpegLength = JpegUtilNative.compressJpegFromYUV420Buffer(imageInfo.byteBuffer, imageInfo.width, imageInfo.height, imageInfo.yPixelStride, imageInfo.width, imageInfo.uvPixelStride, jpegBuffer, JPEG_QUALITY.byteValue(), false);
            // The native call returns the encoded length, or a negative value on failure.
            if (jpegLength >= 0) {
                // Limiting to the returned length lets remaining() size the copy exactly; rewind
                // leaves the buffer back at position 0.
                jpegBuffer.limit(jpegLength);
                byte[] output = new byte[jpegBuffer.remaining()];
                jpegBuffer.get(output);
                jpegBuffer.rewind();
                jpegBytes = output;
            } else {
                // A negative length throws here, so nothing is saved for this frame.
                throw new RuntimeException("Error compressing jpeg.");
            }
        }
        saveJpegPicture(jpegBytes, sequenceFrame.params, sequenceFrame.session, totalCaptureResult);
    }

    /**
     * Runs one feature on the frames that still hold data. Does nothing when initAlgorithm turns
     * the feature down. After it returns, frame 0 holds the result, later frames hold no buffer,
     * and the feature has been deinitialized.
     */
    public void processAlgorithm(Common.FEATURE feature, SequenceFrame sequenceFrame) {
        if (initAlgorithm(feature, sequenceFrame.imageList[0], sequenceFrame)) {
            boolean multiFrame = true;
            // The loop below reads indices 0 to count-1, so the frames holding data are expected
            // to come first in imageList.
            int unprocessedPhotoCount = unprocessedPhotoCount(sequenceFrame.imageList);
            // With one frame or none, the single-frame path is taken: a lone YUV_SCALE frame, for
            // example, gets its output swapped in rather than chosen by index.
            if (unprocessedPhotoCount <= 1) {
                multiFrame = false;
            }
            if (multiFrame) {
                // For the two HDR features the manager learns the planned shot count before any
                // frame arrives; other features skip this step.
                switch (feature) {
                    case HDR:
                        this.mLcafManager.canSnapShotHdr(HDRManager.HDRScene.NORMAL_HDR, sequenceFrame.params.shotNums);
                        break;
                    case LOW_LIGHT_HDR:
                        this.mLcafManager.canSnapShotHdr(HDRManager.HDRScene.LOWLIGHT_HDR, sequenceFrame.params.shotNums);
                        break;
                }
            }
            List<ByteBuffer> arrayList = new ArrayList<>();
            // Each frame gets the shared fields (buffer, array, size, width as stride, rotation,
            // NV21, effect) and then the feature-specific ones from buildFrameMetadata.
            for (int i = 0; i < unprocessedPhotoCount; i++) {
                FrameMetadata.Builder builder = new FrameMetadata.Builder();
                CaptureImageData captureImageData = sequenceFrame.imageList[i];
                builder.frameType(Common.FrameType.FRAME_CAPTURE).yuvdataBuffer(captureImageData.mImageInfo.byteBuffer).yuvData(captureImageData.mImageInfo.byteArray).width(captureImageData.mImageInfo.width).height(captureImageData.mImageInfo.height).stride(captureImageData.mImageInfo.width).rotation(sequenceFrame.params.jpegOrientation).color(Common.FrameColor.NV21).effectId(sequenceFrame.params.effectId).feature(feature);
                buildFrameMetadata(feature, builder, captureImageData, sequenceFrame);
                this.mLcafManager.doProcess(builder.build());
                // Buffers are collected in frame order, so the output index the manager reports
                // maps straight to a frame; the result is picked only after the last frame has
                // been processed.
                if (multiFrame) {
                    arrayList.add(captureImageData.mImageInfo.byteBuffer);
                    if (i >= unprocessedPhotoCount - 1) {
                        getMultiFrameProcessedResult(feature, unprocessedPhotoCount, sequenceFrame, arrayList);
                    }
                } else {
                    // Scale and crop write into the separate buffer made by buildAlgorithmParam,
                    // so that buffer becomes frame 0's data; other single-frame features leave
                    // frame 0's buffer as it is.
                    switch (feature) {
                        case YUV_SCALE:
                            sequenceFrame.imageList[0].mImageInfo.byteBuffer = this.mYuvScaleImageBuffer;
                            break;
                        case YUV_CROP:
                            sequenceFrame.imageList[0].mImageInfo.byteBuffer = this.mYuvCropImageBuffer;
                            break;
                    }
                }
            }
            // Clearing frames 1 and up leaves frame 0 as the only frame with data, so a later
            // unprocessedPhotoCount on this list returns at most 1.
            for (int i2 = 1; i2 < unprocessedPhotoCount; i2++) {
                sequenceFrame.imageList[i2].mImageInfo.byteBuffer = null;
            }
            // Every init in initAlgorithm is paired with this dinit, so each processAlgorithm call
            // sets up and tears down the feature on its own.
            destroyAlgorithm(feature);
        }
    }

    /**
     * Builds the feature's parameters from frame 0's request tag and capture result, then passes
     * the same object to both init and setParam. A false return makes processAlgorithm skip all
     * processing. Features with no builder get null parameters.
     */
    private boolean initAlgorithm(Common.FEATURE feature, CaptureImageData captureImageData, SequenceFrame sequenceFrame) {
        RequestTag tag = (RequestTag) captureImageData.mResult.getRequest().getTag();
        boolean enabled = false;
        switch (feature) {
            case WATERMARK_NEW:
                // The watermark is off only when the type equals the "off" string resource;
                // watermarkType must not be null, or equals throws.
                if (sequenceFrame.params.watermarkType.equals(this.mLcafManager.getContext().getString(R.string.watermark_type_off_value))) {
                    enabled = false;
                    break;
                } else {
                    enabled = true;
                    break;
                }
            default:
                enabled = true;
                break;
        }
        if (enabled) {
            Common.AlgoParam algoParam = buildAlgorithmParam(feature, tag, captureImageData, sequenceFrame);
            this.mLcafManager.init(feature, Common.FrameType.FRAME_CAPTURE, algoParam);
            this.mLcafManager.setParam(feature, Common.FrameType.FRAME_CAPTURE, true, algoParam);
        }
        return enabled;
    }

    public void destroyAlgorithm(Common.FEATURE feature) {
        this.mLcafManager.dinit(feature, Common.FrameType.FRAME_CAPTURE);
    }

    /**
     * Asks the manager, or the capture holder for the tablet and super-resolution features, which
     * frame index holds the result, then points frame 0 at that buffer. With count 3 and index 2,
     * frame 0 takes the third buffer. For an unlisted feature, or an index of -1 or count and
     * above, frame 0 is left unchanged.
     */
    private void getMultiFrameProcessedResult(Common.FEATURE feature, int count, SequenceFrame sequenceFrame, List<ByteBuffer> list) {
        int outputIndex;
        String name;
        switch (feature) {
            case HDR:
                outputIndex = this.mLcafManager.getHDROutputIndex();
                name = "HDR";
                break;
            case LOW_LIGHT_HDR:
                outputIndex = this.mLcafManager.getHDROutputIndex();
                name = "Low Light HDR";
                break;
            case ARCSOFT_LOWLIGHT_SHOT:
                outputIndex = this.mLcafManager.getArcsoftLowlightShotOutputIndex();
                name = "arcsoft Lowlight Shot";
                break;
            case MORPHO_IMAGE_REFINER:
                outputIndex = this.mLcafManager.getIROutputIndex();
                name = "Morpho Image Refiner";
                break;
            case TABLET_ARCSOFT_NORMAL_HDR:
                outputIndex = LCAFCaptureHolder.getInstance().getCurrentOutputIndex(2);
                name = "tablet arcsoft Normal HDR";
                break;
            case TABLET_ARCSOFT_PORTRAIT_HDR:
                outputIndex = LCAFCaptureHolder.getInstance().getCurrentOutputIndex(4);
                name = "tablet arcsoft Portrait HDR";
                break;
            case SUPER_NIGHT:
                outputIndex = this.mLcafManager.getSNOutputIndex();
                name = "super night";
                break;
            case MORPHO_SUPERRE_RESOLUTION:
                outputIndex = LCAFCaptureHolder.getInstance().getCurrentOutputIndex(2048);
                name = "Morpho super resolution";
                break;
            default:
                name = "unknown";
                outputIndex = -1;
                break;
        }
        if (outputIndex != -1 && outputIndex < count) {
            Log.d(TAG, name + " processed!!! outputIndex = " + outputIndex);
            sequenceFrame.imageList[0].mImageInfo.byteBuffer = list.get(outputIndex);
        }
    }

    /**
     * Adds the per-feature metadata for one frame. Exposure, compensation and sensitivity values
     * are read from the frame's own capture result, so each frame reports its own values.
     */
    private void buildFrameMetadata(Common.FEATURE feature, FrameMetadata.Builder builder, CaptureImageData captureImageData, SequenceFrame sequenceFrame) {
        switch (feature) {
            case HDR:
            case LOW_LIGHT_HDR:
                // The result must carry exposure compensation and exposure time. get returns null
                // for a missing key, and the unboxing would then throw. Missing face statistics
                // count as no faces.
                Face[] hdrFaces = captureImageData.mResult.get(CaptureResult.STATISTICS_FACES);
                int normalHdrOrientation = getNormalHdrOrientation(sequenceFrame.params.jpegOrientation);
                // ISO is the gain times 100, cut to an int: a gain of 2.57 gives 257. Face regions
                // are computed without flipping.
                builder.ydata(captureImageData.mImageInfo.byteBuffer).checkerOrientation(normalHdrOrientation).setFaceRect(CameraUtil.calFaceRegionForALGO(hdrFaces, captureImageData.mImageInfo.width, captureImageData.mImageInfo.height, false, sequenceFrame.params.jpegOrientation, sequenceFrame.params.oriRect.width(), sequenceFrame.params.oriRect.height(), false)).setFaceNum(hdrFaces != null ? hdrFaces.length : 0).setEv(captureImageData.mResult.get(CaptureResult.CONTROL_AE_EXPOSURE_COMPENSATION)).iso((int) (CustomKeyHelper.getGainValue(captureImageData.mResult) * 100.0f)).luxIndex(CustomKeyHelper.getLuxValue(captureImageData.mResult)).adrcGain(CustomKeyHelper.getDenoiseGainValue(captureImageData.mResult)).exposeTime(captureImageData.mResult.get(CaptureResult.SENSOR_EXPOSURE_TIME));
                return;
            case MORPHO_IMAGE_REFINER:
                builder.ydata(captureImageData.mImageInfo.byteBuffer).exposeTime(captureImageData.mResult.get(CaptureResult.SENSOR_EXPOSURE_TIME)).iso((int) (CustomKeyHelper.getGainValue(captureImageData.mResult) * 100.0f)).setEv(captureImageData.mResult.get(CaptureResult.CONTROL_AE_EXPOSURE_COMPENSATION));
                // When the result has no faces, the faces saved in the parameters are used; when
                // both are missing, no face fields are set.
                Face[] refinerFaces = captureImageData.mResult.get(CaptureResult.STATISTICS_FACES);
                if ((refinerFaces == null || refinerFaces.length <= 0) && sequenceFrame.params.faces != null) {
                    refinerFaces = sequenceFrame.params.faces;
                }
                if (refinerFaces != null) {
                    builder.setFaceRect(CameraUtil.calFaceRegionForALGO(refinerFaces, captureImageData.mImageInfo.width, captureImageData.mImageInfo.height, sequenceFrame.params.flipNeeded, sequenceFrame.params.jpegOrientation, sequenceFrame.params.oriRect.width(), sequenceFrame.params.oriRect.height(), false)).setFaceNum(refinerFaces.length);
                    return;
                }
                return;
            case ARCSOFT_SUPER_PORTRAIT:
                Face[] portraitFaces = captureImageData.mResult.get(CaptureResult.STATISTICS_FACES);
                // Unlike the HDR cases, the face region here honours flipNeeded.
                builder.setFaceRect(CameraUtil.calFaceRegionForALGO(portraitFaces, captureImageData.mImageInfo.width, captureImageData.mImageInfo.height, sequenceFrame.params.flipNeeded, sequenceFrame.params.jpegOrientation, sequenceFrame.params.oriRect.width(), sequenceFrame.params.oriRect.height(), false)).setFaceNum(portraitFaces.length);
                return;
            case SUPER_NIGHT:
                builder.setEv(captureImageData.mResult.get(CaptureResult.CONTROL_AE_EXPOSURE_COMPENSATION)).iso((int) (CustomKeyHelper.getGainValue(captureImageData.mResult) * 100.0f)).luxIndex(CustomKeyHelper.getLuxValue(captureImageData.mResult)).exposeTime(captureImageData.mResult.get(CaptureResult.SENSOR_EXPOSURE_TIME));
                return;
            case TABLET_ARCSOFT_NORMAL_HDR:
            case TABLET_ARCSOFT_PORTRAIT_HDR:
                RequestTag tag = (RequestTag) captureImageData.mResult.getRequest().getTag();
                Face[] tabletHdrFaces = captureImageData.mResult.get(CaptureResult.STATISTICS_FACES);
                // ISO is boost times sensitivity divided by 100 in integer math: boost 150 and
                // sensitivity 400 give 600, and boost 100 leaves sensitivity unchanged. The camera
                // id comes from this frame's request tag.
                builder.ydata(captureImageData.mImageInfo.byteBuffer).checkerOrientation(getNormalHdrOrientation(sequenceFrame.params.jpegOrientation)).setFaceRect(CameraUtil.calFaceRegionForALGO(tabletHdrFaces, captureImageData.mImageInfo.width, captureImageData.mImageInfo.height, false, sequenceFrame.params.jpegOrientation, sequenceFrame.params.oriRect.width(), sequenceFrame.params.oriRect.height(), false)).setFaceNum(tabletHdrFaces != null ? tabletHdrFaces.length : 0).setEv(captureImageData.mResult.get(CaptureResult.CONTROL_AE_EXPOSURE_COMPENSATION)).iso((CustomKeyHelper.getPostRawSensitivityBoost(captureImageData.mResult) * captureImageData.mResult.get(CaptureResult.SENSOR_SENSITIVITY)) / 100).luxIndex(CustomKeyHelper.getLuxValue(captureImageData.mResult)).adrcGain(CustomKeyHelper.getDenoiseGainValue(captureImageData.mResult)).exposeTime(captureImageData.mResult.get(CaptureResult.SENSOR_EXPOSURE_TIME)).setCameraId(tag.cameraId);
                return;
            case ARCSOFT_LOWLIGHT_SHOT:
                // Same ISO formula as the tablet HDR cases: boost 120 and sensitivity 500 give
                // 600.
                builder.iso((CustomKeyHelper.getPostRawSensitivityBoost(captureImageData.mResult) * captureImageData.mResult.get(CaptureResult.SENSOR_SENSITIVITY)) / 100);
                return;
            case BST_ODC_CAPTURE:
                // The zoom is divided by 0.68, so zoom 1.0 is sent as about 1.47.
                builder.setZoom(sequenceFrame.params.zoom / 0.68f);
                return;
            case PAD_BEAUTY:
                builder.setBeautyLevel(sequenceFrame.params.padBeautyLevel);
                return;
            case DENOISE:
                builder.exposeTime(captureImageData.mResult.get(CaptureResult.SENSOR_EXPOSURE_TIME));
                // DENOISE takes the raw sensor sensitivity with no boost applied.
                builder.iso(captureImageData.mResult.get(CaptureResult.SENSOR_SENSITIVITY));
                return;
            case MORPHO_SUPERRE_RESOLUTION:
                builder.exposeTime(captureImageData.mResult.get(CaptureResult.SENSOR_EXPOSURE_TIME)).iso((CustomKeyHelper.getPostRawSensitivityBoost(captureImageData.mResult) * captureImageData.mResult.get(CaptureResult.SENSOR_SENSITIVITY)) / 100);
                return;
            case BST_FILTER:
                builder.effectId(sequenceFrame.params.effectId);
                return;
            default:
                return;
        }
    }

    /**
     * Chooses the parameter builder for each feature. The scale and crop builders also set the
     * shared output buffers that processAlgorithm swaps in later. DENOISE and PANDORA_DENOISE
     * share one builder. Any other feature gets null.
     */
    private Common.AlgoParam buildAlgorithmParam(Common.FEATURE feature, RequestTag requestTag, CaptureImageData captureImageData, SequenceFrame sequenceFrame) {
        switch (feature) {
            case HDR:
                return buildHDRParam(requestTag);
            case LOW_LIGHT_HDR:
                return buildLowLightHDRParam(requestTag, sequenceFrame.params);
            case ARCSOFT_LOWLIGHT_SHOT:
                return buildArcsoftLowLightShotParam(requestTag, sequenceFrame.params);
            case ARCSOFT_SUPER_PORTRAIT:
                return getSuperPortraitParam();
            case MORPHO_IMAGE_REFINER:
                return buildMorphImageRefinerParam(requestTag, captureImageData.mImageInfo, captureImageData.mResult, sequenceFrame.params);
            case MORPHO_SUPERRE_RESOLUTION:
                return buildSuperResolutionParam(requestTag, captureImageData.mImageInfo, captureImageData.mResult, sequenceFrame.params);
            case SUPER_NIGHT:
                return buildSuperNightParam(requestTag, sequenceFrame.params);
            case YUV_SCALE:
                return buildYuvScaleParam(captureImageData.mImageInfo, sequenceFrame.params);
            case YUV_CROP:
                return buildYuvCropParam(captureImageData.mImageInfo);
            case DENOISE:
                return buildDenoiseParam(requestTag, captureImageData.mResult, captureImageData.mImageInfo, sequenceFrame.params);
            case WATERMARK_NEW:
                return buildWatermarkParam(requestTag, captureImageData.mImageInfo, sequenceFrame);
            case SINGLE_BOKEH:
                return buildSingleBokehParam(sequenceFrame.params);
            case BST_SINGLE_BOKEH:
                return buildbstSingleBokehParam(captureImageData.mImageInfo, captureImageData.mResult, sequenceFrame.params, requestTag);
            case MORPH_ODC_CAPTURE:
                return buildDCParam(captureImageData.mImageInfo, captureImageData.mResult, sequenceFrame.params);
            case PAD_BEAUTY:
                return buildPadBeautyParam(requestTag);
            case PANDORA_DENOISE:
                return buildDenoiseParam(requestTag, captureImageData.mResult, captureImageData.mImageInfo, sequenceFrame.params);
            default:
                return null;
        }
    }

    /**
     * Counts the entries that are not null and still have a buffer; an empty array, or one whose
     * buffers were all cleared, gives 0.
     */
    private int unprocessedPhotoCount(CaptureImageData[] captureImageDataArr) {
        int i = 0;
        for (CaptureImageData captureImageData : captureImageDataArr) {
            if (!(captureImageData == null || captureImageData.mImageInfo.byteBuffer == null)) {
                i++;
            }
        }
        return i;
    }

    /**
     * Picks the watermark content from the type string: date and time, device name, or both for
     * any other value. It also sets the rotation, the camera flag, the style and the frame size.
     */
    private Common.WatermarkParam buildWatermarkParam(RequestTag requestTag, CaptureImageData.ImageInfo imageInfo, SequenceFrame sequenceFrame) {
        Common.WatermarkParam watermarkParam = new Common.WatermarkParam();
        watermarkParam.setColorType(Common.FrameColor.NV12);
        boolean equals = sequenceFrame.params.watermarkType.equals(this.mLcafManager.getContext().getString(R.string.watermark_type_date_time_value));
        boolean equals2 = sequenceFrame.params.watermarkType.equals(this.mLcafManager.getContext().getString(R.string.watermark_type_device_name_value));
        if (equals) {
            watermarkParam.setWatermarkType(Common.WatermarkParam.WatermarkType.DATE_TIME);
        } else if (equals2) {
            watermarkParam.setWatermarkType(Common.WatermarkParam.WatermarkType.DEVICE_NAME);
        } else {
            watermarkParam.setWatermarkType(Common.WatermarkParam.WatermarkType.DEVICE_NAME_DATE_TIME);
        }
        watermarkParam.setImageTitle(sequenceFrame.session.getTitle());
        int degree = sequenceFrame.params.jpegOrientation;
        boolean isFront = requestTag.cameraId == this.mFrontCameraId;
        // On the front camera the quarter turns are swapped, 90 becoming 270 and 270 becoming 90;
        // 0 and 180 stay the same.
        if (isFront && (degree == 90 || degree == 270)) {
            degree = 360 - degree;
        }
        watermarkParam.setDegree(degree);
        watermarkParam.setFront(isFront);
        watermarkParam.setMirror(false);
        watermarkParam.setBlendType(Common.WatermarkParam.BlendType.WHITE);
        watermarkParam.setLayout(Common.WatermarkParam.Layout.LEFT_BOTTOM);
        watermarkParam.setFrameWidth(imageInfo.width);
        watermarkParam.setFrameHeight(imageInfo.height);
        watermarkParam.setWatermarkMargin();
        return watermarkParam;
    }

    /**
     * Gathers gains, flash state, camera role, the multi-frame and HDR types and the face count
     * into denoise parameters.
     */
    private Common.DenoiseParam buildDenoiseParam(RequestTag requestTag, TotalCaptureResult totalCaptureResult, CaptureImageData.ImageInfo imageInfo, SequenceFrame.Parameters parameters) {
        Common.DenoiseParam denoiseParam = new Common.DenoiseParam();
        denoiseParam.width = imageInfo.width;
        denoiseParam.height = imageInfo.height;
        denoiseParam.adrcGain = CustomKeyHelper.getDenoiseGainValue(totalCaptureResult);
        denoiseParam.gain = CustomKeyHelper.getGainValue(totalCaptureResult);
        boolean isNight = true;
        denoiseParam.isFront = requestTag.cameraId == this.mFrontCameraId;
        // FLASH_MODE comes back as an Integer, so comparing it with the int constant unboxes it;
        // single-flash and torch flags can't both be true.
        denoiseParam.isFlash = totalCaptureResult.get(CaptureResult.FLASH_MODE) == CaptureResult.FLASH_MODE_SINGLE;
        denoiseParam.isTorch = totalCaptureResult.get(CaptureResult.FLASH_MODE) == CaptureResult.FLASH_MODE_TORCH;
        denoiseParam.isMfnr = parameters.halMFNR;
        AlgoType.MultiFrameAlgoType multiFrameAlgoType = parameters.multiFrameAlgoFlag;
        if (multiFrameAlgoType != null) {
            // Ordinals follow enum declaration order, so reordering MultiFrameAlgoType or the HDR
            // enum changes the numbers passed on; a null enum leaves the field at its default.
            denoiseParam.multiCapFlag = multiFrameAlgoType.ordinal();
        }
        if (parameters.hdr != null) {
            denoiseParam.hdrType = parameters.hdr.ordinal();
        }
        // isNight is true only for the NIGHT module.
        if (parameters.module != OneCamera.Module.NIGHT) {
            isNight = false;
        }
        denoiseParam.isNight = isNight;
        denoiseParam.isWide = requestTag.cameraId == this.mWideCameraId;
        denoiseParam.faceNum = totalCaptureResult.get(CaptureResult.STATISTICS_FACES).length;
        return denoiseParam;
    }

    /**
     * The output buffer is sized for a YUV420 frame at the interpolation size: 4000x3000 gives
     * 18,000,000 bytes. It is kept in mYuvScaleImageBuffer so processAlgorithm can swap it into
     * frame 0.
     */
    private Common.YuvScaleParam buildYuvScaleParam(CaptureImageData.ImageInfo imageInfo, SequenceFrame.Parameters parameters) {
        Common.YuvScaleParam yuvScaleParam = new Common.YuvScaleParam();
        yuvScaleParam.outWidth = parameters.interpolationSize.width();
        yuvScaleParam.outHeight = parameters.interpolationSize.height();
        this.mYuvScaleImageBuffer = ByteBuffer.allocateDirect((yuvScaleParam.outWidth * yuvScaleParam.outHeight * 3) / 2);
        yuvScaleParam.outImageBuffer = this.mYuvScaleImageBuffer;
        return yuvScaleParam;
    }

    /**
     * Face fields stay at zero and null unless the result reports at least one face; unlike the
     * other face regions, this one is computed with a final argument of true.
     */
    private Common.BstSingleBokehParam buildbstSingleBokehParam(CaptureImageData.ImageInfo imageInfo, TotalCaptureResult totalCaptureResult, SequenceFrame.Parameters parameters, RequestTag requestTag) {
        Common.BstSingleBokehParam bstSingleBokehParam = new Common.BstSingleBokehParam();
        bstSingleBokehParam.level = parameters.blurLevel;
        bstSingleBokehParam.maxBlurLevel = parameters.maxBlurLevel;
        bstSingleBokehParam.rotation = parameters.jpegOrientation;
        Face[] faces = totalCaptureResult.get(CaptureResult.STATISTICS_FACES);
        bstSingleBokehParam.i32FacesNum = 0;
        bstSingleBokehParam.prtFace = null;
        bstSingleBokehParam.cameraId = requestTag.cameraId;
        if (faces != null && faces.length > 0) {
            bstSingleBokehParam.i32FacesNum = faces.length;
            bstSingleBokehParam.prtFace = CameraUtil.calFaceRegionForALGO(faces, imageInfo.width, imageInfo.height, parameters.flipNeeded, parameters.jpegOrientation, parameters.oriRect.width(), parameters.oriRect.height(), true);
        }
        return bstSingleBokehParam;
    }

    private Common.SingleBokehParam buildSingleBokehParam(SequenceFrame.Parameters parameters) {
        Common.SingleBokehParam singleBokehParam = new Common.SingleBokehParam();
        singleBokehParam.level = parameters.blurLevel;
        singleBokehParam.rotation = parameters.jpegOrientation;
        return singleBokehParam;
    }

    private Common.PadBeautyParam buildPadBeautyParam(RequestTag requestTag) {
        Common.PadBeautyParam padBeautyParam = new Common.PadBeautyParam();
        padBeautyParam.cameraId = requestTag.cameraId;
        return padBeautyParam;
    }

    /**
     * The zoom ratio is zoom*0.88235295/0.6, so zoom 0.6 gives about 0.882 and zoom 1.0 about
     * 1.471.
     */
    private Common.morphoSuperResolutionParam buildDCParam(CaptureImageData.ImageInfo imageInfo, TotalCaptureResult totalCaptureResult, SequenceFrame.Parameters parameters) {
        Common.morphoSuperResolutionParam srParam = new Common.morphoSuperResolutionParam();
        srParam.width = imageInfo.width;
        srParam.height = imageInfo.height;
        srParam.degree = parameters.jpegOrientation;
        srParam.zoomRatio = (parameters.zoom * 0.88235295f) / 0.6f;
        srParam.scalIndex = 0;
        // The scale index is 1 for 16:9 frames such as 1920x1080, 2 for 4:3 frames such as
        // 4000x3000, and 0 for any other shape.
        if (!AspectRatio.of(imageInfo.width, imageInfo.height).equals(AspectRatio.of16x9())) {
            if (AspectRatio.of(imageInfo.width, imageInfo.height).equals(AspectRatio.of4x3())) {
                srParam.scalIndex = 2;
            }
        } else {
            srParam.scalIndex = 1;
        }
        Face[] faces = totalCaptureResult.get(CaptureResult.STATISTICS_FACES);
        srParam.i32FacesNum = 0;
        srParam.prtFace = null;
        if (faces != null && faces.length > 0) {
            srParam.i32FacesNum = faces.length;
            srParam.prtFace = CameraUtil.calFaceRegionForALGO(faces, imageInfo.width, imageInfo.height, false, parameters.jpegOrientation, parameters.oriRect.width(), parameters.oriRect.height(), false);
        }
        return srParam;
    }

    /**
     * Every crop value is set to 0, so the heap buffer allocated is (0*0*3)/2 = 0 bytes. It is
     * kept in mYuvCropImageBuffer for the swap in processAlgorithm.
     */
    private Common.YuvCropParam buildYuvCropParam(CaptureImageData.ImageInfo imageInfo) {
        Common.YuvCropParam yuvCropParam = new Common.YuvCropParam();
        yuvCropParam.outWidth = 0;
        yuvCropParam.outHeight = 0;
        yuvCropParam.left = 0;
        yuvCropParam.top = 0;
        this.mYuvCropImageBuffer = ByteBuffer.allocate((yuvCropParam.outWidth * yuvCropParam.outHeight * 3) / 2);
        yuvCropParam.outImageBuffer = this.mYuvCropImageBuffer;
        return yuvCropParam;
    }

    private Common.morphoSuperResolutionParam buildSuperResolutionParam(RequestTag requestTag, CaptureImageData.ImageInfo imageInfo, TotalCaptureResult totalCaptureResult, SequenceFrame.Parameters parameters) {
        Common.morphoSuperResolutionParam srParam = new Common.morphoSuperResolutionParam();
        srParam.width = imageInfo.width;
        srParam.height = imageInfo.height;
        // isInterpolation is set false just above the check, so zoomRatio equals the zoom: 2.0
        // stays 2.0.
        srParam.isInterpolation = false;
        if (srParam.isInterpolation) {
            srParam.zoomRatio = parameters.zoom * 2.0f;
        } else {
            srParam.zoomRatio = parameters.zoom;
        }
        srParam.cameraId = requestTag.cameraId;
        // Unlike the other builders, this one passes the image's real row stride rather than the
        // width.
        srParam.stride = imageInfo.rowStride;
        srParam.setAdrcgain(CustomKeyHelper.getDenoiseGainValue(totalCaptureResult));
        srParam.setGain(CustomKeyHelper.getGainValue(totalCaptureResult));
        // ISO is the gain times 100, cut to an int, as in the frame metadata.
        srParam.iso = (int) (CustomKeyHelper.getGainValue(totalCaptureResult) * 100.0f);
        srParam.setExposureTimeNsec(totalCaptureResult.get(CaptureResult.SENSOR_EXPOSURE_TIME));
        if (AlgorithmDebugHelper.isMorphoSrXmlEnabled()) {
            srParam.setEnableXml(true);
        }
        return srParam;
    }

    /**
     * Builds fixed HDRParam arguments (0, 1) and adds only the camera id.
     */
    private Common.HDRParam buildArcsoftLowLightShotParam(RequestTag requestTag, SequenceFrame.Parameters parameters) {
        Common.HDRParam hdrParam = new Common.HDRParam(0, 1);
        hdrParam.setCameraId(requestTag.cameraId);
        return hdrParam;
    }

    private Common.HDRParam buildHDRParam(RequestTag requestTag) {
        List<?> list;
        // The second argument is 1 only for the wide camera when it isn't also the main one; main
        // and front give 0. The file is then chosen by comparing again with the wide id.
        Common.HDRParam hDRParam = new Common.HDRParam(0, (requestTag.cameraId == this.mMainCameraId || requestTag.cameraId != this.mWideCameraId) ? 0 : 1);
        if (requestTag.cameraId == Integer.parseInt(CameraDeviceInfo.getInstance().getBackWideId())) {
            list = this.mLcafManager.loadHdrParamsFromSdcard("hdr_wide_param.txt");
        } else {
            list = this.mLcafManager.loadHdrParamsFromSdcard("hdr_param.txt");
        }
        // Without exactly four values the defaults are used: saturation 0, contrast 15, brightness
        // 0, tone length 20. Read values go in that same order, and a non-integer entry throws
        // NumberFormatException.
        if (list == null || list.size() != 4) {
            hDRParam.setSaturation(0);
            hDRParam.setContrast(15);
            hDRParam.setBrightness(0);
            hDRParam.setToneLength(20);
        } else {
            hDRParam.setSaturation(Integer.parseInt(list.get(0).toString()));
            hDRParam.setContrast(Integer.parseInt(list.get(1).toString()));
            hDRParam.setBrightness(Integer.parseInt(list.get(2).toString()));
            hDRParam.setToneLength(Integer.parseInt(list.get(3).toString()));
        }
        return hDRParam;
    }

    /**
     * Mode is 0 for the main camera, 1 for front and 2 for any other. Intensity follows the gain:
     * below 2.5 gives 40, 2.5 up to 5 gives 70, and 5 or more gives 80. A gain of 3.2 gives
     * intensity 70 and ISO 320. Only the builder's result is returned.
     */
    private Common.LowLightHDRParam buildLowLightHDRParam(RequestTag requestTag, SequenceFrame.Parameters parameters) {
        int lightIntensity;
        Common.LowLightHDRParam.Builder builder = new Common.LowLightHDRParam.Builder();
        if (requestTag.cameraId == this.mMainCameraId) {
            builder.mode(0);
        } else if (requestTag.cameraId == this.mFrontCameraId) {
            builder.mode(1);
        } else {
            builder.mode(2);
        }
        Bundle bundle = new Bundle();
        float gainValue = parameters.gainValue;
        if (gainValue < 2.5f) {
            builder.intensity(40).lightIntensity(0).saturation(50).sharpenIntensity(65).yReprocIntensity(60).UVReprocIntensity(30).drcgain(2.0f).ispgain(1.0f).evValue(0.0f).iso((int) (100.0f * gainValue)).orientation(parameters.jpegOrientation).enableFD(false);
            bundle.putInt("intensity", 30);
            lightIntensity = 1;
        } else {
            if (gainValue >= 2.5d && gainValue < 5.0f) {
                builder.intensity(70).lightIntensity(0).saturation(50).sharpenIntensity(65).yReprocIntensity(60).UVReprocIntensity(30).drcgain(2.0f).ispgain(1.0f).evValue(0.0f).iso((int) (100.0f * gainValue)).orientation(parameters.jpegOrientation).enableFD(false);
                lightIntensity = 1;
                bundle.putInt("intensity", 60);
            } else {
                lightIntensity = 1;
                builder.intensity(80).lightIntensity(0).saturation(50).sharpenIntensity(65).yReprocIntensity(60).UVReprocIntensity(30).drcgain(2.0f).ispgain(1.0f).evValue(0.0f).iso((int) (100.0f * gainValue)).orientation(parameters.jpegOrientation).enableFD(false);
                bundle.putInt("intensity", 70);
            }
        }
        bundle.putFloat("gain", gainValue);
        bundle.putInt("lightIntensity", lightIntensity);
        bundle.putInt("saturation", 50);
        bundle.putInt("sharpenIntensity", 65);
        bundle.putInt("yReprocIntensity", 60);
        bundle.putInt("UVReprocIntensity", 30);
        bundle.putInt("iso", (int) (100.0f * gainValue));
        bundle.putInt("orientation", parameters.arcsoftOrientation);
        bundle.putBoolean("enableFD", true);
        return builder.build();
    }

    /**
     * Mode is 0 for the main camera and 1 for any other; gain comes from the parameters and the
     * other values are fixed.
     */
    private Common.SuperNightParam buildSuperNightParam(RequestTag requestTag, SequenceFrame.Parameters parameters) {
        Common.SuperNightParam.Builder builder = new Common.SuperNightParam.Builder();
        builder.mode(requestTag.cameraId == this.mMainCameraId ? 0 : 1).status(2).totalGain(parameters.gainValue).curveBrightness(3).curveContrast(0).sharpness(13);
        return builder.build();
    }

    /**
     * Face fields are set only when faces are present. setMorphoParam then adjusts srParam
     * further, using the app context and the computed ISO.
     */
    private Common.morphoSuperResolutionParam buildMorphImageRefinerParam(RequestTag requestTag, CaptureImageData.ImageInfo imageInfo, TotalCaptureResult totalCaptureResult, SequenceFrame.Parameters parameters) {
        Common.morphoSuperResolutionParam srParam = new Common.morphoSuperResolutionParam();
        srParam.width = imageInfo.width;
        srParam.height = imageInfo.height;
        srParam.IrMode = 4;
        srParam.iso = (int) (CustomKeyHelper.getGainValue(totalCaptureResult) * 100.0f);
        srParam.SnapNum = parameters.shotNums;
        Face[] faces = totalCaptureResult.get(CaptureResult.STATISTICS_FACES);
        if (faces != null && faces.length > 0) {
            srParam.i32FacesNum = faces.length;
            srParam.prtFace = CameraUtil.calFaceRegionForALGO(faces, imageInfo.width, imageInfo.height, parameters.flipNeeded, parameters.jpegOrientation, parameters.oriRect.width(), parameters.oriRect.height(), false);
        }
        MorphoImageRefinerParamKt.setMorphoParam(this.mLcafManager.getContext(), srParam, true, false, srParam.iso, "");
        return srParam;
    }

    /**
     * A new parameter object with fixed constructor values is made on every call.
     */
    private Common.ArcsoftSuperPortraitParam getSuperPortraitParam() {
        return new Common.ArcsoftSuperPortraitParam(230001, 1);
    }

    // Maps the JPEG orientation in degrees to the HDR checker orientation code.
    private int getNormalHdrOrientation(int jpegOrientation) {
        if (jpegOrientation == 0) {
            return 1;
        }
        if (jpegOrientation == 90) {
            return 2;
        }
        // 0 maps to 1, 90 to 2, 180 to 4 and 270 to 3; any other value, such as 45 or 360, gives
        // 0.
        if (jpegOrientation != 180) {
            return jpegOrientation != 270 ? 0 : 3;
        }
        return 4;
    }
}

/*
 * Adds still-capture behaviour on top of OneCameraImpl for a camera2 device: an optional RAW
 * stream saved as DNG, per-frame preview algorithms, session creation with an operating-mode
 * session key, the baseline keys for every request, the repeating preview, and burst shooting.
 * When DNG is on, configSurface adds the RAW surface and setupImageListeners attaches
 * mRawCaptureImageListener. That listener copies each RAW frame into the head InFlightCapture of
 * mCaptureQueue and passes finished captures to onCaptureCompleted, which writes the DNG. Burst
 * work is handed to ContinuousShotImpl, which shares this camera's surface and session managers
 * and has its thread quit in close and releaseWithoutCloseCamera.
 */
package com.syteza.camera.one.v2;

import android.graphics.ImageFormat;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.DngCreator;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.Face;
import android.hardware.camera2.params.InputConfiguration;
import android.hardware.camera2.params.OutputConfiguration;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.view.Surface;

import com.syteza.camera.app.AppFeatures;
import com.syteza.camera.app.CameraDeviceInfo;
import com.syteza.camera.app.CameraServicesImpl;
import com.syteza.camera.capture.algos.PhotoProcessor;
import com.syteza.camera.capture.algos.pandora.PandoraSingleAlgoProcessorKt;
import com.syteza.camera.capture.data.CaptureType;
import com.syteza.camera.capture.data.RequestTag;
import com.syteza.camera.capturekeys.CustomKeyHelper;
import com.syteza.camera.capturekeys.HLabCaptureRequest;
import com.syteza.camera.capturekeys.LenovoCaptureRequest;
import com.syteza.camera.capturekeys.MTKCaptureRequest;
import com.syteza.camera.capturekeys.QCamera3CaptureRequest;
import com.syteza.camera.data.Storage;
import com.syteza.camera.developer.common.ApiHelper;
import com.syteza.camera.developer.debug.Log;
import com.syteza.camera.lcaf.Common;
import com.syteza.camera.manager.InFlightCapture;
import com.syteza.camera.manager.SurfaceManager;
import com.syteza.camera.one.OneCamera;
import com.syteza.camera.one.camera2proxy.CameraCaptureSessionClosedException;
import com.syteza.camera.one.camera2proxy.CameraCaptureSessionProxy;
import com.syteza.camera.one.camera2proxy.CameraDeviceProxy;
import com.syteza.camera.preview.algos.PreviewFrameProcessor;
import com.syteza.camera.session.CaptureSessionManager;
import com.syteza.camera.util.CameraUtil;
import com.syteza.camera.util.CaptureDataSerializer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * capture模式CaptureOneCameraImpl
 * capture模式请求设置改变
 */

public class CaptureOneCameraImpl extends OneCameraImpl {

    private static final Log.Tag TAG = new Log.Tag("CaptureOneCameraImpl");
    /**
     * Slots in the InFlightCapture array held by mParameters.mCaptureResult, used by
     * closeArcBokehImageForcely: slot 0 is the main capture and slot 1 the second one.
     */
    private static final int CAPTURE_RESULT_MAIN_INDEX = 0;
    private static final int CAPTURE_RESULT_SECOND_INDEX = 1;

    /**
     * Created once in the constructor and final. It gets its surface and session managers only
     * through setSurfaceManager and setCaptureSessionManager, so those must be called before a
     * burst starts.
     */
    private final ContinuousShotImpl mContinuousShot;


    CaptureOneCameraImpl(CameraDeviceProxy device, Handler handler, CameraCharacteristics char_zui) {
        super(device, handler, char_zui);
        mContinuousShot = new ContinuousShotImpl();
    }

    /**
     * The base listeners come first; the RAW listener is added only when DNG mode is ON. The
     * device id is parsed with Integer.parseInt, so a non-numeric camera id throws
     * NumberFormatException here.
     */
    @Override
    protected void setupImageListeners(OneCamera.Parameters parameters) {
        super.setupImageListeners(parameters);
        // 添加RAW输出流监听
        if (parameters.dng == OneCamera.DngMode.ON) {
            mSurfaceManager.setImageAvliableListener(SurfaceManager.SurfaceType.RAW, mRawCaptureImageListener,
                    mCameraHandler, Integer.parseInt(mDevice.getId()));
        }
    }

    /**
     * The whole body is skipped for the PROCESS_PANDORA and PROCESS_GEMINI process types.
     * Otherwise up to four steps run on the same frame in a fixed order: algorithm detection,
     * single-image bokeh, then the two DC preview paths, each under its own check.
     */
    @Override
    protected void processPreveiwImage(Image image, int deviceOrientation
            , Face[] faces, int frameInfo, int timeStamp) {
        // PandoraProcessor used。
        if (mParameters.processType != CaptureType.PROCESS_PANDORA &&
            mParameters.processType != CaptureType.PROCESS_GEMINI) {
            if (shouldDetectAlgo() && mParameters.yuvPreviewNeeded && mAlgoController != null) {
                // Detection needs a rotation built from the device orientation, the sensor
                // orientation and the front-camera flag, the same inputs used for JPEG rotation
                // elsewhere in this class.
                int orientation = CameraUtil.getJpegRotation(deviceOrientation,
                        CameraUtil.getSensorOrientation(mCharacteristics), mParameters.isFrontCamera);
                mAlgoController.detectAlgosFromImage(image, orientation, timeStamp);
            }
            // A blur level of 0 turns off all bokeh preview work, whatever the blur mode.
            if (mParameters.blurLevel != 0) {
                if (mParameters.blurMode == OneCamera.BlurMode.MORPHO_BOKEN) {
                    PreviewFrameProcessor.processAlgorithm(Common.FEATURE.SINGLE_BOKEH, image, false
                            , mParameters.zoomValue, mParameters, mCharacteristics, faces, mDeviceId);
                } else if (mParameters.blurMode == OneCamera.BlurMode.BST_BOKEN) {
                }
            }
            if (checkDCStatus(false)) {
                // Evaluated left to right as (zoom × 0.88235295) / 0.6, so a zoomValue of 2.0
                // gives about 2.94. The result is stored in mParameters.morphoDcZoom before it is
                // passed on.
                mParameters.morphoDcZoom = mParameters.zoomValue * 0.88235295f/0.6f;
                PreviewFrameProcessor.processAlgorithm(Common.FEATURE.MORPH_ODC_PREVIEW, image, false
                        , mParameters.morphoDcZoom, mParameters, mCharacteristics, faces, mDeviceId);
            }
            if (checkBstDcStatus(false)) {
                // The same factor is applied here, but the result is passed straight to the call
                // and not stored in the parameters.
                PreviewFrameProcessor.processAlgorithm(Common.FEATURE.BST_ODC_PREVIEW, image, false
                        , mParameters.zoomValue * 0.88235295f/0.6f, mParameters, mCharacteristics, faces, mDeviceId);
            }
        }
    }

    @Override
    public void close() {
        // The base close runs first, then any ARC bokeh images still held are closed, and the
        // burst thread is quit last.
        super.close();
        closeArcBokehImageForcely();
        mContinuousShot.quitContinuousShotThread();
    }

    @Override
    public void releaseWithoutCloseCamera() {
        // Same cleanup as close(), used when the parameters and buffers are released but the
        // device is kept open.
        super.releaseWithoutCloseCamera();
        closeArcBokehImageForcely();
        mContinuousShot.quitContinuousShotThread();
    }

    @Override
    protected void configSurface(SurfaceManager.StreamConfig config, OneCamera.Parameters params){
        super.configSurface(config, params);

        // The interpolation size is copied on every configuration, whether or not DNG is on.
        config.interpolationSize = params.interpolationSize;
        // 添加RAW输出流
        if (params.dng == OneCamera.DngMode.ON) {
            // The RAW size and surface type are added together. The surface list then holds RAW
            // and setupImageListeners can attach its listener.
            config.rawPictureSize = params.rawSize;
            config.surfaceTypes.add(SurfaceManager.SurfaceType.RAW);
        }
    }

    /**
     * Runs only for ARC_BOKEN. It assumes mCaptureResult is an InFlightCapture[] with at least two
     * slots; otherwise the cast or the index throws. Each held image is closed and its slot set to
     * null, so a second call finds nothing left to close.
     */
    private void closeArcBokehImageForcely() {
        if (mParameters != null && mParameters.blurMode == OneCamera.BlurMode.ARC_BOKEN) {
            InFlightCapture[] captures = (InFlightCapture[]) mParameters.mCaptureResult;
            //cleanup image buffer forcely
            if (captures[CAPTURE_RESULT_MAIN_INDEX] != null) {
                if (captures[CAPTURE_RESULT_MAIN_INDEX].image != null) {
                    captures[CAPTURE_RESULT_MAIN_INDEX].image.close();
                }
                captures[CAPTURE_RESULT_MAIN_INDEX] = null;
            }
            if (captures[CAPTURE_RESULT_SECOND_INDEX] != null) {
                if (captures[CAPTURE_RESULT_SECOND_INDEX].image != null) {
                    captures[CAPTURE_RESULT_SECOND_INDEX].image.close();
                }
                captures[CAPTURE_RESULT_SECOND_INDEX] = null;
            }
        }
    }

    @Override
    protected void initAlgorithm() {
        // Without parameters there is nothing to configure, so no algorithm is set up.
        if (mParameters == null) {
            return;
        }

        if (mParameters.blurMode == OneCamera.BlurMode.MORPHO_BOKEN) {
            PreviewFrameProcessor.initAlgorithm(Common.FEATURE.SINGLE_BOKEH, null);
            int sensorOrientation = CameraUtil.getSensorOrientation(mCharacteristics);
            // The single-bokeh algorithm gets the blur level plus the JPEG rotation derived from
            // the current device orientation, sensor orientation and front flag.
            int jpegRotation = CameraUtil.getJpegRotation(mParameters.deviceOrientation, sensorOrientation, mParameters.isFrontCamera);
            PreviewFrameProcessor.setSingleBokehParam(mParameters.blurLevel, jpegRotation);
        } else if (mParameters.blurMode == OneCamera.BlurMode.BST_BOKEN) {
        }
    }

    @Override
    protected void setupSession(CameraCaptureSessionProxy.StateCallback listenerZui) throws CameraAccessException {
        // When mCaptureState is -1, no session is created.
        if (mCaptureState == -1) {
            return;
        }

        // Left null unless reprocessing is needed, in which case a YUV_420_888 input stream
        // matching the picture size is declared.
        InputConfiguration inputConfiguration = null;
        // 需要reprocess时按拍照尺寸配置YUV输入流
        if (mParameters.reprocessNeeded) {
            inputConfiguration = new InputConfiguration(mParameters.pictureSize.width(),
                    mParameters.pictureSize.height(), ImageFormat.YUV_420_888);
        }

        int sessionKey;
        // Chosen in priority order. ARC bokeh wins over every module; night gets its own mode only
        // on cameras other than the front main one; scanner has its own mode; everything else uses
        // 0. For example, the night module on the front main camera gets 0.
        if (mParameters.blurMode == OneCamera.BlurMode.ARC_BOKEN) {
            sessionKey = OneCamera.STREAM_CONFIG_MODE_ARC_BOKEH;
        }else if (mParameters.module == OneCamera.Module.NIGHT) {
            // CameraDeviceInfo supplies the front main id as a string; it is parsed with
            // Integer.parseInt and compared with mDeviceId.
            if (mDeviceId != Integer.parseInt(CameraDeviceInfo.getInstance().getFrontMainId())) {
                // 后置夜景
                sessionKey = OneCamera.STREAM_CONFIG_MODE_NIGHT;
            } else {
                // 前置夜景
                sessionKey = 0;
            }
        } else if (mParameters.module == OneCamera.Module.SCANNER) {
            sessionKey = OneCamera.STREAM_CONFIG_MODE_SCANNER;
        } else {
            sessionKey = 0;
        }
        
        // Any of these three feature flags forces session key 0, overriding the choice above.
        if(AppFeatures.supported(AppFeatures.Feature.ODM_PROJECT)
            || AppFeatures.supported(AppFeatures.Feature.AOSP_MODE)
            || AppFeatures.supported(AppFeatures.Feature.LGSI_MODE)){
            sessionKey = 0;
        }

        // The capacity of 2 is only an initial size. One OutputConfiguration is added for each
        // surface the surface manager reports for this device.
        List<OutputConfiguration> outConfigurations = new ArrayList<OutputConfiguration>(2);
        List<Surface> surfaceList = mSurfaceManager.getSurfaces(mDeviceId);
        for(Surface surface : surfaceList){
            outConfigurations.add(new OutputConfiguration(surface));
        }
        // This builder is used only for the session parameters passed to session creation, not as
        // a capture request.
        final CaptureRequest.Builder builder = getBuilder();
        CustomKeyHelper.set(builder, QCamera3CaptureRequest.QCAM_NUM_PCR_STREAM_ON_KEY, 1);

            builder.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, mParameters.fpsRange);
            // CONTROL_EXTENDED_SCENE_MODE exists only from API 30, so the key is set only when
            // both HAL bokeh mode and that API level apply.
            if(mParameters.blurMode == OneCamera.BlurMode.HAL_BOKEN && ApiHelper.AT_LEAST_30) {
                builder.set(CaptureRequest.CONTROL_EXTENDED_SCENE_MODE,
                        CaptureRequest.CONTROL_EXTENDED_SCENE_MODE_BOKEH_STILL_CAPTURE);
            }
            CustomKeyHelper.set(builder, LenovoCaptureRequest.LENOVO_USE_CASE_MODE_KEY, 1);
            // These vendor keys are set only on that platform. PIP device ids are added only when
            // present.
            if (ApiHelper.isMTKPlatform()) {
                CustomKeyHelper.set(builder, MTKCaptureRequest.MTK_MSNR, new int[]{1});
                CustomKeyHelper.set(builder, MTKCaptureRequest.CONTRAL_MTK_VALUE, new byte[]{1});
                CustomKeyHelper.set(builder, MTKCaptureRequest.CONTRAL_MTK_INITREQUEST, new int[]{1});
                if(mParameters.pipIds != null)
                    CustomKeyHelper.set(builder, MTKCaptureRequest.MTK_STREAMING_FEATURE_PIP_DEVICES, mParameters.pipIds);
            }

            //设置apk实际工作的摄像头模式
            CustomKeyHelper.set(builder,
                    LenovoCaptureRequest.CAMERA_MODE_KEY, mParameters.module.ordinal());
            // The camera-mode value set above is the Module enum ordinal, so reordering
            // OneCamera.Module changes the number sent to the device. It is logged here next to
            // its settings string.
            Log.i(TAG, "camera module:" + mParameters.module.encodeSettingsString()
                    + ",mode id:" + mParameters.module.ordinal());

            CustomKeyHelper.setHLabTag(builder, HLabCaptureRequest.HLAB_LENOVO_HAL_CAMERA_ZSL_MODE, (byte) 1);
            CaptureRequest request = builder.build();

            // Debug-only dump of the session request, tagged with the operating mode, module and
            // device id.
            if(DEBUG_WRITE_CAPTURE_DATA) {
                String command="Setup Session operatingMode:"+sessionKey;
                CaptureDataSerializer.toFile(command, request, "sPrc"+"_"+mParameters.module+"_"+mDeviceId);
            }
            // The input configuration, the output configurations, the session key and the built
            // request all go into one call, with callbacks delivered on mCameraHandler.
            mDevice.createCaptureSessionWithSessionKey(inputConfiguration, outConfigurations,
                    sessionKey, request, listenerZui, mCameraHandler);
    }

    @Override
    protected void addBaselineCaptureKeysToRequest(CaptureRequest.Builder builder, boolean isCaptureRequest) {
        // Runs after the base keys, so any key set below overrides the base value for the same
        // key.
        super.addBaselineCaptureKeysToRequest(builder, isCaptureRequest);

        builder.set(CaptureRequest.SCALER_CROP_REGION, mCropRegion);
        // The vendor crop area is added only for capture requests with a positive cropYEdge.
        // Preview requests keep only SCALER_CROP_REGION.
        if(mParameters.cropYEdge > 0 && isCaptureRequest) {
            final int[] cropArea = AutoFocusHelper.cropEdgeRegion(mCharacteristics, mParameters.cropYEdge);
            CustomKeyHelper.set(builder,
                    MTKCaptureRequest.MTK_STREAMING_FEATURE_CAPTURE_REPROCESS_CROP, cropArea);
        }

        // 配置人脸识别模式
        builder.set(CaptureRequest.STATISTICS_FACE_DETECT_MODE, mDisableFaceDetect
                || mParameters.module == OneCamera.Module.SCANNER
                ? CaptureRequest.STATISTICS_FACE_DETECT_MODE_OFF
                : CaptureRequest.STATISTICS_FACE_DETECT_MODE_SIMPLE);
        // AE锁定时关闭闪光灯（手电筒除外）
        OneCamera.Flash fals = (mParameters.aeLocked && mParameters.flash != OneCamera.Flash.TORCH) ? OneCamera.Flash.OFF : mParameters.flash;
        // When AE is locked, any flash mode except TORCH becomes OFF. For example, aeLocked with
        // AUTO sends OFF, while aeLocked with TORCH stays TORCH.
        addFlashToCaptureRequestBuilder(builder, fals);

        // 应用专业模式的相关配置
         if(mParameters.module == OneCamera.Module.MANUAL){
             // Manual-mode parameters are applied only for the MANUAL module and are told whether
             // this is a capture request.
             applyManualParams(builder, isCaptureRequest);
         }

        // HAL bokeh sets the vendor bokeh mode key and the blur level. It also sets the extended
        // scene mode on API 30 and above, matching what setupSession puts in the session
        // parameters.
        if(mParameters.blurMode == OneCamera.BlurMode.HAL_BOKEN){
            CustomKeyHelper.set(builder, QCamera3CaptureRequest.QCAM_BOKEH_MODE_KEY, 1);
            if(ApiHelper.AT_LEAST_30) {
                builder.set(CaptureRequest.CONTROL_EXTENDED_SCENE_MODE,
                        CaptureRequest.CONTROL_EXTENDED_SCENE_MODE_BOKEH_STILL_CAPTURE);
            }
            CustomKeyHelper.set(builder, LenovoCaptureRequest.LENOVO_BLUR_LEVEL_KEY, mParameters.blurLevel);
        }

        // Also set in the session parameters in setupSession; it is repeated here on every
        // request.
        CustomKeyHelper.set(builder, QCamera3CaptureRequest.QCAM_NUM_PCR_STREAM_ON_KEY, 1);
        
        //OIS
        builder.set(CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE,
                    CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE_ON);
    }

    /**
     * Synchronized, and only continues when the base preview setup returns true. Any camera or
     * session failure is logged and reported as false instead of being thrown.
     */
    @Override
    public synchronized boolean repeatingPreview() {
        if(!super.repeatingPreview())
            return false;

        try {
            final CaptureRequest.Builder builder = getBuilder();
            // The preview surface is always a target. The YUV analysis surface is added only when
            // the preview is not YUV but algorithms still need YUV frames.
            builder.addTarget(mSurfaceManager.getPreviewSurface(mDeviceId));
            if (!mParameters.yuvPreviewNeeded && mParameters.yuvAnalyseNeeded)
                builder.addTarget(mSurfaceManager.getYUVAnalyse(mDeviceId));// 非YUV预览，并且算法使用YUV
            // Control mode and use-case mode are set before the baseline keys, so if the baseline
            // sets either key its value wins.
            builder.set(CaptureRequest.CONTROL_MODE, CaptureRequest.CONTROL_MODE_AUTO);
            CustomKeyHelper.set(builder, LenovoCaptureRequest.LENOVO_USE_CASE_MODE_KEY, 1);
            addBaselineCaptureKeysToRequest(builder);
            // Runs after the baseline keys, so its white-balance and gain values come last.
            applyAWBCCTAndAgain(builder);

            //ALGO监听关键字
            builder.setTag(RequestTag.Type.PREVIEW);
            // The PREVIEW tag set above lets result handlers tell preview frames apart from
            // captures.
            CaptureRequest request = builder.build();
            if(DEBUG_WRITE_CAPTURE_DATA) {
                String command="Normal Preview";
                CaptureDataSerializer.toFile(command, request, "pPrc"+"_"+mParameters.module+"_"+mDeviceId);
            }
            // This replaces any repeating request on the session; results go to mPreviewCallback
            // on mCameraHandler.
            mCaptureSession.setRepeatingRequest(request, mPreviewCallback, mCameraHandler);

            Log.v(TAG, "Sent repeating Preview request, zoom = " + mParameters.zoomValue);
        } catch (IllegalStateException | CameraAccessException |
        CameraCaptureSessionClosedException ex) {
            Log.e(TAG, "Could not access camera setting up preview.", ex);
            return false;
        }

        return true;
    }

    @Override
    protected void resetAFMode() {
        // In this class, resetting AF always means continuous-picture autofocus.
        mControlAFMode = CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE;
    }

    @Override
    protected void onCaptureCompleted(InFlightCapture capture) {
        // Base handling runs first. A DNG is written only when the capture holds a RAW container
        // whose format equals mRawFormat.
        super.onCaptureCompleted(capture);
        if(capture.rawImageContainer != null && capture.rawImageContainer.format == mRawFormat){
            Storage.writeDngBytesAndClose(CameraServicesImpl.instance().getLCAFManager().getContext().getContentResolver(),
                            capture.rawImageContainer, capture.totalCaptureResult, mCharacteristics, capture.session.getTitle());
            // The DNG callback gets the session start time minus one millisecond; a start of 1000
            // ms is reported as 999 ms.
            updateDngCapture(capture.session.getTitle(), capture.session.getSessionStartMillis() - 1);
        }
    }

    /**
     * Runs on mCameraHandler, the handler passed when the listener was registered in
     * setupImageListeners.
     */
    private final ImageReader.OnImageAvailableListener mRawCaptureImageListener =
            new ImageReader.OnImageAvailableListener()
            {
                @Override
                public void onImageAvailable(ImageReader reader)
                {
                    // After close, the listener returns before acquiring an image.
                    if (mIsClosed) {
                        return;
                    }
                    Log.d(TAG, "Raw onImageAvailable: "+"format is " + "0x" + Integer.toHexString(reader.getImageFormat()));
                    // acquireNextImage returns null when the reader has no new image, which ends
                    // this call.
                    Image image = reader.acquireNextImage();

                    if(image == null){
                        return;
                    }

                    // Frames of any other format are closed at once, so they do not hold reader
                    // buffers.
                    if(image.getFormat() != mRawFormat)
                    {
                        image.close();
                        return;
                    }

                    // With no capture waiting, the frame has no owner and is dropped.
                    if (mCaptureQueue.isEmpty()) {
                        Log.d(TAG, "return due to mCaptureQueue empty!!!!!");
                        image.close();
                        return;
                    } else {
                        Log.d(TAG, "Raw reader.getImageFormat() is " + "0x" +Integer.toHexString(reader.getImageFormat())
                                + " required format in capture queue is "+
                                "0x"+Integer.toHexString(mCaptureQueue.getFirst().format));

                        // The head capture's rawFormat must match the reader format, or the frame
                        // is dropped. The log above prints that capture's format field, not
                        // rawFormat.
                        if(reader.getImageFormat() != mCaptureQueue.getFirst().rawFormat){
                            image.close();
                            Log.e(TAG, "return due to format mismatch!!!!!");
                            return;
                        }
                    }

                    InFlightCapture capture = null;
                    // Attaching the RAW data and removing a finished capture happen under the same
                    // lock on mCaptureQueue, so code that also locks the queue cannot remove the
                    // head between the two steps.
                    synchronized (mCaptureQueue) {
                        mCaptureQueue.getFirst().setRawImage(buildRawImageContainer(image));

                        // A capture leaves the queue only when the head reports it is complete,
                        // whether this RAW frame arrives before or after its other parts.
                        if (mCaptureQueue.getFirst().isCaptureComplete()) {
                            capture = mCaptureQueue.removeFirst();
                        }
                    }

                    if(capture != null){
                        // Completion runs outside the lock, so DNG writing does not block other
                        // users of the queue.
                        onCaptureCompleted(capture);
                    }

                    // The container's rawImageBuffer is a copy of plane 0 of this image, so the
                    // image can be released whether or not the capture is complete yet.
                    image.close();
                }
            };

    /**
     * Copies plane 0 only, with the image's format, width and height, into a container that does
     * not depend on the Image. It throws IllegalArgumentException when the image has no planes.
     */
    private InFlightCapture.RawImageContainer buildRawImageContainer(Image image) {
        final Image.Plane[] planes = image.getPlanes();
        if (planes == null || planes.length <= 0) {
            throw new IllegalArgumentException(
                    "Image with no planes passed to writeImage");
        }

        InFlightCapture.RawImageContainer imageContainer = new InFlightCapture.RawImageContainer();
        imageContainer.format = image.getFormat();
        imageContainer.width = image.getWidth();
        imageContainer.height = image.getHeight();
        // duplicate() gives an independent position, so reading from it leaves the plane buffer's
        // own position unchanged.
        final ByteBuffer source = planes[0].getBuffer().duplicate();
        // The copy is sized to the remaining bytes of plane 0; for example, a 4,000,000-byte plane
        // gives a 4,000,000-byte direct buffer.
        final ByteBuffer copy = ByteBuffer.allocateDirect(source.remaining());
        copy.put(source);
        // After put, the position is at the end; flip sets the limit there and rewinds to 0 so
        // readers see the whole copy.
        copy.flip();
        imageContainer.rawImageBuffer = copy;
        return imageContainer;
    }

    /**
     * Both the DngCreator and the stream are closed by try-with-resources. The image is closed
     * inside the try, right after the write, and an IOException is logged rather than thrown.
     */
    private static void writeDngBytesAndClose(Image image, TotalCaptureResult result,
                                             CameraCharacteristics characteristics,
                                             File dngFile) {
        try (DngCreator dngCreator = new DngCreator(characteristics, result);
             FileOutputStream outputStream = new FileOutputStream(dngFile)) {
            dngCreator.writeImage(outputStream, image);
            outputStream.close();
            image.close();
            Log.i(TAG, "Successfully stored DNG file: " +
                    dngFile.getAbsolutePath());
        } catch (IOException e) {
            Log.e(TAG, "Could not store DNG file", e);
        }
    }

    @Override
    public void sendAutoFocusTrigger() {
        // Sends the autofocus trigger for this device's id.
        sendAutoFocusTriggerCaptureRequest(mDeviceId);
    }

    private void updateDngCapture(String title, long sessionStartTime) {
        // Without a DNG callback in the parameters, this does nothing.
        if (mParameters.dngCaptureCallback != null) {
            mParameters.dngCaptureCallback.onCaptureDngDone(title, sessionStartTime);
        }
    }

    @Override
    public void setSurfaceManager(SurfaceManager surface_manager)
    {
        // The burst helper gets the same surface manager, so burst requests can target the
        // surfaces this camera configured.
        super.setSurfaceManager(surface_manager);
        mContinuousShot.setSurfaceManager(surface_manager);
    }

    @Override
    public void setCaptureSessionManager(CaptureSessionManager manager)
    {
        // The burst helper is given the same session manager as this camera.
        super.setCaptureSessionManager(manager);
        mContinuousShot.setCaptureSessionManager(manager);
    }

    @Override
    public void startContinuousShot(OneCamera.ContinuousShotCallback cb) {
        // mIsContinuous is true only while the burst request is built and started; it is reset
        // after start() returns or after a CameraAccessException.
        mIsContinuous = true;
        int jpegRotation = CameraUtil.getJpegRotation(mParameters.deviceOrientation,
                CameraUtil.getSensorOrientation(mCharacteristics), mParameters.isFrontCamera);
        try {
            CaptureRequest.Builder builder
                    = mCaptureSession.getDevice().createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
            builder.addTarget(mSurfaceManager.getPreviewSurface(mDeviceId));
            // The capture target is the YUV surface when the YUV burst feature is supported, and
            // the JPEG surface otherwise. The preview surface is always included.
            if(AppFeatures.supported(AppFeatures.Feature.YUV_CONTINUOUS_SHOT)){
                builder.addTarget(mSurfaceManager.getYuvCaptureSurface(mDeviceId));
            } else {
                builder.addTarget(mSurfaceManager.getJpegCaptureSurface(mDeviceId));
            }
            if (ApiHelper.isMTKPlatform()) {
                int[] captureReq = new int[1];
                captureReq[0] =1;
                CustomKeyHelper.set(builder, MTKCaptureRequest.CS_KEY_CAPTURE_REQUEST, captureReq);
            }
            // Baseline keys are added first so the burst settings below override them, including
            // the flash mode chosen in the baseline.
            addBaselineCaptureKeysToRequest(builder);
            builder.set(CaptureRequest.CONTROL_ENABLE_ZSL, false);
            CustomKeyHelper.set(builder, LenovoCaptureRequest.LENOVO_FEATURE_MODE_KEY, 6);
            CustomKeyHelper.setHLabTag(builder, HLabCaptureRequest.HLAB_LENOVO_HAL_CAMERA_MFNR_MODE, (byte)0x00);
            builder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
            // Burst flash is TORCH only when the user chose torch; every other flash setting
            // becomes OFF, even when AE is not locked.
            builder.set(CaptureRequest.FLASH_MODE,
                    mParameters.flash == OneCamera.Flash.TORCH ? CaptureRequest.FLASH_MODE_TORCH : CaptureRequest.FLASH_MODE_OFF);
            CustomKeyHelper.set(builder, LenovoCaptureRequest.LENOVO_USE_CASE_MODE_KEY, 2);

            // 连拍使用的jpeg质量
            builder.set(CaptureRequest.JPEG_QUALITY, PhotoProcessor.CONTINUOUS_SHOT_JPEG_QUALITY);
            // The JPEG orientation is fixed once, when the burst starts, from the orientation read
            // at the top of this method.
            builder.set(CaptureRequest.JPEG_ORIENTATION, jpegRotation);
            CustomKeyHelper.setHLabTag(builder, HLabCaptureRequest.HLAB_LENOVO_HAL_CAMERA_NIE_MODE, (byte)0);//关闭画面增强
            // For process type PROCESS_PANDORA the Pandora capture keys are stripped from the burst request.
            if(mParameters.processType == CaptureType.PROCESS_PANDORA){
                // For PROCESS_PANDORA, the keys added for that processor are removed from the
                // burst request.
                PandoraSingleAlgoProcessorKt.clearPandoraCaptureKeys(builder);
            }

            // init must run before start so the helper has the session, the request builder and
            // the callback.
            mContinuousShot.init(mCaptureSession, builder, cb);
            mContinuousShot.start();
            mIsContinuous = false;
        } catch (CameraAccessException e)
        {
            Log.e(TAG, e.getMessage());
            mIsContinuous = false;
        }
    }

    @Override
    public void stopContinuousShot(){
        // The burst is stopped and then the repeating preview is sent again. The boolean result of
        // repeatingPreview is ignored here.
        mContinuousShot.stop();
        repeatingPreview();
    }

    @Override
    public void onContinuousStopped() {
        // Puts back mCaptureImageListener on the capture surface: the YUV one when YUV capture is
        // needed and the YUV burst feature is supported, and the JPEG one when YUV capture is not
        // needed. When YUV capture is needed without that feature, no listener is reattached.
        if(mParameters.yuvCaptureNeeded){
            if(AppFeatures.supported(AppFeatures.Feature.YUV_CONTINUOUS_SHOT)){
                // resume the surface with new listener
                mSurfaceManager.setImageAvliableListener(SurfaceManager.SurfaceType.YUV_CAPTURE, mCaptureImageListener, mCameraHandler, mDeviceId);
            }
        } else {
            mSurfaceManager.setImageAvliableListener(SurfaceManager.SurfaceType.JPEG_CAPTURE, mCaptureImageListener, mCameraHandler, mDeviceId);
        }
    }
}

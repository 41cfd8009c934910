/*
 * Runs the camera for the video modules on top of OneCameraImpl by overriding its hooks for
 * surfaces, session creation, request building and the repeating preview. configSurface adds the
 * VIDEO surface type to the stream config, and for VIDEO_HFR first cuts the list down to PREVIEW.
 * setupSession picks an operating mode from the module and EIS support, then opens the session
 * with a record-template request that carries the fps range. repeatingPreview builds the repeating
 * request and adds the recorder's surface only while recording and only when that surface exists.
 * For VIDEO_HFR it sends the request as a repeating burst of high-speed requests, and the AF
 * trigger is sent as a burst in the same way.
 */
package com.syteza.camera.one.v2;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.OutputConfiguration;
import android.hardware.camera2.params.SessionConfiguration;
import android.os.Handler;
import android.view.Surface;

import com.syteza.camera.capture.data.RequestTag;
import com.syteza.camera.developer.debug.Log;
import com.syteza.camera.manager.SurfaceManager;
import com.syteza.camera.one.OneCamera;
import com.syteza.camera.one.camera2proxy.CameraCaptureSessionClosedException;
import com.syteza.camera.one.camera2proxy.CameraCaptureSessionProxy;
import com.syteza.camera.one.camera2proxy.CameraDeviceProxy;
import com.syteza.camera.util.CaptureDataSerializer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The camera of the video modes: the session also streams to the recorder's surface, and while
 * recording the repeating request feeds it.
 */
public class VideoOneCameraImpl extends OneCameraImpl {
    private static final Log.Tag TAG = new Log.Tag("VideoOneCameraImpl");

    VideoOneCameraImpl(CameraDeviceProxy device, Handler handler, CameraCharacteristics characteristics) {
        super(device, handler, characteristics);
    }

    @Override
    protected void configSurface(SurfaceManager.StreamConfig config, OneCamera.Parameters params) {
        super.configSurface(config, params);
        // For VIDEO_HFR, every surface type the base added except PREVIEW is dropped before VIDEO
        // is appended; other modules keep the base list and gain VIDEO.
        if (params.module == OneCamera.Module.VIDEO_HFR) {
            // A high-speed session streams to the preview and the recorder only.
            config.surfaceTypes.retainAll(Collections.singletonList(SurfaceManager.SurfaceType.PREVIEW));
        }
        // The recorder's persistent surface, when it made one; an absent one is skipped.
        config.surfaceTypes.add(SurfaceManager.SurfaceType.VIDEO);
    }

    @Override
    protected void setupImageListeners(OneCamera.Parameters parameters) {
        // VIDEO_HFR sets up no image listeners, which matches the preview-and-video stream list
        // that configSurface leaves it.
        if (parameters.module != OneCamera.Module.VIDEO_HFR) {
            super.setupImageListeners(parameters);
        }
    }

    @Override
    protected void setupSession(CameraCaptureSessionProxy.StateCallback callback)
            throws CameraAccessException {
        // A released camera opens no session, and the callback is not called.
        if (mCaptureState == CAPTURE_STATE_RELEASED) {
            return;
        }
        // 0 is the regular operating mode. The checks run in order, so VIDEO_HFR wins over
        // VIDEO_HDR10, which wins over EIS: an HDR10 module with EIS support gets the HDR10 key.
        int sessionKey = 0;
        if (mParameters.module == OneCamera.Module.VIDEO_HFR) {
            // High frame rates run only in a constrained high-speed session.
            sessionKey = SessionConfiguration.SESSION_HIGH_SPEED;
        } else if (mParameters.module == OneCamera.Module.VIDEO_HDR10) {
            sessionKey = OneCamera.STREAM_CONFIG_HDR10_VIDEO;
        } else if (mParameters.videoEisSupport) {
            sessionKey = OneCamera.STREAM_CONFIG_MODE_EIS;
        }
        List<OutputConfiguration> outputs = new ArrayList<>();
        for (Surface surface : mSurfaceManager.getSurfaces(mDeviceId)) {
            outputs.add(new OutputConfiguration(surface));
        }
        CaptureRequest.Builder builder = getBuilder();
        // The request passed along with the session key carries the module's fps range.
        builder.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, mParameters.fpsRange);
        CaptureRequest request = builder.build();
        if (DEBUG_WRITE_CAPTURE_DATA) {
            CaptureDataSerializer.toFile("Setup Session operatingMode:" + sessionKey, request,
                    "sPrc_" + mParameters.module + "_" + mDeviceId);
        }
        mDevice.createCaptureSessionWithSessionKey(null, outputs, sessionKey, request, callback,
                mCameraHandler);
    }

    @Override
    protected CaptureRequest.Builder getBuilder() throws CameraAccessException {
        // The session, preview and HFR AF-trigger requests built here all start from the record
        // template.
        return mDevice.createCaptureRequest(CameraDevice.TEMPLATE_RECORD);
    }

    @Override
    protected void resetAFMode() {
        mControlAFMode = CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO;
    }

    @Override
    protected void addBaselineCaptureKeysToRequest(CaptureRequest.Builder builder, boolean isCaptureRequest) {
        super.addBaselineCaptureKeysToRequest(builder, isCaptureRequest);
        // These keys are set after the base keys, so their values win wherever both set the same
        // key.
        builder.set(CaptureRequest.SCALER_CROP_REGION, mCropRegion);
        // Only the torch lights up a video; other flash settings leave it dark.
        addFlashToCaptureRequestBuilder(builder,
                mParameters.flash == OneCamera.Flash.TORCH ? OneCamera.Flash.TORCH : OneCamera.Flash.OFF);
        // Stabilisation follows videoEisSupport alone, whatever the module, so an HDR10 session on
        // a device with EIS support still asks for it.
        builder.set(CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE, mParameters.videoEisSupport
                ? CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE_ON
                : CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE_OFF);
        if (mParameters.module == OneCamera.Module.VIDEO_MANUAL) {
            applyManualParams(builder, isCaptureRequest);
        }
    }

    /** A high-speed session takes only the bursts it makes, so the trigger goes as one. */
    @Override
    protected void sendAutoFocusTriggerCaptureRequest(int cameraId) {
        if (mParameters == null || mParameters.module != OneCamera.Module.VIDEO_HFR) {
            super.sendAutoFocusTriggerCaptureRequest(cameraId);
            return;
        }
        // This uses the base class's repeatingPreview, not this class's override, and sends
        // nothing when it reports false.
        if (!super.repeatingPreview()) {
            return;
        }
        try {
            CaptureRequest.Builder builder = getBuilder();
            builder.addTarget(mSurfaceManager.getPreviewSurface(cameraId));
            addBaselineCaptureKeysToRequest(builder);
            builder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_START);
            builder.setTag(RequestTag.Type.PRE_CAPTURE);
            // A constrained high-speed session accepts only request lists made by
            // createHighSpeedRequestList, so even a single trigger is expanded into such a list.
            mCaptureSession.captureBurst(mCaptureSession.createHighSpeedRequestList(builder.build()),
                    mPreviewCallback, mCameraHandler);
        } catch (CameraAccessException | CameraCaptureSessionClosedException | IllegalStateException e) {
            Log.e(TAG, "Could not send AF trigger.", e);
        }
    }

    @Override
    public synchronized boolean repeatingPreview() {
        // The base check runs first; a false result returns false without building a request.
        if (!super.repeatingPreview()) {
            return false;
        }
        try {
            CaptureRequest.Builder builder = getBuilder();
            builder.addTarget(mSurfaceManager.getPreviewSurface(mDeviceId));
            // The analysis surface becomes a separate target only when analysis is needed and the
            // YUV preview is not.
            if (!mParameters.yuvPreviewNeeded && mParameters.yuvAnalyseNeeded) {
                builder.addTarget(mSurfaceManager.getYUVAnalyse(mDeviceId));
            }
            Surface videoSurface = mSurfaceManager.getVideoSurface(mDeviceId);
            // The recorder's surface joins only while recording and only when it exists, so
            // calling this again after the recording flag changes switches between preview and
            // record.
            if (mParameters.recording && videoSurface != null) {
                builder.addTarget(videoSurface);
            }
            builder.set(CaptureRequest.CONTROL_MODE, CaptureRequest.CONTROL_MODE_AUTO);
            addBaselineCaptureKeysToRequest(builder);
            applyAWBCCTAndAgain(builder);
            builder.setTag(RequestTag.Type.PREVIEW);
            CaptureRequest request = builder.build();
            if (DEBUG_WRITE_CAPTURE_DATA) {
                CaptureDataSerializer.toFile(mParameters.recording ? "Record" : "Video Preview", request,
                        "pPrc_" + mParameters.module + "_" + mDeviceId);
            }
            // VIDEO_HFR must repeat as a burst of high-speed requests; other modules repeat the
            // single request.
            if (mParameters.module == OneCamera.Module.VIDEO_HFR) {
                mCaptureSession.setRepeatingBurst(mCaptureSession.createHighSpeedRequestList(request),
                        mPreviewCallback, mCameraHandler);
            } else {
                mCaptureSession.setRepeatingRequest(request, mPreviewCallback, mCameraHandler);
            }
        } catch (IllegalStateException | CameraAccessException | CameraCaptureSessionClosedException ex) {
            Log.e(TAG, "Could not access camera setting up preview.", ex);
            // Any access, closed-session or state error is logged and reported to the caller as
            // false.
            return false;
        }
        return true;
    }
}

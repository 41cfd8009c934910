package com.syteza.camera.testing;

/*
 * Stand-in for the camera device (test side): Robolectric's device shadow makes every session a
 * plain one; a device that lists high-speed video configurations also opens constrained
 * high-speed sessions (SessionConfiguration.SESSION_HIGH_SPEED). Their outputs are checked
 * against the high-speed sizes, and their requests must be the bursts createHighSpeedRequestList
 * makes, as on a device (the framework's own session class does that). The plain session inside
 * answers the requests (ShadowAnsweringCaptureSession).
 */

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.impl.CameraCaptureSessionImpl;
import android.hardware.camera2.impl.CameraConstrainedHighSpeedCaptureSessionImpl;
import android.hardware.camera2.params.OutputConfiguration;
import android.hardware.camera2.params.SessionConfiguration;
import android.hardware.camera2.utils.SurfaceUtils;
import android.os.ConditionVariable;
import android.view.Surface;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraDeviceImpl;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@Implements(className = "android.hardware.camera2.impl.CameraDeviceImpl", isInAndroidSdk = false)
public class ShadowHighSpeedCameraDevice extends ShadowCameraDeviceImpl {
    @RealObject
    private CameraDevice mDevice;

    @Implementation
    @Override
    protected void createCaptureSession(SessionConfiguration config) throws CameraAccessException {
        if (config.getSessionType() != SessionConfiguration.SESSION_HIGH_SPEED) {
            super.createCaptureSession(config);
            return;
        }
        CameraCharacteristics characteristics = RuntimeEnvironment.getApplication()
                .getSystemService(CameraManager.class).getCameraCharacteristics(mDevice.getId());
        List<Surface> surfaces = new ArrayList<>();
        for (OutputConfiguration output : config.getOutputConfigurations()) {
            surfaces.add(output.getSurface());
        }
        SurfaceUtils.checkConstrainedHighSpeedSurfaces(surfaces, null,
                characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP));

        CameraCaptureSession plain = Shadow.newInstanceOf(CameraCaptureSessionImpl.class);
        ReflectionHelpers.setField(CameraCaptureSessionImpl.class, plain, "mStateCallback",
                config.getStateCallback());
        ReflectionHelpers.setField(CameraCaptureSessionImpl.class, plain, "mDeviceImpl", mDevice);
        CameraCaptureSession session =
                Shadow.newInstanceOf(CameraConstrainedHighSpeedCaptureSessionImpl.class);
        Class<?> type = CameraConstrainedHighSpeedCaptureSessionImpl.class;
        ReflectionHelpers.setField(type, session, "mSessionImpl", plain);
        ReflectionHelpers.setField(type, session, "mCharacteristics", characteristics);
        ReflectionHelpers.setField(type, session, "mInitialized", new ConditionVariable(true));
        config.getExecutor().execute(() -> config.getStateCallback().onConfigured(session));
    }
}

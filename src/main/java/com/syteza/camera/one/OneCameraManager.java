/*
 * Looks up cameras through the system camera2 CameraManager. findFirstCameraFacing prefers the
 * main camera that the device configuration names for a facing, provided the system actually lists
 * that id. Otherwise it scans the system list for the first camera of that facing. hasCameraFacing
 * is built on it, and getOneCameraCharacteristics wraps one camera's characteristics.
 */
package com.syteza.camera.one;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

import com.syteza.camera.app.CameraDeviceInfo;
import com.syteza.camera.device.CameraId;

/**
 * Which cameras the device has, and their characteristics.
 */
public class OneCameraManager {
    /**
     * A configured main id equal to this value is treated as unset.
     */
    private static final String INVALID_ID = "-1";

    private final CameraManager mCameraManager;

    public OneCameraManager(CameraManager cameraManager) {
        mCameraManager = cameraManager;
    }

    /**
     * The main camera of that facing as the device configuration names it, or else the first
     * camera the system lists with that facing; null when there is none.
     */
    public CameraId findFirstCameraFacing(OneCamera.Facing facing) {
        // Any access or argument failure ends the search with null, including one raised while
        // reading a single camera's facing partway through the scan.
        try {
            String[] ids = mCameraManager.getCameraIdList();
            String mainId = CameraDeviceInfo.getInstance().getMainId(facing);
            if (mainId != null && !INVALID_ID.equals(mainId)
                    && CameraDeviceInfo.getInstance().hasId(mainId, ids)) {
                return CameraId.from(mainId);
            }
            // Cameras are checked in system order. facingOf returns null for an external or
            // unknown facing, so such cameras never match.
            for (String id : ids) {
                if (facingOf(id) == facing) {
                    return CameraId.from(id);
                }
            }
        } catch (CameraAccessException | IllegalArgumentException e) {
            // No camera of that facing can be reached.
        }
        return null;
    }

    public boolean hasCameraFacing(OneCamera.Facing facing) {
        return findFirstCameraFacing(facing) != null;
    }

    public OneCameraCharacteristics getOneCameraCharacteristics(CameraId cameraId)
            throws OneCameraAccessException {
        try {
            return new OneCameraCharacteristics(
                    mCameraManager.getCameraCharacteristics(cameraId.getValue()));
        } catch (CameraAccessException | IllegalArgumentException e) {
            // Both camera2 failures are rethrown as the app's access exception, with the cause
            // kept.
            throw new OneCameraAccessException("Unable to get camera characteristics", e);
        }
    }

    private OneCamera.Facing facingOf(String id) throws CameraAccessException {
        Integer facing = mCameraManager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING);
        if (facing == null || facing == CameraCharacteristics.LENS_FACING_EXTERNAL) {
            return null;
        }
        return facing == CameraCharacteristics.LENS_FACING_FRONT ? OneCamera.Facing.FRONT : OneCamera.Facing.BACK;
    }
}

package com.syteza.camera

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Build
import com.syteza.camera.app.AppFeatures
import com.syteza.camera.app.CameraServicesImpl
import com.syteza.camera.developer.common.ApiHelper
import com.syteza.camera.developer.debug.Log
import com.syteza.camera.settings.Keys
import com.syteza.camera.settings.SettingsManager
import com.syteza.camera.ui.DialogHelper
import com.syteza.camera.util.LocationHelper

/**
 * PermissionsHelper handles checking and requesting permissions. It
 * requests the needed permissions. It also handles changing states in response to permissions
 * being granted or not.
 */
class PermissionHelper {

    companion object {
        private const val CRITICAL_PERMISSION_REQUEST_CODE = 1

        private const val OPTIONAL_PERMISSION_REQUEST_CODE = 2
        private val TAG = Log.Tag("PermissionsHelper")
    }

    private var mFlagHasCameraPermission = false
    private var mFlagHasReadStoragePermission = false
    private var mFlagHasWriteStoragePermission = false
    private var mFlagHasMicrophonePermission = false
    private var mFlagHasReadMediaImagePermission = false
    private var mNumCriticalPermissionsToRequest = 0
    private var mIsCriticalPermissionDenied = false
    private var mNumOptionalPermissionsToRequest = 0
    private var mShouldRequestCameraPermission = false
    private var mShouldRequestReadStoragePermission = false
    private var mShouldRequestWriteStoragePermission = false
    private var mShouldRequestMicrophonePermission = false
    private var mShouldRequestReadMediaImagePermission = false
    private var mShouldRequestLocationPermission = false
    private var mIndexPermissionRequestCamera = 0
    private var mIndexPermissionRequestReadStorage = 0
    private var mIndexPermissionRequestWriteStorage = 0
    private var mIndexPermissionRequestMicrophone = 0
    private var mIndexPermissionRequestReadMediaImage = 0
    private var mIndexPermissionRequestCoarseLocation = 0
    private var mIndexPermissionRequestFineLocation = 0
    private var mSettingsManager: SettingsManager = CameraServicesImpl.instance().settingsManager

    /**
     * Does the Activity have the critical permissions?
     *
     * @param activity the Activity to check
     * @return boolean indicates if the critical permissions are all availale
     */
    fun hasCriticalPermissions(activity: Activity, permissions: Array<String>): Boolean {
        var result = true
        for (permission in permissions) {
            result = result && (activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED)
        }
        return result
    }


    /**
     * Request critical permissions from the Activity
     *
     * @param activity the Activity to request the permissions from
     * @param dialogHelper which displays the dialog
     */
    fun requestCriticalPermissions(activity: Activity, dialogHelper: DialogHelper) {
        // Once a denial has been recorded, every later call shows the failure dialog and returns
        // without requesting again. Only buildCriticalPermissionsRequest clears the flag, and it
        // cannot be reached past this return.
        if (mIsCriticalPermissionDenied) {
            dialogHelper.handlePermissionsFailure(activity)
            return
        }

        if (activity.checkSelfPermission(Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            // Each increment reserves one slot in the array built by
            // buildCriticalPermissionsRequest. Counts add to whatever an earlier call left and go
            // back to zero only in resetPermissionIndex.
            mNumCriticalPermissionsToRequest++
            mShouldRequestCameraPermission = true
        } else {
            mFlagHasCameraPermission = true
        }

        if (activity.checkSelfPermission(Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            mNumCriticalPermissionsToRequest++
            mShouldRequestMicrophonePermission = true
        } else {
            mFlagHasMicrophonePermission = true
        }

        // Storage is skipped when the HLAB feature is supported and the device check is true, and
        // from API 33 on, where these permissions are always denied (READ_MEDIA_IMAGES replaces
        // them). This condition must match the one in buildCriticalPermissionsRequest, or the
        // counted slots and the filled slots diverge.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU && (!AppFeatures.supported(AppFeatures.Feature.HLAB_SUPPORT) || !ApiHelper.isTitansDrvOrHdpDevice())) {
            if (activity.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                mNumCriticalPermissionsToRequest++
                mShouldRequestReadStoragePermission = true
            } else {
                mFlagHasReadStoragePermission = true
            }

            if (activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                mNumCriticalPermissionsToRequest++
                mShouldRequestWriteStoragePermission = true
            } else {
                mFlagHasWriteStoragePermission = true
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && activity.checkSelfPermission(Manifest.permission.READ_MEDIA_IMAGES)
            != PackageManager.PERMISSION_GRANTED) {
            mNumCriticalPermissionsToRequest++
            mShouldRequestReadMediaImagePermission = true
        } else {
            mFlagHasReadMediaImagePermission = true
        }

        // When everything is already granted, no request is made and no result callback follows.
        if (mNumCriticalPermissionsToRequest != 0) {
            buildCriticalPermissionsRequest(activity)
        }
    }

    /**
     * Request optional permissions from the Activity
     *
     * @param activity the Activity to request the permissions from
     * @param dialogHelper which displays the dialog
     */
    fun requestOptionalPermissions(activity: Activity, dialogHelper: DialogHelper) {
        if (activity.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Coarse and fine location are asked for together as a pair, so two slots are
            // reserved.
            mNumOptionalPermissionsToRequest += 2
            mShouldRequestLocationPermission = true
        }

        if (mNumOptionalPermissionsToRequest != 0) {
            buildOptionalPermissionsRequest(activity)
        } else {
            // Location was already granted, so connect now. Otherwise connect waits for the grant
            // in onRequestPermissionsResult.
            LocationHelper.getInstance().connect()
        }
    }

    /**
     * Build the requestPermissions call for the critical permissions
     *
     * @param activity the Activity to request the permissions from
     */
    private fun buildCriticalPermissionsRequest(activity: Activity) {
        // Build the list of critical permissions
        var permissionIndex = 0
        // Slots are filled in a fixed order: camera, microphone, read storage, write storage,
        // media images. Each index is kept so the result handler reads the matching grantResults
        // entry. For example, with only microphone and media images missing, the array is
        // [RECORD_AUDIO, READ_MEDIA_IMAGES], with microphone at index 0 and media at index 1.
        val permissions = arrayOfNulls<String>(mNumCriticalPermissionsToRequest)
        // Each new request starts with no recorded denial.
        mIsCriticalPermissionDenied = false
        if (mShouldRequestCameraPermission) {
            permissions[permissionIndex] = Manifest.permission.CAMERA
            mIndexPermissionRequestCamera = permissionIndex
            permissionIndex++
        }
        if (mShouldRequestMicrophonePermission) {
            permissions[permissionIndex] = Manifest.permission.RECORD_AUDIO
            mIndexPermissionRequestMicrophone = permissionIndex
            permissionIndex++
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU && (!AppFeatures.supported(AppFeatures.Feature.HLAB_SUPPORT) || !ApiHelper.isTitansDrvOrHdpDevice())) {
            if (mShouldRequestReadStoragePermission) {
                permissions[permissionIndex] = Manifest.permission.READ_EXTERNAL_STORAGE
                mIndexPermissionRequestReadStorage = permissionIndex
                permissionIndex++
            }
            if (mShouldRequestWriteStoragePermission) {
                permissions[permissionIndex] = Manifest.permission.WRITE_EXTERNAL_STORAGE
                mIndexPermissionRequestWriteStorage = permissionIndex
                permissionIndex++
            }
        }
        // This is the last slot, so permissionIndex is not advanced.
        if (mShouldRequestReadMediaImagePermission) {
            permissions[permissionIndex] = Manifest.permission.READ_MEDIA_IMAGES
            mIndexPermissionRequestReadMediaImage = permissionIndex
        }
        Log.v(TAG, "requestPermissions critical count: $mNumCriticalPermissionsToRequest")
        try {
            // The request code tells the two request kinds apart in onRequestPermissionsResult. A
            // SecurityException is only logged, and the counts and indices set above stay until
            // resetPermissionIndex runs.
            activity.requestPermissions(permissions, CRITICAL_PERMISSION_REQUEST_CODE)
        } catch (e: SecurityException) {
            Log.e(TAG, "SecurityException caught, please check")
        }
    }

    /**
     * Build the requestPermissions call for the optional permissions
     *
     * @param activity the Activity to request the permissions from
     */
    private fun buildOptionalPermissionsRequest(activity: Activity) {
        // Build the list of permissions
        val permissions = arrayOfNulls<String>(mNumOptionalPermissionsToRequest)
        if (mShouldRequestLocationPermission) {
            // Coarse location always takes slot 0 and fine location slot 1, the two slots counted
            // in requestOptionalPermissions.
            permissions[0] = Manifest.permission.ACCESS_COARSE_LOCATION
            mIndexPermissionRequestCoarseLocation = 0
            permissions[1] = Manifest.permission.ACCESS_FINE_LOCATION
            mIndexPermissionRequestFineLocation = 1
        }

        Log.v(TAG, "requestPermissions, optional count: $mNumOptionalPermissionsToRequest")
        try {
            activity.requestPermissions(permissions, OPTIONAL_PERMISSION_REQUEST_CODE)
        } catch (e: SecurityException) {
            Log.e(TAG, "SecurityException caught, please check")
        }
    }

    /**
     * Handle the requestPermissions results
     *
     * @param activity -  the Activity to update
     * @param requestCode - the requsetCode parameter passed to requestPermissions
     * @param permissions - the String array of permissions fetched in the requestPermissions call
     * @param grantResults - the results of attempting to fetch the requested permissions
     * @param dialogHelper - used to display dialogs to the user
     */
    fun onRequestPermissionsResult(activity: Activity, requestCode: Int, permissions: Array<String>,
                                   grantResults: IntArray, dialogHelper: DialogHelper) {
        // An empty result array marks an interrupted request. Counts, indices and mShouldRequest
        // flags are cleared, and no permission flag or setting changes.
        if (grantResults.isEmpty()) {
            resetPermissionIndex()
            return
        }
        Log.v(TAG, "onPermissionsResult counts: ${permissions.size}:${grantResults.size}")
        when (requestCode) {
            CRITICAL_PERMISSION_REQUEST_CODE -> {
                // Only permissions that were asked for are checked, each at its recorded index.
                // Every denied permission calls handlePermissionsFailure on its own, so two
                // denials show it twice.
                if (mShouldRequestCameraPermission) {
                    if (grantResults[mIndexPermissionRequestCamera] == PackageManager.PERMISSION_GRANTED) {
                        mFlagHasCameraPermission = true
                    } else {
                        dialogHelper.handlePermissionsFailure(activity)
                        mIsCriticalPermissionDenied = true
                    }
                }

                if (mShouldRequestMicrophonePermission) {
                    if (grantResults[mIndexPermissionRequestMicrophone] == PackageManager.PERMISSION_GRANTED) {
                        mFlagHasMicrophonePermission = true
                    } else {
                        dialogHelper.handlePermissionsFailure(activity)
                        mIsCriticalPermissionDenied = true
                    }
                }

                if (mShouldRequestReadStoragePermission) {
                    if (grantResults[mIndexPermissionRequestReadStorage] == PackageManager.PERMISSION_GRANTED) {
                        mFlagHasReadStoragePermission = true
                    } else {
                        dialogHelper.handlePermissionsFailure(activity)
                        mIsCriticalPermissionDenied = true
                    }
                }

                if (mShouldRequestWriteStoragePermission) {
                    if (grantResults[mIndexPermissionRequestWriteStorage] == PackageManager.PERMISSION_GRANTED) {
                        mFlagHasWriteStoragePermission = true
                    } else {
                        dialogHelper.handlePermissionsFailure(activity)
                        mIsCriticalPermissionDenied = true
                    }
                }

                if (mShouldRequestReadMediaImagePermission) {
                    if (grantResults[mIndexPermissionRequestReadMediaImage]
                        == PackageManager.PERMISSION_GRANTED) {
                        mFlagHasReadMediaImagePermission = true
                    } else {
                        dialogHelper.handlePermissionsFailure(activity)
                        mIsCriticalPermissionDenied = true
                    }
                }

                // This only logs; nothing else depends on the result.
                if (mFlagHasCameraPermission && mFlagHasMicrophonePermission
                        && mFlagHasReadStoragePermission && mFlagHasWriteStoragePermission
                        && mFlagHasReadMediaImagePermission) {
                    Log.d(TAG, "All critical permissions granted")
                }
            }

            OPTIONAL_PERMISSION_REQUEST_CODE -> {
                // Location counts as granted if either coarse or fine is granted. The setting is
                // written either way, but the connection is made only on a grant.
                if (mShouldRequestLocationPermission) {
                    var isGranted = false
                    if ((grantResults[mIndexPermissionRequestCoarseLocation]
                            == PackageManager.PERMISSION_GRANTED) || (grantResults[mIndexPermissionRequestFineLocation]
                            == PackageManager.PERMISSION_GRANTED)
                    ) {
                        isGranted = true
                    }
                    Keys.setLocation(mSettingsManager, isGranted)
                    if (isGranted) {
                        LocationHelper.getInstance().connect()
                    }
                }
            }

            else -> Log.w(TAG, "unknown request code.")
        }
        // Counts, indices and mShouldRequest flags are cleared so the next request builds its
        // array from scratch.
        resetPermissionIndex()
    }

    /**
     * Clears request counts, slot indices and mShouldRequest flags. The permission flags and the
     * denial flag are left as they are.
     */
    private fun resetPermissionIndex() {
        mShouldRequestCameraPermission = false
        mShouldRequestMicrophonePermission = false
        mShouldRequestReadStoragePermission = false
        mShouldRequestWriteStoragePermission = false
        mShouldRequestReadMediaImagePermission = false
        mShouldRequestLocationPermission = false
        mNumCriticalPermissionsToRequest = 0
        mNumOptionalPermissionsToRequest = 0
        mIndexPermissionRequestCamera = 0
        mIndexPermissionRequestMicrophone = 0
        mIndexPermissionRequestCoarseLocation = 0
        mIndexPermissionRequestFineLocation = 0
        mIndexPermissionRequestReadStorage = 0
        mIndexPermissionRequestWriteStorage = 0
        mIndexPermissionRequestReadMediaImage = 0
    }
}

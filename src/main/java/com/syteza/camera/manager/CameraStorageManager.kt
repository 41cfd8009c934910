/*
 * Picks the storage volume the camera saves to, measures its free space, and tells a listener
 * about SD card mount or eject events and whether storage is usable. register must run first: it
 * creates the coroutine scope, installs the media receiver, reads the storage preference, points
 * Storage at the chosen DCIM folder and starts a check. Each mount or eject event repeats
 * updateStorage and the check. runAfterCheckAvailable stores the result in mAvailableBytes, which
 * maxAvailable reads. checkSDCardIsExists sets the shared SDCARD_PATH that the volume matching in
 * the other methods compares against.
 */
package com.syteza.camera.manager

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Environment
import android.os.StatFs
import android.os.storage.StorageManager

import com.syteza.camera.app.CameraServicesImpl
import com.syteza.camera.data.Storage
import com.syteza.camera.developer.debug.Log
import com.syteza.camera.util.AndroidServices

import java.io.File
import java.lang.reflect.InvocationTargetException
import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CameraStorageManager {
    /**
     * Fetched on first use and may be null, in which case the methods below return UNAVAILABLE or
     * false, or return without updating anything.
     */
    private val mStorageManager: StorageManager? by lazy {
        AndroidServices.instance().provideStorageManager()
    }

    var mMainScope: CoroutineScope? = null
    var mStorageCallback: StorageCallback? = null
    /**
     * True only when the stored preference value is 1; the SD card is then used only while
     * isExternalStorageExists also holds.
     */
    var mIsExtStoragePath = false

    interface StorageCallback {
        fun onSDCardMounted()
        fun onSDCardUnMounted()
        fun onStorageAvailable()
        /**
         * Receives one of the negative codes PREPARING, UNAVAILABLE, UNKNOWN_SIZE or LOW_MEMORY.
         */
        fun onStorageUnAvailable(message: Long)
    }

    fun register(context: Context, storageCallback: StorageCallback?) {
        // The scope must exist before runAfterCheckAvailable below, because a null scope makes
        // that call do nothing.
        mMainScope = MainScope()
        val filter = IntentFilter(Intent.ACTION_MEDIA_MOUNTED)
        filter.addAction(Intent.ACTION_MEDIA_EJECT)
        // Media intents carry a file URI for the volume, and a filter without a matching data
        // scheme would not receive them.
        filter.addDataScheme("file")
        filter.priority = 1000
        context.registerReceiver(mStorageBroadcastReceiver, filter)
        mStorageCallback = storageCallback
        mIsExtStoragePath = CameraServicesImpl.instance().getSettingsManager()
            .getInteger("default_scope", "pref_storage_select_key") == 1
        updateStorage()
        runAfterCheckAvailable(null)
    }

    fun unregister(context: Context) {
        // Android throws IllegalArgumentException if the receiver is not currently registered, so
        // this must pair with an earlier register.
        context.unregisterReceiver(mStorageBroadcastReceiver)
        mStorageCallback = null
        // Cancelling makes isActive false in any running check, so its runnables and callbacks are
        // skipped.
        mMainScope?.cancel()
        mMainScope = null
    }

    private val mStorageBroadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                Intent.ACTION_MEDIA_MOUNTED -> {
                    mStorageCallback?.onSDCardMounted()
                    updateStorage()
                    // A recheck always runs, so the result and the callbacks follow the newly
                    // mounted card.
                    runAfterCheckAvailable(null)
                }
                Intent.ACTION_MEDIA_EJECT -> {
                    mStorageCallback?.onSDCardUnMounted()
                    updateStorage()
                    // Same rule as for a mount: a recheck always runs.
                    runAfterCheckAvailable(null)
                }
                else -> {
                    Log.d(
                        TAG,
                        "mStorageBroadcastReceiver:" + intent.action
                    )
                }
            }
        }
    }

    /**
     * Starts at -1, equal to UNAVAILABLE, until the first check finishes.
     */
    var mAvailableBytes: Long = -1

    @JvmOverloads
    fun runAfterCheckAvailable(runnable: Runnable?, failRunnable: Runnable? = null) {
        // Before register or after unregister the scope is null, so neither runnable runs and no
        // callback fires.
        mMainScope?.launch(Dispatchers.Main) {
            try {
                // The && order matters: ext is true only after isExternalStorageExists has
                // refreshed SDCARD_PATH, which getAvailableSpace then matches against.
                val ext = mIsExtStoragePath && isExternalStorageExists
                mAvailableBytes = getAvailableSpace(ext)
            } catch (e: CancellationException) {
                // mAvailableBytes keeps its previous value here, and the isActive test below then
                // skips all callbacks.
                Log.i(TAG, "CancellationException")
            }
            if (isActive) {
                // Special values mark the storage as not usable:
                // PREPARING, UNAVAILABLE, UNKNOWN_SIZE and LOW_MEMORY.
                if (mAvailableBytes == PREPARING ||
                    mAvailableBytes == UNAVAILABLE ||
                    mAvailableBytes == UNKNOWN_SIZE ||
                    mAvailableBytes == LOW_MEMORY
                ) {
                    // The passed runnable runs before the listener is told, and the same order
                    // applies in the success branch.
                    failRunnable?.run()
                    mStorageCallback?.onStorageUnAvailable(mAvailableBytes)
                } else {
                    runnable?.run()
                    mStorageCallback?.onStorageAvailable()
                }
            }
        }
    }

    /**
     * With 200 MiB free, 209715200 minus 52428800 gives 157286400 bytes. If a failure code is
     * stored, the result is negative, for example LOW_MEMORY gives -52428804.
     */
    val maxAvailable: Long get() = mAvailableBytes - LOW_STORAGE_THRESHOLD_BYTES

    /**
     * Only the first volume that matches counts: a removable volume at SDCARD_PATH when ext is
     * true, otherwise an emulated one. If none matches, the result stays UNAVAILABLE.
     */
    suspend fun getAvailableSpace(ext: Boolean): Long = withContext(Dispatchers.IO) {
        var bytes: Long = UNAVAILABLE
        val storageVolumes = mStorageManager?.storageVolumes ?: return@withContext UNAVAILABLE
        for (storageVolume in storageVolumes) {
            if ((ext && storageVolume.isRemovable && storageVolume.directory?.path == SDCARD_PATH)
                || (!ext && storageVolume.isEmulated)
            ) {
                when (storageVolume.state) {
                    Environment.MEDIA_MOUNTED -> {
                        // Preset so that a null directory or a failing StatFs leaves UNKNOWN_SIZE
                        // as the result.
                        bytes = UNKNOWN_SIZE
                        storageVolume.directory?.let {
                            try {
                                val stats = StatFs(it.path)
                                // Free space equal to the 52428800-byte threshold already counts
                                // as LOW_MEMORY.
                                bytes = if (stats.availableBytes <= LOW_STORAGE_THRESHOLD_BYTES) {
                                    LOW_MEMORY
                                } else stats.availableBytes
                            } catch (ex: Exception) {
                                // keep UNKNOWN_SIZE when the volume can't be queried
                            }
                        }
                    }
                    Environment.MEDIA_CHECKING -> bytes = PREPARING
                    else -> {
                        bytes = UNAVAILABLE
                    }
                }
                break
            }
        }
        return@withContext bytes
    }

    /**
     * Sends either the SD card's DCIM folder or DEFAULT_DCIM to Storage; when the volume list is
     * null, Storage is not updated at all.
     */
    fun updateStorage() {
        val storageVolumes = mStorageManager?.storageVolumes ?: return
        if (mIsExtStoragePath && isExternalStorageExists) {
            for (storageVolume in storageVolumes) {
                if (storageVolume.isRemovable
                    && storageVolume.directory?.path == SDCARD_PATH
                    && storageVolume.state == Environment.MEDIA_MOUNTED
                ) {
                    storageVolume.directory?.let {
                        val sdCardDir = "${it.path}/${Environment.DIRECTORY_DCIM}"
                        val path = it.path
                        val sdCard = path.split("/").toTypedArray()
                        // The volume name is the last path segment in lower case, for example
                        // /storage/ABCD-1234 gives abcd-1234 and the folder
                        // /storage/ABCD-1234/DCIM.
                        Storage.updateStorage(sdCardDir, sdCard[sdCard.size - 1].lowercase())
                        return
                    }
                }
            }
        }
        // Reached when the preference is off, no card is present, or the matching card is not
        // mounted.
        Storage.updateStorage(DEFAULT_DCIM, null)
    }

    /**
     * A card still in MEDIA_CHECKING counts as present, so the check then reports PREPARING for
     * it.
     */
    val isExternalStorageExists: Boolean get() {
        val storageVolumes = mStorageManager?.storageVolumes ?: return false
        // Runs first so that SDCARD_PATH is current before the loop compares volume paths with it.
        if (!checkSDCardIsExists()) return false
        for (storageVolume in storageVolumes) {
            if (storageVolume.isRemovable
                && storageVolume.directory?.path == SDCARD_PATH
                && (storageVolume.state == Environment.MEDIA_MOUNTED
                        || storageVolume.state == Environment.MEDIA_CHECKING)
            ) {
                return true
            }
        }
        return false
    }

    // to detect whether sd card is inserted or not
    // uses the hidden VolumeInfo & DiskInfo classes via reflection
    fun checkSDCardIsExists(): Boolean {
        // Returns true for the first volume whose disk reports isSd and stores that volume's path
        // in SDCARD_PATH, leaving the old value when the path is null. A reflection failure
        // returns false without touching SDCARD_PATH.
        try {
            val volumeInfoClass = Class.forName("android.os.storage.VolumeInfo")
            val diskInfoClass = Class.forName("android.os.storage.DiskInfo")
            val getVolumes = mStorageManager?.javaClass?.getMethod("getVolumes")
            val getDisks = volumeInfoClass.getMethod("getDisk")
            val getPath = volumeInfoClass.getMethod("getPath")
            val isSd = diskInfoClass.getMethod("isSd")
            // A null storage manager or a result that is not a List gives false.
            val volumeList = getVolumes?.invoke(mStorageManager) as? List<*> ?: return false
            for (i in 0 until volumeList.size) {
                val volume = volumeList[i]
                val disk = getDisks.invoke(volume)
                if (disk != null) {
                    val isSdcard = isSd.invoke(disk) as Boolean
                    if (isSdcard) { // volume is sd card
                        if (getPath.invoke(volume) != null) { // path may be null
                            val path = getPath.invoke(volume) as File
                            SDCARD_PATH = path.path
                        }
                        return true
                    }
                }
            }
        } catch (e: ClassNotFoundException) {
            Log.d(
                TAG,
                "checkSDCardIsExists reflection exception: ClassNotFoundException"
            )
            return false
        } catch (e: InvocationTargetException) {
            Log.d(
                TAG,
                "checkSDCardIsExists reflection exception: InvocationTargetException"
            )
            return false
        } catch (e: NoSuchMethodException) {
            Log.d(
                TAG,
                "checkSDCardIsExists reflection exception: NoSuchMethodException"
            )
            return false
        } catch (e: IllegalAccessException) {
            Log.d(
                TAG,
                "checkSDCardIsExists reflection exception: IllegalAccessException"
            )
            return false
        }
        // Clearing the path when no SD disk is found makes every later SDCARD_PATH comparison
        // fail.
        SDCARD_PATH = null
        return false
    }

    companion object {
        val TAG = Log.Tag("CameraStorageManager")
        const val DEBUG = false

        /**
         * Shared by all instances and written only by checkSDCardIsExists.
         */
        var SDCARD_PATH: String? = null
        /**
         * Computed once, when the companion object is first initialised.
         */
        val DEFAULT_DCIM = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString()

        const val LOW_STORAGE_THRESHOLD_BYTES = 50 * 1024 * 1024

        /**
         * Default Failure Value
         */
        const val PREPARING = -2L
        const val UNAVAILABLE = -1L
        const val UNKNOWN_SIZE = -3L
        const val LOW_MEMORY = -4L
    }
}

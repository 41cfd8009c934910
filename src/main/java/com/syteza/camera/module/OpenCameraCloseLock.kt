/*
 * Holds three process-wide fair semaphores of one permit each, for the main camera, the auxiliary
 * camera and the recorder. Other code acquires them, and the release methods here give the permits
 * back. A release method only adds a permit when none is available, so a semaphore never holds
 * more than one permit even if it is released twice. release() frees all three in a fixed order.
 */
package com.syteza.camera.module

import com.syteza.camera.developer.debug.Log
import java.util.concurrent.Semaphore

object OpenCameraCloseLock {

    private val TAG = Log.Tag("OpenCameraCloseLock")

    /**
     * Fair mode hands the permit to waiting threads in the order they arrived.
     */
    val mainCamera = Semaphore(1, true)

    val auxCamera = Semaphore(1, true)

    val recorder = Semaphore(1, true)

    fun release() {
        Log.i(TAG, "OpenCameraCloseLock release")
        releaseMainCameraLock()
        releaseAuxCameraLock()
        releaseRecorderLock()
    }

    fun isMainCameraLocked(): Boolean {
        // Zero permits means the lock is currently held by someone.
        return mainCamera.availablePermits() == 0
    }

    fun isAuxCameraLocked(): Boolean {
        return auxCamera.availablePermits() == 0
    }

    @Synchronized
    fun releaseMainCameraLock() {
        Log.i(TAG, "releaseMainCameraLock:" + mainCamera.availablePermits())
        if (mainCamera.availablePermits() == 0) {
            Log.i(TAG, "release mainCamera")
            mainCamera.release()
        }
    }

    @Synchronized
    fun releaseAuxCameraLock() {
        Log.i(TAG, "releaseAuxCameraLock:" + auxCamera.availablePermits())
        if (auxCamera.availablePermits() == 0) {
            Log.i(TAG, "release auxCamera")
            auxCamera.release()
        }
    }

    @Synchronized
    fun releaseRecorderLock() {
        Log.d(TAG, "releaseRecorderLock:" + recorder.availablePermits())
        if (recorder.availablePermits() == 0) {
            Log.i(TAG, "release recorder")
            recorder.release()
        }
    }
}

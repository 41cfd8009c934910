/*
 * Runs camera open and close work on its own background looper thread, one task at a time. Call
 * start before execute; execute and stop do nothing while the handler is null. Each execute first
 * drops any task still waiting in the queue, so only the newest posted task is left to run.
 */
package com.syteza.camera.async

import android.os.Handler
import android.os.HandlerThread
import android.util.LogPrinter
import com.syteza.camera.developer.debug.Log

class CameraOpenCloseThread {

    private var mThread: HandlerThread? = null
    private var mHandler: Handler? = null

    private val mLogPrinter = LogPrinter(2, "OpenCloseHandler")
    private var DEBUG = false

    fun start(){
        Log.d(TAG, "start")
        mThread = HandlerThread("CameraOpenCloseThread")
        mThread?.start()
        // HandlerThread.getLooper blocks until the new thread has prepared its looper, so the
        // handler is ready when start returns.
        val looper = mThread?.looper
        if (looper != null){
            mHandler = Handler(looper)
        }
    }

    fun execute(runnable: Runnable){
        if (DEBUG){
            Log.d(TAG, "execute")
            mThread?.looper?.setMessageLogging(mLogPrinter)
        }
        // Only tasks still waiting in the queue are dropped; a task that is already running is not
        // interrupted.
        mHandler?.removeCallbacksAndMessages(null)
        mHandler?.post(runnable)
    }

    fun stop(){
        Log.d(TAG, "stop")
        mHandler?.removeCallbacksAndMessages(null)
        // The queue was just emptied, so quitSafely has no pending work left to run before the
        // looper exits.
        mThread?.quitSafely()
        mHandler = null
        mThread = null
    }

    companion object{
        @JvmField
        val TAG = Log.Tag("CameraOpenCloseThread")
    }
}

/*
 * Connects to an external voice-recognition service through its bound binder interface and, when a
 * recognised phrase matches one of three fixed capture commands, posts a caller-supplied runnable
 * to a caller-supplied handler. Callers get the shared instance from getInstance, call init to
 * start, bind and store the handler and runnable, and later call destroy to cancel, stop, unbind
 * and clear the shared instance. The connection callback registers the result listener and starts
 * recognition unless destroy has already run. The handler and runnable fields are volatile because
 * recognition results can arrive on a binder thread while init and destroy write them.
 */
package com.syteza.camera.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;

import com.lenovo.ovr.IVRCallback;
import com.lenovo.ovr.IVRService;
import com.syteza.camera.developer.debug.Log;

public class VoiceCaptureHelper {
    private static final Log.Tag TAG = new Log.Tag("VoiceCaptureHelper");

    public static final String LE_VOICE_PACKAGE_NAME = "com.lenovo.menu_assistant";

    /**
     * Shared instance created lazily by getInstance; destroy sets it back to null, so the next
     * getInstance builds a fresh helper.
     */
    private static VoiceCaptureHelper mInstance;

    /**
     * The three phrases accepted as a capture command, compared with case ignored in onResult.
     */
    private static final String CAPTURE_CMD_QIEZI = "茄 子";
    private static final String CAPTURE_CMD_QUEZI = "确 子";
    private static final String CAPTURE_CMD_PAIZHAO = "拍 照";

    private volatile Handler mMainHandler;
    private volatile Runnable mTakePhotoRunnable;

    private IVRService mBinder;

    /**
     * Set by destroy so that a connection completing after destroy neither registers the listener
     * nor starts recognition.
     */
    private boolean mHelperDestroyed;

    private final IVRCallback mCallback = new IVRCallback.Stub() {
        @Override
        public void onResult(String s) {
            Log.i(TAG, "onResult(): " + s);
            // Only a full result that equals one of the three phrases triggers a capture; any
            // other text is just logged.
            if (s.equalsIgnoreCase(CAPTURE_CMD_QIEZI) || s.equalsIgnoreCase(CAPTURE_CMD_QUEZI)
                    || s.equalsIgnoreCase(CAPTURE_CMD_PAIZHAO)) {
                // Both fields are read into locals once, so a destroy that clears them between the
                // null check and the post cannot pass null to post.
                Handler handler = mMainHandler;
                Runnable runnable = mTakePhotoRunnable;
                if (handler != null && runnable != null) {
                    handler.post(runnable);
                }
            }
        }

        @Override
        public void onPartialResult(String s) {
        }

        @Override
        public void onError(int errno) {
            Log.e(TAG, "onError(): " + errno);
        }
    };

    private final ServiceConnection mConnection;

    public VoiceCaptureHelper() {
        this.mConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                Log.d(TAG, "onServiceConnected()");
                // The binder is stored before the destroyed check, so destroy can still call stop
                // on it later.
                mBinder = IVRService.Stub.asInterface(iBinder);
                if (mHelperDestroyed) {
                    return;
                }
                try {
                    // The listener is registered before start so that results produced once
                    // recognition begins have a callback to reach.
                    mBinder.registerVRListener(mCallback);
                    mBinder.start();
                } catch (RemoteException remoteException) {
                    Log.e(TAG, remoteException.getMessage());
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                Log.i(TAG, "onServiceDisconnected()");
                try {
                    mBinder.unregisterVRListener(mCallback);
                } catch (RemoteException remoteException) {
                    Log.e(TAG, remoteException.getMessage());
                }
            }
        };
    }

    /**
     * Returns the existing helper or creates one; the constructor only prepares the connection,
     * and nothing binds until init.
     */
    public static VoiceCaptureHelper getInstance() {
        if (mInstance == null) {
            mInstance = new VoiceCaptureHelper();
        }
        return mInstance;
    }

    public void init(Context context, Handler handler, Runnable runnable) {
        Intent intent = new Intent();
        intent.setAction("com.lenovo.menu_assistant.OVR_SERVICE");
        intent.setComponent(new ComponentName("com.lenovo.menu_assistant", "com.lenovo.menu_assistant.ovr.OvrService"));
        // The service is started as a foreground service, then the calling thread blocks for one
        // second before binding.
        context.startForegroundService(intent);
        try {
            Thread.sleep(1000L);
        } catch (InterruptedException interruptedException) {
            Log.e(TAG, interruptedException.getMessage());
        }
        // BIND_AUTO_CREATE creates the service if it is not running; the connection is reported
        // later through mConnection.
        context.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        mTakePhotoRunnable = runnable;
        mMainHandler = handler;
        // Cleared so a helper that is initialised again after destroy registers and starts when it
        // connects.
        mHelperDestroyed = false;
    }

    public void destroy(Context context) {
        if (mMainHandler != null) {
            // Drops a capture that was posted but has not run yet.
            mMainHandler.removeCallbacks(mTakePhotoRunnable);
        }
        try {
            // mBinder is still null if the service never connected, in which case there is nothing
            // to stop.
            if (mBinder != null)
                mBinder.stop();
        } catch (RemoteException e) {
            Log.e(TAG, e.getMessage());
        }
        try {
            // unbindService throws IllegalArgumentException for a connection that is not bound;
            // catching it lets the fields below be cleared anyway.
            context.unbindService(mConnection);

            Intent intent = new Intent();
            intent.setAction("com.lenovo.menu_assistant.OVR_SERVICE");
            intent.setComponent(new ComponentName("com.lenovo.menu_assistant", "com.lenovo.menu_assistant.ovr.OvrService"));
            context.stopService(intent);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, e.getMessage());
        }

        mMainHandler = null;
        mTakePhotoRunnable = null;
        // This object keeps mHelperDestroyed true, while getInstance will hand out a new helper.
        mInstance = null;
        mHelperDestroyed = true;
    }
}

/*
 * Manages the binding to the com.syteza.ai.aiservice service and every call made through it.
 * bindToAIManagerervice starts the bind, the mConn callbacks store the binder proxy and move
 * mState, and each public call checks mState before touching the proxy. A single binder stub is
 * registered with the service and relays status changes to whichever LLMStatusCallback is stored
 * at that moment. Unregistering has to come before unBindtoAIManagerService, because unbinding
 * resets the state that unregistering requires.
 */
package com.syteza.ai.aiservice.sdklite;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import java.lang.ref.WeakReference;

public class AIManagerServiceHelper {
    private static final String TAG = "AIManagerServiceHelper";

    /**
     * Moved by bind results and by mConn; the status calls go through only in CONNECTED.
     */
    enum ServiceState {
        /* NOT INIT*/
        UNKNOWN,

        /* SUCCESSFULLY BOUND */
        CONNECTED,

        /* SERVICE DISCONNECTED FROM CRASH */
        DISCONNECTED,

        /* BIND REQUEST FAILED */
        ERROR,
    }

    private IAIManagerService mAIManagerService = null;

    private ServiceState mState = ServiceState.UNKNOWN;

    private WeakReference<Context> mContextWeakReference;

    private AIManagerCallback mAIManagerCallback;

    /**
     * volatile because the stub reads it on a binder thread while register and unregister write it
     * from the caller's thread.
     */
    private volatile LLMStatusCallback mLLMStatusCallback = null;

    public AIManagerServiceHelper(WeakReference<Context> contextWeakReference,
                                  AIManagerCallback aiManagerCallback) {
        mContextWeakReference = contextWeakReference;
        mAIManagerCallback = aiManagerCallback;
    }

    private Context getContext() {
        return mContextWeakReference != null ? mContextWeakReference.get() : null;
    }

    public void bindToAIManagerervice(Context context){
        // A lost (DISCONNECTED) or failed binding is attempted again; only a live connection
        // returns early.
        if (mAIManagerService != null && mState == ServiceState.CONNECTED) {
            Log.d(TAG, "bindToAIManagerervice:: service has been bound");
            return;
        }

        Log.d(TAG, "bindToAIManagerervice BEGIN");
        boolean isConnected =
                context.bindService(
                        getIntent(),
                        mConn,
                        1);
        Log.d(TAG, "bindToAIManagerervice END :" + isConnected);
        if (!isConnected) {
            mState = ServiceState.ERROR;
        }
    }


    public void unBindtoAIManagerService(Context context) {
        // Unbinds from CONNECTED or DISCONNECTED. After a failed bind, unbindService is not
        // called here.
        if (mState != ServiceState.CONNECTED && mState != ServiceState.DISCONNECTED) {
            Log.d(TAG, "unBindtoAIManagerService:: service not bind");
            return;
        }

        Log.d(TAG, "unBindtoAIManagerService BEGIN");
        context.unbindService(mConn);
        mState = ServiceState.UNKNOWN;
        // With the app callback cleared, no connect or disconnect notice is delivered after
        // unbinding.
        mAIManagerCallback = null;
        Log.d(TAG, "unBindtoAIManagerService END");
    }

    public void registerLLMStatusStubCallback(LLMStatusCallback llmStatusStubCallback) {
        if (mState != ServiceState.CONNECTED) {
            Log.d(TAG, "registerLLMStatusStubCallback:: service not bind");
            return;
        }
        mLLMStatusCallback = llmStatusStubCallback;
        if (mAIManagerService != null) {
            try {
                // Sends the shared stub rather than the app callback, so replacing the app
                // callback later needs no new remote registration.
                mAIManagerService.registerLocalLLMStatus(mLLMStatusStubCallback);
            } catch (RemoteException e) {
                Log.d(TAG, "registerLLMStatusStubCallback fail");
            }
        }
    }

    public void unregisterLLMStatusStubCallback() {
        if (mState != ServiceState.CONNECTED) {
            Log.d(TAG, "unregisterLLMStatusStubCallback:: service not bind");
            return;
        }
        mLLMStatusCallback = null;
        try {
            mAIManagerService.unregisterLocalLLMStatus(mLLMStatusStubCallback);
        } catch (RemoteException e) {
            Log.d(TAG, "unregisterLLMStatusStubCallback fail");
        }
    }

    public int getLocalLLMStatus() {
        if (mState != ServiceState.CONNECTED) {
            Log.d(TAG, "getLocalLLMStatus:: service not bind");
            // Both a missing connection and a remote failure return 0.
            return 0;
        }
        try {
            return mAIManagerService.getLocalLLMStatus();
        } catch (RemoteException e) {
            Log.d(TAG, "getLocalLLMStatus fail");
            return 0;
        }
    }

    private ServiceConnection mConn =
            new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    Log.d(TAG,"bindToAIService onServiceConnected");
                    mAIManagerService = IAIManagerService.Stub.asInterface(service);
                    // Set before the app callback runs, so calls made from inside
                    // onServiceConnected pass the CONNECTED check.
                    mState = ServiceState.CONNECTED;
                    if (mAIManagerCallback != null) {
                        mAIManagerCallback.onServiceConnected();
                    } else {
                        Log.w(
                                TAG,
                                "mAIManagerCallback set to null already, please check");
                    }
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    Log.d(TAG, "bindToAIService onServiceDisconnected");
                    // From CONNECTED the proxy is kept and only the state changes; the system
                    // keeps the binding and calls onServiceConnected again when the service
                    // returns, which replaces the proxy.
                    if (mState == ServiceState.CONNECTED) {
                        mState = ServiceState.DISCONNECTED;
                    } else {
                        mState = ServiceState.DISCONNECTED;
                        mAIManagerService = null;
                    }
                    if (mAIManagerCallback != null) {
                        mAIManagerCallback.onServiceDisconnect();
                        // The notice fires once: clearing the callback here means a later
                        // reconnection only logs the warning above.
                        mAIManagerCallback = null;
                    }
                }
            };

    private Intent getIntent() {
        Intent i = new Intent();
        // This is an explicit component in package com.syteza.ai.aiservice. Supported() checks a
        // different package, com.syteza.ai.aiservice.aigc.
        i.setComponent(new ComponentName("com.syteza.ai.aiservice", "com.syteza.ai.aiservice.AIManagerService"));
        return i;
    }

    private ILLMStatusCallback mLLMStatusStubCallback =  new ILLMStatusCallback.Stub() {
        @Override
        public void onLocalLLMStatusChange(int localLLMStatus) throws RemoteException {
            // Read once into a local, so an unregister that nulls the field cannot cause a null
            // call between the check and the call.
            LLMStatusCallback callback = mLLMStatusCallback;
            if (callback != null) {
                callback.onLocalLLMStatusChange(localLLMStatus);
            }
        }
    };
}

/*
 * Binds to an engine service in another package and exchanges string messages with it through
 * ILOEngine, building and parsing them with EngineMsg. bindService starts the connection.
 * onServiceConnected then registers mLenovoOneEngineCallback and queries the connection status.
 * Pushed messages arrive on that callback and are replayed on the activity's UI thread. An empty
 * or "disconnected" status asks the engine to show its device list. unbindService clears the weak
 * activity reference, after which bindService does nothing.
 */
package com.syteza.camera.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.syteza.camera.developer.debug.Log;
import com.syteza.wifip2p.ILOEngine;
import com.syteza.wifip2p.ILOEngineCallback;

import java.lang.ref.WeakReference;

public class LenovoOneHelper {
    private static final Log.Tag TAG = new Log.Tag("LenovoOneHelper");

    /**
     * Held weakly so the helper does not keep the activity alive; each use checks whether it has
     * been collected and, if so, stops with a warning.
     */
    private final WeakReference<Activity> mActivityWeakReference;
    /**
     * Null until the service connects, and again after a disconnect or unbindService; most methods
     * return early while it is null.
     */
    private ILOEngine mLenovoOneEngine;
    /**
     * Records bindService's result; only unbindService reads it. A service disconnect leaves it
     * unchanged.
     */
    private boolean mBound;
    private final OnMessageListener mMessageListener;

    public LenovoOneHelper(WeakReference<Activity> activityWeakReference, OnMessageListener listener) {
        mActivityWeakReference = activityWeakReference;
        mMessageListener = listener;
    }

    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            try {
                Log.e(TAG, "ILOEngine  onServiceConnected");
                // Registers the callback first, then queries the status; the query now finds the
                // engine set and does not rebind.
                mLenovoOneEngine = ILOEngine.Stub.asInterface(service);
                if (mLenovoOneEngine != null) {
                    mLenovoOneEngine.registerMessageCallback(mLenovoOneEngineCallback);
                    getConnectStatus();
                }
            } catch (Exception e) {
                Log.e(TAG, "mServiceConnection  Exception: " + e.getMessage());
                Log.e(TAG, e.getMessage());
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            mLenovoOneEngine = null;
        }
    };

    /**
     * Synchronous status query. When unconnected, it only starts binding and returns; the query
     * then reruns from onServiceConnected. A null reply ends it quietly. Otherwise it requests the
     * device list for an empty or "disconnected" status and passes the parsed reply to the
     * listener either way.
     */
    public void getConnectStatus() {
        if (mLenovoOneEngine == null) {
            bindService();
            return;
        }
        try {
            EngineMsg engineMsg = new EngineMsg("msg_request",
                    "get_connect_status",
                    "");
            String result = mLenovoOneEngine.sendMessage(engineMsg.toString());
            Log.d(TAG, "requestConnectStatus: result=" + result);
            if (result == null) {
                return;
            }
            EngineMsg msg = new EngineMsg(result);
            String dataStr = msg.getExtraState();
            Log.e(TAG, "getConnectStatus  " + dataStr);
            if (TextUtils.isEmpty(dataStr) || dataStr.equals("disconnected")) {//unconnected
                showDeviceList();
            }
            if (mMessageListener != null) {
                mMessageListener.onMessageReceived(msg);
            }
        } catch (RemoteException e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Sends the same request as getConnectStatus but never binds, shows no list and notifies
     * nobody. No engine, a null reply, an empty or "disconnected" status and a remote failure all
     * give false.
     */
    public boolean isConnected(){
        if (mLenovoOneEngine == null) {
            return false;
        }
        try {
            EngineMsg engineMsg = new EngineMsg("msg_request",
                    "get_connect_status",
                    "");
            String result = mLenovoOneEngine.sendMessage(engineMsg.toString());
            Log.d(TAG, "requestConnectStatus: result=" + result);
            if (result == null) {
                return false;
            }
            EngineMsg msg = new EngineMsg(result);
            String dataStr = msg.getExtraState();
            Log.e(TAG, "getConnectStatus  " + dataStr);
            if (TextUtils.isEmpty(dataStr) || dataStr.equals("disconnected")) {//unconnected
                return false;
            } else {
                return true;
            }
        } catch (RemoteException e) {
            Log.e(TAG, "Remote Exception unConnected", e);
            return false;
        }

    }

    /**
     * Passes the raw request through unchanged; null means either no engine or a remote failure,
     * and callers cannot tell which.
     */
    public String sendMessage(String request) {
        if (mLenovoOneEngine == null) {
            return null;
        }
        try {
            return mLenovoOneEngine.sendMessage(request);
        } catch (RemoteException e) {
            Log.e(TAG, e.getMessage());
        }
        return null;
    }

    /**
     * The service is named by package and class, and BIND_AUTO_CREATE lets the system create it if
     * it is not running.
     */
    public void bindService() {
        Intent intent = new Intent();
        intent.setClassName("com.syteza.wifip2p", "com.syteza.wifip2p.LenovoOneEngineService");
        Activity activity = mActivityWeakReference.get();
        if (activity == null) {
            Log.w(TAG, "WeakReference has been recycled, please check");
            return;
        }
        mBound = activity.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Unregisters the callback before unbinding so the engine stops calling this object. A
     * collected activity returns before the engine or weak reference is cleared. A remote failure
     * while unregistering skips the unbind, but the weak reference is still cleared.
     */
    public void unbindService() {
        try {
            if (mLenovoOneEngine != null) {
                mLenovoOneEngine.unregisterMessageCallback(mLenovoOneEngineCallback);
            }
            if (mBound) {
                Activity activity = mActivityWeakReference.get();
                if (activity == null) {
                    Log.w(TAG, "WeakReference has been recycled, please check");
                    return;
                }
                activity.unbindService(mServiceConnection);
                mBound = false;
            }
            mLenovoOneEngine = null;
        } catch (RemoteException ignore) {
        }
        mActivityWeakReference.clear();
    }

    /**
     * The engine calls this on a binder thread, so the work is posted to the activity's UI thread.
     * Every message reaches the listener first; only get_connect_status responses then show or
     * hide the device list.
     */
    private final ILOEngineCallback mLenovoOneEngineCallback = new ILOEngineCallback.Stub() {
        @Override
        public void onMessageReceived(String message) {
            Log.d(TAG, "onMessageReceived: " + message);
            Activity activity = mActivityWeakReference.get();
            if (activity == null) {
                Log.w(TAG, "WeakReference has been recycled, please check");
                return;
            }
            activity.runOnUiThread(() -> {
                EngineMsg msg = new EngineMsg(message);
                if (mMessageListener != null) {
                    mMessageListener.onMessageReceived(msg);
                }
                if ("msg_response".equals(msg.getType())) {
                    if ("get_connect_status".equals(msg.getAction())) {
                        String dataStr = msg.getExtraState();
                        if (TextUtils.isEmpty(dataStr) || dataStr.equals("disconnected")) {//unconnected
                            showDeviceList();
                        } else {
                            hideDeviceList();
                        }
                    }
                }
            });
        }
    };

    /**
     * Sends a control message and ignores the engine's reply; nothing is sent while unconnected.
     */
    public void showDeviceList() {
        if (mLenovoOneEngine != null) {
            try {
                EngineMsg engineMsg = new EngineMsg("msg_control",
                        "show_device_list",
                        "");
                mLenovoOneEngine.sendMessage(engineMsg.toString());
            } catch (RemoteException e) {
                Log.e(TAG, e.getMessage());
            }
        }
    }

    public void hideDeviceList() {
        if (mLenovoOneEngine != null) {
            try {
                EngineMsg engineMsg = new EngineMsg("msg_control",
                        "hide_device_list",
                        "");
                mLenovoOneEngine.sendMessage(engineMsg.toString());
            } catch (RemoteException e) {
                Log.e(TAG, e.getMessage());
            }
        }
    }

    /**
     * Receives each parsed message the engine pushes, on the UI thread, plus each getConnectStatus
     * reply on the caller's thread.
     */
    public interface OnMessageListener {
        void onMessageReceived(EngineMsg message);
    }
}

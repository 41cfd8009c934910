/*
 * Stand-in for the voice assistant's recognition service (com.lenovo.menu_assistant/.ovr.OvrService,
 * another app on a device, not part of this program). It keeps the registered listeners and whether
 * recognition is started; hear(phrase) is a phrase the assistant recognised, passed to the listeners
 * while it listens.
 */
package com.lenovo.menu_assistant.ovr;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.lenovo.ovr.IVRCallback;
import com.lenovo.ovr.IVRService;

public class OvrService extends Service {

    private static final RemoteCallbackList<IVRCallback> sListeners = new RemoteCallbackList<>();
    private static boolean sListening;

    private final IVRService.Stub mBinder = new IVRService.Stub() {
        @Override
        public void registerVRListener(IVRCallback callback) {
            sListeners.register(callback);
        }

        @Override
        public void unregisterVRListener(IVRCallback callback) {
            sListeners.unregister(callback);
        }

        @Override
        public void start() {
            sListening = true;
        }

        @Override
        public void stop() {
            sListening = false;
        }
    };

    /** A phrase the assistant recognised; false when it is not listening. */
    public static synchronized boolean hear(String phrase) {
        if (!sListening) {
            return false;
        }
        int n = sListeners.beginBroadcast();
        try {
            for (int i = 0; i < n; i++) {
                try {
                    sListeners.getBroadcastItem(i).onResult(phrase);
                } catch (RemoteException e) {
                    // the listener's process is gone; RemoteCallbackList drops it
                }
            }
        } finally {
            sListeners.finishBroadcast();
        }
        return true;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }
}

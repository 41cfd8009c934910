/*
 * Stand-in for the AI service's local-model status service (com.syteza.ai.aiservice/.AIManagerService,
 * another app on a device, not part of this program). It holds the local model's status and tells
 * the registered callbacks when it changes; setLocalLLMStatus is how the host changes it here.
 */
package com.syteza.ai.aiservice;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.syteza.ai.aiservice.sdklite.IAIManagerService;
import com.syteza.ai.aiservice.sdklite.ILLMStatusCallback;

public class AIManagerService extends Service {

    private static final RemoteCallbackList<ILLMStatusCallback> sCallbacks = new RemoteCallbackList<>();
    private static int sStatus;

    private final IAIManagerService.Stub mBinder = new IAIManagerService.Stub() {
        @Override
        public int getLocalLLMStatus() {
            return sStatus;
        }

        @Override
        public void registerLocalLLMStatus(ILLMStatusCallback callback) {
            sCallbacks.register(callback);
        }

        @Override
        public void unregisterLocalLLMStatus(ILLMStatusCallback callback) {
            sCallbacks.unregister(callback);
        }
    };

    /** The local model's status changes: every registered callback hears it. */
    public static synchronized void setLocalLLMStatus(int status) {
        sStatus = status;
        int n = sCallbacks.beginBroadcast();
        try {
            for (int i = 0; i < n; i++) {
                try {
                    sCallbacks.getBroadcastItem(i).onLocalLLMStatusChange(status);
                } catch (RemoteException e) {
                    // the callback's process is gone; RemoteCallbackList drops it
                }
            }
        } finally {
            sCallbacks.finishBroadcast();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }
}

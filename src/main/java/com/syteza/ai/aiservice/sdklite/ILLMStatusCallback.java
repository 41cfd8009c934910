/*
 * Defines the one-method binder contract the service uses to push a local LLM status value back
 * into the app. AIManagerServiceHelper subclasses Stub and registers it, and the service side
 * receives it as a Proxy. The Proxy's onLocalLLMStatusChange writes the token and the int into a
 * Parcel, and Stub.onTransact reads them in the same order before calling the app-side method.
 * Default does nothing and has no binder.
 */
package com.syteza.ai.aiservice.sdklite;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ILLMStatusCallback extends IInterface {

    String DESCRIPTOR = "com.syteza.ai.aiservice.sdklite.ILLMStatusCallback";

    public void onLocalLLMStatusChange(int localLLMStatus) throws RemoteException;

    abstract class Stub extends Binder implements ILLMStatusCallback {
        /**
         * Equals FIRST_CALL_TRANSACTION, so the token check in onTransact applies to it.
         */
        static final int TRANSACTION_onLocalLLMStatusChange = (IBinder.FIRST_CALL_TRANSACTION);

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ILLMStatusCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && (iin instanceof ILLMStatusCallback)) {
                return (ILLMStatusCallback) iin;
            }
            return new ILLMStatusCallback.Stub.Proxy(obj);
        }

        @Override
        public boolean onTransact    (int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onLocalLLMStatusChange: {
                    // The payload is one int, read right after the token in the order Proxy wrote
                    // it.
                    int localLlmStatus = data.readInt();
                    onLocalLLMStatusChange(localLlmStatus);
                    reply.writeNoException();
                    return true;
                }
                default: return super.onTransact(code, data, reply, flags);
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements ILLMStatusCallback {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onLocalLLMStatusChange(int localLLMStatus) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(localLLMStatus);
                    // Flags 0 makes this synchronous: the sender waits until the receiving
                    // onLocalLLMStatusChange returns and writes its reply.
                    mRemote.transact(TRANSACTION_onLocalLLMStatusChange, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }
        }
    }

    class Default implements ILLMStatusCallback {
        @Override
        public void onLocalLLMStatusChange(int localLLMStatus) throws RemoteException {
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}

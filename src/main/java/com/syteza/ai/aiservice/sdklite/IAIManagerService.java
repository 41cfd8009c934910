/*
 * Defines the binder contract between this library and the service that reports local LLM status:
 * read the status, and add or remove an ILLMStatusCallback. Stub is the receiving side; its
 * onTransact decodes each transaction code and calls the matching abstract method. Proxy is the
 * calling side; it writes the same interface token and arguments into a Parcel and reads back the
 * reply. asInterface chooses between them, so AIManagerServiceHelper works the same with a
 * same-process object or a remote one.
 */
package com.syteza.ai.aiservice.sdklite;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 使用本地LLM模型能力时需要使用的AIDL
 */
public interface IAIManagerService extends android.os.IInterface {

    /**
     * Proxy writes this string as the interface token and Stub checks it, so both ends must use
     * the same string or enforceInterface rejects the call.
     */
    String DESCRIPTOR = "com.syteza.ai.aiservice.sdklite.IAIManagerService";

    public int getLocalLLMStatus() throws RemoteException;

    public void registerLocalLLMStatus(ILLMStatusCallback llmStatusCallback) throws RemoteException;

    public void unregisterLocalLLMStatus(ILLMStatusCallback llmStatusCallback) throws RemoteException;

    /**
     * Does nothing: status 0, registrations ignored, and no binder behind it.
     */
    class Default implements IAIManagerService {
        @Override
        public int getLocalLLMStatus() throws RemoteException {
            return 0;
        }

        @Override
        public void registerLocalLLMStatus(ILLMStatusCallback llmStatusCallback) throws RemoteException {
        }

        @Override
        public void unregisterLocalLLMStatus(ILLMStatusCallback llmStatusCallback) throws RemoteException {
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }

    abstract class Stub extends Binder implements IAIManagerService {

        /**
         * Codes start at 1, the value of IBinder.FIRST_CALL_TRANSACTION, so all three fall in the
         * range onTransact checks; Proxy and Stub must use the same numbers.
         */
        static final int TRANSACTION_getLocalLLMStatus        = 1;
        static final int TRANSACTION_registerLocalLLMStatus   = 2;
        static final int TRANSACTION_unregisterLocalLLMStatus = 3;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }


        public static IAIManagerService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // In the same process the binder returns the Stub itself and calls skip marshalling;
            // otherwise the binder is wrapped in a Proxy.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && (iin instanceof IAIManagerService)) {
                return (IAIManagerService) iin;
            }
            return new IAIManagerService.Stub.Proxy(obj);
        }

        @Override
        public boolean onTransact     (int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // INTERFACE_TRANSACTION lies outside this range, so descriptor queries are answered
            // without a token check.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_getLocalLLMStatus: {
                    int localLlmStatus = getLocalLLMStatus();
                    // The reply holds the no-exception header first and then the int, the order
                    // Proxy reads them in with readException and then readInt.
                    reply.writeNoException();
                    reply.writeInt(localLlmStatus);
                    return true;
                }
                case TRANSACTION_registerLocalLLMStatus: {
                    // A null binder written by the caller arrives here as a null callback.
                    ILLMStatusCallback llmStatusCallback = ILLMStatusCallback.Stub.asInterface(data.readStrongBinder());
                    registerLocalLLMStatus(llmStatusCallback);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unregisterLocalLLMStatus: {
                    ILLMStatusCallback llmStatusCallback =
                            ILLMStatusCallback.Stub.asInterface(
                                    data.readStrongBinder());
                    unregisterLocalLLMStatus(llmStatusCallback);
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

        private static class Proxy implements IAIManagerService {
            private IBinder mRemote;
            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public int getLocalLLMStatus() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 makes a blocking two-way call, so the reply is filled before
                    // readException runs.
                    mRemote.transact(TRANSACTION_getLocalLLMStatus, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    // Both parcels go back to the pool even when transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void registerLocalLLMStatus(ILLMStatusCallback llmStatusCallback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongInterface(llmStatusCallback);
                    mRemote.transact(TRANSACTION_registerLocalLLMStatus, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void unregisterLocalLLMStatus(ILLMStatusCallback llmStatusCallback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongInterface(llmStatusCallback);
                    mRemote.transact(TRANSACTION_unregisterLocalLLMStatus, data, reply, 0);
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
}

/*
 * Binder interface through which a client registers or removes an IVRCallback and starts or stops
 * recognition on a service. Stub unpacks each transaction on the service side. Proxy packs calls
 * on the client side and, unlike the callback interface, makes each call synchronous and reads
 * back any exception the service reported. The code itself enforces no order among the four calls.
 */
package com.lenovo.ovr;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The voice assistant's recognition service, as the camera calls it: register a callback, then
 * start and stop listening.
 */
public interface IVRService extends IInterface {

    String DESCRIPTOR = "com.lenovo.ovr.IVRService";

    void registerVRListener(IVRCallback callback) throws RemoteException;

    void unregisterVRListener(IVRCallback callback) throws RemoteException;

    void start() throws RemoteException;

    void stop() throws RemoteException;

    abstract class Stub extends Binder implements IVRService {
        /**
         * Four codes counting up from FIRST_CALL_TRANSACTION in declaration order; Stub and Proxy
         * agree only by these numbers.
         */
        static final int TRANSACTION_registerVRListener = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_unregisterVRListener = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_start = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_stop = IBinder.FIRST_CALL_TRANSACTION + 3;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IVRService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IVRService) {
                return (IVRService) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_registerVRListener:
                    data.enforceInterface(DESCRIPTOR);
                    // The strong binder read here becomes an IVRCallback: the local object if the
                    // callback lives in this process, otherwise a Proxy that sends one-way calls
                    // back.
                    registerVRListener(IVRCallback.Stub.asInterface(data.readStrongBinder()));
                    // break rather than return, so the shared reply.writeNoException below runs
                    // for all four calls.
                    break;
                case TRANSACTION_unregisterVRListener:
                    data.enforceInterface(DESCRIPTOR);
                    unregisterVRListener(IVRCallback.Stub.asInterface(data.readStrongBinder()));
                    break;
                case TRANSACTION_start:
                    data.enforceInterface(DESCRIPTOR);
                    start();
                    break;
                case TRANSACTION_stop:
                    data.enforceInterface(DESCRIPTOR);
                    stop();
                    break;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
            // Marks the reply as successful; the client's readException reads this header and
            // throws only if an exception was written instead.
            reply.writeNoException();
            return true;
        }

        private static class Proxy implements IVRService {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            private void call(int code, IVRCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Only the listener calls carry a callback; start and stop send just the
                    // interface token.
                    if (code == TRANSACTION_registerVRListener || code == TRANSACTION_unregisterVRListener) {
                        // Writes the callback's binder, or a null binder when callback is null.
                        data.writeStrongInterface(callback);
                    }
                    // Flags 0 make the call block until the service has handled it and filled in
                    // the reply.
                    mRemote.transact(code, data, reply, 0);
                    // Rethrows, on this thread, any exception the service wrote into the reply.
                    reply.readException();
                } finally {
                    // Both parcels go back to the pool even when transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void registerVRListener(IVRCallback callback) throws RemoteException {
                call(TRANSACTION_registerVRListener, callback);
            }

            @Override
            public void unregisterVRListener(IVRCallback callback) throws RemoteException {
                call(TRANSACTION_unregisterVRListener, callback);
            }

            @Override
            public void start() throws RemoteException {
                call(TRANSACTION_start, null);
            }

            @Override
            public void stop() throws RemoteException {
                call(TRANSACTION_stop, null);
            }
        }
    }
}

/*
 * Binder interface through which recognition results reach a client: final text, partial text, and
 * an error number. Stub is the receiving side; it unpacks each incoming transaction code and calls
 * the matching method. Proxy is the sending side and packs the same arguments into a Parcel.
 * asInterface joins the two, returning the local object when caller and implementation share a
 * process and a Proxy otherwise. All calls are one-way, so the sender does not wait and gets no
 * reply.
 */
package com.lenovo.ovr;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The voice assistant's recognition callback, as the assistant's service calls it (one-way).
 */
public interface IVRCallback extends IInterface {

    String DESCRIPTOR = "com.lenovo.ovr.IVRCallback";

    void onResult(String result) throws RemoteException;

    void onPartialResult(String result) throws RemoteException;

    void onError(int errno) throws RemoteException;

    abstract class Stub extends Binder implements IVRCallback {
        /**
         * Codes count up from FIRST_CALL_TRANSACTION in this order; Stub and Proxy are matched
         * only by these numbers.
         */
        static final int TRANSACTION_onResult = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_onPartialResult = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_onError = IBinder.FIRST_CALL_TRANSACTION + 2;

        /**
         * Registers this object under DESCRIPTOR, which lets queryLocalInterface find it from the
         * same process.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IVRCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IVRCallback) {
                return (IVRCallback) iin;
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
                // Answers the binder framework's descriptor query with this interface's name.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onResult:
                    // enforceInterface throws SecurityException when the parcel's interface token
                    // is not DESCRIPTOR, so the method is never called with foreign data.
                    data.enforceInterface(DESCRIPTOR);
                    onResult(data.readString());
                    return true;
                case TRANSACTION_onPartialResult:
                    data.enforceInterface(DESCRIPTOR);
                    onPartialResult(data.readString());
                    return true;
                case TRANSACTION_onError:
                    data.enforceInterface(DESCRIPTOR);
                    onError(data.readInt());
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IVRCallback {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            private void send(int code, String text, int number) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // onError is the only call that carries an int; the others carry one string,
                    // so either the text or the number argument goes unused, depending on the
                    // code.
                    if (code == TRANSACTION_onError) {
                        data.writeInt(number);
                    } else {
                        data.writeString(text);
                    }
                    // FLAG_ONEWAY with a null reply parcel makes transact return without waiting
                    // for the callee.
                    mRemote.transact(code, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onResult(String result) throws RemoteException {
                send(TRANSACTION_onResult, result, 0);
            }

            @Override
            public void onPartialResult(String result) throws RemoteException {
                send(TRANSACTION_onPartialResult, result, 0);
            }

            @Override
            public void onError(int errno) throws RemoteException {
                send(TRANSACTION_onError, null, errno);
            }
        }
    }
}

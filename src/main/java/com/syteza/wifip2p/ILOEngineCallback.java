/*
 * Defines a one-way Binder callback that carries a single string message. asInterface hands back
 * the local object when the binder lives in the same process and otherwise wraps it in a Proxy.
 * The Proxy packs the interface token and the string into a parcel and sends it without waiting
 * for a reply. On the receiving side, Stub.onTransact checks that token before it passes the
 * string to onMessageReceived.
 */
package com.syteza.wifip2p;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The Wi-Fi P2P engine's message callback, as the engine service calls it (one-way).
 */
public interface ILOEngineCallback extends IInterface {

    String DESCRIPTOR = "com.syteza.wifip2p.ILOEngineCallback";

    void onMessageReceived(String message) throws RemoteException;

    abstract class Stub extends Binder implements ILOEngineCallback {
        /**
         * The transaction code that Proxy sends and onTransact switches on, so both sides must use
         * this same constant.
         */
        static final int TRANSACTION_onMessageReceived = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ILOEngineCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A binder from this process finds its own Stub here, and calls then skip parceling
            // altogether.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof ILOEngineCallback) {
                return (ILOEngineCallback) iin;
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
                    // The Binder's own interface query gets the descriptor back, which lets a
                    // caller check what kind of object it holds.
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onMessageReceived:
                    // A parcel whose token is not this descriptor is rejected before any string is
                    // read.
                    data.enforceInterface(DESCRIPTOR);
                    onMessageReceived(data.readString());
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements ILOEngineCallback {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onMessageReceived(String message) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(message);
                    // The reply is null because FLAG_ONEWAY makes transact return at once, with no
                    // reply ever filled.
                    mRemote.transact(TRANSACTION_onMessageReceived, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    // Recycling in finally returns the parcel to its pool even when transact
                    // throws.
                    data.recycle();
                }
            }
        }
    }
}

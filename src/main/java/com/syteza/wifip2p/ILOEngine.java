/*
 * Defines the binder contract for the engine, with a Stub for the serving side and a Proxy for
 * callers. asInterface() returns the local object when caller and service share a process;
 * otherwise it returns a Proxy that packs each call into a Parcel as the interface token, then the
 * argument, sent under a transaction code. On the service side, onTransact() checks the token,
 * unpacks the argument and calls the matching method. It then writes an exception header followed
 * by any result, which the Proxy reads back in that same order.
 */
package com.syteza.wifip2p;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The Wi-Fi P2P engine service, as the camera calls it: send a JSON message and get the engine's
 * answer, register for the messages the engine relays.
 */
public interface ILOEngine extends IInterface {

    /**
     * Written first in each request and checked by enforceInterface(), so both sides must use the
     * same string.
     */
    String DESCRIPTOR = "com.syteza.wifip2p.ILOEngine";

    String sendMessage(String message) throws RemoteException;

    void registerMessageCallback(ILOEngineCallback callback) throws RemoteException;

    void unregisterMessageCallback(ILOEngineCallback callback) throws RemoteException;

    abstract class Stub extends Binder implements ILOEngine {
        /**
         * Stub and Proxy must agree on these codes, which start at the first code Binder leaves to
         * applications.
         */
        static final int TRANSACTION_sendMessage = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_registerMessageCallback = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_unregisterMessageCallback = IBinder.FIRST_CALL_TRANSACTION + 2;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ILOEngine asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // queryLocalInterface returns the attached Stub only within the same process, which
            // lets calls skip parceling.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof ILOEngine) {
                return (ILOEngine) iin;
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
                    // Answers the framework's descriptor query, which carries no interface token
                    // to check.
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_sendMessage: {
                    data.enforceInterface(DESCRIPTOR);
                    String result = sendMessage(data.readString());
                    // The no-exception header must come before the result because Proxy's
                    // readException() consumes it first.
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_registerMessageCallback:
                    data.enforceInterface(DESCRIPTOR);
                    // The callback arrives as a binder and is wrapped back into an
                    // ILOEngineCallback before it is passed on.
                    registerMessageCallback(ILOEngineCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_unregisterMessageCallback:
                    data.enforceInterface(DESCRIPTOR);
                    unregisterMessageCallback(ILOEngineCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                default:
                    // Codes not handled here go to Binder's default handling, which returns false
                    // for codes it does not know.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements ILOEngine {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public String sendMessage(String message) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(message);
                    // Flag 0 makes this a two-way call that blocks until the service replies.
                    mRemote.transact(TRANSACTION_sendMessage, data, reply, 0);
                    // Rethrows an exception the service recorded, before any result is read.
                    reply.readException();
                    return reply.readString();
                } finally {
                    // Parcels go back to the pool in finally, even when transact() or
                    // readException() throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Register and unregister share this body and differ only in the transaction code.
             */
            private void callback(int code, ILOEngineCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongInterface(callback);
                    mRemote.transact(code, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void registerMessageCallback(ILOEngineCallback callback) throws RemoteException {
                callback(TRANSACTION_registerMessageCallback, callback);
            }

            @Override
            public void unregisterMessageCallback(ILOEngineCallback callback) throws RemoteException {
                callback(TRANSACTION_unregisterMessageCallback, callback);
            }
        }
    }
}

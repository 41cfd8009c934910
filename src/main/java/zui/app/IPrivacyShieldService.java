/*
 * Defines a binder interface for reading and setting an on/off status for a feature, both as a
 * whole and per device type, with a second "static" status kept separately. Stub is the receiving
 * side: a service extends it, and onTransact turns each incoming transaction code and its parcel
 * arguments into a call on the matching method. Proxy is the calling side: each method writes the
 * interface token and arguments into a parcel, sends it under the same code, and reads back any
 * exception and result. asInterface picks between the local object and a Proxy, and a process-wide
 * default implementation can stand in when a remote transaction reports failure.
 */
package zui.app;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IPrivacyShieldService extends IInterface {
    /**
     * Arguments and results are plain ints that travel unchanged through the parcels; the
     * BLACKBLOCK_FEATURE_STATUS_ and DEVICE_TYPE_ constants at the end of the interface name the
     * values it defines.
     */
    public int getBlackblockFeatureDeviceStatus(int deviceType) throws RemoteException;

    int getBlackblockFeatureStatus() throws RemoteException;

    int getStaticBlackblockFeatureStatus() throws RemoteException;

    void setBlackblockFeatureDeviceStatus(int deviceType, int status) throws RemoteException;

    void setBlackblockFeatureStatus(int status) throws RemoteException;

    void setStaticBlackblockFeatureStatus(int status) throws RemoteException;

    /**
     * The transaction codes below are shared by onTransact and Proxy, so a code changed here
     * changes both sides together; a peer built against other codes would reach the wrong method.
     */
    public static abstract class Stub extends Binder implements IPrivacyShieldService {
        private static final String DESCRIPTOR = "zui.app.IPrivacyShieldService";
        static final int TRANSACTION_getBlackblockFeatureDeviceStatus = 5;
        static final int TRANSACTION_getBlackblockFeatureStatus = 3;
        static final int TRANSACTION_getStaticBlackblockFeatureStatus = 1;
        static final int TRANSACTION_setBlackblockFeatureDeviceStatus = 6;
        static final int TRANSACTION_setBlackblockFeatureStatus = 4;
        static final int TRANSACTION_setStaticBlackblockFeatureStatus = 2;

        public IBinder asBinder() {
            return this;
        }

        /**
         * When the binder lives in this process, queryLocalInterface returns the object registered
         * by the Stub constructor and it is used directly, with no parcels. Otherwise calls go
         * through a new Proxy. A null binder gives null.
         */
        public static IPrivacyShieldService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin == null || !(iin instanceof IPrivacyShieldService)) {
                return new Proxy(obj);
            }
            return (IPrivacyShieldService) iin;
        }

        public Stub() {
            // Registers this object under DESCRIPTOR, which is what lets asInterface find it
            // locally in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Each case reads arguments in the same order the matching Proxy method wrote them;
            // the order of the cases themselves does not matter.
            switch (code) {
                case TRANSACTION_getBlackblockFeatureDeviceStatus:
                    // Checks that the caller wrote the same interface token as this descriptor
                    // before any argument is read; Parcel.enforceInterface throws
                    // SecurityException on a mismatch.
                    data.enforceInterface(DESCRIPTOR);
                    int _result = getBlackblockFeatureDeviceStatus(data.readInt());
                    // The no-exception marker has to come before the result, because the proxy
                    // calls readException first and only then readInt.
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                case TRANSACTION_setBlackblockFeatureDeviceStatus:
                    data.enforceInterface(DESCRIPTOR);
                    // Java evaluates arguments left to right, so the first readInt is deviceType
                    // and the second is status, matching the order in which the proxy writes them.
                    setBlackblockFeatureDeviceStatus(data.readInt(), data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_getStaticBlackblockFeatureStatus:
                    data.enforceInterface(DESCRIPTOR);
                    int _result2 = getStaticBlackblockFeatureStatus();
                    reply.writeNoException();
                    reply.writeInt(_result2);
                    return true;
                case TRANSACTION_setStaticBlackblockFeatureStatus:
                    data.enforceInterface(DESCRIPTOR);
                    setStaticBlackblockFeatureStatus(data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_getBlackblockFeatureStatus:
                    data.enforceInterface(DESCRIPTOR);
                    int _result3 = getBlackblockFeatureStatus();
                    reply.writeNoException();
                    reply.writeInt(_result3);
                    return true;
                case TRANSACTION_setBlackblockFeatureStatus:
                    data.enforceInterface(DESCRIPTOR);
                    setBlackblockFeatureStatus(data.readInt());
                    reply.writeNoException();
                    return true;
                // For this code the reply holds only the descriptor string and no interface check
                // is made on the incoming data.
                case 1598968902:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    // Unknown codes go to Binder's own handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IPrivacyShieldService {
            private IBinder mRemote;
            /**
             * Shared by every Proxy in the process; it is written only through
             * Stub.setDefaultImpl.
             */
            public static IPrivacyShieldService sDefaultImpl;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

            @Override
            public int getStaticBlackblockFeatureStatus() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // The remote reply is read when transact returns true, or when it returns
                    // false and there is no default implementation to fall back to. Only a false
                    // return while a default is registered skips the reply and passes the call to
                    // that default.
                    if (this.mRemote.transact(Stub.TRANSACTION_getStaticBlackblockFeatureStatus, _data, _reply, 0)|| Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        return _reply.readInt();
                    }
                    return Stub.getDefaultImpl().getStaticBlackblockFeatureStatus();
                } finally {
                    // Both parcels go back to the pool on every path, including exceptions, so any
                    // result has to be read out before this block runs.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setStaticBlackblockFeatureStatus(int status) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeInt(status);
                    if (this.mRemote.transact(Stub.TRANSACTION_setStaticBlackblockFeatureStatus, _data, _reply, 0)|| Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        return;
                    }
                    Stub.getDefaultImpl().setStaticBlackblockFeatureStatus(status);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getBlackblockFeatureStatus() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (this.mRemote.transact(Stub.TRANSACTION_getBlackblockFeatureStatus, _data, _reply, 0)|| Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        return _reply.readInt();
                    }
                    return Stub.getDefaultImpl().getBlackblockFeatureStatus();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setBlackblockFeatureStatus(int status) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeInt(status);
                    if (this.mRemote.transact(Stub.TRANSACTION_setBlackblockFeatureStatus, _data, _reply, 0)|| Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        return;
                    }
                    Stub.getDefaultImpl().setBlackblockFeatureStatus(status);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
            @Override
            public int getBlackblockFeatureDeviceStatus(int deviceType) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeInt(deviceType);
                    // deviceType is the only argument, so the stub's single readInt gets it.
                    if (this.mRemote.transact(Stub.TRANSACTION_getBlackblockFeatureDeviceStatus, _data, _reply, 0)|| Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        return _reply.readInt();
                    }
                    return Stub.getDefaultImpl().getBlackblockFeatureDeviceStatus(deviceType);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setBlackblockFeatureDeviceStatus(int deviceType, int status) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeInt(deviceType);
                    _data.writeInt(status);
                    // The order deviceType then status must stay the same as the two readInt calls
                    // in onTransact.
                    if (this.mRemote.transact(Stub.TRANSACTION_setBlackblockFeatureDeviceStatus, _data, _reply, 0)|| Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        return;
                    }
                    Stub.getDefaultImpl().setBlackblockFeatureDeviceStatus(deviceType, status);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * Allowed to succeed once per process: a second call after a default is already set throws
         * IllegalStateException, and passing null leaves nothing set and returns false.
         */
        public static boolean setDefaultImpl(IPrivacyShieldService impl) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (impl == null) {
                return false;
            } else {
                Proxy.sDefaultImpl = impl;
                return true;
            }
        }

        public static IPrivacyShieldService getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }
    }

    /**
     * An implementation that does nothing: setters ignore their arguments and getters return
     * constant values, which suits it for registration as the fallback through setDefaultImpl.
     */
    public static class Default implements IPrivacyShieldService {
        @Override
        public int getStaticBlackblockFeatureStatus() throws RemoteException {
            // 0 is the same value as BLACKBLOCK_FEATURE_STATUS_OFF.
            return 0;
        }

        @Override
        public void setStaticBlackblockFeatureStatus(int status) throws RemoteException {
        }

        @Override
        public int getBlackblockFeatureStatus() throws RemoteException {
            return 0;
        }

        @Override
        public void setBlackblockFeatureStatus(int status) throws RemoteException {
        }

        @Override
        public int getBlackblockFeatureDeviceStatus(int deviceType) throws RemoteException {
            return 0;
        }

        @Override
        public void setBlackblockFeatureDeviceStatus(int deviceType, int status) throws RemoteException {
        }

        @Override
        public IBinder asBinder() {
            // It has no binder of its own, so asInterface can never be handed one from it.
            return null;
        }
    }

    /**
     * -1 lies outside the OFF and ON values 0 and 1, so a status reader can tell it apart from
     * both.
     */
    public static final int BLACKBLOCK_FEATURE_STATUS_INVALID = -1;
    public static final int BLACKBLOCK_FEATURE_STATUS_OFF = 0;
    public static final int BLACKBLOCK_FEATURE_STATUS_ON = 1;
    public static final int DEVICE_TYPE_AUDIO = 1;
    public static final int DEVICE_TYPE_CAMERA = 0;
    public static final int DEVICE_TYPE_GPS = 2;
}

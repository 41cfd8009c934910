/*
 * Stand-in for the vendor's hidden binder interface of the "exwifi_management" system service
 * (not in the public SDK), which WifiGuard looks up through ServiceManager. Only the call the app
 * makes is here: enableCameraScenario, marshalled as a plain binder transaction.
 */
package android.os;

public interface IExWifiManagerService extends IInterface {

    /** Tells the Wi-Fi service that the camera scenario (e.g. macro) is entered or left. */
    void enableCameraScenario(IBinder token, String packageName, boolean enable) throws RemoteException;

    abstract class Stub extends Binder implements IExWifiManagerService {
        private static final String DESCRIPTOR = "android.os.IExWifiManagerService";
        static final int TRANSACTION_enableCameraScenario = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The local object when the binder lives in this process, else a proxy to it. */
        public static IExWifiManagerService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IExWifiManagerService) {
                return (IExWifiManagerService) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_enableCameraScenario) {
                data.enforceInterface(DESCRIPTOR);
                IBinder token = data.readStrongBinder();
                String packageName = data.readString();
                boolean enable = data.readInt() != 0;
                enableCameraScenario(token, packageName, enable);
                if (reply != null) {
                    reply.writeNoException();
                }
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IExWifiManagerService {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void enableCameraScenario(IBinder token, String packageName, boolean enable) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(token);
                    data.writeString(packageName);
                    data.writeInt(enable ? 1 : 0);
                    mRemote.transact(TRANSACTION_enableCameraScenario, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}

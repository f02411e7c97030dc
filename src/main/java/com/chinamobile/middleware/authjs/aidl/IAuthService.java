/*
 * Defines a three-call Binder contract (login, getToken, logout) together with both of its ends. A
 * caller wraps an IBinder with Stub.asInterface. The wrapper is either the local Stub itself or a
 * Proxy that writes the descriptor token and the arguments into a Parcel, sends them under a
 * transaction code, and reads back an exception marker and any result. On the serving side, a Stub
 * subclass receives that code in onTransact, checks the token, reads the arguments in the same
 * order, runs its own method and fills the reply. Proxy and onTransact must agree on every code
 * and on the argument order.
 */
package com.chinamobile.middleware.authjs.aidl;

public interface IAuthService extends android.os.IInterface {
    public java.lang.String getToken() throws android.os.RemoteException;

    public void login(java.lang.String userid, java.lang.String token) throws android.os.RemoteException;

    public void logout() throws android.os.RemoteException;

    public static abstract class Stub extends android.os.Binder implements com.chinamobile.middleware.authjs.aidl.IAuthService {
        /**
         * The same string marks both ends: writeInterfaceToken sends it, enforceInterface rejects
         * a parcel carrying a different token, and queryLocalInterface uses it to find an
         * in-process implementation.
         */
        private static final java.lang.String DESCRIPTOR = "com.chinamobile.middleware.authjs.aidl.IAuthService";

        /**
         * Codes are matched by value in onTransact, so renumbering on one side only would route a
         * call to the wrong method; login takes the first code even though it is declared second.
         */
        static final int TRANSACTION_login = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_getToken = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_logout = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            // Registers this object under DESCRIPTOR, so that asInterface in the same process gets
            // this object back instead of a Proxy.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.chinamobile.middleware.authjs.aidl.IAuthService interface,
         * generating a proxy if needed.
         */
        public static com.chinamobile.middleware.authjs.aidl.IAuthService asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // In the same process this returns the Stub itself, and calls then run directly with
            // no parcels; for a binder from another process it returns null and a Proxy is built.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IAuthService))) {
                return ((IAuthService) iin);
            }
            return new Proxy(obj);
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            switch (code) {
                // The framework's descriptor query; answering with DESCRIPTOR lets a caller check
                // which interface this binder serves.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_login: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0;
                    // Arguments are read in the order Proxy.login writes them, userid first and
                    // token second.
                    _arg0 = data.readString();
                    java.lang.String _arg1;
                    _arg1 = data.readString();
                    this.login(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getToken: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _result = this.getToken();
                    // The status marker must come before the string, because Proxy.getToken calls
                    // readException before readString.
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_logout: {
                    data.enforceInterface(DESCRIPTOR);
                    this.logout();
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes not handled above go to Binder.onTransact, which deals with other framework
            // codes and returns false for the rest.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Used when the service runs in another process; each method marshals one call over
         * mRemote.
         */
        private static class Proxy implements com.chinamobile.middleware.authjs.aidl.IAuthService {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void login(java.lang.String userid, java.lang.String token) throws android.os.RemoteException {
                // Both parcels come from the shared Parcel pool and are recycled in finally, even
                // when transact or readException throws.
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(userid);
                    _data.writeString(token);
                    // Flag 0 makes the call synchronous: transact blocks until the service has
                    // filled _reply.
                    mRemote.transact(Stub.TRANSACTION_login, _data, _reply, 0);
                    // Rethrows on the caller's side an exception that the service side recorded in
                    // the reply.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public java.lang.String getToken() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                java.lang.String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getToken, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                // The string was read out before the parcels were recycled, so returning it after
                // finally is fine.
                return _result;
            }

            @Override
            public void logout() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_logout, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}

/*
 * Carries an optional Bundle from a client to a service through a one-method Binder interface.
 * Stub is the receiving side, and asInterface gives callers either the local object or a Proxy
 * around a remote binder. Proxy writes the interface token, then a presence flag (1 followed by
 * the bundle, or 0 for null), and calls transact. Stub.onTransact reads the same fields in the
 * same order and then calls sendRequest. If the remote side does not handle the transaction and a
 * default implementation has been registered, Proxy passes the call to that implementation.
 */
package com.albelio.aidl;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface PluginInterface extends IInterface{

    public abstract void sendRequest(Bundle input) throws RemoteException;

    /**
     * A service subclasses Stub and implements sendRequest; the constructor registers the object
     * under DESCRIPTOR so that queryLocalInterface finds it in the same process.
     */
    public static abstract class Stub extends Binder implements PluginInterface {
        private static final String DESCRIPTOR = "com.albelio.aidl.PluginInterface";

        /**
         * Proxy and onTransact must agree on this code, since it is the only custom transaction
         * they exchange.
         */
        static final int TRANSACTION_sendRequest = (IBinder.FIRST_CALL_TRANSACTION + 0);


        public Stub() {
            this.attachInterface(this,DESCRIPTOR);
        }

        /**
         * 返回本地实现，或包装 IBinder 的代理
         */
        public static PluginInterface asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
            // A binder from this process returns the object itself, so calls go straight to it
            // without any parceling.
            if (iInterface != null && iInterface instanceof PluginInterface) {
                return (PluginInterface) iInterface;
            } else {
                return new Proxy(binder);
            }
        }

        /**
         * 这里面实现跨进程数据通信
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code){
                // Answers the framework's descriptor query with the same string the proxy writes
                // as its interface token.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_sendRequest:
                    data.enforceInterface(DESCRIPTOR);
                    //这里就是在服务端 接收从 客户端发送过来的 数据
                    Bundle params = null;
                    // The flag mirrors Proxy.sendRequest: 0 means the client passed null, so
                    // params stays null; any other value means a bundle follows.
                    if (0 != data.readInt()){
                        params = Bundle.CREATOR.createFromParcel(data);
                    }
                    this.sendRequest(params);
                    reply.writeNoException();
                    return true;
            }
            // Unknown codes get Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements PluginInterface{

            /**
             * A static field, so every proxy shares the one implementation stored by
             * setDefaultImpl.
             */
            public static PluginInterface sDefaultImpl;

            private IBinder mRemote;

            Proxy(IBinder remote){
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor(){
                return DESCRIPTOR;
            }

            @Override
            public void sendRequest(Bundle input) throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    // The token, flag and bundle are written in the order onTransact reads them
                    // and checked by enforceInterface there; changing the order on one side breaks
                    // the other.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((input!=null)){
                        _data.writeInt(1);
                        input.writeToParcel(_data, 0);
                    }
                    else {
                        _data.writeInt(0);
                    }
                    boolean _status = mRemote.transact(Stub.TRANSACTION_sendRequest, _data, _reply, 0);
                    // When transact returns false and a default exists, the request is handed to
                    // that default, and the reply is not read.
                    if(!_status &&  getDefaultImpl() != null) {
                        getDefaultImpl().sendRequest(input);
                        return;
                    }
                    // Rethrows an exception that the remote side recorded in the reply.
                    _reply.readException();

                } finally {
                    // Both parcels are recycled in finally so they go back to the pool even when
                    // transact or readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
        /**
         * Only the first non-null implementation is kept; later calls return false and leave it
         * unchanged.
         */
        public static boolean setDefaultImpl(PluginInterface impl) {
            if (Proxy.sDefaultImpl == null && impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static PluginInterface getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }
    }

    /**
     * A do-nothing implementation whose asBinder returns null; it can be passed to setDefaultImpl.
     */
    public static class Default implements PluginInterface {
        @Override
        public void sendRequest(Bundle input) throws RemoteException {
        }
        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}

/*
 * Binder interface for three calls to the long-connection service: two queries that return
 * booleans and one setter. Stub runs on the service side and turns each incoming transaction code
 * into a method call; Proxy runs on the client side and packs each call into a Parcel. asInterface
 * chooses between the two, so a caller in the same process uses the Stub directly without any
 * Parcel. Booleans travel as ints, 1 for true and 0 for false.
 */
package com.privovel.wsn.smarthome.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Connected.aidl的接口：长连接服务的连接状态与登录标识
 * boolean isConnected(); boolean netWorkAvailable(); void setConnectedLogin(boolean isLogin);
 */
public interface Connected extends IInterface {

	boolean isConnected() throws RemoteException;

	boolean netWorkAvailable() throws RemoteException;

	void setConnectedLogin(boolean isLogin) throws RemoteException;

	public static abstract class Stub extends Binder implements Connected {
		private static final String DESCRIPTOR = "com.privovel.wsn.smarthome.aidl.Connected";
		/**
		 * Each code is a fixed offset from FIRST_CALL_TRANSACTION. Stub and Proxy must use the
		 * same numbers, so renumbering one side breaks the matching call.
		 */
		static final int TRANSACTION_isConnected = IBinder.FIRST_CALL_TRANSACTION;
		static final int TRANSACTION_netWorkAvailable = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_setConnectedLogin = IBinder.FIRST_CALL_TRANSACTION + 2;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static Connected asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			// In the same process, queryLocalInterface returns the Stub object itself; otherwise a
			// Proxy wraps the remote binder.
			IInterface local = obj.queryLocalInterface(DESCRIPTOR);
			if (local instanceof Connected) {
				return (Connected) local;
			}
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch (code) {
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;
			case TRANSACTION_isConnected:
				// enforceInterface checks the descriptor token that the Proxy writes first, and
				// throws if it differs, before any argument is read.
				data.enforceInterface(DESCRIPTOR);
				boolean connected = isConnected();
				reply.writeNoException();
				reply.writeInt(connected ? 1 : 0);
				return true;
			case TRANSACTION_netWorkAvailable:
				data.enforceInterface(DESCRIPTOR);
				boolean available = netWorkAvailable();
				reply.writeNoException();
				reply.writeInt(available ? 1 : 0);
				return true;
			case TRANSACTION_setConnectedLogin:
				data.enforceInterface(DESCRIPTOR);
				setConnectedLogin(data.readInt() != 0);
				reply.writeNoException();
				return true;
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements Connected {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			/**
			 * Shared send path for all three calls. It writes the token, then the int only when
			 * hasArg is set, then makes a blocking transact with flags 0. readException rethrows
			 * any exception the service reported. Queries return the reply int; setConnectedLogin
			 * gets no reply value, so 0 is returned. The finally block recycles both Parcels even
			 * when the call fails.
			 */
			private int call(int code, int arg, boolean hasArg) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					if (hasArg) {
						data.writeInt(arg);
					}
					mRemote.transact(code, data, reply, 0);
					reply.readException();
					return hasArg ? 0 : reply.readInt();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public boolean isConnected() throws RemoteException {
				return call(TRANSACTION_isConnected, 0, false) != 0;
			}

			@Override
			public boolean netWorkAvailable() throws RemoteException {
				return call(TRANSACTION_netWorkAvailable, 0, false) != 0;
			}

			@Override
			public void setConnectedLogin(boolean isLogin) throws RemoteException {
				call(TRANSACTION_setConnectedLogin, isLogin ? 1 : 0, true);
			}
		}
	}
}

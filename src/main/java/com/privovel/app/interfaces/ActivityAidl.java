/*
 * Binder interface with one no-argument call, written in the shape the aidl tool emits.
 * Implementers subclass Stub to receive the call, while asInterface gives other processes a Proxy
 * that sends it. Both sides must agree on DESCRIPTOR and the transaction code.
 */
package com.privovel.app.interfaces;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Activity 端的回调接口（AIDL 接口，按 aidl 工具生成的形式用 Java 写出）：服务更新完用户信息后回调页面。
 */
public interface ActivityAidl extends IInterface {

	void callActivity() throws RemoteException;

	public static abstract class Stub extends Binder implements ActivityAidl {
		private static final String DESCRIPTOR = "com.privovel.app.interfaces.ActivityAidl";
		static final int TRANSACTION_callActivity = IBinder.FIRST_CALL_TRANSACTION;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static ActivityAidl asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			// In the same process this finds the Stub itself, so calls skip parceling.
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin instanceof ActivityAidl) {
				return (ActivityAidl) iin;
			}
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			if (code == TRANSACTION_callActivity) {
				// Rejects a parcel whose interface token does not match DESCRIPTOR.
				data.enforceInterface(DESCRIPTOR);
				callActivity();
				reply.writeNoException();
				return true;
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements ActivityAidl {
			private final IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			@Override
			public void callActivity() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_callActivity, data, reply, 0);
					// Rethrows any exception the remote side wrote into the reply.
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
		}
	}
}

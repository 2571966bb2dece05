/*
 * Binder interface for a service, written in the aidl tool's shape. Stub receives calls, and
 * asInterface hands out a Proxy across processes. Besides callService, it carries an ActivityAidl
 * across as a strong binder so the service can call the page back.
 */
package com.privovel.app.interfaces;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 服务端接口（AIDL 接口，按 aidl 工具生成的形式用 Java 写出）：页面绑定 UpdateUserInfoService 后注册自己的回调。
 */
public interface ServiceAidl extends IInterface {

	void callService() throws RemoteException;

	void registActivityAidl(ActivityAidl actAidl) throws RemoteException;

	public static abstract class Stub extends Binder implements ServiceAidl {
		private static final String DESCRIPTOR = "com.privovel.app.interfaces.ServiceAidl";
		static final int TRANSACTION_callService = IBinder.FIRST_CALL_TRANSACTION;
		/**
		 * Codes count up from FIRST_CALL_TRANSACTION, and Stub and Proxy must use the same
		 * numbering.
		 */
		static final int TRANSACTION_registActivityAidl = IBinder.FIRST_CALL_TRANSACTION + 1;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static ServiceAidl asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			// Within one process this returns the Stub itself, skipping parceling.
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin instanceof ServiceAidl) {
				return (ServiceAidl) iin;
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
			case TRANSACTION_callService:
				data.enforceInterface(DESCRIPTOR);
				callService();
				reply.writeNoException();
				return true;
			case TRANSACTION_registActivityAidl:
				data.enforceInterface(DESCRIPTOR);
				// The received binder is wrapped by ActivityAidl.Stub.asInterface. This gives a
				// Proxy for a remote page or the object itself locally, and a null binder yields
				// null.
				registActivityAidl(ActivityAidl.Stub.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				return true;
			}
			// Unknown codes fall through to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements ServiceAidl {
			private final IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			@Override
			public void callService() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_callService, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void registActivityAidl(ActivityAidl actAidl) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// A null callback is sent as a null binder.
					data.writeStrongBinder(actAidl != null ? actAidl.asBinder() : null);
					mRemote.transact(TRANSACTION_registActivityAidl, data, reply, 0);
					// Rethrows exceptions written by the service side.
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
		}
	}
}

/*
 * Gives subclasses two links to the car push service. It binds to CarPushService through the AIDL
 * Connected interface, and it registers a CarMessageReceiver on the application context for the
 * CarConnectorManager connection and message actions. Once the bind completes, connectedService
 * holds the remote proxy; isConnected and netWorkAvailable query it and return false while it is
 * unbound. Subclasses call registerService and registerBoradcastReceiver, override connectedBinder
 * and the empty OnCIMMessageListener callbacks, and rely on onDestroy to unregister the receiver,
 * leave CarListenerManager and unbind.
 */
package com.privovel.smartcar.fragment;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.app.Fragment;

import com.galvanix.cim.client.android.OnCIMMessageListener;
import com.privovel.app.PrivovelApp;
import com.privovel.car.im.CarConnectorManager;
import com.privovel.car.im.CarListenerManager;
import com.privovel.car.im.CarMessageReceiver;
import com.privovel.car.im.CarPushService;
import com.privovel.car.im.ServiceActionConfig;
import com.privovel.wsn.smarthome.aidl.Connected;

public abstract class CarIMFragment extends Fragment implements OnCIMMessageListener{
	/**
	 * Held so that onDestroy can unregister the same instance; it is set to null after
	 * unregistering so a second destroy skips that step.
	 */
	private CarMessageReceiver carMessageReceiver;
	
	/**
	 * Null until onServiceConnected and again after onServiceDisconnected; every remote call
	 * checks for null first.
	 */
	protected Connected connectedService;
	
	

	/**
	 * 实例化ServiceConnection
	 */
	private ServiceConnection conn = new ServiceConnection() {

		/**
		 * 在连接成功时调用
		 */
		@Override
		public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
		    /**
			 * 获取Service中的onBind()方法返回的Connected对象
			 */
			 connectedService = Connected.Stub.asInterface(iBinder);
			 // Runs after the field is set, so a subclass override can use either the argument or
			 // connectedService.
			 connectedBinder(connectedService);
		}

		/**
		 * 在连接断开时调用
		 */
		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			// Clearing the proxy makes isConnected and netWorkAvailable report false until the
			// service reconnects.
			connectedService = null;
		}
	};
	

	/**
	 * Empty hook, called on each successful bind.
	 */
	protected void connectedBinder(Connected connectedService) {
		
	}

	public void registerBoradcastReceiver() {
		carMessageReceiver = new CarMessageReceiver();
		IntentFilter myIntentFilter = new IntentFilter();
		// Runs before any ACTION_ field is read below, so whatever it prepares for those actions
		// is already in place when the filter is built.
		CarConnectorManager.initBroadcastReceiverAction(PrivovelApp.getInstance());
		myIntentFilter.addAction(CarConnectorManager.ACTION_CONNECTION_CLOSED);
		myIntentFilter.addAction(CarConnectorManager.ACTION_CONNECTION_FAILED);
		myIntentFilter.addAction(CarConnectorManager.ACTION_CONNECTION_STATUS);
		myIntentFilter.addAction(CarConnectorManager.ACTION_CONNECTION_SUCCESS);
		myIntentFilter.addAction(CarConnectorManager.ACTION_MESSAGE_RECEIVED);
		myIntentFilter.addAction(CarConnectorManager.ACTION_NETWORK_CHANGED);
		myIntentFilter.addAction(CarConnectorManager.ACTION_SENT_FAILED);
		myIntentFilter.addAction(CarConnectorManager.ACTION_SENT_SUCCESS);
		// Registered on the Application, not the Activity, so the receiver stays live until
		// onDestroy unregisters it from that same Application.
		this.getActivity().getApplication().registerReceiver(carMessageReceiver, myIntentFilter);
	}	
	
	protected void registerService() {
		final Intent intent = new Intent(getActivity(), CarPushService.class);
	    intent.setAction(ServiceActionConfig.ACTION_CAR_SERVICE); 
        intent.setPackage(PrivovelApp.getPackName());
        // BIND_AUTO_CREATE starts the service if needed. A false result means no bind happened and
        // conn will never be called; it is only printed.
        final boolean bindService = getActivity().getApplicationContext().bindService(intent, conn, Context.BIND_AUTO_CREATE);
        System.out.println("绑定car服务bindService:"+bindService);
	}
	
	protected boolean isConnected() {
		try {
			// False when unbound, and also when the remote call throws RemoteException, caught
			// below.
			return connectedService==null?false:	connectedService.isConnected();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return false;
	}
	

	protected boolean netWorkAvailable() {
		try {
			return connectedService==null?false:	connectedService.netWorkAvailable();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * These OnCIMMessageListener callbacks do nothing here; subclasses override the ones they
	 * need.
	 */
	@Override
	public void onMessageReceived(String message) {
		
	}
	@Override
	public void onMessageSentFailed(String message) {
		
	}
	
	@Override
	public void onNetworkChanged(NetworkInfo networkinfo) {
		
	}
	
	@Override
	public void onConnectionStatus(boolean isConnected) {
	
	}

	@Override
	public void onConnectionSucceed() {
	}

	@Override
	public void onConnectionFailed(Exception exception) {
	}
	
	@Override
	public void onConnectionClosed() {
		
	}
	
	@Override
	public void onDestroy() {
		try {
			if (carMessageReceiver != null) {
				// Must use the same Application context that registered the receiver.
				this.getActivity().getApplication().unregisterReceiver(carMessageReceiver);
				carMessageReceiver=null;
			}
			CarListenerManager.removeMessageListener(this);
			
			// conn is assigned once and never cleared, so an unbind is always tried. If
			// registerService was never called, unbindService throws IllegalArgumentException,
			// which the catch absorbs, and super.onDestroy still runs.
			if (conn != null) {
				getActivity().getApplicationContext().unbindService(conn);
			}
			
			
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}
	
	
}

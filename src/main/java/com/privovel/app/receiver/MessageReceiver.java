/*
 * Base receiver for instant-messaging broadcasts that sends each of seven actions to a hook a
 * subclass can override. For four of them it first reads a Serializable extra stored under the
 * action string itself, and skips the hook when that extra is missing or of another type. The
 * connect and disconnect hooks keep isConnectSocket, which the optional reconnect timer polls.
 * Register and unregister both use the application context, and unregister also stops the timer.
 */
package com.privovel.app.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.privovel.app.model.ClientServiceBean;
import com.privovel.app.model.SocketMessage;
import com.privovel.app.model.TalkMessageItem;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 即时通信消息广播
 */
public class MessageReceiver extends BroadcastReceiver {
	public static String CONNECT_SUCCESS = "com.privovel.apptestCONNECT_SUCCESS";
	public static String CONNECT_DISCONNECT = "com.privovel.apptestCONNECT_DISCONNECT";
	public static String RECEIVING_MESSAGE = "com.privovel.apptestRECEIVING_MESSAGE";
	public static String RECEIVING_MESSAGE_SEARCH = "com.privovel.apptestRECEIVING_MESSAGE_SEARCH";
	public static String RECEIVING_MESSAGE_USERINFO = "com.privovel.apptestRECEIVING_MESSAGE_USERINFO";
	public static String RECEIVING_MESSAGE_CS = "com.privovel.apptestRECEIVING_MESSAGE_CS";
	public static String RECEIVING_MESSAGE_TALK = "com.privovel.apptestRECEIVING_MESSAGE_TALK";
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(CONNECT_SUCCESS)) {
			onConnectSuccess(intent);
		} else if (intent.getAction().equals(CONNECT_DISCONNECT)) {
			onConnectDisconnect(intent);
		} else if(intent.getAction().equals(RECEIVING_MESSAGE)){
			onReceiveMessage(intent);
		}else if(intent.getAction().equals(RECEIVING_MESSAGE_USERINFO)){
			// The extra's key is the action string; a wrong type throws ClassCastException, which
			// is caught, so message stays null and the hook is not called.
			ClientServiceBean message=null;
			try {
				message=(ClientServiceBean)intent.getSerializableExtra(RECEIVING_MESSAGE_USERINFO);
			} catch (Exception e) {
			}
			if(message!=null){
				onReceiveUserInfo(message);
			}
		}else if(intent.getAction().equals(RECEIVING_MESSAGE_CS)){
			ClientServiceBean message=null;
			try {
				message=(ClientServiceBean)intent.getSerializableExtra(RECEIVING_MESSAGE_CS);
			} catch (Exception e) {
			}
			if(message!=null){
				onReceiveCsMessage(message);
			}
		}else if(intent.getAction().equals(RECEIVING_MESSAGE_TALK)){
			TalkMessageItem message=null;
			try {
				message=(TalkMessageItem)intent.getSerializableExtra(RECEIVING_MESSAGE_TALK);
			} catch (Exception e) {
			}
			if(message!=null){
				onReceiveMessage(message);
			}
		}else if(intent.getAction().equals(RECEIVING_MESSAGE_SEARCH)){
			SocketMessage message=null;
			try {
				message=(SocketMessage)intent.getSerializableExtra(RECEIVING_MESSAGE_SEARCH);
			} catch (Exception e) {
			}
			if(message!=null){
				onReceiveSearchMessage(message);
			}
		}
	}
	/**
	 * Called for RECEIVING_MESSAGE_TALK with the decoded item; the Intent overload below gets the
	 * raw RECEIVING_MESSAGE broadcast.
	 */
	public void onReceiveMessage(TalkMessageItem message){
		
	}
	public void onReceiveMessage(Intent intent){
		
	}
	/**
	 * Starts false and changes only in the two connection hooks, so a subclass that overrides them
	 * without calling super leaves the reconnect timer firing every tick.
	 */
	boolean isConnectSocket=false;
	public void onConnectSuccess(Intent intent){
		isConnectSocket=true;
	}
	public void onConnectDisconnect(Intent intent){
		isConnectSocket=false;
	}
	public void onReceiveSearchMessage(SocketMessage message){
		
	}
	public void onReceiveUserInfo(ClientServiceBean message){
		
	}
	public void onReceiveCsMessage(ClientServiceBean message){
		
	}
	public void registerReceiver(Context context){
		IntentFilter filter=new IntentFilter();
		filter.addAction(CONNECT_SUCCESS);
		filter.addAction(CONNECT_DISCONNECT);
		filter.addAction(RECEIVING_MESSAGE_TALK);
		filter.addAction(RECEIVING_MESSAGE);
		filter.addAction(RECEIVING_MESSAGE_USERINFO);
		filter.addAction(RECEIVING_MESSAGE_CS);
		filter.addAction(RECEIVING_MESSAGE_SEARCH);
		context.getApplicationContext().registerReceiver(this, filter);
	}
	Timer heartBeatTimer;
	/**
	 * Each call creates a new Timer and replaces heartBeatTimer, and unregisterReceiver cancels
	 * only the one the field then holds, so call it once per registration.
	 */
	public void setAutorReconnect(final Activity act,final Runnable Runnable){
		heartBeatTimer = new Timer();
		TimerTask heartBeatTask = new TimerTask() {
			@Override
			public void run() {
				if(!isConnectSocket){
					// TimerTask runs on the Timer's own thread; runOnUiThread passes the reconnect
					// Runnable to the Activity's main thread.
					act.runOnUiThread(Runnable);
				}
			}
		};
		// First check 10000 ms after scheduling, then every 10000 ms while disconnected.
		heartBeatTimer.schedule(heartBeatTask, 10000, 10000);
	}
	public void unregisterReceiver(Context context){
		try {
			// The timer is cancelled before unregistering so no reconnect runs after teardown.
			if(heartBeatTimer!=null){
				heartBeatTimer.cancel();
			}
		} catch (Exception e) {
		}
		try {
			context.getApplicationContext().unregisterReceiver(this);
		} catch (Exception e) {
		}
	}
}

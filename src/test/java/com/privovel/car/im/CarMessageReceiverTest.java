/*
 * Feeds JSON strings straight to CarMessageReceiver.onReceive and checks both ways they are
 * delivered. The test registers itself with CarListenerManager for raw strings and with
 * MessageHelper for parsed alarm and location objects. setUp registers the raw listener twice, and
 * the first test checks that a message still arrives only once. tearDown removes the registrations
 * so later tests get no callbacks.
 */
package com.privovel.car.im;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.net.NetworkInfo;

import com.galvanix.cim.client.android.OnCIMMessageListener;
import com.privovel.smartcar.listener.ICarAlarmNoticeListener;
import com.privovel.smartcar.listener.ICarUploadLocationListener;
import com.privovel.smartcar.obj.CarAlarmNotice;
import com.privovel.smartcar.obj.CarUploadLocation;
import com.privovel.wsn.smarthome.listener.MessageHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CarMessageReceiverTest implements OnCIMMessageListener, ICarAlarmNoticeListener, ICarUploadLocationListener {

	/**
	 * Every raw message received, in arrival order.
	 */
	private final List<String> raw = new ArrayList<String>();
	/**
	 * The last parsed alarm. It stays null if none is delivered, and the assertion then throws
	 * NullPointerException.
	 */
	private CarAlarmNotice alarm;
	private CarUploadLocation location;
	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		CarConnectorManager.initBroadcastReceiverAction(app);
		CarListenerManager.registerMessageListener(this, app);
		// A deliberate second registration. raw.size() equal to 1 in the alarm test shows that
		// duplicates are not delivered twice.
		CarListenerManager.registerMessageListener(this, app);
		MessageHelper.addCarAlarmNoticeListener(this);
		MessageHelper.addCarLocationListener(this);
	}

	@After
	public void tearDown() {
		CarListenerManager.removeMessageListener(this);
		MessageHelper.removeCarAlarmNoticeListener(this);
		MessageHelper.removeCarLocationListener(this);
	}

	private void receive(String message) {
		// Calling onReceive directly runs the dispatch on the test thread, so the fields are set
		// by the time the call returns.
		new CarMessageReceiver().onReceive(app,
				new Intent(CarConnectorManager.ACTION_MESSAGE_RECEIVED).putExtra("message", message));
	}

	@Test
	public void alarmReachesTheAlarmListenerAndEachRegisteredListenerOnce() {
		String message = "{\"carCmdType\":\"car_alarm_info\",\"carIeee\":\"86 12 34 56 78 90 12 34\",\"content\":\"电动车震动报警\"}";
		receive(message);
		assertEquals("电动车震动报警", alarm.getContent());
		assertEquals(1, raw.size());
		assertEquals(message, raw.get(0));
	}

	@Test
	public void uploadedPositionIsParsedForTheMap() {
		receive("{\"carCmdType\":\"car_upload_position\",\"carIeee\":\"86 12\",\"lat\":22.54,\"lng\":114.05,"
				+ "\"speed\":\"12.5\",\"direction\":\"90\",\"createDate\":1700000000000}");
		assertEquals("86 12", location.getCarIeee());
		assertEquals(22.54, location.getLat(), 0);
		assertEquals(114.05, location.getLng(), 0);
		assertEquals("12.5", location.getSpeed());
		// createDate is parsed from epoch milliseconds, and getTime returns the same number.
		assertEquals(1700000000000L, location.getCreateDate().getTime());
	}

	@Override
	public void carAlarmNoticeReceived(CarAlarmNotice carAlarmNotice) {
		alarm = carAlarmNotice;
	}

	@Override
	public void carUploadLocationReceived(CarUploadLocation carUploadLocation) {
		location = carUploadLocation;
	}

	@Override
	public void onMessageReceived(String message) {
		raw.add(message);
	}

	/**
	 * Empty callbacks: the interface requires them, and these tests only check message delivery.
	 */
	@Override
	public void onConnectionSucceed() {
	}

	@Override
	public void onConnectionFailed(Exception e) {
	}

	@Override
	public void onConnectionClosed() {
	}

	@Override
	public void onMessageSentFailed(String bodyContent) {
	}

	@Override
	public void onNetworkChanged(NetworkInfo networkInfo) {
	}

	@Override
	public void onConnectionStatus(boolean isConnected) {
	}
}

package com.baidu.location;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Baidu location SDK (a device): reports, on the main thread, the position that the Java system
 * properties privovel.location.lat and privovel.location.lng give (a GPS fix, taken as bd09ll; with
 * privovel.location.addr and privovel.location.city as its address when set). With no position set it reports
 * TypeCriteriaException (no fix), as the SDK does when it cannot locate.
 */
public class LocationClient {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final Runnable report = new Runnable() {
		@Override
		public void run() {
			if (!started) {
				return;
			}
			BDLocation location = read();
			for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
				l.onReceiveLocation(location);
			}
			if (option.scanSpan >= 1000) {
				handler.postDelayed(this, option.scanSpan);
			}
		}
	};

	public LocationClient(Context context) {
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public void start() {
		if (!started) {
			started = true;
			handler.post(report);
		}
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(report);
	}

	public boolean isStarted() {
		return started;
	}

	/** Asks for one report now; with a scan span the reports go on from it. */
	public int requestLocation() {
		if (!started) {
			return 1;
		}
		handler.removeCallbacks(report);
		handler.post(report);
		return 0;
	}

	private static BDLocation read() {
		try {
			double lat = Double.parseDouble(System.getProperty("privovel.location.lat"));
			double lng = Double.parseDouble(System.getProperty("privovel.location.lng"));
			return new BDLocation(BDLocation.TypeGpsLocation, lat, lng, 10f,
					System.getProperty("privovel.location.addr"), System.getProperty("privovel.location.city"));
		} catch (RuntimeException e) {
			return new BDLocation(BDLocation.TypeCriteriaException, Double.MIN_VALUE, Double.MIN_VALUE, 0f, null, null);
		}
	}
}

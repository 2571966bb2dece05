/*
 * Reads the camera's clock and sets it from the phone. onCreate registers for date callbacks and
 * sends request 7. callBackDatetimeParams receives the camera's time and zone offset, both in
 * seconds, and shows the time on the UI thread. The OK button sends the phone's current time and
 * zone offset, and success closes the screen.
 */
package com.velribex.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.privovel.app.R;
import com.privovel.wsn.smarthome.ui.BaseActivity;
import com.velribex.service.BridgeService;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.SimpleTimeZone;

import java.util.TimeZone;

import vstc2.nativecaller.NativeCaller;

/**
 * Shows the camera's clock and sets it to the phone's time and time zone (extras cameraid, camera_name).
 */
public class SettingDateActivity extends BaseActivity implements View.OnClickListener, BridgeService.DateTimeInterface {
	private String strDID;
	private TextView cameraTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ipcam_setting_date);
		strDID = getIntent().getStringExtra("cameraid");
		((TextView) findViewById(R.id.ipcam_setting_title)).setText(getIntent().getStringExtra("camera_name"));
		findViewById(R.id.ipcam_setting_back).setOnClickListener(this);
		findViewById(R.id.ipcam_setting_ok).setOnClickListener(this);
		cameraTime = (TextView) findViewById(R.id.ipcam_date_camera);
		BridgeService.setDateTimeInterface(this);
		NativeCaller.PPPPGetSystemParams(strDID, 7);
	}

	@Override
	protected void onDestroy() {
		BridgeService.setDateTimeInterface(null);
		super.onDestroy();
	}

	@Override
	public void callBackDatetimeParams(String did, final int now, final int tz) {
		// Replies for other cameras are ignored.
		if (strDID.equals(did)) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// the time in the camera's own zone
					SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					// tz is in seconds and SimpleTimeZone takes milliseconds, so 28800 becomes
					// 28,800,000 ms, a zone eight hours ahead of UTC.
					f.setTimeZone(new SimpleTimeZone(tz * 1000, "camera"));
					// The 1000L keeps the multiplication in long; in int arithmetic any time past
					// about 2,147,483 seconds would overflow.
					cameraTime.setText("摄像机时间：" + f.format(new Date(now * 1000L)));
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ipcam_setting_back) {
			finish();
			return;
		}
		long now = System.currentTimeMillis();
		// seconds since 1970 and the zone's offset in seconds
		int tz = TimeZone.getDefault().getOffset(now) / 1000;
		// Dividing by 1000 drops the milliseconds; getOffset includes any daylight saving in
		// effect at this instant, so an offset of 3,600,000 ms is sent as 3600.
		if (NativeCaller.PPPPDatetimeSetting(strDID, (int) (now / 1000), tz) == 1) {
			getToastor().showSingletonLongToast(getString(R.string.ipcam_setting_success));
			finish();
		} else {
			// On failure the screen stays open so the user can retry.
			getToastor().showSingletonLongToast(getString(R.string.ipcam_setting_failed));
		}
	}
}

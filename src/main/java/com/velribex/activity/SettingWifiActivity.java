/*
 * Reads and writes the camera's Wi-Fi network. onCreate registers for Wi-Fi callbacks and sends
 * request 5. callBackWifiParams fills in only the network name, on the UI thread, and the password
 * field keeps whatever the user types. OK sends both values to the camera and closes the screen on
 * success.
 */
package com.velribex.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.privovel.app.R;
import com.privovel.wsn.smarthome.ui.BaseActivity;
import com.velribex.service.BridgeService;

import vstc2.nativecaller.NativeCaller;

/**
 * Shows and sends the Wi-Fi network the camera joins (extras cameraid, camera_name).
 */
public class SettingWifiActivity extends BaseActivity implements View.OnClickListener, BridgeService.WifiInterface {
	private String strDID;
	private EditText ssidEdit;
	private EditText pwdEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ipcam_setting_wifi);
		strDID = getIntent().getStringExtra("cameraid");
		((TextView) findViewById(R.id.ipcam_setting_title)).setText(getIntent().getStringExtra("camera_name"));
		ssidEdit = (EditText) findViewById(R.id.ipcam_wifi_ssid);
		pwdEdit = (EditText) findViewById(R.id.ipcam_wifi_pwd);
		findViewById(R.id.ipcam_setting_back).setOnClickListener(this);
		findViewById(R.id.ipcam_setting_ok).setOnClickListener(this);
		BridgeService.setWifiInterface(this);
		NativeCaller.PPPPGetSystemParams(strDID, 5);
	}

	@Override
	protected void onDestroy() {
		BridgeService.setWifiInterface(null);
		super.onDestroy();
	}

	@Override
	public void callBackWifiParams(String did, final String ssid) {
		// Replies for other cameras are ignored.
		if (strDID.equals(did)) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ssidEdit.setText(ssid);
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
		// The name is trimmed and must not be empty; the password is sent untrimmed and may be
		// empty.
		String ssid = ssidEdit.getText().toString().trim();
		if (ssid.length() == 0) {
			getToastor().showSingletonLongToast("WiFi名称不能为空");
			return;
		}
		// A result of 1 closes the screen; any other value keeps it open for another try.
		if (NativeCaller.PPPPWifiSetting(strDID, ssid, pwdEdit.getText().toString()) == 1) {
			getToastor().showSingletonLongToast(getString(R.string.ipcam_setting_success));
			finish();
		} else {
			getToastor().showSingletonLongToast(getString(R.string.ipcam_setting_failed));
		}
	}
}

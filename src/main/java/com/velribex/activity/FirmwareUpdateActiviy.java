/*
 * Asks the camera for its system parameters and shows the firmware and application versions it
 * reports. onCreate registers the activity with BridgeService and sends request 13. The reply
 * comes back through CallBack_CameraStatusParams, which hands the text to versionHandler so the
 * TextView is updated on the handler's thread. onDestroy undoes the registration and drops pending
 * messages.
 */
package com.velribex.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.privovel.app.R;
import com.privovel.wsn.smarthome.ui.BaseActivity;
import com.velribex.service.BridgeService;

import vstc2.nativecaller.NativeCaller;

/**
 * Shows the camera's firmware and application versions (extras cameraid, camera_name).
 */
public class FirmwareUpdateActiviy extends BaseActivity implements BridgeService.MorePictureInterface {
	private String strDID;
	private TextView versionText;

	/**
	 * Created along with the activity, so it runs on the main thread's looper and may touch views.
	 */
	private Handler versionHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			versionText.setText((String) msg.obj);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ipcam_firmware);
		strDID = getIntent().getStringExtra("cameraid");
		((TextView) findViewById(R.id.ipcam_setting_title)).setText(getIntent().getStringExtra("camera_name"));
		versionText = (TextView) findViewById(R.id.ipcam_firmware_version);
		findViewById(R.id.ipcam_setting_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		BridgeService.setMorePictureInterface(this);
		// A return value other than 1 shows the failure text at once.
		if (NativeCaller.PPPPGetSystemParams(strDID, 13) != 1) {
			versionText.setText(R.string.ipcam_setting_failed);
		}
	}

	@Override
	public void CallBack_CameraStatusParams(String did, String sysver, String appver, String oemid) {
		// Replies for other cameras are ignored.
		if (strDID.equals(did)) {
			versionHandler.obtainMessage(0, "固件版本：" + sysver + "\n应用版本：" + appver).sendToTarget();
		}
	}

	@Override
	protected void onDestroy() {
		BridgeService.setMorePictureInterface(null);
		// Drops a version message still queued, so it is not delivered after the screen is gone.
		versionHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}

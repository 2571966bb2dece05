/*
 * Shows how many recordings the camera's SD card holds and formats the card. onCreate registers
 * for SD-card callbacks and sends request 9, and callBackSDCardParams writes the count on the UI
 * thread. OK opens a confirmation dialog, and only that dialog's positive button sends the format
 * command.
 */
package com.velribex.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.privovel.app.R;
import com.privovel.wsn.smarthome.ui.BaseActivity;
import com.velribex.service.BridgeService;

import vstc2.nativecaller.NativeCaller;

/**
 * Shows how many recordings the camera's SD card holds and formats it (extras cameraid, camera_name).
 */
public class SettingSDCardActivity extends BaseActivity implements View.OnClickListener, BridgeService.SDCardInterface {
	private String strDID;
	private TextView recordsText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ipcam_setting_sdcard);
		strDID = getIntent().getStringExtra("cameraid");
		((TextView) findViewById(R.id.ipcam_setting_title)).setText(getIntent().getStringExtra("camera_name"));
		findViewById(R.id.ipcam_setting_back).setOnClickListener(this);
		findViewById(R.id.ipcam_setting_ok).setOnClickListener(this);
		recordsText = (TextView) findViewById(R.id.ipcam_sdcard_records);
		BridgeService.setSDCardInterface(this);
		NativeCaller.PPPPGetSystemParams(strDID, 9);
	}

	@Override
	protected void onDestroy() {
		BridgeService.setSDCardInterface(null);
		super.onDestroy();
	}

	@Override
	public void callBackSDCardParams(String did, final int recordCount) {
		// Replies for other cameras are ignored.
		if (strDID.equals(did)) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					recordsText.setText("录像文件：" + recordCount + " 个");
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
		// Any click other than back opens the dialog; the cancel button has no listener and only
		// closes it.
		new AlertDialog.Builder(this).setTitle("格式化SD卡").setMessage("SD卡上的录像将全部删除，确定格式化？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (NativeCaller.PPPPFormatSDCard(strDID) == 1) {
					// After a successful format the count is requested again, so the text updates
					// when the new callback arrives.
					NativeCaller.PPPPGetSystemParams(strDID, 9);
					getToastor().showSingletonLongToast(getString(R.string.ipcam_setting_success));
				} else {
					getToastor().showSingletonLongToast(getString(R.string.ipcam_setting_failed));
				}
			}
		}).setNegativeButton("取消", null).create().show();
	}
}

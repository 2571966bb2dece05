/*
 * Loads and saves the camera's alarm mail receiver. onCreate registers for mail callbacks and
 * sends request 6, and callBackMailParams fills the receiver field on the UI thread. On OK, the
 * typed address is checked and sent to the camera together with the server, port, user and
 * password from the clientConfigBean extra, which must be present.
 */
package com.velribex.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.privovel.app.R;
import com.privovel.wsn.smarthome.ui.BaseActivity;
import com.velribex.bean.ClientConfigBean;
import com.velribex.service.BridgeService;

import vstc2.nativecaller.NativeCaller;

/**
 * Sets the address the camera mails its alarms to; the sending account is the server's
 * (extras cameraid, camera_name, clientConfigBean).
 */
public class SettingMailActivity extends BaseActivity implements View.OnClickListener, BridgeService.MailInterface {
	private String strDID;
	/**
	 * Supplies the sending account; all four of its mail fields go to the camera with each save.
	 */
	private ClientConfigBean clientConfigBean;
	private EditText receiverEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ipcam_setting_mail);
		strDID = getIntent().getStringExtra("cameraid");
		clientConfigBean = (ClientConfigBean) getIntent().getSerializableExtra("clientConfigBean");
		((TextView) findViewById(R.id.ipcam_setting_title)).setText(getIntent().getStringExtra("camera_name"));
		receiverEdit = (EditText) findViewById(R.id.ipcam_mail_receiver);
		findViewById(R.id.ipcam_setting_back).setOnClickListener(this);
		findViewById(R.id.ipcam_setting_ok).setOnClickListener(this);
		BridgeService.setMailInterface(this);
		NativeCaller.PPPPGetSystemParams(strDID, 6);
	}

	@Override
	protected void onDestroy() {
		BridgeService.setMailInterface(null);
		super.onDestroy();
	}

	@Override
	public void callBackMailParams(String did, final String receiver) {
		// Replies for other cameras are ignored.
		if (strDID.equals(did)) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					receiverEdit.setText(receiver);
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
		String receiver = receiverEdit.getText().toString().trim();
		if (!receiver.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
			getToastor().showSingletonLongToast("请输入正确的邮箱地址");
			return;
		}
		// A result of 1 counts as saved and closes the screen; any other result keeps it open for
		// another try.
		if (NativeCaller.PPPPMailSetting(strDID, clientConfigBean.getMailServer(), clientConfigBean.getMailPort(), clientConfigBean.getMailUser(), clientConfigBean.getMailPassword(), receiver) == 1) {
			getToastor().showSingletonLongToast(getString(R.string.ipcam_setting_success));
			finish();
		} else {
			getToastor().showSingletonLongToast(getString(R.string.ipcam_setting_failed));
		}
	}
}

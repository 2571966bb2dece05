/*
 * Validates the new user name and password and sends them to the camera through NativeCaller. Only
 * when the camera accepts them does it post the whole camera record to the server. The server
 * reply decides the outcome: success updates the device bean, returns it with RESULT_MODIFY_USER
 * and closes the screen. If the server step fails, the camera already holds the new credentials
 * while the server record keeps the old ones.
 */
package com.velribex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.duowan.mobile.netroid.listener.CustomListener;
import com.duowan.mobile.netroid.request.request.CustomStringRequest;
import com.privovel.app.R;
import com.privovel.app.util.AccountUtil;
import com.privovel.app.util.SignKeyHelp;
import com.privovel.wsn.smarthome.net.http.SmartHomeConstant;
import com.privovel.wsn.smarthome.ui.HttpBaseActivity;
import com.velribex.bean.BaseBean;
import com.velribex.bean.WsnCameraBean;

import java.util.HashMap;
import java.util.Map;

import vstc2.nativecaller.NativeCaller;

/**
 * Changes the camera's user name and password: first on the camera, then in the camera's record on
 * the server, so the list connects with the new ones. Returns 600 once both are done (extras device,
 * userNumber).
 */
public class SettingUserActivity extends HttpBaseActivity implements View.OnClickListener {
	private static final String REQUESTS_MODIFY_TAG = "requestsModifyCameraUser";
	/**
	 * Result code the caller checks before reading back the updated device extra.
	 */
	public static final int RESULT_MODIFY_USER = 600;

	private WsnCameraBean device;
	private String userNumber;
	private EditText userEdit;
	private EditText pwdEdit;
	private EditText pwdAgainEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ipcam_setting_user);
		device = (WsnCameraBean) getIntent().getSerializableExtra("device");
		userNumber = getIntent().getStringExtra("userNumber");
		((TextView) findViewById(R.id.ipcam_setting_title)).setText(device.getCameraName());
		userEdit = (EditText) findViewById(R.id.ipcam_user_name);
		pwdEdit = (EditText) findViewById(R.id.ipcam_user_pwd);
		pwdAgainEdit = (EditText) findViewById(R.id.ipcam_user_pwd_again);
		// Only the name is prefilled; the password fields start empty.
		userEdit.setText(device.getAccount());
		findViewById(R.id.ipcam_setting_back).setOnClickListener(this);
		findViewById(R.id.ipcam_setting_ok).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ipcam_setting_back) {
			finish();
			return;
		}
		// The user name is trimmed but the password is taken as typed, so spaces count as password
		// characters.
		final String user = userEdit.getText().toString().trim();
		final String pwd = pwdEdit.getText().toString();
		// The checks run in order and stop at the first failure, so at most one message shows per
		// click.
		if (user.length() == 0) {
			getToastor().showSingletonLongToast("用户名不能为空");
		} else if (pwd.length() == 0) {
			getToastor().showSingletonLongToast("密码不能为空");
		} else if (!pwd.equals(pwdAgainEdit.getText().toString())) {
			getToastor().showSingletonLongToast("两次输入的密码不一致");
		} else if (NativeCaller.PPPPUserSetting(device.getCameraId(), user, pwd) != 1) {
			getToastor().showSingletonLongToast(getString(R.string.ipcam_setting_failed));
		} else {
			saveToServer(user, pwd);
		}
	}

	private void saveToServer(final String user, final String pwd) {
		Map<String, String> params = new HashMap<String, String>();
		// The record is sent in full: the camera name and id come from the device, the credentials
		// from the form, and the Wi-Fi fields are sent empty.
		params.put("username", userNumber);
		params.put("cameraId", device.getCameraId());
		params.put("cameraName", device.getCameraName());
		params.put("account", user);
		params.put("password", pwd);
		params.put("wifiSsid", "");
		params.put("wifiPassword", "");
		params.put("version", "2");
		// The query string carries a signature made from the logged-in user's sign key.
		String url = SmartHomeConstant.getHomeBaseHttp() + "/wsncamera/addOrUpdateCamera.json?" + SignKeyHelp.createSign(null, AccountUtil.getUser().getSignKeySH());
		CustomStringRequest request = new CustomStringRequest(1, url, params, new CustomListener<String>(this, requestQueue, REQUESTS_MODIFY_TAG, true) {
			@Override
			public void onSuccess(String response) {
				// A response that doesn't parse to a bean shows nothing and leaves the screen
				// open.
				BaseBean baseBean = JSON.parseObject(response, BaseBean.class);
				if (baseBean != null && baseBean.isSuccess()) {
					// The bean is updated only after the server succeeds, so the returned device
					// matches what the server stored.
					device.setAccount(user);
					device.setPassword(pwd);
					Intent intent = new Intent();
					intent.putExtra("device", device);
					setResult(RESULT_MODIFY_USER, intent);
					finish();
				} else if (baseBean != null) {
					getToastor().showSingletonLongToast(baseBean.getError());
				}
			}
		});
		// Tagged with the same name that was given to the listener.
		request.setTag(REQUESTS_MODIFY_TAG);
		requestQueue.add(request);
	}
}

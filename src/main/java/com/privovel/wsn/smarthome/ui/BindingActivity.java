/*
 * Binds a gateway to the current home over HTTP. The home name comes from the launching intent,
 * and the account shown is the helper's creator. The gateway id can be typed in or filled in from
 * a QR scan result. On submit, postAddGataWayHandle checks every field, normalises the id into
 * spaced pairs, adds a timed MD5 code and the current location, and calls postBindHandle.
 * postBindHandle posts the form, and on success opens the main screen; on failure it toasts the
 * server's error.
 */
package com.privovel.wsn.smarthome.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.duowan.mobile.netroid.listener.CustomListener;
import com.duowan.mobile.netroid.request.request.CustomStringRequest;
import com.privovel.app.R;
import com.privovel.app.activity.TableMainActivity;
import com.privovel.app.util.AccountUtil;
import com.privovel.app.util.BaiduMapLocationUtil;
import com.privovel.app.util.MD5Util;
import com.privovel.app.util.SignKeyHelp;
import com.privovel.app.zxing.CaptureActivity;
import com.privovel.wsn.smarthome.app.SmartHomeApp;
import com.privovel.wsn.smarthome.bean.AcctBindRetBean;
import com.privovel.wsn.smarthome.net.http.SmartHomeConstant;
import com.privovel.wsn.smarthome.util.StringUtils;
import com.privovel.wsn.smarthome.view.ClearEditText;

import java.util.HashMap;
import java.util.Map;

/**
 * 绑定网关界面
 */
public class BindingActivity extends HttpBaseActivity implements View.OnClickListener {
	/**
	 * The tag is set on the request and passed to its listener, so this bind request can be
	 * matched to its queue entry.
	 */
	private static final String REQUESTS_BIND_GATEWAY_TAG = "requests_register_gateway";
	private EditText uuidView;
	private EditText agentNumberView;
	private EditText agentPwdView;

	private View codeView;

	private String homename;
	private TextView usernameView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.l_activity_login);
		TextView title_set = (TextView) findViewById(R.id.title_set);
		homename = getIntent().getStringExtra("homename");
		// Without a home name the screen finishes, since the name is both the title and the bind
		// parameter.
		if (!StringUtils.isEmpty(homename)) {
			title_set.setText(homename);
		} else {
			finish();
		}

		usernameView = (TextView) findViewById(R.id.tv_account);
		uuidView = (EditText) findViewById(R.id.id_edit_uuid);
		agentNumberView = (ClearEditText) findViewById(R.id.et_agent_number);
		agentPwdView = (ClearEditText) findViewById(R.id.et_agent_pwd);

		codeView = findViewById(R.id.iv_qr_code);

		findViewById(R.id.title_back).setOnClickListener(this);
		findViewById(R.id.id_btn_login).setOnClickListener(this);
		codeView.setOnClickListener(this);

		usernameView.setText(SmartHomeApp.getIntanceHelper().getCreator());

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// This switches on the result code and not the request code; a result of 20 with a "UUID"
		// extra is taken as a scanned gateway id.
		switch (resultCode) {
		case 20:
			String uuid = data.getExtras().getString("UUID");
			if (!StringUtils.isEmpty(uuid)) {

				uuid = uuid.replaceAll("\\s*", "");
				String regex = "(.{2})";
				// Strips all whitespace, then puts a space after every two characters, so
				// "AABBCCDDEEFF0011" becomes "AA BB CC DD EE FF 00 11" once trimmed.
				uuid = uuid.replaceAll(regex, "$1 ");
				uuidView.setText(uuid.trim());

			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		hideSoftKeyboard();
		// Starts locating while the screen is shown, so that a position may be available by the
		// time the form is submitted.
		BaiduMapLocationUtil.getInstant().startLocation();
	}

	@Override
	public void finish() {
		hideSoftKeyboard();
		super.finish();
	}

	/**
	 * 绑定网关处理
	 */
	private void postAddGataWayHandle() {
		String username = usernameView.getText().toString();
		if (StringUtils.isEmpty(username)) {
			getToastor().showSingletonLongToast("账号为空，请重新登录");
			return;
		}

		if (StringUtils.isEmpty(homename)) {
			getToastor().showSingletonLongToast("家居名称不能为空");
			return;
		}

		String uuid = uuidView.getText().toString();
		if (StringUtils.isEmpty(uuid)) {
			getToastor().showSingletonLongToast("uuid不能为空");
			return;
		}
		uuid = uuid.trim().replaceAll("\\s*", "");
		// The id must be exactly 16 characters once all whitespace is removed; for example, 8
		// space-separated pairs pass.
		if (uuid.length() != 16) {
			getToastor().showSingletonLongToast("uuid格式错误，请检查正确后再提交");
			return;
		}
		String regex = "(.{2})";
		// From here on, uuid holds the spaced form, which is what is written back to the field,
		// hashed and sent as "ieee".
		uuid = uuid.replaceAll(regex, "$1 ").trim();
		uuidView.setText(uuid);

		String agentNumber = agentNumberView.getText().toString();
		if (StringUtils.isEmpty(agentNumber)) {
			getToastor().showSingletonLongToast("代理商账号不能为空");
			return;
		}

		String agentPwd = agentPwdView.getText().toString();
		if (StringUtils.isEmpty(agentPwd)) {
			getToastor().showSingletonLongToast("代理商密码不能为空");
			return;
		}

		String codeMd5 = null;
		long time = System.currentTimeMillis();
		// The hash input is the spaced uuid, the millisecond time, the agent number and the agent
		// password joined with no separator; the same time is sent as "time".
		codeMd5 = MD5Util.getMD5Str(uuid + time + agentNumber + agentPwd);
		String lng = null;
		String lat = null;
		String instalAddress = null;
		String location = BaiduMapLocationUtil.getInstant().getAutoLocation();
		if (!StringUtils.isEmpty(location)) {
			String[] split = location.split(",");
			// The location string is read as "lng,lat"; if it does not split into exactly two
			// parts, both stay null.
			if (split != null && split.length == 2) {
				lng = split[0];
				lat = split[1];
			}
		}
		instalAddress = BaiduMapLocationUtil.getInstant().getAutoLocationAddress();
		postBindHandle(username, uuid, homename, agentNumber, codeMd5, lat, lng, instalAddress, String.valueOf(time));
	}

	/**
	 * 请求网络绑定网关
	 */

	public void postBindHandle(String username, String uuid, String homename, String agentNo, String codeMd5,
			String lat, String lng, String instalAddress, String time) {
		String url = SmartHomeConstant.getUrlBind() + "?"
				+ SignKeyHelp.createSign(null, AccountUtil.getUser().getSignKeySH());
		Map<String, String> prames = new HashMap<String, String>();
		prames.put("username", username);
		prames.put("ieee", uuid);
		prames.put("name", homename);
		prames.put("version", "2");
		prames.put("agentNo", agentNo);
		prames.put("codeMd5", codeMd5);
		prames.put("lat", lat);
		prames.put("lng", lng);
		prames.put("instalAddress", instalAddress);
		prames.put("time", time);
		// Adds a random number under the key "&_", so each request body differs even when the
		// other fields are the same.
		prames.put("&_", String.valueOf(Math.random()));

		// 1 = POST
		CustomStringRequest request = new CustomStringRequest(1, url, prames,
				new CustomListener<String>(this, requestQueue, REQUESTS_BIND_GATEWAY_TAG, true) {
					@Override
					public void onSuccess(String response) {
						AcctBindRetBean registerBean = JSON.parseObject(response, AcctBindRetBean.class);
						boolean result = registerBean.getResult();
						if (result) {
							getToastor().showSingletonLongToast(
									"恭喜您，网关【" + uuidView.getText().toString() + "】绑定成功");
							// 绑定完网关跳主界面
							Intent intent=new Intent(BindingActivity.this, TableMainActivity.class);
							intent.putExtra("mFirst",false);
							startActivity(intent);
							finish();
						} else {
							Map<String, String> errorRes = registerBean.getErrorRes();
							// When the server returns exactly one field error, that message is
							// shown; otherwise the general cause is shown.
							if (errorRes != null && errorRes.size() == 1) {
								for (java.util.Map.Entry<String, String> entry : errorRes.entrySet()) {
									getToastor().showSingletonLongToast(entry.getValue());
								}
							} else {
								getToastor().showSingletonLongToast(registerBean.getCause());
							}
						}
					}
				});
		request.setTag(REQUESTS_BIND_GATEWAY_TAG);
		requestQueue.add(request);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.iv_qr_code:
			intent = new Intent(BindingActivity.this, CaptureActivity.class);
			intent.putExtra("smarthome", true);
			// Opens the scanner with request code 100; the result is handled in onActivityResult.
			startActivityForResult(intent, 100);
			getToastor().showSingletonLongToast("二维码扫描！");
			break;
		case R.id.id_btn_login:
			postAddGataWayHandle();
			break;
		default:
			break;
		}
	}

}

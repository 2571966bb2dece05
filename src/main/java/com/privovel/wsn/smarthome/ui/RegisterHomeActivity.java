/*
 * Registers a smart-home gateway for the current account and then opens the main screen. The user
 * types or scans a 16-character gateway UUID, a home name and agent credentials; postRegister
 * checks them, hashes the UUID, time and agent fields, adds the location read from the location
 * helper started in onResume, and hands everything to postRegisterHandle. That method POSTs the
 * form, and on success it stores the returned login data and calls showResult, which sets the
 * current home and moves on.
 */
package com.privovel.wsn.smarthome.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.duowan.mobile.netroid.listener.CustomListener;
import com.duowan.mobile.netroid.request.request.CustomStringRequest;
import com.privovel.app.PrivovelApp;
import com.privovel.app.R;
import com.privovel.app.activity.TableMainActivity;
import com.privovel.app.activity.javascriptinterface.LocalStorageDBHelp;
import com.privovel.app.util.AccountUtil;
import com.privovel.app.util.BaiduMapLocationUtil;
import com.privovel.app.util.MD5Util;
import com.privovel.app.util.SignKeyHelp;
import com.privovel.app.zxing.CaptureActivity;
import com.privovel.wsn.smarthome.app.SmartHomeApp;
import com.privovel.wsn.smarthome.bean.AcctLoginRetBean;
import com.privovel.wsn.smarthome.bean.SmartHomeRegisterBean;
import com.privovel.wsn.smarthome.net.http.SmartHomeConstant;
import com.privovel.wsn.smarthome.util.Constants;
import com.privovel.wsn.smarthome.util.StringUtils;
import com.privovel.wsn.smarthome.view.ClearEditText;

import java.util.HashMap;
import java.util.Map;

/**
 * The edit-text fields are read only when the register button is pressed, so they hold no state
 * between requests.
 */
public class RegisterHomeActivity extends HttpBaseActivity implements View.OnClickListener {

	private ClearEditText agentNumberView;
	private ClearEditText agentPwdView;
	private View codeView;
	private TextView tvUsername;
	private ClearEditText homenameView;
	private ClearEditText uuidView;
	private static final String REQUESTS_REGISTER_HOME_TAG = "requests_register_home";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_home);
		((TextView) findViewById(R.id.title_set)).setText("优居宝智能家居注册");
		tvUsername = (TextView) findViewById(R.id.tv_account);
		// The account name comes from the intent extra "mUsername" first, then the helper's stored
		// username, and last the logged-in account number.
		String username = getIntent().getStringExtra("mUsername");
		if (username != null) {
			tvUsername.setText(username);
		} else {
			username = SmartHomeApp.getIntanceHelper().getUsername();
			if (StringUtils.isEmpty(username)) {
				username = AccountUtil.getUser().getNumber();
			}
			tvUsername.setText(username);
		}
		homenameView = (ClearEditText) findViewById(R.id.et_home_name);
		uuidView = (ClearEditText) findViewById(R.id.id_edit_uuid);
		codeView = findViewById(R.id.iv_qr_code);
		agentNumberView = (ClearEditText) findViewById(R.id.et_agent_number);
		agentPwdView = (ClearEditText) findViewById(R.id.et_agent_pwd);
		codeView.setOnClickListener(this);
		findViewById(R.id.title_back).setOnClickListener(this);
		findViewById(R.id.bt_register_home).setOnClickListener(this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes are not checked, so any child activity that returns RESULT_SMARTHOME fills
		// the UUID field.
		if (resultCode == CaptureActivity.RESULT_SMARTHOME) {
			String uuid = data.getExtras().getString("UUID");
			if (!StringUtils.isEmpty(uuid)) {
				// All whitespace is stripped and the text is regrouped in pairs, so
				// "0011223344556677" shows as "00 11 22 33 44 55 66 77".
				uuid = uuid.replaceAll("\\s*", "");
				String regex = "(.{2})";
				uuidView.setText(uuid.replaceAll(regex, "$1 ").trim());
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		hideSoftKeyboard();
		// Location is started on every resume, and postRegister later reads the coordinates and
		// address from the same singleton.
		BaiduMapLocationUtil.getInstant().startLocation();
	}
	
	@Override
	public void finish() {
		hideSoftKeyboard();
		super.finish();
	}

	private void postRegister() {
		String username = tvUsername.getText().toString();
		if (StringUtils.isEmpty(username)) {
			getToastor().showSingletonLongToast("当前账号为空，请重新登录");
			return;
		}
		if (username.equals(AccountUtil.GUEST)) {
			getToastor().showSingletonLongToast("访客账号无法注册，请重新登陆");
			return;
		}
		
		String homename = homenameView.getText().toString();
		// The home name must be at least 4 characters once trimmed, and it is sent trimmed.
		if (StringUtils.isEmpty(homename) || homename.trim().length() < 4) {
			getToastor().showSingletonLongToast("名称不能为空,并且长度要大于4");
			return;
		}
		String uuidValue = uuidView.getText().toString();
		if (StringUtils.isEmpty(uuidValue)) {
			getToastor().showSingletonLongToast("uuid不能为空");
			return;
		}
		uuidValue = uuidValue.trim();
		uuidValue = uuidValue.replaceAll("\\s*", "");
		// The length is checked after all whitespace is removed, so typed spacing does not matter,
		// but exactly 16 characters must remain.
		if (uuidValue.length() != 16) {
			getToastor().showSingletonLongToast("网关uuid格式错误，请检查正确后再提交");
			return;
		}
		String regex = "(.{2})";
		// From here on the UUID is in its spaced form (23 characters for 16), and both the hash
		// and the gatewayIEEE field use that form.
		uuidValue = uuidValue.replaceAll(regex, "$1 ").trim();
		uuidView.setText(uuidValue);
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
		// The same millisecond time goes into the hash and into the "time" field, so the two stay
		// consistent for this request.
		long time = System.currentTimeMillis();
		String codeMd5 = MD5Util.getMD5Str(uuidValue + time
				+ agentNumber + agentPwd);
		
		String lat = null;
		String lng = null;
		String location  = BaiduMapLocationUtil.getInstant().getAutoLocation();
		if (!StringUtils.isEmpty(location)) {
			// The location string is read as "lng,lat". Any other shape leaves both null, and the
			// null values are still put into the form.
			String[] split = location.split(",");
			if (split != null && split.length == 2) {
				lng = split[0];
				lat = split[1];
			}
		}
		String instalAddress = BaiduMapLocationUtil.getInstant().getAutoLocationAddress();
		postRegisterHandle(username, homename.trim(), uuidValue, agentNumber, codeMd5, lat, lng, instalAddress, String.valueOf(time));
	}
	
	public void postRegisterHandle(final String username, String homename, String gatewayIEEE, String agentNo,
			String codeMd5, String lat, String lng, String instalAddress, String time) {
		String url = SmartHomeConstant.getSmartHomeRegisterNewSet() + "?"
				+ SignKeyHelp.createSign(null, AccountUtil.getUser().getSignKeySH());
		Map<String, String> params = new HashMap<String, String>();
		params.put("username", username);
		params.put("homename", homename);
		params.put("gatewayIEEE", gatewayIEEE);
		params.put("version", "2");
		params.put("agentNo", agentNo);
		params.put("codeMd5", codeMd5);
		params.put("lat", lat);
		params.put("lng", lng);
		params.put("instalAddress", instalAddress);
		params.put("time", time);
		// A fresh random number is added under the key "&_", so the form differs on each request.
		params.put("&_", String.valueOf(Math.random()));
		// 1 = POST
		CustomStringRequest request = new CustomStringRequest(1, url, params,
				new CustomListener<String>(RegisterHomeActivity.this, requestQueue,
						REQUESTS_REGISTER_HOME_TAG, true) {
					@Override
					public void onSuccess(String response) {
						SmartHomeRegisterBean registerBean = JSON.parseObject(response, SmartHomeRegisterBean.class);
						// Login data is stored only when the result flag is true. Otherwise the
						// server's cause text is shown and the screen stays open.
						if (registerBean.getResult()) {
							AcctLoginRetBean acctLoginRetBean = registerBean.getAcctLoginRetBean();
							// The returned login bean does not carry the account name, so the
							// submitted username is set on it before it is saved as JSON under
							// "Homes".
							acctLoginRetBean.setUsername(username);
							PrivovelApp.getInstance().saveStringToSetting("Homes",
									JSON.toJSONString(acctLoginRetBean));
							getToastor().showSingletonLongToast("恭喜您，智能家居注册成功!");
							showResult(registerBean);
						}
						else {
							getToastor().showSingletonLongToast(registerBean.getCause());
						}
					}
		});
		request.setTag(REQUESTS_REGISTER_HOME_TAG);
		requestQueue.add(request);
	}

	private void showResult(SmartHomeRegisterBean registerBean) {
		// The new home's id, creator and name become the current home in the shared helper before
		// the main screen starts.
		SmartHomeApp.getIntanceHelper().setHomeId(registerBean.getHomeId());
		SmartHomeApp.getIntanceHelper().setCreator(registerBean.getHomeUsername());
		SmartHomeApp.getIntanceHelper().setHomeName(registerBean.getHomeName());
		
		LocalStorageDBHelp.getInstance().setItem("joinCompanyState", "refresh");
		Intent intent = new Intent(this, TableMainActivity.class);
		intent.putExtra("mLocalPassword", registerBean.getAcctLoginRetBean().getLocalPwd());
		// The first-run flag defaults to true when it has never been saved, and it is passed on to
		// the main activity.
		boolean first = PrivovelApp.getInstance().getBooleanFromSetting(Constants.SHARED_FIRST, true);
		intent.putExtra("mFirst", first);
		startActivity(intent);
		// Finishing here removes the register screen from the back stack after the jump to the
		// main screen.
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.iv_qr_code:		
			Intent intent = new Intent(this, CaptureActivity.class);
			intent.putExtra("smarthome", true);
			// Request code 100 is passed, but onActivityResult looks only at the result code.
			startActivityForResult(intent, 100);
			getToastor().showSingletonLongToast("二维码扫描！");
			break;
		case R.id.bt_register_home:
			postRegister();
			break;
		default:
			break;
		}
	}
	
}

/*
 * Takes the account's password, sends the username and the hashed password to the
 * clear-home-password endpoint, and on success removes the stored smart-home password. It then
 * finishes with the result code that DeletePasswordNumLockActivity defines. The account is checked
 * before the password, and a failed check or encoding error sends nothing.
 */
package com.privovel.wsn.smarthome.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.duowan.mobile.netroid.listener.CustomListener;
import com.duowan.mobile.netroid.request.request.CustomStringRequest;
import com.privovel.app.PrivovelApp;
import com.privovel.app.R;
import com.privovel.app.util.AccountUtil;
import com.privovel.wsn.smarthome.bean.BaseBean;
import com.privovel.wsn.smarthome.bean.UserAccountInfoBean;
import com.privovel.wsn.smarthome.net.http.SmartHomeConstant;
import com.privovel.wsn.smarthome.util.StringUtils;
import com.privovel.wsn.smarthome.view.ClearEditText;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class ForgetPasswordNumLockActivity extends HttpBaseActivity {

	private static final String REQUESTS_LOGIN_VERIFY_TAG = "RequestLoginVerify";
	
	private ClearEditText extPwdEditView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forget_password_num_lock);
		initResourcesView();
	}

	public void initResourcesView() {
		TextView tvTitle = (TextView) findViewById(R.id.title_set);
		tvTitle.setText("清除密码锁");

		extPwdEditView = (ClearEditText) findViewById(R.id.etxtPwd);

		findViewById(R.id.title_back).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						finish();
					}
				});

		// Hides the keyboard first, then rejects an empty or guest account before it looks at the
		// password field.
		findViewById(R.id.btnLogin).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						hideSoftKeyboard();
						String pwd = extPwdEditView.getText()
								.toString();

						String username = AccountUtil.getUser().getNumber();

						if (StringUtils.isEmpty(username)
								|| username.equals(AccountUtil.GUEST)) {
							getToastor().showSingletonLongToast("当前账号异常，请重新登录");
							return;
						}

						// An empty password shakes the field and shows a toast without sending a
						// request.
						if (StringUtils.isEmpty(pwd)) {
							extPwdEditView.setShakeAnimation();
							getToastor().showSingletonLongToast("密码不能为空");
							return;
						}

						handlePasswordLogin(username, pwd);
					}
				});
	}

	/**
	 * 密码登录验证
	 * 
	 * @param username
	 * @param password
	 */
	private void handlePasswordLogin(String username, String password) {
		// If getParams throws UnsupportedEncodingException, the trace is printed and no request is
		// queued.
		try {
			Map<String, String> params = getParams(username, password);
			CustomStringRequest request = new CustomStringRequest(
					1,
					SmartHomeConstant.getClearHomePwdUrl(), params,
					new CustomListener<String>(this, requestQueue,
							REQUESTS_LOGIN_VERIFY_TAG, true) {

						@Override
						public void onSuccess(String response) {
							BaseBean result = JSON.parseObject(response,
									BaseBean.class);
							if (result.getResult()) {
								getToastor().showSingletonLongToast("独立密码已废除");
								// Reads the saved account info as JSON; when parsing yields null,
								// nothing is written back.
								String samrtHomeUserAccountInfo = PrivovelApp
										.getInstance().getStringFromSetting(
												"samrtHomeUserAccountInfo");
								UserAccountInfoBean userAccountInfoBean = JSON
										.parseObject(
												samrtHomeUserAccountInfo,
												UserAccountInfoBean.class);
								if (userAccountInfoBean != null) {
									// Writes the account number back and nulls the smart-home
									// password, then saves the JSON under the same key.
									userAccountInfoBean.setUsername(username);
									userAccountInfoBean
											.setSmartHomePassword(null);
									PrivovelApp.getInstance()
											.saveStringToSetting(
													"samrtHomeUserAccountInfo",
													JSON.toJSONString(userAccountInfoBean));
								}
								// Sets this result code before finishing, so the calling screen is
								// told that clearing succeeded.
								ForgetPasswordNumLockActivity.this.setResult(DeletePasswordNumLockActivity.ACTION_RESULT_CODE_FORGRT_PASSWORD_SUCCESS);
								ForgetPasswordNumLockActivity.this.finish();
							} else {
								// Shows the server's note if one is present, or otherwise the
								// default failure text.
								String s = "密码验证失败";
								if (result.getNote() != null) {
									s = result.getNote();
								}
								getToastor().showSingletonLongToast(s);
							}
						}
					});
			request.setTag(REQUESTS_LOGIN_VERIFY_TAG);
			requestQueue.add(request);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Both values are URL-encoded as UTF-8, and the password is first replaced by the output of
	 * StringUtils.hash, so the request carries the hash rather than the typed text.
	 */
	private Map<String, String> getParams(String username, String password)
			throws UnsupportedEncodingException {
		Map<String, String> params = new HashMap<String, String>();
		params.put("username", URLEncoder.encode(username, "utf-8"));
		params.put("pwd",
				URLEncoder.encode(StringUtils.hash(password), "utf-8"));
		params.put("&_", String.valueOf(Math.random()));
		return params;
	}

}

/*
 * Changes a four-digit lock password in two phases driven by PasswordLockView callbacks. The first
 * entered pattern is checked against the current password passed as "smartPassword". After it
 * matches, the new password is entered twice, and when both entries agree a POST to the
 * account-set URL saves it. On success the password is written into the stored account info and
 * the screen closes with the modify result code. The screen finishes at start when "mAcct" is
 * empty or the current password is not four characters long.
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
import com.privovel.wsn.smarthome.bean.BaseBean;
import com.privovel.wsn.smarthome.bean.UserAccountInfoBean;
import com.privovel.wsn.smarthome.net.http.SmartHomeConstant;
import com.privovel.wsn.smarthome.util.StringUtils;
import com.privovel.wsn.smarthome.view.PasswordLockView;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改数字密码
 */
public class ModifyPasswordNumLockActivity extends HttpBaseActivity {
	private PasswordLockView passwordLockView;
	private MyPasswordListener passwordListener;
	/** 传输过来的用户名 */
	private String account;
	/** 传输过来的家居密码 */
	private String smartPassword;
	/** 当前阶段 */
	private int currentstage = 4;
	/** 选择状态 */
	private String chosenPattern = "";
	/**
	 * Last key reported by onGestureFinish; savePassword sends this value.
	 */
	private String passwordKey;
	private static final String REQUESTS_LOAD_PASSWORD_TAG = "requestsLoadPasssword";
	private TextView forgetPassword;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_password_num_lock);

		account = getIntent().getStringExtra("mAcct");
		if (StringUtils.isEmpty(account)) {
			finish();
		}
		smartPassword = getIntent().getStringExtra("smartPassword");
		// Only a four-character current password sets up the lock view; anything else closes the
		// screen.
		if (!StringUtils.isEmpty(smartPassword) && smartPassword.length() == 4) {
			passwordLockView = (PasswordLockView) findViewById(R.id.password_lock_view);
			forgetPassword = (TextView) findViewById(R.id.tv_password_forget);
			passwordListener = new MyPasswordListener();
			passwordLockView.setPasswordListener(passwordListener);
			passwordLockView.setAutoCalibration(true);
			passwordLockView.setPasswordKey(smartPassword);

			((TextView) findViewById(R.id.title_set)).setText("修改密码锁");
			findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
			forgetPassword.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ModifyPasswordNumLockActivity.this,ForgetPasswordNumLockActivity.class);
					startActivityForResult(intent, DeletePasswordNumLockActivity.ACTION_REQUEST_CODE_FORGRT_PASSWORD);
					
				}
			});
			passwordLockView.restored("请输入现有密码");
		} else {
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A successful forgot-password flow closes this screen with the close-password result
		// instead of finishing the change; any other result goes to the default handling.
		if(requestCode==DeletePasswordNumLockActivity.ACTION_REQUEST_CODE_FORGRT_PASSWORD){
			if(resultCode==DeletePasswordNumLockActivity.ACTION_RESULT_CODE_FORGRT_PASSWORD_SUCCESS){
				setResult(PasswordLockManageActivity.ACTION_RESULT_CODE_CLOSE_PASSWORD);
				finish();
				return;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	class MyPasswordListener implements PasswordLockView.PasswordListener {

		@Override
		public void onGestureFinish(boolean success, String key) {
			passwordKey = key;
		}

		@Override
		public void onPatternDetected(String key) {
			// Each detected pattern advances the stage machine from the stage it is currently in.
			updateStage(currentstage, key);

		}

		@Override
		public void onCancel() {
			finish();
		}

	}

	/**
	 * 更新当前阶段
	 * 
	 * @param stage
	 */
	private void updateStage(int stage, String key) {
		currentstage = stage;
		// Example: stage 4 with a matching key moves to 0; the next key is stored and the stage
		// becomes 1; the same key again gives 2 and a save, while a different key gives 3, which
		// treats the following entry as a new first entry.
		if (currentstage == 0 || currentstage == 3) {
			currentstage = 1;
			passwordLockView.restored("请再次输入新密码");
			this.chosenPattern = key;
		} else if (currentstage == 1) {
			if (chosenPattern.equals(key)) {
				// 成功
				currentstage = 2;
				saveChosenPatternAndFinish();
			} else {
				currentstage = 3;
				// 提示密码不一致，请重新输入
				getToastor().showSingletonLongToast("密码输入不一致，请重新输入");
				passwordLockView.restored("请输入新密码");
			}
		} else if (currentstage == 4 || currentstage == 6) {
			if (smartPassword.equals(key)) {
				// 下一步
				currentstage = 0;
				passwordLockView.restored("请输入新密码");
				// Hidden once the current password is verified, so the forgot-password path is
				// offered only during verification.
				forgetPassword.setVisibility(View.GONE);
			} else {
				currentstage = 6;
				getToastor().showSingletonLongToast("当前密码验证失败，请重新输入");
				passwordLockView.restored("请输入现有密码");
			}

		}
	}

	private void saveChosenPatternAndFinish() {
		savePassword(passwordKey);
	}

	/**
	 * 保存密码
	 * 
	 * @param password
	 */
	private void savePassword(final String password) {
		// Sent with type GESTURE, the account passed in as "mAcct" and a random "&_" value.
		Map<String, String> params = new HashMap<String, String>();
		params.put("username", account);
		params.put("password", password);
		params.put("type", "GESTURE");
		params.put("&_", String.valueOf(Math.random()));
		String url = SmartHomeConstant.getAcctSet();
		// 1 = POST
		CustomStringRequest request = new CustomStringRequest(1, url, params,
				new CustomListener<String>(this, requestQueue, REQUESTS_LOAD_PASSWORD_TAG, true) {
					@Override
					public void onSuccess(String response) {
						BaseBean baseBean = JSON.parseObject(response, BaseBean.class);
						// On success the stored account-info JSON gets this account and password,
						// and a fresh bean is created when none was stored; on failure a toast
						// shows the server note and the screen stays open.
						if (baseBean.getResult()) {
							getToastor().showSingletonLongToast("数字锁密码修改成功");
							String samrtHomeUserAccountInfo = PrivovelApp.getInstance().getStringFromSetting(
									"samrtHomeUserAccountInfo");
							UserAccountInfoBean userAccountInfoBean = JSON.parseObject(samrtHomeUserAccountInfo,
									UserAccountInfoBean.class);
							if (userAccountInfoBean == null) {
								userAccountInfoBean = new UserAccountInfoBean();
							}
							userAccountInfoBean.setUsername(account);
							userAccountInfoBean.setSmartHomePassword(password);
							PrivovelApp.getInstance().saveStringToSetting("samrtHomeUserAccountInfo",
									JSON.toJSONString(userAccountInfoBean));
							setResult(PasswordLockManageActivity.ACTION_RESULT_CODE_MODEFY_PASSWORD);
							finish();
							return;
						}
						getToastor().showSingletonLongToast("修改失败:" + baseBean.getNote());
					}
				});
		request.setTag(REQUESTS_LOAD_PASSWORD_TAG);
		requestQueue.add(request);
	}

}

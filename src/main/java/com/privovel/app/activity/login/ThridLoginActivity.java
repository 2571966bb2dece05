/*
 * Runs the WeChat sign-in flow that starts once an authorization result arrives in the intent
 * extras. A successful code is exchanged at the WeChat OAuth endpoint for access_token and openid,
 * which are kept in fields. The app server is then asked whether that openid is already bound: if
 * so the user is logged in at once, otherwise a choice panel lets them register a new account or
 * bind an existing phone account. Login, register and bind all call the same server endpoint,
 * differing only in the state value and credentials. Each success saves the account, records the
 * login type and opens AppFirstActivity.
 */
package com.privovel.app.activity.login;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONObject;
import com.privovel.app.Constant;
import com.privovel.app.PrivovelApp;
import com.privovel.app.R;
import com.privovel.app.activity.BasicFinalActivity;
import com.privovel.app.activity.javascriptinterface.LocalStorageDBHelp;
import com.privovel.app.interfaces.OnDialogClickListener;
import com.privovel.app.util.AccountUtil;
import com.privovel.app.util.MD5Util;
import com.privovel.app.view.Dashboard_close;
import com.privovel.app.view.dialog.DialogView;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class ThridLoginActivity extends BasicFinalActivity implements View.OnClickListener {
	Button regBtn, bindBtn, cancelBtn, btnSave;
	LinearLayout chooseTypeLL, regLL;
	EditText etPhoneNum, etPassWord;
	/**
	 * Set by a_getOpenAndToken and read by every later server call, so these must be filled before
	 * the login, register or bind requests run.
	 */
	String access_token, openID;

	public void _alertInfo(String info) {
		_alertInfo(info, true);
	}

	/**
	 * When close is true, the activity finishes whether the dialog is confirmed, cancelled or
	 * dismissed by tapping outside. Passing false keeps the screen open so the user can try again.
	 */
	private void _alertInfo(String info, final boolean close) {
		DialogView.alert(this, "提醒", info, "确定并返回", new OnDialogClickListener() {
			@Override
			public void onCancelClick(Dialog dg, View v, String editStr) {
				if (close)
					finish();
				super.onCancelClick(dg, v, editStr);
			}

			@Override
			public void onClickOutSide(Dialog dg) {
				if (close)
					finish();
				super.onClickOutSide(dg);
			}

			@Override
			public void onConfirmClick(Dialog dg, View v, String editStr) {
				if (close)
					finish();
				super.onConfirmClick(dg, v, editStr);
			}
		}).show();
	}

	/**
	 * 用微信授权码换取 access_token 和 openid
	 * 
	 * @param code
	 *            微信授权返回的 code
	 */
	private void a_getOpenAndToken(final String code) {
		// The code is sent as a plain query parameter, and the reply is JSON holding access_token
		// and openid.
		FinalHttp fh = new FinalHttp();
		fh.configRequestExecutionRetryCount(3);
		String url = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=" + Constant.WX_APP_ID + "&secret="
				+ Constant.WX_secret + "&code=" + code + "&grant_type=authorization_code";
		fh.get(url, new AjaxCallBack<String>() {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				_alertInfo("获取微信用户信息失败");
			}

			@Override
			public void onSuccess(final String t) {
				// The JSON is parsed on a new thread, so any UI work from here has to be posted
				// back with runOnUiThread.
				new Thread(new Runnable() {
					@Override
					public void run() {
						JSONObject getTokenResultObject = JSONObject.parseObject(t);
						access_token = getTokenResultObject.getString("access_token");
						openID = getTokenResultObject.getString("openid");
						// A reply without openid is treated as a failed exchange; the flow stops
						// and the alert closes the activity.
						if (openID == null) {
							ThridLoginActivity.this.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									_alertInfo("获取微信用户信息失败");
								}
							});
							return;
						}

						b_checkIsRegedit(openID);
					}
				}).start();

			}
		});
	}

	private void b_checkIsRegedit(String openID) {
		FinalHttp fh = new FinalHttp();
		fh.configRequestExecutionRetryCount(3);
		String url = Constant.server_UC_PC + "/api/user/exists_bind?openid=" + openID;
		fh.get(url, new AjaxCallBack<String>() {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				_alertInfo("检测微信账号是否注册失败");
			}

			@Override
			public void onSuccess(String t) {
				// A true "result" means the openid is already bound to an account, so the user
				// logs in directly; anything else, including a missing field, falls through to the
				// register-or-bind choice.
				if (JSONObject.parseObject(t).getBooleanValue("result")) {
					c_login();
				} else {
					c_askRegedittype();
				}
			}
		});

	}

	/**
	 * The loading spinner shown in onCreate stays up until the check finishes and is hidden here
	 * before the choice panel appears.
	 */
	void c_askRegedittype() {
		DialogView.loadingHide();
		chooseTypeLL.setVisibility(View.VISIBLE);
	}

	private void c_login() {
		FinalHttp fh = new FinalHttp();
		fh.configRequestExecutionRetryCount(3);
		fh.configTimeout(10000);
		String url = Constant.server_gd + "/api/user/thirdLogin/wx.json";
		// un and pw are empty for a plain login, but they still take part in the sign string so
		// its field order matches register and bind.
		String pw = "";
		String un = "";
		String state = "login";

		/* 已注册，需要登录先 */
		AjaxParams param = new AjaxParams();
		param.put("openID", openID);
		param.put("access_token", access_token);
		param.put("sysID", PrivovelApp.getAndroid_id());
		param.put("pw", "");
		param.put("un", "");
		param.put("state", state);
		// The sign is the MD5 of a fixed prefix followed by openID, access_token, pw, un, state
		// and the device ID, in that order. The server probably recomputes it, so changing the
		// order or any field breaks all three requests.
		param.put("sign", MD5Util.getMD5Str("SIGN_SALT_PLACEHOLDER" + openID + access_token + pw + un + state
				+ PrivovelApp.getAndroid_id()));
		fh.get(url, param, new AjaxCallBack<String>() {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				_alertInfo("登录异常,原因:" + strMsg);
			}

			@Override
			public void onSuccess(String t) {
				JSONObject parseObject = JSONObject.parseObject(t);

				if (parseObject.getBooleanValue("success")) {
					AccountUtil.saveAccount(ThridLoginActivity.this, t);
					// Records under loginType_ plus the user ID that this account signed in with
					// WeChat. This runs after saveAccount so that getUser returns the new account.
					LocalStorageDBHelp.getInstance().setGItem("loginType_" + AccountUtil.getUser().getUserId(), "wx");
					Intent intent = new Intent(ThridLoginActivity.this, AppFirstActivity.class);
					startActivity(intent);
					finish();
				} else {
					_alertInfo("登录异常,原因:" + parseObject.getString("msg"));
				}

			}
		});
	}

	/**
	 * This request is only triggered by regBtn. It works like c_login except that state is
	 * "regedit", it has no retry count, and it hides the loading dialog shown by onClick.
	 */
	private void d_regedit() {
		FinalHttp fh = new FinalHttp();
		fh.configTimeout(10000);

		String url = Constant.server_gd + "/api/user/thirdLogin/wx.json";
		AjaxParams param = new AjaxParams();
		String pw = "";
		String un = "";
		String state = "regedit";
		param.put("openID", openID);
		param.put("access_token", access_token);
		param.put("sysID", PrivovelApp.getAndroid_id());
		param.put("pw", "");
		param.put("un", "");
		param.put("state", state);
		param.put("sign", MD5Util.getMD5Str("SIGN_SALT_PLACEHOLDER" + openID + access_token + pw + un + state
				+ PrivovelApp.getAndroid_id()));
		fh.get(url, param, new AjaxCallBack<String>() {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				DialogView.loadingHide();
				_alertInfo("登录异常,原因:" + strMsg);
			}

			@Override
			public void onSuccess(String t) {
				DialogView.loadingHide();
				JSONObject parseObject = JSONObject.parseObject(t);
				if (parseObject.getBooleanValue("success")) {
					AccountUtil.saveAccount(ThridLoginActivity.this, t);
					LocalStorageDBHelp.getInstance().setGItem("loginType_" + AccountUtil.getUser().getUserId(), "wx");
					Intent intent = new Intent(ThridLoginActivity.this, AppFirstActivity.class);
					startActivity(intent);
					finish();
				} else {
					_alertInfo("登录异常,原因:" + parseObject.getString("msg"));
				}
			}
		});
	}

	/**
	 * Swaps the choice panel for the phone-and-password form; cancelBtn in onClick reverses this.
	 */
	private void d_showbind() {
		regLL.setVisibility(View.VISIBLE);
		chooseTypeLL.setVisibility(View.GONE);
	}

	private void e_bind() {
		String un = etPhoneNum.getText().toString().trim();
		// If input is rejected here, the method returns without any message. A trimmed phone
		// number must be at least two characters, so "1" is dropped and "13" passes. The password
		// may not be empty.
		if (un.length() <= 1) {
			return;
		}

		String pw = etPassWord.getText().toString();
		if (pw.length() < 1) {
			return;
		}

		// The password is hashed before it is sent, and the same hash, not the raw text, goes into
		// the sign string below.
		pw = MD5Util.getMD5Str(pw);

		FinalHttp fh = new FinalHttp();
		fh.configTimeout(10000);

		String url = Constant.server_gd + "/api/user/thirdLogin/wx.json";
		String state = "bind";
		AjaxParams param = new AjaxParams();
		param.put("openID", openID);
		param.put("access_token", access_token);
		param.put("sysID", PrivovelApp.getAndroid_id());
		param.put("un", un);
		param.put("pw", pw);
		param.put("state", state);

		param.put("sign", MD5Util.getMD5Str("SIGN_SALT_PLACEHOLDER" + openID + access_token + pw + un + state
				+ PrivovelApp.getAndroid_id()));
		fh.get(url, param, new AjaxCallBack<String>() {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				_alertInfo("登录异常,原因:" + strMsg);
			}

			@Override
			public void onSuccess(String t) {
				JSONObject parseObject = JSONObject.parseObject(t);
				if (parseObject.getBooleanValue("success")) {
					AccountUtil.saveAccount(ThridLoginActivity.this, t);
					LocalStorageDBHelp.getInstance().setGItem("loginType_" + AccountUtil.getUser().getUserId(), "wx");
					Intent intent = new Intent(ThridLoginActivity.this, AppFirstActivity.class);
					startActivity(intent);
					finish();
				} else {
					// A rejected bind keeps the activity open (close is false), so the user can
					// correct the phone number or password and submit again.
					_alertInfo("登录异常,原因:" + parseObject.getString("msg"), false);
				}
			}

		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancelBtn:
			chooseTypeLL.setVisibility(View.VISIBLE);
			regLL.setVisibility(View.GONE);
			break;
		case R.id.btnSave:
			e_bind();
			break;
		case R.id.bindBtn:
			d_showbind();
			break;
		case R.id.regBtn:
			// The choice panel is hidden before the request goes out, so the user cannot press
			// register twice. d_regedit hides the spinner on both outcomes.
			DialogView.loadingShow(this, "正在登录,请稍等");
			chooseTypeLL.setVisibility(View.GONE);
			d_regedit();
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_thridloginactivity);
		// Locked to portrait, so a rotation never recreates the activity partway through the
		// network chain.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		regBtn = (Button) this.findViewById(R.id.regBtn);
		bindBtn = (Button) this.findViewById(R.id.bindBtn);
		chooseTypeLL = (LinearLayout) this.findViewById(R.id.chooseTypeLL);
		regLL = (LinearLayout) this.findViewById(R.id.regLL);
		cancelBtn = (Button) this.findViewById(R.id.cancelBtn);

		btnSave = (Button) this.findViewById(R.id.btnSave);

		etPhoneNum = (EditText) this.findViewById(R.id.etPhoneNum);
		etPassWord = (EditText) this.findViewById(R.id.etPassWord);

		regBtn.setOnClickListener(this);
		bindBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);

		btnSave.setOnClickListener(this);

		Bundle bundle = this.getIntent().getExtras();

		// The spinner stays visible through the code exchange and the bind check. c_askRegedittype
		// hides it on the choose path.
		DialogView.loadingShow(this);
		new Dashboard_close(this);
		// 微信授权结果码
		switch (bundle.getInt("errCode")) {
		case -4:
			DialogView.toastShow(this, "微信拒绝登请求", true);
			this.finish();
			break;
		case -2:
			finish();
			break;
		case 0:
			String code = bundle.getString("code");
			a_getOpenAndToken(code);
			break;
		default:
			DialogView.loadingHide();
			finish();
			break;
		}
	}
}

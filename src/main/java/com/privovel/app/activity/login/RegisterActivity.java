/*
 * Registers a new account by phone number in three stages: an 11-digit number enables the send
 * button, a server request returns a hashed SMS code and starts a 60-second countdown, and each
 * typed code is salted, hashed and compared with that hash locally before saving is allowed.
 * Saving checks password length and match, submits a signed registration request, then calls a
 * second account-check endpoint and, whether that call succeeds or fails, stores the user locally
 * and opens the first-run screen. The fields checkNum, strPhoneNum and time are shared by the text
 * watchers, the network callbacks and the countdown handler.
 */
package com.privovel.app.activity.login;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.privovel.app.Constant;
import com.privovel.app.PrivovelApp;
import com.privovel.app.R;
import com.privovel.app.activity.BasicFinalActivity;
import com.privovel.app.help.SharedPreferencesHelp;
import com.privovel.app.interfaces.OnDialogClickListener;
import com.privovel.app.model.User;
import com.privovel.app.model.help.UserDBHelp;
import com.privovel.app.util.AccountUtil;
import com.privovel.app.util.CustomMenuUtil;
import com.privovel.app.util.MD5Util;
import com.privovel.app.util.SignKeyHelp;
import com.privovel.app.util.StringUtil;
import com.privovel.app.view.Dashboard_close;
import com.privovel.app.view.dialog.DialogView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;

public class RegisterActivity extends BasicFinalActivity implements
		View.OnClickListener {
	/**
	 * The SHOW_* values are the modes passed to ChangeUI; each mode decides which of the send
	 * button, resend button, countdown, code field and success icon are visible.
	 */
	private static final int SHOW_SEND = 1001;// 启动发送验证码
	private static final int SHOW_CHECK_NUM_TIME = 1002;// 验证码发送成功，倒计时中

	private static final int SHOW_SEND_AGAIN = 1003;// 倒计时结束，重新发送
	private static final int SHOW_CHECK_SUCCESS = 1004;// 验证码正确
	/**
	 * The timer ticks on a background thread, and its task only posts TIMER_TASK to handler, so
	 * the countdown's view changes run on the main thread.
	 */
	Timer timer;

	TimerTask task;

	private InputMethodManager imm;

	@ViewInject(id = R.id.etPhoneNum)
	EditText etPhoneNum;// 注册的手机号码
	@ViewInject(id = R.id.tvCheckTip)
	TextView tvCheckTip;// 验证码提示
	@ViewInject(id = R.id.etCheckNum)
	EditText etCheckNum;// 手机获取的验证码

	@ViewInject(id = R.id.btnCheckTime)
	Button btnCheckTime;// 验证码倒计时

	@ViewInject(id = R.id.etPassWord)
	EditText etPassWord;// 手机号码注册的密码
	@ViewInject(id = R.id.reetPassWord)
	EditText reetPassWord;// 确认密码

	/**
	 * Both send buttons call loadSendRegeditSMS, so a resend follows exactly the same path as the
	 * first send.
	 */
	@ViewInject(click = "loadSendRegeditSMS", id = R.id.btnCheck)
	Button btnCheck;// 获取验证码
	@ViewInject(click = "loadSendRegeditSMS", id = R.id.btnCheckAgain)
	Button btnCheckAgain;// 重新获取验证码

	@ViewInject(click = "loadSaveUser", id = R.id.btnSave)
	Button btnSave;// 完成注册，保存

	@ViewInject(id = R.id.imgCheckSuccess)
	ImageView imgCheckSuccess;// 验证码正确标志

	@ViewInject(click = "ImmCancel", id = R.id.imgCancel)
	ImageView imgCancel;// 隐藏软键盘

	@ViewInject(click = "onClick", id = R.id.showpw)
	Button showpw;

	private void addListener() {

		// The confirm field is marked activated while it differs from the password; this check
		// runs only on edits to the confirm field, not on edits to the first password field.
		reetPassWord.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String password = etPassWord.getText().toString();
				String repassword = reetPassWord.getText().toString();

				if (password.equals(repassword)) {
					reetPassWord.setActivated(false);
				} else {
					reetPassWord.setActivated(true);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}

		});
		etPhoneNum.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				strPhoneNum = s.toString();
				// matches() needs the whole input to be exactly 11 digits, so a 10-digit or
				// 12-digit entry, or one with a space, keeps the send button disabled.
				Pattern pattern = Pattern.compile("\\d{11}$");
				Matcher matcher = pattern.matcher(strPhoneNum);
				if (matcher.matches()) {
					btnCheck.setActivated(false);
					btnCheck.setEnabled(true);
					btnCheck.setText(String.format(formSendForm, strPhoneNum));
				} else {
					btnCheck.setActivated(true);
					btnCheck.setEnabled(false);
					btnCheck.setText("发送验证码");
				}
			}
		});

		etCheckNum.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// checkNum holds only the server's hash of the code; the typed text plus a fixed
				// salt is MD5-hashed and compared ignoring case. Before any successful send
				// checkNum is null and nothing matches. On a match the field is locked so the
				// verified code cannot be edited away.
				if (checkNum != null  &&checkNum.equalsIgnoreCase(MD5Util
						.getMD5Str(etCheckNum.getText().toString()
								+ "<SMS_CHECK_SALT>"))) {
					ChangeUI(SHOW_CHECK_SUCCESS);
					etCheckNum.setEnabled(false);
					btnSave.setEnabled(true);
					btnSave.setVisibility(View.VISIBLE);
					imm.hideSoftInputFromWindow(etCheckNum.getWindowToken(), 0);
				} else {
					// Any non-matching text, including a partly typed code, leaves save visible
					// but disabled.
					btnSave.setEnabled(false);
					btnSave.setVisibility(View.VISIBLE);
				}
			}
		});

	}

	/**
	 * Mode values not listed fall to default and leave every view unchanged.
	 */
	private void ChangeUI(int MODE) {
		switch (MODE) {
		case SHOW_SEND: // 启动发送验证码
			imgCheckSuccess.setVisibility(View.GONE);
			btnCheck.setVisibility(View.VISIBLE);
			btnCheckAgain.setVisibility(View.GONE);
			btnCheckTime.setVisibility(View.GONE);
			// INVISIBLE keeps the code field's space in the layout while hidden, unlike GONE.
			etCheckNum.setVisibility(View.INVISIBLE);
			break;
		case SHOW_CHECK_NUM_TIME: // 验证码发送成功
			imgCheckSuccess.setVisibility(View.GONE);
			btnCheckTime.setVisibility(View.VISIBLE);
			etCheckNum.setVisibility(View.VISIBLE);
			btnCheckAgain.setVisibility(View.GONE);
			btnCheck.setVisibility(View.GONE);
			break;
		case SHOW_SEND_AGAIN: // 倒计时结束，重新发送
			imgCheckSuccess.setVisibility(View.GONE);
			btnCheck.setVisibility(View.GONE);
			btnCheckAgain.setVisibility(View.VISIBLE);
			btnCheckTime.setVisibility(View.GONE);
			etCheckNum.setVisibility(View.VISIBLE);
			break;
		case SHOW_CHECK_SUCCESS: // 验证码正确
			imgCheckSuccess.setVisibility(View.VISIBLE);
			btnCheck.setVisibility(View.GONE);
			btnCheckAgain.setVisibility(View.GONE);
			btnCheckTime.setVisibility(View.GONE);
			etCheckNum.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	public void ImmCancel(View v) {
		imm.hideSoftInputFromWindow(etCheckNum.getWindowToken(), 0);
	}

	/**
	 * Runs three local checks in order (length, match, code); each failure shows a toast and
	 * returns before any request is made.
	 */
	public void loadSaveUser(View v) {
		final String password = etPassWord.getText().toString();
		// A password shorter than 6 characters is rejected; "12345" fails, "123456" passes.
		if( StringUtil.isEmpty(password) ||( password==null || password.length()<6)  ){
			
			DialogView.toastShow(getApplicationContext(), "请输入不少于6位的密码");
			return;
		}
		String repassword = reetPassWord.getText().toString();
		if (!(password.equals(repassword))) {
			DialogView.toastShow(getApplicationContext(), "确认密码不一致,请再次输入密码");
			reetPassWord.setActivated(true);
			return;
		}
		// The code is checked again here even though the save button is enabled only after a match
		// in the watcher.
		if (checkNum != null  && checkNum.equalsIgnoreCase(MD5Util
				.getMD5Str(etCheckNum.getText().toString()
						+ "<SMS_CHECK_SALT>"))) {

		} else {
			DialogView.toastShow(getApplicationContext(), "验证码错误,请检查");
			return;
		}

		FinalHttp fh = new FinalHttp();
		// The same t goes into the URL and the signature. sign is MD5 of android id, phone, raw
		// password, t and a fixed salt joined in that order, so the server must rebuild that exact
		// string; only the pw URL parameter is URL-encoded.
		final long t = System.currentTimeMillis();
		final String pw = password;
		// Disabling the button blocks a second submit while the request runs; only postFaile turns
		// it back on.
		btnSave.setText("正在提交");
		btnSave.setVisibility(View.VISIBLE);
		btnSave.setEnabled(false);
		fh.configTimeout(20000);
		String url = Constant.server_gd
				+ "api/user/postRegeditV2.json?id="
				+ PrivovelApp.getAndroid_id()
				+ "&mobile="
				+ strPhoneNum
				+ "&pw="
				+ encodeParam(pw)
				+ "&t="
				+ t
				+ "&sign="
				+ MD5Util.getMD5Str(PrivovelApp.getAndroid_id() + strPhoneNum
						+ pw + t + "<REGISTER_SIGN_SALT>") + "&_="
				+ Math.random();
		// A random value in the _ parameter makes each URL distinct, so a cached response is not
		// reused.
		fh.get(url, new AjaxCallBack<String>() {
			public void onSuccess(String t) {
				final JSONObject j = JSONObject.parseObject(t);
				if (j.getBoolean("success")) {

					FinalHttp fh = new FinalHttp();
					// The follow-up check is retried up to 3 times before its failure callback
					// fires.
					fh.configRequestExecutionRetryCount(3);
					List<String> p = new ArrayList<String>();
					p.add("usernumber=" + strPhoneNum);

					p.add("pasw=" + pw);

					p.add("sysID=" + PrivovelApp.getAndroid_id());

					// The three parameters are passed to SignKeyHelp.createSign with the current
					// account's sign key, and the result is appended to the check path.
					String url = Constant.PATH_ACC_CHECK_USER_PW
							+ SignKeyHelp.createSign(p, AccountUtil.getUser()
									.getSignKeyGD()) + "&_=" + Math.random();
					fh.get(url, new AjaxCallBack<String>() {
						// Uses the registration response j, not this request's response: its msg
						// becomes the stored account number. Both callbacks below call this, so
						// the check's outcome never changes what happens next.
						public void jumpToAppFirst(final String pw,
								final JSONObject j) {
							String number = j.getString("msg");
							User user = new User();
							user.setNumber(number);
							// 保存for登陆
							SharedPreferencesHelp.getInstance()
									.setCurrentUser(number);
							// Only the MD5 of the password is saved in the local user record.
							user.setPw(MD5Util.getMD5Str(pw));
							UserDBHelp.saveUser(user);
							// 进入首次设置界面
							Intent intent = new Intent(RegisterActivity.this,
									AppFirstActivity.class);
							// The first-run screen starts in a new task and finish() removes this
							// screen.
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
							finish();
						}

						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							jumpToAppFirst(pw, j);
						}

						public void onSuccess(String t) {
							jumpToAppFirst(pw, j);
						}

					});

				} else {
					// A server rejection shows its msg in a dialog; confirm, cancel and tapping
					// outside all lead to restart.
					Dialog dg = DialogView.CreateDialog(RegisterActivity.this,
							"保存失败", j.getString("msg"),
							"确定", null, false,
							null, false, new OnDialogClickListener() {

								@Override
								public void onConfirmClick(Dialog dg, View v,
										String editStr) {
									restart(dg);
								}

								@Override
								public void onClickOutSide(Dialog dg) {
									restart(dg);
								}

								@Override
								public void onCancelClick(Dialog dg, View v,
										String editStr) {
									restart(dg);
								}

								// Relaunches this activity with its own intent and no transition
								// animation, which clears every entered value.
								private void restart(Dialog dg) {
									dg.dismiss();
									// 重启
									Intent intent = getIntent();
									overridePendingTransition(0, 0);
									intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
									finish();
									overridePendingTransition(0, 0);
									startActivity(intent);
								}
							});
					dg.show();

				}

			}

			// Called only from the network failure callback; it re-enables save so the user can
			// retry with the same input.
			private void postFaile(String msg) {
				DialogView.toastShow(RegisterActivity.this, msg, true);
				btnSave.setVisibility(View.VISIBLE);
				btnSave.setText("保存失败,请点击重试");
				btnSave.setEnabled(true);
			}

			public void onFailure(Throwable t, int errorNo, String strMsg) {
				postFaile("请求失败了,请检查网络");

			}

		});

	}

	/**
	 * checkNum is null until a send succeeds and is cleared again when a send fails at the network
	 * level.
	 */
	String checkNum;
	String strPhoneNum;
	final int TIMER_TASK = 10324;
	String formSendForm = "发送至%s";
	String formTimeForm = "%d秒";
	/**
	 * time is the countdown in seconds; it is reset to 60 when the countdown ends or a send fails.
	 */
	int time = 60;

	/**
	 * 点击发送短信验证码, 验证码发送成功与失败，显示进入下一步的框框
	 */
	public void loadSendRegeditSMS(View v) {
		btnCheck.setText("正在发送...");
		btnCheck.setEnabled(false);
		tvCheckTip.setText("正在发送验证码");
		// Clearing the code field fires its watcher, which disables save until a code matching the
		// new hash is typed.
		etCheckNum.setText("");

		FinalHttp fh = new FinalHttp();
		final long t = System.currentTimeMillis();

		fh.configTimeout(20000);
		fh.get(Constant.server_gd + "api/user/getRegeditSms.json?mobile="
				+ strPhoneNum + "&t=" + t + "&sign="
				+ MD5Util.getMD5Str(strPhoneNum + t + "<SMS_SIGN_SALT>")
				+ "&_=" + Math.random(), new AjaxCallBack<String>() {
			public void onSuccess(String t) {
				JSONObject j = JSONObject.parseObject(t);
				if (j.getBoolean("success")) {
					tvCheckTip.setText("请输入验证码");
					// msg carries the hashed code that the watcher and loadSaveUser compare
					// against.
					checkNum = j.getString("msg");
					ChangeUI(SHOW_CHECK_NUM_TIME);

					// For time 60 the text is "60秒"; a is 0 and the span covers indices 0 to 2, so
					// only the number is drawn red.
					String strTime = String.format(formTimeForm, time);
					int a = strTime.indexOf(String.valueOf(time));
					SpannableStringBuilder style = new SpannableStringBuilder(
							strTime);
					style.setSpan(
							new ForegroundColorSpan(Color.RED),
							a,
							a + String.valueOf(time).length(),
							android.text.Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

					btnCheckTime.setText(style);
					timer = new Timer();

					// Any earlier task is cancelled so only the new task posts ticks.
					if (task != null)
						task.cancel();
					task = new TimerTask() {
						public void run() {
							handler.sendEmptyMessage(TIMER_TASK);

						}
					};
					// With zero delay the first tick arrives at once and the handler drops time to
					// 59, so the resend button appears about 59 seconds after this call.
					timer.schedule(task, 0, 1000);
					if(Constant.isDEBUG()){
						// In debug builds the tip shows the server's code field in place of the
						// prompt.
						tvCheckTip.setText(j.getString("code"));
						
					}
				} else {
					// A refused send keeps any earlier checkNum and returns the views to the send
					// state with the server's message.
					btnCheck.setEnabled(true);
					btnCheck.setText("发送失败,请重新发送");
					tvCheckTip.setText("获取手机验证码");
					ChangeUI(SHOW_SEND);
					DialogView.toastShow(RegisterActivity.this,
							j.getString("msg"));
				}

			}

			public void onFailure(Throwable t, int errorNo, String strMsg) {
				// A network failure stops the countdown and resets it, so the next successful send
				// starts again from 60.
				checkNum = null;
				time = 60;
				if (timer != null) {
					timer.cancel();
					timer = null;
				}
				btnCheck.setEnabled(true);
				btnCheck.setText("发送失败,请重新发送");
				tvCheckTip.setText("获取手机验证码");
				ChangeUI(SHOW_SEND);

			}

		});

	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case TIMER_TASK:
				time--;
				if (time == 0) {
					timer.cancel();
					timer = null;
					ChangeUI(SHOW_SEND_AGAIN);
					time = 60;

				} else {
					String strTime = String.format(formTimeForm, time);
					int a = strTime.indexOf(String.valueOf(time));
					SpannableStringBuilder style = new SpannableStringBuilder(
							strTime);
					style.setSpan(
							new ForegroundColorSpan(Color.RED),
							a,
							a + String.valueOf(time).length(),
							android.text.Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

					btnCheckTime.setText(style);

				}
				break;
			}

		}
	};

	@Override
	public void onBackPressed() {
		finish();// 结束当前的Activity
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		// Cancelling the timer and dropping queued ticks stops the handler from touching views
		// after the activity is gone.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		handler.removeMessages(TIMER_TASK);
		super.onDestroy();
	}

	/**
	 * UTF-8 is always supported, so the fallback that returns the raw value is not reached in
	 * practice.
	 */
	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.showpw: 
			// The button's label serves as the toggle state: while it reads "显示密码" both fields
			// switch to plain text and the label flips; otherwise both are masked again.
			if(showpw.getText().equals("显示密码" )){
				showpw.setText("隐藏密码" );
				HideReturnsTransformationMethod method=HideReturnsTransformationMethod.getInstance();
				etPassWord.setTransformationMethod(method);
				reetPassWord.setTransformationMethod(method);
			}else{
				showpw.setText("显示密码" );
				PasswordTransformationMethod method=PasswordTransformationMethod.getInstance();
				etPassWord.setTransformationMethod(method);
				reetPassWord.setTransformationMethod(method);
			}
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		addListener();
		new Dashboard_close(this);

		// Configures the top bar with a single left-aligned back button whose action calls finish.
		StringBuffer jsonParam = new StringBuffer(
				"CUSTOMTOPBAR{buttons:[{id:'1'," + "'img':'"
						+ "glyphicons_224_chevron_left"
						+ "',title:'返回',"
						+ "action:'openFun',param:'finish'" + ","
						+ "type:'normal',algin:'left',enable:true}" + "]"
						+ "}");

		CustomMenuUtil.initCustomMenuBar(getActivity(), null,
				jsonParam.toString());
	}
}

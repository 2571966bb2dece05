/*
 * Runs a two-step password reset by phone number. Typing an 11-digit number enables the send
 * button; Send asks the server for an SMS code and stores the server's msg value in checkNum. Each
 * edit of the code field is MD5-hashed with a fixed suffix and compared with checkNum. A Timer
 * posts a tick to the handler every second, counting down from 60 before the resend button
 * appears. After a match, Next swaps to the reset panel, and Save is enabled only while both
 * password fields are equal and non-empty. A successful save returns the phone number to the
 * caller with RESULT_OK.
 */
package com.privovel.app.activity.login;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.privovel.app.Constant;
import com.privovel.app.R;
import com.privovel.app.activity.BasicFinalActivity;
import com.privovel.app.interfaces.OnDialogClickListener;
import com.privovel.app.util.CustomMenuUtil;
import com.privovel.app.util.MD5Util;
import com.privovel.app.util.StringUtil;
import com.privovel.app.util.SystemUtil;
import com.privovel.app.view.Dashboard_close;
import com.privovel.app.view.dialog.DialogView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;

public class FindPassWordActivity extends BasicFinalActivity {
	@ViewInject(id = R.id.layFind)
	LinearLayout layFind;// 获取短信验证码界面

	@ViewInject(id = R.id.layReset)
	LinearLayout layReset;// 重置密码界面

	@ViewInject(id = R.id.etPhoneNum)
	EditText etPhoneNum;// 电话号码

	/**
	 * The click attribute binds both this button and btnCheck to Send, so a resend repeats the
	 * full request and restarts the countdown.
	 */
	@ViewInject(click = "Send", id = R.id.btnCheckAgain)
	Button btnCheckAgain;// 再次发送短信

	@ViewInject(click = "Send", id = R.id.btnCheck)
	Button btnCheck;// 发送短信

	@ViewInject(id = R.id.btnCheckTime)
	Button btnCheckTime;// 显示时间

	@ViewInject(id = R.id.etCheckNum)
	EditText etCheckNum;// 输入短信验证码

	@ViewInject(id = R.id.imgCheckSuccess)
	ImageView imgCheckSuccess;

	@ViewInject(click = "Next", id = R.id.btnNext)
	Button btnNext;// 下一步

	@ViewInject(id = R.id.etPassWord)
	EditText etPassWord;

	@ViewInject(id = R.id.etPassWordConfirm)
	EditText etPassWordConfirm;// 确认密码

	@ViewInject(click = "Save", id = R.id.btnSave)
	Button btnSave;// 确认修改密码

	@ViewInject(id = R.id.tvCheckTip)
	TextView tvCheckTip;

	private InputMethodManager imm;

	/**
	 * Replaced on every successful send; the previous task is cancelled first.
	 */
	TimerTask task;

	Timer timer;

	/**
	 * Message what-value used for countdown ticks; onDestroy removes any ticks still queued.
	 */
	final int TIMER_TASK = 10324;

	/**
	 * Modes accepted by ChangeUI; each one sets the visibility of the same five views.
	 */
	private static final int SHOW_SEND = 1001;

	private static final int SHOW_CHECK_NUM_TIME = 1002;

	private static final int SHOW_SEND_AGAIN = 1003;

	private static final int SHOW_CHECK_SUCCESS = 1004;

	/**
	 * Filled with the phone number to label the send button once the number is valid.
	 */
	String formSendForm = "发送至%s";

	/**
	 * Filled with the remaining seconds, e.g. 60 gives "60秒".
	 */
	String formTimeForm = "%d秒";

	/**
	 * Updated on every edit of etPhoneNum and used by Send as the mobile parameter and in its
	 * signature.
	 */
	String strPhoneNum;

	/**
	 * Null until a send succeeds and reset to null when a send fails; while it is null, no typed
	 * code can pass the check in the watcher or in Next.
	 */
	String checkNum;// 保存短信验证码

	/**
	 * matches() must cover the whole input, so only exactly 11 digits pass: "12345678901" passes,
	 * "1234567890" fails.
	 */
	Pattern pattern = Pattern.compile("\\d{11}$");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_find_password);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 竖屏

		Intent it = getIntent();
		String user_id = it.getStringExtra("user_id");
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

		// Listeners are attached before the prefill below, so setText fires the phone watcher and
		// the send button is enabled at once.
		addListener();

		// Only a user_id that looks like a phone number is copied into the field.
		Matcher matcher = pattern.matcher(user_id);
		if (matcher.matches()) {
			etPhoneNum.setText(user_id);
		}

		new Dashboard_close(this);
		// Top bar with a single left-aligned back button whose action calls finish.
		StringBuffer jsonParam = new StringBuffer(
				"CUSTOMTOPBAR{buttons:[{id:'1','img':'glyphicons_224_chevron_left',title:'返回',action:'openFun',param:'finish',type:'normal',algin:'left',enable:true}]}");
		CustomMenuUtil.initCustomMenuBar(getActivity(), null,
				jsonParam.toString());

	}

	@Override
	protected void onDestroy() {
		if (timer != null) {
			// Stopping the timer ends new ticks; removeMessages then drops ticks already queued,
			// so the handler does not update views after destroy.
			timer.cancel();
			timer = null;
		}
		handler.removeMessages(TIMER_TASK);
		super.onDestroy();
	}

	/**
	 * 添加监听器
	 */
	private void addListener() {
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
				// Keeps strPhoneNum in step with the field, because Send reads it instead of the
				// EditText.
				strPhoneNum = s.toString();
				Pattern pattern = Pattern.compile("\\d{11}$");
				Matcher matcher = pattern.matcher(strPhoneNum);
				if (matcher.matches()) {
					btnCheck.setEnabled(true);
					btnCheck.setText(String.format(formSendForm, strPhoneNum));
				} else {
					btnCheck.setEnabled(false);
					btnCheck.setText("发送短信验证码");
				}
			}
		});

		// 监听短信验证码的输入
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
				// 加密
				if (checkNum != null
						&& checkNum.equalsIgnoreCase(MD5Util
								.getMD5Str(etCheckNum.getText().toString()
										+ "CHECK_CODE_SALT_PLACEHOLDER"))) {
					ChangeUI(SHOW_CHECK_SUCCESS);
					// Locking the field stops later edits from changing a code that has already
					// matched.
					etCheckNum.setEnabled(false);
					btnNext.setEnabled(true);
					// 短信验证码验证成功，隐藏键盘
					imm.hideSoftInputFromWindow(etCheckNum.getWindowToken(), 0);
				} else {
					btnNext.setEnabled(false);
				}

			}
		});

		// 监听新密码的输入
		etPassWord.addTextChangedListener(new TextWatcher() {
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
				// Each password watcher reads the other field, so Save reflects whichever field
				// changed last; it is enabled only when both texts are equal and the other one is
				// non-empty.
				String strPsw = etPassWordConfirm.getText().toString();
				if (!StringUtil.isEmpty(strPsw)) {
					if (strPsw.equals(s.toString())) {
						btnSave.setEnabled(true);
					} else {
						btnSave.setEnabled(false);
					}
				} else {
					btnSave.setEnabled(false);
				}
			}
		});

		// 监听确认密码输入
		etPassWordConfirm.addTextChangedListener(new TextWatcher() {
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
				// Mirror of the new-password watcher, with the roles of the two fields swapped.
				String strPsw = etPassWord.getText().toString();
				if (!StringUtil.isEmpty(strPsw)) {
					if (strPsw.equals(s.toString())) {
						btnSave.setEnabled(true);
					} else {
						btnSave.setEnabled(false);
					}
				} else {
					btnSave.setEnabled(false);
				}
			}
		});
	}

	/**
	 * 改变界面显示，要定制哪个界面，有四个界面您可选择
	 * 
	 * @param MODE
	 */
	private void ChangeUI(int MODE) {
		// Any other value leaves every view unchanged.
		switch (MODE) {
		case SHOW_SEND:
			imgCheckSuccess.setVisibility(View.GONE);
			btnCheck.setVisibility(View.VISIBLE);
			btnCheckAgain.setVisibility(View.GONE);
			btnCheckTime.setVisibility(View.GONE);
			etCheckNum.setVisibility(View.GONE);
			break;
		case SHOW_CHECK_NUM_TIME:
			imgCheckSuccess.setVisibility(View.GONE);
			btnCheckTime.setVisibility(View.VISIBLE);
			etCheckNum.setVisibility(View.VISIBLE);
			btnCheckAgain.setVisibility(View.GONE);
			btnCheck.setVisibility(View.GONE);
			break;
		case SHOW_SEND_AGAIN:
			imgCheckSuccess.setVisibility(View.GONE);
			btnCheck.setVisibility(View.GONE);
			btnCheckAgain.setVisibility(View.VISIBLE);
			btnCheckTime.setVisibility(View.GONE);
			etCheckNum.setVisibility(View.VISIBLE);
			break;
		case SHOW_CHECK_SUCCESS:
			imgCheckSuccess.setVisibility(View.VISIBLE);
			btnCheck.setVisibility(View.GONE);
			btnCheckAgain.setVisibility(View.GONE);
			btnCheckTime.setVisibility(View.GONE);
			etCheckNum.setVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * 隐藏键盘
	 * 
	 * @param v
	 */
	public void ImmCancel(View v) {
		// Hides the soft keyboard attached to the window that holds the code field.
		imm.hideSoftInputFromWindow(etCheckNum.getWindowToken(), 0);
	}

	/**
	 * 点击下一步
	 * 
	 * @param v
	 */
	public void Next(View v) {
		
		// 验证短信验证码是否正确，正确进行下一步
		if (checkNum != null
				&& checkNum.equalsIgnoreCase(MD5Util
						.getMD5Str(etCheckNum.getText().toString()
								+ "CHECK_CODE_SALT_PLACEHOLDER"))) {
			layFind.setVisibility(View.GONE);
			layReset.setVisibility(View.VISIBLE);
		} else {
			DialogView.toastShow(getApplicationContext(), "验证码错误,请检查");
		}
	}

	/**
	 * 确认修改密码
	 * 
	 * @param v
	 */
	public void Save(View v) {
		final String number = etPhoneNum.getText().toString();
		final String pw = etPassWord.getText().toString();
		// 密码作为URL参数需要编码，签名仍使用原始密码
		String encodedPw;
		try {
			// The raw password is signed but sent URL-encoded; UTF-8 is always supported in Java,
			// so the fallback is not expected to run.
			encodedPw = URLEncoder.encode(pw, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			encodedPw = pw;
		}

		FinalHttp fh = new FinalHttp();
		fh.configRequestExecutionRetryCount(3);
		// The same timestamp goes into both the t parameter and the signature, so they must come
		// from this one value.
		final long t = System.currentTimeMillis();

		DialogView.loadingShow(this, "正在提交数据");
		// Disabled to block duplicate submissions; only onFailure re-enables it, while the success
		// paths finish or restart the activity.
		btnSave.setEnabled(false);
		fh.configTimeout(20000);
		// sign is MD5 of number + raw password + t + a fixed suffix. For example, number
		// "12345678901", pw "abc" and t 1000 hash "12345678901abc1000" followed by the suffix. The
		// random _ value makes each URL distinct.
		fh.get(Constant.server_gd + "api/user/postNewPw.json?mobile=" + number
				+ "&pw=" + encodedPw + "&t=" + t + "&sign="
				+ MD5Util.getMD5Str(number + pw + t + "RESET_PW_SIGN_SALT_PLACEHOLDER")
				+ "&_=" + Math.random(), new AjaxCallBack<String>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				DialogView.loadingHide();
				btnSave.setEnabled(true);
				postFaile("请求失败了,请检查网络");
			}

			@Override
			public void onSuccess(String t) {
				DialogView.loadingHide();
				JSONObject j = JSONObject.parseObject(t);

				// On success the number goes back to the caller as user_id, and the screen closes.
				if (j.getBoolean("success")) {
					Intent it = new Intent();
					it.putExtra("user_id", etPhoneNum.getText().toString());
					setResult(RESULT_OK, it);
					finish();
				} else {
					// Dismissing the failure dialog in any way restarts this activity, which
					// clears every field and the countdown.
					Dialog dg = DialogView.alert(FindPassWordActivity.this,
							"密码修改失败", "原因:" + j.getString("msg"), "确定",
							new OnDialogClickListener() {

								@Override
								public void onCancelClick(Dialog dg, View v,
										String editStr) {
									restart(dg);
								}

								@Override
								public void onClickOutSide(Dialog dg) {
									restart(dg);
								}

								@Override
								public void onConfirmClick(Dialog dg, View v,
										String editStr) {
									restart(dg);
								}

								private void restart(Dialog dg) {
									dg.dismiss();
									SystemUtil.restartActivity(FindPassWordActivity.this);
								}
							});
					dg.show();
				}
			}

			private void postFaile(String msg) {
				DialogView.toastShow(FindPassWordActivity.this, msg, true);
			}
		});
	}

	/**
	 * 发送短信验证码，包括点击发送和再次发送
	 */
	public void Send(View v) {
		// This label change applies to btnCheck even when the resend button started the request.
		btnCheck.setText("正在发送...");
		btnCheck.setEnabled(false);
		DialogView.loadingShow(this, "正在发送短信验证码");
		// Clearing the code fires its watcher, which disables Next until a new code matches.
		etCheckNum.setText("");// 初始化短信验证码输入框

		FinalHttp fh = new FinalHttp();
		fh.configRequestExecutionRetryCount(3);
		final long t = System.currentTimeMillis();

		fh.configTimeout(20000);
		fh.get(Constant.server_gd + "api/user/getResetPwSms.json?mobile="
				+ strPhoneNum + "&t=" + t + "&sign="
				+ MD5Util.getMD5Str(strPhoneNum + t + "SMS_SIGN_SALT_PLACEHOLDER")
				+ "&_=" + Math.random(), new AjaxCallBack<String>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				DialogView.loadingHide();
				// Failure resets checkNum, the counter and the timer, so the next send starts from
				// a clean 60-second countdown.
				checkNum = null;
				time = 60;
				if (timer != null) {
					timer.cancel();
					timer = null;
				}
				btnCheck.setEnabled(true);
				btnCheck.setText("发送失败,请重新发送");
				tvCheckTip.setText("获取短信验证码");
				ChangeUI(SHOW_SEND);
			}

			@Override
			public void onSuccess(String t) {
				DialogView.loadingHide();
				JSONObject j = JSONObject.parseObject(t);
				if (j.getBoolean("success")) {
					tvCheckTip.setText("请输入短信验证码");
					// Holds what typed codes are compared against in the code watcher and in Next.
					checkNum = j.getString("msg");
					ChangeUI(SHOW_CHECK_NUM_TIME);

					// Handler 倒计时
					String strTime = String.format(formTimeForm, time);
					int start = strTime.indexOf(String.valueOf(time));
					SpannableStringBuilder builder = new SpannableStringBuilder(
							strTime);
					builder.setSpan(new ForegroundColorSpan(Color.RED), start,
							start + String.valueOf(time).length(),
							Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
					btnCheckTime.setText(builder);
					timer = new Timer();
					if (task != null) {
						task.cancel();
					}
					task = new TimerTask() {

						@Override
						public void run() {
							handler.sendEmptyMessage(TIMER_TASK);
						}
					};
					// The first tick runs with no delay and the handler decrements immediately, so
					// the label shows 59 right away and time reaches 0 on the 60th tick, about 59
					// seconds after the send.
					timer.schedule(task, 0, 1000);
					if (Constant.isDEBUG()) {
						// Debug builds show the server's code value in the tip.
						tvCheckTip.setText(j.getString("code"));
					}
				} else {
					// Server rejection returns to the send state, and the server's msg is shown as
					// a toast.
					btnCheck.setEnabled(true);
					btnCheck.setText("发送失败,请重新发送");
					tvCheckTip.setText("获取短信验证码");
					ChangeUI(SHOW_SEND);
					DialogView.toastShow(FindPassWordActivity.this,
							j.getString("msg"), true);
				}
			}
		});
	}

	/**
	 * 倒计时工具
	 */
	int time = 60;

	/**
	 * Timer ticks arrive on the Timer's thread; routing them through this handler runs the view
	 * updates on the looper of the thread that created the activity.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case TIMER_TASK:
				time--;
				// At zero the timer stops, the resend button appears, and the counter is restored
				// for the next send.
				if (time == 0) {
					timer.cancel();
					timer = null;
					ChangeUI(SHOW_SEND_AGAIN);
					time = 60;
				} else {
					String strTime = String.format(formTimeForm, time);
					int start = strTime.indexOf(String.valueOf(time));
					SpannableStringBuilder builder = new SpannableStringBuilder(
							strTime);
					builder.setSpan(new ForegroundColorSpan(Color.RED), start,
							start + String.valueOf(time).length(),
							Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

					btnCheckTime.setText(builder);
				}
				break;
			}
		};
	};
}

/*
 * Builds the login panel by inflating the login layout into this frame. The WeChat sign-in icon is
 * wired at once, but the login, register and find-password buttons are wired only when setData is
 * called with the caller's Handler. Login runs a chain of animations and then posts the username
 * and the MD5 hash of the password to that Handler. Register and find-password post straight away.
 * Pressing the keyboard's done action on the password field clicks the login button, so before
 * setData it has no effect.
 */
package com.privovel.app.fragment.framelayout;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.privovel.app.PrivovelApp;
import com.privovel.app.R;
import com.privovel.app.util.KeyBoardUtil;
import com.privovel.app.util.MD5Util;
import com.privovel.app.util.StringUtil;
import com.privovel.app.view.dialog.DialogView;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.util.Map;

public class LoginAddFrameLayout extends FrameLayout implements View.OnClickListener {
	Button button_login;
	Button button_register;
	EditText EditText_userPw;
	EditText EditText_username;
	LinearLayout login_registerLay;
	View convertView;
	Button btnFindPassWord;
	ImageView th_wx;
	int width;

	Context context;

	public LoginAddFrameLayout(Context context) {
		super(context);
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		width = wm.getDefaultDisplay().getWidth();// 获取屏幕的宽度
		this.context = context;
		setupViews();
	}

	/**
	 * Sends a WeChat SDK OAuth request with the snsapi_userinfo scope through the API client held
	 * by PrivovelApp. If sendReq returns false, a toast is shown on the given context.
	 */
	public static void loginWX(Context baseActivity) {
		IWXAPI api = PrivovelApp.getInstance().getWxApi();
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "wechat_sdk_demo_test";
		boolean bb = api.sendReq(req);
		if (bb == false) {
			DialogView.toastShow(baseActivity, "启动微信失败了...");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.th_wx:
			loginWX(getContext());
			break;
		}

	}

	public void setData(Map<String, Object> map, final Handler handler) {

		// One listener is shared by the login, register and find-password buttons, and each branch
		// posts to the handler passed in. Calling setData again replaces the earlier listener.
		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.button_login: {
					// Both fields must be non-empty according to StringUtil.isEmpty; otherwise
					// only a toast is shown and nothing is posted.
					if (StringUtil.isEmpty(EditText_userPw.getText().toString()) || StringUtil.isEmpty(EditText_username.getText().toString())) {
						DialogView.toastShow(context, "用户名或密码不能为空");
					} else {
						KeyBoardUtil.closeKeyBoard(context, EditText_userPw);
						final LinearLayout loginArea = (LinearLayout) convertView.findViewById(R.id.loginArea);
						final LinearLayout loginLogo = (LinearLayout) convertView.findViewById(R.id.loginLogo);
						// Slides the login area 300 pixels up over 300 ms while the register area
						// slides 300 pixels down. The message is posted only after this slide and
						// the following 600 ms logo fade both finish, about 900 ms after the tap.
						TranslateAnimation tran = new TranslateAnimation(0, 0, 0, -300);
						tran.setDuration(300);
						tran.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {
							}
							@Override
							public void onAnimationRepeat(Animation animation) {
							}
							@Override
							public void onAnimationEnd(Animation animation) {
								// GONE is set when the slide ends because a TranslateAnimation
								// moves only the drawing, not the view, so the area would
								// otherwise spring back into place.
								loginArea.setVisibility(View.GONE);
								loginArea.setAnimationCacheEnabled(true);
								AlphaAnimation alp = new AlphaAnimation(0.0f, 1.0f);
								alp.setAnimationListener(new Animation.AnimationListener() {
									@Override
									public void onAnimationStart(Animation animation) {
									}
									@Override
									public void onAnimationRepeat(Animation animation) {
									}
									@Override
									public void onAnimationEnd(Animation animation) {
										// The fields are read here, after the animations, so any
										// edits made during them are included. The password is
										// sent as MD5Util.getMD5Str of its text, not as the text
										// itself.
										Message msg = new Message();
										msg.what = 3545;
										JSONObject j = new JSONObject();
										j.put("name", EditText_username.getText().toString());
										j.put("pw", MD5Util.getMD5Str(EditText_userPw.getText().toString()));
										InputMethodManager mInputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
										// Hides the soft keyboard again, this time using the
										// inflated view's window token.
										mInputMethodManager.hideSoftInputFromWindow(convertView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);// 隐藏软键盘
										msg.obj = j;
										handler.sendMessage(msg);
									}
								});
								alp.setDuration(600);
								loginLogo.setVisibility(View.VISIBLE);
								loginLogo.startAnimation(alp);
							}
						});
						loginArea.startAnimation(tran);

						// 下面这个动画是注册区域往下动画
						TranslateAnimation myAnimation = new TranslateAnimation(0, 0, 0, 300);
						myAnimation.setDuration(300);
						myAnimation.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {
							}

							@Override
							public void onAnimationRepeat(Animation animation) {
							}

							@Override
							public void onAnimationEnd(Animation animation) {
								login_registerLay.setVisibility(View.GONE);
							}
						});
						login_registerLay.startAnimation(myAnimation);

					}
					break;
				}
				case R.id.button_register://注册
					// Posts message 34 with no payload.
					handler.sendEmptyMessage(34);
					break;
				case R.id.btnFindPassWord://找回密码
					// obtainMessage binds the message to handler, so sendToTarget delivers it
					// there. obj carries the current username text, which may be empty.
					Message msg = handler.obtainMessage();
					msg.what=334;
					msg.obj=EditText_username.getText().toString();
					msg.sendToTarget();
					break;
				}

			}
		};
		button_login.setOnClickListener(clickListener);
		button_register.setOnClickListener(clickListener);
		btnFindPassWord.setOnClickListener(clickListener);
	}

	private void setSoftListener() {
		EditText_userPw.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Only IME_ACTION_DONE is consumed by returning true; other actions return false
				// so their default handling continues.
				boolean flag = false;
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					button_login.performClick();
					flag = true;
				}
				return flag;
			}
		});
	}

	private void setupViews() {
		// Inflated with a null parent, so layout_ attributes on the layout's root are dropped and
		// addView gives it this FrameLayout's default parameters.
		convertView = LayoutInflater.from(this.getContext()).inflate(
				R.layout.adapter_user_login, null);

		login_registerLay = (LinearLayout) convertView
				.findViewById(R.id.login_registerLay);
		EditText_username = (EditText) convertView
				.findViewById(R.id.EditText_username);
		EditText_userPw = (EditText) convertView
				.findViewById(R.id.EditText_userPw);

		button_login = (Button) convertView.findViewById(R.id.button_login);
		button_register = (Button) convertView
				.findViewById(R.id.button_register);
		btnFindPassWord = (Button) convertView
				.findViewById(R.id.btnFindPassWord);

		th_wx = (ImageView) convertView.findViewById(R.id.th_wx);
		th_wx.setOnClickListener(this);
		addView(convertView);
		// Must run after the findViewById calls above, because the listener uses EditText_userPw
		// and button_login.
		setSoftListener();
	}
}

/*
 * Drives the login screen: a pager lists each saved non-guest account, with one blank page at the
 * end holding the login form. Adapter actions reach loginHandler as message codes, which switch
 * accounts, delete or sign out users, re-login, register, or reset a password. A switch sends a
 * signed request through loadUserInfo; on success saveUnAndPw stores the user and the inherited
 * getUserInfo continues, and on failure an animation reveals the form and shows the error.
 * returnCode is set to 1734 by each login path, and showMainPanel then starts contact refreshing
 * for non-guest accounts.
 */
package com.privovel.app.activity.login;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.privovel.app.Constant;
import com.privovel.app.PrivovelApp;
import com.privovel.app.R;
import com.privovel.app.activity.javascriptinterface.LocalStorageDBHelp;
import com.privovel.app.adapter.LoginuiUserListAdapter;
import com.privovel.app.fragment.framelayout.LoginAddFrameLayout;
import com.privovel.app.handler.BaseHandler;
import com.privovel.app.model.User;
import com.privovel.app.model.help.UserDBHelp;
import com.privovel.app.service.RefleshContactService;
import com.privovel.app.util.AccountUtil;
import com.privovel.app.util.KeyBoardUtil;
import com.privovel.app.util.LogerUtil;
import com.privovel.app.util.SignKeyHelp;
import com.privovel.app.util.SystemUtil;
import com.privovel.app.view.CustomViewPager;
import com.privovel.app.view.dialog.DialogView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;

public class LoginActivity extends AppFirstActivity {
	LoginuiUserListAdapter adapter;
	/**
	 * Page source for the pager; its last entry is always the empty login-form page, so
	 * data.size() - 1 is that page's index.
	 */
	List<Map<String, Object>> data;
	
	private final int requestForResetPsw = 324;// 来自找回密码
	// 1734 表示重新登录,进入首页时需刷新联系人
	private int returnCode = 0;
	/**
	 * A pager despite its name; each page is one account, plus the trailing form page.
	 */
	CustomViewPager listView;

	@ViewInject(id = R.id.reloginBtn, click = "onClick")
	Button reloginBtn;

	@Override
	public void onBackPressed() {
		SystemUtil.exit_app(this);
	}

	public void onClickback(View v){
		SystemUtil.exit_account_app(this);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		//去标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		//固定为竖屏
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, or Android throws when the feature
		// is requested.
		setContentView(R.layout.activity_login);
		listView = (CustomViewPager) findViewById(R.id.user_list_userListView);
		showLogin();
		PrivovelApp.getInstance().addActivity(LoginActivity.this);
	}

	// 列表项
	private List<Map<String, Object>> getData() {
		// Each remaining user becomes a map with keys title (nickname), info (number) and, if
		// present, img (photo).
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		List<User> userList = UserDBHelp.getUserList();
		if (userList != null) {
			Iterator<User> it = userList.iterator();
			while (it.hasNext()) {
				User u = it.next();
				if (u == null || u.isGuest()) {
					continue;
				}
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("title", u.getNickName());
				map.put("info", u.getNumber());
				if (u.getUser_photo() != null) {
					map.put("img", u.getUser_photo());
				}
				list.add(map);
			}
		}

		// The empty map is the login-form page and stays last even when no users exist, so a list
		// with no accounts has size 1 and index 0 is the form.
		list.add(new HashMap<String, Object>());

		return list;
	}

	/**
	 * 加载用户
	 * 
	 * @param username
	 *            用户名
	 * @param md5PW
	 *            密码
	 * @param savepw
	 *            是否记住密码
	 * @param ajaxCallBack
	 *            回调
	 */
	private void loadUserInfo(String username, String md5PW, final boolean savepw,
			AjaxCallBack<String> ajaxCallBack) {

		// Set before validation, so a rejected empty-field attempt still marks this as a re-login.
		returnCode = 1734;
		// Empty fields are rejected only when savepw is true; otherwise a null password is sent as
		// an empty pasw value.
		if (savepw
				&& (username == null || username.length() == 0 || md5PW == null || md5PW
						.length() == 0)) {
			DialogView.toastShow(this, "用户名或密码不能为空");
			return;
		}

		// Records that this account signs in with a password; the re-login case reads the same
		// "loginType_" key to choose its path.
		LocalStorageDBHelp.getInstance().setGItem("loginType_" + username, "pw");
		// Ajax访问：
		FinalHttp fh = new FinalHttp();
		fh.configRequestExecutionRetryCount(3);
		List<String> params = new ArrayList<String>();
		params.add("sysID=" + PrivovelApp.getAndroid_id());
		params.add("usernumber=" + username);
		params.add("pasw=" + (md5PW == null ? "" : md5PW));

		String signKeyGD = AccountUtil.getUser().getSignKeyGD();
		// The account is given by the signed parameters appended to the endpoint; the random "_"
		// value makes each URL distinct so no cached response is reused.
		String url = Constant.PATH_ACC_CHECK_USER_PW + SignKeyHelp.createSign(params, signKeyGD);
		fh.get(url + "&_=" + Math.random(), ajaxCallBack);

	}

	private BaseHandler loginHandler = new BaseHandler(this) {

		@Override
		public void handleMessage(Message msg) {
			// Holds the activity reference from BaseHandler; case 62219 and 62220 call the list
			// refresh through it.
			LoginActivity ui = (LoginActivity) _activity.get();
			switch (msg.what) {
			case 3545: // 切换登录
				doLoginActivity_CHANGE_UP_login(msg);
				break;
			case 62219: // 删除账号
				String userNumber = (String) msg.obj;
				User user = UserDBHelp.getUser(userNumber);
				// After the user is removed, updateUserList rebuilds data first, so showLoginPanel
				// then targets the new last page.
				UserDBHelp.delUser(user);
				ui.updateUserList();
				showLoginPanel();
				break;
			case 62220: // 注销账号
				returnCode = 1734;
				AccountUtil.clearAccount();
				ui.updateUserList();
				break;
			case 34: // 注册
				Intent it = new Intent(getApplicationContext(), RegisterActivity.class);
				startActivity(it);
				break;
			case 62222: // 重新登录
				returnCode = 1734;
				String info = (String) msg.obj;
				AccountUtil.clearAccount();
				// An account whose stored login type is "wx" is handed to
				// LoginAddFrameLayout.loginWX and skips the password form entirely.
				String loginType = LocalStorageDBHelp.getInstance().getGItem("loginType_" + info);
				if (loginType != null && loginType.equals("wx")) {
					LoginAddFrameLayout.loginWX(LoginActivity.this);
					return;
				}
				showLoginPanel();
				// Prefills the form with the account number and focuses the password field with
				// the keyboard open, so only the password remains to type.
				TextView edittext = (TextView) findViewById(R.id.EditText_username);
				edittext.setText(info);
				EditText EditText_userPw = (EditText) findViewById(R.id.EditText_userPw);
				EditText_userPw.requestFocus();
				KeyBoardUtil.openKeyBoard(LoginActivity.this);
				break;
				
			case 334: // 找回密码
				String userID = (String) msg.obj;
				Intent it1 = new Intent(LoginActivity.this, FindPassWordActivity.class);
				it1.putExtra("user_id", userID);
				// The request code brings the reset result back to onActivityResult, which fills
				// the username field.
				startActivityForResult(it1, requestForResetPsw);
				break;
			case 653: // 显示登录面板
				showLoginPanel();
				break;
			}

		}

		private void showLoginPanel() {
			// Jumps to the trailing login-form page.
			listView.setCurrentItem(data.size() - 1);
		}

		private void doLoginActivity_CHANGE_UP_login(Message msg) {
			JSONObject j = (JSONObject) msg.obj;
			// The current account is cleared before the check, so a failed check leaves no one
			// signed in.
			AccountUtil.clearAccount();
			final String username = j.getString("name");
			final String md5PW = j.getString("pw");
			loadUserInfo(username, md5PW, true, new AjaxCallBack<String>() {

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					if(errorNo == 404){
						// A 404 rewrites the shared static endpoint path, so later login requests
						// from anywhere use the new address.
						Constant.PATH_ACC_CHECK_USER_PW = Constant.server_gd + "api/user/login.json?";
					}
					JSONObject j = new JSONObject();
					j.put("msg", "请检查网络连接,并尝试重新加载");
					chewPwError(j);
				}

				@Override
				public void onSuccess(String t) {
					try {
						JSONObject checkUnAndPwResult = JSONObject.parseObject(t);
						boolean success = checkUnAndPwResult.getBoolean("success");
						if (success) {
							// Stores the name returned by the server, not the one typed, with the
							// password hash kept because savepw is true.
							saveUnAndPw(checkUnAndPwResult.getString("name"), md5PW, true,
									checkUnAndPwResult);
						}  else {
							AccountUtil.clearAccount();
							chewPwError(checkUnAndPwResult);
						}
					} catch (Exception e) {
						// Unparsable replies and a missing "success" field both land here and are
						// shown as a network error.
						LogerUtil.post(e, "验证用户身份时异常,返回结果:" + t);
						JSONObject err = new JSONObject();
						err.put("msg", "请检查网络连接,并尝试重新加载");
						chewPwError(err);
					}
				}

				// Fades the logo out over 600 ms, then hides it and slides the login area down
				// from 300 pixels above over 300 ms; only after that does it clear the password,
				// show the message, and reveal the register row.
				private void chewPwError(final JSONObject j) {
					try {
						// 清空密码框
						final EditText EditText_userPw = (EditText) findViewById(R.id.EditText_userPw);
						final LinearLayout loginArea = (LinearLayout)findViewById(R.id.loginArea);
						final LinearLayout loginLogo = (LinearLayout)findViewById(R.id.loginLogo);
						final LinearLayout login_registerLay = (LinearLayout)findViewById(R.id.login_registerLay);
						
	                    AlphaAnimation alp = new AlphaAnimation(1,0);
	                    
	                    alp.setAnimationListener(new Animation.AnimationListener() {
							
							@Override
							public void onAnimationStart(Animation animation) {}
							
							@Override
							public void onAnimationRepeat(Animation animation) {}
							
							@Override
							public void onAnimationEnd(Animation animation) {
								loginLogo.setVisibility(View.GONE);
								TranslateAnimation  tran = new TranslateAnimation(0, 0, -300, 0);
								tran.setDuration(300);
								tran.setAnimationListener(new Animation.AnimationListener() {
									
									@Override
									public void onAnimationStart(Animation animation) {}
									
									@Override
									public void onAnimationRepeat(Animation animation) {}
									
									@Override
									public void onAnimationEnd(Animation animation) {
										EditText_userPw.setText("");
										// 显示错误
										DialogView.toastShow(LoginActivity.this, j
												.getString("msg"));
										login_registerLay.setVisibility(View.VISIBLE);
										
									}
								});
								
								loginArea.startAnimation(tran);
								loginArea.setVisibility(View.VISIBLE);
							}
						});
	                   
						alp.setDuration(600);
						loginLogo.startAnimation(alp);
					} catch (Exception e) {
						// If the form views cannot be set up, the app leaves the account instead
						// of showing the error.
						SystemUtil.exit_account_app(LoginActivity.this);
					}
				}
				
			});
		}
	};

	private void saveUnAndPw(final String username, final String md5PW, final boolean savepw,
			JSONObject checkUnAndPwResult) {

		User u = UserDBHelp.getUser(username);
		// Keeps the previously stored password unless a new hash is given and saving was
		// requested.
		if (md5PW != null && savepw) {
			u.setPw(md5PW);
		}
		UserDBHelp.saveUser(u);
		// The user becomes the current account before getUserInfo continues the login with the
		// server result.
		AccountUtil.setUser(u);

		getUserInfo(checkUnAndPwResult);
	}

	private void showLogin() {
		data = getData();
		adapter = new LoginuiUserListAdapter(this, data, loginHandler);
		listView.setAdapter(adapter);
		updateUserList();
	}

	@Override
	void showMainPanel() {
		// Only login paths set 1734, so entering the main panel any other way starts no contact
		// refresh.
		if (returnCode == 1734) {
			if (!AccountUtil.isGuest()) {
				Intent intent = new Intent(LoginActivity.this, RefleshContactService.class);
				startService(intent);
			}
		}
		super.showMainPanel();
	}

	private void updateUserList() {
		data = getData(); // 获取缓存数据
		adapter.setData(data);
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case requestForResetPsw:
			if (resultCode == Activity.RESULT_OK) {
				// The Intent parameter named data hides the data field, so the page list is
				// reached as this.data.
				String userId = data.getStringExtra("user_id");
				// Finds the form page by its tag, the last index, and writes the returned user id
				// into its username field.
				EditText et = (EditText) listView.findViewWithTag(this.data.size() - 1).findViewById(R.id.EditText_username);
				et.setText(userId);
			}
			break;
		default:
			break;
		}
	}

}

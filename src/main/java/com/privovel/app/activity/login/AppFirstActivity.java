/*
 * Launch screen that decides where the app goes after start-up. onResume calls start at once if a
 * location fix was recorded in the last five minutes; otherwise it asks for a fix and posts a
 * six-second timeout, and the location receiver or the timeout calls start, which the runStart
 * flag lets run once. start reloads the stored user: a guest goes to the login screen, while other
 * users are checked against the server in loadUserInfo, whose success passes through MyHandler's
 * LOGIN_SUCCESS message to save the account and open the main screen. userStatus must be 10 before
 * getNextAvtivity picks a screen. A "txt" extra sends the user to QuitInfoActivity instead.
 */
package com.privovel.app.activity.login;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.privovel.app.Constant;
import com.privovel.app.PrivovelApp;
import com.privovel.app.R;
import com.privovel.app.activity.BasicFinalActivity;
import com.privovel.app.activity.ChatActivity;
import com.privovel.app.activity.MessageCenterActivity;
import com.privovel.app.activity.QuitInfoActivity;
import com.privovel.app.activity.TableMainActivity;
import com.privovel.app.activity.webview.WebViewActivity;
import com.privovel.app.help.SharedPreferencesHelp;
import com.privovel.app.interfaces.OnDialogClickListener;
import com.privovel.app.model.User;
import com.privovel.app.model.help.UserDBHelp;
import com.privovel.app.receiver.LocationReceiver;
import com.privovel.app.service.CheckNoticService;
import com.privovel.app.util.AccountUtil;
import com.privovel.app.util.BaiduMapLocationUtil;
import com.privovel.app.util.MD5Util;
import com.privovel.app.util.SignKeyHelp;
import com.privovel.app.util.SystemUtil;
import com.privovel.app.view.dialog.DialogView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class AppFirstActivity extends BasicFinalActivity {

	protected static final int Event_loadIPLocation_callback = 0;
	/**
	 * getUserInfo sends LOGIN_SUCCESS after it has filled str with the server's JSON.
	 */
	protected static final int LOGIN_SUCCESS = 1;
	protected static final int LOGIN_FAILE = 2;

	Dialog dg;
	ImageView imgFrame_img;
	String str;
	String txt;

	/**
	 * Makes goToTabActivity act once per activity instance; later calls return at once.
	 */
	boolean hasGoToTabActivity = false;

	Handler myHandler = new MyHandler(AppFirstActivity.this);

	/**
	 * Set by the first start() call, so the timeout, the location callbacks and onNewIntent cannot
	 * run the start-up logic twice.
	 */
	boolean runStart = false;
	/**
	 * Stays true unless this screen recorded a location result; it is passed to TableMainActivity
	 * as "tableMainGetLocation".
	 */
	boolean tableMainGetLocation = true;
	/**
	 * 0 at creation, 7 while the server check in loadUserInfo is pending, 10 once the next screen
	 * may be chosen.
	 */
	private int userStatus = 0;
	/**
	 * Posted for 6000 ms in onResume so start-up goes on without a location; both receiver
	 * callbacks and onDestroy remove it.
	 */
	Runnable baiduMapLocationUtilTimeOutRunnable = new Runnable() {

		@Override
		public void run() {
			start();
		}
	};
	LocationReceiver locationReceiver = new LocationReceiver() {

		@Override
		public void onLocationFail(Intent intent) {
			// On failure it falls back to locating by IP, and calls start whatever isSuccess is;
			// the check time is recorded even for a failed lookup.
			BaiduMapLocationUtil
					.intGetAutoLocationByIp(new BaiduMapLocationUtil.IntGetAutoLocationByIpCallBack() {

						@Override
						public void callBack(boolean isSuccess) {
							myHandler
									.removeCallbacks(baiduMapLocationUtilTimeOutRunnable);
							updateLastCheckLocationPositionTime();
							start();
						}
					});
		}

		@Override
		public void onLocationSuccess(Intent intent) {
			try {
				myHandler
						.removeCallbacks(baiduMapLocationUtilTimeOutRunnable);
				updateLastCheckLocationPositionTime();
				start();
			} catch (Exception e) {
			}
		}
	};

	/**
	 * 按照 Action 创建快捷方式
	 */
	private void addShortcut() {
		// 创建快捷方式的Intent
		Intent shortcut = new Intent(
				"com.android.launcher.action.INSTALL_SHORTCUT");
		// 快捷方式的标题
		if (Constant.isDEBUG()) {
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME,
					getString(R.string.app_name));
		} else {
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME,
					getString(R.string.app_name));
		}
		// 不允许重复创建
		shortcut.putExtra("duplicate", false);

		// 快捷方式的动作
		Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);
		// The shortcut opens this same activity class.
		shortcutIntent.setClassName(this, this.getClass().getName());
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		// 快捷方式的图标
		Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext(this,
				R.drawable.appic);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);
		sendBroadcast(shortcut);
	}

	public void getNextAvtivity() {

		// Does nothing before userStatus is 10 or while the activity is finishing.
		if (getUserStatus() == 10) {
			if (isFinishing())
				return;
			if (AccountUtil.isGuest()) {
				showLoginPanel();
			} else {
				showMainPanel();
			}
		}

	}

	public String getStr() {
		return str;
	}

	public void setStr(String str) {
		this.str = str;
	}

	public void getUserInfo(com.alibaba.fastjson.JSONObject checkUnAndPwResult) {

		// 清空保存的Cookie
		CookieSyncManager.createInstance(getApplicationContext());
		// Drops all WebView cookies before the new login is saved; showMainPanel then writes the
		// user's cookies through initUserCookie.
		CookieManager.getInstance().removeAllCookie();

		// The JSON is kept in str and the work goes to MyHandler, which runs on the thread that
		// built the activity.
		str = checkUnAndPwResult.toJSONString();
		myHandler.sendEmptyMessage(LOGIN_SUCCESS);
	}

	public int getUserStatus() {
		return userStatus;
	}

	public void setUserStatus(int userStatus) {
		this.userStatus = userStatus;
	}

	public void goToTabActivity() {
		if (hasGoToTabActivity == true)
			return;
		hasGoToTabActivity = true;
		// Push starts before any navigation, including the deep-link targets below.
		PrivovelApp.getInstance().startPush();

		// Extras are checked in this order and the first match wins: openInnerWeb opens a URL,
		// openChat opens a chat with "Number", openSYS_MC opens the message center. Each is
		// started with request code 1515, so onActivityResult opens the main tabs when the user
		// comes back; with no match the tabs open at once.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			String actfrom = bundle.getString("openInnerWeb");
			if (actfrom != null) {
				Intent intent = new Intent(AppFirstActivity.this,
						WebViewActivity.class);
				intent.putExtra("url", actfrom);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivityForResult(intent, 1515);
				return;
			}

			actfrom = bundle.getString("openChat");
			if (actfrom != null) {
				Intent intent = new Intent(AppFirstActivity.this,
						ChatActivity.class);
				intent.putExtra("Number", actfrom);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivityForResult(intent, 1515);
				return;
			}

			boolean actfrom_b = bundle.getBoolean("openSYS_MC");
			if (actfrom_b) {
				Intent intent = new Intent(AppFirstActivity.this,
						MessageCenterActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivityForResult(intent, 1515);
				return;
			}

		}
		intoTabM();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1515:
			intoTabM();
			break;
		}
	}

	private void intoTabM() {
		Intent intent = new Intent(AppFirstActivity.this,
				TableMainActivity.class);
		intent.putExtra("tableMainGetLocation", tableMainGetLocation);
		// Clears activities above an existing TableMainActivity and reuses it when it is already
		// on top.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);

		startActivity(intent);
	}

	private void initUserCookie() {
		User user = AccountUtil.getUser();
		CookieSyncManager
				.createInstance(PrivovelApp.getInstance().getApplicationContext());
		CookieManager cookieManager = CookieManager
				.getInstance();

		String url = ".vendor.example";
		// The cookie value is the MD5 of signKey3G, "_" and the user number, then "_" and the
		// number: number 1001 gives "uJimtime=<md5>_1001".
		String cookieString = "uJimtime="
				+ MD5Util.getMD5Str(user.getSignKey3G() + "_"
						+ user.getNumber()) + "_" + user.getNumber()
				+ "; domain=" + url;
		cookieManager.setCookie(url, cookieString);

		String url_zn = "zn.vendor.example";
		// The three zn cookies get the same value, built from a fixed prefix and the user number,
		// and differ only in the host they are set for.
		cookieString = "znJimtime="
				+ MD5Util.getMD5Str("<COOKIE_SALT>" + "_"
						+ user.getNumber()) + "_" + user.getNumber()
				+ "; domain=" + url_zn;
		cookieManager.setCookie(url_zn, cookieString);

		String url_zn2 = "203.0.113.10";
		cookieString = "znJimtime="
				+ MD5Util.getMD5Str("<COOKIE_SALT>" + "_"
						+ user.getNumber()) + "_" + user.getNumber()
				+ "; domain=" + url_zn2;
		cookieManager.setCookie(url_zn2, cookieString);

		String url_zn3 = "203.0.113.20";
		cookieString = "znJimtime="
				+ MD5Util.getMD5Str("<COOKIE_SALT>" + "_"
						+ user.getNumber()) + "_" + user.getNumber()
				+ "; domain=" + url_zn3;
		cookieManager.setCookie(url_zn3, cookieString);

		// Flushes the cookies set above to CookieManager's store before the WebView screens open.
		CookieSyncManager.getInstance().sync();

	}

	protected void loadUserInfo() {
		final User user = AccountUtil.getUser(true);
		String userinfo = AccountUtil.getUser().getUserinfo();
		// A cached userinfo longer than 10 characters that starts with "_" counts as valid, and
		// the network check is skipped.
		if (userinfo != null && userinfo.length() > 10
				&& userinfo.startsWith("_")) {
			setUserStatus(10);
			getNextAvtivity();
		} else {

			setUserStatus(7);
			// A registered user with no stored password cannot be checked, so the record is
			// deleted and the login screen is shown.
			if (!user.isGuest() && user.getPassWord().isEmpty()) {
				UserDBHelp.delUser(user);
				showLoginPanel();
			} else {
				FinalHttp http = new FinalHttp();
				http.configRequestExecutionRetryCount(3);

				List<String> params = new ArrayList<String>();
				params.add("usernumber=" + user.getNumber());
				params.add("pasw=" + user.getPassWord());
				params.add("sysID=" + PrivovelApp.getAndroid_id());
				// The URL holds the parameters signed with the user's signKeyGD, plus a random "_"
				// value so each request URL differs.
				String url = Constant.PATH_ACC_CHECK_USER_PW
						+ SignKeyHelp.createSign(params, AccountUtil.getUser()
								.getSignKeyGD()) + "&_=" + Math.random();
				http.get(url, new AjaxCallBack<String>() {

					@Override
					public void onFailure(Throwable t, int strMsg,
							String strMsg2) {
						// Any earlier dialog is dismissed first so only one shows; "重试" runs
						// loadUserInfo again, and cancel or an outside tap leaves through
						// exit_account_app.
						if (dg != null) {
							dg.dismiss();
						}
						dg = DialogView.CreateDialog(AppFirstActivity.this,
								"网络连接失败", "请检查网络连接,并尝试重新加载", "重试", "取消", false,
								null, false, new OnDialogClickListener() {

									@Override
									public void onConfirmClick(Dialog dg,
											View view, String editStr) {
										loadUserInfo();
										dg.dismiss();
									}

									@Override
									public void onClickOutSide(Dialog dg) {
										SystemUtil
												.exit_account_app(AppFirstActivity.this);
										dg.dismiss();
									}

									@Override
									public void onCancelClick(Dialog dg,
											View view, String editStr) {
										SystemUtil
												.exit_account_app(AppFirstActivity.this);
										dg.dismiss();
									}
								});
						dg.show();
					}

					@Override
					public void onSuccess(String arg0) {
						boolean showerror = false;

						com.alibaba.fastjson.JSONObject checkUnAndPwResult = null;
						// An unparseable body leaves the result null, and the error dialog then
						// shows no message text.
						try {
							checkUnAndPwResult = com.alibaba.fastjson.JSONObject
									.parseObject(arg0);
						} catch (Exception e) {
						}

						if (checkUnAndPwResult == null)
							showerror = true;

						// Only a response with "success" true continues; anything else shows the
						// login error dialog.
						if (checkUnAndPwResult != null
								&& checkUnAndPwResult.getBooleanValue("success")) {

							getUserInfo(checkUnAndPwResult);
						} else {
							showerror = true;
						}

						if (showerror) {
							if (dg != null) {
								dg.dismiss();
							}

							dg = DialogView.CreateDialog(
									AppFirstActivity.this, "登录异常",
									checkUnAndPwResult == null ? null
											: checkUnAndPwResult.getString("msg"), "确定",
									null, false, null, false,
									new OnDialogClickListener() {

										@Override
										public void onConfirmClick(Dialog dg,
												View view, String editStr) {
											// Confirming the error deletes the stored user so the
											// next launch does not repeat the failed check.
											UserDBHelp.delUser(user);
											showLoginPanel();
											dg.dismiss();
										}

										@Override
										public void onClickOutSide(Dialog dg) {
											SystemUtil
													.exit_account_app(AppFirstActivity.this);
											dg.dismiss();
										}

										@Override
										public void onCancelClick(Dialog dg,
												View view, String editStr) {
											SystemUtil
													.exit_account_app(AppFirstActivity.this);
											dg.dismiss();
										}
									});
							dg.show();
						}

					}
				}.progress(false, 0));

			}
		}
	}

	@Override
	public void onBackPressed() {
		SystemUtil.exit_app(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		SystemUtil.whaitDebug();
		Intent intent0 = getIntent();
		Bundle bundle = intent0.getExtras();
		if (bundle != null) {
			// txt is read before super.onCreate; checkQuit in onResume uses it to divert to
			// QuitInfoActivity.
			txt = bundle.getString("txt");
		}

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loginhelp);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		SharedPreferencesHelp sp = SharedPreferencesHelp.getInstance();

		// Registered on the application context, and onDestroy unregisters it with the same
		// context.
		locationReceiver.registerReceiver(getApplicationContext());

		imgFrame_img = (ImageView) findViewById(R.id.imgFrame_img);
		// On first launch the shortcut is installed and the flag is cleared, so it is added only
		// once.
		if (sp.getIsNew()) {
			addShortcut();
			sp.setIsNew(false);
		} else {
			// 轮流显示 w1 到 w4 的背景图
			int index = sp.getWIndex();
			String pack = getPackageName();
			String uri = pack + ":drawable/w" + index;
			int imageId = getResources().getIdentifier(uri, null, null);
			imgFrame_img.setVisibility(View.VISIBLE);
			imgFrame_img.setBackgroundResource(imageId);
			// The index cycles 1 to 4: a stored 4 shows w4 and saves 1 for the next launch.
			index++;
			if (index > 4)
				index = 1;
			sp.setWIndex(index);
		}
		PrivovelApp.getInstance().addActivity(this);
	}

	/**
	 * Returns true after starting QuitInfoActivity and finishing this screen; callers then skip
	 * start.
	 */
	private boolean checkQuit() {
		if (txt != null) {
			Intent intent2 = new Intent(this, QuitInfoActivity.class);
			intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_NEW_TASK);
			intent2.putExtra("txt", txt);
			startActivity(intent2);
			finish();
			return true;
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		locationReceiver.unregisterReceiver(getApplicationContext());
		myHandler.removeCallbacks(baiduMapLocationUtilTimeOutRunnable);

		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back leaves through exit_account_app instead of closing this screen; returning false
		// reports the key as not consumed.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			SystemUtil.exit_account_app(this);
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onNewIntent(android.content.Intent intent) {

		super.onNewIntent(intent);
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			// txt is replaced only when the new intent has extras; start is a no-op if it already
			// ran.
			txt = bundle.getString("txt");
		}
		if (!checkQuit())
			start();
	}

	void showLoginPanel() {
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!checkQuit()) {
			long lastCheck = SharedPreferencesHelp.getInstance()
					.getLastCheckLocationPositionTime();
			// 五分钟内已定位过则直接启动，否则先定位，超时后也会启动
			if ((System.currentTimeMillis() - lastCheck) < 5 * 60 * 1000) {
				start();
			} else {
				BaiduMapLocationUtil.getInstant().startLocation();
				myHandler.postDelayed(baiduMapLocationUtilTimeOutRunnable,
						6000);
			}
		}
	}

	void showMainPanel() {
		// IN_APP is set before the cookies are written and the tabs open.
		CheckNoticService.IN_APP = true;
		initUserCookie();
		goToTabActivity();
	}

	private void start() {
		if (runStart)
			return;
		runStart = true;

		AccountUtil.getUser(true);
		if (!AccountUtil.isGuest()) {
			loadUserInfo();
		} else {
			setUserStatus(10);
		}
		// A guest reaches the login screen here. A registered user moves on here only through the
		// cached-userinfo path; otherwise status is 7 and this call does nothing until
		// LOGIN_SUCCESS.
		getNextAvtivity();
	}

	public void updateLastCheckLocationPositionTime() {
		tableMainGetLocation = false;
		SharedPreferencesHelp
				.getInstance()
				.setLastCheckLocationPositionTime(System.currentTimeMillis());
	}

	/**
	 * Static, and it holds the activity through a weak reference, so pending messages don't keep a
	 * finished activity alive; messages that arrive after it is collected are dropped.
	 */
	static class MyHandler extends Handler {
		WeakReference<AppFirstActivity> activity;

		public MyHandler(AppFirstActivity activity) {
			this.activity = new WeakReference<AppFirstActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			AppFirstActivity loginActivity = activity.get();

			if (loginActivity != null) {
				switch (msg.what) {
				case Event_loadIPLocation_callback:
					loginActivity.start();
					break;
				case LOGIN_SUCCESS:
					if (loginActivity.getStr() != null) {

						loginActivity.setUserStatus(10);

						// The account is saved from the server JSON before the guest check, so the
						// check sees the newly saved account.
						AccountUtil.saveAccount(loginActivity,
								loginActivity.getStr());
						if (AccountUtil.isGuest()) {
							loginActivity.showLoginPanel();
						} else {
							loginActivity.showMainPanel();
						}
					}
					break;
				default:
					break;
				}
			}
		}
	}
}

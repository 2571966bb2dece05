/*
 * Main tabbed screen. It decides which tabs exist (optional smart-home and company tabs, then
 * message and mine), builds their fragments into a ViewPager, and keeps the tab buttons, the pager
 * and a static current-tab index in step. On create it either uses cached join states from
 * LocalStorageDBHelp or calls AccountUtil.loadCompanyState, whose handler then calls
 * createFragments. That method builds the pager once, registers the broadcast receiver and selects
 * a tab through switchTab. switchTab debounces a runnable that initialises the chosen fragment,
 * while the checkAfter message runs loadAfterPageOk; static flags such as isInTab and
 * isShowCompany are shared with the receiver, a heartbeat timer and the tab index helpers.
 */
package com.privovel.app.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.privovel.app.PrivovelApp;
import com.privovel.app.R;
import com.privovel.app.SocketConstant;
import com.privovel.app.activity.contact.FriendListActivity;
import com.privovel.app.activity.javascriptinterface.LocalStorageDBHelp;
import com.privovel.app.activity.login.AppFirstActivity;
import com.privovel.app.activity.matter.MatterManagerActivity;
import com.privovel.app.adapter.HomePagerAdapter;
import com.privovel.app.fragment.CompanyFragment;
import com.privovel.app.fragment.HomePageFragment;
import com.privovel.app.fragment.MessageCenterFragment;
import com.privovel.app.fragment.MineFragment;
import com.privovel.app.fragment.SmartHomeManageFragment;
import com.privovel.app.handler.DashboardClickActionHandler;
import com.privovel.app.help.SharedPreferencesHelp;
import com.privovel.app.interfaces.ISystemMenu;
import com.privovel.app.interfaces.ItableFragment;
import com.privovel.app.interfaces.OnDialogClickListener;
import com.privovel.app.model.SystemMenu;
import com.privovel.app.model.help.SystemMenuHelp;
import com.privovel.app.receiver.InitReceiver;
import com.privovel.app.service.CheckNoticService;
import com.privovel.app.service.GetUpdateInfoService;
import com.privovel.app.service.LocationService;
import com.privovel.app.util.AccountUtil;
import com.privovel.app.util.AppUpdateUtil;
import com.privovel.app.util.JSBridgeUtil;
import com.privovel.app.util.SystemUtil;
import com.privovel.app.util.TabNoticeUtil;
import com.privovel.app.view.TabRadioButton;
import com.privovel.app.view.dialog.DialogView;
import com.privovel.app.zxing.CaptureActivity;
import com.privovel.gitompay.widget.LoadingDialog;
import com.privovel.wsn.smarthome.ui.LogInfoMainActivity;
import com.privovel.wsn.smarthome.util.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class TableMainActivity extends FragmentActivity implements View.OnClickListener, ISystemMenu {

	/**
	 * Set in onCreate from whether a saved state bundle exists, and passed on to createFragments
	 * by the startup paths.
	 */
	boolean clearCache;
	public static final int EVENT_LOAD_COMPANY_STATE_SUCCSSS = 2131;
	public static final int EVENT_LOAD_COMPANY_STATE_START = 342;
	/**
	 * These two flags fix the tab layout, and the getTag helpers derive every tab index from them,
	 * so they must be set before createFragments runs.
	 */
	public static boolean isShowCompany = false;
	public static boolean isShowSmartHome = false;

	public static final String MANUAL_SELECT_LOCATION_CACHE = "manualSelectLocation_cache";
	public static final String JOIN_COMPANY_STATE = "joinCompanyState";
	public static final String JOIN_SMARTHOME_STATE = "JOIN_SMARTHOME_STATE";
	public static final String JOIN_camera_STATE = "JOIN_camera_STATE";
	public static final String JOIN_COMPANY_MENU = "JOIN_COMPANY_MENU";
	public static final String JOIN_COMPANY_NAME = "JOIN_COMPANY_NAME";
	public static final String JOIN_COMPANY_MENU_VER = "JOIN_COMPANY_MENU_VER";
	public static final String REFRESH = "REFRESH";

	public static final String ACTION_RELOAD_USER_STATUS = "reloadUserStatus";
	/**
	 * 触发页面加载后检查任务的消息
	 */
	static final int checkAfter = 4562;

	public static final int EVENT_ASK_RELOAD_COMPANY_STATE = 3251;
	ViewPager viewPager;
	TabRadioButton tab_Business;
	TabRadioButton tab_message;
	TabRadioButton tab_mine;
	TabRadioButton tab_smartHome;
	/**
	 * Pager pages in tab order: smart home if shown, company if shown, then message, then mine;
	 * the getTag methods assume exactly this order.
	 */
	List<Fragment> fragmentsList = new ArrayList<Fragment>();
	HomePagerAdapter homePagerAdapter;
	LoadingDialog progressDialog;
	Timer heartBeatTimer;
	/**
	 * False until the first switchTab call, which forces that first call to load its tab even when
	 * the index equals the restored current one.
	 */
	boolean initPage = false;
	long lastCheckedNoticTime = 0;
	/**
	 * Tab to select when createFragments runs; there, -1 means no usable saved tab and a default
	 * is picked.
	 */
	int nextTabID = 0;
	/**
	 * True between onResume and onPause; the receiver and the heartbeat timer thread read it so
	 * that they act only while the screen is in front.
	 */
	public static boolean isInTab = true;
	boolean quitFromSys = false;
	boolean state_creatFragment_company = false;
	boolean state_fragmentInitSuccess = false;
	/**
	 * Static so the index outlives this instance; onCreate restores it from SharedPreferencesHelp
	 * and switchTabRunnable saves it there.
	 */
	private static int currentTabId = 0;
	/**
	 * Set when a refresh notice arrives while in the background, so that the next onResume
	 * restarts the activity instead of showing a toast.
	 */
	private boolean resumeReBuild = false;

	public static int getCurrentTabId() {
		return currentTabId;
	}

	public static void setCurrentTabId(int currentTabId) {
		TableMainActivity.currentTabId = currentTabId;
	}

	/**
	 * Company sits after the smart-home tab, so it is index 1 when smart home is shown and 0
	 * otherwise.
	 */
	public static int getTagCompany() {
		int dev = 0;
		if (isShowSmartHome) {
			dev++;
		}
		return dev;
	}

	/**
	 * Message follows every optional tab: with both shown it is 2, with only company shown it is
	 * 1, and with neither it is 0.
	 */
	public static int getTagMessage() {
		int dev = 0;
		if (isShowCompany) {
			dev++;
		}
		if (isShowSmartHome) {
			dev++;
		}
		return dev;
	}

	/**
	 * Mine is always last, one past message; with both optional tabs shown it is 3.
	 */
	public static int getTagMine() {
		int dev = 1;
		if (isShowCompany) {
			dev++;
		}
		if (isShowSmartHome) {
			dev++;
		}
		return dev;
	}

	/**
	 * Always 0, even when the smart-home tab is hidden, so callers pair it with isShowSmartHome to
	 * avoid matching the company or message tab at index 0.
	 */
	public static int getTagSmartHome() {
		return 0;
	}

	// 广播接收器
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		final String SYSTEM_DIALOG_REASON_KEY = "reason";
		final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

		@Override
		public void onReceive(Context context, Intent intent) {
			// Registered only inside createFragments, so nothing arrives before the tabs exist;
			// the Home-key check below is independent of the action chain that follows it.
			String action = intent.getAction();

			// The system sends this with reason "homekey" when Home is pressed; while in front,
			// the app is sent to the background through hiddenAct.
			if (isInTab && action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
				if (reason != null) {
					if (reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)) {
						hiddenAct();
					}
				}

			}

			if (action.contentEquals("com.privovel.apptestmessage_notice")) {

				// The message dot is set in every case; the list is refreshed only if the message
				// tab is the current one.
				tab_message.setUnread(true, "tab_message");
				if (TableMainActivity.getCurrentTabId() == TableMainActivity.getTagMessage()) {
					MessageCenterFragment messageFragment = getFragment_messageCenter();

					if (messageFragment != null) {

						messageFragment.refreshList();
					}
				}

			} else if (action.contentEquals("com.privovel.apptestACTION_ZNGL_NOTICE_SUCCESS")) {
				tab_Business.setUnread(false, "tab_Business");
			} else if (action.contentEquals("com.privovel.apptestACTION_MC_NOTICE_SUCCESS")) {
				tab_message.setUnread(false, "tab_message");
			} else if (action.contentEquals("com.privovel.apptest.zngl_notice")) {

				// When in front on the company tab, the list is refreshed directly; otherwise only
				// the unread dot is set, and switchTabRunnable later turns it into a refresh.
				if (TableMainActivity.getCurrentTabId() == getTagCompany() && isInTab) {
					CompanyFragment fragment_company = getFragment_company();
					if (fragment_company != null) {
						fragment_company.refreshList();
					}
				} else {
					tab_Business.setUnread(true, "tab_Business");
				}

			} else if (action.contentEquals("com.privovel.apptestCompanyFragment_CREATE")) {
				// checkCompanyDY does nothing until this flag is set, so the checks are re-run now
				// that the company fragment exists.
				state_creatFragment_company = true;
				mainHandler.sendEmptyMessage(checkAfter);
			} else if (action.contentEquals("com.privovel.apptestaction_update_menu")) {
				MineFragment fragment_Main = getFragment_Main();
				if (fragment_Main != null) {
					fragment_Main.refreshMenu(true);
				}
			} else if (action.contentEquals("com.privovel.apptestACTION_SMARTHOME_NOTICE")) {
				if (isInTab) {
					doSmartHomeNoticAction();
				}

			} else if (action.contentEquals("com.privovel.apptestACTION_REFRESH_NOTICE")) {

				// The tab set changes only on restart: in front the user is told, and in the
				// background the rebuild waits for onResume.
				if (isInTab) {
					DialogView.toastShow(context, "主页将在下次显示增(减)功能,可以返回桌面并重进");
				} else {
					resumeReBuild = true;
				}
			} else if (action.equals(ACTION_RELOAD_USER_STATUS)) {
				// Reloads the join states and, on success, restarts the activity so the tabs are
				// rebuilt from the new flags; other results are ignored.
				AccountUtil.loadCompanyState(new Handler() {
					@Override
					public void handleMessage(android.os.Message msg) {
						switch (msg.what) {
						case EVENT_LOAD_COMPANY_STATE_SUCCSSS: {
							SystemUtil.restartActivity(TableMainActivity.this);
							break;
						}
						}
					};
				});
			}
		}

	};

	/**
	 * Fragments shown at least once, keyed by a fixed name; every later switch closes all their
	 * refresh bars.
	 */
	Map<String, ItableFragment> tabs = new HashMap<String, ItableFragment>();
	/**
	 * Posted 400 ms after a switch; switchTab removes any pending copy first, so quick successive
	 * switches initialise only the last tab.
	 */
	Runnable switchTabRunnable = new Runnable() {

		@Override
		public void run() {

			if (!isFinishing()) {

				Iterator<String> iterator = tabs.keySet().iterator();

				while (iterator.hasNext()) {

					String itableFragmentKey = iterator.next();

					tabs.get(itableFragmentKey).closeRefreshBar();
				}

				// The smart-home branch is tested first and needs isShowSmartHome, because its
				// index 0 belongs to company or message when smart home is hidden.
				if (TableMainActivity.getTagSmartHome() == TableMainActivity.getCurrentTabId()
						&& isShowSmartHome) {

					SmartHomeManageFragment smartHomeFragment = getFragment_SmartHome();
					if (smartHomeFragment != null) {

						tabs.put("smartHomeFragment", smartHomeFragment);

						smartHomeFragment.init();
					}

				} else if (TableMainActivity.getTagCompany() == TableMainActivity.getCurrentTabId()
						&& isShowCompany) {

					CompanyFragment companyFragment = getFragment_company();
					if (companyFragment != null) {

						tabs.put("companyFragment", companyFragment);

						companyFragment.init();
						// An unread dot means new content arrived while away, so the list reloads;
						// otherwise a pending dynamic flag is checked.
						if (tab_Business.isUnread()) {
							companyFragment.refreshList();
						} else {
							checkCompanyDY();
						}
					}
				} else if (TableMainActivity.getTagMessage() == TableMainActivity.getCurrentTabId()) {

					MessageCenterFragment messageFragment = getFragment_messageCenter();
					if (messageFragment != null) {

						tabs.put("messageFragment", messageFragment);

						messageFragment.init();
						if (tab_message.isUnread()) {
							messageFragment.refreshList();
						}
					}

				} else if (TableMainActivity.getTagMine() == TableMainActivity.getCurrentTabId()) {

					MineFragment mainFragment = getFragment_Main();
					if (mainFragment != null) {

						tabs.put("mainFragment", mainFragment);

						mainFragment.init();
						mainFragment.refreshMenu(false);
					}
				}

				// Saving here lets onCreate reopen the last tab the user settled on.
				SharedPreferencesHelp.getInstance().setTabCacheID(getCurrentTabId());
			}

		}
	};

	/**
	 * Runs on the main thread, so loadAfterPageOk can touch views whichever caller sent
	 * checkAfter.
	 */
	public Handler mainHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {

			case checkAfter: {

				loadAfterPageOk();

				break;
			}
			}
		};
	};

	/**
	 * The first block runs once per instance because its flag is set immediately; later calls only
	 * pick and select a tab.
	 */
	public void createFragments(boolean clearCache) {

		if (!state_fragmentInitSuccess) {
			state_fragmentInitSuccess = true;
			// Fragments are looked up by the getTag indexes, so the list must be filled in the
			// order those methods assume.
			fragmentsList.clear();

			if (isShowSmartHome) {
				fragmentsList.add(new SmartHomeManageFragment());
			}

			if (isShowCompany) {
				fragmentsList.add(new CompanyFragment());
			}
			fragmentsList.add(new MessageCenterFragment());

			fragmentsList.add(new MineFragment());

			homePagerAdapter = new HomePagerAdapter(getSupportFragmentManager(), fragmentsList);
			viewPager.setAdapter(homePagerAdapter);

			if (isShowCompany) {
				// 商务
				tab_Business.setOnClickListener(this);
				tab_Business.setVisibility(android.view.View.VISIBLE);
			}

			if (isShowSmartHome) {
				// 智家
				tab_smartHome.setOnClickListener(this);
				tab_smartHome.setVisibility(android.view.View.VISIBLE);
			}

			InitViewPager(clearCache);
			// The receiver is registered here and not in onCreate, so the broadcasts it handles
			// can rely on the adapter existing.
			registerBoradcastReceiver();

			// 消息红点验证
			mainHandler.postDelayed(new Runnable() {

				@Override
				public void run() {

					tab_message.setUnread(
							SharedPreferencesHelp.getInstance().getShowReadDot("tab_message"), "tab_message");
					SharedPreferencesHelp.getInstance().setShowReadDot(false, "tab_message");
					Context applicationContext = getApplicationContext();

					Intent service2 = new Intent(applicationContext, GetUpdateInfoService.class);
					applicationContext.startService(service2);
				}
			}, 10000);

		}

		// A saved tab too large for the current list, such as 3 when only message and mine exist,
		// falls back to the message tab (index 0 there).
		if (nextTabID == -1) {

			if (isShowSmartHome) {
				setCurrentTabId(getTagSmartHome());
			} else {
				setCurrentTabId(0);
			}
			nextTabID = getCurrentTabId();
		} else if (nextTabID >= fragmentsList.size()) {

			nextTabID = getTagMessage();
		}

		switchTab(nextTabID);

		// Queues loadAfterPageOk after the tab change so that its checks see the new current tab.
		mainHandler.sendEmptyMessage(checkAfter);

	}

	/**
	 * 打开智能管理详情
	 */
	private void doSmartHomeNoticAction() {

		// Acts only while the app is in front; the notice is cancelled before the log screen opens
		// with the current user's number.
		if (!AppUpdateUtil.isInBackground(this)) {
			TabNoticeUtil.cancelNoticeSmartHome();
			Intent intent = new Intent();
			intent.setClass(this, LogInfoMainActivity.class);
			intent.putExtra("username", AccountUtil.getUser().getNumber());
			startActivity(intent);
		}

	}

	@Override
	public void finish() {
		super.finish();

	}

	Fragment getFragment(int position) {
		// Relies on FragmentPagerAdapter's "android:switcher:<viewId>:<position>" tag format.
		return getSupportFragmentManager().findFragmentByTag(getFragmentTag(position));
	}

	/**
	 * Each fragment getter returns null instead of throwing when the adapter is not built yet or
	 * the item at the computed index has another type; callers check for null.
	 */
	CompanyFragment getFragment_company() {
		CompanyFragment gc = null;
		try {
			gc = (CompanyFragment) homePagerAdapter.getItem(getTagCompany());
		} catch (Exception e) {
		}
		return gc;
	}

	HomePageFragment getFragment_home() {
		return null;
	}

	MineFragment getFragment_Main() {
		MineFragment mf = null;
		try {
			mf = (MineFragment) homePagerAdapter.getItem(getTagMine());
		} catch (Exception e) {
		}
		return mf;
	}

	MessageCenterFragment getFragment_messageCenter() {
		MessageCenterFragment mf = null;
		try {
			mf = (MessageCenterFragment) homePagerAdapter.getItem(getTagMessage());
		} catch (Exception e) {

		}
		return mf;
	}

	SmartHomeManageFragment getFragment_SmartHome() {
		SmartHomeManageFragment gf = null;
		try {
			gf = (SmartHomeManageFragment) homePagerAdapter.getItem(getTagSmartHome());
		} catch (Exception e) {
		}
		return gf;
	}

	String getFragmentTag(int position) {
		return "android:switcher:" + com.privovel.app.R.id.vPager + ":" + position;
	}

	/**
	 * Used for Back, Home and the Home-key broadcast instead of finishing. The notice service is
	 * told that the app has left, and the company state reload uses a handler that ignores its
	 * results.
	 */
	void hiddenAct() {
		// 通知服务转入后台
		CheckNoticService.IN_APP = false;
		AccountUtil.loadCompanyState(new Handler());// 切换到后台退出.更新状态

		SystemUtil.hiddenApp(this);

	}

	void InitViewPager(boolean clearCacheState) {
		// onPageSelected calls switchTab only for a new index; because switchTab stores the index
		// before moving the pager, its own setCurrentItem call does not re-enter.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int indext) {

				if (getCurrentTabId() != indext) {
					switchTab(indext);
				}
			}
		});
		// When true, the message list is reloaded right away rather than waiting for a tab switch.
		if (clearCacheState) {
			MessageCenterFragment fragment = getFragment_messageCenter();
			if (fragment != null) {
				fragment.refreshList();
			}
		}

	}

	/**
	 * 页面加载后需要的检查任务
	 * 
	 */
	private void loadAfterPageOk() {

		// Does nothing before createFragments has built the pager, since the getters and tab
		// indexes are not yet valid.
		if (state_fragmentInitSuccess) {
			// 菜单更新验证
			String updataMenu = LocalStorageDBHelp.getInstance().getItem("updataMenu");
			// A stored "updataMenu" value of "true" forces the mine menu to refresh.
			if (updataMenu != null && "true".equals(updataMenu) ) {

				MineFragment mf = getFragment_Main();
				if (mf != null) {
					mf.refreshMenu(true);
				}

			}

			// 企业动态
			checkCompanyDY();

			if (getCurrentTabId() == getTagMessage()) {

				MessageCenterFragment mf = getFragment_messageCenter();
				if (mf != null) {
					mf.refreshList();
				}
			}

		}

	}

	public void checkCompanyDY() {

		// Waits for the company fragment's creation broadcast. The dynamic flag is cleared before
		// acting, so it triggers once, and the unread dot set here makes switchTabRunnable refresh
		// the list after a switch.
		if (state_creatFragment_company) {

			boolean loadDynamic = SharedPreferencesHelp.getInstance().getLoadDynamic();
			if (loadDynamic) {
				SharedPreferencesHelp.getInstance().setLoadDynamic(false);
				tab_Business.setUnread(true, "tab_Business");

				if (getCurrentTabId() == getTagCompany()) {

					CompanyFragment fragment_company = getFragment_company();
					fragment_company.refreshList();
				} else {
					switchTab(getTagCompany());
				}
			}
		}
	}

	public void loadToolMenu() {

		MineFragment mf = getFragment_Main();
		if (mf != null) {
			mf.loadMenu();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Request 1001 carries the scan text from openQrSearch, shown as a toast; 13423 carries a
		// SystemMenu that is handed to DashboardClickActionHandler as message 0.
		switch (requestCode) {
		case EVENT_LOAD_COMPANY_STATE_START:
			getFragment_home();

			break;

		case 1001:
			if (resultCode == RESULT_OK) {
				Bundle bundle = data.getExtras();
				String scanResult = bundle.getString("result");
				DialogView.toastShow(getApplicationContext(), scanResult);
			}
			break;
		case 1518:
			if (resultCode == RESULT_OK) {
				HomePageFragment nf = getFragment_home();
				if (nf != null) {
					data.getStringExtra("projectID");
				}
			}
			break;
		case 13423:

			if (resultCode == RESULT_OK) {
				SystemMenu systemMenu = (SystemMenu) data.getSerializableExtra("systemMenu");
				new DashboardClickActionHandler(TableMainActivity.this, null).obtainMessage(0, systemMenu)
						.sendToTarget();
			}

			break;

		default:
			break;
		}

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {

		// Tapping the current company or message tab reloads its list; tapping the current
		// smart-home or mine tab does nothing.
		case R.id.tabSmartHome:

			if (viewPager.getCurrentItem() != getTagSmartHome()) {
				switchTab(getTagSmartHome());
			}

			break;

		// 商务
		case R.id.tabBusiness:

			if (viewPager.getCurrentItem() == getTagCompany()) {
				CompanyFragment fragment_company = getFragment_company();
				if (fragment_company != null) {
					fragment_company.refreshList();
				}

			} else {
				switchTab(getTagCompany());

			}

			break;

		case R.id.tabMessage:

			if (viewPager.getCurrentItem() == getTagMessage()) {
				MessageCenterFragment fragment_messageCenter = getFragment_messageCenter();
				if (fragment_messageCenter != null) {
					fragment_messageCenter.refreshList();
				}

			} else {
				switchTab(getTagMessage());

			}

			break;

		case R.id.tabMine:

			if (viewPager.getCurrentItem() != getTagMine()) {
				switchTab(getTagMine());
			}

			break;

		default:
			break;
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		SystemUtil.whaitDebug();
		super.onCreate(savedInstanceState);
		
		// A guest account cannot use this screen, so the user is sent out and the rest of the
		// setup is skipped.
		if (AccountUtil.isGuest()) {
			AccountUtil.quitBySystem(getApplicationContext(), "用户信息获取异常,请退出重进");
			return;
		}
		// A non-null bundle means the system recreated the activity; instead of rebuilding tabs
		// from lost state, the app restarts at AppFirstActivity in a fresh task.
		clearCache = (savedInstanceState != null);
		LocalStorageDBHelp ldb = LocalStorageDBHelp.getInstance();
		if (clearCache) {

			ldb.setItem("last_upload_location_", "");
			Intent intent = new Intent(TableMainActivity.this, AppFirstActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
			finish();

		} else {

			setContentView(R.layout.act_table_main);

			boolean tableMainGetLocation = getIntent().getBooleanExtra("tableMainGetLocation", true);

			PrivovelApp.getInstance().addActivity(this);
			PrivovelApp.getInstance().saveBooleanToSetting(Constants.OPEN_CAMERA, false);

			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

			viewPager = (ViewPager) findViewById(R.id.vPager);
			// A limit of 5 covers all of the at most four pages, so switching tabs does not
			// destroy a page's view.
			viewPager.setOffscreenPageLimit(5);
			fragmentsList.clear();

			// The restored index may not fit the tabs built later; createFragments corrects it.
			setCurrentTabId(SharedPreferencesHelp.getInstance().getTabCacheID());
			nextTabID = getCurrentTabId();

			tab_message = ((TabRadioButton) this.findViewById(R.id.tabMessage));
			tab_mine = ((TabRadioButton) this.findViewById(R.id.tabMine));
			tab_smartHome = ((TabRadioButton) this.findViewById(R.id.tabSmartHome));

			tab_message.setOnClickListener(this);
			tab_mine.setOnClickListener(this);
			tab_smartHome.setOnClickListener(this);

			tab_Business = ((TabRadioButton) this.findViewById(R.id.tabBusiness));

			// The location service starts 4 seconds later unless the intent passed
			// tableMainGetLocation as false.
			mainHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					if (tableMainGetLocation) {
						Context applicationContext = getApplicationContext();

						Intent it2 = new Intent(applicationContext, LocationService.class);
						applicationContext.startService(it2);

					}
				}
			}, 4000);

			heartBeatTimer = new Timer();
			TimerTask heartBeatTask = new TimerTask() {

				@Override
				public void run() {

					if (isInTab) {

						Intent checkNoticServiceIntent = new Intent(getApplicationContext(), CheckNoticService.class);
						getApplicationContext().startService(checkNoticServiceIntent);

					}
				}
			};
			// The first run comes after 4 seconds, then one every 60 seconds, starting the notice
			// service only while in front.
			heartBeatTimer.schedule(heartBeatTask, 4000, 60000);

			String item1 = ldb.getItem(JOIN_COMPANY_STATE);
			String GMMenuCache = ldb.getItem(JOIN_COMPANY_MENU);
			String item3 = ldb.getItem(JOIN_COMPANY_MENU_VER);
			String smartHomeState = ldb.getItem(JOIN_SMARTHOME_STATE);
			String cameraStr = ldb.getItem(JOIN_camera_STATE);

			// Cached flags are used only when all five items exist and the cached menu version
			// matches the current one; otherwise the states are fetched and
			// loadCompanyStatusHander builds the tabs.
			if (item1 != null && GMMenuCache != null && item3 != null && smartHomeState!= null && cameraStr!= null) {
				if (AppUpdateUtil.getInfo().getGMMenuVer() != Integer.parseInt(item3)) {
					AccountUtil.loadCompanyState(loadCompanyStatusHander);
				} else {

					isShowCompany = item1.equals("true");
					// A cached camera state of "true" also shows the smart-home tab.
					isShowSmartHome = smartHomeState.equals("true");
					if (!isShowSmartHome) {
						isShowSmartHome = cameraStr.equals("true");
					}
					createFragments(clearCache);
				}
			} else {
				AccountUtil.loadCompanyState(loadCompanyStatusHander);
			}
		}

	}

	@Override
	protected void onDestroy() {

		// The timer does not exist when onCreate returned early, so the exception is swallowed.
		try {
			heartBeatTimer.cancel();
		} catch (Exception e) {
		}

		// 注销广播
		try {
			if (broadcastReceiver != null) {
				unregisterReceiver(broadcastReceiver);
			}
		} catch (IllegalArgumentException e) {

			// unregisterReceiver throws this when createFragments never registered the receiver;
			// only that case is ignored.
			if (e.getMessage().contains("Receiver not registered")) {
			} else {

				throw e;
			}

		}

		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean onKeyDown;
		// Back and Home are consumed and the app is hidden, so Back does not finish this activity.
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {

			hiddenAct();
			onKeyDown = true;

		} else {
			onKeyDown = super.onKeyDown(keyCode, event);
		}
		return onKeyDown;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);

		boolean changeComminuty = intent.getBooleanExtra("changeComminuty", false);
		if (changeComminuty) {

		}
		// A loadSmartHome extra opens the smart-home log screen, subject to the same foreground
		// check.
		boolean loadSmartHome = intent.getBooleanExtra("loadSmartHome", false);
		if (loadSmartHome) {

			doSmartHomeNoticAction();
		}

	}

	@Override
	protected void onPause() {

		// Sockets are marked as background and cleared when leaving; onResume clears them again
		// before marking them as foreground.
		isInTab = false;

		SocketConstant.setBackground(true);
		SocketConstant.clear();

		super.onPause();
	}

	@Override
	protected void onResume() {
		SystemUtil.whaitDebug();
		isInTab = true;
		SocketConstant.clear();
		SocketConstant.setBackground(false);
		super.onResume();
		
		// Guests are logged out on every resume.
		if (AccountUtil.isGuest()) {
			SystemUtil.exit_account_app(this);
			return;
		}

		/**
		 * 重建--永久
		 */
		if (resumeReBuild) {
			// The flag is reset before restarting so that the new instance does not restart again.
			resumeReBuild = false;
			SystemUtil.restartActivity(this);
			return;
		}

		LocalStorageDBHelp instance = LocalStorageDBHelp.getInstance();
		String item1 = instance.getItem(JOIN_COMPANY_STATE);
		// A "refresh" join state is removed before the restart, so the new onCreate finds it
		// missing and fetches fresh states.
		if (item1 != null && item1.equals("refresh")) {
			// 圈子或者 智家 改了，- 直接重启一次~~
			instance.removeItem(JOIN_COMPANY_STATE);
			SystemUtil.restartActivity(this);
			return;
		}

		// 重建--临时
		item1 = instance.getItem(REFRESH);
		// Unlike the join state, the REFRESH key is not removed here.
		if (item1 != null && item1.equals("refresh")) {
			SystemUtil.restartActivity(this);
			return;
		}

		// Reaching this point means no restart is needed: the notice service is told that the app
		// is in front, and the page checks run again.
		CheckNoticService.IN_APP = true;
		mainHandler.sendEmptyMessage(checkAfter);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The extra key ensures the saved bundle carries data; onCreate treats any saved bundle as
		// a recreation.
		outState.putBoolean("restart", true);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	protected void onStop() {

		super.onStop();

	}

	public void openAddBtnAction() {

		// Builds {"menus":[...]} from the add-button menu items and passes the JSON text to the JS
		// bridge popup.
		JSONObject j = new JSONObject();

		JSONArray arr = new JSONArray();

		List<SystemMenu> list = SystemMenuHelp.getAddBtnMenu();

		for (SystemMenu systemMenu : list) {
			arr.add(systemMenu.toJSON());
		}

		j.put("menus", arr);

		JSBridgeUtil.popMenu(j.toJSONString(), this);

	}

	@Override
	public void openContact() {

		Intent it = new Intent(this, FriendListActivity.class);
		startActivity(it);

	}

	@Override
	public void openCsActivity() {

		Intent it = new Intent(this, ClientServiceActivity.class);
		startActivity(it);

	}

	@Override
	public void openMaterial() {
		// 打开我的文件
		Intent intent = new Intent(this, MatterManagerActivity.class);
		intent.putExtra("choose", false);
		intent.putExtra("type", "all");
		startActivity(intent);
	}

	@Override
	public void openQrSearch() {
		// 打开扫码界面
		Intent openCameraIntent = new Intent(this, CaptureActivity.class);
		startActivityForResult(openCameraIntent, 1001);

	}

	void registerBoradcastReceiver() {
		IntentFilter myIntentFilter1 = new IntentFilter();
		myIntentFilter1.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		myIntentFilter1.addAction("com.privovel.apptestcontact_notice");
		myIntentFilter1.addAction("com.privovel.apptest.zngl_notice");
		myIntentFilter1.addAction("com.privovel.apptestCompanyFragment_CREATE");

		myIntentFilter1.addAction("com.privovel.apptestACTION_ZNGL_NOTICE_SUCCESS");

		myIntentFilter1.addAction("com.privovel.apptestmessage_notice");
		myIntentFilter1.addAction("com.privovel.apptestACTION_MC_NOTICE_SUCCESS");

		myIntentFilter1.addAction("com.privovel.apptestACTION_SMARTHOME_NOTICE");
		myIntentFilter1.addAction("com.privovel.apptestaction_update_menu");
		myIntentFilter1.addAction("com.privovel.apptestACTION_REFRESH_NOTICE");
		myIntentFilter1.addAction(ACTION_RELOAD_USER_STATUS);
		registerReceiver(broadcastReceiver, myIntentFilter1);

		InitReceiver.registerScreenActionReceiver(getApplicationContext());
	}

	public void resetHomePageTitle() {

		getFragment_home();

	}

	public void setChooseComForPopMenu(String jsStr) {
		JSONObject param = JSONObject.parseObject(jsStr);
		String projectID = param.getString("projectID");
		HomePageFragment hf = getFragment_home();
		if (hf != null) {
			if (projectID.isEmpty()) {

			}
		}

	}

	@Override
	public void shareApp() {
		JSBridgeUtil.share("WEB_SHARE{img:'http://static.example/images/logo.png',url:'http://www.app.example/download/',title:'',content:'"
				+ getString(R.string.shareAppStr) + "'}", this);
	}

	@Override
	public void Quit() {

		// Guests are logged out without a confirmation dialog.
		if (AccountUtil.isGuest()) {

			SystemUtil.exit_account_app(this);
			return;
		}

		// 退出当前账号
		DialogView.confirm(this, null, "确定退出当前帐号?", "退出", "取消", new OnDialogClickListener() {
			@Override
			public void onConfirmClick(Dialog dg, View v, String editStr) {
				super.onConfirmClick(dg, v, editStr);

				// On confirm, the stored password is set to "0" before the account switch.
				AccountUtil.getUser().setPw("0");
				SystemUtil.change_account(TableMainActivity.this);

			}

		}).show();

	}

	/**
	 * Result handler for AccountUtil.loadCompanyState during startup and retries.
	 */
	Handler loadCompanyStatusHander = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// Result 0 only resets the tab index; no fragments are built for it.
			case 0: {

				setCurrentTabId(0);
				break;
			}
			case EVENT_LOAD_COMPANY_STATE_SUCCSSS: {

				createFragments(clearCache);
				break;
			}
			case EVENT_ASK_RELOAD_COMPANY_STATE: {

				// Cancel or tapping outside builds the tabs with the flags as they stand; confirm
				// retries the load with this same handler.
				DialogView.confirm(TableMainActivity.this, "状态加载失败", "是否尝试重新加载", "重新加载", "取消",
						new OnDialogClickListener() {
							@Override
							public void onCancelClick(Dialog dg, View v, String editStr) {
								super.onCancelClick(dg, v, editStr);
								createFragments(clearCache);
							}

							@Override
							public void onClickOutSide(Dialog dg) {
								super.onClickOutSide(dg);
								createFragments(clearCache);
							}

							@Override
							public void onConfirmClick(Dialog dg, View v, String editStr) {
								super.onConfirmClick(dg, v, editStr);
								AccountUtil.loadCompanyState(loadCompanyStatusHander);
							}
						}).show();
				break;
			}
			}
		}
	};

	public void switchTab(int tagNear) {

		try {

			boolean loadAction = false;
			// A reload happens only for a new tab or on the very first call; re-selecting the same
			// tab only updates the button states.
			if (getCurrentTabId() != tagNear || !initPage) {

				initPage = true;
				setCurrentTabId(tagNear);

				if (viewPager.getCurrentItem() != getCurrentTabId()) {
					viewPager.setCurrentItem(tagNear, true);
				}

				nextTabID = tagNear;

				loadAction = true;

			}

			// Any runnable pending from an earlier switch is dropped before a new one may be
			// posted.
			mainHandler.removeCallbacks(switchTabRunnable);
			// Branch order matters: with neither optional tab shown, index 0 fails the smart-home
			// test and matches message.
			if (tagNear == TableMainActivity.getTagSmartHome() && isShowSmartHome) {

				tab_smartHome.setChecked(true);
				tab_message.setChecked(false);
				tab_Business.setChecked(false);
				tab_mine.setChecked(false);

				if (loadAction) {

					SmartHomeManageFragment gf = getFragment_SmartHome();
					if (gf != null) {

						mainHandler.postDelayed(switchTabRunnable, 400);

					}

				}
			} else if (tagNear == TableMainActivity.getTagMessage()) {

				tab_smartHome.setChecked(false);
				tab_message.setChecked(true);
				tab_Business.setChecked(false);
				tab_mine.setChecked(false);
				if (loadAction) {
					mainHandler.postDelayed(switchTabRunnable, 400);
				}
				// The socket background flag is false only while message is selected; every other
				// tab sets it to true below.
				SocketConstant.setBackground(false);
			} else if (tagNear == TableMainActivity.getTagCompany() && isShowCompany) {

				tab_Business.setChecked(true);
				tab_smartHome.setChecked(false);
				tab_message.setChecked(false);
				tab_mine.setChecked(false);
				if (loadAction) {

					CompanyFragment nf = getFragment_company();
					if (nf != null) {

						mainHandler.postDelayed(switchTabRunnable, 400);

					}

				}

			} else if (tagNear == TableMainActivity.getTagMine()) {

				tab_smartHome.setChecked(false);
				tab_Business.setChecked(false);
				tab_message.setChecked(false);
				tab_mine.setChecked(true);

				if (loadAction) {

					mainHandler.postDelayed(switchTabRunnable, 400);
				}

			}

			if (tagNear != TableMainActivity.getTagMessage()) {

				SocketConstant.setBackground(true);
			}

		} catch (Exception e) {
			// Errors during a switch are printed and swallowed, so a failure never reaches the
			// caller.
			e.printStackTrace();
		}
	}

}

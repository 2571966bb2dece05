/*
 * Hosts the smart-home section as a container fragment with four child tabs: devices, spaces,
 * scenes and settings, switched by a radio group. It also drives the connection and login to the
 * home server. onActivityCreated calls init, which builds the tabs and registers the push, message
 * and account listeners; initLogin then picks a home from the cached "Homes" setting or falls back
 * to switchAcct. connectWithLogin opens the home connection for the home id and username held in
 * SmartHomeApp's shared helper and arms a 15-second timeout that retries or reconnects if no sync
 * reply arrives. Listener callbacks hand parsed objects to the handler, which updates the loading
 * view, refreshes the child tabs and shows prompts, and most callbacks are gated by isLogin and
 * doInt through isAllowOperation.
 */
package com.privovel.app.fragment;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.duowan.mobile.netroid.RequestQueue;
import com.galvanix.cim.client.android.CIMListenerManager;
import com.galvanix.cim.client.android.CIMPushManager;
import com.privovel.app.PrivovelApp;
import com.privovel.app.R;
import com.privovel.app.interfaces.ItableFragment;
import com.privovel.app.util.AccountUtil;
import com.privovel.app.util.CustomMenuUtil;
import com.privovel.wsn.smarthome.aidl.Connected;
import com.privovel.wsn.smarthome.app.OpDeviceEnum;
import com.privovel.wsn.smarthome.app.SmartHomeApp;
import com.privovel.wsn.smarthome.bean.AcctLoginRetBean;
import com.privovel.wsn.smarthome.bean.LoginResult;
import com.privovel.wsn.smarthome.bean.SysNoticeBean;
import com.privovel.wsn.smarthome.dialog.PromptMessageDialog;
import com.privovel.wsn.smarthome.fragment.DeviceFragment;
import com.privovel.wsn.smarthome.fragment.HomeIMFragment;
import com.privovel.wsn.smarthome.fragment.SceneFragment;
import com.privovel.wsn.smarthome.fragment.SettingsFragment;
import com.privovel.wsn.smarthome.fragment.SpaceFragment;
import com.privovel.wsn.smarthome.handler.LoginHandler;
import com.privovel.wsn.smarthome.helper.MinaHelper;
import com.privovel.wsn.smarthome.listener.IAcctListener;
import com.privovel.wsn.smarthome.listener.IOpCodeMessageListener;
import com.privovel.wsn.smarthome.listener.MessageHelper;
import com.privovel.wsn.smarthome.net.http.NetworkHelper;
import com.privovel.wsn.smarthome.net.http.OpHardwareCode;
import com.privovel.wsn.smarthome.obj.BaseAppLogin;
import com.privovel.wsn.smarthome.obj.BaseDeviceEdit;
import com.privovel.wsn.smarthome.obj.BaseHardwareRequest;
import com.privovel.wsn.smarthome.obj.BaseOpResult;
import com.privovel.wsn.smarthome.obj.HomeObj;
import com.privovel.wsn.smarthome.util.AppUpdateUtil;
import com.privovel.wsn.smarthome.util.Constants;
import com.privovel.wsn.smarthome.util.StringUtils;
import com.privovel.wsn.smarthome.util.TipsToast;
import com.privovel.wsn.smarthome.view.LoadingView;
import com.velribex.http.Netroid;
import com.zxfe.smarthome.common.Toastor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

public class SmartHomeFragment extends HomeIMFragment implements RadioGroup.OnCheckedChangeListener, IOpCodeMessageListener, 
IAcctListener, ItableFragment
{
	/**
	 * Handler message codes. RELOADING_HOME is posted by reconnectHome's worker after it tears
	 * down the old push connection; the other codes carry parsed server objects in msg.obj, or
	 * nothing in the case of COMMAND_SENS_FAIL.
	 */
	private static final int RELOADING_HOME = 5060;

	private static final int BASE_RECV_SYS_NOTICE = 2005;

	private static final int COMMAND_SENS_FAIL = 2004;

	private static final int BASE_RECV_BASEHARDWARE = 2003;

	public static final int BASE_APP_LOGIN = 2001;

	public static final int BASE_OPCODE_RECV = 2000;

	private LoadingView loadingView;
	
	/**
	 * The pending one-shot login timeout, or null when none is armed; it is replaced by
	 * startLoginTimeOutTimer and cleared by stopLoginTimeOutTimer.
	 */
	private Timer loginTimeOutTimer = null;
	
	/**
	 * Home ids whose login log has already been uploaded during this fragment's life, so
	 * connectWithLogin calls loadUserLoginLogHandle once per home id.
	 */
	private SparseBooleanArray homeLoginlog = new SparseBooleanArray();
	
	private View rootView;

	/**
	 * Single-thread pool created lazily by getExecutorService; reconnectHome reads its active
	 * count so it does not start a second reconnect while one is running.
	 */
	private ExecutorService executor;
	

	/**
	 * Child tabs in tab order: index 0 DeviceFragment, 1 SpaceFragment, 2 SceneFragment, 3
	 * SettingsFragment. init fills the list once, and onCheckedChanged, showTab and
	 * closeRefreshBar index into it.
	 */
	public List<Fragment> fragments = new ArrayList<Fragment>();

	protected RequestQueue requestQueue;

	private RadioGroup mainTabRadioGroup;

	private int fragmentContentId;

	/**
	 * Static, so the toast created by the first showTip call is reused by every later call and
	 * every instance, with only its text changing.
	 */
	private static TipsToast tipsToast = null;

	// 装载Fragment索引
	public static int tabIndex = 0;

	// 是否成功登录服务器
	private boolean isLogin = false;

	// 防止重复初始化
	private boolean doInt = false;

	/**
	 * Runs on the looper of the thread that constructed the fragment. Each case casts msg.obj to
	 * the type its sender stored, and any exception is printed and swallowed so one bad message
	 * does not escape handleMessage.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			try
			{
				switch (msg.what)
				{
					// A non-null login result ends the sync: the loading view is hidden, the
					// timeout is cancelled and each child tab of a known type is refreshed with
					// the data. A null result starts connectWithLogin again, which re-arms the
					// timeout.
					case BASE_APP_LOGIN:
					{
						// 用户登录后返回数据
						final BaseAppLogin baseAppLogin = (BaseAppLogin) msg.obj;
						if (baseAppLogin != null)
						{
							loadingView.setLoadingText("数据同步完成");
							loadingView.setVisibility(View.GONE);
							stopLoginTimeOutTimer();
							// This reads the child fragment manager rather than the fragments
							// field, so only tabs the manager currently holds are refreshed; the
							// returned list can be null when it holds none.
							List<Fragment> fragments = getChildFragmentManager().getFragments();
							if (fragments != null)
							{
								for (Fragment fragment : fragments)
								{
									if (fragment instanceof DeviceFragment)
									{
										DeviceFragment deviceFragment = (DeviceFragment) fragment;
										deviceFragment.showCamImage(baseAppLogin);
										deviceFragment.listDevice(baseAppLogin);
									}
									else if (fragment instanceof SpaceFragment)
									{
										SpaceFragment spaceFragment = (SpaceFragment) fragment;
										spaceFragment.listDevice(baseAppLogin);
									}
									else if (fragment instanceof SceneFragment)
									{
										SceneFragment sceneFragment = (SceneFragment) fragment;
										sceneFragment.refresh(baseAppLogin);
									}
								}
								// 如果没有权限则处理
								MessageHelper.onPrivilegeCheck();
							}
						}
						else
						{
							MessageHelper.onPrivilegeCheck();
							loadingView.setLoadingText("数据同步失败，重新同步中");
							loadingView.setVisibility(View.VISIBLE);
							connectWithLogin();
						}
					}
						break;
					case BASE_OPCODE_RECV:
					{
						// 消息反馈
						BaseOpResult result = (BaseOpResult) msg.obj;
						int opCode = result.getOpCode();
						// Every opcode result is shown as a tip except the connection-success code
						// and 403, which pass silently.
						if (opCode != OpDeviceEnum.OP_DEVICE_CONN.getCodeOk() && 403 != opCode)
						{
							showTip(result.getNote());
						}
					}
						break;
					case COMMAND_SENS_FAIL:
					{
						getToastor().showSingletonLongToast("命令发送失败，请重新发送");
						if (loadingView != null)
						{
							// A reconnect starts only while the loading view is hidden, so a
							// failed command does not launch a reconnect on top of one that is
							// already showing the loading view.
							if (loadingView.getVisibility() == View.GONE)
							{
								reconnectHome();
							}
						}
					}
						break;
					case BASE_RECV_BASEHARDWARE:
					{
						BaseHardwareRequest baseHardwareRequest = (BaseHardwareRequest) msg.obj;
						if (baseHardwareRequest != null)
						{
							// Only the device-delete hardware code produces a prompt; other
							// hardware requests are dropped.
							if (OpHardwareCode.CODE_DEVICE_DELETE == baseHardwareRequest.getHardwareCode())
							{
								// 设备复位提示框，确认后删除设备
								final BaseHardwareRequest baseHardwareReq = baseHardwareRequest;
								new PromptMessageDialog.Builder(getActivity()).setTitle("设备复位")
										.setMessage(baseHardwareRequest.getNote())
										.setPositiveButton("取消", null)
										.setNegativeButton("删除", new DialogInterface.OnClickListener()
										{
											@Override
											public void onClick(DialogInterface dialogInterface, int i)
											{
												// Pressing the delete button sends an
												// OP_DEVICE_DELEET edit for the reported device,
												// addressed with the current user, home creator and
												// home id from the shared helper.
												MinaHelper helper = SmartHomeApp.getIntanceHelper();
												BaseDeviceEdit baseDeviceEdit = new BaseDeviceEdit();
												baseDeviceEdit.setEditDevice(OpDeviceEnum.OP_DEVICE_DELEET.name());
												baseDeviceEdit.setDeviceId(baseHardwareReq.getDeviceId());
												baseDeviceEdit.setUsername(helper.getUsername());
												baseDeviceEdit.setHomeCreator(helper.getCreator());
												baseDeviceEdit.setHomeId(helper.getHomeId());
												helper.sendHomeCmd(baseDeviceEdit);
											}
										}).create().show();
							}
						}
					}
						break;
					case BASE_RECV_SYS_NOTICE:
					{
						SysNoticeBean sysNoticeBean = (SysNoticeBean) msg.obj;
						if (sysNoticeBean != null)
						{
							// Only serverUpdate notices open a dialog, and neither of its buttons
							// is given a listener.
							if ("serverUpdate".equals(sysNoticeBean.getSysNoticeCmd()))
							{
								new PromptMessageDialog.Builder(SmartHomeFragment.this.getActivity())
										.setTitle("系统公告")
										.setMessage(sysNoticeBean.getContent())
										.setPositiveButton("取消", null)
										.setNegativeButton("知道了", null)
										.create().show();
							}
						}
					}
						break;
					case RELOADING_HOME:
					{
						// The reload arrives after the worker's 1.5 s delay, so the activity may
						// be finishing by then; connectWithLogin is skipped in that case.
						FragmentActivity activity = getActivity();
						if(activity!=null && !activity.isFinishing()){
							connectWithLogin();
						}
					}
						break;
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	};

	/**
	 * 初始连接服务器并同步数据
	 */
	@Override
	protected void connectedBinder(Connected _connected)
	{
		try
		{
			// On a live connection with a login under way, devices already present in the helper
			// mean the data is synced, so the timeout is stopped; with no devices the timeout is
			// armed only while the loading view is showing. Without a connection, the loading view
			// reports the failure and connectWithLogin is retried.
			if (_connected.isConnected())
			{
				// 连接上服务器
				if (isAllowOperation())
				{
					loadingView.setLoadingText("服务器连接成功,同步数据中...");
					if (!SmartHomeApp.getIntanceHelper().getDevices().isEmpty())
					{
						loadingView.setVisibility(View.GONE);
						// 如果有设备则无需自动登录服务器
						stopLoginTimeOutTimer();
					}
					else
					{
						if (loadingView.getVisibility() == View.VISIBLE)
						{
							// 没有设备则需要自动登录获取设备信息
							startLoginTimeOutTimer();
						}
					}
				}
			}
			else
			{
				// 没有连接上服务器
				loadingView.setLoadingText("服务器连接失败,正尝试重连中...");
				loadingView.setVisibility(View.VISIBLE);
				// The offline check only swaps the message text; the reconnect attempt happens
				// either way.
				boolean isOffline = NetworkHelper.getInstance().isOffline(getActivity());
				if (isOffline)
				{
					loadingView.setLoadingText("世界上最遥远的距离就是没信号连接服务器");
				}
				connectWithLogin();
			}
		}
		catch (RemoteException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Refreshes the title first. When the shared helper holds a non-zero home id and a non-empty
	 * username, it opens the home connection and arms the 15 s timeout; otherwise it shows the
	 * choose-home prompt. For example, homeId 0 always ends in unLoginSmarthome, whatever the
	 * username is.
	 */
	public void connectWithLogin()
	{
		String homeName = SmartHomeApp.getIntanceHelper().getHomeName();
		// Falls back to a default title while no home has been named.
		if(homeName== null){
			homeName = "智能家居";
		}
		setHomeTitle(homeName);
		int homeId = SmartHomeApp.getIntanceHelper().getHomeId();
		String username = SmartHomeApp.getIntanceHelper().getUsername();
		if (homeId != 0 && !StringUtils.isEmpty(username))
		{
			PrivovelApp.getInstance().initHomeConnection(username,homeId);
			// Set before the timeout is armed so the callbacks gated by isAllowOperation accept
			// replies on this connection.
			isLogin = true;
			// SparseBooleanArray.get returns false for an unseen key, so a home id seen for the
			// first time triggers the log upload and is then marked true.
			boolean isLog = homeLoginlog.get(homeId);
			if(!isLog){
				AppUpdateUtil.loadUserLoginLogHandle(getActivity(),requestQueue);
				homeLoginlog.put(homeId, true);
			}
			startLoginTimeOutTimer();
		}
		else
		{
			unLoginSmarthome();
		}
	}

	public Toastor getToastor()
	{
		// Created lazily from the current activity and then reused, so the first call needs the
		// fragment to be attached.
		if (toastor == null)
		{
			toastor = new Toastor(getActivity());
		}
		return toastor;
	}
	private Toastor toastor;

	public void init()
	{
		// The doInt guard sets up views, tabs and listeners only once, and only after onCreateView
		// has set rootView. Every later call only retries initLogin, as long as no login has been
		// made.
		if (!doInt && rootView != null)
		{
			initResourcesView();
			// Filled only when empty. getFragment reuses child fragments the manager already
			// holds, such as those restored from saved state, instead of adding duplicates.
			if (fragments.isEmpty())
			{
				fragments.add(getFragment(0));
				fragments.add(getFragment(1));
				fragments.add(getFragment(2));
				fragments.add(getFragment(3));
			}
			fragmentContentId = R.id.tab_content;
			// Only the first tab is added here; the others are added the first time their radio
			// button is checked.
			Fragment fragment = fragments.get(0);
			if (!fragment.isAdded())
			{
				FragmentTransaction ft = obtainFragmentTransaction();
				ft.add(fragmentContentId, fragment);
				ft.commitAllowingStateLoss();
			}
			showTab(0);
			// Registration happens once under doInt. loginTimeOutTimer repeats it if
			// connectedService is still null when the timeout fires.
			CIMListenerManager.registerMessageListener(this, getActivity());
			registerService();
			registerBoradcastReceiver();
			MessageHelper.addMsgListener(this);
			MessageHelper.addAcctListener(this);
			doInt = true;
		}
		if (doInt && !isLogin)
		{
			initLogin();
		}
	}


	private Fragment getFragment(int position)
	{
		// Returns the tab fragment for a position, preferring one already held by the child
		// fragment manager and otherwise creating a new instance. Positions outside 0 to 3 return
		// null.
		Fragment fragment = null;
		List<Fragment> fms = getChildFragmentManager().getFragments();
		if (fms != null && !fms.isEmpty())
		{
			for (Fragment fm : fms)
			{
				if (position == 0 && fm instanceof DeviceFragment)
				{
					fragment = fm;
					break;
				}
				else if (position == 1 && fm instanceof SpaceFragment)
				{
					fragment = fm;
					break;
				}
				else if (position == 2 && fm instanceof SceneFragment)
				{
					fragment = fm;
					break;
				}
				else if (position == 3 && fm instanceof SettingsFragment)
				{
					fragment = fm;
					break;
				}
			}
		}
		if (fragment == null)
		{
			if (position == 0)
			{
				fragment = new DeviceFragment();
			}
			else if (position == 1)
			{
				fragment = new SpaceFragment();
			}
			else if (position == 2)
			{
				fragment = new SceneFragment();
			}
			else if (position == 3)
			{
				fragment = new SettingsFragment();
			}
		}
		return fragment;
	}
	


	/**
	 * Picks a home from the cached "Homes" JSON for the current user. A valid cache with exactly
	 * one home logs into it directly. With several homes, it logs into the one saved as "lastHome"
	 * if that home is still listed. In every other case, including a parse error, a cache from
	 * another user, an empty home map or no cache, it calls switchAcct with asyncRequest false.
	 */
	private void initLogin()
	{
		// The account number is stored in the helper first, because the cache check below compares
		// against it.
		String username = AccountUtil.getUser().getNumber();
		SmartHomeApp.getIntanceHelper().setUsername(username);
		String Homes = PrivovelApp.getInstance().getStringFromSetting("Homes");
		if (!StringUtils.isEmpty(Homes))
		{
			try
			{
				AcctLoginRetBean AcctLoginRetBean = JSON.parseObject(Homes, AcctLoginRetBean.class);
				// The cache counts only when its result is true and its username equals the
				// current user.
				if (AcctLoginRetBean.getResult() && username.equals(AcctLoginRetBean.getUsername()))
				{
					if (!AcctLoginRetBean.getHomes().isEmpty())
					{
						LinkedHashMap<String, LoginResult> result = AcctLoginRetBean.getHomes();
						if (result.size() == 1)
						{
							// Home ids are the map's string keys parsed to int; a non-numeric key
							// throws, which lands in the catch fallback.
							String homeId = result.keySet().iterator().next();
							SmartHomeApp.getIntanceHelper().setHomeId(Integer.valueOf(homeId));
							SmartHomeApp.getIntanceHelper().setCreator(result.get(homeId).getUsername());
							SmartHomeApp.getIntanceHelper().setHomeName(result.get(homeId).getHomeName());
							connectWithLogin();
							isLogin = true;
							switchAcct(SmartHomeApp.getIntanceHelper().getUsername(), null, "GESTURE", true);
						}
						else if (result.size() > 1)
						{
							// 确定上次选择家
							boolean isSelect = false;
							String lastHome = PrivovelApp.getInstance().getStringFromSetting("lastHome");
							if (!StringUtils.isEmpty(lastHome))
							{
								HomeObj oldHome = JSON.parseObject(lastHome, HomeObj.class);
								Set<String> homeIds = result.keySet();
								for (String homeId : homeIds)
								{
									// The ids are compared as numbers, so a stored key "007"
									// matches a saved home id of 7.
									if (Integer.valueOf(homeId).intValue() == oldHome.getHomeId())
									{
										isSelect = true;
										SmartHomeApp.getIntanceHelper().setHomeId(Integer.valueOf(homeId));
										SmartHomeApp.getIntanceHelper().setCreator(result.get(homeId).getUsername());
										SmartHomeApp.getIntanceHelper().setHomeName(result.get(homeId).getHomeName());
										break;
									}
								}
							}
							if (isSelect)
							{
								connectWithLogin();
								isLogin = true;
								switchAcct(SmartHomeApp.getIntanceHelper().getUsername(), null, "GESTURE", true);
							}
							else
							{
								// No saved home matched, so isLogin stays false and a later init
								// call retries initLogin.
								isLogin = false;
								switchAcct(SmartHomeApp.getIntanceHelper().getUsername(), null, "GESTURE", false);
							}
						}
						else
						{
							switchAcct(SmartHomeApp.getIntanceHelper().getUsername(), null, "GESTURE", false);
						}
					}
					else
					{
						// 用户没归属任何家
						switchAcct(SmartHomeApp.getIntanceHelper().getUsername(), null, "GESTURE", false);
					}
				}
				else
				{
					// 无效缓存
					switchAcct(SmartHomeApp.getIntanceHelper().getUsername(), null, "GESTURE", false);
				}
			}
			catch (Exception e)
			{
				switchAcct(SmartHomeApp.getIntanceHelper().getUsername(), null, "GESTURE", false);
			}
		}
		else
		{
			// 没有缓存
			switchAcct(SmartHomeApp.getIntanceHelper().getUsername(), null, "GESTURE", false);
		}
	}

	/**
	 * 共用头部标题初始化
	 */
	public void initResourcesView()
	{
		// Binds the loading view and tab radio group from rootView, so onCreateView must have run.
		// The switch button reopens home selection through switchAcct.
		loadingView = (LoadingView) rootView.findViewById(R.id.loadView);
		mainTabRadioGroup = (RadioGroup) rootView.findViewById(R.id.home_tab_RadioGroup);
		rootView.findViewById(R.id.bt_switch_position).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				switchAcct(SmartHomeApp.getIntanceHelper().getUsername(), null, "GESTURE", false);
			}
		});
		String homeName = SmartHomeApp.getIntanceHelper().getHomeName();
		if(homeName==null){
			homeName = "智能家居";
		}
		setHomeTitle(homeName);
		mainTabRadioGroup.setOnCheckedChangeListener(this);
	}
	
	private boolean isAllowOperation()
	{
		// Server callbacks act only when the fragment is attached, initialised, has its view and
		// has started a login; otherwise they are ignored.
		return (getActivity() != null && doInt && rootView != null && isLogin);
	}

	private boolean isLoginSmarthome()
	{
		// Uses the same test as connectWithLogin: a home counts as selected when the helper has a
		// non-zero home id and a non-empty username.
		int homeId = SmartHomeApp.getIntanceHelper().getHomeId();
		String username = SmartHomeApp.getIntanceHelper().getUsername();
		if (homeId != 0 && !StringUtils.isEmpty(username))
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	private FragmentTransaction obtainFragmentTransaction()
	{
		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		return ft;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// The account number goes into the shared helper before init, since initLogin and
		// connectWithLogin read the username from there.
		String currentUser = AccountUtil.getUser().getNumber();
		SmartHomeApp.getIntanceHelper().setUsername(currentUser);
		init();
	}

	@Override
	public void onCheckedChanged(RadioGroup radioGroup, int checkedId)
	{
		// An unrecognised radio id leaves index 0, which selects the devices tab.
		int index = 0;
		switch (checkedId)
		{
			case R.id.radio_devices:
				index = 0;
				break;
			case R.id.radio_space:
				index = 1;
				break;
			case R.id.radio_model:
				index = 2;
				break;
			case R.id.radio_set:
				index = 3;
				break;
		}
		if (fragments != null && !fragments.isEmpty())
		{
			Fragment fragment = fragments.get(index);
			FragmentTransaction ft = obtainFragmentTransaction();
			// A tab fragment is added on its first selection, in a transaction that is committed
			// after showTab.
			if (!fragment.isAdded())
			{
				ft.add(fragmentContentId, fragment);
			}
			showTab(index);
			ft.commitAllowingStateLoss();
		}
	}

	@Override
	public void onConnectionClosed()
	{
		// With a home selected, the loading view reports the lost connection; without one, it
		// shows the choose-home prompt. No reconnect is started here.
		if (isAllowOperation())
		{
			if(isLoginSmarthome()){
				loadingView.setVisibility(View.VISIBLE);
				loadingView.setLoadingText("服务器连接已断开，请检查网络是否正常");
			}else{
				unLoginSmarthome();
			}
		}
	}

	@Override
	public void onConnectionFailed(Exception e)
	{
		if (isAllowOperation())
		{
			if(isLoginSmarthome()){
				loadingView.setVisibility(View.VISIBLE);
				loadingView.setLoadingText("服务器连接失败，请检查网络是否正常");
				boolean isOffline = NetworkHelper.getInstance().isOffline(getActivity());
				if (isOffline)
				{
					loadingView.setLoadingText("世界上最遥远的距离就是没信号连接服务器");
				}
			}else{
				unLoginSmarthome();
			}
		}
	}

	@Override
	public void onConnectionStatus(boolean isConnected)
	{
		// Only logs the new status.
		System.out.println("连接状态改变,isConnected = " + isConnected);
	}

	@Override
	public void onConnectionSucceed()
	{
		// Re-arms the timeout, so a sync that never answers is retried by loginTimeOutTimer.
		if (isAllowOperation())
		{
			if(isLoginSmarthome()){
				loadingView.setLoadingText("服务器连接成功,同步数据中...");
				startLoginTimeOutTimer();
			}else{
				unLoginSmarthome();
			}
		}
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		rootView = inflater.inflate(R.layout.smarthome_main_fragment, container, false);
		// The queue is created with the view and passed to login handlers and the login-log
		// upload; onDestroy stops it.
		requestQueue = Netroid.newDefaultRequestQueue(getActivity().getApplicationContext());
		return rootView;
	}

	@Override
	public void onDestroy()
	{
		// isLogin is cleared first so callbacks arriving during teardown fail isAllowOperation.
		// After that, the timeout is cancelled, the queue stopped, the listeners removed and the
		// helper's cached data cleared.
		isLogin = false;
		stopLoginTimeOutTimer();
		try
		{
			if (requestQueue != null)
			{
				requestQueue.stop();
			}
			MessageHelper.removeMsgListener(this);
			MessageHelper.removeAcctListener(this);
			SmartHomeApp.getIntanceHelper().clearAllCacheData(true);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		try
		{
			// This tears down the push connection and stops the reconnect worker. If any step
			// throws, the outer catch still calls super.onDestroy.
			CIMPushManager.destory(getActivity().getApplicationContext());
			if (executor != null && !executor.isShutdown())
			{
				executor.shutdownNow();
			}
			try
			{
				super.onDestroy();
			}
			catch (Exception e)
			{
				super.onDestroy();
				e.printStackTrace();
			}
		}
		catch (Exception e)
		{
			super.onDestroy();
			e.printStackTrace();
		}
	}

	@Override
	public void onMessageReceived(String message)
	{
		// Routes raw push messages by the key their text contains, checked in the order acctCode,
		// hardwareCode, editDevice, sysNoticeCmd; a message containing several keys takes only the
		// first matching branch.
		if (isAllowOperation())
		{
			try
			{
				if (message.contains("acctCode"))
				{
					try
					{
						// The parsed object is not used. A successful parse marks the sync as
						// done, and malformed JSON goes to the catch, which restarts the login.
						JSONObject.parseObject(message);
						loadingView.setLoadingText("数据同步完成");
						loadingView.setVisibility(View.GONE);
						stopLoginTimeOutTimer();
						// Records the completed login on the bound service; connectedService is
						// null until the service is bound.
						if (connectedService != null)
						{
							connectedService.setConnectedLogin(true);
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
						loadingView.setLoadingText("数据同步失败，重新同步中");
						loadingView.setVisibility(View.VISIBLE);
						connectWithLogin();
					}
				}
				else if (message.contains("hardwareCode"))
				{
					// The parse runs on the calling thread, and the dialog work is handed to the
					// handler.
					BaseHardwareRequest baseHardwareRequest = JSON.parseObject(message, BaseHardwareRequest.class);
					if (baseHardwareRequest != null)
					{
						Message msg = new Message();
						msg.what = BASE_RECV_BASEHARDWARE;
						msg.obj = baseHardwareRequest;
						handler.sendMessage(msg);
					}
				}
				else if (message.contains("editDevice"))
				{
					// A device edit reloads the home by logging in again.
					connectWithLogin();
				}
				else if (message.contains("sysNoticeCmd"))
				{
					// 系统公告知
					SysNoticeBean sysNoticeBean = JSON.parseObject(message, SysNoticeBean.class);
					Message msg = new Message();
					msg.what = BASE_RECV_SYS_NOTICE;
					msg.obj = sysNoticeBean;
					handler.sendMessage(msg);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		} 
	}

	@Override
	public void onMessageSentFailed(String message)
	{
		// A failed acctCode login message is resent only when it names the current home and user
		// and the service reports a connection. Any other failed message posts COMMAND_SENS_FAIL.
		if (isAllowOperation())
		{
			try
			{
				// Shows the choose-home prompt without returning, so the failed message is still
				// handled below.
				if(!isLoginSmarthome()){
					unLoginSmarthome();
				}
				if (message.contains("acctCode"))
				{
					BaseAppLogin baseAppLogin = JSON.parseObject(message, BaseAppLogin.class);
					// 当前用户登录授权
					if (!StringUtils.isEmpty(baseAppLogin.getUsername()))
					{
						if (baseAppLogin.getHomeId() == SmartHomeApp.getIntanceHelper().getHomeId()
							&& baseAppLogin.getUsername().equals(SmartHomeApp.getIntanceHelper().getUsername()))
						{
							if(connectedService!=null && connectedService.isConnected()){
								SmartHomeApp.getIntanceHelper().sendHomeCmd(message);	
							}		
						}
					}
				}
				else
				{
					Message msg = new Message();
					msg.what = COMMAND_SENS_FAIL;
					handler.sendMessage(msg);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void onNetworkChanged(NetworkInfo networkInfo)
	{
		// A connected network triggers a reconnect only if the bound service is disconnected,
		// while a lost or null network always triggers one. Nothing happens before the views are
		// bound.
		try
		{
			if(loadingView!=null){
				if (networkInfo != null && networkInfo.isConnected())
				{
					if (connectedService != null && !connectedService.isConnected())
					{
						reconnectHome();
					}
				}
				else
				{
					reconnectHome();
				}
			}
		}
		catch (RemoteException e)
		{
			e.printStackTrace();
		}
	}

	private void reconnectHome()
	{
		// With a single-thread pool, an active count above zero means a reconnect task is running,
		// so this call is skipped. The worker tears down the push connection, waits 1.5 s, then
		// posts RELOADING_HOME so connectWithLogin runs on the handler's thread.
		int activeCount = ((ThreadPoolExecutor) getExecutorService()).getActiveCount();
		if (activeCount <= 0)
		{
			loadingView.setVisibility(View.VISIBLE);
			loadingView.setLoadingText("当前通信已断开，正尝试重新连接中...");
			getExecutorService().execute(new Runnable(){
				@Override
				public void run()
				{
					try
					{
						// 销毁以前的CIM连接
						CIMPushManager.destory(getActivity().getApplicationContext());
						Thread.sleep(1500);
						handler.obtainMessage(RELOADING_HOME, null).sendToTarget();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			});
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// 不是当前可见界面时，等切换到该界面才登录
		if (getUserVisibleHint() && doInt)
		{
			connectWithLogin();
		}
	}

	@Override
	public void onStart()
	{
		// 启动推送核心服务
		if (!PrivovelApp.getInstance().isBind())
		{
			// The service is started only when the app is not already bound to it, and before the
			// superclass onStart runs.
			PrivovelApp.getInstance().startForegroundService();
		}
		super.onStart();
	}

	@Override
	public void opCodeMessageReceived(Object obj)
	{
		// Only BaseOpResult objects are forwarded; the handler shows their note as a tip.
		if (isAllowOperation() && obj instanceof BaseOpResult)
		{
			Message msg = new Message();
			msg.what = BASE_OPCODE_RECV;
			msg.obj = obj;
			handler.sendMessage(msg);
		}
	}

	private void setHomeTitle(String title)
	{
		// Builds the top bar description handed to CustomMenuUtil: a disabled title button on the
		// left and an add button on the right. Backslashes are doubled before quotes are escaped,
		// so a name a'b becomes a\'b and the inserted backslash is not doubled again.
		StringBuffer sb = new StringBuffer();
		sb.append("{styleType:");
		sb.append(1);
		sb.append(",buttons:[");
		sb.append("{id:'1',title:'").append(title.replace("\\", "\\\\").replace("'", "\\'")).append("'");
		sb.append(",action:'openFun',param:'back',type:'normal',algin:'left',enable:false}");
		sb.append(",{img:'w_glyphicons_422_add',title:'添加',action:'openFun',param:'openAddBtnAction',type:'normal',algin:'right',enable:true}");
		sb.append("]");
		sb.append("}");
		String jsonParam = "CUSTOMTOPBAR" + sb.toString();
		CustomMenuUtil.initCustomMenuBar(getActivity(), rootView, jsonParam);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser)
	{
		// Acts only once the view exists. While logged in, becoming visible starts the camera
		// image on the first DeviceFragment found if the OPEN_CAMERA setting is on, and becoming
		// hidden closes it regardless of that setting.
		super.setUserVisibleHint(isVisibleToUser);
		if (getView() != null)
		{
			String currentUser = AccountUtil.getUser().getNumber();
			SmartHomeApp.getIntanceHelper().setUsername(currentUser);
			if (isVisibleToUser)
			{
				if (isLogin)
				{
					boolean openCamera = PrivovelApp.getInstance().getBooleanFromSetting(Constants.OPEN_CAMERA,false);
					if (openCamera)
					{
						List<Fragment> flist = getChildFragmentManager().getFragments();
						if (flist != null)
						{
							for (Fragment fragment : flist)
							{
								if (fragment instanceof DeviceFragment)
								{
									DeviceFragment deviceFragment = (DeviceFragment) fragment;
									deviceFragment.startCamImage();
									break;
								}
							}
						}
					}
				}
			}
			else
			{
				if (isLogin)
				{
					List<Fragment> flist = getChildFragmentManager().getFragments();
					if (flist != null)
					{
						for (Fragment fragment : flist)
						{
							if (fragment instanceof DeviceFragment)
							{
								DeviceFragment deviceFragment = (DeviceFragment) fragment;
								deviceFragment.closeCamImage();
								break;
							}
						}
					}
				}
			}
		}
	}

	private void showTab(int position)
	{
		// Commits one transaction per tab, showing the fragment at position and hiding the rest.
		// onResume is called directly on the shown fragment because hide and show do not change a
		// fragment's lifecycle state. tabIndex is static, so all instances share it.
		for (int i = 0; i < fragments.size(); i++)
		{
			Fragment fragment = fragments.get(i);
			FragmentTransaction ft = obtainFragmentTransaction();
			if (position == i)
			{
				ft.show(fragment);
				fragment.onResume();
			}
			else
			{
				ft.hide(fragment);
			}
			ft.commitAllowingStateLoss();
		}
		tabIndex = position;
	}

	private void showTip(String tip)
	{
		// 程序在后台时不提示
		if (!AppUpdateUtil.isInBackground(getActivity()))
		{
			if (tipsToast != null)
			{
				if (Build.VERSION.SDK_INT < 14) // 14为Android 4.0
				{
					tipsToast.cancel();
				}
			}
			else
			{
				tipsToast = TipsToast.makeText(getActivity().getApplication().getBaseContext(), tip, Toast.LENGTH_LONG);
			}
			tipsToast.show();
			tipsToast.setText(tip);
		}
	}
	
	private void stopLoginTimeOutTimer(){
		// Does nothing when no timeout is armed.
		if(loginTimeOutTimer!=null){
			loginTimeOutTimer.cancel();
			loginTimeOutTimer = null;
		}
	}
	
	private void startLoginTimeOutTimer(){
		// The pending timer is cancelled first, so at most one timeout is pending and each call
		// restarts the 15000 ms countdown.
		if(loginTimeOutTimer!=null){
			loginTimeOutTimer.cancel();
			loginTimeOutTimer = null;	
		}
		TimerTask task = new TimerTask(){
			@Override
			public void run()
			{
				loginTimeOutTimer();
			}	
		};
		if(loginTimeOutTimer==null){
			loginTimeOutTimer = new Timer();
		}
		loginTimeOutTimer.schedule(task, 15000);
	}
	
	
	private void loginTimeOutTimer(){
		// The timer fires on its own thread, so the work is moved to the UI thread. If the service
		// was never bound, the listeners and service are registered again. If it is bound, a live
		// connection retries the login and a dead one starts a reconnect.
		FragmentActivity activity = getActivity();
		if(activity!=null && !activity.isFinishing()){
			activity.runOnUiThread(new Runnable(){
				@Override
				public void run()
				{
					if(connectedService==null)
					{
						CIMListenerManager.registerMessageListener(SmartHomeFragment.this, getActivity());	
						registerService();
						registerBoradcastReceiver();
						MessageHelper.addMsgListener(SmartHomeFragment.this);
						MessageHelper.addAcctListener(SmartHomeFragment.this);	
					}
					else
					{
						try
						{
							if(connectedService.isConnected()){
								connectWithLogin();
							}else{
								//没有连接上服务器进行重连
								reconnectHome();
							}
						}
						catch (RemoteException e)
						{
							e.printStackTrace();
						}
					}
				}	
			});
		}
	}


	@Override
	public void closeRefreshBar()
	{
		// Forwards only to the first tab, the devices tab, which has to implement ItableFragment
		// for the cast to succeed.
		for (int i = 0; i < 1; i++)
		{
			ItableFragment itableFragment = (ItableFragment) fragments.get(i);
			if (itableFragment != null)
			{
				itableFragment.closeRefreshBar();
			}
		}
	}

	@Override
	public void acctLogin(BaseAppLogin baseAppLogin)
	{
		// Posts the login data to the handler, which refreshes the tabs; the data is dropped when
		// isAllowOperation is false.
		if (isAllowOperation())
		{
			Message msg = new Message();
			msg.what = BASE_APP_LOGIN;
			msg.obj = baseAppLogin;
			handler.sendMessage(msg);
		}
	}


	/**
	 * 用户选择创建的家，和用户选择或切换已有的家调用
	 */
	public void switchAcct(String acct, String password, String loginType, boolean asyncRequest)
	{
		// doAcctLogin stores the chosen home in the shared helper, saves it as "lastHome" for
		// initLogin's next pick, shows the switching text, clears the cached data and reconnects.
		// doUnbindSmarthome shows page 4 of the parent SmartHomeManageFragment when that is the
		// parent. Exceptions from doLoadData are only printed.
		LoginHandler loginHandler = new LoginHandler(getActivity(), requestQueue, false)
		{
			@Override
			public void doAcctLogin(String username, String creator, String homeName, String password, int homeId)
			{
				SmartHomeApp.getIntanceHelper().setHomeId(homeId);
				SmartHomeApp.getIntanceHelper().setCreator(creator);
				SmartHomeApp.getIntanceHelper().setHomeName(homeName);
				//记录当前选择的家
				HomeObj homeObj = new HomeObj();
				homeObj.setHomeId(homeId);
				homeObj.setHomeName(homeName);
				PrivovelApp.getInstance().saveStringToSetting("lastHome", JSON.toJSONString(homeObj));
				String loadText = "【"+homeName+"】切换中...";
				SmartHomeFragment.this.loadingView.setLoadingText(loadText);
				SmartHomeFragment.this.loadingView.setVisibility(View.VISIBLE);
				// Cached data from the previous home is cleared before connectWithLogin opens the
				// new one.
				SmartHomeApp.getIntanceHelper().clearAllCacheData(true);
				SmartHomeFragment.this.connectWithLogin();
			}

			@Override
			public void doUnbindSmarthome(String username, boolean openCamera)
			{
				Fragment fragment = getParentFragment();
				if (fragment != null && fragment instanceof SmartHomeManageFragment)
				{
					SmartHomeManageFragment smartHomeManageFragment = (SmartHomeManageFragment) fragment;
					smartHomeManageFragment.showDetails(4);
				}
			}
		};
		try
		{
			loginHandler.doLoadData(acct, password, loginType, asyncRequest);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private ExecutorService getExecutorService()
	{
		// One thread keeps reconnect tasks serial; onDestroy shuts the pool down with shutdownNow.
		if (executor == null)
		{
			executor = Executors.newFixedThreadPool(1);
		}
		return executor;
	}
	
	/**
	 * 未选择家时提示用户点击切换
	 */
	private void unLoginSmarthome(){
	    // Leaves the loading view visible with the choose-home prompt until the user picks a home
	    // through the switch button.
	    loadingView.setLoadingText("您还未选择智能家居哦，点【切换】选择下吧！");	
		loadingView.setVisibility(View.VISIBLE);
	}
}

/*
 * Runs the customer-service chat screen: a side list of customer rooms and a chat pane that shows
 * one room's history and sends text, emoji, images and voice clips over the ClientTalker socket.
 * Socket events arrive through the MessageReceiver msgR and are posted as RECEIVE_MESSAGE to
 * MyHandler. MyHandler updates the shared lists listLeftData and listMsgs and the adapters that
 * display them. A customer must be selected first, which sets nowTab, before sending, history
 * paging or recording can use the room. onResume reconnects unless unCloseSocket is set. Each
 * successful connect opens a pending room, loads the first customer page when isFirstIn is set,
 * and flushes any images waiting to be sent.
 */
package com.privovel.app.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.privovel.app.Constant;
import com.privovel.app.PrivovelApp;
import com.privovel.app.R;
import com.privovel.app.SocketConstant;
import com.privovel.app.activity.contact.ContactInfoActivity;
import com.privovel.app.activity.javascriptinterface.LocalStorageDBHelp;
import com.privovel.app.adapter.ClientServiceAdapter;
import com.privovel.app.adapter.ClientServiceChatAdapter;
import com.privovel.app.adapter.ClientServiceChatAdapter.ViewHolderVoice;
import com.privovel.app.adapter.FacePageAdeapter;
import com.privovel.app.adapter.PanelAdapter;
import com.privovel.app.enums.MessageType;
import com.privovel.app.handler.PostHandler;
import com.privovel.app.handler.RecorderHandler;
import com.privovel.app.help.FaceHelp;
import com.privovel.app.help.PanelHelp;
import com.privovel.app.help.SharedPreferencesHelp;
import com.privovel.app.interfaces.IFaceListener;
import com.privovel.app.interfaces.IPanelListener;
import com.privovel.app.model.ClientServiceBean;
import com.privovel.app.model.ClientServiceInfoBean;
import com.privovel.app.model.ClientServiceUser;
import com.privovel.app.model.MLockedMessage;
import com.privovel.app.model.MTalkMessage;
import com.privovel.app.model.PanelItem;
import com.privovel.app.model.SocketMessage;
import com.privovel.app.model.UploadResult;
import com.privovel.app.model.help.ClientServiceDb;
import com.privovel.app.receiver.MessageReceiver;
import com.privovel.app.socket.ClientTalker;
import com.privovel.app.util.AccountUtil;
import com.privovel.app.util.DateUtil;
import com.privovel.app.util.DensityUtil;
import com.privovel.app.util.FileHelpUtil;
import com.privovel.app.util.FilePathUtils;
import com.privovel.app.util.FilePostUtil;
import com.privovel.app.util.JSBridgeUtil;
import com.privovel.app.util.SignKeyHelp;
import com.privovel.app.util.StringUtil;
import com.privovel.app.util.UuidUtil;
import com.privovel.app.view.CirclePageIndicator;
import com.privovel.app.view.ClickMoreListView;
import com.privovel.app.view.Dashboard_clientService;
import com.privovel.app.view.JazzyViewPager;
import com.privovel.app.view.JazzyViewPager.TransitionEffect;
import com.privovel.app.view.MyContextMenu;
import com.privovel.app.view.WebView_CustomView;
import com.privovel.app.view.dialog.DialogView;
import com.privovel.app.view.refleshview.PullToRefreshBase;
import com.privovel.app.view.refleshview.PullToRefreshBase.OnRefreshListener;
import com.privovel.app.view.refleshview.PullToRefreshListView;

import org.apache.http.NameValuePair;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Acts as the click, pull-to-refresh, emoji-pager and panel-pager listener for its own views, so
 * most callbacks route back to methods of this class.
 */
@SuppressLint("InflateParams")
public class ClientServiceActivity extends BasicFinalActivity implements OnClickListener, OnRefreshListener<ListView>, IFaceListener,
		IPanelListener {

	FrameLayout activityRoot;
	LinearLayout layButtom;
	ImageView imgUnread;

	ListView lv;
	PullToRefreshListView layListView;
	ClickMoreListView lvLeft;
	EditText etMessage;
	Button btnSend;
	Button btnShowInfo;
	ImageButton btnFace;
	LinearLayout layInput;
	LinearLayout faceLinearLayout;
	RelativeLayout layChat;
	LinearLayout layHelp, layEmpty;

	TextView tvChatTitle, tvHelp, tvQuit;

	/**
	 * Refreshed from the recorder button on every touch event, because layout can change its
	 * width.
	 */
	int btnRecordWidth = 0;

	PopupWindow popupWindow;
	PopupWindow panelPop; // 更多功能选择窗口
	/**
	 * Soft keyboard height in pixels. It is loaded from preferences, updated by the layout
	 * listener in setHeight, and used as the height of both bottom popups.
	 */
	int softHeight;
	/**
	 * Current page of the emoji pager and of the more-functions pager; panelClickedIndex turns a
	 * grid index into a list index with currentPanelPage.
	 */
	int currentPage = 0, currentPanelPage = 0;
	/**
	 * Recording gesture state: 1 means idle and lets ACTION_DOWN start a recording, 2 means
	 * recording and lets ACTION_UP finish it.
	 */
	int flag = 1;

	/**
	 * Message code that the socket receiver uses to pass server data to MyHandler.
	 */
	static final int RECEIVE_MESSAGE = 3311048;
	/**
	 * Milliseconds between amplitude polls while recording; mPollTask reposts itself at this
	 * interval.
	 */
	static final int POLL_INTERVAL = 300;// 声音波动时间间隔
	MyHandler handler = new MyHandler(this);
	/**
	 * isButtom tells whether the chat list shows its last row; isFirstIn makes the next connect
	 * success request customer page 1; isHelp tells whether the help pane, not the chat pane, is
	 * showing.
	 */
	boolean isButtom = true, isFirstIn = true, isHelp = true;

	TextView btnRecorder;
	ImageButton btnMode, btnTypeSelect;
	/**
	 * Screen Y threshold for the voice gesture: releasing above it cancels the recording. It is
	 * set to three quarters of the screen height in initView.
	 */
	int mCancelHeight;
	LinearLayout layRcd, aceLinearLayout;
	RelativeLayout layHintAnim, layHintCancel;
	FrameLayout layHint;
	LinearLayout layLoading, layTooshort;
	ImageView imgHintAnim;
	protected Dashboard_clientService dashboard;
	LinearLayout layTitle, layTop;
	WebView_CustomView defaultWebView;

	/**
	 * Room currently opened in the chat pane. It stays null until a customer is tapped, and Send,
	 * ackHistory and the delayed spinner timers read its room id.
	 */
	ClientServiceInfoBean nowTab;

	long startVoiceT, endVoiceT;// 语音开始时间与结束时间
	/**
	 * True while the too-short hint is showing; this stops the delayed switch from the loading
	 * view to the level hint.
	 */
	boolean isShort = false;
	String voiceName;// 语音名称

	InputMethodManager imm; // 软键盘管理类
	LinearLayout factivityRoot; // 根布局
	boolean isShowKeyBoard = false; // 是否显示键盘
	boolean isText = true; // 是否文字标志

	/**
	 * Screen width in pixels, handed to each PanelAdapter so it can size its grid cells.
	 */
	int screenWidth;

	LinearLayout layWebView;

	/**
	 * Backs mLeftAdapter. The code changes it in place with clear, add and remove after initLeft,
	 * so the adapter keeps seeing the same list object.
	 */
	List<ClientServiceInfoBean> listLeftData = new ArrayList<ClientServiceInfoBean>();
	ClientServiceAdapter mLeftAdapter;

	ClientServiceChatAdapter mChatAdapter;
	List<MTalkMessage> listMsgs = new ArrayList<MTalkMessage>();
	/**
	 * Static map from user name to profile, shared by every instance and created lazily by
	 * getCustomInfo or by the userinfo branch of MyHandler; the chat adapter reads it to draw
	 * senders.
	 */
	static HashMap<String, ClientServiceUser> hmUsers; // 用户信息对应表
	ClientTalker talkSocketClient;

	/**
	 * Loads the bundled help page shown in the help pane before any customer is selected.
	 */
	void initHelp() {
		defaultWebView.loadUrl("file:///android_asset/talkHelp.html");
	}

	void initView() {
		// Binds all views and puts the screen into help mode. It builds both popups before
		// setTouchListener, which dereferences popupWindow and panelPop, and starts loading the
		// help page.
		layEmpty = (LinearLayout) findViewById(R.id.layEmpty);
		defaultWebView = (WebView_CustomView) findViewById(R.id.defaultWebView);
		tvHelp = (TextView) findViewById(R.id.tvHelp);
		tvQuit = (TextView) findViewById(R.id.tvQuit);
		btnFace = (ImageButton) findViewById(R.id.face_btn);
		btnSend = (Button) findViewById(R.id.send_btn);
		etMessage = (EditText) findViewById(R.id.msg_et);
		layInput = (LinearLayout) findViewById(R.id.layInput);
		faceLinearLayout = (LinearLayout) findViewById(R.id.face_ll);
		activityRoot = (FrameLayout) findViewById(R.id.activityRoot);
		layButtom = (LinearLayout) findViewById(R.id.layButtom);
		layListView = (PullToRefreshListView) findViewById(R.id.msg_listView);
		lvLeft = (ClickMoreListView) findViewById(R.id.listViewCustom);
		layChat = (RelativeLayout) findViewById(R.id.layChat);
		layHelp = (LinearLayout) findViewById(R.id.layHelp);
		btnShowInfo = (Button) findViewById(R.id.showInfo);
		btnShowInfo.setOnClickListener(this);
		tvChatTitle = (TextView) findViewById(R.id.tvChatTitle);
		imgUnread = (ImageView) findViewById(R.id.imgUnread);
		layTitle = (LinearLayout) findViewById(R.id.layTitle);
		layTop = (LinearLayout) findViewById(R.id.layTop);
		btnMode = (ImageButton) findViewById(R.id.btnMode);
		btnTypeSelect = (ImageButton) findViewById(R.id.btnTypeSelect);
		layHint = (FrameLayout) findViewById(R.id.layHint);
		layHintAnim = (RelativeLayout) findViewById(R.id.layHintAnim);
		layHintCancel = (RelativeLayout) findViewById(R.id.layHintCancel);
		layLoading = (LinearLayout) findViewById(R.id.layLoading);
		layRcd = (LinearLayout) findViewById(R.id.layRcd);
		layTooshort = (LinearLayout) findViewById(R.id.layTooshort);
		btnRecorder = (TextView) findViewById(R.id.btnRecorder);
		imgHintAnim = (ImageView) findViewById(R.id.imgHintAnim);
		layHelp.setVisibility(View.VISIBLE);
		layChat.setVisibility(View.GONE);
		tvChatTitle.setText("帮助");
		// Both header bars take the menu colour stored for the current user.
		layTop.setBackgroundColor(AccountUtil.getUser().getMenuColorBG());
		layTitle.setBackgroundColor(AccountUtil.getUser().getMenuColorBG());
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Example: a 1920 px tall display gives a cancel threshold of 1440 px and a screenWidth of
		// the display width.
		mCancelHeight = dm.heightPixels * 3 / 4;
		screenWidth = dm.widthPixels;

		// softHeight is still its default 0 here; Face and TypeSelect set each popup's height from
		// softHeight again before every show.
		enablePopUpView();// 初始化表情选择框
		enablePanelPopUpView();// 初始化更多选择界面
		layListView.setOnRefreshListener(this);
		// lv is the list inside the pull-to-refresh wrapper. The touch and scroll listeners and
		// the chat adapter are attached to this inner list.
		lv = layListView.getRefreshableView();
		btnFace.setOnClickListener(this);
		btnSend.setOnClickListener(this);
		layButtom.setOnClickListener(this);
		tvHelp.setOnClickListener(this);
		tvQuit.setOnClickListener(this);
		btnTypeSelect.setOnClickListener(this);
		btnMode.setOnClickListener(this);
		initLeft();

		// Reuses the keyboard height measured in an earlier session; setSoftInputHeight ignores
		// values of 100 px or less.
		softHeight = SharedPreferencesHelp.getInstance().getSoftInputHeight();
		setSoftInputHeight();
		// Tapping a customer opens that room. It hides the side list, shows the chat pane, resets
		// the message list and paging, then opens the room and asks for history page 1.
		lvLeft.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 点击左侧客户,打开对应的聊天
				if (dashboard.isLeftShowing()) {
					dashboard.toggle();
				}
				// A position past the data, such as a footer row, makes get throw; the catch
				// leaves cm null and the tap is ignored.
				ClientServiceInfoBean cm = null;
				try {
					cm = listLeftData.get(position);
				} catch (Exception e) {
				}
				if (cm == null) {
					return;
				}
				DialogView.loadingShow(ClientServiceActivity.this);
				layListView.setNoMoreDate(false);
				layHelp.setVisibility(View.GONE);
				layChat.setVisibility(View.VISIBLE);
				// The title falls back to the account name when the nickname is an empty string.
				tvChatTitle.setText(cm.getNickname().equals("") ? cm.getName() : cm.getNickname());
				nowTab = cm;
				mLeftAdapter.setNowTabId(cm.getTabId());
				cm.setNewMsg(false);
				mLeftAdapter.notifyDataSetChanged();

				// Selecting a customer from the help screen switches to the chat; the list stays closed.
				isHelp = false;
				// The old room's messages are cleared before the new history arrives; the history
				// handler also clears on page 1.
				listMsgs.clear();
				// The chat adapter is created on the first selection only; later selections just
				// switch the user id it compares senders against.
				if (mChatAdapter == null) {
					mChatAdapter = new ClientServiceChatAdapter(getApplicationContext(), listMsgs, hmUsers, handler,
							ClientServiceActivity.this, nowTab.getName());
					lv.setAdapter(mChatAdapter);
				} else {
					mChatAdapter.setNowUserId(nowTab.getName());
					mChatAdapter.notifyDataSetChanged();
				}

				// The unread badge is recomputed over all rooms after this room's new-message flag
				// was cleared above.
				boolean isUnRead = false;
				for (ClientServiceInfoBean cl : listLeftData) {
					if (cl.isNewMsg()) {
						isUnRead = true;
						break;
					}
				}
				imgUnread.setVisibility(isUnRead ? View.VISIBLE : View.GONE);
				// Re-arms the one-shot guard in openRoom so this selection sends one open request,
				// even if that has to wait for a later connect.
				isOpenRoom = true;
				openRoom();
				// Page 1 makes the history handler replace listMsgs instead of prepending to it.
				MsgPagerNum = 1;
				ackHistory();
			}
		});
		// Long-press offers lock on an unlocked room, or unlock only when the lock text names the
		// current user's number; otherwise no menu appears.
		lvLeft.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				if (position >= listLeftData.size()) {
					return false;
				}
				final ClientServiceInfoBean userLock = listLeftData.get(position);
				MyContextMenu menu = new MyContextMenu(ClientServiceActivity.this, handler, position);
				// Lock state is carried as display text. The code treats the literal "未锁定" as
				// unlocked and any other text as locked.
				if (userLock.getLocked().equals("未锁定")) {
					menu.addMenu("锁定", LOCK);
				} else {
					// The first bracketed token without whitespace is the locker's number.
					// Example: "该用户已被X[1001]锁定" yields "1001", the same format the LOCK case
					// writes.
					Pattern p = Pattern.compile("\\[(\\S+?)\\]");
					Matcher m = p.matcher(userLock.getLocked());
					if (m.find()) {
						String strNumber = m.group(0).replace("[", "").replace("]", "");
						if (!strNumber.equals(AccountUtil.getUser().getNumber())) {
							return true;
						}
					} else {
						return true;
					}
					menu.addMenu("解锁", UNLOCK);
				}
				menu.setTitle("操作");
				menu.Show();
				return true;
			}
		});
		// Must run after lv, popupWindow and panelPop exist, since its listeners use all three.
		setTouchListener();
		// The loading dialog stays up until an insertRooms or history response hides it.
		DialogView.loadingShow(ClientServiceActivity.this);
		initHelp();
	}

	void initLeft() {
		// Creates a fresh list and adapter and hides the load-more footer until setMoreCustom sees
		// a full page.
		listLeftData = new ArrayList<ClientServiceInfoBean>();
		mLeftAdapter = new ClientServiceAdapter(getApplicationContext(), listLeftData, handler);
		lvLeft.setAdapter(mLeftAdapter);
		lvLeft.HideFootView();
	}

	/**
	 * Applies the keyboard height to the placeholder below the input bar so that an emoji or panel
	 * popup takes up the same space; 100 px or less is treated as unknown.
	 */
	void setSoftInputHeight() {
		if (softHeight > 100) {
			ViewGroup.LayoutParams lp = faceLinearLayout.getLayoutParams();
			lp.height = softHeight;
			faceLinearLayout.setLayoutParams(lp);
		}
	}

	@Override
	public void panelClickedIndex(int parm) {
		// Each panel page holds 8 items (a 4-column grid), so page 1, cell 2 maps to list item 10;
		// indexes past the list end are ignored.
		int i = currentPanelPage * 8 + parm;
		List<PanelItem> list = PanelHelp.getPanelMapOfClient();
		if (i >= list.size()) {
			return;
		}
		int panelId = list.get(i).getId();
		switch (panelId) {
		case -1:
			DialogView.toastShow(getApplicationContext(), "ADD");
			break;
		// Opening the image chooser sets unCloseSocket so onPause keeps the socket alive while the
		// chooser is in front.
		case 0:
			// 发送图片
			unCloseSocket = true;
			HidePop();
			String item = "UPLOAD_MULT_IMAGES{title:'选择图片',callback:'',resultCode:'',height:'800',maxsize:'400'}";
			JSBridgeUtil.startMulImageChooseActivity(item, ClientServiceActivity.this);
			break;
		default:
			break;
		}
	}

	@Override
	public void panelCurrentPage(int parm) {

	}

	/**
	 * Passes the tapped cell and the current emoji page to FaceHelp, which edits etMessage.
	 */
	@Override
	public void keyClickedIndex(int parm) {
		FaceHelp.getInstance().faceClick(parm, currentPage, etMessage, ClientServiceActivity.this);
	}

	@Override
	public void keyCurrentPage(int parm) {
		// Kept up to date by the emoji pager so keyClickedIndex can resolve a cell on the right
		// page.
		currentPage = parm;
	}

	/**
	 * Swaps between the help and chat panes once a customer has been opened, and toggles the side
	 * list each time.
	 */
	public void helpClick() {
		if (nowTab == null) {
			return;
		}
		if (isHelp) {
			layHelp.setVisibility(View.GONE);
			layChat.setVisibility(View.VISIBLE);
			isHelp = false;
		} else {
			layHelp.setVisibility(View.VISIBLE);
			layChat.setVisibility(View.GONE);
			isHelp = true;
		}
		dashboard.toggle();
	}

	public void quit() {
		finish();
	}

	/**
	 * The emoji popup comes from FaceHelp. Dismissing it restores the idle emoji icon and
	 * collapses the placeholder that reserved its space.
	 */
	void enablePopUpView() {
		popupWindow = FaceHelp.getInstance().enablePopUpView(ClientServiceActivity.this, softHeight);
		popupWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				btnFace.setImageDrawable(getResources().getDrawable(R.drawable.chatting_biaoqing_btn_normal));
				faceLinearLayout.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Builds the more-functions popup as a cube-transition pager with one 8-cell grid per page.
	 * Example: 9 panel items give ceil(9/8.0) = 2 pages.
	 */
	void enablePanelPopUpView() {
		View popUpView = getLayoutInflater().inflate(R.layout.pop_face_view, null);
		final JazzyViewPager faceViewPager = (JazzyViewPager) popUpView.findViewById(R.id.face_pager);

		List<View> views = new ArrayList<View>();
		double t = (PanelHelp.getPanelMapOfClient().size() / 8.0);
		int pageSize = (int) Math.ceil(t);
		for (int i = 0; i < pageSize; i++) {
			views.add(getPanelGridView(i));
		}
		final FacePageAdeapter adapter = new FacePageAdeapter(views, faceViewPager);
		faceViewPager.setAdapter(adapter);
		faceViewPager.setCurrentItem(currentPanelPage);
		faceViewPager.setTransitionEffect(TransitionEffect.CubeOut);

		CirclePageIndicator indicator = (CirclePageIndicator) popUpView.findViewById(R.id.indicator);
		indicator.setViewPager(faceViewPager);
		adapter.notifyDataSetChanged();
		faceLinearLayout.setVisibility(View.GONE);
		// The page listener is set on the indicator, which is bound to the pager, and it records
		// the page for panelClickedIndex.
		indicator.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int arg0) {
				currentPanelPage = arg0;
			}
		});
		// Created with focusable false, so showing it does not take focus away from the message
		// field.
		panelPop = new PopupWindow(popUpView, ViewGroup.LayoutParams.FILL_PARENT, softHeight, false);

		panelPop.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				faceLinearLayout.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Each grid shows one page of panel items through PanelAdapter, which receives the page index
	 * i and reports taps to panelClickedIndex.
	 */
	View getPanelGridView(int i) {
		GridView gv = new GridView(this);
		gv.setNumColumns(4);
		gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gv.setBackgroundColor(Color.TRANSPARENT);
		gv.setCacheColorHint(0);
		gv.setHorizontalSpacing(25);
		gv.setVerticalSpacing(15);
		gv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		gv.setPadding(30, 35, 30, 20);
		gv.setGravity(Gravity.CENTER);
		gv.setAdapter(new PanelAdapter(ClientServiceActivity.this, i, ClientServiceActivity.this, screenWidth));
		return gv;
	}

	/**
	 * 发送消息
	 */
	void Send() {
		// Looks up the current room's lock text in the side list. If the room is not found, lock
		// stays "" and the regex below finds nothing, so sending is allowed.
		String lock = "";
		for (ClientServiceInfoBean b : listLeftData) {
			if (b.getTabId().equals(nowTab.getTabId())) {
				lock = b.getLocked();
				break;
			}
		}
		boolean canSend = true;
		// Sending is blocked only when a bracketed number is present and differs from the current
		// user's number; lock text without brackets does not block.
		Pattern p = Pattern.compile("\\[(\\S+?)\\]");
		Matcher m = p.matcher(lock);
		if (m.find()) {
			String strNumber = m.group(0).replace("[", "").replace("]", "");
			if (!strNumber.equals(AccountUtil.getUser().getNumber())) {
				canSend = false;
			}
		}
		if (!canSend) {
			DialogView.toastShow(getApplicationContext(), "当前客户已被锁定");
			return;
		}
		// Line breaks are replaced by spaces; text that is blank after trimming is not sent.
		if (!StringUtil.isEmpty(StringUtil.replaceWrap(etMessage.getText().toString(), " ").trim())) {
			final SocketMessage socketMessage = new SocketMessage();
			final MTalkMessage newMsg = new MTalkMessage();
			newMsg.setUser_name(AccountUtil.getUser().getNumber());
			newMsg.setMsg(StringUtil.replaceWrap(etMessage.getText().toString(), " "));
			newMsg.setRoomid(nowTab.getRoomid());
			// The msgid from SocketMessage links this local copy to the server's echo, which
			// reFleshMsg matches by msgid.
			newMsg.setMsgid(socketMessage.getMsgID());
			socketMessage.setMessage(newMsg.toMessage());
			socketMessage.setMyTalkId(AccountUtil.getUser().getTalkUUID());
			socketMessage.setType("csmsg_Message");
			// The message is shown at once with a spinner, before the socket send.
			newMsg.setShowLoading(true);
			addMsg(newMsg);
			lv.clearFocus();
			etMessage.setText("");
			// After 15 s, if the same room is still open, the spinner is cleared. reFleshMsg then
			// re-sets the local copy in place, or leaves the entry alone if the server echo
			// already replaced it.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					if (nowTab.getRoomid().equals(newMsg.getRoomid())) {
						newMsg.setShowLoading(false);
						reFleshMsg(newMsg);
					}
				}
			}, 15000);
			talkSocketClient.send(socketMessage);
		}

	}

	/**
	 * Turns the stored multi-image result into one image message per uploaded URL. Each message is
	 * sent, then added locally with its local path for display; a null result does nothing.
	 */
	void sendMulImages() {
		String result = LocalStorageDBHelp.getInstance().getMultImagesVal();
		if (result != null) {
			JSONObject json = JSONObject.parseObject(result);
			List<UploadResult> list = JSON.parseArray(json.getString("urls"), UploadResult.class);
			for (int i = 0; i < list.size(); i++) {
				final SocketMessage socketMessage = new SocketMessage();
				final MTalkMessage newMsg = new MTalkMessage();
				newMsg.setUser_name(AccountUtil.getUser().getNumber());
				newMsg.setAction(MessageType.ClientServiceImage.getType_());
				newMsg.setMsg(list.get(i).getUrl());
				newMsg.setRoomid(nowTab.getRoomid());
				newMsg.setMsgid(socketMessage.getMsgID());
				socketMessage.setMessage(newMsg.toMessage());
				socketMessage.setMyTalkId(AccountUtil.getUser().getTalkUUID());
				socketMessage.setType("csmsg_Message");
				// 在发送之前这种就可以提交到后台服务器
				talkSocketClient.send(socketMessage);
				newMsg.setShowLoading(true);
				newMsg.setImg_local_path(list.get(i).getPath());
				// Only the last image triggers the adapter refresh and the scroll to bottom, so a
				// batch of N images causes one redraw instead of N.
				addMulMsg(newMsg, i == list.size() - 1);
				lv.clearFocus();
				etMessage.setText("");
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						if (nowTab.getRoomid().equals(newMsg.getRoomid())) {
							newMsg.setShowLoading(false);
							reFleshMsg(newMsg);
						}
					}
				}, 15000);
			}
		}
	}

	/**
	 * Appends a message, refreshes the chat list and queues a scroll to the last row.
	 */
	void addMsg(MTalkMessage newMsg) {
		listMsgs.add(newMsg);
		mChatAdapter.notifyDataSetChanged();
		TurnButtom();
	}

	void addMulMsg(MTalkMessage newMsg, boolean isLast) {
		listMsgs.add(newMsg);
		if (isLast) {
			mChatAdapter.notifyDataSetChanged();
			TurnButtom();
		}
	}

	/**
	 * Reports false when there is no client or the client reports no connection; openRoom,
	 * bindService and onActivityResult use it.
	 */
	boolean getConn() {
		if (talkSocketClient == null || !talkSocketClient.isConnect()) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * 锁定用户
	 */
	void Lock(ClientServiceInfoBean cl) {
		// Used for both the LOCK and UNLOCK cases. The message carries the user, room and tab but
		// no lock or unlock flag; the local list already holds the new text.
		final SocketMessage socketMessage = new SocketMessage("csmsg_Locked");
		MLockedMessage newMsg = new MLockedMessage();
		newMsg.setName(AccountUtil.getUser().getNumber());
		newMsg.setNickName(AccountUtil.getUser().getNickName());
		newMsg.setRoomid(cl.getRoomid());
		newMsg.setTabid(cl.getTabId());
		socketMessage.setMessage(newMsg);
		socketMessage.setMyTalkId(AccountUtil.getUser().getTalkUUID());
		talkSocketClient.send(socketMessage);
	}

	/**
	 * 拉新历史记录
	 */
	int MsgPagerNum = 1;

	/**
	 * Requests one history page of nowTab's room; the reply arrives as a history action and needs
	 * nowTab and talkSocketClient to be set.
	 */
	void ackHistory() {
		SocketMessage socketMessage = new SocketMessage();
		socketMessage.setMyTalkId(AccountUtil.getUser().getTalkUUID());
		socketMessage.setType("csmsg_GetHistory");
		JSONObject json = new JSONObject();
		json.put("roomid", nowTab.getRoomid());
		json.put("page", MsgPagerNum);
		socketMessage.setMessage(json);
		talkSocketClient.send(socketMessage);
	}

	/**
	 * 获取指定客服的用户信息
	 * 
	 * @param userName
	 */
	void ackUser(String userName) {
		SocketMessage socketMessage = new SocketMessage();
		socketMessage.setMyTalkId(AccountUtil.getUser().getTalkUUID());
		socketMessage.setType("csmsg_GetUserInfo");
		JSONObject json = new JSONObject();
		json.put("number", userName);
		socketMessage.setMessage(json);
		talkSocketClient.send(socketMessage);
	}

	/**
	 * Customer-list page; setMoreCustom treats a page as holding 10 rooms.
	 */
	int pageCustom = 1;

	/**
	 * 获取左侧
	 */
	void ackCustom() {
		SocketMessage socketMessage = new SocketMessage();
		socketMessage.setMyTalkId(AccountUtil.getUser().getTalkUUID());
		JSONObject json = new JSONObject();
		json.put("page", pageCustom);
		json.put("myid", AccountUtil.getUser().getNumber());
		socketMessage.setType("csmsg_GetCustomerList");
		socketMessage.setMessage(json);
		talkSocketClient.send(socketMessage);
	}

	/**
	 * 解析客户信息
	 */
	public static List<ClientServiceInfoBean> getCustomInfo(String strUser) {
		List<ClientServiceInfoBean> users = new ArrayList<ClientServiceInfoBean>();
		JSONObject json = JSONObject.parseObject(strUser);
		Set<String> tabs = json.keySet();
		List<ClientServiceInfoBean> listInfo = new ArrayList<ClientServiceInfoBean>();
		Set<String> listTab = new HashSet<String>();
		for (String tabId : tabs) {
			listTab.add(tabId);
			ClientServiceInfoBean cl = JSON.parseObject(json.getJSONObject(tabId).toJSONString(),
					ClientServiceInfoBean.class);
			cl.setTabId(tabId);
			listInfo.add(cl);
		}
		Collections.sort(listInfo, new Comparator<ClientServiceInfoBean>() {
			@Override
			public int compare(ClientServiceInfoBean lhs, ClientServiceInfoBean rhs) {
				// Ascending by index: rooms with index 3, 1, 2 come out as 1, 2, 3.
				return lhs.getIndex() > rhs.getIndex() ? 1 : (lhs.getIndex() < rhs.getIndex() ? -1 : 0);
			}
		});
		for (int i = 0; i < listInfo.size(); i++) {
			ClientServiceInfoBean info = listInfo.get(i);
			if (!info.getName().equals(AccountUtil.getUser().getNumber())) {
				users.add(info);
			}
			ClientServiceUser user = ClientServiceDb.getInstance().getUser(info.getName());
			user.setNickname(info.getNickname());
			user.setUser_photo(info.getUser_photo());
			if (hmUsers == null) {
				hmUsers = new HashMap<String, ClientServiceUser>();
			}
			hmUsers.put(info.getName(), user);
			ClientServiceDb.getInstance().saveUser(user);
		}
		return users;
	}

	/**
	 * 获取客服消息数据
	 * 
	 * @param strMsgs
	 */
	public static List<MTalkMessage> getMessages(String strMsgs) {
		List<MTalkMessage> list = JSON.parseArray(strMsgs, MTalkMessage.class);
		List<MTalkMessage> listReturn = new ArrayList<MTalkMessage>();
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getAction().startsWith("message")) {
				list.get(i).setUploadSuccess(true);
				list.get(i).setShowLoading(false);
				listReturn.add(list.get(i));
			}
		}
		return listReturn;
	}

	// 打开房间
	boolean isOpenRoom = true;

	/**
	 * Does nothing while disconnected, leaving isOpenRoom set; onConnectSuccess calls it again, so
	 * a room chosen while offline is opened on the next connect.
	 */
	void openRoom() {
		if (!getConn()) {
			return;
		}
		String nowRoomid = null;
		// A null nowTab throws here; the catch leaves nowRoomid null and no request is sent.
		try {
			nowRoomid = nowTab.getRoomid();
		} catch (Exception e) {
		}
		if (isOpenRoom && nowRoomid != null) {
			isOpenRoom = false;
			SocketMessage socketMessage = new SocketMessage();
			socketMessage.setMyTalkId(AccountUtil.getUser().getTalkUUID());
			socketMessage.setType("csmsg_OpenRoom");
			JSONObject json = new JSONObject();
			json.put("roomid", nowTab.getRoomid());
			json.put("myid", AccountUtil.getUser().getNumber());
			socketMessage.setMessage(json);
			talkSocketClient.send(socketMessage);
		}

	}

	/**
	 * 设置客服显示更多
	 * 
	 * @param size
	 */
	void setMoreCustom(int size) {
		if (size == pageCustom * 10) {
			lvLeft.ShowClick();
			// Each call installs a new listener. When scrolling stops after the last row was
			// visible, it asks for the next page and clears the flag so one stop sends one
			// request.
			lvLeft.setOnScrollListener(new OnScrollListener() {
				boolean isLastRow = false;

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

					if ((firstVisibleItem + visibleItemCount == totalItemCount) && totalItemCount > 0) {
						isLastRow = true;
					}
				}

				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {

					if (isLastRow && scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
						pageCustom++;
						SocketMessage socketMessage = new SocketMessage();
						socketMessage.setMyTalkId(AccountUtil.getUser().getTalkUUID());
						socketMessage.setType("csmsg_GetCustomerList");
						JSONObject json = new JSONObject();
						json.put("page", pageCustom);
						json.put("myid", AccountUtil.getUser().getNumber());
						socketMessage.setMessage(json);
						talkSocketClient.send(socketMessage);
						isLastRow = false;
					}
				}
			});

		} else {
			lvLeft.HideFootView();
		}
	}

	/**
	 * Set before opening the image chooser or a contact screen; onPause then keeps the socket,
	 * onResume skips reconnecting, and onResume resets it.
	 */
	boolean unCloseSocket = false;

	/**
	 * Socket event sink. Disconnects in the foreground retry up to 3 times; after that a
	 * tap-to-reconnect banner appears. Data events are handed to the handler rather than handled
	 * here.
	 */
	MessageReceiver msgR = new MessageReceiver() {
		int retrycount = 3;

		@Override
		public void onConnectDisconnect(Intent intent) {
			if (!isFinishing()) {
				if (!SocketConstant.isBackground() && retrycount > 0) {
					retrycount--;
					talkSocketClient = null;
					DialogView.loadingHide();
					reConnectSocket(null);
				} else if (retrycount == 0) {
					showInfo("网络连接失败,点击重新连接");
				}
			}
		}

		@Override
		public void onConnectSuccess(Intent intent) {
			// A successful connect restores the full retry budget and removes the banner before
			// the session is set up again.
			retrycount = 3;
			hideInfo();
			openRoom();
			// isFirstIn is set by reConnectSocket, so each fresh reconnect reloads customers from
			// page 1.
			if (isFirstIn) {
				pageCustom = 1;
				ackCustom();
				isFirstIn = false;
			}
			// Images picked while disconnected are sent here, after the connection they were
			// waiting for.
			if (sendMulImg) {
				sendMulImg = false;
				sendMulImages();
			}
		}

		@Override
		public void onReceiveCsMessage(ClientServiceBean item) {
			Message handlerMesg = handler.obtainMessage(RECEIVE_MESSAGE);
			handlerMesg.obj = item;
			handler.sendMessage(handlerMesg);
		}

		@Override
		public void onReceiveUserInfo(ClientServiceBean item) {
			Message handlerMesg = handler.obtainMessage(RECEIVE_MESSAGE);
			handlerMesg.obj = item;
			handler.sendMessage(handlerMesg);
		}
	};
	/**
	 * Set when images come back from the chooser while disconnected; cleared and acted on in
	 * onConnectSuccess.
	 */
	boolean sendMulImg = false;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// If not connected, starts a connection and defers the send to onConnectSuccess; otherwise
		// the images are sent at once.
		case 1125:
			// 多图选择返回
			if (!getConn()) {
				bindService();
				sendMulImg = true;
			} else {
				sendMulImages();
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_client_talk);
		// The dashboard is created before initView because the item-click listener calls it. The
		// receiver is registered only after the views and handler targets exist.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		dashboard = new Dashboard_clientService(this);
		SharedPreferencesHelp.getInstance().setClientService(false);
		initView();
		setHeight();
		msgR.registerReceiver(this);
	}

	@Override
	protected void onDestroy() {
		// Unregistered before super.onDestroy so no socket events reach a destroyed activity.
		msgR.unregisterReceiver(this);
		super.onDestroy();
	}

	void setHeight() {
		// Detects the keyboard from each layout pass: it compares the root view height with the
		// bottom of the visible frame and treats a gap over 100 px as the keyboard.
		activityRoot.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				Rect r = new Rect();
				activityRoot.getWindowVisibleDisplayFrame(r);
				int screenHeight = activityRoot.getRootView().getHeight();
				// Example: a 1920 px root with the visible frame ending at 1100 gives 820 px. That
				// counts as the keyboard; 820 is stored and used to size the popups and their
				// placeholder.
				int heightDifference = screenHeight - r.bottom;
				if (heightDifference > 100) {
					// The chat scrolls to the bottom only on the change from hidden to shown, not
					// on every layout pass while the keyboard stays open.
					if (!isShowKeyBoard) {
						TurnButtom();
					}
					isShowKeyBoard = true;
					// 软键盘已显示
					if (softHeight != heightDifference) {
						softHeight = heightDifference;
						SharedPreferencesHelp.getInstance().setSoftInputHeight(softHeight);
						setSoftInputHeight();
					}
				} else {
					isShowKeyBoard = false;
				}
			}
		});
	}
 

	/**
	 * Starts recording to the named file and begins the amplitude loop, which keeps reposting
	 * itself until stop removes it.
	 */
	void start(String name) {
		RecorderHandler.getInstance().startRecorder(name);
		handler.postDelayed(mPollTask, POLL_INTERVAL);
	}

	void stop() {
		// The poll task is removed before the recorder stops, and the level image is reset to its
		// lowest frame for the next recording.
		handler.removeCallbacks(mPollTask);
		RecorderHandler.getInstance().stopRecorder();
		imgHintAnim.setImageResource(R.drawable.amp1);
	}

	/**
	 * The amplitude is truncated to an int and each pair of values picks one of seven level
	 * images. Example: 5.7 becomes 5 and shows amp3; 12 and above show amp7.
	 */
	void updateDisplay(double signalEMA) {
		switch ((int) signalEMA) {
		case 0:
		case 1:
			imgHintAnim.setImageResource(R.drawable.amp1);
			break;
		case 2:
		case 3:
			imgHintAnim.setImageResource(R.drawable.amp2);
			break;
		case 4:
		case 5:
			imgHintAnim.setImageResource(R.drawable.amp3);
			break;
		case 6:
		case 7:
			imgHintAnim.setImageResource(R.drawable.amp4);
			break;
		case 8:
		case 9:
			imgHintAnim.setImageResource(R.drawable.amp5);
			break;
		case 10:
		case 11:
			imgHintAnim.setImageResource(R.drawable.amp6);
			break;
		default:
			imgHintAnim.setImageResource(R.drawable.amp7);
			break;
		}
	}

	Runnable mPollTask = new Runnable() {
		@Override
		public void run() {
			double amp = RecorderHandler.getInstance().getAmplitude();
			updateDisplay(amp);
			handler.postDelayed(mPollTask, POLL_INTERVAL);
		}
	};

	/**
	 * Server action names; the handler compares them with toString, and for message it uses
	 * startsWith, so "message_voice" matches too.
	 */
	public static enum action {
		history, insertRooms, lockedNoticMsg, message, noticHasNewMessage, userinfo;
	}

	/**
	 * Holds the activity weakly so queued messages do not keep a finished screen alive; a message
	 * arriving after the activity has been collected is dropped.
	 */
	static class MyHandler extends Handler {
		WeakReference<ClientServiceActivity> activity;

		public MyHandler(ClientServiceActivity ra) {
			activity = new WeakReference<ClientServiceActivity>(ra);
		}

		@Override
		public void handleMessage(Message msg) {
			final ClientServiceActivity clientServiceActivity = activity.get();
			if (clientServiceActivity != null) {
				Resources res = clientServiceActivity.getResources();
				switch (msg.what) {
				// Retries a voice upload once with isFirst false, so no further retries follow,
				// and arms the same 15 s spinner clear used for new messages.
				case 51527: {
					// 语音上传超时,重新上传
					final MTalkMessage chat = ((MTalkMessage) msg.obj);
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							if (clientServiceActivity.nowTab.getRoomid().equals(chat.getRoomid())) {
								chat.setShowLoading(false);
								clientServiceActivity.reFleshMsg(chat);
							}

						}
					}, 15000);
					clientServiceActivity.upLoadRecord(chat, false);
					break;
				}
				case 50939:
					// 语音消息播放结束
					clientServiceActivity.mChatAdapter.setPlaying(false);
					clientServiceActivity.mChatAdapter.notifyDataSetChanged();
					break;
				case 50940:
					// 语音消息开始播放
					int w_h = DensityUtil.dip2px(res, res.getInteger(R.integer.chat_voice_draw_size));
					ViewHolderVoice holder = (ViewHolderVoice) msg.obj;
					Drawable imgChatFrom = res.getDrawable(R.drawable.chatfrom_voice_playing);// 小喇叭
					imgChatFrom.setBounds(0, 0, w_h, w_h);
					Drawable imgChatTo = res.getDrawable(R.drawable.chatto_voice_playing);// 小喇叭
					imgChatTo.setBounds(0, 0, w_h, w_h);
					holder.tvVoiceLeft.setCompoundDrawables(imgChatFrom, null, null, null);
					holder.tvVoiceRight.setCompoundDrawables(null, null, imgChatTo, null);
					break;
				// Resends an existing list entry without adding it again; the spinner timer and
				// the msgid matching in reFleshMsg behave as in Send.
				case 142345: {
					// 重新发送消息
					final SocketMessage socketMessage = new SocketMessage();
					final MTalkMessage newMsg = (MTalkMessage) msg.obj;
					socketMessage.setMessage(newMsg.toMessage());
					socketMessage.setMyTalkId(AccountUtil.getUser().getTalkUUID());
					socketMessage.setType("csmsg_Message");
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							if (clientServiceActivity.nowTab.getRoomid().equals(newMsg.getRoomid())) {
								newMsg.setShowLoading(false);
								clientServiceActivity.reFleshMsg(newMsg);
							}

						}
					}, 15000);
					clientServiceActivity.talkSocketClient.send(socketMessage);
					break;
				}
				case 421114: {
					// 弹出锁定/解锁菜单
					int index = msg.arg1;
					ClientServiceInfoBean userLock = clientServiceActivity.listLeftData.get(index);
					MyContextMenu menu = new MyContextMenu(clientServiceActivity, clientServiceActivity.handler, index);
					if (userLock.getLocked().equals("未锁定")) {
						menu.addMenu("锁定", LOCK);
					} else {
						Pattern p = Pattern.compile("\\[(\\S+?)\\]");
						Matcher m = p.matcher(userLock.getLocked());
						if (!m.find()) {
							break;
						}
						String strNumber = m.group(0).replace("[", "").replace("]", "");
						if (!strNumber.equals(AccountUtil.getUser().getNumber())) {
							break;
						}
						menu.addMenu("解锁", UNLOCK);
					}
					menu.setTitle("操作");
					menu.Show();
					break;
				}
				case 421116: {
					// 获取用户信息
					String userId = (String) msg.obj;
					clientServiceActivity.ackUser(userId);
					break;
				}
				case 460941: {
					// 查看发送者的联系人信息
					clientServiceActivity.unCloseSocket = true;
					MTalkMessage message = (MTalkMessage) msg.obj;
					Intent intent = new Intent(clientServiceActivity, ContactInfoActivity.class);
					intent.putExtra("id", message.getUser_name());
					clientServiceActivity.startActivity(intent);
					break;
				}
				case LOCK: {
					int iIndex = msg.arg1;
					ClientServiceInfoBean cl2 = clientServiceActivity.listLeftData.get(iIndex);
					// Writes the lock text in the bracketed-number format that the unlock check
					// parses, then tells the server.
					cl2.setLocked("该用户已被" + AccountUtil.getUser().getUserName() + "[" + AccountUtil.getUser().getNumber()
							+ "]锁定");
					clientServiceActivity.listLeftData.set(iIndex, cl2);
					clientServiceActivity.mLeftAdapter.notifyDataSetChanged();
					clientServiceActivity.Lock(cl2);
					break;
				}
				case UNLOCK: {
					int iIndex = msg.arg1;
					ClientServiceInfoBean cl2 = clientServiceActivity.listLeftData.get(iIndex);
					cl2.setLocked("未锁定");
					clientServiceActivity.listLeftData.set(iIndex, cl2);
					clientServiceActivity.mLeftAdapter.notifyDataSetChanged();
					clientServiceActivity.Lock(cl2);
					break;
				}
				case RECEIVE_MESSAGE:
					// Any incoming data hides the no-customers placeholder.
					if (clientServiceActivity.layEmpty.getVisibility() == View.VISIBLE) {
						clientServiceActivity.layEmpty.setVisibility(View.GONE);
					}
					// A room update replaces the entry with the same tab id and moves it to the
					// top, keeping the old entry's unread flag. Example: updating the third room
					// makes it the first, with the others keeping their order.
					if (msg.obj instanceof ClientServiceInfoBean) {
						ClientServiceInfoBean csInfo = (ClientServiceInfoBean) msg.obj;
						for (int i = 0; i < clientServiceActivity.listLeftData.size(); i++) {
							if (csInfo.getTabId().equals(clientServiceActivity.listLeftData.get(i).getTabId())) {
								csInfo.setNewMsg(clientServiceActivity.listLeftData.get(i).isNewMsg());
								clientServiceActivity.listLeftData.remove(i);
								break;
							}
						}
						// 添加到第一条
						List<ClientServiceInfoBean> list = new ArrayList<ClientServiceInfoBean>();
						list.addAll(clientServiceActivity.listLeftData);
						clientServiceActivity.listLeftData.clear();
						clientServiceActivity.listLeftData.add(csInfo);
						clientServiceActivity.listLeftData.addAll(list);
						clientServiceActivity.mLeftAdapter.notifyDataSetChanged();
					} else {
						// 接收到的消息
						ClientServiceBean csMessage = (ClientServiceBean) msg.obj;
						String mAction = csMessage.getAction();
						// Updates the cached and stored profile of a sender, then redraws the chat
						// so names and photos refresh.
						if (mAction.equals(action.userinfo.toString())) {
							// 接受到客服信息
							ClientServiceUser user = ClientServiceDb.getInstance().getUser(csMessage.getName());
							user.setNickname(csMessage.getNickname());
							user.setUser_photo(csMessage.getUser_photo());
							if (hmUsers == null) {
								hmUsers = new HashMap<String, ClientServiceUser>();
							}
							hmUsers.put(csMessage.getName(), user);
							ClientServiceDb.getInstance().saveUser(user);
							clientServiceActivity.mChatAdapter.notifyDataSetChanged();
						} else if (mAction.equals(action.lockedNoticMsg.toString())) {
							// The server's lock text replaces the local text of the matching tab,
							// so a lock made on another device shows here.
							for (int i = 0; i < clientServiceActivity.listLeftData.size(); i++) {
								if (clientServiceActivity.listLeftData.get(i).getTabId().equals(csMessage.getTabid())) {
									clientServiceActivity.listLeftData.get(i).setLocked(csMessage.getMsg());
									clientServiceActivity.mLeftAdapter.notifyDataSetChanged();
									break;
								}
							}
						} else if (mAction.equals(action.insertRooms.toString())) {
							DialogView.loadingHide();
							List<ClientServiceInfoBean> listAdd = getCustomInfo(csMessage.getRooms()); // 接受到的房间对象
							final int newListSize = listAdd.size();
							if (listAdd == null || newListSize <= 0) {
								// 获取服务器数据为空
								DialogView.loadingHide();
								clientServiceActivity.layEmpty.setVisibility(View.VISIBLE);
							} else {
								for (ClientServiceInfoBean clientServiceInfoBean : listAdd) {
									if (clientServiceInfoBean != null) {
										List<ClientServiceInfoBean> listRemove = new ArrayList<ClientServiceInfoBean>();
										for (ClientServiceInfoBean item : clientServiceActivity.listLeftData) {
											if (item != null
													&& item.getTabId().equals(clientServiceInfoBean.getTabId())) {
												listRemove.add(item);
											}
										}
										clientServiceActivity.listLeftData.removeAll(listRemove);
									}
								}
							}

							// 新房间放到列表末尾或最前面
							List<ClientServiceInfoBean> listYet = new ArrayList<ClientServiceInfoBean>();
							listYet.addAll(clientServiceActivity.listLeftData);
							clientServiceActivity.listLeftData.clear();
							// A batch of more than one room is treated as a list page and
							// appended; a single room is a newly arrived customer and goes to the
							// top. setMoreCustom then judges the total size.
							if (newListSize > 1) {
								// 追加到末尾
								clientServiceActivity.listLeftData.addAll(listYet);
								clientServiceActivity.listLeftData.addAll(listAdd);
							} else {
								// 添加到最前面
								clientServiceActivity.listLeftData.addAll(listAdd);
								clientServiceActivity.listLeftData.addAll(listYet);
							}
							clientServiceActivity.mLeftAdapter.notifyDataSetChanged();
							clientServiceActivity.setMoreCustom(clientServiceActivity.listLeftData.size());
						} else if (mAction.equals(action.history.toString())) {
							DialogView.loadingHide();
							// Page 1 replaces the list; later pages are prepended in front of the
							// older content.
							if (clientServiceActivity.MsgPagerNum == 1) {
								clientServiceActivity.listMsgs.clear();
							}
							clientServiceActivity.layListView.setVisibility(View.VISIBLE);
							// A null message array means no more history, so pull-down is finished
							// and marked exhausted.
							if (csMessage.getMsgs() == null) {
								// 下拉消息为空
								clientServiceActivity.layListView.onPullDownRefreshComplete();
								clientServiceActivity.layListView.setNoMoreDate(true);
								return;
							}
							List<MTalkMessage> messages = getMessages(csMessage.getMsgs());
							// A page with no chat messages after filtering is skipped by
							// requesting the next page at once. Example: page 2 holding only other
							// actions leads to a request for page 3.
							if (messages.size() == 0) {
								clientServiceActivity.MsgPagerNum++;
								clientServiceActivity.ackHistory();
								return;
							} else {
								// The reply's time is stored on the first message of the page.
								messages.get(0).setTime(csMessage.getTime());
							}
							clientServiceActivity.listMsgs.addAll(0, messages);
							clientServiceActivity.mChatAdapter.notifyDataSetChanged();
							// For older pages, the row that was at the top stays in place by
							// selecting it at its former offset; page 1 jumps to the last message
							// instead.
							if (clientServiceActivity.MsgPagerNum != 1 && clientServiceActivity.lv.getChildCount() != 0) {
								int newCursorPosition = messages.size();
								// 获得Y轴偏移量
								int offsetY = clientServiceActivity.getOffsetY(newCursorPosition);
								clientServiceActivity.lv.setSelectionFromTop(newCursorPosition, offsetY);
							} else {
								clientServiceActivity.lv.setSelection(clientServiceActivity.mChatAdapter.getCount() - 1);
							}

							// Pull-down is marked complete 300 ms later, after the list has moved
							// to the new position.
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									clientServiceActivity.layListView.onPullDownRefreshComplete();
								}
							}, 300);
							clientServiceActivity.layListView.setNoMoreDate(false);
						} else if (mAction.startsWith(action.message.toString())) {
							// 接收消息
							final MTalkMessage newMsg = new MTalkMessage();
							newMsg.setUploadSuccess(true);
							newMsg.setUser_name(csMessage.getUser_name());
							newMsg.setMsg(csMessage.getMsg());
							newMsg.setAction(mAction);
							newMsg.setMsgid(csMessage.getMsgid());
							if (clientServiceActivity.nowTab != null
									&& clientServiceActivity.nowTab.getRoomid().equals(csMessage.getRoomid())) {
								clientServiceActivity.reFleshMsg(newMsg);
							} else {
								// 其他聊天信息,排到最前面
								ClientServiceInfoBean csInfo = null;
								for (int i = 0; i < clientServiceActivity.listLeftData.size(); i++) {
									ClientServiceInfoBean item = clientServiceActivity.listLeftData.get(i);
									if (csMessage.getRoomid().equals(item.getRoomid())) {
										csInfo = item;
										csInfo.setNewMsg(csMessage.isFromCustomer());
										clientServiceActivity.listLeftData.remove(i);
										break;
									}
								}
								if (csInfo != null) {
									List<ClientServiceInfoBean> list = new ArrayList<ClientServiceInfoBean>();
									list.addAll(clientServiceActivity.listLeftData);
									clientServiceActivity.listLeftData.clear();
									clientServiceActivity.listLeftData.add(csInfo);
									clientServiceActivity.listLeftData.addAll(list);
									clientServiceActivity.mLeftAdapter.notifyDataSetChanged();
								}
							}
						}
						break;
					}
					break;
				case TURN_BOTTOM:
					// The list position is set inside lv.post so it applies after the adapter
					// change has been laid out; it then hides the jump-to-bottom bar.
					clientServiceActivity.isButtom = true;
					clientServiceActivity.lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
					clientServiceActivity.lv.post(new Runnable() {
						@Override
						public void run() {
							clientServiceActivity.lv.setSelection(clientServiceActivity.mChatAdapter.getCount() - 1);
						}
					});
					clientServiceActivity.layButtom.setVisibility(View.GONE);
				default:
					break;
				}
			}
		}
	}

	@Override
	protected void onPause() {
		// Marks the app as backgrounded, which stops the disconnect retries in msgR. The socket is
		// closed unless a chooser or contact screen was opened from here.
		SocketConstant.inClientServiceActivity = false;
		SocketConstant.setBackground(true);
		if (!unCloseSocket) {
			try {
				if (talkSocketClient != null) {
					talkSocketClient.disconnect();
				}
				talkSocketClient = null;
			} catch (Exception e) {
			}
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		SocketConstant.inClientServiceActivity = true;
		SocketConstant.setBackground(false);
		// Clears the pending notification with this id when the screen returns.
		PrivovelApp.getInstance().getNotificationManager().cancel(11030638);
		// After a chooser or contact screen the socket was kept open, so reconnecting is skipped
		// once and the flag resets.
		if (!unCloseSocket) {
			reConnectSocket(null);
		}
		unCloseSocket = false;
		super.onResume();
	}

 

	/**
	 * 获取下拉刷新第Y轴偏移量
	 * 
	 * @param newCursorPosition
	 */
	int getOffsetY(int newCursorPosition) {
		View v = lv.getChildAt(0);
		int y = v.getTop();
		View v1 = v.findViewById(R.id.tvTime);
		if (v1 != null) {
			if (v1.getVisibility() == View.VISIBLE) {
				MTalkMessage curItem = (MTalkMessage) mChatAdapter.getItem(newCursorPosition);
				MTalkMessage preItem = (MTalkMessage) mChatAdapter.getItem(newCursorPosition - 1);// 前一个
				if (curItem != null || preItem != null) {
					boolean isShowTime = DateUtil.getChatTimeVisible(curItem.getTime(), preItem.getTime(), 10);
					if (!isShowTime) {
						LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) v1.getLayoutParams();
						y += v1.getHeight() + param.topMargin + param.bottomMargin;
					}
				}
			}
		}
		return y;
	}
 

	/**
	 * Closes keyboard and popups, then toggles the side list so unread rooms can be seen.
	 */
	public void unReadClick(View v) {
		HidePop();
		dashboard.toggle();
	}

	void setTouchListener() {
		// Recomputes isButtom only when scrolling stops; reFleshMsg uses it to decide whether to
		// show the jump-to-bottom bar for an incoming message.
		lv.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					if (lv.getLastVisiblePosition() == lv.getCount() - 1) {
						isButtom = true;
						layButtom.setVisibility(View.GONE);
					} else {
						isButtom = false;
					}
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});

		// Touching the chat list closes the keyboard and popups; returning false lets the list
		// still scroll.
		lv.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
					HidePop();
				}
				return false;
			}
		});
		// Tapping the field closes the emoji and panel popups so the keyboard can take their
		// place; false lets the field handle the touch normally.
		etMessage.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (popupWindow.isShowing()) {
						popupWindow.dismiss();
					}
					if (panelPop.isShowing()) {
						panelPop.dismiss();
					}
					etMessage.requestFocus();
				}
				return false;
			}
		});

		etMessage.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				layInput.setEnabled(hasFocus);
			}
		});
		etMessage.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			// Non-blank text shows the send button in place of the more-functions button, and
			// blank text swaps them back.
			@Override
			public void afterTextChanged(Editable s) {
				if (s.toString().trim().length() > 0) {
					btnSend.setVisibility(View.VISIBLE);
					btnTypeSelect.setVisibility(View.GONE);
				} else {
					btnSend.setVisibility(View.GONE);
					btnTypeSelect.setVisibility(View.VISIBLE);
				}
			}
		});

		// The recorder button does not consume touches here, so the press can reach the activity's
		// onTouchEvent, which runs the recording gesture.
		btnRecorder.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
	}

	/**
	 * 向聊天中添加一条消息
	 */
	public void reFleshMsg(MTalkMessage msg) {
		// Searches from the newest message backwards for the same msgid; the loop stops at index
		// -1.
		if (msg != null && listMsgs.size() > 0) {
			boolean isIn = false;
			for (int i = listMsgs.size() - 1; i < listMsgs.size() && i != -1; i--) {
				String msgid = listMsgs.get(i).getMsgid();
				if (msgid != null && msgid.equals(msg.getMsgid())) {
					isIn = true;
					boolean uploadSuccess = listMsgs.get(i).isUploadSuccess();
					// An unconfirmed local copy is replaced by the incoming message; an entry
					// already marked uploaded is left alone, so duplicate echoes are ignored.
					if (!uploadSuccess) {
						// 发送成功之后服务器端会提供一次返回,吧服务器返回的消息列表修改过来
						listMsgs.set(i, msg);
						mChatAdapter.notifyDataSetChanged();
					}
					break;
				}
			}
			// A message with a new msgid is appended, and the jump-to-bottom bar appears when the
			// user has scrolled away from the end.
			if (!isIn) {
				addMsg(msg);
				if (!isButtom) {
					layButtom.setVisibility(View.VISIBLE);
				}
			}
		} else {
			addMsg(msg);
		}

	}

	/**
	 * Clears the side list and sets isFirstIn so the connect-success callback reloads customers
	 * from page 1.
	 */
	public void reConnectSocket(View v) {
		isFirstIn = true;
		listLeftData.clear();
		mLeftAdapter.notifyDataSetChanged();
		bindService();
	}

	/**
	 * Connects only when not already connected; a failure is printed and left for the disconnect
	 * callback to retry.
	 */
	void bindService() {
		if (!getConn()) {
			try {
				talkSocketClient = ClientTalker.getInstance(getApplicationContext(), false);
				talkSocketClient.connect();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	void showInfo(String msg) {
		btnShowInfo.setText(msg);
		btnShowInfo.setVisibility(View.VISIBLE);
	}

	void hideInfo() {
		btnShowInfo.setVisibility(View.GONE);
	}

	/**
	 * Pulling down asks for the next, older history page, which the history handler prepends.
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		MsgPagerNum++;
		ackHistory();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layButtom:
			TurnButtom();
			break;
		case R.id.btnMode:
			Mode();
			break;
		case R.id.face_btn:
			Face();
			break;
		case R.id.btnTypeSelect:
			TypeSelect();
			break;
		case R.id.send_btn:
			Send();
			break;
		case R.id.showInfo:
			bindService();
			break;
		case R.id.tvQuit:
			quit();
			break;
		case R.id.tvHelp:
			helpClick();
			break;
		}
	}

	/**
	 * 点击到底部
	 */
	static final int TURN_BOTTOM = 215;
	/**
	 * 锁定
	 */
	public static final int LOCK = 3311726;
	/**
	 * 解锁
	 */
	public static final int UNLOCK = 3311727;
	/**
	 * UPLOAD_FAILE is one of the failure codes handled in upLoadRecord's handler.
	 */
	static final int UPLOAD_OVER_TIME = 15, UPLOAD_FAILE = 125486;

	/**
	 * Switches between text and voice input after closing keyboard and popups; voice input needs
	 * the external storage directory to exist.
	 */
	public void Mode() {
		if (!Environment.getExternalStorageDirectory().exists()) {
			DialogView.toastShow(getApplicationContext(), "您的手机没有SD卡,无法使用语音");
		} else {
			if (isShowKeyBoard) {
				imm.hideSoftInputFromWindow(etMessage.getWindowToken(), 0);
			}
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			if (panelPop.isShowing()) {
				panelPop.dismiss();
			}
			// In voice mode the text row is hidden and the more-functions button is forced visible
			// in place of send.
			if (isText) {
				isText = false;
				btnMode.setImageDrawable(getResources().getDrawable(R.drawable.chatting_setmode_keyboard_btn));
				btnRecorder.setVisibility(View.VISIBLE);
				if (btnTypeSelect.getVisibility() == View.GONE) {
					btnTypeSelect.setVisibility(View.VISIBLE);
					btnSend.setVisibility(View.GONE);
				}
				layInput.setVisibility(View.GONE);
			} else {
				isText = true;
				btnMode.setImageDrawable(getResources().getDrawable(R.drawable.chatting_setmode_voice_btn));
				btnRecorder.setVisibility(View.GONE);
				layInput.setVisibility(View.VISIBLE);
				// Back in text mode, send returns only when the field still holds non-blank text.
				if (etMessage.getText().toString().trim().length() > 0) {
					btnTypeSelect.setVisibility(View.GONE);
					btnSend.setVisibility(View.VISIBLE);
				}
				etMessage.requestFocus();
			}
		}
	}

	public void clearTop() {
		// Past 100 messages the oldest 40 are dropped, e.g. 101 leaves 61; the adapter is not
		// notified here.
		if (listMsgs.size() > 100) {
			for (int i = 0; i < 40; i++) {
				listMsgs.remove(0);
			}
		}
	}

	/**
	 * Closes the keyboard only when the layout listener saw it open, then dismisses whichever
	 * popups are showing.
	 */
	void HidePop() {
		if (isShowKeyBoard) {
			imm.hideSoftInputFromWindow(etMessage.getWindowToken(), 0);
		}
		if (popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
		if (panelPop.isShowing()) {
			panelPop.dismiss();
		}
	}

	public void TurnButtom() {
		// Scrolling goes through the handler, so it runs after work already queued on it.
		handler.sendEmptyMessage(TURN_BOTTOM);
	}

	/**
	 * Toggles the emoji popup at keyboard height. The placeholder below the input is shown only
	 * when the keyboard is hidden, so the popup does not overlap the input bar.
	 */
	public void Face() {
		if (!popupWindow.isShowing()) {
			btnFace.setImageDrawable(getResources().getDrawable(R.drawable.chatting_biaoqing_btn_enable));
			popupWindow.setHeight(softHeight);
			if (isShowKeyBoard) {
				faceLinearLayout.setVisibility(View.GONE);
			} else {
				faceLinearLayout.setVisibility(View.VISIBLE);
			}
			popupWindow.showAtLocation(activityRoot, Gravity.BOTTOM, 0, 0);
		} else {
			popupWindow.dismiss();
		}
		TurnButtom();
	}

	/**
	 * Toggles the more-functions popup, closing the emoji popup first and switching back to text
	 * mode if voice mode was on.
	 */
	public void TypeSelect() {
		if (popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
		if (!panelPop.isShowing()) {
			if (!isText) {
				Mode();
			}
			panelPop.setHeight(softHeight);
			if (isShowKeyBoard) {
				faceLinearLayout.setVisibility(View.GONE);
			} else {
				faceLinearLayout.setVisibility(View.VISIBLE);
			}
			panelPop.showAtLocation(activityRoot, Gravity.BOTTOM, 0, 0);
		} else {
			panelPop.dismiss();
		}
		TurnButtom();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back first closes an open keyboard or popup; returning false stops the key from being
		// dispatched further.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (isShowKeyBoard || popupWindow.isShowing() || panelPop.isShowing()) {
				HidePop();
				return false;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back with nothing open shows the side list instead of closing the screen; the quit label
		// is the way out.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (!dashboard.isLeftShowing()) {
				dashboard.toggle();
			}
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Voice-mode gesture: press on the recorder button to start, slide above mCancelHeight to
		// show the cancel hint, release to cancel or send.
		if (!isText) {
			int[] location = new int[2];
			btnRecorder.getLocationInWindow(location); // 获取在当前窗口内的绝对坐标，含虚拟按键的偏移量
			int btnRcX = location[0];
			int btnRcY = location[1];
			btnRecordWidth = btnRecorder.getWidth();
			if (event.getAction() == MotionEvent.ACTION_DOWN && flag == 1) {
				// 开始录音
				// y坐标不小于录音键的y位置
				// x坐标在录音键左边界
				// x坐标在录音键右边界
				if (event.getY() >= btnRcY && event.getX() >= btnRcX && event.getX() <= (btnRcX + btnRecordWidth)) {
					btnRecorder.setText("松开 结束");
					btnRecorder.setBackgroundResource(R.drawable.voice_rcd_btn_pressed);
					layRcd.setVisibility(View.VISIBLE);
					layLoading.setVisibility(View.VISIBLE);
					layHint.setVisibility(View.GONE);
					layTooshort.setVisibility(View.GONE);
					// The loading view changes to the level hint after 300 ms unless the too-short
					// hint has taken over by then.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (!isShort) {
								layLoading.setVisibility(View.GONE);
								layHint.setVisibility(View.VISIBLE);
							}
						}
					}, 300);

					layHintAnim.setVisibility(View.VISIBLE);
					layHintCancel.setVisibility(View.GONE);
					voiceName = UuidUtil.getUUID();
					start(voiceName);
					startVoiceT = System.currentTimeMillis();
					flag = 2;
				}
			} else if (event.getAction() == MotionEvent.ACTION_UP && flag == 2) {// 松开结束
				final String recorderFilePath = FilePathUtils.getRecorderFilePath(voiceName);
				stop();
				// A release above the cancel line stops recording and deletes the file without
				// sending.
				if (event.getY() <= mCancelHeight) {// 松开手指
					layRcd.setVisibility(View.GONE);
					flag = 1;
					File file = new File(recorderFilePath);
					if (file.exists()) {
						file.delete();
					}
				} else {// 松开结束
					endVoiceT = System.currentTimeMillis();
					flag = 1;
					// Whole seconds are used, so a 999 ms recording counts as 0 and is rejected as
					// too short.
					int time = (int) ((endVoiceT - startVoiceT) / 1000);
					if (time < 1) {
						isShort = true;
						layHintAnim.setVisibility(View.GONE);
						layHint.setVisibility(View.GONE);
						layLoading.setVisibility(View.GONE);
						layTooshort.setVisibility(View.VISIBLE);
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {

								layTooshort.setVisibility(View.GONE);
								layRcd.setVisibility(View.GONE);
								isShort = false;
								btnRecorder.setText("按住 说话");
								btnRecorder.setBackgroundResource(R.drawable.voice_rcd_btn_nor);

							}
						}, 500);
						return false;
					} else {
						final int timeFinal = time;
						// The file check waits 300 ms after stopping; a file reported below 500 by
						// FileHelpUtil is rejected like a too-short recording.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								layHintAnim.setVisibility(View.GONE);
								if (FileHelpUtil.getFileOrFilesSize(recorderFilePath, 1) < 500.0) {
									// 录音文件太小
									isShort = true;
									layHintAnim.setVisibility(View.GONE);
									layHint.setVisibility(View.GONE);
									layLoading.setVisibility(View.GONE);
									layTooshort.setVisibility(View.VISIBLE);
									handler.postDelayed(new Runnable() {
										@Override
										public void run() {

											layTooshort.setVisibility(View.GONE);
											layRcd.setVisibility(View.GONE);
											isShort = false;
											btnRecorder.setText("按住 说话");
											btnRecorder.setBackgroundResource(R.drawable.voice_rcd_btn_nor);

										}
									}, 500);
								} else {
									// 真正录完了
									final MTalkMessage chat = new MTalkMessage();
									chat.setUser_name(AccountUtil.getUser().getNumber());
									chat.setAction("message_voice");
									chat.setShowLoading(true);
									chat.setRoomid(nowTab.getRoomid());
									// The voice message body is JSON with the file name and length
									// in seconds; upLoadRecord later adds the uploaded URL before
									// sending.
									JSONObject json = new JSONObject();
									json.put("voice_name", voiceName);
									json.put("voice_length", timeFinal);
									chat.setMsgid(UuidUtil.getUUID());
									chat.setMsg(json.toJSONString());
									addMsg(chat);
									etMessage.setText("");
									layRcd.setVisibility(View.GONE);

									// The upload starts 400 ms after the message is shown, and the
									// spinner is cleared after 15 s if the same room is still
									// open.
									new Handler().postDelayed(new Runnable() {
										@Override
										public void run() {
											upLoadRecord(chat, true);
										}
									}, 400);
									new Handler().postDelayed(new Runnable() {
										@Override
										public void run() {
											if (nowTab.getRoomid().equals(chat.getRoomid())) {
												chat.setShowLoading(false);
												reFleshMsg(chat);
											}
										}
									}, 15000);
								}
							}
						}, 300);

					}
				}
			}
			// Sliding above the line switches to the cancel hint and text, and sliding back
			// restores the recording hint; any release resets the button.
			if (event.getAction() == MotionEvent.ACTION_MOVE && event.getY() < mCancelHeight) {
				// 取消发送
				layHintAnim.setVisibility(View.GONE);
				layHintCancel.setVisibility(View.VISIBLE);
				btnRecorder.setText("松开手指,取消发送");
			} else if (event.getAction() == MotionEvent.ACTION_MOVE && event.getY() >= mCancelHeight) {
				layHintAnim.setVisibility(View.VISIBLE);
				layHintCancel.setVisibility(View.GONE);
				btnRecorder.setText("松开 结束");
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				btnRecorder.setText("按住 说话");
				btnRecorder.setBackgroundResource(R.drawable.voice_rcd_btn_nor);
			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Uploads the voice file on a new thread that prepares its own Looper, so the PostHandler
	 * callbacks run on that thread. Each outcome quits the looper, which ends the thread.
	 */
	void upLoadRecord(final MTalkMessage chat, final boolean isFirst) {
		new Thread() {
			@Override
			public void run() {
				try {
					Looper.prepare();
					final Looper looper = Looper.myLooper();
					String apiUrl = Constant.PATH_UPLOAD_FILE_URL
							+ SignKeyHelp.createSign(new ArrayList<String>(), AccountUtil.getUser().getSignKeyGF());
					FilePostUtil.doPost(new PostHandler(ClientServiceActivity.this) {
						@Override
						public void handleMessage(Message msg) {
							switch (msg.what) {
							case FilePostUtil.UPDATE_SUCCESS:
								// 上传完成
								JSONObject json = JSON.parseObject(msg.obj.toString());
								// On success the URL is added to the message JSON and the message
								// is sent. A reply without a URL, an error or a failure retries
								// once when isFirst is true; the retry passes false.
								if (json.containsKey("url")) {
									String url = json.getString("url");
									final SocketMessage socketMessage = new SocketMessage();
									JSONObject messageJson = chat.getJsMessage();
									messageJson.put("voice_url", url);
									chat.setMsg(messageJson.toJSONString());
									socketMessage.setMessage(chat.toMessage());
									socketMessage.setMyTalkId(AccountUtil.getUser().getTalkUUID());
									socketMessage.setType("csmsg_Message");
									talkSocketClient.send(socketMessage);
								} else {
									if (isFirst) {
										upLoadRecord(chat, false);
									}
								}
								looper.quit();
								break;
							case FilePostUtil.UPDATE_ERROR:
								// 上传出错
								if (isFirst) {
									upLoadRecord(chat, false);
								}
								looper.quit();
								break;
							case UPLOAD_FAILE:
								if (isFirst) {
									upLoadRecord(chat, false);
								}
								looper.quit();
								break;
							}
						}

						@Override
						public void setPostDataSize(long dataSize) {
						}

						@Override
						public void postStatusReport(long trasferedSize) {

						}
					}, apiUrl, FilePathUtils.getRecorderFilePath(chat.getVoiceName()));
					Looper.loop();
				} catch (Exception e) {
					// An exception on the first attempt also triggers the single retry.
					if (isFirst) {
						upLoadRecord(chat, false);
					}
				}
			}
		}.start();
	}
}

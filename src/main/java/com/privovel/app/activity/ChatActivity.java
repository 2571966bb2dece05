/*
 * Runs a one-to-one chat screen. It reads the contact number from the launching intent, loads that
 * contact's profile and its stored history in pages on a worker thread, and keeps a socket client
 * connected while the screen is in the foreground. Outgoing text, images, locations, name cards,
 * shares and voice clips go into the shared in-memory list at once, marked as sending, and are
 * then pushed through the socket; a timeout task resets them if no echo refreshes them first.
 * Broadcasts, worker results and adapter callbacks all pass through one weakly held Handler, whose
 * message codes drive list updates, menus and resends on the main thread. Draft text is saved on
 * pause and on back, and restored in init.
 */
package com.privovel.app.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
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
import com.privovel.app.activity.login.AppFirstActivity;
import com.privovel.app.adapter.FacePageAdeapter;
import com.privovel.app.adapter.MessageAdapter;
import com.privovel.app.adapter.PanelAdapter;
import com.privovel.app.enums.MessageType;
import com.privovel.app.fragment.MessageCenterFragment;
import com.privovel.app.handler.PostHandler;
import com.privovel.app.handler.RecorderHandler;
import com.privovel.app.help.FaceHelp;
import com.privovel.app.help.PanelHelp;
import com.privovel.app.help.SharedPreferencesHelp;
import com.privovel.app.httpApi.ContactHttpApi;
import com.privovel.app.interfaces.ICustomMenuButton;
import com.privovel.app.interfaces.IFaceListener;
import com.privovel.app.interfaces.IPanelListener;
import com.privovel.app.interfaces.OnDialogClickListener;
import com.privovel.app.model.ContactBaseBean;
import com.privovel.app.model.PanelItem;
import com.privovel.app.model.ShareLocationModle;
import com.privovel.app.model.SocketMessage;
import com.privovel.app.model.TalkMessageItem;
import com.privovel.app.model.UploadResult;
import com.privovel.app.model.help.ContactDBHelper;
import com.privovel.app.model.help.MessageDbHelp;
import com.privovel.app.receiver.MessageReceiver;
import com.privovel.app.socket.ClientTalker;
import com.privovel.app.util.AccountUtil;
import com.privovel.app.util.CustomMenuUtil;
import com.privovel.app.util.DateUtil;
import com.privovel.app.util.DensityUtil;
import com.privovel.app.util.ExpressionUtil;
import com.privovel.app.util.FileHelpUtil;
import com.privovel.app.util.FilePathUtils;
import com.privovel.app.util.FilePostUtil;
import com.privovel.app.util.GifCache;
import com.privovel.app.util.JSBridgeUtil;
import com.privovel.app.util.SignKeyHelp;
import com.privovel.app.util.StringUtil;
import com.privovel.app.util.UuidUtil;
import com.privovel.app.view.CirclePageIndicator;
import com.privovel.app.view.Dashboard_close;
import com.privovel.app.view.JazzyViewPager;
import com.privovel.app.view.MyContextMenu;
import com.privovel.app.view.dialog.DialogView;
import com.privovel.app.view.refleshview.PullToRefreshBase;
import com.privovel.app.view.refleshview.PullToRefreshListView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * Serves as the pull-to-refresh listener that loads older history, and as the listener for clicks
 * in the emoji grid and the attachment grid.
 */
public class ChatActivity extends BasicFinalActivity implements PullToRefreshBase.OnRefreshListener<ListView>, IFaceListener, IPanelListener {
	/**
	 * Handler message codes. SHARE, COPY, RELAY and DELETE are attached to long-press menu entries
	 * and come back with the clicked list index in arg1. SEND_SHARE is posted after the first
	 * history page loads and after each successful connect.
	 */
	public final static int SHARE = 415001;	
	public final static int SEND_SHARE = 411010;	
	public final static int DELETE = 411009;
	public final static int COPY = 411508;
	public final static int RELAY = 411509;

	/**
	 * Milliseconds between amplitude samples while recording; the poll task reposts itself at this
	 * rate until stop removes it.
	 */
	private static final int POLL_INTERVAL = 300;
	/**
	 * A message code that the upload handler treats like an upload error, so it also triggers the
	 * single retry.
	 */
	private static final int UPLOAD_FAILE = 125486;
	/**
	 * Seconds before MyRun clears a sent message's sending flag. Image batches use a third of it,
	 * so 15 gives 5000 ms per image.
	 */
	private static final int UPLOAD_OVER_TIME = 15;	
	/**
	 * Handler code that selects the last row and hides the jump-to-bottom bar.
	 */
	private static final int TURN_BOTTOM = 215;

	/**
	 * Last measured soft keyboard height in pixels. init loads it from preferences and the layout
	 * listener updates it; both popups are sized to it so they fill the keyboard area.
	 */
	int softHeight;
	/**
	 * True while the too-short hint is shown, so the 300 ms task that swaps the loading view for
	 * the level hint does not overwrite it.
	 */
	private boolean isShortRecorder; 

	@ViewInject(id = R.id.showInfo)
	Button btnInfo;
	@ViewInject(id = R.id.layFoot)
	LinearLayout layFoot;	//底部输入框
	@ViewInject(id = R.id.layInput)
	LinearLayout layInput;
	/**
	 * The click attribute names TurnButtom as the tap handler for the jump-to-bottom bar, so that
	 * method must stay public with a View parameter.
	 */
	@ViewInject(click = "TurnButtom", id = R.id.layButtom)
	LinearLayout layButtom;
	@ViewInject(id = R.id.layLoading)
	LinearLayout layLoading;
	@ViewInject(id = R.id.layRcd)
	LinearLayout layRcd; 
	@ViewInject(id = R.id.layHintCancel)
	RelativeLayout layHintCancel;
	@ViewInject(id = R.id.layHintAnim)
	RelativeLayout layHintAnim;
	@ViewInject(id = R.id.layTooshort)
	LinearLayout layTooshort;
	@ViewInject(id = R.id.layHint)
	FrameLayout layHint;
	@ViewInject(id = R.id.imgHintAnim)
	ImageView imgHintAnim;
	@ViewInject(id = R.id.activityRoot)
	RelativeLayout activityRoot;
	@ViewInject(id = R.id.btnRecorder)
	TextView btnRecorder;
	@ViewInject(id = R.id.msg_et)	//聊天输入框
	EditText etMessage;
	@ViewInject(click = "Mode", id = R.id.btnMode)
	ImageButton btnMode;
	@ViewInject(click = "Send", id = R.id.send_btn)
	Button btnSend;
	@ViewInject(click = "Face", id = R.id.face_btn)
	ImageButton btnFace;
	@ViewInject(click = "TypeSelect", id = R.id.btnTypeSelect)
	ImageButton btnTypeSelect;
	@ViewInject(id = R.id.msg_listView)
	PullToRefreshListView layListView;
	/**
	 * Socket client for the current session. onPause and the disconnect callback set it to null,
	 * and bindTalker recreates it. Every send checks it for null; while it is null the send is
	 * skipped and only the timeout task clears the sending flag.
	 */
	ClientTalker talkSocketClient;	
	ICustomMenuButton returnBtn;

	/**
	 * Samples the recorder amplitude, shows the matching level image and reschedules itself. start
	 * posts it first; stop and onDestroy remove it.
	 */
	private Runnable mPollTask = new Runnable() {	//语音录制
		@Override
		public void run() {
			int amp = RecorderHandler.getInstance().getAmplitude();
			updateDisplay(amp);
			handler.postDelayed(mPollTask, POLL_INTERVAL);
		}
	};

	/**
	 * UUID-based name of the clip being recorded. It also becomes the message body, so
	 * upLoadRecord can rebuild the file path from it.
	 */
	private String voiceName;
	/**
	 * Press and release times. Their difference in whole seconds becomes the clip length, so 1999
	 * ms gives 1 and 999 ms gives 0, which counts as too short.
	 */
	private long startVoiceT, endVoiceT;	//语音录制使用
	/**
	 * Holds the activity weakly, so messages queued by worker threads after the screen is gone
	 * find a null reference and do nothing.
	 */
	private MyHandler handler = new MyHandler(this);
	ListView lv;

	private ContactBaseBean user;	//用户信息
	/**
	 * Message list backing the adapter. The newest entries are at the end, and older pages are
	 * inserted at index 0.
	 */
	List<TalkMessageItem> list;	//聊天消息列表
	/**
	 * Format for the local welcome row; %s receives the contact's display name.
	 */
	String welcomeForm = "你已添加了%s,你们现在可以对话啦！";

	private int screenWidth;

	/** 表情包窗口 */
	private PopupWindow popupWindow;
	private PopupWindow panelPop;	//面板选择窗口
	/** 输入法管理器 */
	private InputMethodManager imm;

	/**
	 * Records whether the last row was visible when scrolling last settled; an incoming message
	 * reads it to decide on the jump-to-bottom bar.
	 */
	private boolean isButtom = true;	//是否在尾部
	/**
	 * isConing stops reConnectSocket from starting overlapping attempts. isConned gates the
	 * pending share, which is sent only after a connect has succeeded.
	 */
	private boolean isConing = false;	//是否在请求连接服务
	private boolean isConned = false;	//是否已连接服务
	/**
	 * Set once the first history page has been merged; the share send waits for this and for a
	 * live connection.
	 */
	private boolean isInitOk = false;	//是否已初始化数据完毕
	/**
	 * Makes sure the shared content from the launching intent is sent only once, even though
	 * SEND_SHARE is posted on every connect.
	 */
	private boolean isSendShareOk = false;
	/** 软键盘是否显示 */
	private boolean isShowKeyBoard;
	/**
	 * Set before opening a picker or forwarding screen. While it is set, onPause keeps the socket
	 * open and onResume skips reconnecting; onResume then clears it.
	 */
	private boolean isSocketKeep = false;	//打开选择联系人界面用以保持连接不断开
	private boolean isText = true;	//文字/语音模式
	/**
	 * Width used for the record-button hit test. It is measured once on first window focus. Until
	 * then it stays 0, and only a press at the button's exact left edge matches.
	 */
	private int btnRecordWidth = 0;	// 录音按钮宽度
	private int currentPage = 0;	//当前表情页
	private int currentPanelPage = 0;	//当前面板选择页
	/**
	 * Recording state: 1 is idle and accepts a press, 2 is recording and accepts a release. Cancel
	 * and finish both return it to 1.
	 */
	private int flag = 1;	//语音录制状态

	/**
	 * Appends a message once, checking its id against every entry with a non-null id. It then
	 * scrolls to the end and saves outgoing items. A list holding only the welcome placeholder is
	 * cleared first, so real traffic replaces that row.
	 */
	public void addMsg(TalkMessageItem msg) {
		if (list.size() == 1 && list.get(0).getMt().equals(MessageType.WelComeChatByCome.getType_())) {
			list.clear();
		}
		//消息太多时，去掉最早的40条
		if (list.size() > 100) {
			for (int i = 0; i < 40; i++) {
				list.remove(0);
			}
		}
		boolean isHasInList = false;
		// Walks from the newest entry back to index 0. The loop ends when i reaches -1, so an
		// empty list skips it.
		for (int i = list.size() - 1; i < list.size() && i != -1; i--) {
			String mid = list.get(i).getMid();
			if (mid != null && mid.equals(msg.getMid())) {
				isHasInList = true;
				break;
			}
		}
		if (!isHasInList) {
			list.add(msg);
			madapter.notifyDataSetChanged();
			TurnButtom(null);
			//save发送消息到数据库
			if (msg.getIc() == 0) {
				TalkMessageItem msgCopy = msg.clone();
				msgCopy.setIsl(0);
				//save消息到数据库
				long time = System.currentTimeMillis();
				msgCopy.setT("" + time);
				MessageDbHelp.getInstance().saveMsg(msgCopy);
			}
		}
	}

	/**
	 * Batch form of addMsg. It checks ids and saves items the same way, but refreshes the adapter
	 * and scrolls only when isLast is set, so a batch of nine images causes one redraw instead of
	 * nine. It does not remove the welcome placeholder.
	 */
	public void addMulMsg(TalkMessageItem msg, boolean isLast) {
		//消息太多时，去掉最早的40条
		if (list.size() > 100) {
			for (int i = 0; i < 40; i++) {
				list.remove(0);
			}
		}
		boolean isIn = false;
		for (int i = list.size() - 1; i < list.size() && i != -1; i--) {
			if (list.get(i).getMid().equals(msg.getMid())) {
				isIn = true;
				break;
			}
		}
		if (!isIn) {
			list.add(msg);
			//save发送消息到数据库
			if (msg.getIc() == 0) {
				TalkMessageItem msgCopy = msg.clone();
				msgCopy.setIsl(0);
				//save消息到数据库
				long time = System.currentTimeMillis();
				msgCopy.setT("" + time);
				MessageDbHelp.getInstance().saveMsg(msgCopy);
				if (isLast) {
					madapter.notifyDataSetChanged();
					TurnButtom(null);
				}
			}
			if (isLast) {
				madapter.notifyDataSetChanged();
				TurnButtom(null);
			}
		}
	}

	/**
	 * Gets the shared client instance and starts connecting. The result arrives later through the
	 * receiver's connect callbacks, which clear isConing. Exceptions are printed and not rethrown.
	 */
	private void bindTalker(){
		try {
			talkSocketClient = ClientTalker.getInstance(getApplicationContext(), false);
			talkSocketClient.connect();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private MessageAdapter  madapter;

	/** 检查草稿 */
	private void checkDraft() {
		if (!StringUtil.isEmpty(etMessage.getText().toString())) {
			TalkMessageItem chat = MessageDbHelp.getInstance().getDraftMsg(mNumber);
			if (chat == null) {
				chat = new TalkMessageItem(mNumber, StringUtil.replaceWrap(etMessage.getText().toString(), ""), MessageType.DraftChat.getType_());
				chat.setMid(UuidUtil.getUUID());
			} else {
				chat.setM(StringUtil.replaceWrap(etMessage.getText().toString(), ""));
			}
			//save消息到数据库
			long time = System.currentTimeMillis();
			chat.setT(String.valueOf(time));
			chat.setIsn(0);
			PrivovelApp.getInstance().saveToDB(chat);
			isHasDraft = true;
		} else {
			clearDraft();
		}
	}

	/** 清除草稿 */
	private void clearDraft() {
		if (isHasDraft) {
			//save消息到数据库
			TalkMessageItem msgDraft = MessageDbHelp.getInstance().getDraftMsg(mNumber);
			msgDraft.setM("");
			long time = System.currentTimeMillis();
			msgDraft.setT("" + time);
			PrivovelApp.getInstance().getDb().update(msgDraft);
		}
	}

	/** 删除草稿 */
	private void delDraft() {
		if (isHasDraft) {
			MessageDbHelp.getInstance().delDraft(mNumber);
			isHasDraft = false;
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		// While the keyboard or a popup is open, back only closes them. It returns false without
		// calling super, so onKeyDown never sees that press and the screen stays open. Otherwise
		// the draft is saved and the key is passed on.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (isShowKeyBoard || (popupWindow != null && popupWindow.isShowing()) || (panelPop != null && panelPop.isShowing())) {
				HidePop();
				return false;
			} else {
				checkDraft();
			}
		}
		return super.dispatchKeyEvent(event);
	}	
	/**
	 * Builds the attachment panel: one four-column grid page per eight panel items, so 10 items
	 * give ceil(1.25) = 2 pages, in a paging view with an indicator. The selected page is kept in
	 * currentPanelPage because panelClickedIndex needs it to turn a grid index into a list index.
	 */
	private void enablePanelPopUpView() {
		/** 获取 popUpView界面 */
		View popUpView = getLayoutInflater().inflate(R.layout.pop_face_view, null);
		JazzyViewPager faceViewPager = (JazzyViewPager) popUpView.findViewById(R.id.face_pager);
		List<View> lv = new ArrayList<View>();
		/** 实例化pageView 添加到处理器 adapter 绑定视图 **/
		double d = PanelHelp.getPanelMap().size() / 8.0;
		int pageSize = (int) Math.ceil(d);
		for (int i = 0; i < pageSize; i++) {
			lv.add(getPanelGridView(i));
		}
		/** 面板数据填充器 **/
		FacePageAdeapter adapter = new FacePageAdeapter(lv, faceViewPager);
		faceViewPager.setAdapter(adapter);
		/** 显示当前面板页 **/
		faceViewPager.setCurrentItem(currentPanelPage);
		faceViewPager.setTransitionEffect(FaceHelp.getInstance().mEffects[3]);

		CirclePageIndicator indicator = (CirclePageIndicator) popUpView.findViewById(R.id.indicator);
		indicator.setViewPager(faceViewPager);
		/** 刷新面板数据 */
		adapter.notifyDataSetChanged();
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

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
		/** 生成面板弹出窗口 */
		panelPop = new PopupWindow(popUpView, ViewGroup.LayoutParams.FILL_PARENT, softHeight, false);

	}
	/** 创建键盘默认表情面板 */
	private void enablePopUpView() {

		// FaceHelp builds the popup at the current keyboard height. Whenever the popup closes, by
		// any route, the face button returns to its normal icon.
		popupWindow = FaceHelp.getInstance().enablePopUpView(this, softHeight);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				btnFace.setImageDrawable(getResources().getDrawable(R.drawable.chatting_biaoqing_btn_normal));

			}
		});

	}

	/** 表情图标按钮 */
	public void Face(View v) {
		if (popupWindow == null) {
			enablePopUpView();
		}
		if (!popupWindow.isShowing()) {
			btnFace.setImageDrawable(getResources().getDrawable(R.drawable.chatting_biaoqing_btn_enable));
			popupWindow.setHeight(softHeight);
			if (isShowKeyBoard == false) {
				handler.post(new Runnable() {

					@Override
					public void run() {
						etMessage.requestFocus();
						imm.showSoftInput(etMessage, InputMethodManager.SHOW_FORCED);

					}
				});
			}

			popupWindow.showAtLocation(activityRoot, Gravity.BOTTOM, 0, 0);
		} else {
			if (panelPop != null && panelPop.isShowing() && popupWindow.isShowing()) {
				btnFace.setImageDrawable(getResources().getDrawable(R.drawable.chatting_biaoqing_btn_enable));
				panelPop.dismiss();
			} else {
				popupWindow.dismiss();
			}

		}

	}

	/**
	 * Clears the shared socket state and releases the recorder before finishing. It always sets
	 * result -1, which equals RESULT_OK, for the caller.
	 */
	@Override
	public void finish() {
		SocketConstant.clear();
		RecorderHandler.getInstance().release();
		setResult(-1);
		super.finish();
	}

	/**
	 * Computes the top offset that keeps the user's place after older messages are prepended. It
	 * starts from the first visible row's top. If that row shows a time header, and DateUtil,
	 * given threshold 10, says the header is not needed next to the row before it, the header
	 * height and margins are added. For example, top -20 plus a 40 px header with margins 5 and 5
	 * gives 30.
	 */
	private int getOffsetY(int newCursorPosition) {
		View firstVisibleItem = lv.getChildAt(0);
		int y = firstVisibleItem.getTop();
		View timeView = firstVisibleItem.findViewById(R.id.tvTime);
		if (timeView != null && timeView.getVisibility() == View.VISIBLE) {
			TalkMessageItem curItem = (TalkMessageItem) madapter.getItem(newCursorPosition);
			TalkMessageItem preItem = (TalkMessageItem) madapter.getItem(newCursorPosition - 1);
			if (curItem != null || preItem != null) {
				boolean isShowTime = DateUtil.getChatTimeVisible(curItem.getTime(), preItem.getTime(), 10);
				if (isShowTime == false) {
					LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) timeView.getLayoutParams();
					y += timeView.getHeight() + param.topMargin + param.bottomMargin;
				}
			}
		}
		return y;
	}
	/** 初始化面板选择面板 选择照片，通讯录 */
	private View getPanelGridView(int i) {
		GridView gv = new GridView(this);
		gv.setNumColumns(4);
		gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gv.setBackgroundColor(Color.TRANSPARENT);
		gv.setCacheColorHint(Color.TRANSPARENT);
		gv.setHorizontalSpacing(25);
		gv.setVerticalSpacing(15);
		gv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		gv.setPadding(30, 35, 30, 20);
		gv.setGravity(Gravity.CENTER);
		gv.setAdapter(new PanelAdapter(this, i, this, screenWidth));
		return gv;
	}

	/**
	 * Receives socket broadcasts. After a drop while the app is in the foreground, it reconnects
	 * automatically up to three times and then shows a retry banner. A successful connect restores
	 * the budget of three.
	 */
	MessageReceiver msgR = new MessageReceiver() {
		int autoConnNum = 3;
		@Override
		public void onConnectDisconnect(Intent intent) {
			if (!isFinishing()) {
				isConing = false;
				isConned = false;
				// When the app is in the background nothing reconnects here; onResume reconnects
				// instead.
				if (!SocketConstant.isBackground()) {
					talkSocketClient = null;
					if (autoConnNum == 0) {
						showInfo("网络连接失败,点击重新连接");
					} else {
						autoConnNum -= 1;
						reConnectSocket(null);
					}
				}
			}
		}
		@Override
		public void onConnectSuccess(Intent intent) {
			autoConnNum = 3;
			isConing = false;
			isConned = true;
			// 只在连接成功的时候发送
			handler.sendEmptyMessage(SEND_SHARE);
			hideInfo();
			if (sendMulImg) {
				sendMulImg = false;
				sendMulImages();
			}
		}
		@Override
		public void onReceiveMessage(TalkMessageItem talkMessageItem) {
			// Received items are forwarded to the handler as code 3654. There they are filtered by
			// contact and direction before the list is touched.
			Message handlerMsg = handler.obtainMessage(3654);
			handlerMsg.obj = talkMessageItem;
			handler.sendMessage(handlerMsg);
		}

	};

	/**
	 * Looks up the contact in the local table, falling back to a default entry. If the contact is
	 * not stored for the current account, the input bar is hidden and the server is asked. The bar
	 * reappears only if the reply says the two are friends; in that case the talk id is copied and
	 * the contact is stored. The title update is queued as 3659 whatever the request outcome.
	 */
	private void getUserInfo(String un, Handler handler) {
		user = ContactDBHelper.getInstance()._getContact(AccountUtil.getUser().getNumber(), un, "USER");		
		if (user == null) {
			user = ContactDBHelper.getInstance().getDefaultUser(un);
		}
		if (!ContactDBHelper.getInstance().findContacter(mNumber, AccountUtil.getUser().getNumber())) {
			layFoot.setVisibility(View.GONE);
			DialogView.loadingShow(this, "正在加载用户信息...");

			ContactHttpApi.getContactInfo(mNumber, new AjaxCallBack<String>() {
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					if (!isFinishing()) {
						DialogView.loadingHide();
						DialogView.toastShow(getApplicationContext(), "请求失败了,请检查网络");
					}
				}

				@Override
				public void onSuccess(String result) {	
					if (!isFinishing()) {
						DialogView.loadingHide();
						JSONObject j = JSONObject.parseObject(result);
						// The reply's success flag is checked first; only then is user_detail read
						// for the friend flag and the contact fields.
						if (!j.getBoolean("success")) {
							DialogView.toastShow(getApplicationContext(), "加载失败");
						} else {
							boolean currentUser_isFriend= JSON.parseObject(j.get("user_detail").toString()).getBoolean("isFriend");
							ContactBaseBean contactUser = JSONObject.parseObject(j.get("user_detail").toString(), ContactBaseBean.class);
							if (currentUser_isFriend) {
								layFoot.setVisibility(View.VISIBLE);
								user.setUserTalkid(contactUser.getUserTalkid());
								ContactDBHelper.getInstance()._addContact(AccountUtil.getUser().getNumber(),
										"USER", contactUser);

							} else {
								DialogView.toastShow(getApplicationContext(), "您不是对方好友，不能与对方聊天。");
							}
						}

					}

				}
			});
		}
		// 加载显示用户名
		returnBtn.setText(user.getUserName());
		Message handlerMsg = handler.obtainMessage(3659);
		handlerMsg.sendToTarget();

	}

	private void hideInfo() {
		btnInfo.setVisibility(View.GONE);
	}

	/**
	 * Hides the keyboard and closes both popups. Used on list touches, on back, and before opening
	 * a picker.
	 */
	private void HidePop() {

		if (isShowKeyBoard == true) {
			imm.hideSoftInputFromWindow(etMessage.getWindowToken(), 0);
		}
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
		if (panelPop != null && panelPop.isShowing()) {
			panelPop.dismiss();
		}

	}

	/**
	 * Sets up everything that needs the contact: the profile, optional welcome rows, the adapter
	 * over the shared list, the list and input listeners, and the saved draft. The first history
	 * page is loaded last because its result is applied to the adapter created here.
	 */
	public void init() {
		// 获取软键盘的高度
		softHeight = SharedPreferencesHelp.getInstance().getSoftInputHeight();
		layInput.setEnabled(false);
		// 得到输入法管理器
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		getUserInfo(mNumber, handler);
		// The list is created before the adapter. Welcome rows added to it are cleared by the
		// first history page only when that page is non-empty.
		list = new ArrayList<TalkMessageItem>();
		// 显示添加好友的欢迎消息
		long welcomeTime = getIntent().getLongExtra("addFriendTime", 0);
		if (welcomeTime != 0) {
			TalkMessageItem welItem = new TalkMessageItem(mNumber, String.format(welcomeForm, user.getUserName()));
			welItem.setMt(MessageType.WelComeChatByCome.getType_());
			welItem.setT(String.valueOf(welcomeTime));
			welItem.setIc(1);
			welItem.setMid(UuidUtil.getUUID());
			list.add(welItem);
		}

		// The same applies to welcomeTimeBySelf with the self-initiated welcome type; both rows
		// appear when both extras are set.
		long welcomeTimeBySelf = getIntent().getLongExtra("welcomeTimeBySelf", 0);
		if (welcomeTimeBySelf != 0) {
			TalkMessageItem welItem = new TalkMessageItem(mNumber, String.format(welcomeForm, user.getUserName()));
			welItem.setMt(MessageType.WelComeChatBySelf.getType_());
			welItem.setT(String.valueOf(welcomeTimeBySelf));
			welItem.setIc(1);
			welItem.setMid(UuidUtil.getUUID());
			list.add(welItem);
		}
		lv = layListView.getRefreshableView();
		madapter = new MessageAdapter(list, user, handler, this);
		lv.setAdapter(madapter);
		initMsgData();
		layListView.setOnRefreshListener(this);
		lv.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case SCROLL_STATE_IDLE:
					// Once scrolling stops on the last row, the jump-to-bottom bar is hidden;
					// stopping anywhere else only clears isButtom.
					if (lv.getLastVisiblePosition() == lv.getCount() - 1) {
						isButtom = true;
						layButtom.setVisibility(View.GONE);
					} else {
						isButtom = false;
					}
					break;

				}
			}
		});

		lv.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent e) {
				// Down and move events pause GIF playback through a static flag and close the
				// popups. Any other action resumes playback one second later, so GIFs do not
				// animate while the list is being dragged.
				if (e.getAction() == MotionEvent.ACTION_DOWN || e.getAction() == MotionEvent.ACTION_MOVE) {

					GifCache.stopGif = true;
					HidePop();
				} else {
					handler.postDelayed(new Runnable() {
						public void run() {
							GifCache.stopGif = false;

						}
					}, 1000);
				}
				// Returns false so the list still handles scrolling.
				return false;
			}
		});
		lv.setRecyclerListener(new AbsListView.RecyclerListener() {

			@Override
			public void onMovedToScrapHeap(View view) {
				// Only normal text rows are reset when moved to the scrap heap. Both chat views
				// have their text emptied and stopSelf called; other holder types are left alone.
				if (view.getTag() instanceof MessageAdapter.ViewHolderNormal) {
					MessageAdapter.ViewHolderNormal viewHolderNormal = (MessageAdapter.ViewHolderNormal) view.getTag();
					viewHolderNormal.tvChatLeft.setText("");
					viewHolderNormal.tvChatLeft.stopSelf();
					viewHolderNormal.tvChatRight.setText("");
					viewHolderNormal.tvChatRight.stopSelf();
				}
			}
		});
		etMessage.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Whitespace-only input counts as empty. The send button shows only when trimmed
				// text exists; otherwise the attachment button takes its place.
				if (s.toString().trim().length() > 0) {
					btnSend.setVisibility(View.VISIBLE);
					btnTypeSelect.setVisibility(View.GONE);
				} else {
					btnSend.setVisibility(View.GONE);
					btnTypeSelect.setVisibility(View.VISIBLE);
				}
			}
		});
		etMessage.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touching the field closes either popup so the keyboard can take their place.
				// Returning false keeps normal cursor handling.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (popupWindow != null && popupWindow.isShowing()) {
						popupWindow.dismiss();
					}
					if (panelPop != null && panelPop.isShowing()) {
						panelPop.dismiss();
					}
					etMessage.requestFocus();
				}

				return false;
			}
		});
		etMessage.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				layInput.setEnabled(hasFocus ? true : false);

			}
		});
		// Does not consume the touch. Recording is handled in the activity's onTouchEvent using
		// the button's window position.
		btnRecorder.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent e) {
				return false;
			}
		});
		// A stored non-empty draft is restored with emoji spans, the cursor at its end, and the
		// keyboard requested. Otherwise focus moves to the footer so the keyboard stays closed.
		TalkMessageItem draftItem = MessageDbHelp.getInstance().getDraftMsg(mNumber);
		if (draftItem != null && !StringUtil.isEmpty(draftItem.getM())) {
			isHasDraft = true;
			layInput.setEnabled(true);
			SpannableString cs = (SpannableString) ExpressionUtil.convertChatString(getApplicationContext(),
					StringUtil.replaceWrap(draftItem.getM(), ""));
			etMessage.setText(cs);
			etMessage.requestFocus();
			etMessage.setSelection(cs.length());
			imm.showSoftInput(etMessage, InputMethodManager.SHOW_FORCED);
		} else {
			etMessage.clearFocus();
			layInput.setEnabled(false);
			layFoot.setFocusable(true);
			layFoot.setFocusableInTouchMode(true); 
		}
	}

	/**
	 * Page loaded by the worker thread and read by the handler on code 3701. It is a field because
	 * the two run on different threads.
	 */
	List<TalkMessageItem> listAdd;
	private final int request_finish = 0;

	/**
	 * Loads page MsgPagerNum of this contact's stored history on a new thread, then posts 3701 so
	 * the result is merged on the main thread. The message is posted even when the query throws,
	 * so the refresh indicator is still completed.
	 */
	private void initMsgData() {
		new Thread() {
			@Override
			public void run() {
				try {
					listAdd = MessageDbHelp.getInstance().getMsg(mNumber, MsgPagerNum);
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.sendEmptyMessage(3701);
			}
		}.start();
	}

	private boolean isSocketKeep() {
		return isSocketKeep;
	}

	private void setSocketKeep(boolean isSocketKeep) {
		this.isSocketKeep = isSocketKeep;
	}

	@Override
	public void keyClickedIndex(int index) {
		FaceHelp.getInstance().faceClick(index, currentPage, etMessage, this);
	}

	@Override
	public void keyCurrentPage(int page) {
		currentPage = page;
	}
	/** 语音按钮 */
	public void Mode(View v) {
		// 检测SD卡
		if (Environment.getExternalStorageDirectory().exists() == false) {
			DialogView.toastShow(getApplicationContext(), "您的手机没有SD卡,无法使用语音");
		} else {
			if (isShowKeyBoard) 
				imm.hideSoftInputFromWindow(etMessage.getWindowToken(), 0);
			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			if (panelPop != null && panelPop.isShowing()) {
				panelPop.dismiss();
			}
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
				if (etMessage.getText().toString().trim().length() > 0) {
					btnTypeSelect.setVisibility(View.GONE);
					btnSend.setVisibility(View.VISIBLE);
				}
				etMessage.requestFocus();
			}
		}

	}
	/**
	 * True when a draft row exists for this contact; clearDraft and delDraft check it before
	 * acting.
	 */
	boolean isHasDraft = false;
	/** 发送超时后将消息标记为非发送中状态并刷新 */
	private class MyRun implements Runnable {
		TalkMessageItem chat;
		MyRun(TalkMessageItem chat) {
			this.chat = chat;
		}
		@Override
		public void run() {
			if (mNumber != null && mNumber.equals(chat.getU())) {
				chat.setIsl(0);
				reFleshMsg(chat);
			}
		}
	}

	/**
	 * Handles picker results by request code. 1125 sends picked images now or after the next
	 * connect. 11051 sends a chosen location. 16 asks for confirmation before sending a chosen
	 * contact card. 0, from the contact info screen, closes the chat on RESULT_OK.
	 */
	@Override
	protected void onActivityResult(int requestCode, final int resultCode, Intent data) {
		switch (requestCode) {
		case 1125:
			// sendMulImages reads the images back from local storage. If the socket is down,
			// sendMulImg makes the next successful connect send them.
			if (talkSocketClient != null && talkSocketClient.isConnect()) {
				sendMulImages();
			} else {
				bindTalker();
				sendMulImg = true;
			}
			break;
		case 11051:
			if (resultCode == RESULT_OK) {
				String name = data.getStringExtra("name");
				String address = data.getStringExtra("address");
				String location = data.getStringExtra("location");
				String url = data.getStringExtra("url");
				sendLocation(new ShareLocationModle(name, location, address, url));
                    Log.i("info", name + "--" + address + "--" + location + "---" + url);

			}
			break;
		case 16:
			if (resultCode == RESULT_OK) {
				String user_id = data.getStringExtra("user_id");
				// The picked contact is looked up locally by the returned user_id and captured for
				// the confirm button.
				final ContactBaseBean user = ContactDBHelper.getInstance().getUserByUserId(user_id);
				Dialog dg = DialogView.CreateDialog(this, null, "发送" + user.getUserName() + "的名片到当前聊天？", "发送",
						"取消", false, null, true, new OnDialogClickListener() {
							@Override
							public void onCancelClick(Dialog dg, View v, String editStr) {
								super.onCancelClick(dg, v, editStr);
							}
							@Override
							public void onConfirmClick(Dialog dg, View v, String editStr) {
								sendNameCard(user);
								super.onConfirmClick(dg, v, editStr);
							}
						});
				dg.show();
			}
			break;
		case 0:
			if (resultCode == RESULT_OK) {
				finish();
			}
			break;
		}
	}
	/**
	 * Contact number from the Number extra; the history query, the draft lookups and the
	 * notification id are all keyed by it.
	 */
	private String mNumber;
	boolean sendMulImg = false;
	/**
	 * History page index. 0 is the newest page, and each pull-down increments it before loading.
	 */
	private int MsgPagerNum = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mNumber = getIntent().getStringExtra("Number");
		if (mNumber == null || mNumber.equals("") || mNumber.equals("guest")) {
			finish();
			return;
		}
		//加载消息标记已读
		MessageCenterFragment.loadSetRead(AccountUtil.getUser().getUserId() + "_TALK_" + mNumber);
		SocketConstant.isInChat = true;
		SocketConstant.setUser_id(mNumber);
		setContentView(R.layout.activity_chat);
		// Describes the top bar as a spec string. The left button names finish as its action and
		// the right button names openUserInfo.
		String jsonParam = "CUSTOMTOPBAR{buttons:[{id:'returnBtn',img:'glyphicons_224_chevron_left',title:'"
				+ mNumber
				+ "',action:'openFun',param:'finish',type:'normal',algin:'left',enable:true},"
				+"{id:'1',img:'glyphicons_003_user',action:'openFun',param:'openUserInfo',type:'normal',algin:'right',enable:true}]}";
		CustomMenuUtil.initCustomMenuBar(this, null, jsonParam);
		returnBtn = CustomMenuUtil.getButton(this, null, "returnBtn");
		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Releasing a recording above three quarters of the screen height cancels it; on a 1920 px
		// display the line is at 1440.
		mCancelHeight = dm.heightPixels * 3 / 4;
		screenWidth = dm.widthPixels;
		if (!PrivovelApp.getInstance().can()) {
			Intent it = new Intent(this, AppFirstActivity.class);
			startActivity(it);
		} else {
			init();
		}
		// The keyboard height listener and the receiver are set up even when init was skipped.
		setHeight();
		new Dashboard_close(this);
		msgR.registerReceiver(this);
	}

	@Override
	protected void onDestroy() {
		handler.removeCallbacks(mPollTask);
		msgR.unregisterReceiver(this);
		SocketConstant.clear();
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
		if (panelPop != null && panelPop.isShowing()) {
			panelPop.dismiss();
		}
		if (madapter != null) {
			madapter.recycleBitmap();
		}
		DialogView.loadingHide();
		GifCache.getInstance().clearCache();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Only the first press, not auto-repeats, releases the recorder and finishes with result
		// -1. It only runs when dispatchKeyEvent passed the key on.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			RecorderHandler.getInstance().release();
			setResult(-1);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		checkDraft();
		SocketConstant.setBackground(true);
		if (!isSocketKeep()) {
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
	public void onPullDownToRefresh(final PullToRefreshBase<ListView> refreshView) {
		MsgPagerNum++;
		
		initMsgData();
	}

	@Override
	protected void onResume() {
		SocketConstant.setBackground(false);
		int parseInt = Integer.parseInt(mNumber + "12");
		PrivovelApp.getInstance().getNotificationManager().cancel(parseInt);
		if (!isSocketKeep()) {
			reConnectSocket(null);
		}
		setSocketKeep(false);
		super.onResume();
	}	
	// 语音录制取消的高度界限
	private int mCancelHeight;
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isText) {
			// 按下语音录制按钮时
			int[] location = new int[2];
			btnRecorder.getLocationInWindow(location);
			int btn_rc_X = location[0];// 获取录音按钮的X坐标
			int btn_rc_Y = location[1];// 获取录音按钮的Y坐标
			if (event.getAction() == MotionEvent.ACTION_DOWN && flag == 1) {
				if (event.getY() >= btn_rc_Y && event.getX() >= btn_rc_X && event.getX() <= (btnRecordWidth + btn_rc_X)) {
					btnRecorder.setText("松开 结束");
					btnRecorder.setBackgroundResource(R.drawable.voice_rcd_btn_pressed);
					layRcd.setVisibility(View.VISIBLE);
					layLoading.setVisibility(View.VISIBLE);
					layHint.setVisibility(View.GONE);
					layTooshort.setVisibility(View.GONE);
					// Shows a loading state for 300 ms before the level display, unless the
					// too-short hint has already taken over.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (!isShortRecorder) {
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
			} else if (event.getAction() == MotionEvent.ACTION_UP && flag == 2) {
				// 松开 结束
				final String recorderFilePath = FilePathUtils.getRecorderFilePath(voiceName);
				stop();
				// Release in the upper area counts as a cancel: the recorded file is deleted and
				// nothing is sent.
				if (event.getY() <= mCancelHeight) {
					// 手移动到前面，状态为“取消”
					layRcd.setVisibility(View.GONE);
					flag = 1;
					File file = new File(recorderFilePath);
					if (file.exists()) {
						file.delete();
					}
				} else {
					// 已经成功录音
					endVoiceT = System.currentTimeMillis();
					flag = 1;
					// Whole seconds, truncated. A clip under one second is rejected at once and
					// not sent.
					final int time = (int) ((endVoiceT - startVoiceT) / 1000);
					if (time < 1) {
						isShortRecorder = true;
						layHintAnim.setVisibility(View.GONE);
						layHint.setVisibility(View.GONE);
						layLoading.setVisibility(View.GONE);
						layTooshort.setVisibility(View.VISIBLE);
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								layTooshort.setVisibility(View.GONE);
								layRcd.setVisibility(View.GONE);
								isShortRecorder = false;
								btnRecorder.setText("按住 说话");
								btnRecorder.setBackgroundResource(R.drawable.voice_rcd_btn_nor);
							}
						}, 500);
						return false;
					}
					// Waits 300 ms after stopping before reading the file. A size below 500, as
					// FileHelpUtil measures it with type 1, is also treated as too short.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							layHintAnim.setVisibility(View.GONE);
							if (FileHelpUtil.getFileOrFilesSize(recorderFilePath, 1) < 500) {
								isShortRecorder = true;
								layHintAnim.setVisibility(View.GONE);
								layHint.setVisibility(View.GONE);
								layLoading.setVisibility(View.GONE);
								layTooshort.setVisibility(View.VISIBLE);
								handler.postDelayed(new Runnable() {
									@Override
									public void run() {
										layTooshort.setVisibility(View.GONE);
										layRcd.setVisibility(View.GONE);
										isShortRecorder = false;
										btnRecorder.setText("按住 说话");
										btnRecorder.setBackgroundResource(R.drawable.voice_rcd_btn_nor);
									}
								}, 500);
							} else {
								// The message body is the clip name, marked as sending, with its
								// whole-second length. Upload starts 400 ms later, and the 15 s
								// timeout clears the sending flag if no refresh arrives.
								final TalkMessageItem chat = new TalkMessageItem(mNumber, voiceName,
										MessageType.VoiceChat.getType_());
								chat.setIsn(0);
								chat.setVl(time);
								chat.setIsl(1);
								chat.setMid(UuidUtil.getUUID());
								addMsg(chat);
								etMessage.setText("");
								layRcd.setVisibility(View.GONE);
								new Handler().postDelayed(new Runnable() {
									@Override
									public void run() {
										upLoadRecord(chat, true);
									}
								}, 400);
								new Handler().postDelayed(new MyRun(chat), UPLOAD_OVER_TIME * 1000);
							}
						}
					}, 300);
				}
			}
			// Any move above the cancel line shows the cancel hint; moving back below restores the
			// recording hint.
			if (event.getAction() == MotionEvent.ACTION_MOVE && event.getY() < mCancelHeight) {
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
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Measures the record hit width once, from the input layout's width on first window focus,
		// after layout has run.
		if (hasFocus && btnRecordWidth == 0) {
			btnRecordWidth = layInput.getWidth();
		}
	}
	
	public void openUserInfo(){
		Intent it = new Intent(this, ContactInfoActivity.class);
		it.putExtra("id", mNumber);
		startActivity(it);
	}	
	@Override
	public void panelClickedIndex(int index) {
		final int count = currentPanelPage * 8 + index;
		final List<PanelItem> listPanels = PanelHelp.getPanelMap();
		if (count < listPanels.size()) {
			int panelId = listPanels.get(count).getId();
			switch (panelId) {
			case 0:
				setSocketKeep(true);
				HidePop();
				String str = "UPLOAD_MULT_IMAGES{'callback':'','height':'800'"
						+ ",'imagesLimit':[0,9],'maxsize':'600','resultCode':'','title':'选择图片'}";
				JSBridgeUtil.startMulImageChooseActivity(str, ChatActivity.this);
				break;
			case 1:
				setSocketKeep(true);
				HidePop();
				Intent intent = new Intent(this, SelectSingleConversationActivity.class);
				startActivityForResult(intent, 16);
				break;
			case 2:
				setSocketKeep(true);
				HidePop();
				Intent intentLocation = new Intent(this, ShareLocation.class);
				startActivityForResult(intentLocation, 11051);
				break;
			case -1:
				DialogView.toastShow(getApplicationContext(),  "ADD");
				break;
			}

		}
	}
	@Override
	public void panelCurrentPage(int page) {

	}
	public void reConnectSocket(View view) {
		// Allows one connection attempt at a time. isConing stays set until the receiver reports
		// success or a disconnect, and nothing starts once the activity is finishing.
		try {
			if (this.isFinishing() || isConing) return;
			isConing = true;			
			bindTalker();		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Replaces the newest entry that has the same message id and whose iu is 0. If the
	 * replacement's iu is 0 and its id is not yet stored, the row is updated with a fresh
	 * timestamp. Stops at the first match from the end. Used by the timeout task, by echoes of own
	 * messages and by code 81630.
	 */
	public synchronized void reFleshMsg(TalkMessageItem msg) {
		if (list != null && list.size() > 0) {
			for (int i = list.size() - 1; i < list.size() && i != -1; i--) {
				TalkMessageItem item = list.get(i);
				if (item.getMid() != null && item.getMid().equals(msg.getMid()) && list.get(i).getIu() == 0) {
					list.set(i, msg);
					madapter.notifyDataSetChanged();
					if (msg.getIu() == 0 && !MessageDbHelp.getInstance().isMessageIn(msg.getMid())) {
						Log.i("chat", "saveMsgInReflesh");
						long time = System.currentTimeMillis();
						msg.setT("" + time);
						MessageDbHelp.getInstance().updateMsg(msg);
					}
					break;
				}
			}
		}
	}

	private void scrollMyListViewToBottom() {
		// Posted to the list so the selection runs after pending layout has taken in the new rows.
		lv.post(new Runnable() {
			@Override
			public void run() {
				lv.setSelection(madapter.getCount() - 1);
			}

		});

	}	
	/** 发送文字消息，包括普通文字 表情 url */
	public void Send(View v) {
		if (!StringUtil.isEmpty(etMessage.getText().toString())) {
			delDraft();
			SocketMessage socketMessage = new SocketMessage();
			TalkMessageItem chat = new TalkMessageItem(mNumber, etMessage.getText().toString());		
			chat.setU(user.getUserId());			
			socketMessage.setMyTalkId(AccountUtil.getUser().getTalkUUID());
			socketMessage.setTarTalkId(user.getUserTalkid());
			socketMessage.setMessage(chat);
			chat.setMid(socketMessage.getMsgID());
			chat.setIsn(0);
			chat.setIsl(1);
			addMsg(chat);
			lv.clearFocus();
			etMessage.setText("");
			new Handler().postDelayed(new MyRun(chat), UPLOAD_OVER_TIME * 1000);
			if (talkSocketClient != null) {
				talkSocketClient.send(socketMessage);
			}
			scrollMyListViewToBottom();
		}
	}
	/**
	 * A location message carries a fixed placeholder body, with the place details serialised to
	 * JSON in sc; otherwise it follows the same send path as Send.
	 */
	private void sendLocation(ShareLocationModle location) {
		JSONObject json = (JSONObject) JSONObject.toJSON(location);
		TalkMessageItem chat = new TalkMessageItem(mNumber, "[位置]");
		chat.setSc(json.toJSONString());
		chat.setU(user.getUserId());
		chat.setMt(MessageType.ShareLocation.getType_());
		SocketMessage socketMessage = new SocketMessage();
		socketMessage.setMyTalkId(AccountUtil.getUser().getTalkUUID());
		socketMessage.setTarTalkId(user.getUserTalkid());
		socketMessage.setMessage(chat);
		chat.setMid(socketMessage.getMsgID());
		chat.setIsn(0);
		chat.setIsl(1);
		addMsg(chat);
		new Handler().postDelayed(new MyRun(chat), UPLOAD_OVER_TIME * 1000);
		if (talkSocketClient != null) {
			talkSocketClient.send(socketMessage);
		}
		scrollMyListViewToBottom();
	}	
	/**
	 * Reads the chooser's result JSON from local storage and sends one image message per entry in
	 * urls. Each message gets its own envelope id, its local path and a 5 s timeout. Nothing
	 * happens when the stored value is null or has no urls key.
	 */
	private void sendMulImages() {
		delDraft();
		String mul_image_return = LocalStorageDBHelp.getInstance().getMultImagesVal();
		if (mul_image_return != null) {
			JSONObject js = JSONObject.parseObject(mul_image_return);
			if (js.containsKey("urls")) {
				// This local list holds only the upload results and hides the message list field
				// inside this block.
				List<UploadResult> list = JSON.parseArray(js.getString("urls"), UploadResult.class);
				for (int i = 0; i < list.size(); i++) {
					SocketMessage socketMessage = new SocketMessage();
					TalkMessageItem chat = new TalkMessageItem(mNumber, list.get(i).getUrl(),
							MessageType.ImageChat.getType_());
					chat.setIsn(0);
					chat.setIsl(1);
					chat.setMid(socketMessage.getMsgID());
					chat.setImg_local_path(list.get(i).getPath());
					addMulMsg(chat, i == list.size() - 1);
					etMessage.setText("");
					// 15 * 1000 / 3 = 5000 ms for each image.
					new Handler().postDelayed(new MyRun(chat), UPLOAD_OVER_TIME * 1000 / 3);
					socketMessage.setMessage(chat);
					socketMessage.setMyTalkId(AccountUtil.getUser().getTalkUUID());
					socketMessage.setTarTalkId(user.getUserTalkid());
					socketMessage.setType("message");
					if (talkSocketClient != null) {
						talkSocketClient.send(socketMessage);
					}
					scrollMyListViewToBottom();
				}
			}
		}
	}

	/**
	 * The name card's user id is the message body, and the full card is serialised to JSON in sc.
	 */
	private void sendNameCard(ContactBaseBean nameCard) {
		JSONObject json = (JSONObject) JSONObject.toJSON(nameCard);
		TalkMessageItem chat = new TalkMessageItem(mNumber, nameCard.getUserId());
		chat.setSc(json.toJSONString());
		chat.setU(user.getUserId());
		chat.setMt(MessageType.ShareNameCard.getType_());
		SocketMessage socketMessage = new SocketMessage();
		socketMessage.setMyTalkId(AccountUtil.getUser().getTalkUUID());
		socketMessage.setTarTalkId(user.getUserTalkid());
		socketMessage.setMessage(chat);
		chat.setMid(socketMessage.getMsgID());
		chat.setIsn(0);
		chat.setIsl(1);
		addMsg(chat);
		new Handler().postDelayed(new MyRun(chat), UPLOAD_OVER_TIME * 1000);
		if (talkSocketClient != null) {
			talkSocketClient.send(socketMessage);
		}
		scrollMyListViewToBottom();
	}	
	/**
	 * Sends a prepared share or follow-up item with the same envelope, pending state and timeout
	 * as the other senders; the caller sets the type and content.
	 */
	private void sendShare(TalkMessageItem chat) {
		SocketMessage socketMessage = new SocketMessage();
		socketMessage.setMyTalkId(AccountUtil.getUser().getTalkUUID());
		socketMessage.setTarTalkId(user.getUserTalkid());
		socketMessage.setMessage(chat);
		chat.setMid(socketMessage.getMsgID());
		chat.setIsn(0);
		chat.setIsl(1);
		addMsg(chat);
		new Handler().postDelayed(new MyRun(chat), UPLOAD_OVER_TIME * 1000);
		if (talkSocketClient != null) {
			talkSocketClient.send(socketMessage);
		}
		scrollMyListViewToBottom();
	}	
	/** 设置默认表情的高度 **/
	private void setHeight() {
		activityRoot.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				//获取当前界面可视部分
				Rect rect = new Rect();
				activityRoot.getWindowVisibleDisplayFrame(rect);
				int screenHeight = activityRoot.getRootView().getHeight();
				int heightDifference = screenHeight - (rect.bottom);
				if (heightDifference > 100) {
					if (!isShowKeyBoard) {
						TurnButtom(null);
					}
					isShowKeyBoard = true;
					if (softHeight != heightDifference) {
						softHeight = heightDifference;
						SharedPreferencesHelp.getInstance().setSoftInputHeight(softHeight);
					}

				} else {
					isShowKeyBoard = false;
				}
			}
		});

	}

	private void showInfo(String msg) {
		btnInfo.setText(msg);
		btnInfo.setVisibility(View.VISIBLE);
	}

	/**
	 * Begins recording to the named file and schedules the first amplitude poll.
	 */
	private void start(String name) {

		RecorderHandler.getInstance().startRecorder(name);
		handler.postDelayed(mPollTask, POLL_INTERVAL);
	}

	/**
	 * Removes the poll before stopping the recorder, so no sample is read afterwards, then resets
	 * the level image to its lowest frame.
	 */
	private void stop() {
		handler.removeCallbacks(mPollTask);
		RecorderHandler.getInstance().stopRecorder();
		imgHintAnim.setImageResource(R.drawable.amp1);
	}
	/** 底部按钮 */
	public void TurnButtom(View v) {
		handler.sendEmptyMessage(TURN_BOTTOM);
	}

	/** 返回中心 */
	public void TurnToCenter(View v) {
		finish();
	}

	/** 发送面板选择 */
	public void TypeSelect(View v) {

		if (panelPop == null) {
			enablePanelPopUpView();
		}
		if (popupWindow != null && popupWindow.isShowing()) {
			btnFace.setImageDrawable(getResources().getDrawable(R.drawable.chatting_biaoqing_btn_normal));
		}
		if (!panelPop.isShowing()) {
			if (!isText)
				Mode(null);
			panelPop.setHeight(softHeight);
			if (isShowKeyBoard == false) {
				handler.post(new Runnable() {

					@Override
					public void run() {
						etMessage.requestFocus();
						imm.showSoftInput(etMessage, InputMethodManager.SHOW_FORCED);

					}
				});
			}

			panelPop.showAtLocation(activityRoot, Gravity.BOTTOM, 0, 0);
		} else {
			if (popupWindow != null && panelPop.isShowing() && popupWindow.isShowing()) {
				popupWindow.dismiss();
			} else {
				panelPop.dismiss();
			}

		}

	}

	/**
	 * Truncates the amplitude to an int and maps two values to each image: 0–1 to amp1, and so on
	 * up to 10–11 to amp6. Anything else, negatives included, gets amp7.
	 */
	private void updateDisplay(double signalEMA) {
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
	/**
	 * Replaces the entry at index, or the last entry when index is -1, and redraws; the database
	 * is not touched.
	 */
	public void upDateMsg(final TalkMessageItem msg, int index) {
		// 聊天记录在请求获取的时候
		int i;
		if (index == -1) {
			i = list.size() - 1;
		} else {
			i = index;
		}
		list.set(i, msg);
		madapter.notifyDataSetChanged();

	}
	/** 语音上传，失败时重试一次 */
	private void upLoadRecord(final TalkMessageItem chat, final boolean isFirst) {
		new Thread() {
			@Override
			public void run() {
				try {
					Looper.prepare();
					// The upload URL is the base path plus a signature computed over an empty
					// parameter list with the account's key.
					String api_url = Constant.PATH_UPLOAD_FILE_URL
							+ SignKeyHelp.createSign(new ArrayList<>(), AccountUtil.getUser().getSignKeyGF());
					FilePostUtil.doPost(new PostHandler(ChatActivity.this) {
						@Override
						public void setPostDataSize(long sumSize) {
						}

						@Override
						public void postStatusReport(long allPostBytes) {
						}

						@Override
						public void handleMessage(Message msg) {
							switch (msg.what) {
							case FilePostUtil.UPDATE_SUCCESS:
								// 上传成功
								JSONObject json = JSON.parseObject(msg.obj.toString());
									if (json.containsKey("url")) {
										String url = json.getString("url");
										chat.setUrl(url);
									SocketMessage socketMessage = new SocketMessage();
									// Reuses the message id so the server echo replaces the
									// pending list entry.
									socketMessage.setMsgID(chat.getMid());
									socketMessage.setMessage(chat);
									socketMessage.setMyTalkId(AccountUtil.getUser().getTalkUUID());
									socketMessage.setTarTalkId(user.getUserTalkid());
									socketMessage.setType("message");
									if (talkSocketClient != null) {
										talkSocketClient.send(socketMessage);
									}
									scrollMyListViewToBottom();
								} else {
									if (isFirst) {
										upLoadRecord(chat, false);
									}

								}
								break;
							case FilePostUtil.UPDATE_ERROR:
								if (isFirst) {
									upLoadRecord(chat, false);
								}
								break;
							case UPLOAD_FAILE:
								if (isFirst) {
									upLoadRecord(chat, false);
								}
								break;
							}
							// Quitting the looper ends Looper.loop and lets the worker thread
							// finish; other message codes keep it running.
							if (msg.what == FilePostUtil.UPDATE_SUCCESS || msg.what == FilePostUtil.UPDATE_ERROR || msg.what == UPLOAD_FAILE) {
								getLooper().quit();
							}
						}
					}, api_url, FilePathUtils.getRecorderFilePath(chat.getM()));
					Looper.loop();
				} catch (Exception e) {
					if (isFirst) {
						upLoadRecord(chat, false);
					}

				}
			}
		}.start();
	}

	/**
	 * Handler for the activity's message codes. It does nothing once the weakly held activity has
	 * been collected.
	 */
	static class MyHandler extends Handler {
		WeakReference<ChatActivity> activity;

		public MyHandler(ChatActivity activity) {
			this.activity = new WeakReference<ChatActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			final ChatActivity chatActivity = activity.get();
			if (chatActivity != null) {
				// Voice icon size in pixels, converted from the dp integer resource. It is
				// computed for each message but used only by 50940.
				int voice_draw_size = DensityUtil.dip2px(chatActivity.getResources(),
						chatActivity.getResources().getInteger(R.integer.chat_voice_draw_size));
				switch (msg.what) {
				case TURN_BOTTOM: {
					chatActivity.isButtom = true;
					chatActivity.lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
					if (chatActivity.madapter.getCount() != 0) {
						post(new Runnable() {
							@Override
							public void run() {
								chatActivity.lv.setSelection(chatActivity.madapter.getCount() - 1);
							}
						});
					}
					chatActivity.layButtom.setVisibility(View.GONE);
					break;
				}
				// An incoming item (ic 1) for this contact is appended, and the bar is shown if
				// the user had scrolled up. An own item (ic 0) for this contact replaces its
				// pending copy. Items for other contacts are ignored.
				case 3654:
					// 收到消息
					if (msg.obj instanceof TalkMessageItem) {
						TalkMessageItem msgItem = (TalkMessageItem) msg.obj;
						if (chatActivity.mNumber.equals(msgItem.getU()) && msgItem.getIc() == 1) {
							chatActivity.addMsg(msgItem);
							if (!chatActivity.isButtom) {
								chatActivity.layButtom.setVisibility(View.VISIBLE);
							}
							break;
						}
						if (chatActivity.mNumber.equals(msgItem.getU()) && msgItem.getIc() == 0) {
							chatActivity.reFleshMsg(msgItem);
						}
					}
					break;
				case 3659:
					// 用户信息加载完毕
					chatActivity.setTitle(chatActivity.user.getUserName());
					break;
				// Merges a loaded history page. An empty page marks the end and leaves the list as
				// it is. On the first page, existing rows such as welcome rows are cleared before
				// prepending; for older pages, getOffsetY keeps the previous first row in place.
				// The socket is bound here, after the history is in place, and the pending share
				// is retried.
				case 3701: {
					// 聊天记录加载完毕
					chatActivity.layListView.onPullDownRefreshComplete();
					if (chatActivity.listAdd.size() == 0) {
						chatActivity.layListView.setNoMoreDate(true);
						break;
					}
					if (chatActivity.list.size() != 0 && chatActivity.MsgPagerNum == 0) {
						chatActivity.list.clear();
					}
					chatActivity.layListView.setNoMoreDate(false);
					chatActivity.list.addAll(0, chatActivity.listAdd);
					chatActivity.madapter.notifyDataSetChanged();
					if (chatActivity.MsgPagerNum != 0) {
						int newCursorPosition = chatActivity.listAdd.size();
						int offsetY = chatActivity.getOffsetY(newCursorPosition);
						chatActivity.lv.setSelectionFromTop(newCursorPosition, offsetY);
					} else {
						chatActivity.lv.setSelection(chatActivity.madapter.getCount() - 1);
					}
					chatActivity.bindTalker();
					chatActivity.isInitOk = true;
					chatActivity.handler.sendEmptyMessage(SEND_SHARE);
					break;
				}
				// Sets socket keep so the next pause leaves the connection open.
				case 12325:
					chatActivity.setSocketKeep(true);
					break;
				// After playback ends, finds the first unplayed incoming voice item after the one
				// last auto-played and makes it the next auto-play target, then redraws.
				case 50939:
					// 语音播放结束，寻找下一条未播放的语音
					chatActivity.madapter.setPlaying(false);
					for (int i = 0; i < chatActivity.list.size(); i++) {
						int yetPlayIn = chatActivity.madapter.getNowAutoPlay();
						if (i > yetPlayIn && chatActivity.list.get(i).getIp() == 0
								&& chatActivity.list.get(i).getIc() == 1
								&& chatActivity.list.get(i).getMt().equals(MessageType.VoiceChat.getType_())) {
							chatActivity.madapter.setNowAutoPlay(i);
							break;
						}
					}
					chatActivity.madapter.notifyDataSetChanged();
					break;
				// Swaps both voice views to their playing icons, scaled to the computed size.
				case 50940: {
					// 语音播放中图标
					MessageAdapter.ViewHolderVoice holder2 = (MessageAdapter.ViewHolderVoice) msg.obj;
					Drawable imgChatFrom2 = chatActivity.getResources().getDrawable(R.drawable.chatfrom_voice_playing);
					imgChatFrom2.setBounds(0, 0, voice_draw_size, voice_draw_size);
					Drawable imgChatTo2 = chatActivity.getResources().getDrawable(R.drawable.chatto_voice_playing);
					imgChatTo2.setBounds(0, 0, voice_draw_size, voice_draw_size);
					holder2.tvVoiceLeft.setCompoundDrawables(imgChatFrom2, null, null, null);
					holder2.tvVoiceRight.setCompoundDrawables(null, null, imgChatTo2, null);
					break;
				}
				// A voice resend goes straight to the retry upload (isFirst false), so it is tried
				// once, with a fresh timeout.
				case 51527: {
					// 重新上传语音
					TalkMessageItem chat = (TalkMessageItem) msg.obj;
					new Handler().postDelayed(chatActivity.new MyRun(chat), UPLOAD_OVER_TIME * 1000);
					chatActivity.upLoadRecord(chat, false);
					break;
				}
				case 81630: {
					TalkMessageItem chat2 = (TalkMessageItem) msg.obj;
					chatActivity.reFleshMsg(chat2);
					break;
				}
				// Resends an existing item with its original id, so the server echo replaces the
				// same list row; the list itself is not changed here.
				case 142345: {
					// 重发消息
					TalkMessageItem chat1 = (TalkMessageItem) msg.obj;
					SocketMessage socketMessage = new SocketMessage();
					socketMessage.setMyTalkId(AccountUtil.getUser().getTalkUUID());
					socketMessage.setTarTalkId(chatActivity.user.getUserTalkid());
					socketMessage.setMessage(chat1);
					socketMessage.setMsgID(chat1.getMid());
					new Handler().postDelayed(chatActivity.new MyRun(chat1), UPLOAD_OVER_TIME * 1000);
					if (chatActivity.talkSocketClient != null) {
						chatActivity.talkSocketClient.send(socketMessage);
					}
					chatActivity.scrollMyListViewToBottom();
					break;
				}
				// Long-press menu for the row at arg1. The title is the sender's name, or the id
				// or number when the name is empty. Text rows get copy, forward and delete; share
				// rows get share and delete; image, location and card rows get forward and delete;
				// any other type gets only delete.
				case 410609: {
					// 长按消息弹出菜单
					int clickAt = msg.arg1;
					TalkMessageItem item = chatActivity.list.get(clickAt);
					String name;
					if (item.getIc() == 1) {
						if (chatActivity.user.getUserName().equals("")) {
							name = chatActivity.user.getUserId();
						} else {
							name = chatActivity.user.getUserName();
						}
					} else if (AccountUtil.getUser().getName().equals("")) {
						name = AccountUtil.getUser().getNumber();
					} else {
						name = AccountUtil.getUser().getName();
					}
					if (item.getMt().equals(MessageType.NormalChat.getType_())) {
						MyContextMenu m = new MyContextMenu(chatActivity, chatActivity.handler, clickAt);
						m.addMenu("复制", COPY);
						m.addMenu("转发", RELAY);
						m.addMenu("删除", DELETE);
						m.setTitle(name);
						m.Show();
						break;
					}
					if (item.getMt().equals(MessageType.ShareChat.getType_())) {
						MyContextMenu m = new MyContextMenu(chatActivity, chatActivity.handler, clickAt);
						m.addMenu("分享", SHARE);
						m.addMenu("删除", DELETE);
						m.setTitle(name);
						m.Show();
						break;
					}
					if (!item.getMt().equals(MessageType.ImageChat.getType_())
							&& !item.getMt().equals(MessageType.ShareLocation.getType_())
							&& !item.getMt().equals(MessageType.ShareNameCard.getType_())) {
						MyContextMenu m = new MyContextMenu(chatActivity, chatActivity.handler, clickAt);
						m.addMenu("删除", DELETE);
						m.setTitle(name);
						m.Show();
						break;
					}
					MyContextMenu m = new MyContextMenu(chatActivity, chatActivity.handler, clickAt);
					m.addMenu("转发", RELAY);
					m.addMenu("删除", DELETE);
					m.setTitle(name);
					m.Show();
					break;
				}
				// Removes the row from the database by message id and from the list by position,
				// so arg1 must still match the row the menu was built for.
				case DELETE: {
					int clickAt1 = msg.arg1;
					TalkMessageItem item1 = chatActivity.list.get(clickAt1);
					MessageDbHelp.getInstance().delChatItem(item1.getMid());
					chatActivity.list.remove(clickAt1);
					chatActivity.madapter.notifyDataSetChanged();
					break;
				}
				// Sends the share from the launching intent once history is loaded and the socket
				// has connected, at most once. A non-empty chat extra follows it as a plain text
				// message.
				case SEND_SHARE: {
					Bundle bundle = chatActivity.getIntent().getExtras();
					if (bundle.getBoolean("isShare", false) && chatActivity.isConned
							&& !chatActivity.isSendShareOk && chatActivity.isInitOk) {
						String title = bundle.getString("title");
						String content = bundle.getString("content");
						String img = bundle.getString("img");
						String url = bundle.getString("url");
						String shareChat = bundle.getString("chat");
						TalkMessageItem chat = new TalkMessageItem(chatActivity.mNumber, title);
						chat.setU(chatActivity.user.getUserId());
						chat.setMt(MessageType.ShareChat.getType_());
						chat.setIurl(img);
						chat.setUrl(url);
						chat.setSc(content);
						chatActivity.sendShare(chat);
						if (!shareChat.equals("")) {
							TalkMessageItem chat2 = new TalkMessageItem(chatActivity.mNumber, shareChat);
							chat2.setU(chatActivity.user.getUserId());
							chatActivity.sendShare(chat2);
						}
						chatActivity.isSendShareOk = true;
					}
					break;
				}
				// Copies only the body text of the chosen row.
				case COPY: {
					int clickIndex = msg.arg1;
					String strCopy = chatActivity.list.get(clickIndex).getM();
					StringUtil.copy(strCopy, chatActivity.getApplicationContext());
					break;
				}
				// Passes body, share content and type to the conversation chooser, keeping the
				// socket open while it is shown.
				case RELAY: {
					chatActivity.setSocketKeep(true);
					int clickAt3 = msg.arg1;
					TalkMessageItem item3 = chatActivity.list.get(clickAt3);
					Intent intentRelay = new Intent(chatActivity, SelectConversationActivity.class);
					intentRelay.putExtra("type", "transmit");
					intentRelay.putExtra("content", item3.getM());
					intentRelay.putExtra("shareContent", item3.getSc());
					intentRelay.putExtra("content_type", item3.getMt());
					chatActivity.startActivity(intentRelay);
					break;
				}
				// Opens the share screen with the row's title, content, image and url, keeping the
				// socket open.
				case SHARE: {
					chatActivity.setSocketKeep(true);
					int clickAt2 = msg.arg1;
					TalkMessageItem item2 = chatActivity.list.get(clickAt2);
					Intent intent = new Intent(chatActivity, ShareActivity.class);
					intent.putExtra("title", item2.getM());
					intent.putExtra("content", item2.getSc());
					intent.putExtra("img", item2.getIurl());
					intent.putExtra("url", item2.getUrl());
					chatActivity.startActivity(intent);
					break;
				}
				// An avatar tap opens the contact screen for the partner, or for the own account
				// when the message is outgoing. Request code 0 lets a RESULT_OK from that screen
				// finish the chat.
				case 460941: {
					// 点击头像查看联系人信息
					TalkMessageItem messageItem = (TalkMessageItem) msg.obj;
					ContactBaseBean ukInfo = chatActivity.user;
					if (messageItem.getIc() == 0) {
						ukInfo = new ContactBaseBean();
						ukInfo.setUserId(AccountUtil.getUser().getNumber());
						ukInfo.setUserName(AccountUtil.getUser().getNickName());
						ukInfo.setUserHeadImageUrl(AccountUtil.getUser().getUserHeadImageUrl());
					}
					Intent it = new Intent(chatActivity, ContactInfoActivity.class);
					it.putExtra("id", ukInfo.getUserId());
					chatActivity.startActivityForResult(it, 0);
					break;
				}
				// Stores the playback state for the row at arg1 in the list and the database,
				// without a redraw.
				case 471609: {
					// 更新语音播放状态
					TalkMessageItem chat_play = (TalkMessageItem) msg.obj;
					int index = msg.arg1;
					chatActivity.list.set(index, chat_play);
					MessageDbHelp.getInstance().updateMsg(chat_play);
					break;
				}
				default:
					break;
				}
			}
		}
	}

}

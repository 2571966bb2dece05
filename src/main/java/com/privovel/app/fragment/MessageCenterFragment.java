/*
 * Shows the message center as a paged list. Pull-to-refresh reloads page 1, and scrolling to the
 * bottom while idle loads the next page. Tapping an item marks it read and runs its action through
 * DashboardClickActionHandler. A long press opens a context menu whose choice comes back to
 * handler to pin, unpin or delete the item. Each server request is signed with the user's GD sign
 * key. loadMcList posts its outcome to loadItemHandler, which updates the shared list,
 * currentPage, loading and loadEnd, and then redraws the adapter.
 */
package com.privovel.app.fragment;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.privovel.app.Constant;
import com.privovel.app.PrivovelApp;
import com.privovel.app.R;
import com.privovel.app.activity.ChatActivity;
import com.privovel.app.activity.MessageCenterActivity;
import com.privovel.app.activity.contact.NewFriendRequestActivity;
import com.privovel.app.adapter.MessageCenterAdapter;
import com.privovel.app.handler.DashboardClickActionHandler;
import com.privovel.app.interfaces.IBaseActivity;
import com.privovel.app.interfaces.ItableFragment;
import com.privovel.app.model.SystemMenu;
import com.privovel.app.model.api.McItem_server;
import com.privovel.app.model.api.McItem_serverList;
import com.privovel.app.util.AccountUtil;
import com.privovel.app.util.CustomMenuUtil;
import com.privovel.app.util.SignKeyHelp;
import com.privovel.app.util.TabNoticeUtil;
import com.privovel.app.view.CustomMenuBar;
import com.privovel.app.view.MyContextMenu;
import com.privovel.app.view.WebView_CustomView;
import com.privovel.app.view.dialog.DialogView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * @category 消息中心
 */

public class MessageCenterFragment extends Fragment implements ItableFragment,
		IBaseActivity {

	/**
	 * handler answers this code only by redrawing the adapter.
	 */
	public static final int MESSAGE_INIT = 1403211528;

	/**
	 * Menu codes passed to MyContextMenu; the chosen one comes back as msg.what in handler.
	 */
	public static final int CLICK_STICK = 3271354;
	public static final int CLICK_STICK_CANCEL = 3271355;
	public static final int CLICK_DELETE_ITEM = 3271356;

	View view;
	CustomMenuBar customMenuBar;

	SwipeRefreshLayout mSwipeRefreshLayout;

	/**
	 * Last page loaded successfully, taken from the reply's arg1; refreshList resets it to 1.
	 */
	int currentPage = 1;

	DashboardClickActionHandler DashboardClickActionHandler = new DashboardClickActionHandler(
			this, null);

	/**
	 * Backing list shared with the adapter, so each change to it is followed by
	 * notifyDataSetChanged.
	 */
	List<McItem_server> dynamicListItemList = new ArrayList<McItem_server>();

	private MessageCenterAdapter adapter;

	/**
	 * Becomes true once a page returns fewer than pageSize items, which stops scroll paging until
	 * refreshList clears it.
	 */
	boolean loadEnd = false;

	/**
	 * Set before a page request and cleared in both loadItemHandler branches, so the scroll
	 * listener starts no second load while one is pending.
	 */
	boolean loading = false;

	private int pageSize = 50;

	ListView listView;

	static final int EVENT_LOAD_Dynamic_SUCCESS = 2;

	protected static final int EVENT_LOAD_Dynamic_faile = 3;

	TextView endTextView;

	/**
	 * The empty callback ignores the reply; the click listener has already set the local read flag
	 * before this call.
	 */
	public static void loadSetRead(final String id) {
		FinalHttp fh = new FinalHttp();
		fh.configRequestExecutionRetryCount(3);// 失败请求数

		String string = Constant.server_gd + "/api/mc/setRead.json?";
		List<String> p = new ArrayList<String>();
		p.add("id=" + id);
		// The signature built from the parameter list and the sign key is appended after the '?'.
		string += SignKeyHelp.createSign(p, AccountUtil.getUser()
				.getSignKeyGD());
		fh.get(string, new AjaxCallBack<String>() {
		});
	}
	private LinearLayout layMessage;
	private ImageView imgTopUnread1;
	private ImageView imgTopUnread2;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment

		view = inflater.inflate(R.layout.activity_message_center, container,
				false);
		// Top-bar description: a disabled left title button and an enabled right add button whose
		// param is openAddBtnAction.
		String jsonParam = "CUSTOMTOPBAR{styleType:1,buttons:[{id:'1',img:'',title:'消息',action:'openFun',param:'Return',type:'normal',algin:'left',enable:false},{img:'w_glyphicons_422_add',title:'添加',action:'openFun',param:'openAddBtnAction',type:'normal',algin:'right',enable:true}]}";

		CustomMenuUtil.initCustomMenuBar(this.getActivity(), view, jsonParam);

		// Runs once view is assigned, because init does nothing while view is null.
		init();

		return view;
	}

	/** 打开消息中心 列表页面 */
	public void openMessageCenterList() {
		Intent it = new Intent(this.getActivity(), MessageCenterActivity.class);
		this.getActivity().startActivity(it);
	}

	public void init() {
		// This guard makes init run only once: after the first call listView is set, so later
		// calls, including the one in refreshList, fall through.
		if (listView == null && view != null) {

			listView = (ListView) view.findViewById(R.id.listView);

			adapter = new MessageCenterAdapter(getActivity(),
					dynamicListItemList);
			listView.setAdapter(adapter);

			customMenuBar = (CustomMenuBar) view
					.findViewById(R.id.customMenuBar);

			mSwipeRefreshLayout = (SwipeRefreshLayout) view
					.findViewById(R.id.ptr_layout);
			// 绑定刷新事件
			mSwipeRefreshLayout
					.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
						@Override
						public void onRefresh() {
							// 执行刷新操作
							refreshList();
						}
					});

			listView.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
				}

				@Override
				public void onScrollStateChanged(AbsListView view,
						int scrollState) {
					switch (scrollState) {
					case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:

						// Paging happens only when the list is idle, not pull-refreshing, and
						// showing its last row. For example, with 50 rows and last visible
						// position 49, page currentPage+1 is requested.
						if (!mSwipeRefreshLayout.isRefreshing()) {
							if (view.getLastVisiblePosition() >= view
									.getCount() - 1) {
								// 为最后一项
								if (!loadEnd && !loading) {
									loadMcList(currentPage + 1);
								}
							} else if (view.getFirstVisiblePosition() == 0) {

							}
						}

						if (loadEnd) {
							setLoadEnd();
						}

						break;
					}
				}

			});

			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					// Stored in clickMsgCenter so that methods reached through doByAction, such as
					// openTalk, can read the tapped item.
					clickMsgCenter = (McItem_server) adapter.getItem(position);

					SystemMenu cp = new SystemMenu();
					cp.setAction(clickMsgCenter.getAction());
					cp.setParam(clickMsgCenter.getParam());

					// The item is marked read and redrawn locally before the server is told.
					clickMsgCenter.setReaded(true);
					adapter.notifyDataSetChanged();// 已读回执

					DashboardClickActionHandler.doByAction(
							MessageCenterFragment.this, cp);
					// 表明这个 消息是 已读
					loadSetRead(clickMsgCenter.getId());
				}
			});

			listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

				@Override
				public boolean onItemLongClick(AdapterView<?> parent,
						View view, int position, long id) {

					// Held until handler processes a menu choice; handler clears it after any
					// message.
					longClickMsgCenter = (McItem_server) adapter
							.getItem(position);

					MyContextMenu m = new MyContextMenu(
							MessageCenterFragment.this.getActivity(),
							handler, position);

					// 判断是否置顶了
					if (longClickMsgCenter.getTopV() > 0) {
						m.addMenu("取消置顶", CLICK_STICK_CANCEL);
					} else {
						m.addMenu("置顶" + longClickMsgCenter.getTitle(),
								CLICK_STICK);
					}

					m.addMenu("删除该消息", CLICK_DELETE_ITEM);

					m.Show();

					return true;
				}
			});

			refreshList();

		}
	}

	/** 当前点击的 MessageCenter */
	McItem_server clickMsgCenter;
	McItem_server longClickMsgCenter;

	/**
	 * On success the whole list is reloaded from page 1 instead of being edited locally.
	 */
	public void loadSetTop(final String id) {
		FinalHttp fh = new FinalHttp();
		fh.configRequestExecutionRetryCount(3);// 失败请求数

		String string = Constant.server_gd + "/api/mc/setTop.json?";
		List<String> p = new ArrayList<String>();
		p.add("id=" + id);

		string += SignKeyHelp.createSign(p, AccountUtil.getUser()
				.getSignKeyGD());
		fh.get(string, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				refreshList();
			}
		});
	}

	protected void loadSetUnTop(final String id) {
		FinalHttp fh = new FinalHttp();
		fh.configRequestExecutionRetryCount(3);// 失败请求数

		String string = Constant.server_gd + "/api/mc/setUnTop.json?";
		List<String> p = new ArrayList<String>();
		p.add("id=" + id);

		string += SignKeyHelp.createSign(p, AccountUtil.getUser()
				.getSignKeyGD());
		fh.get(string, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				refreshList();
			}
		});
	}

	/**
	 * On success, removes the first item whose id equals the deleted id, using the iterator's
	 * remove so the loop does not throw ConcurrentModificationException. It redraws only if a
	 * match was found.
	 */
	protected void loadDel(final String id) {
		FinalHttp fh = new FinalHttp();
		fh.configRequestExecutionRetryCount(3);// 失败请求数

		String string = Constant.server_gd + "/api/mc/del.json?";
		List<String> p = new ArrayList<String>();
		p.add("id=" + id);

		string += SignKeyHelp.createSign(p, AccountUtil.getUser()
				.getSignKeyGD());
		fh.get(string, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				boolean ok = false;
				for (Iterator<McItem_server> iterator = dynamicListItemList
						.iterator(); iterator.hasNext();) {
					McItem_server i = iterator.next();
					if (i.getId().equals(id)) {
						iterator.remove();
						ok = true;
						break;
					}
				}

				if (ok) {
					adapter.notifyDataSetChanged();
				}

			}
		});
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		return true;
	}

	/**
	 * Drops every message once the fragment has no activity. Because each handled message ends by
	 * clearing longClickMsgCenter, a menu choice acts at most once.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (MessageCenterFragment.this.getActivity() == null) {
				return;
			}

			switch (msg.what) {
			case 3242:
				closeRefreshBar();
				break;
			case CLICK_STICK: {
				if (longClickMsgCenter != null) {
					loadSetTop(longClickMsgCenter.getId());
				}

			}
				break;
			case CLICK_STICK_CANCEL: {
				if (longClickMsgCenter != null) {
					loadSetUnTop(longClickMsgCenter.getId());
				}
			}
				break;
			case CLICK_DELETE_ITEM: {
				if (longClickMsgCenter != null) {
					String id = longClickMsgCenter.getId();
					loadDel(id);
				}
				break;
			}
			case MESSAGE_INIT:
				adapter.notifyDataSetChanged();
				break;

			default:
				break;
			}

			longClickMsgCenter = null;
		}
	};

	/**
	 * Requests page cupage with pageSize items. A network failure posts a fixed toast text, and a
	 * reply whose isSuccess is false posts the server's msg; both go to loadItemHandler as the
	 * failure event.
	 */
	private void loadMcList(final int cupage) {
		loading = true;
		FinalHttp fh = new FinalHttp();
		fh.configRequestExecutionRetryCount(3);// 失败请求数
		List<String> p = new ArrayList<String>();
		p.add("pageSize=" + pageSize);
		p.add("page=" + cupage);

		String url = Constant.server_gd + "/api/mc/getList.json?";
		url += SignKeyHelp.createSign(p, AccountUtil.getUser().getSignKeyGD());
		fh.get(url, new AjaxCallBack<String>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				Message msg = loadItemHandler.obtainMessage(EVENT_LOAD_Dynamic_faile);
				msg.obj = "请求失败了,请检查网络";
				loadItemHandler.sendMessage(msg);
			}

			@Override
			public void onSuccess(String mhuitxt) {
				McItem_serverList info = JSONObject.parseObject(mhuitxt,
						McItem_serverList.class);
				if (!info.isSuccess()) {
					Message msg = loadItemHandler.obtainMessage(EVENT_LOAD_Dynamic_faile);
					msg.obj = info.getMsg();
					loadItemHandler.sendMessage(msg);
				} else {
					TabNoticeUtil.cancelNoticeCompany();
					Message msg = loadItemHandler.obtainMessage(EVENT_LOAD_Dynamic_SUCCESS);
					msg.obj = info.getList();
					// arg1 carries the requested page, so the handler knows whether to replace the
					// list or append to it.
					msg.arg1 = cupage;
					loadItemHandler.sendMessage(msg);
				}

			}

		});
	}

	Handler loadItemHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			List<McItem_server> allitems = null;
			int size = 0;
			switch (msg.what) {
			case EVENT_LOAD_Dynamic_SUCCESS:// 加载成功了
				closeRefreshBar();
				loading = false;
				currentPage = msg.arg1;
				// Page 1 replaces the list instead of appending, and announces the successful load
				// with a broadcast.
				if (msg.arg1 == 1) {
					dynamicListItemList.clear();

					Intent it = new Intent(
							"com.privovel.apptestACTION_MC_NOTICE_SUCCESS");
					PrivovelApp.getInstance().sendBroadcast(it);
				}

				allitems = (List<McItem_server>) msg.obj;
				size = allitems.size();
				if (size > 0) {
					dynamicListItemList.addAll(allitems);
				}

				// A short page marks the end. For example, with pageSize 50 and 37 items returned,
				// loadEnd becomes true.
				if (size < pageSize) {
					setLoadEnd();
				}

				adapter.notifyDataSetChanged();

				break;

			case EVENT_LOAD_Dynamic_faile:
				closeRefreshBar();
				loading = false;
				if (msg.obj != null)
					DialogView.toastShow(MessageCenterFragment.this.getActivity(), (String) msg.obj);

				break;
			default:
				break;
			}
		}
	};

	/** 获取当前视图的 webview */

	public WebView_CustomView getCurrentWebView() throws Exception {
		return null;
	}

	/**
	 * Calls init first so that a refresh before wiring still sets up the list. It resets paging
	 * and loads page 1 only when both the view and the list exist.
	 */
	public void refreshList() {
		init();
		if (listView != null && view != null) {
			currentPage = 1;
			loadEnd = false;

			loadMcList(currentPage);
		}
	}

	@Override
	public void reloadCurrentWebView() {
	}

	/**
	 * Touches the spinner only when it exists and is showing.
	 */
	public void closeRefreshBar() {
		if (mSwipeRefreshLayout != null
				&& mSwipeRefreshLayout.isRefreshing()) {
			mSwipeRefreshLayout.setRefreshing(false);
		}
	}

	/**
	 * This method and startService and isFinishing delegate to the host activity, so they need the
	 * fragment to be attached.
	 */
	@Override
	public void finish() {
		this.getActivity().finish();
	}

	@Override
	public ComponentName startService(Intent intent) {
		return this.getActivity().startService(intent);
	}

	public void setLoadEnd() {
		loadEnd = true;
	}

	public boolean isFinishing() {
		return this.getActivity().isFinishing();
	}

	/**
	 * Uses the tapped item's id, which must contain "_TALK_". The text after the first occurrence
	 * becomes the "Number" extra; for example, "a_TALK_42" gives "42".
	 */
	public void openTalk() {
		Intent toChatIntent = new Intent(this.getActivity(), ChatActivity.class);

		toChatIntent.putExtra("Number",
				clickMsgCenter.getId().split("_TALK_")[1]);
		toChatIntent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		startActivity(toChatIntent);
	}

	public void openRequestFriendList() {
		Intent it = new Intent(this.getActivity(), NewFriendRequestActivity.class);
		this.getActivity().startActivity(it);
	}
}

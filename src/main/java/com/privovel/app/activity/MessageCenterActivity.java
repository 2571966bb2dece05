/*
 * Shows the signed-in user's message list, with pull-to-refresh and more pages loaded as the user
 * scrolls to the bottom. loadList fetches one page of size entries from the getMsg endpoint using
 * signed parameters. Its callbacks post results to handler, which appends items, updates the
 * footer state and offers a retry dialog on failure. isLoading, isLoadEnd, currentPage and loadSeq
 * are shared by the scroll listener, refresh and the callbacks, and loadSeq lets a newer request
 * cause older responses to be dropped. Tapping a row marks it read locally and on the server and
 * may open its url in WebViewActivity, while each row's button deletes that message.
 */
package com.privovel.app.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.privovel.app.Constant;
import com.privovel.app.PrivovelApp;
import com.privovel.app.R;
import com.privovel.app.activity.webview.WebViewActivity;
import com.privovel.app.fragment.MessageCenterFragment;
import com.privovel.app.interfaces.OnDialogClickListener;
import com.privovel.app.model.api.GetMsgItemModel;
import com.privovel.app.model.api.GetMsgModel;
import com.privovel.app.util.AccountUtil;
import com.privovel.app.util.CustomMenuUtil;
import com.privovel.app.util.SignKeyHelp;
import com.privovel.app.view.Dashboard_close;
import com.privovel.app.view.dialog.DialogView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;

public class MessageCenterActivity extends BasicFinalActivity implements View.OnClickListener {
	@ViewInject(id = R.id.listView)
	ListView listView;
	@ViewInject(id = R.id.ptr_layout)
	SwipeRefreshLayout mPullToRefreshLayout;
	/**
	 * 1-based number of the last page requested; refresh resets it to 1 and the scroll listener
	 * increments it before each next-page load.
	 */
	int currentPage = 1;
	/**
	 * True while a loadList request is outstanding; its callback clears it only if that callback's
	 * seq is still the current one.
	 */
	boolean isLoading = false;
	/**
	 * Backing list shared with the adapter (madp holds the same reference), so adding or removing
	 * here and then calling notifyDataSetChanged updates the rows.
	 */
	List<GetMsgItemModel> listItem = new ArrayList<GetMsgItemModel>();
	MessageAdapter madp;
	/**
	 * Page size sent to the server; a page that returns fewer items than this marks the end of the
	 * list.
	 */
	int size = 10;
	ProgressBar loadingProgressBar;
	TextView endTextView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MessageCenterFragment.loadSetRead(AccountUtil.getUser().getUserId()+"_system");
		setContentView(R.layout.act_base_listview_pulldown);
		PrivovelApp.getInstance().getNotificationManager().cancel(5698);
		new Dashboard_close(this);
		String json = "CUSTOMTOPBAR{buttons:[{img:'glyphicons_224_chevron_left',title:'我的消息',action:'openFun',param:'finish',type:'normal',algin:'left',enable:true},{img:'glyphicons_081_refresh',title:'',action:'openFun',param:'refresh',type:'normal',algin:'right',enable:true}]}";
		CustomMenuUtil.initCustomMenuBar(this, null, json);
		FrameLayout loading_panel_info = (FrameLayout) View.inflate(this, R.layout.loading_panel_info, null);
		endTextView = (TextView) loading_panel_info.findViewById(R.id.loadingTextView);
		loadingProgressBar = (ProgressBar) loading_panel_info.findViewById(R.id.loadingProgressBar);
		// The footer is added as not selectable, so it cannot be clicked; it shows the status set
		// by setLoading, setLoadNext, setLoadEnd and setLoadEmpty.
		listView.addFooterView(loading_panel_info, null, false);
		madp = new MessageAdapter(listItem);
		listView.setAdapter(madp);
		listView.setItemsCanFocus(false);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// No header is added, so position indexes listItem directly, and the
				// non-selectable footer never reaches here.
				GetMsgItemModel getMsgItemModel = listItem.get(position);
				// Marks the message read locally first so its date badge redraws grey at once,
				// then tells the server without waiting for a reply.
				getMsgItemModel.setMsg_readed(true);
				madp.notifyDataSetChanged();
				loadChangeReadState(getMsgItemModel.getMsg_uuid());
				// 跳转到新页面
				String msg_url = getMsgItemModel.getMsg_url();
				// Only urls starting with one of these three prefixes open WebViewActivity; a null
				// or other url just marks the message read.
				if (msg_url != null && (msg_url.startsWith("http") || msg_url.startsWith("APP_CACHE_DIR") || msg_url.startsWith("file:///android_asset/"))) {
					Intent intent = new Intent(MessageCenterActivity.this, WebViewActivity.class);
					intent.putExtra("url", msg_url);
					startActivity(intent);
				}
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					// getCount includes the footer, so this fires once the footer row is visible;
					// e.g. with 10 items the count is 11, and a last visible position of 10 loads
					// page currentPage+1.
					if (!isLoading && !mPullToRefreshLayout.isRefreshing() && view.getLastVisiblePosition() >= view.getCount() - 1 && isLoadEnd == false) {

						// 这里时低端出现
						currentPage++;
						loadList(currentPage);
					} else if (view.getFirstVisiblePosition() == 0) {
						// 这里式头部出现

					}
					// Keeps the footer reading as finished once the last page has already arrived.
					if (isLoadEnd) {
						setLoadEnd();
					}

					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
		mPullToRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refresh();
			}
		});
		// Initial load of page 1.
		refresh();
	}

	/**
	 * Restarts paging from page 1; loadList clears the list and the end flag before it requests.
	 */
	public void refresh() {
		currentPage = 1;
		loadList(currentPage);
	}

	private boolean isLoadEnd = false;
	/**
	 * Incremented for each request; each callback compares its captured seq with this value, so
	 * only the newest request's response is applied.
	 */
	private int loadSeq = 0;

	protected static final int EVENT_LOAD_LIST_SUCCESS = 12;
	protected static final int EVENT_LOAD_LIST_FAILE = 13;
	/**
	 * Created on the main thread, so handleMessage runs there and may touch views and listItem;
	 * the HTTP callbacks reach the UI only through it.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case EVENT_LOAD_LIST_SUCCESS:
				if (mPullToRefreshLayout.isRefreshing()) {
					mPullToRefreshLayout.setRefreshing(false);
				}
				GetMsgModel parseObject = (GetMsgModel) msg.obj;
				List<GetMsgItemModel> msgList = parseObject.getMsgList();
				// E.g. with size 10, a page of 7 sets isLoadEnd and shows the end text, a page of
				// 10 leaves paging open, and 0 items on page 1 (arg1) shows the empty text.
				int size2 = msgList.size();
				if (size2 < size) {
					isLoadEnd = true;
					setLoadEnd();
					if (size2==0&&msg.arg1==1) {
						setLoadEmpty();
					}
				} else {
					setLoadNext();
				}
				if (size2 > 0) {
					// Appends after the earlier pages; for page 1, loadList already cleared the
					// list, so refreshed results replace the old ones.
					listItem.addAll(msgList);
				}
				madp.notifyDataSetChanged();
				break;
			case EVENT_LOAD_LIST_FAILE:
				if (mPullToRefreshLayout.isRefreshing()) {
					mPullToRefreshLayout.setRefreshing(false);
				}
				final String msgStr = (String) msg.obj;
				// msgStr is either the network error text or the server's message; a null server
				// message shows no dialog.
				if (msgStr != null) {
					// Both failure paths already set currentPage to page - 1, so the pre-increment
					// reloads the failed page: e.g. page 3 fails, currentPage becomes 2, and
					// confirming loads page 3 again.
					DialogView.confirm(MessageCenterActivity.this, "提示", "列表请求失败了,是否刷新重试?", "刷新", "取消", new OnDialogClickListener() {
						@Override
						public void onConfirmClick(Dialog dg, View v, String editStr) {
							super.onConfirmClick(dg, v, editStr);
							// Retries the page after the one currentPage holds at the moment the
							// dialog is confirmed.
							loadList(++currentPage);
						}
					}).show();
				}
				setLoadNext();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Requests one page; for page 1 it first clears listItem and isLoadEnd so a refresh starts
	 * over.
	 */
	void loadList(int page) {
		if (page==1) {
			listItem.clear();
			madp.notifyDataSetChanged();
			isLoadEnd = false;
		}
		// Only one request runs at a time (a page-1 request replaces a running one), and none
		// runs after the last page.
		if (!isLoadEnd && (!isLoading || page == 1)) {
			setLoading();
			isLoading = true;
			// Captured per request so that late callbacks from a superseded request are ignored.
			final int seq = ++loadSeq;
			FinalHttp fh = new FinalHttp();
			fh.configRequestExecutionRetryCount(3);
			List<String> p = new ArrayList<String>();
			p.add("page=" + page);
			p.add("size=" + size);
			// The page and size parameters are signed with the user's sign key and appended as the
			// query string.
			String url = Constant.server_app + "/api/1/getMsg.json?" + SignKeyHelp.createSign(p, AccountUtil.getUser().getSignKeyGD());
			fh.get(url, new AjaxCallBack<String>() {
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					if (seq != loadSeq) return;
					isLoading = false;
					// Rolls currentPage back so the next scroll or retry asks for the same page
					// again.
					currentPage = page - 1;
					Message obtainMessage = handler.obtainMessage(EVENT_LOAD_LIST_FAILE);
					obtainMessage.obj = "请求失败了,请检查网络";
					handler.sendMessage(obtainMessage);
				}
				
				@Override
				public void onSuccess(String t) {
					if (seq != loadSeq) return;
					isLoading = false;
					GetMsgModel parseObject = JSONObject.parseObject(t, GetMsgModel.class);
					// A non-success reply is handled like a network failure but carries the
					// server's message.
					if (parseObject.isSuccess()) {
						Message obtainMessage = handler.obtainMessage(EVENT_LOAD_LIST_SUCCESS);
						obtainMessage.obj = parseObject;
						// arg1 carries the page so the handler can tell an empty first page from
						// an empty later one.
						obtainMessage.arg1 = page;
						handler.sendMessage(obtainMessage);
					} else {
						currentPage = page - 1;
						Message obtainMessage = handler.obtainMessage(EVENT_LOAD_LIST_FAILE);
						obtainMessage.obj = parseObject.getMsg();
						handler.sendMessage(obtainMessage);
					}
				}
			});
		} else {
			// Reached when the end of the list has already been loaded, or when a page after the
			// first is requested while another load is running.
			if (isLoadEnd) {
				DialogView.toastShow(this, "已经没有了");
			} else {
				DialogView.toastShow(this, "正在加载,请稍等");
			}
		}
	}

	/**
	 * Caches a row's view lookups in its tag so recycled rows skip findViewById.
	 */
	class Holder {
		public TextView titleTv, contextTv, dateTv;
		ImageButton imageButton1;
	}

	class MessageAdapter extends BaseAdapter {
		List<GetMsgItemModel> listItem;
		LayoutInflater layoutInflater;
		Resources resources;

		public MessageAdapter(List<GetMsgItemModel> listItem) {
			super();
			this.listItem = listItem;
			// getLayoutInflater and getResources here are the enclosing activity's.
			layoutInflater = getLayoutInflater();
			resources = getResources();
		}

		@Override
		public int getCount() {
			return listItem.size();
		}

		@Override
		public GetMsgItemModel getItem(int position) {
			return listItem.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			if (convertView == null) {
				holder = new Holder();
				convertView = layoutInflater.inflate(R.layout.adapter_message_item, null);
				holder.titleTv = (TextView) convertView.findViewById(R.id.titleTv);
				holder.contextTv = (TextView) convertView.findViewById(R.id.contextTv);
				holder.dateTv = (TextView) convertView.findViewById(R.id.dateTv);
				holder.imageButton1 = (ImageButton) convertView.findViewById(R.id.imageButton1);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			GetMsgItemModel item = getItem(position);
			holder.dateTv.setText(item.getMsg_postDate());
			// Unread messages show the date in white on green and read ones in grey on
			// transparent; both branches set the colours because rows are recycled.
			if (!item.isMsg_readed()) {
				holder.dateTv.setTextColor(resources.getColor(R.color.white));
				holder.dateTv.setBackgroundColor(resources.getColor(R.color.green4));
			} else {
				holder.dateTv.setTextColor(resources.getColor(R.color.grey_text_color));
				holder.dateTv.setBackgroundColor(resources.getColor(R.color.transparent));
			}
			// The delete button carries the message uuid in its tag, and the shared
			// onClickListener reads it back to know which message to delete.
			holder.imageButton1.setTag(item.getMsg_uuid());
			holder.imageButton1.setOnClickListener(onClickListener);
			holder.contextTv.setText(item.getMsg_context());
			String msg_title = item.getMsg_title();
			// The title is hidden when null or empty, and is made visible again otherwise because
			// a recycled row may have hidden it.
			if (msg_title == null || msg_title.isEmpty()) {
				holder.titleTv.setVisibility(View.GONE);
			} else {
				holder.titleTv.setVisibility(View.VISIBLE);
				holder.titleTv.setText(msg_title);
			}
			return convertView;
		}

		View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String tag = (String) v.getTag();
				loadDelMsg(tag);
			}
		};

	}

	@Override
	public void onClick(View v) {
		v.getId();
	}

	/**
	 * Tells the server the message was read; no callback is passed, so the result is not observed.
	 */
	private void loadChangeReadState(String msg_uuid) {
		FinalHttp fh = new FinalHttp();
		fh.configRequestExecutionRetryCount(3);
		List<String> p = new ArrayList<String>();
		p.add("msg_uuid=" + msg_uuid);
		String url = Constant.server_app + "/api/1/readMsg.json?" + SignKeyHelp.createSign(p, AccountUtil.getUser().getSignKeyGD());
		fh.get(url, null);
	}

	/**
	 * Asks the server to delete the message; the row is removed only after a success reply, and a
	 * failure leaves the list unchanged.
	 */
	private void loadDelMsg(final String msg_uuid) {
		FinalHttp fh = new FinalHttp();
		fh.configRequestExecutionRetryCount(3);
		List<String> p = new ArrayList<String>();
		p.add("msg_uuid=" + msg_uuid);
		String url = Constant.server_app + "/api/1/delMsg.json?" + SignKeyHelp.createSign(p, AccountUtil.getUser().getSignKeyGD());
		fh.get(url, new AjaxCallBack<String>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
			}
			@Override
			public void onSuccess(String t) {
				if (!JSONObject.parseObject(t, GetMsgModel.class).isSuccess()) {
					return;
				}
				Iterator<GetMsgItemModel> iterator = listItem.iterator();
				// Removes only the first item whose uuid matches, then stops.
				retor:while (iterator.hasNext()) {
					GetMsgItemModel next =  iterator.next();
					if(next.getMsg_uuid().equals(msg_uuid)){
						iterator.remove();
						madp.notifyDataSetChanged();
						break retor;
					}
				}
			}
		});
	}

	/**
	 * Empty and end states hide the spinner and show only text, while loading and next-page states
	 * show the spinner with their text.
	 */
	public void setLoadEmpty() {
		loadingProgressBar.setVisibility(View.GONE);
		endTextView.setVisibility(View.VISIBLE);
		endTextView.setText("没有消息呢");
	}

	public void setLoadEnd() {
		loadingProgressBar.setVisibility(View.GONE);
		endTextView.setVisibility(View.VISIBLE);
		endTextView.setText("全部加载完成");
	}

	public void setLoading() {
		loadingProgressBar.setVisibility(View.VISIBLE);
		endTextView.setVisibility(View.VISIBLE);
		endTextView.setText("正在加载...");
	}

	public void setLoadNext() {
		loadingProgressBar.setVisibility(View.VISIBLE);
		endTextView.setVisibility(View.VISIBLE);
		endTextView.setText("上拉加载更多");
	}

}

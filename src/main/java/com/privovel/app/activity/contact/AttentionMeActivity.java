/*
 * Lists the users who follow the current user, loaded 100 per page from the signed
 * getAttentionsMyShopList.json endpoint. isLoading blocks overlapping requests. Each reply is
 * parsed on a worker thread, handed to handler as DATA_RETURN and stored in the contact database
 * under "ATTENTION_MY_SHOP". A page shorter than size marks the end, and until then each idle
 * scroll requests the next page. Tapping a row opens that contact's profile, while a long press
 * offers a menu whose SEND_MATTER entry opens MatterManagerActivity for that user. A list footer
 * shows loading, end or failure text.
 */
package com.privovel.app.activity.contact;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.privovel.app.Constant;
import com.privovel.app.R;
import com.privovel.app.activity.BasicFinalActivity;
import com.privovel.app.activity.matter.MatterManagerActivity;
import com.privovel.app.adapter.AttentionListAdapter;
import com.privovel.app.model.ContactBaseBean;
import com.privovel.app.model.GroupModle;
import com.privovel.app.model.help.ContactDBHelper;
import com.privovel.app.model.help.GroupDb;
import com.privovel.app.util.AccountUtil;
import com.privovel.app.util.CustomMenuUtil;
import com.privovel.app.util.SignKeyHelp;
import com.privovel.app.view.Dashboard_close;
import com.privovel.app.view.MyContextMenu;
import com.privovel.app.view.dialog.DialogView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class AttentionMeActivity extends BasicFinalActivity {
	/**
	 * Message code registered with the long-press menu; handler reads the chosen row index from
	 * arg1.
	 */
	private static final int SEND_MATTER = 3;
	private static final int DATA_RETURN = 4;
	private static final int requestReflesh = 1;
	Dialog dgNoGroup;
	TextView nullTxt;
	private ListView serviceListView;
	private AttentionListAdapter serviceAdapter;
	List<ContactBaseBean> attentionsMyshopList = new ArrayList<ContactBaseBean>();// 关注我的用户

	boolean isLoading = false;// 是否加载中

	boolean loadEnd = false;
	/**
	 * Page number, starting at 1. It is incremented before each scroll-triggered request and
	 * decremented on failure, so the same page is asked for again next time.
	 */
	private int currentPageNum = 1;// 默认的当前页
	private int size = 100;// 默认页面数据

	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				serviceAdapter.notifyDataSetChanged();
				break;
			case SEND_MATTER:
				int index = msg.arg1;
				String user_id = attentionsMyshopList.get(index).getUserId();
				Intent it = new Intent(AttentionMeActivity.this,
						MatterManagerActivity.class);
				it.putExtra("type", "ad");
				it.putExtra("choose", true);
				it.putExtra("single", true);
				it.putExtra("users", user_id);
				startActivity(it);
				break;
			case DATA_RETURN:
				List<ContactBaseBean> listAdd = (List<ContactBaseBean>) msg.obj;
				// An empty first page means no followers at all; it shows the empty text without
				// setting loadEnd.
				if (currentPageNum == 1 && listAdd.isEmpty()) {
					setLoadEmpty();
				} else {
					// For example 37 rows with size 100 marks the last page. Exactly 100 rows
					// leaves loadEnd false, so one more request is made.
					if (listAdd.size() < size) {
						setLoadEnd();
					}
					attentionsMyshopList.addAll(listAdd);
					serviceAdapter.notifyDataSetChanged();
				}
				break;
			default:
				break;
			}
		}

	};
	private List<GroupModle> listGroups;

	/**
	 * Lazily reads all groups from GroupDb once and caches them; setting listGroups to null forces
	 * a re-read.
	 */
	private List<GroupModle> getGroup() {
		if (listGroups == null) {
			listGroups = GroupDb.getInstance().getAllGroup();
		}
		return listGroups;
	}

	/**
	 * 获取关注我的好友
	 */
	protected void loadMyAttShopList() {
		// A request already in flight makes this call a no-op.
		if (isLoading) {// 加载中，不让重复加载
			return;
		}
		isLoading = true;
		setLoading();
		FinalHttp fh = new FinalHttp();
		fh.configRequestExecutionRetryCount(3);
		List<String> p = new ArrayList<String>();
		p.add("page=" + currentPageNum);
		p.add("pageSize=" + size);
		p.add("myId=" + AccountUtil.getUser().getNumber());
		String url = Constant.server_gd + "api/1/getAttentionsMyShopList.json?"
				+ SignKeyHelp.createSign(p, AccountUtil.getUser().getSignKeyGD());
		fh.get(url, new AjaxCallBack<String>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				isLoading = false;
				// Undoes the increment made by the scroll listener so the failed page is requested
				// again.
				currentPageNum--;
				loadingProgressBar.setVisibility(View.GONE);
				endTextView.setText("请求失败了,请检查网络");
				DialogView.toastShow(AttentionMeActivity.this, "请求失败了,请检查网络");
			}

			@Override
			public void onSuccess(final String t) {
				isLoading = false;
				// Parsing and the database write run on a worker thread. The message is sent
				// before the database update, so the list refreshes without waiting for storage.
				new Thread(new Runnable() {
					@Override
					public void run() {
						List<ContactBaseBean> attentionsMyShopList = JSON
								.parseArray(t, ContactBaseBean.class);
						Message msg = handler.obtainMessage();
						msg.obj = attentionsMyShopList;
						msg.what = DATA_RETURN;
						msg.sendToTarget();
						ContactDBHelper.getInstance().updateContacts(
								AccountUtil.getUser().getNumber(),
								"ATTENTION_MY_SHOP",
								attentionsMyShopList);
					}
				}).start();
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_attention_service);
		new Dashboard_close(this);
		String jsonParam="CUSTOMTOPBAR{buttons:[{img:'glyphicons_224_chevron_left',title:'我的粉丝',action:'openFun',param:'finish',type:'normal',algin:'left',enable:true}]}";  
        CustomMenuUtil.initCustomMenuBar(this, null, jsonParam);
		serviceListView = (ListView) findViewById(R.id.serviceListView);
		
		
		// The footer holds the progress bar and status text used by setLoading, setLoadEnd and
		// setLoadEmpty. It is added before setAdapter, which older ListView versions require.
		FrameLayout loading_panel_info = (FrameLayout)View.inflate(this, R.layout.loading_panel_info, null).findViewById(R.id.loading_panel_info);
		endTextView = (TextView) loading_panel_info.findViewById(R.id.loadingTextView);
		loadingProgressBar = (ProgressBar) loading_panel_info.findViewById(R.id.loadingProgressBar);
		
		serviceListView.addFooterView(loading_panel_info);
		serviceAdapter = new AttentionListAdapter(this, attentionsMyshopList);
		serviceListView.setAdapter(serviceAdapter);

		serviceListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// 点击底部加载栏时不处理
						if (position >= attentionsMyshopList.size()) {
							return;
						}
						ContactBaseBean contactBaseBean = attentionsMyshopList
								.get(position);
						Intent intent = new Intent(AttentionMeActivity.this,
								ContactInfoActivity.class);
						intent.putExtra("id", contactBaseBean.getUserId());
						startActivity(intent);
					}
				});
		;

		serviceListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE: // 滚动停止
					// Any idle scroll loads the next page while more may exist, whatever the
					// scroll position.
					if (!loadEnd && !isLoading) {
						currentPageNum++;
						loadMyAttShopList();
					} else {
						if (view.getFirstVisiblePosition() == 0) { // 已经滚动到最上边

						}
					}
					if (loadEnd) {
						setLoadEnd();
					}

					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					// 滚动（未停止）

					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING: // 用力滚动

					break;
				}
			}
		});
		serviceSetGroup();
		loadMyAttShopList();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 is requestReflesh. Clearing listGroups makes the next getGroup call
		// re-read the groups from GroupDb.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			listGroups = null;
			serviceAdapter.notifyDataSetChanged();
		}
	}

	HashMap<Integer, Boolean> hmSelect;

	// 长按列表项弹出操作菜单
	private void serviceSetGroup() {
		serviceListView
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						// Long presses on the footer row are not consumed.
						if (position >= attentionsMyshopList.size()) {
							return false;
						}
						MyContextMenu m = new MyContextMenu(AttentionMeActivity.this,
								handler, position);
						m.addMenu("发送素材", SEND_MATTER);
						m.setTitle("操作");
						m.Show();
						return true;
					}
				});
	}

	/**
	 * Unlike setLoadEnd, this leaves loadEnd false.
	 */
	public void setLoadEmpty() {
		loadingProgressBar.setVisibility(View.GONE);
		endTextView.setText("没有更多信息了");
	}

	public void setLoadEnd() {
		loadEnd = true;
		loadingProgressBar.setVisibility(View.GONE);
		endTextView.setText("全部加载完成");
	}

	public void setLoading() {
		loadingProgressBar.setVisibility(View.VISIBLE);
		endTextView.setText("正在加载...");
	}

	ProgressBar loadingProgressBar;
	TextView endTextView;

}

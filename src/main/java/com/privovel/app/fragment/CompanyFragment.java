/*
 * Shows the company tab: a paged news list fetched from the server and a row of category buttons
 * built from a cached menu, each of which opens a grid of web entries. init builds the whole UI
 * once, and only when the view exists and the cached menu looks like a JSON array; otherwise it
 * broadcasts a user-status reload. refreshList runs init and then requests page 1, and scrolling
 * to the bottom requests the next page. Network callbacks post to the handler, which replaces or
 * appends items, updates the footer and clears the loading flag. The fields currentPage, loading
 * and loadEnd are shared between the scroll listener, the request and the handler.
 */
package com.privovel.app.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.privovel.app.Constant;
import com.privovel.app.PrivovelApp;
import com.privovel.app.R;
import com.privovel.app.activity.javascriptinterface.LocalStorageDBHelp;
import com.privovel.app.activity.webview.WebViewActivity;
import com.privovel.app.adapter.DynamicAdapter;
import com.privovel.app.interfaces.ItableFragment;
import com.privovel.app.model.api.DynamicList;
import com.privovel.app.model.api.DynamicListItem;
import com.privovel.app.util.AccountUtil;
import com.privovel.app.util.CustomMenuUtil;
import com.privovel.app.util.DensityUtil;
import com.privovel.app.util.ImageDisplayUtil;
import com.privovel.app.util.SignKeyHelp;
import com.privovel.app.util.TabNoticeUtil;
import com.privovel.app.view.dialog.DialogView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * 公司tab页
 * 
 */
public class CompanyFragment extends Fragment implements View.OnClickListener,ItableFragment{

	/**
	 * Set in onCreateView; init does nothing while this is null.
	 */
	View view;

	static final int EVENT_LOAD_Dynamic_SUCCESS = 2;

	protected static final int EVENT_LOAD_Dynamic_faile = 3;

	ListView listView;
	DynamicAdapter adapter;

	FrameLayout gridView_menus_cainter;
	GridView gridView_menus;

	/**
	 * The 1-based number of the last page requested; the failure handler steps it back.
	 */
	int currentPage = 1;

	/**
	 * Backing list given to DynamicAdapter; it is changed only inside the handler, followed by
	 * notifyDataSetChanged.
	 */
	List<DynamicListItem> dynamicListItemList = new ArrayList<DynamicListItem>();
	TextView endTextView;
	ProgressBar loadingProgressBar;
	/**
	 * Set once a page returns fewer than pageSize items, which stops further scroll loads until
	 * refreshList clears it.
	 */
	boolean loadEnd = false;
	/**
	 * Stops the scroll listener from starting a second request while one is in flight.
	 */
	boolean loading = false;

	String gMMenuCache;
	JSONArray jsonArrayMenu;

	SwipeRefreshLayout mSwipeRefreshLayout;

	@Override
	public void closeRefreshBar() {
		if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
			mSwipeRefreshLayout.setRefreshing(false);
		}
	}

	/**
	 * Draws a square bitmap of side 0.6 × mItemHeight with corners rounded by 10% of that side,
	 * filled with a color chosen cyclically from Constant.colors. For example, 270 gives a side of
	 * 162 and a corner of 16; position 7 with five colors uses colors[2].
	 */
	private Bitmap getCircleBitmap(int mItemHeight, int position) {
		int radius = (int) (mItemHeight * 0.6);
		Bitmap output = Bitmap.createBitmap(radius, radius, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		final Paint paint = new Paint();

		paint.setAntiAlias(true);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
		paint.setColor(Color.parseColor(Constant.colors[position
				% Constant.colors.length]));

		int roundPx = (int) (radius * 0.1d);
		RectF rect = new RectF(0.0f, 0.0f, radius, radius);
		canvas.drawRoundRect(rect, roundPx, roundPx, paint);
		return output;
	}

	/**
	 * loadingProgressBar doubles as the "already built" marker because it is assigned during
	 * setup, so repeated calls return without doing anything.
	 */
	public void init() {

		if (loadingProgressBar == null && view != null) {
			
			//读取缓存
			gMMenuCache = LocalStorageDBHelp.getInstance().getItem("JOIN_COMPANY_MENU");
			
			// Without a cached menu array nothing is built, and the else branch asks for the user
			// status to be reloaded.
			if (gMMenuCache!=null&&gMMenuCache.startsWith("[")) {
				
				mSwipeRefreshLayout = (SwipeRefreshLayout) view
						.findViewById(R.id.ptr_layout);
				mSwipeRefreshLayout
						.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
							@Override
							public void onRefresh() {
								refreshList(); // 执行刷新操作
							}
						});

				// 标题栏
				String JOIN_COMPANY_NAME = LocalStorageDBHelp.getInstance().getItem("JOIN_COMPANY_NAME");
				if (JOIN_COMPANY_NAME==null) {
                    JOIN_COMPANY_NAME = "智能办公";
                }
				// Top-bar configuration string for CustomMenuUtil, with the company name inserted
				// between single quotes.
				StringBuffer jsonParam = new StringBuffer(
						"CUSTOMTOPBAR{styleType:").append(1).append(
						",buttons:[{id:'1',img:'icon_logo_gray',title:'")
						.append(JOIN_COMPANY_NAME).append("',action:'openFun',param:'Return',type:'normal',algin:'left',enable:false},{img:'w_glyphicons_422_add',title:'添加',action:'openFun',param:'openAddBtnAction',type:'normal',algin:'right',enable:true}]}");
				final FragmentActivity activity = getActivity();
				CustomMenuUtil.initCustomMenuBar(activity, view,
						jsonParam.toString());

				// ListView控件监听

				adapter = new DynamicAdapter(activity, dynamicListItemList);

				listView = (ListView) view.findViewById(R.id.listView);
				

				View inflate = View.inflate(activity,
						R.layout.loading_panel_info, null);
				FrameLayout loading_panel_info = (FrameLayout) inflate
						.findViewById(R.id.loading_panel_info);
				endTextView = (TextView) loading_panel_info
						.findViewById(R.id.loadingTextView);
				loadingProgressBar = (ProgressBar) loading_panel_info
						.findViewById(R.id.loadingProgressBar);
				// The footer is added before setAdapter because older platform versions reject
				// addFooterView after an adapter is set.
				listView.addFooterView(loading_panel_info);

				listView.setAdapter(adapter);

				listView.setOnScrollListener(new AbsListView.OnScrollListener() {

					@Override
					public void onScroll(AbsListView view, int firstVisibleItem,
							int visibleItemCount, int totalItemCount) {

					}

					@Override
					public void onScrollStateChanged(AbsListView view, int scrollState) {
						switch (scrollState) {

						case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:

							// Pages load only when scrolling stops and no pull-to-refresh is
							// running. getCount includes the footer, so 20 items give a count of
							// 21, and reaching position 20 means the footer is showing.
							if (!mSwipeRefreshLayout.isRefreshing()) {
								if (view.getLastVisiblePosition() >= view.getCount() - 1) {

									if (!loadEnd && !loading) {
										// The page is incremented before the request; a failed
										// request for this page rolls it back in the handler.
										currentPage++;
										loadDynamicList(currentPage); // 加载下一页数据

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
						try {
							// There is no header, so position indexes the list directly; a tap on
							// the footer is past the end and the exception is swallowed by the
							// catch.
							DynamicListItem dynamicListItem = dynamicListItemList
									.get(position);
							String link = dynamicListItem.getLink();
							if (link != null && link.length() > 5) {

								Intent intent = new Intent(activity,
										WebViewActivity.class);

								// Links starting with "http" or the local web prefix are used as
								// they are; any other link gets the local web-content prefix.
								if (link.startsWith("http")
										|| link.startsWith("APP_CACHE_DIR/files/PrivovelManagement_server/WebContent/")) {
									intent.putExtra("url", link);
								} else {
									intent.putExtra("url", "APP_CACHE_DIR/files/PrivovelManagement_server/WebContent/"
											+ link);
								}

								activity.startActivity(intent);
							}
						} catch (Exception e) {
						}

					}
				});

				// 按钮分类切换监听

				tab_LinearLayout = (LinearLayout) view
						.findViewById(R.id.tab_LinearLayout);

				gridView_menus = (GridView) view
						.findViewById(R.id.gridView_menus);
				gridView_menus_cainter = (FrameLayout) view
						.findViewById(R.id.gridView_menus_cainter);
				// Tapping the grid overlay outside a cell returns to the news state through
				// onClick.
				gridView_menus_cainter.setOnClickListener(this);

				// The adapter holds the same menux array that the category buttons clear and
				// refill, so notifyDataSetChanged is enough to redraw it.
				final MenuAdapter menuAdapter = new MenuAdapter(
						menux);
				gridView_menus.setAdapter(menuAdapter);

				gridView_menus.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						// Each grid entry's "param" is opened as the web page URL, and the overlay
						// then closes.
						JSONObject jsonObject = (JSONObject) menux.get(position);
						Intent intent = new Intent(activity,
								WebViewActivity.class);
						intent.putExtra("url", jsonObject.getString("param"));
						activity.startActivity(intent);

						tabTurnToDynamicState();
					}
				});

				DynamicBtn = new Button(activity);
				// A width of 0 with weight 1 makes all tab buttons share the row equally; the same
				// params object is reused for every button.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT,
						1);
				DynamicBtn.setLayoutParams(params);
				DynamicBtn
						.setBackgroundResource(R.drawable.btns_tab_gray_box_r3);

				int color = activity.getResources().getColor(
						R.color.btns_tab_gray_box_r3);
				DynamicBtn.setTextColor(color);
				DynamicBtn.setText("动态");
				DynamicBtn.setActivated(true);
				DynamicBtn.setOnClickListener(this);

				cacheCurrentBtn = DynamicBtn;

				tab_LinearLayout.addView(DynamicBtn);

				// A category button marks itself active, loads its tagged JSON "items" into menux
				// and shows the grid overlay.
				View.OnClickListener l = new View.OnClickListener() {

					@Override
					public void onClick(final View v) {
						cacheCurrentBtn.setActivated(false);

						JSONObject jsonObject = (JSONObject) v.getTag();

						menux.clear();
						menux.addAll(jsonObject.getJSONArray("items"));
						menuAdapter.notifyDataSetChanged();

						gridView_menus_cainter.setVisibility(View.VISIBLE);

						cacheCurrentBtn = (Button) v;

						cacheCurrentBtn.setActivated(true);
					}
				};

				// 根据缓存的菜单生成分类按钮
				{
					// Each cached entry becomes a button titled with its "title" and tagged with
					// its JSON; entries that fail are skipped.
					jsonArrayMenu = JSONObject.parseArray(gMMenuCache);
					if (jsonArrayMenu != null) {
						int size = jsonArrayMenu.size();
						if (size > 0) {
							for (int i = 0; i < size; i++) {
								try {
									JSONObject jsonObject = (JSONObject) jsonArrayMenu
											.get(i);

									Button btn1 = new Button(activity);
									btn1.setLayoutParams(params);
									btn1.setBackgroundResource(R.drawable.btns_tab_gray_box_r3);

									btn1.setTextColor(color);
									btn1.setText(jsonObject.getString("title"));
									btn1.setTag(jsonObject);
									btn1.setOnClickListener(l);

									tab_LinearLayout.addView(btn1);

								} catch (Exception e) {
								}
							}
						}
					}
				}

				// The nested init call returns at once because loadingProgressBar is now set, so
				// only page 1 is requested.
				refreshList();
			} else {
				
				//读取最新的用户状态
				Intent intent = new Intent("reloadUserStatus");
				this.getActivity().sendBroadcast(intent);
			}
		}
	}

	/**
	 * 加载动态列表
	 * 
	 * @param cupage
	 */
	private void loadDynamicList(final int cupage) {
		// Requests one page with a signed query. Both callbacks post to the handler with the page
		// number in arg1, so the handler can tell a refresh (page 1) from an appended page.
		setLoading();
		loading = true;
		final FinalHttp fh = new FinalHttp();
		fh.configRequestExecutionRetryCount(3);
		List<String> params = new ArrayList<String>();
		params.add("pageSize=" + pageSize);
		params.add("page=" + cupage);
		
		fh.get(Constant.server_manger + "api/1/dynamicList.json?"
				+ SignKeyHelp.createSign(params, AccountUtil.getUser().getSignKeyGD()),
				new AjaxCallBack<String>() {

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						Message obtainMessage = handler
								.obtainMessage(EVENT_LOAD_Dynamic_faile);
						obtainMessage.obj = "请求失败了,请检查网络";
						obtainMessage.arg1 = cupage;
						handler.sendMessage(obtainMessage);
					}

					@Override
					public void onSuccess(String responseText) {

						// The server's own success flag decides between the failure and success
						// messages; a failure carries the server message for the toast.
						final DynamicList parseObject = JSONObject.parseObject(
								responseText, DynamicList.class);

						if (!parseObject.isSuccess()) {
							Message obtainMessage = handler
									.obtainMessage(EVENT_LOAD_Dynamic_faile);
							obtainMessage.obj = parseObject.getMsg();
							obtainMessage.arg1 = cupage;

							handler.sendMessage(obtainMessage);
						} else {

							TabNoticeUtil.cancelNoticeCompany();
							// 网络返回数据---》页面更新
							Message obtainMessage = handler
									.obtainMessage(EVENT_LOAD_Dynamic_SUCCESS);
							obtainMessage.obj = parseObject.getList();
							obtainMessage.arg1 = cupage;
							handler.sendMessage(obtainMessage);
						}

					}

				});
	}

	/**
	 * Serves both the news button and the overlay container; either one returns to the news state.
	 */
	@Override
	public void onClick(View v) {
		tabTurnToDynamicState();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.activity_company, container, false);
		
		// 发送创建事件
		Intent intent = new Intent("com.privovel.apptestCompanyFragment_CREATE");
		getActivity().sendBroadcast(intent);
		
		return view;
	}

	/**
	 * Handler() binds to the looper of the thread that constructs the fragment, so list and view
	 * updates run there.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case EVENT_LOAD_Dynamic_SUCCESS:
				closeRefreshBar();
				loading = false;
				// Page 1 replaces the list rather than appending to it, and sends the success
				// broadcast.
				if (msg.arg1 == 1) {
					dynamicListItemList.clear();
					
					Intent intent = new Intent(
							"com.privovel.apptestACTION_ZNGL_NOTICE_SUCCESS");
					PrivovelApp.getInstance()
							.sendBroadcast(intent);
				}
				List<DynamicListItem> list = (List<DynamicListItem>) msg.obj;
				int size = list.size();
				if (size > 0) {

					dynamicListItemList.addAll(list);
				}

				// With pageSize 20, a page of 13 marks the end; a full page of 20 allows another
				// request, and if that one comes back empty it marks the end.
				if (size < pageSize) {
					// 最后一页
					setLoadEnd();
				} else {
					setLoading();
				}

				adapter.notifyDataSetChanged();
				break;

			case EVENT_LOAD_Dynamic_faile:
				closeRefreshBar();
				loading = false;
				// The page is rolled back only when the failed page is still the latest and is
				// beyond 1. For example, if page 3 fails, currentPage returns to 2 and the next
				// scroll retries page 3.
				if (msg.arg1 > 1 && msg.arg1 == currentPage) {
					currentPage--;
				}
				DialogView.toastShow(getActivity(), (String) msg.obj);
				break;
			
			}
		}
	};

	/** 
	 * 刷新最新动态
	 */
	public void refreshList() {
		// Calling init first means the first refresh also builds the UI; the guard skips loading
		// when init could not run.
		init();
		if (loadingProgressBar != null && view != null) {
			currentPage = 1;
			loadEnd = false;
			loadDynamicList(currentPage);
		}
	}

	/**
	 * Unlike setLoadEnd, this leaves loadEnd unchanged, so scrolling can still request more.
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

	/**
	 * Sent as the request page size and compared with each result size to detect the last page.
	 */
	int pageSize = 20;
	LinearLayout tab_LinearLayout;

	JSONArray menux = new JSONArray();

	/**
	 * Grid adapter for a category's entries; each cell is a quarter of screenInfo[0] tall.
	 */
	class MenuAdapter extends BaseAdapter {

		class Holder {
			public ImageView imgIcon;
			public TextView tvName;
			public LinearLayout layContent;
			public RelativeLayout layImage;
			public ImageView imgCircle;
		}

		AbsListView.LayoutParams params;
		JSONArray menux;
		int width;
		int mItemHeight;

		public MenuAdapter(JSONArray menux) {
			this.menux = menux;
			FragmentActivity activity = getActivity();
			float[] screenInfo = DensityUtil.getDeviceInfo(activity, true);
			width = (int) screenInfo[0];
			// For example, 1080 gives cells 270 tall.
			mItemHeight = (int) (screenInfo[0] * 0.25d);
			params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
					mItemHeight);
		}

		@Override
		public int getCount() {
			return menux.size();
		}

		@Override
		public JSONObject getItem(int position) {
			return (JSONObject) menux.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			Holder holder = null;
			// Sizes are set only when a cell is inflated: the image area is 65% of the cell height
			// and the icon 60% of that, so 270 gives 175 and 105.
			if (convertView == null) {
				holder = new Holder();
				convertView = getActivity().getLayoutInflater()
						.inflate(R.layout.item_company_menu, null);

				holder.layContent = (LinearLayout) convertView
						.findViewById(R.id.layContent);
				holder.layImage = (RelativeLayout) convertView
						.findViewById(R.id.layImage);
				holder.tvName = (TextView) convertView
						.findViewById(R.id.tvName);
				holder.imgCircle = (ImageView) convertView
						.findViewById(R.id.imgCircle);
				holder.imgIcon = (ImageView) convertView
						.findViewById(R.id.imgIcon);
				holder.layContent.setLayoutParams(params);

				ViewGroup.LayoutParams lp = holder.layImage.getLayoutParams();
				lp.width = (int) (mItemHeight * 0.65d);
				lp.height = (int) (mItemHeight * 0.65d);
				holder.layImage.setLayoutParams(lp);

				ViewGroup.LayoutParams lpIcon = holder.imgIcon
						.getLayoutParams();
                lpIcon.width = (int) ((mItemHeight * 0.65d) * 0.6d);
                lpIcon.height = (int) ((mItemHeight * 0.65d) * 0.6d);
				holder.imgIcon.setLayoutParams(lpIcon);

				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			JSONObject jsonObject = getItem(position);
			holder.tvName.setText(jsonObject.getString("title"));

			final ImageView ivIcon = holder.imgIcon;

			ImageDisplayUtil.getAvatar(getActivity(), ivIcon,
					jsonObject.getString("img"));

			// A new background bitmap is created every time a cell is bound.
			holder.imgCircle.setImageBitmap(getCircleBitmap(mItemHeight,
					position));

			return convertView;
		}
	}

	Button cacheCurrentBtn;
	Button DynamicBtn;

	/**
	 * Relies on init having run, because the overlay and buttons are assigned there.
	 */
	public void tabTurnToDynamicState() {

		gridView_menus_cainter.setVisibility(View.GONE);
		cacheCurrentBtn.setActivated(false);

		cacheCurrentBtn = DynamicBtn;

		cacheCurrentBtn.setActivated(true);
	}
}

/*
 * Shows a paged list of log entries for the current home, filtered by a log code taken from the
 * launching intent and by search criteria returned from LogSearchActivity. initView wires a
 * ListViewPager whose getNext callback calls loadLogRequest, which POSTs the page index, page
 * size, a timestamp and the filter fields. The parsed entries are appended to the list shared with
 * the adapter, and the pager is told whether another page may exist. The search button passes the
 * current LogSerchInfoObj to LogSearchActivity; when a filter comes back, the adapter data is
 * cleared and the pager is reset.
 */
package com.privovel.wsn.smarthome.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.duowan.mobile.netroid.listener.CustomListener;
import com.duowan.mobile.netroid.request.request.CustomStringRequest;
import com.privovel.app.R;
import com.privovel.app.page.ListViewPager;
import com.privovel.wsn.smarthome.adapter.LogListAdapter;
import com.privovel.wsn.smarthome.app.SmartHomeApp;
import com.privovel.wsn.smarthome.bean.LogRetBean;
import com.privovel.wsn.smarthome.net.http.SmartHomeConstant;
import com.privovel.wsn.smarthome.obj.LogObj;
import com.privovel.wsn.smarthome.obj.LogSerchInfoObj;
import com.privovel.wsn.smarthome.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LogInfoActivity extends HttpBaseActivity implements View.OnClickListener{

	
	private LogListAdapter adapter;
	private ListView listView;
	/**
	 * 列表为空时的提示
	 */
	private TextView emptyView;
	/**
	 * Shared by the adapter and by getNext; initView replaces this instance before handing it to
	 * the adapter, so only the one created there is displayed.
	 */
	private List<LogObj> list = new ArrayList<LogObj>();
	/**
	 * Sent with each request and compared with the result count: a full page of 20 reports that
	 * more may follow, while 19 or fewer reports the end.
	 */
	private int pageSize = 20;
	/**
	 * Taken from the "mLogCode" extra; "LOG_OP" selects the operation-log title and empty text,
	 * and any other value selects the alarm-log wording.
	 */
	private String logCode;
	private static final int LOG_SEARCH_REQUEST_CODE = 555;
	
	private static final String REQUESTS_LOAD_LOG_TAG = "requestsLoadLogRequest";

	private static final String ALL_USER = "全部用户";
	
	protected ListViewPager listPager;
	/**
	 * Created in initView and replaced by whatever LogSearchActivity returns; loadLogRequest reads
	 * its username and time range.
	 */
	private LogSerchInfoObj logSerchInfoObj;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_set);
		logCode = getIntent().getStringExtra("mLogCode");
		initView();
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only results from the search screen, with OK status and an intent, are handled; a
		// cancelled search keeps the old filter and list.
		if(requestCode == LOG_SEARCH_REQUEST_CODE && resultCode== Activity.RESULT_OK && null != data){
			Serializable extra = data.getSerializableExtra("loadLoghoder");
			if(null != extra && extra instanceof LogSerchInfoObj){
				emptyView.setVisibility(View.GONE);
				this.logSerchInfoObj  = (LogSerchInfoObj) extra;
				adapter.clearData();
				adapter.notifyDataSetChanged();
				// The pager is reset after the adapter is cleared so its paging state matches the
				// now empty list.
				listPager.reSet();
			}
		}
	}

	public void initView() {
		logSerchInfoObj = new LogSerchInfoObj();
		TextView title = (TextView) findViewById(R.id.title_set);
		listView = (ListView) findViewById(R.id.listView_set);
		emptyView = (TextView) findViewById(R.id.empty_view);
		title.setText("日志查看");
		if(!StringUtils.isEmpty(logCode)){
			if(logCode.equals("LOG_OP")){
				title.setText("操作日志查看");
			}else{
				title.setText("报警日志查看");
			}
		}
		// The log code is copied into the filter so LogSearchActivity receives it along with the
		// other criteria.
		logSerchInfoObj.setLogCode(logCode);
		list = new ArrayList<LogObj>();
		adapter = new LogListAdapter(this,list);
		listView.setAdapter(adapter);
		listPager = new ListViewPager(this, listView);
		listPager.setPagerService(new  ListViewPager.PagerService() {
			@Override
			public boolean isAutoAllowLoad() {
				return true;
			}
			
			@Override
			public void getNext(int position, final ListViewPager.OnServiceFinished onServiceFinished) {
				// Stays 0 on the first page, which makes loadLogRequest omit the parameter; later
				// pages send the creation time in milliseconds of the entry at index 0.
				long maxDateTime = 0;
				if(null != list && !list.isEmpty()){
					maxDateTime = list.get(0).getCreateDate().getTime();
				}
				loadLogRequest(position, pageSize, maxDateTime, onServiceFinished);
			}
		});
		
		findViewById(R.id.title_back).setOnClickListener(this);
		
		Button btSearchBack = (Button) findViewById(R.id.title_right);
		btSearchBack.setBackgroundDrawable(null);
		Drawable drawableLeft = getResources().getDrawable(R.drawable.home_search);
		drawableLeft.setBounds(0, 0, drawableLeft.getIntrinsicWidth(), drawableLeft.getIntrinsicHeight());
		btSearchBack.setCompoundDrawables(null, null, drawableLeft, null);
		btSearchBack.setVisibility(View.VISIBLE);
		btSearchBack.setOnClickListener(this);
	}
	
 
	/**
	 * Builds the POST form from paging and filter values, then queues it; the callback appends
	 * results and always calls finished, with false when the server reports failure.
	 */
	private void loadLogRequest(int pageIndex, int pageSize, long maxDateTime, final ListViewPager.OnServiceFinished finished) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("homeId", String.valueOf(SmartHomeApp.getIntanceHelper().getHomeId()));
		params.put("pageIndex", String.valueOf(pageIndex));
		params.put("pageSize", String.valueOf(pageSize));
		params.put("logCode", logCode);
		if(maxDateTime > 0){
			params.put("maxDateTime", String.valueOf(maxDateTime));
		}
		if(null != logSerchInfoObj){
			String username = logSerchInfoObj.getUsername();
			// A null username or the ALL_USER label means no user filter, so the parameter is left
			// out.
			if(null != username && !username.equals(ALL_USER)){
				params.put("username", username);
			} 
			// A start or end time of 0 means that bound is unset and is not sent.
			if(0 != logSerchInfoObj.getStartTime()){
				params.put("startTime", String.valueOf(logSerchInfoObj.getStartTime()));
			} 
			if(0 != logSerchInfoObj.getEndTime()){
				params.put("endTime", String.valueOf(logSerchInfoObj.getEndTime()));
			}
		}
		// A random value is added so no two requests carry identical parameters.
		params.put("&_", String.valueOf(Math.random()));
		String url = SmartHomeConstant.getLogOperationUrl();

		// 1 = POST
		CustomStringRequest request = new CustomStringRequest(1, url, params, new CustomListener<String>(this, requestQueue, REQUESTS_LOAD_LOG_TAG, false) {

				@Override
				public void onSuccess(String response) {
					LogRetBean logRetBean = JSON.parseObject(response,LogRetBean.class);
					if (logRetBean.isSuccess()) {
						List<LogObj> resultList = logRetBean.getResultList();
						list.addAll(resultList);
						adapter.notifyDataSetChanged();
						 
						// Reports more pages only when the server returned at least pageSize
						// entries.
						finished.onFinished(resultList.size() >= pageSize);
						// The empty view is shown only when, after a successful load, the adapter
						// still holds nothing.
						if(adapter.getCount() == 0 ){
							emptyView.setVisibility(View.VISIBLE);
							if(logCode.equals("LOG_OP")){
								emptyView.setText("暂无操作记录哦！");
							}else{
								emptyView.setText("暂无报警记录哦！");
							}
						}
					}else {
						finished.onFinished(false);
					}
				}
		});

		// The same tag is given to the listener and the request, so this request can be identified
		// by tag in the queue.
		request.setTag(REQUESTS_LOAD_LOG_TAG);
		requestQueue.add(request);
	}

	@Override
	public void onClick(View v) {
		// Back closes the screen; the right title button opens the search screen with the current
		// filter.
		switch (v.getId()) {
		case R.id.title_back:
			this.finish();
			break;
		case R.id.title_right:{
			Intent intent = new Intent();
			intent.setClass(LogInfoActivity.this, LogSearchActivity.class);
			intent.putExtra("loadLoghoder", logSerchInfoObj);
			this.startActivityForResult(intent, LOG_SEARCH_REQUEST_CODE);
		} break;
		default:
			break;
		}
	}

}

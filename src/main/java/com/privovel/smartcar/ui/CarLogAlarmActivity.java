/*
 * Shows one car's log and alarm entries as a paged list. onCreate takes the car from the intent
 * and builds the views. The ListViewPager then calls getNext for each page, and getNext sends a
 * signed POST through loadLogRequest. Each successful response is appended to the adapter's list,
 * and the pager is told whether another page may follow. userCarDeviceObj must be set before
 * initView runs, because the title and every request read it.
 */
package com.privovel.smartcar.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.duowan.mobile.netroid.listener.CustomListener;
import com.duowan.mobile.netroid.request.request.CustomStringRequest;
import com.privovel.app.R;
import com.privovel.app.page.ListViewPager;
import com.privovel.app.util.AccountUtil;
import com.privovel.app.util.SignKeyHelp;
import com.privovel.print.util.DateUtils;
import com.privovel.smartcar.obj.CarLogAlarm;
import com.privovel.smartcar.obj.CarLogsResult;
import com.privovel.smartcar.obj.UserCarDeviceObj;
import com.privovel.wsn.smarthome.adapter.CommonAdapter;
import com.privovel.wsn.smarthome.adapter.CommonViewHolder;
import com.privovel.wsn.smarthome.net.http.SmartHomeConstant;
import com.privovel.wsn.smarthome.ui.HttpBaseActivity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CarLogAlarmActivity extends HttpBaseActivity implements View.OnClickListener {
	private ListView carLogListView;
	protected ListViewPager listPager;
	private CarLogListAdapter carLogListAdapter;
	private UserCarDeviceObj userCarDeviceObj;
	/**
	 * Rows asked for per request, and also the count a response must reach before the pager is
	 * told more pages may follow.
	 */
	private int pageSize = 20;
	/**
	 * The response listener and each request both receive this same tag.
	 */
	private static final String REQUESTS_LOAD_LOG_TAG = "requestsLoadLogAlarmRequest";
	private TextView emptyView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_log);
		// The car arrives as a Serializable extra under "userCarDeviceObj". If it is missing or of
		// another type, the activity finishes before any view or request is set up.
		Serializable o = getIntent().getSerializableExtra("userCarDeviceObj");
		if (o != null && o instanceof UserCarDeviceObj) {
			userCarDeviceObj = (UserCarDeviceObj) o;
			initView();
		} else {
			finish();
		}
	}

	public void initView() {
		TextView titleTextView = (TextView) findViewById(R.id.title_set); // 标题

		carLogListView = (ListView) findViewById(R.id.car_log_list_view);
		emptyView = (TextView) findViewById(R.id.empty_view);
		// The title wraps the car's name in 【】 brackets, followed by 日志.
		titleTextView.setText("【" + userCarDeviceObj.getCarName() + "】" + "日志");
		carLogListAdapter = new CarLogListAdapter(CarLogAlarmActivity.this, null, R.layout.car_alarm_log_list_item);
		carLogListView.setAdapter(carLogListAdapter);

		listPager = new ListViewPager(CarLogAlarmActivity.this, carLogListView);

		listPager.setPagerService(new ListViewPager.PagerService() {

			@Override
			public void getNext(final int index, final ListViewPager.OnServiceFinished event) {
				long maxDateTime = 0l;
				// On the first page the list is empty, so maxDateTime stays 0 and loadLogRequest
				// leaves it out. Each later page sends the creation time in milliseconds of the
				// row at position 0, which is the first row of the first page loaded.
				if (!carLogListAdapter.getDatas().isEmpty()) {
					maxDateTime = carLogListAdapter.getItem(0).getCreateDate().getTime();
				}
				loadLogRequest(index, pageSize, maxDateTime, event);
			}

			@Override
			public boolean isAutoAllowLoad() {
				return true;
			}
		});

		findViewById(R.id.title_back).setOnClickListener(this);
		findViewById(R.id.title_right).setVisibility(View.INVISIBLE);

	}

	private void loadLogRequest(int index, int pageSize, long maxDateTime, ListViewPager.OnServiceFinished event) {
		// 具体的请求参数
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("carIeee", userCarDeviceObj.getCarIeee());
		paramsMap.put("pageIndex", String.valueOf(index));
		paramsMap.put("pageSize", String.valueOf(pageSize));
		if (maxDateTime > 0) {
			paramsMap.put("maxDateTime", String.valueOf(maxDateTime));
		}

		// A random number under the key "&_" makes each request's parameters differ from the
		// previous one.
		paramsMap.put("&_", String.valueOf(Math.random()));

		// The signature built from the user's SH sign key goes in the query string; the other
		// values are handed to the request as its parameter map.
		String url = SmartHomeConstant.getCarLogsUrl() + "?" + SignKeyHelp.createSign(null, AccountUtil.getUser().getSignKeySH());

		// method 1 = POST
		CustomStringRequest request = new CustomStringRequest(1, url, paramsMap, new CustomListener<String>(CarLogAlarmActivity.this, requestQueue, REQUESTS_LOAD_LOG_TAG, false) {

			@Override
			public void onSuccess(String response) {

				CarLogsResult retBean = JSON.parseObject(response, CarLogsResult.class);
				if (retBean.getResult()) {
					List<CarLogAlarm> resultList = retBean.getCarLogAlarms();
					carLogListAdapter.getDatas().addAll(resultList); // 添加到列表底部
					carLogListAdapter.refresh();
					// A full page keeps paging open. With pageSize 20, a response of 20 rows
					// passes true, and a response of 13 rows passes false.
					event.onFinished(resultList.size() >= pageSize);
					
					// The empty notice appears only after a successful response leaves the adapter
					// with no rows. A failed response leaves it hidden.
					if (carLogListAdapter.getCount() == 0) {
						emptyView.setVisibility(View.VISIBLE);
					}

				} else {
					event.onFinished(false);
					// Shows the server's note, or its cause when the note is null.
					getToastor().showSingletonLongToast(retBean.getNote() != null ? retBean.getNote() : retBean.getCause());
				}

			}
		});
		request.setTag(REQUESTS_LOAD_LOG_TAG);
		requestQueue.add(request);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;

		}
	}

	/**
	 * Binds each CarLogAlarm row to its content text and to its creation date, formatted by
	 * DateUtils.
	 */
	private class CarLogListAdapter extends CommonAdapter<CarLogAlarm> {
		public CarLogListAdapter(Context context, List<CarLogAlarm> datas, int itemLayoutId) {
			super(context, datas, itemLayoutId);
		}

		@Override
		public void convert(CommonViewHolder holder, CarLogAlarm item, int position) {

			holder.setText(R.id.tv_log_content, item.getContent());
			
			holder.setText(R.id.tv_log_time, DateUtils.date2String(item.getCreateDate()));

		}
	}

}

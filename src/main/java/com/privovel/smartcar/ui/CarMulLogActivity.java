/*
 * Shows log and alarm entries for the signed-in account as a paged list, selected by the account
 * number rather than by a single car. initView builds the title, the adapter and the
 * ListViewPager. Each page request goes through getNext to loadLogRequest, which posts a signed
 * request and appends the parsed entries to the adapter. No intent extra is needed: the account
 * from AccountUtil supplies the title, the username parameter and the signing key.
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
import com.privovel.wsn.smarthome.adapter.CommonAdapter;
import com.privovel.wsn.smarthome.adapter.CommonViewHolder;
import com.privovel.wsn.smarthome.net.http.SmartHomeConstant;
import com.privovel.wsn.smarthome.ui.HttpBaseActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CarMulLogActivity extends HttpBaseActivity implements View.OnClickListener {
	private ListView carLogListView;
	protected ListViewPager listPager;
	private CarLogListAdapter carLogListAdapter;
	/**
	 * Page size sent to the server, and the row count a response must reach before more pages are
	 * expected.
	 */
	private int pageSize = 20;
	private static final String REQUESTS_LOAD_MUL_LOG_TAG = "requestsLoadMulLogRequest";
	private TextView emptyView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_log);
		initView();

	}

	public void initView() {
		TextView titleTextView = (TextView) findViewById(R.id.title_set); // 标题

		carLogListView = (ListView) findViewById(R.id.car_log_list_view);
		emptyView = (TextView) findViewById(R.id.empty_view);
		// The title wraps the account number in 【】 brackets, followed by 消息中心.
		titleTextView.setText("【" + AccountUtil.getUser().getNumber() + "】" + "消息中心");
		carLogListAdapter = new CarLogListAdapter(CarMulLogActivity.this, null, R.layout.car_alarm_log_list_item);
		carLogListView.setAdapter(carLogListAdapter);

		listPager = new ListViewPager(CarMulLogActivity.this, carLogListView);

		listPager.setPagerService(new ListViewPager.PagerService() {

			@Override
			public void getNext(final int index, final ListViewPager.OnServiceFinished event) {
				long maxDateTime = 0l;
				// For the first page maxDateTime stays 0, so no maxDateTime parameter is sent.
				// Later pages send the creation time in milliseconds of the row at position 0.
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
		// The account number selects the entries here, where the per-car screen sends carIeee
		// instead.
		paramsMap.put("username", AccountUtil.getUser().getNumber());
		paramsMap.put("pageIndex", String.valueOf(index));
		paramsMap.put("pageSize", String.valueOf(pageSize));
		if (maxDateTime > 0) {
			paramsMap.put("maxDateTime", String.valueOf(maxDateTime));
		}

		// A random number under the key "&_" makes each request's parameters differ from the
		// previous one.
		paramsMap.put("&_", String.valueOf(Math.random()));

		// The signature from the user's SH sign key rides in the query string, while the other
		// values go in the parameter map.
		String url = SmartHomeConstant.getCarMulLogsUrl() + "?" + SignKeyHelp.createSign(null, AccountUtil.getUser().getSignKeySH());

		// method 1 = POST
		CustomStringRequest request = new CustomStringRequest(1, url, paramsMap, new CustomListener<String>(CarMulLogActivity.this, requestQueue, REQUESTS_LOAD_MUL_LOG_TAG, false) {

			@Override
			public void onSuccess(String response) {

				CarLogsResult retBean = JSON.parseObject(response, CarLogsResult.class);
				if (retBean.getResult()) {
					List<CarLogAlarm> resultList = retBean.getCarLogAlarms();
					carLogListAdapter.getDatas().addAll(resultList); // 添加到列表底部
					carLogListAdapter.refresh();
					// Passes true only for a full page. With pageSize 20, a response of 20 rows
					// keeps paging open, and a response of 7 rows closes it.
					event.onFinished(resultList.size() >= pageSize);
					
					// The empty notice is shown only when a successful load ends with zero rows in
					// the adapter. Failures only show a toast.
					if (carLogListAdapter.getCount() == 0) {
						emptyView.setVisibility(View.VISIBLE);
					}

				} else {
					event.onFinished(false);
					// Prefers the server's note and falls back to its cause when the note is null.
					getToastor().showSingletonLongToast(retBean.getNote() != null ? retBean.getNote() : retBean.getCause());
				}

			}
		});
		request.setTag(REQUESTS_LOAD_MUL_LOG_TAG);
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
	 * Fills each row with the entry's content and its creation date formatted by DateUtils.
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

/*
 * Loads pages of all operation logs for the current home. It posts the home, the page, the user
 * and optional time bounds as form parameters to the log URL. Each successful page is appended to
 * the list it shares with the adapter.
 */
package com.privovel.wsn.smarthome.fragment;

import android.view.View;

import com.alibaba.fastjson.JSON;
import com.duowan.mobile.netroid.listener.CustomListener;
import com.duowan.mobile.netroid.request.request.CustomStringRequest;
import com.privovel.app.page.ListViewPager;
import com.privovel.app.util.AccountUtil;
import com.privovel.wsn.smarthome.app.SmartHomeApp;
import com.privovel.wsn.smarthome.bean.LogRetBean;
import com.privovel.wsn.smarthome.net.http.SmartHomeConstant;
import com.privovel.wsn.smarthome.obj.LogObj;
import com.privovel.wsn.smarthome.obj.LogSerchInfoObj;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CurrentHomeLogFragment extends BaseLogInfoFragment {

	private static final String REQUESTS_LOAD_LOG_TAG = "requestsLoadLogRequest";

	@Override
	public void loadLogRequest(int page, int pageSize, long maxDateTime, final ListViewPager.OnServiceFinished finished) {
		int homeId = SmartHomeApp.getIntanceHelper().getHomeId();
		// A home id of 0 sends no request and shows the not-logged-in text; finished is not called
		// on this path.
		if (homeId == 0) {
			emptyView.setVisibility(View.VISIBLE);
			emptyView.setText("您还未登录家居哦，无法查看当前记录！");
		} else {
			Map<String, String> params = new HashMap<String, String>();
			params.put("homeId", String.valueOf(homeId));
			params.put("pageIndex", String.valueOf(page));
			params.put("pageSize", String.valueOf(pageSize));
			params.put("username", AccountUtil.getUser().getNumber());
			params.put("logCode", "LOG_ALL");
			// Left out until the list holds entries, so the first page has no upper time bound.
			if (maxDateTime > 0) {
				params.put("maxDateTime", String.valueOf(maxDateTime));
			}
			LogSerchInfoObj logSerchInfoObj = getLogSerchInfoObj();
			if (logSerchInfoObj != null) {
				// Start and end times of zero are treated as unset and omitted.
				if (logSerchInfoObj.getStartTime() != 0) {
					params.put("startTime", String.valueOf(logSerchInfoObj.getStartTime()));
				}
				if (logSerchInfoObj.getEndTime() != 0) {
					params.put("endTime", String.valueOf(logSerchInfoObj.getEndTime()));
				}
			} 
			// A random value makes every request's parameters differ, even when the same page is
			// loaded again.
			params.put("&_", String.valueOf(Math.random()));
			  
			String url = SmartHomeConstant.getLogOperationUrl();
			CustomStringRequest request = new CustomStringRequest(1, url, params,
					new CustomListener<String>(getActivity(), requestQueue, REQUESTS_LOAD_LOG_TAG, false) {
						@Override
						public void onSuccess(String response) {
							LogRetBean retBean = JSON.parseObject(response, LogRetBean.class);
							if (retBean.isSuccess()) {
								List<LogObj> resultList = retBean.getResultList();
								list.addAll(resultList);
								adapter.notifyDataSetChanged();
								// A full page means more may follow; for example, 20 rows with
								// pageSize 20 gives true, while 7 rows gives false and ends
								// paging.
								finished.onFinished(resultList.size() >= pageSize);
								// The empty text shows only when no rows exist at all after this
								// page has been appended.
								if (adapter.getCount() == 0) {
									emptyView.setVisibility(View.VISIBLE);
									emptyView.setText("暂无操作记录哦！");
								}
							} else {
								// 数据请求返回失败
								finished.onFinished(false);
							}
						}
					});
			// The same tag that was given to the listener above.
			request.setTag(REQUESTS_LOAD_LOG_TAG);
			requestQueue.add(request);
		}
	}
}

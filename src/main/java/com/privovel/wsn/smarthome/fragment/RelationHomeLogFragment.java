/*
 * Loads pages of device-management log entries for the current user by POSTing to the multi-log
 * operation URL and appending them to the inherited list. loadLogRequest builds the form
 * parameters from the page position, the optional maxId and the search time range. It then parses
 * the response and tells the pager whether another page may exist.
 */
package com.privovel.wsn.smarthome.fragment;

import android.view.View;

import com.alibaba.fastjson.JSON;
import com.duowan.mobile.netroid.listener.CustomListener;
import com.duowan.mobile.netroid.request.request.CustomStringRequest;
import com.privovel.app.page.ListViewPager;
import com.privovel.app.util.AccountUtil;
import com.privovel.wsn.smarthome.bean.LogRetBean;
import com.privovel.wsn.smarthome.net.http.SmartHomeConstant;
import com.privovel.wsn.smarthome.obj.LogObj;
import com.privovel.wsn.smarthome.obj.LogSerchInfoObj;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的设备管理日志记录
 */
public class RelationHomeLogFragment extends BaseLogInfoFragment {
    private static final String REQUESTS_LOAD_LOG_TAG = "requestsLoadLogRequest";


    @Override
    public void loadLogRequest(final int pageIndex, final int pageSize, long maxId, final ListViewPager.OnServiceFinished finished) {
        Map<String, String> headers = new HashMap<String, String>();

        headers.put("pageIndex", String.valueOf(pageIndex));
        headers.put("pageSize", String.valueOf(pageSize));
        headers.put("logCode", "LOG_ALL");
        headers.put("username", AccountUtil.getUser().getNumber());
        // A maxId of zero or below means no upper bound, so maxDateTime is left out, as on a first
        // load.
        if (maxId > 0)
            headers.put("maxDateTime", String.valueOf(maxId));

        LogSerchInfoObj searchObj = getLogSerchInfoObj();
        if (searchObj != null){
            // A start or end time of zero counts as unset and is not sent.
            if (searchObj.getStartTime() != 0) {
                headers.put("startTime", String.valueOf(searchObj.getStartTime()));
            }
            if (searchObj.getEndTime() != 0) {
                headers.put("endTime", String.valueOf(searchObj.getEndTime()));
            }
        }
        // A random value makes each request differ even when all other parameters repeat.
        headers.put("&_", String.valueOf(Math.random()));
        String url = SmartHomeConstant.getMulLogOperationUrl();
        // 1 = POST
        CustomStringRequest request = new CustomStringRequest(1, url, headers, new CustomListener<String>(getActivity(), requestQueue, REQUESTS_LOAD_LOG_TAG, false) {
            @Override
            public void onSuccess(String response) {
                LogRetBean logRetBean = JSON.parseObject(response, LogRetBean.class);
                if (logRetBean.isSuccess()) {
                    List<LogObj> logObjList = logRetBean.getResultList();
                    // Results are appended, not replacing earlier pages, so pages accumulate in
                    // the list.
                    list.addAll(logObjList);
                    adapter.notifyDataSetChanged();
                    // A full page signals that more may follow: with pageSize 20, 20 items report
                    // true and 19 report false. A last page that happens to be exactly full still
                    // reports true, so the next load can come back empty.
                    finished.onFinished(logObjList.size() >= pageSize);
                    // The empty notice appears only when nothing at all has been loaded, not when
                    // a later page is empty.
                    if (adapter.getCount() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                        emptyView.setText("暂无报警记录哦！");
                    }
                } else {
                    // An unsuccessful response stops further paging.
                    finished.onFinished(false);
                }
            }

        });
        request.setTag(REQUESTS_LOAD_LOG_TAG);
        requestQueue.add(request);
    }


}

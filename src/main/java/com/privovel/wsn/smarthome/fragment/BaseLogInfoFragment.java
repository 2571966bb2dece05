/*
 * Base fragment for a paged list of log entries. onCreateView inflates the layout, creates a
 * request queue if none exists yet, and then calls initView, which wires a list adapter and a
 * ListViewPager. The pager's page requests go to the subclass's loadLogRequest. Once the list has
 * entries, the first entry's creation time goes with each request as maxDateTime. reset clears the
 * rows and restarts paging, and onDestroy stops the queue. Search filters come from the hosting
 * activity only when it is a LogInfoMainActivity.
 */
package com.privovel.wsn.smarthome.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.duowan.mobile.netroid.RequestQueue;
import com.privovel.app.R;
import com.privovel.app.page.ListViewPager;
import com.privovel.wsn.smarthome.adapter.LogListAdapter;
import com.privovel.wsn.smarthome.obj.LogObj;
import com.privovel.wsn.smarthome.obj.LogSerchInfoObj;
import com.privovel.wsn.smarthome.ui.LogInfoMainActivity;
import com.velribex.http.Netroid;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseLogInfoFragment extends Fragment {
	public View rootView;

	public ListView listView;
	public TextView emptyView;

	public List<LogObj> list = new ArrayList<LogObj>();
	public LogListAdapter adapter;

	public ListViewPager listPager;
	public RequestQueue requestQueue;
	
	public int pageSize = 20;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.base_log_list_fragment, container, false);
		if (requestQueue == null) {
			requestQueue = Netroid.newDefaultRequestQueue(getActivity());
		}
		initView();
		return rootView;
	}

	public void initView() {
		listView = (ListView) rootView.findViewById(R.id.listView_set);
		emptyView = (TextView) rootView.findViewById(R.id.empty_view);
		// A fresh list is built each time the view is created and shared with the adapter.
		// Subclasses add rows to list and then call notifyDataSetChanged.
		list = new ArrayList<LogObj>();
		adapter = new LogListAdapter(getActivity(), list);
		listView.setAdapter(adapter);
		listPager = new ListViewPager(getActivity(), listView);
		listPager.setPagerService(new ListViewPager.PagerService() {

			@Override
			public boolean isAutoAllowLoad() {
				return true;
			}

			@Override
			public void getNext(int page, ListViewPager.OnServiceFinished service) {
				long maxDateTime = 0;
				if(list!=null&&!list.isEmpty()){
					// Zero means no upper bound yet. After the first page loads, each later page
					// carries the creation time of the list's first entry.
					maxDateTime = list.get(0).getCreateDate().getTime();
				}
				loadLogRequest(page,pageSize,maxDateTime,service);
			}
		});
	}

	/**
	 * The implementation reports back through finished; CurrentHomeLogFragment passes true only
	 * when a full page came back.
	 */
	abstract void loadLogRequest(int page,int pageSize,long maxDateTime, ListViewPager.OnServiceFinished finished);
	
	public void reset(){
		// Does nothing before onCreateView has run, because the views and the adapter are still
		// null then.
		if(listPager!=null){
			emptyView.setVisibility(View.GONE);
			adapter.clearData();
			adapter.notifyDataSetChanged();
			listPager.reSet();
		}
	}
	
	@Override
	public void onDestroy() {
		if (requestQueue != null) {
			requestQueue.stop();
		}
		super.onDestroy();
	}
	
	public LogSerchInfoObj getLogSerchInfoObj(){
		if (getActivity() instanceof LogInfoMainActivity) {
			return ((LogInfoMainActivity)getActivity()).getLogSerchInfoObj();
		}
		// Null when the host is another activity, so callers send no time filters.
		return null;
	}
}

/*
 * Shows the user's personal spaces and their devices as two levels of drag-sortable grids, and
 * posts the chosen order back to the server. On create, the layout is built and one POST loads the
 * spaces. On success, the same list goes to the header grid, which orders the spaces, and to the
 * expandable list, which shows one device grid per space. Dropping a space in the header pushes
 * that list back into the device list. Saving reads the header adapter's list and each space's
 * device list and sends both orders as 1-based indexes.
 */
package com.privovel.wsn.smarthome.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.duowan.mobile.netroid.listener.CustomListener;
import com.duowan.mobile.netroid.request.request.CustomStringRequest;
import com.privovel.app.R;
import com.privovel.app.util.AccountUtil;
import com.privovel.app.util.SignKeyHelp;
import com.privovel.wsn.smarthome.adapter.DeviceSortDragAdapter;
import com.privovel.wsn.smarthome.adapter.SpaceSortDragAdapter;
import com.privovel.wsn.smarthome.app.SmartHomeApp;
import com.privovel.wsn.smarthome.bean.BaseBean;
import com.privovel.wsn.smarthome.net.http.SmartHomeConstant;
import com.privovel.wsn.smarthome.obj.DeviceObj;
import com.privovel.wsn.smarthome.obj.DeviceSortObj;
import com.privovel.wsn.smarthome.obj.PersonalSpaceGroupBean;
import com.privovel.wsn.smarthome.obj.SavePersonalSpaceGroupBean;
import com.privovel.wsn.smarthome.obj.SaveSpaceGroupItem;
import com.privovel.wsn.smarthome.obj.SpaceGroupItem;
import com.privovel.wsn.smarthome.view.DragGrid;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("HandlerLeak")
public class PersonalSpaceDeviceManageActivity extends HomeHttpBaseActivity implements View.OnClickListener
{
	
	/**
	 * Used both as the listener's tag and as the request tag, so the load request can be told
	 * apart in the shared request queue.
	 */
	private static final String REQUESTS_LOAD_PERSONAL_GROUPS_TAG="requestsLoadPersonalGroups";
	
	private static final String REQUESTS_POST_PERSONAL_GROUPS_TAG="requestsPostPersonalGroups";
	
	private ExpandableListView expandableListView;

	/**
	 * Header grid whose adapter owns the current space order; saving reads from it.
	 */
	private DragGrid spaceDragGrid;

	private DeviceListsAdapter devicedapter;

	private SpaceSortDragAdapter spaceSortDragAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_space_device_manage);
		initView();
		loadPersonalSpaceDeviceData();
		
	}

	

	@SuppressLint("InflateParams")
	private void initView()
	{
		expandableListView=(ExpandableListView) findViewById(R.id.expandableListView);
		this.devicedapter = new DeviceListsAdapter(this);
		View headView=getLayoutInflater().inflate(R.layout.personal_space_sort_head, null);
		spaceDragGrid=(DragGrid) headView.findViewById(R.id.space_sort_head_gridView);
		// Starts empty; it is filled only when the load request succeeds.
		spaceSortDragAdapter=new SpaceSortDragAdapter(this, new ArrayList<SpaceGroupItem>());
		spaceDragGrid.setAdapter(spaceSortDragAdapter);
		spaceDragGrid
				.setSortInterfaceListen(new com.privovel.wsn.smarthome.view.DragGrid.SortInterfaceListen()
				{
					
					@Override
					public void showDropItem(boolean showItemWithoutAnimation)
					{
						// Only a drop reported with the flag set, in a list of two or more spaces,
						// makes the device sections follow the new space order.
						if(showItemWithoutAnimation)
						{
							List<SpaceGroupItem> spaceGroupItems = spaceSortDragAdapter.getDatas();
							if(spaceGroupItems.size()>1)
							{
								devicedapter.setSpaceGroupItems(spaceGroupItems);
							}
						}
					}
				});
		// The header must be added before setAdapter, since older Android versions reject
		// addHeaderView after an adapter is set.
		expandableListView.addHeaderView(headView);
		expandableListView.setGroupIndicator(null);
		expandableListView.setAdapter(devicedapter);
		// setOverScrollMode exists only from API level 9, so older devices skip it.
		if (Build.VERSION.SDK_INT >= 9)
		{
			expandableListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		}
		expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener()
		{

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id)
			{
				// Returning true consumes the click, so groups cannot be collapsed by tapping;
				// setSpaceGroupItems expands them instead.
				return true;
			}
		});
		findViewById(R.id.title_back).setOnClickListener(this);
		findViewById(R.id.bt_save_sort).setOnClickListener(this);
		
	}
	/**
	 * 加载空间设备信息
	 */
	public void loadPersonalSpaceDeviceData()
	{
		Map<String, String> params = new HashMap<String, String>();
		params.put("username", SmartHomeApp.getIntanceHelper().getUsername());
		params.put("homeId", String.valueOf(SmartHomeApp.getIntanceHelper().getHomeId()));
		params.put("showDeviceDpName", String.valueOf(0));
		// The sign string built from the user's key is appended as the query string, while the
		// form fields travel in the body.
		String url=SmartHomeConstant.getPersonalGroupsUrl()+"?"+SignKeyHelp.createSign(null, AccountUtil.getUser().getSignKeySH());
		// 1 = POST
		CustomStringRequest loadSpaceRequest=new CustomStringRequest(1, url, params, new CustomListener<String>(this, requestQueue, REQUESTS_LOAD_PERSONAL_GROUPS_TAG, true)
		{
			@Override
			public void onSuccess(String response)
			{
				PersonalSpaceGroupBean spaceGroupItems = JSON.parseObject(response, PersonalSpaceGroupBean.class);
				// A null parse result is ignored, and a false result only shows the server's note.
				if(spaceGroupItems!=null&&spaceGroupItems.getResult())
				{
					List<SpaceGroupItem> datas = spaceGroupItems.getSpaceGroupItems();
					// The header adapter and the device adapter receive the same list instance, so
					// both views show one shared set of space items.
					spaceSortDragAdapter.setListDate(datas);
					spaceSortDragAdapter.notifyDataSetChanged();
					devicedapter.setSpaceGroupItems(datas);
				}else if(spaceGroupItems!=null)
				{
					getToastor().showSingletonToast(spaceGroupItems.getNote());;
				}
			}
		});
		loadSpaceRequest.setTag(REQUESTS_LOAD_PERSONAL_GROUPS_TAG);
		requestQueue.add(loadSpaceRequest);
	}
	/**
	 * 保存空间设备排序信息
	 */
	public void savePersonalSpaceDeviceData()
	{
		SavePersonalSpaceGroupBean personalSpaceGroupBean=new SavePersonalSpaceGroupBean();
		List<SaveSpaceGroupItem> saveSpaceGroupItems=new ArrayList<SaveSpaceGroupItem>();
		List<SpaceGroupItem> datas = spaceSortDragAdapter.getDatas();
		// With no spaces loaded there is nothing to order, so no request is sent.
		if(datas.isEmpty())
		{
			getToastor().showSingletonLongToast("当前数据为空,无需提交");
			return;
		}
		for (int position = 0; position < datas.size(); position++)
		{
			SpaceGroupItem spaceGroupItem = datas.get(position);
			SaveSpaceGroupItem saveGroupItem=new SaveSpaceGroupItem();
			saveGroupItem.setDeptId(spaceGroupItem.getDeptId());
			// Indexes are 1-based in the current header order; for spaces [A, B, C], A gets 1, B
			// gets 2 and C gets 3.
			saveGroupItem.setDeptIndex(position+1);
			List<DeviceSortObj> savedeviceSortObjs=new ArrayList<DeviceSortObj>();
			List<DeviceObj> deviceSortObjs = spaceGroupItem.getDeviceSortObjs();
			for (int index = 0; index < deviceSortObjs.size(); index++)
			{
				DeviceObj deviceObj = deviceSortObjs.get(index);
				DeviceSortObj deviceSortObj=new DeviceSortObj();
				deviceSortObj.setDeviceId(deviceObj.getDeviceId());
				// Device order is taken from each space's device list as it stands at save time,
				// also 1-based, so the third device gets index 3.
				deviceSortObj.setSortIndex(index+1);
				savedeviceSortObjs.add(deviceSortObj);
			}
			saveGroupItem.setDeviceSortObjs(savedeviceSortObjs);
			saveSpaceGroupItems.add(saveGroupItem);
		}
		personalSpaceGroupBean.setSpaceGroupItems(saveSpaceGroupItems);
		// The whole ordering is serialized to one JSON string and sent as the single form field
		// "data".
		String postDataJsonString = JSON.toJSONString(personalSpaceGroupBean);
		Map<String, String> params = new HashMap<String, String>();
		params.put("username", SmartHomeApp.getIntanceHelper().getUsername());
		params.put("homeId", String.valueOf(SmartHomeApp.getIntanceHelper().getHomeId()));
		params.put("data", postDataJsonString);
		String url = SmartHomeConstant.getSavePersonalGroupsUrl()+ "?" + SignKeyHelp.createSign(null, AccountUtil.getUser().getSignKeySH());
		// 1 = POST
		CustomStringRequest loadSpaceRequest= new CustomStringRequest(1, url, params,new CustomListener<String>(this, this.requestQueue, REQUESTS_POST_PERSONAL_GROUPS_TAG, true)
		{
				@Override
				public void onSuccess(String response)
				{
					BaseBean spaceGroupItems = JSON.parseObject(response, BaseBean.class);
					if (spaceGroupItems != null && spaceGroupItems.getResult())
					{
						getToastor().showSingletonToast("设备排序保存成功");
						// The screen closes only after the server confirms the save; on failure it
						// stays open so the user can retry.
						PersonalSpaceDeviceManageActivity.this.finish();
					} else if (spaceGroupItems != null)
					{
						getToastor().showSingletonToast(spaceGroupItems.getNote());
					}
				}
			});
			loadSpaceRequest.setTag(REQUESTS_POST_PERSONAL_GROUPS_TAG);
			requestQueue.add(loadSpaceRequest);
	}
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.title_back:
			finish();
			break;
		case R.id.bt_save_sort:
			savePersonalSpaceDeviceData();
			break;

		default:
			break;
		}
	}
	/**
	 * Expandable adapter with one group per space and exactly one child per group, a DragGrid
	 * holding that space's devices.
	 */
	private class DeviceListsAdapter extends BaseExpandableListAdapter
	{
		private List<SpaceGroupItem> spaceGroupItems=new ArrayList<SpaceGroupItem>();
		
		private Context context;
		
		public DeviceListsAdapter(Context context)
		{
			super();
			this.context = context;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition)
		{
			// Groups and children carry no data objects; their positions stand in as both item and
			// id.
			return childPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition)
		{
			return childPosition;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
		{
			ChildViewHolder childholder=null;
			if(convertView == null)
			{
				childholder = new ChildViewHolder();
				convertView = View.inflate(context, R.layout.space_expandable_group_item, null);		
				childholder.gridView = (DragGrid) convertView.findViewById(R.id.device_gridView);
				DragGrid gridView = childholder.gridView;
				// The grid adapter is created only when a row view is inflated; recycled rows
				// reuse it.
				DeviceSortDragAdapter listAdapter = new DeviceSortDragAdapter(context,spaceGroupItems.get(groupPosition).getDeviceSortObjs());
				gridView.setAdapter(listAdapter);
				convertView.setTag(childholder);
			} else
			{
				childholder = (ChildViewHolder) convertView.getTag();
			}
			DragGrid gridView = childholder.gridView;
			DeviceSortDragAdapter gridViewAdapter = (DeviceSortDragAdapter) gridView.getAdapter();
			// A recycled row may have belonged to another space, so its grid is rebound to this
			// group's device list on every call.
			gridViewAdapter.setListDate(spaceGroupItems.get(groupPosition).getDeviceSortObjs());
			gridViewAdapter.notifyDataSetChanged();
			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition)
		{
			// Each space has one child row, which holds the whole device grid.
			return 1;
		}

		@Override
		public Object getGroup(int groupPosition)
		{
			return groupPosition;
		}

		@Override
		public int getGroupCount()
		{
			return spaceGroupItems.size();
		}

		@Override
		public long getGroupId(int groupPosition)
		{
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
		{
			GroupViewHolder groupholder;
			if (convertView == null)
			{
				groupholder = new GroupViewHolder();
				convertView = View.inflate(context, R.layout.item_devictv, null);
				groupholder.devicetext = (TextView) convertView.findViewById(R.id.device_text);
				convertView.setTag(groupholder);
			} else
			{
				groupholder = (GroupViewHolder) convertView.getTag();
			}
			groupholder.devicetext.setText(spaceGroupItems.get(groupPosition).getDeptName());
			return convertView;
		}

		@Override
		public boolean hasStableIds()
		{
			// Ids are plain positions, and positions change when spaces are reordered, so they are
			// not stable.
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition)
		{
			return true;
		}
		public void refresh()
		{
			notifyDataSetChanged();
		}

		public void setSpaceGroupItems(List<SpaceGroupItem> spaceGroupItems)
		{
			// This keeps the caller's list, not a copy, so later changes to that list show up on
			// the next refresh.
			this.spaceGroupItems = spaceGroupItems;
			refresh();
			// Every group is expanded again after the data changes, since group clicks are
			// consumed and the user cannot open them.
			for (int i = 0; i < spaceGroupItems.size(); i++)
			{
				expandableListView.expandGroup(i);
			}
		}
		private class GroupViewHolder
		{
			TextView devicetext;
		}
		private class ChildViewHolder
		{
			DragGrid gridView;
		}
	}

}

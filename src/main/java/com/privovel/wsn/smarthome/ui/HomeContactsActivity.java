/*
 * Shows organization units as expandable groups of their member users, with a search box that
 * filters members by username, remark or real name. Data arrives two ways: the HTTP POST started
 * in onCreate, whose parsed reply is posted to the handler, and pushes delivered to
 * handleHomeOrgUnit once the activity has registered itself as a listener. Both paths send the
 * same message code, so the handler is the single place that updates the list. It keeps the last
 * full list and re-applies the current search text, so the adapter shows either that list or
 * filtered copies. Tapping a member opens the user center screen for that username.
 */
package com.privovel.wsn.smarthome.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.duowan.mobile.netroid.listener.CustomListener;
import com.duowan.mobile.netroid.request.request.CustomStringRequest;
import com.privovel.app.R;
import com.privovel.app.view.dialog.DialogView;
import com.privovel.wsn.smarthome.app.OpDeviceEnum;
import com.privovel.wsn.smarthome.bean.SmartHomeUserBean;
import com.privovel.wsn.smarthome.bean.UserDevice;
import com.privovel.wsn.smarthome.bean.WsnOrgUnitBean;
import com.privovel.wsn.smarthome.bean.WsnUser;
import com.privovel.wsn.smarthome.helper.HomeOrgUnitHelper;
import com.privovel.wsn.smarthome.listener.IHomeOrgUnitListener;
import com.privovel.wsn.smarthome.listener.MessageHelper;
import com.privovel.wsn.smarthome.net.http.SmartHomeConstant;
import com.privovel.wsn.smarthome.obj.BaseHomeOrgUnitAdmin;
import com.privovel.wsn.smarthome.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 群用户联系人
 */
@SuppressLint("HandlerLeak")
public class HomeContactsActivity extends HomeHttpBaseActivity implements IHomeOrgUnitListener {
	/**
	 * 组织单元操作接收标识
	 */
	public static final int HOME_ORG_UNIT_OP_RECV = 915155;

	private EditText searchEditView;
	private ImageView clearSearchText;
	/** 可扩展的ListView */
	private ExpandableListView expandableListView;
	/** 组织单元ListAdapter */
	private HomeOrgUnitListAdapter listAdapter;
	/**获取来自Inflater的LayoutInflater实例对象*/
	private LayoutInflater inflater; 

	/**
	 * Reused buffer for filtered groups; it is cleared and refilled on each non-empty search, and
	 * the adapter points at it while a search is active.
	 */
	private List<WsnOrgUnitBean> tempOrgUnitBeanList = new ArrayList<WsnOrgUnitBean>();
	/**
	 * Last full list received from the server; it is replaced on each successful list reply and is
	 * never modified by filtering.
	 */
	private List<WsnOrgUnitBean> wsnOrgUnitBeanList = new ArrayList<WsnOrgUnitBean>();

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_contacts);
		inflater = getLayoutInflater(); 
		
		searchEditView = (EditText) findViewById(R.id.et_search);
		clearSearchText = (ImageView) findViewById(R.id.search_clear_text);
		// 展开ListView显示
		expandableListView = (ExpandableListView) findViewById(R.id.expandableListView);
		// The default group arrow is removed because getGroupView draws its own arrow for the
		// expanded and collapsed states.
		expandableListView.setGroupIndicator(null);
		// The adapter starts with null data, so getGroupCount returns 0 until the first setDatas
		// call.
		listAdapter = new HomeOrgUnitListAdapter(this, null);
		expandableListView.setAdapter(listAdapter);

		registerListener();
		// 添加组织单元监听器
		MessageHelper.addHomeOrgUnitListener(this);
		// 隐藏软键盘
		hideSoftKeyboard();
		// 获取组织单元用户情况
		getHomeOrgUnitUser(HomeOrgUnitHelper.getListOrgunit());
	}

	/**
	 * 获取组织单元用户
	 * 
	 * @param baseHomeOrgUnitAdmin
	 */
	public void getHomeOrgUnitUser(final BaseHomeOrgUnitAdmin baseHomeOrgUnitAdmin) {
		final String url = SmartHomeConstant.getHomeOrgUnitUserUrl();
		Map<String, String> params = new HashMap<String, String>();
		params.put(OpDeviceEnum.OP_ORGUNIT_LIST.name(), JSON.toJSONString(baseHomeOrgUnitAdmin));
		// 避免缓存
		params.put("&_", String.valueOf(Math.random()));
		// 1: POST
		CustomStringRequest request = new CustomStringRequest(1, url, params,
				new CustomListener<String>(this, requestQueue, OpDeviceEnum.OP_ORGUNIT_LIST.name(), true) {
					@Override
					public void onSuccess(String response) {
						// Only a reply that parses to a non-null object reaches the handler; the
						// handler then checks the result flag and the operation code.
						BaseHomeOrgUnitAdmin baseHomeOrgUnitAdmin1 = JSON.parseObject(response,
								BaseHomeOrgUnitAdmin.class);
						if (baseHomeOrgUnitAdmin1 != null) {
							Message msg = new Message();
							msg.what = HOME_ORG_UNIT_OP_RECV;
							msg.obj = baseHomeOrgUnitAdmin1;
							// The Handler is created while the activity is being constructed, so
							// it runs handleMessage on the main thread and the list can be updated
							// there safely.
							handler.sendMessage(msg);
						}
					}
				});
		request.setTag(OpDeviceEnum.OP_ORGUNIT_LIST.name());
		requestQueue.add(request);
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(final Message msg) {
			// The loading dialog is hidden for every message, before its content is checked.
			DialogView.loadingHide();
			switch (msg.what) {
			case HOME_ORG_UNIT_OP_RECV:
				BaseHomeOrgUnitAdmin baseHomeOrgUnitAdmin = (BaseHomeOrgUnitAdmin) msg.obj;
				if (baseHomeOrgUnitAdmin != null) {
					// 查询成功
					if (baseHomeOrgUnitAdmin.isResult()) {
						// 获取用户组织单位
						if (OpDeviceEnum.OP_ORGUNIT_LIST.name().equals(baseHomeOrgUnitAdmin.getHomeOrgUnitCode())) {
							// After the full list is replaced, the current search text is applied
							// again, so a search in progress still shows after a refresh.
							wsnOrgUnitBeanList = baseHomeOrgUnitAdmin.getWsnOrgUnitBeans();
							showSearchList(searchEditView.getText());
						} else {
							// A successful reply for any other operation code, for example a push
							// after some other org unit change, triggers a fresh fetch of the
							// whole list.
							getHomeOrgUnitUser(HomeOrgUnitHelper.getListOrgunit());
						}
					} else {
						// On a failed result, the server's message is shown and the current list
						// stays as it is.
						getToastor().showSingletonLongToast(baseHomeOrgUnitAdmin.getMessage());
					}
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		// 移除组织单元监听器
		MessageHelper.removeHomeOrgUnitListener(this);
		super.onDestroy();
	}

	private void registerListener() {
		// 标题返回按钮
		findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View arg0) {
				finish();
			}
		});
		
		// 点击清除搜索文字
		clearSearchText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View arg0) {
				// Setting empty text fires onTextChanged, which restores the full list, and
				// afterTextChanged, which hides this button.
				searchEditView.setText("");
			}
		});
		// 搜索EditView文字发送改变事件(开始输入、删除输入)
		searchEditView.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
			}

			@Override
			public void afterTextChanged(final Editable s) {
				// 搜索EditView文字为空和不空
				if (s.length() == 0) {
					clearSearchText.setVisibility(View.GONE);
				} else {
					clearSearchText.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onTextChanged(final CharSequence text, final int start, final int before, final int count) {
				// The list is filtered again on every keystroke or deletion, using the complete
				// current text.
				showSearchList(text);
			}
		});

		// 列表点击执行事件
		expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(final ExpandableListView parent, final View v, final int groupPosition, final int childPosition,
					final long id) {
				// Positions are resolved against the adapter's current data, so in a filtered view
				// they refer to the filtered users.
				UserDevice userDevice = listAdapter.getChild(groupPosition, childPosition);
				Intent usercenterIntent = new Intent(HomeContactsActivity.this, UsercenterActivity.class);
				SmartHomeUserBean smartHomeUserBean = new SmartHomeUserBean();
				smartHomeUserBean.setUsername(userDevice.getUsername());
				usercenterIntent.putExtra("userInfoBean", smartHomeUserBean);
				startActivity(usercenterIntent);
				// Returning true marks the click as handled.
				return true;
			}
		});

	}

	/**
	 * 显示搜索联系人的列表
	 * 
	 * @param text
	 */
	private void showSearchList(final CharSequence text) {
		// Empty text gives the adapter the full list itself rather than a copy.
		if (StringUtils.isEmpty(text)) {
			listAdapter.setDatas(wsnOrgUnitBeanList);
			listAdapter.refresh();
		} else {
			if (wsnOrgUnitBeanList != null) {
				// Removing a list's elements from itself empties it, so the same buffer is reused
				// for each search.
				tempOrgUnitBeanList.removeAll(tempOrgUnitBeanList);

				// Example: for the search "li", a unit with users lily (matches by username), bob
				// with remark "li ming" (matches by remark) and tom (no match) becomes a copy that
				// holds only lily and bob.
				for (WsnOrgUnitBean orgUnitBean : wsnOrgUnitBeanList) {
					// Units with no user list are skipped and never appear in the results.
					if (orgUnitBean.getUserDeviceList() == null) {
						continue;
					}
					// Each unit gets its own result list; if it stays empty, that unit is dropped
					// from the results.
					List<UserDevice> tempUserDevices = new ArrayList<UserDevice>();

					for (UserDevice user : orgUnitBean.getUserDeviceList()) {
						String username = user.getUsername();
						String remarkname = user.getRemark();
						// Each user is added at most once: the username is checked first, then the
						// remark, then the real name.
						if (username.contains(text.toString())) {
							tempUserDevices.add(user);
						} else if (remarkname != null && !StringUtils.isEmpty(remarkname)
								&& remarkname.contains(text.toString())) {
							tempUserDevices.add(user);
						} else {
							WsnUser wsnUser = user.getWsnUser();
							if (wsnUser != null && !StringUtils.isEmpty(wsnUser.getRealname())
									&& wsnUser.getRealname().contains(text.toString())) {
								tempUserDevices.add(user);
							}
						}
					}

					if (!tempUserDevices.isEmpty()) {
						// A new unit bean is built with only the matching users, so the beans in
						// the full list keep their complete user lists.
						WsnOrgUnitBean tempWsnOrgUnitBean = new WsnOrgUnitBean();
						tempWsnOrgUnitBean.setHomeId(orgUnitBean.getHomeId());
						tempWsnOrgUnitBean.setOrgunitId(orgUnitBean.getOrgunitId());
						tempWsnOrgUnitBean.setName(orgUnitBean.getName());
						tempWsnOrgUnitBean.setCreator(orgUnitBean.getCreator());
						tempWsnOrgUnitBean.setUserDeviceList(tempUserDevices);
						tempOrgUnitBeanList.add(tempWsnOrgUnitBean);
					}
				}
				listAdapter.setDatas(tempOrgUnitBeanList);
				listAdapter.refresh();
			}
		}
		// 展开ListView显示
		for (int i = 0; i < listAdapter.getGroupCount(); i++) {
			expandableListView.expandGroup(i);
		}
	}

	@Override
	public void handleHomeOrgUnit(final BaseHomeOrgUnitAdmin baseHomeOrgUnitAdmin) {
		// Pushes use the same message code as the HTTP reply, so both are handled by the same
		// handler code.
		Message msg = new Message();
		msg.what = HOME_ORG_UNIT_OP_RECV;
		msg.obj = baseHomeOrgUnitAdmin;
		handler.sendMessage(msg);
	}

	
	
	/**
	 * 来自服务器的人员组织单位
	 * 
	 */
	private class HomeOrgUnitListAdapter extends BaseExpandableListAdapter {
		
		/**
		 * This is either the full server list or the filtered buffer, as set by setDatas; it is
		 * null before the first update.
		 */
		private List<WsnOrgUnitBean> datas = null;

		/**
		 * 参数初始化
		 * @param context
		 * @param datas
		 */
		public HomeOrgUnitListAdapter(final Context context, List<WsnOrgUnitBean> datas) {
			this.datas = datas;
		}

		@Override
		public UserDevice getChild(final int groupPosition, final int childPosition) {
			// This assumes the group has a user list; the list view asks only for positions below
			// getChildrenCount, which is 0 when the list is null.
			return this.datas.get(groupPosition).getUserDeviceList().get(childPosition);
		}

		@Override
		public long getChildId(final int groupPosition, final int childPosition) {
			// The child id is only its position, which matches hasStableIds returning false.
			return childPosition;
		}
		
		/**
		 * Refresh data adapter.
		 */
		public void refresh() {
			notifyDataSetChanged();
		}
		
		@Override
		public View getChildView(final int groupPosition, final int childPosition, final boolean isLastChild, final View convertView,
				final ViewGroup parent) {
			ChildViewHolder childholder;
			View childView = convertView;
			// A recycled row already has its holder in the tag, so findViewById is not run again.
			if (convertView != null) {
				childholder = (ChildViewHolder) convertView.getTag();
			} else {
				childView = inflater.inflate(R.layout.home_contacts_item_group_item, null);
				childholder = new ChildViewHolder();
				childholder.nameText = (TextView) childView.findViewById(R.id.user_item_name);
				childholder.addressText = (TextView) childView.findViewById(R.id.user_item_address);
				childView.setTag(childholder);
			}
			UserDevice userInfo = datas.get(groupPosition).getUserDeviceList().get(childPosition);
			StringBuilder builder = new StringBuilder();
			// With real name R and username u1, the row shows "R(u1)"; without a real name it
			// shows only u1.
			if (userInfo != null && userInfo.getWsnUser() != null && !StringUtils.isEmpty(userInfo.getWsnUser().getRealname())) {
				builder.append(userInfo.getWsnUser().getRealname());
				builder.append("(");
				builder.append(userInfo.getUsername());
				builder.append(")");
			} else {
				builder.append(userInfo.getUsername());
			}
			childholder.nameText.setText(builder.toString());
			WsnUser wsnUser = userInfo.getWsnUser();
			// The address label is always shown; an empty or missing address leaves it followed by
			// nothing.
			builder = new StringBuilder("地址：");
			if (wsnUser != null) {
				String address = wsnUser.getAddress();
				if (!StringUtils.isEmpty(address)) {
					builder.append(address);
				}
			}
			childholder.addressText.setText(builder.toString());

			return childView;
		}

		@Override
		public int getChildrenCount(final int groupPosition) {
			WsnOrgUnitBean wsnOrgUnitBean = datas.get(groupPosition);
			List<UserDevice> userDeviceList = wsnOrgUnitBean.getUserDeviceList();
			return userDeviceList == null ? 0 : userDeviceList.size();
		}

		@Override
		public Object getGroup(final int groupPosition) {
			// This returns the position as a boxed Integer, not the unit bean.
			return groupPosition;
		}

		@Override
		public int getGroupCount() {
			return datas == null ? 0 : datas.size();
		}

		@Override
		public long getGroupId(final int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(final int groupPosition, final boolean isExpanded, final View convertView, final ViewGroup parent) {
			GroupViewHolder groupholder;
			View groupView = convertView;
			if (convertView != null) {
				groupholder = (GroupViewHolder) convertView.getTag();
			} else {
				groupView = inflater.inflate(R.layout.home_contacts_item_group, null);
				groupholder = new GroupViewHolder();
				groupholder.nameText = (TextView) groupView.findViewById(R.id.group_name);
				groupholder.user_indicate = (ImageView) groupView.findViewById(R.id.uesr_indicate);
				groupView.setTag(groupholder);
			}

			WsnOrgUnitBean orgunitBean = datas.get(groupPosition);

			groupholder.nameText.setText(orgunitBean.getName());
			// The arrow image follows the expanded state, which replaces the default indicator
			// removed in onCreate.
			if (isExpanded) {
				groupholder.user_indicate.setImageResource(R.drawable.home_narrow_select);
			} else {
				groupholder.user_indicate.setImageResource(R.drawable.home_narrow);
			}

			return groupView;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(final int groupPosition, final int childPosition) {
			return true;
		}

		/**
		 * This does not notify the list view; callers call refresh afterwards.
		 */
		public void setDatas(List<WsnOrgUnitBean> datas) {
			this.datas = datas;
		}

		private class ChildViewHolder {
			TextView nameText;
			TextView addressText;
		}

		private class GroupViewHolder {
			TextView nameText;
			ImageView user_indicate;
		}
	}

}

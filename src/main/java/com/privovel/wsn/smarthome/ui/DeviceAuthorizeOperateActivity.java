/*
 * Lets a user pick which members of a home may use one device, which arrives as the "deviceObj"
 * intent extra, and sends the choice as a batch authorize command. The org unit list is kept on
 * the shared helper; it is fetched over HTTP or received through the org unit listener, and each
 * arrival is posted as message 1250 to the handler, which rebuilds the view. Each org unit becomes
 * a group with a tag cloud of users, where every adapter entry is a map holding "admin",
 * "realname" and "authorize". Per-user taps, the group radio buttons and the global checkbox all
 * edit those maps and then recompute the radio and checkbox state by walking the view tree.
 * SaveOnClick gathers the maps again from the tree, so the adapters stay the only record of the
 * choice.
 */
package com.privovel.wsn.smarthome.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.duowan.mobile.netroid.listener.CustomListener;
import com.duowan.mobile.netroid.request.request.CustomStringRequest;
import com.privovel.app.R;
import com.privovel.app.view.dialog.DialogView;
import com.privovel.wsn.smarthome.adapter.CommonAdapter;
import com.privovel.wsn.smarthome.adapter.CommonViewHolder;
import com.privovel.wsn.smarthome.app.OpDeviceEnum;
import com.privovel.wsn.smarthome.app.SmartHomeApp;
import com.privovel.wsn.smarthome.bean.UserDevice;
import com.privovel.wsn.smarthome.bean.WsnOrgUnitBean;
import com.privovel.wsn.smarthome.bean.WsnUser;
import com.privovel.wsn.smarthome.helper.HomeOrgUnitHelper;
import com.privovel.wsn.smarthome.helper.MinaHelper;
import com.privovel.wsn.smarthome.listener.IDeviceAuthorizeAdminListener;
import com.privovel.wsn.smarthome.listener.IHomeOrgUnitListener;
import com.privovel.wsn.smarthome.listener.MessageHelper;
import com.privovel.wsn.smarthome.net.http.SmartHomeConstant;
import com.privovel.wsn.smarthome.obj.BaseDeviceAuthorizeAdmin;
import com.privovel.wsn.smarthome.obj.BaseHomeOrgUnitAdmin;
import com.privovel.wsn.smarthome.obj.DeviceObj;
import com.privovel.wsn.smarthome.tagcloud.TagCloudLayout;
import com.privovel.wsn.smarthome.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceAuthorizeOperateActivity extends HomeHttpBaseActivity implements
		IDeviceAuthorizeAdminListener, IHomeOrgUnitListener {

	/**
	 * Shared helper that holds the org unit list and the logged-in username, and sends home
	 * commands; both the fetch path and the save path go through it.
	 */
	MinaHelper HELPER = SmartHomeApp.getIntanceHelper();

	private RelativeLayout rlayAllayout;
	// 设备对象
	private DeviceObj itemDevice;
	// 布局加载器
	private LayoutInflater inflater;
	// 布局主体
	private LinearLayout layoutMain;
	// 全选
	private CheckBox selectedAll;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Code 1250 is used both by the HTTP success callback and by handleHomeOrgUnit, so
			// either source ends in the same rebuild on the handler's thread.
			switch (msg.what) {
			// 组织机构列表获取成功
			case 1250:
				BaseHomeOrgUnitAdmin mBaseHomeOrgUnitAdmin = (BaseHomeOrgUnitAdmin) msg.obj;
				if (mBaseHomeOrgUnitAdmin != null) {
					// The list is stored on the helper before showOrgunitView runs, because that
					// method reads it back from the helper rather than from the message.
					HELPER.setOrgUnitBeanList(mBaseHomeOrgUnitAdmin
							.getWsnOrgUnitBeans());
					// 用户菜单
					rlayAllayout.setVisibility(View.VISIBLE);
					showOrgunitView();
				}
				break;
			}
		};
	};


	public void reRequestData() {
		getHomeOrgUnitUser(HomeOrgUnitHelper.getListOrgunit());
	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.activity_device_authorize);

		Serializable itemSerializable = getIntent().getSerializableExtra(
				"deviceObj");
		// Without a device there is no id to test authorization against or to send, so the screen
		// closes before any view is set up.
		if (itemSerializable != null) {
			itemDevice = (DeviceObj) itemSerializable;
		} else {
			finish();
			return;
		}
		TextView title_set = (TextView) findViewById(R.id.title_set);
		title_set.setText("设备【" + itemDevice.getDeviceName() + "】授权");

		inflater = LayoutInflater.from(this);
		layoutMain = (LinearLayout) findViewById(R.id.layout_authorize_user_root);
		selectedAll = (CheckBox) findViewById(R.id.selected_all_checkbox);

		// 用户菜单
		rlayAllayout = (RelativeLayout) findViewById(R.id.account_info_item);

		findViewById(R.id.title_back).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						finish();
					}
				});

		/**
		 * 全选
		 */
		selectedAll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The selected flag serves as the toggle memory: it is flipped, checked is set to
				// match, and the new state is pushed into every group.
				boolean selected = selectedAll.isSelected();
				selectedAll.setSelected(!selected);
				selectedAll.setChecked(!selected);
				selectedAllDevice(selectedAll.isChecked());
			}
		});

		// 用户分组信息
		showOrgunitView();

		// Registered here and removed in onDestroy; the callbacks may arrive at any time after
		// this point.
		MessageHelper.addHomeOrgUnitListener(this);
		MessageHelper.addDeviceAuthorizeAdminListener(this);
	}

	/**
	 * Clears and redraws every group, so calling it again after a refetch leaves no old group
	 * views behind.
	 */
	private void showOrgunitView() {
		layoutMain.removeAllViews();
		// 组织机构列表
		List<WsnOrgUnitBean> wsnOrgUnitBeans = HELPER.getOrgUnitBeanList();
		for (WsnOrgUnitBean wsnOrgUnitBean : wsnOrgUnitBeans) {
			List<UserDevice> userDevices = wsnOrgUnitBean.getUserDeviceList();
			// Org units with a null or empty user list get no group, so they also never count
			// toward the global check state.
			if (userDevices != null && !userDevices.isEmpty()) {
				addOrgunitView(wsnOrgUnitBean.getName(), new LinearLayout(this),
						userDevices);
			}
		}
		/**
		 * 根据选中的情况判断是否全选
		 */
		if (layoutMain != null) {
			// Runs after every group is added, because the scan reads the group radio buttons that
			// addOrgunitView has just set.
			CheckAllBean mCheckAllBean = checkAllGroupIsChecked(layoutMain,
					new CheckAllBean());
			selectedAll.setSelected(mCheckAllBean.result);
			selectedAll.setChecked(mCheckAllBean.result);
		}
	}

	@SuppressLint("InflateParams")
	public void addOrgunitView(String name, LinearLayout layout,
			List<UserDevice> userDevices) {
		View item = inflater
				.inflate(R.layout.device_authorize_group, null);
		// 分组信息
		LinearLayout ll_user_group = (LinearLayout) item
				.findViewById(R.id.user_group_layout);
		// 用户信息
		TagCloudLayout gridView = (TagCloudLayout) ll_user_group
				.findViewById(R.id.user_container);
		// 显示组织机构
		TextView textView = (TextView) ll_user_group
				.findViewById(R.id.org_unit_text);
		textView.setText(name);
		// 分组全选
		final RadioButton radioButton = (RadioButton) ll_user_group
				.findViewById(R.id.selectAll);

		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (UserDevice item2 : userDevices) {
			Map<String, Object> item1 = new HashMap<String, Object>();
			item1.put("admin", item2.getUsername());
			WsnUser wsnUser = item2.getWsnUser();
			item1.put("realname", wsnUser != null ? wsnUser.getRealname() : "");
			// The devices field is parsed as a JSON array of integer ids, and an entry of 0 counts
			// as access to every device. With device id 7: "[0]" gives true, "[3,7]" gives true,
			// "[3]" gives false.
			List<Integer> DeviceIds = JSON.parseArray(item2.getDevices(),
					Integer.class);
			if (DeviceIds.contains(Integer.valueOf(0))
					|| DeviceIds.contains(itemDevice.getDeviceId())) {
				item1.put("authorize", true);
			} else {
				item1.put("authorize", false);
			}
			list.add(item1);
		}
		// 填充数据
		final DeviceAuthorizeAdapter adapter = new DeviceAuthorizeAdapter(this,
				list, R.layout.device_authorize_operate_item);
		/**
		 * 分组全选
		 */
		radioButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Toggles this group like the global checkbox does, then writes the new state into
				// every entry of the group's adapter, one entry per user.
				boolean selected = radioButton.isSelected();
				radioButton.setSelected(!selected);
				radioButton.setChecked(!selected);

				List<Map<String, Object>> userLists = adapter.getDatas();
				boolean isChecked = radioButton.isChecked();
				for (Map<String, Object> map : userLists) {
					map.put("authorize", isChecked);
				}
				adapter.refresh();
				/**
				 * 根据选中的情况判断是否全选
				 */
				checkAllGroupIsChecked(isChecked, true);

			}
		});
		gridView.setItemClickListener(new TagCloudLayout.TagItemClickListener() {

			@Override
			public void itemClick(int position) {
				Map<String, Object> authorizeItem = adapter
						.getItem(position);
				String account = (String) authorizeItem.get("admin");
				// The current user's entry cannot be toggled; it only raises a toast, so its
				// "authorize" value stays as loaded.
				if (HELPER.getUsername().equals(account)) {
					getToastor().showSingletonLongToast(
							"【" + account
									+ "】是创建者，拥有设备最高权限，无需授权");
				} else {
					boolean isChecked = (Boolean) authorizeItem
							.get("authorize");
					if (isChecked) {
						authorizeItem.put("authorize", false);
					} else {
						authorizeItem.put("authorize", true);
					}

					adapter.refresh();
					/**
					 * 根据选中的情况判断是否全选
					 */
					boolean checkGroupIsAllChecked = checkGroupIsAllChecked(
							radioButton, adapter.getDatas());
					radioButton.setSelected(checkGroupIsAllChecked);
					radioButton.setChecked(checkGroupIsAllChecked);

					checkAllGroupIsChecked(checkGroupIsAllChecked, true);
				}
			}
		});
		gridView.setAdapter(adapter);
		boolean checkGroupIsAllChecked = checkGroupIsAllChecked(radioButton,
				adapter.getDatas());
		radioButton.setSelected(checkGroupIsAllChecked);
		radioButton.setChecked(checkGroupIsAllChecked);

		// Passing false only clears the global checkbox for a group that is not fully checked;
		// showOrgunitView sets it to true later through its own scan.
		checkAllGroupIsChecked(checkGroupIsAllChecked, false);

		layoutMain.addView(ll_user_group);
	}

	/**
	 * With false, clears the global checkbox at once. With true and isCheckAll set, rescans the
	 * tree so the checkbox turns on only if every group radio is checked.
	 */
	private void checkAllGroupIsChecked(boolean checkGroupIsAllChecked,
			boolean isCheckAll) {
		if (!checkGroupIsAllChecked) {
			selectedAll.setSelected(false);
			selectedAll.setChecked(false);
		} else {
			if (isCheckAll) {
				if (layoutMain != null) {
					CheckAllBean mCheckAllBean = checkAllGroupIsChecked(
							layoutMain, new CheckAllBean());
					selectedAll.setSelected(mCheckAllBean.result);
					selectedAll.setChecked(mCheckAllBean.result);
				}
			}
		}
	}

	/**
	 * Shared across the recursive scan: result keeps the latest verdict and isContinue, once
	 * false, stops the scan from going into further subtrees.
	 */
	private class CheckAllBean {
		boolean result = false;
		boolean isContinue = true;
	}

	/**
	 * Depth-first walk that skips TagCloudLayout subtrees, which hold user items and no group
	 * radio. If it finds no radio button, result stays false. With groups A checked and B
	 * unchecked, A sets result true, then B sets it false and ends the walk.
	 */
	private CheckAllBean checkAllGroupIsChecked(ViewGroup mViewGroup,
			CheckAllBean mCheckAllBean) {
		int count = mViewGroup.getChildCount();
		for (int i = 0; i < count; i++) {
			View childView = mViewGroup.getChildAt(i);
			if (!(childView instanceof TagCloudLayout)) {
				if (childView instanceof RadioButton) {
					RadioButton radioButton = (RadioButton) childView;
					if (radioButton != null) {
						boolean isChecked = radioButton.isChecked();
						if (isChecked) {
							mCheckAllBean.result = true;
						} else {
							mCheckAllBean.result = false;
							mCheckAllBean.isContinue = false;
							break;
						}
					}
				} else if (childView instanceof ViewGroup
						&& mCheckAllBean.isContinue) {
					checkAllGroupIsChecked((ViewGroup) childView, mCheckAllBean);
				}
			}
		}
		return mCheckAllBean;
	}

	private boolean checkGroupIsAllChecked(RadioButton radioButton,
			List<Map<String, Object>> data) {
		// An empty or null list counts as not all checked, so a group with no users never turns
		// its radio on.
		if (data != null && !data.isEmpty()) {
			boolean checkGroupIsAllChecked = false;
			for (Map<String, Object> authorizeItem : data) {
				boolean isChecked = (Boolean) authorizeItem.get("authorize");
				if (isChecked) {
					checkGroupIsAllChecked = true;
				} else {
					checkGroupIsAllChecked = false;
					break;
				}
			}
			return checkGroupIsAllChecked;
		} else {
			return false;
		}
	}

	private void selectedAllDevice(boolean selected) {
		if (layoutMain != null) {
			updateDeviceSelectedAllView(layoutMain, selected);
		}
	}

	/**
	 * Sets every adapter entry and every group radio in the tree to the same state. It uses
	 * notifyDataSetChanged, where the handlers above use refresh.
	 */
	private void updateDeviceSelectedAllView(ViewGroup mViewGroup,
			boolean selected) {
		int count = mViewGroup.getChildCount();
		for (int i = 0; i < count; i++) {
			View childView = mViewGroup.getChildAt(i);
			if (childView instanceof TagCloudLayout) {
				DeviceAuthorizeAdapter mDeviceAuthorizeAdapter = (DeviceAuthorizeAdapter) ((TagCloudLayout) childView)
						.getAdapter();
				if (mDeviceAuthorizeAdapter != null) {
					List<Map<String, Object>> userLists = mDeviceAuthorizeAdapter
							.getDatas();
					for (Map<String, Object> item : userLists) {
						item.put("authorize", selected);
					}
					mDeviceAuthorizeAdapter.notifyDataSetChanged();
				}
			} else if (childView instanceof RadioButton) {
				RadioButton radioButton = (RadioButton) childView;
				if (radioButton != null) {
					radioButton.setSelected(selected);
					radioButton.setChecked(selected);
				}
			} else if (childView instanceof ViewGroup) {
				updateDeviceSelectedAllView((ViewGroup) childView, selected);
			}
		}
	}

	class DeviceAuthorizeAdapter extends CommonAdapter<Map<String, Object>> {

		public DeviceAuthorizeAdapter(Context context,
				List<Map<String, Object>> mDatas, int itemLayoutId) {
			super(context, mDatas, itemLayoutId);
		}

		@Override
		public void convert(CommonViewHolder helper,
				Map<String, Object> userAuthorize, int position) {
			// The label is "R(A)" when a real name R is present and just the account A otherwise,
			// so users without a linked user record show only their account.
			String account = (String) userAuthorize.get("admin");
			String realname = (String) userAuthorize.get("realname");
			StringBuilder mStringBuilder = new StringBuilder();
			if (!StringUtils.isEmpty(realname)) {
				mStringBuilder.append(realname);
				mStringBuilder.append("(");
				mStringBuilder.append(account);
				mStringBuilder.append(")");
			} else {
				mStringBuilder.append(account);
			}
			helper.setText(R.id.item_account_name, mStringBuilder.toString());

			// The checkbox only mirrors the map value; taps on it are handled through the tag
			// cloud item listener, which changes the map and refreshes.
			boolean authorize = (Boolean) userAuthorize.get("authorize");
			CheckBox authorize_admin_checkBox = (CheckBox) helper
					.getView(R.id.admin_authorize);
			if (authorize) {
				authorize_admin_checkBox.setChecked(true);
			} else {
				authorize_admin_checkBox.setChecked(false);
			}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		/**
		 * 获取用户信息
		 */
		if (HELPER.getOrgUnitBeanList().size() == 0) {
			reRequestData();
		} else {
			// 设置用户信息
			rlayAllayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onDestroy() {
		// Exceptions from removal are printed, not thrown, so super.onDestroy always runs.
		try {
			MessageHelper.removeHomeOrgUnitListener(this);
			MessageHelper.removeDeviceAuthorizeAdminListener(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	/** 提交操作 */
	public void SaveOnClick(View view) {
		/**
		 * 开始根据选择状态调用接口
		 */
		List<Map<String, Object>> adminDevices = getAllData(layoutMain,
				new ArrayList<Map<String, Object>>());
		// Keyed by username, so a user listed in more than one group is sent once, with the value
		// from the last group in tree order.
		Map<String, Boolean> userAdmins = new HashMap<String, Boolean>();
		/**
		 * 只有创建者自己时无需授权
		 */
		if (adminDevices.size() == 1) {
			Map<String, Object> adminDeviceItem1 = adminDevices.get(0);
			String admin = (String) adminDeviceItem1.get("admin");
			if (HELPER.getUsername().equals(admin)) {
				getToastor().showSingletonLongToast(
						"【" + admin
								+ "】是创建者，拥有设备最高权限，无需授权");
				return;
			}
		}

		for (Map<String, Object> adminDevice : adminDevices) {
			String admin = (String) adminDevice.get("admin");
			Boolean authorize = (Boolean) adminDevice.get("authorize");
			// The current user is never included in the sent map, whatever its "authorize" value.
			if (HELPER.getUsername().equals(admin)) {
				continue;
			}
			userAdmins.put(admin, authorize);
		}
		BaseDeviceAuthorizeAdmin mBaseDeviceAuthorizeAdmin = new BaseDeviceAuthorizeAdmin();
		mBaseDeviceAuthorizeAdmin
				.setDeviceAuthorizeCode(OpDeviceEnum.OP_DEVICE_BATCH_AUTHORIZE
						.name());
		mBaseDeviceAuthorizeAdmin
				.setHomeId(SmartHomeApp.getIntanceHelper().getHomeId());
		mBaseDeviceAuthorizeAdmin.setUsername(SmartHomeApp.getIntanceHelper()
				.getUsername());
		mBaseDeviceAuthorizeAdmin.setHomeCreator(SmartHomeApp
				.getIntanceHelper().getCreator());
		mBaseDeviceAuthorizeAdmin.setDeviceId(itemDevice.getDeviceId());

		mBaseDeviceAuthorizeAdmin.setUserAdmins(userAdmins);

		// The command is sent without waiting for a reply; the loading dialog stays open until
		// handleDeviceAuthorizeAdmin closes it.
		SmartHomeApp.getIntanceHelper().sendHomeCmd(mBaseDeviceAuthorizeAdmin);
		// 显示数据提交对话框
		DialogView.loadingShow(this, "数据提交中,请稍等...");
	}

	/**
	 * Appends the live entry lists of every group adapter in tree order and returns the same list,
	 * so the result contains the maps the UI edits.
	 */
	private List<Map<String, Object>> getAllData(ViewGroup viewGroup,
			List<Map<String, Object>> adminDevices) {
		if (viewGroup != null) {
			int count = viewGroup.getChildCount();
			for (int i = 0; i < count; i++) {
				View childView = viewGroup.getChildAt(i);
				if (childView instanceof TagCloudLayout) {
					DeviceAuthorizeAdapter mDeviceAuthorizeAdapter = (DeviceAuthorizeAdapter) ((TagCloudLayout) childView)
							.getAdapter();
					if (mDeviceAuthorizeAdapter != null) {
						List<Map<String, Object>> userLists = mDeviceAuthorizeAdapter
								.getDatas();
						adminDevices.addAll(userLists);
					}
				} else if (childView instanceof ViewGroup) {
					getAllData((ViewGroup) childView, adminDevices);
				}
			}
		}
		return adminDevices;
	}

	@Override
	public void handleDeviceAuthorizeAdmin(
			BaseDeviceAuthorizeAdmin deviceAuthorizeAdmin) {
		// 关闭对话框
		DialogView.loadingHide();
		// The dialog closes on both outcomes, but only a success refetches the org units, so the
		// redraw shows the saved state.
		if (deviceAuthorizeAdmin.isResult()) {
			getHomeOrgUnitUser(HomeOrgUnitHelper.getListOrgunit());
		}
	}

	/**
	 * Posts the request object as JSON under the org unit list code as the form key. The random
	 * "&_" value makes the parameters differ on each call.
	 */
	public void getHomeOrgUnitUser(BaseHomeOrgUnitAdmin baseHomeOrgUnitAdmin) {
		String url = SmartHomeConstant.getHomeOrgUnitUserUrl();

		Map<String, String> maps = new HashMap<String, String>();
		maps.put(OpDeviceEnum.OP_ORGUNIT_LIST.name(),
				JSON.toJSONString(baseHomeOrgUnitAdmin));
		maps.put("&_", String.valueOf(Math.random()));
		// 1 为 POST 请求
		CustomStringRequest mCustomStringRequest = new CustomStringRequest(
				1, url, maps,
				new CustomListener<String>(this, requestQueue,
						OpDeviceEnum.OP_ORGUNIT_LIST.name(), true) {
					@Override
					public void onSuccess(String response) {
						// A parse that yields null is dropped, so the view keeps its old groups.
						BaseHomeOrgUnitAdmin mBaseHomeOrgUnitAdmin = JSON
								.parseObject(response,
										BaseHomeOrgUnitAdmin.class);
						if (mBaseHomeOrgUnitAdmin != null) {
							Message msg = new Message();
							msg.what = 1250;
							msg.obj = mBaseHomeOrgUnitAdmin;
							handler.sendMessage(msg);
						}
					}
				});
		// Tags the request with the same code passed to the listener, so it can be matched in the
		// request queue by that code.
		mCustomStringRequest.setTag(OpDeviceEnum.OP_ORGUNIT_LIST.name());
		requestQueue
				.add(mCustomStringRequest);
	}

	@Override
	public void handleHomeOrgUnit(BaseHomeOrgUnitAdmin baseHomeOrgUnitAdmin) {
		// The org unit listener can deliver other org unit operations; only list replies, and only
		// successful ones, reach the rebuild.
		if (!OpDeviceEnum.OP_ORGUNIT_LIST.name().equals(
				baseHomeOrgUnitAdmin.getHomeOrgUnitCode())) {
			return;
		}
		if (baseHomeOrgUnitAdmin.isResult()) {
			Message msg = new Message();
			msg.what = 1250;
			msg.obj = baseHomeOrgUnitAdmin;
			handler.sendMessage(msg);
		}
	}
}

/*
 * Shows the devices assigned to the space named by the spaceName extra and lets the user pick a
 * new set and save it. The edit button opens a multi-choice dialog over all known devices, with
 * the current members pre-checked; confirming replaces the contents of arrayList and refreshes the
 * list. Saving sends the space name and the list through DepartmentHelper.resetDepartment. The
 * reset reply arrives through doSpace, which passes it to the handler to close the loading dialog
 * and report success or failure.
 */
package com.privovel.wsn.smarthome.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.privovel.app.R;
import com.privovel.app.view.dialog.DialogView;
import com.privovel.wsn.smarthome.adapter.CommonViewHolder;
import com.privovel.wsn.smarthome.adapter.DeviceListAdapter;
import com.privovel.wsn.smarthome.app.OpDeviceEnum;
import com.privovel.wsn.smarthome.app.SmartHomeApp;
import com.privovel.wsn.smarthome.dialog.MultipleChoiceDialog;
import com.privovel.wsn.smarthome.helper.DepartmentHelper;
import com.privovel.wsn.smarthome.helper.MinaHelper;
import com.privovel.wsn.smarthome.listener.ISpaceListener;
import com.privovel.wsn.smarthome.listener.MessageHelper;
import com.privovel.wsn.smarthome.obj.BaseDepartmentEdit;
import com.privovel.wsn.smarthome.obj.DeviceObj;

import java.util.HashMap;
import java.util.List;

public class SpaceInfoActivity extends HomeBaseActivity implements ISpaceListener {

	// 重置设备结果
	public static final int RESET_RECV = 154;

	private ListView listView;

	private DeviceListAdapter adapter;

	private List<DeviceObj> arrayList;

	private String spaceName;

	/**
	 * Shared helper that supplies both this space's devices and the full device list.
	 */
	MinaHelper HELPER = SmartHomeApp.getIntanceHelper();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info_space);
		spaceName = getIntent().getStringExtra("spaceName");
		// This same list object is given to the adapter, updated by the dialog and sent when
		// saving.
		arrayList = HELPER.getSpaceDevices(spaceName);
		initView();
		MessageHelper.addSpaceListener(this);
	}

	@Override
	protected void onDestroy() {
		try {
			// Removal errors are caught and printed so that super.onDestroy still runs.
			MessageHelper.removeSpaceListener(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	public void initView() {
		TextView titleView = (TextView) findViewById(R.id.title_set);
		titleView.setText(spaceName);
		listView = (ListView) findViewById(R.id.info_space_list);
		adapter = new DeviceListAdapter(this, arrayList);
		listView.setAdapter(adapter);
		findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.btn_save_space).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sends the current contents of arrayList, including any changes confirmed in the
				// dialog; the loading dialog stays up until the reset reply arrives.
				DepartmentHelper.resetDepartment(spaceName, arrayList);
				DialogView.loadingShow(SpaceInfoActivity.this, "数据提交中,请稍等...");
			}
		});
		findViewById(R.id.editSpace).setOnClickListener(new ResetDeviceOnClick());
	}

	/**
	 * 向用户显示多选对话框
	 * 
	 * @param spaceName
	 *            空间名称
	 * @param devices
	 *            设备集合
	 * @param isSelected
	 *            设备选中状态
	 */
	private void showMulSelectDialog(String spaceName, List<DeviceObj> devices, HashMap<Integer, Boolean> isSelected) {
		MultipleChoiceDialog<DeviceObj> dialog = new MultipleChoiceDialog<DeviceObj>(this, spaceName, isSelected, devices, new MultipleChoiceDialog.MultipleChoiceListener<DeviceObj>() {

			@Override
			public void convertListItem(CommonViewHolder viewHolder, DeviceObj item, int position) {
				viewHolder.setText(R.id.tv_device_name, item.getDeviceName());
			}

			@Override
			public void sure(List<DeviceObj> results) {
				// The list is cleared and refilled in place, so the object already handed to the
				// adapter and used when saving reflects the new choice.
				arrayList.clear();
				arrayList.addAll(results);
				adapter.notifyDataSetChanged();
			}

			@Override
			public void cancel() {

			}
		});
		dialog.show();
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case RESET_RECV:
				DialogView.loadingHide();
				// msg.obj holds the boxed result that doSpace set.
				if ((Boolean) msg.obj) {
					getToastor().showSingletonLongToast("重置成功");
				} else {
					getToastor().showSingletonLongToast("重置失败");
				}
			}
		}
	};

	@Override
	public void doSpace(Object object) {
		// Only reset replies are handled; any other space event is ignored.
		if (object instanceof BaseDepartmentEdit) {
			BaseDepartmentEdit edit = (BaseDepartmentEdit) object;
			if (OpDeviceEnum.OP_DEPARTMENT_RESET.name().equals(edit.getEditDepartment())) {
				Message msg = new Message();
				msg.what = RESET_RECV;
				msg.obj = edit.isResult();
				handler.sendMessage(msg);
			}
		}
	}

	class ResetDeviceOnClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Pre-checks each current member by its position in the full list, matched with
			// contains and indexOf. For devices [A, B, C] and members [C, A], the map becomes {2:
			// true, 0: true}. Members missing from the full list stay unchecked, and an empty full
			// list shows a toast instead of the dialog.
			List<DeviceObj> devices = HELPER.getDevices();
			if (!devices.isEmpty()) {
				HashMap<Integer, Boolean> isSelected = new HashMap<Integer, Boolean>();
				if (arrayList != null && !arrayList.isEmpty()) {
					for (DeviceObj deviceObj : arrayList) {
						if (devices.contains(deviceObj)) {
							isSelected.put(devices.indexOf(deviceObj), true);
						}
					}
				}
				showMulSelectDialog(spaceName, devices, isSelected);
			} else {
				getToastor().showSingletonLongToast("当前设备为空，无法编辑");
			}
		}

	}
}

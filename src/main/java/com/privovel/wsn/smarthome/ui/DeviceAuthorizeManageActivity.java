/*
 * Shows every device known to the shared MinaHelper as a list of names and opens
 * DeviceAuthorizeOperateActivity for the device the user taps. The adapter starts without data and
 * is refilled in onResume, so the list is re-read each time the screen returns to the foreground,
 * including after the authorize screen closes.
 */
package com.privovel.wsn.smarthome.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.privovel.app.R;
import com.privovel.wsn.smarthome.adapter.CommonAdapter;
import com.privovel.wsn.smarthome.adapter.CommonViewHolder;
import com.privovel.wsn.smarthome.app.SmartHomeApp;
import com.privovel.wsn.smarthome.helper.MinaHelper;
import com.privovel.wsn.smarthome.obj.DeviceObj;

import java.util.List;

/*
 * 设备批量授权管理
 */
public class DeviceAuthorizeManageActivity extends BaseActivity {
	/**
	 * Fetched once, when the activity object is constructed, and reused for each refresh in
	 * onResume.
	 */
	MinaHelper HELPER = SmartHomeApp.getIntanceHelper();
	protected ListView listView;
	protected DeviceAuthorizeAdapter adapter;
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_authorize_manage);
		listView = (ListView) findViewById(R.id.listview);
		// Created with null data because onResume, which always runs after onCreate, supplies the
		// device list.
		adapter = new DeviceAuthorizeAdapter(this, null, R.layout.device_authorize_manage_item);
		listView.setAdapter(adapter);
		((TextView) findViewById(R.id.title_set)).setText("设备批量授权管理");
		Button backButton = ((Button) findViewById(R.id.title_back));
		
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DeviceAuthorizeManageActivity.this.finish();
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position is taken as an index into the adapter's current data, the list
				// loaded by the latest onResume.
				DeviceObj itemDevice = DeviceAuthorizeManageActivity.this.adapter.getItem(position);
				Intent intent = new Intent(DeviceAuthorizeManageActivity.this, DeviceAuthorizeOperateActivity.class);
				// The whole DeviceObj is passed as an extra, so it must be Serializable or
				// Parcelable for this putExtra overload to apply.
				intent.putExtra("deviceObj", itemDevice);
				startActivity(intent);
			}
		});

	}

	// fill device
	@Override
	protected void onResume() {
		super.onResume();
		adapter.setDatas(HELPER.getDevices());
		adapter.refresh();
	}

	class DeviceAuthorizeAdapter extends CommonAdapter<DeviceObj> {

		public DeviceAuthorizeAdapter(Context context, List<DeviceObj> mDatas, int itemLayoutId) {
			super(context, mDatas, itemLayoutId);

		}

		@Override
		public void convert(CommonViewHolder viewHolder, DeviceObj item, int position) {
			// Each row shows only the device name, bound into the item_text view of the row
			// layout.
			viewHolder.setText(R.id.item_text, item.getDeviceName());
		}
	}
}

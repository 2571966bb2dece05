/*
 * Screen that lists the devices whose first status byte equals FAULT_VALUE. In onCreate it scans
 * the app's device list once and decodes each device's opValue hex string with
 * StringUtil.string2byte. It collects the matches, sets a message that depends on whether any were
 * found, and shows their names in a list. The list is built only there, so it is not refreshed
 * while the screen stays open.
 */
package com.privovel.wsn.smarthome.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.privovel.app.R;
import com.privovel.wsn.smarthome.adapter.CommonAdapter;
import com.privovel.wsn.smarthome.adapter.CommonViewHolder;
import com.privovel.wsn.smarthome.app.SmartHomeApp;
import com.privovel.wsn.smarthome.obj.DeviceObj;
import com.privovel.wsn.smarthome.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 故障检测：列出状态值为故障（0x0F）的设备
 */
public class DeviceFaultDetectionActivity extends BaseActivity {

	/** 设备上报的故障状态值 */
	private static final byte FAULT_VALUE = 0x0F;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_fault_i7);
		((TextView) findViewById(R.id.title_set)).setText("故障检测");
		findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		List<DeviceObj> faultDevices = new ArrayList<DeviceObj>();
		for (DeviceObj deviceObj : SmartHomeApp.getIntanceHelper().getDevices()) {
			// A null opValue decodes to an empty array, which the length check below skips; a
			// string with non-hex characters makes parseInt throw.
			byte[] value = StringUtil.string2byte(deviceObj.getOpValue());
			// Only the first byte is compared: "0F01" decodes to {0x0F, 0x01} and counts as a
			// fault.
			if (value.length > 0 && value[0] == FAULT_VALUE) {
				faultDevices.add(deviceObj);
			}
		}
		TextView emptyView = (TextView) findViewById(R.id.fault_empty);
		emptyView.setText(faultDevices.isEmpty() ? "所有设备运行正常" : "以下设备出现故障");
		ListView listView = (ListView) findViewById(R.id.fault_list);
		listView.setAdapter(new CommonAdapter<DeviceObj>(this, faultDevices, R.layout.item_space_device_i7) {
			@Override
			public void convert(CommonViewHolder viewHolder, DeviceObj item, int position) {
				viewHolder.setText(R.id.tv_device_name, item.getDeviceName());
			}
		});
	}
}

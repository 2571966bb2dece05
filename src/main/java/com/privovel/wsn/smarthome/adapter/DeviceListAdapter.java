/*
 * Shows each DeviceObj as one row of item_space_device_i7 whose tv_device_name is set to the
 * device name. Row reuse and view lookup come from CommonAdapter.
 */
package com.privovel.wsn.smarthome.adapter;

import android.content.Context;

import com.privovel.app.R;
import com.privovel.wsn.smarthome.obj.DeviceObj;

import java.util.List;

/**
 * 空间内的设备列表
 */
public class DeviceListAdapter extends CommonAdapter<DeviceObj> {

	public DeviceListAdapter(Context context, List<DeviceObj> datas) {
		super(context, datas, R.layout.item_space_device_i7);
	}

	@Override
	public void convert(CommonViewHolder viewHolder, DeviceObj item, int position) {
		viewHolder.setText(R.id.tv_device_name, item.getDeviceName());
	}
}

/*
 * Shows the battery level of each device. On creation it registers as a battery listener and sends
 * a request for the whole list. doBatteryMsg receives every reply and forwards it to a main-thread
 * handler: a BaseListBattery replaces the rows, and a BaseBatteryCommand updates one device's
 * level and toasts its text. Tapping a row sends a battery query for that device, and the listener
 * is removed in onDestroy.
 */
package com.privovel.wsn.smarthome.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.privovel.app.R;
import com.privovel.wsn.smarthome.adapter.CommonAdapter;
import com.privovel.wsn.smarthome.adapter.CommonViewHolder;
import com.privovel.wsn.smarthome.app.OpDeviceEnum;
import com.privovel.wsn.smarthome.app.SmartHomeApp;
import com.privovel.wsn.smarthome.helper.MinaHelper;
import com.privovel.wsn.smarthome.listener.IBatteryListener;
import com.privovel.wsn.smarthome.listener.MessageHelper;
import com.privovel.wsn.smarthome.obj.BaseBatteryCommand;
import com.privovel.wsn.smarthome.obj.BaseDeviceEdit;
import com.privovel.wsn.smarthome.obj.BaseListBattery;
import com.privovel.wsn.smarthome.obj.DeviceBatteryObj;
import com.privovel.wsn.smarthome.util.MobileUtil;
import com.privovel.wsn.smarthome.view.LoadingView;

import java.util.List;

/**
 * 电量查看
 */
@SuppressLint("HandlerLeak")
public class BatteryInfoActivity extends HomeBaseActivity implements IBatteryListener {
	private BatteryListAdapter adapter;
	private ListView listView;
	private LoadingView loadview;
	
	/**
	 * Message code for every battery object received from doBatteryMsg.
	 */
	public static final int BATTERY_RECV = 140823;
	private Handler handler=new Handler() {
		public void handleMessage(Message msg) {
			// Messages that arrive after the screen starts finishing are dropped, so the views are
			// not touched.
			if (BatteryInfoActivity.this.isFinishing()) return;
			switch (msg.what) {
				case BATTERY_RECV:
					if(msg.obj instanceof BaseListBattery){
						BaseListBattery command = (BaseListBattery)msg.obj;
						List<DeviceBatteryObj> deviceBatterys=command.getDeviceBatterys();
						adapter.setDatas(deviceBatterys);
						adapter.refresh();
						// An empty list shows a refresh text in place of the rows; otherwise the
						// loading view is hidden.
						if(deviceBatterys.isEmpty()){
							loadview.showonlyRereshText("还没有电量设备数据可查看");
						}else loadview.setVisibility(View.GONE);
					}//设备返回的信息
					else if(msg.obj instanceof BaseBatteryCommand){
						BaseBatteryCommand baseBattery = (BaseBatteryCommand) msg.obj;
						List<DeviceBatteryObj> datas=adapter.getDatas();
						for(DeviceBatteryObj item:datas){
							// Updates only the first row with a matching device id; if no row
							// matches, the list stays the same and the content is still toasted.
							if(item.getDeviceId()==baseBattery.getDeviceId()){
								item.setBatteryDue(baseBattery.getBatteryDue());
								break;
							}
						}
						adapter.refresh();
						getToastor().showSingletonLongToast(baseBattery.getContent());
					}
					break;
			default:
				break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_battery);
		initView();
		// The listener is registered before the request is sent so the reply can be received.
		MessageHelper.addBatteryListener(this);

		refreshCMD();
	}

	@Override
	protected void onDestroy() {
		MessageHelper.removeBatteryListener(this);
		super.onDestroy();
	}
	
	private void refreshCMD() {
		// Shows the loading state before the request goes out; it stays until a BaseListBattery
		// reply arrives.
		loadview.reSet("加载中...");
		//获取电量数据
		BaseListBattery cmd=new BaseListBattery();
		cmd.setHomeId(SmartHomeApp.getIntanceHelper().getHomeId());
		// Asks for the battery data of every device in the current home.
		cmd.setListBattery("ALL");
		SmartHomeApp.getIntanceHelper().sendHomeCmd(cmd);	
	}
	
	public void initView() {
		((TextView)findViewById(R.id.title_set)).setText("电量查看");
		listView = (ListView) findViewById(R.id.listView_set);
		loadview = (LoadingView) findViewById(R.id.battery_loadView);
		adapter = new BatteryListAdapter(this, null,R.layout.item_list_battery);
		listView.setAdapter(adapter);
		
		//点击item查询该设备电量
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				DeviceBatteryObj item=adapter.getItem(position);
				MinaHelper HELPER = SmartHomeApp.getIntanceHelper();
				BaseDeviceEdit edit=new BaseDeviceEdit();
				// The query is sent as a device edit whose edit type is the OP_DEVICE_GET_BATTERY
				// constant's name, with the user, creator, home and phone info attached.
				edit.setEditDevice(OpDeviceEnum.OP_DEVICE_GET_BATTERY.name());
				edit.setDeviceId(item.getDeviceId());
				edit.setUsername(HELPER.getUsername());
				edit.setHomeCreator(HELPER.getCreator());
				edit.setHomeId(HELPER.getHomeId());
				edit.setSysDevice(MobileUtil.getSysDeviceInfo(BatteryInfoActivity.this));
				HELPER.sendHomeCmd(edit);	
			}
		});
		
		findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void doBatteryMsg(Object batteryObject) {
		// Can be called from outside the UI thread; the object is passed to the handler so that
		// the adapter is only touched there.
		Message msg=new Message();
		msg.what = BATTERY_RECV;
		msg.obj  = batteryObject;
		handler.sendMessage(msg);
	}
	
	private class BatteryListAdapter extends CommonAdapter<DeviceBatteryObj>{
		public BatteryListAdapter(Context context, List<DeviceBatteryObj> datas,
				int itemLayoutId) {
			super(context, datas, itemLayoutId);
		}

		@Override
		public void convert(CommonViewHolder viewHolder, DeviceBatteryObj item, int position) {
			viewHolder.setText(R.id.info_device, item.getName());
			// Shows the battery value with a percent sign, for example 80 becomes "80%".
			viewHolder.setText(R.id.battery_due, String.valueOf(item.getBatteryDue())+"%");
		}
		
	}
}

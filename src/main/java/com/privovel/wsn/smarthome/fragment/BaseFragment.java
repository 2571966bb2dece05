/*
 * Shows the current home's devices as an expandable list whose groups are device type ids or
 * spaces, depending on what the subclass returns from getFragmentType; each group holds one grid
 * of devices. A tap on a grid item goes through changeDeviceOnItemClick, which picks a menu, an
 * activity or a direct command from the device type or op code. sendOneCmd wraps each command in a
 * "set" BaseAppCommand and sends it through the shared MinaHelper. Command, device-edit and
 * op-code messages arrive through MessageHelper listeners that are registered in onCreateView and
 * removed in onDestroyView. They are posted to a Handler that redraws the list, and the field
 * lastTime is shared by group expand/collapse, the click throttle and the first-load auto-expand
 * check.
 */
package com.privovel.wsn.smarthome.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.privovel.app.PrivovelApp;
import com.privovel.app.R;
import com.privovel.app.interfaces.ItableFragment;
import com.privovel.wsn.smarthome.adapter.CommonViewHolder;
import com.privovel.wsn.smarthome.adapter.HomeDeviceAdapter;
import com.privovel.wsn.smarthome.app.DeviceEnum;
import com.privovel.wsn.smarthome.app.OpDeviceEnum;
import com.privovel.wsn.smarthome.app.SmartHomeApp;
import com.privovel.wsn.smarthome.dialog.CustomSingleSelectionDialog;
import com.privovel.wsn.smarthome.dialog.ModifyItemNoteDialog;
import com.privovel.wsn.smarthome.dialog.SingleDialog;
import com.privovel.wsn.smarthome.helper.DeviceHelper;
import com.privovel.wsn.smarthome.helper.MinaHelper;
import com.privovel.wsn.smarthome.listener.IBaseDeviceEditListener;
import com.privovel.wsn.smarthome.listener.ICmdListener;
import com.privovel.wsn.smarthome.listener.IOpCodeMessageListener;
import com.privovel.wsn.smarthome.listener.MessageHelper;
import com.privovel.wsn.smarthome.net.http.NetworkHelper;
import com.privovel.wsn.smarthome.obj.BaseAppCommand;
import com.privovel.wsn.smarthome.obj.BaseAppLogin;
import com.privovel.wsn.smarthome.obj.BaseDeviceEdit;
import com.privovel.wsn.smarthome.obj.BaseOpResult;
import com.privovel.wsn.smarthome.obj.DeviceObj;
import com.privovel.wsn.smarthome.obj.StateObj;
import com.privovel.wsn.smarthome.ui.InformActivity;
import com.privovel.wsn.smarthome.ui.InfraredRemoteActivity;
import com.privovel.wsn.smarthome.ui.LogInfoActivity;
import com.privovel.wsn.smarthome.ui.TremoteActivity;
import com.privovel.wsn.smarthome.util.MobileUtil;
import com.privovel.wsn.smarthome.util.StringUtil;
import com.privovel.wsn.smarthome.util.StringUtils;
import com.zxfe.smarthome.common.Toastor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 设备页面Fragment
 */
public abstract class BaseFragment extends Fragment implements
		ICmdListener, IBaseDeviceEditListener,IOpCodeMessageListener,ItableFragment {
	/**
	 * Value a subclass returns from getFragmentType to group devices by device type id;
	 * FRAGMENT_SPACE groups them by department instead.
	 */
	public static final int FRAGMENT_DEVICE = 1002;
	public static final int FRAGMENT_SPACE = 1003;
	/**
	 * Handler message code posted by cmdReceived so that the list redraw runs on the handler's
	 * thread.
	 */
	private static final int BASE_RECV_CMD = 1000;
	private static final int INFRARED_ALARM = 1004;
	protected View relativeLayout;
	public View rootView;
	/**
	 * Captured once when the fragment is constructed; sendOneCmd also calls
	 * SmartHomeApp.getIntanceHelper() directly for the home id, user and creator.
	 */
	private final MinaHelper HELPER = SmartHomeApp.getIntanceHelper();
	private DeviceListsAdapter devicedapter;
    private ExpandableListView expandableListView; 
	private String sysDevice = null;
	/**
	 * Reused for arm and disarm commands and replaced whole by deviceEditReceived, so a send
	 * carries whatever fields the last received edit held, plus the enable flag and device id set
	 * just before sending.
	 */
	private BaseDeviceEdit baseDeviceEdit = new BaseDeviceEdit();
	/**
	 * Time in milliseconds of the last group expand or collapse, or of the last accepted grid tap;
	 * 0 means none has happened yet, which refresh uses to expand every group on first load.
	 */
	private long lastTime = 0;
	private Toastor toastor;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The three MessageHelper registrations at the end of this method are paired with the
		// removals in onDestroyView.
		rootView = inflater.inflate(R.layout.activity_device, container, false);
		relativeLayout = rootView.findViewById(R.id.wav_content);
		expandableListView = (ExpandableListView) rootView.findViewById(R.id.expandablelayout);
		devicedapter = new DeviceListsAdapter(getActivity());
		expandableListView.setGroupIndicator(null);
		expandableListView.setAdapter(devicedapter);
	    GroupExpandListener groupListener = new GroupExpandListener();
	    expandableListView.setOnGroupExpandListener(groupListener);
	    expandableListView.setOnGroupCollapseListener(groupListener);
	    // Over-scroll mode is only available from API 9, so older devices skip it.
	    if(Build.VERSION.SDK_INT>=9)
			expandableListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		MessageHelper.addListener(this);
		MessageHelper.addBaseDEListener(this);
		MessageHelper.addMsgListener(this);
		return rootView;
	}

	/**
	 * Both callbacks stamp lastTime, so a grid tap within 200 ms of an expand or collapse is
	 * rejected by the click throttle.
	 */
	private class GroupExpandListener implements ExpandableListView.OnGroupExpandListener,
			ExpandableListView.OnGroupCollapseListener{

		@Override
		public void onGroupCollapse(int groupPosition) {
			lastTime = System.currentTimeMillis();
			// Only the last group changes the list height: expanding it switches to WRAP_CONTENT,
			// and collapsing it restores MATCH_PARENT.
			if(groupPosition == (devicedapter.getGroupCount()-1)){
				ViewGroup.LayoutParams params = expandableListView.getLayoutParams();
				params.height = ViewGroup.LayoutParams.MATCH_PARENT;
				expandableListView.requestLayout();
			}
		}

		@Override
		public void onGroupExpand(int groupPosition) {
			lastTime = System.currentTimeMillis();
			if(groupPosition == (devicedapter.getGroupCount()-1)){
				ViewGroup.LayoutParams params = expandableListView.getLayoutParams();
				params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				expandableListView.requestLayout();
			}
		}
		
	}
	
	@Override
	public void onDestroyView() {
		// Removal errors are caught and printed so that super.onDestroyView still runs.
		try {
			MessageHelper.removeListener(this);
			MessageHelper.removeBaseDEListener(this);
			MessageHelper.removeMsgListener(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroyView();
	}
	
	/**
	 * A no-argument Handler binds to the looper of the thread that constructs the fragment;
	 * listener callbacks post here so that the adapter is notified on that thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Codes 101 and 202 come from opCodeMessageReceived, and BASE_RECV_CMD comes from
			// cmdReceived; each of them just redraws the list.
			switch (msg.what) {
			case 101:
				updateDeviceView();
				break;
			case 202:
				updateDeviceView();
				break;
			case BASE_RECV_CMD:
				updateDeviceView();
				break;
			}
		}
	};
	
	@Override
	public void onResume() {
		super.onResume();
		refresh();
	}

	/**
	 * Called with the login result, whose contents are not read; it only triggers the same rebuild
	 * that onResume does.
	 */
	public void listDevice(BaseAppLogin _obj) {
		refresh();
	}
	
	/**
	 * 刷新设备列表，首次加载时展开所有分组
	 */
	private synchronized void refresh(){
		showDeviceView();
		updateDeviceView();
		// Each expandGroup call fires onGroupExpand, which sets lastTime, so this auto-expand
		// happens only on the first refresh, before any expand, collapse or accepted tap.
		if(lastTime == 0){
			if(rootView != null && devicedapter != null){
				int size = devicedapter.getTypes().size();
				if(size > 0 ){
					for(int i = 0 ; i < size; i++){
						expandableListView.expandGroup(i);
					}
				}
			}
		}
			
	}

	/**
	 * 展示相关的控件
	 */
	private void showDeviceView() {
		// Both null checks guard calls made before onCreateView has built the view and adapter.
		if(rootView != null && devicedapter != null){
			List<Integer> types = new ArrayList<Integer>();
			// In device mode the type ids are sorted ascending, so keys 5, 2, 9 become groups 2,
			// 5, 9. In space mode the keys keep the LinkedHashMap's iteration order.
			if (FRAGMENT_DEVICE == getFragmentType()) {
				LinkedHashMap<Integer, List<DeviceObj>> deviceMap = HELPER.getDevicesSortByTypeId();
				for (int i : deviceMap.keySet()) {
					types.add(i);
				}
				Collections.sort(types);
				devicedapter.setTypes(types);
			} else if (FRAGMENT_SPACE == getFragmentType()) {
				LinkedHashMap<Integer, List<DeviceObj>> deviceMap = HELPER.getDevicesSortByDepartment();
				types.removeAll(types);
				for (int i : deviceMap.keySet()) {
					types.add(i);
				}
				devicedapter.setTypes(types);
			}
		}
	}


	/**
	 * 刷新设备信息
	 */
	private void updateDeviceView() {
		if(rootView != null && devicedapter != null)
			devicedapter.refresh();
	}

	/**
	 * 对设备进行操作判断 
	 */
	private void showOperatDialog(final String title,final DeviceObj deviceObj) {
		// The dialog offers a single entry, so only position 0 (rename) can be chosen from it.
		final List<String> data = new ArrayList<String>();
		data.add("重命名");
		SingleDialog<String> dialog = new SingleDialog<String>(getActivity(),title,0,data,
				new SingleDialog.SingleChoiceListener<String>(){
			@Override
			public void convertListItem(CommonViewHolder viewHolder, String item, int position) {
				viewHolder.setText(R.id.tv_device_name, item);
			}
			@Override
			public void getchooesitem(int position,String item) {
				if (position == 0) {
					ModifyItemNoteDialog editNameDialog = new ModifyItemNoteDialog(getActivity()) {
						// Input is rejected when StringUtils.isBoolean returns true. Otherwise the
						// trimmed name is rejected when it is empty or equal to the current name,
						// so "  Lamp " for a device named "Lamp" shows the no-change toast, and
						// any other name goes to DeviceHelper.renameDevice.
						protected void setItemRemark(String str) {
							if(!StringUtils.isBoolean(str)){
								String newName = str.trim();
								if(newName.length() == 0){
									getToastor().showSingletonLongToast("名称长度要大于0");
								}else if(newName.equals(deviceObj.getDeviceName())){
									getToastor().showSingletonLongToast("名称一样，无需修改");
								}else{
									DeviceHelper.renameDevice(deviceObj,newName);
								}
							}else{
								getToastor().showSingletonLongToast("名称不能为空");
							}
						}
					};
					// The title, hint and current name are set after show() is called.
					editNameDialog.show();
					editNameDialog.setTitle("重命名");
					editNameDialog.setContentHint("输入新的名称");
					editNameDialog.setContent(deviceObj.getDeviceName());
				} else if (position == 1) {
					BaseDeviceEdit edit = new BaseDeviceEdit();
					edit.setEditDevice(OpDeviceEnum.OP_DEVICE_DELEET.name());
					edit.setDeviceId(deviceObj.getDeviceId());
					edit.setUsername(HELPER.getUsername());
					edit.setPin(deviceObj.getPin());
					edit.setHomeCreator(HELPER.getCreator());
					edit.setHomeId(HELPER.getHomeId());
					edit.setSysDevice(MobileUtil.getSysDeviceInfo(getActivity()));
					HELPER.sendHomeCmd(edit);	
				}
			}
		});
		dialog.show();
	}

	/**
	 * 列表中的设备点击监听
	 */
	public void changeDeviceOnItemClick(final DeviceObj obj,View itemView){
		try {
			// Being offline only shows a toast; the tap is still processed below.
			boolean isofline = NetworkHelper.getInstance().isOffline(PrivovelApp.getInstance());
			if(isofline)
				getToastor().showSingletonLongToast("网络连接失败，请检查！");
			final int deviceType = obj.getDeviceType();
			// Door alarms and IR motion sensors only report alarms, so tapping them just shows a
			// notice and sends nothing.
			if(deviceType == DeviceEnum.Door_Alarm.getTypeId()
					|| deviceType == DeviceEnum.IR_Motion_Sensor.getTypeId()){
				getToastor().showSingletonLongToast("温馨提示：该设备为自动监听报警类型，无法手动发指令控制");
			}else if(deviceType == 32){
				final String [] datas ={"设防","撤防","查看报警日志","报警通知设置"};
				CustomSingleSelectionDialog<String> dialog = 
			            new CustomSingleSelectionDialog<String>(getActivity(),
			                    Arrays.asList(datas), "警报设防",
			                    R.layout.item_uuid_list,
			                    new CustomSingleSelectionDialog.SelectItemOnclick<String>() {
									@Override
									public void onItemOnclick(int positon, String name) {
										 switch (positon) {
										case 0://开启
											// setEnable must run before setInfraredAlarm, because
											// that method picks the op value from
											// baseDeviceEdit.isEnable().
											baseDeviceEdit.setEnable(true);
											baseDeviceEdit.setDeviceId(obj.getDeviceId());
											HELPER.sendHomeCmd(baseDeviceEdit);
											setInfraredAlarm(obj);
											break;
										case 1://关闭
											baseDeviceEdit.setEnable(false);
											baseDeviceEdit.setDeviceId(obj.getDeviceId());
											HELPER.sendHomeCmd(baseDeviceEdit);
											setInfraredAlarm(obj);
											break;
										case 2://查看日志
											Intent intent = new Intent();
											intent.putExtra("mLogCode", "LOG_ALARM");
											intent.setClass(getActivity(), LogInfoActivity.class);
											startActivity(intent);
											break;
										case 3://报警通知设置
											startActivity(new Intent().setClass(getActivity(), InformActivity.class));
											break;
										default:
											break;
										}
									}
									
									@Override
									public void convertListItem(CommonViewHolder viewHolder,String t, int position) {
										viewHolder.setText(R.id.uuid_text,t);
									}
	
							});
					dialog.show();
			}else if(deviceType == 82
					|| deviceType == 112){
				final String [] datas ={"开","关","停"};
				CustomSingleSelectionDialog<String> dialog = 
			            new CustomSingleSelectionDialog<String>(getActivity(),
			                    Arrays.asList(datas), "按键选择",
			                    R.layout.item_uuid_list,
			                    new CustomSingleSelectionDialog.SelectItemOnclick<String>() {
									@Override
									public void onItemOnclick(int positon, String name) {
										// Type 82 always uses the normal mapping, where open sends
										// {1} and close sends {0}. Type 112 with getDirection() <=
										// 0 swaps them, so on a type-112 device with direction 0,
										// "open" sends {0}. Stop sends {2} in every case.
										boolean reverse = true;
										if(deviceType == 112 && obj.getDirection()<=0)
											reverse = false;
										
										StateObj stateObj  = new StateObj();
										stateObj.setGatewayIEEE(obj.getGatewayIEEE());
										stateObj.setOpCode(33);
										switch (positon) {
										case 0://开启
											if(reverse){
												stateObj.setOpValue(StringUtil.byteArray2String(new byte[]{1}));
												sendOneCmd(obj.getDeviceId(),stateObj);
											}else{
												stateObj.setOpValue(StringUtil.byteArray2String(new byte[]{0}));
												sendOneCmd(obj.getDeviceId(),stateObj);
											}
											break;
										case 1://关闭
											if(reverse){
												stateObj.setOpValue(StringUtil.byteArray2String(new byte[]{0}));
												sendOneCmd(obj.getDeviceId(),stateObj);
											}else{
												stateObj.setOpValue(StringUtil.byteArray2String(new byte[]{1}));
												sendOneCmd(obj.getDeviceId(),stateObj);
											}
											break;
										case 2://停止
											stateObj.setOpValue(StringUtil.byteArray2String(new byte[]{2}));
											sendOneCmd(obj.getDeviceId(),stateObj);
											break;
										default:
											break;
										}
									}
									
									@Override
									public void convertListItem(CommonViewHolder viewHolder,String t, int position) {
										viewHolder.setText(R.id.uuid_text,t.toString());
									}
	
							});
					dialog.show();
			}else if(deviceType == 84){
				String [] datas ={"上锁","常开","内开","解锁"};
				CustomSingleSelectionDialog<String> dialog = 
			            new CustomSingleSelectionDialog<String>(getActivity(),
			                    Arrays.asList(datas), "按键选择",
			                    R.layout.item_uuid_list,
			                    new CustomSingleSelectionDialog.SelectItemOnclick<String>() {
									@Override
									public void onItemOnclick(int positon, String name) {
										 // For type 84, each menu position sends op code 35 with a
										 // one-byte value equal to that position, from 0 to 3.
										 StateObj stateObj  = new StateObj();
										 stateObj.setGatewayIEEE(obj.getGatewayIEEE());
										 stateObj.setOpCode(35);
										 switch (positon) {
											case 0://上锁
												stateObj.setOpValue(StringUtil.byteArray2String(new byte[]{0}));
												sendOneCmd(obj.getDeviceId(),stateObj);
												break;
											case 1://常开
												stateObj.setOpValue(StringUtil.byteArray2String(new byte[]{1}));
												sendOneCmd(obj.getDeviceId(),stateObj);
												break;
											case 2://内开
												stateObj.setOpValue(StringUtil.byteArray2String(new byte[]{2}));
												sendOneCmd(obj.getDeviceId(),stateObj);
												break;
											case 3://解锁
												stateObj.setOpValue(StringUtil.byteArray2String(new byte[]{3}));
												sendOneCmd(obj.getDeviceId(),stateObj);
												break;
											default:
												break;
										 }
									}
									
									@Override
									public void convertListItem(CommonViewHolder viewHolder,String t, int position) {
										viewHolder.setText(R.id.uuid_text,t.toString());
									}
	
							});
					dialog.show();
			}else if(deviceType == 85){
				
				// Type 85 acts only when the device's current op code is 33. It sends {1} and then
				// switches the tapped item's icon and name color to the "on" look right away,
				// without waiting for a state report.
				if(obj.getOpCode() == 33){
					StateObj stateObj  = new StateObj();
					stateObj.setGatewayIEEE(obj.getGatewayIEEE());
					stateObj.setOpCode(33);
					stateObj.setDeviceId(obj.getDeviceId());
					stateObj.setOpValue(StringUtil.byteArray2String(new byte[]{1}));
					sendOneCmd(obj.getDeviceId(),stateObj);
					
					if(itemView != null ){
						TextView deviceName = (TextView) itemView.findViewById(R.id.deviceName);
						ImageView statcodeImg = (ImageView) itemView.findViewById(R.id.statcodeimage);
						statcodeImg.setBackgroundResource(R.drawable.door_lock_on);
						deviceName.setTextColor(getActivity().getResources().getColor(R.color.door_lock_on));
					}
				}
			}else if(deviceType == 64){
				Intent intent = new Intent(getActivity(),InfraredRemoteActivity.class);
				intent.putExtra("deviceObj", obj);
				getActivity().startActivity(intent);
			}
			else{
				// Devices not matched by type fall back on their op code: 32 toggles state through
				// changeStatcode, 34 opens TremoteActivity, and any other code does nothing.
				switch (obj.getOpCode()) {
				case 32:
					changeStatcode(obj);
					break;
				case 34:
					Intent intent = new Intent(getActivity(),TremoteActivity.class);
					intent.putExtra("deviceObj", obj);
					getActivity().startActivity(intent);
					break;
				default:
					break;
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**改变状态码值*/
	public void changeStatcode(DeviceObj obj){
		StateObj stateObj = new StateObj();
		stateObj.setGatewayIEEE(obj.getGatewayIEEE());
		stateObj.setOpCode(32);
		stateObj.setDeviceId(obj.getDeviceId());
		StateObj stateObj2 = HELPER.getDeviceState(obj.getDeviceId());
		byte[] opb= StringUtil.string2byte(stateObj2.getOpValue());
		int op = opb[0];
		if(op == 1 && DeviceEnum.Door_Lock.getTypeId() != obj.getDeviceType()){
			stateObj.setOpValue(StringUtil.byteArray2String(new byte[]{0}));
		}else{
			stateObj.setOpValue(StringUtil.byteArray2String(new byte[]{1}));
		}
		sendOneCmd(obj.getDeviceId(),stateObj);
	}
	
	/**
	 * Wraps one StateObj in a map keyed by the device id as a string, fills the home, user,
	 * creator and sysDevice fields, and sends it. After sending, it clears the home's current
	 * scene, so a manual command drops the active scene marker.
	 */
	private void sendOneCmd(int deviceId, StateObj stateObj) {
		BaseAppCommand baseCmd = new BaseAppCommand();
		baseCmd.setCmdCode("set");
		baseCmd.setHomeId(SmartHomeApp.getIntanceHelper().getHomeId());
		baseCmd.setUsername(SmartHomeApp.getIntanceHelper().getUsername());
		baseCmd.setHomeCreator(SmartHomeApp.getIntanceHelper().getCreator());
		baseCmd.setSysDevice(getSysDevice());
		Map<String, StateObj> cmdMap = new HashMap<String, StateObj>();
		cmdMap.put(String.valueOf(deviceId), stateObj);
		baseCmd.setCmdMap(cmdMap);
		SmartHomeApp.getIntanceHelper().sendHomeCmd(baseCmd);
		HELPER.removeCurrentScene(HELPER.getHomeId());
	}

	@Override
	public void cmdReceived(String cmdCode, StateObj stateObj) {
		Message msg = new Message();
		msg.what = BASE_RECV_CMD;
		handler.sendMessage(msg);
	}

	public void refreshView() {
		updateDeviceView();
	}

	/**
	 * Subclasses return FRAGMENT_DEVICE or FRAGMENT_SPACE; any other value leaves the groups unset
	 * in showDeviceView and the group titles unset in getGroupView.
	 */
	public abstract int getFragmentType();

	/**
	 * Each group is one key from types, either a device type id or a space id, and holds exactly
	 * one child: a GridView whose HomeDeviceAdapter filters devices by that key.
	 */
	private class DeviceListsAdapter extends BaseExpandableListAdapter {
		private List<Integer> types = new ArrayList<Integer>();
		private Context context;
		public DeviceListsAdapter(Context context) {
			this.context = context;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			// Child and group objects are just their positions; the real key is read from types in
			// the view methods.
			return childPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public View getChildView(final int groupPosition,int childPosition, boolean isLastChild,View convertView, ViewGroup parent) {
			// 开始加载数据
			ChildViewHolder childholder = null;
			if (convertView == null) {
				childholder = new ChildViewHolder();
				// The grid and its listeners are built only when no recycled view is passed in. A
				// recycled view keeps its adapter and listeners, and only the sort key and id are
				// updated below.
				convertView = View.inflate(context,R.layout.item_devic, null);
				childholder.gridView = (GridView) convertView.findViewById(R.id.device_gridView);
				if(Build.VERSION.SDK_INT>=9)
					childholder.gridView.setOverScrollMode(View.OVER_SCROLL_NEVER);
				GridView gridView = childholder.gridView;
				// The HomeDeviceAdapter mode flag is 1 in device mode and 0 otherwise; it is fixed
				// when the view is inflated.
				if (FRAGMENT_DEVICE == getFragmentType()) {
					gridView.setAdapter(new HomeDeviceAdapter(getActivity(),1));
				} else if (FRAGMENT_SPACE == getFragmentType()) {
					gridView.setAdapter(new HomeDeviceAdapter(getActivity(),0));
				} else {
					gridView.setAdapter(new HomeDeviceAdapter(getActivity(),0));
				}
				final GridView clickGridView = gridView;
				gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						long curTime = System.currentTimeMillis();
						// Taps less than 200 ms after the last accepted tap, expand or collapse
						// are refused. For example, with lastTime at 1000, a tap at 1150 gets the
						// toast, and a tap at 1250 runs and sets lastTime to 1250.
						if((curTime - lastTime) < 200){
							getToastor().showSingletonLongToast("短时间内操作过快，慢点吧！");
						}else{
							lastTime = curTime;
							HomeDeviceAdapter adapter = (HomeDeviceAdapter) clickGridView.getAdapter();
							try {
								DeviceObj obj = adapter.getObjects().get(position);
								changeDeviceOnItemClick(obj,view);
							} catch (Exception e) {
								e.printStackTrace();
								devicedapter.refresh();
							}
						}
					}
				});
				gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent,View view,int position,long id) {
						try {
							HomeDeviceAdapter adapter = (HomeDeviceAdapter) clickGridView.getAdapter();
							DeviceObj obj = adapter.getObjects().get(position);
							String username = SmartHomeApp.getIntanceHelper().getUsername();
							String creator = SmartHomeApp.getIntanceHelper().getCreator();
	                		// The edit menu opens only when both the user name and the home
	                		// creator are non-empty and equal; other users get no dialog.
	                		if (!StringUtils.isEmpty(username) && !StringUtils.isEmpty(creator)) {
								if (creator.equals(username)) {
									showOperatDialog("设备编辑",obj);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							devicedapter.refresh();
						}
						// Returning true consumes the long press, so no item click follows it.
						return true;
					}
				});
				convertView.setTag(childholder);
			} else {
				childholder = (ChildViewHolder) convertView.getTag();
			}
			HomeDeviceAdapter gridViewAdapter = (HomeDeviceAdapter) childholder.gridView.getAdapter();
			String sortBy = null;
			// For a fragment type other than device or space, the grid gets a null sortBy and a
			// key of -1.
			int deptIdOrDeviceTypeId = -1;
			if (FRAGMENT_DEVICE == getFragmentType()) {
				sortBy = "TYPEID";
				deptIdOrDeviceTypeId = getTypes().get(groupPosition);
			} else if (FRAGMENT_SPACE == getFragmentType()) {
				sortBy = "DEPARTMENT";
				deptIdOrDeviceTypeId = getTypes().get(groupPosition);
			}
			gridViewAdapter.setSortBy(sortBy);
			gridViewAdapter.setDeptIdOrDeviceTypeId(deptIdOrDeviceTypeId);
			gridViewAdapter.notifyDataSetChanged();
			return convertView;
		}
	    private class ChildViewHolder {
			GridView gridView;
		}
		@Override
		public int getChildrenCount(int groupPosition) {
			// Always exactly one child per group: the grid that holds all of that group's devices.
			return 1;
		}
		@Override
		public Object getGroup(int groupPosition) {
			return groupPosition;
		}
		@Override
		public int getGroupCount() {
			return getTypes().size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(final int groupPosition, boolean isExpanded,View convertView, ViewGroup parent) {
			GroupViewHolder groupholder = null; 
			if (convertView == null) {
				groupholder = new GroupViewHolder();
				convertView = View.inflate(context, R.layout.item_devictv, null);
				groupholder.devicetext = (TextView) convertView.findViewById(R.id.device_text);
				groupholder.device_indicate=(ImageView)convertView.findViewById(R.id.device_indicate);
				convertView.setTag(groupholder);
			} else {
				groupholder = (GroupViewHolder) convertView.getTag();
			}
			if (FRAGMENT_DEVICE == getFragmentType()) {
				int deviceTypeId = types.get(groupPosition);
				// In device mode the title comes from the DeviceEnum entry for the type id; in
				// space mode it comes from the helper's space name lookup.
				groupholder.devicetext.setText(DeviceEnum.forTypeId(deviceTypeId).getName());
			} else if (FRAGMENT_SPACE == getFragmentType()) {
				groupholder.devicetext.setText(HELPER.getSpaceNameById(types.get(groupPosition)));
			}
			// The arrow icon follows the expanded state each time the group view is bound.
			groupholder.device_indicate.setImageResource(isExpanded?R.drawable.home_narrow_select:R.drawable.home_narrow);
			return convertView;
		}
		
	    private class GroupViewHolder {
	       TextView devicetext;
	       ImageView device_indicate;
		}
	    
		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		/**
		 * Never returns null, so getGroupCount and the getTypes().get calls in getChildView do not
		 * have to check for it.
		 */
		public List<Integer> getTypes() {
			if(types == null)
				return new ArrayList<Integer>();
			return types;
		}

		/**
		 * Stores the caller's list itself, not a copy; showDeviceView passes a fresh list on each
		 * rebuild.
		 */
		public void setTypes(List<Integer> types) {
			this.types = types;
		}

		public void refresh() {
			notifyDataSetChanged();
		}
	}

	/**
	 * The op value depends on baseDeviceEdit.isEnable(): enabled sends {0} with op code 32, and
	 * disabled sends {1}.
	 */
	public void setInfraredAlarm(DeviceObj obj) {
		StateObj stateObj  = new StateObj();
		stateObj.setGatewayIEEE(obj.getGatewayIEEE());
		stateObj.setOpCode(32);
		
			if (baseDeviceEdit.isEnable()) {
				stateObj.setOpValue(StringUtil.byteArray2String(new byte[]{0}));
				sendOneCmd(obj.getDeviceId(),stateObj);
			} else {
				stateObj.setOpValue(StringUtil.byteArray2String(new byte[]{1}));
				sendOneCmd(obj.getDeviceId(), stateObj);
			}
			sendOneCmd(obj.getDeviceId(), stateObj);
	}
	@Override
	public void deviceEditReceived(BaseDeviceEdit deviceEdit) {
		// Replaces the shared edit object used by the arm and disarm menu, then posts
		// INFRARED_ALARM to the handler, where no case matches it.
		baseDeviceEdit = deviceEdit;
		Message msg = new Message();
		msg.what = INFRARED_ALARM;
		handler.sendMessage(msg);
	}

	/**
	 * Created on first use with the current activity and reused afterwards.
	 */
	public Toastor getToastor(){
		if(toastor == null){
			toastor = new Toastor(getActivity());
		}
		return toastor;
	}
	
    
    @Override
    public void closeRefreshBar() {
    	
    }
    
	/**
	 * Computed once from the device info and cached; it is fetched again only while the cached
	 * value is empty.
	 */
	public String getSysDevice() {
		if(StringUtils.isEmpty(sysDevice))
			sysDevice = MobileUtil.getSysDeviceInfo(getActivity());
		return sysDevice;
	}

	@Override
	public void opCodeMessageReceived(Object message) {
			// The message is cast to BaseOpResult; codes 201, 202, 101 and 111 are forwarded with
			// their note as msg.obj, and code 212 and unknown codes post nothing.
			BaseOpResult result=(BaseOpResult) message;
			if (201 == result.getOpCode()) {
				Message msg = new Message();
				msg.what = 201;
				msg.obj = result.getNote();
				handler.sendMessage(msg);
			} else if (202 == result.getOpCode()) {
				Message msg = new Message();
				msg.what = 202;
				msg.obj = result.getNote();
				handler.sendMessage(msg);
			} else if (212 == result.getOpCode()) {
			} else if (101 == result.getOpCode()) {
				Message msg = new Message();
				msg.what = 101;
				msg.obj = result.getNote();
				handler.sendMessage(msg);
			} else if (111 == result.getOpCode()) {
				Message msg = new Message();
				msg.what = 111;
				msg.obj = result.getNote();
				handler.sendMessage(msg);
			}
	}
}

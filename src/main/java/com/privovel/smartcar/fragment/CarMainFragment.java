/*
 * Shows the user's electric cars in a grid and reacts to car push events. Once the view exists,
 * onActivityCreated does one-time setup: it registers with CarListenerManager, binds the car
 * service, registers the broadcast receiver and subscribes to login, notice and alarm callbacks
 * through MessageHelper. onResume then reconnects whenever the fragment is visible. A login result
 * fills the grid, connection-status notices flip a car's online flag and repaint, and notices and
 * alarms pop a shared tip toast. Tapping a car opens a menu of tracking, history, alarm-log and
 * settings screens, and the more button offers refresh, messages and adding a car.
 */
package com.privovel.smartcar.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.privovel.app.PrivovelApp;
import com.privovel.app.R;
import com.privovel.app.util.AccountUtil;
import com.privovel.car.im.CarListenerManager;
import com.privovel.car.im.CarPushManager;
import com.privovel.smartcar.enums.CarOpDeviceEnum;
import com.privovel.smartcar.listener.ICarAlarmNoticeListener;
import com.privovel.smartcar.listener.ICarLoginListener;
import com.privovel.smartcar.listener.ICarNoticeListener;
import com.privovel.smartcar.obj.BaseCarAppLogin;
import com.privovel.smartcar.obj.CarAlarmNotice;
import com.privovel.smartcar.obj.CarNotice;
import com.privovel.smartcar.obj.UserCarDeviceObj;
import com.privovel.smartcar.ui.AddCarActivity;
import com.privovel.smartcar.ui.CarLogAlarmActivity;
import com.privovel.smartcar.ui.CarMulLogActivity;
import com.privovel.smartcar.ui.CarSetActivity;
import com.privovel.smartcar.ui.HistoryTrackActivity;
import com.privovel.smartcar.ui.TrackMapActivity;
import com.privovel.wsn.smarthome.adapter.CommonAdapter;
import com.privovel.wsn.smarthome.adapter.CommonViewHolder;
import com.privovel.wsn.smarthome.app.SmartHomeApp;
import com.privovel.wsn.smarthome.dialog.CustomSingleSelectionDialog;
import com.privovel.wsn.smarthome.listener.MessageHelper;
import com.privovel.wsn.smarthome.util.AppUpdateUtil;
import com.privovel.wsn.smarthome.util.StringUtils;
import com.privovel.wsn.smarthome.util.TipsToast;
import com.velribex.customView.CustomMoreDialog;
import com.zxfe.smarthome.common.Toastor;

import java.util.Arrays;
import java.util.List;

@SuppressLint("HandlerLeak")
public class CarMainFragment extends CarIMFragment implements ICarLoginListener,
		ICarNoticeListener,ICarAlarmNoticeListener,CustomMoreDialog.MoreDialogItemOnClick{

		private View rootView;
		private GridView carGridView;
		private CarDeviceListAdapter carDeviceListAdapter;
		/**
		 * Guards the one-time registration in onActivityCreated and gates reconnecting in
		 * onResume; once true it is never reset.
		 */
		private boolean doInt=false;
		private Toastor  toastor;
		/**
		 * Static, so every instance of this fragment shares and reuses one toast.
		 */
		private static TipsToast tipsToast;
		/**
		 * Built on the first tap of the more button and reused after that.
		 */
		private  CustomMoreDialog moreDialog;
	    
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			rootView = inflater.inflate(R.layout.fragment_car_device_list, container, false);
			View moreView=rootView.findViewById(R.id.more_bt);
			moreView.setOnClickListener(new  View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MoreActionOnClick(v);
				}
			});
			
			carGridView = (GridView) rootView.findViewById(R.id.car_device_view);
			// Starts with null data; carLoginReceived later supplies the list.
			carDeviceListAdapter = new CarDeviceListAdapter(getActivity(), null, R.layout.item_list_main_car);
			carGridView.setAdapter(carDeviceListAdapter);
			
			 carGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				    @Override
				    public void onItemClick(AdapterView<?> arg0, View view, final int position, long arg3) {
				    	UserCarDeviceObj userCarDeviceObj = carDeviceListAdapter.getItem(position);
				    	deviceOnItemOnclickHandle(userCarDeviceObj);
				    }

				    
			 });
			return rootView;
		}
		
		/**
		 * 设备点击相关处理
		 */
		protected void deviceOnItemOnclickHandle(
				final UserCarDeviceObj userCarDeviceObj) {
			if (userCarDeviceObj != null) {
				// Order matters: positions 0 to 3 select the switch cases below.
				String[] datas = { "车辆追踪", "历史轨迹", "报警日志查看", "电动车设置" };
				
				CustomSingleSelectionDialog<String> dialog = new CustomSingleSelectionDialog<String>(
						getActivity(), Arrays.asList(datas),
						userCarDeviceObj.getCarName(), R.layout.item_uuid_list,
						new CustomSingleSelectionDialog.SelectItemOnclick<String>() {

							@Override
							public void onItemOnclick(int positon, String name) {
 								switch (positon) {
								case 0:
									Intent trackIntent = new Intent(getActivity(), TrackMapActivity.class);
									trackIntent.putExtra("userCarDeviceObj", userCarDeviceObj);
									startActivity(trackIntent);
									break;
								case 1:
									Intent historyTrackIntent = new Intent(getActivity(), HistoryTrackActivity.class);
									historyTrackIntent.putExtra("userCarDeviceObj", userCarDeviceObj);
									startActivity(historyTrackIntent);
									break;
								case 2:
									Intent logAlarmIntent = new Intent(getActivity(), CarLogAlarmActivity.class);
									logAlarmIntent.putExtra("userCarDeviceObj", userCarDeviceObj);
									startActivity(logAlarmIntent);
									break;
								case 3:
									// Settings open only when the car's creator equals the
									// logged-in user's number; anyone else gets a permission
									// toast.
									if(userCarDeviceObj.getCreator().equals(AccountUtil.getUser().getNumber())){
										Intent setIntent = new Intent(getActivity(), CarSetActivity.class);
										setIntent.putExtra("userCarDeviceObj", userCarDeviceObj);
										startActivity(setIntent);
									}else{
										getToastor().showSingletonLongToast("权限错误：该权限只有设备创建者才能操作");
									}
									break;
								default:
									break;
								}
							}

							@Override
							public void convertListItem(
									CommonViewHolder viewHolder, String item,
									int position) {
								viewHolder.setText(R.id.uuid_text, item);
							}
						});
				dialog.show();
			}
		}
		
		
		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			
			// rootView != null keeps setup from running without a view, and doInt stops repeat
			// registration when onActivityCreated runs again on the same instance.
			if(!doInt&&rootView!=null){
				CarListenerManager.registerMessageListener(this, getActivity());
				this.registerService();
				this.registerBoradcastReceiver();	
				MessageHelper.addCarLoginListener(this);
				MessageHelper.addCarNoticeListener(this);
				MessageHelper.addCarAlarmNoticeListener(this);
				doInt=true;
			}
		}
		
		@Override
		public void onResume() {
			super.onResume();
			// getUserVisibleHint skips hidden pages (for example in a pager), and doInt ensures
			// listeners exist before the connection starts; this reconnects on every resume.
			if(getUserVisibleHint()&&doInt){
				connectWithLogin();
			}
		}
	
		 public void connectWithLogin(){
			 // Starts the app-level car connection for the logged-in user's number; the refresh
			 // menu item reuses it.
			 PrivovelApp.getInstance().initCarConnection(
					 AccountUtil.getUser().getNumber());
		 }
		 
		 public void  MoreActionOnClick(View v){
			 if(moreDialog==null){
				 moreDialog = new  CustomMoreDialog(getActivity(), v, CustomMoreDialog.MODE_DEFAULT,new String[]{"刷新","消息","添加"},this,true);
			 }
			 moreDialog.show();
		 }
		
		@Override
		public void onClick(CustomMoreDialog dialog, View view, int index,
				String itemStr) {
			 // index follows the label array order in MoreActionOnClick: 0 refresh, 1 messages, 2
			 // add; each case closes the dialog first.
			 switch (index) {
				case 0:
					//刷新
					moreDialog.cancel();
					getToastor().showSingletonLongToast("刷新中，请稍等...");
					connectWithLogin();
					break;
				case 1:
					//消息
					moreDialog.cancel();
					startActivity(new Intent(getActivity(),CarMulLogActivity.class));
					break;
				case 2:
					//添加
					moreDialog.cancel();
					startActivity(new Intent(getActivity(), AddCarActivity.class));
					break;
			 }
		}
		
		public Toastor getToastor() {
			if (toastor == null) {
				toastor = new Toastor(getActivity());
			}
			return toastor;
		}
		
		
		@Override
		public void onDestroy() {
			MessageHelper.removeCarLoginListener(this);
			MessageHelper.removeCarNoticeListener(this);
			MessageHelper.removeCarAlarmNoticeListener(this);
			SmartHomeApp.getIntanceHelper().clearAllCacheData(true);
			// Runs before super.onDestroy, whose CarIMFragment version then unregisters the
			// receiver and unbinds the service.
			CarPushManager.destory(getActivity().getApplicationContext());
			super.onDestroy();
		}
		
		/**
		 * 提示信息
		 */
		private void showTip(String message) {
			// Nothing is shown while the app is in the background.
			if (!AppUpdateUtil.isInBackground(getActivity())) {
				if (tipsToast != null) {
					// The toast is created once with the first message. Later calls reuse it,
					// cancelling first only below SDK 14; setText after show swaps in the new
					// message.
					if (Build.VERSION.SDK_INT < 14) {
						tipsToast.cancel();
					}
				} else {
					tipsToast = TipsToast.makeText(getActivity()
							.getApplication().getBaseContext(), message,
							1);
				}
				tipsToast.show();
				tipsToast.setText(message);
			}
		}
		
		@Override
		public void carLoginReceived(
				BaseCarAppLogin baseCarAppLogin) {
			// A null login is ignored; otherwise the grid's list is replaced with the login's
			// devices and redrawn.
			if(baseCarAppLogin!=null){
				carDeviceListAdapter.setDatas(baseCarAppLogin.getUserCarDeviceObjs());
				carDeviceListAdapter.refresh();
			}
		}

		@Override
		public void carNoticeReceived(CarNotice carNotice) {
			final String carNoticeType = carNotice.getCarNoticeType();
			final String carIeee = carNotice.getCarIeee();
			//连接 状态心跳串
			if (!StringUtils.isEmpty(carIeee)) {
				// Only connection-status notices with a non-empty car ieee are handled; other
				// notice types are ignored.
				if (CarOpDeviceEnum.CAR_CONN_STATUS.name().equals(carNoticeType)) {
					
					List<UserCarDeviceObj> datas = carDeviceListAdapter.getDatas();
					for (UserCarDeviceObj userCarDeviceObj : datas) {
						// Stops at the first car whose ieee matches. For example, opCode 102 sets
						// it online and 103 sets it offline; any other code leaves the flag as it
						// was, but the grid still redraws.
						if(userCarDeviceObj.getCarIeee().equals(carIeee)){
							if (CarOpDeviceEnum.CAR_CONN_STATUS.getCodeOk() == carNotice
									.getOpCode()) {
								userCarDeviceObj.setOnline(true);
							} else if (CarOpDeviceEnum.CAR_CONN_STATUS.getCodeFail() == carNotice
									.getOpCode()) {
								userCarDeviceObj.setOnline(false);
							}
							carDeviceListAdapter.refresh();
							break;
						}
					}
					
					// The tip is shown even when no listed car matched the ieee.
					showTip(carNotice.getNote());
				} 
			}
		}
		@Override
		public void carAlarmNoticeReceived(CarAlarmNotice carAlarmNotice) {
			// Every alarm notice is shown as a tip, with no filtering by car.
			showTip(carAlarmNotice.getContent());
		}
		
		/**
		 * 车列表数据适配器
		 * 
		 */
		private class CarDeviceListAdapter extends
				CommonAdapter<UserCarDeviceObj> {

			public CarDeviceListAdapter(Context context,
					List<UserCarDeviceObj> datas, int itemLayoutId) {
				super(context, datas, itemLayoutId);
			}

			@Override
			public void convert(CommonViewHolder viewHolder, UserCarDeviceObj item,
					int position) {
				TextView carnameView = (TextView) viewHolder.getView(R.id.car_device_name);
				ImageView carImageView = (ImageView) viewHolder.getView(R.id.car_statcode_image);
				//名称赋值
				carnameView.setText(item.getCarName());
				
				// The online flag, set by carNoticeReceived, selects both the car icon and the
				// name colour.
				if(item.isOnline()){
					carImageView.setBackgroundResource(R.drawable.electric_cars_on);
					carnameView.setTextColor(context.getResources().getColor(R.color.door_lock_on));
				}else{
					carImageView.setBackgroundResource(R.drawable.electric_cars_off);
					carnameView.setTextColor(context.getResources().getColor(R.color.textscenen));
				}
			}
		}
		
		
}

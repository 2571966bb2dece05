/*
 * Supplies grid cells for a set of home devices, each showing the device's name and a state image
 * chosen from its device type, op code and op value. The device list is not stored: getObjects
 * looks it up again from the SmartHomeApp helper on every getCount and getView call, choosing the
 * by-type or by-department map through sortBy and using deptIdOrDeviceTypeId as the key. getView
 * reuses recycled cells through GridViewHolder, resets the name colour, then picks an image and a
 * colour, with "on" states taking their colour from setTextColor. Curtain cells may play a
 * one-shot frame animation, and a delayed Runnable on the holder's Handler clears that device's
 * anim flag once the frames' total time has passed.
 */
package com.privovel.wsn.smarthome.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.privovel.app.R;
import com.privovel.app.fragment.SmartHomeFragment;
import com.privovel.canting.util.StringUtils;
import com.privovel.wsn.smarthome.app.SmartHomeApp;
import com.privovel.wsn.smarthome.obj.DeviceObj;
import com.privovel.wsn.smarthome.util.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HomeDeviceAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Selects which helper map getObjects reads; only "TYPEID" and "DEPARTMENT" are recognised,
	 * and null, empty or any other value yields an empty list.
	 */
	private String sortBy;
	/**
	 * Key into the chosen map; the default -1 fails the >= 0 check in getObjects, so an adapter
	 * left with it shows no cells.
	 */
	private int deptIdOrDeviceTypeId=-1;
	/**
	 * Compared with the static SmartHomeFragment.tabIndex in the curtain methods; curtain
	 * animations play only while the two are equal.
	 */
	private int fragmentIndex;
	
	/**
	 * With this constructor sortBy stays null, so getObjects returns an empty list and getCount is
	 * 0 until setSortBy and setDeptIdOrDeviceTypeId give it a recognised key and a non-negative
	 * id.
	 */
	public HomeDeviceAdapter(Context context,int fragmentIndex) {
		this.context=context;
		this.fragmentIndex=fragmentIndex;
		inflater = LayoutInflater.from(this.context);
	}
	
	public HomeDeviceAdapter(Context context,String sortBy,int deptIdOrDeviceTypeId,int fragmentIndex) {
		this.context=context;
		this.sortBy=sortBy;
		this.deptIdOrDeviceTypeId=deptIdOrDeviceTypeId;
		this.fragmentIndex=fragmentIndex;
		inflater = LayoutInflater.from(this.context);
	}
	
	/**
	 * Reads the list from the helper on each call rather than caching it, so getCount and a later
	 * getView(position) each see the helper's list as it is at that moment. A key missing from the
	 * map gives null, which is replaced by a new empty list; for example, sortBy "TYPEID" with key
	 * 3 and no entry 3 in the map gives size 0.
	 */
	public List<DeviceObj> getObjects(){
		List<DeviceObj> objects = new ArrayList<DeviceObj>();
		if (!StringUtils.isEmpty(sortBy)  && deptIdOrDeviceTypeId>=0) {
			if ("TYPEID".equals(sortBy)) {
				objects=SmartHomeApp.getIntanceHelper().getDevicesSortByTypeId().get(deptIdOrDeviceTypeId);
			}else if("DEPARTMENT".equals(sortBy)){
				objects=SmartHomeApp.getIntanceHelper().getDevicesSortByDepartment().get(deptIdOrDeviceTypeId);
			}
		}
		if (objects ==null) {
			objects=new ArrayList<DeviceObj>();
		}
		return objects;
	}
	
	/**设备的标记对象*/
	public class GridViewHolder{
		TextView deviceName;
		TextView statCode;
		ImageView statcodeimage;
		Runnable runnable;
		Handler handler;
	}
	
	@Override
	public int getCount() {
		return getObjects().size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position boxed as an Integer, not a DeviceObj; a caller that needs the
		// device must index getObjects() itself.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		GridViewHolder holder=null;
		if (convertView == null) {
			holder = new GridViewHolder();
			// Inflated with a null parent, so the layout parameters on device_item's root are not
			// resolved against the grid at this point.
			convertView = inflater.inflate(R.layout.device_item, null);
			holder.deviceName=(TextView) convertView.findViewById(R.id.deviceName);
			holder.statcodeimage=(ImageView) convertView.findViewById(R.id.statcodeimage);
			convertView.setTag(holder);
		}else {
			holder = (GridViewHolder) convertView.getTag();
		}
		// Reset first because a recycled cell keeps the colour of the device it showed last;
		// branches below that set only an image rely on this reset for the plain colour.
		holder.deviceName.setTextColor(context.getResources().getColor(R.color.textscenen));
		// Fetches the list again; position must be below its current size or get throws
		// IndexOutOfBoundsException.
		DeviceObj deviceObj=getObjects().get(position);
		if (deviceObj != null) {
			// Outer switch on device type, inner switch mostly on op code. The op value is
			// converted by StringUtil.string2byte and compared with Arrays.equals against one-byte
			// arrays, so it matches only when the converted array holds exactly that single byte.
			// An op code with no case under its type sets no image during this bind.
			switch (deviceObj.getDeviceType()) {
			case 0x01:
				switch (deviceObj.getOpCode()) {
				case 0x20:
					// Value 0x01 selects the on image plus the per-type colour from setTextColor,
					// 0x0f selects the error image and error colour, and any other value gives the
					// plain image with the reset colour.
					if (Arrays.equals(new byte[] { 0x01 }, StringUtil.string2byte(deviceObj.getOpValue()))) {
						holder.statcodeimage.setBackgroundResource(R.drawable.deng_on);
						setTextColor(deviceObj, holder);
					} else if (Arrays.equals(new byte[] { 0x0f }, StringUtil.string2byte(deviceObj.getOpValue()))) {
						holder.statcodeimage.setBackgroundResource(R.drawable.deng_error);
						holder.deviceName.setTextColor(context.getResources().getColor(R.color.device_error));
					}else {
						holder.statcodeimage.setBackgroundResource(R.drawable.deng);
					}
					break;
				default:
					holder.statcodeimage.setBackgroundResource(R.drawable.deng);
					break;
				}
				break;
			case 0x02:// 联动
				holder.statcodeimage.setBackgroundResource(R.drawable.linkage_off);
				break;
			case 0x05:// 报警器
				switch (deviceObj.getOpCode()) {
				case 0x20:// 状态
					if (Arrays.equals(new byte[] { 0x01 }, StringUtil.string2byte(deviceObj.getOpValue()))) {
						holder.statcodeimage.setBackgroundResource(R.drawable.sensor_on);
						setTextColor(deviceObj, holder);
					} else {
						holder.statcodeimage.setBackgroundResource(R.drawable.sensor_off);
					}
					break;
				}
				break;
			case 0x10:// 插座
				switch (deviceObj.getOpCode()) {
				case 0x20:
					if (Arrays.equals(new byte[] { 0x01 }, StringUtil.string2byte(deviceObj.getOpValue()))) {
						holder.statcodeimage.setBackgroundResource(R.drawable.smart_plug_on);
						setTextColor(deviceObj, holder);
					} else if(Arrays.equals(new byte[] { 0x0f }, StringUtil.string2byte(deviceObj.getOpValue()))){
						holder.statcodeimage.setBackgroundResource(R.drawable.smart_plug_error);
						holder.deviceName.setTextColor(context.getResources().getColor(R.color.device_error));
					}else {
						holder.statcodeimage.setBackgroundResource(R.drawable.smart_plug_off);
					}
					break;
				}
				break;
			case 0x20:// 布防
				switch (deviceObj.getOpCode()) {
				case 0x30:
					if (Arrays.equals(new byte[] { 0x01 }, StringUtil.string2byte(deviceObj.getOpValue()))) {
						holder.statcodeimage.setBackgroundResource(R.drawable.infrared_alarm_fortification_on);
						setTextColor(deviceObj, holder);
					} else{
						holder.statcodeimage.setBackgroundResource(R.drawable.infrared_alarm_fortification_off);
					} 
					break;
				}
				break; 
			case 0x30:// 烟雾报警器
				switch (deviceObj.getOpCode()) {
				case 0x20:
					if (Arrays.equals(new byte[] { 0x01 }, StringUtil.string2byte(deviceObj.getOpValue()))) {
						holder.statcodeimage.setBackgroundResource(R.drawable.smoke_alarm_on);
						setTextColor(deviceObj, holder);
					} else {
						holder.statcodeimage.setBackgroundResource(R.drawable.smoke_alarm_off);
					}
					break;
				}
				break;
			case 0x31:// 燃气报警器
				switch (deviceObj.getOpCode()) {
				case 0x20:
					if (Arrays.equals(new byte[] { 0x01 }, StringUtil.string2byte(deviceObj.getOpValue()))) {
						holder.statcodeimage.setBackgroundResource(R.drawable.gas_alarm_on);
						setTextColor(deviceObj, holder);
					} else{
						holder.statcodeimage.setBackgroundResource(R.drawable.gas_alarm_off);
					} 
					break;
				}

				break;
			// This type reads tempId instead of the op value: any tempId above 0 counts as on, and
			// 0 or below as off.
			case 0x40:
				switch (deviceObj.getOpCode()) {
				case 0x40:
					if (deviceObj.getTempId()>0) {
						holder.statcodeimage.setBackgroundResource(R.drawable.infrared_companion_on);
						setTextColor(deviceObj, holder);
					} else{
						holder.statcodeimage.setBackgroundResource(R.drawable.infrared_companion_off);
					} 
					break;
				}
				break;
			case 0x60:// 智能窗锁
				switch (deviceObj.getOpCode()) {
				case 0x20:
					if (Arrays.equals(new byte[] { 0x01 }, StringUtil.string2byte(deviceObj.getOpValue()))) {
						holder.statcodeimage.setBackgroundResource(R.drawable.window_lock_on);
						setTextColor(deviceObj, holder);
					}else if (Arrays.equals(new byte[] { 0x0f }, StringUtil.string2byte(deviceObj.getOpValue()))) {
						holder.statcodeimage.setBackgroundResource(R.drawable.magnetic_alarm_window_error);
						holder.deviceName.setTextColor(context.getResources().getColor(R.color.device_error));
					}else {
						holder.statcodeimage.setBackgroundResource(R.drawable.window_lock_off);
					}
					break;
				}

				break;
			case 0x35:// 磁力门窗
				switch (deviceObj.getOpCode()) {
				// Here the fallback is the error state: only an exact 0x00 shows off, and any
				// other value, a multi-byte one included, shows the error image and error colour.
				case 0x30:
					if (Arrays.equals(new byte[] { 0x01 }, StringUtil.string2byte(deviceObj.getOpValue()))) {
						holder.statcodeimage.setBackgroundResource(R.drawable.magnetic_alarm_window_on);
						setTextColor(deviceObj, holder);
					} else if (Arrays.equals(new byte[] { 0x00 }, StringUtil.string2byte(deviceObj.getOpValue()))) {
						holder.statcodeimage.setBackgroundResource(R.drawable.magnetic_alarm_window_off);
					} else {
						holder.statcodeimage.setBackgroundResource(R.drawable.magnetic_alarm_window_error);
						holder.deviceName.setTextColor(context.getResources().getColor(R.color.device_error));
					}
					break;
				}
				
				break;
			case 0x49:// 门锁
				switch (deviceObj.getOpCode()) {
				case 0x20:
					// Door-lock types set their on colour directly instead of calling
					// setTextColor, which has no case for 0x49 or 0x4A and would give those the
					// default colour.
					if (Arrays.equals(new byte[] { 0x01 }, StringUtil.string2byte(deviceObj.getOpValue()))) {
						holder.statcodeimage.setBackgroundResource(R.drawable.door_lock_on);
						holder.deviceName.setTextColor(context.getResources().getColor(R.color.door_lock_on));
					}else if (Arrays.equals(new byte[] { 0x0f }, StringUtil.string2byte(deviceObj.getOpValue()))) {
						holder.statcodeimage.setBackgroundResource(R.drawable.door_lock_error);
						holder.deviceName.setTextColor(context.getResources().getColor(R.color.device_error));
					}else {
						holder.statcodeimage.setBackgroundResource(R.drawable.door_lock_off);
					}
					break;
				}
				break;
			case 0x4A:// 新门锁 0x00门关闭 0x01门打开 0xfa门卡槽
				switch (deviceObj.getOpCode()) {
				case 0x20:
					if (Arrays.equals(new byte[] { 0x01 }, StringUtil.string2byte(deviceObj.getOpValue()))) {
						holder.statcodeimage.setBackgroundResource(R.drawable.door_lock_on);
						holder.deviceName.setTextColor(context.getResources().getColor(R.color.door_lock_on));
					}else if(Arrays.equals(new byte[] { (byte) 0xFA }, StringUtil.string2byte(deviceObj.getOpValue()))) { //卡槽打开
						holder.statcodeimage.setBackgroundResource(R.drawable.door_lock_slide_open);
						holder.deviceName.setTextColor(context.getResources().getColor(R.color.door_lock_slide_open));
					}else if (Arrays.equals(new byte[] { 0x0f }, StringUtil.string2byte(deviceObj.getOpValue()))) {
						holder.statcodeimage.setBackgroundResource(R.drawable.door_lock_error);
						holder.deviceName.setTextColor(context.getResources().getColor(R.color.device_error));
					}else {
						holder.statcodeimage.setBackgroundResource(R.drawable.door_lock_off);
					}
					break;
				}
				break;
			case 0x54://玻璃门
				// This type and 0x52 below ignore the op code and set a colour on every branch,
				// the off branches included, so they do not depend on the reset at the top.
				if (Arrays.equals(new byte[] { 0x00 }, StringUtil.string2byte(deviceObj.getOpValue()))) {//关闭
					holder.statcodeimage.setBackgroundResource(R.drawable.glass_door_iv_off);
					holder.deviceName.setTextColor(context.getResources().getColor(R.color.textscenen));
				}else if (Arrays.equals(new byte[] { 0x01 }, StringUtil.string2byte(deviceObj.getOpValue()))) {//外开
					holder.statcodeimage.setBackgroundResource(R.drawable.glass_door_iv_out_open);
					holder.deviceName.setTextColor(context.getResources().getColor(R.color.glass_door_iv_out_open));
				}else if (Arrays.equals(new byte[] { 0x02 }, StringUtil.string2byte(deviceObj.getOpValue()))) {//内开
					holder.statcodeimage.setBackgroundResource(R.drawable.glass_door_iv_in_open);
					holder.deviceName.setTextColor(context.getResources().getColor(R.color.glass_door_iv_in_open));
				}else if (Arrays.equals(new byte[] { 0x03 }, StringUtil.string2byte(deviceObj.getOpValue()))) {//解锁
					holder.statcodeimage.setBackgroundResource(R.drawable.glass_door_iv_unlock);
					holder.deviceName.setTextColor(context.getResources().getColor(R.color.glass_door_iv_unlock));
				}else if (Arrays.equals(new byte[] { 0x0f }, StringUtil.string2byte(deviceObj.getOpValue()))) {//错误状态
					holder.statcodeimage.setBackgroundResource(R.drawable.glass_door_iv_error);
					holder.deviceName.setTextColor(context.getResources().getColor(R.color.device_error));
				}else {//关闭
					holder.statcodeimage.setBackgroundResource(R.drawable.glass_door_iv_off);
					holder.deviceName.setTextColor(context.getResources().getColor(R.color.textscenen));
				}
				break;
			case 0x52:// 直推门
				if (Arrays.equals(new byte[] { 0x00 }, StringUtil.string2byte(deviceObj.getOpValue()))) {//关门
					holder.statcodeimage.setBackgroundResource(R.drawable.telescopic_door_off);
					holder.deviceName.setTextColor(context.getResources().getColor(R.color.textscenen));
				}else if (Arrays.equals(new byte[] { 0x01 }, StringUtil.string2byte(deviceObj.getOpValue()))) {//开门
					holder.statcodeimage.setBackgroundResource(R.drawable.telescopic_door_on);
					holder.deviceName.setTextColor(context.getResources().getColor(R.color.telescopic_door_on));
				}else if (Arrays.equals(new byte[] { 0x02 }, StringUtil.string2byte(deviceObj.getOpValue()))) {//停止
					holder.statcodeimage.setBackgroundResource(R.drawable.telescopic_door_stop);
					holder.deviceName.setTextColor(context.getResources().getColor(R.color.telescopic_door_stop));
				}else if (Arrays.equals(new byte[] { 0x0f }, StringUtil.string2byte(deviceObj.getOpValue()))) {//故障
					holder.statcodeimage.setBackgroundResource(R.drawable.telescopic_door_error);
					holder.deviceName.setTextColor(context.getResources().getColor(R.color.device_error));
				}else {//关门
					holder.statcodeimage.setBackgroundResource(R.drawable.telescopic_door_off);
					holder.deviceName.setTextColor(context.getResources().getColor(R.color.textscenen));
				}
				break;
			case 0x70:// 窗帘
				switch (deviceObj.getOpCode()) {
					case 0x21:
						// A direction above 0 keeps the reported value's meaning, while 0 or below
						// swaps it; value 0x00 with direction 1 takes the close path, but with
						// direction 0 takes the open path.
						final int direction=deviceObj.getDirection();
						final boolean forward= direction > 0 ? true :false;
						
						if (Arrays.equals(new byte[] { 0x00 }, StringUtil.string2byte(deviceObj.getOpValue()))) {//关闭
							if (forward) {//向前
								windowCurtainClose(holder, deviceObj);
							}else {
								windowCurtainOpen(holder, deviceObj);
							}
						}else if (Arrays.equals(new byte[] { 0x01 }, StringUtil.string2byte(deviceObj.getOpValue()))) {//打开
							if (forward) {//向前
								windowCurtainOpen(holder, deviceObj);
							}else {
								windowCurtainClose(holder, deviceObj);
							}
						}else if (Arrays.equals(new byte[] { 0x02 }, StringUtil.string2byte(deviceObj.getOpValue()))) {//停止
							holder.statcodeimage.setBackgroundResource(R.drawable.window_curtains_stop);
							holder.deviceName.setTextColor(context.getResources().getColor(R.color.telescopic_door_stop));
							// Clearing the anim flag here means a later open or close bind of this
							// device shows the static frame instead of replaying the animation.
							deviceObj.setAnim(false);
						}else if (Arrays.equals(new byte[] { 0x0f }, StringUtil.string2byte(deviceObj.getOpValue()))) {//故障
							holder.statcodeimage.setBackgroundResource(R.drawable.window_curtains_error);
							holder.deviceName.setTextColor(context.getResources().getColor(R.color.device_error));
							deviceObj.setAnim(false);
						}else {//关闭
							holder.statcodeimage.setBackgroundResource(R.drawable.window_curtains_off_6);
							holder.deviceName.setTextColor(context.getResources().getColor(R.color.textscenen));
							deviceObj.setAnim(false);
						}
						break;
					}
				break;
			case 0x51:// 卷帘门
				switch (deviceObj.getOpCode()) {
					case 0x22: //开关
						if (Arrays.equals(new byte[] { 0x01 }, StringUtil.string2byte(deviceObj.getOpValue()))) {
							holder.statcodeimage.setBackgroundResource(R.drawable.rolling_shutter_door_on);
							setTextColor(deviceObj, holder);
						} else {
							holder.statcodeimage.setBackgroundResource(R.drawable.rolling_shutter_door_off);
						}
						break;
					}
				break;
			case 0x50:// 门锁
				switch (deviceObj.getOpCode()) {
					case 0x20:
						if (Arrays.equals(new byte[] { 0x01 }, StringUtil.string2byte(deviceObj.getOpValue()))) {
							holder.statcodeimage.setBackgroundResource(R.drawable.door_lock_on);
							holder.deviceName.setTextColor(context.getResources().getColor(R.color.door_lock_on));
						}else if (Arrays.equals(new byte[] { 0x0f }, StringUtil.string2byte(deviceObj.getOpValue()))) {
							holder.statcodeimage.setBackgroundResource(R.drawable.door_lock_error);
							holder.deviceName.setTextColor(context.getResources().getColor(R.color.device_error));
						}else {
							holder.statcodeimage.setBackgroundResource(R.drawable.door_lock_off);
						}
						break;
					}
				break;
			case 0x53:// 门锁
				switch (deviceObj.getOpCode()) {
					case 0x20:
						if (Arrays.equals(new byte[] { 0x01 }, StringUtil.string2byte(deviceObj.getOpValue()))) {
							holder.statcodeimage.setBackgroundResource(R.drawable.door_lock_on);
							holder.deviceName.setTextColor(context.getResources().getColor(R.color.door_lock_on));
						}else if (Arrays.equals(new byte[] { 0x0f }, StringUtil.string2byte(deviceObj.getOpValue()))) {
							holder.statcodeimage.setBackgroundResource(R.drawable.door_lock_error);
							holder.deviceName.setTextColor(context.getResources().getColor(R.color.device_error));
						}else {
							holder.statcodeimage.setBackgroundResource(R.drawable.door_lock_off);
						}
						break;
					}
				break;
			case 0x55:
					// Only op code 0x21 sets an image and colour for this type; any other op code
					// sets neither during this bind.
					if (deviceObj.getOpCode() == 0x21) {
						holder.statcodeimage.setBackgroundResource(R.drawable.door_lock_off);
						holder.deviceName.setTextColor(context.getResources().getColor(R.color.textscenen));
					}
				break;
			default:
				 // Device types without their own case use the generic images; as with most cases,
				 // only op code 0x20 sets an image, and value 0x01 means on.
				 switch (deviceObj.getOpCode()) {
				case 0x20:
					if (Arrays.equals(new byte[] { 0x01 }, StringUtil.string2byte(deviceObj.getOpValue()))) {
						holder.statcodeimage.setBackgroundResource(R.drawable.default_device_on);
						setTextColor(deviceObj, holder);
					} else{
						holder.statcodeimage.setBackgroundResource(R.drawable.default_device_off);
					} 
					break;
				}
				break;
			}
			// Set after the switch so every non-null device gets its name whichever branch ran; a
			// null entry in the list skips both the image and the name.
			String name=deviceObj.getDeviceName();
			holder.deviceName.setText(name);
		}
		return convertView;
	}

	
	/**打开窗帘*/
	private void windowCurtainOpen( final GridViewHolder holder,final DeviceObj deviceObj){
		// Open state: the name takes the open colour, then the cell either starts the open
		// animation once or shows the static open frame. The animation runs only when the device's
		// anim flag is set and this adapter's fragmentIndex equals SmartHomeFragment.tabIndex. Any
		// exception, such as the background not being an AnimationDrawable, falls back to the
		// static frame.
		holder.deviceName.setTextColor(context.getResources().getColor(R.color.telescopic_door_on));
		try {
			if (deviceObj.isAnim() && fragmentIndex==SmartHomeFragment.tabIndex) { 
				holder.statcodeimage.setBackgroundResource(R.drawable.window_curtains_on_anim);
				AnimationDrawable animationDrawable= (AnimationDrawable) holder.statcodeimage.getBackground();
				// If the frames are already running, nothing is restarted and no new callback is
				// posted.
				if (!animationDrawable.isRunning()) {
					int duration=0;
					// Total play time is the sum of every frame's duration; for six frames of 100
					// ms each, the flag-clearing callback fires after 600 ms.
					for (int i = 0; i < animationDrawable.getNumberOfFrames(); i++) {
						duration +=animationDrawable.getDuration(i);
					}
					if (holder.handler==null) {
						// Created on the thread running getView the first time this cell animates,
						// then kept on the holder for later binds of the same cell.
						holder.handler=new Handler();
					}
					if (holder.runnable!=null) {
						// Cancels the callback still pending from an earlier bind of this cell, so
						// at most one flag-clearing Runnable is queued per holder.
						holder.handler.removeCallbacks(holder.runnable);
					}
					holder.runnable=new Runnable() {
						@Override
						public void run() {
							deviceObj.setAnim(false);
						}
					};
					holder.handler.postDelayed(holder.runnable, duration);//在动画播放完,设置标志位,不然会重新播放动画
					animationDrawable.start();
				}
			}else {
				holder.statcodeimage.setBackgroundResource(R.drawable.window_curtains_on_6);
			}
		} catch (Exception e) {
			holder.statcodeimage.setBackgroundResource(R.drawable.window_curtains_on_6);
			e.printStackTrace();
		}
		
	}
	/**关闭窗帘*/
	private void windowCurtainClose(final GridViewHolder holder,final DeviceObj deviceObj){
		// Mirror of windowCurtainOpen using the closed colour, the closed animation and the final
		// closed frame. Only Resources.NotFoundException is caught here, also falling back to the
		// final closed frame; any other exception leaves this method.
		holder.deviceName.setTextColor(context.getResources().getColor(R.color.textscenen));
		try {
			if (deviceObj.isAnim()  && fragmentIndex==SmartHomeFragment.tabIndex) { 
				holder.statcodeimage.setBackgroundResource(R.drawable.window_curtains_off_anim);
				AnimationDrawable animationDrawable= (AnimationDrawable) holder.statcodeimage.getBackground();
				if (!animationDrawable.isRunning()) {
					int duration=0;
					for (int i = 0; i < animationDrawable.getNumberOfFrames(); i++) {
						duration +=animationDrawable.getDuration(i);
					}
					if (holder.handler==null) {
						holder.handler=new Handler();
					}
					if (holder.runnable!=null) {
						holder.handler.removeCallbacks(holder.runnable);
					}
					holder.runnable=new Runnable() {
						@Override
						public void run() {
							deviceObj.setAnim(false);
						}
					};
					holder.handler.postDelayed(holder.runnable, duration);//在动画播放完,设置标志位,不然会重新播放动画
					animationDrawable.start();
				}
			}else {
				holder.statcodeimage.setBackgroundResource(R.drawable.window_curtains_off_6);
			}
		} catch (Resources.NotFoundException e) {
			holder.statcodeimage.setBackgroundResource(R.drawable.window_curtains_off_6);
			e.printStackTrace();
		}
	}

	/**
	 * Sets the name colour for an active state, chosen by device type alone; getView calls it only
	 * from its "on" branches. 0x02 shares the smart_plug_on colour with 0x10, and types without a
	 * case here, such as 0x49, 0x4A, 0x52 or 0x54, get default_device_on.
	 */
	@SuppressLint("ResourceAsColor") public void setTextColor(DeviceObj deviceObj,GridViewHolder holder){
		
		switch (deviceObj.getDeviceType()) { 
		case 0x01:
			holder.deviceName.setTextColor(context.getResources().getColor(R.color.color_lamp_on));
			break;
		case 0x02:// 联动
			holder.deviceName.setTextColor(context.getResources().getColor(R.color.smart_plug_on));
			break;
		case 0x05:// 报警器
			holder.deviceName.setTextColor(context.getResources().getColor(R.color.sensor_on));
			break;
		case 0x10:// 插座
			holder.deviceName.setTextColor(context.getResources().getColor(R.color.smart_plug_on));
			break;
		case 0x20:// 布防
			holder.deviceName.setTextColor(context.getResources().getColor(R.color.infrared_alarm_fortification_on));
			break; 
		case 0x30:// 烟雾报警器
			holder.deviceName.setTextColor(context.getResources().getColor(R.color.smoke_alarm_on));
			break;
		case 0x31:// 燃气报警器
			holder.deviceName.setTextColor(context.getResources().getColor(R.color.gas_alarm_on));
			break;
		case 0x35:// 磁力门窗
			holder.deviceName.setTextColor(context.getResources().getColor(R.color.magnetic_alarm_window_on));
			break;
		case 0x40:
			holder.deviceName.setTextColor(context.getResources().getColor(R.color.infrared_companion_on));
			break;
		case 0x50:// 门锁
			holder.deviceName.setTextColor(context.getResources().getColor(R.color.door_lock_on));
			break;
		case 0x51://卷帘门
			holder.deviceName.setTextColor(context.getResources().getColor(R.color.rolling_shutter_door_on));
			break; 
		case 0x53:// 门锁
			holder.deviceName.setTextColor(context.getResources().getColor(R.color.door_lock_on));
			break;
		case 0x60:// 智能窗锁
			holder.deviceName.setTextColor(context.getResources().getColor(R.color.window_lock_on));
			break;
		case 0x70://窗帘
			holder.deviceName.setTextColor(context.getResources().getColor(R.color.window_curtains_on));
			break;

		default:
			holder.deviceName.setTextColor(context.getResources().getColor(R.color.default_device_on));
			break;
		}
	}

	public String getSortBy() {
		return sortBy;
	}

	/**
	 * getObjects reads this field on every call, so the new value takes effect on the next
	 * getCount or getView.
	 */
	public void setSortBy(String sortBy) {
		this.sortBy = sortBy;
	}

	public int getDeptIdOrDeviceTypeId() {
		return deptIdOrDeviceTypeId;
	}

	/**
	 * Takes effect on the next getObjects call; a negative value makes that call return an empty
	 * list.
	 */
	public void setDeptIdOrDeviceTypeId(int deptIdOrDeviceTypeId) {
		this.deptIdOrDeviceTypeId = deptIdOrDeviceTypeId;
	}

}

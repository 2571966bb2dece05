/*
 * Turns a list of DeviceObj entries into grid cells, each showing a device name and a state icon.
 * getView reuses recycled cells through a ViewHolder stored as the view tag and first resets the
 * name colour. It then picks an icon by switching on device type and op code, comparing the op
 * value (converted by StringUtil.string2byte) with fixed byte arrays. When a device counts as on,
 * setTextColor gives its name a colour for its type. Types 74 and 80 set their name colours
 * directly instead.
 */
package com.privovel.wsn.smarthome.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.privovel.app.R;
import com.privovel.wsn.smarthome.obj.DeviceObj;
import com.privovel.wsn.smarthome.util.StringUtil;

import java.util.Arrays;
import java.util.List;

public class DeviceGridViewAdapter extends BaseAdapter {

	/**
	 * Created once from the context in the constructor and reused for every cell that has to be
	 * inflated.
	 */
	private LayoutInflater inflater;
	/**
	 * Kept for resource lookups: every colour applied to a device name is read through
	 * context.getResources().
	 */
	private Context context;
	/**
	 * Held by reference, not copied, so changes the caller makes show up when the grid next asks
	 * for counts and views; it must not be null, since getCount calls size() on it.
	 */
	private List<DeviceObj> deviceList;

	public DeviceGridViewAdapter(Context context, List<DeviceObj> deviceList) {
		super();
		this.context = context;
		inflater = LayoutInflater.from(this.context);
		this.deviceList = deviceList;
	}

	@Override
	public int getCount() {
		// One grid cell per list entry, counting null entries too.
		return this.deviceList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the DeviceObj at that position, so callers of
		// getItem receive an Integer.
		return position;
	}

	@Override
	public long getItemId(int position) {
		// Item ids are just positions, so an id changes whenever entries are inserted or removed
		// ahead of it.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Caches the two child views so findViewById runs only when a cell is first inflated, not
		// on each rebind.
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// The cell is inflated without a parent, and the holder is attached as its tag; the
			// else branch relies on that tag to get the holder back from a recycled view.
			convertView = inflater.inflate(R.layout.device_item, null);
			holder.deviceName = (TextView) convertView.findViewById(R.id.deviceName);
			holder.statcodeimage = (ImageView) convertView.findViewById(R.id.statcodeimage);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Resets the name colour before any branch runs, because a recycled cell may still carry
		// the highlight or error colour of the device it showed before. Branches that find the
		// device off leave this neutral colour in place.
		setTextColoscenen(holder);
		// A null entry skips everything below, so a recycled cell keeps its earlier icon and name
		// and gets only the colour reset.
		DeviceObj deviceObj = deviceList.get(position);
		if (null != deviceObj) {
			// Clear the recycled row's icon so an unmatched op code shows no earlier device's icon.
			holder.statcodeimage.setBackgroundResource(0);
			// Pick the icon from the device type, op code and current op value
			switch (deviceObj.getDeviceType()) {
			case 1:
				// Some case 32 branches in this switch and the later ones have no break and fall
				// into default, which only breaks, so the result is the same as breaking at once.
				switch (deviceObj.getOpCode()) {
				case 32:
					// Arrays.equals needs the same length as well as the same content. For
					// example, a type 1 device whose op value converts to exactly {1} gets deng_on
					// and the color_lamp_on name colour; {0}, {1,0} or an empty array all get
					// deng.
					if (Arrays.equals(new byte[] { 1 },
							StringUtil.string2byte(deviceObj.getOpValue()))) {
						holder.statcodeimage.setBackgroundResource(R.drawable.deng_on);
						setTextColor(deviceObj, holder);
					} else {
						holder.statcodeimage.setBackgroundResource(R.drawable.deng);
					}
				default:
					break;
				}
				break;
			case 2:
				switch (deviceObj.getOpCode()) {
				case 32:
					if (Arrays.equals(new byte[] { 1 },
							StringUtil.string2byte(deviceObj.getOpValue()))) {
						holder.statcodeimage.setBackgroundResource(R.drawable.color_lamp_on);
						setTextColor(deviceObj, holder);
					} else {
						holder.statcodeimage.setBackgroundResource(R.drawable.color_lamp_off);
					}
					break;
				case 54:
					// Op code 54 always shows the on icon without checking the op value, and
					// leaves the name in the neutral colour.
					holder.statcodeimage.setBackgroundResource(R.drawable.smart_plug_on);
					break;
				case 35:
					// Unlike the single-byte checks elsewhere, this compares against a five-byte
					// array of zeros: an exact match shows the plug as on, and any other value
					// shows it as off.
					if (Arrays.equals(new byte[] { 0, 0, 0, 0, 0 },
							StringUtil.string2byte(deviceObj.getOpValue()))) {
						holder.statcodeimage.setBackgroundResource(R.drawable.smart_plug_on);
						setTextColor(deviceObj, holder);
					} else {
						holder.statcodeimage.setBackgroundResource(R.drawable.smart_plug_off);
					}
					break;
				default:
					break;
				}
				break;
			case 16:
				switch (deviceObj.getOpCode()) {
				case 32:
					if (Arrays.equals(new byte[] { 1 },
							StringUtil.string2byte(deviceObj.getOpValue()))) {
						holder.statcodeimage.setBackgroundResource(R.drawable.smart_plug_on);
						setTextColor(deviceObj, holder);
					} else {
						holder.statcodeimage.setBackgroundResource(R.drawable.smart_plug_off);
					}
				default:
					break;
				}
				break;
			case 5:
				switch (deviceObj.getOpCode()) {
				case 32:
					if (Arrays.equals(new byte[] { 1 },
							StringUtil.string2byte(deviceObj.getOpValue()))) {
						holder.statcodeimage.setBackgroundResource(R.drawable.sensor_on);
						setTextColor(deviceObj, holder);
					} else {
						holder.statcodeimage.setBackgroundResource(R.drawable.sensor_off);
					}
				default:
					break;
				}
				break;
			case 48:
				switch (deviceObj.getOpCode()) {
				case 32:
					if (Arrays.equals(new byte[] { 1 },
							StringUtil.string2byte(deviceObj.getOpValue()))) {
						holder.statcodeimage
								.setBackgroundResource(R.drawable.smoke_alarm_on);
						setTextColor(deviceObj, holder);
					} else {
						holder.statcodeimage
								.setBackgroundResource(R.drawable.smoke_alarm_off);
					}
					break;
				default:
					break;
				}
				break;
			case 49:
				switch (deviceObj.getOpCode()) {
				case 32:
					if (Arrays.equals(new byte[] { 1 },
							StringUtil.string2byte(deviceObj.getOpValue()))) {
						holder.statcodeimage.setBackgroundResource(R.drawable.gas_alarm_on);
						setTextColor(deviceObj, holder);
					} else {
						holder.statcodeimage.setBackgroundResource(R.drawable.gas_alarm_off);
					}
					break;
				default:
					break;
				}
				break;
			case 32:
				switch (deviceObj.getOpCode()) {
				// Infrared fortification (type 32) and magnetic window (type 53) react to op code
				// 48, not 32, so a type 32 or 53 device with op code 32 gets no icon.
				case 48:
					if (Arrays.equals(new byte[] { 1 },
							StringUtil.string2byte(deviceObj.getOpValue()))) {
						holder.statcodeimage.setBackgroundResource(R.drawable.infrared_alarm_fortification_on);
						setTextColor(deviceObj, holder);
					} else {
						holder.statcodeimage.setBackgroundResource(R.drawable.infrared_alarm_fortification_off);
					}
				default:
					break;
				}
				break;
			case 64:
				switch (deviceObj.getOpCode()) {
				case 32:
					if (Arrays.equals(new byte[] { 1 },
							StringUtil.string2byte(deviceObj.getOpValue()))) {
						holder.statcodeimage.setBackgroundResource(R.drawable.infrared_companion_on);
						setTextColor(deviceObj, holder);
					} else {
						holder.statcodeimage.setBackgroundResource(R.drawable.infrared_companion_off);
					}
				default:
					break;
				}
				break;
			case 53:
				switch (deviceObj.getOpCode()) {
				case 48:
					if (Arrays.equals(new byte[] { 1 },
							StringUtil.string2byte(deviceObj.getOpValue()))) {
						holder.statcodeimage.setBackgroundResource(R.drawable.magnetic_alarm_window_on);
						setTextColor(deviceObj, holder);
					} else {
						holder.statcodeimage.setBackgroundResource(R.drawable.magnetic_alarm_window_off);
					}
				default:
					break;
				}
				break;
			case 74:
				switch (deviceObj.getOpCode()) {
				case 32:
					// The door lock reads three states from the op value: {1} is on, {15} selects
					// the error icon and device_error colour, and anything else is off with the
					// neutral colour. It colours the name itself because setTextColor has no case
					// for type 74.
					if (Arrays.equals(new byte[] { 1 },
							StringUtil.string2byte(deviceObj.getOpValue()))) {
						holder.statcodeimage.setBackgroundResource(R.drawable.door_lock_on);
						holder.deviceName.setTextColor(context.getResources()
								.getColor(R.color.door_lock_on));
					} else if (Arrays.equals(new byte[] { 15 },
							StringUtil.string2byte(deviceObj.getOpValue()))) {
						holder.statcodeimage.setBackgroundResource(R.drawable.door_lock_error);
						holder.deviceName.setTextColor(context.getResources()
								.getColor(R.color.device_error));
					} else {
						holder.statcodeimage.setBackgroundResource(R.drawable.door_lock_off);
					}
				default:
					break;
				}
				break;
			case 80:
				switch (deviceObj.getOpCode()) {
				case 32:
					if (Arrays.equals(new byte[] { 1 },
							StringUtil.string2byte(deviceObj.getOpValue()))) {
						// Type 80 sets a name colour in both branches, so its off state is
						// coloured door_lock_off rather than left neutral.
						holder.statcodeimage.setBackgroundResource(R.drawable.door_lock_on);
						holder.deviceName.setTextColor(context.getResources()
								.getColor(R.color.door_lock_on));
					} else {
						holder.statcodeimage.setBackgroundResource(R.drawable.door_lock_off);
						holder.deviceName.setTextColor(context.getResources()
								.getColor(R.color.door_lock_off));
					}
				default:
					break;
				}
				break;
			case 96:
				switch (deviceObj.getOpCode()) {
				case 32:
					if (Arrays.equals(new byte[] { 1 },
							StringUtil.string2byte(deviceObj.getOpValue()))) {
						holder.statcodeimage.setBackgroundResource(R.drawable.window_lock_on);
						setTextColor(deviceObj, holder);
					} else {
						holder.statcodeimage.setBackgroundResource(R.drawable.window_lock_off);
					}
				default:
					break;
				}
				break;
			case 81:
				switch (deviceObj.getOpCode()) {
				// The rolling shutter door is keyed on op code 34, so other op codes leave it
				// without an icon.
				case 34:
					if (Arrays.equals(new byte[] { 1 },
							StringUtil.string2byte(deviceObj.getOpValue()))) {
						holder.statcodeimage.setBackgroundResource(R.drawable.rolling_shutter_door_on);
						setTextColor(deviceObj, holder);
					} else {
						holder.statcodeimage.setBackgroundResource(R.drawable.rolling_shutter_door_off);
					}
				default:
					break;
				}
				break;
			case 112:
				switch (deviceObj.getOpCode()) {
				case 32:
					if (Arrays.equals(new byte[] { 1 },
							StringUtil.string2byte(deviceObj.getOpValue()))) {
						holder.statcodeimage.setBackgroundResource(R.drawable.window_curtains_on);
						setTextColor(deviceObj, holder);
					} else {
						holder.statcodeimage.setBackgroundResource(R.drawable.window_curtains_off);
					}
				default:
					break;
				}
				break;
			default:
				// Device types not listed above still get the default icons when they use op code
				// 32 with a value of {1}.
				switch (deviceObj.getOpCode()) {
				case 32:
					if (Arrays.equals(new byte[] { 1 },
							StringUtil.string2byte(deviceObj.getOpValue()))) {
						holder.statcodeimage.setBackgroundResource(R.drawable.default_device_on);
						setTextColor(deviceObj, holder);
					} else {
						holder.statcodeimage.setBackgroundResource(R.drawable.default_device_off);
					}
				default:
					break;
				}
				break;
			}
			// The name is set for every non-null entry, even when no icon branch matched.
			holder.deviceName.setText(deviceObj.getDeviceName());
		}
		return convertView;
	}

	@SuppressLint("ResourceAsColor")
	public void setTextColor(DeviceObj deviceObj, ViewHolder holder) {
		switch (deviceObj.getDeviceType()) {
		case 1:
			holder.deviceName.setTextColor(context.getResources().getColor(
					R.color.color_lamp_on));
			break;
		case 2:
			holder.deviceName.setTextColor(context.getResources().getColor(
					R.color.smart_plug_on));
			break;
		case 16:
			holder.deviceName.setTextColor(context.getResources().getColor(
					R.color.smart_plug_on));
			break;
		case 5:
			holder.deviceName.setTextColor(context.getResources().getColor(
					R.color.sensor_on));
			break;
		case 48:
			holder.deviceName.setTextColor(context.getResources().getColor(
					R.color.smoke_alarm_on));
			break;
		case 49:
			holder.deviceName.setTextColor(context.getResources().getColor(
					R.color.gas_alarm_on));
			break;
		case 32:
			holder.deviceName.setTextColor(context.getResources().getColor(
					R.color.infrared_alarm_fortification_on));
			break;
		case 64:
			holder.deviceName.setTextColor(context.getResources().getColor(
					R.color.infrared_companion_on));
			break;
		case 53:
			holder.deviceName.setTextColor(context.getResources().getColor(
					R.color.magnetic_alarm_window_on));
			break;
		case 80:
			holder.deviceName.setTextColor(context.getResources().getColor(
					R.color.door_lock_on));
			break;
		case 96:
			holder.deviceName.setTextColor(context.getResources().getColor(
					R.color.window_lock_on));
			break;
		case 81:
			holder.deviceName.setTextColor(context.getResources().getColor(
					R.color.rolling_shutter_door_on));
			break;
		case 112:
			holder.deviceName.setTextColor(context.getResources().getColor(
					R.color.window_curtains_on));
			break;
		default:
			holder.deviceName.setTextColor(context.getResources().getColor(
					R.color.default_device_on));
			break;
		}
	}

	/**
	 * Applies the neutral textscenen colour. getView calls it on every bind so that no earlier
	 * highlight survives recycling.
	 */
	public void setTextColoscenen(ViewHolder holder) {
		holder.deviceName.setTextColor(context.getResources().getColor(
				R.color.textscenen));
	}

	/**
	 * Stored as the tag of each inflated cell. getView assigns deviceName and statcodeimage from
	 * the device_item layout.
	 */
	public class ViewHolder {
		TextView deviceName;
		TextView statCode;
		ImageView statcodeimage;
	}
}

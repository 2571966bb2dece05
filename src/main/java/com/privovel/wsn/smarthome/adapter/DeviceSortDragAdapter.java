/*
 * Renders each device as one cell of a draggable sorting grid, showing its name and a status
 * picture chosen from its device type, operation code and operation value. convert walks a nested
 * switch that sets the picture and, for some states, the name color directly. For several types it
 * hands the color choice to setTextColor, which maps the device type alone to a color. After
 * drawing the device, convert reads drag-state fields inherited from DragAbstractAdapter
 * (isChanged, holdPosition, isItemShow, isVisible) to hide or highlight particular positions, and
 * it clears isChanged once it has acted on it.
 */
package com.privovel.wsn.smarthome.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.privovel.app.R;
import com.privovel.wsn.smarthome.obj.DeviceObj;
import com.privovel.wsn.smarthome.util.StringUtil;

import java.util.Arrays;
import java.util.List;

/**
 * Specialises the generic drag adapter for DeviceObj items; context, the item list, getCount and
 * the drag flags used below come from DragAbstractAdapter rather than being declared here.
 */
public class DeviceSortDragAdapter extends DragAbstractAdapter<DeviceObj> {

    public DeviceSortDragAdapter(Context context, List<DeviceObj> listDatas) {
        super(context, listDatas);
    }

    /**
     * Builds one cell. A new view is inflated on every call and the passed-in item view is
     * ignored, so no state from a previously shown position can leak into this one. Inflating with
     * a null parent, which is why the lint warning is suppressed, means the layout root's own
     * layout_ attributes are not applied and the grid gives it default params. The view is
     * returned even when deviceObj is null.
     */
    @Override
    @SuppressLint("InflateParams")
    public View convert(View item, ViewGroup parent, int position, DeviceObj deviceObj) {
        GridViewHolder holder = new GridViewHolder();
        View view = LayoutInflater.from(context).inflate(R.layout.device_item, null);
        holder.deviceName = (TextView) view.findViewById(R.id.deviceName);
        holder.statcodeimage = (ImageView) view.findViewById(R.id.statcodeimage);
        view.setTag(holder);

        // Sets the neutral name color first. Branches below override it only for on, error, stop
        // or open states, so any branch that sets only a drawable leaves this neutral color in
        // place.
        holder.deviceName.setTextColor(context.getResources().getColor(R.color.textscenen));

        // For a null device no drawable or name text is set, but execution still falls through to
        // the drag checks at the end.
        if (deviceObj != null) {
            // Most types dispatch on two levels: first the device type, then the operation code.
            // If the inner switch has no matching code, no drawable is set and the image keeps the
            // layout's background. Types 0x02, 0x52 and 0x54 choose a drawable without looking at
            // the code, and 0x55 tests only code 0x21.
            switch (deviceObj.getDeviceType()) {
                case 0x40:
                    switch (deviceObj.getOpCode()) {
                        case 0x40:
                            // State here comes from getTempId, not from the operation value. Any
                            // positive id shows the on drawable and its setTextColor color; zero
                            // or a negative id shows off and keeps the neutral color.
                            if (deviceObj.getTempId() > 0) {
                                holder.statcodeimage.setBackgroundResource(R.drawable.infrared_companion_on);
                                setTextColor(deviceObj, holder);
                            } else {
                                holder.statcodeimage.setBackgroundResource(R.drawable.infrared_companion_off);
                            }
                            break;
                    }
                    break;
                case 0x02:
                    // Type 0x02 always shows linkage_off with the neutral color, whatever its code
                    // or value.
                    holder.statcodeimage.setBackgroundResource(R.drawable.linkage_off);
                    break;
                case 0x55:
                    // Only code 0x21 draws anything for this type. It always shows door_lock_off
                    // regardless of the value, and the color call repeats the neutral color
                    // already set.
                    if (deviceObj.getOpCode() == 0x21) {
                        holder.statcodeimage.setBackgroundResource(R.drawable.door_lock_off);
                        holder.deviceName.setTextColor(context.getResources().getColor(R.color.textscenen));
                    }
                    break;
                case 0x70:
                    switch (deviceObj.getOpCode()) {
                        case 0x21:

                            // A positive direction swaps the meaning of values 0x00 and 0x01. For
                            // example, direction 1 with value 0x00 shows window_curtains_off in
                            // the neutral color, while direction 0 with the same value shows
                            // window_curtains_on in the telescopic_door_on color. Values 0x02 and
                            // 0x0F look the same in either direction.
                            int direction = deviceObj.getDirection();

                            boolean isLeft = false;

                            if (direction > 0) {
                                isLeft = true;
                            }

                            // Each test converts the operation value string with
                            // StringUtil.string2byte and compares the result with a one-element
                            // array. Arrays.equals also compares lengths, so a converted value of
                            // any other length matches no test and lands in the final else. The
                            // string is converted again for every test in the chain.
                            if (Arrays.equals(new byte[]{(byte) 0x00}, StringUtil.string2byte(deviceObj.getOpValue()))) {
                                if (isLeft) {
                                    holder.statcodeimage.setBackgroundResource(R.drawable.window_curtains_off);
                                    holder.deviceName.setTextColor(context.getResources().getColor(R.color.textscenen));
                                } else {
                                    holder.statcodeimage.setBackgroundResource(R.drawable.window_curtains_on);
                                    holder.deviceName.setTextColor(context.getResources().getColor(R.color.telescopic_door_on));
                                }

                            } else if (Arrays.equals(new byte[]{(byte) 0x01}, StringUtil.string2byte(deviceObj.getOpValue()))) {
                                if (isLeft) {
                                    holder.statcodeimage.setBackgroundResource(R.drawable.window_curtains_on);
                                    holder.deviceName.setTextColor(context.getResources().getColor(R.color.telescopic_door_on));
                                } else {
                                    holder.statcodeimage.setBackgroundResource(R.drawable.window_curtains_off);
                                    holder.deviceName.setTextColor(context.getResources().getColor(R.color.textscenen));
                                }
                            } else if (Arrays.equals(new byte[]{(byte) 0x02}, StringUtil.string2byte(deviceObj.getOpValue()))) {
                                holder.statcodeimage.setBackgroundResource(R.drawable.window_curtains_stop);
                                holder.deviceName.setTextColor(context.getResources().getColor(R.color.telescopic_door_stop));
                            } else if (Arrays.equals(new byte[]{(byte) 0x0F}, StringUtil.string2byte(deviceObj.getOpValue()))) {
                                holder.statcodeimage.setBackgroundResource(R.drawable.window_curtains_error);
                                holder.deviceName.setTextColor(context.getResources().getColor(R.color.device_error));
                            } else {
                                holder.statcodeimage.setBackgroundResource(R.drawable.window_curtains_off);
                                holder.deviceName.setTextColor(context.getResources().getColor(R.color.textscenen));
                            }
                            break;
                    }
                    break;
                case 0x60:
                    switch (deviceObj.getOpCode()) {
                        case 0x20:
                            // Value 0x01 shows the on drawable and takes its color from
                            // setTextColor, which is window_lock_on for this type. Value 0x0F
                            // shows an error drawable with the shared device_error color, and
                            // anything else shows off and keeps the neutral color. Most types
                            // below repeat this shape: 0x01 on through setTextColor, an optional
                            // 0x0F error, otherwise off.
                            if (Arrays.equals(new byte[]{(byte) 0x01}, StringUtil.string2byte(deviceObj.getOpValue()))) {
                                holder.statcodeimage.setBackgroundResource(R.drawable.window_lock_on);
                                setTextColor(deviceObj, holder);
                            } else if (Arrays.equals(new byte[]{(byte) 0x0F}, StringUtil.string2byte(deviceObj.getOpValue()))) {
                                holder.statcodeimage.setBackgroundResource(R.drawable.magnetic_alarm_window_error);
                                holder.deviceName.setTextColor(context.getResources().getColor(R.color.device_error));
                            } else {
                                holder.statcodeimage.setBackgroundResource(R.drawable.window_lock_off);
                            }
                            break;
                    }
                    break;
                case 0x20:
                    switch (deviceObj.getOpCode()) {
                        case 0x30:
                            // This branch has no error case, so every value other than 0x01 shows
                            // the off drawable and only 0x01 changes the name color.
                            if (Arrays.equals(new byte[]{(byte) 0x01}, StringUtil.string2byte(deviceObj.getOpValue()))) {
                                holder.statcodeimage.setBackgroundResource(R.drawable.infrared_alarm_fortification_on);
                                setTextColor(deviceObj, holder);
                            } else {
                                holder.statcodeimage.setBackgroundResource(R.drawable.infrared_alarm_fortification_off);
                            }
                            break;
                    }
                    break;
                case 0x30:
                    switch (deviceObj.getOpCode()) {
                        case 0x20:
                            // Same two-way shape: 0x01 shows smoke_alarm_on with the color
                            // setTextColor maps for type 0x30, and all other values show the off
                            // drawable.
                            if (Arrays.equals(new byte[]{(byte) 0x01}, StringUtil.string2byte(deviceObj.getOpValue()))) {
                                holder.statcodeimage.setBackgroundResource(R.drawable.smoke_alarm_on);
                                setTextColor(deviceObj, holder);
                            } else {
                                holder.statcodeimage.setBackgroundResource(R.drawable.smoke_alarm_off);
                            }
                            break;
                    }
                    break;
                case 0x31:
                    switch (deviceObj.getOpCode()) {
                        case 0x20:
                            // Same two-way shape for type 0x31. A value that string2byte turns
                            // into more than one byte also ends up in the off case.
                            if (Arrays.equals(new byte[]{(byte) 0x01}, StringUtil.string2byte(deviceObj.getOpValue()))) {
                                holder.statcodeimage.setBackgroundResource(R.drawable.gas_alarm_on);
                                setTextColor(deviceObj, holder);
                            } else {
                                holder.statcodeimage.setBackgroundResource(R.drawable.gas_alarm_off);
                            }
                            break;
                    }
                    break;
                case 0x35:
                    switch (deviceObj.getOpCode()) {
                        case 0x30:
                            // Same two-way shape for type 0x35, coloured through setTextColor's
                            // 0x35 entry when the value is 0x01.
                            if (Arrays.equals(new byte[]{(byte) 0x01}, StringUtil.string2byte(deviceObj.getOpValue()))) {
                                holder.statcodeimage.setBackgroundResource(R.drawable.magnetic_alarm_window_on);
                                setTextColor(deviceObj, holder);
                            } else {
                                holder.statcodeimage.setBackgroundResource(R.drawable.magnetic_alarm_window_off);
                            }
                            break;
                    }
                    break;
                case 0x51:
                    switch (deviceObj.getOpCode()) {
                        case 0x22:
                            // Same two-way shape for type 0x51; only code 0x22 is handled, so any
                            // other code leaves the image without a drawable.
                            if (Arrays.equals(new byte[]{(byte) 0x01}, StringUtil.string2byte(deviceObj.getOpValue()))) {
                                holder.statcodeimage.setBackgroundResource(R.drawable.rolling_shutter_door_on);
                                setTextColor(deviceObj, holder);
                            } else {
                                holder.statcodeimage.setBackgroundResource(R.drawable.rolling_shutter_door_off);
                            }
                            break;
                    }
                    break;
                case 0x01:
                    switch (deviceObj.getOpCode()) {
                        case 0x20:
                            // Three-way shape: 0x01 on via setTextColor (color_lamp_on for type
                            // 0x01), 0x0F error, anything else the plain deng drawable with the
                            // neutral color.
                            if (Arrays.equals(new byte[]{(byte) 0x01}, StringUtil.string2byte(deviceObj.getOpValue()))) {
                                holder.statcodeimage.setBackgroundResource(R.drawable.deng_on);
                                setTextColor(deviceObj, holder);
                            } else if (Arrays.equals(new byte[]{(byte) 0x0F}, StringUtil.string2byte(deviceObj.getOpValue()))) {
                                holder.statcodeimage.setBackgroundResource(R.drawable.deng_error);
                                holder.deviceName.setTextColor(context.getResources().getColor(R.color.device_error));
                            } else {
                                holder.statcodeimage.setBackgroundResource(R.drawable.deng);
                            }
                            break;
                    }
                    break;
                case 0x52:
                    // Type 0x52 ignores the operation code and maps four values: 0x00 off, 0x01
                    // on, 0x02 stop and 0x0F error. Each sets its own name color here rather than
                    // through setTextColor, and unknown values look the same as 0x00.
                    if (Arrays.equals(new byte[]{(byte) 0x00}, StringUtil.string2byte(deviceObj.getOpValue()))) {
                        holder.statcodeimage.setBackgroundResource(R.drawable.telescopic_door_off);
                        holder.deviceName.setTextColor(context.getResources().getColor(R.color.textscenen));
                    } else if (Arrays.equals(new byte[]{(byte) 0x01}, StringUtil.string2byte(deviceObj.getOpValue()))) {
                        holder.statcodeimage.setBackgroundResource(R.drawable.telescopic_door_on);
                        holder.deviceName.setTextColor(context.getResources().getColor(R.color.telescopic_door_on));
                    } else if (Arrays.equals(new byte[]{(byte) 0x02}, StringUtil.string2byte(deviceObj.getOpValue()))) {
                        holder.statcodeimage.setBackgroundResource(R.drawable.telescopic_door_stop);
                        holder.deviceName.setTextColor(context.getResources().getColor(R.color.telescopic_door_stop));
                    } else if (Arrays.equals(new byte[]{(byte) 0x0F}, StringUtil.string2byte(deviceObj.getOpValue()))) {
                        holder.statcodeimage.setBackgroundResource(R.drawable.telescopic_door_error);
                        holder.deviceName.setTextColor(context.getResources().getColor(R.color.device_error));
                    } else {
                        holder.statcodeimage.setBackgroundResource(R.drawable.telescopic_door_off);
                        holder.deviceName.setTextColor(context.getResources().getColor(R.color.textscenen));
                    }
                    break;
                case 0x54:
                    //[00:关闭 01：外开启  02：内开启 03：未加锁 0f:故障
                    if (Arrays.equals(new byte[]{(byte) 0x00}, StringUtil.string2byte(deviceObj.getOpValue()))) {
                        holder.statcodeimage.setBackgroundResource(R.drawable.glass_door_iv_off);
                        holder.deviceName.setTextColor(context.getResources().getColor(R.color.textscenen));
                    } else if (Arrays.equals(new byte[]{(byte) 0x01}, StringUtil.string2byte(deviceObj.getOpValue()))) {
                        holder.statcodeimage.setBackgroundResource(R.drawable.glass_door_iv_out_open);
                        holder.deviceName.setTextColor(context.getResources().getColor(R.color.glass_door_iv_out_open));
                    } else if (Arrays.equals(new byte[]{(byte) 0x02}, StringUtil.string2byte(deviceObj.getOpValue()))) {
                        holder.statcodeimage.setBackgroundResource(R.drawable.glass_door_iv_in_open);
                        holder.deviceName.setTextColor(context.getResources().getColor(R.color.glass_door_iv_in_open));
                    } else if (Arrays.equals(new byte[]{(byte) 0x03}, StringUtil.string2byte(deviceObj.getOpValue()))) {
                        holder.statcodeimage.setBackgroundResource(R.drawable.glass_door_iv_unlock);
                        holder.deviceName.setTextColor(context.getResources().getColor(R.color.glass_door_iv_unlock));
                    } else if (Arrays.equals(new byte[]{(byte) 0x0F}, StringUtil.string2byte(deviceObj.getOpValue()))) {
                        holder.statcodeimage.setBackgroundResource(R.drawable.glass_door_iv_error);
                        holder.deviceName.setTextColor(context.getResources().getColor(R.color.device_error));
                    } else {
                        holder.statcodeimage.setBackgroundResource(R.drawable.glass_door_iv_off);
                        holder.deviceName.setTextColor(context.getResources().getColor(R.color.textscenen));
                    }
                    break;
                case 0x53:
                    switch (deviceObj.getOpCode()) {
                        case 0x20:
                            // Value 0x01 sets the door_lock_on color directly instead of calling
                            // setTextColor. Any other value except 0x0F shows door_lock_off with
                            // the neutral color.
                            if (Arrays.equals(new byte[]{(byte) 0x01}, StringUtil.string2byte(deviceObj.getOpValue()))) {
                                holder.statcodeimage.setBackgroundResource(R.drawable.door_lock_on);
                                holder.deviceName.setTextColor(context.getResources().getColor(R.color.door_lock_on));
                            } else if (Arrays.equals(new byte[]{(byte) 0x0F}, StringUtil.string2byte(deviceObj.getOpValue()))) {
                                holder.statcodeimage.setBackgroundResource(R.drawable.door_lock_error);
                                holder.deviceName.setTextColor(context.getResources().getColor(R.color.device_error));
                            } else {
                                holder.statcodeimage.setBackgroundResource(R.drawable.door_lock_off);
                            }
                            break;
                    }
                    break;
                // Handled exactly like type 0x53 above: the same drawables, with the door_lock_on
                // color set directly for value 0x01.
                case 0x49:
                    switch (deviceObj.getOpCode()) {
                        case 0x20:
                            if (Arrays.equals(new byte[]{(byte) 0x01}, StringUtil.string2byte(deviceObj.getOpValue()))) {
                                holder.statcodeimage.setBackgroundResource(R.drawable.door_lock_on);
                                holder.deviceName.setTextColor(context.getResources().getColor(R.color.door_lock_on));
                            } else if (Arrays.equals(new byte[]{(byte) 0x0F}, StringUtil.string2byte(deviceObj.getOpValue()))) {
                                holder.statcodeimage.setBackgroundResource(R.drawable.door_lock_error);
                                holder.deviceName.setTextColor(context.getResources().getColor(R.color.device_error));
                            } else {
                                holder.statcodeimage.setBackgroundResource(R.drawable.door_lock_off);
                            }
                            break;
                    }
                    break;
                case 0x4A:
                    switch (deviceObj.getOpCode()) {
                        // Again identical to the 0x53 handling; only code 0x20 is recognised.
                        case 0x20:
                            if (Arrays.equals(new byte[]{(byte) 0x01}, StringUtil.string2byte(deviceObj.getOpValue()))) {
                                holder.statcodeimage.setBackgroundResource(R.drawable.door_lock_on);
                                holder.deviceName.setTextColor(context.getResources().getColor(R.color.door_lock_on));
                            } else if (Arrays.equals(new byte[]{(byte) 0x0F}, StringUtil.string2byte(deviceObj.getOpValue()))) {
                                holder.statcodeimage.setBackgroundResource(R.drawable.door_lock_error);
                                holder.deviceName.setTextColor(context.getResources().getColor(R.color.device_error));
                            } else {
                                holder.statcodeimage.setBackgroundResource(R.drawable.door_lock_off);
                            }
                            break;
                    }
                    break;
                case 0x50:
                    switch (deviceObj.getOpCode()) {
                        // Identical to the 0x53 handling. Because the color is set directly,
                        // setTextColor's 0x50 entry does not decide this name color.
                        case 0x20:
                            if (Arrays.equals(new byte[]{(byte) 0x01}, StringUtil.string2byte(deviceObj.getOpValue()))) {
                                holder.statcodeimage.setBackgroundResource(R.drawable.door_lock_on);
                                holder.deviceName.setTextColor(context.getResources().getColor(R.color.door_lock_on));
                            } else if (Arrays.equals(new byte[]{(byte) 0x0F}, StringUtil.string2byte(deviceObj.getOpValue()))) {
                                holder.statcodeimage.setBackgroundResource(R.drawable.door_lock_error);
                                holder.deviceName.setTextColor(context.getResources().getColor(R.color.device_error));
                            } else {
                                holder.statcodeimage.setBackgroundResource(R.drawable.door_lock_off);
                            }
                            break;
                    }
                    break;
                case 0x10:
                    switch (deviceObj.getOpCode()) {
                        case 0x20:
                            // For value 0x01 the name color comes from setTextColor's 0x10 entry,
                            // which shares smart_plug_on with type 0x02.
                            if (Arrays.equals(new byte[]{(byte) 0x01}, StringUtil.string2byte(deviceObj.getOpValue()))) {
                                holder.statcodeimage.setBackgroundResource(R.drawable.smart_plug_on);
                                setTextColor(deviceObj, holder);
                            } else if (Arrays.equals(new byte[]{(byte) 0x0F}, StringUtil.string2byte(deviceObj.getOpValue()))) {
                                holder.statcodeimage.setBackgroundResource(R.drawable.smart_plug_error);
                                holder.deviceName.setTextColor(context.getResources().getColor(R.color.device_error));
                            } else {
                                holder.statcodeimage.setBackgroundResource(R.drawable.smart_plug_off);
                            }
                            break;
                    }
                    break;
                case 0x05:
                    switch (deviceObj.getOpCode()) {
                        case 0x20:
                            // Two-way shape for type 0x05, coloured by setTextColor's sensor_on
                            // entry when the value is 0x01.
                            if (Arrays.equals(new byte[]{(byte) 0x01}, StringUtil.string2byte(deviceObj.getOpValue()))) {
                                holder.statcodeimage.setBackgroundResource(R.drawable.sensor_on);
                                setTextColor(deviceObj, holder);
                            } else {
                                holder.statcodeimage.setBackgroundResource(R.drawable.sensor_off);
                            }
                            break;
                    }
                    break;
                // Any type without its own case lands here. Every type listed in setTextColor also
                // has a case above, so for these types setTextColor always resolves to
                // default_device_on.
                default:
                    switch (deviceObj.getOpCode()) {
                        case 0x20:
                            if (Arrays.equals(new byte[]{(byte) 0x01}, StringUtil.string2byte(deviceObj.getOpValue()))) {
                                holder.statcodeimage.setBackgroundResource(R.drawable.default_device_on);
                                setTextColor(deviceObj, holder);
                            } else {
                                holder.statcodeimage.setBackgroundResource(R.drawable.default_device_off);
                            }
                            break;
                    }
                    break;
            }
            // The name text does not depend on state and is set once all drawable and color
            // choices are made.
            holder.deviceName.setText(deviceObj.getDeviceName());
        }
        // If isChanged is set, this is holdPosition and isItemShow is false, both children become
        // INVISIBLE, which keeps their space in the cell. isChanged is then reset, so only the
        // first bind of that position after the flag is raised is hidden, and later rebinds draw
        // normally until the flag is set again.
        if (isChanged && (position == holdPosition) && !isItemShow) {
            holder.deviceName.setSelected(true);
            holder.deviceName.setEnabled(true);
            holder.statcodeimage.setVisibility(View.INVISIBLE);
            holder.deviceName.setVisibility(View.INVISIBLE);
            isChanged = false;
        }
        // When isVisible is false, the name at the last position (getCount() - 1) is marked
        // selected and enabled. With an empty list that index is -1, so no position matches.
        if (!isVisible && (position == -1 + getCount())) {
            holder.deviceName.setSelected(true);
            holder.deviceName.setEnabled(true);
        }
        return view;
    }

    /**
     * Chooses the name color from the device type alone, ignoring the code and value, and is
     * called only on the branches above that show an on drawable. Types 0x02 and 0x10 share
     * smart_plug_on, 0x50 and 0x53 share door_lock_on, and any unlisted type gets
     * default_device_on.
     */
    @SuppressLint("ResourceAsColor")
    public void setTextColor(DeviceObj deviceObj, GridViewHolder holder) {
        switch (deviceObj.getDeviceType()) {
            case 0x01:
                holder.deviceName.setTextColor(context.getResources().getColor(R.color.color_lamp_on));
                break;
            case 0x02:
                holder.deviceName.setTextColor(context.getResources().getColor(R.color.smart_plug_on));
                break;
            case 0x10:
                holder.deviceName.setTextColor(context.getResources().getColor(R.color.smart_plug_on));
                break;
            case 0x05:
                holder.deviceName.setTextColor(context.getResources().getColor(R.color.sensor_on));
                break;
            case 0x20:
                holder.deviceName.setTextColor(context.getResources().getColor(R.color.infrared_alarm_fortification_on));
                break;
            case 0x30:
                holder.deviceName.setTextColor(context.getResources().getColor(R.color.smoke_alarm_on));
                break;
            case 0x31:
                holder.deviceName.setTextColor(context.getResources().getColor(R.color.gas_alarm_on));
                break;
            case 0x70:
                holder.deviceName.setTextColor(context.getResources().getColor(R.color.window_curtains_on));
                break;
            case 0x35:
                holder.deviceName.setTextColor(context.getResources().getColor(R.color.magnetic_alarm_window_on));
                break;
            case 0x60:
                holder.deviceName.setTextColor(context.getResources().getColor(R.color.window_lock_on));
                break;
            case 0x51:
                holder.deviceName.setTextColor(context.getResources().getColor(R.color.rolling_shutter_door_on));
                break;
            case 0x50:
                holder.deviceName.setTextColor(context.getResources().getColor(R.color.door_lock_on));
                break;
            case 0x53:
                holder.deviceName.setTextColor(context.getResources().getColor(R.color.door_lock_on));
                break;
            case 0x40:
                holder.deviceName.setTextColor(context.getResources().getColor(R.color.infrared_companion_on));
                break;
            default:
                holder.deviceName.setTextColor(context.getResources().getColor(R.color.default_device_on));
                break;
        }
    }

    /**
     * Holds the two child views of a cell. convert fills it from the freshly inflated view and
     * stores it as that view's tag.
     */
    public class GridViewHolder {
        TextView deviceName;
        ImageView statcodeimage;
    }

}

/*
 * Binds a list of DeviceObj records to grid rows that each show a device name and a status icon
 * picked from the device type, op code and op value. getView reuses row views through
 * GridViewHolder and resets the name color. It then walks a nested switch on type and op code,
 * decoding the op value with StringUtil.string2byte and comparing it to one-byte arrays such as
 * 0x01 for on and 0x0F for error. Name colors for on states come from setTextColor, which keys on
 * the device type alone. Curtain rows go to windowCurtainOpen or windowCurtainClose, which play a
 * frame animation while the device's anim flag is set and post a delayed callback that clears that
 * flag, so the adapter writes to the DeviceObj it shows.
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
import com.privovel.wsn.smarthome.obj.DeviceObj;
import com.privovel.wsn.smarthome.util.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Each row is a device_item layout; the curtain animation flag lives on DeviceObj rather than in
 * the adapter, so it stays with the device when row views are recycled or rebuilt.
 */
public class BlueDeviceAdapter extends BaseAdapter {
    /**
     * Created from the context in the constructor and reused for every new row view.
     */
    private LayoutInflater inflater;
    /**
     * Resolves colors in getView and setTextColor and supplies the inflater.
     */
    private Context context;
    /**
     * Held by reference, not copied; getCount, getItem and getView read it directly, so it must be
     * non-null before the adapter is asked for rows.
     */
    private List<DeviceObj> listDatas;

    /**
     * Returns the live list, so edits to it change what the adapter shows the next time the view
     * redraws.
     */
    public List<DeviceObj> getListDatas() {
        return listDatas;
    }

    /**
     * Replaces the backing list without notifying observers, so call notifyDataSetChanged
     * afterwards for attached views to redraw. The list must be non-null because getCount calls
     * size on it.
     */
    public void setListDatas(List<DeviceObj> listDatas) {
        this.listDatas = listDatas;
    }

    /**
     * Substitutes an empty list for null, so an adapter built without data reports zero rows.
     */
    public BlueDeviceAdapter(Context context, List<DeviceObj> list) {
        this.context = context;
        this.listDatas = list == null ? new ArrayList<DeviceObj>() : list;
        inflater = LayoutInflater.from(this.context);
    }

    /**
     * Sets only the context and inflater; the list must be given through setListDatas before the
     * adapter is attached.
     */
    public BlueDeviceAdapter(Context context, String sort, int DeptIdOrDeviceTyp) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {

        // The row count is exactly the list size; null entries still count as rows.
        return listDatas.size();
    }

    @Override
    public DeviceObj getItem(int position) {

        // A position outside 0 to size minus one throws, as List.get does.
        return listDatas.get(position);
    }

    @Override
    public long getItemId(int position) {

        // The id is the position, so ids shift when the list is reordered and are not tied to a
        // device.
        return position;
    }

    /**
     * Cached child views of one row, kept as that row's tag. The curtain methods alone fill
     * handler and runnable, and both travel with the view when it is recycled for another
     * position.
     */
    public class GridViewHolder {
        TextView deviceName = null;
        ImageView statcodeimage = null;
        /**
         * Created lazily on the first curtain animation; the no-argument Handler binds to the
         * Looper of the thread running getView, so the callback runs on that same thread.
         */
        Handler handler;
        /**
         * The last posted callback, kept so it can be removed before another one is posted on the
         * same holder.
         */
        Runnable runnable;
        TextView statCode;

    }

    /**
     * Binds one list entry into a row view, reusing convertView when the list view offers one, and
     * returns the view it bound.
     */
    @SuppressLint("InflateParams")
    @Override
    public View getView(int positon, View convertView, ViewGroup parent) {
        GridViewHolder holder = null;
        if (convertView == null) {
            holder = new GridViewHolder();
            // Inflated with a null parent, so the root's XML layout params are not resolved
            // against the grid; the lint warning for this is suppressed above.
            convertView = inflater.inflate(R.layout.device_item, null);
            holder.deviceName = (TextView) convertView.findViewById(R.id.deviceName);
            holder.statcodeimage = (ImageView) convertView.findViewById(R.id.statcodeimage);
            // Storing the holder as the tag lets later binds of this view skip findViewById.
            convertView.setTag(holder);
        } else {
            // A recycled view still shows its previous icon, name and color until the code below
            // overwrites them.
            holder = (GridViewHolder) convertView.getTag();
        }
        // Resets the name color on every bind, so a recycled row shown as on or in error does not
        // carry that color over; branches that set no color rely on this default.
        holder.deviceName.setTextColor(context.getResources().getColor(R.color.textscenen));
        // For a null entry all binding below is skipped, so the row keeps the recycled view's icon
        // and name with only the color reset.
        DeviceObj widgetObj = listDatas.get(positon);
        if (widgetObj != null) {
            // Rows other than curtains start from the generic off icon, so an op code with no case
            // below does not keep the recycled row's icon. Curtains are skipped so that a running
            // animation is not reset.
            if (widgetObj.getDeviceType() != 0x70) {
                holder.statcodeimage.setBackgroundResource(R.drawable.default_device_off);
            }
            // Dispatch is by device type, then mostly by op code, then by the decoded op value.
            // For example, type 0x10 with op code 0x20 and a value decoding to {0x01} shows
            // smart_plug_on and, through case 16 of setTextColor, the smart_plug_on name color.
            switch (widgetObj.getDeviceType()) {
                case 1:
                    // Only op code 32 (0x20) sets a lamp icon. For any other op code the generic
                    // off icon and the name color set above stay.
                    switch (widgetObj.getOpCode()) {
                        case 32:
                            // Arrays.equals needs an exact one-byte match, so a value that decodes
                            // to any longer array falls to the off branch.
                            if (Arrays.equals(new byte[]{0x01}, StringUtil.string2byte(widgetObj.getOpValue()))) {
                                //颜色灯--开
                                holder.statcodeimage.setBackgroundResource(R.drawable.deng_on);
                                setTextColor(widgetObj, holder);
                            } else if (Arrays.equals(new byte[]{0x0F}, StringUtil.string2byte(widgetObj.getOpValue()))) {
                                // 错误
                                holder.statcodeimage.setBackgroundResource(R.drawable.deng_error);
                                // The error color is set directly here, since setTextColor's case
                                // for type 1 holds the on color.
                                holder.deviceName.setTextColor(context.getResources().getColor(R.color.device_error));
                            } else {
                                //颜色灯--关
                                holder.statcodeimage.setBackgroundResource(R.drawable.deng);
                            }
                            break;
                    }
                    break;
                case 2:
                    // Type 2 shows one fixed icon whatever its op code or value, with the default
                    // name color set above.
                    holder.statcodeimage.setBackgroundResource(R.drawable.linkage_off);
                    break;
                case 5:
                    switch (widgetObj.getOpCode()) {
                        case 32:
                            if (Arrays.equals(new byte[]{0x01}, StringUtil.string2byte(widgetObj.getOpValue()))) {
                                //气敏 粉尘 甲醛
                                holder.statcodeimage.setBackgroundResource(R.drawable.sensor_on);
                                setTextColor(widgetObj, holder);
                            } else {
                                //气敏 粉尘 甲醛
                                holder.statcodeimage.setBackgroundResource(R.drawable.sensor_off);
                            }
                            break;
                    }
                    break;
                case 0x10:
                    switch (widgetObj.getOpCode()) {
                        case 0x20:
                            if (Arrays.equals(new byte[]{0x01}, StringUtil.string2byte(widgetObj.getOpValue()))) {
                                //开
                                holder.statcodeimage.setBackgroundResource(R.drawable.smart_plug_on);
                                setTextColor(widgetObj, holder);
                            } else if (Arrays.equals(new byte[]{0x0F}, StringUtil.string2byte(widgetObj.getOpValue()))) {
                                // 错误
                                holder.statcodeimage.setBackgroundResource(R.drawable.smart_plug_error);
                                holder.deviceName.setTextColor(context.getResources().getColor(R.color.device_error));
                            } else {
                                //关
                                holder.statcodeimage.setBackgroundResource(R.drawable.smart_plug_off);
                            }
                            break;
                    }
                    break;
                // Type 0x20 reports its state under op code 0x30 rather than 0x20.
                case 0x20:
                    switch (widgetObj.getOpCode()) {
                        case 0x30:
                            if (Arrays.equals(new byte[]{0x01}, StringUtil.string2byte(widgetObj.getOpValue()))) {
                                //红外报警
                                holder.statcodeimage.setBackgroundResource(R.drawable.infrared_alarm_fortification_on);
                                setTextColor(widgetObj, holder);
                            } else {
                                //红外报警
                                holder.statcodeimage.setBackgroundResource(R.drawable.infrared_alarm_fortification_off);
                            }
                            break;
                    }
                    break;
                case 0x30:
                    switch (widgetObj.getOpCode()) {
                        case 0x20:
                            if (Arrays.equals(new byte[]{0x01}, StringUtil.string2byte(widgetObj.getOpValue()))) {
                                //烟雾报警
                                holder.statcodeimage.setBackgroundResource(R.drawable.smoke_alarm_on);
                                setTextColor(widgetObj, holder);
                            } else {
                                //烟雾报警
                                holder.statcodeimage.setBackgroundResource(R.drawable.smoke_alarm_off);
                            }
                            break;
                    }
                    break;
                case 0x31:
                    switch (widgetObj.getOpCode()) {
                        case 0x20:
                            if (Arrays.equals(new byte[]{0x01}, StringUtil.string2byte(widgetObj.getOpValue()))) {
                                //一氧化碳
                                holder.statcodeimage.setBackgroundResource(R.drawable.gas_alarm_on);
                                setTextColor(widgetObj, holder);
                            } else {
                                //一氧化碳
                                holder.statcodeimage.setBackgroundResource(R.drawable.gas_alarm_off);
                            }
                            break;
                    }
                    break;
                case 0x35:
                    switch (widgetObj.getOpCode()) {
                        case 0x30:
                            if (Arrays.equals(new byte[]{0x01}, StringUtil.string2byte(widgetObj.getOpValue()))) {
                                //磁感报警
                                holder.statcodeimage.setBackgroundResource(R.drawable.magnetic_alarm_window_on);
                                setTextColor(widgetObj, holder);
                            } else {
                                //磁感报警
                                holder.statcodeimage.setBackgroundResource(R.drawable.magnetic_alarm_window_off);
                            }
                            break;
                    }
                    break;
                case 0x40:
                    switch (widgetObj.getOpCode()) {
                        case 0x40:
                            // The air-conditioner row reads tempId instead of the op value: any
                            // tempId above zero counts as on.
                            if (widgetObj.getTempId() > 0) {
                                //空调
                                holder.statcodeimage.setBackgroundResource(R.drawable.infrared_companion_on);
                                setTextColor(widgetObj, holder);
                            } else {
                                //空调
                                holder.statcodeimage.setBackgroundResource(R.drawable.infrared_companion_off);
                            }
                            break;
                    }
                    break;
                case 0x49:
                    switch (widgetObj.getOpCode()) {
                        case 0x20:
                            // Door lock types 0x49, 0x4A, 0x50 and 0x53 share the door lock icons
                            // and set the on color directly rather than through setTextColor,
                            // which has no case for 0x49 or 0x4A.
                            if (Arrays.equals(new byte[]{0x01}, StringUtil.string2byte(widgetObj.getOpValue()))) {
                                holder.statcodeimage.setBackgroundResource(R.drawable.door_lock_on);
                                holder.deviceName.setTextColor(context.getResources().getColor(R.color.door_lock_on));
                            } else if (Arrays.equals(new byte[]{0x0F}, StringUtil.string2byte(widgetObj.getOpValue()))) {
                                // 错误
                                holder.statcodeimage.setBackgroundResource(R.drawable.door_lock_error);
                                holder.deviceName.setTextColor(context.getResources().getColor(R.color.device_error));
                            } else {
                                holder.statcodeimage.setBackgroundResource(R.drawable.door_lock_off);
                            }
                            break;
                    }
                    break;
                case 0x4A:
                    switch (widgetObj.getOpCode()) {
                        case 0x20:
                            if (Arrays.equals(new byte[]{0x01}, StringUtil.string2byte(widgetObj.getOpValue()))) {
                                holder.statcodeimage.setBackgroundResource(R.drawable.door_lock_on);
                                holder.deviceName.setTextColor(context.getResources().getColor(R.color.door_lock_on));
                            } else if (Arrays.equals(new byte[]{0x0F}, StringUtil.string2byte(widgetObj.getOpValue()))) {
                                // 错误
                                holder.statcodeimage.setBackgroundResource(R.drawable.door_lock_error);
                                holder.deviceName.setTextColor(context.getResources().getColor(R.color.device_error));
                            } else {
                                holder.statcodeimage.setBackgroundResource(R.drawable.door_lock_off);
                            }
                            break;
                    }
                    break;
                case 0x50:
                    switch (widgetObj.getOpCode()) {
                        case 0x20:
                            if (Arrays.equals(new byte[]{0x01}, StringUtil.string2byte(widgetObj.getOpValue()))) {
                                //门锁
                                holder.statcodeimage.setBackgroundResource(R.drawable.door_lock_on);
                                holder.deviceName.setTextColor(context.getResources().getColor(R.color.door_lock_on));
                            } else if (Arrays.equals(new byte[]{0x0F}, StringUtil.string2byte(widgetObj.getOpValue()))) {
                                // 错误
                                holder.statcodeimage.setBackgroundResource(R.drawable.door_lock_error);
                                holder.deviceName.setTextColor(context.getResources().getColor(R.color.device_error));
                            } else {
                                //门锁
                                holder.statcodeimage.setBackgroundResource(R.drawable.door_lock_off);
                            }
                            break;
                    }
                    break;
                case 0x51:
                    switch (widgetObj.getOpCode()) {
                        case 0x22:
                            if (Arrays.equals(new byte[]{0x01}, StringUtil.string2byte(widgetObj.getOpValue()))) {
                                // 窗帘卷帘电机_开
                                holder.statcodeimage.setBackgroundResource(R.drawable.rolling_shutter_door_on);
                                setTextColor(widgetObj, holder);
                            } else {
                                // 窗帘卷帘电机_关
                                holder.statcodeimage.setBackgroundResource(R.drawable.rolling_shutter_door_off);
                            }
                            break;
                    }
                    break;
                case 0x52:
                    // The telescopic door has no op code check: its value alone decides, with 0x00
                    // closed, 0x01 open, 0x02 stopped and 0x0F error, and each branch sets its own
                    // color.
                    if (Arrays.equals(new byte[]{0x00}, StringUtil.string2byte(widgetObj.getOpValue()))) {
                        //伸缩门--关门
                        holder.statcodeimage.setBackgroundResource(R.drawable.telescopic_door_off);
                        holder.deviceName.setTextColor(context.getResources().getColor(R.color.textscenen));
                    } else if (Arrays.equals(new byte[]{0x01}, StringUtil.string2byte(widgetObj.getOpValue()))) {
                        //伸缩门--开门
                        holder.statcodeimage.setBackgroundResource(R.drawable.telescopic_door_on);
                        holder.deviceName.setTextColor(context.getResources().getColor(R.color.telescopic_door_on));
                    } else if (Arrays.equals(new byte[]{0x02}, StringUtil.string2byte(widgetObj.getOpValue()))) {
                        //伸缩门--停止
                        holder.statcodeimage.setBackgroundResource(R.drawable.telescopic_door_stop);
                        holder.deviceName.setTextColor(context.getResources().getColor(R.color.telescopic_door_stop));
                    } else if (Arrays.equals(new byte[]{0x0F}, StringUtil.string2byte(widgetObj.getOpValue()))) {
                        // 错误
                        holder.statcodeimage.setBackgroundResource(R.drawable.telescopic_door_error);
                        holder.deviceName.setTextColor(context.getResources().getColor(R.color.device_error));
                    } else {
                        //伸缩门--其他
                        holder.statcodeimage.setBackgroundResource(R.drawable.telescopic_door_off);
                        holder.deviceName.setTextColor(context.getResources().getColor(R.color.textscenen));
                    }
                    break;
                case 0x53:
                    switch (widgetObj.getOpCode()) {
                        case 0x20:
                            if (Arrays.equals(new byte[]{0x01}, StringUtil.string2byte(widgetObj.getOpValue()))) {
                                holder.statcodeimage.setBackgroundResource(R.drawable.door_lock_on);
                                holder.deviceName.setTextColor(context.getResources().getColor(R.color.door_lock_on));
                            } else if (Arrays.equals(new byte[]{0x0F}, StringUtil.string2byte(widgetObj.getOpValue()))) {
                                // 错误
                                holder.statcodeimage.setBackgroundResource(R.drawable.door_lock_error);
                                holder.deviceName.setTextColor(context.getResources().getColor(R.color.device_error));
                            } else {
                                holder.statcodeimage.setBackgroundResource(R.drawable.door_lock_off);
                            }
                            break;
                    }
                    break;
                case 0x54:
                    // The glass door follows the same scheme with 0x03 added for unlocked; unknown
                    // values show the closed icon and the default color.
                    if (Arrays.equals(new byte[]{0x0}, StringUtil.string2byte(widgetObj.getOpValue()))) {
                        //玻璃门--玻璃门--关闭
                        holder.statcodeimage.setBackgroundResource(R.drawable.glass_door_iv_off);
                        holder.deviceName.setTextColor(context.getResources().getColor(R.color.textscenen));
                    } else if (Arrays.equals(new byte[]{0x01}, StringUtil.string2byte(widgetObj.getOpValue()))) {
                        //玻璃门--玻璃门--外开
                        holder.statcodeimage.setBackgroundResource(R.drawable.glass_door_iv_out_open);
                        holder.deviceName.setTextColor(context.getResources().getColor(R.color.glass_door_iv_out_open));
                    } else if (Arrays.equals(new byte[]{0x02}, StringUtil.string2byte(widgetObj.getOpValue()))) {
                        //玻璃门--玻璃门--内开
                        holder.statcodeimage.setBackgroundResource(R.drawable.glass_door_iv_in_open);
                        holder.deviceName.setTextColor(context.getResources().getColor(R.color.glass_door_iv_in_open));
                    } else if (Arrays.equals(new byte[]{0x03}, StringUtil.string2byte(widgetObj.getOpValue()))) {
                        //玻璃门--玻璃门--解锁
                        holder.statcodeimage.setBackgroundResource(R.drawable.glass_door_iv_unlock);
                        holder.deviceName.setTextColor(context.getResources().getColor(R.color.glass_door_iv_unlock));
                    } else if (Arrays.equals(new byte[]{0x0F}, StringUtil.string2byte(widgetObj.getOpValue()))) {
                        // 错误
                        holder.statcodeimage.setBackgroundResource(R.drawable.glass_door_iv_error);
                        holder.deviceName.setTextColor(context.getResources().getColor(R.color.device_error));
                    } else {
                        //玻璃门--玻璃门--其他
                        holder.statcodeimage.setBackgroundResource(R.drawable.glass_door_iv_off);
                        holder.deviceName.setTextColor(context.getResources().getColor(R.color.textscenen));
                    }
                    break;
                case 0x55:
                    // The gateway lock has only one fixed off image, and only for op code 0x21.
                    // Any other op code keeps the generic off icon set above.
                    if (widgetObj.getOpCode() == 0x21) {
                        //网关门锁
                        holder.statcodeimage.setBackgroundResource(R.drawable.door_lock_off);
                        holder.deviceName.setTextColor(context.getResources().getColor(R.color.textscenen));
                        break;
                    }
                    break;
                case 0x60:
                    switch (widgetObj.getOpCode()) {
                        case 0x20:
                            if (Arrays.equals(new byte[]{0x01}, StringUtil.string2byte(widgetObj.getOpValue()))) {
                                holder.statcodeimage.setBackgroundResource(R.drawable.window_lock_on);
                                setTextColor(widgetObj, holder);
                            } else if (Arrays.equals(new byte[]{0x0F}, StringUtil.string2byte(widgetObj.getOpValue()))) {
                                // 错误
                                holder.statcodeimage.setBackgroundResource(R.drawable.magnetic_alarm_window_error);
                                holder.deviceName.setTextColor(context.getResources().getColor(R.color.device_error));
                            } else {
                                holder.statcodeimage.setBackgroundResource(R.drawable.window_lock_off);
                            }
                            break;
                    }
                    break;
                case 0x70:
                    // 窗帘
                    switch (widgetObj.getOpCode()) {
                        case 0x21:
                            // A direction above zero counts as forward, which maps value 0x01 to
                            // opening and 0x00 to closing; a zero or negative direction swaps
                            // them. For example, direction -1 with value {0x00} calls
                            // windowCurtainOpen.
                            int direction = widgetObj.getDirection();
                            boolean isforward = direction > 0;
                            if (Arrays.equals(new byte[]{0x00}, StringUtil.string2byte(widgetObj.getOpValue()))) {
                                if (isforward) {
                                    windowCurtainClose(holder, widgetObj);
                                } else {
                                    windowCurtainOpen(holder, widgetObj);
                                }
                            } else if (Arrays.equals(new byte[]{0x01}, StringUtil.string2byte(widgetObj.getOpValue()))) {
                                if (isforward) {
                                    windowCurtainOpen(holder, widgetObj);
                                } else {
                                    windowCurtainClose(holder, widgetObj);
                                }
                            } else if (Arrays.equals(new byte[]{0x02}, StringUtil.string2byte(widgetObj.getOpValue()))) {
                                holder.statcodeimage.setBackgroundResource(R.drawable.window_curtains_stop);
                                holder.deviceName.setTextColor(context.getResources().getColor(R.color.telescopic_door_stop));
                                // Clearing the flag here means a later open or close value shows
                                // the static end image instead of replaying the animation.
                                widgetObj.setAnim(false);
                            } else if (Arrays.equals(new byte[]{0x0F}, StringUtil.string2byte(widgetObj.getOpValue()))) {
                                // 错误
                                holder.statcodeimage.setBackgroundResource(R.drawable.window_curtains_error);
                                holder.deviceName.setTextColor(context.getResources().getColor(R.color.device_error));
                                widgetObj.setAnim(false);
                            } else {
                                // An unknown curtain value falls back to the closed curtain image
                                // and the default text color.
                                holder.statcodeimage.setBackgroundResource(R.drawable.window_curtains_off_6);
                                holder.deviceName.setTextColor(context.getResources().getColor(R.color.textscenen));
                                widgetObj.setAnim(false);
                            }
                            break;
                        default:
                            // Other curtain op codes show the closed image and keep the name color
                            // reset above; the anim flag is left unchanged.
                            holder.statcodeimage.setBackgroundResource(R.drawable.window_curtains_off_6);
                            break;
                    }
                    break;
                default:
                    // Unlisted device types use the generic on and off icons, and only for op code
                    // 0x20; setTextColor then gives them default_device_on unless the type matches
                    // one of its decimal cases.
                    switch (widgetObj.getOpCode()) {
                        case 0x20:
                            if (Arrays.equals(new byte[]{0x01}, StringUtil.string2byte(widgetObj.getOpValue()))) {
                                //开
                                holder.statcodeimage.setBackgroundResource(R.drawable.default_device_on);
                                setTextColor(widgetObj, holder);
                            } else {
                                //关
                                holder.statcodeimage.setBackgroundResource(R.drawable.default_device_off);
                            }
                            break;
                    }
                    break;
            }
            // The name is set last for each non-null entry, after its icon and color.
            holder.deviceName.setText(widgetObj.getDeviceName());
        }
        return convertView;
    }

    /**
     * @param holder 当前对象
     * @param widgetObj   数据对象
     * @description 窗帘打开方法
     */
    private void windowCurtainOpen(final GridViewHolder holder, final DeviceObj widgetObj) {
        // The open color is set before the try, so it stays even if the image setup below throws.
        holder.deviceName.setTextColor(context.getResources().getColor(R.color.telescopic_door_on));
        try {
            // The flag decides between playing the transition and showing the static open image;
            // it is cleared by the callback posted below, or by the stop, error and unknown
            // branches in getView.
            if (widgetObj.isAnim()) {
                holder.statcodeimage.setBackgroundResource(R.drawable.window_curtains_on_anim);
                // The cast expects window_curtains_on_anim to be a frame animation; any exception,
                // including a failed cast, reaches the catch below and shows the static open
                // image.
                AnimationDrawable drawable = (AnimationDrawable) holder.statcodeimage.getBackground();
                // If the animation is already running, nothing is restarted and no new callback is
                // posted, so the one already pending still clears the flag.
                if (!drawable.isRunning()) {
                    // 设置动画播放之后delay执行回调
                    int total = 0;
                    // total is the time of one pass in milliseconds; for example three frames of
                    // 200 ms give 600, so the flag clears 600 ms after the post.
                    for (int i=0; i< drawable.getNumberOfFrames(); i++) {
                        total += drawable.getDuration(i);
                    }
                    if (holder.handler == null) holder.handler = new Handler();
                    // The runnable is rebuilt on each call so it clears the flag of the device this
                    // row now shows. Any earlier pending callback is removed first, so the
                    // recycled holder keeps at most one pending callback.
                    if (holder.runnable != null) holder.handler.removeCallbacks(holder.runnable);
                    holder.runnable = new Runnable() {
                        @Override
                        public void run() {
                            widgetObj.setAnim(false);
                        }
                    };
                    // The callback changes only the DeviceObj; the row switches to the static
                    // image only when getView binds it again.
                    holder.handler.postDelayed(holder.runnable, total);
                    // Started right after the post, so the delay is measured from about the start
                    // of the animation.
                    drawable.start();

                }
            } else {
                // 窗帘打开
                holder.statcodeimage.setBackgroundResource(R.drawable.window_curtains_on_6);
            }
        } catch (Exception e) {
            // 窗帘打开
            holder.statcodeimage.setBackgroundResource(R.drawable.window_curtains_on_6);
            // The trace is printed and the row keeps the fallback image set above.
            e.printStackTrace();
        }
    }

    /**
     * @param holder 当前对象
     * @param widgetObj   数据对象
     * @description 窗帘关闭方法
     */
    private void windowCurtainClose(final GridViewHolder holder, final DeviceObj widgetObj) {
        // A closing curtain shows the default name color, the same as a closed row elsewhere.
        holder.deviceName.setTextColor(context.getResources().getColor(R.color.textscenen));
        // This try catches only Resources.NotFoundException, so other exceptions, such as a failed
        // cast to AnimationDrawable, leave getView; windowCurtainOpen catches any Exception.
        try {
            if (widgetObj.isAnim()) {
                holder.statcodeimage.setBackgroundResource(R.drawable.window_curtains_off_anim);
                // Same flow as windowCurtainOpen with the closing frames: total frame time, one
                // pending callback per holder, then start.
                AnimationDrawable drawable = (AnimationDrawable) holder.statcodeimage.getBackground();
                if (!drawable.isRunning()) {
                    // 设置动画播放之后delay执行回调
                    int total = 0;
                    for (int i=0; i< drawable.getNumberOfFrames(); i++) {
                        total += drawable.getDuration(i);
                    }
                    if (holder.handler == null) holder.handler = new Handler();
                    if (holder.runnable != null) holder.handler.removeCallbacks(holder.runnable);
                    holder.runnable = new Runnable() {
                        @Override
                        public void run() {
                            widgetObj.setAnim(false);
                        }
                    };
                    // After total milliseconds the device's flag is cleared, so its next bind
                    // shows window_curtains_off_6.
                    holder.handler.postDelayed(holder.runnable, total);
                    drawable.start();
                }
            } else {
                // 窗帘关闭
                holder.statcodeimage.setBackgroundResource(R.drawable.window_curtains_off_6);
            }
        } catch (Resources.NotFoundException e) {
            // 窗帘关闭
            holder.statcodeimage.setBackgroundResource(R.drawable.window_curtains_off_6);
            e.printStackTrace();
        }
    }

    /**
     * @param widgetObj 数据对象
     * @param holder    当前对象
     * @description 控制字体颜色
     */
    @SuppressLint("ResourceAsColor")
    public void setTextColor(DeviceObj widgetObj, GridViewHolder holder) {
        // Keys on device type alone, written in decimal: 16 is 0x10, 32 is 0x20, 48 is 0x30, and
        // so on up to 112 for 0x70. getView calls it only in on branches; a type with no case gets
        // default_device_on.
        switch (widgetObj.getDeviceType()) {
            case 1:
                holder.deviceName.setTextColor(context.getResources().getColor(R.color.color_lamp_on));
                break;
            // Types 16 and 2 share the smart_plug_on color.
            case 16:
                holder.deviceName.setTextColor(context.getResources().getColor(R.color.smart_plug_on));
                break;
            case 2:
                holder.deviceName.setTextColor(context.getResources().getColor(R.color.smart_plug_on));
                break;
            // Type 32 maps to the device_error color, so an armed type 0x20 alarm shows its name
            // in the error color.
            case 32:
                holder.deviceName.setTextColor(context.getResources().getColor(R.color.device_error));
                break;
            case 5:
                holder.deviceName.setTextColor(context.getResources().getColor(R.color.sensor_on));
                break;
            case 49:
                holder.deviceName.setTextColor(context.getResources().getColor(R.color.gas_alarm_on));
                break;
            case 53:
                holder.deviceName.setTextColor(context.getResources().getColor(R.color.magnetic_alarm_window_on));
                break;
            case 64:
                holder.deviceName.setTextColor(context.getResources().getColor(R.color.infrared_companion_on));
                break;
            case 48:
                holder.deviceName.setTextColor(context.getResources().getColor(R.color.smoke_alarm_on));
                break;
            case 80:
                holder.deviceName.setTextColor(context.getResources().getColor(R.color.door_lock_on));
                break;
            case 83:
                holder.deviceName.setTextColor(context.getResources().getColor(R.color.door_lock_on));
                break;
            case 96:
                holder.deviceName.setTextColor(context.getResources().getColor(R.color.window_lock_on));
                break;
            case 81:
                holder.deviceName.setTextColor(context.getResources().getColor(R.color.rolling_shutter_door_on));
                break;
            case 112:
                holder.deviceName.setTextColor(context.getResources().getColor(R.color.window_curtains_on));
                break;
            default:
                holder.deviceName.setTextColor(context.getResources().getColor(R.color.default_device_on));
                break;
        }
    }
}

/*
 * Binds a list of DeviceObj rows into a list view, each showing the device name plus either an
 * on/off image or a text button, chosen by device type. A row's state is the byte array that
 * StringUtil.string2byte decodes from the device's opValue string. Taps go to changeDeviceStatus,
 * which writes a new opValue back into the same DeviceObj and calls notifyDataSetChanged so
 * getView redraws the row from it. The adapter keeps the caller's list object rather than a copy,
 * so edits to that list or its DeviceObj instances appear on the next redraw.
 */
package com.privovel.wsn.smarthome.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.privovel.app.R;
import com.privovel.wsn.smarthome.dialog.CustomSingleSelectionDialog;
import com.privovel.wsn.smarthome.obj.DeviceObj;
import com.privovel.wsn.smarthome.obj.StateObj;
import com.privovel.wsn.smarthome.util.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ModelListAdapter extends BaseAdapter {
    /**
     * Never null after construction, because a null argument is replaced by an empty list;
     * setDatas does not keep that guarantee.
     */
    private List<DeviceObj> datas;
    private Context context;


    public ModelListAdapter(Context context, List<DeviceObj> datas) {
        this.context = context;
        this.datas = (datas == null ? new ArrayList<DeviceObj>() : datas);
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Rows are identified by device id rather than by position, so two rows with the same id
        // report the same item id.
        return datas.get(position).getDeviceId();
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        // Rows are recycled: a new view is inflated only when no old row is handed back, and its
        // child views are cached in a viewHolder on the tag so later binds skip findViewById.
        viewHolder holder = null;
        if (view == null) {
            holder = new viewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_models_list, null);
            holder.tvDeviceName = (TextView) view.findViewById(R.id.tv_device_name);
            holder.ivSwitch = (ImageView) view.findViewById(R.id.switch_device_status);
            holder.btDeviceStatus = (Button) view.findViewById(R.id.change_device_status);
            view.setTag(holder);
        } else {
            holder = (viewHolder) view.getTag();
        }
        final DeviceObj deviceObj = datas.get(position);
        holder.tvDeviceName.setText(deviceObj.getDeviceName());
        int deviceType = deviceObj.getDeviceType();
        // These seven device types get the image toggle, and every other type, including 82, 84
        // and 112, gets the text button; changeDeviceStatus tests the same set, so both lists must
        // be changed together.
        if (deviceType == 1 ||
                deviceType == 2 ||
                deviceType == 16 ||
                deviceType == 73 ||
                deviceType == 80 ||
                deviceType == 83 ||
                deviceType == 85) {
            holder.ivSwitch.setVisibility(View.VISIBLE);
            holder.btDeviceStatus.setVisibility(View.GONE);
            // Only an opValue that decodes to exactly the one byte 0x01 shows device_on; any other
            // value, including a longer or empty array, shows device_off.
            if (Arrays.equals(new byte[]{0x01}, StringUtil.string2byte(deviceObj.getOpValue()))) {
                holder.ivSwitch.setBackgroundResource(R.drawable.device_on);
            } else {
                holder.ivSwitch.setBackgroundResource(R.drawable.device_off);
            }
            // The listener is set again on every bind because the row may be recycled; the
            // captured deviceObj ties the tap to the item now shown, not the one the view was
            // first made for.
            holder.ivSwitch.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    changeDeviceStatus(deviceObj);
                }
            });
        } else {
            holder.ivSwitch.setVisibility(View.GONE);
            holder.btDeviceStatus.setVisibility(View.VISIBLE);
            // Cleared first so a recycled row never keeps a label from another device; types other
            // than 82, 84 and 112 end up with an empty button.
            holder.btDeviceStatus.setText("");
            // Type 82 maps 0x00, 0x01 and 0x02 to 关, 开 and 停; any other value falls back to 关.
            if (deviceType == 82) {
                if (Arrays.equals(new byte[]{0x00}, StringUtil.string2byte(deviceObj.getOpValue()))) {
                    holder.btDeviceStatus.setText("关");
                } else if (Arrays.equals(new byte[]{0x01}, StringUtil.string2byte(deviceObj.getOpValue()))) {
                    holder.btDeviceStatus.setText("开");
                } else if (Arrays.equals(new byte[]{0x02}, StringUtil.string2byte(deviceObj.getOpValue()))) {
                    holder.btDeviceStatus.setText("停");
                } else {
                    holder.btDeviceStatus.setText("关");
                }
            } else if (deviceType == 84) {
                // For type 84 the four values 0x00 to 0x03 pick 上锁, 常开, 内开 and 解锁, and anything
                // else shows 上锁.
                if (Arrays.equals(new byte[]{0x00}, StringUtil.string2byte(deviceObj.getOpValue()))) {
                    holder.btDeviceStatus.setText("上锁");
                } else if (Arrays.equals(new byte[]{0x01}, StringUtil.string2byte(deviceObj.getOpValue()))) {
                    holder.btDeviceStatus.setText("常开");
                } else if (Arrays.equals(new byte[]{0x02}, StringUtil.string2byte(deviceObj.getOpValue()))) {
                    holder.btDeviceStatus.setText("内开");
                } else if (Arrays.equals(new byte[]{0x03}, StringUtil.string2byte(deviceObj.getOpValue()))) {
                    holder.btDeviceStatus.setText("解锁");
                } else {
                    holder.btDeviceStatus.setText("上锁");
                }
            } else if (deviceType == 112) {
                int direction = deviceObj.getDirection();
                // A direction of zero or below counts as reversed, which swaps the labels for 0x00
                // and 0x01: with direction 1 a value of 0x01 shows 开, and with direction -1 the
                // same value shows 关. 0x02 shows 停 in both directions.
                boolean isPositiveDirection = direction > 0;
                if (Arrays.equals(new byte[]{0x00}, StringUtil.string2byte(deviceObj.getOpValue()))) {
                    if (isPositiveDirection) {
                        holder.btDeviceStatus.setText("关");
                    } else {
                        holder.btDeviceStatus.setText("开");
                    }

                } else if (Arrays.equals(new byte[]{0x01}, StringUtil.string2byte(deviceObj.getOpValue()))) {
                    if (isPositiveDirection) {
                        holder.btDeviceStatus.setText("开");
                    } else {
                        holder.btDeviceStatus.setText("关");
                    }

                } else if (Arrays.equals(new byte[]{0x02}, StringUtil.string2byte(deviceObj.getOpValue()))) {
                    holder.btDeviceStatus.setText("停");
                } else {
                    holder.btDeviceStatus.setText("关");
                }
            }
            // Button taps go to the same changeDeviceStatus as the image switch, which then picks
            // a dialog or a toggle by device type.
            holder.btDeviceStatus.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    changeDeviceStatus(deviceObj);
                }
            });

        }

        return view;
    }

    /**
     * Works out the new opValue from the device type and writes it either at once or after the
     * user picks from a dialog; every write is followed by notifyDataSetChanged so getView redraws
     * from the updated object.
     */
    private void changeDeviceStatus(final DeviceObj obj) {
        int deviceType = obj.getDeviceType();
        String opValue = obj.getOpValue();
        if (deviceType == 1 ||
                deviceType == 2 ||
                deviceType == 16 ||
                deviceType == 73 ||
                deviceType == 80 ||
                deviceType == 83 ||
                deviceType == 85) {
            // Toggle: a value of exactly 0x01 becomes 0x00, and anything else, including an empty
            // or unreadable value, becomes 0x01.
            if (Arrays.equals(new byte[]{0x01}, StringUtil.string2byte(opValue))) {
                obj.setOpValue(StringUtil.byteArray2String(new byte[]{0x00}));
                notifyDataSetChanged();
            } else {
                obj.setOpValue(StringUtil.byteArray2String(new byte[]{0x01}));
                notifyDataSetChanged();
            }
        } else if (deviceType == 82) {
            // Choice positions are not in byte order: position 0 (开) writes 0x01, position 1 (关)
            // writes 0x00 and position 2 (停) writes 0x02, matching how getView labels type 82.
            String[] datas = {"开", "关", "停"};
            CustomSingleSelectionDialog<String> dialog = new CustomSingleSelectionDialog<String>(context,
                    Arrays.asList(datas), "按键选择", R.layout.item_uuid_list,
                    new CustomSingleSelectionDialog.SelectItemOnclick<String>() {

                        @Override
                        public void onItemOnclick(int positon, String item) {
                            // Positions outside 0 to 2 leave the value unchanged and skip the
                            // redraw.
                            switch (positon) {
                                case 0:
                                    obj.setOpValue(StringUtil.byteArray2String(new byte[]{0x01}));
                                    notifyDataSetChanged();
                                    break;
                                case 1:
                                    obj.setOpValue(StringUtil.byteArray2String(new byte[]{0x00}));
                                    notifyDataSetChanged();
                                    break;
                                case 2:
                                    obj.setOpValue(StringUtil.byteArray2String(new byte[]{0x02}));
                                    notifyDataSetChanged();
                                    break;
                            }
                        }

                        @Override
                        public void convertListItem(CommonViewHolder viewHolder,
                                                    String item, int positon) {
                            viewHolder.setText(R.id.uuid_text, item.toString());
                        }
                    });
            dialog.show();
        } else if (deviceType == 84) {
            // Here the choice position equals the byte written, so picking 内开 at position 2 stores
            // 0x02, the value getView labels 内开.
            String[] datas = {"上锁", "常开", "内开", "解锁"};
            CustomSingleSelectionDialog<String> dialog = new CustomSingleSelectionDialog<String>(context,
                    Arrays.asList(datas), "按键选择", R.layout.item_uuid_list,
                    new CustomSingleSelectionDialog.SelectItemOnclick<String>() {

                        @Override
                        public void onItemOnclick(int positon, String item) {
                            StateObj stateObject = new StateObj();
                            stateObject.setGatewayIEEE(obj.getGatewayIEEE());
                            stateObject.setOpCode(0x23);
                            switch (positon) {
                                case 0:
                                    obj.setOpValue(StringUtil.byteArray2String(new byte[]{0x00}));
                                    notifyDataSetChanged();
                                    break;
                                case 1:
                                    obj.setOpValue(StringUtil.byteArray2String(new byte[]{0x01}));
                                    notifyDataSetChanged();
                                    break;
                                case 2:
                                    obj.setOpValue(StringUtil.byteArray2String(new byte[]{0x02}));
                                    notifyDataSetChanged();
                                    break;
                                case 3:
                                    obj.setOpValue(StringUtil.byteArray2String(new byte[]{0x03}));
                                    notifyDataSetChanged();
                                    break;
                            }
                        }

                        @Override
                        public void convertListItem(CommonViewHolder viewHolder,
                                                    String item, int positon) {
                            viewHolder.setText(R.id.uuid_text, item.toString());
                        }
                    });
            dialog.show();
        } else if (deviceType == 112) {
            String[] datas = {"开", "关", "停"};
            CustomSingleSelectionDialog<String> dialog = new CustomSingleSelectionDialog<String>(context,
                    Arrays.asList(datas), "按键选择", R.layout.item_uuid_list,
                    new CustomSingleSelectionDialog.SelectItemOnclick<String>() {

                        @Override
                        public void onItemOnclick(int positon, String item) {
                            // The direction is read when the user picks an entry, not when the
                            // dialog was opened.
                            boolean isPositiveDirection = obj.getDirection() > 0;
                            StateObj stateObject = new StateObj();
                            stateObject.setGatewayIEEE(obj.getGatewayIEEE());
                            stateObject.setOpCode(0x21);
                            // 开 and 关 write opposite bytes depending on direction, undoing the
                            // label swap in getView: with direction -1, choosing 开 at position 0
                            // stores 0x00, which getView again labels 开.
                            switch (positon) {
                                case 0:
                                    if (isPositiveDirection) {
                                        obj.setOpValue(StringUtil.byteArray2String(new byte[]{0x01}));
                                        notifyDataSetChanged();
                                    } else {
                                        obj.setOpValue(StringUtil.byteArray2String(new byte[]{0x00}));
                                        notifyDataSetChanged();
                                    }
                                    break;
                                case 1:
                                    if (isPositiveDirection) {
                                        obj.setOpValue(StringUtil.byteArray2String(new byte[]{0x00}));
                                        notifyDataSetChanged();
                                    } else {
                                        obj.setOpValue(StringUtil.byteArray2String(new byte[]{0x01}));
                                        notifyDataSetChanged();
                                    }
                                    break;
                                case 2:
                                    obj.setOpValue(StringUtil.byteArray2String(new byte[]{0x02}));
                                    notifyDataSetChanged();
                                    break;
                            }
                        }

                        @Override
                        public void convertListItem(CommonViewHolder viewHolder,
                                                    String item, int positon) {
                            viewHolder.setText(R.id.uuid_text, item.toString());
                        }
                    });
            dialog.show();
        } else if (obj.getOpCode() == 0x20) {
            // Reached only for types outside the seven toggle types and 82, 84 and 112, and only
            // when the op code is 0x20; such a device toggles like the image switch, while any
            // other op code makes the tap do nothing.
            if (Arrays.equals(new byte[]{0x01}, StringUtil.string2byte(opValue))) {
                obj.setOpValue(StringUtil.byteArray2String(new byte[]{0x00}));
            } else {
                obj.setOpValue(StringUtil.byteArray2String(new byte[]{0x01}));
            }
            // A single redraw covers both branches.
            notifyDataSetChanged();

        }
    }

    /**
     * Caches a row's child views in the row's tag; it is filled once, when the row is inflated.
     */
    public class viewHolder {
        TextView tvDeviceName;
        ImageView ivSwitch;
        Button btDeviceStatus;
    }

    /**
     * Returns the live list, not a copy, so changes made through it show on the next
     * notifyDataSetChanged.
     */
    public List<DeviceObj> getDatas() {
        return datas;
    }

    public void setDatas(List<DeviceObj> datas) {
        // Replaces the list without calling notifyDataSetChanged, so the caller must do that; a
        // null list is stored as is, and getCount would then throw.
        this.datas = datas;
    }


}

/*
 * Binds a list of string-keyed maps to a grid of radio buttons, one per map, labelled from the
 * "deviceName" entry and checked from the "isSelect" entry. getView reuses recycled rows through a
 * ViewHolder kept in the view's tag, and getItems exposes the same list the rows are read from.
 */
package com.privovel.wsn.smarthome.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;

import com.privovel.app.R;

import java.util.List;
import java.util.Map;

public class GridAdminAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<Map<String, Object>> deviceList;
    private Context context;

    public GridAdminAdapter(Context context,
                            List<Map<String, Object>> deviceList) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.deviceList = deviceList;
    }

    @Override
    public int getCount() {
        return this.deviceList.size();
    }

    /**
     * Returns the adapter's own list rather than a copy, so changes made through it appear the
     * next time rows are bound.
     */
    public List<Map<String, Object>> getItems() {
        return this.deviceList;
    }

    @Override
    public Map<String, Object> getItem(int i) {
        return this.deviceList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Item ids are simply positions, so an item's id changes if it moves in the list.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.admin_device_item, null);
            holder.rbDevice = (RadioButton) view.findViewById(R.id.rb_device);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        holder.rbDevice.setText((String) deviceList.get(i).get("deviceName"));
        // The value is unboxed, so every map needs a Boolean under "isSelect": a missing entry
        // throws NullPointerException and a non-Boolean value throws ClassCastException.
        holder.rbDevice.setChecked((Boolean) deviceList.get(i).get("isSelect"));
        return view;
    }

    public class ViewHolder {
        RadioButton rbDevice;
    }
}

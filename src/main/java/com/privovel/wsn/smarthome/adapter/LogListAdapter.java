/*
 * Shows log entries in a list, one row per entry, with its content, its creation date formatted by
 * DateUtils and its system device after a fixed label. getView reuses recycled rows through an
 * ItemHolder tag, and getCount treats a null list as empty.
 */
package com.privovel.wsn.smarthome.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.privovel.app.R;
import com.privovel.print.util.DateUtils;
import com.privovel.wsn.smarthome.obj.LogObj;

import java.util.List;

public class LogListAdapter extends BaseAdapter {

    private List<LogObj> list;

    private LayoutInflater inflater;
    private Context context;

    public LogListAdapter(Context context,
                          List<LogObj> list) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.list = list;
    }

    /**
     * Empties the caller's list in place, so any other holder of that list sees it emptied too.
     * Nothing here notifies observers, so notifyDataSetChanged must follow for the list to redraw.
     */
    public void clearData() {
        if (list != null) {
            list.clear();
        }
    }

    public int getCount() {
        return list != null ? list.size() : 0;
    }

    /**
     * Returns null for every position, so row data can only be reached through the list given to
     * the constructor.
     */
    public Object getItem(int position) {
        return null;
    }

    /**
     * Every row reports id 0.
     */
    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View view, ViewGroup parent) {
        ItemHolder holder = null;
        if (view == null) {
            holder = new ItemHolder();
            view = inflater.inflate(R.layout.item_list_log, null);
            holder.infoLogo = (TextView) view.findViewById(R.id.info_log);
            holder.infoTime = (TextView) view.findViewById(R.id.info_time);
            holder.sysDevice = (TextView) view.findViewById(R.id.sys_device);
            view.setTag(holder);
        } else {
            holder = (ItemHolder) view.getTag();
        }

        // position is always below getCount(), so with a null list getCount() returns 0 and this
        // line is never reached.
        LogObj item = list.get(position);

        holder.infoLogo.setText(item.getContent());
        holder.infoTime.setText(DateUtils.date2String(item.getCreateDate()));
        holder.sysDevice.setText("系统设备：" + item.getSysDevice());

        return view;
    }

    private class ItemHolder {
        TextView infoLogo;
        TextView infoTime;
        TextView sysDevice;
    }
}

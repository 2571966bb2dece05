/*
 * Shows a list of settings rows, each built from a map whose "text" entry is the label String and
 * whose "image" entry is a drawable resource Integer, with row background colours alternating.
 */
package com.privovel.wsn.smarthome.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.privovel.app.R;

import java.util.List;
import java.util.Map;

public class SettingsAdapter extends BaseAdapter {

    private Context context;

    private LayoutInflater inflater;

    /**
     * Each map must hold both keys with those types, or the casts in getView throw.
     */
    private List<Map<String, Object>> list;

    /**
     * 适配器的构造函数
     */
    public SettingsAdapter(Context context, List<Map<String, Object>> list) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the map at that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View converView, ViewGroup parent) {
        ItemHolder holder = null;
        // Rows are recycled, and their views are cached in an ItemHolder on the tag.
        if (converView == null) {
            holder = new ItemHolder();
            converView = inflater.inflate(R.layout.item_setting, null);
            holder.text = ((TextView) converView.findViewById(R.id.text_setting));
            holder.image = ((ImageView) converView.findViewById(R.id.image_seeting));
            converView.setTag(holder);
        } else {
            holder = (ItemHolder) converView.getTag();
        }
        holder.text.setText((String) list.get(position).get("text"));
        holder.image.setBackgroundResource((Integer) list.get(position).get("image"));
        // (position + 1) % 2 == 1 holds for even positions, so rows 0, 2 and 4 get list_color_1
        // and rows 1 and 3 get list_color_2; the colour is set on every bind so recycled rows
        // never keep the wrong one.
        if ((position + 1) % 2 == 1) {
            converView.setBackgroundColor(context.getResources().getColor(R.color.list_color_1));
        } else {
            converView.setBackgroundColor(context.getResources().getColor(R.color.list_color_2));
        }
        holder.text.setText((String) list.get(position).get("text"));
        holder.image.setBackgroundResource((Integer) list.get(position).get("image"));
        return converView;
    }

    private class ItemHolder {
        TextView text;
        ImageView image;
    }

}

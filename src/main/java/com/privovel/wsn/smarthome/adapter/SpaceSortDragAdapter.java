/*
 * Draws each SpaceGroupItem in a drag-sortable grid whose drag state lives in fields of
 * DragAbstractAdapter. Each cell shows the group name, and that state decides which cells are
 * hidden or marked.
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
import com.privovel.wsn.smarthome.obj.SpaceGroupItem;

import java.util.List;

/**
 * 此类只为空间分组继承数据
 */
public class SpaceSortDragAdapter extends DragAbstractAdapter<SpaceGroupItem> {

    public SpaceSortDragAdapter(Context context, List<SpaceGroupItem> listData) {
        super(context, listData);
    }

    @SuppressLint("InflateParams")
    @Override
    public View convert(View convertView, ViewGroup group, int position, SpaceGroupItem minaHelper) {

        // A new cell is inflated on every call and the passed convertView is not reused, so each
        // bind starts from a fresh layout with default visibility.
        GridViewHolder viewHolder = null;
        viewHolder = new GridViewHolder();
        convertView = LayoutInflater.from(context).inflate(R.layout.device_item, null);
        viewHolder.deviceName = (TextView) convertView.findViewById(R.id.deviceName);
        viewHolder.statcodeimage = (ImageView) convertView.findViewById(R.id.statcodeimage);
        convertView.setTag(viewHolder);

        // A null item leaves the name text as the layout defines it.
        if (minaHelper != null) {
            viewHolder.deviceName.setText(minaHelper.getDeptName());
        }
        // When isChanged is set and isItemShow is not, the cell at holdPosition has its name and
        // image hidden; isChanged is then cleared, so only this one bind hides the cell until the
        // base class sets the flag again.
        if (isChanged && (position == holdPosition) && !isItemShow) {
            viewHolder.deviceName.setSelected(true);
            viewHolder.deviceName.setEnabled(true);
            viewHolder.statcodeimage.setVisibility(View.INVISIBLE);
            viewHolder.deviceName.setVisibility(View.INVISIBLE);
            isChanged = false;
        }
        // While isVisible is false, the last cell's name is marked selected and enabled.
        if (!isVisible && (position == -1 + getCount())) {
            viewHolder.deviceName.setSelected(true);
            viewHolder.deviceName.setEnabled(true);
        }
        return convertView;
    }

    public class GridViewHolder {
        TextView deviceName;
        ImageView statcodeimage;
    }
}

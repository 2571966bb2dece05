/*
 * Backs a camera grid with a list of WsnCameraBean that the adapter owns and appends to through
 * addDevice. getView binds each cell through a ViewHolder kept in the view's tag. A cell shows the
 * camera name, a status label chosen from the bean's cameraType, and the bean's drawable or a
 * default image. updateStatus and updateImage find a camera by ID, change its bean, and rebind
 * only that cell when it is on screen instead of redrawing the whole grid. Because they rebind
 * live views, they belong on the UI thread.
 */
package com.velribex.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.privovel.app.R;
import com.velribex.bean.WsnCameraBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The camera grid: snapshot, name and the PPPP status of each camera. The status is kept in the
 * bean's cameraType.
 */
public class GridViewAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context context;
	private List<WsnCameraBean> devices = new ArrayList<WsnCameraBean>();

	/**
	 * The context is kept for the status strings, and the inflater is built from it once for every
	 * cell.
	 */
	public GridViewAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Appends with no duplicate check and no notify; the grid gets the new cell only after
	 * notifyDataSetChanged.
	 */
	public void addDevice(WsnCameraBean device) {
		devices.add(device);
	}

	/**
	 * Returns the adapter's own list, not a copy, so changes made through it are what the next
	 * bind shows.
	 */
	public List<WsnCameraBean> getLeDevices() {
		return devices;
	}

	@Override
	public int getCount() {
		return devices.size();
	}

	@Override
	public Object getItem(int position) {
		return devices.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new cell is inflated and its three child views are looked up once; recycled cells
		// reuse the holder from the tag and skip findViewById.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.ipcam_grid_item, parent, false);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.ipcam_image);
			holder.name = (TextView) convertView.findViewById(R.id.ipcam_name);
			holder.status = (TextView) convertView.findViewById(R.id.ipcam_status);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		WsnCameraBean device = devices.get(position);
		holder.name.setText(device.getCameraName());
		holder.status.setText(statusText(device.getCameraType()));
		// The else branch resets the image, so a recycled cell never keeps the previous camera's
		// picture.
		if (device.getDrawable() != null) {
			holder.image.setImageDrawable(device.getDrawable());
		} else {
			holder.image.setImageResource(R.drawable.ipcam_default);
		}
		return convertView;
	}

	/** Sets a camera's status and redraws its cell if it is on screen. */
	public void updateStatus(GridView gridView, String did, int status) {
		int position = indexOf(did);
		// An ID that is not in the list changes nothing.
		if (position < 0) {
			return;
		}
		devices.get(position).setCameraType(status);
		refreshCell(gridView, position);
	}

	public void updateImage(GridView gridView, String did, Drawable drawable) {
		int position = indexOf(did);
		if (position < 0) {
			return;
		}
		devices.get(position).setDrawable(drawable);
		refreshCell(gridView, position);
	}

	/**
	 * Linear search by equals on the camera ID that returns the first match, so with duplicate IDs
	 * only the first bean is ever updated.
	 */
	private int indexOf(String did) {
		for (int i = 0; i < devices.size(); i++) {
			if (devices.get(i).getCameraId().equals(did)) {
				return i;
			}
		}
		return -1;
	}

	private void refreshCell(GridView gridView, int position) {
		// Child indexes count from the first visible cell: with first visible 4, position 6 is
		// child 2. Off-screen positions give null from getChildAt, so only the bean changes and
		// the cell shows the new value when the grid binds that position again.
		View cell = gridView.getChildAt(position - gridView.getFirstVisiblePosition());
		if (cell != null) {
			// Calling getView with the existing child view updates it in place, with no new
			// inflation.
			getView(position, cell, gridView);
		}
	}

	private String statusText(int status) {
		// Codes 8, 9 and 10 share one label; any code outside 0 to 10, negatives included, falls
		// to the unknown label.
		switch (status) {
		case 0:
			return context.getString(R.string.ipcam_status_connecting);
		case 1:
			return context.getString(R.string.ipcam_status_initialing);
		case 2:
			return context.getString(R.string.ipcam_status_online);
		case 3:
			return context.getString(R.string.ipcam_status_connect_failed);
		case 4:
			return context.getString(R.string.ipcam_status_disconnect);
		case 5:
			return context.getString(R.string.ipcam_status_invalid_id);
		case 6:
			return context.getString(R.string.ipcam_status_offline);
		case 7:
			return context.getString(R.string.ipcam_status_timeout);
		case 8:
		case 9:
		case 10:
			return context.getString(R.string.ipcam_status_pwd_error);
		default:
			return context.getString(R.string.ipcam_status_unknown);
		}
	}

	private static class ViewHolder {
		ImageView image;
		TextView name;
		TextView status;
	}
}

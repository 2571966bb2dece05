/*
 * Shows one row per day key from groupList and looks up that day's file paths in childMap. A row
 * is sized to rowHeight when it is inflated. In mode 1 only, it shows the first file decoded as a
 * downsampled bitmap. Every row shows the key text and a count string chosen by mode. Both
 * collections are held by reference and swapped by updateGroup and updateChild, which do not
 * redraw anything themselves.
 */
package com.velribex.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.privovel.app.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Local snapshots (mode 1) or recordings (mode 2) grouped by day: one row per day with the first
 * picture, the day and the count.
 */
public class LocalPictureAdapter extends BaseAdapter {
	private Context context;
	private List<String> groupList;
	private Map<String, ArrayList<String>> childMap;
	private int rowHeight;
	/**
	 * Only 1 decodes an image and picks the picture count string; any other value leaves the image
	 * empty and picks the video count string.
	 */
	private int mode = 1;

	public LocalPictureAdapter(Context context, List<String> groupList, Map<String, ArrayList<String>> childMap, int rowHeight) {
		this.context = context;
		this.groupList = groupList;
		this.childMap = childMap;
		this.rowHeight = rowHeight;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	/**
	 * Replacing a collection does not refresh the view; rows change only after
	 * notifyDataSetChanged. A key with no entry in childMap shows count 0 and no image.
	 */
	public void updateGroup(List<String> groupList) {
		this.groupList = groupList;
	}

	public void updateChild(Map<String, ArrayList<String>> childMap) {
		this.childMap = childMap;
	}

	@Override
	public int getCount() {
		return groupList.size();
	}

	@Override
	public Object getItem(int position) {
		return groupList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.ipcam_local_picture_item, parent, false);
			// The height is set only at inflation, and recycled rows keep it.
			convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, rowHeight));
		}
		String date = groupList.get(position);
		// This is null when the day has no entry; both uses below handle that.
		List<String> files = childMap.get(date);
		ImageView image = (ImageView) convertView.findViewById(R.id.ipcam_local_image);
		Bitmap bmp = null;
		if (mode == 1 && files != null && !files.isEmpty()) {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// A sample size of 4 quarters width and height, leaving a sixteenth of the pixels:
			// 2560x1440 decodes to 640x360.
			opts.inSampleSize = 4;
			bmp = BitmapFactory.decodeFile(files.get(0), opts);
		}
		// A null bitmap, in other modes or when decoding fails, clears the image a recycled row
		// still held.
		image.setImageBitmap(bmp);
		((TextView) convertView.findViewById(R.id.ipcam_local_date)).setText(date);
		int count = files == null ? 0 : files.size();
		((TextView) convertView.findViewById(R.id.ipcam_local_count)).setText(context.getString(mode == 1 ? R.string.ipcam_picture_count : R.string.ipcam_video_count, count));
		return convertView;
	}
}

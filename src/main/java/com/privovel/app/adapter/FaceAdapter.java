/*
 * Builds one page of the emoji grid as ImageViews. Page n shows entries n*20 to n*20+19 of
 * FaceHelp's static face map, followed by a delete key in the last cell. Clicks are forwarded to
 * the hosting activity as an IFaceListener.
 */
package com.privovel.app.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.privovel.app.R;
import com.privovel.app.help.FaceHelp;
import com.privovel.app.interfaces.IFaceListener;
import com.privovel.app.util.DensityUtil;

/**
 * 表情面板的一页：20个表情加最后一格删除键，点击把本页位置交给页面（IFaceListener.keyClickedIndex）
 */
public class FaceAdapter extends BaseAdapter {
	/**
	 * Faces per page; getCount adds one for the delete key, giving 21 cells.
	 */
	private static final int PAGE_SIZE = 20;
	private final Activity activity;
	private final int currentPage;

	public FaceAdapter(Activity activity, int currentPage) {
		this.activity = activity;
		this.currentPage = currentPage;
	}

	@Override
	public int getCount() {
		return PAGE_SIZE + 1;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ImageView img = (ImageView) convertView;
		if (img == null) {
			img = new ImageView(activity);
			// Cells are 30dp square, converted to pixels for the device density.
			int size = DensityUtil.dip2px(activity.getResources(), 30);
			img.setLayoutParams(new AbsListView.LayoutParams(size, size));
		}
		if (position == PAGE_SIZE) {
			img.setImageResource(R.drawable.i6_face_delete);
		} else {
			// Index into the whole face list: page 2, cell 3 gives 2*20+3 = 43.
			int total = currentPage * PAGE_SIZE + position;
			// Order follows the map's values() iteration order, so the map type decides which face
			// lands in which cell.
			Object[] faces = FaceHelp.getInstance().getFaceMapStatic().values().toArray();
			if (total < faces.length) {
				img.setImageResource((Integer) faces[total]);
			} else {
				// Cells past the last face on the final page are cleared, so a recycled view
				// doesn't keep an old face.
				img.setImageDrawable(null);
			}
		}
		// The index passed is the cell within this page, 0 to 20, with 20 meaning delete; the
		// activity is cast to IFaceListener at click time.
		img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((IFaceListener) activity).keyClickedIndex(position);
			}
		});
		return img;
	}
}

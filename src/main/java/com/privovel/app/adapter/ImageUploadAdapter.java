/*
 * Shows the images picked for upload, read from Bimp's shared selection list on each call instead
 * of being held here. An add cell follows the images while fewer than limitMax are chosen and no
 * upload is running. Once setUpload(true) is called, the add cell goes away and each image shows
 * its progress.
 */
package com.privovel.app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.privovel.app.R;
import com.privovel.app.upload.mulimage.Bimp;
import com.privovel.app.upload.mulimage.BitmapDisplay;
import com.privovel.app.upload.mulimage.ImageItem;

import java.util.List;

/**
 * 待上传的图片（Bimp 中已选的），未满 limitMax 时最后一格为添加；上传中显示每张的进度
 */
public class ImageUploadAdapter extends BaseAdapter {
	private final Activity activity;
	private final int limitMax;
	/**
	 * Set by the caller around an upload; notifyDataSetChanged is needed for the change to show.
	 */
	private boolean upload = false;

	public ImageUploadAdapter(Activity activity, int limitMax) {
		this.activity = activity;
		this.limitMax = limitMax;
	}

	public List<ImageItem> getList() {
		return Bimp.getListSelect();
	}

	public void setUpload(boolean upload) {
		this.upload = upload;
	}

	@Override
	public int getCount() {
		int size = getList().size();
		// With limitMax 9: 3 images give 4 cells and 9 images give 9; during an upload, 3 images
		// give 3.
		return (size < limitMax && !upload) ? size + 1 : size;
	}

	@Override
	public Object getItem(int position) {
		// The add cell has no item, so it returns null.
		return position < getList().size() ? getList().get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.i6_item_image_upload, null);
		}
		ImageView img = (ImageView) convertView.findViewById(R.id.image_upload_img);
		TextView rate = (TextView) convertView.findViewById(R.id.image_upload_rate);
		if (position == getList().size()) {
			img.setTag(null);
			img.setImageResource(R.drawable.i6_head_add);
			rate.setVisibility(View.GONE);
		} else {
			ImageItem item = getList().get(position);
			BitmapDisplay.getBitmapDisplay(activity).Display(img, item.thumbnailPath, item.imagePath);
			rate.setVisibility(upload ? View.VISIBLE : View.GONE);
			// rate is the item's percentage, shown as for example "45%".
			rate.setText(item.rate + "%");
		}
		return convertView;
	}
}

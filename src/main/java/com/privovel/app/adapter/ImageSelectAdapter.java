/*
 * Backs the picture picker grid. It copies the images of one folder out of the bucket list into
 * its own list and draws thumbnails with their selection state. Clicks change nothing here: they
 * are posted to the handler with the position in arg1. Switching folders takes setNowIndex, then
 * init, then notifyDataSetChanged.
 */
package com.privovel.app.adapter;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.privovel.app.R;
import com.privovel.app.upload.mulimage.BitmapDisplay;
import com.privovel.app.upload.mulimage.ImageBucket;
import com.privovel.app.upload.mulimage.ImageItem;
import com.privovel.app.upload.mulimage.SelectPicActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择图片的网格：显示当前文件夹（nowIndex）的图片；点图片发 ShowPhotoDetail，点勾选框发 ChangeCheckState（arg1=位置）
 */
public class ImageSelectAdapter extends BaseAdapter {
	private final Activity activity;
	private final List<ImageBucket> listBucket;
	private final Handler handler;
	/**
	 * Index of the folder shown; 0 picks the first bucket.
	 */
	private int nowIndex = 0;
	/**
	 * Copy of the current folder's items. getList returns it, so positions in messages refer to
	 * this list.
	 */
	private final List<ImageItem> list = new ArrayList<ImageItem>();

	public ImageSelectAdapter(Activity activity, List<ImageBucket> listBucket, Handler handler) {
		this.activity = activity;
		this.listBucket = listBucket;
		this.handler = handler;
		init();
	}

	/**
	 * Only stores the index; the list changes when init is called.
	 */
	public void setNowIndex(int nowIndex) {
		this.nowIndex = nowIndex;
	}

	/** 按 nowIndex 载入文件夹的图片 */
	public void init() {
		list.clear();
		// An index past the end leaves the grid empty instead of throwing.
		if (nowIndex < listBucket.size()) {
			list.addAll(listBucket.get(nowIndex).imageList);
		}
	}

	public List<ImageItem> getList() {
		return list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.i6_item_image_select, null);
		}
		ImageView img = (ImageView) convertView.findViewById(R.id.image_select_img);
		CheckBox cb = (CheckBox) convertView.findViewById(R.id.image_select_check);
		ImageItem item = list.get(position);
		BitmapDisplay.getBitmapDisplay(activity).Display(img, item.thumbnailPath, item.imagePath);
		// The checkbox is redrawn from the model on each bind, so a tap that toggles it on screen
		// is overwritten on the next bind unless isSelected has been updated.
		cb.setChecked(item.isSelected);
		img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message msg = handler.obtainMessage(SelectPicActivity.ShowPhotoDetail);
				// The position is captured when the row is bound, and recycled rows get new
				// listeners on each bind, so it matches the row shown.
				msg.arg1 = position;
				msg.sendToTarget();
			}
		});
		cb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message msg = handler.obtainMessage(SelectPicActivity.ChangeCheckState);
				msg.arg1 = position;
				msg.sendToTarget();
			}
		});
		return convertView;
	}
}

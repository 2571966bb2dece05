/*
 * Shows the images uploaded for a new topic as square cells, with the side in pixels given by the
 * caller. Each entry of the JSON array is read as a string address and loaded through the avatar
 * loader. The grid follows the shared array once the adapter is notified.
 */
package com.privovel.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONArray;
import com.privovel.app.util.ImageDisplayUtil;

/**
 * 发表话题的图片（已上传图片的地址），每格 imgSize 见方
 */
public class ImageForAddTopicAdapter extends BaseAdapter {
	private final Context context;
	private final JSONArray listImgs;
	private final int imgSize;

	public ImageForAddTopicAdapter(Context context, JSONArray listImgs, int imgSize) {
		this.context = context;
		this.listImgs = listImgs;
		this.imgSize = imgSize;
	}

	@Override
	public int getCount() {
		return listImgs.size();
	}

	@Override
	public Object getItem(int position) {
		return listImgs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView img = (ImageView) convertView;
		if (img == null) {
			img = new ImageView(context);
			// CENTER_CROP fills the square and trims the longer side instead of letterboxing.
			img.setScaleType(ImageView.ScaleType.CENTER_CROP);
			img.setLayoutParams(new AbsListView.LayoutParams(imgSize, imgSize));
		}
		ImageDisplayUtil.getAvatar(context, img, listImgs.getString(position));
		return img;
	}
}

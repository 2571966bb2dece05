/*
 * Lists image folders. Each row shows the bucket's first image as a thumbnail, the folder name,
 * the image count, and a check mark on the one selected row. The selection is an index kept in the
 * adapter; callers set it with setCheckIndex and then notify the adapter to redraw.
 */
package com.privovel.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.privovel.app.R;
import com.privovel.app.upload.mulimage.BitmapDisplay;
import com.privovel.app.upload.mulimage.ImageBucket;

import java.util.List;

public class PhotoFolderSelectAdapter extends BaseAdapter {

	List<ImageBucket> list ;
	Context mContext;
	public PhotoFolderSelectAdapter(Context mContext,List<ImageBucket> list ){
		this.mContext=mContext;
		this.list = list;
	} 
	
	/**
	 * Position of the selected folder; it starts at the first folder.
	 */
	int checkIndex = 0;
	
	public int getCheckIndex() {
		return checkIndex;
	}

	public void setCheckIndex(int checkIndex) {
		this.checkIndex = checkIndex;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder h;
		if (convertView == null) {
			h = new Holder();
			convertView = View.inflate(mContext, R.layout.item_photo_folder, null);
			h.iv = (ImageView)convertView.findViewById(R.id.imgPic);
			h.cb = (CheckBox)convertView.findViewById(R.id.checkBox);
			h.tvName = (TextView)convertView.findViewById(R.id.tvName);
			h.tvNum = (TextView)convertView.findViewById(R.id.tvNum);
			convertView.setTag(h);
		}else{
			h = (Holder) convertView.getTag();
		}
		h.tvNum.setVisibility(View.VISIBLE);
		ImageBucket bucket = list.get(position);
		// Reads the bucket's first image, so a bucket with an empty image list throws here.
		String thumbPath = bucket.imageList.get(0).thumbnailPath;
		String sourcePath = bucket.imageList.get(0).imagePath;
		BitmapDisplay.getBitmapDisplay(mContext).Display(h.iv, thumbPath, sourcePath);
		
		h.tvName.setText(bucket.bucketName);
		h.tvNum.setText(bucket.count+"张");
		// Only the row at checkIndex shows its checkbox, checked; every other row hides it.
		if(checkIndex== position ){
			h.cb.setChecked(true);
			h.cb.setVisibility(View.VISIBLE);
		}else{
			h.cb.setVisibility(View.GONE);
		}
		return convertView;
	}
	public class Holder{
		private ImageView iv;
		private CheckBox cb;
		private TextView tvName;
		private TextView tvNum;
	}
}

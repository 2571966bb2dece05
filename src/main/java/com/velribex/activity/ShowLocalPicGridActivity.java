/*
 * Shows the image files named in the list extra as a three-column grid of thumbnails, titled with
 * the camera name and the date. The adapter reads straight from pictures and decodes a file again
 * each time its cell is bound.
 */
package com.velribex.activity;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.privovel.app.R;
import com.privovel.wsn.smarthome.ui.BaseActivity;

import java.util.ArrayList;

/**
 * The snapshots of one day of one camera in a grid (extras did, list, date, camera_name).
 */
public class ShowLocalPicGridActivity extends BaseActivity {

	private ArrayList<String> pictures;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ipcam_local_pic_grid);
		pictures = (ArrayList<String>) getIntent().getSerializableExtra("list");
		// A missing list gives an empty grid instead of a null list in getCount.
		if (pictures == null) {
			pictures = new ArrayList<String>();
		}
		((TextView) findViewById(R.id.ipcam_pic_title)).setText(getIntent().getStringExtra("camera_name") + " " + getIntent().getStringExtra("date"));
		findViewById(R.id.ipcam_pic_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Each cell is a third of the screen width and 3/4 as tall, a 4:3 shape: a 1080 px screen
		// gives 360×270 cells.
		final int size = getResources().getDisplayMetrics().widthPixels / 3;
		GridView gridView = (GridView) findViewById(R.id.ipcam_pic_grid);
		gridView.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return pictures.size();
			}

			@Override
			public Object getItem(int position) {
				return pictures.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ImageView image = (ImageView) convertView;
				// Recycled cells keep their size and scale type, so only new ones are set up.
				if (image == null) {
					image = new ImageView(ShowLocalPicGridActivity.this);
					image.setLayoutParams(new AbsListView.LayoutParams(size, size * 3 / 4));
					image.setScaleType(ImageView.ScaleType.CENTER_CROP);
				}
				BitmapFactory.Options opts = new BitmapFactory.Options();
				// Decodes at a quarter of the width and height, 1/16 of the pixels, which keeps
				// each thumbnail small in memory.
				opts.inSampleSize = 4;
				// decodeFile yields null for an unreadable file, which leaves the cell empty.
				image.setImageBitmap(BitmapFactory.decodeFile(pictures.get(position), opts));
				return image;
			}
		});
	}
}

/*
 * Each page is a TouchImageView created on demand, loaded from its URL through one shared
 * FinalBitmap, and removed when the pager drops it. The page change listener and the start-up code
 * both go through showIndex to keep the position label current.
 */
package com.privovel.app.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privovel.app.R;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.annotation.view.ViewInject;

import ru.truba.touchgallery.GalleryWidget.GalleryViewPager;
import ru.truba.touchgallery.TouchView.TouchImageView;

/**
 * 网络图片大图浏览：extra urls（图片地址）和 index（起始页），可缩放、左右翻页，点击图片关闭
 */
public class ImageGalleryActivity extends BasicFinalActivity {

	@ViewInject(id = R.id.gallery_pager)
	GalleryViewPager gallery_pager;

	@ViewInject(id = R.id.gallery_index)
	TextView gallery_index;

	private String[] urls;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_gallery);
		urls = getIntent().getStringArrayExtra("urls");
		if (urls == null) {
			// A missing urls extra becomes an empty array, so getCount and showIndex still work
			// with zero pages.
			urls = new String[0];
		}
		final FinalBitmap fb = FinalBitmap.create(this);
		gallery_pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return urls.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the view itself as the page key, so an identity
				// comparison is enough.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				TouchImageView iv = new TouchImageView(ImageGalleryActivity.this);
				iv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
				fb.display(iv, urls[position]);
				container.addView(iv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				return iv;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}

			@Override
			public void setPrimaryItem(ViewGroup container, int position, Object object) {
				super.setPrimaryItem(container, position, object);
				// The cast holds because instantiateItem returns nothing but TouchImageView
				// instances.
				gallery_pager.mCurrentView = (TouchImageView) object;
			}
		});
		gallery_pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndex(position);
			}
		});
		int index = getIntent().getIntExtra("index", 0);
		// Out-of-range start positions fall back to the first page; e.g. index 5 with three URLs
		// shows page 0, labelled 1/3.
		if (index < 0 || index >= urls.length) {
			index = 0;
		}
		gallery_pager.setCurrentItem(index);
		// Called directly because onPageSelected does not fire when the requested page is already
		// current, as page 0 is at start.
		showIndex(index);
	}

	private void showIndex(int position) {
		// The label is 1-based: position 2 of 5 URLs shows 3/5. With no URLs it is empty.
		gallery_index.setText(urls.length == 0 ? "" : (position + 1) + "/" + urls.length);
	}
}

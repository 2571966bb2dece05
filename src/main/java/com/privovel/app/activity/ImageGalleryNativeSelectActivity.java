/*
 * Shows a swipeable full-screen gallery of ImageItems passed in the bundle ("list", "index",
 * "limitMax"), where the user checks or unchecks each image. The selection lives in the static
 * Bimp store, and the confirm label and enabled state are built from Bimp.size(). Camera items are
 * added and removed through Bimp.add/remove, while other items go straight into
 * Bimp.getListSelect(). The pager's item-change listener keeps the position counter and checkbox
 * in step with the current page. Back and the return button report 1121, confirm reports
 * RESULT_OK, and tapping an image closes without setting a result.
 */
package com.privovel.app.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privovel.app.R;
import com.privovel.app.SubBasicActivity;
import com.privovel.app.adapter.NativeSelectPagerAdapter;
import com.privovel.app.upload.mulimage.Bimp;
import com.privovel.app.upload.mulimage.ImageItem;
import com.privovel.app.util.AccountUtil;
import com.privovel.app.view.dialog.DialogView;

import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

import ru.truba.touchgallery.GalleryWidget.GalleryViewPager;
import ru.truba.touchgallery.TouchView.TouchImageView;

public class ImageGalleryNativeSelectActivity extends SubBasicActivity{

	private GalleryViewPager mViewPager;
	
	Button btnConfirm;
	LinearLayout layReturn;
	@ViewInject(id = R.id.cbSelect)
	CheckBox cbSelect;
	@ViewInject(id = R.id.galleryImgBar)
	TextView galleryImgBar;
	
	/**
	 * Upper bound on the number of selected images, read from the "limitMax" extra.
	 */
	int limitMax;
	TouchImageView currentTouchImageView;
	
	@Override
	public void onBackPressed() {
		// 1121 is also what the return button sends, so the caller sees the same code for both
		// ways of leaving without confirming.
		setResult(1121);
		finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		// The custom title feature has to be requested before setContentView, and its layout is
		// set with setFeatureInt afterwards.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_imageview_nativeselect_gallery);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.element_mul_photo_upload_title);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //强制为竖屏
		
		LinearLayout layTitle = (LinearLayout) findViewById(R.id.layTitle);
		layTitle.setBackgroundColor(AccountUtil.getUser().getMenuColorBG());
		Bundle bundle = getIntent().getExtras();
		// Selection changes are written to the isSelected flag of these list items, and the
		// checkbox reads that flag on every page change.
		final List<ImageItem> items = (List<ImageItem>) bundle.getSerializable("list");
		final int index = bundle.getInt("index");
		limitMax = bundle.getInt("limitMax");
		final int totalSize = items.size();
		//标题文字
		((TextView) findViewById(R.id.tvTitle)).setText("图片查看");
		
		NativeSelectPagerAdapter pagerAdapter = new NativeSelectPagerAdapter(ImageGalleryNativeSelectActivity.this, items);
		pagerAdapter.setOnItemChangeListener(new NativeSelectPagerAdapter.OnItemChangeListener(){
			@Override
			public void onItemChange(int currentPosition, TouchImageView imageView) {
				currentTouchImageView = imageView;
				// The position is zero-based, so the first of 5 images shows "1/5".
				galleryImgBar.setText(currentPosition+1 + "/" + totalSize);
				cbSelect.setChecked(items.get(currentPosition).isSelected);
			}
			
		});
		
		layReturn = (LinearLayout) findViewById(R.id.layReturn);
		layReturn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setResult(1121);
				finish();
			}
		});
		btnConfirm = (Button)findViewById(R.id.btnConfirm);
		btnConfirm.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				setResult(RESULT_OK);
				finish();
			}
		});
		
		mViewPager = (GalleryViewPager) findViewById(R.id.viewer);
		mViewPager.setOffscreenPageLimit(3);
		mViewPager.setAdapter(pagerAdapter);
		mViewPager.setCurrentItem(index);
		
		// The label also counts selections made before this screen opened, and confirm stays
		// disabled while Bimp is empty.
		btnConfirm.setText("确定(" + Bimp.size() + "/" + limitMax + ")");
		btnConfirm.setEnabled(Bimp.size()>0?true:false);
		
		pagerAdapter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		//选择图片
		cbSelect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int position = mViewPager.getCurrentItem();
				ImageItem item = items.get(position);
				
				// Below the limit, a tap toggles the item. At or above it, a tap can only
				// deselect. For example, with limitMax 9 and 9 selected, tapping an unselected
				// image only shows the toast, while tapping a selected one removes it and leaves
				// 8.
				if(item.isCamara){//照相机
					if(Bimp.size() < limitMax){
						item.isSelected = !item.isSelected;
						if(item.isSelected){
							Bimp.add(item);
						}else if(!item.isSelected){
							Bimp.remove(item);
						}
					}else if(Bimp.size() >= limitMax){
						if(item.isSelected){
							item.isSelected = !item.isSelected;
							Bimp.remove(item);
						}else{
							DialogView.toastShow(getApplicationContext(), "所选图片不能超过" + limitMax + "张");
						}
					}
				}else{
					//选中
					if(Bimp.size() < limitMax){
						item.isSelected = !item.isSelected;
						if(item.isSelected){
							Bimp.getListSelect().add(item);
						}else if(!item.isSelected){
							Bimp.getListSelect().remove(item);
						}
					}else if(Bimp.size() >= limitMax){
						if(item.isSelected){
							item.isSelected = !item.isSelected;
							Bimp.getListSelect().remove(item);
						}else{
							DialogView.toastShow(getApplicationContext(), "所选图片不能超过" + limitMax + "张");
						}
					}
				}
				// The click has already flipped the checkbox, so it is reset from the item's flag.
				// This unchecks it again when the limit blocked the selection.
				cbSelect.setChecked(item.isSelected);
				btnConfirm.setText("确定(" + Bimp.size() + "/" + limitMax + ")");
				btnConfirm.setEnabled(Bimp.size()>0?true:false);
			}
		});
	}
}

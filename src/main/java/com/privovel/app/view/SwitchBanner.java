/*
 * Shows a list of BannerParam images one at a time in an ImageSwitcher, with a row of dot
 * indicators, an optional caption, swipe and tap handling, and optional timed auto-advance.
 * addPictures appends an entry and its dot. Swipes, rightToLeft and setCurrentItem move
 * pictureIndex, then renderCurrentImg loads that image, sizes the container and sets the caption.
 * The swipe paths also call changeDot to move the highlight. arrayPictures, pictureIndex and the
 * children of layCircles are shared by all of these and are expected to stay in the same order,
 * one dot per entry.
 */
package com.privovel.app.view;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.alibaba.fastjson.JSONObject;
import com.privovel.app.R;
import com.privovel.app.activity.webview.WebViewActivity;
import com.privovel.app.model.BannerParam;
import com.privovel.app.util.ButtonIcoUtil;
import com.privovel.app.util.DensityUtil;
import com.privovel.app.util.ImageDisplayUtil;
import com.privovel.app.util.ImageGalleryUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;

public class SwitchBanner implements ViewSwitcher.ViewFactory , View.OnTouchListener{

	/**
	 * Entries in display order; pictureIndex indexes into this list and into the dot at the same
	 * position in layCircles.
	 */
	List<BannerParam> arrayPictures = new ArrayList<BannerParam>();  //所有的图片地址

	OnPageSwicherListener onPageChangeListener = null;

	Activity activity;

	private float touchDownX;

	private float touchDownY;

	private float touchUpX;

	private float touchUpY;

	private ImageSwitcher imageSwicher;
	
	/**
	 * Container around the switcher; setHeight writes its layout height.
	 */
	RelativeLayout findViewById;
	
	TextView tvBanner; 		//图片上的文本
	
	/**
	 * The given view must contain imageSwitcher_banner, imageSwitcher_relativeLayout, layCircles
	 * and tvBanner. The factory is set before any image is shown so the switcher can build its
	 * ImageView children, and touches on the switcher go to onTouch.
	 */
	public SwitchBanner(Activity activity , View view) {

		this.activity = activity;
		this.view = view;
		imageSwicher = (ImageSwitcher) view.findViewById(R.id.imageSwitcher_banner);
		findViewById = (RelativeLayout) view.findViewById(R.id.imageSwitcher_relativeLayout);
		imageSwicher.setFactory(this);
		imageSwicher.setOnTouchListener(this);
		// layCircles is declared further down but must be assigned here, before
		// setLayCirclesGravity and checkLayCircle use it.
		layCircles = (LinearLayout) view.findViewById(R.id.layCircles);
		tvBanner = (TextView) view.findViewById(R.id.tvBanner);
		setLayCirclesGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
		checkLayCircle();
	}

	/**
	 * @Title: addPictures
	 * @Description: 添加一个连接到Banner中
	 * @param bannerParam
	 * @return void
	 */
	public void addPictures(BannerParam bannerParam){
		// Each entry gets an 8dp dot with 4dp side margins, added at the same position as the
		// entry in arrayPictures.
		arrayPictures.add(bannerParam);
		ImageView imgDot = new ImageView(activity);
		LinearLayout.LayoutParams linerLayoutParames = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		linerLayoutParames.width = DensityUtil.dip2px(activity, 8);
		linerLayoutParames.height = DensityUtil.dip2px(activity, 8);
		linerLayoutParames.gravity = Gravity.CENTER_VERTICAL|Gravity.CENTER_HORIZONTAL;
		linerLayoutParames.setMargins(DensityUtil.dip2px(activity, 4), 0, DensityUtil.dip2px(activity, 4), 0);
		imgDot.setPadding(0, 0, 0, 0);
		imgDot.setLayoutParams(linerLayoutParames);
		imgDot.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		layCircles.addView(imgDot);
		// Only the first entry is rendered at once and gets the highlighted dot; later entries
		// wait for navigation, so adding pictures does not change the current image.
		if(arrayPictures.size()==1){
			pictureIndex = 0;
			renderCurrentImg();
			imgDot.setBackgroundResource(R.drawable.dot_f55925_bg);
		}else{
			imgDot.setBackgroundResource(R.drawable.dot_fff_bg);
		}
		// Re-checked after every add so the dot row appears once there are two or more entries.
		checkLayCircle();
	}

	/**
	 * <p>Title: changeDot</p>
	 * <p>Description:当滑动到下一图片时，小点换位置 </p> 
	 */
	private void changeDot() {
		// Walks the dots by position, so dot i must belong to entry i; the dot at pictureIndex
		// gets the highlight and all others the plain background.
		for(int i=0; i < layCircles.getChildCount() ; i++){
			if(pictureIndex!=i){
				layCircles.getChildAt(i).setBackgroundResource(R.drawable.dot_fff_bg);
			}else{
				layCircles.getChildAt(i).setBackgroundResource(R.drawable.dot_f55925_bg);
			}
		}
	}
	
	/**
	 * <p>Title: checkLayCircle</p>
	 * <p>Description: 当图片个数变化时，保证小点容器layCircles与图片个数同步</p> 
	 */
	public void checkLayCircle(){
		// Hidden only for exactly one entry, where a single dot carries no information; with zero
		// or several entries the row is visible.
		if(arrayPictures.size()==1){
			layCircles.setVisibility(View.GONE);
		}else{
			layCircles.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * @Title: clearPictures
	 * @Description: 清除连接
	 * @return void
	 */
	public void clearPictures(){
		// Unlike removeAllPictures, the dot views are left in layCircles.
		pictureIndex  = 0;
		arrayPictures.clear();
	}

	/**
	 * Returns the live list itself; entries added through it get no dot.
	 */
	public List<BannerParam> getArrayPictures() {
		return arrayPictures;
	}

	// 定时器
	Timer timer;

	TimerTask task;
	
	// 自动滚屏延时
	private int autoScrollDelay = 5000;

	public int getAutoScrollDelay() {
		return autoScrollDelay;
	}

	public void setAutoScrollDelay(int autoScrollDelay) {
		this.autoScrollDelay = autoScrollDelay;
	}
	
	/**
	 * When positive it overrides every height passed to setHeight, including the one computed in
	 * renderCurrentImg.
	 */
	private int configHeight = 0;

	public int getConfigHeight() {
		return configHeight;
	}

	/**
	 * @Title: setConfigHeight
	 * @Description: 设置图片高度
	 * @param configHeight
	 * @return void
	 */
	public void setConfigHeight(int configHeight) {
		this.configHeight = configHeight;
		setHeight(configHeight);
	}

	/**
	 * @Title: getCurrentBannerParam
	 * @Description: 获取当前index连接
	 * @return BannerParam
	 */
	public BannerParam getCurrentBannerParam(int index){
		// An out-of-range index or other failure is logged and gives null instead of throwing;
		// renderCurrentImg checks for that null.
		BannerParam bannerParam = null;
		try {
			bannerParam = arrayPictures.get(index);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bannerParam;
	}
	
	/**
	 * @Title: getCurrentItem
	 * @return int
	 */
	public int getCurrentItem(){
		return pictureIndex;
	}

	/**
	 * @Title: setCurrentItem
	 * @param index
	 * @return void
	 */
	public void setCurrentItem(int index){
		// Renders and notifies the listener only; dot colours change through changeDot in the
		// swipe paths, not here.
		pictureIndex = index;
		renderCurrentImg();
		if(onPageChangeListener != null){
			onPageChangeListener.onPageSelected(pictureIndex);
		}
	}
	
	/**
	 * Shared cursor for rendering, dots, swipes and the timer; reset to 0 whenever the list is
	 * cleared.
	 */
	private int pictureIndex = 0;	//图片自己维护一个 cur

	/**
	 * @Title: getHeight
	 * @Description: 获取banner高度
	 * @return int
	 */
	public int getHeight(){
		// Height of the switcher view itself, which is 0 until it has been laid out.
		return imageSwicher.getHeight();
	}
	
	
	/**
	 * @Title: setHeight
	 * @Description: 设置banner高度
	 * @param height
	 * @return void
	 */
	void setHeight(int height){
		// Writes the height into the container's existing LayoutParams, with configHeight winning
		// when positive. Example: configHeight 400 and height 270 give 400; configHeight 0 gives
		// 270.
		ViewGroup.LayoutParams layoutParams = findViewById.getLayoutParams();
		layoutParams.height = (configHeight>0 ? configHeight:height) ;
	}
	
	/**
	 * @Title: getMulImageUrl
	 * @Description: 获取一个以|分隔的图片Url字符串
	 * @return String
	 */
	public String getMulImageUrl(){
		// Joins every image URL with "|" in list order and no trailing separator; entries a, b, c
		// give "a|b|c".
		StringBuilder stringBuilder = new StringBuilder();
		int size = arrayPictures.size();
		for (int i = 0; i < size; i++) {
			BannerParam  bannerParam = arrayPictures.get(i);
			stringBuilder.append(bannerParam.getImgUrl());
			if(i!=size-1){
				stringBuilder.append("|");
			}
		}
		return stringBuilder.toString();
	}
	
	@Override
	public View makeView() {
		// Called by the ImageSwitcher for each child it needs; every child fills the switcher and
		// stretches its image with FIT_XY.
		ImageView view = new ImageView(activity);
		view.setScaleType(ImageView.ScaleType.FIT_XY);
		view.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT));
		return view;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Returning true on down is what keeps MOVE and UP events of this gesture coming here.
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			this.touchDownX = event.getX();
			this.touchDownY = event.getY();
			return true;
		}else if(event.getAction() == MotionEvent.ACTION_MOVE){
			touchUpX = event.getX();
			touchUpY = event.getY();
			//横向移动超过阈值时，屏蔽掉父容器事件，独自消化
			if(Math.abs(touchDownX - touchUpX) > 10){
				view.getParent().requestDisallowInterceptTouchEvent(true);
			}
		}else if(event.getAction() == MotionEvent.ACTION_UP){
			this.touchUpX = event.getX();
			this.touchUpY = event.getY();
			// Distances are pixels from the down point: more than 100 to the right shows the
			// previous picture, more than 100 to the left the next, and under 50 on both axes
			// counts as a tap. Example with 3 pictures at index 0: a right swipe wraps to index 2.
			if((touchUpX-touchDownX) > 100){//右滑动
				if(pictureIndex == 0){
					pictureIndex = arrayPictures.size()-1;
				}else{
					pictureIndex = pictureIndex - 1;
				}
				// The platform slide animations bring the new image in from the left; both
				// animations must be set before renderCurrentImg for the switch to use them.
				Animation mImageSwitchAnimInRight = AnimationUtils.loadAnimation(activity,
						android.R.anim.slide_in_left);
				this.imageSwicher.setInAnimation(mImageSwitchAnimInRight);
				Animation mImageSwitchAnimOutRight = AnimationUtils.loadAnimation(activity,
						android.R.anim.slide_out_right);
				this.imageSwicher.setOutAnimation(mImageSwitchAnimOutRight);
				renderCurrentImg();
				if(onPageChangeListener != null){
					onPageChangeListener.onPageSelected(pictureIndex);
				}
				changeDot();
				return true;
			}else if((touchDownX-touchUpX) > 100){
				rightToLeft();
				return true;
			}else if(Math.abs(touchDownX-touchUpX) < 50 && Math.abs(touchDownY-touchUpY) < 50){
				if(onPageChangeListener != null){
					onPageChangeListener.onPageClick(pictureIndex);
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * @Title: removeAllPictures
	 * @Description: remove所有图片
	 * @return void
	 */
	public void removeAllPictures() {
		// Dots, entries and cursor are cleared together so later addPictures calls keep one dot
		// per entry.
		layCircles.removeAllViews();
		arrayPictures.clear();
		pictureIndex = 0;
	}

	/**
	 * 切换图片
	 * @Title: renderCurrentImg
	 * @Description: 切换图片
	 * @return void
	 */
	public void renderCurrentImg() {
		//正常加载Img
		if(arrayPictures.size()==0 || arrayPictures.size() <= pictureIndex){
			// Nothing is shown for an empty list or a cursor at or past its end; the current
			// image, height and caption stay as they were.
			return;
		}
		
		// Target height starts as a quarter of the first value from getDeviceInfo, and that same
		// value caps the requested width.
		float[] deviceInfo = DensityUtil.getDeviceInfo(activity);
		int imgHeight = (int) (deviceInfo[0] * 0.25);
		// The s-1.0+ and c-1.0+ forms are both brought to 1.0+ before matching, so the size
		// segment is rebuilt the same way for either.
		String picurl = arrayPictures.get(pictureIndex).getImgUrl().replace("/s-1.0+", "/1.0+").replace("/c-1.0+", "/1.0+");
		Matcher matcher = ImageDisplayUtil.pt.matcher(picurl);
		int size = 0;
		// On a match, groups 1 and 2 are read as image width and height; the requested width is
		// the smaller of that width and the device value, the height the smaller of the quarter
		// value and the image height. Example: device value 1080 and image 750 by 300 give width
		// 750 and height 270, and the matched text becomes "/s-1.0+750-270+.".
		if(matcher.find()){
			int imgWidth = Integer.parseInt(matcher.group(1));
			int matchheight = Integer.parseInt(matcher.group(2));
			size = deviceInfo[0] > imgWidth ? imgWidth : (int)deviceInfo[0];
			if(imgHeight > matchheight){
				imgHeight = matchheight;
			}
			String m = matcher.group();
			picurl = picurl.replace(m, "/s-1.0+" + size + "-" + imgHeight + "+.");
		}
		// The container is sized before the image loads; without a match the height is the quarter
		// value, unless configHeight is set.
		setHeight(imgHeight);
		ButtonIcoUtil.displayImg(0,imageSwicher, picurl, activity.getApplicationContext());
		
		//含有文本时，显示文本
		BannerParam currentBannerParam = getCurrentBannerParam(pictureIndex);
		if(currentBannerParam==null){
			tvBanner.setVisibility(View.GONE);
		}else{
			String title = currentBannerParam.getTitle();
			if(title == null){title = "";}
			if(title.trim().length() == 0){
				tvBanner.setVisibility(View.GONE);
			}else{
				tvBanner.setVisibility(View.VISIBLE);
				tvBanner.setText(title);
			}
		}
	}
	
	/**
	 * @Title: rightToLeft
	 * @Description: 右到左滑动，显示下一张
	 * @return void
	 */
	public void rightToLeft() {
		// Wraps from the last entry back to 0, e.g. with 3 entries index 2 goes to 0. The timer
		// also calls this, always through runOnUiThread.
		if (pictureIndex == arrayPictures.size() - 1) {
			pictureIndex = 0;
		} else {
			pictureIndex = pictureIndex + 1;
		}
		// The app's own animations slide the old image out to the left and the new one in from the
		// right, the mirror of the right-swipe case.
		Animation mImageSwitchAnimOutLeft = AnimationUtils.loadAnimation(
				activity, R.anim.slide_out_left);
		this.imageSwicher.setOutAnimation(mImageSwitchAnimOutLeft);

		Animation mImageSwitchAnimInRight = AnimationUtils.loadAnimation(
				activity, R.anim.slide_in_right);
		this.imageSwicher.setInAnimation(mImageSwitchAnimInRight);
		renderCurrentImg();
		if(onPageChangeListener != null){
			onPageChangeListener.onPageSelected(pictureIndex);
		}
		changeDot();
	}

	/**
	 * @Title: setAutoScroll
	 * @Description: 自动滚屏
	 * @param isAutoScroll
	 * @return void
	 */
	public void setAutoScroll(boolean isAutoScroll) {
		// With at most one entry any running timer is stopped and none is started, whatever the
		// flag says.
		if (arrayPictures.size() <= 1) {
			if (timer != null) {
				timer.cancel();
				task = null;
				timer = null;
			}
		} else {
			if (isAutoScroll) {
				// An earlier timer is cancelled first, so repeated calls never leave two timers
				// advancing the banner.
				if (timer != null) {
					timer.cancel();
					task = null;
					timer = null;
				}
				timer = new Timer();
				task = new TimerTask()
				{
					@Override
					public void run()
					{
						// TimerTask runs on the Timer's background thread, so the view change is
						// posted to the UI thread.
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								rightToLeft();
							}
						});
					}
				};
				// The first advance comes after one delay, then one every delay; with the default
				// 5000 that is at 5s, 10s, 15s.
				timer.schedule(task, getAutoScrollDelay(), getAutoScrollDelay());
			} else {
				if (timer != null) {
					timer.cancel();
					task = null;
					timer = null;
				}
			}
		}
	}
	
	/**
	 * Dot container; its children are the ImageViews created by addPictures, one per entry.
	 */
	private LinearLayout layCircles = null;
	
	
	/**
	 * <p>Title: setLayCirclesGravity</p>
	 * <p>Description:circleLinerLayoutParames.gravity </p> 
	 * @param gravity
	 */
	public void setLayCirclesGravity(int gravity){
		layCircles.setGravity(gravity);
	}

	/**
	 * 图片点击
	 *
	 */
	public class OnPageSwicherListener{
		
		/**
		 * 显示第N张图片时
		 * @param index
		 */
		void onPageSelected(int index){
		};
		
		/**
		 * Default tap handling, reading this banner's list and activity as a non-static inner
		 * class. An entry whose param equals "X" in any case is ignored. An image entry opens a
		 * gallery of all URLs from getMulImageUrl, starting at the tapped index. Any other entry
		 * opens WebViewActivity with param as url and swipeclose set. A null entry or param
		 * throws, and the exception is only logged.
		 */
		void onPageClick(int index){
			try {
				BannerParam currentBannerParam = getCurrentBannerParam(index);
				if(currentBannerParam.getParam().equalsIgnoreCase("X")){
					return;
				}
				if (currentBannerParam.isImgUrl()) {
					String urls = getMulImageUrl();
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("urls", urls);
					jsonObject.put("index", index);
					ImageGalleryUtil.imageGallery(jsonObject.toJSONString(),activity);
				}else{
					Intent it1 = new Intent(activity, WebViewActivity.class);
					it1.putExtra("url",currentBannerParam.getParam());
					it1.putExtra("swipeclose", true);
					activity.startActivity(it1);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	}
	
	/**
	 * Replaces any earlier listener; with null, selection callbacks stop and taps are no longer
	 * consumed.
	 */
	public void setOnPageSwicherListener(OnPageSwicherListener onPageSwicherListener){
		this.onPageChangeListener = onPageSwicherListener;
	}

	/**
	 * Root passed to the constructor; setVisibility looks the container up through it again.
	 */
	View view;

	/**
	 * @Title: setVisibility
	 * @Description: 设置显示还是不显示
	 * @param visibility
	 * @return void
	 */
	public void setVisibility(int visibility){
		view.findViewById(R.id.imageSwitcher_relativeLayout).setVisibility(visibility);
	}
}

/*
 * Attaches a left SlidingMenu holding the client-service layout and toggles it once right after
 * setup, which flips its initial state. setCurrentWebView routes the given web view's touches
 * through a GestureDetector built on MyGestureDetector, which is given this object as its
 * ISwipeActivity. Of the two swipe callbacks, only swipe2Left acts, and it toggles the menu.
 */
package com.privovel.app.view;

import android.app.Activity;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.privovel.app.R;
import com.privovel.app.interfaces.ISwipeActivity;
import com.privovel.app.listener.MyGestureDetector;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

/**
 * 客户服务主界面左侧滑动控制
 */
public class Dashboard_clientService implements ISwipeActivity {

	/**
	 * 左侧侧滑菜单中的网页
	 */
	WebView_CustomView leftWebView;
	/**
	 * 侧滑菜单
	 */
	public SlidingMenu slidingMenu;

	/**
	 * Static, so every instance shares the detector and touch listener, and the most recent
	 * setCurrentWebView call replaces them for all instances.
	 */
	private static GestureDetector gestureDetector;

	private static View.OnTouchListener gestureListener;

	Activity activity;

	@SuppressWarnings("deprecation")
	public Dashboard_clientService(final Activity activity) {
		this.activity = activity;

		// configure the SlidingMenu
		slidingMenu = new SlidingMenu(activity);
		slidingMenu.setMode(SlidingMenu.LEFT);
		slidingMenu.setTouchModeAbove(0);
		slidingMenu.setShadowWidthRes(R.dimen.shadow_width);
		slidingMenu.setShadowDrawable(R.drawable.shadow);
		slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		slidingMenu.setFadeDegree(0.35f);
		slidingMenu.attachToActivity(activity, 0);
		slidingMenu.setMenu(R.layout.layout_client_service_left);

		// Toggling here, after setMenu and attachToActivity, flips the menu's state as soon as it
		// is built.
		toggle();

		SlidingMenu.OnOpenListener myOpenListener = new SlidingMenu.OnOpenListener() {

			@Override
			public void onOpen() {
			}
		};

		slidingMenu.setOnOpenListener(myOpenListener);

	}

	public WebView_CustomView getCurrentWebView() {
		return leftWebView;
	}

	public void setCurrentWebView(WebView_CustomView customView) {
		this.leftWebView = customView;
		// The detector reports gestures back to this object, so swipe handling only begins once a
		// web view has been set.
		gestureDetector = new GestureDetector(activity,
				new MyGestureDetector(this));
		gestureListener = new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The detector's result decides whether the web view's touch counts as consumed.
				return gestureDetector.onTouchEvent(event);
			}
		};

		// The given web view must not be null, because the touch listener is set on it directly.
		leftWebView.setOnTouchListener(gestureListener);
	}

	public boolean isLeftShowing() {
		return slidingMenu.isMenuShowing();
	}

	/**
	 * 切换左边的菜单
	 */
	@Override
	public void swipe2Left() {
		slidingMenu.toggle();
	}

	@Override
	public void swipe2Right() {
	}

	public void toggle() {

		slidingMenu.toggle();

	}
}

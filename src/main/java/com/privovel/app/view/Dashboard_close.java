/*
 * Uses a SlidingMenu with two empty menus purely as a swipe-to-close gesture: opening either menu
 * finishes the activity. Swipes are only picked up near the screen edge, and setEnabled turns the
 * gesture on or off.
 */
package com.privovel.app.view;

import android.app.Activity;

import com.privovel.app.R;
import com.privovel.app.util.DensityUtil;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

/**
 * 界面左侧边栏左滑关闭界面
 */
public class Dashboard_close {

	/**
	 * 侧滑菜单
	 */
	protected SlidingMenu slidingMenu;

	@SuppressWarnings("deprecation")
	public Dashboard_close(final Activity activity) {
		// configure the SlidingMenu
		slidingMenu = new SlidingMenu(activity);
		slidingMenu.setMode(SlidingMenu.LEFT);
		int totalWidth = (int) DensityUtil.getDeviceInfo(activity)[0];
		// Both values come from the device width; for example, a width of 1080 gives a behind
		// offset of 864 and an edge threshold of 54 pixels.
		slidingMenu.setBehindOffset((int) Math.round(totalWidth * 0.8));
		slidingMenu.setFadeDegree(0.35f);
		slidingMenu.setTouchmodeMarginThreshold((int) Math
				.round(totalWidth * 0.05));
		slidingMenu.setTouchModeAbove(0);
		slidingMenu.setShadowDrawable(R.drawable.shadow);
		slidingMenu.setShadowWidthRes(R.dimen.shadow_width);
		slidingMenu.attachToActivity(activity, 0);
		slidingMenu.setMenu(R.layout.activity_empty);
		slidingMenu.setSecondaryMenu(R.layout.activity_empty);
		// The same listener is used for both menus, so a swipe from either side closes the
		// activity.
		SlidingMenu.OnOpenListener myOpenListener = new SlidingMenu.OnOpenListener() {

			@Override
			public void onOpen() {
				activity.finish();
			}
		};
		slidingMenu.setSecondaryOnOpenListner(myOpenListener);
		slidingMenu.setOnOpenListener(myOpenListener);

	}

	/**
	 * Disabling sets TOUCHMODE_NONE so that no swipe can finish the activity; enabling restores
	 * the mode set in the constructor.
	 */
	public void setEnabled(boolean status) {
		if (status)
			slidingMenu.setTouchModeAbove(0);
		else
			slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
	}

	public void toggle(boolean b) {
		slidingMenu.toggle(b);
	}
}

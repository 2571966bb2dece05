/*
 * Lazily builds the shared item lists for input panels. getPanelMap gives three items with ids 0
 * to 2, and getPanelMapOfClient gives one picture item with id 0. Each icon is looked up by
 * drawable name. The lists are static, so every caller sees any item added.
 */
package com.privovel.app.help;

import android.graphics.drawable.Drawable;

import com.privovel.app.PrivovelApp;
import com.privovel.app.model.PanelItem;

import java.util.ArrayList;
import java.util.List;

public class PanelHelp {

	public static List<PanelItem> mPanelLists = new ArrayList<PanelItem>();

	public static List<PanelItem> mPanelClientLists = new ArrayList<PanelItem>();

	public static List<PanelItem> getPanelMap() {
		// Any content counts as built, so if addPanelAdd runs first, the three default items are
		// never added.
		if (mPanelLists.size() != 0) {
			return mPanelLists;
		}
		String[] mPanelNames = new String[] { "图片", "名片", "位置" };
		String[] mPanels = new String[] { "app_panel_pic_icon", "app_panel_friendcard_icon", "app_panel_location_icon" };
		int[] ids = new int[] { 0, 1, 2 };
		for (int i = 0; i < ids.length; i++) {
			PanelItem pi = new PanelItem();
			pi.setId(ids[i]);
			pi.setName(mPanelNames[i]);
			// getIdentifier returns 0 for an unknown name, and getDrawable throws for that id.
			Drawable drawable = PrivovelApp.getInstance().getResources().getDrawable(PrivovelApp.getInstance().getResources().getIdentifier(mPanels[i], "drawable", PrivovelApp.getInstance().getPackageName()));
			pi.setIcon(drawable);
			mPanelLists.add(pi);
		}
		return mPanelLists;
	}

	/**
	 * Appends an item with id -1, no name and the add icon; repeats are not prevented, so each
	 * call adds another.
	 */
	public static void addPanelAdd() {
		PanelItem pi = new PanelItem();
		pi.setId(-1);
		Drawable drawable = PrivovelApp.getInstance().getResources().getDrawable(PrivovelApp.getInstance().getResources().getIdentifier("app_panel_add_icon", "drawable", PrivovelApp.getInstance().getPackageName()));
		pi.setIcon(drawable);
		mPanelLists.add(pi);
	}

	public static List<PanelItem> getPanelMapOfClient() {
		if (mPanelClientLists.size() != 0) {
			return mPanelClientLists;
		}
		String[] mPanelNames = new String[] { "图片" };
		String[] mPanels = new String[] { "app_panel_pic_icon" };
		int[] ids = new int[] { 0 };
		for (int i = 0; i < ids.length; i++) {
			PanelItem pi = new PanelItem();
			pi.setId(ids[i]);
			pi.setName(mPanelNames[i]);
			Drawable drawable = PrivovelApp.getInstance().getResources().getDrawable(PrivovelApp.getInstance().getResources().getIdentifier(mPanels[i], "drawable", PrivovelApp.getInstance().getPackageName()));
			pi.setIcon(drawable);
			mPanelClientLists.add(pi);
		}
		return mPanelClientLists;
	}

}

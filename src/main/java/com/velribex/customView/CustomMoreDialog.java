/*
 * Turns each string into a dialog item whose title is that text and whose other two fields are
 * null. It then wraps the caller's listener so that a tap reports the tapped item's id and its
 * title string instead of the parent's item data.
 */
package com.velribex.customView;

import android.app.Activity;
import android.view.View;

import com.privovel.app.help.CustomButtonStyle;
import com.privovel.app.help.CustomMoreDialogItemData;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's drop-down more menu (com.privovel.app.view.CustomMoreDialog) built from plain item texts,
 * answering with the index and text of the item tapped.
 */
public class CustomMoreDialog extends com.privovel.app.view.CustomMoreDialog {

	public final static int MODE_DEFAULT = MODE_RIGHT_TOP;

	public CustomMoreDialog(Activity activity, View parentView, int mode, String[] items, final MoreDialogItemOnClick listener, boolean cancelable) {
		super(activity, parentView, mode, new CustomButtonStyle(), toItems(items), new com.privovel.app.view.CustomMoreDialog.MoreDialogItemOnClick() {
			@Override
			public void onClick(com.privovel.app.view.CustomMoreDialog dialog, View view, int id, CustomMoreDialogItemData data) {
				// The cast relies on the dialog handed back being this object.
				listener.onClick((CustomMoreDialog) dialog, view, id, data.getTitle());
			}
		});
	}

	/**
	 * Static because it runs as an argument to super, before the instance exists; a null items
	 * array throws NullPointerException here.
	 */
	private static List<CustomMoreDialogItemData> toItems(String[] items) {
		List<CustomMoreDialogItemData> list = new ArrayList<CustomMoreDialogItemData>();
		for (String item : items) {
			list.add(new CustomMoreDialogItemData(item, null, null));
		}
		return list;
	}

	public interface MoreDialogItemOnClick {
		public void onClick(CustomMoreDialog dialog, View view, int id, String str);
	}
}

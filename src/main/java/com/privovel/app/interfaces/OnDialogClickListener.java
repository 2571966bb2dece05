/*
 * A concrete base class rather than an interface, so subclasses override only the callbacks they
 * need; outside clicks do nothing by default.
 */
package com.privovel.app.interfaces;

import android.app.Dialog;
import android.view.View;

/**
 * 对话框按钮点击；确定和取消默认关闭对话框，按需覆盖
 */
public class OnDialogClickListener {
	public void onConfirmClick(Dialog dg, View v, String editStr) {
		dg.dismiss();
	}

	public void onCancelClick(Dialog dg, View v, String editStr) {
		dg.dismiss();
	}

	public void onClickOutSide(Dialog dg) {
	}
}

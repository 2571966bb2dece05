package com.privovel.app.interfaces;

import android.app.Dialog;
import android.view.View;

/**
 * 对话框按钮点击；默认什么也不做，按需覆盖
 */
public class OnDialogClickListener {
	public void onConfirmClick(Dialog dg, View v, String editStr) {
	}

	public void onCancelClick(Dialog dg, View v, String editStr) {
	}

	public void onClickOutSide(Dialog dg) {
	}
}

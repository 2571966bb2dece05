/*
 * Base activity that the smart-home screens build on. It attaches the slide-to-close helper on
 * creation when sortSlide is set, creates a single toast helper on first use and reuses it, offers
 * a simple one-button dialog and back handlers, and hides the soft keyboard on destroy.
 */
package com.privovel.wsn.smarthome.ui;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.WindowManager;

import com.privovel.app.view.Dashboard_close;
import com.zxfe.smarthome.common.Toastor;

/**
 * activity 基类
 */
public class BaseActivity extends FragmentActivity {
	private Toastor toastor;
	
	/**是否启动侧滑*/
	private boolean sortSlide=true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(sortSlide){
			new Dashboard_close(this);
		}
	}
	
	public void showSimpleMyDialog(String title, String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title).setMessage(msg).setPositiveButton("确定", null).create()
				.show();
	}
	
	public void ReturnOnClick(View v) {
		this.finish();
	}
	
	public void BackTo(View view) {
		this.finish();
	}
	
	/**
	 * 获取toast信息提示器
	 */
	public Toastor getToastor() {
		// Created once on first request and reused afterwards, so toasts from the same screen
		// share one Toastor.
		if(toastor == null) {
			toastor = new Toastor(this);
		}
		return toastor;
	}

	public boolean isSortSlide() {
		return sortSlide;
	}

	public void setSortSlide(boolean sortSlide) {
		this.sortSlide = sortSlide;
	}
	
	@Override
	protected void onDestroy() {
		hideSoftKeyboard();
		super.onDestroy();
	}
	
	/**
	 * 隐藏软键盘
	 */
	protected void hideSoftKeyboard() {
		// A failure to change the input mode is only printed, so onDestroy always continues.
		try {
			this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);	
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

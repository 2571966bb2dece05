/*
 * getActivity returns this, letting subclass code pass itself where a plain Activity is wanted.
 */
package com.privovel.app.activity;

import android.app.Activity;
import net.tsz.afinal.FinalActivity;

/**
 * 所有页面的基类：setContentView 时注入 @ViewInject 字段（afinal FinalActivity）
 */
public class BasicFinalActivity extends FinalActivity {

	public Activity getActivity() {
		return this;
	}
}

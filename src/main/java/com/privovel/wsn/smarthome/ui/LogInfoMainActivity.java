/*
 * Hosts two log fragments, current home and related home, in a ViewPager whose pages are kept in
 * step with a RadioGroup tab bar in both directions. It holds a LogSerchInfoObj set to log code
 * "LOG_HOME_ALL", exposed through a getter and setter. The search button sends this filter to
 * LogSearchActivity. When a new filter returns, or a new intent arrives, every BaseLogInfoFragment
 * in the pager adapter is reset.
 */
package com.privovel.wsn.smarthome.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.privovel.app.R;
import com.privovel.app.adapter.HomePagerAdapter;
import com.privovel.wsn.smarthome.fragment.BaseLogInfoFragment;
import com.privovel.wsn.smarthome.fragment.CurrentHomeLogFragment;
import com.privovel.wsn.smarthome.fragment.RelationHomeLogFragment;
import com.privovel.wsn.smarthome.obj.LogSerchInfoObj;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LogInfoMainActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
	private RadioGroup mainTabRadioGroup;
	private ViewPager mainViewPager;
	private HomePagerAdapter homeAdapter;
	/**
	 * Replaced by the search result in onActivityResult and readable by other code through
	 * getLogSerchInfoObj.
	 */
	private LogSerchInfoObj logSerchInfoObj;
	
	/**
	 * Must match the code checked in onActivityResult so only search results trigger the reset.
	 */
	private static final int LOG_SEARCH_REQUEST_CODE = 555;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_log_info_main);
		initResourcesView();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == LOG_SEARCH_REQUEST_CODE && resultCode== Activity.RESULT_OK && null != data){
			Serializable extra = data.getSerializableExtra("loadLoghoder");
			if(null != extra && extra instanceof LogSerchInfoObj){
				this.logSerchInfoObj  = (LogSerchInfoObj) extra;
				// Each page that is a BaseLogInfoFragment is reset; other fragment types are
				// skipped.
				int count = homeAdapter.getCount();
				for (int i = 0; i < count; i++) {
					Fragment fragment = homeAdapter.getItem(i);
					if(null != fragment && fragment instanceof BaseLogInfoFragment){
						((BaseLogInfoFragment) fragment).reset();
					}
				}
			}
		}
	}
	

	public void initResourcesView() {
		logSerchInfoObj = new LogSerchInfoObj();
		logSerchInfoObj.setLogCode("LOG_HOME_ALL");
		
		TextView title = (TextView) findViewById(R.id.title_set);
		title.setText("全局日志查看");

		mainTabRadioGroup = (RadioGroup) findViewById(R.id.log_tab_radio_group);
		mainViewPager = (ViewPager) findViewById(R.id.log_main_viewpager);
		
		Button backButton = (Button)findViewById(R.id.title_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LogInfoMainActivity.this.finish();
			} 
		});
		// homeAdapter is created here during onCreate; onActivityResult and onNewIntent depend on
		// it being set.
		initViewPager();
		Button btSearchBack = (Button) findViewById(R.id.title_right);
		btSearchBack.setBackgroundDrawable(null);
		Drawable drawableLeft = getResources().getDrawable(R.drawable.home_search);
		drawableLeft.setBounds(0, 0, drawableLeft.getIntrinsicWidth(),
				drawableLeft.getIntrinsicHeight());
		btSearchBack.setCompoundDrawables(null, null, drawableLeft, null);
		btSearchBack.setVisibility(View.VISIBLE);
		btSearchBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(LogInfoMainActivity.this, LogSearchActivity.class);
				intent.putExtra("loadLoghoder", logSerchInfoObj);
				LogInfoMainActivity.this.startActivityForResult(intent, LOG_SEARCH_REQUEST_CODE);
			}
		});
	}

	public void initViewPager() {
		List<Fragment> fragmentsList = new ArrayList<Fragment>();
		
		Fragment currentHomeLogFragment = new CurrentHomeLogFragment();
		Fragment relationLogFragment = new RelationHomeLogFragment();
		// Insertion order fixes the page positions: 0 is the current home and 1 the related home,
		// matching the radio mapping below.
		fragmentsList.add(currentHomeLogFragment);
		fragmentsList.add(relationLogFragment);
		
		homeAdapter = new HomePagerAdapter(getSupportFragmentManager(),fragmentsList);
		mainViewPager.setAdapter(homeAdapter);
		
		mainViewPager.setCurrentItem(0);
		mainViewPager.setOnPageChangeListener(new ViewPagerChangeListner());
		
		mainTabRadioGroup.setOnCheckedChangeListener(this);
	}

	public class ViewPagerChangeListner implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageSelected(int position) {
			// Maps the pager's current item to its radio button; positions other than 0 and 1
			// change nothing.
			int pos = mainViewPager.getCurrentItem();
			switch (pos) {
			case 0:
				mainTabRadioGroup.check(R.id.radio_current_home);
				break;
			case 1:
				mainTabRadioGroup.check(R.id.radio_relation_home);
				break;
			}
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stores the new intent so later getIntent calls see it, then resets each log fragment.
		this.setIntent(intent);
		for (int i = 0; i < homeAdapter.getCount(); i++) {
			Fragment fragment = homeAdapter.getItem(i);
			if (fragment instanceof BaseLogInfoFragment) {
				BaseLogInfoFragment baseFragment = (BaseLogInfoFragment) fragment;
				baseFragment.reset();
			}
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// An unknown checked id falls back to page 0.
		int pos = 0;
		switch (checkedId) {
		case R.id.radio_current_home:
			pos = 0;
			break;
		case R.id.radio_relation_home:
			pos = 1;
			break;
		}
		// Skipping an unchanged page stops the round trip: checking a radio moves the pager, which
		// selects the page, which checks the same radio again.
		if (mainViewPager.getCurrentItem() != pos) {
			mainViewPager.setCurrentItem(pos);
		}
	}
	
	public LogSerchInfoObj getLogSerchInfoObj() {
		return logSerchInfoObj;
	}

	public void setLogSerchInfoObj(LogSerchInfoObj logSerchInfoObj) {
		this.logSerchInfoObj = logSerchInfoObj;
	}
	
}

/*
 * Attaches a SlidingMenu whose secondary menu is the dash_for_webview layout, and fills it with
 * one row per SystemMenu parsed from AppUpdateUtil's action JSON. Clicking a row sends that menu
 * to a DashboardClickActionHandler as a message. Open and close events report the panel state back
 * to the activity, which must be a WebViewActivity for opening and implement IWebView for closing.
 * Any exception while reading or parsing the actions is swallowed, so the rows are simply not
 * built.
 */
package com.privovel.app.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.privovel.app.R;
import com.privovel.app.activity.TableMainActivity;
import com.privovel.app.activity.webview.WebViewActivity;
import com.privovel.app.handler.DashboardClickActionHandler;
import com.privovel.app.interfaces.IWebView;
import com.privovel.app.model.SystemMenu;
import com.privovel.app.util.AppUpdateUtil;
import com.privovel.app.util.ButtonIcoUtil;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.List;

public class DashForWebView {

	LinearLayout layDashButtons;

	protected SlidingMenu slidingMenu;
	Activity activity;

	public DashForWebView(final Activity activity) {
		this.activity = activity;

		slidingMenu = new SlidingMenu(activity);
		// 菜单在右侧
		slidingMenu.setMode(1);
		Display display = activity.getWindowManager().getDefaultDisplay();
		int totalWidth = display.getWidth();
		// The behind offset is the part of the content left showing; on a 1080px-wide display,
		// round(1080 * 0.45) = 486 pixels stay visible.
		slidingMenu.setBehindOffset((int) Math.round(totalWidth * 0.45));
		slidingMenu.setFadeDegree(0.35f);
		slidingMenu.setTouchModeAbove(0);
		slidingMenu.setShadowDrawable(R.drawable.shadow_reverse);
		slidingMenu.setShadowWidthRes(R.dimen.SmallPadding);
		slidingMenu.attachToActivity(activity, 0);
		slidingMenu.setMenu(R.layout.activity_empty);
		slidingMenu.setSecondaryMenu(R.layout.dash_for_webview);

		// Looked up through the activity, so this depends on setSecondaryMenu having already put
		// the menu layout into the activity's view tree.
		Button btnQuit = ((Button) activity.findViewById(R.id.btnQuit));
		btnQuit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, TableMainActivity.class);
				// CLEAR_TOP returns to an existing TableMainActivity and removes the activities
				// above it.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				activity.startActivity(intent);
			}
		});

		try {
			// The JSON array is serialized and parsed again to turn it into a typed list of
			// SystemMenu.
			JSONArray js = AppUpdateUtil.getInfo().getMyAction();
			@SuppressWarnings("unchecked")
			List<SystemMenu> list = JSONObject.parseArray(js.toJSONString(),
					SystemMenu.class);

			initDash(list);
		} catch (Exception e) {

		}

		SlidingMenu.OnOpenListener myOpenListener = new SlidingMenu.OnOpenListener() {

			@Override
			public void onOpen() {
				((WebViewActivity) activity).setDashCloseState(false);
			}
		};
		slidingMenu.setSecondaryOnOpenListner(myOpenListener);
		// The same listener is registered for both menus, so opening either one reports the panel
		// as not closed.
		slidingMenu.setOnOpenListener(myOpenListener);

		slidingMenu.setOnCloseListener(new SlidingMenu.OnCloseListener() {

			@Override
			public void onClose() {
				((IWebView) activity).setDashCloseState(true);
			}
		});

	}

	private void doMenuAction(final SystemMenu actionMenu) {
		// A new handler is created for each click; the message carries the menu as its object, and
		// sendToTarget hands it to that handler.
		Message msg = new DashboardClickActionHandler(activity, null)
				.obtainMessage(0, actionMenu);
		msg.sendToTarget();
	}

	/**
	 * 根据菜单列表生成侧边栏按钮
	 */
	private void initDash(List<SystemMenu> list) {

		layDashButtons = (LinearLayout) activity
				.findViewById(R.id.layDashButtons);
		for (final SystemMenu systemMenu : list) {

			View itemView = LayoutInflater.from(activity).inflate(
					R.layout.item_dashboard_menu_warp_page_button, null);
			TextView tvName = (TextView) itemView.findViewById(R.id.tvName);
			ImageView imgIcon = (ImageView) itemView.findViewById(R.id.imgIcon);
			// The extra image in each row is hidden for every entry.
			itemView.findViewById(R.id.imageView1).setVisibility(View.GONE);

			tvName.setText(systemMenu.getTitle());

			ButtonIcoUtil.displayImg(0,
					imgIcon, systemMenu.getImg(),
					activity.getApplicationContext());

			itemView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					doMenuAction(systemMenu);
				}
			});

			// A 1px grey divider follows each row, including the last one.
			View dividerView = new View(activity);
			LinearLayout.LayoutParams dvp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 1);
			dividerView.setLayoutParams(dvp);
			dividerView.setBackgroundColor(activity.getResources().getColor(
					R.color.grey_2));

			layDashButtons.addView(itemView);
			layDashButtons.addView(dividerView);
		}

	}

	/**
	 * Enabling restores the touch mode set in the constructor; disabling stops swipes from opening
	 * the panel.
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

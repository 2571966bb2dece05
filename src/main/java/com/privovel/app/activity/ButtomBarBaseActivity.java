/*
 * Builds the activity's bottom toolbar from a JSON string prefixed with CUSTOMBAR, and gives the
 * IBaseActivity web-view methods empty defaults. createBottomBar reads the bar style, then turns
 * each button entry into a SystemMenu record in the list field and a Button child of the bar, both
 * added in the same loop order. Each Button's tag starts with that loop index. Plain clicks send
 * the index to a DashboardClickActionHandler, while buttons with sub-buttons open a
 * CustomMoreDialog built from the matching list entry. The list order, the bar's child order and
 * the tag prefixes must stay aligned for clicks to reach the right entry.
 */
package com.privovel.app.activity;

import android.app.Activity;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.privovel.app.R;
import com.privovel.app.handler.DashboardClickActionHandler;
import com.privovel.app.help.CustomButtonStyle;
import com.privovel.app.help.CustomMoreDialogItemData;
import com.privovel.app.interfaces.IBaseActivity;
import com.privovel.app.model.SystemMenu;
import com.privovel.app.util.ButtonIcoUtil;
import com.privovel.app.util.DensityUtil;
import com.privovel.app.view.CustomMoreDialog;
import com.privovel.app.view.WebView_CustomView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ButtomBarBaseActivity extends BasicFinalActivity implements
		IBaseActivity {

	public WebView_CustomView getCurrentWebView() throws Exception {
		return null;
	}

	public Activity getActivity() {
		return this;
	}

	public void reloadCurrentWebView() {
		
	}
	
	/**
	 * Looks the bar up by id on every call, so the content view must contain webview_bottomBar
	 * before any bar method runs.
	 */
	protected LinearLayout getBottombar() {
		return (LinearLayout) this.findViewById(R.id.webview_bottomBar);
	}
	
	/**
	 * The index is a position among the bar's children, which matches the button's tag prefix and
	 * its position in list.
	 */
	public View getButton(int index) {
		return getBottombar().getChildAt(index);
	}

	
	
	/**
	 * Entries run parallel to the bar's buttons. The list is refilled on each createBottomBar call
	 * and read by index in the sub-button click listener.
	 */
	List<SystemMenu> list;

	/**
	 * 创建底部工具栏，数据形如： CUSTOMBAR{"style":{"style"
	 * :"dark","bgCorlor":"#006400",
	 * "downCorlor":"#9acd32","text_color":"#ff0000",
	 * "position":"left|top"}, "buttons" :[ { "action":"openUrl",
	 * "param"
	 * :"http://www.baidu.com/?id=1","weight":3.0,"img":"http://127.0.0.1
	 * :81/static/images/bg_lan.png","title":"按钮1",
	 * "active":true,"textSize":12},{"title"
	 * :"按钮2","weight":1.0,"textSize":25},{"title":"按钮3","weight":1.0},]}
	 * CUSTOMBAR前缀表示标注符 hover默认是true
	 * weight默认是1
	 */
	public void createBottomBar(String bottomBarJsonString) {
		getBottombar().removeAllViews(); // 清除原底部工具栏

		// 默认按钮均分
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.MATCH_PARENT, 16F);
		// The weight set here replaces the 16F passed to the constructor, so unweighted buttons
		// share space equally. This one lp object is used by every button until an entry sets
		// weight.
		lp.weight = 1;
		lp.leftMargin = 1;

		CustomButtonStyle webView_BottomBarStyle = null;
		int btn_items = 0;

		// 去掉前缀字符 CUSTOMBAR
		JSONObject bottomBar = JSONObject.parseObject(bottomBarJsonString
				.replaceFirst("CUSTOMBAR", ""));
		// 1.设置底部工具栏的Style
		if (bottomBar.containsKey("style")) {
			JSONObject jb = bottomBar.getJSONObject("style");
			// 如果json设置了样式则直接创建开启样式
			webView_BottomBarStyle = new CustomButtonStyle(jb);
		} else {
			// 默认是dark样式
			webView_BottomBarStyle = CustomButtonStyle.getDark();
		}
		// The bar background always comes from the bar-level style, even when buttons have their
		// own style.
		getBottombar().setBackgroundColor(webView_BottomBarStyle.getBar_bgCorlor());

		// 2.设置底部工具栏的Buttons
		if (bottomBar.containsKey("buttons")) {
			final JSONArray buttons = bottomBar.getJSONArray("buttons");
			// An existing list is cleared rather than replaced, so the field keeps the same object
			// across rebuilds.
			if (list == null)
				list = new ArrayList<SystemMenu>();
			else
				list.clear();

			final DashboardClickActionHandler btnlistHandler = new DashboardClickActionHandler(
					ButtomBarBaseActivity.this, list);
			View.OnClickListener clickListener = new View.OnClickListener() {

				public void onClick(View view) {
					String tag = (String) view.getTag();
					// Tags look like "2_true" or "2_false", so only buttons whose hover is not
					// false switch the disabled "selected" state to themselves.
					if (tag.indexOf("true") > -1) {
						// 将其它按钮恢复为可点击
						for (int i = 0; i < getBottombar()
								.getChildCount(); i++) {
							getBottombar().getChildAt(i).setEnabled(true);
						}
						// 当前按钮设为选中（禁用）
						view.setEnabled(false);
					}

					Message msg = new Message();
					// The number before the underscore is the button's loop index. The handler
					// gets it as msg.obj and uses it to pick the entry in list.
					int i = Integer.parseInt(tag.split("_")[0]);
					msg.obj = i;
					btnlistHandler.sendMessage(msg);

				}
			};
			// If there is no buttons key, btn_items stays 0, and so does an empty array, and the
			// bar is hidden at the end.
			btn_items = buttons.size();
			for (int i = 0; i < btn_items; i++) {
				JSONObject jb = buttons.getJSONObject(i);
				// 2.1.创建按钮
				SystemMenu btn = new SystemMenu();
				if (jb.containsKey("action"))
					btn.setAction(jb.getString("action"));
				if (jb.containsKey("param"))
					btn.setParam(jb.getString("param"));
				if (jb.containsKey("img"))
					btn.setImg(jb.getString("img"));
				if (jb.containsKey("title"))
					btn.setTitle(jb.getString("title"));
				if (jb.containsKey("subBtns")) {
					btn.setSubBtns(jb.getJSONArray("subBtns"));
					// Having subBtns overrides any action given in the entry, which routes this
					// button to the sub-button dialog listener below.
					btn.setAction("buttomBarOpenSubBtns");
				}
				list.add(btn);

				// 1.创建按钮
				Button imgbtn = new Button(ButtomBarBaseActivity.this);
				if (jb.containsKey("textSize")) {
					imgbtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
							jb.getInteger("textSize"));
				} else {
					imgbtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
				}

				CustomButtonStyle buttonStyle = null;
				// 1.1设置按钮背景
				if (jb.containsKey("style")) {
					buttonStyle = new CustomButtonStyle(
							jb.getJSONObject("style"));
				} else {
					// Buttons without their own style share the bar's style object and its state
					// drawable source.
					buttonStyle = webView_BottomBarStyle;
				}
				imgbtn.setBackgroundDrawable(buttonStyle
						.getStateDrawable());
				imgbtn.setTextColor(buttonStyle.getText_color());

				// 1.2.设置是否激活
				if (jb.containsKey("active") && jb.getBoolean("active")) {
					// An active button starts disabled, the same state the click listener uses to
					// mark the selected button.
					imgbtn.setEnabled(false);
				}

				// 1.3.设置文字标题
				imgbtn.setText(btn.getTitle());

				// 1.4.设置是否有选中状态
				if (jb.containsKey("hover")) {
					imgbtn.setTag(i + "_" + jb.getBoolean("hover"));
				} else {
					// 默认是true
					imgbtn.setTag(i + "_true");
				}

				// 1.5设置父容器中的比重
				if (jb.containsKey("weight")) {
					// Width 0 with the given weight lets the weight alone set the width. This new
					// lp is then reused by later entries that have no weight, so they take this
					// weight too.
					lp = new LinearLayout.LayoutParams(0,
							LinearLayout.LayoutParams.MATCH_PARENT,
							jb.getFloatValue("weight"));
				}
				// 1.6设置左边距
				LinearLayout.LayoutParams btnLp = lp;
				if (jb.containsKey("leftMargin")) {
					// A button without "weight" gets its own copy of lp, so this margin stays
					// off the earlier buttons that share lp.
					if (!jb.containsKey("weight"))
						btnLp = new LinearLayout.LayoutParams(lp.width, lp.height, lp.weight);
					btnLp.leftMargin = jb.getIntValue("leftMargin");
				}
				imgbtn.setLayoutParams(btnLp);

				// 1.7.设置按钮的布局范围|文字布局
				if (jb.containsKey("gravity")) {
					String gravity = jb.getString("gravity");
					if (gravity != null && !gravity.isEmpty()) {
						String[] gps = gravity.split("\\|");

						// The matching tokens are combined, so "left|top" ends up as LEFT|TOP.
						int g = 0;
						for (String s : gps) {
							// 水平居左
							if ("left".equals(s)) {
								g |= Gravity.LEFT;
							}
							// 水平居右
							if ("right".equals(s)) {
								g |= Gravity.RIGHT;
							}
							// 居中
							if ("center".equals(s)) {
								g |= Gravity.CENTER;
							}
							// 水平居中
							if ("center_horizontal".equals(s)) {
								g |= Gravity.CENTER_HORIZONTAL;
							}
							// 垂直居中
							if ("center_vertical".equals(s)) {
								g |= Gravity.CENTER_VERTICAL;
							}
							// 居上
							if ("top".equals(s)) {
								g |= Gravity.TOP;
							}
							// 居底
							if ("bottom".equals(s)) {
								g |= Gravity.BOTTOM;
							}

						}
						// If no token matched, g stays 0 and the button keeps its default gravity.
						if (g != 0) {
							imgbtn.setGravity(g);
						}
					}
				}
				// 1.8设置单行显示
				imgbtn.setSingleLine();
				if (jb.containsKey("drawablePadding")) {
					// drawablePadding is given in dip and turned into pixels for the current
					// screen density.
					imgbtn.setCompoundDrawablePadding(DensityUtil.dip2px(
							this, jb.getIntValue("drawablePadding")));
				}

				// 2.设置单击事件
				if (btn.getAction().equals("buttomBarOpenSubBtns")) {
					final CustomButtonStyle style = buttonStyle;
					imgbtn.setOnClickListener(new View.OnClickListener() {

						public void onClick(View view) {

							// The same tag index picks this button's SystemMenu, whose subBtns
							// array becomes one dialog item per sub-button, each carrying only its
							// action and param. Unlike the plain listener, this click does not
							// change any button's enabled state.
							int i = Integer.parseInt(((String) view
									.getTag()).split("_")[0]);
							JSONArray btns = list.get(i).getSubBtns();
							List<CustomMoreDialogItemData> moreItemList = new ArrayList<CustomMoreDialogItemData>();
							for (Iterator iterator = btns.iterator(); iterator
									.hasNext();) {
								JSONObject nb = (JSONObject) iterator.next();
								SystemMenu nmenu = new SystemMenu();
								nmenu.setAction(nb.getString("action"));
								nmenu.setParam(nb.getString("param"));

								CustomMoreDialogItemData more = new CustomMoreDialogItemData(
										nb.getString("title"),
										null, nmenu);
								moreItemList.add(more);
							}

							CustomMoreDialog md = new CustomMoreDialog(
									getActivity(), view,
									3, style,
									moreItemList,
									new CustomMoreDialog.MoreDialogItemOnClick() {
										public void onClick(
												CustomMoreDialog dialog,
												View view, int position,
												CustomMoreDialogItemData item) {
											// Sub-button actions run and the dialog closes only
											// while the activity is not finishing.
											if (!getActivity()
													.isFinishing()) {
												btnlistHandler.doByAction(
														ButtomBarBaseActivity.this,
														item.getSystemMenu());
												dialog.cancel();
											}
										}
									});
							md.show();
						}
					});

				} else {
					imgbtn.setOnClickListener(clickListener);
				}

				String imgurl = btn.getImg();
				// 3.加载icon
				if (imgurl != null && imgurl.length() > 0)
					ButtonIcoUtil.displayImg(buttonStyle.getPosition(),imgbtn, imgurl, this);
				getBottombar().addView(imgbtn);
			}

		}

		if (btn_items == 0) {
			// A bar with no buttons is hidden, not left as an empty strip.
			getBottombar().setVisibility(View.GONE);
		} else {
			getBottombar().setVisibility(View.VISIBLE);
		}
	}
}

/*
 * Builds and drives a custom top menu bar, found by the customMenuBar id under a given root view
 * or else in the activity. initCustomMenuBar parses a JSON description into CustomMenuJson with
 * fastjson, creates one button per entry and wires each click to customMenuButtonOnClick. A click
 * either dispatches the button's own action and param at once or, for list buttons, opens a
 * dropdown whose items dispatch their own action and param. Every dispatch goes through
 * handlerClickAction as a message to a new DashboardClickActionHandler. changeMenuButton and
 * getButton work on buttons that initCustomMenuBar has already added.
 */
package com.privovel.app.util;

import android.app.Activity;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.privovel.app.R;
import com.privovel.app.handler.DashboardClickActionHandler;
import com.privovel.app.help.CustomButtonStyle;
import com.privovel.app.help.CustomMoreDialogItemData;
import com.privovel.app.interfaces.ICustomMenuButton;
import com.privovel.app.model.CustomMenuJson;
import com.privovel.app.model.SystemMenu;
import com.privovel.app.view.CustomMenuBar;
import com.privovel.app.view.CustomMenuButton;
import com.privovel.app.view.CustomMenuImageButton;
import com.privovel.app.view.CustomMoreDialog;

import java.util.ArrayList;
import java.util.List;

public class CustomMenuUtil {
	/**
	 * Fallback description, used when the given JSON is empty or fails to parse. It yields a
	 * single enabled, left-aligned button whose action is openFun with param finish.
	 */
	static String DefaultJson = "{buttons:[{id:1,img:'glyphicons_224_chevron_left', title:'未知错误',action:'openFun',param:'finish', type:'normal',algin:'left',enable:true}]}";
	
	public static void changeMenuButton(final Activity activity,View rootView,int id,String title,String img,String rightImg){
		final CustomMenuBar mCustomMenuBar;
		if(rootView!=null){
			mCustomMenuBar = (CustomMenuBar) rootView.findViewById(R.id.customMenuBar);
		}else{
			mCustomMenuBar = (CustomMenuBar) activity.findViewById(R.id.customMenuBar);
		}
		mCustomMenuBar.changeMenuButton(id,title,img,rightImg);
	}

	public static void customMenuButtonOnClick(final Activity activity ,	View rootView,final ICustomMenuButton  mCustomMenuButton,final CustomMenuJson.MenuButtonParam mMenuButtonParam){
		// Any type other than "list" is treated as a direct action; only "list" opens a dropdown.
		if(!mMenuButtonParam.getType().equals("list")){
			SystemMenu menu  = new SystemMenu();
			menu.setAction(mMenuButtonParam.getAction());
			menu.setParam(mMenuButtonParam.getParam());
			handlerClickAction(activity, menu);
		}else{
			final List<CustomMenuJson.ListItem> itemData = mMenuButtonParam.getItemData();
			List<CustomMoreDialogItemData> items = new ArrayList<CustomMoreDialogItemData>();
			for(CustomMenuJson.ListItem i : itemData){
				// Dialog items are built in the same order as itemData, so the index passed back
				// on click picks the matching ListItem.
				CustomMoreDialogItemData d = new CustomMoreDialogItemData(i.getTitle(),i.getImg(),null);
				items.add(d);
			}
			// 1: left aligned, 2: right aligned
			CustomMoreDialog dialog = new CustomMoreDialog(
					activity,(View) mCustomMenuButton,mMenuButtonParam.getAlgin().equals("left")?1:2,new CustomButtonStyle(),items, new CustomMoreDialog.MoreDialogItemOnClick() {
						
						@Override
						public void onClick(CustomMoreDialog dialog, View v, int index,
								CustomMoreDialogItemData item) {
							// The dialog is cancelled before dispatching, so it is closed whatever
							// the action does next.
							dialog.cancel();
							CustomMenuJson.ListItem listItem = itemData.get(index);
							SystemMenu menu  = new SystemMenu();
							menu.setAction(listItem.getAction());
							menu.setParam(listItem.getParam());
							handlerClickAction(activity, menu);
						}
					});
		 dialog.show();
		}	
	}
	
	public  static ICustomMenuButton getButton(Activity activity,View rootView,String tag){
		CustomMenuBar mCustomMenuBar;
		if(rootView!=null){
			mCustomMenuBar = (CustomMenuBar) rootView.findViewById(R.id.customMenuBar);
		}else{
			mCustomMenuBar = (CustomMenuBar) activity.findViewById(R.id.customMenuBar);
		}
		return mCustomMenuBar.getMenuButton(tag);
	}
	
	private static void handlerClickAction(Activity activity,SystemMenu menu){
    	// Sends message code 0 with the SystemMenu as its obj. A fresh handler is created for each
    	// click, with the activity and a null second argument.
    	new DashboardClickActionHandler(activity,null).obtainMessage(0, menu).sendToTarget();
	}

	public static void initCustomMenuBar(final Activity activity,final  View rootView,String json) {
		// A null activity, or a root with no menu bar, leaves everything untouched.
		if (activity != null) {
			CustomMenuJson customMenuJson;
			CustomMenuBar mCustomMenuBar ;
			if(rootView!=null){
				mCustomMenuBar = (CustomMenuBar) rootView.findViewById(R.id.customMenuBar);
			}else{
				mCustomMenuBar = (CustomMenuBar) activity.findViewById(R.id.customMenuBar);
			}
			if(mCustomMenuBar!=null){
				if(json==null||json.length()==0){
					json = DefaultJson;
				}
				// Only the first occurrence of the CUSTOMTOPBAR marker is removed, so
				// "CUSTOMTOPBAR{buttons:[...]}" parses as plain JSON.
				json = json.replaceFirst("CUSTOMTOPBAR", "");
				try {
				    customMenuJson = JSONObject.parseObject(json,CustomMenuJson.class);
				} catch (Exception e) {
					// A malformed description falls back to the default instead of leaving the bar
					// empty.
					customMenuJson = JSONObject.parseObject(DefaultJson,CustomMenuJson.class);
				}
				// A missing or empty buttons array clears the bar instead of initialising it.
				if(customMenuJson.getButtons()==null||customMenuJson.getButtons().size()==0){
					mCustomMenuBar.clear();
				}else{
					mCustomMenuBar.init(customMenuJson);
					List<CustomMenuJson.MenuButtonParam> buttons = customMenuJson.getButtons();
					if (buttons != null) {
						for (final CustomMenuJson.MenuButtonParam b : buttons) {
							final ICustomMenuButton mCustomMenuButton;
							// A non-empty title gives a text button; a null or empty title gives
							// an image-only button.
							if (b.getTitle() != null && b.getTitle().length() != 0) {
								mCustomMenuButton = new CustomMenuButton(activity.getApplicationContext());
							} else {
								mCustomMenuButton = new CustomMenuImageButton(activity.getApplicationContext());
							}
							
							mCustomMenuButton.setViewStyle(customMenuJson.getStyle());
							mCustomMenuButton.setTag(b.getId());
							mCustomMenuButton.setStyle(b.getType());
							mCustomMenuButton.setContent(b.getTitle(),b.getImg(),b.getRightImg());
							mCustomMenuButton.setEnabled(b.isEnable());
							// The final copy, together with the final loop variable b, lets the
							// listener capture this button and its own parameters rather than
							// those of a later iteration.
							final ICustomMenuButton button = mCustomMenuButton;
							mCustomMenuButton.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									customMenuButtonOnClick(activity,  rootView,  button,  b);
								}
							});
							mCustomMenuBar.addCustomMenuButton(b.getAlgin(), mCustomMenuButton);
						}
					}
				}
			}
		}
	}

}

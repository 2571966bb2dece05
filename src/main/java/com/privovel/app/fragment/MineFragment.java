/*
 * Shows the signed-in user's profile header and a tabbed menu list built from the system menu
 * data. initData loads the tabs on a background thread into the static topTabs map, keyed "tab_0",
 * "tab_1" and so on. It then posts afterGetMenuDate to the handler, which rebuilds the tab buttons
 * and fills currentTabDataList for the selected tab. The list adapter is created once and later
 * only refreshed. init must run after onCreateView has inflated the view; if it is called earlier,
 * it only sets doInit, and onCreateView runs it later.
 */
package com.privovel.app.fragment;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.privovel.app.PrivovelApp;
import com.privovel.app.R;
import com.privovel.app.activity.SystemMenuGridActivity;
import com.privovel.app.activity.SystemMenuListActivity;
import com.privovel.app.activity.TableMainActivity;
import com.privovel.app.activity.contact.ContactInfoActivity;
import com.privovel.app.activity.javascriptinterface.LocalStorageDBHelp;
import com.privovel.app.adapter.MineMenuAdapter;
import com.privovel.app.handler.DashboardClickActionHandler;
import com.privovel.app.interfaces.ItableFragment;
import com.privovel.app.model.SystemMenu;
import com.privovel.app.model.SystemTabMenu;
import com.privovel.app.model.User;
import com.privovel.app.model.help.SystemMenuHelp;
import com.privovel.app.util.AccountUtil;
import com.privovel.app.util.AppUpdateUtil;
import com.privovel.app.util.ImageDisplayUtil;
import com.privovel.app.util.SystemUtil;
import com.privovel.app.util.UuidUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MineFragment extends Fragment implements ItableFragment{
	/**
	 * Message code that the background loader in initData sends to make the handler rebuild the
	 * tabs and list.
	 */
	static final int afterGetMenuDate=1;
	ListView listView1;
    LayoutInflater inflater;
	View view;
	ImageView imgHead;
	TextView tvName,tvSignature,tvNumber;
	LinearLayout layUserDetail,layContent;
	LinearLayout tab_LinearLayout;
	MineMenuAdapter adapter;
	/**
	 * Static, so every instance of this fragment shares it. Keys must run without gaps from
	 * "tab_0" because the handler looks tabs up by index, not by iterating the map.
	 */
	static Map<String, SystemTabMenu> topTabs = new HashMap<String, SystemTabMenu>();
	/**
	 * Static index of the selected tab; the handler resets it to 0 on each reload.
	 */
	static int currentBtnIndex=0;
	/**
	 * The adapter is given this same list object, so it is cleared and refilled in place and never
	 * replaced.
	 */
	List<SystemMenu> currentTabDataList=new ArrayList<SystemMenu>();
	/**
	 * Set by init so that onCreateView can finish initialisation if init ran before the view
	 * existed.
	 */
	boolean doInit=false;
	
	 private Handler handler = new Handler() {
       
   	 @Override  
   	 public void handleMessage(Message msg) {    
   		 final FragmentActivity act = getActivity();
         // Skip all UI work if the fragment has been detached or its activity is finishing while
         // the loader thread ran.
         if (act == null || act.isFinishing()) return;
   		 switch (msg.what) {  			
   			case afterGetMenuDate: 
   				currentBtnIndex =0;
   				if(tab_LinearLayout==null){
   					break;
   				}else{
   					
   					SystemTabMenu currentSystemTabMenu = topTabs.get("tab_"+currentBtnIndex);
   					// Guarantees tab_0 exists even when the server returned no tabs, so there is
   					// always somewhere to put the fallback button.
   					if (currentSystemTabMenu == null) {
   						currentSystemTabMenu = new SystemTabMenu();
   						currentSystemTabMenu.setTitle("");
   						if(!topTabs.containsKey("tab_"+currentBtnIndex)){
   							topTabs.put("tab_"+currentBtnIndex, currentSystemTabMenu);
   						}
   					}
   					List<SystemMenu> currentButtonList = currentSystemTabMenu.getBtns();
   					// An empty first tab gets a single button with action "openFun" and param
   					// "loadToolMenu", so the user can trigger a reload instead of seeing a blank
   					// list.
   					if (currentButtonList.size() == 0) {
   						SystemMenu refreshBtn = new SystemMenu();
   						refreshBtn.setMid(UuidUtil.getUUID());
   						refreshBtn.setTitle("重新加载");
   						refreshBtn.setImg("b_glyphicons_081_refresh");
   						refreshBtn.setAction("openFun");
   						refreshBtn.setParam("loadToolMenu");
   						refreshBtn.setMt(true);
   						currentButtonList.add(refreshBtn);
   					}
   					
   					
   					// Buttons are rebuilt from scratch on every reload so that stale tabs from an
   					// earlier load do not remain.
   					tab_LinearLayout.removeAllViews();
   					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
   							0, LinearLayout.LayoutParams.FILL_PARENT);
   					params.weight = 1;
   					Resources resources = act.getApplicationContext().getResources();
   					final Drawable main_tab_on = resources
   							.getDrawable(R.drawable.main_tab_on);
   					final Drawable main_tab_off = resources
   							.getDrawable(R.drawable.main_tab_off);
					int color = resources
							.getColor(R.color.btns_tab_gray_box_r3);
   					View.OnClickListener tabClickListener = new View.OnClickListener() {
   						@Override
   						public void onClick(View v) {
   							Button curTab = (Button) v;
   							// Works out the tapped tab's index by matching button text and turns
   							// every other tab off. If two tabs share a title, the last match wins
   							// and the earlier one is also turned off.
   							int btnCount = tab_LinearLayout.getChildCount();
   							int index = 0;
   							for (int j = 0; j < btnCount; j++) {
   								Button button = (Button) tab_LinearLayout
   										.getChildAt(j);
   								if (button.getText().equals(curTab.getText())) {
   									index = j;
   								} else {
   									button.setBackgroundDrawable(main_tab_off);
   								}
   							}
   							currentBtnIndex =index;
   							v.setBackgroundDrawable(main_tab_on);
   							currentTabDataList.clear();
   							SystemTabMenu currentSystemTabMenu = topTabs
   									.get("tab_" + index);
   							if (currentSystemTabMenu != null) {
   								List<SystemMenu> currentButtonList = currentSystemTabMenu
   										.getBtns();
   								currentTabDataList.addAll(currentButtonList);
   							}
   							adapter.notifyDataSetChanged();
   						}
   					};
   					if(topTabs.size()>0){
   						// Example: with three entries, buttons are made for tab_0, tab_1 and tab_2
   						// in that order. A missing key yields null, and the resulting exception is
   						// swallowed, so that tab gets no button.
   						for (int i = 0; i < topTabs.size(); i++) {
   							try {
   								SystemTabMenu systemTabMenu = topTabs.get("tab_"+ i);
   								Button tab_obj = new Button(act.getApplicationContext());
   								tab_obj.setLayoutParams(params);
   								tab_obj.setText(systemTabMenu.getTitle());
   								tab_obj.setBackgroundDrawable(main_tab_off);
								tab_obj.setTextColor(color);
								tab_obj.setTextSize(13.0f);
   								tab_LinearLayout.addView(tab_obj);
   								tab_obj.setOnClickListener(tabClickListener);
   								// Tabs without menu items are hidden but still added, so child
   								// indexes keep matching tab indexes.
   								if (systemTabMenu.getBtns().size() == 0) {
   									tab_obj.setVisibility(View.GONE);
   								}
   								
   							} catch (Exception e) {
   								
   							}
   						}
   					}
					SystemTabMenu currentSystemTabMenu2 = topTabs.get("tab_"+currentBtnIndex);
					if (currentSystemTabMenu2 != null
							&& currentSystemTabMenu2.getBtns().size() > 0
							&& listView1 != null && adapter==null && tab_LinearLayout!=null && tab_LinearLayout.getChildCount()>0) {
							currentTabDataList.clear();
							currentTabDataList.addAll(currentSystemTabMenu2.getBtns());
							adapter = new MineMenuAdapter(act.getApplicationContext(),currentTabDataList,false);
							listView1.setAdapter(adapter);
							View v=new View(getActivity());
							v.setBackgroundResource(R.color.defaultGryBackgroupColor);
							AbsListView.LayoutParams layoutParams=new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,10);
							v.setLayoutParams(layoutParams);
							// Adds a 10-pixel grey spacer below the last menu item.
							listView1.addFooterView(v);
							listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {
									try {
										SystemMenu actionMenu = currentTabDataList.get(position);
										String action = actionMenu.getAction();
										// An item with no action is treated as a submenu. It opens
										// SystemMenuGridActivity when the style is "grid",
										// otherwise SystemMenuListActivity, passing the item's mid
										// as "pid".
										if(action==null || action.equals("")){//没有配置Action动作,弹出列表
											FragmentActivity activity=getActivity();
											String style = actionMenu.getStyle();
											if(style!=null && style.equals("grid")){
												Intent it=new Intent(activity, SystemMenuGridActivity.class);
												it.putExtra("pid", actionMenu.getMid());
												it.putExtra("title", actionMenu.getTitle());
												activity.startActivity(it);
											}else{
												Intent it=new Intent(activity,SystemMenuListActivity.class);
												it.putExtra("pid", actionMenu.getMid());
												it.putExtra("title", actionMenu.getTitle());
												activity.startActivity(it);
											}
										}else{
											doMenuAction(actionMenu);
										}
									} catch (Exception e) {
										
									}
								}

								
							});
							((Button)tab_LinearLayout.getChildAt(currentBtnIndex)).setBackgroundDrawable(main_tab_on);
					}else if(null!=adapter){
							currentTabDataList.clear();
							SystemTabMenu currentSystemTabMenu3 = topTabs
									.get("tab_" + currentBtnIndex);
							if (currentSystemTabMenu3 != null) {
								List<SystemMenu> currentButtonList3 = currentSystemTabMenu3
										.getBtns();
								currentTabDataList.addAll(currentButtonList3);
							}
							adapter.notifyDataSetChanged();
							((Button)tab_LinearLayout.getChildAt(currentBtnIndex)).setBackgroundDrawable(main_tab_on);
					}
		   			
   				}
   				
   				break;  			
   			} 
         	
   	 }  
   	}; 
   	
   	/**
   	 * 执行菜单操作
   	 * @param actionMenu
   	 */
 	private void doMenuAction(SystemMenu actionMenu) {
 		// Hands the menu to DashboardClickActionHandler as message 0 with the menu as its object.
 		// The activity must be a TableMainActivity for the cast to succeed.
 		FragmentActivity activity = getActivity();
		if (activity != null && !activity.isFinishing()) {
			DashboardClickActionHandler handler = new DashboardClickActionHandler((TableMainActivity) activity, null);
			handler.obtainMessage(0, actionMenu).sendToTarget();
   		}
	}
 	
 	public void init(){
 		doInit = true;
    	// Binding happens only once per view, while listView1 is still null; later calls just set
    	// doInit.
    	if(listView1==null && view!=null){
    		tab_LinearLayout=(LinearLayout)view.findViewById(R.id.tab_LinearLayout);
    		layContent=(LinearLayout)view.findViewById(R.id.layContent);
    		tvName=(TextView)view.findViewById(R.id.tvName);
    		tvSignature=(TextView)view.findViewById(R.id.tvSignature);
    		tvNumber=(TextView)view.findViewById(R.id.tvNumber);
    		imgHead=(ImageView)view.findViewById(R.id.imgHead);
    		layUserDetail=(LinearLayout)view.findViewById(R.id.layUserDetail);
    		layUserDetail.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(getActivity(), ContactInfoActivity.class);
					i.putExtra("id", AccountUtil.getUser().getNumber());
					startActivity(i);
				}
			});
    		listView1=(ListView)view.findViewById(R.id.listView1);
    		initUserInfo();
    		initData();
    	}
    }
    /**
	 * 刷新工具菜单
	 */
	public void refreshMenu(boolean isForce) {
        final FragmentActivity act = getActivity();
        // Does nothing until init has bound listView1.
        if (act != null && !act.isFinishing() && listView1 != null){
        	boolean isUpdate=false;
        	// A non-forced refresh reloads only when the stored "updataMenu" flag is missing or
        	// "true". initData sets it back to "false", so repeated calls do not reload.
        	if(!isForce){
        		String updataMenu = LocalStorageDBHelp.getInstance().getItem("updataMenu");
    			if(updataMenu==null || "true".equals(updataMenu)){
    				isUpdate=true;
    			}else{
    				isUpdate=false;
    			}
        	}
	    	if (isUpdate || isForce) {
	    		initData();
	    	}
        }
	}
	
	/**
	 * 从服务器加载菜单
	 */
	public void loadMenu() {
		AppUpdateUtil.loadMenuListFromServer(PrivovelApp.getInstance().getApplicationContext());
	}
    
    /**
     * 重新加载联系人菜单
     */
    public void refleshContactMenu(){
    	try {
    		// Exceptions are swallowed, so calling this before the adapter exists does nothing.
    		adapter.notifyDataSetChanged();
		} catch (Exception e) {
			
		}
    }
    
	public void initData(){
		new Thread() {
			@Override
			public void run() {
				// Runs off the main thread, so the user fetch and menu queries do not block the
				// UI; only the handler touches views.
				AccountUtil.getUser(true);
				
				LocalStorageDBHelp.getInstance().setItem("updataMenu", "false");
				
				List<SystemTabMenu> topTabsList=SystemMenuHelp.getTopTabs();
				// The shared map is cleared before refilling, so tabs from an earlier load do not
				// survive a load with fewer tabs.
				topTabs.clear();
				int i=0;
				for(SystemTabMenu stm:topTabsList){
					// Each tab's button list comes from the tab's position in the returned list,
					// filtered through SystemMenuHelp.filterMenuList.
					stm.setBtns(SystemMenuHelp.filterMenuList(SystemMenuHelp.getTabMenuList(i)));
					topTabs.put("tab_"+i, stm);
					i++;
				}
				
				handler.sendEmptyMessage(afterGetMenuDate);
			}
		}.start();
		
	}
	
	/**
	 * 初始化个人信息
	 */
	public void initUserInfo(){
		User user = AccountUtil.getUser();
		// A missing or guest user causes the whole app to exit instead of showing an empty
		// profile.
		if(user != null && !user.isGuest()){
			tvName.setText(user.getNick_name()); 
			tvNumber.setText("("+user.getNumber()+")");
			tvSignature.setText(user.getSignature());
			ImageDisplayUtil.getAvatar(getActivity(), imgHead, user.getUserHeadImageUrl(),3);
		}else{
			SystemUtil.exit_app(getActivity().getApplicationContext());  
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;
		view = inflater.inflate(R.layout.fragment_mine, container,false);	
		// Completes an init call that arrived before the view was inflated.
		if (doInit) init();
		return view;	
	}

	@Override
	public void closeRefreshBar() {
		
	}

}

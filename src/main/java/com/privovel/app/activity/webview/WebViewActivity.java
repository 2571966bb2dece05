/*
 * Hosts one web page in a full-screen activity and connects it to native bars, lifecycle events
 * and results from other activities. The start URL, swipe-close flag and id come from saved state
 * or intent extras, and the page is loaded after the layout, the lazily created WebView inside the
 * pull-to-refresh layout, and the script interfaces are in place. When a page starts, the top bar
 * is reset to a default. When it finishes, after 500 ms, default top and bottom bars are built
 * unless the page's script already set them up, as shown by two public flags. Lifecycle events,
 * location results and activity results call back into the page through "javascript:" URLs whose
 * function names are held in public fields.
 */
package com.privovel.app.activity.webview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.model.LatLng;
import com.privovel.app.Constant;
import com.privovel.app.PrivovelApp;
import com.privovel.app.R;
import com.privovel.app.activity.CalendarView;
import com.privovel.app.activity.javascriptinterface.CurrentUserHelp;
import com.privovel.app.activity.javascriptinterface.For_WebViewActivity;
import com.privovel.app.activity.javascriptinterface.LocalStorageDBHelp;
import com.privovel.app.handler.DashboardClickActionHandler;
import com.privovel.app.handler.WebViewChromeHandler;
import com.privovel.app.handler.WebViewClientHandler;
import com.privovel.app.help.CustomButtonStyle;
import com.privovel.app.help.CustomMoreDialogItemData;
import com.privovel.app.interfaces.IWebView;
import com.privovel.app.interfaces.OnDialogClickListener;
import com.privovel.app.model.SystemMenu;
import com.privovel.app.receiver.LocationReceiver;
import com.privovel.app.util.AccountUtil;
import com.privovel.app.util.AppUpdateUtil;
import com.privovel.app.util.BaiduMapLocationUtil;
import com.privovel.app.util.ButtonIcoUtil;
import com.privovel.app.util.CustomMenuUtil;
import com.privovel.app.util.JSBridgeUtil;
import com.privovel.app.util.StringUtil;
import com.privovel.app.util.SystemUtil;
import com.privovel.app.view.CustomMoreDialog;
import com.privovel.app.view.Dashboard_close;
import com.privovel.app.view.ResizeLayout;
import com.privovel.app.view.WebView_ChromeClient;
import com.privovel.app.view.WebView_Client;
import com.privovel.app.view.WebView_CustomView;
import com.privovel.app.view.dialog.DialogView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.tsz.afinal.FinalActivity;

public class WebViewActivity extends WebViewBaseActivity {
	/**
	 * Holds a JavaScript function expression, not a call; the pull-down handler appends "()" to
	 * it, so by default pulling down runs window.location.reload().
	 */
	static final String RELOAD_WEBVIEEW = "window.location.reload";
	/**
	 * Stays null whenever the bottom-bar config leaves out the back button; checkbrowerState skips
	 * null buttons.
	 */
	ImageButton webview_goback_btn;

	ImageButton webview_forward_btn;
	
	/**
	 * Created lazily by setDashboard_close and reused; its enabled state turns swipe-to-close on
	 * or off.
	 */
	Dashboard_close dashboard_left;
	
	/**
	 * The start URL, also reloaded when result code 181409 comes back for request 1907 and when
	 * the retry dialog is confirmed.
	 */
	String url;
	WebView_CustomView webview;
	SwipeRefreshLayout mPullToRefreshLayout;

	// 是否支持滑动关闭功能
	boolean swipeclose = true;
	View layContainer;
	LinearLayout webview_bottomBar;
	public String webviewid = null;

	/**
	 * Saved state takes priority over intent extras. With no saved state and no extras the
	 * activity finishes at once, before any layout or WebView is created.
	 */
	protected void initCreate(Bundle savedInstanceState) {
		Bundle bundle = getIntent().getExtras();
		if (savedInstanceState != null) {
			this.swipeclose = savedInstanceState.getBoolean("swipeclose", true);
			this.url = savedInstanceState.getString("url");
			this.webviewid = savedInstanceState.getString("id");
			// onSaveInstanceState writes "" in place of null, so the empty string is turned back
			// into null here.
			if (this.webviewid.equals(""))
				this.webviewid = null;
		}else {
			if (bundle == null) {
				this.finish();
				return;
			}
			this.swipeclose = bundle.getBoolean("swipeclose", true);
			this.url = bundle.getString("url");
			// If the id extra is absent, the exception raised by the check is swallowed and
			// webviewid stays null.
			try{
				this.webviewid = bundle.getString("id");
				if (this.webviewid.equals(""))
					this.webviewid = null;
			}catch(Exception e){}
		}

		// Must run before getCurrentWebView, because that looks up the refresh layout by id inside
		// this layout.
		setLayoutView();
		
		if (swipeclose) {
			setDashboard_close(swipeclose);
		}
		WebView_CustomView customWebview = getCurrentWebView();
		initCustomWebView(customWebview);
		if (url != null) {
			AccountUtil.getUser().getUserId();
			// Goes through loadWebUrl, so nothing is loaded unless AppUpdateUtil.checkModule
			// accepts the URL.
			loadWebUrl(url, this);
		}
	}

	/**
	 * Inflates activity_webview only when no layContainer is already in the view tree, so a layout
	 * set earlier is kept; view injection and the resize listener then work on whichever layout is
	 * present.
	 */
	protected void setLayoutView() {
		if (findViewById(R.id.layContainer) == null) // a subclass (MapShowActivity) may have set its own
			setContentView(R.layout.activity_webview);
		
		FinalActivity.initInjectedView(this);
		// 布局高度变小（如软键盘弹出）时隐藏底栏，恢复时重新检查底栏状态
		((ResizeLayout) getContainerView()).setOnResizeListener(new ResizeLayout.OnResizeListener() {
			
			@Override
			public void OnResize(int w, int h, int oldw, int oldh) {
				// Equal heights count as BIGGER, so only a real shrink hides the bar; e.g. 1800 to
				// 1000 px when the soft keyboard opens gives SMALLER.
				int change = BIGGER;
				if (h < oldh) {
					change = SMALLER;
				}
				// Sending a message queues the visibility change to run after the resize callback
				// has returned, instead of changing views during it.
				Message msg = new Message();
				msg.what = MSG_RESIZE;
				msg.arg1 = change;
				mHandler.sendMessage(msg);
		    
			}
		});
	}

	/**
	 * The chrome client is kept in mc so pause, resume and closing its dialogs can reach it later;
	 * page scripts reach the three native objects under the names myjs, LocalStorage and
	 * appUserInfo.
	 */
	protected void initCustomWebView(WebView_CustomView customWebview) {
		webviewSetting(customWebview, this);
		WebViewChromeHandler wch = new WebViewChromeHandler(this);
		mc = new WebView_ChromeClient(wch);
		WebViewClientHandler wh = new WebViewClientHandler(this);
		WebView_Client dc = new WebView_Client(wh);
		// javascriptHandler is set in its field initializer, which runs before any lifecycle
		// method, so it is non-null here.
		customWebview.addJavascriptInterface(new For_WebViewActivity(this,javascriptHandler), "myjs");
		customWebview.addJavascriptInterface(new LocalStorageDBHelp(),"LocalStorage");
		customWebview.addJavascriptInterface(new CurrentUserHelp(),"appUserInfo");

		customWebview.setWebChromeClient(mc);
		customWebview.setWebViewClient(dc);
	}

	/**
	 * MSG_RESIZE goes in msg.what while BIGGER and SMALLER go in msg.arg1, so sharing the value 1
	 * does not clash.
	 */
	private static final int MSG_RESIZE = 1;
	private static final int BIGGER = 1;
	private static final int SMALLER = 2;
	/**
	 * Created with the no-argument Handler constructor while the activity is constructed, so
	 * messages run on that thread's looper.
	 */
	private InputHandler mHandler = new InputHandler();
	class InputHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_RESIZE:
				if (msg.arg1 == BIGGER) {
					checkbrowerState();
				} else {
					getBottombar().setVisibility(View.GONE);
				}
				break;
			}
			super.handleMessage(msg);
		}
	}
	
	/**
	 * Shows the bottom bar when there are page-defined buttons or when back or forward is
	 * currently possible. Example: buttonsCount 0 and canGoBack true gives a visible bar; on the
	 * first page with no buttons the bar is hidden.
	 */
	private void checkbrowerState() {
		boolean hasbtn = buttonsCount != 0;
		if (webview_goback_btn != null){
			if (getCurrentWebView().canGoBack()){
				hasbtn = true;
				webview_goback_btn.setEnabled(true);
			}else{
				webview_goback_btn.setEnabled(false);
			}
		}
		if (webview_forward_btn != null){
			if (getCurrentWebView().canGoForward()){
				hasbtn = true;
				webview_forward_btn.setEnabled(true);
			}else{
				webview_forward_btn.setEnabled(false);
			}
		}
		if (hasbtn){
			getBottombar().setVisibility(View.VISIBLE);
		}else{
			getBottombar().setVisibility(View.GONE);
		}
	}

	/**
	 * Builds the top-bar config: a right-aligned list button for share and refresh, and a left
	 * chevron labelled with the title that runs finish. Backslashes are escaped before quotes so
	 * the title fits a single-quoted value; e.g. It's becomes It\'s.
	 */
	public String getConfig(String titel) {
		String config = "{"
				+ "buttons:[{"
					+ "img:'glyphicons_421_more', "
					+ "title:'',"
					+ "action:'', "
					+ "param:'', "
					+ "type:'list',algin:'right',enable:true, "
					+ "itemData:["
					+ 	"{title:'分享',img:'w_glyphicons_308_share_alt',action:'openFun',param:'sharePage'}"
					+ " {title:'刷新',img:'w_glyphicons_081_refresh',action:'loadjs',param:'(function(){window.location.reload()})'}"
					+ " ]"
				+ "},{"
				+ "img:'glyphicons_224_chevron_left', "
				+ "title:'" + String.valueOf(titel).replace("\\", "\\\\").replace("'", "\\'") + "',"
				+ "action:'openFun',"
				+ "param:'finish', "
				+ "type:'normal',algin:'left',enable:true"
				+ "}]}";
		return config;
	}
	
	/**
	 * 底部状态栏
	 */
	public void createBottomBar() {
		// The default bar has only back and forward buttons and no page-defined buttons.
		createBottomBar(onCreateDefaultBottomBar());
		checkbrowerState();
	}
	
	/**
	 * Reset to false by webPagestart; when it is true at the delayed check in webPageFinished, the
	 * default top bar is not rebuilt.
	 */
	public boolean hasCreateTopFromJs;
	/**
	 * 初始topbar
	 * @param titel
	 */
	protected void createTopBar(String titel) {
		CustomMenuUtil.initCustomMenuBar(this, null, getConfig(titel == null ? "返回" : titel));
	}
	/**
	 * 默认关闭
	 */
	public void defaultFinish() {
		if (mc != null) {
			mc.closeAllDialog();
		}
		super.finish();
	}
	
	@Override
	public void finish() {
		DialogView.loadingHide();
		if (finishJsName != null){
			getCurrentWebView().loadClearUrl("javascript:"+finishJsName+"()");
		    finishJsName = null;
		}else{
			setResult(getFinishResult());
			defaultFinish();
		}
	}
	protected int getFinishResult() {
		return RESULT_OK;
	}

	@Override
	public Activity getActivity() {
		return this;
	}

	/**
	 * Looked up by id once and cached; the same pattern is used for the container view.
	 */
	protected LinearLayout getBottombar() {
		if (webview_bottomBar == null) {
			webview_bottomBar = (LinearLayout) findViewById(R.id.webview_bottomBar);
		}
		return webview_bottomBar;
	}

	public View getContainerView() {
		if (layContainer == null) {
			layContainer = findViewById(R.id.layContainer);
		}
		return layContainer;
	}

	@Override
	public WebView_CustomView getCurrentWebView() {
		if (webview == null) {
			webview = new WebView_CustomView(getActivity(), getPullRefreshLayout());
			getPullRefreshLayout().addView(webview);
		}
		return webview;
	}

	/**
	 * http and https URLs are shared as they are. File URLs under one of the two local WebContent
	 * folders are mapped to a server base by keeping the part after the folder, e.g.
	 * ".../PrivovelData_server/WebContent/a/b.html" becomes Constant.server_gd + "a/b.html". Any
	 * other URL only shows a toast.
	 */
	public void sharePage(){
		String url = getCurrentWebView().getUrl();
		if (url.startsWith("http://") || url.startsWith("https://")){
			JSBridgeUtil.share("WEB_SHARE{img:'http://static.example/images/logo.png',url:'"+ url+"',title:'',content:'" + getCurrentWebView().getTitle() + "'}", WebViewActivity.this);
		}else if (
				url.startsWith("file://") 
				&& (url.indexOf("/PrivovelData_server/WebContent/") > -1 
						|| url.indexOf("/PrivovelTask_server/WebContent/") > -1)
				){
			if (url.indexOf("/PrivovelData_server/WebContent/") > -1 ){
				url = url.split("/PrivovelData_server/WebContent/")[1];
				url = Constant.server_gd + url;
			}else if (url.indexOf("/PrivovelTask_server/WebContent/") > -1 ){
				url = url.split("/PrivovelTask_server/WebContent/")[1];
				url = Constant.server_gt + url;
			}
			JSBridgeUtil.share("WEB_SHARE{img:'http://static.example/images/logo.png',url:'"+ url+"',title:'',content:'" + getCurrentWebView().getTitle() + "'}", WebViewActivity.this);
		}else{
			DialogView.toastShow(WebViewActivity.this, "该页面暂不支持分享");
		}
	}

	/**
	 * One SystemMenu for each page-defined button in index order; the number before "_" in a
	 * button's tag indexes this list, which is shared with DashboardClickActionHandler.
	 */
	List<SystemMenu> list;
	/**
	 * Count of page-defined buttons, read by checkbrowerState to decide whether the bar stays
	 * visible.
	 */
	int buttonsCount = 0;
	
	/**
	 * Default bottom-bar config with both navigation flags on and no "buttons" key.
	 */
	public String onCreateDefaultBottomBar(){
		JSONObject j = new JSONObject();
		j.put("custombar_backbtn", true);
		j.put("custombar_forwardbtn", true);
		return j.toString();
	}
	/**
	 * 创建底部menubtn
	 * @param mbuttons
	 */
	public void createBottomBar(final String mbuttons) {
		this.webview_forward_btn = null;
		this.webview_goback_btn = null;
		getBottombar().removeAllViews();
		// One params object is shared by every child; the weight of 16 is replaced by 1, so all
		// buttons split the bar width equally.
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT, 16f);
		param.weight = 1f;
		param.leftMargin = 1;
		buttonsCount = 0;
		String datas = mbuttons.toString().replaceFirst("CUSTOMBAR", "");
		JSONObject js = JSONObject.parseObject(datas);
		CustomButtonStyle customButtonStyle;
		if (js.containsKey("style")){
			customButtonStyle = new CustomButtonStyle(js.getJSONObject("style")); 
		}else{
			customButtonStyle = CustomButtonStyle.getDark();
		}
		getBottombar().setBackgroundColor(customButtonStyle.getBar_bgCorlor());
		if (js.containsKey("custombar_backbtn") && js.getBoolean("custombar_backbtn")) {
			webview_goback_btn = new ImageButton(this);
			webview_goback_btn.setBackgroundResource(R.drawable.button_style_6);
			webview_goback_btn.setScaleType(ImageView.ScaleType.CENTER);
			webview_goback_btn.setLayoutParams(param);
			webview_goback_btn.setImageResource(R.drawable.webview_goback_btn);
			webview_goback_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Loading is stopped before going back, so a page still loading is not left
					// running.
					getCurrentWebView().stopLoading();
					getCurrentWebView().goBack();
				}
			});

			getBottombar().addView(webview_goback_btn);
		}
		if (js.containsKey("custombar_forwardbtn") && js.getBoolean("custombar_forwardbtn")) {
			webview_forward_btn = new ImageButton(this);
			webview_forward_btn.setBackgroundResource(R.drawable.button_style_6);
			webview_forward_btn.setScaleType(ImageView.ScaleType.CENTER);
			webview_forward_btn.setLayoutParams(param);
			webview_forward_btn.setImageResource(R.drawable.webview_forward_btn);
			webview_forward_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getCurrentWebView().stopLoading();
					getCurrentWebView().goForward();
				}
			});
			getBottombar().addView(webview_forward_btn);
		}
		if (js.containsKey("buttons")) {
			JSONArray buttons = js.getJSONArray("buttons");
			// The list is reused and cleared, not replaced, so the handler and the sub-button
			// listeners, which read it at click time, see the current buttons.
			if (list == null) {
				list = new ArrayList<SystemMenu>();
			}else{
				list.clear();
			}
			
			final DashboardClickActionHandler btnlistHandler = new DashboardClickActionHandler(WebViewActivity.this, list);
			View.OnClickListener clickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tags have the form "index_hover". With hover true, every child is enabled
					// again and the clicked one disabled to mark it as selected; e.g. tag "2_true"
					// disables button 2 and sends index 2.
					String tag = (String) v.getTag();
					if (tag.indexOf("true") > -1){
						//视觉序列表修改
						for (int i = 0;i<getBottombar().getChildCount() ;i++){
							getBottombar().getChildAt(i).setEnabled(true);
						}
						v.setEnabled(false);
					}
					Message msg = new Message();
					msg.obj = Integer.parseInt(tag.split("_")[0]);
					btnlistHandler.sendMessage(msg);
				}
			};
			buttonsCount = buttons.size();
			for (int i = 0; i < buttonsCount; i++) {
				JSONObject btn = buttons.getJSONObject(i);
				SystemMenu tb = new SystemMenu();
				// Keys that are missing leave the SystemMenu fields at their defaults.
				if(btn.containsKey("action")){
					tb.setAction(btn.getString("action"));
				}
				if(btn.containsKey("param")){
					tb.setParam(btn.getString("param"));
				}
				if(btn.containsKey("img")){
					tb.setImg(btn.getString("img"));
				}
				if(btn.containsKey("title")){
					tb.setTitle(btn.getString("title"));
				}
				// A button with subBtns gets the action buttomBarOpenSubBtns in place of its own,
				// so clicking it opens a popup of sub-actions.
				if(btn.containsKey("subBtns")){

					tb.setSubBtns(btn.getJSONArray("subBtns"));
					tb.setAction("buttomBarOpenSubBtns");
				} 
				list.add(tb);
				Button imgbtn = new Button(this);
				imgbtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, customButtonStyle.getText_size());
				imgbtn.setBackgroundDrawable(customButtonStyle.getStateDrawable());
				imgbtn.setTextColor(customButtonStyle.getText_color());
				// "active" starts the button disabled, the same look a hover click gives the
				// selected button.
				if (btn.containsKey("active") && btn.getBoolean("active")){
					imgbtn.setEnabled(false);
				}
				imgbtn.setText(tb.getTitle());
				// When "hover" is absent the tag ends in true, so clicking marks the button as
				// selected.
				if (btn.containsKey("hover")){
					imgbtn.setTag(i + "_" + btn.getBoolean("hover"));
				}else{
					imgbtn.setTag(i + "_" + true);
				}
				imgbtn.setLayoutParams(param);
				if (tb.getAction().equals("buttomBarOpenSubBtns")){
					final CustomButtonStyle style = customButtonStyle;
					imgbtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The index is read from the tag at click time, and the entry is
							// looked up in the current list.
							int index = Integer.parseInt(((String)v.getTag()).split("_")[0]);
							JSONArray btns = list.get(index).getSubBtns();
							
							List<CustomMoreDialogItemData> moreItemList = new ArrayList<CustomMoreDialogItemData>();
							Iterator iterator = btns.iterator();
							while (iterator.hasNext()) {
								JSONObject btn = (JSONObject) iterator.next();
								SystemMenu systemMenu = new SystemMenu();
								systemMenu.setAction(btn.getString("action"));
								systemMenu.setParam(btn.getString("param"));
								CustomMoreDialogItemData item = new CustomMoreDialogItemData(btn.getString("title"), null, systemMenu);
								moreItemList.add(item);
							}
							
							CustomMoreDialog moreDialog = new CustomMoreDialog(WebViewActivity.this, v, 3, style, moreItemList, new CustomMoreDialog.MoreDialogItemOnClick() {
								@Override
								public void onClick(CustomMoreDialog dialog, View v, int position,CustomMoreDialogItemData item) {
									// Actions are not run once the activity is finishing.
									if (!isFinishing()) {
										btnlistHandler.doByAction(WebViewActivity.this, item.getSystemMenu());
										dialog.cancel();
									}
								}
							});
							moreDialog.show();
						}
					});
				}else{
					imgbtn.setOnClickListener(clickListener);
				}
				
				String imgurl = tb.getImg();
				// An icon is set only for a non-empty img; otherwise the button shows only its
				// title.
				if (imgurl != null && imgurl.length() > 0) {
					ButtonIcoUtil.displayImg(customButtonStyle.getPosition(), imgbtn, imgurl, this);
				}
				getBottombar().addView(imgbtn);
			}
		}
		// Visibility is re-checked because the button count and the navigation buttons may have
		// changed.
		checkbrowerState();
	}

	/**
	 * 重新加载数据
	 */
	@Override
	public void reloadCurrentWebView() {
		super.reloadCurrentWebView();
	}

	/**
	 * 重新加载数据
	 * @param v
	 */
	public void reloadCurrentWebView(View v) {
		reloadCurrentWebView();
	}
	
	/**
	 * The refresh listener is attached only on the first lookup, when the field is first filled.
	 */
	public SwipeRefreshLayout getPullRefreshLayout() {
		if (mPullToRefreshLayout == null) {
			mPullToRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.ptr_layout);
			initActionbarReflesh();
		}
		return mPullToRefreshLayout;
	}
	
	/**
	 * A function expression run with "()" on pull-down; an empty value falls back to the reload
	 * default.
	 */
	public String dragDownAction = RELOAD_WEBVIEEW;
	private void initActionbarReflesh() {
		mPullToRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				if (StringUtil.isEmpty(dragDownAction))
					dragDownAction = RELOAD_WEBVIEEW;
				loadUrl("javascript:" + dragDownAction + "()");
				// The spinner is cleared after 500 ms whether or not the page has finished
				// reacting.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						if (mPullToRefreshLayout.isRefreshing()) {
							mPullToRefreshLayout.setRefreshing(false);
						}
					}
				}, 500);
			}
		});
	}
	
	public void setDashboard_close(boolean status) {
		if (status) {
			if (dashboard_left == null){
				dashboard_left = new Dashboard_close(this);
			}
			dashboard_left.setEnabled(status);
		} else {
			if (dashboard_left != null){
				dashboard_left.setEnabled(false);
			}
		}
	}
	
	@Override
	public void setDashCloseState(boolean enable) {
		if (PrivovelApp.getInstance().getAndroidSDKVersion() < 17){
			if ( enable ) {
				AlphaAnimation anim = new AlphaAnimation(0.1f, 1.0f);
				anim.setDuration(200);// 设置动画显示时间
				anim.setAnimationListener(new Animation.AnimationListener() {
					public void onAnimationStart(Animation animation) {
					}
					@Override
					public void onAnimationRepeat(Animation animation) {
					}
					@Override
					public void onAnimationEnd(Animation animation) {
						getContainerView().setVisibility(View.VISIBLE);
					}
				});
				getContainerView().startAnimation(anim);
			}else{
				AlphaAnimation anim = new AlphaAnimation(1.0f, 0.1f);
				anim.setDuration(200);// 设置动画显示时间
				anim.setAnimationListener(new Animation.AnimationListener() {
					public void onAnimationStart(Animation animation) {
					}
					@Override
					public void onAnimationRepeat(Animation animation) {
					}
					@Override
					public void onAnimationEnd(Animation animation) {
						getContainerView().setVisibility(View.GONE);
					}
				});
				getContainerView().startAnimation(anim);
			}
		
		}
		setDashboard_close(enable);
	}
	/**
	 * Passed to For_WebViewActivity when the script interfaces are registered.
	 */
	Handler javascriptHandler = new Handler();

	@Override
	public void updateProgress(int newProgress) {
		getCurrentWebView().updateProgress(newProgress);
	}

	@Override
	public void loadUrl(String url) {
		getCurrentWebView().loadUrl(url);
	}

	/**
	 * After 500 ms the default bars are built unless the page's script created them first. The
	 * direct webview null check, rather than getCurrentWebView, keeps the task from creating a new
	 * view after onDestroy.
	 */
	@Override
	public void webPageFinished() {
		super.webPageFinished();
		final String title = getCurrentWebView().getTitle();
		setTitle(title);
		new Handler().postDelayed(new Runnable() {
			public void run() {
				if (webview == null) {
					return;
				}
				if (!hasCreateBarFromJs) {
					createBottomBar();
				}
				if (!hasCreateTopFromJs) {
					createTopBar(title);
				}
			}
		}, 500);
	}

	@Override
	public void webPagestart() {
		createTopBar("返回");
		hasCreateTopFromJs = false;
		hasCreateBarFromJs = false;
	}

	WebView_ChromeClient mc;
	@Override  
    protected void onPause() {  
        if (mc != null){
        	mc.Pause();  
        }
        super.onPause();  
        
	}
	@Override
	protected void onResume() {
		if(loadResumeJsName != null){
			loadUrl("javascript:"+loadResumeJsName+"()");
		}
	     if (mc != null){
	    	 mc.Resume();
	     }
	     super.onResume();
	}
	@Override
	protected void onDestroy() {
		locationReceiver.unregisterReceiver(getApplicationContext());
		if (webview != null){
			webview.getSettings().setBuiltInZoomControls(true);
			webview.setVisibility(View.GONE);
			webview.stopLoading();
			getPullRefreshLayout().removeAllViews();
			webview.removeAllViews();
			webview.destroy();
			webview = null;
		}
		DialogView.loadingHide();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		if(backPressJsName != null){
			getCurrentWebView().loadClearUrl("javascript:"+backPressJsName+"();");
		}
		super.onBackPressed();
	}
	public String saveStateJsName;
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putBoolean("swipeclose", swipeclose);
		outState.putString("url", url);
		outState.putString("id",this.webviewid == null ? "" : this.webviewid);
		if (saveStateJsName != null){
			getCurrentWebView().loadClearUrl("javascript:"+saveStateJsName+"();");
		}
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * Declared as Object; string concatenation uses its toString() as the function name.
	 */
	public Object backPressJsName;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(backPressJsName != null){
				getCurrentWebView().loadClearUrl("javascript:"+backPressJsName+"();");
			}else if (getCurrentWebView().canGoBack()) {
				getCurrentWebView().goBack();// 返回前一個頁面
			} else {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onNewIntent(Intent intent) {
		reloadCurrentWebView();
		super.onNewIntent(intent);
	}

	/**
	 * webview 加载页面
	 * @param url
	 * @param iweb
	 */
	public static void loadWebUrl(String url,IWebView iweb) {
		if (iweb == null)
			return;
		WebView_CustomView wv = null;
		try{
			wv = iweb.getCurrentWebView();
		}catch(Exception e){
		}
		if (wv != null && AppUpdateUtil.checkModule(url, iweb)) {
			wv.loadUrl(url);
		}

	}

	/**
	 * Location results go to the page function named by locationCallback. Success calls it as
	 * callback('success', longitude, latitude, 'address', 'city'), with the coordinates first
	 * converted by coverToBDLocation.
	 */
	LocationReceiver locationReceiver = new LocationReceiver() {
		@Override
		public void onLocationFail(Intent intent) {
			StringBuffer sb = new StringBuffer();
			sb.append("javascript:").append(
					locationCallback).append(
					"('fail');");
			loadUrl(sb.toString());
		}
		@Override
		public void onLocationSuccess(Intent intent) {
			if (locationCallback != null) {
				BaiduMapLocationUtil instant = BaiduMapLocationUtil.getInstant();
				// When no automatic location is available, the success event falls back to the
				// failure call.
				if (instant.isGetAutoLocation()){
					StringBuffer sb = new StringBuffer();
					LatLng coverToBDLocation = BaiduMapLocationUtil
							.coverToBDLocation(instant.getAutoLocation());
					sb.append("javascript:")
							.append(locationCallback)
							.append("('success',")
							.append(coverToBDLocation.longitude).append(",")
							.append(coverToBDLocation.latitude).append(",")
							.append("'")
							.append(instant
									.getAutoLocationAddress())
							.append("','")
							.append(instant.getAutoLocationCity())
							.append("');");
					loadUrl(sb.toString());
				}else{
					onLocationFail(intent);
				}
			}

		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		SystemUtil.whaitDebug();
		super.onCreate(savedInstanceState);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		locationReceiver.registerReceiver(getApplicationContext());

		initCreate(savedInstanceState);
	}
	/**
	 * Runs the base setup of onCreate without initCreate, for an override that does its own
	 * initialisation.
	 */
	protected void onCreateDefault(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		locationReceiver.registerReceiver(getApplicationContext());
	}
	/**
	 * Passes the intent on without the page reload done by onNewIntent.
	 */
	protected void onDefaultNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	public boolean hasCreateBarFromJs = false;
	
	public String loadResumeJsName = null;
	
	public String locationCallback = null;
	public String finishJsName;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 562:
			switch (resultCode) {
			case RESULT_OK:
				String initParamObject = data.getStringExtra("initParamObject");
				JSONObject js = JSONObject.parseObject(initParamObject);
				String listReturn = data.getStringExtra("listReturn");
				String callback = js.getString("callback");
				loadUrl("javascript:" + callback + "(" + listReturn + ")");
				break;
			}
			break;
		case 1644:
			if (resultCode == RESULT_OK) {
				loadUrl("javascript:" + data.getStringExtra("callback") + "(\"" + data.getStringExtra("initTime") + "\")");
			}
			break;
		case 1335:
			switch (resultCode) {
			case RESULT_OK:
				if (data != null) {
					String callback = data.getStringExtra("callback");
					StringBuffer sb = new StringBuffer();
					sb.append("{");
					sb.append("'url':'").append(data.getStringExtra("url")).append("',");
					sb.append("'voice_length':'").append(data.getIntExtra("voice_length", 0)).append("',");
					sb.append("'voice_name':'").append(data.getStringExtra("voice_name")).append("'");
					sb.append("}");
					loadUrl("javascript:"+callback + "(" + sb.toString() + ")");
				}
				break;
			default:
				break;
			}
			break;
		case 223456:
			if (resultCode == RESULT_OK) {
				Log.i("voicefinish",data.getStringExtra("callback") + "-----");
				loadUrl("javascript:"+data.getStringExtra("callback") + "()");
			}
			break;
		case 1907:
			switch (resultCode) {
			case 181409:
				loadWebUrl(url, this);
				break;
			case 1545:
				Bundle bundle = data.getExtras();
				int errorNo = bundle.getInt("errorNo", 0);
				Dialog dg = DialogView.CreateDialog(this, "提示", "加载失败,重新尝试加载？","确定","退出",false,"",false, new OnDialogClickListener() {
					@Override
					public void onCancelClick(Dialog dg, View v, String editStr) {
						WebViewActivity.this.finish();
						super.onCancelClick(dg, v, editStr);
					}
					@Override
					public void onConfirmClick(Dialog dg, View v,
							String editStr) {
						loadWebUrl(url, WebViewActivity.this);
						super.onConfirmClick(dg, v, editStr);
					}
				});
				dg.show();
				break;
			case 1565:
				DialogView.toastShow(getApplicationContext(), "文件写入异常,驱动器繁忙.请重启手机系统.");
				finish();
				break;
			default:
				finish();
				break;
			}
			break;
		case 233:
			CalendarView.returnDate(resultCode, data, this);
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}

/*
 * Runs dashboard menu actions. handleMessage takes either a SystemMenu or an Integer index into
 * the list given at construction, and doByAction dispatches on the menu's action string. The
 * actions open WebViewActivity or the system browser, start an activity or call a method found by
 * reflection, or run script in the owner's current WebView. Every exception inside the dispatch is
 * caught and reported through LogerUtil.post, together with the action and parameter.
 */
package com.privovel.app.handler;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;

import com.alibaba.fastjson.JSONObject;
import com.privovel.app.activity.javascriptinterface.Common_jsinterface;
import com.privovel.app.activity.webview.WebViewActivity;
import com.privovel.app.interfaces.IBaseActivity;
import com.privovel.app.model.SystemMenu;
import com.privovel.app.util.JSBridgeUtil;
import com.privovel.app.util.LogerUtil;
import com.privovel.app.util.Utils;

import java.lang.reflect.Method;
import java.util.List;

public class DashboardClickActionHandler extends BaseHandler {
	List<SystemMenu> list;
	public DashboardClickActionHandler(Object activity,List<SystemMenu> list) {
		super(activity);
		this.list=list;
	}

	public void doByAction(Object baseactivity,SystemMenu m){
		// The owner may be an IBaseActivity, which supplies both the activity and the WebView. If
		// it is a plain Activity, baseActivity stays null and loadjs does nothing.
		IBaseActivity baseActivity=null;
		Activity activity=null;
		if(baseactivity instanceof IBaseActivity){
			baseActivity=(IBaseActivity) baseactivity;
			activity=baseActivity.getActivity();
		}else if (baseactivity instanceof Activity) {
			activity=(Activity) baseactivity;
		}
		
		String modeName=m.getAction();
		final String modeParam=m.getParam();
		if(modeName!=null){
			try {
				if(modeName.equals("openBrower")){
					String id=""+Utils.generateRandom(0, 100000);				
					Intent intext=new Intent(activity, WebViewActivity.class);
					intext.putExtra("url", modeParam);
					intext.putExtra("id", id);
					activity.startActivity(intext);			
				}else if(modeName.equals("openSystemBrower")){
					JSONObject json=new JSONObject();
					json.put("url", modeParam);	
					Intent intent = JSBridgeUtil.openWithSysWebBrower(json.toString());  
		            activity.startActivity(intent);
				}else if(modeName.equals("openApp")){	
				}else if(modeName.equals("openActivity")){
					
					// The parameter is a class name, optionally followed by JSON. For example,
					// "pkg.Cls{\"x\":1}" splits into "pkg.Cls" and "{\"x\":1}". Without a brace,
					// the whole string is the class name and "{}" is sent as param.
					int idx=modeParam.indexOf("{");
					String cls=modeParam;
					String pp="{}";
					if(idx>-1){
						cls=modeParam.substring(0, idx);
						pp=modeParam.substring(idx);
					}
					Class<?> targetActCls=Class.forName(cls);
					Intent intent=new Intent(activity,targetActCls);
					intent.putExtra("param",pp);
					activity.startActivity(intent);
				}else if(modeName.equals("openFun")){
					int idx=modeParam.indexOf("{");
					String cls=modeParam;
					String pp=null;
					if(idx>-1){
						cls=modeParam.substring(0, idx);
						pp=modeParam.substring(idx);
					}
					// With no JSON suffix, a public no-argument method is invoked on the owner.
					// Otherwise a public method taking one String receives the JSON text.
					if(pp==null){
						Method m1=baseactivity.getClass().getMethod(cls);
						m1.invoke(baseactivity);
					}else{
						Method m1=baseactivity.getClass().getMethod(cls, String.class);
						m1.invoke(baseactivity,pp);
					}
					
				}else if(modeName.equals("loadjs")){
					if(baseActivity!=null){
						// For modeParam "refresh" and callback "1,2", this loads
						// "javascript:refresh(1,2)"; a null or empty callback gives
						// "javascript:refresh()".
						if(m.getCallbackParame()==null||m.getCallbackParame().length()==0){
							baseActivity.getCurrentWebView().loadUrl("javascript:"+modeParam+"()");
						}else{
							baseActivity.getCurrentWebView().loadUrl("javascript:"+modeParam+"("+m.getCallbackParame()+")");
						}
					}
				}else if(modeName.equals("jsRunHandler")){
					Common_jsinterface.jsRunHandler(baseActivity, modeParam);
				}else if(modeName.startsWith("HWEB_OPEN")){
					baseActivity.getCurrentWebView().loadUrl(modeParam);
				}
			} catch (Exception e) {
				LogerUtil.post(e,"操作:"+modeName+",参数:"+modeParam+",原因:"+e.toString());
			}
		}
	}
	@Override
	public void handleMessage(Message msg) {
		if(msg.obj instanceof SystemMenu){
			SystemMenu m=(SystemMenu) msg.obj;
			doByAction(this._activity.get(),m);
		}else{
			// An obj that is not a SystemMenu must be an Integer; an index at or beyond the list
			// size is ignored.
			IBaseActivity baseActivity=(IBaseActivity) _activity.get();
			int idx=(Integer) msg.obj;
			if(list.size()>idx){
				SystemMenu m=list.get(idx);
				doByAction(baseActivity,m);
			}	
		}
		
	}

}

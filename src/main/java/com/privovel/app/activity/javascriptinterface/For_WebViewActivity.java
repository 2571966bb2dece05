/*
 * Bridges a WebViewActivity's page script to native code. Page script calls
 * runOnAndroidJavaScript, which posts the command to javascriptHandler. jsRun then handles
 * commands tied to this activity: it stores callback names for back press, finish, resume and save
 * state, builds custom bars, picks friends and binds the user-info update service. Any other
 * command except OPEN_CAMERA goes to Common_jsinterface.jsRunHandler. The service binding and
 * MyListener share the serviceConnection field; MyListener later unbinds it and finishes the
 * activity.
 */
package com.privovel.app.activity.javascriptinterface;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.webkit.JavascriptInterface;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.privovel.app.activity.contact.group.GroupMemberSelectActivity;
import com.privovel.app.activity.webview.WebViewActivity;
import com.privovel.app.interfaces.ActivityAidl;
import com.privovel.app.interfaces.ServiceAidl;
import com.privovel.app.model.ContactBaseBean;
import com.privovel.app.model.help.ContactDBHelper;
import com.privovel.app.service.UpdateUserInfoService;
import com.privovel.app.util.AccountUtil;
import com.privovel.app.util.BaiduMapLocationUtil;
import com.privovel.app.util.CustomMenuUtil;
import com.privovel.app.util.JSBridgeUtil;
import com.privovel.app.util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

	public class For_WebViewActivity {
	/**
	 * Activity whose fields the commands set and which launches the result activities.
	 */
	WebViewActivity act;
	/**
	 * Handler whose thread runs jsRun.
	 */
	Handler javascriptHandler;
	public For_WebViewActivity(WebViewActivity ac, 
			Handler javascriptHandler) {
		this.act = ac;
		this.javascriptHandler = javascriptHandler;
	}

	void jsRun(final String javastring){
		{
			// Checked again because the activity may start finishing between the post and the run.
			if(!act.isFinishing())
			{
				
				if(javastring.startsWith("HWEB_OPEN"))
				{
					// Handled here rather than in Common_jsinterface so the new web view gets this
					// activity's webviewid instead of null.
					JSBridgeUtil.openWebView(act, javastring,act.webviewid);
				}else
				if(javastring.startsWith("CUSTOMBAR"))
				{
					act.hasCreateBarFromJs=true;
					act.createBottomBar(javastring);
					
				}	else
				if(javastring.startsWith("CUSTOMTOPBAR"))
				{
					act.hasCreateTopFromJs=true;
					CustomMenuUtil.initCustomMenuBar(act, null, javastring);
				}else
				 if(javastring.startsWith("REGEDIT_BACKPRESS"))
				 {
					    JSONObject json=JSONObject.parseObject(javastring.replaceFirst("REGEDIT_BACKPRESS", ""));
				    	String name=json.getString("callback");
						// An empty or missing callback clears the registration, otherwise the name
						// is stored on the activity; the SAVEINSTANCESTATE, FINISH and RESUME
						// branches below follow the same rule.
						if(StringUtil.isEmpty(name))
						{
							act.backPressJsName=null;
						}else
						{
							act.backPressJsName=name;
						}
					    
				 }else
					 
				 if(javastring.startsWith("REGEDIT_SAVEINSTANCESTATE"))
				 {
					    JSONObject json=JSONObject.parseObject(javastring.replaceFirst("REGEDIT_SAVEINSTANCESTATE", ""));
				    	String name=json.getString("callback");
						if(StringUtil.isEmpty(name))
						{
							act.saveStateJsName=null;
						}else
						{
							act.saveStateJsName=name;
						}
					    
				 }else
					 
				if(javastring.startsWith("REGEDIT_FINISH"))
				{
					JSONObject json=JSONObject.parseObject(javastring.replaceFirst("REGEDIT_FINISH", ""));
					String name=json.getString("callback");
					if(StringUtil.isEmpty(name))
					{
						act.finishJsName=null;
					}else
					{
						act.finishJsName=name;
					}
					
				}else
					
				if(javastring.startsWith("REGEDIT_RESUME"))
				{
					JSONObject json=JSONObject.parseObject(javastring.replaceFirst("REGEDIT_RESUME", ""));
					String name=json.getString("callback");
					if(StringUtil.isEmpty(name))
					{
						act.loadResumeJsName=null;
					}else
					{
						act.loadResumeJsName=name;
					}
					
				}else
				if(javastring.startsWith("REGEDIT_DRAGDOWN"))
				{
					JSONObject json=JSONObject.parseObject(javastring.replaceFirst("REGEDIT_DRAGDOWN", ""));
					// Stored as given, so a missing callback sets the field to null.
					act.dragDownAction=json.getString("callback");
				}else
				if(javastring.startsWith("REGEDIT_SWIPE_CLOSE"))
				{
					JSONObject json=JSONObject.parseObject(javastring.replaceFirst("REGEDIT_SWIPE_CLOSE", ""));
					boolean enableClose=json.getBooleanValue("enableClose");
					act.setDashboard_close(enableClose);
				}else
				if(javastring.startsWith("CHOOSE_FRIENDS"))
				{
					Intent intent = new Intent(act, GroupMemberSelectActivity.class);

					String xx = javastring.replaceFirst("CHOOSE_FRIENDS", "");
					// The raw body travels as initParamObject, and GroupMemberSelectActivity
					// returns it unchanged with its result.
					intent.putExtra("initParamObject", xx);

					JSONObject o = JSONObject.parseObject(xx);
					List<ContactBaseBean> cbs=new ArrayList<ContactBaseBean>();
					String customData =o.getString( "customData" );
					// Contacts come from customData, a JSON array of ContactBaseBean, when it is
					// present; otherwise they come from the local contact database for the current
					// user's number.
					if(null!=customData)
					{
						cbs =JSONArray.parseArray(customData, ContactBaseBean.class);
						if(null!=cbs)
						{
							for(ContactBaseBean cb:cbs)
							{
								try {
									ContactBaseBean cbb=cb;
									// Each row's pinyin is set from its user name; an exception on
									// one row is printed and the loop goes on.
									cbb.setPinyin(cbb.getUserName());
								} catch (Exception e) {
									e.printStackTrace();
								}
								
							}
						}
					}else
					{
						cbs=ContactDBHelper.getInstance().getContacts(AccountUtil.getUser().getNumber(), "USER");
					}
					if(o.containsKey("chooseList") && null!=cbs)
					{
						String chooseList=o.getString("chooseList");//ID传过来用，分割
						chooseList=chooseList.replaceAll("\\s+", "");
						// Wrapping the list in commas makes the match exact. With chooseList " 12,
						// 7", the text becomes ",12,7,", so contact 7 (",7,") is removed but
						// contact 1 (",1,") is not. Listed ids are therefore left out of the
						// selectable list.
						chooseList=","+chooseList+",";
						for(Iterator<ContactBaseBean> it = cbs.iterator();it.hasNext();)
						{
							ContactBaseBean cb=it.next();
							String iid=","+cb.getUserId()+",";
							boolean del=chooseList.indexOf(iid)>-1;
							if(del)
							{
								it.remove();
							}
						}
					}
					// Multi-select is the default when the flag is absent.
					boolean   singleSelection=false;
					if(o.containsKey("singleSelection"))
					{
						singleSelection=o.getBooleanValue("singleSelection");
					}		
					intent.putExtra("singleSelection", singleSelection);
					intent.putExtra("lists", (Serializable) cbs);
					act.startActivityForResult(intent, 562);
				}else
					if(javastring.startsWith("VOICE_UPLOAD"))
					{
						JSBridgeUtil.startVoiceActivity(javastring,act);
					}else
						if(javastring.startsWith("VOICE_PLAY"))
						{
							JSBridgeUtil.startPlayVoice(javastring,act);
						}else
					
					if(javastring.startsWith("REQUEST_LOCATION")){

						JSONObject json=JSONObject.parseObject(javastring.replaceFirst("REQUEST_LOCATION", ""));
						// Stores the callback on the activity and starts a location request;
						// delivering the result is left to the activity.
						act.locationCallback=json.getString("callback");
						BaiduMapLocationUtil.getInstant().startLocation();
					}else
						if(javastring.startsWith("UPDATA_INFO"))
						{
							JSONObject json=JSONObject.parseObject(javastring.replaceFirst("UPDATA_INFO", ""));
							boolean autoclose=json.getBooleanValue("autoclose");
							Intent intent=new Intent(act,UpdateUserInfoService.class);
							intent.putExtra("autoclose", autoclose);
							// BIND_AUTO_CREATE creates the service if needed; once it is bound,
							// serviceConnection registers a MyListener with it.
							act.bindService(intent, serviceConnection, act.BIND_AUTO_CREATE);  
						}else
							if(!javastring.startsWith("OPEN_CAMERA"))
							{
								Common_jsinterface.jsRunHandler(act,javastring);
							}
			}
		}
	}

	ServiceConnection serviceConnection= new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// 绑定成功后,取得Service的AIDL代理对象并注册回调
			ServiceAidl  msgService = ServiceAidl.Stub.asInterface(service);
			try {
				// If registration throws, the error is only printed, and no callActivity will
				// arrive through this listener.
				msgService.registActivityAidl(new MyListener());
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {

		}
	};
	/** 
	 * Service回调时解绑服务并关闭页面
	 */  
	private class   MyListener extends    ActivityAidl.Stub{

		@Override
		public void callActivity() throws RemoteException {
			try {
				if(null!=serviceConnection)
					act.unbindService(
							serviceConnection);

			} catch (Exception e) {
			}
			act.finish();
		}


	}
	
	@JavascriptInterface
	public void runOnAndroidJavaScript(final String xxjs) {
		if(!act.isFinishing())
		{
			Runnable js = new Runnable() {
				public void run() {
					jsRun(xxjs);
				}
			};
			javascriptHandler.post(js);
		}

	}

	
}

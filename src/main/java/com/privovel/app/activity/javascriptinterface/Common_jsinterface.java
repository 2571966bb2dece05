/*
 * Dispatches one text command from page script to native behaviour. jsRunHandler tests the
 * string's leading keyword against a fixed chain of prefixes, and the first match wins. The rest
 * of the string, usually a JSON object, goes to a helper, an activity launch or a service start.
 * Several branches start activities for a result with their own request codes, so the reply
 * arrives in the calling activity's onActivityResult. A string that matches no prefix does
 * nothing, and the location branch reports back into the page by loading a javascript: URL from a
 * broadcast receiver.
 */
package com.privovel.app.activity.javascriptinterface;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.model.LatLng;
import com.privovel.app.activity.CollectShareSelectConversationActivity;
import com.privovel.app.activity.PayActivity;
import com.privovel.app.activity.SelectLocationActivity;
import com.privovel.app.activity.matter.MatterManagerActivity;
import com.privovel.app.activity.webview.WebViewActivity;
import com.privovel.app.handler.DashboardClickActionHandler;
import com.privovel.app.interfaces.IBaseActivity;
import com.privovel.app.interfaces.IWebView;
import com.privovel.app.model.SystemMenu;
import com.privovel.app.receiver.LocationReceiver;
import com.privovel.app.service.CheckNoticService;
import com.privovel.app.util.AccountUtil;
import com.privovel.app.util.AddMessageUtil;
import com.privovel.app.util.AlarmUtil;
import com.privovel.app.util.BaiduMapLocationUtil;
import com.privovel.app.util.DownloadFromAppstoreUtil;
import com.privovel.app.util.HttpToolUtils;
import com.privovel.app.util.ImageGalleryUtil;
import com.privovel.app.util.JSBridgeUtil;
import com.privovel.app.util.KeyBoardUtil;
import com.privovel.app.util.LogerUtil;

public class Common_jsinterface {

	/**
	 * act must expose both an activity and its current web view; commands in the final group also
	 * cast act to Activity, so for those it must be an Activity instance.
	 */
	static public void jsRunHandler(final IBaseActivity act,String xxjs)
	{
		Log.d("jsRunHandler", xxjs);
        // Matching uses startsWith, so only the leading keyword counts; for example "PAY" followed
        // by any text reaches the PAY branch.
        if(xxjs.startsWith("APP_POST")){
            HttpToolUtils.post(xxjs, act);
        }else if(xxjs.startsWith("OPENMENU")){
            JSBridgeUtil.showMenu(xxjs, act);
        }else
		if(xxjs.startsWith("LOAD_ACTION")){
			// Stripping the keyword leaves the JSON body: "LOAD_ACTION{...}" becomes "{...}",
			// which is bound to a SystemMenu and sent to a DashboardClickActionHandler as message
			// what 0.
			xxjs=xxjs.replaceFirst("LOAD_ACTION", "");
			SystemMenu menu=JSONObject.parseObject(xxjs,SystemMenu.class);
			DashboardClickActionHandler dashboardhandler=new DashboardClickActionHandler(act, null);
			dashboardhandler.obtainMessage(0, menu).sendToTarget();
		}else
		if(xxjs.startsWith("WEB_RELOAD")){
			// Reloads the current URL; any failure, such as a missing web view or act not being an
			// IWebView, is ignored.
			try {
				WebViewActivity.loadWebUrl(act.getCurrentWebView().getCurrentUrl(),(IWebView) act);
			} catch (Exception e) {
			}
		}else
		if(xxjs.startsWith("POP_MENU"))
		{
			JSBridgeUtil.popMenu(xxjs, act.getActivity());
		}else
			if(xxjs.startsWith("GET_NOTICE"))
			{
				// Starts CheckNoticService each time the command arrives; any text after the
				// keyword is ignored.
				Intent intent=new Intent(act.getActivity(), CheckNoticService.class);
				act.getActivity().startService(intent);
			}else
			if(xxjs.startsWith("CREATE_ART"))
			{
				JSBridgeUtil.createArt(xxjs, act);
			}else
			if(xxjs.startsWith("ARTCHOOSE"))
			{
				xxjs=xxjs.replaceFirst("ARTCHOOSE", "");
				JSONObject callobj =JSONObject.parseObject(xxjs);
				
				// Opens the matter manager in choose mode and carries the page's callback name in
				// the intent, so the chosen item can be handed back to that function under request
				// code 563.
				Intent i = new Intent(act.getActivity(), MatterManagerActivity.class);
				i.putExtra("choose", true);
				i.putExtra("type", callobj.getString("type"));
				i.putExtra("fromjs", true);
				i.putExtra("callback", callobj.getString("callback"));
				act.getActivity().startActivityForResult(i, 563);
			}else
				if(xxjs.startsWith("TIME_CHOOSE"))
				{
					JSBridgeUtil.timeChoose(act, xxjs);
				}else
				if(xxjs.startsWith("CALENDARVIEW_CHOOSE"))
				{
					JSBridgeUtil.calendarViewChoose(act, xxjs);
				}else
					if(xxjs.startsWith("TIME_Picker"))
					{
						JSBridgeUtil.timePick(act, xxjs);
					}else
						
						if(xxjs.startsWith("UPLOAD_MULT_IMAGES"))
						{
							// UPLOAD_MULT_IMAGES is tested before UPLOAD_IMAGES further down;
							// neither prefix starts with the other, so this order does not change
							// which branch runs.
							JSBridgeUtil.startMulImageChooseActivity(xxjs, act.getActivity());
						}else
							if(xxjs.startsWith("PAY"))
							{
								// Everything after "PAY" is passed verbatim as payUtilParameter;
								// the result returns under request code 15.
								Intent i = new Intent((Context) act, PayActivity.class);
								Bundle  payparamar= new Bundle();
								payparamar.putString("payUtilParameter", xxjs.replaceFirst("PAY", ""));
								i.putExtras(payparamar);
								act.startActivityForResult(i, 15);
							}else
								if(xxjs.startsWith("HWEB_HIDEN")){
									KeyBoardUtil.closeKeyBoard(act.getActivity());
									// Only the exact string "HWEB_HIDEN_ENFORCE" passes true; any
									// other command with the HWEB_HIDEN prefix passes false. The
									// keyboard is closed first.
									JSBridgeUtil.removeHiddenWebView(act, xxjs.equals("HWEB_HIDEN_ENFORCE"));
								}else
								{
									final Activity act01 = (Activity) act;
									if(xxjs.startsWith("ACCOUNT_LOGIN"))
									{
										// The login panel opens only for a guest or a user with no
										// stored password, under request code 1729; otherwise the
										// command does nothing.
										if(AccountUtil.isGuest()||null==AccountUtil.getUser().getPassWord())
											AccountUtil.openAccountPanel(act01,xxjs,1729);
									}else
									if(xxjs.startsWith("WEB_SHARE"))
									{
										JSBridgeUtil.share(xxjs, act01);
									}else
									if(xxjs.startsWith("HWEB_OPEN"))
									{
										// A null web view id is passed here; For_WebViewActivity
										// catches HWEB_OPEN before it reaches this point and
										// supplies its own id.
										JSBridgeUtil.openWebView(act, xxjs,null);
									}else
									if(xxjs.startsWith("WEB_OPEN"))
									{
										try {
											Intent intent = JSBridgeUtil.openWithSysWebBrower(xxjs);
											act.startActivity(intent);
										} catch (Exception e) {
											// If building or starting the browser intent throws,
											// the command and the exception text are sent to the
											// logger instead of propagating.
											LogerUtil.post(e, new StringBuilder("操作:").append(xxjs).append(",原因:").append(e.toString()).toString());
										}
									}else
									if(xxjs.startsWith("UPLOAD_IMAGES"))
									{
										JSBridgeUtil.startImageChooseActivity(xxjs, act.getActivity());
									}else
									if(xxjs.startsWith("EDIT_MESSAGE"))
									{
										AddMessageUtil.editMessage(xxjs, act);
									}else
									if(xxjs.startsWith("ADD_MESSAGE"))
									{
										AddMessageUtil.addMessage(xxjs, act.getActivity());
									}else
									if(xxjs.startsWith("LOAD_CONTACT"))
									{
										JSBridgeUtil.loadContact(xxjs, act.getActivity());
									}else
									if(xxjs.startsWith("IMAGE_GALLERY"))
									{
										ImageGalleryUtil.imageGallery(xxjs, act.getActivity());
									}else
									if(xxjs.startsWith("APP_CHECK"))
									{
										try {
											// Exceptions from the install check are swallowed, so
											// the page gets no error.
											DownloadFromAppstoreUtil.checkAppInstallStatus(xxjs, act01, act.getCurrentWebView());
										} catch (Exception e) {}
									}else
									if(xxjs.startsWith("OPENTEL"))
									{
										JSBridgeUtil.openTel(act01, xxjs);
									}else
									if(xxjs.startsWith("ADDALARM"))
									{
										AlarmUtil.addAlarm(act01, xxjs.replaceFirst("ADDALARM", ""));
									}else
									if(xxjs.startsWith("REMOVEALARM"))
									{
										AlarmUtil.removeAlarm(act01, xxjs.replaceFirst("REMOVEALARM", ""));
									}else
									if(xxjs.startsWith("COLLECT_SHARE"))
									{
										Intent i = new Intent((Context) act, CollectShareSelectConversationActivity.class);
										Bundle  selectconversationparamar= new Bundle();
										// The JSON body after the keyword goes to the conversation
										// picker, and the result returns under request code 16.
										selectconversationparamar.putString("json", xxjs.replaceFirst("COLLECT_SHARE", ""));
										i.putExtras(selectconversationparamar);
										act.startActivityForResult(i, 16);						
									}else
									if(xxjs.startsWith("SELECT_LOCATION"))
									{
										String param=xxjs.replaceFirst("SELECT_LOCATION", "");	
										JSONObject json=JSONObject.parseObject(param);
										String type=json.getString("type");
										// A type of "city" opens a bundled city page in
										// WebViewActivity without expecting a result; any other or
										// missing type opens SelectLocationActivity for request
										// code 17729 with the raw JSON.
										if(null!=type&&type.equals("city"))
										{
											Intent intent = new Intent((Context) act, WebViewActivity.class);
											intent.putExtra("url", "APP_CACHE_DIR/files/PrivovelTask_server/WebContent/city.html");
											act.startActivity(intent);
										}else
										{
											Intent intent = new Intent((Context) act, SelectLocationActivity.class);
											Bundle  selectLocationparamar= new Bundle();
											selectLocationparamar.putString("json", xxjs.replaceFirst("SELECT_LOCATION", ""));
											intent.putExtras(selectLocationparamar);
											act.startActivityForResult(intent, 17729);	
										}	
									}else
									if(xxjs.startsWith("CURRENT_LOCATION"))
									{
										try {
											JSONObject json=JSONObject.parseObject(xxjs.replaceFirst("CURRENT_LOCATION", ""));
											final String callback=json.getString("callback");	
											
											// Builds a call to the page's callback. For callback
											// "onLoc", longitude 1.5 and latitude 2.5, the string
											// becomes
											// "javascript:onLoc(1.5,2.5,'<address>','<city>');"
											// with the address and city text placed between
											// quotes.
											final StringBuffer p=new StringBuffer().append("javascript:").append(callback).append("(");
											String currentLocation = BaiduMapLocationUtil.getInstant().getAutoLocation();
											// 已有定位结果时先回调一次
											if(currentLocation!=null){
												LatLng loc = BaiduMapLocationUtil.coverToBDLocation(currentLocation);
										    	p.append(loc.longitude).append(",").append(loc.latitude)
										    	 .append(",'").append(BaiduMapLocationUtil.getInstant().getAutoLocationAddress())
										    	 .append("','").append(BaiduMapLocationUtil.getInstant().getAutoLocationCity())
										    	 .append("');");
										    	act.getCurrentWebView().loadUrl(p.toString());
											}
											LocationReceiver	locationReceiver=new LocationReceiver() {
												
												@Override
												public void onLocationSuccess(Intent intent) {
													// Unregistering first makes the receiver one-shot,
													// whichever outcome arrives.
													unregisterReceiver(act01.getApplicationContext());
													try {
														LatLng local=BaiduMapLocationUtil.coverToBDLocation(BaiduMapLocationUtil.getInstant().getAutoLocation());
														StringBuffer p=new StringBuffer().append("javascript:");
														p.append(callback).append("(");
														p.append(local.longitude).append(",").append(local.latitude).append(",'");
														p.append(BaiduMapLocationUtil.getInstant().getAutoLocationAddress()).append("','");
														p.append(BaiduMapLocationUtil.getInstant().getAutoLocationCity()).append("');"); 
														act.getCurrentWebView().loadUrl(p.toString());
														Log.d("CURRENT_LOCATION",p.toString());
													} catch (Exception e) {
														Log.d("CURRENT_LOCATION",e.getMessage());
													}
												}
												
												@Override
												public void onLocationFail(Intent intent) {
													unregisterReceiver(act01.getApplicationContext());
													StringBuffer p=new StringBuffer().append("javascript:");
													// On failure, the callback receives a single false
													// argument instead of coordinates.
													p.append(callback).append("(false)");
													try {
														act.getCurrentWebView().loadUrl(p.toString());
														Log.d("CURRENT_LOCATION",p.toString());
													} catch (Exception e) {
														Log.d("CURRENT_LOCATION",e.getMessage());
													}
												}
											};	
											
											// The receiver is registered before startLocation so
											// the result of this request can reach it;
											// registration and unregistration both use the
											// application context.
											locationReceiver.registerReceiver(act01.getApplicationContext());
											BaiduMapLocationUtil.getInstant().startLocation();
										} catch (Exception e) {
										}
									}else
									if(xxjs.startsWith("OPEN_WRITE_DRAW"))
									{
										JSBridgeUtil.openWriteDrawActivity(xxjs, act.getActivity());
									}

								}
	}
	
}

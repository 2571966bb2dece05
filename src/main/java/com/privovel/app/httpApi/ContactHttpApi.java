/*
 * Sends contact-related requests to endpoints under Constant.server_gd, each through a new
 * FinalHttp instance, and reports the outcome through the caller's AjaxCallBack. Most GET URLs end
 * with "&_=" plus Math.random(), so each request URL differs. Several methods wrap the caller's
 * callback: on a successful response they first parse the JSON and add or remove contacts through
 * ContactDBHelper, then forward the raw response text, so the local store is already updated when
 * the caller hears back. Methods with a try block report any exception thrown while building or
 * starting the request through callBack.onFailure, with error number 0 and the exception message.
 */
package com.privovel.app.httpApi;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.privovel.app.Constant;
import com.privovel.app.model.ContactBaseBean;
import com.privovel.app.model.help.ContactDBHelper;
import com.privovel.app.util.AccountUtil;

import java.net.URLEncoder;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class ContactHttpApi {
	public static final String WATCH_FRIEND = "friend";
	public static final String WATCH_SHOP = "shop";
	public static final String WATCH_WATCH = "watch";
	/**
	 * 根据好友名称查询联系人
	 * */
	public static void searchContacts(String key, int page, final AjaxCallBack<? extends Object> callBack){
		try {
			// A null key is replaced by the fixed word "test" instead of going to
			// URLEncoder.encode, which would throw on null.
			if (key == null) {
				key = "test";
			}
			// Only key is UTF-8 encoded, so "a b" becomes "a+b"; page is inserted as a plain
			// number.
			final String searchContacterApi = Constant.server_gd+"api/1/searchContacters.json?page="+page+"&key=" + URLEncoder.encode(key, "UTF-8");
			FinalHttp fh = new FinalHttp();
			// The random suffix, e.g. "&_=0.3741", makes every search URL unique.
			fh.get(searchContacterApi+"&_="+Math.random(), callBack);
		} catch (Exception e) {
			// Failures raised here reach the caller at once, on the calling thread, with errorNo
			// 0.
			callBack.onFailure(e, 0, e.getMessage());
		}
	}
	/**
	 * 根据用户ID查询联系人
	 * */
	public static void getContact(String userid,final AjaxCallBack<? extends Object> callBack){
		try {
			if (userid == null) {
				userid = "test";
			}
			String getappuserapi = Constant.server_gd+"api/conatct/getContact.json?userId=" + URLEncoder.encode(userid, "UTF-8");
			FinalHttp fh = new FinalHttp();
			fh.get(getappuserapi+"&_="+Math.random(), callBack);
		} catch (Exception e) {
			e.printStackTrace();
			callBack.onFailure(e, 0, e.getMessage());
		}
	}
	/**
	 * 由联系人详细信息
	 * */
	public static void getContactInfo(String userid,final AjaxCallBack<? extends Object> callBack){
		try {
			// tarID goes in unencoded; myID comes from the logged-in user, and if
			// AccountUtil.getUser() returns null the resulting exception is routed to onFailure.
			StringBuffer sb = new StringBuffer(Constant.server_gd).append("api/conatct/v3/getContactInfo.json?tarID=")
					.append(userid)
					.append("&myID=")
					.append(AccountUtil.getUser().getNumber());
			FinalHttp fh = new FinalHttp();
			fh.get(sb.toString()+"&_="+Math.random(), callBack);
		} catch (Exception e) {
			callBack.onFailure(e, 0, e.getMessage());
		}
	}
	/**
	 * 获取二维码信息
	 * @param url
	 * @param callBack
	 */
	public static void getQRcodeInfo(String url,final AjaxCallBack<? extends Object> callBack) {
		try {
			FinalHttp fh = new FinalHttp();
			// The url must already contain a "?" query, because "&_=" is appended directly; a null
			// url ends in onFailure.
			fh.get(url.toString()+"&_="+Math.random(), callBack);
		} catch (Exception e) {
			callBack.onFailure(e, 0, e.getMessage());
		}
		
	}
	/**
	 * 查找附近的人
	 * */
	public static void searchNearUser(double lng,double lat,final AjaxCallBack<? extends Object> callBack){
		try {
			// Doubles print as "lng,lat", e.g. 116.4 and 39.9 give "location=116.4,39.9".
			String getNearUserApi = Constant.server_gd+"api/1/nearByUser.json?location="+lng+","+lat;
			FinalHttp fh = new FinalHttp();
			fh.get(getNearUserApi+"&_="+Math.random(), callBack);
		} catch (Exception e) {
			callBack.onFailure(e, 0, e.getMessage());
		}
	}
	
	/**
	 * 查找附近的服务商
	 * */
	public static void searchNearService(String lng,String lat,final AjaxCallBack<? extends Object> callBack){
		try {
			String getNearServiceApi = Constant.server_gd+"api/1/nearByShop.json?location="+lng+","+lat;
			FinalHttp fh = new FinalHttp();
			fh.get(getNearServiceApi+"&_="+Math.random()+"&_="+Math.random(), callBack);
		} catch (Exception e) {
			callBack.onFailure(e, 0, e.getMessage());
		}
	}
	
	/**
	 * 检测该号码是否注册了---可以传多个号码，用，拼接起来
	 * phones=xxxx,xxxx,xxxx,xxxx,xxxx
	 * */
	public static void  isRegedit(final List<ContactBaseBean> contacts,final AjaxCallBack<? extends Object> callBack) {
		try {
			// This is a POST with the phone list as a form parameter and no random suffix.
			String isRegeditApi = Constant.server_gd+"api/1/isRegedit.json";
			String phone = "";
			int size = contacts.size();
			// Each phone is encoded separately and a comma follows every one but the last, so
			// three contacts give "a,b,c" and an empty list sends an empty string; a null phone
			// throws and goes to onFailure.
			for (int i = 0; i < size; i++) {
				ContactBaseBean contactBaseBean = contacts.get(i);
				phone += URLEncoder.encode(contactBaseBean.getUserPhone(), "UTF-8");
				if (i < size-1) {
					phone += ",";
				}
			}
			AjaxParams params = new AjaxParams();
			params.put("phones", phone);
			FinalHttp fh = new FinalHttp();
			fh.post(isRegeditApi,params, callBack);
		} catch (Exception e) {
			e.printStackTrace();
			callBack.onFailure(e, 0, e.getMessage());
		}
	}
	
	/**
	 * 修改某好友的备注
	 * */
	public static void modifyRemark(String myID,String tarID,String remark,final AjaxCallBack<? extends Object> callBack){
		try {
			// Only remark is encoded; myID and tarID are inserted as given.
			String modifyApi = Constant.server_gd+"api/1/modifyRemark.json?myId="+myID+"&tarId="+tarID+"&remark="+URLEncoder.encode(remark, "UTF-8");
			FinalHttp fh = new FinalHttp();
			fh.get(modifyApi+"&_="+Math.random(), callBack);
		} catch (Exception e) {
			callBack.onFailure(e, 0, e.getMessage());
		}
	}

	/** 
	 * 获取请求添加好友的人
	 * @param myId
	 * @param callBack
	 */
	public static void getRequestFriends(String myId,final AjaxCallBack<String> callBack) {
		try {
			String getRequestApi = Constant.server_gd+"api/1/getRequestFriends.json?myId="+myId;
			FinalHttp fh = new FinalHttp();
			// The wrapper keeps errorNo but replaces the failure message with a fixed
			// network-error text; callBack may be null, and every forward checks it.
			fh.get(getRequestApi+"&_="+Math.random(), new AjaxCallBack<String>() {
				
				@Override
				public void onSuccess(String t) {
					if (callBack != null) {
						callBack.onSuccess(t);
					}
				}
				
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					if (callBack != null) {
						callBack.onFailure(t, errorNo, "请求失败了,请检查网络");
					}
				}
			});
		} catch (Exception e) {
			if (callBack != null) {
				callBack.onFailure(e, 0, e.getMessage());
			}
		}
	}
	
	/**
	 * 同意添加成好友
	 * */
	public static void agreeFriend(final String myId, final String tarId,final AjaxCallBack<String> callBack){
		try {
			String addNewFriendApi = Constant.server_gd+"api/1/agreeFriend.json?&myId="+myId+"&tarId="+tarId;
			FinalHttp fh = new FinalHttp();
			fh.get(addNewFriendApi+"&_="+Math.random(), new AjaxCallBack<String>() {
				
				@Override
				public void onSuccess(String t) {
					// If "success" is true and "addNewFriend" is present, that object is turned
					// into a ContactBaseBean and stored under myId as "USER" before the caller is
					// notified; the caller gets the raw text whatever the success flag says.
					JSONObject j = JSONObject.parseObject(t);
					if (j.getBoolean("success")) {
						if(j.containsKey("addNewFriend")){
							ContactBaseBean addContact = JSON.parseObject(j.getJSONObject("addNewFriend").toJSONString(), ContactBaseBean.class);
							ContactDBHelper.getInstance()._addContact(myId, "USER", addContact);
						}
					}
					if (callBack != null) {
						callBack.onSuccess(t);
					}
				}
				
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					if (callBack != null) {
						callBack.onFailure(t, errorNo, strMsg);
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			callBack.onFailure(e, 0, e.getMessage());
		}
	}
	/**
	 * 关注某人
	 * */
	public static void addWatchFriendOrShop(String msg,String tarId,String myId,String type,final AjaxCallBack<String> callBack){
			// No try block here, so exceptions thrown while building the URL reach the caller; msg
			// is appended without encoding, and callBack must be non-null because it is called
			// without a check.
			StringBuffer sb = new StringBuffer(Constant.server_gd).append("api/1/addWatch.json")
					.append("?myId=")
					.append(myId)
					.append("&tarId=")
					.append(tarId)
					.append("&msg=")
					.append(msg)
					.append("&type="+type);
			FinalHttp fh = new FinalHttp();
			fh.get(sb.toString()+"&_="+Math.random(), new AjaxCallBack<String>() {
				
				@Override
				public void onSuccess(String t) {
					// A watched shop returned as "addIWatchThisShop" is stored under myId with
					// type "SERVICE" before the caller gets the raw text.
					JSONObject j = JSONObject.parseObject(t);
					if (j.getBoolean("success")) {
						if(j.containsKey("addIWatchThisShop")){
							ContactBaseBean addContact = JSON.parseObject(j.getJSONObject("addIWatchThisShop").toJSONString(), ContactBaseBean.class);
							ContactDBHelper.getInstance()._addContact(myId, "SERVICE", addContact);
						}
					}
					callBack.onSuccess(t);
				}
				
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					callBack.onFailure(t, errorNo, "请求失败了,请检查网络");
				}
			});
	}
	
	
	/**
	 * 取消关注某人
	 * api/1/cancelWatch.json?myId=&tarId=&type=
	 * */
	public static void cancelWatchFriendOrShop(final Context context,String userId,final AjaxCallBack<String> callBack,final String myId,String type){
		// userId is sent as tarId; as in addWatchFriendOrShop, callBack is used unchecked and
		// build errors are not caught.
		StringBuffer sb = new StringBuffer(Constant.server_gd).append("api/1/cancelWatch.json")
				.append("?myId=")
				.append(myId)
				.append("&tarId=")
				.append(userId)
				.append("&type=")
				.append(type);
		FinalHttp fh = new FinalHttp();
		fh.get(sb.toString()+"&_="+Math.random(), new AjaxCallBack<String>() {
			
			@Override
			public void onSuccess(String t) {
				JSONObject j = JSONObject.parseObject(t);
				// One response may carry both keys; each named id is removed from the local store,
				// friends as "USER" and shops as "SERVICE".
				if (j.getBoolean("success")) {
					if(j.containsKey("deleteFriend")){
						String result = j.getString("deleteFriend");
						ContactDBHelper.getInstance().removeContact(myId, result, "USER");
					}
					if(j.containsKey("deleteWhichShopIWatch")){
						String result = j.getString("deleteWhichShopIWatch");
						ContactDBHelper.getInstance().removeContact(myId, result, "SERVICE");
					}
				}
				callBack.onSuccess(t);
			}
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				callBack.onFailure(t, errorNo, "请求失败了,请检查网络");
			}
		});
	}
	/**
	 * 获取分享我店铺的(我关注的)用户列表
	 * @param myId
	 * @param callBack
	 */
	public static void getAttentionsMyShopList(final String myId,final AjaxCallBack<String> callBack) {
		String getAttentionsMyShopListApi = Constant.server_gd + "api/1/getAttentionsMyShopList.json?myId=" + myId;
		FinalHttp fh = new FinalHttp();
		fh.get(getAttentionsMyShopListApi+"&_="+Math.random(), new AjaxCallBack<String>(){
			
			@Override
			public void onSuccess(String t) {
				// The body must be a JSON array of contacts; the whole parsed list is handed to
				// updateContacts under "ATTENTION_MY_SHOP" before the caller is notified.
				List<ContactBaseBean> contactBaseBeans = JSON.parseArray(t, ContactBaseBean.class);
				ContactDBHelper.getInstance().updateContacts(myId, "ATTENTION_MY_SHOP", contactBaseBeans);
				if (callBack != null) {
					callBack.onSuccess(t);
				}
			}
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				if (callBack != null) {
					callBack.onFailure(t, errorNo, "请求失败了,请检查网络");
				}
			}
		});
	}
}

/*
 * Reads URL query parameters and relays a POST request described by JavaScript. post takes a
 * string that starts with "APP_POST" and holds JSON with url, data, success, error and signKey
 * fields. It sends the data fields as form parameters plus a fixed callback name. When the reply
 * arrives it runs the named success or error function in the activity's current WebView. getParame
 * reads one parameter through splitQuery, which URL-decodes keys and values.
 */
package com.privovel.app.util;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.privovel.app.interfaces.IBaseActivity;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class HttpToolUtils {
	/**
	 * 获取url指定的参数
	 * @param url
	 * @param param
	 * @return
	 */
	public static String getParame(String url,String param){
		// Any exception yields "": a malformed URL, a URL without a query, or a missing parameter.
		// Otherwise this is the first value, which is null for "k" or "k=".
		String parameText="";
		try{
			URL u=new URL(url);
			Map<String,List<String>> m=splitQuery(u);
			List<String> pl=m.get(param);
			parameText=pl.get(0);
		}catch(Exception e){	
		}		
		return parameText;
	}

	public static void post(String parameter, final IBaseActivity activity) {
		// Only the first "APP_POST" is removed, and the rest must parse as a JSON object.
		JSONObject j=JSONObject.parseObject(parameter.replaceFirst("APP_POST", ""));
		
		
		FinalHttp fh=new FinalHttp();
		AjaxParams params=new AjaxParams();
		
		JSONObject data=j.getJSONObject("data");
		
		String url=j.getString("url");
		final String succcessCallback=j.getString("success");
		final String errorCallback=j.getString("error");
		// The surrounding commas make matches exact by name: with signKey "sign,ts", ",sign,ts,"
		// contains ",sign," but not ",si,". Data keys listed in signKey are not posted.
		String signKey="," + j.getString("signKey").trim() + ",";
		
		Iterator<String> iterator=data.keySet().iterator();
		while(iterator.hasNext()){
			String pkey=iterator.next();
			if(signKey.indexOf("," + pkey + ",")==-1){
				String pval=data.getString(pkey);
				params.put(pkey, pval);
			}
		}
		// The fixed callback name lets onSuccess find it in a JSONP reply and swap in the page's
		// success function.
		params.put("callback", "callback_sdfsk99");
		fh.post(url, params, new AjaxCallBack<String>(){
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				// Callbacks are skipped once the activity is finishing, and WebView errors are
				// swallowed.
				if(!activity.isFinishing()){
					Log.d("privovel",errorCallback);
					try{
						// 错误信息作为 JS 字符串字面量转义后传入
						activity.getCurrentWebView().loadClearUrl("javascript:" + errorCallback + "(" + JSON.toJSONString(strMsg) + ")");
					}catch(Exception e){
					}
				}
			}
			@Override
			public void onSuccess(String t) {
				if(!activity.isFinishing()){
					// A JSONP reply "callback_sdfsk99({...})" becomes "<success>({...})". A bare
					// JSON object or array is wrapped as "<success>(...)". Any other reply is run
					// as it is.
					String s=t.replaceFirst("callback_sdfsk99", succcessCallback);
					if(s.startsWith("{") || s.startsWith("[")){
						s=succcessCallback + "(" + s + ")";
					}
					Log.d("privovel","javascript:" + s);
					try{
						activity.getCurrentWebView().loadClearUrl("javascript:" + s);
					}catch(Exception e){
					}
				}
			}
		});
	}
	
	/**
	 * 分解Url参数
	 * @param url
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	public static Map<String,List<String>> splitQuery(URL url) throws UnsupportedEncodingException {
	    Map<String,List<String>> query_pairs=new LinkedHashMap<String,List<String>>();
	    String query = url.getQuery();
	    // Each pair splits at its first "=", so "a=1&a=2&b" gives a→[1,2] and b→[null]; a key with
	    // no "=" is not decoded. getQuery is null for a URL without a query, so split throws and
	    // getParame falls back to "".
	    String[] pairs = query.split("&");
	    for(String pair : pairs){
	        int idx = pair.indexOf("=");
	        String key;
	        if(idx>0)key = URLDecoder.decode(pair.substring(0, idx), "UTF-8");
	        else key=pair;
	        // Values for a repeated key are kept in order, and LinkedHashMap keeps keys in the
	        // order first seen.
	        if(!query_pairs.containsKey(key)){
	            query_pairs.put(key, new LinkedList<String>());
	        }
	        String s;
	        if(idx>0 && pair.length()>idx+1)
	        	s=URLDecoder.decode(pair.substring(idx + 1), "UTF-8");
	        else s=null;
	        query_pairs.get(key).add(s);
	    }
	    return query_pairs;
	}


}

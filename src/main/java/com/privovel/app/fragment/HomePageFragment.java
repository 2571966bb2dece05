/*
 * Backs the community home page: it keeps the user's chosen location in a static cache that
 * mirrors a JSON entry in the app's local storage, inflates the community layout, and can ask the
 * server for the nearest groups. The cache is filled from storage when the class loads, and
 * updateCurrentCustomLocation later replaces the cache and the stored copy together.
 */
package com.privovel.app.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.privovel.app.Constant;
import com.privovel.app.R;
import com.privovel.app.activity.javascriptinterface.LocalStorageDBHelp;
import com.privovel.app.interfaces.ItableFragment;
import com.privovel.app.model.MyCommunityCustomParame;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class HomePageFragment extends Fragment implements ItableFragment {

	public static final int Event_showJoinComminutyPopMenu =1 ;//加入我的圈子 或 聚会
	public static final int Event_showNearCominuty = 2;//显示附近的圈子
	public static final int Event_showDefaultArea = 4;
	public static final int Event_changeComminuty = 5;
	
	/** 缓存该页面 所处位置的 选择值 */
	static MyCommunityCustomParame cacheLocation = getCurrentCustomLocation();
	/**
	 * Parses the stored JSON into MyCommunityCustomParame with fastjson; when the key is absent it
	 * returns a new default object instead.
	 */
	public static MyCommunityCustomParame getCurrentCustomLocation(){
		String lovalStr = LocalStorageDBHelp.getInstance().getItem(MY_CURRENT_CUSTOM_LOCATION);
		MyCommunityCustomParame undateLove ;
		if(lovalStr !=null){
			undateLove= JSONObject.parseObject(lovalStr,MyCommunityCustomParame.class);
		}else{
			undateLove = new MyCommunityCustomParame();
		}
		return undateLove;
	}
	private static final String MY_CURRENT_CUSTOM_LOCATION = "myCurrentCustomLocation_2";
	/**
	 * Writes js.toString() to storage, so getCurrentCustomLocation can read it back only if that
	 * text is JSON that fastjson can parse into this type.
	 */
	public static void updateCurrentCustomLocation(MyCommunityCustomParame js){
		String jsonStr = js.toString();
		cacheLocation = js;
		LocalStorageDBHelp.getInstance().setItem(MY_CURRENT_CUSTOM_LOCATION, jsonStr );
	}
	
	
	JSONArray itemDatas;
	
	
	View view;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		view = inflater.inflate(
				R.layout.fragment_community, container, false);


		if (doInt)
		{
			init();
		}
		return view;
	}

	
	boolean doInt=false;

	public void init() {
		doInt= true;
	}

	public void refresh() {
			
	}

	@Override
	public void closeRefreshBar() {
		
	}

	
	

	/**
	 * lnglat must hold at least two entries: index 0 is sent as lng and index 1 as lat. The GET
	 * request is retried up to 3 times, and the reply or failure goes to the caller's callback.
	 */
	public void loadNearestSQ(String[] lnglat, AjaxCallBack<String> ajaxCallBack) {
		FinalHttp fh = new FinalHttp();
		fh.configRequestExecutionRetryCount(3);// 失败请求数
		
		String url =Constant.server_gt+"api/group/getNearest.json?lng="+lnglat[0]+"&lat="+lnglat[1] ;
		fh.get(url,ajaxCallBack);
	}

	
}

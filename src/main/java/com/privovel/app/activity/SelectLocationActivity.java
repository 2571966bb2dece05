/*
 * Lets the user choose a point on a Baidu map and sends it back to the caller as JSON. onCreate
 * reads the "json" extra and its showPosition. The value "self" starts device location, "lng,lat"
 * centers the map on that point, and any other text is geocoded as an address. Every map pan that
 * ends reverse-geocodes the map center into returnLatLng, returnAddress and returnCity.
 * SaveLocation writes those into the caller's JSON, stores them as the global manual location and
 * finishes. The GeoCoder and location receiver are set up in onCreate and released in onDestroy.
 */
package com.privovel.app.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult.AddressComponent;
import com.privovel.app.R;
import com.privovel.app.interfaces.OnDialogClickListener;
import com.privovel.app.receiver.LocationReceiver;
import com.privovel.app.util.BaiduMapLocationUtil;
import com.privovel.app.util.StringUtil;
import com.privovel.app.view.ClearEditText;
import com.privovel.app.view.dialog.DialogView;

import net.tsz.afinal.annotation.view.ViewInject;

public class SelectLocationActivity extends BasicFinalActivity {



	protected static final int REQUEST_CODE_CITY = 1548;

	MapView mMapView = null;
	
	@ViewInject(click = "Return", id = R.id.imgReturn)
	ImageView imgReturn;
	@ViewInject(click = "Search", id = R.id.imgSearch)
	ImageView imgSearch;
	@ViewInject(id = R.id.etSearch)
	ClearEditText etSearch;
	
	@ViewInject(id = R.id.tvNowAdress)
	TextView tvNowAdress;

	@ViewInject(id=R.id.img_pointer)
	ImageView img_pointer;
	@ViewInject(id=R.id.shadow_right_jump)
	ImageView shadow_right_jump;
	
	
	@ViewInject(click = "Location",id = R.id.btnLocation)
	Button btnLocation;
	

	@ViewInject(click = "SaveLocation",id = R.id.btnSaveLocation)
	Button btnSaveLocation;

	ImageView imgSelectLocation;

	private BaiduMap mBaiduMap;

	BaiduMapLocationUtil instant;

	// 坐标系数据
	JSONObject callBackJSONObject;
	// 地址解析对象
	GeoCoder mSearch = null;

	private InputMethodManager imm;
	

	/**
	 * Fires when a drag, zoom or animation ends, so each time the map settles its center is
	 * resolved to an address.
	 */
	BaiduMap.OnMapStatusChangeListener onMapStatusChangeListener = new BaiduMap.OnMapStatusChangeListener() {
		@Override
		public void onMapStatusChangeStart(MapStatus mapStatus) {
		}

		@Override
		public void onMapStatusChangeFinish(MapStatus mapStatus) {
			// 定位点  下坠动画效果
			Animation anima = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fragment_trans_down);
			// The pointer drop and the shadow pulse restart on every settle to show that a new
			// point was picked.
			img_pointer.startAnimation(anima);
			// 定位点阴影  放大停顿动画效果
			Animation anima1 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_jump);
			shadow_right_jump.startAnimation(anima1);
			// mapStatus.target is the map center, the spot under the fixed pointer image, so the
			// address shown always matches the pointer.
			mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(mapStatus.target));
		}

		@Override
		public void onMapStatusChange(MapStatus mapStatus) {
			
		}

	};


	/**
	 * Receives results for both lookup directions from the single shared mSearch instance.
	 */
	OnGetGeoCoderResultListener coderResultListener = new OnGetGeoCoderResultListener() {
		@Override
		public void onGetGeoCodeResult(GeoCodeResult result) {
			// A failed address search only shows an alert; the map and the saved return values
			// stay as they were.
			if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
				// 提示警告对话框
			  DialogView.alert(SelectLocationActivity.this, "提示", "您填写的地址解析错误,未找到坐标点","确定", new OnDialogClickListener() {
                  @Override
                  public void onConfirmClick(Dialog dg, View v,String editStr) {
                      super.onConfirmClick(dg, v, editStr);
                  }
              }).show();
			}else{
				LatLng latLng = result.getLocation(); // 获取坐标点
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(latLng);
				mBaiduMap.animateMapStatus(u);
				// The found point is reverse-geocoded again so the return fields hold the
				// normalized address and district, not the raw search text.
				mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(latLng));
			}
		}
		@Override
		public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
			// Hides the loading indicator whether or not the lookup succeeded.
			DialogView.loadingHide();
			if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
				// On failure these fields keep their earlier values, so SaveLocation still returns
				// the last point that resolved.
				returnAddress = result.getAddress();
				tvNowAdress.setText(returnAddress);
				AddressComponent detail = result.getAddressDetail();
				if(detail == null){
					// Without a city, SaveLocation refuses to return this point.
					returnCity = null;
				}else{
				  // 获取所属区域
					returnCity = detail.district;
				}
				// 获取经纬度
				returnLatLng = result.getLocation();
			} else {
				DialogView.toastShow(SelectLocationActivity.this, "抱歉,地址读取失败，未能找到所属城市信息", true);
			}
		}
	};
	/**
	 * These three fields are written only by onGetReverseGeoCodeResult and read by SaveLocation.
	 */
	LatLng returnLatLng;
	String returnAddress;
	String returnCity;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		setContentView(R.layout.act_select_location);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);  
		
		// Registered on the application context, so it must be unregistered with that same context
		// in onDestroy.
		locationReceiver.registerReceiver(getApplicationContext());
		

		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		mMapView = (MapView) findViewById(R.id.bmapsView);
		mBaiduMap = mMapView.getMap();
		// 隐藏缩放控件
		mMapView.showZoomControls(false);
		// 初始化search模块,注册事件监听
		if(mSearch !=null){
			// mSearch is null in a new instance, so this only releases an earlier geocoder if one
			// exists.
			mSearch.destroy();
		}
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(coderResultListener);

		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(14);
		mBaiduMap.setMapStatus(msu);
		//设置地图监听器
		mBaiduMap.setOnMapStatusChangeListener(onMapStatusChangeListener);
		
		// The caller must pass a "json" extra with a showPosition key. The same object is filled
		// in and returned by SaveLocation.
		String jsonParam = intent.getStringExtra("json");
		callBackJSONObject = JSONObject.parseObject(jsonParam);
		String showPosition = callBackJSONObject.getString("showPosition");
		if(showPosition.equals("self")){
			// 如果值为self则默认自动定位
			Location(null);
		}else{
			// Coordinates come as "lng,lat", so index 1 is latitude. For example, "116.4,39.9"
			// gives LatLng(39.9, 116.4).
			if(showPosition.indexOf(",")>-1){
				String[] split = showPosition.split(",");
				LatLng latLng = new LatLng(Double.parseDouble(split[1]), Double.parseDouble(split[0]));
				if(latLng!=null){
					MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(latLng);
					mBaiduMap.animateMapStatus(u);
					mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(latLng));
				}
			}else{
				// The raw text is shown at once, and the reverse lookup after geocoding replaces
				// it with the resolved address.
				tvNowAdress.setText(showPosition);
				GeoCodeOption geoCodeOption = new GeoCodeOption();
				// An empty city leaves the search unrestricted by city, so the text itself has to
				// name the place.
				geoCodeOption.city("");
				geoCodeOption.address(showPosition);
			  mSearch.geocode(geoCodeOption);
			}
		}

		// 输入法回车搜索监听
		etSearch.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean flag = false;
				// Only the Done key triggers a search; returning true consumes the event so the
				// keyboard does not act on it.
				if(actionId == EditorInfo.IME_ACTION_DONE){
					imgSearch.performClick();
					flag = true;
				}
				return flag;
			}
		});

	}
	@Override
	protected void onDestroy() {
		locationReceiver.unregisterReceiver(getApplicationContext());
		// Releases the geocoder and the native map. mMapView is set to null afterwards, and
		// locationReceiver checks for that.
		mSearch.destroy();
		mMapView.onDestroy();
		mMapView = null;
		super.onDestroy();
	}
	LocationReceiver locationReceiver = new LocationReceiver() {
		@Override
		public void onLocationSuccess(Intent intent) {
			// 成功定位
		  LatLng location = BaiduMapLocationUtil.coverToBDLocation(BaiduMapLocationUtil.getInstant().getAutoLocation());
  		// Converts the cached auto-located point to Baidu coordinates before panning, and the
  		// pan's finish then reverse-geocodes it.
  		MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(location);
  		// Skips the pan once onDestroy has released the map view.
  		if(mMapView!=null){
  			mBaiduMap.animateMapStatus(u);
  		}
		}
		@Override
		public void onLocationFail(Intent intent) {
		  // Leaves the map where it is; the user can still pan or search by hand.
		  DialogView.toastShow(getApplicationContext(), "自动定位失败,请检查您手机系统定位功能是否开启");
		}
	};

	@Override
	protected void onPause() {
		// The MapView must receive the activity's pause and resume calls to stop and restart its
		// rendering.
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	public void Return(View v){
		finish();
	}

	public void SaveLocation(View v){
		// Both a point and a district are needed; a point whose reverse lookup gave no address
		// detail is refused here.
		if(null == returnLatLng || null==returnCity){
			DialogView.toastShow(this, "抱歉,保存失败，未能找到所属城市信息", true);
		}else{
			double lng = returnLatLng.longitude;
			double lat = returnLatLng.latitude;
			// Reuses the launching intent as the result, so other extras pass back unchanged and
			// only "json" is replaced.
			Intent intent = getIntent();
			callBackJSONObject.put("lng", lng);
			callBackJSONObject.put("lat", lat);
			callBackJSONObject.put("city", returnCity);
			callBackJSONObject.put("address",returnAddress);
			// 替换全局坐标
			BaiduMapLocationUtil instant = BaiduMapLocationUtil.getInstant();
			// Saved as "lng,lat", the same order onCreate parses, so this value can be passed back
			// in later as showPosition.
			instant.setManualLocation(lng + "," + lat);
			instant.setManualLocationCity(returnCity);
			instant.setManualLocationAddress(returnAddress);
			
			intent.putExtra("json", callBackJSONObject.toString());
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	public void Search(View v){
		// Blank input stops here without starting a lookup.
		if(StringUtil.isEmpty(etSearch.getText().toString())){
			DialogView.toastShow(getApplicationContext(), "请输入搜索的城市和地名");
			return;
		}
		DialogView.toastShow(getApplicationContext(), "正在搜索...");
		// Hides the keyboard so the map is visible when the result pans it.
		imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
		GeoCodeOption geoCodeOption = new GeoCodeOption();
		geoCodeOption.city("");
		geoCodeOption.address(etSearch.getText().toString());
	  mSearch.geocode(geoCodeOption);
	}


	/**
	 * 重定位
	 * @param v
	 */
	public void Location(View v){
		DialogView.toastShow(getApplicationContext(), "正在定位...");
		// The result arrives later through locationReceiver as success or failure, not from this
		// call.
		BaiduMapLocationUtil.getInstant().startLocation();
	}

	/**
	 * 默认自动定位,缓存中加载自动定位
	 */
	private boolean setMapInCacheAutoLocation(){
		boolean flag = false;
		BaiduMapLocationUtil instant = BaiduMapLocationUtil.getInstant();
	  LatLng location = BaiduMapLocationUtil.coverToBDLocation(instant.getAutoLocation());
		// Returns true only when a cached auto location exists and converts to a point; otherwise
		// the map is not moved.
		if(location != null){
			flag = true;
			MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(location);
			mBaiduMap.animateMapStatus(u);
		}
		return flag;
	}

}

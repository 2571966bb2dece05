/*
 * Shows points on a Baidu map and tracks the device location. onCreate sets the layout before the
 * parent runs. initCreate then looks up views, prepares the map and the sliding panel, and builds
 * the list of points. initMapOverlays turns each point into a marker that carries its ItemData in
 * a Bundle, so a marker click can read the point back and refresh the info panel and popup bubble.
 * The location client pushes fixes into onReceiveLocation, which recentres the map only after the
 * location button has asked for it. The lifecycle methods forward to the MapView, and onDestroy
 * releases the location client and route search.
 */
package com.privovel.app.activity;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.privovel.app.R;
import com.privovel.app.activity.webview.WebViewActivity;
import com.privovel.app.model.ShareLocationModle;
import com.privovel.app.util.BaiduMapLocationUtil;
import com.privovel.app.util.CustomMenuUtil;
import com.privovel.app.util.DensityUtil;
import com.privovel.app.util.Utils;
import com.privovel.app.view.CustomMenuBar;
import com.privovel.app.view.dialog.DialogView;
import com.nineoldandroids.view.animation.AnimatorProxy;
import com.slidinguppanel.SlidingUpPanelLayout;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * Shows a fixed list of points as markers (or, when the intent carries shareLocationModle, the place
 * shared in a chat), with the selected one on a sliding info panel. Also
 * shows the device location and toggles for satellite and traffic layers, and receives route
 * search results.
 */
public class MapShowActivity extends WebViewActivity implements
		BDLocationListener, View.OnClickListener, OnGetRoutePlanResultListener {

	private static final String TAG = "MapShowActivity";
	CustomMenuBar customMenuBar;
	PlanNode enNode, stNode;

	// 覆盖物的位置和文本
	class ItemData implements Serializable {
		/**
		 * Instances are stored in each marker's Bundle under "item_data" and read back when the
		 * marker is clicked.
		 */
		public String name;
		public LatLng geoPoint;
		public String info;
		public String logoUrl;
		/**
		 * A null shopUrl makes refreshInfoBoard collapse the panel and lock its sliding.
		 */
		public String shopUrl;

		public ItemData(String name, LatLng geoPoint, String info,
				String logoUrl, String shopUrl) {
			super();
			this.name = name;
			this.geoPoint = geoPoint;
			this.info = info;
			this.logoUrl = logoUrl;
			this.shopUrl = shopUrl;
		}
	}

	/**
	 * The point currently shown, set to the first item by initMapOverlays and then by each marker
	 * click.
	 */
	ItemData itemSelect;
	/**
	 * A single icon shared by every marker.
	 */
	BitmapDescriptor bpNomal = BitmapDescriptorFactory
			.fromResource(R.drawable.icon_location_red);
	DecimalFormat format = new DecimalFormat("#0.0");

	LinearLayout layMapMode, layTraffic, layLocation, layNave;
	ImageView imgTraffic,logoImage;
	TextView infoText;
	TextView titleText;
	/**
	 * Set by the location button and cleared by the next fix, so only a requested fix moves the
	 * map.
	 */
	boolean isRequest = false;
	boolean isSatellite = false;
	boolean isTraffic = false;

	/**
	 * Set to null in onDestroy; onReceiveLocation checks for that to ignore fixes that arrive
	 * later.
	 */
	MapView mMapView = null;
	private BaiduMap mBaiduMap;
	private InfoWindow mInfoWindow;

	/**
	 * 定位相关
	 */
	LocationClient mLocClient;

	/**
	 * Order matters: the first element becomes the initial selection and map centre.
	 */
	List<ItemData> ItemDatas = new ArrayList<ItemData>();

	private SlidingUpPanelLayout mLayout;

	@Override
	protected void initCreate(Bundle savedInstanceState) {
		super.initCreate(savedInstanceState);
		String jsonParam = "CUSTOMTOPBAR{buttons:[{img:'glyphicons_224_chevron_left',title:'地图',action:'openFun',param:'finish',type:'normal',algin:'left',enable:true}]}";
		// The top bar is described by a string handed to CustomMenuUtil instead of being built in
		// code.
		CustomMenuUtil.initCustomMenuBar(this, null, jsonParam);
		layMapMode = (LinearLayout) findViewById(R.id.layMapMode);
		layTraffic = (LinearLayout) findViewById(R.id.layTraffic);
		layLocation = (LinearLayout) findViewById(R.id.layLocation);

		Drawable carIcon = this.getResources().getDrawable(
				R.drawable.ic_directions_car);
		carIcon.setBounds(0, 0, carIcon.getMinimumWidth(),
				carIcon.getMinimumHeight());

		logoImage = (ImageView) findViewById(R.id.map_image);
		infoText = (TextView) findViewById(R.id.map_info);
		titleText = (TextView) findViewById(R.id.map_title);
		mMapView = (MapView) findViewById(R.id.bmapsView);
		imgTraffic = (ImageView) findViewById(R.id.imgMapTraffic);
		mBaiduMap = mMapView.getMap();

		// initSlide has to run before initMapOverlays, because refreshInfoBoard uses mLayout when
		// it selects the first item.
		initMap();
		initSlide();
		LatLng p1, p2, p3;
		p1 = Utils.getLatLngFromString("118.56791,24.801404");
		p2 = Utils.getLatLngFromString("118.578834,24.800436");
		p3 = Utils.getLatLngFromString("118.599567,24.806439");
		ItemData mItemData1 = new ItemData("晋江博物馆", p1,
				"及时晒地方是的方式凡事都飞.少的地方,的萨菲", "http://images.example/logo.jpg",
				"http://www.baidu.com");
		ItemData mItemData2 = new ItemData("世纪公园", p2,
				"及时晒地方是的方式凡事都飞.少的地方,的萨菲", "http://images.example/logo.jpg",
				"http://www.baidu.com");
		ItemData mItemData3 = new ItemData("晋江机场", p3,
				"及时晒地方是的方式凡事都飞.少的地方,的萨菲",
				"http://images.example/logo.jpg", null);
		ItemDatas.add(mItemData1);
		ItemDatas.add(mItemData2);
		ItemDatas.add(mItemData3);
		ShareLocationModle shared = (ShareLocationModle) getIntent().getSerializableExtra("shareLocationModle");
		if (shared != null) { // a place shared in a chat (MessageAdapter) is shown instead of the samples
			// Clearing first makes the shared place the only marker and the initial selection. Its
			// null shop URL keeps the panel collapsed and locked.
			ItemDatas.clear();
			ItemDatas.add(new ItemData(shared.getName(), Utils.getLatLngFromString(shared.getLocation()), shared.getAddress(), shared.getUrl(), null));
		}
		// Markers are added first, then location tracking starts, and the click handlers are bound
		// last.
		initMapOverlays(ItemDatas);
		initMyLocation();
		setClick();
	}

	/**
	 * Hides the MapView's built-in zoom buttons, zooms to level 17, installs the marker-click
	 * handler and creates the route search with this activity as its listener.
	 */
	private void initMap() {
		int childCount = mMapView.getChildCount();
		View zoomControls = null;
		for (int i = 0; i < childCount; i++) {
			View child = mMapView.getChildAt(i);
			if (child instanceof ZoomControls) {
				zoomControls = child;
				break;
			}
		}
		zoomControls.setVisibility(View.GONE);

		View child;
		for (int i = 0; i < childCount; i++) {
			child = mMapView.getChildAt(i);
			if (child instanceof ZoomControls) {
				break;
			}
		}
		// 设置百度缩放大小
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(17);
		mBaiduMap.setMapStatus(msu);

		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(final Marker marker) {
				try {
					// The ItemData put into the Bundle by initMapOverlays is read back here. Any
					// exception in this block is caught and dropped.
					itemSelect = (ItemData) marker.getExtraInfo().get(
							"item_data");
					refreshInfoBoard(itemSelect);
					refreshPopupView(itemSelect);
					mBaiduMap
							.animateMapStatus(MapStatusUpdateFactory
									.newLatLng(itemSelect.geoPoint));
				} catch (Exception ex) {
				}

				return false;
			}
		});
		// Created here and destroyed in onDestroy; its results come back through the
		// onGet...RouteResult callbacks.
		mRouteSearch = RoutePlanSearch.newInstance();
		mRouteSearch.setOnGetRoutePlanResultListener(this);
	}

	private void initMapOverlays(List<ItemData> itemDatas) {

		for (int i = 0; i < itemDatas.size(); i++) {
			ItemData mItemData = itemDatas.get(i);
			// Each marker uses the shared icon, z-index 5, and an anchor of (0.5, 0.5) so the icon
			// is centred on the point.
			OverlayOptions overlayOptions = new MarkerOptions()
					.icon(bpNomal).position(mItemData.geoPoint).zIndex(5)
					.anchor(0.5f, 0.5f);
			Marker mk = (Marker) mBaiduMap.addOverlay(overlayOptions);
			Bundle bundle2 = new Bundle();
			bundle2.putSerializable("item_data", mItemData);
			mk.setExtraInfo(bundle2);
			if (i == 0) {
				itemSelect = mItemData;
				refreshInfoBoard(mItemData);
				refreshPopupView(mItemData);
				// The first point is centred without animation; later selections animate in
				// onMarkerClick.
				mBaiduMap.setMapStatus(MapStatusUpdateFactory
						.newLatLng(mItemData.geoPoint));
			}
		}

	}

	private void initMyLocation() {
		// FOLLOWING mode keeps the map following the location layer, and true turns on direction
		// display.
		MyLocationConfiguration.LocationMode mCurrentMode = MyLocationConfiguration.LocationMode.FOLLOWING;
		mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
				mCurrentMode, true, null));
		// 开启定位图层
		mBaiduMap.setMyLocationEnabled(true);
		// 定位初始化
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(this);
		LocationClientOption option = new LocationClientOption();
		// bd09ll gives latitude/longitude in the same coordinate system the map uses.
		option.setCoorType("bd09ll");// 设置返回的定位结果坐标系
		option.SetIgnoreCacheException(true);
		// 15000 ms, so each request waits up to 15 seconds.
		option.setTimeOut(15000);
		option.setOpenGps(true);// 打开GPS
		option.setIsNeedAddress(true);
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		mLocClient.setLocOption(option);
		// Fixes from here on go to onReceiveLocation, which was registered as the listener above.
		mLocClient.start();
	}

	private void initSlide() {
		mLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
		// The panel can rest at 35% of its slide range, and it draws over the map instead of
		// shrinking it.
		mLayout.setAnchorPoint(0.35f);
		mLayout.setOverlayed(true);
		mLayout.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {

			@Override
			public void onPanelSlide(View panel, float slideOffset) {
				Log.i(TAG, "onPanelSlide, offset " + slideOffset);

				// The panel's parallax offset drives the top bar, so the bar slides up with the
				// panel.
				setActionBarTranslation(mLayout.getCurrentParalaxOffset());
			}

			@Override
			public void onPanelExpanded(View panel) {
				Log.i(TAG, "onPanelExpanded");
			}

			@Override
			public void onPanelCollapsed(View panel) {
				Log.i(TAG, "onPanelCollapsed");
			}

			@Override
			public void onPanelAnchored(View panel) {
				Log.i(TAG, "onPanelAnchored");
			}
		});

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.layLocation:
			// The flag is set before the request so the resulting fix recentres the map.
			isRequest = true;
			mLocClient.requestLocation();
			break;
		case R.id.layMapMode:

			// 切换图层
			isSatellite = isSatellite ? false : true;
			// The flag is flipped first; the toast and the map type both follow its new value.
			DialogView.toastShow(getApplicationContext(),
					isSatellite ? "切换为卫星图" : "切换为2D平面图");
			if (isSatellite) {
				mBaiduMap.setMapType(BaiduMap.MAP_TYPE_SATELLITE);
			} else {
				mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
			}
			break;

		case R.id.layTraffic:
			// The same toggle for traffic: the layer, toast and icon all follow the new flag
			// value.
			isTraffic = isTraffic ? false : true;
			mBaiduMap.setTrafficEnabled(isTraffic);
			DialogView.toastShow(getApplicationContext(),
					isTraffic ? "实时路况已打开" : "实时路况已关闭");
			if (isTraffic) {
				imgTraffic.setImageDrawable(getResources().getDrawable(
						R.drawable.main_icon_roadcondition_on));
			} else {
				imgTraffic.setImageDrawable(getResources().getDrawable(
						R.drawable.main_icon_roadcondition_off));
			}
			break;

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The id extra and the layout are put in place before super.onCreate, so anything the
		// parent runs during its onCreate already sees them.
		getIntent().putExtra("id", "MapShowActivity");
		setContentView(R.layout.act_map_show);
		super.onCreate(savedInstanceState);

	}

	@Override
	protected void onDestroy() {
		// The listener is unregistered and stopped before the map view is destroyed. Nulling
		// mMapView makes late location callbacks return early.
		mLocClient.unRegisterLocationListener(this);
		mLocClient.stop();
		mBaiduMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
		mMapView = null;
		mRouteSearch.destroy();
		super.onDestroy();

	}

	@Override
	public void onGetBikingRouteResult(BikingRouteResult result) {

	}

	@Override
	public void onGetDrivingRouteResult(DrivingRouteResult result) {
		// Any failure shows a toast. An ambiguous start, end or waypoint stops here. Otherwise
		// only the first returned route line is kept in route; the transit and walking callbacks
		// below do the same.
		if (result == null
				|| result.error != SearchResult.ERRORNO.NO_ERROR) {
			DialogView
					.toastShow(getApplicationContext(), "抱歉，未找到结果");
		}
		if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
			// 起终点或途经点地址有歧义

			return;
		}
		if (result.error == SearchResult.ERRORNO.NO_ERROR) {

			route = result.getRouteLines().get(0);

		}

	}

	@Override
	public void onGetTransitRouteResult(TransitRouteResult result) {
		if (result == null
				|| result.error != SearchResult.ERRORNO.NO_ERROR) {
			DialogView
					.toastShow(getApplicationContext(), "抱歉，未找到结果");
		}
		if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
			// 起终点或途经点地址有歧义

			return;
		}
		if (result.error == SearchResult.ERRORNO.NO_ERROR) {

			route = result.getRouteLines().get(0);

		}

	}

	@Override
	public void onGetWalkingRouteResult(WalkingRouteResult result) {
		if (result == null
				|| result.error != SearchResult.ERRORNO.NO_ERROR) {
			DialogView
					.toastShow(getApplicationContext(), "抱歉，未找到结果");
		}
		if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
			// 起终点或途经点地址有歧义

			return;
		}
		if (result.error == SearchResult.ERRORNO.NO_ERROR) {

			route = result.getRouteLines().get(0);

		}

	}

	@Override
	protected void onPause() {
		// The MapView has to be paused and resumed along with the activity.
		mMapView.onPause();
		super.onPause();
	}

	RoutePlanSearch mRouteSearch = null;
	RouteLine route = null;

	/**
	 * 定位SDK监听函数
	 */
	@Override
	public void onReceiveLocation(BDLocation location) {

		// map view 销毁后不在处理新接收的位置
		if (location == null || mMapView == null)
			return;
		// Only GPS and network fixes are used; any other location type leaves the map as it is.
		if (location.getLocType() == BDLocation.TypeGpsLocation
				|| location.getLocType() == BDLocation.TypeNetWorkLocation) {

			// 保存当前经纬度
			BaiduMapLocationUtil.getInstant().setCurrentLocation(location);

			// 构造定位数据
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(100).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			// 设置定位数据
			mBaiduMap.setMyLocationData(locData);
			// Recentre only when the user asked, so periodic fixes update the dot without moving
			// the view.
			if (isRequest) {
				Log.d("LocationOverlay", "receive location, animate to it");
				// 移动到指定位置
				LatLng ll = new LatLng(location.getLatitude(),
						location.getLongitude());
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
				mBaiduMap.animateMapStatus(u);
				isRequest = false;
			}

		}

	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();

	}

	/**
	 * Fills the panel with the name, description and logo. The panel may slide only when the point
	 * has a shop URL.
	 */
	private void refreshInfoBoard(ItemData mItemData) {
		titleText.setVisibility(View.VISIBLE);
		infoText.setVisibility(View.VISIBLE);
		titleText.setText("名称：" + mItemData.name);
		infoText.setText("简介：" + mItemData.info);
		FinalBitmap.create(this).display(logoImage, mItemData.logoUrl);
		if (mItemData.shopUrl == null) {
			mLayout.collapsePane();
			mLayout.setSlidingEnabled(false);
		} else {
			mLayout.setSlidingEnabled(true);
		}
	}

	/**
	 * Builds a new bubble button for each selection and hides the earlier window first, so only
	 * one popup is shown.
	 */
	private void refreshPopupView(ItemData mItemData) {
		Button mPopupBtnText = new Button(getApplicationContext());
		mPopupBtnText.setTextColor(getResources().getColor(R.color.B_black_85));
		mPopupBtnText.setBackgroundResource(R.drawable.bubble_background);
		mPopupBtnText.setText(mItemData.name);
		if (mInfoWindow != null)
			mBaiduMap.hideInfoWindow();
		mInfoWindow = new InfoWindow(mPopupBtnText, mItemData.geoPoint, 0);
		mBaiduMap.showInfoWindow(mInfoWindow);
	}

	@SuppressLint("NewApi")
	public void setActionBarTranslation(float y) {
		// 48 dp in pixels; at a density of 2 that is 96 px, so y = -100 hides the bar and y = -50
		// moves it up 50 px.
		int actionBarHeight = DensityUtil.dip2px(getResources(), 48);
		customMenuBar = (CustomMenuBar) findViewById(R.id.customMenuBar);

		// Translate the ActionBar
		if (y <= -actionBarHeight) {
			customMenuBar.setVisibility(View.GONE);

		} else {
			customMenuBar.setVisibility(View.VISIBLE);
			// API 11 and above have native setTranslationY; older versions go through the
			// nineoldandroids proxy.
			if (Build.VERSION.SDK_INT >= 11) {
				customMenuBar.setTranslationY(y);
			} else {
				AnimatorProxy.wrap(customMenuBar).setTranslationY(y);
			}

		}

	}

	private void setClick() {
		layLocation.setOnClickListener(this);
		layMapMode.setOnClickListener(this);
		// layNave is never bound to a view
		if (layNave != null) {
			layNave.setOnClickListener(this);
		}
		layTraffic.setOnClickListener(this);

	}

}

/*
 * Shows a vehicle's recorded positions for a chosen time range on a Baidu map and lets the user
 * replay them. loadLocations posts the range and the car id to the server, converts each returned
 * GPS fix to map coordinates, builds a running distance per point and collects stop markers. It
 * then hands the points to drawHistoryTrack, which stores them in datas and draws the start, end,
 * route and stops through addMarker. Playback runs on historyHandler: message 1 schedules
 * PlayHistoryLineRun, which steps index every 400 ms, moving the car marker and detail popup and
 * driving the seek bar until the last point sends message 3. The seek bar, the play button and
 * marker taps all share index, flag and datas, and stop addresses from reverse geocoding are
 * cached by coordinate string.
 */
package com.privovel.smartcar.ui;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MapViewLayoutParams;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.duowan.mobile.netroid.listener.CustomListener;
import com.duowan.mobile.netroid.request.request.CustomStringRequest;
import com.privovel.app.R;
import com.privovel.app.util.AccountUtil;
import com.privovel.app.util.DistanceUtil;
import com.privovel.app.util.SignKeyHelp;
import com.privovel.print.util.DateUtils;
import com.privovel.smartcar.obj.CarGpsInfo;
import com.privovel.smartcar.obj.CarLocationDetail;
import com.privovel.smartcar.obj.CarLocationResult;
import com.privovel.smartcar.obj.UserCarDeviceObj;
import com.privovel.wsn.smarthome.dialog.TrackSelectTimeDialog;
import com.privovel.wsn.smarthome.dialog.TrackTimeSetDialog;
import com.privovel.wsn.smarthome.net.http.SmartHomeConstant;
import com.privovel.wsn.smarthome.ui.HttpBaseActivity;
import com.privovel.wsn.smarthome.util.StringUtils;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class HistoryTrackActivity extends HttpBaseActivity implements View.OnClickListener {
	/**
	 * Tag given both to the location request and to its CustomListener.
	 */
	private static final String REQUESTS_LOAD_LOCATIONS_TAG = "requestsLoadLocations";
	/** 设置模式，普通模式，卫星等模式 **/
	private TextView mapModeMenuItem;
	/** 时间跨度 *日期－日期* */
	private TextView tvTrackTime;
	private MapView mapView; // 地图View
	/**
	 * Reverse geocoder for stop addresses; created in onCreate, destroyed and nulled in onDestroy,
	 * and its results arrive in coderResultListener.
	 */
	private GeoCoder mSearch = null;
	/** 停车点的图层数据 */
	private List<OverlayOptions> carStopOverlayOptions = new ArrayList<OverlayOptions>();
	/**
	 * Camera update that fits the first and last point of the track; applied by addMarker.
	 */
	private MapStatusUpdate mapStatusUpdate = null;
	/** 图标 **/
	private static BitmapDescriptor bmStart, bmEnd, bmStop;
	/**
	 * Start, end and route options are set only by drawHistoryTrack for tracks of two or more
	 * points and nulled by resetMarker, so addMarker skips whichever are null.
	 */
	private static MarkerOptions startMarker = null;
	private static MarkerOptions endMarker = null;
	private static PolylineOptions polyline = null;
	/**
	 * Popup for the current playback point; inflated lazily by initCarPathDetail and removed from
	 * the map by loadLocations.
	 */
	public View popView;
	/**
	 * Popup for a tapped stop; its tag holds the "lat,lng" key of the stop it currently shows.
	 */
	public View stopView;
	/**
	 * Points of the loaded track in server order; index, the mileages keys and each stop marker's
	 * "position" are all indices into this list.
	 */
	private List<CarLocationDetail> datas = new ArrayList<CarLocationDetail>();
	/** 每个点到起点的距离，单位公里 */
	@SuppressLint("UseSparseArrays")
	private Map<Integer, Double> mileages = new HashMap<Integer, Double>();
	/**
	 * True while playback runs; PlayHistoryLineRun stops stepping as soon as it turns false.
	 */
	private boolean flag = false;
	/** 进度条控制 */
	private Integer index = 0;
	/** 播放 **/
	private Button historyPlayView;
	/** 进度 **/
	private SeekBar historySeekBar;
	/**
	 * Current playback runnable; replaced on every start so only one is scheduled.
	 */
	private PlayHistoryLineRun playHistoryLineRun = null;
	/** 存放地址数据，以降低请求地址数据，减少网络交互而加載的过的地址数据 */
	private Map<String, String> coordinateAddressMap = new HashMap<String, String>();
	/**
	 * Device from the launching intent; onCreate finishes the activity when it is missing.
	 */
	private UserCarDeviceObj userCarDeviceObj;
	private BaiduMap baiduMap;
	/**
	 * Car icon at the current point; added by the first initCarPathDetail after a reset and only
	 * moved afterwards.
	 */
	private Marker carMarker;
	/**
	 * Message 1 starts playback, 2 pauses it keeping index, and 3 marks the end and restores the
	 * play icon. The handler uses the looper of the thread that builds the activity.
	 */
	Handler historyHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			try {
				if (msg.what == 1) {
					flag = true;
					// Dropping any pending runnable first keeps two runnables from each advancing
					// index, which would double the replay speed.
					historyHandler.removeCallbacks(playHistoryLineRun);
					playHistoryLineRun = new PlayHistoryLineRun();
					// First step runs 100 ms after start; later steps are 400 ms apart.
					historyHandler.postDelayed(playHistoryLineRun, 100);
				}
				if (msg.what == 2) {
					flag = false;
				}
				if (msg.what == 3) {
					historyPlayView.setBackgroundResource(R.drawable.history_play_other);
					flag = false;
				}
			} catch (Exception e) {
				e.printStackTrace();
				flag = false;
			}
			return false;
		}
	});
	/**
	 * Fills the address cache and, when still relevant, the open stop popup.
	 */
	private OnGetGeoCoderResultListener coderResultListener = new OnGetGeoCoderResultListener() {
		@Override
		public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
			if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
				LatLng coordinate = result.getLocation();
				// Same "lat,lng" format that initCarStopDetail uses for the cache key and popup
				// tag, so a match needs the returned location to equal the requested one.
				String key = coordinate.latitude + "," + coordinate.longitude;
				String address = result.getAddress();
				List<PoiInfo> poiList = result.getPoiList();
				if (poiList != null && poiList.size() >= 1) {
					PoiInfo poiInfo = poiList.get(0);
					// Adds the name of the first nearby point of interest and its distance from
					// the stop to the address.
					address += ".离" + poiInfo.name + "约" + DistanceUtil.getDistance(coordinate, poiInfo.location);
				}
				coordinateAddressMap.put(key, address);
				// The address goes into the stop popup only while it is visible and still shows the
				// stop that was looked up.
				if (stopView != null && stopView.getVisibility() == View.VISIBLE && key.equals(stopView.getTag())) {
					TextView addressView = (TextView) stopView.findViewById(R.id.address_values);
					if (addressView != null) {
						addressView.setText(address);
					}
				}
			} else {
				// Nothing is cached on failure, so tapping the same stop again sends a new
				// request.
				getToastor().showSingletonLongToast("抱歉,地址读取失败，未能找到所属城市信息");
			}
		}

		@Override
		public void onGetGeoCodeResult(GeoCodeResult arg0) {
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history_track);
		// The device object is required; without a UserCarDeviceObj extra the else branch closes
		// the screen.
		Serializable serializable = this.getIntent().getSerializableExtra("userCarDeviceObj");
		if (serializable != null && serializable instanceof UserCarDeviceObj) {
			userCarDeviceObj = (UserCarDeviceObj) serializable;
			((TextView) findViewById(R.id.title_set)).setText("历史轨迹");
			findViewById(R.id.title_back).setOnClickListener(this);
			Button searchView = (Button) findViewById(R.id.title_right);
			// The title button shows only the select_time icon on its right, with its background
			// removed.
			searchView.setBackgroundDrawable(null);
			Drawable drawable = getResources().getDrawable(R.drawable.select_time);
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			searchView.setCompoundDrawables(null, null, drawable, null);
			searchView.setVisibility(View.VISIBLE);
			searchView.setOnClickListener(this);
			tvTrackTime = (TextView) findViewById(R.id.tv_history_track_time);
			mapModeMenuItem = (TextView) findViewById(R.id.tv_map_mode);
			mapModeMenuItem.setOnClickListener(this);
			mapView = (MapView) findViewById(R.id.track_map_view);
			mapView.showZoomControls(false);// 是否显示缩放组件
			if (mSearch != null) {
				mSearch.destroy();
			}
			mSearch = GeoCoder.newInstance();
			mSearch.setOnGetGeoCodeResultListener(coderResultListener);
			baiduMap = mapView.getMap();
			// Default zoom before any track sets its own bounds.
			MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(15.0f);
			baiduMap.setMapStatus(msu);
			// 打开交通图
			baiduMap.setTrafficEnabled(true);
			
			historyPlayView = (Button) findViewById(R.id.hsy_play);
			historyPlayView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Start branch: a replay that ended leaves index at the list size, so it
					// restarts from the first point.
					if (flag == false) {
						if (index >= datas.size()) {
							index = 0;
						}
						// 或多条数据并且有多个点的情况下
						if (datas.isEmpty() == false && datas.size() >= 2) {
							// 切换为停止按钮
							historyPlayView.setBackgroundResource(R.drawable.history_stop_other);
							// Starting goes through the handler, which owns setting flag and
							// scheduling the runnable.
							Message message = new Message();
							message.what = 1;
							historyHandler.sendMessage(message);
						} else {
							historyPlayView.setBackgroundResource(R.drawable.history_play_other);
						}
					} else {
						// Pause branch: flag turns false in the handler and the pending runnable
						// returns without stepping.
						historyPlayView.setBackgroundResource(R.drawable.history_play_other);
						Message message = new Message();
						message.what = 2;
						historyHandler.sendMessage(message);
					}
				}
			});
			
			historySeekBar = (SeekBar) findViewById(R.id.seekbar_history);
			historySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				}
				
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}
				
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					// Progress values past the last index are ignored.
					if ((datas.size() - 1) >= progress) {
						try {
							// targetScreen is the map center in screen pixels; the map recenters
							// when the point leaves the box from half to one and a half times
							// those coordinates, e.g. center (540, 900) recenters when x < 270, x
							// > 810, y < 450 or y > 1350.
							MapStatus mapStatus = baiduMap.getMapStatus();
							Point screenPoint = mapStatus.targetScreen;
							CarLocationDetail carLocationDetail = datas.get(progress);
							// 该点的屏幕坐标
							Point blkPoint = baiduMap.getProjection().toScreenLocation(carLocationDetail.getLatLng());
							// 偏离中心超出0.5倍屏幕需要重新设置中心点
							if (blkPoint.x < 0.5 * screenPoint.x || blkPoint.x > 1.5 * screenPoint.x || blkPoint.y < 0.5 * screenPoint.y
									|| blkPoint.y > 1.5 * screenPoint.y) {
								// 设定中心点坐标
								MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLng(carLocationDetail.getLatLng());
								baiduMap.animateMapStatus(mapStatusUpdate);
							}
							// index follows the bar, also for setProgress calls from
							// PlayHistoryLineRun, so dragging during playback makes the replay
							// continue from the dragged point.
							index = progress;
							// While playing, the runnable already refreshes the popup for this
							// point.
							if (flag == false) {
								initCarPathDetail(carLocationDetail);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			});
			
			baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
				@Override
				public boolean onMarkerClick(Marker marker) {
					// Car icon taps show the current point; any other marker with a "position"
					// extra is a stop, looked up in datas.
					if (marker == carMarker) {
						if (index <= datas.size() - 1) {
							initCarPathDetail(datas.get(index));
						}
					} else {
						Bundle bundle = marker.getExtraInfo();
						if (bundle != null) {
							int position = bundle.getInt("position", -1);
							if (position >= 0) {
								initCarStopDetail(datas.get(position));
							}
						}
					}
					// Returning true consumes the tap.
					return true;
				}
			});
			
			// 初始化加载今天轨迹点
			loadLocations(DateUtils.clearTime(new Date()).getTime(), DateUtils.endTime(new Date()).getTime());
		} else {
			finish();
		}
	}
	
	@SuppressLint("InflateParams")
	private synchronized void initCarStopDetail(CarLocationDetail carLocationDetail) {
		try {
			LatLng latLng = carLocationDetail.getLatLng();
			// 创建MapViewLayoutParams对象
			MapViewLayoutParams mlp = new MapViewLayoutParams.Builder().layoutMode(MapViewLayoutParams.ELayoutMode.mapMode).position(latLng).build();
			// The stop popup is inflated and added once per loaded track; later calls only move it
			// with updateViewLayout.
			if (stopView == null) {
				stopView = getLayoutInflater().inflate(R.layout.ecar_stop_dot_overlay_infomation, null);
				Button closeDetail = (Button) stopView.findViewById(R.id.close_btn);
				closeDetail.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						stopView.setVisibility(View.GONE);
					}
				});
				mapView.addView(stopView, mlp);
			}
			TextView starttimeView = (TextView) stopView.findViewById(R.id.starttime_value);
			TextView endtimeView = (TextView) stopView.findViewById(R.id.endtime_value);
			TextView stoptimeView = (TextView) stopView.findViewById(R.id.stoptime_values);
			TextView addressView = (TextView) stopView.findViewById(R.id.address_values);
			starttimeView.setText(DateUtils.date2String(carLocationDetail.getStopStartDate()));
			endtimeView.setText(DateUtils.date2String(carLocationDetail.getStopEndDate()));
			stoptimeView.setText(DateUtils.timeToString(carLocationDetail.getStopTime()));
			// Key format shared with coderResultListener; it is also the popup tag, so a late
			// result for another stop is not shown here.
			String key = latLng.latitude + "," + latLng.longitude;
			stopView.setTag(key);
			if (coordinateAddressMap.containsKey(key)) {
				addressView.setText(coordinateAddressMap.get(key));
			} else {
				addressView.setText("获取地址中...");
				// Until the result arrives the field shows a loading text; the listener replaces
				// it only if the tag still matches.
				mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(latLng));
			}
			if (stopView.getVisibility() != View.VISIBLE) {
				stopView.setVisibility(View.VISIBLE);
			}
			// Re-anchors the popup at this stop whether it was just added or reused.
			mapView.updateViewLayout(stopView, mlp);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onDestroy() {
		// Playback stops before the map is destroyed so a pending step does not touch the
		// destroyed views.
		try {
			flag = false;
			historyHandler.removeCallbacks(playHistoryLineRun);
			if (mapView != null) {
				mapView.onDestroy();
				mapView = null;
			}
			if (mSearch != null) {
				mSearch.destroy();
				mSearch = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.title_back:
				finish();
				break;
			case R.id.tv_map_mode:
				// The selected state of the menu item records whether satellite mode is on.
				if (view.isSelected()) {
					baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
					mapModeMenuItem.setSelected(false);
					Drawable drawable = getResources().getDrawable(R.drawable.car_map);
					drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
					mapModeMenuItem.setCompoundDrawables(null, drawable, null, null);
					mapModeMenuItem.setText("普通模式");
				} else {
					baiduMap.setMapType(BaiduMap.MAP_TYPE_SATELLITE);
					mapModeMenuItem.setSelected(true);
					Drawable drawable = getResources().getDrawable(R.drawable.car_map_press);
					drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
					mapModeMenuItem.setCompoundDrawables(null, drawable, null, null);
					mapModeMenuItem.setText("卫星模式");
				}
				break;
			case R.id.title_right:
				// Choice 0 loads today, 1 yesterday, 2 the day before, and 3 opens a dialog for a
				// custom start and end.
				TrackSelectTimeDialog dialog = new TrackSelectTimeDialog(this, new TrackSelectTimeDialog.TimeTypeSelectHandle() {
					@Override
					public void timeTypeOnItemclick(int position) {
						if (position == 0) {
							long startTime = DateUtils.clearTime(new Date()).getTime();
							long endTime = DateUtils.endTime(new Date()).getTime();
							loadLocations(startTime, endTime);
						} else if (position == 1) {
							// Both bounds of today's range are shifted back one day.
							long startTime = DateUtils.dateAdd(Calendar.DAY_OF_MONTH, -1, DateUtils.clearTime(new Date()).getTime());
							long endTime = DateUtils.dateAdd(Calendar.DAY_OF_MONTH, -1, DateUtils.endTime(new Date()).getTime());
							loadLocations(startTime, endTime);
						} else if (position == 2) {
							long startTime = DateUtils.dateAdd(Calendar.DAY_OF_MONTH, -2, DateUtils.clearTime(new Date()).getTime());
							long endTime = DateUtils.dateAdd(Calendar.DAY_OF_MONTH, -2, DateUtils.endTime(new Date()).getTime());
							loadLocations(startTime, endTime);
						} else if (position == 3) {
							TrackTimeSetDialog trackTimeSetDialog = new TrackTimeSetDialog(HistoryTrackActivity.this, new TrackTimeSetDialog.TimeSelectHandle() {
								@Override
								public void sureOnclickHandle(long startTime, long endTime) {
									loadLocations(startTime, endTime);
								}
							});
							trackTimeSetDialog.show();
						}
					}
				});
				dialog.show();
				
				break;
			default:
				break;
		}
	}
	
	/**
	 * Clears the map, popups and stop markers, then requests the points between startTime and
	 * endTime and draws them in the success callback.
	 */
	private void loadLocations(long startTime, long endTime) {
		tvTrackTime.setText(dateToString(startTime, endTime));
		datas.clear();
		// clear() removes every overlay, including the car marker; drawHistoryTrack calls
		// resetMarker for every track so a new car marker is added later.
		baiduMap.clear();
		carStopOverlayOptions.clear();
		// 先移除弹出的界面
		if (popView != null) {
			popView.setVisibility(View.GONE);
			mapView.removeView(popView);
			popView = null;
			flag = false;
			index = 0;
			historyPlayView.setBackgroundResource(R.drawable.history_play_other);
			historySeekBar.setProgress(0);
		}
		if (stopView != null) {
			mapView.removeView(stopView);
			stopView = null;
		}
		// The query string is a signature built from the logged-in user's sign key.
		String url = SmartHomeConstant.getCarLocationsUrl() + "?" + SignKeyHelp.createSign(null, AccountUtil.getUser().getSignKeySH());
		Map<String, String> params = new HashMap<String, String>();
		params.put("carIeee", userCarDeviceObj.getCarIeee());
		params.put("startTime", String.valueOf(startTime));
		params.put("endTime", String.valueOf(endTime));
		// 1 为 POST 请求
		CustomStringRequest request = new CustomStringRequest(1, url, params, new CustomListener<String>(this, requestQueue, REQUESTS_LOAD_LOCATIONS_TAG, true) {
			
			@Override
			public void onSuccess(String response) {
				// A response that arrives after the activity started finishing is ignored.
				if (!isFinishing()) {
					// A null parse result shows a "data empty" toast.
					CarLocationResult resultbean = JSON.parseObject(response, CarLocationResult.class);
					if (resultbean == null) {
						getToastor().showSingletonLongToast("数据为空");
					} else {
						if (resultbean.getResult()) {

							List<CarGpsInfo> carLocations = resultbean.getCarLocations();
							List<LatLng> latLngList = new ArrayList<LatLng>();
							List<CarLocationDetail> carLocationDetails = new ArrayList<CarLocationDetail>();
							mileages.clear();
							// Per point: convert coordinates, copy the fields into a
							// CarLocationDetail, extend the running distance and, for stops, build
							// a marker.
							for (int position = 0; position < carLocations.size(); position++) {
								CarGpsInfo carLocation = carLocations.get(position);
								// Converts each fix from GPS coordinates to the map's own
								// coordinate system before anything is drawn or measured.
								CoordinateConverter converter = new CoordinateConverter();
								converter.from(CoordinateConverter.CoordType.GPS);
								// sourceLatLng待转换坐标
								converter.coord(new LatLng(carLocation.getLat(), carLocation.getLng()));
								LatLng desLatLng = converter.convert();
								latLngList.add(desLatLng);
								CarLocationDetail carLocationDetail = new CarLocationDetail();
								carLocationDetail.setLatLng(desLatLng);
								carLocationDetail.setCreateDate(carLocation.getCreateDate());
								carLocationDetail.setSpeed(carLocation.getSpeed());
								carLocationDetail.setDirection(carLocation.getDirection());
								carLocationDetail.setStopStartDate(carLocation.getStopStartDate());
								carLocationDetail.setStopEndDate(carLocation.getStopEndDate());
								carLocationDetail.setStopTime(carLocation.getStopTime());
								carLocationDetails.add(carLocationDetail);
								if (position == 0) {
									mileages.put(position, 0.0);
								} else {// 得到两点之间的距离，单位公里
									// The running sum is stored per index, e.g. segments of 0.4
									// and 0.7 km give 0.0, 0.4 and 1.1 for points 0, 1 and 2.
									double disTance = Math.abs(DistanceUtil.getDistance(latLngList.get(position - 1), desLatLng, true));
									mileages.put(position, mileages.get(position - 1) + disTance);
								}
								// 停车点
								if (carLocation.getStatus() == 2) {
									if (bmStop == null) {
										bmStop = BitmapDescriptorFactory.fromResource(R.drawable.car_map_stop);
									}
									MarkerOptions stopMarker = new MarkerOptions().position(desLatLng).icon(bmStop).zIndex(9).draggable(true);
									stopMarker.rotate(315);
									Bundle bundle = new Bundle();
									bundle.putInt("position", position);
									stopMarker.extraInfo(bundle);
									carStopOverlayOptions.add(stopMarker);
								}
							}
							drawHistoryTrack(carLocationDetails, latLngList);
						} else {
							// Error text falls back from cause to note to a default message.
							String errorMessage = resultbean.getCause();
							if (StringUtils.isEmpty(errorMessage)) {
								errorMessage = resultbean.getNote();
							}
							if (StringUtils.isEmpty(errorMessage)) {
								errorMessage = "请求数据处理失败";
							}
							getToastor().showSingletonLongToast(errorMessage);
						}
					}
				}
			}
			
		});
		request.setTag(REQUESTS_LOAD_LOCATIONS_TAG);
		requestQueue.add(request);
	}
	
	@SuppressLint("SimpleDateFormat")
	public static String dateToString(long startTime, long endTime) {
		StringBuilder sb = new StringBuilder();
		sb.append(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(startTime))).append(" - ");
		sb.append(new SimpleDateFormat("HH:mm").format(new Date(endTime)));
		return sb.toString();
	}
	
	/**
	 * Stores the track in datas, resets playback and clears the marker options. For two or more
	 * points it also builds the start, end and route options and draws them.
	 */
	private void drawHistoryTrack(List<CarLocationDetail> carLocationDetails, List<LatLng> points) {
		index = 0;
		historyPlayView.setBackgroundResource(R.drawable.history_play_other);
		historySeekBar.setProgress(0);
		datas.clear();
		datas.addAll(carLocationDetails);
		// No points shows a message; exactly one point only resets the markers and the bar, so
		// nothing is drawn for it.
		if (points == null || points.size() == 0) {
			// No points shows a toast; a single point only sets the bar's range and draws nothing.
			getToastor().showSingletonLongToast("当前查询无轨迹点");
			resetMarker();
		} else if (points.size() == 1) {
			resetMarker();
			historySeekBar.setMax(carLocationDetails.size());
		} else if (points.size() > 1) {
			resetMarker();
			historySeekBar.setMax(carLocationDetails.size());
			LatLng llC = points.get(0);
			LatLng llD = points.get(points.size() - 1);
			// The camera bounds include only the first and last point.
			LatLngBounds bounds = new LatLngBounds.Builder().include(llC).include(llD).build();
			mapStatusUpdate = MapStatusUpdateFactory.newLatLngBounds(bounds);
			bmStart = BitmapDescriptorFactory.fromResource(R.drawable.car_map_start);
			bmEnd = BitmapDescriptorFactory.fromResource(R.drawable.car_map_end);
			// 添加起点图标
			startMarker = new MarkerOptions().position(points.get(0)).icon(bmStart).zIndex(9).draggable(true);
			// 添加终点图标
			endMarker = new MarkerOptions().position(points.get(carLocationDetails.size() - 1)).icon(bmEnd).zIndex(9).draggable(true);
			// 添加路线（轨迹）
			polyline = new PolylineOptions().width(10).color(Color.argb(255, 33, 160, 227)).points(points).keepScale(true);
			// Draws the options built above together with the stop markers collected during
			// parsing.
			addMarker();
		}
	}
	
	@SuppressLint("InflateParams")
	private synchronized void initCarPathDetail(CarLocationDetail carLocationDetail) {
		try {
			// 创建MapViewLayoutParams对象
			MapViewLayoutParams mlp = new MapViewLayoutParams.Builder().layoutMode(MapViewLayoutParams.ELayoutMode.mapMode).position(carLocationDetail.getLatLng())
					.build();
			// 标题信息展示
			if (popView == null) {
				popView = getLayoutInflater().inflate(R.layout.ecar_map_overlay_history, null);
				Button closeDetail = (Button) popView.findViewById(R.id.close_detail);
				closeDetail.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						popView.setVisibility(View.GONE);
					}
				});
				mapView.addView(popView, mlp);
			}
			TextView carNameView = (TextView) popView.findViewById(R.id.tv_car_name);
			TextView speedView = (TextView) popView.findViewById(R.id.tv_car_speed_value);
			TextView gpstimeView = (TextView) popView.findViewById(R.id.tv_car_gpstime_value);
			TextView mileageView = (TextView) popView.findViewById(R.id.tv_car_mileage_values);
			carNameView.setText("名称：" + userCarDeviceObj.getCarName());
			gpstimeView.setText("时间：" + DateUtils.date2String(carLocationDetail.getCreateDate()));
			if (!StringUtils.isEmpty(carLocationDetail.getSpeed())) {
				StringBuilder builder = new StringBuilder();
				// Locale.US keeps a dot separator so Float.valueOf can parse the text; "45.678"
				// becomes "45.68" and prints as 45.68km/h, while "45.0" becomes "45.00" and prints
				// as 45.0km/h.
				DecimalFormat decimalFormat = new DecimalFormat(".00", new DecimalFormatSymbols(Locale.US));
				builder.append(Float.valueOf(decimalFormat.format(Float.valueOf(carLocationDetail.getSpeed())))).append("km/h");
				speedView.setText(builder.toString());
			} else {
				speedView.setText("");
			}
			// Distance is taken at index, not from the given point. Above 1 km it prints one
			// decimal in kilometres (1.26 gives "1.3公里"); otherwise whole metres (0.4567 gives
			// "456米").
			if (mileages.get(index) != null) {
				double disTance = mileages.get(index);
				if (disTance > 1.0) {
					DecimalFormat df = new DecimalFormat("0.0");
					mileageView.setText(df.format(disTance) + "公里");
				} else {
					disTance *= 1000;
					mileageView.setText(Math.abs((int) disTance) + "米");
				}
			} else {
				mileageView.setText("");
			}
			popView.setVisibility(View.VISIBLE);
			mapView.updateViewLayout(popView, mlp);
			// 车ICON显示
			if (carMarker == null) {
				BitmapDescriptor carBitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.ren_run);
				MarkerOptions carMarkerOptions = new MarkerOptions().position(carLocationDetail.getLatLng()).icon(carBitmapDescriptor).zIndex(9).draggable(true);
				carMarker = (Marker) baiduMap.addOverlay(carMarkerOptions);
			} else {
				carMarker.setPosition(carLocationDetail.getLatLng());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Applies the stored camera update and adds whichever start, end, route and stop overlays are
	 * set.
	 */
	protected void addMarker() {
		if (mapStatusUpdate != null) {
			baiduMap.setMapStatus(mapStatusUpdate);
		}
		if (startMarker != null) {
			baiduMap.addOverlay(startMarker);
		}
		if (endMarker != null) {
			baiduMap.addOverlay(endMarker);
		}
		if (polyline != null) {
			baiduMap.addOverlay(polyline);
		}
		if (carStopOverlayOptions != null && carStopOverlayOptions.isEmpty() == false) {
			baiduMap.addOverlays(carStopOverlayOptions);
		}
	}
	
	/**
	 * Nulls the car marker too, so the next initCarPathDetail adds a fresh one to the cleared map.
	 */
	private void resetMarker() {
		startMarker = null;
		endMarker = null;
		polyline = null;
		carMarker = null;
	}
	
	/**
	 * One playback step: shows the point at index, syncs the seek bar, then advances and
	 * reschedules itself or reports the end.
	 */
	private class PlayHistoryLineRun implements Runnable {
		@Override
		public void run() {
			try {
				if (isFinishing() == false && flag) {
					initCarPathDetail(datas.get(index));
					// setProgress calls onProgressChanged, which sets index to the same value and
					// may recenter the map.
					historySeekBar.setProgress(index);
					if (flag == true) {
						index++;
						// The last index sends message 3 instead of rescheduling, leaving index at
						// the list size.
						if ((datas.size() - 1) >= index) {
							historyHandler.postDelayed(this, 400);// 每400ms更新一次位置
						} else {
							Message message = new Message();
							message.what = 3;
							historyHandler.sendMessage(message);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}

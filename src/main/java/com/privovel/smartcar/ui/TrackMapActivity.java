/*
 * Shows one electric car on a Baidu map and keeps its marker and detail popup up to date. onCreate
 * reads the car from the launching intent, places the marker at a fixed start position and fetches
 * the last stored GPS fix over HTTP. After that, pushed locations and connection notices arrive
 * through the MessageHelper callbacks. Each new fix is converted from GPS to Baidu coordinates and
 * applied to the marker and popup by carPositionReset, then reverse geocoded into an address that
 * is cached per coordinate string. The user can also switch the map type and toggle tracking of
 * the phone's own position, which the lifecycle callbacks pause and resume.
 */
package com.privovel.smartcar.ui;

import android.annotation.SuppressLint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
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
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.Projection;
import com.baidu.mapapi.model.LatLng;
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
import com.privovel.smartcar.enums.CarOpDeviceEnum;
import com.privovel.smartcar.help.CarMapHelper;
import com.privovel.smartcar.listener.ICarNoticeListener;
import com.privovel.smartcar.listener.ICarUploadLocationListener;
import com.privovel.smartcar.obj.CarGpsInfo;
import com.privovel.smartcar.obj.CarLocationResult;
import com.privovel.smartcar.obj.CarNotice;
import com.privovel.smartcar.obj.CarUploadLocation;
import com.privovel.smartcar.obj.UserCarDeviceObj;
import com.privovel.wsn.smarthome.listener.MessageHelper;
import com.privovel.wsn.smarthome.net.http.SmartHomeConstant;
import com.privovel.wsn.smarthome.ui.HttpBaseActivity;
import com.privovel.wsn.smarthome.util.StringUtils;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 实时追踪电动车位置的Activity
 */
public class TrackMapActivity extends HttpBaseActivity implements View.OnClickListener,
        ICarUploadLocationListener,ICarNoticeListener {

    private MapView mapView = null;

    /**
     * Created in onCreate and destroyed in onDestroy; every reverse geocode answer comes back
     * through coderResultListener.
     */
    private GeoCoder mSearch = null; // 搜索模块

    private BaiduMap baiduMap = null;

    private LocationClient locationClient;

    /**
     * Detail popup, inflated lazily by initCarPositionDetail and added to mapView once; the map
     * touch listener and its close button only hide it, so later fixes reuse the same view.
     */
    public View popView;

    /**
     * True until the first non-null phone location arrives; only that first update pans the map to
     * the user.
     */
    private volatile boolean isFristLocation = true;

    /**
     * Records whether the user switched phone locating on, so onStart can restart the client that
     * onStop stopped.
     */
    private boolean isLocationOn = false;

    private RelativeLayout mapMenuPanelRootView;

    private Button mapMenuToggleView;

    private TextView startLocationMenuItem;

    private TextView mapModeMenuItem;

    /**
     * Created together with locationClient in initMyLocation.
     */
    public MyLocationListener myLocationListener;

    /**
     * Used both as the listener tag and as the request tag in loadCarLastLocation.
     */
    private static final String REQUESTS_LOAD_CAR_LAST_LOCATION_TAG = "requestsLoadCarLastLocation";

    /**
     * Most recent car fix, filled by the HTTP load or by pushed uploads; its latLng holds the
     * converted Baidu coordinate, and the popup reads its time and speed.
     */
    private CarUploadLocation lastCarUploadLocation;

    /**
     * Fix before lastCarUploadLocation, held in its own object so overwriting the last fix leaves
     * it intact; it stays null until a second fix exists.
     */
    private CarUploadLocation previousCarUploadLocation;

    /**
     * Car taken from the intent; nearly every method below dereferences it, which is why onCreate
     * finishes when it is missing.
     */
    private UserCarDeviceObj userCarDeviceObj;

    /**
     * Reverse geocode cache keyed by latitude and longitude joined with a comma, e.g.
     * "39.9,116.4"; a coordinate that differs in any digit is a new key and causes a new lookup.
     */
    private Map<String, String> coordinateAddressMap = new HashMap<String, String>();

    /**
     * The single car marker; its position follows each fix and its icon follows the online state.
     */
    private Marker carMarker;

    /**
     * Marker start latitude, shown until the first fix is loaded; carDefaultLng below is the
     * matching longitude.
     */
    private double carDefaultLat = 39.90969568917369;

    private double carDefaultLng = 116.40413474359237;

    /**
     * Receives reverse geocode answers for requests made by carPositionReset and
     * initCarPositionDetail; only the reverse callback does any work.
     */
    private OnGetGeoCoderResultListener coderResultListener = new OnGetGeoCoderResultListener() {

        @Override
        public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
            // A null result or any error code only shows a toast and caches nothing, so the next
            // fix at that coordinate asks again.
            if (reverseGeoCodeResult != null && reverseGeoCodeResult.error == SearchResult.ERRORNO.NO_ERROR) {
                LatLng loc = reverseGeoCodeResult.getLocation();
                String address = reverseGeoCodeResult.getAddress();
                List<PoiInfo> poplist = reverseGeoCodeResult.getPoiList();
                // When points of interest come back, the first one's name and its distance from
                // the car, as computed by DistanceUtil, are appended to the address.
                if (poplist != null && poplist.size() >= 1) {
                    PoiInfo poiInfo = poplist.get(0);

                    address += ".离" + poiInfo.name + "约" + DistanceUtil.getDistance(loc, poiInfo.location);
                }
                // Cached under a key built from the result's own location, then the popup is
                // refreshed so that this second pass finds the address in the map.
                coordinateAddressMap.put(loc.latitude + "," + loc.longitude, address);
                initCarPositionDetail(loc);
            } else {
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
        setContentView(R.layout.activity_track_map);
        // The car must arrive as a serializable extra named "userCarDeviceObj"; without it the
        // activity finishes before any view or map is set up.
        Serializable tempSerializable = getIntent().getSerializableExtra("userCarDeviceObj");
        if ((tempSerializable != null) && (tempSerializable instanceof UserCarDeviceObj)) {
            userCarDeviceObj = (UserCarDeviceObj) tempSerializable;
        } else {
            finish();
            return;
        }

        findViewById(R.id.title_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.title_set)).setText("电动车追踪");

        mapMenuToggleView = (Button) findViewById(R.id.toggle_panel);
        mapMenuPanelRootView = (RelativeLayout) findViewById(R.id.panel);
        startLocationMenuItem = (TextView) findViewById(R.id.imgv_start_location);
        mapModeMenuItem = (TextView) findViewById(R.id.tv_map_mode);

        mapMenuToggleView.setOnClickListener(this);
        mapMenuPanelRootView.setOnClickListener(this);
        startLocationMenuItem.setOnClickListener(this);
        mapModeMenuItem.setOnClickListener(this);

        mapView = (MapView) findViewById(R.id.track_map_view);
        baiduMap = mapView.getMap();
        mapView.showZoomControls(false);

        // 初始化搜索模块，注册搜索事件监听
        if (mSearch != null) {
            mSearch.destroy();
        }
        mSearch = GeoCoder.newInstance();
        mSearch.setOnGetGeoCodeResultListener(coderResultListener);

        // 设置地图显示级别
        MapStatusUpdate tempZoom = MapStatusUpdateFactory.zoomTo(15.0f);
        // Zoom level 15 is applied before the marker is added, so the first view is at street
        // scale.
        baiduMap.setMapStatus(tempZoom);
        int carStatusIcon = getCarStatusIcon();
        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(carStatusIcon);
        LatLng point = new LatLng(carDefaultLat, carDefaultLng);

        // 构建Marker图标
        MarkerOptions option = new MarkerOptions().position(point).icon(bitmap).zIndex(9).draggable(true);
        // 在地图上添加Marker，并显示
        carMarker = (Marker) baiduMap.addOverlay(option);
        // Marker点击事件
        baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Only the car marker opens the popup; returning true consumes the click for every
                // marker.
                if (marker == carMarker) {
                    initCarPositionDetail(marker.getPosition());
                }
                return true;
            }
        });
        // 地图点击事件
        baiduMap.setOnMapTouchListener(new BaiduMap.OnMapTouchListener() {

            @Override
            public void onTouch(MotionEvent event) {
                // Only ACTION_UP matters: lifting a finger anywhere on the map collapses the menu
                // panel back to its toggle button and hides the car popup, while ACTION_DOWN and
                // all other actions do nothing.
                int action = event.getAction();
                switch (action) {
                // 按下
                case MotionEvent.ACTION_DOWN:
                    break;
                // 抬起
                case MotionEvent.ACTION_UP: {
                    // show the toggle button and hide the menu panel
                    mapMenuToggleView.setVisibility(View.VISIBLE);
                    mapMenuPanelRootView.setVisibility(View.GONE);
                    
                    // hide the car detail popup
                    if (popView != null) {
                        if (popView.getVisibility() == View.VISIBLE) {
                            popView.setVisibility(View.GONE);
                        }
                    }
                    break;
                }
                default:
                    break;
                }
            }
        });
        // Both listeners are removed in onDestroy and feed carUploadLocationReceived and
        // carNoticeReceived. The HTTP load then moves the marker from its start position to the
        // last stored fix.
        MessageHelper.addCarLocationListener(this);
        MessageHelper.addCarNoticeListener(this);
        loadCarLastLocation();
    }

    @Override
    protected void onStart() {
        // locationClient exists only after the user has tapped the locate item, and isLocationOn
        // says it was running before onStop; both conditions are needed before restarting.
        if (isLocationOn && null != locationClient && !locationClient.isStarted()) {
            baiduMap.setMyLocationEnabled(true);
            locationClient.start();
        }
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onStop() {
        try {
            // Phone locating is paused whenever the activity is hidden; isLocationOn keeps the
            // user's choice for onStart.
            baiduMap.setMyLocationEnabled(false);
            if (null != locationClient) {
                locationClient.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        try {
            // The null checks also cover the early finish in onCreate, where mapView was never
            // found.
            if (null != mapView) {
                mapView.onDestroy();
                mapView = null;
            }
            if (null != mSearch) {
                mSearch.destroy();
                mSearch = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Unregistering here stops MessageHelper from calling into a destroyed activity.
        MessageHelper.removeCarLocationListener(this);
        MessageHelper.removeCarNoticeListener(this);
        super.onDestroy();
    }

    private void initMyLocation() {
        // The locate item calls this lazily on its first tap; the same client is then started and
        // stopped on every later tap.
        locationClient = new LocationClient(this);
        myLocationListener = new MyLocationListener();
        locationClient.registerLocationListener(myLocationListener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开gps
        // bd09ll returns Baidu coordinates that match the map directly, unlike the car fixes,
        // which arrive as GPS and are converted.
        option.setCoorType("bd09ll"); // 设置坐标类型
        // While started, the client requests a new location every 5000 ms.
        option.setScanSpan(5000);
        locationClient.setLocOption(option);
    }

    public class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // Updates that arrive after onDestroy has nulled mapView are ignored.
            if (location != null && null != mapView) {
                MyLocationData locData = new MyLocationData.Builder().latitude(location.getLatitude())
                        .longitude(location.getLongitude()).build();
                baiduMap.setMyLocationData(locData);
                BitmapDescriptor mCurrentMarker = BitmapDescriptorFactory.fromResource(R.drawable.loc_position_mid_icon);
                baiduMap.setMyLocationConfigeration(new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true, mCurrentMarker));
                // Only the first fix pans the camera; later fixes just move the location dot, so
                // the map stays where the user left it.
                if (isFristLocation) {
                    LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
                    MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
                    baiduMap.animateMapStatus(u);
                }
                isFristLocation = false;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.title_back:
            finish();
            break;

        case R.id.tv_map_mode: {
            // The item's selected state means satellite mode is showing. Tapping a selected item
            // returns to the normal map, and tapping an unselected one switches to satellite;
            // traffic is enabled in both branches.
            if (v.isSelected()) {
                baiduMap.setTrafficEnabled(true);
                baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
                mapModeMenuItem.setSelected(false);
                Drawable top = getResources().getDrawable(R.drawable.car_map);
                top.setBounds(0, 0, top.getIntrinsicWidth(), top.getIntrinsicHeight());
                mapModeMenuItem.setCompoundDrawables(null, top, null, null);
                mapModeMenuItem.setText("普通模式");
            } else {
                baiduMap.setTrafficEnabled(true);
                baiduMap.setMapType(BaiduMap.MAP_TYPE_SATELLITE);
                mapModeMenuItem.setSelected(true);
                Drawable top = getResources().getDrawable(R.drawable.car_map_press);
                top.setBounds(0, 0, top.getIntrinsicWidth(), top.getIntrinsicHeight());
                mapModeMenuItem.setCompoundDrawables(null, top, null, null);
                mapModeMenuItem.setText("卫星模式");
            }
            break;
        }
        case R.id.toggle_panel:
            // The map touch listener reverses this by showing the toggle and hiding the panel
            // again.
            v.setVisibility(View.GONE);
            mapMenuPanelRootView.setVisibility(View.VISIBLE);
            break;
        case R.id.imgv_start_location:
            if (locationClient == null) {
                initMyLocation();
            }
            // isStarted decides the direction. A running client is stopped and gets the plain
            // icon; otherwise it is started with the pressed icon. isLocationOn mirrors the result
            // for onStart.
            boolean isStart = locationClient.isStarted();
            if (isStart) {
                Drawable top = getResources().getDrawable(R.drawable.car_locate);
                top.setBounds(0, 0, top.getIntrinsicWidth(), top.getIntrinsicHeight());
                startLocationMenuItem.setCompoundDrawables(null, top, null, null);
                baiduMap.setMyLocationEnabled(false);
                locationClient.stop();
                isLocationOn = false;
            } else {
                Drawable top = getResources().getDrawable(R.drawable.car_locate_press);
                top.setBounds(0, 0, top.getIntrinsicWidth(), top.getIntrinsicHeight());
                startLocationMenuItem.setCompoundDrawables(null, top, null, null);
                baiduMap.setMyLocationEnabled(true);
                locationClient.start();
                isLocationOn = true;
            }
            break;
        default:
            break;
        }
    }

    /**
     * 获取最新一点定位上传信息
     */
    private void loadCarLastLocation() {

        // A sign built from the user's key forms the query string, and carIeee is sent as a form
        // parameter.
        final String tempUrl = SmartHomeConstant.getCarLastLocationUrl() + "?"
                + SignKeyHelp.createSign(null, AccountUtil.getUser().getSignKeySH());
        Map<String, String> params = new HashMap<String, String>();
        params.put("carIeee", userCarDeviceObj.getCarIeee());

        CustomStringRequest mStringRequest = new CustomStringRequest(1, tempUrl, params,
                new CustomListener<String>(this, requestQueue, REQUESTS_LOAD_CAR_LAST_LOCATION_TAG, true) {
                    @Override
                    public void onSuccess(String response) {
                        // Responses that arrive after the activity has started finishing are
                        // dropped, so no views are touched.
                        if (isFinishing()) {
                            return;
                        }
                        CarLocationResult resultbean = JSON.parseObject(response, CarLocationResult.class);
                        if (resultbean == null) {
                            getToastor().showSingletonLongToast("数据为空");
                        } else {
                            // 获取数据成功
                            if (resultbean.getResult()) {
                                List<CarGpsInfo> tempCarLocations = resultbean.getCarLocations();
                                if (null != tempCarLocations && !tempCarLocations.isEmpty()) {
                                    // Only the first entry of carLocations is used; a null or
                                    // empty list leaves the marker and popup unchanged.
                                    CarGpsInfo tempCarGpsInfo = tempCarLocations.get(0);
                                    if (lastCarUploadLocation == null) {
                                        lastCarUploadLocation = new CarUploadLocation();
                                    }
                                    lastCarUploadLocation.setCarIeee(userCarDeviceObj.getCarIeee());
                                    lastCarUploadLocation.setLat(tempCarGpsInfo.getLat());
                                    lastCarUploadLocation.setLng(tempCarGpsInfo.getLng());
                                    lastCarUploadLocation.setSpeed(tempCarGpsInfo.getSpeed());
                                    lastCarUploadLocation.setDirection(tempCarGpsInfo.getDirection());
                                    lastCarUploadLocation.setCreateDate(tempCarGpsInfo.getCreateDate());

                                    // Stored coordinates are GPS, so they are converted to Baidu
                                    // coordinates before being placed on the map, while the raw
                                    // lat and lng stay in the record.
                                    CoordinateConverter converter = new CoordinateConverter();
                                    converter.from(CoordinateConverter.CoordType.GPS);
                                    converter.coord(new LatLng(tempCarGpsInfo.getLat(), tempCarGpsInfo.getLng()));
                                    LatLng desLatLng = converter.convert();
                                    lastCarUploadLocation.setLatLng(desLatLng);
                                    // -1 is passed as the rotation because a single loaded fix has
                                    // no predecessor from which to derive a heading.
                                    float ret = -1f;
                                    carPositionReset(desLatLng, ret);

                                }
                            } else {
                                // The error text falls back from cause to note to a fixed message,
                                // so the toast is never empty.
                                String tempError = resultbean.getCause();
                                if (StringUtils.isEmpty(tempError)) {
                                    tempError = resultbean.getNote();
                                }
                                if (StringUtils.isEmpty(tempError)) {
                                    tempError = "请求数据处理失败";
                                }
                                getToastor().showSingletonLongToast(tempError);
                            }
                        }
                    }
                });

        mStringRequest.setTag(REQUESTS_LOAD_CAR_LAST_LOCATION_TAG);
        requestQueue.add(mStringRequest);
    }

    /**
     * 获取小车在线状态更换对应的图标
     */
    private int getCarStatusIcon() {
        // Also called by carNoticeReceived to refresh the marker whenever the online flag changes.
        return userCarDeviceObj.isOnline() ? R.drawable.ren_run : R.drawable.ren_leaved;
    }

    @Override
    public void carNoticeReceived(CarNotice carNotice) {
        String tempCarNoticeType = carNotice.getCarNoticeType();
        String tempCarIeee = carNotice.getCarIeee();
        // Only connection status notices that name a car are handled; every other notice type
        // returns here.
        if (StringUtils.isEmpty(tempCarIeee)||!CarOpDeviceEnum.CAR_CONN_STATUS.name().equals(tempCarNoticeType)) {
            return;
        }
        
        if(tempCarIeee.equals(userCarDeviceObj.getCarIeee())){
            // An op code that matches neither the ok nor the fail code leaves the online flag
            // unchanged, but the icon is still reset from it.
            if(CarOpDeviceEnum.CAR_CONN_STATUS.getCodeOk()==carNotice.getOpCode()){
                userCarDeviceObj.setOnline(true);
            }else if(CarOpDeviceEnum.CAR_CONN_STATUS.getCodeFail()==carNotice.getOpCode()){
                userCarDeviceObj.setOnline(false);
            }       
            int carStatusIcon = getCarStatusIcon();
            BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(carStatusIcon);
            carMarker.setIcon(bitmap);
        }
    }

    @Override
    public void carUploadLocationReceived(CarUploadLocation carUploadLocation) {
        try {
            // Uploads for other cars are ignored; a null carIeee throws inside the try and is
            // swallowed.
            if (carUploadLocation.getCarIeee().equals(userCarDeviceObj.getCarIeee())) {
                // On the very first fix the record is only created, so previousCarUploadLocation
                // stays null. Otherwise the current last fix is copied field by field into
                // previous before being overwritten. A fix loaded over HTTP counts as a last fix,
                // so the first pushed upload already has a predecessor.
                if (lastCarUploadLocation == null) {
                    lastCarUploadLocation = new CarUploadLocation();
                } else {
                    if (previousCarUploadLocation == null) {
                        previousCarUploadLocation = new CarUploadLocation();
                    }
                    previousCarUploadLocation.setCarCmdType(lastCarUploadLocation.getCarCmdType());
                    previousCarUploadLocation.setCarIeee(lastCarUploadLocation.getCarIeee());
                    previousCarUploadLocation.setLat(lastCarUploadLocation.getLat());
                    previousCarUploadLocation.setLng(lastCarUploadLocation.getLng());
                    previousCarUploadLocation.setSpeed(lastCarUploadLocation.getSpeed());
                    previousCarUploadLocation.setDirection(lastCarUploadLocation.getDirection());
                    previousCarUploadLocation.setCreateDate(lastCarUploadLocation.getCreateDate());
                    previousCarUploadLocation.setLatLng(lastCarUploadLocation.getLatLng());
                }
                lastCarUploadLocation.setCarCmdType(carUploadLocation.getCarCmdType());
                lastCarUploadLocation.setCarIeee(carUploadLocation.getCarIeee());
                lastCarUploadLocation.setLat(carUploadLocation.getLat());
                lastCarUploadLocation.setLng(carUploadLocation.getLng());
                lastCarUploadLocation.setSpeed(carUploadLocation.getSpeed());
                lastCarUploadLocation.setDirection(carUploadLocation.getDirection());
                lastCarUploadLocation.setCreateDate(carUploadLocation.getCreateDate());

                CoordinateConverter converter = new CoordinateConverter();
                converter.from(CoordinateConverter.CoordType.GPS);
                LatLng latLng = new LatLng(carUploadLocation.getLat(), carUploadLocation.getLng());
                converter.coord(latLng);
                LatLng desLatLng = converter.convert();
                lastCarUploadLocation.setLatLng(desLatLng);
                // The rotation stays -1 unless there is a predecessor, the hop passes the distance
                // check and the angle is a real number.
                float ret = -1f;
                if ((previousCarUploadLocation != null) && (desLatLng != null)) {
                    LatLng srcLatLng = previousCarUploadLocation.getLatLng();
                    // DistanceUtil's result is multiplied by 1000 and compared with 15. For
                    // example, 0.02 becomes 20 and a heading is computed, while 0.01 becomes 10
                    // and keeps -1.
                    double distance = DistanceUtil.getDistance(srcLatLng, desLatLng, true) * 1000;
                    System.out.println("距离：" + Math.abs(distance));
                    if (Math.abs(distance) >= 15) {
                        CarMapHelper pre = new CarMapHelper(srcLatLng.longitude, srcLatLng.latitude);
                        CarMapHelper pos = new CarMapHelper(desLatLng.longitude, desLatLng.latitude);
                        float tempRet = CarMapHelper.angle(pre, pos);
                        // String.valueOf of a NaN float is exactly "NaN", so this branch catches
                        // an undefined angle from CarMapHelper.angle.
                        if (String.valueOf(tempRet).equals("NaN")) {
                            System.out.println("无效的方位角:" + tempRet);
                        } else {
                            ret = tempRet;
                            System.out.println("方位角:" + ret);
                        }
                    }
                }
                carPositionReset(desLatLng, ret);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 车坐标重置
     * 
     * @param desLatLng
     * @param rotate
     */
    private void carPositionReset(LatLng desLatLng, float rotate) {
        try {
            // The marker and popup move first; whether the camera follows is decided next.
            carMarker.setPosition(desLatLng);
            initCarPositionDetail(desLatLng);
            MapStatus mapStatus = baiduMap.getMapStatus();
            // targetScreen is the screen point of the map centre. With a centre at (540, 800), the
            // map recenters on the car when its screen x is below 270 or above 810, or its y is
            // below 400 or above 1200.
            Point originPoint = mapStatus.targetScreen;
            Projection projection = baiduMap.getProjection();
            Point progressPoint = projection.toScreenLocation(desLatLng);
            // 车辆离屏幕中心过远时移动地图
            if (progressPoint.x < 0.5 * originPoint.x || progressPoint.x > 1.5 * originPoint.x
                    || progressPoint.y < 0.5 * originPoint.y || progressPoint.y > 1.5 * originPoint.y) {
                MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLng(desLatLng);
                baiduMap.animateMapStatus(mapStatusUpdate);
            }
            // An address is requested only for uncached keys; initCarPositionDetail, called just
            // above, applies the same key check.
            if (!coordinateAddressMap.containsKey(desLatLng.latitude + "," + desLatLng.longitude)) {
                mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(desLatLng));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * synchronized guards the one-time creation of the popup, because this runs from fix
     * callbacks, marker clicks and geocode results.
     */
    @SuppressLint("InflateParams")
    private synchronized void initCarPositionDetail(LatLng desLatLng) {
        try {
            // 定位到所在位置
            MapViewLayoutParams mlp = new MapViewLayoutParams.Builder().layoutMode(MapViewLayoutParams.ELayoutMode.mapMode)
                    .position(desLatLng).build();

            // The layout uses mapMode with the car's coordinate, so the popup stays anchored to
            // the car when the map is panned. It is inflated and added only once; later calls just
            // update its texts and position through updateViewLayout.
            if (popView == null) {
                popView = this.getLayoutInflater().inflate(R.layout.ecar_map_overlay_popup, null);
                Button closeDetail = (Button) popView.findViewById(R.id.close_car_detail);
                closeDetail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popView.setVisibility(View.GONE);
                    }
                });
                mapView.addView(popView, mlp);
            }
            TextView carNameView = (TextView) popView.findViewById(R.id.tv_car_name); // 车名
            TextView speedView = (TextView) popView.findViewById(R.id.tv_car_speed_value); // 车速
            TextView carTimeView = (TextView) popView.findViewById(R.id.tv_car_time_name_value); // 车时间
            TextView carAddressView = (TextView) popView.findViewById(R.id.tv_car_address_values); // 地址

            carNameView.setText(userCarDeviceObj.getCarName());
            // Time and speed are filled only once a fix exists, so a marker click before any fix
            // shows just the car name.
            if (lastCarUploadLocation != null) {
                carTimeView.setText(DateUtils.date2String(lastCarUploadLocation.getCreateDate()));
                if (!StringUtils.isEmpty(lastCarUploadLocation.getSpeed())) {
                    StringBuilder temBuilder = new StringBuilder();
                    // Locale.US forces a dot separator so that Float.valueOf can parse the
                    // formatted text. For example, speed "12.345" formats to "12.35", while "12"
                    // formats to "12.00", which Float turns back into 12.0, giving "12.0km/h".
                    DecimalFormat df = new DecimalFormat(".00", new DecimalFormatSymbols(Locale.US));
                    temBuilder.append(Float.valueOf(df.format(Float.valueOf(lastCarUploadLocation.getSpeed())))).append("km/h");
                    speedView.setText(String.valueOf(temBuilder.toString()));
                } else {
                    speedView.setText("");
                }
            }
            // The key uses the same format as the cache. On a miss, an address is requested and
            // the address text keeps its old value until the geocode callback calls this method
            // again.
            String key = desLatLng.latitude + "," + desLatLng.longitude;
            if (coordinateAddressMap.containsKey(key)) {
                carAddressView.setText(coordinateAddressMap.get(key));
            } else {
                mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(desLatLng));
            }

            // Showing and re-laying out the popup on every call reopens one that was hidden by a
            // map tap or the close button.
            popView.setVisibility(View.VISIBLE);
            mapView.updateViewLayout(popView, mlp);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}

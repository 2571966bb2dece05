/*
 * Tracks the device position in two forms: an automatic one, stored as global items, and one the
 * user picks, stored as plain items in the local storage helper. The automatic point is seeded
 * from an IP lookup. If that fails or gives no usable data, a fixed fallback point, address and
 * city are written, but only while no SDK fix (currentLocation) exists. startLocation runs the SDK
 * location client with a shared listener, and the getters for the automatic values write the
 * fallback when nothing is stored. Points are kept as "lng,lat" text and turned into LatLng by
 * coverToBDLocation.
 */
package com.privovel.app.util;

import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.privovel.app.Constant;
import com.privovel.app.PrivovelApp;
import com.privovel.app.activity.javascriptinterface.LocalStorageDBHelp;
import com.privovel.app.listener.MyLocationListenner;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class BaiduMapLocationUtil {
	/**
	 * Created lazily by getInstant.
	 */
	private static BaiduMapLocationUtil baiduMapLocationUtil;
	private LocationClient mLocationClient;
	/**
	 * Set from outside through setCurrentLocation; while it is non-null, the IP result and the
	 * fallback do not overwrite the stored automatic values.
	 */
	public BDLocation currentLocation;
	private MyLocationListenner myListener;

	public interface IntGetAutoLocationByIpCallBack {
		void callBack(boolean isGetLocation);
	}

	public static void intGetAutoLocationByIp(final IntGetAutoLocationByIpCallBack callback) {
		FinalHttp finalHttp = new FinalHttp();
		// Three retries and a 5000 ms timeout, as for the update request.
		finalHttp.configRequestExecutionRetryCount(3);
		finalHttp.configTimeout(5000);
		String apipath = Constant.address("http://api.map.baidu.com/location/ip?ip=&ak=YOUR_BAIDU_AK&coor=bd09ll", "/map");
		finalHttp.get(apipath, new AjaxCallBack<String>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				initFaileResult();
				callback.callBack(false);
			}

			@Override
			public void onSuccess(String t) {
				boolean ok = false;
				try {
				JSONObject rev = JSONObject.parseObject(t);
				Integer status = rev.getInteger("status");
				// Status 0 is the success case; any other status, a missing field or a parse
				// exception leaves ok false and takes the fallback path.
				if (status != null && status == 0) {
					com.alibaba.fastjson.JSONObject jsonObject2 = rev.getJSONObject("content");
					JSONObject jsonObject = jsonObject2.getJSONObject("point");
					// x is longitude and y latitude, stored as "x,y" to match the lng,lat order
					// that coverToBDLocation expects.
					String lng = jsonObject.getString("x");
					String lat = jsonObject.getString("y");
					BaiduMapLocationUtil instant = BaiduMapLocationUtil.getInstant();
					// If an SDK fix already exists, the IP values are not stored, but the call
					// still reports success.
					if (!instant.isGetAutoLocation()) {
						instant.setAutoLocation(lng + "," + lat);
						instant.setAutoLocationAddress(jsonObject2.getString("address"));

						String sity = "";
						com.alibaba.fastjson.JSONObject jsonObject3 = jsonObject2.getJSONObject("address_detail");
						if (jsonObject3 != null) {
							// The city stays empty when the response has no address detail.
							sity = jsonObject3.getString("city");
						}
						instant.setAutoLocationCity(sity);
					}
					ok = true;
				}
				} catch (Exception e) {
				}
				if (ok) {
					callback.callBack(true);
				} else {
					initFaileResult();
					callback.callBack(false);
				}
			}
		});
	}

	public static void initFaileResult() {
		// Writes the fixed values only when currentLocation is null, so failing paths and getters
		// can call it repeatedly.
		BaiduMapLocationUtil instant = getInstant();
		if (!instant.isGetAutoLocation()) {
			//北京
			instant.setAutoLocation("116.4039030000,39.9142750000");
			instant.setAutoLocationAddress("北京市东城区西长安街");
			instant.setAutoLocationCity("北京");
		}
	}
	/**
	 * 销毁定位
	 */
	public void destroyLocation() {
		if (mLocationClient != null) {
			if (myListener != null) {
				try {
					// Errors while unregistering are ignored, so the client is still stopped and
					// released.
					mLocationClient.unRegisterLocationListener(myListener);
				} catch (Exception e) {
				}
			}
			mLocationClient.stop();
			mLocationClient = null;
			myListener = null;
		}
	}

	public String getAutoLocation() {
		String item = LocalStorageDBHelp.getInstance().getGItem("selfPoint");
		// When nothing is stored, the fallback is written and read back; with an SDK fix present
		// nothing is written, so null can still be returned.
		if (item == null) {
			initFaileResult();
			item=LocalStorageDBHelp.getInstance().getGItem("selfPoint");
		}
		return item;
	}

	public void setAutoLocation(String selfPoint) {
		selfPoint.split(",");
		LocalStorageDBHelp.getInstance().setGItem("selfPoint", selfPoint);
	}

	public String getAutoLocationAddress() {
		String item = LocalStorageDBHelp.getInstance().getGItem("selfPointAddress");
		if (item == null) {
			initFaileResult();
			item = LocalStorageDBHelp.getInstance().getGItem("selfPointAddress");
		}
		return item;
	}

	public void setAutoLocationAddress(String addrStr) {
		LocalStorageDBHelp.getInstance().setGItem("selfPointAddress", addrStr);
	}

	public String getAutoLocationCity() {
		String item = LocalStorageDBHelp.getInstance().getGItem("selfCity");
		if (item == null) {
			initFaileResult();
			item = LocalStorageDBHelp.getInstance().getGItem("selfCity");
		}
		return item;
	}

	public void setAutoLocationCity(String selfCity) {
		LocalStorageDBHelp.getInstance().setGItem("selfCity", selfCity);
	}

	public String getManualLocation() {
		// Manual values use plain items, not the global items used for the automatic ones.
		return LocalStorageDBHelp.getInstance().getItem("selCityG");
	}

	public void setManualLocation(String selCityG) {
		LocalStorageDBHelp.getInstance().setItem("selCityG", selCityG);
	}

	public String getManualLocationAddress() {
		return LocalStorageDBHelp.getInstance().getItem("selAddress");
	}

	public void setManualLocationAddress(String address) {
		LocalStorageDBHelp.getInstance().setItem("selAddress", address);
	}

	public String getManualLocationCity() {
		return LocalStorageDBHelp.getInstance().getItem("selCity");
	}

	public void setManualLocationCity(String city) {
		LocalStorageDBHelp.getInstance().setItem("selCity", city);
	}

	@Deprecated
	public String getSelfPoint() {
		return LocalStorageDBHelp.getInstance().getGItem("selfPoint");
	}

	public boolean isGetAutoLocation() {
		return currentLocation != null;
	}

	/**
	 * @param currentLocation
	 *            the currentLocation to set
	 */
	public void setCurrentLocation(BDLocation currentLocation) {
		this.currentLocation = currentLocation;
	}

	public static BaiduMapLocationUtil getInstant() {
		if (baiduMapLocationUtil == null) {
			baiduMapLocationUtil = new BaiduMapLocationUtil();
		}
		return baiduMapLocationUtil;
	}


	/**
	 * 开始定位
	 */
	public void startLocation() {
		// A running client is torn down first, so only one client and listener are registered at a
		// time.
		if (mLocationClient != null) {
			destroyLocation();
		}
		mLocationClient = new LocationClient(PrivovelApp.getInstance().getApplicationContext());
		LocationClientOption option = new LocationClientOption();
		// bd09ll coordinates, matching the coor parameter of the IP lookup; 15 s timeout, GPS on,
		// address lookup on, high-accuracy mode.
		option.setCoorType("bd09ll");
		option.SetIgnoreCacheException(true);
		option.setTimeOut(15 * 1000);
		option.setOpenGps(true);
		option.setIsNeedAddress(true);
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		mLocationClient.setLocOption(option);
		myListener = MyLocationListenner.getInstant(PrivovelApp.getInstance().getApplicationContext());
		mLocationClient.registerLocationListener(myListener);
		mLocationClient.start();
	}

	public static LatLng coverToBDLocation(String autoLocation) {
		LatLng lng = null;
		try {
			String[] split = autoLocation.split(",");
			// LatLng takes latitude first, so index 1 comes before index 0: "116.4,39.9" gives
			// LatLng(39.9, 116.4). Non-numeric parts return null, but a missing comma or null
			// input throws, since only NumberFormatException is caught.
			lng = new LatLng(Double.parseDouble(split[1]), Double.parseDouble(split[0]));
		} catch (NumberFormatException e) {

		}
		return lng;
	}
}

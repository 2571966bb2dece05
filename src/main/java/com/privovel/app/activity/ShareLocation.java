/*
 * Lets the user pick a place to share. A location client feeds the device position to the map, and
 * each time the user finishes moving the map, the center under the fixed pointer is
 * reverse-geocoded into a list: row 0 is the center address and the rest are nearby points of
 * interest. The search screen can recenter the map through the 1108 result. Sending takes a map
 * snapshot, crops its middle and uploads it on a background thread. The upload handler then
 * returns the selected row's name, address, "longitude,latitude" and image url as the activity
 * result. listPoins and nowSelect are shared by the geocoder callback, the adapter and the send
 * path.
 */
package com.privovel.app.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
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
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.privovel.app.Constant;
import com.privovel.app.R;
import com.privovel.app.handler.PostHandler;
import com.privovel.app.util.AccountUtil;
import com.privovel.app.util.CustomMenuUtil;
import com.privovel.app.util.FileHelpUtil;
import com.privovel.app.util.FilePathUtils;
import com.privovel.app.util.FilePostUtil;
import com.privovel.app.util.SignKeyHelp;
import com.privovel.app.util.Utils;
import com.privovel.app.view.ListViewForScrollView;
import com.privovel.app.view.dialog.DialogView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

public class ShareLocation extends BasicFinalActivity {

	@ViewInject(id = R.id.layLocation, click = "Location")
	LinearLayout layLocation;

	@ViewInject(id = R.id.layProgress)
	LinearLayout layProgress;

	@ViewInject(id = R.id.img_pointer)
	ImageView img_pointer;
	@ViewInject(id = R.id.shadow_right_jump)
	ImageView shadow_right_jump;

	@ViewInject(id = R.id.listView)
	ListViewForScrollView listView;

	@ViewInject(id = R.id.bmapsView)
	MapView mMapView;
	private BaiduMap mBaiduMap;

	public MyLocationListenner myListener = new MyLocationListenner();

	boolean isFirstLoc = true;// 是否首次定位

	LocationClient mLocClient;

	BitmapDescriptor mCurrentMarker;

	GeoCoder mSearch = null;

	/**
	 * Index into listPoins of the checked row; it is reset to 0 whenever the map stops moving, so
	 * row 0 (the center address) is the default choice.
	 */
	int nowSelect = 0;

	PoiAdapter adapter;

	/**
	 * Rebuilt on each successful reverse geocode; row 0 is a synthesized entry with only location
	 * and address set, and the remaining rows are nearby places.
	 */
	private List<PoiInfo> listPoins = new ArrayList<PoiInfo>();

	OnGetGeoCoderResultListener coderResultListener = new OnGetGeoCoderResultListener() {

		@Override
		public void onGetGeoCodeResult(GeoCodeResult arg0) {

		}

		@Override
		public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
			// Hides the spinner shown in onMapStatusChangeFinish before checking the outcome, so
			// it also disappears on failure.
			layProgress.setVisibility(View.GONE);
			if (result != null
					&& result.error == SearchResult.ERRORNO.NO_ERROR) {
				// Builds a nameless entry for the map center itself; because it has no name, the
				// adapter labels position 0 with a fixed tag instead of poi.name.
				PoiInfo poi = new PoiInfo();
				poi.location = result.getLocation();
				poi.address = result.getAddress();
				listPoins.clear();
				listPoins.add(poi);
				if (result.getPoiList() != null) {
					listPoins.addAll(result.getPoiList());
				}

				// The adapter and click listener are created once, on the first successful result;
				// later results only refresh it.
				if (adapter == null) {
					adapter = new PoiAdapter();
					listView.setAdapter(adapter);
					listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1,
								int arg2, long arg3) {
							// A tap only moves the checkmark; the choice is read later in Send and
							// doReturn.
							nowSelect = arg2;
							adapter.notifyDataSetChanged();
						}
					});
				} else {
					adapter.notifyDataSetChanged();
				}
			} else {
				DialogView.toastShow(ShareLocation.this, "抱歉,地址读取失败，未能找到所属城市信息", true);
			}
		}
	};

	BaiduMap.OnMapStatusChangeListener onMapStatusChangeListener = new BaiduMap.OnMapStatusChangeListener() {
		/**
		 * 手势操作地图，设置地图状态等操作导致地图状态开始改变。
		 * 
		 * @param status
		 *            地图状态改变开始时的地图状态
		 */
		public void onMapStatusChangeStart(MapStatus status) {

		}

		/**
		 * 地图状态变化中
		 * 
		 * @param status
		 *            当前地图状态
		 */
		public void onMapStatusChange(MapStatus status) {

		}

		/**
		 * 地图状态改变结束
		 * 
		 * @param status
		 *            地图状态改变结束后的地图状态
		 */
		public void onMapStatusChangeFinish(MapStatus status) {
			// Replays the pointer drop and shadow jump animations to mark a new pick point.
			Animation anima = AnimationUtils.loadAnimation(
					getApplicationContext(), R.anim.fragment_trans_down);
			img_pointer.startAnimation(anima);

			Animation anima2 = AnimationUtils.loadAnimation(
					getApplicationContext(), R.anim.anim_jump);
			shadow_right_jump.startAnimation(anima2);

			layProgress.setVisibility(View.VISIBLE);

			// Empties the list before the new lookup, so Send cannot pick a row from the previous
			// center while the result is pending; with nothing listed, Send's bounds check rejects
			// the send.
			if (adapter != null) {
				nowSelect = 0;
				listPoins.clear();
				adapter.notifyDataSetChanged();
			}
			// status.target is the map center, which sits under the fixed pointer image; the
			// answer arrives in coderResultListener.
			mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(status.target));
		}

	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// 1108 is the request code Search uses to open ShareLocationSearch, which returns
		// "location" as "longitude,latitude".
		switch (requestCode) {
		case 1108:
			if (resultCode == RESULT_OK) {
				String location = data.getStringExtra("location");
				LatLng ptCenter = Utils.getLatLngFromString(location);
				if (bdA == null) {
					bdA = BitmapDescriptorFactory
							.fromResource(R.drawable.poi_location_icon);
				}
				// Removes any earlier marker so only the latest search pick is drawn, centered on
				// the point by the 0.5 anchors.
				mBaiduMap.clear();
				OverlayOptions ooA = new MarkerOptions().position(ptCenter).icon(bdA)
						.anchor(0.5f, 0.5f);
				mBaiduMap.addOverlay(ooA);
				MapStatusUpdate u = MapStatusUpdateFactory
						.newLatLng(ptCenter);
				// Recenters the camera on the chosen point without changing the zoom.
				mBaiduMap.animateMapStatus(u);

			}
			break;
		default:
			break;
		}
	}

	/**
	 * Marker icon, loaded on the first search result and recycled in onDestroy.
	 */
	BitmapDescriptor bdA;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_share_location);

		// Top bar config: a left back button with param finish, and two right buttons whose params
		// Search and Send match this activity's public methods.
		String jsonParam = "CUSTOMTOPBAR{buttons:[{"
				+ "id:\"1\",img:\"glyphicons_224_chevron_left\","
				+ "title:\"选择位置\"," + "action:\"openFun\","
				+ "param:\"finish\"," + "type:\"normal\"," + "algin:\"left\","
				+ "enable:true}," + "{img:'glyphicons_027_search',"
				+ "title:'搜索'," + "action:'openFun'," + "param:'Search',"
				+ "type:'normal'," + "algin:'right'," + "enable:true},"
				+ "{img:'glyphicons_135_inbox_out'," + "title:'发送',"
				+ "action:'openFun'," + "param:'Send'," + "type:'normal',"
				+ "algin:'right'," + "enable:true}" + "]}";

		CustomMenuUtil.initCustomMenuBar(this, null, jsonParam);
		layLocation.setVisibility(View.VISIBLE);

		mBaiduMap = mMapView.getMap();
		mMapView.showZoomControls(false);

		if (mSearch != null) {
			mSearch.destroy();
		}
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(coderResultListener);

		// Street-level zoom is set before the status listener is attached and before location
		// starts.
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(16.0f);
		mBaiduMap.setMapStatus(msu);

		mBaiduMap
				.setOnMapStatusChangeListener(onMapStatusChangeListener);

		mBaiduMap.setMyLocationEnabled(true);
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);
		// Network-based location in bd09ll coordinates, repeated every 1000 ms; each fix updates
		// the location dot, but only the first one moves the camera.
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(false);// 不打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setScanSpan(1000);
		mLocClient.setLocOption(option);
		mLocClient.start();
	}

	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// map view 销毁后不在处理新接收的位置
			if (location == null || mMapView == null)
				return;
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					.latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			mBaiduMap.setMyLocationData(locData);
			// Only the first fix after start, or after Location(), recenters the map, so the later
			// one-second updates do not fight the user's panning.
			if (isFirstLoc) {
				isFirstLoc = false;
				LatLng ll = new LatLng(location.getLatitude(),
						location.getLongitude());
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
				mBaiduMap.animateMapStatus(u);

			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	/**
	 * mMapView is set to null after its own onDestroy, so late location callbacks hit the null
	 * check and return.
	 */
	@Override
	protected void onDestroy() {
		// 退出时销毁定位
		mLocClient.stop();
		// 关闭定位图层
		mBaiduMap.setMyLocationEnabled(false);
		mSearch.destroy();
		mMapView.onDestroy();
		mMapView = null;
		if (bdA != null) {
			bdA.recycle();
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	/**
	 * Crops the centered part of the snapshot: for a 1080x1920 map, x=180, y=480+60=540, width 720
	 * and height 960-120=840, so the crop spans 180..900 by 540..1380 and is centered on the
	 * pointer.
	 */
	public void ScreenShot() {
		mBaiduMap.snapshot(new BaiduMap.SnapshotReadyCallback() {
			@Override
			public void onSnapshotReady(Bitmap snapshot) {
				int w = snapshot.getWidth();
				int h = snapshot.getHeight();
				FileHelpUtil.saveBitmap(
						Bitmap.createBitmap(snapshot, (w / 6), (h / 4) + h
								/ 32, (w * 2) / 3, (h / 2) - h / 16),
						"mapShot", FilePathUtils
								.getDownloadFilePath("mapShot"));

				// Rebuilt from the same directory and name given to saveBitmap, plus a .JPEG
				// extension, then registered with the gallery.
				final String path = FilePathUtils.getDownloadFilePath("mapShot")
						+ File.separator + "mapShot" + ".JPEG";
				Utils.updateGallery(getApplicationContext(), path, null);
				String url;
				ArrayList<String> par = new ArrayList<String>();
				par.add("action=add");

				// The upload URL is the server base plus "document?" and an action=add query
				// signed with the current user's sign key.
				StringBuffer appendStr = new StringBuffer(Constant.server_gf)
						.append("document?").append(
								SignKeyHelp.createSign(par, AccountUtil.getUser()
										.getSignKeyGF()));

				url = appendStr.toString();
				final String url2 = url;

				// The post runs off the UI thread; progress and the final response come back
				// through postHandler.
				new Thread(new Runnable() {
					@Override
					public void run() {
						FilePostUtil.doPost(postHandler, url2, path);
					}
				}).start();
			}
		});

	}

	public void Search() {

		Intent it = new Intent(this, ShareLocationSearch.class);
		startActivityForResult(it, 1108);

	}

	public void Location(View v) {

		// Restarting the client with isFirstLoc set makes the next fix recenter the map on the
		// device.
		if (mLocClient != null) {
			DialogView.toastShow(getApplicationContext(), "正在定位...");
			isFirstLoc = true;
			mLocClient.stop();
			mLocClient.start();
		}

	}

	public void Send() {
		// Rejects sending while the list is empty or the index is past its end; with an empty
		// list, size-1 is -1, which is below the default nowSelect of 0.
		if (listPoins == null || (listPoins.size() - 1) < nowSelect) {
			DialogView.toastShow(getApplicationContext(), "请选择位置");
			return;
		}
		// The loading dialog stays up through the snapshot; upload messages then replace its text,
		// and the handler hides it.
		DialogView.loadingShow(this, "正在截取当前位置地图");
		ScreenShot();
	}

	/**
	 * Renders listPoins and shows the checkmark only on row nowSelect; each notifyDataSetChanged
	 * from the click listener or the geocode callback redraws every row.
	 */
	private class PoiAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return listPoins.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		class ViewHolder {
			TextView tvAddress, tvAddressDetail;
			ImageView cbSelect;

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			// Holder reuse: a recycled view carries its holder as its tag, so the checkmark
			// visibility below must be set again for every row.
			if (convertView == null) {
				convertView = LayoutInflater.from(getApplicationContext())
						.inflate(R.layout.item_poi_info, null);
				holder = new ViewHolder();
				holder.tvAddress = (TextView) convertView
						.findViewById(R.id.tvAddress);
				holder.tvAddressDetail = (TextView) convertView
						.findViewById(R.id.tvAddressDetail);
				holder.cbSelect = (ImageView) convertView
						.findViewById(R.id.cbSelect);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			if (nowSelect == position) {
				holder.cbSelect.setVisibility(View.VISIBLE);
			} else {
				holder.cbSelect.setVisibility(View.GONE);
			}

			PoiInfo poiInfo = listPoins.get(position);

			// Row 0 is the synthesized center entry, which has no name, so it gets a fixed label.
			if(position==0){
				holder.tvAddress.setText("[位置]");
			}else{
				holder.tvAddress.setText(poiInfo.name);
			}
			
			holder.tvAddressDetail.setText(poiInfo.address);

			return convertView;
		}
	}

	/**
	 * Returns the chosen place even when the upload failed, with url null in that case; the
	 * location is written longitude first, the same order the search screen uses.
	 */
	private void doReturn(String url) {
		if (url != null) {
			DialogView.toastShow(getApplicationContext(), "位置图片上传成功");
		} else {
			DialogView.toastShow(getApplicationContext(), "位置图片上传失败");
		}

		PoiInfo poi = listPoins.get(nowSelect);
		Intent it = new Intent();
		it.putExtra("name", poi.name);
		it.putExtra("address", poi.address);
		it.putExtra("location", poi.location.longitude + ","
				+ poi.location.latitude);
		it.putExtra("url", url);
		setResult(RESULT_OK, it);
		finish();
	}

	PostHandler postHandler = new PostHandler(this) {

		// Set once the poster reports the body size; until then progress reports are dropped.
		long total_size = 0;

		@Override
		public void setPostDataSize(long size) {
			total_size = size;
			sendEmptyMessage(FilePostUtil.UPDATE_START);
		}

		@Override
		public void postStatusReport(long up_size) {
			// The percent is rounded to an int and boxed, matching the Integer cast in
			// handleMessage: 512 of 2048 bytes gives 0.25*100 = 25.
			if (total_size != 0) {
				Message msg = Message.obtain();
				msg.obj = Math.round((((float) up_size / total_size)) * 100);
				msg.what = FilePostUtil.UPDATE_PROGRESS;
				postHandler.sendMessage(msg);
			}
		}

		@Override
		public void handleMessage(Message msg) {

			// Drives the dialog from a start message through percent updates; both success and
			// error end in doReturn.
			switch (msg.what) {
			case FilePostUtil.UPDATE_PROGRESS:
				DialogView.loadingShow(ShareLocation.this, "已上传：" + (Integer) msg.obj + "%");
				break;
			case FilePostUtil.UPDATE_START:
				DialogView.loadingShow(ShareLocation.this, "正在上传位置地图...");
				break;
			case FilePostUtil.UPDATE_SUCCESS:
				Log.i("上传地址", (String) msg.obj);
				DialogView.loadingHide();
				// A reply that is not JSON, or has no url key, leaves url null, so doReturn
				// reports a failed upload but still returns the place.
				String url = null;
				try {
					url = JSONObject.parseObject((String) msg.obj).getString(
							"url");
				} catch (Exception e) {
				}
				doReturn(url);
				break;
			case FilePostUtil.UPDATE_ERROR:
				DialogView.loadingHide();
				doReturn(null);

				break;
			default:
				break;
			}
		}
	};

}

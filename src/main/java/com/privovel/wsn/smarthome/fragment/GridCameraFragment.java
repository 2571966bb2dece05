/*
 * Shows the signed-in user's cameras as a grid, keeps their native connections running, and turns
 * connection-status and snapshot callbacks into grid updates. onCreateView registers callbacks and
 * calls refreshLoadcamera(false), which fetches the camera list over HTTP. requestSuccessHandle
 * then passes the list to onCamersResult, which builds a new GridViewAdapter through showView and
 * addDeviceView. After that, clientInitNativeCaller starts or restarts connections on worker
 * threads, which read the adapter's list. BSMsgNotifyData and BSSnapshotNotify post to the two
 * Handlers, and those route updates back into the grid. The refreStatues and nativeInited flags
 * are shared state between loading and connecting, and so is the cameraNames map, which is guarded
 * by its own lock.
 */
package com.privovel.wsn.smarthome.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.alibaba.fastjson.JSON;
import com.duowan.mobile.netroid.RequestQueue;
import com.duowan.mobile.netroid.listener.CustomListener;
import com.duowan.mobile.netroid.request.request.CustomStringRequest;
import com.privovel.app.PrivovelApp;
import com.privovel.app.R;
import com.privovel.app.util.AccountUtil;
import com.privovel.app.util.SignKeyHelp;
import com.privovel.wsn.smarthome.adapter.CommonViewHolder;
import com.privovel.wsn.smarthome.dialog.CustomSingleSelectionDialog;
import com.privovel.wsn.smarthome.net.http.SmartHomeConstant;
import com.privovel.wsn.smarthome.util.StringUtils;
import com.privovel.wsn.smarthome.view.MyGridView;
import com.velribex.activity.AddOrModifyCameraActivity;
import com.velribex.activity.AlarmLogActivity;
import com.velribex.activity.IReload;
import com.velribex.activity.LocalPictureActivity;
import com.velribex.activity.PlayActivity;
import com.velribex.activity.PlayBackTFActivity;
import com.velribex.activity.SettingActivity;
import com.velribex.adapter.GridViewAdapter;
import com.velribex.bean.SystemValue;
import com.velribex.bean.WsnCameraBean;
import com.velribex.bean.WsnCameraList;
import com.velribex.customView.CustomMoreDialog;
import com.velribex.helper.IPCamHelper;
import com.velribex.http.Netroid;
import com.velribex.service.BridgeService;
import com.velribex.util.FileUtil;
import com.zxfe.smarthome.common.Toastor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import vstc2.nativecaller.NativeCaller;

@SuppressLint("HandlerLeak")
public class GridCameraFragment extends Fragment implements BridgeService.IpcamClientInterface, CustomMoreDialog.MoreDialogItemOnClick, IReload {

	public View rootView;
	/**
	 * Parent of the camera group view. It is cleared and refilled by showView, and it stays null
	 * until onCreateView runs, which is why every update path checks it first.
	 */
	private LinearLayout layoutMain;
	/**
	 * Replaced with a new instance on every list load. The start, stop and restart workers read
	 * their camera list from whichever adapter is current.
	 */
	private GridViewAdapter camAdapter;
	protected RequestQueue requestQueue;
	private Toastor toastor;

	private static final String REQUESTS_LOAD_CAMERA_TAG = "requestsLoadCamera";
	
	private static final String STR_MSG_PARAM = "msgparam";
	private static final String CAMERA_DID = "did";
	
	private String userNumber; //拥有者
	
	private Intent intentbrod = null;
	/**
	 * True when the pending load came from the menu refresh or onReload. onCamersResult uses it to
	 * choose merging over plain display, and clientInitNativeCaller uses it to choose restart over
	 * init.
	 */
	private boolean refreStatues;
	/**
	 * Set after the first NativeCaller.Init and never cleared in this class.
	 */
	private boolean nativeInited;
	/**
	 * Maps camera id to display name for status broadcasts. Both places that use it synchronize on
	 * the map itself.
	 */
	private Map<String, String> cameraNames = new HashMap<String, String>();

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.fragment_camera_device_list,
				container, false);
		// setOverScrollMode only exists from API level 9, so the call is guarded.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			ScrollView scrollView = (ScrollView) rootView.findViewById(R.id.layout_device_content);
			scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		}

		layoutMain = (LinearLayout) rootView.findViewById(R.id.layout_device);
		userNumber = AccountUtil.getUser().getNumber();
		// One Intent is reused for every status broadcast, and each broadcast overwrites its
		// extras.
		intentbrod = new Intent("drop");
		IPCamHelper.addReloadListener(GridCameraFragment.this);
		requestQueue = Netroid.newDefaultRequestQueue(this.getActivity());
		// The first load is a non-refresh load, so the list is shown exactly as received and
		// native init runs if any cameras come back.
		refreshLoadcamera(false);

		// 注册广播接收
		PrivovelApp.getInstance().registerBoradcastReceiver();
		// 注册IPCAMClientInterface
		BridgeService.setIpcamClientInterface(this);
		
		View more_bt = rootView.findViewById(R.id.more_bt);
		more_bt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MoreActionOnClick(v);
			}
		});
		FileUtil.refreshPreview();
		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Starts the foreground service only when the application reports that it is not bound.
		if (!PrivovelApp.getInstance().isBind())
			PrivovelApp.getInstance().startForegroundService();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		try {
			IPCamHelper.removeReloadListener(GridCameraFragment.this);
			BridgeService.removeIpcamClientInterface();
			// Runs on a worker thread because StopCameraPPPP sleeps 100 ms before each stop. For
			// example, five cameras with passwords take about 500 ms.
			new Thread(new StopPPPPThread()).start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		//取消广播接收
		PrivovelApp.getInstance().destroyBoradcastReceiver();
		super.onDestroy();
	}

	/**
	 * 显示摄像头列表
	 */
	public void showView(List<WsnCameraBean> devices) {
		if (null != layoutMain) {
			// Drops the previous grid, so each load shows a single group. The LinearLayout created
			// on the next line is replaced inside addDeviceView.
			layoutMain.removeAllViews();
			LinearLayout lLayout = new LinearLayout(getActivity());
			addDeviceView(lLayout, devices);
		}
	}

	public void addDeviceView(LinearLayout linearLayout, final List<WsnCameraBean> devices) {
		try {
			// The parameter is overwritten with the inflated device_layout, so the value passed in
			// is never used.
			linearLayout = (LinearLayout) (getActivity()).getLayoutInflater()
					.inflate(R.layout.cam_group_name, null)
					.findViewById(R.id.device_layout);
			MyGridView gridView = (MyGridView) linearLayout
					.findViewById(R.id.device_gridView);
			// A fresh adapter per load means later status and image updates only reach cameras
			// from the latest list.
			camAdapter = new GridViewAdapter(getActivity());
			for (WsnCameraBean camera : devices) {
				camAdapter.addDevice(camera);
				// Entries from earlier loads are never removed, so an id that drops out of the
				// list keeps its old name.
				synchronized (cameraNames) {
					cameraNames.put(camera.getCameraId(), camera.getCameraName());
				}
			}
			gridView.setAdapter(camAdapter);
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,
						final int position, long id) {
					// The camera is looked up by grid position in the same list whose items were
					// added to the adapter.
					final WsnCameraBean cam = devices.get(position);
					// The dialog and started activities get a field-by-field copy. Drawables and
					// connection state held on the adapter's bean are not carried over.
					WsnCameraBean device = new WsnCameraBean();
					device.setAccount(cam.getAccount());
					device.setCameraId(cam.getCameraId());
					device.setCameraName(cam.getCameraName());
					device.setCameraType(cam.getCameraType());
					device.setCreateDate(cam.getCreateDate());
					device.setCreateUserId(cam.getCreateUserId());
					device.setPassword(cam.getPassword());
					device.setUpdateDate(cam.getUpdateDate());
					device.setUpdateUserId(cam.getUpdateUserId());
					device.setWifiPassword(cam.getWifiPassword());
					device.setWifiSsid(cam.getWifiSsid());
					changeDeviceOnItemClick(device);
				}
			});
			layoutMain.addView(linearLayout);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void changeDeviceOnItemClick(final WsnCameraBean device) {
		// The position chosen in the dialog indexes this array, and the switch below follows the
		// same order.
		String[] datas = new String[]{"监控 ", "回放", "快照", "日志", "设置" };
		CustomSingleSelectionDialog<String> selectionDialog = new CustomSingleSelectionDialog<String>(
				this.getActivity(), Arrays.asList(datas),
				device.getCameraId(), R.layout.item_uuid_list,
				new CustomSingleSelectionDialog.SelectItemOnclick<String>() {
					@Override
					public void onItemOnclick(int positon, String str) {

						Intent intent = null;
						switch (positon) {
						case 0:
							// 监控
						
							if (device.getCameraType() != 2) {
								NativeCaller.StartPPPP(device.getCameraId(), device.getAccount(), device.getPassword(), 1, "");
								getToastor().showSingletonLongToast(device.getCameraName() + "不在线，正重新连接...");
							}else {
								// PlayActivity reads the camera from the static SystemValue fields
								// rather than from extras, so these must be set before
								// startActivity.
								SystemValue.deviceId = device.getCameraId();
								SystemValue.deviceName = device.getAccount();
								SystemValue.devicePass = device.getPassword();
								intent = new Intent(GridCameraFragment.this.getActivity(), PlayActivity.class);
								startActivity(intent);
							}
							break;
						case 1:
							// 回放
							
							int cameraType = device.getCameraType();
							// Same type rule as the live-view entry: any type other than 2
							// reconnects instead of opening playback.
							if(cameraType != 2){
								NativeCaller.StartPPPP(device.getCameraId(), device.getAccount(), device.getPassword(), 1, "");
								getToastor().showSingletonLongToast(device.getCameraName() + "不在线，正重新连接...");
							}else {
								intent = new Intent(GridCameraFragment.this.getActivity(), PlayBackTFActivity.class);
								intent.putExtra("camera_name", device.getCameraName());
								intent.putExtra("cameraid", device.getCameraId());
								startActivity(intent);
							}
							break;
						case 2:
							// 快照
							//获取本地视图存储
							Intent pictureItent = new Intent(GridCameraFragment.this.getActivity(), LocalPictureActivity.class);
							pictureItent.putExtra("cameraid", device.getCameraId());
							pictureItent.putExtra("camera_name", device.getCameraName());
							startActivity(pictureItent);
							break;
						case 3:
							//日志
							Intent intentlog = new Intent(GridCameraFragment.this.getActivity(), AlarmLogActivity.class);
							intentlog.putExtra("device",device);
							startActivity(intentlog);
							
							break;
						case 4:
							// 设置
							Intent intentSet = new Intent(GridCameraFragment.this.getActivity(), SettingActivity.class);
							intentSet.putExtra("device", device);
							// The settings screen also gets the owner number, alongside the copied
							// bean.
							intentSet.putExtra("userNumber",userNumber);
							startActivity(intentSet);
							break;
						}
					}

					@Override
					public void convertListItem(CommonViewHolder viewHolder,
							String itemValue, int position) {
						viewHolder.setText(R.id.uuid_text, itemValue);
					}
				});
		selectionDialog.show();

	}

	//添加设备
	public void AddCamOnClick(View v){
		
		Intent intent = new Intent(this.getActivity(), AddOrModifyCameraActivity.class);
		intent.putExtra("userNumber", userNumber);
		startActivity(intent);
	}
	
	/**
	 * This Handler binds to the looper of the thread that builds the fragment, so grid status
	 * updates posted from BSMsgNotifyData run on that thread.
	 */
	private Handler PPPPMsgHandler = new Handler() {
		public void handleMessage(Message msg) {
			Bundle bd = msg.getData();
			int msgType = msg.what;
			int msgParam = bd.getInt(STR_MSG_PARAM);
			String did = bd.getString(CAMERA_DID);
			// Only message type 0 is handled. Any other type is dropped here, although
			// BSMsgNotifyData has already logged it.
			switch (msgType) {
			case 0:
				if (layoutMain != null && camAdapter != null) {
					updateDeviceStatus(layoutMain, did, msgParam);
				}
				// For these status values, the connection to the camera is stopped right after its
				// status is shown.
				if (msgParam == 5 || msgParam == 3 || msgParam == 6
						|| msgParam == 7 || msgParam == 8) {
					NativeCaller.StopPPPP(did);
				}
				break;
			}
		}
	};

	/**
	 * 初始化NativeCaller
	 */
	public void clientInitNativeCaller() {

		// The flag is set by refreshLoadcamera. Init runs on the first load that finds cameras; a
		// later refresh restarts the existing connections without it.
		if (!refreStatues || !nativeInited) {
			//初始化 
			NativeCaller.Init();
			nativeInited = true;
			// The init branch runs for every non-refresh load, even when nativeInited is already
			// true. The restart branch runs only for a refresh that follows an earlier init.
			StartPPPPThread startp2p = new StartPPPPThread();
			new Thread(startp2p).start();
		} else {
			// A refresh after init reconnects the current adapter's cameras without calling Init
			// again.
			RestartPPPPThread restartPPPP = new RestartPPPPThread();
			new Thread(restartPPPP).start();
		}

	}

	// Fragment.onResume()生命周期中，注册NativeCaller监听
	public void onResume() {
		super.onResume();
		// Registering again on every resume keeps bridge callbacks pointed at this fragment once
		// it is visible again.
		BridgeService.setIpcamClientInterface(this);
	}

	public void onStop() {
		// Native device search is stopped every time the fragment stops.
		NativeCaller.StopSearch();
		super.onStop();
	}

	class StartPPPPThread implements Runnable {
		public void run() {
			try {
				// Waits 200 ms after Init before the first StartPPPP call.
				Thread.sleep(200);
				StartCameraPPPP();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	private class RestartPPPPThread implements Runnable {
		public void run() {
			try {
				restartCameraPPPP();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	class StopPPPPThread implements Runnable {
		public void run() {
			try {
				StopCameraPPPP();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void BSMsgNotifyData(String did, int type, int param) {

		// Every callback is copied into a Bundle and posted, so the grid is only changed on the
		// Handler's thread.
		Log.d("ip", "type:" + type + " param:" + param);
		Bundle bd = new Bundle();
		Message msg = PPPPMsgHandler.obtainMessage();
		msg.what = type;
		bd.putInt(STR_MSG_PARAM, param);
		bd.putString(CAMERA_DID, did);
		msg.setData(bd);
		PPPPMsgHandler.sendMessage(msg);

		// Only type 0 is broadcast. The name falls back to the id itself when no name is known, so
		// an unlisted id "X" is sent with cameraName "X".
		if (type == 0) {
			synchronized (cameraNames) {
				String cameraName = did;
				if(cameraNames.containsKey(did)) cameraName = cameraNames.get(did);
				intentbrod.putExtra("ifdrop", param);
				intentbrod.putExtra("did",did);
				intentbrod.putExtra("cameraName",cameraName);
				getActivity().sendBroadcast(intentbrod);
			}
		}
	}

	@Override
	public void BSSnapshotNotify(String did, byte[] bImage, int len) {

		// Decodes the first len bytes. A null result, when the bytes are not an image, drops the
		// snapshot silently.
		Bitmap bitmap = BitmapFactory.decodeByteArray(bImage, 0, len);
		if (bitmap != null) {

			BitmapDrawable bd = new BitmapDrawable(getResources(), bitmap);
			// Message code 1 is ignored by imageHandler, which casts obj to ImageUpdate no matter
			// what the code is.
			imageHandler.obtainMessage(1, new ImageUpdate(did, bd))
					.sendToTarget();
		}

	}

	private Handler imageHandler = new Handler(){
		public void handleMessage(Message msg) {
			ImageUpdate update = (ImageUpdate) msg.obj;
			updateCameraImage(update.getDid(),update.getDrawable());
		};
	};
	/**
	 * Carries the camera id and its decoded drawable together as a single message object.
	 */
	class ImageUpdate{
		private String did;
		private BitmapDrawable drawable;
		public ImageUpdate(String did,BitmapDrawable drawable){
			this.did = did;
			this.drawable = drawable;
		}
		public BitmapDrawable getDrawable() {
			return drawable;
		}
		public void setDrawable(BitmapDrawable drawable) {
			this.drawable = drawable;
		}
		public String getDid() {
			return did;
		}
		public void setDid(String did) {
			this.did = did;
		}
	}
	
	@Override
	public void callBackUserParams(String did, String user1, String pwd1,
			String user2, String pwd2, String user3, String pwd3) {

	}

	public void updateCameraImage(String did,Drawable draw) {
		try {
			// Saved as did + ".jpg", the same name onCamersResult reads back, so the latest
			// snapshot appears on the next load. A failed write is only printed, and the grid is
			// still updated.
			FileUtil.drawableTofile(draw, did + ".jpg");
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (layoutMain != null && camAdapter != null) {
			updateDeviceImage(layoutMain, did, draw);
		}
	}

	@Override
	public void CameraStatus(String did, int param) {

	}

	private void loadCameraHandle() {

		Map<String, String> params = new HashMap<String, String>();
		// Sends the owner number and version "2" as parameters. The URL carries a signature built
		// from the user's sign key.
		params.put("username", getUserNumber());
		params.put("version", "2");
		String url = SmartHomeConstant.getHomeBaseHttp() + "/wsncamera/getCameraList.json?" + SignKeyHelp.createSign(null, AccountUtil.getUser().getSignKeySH());
		// Request method code 1. Only success is handled here, and what the user sees on failure
		// is left to the listener.
		CustomStringRequest getCamerasRequest = new CustomStringRequest(1, url, params ,new CustomListener<String>(getActivity(), requestQueue, REQUESTS_LOAD_CAMERA_TAG, true) {
			@Override
			public void onSuccess(String response) {
				requestSuccessHandle(response);
			}

		});

		getCamerasRequest.setTag(REQUESTS_LOAD_CAMERA_TAG);
		requestQueue.add(getCamerasRequest);
	}

	private void requestSuccessHandle(String response) {

		FragmentActivity fragmentActivity = getActivity();
		// Responses that arrive after the activity is gone or finishing are ignored entirely.
		if (fragmentActivity != null && !fragmentActivity.isFinishing()) {
			WsnCameraList data = JSON.parseObject(response, WsnCameraList.class);
			//保存设备
			if(data != null && data.isSuccess()){
				// The raw response is cached in settings only when parsing succeeds and the server
				// reports success.
				PrivovelApp.getInstance().saveStringToSetting("CAMERA_DEVICES", response);
				//获取所有camer
				List<WsnCameraBean> cameras = data.getCameras();
				onCamersResult(cameras);
				//初始化摄像头
				if(!cameras.isEmpty()) clientInitNativeCaller();
			}else {
				// Falls back to a fixed message when the body could not be parsed, and shows the
				// server's error otherwise.
				String errmsg = data == null?"获取数据失败":data.getError();
				getToastor().showSingletonLongToast(errmsg);
			}
		}
	}
	
	/**
	 * 处理获取到的摄像头列表
	 *
	 * @param devices     
	 */
	private void onCamersResult(List<WsnCameraBean> devices) {
		FileUtil.refreshPreview();
		// On refresh, the existing bean objects are kept for ids still present, with their
		// drawable and state, and only account, password and name are updated. Ids not already
		// shown are added, ids missing from the response are dropped, and the order follows the
		// response. For example, shown [A, B] and received [B', C] give [B updated from B', C].
		if (refreStatues) {
			List<WsnCameraBean> cams = new ArrayList<WsnCameraBean>(); 
			if(null != camAdapter)
				cams = camAdapter.getLeDevices();
			
			List<WsnCameraBean> tempcams = new ArrayList<WsnCameraBean>();
			boolean hascam = false;//标志camera是否和已存在的camera匹配到
			for(int i = 0; i < devices.size(); i ++)
			{
				WsnCameraBean camera = devices.get(i);
				for (WsnCameraBean cam : cams) 
				{
					if (cam.getCameraId().equals(camera.getCameraId())) 
					{
						hascam = true;
						cam.setAccount(camera.getAccount());
						cam.setPassword(camera.getPassword());
						cam.setCameraName(camera.getCameraName());
						tempcams.add(cam);
						break;
					}
				}
				
				if(hascam)
				{
					// The match flag is reset after each hit, so the next received camera starts
					// unmatched.
					hascam = false;
				}else {
					tempcams.add(camera);
				}
			}
			
			cams = tempcams;
			
			for (WsnCameraBean cam : cams) {
				// A saved snapshot file, if one exists, replaces whatever drawable the camera
				// already had.
				Bitmap loacalBitmap = FileUtil.getLoacalBitmap(cam.getCameraId() + ".jpg");
				if(null != loacalBitmap)
					cam.setDrawable(new BitmapDrawable(getResources(),loacalBitmap));
			}
			
			showView(cams);
			
		} else {
			for (WsnCameraBean cam : devices) {
				Bitmap loacalBitmap = FileUtil.getLoacalBitmap(cam.getCameraId() + ".jpg");
				if(null != loacalBitmap)
					cam.setDrawable(new BitmapDrawable(getResources(),loacalBitmap));
			}
			showView(devices);
		}
	}

	private CustomMoreDialog moreDialog;

	public void MoreActionOnClick(View v) {
		// The menu dialog is created once and reused for later taps.
		if (moreDialog == null) {
			moreDialog = new CustomMoreDialog(getActivity(), v, CustomMoreDialog.MODE_DEFAULT,
											  new String[]{"刷新", "添加"}, this ,true);
		}
		moreDialog.show();
	}
	@Override
	public void onClick(CustomMoreDialog dialog, View view, int index,
			String itemStr) {

		switch (index) {
		case 0:
			//刷新
			moreDialog.cancel();
			// A menu refresh takes the merge and restart paths, unlike the first load.
			refreshLoadcamera(true);
			break;
		case 1:
			//添加
			moreDialog.cancel();
			AddCamOnClick(view);
			break;
		}
	}
	public void refreshLoadcamera(boolean refreStatues) {
		// The flag is stored before the request is sent and is read only when the response is
		// handled.
		this.refreStatues = refreStatues;
		loadCameraHandle();
	}
	/**
	 * 启动NativeCaller
	 */
	private void StartCameraPPPP() {
		try {
			if (layoutMain != null && camAdapter != null) {
				List<WsnCameraBean> leDevices = camAdapter.getLeDevices();
				if(null == leDevices || leDevices.isEmpty()) return;
				// Cameras with an empty password are skipped, and each start waits 300 ms first.
				// For example, three cameras with one empty password make two StartPPPP calls over
				// about 600 ms. The loop ends early once the activity is gone or finishing.
				for (WsnCameraBean bean : leDevices) {
					FragmentActivity activity = getActivity();
					if (null == activity || activity.isFinishing())return;
					if(!StringUtils.isEmpty(bean.getPassword())){
						Thread.sleep(300);
						int result = NativeCaller.StartPPPP(bean.getCameraId(),bean.getAccount(),bean.getPassword(), 1, "");
						Log.i("ip", "result:"+result);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 停止nativeCaller
	 */
	private void StopCameraPPPP() {
		
		try {
			if (layoutMain != null && camAdapter != null) {
				List<WsnCameraBean> leDevices = camAdapter.getLeDevices();
				if(null == leDevices || leDevices.isEmpty()) return;
				
				for (WsnCameraBean bean : leDevices) {
					// Only cameras that have a password are stopped, which mirrors the start
					// condition.
					if(!StringUtils.isEmpty(bean.getPassword())){
						Thread.sleep(100);
						int stopResult = NativeCaller.StopPPPP(bean.getCameraId());
						Log.i("ip", "stopResult:"+stopResult);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 重启NativeCaller
	 */
	private void restartCameraPPPP() {
		try {
			FragmentActivity activity = getActivity();
			if (activity == null || activity.isFinishing()) 
				return;
			if (layoutMain != null && camAdapter != null) {
				List<WsnCameraBean> leDevices = camAdapter.getLeDevices();
				List<WsnCameraBean> startleDevices = new ArrayList<WsnCameraBean>();
				if (leDevices.isEmpty()) return;
				for (WsnCameraBean item : leDevices) {
					// Only cameras that have a password and a type other than 2 or 5 are stopped
					// and then started again. For example, [A type 2, B type 1, C type 5] restarts
					// only B.
					if (!StringUtils.isEmpty(item.getPassword()) && item.getCameraType() != 2 && item.getCameraType() != 5) {
						startleDevices.add(item);
						Thread.sleep(100);
						if (activity == null || activity.isFinishing()) 
							break;
						
						int result = NativeCaller.StopPPPP(item.getCameraId());
						Log.i("ip", "stopResult:" + result);
					}
				}
				
				// The activity is checked again between the stop pass and the start pass, and
				// before each start, so a closing screen ends the restart early.
				if (activity == null || activity.isFinishing()) 
					return;
				Thread.sleep(100);
				for (WsnCameraBean bean : startleDevices) {
					if (StringUtils.isEmpty(bean.getPassword())) continue;
					Thread.sleep(100);
					if (activity == null || activity.isFinishing()) 
						return;
					
					int result = NativeCaller.StartPPPP(bean.getCameraId(),bean.getAccount(),bean.getPassword(), 1, "");
					Log.i("ip", "result:" + result);

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取拥有者用户号
	 */
	public String getUserNumber() {
		return userNumber;
	}

	/**
	 * 设置拥有者用户号
	 */
	public void setUserNumber(String userNumber) {
		this.userNumber = userNumber;
	}
	/**
	 * 更新监控状态
	 *
	 * @param view
	 * @param did        
	 */
	private void updateDeviceStatus(ViewGroup view, String did, int state) {
		try {
			if (layoutMain != null && camAdapter != null) {
				int count = view.getChildCount();
				// Searches the whole view tree below the given group, recursing into nested groups
				// and updating every GridView it finds.
				for (int i = 0; i < count; i++) {
					View childView = view.getChildAt(i);
					if (childView instanceof GridView) {
						camAdapter.updateStatus((GridView) childView, did, state);
					}else if (childView instanceof ViewGroup) {
						updateDeviceStatus((ViewGroup) childView, did, state);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 更新监控快照
	 *
	 * @param view
	 * @param did
	 * @param drawable        
	 */
	private void updateDeviceImage(ViewGroup view, String did, Drawable drawable) {
		try {
			if (layoutMain != null && camAdapter != null) {
				int count = view.getChildCount();
				// Same recursive walk as updateDeviceStatus, but it pushes a snapshot image
				// instead of a status.
				for (int i = 0; i < count; i++) {
					View childView = view.getChildAt(i);
					if (childView instanceof GridView) {
						camAdapter.updateImage((GridView) childView, did, drawable);
					}else if (childView instanceof ViewGroup) {
						updateDeviceImage((ViewGroup) childView, did, drawable);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public Toastor getToastor() {
		// Created lazily from the current activity on first use.
		if (toastor == null) {
			toastor = new Toastor(getActivity());
		}
		return toastor;
	}
	@Override
	public void onReload() {
		// The reload listener registered in onCreateView triggers the same merge-and-restart load
		// as the menu refresh.
		refreshLoadcamera(true);
	}
}

/*
 * Drives an embedded live camera view inside a host Activity: it connects to the chosen camera
 * through NativeCaller and draws its frames into an ImageView. Callers pick a camera with
 * showCamImage or startCamImage. These register this object with BridgeService, run
 * NativeCaller.Init, then start the connection on a worker thread after a 200 ms delay.
 * BridgeService calls back with status changes, frames and snapshots, which are posted to two
 * Handlers so views change on the thread that built this object. lastCamera is the state every
 * path checks, and the saved OPEN_CAMERA flag records whether the view should connect
 * automatically.
 */
package com.privovel.wsn.smarthome.camera;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.privovel.app.PrivovelApp;
import com.privovel.app.R;
import com.privovel.app.util.BitmapUtil;
import com.privovel.wsn.smarthome.app.SmartHomeApp;
import com.privovel.wsn.smarthome.bean.CameraDeviceBean;
import com.privovel.wsn.smarthome.dialog.PromptMessageDialog;
import com.privovel.wsn.smarthome.helper.BaseLogCameraHelper;
import com.privovel.wsn.smarthome.listener.ILogCameraListener;
import com.privovel.wsn.smarthome.listener.MessageHelper;
import com.privovel.wsn.smarthome.net.http.NetworkHelper;
import com.privovel.wsn.smarthome.obj.BaseLogCameraCommand;
import com.privovel.wsn.smarthome.util.Constants;
import com.privovel.wsn.smarthome.util.StringUtils;
import com.velribex.activity.PlayActivity;
import com.velribex.activity.PlayBaseActivity;
import com.velribex.bean.SystemValue;
import com.velribex.service.BridgeService;
import com.velribex.util.FileUtil;
import com.zxfe.smarthome.common.Toastor;

import java.io.IOException;
import java.nio.ByteBuffer;

import vstc2.nativecaller.NativeCaller;

/**
 * 
 * <ul>
 * <li>实现摄像机播放效果</li>
 * </ul>
 */
public class BaseCameraPlay implements View.OnClickListener, ILogCameraListener, BridgeService.IpcamClientInterface, BridgeService.PlayInterface {
	
	/**
	 * Bundle key for the status parameter, written by BSMsgNotifyData and read by PPPPMsgHandler.
	 */
	private final static String STR_MSG_PARAM = "msgparam";
	
	/**
	 * Bundle key for the camera id that travels with each status message, so the handler can
	 * ignore other cameras.
	 */
	private final static String CAMERA_DID = "did";
	
	/**
	 * Width of the last accepted frame, set by callBaceVideoData.
	 */
	public int nVideoWidths = 0;
	
	public int nVideoHeights = 0;
	
	/**
	 * Latest frame buffer from callBaceVideoData; drawing reads the buffer carried in the message
	 * instead.
	 */
	private byte[] videodata = null;
	
	private int videoDataLen = 0;

	/**
	 * Last decoded frame; videoDataHandler recycles the one it replaces once the view no longer
	 * shows it.
	 */
	private Bitmap cameraBitmap;
	
	private ImageView homeCameraImage;
	
	private ImageView loadAnimImage;
	
	private View loadCameraLy;
	
	private TextView loadingStatusText;
	
	/**
	 * Camera currently selected, or null when none is set; click handlers and callbacks all check
	 * it first.
	 */
	private CameraDeviceBean lastCamera;
	
	/**
	 * Taken lazily from loadAnimImage the first time loading is shown, so that view's drawable
	 * must be an AnimationDrawable or the cast fails.
	 */
	private AnimationDrawable animationDrawable;
	
	private Button showOrHideCamera;
	
	protected View cameraRootLayout;
	
	private ImageView startOrStopCameraImage;
	
	private Activity activity;
	
	private Button cameraOnlineCountBt;//已连接在线数
	
	private Button cameraFullScreenBt;//全屏浏览按钮
	
	private Toastor toastor;
	
	/**
	 * Set by StartCameraPPPP and cleared by StopCameraPPPP after it logs the disconnect, so a stop
	 * logs only after a start was attempted.
	 */
	private boolean saveCamecaLog=false;//是否保存登录摄像机状态日志
	
	
	/**
	 * Frames that arrive within 125 ms of the last accepted one are dropped, which caps drawing at
	 * about 1000 / 125 = 8 frames per second.
	 */
	private long lastTimeMillis;//记录上一次处理视频帧的时间.用来限制帧率	
	
	@SuppressLint("HandlerLeak")
	private Handler PPPPMsgHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				// Late messages are dropped once the activity is finishing or no camera is
				// selected.
				if (activity.isFinishing()||lastCamera==null) {
					return;
				}
				Bundle bd = msg.getData();
				int msgType = msg.what;
				int msgParam = bd.getInt(STR_MSG_PARAM);
				String did = bd.getString(CAMERA_DID);
				switch (msgType) {
				case 0:
					// Status for a camera other than the current one is ignored, for example a
					// late status after switching cameras.
					if(lastCamera!=null&&did.equals(lastCamera.getCameraId())){
						lastCamera.setCameraType(msgParam);
						showCameraStatus(msgParam);
						// Status 2, which getCameraStatus maps to the online text, starts the live
						// stream and marks the camera connected, so showCameraStatus later treats
						// other statuses as a lost connection.
						if (msgParam == 2) {
							NativeCaller.StartPPPPLivestream(did, 10, 1);
							lastCamera.setCameraconnect(true);
							closeCameraLoadingAnim();
						} else if (msgParam == 5||msgParam==3||msgParam==6||msgParam==8) {
							NativeCaller.StopPPPP(did);
							PrivovelApp.getInstance().saveBooleanToSetting(Constants.OPEN_CAMERA, false);
							closeCameraLoadingAnim();
							startOrStopCameraImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.start_camera));
							startOrStopCameraImage.setVisibility(View.VISIBLE);
							startOrStopCameraImage.setTag(false);
							getToastor().showLongToast(getCameraStatus(msgParam));
						}else if(msgParam == 4||msgParam ==7)
						{
							 // For 4 or 7 on a connected camera, showCameraStatus has already
							 // called closeCamImage, so this re-registers the listeners and
							 // connects again.
							 reStartCamera();
						}
					}
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * The host's layout must already be set, because initView looks up every view by id and wires
	 * click listeners on them immediately.
	 */
	public BaseCameraPlay(Activity baseActivity){
		this.activity=baseActivity;		
		initView();
		MessageHelper.addLogCameraListener(this);
	}
	/**
	 * 
	 * <ul>
	 * <li>如果CameraPlay被销毁，首先必须要调用此方法，取消监听器，保证内存</li>
	 * </ul>
	 */
	public void removeLogCameraListener(){
		// Undoes the registration made in the constructor; otherwise MessageHelper keeps calling
		// handleLogCamera on this object.
		MessageHelper.removeLogCameraListener(this);
	}
	
	
	/**
	 * 
	 * <ul>
	 * <li>初始化控件</li>
	 * </ul>
	 */
	private void initView() {
		// Wires the show/hide button, start/stop image, full-screen button and camera image to
		// onClick.
		showOrHideCamera = (Button) activity.findViewById(R.id.bt_show_or_hide);
		cameraRootLayout = activity.findViewById(R.id.ly_camera_root);
		showOrHideCamera.setOnClickListener(this);
		loadCameraLy = activity.findViewById(R.id.camera_loading_ly);
		loadAnimImage = (ImageView) activity.findViewById(R.id.load_anim_image);
		loadingStatusText = (TextView) activity.findViewById(R.id.loading_status_text);
		homeCameraImage = (ImageView) activity.findViewById(R.id.home_camera_image);
		startOrStopCameraImage = (ImageView) activity.findViewById(R.id.start_or_stop_camera_image);
		cameraOnlineCountBt=(Button) activity.findViewById(R.id.bt_camera_online_count);
		cameraFullScreenBt=(Button) activity.findViewById(R.id.bt_camera_full_screen);
		startOrStopCameraImage.setOnClickListener(this);
		cameraFullScreenBt.setOnClickListener(this);
		homeCameraImage.setOnClickListener(this);
	}
	
	/**
	 * 
	 * <ul>
	 * <li>显示默认的缓存图片</li>
	 * </ul>
	 *
	 */
	private void showDefaultCacheImage(){
		try {
			if (lastCamera!=null) {
				// The cached image is named after the camera id, for example "abc.jpg", and is
				// written by BSSnapshotNotify.
				Bitmap loacalBitmap = FileUtil.getLoacalBitmap(lastCamera.getCameraId()+".jpg");
				if (loacalBitmap!=null) {
					homeCameraImage.setImageDrawable(new BitmapDrawable(activity.getResources(), loacalBitmap));
				}else{
					homeCameraImage.setImageDrawable(null);
				}
			}else{
				homeCameraImage.setImageDrawable(null);
				// With no camera, the loading layout is hidden as well as the image being cleared.
				closeCameraLoadingAnim();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 
	 * <ul>
	 * <li>关闭当前摄像机的视频图像</li>
	 * </ul>
	 *
	 */
	public void closeCamImage(){
		// Callbacks are removed first so frames and status that arrive during shutdown are not
		// delivered here.
		removeCameraListen();
		if(lastCamera!=null){
			// The stop runs on a new thread, while the camera is marked disconnected at once, so a
			// following showCamImage for the same camera reconnects.
			StopPPPPThread  stopPPPPThread=new StopPPPPThread(lastCamera.getCameraId(), lastCamera.getCameraName());
			new Thread(stopPPPPThread).start();
			lastCamera.setCameraconnect(false);
		}
	}

	/**
	 * 
	 * <ul>
	 * <li>关闭摄像机P2P连接</li>
	 * </ul>
	 * @param cameraId 摄像机Id
	 * @param cameraName 摄像机名称
	 *
	 */
	private void StopCameraPPPP(String cameraId,String cameraName) {

		try {
			if (cameraId != null) {
				// Nothing is stopped unless the service is bound.
				if(PrivovelApp.getInstance().isBind()){
					// Logs state 0, the counterpart of the 1 that clientInitNativeCaller logs when
					// it connects; clearing the flag prevents a second log.
					if (lastCamera!=null&&saveCamecaLog) {
						BaseLogCameraHelper.saveLogCamera(activity,cameraId,cameraName,0);
						saveCamecaLog=false;
					}
					// The live stream is stopped before the connection it runs over.
					NativeCaller.StopPPPPLivestream(cameraId);
					NativeCaller.StopPPPP(cameraId);
                }
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 
	 * <ul>
	 * <li>显示是否继续打开摄像机监控画面</li>
	 * </ul>
	 *
	 */
	private void showOpenCameraDialog() {
		// The button that continues calls startCamImage; the other has no listener.
		new PromptMessageDialog.Builder(activity).setTitle("网络提示")
				.setMessage("当前网络非WiFi状态，会消耗大量数据流量，是否继续监控？")
				.setPositiveButton("停止监控", null)
				.setNegativeButton("继续监控",new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,	int which) {
								startCamImage();
							}
						}).create().show();
	}

	/**
	 * 
	 * <ul>
	 * <li>显示摄像机连接状态，已连接的摄像机出现异常状态时关闭视频</li>
	 * </ul>
	 */
	private void showCameraStatus(int msgParam) {
		// The status line reads "【name】" plus the status text, for example the camera name
		// followed by the connecting text for status 0.
		if(loadingStatusText!=null&&lastCamera!=null){
			String cameraTitle = lastCamera.getCameraName();
			String status = getCameraStatus(msgParam);
			loadingStatusText.setText("【" + cameraTitle + "】" + status);
			//如果相机已连接需要在强制关闭摄像机
			if(lastCamera.isCameraconnect()&&
					(msgParam!=2&&
					msgParam!=11&&
					msgParam!=11&&
					msgParam!=12)){
				// Statuses 0 and 1 just show the loading animation again. Anything else, for
				// example 4, closes the video and shows the start button.
				if (msgParam==1
						||msgParam==0) {
					startOrStopCameraImage.setVisibility(Button.GONE);
					loadCameraLy.setVisibility(View.VISIBLE);
					if (animationDrawable==null) {
						animationDrawable=(AnimationDrawable) loadAnimImage.getDrawable();
					}
					if (!animationDrawable.isRunning()) {
						animationDrawable.start();
					}
				}else{
				  closeCamImage();
			      getToastor().showLongToast("摄像机机视频流通信连接失败，请检查网络是否通畅");
			      closeCameraLoadingAnim();
			      startOrStopCameraImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.start_camera));
			      startOrStopCameraImage.setVisibility(View.VISIBLE);
				}					
			}
		}
	}

	/**
	 * 
	 *<ul>
	 *<li>当连接摄像机失败时，点击此图标重新连接摄像机</li>
	 *</ul>
	 *
	 */
	public void startCamImage(){
		// Hides the start button and tags it true before connecting.
		if(startOrStopCameraImage!=null){
			startOrStopCameraImage.setVisibility(ImageView.GONE);
			startOrStopCameraImage.setTag(true);
		}	
		// A connected camera is left alone. With no camera, reStartCamera still registers the
		// listeners but does not connect.
		if(lastCamera==null||!lastCamera.isCameraconnect()){
		   reStartCamera();
		}
	}
	
	/**
	 * 
	 * <ul>
	 * <li>显示摄像机的视频画面</li>
	 * </ul>
	 * @param tempCamera
	 *
	 */
	public void showCamImage(CameraDeviceBean tempCamera) {
		try {
	     // When OPEN_CAMERA is false, the camera is only remembered and its cached image shown; no
	     // connection is made.
	     boolean openCamera = PrivovelApp.getInstance().getBooleanFromSetting(Constants.OPEN_CAMERA, false);
			if(openCamera){
				final Message msg = new Message();
				// Message 100 makes videoDataHandler show the loading layout and the cached image
				// of whatever lastCamera is when it runs.
				msg.what = 100;
				if (tempCamera != null) {
					if (lastCamera!=null) {
						// Same camera selected again: reconnect only if it is not connected, then
						// return without reloading the cached image.
						if(lastCamera.getCameraId().equals(tempCamera.getCameraId())){
							if(!lastCamera.isCameraconnect()){
								clientInitNativeCaller();
							}						
							return;
						}else{
							// Switching cameras: the old camera is stopped by its captured id,
							// lastCamera is replaced, and the calling thread pauses 200 ms before
							// the new connection starts.
							StopPPPPThread  stopPPPPThread=new StopPPPPThread(lastCamera.getCameraId(), lastCamera.getCameraName());
							new Thread(stopPPPPThread).start();
							lastCamera=tempCamera;
							videoDataHandler.sendMessage(msg);	
							try {
							  Thread.sleep(200);
							} catch (Exception e) {
							  e.printStackTrace();
							}
							clientInitNativeCaller();
						}
					}else{
						videoDataHandler.sendMessage(msg);
						lastCamera = tempCamera;
						clientInitNativeCaller();
					}					
				} else {
					// Clearing the selection stops the old camera. Message 100 then finds
					// lastCamera null, so the image and loading layout are hidden.
					if (lastCamera!=null) {
						StopPPPPThread  stopPPPPThread=new StopPPPPThread(lastCamera.getCameraId(), lastCamera.getCameraName());	
						new Thread(stopPPPPThread).start();
					}
					lastCamera = null;
					videoDataHandler.sendMessage(msg);
				}
			}else{
				lastCamera = tempCamera;
			}
		  // Reached by every branch except the same-camera return above.
		  showDefaultCacheImage();
		} catch (Exception e) {
		  e.printStackTrace();
		}
	}
	
	/**
	 * 
	 * <ul>
	 * <li>重新启动摄像机连接</li>
	 * </ul>
	 *
	 */
	public void reStartCamera() {
		try {	
			// Re-registers this object with BridgeService, starting the service first if needed,
			// before connecting.
			initCameraListen();      
			if(lastCamera!=null){
			   clientInitNativeCaller();
			}		   
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 
	 * <ul>
	 * <li>客户端初始化PPPP，0.2秒后启动连接</li>
	 * </ul>
	 *
	 */
	public void clientInitNativeCaller() {
		if (loadCameraLy!=null) {
			// Everything here needs a bound service; otherwise the call does nothing.
			if(PrivovelApp.getInstance().isBind()){
				showCameraLoadingAnim();
				NativeCaller.Init();
				if(lastCamera!=null){
					// Logs state 1 for the camera, and shows its cached image as a placeholder
					// until frames arrive.
					BaseLogCameraHelper.saveLogCamera(activity,lastCamera.getCameraId(),lastCamera.getCameraName(),1);
					Bitmap loacalBitmap = FileUtil.getLoacalBitmap(lastCamera.getCameraId()+".jpg");
					if (loacalBitmap!=null) {
					  homeCameraImage.setImageDrawable(new BitmapDrawable(activity.getResources(), loacalBitmap));
					}
				}				        
				// StartCameraPPPP reads lastCamera only after the 200 ms delay, so a camera chosen
				// during that delay is the one connected.
				StartPPPPThread startPPPPThread=new StartPPPPThread(200); 
				new Thread(startPPPPThread).start();
			}
		}
	}

	/**
	 * 
	 * <ul>
	 * <li>开启摄像机的连接</li>
	 * </ul>
	 * 
	 */
	private void StartCameraPPPP() {
		try {
			// Rechecked here because this runs on the delayed worker thread, after the state may
			// have changed.
			if (!activity.isFinishing()&&lastCamera!=null) {
				if(PrivovelApp.getInstance().isBind()){
					// This marks that a start was attempted, so StopCameraPPPP will also log the
					// disconnect. StopCameraPPPP clears it once the disconnect is logged.
					saveCamecaLog=true;
					// The connection result is only logged; success shows up later as a status
					// callback.
					int result = NativeCaller.StartPPPP(lastCamera.getCameraId(),lastCamera.getAccount(),lastCamera.getPassword(),1,"");
					Log.i("ip", "result:" + result);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 
	 *<ul>
	 *<li>启动摄像机服务</li>
	 *</ul>
	 *
	 */
	public void startCameraServerice(){
		
		// Starting the service does not bind it at once, which is why initCameraListen waits and
		// checks again.
		if (!PrivovelApp.getInstance().isBind()) {
			PrivovelApp.getInstance().startForegroundService();
		}
	}
	
	
	/**
	 * 
	 * <ul>
	 * <li>切换摄像机时，需要重新注册服务的监听器</li>
	 * </ul>
	 *
	 */
	private void initCameraListen() {
		// Waits 200 ms once. If the service is still unbound, no listeners are set and the
		// following clientInitNativeCaller does nothing.
		if (!PrivovelApp.getInstance().isBind()) {
			startCameraServerice();
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		if(PrivovelApp.getInstance().isBind()){
			BridgeService.setIpcamClientInterface(this);
			BridgeService.setPlayInterface(this);
		}
	}

	/*
	 * (non Javadoc) Title: showCameraLoadingAnim
	 * <p>
	 * Description:显示摄像机数据的加载动画
	 * </p>
	 */
	private void showCameraLoadingAnim() {
		
		// Registers again each time loading is shown, covering calls that did not go through
		// initCameraListen.
		if (PrivovelApp.getInstance().isBind()) {
			BridgeService.setIpcamClientInterface(this);
			BridgeService.setPlayInterface(this);
		}
		startOrStopCameraImage.setVisibility(ImageView.GONE);
		loadCameraLy.setVisibility(View.VISIBLE);
		// Saving OPEN_CAMERA true makes a later showCamImage connect automatically.
		PrivovelApp.getInstance().saveBooleanToSetting(Constants.OPEN_CAMERA, true);
		if (animationDrawable==null) {
			animationDrawable=(AnimationDrawable) loadAnimImage.getDrawable();
		}
		if (!animationDrawable.isRunning()) {
			animationDrawable.start();
		}
		// Needs lastCamera to be non-null. Refreshes the status text from the last status stored
		// on the camera.
		showCameraStatus(lastCamera.getCameraType());
	}

	/**
	 * 
	 * <ul>
	 * <li>关闭摄像机加载动画</li>
	 * </ul>
	 *
	 */
	private void closeCameraLoadingAnim() {
		if (animationDrawable!=null&&animationDrawable.isRunning()) {
			animationDrawable.stop();
		}
		loadCameraLy.setVisibility(View.GONE);
	}

	/*
	 * (non Javadoc) Title: removeCameraListen
	 * <p>
	 * Description:关闭摄像机时，需要把监听器取消
	 * </p>
	 */
	private void removeCameraListen() {
		if(PrivovelApp.getInstance().isBind()){
			BridgeService.removeIpcamClientInterface();
			BridgeService.removePlayInterface();
		}
	}
	
	/**
	 * 
	 * <ul>
	 * <li>startOrStopCameraImage 点击事件处理</li>
	 * </ul>
	 *
	 */
	private  void startOrStopCameraImageHandle(){
		// With no camera, the click only keeps the start button visible and shows a toast.
		if(lastCamera==null){
			startOrStopCameraImage.setVisibility(View.VISIBLE);
			getToastor().showSingletonLongToast("您还未设置摄像头哦！");
		}else{
			// A network status of 2 connects at once; any other value asks in the prompt dialog
			// first.
			if(NetworkHelper.getInstance().NetworkConnectStatus(PrivovelApp.getInstance())==2){
				startCamImage();
			}else{
				showOpenCameraDialog();
			}
		}
	}
	
	/**
	 * 
	 *<ul>
	 *<li>根据返回的摄像机状态返回状态文字</li>
	 *</ul>
	 *@param status
	 *
	 */
	private String  getCameraStatus(int status){
		// Maps a status code to a string resource; codes without a case, for example 9, get the
		// unknown text.
		int cameraStatus;
		switch (status) {
		case 0:
			cameraStatus = R.string.pppp_status_connecting;
			break;
		case 1:
			cameraStatus = R.string.pppp_status_initialing;
			break;
		case 2:
			cameraStatus = R.string.pppp_status_online;
			break;
		case 3:
			cameraStatus = R.string.pppp_status_connect_failed;
			break;
		case 4:
			cameraStatus = R.string.pppp_status_disconnect;
			break;
		case 5:
			cameraStatus = R.string.pppp_status_invalid_id;
			break;
		case 6:
			cameraStatus = R.string.device_not_on_line;
			break;
		case 7:
			cameraStatus = R.string.pppp_status_connect_timeout;
			break;
		case 8:
			cameraStatus = R.string.pppp_status_pwd_error;
			break;
		default:
			cameraStatus = R.string.pppp_status_unknown;
			break;
		}
		return activity.getResources().getString(cameraStatus);
	}
	

	/**
	 * 
	 *<ul>
	 *<li>切换摄像机控制区域显示情况</li>
	 *</ul>
	 */
	private void homeCameraImageHandle(){
		// A visible start button means the video is already stopped, so only the flag is cleared;
		// otherwise the video is stopped first.
		if (lastCamera==null) {
			startOrStopCameraImage.setVisibility(View.VISIBLE);
			getToastor().showSingletonLongToast("您还未设置摄像头哦！");
		}else{
			if (startOrStopCameraImage.getVisibility() == View.VISIBLE) {
				PrivovelApp.getInstance().saveBooleanToSetting(Constants.OPEN_CAMERA, false);
		    } else {
				closeCamImage();
				closeCameraLoadingAnim();
				startOrStopCameraImage.setVisibility(View.VISIBLE);
				PrivovelApp.getInstance().saveBooleanToSetting(Constants.OPEN_CAMERA, false);
		    }
		}
	}
	
	/**
	 * 
	 *<ul>
	 *<li>摄像机视频图像切换到全屏显示</li>
	 *</ul>
	 *
	 */
	private  void cameraFullScreenHandle(){
		// Copies the camera's id, name, password and account into SystemValue's static fields,
		// then requests system parameters on a background thread.
		if(lastCamera!=null&&!StringUtils.isEmpty(lastCamera.getCameraId())){
			SystemValue.deviceId=lastCamera.getCameraId();
			SystemValue.deviceName=lastCamera.getCameraName();
			SystemValue.devicePass=lastCamera.getPassword();
			SystemValue.account=lastCamera.getAccount();
			new Thread(){
				public void run() {
					NativeCaller.PPPPGetSystemParams(lastCamera.getCameraId(),
							4);
				};
			}.start();
			String username = SmartHomeApp.getIntanceHelper().getUsername();
			String creator = SmartHomeApp.getIntanceHelper().getCreator();
			// PlayActivity opens only when username and creator are both non-empty and equal;
			// every other case opens PlayBaseActivity.
			if(StringUtils.isEmpty(username)||StringUtils.isEmpty(creator)||!creator.equals(username)){
				Intent intent = new Intent(activity, PlayBaseActivity.class);
				intent.putExtra("cameraDeviceBean",lastCamera);
				activity.startActivity(intent);
			}else{
				Intent intent = new Intent(activity, PlayActivity.class);
				intent.putExtra("cameraDeviceBean",lastCamera);
				activity.startActivity(intent);
			}
		}else{
			getToastor().showSingletonLongToast("还未设置摄像头哦！");
		}
	}
	
	/**
	 * Created on first use and reused afterwards.
	 */
	public Toastor getToastor() {
		if (toastor == null) {
			toastor = new Toastor(activity);
		}
		return toastor;
	}

	@Override
	public void callBackCameraParamNotify(String did, int resolution,int brightness, int contrast, int hue, int saturation, int flip) {
		
	}
	
	@Override
	public void callBaceVideoData(String did, byte[] videobuf,
			int h264Data, int len, int width, int height, int originFrameLen) {
		try { 
			// Example: last accepted at 1000 ms, a frame at 1100 is dropped (100 ≤ 125) and one at
			// 1126 is accepted. The timestamp moves before the camera check, so a frame from
			// another camera also restarts the window.
			long currentTimeMillis = System.currentTimeMillis();						
			if (currentTimeMillis-lastTimeMillis<=125) {//小于125毫秒内更新不执行
				System.out.println("小于125毫秒内将不处理");
			}else{
				lastTimeMillis=currentTimeMillis;
				if (activity.isFinishing()||lastCamera==null) {
					return;
				}
				// Frames for any camera but the selected one are ignored.
				if(did.equals(lastCamera.getCameraId())){
					Message msg = new Message();
					// The frame's data and size also travel with the message, so videoDataHandler
					// draws the frame that sent it.
					msg.obj = videobuf;
					videodata = videobuf;
					videoDataLen = len;
					nVideoWidths = width;
					nVideoHeights = height;
					// When h264Data is 1, the frame is raw data that needs a conversion using
					// width and height, and frames with a non-positive size are dropped. Otherwise
					// the buffer is decoded as an image of len bytes.
					if (h264Data == 1) {
						if (width > 0 && height > 0) {
							Log.i("info", "h264Data....");
							msg.arg1 = width;
							msg.arg2 = height;
							msg.what = 1;					
						} else {
							return;
						}
					} else {
						Log.i("info", "MJPEG....");
						msg.arg1 = len;
						msg.what = 2;
					}		
						videoDataHandler.sendMessage(msg);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@SuppressLint("HandlerLeak")
	private Handler videoDataHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				// Every message, including 100, recycles the bitmap from the previous frame once
				// the view no longer shows it.
				Bitmap previousBitmap = cameraBitmap;
				switch (msg.what) {
				case 100:
					loadCameraLy.setVisibility(View.VISIBLE);
					showDefaultCacheImage();
					break;
				case 1:
					// Two bytes per RGB_565 pixel, so 640 by 480 needs 614400 bytes. The scaled
					// copy is shown, while cameraBitmap keeps the unscaled one.
					byte[] rgbbuf = new byte[msg.arg1* msg.arg2 * 2];
					NativeCaller.YUV4202RGB565((byte[]) msg.obj, rgbbuf,msg.arg1, msg.arg2);
					ByteBuffer buf = ByteBuffer.wrap(rgbbuf);
					cameraBitmap = Bitmap.createBitmap(msg.arg1,msg.arg2, Bitmap.Config.RGB_565);
					cameraBitmap.copyPixelsFromBuffer(buf);
					buf.position(0);
					Bitmap tempCameraBitmap=BitmapUtil.zoomImg(cameraBitmap,homeCameraImage.getWidth(),
							homeCameraImage.getHeight());
					if (tempCameraBitmap!=null) {
						homeCameraImage.setImageBitmap(tempCameraBitmap);
					}
					
					break;
				case 2:
					// A failed decode leaves cameraBitmap null and the view keeps its previous
					// image.
					cameraBitmap = BitmapFactory.decodeByteArray((byte[]) msg.obj, 0, msg.arg1);
					if (cameraBitmap != null) {
						homeCameraImage.setImageBitmap(cameraBitmap);
					}
					break;
				}
				Drawable shown = homeCameraImage.getDrawable();
				// For example, after a failed decode the old bitmap is still on screen, so it is
				// kept rather than recycled.
				if (previousBitmap != null && previousBitmap != cameraBitmap
						&& !(shown instanceof BitmapDrawable && ((BitmapDrawable) shown).getBitmap() == previousBitmap)) {
					previousBitmap.recycle();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	@Override
	public void callBackMessageNotify(String did, int msgType, int param) {
	}
	
	@Override
	public void callBackAudioData(byte[] pcm, int len) {
	}
	
	@Override
	public void callBackH264Data(byte[] h264, int type, int size) {
	}

	@Override
	public void BSMsgNotifyData(String did, int type, int param) {
		// Every message type is forwarded; PPPPMsgHandler decides which ones matter.
		if (!activity.isFinishing()) {
			Log.d("ip", "type:" + type + " param:" + param);
			Bundle bd = new Bundle();
			Message msg = PPPPMsgHandler.obtainMessage();
			msg.what = type;
			bd.putInt(STR_MSG_PARAM, param);
			bd.putString(CAMERA_DID, did);
			msg.setData(bd);
			PPPPMsgHandler.sendMessage(msg);
			if (type == 0) {
				System.out.print("PPPP_MSG_TYPE_PPPP_STATUS:" + type);
			}
		}
	}
	
	@Override
	public void BSSnapshotNotify(String did, byte[] bImage, int len) {
		// A snapshot of the current camera is decoded on the UI thread, saved as the cached
		// "<id>.jpg" that showDefaultCacheImage loads, and then shown.
		if(lastCamera!=null&&lastCamera.getCameraId().equals(did)){
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Bitmap bitmap = BitmapFactory.decodeByteArray(bImage, 0,len);
					if (bitmap!=null) {
						BitmapDrawable drawable = new BitmapDrawable(activity.getResources(), bitmap);
						if (drawable!=null) {
							try {
								FileUtil.drawableTofile(drawable, did+".jpg");
							} catch (IOException e) {
								e.printStackTrace();
							}
							if(loadCameraLy!=null){
						    	homeCameraImage.setImageDrawable(drawable);
							}							
						}
					}
				}
			});
		}	
	}

	
	@Override
	public void callBackUserParams(String did, String user1, String pwd1,
			String user2, String pwd2, String user3, String pwd3) {

	}

	@Override
	public void CameraStatus(String did, int status) {

	}

	@Override
	public void handleLogCamera(BaseLogCameraCommand baseLogCameraCommand) {
		// Only successful results for the current camera update its stored connection count and
		// the count button.
		if (lastCamera!=null&&baseLogCameraCommand!=null&&baseLogCameraCommand.isResult()) {
			String cameraId = baseLogCameraCommand.getCameraId();
			String currentCameraId = lastCamera.getCameraId();
			if (!StringUtils.isEmpty(cameraId)&&!StringUtils.isEmpty(currentCameraId)&&cameraId.equals(currentCameraId)) {
				lastCamera.setCount(baseLogCameraCommand.getCount());
				cameraOnlineCountBt.setText("连接数："+lastCamera.getCount());
			}
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_show_or_hide:
			if (cameraRootLayout.getVisibility() == View.VISIBLE) {
				//隐藏摄像机视图
				cameraRootLayout.setVisibility(View.GONE);
				//改变按钮状态
				Drawable show = activity.getResources().getDrawable(R.drawable.camera_show);  
				// setCompoundDrawables draws using the drawable's bounds, so they are set to its
				// intrinsic size first.
				show.setBounds(0, 0, show.getIntrinsicWidth(), show.getIntrinsicHeight());
				showOrHideCamera.setCompoundDrawables(null, null, show, null);
			} else {
				//显示摄像机视图
				cameraRootLayout.setVisibility(View.VISIBLE);
				//改变按钮状态
				Drawable hide = activity.getResources().getDrawable(R.drawable.camera_hide);  
				hide.setBounds(0, 0, hide.getIntrinsicWidth(), hide.getIntrinsicHeight());
				showOrHideCamera.setCompoundDrawables(null, null, hide, null);
			}
			break;
		case R.id.start_or_stop_camera_image:
			startOrStopCameraImageHandle();
			break;
		case R.id.home_camera_image:
			homeCameraImageHandle();
			break;
		case R.id.bt_camera_full_screen:
			cameraFullScreenHandle();
			break;
		}
	}
	
	/**
	 * Returns the selected camera, or null when none is set.
	 */
	public CameraDeviceBean getLastCamera() {
		return lastCamera;
	}

	
	@Override
	public void CallBack_PTZParams(String did, int st_led_mod,
			int st_ptz_center_onstart, int st_ptz_run_times,
			int st_ptz_patrol_rate, int st_ptz_patrol_up_rate,
			int st_ptz_patrol_down_rate, int st_ptz_patrol_left_rate,
			int st_ptz_patrol_right_rate, int st_ptz_disable_preset) {
		
	}
	
	
	/**
	 * 
	 * <ul>
	 * <li>发送关闭摄像机，通信连接</li>
	 * </ul>
	 *
	 */
	class StopPPPPThread implements Runnable{
		
		/**
		 * The id and name are captured when the task is created, so it stops that camera even if
		 * lastCamera changes before it runs.
		 */
		private String cameraId;
		
		private String cameraName;
		
		public StopPPPPThread(String cameraId,String cameraName){
			this.cameraId=cameraId;
			this.cameraName=cameraName;
		}
		
		@Override
		public void run() {
			try {
				StopCameraPPPP(cameraId,cameraName);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}		
	}
	 
	
	/**
	 * Waits delayTime milliseconds, then starts a connection for whatever lastCamera is at that
	 * moment.
	 */
	class StartPPPPThread implements Runnable{
		
		private long delayTime;
		
		public StartPPPPThread(long delayTime){
			this.delayTime=delayTime;
		}
		
		@Override
		public void run() {
			try {
				Thread.sleep(delayTime);  
				StartCameraPPPP();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}		
	}
	
}

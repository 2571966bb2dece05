/*
 * Shows up to four cameras at once in a 2×2 grid and lets the user open one of them full screen by
 * tapping its pane. The camera list from CameraApp fixes each camera's pane index, recorded in
 * cPositionMaps and used by every callback to find its pane: 0 top right, 1 bottom right, 2 top
 * left, 3 bottom left. BridgeService delivers connection status, system parameters and video
 * frames through the interface methods here. These post Messages to Handlers that update progress
 * bars, start streams and decode JPEG frames, while raw frames go straight to each pane's
 * MyRender. onCreate must build the position map and views before the layout and status updates
 * that read them.
 */
package com.velribex.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceHolder.Callback;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.privovel.app.PrivovelApp;
import com.privovel.app.R;
import com.privovel.wsn.smarthome.ui.BaseActivity;
import com.velribex.app.CameraApp;
import com.velribex.bean.WsnCameraBean;
import com.velribex.dao.ConstantDividerDao;
import com.velribex.service.BridgeService;
import com.velribex.util.MyRender;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import vstc2.nativecaller.NativeCaller;

/** 以4分屏的方式显示摄像头界面 */
public class PlayFourMyActivity2 extends BaseActivity implements
		OnGestureListener, BridgeService.PlayInterface,
		BridgeService.MorePictureInterface, ConstantDividerDao {

	private SurfaceHolder playHolderBr = null;
	/**
	 * Each pane has its own SurfaceCallback; surfaceChanged tells them apart by comparing the
	 * holder it receives against the four playHolder fields.
	 */
	private PlayFourMyActivity2.SurfaceCallback videoCallbackBr = new PlayFourMyActivity2.SurfaceCallback();
	private TextView tvnameTl, tvnameTr, tvnameBl, tvnameBr, tvStateTl,
			tvStateTr, tvStateBl, tvStateBr;
	private ProgressBar parTl, parTr, parBl, parBr;
	private FrameLayout topLeftFrame, topRightFrame, bottomLeftFrame,
			bottomRightFrame;
	private GestureDetector mGestureDetector;
	/**
	 * Filled in addCameraPosition; list order sets each camera's pane index, and StartCameraPPPP,
	 * goPlayActivity and the broadcast receiver all look cameras up here.
	 */
	private List<WsnCameraBean> cams;
	private SurfaceHolder playHolderTr = null;
	private PlayFourMyActivity2.SurfaceCallback videoCallbackTr = new PlayFourMyActivity2.SurfaceCallback();
	private SurfaceHolder playHolderTl = null;
	private PlayFourMyActivity2.SurfaceCallback videoCallbackTl = new PlayFourMyActivity2.SurfaceCallback();
	private SurfaceHolder playHolderBl = null;
	private PlayFourMyActivity2.SurfaceCallback videoCallbackBl = new PlayFourMyActivity2.SurfaceCallback();
	private MyBrodCast brodCast = null;
	private Context mContext;
	/**
	 * Static and reassigned by every savePackName/getPackName call, so it only ever holds the most
	 * recently opened preferences file.
	 */
	private static SharedPreferences prefer;
	private MyRender renderTr, renderBr, renderTl, renderBl;
	private GLSurfaceView videoSurfaceTl = null;
	private GLSurfaceView videoSurfaceTr = null;
	private GLSurfaceView videoSurfaceBl = null;
	private GLSurfaceView videoSurfaceBr = null;

	/**
	 * Runs on the thread that built the activity; callBackMessageNotify posts here with what =
	 * message type and a Bundle holding "msgparam" and "did".
	 */
	private Handler PPPPMsgHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			Bundle bd = msg.getData();
			int param = bd.getInt("msgparam");
			int type = msg.what;
			String did = bd.getString("did");
			switch (type) {
			case 0:

				// Every type-0 message is forwarded to statusHandler first, which shows or hides
				// the pane's progress bar based on param.
				UpdataCameraStatus(did, param);
				// On param 2 the stream can start only once the camera type is known; it is read
				// from the "prefer_packa_name" preferences under did + "_cameratype", where
				// getIsH264 stores it.
				if (param == 2) {
					String cameraType = getPackName(getApplicationContext(),
							did + "_cameratype", "-1");
					Log.e("PlayFourMyActivity", "摄像机类型cameraType:"
							+ cameraType);

					// With no stored type, SystemParamThread requests system parameters; the reply
					// reaches CallBack_CameraStatusParams, which stores the type and may start the
					// stream.
					if (!cameraType.equals("-1"))
						startPointPPPP(did);
					else
						new Thread(new SystemParamThread(did)).start();
				}
				// These status values drop the camera's connection; goPlayActivity treats the same
				// set the same way when the pane is tapped.
				if (param == 5 || param == 3 || param == 6 || param == 7
						|| param == 9) {
					Log.d("PlayFourMyActivity", "stopppp camera when camera exception"
							+ did);
					NativeCaller.StopPPPP(did);
				}
				break;
			case 1:
				// Type 1 starts the live stream straight away with the same two arguments used
				// everywhere else in this class.
				NativeCaller.StartPPPPLivestream(did, 10, 5);
				break;

			}

		}

	};

	/**
	 * arg1 carries the status and obj the camera ID, as posted by UpdataCameraStatus.
	 */
	private Handler statusHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			Log.d("PlayFourMyActivity", "statusHandler");
			int type = msg.arg1;
			String did = (String) msg.obj;
			// The position lookup unboxes the Integer from cPositionMaps, so only IDs added in
			// addCameraPosition are expected here.
			int position = cPositionMaps.get(did);
			switch (type) {
			// Status 0 shows the pane's spinner; statuses 1 and 2 leave it as is; every other
			// value hides it.
			case 0:
				displayProgressBar(did, position);
				break;

			case 1:

				break;
			case 2:

				break;
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 9:
			default:
				disableProgressBar(did, position);
				break;
			}
		};
	};

	
	/**
	 * Set in goPlayActivity to the camera handed to PlayActivity, so stopCameraStream leaves that
	 * one camera's live stream running.
	 */
	public String startDID = null;

	/**
	 * msg.what is the pane index from cPositionMaps; the callBackH264Data and callBaceVideoData
	 * methods post here to hide the pane's spinner once frames arrive.
	 */
	private Handler parHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				parTr.setVisibility(View.GONE);
				break;
			case 1:
				parBr.setVisibility(View.GONE);
				break;
			case 2:
				parTl.setVisibility(View.GONE);
				break;
			case 3:
				parBl.setVisibility(View.GONE);
				break;
			}
		}
	};

	/**
	 * Cleared while a top-right JPEG frame is being decoded and set again on both the failure and
	 * the success path; a frame arriving while it is false is skipped.
	 */
	private boolean bDisplayFinishedTr = true;
	static void setFinishedTr(PlayFourMyActivity2 p, boolean isfinish) {
		p.bDisplayFinishedTr =isfinish;
	}
	
	private boolean bDisplayFinishedBr = true;
	private boolean bDisplayFinishedTl = true;
	private boolean bDisplayFinishedBl = true;
	private Bitmap bmp1;
	static void setBmp1(PlayFourMyActivity2 p,Bitmap bmp) {
		p.bmp1 = bmp;
	}
	
	 static 	void setFinishedBr(PlayFourMyActivity2 p,boolean b)
		{
			p.bDisplayFinishedBr  =  b;
		} 
		
    private Bitmap bmp2;

	static void setBmp2(PlayFourMyActivity2 p,Bitmap bmp) {
			p.bmp2 = bmp;
		}
	
	static void setFinishedTl(PlayFourMyActivity2 p, boolean isfinish) {
		p.bDisplayFinishedTl =isfinish;
	}
	 private Bitmap bmp3;

	static void setBmp3(PlayFourMyActivity2 p,Bitmap bmp) {
			p.bmp3 = bmp;
	}
	
	static void setFinishedBl(PlayFourMyActivity2 p, boolean isfinish) {
		p.bDisplayFinishedBl =isfinish;
	}
	 private Bitmap bmp4;

		static void setBmp4(PlayFourMyActivity2 p,Bitmap bmp) {
				p.bmp4 = bmp;
		}
		
	/**
	 * arg1 is the pane index, obj the JPEG bytes and arg2 the byte count passed to
	 * decodeByteArray, as posted by displayJpegData.
	 */
	private Handler jepgDataHandler = new Handler() {
		public void handleMessage(Message msg) {
			int type = msg.arg1;
			byte[] buffer = (byte[]) msg.obj;
			int size = msg.arg2;

			switch (type) {
			case 0:
				Log.e("info","000");
				if (bDisplayFinishedTr) {
					setFinishedTr(PlayFourMyActivity2.this,false);
					Log.e("info","1111");
					setBmp1(PlayFourMyActivity2.this,BitmapFactory
							.decodeByteArray(buffer, 0, size));
					// decodeByteArray returns null for bytes it cannot decode; the flag is
					// restored before returning so later frames for this pane are still shown.
					if (bmp1 == null) {
						Log.d("info", "bmp can't be decode...");
						setFinishedTr(PlayFourMyActivity2.this,true);
						return;
					}
					Log.e("info","222");
					// The frame is scaled to half the display's width and height, one grid cell;
					// on a 1080×1920 display that is 540×960, and it replaces the GLSurfaceView
					// background.
					videoSurfaceTr.setBackgroundDrawable(new BitmapDrawable(
							Bitmap.createScaledBitmap(bmp1, getWindowManager()
									.getDefaultDisplay().getWidth() / 2,
									getWindowManager().getDefaultDisplay()
											.getHeight() / 2, true)));
					setFinishedTr(PlayFourMyActivity2.this,true);
					Log.e("info","3333");
				}
				break;

			case 1:
				if (bDisplayFinishedBr) {
					setFinishedBr(PlayFourMyActivity2.this,false);
				
					setBmp2(PlayFourMyActivity2.this,BitmapFactory
							.decodeByteArray(buffer, 0, size));
					if (bmp2 == null) {
						Log.d("info", "bmp can't be decode...");
						setFinishedBr(PlayFourMyActivity2.this,true);
						return;
					}
					videoSurfaceBr.setBackgroundDrawable(new BitmapDrawable(
							Bitmap.createScaledBitmap(bmp2, getWindowManager()
									.getDefaultDisplay().getWidth() / 2,
									getWindowManager().getDefaultDisplay()
											.getHeight() / 2, true)));
					setFinishedBr(PlayFourMyActivity2.this,true);
				}

				break;

			case 2:

				if (bDisplayFinishedTl) {
					setFinishedTl(PlayFourMyActivity2.this,false);

					setBmp3(PlayFourMyActivity2.this,BitmapFactory
							.decodeByteArray(buffer, 0, size));
					if (bmp3 == null) {
						Log.d("info", "bmp can't be decode...");
						setFinishedTl(PlayFourMyActivity2.this,true);
						return;
					}
					videoSurfaceTl.setBackgroundDrawable(new BitmapDrawable(
							Bitmap.createScaledBitmap(bmp3, getWindowManager()
									.getDefaultDisplay().getWidth() / 2,
									getWindowManager().getDefaultDisplay()
											.getHeight() / 2, true)));
					setFinishedTl(PlayFourMyActivity2.this,true);

				}
				break;
			case 3:
				if (bDisplayFinishedBl) {
					setFinishedBl(PlayFourMyActivity2.this,false);

				
					setBmp4(PlayFourMyActivity2.this,BitmapFactory
							.decodeByteArray(buffer, 0, size));
					if (bmp4 == null) {
						Log.d("info", "bmp can't be decode...");
						setFinishedBl(PlayFourMyActivity2.this,true);
						return;
					}
					videoSurfaceBl.setBackgroundDrawable(new BitmapDrawable(
							Bitmap.createScaledBitmap(bmp4, getWindowManager()
									.getDefaultDisplay().getWidth() / 2,
									getWindowManager().getDefaultDisplay()
											.getHeight() / 2, true)));
					setFinishedBl(PlayFourMyActivity2.this,true);
				}
				break;
			}

		}
	};

	/** 初始化p2p，然后延时连接摄像头 **/
	public void clientInitNativeCaller(String did) {
		// Does nothing while the application reports it is not bound.
		if (!PrivovelApp.getInstance().isBind())
			return;
		NativeCaller.Init();

		// Connecting is deferred by 200 ms on a worker thread, and StartPPPPThread checks
		// isFinishing again after the wait.
		if (!this.isFinishing())
			new Thread(new StartPPPPThread(200, did)).start();
	}

	/**
	 * Connects only cameras found in cams by ID; an unknown ID leaves result at 0 and makes no
	 * native call.
	 */
	private void StartCameraPPPP(String did) {
		try {

			if (this.isFinishing())
				return;
			if (!PrivovelApp.getInstance().isBind())
				return;
			WsnCameraBean c = null;
			int result = 0;
			for (WsnCameraBean cam : cams) {
				if (did.equals(cam.getCameraId())) {
					c = cam;
					break;
				}
			}
			if (c != null)
				result = NativeCaller.StartPPPP(c.getCameraId(),
						c.getAccount(), c.getPassword(), 1, "");
			Log.i("ip", "result:"+result);
		} catch (Exception i) {
			i.printStackTrace();
		}

	}

	/**
	 * Stops the live stream and playback before closing the connection itself; any exception is
	 * printed and not rethrown.
	 */
	private void StopCameraPPPP(String did) {
		try {
			NativeCaller.StopPPPPLivestream(did);
			NativeCaller.StopPlayBack(did);
			NativeCaller.StopPPPP(did);
		} catch (Exception i) {
			i.printStackTrace();
		}

	}

	/**
	 * str0 is the system version string that getIsH264 parses to find the camera type.
	 */
	public void CallBack_CameraStatusParams(String did, String str0,
			String str1, String str2) {
		Log.i("PlayFourMyActivity", "**system param freeback**sysver:"
				+ str0 + "==appver" + str1 + "oemid" + str2 + "-did:" + did);
		getIsH264(did, str0);
	}

	/**
	 * Passes the status to statusHandler, so progress-bar changes run on the handler's thread even
	 * when this is called from a callback thread.
	 */
	public void UpdataCameraStatus(String did, int status) {
		Log.i("PlayFourMyActivity", "UpdataCameraStatus");
		Message msg = statusHandler.obtainMessage();
		msg.arg1 = status;
		msg.obj = did;
		msg.sendToTarget();
	}

	private Map<String, Integer> cPositionMaps;

	/**
	 * Binds each camera ID to its list index; for cams [A, B, C] this gives A→0 (top right), B→1
	 * (bottom right), C→2 (top left).
	 */
	private void addCameraPosition() {
		cams = CameraApp.getInstance().getcams();
		cPositionMaps = new HashMap<String, Integer>();
		if (cPositionMaps.size() > 0)
			cPositionMaps.clear();
		for (int i = 0; i < cams.size(); i++)
			// 将摄像头ID与显示位置绑定
			cPositionMaps.put(cams.get(i).getCameraId(), i);
	}

	/**
	 * A camera with no entry in statusLists is shown with status 0, which makes statusHandler
	 * display its spinner; each tapped pane passes its index to goPlayActivity.
	 */
	private void addLayout() {
		// 根据摄像机个数来设置各位置的名字/状态/点击事件/可见性
		for (int i = 0; i < cams.size(); i++) {
			if (i == 2) {
				// 摄像头名字
				tvnameTl.setText(cams.get(i).getCameraName());
				// 摄像头ID
				String did = cams.get(i).getCameraId();
				// 更新摄像头状态
				if (statusLists.get(did) != null)
					UpdataCameraStatus(did, statusLists.get(did));
				else
					UpdataCameraStatus(did, 0);

				topLeftFrame.setOnClickListener(new FrameClicklistener(2));

				topLeftFrame.setVisibility(View.VISIBLE);

			} else if (i == 0) {
				parBr.setVisibility(View.VISIBLE);
				String cameraName = cams.get(i).getCameraName();
				String cameraDid = cams.get(i).getCameraId();
				tvnameTr.setText(cameraName);

				if (statusLists.get(cameraDid) != null)
					UpdataCameraStatus(cameraDid, statusLists.get(cameraDid));
				else {
					UpdataCameraStatus(cameraDid, 0);
				}
				topRightFrame.setOnClickListener(new FrameClicklistener(0));
				
		
				topRightFrame.setVisibility(View.VISIBLE);

			} else if (i == 3) {
				parTl.setVisibility(View.VISIBLE);
				String cameraName = cams.get(i).getCameraName();
				String cameraDid = cams.get(i).getCameraId();
				tvnameBl.setText(cameraName);

				if (statusLists.get(cameraDid) != null)
					UpdataCameraStatus(cameraDid, statusLists.get(cameraDid));
				else
					UpdataCameraStatus(cameraDid, 0);
				bottomLeftFrame.setOnClickListener(new FrameClicklistener(3));
				
			
				bottomLeftFrame.setVisibility(View.VISIBLE);
			} else if (i == 1) {
				parBr.setVisibility(View.VISIBLE);
				String cameraName = cams.get(i).getCameraName();
				String cameraDid = cams.get(i).getCameraId();
				tvnameBr.setText(cameraName);
				if (statusLists.get(cameraDid) != null)
					UpdataCameraStatus(cameraDid, statusLists.get(cameraDid));
				else
					UpdataCameraStatus(cameraDid, 0);
				bottomRightFrame.setOnClickListener(new FrameClicklistener(1));
				bottomRightFrame.setVisibility(View.VISIBLE);
			}

		}

	}

	/** 根据摄像头个数隐藏多余的显示区域 */
	private void invisableFrame() {
		// Hides panes that have no camera: 3 cameras hide bottom left, 2 hide both left panes, 1
		// leaves only top right; other counts hide nothing.
		int l = cams.size();

		if (l == 3)
			bottomLeftFrame.setVisibility(View.INVISIBLE);
		else if (l == 2) {
			topLeftFrame.setVisibility(View.INVISIBLE);
			bottomLeftFrame.setVisibility(View.INVISIBLE);
		} else if (l == 1) {
			topLeftFrame.setVisibility(View.INVISIBLE);
			bottomLeftFrame.setVisibility(View.INVISIBLE);
			bottomRightFrame.setVisibility(View.INVISIBLE);
		}

	}

	/**
	 * Position uses the cPositionMaps numbering; a bar is hidden only if it is currently shown.
	 */
	private void disableProgressBar(String did, int position) {
		if (position == 0)
			if (parTr.isShown())
				parTr.setVisibility(View.GONE);
		if (position == 1)
			if (parBr.isShown())
				parBr.setVisibility(View.GONE);
		if (position == 2)
			if (parTl.isShown())
				parTl.setVisibility(View.GONE);
		if (position == 3)
			if (parBl.isShown())
				parBl.setVisibility(View.GONE);
	}

	public void callBackAudioData(byte[] pcm, int size) {

	}

	public void callBackH264Data(byte[] h264, int type, int size) {

	}

	/**
	 * Hides the pane's spinner once the first frame arrives, then hands the frame to
	 * displayH264Data.
	 */
	public void callBackH264Data(String did, byte[] buf, int type, int flag,
			int size, int width, int height) {

		// Unboxes the stored Integer, so the camera ID must be present in cPositionMaps.
		int idx = cPositionMaps.get(did);
		switch (idx) {
		case 0:
			if (parTr.isShown()) {
				Message msg = parHandler.obtainMessage();
				msg.what = idx;
				msg.sendToTarget();
			}
			break;
		case 1:
			if (parBr.isShown()) {
				Message msg = parHandler.obtainMessage();
				msg.what = idx;
				msg.sendToTarget();
			}
			break;
		case 2:
			if (parTl.isShown()) {
				Message msg = parHandler.obtainMessage();
				msg.what = idx;
				msg.sendToTarget();
			}
			break;

		case 3:
			if (parBl.isShown()) {
				Message msg = parHandler.obtainMessage();
				msg.what = idx;
				msg.sendToTarget();
			}
			break;
		}

		this.displayH264Data(idx, did, buf, type, flag, size, width, height);

	}

	private void displayH264Data(int idx, String did, byte[] buf, int h264Data,
			int videoWidth, int videoHeight, int size, int timestamp) {

	}

	public void callBaceVideoData(String did, byte[] buf, int type, int flag,
			int size, int width, int height) {
		// Frames arriving after finish() has begun are dropped before any pane lookup.
		if (isFinishing())
			return;
		int idx = cPositionMaps.get(did);
		switch (idx) {
		case 0:
			if (parTr.isShown()) {
				Message msg = parHandler.obtainMessage();
				msg.what = idx;
				msg.sendToTarget();
			}
			// Arguments pass positionally: type goes to jpegDataSize, flag to decodeImageSize,
			// size to videoWidth, width to videoHeight and height to timestamp.
			displayJpegData(0, did, buf, type, flag, size, width, height);
			break;
		case 1:
			if (parBr.isShown()) {
				Message msg = parHandler.obtainMessage();
				msg.what = idx;
				msg.sendToTarget();
			}
			displayJpegData(1, did, buf, type, flag, size, width, height);
			break;
		case 2:
			if (parTl.isShown()) {
				Message msg = parHandler.obtainMessage();
				msg.what = idx;
				msg.sendToTarget();
			}
			displayJpegData(2, did, buf, type, flag, size, width, height);
			break;
		case 3:
			if (parBl.isShown()) {
				Message msg = parHandler.obtainMessage();
				msg.what = idx;
				msg.sendToTarget();
			}
			displayJpegData(3, did, buf, type, flag, size, width, height);
			break;
		}
	}

	public void callBackCameraParamNotify(String did, int resolution,
			int brightness, int contrast, int hue, int saturation, int mode) {

	}

	public void setCameraParamNotify(String did, int resolution,
			int brightness, int contrast, int hue, int saturation, int mode) {

	}

	private class SurfaceCallback implements Callback {

		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {

			// A pane's surface change restarts only the stream of the camera at that pane's index,
			// and only when that many cameras exist, e.g. the bottom-left holder needs at least
			// four.
			if (cams.size() > 0 && holder == playHolderTr
					&& !isFinishing()) {
				NativeCaller.StartPPPPLivestream(cams.get(0).getCameraId(),
						10, 5);
			}

			if (cams.size() > 1 && holder == playHolderBr
					&& !isFinishing()) {
				NativeCaller.StartPPPPLivestream(cams.get(1).getCameraId(),
						10, 5);
			}
			if (cams.size() > 2 && holder == playHolderTl
					&& !isFinishing()) {
				NativeCaller.StartPPPPLivestream(cams.get(2).getCameraId(),
						10, 5);
			}
			if (cams.size() > 3 && holder == playHolderBl
					&& !isFinishing()) {
				NativeCaller.StartPPPPLivestream(cams.get(3).getCameraId(),
						10, 5);
			}
		}

		public void surfaceCreated(SurfaceHolder holder) {
		}

		public void surfaceDestroyed(SurfaceHolder holder) {
		}
	}

	/**
	 * Waits one second, then requests system parameters once; an interrupt during the wait
	 * restarts the wait instead of ending the thread.
	 */
	private class SystemParamThread implements Runnable {

		public SystemParamThread(String did) {
			this.did = did;
		}

		private String did;

		public void run() {
			while (true) {
				try {
					Thread.sleep(1000);
					NativeCaller.PPPPGetSystemParams(did, 13);
				} catch (InterruptedException e) {
					e.printStackTrace();
					continue;
				}
				break;
			}
		}
	}

	/**
	 * Carries the pane index given in addLayout, which is also the camera's index in cams.
	 */
	class FrameClicklistener implements OnClickListener {
		private int frameClickFlag = 0;

		public FrameClicklistener(int flag) {
			frameClickFlag = flag;
		}

		public void onClick(View v) {
			Log.i("PlayFourMyActivity", "单击...");

			goPlayActivity(frameClickFlag);

		}

	}
	/**
	 * flag indexes cams directly, so it must be below cams.size(); addLayout only attaches
	 * listeners to panes that have a camera.
	 */
	public void goPlayActivity(int flag) {
		final String did = cams.get(flag).getCameraId();
		String username = cams.get(flag).getUsername();
		String pwd = cams.get(flag).getPassword();
		final String cameraName = cams.get(flag).getCameraName();
		// A camera with no entry in statusLists yet counts as status 0, so the connection is retried.
		int pppp_status = statusLists.get(did) == null ? 0 : statusLists.get(did).intValue();

		// Failed states drop the connection; status 2 opens the full-screen player; any other
		// status, including no status yet, starts a fresh connection attempt.
		switch (pppp_status) {
		case 3:
		case 5:
		case 6:
		case 7:
		case 9:
			NativeCaller.StopPPPP(did);
			break;
		case 2:
			// Clears playFourCount and pending status-0 messages before leaving, then records the
			// camera so stopCameraStream skips it.
			playFourCount.clear();
			statusHandler.removeMessages(0);
			startDID = did;
			Intent intent = new Intent(mContext, PlayActivity.class);
			intent.putExtra("camera_type", 2);
			intent.putExtra("stream_type", 3);
			intent.putExtra("pppp_status", 2);
			intent.putExtra("camera_user", username);
			intent.putExtra("camera_name", cameraName);

			intent.putExtra("cameraid", did);
			intent.putExtra("camera_pwd", pwd);
			intent.putExtra("tag", false);

			startActivity(intent);

			// exitActivity stops every other camera's stream and finishes this grid view once
			// PlayActivity has been started.
			exitActivity();
			break;
		default:

			NativeCaller.StartPPPP(did, username, pwd, 1, "");
			break;
		}
	}
	/**
	 * A jpegDataSize of 1 marks raw frames, written to the pane's MyRender with the given size;
	 * any other value takes the JPEG path through jepgDataHandler.
	 */
	private void displayJpegData(int idx, String did, byte[] buf,
			int jpegDataSize, int decodeImageSize, int videoWidth,
			int videoHeight, int timestamp) {

		switch (idx) {
		case 0:
			if (jpegDataSize == 1) {
				renderTr.writeSample(buf, videoWidth, videoHeight);
			} else { // jpeg format
				// A new Message has what = 0, so exitActivity's removeMessages(0) on
				// jepgDataHandler discards frames still queued.
				Message msg = new Message();
				msg.obj = buf;
				msg.arg1 = 0;
				msg.arg2 = decodeImageSize;
				jepgDataHandler.sendMessage(msg);
			}
			break;
		case 1:
			if (jpegDataSize == 1) {
				renderBr.writeSample(buf, videoWidth, videoHeight);
			} else { // jpeg format
				Message msg = new Message();
				msg.obj = buf;
				msg.arg1 = 1;
				msg.arg2 = decodeImageSize;
				jepgDataHandler.sendMessage(msg);
			}

			break;
		case 2:
			if (jpegDataSize == 1) {
				renderTl.writeSample(buf, videoWidth, videoHeight);
			} else {
				Message msg = new Message();
				msg.obj = buf;
				msg.arg1 = 2;
				msg.arg2 = decodeImageSize;
				jepgDataHandler.sendMessage(msg);
			}
			break;
		case 3:
			if (jpegDataSize == 1) {
				renderBl.writeSample(buf, videoWidth, videoHeight);
			} else { // jpeg format
				Message msg = new Message();
				msg.obj = buf;
				msg.arg1 = 3;
				msg.arg2 = decodeImageSize;
				jepgDataHandler.sendMessage(msg);
			}
			break;
		}
	}

	@Override
	public void callBackMessageNotify(String did, int msgType, int param) {
		// Notifications for cameras not shown in this grid are ignored before anything is posted.
		if (cPositionMaps.get(did) == null)
			return;
		Bundle bd = new Bundle();
		Message msg = PPPPMsgHandler.obtainMessage();
		msg.what = msgType;
		bd.putInt("msgparam", param);
		bd.putString("did", did);
		msg.setData(bd);
		PPPPMsgHandler.sendMessage(msg);
	}

	/**
	 * Position uses the cPositionMaps numbering; a bar is made visible only if it is enabled.
	 */
	private void displayProgressBar(String did, int position) {
		if (position == 0)
			if (parTr.isEnabled())
				parTr.setVisibility(View.VISIBLE);
		if (position == 1)
			if (parBr.isEnabled())
				parBr.setVisibility(View.VISIBLE);
		if (position == 2)
			if (parTl.isEnabled())
				parTl.setVisibility(View.VISIBLE);
		if (position == 3)
			if (parBl.isEnabled())
				parBl.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.d("PlayFourMyActivity", "+++ onStart +++");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A saved state means the activity is being recreated, and it simply closes instead of
		// rebuilding the grid.
		if (savedInstanceState != null) {
			this.finish();
			return;
		} else {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().setBackgroundDrawable(null);
			setContentView(R.layout.playfourlayout);
			getWindow()
					.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
							WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			// Must run before addLayout, which reads cams, and before any status update, since
			// statusHandler looks positions up in cPositionMaps.
			addCameraPosition();
			// Finds every pane view; addLayout later sets text and listeners on them, so this must
			// come first.
			initOpenGL();
			mContext = this;

			mGestureDetector = new GestureDetector(this);
			addLayout();
			initGlobalVal();
			// Runs after addLayout so panes without a camera are hidden rather than left visible.
			invisableFrame();
			BridgeService.setPlayInterface(PlayFourMyActivity2.this);
			BridgeService.setMorePictureInterface(PlayFourMyActivity2.this);
			// Listens for the "drop" broadcast, whose "ifdrop" extra decides whether a camera is
			// reconnected.
			brodCast = new MyBrodCast();
			IntentFilter filter = new IntentFilter();
			filter.addAction("drop");
			registerReceiver(brodCast, filter);

		}
	}

	/**
	 * Removes pending status-0 updates and queued JPEG frames before stopping streams, so no late
	 * frame is drawn into a closing view.
	 */
	private void exitActivity() {
		Log.i("PlayFourMyActivity", "exit four view");
		statusHandler.removeMessages(0);

		jepgDataHandler.removeMessages(0);
		stopCameraStream();
		finish();
	}

	/**
	 * commit writes synchronously and returns whether the write succeeded.
	 */
	public boolean savePackName(Context cont, String key, String values) {
		prefer = cont.getSharedPreferences("prefer_packa_name", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefer.edit();
		editor.putString(key, values);
		return editor.commit();
	}


	/**
	 * Returns defaultValue when the key has never been saved; PPPPMsgHandler passes "-1" to detect
	 * an unknown camera type.
	 */
	public String getPackName(Context cont, String key, String defaultValue) {
		prefer = cont.getSharedPreferences("prefer_packa_name", Context.MODE_PRIVATE);
		return prefer.getString(key, defaultValue);
	}

	public void CallBack_PTZParams(String did, int led_mod,
			int ptz_center_onstart, int ptz_run_times, int ptz_patrol_rate,
			int ptz_patrul_up_rate, int ptz_patrol_down_rate,
			int ptz_patrol_left_rate, int ptz_patrol_right_rate,
			int disable_preset) {

	}

	/**
	 * Sleeps for delayTime ms, then connects the camera unless the activity is finishing;
	 * exceptions, including interrupts, are printed only.
	 */
	class StartPPPPThread implements Runnable {

		public StartPPPPThread(long delayTime, String did) {
			this.delayTime = delayTime;
			this.did = did;
		}

		private long delayTime;
		private String did;

		public void run() {
			try {
				Thread.sleep(delayTime);
				if (!PlayFourMyActivity2.this.isFinishing())
					StartCameraPPPP(did);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Runs StopCameraPPPP off the calling thread so the native stop calls do not block it.
	 */
	class StopPPPPThread implements Runnable {

		public StopPPPPThread(String did) {
			this.did = did;
		}

		private String did;

		public void run() {
			try {
				StopCameraPPPP(did);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Each camera has its own preferences file named after its ID, with the ID also used as the
	 * key.
	 */
	private void setMultiStreamValue(String itemId, String stream) {
		getSharedPreferences(itemId + "_MultiStream", Context.MODE_PRIVATE)
				.edit().putString(itemId, stream).commit();
		Log.i("info", "多码流保存本地值：" + stream);
	}

	/**
	 * Returns "-1" when nothing was saved for this camera.
	 */
	private String getMultiStreamValue(String itemId) {
		String stream = getSharedPreferences(itemId + "_MultiStream",
				Context.MODE_PRIVATE).getString(itemId, "-1");
		Log.i("info", "多码流获取本地值：" + stream);

		return stream;

	}

	/**
	 * playFourCount ends up holding each camera ID in list order.
	 */
	private void initGlobalVal() {

		playFourCount.clear();
		for (int i = 0; i < cams.size(); i++)
			playFourCount.add(cams.get(i).getCameraId());
	}

	private void initOpenGL() {
		topLeftFrame = (FrameLayout) this.findViewById(R.id.topLeftFrame);
		parTl = (ProgressBar) this.findViewById(R.id.showpptopLeft);
		tvnameTl = (TextView) this.findViewById(R.id.shownametopLeft);
		tvStateTl = (TextView) this.findViewById(R.id.showstatetopLeft);

		topRightFrame = (FrameLayout) this.findViewById(R.id.topRightFrame);
		parTr = (ProgressBar) this.findViewById(R.id.showpptopRight);
		tvnameTr = (TextView) this.findViewById(R.id.shownametopRight);
		tvStateTr = (TextView) this.findViewById(R.id.showstatetopRight);
		bottomLeftFrame = (FrameLayout) this
				.findViewById(R.id.bottomLeftFrame);
		parBl = (ProgressBar) this.findViewById(R.id.showppbottomLeft);
		tvnameBl = (TextView) this.findViewById(R.id.shownamebottomLeft);
		tvStateBl = (TextView) this.findViewById(R.id.showstatebottomLeft);

		bottomRightFrame = (FrameLayout) this
				.findViewById(R.id.bottomRightFrame);
		parBr = (ProgressBar) this.findViewById(R.id.showppbottomRight);
		tvnameBr = (TextView) this.findViewById(R.id.shownamebottomRight);
		tvStateBr = (TextView) this.findViewById(R.id.showstatebottomRight);
		videoSurfaceTr = (GLSurfaceView) this.findViewById(R.id.showimagetopRight);
	
		// Each GLSurfaceView gets its own MyRender, which displayJpegData feeds raw frames through
		// writeSample.
		renderTr = new MyRender(videoSurfaceTr);
		videoSurfaceTr.setRenderer(renderTr);
		playHolderTr = videoSurfaceTr.getHolder();
		// The same RGB_565 format and callback setup is repeated for the other three panes below.
		playHolderTr.setFormat(PixelFormat.RGB_565); 

		playHolderTr.addCallback(videoCallbackTr);
		videoSurfaceTr.setLongClickable(true);
	

		videoSurfaceBr = (GLSurfaceView) this.findViewById(R.id.showimagebottomRight);
		
		renderBr = new MyRender(videoSurfaceBr);
		videoSurfaceBr.setRenderer(renderBr);
		playHolderBr = videoSurfaceBr.getHolder();
		playHolderBr.setFormat(PixelFormat.RGB_565); 
		playHolderBr.addCallback(videoCallbackBr);
		videoSurfaceBr.setLongClickable(true);
	

		videoSurfaceTl = (GLSurfaceView) this.findViewById(R.id.showimagetopLeft);
		
		renderTl = new MyRender(videoSurfaceTl);
		videoSurfaceTl.setRenderer(renderTl);
		playHolderTl = videoSurfaceTl.getHolder();
		playHolderTl.setFormat(PixelFormat.RGB_565); 
		playHolderTl.addCallback(videoCallbackTl);
		videoSurfaceTl.setLongClickable(true);
	
		videoSurfaceBl = (GLSurfaceView) this.findViewById(R.id.showimagebottomLeft);
	
		renderBl = new MyRender(videoSurfaceBl);
		videoSurfaceBl.setRenderer(renderBl);
		 
		playHolderBl = videoSurfaceBl.getHolder()  ; 
		playHolderBl.setFormat(PixelFormat.RGB_565); 
		playHolderBl.addCallback(videoCallbackBl);
		videoSurfaceBl.setLongClickable(true);
	
	}

	/** 是否为H264 **/
	private void getIsH264(String did, String systemVar) {
		// The version is split on dots; the third field is the camera type, so a version with
		// fewer than three fields throws ArrayIndexOutOfBoundsException, and a non-numeric third
		// field throws NumberFormatException.
		String[] SystemVars = systemVar.split("\\.");
		int count = SystemVars.length;
		String system = SystemVars[0];
		int cameraType = Integer.parseInt(SystemVars[2]);// 摄像机类型
		if (count == 5 && system.equals("1")) {
			Log.i("info", "5位字段");
			cameraType = 65;

		}
		// Saving the type means later status-2 messages for this camera start the stream directly
		// instead of asking for system parameters again.
		savePackName(this, did + "_cameratype", "" + cameraType);
		if (cPositionMaps != null && cPositionMaps.size() > 0) {
			int initPosition = cPositionMaps.get(did);
			// Only the camera at position 0 (top right) starts its stream here, and only for types
			// 64, 65 or 0.
			if (initPosition == 0) {
				if (64 == cameraType || 65 == cameraType)
					startPointPPPP(did);
				if (0 == cameraType)
					startPointPPPP(did);
			}
		}
	}

	public void setVideoData(String did, byte[] buf, int h264Data,
			int videoWidth, int videoHeight, int size, int timestamp) {

	}

	public void setPPPPMsgNotifyData(String did, int type, int param) {

	}

	@Override
	public void onResume() {
		super.onResume();

		Log.d("PlayFourMyActivity", "+++ onResume+++");
		// Reads a fresh list from CameraApp; this local hides the cams field inside the method.
		List<WsnCameraBean> cams = CameraApp.getInstance().getcams();
		for (final WsnCameraBean device : cams) {
			// Cameras whose type is not 2 are connected directly; type-2 cameras instead get a
			// system-parameter request on a new thread.
			if(device.getCameraType()!=2){
				NativeCaller.StartPPPP(device.getCameraId(),
						device.getAccount(), device.getPassword(), 1,"");
			}else{
				new Thread() {
					public void run() {
						NativeCaller.PPPPGetSystemParams(device.getCameraId(),
								4);
					};
				}.start();
			}
		}
	}

	/**
	 * Reacts only to cameras listed in cams; the "ifdrop" extra defaults to 2, which matches
	 * neither branch and is ignored.
	 */
	class MyBrodCast extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			if (PlayFourMyActivity2.this.isFinishing())
				return;
			int iifdrop = intent.getIntExtra("ifdrop", 2);
			// Value 6 reinitialises the native layer and reconnects, with no stop first.
			if (iifdrop == 6) {
				final String did = intent.getStringExtra("did");
				boolean iscontain = false;
				for (WsnCameraBean cam : cams) {
					if (did.equals(cam.getCameraId())) {
						iscontain = true;
						break;
					}
				}
				if (iscontain) {
					String cameraName = intent.getStringExtra("cameraName");
					Message msg = new Message();
					if (cameraName != null && cameraName.trim().length() != 0)
						msg.obj = cameraName + "视频流通信连接失败";
					else
						msg.obj = did + "视频流通信连接失败";
					if (did != null) {
						PlayFourMyActivity2.this.runOnUiThread(new Runnable() {
							public void run() {
								if (!PlayFourMyActivity2.this.isFinishing())
									clientInitNativeCaller(did);
							}
						});
					}
				}
			}
			else if (iifdrop == 3 || iifdrop == 7) {
				// Values 3 and 7 stop the connection on a worker thread and then reinitialise and
				// reconnect.
				final String did = intent.getStringExtra("did");
				boolean iscontain = false;
				for (WsnCameraBean cam : cams) {
					if (did.equals(cam.getCameraId())) {
						iscontain = true;
						break;
					}
				}
				if (iscontain) {
					String cameraName = intent.getStringExtra("cameraName");

					Message msg = new Message();
					if (cameraName != null && cameraName.trim().length() != 0)
						msg.obj = cameraName + "视频流通信连接失败";
					else
						msg.obj = did + "视频流通信连接失败";
					if (did != null) {
						PlayFourMyActivity2.this.runOnUiThread(new Runnable() {
							public void run() {
								if (!PlayFourMyActivity2.this.isFinishing()) {
									new Thread(new StopPPPPThread(did)).start();
									try {
										// Waits 10 ms on the UI thread before reconnecting; this
										// gives the stop thread a head start but does not wait for
										// it to finish.
										Thread.sleep(10);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
									clientInitNativeCaller(did);
								}
							}
						});
					}
				}
			}
		}
	}

	public void onPlayState(int state) {

	}

	public void onPlayStart() {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	// ontouch事件时调用
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// touch事件交给自己定义的gesedetector处理

		// 判断touch eve是否被gesedetector处理
		if (mGestureDetector.onTouchEvent(ev)) {
			// 如果传递给mygesedetector处理就取消dispatchtochevent
			ev.setAction(MotionEvent.ACTION_CANCEL);
		}
		// 调用父类的dispatchTouchEvent方法
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Makes the frames clickable on every down event; returning false keeps dispatchTouchEvent
	 * from turning the down event into ACTION_CANCEL, so pane clicks still arrive.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		if (topLeftFrame != null)
			topLeftFrame.setClickable(true);
		if (topRightFrame != null)
			topRightFrame.setClickable(true);
		if (bottomLeftFrame != null)
			bottomLeftFrame.setClickable(true);
		if (bottomRightFrame != null)
			bottomRightFrame.setClickable(true);
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {

		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {

		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {

		return false;
	}

	// 按钮点击事件
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: // 回退事件
			// Back stops the other streams and finishes through exitActivity before the default
			// key handling also runs.
			exitActivity();

			break;

		case KeyEvent.KEYCODE_CALL:

			break;

		case KeyEvent.KEYCODE_MENU: // Menu事件

			break;

		default:
			break;
		}
		// 调用父类的onKeyDown方法
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Starts the stream only for cameras whose status in statusLists is 2; cameras with no status
	 * yet are skipped.
	 */
	public void startCameraStream() {

		if (cams == null)
			return;
		int l = cams.size();

		int status = 0;
		Log.i("PlayFourMyActivity", "startdid.size()=" + cams.size());
		for (int i = 0; i < l; i++) {
			String did = cams.get(i).getCameraId();
			if (statusLists.containsKey(did)) {
				status = Integer.valueOf(statusLists.get(did));
				if (status == 2) {

					Log.i("PlayFourMyActivity", "startCameraStream 开启视频流="
							+ did);
					startPointPPPP(did);
				}
			}
		}
	}

	/**
	 * Skips startDID so the camera opened in PlayActivity keeps streaming; every other camera's
	 * live stream is stopped.
	 */
	public void stopCameraStream() {
		int l = cams.size();
		for (int i = 0; i < l; i++) {
			String did = cams.get(i).getCameraId();
			if(did.equals(startDID))
				continue;
			NativeCaller.StopPPPPLivestream(did);
		}
	}

	public void startPointPPPP(String did) {
		if (cams == null)
			return;

		Log.i("PlayFourMyActivity", "startPointPPPP 开启视频流=" + did);

		int multi = -1;
		// The stored value is "-1" when never set; Integer.parseInt throws NumberFormatException
		// if a non-numeric value was saved.
		String mutiStream = getMultiStreamValue(did);
		if (mutiStream != null)
			multi = Integer.parseInt(mutiStream);

		if (-1 == multi) {
			NativeCaller.StartPPPPLivestream(did, 10, 5);
		} else {
			NativeCaller.StartPPPPLivestream(did, 10, 5);
		}

	}

	/**
	 * index here maps 0 to top left, 1 to top right, 2 to bottom left and 3 to bottom right, which
	 * differs from the cPositionMaps numbering, where 0 is top right.
	 */
	public void stateChange(String did, String state, int index) {

		Log.i("PlayFourMyActivity", "stateChange==" + did);

		switch (index) {
		case 0:
			tvStateTl.setText(state);
			break;
		case 1:
			tvStateTr.setText(state);
			break;
		case 2:
			tvStateBl.setText(state);
			break;
		case 3:
			tvStateBr.setText(state);
			break;

		default:
			Log.d("PlayFourMyActivity", "*****当前页没有此ID");
			break;
		}

	}

}

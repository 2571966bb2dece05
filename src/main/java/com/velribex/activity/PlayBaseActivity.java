/*
 * Shows one camera's live stream from native callbacks relayed by BridgeService, and keeps that
 * stream alive. Each video frame arrives in callBaceVideoData and goes to playHandler. H.264
 * frames go to the GL renderer; MJPEG frames are decoded in UpdateVideoTask and shown as the
 * surface background. The bDisplayFinished flag lets only one frame be in flight at a time. A
 * watchdog on playHandler compares lastLivestreamTiem with the clock, and connectionStatusHandler
 * reacts to status codes, so together they restart the stream, reconnect or close the screen.
 * Incoming audio is queued for AudioPlayer, snapshots are saved as JPEG files and recorded in the
 * database, and finish() detaches the callbacks and stops the session on a worker thread.
 */
package com.velribex.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privovel.app.PrivovelApp;
import com.privovel.app.R;
import com.privovel.app.util.BitmapUtil;
import com.privovel.app.view.dialog.DialogView;
import com.privovel.wsn.smarthome.bean.CameraDeviceBean;
import com.privovel.wsn.smarthome.dialog.PromptMessageDialog;
import com.privovel.wsn.smarthome.helper.BaseLogCameraHelper;
import com.privovel.wsn.smarthome.ui.BaseActivity;
import com.privovel.wsn.smarthome.util.StringUtils;
import com.velribex.bean.CustomBuffer;
import com.velribex.bean.CustomBufferData;
import com.velribex.bean.CustomBufferHead;
import com.velribex.bean.SystemValue;
import com.velribex.service.BridgeService;
import com.velribex.util.ApplicationUtil;
import com.velribex.util.DatabaseUtil;
import com.velribex.util.MyRender;
import com.velribex.voice.AudioPlayer;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import vstc2.nativecaller.NativeCaller;

/**
 * Callbacks from BridgeService go through Handlers built in field initializers, which bind to the
 * creating thread's looper (the main thread for an activity), before any view is touched.
 */
public class PlayBaseActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener, BridgeService.PlayInterface {
	public static final String LOG_TAG = "PlayActivity";

	protected GLSurfaceView playSurface = null;

	private SurfaceHolder playHolder = null;
	/**
	 * Holds the most recently accepted frame array as received, not a copy; the renderer or
	 * UpdateVideoTask reads it after callBaceVideoData stores it.
	 */
	private byte[] videodata = null;
	private int videoDataLen = 0;
	/**
	 * Bytes received since the last speed display; it restarts at 1 rather than 0, so each
	 * five-second window counts one extra byte.
	 */
	private double sunVideosize = 1;
	public int nVideoWidths = 0;
	public int nVideoHeights = 0;

	protected boolean bProgress = true;
	protected int nResolution = 0;
	protected int nBrightness = 0;
	protected int nContrast = 0;
	protected boolean bInitCameraParam = false;
	// init UI
	private TextView textosd = null;
	private int streamType = 3;
	private View osdView = null;
	/**
	 * While false, callBaceVideoData drops every incoming frame, so no new frame is accepted
	 * before the current one is handed off or shown.
	 */
	private boolean bDisplayFinished = true;
	private SurfaceCallback videoCallback = new SurfaceCallback();

	private int nPlayCount = 0;
	protected CustomBuffer audioBuffer = null;
	protected AudioPlayer audioPlayer = null;
	/**
	 * setViewVisible shows the relay countdown label only when this equals 2.
	 */
	private int nP2PMode = 1;

	protected ImageButton button_back;

	protected Button ptzResolutoin;
	private TextView textTimeoutTextView = null;
	private boolean bTimeoutStarted = false;
	/**
	 * Seconds left on the relay countdown; timeoutHandle subtracts one per second, so 180 takes
	 * three minutes to reach zero.
	 */
	private int nTimeoutRemain = 180;

	private Animation dismissTopAnim;
	private Animation showTopAnim;
	private Animation showAnim;
	private Animation dismissAnim;

	private boolean isUpDownPressed = true;// 按下时闭合为false，开启为true
	private boolean isShowtoping = true;// 按下时闭合为false，开启为true
	public RelativeLayout topbg;
	protected LinearLayout linearLayout2;

	protected View ptzOtherSetAnimView;
	protected PopupWindow mPopupWindowProgress;
	protected PopupWindow resolutionPopWindow;
	private boolean isPTZPrompt;
	boolean microphoneSwicthFlag;

	/**
	 * Stamped into the head of every audio chunk queued by callBackAudioData.
	 */
	private static final int AUDIO_BUFFER_START_CODE = 0xff00ff;

	public static final int ptz_takepic_ok = 700;
	public static final int ptz_takepic_fail = 701;
	private static final String IMAGE_DIR_NAME = "/PrivovelIpcam/takepic/";

	/**
	 * 拍照
	 */
	protected boolean isTakepic = false;

	private Bitmap mBmp;
	private BitmapDrawable drawable = null;

	private ScreenBroadcastReceiver screenReceiver;

	private boolean activityIsRun = false;
	/**
	 * Receives the result codes that savePicToSDcard posts from its worker thread, so the toast is
	 * shown on the main thread; it is ignored once the activity is finishing.
	 */
	private Handler cameraHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (isFinishing()) {
				return;
			}
			if (msg.what == PlayBaseActivity.ptz_takepic_ok) {
				showTip("拍照成功");
			} else if (msg.what == PlayBaseActivity.ptz_takepic_fail) {
				showTip("拍照失败");
			}
		}
	};

	private Handler updateSpeedHandler = new Handler();
	private UpdataspeedRunnable updataspeedRunnable = new UpdataspeedRunnable();
	/**
	 * 超时处理
	 */
	private Handler timeoutHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (nTimeoutRemain > 0) {
				nTimeoutRemain--;
				updateTimeout();

				Message msgMessage = new Message();
				timeoutHandle.sendMessageDelayed(msgMessage, 1000);
			}
		}
	};

	/**
	 * Main-thread dispatcher for frames: 1 is H.264, 2 is MJPEG and 3 shows the resolution. It
	 * also runs pppLiveConnRunnable through postDelayed.
	 */
	private Handler playHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// A frame of either kind adds its original length to the speed counter. Through
			// setViewVisible, the first frame after bProgress is set hides the loading dialog.
			if (msg.what == 1 || msg.what == 2) {
				Object object = msg.obj;
				if (object != null && object instanceof Integer) {
					int originFrameLen = (Integer) object;
					refreshSpeed(originFrameLen);

				}
				setViewVisible();

			}

			// isPTZPrompt is read from preferences in onCreate, which then stores true. The hint
			// therefore appears on the first message only during the first recorded launch.
			if (!isPTZPrompt) {
				isPTZPrompt = true;
				showTip(getResources().getString(R.string.ptz_control));
			}
			switch (msg.what) {
			case 0x01:
				if (!activityIsRun) {
					return;
				}
				// Portrait sizes the surface to the screen width with a 4:3 height, so a 1080 px
				// wide screen gives 1080x810. Landscape uses the full screen size captured in
				// onCreate.
				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, width * 3 / 4);
					lp.gravity = Gravity.CENTER;
					playSurface.setLayoutParams(lp);
				} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, height);
					lp.gravity = Gravity.CENTER;
					playSurface.setLayoutParams(lp);
				}
				// Hands the same array received in callBaceVideoData, with its size, to the GL
				// renderer.
				myRender.writeSample(videodata, nVideoWidths, nVideoHeights);
				break;
			case 0x02:
				if (!activityIsRun) {
					return;
				}
				// The JPEG decode runs off the main thread. The task clears bDisplayFinished
				// itself after showing the frame, or after a failed decode.
				new UpdateVideoTask(msg.what).execute();
				break;

			case 0x03:
				displayResolution();
				break;
			}
			// For H.264 the busy flag is cleared once the message has been dispatched, so
			// callBaceVideoData accepts the next frame. For MJPEG UpdateVideoTask clears it once
			// the decoded frame has been shown.
			if (msg.what == 1 || msg.what == 2) {
				if (msg.what == 1) {
					bDisplayFinished = true;
				}
				// Counts frames from 0 to 99 and then wraps back to 0.
				nPlayCount++;

				if (nPlayCount >= 100) {
					nPlayCount = 0;
				}
			}

		}
	};

	private MyRender myRender;
	protected int mode = 0;// 初始状态

	protected Matrix matrix = new Matrix();
	protected Matrix savedMatrix = new Matrix();

	protected PointF start = new PointF();
	protected PointF mid = new PointF();
	protected float oldDist;
	float baseValue;
	float originalScale;

	float mMaxZoom = 2.0f;
	float mMinZoom = 0.3125f;
	private CameraDeviceBean lastCamera;
	private DatabaseUtil dbUtil;
	protected boolean isStartDefault;

	private long lastLivestreamTiem;
	private int connectionStatus;

	/**
	 * Watchdog first posted 5 s after onCreate and then every 10 s. It reconnects, restarts the
	 * stream or gives up depending on how long ago the last frame arrived.
	 */
	private Runnable pppLiveConnRunnable = new Runnable() {

		@Override
		public void run() {
			if (isFinishing()) {
				return;
			}
			Log.i("PLAY", "摄像头当前状态" + "connectionStatus：" + connectionStatus);
			int maxConnTime = 75 * 1000;
			// Gives up after more than 10 attempts, or after 75 s + 15 s = 90 s without a frame.
			// For example, a last frame 91 s ago shows the failure toast and closes the screen.
			if (reconnectionCount > 10 || Math.abs(System.currentTimeMillis() - lastLivestreamTiem) >= maxConnTime + 15000) {
				bProgress = true;
				getToastor().showSingletonLongToast("抱歉，无法开启视频流，请检查摄像头网络连接是否正常");
				finish();
				return;
			}
			// After 20 s without a frame, and only when this activity opened the session, it stops
			// the session on a thread and re-initialises. It then resets the timestamp, so the
			// next full reconnect comes no sooner than 20 s later.
			if (lastCamera != null && Math.abs(System.currentTimeMillis() - lastLivestreamTiem) >= 20000) {
				Log.i("PLAY", "摄像头超过20000，则重新建立连接");
				DialogView.loadingShow(PlayBaseActivity.this, getString(R.string.connecting));
				// The stop runs asynchronously; the 10 ms sleep gives it a brief head start before
				// clientInitNativeCaller starts a new session 200 ms later.
				new Thread(new StopPPPPThread()).start();
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				showTip("摄像头超时重连..");
				clientInitNativeCaller();
				lastLivestreamTiem = System.currentTimeMillis();
				connectionStatus = 0;
				reconnectionCount++;

			} else if (connectionStatus == 2 && Math.abs(System.currentTimeMillis() - lastLivestreamTiem) >= 5000) {
				Log.i("PLAY", "摄像头重新启动视频流");
				bProgress = true;
				DialogView.loadingShow(PlayBaseActivity.this, getString(R.string.connecting));
				NativeCaller.StartPPPPLivestream(SystemValue.deviceId, 10, 1);
				reconnectionCount++;
			}
			// Reposts itself; finish() removes it, which is the only thing that ends the loop
			// apart from the early returns above.
			playHandler.postDelayed(this, 10000);
		}
	};

	private int width;
	private int height;

	private int reconnectionCount = 0;
	private double speed;
	private TextView speedtext;
	private boolean isupdateSpeed;

	/**
	 * Any key first closes open popups. Back opens the exit confirmation and consumes the event;
	 * Menu toggles the overlays once video is showing, or asks to exit while loading, and still
	 * falls through to super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (mPopupWindowProgress != null && mPopupWindowProgress.isShowing()) {
			mPopupWindowProgress.dismiss();
		}

		if (resolutionPopWindow != null && resolutionPopWindow.isShowing()) {
			resolutionPopWindow.dismiss();
		}

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showExitDialogPlay();
			return true;
		}

		if (keyCode == KeyEvent.KEYCODE_MENU) {
			if (!bProgress) {
				toggleTopAndBottom();
			} else {
				showExitDialogPlay();
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The two flags flip independently. Both start true, so the top bar and the PTZ panel normally
	 * hide and show together.
	 */
	protected void toggleTopAndBottom() {
		if (isShowtoping == true) {
			isShowtoping = false;
			topbg.startAnimation(dismissTopAnim);
			topbg.setVisibility(View.GONE);
			speedtext.setVisibility(View.GONE);
		} else {
			isShowtoping = true;
			topbg.startAnimation(showTopAnim);
			topbg.setVisibility(View.VISIBLE);
			speedtext.setVisibility(View.VISIBLE);
		}

		if (isUpDownPressed == true) {
			isUpDownPressed = false;
			ptzOtherSetAnimView.startAnimation(dismissAnim);
			ptzOtherSetAnimView.setVisibility(View.GONE);
		} else {
			isUpDownPressed = true;
			ptzOtherSetAnimView.startAnimation(showAnim);
			ptzOtherSetAnimView.setVisibility(View.VISIBLE);
		}
	}

	private void updateTimeout() {
		if (isFinishing()) {
			return;
		}
		textTimeoutTextView.setText(getString(R.string.p2p_relay_mode_time_out) + nTimeoutRemain + getString(R.string.str_second));
	}

	/**
	 * The bTimeoutStarted guard keeps repeated calls from starting parallel countdown chains,
	 * which would each subtract a second per tick.
	 */
	private void startTimeout() {
		if (!bTimeoutStarted) {
			Message msgMessage = new Message();
			timeoutHandle.sendMessageDelayed(msgMessage, 1000);
			bTimeoutStarted = true;
		}
	}

	/**
	 * Runs its body only when bProgress is true, which happens on the first frame and again after
	 * the watchdog sets bProgress before a restart, so the loading dialog is hidden once per
	 * connection attempt.
	 */
	private void setViewVisible() {
		if (bProgress) {
			bProgress = false;

			DialogView.loadingHide();

			osdView.setVisibility(View.VISIBLE);

			if (nP2PMode == 2) {
				updateTimeout();

				textTimeoutTextView.setVisibility(View.VISIBLE);
				// start timeout
				startTimeout();
			}
			getCameraParams();
		}
	}

	/**
	 * Maps resolution codes 0 to 5 to a size label and only prints it; any other code returns
	 * without output.
	 */
	protected void displayResolution() {
		String strCurrResolution = "";

		switch (nResolution) {
		case 0:
			strCurrResolution = "640x480";
			break;
		case 1:
			strCurrResolution = "320x240";
			break;
		case 2:
			strCurrResolution = "160x120";
			break;
		case 3:
			strCurrResolution = "1280x720";
			break;
		case 4:
			strCurrResolution = "640x360";
			break;
		case 5:
			strCurrResolution = "1280x960";
			break;
		default:
			return;

		}

		System.out.println("strCurrResolution:" + strCurrResolution);
	}

	/**
	 * Sends one parameter request on a worker thread and skips it when no device id is set. It is
	 * called after the first frame and from onStart when the service is not bound.
	 */
	private void getCameraParams() {
		try {
			final String deviceId = SystemValue.deviceId;

			if (!StringUtils.isEmpty(deviceId)) {
				new Thread() {
					public void run() {
						NativeCaller.PPPPGetSystemParams(deviceId, 2);
					}
				}.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends three parameter requests in a row on one worker thread; connectionStatusHandler calls
	 * it when the device reports status 2.
	 */
	private void getCameraParams(final String deviceId) {// 指令发送
		new Thread() {
			public void run() {
				NativeCaller.PPPPGetSystemParams(deviceId, 2);
				NativeCaller.PPPPGetSystemParams(deviceId, 22);
				NativeCaller.PPPPGetSystemParams(deviceId, 4);
			};
		}.start();
	}

	/**
	 * Order matters here: findView must run before InitParams and before the renderer is attached,
	 * and the GL renderer is set before the surface callbacks can start streaming.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		/* 设置加载布局中的图片的背景 */
		this.getWindow().setBackgroundDrawable(null);

		setContentView(R.layout.play);

		dbUtil = new DatabaseUtil(this);
		Intent intent = getIntent();
		Serializable cameraDeviceSerializable = intent.getSerializableExtra("cameraDeviceBean");
		// Without a camera bean, the connection is taken as already established (status 2). No
		// session is opened here; surfaceChanged only starts the livestream.
		if (cameraDeviceSerializable != null) {
			this.lastCamera = (CameraDeviceBean) cameraDeviceSerializable;
		} else {
			connectionStatus = 2;
			reloadResolutionAndtPatrol();
		}

		findView();
		InitParams();

		audioBuffer = new CustomBuffer();
		audioPlayer = new AudioPlayer(audioBuffer);

		if (lastCamera != null) {
			lastCamera.setCameraconnect(false);
		}
		BridgeService.setPlayInterface(this);

		myRender = new MyRender(playSurface);
		playSurface.setRenderer(myRender);

		playHolder = playSurface.getHolder();
		playHolder.setFormat(PixelFormat.RGB_565);
		playHolder.addCallback(videoCallback);

		playSurface.setLongClickable(true);

		dismissTopAnim = AnimationUtils.loadAnimation(this, R.anim.ptz_top_anim_dismiss);
		showTopAnim = AnimationUtils.loadAnimation(this, R.anim.ptz_top_anim_show);

		showAnim = AnimationUtils.loadAnimation(this, R.anim.ptz_otherset_anim_show);
		dismissAnim = AnimationUtils.loadAnimation(this, R.anim.ptz_otherset_anim_dismiss);
		// 判断是否首次进入
		SharedPreferences sharePreferences = getSharedPreferences("ptzcontrol", MODE_PRIVATE);
		isPTZPrompt = sharePreferences.getBoolean("ptzcontrol", false);
		if (!isPTZPrompt) {
			SharedPreferences.Editor edit = sharePreferences.edit();
			edit.putBoolean("ptzcontrol", true);
			edit.commit();
		}
		startScreenBroadcastReceiver();

		// Screen size is captured once here and reused for layout in playHandler and for landscape
		// scaling in UpdateVideoTask.
		width = getWindowManager().getDefaultDisplay().getWidth();
		height = getWindowManager().getDefaultDisplay().getHeight();

		// The watchdog's first run comes 5 s later, and the timestamp starts now, so the 20 s and
		// 90 s limits count from activity creation until a frame arrives.
		playHandler.postDelayed(this.pppLiveConnRunnable, 5000);
		lastLivestreamTiem = System.currentTimeMillis();
	}

	/**
	 * Sets activityIsRun, which gates frame handling and session starts. Before reposting the
	 * speed ticker, it removes any earlier post so that repeated onStart calls do not run two
	 * tickers.
	 */
	public void onStart() {
		super.onStart();
		activityIsRun = true;
		if (!PrivovelApp.getInstance().isBind()) {
			PrivovelApp.getInstance().startForegroundService();
			getCameraParams();
		}
		updateSpeedHandler.removeCallbacks(updataspeedRunnable);
		updateSpeedHandler.postDelayed(updataspeedRunnable, 2000);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
	}

	private void InitParams() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		textosd.setText(SystemValue.deviceName);
	}

	/**
	 * Sends the resolution code to the device through the native layer as control command 0.
	 */
	protected void setResolution(int resolution) {
		NativeCaller.PPPPCameraControl(SystemValue.deviceId, 0, resolution);
	}

	/**
	 * Detaches the bridge callbacks before stopping the session, so no callbacks reach a closing
	 * activity. It also stops the watchdog and speed ticker and runs the native stop off the main
	 * thread.
	 */
	public void finish() {
		DialogView.loadingHide();
		if (lastCamera != null) {
			BridgeService.removeIpcamClientInterface();
			// Logs the camera with state 0 here; clientInitNativeCaller logs it with state 1 when
			// a session starts.
			BaseLogCameraHelper.saveLogCamera(this, lastCamera.getCameraId(), lastCamera.getCameraName(), 0);
		}
		BridgeService.removePlayInterface();
		BridgeService.removeAlarmInterface();

		playHandler.removeCallbacks(pppLiveConnRunnable);

		updateSpeedHandler.removeCallbacks(updataspeedRunnable);
		new Thread(new StopPPPPThread()).start();
		super.finish();
	}

	private void findView() {

		speedtext = (TextView) findViewById(R.id.speedtext);
		playSurface = (GLSurfaceView) findViewById(R.id.playSurface);
		button_back = (ImageButton) findViewById(R.id.login_top_back);
		button_back.setOnClickListener(this);
		// init UI
		textosd = (TextView) findViewById(R.id.textosd);

		ptzResolutoin = (Button) findViewById(R.id.ptz_resoluti);
		textTimeoutTextView = (TextView) findViewById(R.id.textTimeout);

		osdView = findViewById(R.id.osdlayout);

		ptzOtherSetAnimView = findViewById(R.id.ptz_othersetview_anim);
		linearLayout2 = (LinearLayout) findViewById(R.id.linearLayout2);
		linearLayout2.setVisibility(View.GONE);
		findViewById(R.id.ir_switch).setVisibility(View.GONE);

		ptzResolutoin.setOnClickListener(this);

		// 灰色背景
		topbg = (RelativeLayout) findViewById(R.id.top_bg);
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.camera_top_bg);
		drawable = new BitmapDrawable(bitmap);
		drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		topbg.setBackgroundDrawable(drawable);
		ptzOtherSetAnimView.setBackgroundDrawable(drawable);

		playSurface.setOnTouchListener(this);
		// The loading dialog stays up until setViewVisible hides it when the first frame arrives.
		DialogView.loadingShow(this, getString(R.string.connecting));
	}

	/**
	 * Distance between the first two pointers; for example, (0,0) and (30,40) give 50. With fewer
	 * than two pointers the lookup throws and the method returns 0.
	 */
	protected float spacing(MotionEvent event) {
		try {
			float x = event.getX(0) - event.getX(1);
			float y = event.getY(0) - event.getY(1);
			return (float) Math.sqrt(x * x + y * y);
		} catch (Exception e) {
			return 0;
		}
	}

	// 得到两个点的中点
	protected void midPoint(PointF point, MotionEvent event) {
		// Points (100,200) and (300,400) give a midpoint of (200,300).
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_top_back:
			showExitDialogPlay();
			break;

		}
	}

	/**
	 * Unregisters the receiver registered in onCreate. Stopping the native session is left to
	 * finish().
	 */
	@Override
	protected void onDestroy() {
		activityIsRun = false;

		if (screenReceiver != null) {
			unregisterReceiver(screenReceiver);
		}
		updateSpeedHandler.removeCallbacks(updataspeedRunnable);
		super.onDestroy();
	}

	/**
	 * The livestream is always stopped. The whole session is stopped only when a camera bean
	 * exists, which matches the only case in which StartCameraPPPP opens one.
	 */
	private void StopCameraPPPP() {
		try {
			NativeCaller.StopPPPPLivestream(SystemValue.deviceId);
			if (this.lastCamera != null) {
				NativeCaller.StopPPPP(SystemValue.deviceId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adds every frame's size, but computes the rate only when the five-second ticker has raised
	 * its flag. For example, 512000 bytes plus the initial 1 gives about 500 KB over 5 s, shown as
	 * "100KB/s".
	 */
	private void refreshSpeed(int originFrameLen) {
		sunVideosize += originFrameLen;

		if (isupdateSpeed) {
			isupdateSpeed = false;
			speed = (sunVideosize / 1024) / 5.0;
			DecimalFormat df = new DecimalFormat("#.##");
			String velocity = df.format(speed);
			speedtext.setText(velocity + "KB/s");
			sunVideosize = 1;

		}
	}

	protected void reloadResolutionAndtPatrol() {

	}

	/**
	 * Ignores other device ids. Message type 0 carries a connection status, which is stored for
	 * the watchdog and forwarded to connectionStatusHandler on the main thread.
	 */
	@Override
	public void callBackMessageNotify(String did, int msgType, int param) {
		Log.d("tag", "MessageNotify did: " + did + " msgType: " + msgType + " param: " + param);
		if (isFinishing()) {
			return;
		}
		if (did.equals(SystemValue.deviceId)) {
			if (msgType == 2) { // camera
				System.out.print("摄像头视频流类型：" + param);
			} else if (msgType == 0) {
				connectionStatus = param;
				Message obtainMessage = connectionStatusHandler.obtainMessage();
				obtainMessage.what = param;
				obtainMessage.sendToTarget();
			}
		}
	}

	/**
	 * Status 2 starts the livestream on a worker thread and requests parameters. Statuses 3 and 5
	 * to 10 show a message and close the screen; any other status is ignored.
	 */
	private Handler connectionStatusHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (isFinishing() || !activityIsRun) {
				return;
			}

			switch (msg.what) {
			case 2:
				Log.i("PLAY", "---------摄像头在线，开启视频流----------");
				new Thread() {
					public void run() {
						NativeCaller.StartPPPPLivestream(SystemValue.deviceId, 10, 1);
						// These starts also count toward the watchdog's limit of 10 attempts,
						// until an arriving frame resets the count to 0.
						reconnectionCount++;
					}
				}.start();
				getCameraParams(SystemValue.deviceId);

				reloadResolutionAndtPatrol();
				break;
			case 3:
				getToastor().showSingletonLongToast(R.string.pppp_status_connect_failed);
				Log.i("PLAY", "---------摄像头连接失败----------");

				finish();

				break;
			case 5:
				getToastor().showSingletonLongToast(R.string.pppp_status_invalid_id);
				Log.i("PLAY", "---------无效UUID----------");

				finish();

				break;
			case 6:
				getToastor().showSingletonLongToast(R.string.device_not_on_line);
				Log.i("PLAY", "---------不在线----------");

				finish();

				break;
			case 7:
				getToastor().showSingletonLongToast(R.string.pppp_status_connect_timeout);
				Log.i("PLAY", "---------连接超时----------");

				finish();

				break;
			case 8:
				getToastor().showSingletonLongToast(R.string.pppp_status_pwd_error);
				Log.i("PLAY", "---------连接错误----------");

				finish();

				break;
			case 9:
				getToastor().showSingletonLongToast(R.string.pppp_status_pwd_error);
				Log.i("PLAY", "---------密码错误----------");

				finish();
				break;

			case 10:
				getToastor().showSingletonLongToast(R.string.pppp_status_pwd_error);
				Log.i("PLAY", "---------密码错误----------");

				finish();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * When isStartDefault is set and brightness is reported as 128 or 80, it sends control command
	 * 2 with value 128, waits 1 s on the callback thread and requests parameters again. The flag
	 * is cleared first, so the next notification is stored instead.
	 */
	@Override
	public void callBackCameraParamNotify(String did, int resolution, int brightness, int contrast, int hue, int saturation, int flow) {
		Log.d("callBackCamerainfo", "CameraParamNotify...did:" + did + " brightness: " + brightness + " resolution: " + resolution + " contrast: " + contrast + " hue: " + hue + " saturation: " + saturation + " flip: " + flow);
		Log.d("tag", "contrast:" + contrast + " brightness:" + brightness);
		if (isStartDefault && (128 == brightness || 80 == brightness)) {

			isStartDefault = false;
			NativeCaller.PPPPCameraControl(SystemValue.deviceId, 2, 128);

			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			NativeCaller.PPPPGetSystemParams(SystemValue.deviceId, 2);
		} else {
			nBrightness = brightness;
			nContrast = contrast;
			nResolution = resolution;
			Log.d("VGA", nResolution + "");
			bInitCameraParam = true;
		}

	}

	/**
	 * Frames are dropped while one is in flight, from other devices, or after the activity has
	 * stopped. Each accepted frame resets the watchdog's timestamp and attempt count and marks the
	 * device online.
	 */
	@Override
	public void callBaceVideoData(String did, byte[] videobuf, int h264Data, int len, int width, int height, int originFrameLen) {
		if (!bDisplayFinished) {
			Log.d("info", "return bDisplayFinished");
			return;
		}

		if (activityIsRun && did.equals(SystemValue.deviceId)) {
			connectionStatus = 2;
			lastLivestreamTiem = System.currentTimeMillis();
			reconnectionCount = 0;
			bDisplayFinished = false;
			videodata = videobuf;
			videoDataLen = len;
			nVideoWidths = width;
			nVideoHeights = height;

			Message msg = new Message();

			if (h264Data == 1) {
				Log.i("info", "h264Data....");
				if (isTakepic) {
					isTakepic = false;
					// RGB565 takes 2 bytes per pixel, so a 640x480 frame needs 614400 bytes. The
					// snapshot is converted right here, because H.264 frames never go through
					// UpdateVideoTask.
					byte[] rgb = new byte[width * height * 2];
					// videobuf是原视频流的字节数组
					NativeCaller.YUV4202RGB565(videobuf, rgb, width, height);
					ByteBuffer buffer = ByteBuffer.wrap(rgb);
					mBmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
					mBmp.copyPixelsFromBuffer(buffer);
					takePicture(mBmp);
				}
				msg.what = 0x01;
			} else {
				Log.i("info", "MJPEG....");
				msg.what = 0x02;
			}

			// Boxed as an Integer so that playHandler can recognise it with instanceof before
			// updating the speed.
			msg.obj = originFrameLen;
			playHandler.sendMessage(msg);
		}
	}

	/**
	 * PCM chunks are queued only while the player is playing; otherwise they are dropped. The
	 * array is stored by reference in the chunk.
	 */
	@Override
	public void callBackAudioData(byte[] pcm, int len) {
		Log.d(LOG_TAG, "AudioData: len :+ " + len);
		if (audioPlayer.isAudioPlaying()) {
			CustomBufferHead head = new CustomBufferHead();
			CustomBufferData data = new CustomBufferData();
			head.length = len;
			head.startcode = AUDIO_BUFFER_START_CODE;

			data.head = head;
			data.data = pcm;

			audioBuffer.addData(data);
		}
	}

	@Override
	public void callBackH264Data(byte[] h264, int type, int size) {
		Log.d("tag", "----------------------callBackH264Data----------------------------------");
	}

	/**
	 * Decodes in doInBackground and shows the frame in onPostExecute on the main thread.
	 * playHandler builds it only in its 0x02 branch, so what is 2 there.
	 */
	class UpdateVideoTask extends AsyncTask<Void, Integer, Void> {
		private ByteBuffer buffer;
		private Bitmap bitmap = null;
		private int what;

		UpdateVideoTask(int what) {
			this.what = what;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (activityIsRun) {
				if (1 == what) {
					mBmp.copyPixelsFromBuffer(buffer);
					if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

						bitmap = Bitmap.createScaledBitmap(mBmp, 320, 240, true);
					} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
						bitmap = BitmapUtil.zoomImg(mBmp, width, height);
					}
					if (bitmap != null) {
						playSurface.setBackgroundDrawable(new BitmapDrawable(bitmap));
					}

				} else if (2 == what) {
					playSurface.setBackgroundDrawable(new BitmapDrawable(mBmp));
					// MJPEG snapshots are taken from the decoded bitmap just before the busy flag
					// is cleared.
					if (isTakepic) {
						isTakepic = false;
						takePicture(mBmp);
					}
					bDisplayFinished = true;
				}
				this.cancel(true);
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			if (activityIsRun) {
				if (1 == what) {
					byte[] rgb = new byte[nVideoWidths * nVideoHeights * 2];
					// videodata是原视频流的字节数组
					NativeCaller.YUV4202RGB565(videodata, rgb, nVideoWidths, nVideoHeights);
					buffer = ByteBuffer.wrap(rgb);
					mBmp = Bitmap.createBitmap(nVideoWidths, nVideoHeights, Bitmap.Config.RGB_565);
					buffer.rewind();
				} else if (2 == what) {
					// Decodes only the first videoDataLen bytes of the shared array. On failure
					// the busy flag is cleared at once, so the next frame is not blocked.
					mBmp = BitmapFactory.decodeByteArray(videodata, 0, videoDataLen);
					if (mBmp == null) {
						Log.d(LOG_TAG, "bmp can't be decode...");
						bDisplayFinished = true;
					}
				}
			}
			return null;
		}
	}

	/**
	 * Forwards microphone audio to the camera only when a video frame arrived within the last
	 * second, using the timestamp that callBaceVideoData refreshes.
	 */
	public void AudioRecordData(byte[] data, int len) {
		if (len > 0) {
			if (Math.abs(System.currentTimeMillis() - lastLivestreamTiem) <= 1000) {
				NativeCaller.PPPPTalkAudioData(SystemValue.deviceId, data, len);
				Log.i("info", "传递音频给摄像机");
			} else {
				Log.i("info", "传递音频给摄像机,但摄像机不在线，无法上传");
			}
		}
	}

	/**
	 * Waits the given delay, then opens the session only if the activity is still running;
	 * clientInitNativeCaller uses 200 ms.
	 */
	class StartPPPPThread implements Runnable {
		private long delayTime;

		public StartPPPPThread(long delayTime) {
			this.delayTime = delayTime;
		}

		@Override
		public void run() {
			try {
				Thread.sleep(delayTime);
				if (activityIsRun) {
					StartCameraPPPP();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	class StopPPPPThread implements Runnable {
		@Override
		public void run() {
			try {
				StopCameraPPPP();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Empty text is skipped, and so is any tip while the application is in the background.
	 */
	protected void showTip(String text) {
		if (!TextUtils.isEmpty(text)) {
			if (!ApplicationUtil.isApplicationToBackground(this)) {
				getToastor().showSingletonLongToast(text);
			}
		}
	}

	/**
	 * Raises the flag every 5 s. refreshSpeed consumes it on the next frame, so the rate is not
	 * updated while frames stop arriving.
	 */
	private class UpdataspeedRunnable implements Runnable {
		@Override
		public void run() {
			isupdateSpeed = true;
			updateSpeedHandler.postDelayed(this, 5 * 1000);
		}
	}

	/**
	 * The file and database work run on a new thread, so the calling frame path is not held up.
	 */
	private void takePicture(final Bitmap bitmap) {
		new Thread() {
			public void run() {
				savePicToSDcard(bitmap);
			};
		}.start();
	}

	/**
	 * Writes quality-90 JPEG files under the external storage folder, named by date and device id,
	 * then records them as "picture". Any exception, including a missing directory, reports
	 * failure through cameraHandler.
	 */
	private void savePicToSDcard(final Bitmap bitmap) {
		try {
			File dirFile = new File(Environment.getExternalStorageDirectory(), IMAGE_DIR_NAME);
			if (!dirFile.exists()) {
				dirFile.mkdirs();
			}
			File myCaptureFile = new File(dirFile, getStrDate() + "_" + SystemValue.deviceId + ".jpg");
			BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bos);
				bos.flush();
			} finally {
				bos.close();
			}
			String createtime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
			dbUtil.open();
			try {
				dbUtil.createPicOrVideo(SystemValue.deviceId, myCaptureFile.getAbsolutePath(), "picture", createtime);
			} finally {
				dbUtil.close();
			}
			cameraHandler.sendEmptyMessage(ptz_takepic_ok);

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			cameraHandler.sendEmptyMessage(ptz_takepic_fail);
		} catch (Exception e) {
			e.printStackTrace();
			cameraHandler.sendEmptyMessage(ptz_takepic_fail);
		}
	}

	/**
	 * Pattern gives year-month-day_hour_minute_second and uses no colons, so the result can be
	 * used directly in the snapshot file name.
	 */
	private String getStrDate() {
		Date date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH_mm_ss");
		String strDate = sdf.format(date);
		return strDate;
	}

	/**
	 * Does nothing until the service is bound. Otherwise it initialises the native layer, logs the
	 * camera with state 1 and opens the session 200 ms later on a thread, but only if the activity
	 * is running.
	 */
	public void clientInitNativeCaller() {
		if (!PrivovelApp.getInstance().isBind()) {
			return;
		}
		NativeCaller.Init();
		if (this.lastCamera != null) {
			BaseLogCameraHelper.saveLogCamera(this, lastCamera.getCameraId(), lastCamera.getCameraName(), 1);
		}
		if (activityIsRun) {
			new Thread(new StartPPPPThread(200)).start();
		}
	}

	private void StartCameraPPPP() {
		try {
			// These checks are repeated here because this runs after the 200 ms delay, when the
			// activity or the binding may have changed.
			if (activityIsRun && lastCamera != null && PrivovelApp.getInstance().isBind()) {
				int result = NativeCaller.StartPPPP(lastCamera.getCameraId(), lastCamera.getAccount(), lastCamera.getPassword(), 1, "");
				Log.i("ip", "result:" + result);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void showExitDialogPlay() {
		new PromptMessageDialog.Builder(this).setTitle(getResources().getString(R.string.exit) + getResources().getString(R.string.camera_app_name)).setMessage("确认退出吗 ?").setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Clearing the flag before finish() makes callbacks and tasks that arrive during
				// shutdown skip their work.
				activityIsRun = false;
				finish();
			}
		}).setNegativeButton("取消", null).create().show();
	}

	/**
	 * The stream starts only once the surface has a size. With a camera bean, a full session is
	 * opened; without one, only the livestream is requested. surfaceChanged runs again on each
	 * size change.
	 */
	private class SurfaceCallback implements SurfaceHolder.Callback {
		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			if (holder == playHolder) {
				streamType = 10;
				if (activityIsRun) {
					if (lastCamera != null) {
						clientInitNativeCaller();
					} else {
						new Thread() {
							public void run() {
								NativeCaller.StartPPPPLivestream(SystemValue.deviceId, 10, 1);
								reconnectionCount++;
							}
						}.start();
					}
				}
			}
		}

		public void surfaceCreated(SurfaceHolder holder) {
		}

		public void surfaceDestroyed(SurfaceHolder holder) {
		}
	}

	private void startScreenBroadcastReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_USER_PRESENT);

		screenReceiver = new ScreenBroadcastReceiver();
		// Unregistered in onDestroy; the null check there covers the case where this registration
		// never ran.
		registerReceiver(screenReceiver, filter);
	}

	private class ScreenBroadcastReceiver extends BroadcastReceiver {
		private String action = null;

		@Override
		public void onReceive(Context context, Intent intent) {
			action = intent.getAction();
			if (Intent.ACTION_SCREEN_ON.equals(action)) {
			} else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
			} else if (Intent.ACTION_USER_PRESENT.equals(action)) {

			}
		}
	}

	protected boolean isDown = false;
	protected boolean isSecondDown = false;

	/**
	 * x1 and y1 hold the first point of the current gesture and x2 and y2 the latest; all four are
	 * reset to 0 on ACTION_UP.
	 */
	protected float x1 = 0;
	protected float x2 = 0;
	protected float y1 = 0;
	protected float y2 = 0;

	/**
	 * Returning false lets the view's own onTouchEvent run. setLongClickable(true) in onCreate
	 * makes that consume the down event, which keeps the rest of the gesture arriving here.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (!isDown) {
			x1 = event.getX();
			y1 = event.getY();
			isDown = true;
		}

		switch (event.getAction() & MotionEvent.ACTION_MASK) {

		case MotionEvent.ACTION_DOWN:
			savedMatrix.set(matrix);
			start.set(event.getX(), event.getY());
			mode = DRAG;
			break;
		case MotionEvent.ACTION_MOVE:
			x2 = event.getX();
			y2 = event.getY();

			break;
		case MotionEvent.ACTION_UP:
			x2 = event.getX();
			y2 = event.getY();
			// A gesture that moves less than 25 px on both axes counts as a tap; down at (100,100)
			// and up at (120,110) qualifies. It toggles the overlays only if no second finger
			// touched and video is showing.
			if (Math.abs(x1 - x2) < 25 && Math.abs(y1 - y2) < 25) {
				if (resolutionPopWindow != null && resolutionPopWindow.isShowing()) {
					resolutionPopWindow.dismiss();
				}
				if (mPopupWindowProgress != null && mPopupWindowProgress.isShowing()) {
					mPopupWindowProgress.dismiss();
				}
				if (!isSecondDown && !bProgress) {
					toggleTopAndBottom();
				}
				isSecondDown = false;
			}
			x1 = 0;
			x2 = 0;
			y1 = 0;
			y2 = 0;
			isDown = false;
			break;
		// 当屏幕上已经有触点(手指),再有一个手指压下屏幕
		case MotionEvent.ACTION_POINTER_DOWN:
			isSecondDown = true;
			oldDist = spacing(event);
			// A pinch is recognised only when the two fingers are more than 10 px apart; otherwise
			// mode keeps its earlier value.
			if (oldDist > 10f) {
				savedMatrix.set(matrix);
				midPoint(mid, event);
				mode = ZOOM;
			}
			break;
		}

		return false;
	}

	/**
	 * mode starts at 0, which equals NONE. onTouch sets DRAG on the first finger and ZOOM on a
	 * valid pinch.
	 */
	private static final int NONE = 0;
	protected static final int DRAG = 1;
	protected static final int ZOOM = 2;

	@Override
	public void CallBack_PTZParams(String did, int led_mod, int ptz_center_onstart, int ptz_run_times, int ptz_patrol_rate, int ptz_patrul_up_rate, int ptz_patrol_down_rate, int ptz_patrol_left_rate, int ptz_patrol_right_rate, int disable_preset) {
	}

}

/*
 * Shows one home camera's live feed inside a fragment. It takes the camera from login data, starts
 * and stops the native peer-to-peer session on worker threads, and draws incoming frames through a
 * Handler. Native callbacks reach the fragment through the BridgeService interfaces it registers.
 * State notices go through PPPPMsgHandler and frames through videoDataHandler, and both read the
 * shared lastCamera. The saved OPEN_CAMERA setting records whether the feed should run: onStart,
 * showCamImage and the frame callback read it, showCameraLoadingAnim sets it, and user stops and
 * final failures clear it. Clicks also open a camera chooser (a server list fetch, then a home
 * command whose reply triggers re-login), full-screen playback, the Bluetooth screen and the
 * operation log.
 */
package com.privovel.wsn.smarthome.fragment;

import android.annotation.SuppressLint;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.duowan.mobile.netroid.RequestQueue;
import com.duowan.mobile.netroid.listener.CustomListener;
import com.duowan.mobile.netroid.request.request.CustomStringRequest;
import com.privovel.app.PrivovelApp;
import com.privovel.app.R;
import com.privovel.app.fragment.SmartHomeFragment;
import com.privovel.app.util.AccountUtil;
import com.privovel.app.util.BitmapUtil;
import com.privovel.app.util.SignKeyHelp;
import com.privovel.wsn.smarthome.adapter.CommonViewHolder;
import com.privovel.wsn.smarthome.app.OpDeviceEnum;
import com.privovel.wsn.smarthome.app.SmartHomeApp;
import com.privovel.wsn.smarthome.bean.CameraDeviceBean;
import com.privovel.wsn.smarthome.dialog.CustomSingleSelectionDialog;
import com.privovel.wsn.smarthome.dialog.PromptMessageDialog;
import com.privovel.wsn.smarthome.enums.UserRoleOpEnum;
import com.privovel.wsn.smarthome.helper.BaseLogCameraHelper;
import com.privovel.wsn.smarthome.helper.HomeManageHelper;
import com.privovel.wsn.smarthome.helper.MinaHelper;
import com.privovel.wsn.smarthome.helper.UserPowerHelper;
import com.privovel.wsn.smarthome.listener.IHomeListener;
import com.privovel.wsn.smarthome.listener.ILogCameraListener;
import com.privovel.wsn.smarthome.listener.MessageHelper;
import com.privovel.wsn.smarthome.net.http.NetworkHelper;
import com.privovel.wsn.smarthome.net.http.SmartHomeConstant;
import com.privovel.wsn.smarthome.obj.BaseAppLogin;
import com.privovel.wsn.smarthome.obj.BaseLogCameraCommand;
import com.privovel.wsn.smarthome.obj.HomeManage;
import com.privovel.wsn.smarthome.obj.UserPurviewBean;
import com.privovel.wsn.smarthome.ui.BlueDeviceActivity;
import com.privovel.wsn.smarthome.ui.LogInfoActivity;
import com.privovel.wsn.smarthome.util.Constants;
import com.privovel.wsn.smarthome.util.MobileUtil;
import com.privovel.wsn.smarthome.util.StringUtils;
import com.velribex.activity.GridCameraActivity;
import com.velribex.activity.PlayActivity;
import com.velribex.activity.PlayBaseActivity;
import com.velribex.bean.SystemValue;
import com.velribex.bean.WsnCameraBean;
import com.velribex.bean.WsnCameraList;
import com.velribex.http.Netroid;
import com.velribex.service.BridgeService;
import com.velribex.util.FileUtil;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import vstc2.nativecaller.NativeCaller;

/**
 * Acts as the view for the home camera and as the receiver of the bridge service's camera and
 * playback callbacks, the log-camera replies and the home-manage replies.
 */
public class DeviceFragment extends BaseFragment implements ILogCameraListener, IHomeListener, View.OnClickListener, BridgeService.IpcamClientInterface, BridgeService.PlayInterface {
    /**
     * Width and height of the most recent frame accepted by callBaceVideoData, overwritten on each
     * accepted frame.
     */
    public int nVideoWidths = 0;
    public int nVideoHeights = 0;
    /**
     * The same tag goes both to the camera-list request and to its listener, so the queue can
     * match that request.
     */
    private static final String REQUESTS_LOAD_CAMERA_TAG = "requestsLoadCamera";
    /**
     * Message code for videoDataHandler that resets the view to the stopped state. It stays apart
     * from frame codes 1 and 2 and from the loading code 100.
     */
    private static final int CLOSE_CAMECA = 1000;
    /**
     * Bundle key under which BSMsgNotifyData passes the reporting camera's id to PPPPMsgHandler.
     */
    private static final String CAMERA_DID = "did";
    /**
     * Bundle key for the state value. When it is missing, Bundle.getInt returns 0.
     */
    private static final String STR_MSG_PARAM = "msgparam";
    /**
     * Created anew in each onCreateView and stopped in onDestroyView, so requests only live as
     * long as the view.
     */
    protected RequestQueue requestQueue;
    //蓝牙操作按钮
    private Button btBlueOperate;
    /**
     * Time of the last frame accepted. Frames that arrive within 125 ms of it are dropped.
     */
    private long lastTimeMillis;
    /**
     * The camera currently selected for this home, or null when none is set. Every callback
     * compares the camera id it receives with this one before acting.
     */
    private CameraDeviceBean lastCamera;
    private View loadCameraLy;
    private Button cameraOnlineCountBt;
    private Button cameraFullScreenBt;
    private ImageView loadAnimImage;
    private TextView loadingStatusText;
    private ImageView homeCameraImage;
    private ImageView startOrStopCameraImage;
    /**
     * Full-size bitmap of the latest frame. It is recycled at the start of every videoDataHandler
     * message.
     */
    private Bitmap cameraBitmap;
    /**
     * Loaded from loadAnimImage's drawable the first time the loading animation is needed, then
     * reused.
     */
    private AnimationDrawable animationDrawable;
    private TextView camaraName;
    private View camaraSwitchLy;
    private Button camaraSwitch;
    /**
     * Permission bean from the last login. A later login without one keeps the old value, because
     * initCameraPurview only assigns non-null input.
     */
    private UserPurviewBean userPurviewBean;
    private Button showOrHideCamera;
    /**
     * The latest frame's buffer and length, assigned on each accepted frame.
     */
    private byte[] videodata = null;
    private int videoDataLen = 0;
    /**
     * Set once StartCameraPPPP has tried a connection. StopCameraPPPP writes a disconnect log
     * entry only while it is set, and a manual stop from the image clears it.
     */
    private boolean saveCamecaLog = false;
    @SuppressLint("HandlerLeak")
    private Handler PPPPMsgHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                // Drops state notices once the activity is finishing or when no camera is
                // selected.
                if (getActivity().isFinishing() || lastCamera == null) {
                    return;
                }
                Bundle bd = msg.getData();
                int msgType = msg.what;
                int msgParam = bd.getInt(STR_MSG_PARAM);
                String did = bd.getString(CAMERA_DID);
                // Only message type 0, the connection state, is handled. Other types are ignored.
                switch (msgType) {
                    // 连接状态消息
                    case 0:
                        // Ignores states reported for a camera other than the selected one, such
                        // as the old camera's session after a switch.
                        if (lastCamera != null && did.equals(lastCamera.getCameraId())) {
                            // Stores the raw state on the bean so showCameraLoadingAnim can show
                            // it on the next start.
                            lastCamera.setCameraType(msgParam);
                            // Runs before the branches below. For a camera already marked
                            // connected, any state other than 0, 1, 2, 11 or 12 makes
                            // showCameraStatus close the session and show a toast first.
                            showCameraStatus(msgParam);
                            // State 2 maps to pppp_status_online in getCameraStatus. The live
                            // stream is started, the camera is marked connected and the loading
                            // overlay is hidden.
                            if (msgParam == 2) {
                                NativeCaller.StartPPPPLivestream(did, 10, 1);
                                lastCamera.setCameraconnect(true);
                                closeCameraLoadingAnim();
                            } else if (msgParam == 3 || msgParam == 5 ||
                                    msgParam == 6 || msgParam == 8) {

                                // States 3, 5, 6 and 8 end the attempt. The session is stopped and
                                // the saved flag is cleared so onStart does not reconnect, and the
                                // toast shows the mapped text, e.g. 8 gives pppp_status_pwd_error.
                                NativeCaller.StopPPPP(did);
                                //设置摄像头保持状态
                                PrivovelApp.getInstance().saveBooleanToSetting(Constants.OPEN_CAMERA, false);
                                closeCameraLoadingAnim();
                                startOrStopCameraImage.setImageDrawable(getResources().getDrawable(R.drawable.start_camera));
                                startOrStopCameraImage.setVisibility(View.VISIBLE);
                                getToastor().showLongToast(getCameraStatus(msgParam));
                            } else if (msgParam == 4 || msgParam == 7) {
                                // States 4 and 7 (the disconnect and timeout strings) start a
                                // fresh connection through reStartCamera instead of giving up.
                                reStartCamera();
                            }
                        }
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                // Failures are only printed, so the view keeps whatever state it had before the
                // message.
                e.printStackTrace();
            }
        }
    };
    @SuppressLint("HandlerLeak")
    private Handler videoDataHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                // Recycles the previous full-size frame before any message is handled, including
                // messages that do not draw a new frame.
                if (cameraBitmap != null) {
                    cameraBitmap.recycle();
                }
                switch (msg.what) {
                    case 1:
                        // RGB_565 takes two bytes per pixel, so a 640x480 frame needs 640*480*2 =
                        // 614400 bytes. The native call converts the YUV420 frame carried in
                        // the message into this buffer.
                        byte[] yuvData = (byte[]) msg.obj;
                        int frameWidth = msg.arg1;
                        int frameHeight = msg.arg2;
                        byte[] rgb = new byte[frameWidth * frameHeight * 2];
                        NativeCaller.YUV4202RGB565(yuvData, rgb, frameWidth, frameHeight);
                        ByteBuffer buffer = ByteBuffer.wrap(rgb);
                        cameraBitmap = Bitmap.createBitmap(frameWidth, frameHeight, Bitmap.Config.RGB_565);
                        cameraBitmap.copyPixelsFromBuffer(buffer);
                        // copyPixelsFromBuffer advances the wrapped buffer, so it is rewound
                        // afterwards.
                        buffer.position(0);
                        // Scales the frame to the image view's current size. A null result leaves
                        // the previous picture on screen.
                        Bitmap bitmap = BitmapUtil.zoomImg(cameraBitmap, homeCameraImage.getWidth(), homeCameraImage.getHeight());
                        if (bitmap != null) {
                            homeCameraImage.setImageBitmap(bitmap);
                        }
                        break;
                    case 2:
                        // decodeByteArray returns null for bytes it cannot decode, and the view
                        // then keeps its previous picture.
                        cameraBitmap = BitmapFactory.decodeByteArray((byte[]) msg.obj, 0, msg.arg1);
                        if (cameraBitmap != null) {
                            Bitmap zoomBitmap = BitmapUtil.zoomImg(cameraBitmap, homeCameraImage.getWidth(), homeCameraImage.getHeight());
                            if (zoomBitmap != null) {
                                homeCameraImage.setImageBitmap(zoomBitmap);
                            }
                        }
                        break;
                    case 100:
                        // Sent by showCamImage when the camera changes or is removed. It shows the
                        // overlay and refreshes the name, count and cached snapshot from
                        // lastCamera.
                        loadCameraLy.setVisibility(View.VISIBLE);
                        showDefaultCacheImage();
                        break;
                    case CLOSE_CAMECA:
                        // Sent by the frame callback when frames still arrive after OPEN_CAMERA
                        // was cleared. It stops the session and shows the start button.
                        closeCamImage();
                        if (startOrStopCameraImage != null) {
                            startOrStopCameraImage.setImageDrawable(getResources().getDrawable(R.drawable.start_camera));
                            startOrStopCameraImage.setVisibility(View.VISIBLE);
                        }
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView comes from BaseFragment's onCreateView, and every id looked up below must exist
        // in that layout.
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        btBlueOperate = (Button) rootView.findViewById(R.id.bt_blue_operate);
        loadCameraLy = rootView.findViewById(R.id.camera_loading_ly);
        cameraOnlineCountBt = (Button) rootView.findViewById(R.id.bt_camera_online_count);
        cameraFullScreenBt = (Button) rootView.findViewById(R.id.bt_camera_full_screen);
        loadAnimImage = (ImageView) rootView.findViewById(R.id.load_anim_image);
        loadingStatusText = (TextView) rootView.findViewById(R.id.loading_status_text);
        homeCameraImage = (ImageView) rootView.findViewById(R.id.home_camera_image);
        startOrStopCameraImage = (ImageView) rootView.findViewById(R.id.start_or_stop_camera_image);
        showOrHideCamera = (Button) rootView.findViewById(R.id.bt_show_or_hide);
        camaraName = (TextView) rootView.findViewById(R.id.camara_name_tv);
        camaraSwitchLy = rootView.findViewById(R.id.camara_switch_ly);
        camaraSwitch = (Button) rootView.findViewById(R.id.camara_switch_bt);
        startOrStopCameraImage.setOnClickListener(this);
        homeCameraImage.setOnClickListener(this);
        cameraFullScreenBt.setOnClickListener(this);
        camaraSwitch.setOnClickListener(this);
        showOrHideCamera.setOnClickListener(this);
        btBlueOperate.setOnClickListener(this);
        rootView.findViewById(R.id.bt_look_over_operate_log).setOnClickListener(this);
        // Registers for log-camera and home-manage replies. onDestroyView removes both
        // registrations.
        MessageHelper.addLogCameraListener(this);
        MessageHelper.addHomeManageListener(this);
        // A fresh queue for each view, stopped again in onDestroyView.
        requestQueue = Netroid.newDefaultRequestQueue(getActivity().getApplicationContext());
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reconnects only when the saved flag is set and the parent fragment is visible. Otherwise
        // it only shows the cached snapshot.
        boolean openCamera = PrivovelApp.getInstance().getBooleanFromSetting(Constants.OPEN_CAMERA, false);
        if (openCamera && getParentFragment().getUserVisibleHint()) {
            startCamImage();
        } else {
            showDefaultCacheImage();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Every pause stops the session, but the saved flag stays as it is, so the next onStart
        // reconnects if it is still set.
        closeCamImage();
    }

    /**
     * Hides the start button and connects only when no session is marked connected. A visible
     * fragment restarts the camera, while a hidden one only registers the bridge callbacks.
     */
    public void startCamImage() {
        if (startOrStopCameraImage != null) {
            startOrStopCameraImage.setVisibility(View.GONE);
        }
        if ((lastCamera == null) || (!lastCamera.isCameraconnect())) {
            if (getUserVisibleHint()) {
                reStartCamera();
            } else {
                initCameraListen();
            }
        }
    }

    public void closeCamImage() {
        // Unregisters the bridge callbacks first so that no more frames are handled. The native
        // stop then runs on a worker thread, and the bean is marked disconnected right away
        // without waiting for it.
        removeCameraListen();
        if (lastCamera != null) {
            new Thread(new StopPPPPThread(lastCamera.getCameraId(), lastCamera.getCameraName())).start();
            lastCamera.setCameraconnect(false);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getView() != null) {
            if (isVisibleToUser) {
                initCameraListen();
            } else {
                removeCameraListen();
            }
        }
    }

    /**
     * The View parameter fits a layout onClick handler. It opens the camera grid for the current
     * user.
     */
    public void ViewCameraOnClick(View V) {
        ViewCameraOnClick(SmartHomeApp.getIntanceHelper().getUsername());
    }

    public void ViewCameraOnClick(String username) {
        // The grid screen receives the username under the "userNumber" extra.
        Intent toGridCameraView = new Intent(getActivity(), GridCameraActivity.class);
        toGridCameraView.putExtra("userNumber", username);
        startActivity(toGridCameraView);
    }

    /**
     * Registers the callbacks again and starts a new connection for lastCamera. With no camera
     * selected it only registers the callbacks.
     */
    public void reStartCamera() {
        try {
            initCameraListen();
            if (lastCamera != null) {
                clientInitNativeCaller();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void startCameraServerice() {
        // Starts the foreground service only when the app is not yet bound to it.
        if (!PrivovelApp.getInstance().isBind()) {
            PrivovelApp.getInstance().startForegroundService();
        }
    }

    /**
     * When the service is not bound, starts it and blocks the calling thread for 200 ms. The
     * callbacks are registered only if binding has finished by then; otherwise a later call has to
     * register them.
     */
    private void initCameraListen() {
        if (!PrivovelApp.getInstance().isBind()) {
            startCameraServerice();
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (PrivovelApp.getInstance().isBind()) {
            BridgeService.setIpcamClientInterface(this);
            BridgeService.setPlayInterface(this);
        }
    }

    private void removeCameraListen() {
        // Unregistering is skipped entirely while the service is unbound.
        if (PrivovelApp.getInstance().isBind()) {
            BridgeService.removeIpcamClientInterface();
            BridgeService.removePlayInterface();
        }
    }

    @Override
    public void onDestroyView() {
        try {
            BridgeService.removePlayInterface();
            BridgeService.removeIpcamClientInterface();
            MessageHelper.removeLogCameraListener(this);
            MessageHelper.removeHomeManageListenerr(this);
            if (requestQueue != null) {
                requestQueue.stop();
            }
            boolean openCamera = PrivovelApp.getInstance().getBooleanFromSetting(Constants.OPEN_CAMERA, false);
            if (lastCamera != null && openCamera) {
                new Thread(new StopPPPPThread(lastCamera.getCameraId(), lastCamera.getCameraName())).start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroyView();
    }

    private void StopCameraPPPP(String did, String cameraName) {
        try {
            // Runs on a StopPPPPThread. It needs a non-null id and a bound service. A disconnect
            // entry (type 0) is logged only after a connection attempt, and the live stream is
            // stopped before the session.
            if ((did != null) && PrivovelApp.getInstance().isBind()) {
                if (lastCamera != null && saveCamecaLog) {
                    BaseLogCameraHelper.saveLogCamera(getActivity(), did, cameraName, 0);
                }
                NativeCaller.StopPPPPLivestream(did);
                NativeCaller.StopPPPP(did);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getFragmentType() {
        // Fixed type value that this fragment reports to BaseFragment.
        return 1003;
    }

    /**
     * Called with login data. It refreshes the permission view, then picks one of four paths: the
     * same camera (reconnect if it is not connected), a different camera (stop the old one, then
     * connect the new one), the first camera ever, or no camera (stop and clear). When the saved
     * flag is off it only records the camera.
     */
    public void showCamImage(BaseAppLogin appLogin) {
        try {
            initCameraPurview(appLogin);
            boolean openCamera = PrivovelApp.getInstance().getBooleanFromSetting(Constants.OPEN_CAMERA, false);
            if (openCamera) {
                Message msg = new Message();
                msg.what = 100;
                if (appLogin != null) {
                    CameraDeviceBean tepmCamera = appLogin.getCameraDeviceBean();
                    if (tepmCamera != null) {
                        //摄像头已经初始化了
                        if (lastCamera != null) {
                            // Same id: the early return also skips the cached-image refresh at the
                            // end.
                            if (lastCamera.getCameraId().equals(tepmCamera.getCameraId())) {
                                //摄像头ID相同
                                if (!lastCamera.isCameraconnect()) {
                                    clientInitNativeCaller();
                                }
                                return;
                            } else {
                                //摄像头ID不相同
                                new Thread(new StopPPPPThread(lastCamera.getCameraId(), lastCamera.getCameraName())).start();
                                lastCamera = tepmCamera;
                                videoDataHandler.sendMessage(msg);
                                try {
                                    Thread.sleep(200);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                clientInitNativeCaller();
                            }
                        } else {
                            //从来没有初始化摄像头
                            videoDataHandler.sendMessage(msg);
                            lastCamera = tepmCamera;
                            clientInitNativeCaller();
                        }
                    } else {
                        //关闭摄像头
                        if (lastCamera != null) {
                            new Thread(new StopPPPPThread(lastCamera.getCameraId(), lastCamera.getCameraName())).start();
                        }
                        lastCamera = null;
                        videoDataHandler.sendMessage(msg);
                    }
                } else {
                    //关闭摄像头
                    if (lastCamera != null) {
                        new Thread(new StopPPPPThread(lastCamera.getCameraId(), lastCamera.getCameraName())).start();
                    }
                    lastCamera = null;
                    videoDataHandler.sendMessage(msg);
                }
            } else {
                // Flag off: only remembers the camera, or clears it, without connecting. A later
                // start uses this value.
                if (appLogin != null) {
                    lastCamera = appLogin.getCameraDeviceBean();
                } else {
                    lastCamera = null;
                }
            }
            //显示默认的默认图片
            showDefaultCacheImage();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void clientInitNativeCaller() {
        // Needs a created view and a bound service, and does nothing otherwise.
        // showCameraLoadingAnim also sets the saved flag. The native library is initialised, a
        // connect entry (type 1) is logged, the snapshot file "<id>.jpg" is shown, and the
        // connection itself starts on a worker thread after 200 ms.
        if ((loadCameraLy != null) && PrivovelApp.getInstance().isBind()) {
            showCameraLoadingAnim();
            NativeCaller.Init();
            if (lastCamera != null) {
                BaseLogCameraHelper.saveLogCamera(getActivity(), lastCamera.getCameraId(), lastCamera.getCameraName(), 1);
                String strLocalPath = lastCamera.getCameraId() + ".jpg";
                Bitmap bitmap = FileUtil.getLoacalBitmap(strLocalPath);
                if (bitmap != null) {
                    homeCameraImage.setImageDrawable(new BitmapDrawable(getResources(), bitmap));
                }
            }
            new Thread(new StartPPPPThread(200)).start();
        }
    }

    private void StartCameraPPPP() {
        // Runs on a StartPPPPThread. The return value of StartPPPP is only logged; state changes
        // arrive later through BSMsgNotifyData.
        try {
            if (getActivity().isFinishing()) {
                return;
            }
            if ((lastCamera != null) && PrivovelApp.getInstance().isBind()) {
                // Set before the attempt, so any later stop records a disconnect log entry for
                // this camera.
                saveCamecaLog = true;
                int result = NativeCaller.StartPPPP(lastCamera.getCameraId(), lastCamera.getAccount(), lastCamera.getPassword(), 1, "");
                Log.i("ip", "result:" + result);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void callBaceVideoData(String did, byte[] videobuf, int h264Data, int len, int width, int height, int originFrameLen) {
        try {
            if (!getParentFragment().getUserVisibleHint()) {
                closeCamImage();
            } else {
                boolean openCamera = PrivovelApp.getInstance().getBooleanFromSetting(Constants.OPEN_CAMERA, false);
                if (!openCamera) {
                    Message msg = new Message();
                    msg.what = CLOSE_CAMECA;
                    videoDataHandler.sendMessage(msg);
                } else {
                    long currentTimeMillis = System.currentTimeMillis();
                    // Frames at 0, 100 and 130 ms: the one at 0 is accepted, the one at 100 is
                    // dropped (100 < 125), and the one at 130 is accepted (130 ≥ 125).
                    if (((currentTimeMillis - lastTimeMillis) < 125)) {
                        System.out.println("小于125毫秒内将不处理");
                    } else {
                        // The timestamp is updated before the camera id check, so a frame from
                        // another camera still uses up the 125 ms slot.
                        lastTimeMillis = currentTimeMillis;
                        if (getActivity().isFinishing()) {
                            return;
                        }
                        if ((lastCamera != null) && did.equals(lastCamera.getCameraId())) {
                            Message msg = new Message();
                            // The frame reaches the handler through the message, so each message
                            // keeps its own buffer, length and size.
                            videodata = videobuf;
                            videoDataLen = len;
                            nVideoWidths = width;
                            nVideoHeights = height;

                            // Value 1 selects handler code 1, which converts a raw frame with the
                            // given size. A width or height of zero or less is dropped, because
                            // the RGB buffer size is computed from them.
                            if (h264Data == 1) {
                                if (width <= 0 || height <= 0) {
                                    return;
                                }
                                Log.i("info", "h264Data....");
                                msg.what = 1;
                                msg.arg1 = width;
                                msg.arg2 = height;
                            } else {
                                // Any other value is treated as JPEG bytes, and the handler
                                // decodes len bytes of them.
                                Log.i("info", "MJPEG....");
                                msg.what = 2;
                                msg.arg1 = len;
                            }
                            msg.obj = videobuf;
                            videoDataHandler.sendMessage(msg);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void callBackCameraParamNotify(String did, int resolution, int brightness, int contrast, int hue, int saturation, int flip) {

    }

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
        if (getActivity().isFinishing()) {
            return;
        }
        Log.d("ip", "type:" + type + " param:" + param);
        Bundle bd = new Bundle();
        Message msg = PPPPMsgHandler.obtainMessage();
        msg.what = type;
        bd.putInt(STR_MSG_PARAM, param);
        bd.putString(CAMERA_DID, did);
        msg.setData(bd);
        PPPPMsgHandler.sendMessage(msg);
    }

    @Override
    public void BSSnapshotNotify(String did, byte[] bImage, int len) {
        // Only a snapshot of the selected camera is used. It is decoded, scaled and saved as
        // "<did>.jpg" on the UI thread; that is the file that showDefaultCacheImage and
        // clientInitNativeCaller load later. A failed save is only printed, and the image is still
        // shown.
        if ((lastCamera != null) && lastCamera.getCameraId().equals(did)) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Bitmap bitmap = BitmapFactory.decodeByteArray(bImage, 0, len);
                    if (bitmap != null) {
                        Bitmap zoomBitmap = BitmapUtil.zoomImg(bitmap, homeCameraImage.getWidth(), homeCameraImage.getHeight());
                        if (zoomBitmap != null) {
                            try {
                                FileUtil.bitmapTofile(zoomBitmap, did + ".jpg");
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            // Shows the snapshot only while a view exists.
                            if (loadCameraLy != null) {
                                homeCameraImage.setImageBitmap(zoomBitmap);
                            }
                        }
                    }
                }
            });
        }
    }

    @Override
    public void callBackUserParams(String did, String user1, String pwd1, String user2, String pwd2, String user3, String pwd3) {
    }

    @Override
    public void CameraStatus(String did, int status) {

    }

    @Override
    public void CallBack_PTZParams(String did, int led_mod, int ptz_center_onstart, int ptz_run_times, int ptz_patrol_rate, int ptz_patrul_up_rate, int ptz_patrol_down_rate, int ptz_patrol_left_rate, int ptz_patrol_right_rate, int disable_preset) {

    }

    private void initCameraPurview(BaseAppLogin appLogin) {
        // A login without a permission bean keeps the previous one.
        if (appLogin != null) {
            userPurviewBean = appLogin.getUserPurviewBean();
        }
        //摄像头的权限
        String operatorMessage = UserPowerHelper.getAllowOperatorMessage(UserRoleOpEnum.CAMERA_SWITCH_AUTHORIZE);
        // An empty operator message shows the switch button to everyone. Otherwise the button
        // shows only when the permission bean allows switching cameras.
        if (StringUtils.isEmpty(operatorMessage)) {
            camaraSwitchLy.setVisibility(View.VISIBLE);
        } else {
            if (userPurviewBean != null && userPurviewBean.isCameraSwicth()) {
                camaraSwitchLy.setVisibility(View.VISIBLE);
            } else {
                camaraSwitchLy.setVisibility(View.GONE);
            }
        }
    }

    private void showDefaultCacheImage() {
        // Fills in the connection count, the name and the cached snapshot of the selected camera,
        // and clears the picture when no file exists. With no camera it resets the labels and also
        // hides the loading overlay.
        try {
            if (lastCamera != null) {
                cameraOnlineCountBt.setText("连接数：" + lastCamera.getCount());
                camaraName.setText("摄像头：" + lastCamera.getCameraName());
                // The file is named after the camera id, and BSSnapshotNotify writes it.
                Bitmap bitmap = BitmapUtil.zoomImg(FileUtil.getLoacalBitmap(lastCamera.getCameraId() + ".jpg"), homeCameraImage.getWidth(), homeCameraImage.getHeight());
                if (bitmap != null) {
                    homeCameraImage.setImageDrawable(new BitmapDrawable(getResources(), bitmap));
                } else {
                    homeCameraImage.setImageDrawable(null);
                }
            } else {
                cameraOnlineCountBt.setText("连接数：0");
                camaraName.setText("摄像头：");
                homeCameraImage.setImageDrawable(null);
                closeCameraLoadingAnim();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showCameraStatus(int msgParam) {
        // Always updates the status text. Further action happens only while the camera is marked
        // connected: states 2, 11 and 12 change nothing, states 0 and 1 show the loading
        // animation, and any other state stops the session with a toast.
        if (loadingStatusText != null && lastCamera != null) {
            String cameraName = lastCamera.getCameraName();
            String status = getCameraStatus(msgParam);
            loadingStatusText.setText("【" + cameraName + "】" + status);
            if (lastCamera.isCameraconnect()) {
                if (msgParam == 2 //摄像头在线
                        || msgParam == 11
                        || msgParam == 12
                        ) {
                } else if (msgParam == 0//正在连接
                        || msgParam == 1//初始化
                        ) {
                    startOrStopCameraImage.setVisibility(View.GONE);
                    loadCameraLy.setVisibility(View.VISIBLE);
                    if (animationDrawable == null) {
                        animationDrawable = (AnimationDrawable) loadAnimImage.getDrawable();
                    }
                    if (!animationDrawable.isRunning()) {
                        animationDrawable.start();
                    }
                } else {
                    //连接异常，关闭摄像头
                    closeCamImage();
                    getToastor().showLongToast("摄像机机视频流通信连接失败，请检查网络是否通畅");
                    closeCameraLoadingAnim();
                    startOrStopCameraImage.setImageDrawable(getResources().getDrawable(R.drawable.start_camera));
                    startOrStopCameraImage.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private String getCameraStatus(int msgParam) {
        // Maps a state code to its string resource. Codes not listed, such as 9, 11 or 12, get
        // pppp_status_unknown. getActivity() must still return the activity.
        int resultId;
        switch (msgParam) {
            case 0:
                resultId = R.string.pppp_status_connecting;
                break;
            case 1:
                resultId = R.string.pppp_status_initialing;
                break;
            case 2:
                resultId = R.string.pppp_status_online;
                break;
            case 4:
                resultId = R.string.pppp_status_disconnect;
                break;
            case 5:
                resultId = R.string.pppp_status_invalid_id;
                break;
            case 6:
                resultId = R.string.device_not_on_line;
                break;
            case 3:
                resultId = R.string.pppp_status_connect_failed;
                break;
            case 7:
                resultId = R.string.pppp_status_connect_timeout;
                break;
            case 8:
                resultId = R.string.pppp_status_pwd_error;
                break;
            default:
                resultId = R.string.pppp_status_unknown;
        }
        return getActivity().getResources().getString(resultId);
    }

    private void showOpenCameraDialog() {
        // The positive button has no listener and only closes the dialog. The negative button
        // starts the camera.
        new PromptMessageDialog.Builder(getActivity())
                .setTitle("网络提示")
                .setMessage("当前网络非WiFi状态，会消耗大量数据流量，是否继续监控？")
                .setPositiveButton("停止监控", null)
                .setNegativeButton("继续监控", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startCamImage();
                    }
                }).create().show();
    }

    private void showCameraLoadingAnim() {
        // Registers the callbacks again and sets the saved flag, so later onStart and showCamImage
        // calls reconnect. The current state is shown from the value stored on lastCamera, which
        // must not be null here.
        if (PrivovelApp.getInstance().isBind()) {
            BridgeService.setIpcamClientInterface(this);
            BridgeService.setPlayInterface(this);
        }
        startOrStopCameraImage.setVisibility(View.GONE);
        loadCameraLy.setVisibility(View.VISIBLE);
        PrivovelApp.getInstance().saveBooleanToSetting(Constants.OPEN_CAMERA, true);
        if (animationDrawable == null) {
            animationDrawable = (AnimationDrawable) loadAnimImage.getDrawable();
        }
        if (!animationDrawable.isRunning()) {
            animationDrawable.start();
        }
        showCameraStatus(lastCamera.getCameraType());
    }

    private void closeCameraLoadingAnim() {
        // Hides the overlay even when the animation was never loaded.
        if (animationDrawable != null && animationDrawable.isRunning()) {
            animationDrawable.stop();
        }
        loadCameraLy.setVisibility(View.GONE);
    }

    @Override
    public void handleLogCamera(BaseLogCameraCommand baseLogCameraCommand) {
        if (lastCamera != null) {
            if (baseLogCameraCommand != null && baseLogCameraCommand.isResult()) {
                String cameraId = baseLogCameraCommand.getCameraId();
                String scenecCammeraId = lastCamera.getCameraId();
                if (!StringUtils.isEmpty(cameraId) && !StringUtils.isEmpty(scenecCammeraId) && cameraId.equals(scenecCammeraId)) {
                    lastCamera.setCount(baseLogCameraCommand.getCount());
                    cameraOnlineCountBt.setText("连接数：" + lastCamera.getCount());
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.home_camera_image:
                homeCameraImageHandle();
                break;
            case R.id.start_or_stop_camera_image:
                startOrStopCameraImageHandle();
                break;
            case R.id.camara_switch_bt:
                String username = SmartHomeApp.getIntanceHelper().getUsername();
                String creatorUsername = SmartHomeApp.getIntanceHelper().getCreator();
                // Missing account data gives a toast. A user who is not the creator needs the
                // camera switch permission, while the creator can always load the camera list.
                if (StringUtils.isEmpty(username) || StringUtils.isEmpty(creatorUsername)) {
                    getToastor().showSingletonLongToast("账号信息丢失，请重新登陆");
                } else if (!username.equals(creatorUsername)) {
                    if (userPurviewBean != null && userPurviewBean.isCameraSwicth()) {
                        loadCameraHandle();
                    } else {
                        getToastor().showSingletonLongToast("抱歉，您没有权限操作该设置,请向管理员申请吧！");
                    }
                } else {
                    loadCameraHandle();
                }
                break;
            case R.id.bt_camera_full_screen:
                cameraFullScreenHandle();
                break;
            case R.id.bt_blue_operate:
                if (MobileUtil.isSupportBLE(getActivity())) {
                    Intent intentgpblue = new Intent();
                    intentgpblue.setClass(getActivity(), BlueDeviceActivity.class);
                    startActivity(intentgpblue);
                } else {
                    getToastor().showSingletonLongToast("抱歉,您的手机不支持蓝牙4.0，无法操作蓝牙设备");
                }
                break;
            case R.id.bt_look_over_operate_log:
                Intent intentop = new Intent();
                intentop.setClass(getActivity(), LogInfoActivity.class);
                intentop.putExtra("mLogCode", "LOG_OP");
                startActivity(intentop);
                break;
            case R.id.bt_show_or_hide:
                // Switches the inherited relativeLayout between shown and hidden and swaps the
                // button icon. setBounds is needed because setCompoundDrawables draws with the
                // drawable's own bounds.
                if (relativeLayout.getVisibility() == View.VISIBLE) {
                    relativeLayout.setVisibility(View.GONE);
                    Drawable drawable = getResources().getDrawable(R.drawable.camera_show);
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                    showOrHideCamera.setCompoundDrawables(null, null, drawable, null);
                } else {
                    relativeLayout.setVisibility(View.VISIBLE);
                    Drawable drawable = getResources().getDrawable(R.drawable.camera_hide);
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                    showOrHideCamera.setCompoundDrawables(null, null, drawable, null);
                }
                break;
        }
    }

    private void startOrStopCameraImageHandle() {
        // With no camera set, the start button stays visible and a toast explains why.
        if (lastCamera == null) {
            startOrStopCameraImage.setVisibility(View.VISIBLE);
            getToastor().showSingletonLongToast("您还未设置摄像头哦！");
        } else {
            int netwrokType = NetworkHelper.getInstance().NetworkConnectStatus(PrivovelApp.getInstance());
            // Network type 2 starts right away. Any other value asks for confirmation in the
            // dialog first.
            if (netwrokType == 2) {
                startCamImage();
            } else {
                showOpenCameraDialog();
            }
        }
    }

    private void homeCameraImageHandle() {
        if (lastCamera == null) {
            startOrStopCameraImage.setVisibility(View.VISIBLE);
            getToastor().showSingletonLongToast("您还未设置摄像头哦！");
        } else {
            // A visible start button means the feed is already stopped, so only the saved flag is
            // cleared. Otherwise the session is stopped, the start button is shown, and the flag
            // and the log marker are cleared.
            if (startOrStopCameraImage.getVisibility() == View.VISIBLE) {
                PrivovelApp.getInstance().saveBooleanToSetting(Constants.OPEN_CAMERA, false);
            } else {
                closeCamImage();
                closeCameraLoadingAnim();
                startOrStopCameraImage.setVisibility(View.VISIBLE);
                PrivovelApp.getInstance().saveBooleanToSetting(Constants.OPEN_CAMERA, false);
                saveCamecaLog = false;
            }
        }
    }

    private void cameraFullScreenHandle() {
        // Copies the id, name, password and account into the static SystemValue fields before
        // launching playback. Users who are restricted (a non-empty operator message and no switch
        // permission) get PlayBaseActivity, and everyone else gets PlayActivity.
        if (lastCamera != null && !StringUtils.isEmpty(lastCamera.getCameraId())) {
            SystemValue.deviceId = lastCamera.getCameraId();
            SystemValue.deviceName = lastCamera.getCameraName();
            SystemValue.devicePass = lastCamera.getPassword();
            SystemValue.account = lastCamera.getAccount();
            String operatorMessage = UserPowerHelper.getAllowOperatorMessage(UserRoleOpEnum.CAMERA_SWITCH_AUTHORIZE);
            if (!StringUtils.isEmpty(operatorMessage) && (userPurviewBean == null || !userPurviewBean.isCameraSwicth())) {
                Intent intent = new Intent(getActivity(), PlayBaseActivity.class);
                intent.putExtra("cameraDeviceBean", lastCamera);
                startActivity(intent);
            } else {
                Intent intent = new Intent(getActivity(), PlayActivity.class);
                intent.putExtra("cameraDeviceBean", lastCamera);
                startActivity(intent);
            }
        } else {
            getToastor().showSingletonLongToast("还未设置摄像头哦！");
        }
    }

    /**
     * 加载摄像头信息
     */
    public void loadCameraHandle() {
        // Sends the username and home id to the camera-list endpoint, with a signature from
        // SignKeyHelp in the query. An empty list gives a toast that depends on whether the user
        // created the home. A non-empty list opens the chooser. A failure shows the server error
        // or a fallback message.
        Map<String, String> params = new HashMap<String, String>();
        params.put("username", SmartHomeApp.getIntanceHelper().getUsername());
        params.put("homeId", String.valueOf(SmartHomeApp.getIntanceHelper().getHomeId()));
        String baseUrl = SmartHomeConstant.getHomeBaseHttp() + "/wsncamera/getUserAuthorizeCameraList.json?" + SignKeyHelp.createSign(null, AccountUtil.getUser().getSignKeySH());
        CustomStringRequest stringRequest = new CustomStringRequest(1, baseUrl, params, new CustomListener<String>(getActivity(), requestQueue, REQUESTS_LOAD_CAMERA_TAG, true) {
            @Override
            public void onSuccess(String response) {
                WsnCameraList cameraList = JSON.parseObject(response, WsnCameraList.class);
                if (cameraList != null && cameraList.isSuccess()) {
                    if (cameraList.getCameras().isEmpty()) {
                        String username = SmartHomeApp.getIntanceHelper().getUsername();
                        if (UserPowerHelper.isHomeCreator(username)) {
                            getToastor().showSingletonToast("您还未添加摄像头设备哦！");
                        } else {
                            getToastor().showSingletonToast("家居创建者还未授权摄像头给您哦！");
                        }
                    } else {
                        handleCameraResult(cameraList.getCameras());
                    }
                } else {
                    getToastor().showSingletonToast(cameraList != null ? cameraList.getError() : "加载摄像头信息失败");
                }
            }
        });
        stringRequest.setTag(REQUESTS_LOAD_CAMERA_TAG);
        requestQueue.add(stringRequest);
    }

    /**
     * 选择相应的摄像头
     *
     * @param cameraList
     */
    public void handleCameraResult(List<WsnCameraBean> cameraList) {
        // Shows a single-choice dialog of the authorised cameras. Picking one sends the set-camera
        // command for the current home, and the reply comes back through handleHomeManage.
        String homeName = SmartHomeApp.getIntanceHelper().getHomeName();
        CustomSingleSelectionDialog<WsnCameraBean> dialog = new CustomSingleSelectionDialog<WsnCameraBean>(getActivity(),
                cameraList, "选择摄像头【" + homeName + "】", R.layout.item_home_select_camera, new CustomSingleSelectionDialog.SelectItemOnclick<WsnCameraBean>() {
            @Override
            public void onItemOnclick(int positon, WsnCameraBean value) {
                MinaHelper intanceHelper = SmartHomeApp.getIntanceHelper();
                // The camera id is passed as both the second and the third argument.
                HomeManageHelper.homeSetCameraCmd(intanceHelper.getHomeId(), value.getCameraId(), value.getCameraId());
            }

            @Override
            public void convertListItem(CommonViewHolder viewHolder, WsnCameraBean item, int postion) {
                viewHolder.setText(R.id.text_content_one, item.getCameraName());
                viewHolder.setText(R.id.text_content_two, item.getCameraId());
            }
        });
        dialog.show();
    }

    /**
     * 更新
     *
     * @param homeManage
     */
    @Override
    public void handleHomeManage(HomeManage homeManage) {
        // A successful set-camera reply asks the parent SmartHomeFragment to log in again. Other
        // successful replies are ignored, and any failure shows its message.
        if (homeManage.isResult()) {
            if (OpDeviceEnum.OP_HOME_SET_CAMERA.name().equals(homeManage.getEditHomeCode())) {
                if (getParentFragment() instanceof SmartHomeFragment) {
                    SmartHomeFragment activity = (SmartHomeFragment) getParentFragment();
                    activity.connectWithLogin();
                }
            }
        } else {
            getToastor().showSingletonLongToast(homeManage.getMessage());
        }
    }

    /**
     * Sleeps for the given delay on its own thread, then calls StartCameraPPPP. An interrupt is
     * only printed, and the start is skipped.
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
                StartCameraPPPP();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Copies the camera id and name when it is built, so it stops the camera that was selected at
     * that moment even if lastCamera changes before run.
     */
    class StopPPPPThread implements Runnable {
        private String cameraId;
        private String cameraName;

        public StopPPPPThread(String cameraId, String cameraName) {
            this.cameraId = cameraId;
            this.cameraName = cameraName;

        }

        @Override
        public void run() {
            try {
                StopCameraPPPP(cameraId, cameraName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}

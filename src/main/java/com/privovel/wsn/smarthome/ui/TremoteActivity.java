/*
 * Shows the infrared remote-control templates of one device, passed in as the "deviceObj" extra.
 * The selected template's panel is hosted as a fragment in R.id.tremote_details, with an optional
 * camera preview beside it. On resume it caches nothing itself but sends a list-keys command
 * through the MinaHelper. Replies come back through handleRCMsg, handleBaseRCEdit and
 * rcKeysOpHardwareResultReceived, which store the template list in the helper and forward results
 * as messages to the handler, where the screen decides what to show from how many templates exist.
 * The "more" menu lets the user add or pick a template, open settings, learn keys, wipe stored
 * codes or bind a camera over HTTP; adding, settings, learning and wiping first check that the
 * logged-in user is the home's creator.
 */
package com.privovel.wsn.smarthome.ui;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.duowan.mobile.netroid.listener.CustomListener;
import com.duowan.mobile.netroid.request.request.CustomStringRequest;
import com.privovel.app.PrivovelApp;
import com.privovel.app.R;
import com.privovel.app.util.AccountUtil;
import com.privovel.app.util.SignKeyHelp;
import com.privovel.app.view.dialog.DialogView;
import com.privovel.wsn.smarthome.adapter.CommonViewHolder;
import com.privovel.wsn.smarthome.app.OpDeviceEnum;
import com.privovel.wsn.smarthome.app.RCTemplateEnum;
import com.privovel.wsn.smarthome.app.SmartHomeApp;
import com.privovel.wsn.smarthome.bean.CameraDeviceBean;
import com.privovel.wsn.smarthome.bean.RCTemplateCamera;
import com.privovel.wsn.smarthome.camera.BaseCameraPlay;
import com.privovel.wsn.smarthome.dialog.CustomSingleSelectionDialog;
import com.privovel.wsn.smarthome.dialog.ListDialog;
import com.privovel.wsn.smarthome.dialog.PromptMessageDialog;
import com.privovel.wsn.smarthome.dialog.SingleDialog;
import com.privovel.wsn.smarthome.fragment.BaseInfraredRemoteFragment;
import com.privovel.wsn.smarthome.fragment.RollGateFragment;
import com.privovel.wsn.smarthome.fragment.TremoteAirFragment;
import com.privovel.wsn.smarthome.fragment.TremoteInfraredCustomFragment;
import com.privovel.wsn.smarthome.helper.MinaHelper;
import com.privovel.wsn.smarthome.listener.IOperaListener;
import com.privovel.wsn.smarthome.listener.IRCKeyListener;
import com.privovel.wsn.smarthome.listener.IRCKeysOpHardwareResultListener;
import com.privovel.wsn.smarthome.listener.MessageHelper;
import com.privovel.wsn.smarthome.net.http.SmartHomeConstant;
import com.privovel.wsn.smarthome.obj.BaseListRCKey;
import com.privovel.wsn.smarthome.obj.BaseRCCommand;
import com.privovel.wsn.smarthome.obj.BaseRCEdit;
import com.privovel.wsn.smarthome.obj.BaseRCKeysOpHardwareResult;
import com.privovel.wsn.smarthome.obj.DeviceObj;
import com.privovel.wsn.smarthome.obj.RCKeyGroupItem;
import com.privovel.wsn.smarthome.util.Constants;
import com.privovel.wsn.smarthome.util.MobileUtil;
import com.privovel.wsn.smarthome.util.StringUtils;
import com.velribex.bean.WsnCameraBean;
import com.velribex.bean.WsnCameraList;
import com.velribex.customView.CustomMoreDialog;
import com.velribex.service.BridgeService;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @description 智能家居遥控模板，管理所有遥控模板
 */
public class TremoteActivity extends HomeHttpBaseActivity implements View.OnClickListener, CustomMoreDialog.MoreDialogItemOnClick, IRCKeyListener,
        IOperaListener, IRCKeysOpHardwareResultListener {

    /**
     * Message codes processed by the handler below; RECV_LIST_KEY is also sent directly from
     * onResume when a cached list already exists, and again each time a fresh list reply arrives.
     */
    public static final int RECV_LIST_KEY = 1408251446;// 记录已创建的红外模板
    public static final int RC_KEY_OP_HARDWARE_RESULT = 1408251449;// 红外按键执行结果
    public static final int RECV_RC_DELETE = 1408301053;// 删除红外编码
    public static final int OP_RC_CODE_DELETE_INVALID_CODE = 3002;// 清除无效编码
    public static final int OP_RC_CODE_RESET_CODE = 3003;// 复位出厂数据
    /**
     * Set once in onCreate from the intent extra; every command carries its deviceId, and replies
     * whose deviceId differs are ignored in handleRCMsg.
     */
    private DeviceObj deviceObj;// 设备
    /**
     * Helper used to send commands, fetched when the activity is constructed; the methods below
     * also call SmartHomeApp.getIntanceHelper() again for the cached lists and identity values.
     */
    MinaHelper HELPER = SmartHomeApp.getIntanceHelper();
    private TextView tremoteName;
    private CustomMoreDialog moreDialog;
    /**
     * Created lazily on the first call to showTemplateListDialog and then reused; each later call
     * only swaps its data through resetDatas.
     */
    private ListDialog<RCKeyGroupItem> rcKeyGroupDialog; //已创建的按键列表

    // 摄像头参数
    private BaseCameraPlay baseCameraPlay;
    /**
     * Camera bound to the device as a whole, taken from the latest list-keys reply;
     * initTemplateCamera falls back to it when a template has no camera of its own.
     */
    private CameraDeviceBean deviceCamera;
    private static final String REQUESTS_LOAD_CAMERA_TAG = "requestsLoadCamera";
    private static final String REQUESTS_POST_CAMERA_TAG = "requestsPostCamera";

    /**
     * All reply handling ends up here, so the UI work runs on the thread whose looper created the
     * handler, the main thread for an activity field; messages that arrive once the activity is
     * finishing are dropped.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (isFinishing()) {
                return;
            }
            switch (msg.what) {
                // Reply to the invalid-code clear: hide the loading view, report the outcome, then
                // ask for the key list again so the panel reflects the device's codes after the
                // change.
                case OP_RC_CODE_DELETE_INVALID_CODE:
                    DialogView.loadingHide();
                    BaseRCCommand result = (BaseRCCommand) msg.obj;
                    if (result.getResult()) {
                        getToastor().showSingletonLongToast("无效码值清理完毕");
                    } else {
                        getToastor().showSingletonLongToast("无效码值清理失败");
                    }
                    refreshRequestCmd();
                    break;
                // Reply to the factory reset, handled the same way as the clear above: outcome
                // toast, then a fresh key-list request.
                case OP_RC_CODE_RESET_CODE:
                    DialogView.loadingHide();
                    BaseRCCommand commd = (BaseRCCommand) msg.obj;
                    if (commd.getResult()) {
                        getToastor().showSingletonLongToast("复位出厂数据成功");
                    } else {
                        getToastor().showSingletonLongToast("复位出厂数据失败");
                    }
                    refreshRequestCmd();
                    break;
                // A new key list is in the helper's cache; what happens next depends on whether a
                // template panel is already on screen and how many templates the device has.
                case RECV_LIST_KEY:
                    DialogView.loadingHide();
                    Fragment frament = getVisibleFragment();
                    // A panel is already showing, so only its keys are reloaded; if the device's
                    // list is now empty the templates were removed, and the screen closes instead
                    // of showing stale keys.
                    if (frament instanceof BaseInfraredRemoteFragment) {
                        //当设备表中删除时，单独处理，显示当前模板
                        List<RCKeyGroupItem> items = SmartHomeApp.getIntanceHelper().getRCKeyGroupItems(deviceObj.getDeviceId());
                        if (items.isEmpty()) {
                            //表已被删除,返回之前页面
                            finish();
                            break;
                        }
                        BaseInfraredRemoteFragment currentFragment = (BaseInfraredRemoteFragment) frament;
                        currentFragment.handleRemoteListKey();
                    } else {
                        //获取所有的已创建好的模板
                        final List<RCKeyGroupItem> rcKeyGroupItems = SmartHomeApp.getIntanceHelper().getRCKeyGroupItems(deviceObj.getDeviceId());
                        if (rcKeyGroupItems.isEmpty()) {
                            //为空,直接创建模板 思路：使用栈管理器获取最上层的Activity
                            ActivityManager am = (ActivityManager) TremoteActivity.this.getSystemService(Context.ACTIVITY_SERVICE);
                            ActivityManager.RunningTaskInfo cinfo = am.getRunningTasks(1).get(0);
                            ComponentName component = cinfo.topActivity;//栈顶的Activity
                            String className = component.getClassName();
                            if (className.equals(TremoteActivity.class.getName())) {
                                String loginName = SmartHomeApp.getIntanceHelper().getUsername();
                                String creatorName = SmartHomeApp.getIntanceHelper().getCreator();
                                if (StringUtils.isEmpty(loginName) || StringUtils.isEmpty(creatorName) || !creatorName.equals(loginName)) {
                                    finish();
                                } else {
                                    addTremoteDialog();
                                }
                            } else {
                                finish();
                                break;
                            }
                        } else if (rcKeyGroupItems.size() == 1) {
                            ActivityManager am2 = (ActivityManager) TremoteActivity.this.getSystemService(Context.ACTIVITY_SERVICE);
                            ActivityManager.RunningTaskInfo cinfo2 = am2.getRunningTasks(1).get(0);
                            ComponentName component2 = cinfo2.topActivity;//栈顶的Activity
                            String className2 = component2.getClassName();
                            if (className2.equals(TremoteActivity.class.getName())) {
                                //一个显示该模板
                                showDetails(rcKeyGroupItems.get(0));
                            } else {
                                finish();
                            }
                        } else {
                            //有多个展示已创建模板列表
                            selectedTremoteDialog();
                        }
                    }
                    //初始化摄像头视频
                    if (deviceCamera != null && baseCameraPlay.getLastCamera() == null) {
                        // The device-level camera is started only when baseCameraPlay reports no
                        // last camera, so repeated list replies do not restart a preview that is
                        // already running.
                        initTemplateCamera(deviceCamera);
                    }
                    break;
                case RC_KEY_OP_HARDWARE_RESULT:
                    // 红外按键执行结果
                    BaseRCKeysOpHardwareResult opHardwareResult = (BaseRCKeysOpHardwareResult) msg.obj;
                    // Only execution results (OP_RC_CODE_EXEC) are reported: 254 gives an
                    // execution-failed toast, 252 asks the user to relearn the key, and 255 or any
                    // other value shows nothing.
                    if (OpDeviceEnum.OP_RC_CODE_EXEC.name().equals(opHardwareResult.getRcKeysOp())) {
                        int result2 = opHardwareResult.getOperationResult();
                        if (result2 != 255) {
                            if (result2 == 254) {
                                getToastor().showSingletonLongToast("按键执行失败");
                            } else if (result2 == 252) {
                                getToastor().showSingletonLongToast("按键码值不存在,请重新学习该按键");
                            }
                        }
                    }
                    break;
                case RECV_RC_DELETE:
                    BaseRCCommand result3 = (BaseRCCommand) msg.obj;
                    if (result3.getResult()) {
                        getToastor().showSingletonLongToast("删除按键编码成功");
                    } else {
                        showSimpleMyDialog("删除编码失败", "按键删除失败，请重试！");
                    }
                    break;
            }
        }

        ;
    };

    /**
     * Requires the "deviceObj" extra; without it the screen closes before any listener is
     * registered or the camera player is created, which is why finish and onDestroy check for a
     * missing player.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tremote_new);
        // 设备表数据设置
        Serializable target = getIntent().getSerializableExtra("deviceObj");
        if (target == null) {
            getToastor().showSingletonLongToast("卷闸门遥控模板参数错误");
            finish();
            return;
        }
        deviceObj = (DeviceObj) target;
        initView();
        baseCameraPlay = new BaseCameraPlay(this);
        // This loading view stays up until the handler processes the first RECV_LIST_KEY, and is
        // not removed earlier.
        DialogView.loadingShow(this, "模板加载中...");
        // The three listeners registered here are removed in onDestroy; in between, MessageHelper
        // calls back into handleRCMsg, handleBaseRCEdit and rcKeysOpHardwareResultReceived.
        MessageHelper.addRCKeyListener(this);
        MessageHelper.addOperaLisener(this);
        MessageHelper.addRCKeysOpHardwareResultListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Guards the calls below, which all read deviceObj.getDeviceId().
        if (deviceObj == null) {
            getToastor().showSingletonLongToast("遥控参数错误");
            finish();
            return;
        }

        // With a cached list the screen renders immediately from cache; the refresh that follows
        // brings a second, up-to-date RECV_LIST_KEY when the device replies.
        if (!SmartHomeApp.getIntanceHelper().getRCKeyGroupItems(deviceObj.getDeviceId()).isEmpty()) {
            handler.sendEmptyMessage(RECV_LIST_KEY);
        }
        refreshRequestCmd();
        // The preview restarts only when the OPEN_CAMERA setting is true; it defaults to false.
        boolean isOpenCamera = PrivovelApp.getInstance().getBooleanFromSetting(Constants.OPEN_CAMERA, false);
        if (isOpenCamera) {
            baseCameraPlay.reStartCamera();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the restart in onResume so the preview does not run while the screen is
        // hidden.
        baseCameraPlay.closeCamImage();
    }

    /**
     * Overridden so that every exit, whether the back button or a decision in the handler,
     * detaches the camera bridge interfaces before the activity goes away.
     */
    @Override
    public void finish() {
        // 删除摄像头实例
        BridgeService.removePlayInterface();
        BridgeService.removeIpcamClientInterface();
        // baseCameraPlay is still null when onCreate exits early on a missing extra.
        if (baseCameraPlay != null) {
            baseCameraPlay.closeCamImage();
        }
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // A failure here, such as a null baseCameraPlay after an early exit from onCreate, is
        // caught so that super.onDestroy still runs.
        try {
            MessageHelper.removeRCKeyListener(this);
            MessageHelper.removeOperaLisener(this);
            MessageHelper.removeRCKeysOpHardwareResultListener(this);
            baseCameraPlay.removeLogCameraListener();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * @description 请求该设备最新的遥控按键列表
     */
    private void refreshRequestCmd() {
        // Asks the device for all ("ALL") of its remote keys, with the home id, user, creator and
        // phone info; the answer arrives later as a BaseListRCKey in handleRCMsg, not as a return
        // value.
        BaseListRCKey baseCmd = new BaseListRCKey();
        baseCmd.setDeviceId(deviceObj.getDeviceId());
        baseCmd.setListRCKey("ALL");
        baseCmd.setHomeId(SmartHomeApp.getIntanceHelper().getHomeId());
        baseCmd.setUsername(SmartHomeApp.getIntanceHelper().getUsername());
        baseCmd.setHomeCreator(SmartHomeApp.getIntanceHelper().getCreator());
        baseCmd.setSysDevice(MobileUtil.getSysDeviceInfo(PrivovelApp.getInstance()));
        HELPER.sendHomeCmd(baseCmd);
    }

    /*** 控件初始化 */
    private void initView() {
        // Tapping the title opens the list of created templates; the device name is replaced by
        // the template's group name once one is shown.
        tremoteName = (TextView) findViewById(R.id.title_view);
        tremoteName.setOnClickListener(this);
        String deviceName = deviceObj.getDeviceName();
        tremoteName.setText(StringUtils.isEmpty(deviceName) ? "无线控制器" : deviceName);
        findViewById(R.id.title_back).setOnClickListener(this);
        Button moreBt = (Button) findViewById(R.id.more_bt);
        moreBt.setOnClickListener(this);
        // 更多按钮的显示和隐藏，创建者与登录者一致才显示
        MinaHelper helper = SmartHomeApp.getIntanceHelper();
        // Only the home's creator sees the more button; INVISIBLE keeps its space in the layout.
        boolean create = helper.getUsername().equals(helper.getCreator());
        moreBt.setVisibility(create ? View.VISIBLE : View.INVISIBLE);
    }

    /** 显示模板 */
    private void showDetails(RCKeyGroupItem rcKeyGroupItem) {
        // Shows the given template: sets the title, starts its camera, or the device camera when
        // it has none, then either refreshes the current panel or replaces it.
        tremoteName.setText(rcKeyGroupItem.getGroupName());
        if (rcKeyGroupItem != null) {
            initTemplateCamera(rcKeyGroupItem.getCameraDeviceBean());
        }
        // A panel of the matching kind is reused and only refreshed: tempId 1, 2 or 3 maps to
        // RollGateFragment and 9 to TremoteInfraredCustomFragment; for example, switching between
        // two roll-gate templates keeps the same fragment.
        Fragment fragment = getVisibleFragment();
        if (fragment != null && fragment instanceof BaseInfraredRemoteFragment) {
            // 当前模板是否一样
            if (fragment instanceof RollGateFragment && (rcKeyGroupItem.getTempId() == 1 ||
                    rcKeyGroupItem.getTempId() == 2 ||
                    rcKeyGroupItem.getTempId() == 3)) {
                RollGateFragment currentFragment = (RollGateFragment) fragment;
                currentFragment.refreshRemoteKey(rcKeyGroupItem);
                return;
            } else if (fragment instanceof TremoteInfraredCustomFragment && rcKeyGroupItem.getTempId() == 9) {
                TremoteInfraredCustomFragment customFragment = (TremoteInfraredCustomFragment) fragment;
                customFragment.refreshRemoteKey(rcKeyGroupItem);
                return;
            }
        }

        // For any tempId other than 1–3 and 9, f keeps whatever fragment already sits in the
        // container, and when the container is empty the screen closes.
        Fragment f = getSupportFragmentManager().findFragmentById(R.id.tremote_details);
        switch (rcKeyGroupItem.getTempId()) {
            case 1:
                f = new RollGateFragment();
                break;
            case 2:
                f = new RollGateFragment();
                break;
            case 3:
                f = new RollGateFragment();
                break;
            case 9:
                f = new TremoteInfraredCustomFragment();
                break;
            default:
                break;
        }
        if (f == null) {
            finish();
            return;
        }
        // The panel reads the device and template from these arguments, under the keys "deviceObj"
        // and "rcKeyGroupItem".
        Bundle bundle = new Bundle();
        bundle.putSerializable("deviceObj", deviceObj);
        bundle.putSerializable("rcKeyGroupItem", rcKeyGroupItem);
        f.setArguments(bundle);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.tremote_details, f);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // Allowing state loss lets the swap go through even when showDetails runs from a delayed
        // handler callback after the activity's state was saved.
        ft.commitAllowingStateLoss();
    }

    /**
     * A camera bound to the template wins; otherwise the device-level camera from the last list
     * reply is used.
     */
    private void initTemplateCamera(CameraDeviceBean deviceBean) {
        if (deviceBean != null) {
            baseCameraPlay.showCamImage(deviceBean);
        } else {
            baseCameraPlay.showCamImage(deviceCamera);
        }
    }
    /***
     * @return
     * @description 获取当前显示的Fragment
     */
    public Fragment getVisibleFragment() {
        // Returns the first fragment that is currently visible, or null when none is; callers
        // treat null as "no template shown".
        FragmentManager fragmentManager = getSupportFragmentManager();
        List<Fragment> fragments = fragmentManager.getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment != null && fragment.isVisible())
                    return fragment;
            }
        }
        return null;
    }

    @Override
    public void onClick(View v) {
        // Dispatches the title-bar taps: back closes the screen, more opens the action menu, and
        // the title opens the template list.
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.more_bt:
                // 操作列表框
                MoreActionOnClick(v);
                break;
            case R.id.title_view:
                //展开已创建好的模板列表
                selectedTremoteDialog();
                break;
            default:
                break;
        }
    }

    /**
     * The menu is built once, anchored to the view from the first click; its six entries map by
     * position to the branches of onClick(CustomMoreDialog, ...) below.
     */
    public void MoreActionOnClick(View v) {
        // 操作列表框
        if (moreDialog == null) {
            moreDialog = new CustomMoreDialog(this, v, CustomMoreDialog.MODE_DEFAULT, new String[]{"添加模板", "选择模板", "模板设置", "按键学习", "按键删除", "摄像头设置"}, this, true);
        }
        moreDialog.show();
    }

    /**
     * Position indexes the menu labels: 0 add, 1 select, 2 settings, 3 key learning, 4 key
     * deletion, 5 camera.
     */
    @Override
    public void onClick(CustomMoreDialog dialog, View v, int position, String Str) {
        if (position == 0) {
            // 添加模板
            addTremoteDialog();
        } else if (position == 1) {
            //选择模板
            selectedTremoteDialog();
        } else if (position == 2) {
            // Template settings open only for the creator; an empty username or creator name also
            // counts as not the creator.
            String username = SmartHomeApp.getIntanceHelper().getUsername();
            String creatorName = SmartHomeApp.getIntanceHelper().getCreator();
            if (StringUtils.isEmpty(username) || StringUtils.isEmpty(creatorName) || !creatorName.equals(username)) {
                getToastor().showSingletonLongToast("只有创建者才有权限操作模板设置");
            } else {
                // 模板设置
                Intent settingIntent = new Intent();
                settingIntent.setClass(this, TremoteSettingActivity.class);
                settingIntent.putExtra("deviceObj", deviceObj);
                startActivity(settingIntent);
            }
        } else if (position == 3) {
            // 按键学习
            templateKeysStudy();
        } else if (position == 4) {
            //按键删除
            deleteRCkeysDialog();
        } else if (position == 5) {
            //摄像头设置
            loadCameraHandle();
        }
        // The menu is closed after every choice, including positions that only show a refusal
        // toast.
        moreDialog.cancel();
    }


    /** 展开已创建好的模板列表 */
    private void selectedTremoteDialog() {
        // Reads the cached list for this device; a null or empty list only shows a "no template
        // created yet" toast.
        final List<RCKeyGroupItem> rcKeyGroupItems = SmartHomeApp.getIntanceHelper().getRCKeyGroupItems(deviceObj.getDeviceId());
        if (rcKeyGroupItems == null || rcKeyGroupItems.isEmpty()) {
            //为空,提示还未创建模板
            getToastor().showSingletonLongToast("您还未创建模板哦！");
            return;
        }
        //展示已创建模板列表
        showTemplateListDialog(rcKeyGroupItems);

    }
    /**
     * The dialog's callbacks keep the list from the first call; later calls only replace the
     * displayed items, so the dismiss fallback below still checks that first list.
     */
    private void showTemplateListDialog(final List<RCKeyGroupItem> rcKeyGroupItems) {
        if (rcKeyGroupDialog == null) {
            rcKeyGroupDialog = new ListDialog<RCKeyGroupItem>(this, "选择已创建遥控器", rcKeyGroupItems, R.layout.item_uuid_list, new ListDialog.HandleSelectitem<RCKeyGroupItem>() {

                @Override
                public void convertListItem(CommonViewHolder holder, RCKeyGroupItem item, int position) {
                    holder.setText(R.id.uuid_text, item.getGroupName());
                }

                @Override
                public void getOnclickItem(int position, RCKeyGroupItem item) {
                    showDetails(item);
                }

                @Override
                public void onDialogDismiss() {
                    // Waits 200 ms after dismissal so that a fragment replace started by an item
                    // tap can commit first; if nothing is visible by then, the first template is
                    // shown so the screen is not left empty.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            //没有显示中的模板时直接显示第一个模板
                            if (!rcKeyGroupItems.isEmpty()) {
                                Fragment frament = getVisibleFragment();
                                if (frament == null) {
                                    showDetails(rcKeyGroupItems.get(0));
                                }
                            }
                        }
                    }, 200);
                }
            });
        }
        // Shows the dialog only if it is not already open, but refreshes its items either way.
        if (!rcKeyGroupDialog.isShowing()) {
            rcKeyGroupDialog.show();
        }
        rcKeyGroupDialog.resetDatas(rcKeyGroupItems);
    }

    /*** 添加遥控模板**/
    private void addTremoteDialog() {
        // 只有创建者才有此权限
        String username = SmartHomeApp.getIntanceHelper().getUsername();
        String creatorName = SmartHomeApp.getIntanceHelper().getCreator();
        if (StringUtils.isEmpty(username) || StringUtils.isEmpty(creatorName) || !creatorName.equals(username)) {
            getToastor().showSingletonLongToast("只有创建者才有权限添加模板");
            return;
        }
        // The choices come from RCTemplateEnum.getTemplate for the device's type, with the first
        // entry preselected.
        SingleDialog<RCTemplateEnum> rcDialog = new SingleDialog<RCTemplateEnum>(this, "选择新建遥控器模版", 0,
                RCTemplateEnum.getTemplate(deviceObj.getDeviceType()), new SingleDialog.SingleChoiceListener<RCTemplateEnum>() {

            @Override
            public void convertListItem(CommonViewHolder holder, RCTemplateEnum item, int position) {
                holder.setText(R.id.tv_device_name, item.getName());
            }

            @Override
            public void getchooesitem(int position, RCTemplateEnum templateEnum) {
                // Sends an OP_RC_ADD edit with the chosen template id; the outcome returns through
                // handleBaseRCEdit, which shows the new panel.
                BaseRCEdit rcEdit = new BaseRCEdit();
                rcEdit.setEditRC(OpDeviceEnum.OP_RC_ADD.name());
                rcEdit.setTemplateId(templateEnum.getTemp_id());
                rcEdit.setDeviceId(deviceObj.getDeviceId());
                rcEdit.setHomeId(SmartHomeApp.getIntanceHelper().getHomeId());
                rcEdit.setUsername(SmartHomeApp.getIntanceHelper().getUsername());
                rcEdit.setHomeCreator(SmartHomeApp.getIntanceHelper().getCreator());
                HELPER.sendHomeCmd(rcEdit);

            }
        });
        rcDialog.show();
    }

    /*** 按键学习 */
    private void templateKeysStudy() {
        // 只有创建者才有此权限
        String username = SmartHomeApp.getIntanceHelper().getUsername();
        // Key learning is limited to the creator and needs a visible template panel holding a
        // template item; each missing piece ends with a toast.
        String creatorName = SmartHomeApp.getIntanceHelper().getCreator();
        if (StringUtils.isEmpty(username) || StringUtils.isEmpty(creatorName) || !creatorName.equals(username)) {
            getToastor().showSingletonLongToast("只有创建者才有权限操作该设置");
            return;
        }
        Fragment frament = getVisibleFragment();
        if (frament == null || !(frament instanceof BaseInfraredRemoteFragment)) {
            getToastor().showSingletonLongToast("您还未创建模板哦！");
            return;
        }
        BaseInfraredRemoteFragment currentFragment = (BaseInfraredRemoteFragment) frament;
        final RCKeyGroupItem rcKeyGroupItem = currentFragment.getRCKeyGroupItem();
        if (rcKeyGroupItem == null) {
            getToastor().showSingletonLongToast("您还未创建模板哦！");
            return;
        }
        // 判断是否是红外空调模板
        Intent intent;
        // An air-conditioner panel opens the key test screen, and any other panel opens single-key
        // learning; both receive the template and the device.
        if (frament instanceof TremoteAirFragment) {
            intent = new Intent(TremoteActivity.this, TremoteKeysTestActivity.class);
        } else {
            intent = new Intent(this, TremoteSingleKeyStudyActivity.class);
        }
        intent.putExtra("KeyGroupItem", rcKeyGroupItem);
        intent.putExtra("deviceObj", deviceObj);
        startActivity(intent);
    }

    /*** 按键删除**/
    private void deleteRCkeysDialog() {
        // 只有创建者才有此权限
        String username = SmartHomeApp.getIntanceHelper().getUsername();
        // Code wiping is also limited to the creator.
        String creatorName = SmartHomeApp.getIntanceHelper().getCreator();
        if (StringUtils.isEmpty(username) || StringUtils.isEmpty(creatorName) || !creatorName.equals(username)) {
            getToastor().showSingletonLongToast("只有创建者才有权限添加模板");
            return;
        }
        // Two wipe options follow: clear only the invalid codes, or reset every code to factory
        // data, each behind its own confirmation prompt.
        List<String> titles = new ArrayList<String>();
        titles.add("无效码值清零");
        titles.add("复位出厂数据(所有码值清零)");
        ListDialog<String> rcDialog = new ListDialog<String>(this, "按键删除", titles, R.layout.item_uuid_list, new ListDialog.HandleSelectitem<String>() {
            @Override
            public void onDialogDismiss() {

            }

            @Override
            public void getOnclickItem(int position, String item) {
                if (position == 0) {
                    //无效码值清理
                    PromptMessageDialog.Builder builerMessge = new PromptMessageDialog.Builder(TremoteActivity.this);
                    builerMessge.setTitle("无效码值清零");
                    builerMessge.setMessage("无效码值清零不影响原有按键码值的使用，只清除无用的按键码值，是否继续?");
                    // The "取消" button has no listener and only closes the prompt; the "确定" button
                    // carries the send action.
                    builerMessge.setPositiveButton("取消", null);
                    builerMessge.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Asks the device to delete its invalid codes; the reply is matched by
                            // rcCode in handleRCMsg and turned into an
                            // OP_RC_CODE_DELETE_INVALID_CODE message.
                            BaseRCCommand baseRCCommand = new BaseRCCommand();
                            baseRCCommand.setRcCode(OpDeviceEnum.OP_RC_CODE_DELETE_INVALID_CODE.name());
                            baseRCCommand.setHomeId(SmartHomeApp.getIntanceHelper().getHomeId());
                            baseRCCommand.setUsername(SmartHomeApp.getIntanceHelper().getUsername());
                            baseRCCommand.setHomeCreator(SmartHomeApp.getIntanceHelper().getCreator());
                            baseRCCommand.setDeviceId(deviceObj.getDeviceId());
                            baseRCCommand.setSysDevice(MobileUtil.getSysDeviceInfo(TremoteActivity.this));
                            HELPER.sendHomeCmd(baseRCCommand);
                        }

                    });
                    PromptMessageDialog dialog = builerMessge.create();
                    dialog.show();
                } else if (position == 1) {
                    //复位出厂数据
                    PromptMessageDialog.Builder builerMessge = new PromptMessageDialog.Builder(TremoteActivity.this);
                    builerMessge.setTitle("复位出厂数据");
                    builerMessge.setMessage("复位出厂数据后，该设备的所有按键码值都将清零，是否继续？");
                    builerMessge.setPositiveButton("取消", null);
                    builerMessge.setNegativeButton("确定", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Asks the device to reset all codes; the reply becomes an
                            // OP_RC_CODE_RESET_CODE message, which shows the outcome and reloads
                            // the keys.
                            BaseRCCommand rcCommand = new BaseRCCommand();
                            rcCommand.setRcCode(OpDeviceEnum.OP_RC_CODE_RESET_CODE.name());
                            rcCommand.setHomeId(SmartHomeApp.getIntanceHelper().getHomeId());
                            rcCommand.setUsername(SmartHomeApp.getIntanceHelper().getUsername());
                            rcCommand.setHomeCreator(SmartHomeApp.getIntanceHelper().getCreator());
                            rcCommand.setDeviceId(deviceObj.getDeviceId());
                            rcCommand.setSysDevice(MobileUtil.getSysDeviceInfo(TremoteActivity.this));
                            HELPER.sendHomeCmd(rcCommand);
                        }

                    });
                    PromptMessageDialog dialog = builerMessge.create();
                    dialog.show();
                }
            }

            @Override
            public void convertListItem(CommonViewHolder holder, String item, int position) {
                holder.setText(R.id.uuid_text, item);
            }
        });
        rcDialog.show();
    }

    /*** 判断设置相应的摄像机设备 **/
    public void loadCameraHandle() {
        // Binding a camera needs a visible template panel; otherwise only a toast asks the user to
        // switch to a template first.
        Fragment frament = getVisibleFragment();
        if (frament instanceof BaseInfraredRemoteFragment) {
            BaseInfraredRemoteFragment currentFragment = (BaseInfraredRemoteFragment) frament;
            // Reloads the panel's keys before the template item is read for the binding.
            currentFragment.handleRemoteListKey();
            final RCKeyGroupItem rcKeyGroupItem = currentFragment.getRCKeyGroupItem();
            Map<String, String> params = new HashMap<>();
            params.put("username", SmartHomeApp.getIntanceHelper().getUsername());
            params.put("homeId", String.valueOf(SmartHomeApp.getIntanceHelper().getHomeId()));
            // Lists the cameras this user may use in the current home; the signature built from
            // the user's sign key is appended as the query string, and the form fields travel in
            // params.
            String url = SmartHomeConstant.getHomeBaseHttp() + "/wsncamera/getUserAuthorizeCameraList.json?"
                    + SignKeyHelp.createSign(null,
                    AccountUtil.getUser().getSignKeySH());
            CustomStringRequest request = new CustomStringRequest(1,
                    url, params, new CustomListener<String>(this, requestQueue,
                    REQUESTS_LOAD_CAMERA_TAG, true) {
                @Override
                public void onSuccess(String response) {
                    // The response is parsed into WsnCameraList; an empty camera list and a server
                    // error each give a toast, and a response that does not parse to an object
                    // shows nothing.
                    WsnCameraList resultObj = JSON.parseObject(response, WsnCameraList.class);
                    if (resultObj != null && resultObj.isSuccess()) {
                        if (resultObj.getCameras().isEmpty()) {
                            getToastor().showSingletonToast("抱歉，您还未添加摄像头,请先添加再来操作");
                        } else {
                            handleCameraResult(rcKeyGroupItem, resultObj.getCameras());
                        }
                    } else if (resultObj != null) {
                        getToastor().showSingletonToast(resultObj.getError());
                    }
                }
            });
            // The same tag is given to the listener and the request, so requests can be grouped
            // and cancelled by it in the queue.
            request.setTag(REQUESTS_LOAD_CAMERA_TAG);
            requestQueue.add(request);
        } else {
            getToastor().showSingletonToast("当前模板为空,请先切换到指定的模板再设置摄像头");
        }
    }
    /*** 弹框让用户选择其中一个作为遥控对应的设备 */
    public void handleCameraResult(final RCKeyGroupItem rcKeyGroupItem, List<WsnCameraBean> WsnCameraBeans) {
        // Builds the dialog title from the current title text, for example 选择摄像头【Living room】;
        // picking a camera posts the binding for that template.
        StringBuilder builer = new StringBuilder();
        builer.append("选择摄像头【");
        builer.append(tremoteName.getText());
        builer.append("】");
        CustomSingleSelectionDialog<WsnCameraBean> dialog = new CustomSingleSelectionDialog<>(this, WsnCameraBeans, builer.toString(),
                R.layout.item_home_select_camera, new CustomSingleSelectionDialog.SelectItemOnclick<WsnCameraBean>() {

            @Override
            public void onItemOnclick(int position, WsnCameraBean item) {
                postDeviceCameraHandle(rcKeyGroupItem, item.getCameraId());
            }

            @Override
            public void convertListItem(CommonViewHolder holder, WsnCameraBean item, int position) {
                holder.setText(R.id.text_content_one, item.getCameraName());
                holder.setText(R.id.text_content_two, item.getCameraId());
            }
        });
        dialog.show();
    }

    /** 关联摄像头与模板之间的关系 */
    public void postDeviceCameraHandle(final RCKeyGroupItem rcKeyGroupItem, String cameraId) {
        // Without a template item there is nothing to bind to, so nothing is sent.
        if (rcKeyGroupItem == null) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        // The username field carries the creator's name, not the logged-in user's.
        params.put("username", SmartHomeApp.getIntanceHelper().getCreator());
        params.put("homeId", String.valueOf(SmartHomeApp.getIntanceHelper().getHomeId()));
        params.put("deviceId", String.valueOf(deviceObj.getDeviceId()));
        params.put("cameraId", cameraId);
        params.put("groupId", String.valueOf(rcKeyGroupItem.getGroupId()));
        // A fresh random value on each call makes every request body differ.
        params.put("&_", String.valueOf(Math.random()));
        String url = SmartHomeConstant.getTemplateCameraSetUrl() + "?"
                + SignKeyHelp.createSign(null, AccountUtil.getUser().getSignKeySH());
        CustomStringRequest request = new CustomStringRequest(1,
                url, params, new CustomListener<String>(this, requestQueue,
                REQUESTS_POST_CAMERA_TAG, true) {
            public void onSuccess(String response) {
                // On failure the note is shown, or the cause when there is no note; on success the
                // returned camera is stored on the template item, so a later showDetails of that
                // template reuses it, and the preview switches right away.
                RCTemplateCamera templateCamera = JSON.parseObject(response, RCTemplateCamera.class);
                if (!templateCamera.getResult()) {
                    String note = templateCamera.getNote() != null ? templateCamera.getNote() : templateCamera.getCause();
                    getToastor().showSingletonToast(note);
                } else {
                    String note = templateCamera.getNote() != null ? templateCamera.getNote() : "设置成功";
                    getToastor().showSingletonToast(note);
                    CameraDeviceBean deviceBean = templateCamera.getCameraDeviceBean();
                    rcKeyGroupItem.setCameraDeviceBean(deviceBean);
                    initTemplateCamera(deviceBean);
                }
            }
        });
        request.setTag(REQUESTS_POST_CAMERA_TAG);
        requestQueue.add(request);
    }

    /**
     * Called by MessageHelper for remote-control messages; only messages for this activity's
     * deviceId are acted on, and the UI work is passed on to the handler.
     */
    @Override
    public void handleRCMsg(Object rcMessage) {
        // 按键编程
        if (rcMessage instanceof BaseListRCKey) {
            BaseListRCKey baseListRCKey = (BaseListRCKey) rcMessage;
            if (deviceObj.getDeviceId() == baseListRCKey.getDeviceId()) {
                List<RCKeyGroupItem> rcKeyGroupItems = baseListRCKey.getRcKeyGroupItems();
                // The list is cached in the helper before the message is sent, because the handler
                // and the dialogs read templates from that cache rather than from the message.
                SmartHomeApp.getIntanceHelper().addRCKeyGroupItem(baseListRCKey.getDeviceId(), rcKeyGroupItems);
                Message msg = new Message();
                msg.what = RECV_LIST_KEY;
                // Assigned before sendMessage so the handler already sees the device-level camera
                // when it processes RECV_LIST_KEY.
                this.deviceCamera = baseListRCKey.getCameraDeviceBean();
                handler.sendMessage(msg);
            }
        } else if (rcMessage instanceof BaseRCCommand) {
            BaseRCCommand baseRCCommand = (BaseRCCommand) rcMessage;
            if (deviceObj.getDeviceId() == baseRCCommand.getDeviceId()) {
                // 清除无效按键码值的返回
                if (OpDeviceEnum.OP_RC_CODE_DELETE_INVALID_CODE.name().equalsIgnoreCase(baseRCCommand.getRcCode())) {
                    Message msg = new Message();
                    msg.what = OP_RC_CODE_DELETE_INVALID_CODE;
                    msg.obj = baseRCCommand;
                    handler.sendMessage(msg);
                } else if (OpDeviceEnum.OP_RC_CODE_RESET_CODE.name().equalsIgnoreCase(baseRCCommand.getRcCode())) {
                    // 复位模板，恢复出厂数据
                    Message msg = new Message();
                    msg.what = OP_RC_CODE_RESET_CODE;
                    msg.obj = baseRCCommand;
                    handler.sendMessage(msg);
                }
            }
        }

    }

    @Override
    public void handleBaseRCEdit(BaseRCEdit baseRCEdit) {
        // 遥控器操作
        if (baseRCEdit.getEditRC() != null && baseRCEdit.getEditRC().equals(OpDeviceEnum.OP_RC_ADD.name())) {
            if (baseRCEdit.isResult()) {
                getToastor().showSingletonLongToast("遥控模板创建成功");
                // 显示新创建的遥控面板
                RCKeyGroupItem newRcKeyGroupItem = baseRCEdit.getRcKeyGroupItem();
                if (newRcKeyGroupItem != null) {
                    // The new template is shown at once, before the refreshed list arrives.
                    showDetails(newRcKeyGroupItem);
                }
                //所有的模板
                List<RCKeyGroupItem> rcKeyGroupItems = SmartHomeApp.getIntanceHelper().getRCKeyGroupItems(deviceObj.getDeviceId());
                // If the cache has no templates yet, the loading view is shown; it is hidden when
                // the reply to the refresh below is processed as RECV_LIST_KEY.
                if (rcKeyGroupItems.isEmpty()) {
                    DialogView.loadingShow(this, "模板加载中...");
                }
                refreshRequestCmd();
            } else {
                getToastor().showSingletonLongToast("遥控模板创建失败");
            }
        }

    }
    @Override
    public void rcKeysOpHardwareResultReceived(BaseRCKeysOpHardwareResult rcKeysOpHardwareResult) {
        // 红外按键执行结果
        handler.obtainMessage(RC_KEY_OP_HARDWARE_RESULT, rcKeysOpHardwareResult).sendToTarget();
    }

}

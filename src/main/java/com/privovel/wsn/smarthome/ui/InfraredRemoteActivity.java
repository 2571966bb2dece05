/*
 * Shows one device's infrared remote screen and keeps it in step with replies that arrive
 * asynchronously. onCreate registers the activity with MessageHelper, and every onResume sends a
 * request for the device's key groups through the shared MinaHelper. The listener callbacks cache
 * the reply in that helper and post a message to the handler, which then opens a template, asks
 * the user to add one, shows a picker, or closes the screen. showDetails picks one of five
 * fragments by template id, and creator-only menu actions send edit or reset commands or make
 * signed HTTP calls that bind a camera to a template. BaseCameraPlay shows the linked camera and
 * is closed on pause and on finish.
 */
package com.privovel.wsn.smarthome.ui;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.ComponentName;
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
import com.privovel.wsn.smarthome.bean.WsnDeviceRCStatusBean;
import com.privovel.wsn.smarthome.camera.BaseCameraPlay;
import com.privovel.wsn.smarthome.dialog.CustomSingleSelectionDialog;
import com.privovel.wsn.smarthome.dialog.ListDialog;
import com.privovel.wsn.smarthome.dialog.PromptMessageDialog;
import com.privovel.wsn.smarthome.fragment.BaseInfraredRemoteFragment;
import com.privovel.wsn.smarthome.fragment.TremoteAirFragment;
import com.privovel.wsn.smarthome.fragment.TremoteFanFragment;
import com.privovel.wsn.smarthome.fragment.TremoteInfraredCustomFragment;
import com.privovel.wsn.smarthome.fragment.TremoteTvFragment;
import com.privovel.wsn.smarthome.fragment.TremoteTvSTBFragment;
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
 * 名称：InfraredRemoteActivity
 * <p/>
 * 用途：红外遥控的一个模板activity
 */
public class InfraredRemoteActivity extends HomeHttpBaseActivity implements IRCKeyListener, IOperaListener, View.OnClickListener, CustomMoreDialog.MoreDialogItemOnClick, IRCKeysOpHardwareResultListener {
    /**
     * Codes used as msg.what in the handler switch. The handler tells cases apart by these values
     * alone, so they must stay distinct from one another.
     */
    public static final int RECV_LIST_KEY = 1408251446;
    /**
     * Also used as the what code for the reply to the "clear invalid codes" command; handleRCMsg
     * matches that reply by rcCode and posts it under this value.
     */
    public static final int OP_RC_CODE_DELETE_INVALID_CODE = 3000;
    /**
     * What code for the reply to the factory-reset command; it is routed the same way as the
     * invalid-code cleanup reply.
     */
    public static final int OP_RC_CODE_RESET_CODE = 3001;
    /**
     * What code for hardware key results; rcKeysOpHardwareResultReceived posts the result object
     * with it.
     */
    public static final int RC_KEY_OP_HARDWARE_RESULT = 1408251449;
    /**
     * Each tag is passed both to CustomListener and to request.setTag, so a request and its
     * listener carry the same tag in requestQueue.
     */
    private static final String REQUESTS_POST_CAMERA_TAG = "requestsPostCamera";
    private static final String REQUESTS_LOAD_CAMERA_TAG = "requestsLoadCamera";
    /**
     * Taken from the "deviceObj" intent extra in onCreate. Its device id keys the cached key
     * groups and filters incoming replies, so replies for other devices are ignored.
     */
    private DeviceObj deviceObj;
    private TextView tremoteName;
    /**
     * Built on the first tap of the more button and then reused, so its item order is fixed for
     * the life of the activity.
     */
    private CustomMoreDialog moreDialog;
    /**
     * Created on the first call to showTemplateListDialog and reused afterwards. Its dismiss
     * callback keeps the list passed on that first call, while later calls only swap the displayed
     * data through resetDatas.
     */
    private ListDialog<RCKeyGroupItem> rcKeyGroupDialog;
    /**
     * Read once when the activity is constructed; every home command in this class is sent through
     * it.
     */
    MinaHelper HELPER = SmartHomeApp.getIntanceHelper();
    /**
     * Created in onCreate after the view is set up. It stays null when onCreate returns early,
     * which is why finish checks it for null.
     */
    private BaseCameraPlay baseCameraPlay;
    /**
     * The camera that comes with the whole device's key-list reply. It is used whenever a template
     * has no camera of its own.
     */
    private CameraDeviceBean deviceCamera;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.infrared_remote_activity);
        //模板所属设备
        Serializable serializable = this.getIntent().getSerializableExtra("deviceObj");
        //------判断参数是否可用
        if (serializable == null) {
            // With no extra there is no device to query, so the screen closes at once and the
            // remaining setup and listener registration are skipped.
            getToastor().showSingletonLongToast("空调遥控模板参数错误");
            finish();
            return;
        }
        deviceObj = (DeviceObj) serializable;
        // initView reads deviceObj's name, so it must run after the cast above.
        initView();
        baseCameraPlay = new BaseCameraPlay(this);
        // This spinner stays up until the handler processes the first key-list reply and calls
        // loadingHide.
        DialogView.loadingShow(this, "模板加载中...");
        // Registers for the three reply kinds. Each registration is undone in onDestroy, so
        // callbacks stop reaching a dead activity.
        MessageHelper.addRCKeyListener(this);
        MessageHelper.addOperaLisener(this);
        MessageHelper.addRCKeysOpHardwareResultListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (deviceObj == null) {
            getToastor().showSingletonLongToast("遥控参数错误");
            finish();
            return;
        }
        // The key list is requested again on every resume. Coming back from the settings or
        // key-study screens therefore reloads the groups and redraws the current template.
        refreshRequestCmd();
        //根据设置决定是否重新打开摄像头
        boolean openCamera = PrivovelApp.getInstance().getBooleanFromSetting(Constants.OPEN_CAMERA, false);
        if (openCamera) {
            baseCameraPlay.reStartCamera();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The camera image is closed whenever the screen leaves the foreground, and onResume
        // reopens it only under the setting above.
        baseCameraPlay.closeCamImage();
    }

    @Override
    public void finish() {
        // Every exit path goes through here: the back button, an empty list, or a missing
        // template. So the bridge interfaces and camera are always released before the activity
        // closes.
        BridgeService.removePlayInterface();
        BridgeService.removeIpcamClientInterface();
        // finish can be called from onCreate before baseCameraPlay exists, so a null check is
        // needed.
        if (baseCameraPlay != null) {
            baseCameraPlay.closeCamImage();
        }
        super.finish();
    }

    @Override
    public void onDestroy() {
        // Wrapped in a try because baseCameraPlay is null when onCreate returned early. The
        // exception is printed, and super.onDestroy still runs.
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
     * 请求遥控器的按键列表
     */
    private void refreshRequestCmd() {
        // Asks for every key group of this device by sending "ALL". The answer comes back later as
        // a BaseListRCKey in handleRCMsg, not as a return value.
        BaseListRCKey baseListRCKey = new BaseListRCKey();
        baseListRCKey.setDeviceId(deviceObj.getDeviceId());
        baseListRCKey.setListRCKey("ALL");
        baseListRCKey.setHomeId(SmartHomeApp.getIntanceHelper().getHomeId());
        baseListRCKey.setUsername(SmartHomeApp.getIntanceHelper().getUsername());
        baseListRCKey.setHomeCreator(SmartHomeApp.getIntanceHelper().getCreator());
        baseListRCKey.setSysDevice(MobileUtil.getSysDeviceInfo(PrivovelApp.getInstance()));

        HELPER.sendHomeCmd(baseListRCKey);
    }

    /**
     * 初始化布局
     */
    private void initView() {
        Button title_back = (Button) findViewById(R.id.title_back);
        title_back.setOnClickListener(this);

        tremoteName = (TextView) findViewById(R.id.title_view);
        tremoteName.setOnClickListener(this);
        String deviceName = deviceObj.getDeviceName();
        // Falls back to a generic "universal remote" label when the device has no name.
        tremoteName.setText(StringUtils.isEmpty(deviceName) ? "万能遥控器" : deviceName);
        Button more = (Button) findViewById(R.id.more_bt);
        more.setOnClickListener(this);

        MinaHelper helper = SmartHomeApp.getIntanceHelper();
        // Only the home's creator sees the more button. INVISIBLE hides it but keeps its space in
        // the layout.
        boolean equals = helper.getUsername().equals(helper.getCreator());
        more.setVisibility(equals ? View.VISIBLE : View.INVISIBLE);
    }


    /**
     * 切换模板
     */
    private void showDetails(RCKeyGroupItem rcKeyGroupItem) {
        // Opens a template. If the visible fragment already belongs to the class that matches the
        // template id, that fragment is refreshed in place and nothing is replaced. For example,
        // tempId 5 with a TremoteTvFragment showing calls refreshRemoteKey and returns. Tapping
        // tempId 5 while TremoteAirFragment is showing falls through, and a new TremoteTvFragment
        // replaces it.
        tremoteName.setText(rcKeyGroupItem.getGroupName());
        if (rcKeyGroupItem != null) {
            // Uses the group's own camera, or the device-wide camera when the group has none.
            initTemplateCamera(rcKeyGroupItem.getCameraDeviceBean());
        }
        Fragment tremoteDetailsFrag = getVisibleFragment();
        if (tremoteDetailsFrag != null && tremoteDetailsFrag instanceof BaseInfraredRemoteFragment) {
            if (tremoteDetailsFrag instanceof TremoteAirFragment && rcKeyGroupItem.getTempId() == 4) {
                TremoteAirFragment detailsFrag = (TremoteAirFragment) tremoteDetailsFrag;
                detailsFrag.refreshRemoteKey(rcKeyGroupItem);
                return;
            }
            if (tremoteDetailsFrag instanceof TremoteTvFragment && rcKeyGroupItem.getTempId() == 5) {
                TremoteTvFragment detailsFrag = (TremoteTvFragment) tremoteDetailsFrag;
                detailsFrag.refreshRemoteKey(rcKeyGroupItem);
                return;
            }
            if (tremoteDetailsFrag instanceof TremoteFanFragment && rcKeyGroupItem.getTempId() == 6) {
                TremoteFanFragment detailsFrag = (TremoteFanFragment) tremoteDetailsFrag;
                detailsFrag.refreshRemoteKey(rcKeyGroupItem);
                return;
            }
            if (tremoteDetailsFrag instanceof TremoteTvSTBFragment && rcKeyGroupItem.getTempId() == 7) {
                TremoteTvSTBFragment detailsFrag = (TremoteTvSTBFragment) tremoteDetailsFrag;
                detailsFrag.refreshRemoteKey(rcKeyGroupItem);
                return;
            }
            if (tremoteDetailsFrag instanceof TremoteInfraredCustomFragment && rcKeyGroupItem.getTempId() == 8) {
                TremoteInfraredCustomFragment detailsFrag = (TremoteInfraredCustomFragment) tremoteDetailsFrag;
                detailsFrag.refreshRemoteKey(rcKeyGroupItem);
                return;
            }
        }

        // This starts with whatever fragment is already in the container. The switch replaces it
        // for ids 4 to 8, so for any other id no new fragment is built, and the activity finishes
        // only when the container is empty.
        tremoteDetailsFrag = getSupportFragmentManager().findFragmentById(R.id.tremote_details);
        switch (rcKeyGroupItem.getTempId()) {
            case 4:
                tremoteDetailsFrag = new TremoteAirFragment();
                break;
            case 5:
                tremoteDetailsFrag = new TremoteTvFragment();
                break;
            case 6:
                tremoteDetailsFrag = new TremoteFanFragment();
                break;
            case 7:
                tremoteDetailsFrag = new TremoteTvSTBFragment();
                break;
            case 8:
                tremoteDetailsFrag = new TremoteInfraredCustomFragment();
                break;
        }
        if (tremoteDetailsFrag == null) {
            finish();
        } else {
            Bundle args = new Bundle();
            // The fragment receives the device and the chosen group under these two keys.
            args.putSerializable("deviceObj", deviceObj);
            args.putSerializable("rcKeyGroupItem", rcKeyGroupItem);
            tremoteDetailsFrag.setArguments(args);
            // Execute a transaction, replacing any existing fragment
            // with this one inside the frame.
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.tremote_details, tremoteDetailsFrag);
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            // commitAllowingStateLoss lets the switch happen even after the activity state has
            // been saved. That matters because showDetails can run from asynchronous replies and
            // from a delayed runnable.
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * Created in a field initializer on the UI thread, so handleMessage runs on the main looper.
     * The listener callbacks post here so that UI changes happen on that thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // A template fragment already showing just reloads its keys, unless the refreshed
                // cache is now empty, in which case the screen closes. With no fragment yet: an
                // empty list gives the creator the add dialog, and anyone else is sent back;
                // exactly one group is opened directly; two or more open the picker.
                case InfraredRemoteActivity.RECV_LIST_KEY:
                    DialogView.loadingHide();
                    Fragment visibleFragment = getVisibleFragment();
                    if (visibleFragment instanceof BaseInfraredRemoteFragment) {
                        List<RCKeyGroupItem> rcKeyGroupItems = SmartHomeApp.getIntanceHelper().getRCKeyGroupItems(deviceObj.getDeviceId());
                        if (rcKeyGroupItems.isEmpty()) {
                            finish();
                            break;
                        }
                        BaseInfraredRemoteFragment rcFragment = (BaseInfraredRemoteFragment) visibleFragment;
                        rcFragment.handleRemoteListKey();
                    } else {
                        List<RCKeyGroupItem> rcKeyGroupItems = SmartHomeApp.getIntanceHelper().getRCKeyGroupItems(deviceObj.getDeviceId());
                        int size = rcKeyGroupItems.size();
                        if (rcKeyGroupItems.isEmpty()) {
                            ActivityManager am = ((ActivityManager) getSystemService(HomeHttpBaseActivity.ACTIVITY_SERVICE));
                            // Checks the top activity of the running task. When another screen,
                            // such as settings, is on top, a late reply finishes this activity
                            // instead of popping dialogs over that screen.
                            ActivityManager.RunningTaskInfo cinfo = am.getRunningTasks(1).get(0);
                            ComponentName component = cinfo.topActivity;
                            if (!InfraredRemoteActivity.class.getName().equals(component.getClassName())) {
                                finish();
                                return;
                            }
                            String username = SmartHomeApp.getIntanceHelper().getUsername();
                            String creator = SmartHomeApp.getIntanceHelper().getCreator();
                            // Only a non-empty username equal to the creator gets the add-template
                            // dialog; every other user leaves the screen.
                            if (!StringUtils.isEmpty(username) && !StringUtils.isEmpty(creator) && creator.equals(username)) {
                                addTremoteDialog();
                            } else {
                                finish();
                            }
                        } else if (size == 1) {
                            ActivityManager am = ((ActivityManager) getSystemService(HomeHttpBaseActivity.ACTIVITY_SERVICE));
                            ActivityManager.RunningTaskInfo cinfo = am.getRunningTasks(1).get(0);
                            ComponentName component = cinfo.topActivity;
                            if (InfraredRemoteActivity.class.getName().equals(component.getClassName())) {
                                showDetails(rcKeyGroupItems.get(0));
                            } else {
                                finish();
                            }
                        } else {
                            selectedTremoteDialog();
                        }
                    }
                    // After the list is handled, the device-wide camera is shown only if nothing
                    // is playing yet. handleRCMsg sets deviceCamera before posting this message.
                    if (deviceCamera != null && baseCameraPlay.getLastCamera() == null) {
                        initTemplateCamera(deviceCamera);
                    }
                    break;
                // The outcome is reported as a toast, and the key list is requested again whether
                // the cleanup succeeded or not.
                case InfraredRemoteActivity.OP_RC_CODE_DELETE_INVALID_CODE:
                    DialogView.loadingHide();
                    BaseRCCommand rcCommand = (BaseRCCommand) msg.obj;
                    if (rcCommand.getResult()) {
                        getToastor().showSingletonLongToast("无效码值清理完毕");
                    } else {
                        getToastor().showSingletonLongToast("无效码值清理失败");
                    }
                    refreshRequestCmd();
                    break;
                // Same pattern as the cleanup reply: a toast for the outcome, then a fresh
                // key-list request.
                case InfraredRemoteActivity.OP_RC_CODE_RESET_CODE:
                    DialogView.loadingHide();
                    BaseRCCommand resetRC = (BaseRCCommand) msg.obj;
                    if (resetRC.getResult()) {
                        getToastor().showSingletonLongToast("复位出厂数据成功");
                    } else {
                        getToastor().showSingletonLongToast("复位出厂数据失败");
                    }
                    refreshRequestCmd();
                    break;
                case InfraredRemoteActivity.RC_KEY_OP_HARDWARE_RESULT:
                    BaseRCKeysOpHardwareResult rc = (BaseRCKeysOpHardwareResult) msg.obj;
                    // Only results of key execution are handled here. 0xff shows nothing, 0xfe
                    // reports that the key failed, 0xfc asks the user to learn the key again, and
                    // any other value is ignored.
                    if (OpDeviceEnum.OP_RC_CODE_EXEC.name().equals(rc.getRcKeysOp())) {
                        switch (rc.getOperationResult()) {
                            case 0xff:
                                break;
                            case 0xfe:
                                getToastor().showSingletonLongToast("按键执行失败");
                                break;
                            case 0xfc:
                                getToastor().showSingletonLongToast("按键码值不存在,请重新学习该按键");
                                break;
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 获取当前可见的Fragment
     */
    public Fragment getVisibleFragment() {
        // Returns the first non-null fragment that is currently visible, in the manager's list
        // order. getFragments can return null or hold null slots, so both are skipped. The result
        // is null until showDetails has committed a template.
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
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            // Tapping the title opens the template picker, the same as the menu's second item.
            case R.id.title_view:
                selectedTremoteDialog();
                break;
            case R.id.more_bt:
                MoreActionOnClick(v);
                break;
        }

    }

    /**
     * 选项菜单
     */
    public void MoreActionOnClick(View v) {
        if (moreDialog == null) {
            // The position of each label here must match the index checks in
            // onClick(CustomMoreDialog...): 0 add, 1 select, 2 settings, 3 key study, 4 key
            // delete, 5 camera.
            String[] datas = {"添加模板", "选择模板", "模板设置", "按键学习", "按键删除", "摄像头设置"};
            moreDialog = new CustomMoreDialog(this, v, CustomMoreDialog.MODE_DEFAULT, datas, this, true);
        }
        moreDialog.show();
    }

    @Override
    public void onClick(CustomMoreDialog dialog, View view, int index, String type) {
        // The index is the position in the datas array built in MoreActionOnClick.
        if (index == 0) {
            addTremoteDialog();
        } else if (index == 1) {
            selectedTremoteDialog();
        } else if (index == 2) {
            setTremote();
        } else if (index == 3) {
            templateKeysStudy();
        } else if (index == 4) {
            deleteRCkeysDialog();
        } else if (index == 5) {
            loadCameraHandle();
        }
        // The menu closes after every choice, including indexes that match no branch.
        moreDialog.cancel();
    }

    /**
     * 红外按键删除对话框
     */
    private void deleteRCkeysDialog() {
        String username = SmartHomeApp.getIntanceHelper().getUsername();
        String creator = SmartHomeApp.getIntanceHelper().getCreator();
        // Both operations are creator-only. An empty username or creator also blocks them.
        if (StringUtils.isEmpty(username) || StringUtils.isEmpty(creator) || !creator.equals(username)) {
            getToastor().showSingletonLongToast("只有创建者才有权限添加模板");
            return;
        }

        List<String> datas = new ArrayList<>();
        datas.add("无效码值清零");
        datas.add("复位出厂数据(所有码值清零)");
        ListDialog<String> dialog = new ListDialog<String>(InfraredRemoteActivity.this, "按键删除", datas, R.layout.item_uuid_list
                , new ListDialog.HandleSelectitem<String>() {
            @Override
            public void convertListItem(CommonViewHolder holder, String keyGroup, int position) {
                holder.setText(R.id.uuid_text, keyGroup);
            }

            @Override
            public void getOnclickItem(int position, String keyGroup) {
                if (position == 0) {
                    // The builder's positive slot carries the cancel label and no listener, while
                    // the negative slot carries the confirm label. The command is therefore sent
                    // only from the negative button.
                    new PromptMessageDialog.Builder(InfraredRemoteActivity.this)
                            .setTitle("无效码值清零")
                            .setMessage("无效码值清零不影响原有按键码值的使用，只清除无用的按键码值，是否继续?")
                            .setPositiveButton("取消", null)
                            .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Sends the cleanup command for this device. Its reply comes
                                    // back as a BaseRCCommand with the same rcCode, and
                                    // handleRCMsg routes it to the OP_RC_CODE_DELETE_INVALID_CODE
                                    // case.
                                    BaseRCCommand baseRCCommand = new BaseRCCommand();
                                    baseRCCommand.setRcCode(OpDeviceEnum.OP_RC_CODE_DELETE_INVALID_CODE.name());
                                    baseRCCommand.setHomeId(SmartHomeApp.getIntanceHelper().getHomeId());

                                    baseRCCommand.setUsername(SmartHomeApp.getIntanceHelper().getUsername());
                                    baseRCCommand.setHomeCreator(SmartHomeApp.getIntanceHelper().getCreator());
                                    baseRCCommand.setDeviceId(deviceObj.getDeviceId());
                                    baseRCCommand.setSysDevice(MobileUtil.getSysDeviceInfo(InfraredRemoteActivity.this));
                                    HELPER.sendHomeCmd(baseRCCommand);
                                }
                            })
                            .create().show();
                } else if (position == 1) {
                    // Same button arrangement as above; confirming clears every learned key code
                    // of the device.
                    new PromptMessageDialog.Builder(InfraredRemoteActivity.this)
                            .setTitle("复位出厂数据")
                            .setMessage("复位出厂数据后，该设备的所有按键码值都将清零，是否继续？")
                            .setPositiveButton("取消", null)
                            .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Reset command; its reply is matched by rcCode and handled in
                                    // the OP_RC_CODE_RESET_CODE case.
                                    BaseRCCommand baseRCCommand = new BaseRCCommand();
                                    baseRCCommand.setRcCode(OpDeviceEnum.OP_RC_CODE_RESET_CODE.name());
                                    baseRCCommand.setHomeId(SmartHomeApp.getIntanceHelper().getHomeId());

                                    baseRCCommand.setUsername(SmartHomeApp.getIntanceHelper().getUsername());
                                    baseRCCommand.setHomeCreator(SmartHomeApp.getIntanceHelper().getCreator());
                                    baseRCCommand.setDeviceId(deviceObj.getDeviceId());
                                    baseRCCommand.setSysDevice(MobileUtil.getSysDeviceInfo(InfraredRemoteActivity.this));
                                    HELPER.sendHomeCmd(baseRCCommand);
                                }
                            })
                            .create().show();
                }
            }

            @Override
            public void onDialogDismiss() {

            }
        });
        dialog.show();
    }

    /**
     * 添加模板对话框：
     */
    private void addTremoteDialog() {
        String username = SmartHomeApp.getIntanceHelper().getUsername();
        String creator = SmartHomeApp.getIntanceHelper().getCreator();
        if (StringUtils.isEmpty(username) || StringUtils.isEmpty(creator) || !creator.equals(username)) {
            getToastor().showSingletonLongToast("只有创建者才有权限添加模板");
            return;
        }

        // Only the templates that RCTemplateEnum allows for this device's type are offered.
        List<RCTemplateEnum> datas = RCTemplateEnum.getTemplate(deviceObj.getDeviceType());
        ListDialog<RCTemplateEnum> dialog = new ListDialog<RCTemplateEnum>(InfraredRemoteActivity.this, "添加红外伴侣遥控模板", datas, R.layout.item_uuid_list
                , new ListDialog.HandleSelectitem<RCTemplateEnum>() {
            @Override
            public void convertListItem(CommonViewHolder holder, RCTemplateEnum RCTemplateEnum, int position) {
                holder.setText(R.id.uuid_text, RCTemplateEnum.getName());
            }

            @Override
            public void getOnclickItem(int position, RCTemplateEnum template) {
                // Asks for a new group built from the chosen template. The result arrives later in
                // handleBaseRCEdit, which opens the new group and refreshes the list.
                BaseRCEdit rcEdit = new BaseRCEdit();
                rcEdit.setEditRC(OpDeviceEnum.OP_RC_ADD.name());
                rcEdit.setTemplateId(template.getTemp_id());
                rcEdit.setDeviceId(deviceObj.getDeviceId());
                rcEdit.setHomeId(SmartHomeApp.getIntanceHelper().getHomeId());
                rcEdit.setUsername(SmartHomeApp.getIntanceHelper().getUsername());
                rcEdit.setHomeCreator(SmartHomeApp.getIntanceHelper().getCreator());
                HELPER.sendHomeCmd(rcEdit);
            }

            @Override
            public void onDialogDismiss() {

            }
        });
        dialog.show();
    }

    /**
     * 已创建模板选择栏
     */
    private void selectedTremoteDialog() {
        // Reads the groups cached by handleRCMsg. This shows nothing new until at least one
        // key-list reply has been stored.
        final List<RCKeyGroupItem> keyGroupItems = SmartHomeApp.getIntanceHelper().getRCKeyGroupItems(deviceObj.getDeviceId());
        if (keyGroupItems == null || keyGroupItems.isEmpty()) {
            getToastor().showSingletonLongToast("您还未创建模板哦！");
        } else {
            showTemplateListDialog(keyGroupItems);
        }
    }

    /**
     * 显示所有已创建的模板列表
     *
     * @param keyGroupItems
     */
    private void showTemplateListDialog(final List<RCKeyGroupItem> keyGroupItems) {
        if (rcKeyGroupDialog == null) {
            rcKeyGroupDialog = new ListDialog<RCKeyGroupItem>(InfraredRemoteActivity.this, "选择已创建遥控器", keyGroupItems, R.layout.item_uuid_list
                    , new ListDialog.HandleSelectitem<RCKeyGroupItem>() {
                @Override
                public void convertListItem(CommonViewHolder holder, RCKeyGroupItem keyGroup, int position) {
                    holder.setText(R.id.uuid_text, keyGroup.getGroupName());
                }

                @Override
                public void getOnclickItem(int position, RCKeyGroupItem rcKeyGroupItem) {
                    showDetails(rcKeyGroupItem);
                }

                @Override
                public void onDialogDismiss() {
                    // If the picker was closed without a choice and no template is visible, the
                    // first group is opened. Checking 200 ms later gives a fragment committed by a
                    // just-made pick time to attach, so the fallback normally runs only when
                    // nothing was chosen.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // This is the list captured when the dialog was first created, not the
                            // one most recently passed in.
                            if (!keyGroupItems.isEmpty() && getVisibleFragment() == null) {
                                showDetails(keyGroupItems.get(0));
                            }
                        }
                    }, 200);
                }
            });
        }
        // Shows the dialog only if it is not already open, then swaps in the current list so a
        // reused dialog shows up-to-date groups.
        if (!rcKeyGroupDialog.isShowing()) {
            rcKeyGroupDialog.show();
        }
        rcKeyGroupDialog.resetDatas(keyGroupItems);
    }

    /**
     * 模板设置
     */
    private void setTremote() {
        String username = SmartHomeApp.getIntanceHelper().getUsername();
        String creator = SmartHomeApp.getIntanceHelper().getCreator();
        // Creator-only. The settings screen receives the device, and the onResume refresh reloads
        // the groups when it closes.
        if (StringUtils.isEmpty(username) || StringUtils.isEmpty(creator) || !creator.equals(username)) {
            getToastor().showSingletonLongToast("只有创建者才有权限操作模板设置");
            return;
        }
        Intent intent = new Intent();
        intent.setClass(this, TremoteSettingActivity.class);
        intent.putExtra("deviceObj", deviceObj);
        startActivity(intent);
    }


    /**
     * 按键学习对应的点击事件
     */
    private void templateKeysStudy() {
        String username = SmartHomeApp.getIntanceHelper().getUsername();
        String creator = SmartHomeApp.getIntanceHelper().getCreator();
        // Creator-only. The key group comes from the visible template fragment, so a template must
        // be open first.
        if (StringUtils.isEmpty(username) || StringUtils.isEmpty(creator) || !creator.equals(username)) {
            getToastor().showSingletonLongToast("只有创建者才有权限操作该设置");
            return;
        }
        Fragment tremoteDetailsFrag = getVisibleFragment();
        if (tremoteDetailsFrag != null && tremoteDetailsFrag instanceof BaseInfraredRemoteFragment) {
            BaseInfraredRemoteFragment detailsFrag = (BaseInfraredRemoteFragment) tremoteDetailsFrag;
            RCKeyGroupItem keyGroupItem = detailsFrag.getRCKeyGroupItem();
            if (keyGroupItem == null) {
                getToastor().showSingletonLongToast("您还未创建模板哦！");
            } else {
                Intent intent;
                // The air-conditioner template goes to the key-test screen; every other template
                // goes to single-key learning. Both screens receive the group and the device.
                if (tremoteDetailsFrag instanceof TremoteAirFragment) {
                    intent = new Intent(this, TremoteKeysTestActivity.class);
                } else {
                    intent = new Intent(this, TremoteSingleKeyStudyActivity.class);
                }
                intent.putExtra("KeyGroupItem", keyGroupItem);
                intent.putExtra("deviceObj", deviceObj);
                startActivity(intent);
            }
        } else {
            getToastor().showSingletonLongToast("您还未创建模板哦！");
        }
    }

    /**
     * 设置摄像头处理
     */
    public void loadCameraHandle() {
        String username = SmartHomeApp.getIntanceHelper().getUsername();
        String creator = SmartHomeApp.getIntanceHelper().getCreator();
        // Creator-only, which also makes the username sent here equal to the creator sent in
        // postDeviceCameraHandle.
        if (StringUtils.isEmpty(username) || StringUtils.isEmpty(creator) || !creator.equals(username)) {
            getToastor().showSingletonLongToast("只有创建者才有权限设置摄像头");
            return;
        }
        Fragment tremoteDetailsFrag = getVisibleFragment();
        if (!(tremoteDetailsFrag instanceof BaseInfraredRemoteFragment)) {
            getToastor().showSingletonToast("当前模板为空,请先切换到指定的模板再设置摄像头");
            return;
        }
        final BaseInfraredRemoteFragment detailsFrag = (BaseInfraredRemoteFragment) tremoteDetailsFrag;
        // The fragment reloads its keys before its group is read. The group is captured as final
        // for the response callback.
        detailsFrag.handleRemoteListKey();
        final RCKeyGroupItem rcKeyGroupItem = detailsFrag.getRCKeyGroupItem();

        //加载摄像头列表
        Map<String, String> params = new HashMap<String, String>();
        params.put("username", SmartHomeApp.getIntanceHelper().getUsername());
        params.put("homeId", String.valueOf(SmartHomeApp.getIntanceHelper().getHomeId()));
        //增加签名字段
        String loadCameraUrl = SmartHomeConstant.getHomeBaseHttp() + "/wsncamera/getUserAuthorizeCameraList.json?" +
                SignKeyHelp.createSign(null, AccountUtil.getUser().getSignKeySH());
        CustomStringRequest request = new CustomStringRequest(1, loadCameraUrl, params
                , new CustomListener<String>(this, requestQueue, REQUESTS_LOAD_CAMERA_TAG, true) {

            /**
             * 请求成功回调方法
             * @param response
             */
            @Override
            public void onSuccess(String response) {
                // A response that does not parse shows nothing. A failed result shows the server's
                // error, an empty camera list asks the user to add one, and otherwise the chooser
                // opens.
                WsnCameraList wsnCameraList = JSON.parseObject(response, WsnCameraList.class);
                if (wsnCameraList != null && wsnCameraList.isSuccess()) {
                    if (wsnCameraList.getCameras().isEmpty()) {
                        getToastor().showSingletonToast("抱歉，您还未添加摄像头,请先添加再来操作");
                    } else {
                        handleCameraResult(rcKeyGroupItem, wsnCameraList.getCameras());
                    }
                } else if (wsnCameraList != null) {
                    getToastor().showSingletonToast(wsnCameraList.getError());
                }
            }

        });
        // Queued under the load tag that was also given to its listener.
        request.setTag(REQUESTS_LOAD_CAMERA_TAG);
        requestQueue.add(request);
    }

    /**
     * 用户设置的摄像头对话框
     *
     * @param WsnCameraBeans
     */
    public void handleCameraResult(final RCKeyGroupItem rcKeyGroupItem, List<WsnCameraBean> WsnCameraBeans) {
        // The dialog title puts the current title text in brackets after "select camera", so the
        // user sees which template is being bound.
        StringBuilder builder = new StringBuilder();
        builder.append("选择摄像头");
        builder.append("【");
        builder.append(tremoteName.getText());
        builder.append("】");
        CustomSingleSelectionDialog<WsnCameraBean> dialog = new CustomSingleSelectionDialog<WsnCameraBean>(InfraredRemoteActivity.this, WsnCameraBeans, builder.toString()
                , R.layout.item_home_select_camera, new CustomSingleSelectionDialog.SelectItemOnclick<WsnCameraBean>() {
            @Override
            public void onItemOnclick(int positon, WsnCameraBean item) {
                // Selecting a camera sends the binding request for the group captured by
                // loadCameraHandle.
                postDeviceCameraHandle(rcKeyGroupItem, item.getCameraId());
            }

            @Override
            public void convertListItem(CommonViewHolder holder, WsnCameraBean cameraBean, int position) {
                holder.setText(R.id.text_content_one, cameraBean.getCameraName());
                holder.setText(R.id.text_content_two, cameraBean.getCameraId());
            }
        });
        dialog.show();
    }

    /**
     * 设置模板关联摄像头请求
     */
    public void postDeviceCameraHandle(final RCKeyGroupItem rcKeyGroupItem, String cameraId) {
        Map<String, String> params = new HashMap<String, String>();
        // The creator is sent as username. The only caller path is gated on username equal to
        // creator, so both values match.
        params.put("username", SmartHomeApp.getIntanceHelper().getCreator());
        params.put("homeId", String.valueOf(SmartHomeApp.getIntanceHelper().getHomeId()));
        params.put("deviceId", String.valueOf(deviceObj.getDeviceId()));
        params.put("cameraId", cameraId);
        params.put("groupId", String.valueOf(rcKeyGroupItem.getGroupId()));
        // Adds a fresh Math.random() value under "&_", so no two requests carry identical
        // parameters.
        params.put("&_", String.valueOf(Math.random()));
        String templateCameraSetUrl = SmartHomeConstant.getTemplateCameraSetUrl() + "?" +
                SignKeyHelp.createSign(null, AccountUtil.getUser().getSignKeySH());
        CustomStringRequest request = new CustomStringRequest(1, templateCameraSetUrl, params
                , new CustomListener<String>(this, requestQueue, REQUESTS_POST_CAMERA_TAG, true) {

            /**
             * 请求成功回调方法
             * @param response
             */
            @Override
            public void onSuccess(String response) {
                String message;
                RCTemplateCamera deviceCamera = JSON.parseObject(response, RCTemplateCamera.class);
                // On failure the note is shown, or the cause when there is no note. On success the
                // note is shown, or a default success text.
                if (!deviceCamera.getResult()) {
                    message = deviceCamera.getNote() != null ? deviceCamera.getNote() : deviceCamera.getCause();
                    getToastor().showSingletonToast(message);
                } else {
                    message = deviceCamera.getNote() != null ? deviceCamera.getNote() : "设置成功";
                    getToastor().showSingletonToast(message);
                    CameraDeviceBean cameraDeviceBean = deviceCamera.getCameraDeviceBean();
                    // Stores the camera on the group object so a later showDetails for this group
                    // shows it, then displays it right away.
                    rcKeyGroupItem.setCameraDeviceBean(cameraDeviceBean);
                    initTemplateCamera(cameraDeviceBean);
                }
            }

        });
        request.setTag(REQUESTS_POST_CAMERA_TAG);
        requestQueue.add(request);
    }

    /**
     * 模板关联的摄像头
     */
    private void initTemplateCamera(CameraDeviceBean cameraDeviceBean) {
        // Falls back to the device-wide camera from the last key-list reply when the template has
        // no camera.
        if (cameraDeviceBean != null) {
            baseCameraPlay.showCamImage(cameraDeviceBean);
        } else {
            baseCameraPlay.showCamImage(deviceCamera);
        }
    }

    @Override
    public void handleRCMsg(Object obj) {
        // Replies for other devices are dropped by the device-id check. The groups are cached in
        // the helper before the message is posted, so the handler reads the fresh list.
        if (obj instanceof BaseListRCKey) {
            BaseListRCKey baseListRCKey = (BaseListRCKey) obj;
            if (deviceObj.getDeviceId() == baseListRCKey.getDeviceId()) {
                List<RCKeyGroupItem> rcKeyGroupItems = baseListRCKey.getRcKeyGroupItems();
                SmartHomeApp.getIntanceHelper().addRCKeyGroupItem(baseListRCKey.getDeviceId(), rcKeyGroupItems);
                Message msg = new Message();
                msg.what = InfraredRemoteActivity.RECV_LIST_KEY;
                // Set before sendMessage, so the RECV_LIST_KEY case can fall back to this camera.
                deviceCamera = baseListRCKey.getCameraDeviceBean();
                handler.sendMessage(msg);
            }
        } else if (obj instanceof BaseRCCommand) {
            BaseRCCommand baseRCCommand = (BaseRCCommand) obj;

            if (deviceObj.getDeviceId() == baseRCCommand.getDeviceId()) {
                // Cleanup and reset replies are matched by rcCode, ignoring case, and passed to
                // the handler together with the command.
                if (OpDeviceEnum.OP_RC_CODE_DELETE_INVALID_CODE.name().equalsIgnoreCase(baseRCCommand.getRcCode())) {
                    Message msg = new Message();
                    msg.what = InfraredRemoteActivity.OP_RC_CODE_DELETE_INVALID_CODE;
                    msg.obj = baseRCCommand;
                    handler.sendMessage(msg);
                } else if (OpDeviceEnum.OP_RC_CODE_RESET_CODE.name().equalsIgnoreCase(baseRCCommand.getRcCode())) {
                    Message msg = new Message();
                    msg.what = InfraredRemoteActivity.OP_RC_CODE_RESET_CODE;
                    msg.obj = baseRCCommand;
                    handler.sendMessage(msg);
                } else if (OpDeviceEnum.OP_RC_CODE_EXEC.name().equalsIgnoreCase(baseRCCommand.getRcCode())) {
                    // The status of an executed key is applied to the air-conditioner fragment
                    // directly from this callback, without going through the handler. It is
                    // applied only when that fragment is visible and the reply carries a status.
                    Fragment tremoteDetailsFrag = getVisibleFragment();
                    if (tremoteDetailsFrag != null && tremoteDetailsFrag instanceof TremoteAirFragment) {
                        TremoteAirFragment detailsFrag = (TremoteAirFragment) tremoteDetailsFrag;
                        WsnDeviceRCStatusBean deviceRCStatusBean = baseRCCommand.getDeviceRCStatusBean();
                        if (deviceRCStatusBean != null) {
                            detailsFrag.changeRCGroupStatus(deviceRCStatusBean);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void handleBaseRCEdit(BaseRCEdit baseRCEdit) {
        // Edits without an operation name are ignored, and of the named ones only template
        // creation is handled.
        if (baseRCEdit.getEditRC() == null) {
            return;
        }

        if (baseRCEdit.getEditRC().equals(OpDeviceEnum.OP_RC_ADD.name())) {//添加模板
            if (baseRCEdit.isResult()) {
                getToastor().showSingletonLongToast("遥控模板创建成功");
                // Opens the new group at once when the reply includes it.
                RCKeyGroupItem newRCKeygroup = baseRCEdit.getRcKeyGroupItem();
                if (newRCKeygroup != null) {
                    showDetails(newRCKeygroup);
                }
                List<RCKeyGroupItem> keyGroupItems = SmartHomeApp.getIntanceHelper().getRCKeyGroupItems(deviceObj.getDeviceId());
                // An empty cache means the list has never been loaded, so the spinner is shown
                // until the refreshed key-list reply hides it.
                if (keyGroupItems.isEmpty()) {
                    DialogView.loadingShow(this, "模板加载中...");
                }
                // Requests the list again so the cache and picker include the new template.
                refreshRequestCmd();
            } else {
                getToastor().showSingletonLongToast("遥控模板创建失败");
            }
        }
    }

    @Override
    public void rcKeysOpHardwareResultReceived(BaseRCKeysOpHardwareResult rcKeysOpHardwareResult) {
        // Wraps the result in a handler message so the toast logic in the
        // RC_KEY_OP_HARDWARE_RESULT case runs on the handler's thread.
        Message msg = handler.obtainMessage(InfraredRemoteActivity.RC_KEY_OP_HARDWARE_RESULT, rcKeysOpHardwareResult);
        msg.sendToTarget();
    }
}

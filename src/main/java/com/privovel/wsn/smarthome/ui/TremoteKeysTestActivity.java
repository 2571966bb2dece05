/*
 * Runs a screen where the home's creator teaches a remote-control device the code for each key in
 * one key group, then saves those codes. onCreate reads the key group and the device from the
 * intent and shows the group's keys in a sticky-header list. It also registers the activity with
 * MessageHelper for three kinds of callbacks. Each callback becomes a Message for the handler
 * field, so study-button changes, toasts, saving a learned code and list reloads all happen inside
 * handleMessage. finish returns the device to normal mode before closing, and onDestroy
 * unregisters the listeners.
 */
package com.privovel.wsn.smarthome.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.privovel.app.PrivovelApp;
import com.privovel.app.R;
import com.privovel.wsn.smarthome.adapter.TremoteKeysTestBaseAdapter;
import com.privovel.wsn.smarthome.app.OpDeviceEnum;
import com.privovel.wsn.smarthome.app.SmartHomeApp;
import com.privovel.wsn.smarthome.helper.MinaHelper;
import com.privovel.wsn.smarthome.listener.IOpCodeMessageListener;
import com.privovel.wsn.smarthome.listener.IRCKeyListener;
import com.privovel.wsn.smarthome.listener.IRCKeysOpHardwareResultListener;
import com.privovel.wsn.smarthome.listener.MessageHelper;
import com.privovel.wsn.smarthome.obj.BaseListRCKey;
import com.privovel.wsn.smarthome.obj.BaseOpResult;
import com.privovel.wsn.smarthome.obj.BaseRCCommand;
import com.privovel.wsn.smarthome.obj.BaseRCKeysOpHardwareResult;
import com.privovel.wsn.smarthome.obj.DeviceObj;
import com.privovel.wsn.smarthome.obj.RCKeyGroupItem;
import com.privovel.wsn.smarthome.obj.RCKeyObj;
import com.privovel.wsn.smarthome.stickylistheaders.ExpandableStickyListHeadersListView;
import com.privovel.wsn.smarthome.stickylistheaders.StickyListHeadersListView;
import com.privovel.wsn.smarthome.util.MobileUtil;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * 遥控器按键学习页面
 *
 */
public class TremoteKeysTestActivity extends HomeBaseActivity implements View.OnClickListener, IRCKeyListener, IOpCodeMessageListener,
        IRCKeysOpHardwareResultListener {

    /**
     * 收到学习到的按键编码
     */
    public static final int RECV_RC_TEST = 1408301051;

    /**
     * 保存遥控器按键结果
     */
    public static final int RECV_RC_SAVE = 1408301052;

    /**
     * 删除遥控器按键结果
     */
    public static final int RECV_RC_DELETE = 1408301053;

    /**
     * What codes for the handler: RC_KEY_OP_HARDWARE_RESULT comes from
     * rcKeysOpHardwareResultReceived, and RECV_LIST_KEY is posted by handleRCMsg after the key
     * list has been cached.
     */
    public static final int RC_KEY_OP_HARDWARE_RESULT = 1408251449;
    public static final int RECV_LIST_KEY = 1408251446;
    /**
     * Holds the flattened key list and the selected row; its current item is the key that a
     * learned code is saved onto.
     */
    TremoteKeysTestBaseAdapter testBaseAdapter;
    /**
     * Starts as the intent extra and is replaced on each RECV_LIST_KEY by the group with the same
     * group id from the refreshed cache.
     */
    private RCKeyGroupItem currentKeyGroupItem;
    private DeviceObj deviceObj;
    private Button buttonStudy;
    /**
     * What code for op-code results that opCodeMessageReceived forwards.
     */
    public static final int OPCODE_RECV = 821954;
    /**
     * Caches each animated view's height the first time it is animated, so later collapses and
     * expands return to that size; weak keys let discarded row views be collected.
     */
    WeakHashMap<View, Integer> originalViewHeightPool = new WeakHashMap<View, Integer>();
    /**
     * Sends every outgoing command on this screen: study, test, save, list refresh and normal
     * mode.
     */
    MinaHelper HELPER = SmartHomeApp.getIntanceHelper();
    private ExpandableStickyListHeadersListView listView;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case OPCODE_RECV:
                    BaseOpResult opResult = (BaseOpResult) msg.obj;
                    int opCode = opResult.getOpCode();//获取OpCode

                    switch (opCode) {
                        // Op code 403 is the only op code acted on: it puts the study button into
                        // its selected, stop-style state, and that is the only place it becomes
                        // selected.
                        case 403:
                            buttonStudy.setSelected(true);
                            buttonStudy.setBackgroundResource(R.drawable.remote_stop_selector);
                            getToastor().showSingletonLongToast("\u5df2\u8fdb\u5165\u5b66\u4e60\u72b6\u6001");
                            break;
                    }
                    break;
                // handleRCMsg has already stored the new groups in the helper's cache, so this
                // reads them back by device id; if no group id matches, the adapter keeps its old
                // list.
                case RECV_LIST_KEY:
                    List<RCKeyGroupItem> t = SmartHomeApp.getIntanceHelper().getRCKeyGroupItems(deviceObj.getDeviceId());
                    // The label lets the loop stop at the first group whose id matches.
                    OUT:
                    for (RCKeyGroupItem item : t) {
                        //找到当前按键组
                        if (item.getGroupId() == currentKeyGroupItem.getGroupId()) {
                            currentKeyGroupItem = item;
                            LinkedHashMap<String, List<RCKeyObj>> rcKeyObjMaps = currentKeyGroupItem.getRcKeyObjMap();
                            List<RCKeyObj> rcKeyObjs = new ArrayList<RCKeyObj>();
                            Set<String> keys = rcKeyObjMaps.keySet();
                            // Flattens the map's lists in key order, so the adapter sees every key
                            // of the group as one list, grouped under their header names.
                            for (String keyName : keys) {
                                List<RCKeyObj> item2 = rcKeyObjMaps.get(keyName);
                                rcKeyObjs.addAll(item2);
                            }
                            testBaseAdapter.setRcKeyObjs(rcKeyObjs);
                            testBaseAdapter.notifyDataSetChanged();
                            break OUT;
                        }
                    }
                    break;
                case RECV_RC_SAVE:
                    BaseRCCommand baseRCCommand2 = (BaseRCCommand) msg.obj;
                    if (baseRCCommand2.getResult()) {
                        getToastor().showSingletonLongToast("\u4fdd\u5b58\u6309\u952e\u6210\u529f");
                    } else {
                        showSimpleMyDialog("\u4fdd\u5b58\u5931\u8d25", "\u6309\u952e\u4fdd\u5b58\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5\uff01");
                    }
                    break;
                // A learned code has come back, so the button returns to its start state before
                // saving; without a selected row there is no key to attach the code to, and
                // nothing is sent.
                case RECV_RC_TEST:
                    BaseRCCommand baseRCCommand = (BaseRCCommand) msg.obj;
                    buttonStudy.setSelected(false);
                    buttonStudy.setBackgroundResource(R.drawable.remote_start_selector);
                    RCKeyObj rcKeyObj = testBaseAdapter.getCurrentItem();
                    if (rcKeyObj == null) {
                        getToastor().showSingletonLongToast("\u8fd8\u672a\u9009\u62e9\u6309\u952e\uff0c\u65e0\u6cd5\u4fdd\u5b58");
                        break;
                    }
                    saveRCKeyCMD(baseRCCommand, rcKeyObj);

                    break;
                case RECV_RC_DELETE:
                    buttonStudy.setSelected(false);
                    buttonStudy.setBackgroundResource(R.drawable.t_start);
                    BaseRCCommand baseRCCommandDelete = (BaseRCCommand) msg.obj;
                    if (baseRCCommandDelete.getResult()) {
                        getToastor().showSingletonLongToast("\u5220\u9664\u6309\u952e\u7f16\u7801\u6210\u529f");
                    } else {
                        showSimpleMyDialog("\u5220\u9664\u7f16\u7801\u5931\u8d25", "\u6309\u952e\u5220\u9664\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5\uff01");
                    }
                    break;
                // Any hardware result resets the study button, whatever device or key it concerns.
                case RC_KEY_OP_HARDWARE_RESULT:
                    buttonStudy.setSelected(false);
                    buttonStudy.setBackgroundResource(R.drawable.t_start);
                    break;
            }
        }
    };

    /**
     * Requires a current group and exactly one key in the returned set. It copies the selected
     * key's name, key id and rc id onto that learned key, so the save writes the new code into the
     * selected key.
     */
    private void saveRCKeyCMD(BaseRCCommand baseRCCommand, RCKeyObj rcKeyObj) {
        if (currentKeyGroupItem == null) {
            getToastor().showSingletonLongToast("\u5f53\u524d\u6a21\u677f\u6570\u636e\u4e3a\u7a7a\uff0c\u65e0\u6cd5\u64cd\u4f5c\u6309\u952e!");
            return;
        }
        Set<RCKeyObj> set = baseRCCommand.getRcKeys();
        if (set.size() == 0) {
            getToastor().showSingletonLongToast("\u6309\u952e\u6570\u636e\u4e3a\u7a7a\uff0c\u65e0\u6cd5\u4fdd\u5b58");
            return;
        } else if (set.size() > 1) {
            getToastor().showSingletonLongToast("\u670d\u52a1\u7aef\u5b66\u4e60\u8fd4\u56de\u591a\u4e2a\u6309\u952e\uff0c\u8bf7\u91cd\u65b0\u5b66\u4e60");
            return;
        }
        Iterator<RCKeyObj> iterator = set.iterator();
        RCKeyObj itemObj = iterator.next();
        itemObj.setKeyName(rcKeyObj.getKeyName());
        itemObj.setKeyId(rcKeyObj.getKeyId());
        itemObj.setRcId(rcKeyObj.getRcId());
        System.out.println("CodeId = " + itemObj.getCodeId());
        int itemcodeId = itemObj.getCodeId();
        int deviceId = deviceObj.getDeviceId();

        // Codes of 255 or more are only accepted when hasMoreRemoteKey, asked with the limit 255,
        // returns true; otherwise the save stops here with a toast.
        if (itemcodeId >= 255) {
            boolean hasMoreRemoteKey = SmartHomeApp.getIntanceHelper().hasMoreRemoteKey(deviceId, 255);
            if (!hasMoreRemoteKey) {
                getToastor().showSingletonLongToast("\u9065\u63a7\u6309\u952e\u6309\u952e\u7801\u503c\u6700\u591a\u4e3a255\u4e2a\uff0c\u5f53\u524d\u5df2\u5b66\u6ee1\uff0c\u82e5\u8981\u7ee7\u7eed\u5b66\u4e60\uff0c\u8bf7\u5220\u9664\u5176\u5b83\u4e0d\u5fc5\u8981\u7684\u6309\u952e\u3002");
                return;
            }
        }

        // A code id of 0 or less is rejected. For example, codeId 0 skips the duplicate check and
        // the save and only shows a toast.
        if (itemcodeId > 0) {
            List<RCKeyObj> values = SmartHomeApp.getIntanceHelper().getAllRCKeyObjForDeviceId(deviceId);
            Iterator<RCKeyObj> iterator1 = values.iterator();
            // Each earlier use of the same code gets a toast but does not stop the save. In the
            // same group, a toast appears only when the match is a different key id, so
            // re-learning the same key stays silent. A match in another group always names that
            // group.
            while (iterator1.hasNext()) {
                RCKeyObj rcKeyObj1 = iterator1.next();
                int codeId = rcKeyObj1.getCodeId();
                if (codeId != 0 && codeId == itemcodeId) {

                    if (currentKeyGroupItem.getGroupId() == rcKeyObj1.getGroupId()) {
                        if (rcKeyObj1.getKeyId() != rcKeyObj.getKeyId()) {
                            String keyName = rcKeyObj1.getKeyName();
                            getToastor().showSingletonLongToast("\u8be5\u7801\u3010" + keyName + "\u952e\u3011\u5df2\u7ecf\u5b66\u4e60\u8fc7\u4e86");
                        }

                    } else {
                        String keyName = rcKeyObj1.getKeyName();
                        String groupName = rcKeyObj1.getGroupName();
                        getToastor().showSingletonLongToast("\u8be5\u7801\u3010" + keyName + "\u952e\u3011\u5728\u6a21\u677f\u3010" + groupName + "\u3011\u4e2d\u5df2\u7ecf\u5b66\u4e60\u8fc7\u4e86");
                    }
                }
            }
            // Reuses the received command, so its single key carries the learned code; it is
            // turned into a save command and given the device, template and group ids.
            baseRCCommand.setRcCode("OP_RC_KEY_SAVE");
            baseRCCommand.setDeviceId(deviceId);
            baseRCCommand.setTemplateId(currentKeyGroupItem.getTempId());
            baseRCCommand.setGroupId(currentKeyGroupItem.getGroupId());

            HELPER.sendHomeCmd(baseRCCommand);
        } else {
            getToastor().showSingletonLongToast("\u65e0\u6548\u7684codeId,\u8bf7\u91cd\u65b0\u5b66\u4e60");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tremote_test_activity);
        Intent intent = getIntent();
        Serializable keyGroup = intent.getSerializableExtra("KeyGroupItem");
        if (keyGroup == null) {
            getToastor().showSingletonLongToast("\u7a7a\u8c03\u9065\u63a7\u6a21\u677f\u53c2\u6570\u9519\u8bef");
            this.finish();
        } else {
            this.currentKeyGroupItem = (RCKeyGroupItem) keyGroup;
            if (currentKeyGroupItem == null) {
                this.finish();
            } else {
                Serializable serializable = intent.getSerializableExtra("deviceObj");
                if (serializable == null) {
                    getToastor().showSingletonLongToast("\u7a7a\u8c03\u9065\u63a7\u6a21\u677f\u53c2\u6570\u9519\u8bef");
                    this.finish();
                } else {
                    this.deviceObj = (DeviceObj) serializable;
                    if (deviceObj == null) {
                        this.finish();
                    } else {
                        initView();
                        MessageHelper.addRCKeyListener(this);
                        MessageHelper.addMsgListener(this);
                        MessageHelper.addRCKeysOpHardwareResultListener(this);
                    }
                }
            }
        }
    }

    /**
     * Asks for all keys of this device with home, user and creator details; the reply returns
     * through handleRCMsg as a BaseListRCKey.
     */
    private void refreshRequestCmd() {
        BaseListRCKey mbaseListRCKey = new BaseListRCKey();
        mbaseListRCKey.setDeviceId(deviceObj.getDeviceId());
        mbaseListRCKey.setListRCKey("ALL");
        mbaseListRCKey.setHomeId(SmartHomeApp.getIntanceHelper().getHomeId());
        mbaseListRCKey.setUsername(SmartHomeApp.getIntanceHelper().getUsername());
        mbaseListRCKey.setHomeCreator(SmartHomeApp.getIntanceHelper().getCreator());
        mbaseListRCKey.setSysDevice(MobileUtil.getSysDeviceInfo(PrivovelApp.getInstance()));
        HELPER.sendHomeCmd(mbaseListRCKey);
    }

    /**
     * Runs for the title back button and for early exits from onCreate; once a device is known it
     * always sends a normal-mode command before the screen closes.
     */
    public void finish() {
        // 参数错误时设备还未获取，无需恢复正常模式
        if (deviceObj != null) {
            BaseRCCommand baseRCCommand = new BaseRCCommand();
            baseRCCommand.setDeviceId(deviceObj.getDeviceId());
            baseRCCommand.setRcCode(OpDeviceEnum.OP_RC_CODE_NORMAL.name());
            HELPER.sendHomeCmd(baseRCCommand);
        }
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // Mirrors the three registrations in onCreate, so callbacks stop reaching a destroyed
        // activity and its handler.
        MessageHelper.removeRCKeyListener(this);
        MessageHelper.removeMsgListener(this);
        MessageHelper.removeRCKeysOpHardwareResultListener(this);
        super.onDestroy();
    }

    private void initView() {
        Button title_back = (Button) findViewById(R.id.title_back);
        title_back.setOnClickListener(this);
        TextView book = (TextView) findViewById(R.id.title_set);
        // The title wraps the group name in brackets.
        book.setText("\u3010" + currentKeyGroupItem.getGroupName() + "\u3011\u6309\u952e\u5b66\u4e60");
        LinkedHashMap<String, List<RCKeyObj>> rcKeyObjMap = currentKeyGroupItem.getRcKeyObjMap();
        List<RCKeyObj> keyObjList = new ArrayList<RCKeyObj>();
        Set<String> keys = rcKeyObjMap.keySet();
        for (String keyName : keys) {
            List<RCKeyObj> item = rcKeyObjMap.get(keyName);
            keyObjList.addAll(item);
        }
        listView = (ExpandableStickyListHeadersListView) findViewById(R.id.list);
        // Expanding and collapsing header sections is animated by AnimationExecutor below.
        listView.setAnimExecutor(new AnimationExecutor());
        testBaseAdapter = new TremoteKeysTestBaseAdapter(this, keyObjList);
        listView.setAdapter(testBaseAdapter);
        listView.setOnHeaderClickListener(new StickyListHeadersListView.OnHeaderClickListener() {
            @Override
            public void onHeaderClick(StickyListHeadersListView l, View header, int itemPosition, long headerId, boolean currentlySticky) {
                // Tapping a header toggles that section between collapsed and expanded.
                if (listView.isHeaderCollapsed(headerId)) {
                    listView.expand(headerId);
                } else {
                    listView.collapse(headerId);
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View viewItem, int position, long id) {
                // Tapping the selected row clears the selection with -1; tapping any other row
                // selects it. That selection decides which key a learned code is saved to.
                if (testBaseAdapter.getCurrentPosition() == position) {
                    testBaseAdapter.setCurrentPosition(-1);
                } else {
                    testBaseAdapter.setCurrentPosition(position);
                }
                testBaseAdapter.notifyDataSetChanged();
            }

        });
        buttonStudy = (Button) findViewById(R.id.bt_study);
        buttonStudy.setSelected(false);
        MinaHelper intance = SmartHomeApp.getIntanceHelper();
        // Only the home's creator sees the study button; for any other user it is GONE.
        int visibility = intance.getUsername().equals(intance.getCreator()) ? View.VISIBLE : View.GONE;
        buttonStudy.setVisibility(visibility);
        buttonStudy.setOnClickListener(this);
    }

    /**
     * Builds an execute command that carries only the given key in a new set, plus the home, user,
     * creator, device and group ids and the device info.
     */
    public BaseRCCommand findCommand(RCKeyObj keyObj) {
        BaseRCCommand baseRCCommand = new BaseRCCommand();
        Set<RCKeyObj> rcKeys = new HashSet<RCKeyObj>();
        baseRCCommand.setRcCode("OP_RC_CODE_EXEC");
        baseRCCommand.setHomeId(SmartHomeApp.getIntanceHelper().getHomeId());
        baseRCCommand.setUsername(SmartHomeApp.getIntanceHelper().getUsername());
        baseRCCommand.setHomeCreator(SmartHomeApp.getIntanceHelper().getCreator());
        baseRCCommand.setDeviceId(deviceObj.getDeviceId());
        rcKeys.add(keyObj);
        baseRCCommand.setGroupId(currentKeyGroupItem.getGroupId());
        baseRCCommand.setRcKeys(rcKeys);
        baseRCCommand.setSysDevice(MobileUtil.getSysDeviceInfo(this));
        return baseRCCommand;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            // With no group, or a group with no keys, nothing is sent. Otherwise an unselected
            // button sends a study command and waits for op code 403 to select it. A selected
            // button sends a test command and resets the button at once.
            case R.id.bt_study:
                if (currentKeyGroupItem == null) {
                    getToastor().showSingletonLongToast("\u60a8\u8fd8\u672a\u521b\u5efa\u6a21\u677f\u54e6\uff01");
                } else {
                    if (currentKeyGroupItem.getAllRCKeyObj().isEmpty()) {
                        getToastor().showSingletonLongToast("\u5f53\u524d\u6a21\u677f\u6309\u952e\u6570\u4e3a\u7a7a\uff0c\u65e0\u6cd5\u5b66\u4e60");
                        break;
                    }
                    BaseRCCommand baseRCCommand = new BaseRCCommand();
                    baseRCCommand.setDeviceId(deviceObj.getDeviceId());
                    if (!buttonStudy.isSelected()) {
                        baseRCCommand.setRcCode(OpDeviceEnum.OP_RC_CODE_STUDY.name());
                    } else {
                        baseRCCommand.setRcCode(OpDeviceEnum.OP_RC_CODE_TEST.name());
                        buttonStudy.setSelected(false);
                        buttonStudy.setBackgroundResource(R.drawable.t_start);
                    }
                    HELPER.sendHomeCmd(baseRCCommand);
                }
                break;
            default:
                break;
        }
    }

    public MinaHelper getHELPER() {
        return HELPER;
    }

    @Override
    public void opCodeMessageReceived(Object result) {
        // Results that are not BaseOpResult are dropped; the rest go to the handler under
        // OPCODE_RECV.
        if (result instanceof BaseOpResult) {
            Message obtainMessage = new Message();
            obtainMessage.what = OPCODE_RECV;
            obtainMessage.obj = result;
            handler.sendMessage(obtainMessage);
        }
    }

    @Override
    public void handleRCMsg(Object object) {
        // Only messages for this screen's device are handled. The list reply is cached in the
        // helper before RECV_LIST_KEY is posted, so the handler reads the new data.
        if (object instanceof BaseListRCKey) {
            BaseListRCKey baseListRCKey = (BaseListRCKey) object;
            if (deviceObj.getDeviceId() == baseListRCKey.getDeviceId()) {
                List<RCKeyGroupItem> rcKeyGroupItems = baseListRCKey.getRcKeyGroupItems();
                SmartHomeApp.getIntanceHelper().addRCKeyGroupItem(baseListRCKey.getDeviceId(), rcKeyGroupItems);
                Message obtainMessage = new Message();
                obtainMessage.what = TremoteKeysTestActivity.RECV_LIST_KEY;
                handler.sendMessage(obtainMessage);
            }
        } else if (object instanceof BaseRCCommand) {
            BaseRCCommand rcCmd = (BaseRCCommand) object;

            if (deviceObj.getDeviceId() == rcCmd.getDeviceId()) {
                // A check reply carries the learned code to save, while save and delete replies
                // each post their result and request a list refresh; any other rc code is ignored.
                if ("OP_RC_CODE_CHECK".equals(rcCmd.getRcCode())) {
                    handler.obtainMessage(TremoteKeysTestActivity.RECV_RC_TEST, rcCmd).sendToTarget();
                } else if ("OP_RC_KEY_SAVE".equals(rcCmd.getRcCode())) {
                    handler.obtainMessage(TremoteKeysTestActivity.RECV_RC_SAVE, rcCmd).sendToTarget();
                    refreshRequestCmd();//刷新按键数据
                } else if ("OP_RC_CODE_DELETE".equals(rcCmd.getRcCode())) {
                    refreshRequestCmd();//刷新按键数据
                    handler.obtainMessage(TremoteKeysTestActivity.RECV_RC_DELETE, rcCmd).sendToTarget();
                }
            }
        }
    }

    @Override
    public void rcKeysOpHardwareResultReceived(BaseRCKeysOpHardwareResult rcKeysOpHardwareResult) {
        // Forwards every hardware result without checking the device id.
        handler.obtainMessage(TremoteKeysTestActivity.RC_KEY_OP_HARDWARE_RESULT, rcKeysOpHardwareResult).sendToTarget();
    }

    /**
     * Animates a section open or shut by changing its layout height from one value to another over
     * 200 ms.
     */
    class AnimationExecutor implements ExpandableStickyListHeadersListView.IAnimationExecutor {
        @Override
        public void executeAnim(final View target, final int animType) {
            final float animEndY;
            final float animStartY;
            // animType 0: 展开, 1: 收起
            if (animType == 0 && target.getVisibility() == View.VISIBLE) {
                return;
            }
            if (animType == 1 && target.getVisibility() != View.VISIBLE) {
                return;
            }

            if (originalViewHeightPool.get(target) == null) {
                originalViewHeightPool.put(target, target.getHeight());
            }
            final int viewHeight = originalViewHeightPool.get(target);
            // For a cached height of 120, expanding runs from 0 to 120 and collapsing from 120 to
            // 0.
            animStartY = animType == 0 ? 0f : viewHeight;
            animEndY = animType == 0 ? viewHeight : 0f;
            final ViewGroup.LayoutParams lp = target.getLayoutParams();
            ValueAnimator animator = ValueAnimator.ofFloat(animStartY, animEndY);
            animator.setDuration(200);
            // The view is made visible before the first frame so a collapse can be seen shrinking
            // and an expand growing from zero.
            target.setVisibility(View.VISIBLE);
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (animType == 0) {
                        target.setVisibility(View.VISIBLE);
                    } else {
                        target.setVisibility(View.GONE);
                    }
                    // After a collapse the height goes back to the cached value while the view
                    // stays GONE, so the layout params hold the full height for the next expand.
                    target.getLayoutParams().height = viewHeight;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    float val = (Float) valueAnimator.getAnimatedValue();
                    // Each frame writes the animated value into the shared layout params and
                    // requests a new layout so the row's height follows the animation.
                    lp.height = (int) val;
                    target.setLayoutParams(lp);
                    target.requestLayout();
                }
            });
            animator.start();
        }
    }

}

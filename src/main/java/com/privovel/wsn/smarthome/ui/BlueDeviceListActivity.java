/*
 * Lists the home's Bluetooth LE devices and lets the user operate them and set or delete their
 * PINs. The device list comes either from the local helper's PIN device list or from a signed HTTP
 * POST, depending on a permission flag read once at creation. A bound SmartHomeBleService scans
 * for devices and keeps a BleService per address; commands are written to these as bytes built
 * from an op value and the device PIN. Results come back through the BLE callback, the home
 * command listener and the Bluetooth listener; each updates the matching DeviceObj and then
 * re-renders the list. A sliding bottom panel shows scanned services and their connection state,
 * and a receiver tracks the adapter turning on or off.
 */
package com.privovel.wsn.smarthome.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.duowan.mobile.netroid.listener.CustomListener;
import com.duowan.mobile.netroid.request.request.CustomStringRequest;
import com.privovel.app.R;
import com.privovel.app.util.AccountUtil;
import com.privovel.app.util.SignKeyHelp;
import com.privovel.wsn.smarthome.adapter.CommonAdapter;
import com.privovel.wsn.smarthome.adapter.CommonViewHolder;
import com.privovel.wsn.smarthome.app.OpDeviceEnum;
import com.privovel.wsn.smarthome.app.SmartHomeApp;
import com.privovel.wsn.smarthome.bluetooth.BleService;
import com.privovel.wsn.smarthome.bluetooth.SmartHomeBleService;
import com.privovel.wsn.smarthome.dialog.CustomSingleSelectionDialog;
import com.privovel.wsn.smarthome.dialog.PromptMessageDialog;
import com.privovel.wsn.smarthome.enums.UserRoleOpEnum;
import com.privovel.wsn.smarthome.helper.MinaHelper;
import com.privovel.wsn.smarthome.helper.UserPowerHelper;
import com.privovel.wsn.smarthome.listener.IBluetoothListener;
import com.privovel.wsn.smarthome.listener.ICmdListener;
import com.privovel.wsn.smarthome.listener.MessageHelper;
import com.privovel.wsn.smarthome.net.http.SmartHomeConstant;
import com.privovel.wsn.smarthome.obj.BaseBluetoothCommand;
import com.privovel.wsn.smarthome.obj.BaseDeviceEdit;
import com.privovel.wsn.smarthome.obj.DeviceObj;
import com.privovel.wsn.smarthome.obj.PersonalBlueGroupBean;
import com.privovel.wsn.smarthome.obj.SpaceGroupItem;
import com.privovel.wsn.smarthome.obj.StateObj;
import com.privovel.wsn.smarthome.util.MobileUtil;
import com.privovel.wsn.smarthome.util.StringUtil;
import com.privovel.wsn.smarthome.util.StringUtils;
import com.privovel.wsn.smarthome.view.LoadingView;
import com.slidinguppanel.SlidingUpPanelLayout;
import com.tjerkw.slideexpandable.library.ActionSlideExpandableListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 蓝牙设备列表
 */
@SuppressLint("HandlerLeak")
public class BlueDeviceListActivity extends HttpBaseActivity implements ICmdListener, IBluetoothListener, SmartHomeBleService.BlueCallbackInterface, View.OnClickListener {

    private static final String TAG = "BlueDeviceListActivity";

    /**
     * Given both to the request and to its CustomListener, so the two share one tag in the request
     * queue.
     */
    private static final String REQUESTS_LOAD_BLUE_DEVICES_TAG = "requestsLoadBlueDevices";

    private LoadingView loadview;

    private ActionSlideExpandableListView listView;

    private BlueDeviceListAdapter listAdapter;

    private PromptMessageDialog bleDialog;

    /**
     * True only when MobileUtil.isSupportBLE reports support; it gates receiver registration,
     * service binding and unbinding, scanning and the door button.
     */
    private boolean bluePermission = false;

    /**
     * 蓝牙状态监听.
     */
    private BluetoothStateListener bluetoothStateListener = null;

    private SlidingUpPanelLayout slidingUpPanel;

    private TextView blueStatus;

    private ListView butttomListView;

    private BlueButtomDeviceListAdapter blueButtomDeviceListAdapter;

    /**
     * Set in conn.onServiceConnected and cleared in onServiceDisconnected, so it stays null until
     * binding completes; every use checks it first.
     */
    private SmartHomeBleService smartHomeBleService;

    /**
     * Read once in onCreate and never changed: true means the list comes from the local helper,
     * false means it comes from the server request.
     */
    private boolean localBlueDevicePermission = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.smarthome_blue_device_main);
        localBlueDevicePermission = UserPowerHelper.getLocalBlueDevicePermission();
        loadview = (LoadingView) findViewById(R.id.bluedevice_loadView);
        listView = (ActionSlideExpandableListView) findViewById(R.id.list);
        // The adapter starts with no data; refresh or requestBlueDevices fills it later.
        listAdapter = new BlueDeviceListAdapter(this, null, R.layout.smarthome_blue_device_item);
        listView.setAdapter(listAdapter);
        slidingUpPanel = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
        blueStatus = (TextView) findViewById(R.id.tv_blue_status);
        butttomListView = (ListView) findViewById(R.id.list_blue_view);
        blueButtomDeviceListAdapter = new BlueButtomDeviceListAdapter(this, null, R.layout.bluelist_item);
        butttomListView.setAdapter(blueButtomDeviceListAdapter);
        bluePermission = MobileUtil.isSupportBLE(getApplicationContext());
        // Binding happens under the same bluePermission check that onDestroy uses to unbind, which
        // keeps bindService and unbindService paired.
        if (bluePermission) {
            this.registerBoradcastReceiver();
            Intent intent = new Intent(this, SmartHomeBleService.class);
            bindService(intent, conn, Context.BIND_AUTO_CREATE);
        }
        registerListener();
        boolean openBlue = MobileUtil.isOpenBlue();
        // The receiver only reports later changes, so the label is set once from the adapter's
        // current on/off state.
        this.blueStatusTip(openBlue ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF);
        // Both registrations are undone at the start of onDestroy.
        MessageHelper.addBluetoothListener(this);
        MessageHelper.addListener(this);
    }

    @Override
    protected void onPause() {
        // Scanning stops and connections drop while the screen is hidden; onResume starts a new
        // scan.
        super.onPause();
        if (smartHomeBleService != null && bluePermission) {
            smartHomeBleService.scanLeDevice(false);
            smartHomeBleService.doDisconn();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On the first resume the service is usually not bound yet, so this does nothing; conn
        // starts the first scan itself once connected.
        scanLeDevice();
    }

    private void scanLeDevice() {
        if (smartHomeBleService != null && bluePermission) {
            smartHomeBleService.scanLeDevice(true);
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
        // In local mode the list is rebuilt from the helper. Otherwise it is fetched again from
        // the server on every start, and refresh runs when the response arrives.
        if (localBlueDevicePermission) {
            refresh();
        } else {
            requestBlueDevices();
        }
    }

    /**
     * Posts the username and home id to the BLE devices URL. The signature query comes from
     * SignKeyHelp using the user's sign key.
     */
    public void requestBlueDevices() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("username", SmartHomeApp.getIntanceHelper().getUsername());
        params.put("homeId", String.valueOf(SmartHomeApp.getIntanceHelper().getHomeId()));
        String url = SmartHomeConstant.getBleDevicesUrl() + "?" + SignKeyHelp.createSign(null, AccountUtil.getUser().getSignKeySH());
        // 1 = POST
        CustomStringRequest request = new CustomStringRequest(1, url, params, new CustomListener<String>(getActivity(), requestQueue, REQUESTS_LOAD_BLUE_DEVICES_TAG, true) {
            @Override
            public void onSuccess(String response) {
                // A parse result of null does nothing, and a false result shows the server's note
                // instead of changing the list.
                PersonalBlueGroupBean spaceGroupItems = JSON.parseObject(response, PersonalBlueGroupBean.class);
                if (spaceGroupItems != null && spaceGroupItems.getResult()) {
                    List<SpaceGroupItem> blueGroupItems = spaceGroupItems.getBlueGroupItems();
                    List<DeviceObj> datas = new ArrayList<>();
                    // Flattens every group's device list into one list. For example, groups
                    // holding 2 and 3 devices give a list of 5 in group order.
                    for (SpaceGroupItem groupItem : blueGroupItems) {
                        datas.addAll(groupItem.getDeviceSortObjs());
                    }
                    listAdapter.setDatas(datas);
                    refresh();
                } else if (spaceGroupItems != null) {
                    getToastor().showSingletonToast(spaceGroupItems.getNote());
                }
            }
        });
        request.setTag(REQUESTS_LOAD_BLUE_DEVICES_TAG);
        requestQueue.add(request);
    }

    @Override
    protected void onDestroy() {
        MessageHelper.removeListener(this);
        MessageHelper.removeBluetoothListener(this);
        // The callback is removed before unbinding, so the service stops calling back into this
        // activity.
        if (smartHomeBleService != null) {
            smartHomeBleService.removeBlueCallbackInterface();
        }
        if (bluePermission) {
            unbindService(conn);
        }
        destroyBoradcastReceiver();
        super.onDestroy();
    }


    private void refresh() {
        // Local mode reloads the helper's list each time, so changes made to those DeviceObj
        // instances show up. Server mode re-renders the already loaded list, whose items are
        // edited in place by the callbacks.
        if (localBlueDevicePermission) {
            List<DeviceObj> devicesForBluePin = SmartHomeApp.getIntanceHelper().getDevicesForBluePin();
            listAdapter.setDatas(devicesForBluePin);
            listAdapter.refresh();
        } else {
            listAdapter.refresh();
        }
        // An empty list hides nothing behind the loading view; it shows the "no operable Bluetooth
        // devices" text instead.
        if (listAdapter.getDatas().isEmpty()) {
            loadview.setVisibility(View.VISIBLE);
            loadview.showonlyRereshText("暂无可操作的蓝牙设备");
        } else {
            loadview.setVisibility(View.GONE);
        }
    }

    private void registerListener() {
        listView.setItemActionListener(new ActionSlideExpandableListView.OnActionClickListener() {

            @Override
            public void onClick(View listView, View buttonview, int position) {
                final DeviceObj item = listAdapter.getItem(position);
                // The door button sends nothing without a PIN or BLE support. It also does nothing
                // until the service is bound, and when Bluetooth is off it only asks the system to
                // enable it.
                if (buttonview.getId() == R.id.bt_door_operation) {
                    String pin = item.getPin();
                    if (StringUtils.isEmpty(pin)) {
                        getToastor().showSingletonLongToast("还未设置蓝牙PIN码哦，设置下吧！");
                        return;
                    }
                    //蓝牙版本不能用
                    if (!bluePermission) {
                        getToastor().showSingletonLongToast("您手机蓝牙版本太低，请确保手机为android4.3及以上，蓝牙4.0");
                        return;
                    }

                    if (null != smartHomeBleService) {
                        if (!MobileUtil.isOpenBlue()) {
                            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                            enableBtIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                            startActivity(enableBtIntent);
                        } else {
                            Map<String, BleService> services = smartHomeBleService.getServices();
                            // No devices found yet starts a new scan instead of sending, so the
                            // user must press again after the scan.
                            if (services.isEmpty()) {
                                getToastor().showSingletonLongToast("未发现蓝牙门锁设备，蓝牙扫描中...");
                                smartHomeBleService.scanLeDevice(true);
                                return;
                            }
                            changeDeviceOnItemClick(item);
                        }
                    }

                } else if (buttonview.getId() == R.id.bt_delete_pin) {
                    // An empty message from getAllowOperatorMessage means the role may change
                    // PINs; any other text is shown as the refusal. The delete request goes
                    // through the helper's home command channel, not over Bluetooth.
                    String allowOperatorMsg = UserPowerHelper.getAllowOperatorMessage(UserRoleOpEnum.BLUE_PIN_OP);
                    if (StringUtils.isEmpty(allowOperatorMsg)) {
                        MinaHelper HELPER = SmartHomeApp.getIntanceHelper();
                        BaseDeviceEdit edit = new BaseDeviceEdit();
                        edit.setEditDevice(OpDeviceEnum.OP_DEVICE_DELETE_PIN.name());
                        edit.setDeviceId(item.getDeviceId());
                        edit.setUsername(HELPER.getUsername());
                        edit.setHomeCreator(HELPER.getCreator());
                        edit.setHomeId(HELPER.getHomeId());
                        edit.setPin(item.getPin());
                        edit.setSysDevice(MobileUtil.getSysDeviceInfo(BlueDeviceListActivity.this));
                        HELPER.sendHomeCmd(edit);
                    } else {
                        getToastor().showSingletonLongToast(allowOperatorMsg);
                    }

                } else if (buttonview.getId() == R.id.bt_set_pin) {
                    // Built the same way as the delete request, but with OP_DEVICE_SET_PIN and the
                    // item's current PIN.
                    String allowOperatorMsg = UserPowerHelper.getAllowOperatorMessage(UserRoleOpEnum.BLUE_PIN_OP);
                    if (StringUtils.isEmpty(allowOperatorMsg)) {
                        MinaHelper HELPER = SmartHomeApp.getIntanceHelper();
                        BaseDeviceEdit edit = new BaseDeviceEdit();
                        edit.setEditDevice(OpDeviceEnum.OP_DEVICE_SET_PIN.name());
                        edit.setDeviceId(item.getDeviceId());
                        edit.setUsername(HELPER.getUsername());
                        edit.setPin(item.getPin());
                        edit.setHomeCreator(HELPER.getCreator());
                        edit.setHomeId(HELPER.getHomeId());
                        edit.setSysDevice(MobileUtil.getSysDeviceInfo(BlueDeviceListActivity.this));
                        HELPER.sendHomeCmd(edit);
                    } else {
                        getToastor().showSingletonLongToast(allowOperatorMsg);
                    }
                }

            }
        }, R.id.bt_door_operation, R.id.bt_delete_pin, R.id.bt_set_pin);

        slidingUpPanel.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {

            }

            @Override
            public void onPanelExpanded(View panel) {
                Log.i(TAG, "onPanelExpanded");
                // The bottom list is rebuilt from the service map each time the panel opens.
                refreshBlueButtomDevice();
            }

            @Override
            public void onPanelCollapsed(View panel) {
                Log.i(TAG, "onPanelCollapsed");
            }

            @Override
            public void onPanelAnchored(View panel) {
                Log.i(TAG, "onPanelAnchored");
            }
        });
        this.findViewById(R.id.title_back).setOnClickListener(this);
        this.findViewById(R.id.bt_refresh_blue).setOnClickListener(this);
        this.findViewById(R.id.bt_rescan_blue).setOnClickListener(this);

    }

    public void changeDeviceOnItemClick(final DeviceObj obj) {
        // Picks the command by device type. Types 73, 83 and the default toggle: if the first byte
        // of the current op value is 1 they send "00", else "01". Types 80 and 85 always send
        // "01". Types 82 and 84 first ask the user to pick an action.
        int deviceType = obj.getDeviceType();
        String opValue = null;
        switch (deviceType) {
            case 73:
            case 83:
                opValue = 1 == StringUtil.string2byte(obj.getOpValue())[0] ? "00" : "01";
                blueCmdHandle(opValue, obj.getPin(), obj.getShortAddr());
                break;
            case 80:
            case 85:
                blueCmdHandle("01", obj.getPin(), obj.getShortAddr());
                break;
            case 82:
                String[] datas = {"开", "关", "停"};
                CustomSingleSelectionDialog<String> dialog = new CustomSingleSelectionDialog<>(getActivity(), Arrays.asList(datas), "按键选择", R.layout.item_uuid_list, new CustomSingleSelectionDialog.SelectItemOnclick<String>() {
                    @Override
                    public void onItemOnclick(int positon, String name) {
                        // Dialog positions map to codes: 0 (开) to "01", 1 (关) to "00", 2 (停) to
                        // "02".
                        switch (positon) {
                            case 0:
                                blueCmdHandle("01", obj.getPin(), obj.getShortAddr());
                                break;
                            case 1:
                                blueCmdHandle("00", obj.getPin(), obj.getShortAddr());
                                break;
                            case 2:
                                blueCmdHandle("02", obj.getPin(), obj.getShortAddr());
                                break;
                        }
                    }

                    @Override
                    public void convertListItem(CommonViewHolder viewHolder, String item, int position) {
                        viewHolder.setText(R.id.uuid_text, item.toString());
                    }
                });
                dialog.show();
                break;
            case 84:
                String[] datas1 = {"上锁", "常开", "内开", "解锁"};
                CustomSingleSelectionDialog<String> dialog1 = new CustomSingleSelectionDialog<>(getActivity(), Arrays.asList(datas1), "按键选择", R.layout.item_uuid_list, new CustomSingleSelectionDialog.SelectItemOnclick<String>() {
                    @Override
                    public void onItemOnclick(int positon, String name) {
                        StateObj stateObj = new StateObj();
                        stateObj.setGatewayIEEE(obj.getGatewayIEEE());
                        stateObj.setOpCode(0x23);
                        // Positions 0 to 3 (上锁, 常开, 内开, 解锁) map to codes "00" to "03" in the same
                        // order; getBlueDeviceHandleResultMessage reads these codes back with the
                        // same labels.
                        switch (positon) {
                            case 0:
                                blueCmdHandle("00", obj.getPin(), obj.getShortAddr());
                                break;
                            case 1:
                                blueCmdHandle("01", obj.getPin(), obj.getShortAddr());
                                break;
                            case 2:
                                blueCmdHandle("02", obj.getPin(), obj.getShortAddr());
                                break;
                            case 3:
                                blueCmdHandle("03", obj.getPin(), obj.getShortAddr());
                                break;
                        }
                    }

                    @Override
                    public void convertListItem(CommonViewHolder viewHolder, String item, int position) {
                        viewHolder.setText(R.id.uuid_text, item.toString());
                    }
                });
                dialog1.show();
                break;
            default:
                opValue = 1 == StringUtil.string2byte(obj.getOpValue())[0] ? "00" : "01";
                blueCmdHandle(opValue, obj.getPin(), obj.getShortAddr());
                break;

        }
    }


    private void blueCmdHandle(String opValue, String pin, String shortAddr) {
        // The payload is the op value, a space, then the PIN, converted by StringUtil.string2byte.
        // For example, op "01" with the device's PIN gives "01 " followed by that PIN.
        String data = opValue + " " + pin;
        byte[] pinDateBytes = StringUtil.string2byte(data);
        BleService bleService = smartHomeBleService.getBleService(shortAddr);
        if (null != bleService) {
            bleService.writeDeviceValue(pinDateBytes);
        } else {
            Map<String, BleService> services = smartHomeBleService.getServices();
            Collection<BleService> bleServices = services.values();
            for (BleService service : bleServices) {
                service.writeDeviceValue(pinDateBytes);
            }
        }
    }

    private void refreshBlueButtomDevice() {
        // Copies the service map's values into a list for the adapter, in the map's key order.
        // With BLE supported but the service still unbound, the panel is left unchanged.
        if (null != smartHomeBleService && bluePermission) {
            Map<String, BleService> services = smartHomeBleService.getServices();
            List<BleService> bleServices = new ArrayList<BleService>();
            for (String item : services.keySet()) {
                bleServices.add(services.get(item));
            }
            blueButtomDeviceListAdapter.setDatas(bleServices);
            blueButtomDeviceListAdapter.refresh();
        } else if (!bluePermission){
            getToastor().showSingletonLongToast("您手机蓝牙版本太低，请确保手机为android4.3及以上，蓝牙4.0");
        }
    }


    private ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            if (service != null) {
                SmartHomeBleService.SmartHomeBleBinder binder = (SmartHomeBleService.SmartHomeBleBinder) service;
                smartHomeBleService = binder.getService();
                if (smartHomeBleService != null) {
                    // The callback is registered and a scan starts right after binding, so the
                    // first scan does not wait for the next onResume.
                    smartHomeBleService.setBlueCallbackInterface(BlueDeviceListActivity.this);
                    smartHomeBleService.scanLeDevice(true);
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            smartHomeBleService = null;
        }
    };

    /**
     * Bottom-panel rows: the service's Bluetooth name, its address and whether it is connected.
     */
    private class BlueButtomDeviceListAdapter extends CommonAdapter<BleService> {
        public BlueButtomDeviceListAdapter(Context context, List<BleService> datas, int itemLayoutId) {
            super(context, datas, itemLayoutId);
        }

        @Override
        public void convert(CommonViewHolder viewHolder, BleService item, int position) {
            viewHolder.setText(R.id.tv_device_name, item.getBlueName());
            viewHolder.setText(R.id.tv_device_id, item.getAddress());
            if (item.isConnected()) {
                viewHolder.setText(R.id.tv_device_connect, "连接状态：已连接");
            } else {
                viewHolder.setText(R.id.tv_device_connect, "连接状态：未连接");
            }
        }
    }


    /**
     * Main list rows: the device name with its short address in brackets, the shown PIN, and a
     * button label chosen by device type.
     */
    private class BlueDeviceListAdapter extends CommonAdapter<DeviceObj> {
        public BlueDeviceListAdapter(Context context, List<DeviceObj> datas, int itemLayoutId) {
            super(context, datas, itemLayoutId);
        }

        @Override
        public void convert(CommonViewHolder viewHolder, DeviceObj item, int position) {
            String deviceName = item.getDeviceName();
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(deviceName);
            stringBuilder.append("(").append(item.getShortAddr()).append(")");
            viewHolder.setText(R.id.tv_device_name, stringBuilder.toString());
            String pin = item.getPin();
            if (StringUtils.isEmpty(pin)) {
                viewHolder.setText(R.id.tv_device_pin_name, "PIN码：");
            } else {
                // Each PIN byte is XORed with 0x0b before display, and the stored PIN is left
                // untouched. For example, byte 0x31 becomes 0x3A. Applying the same XOR again
                // restores the stored byte.
                byte[] pinByte = StringUtil.string2byte(pin);
                //与0x0b异或
                for (int index = 0; index < pinByte.length; index++) {
                    pinByte[index] = (byte) (pinByte[index] ^ 0x0b);
                }
                viewHolder.setText(R.id.tv_device_pin_name, "PIN码：" + StringUtil.byteArray2String(pinByte));
            }
            String opValue = item.getOpValue();
            int deviceType = item.getDeviceType();
            // The labels follow the commands in changeDeviceOnItemClick. Toggling types show 关门
            // when the first op byte is 1 and 开门 otherwise. Types 80 and 85 always show 开门, and
            // types 82 and 84 open a choice dialog, so they show a generic label.
            switch (deviceType) {
                case 73:
                case 83:
                    viewHolder.setText(R.id.bt_door_operation, 1 == StringUtil.string2byte(opValue)[0] ? "关门" : "开门");
                    break;
                case 80:
                case 85:
                    viewHolder.setText(R.id.bt_door_operation, "开门");
                    break;
                case 82:
                    viewHolder.setText(R.id.bt_door_operation, "设备操作");
                    break;
                case 84:
                    viewHolder.setText(R.id.bt_door_operation, "设备操作");
                    break;
                default:
                    viewHolder.setText(R.id.bt_door_operation, 1 == StringUtil.string2byte(opValue)[0] ? "关门" : "开门");
                    break;
            }
        }
    }


    @Override
    public void bluetoothReceived(BaseBluetoothCommand command) {
        // A command carrying a device updates the PIN in two places: the helper's device found by
        // id, and, in server mode, the matching item in the loaded list. Then the list is
        // re-rendered.
        if (null != command && null != command.getDeviceObj()) {
            DeviceObj deviceObj = command.getDeviceObj();
            DeviceObj device = SmartHomeApp.getIntanceHelper().getDevice(deviceObj.getDeviceId());
            if (null != device) {
                device.setPin(deviceObj.getPin());
            }
            this.refreshBlueDeviceItemPin(deviceObj.getDeviceId(), deviceObj.getPin());
            this.refresh();
        }
    }


    @Override
    public Activity getActivity() {
        return this;
    }

    /**
     * 检查扫描结果
     */
    @Override
    public void checkScanResult() {
        if (null != smartHomeBleService) {
            getToastor().showSingletonLongToast("蓝牙扫描完毕");
            if (smartHomeBleService.getServices().isEmpty()) {
                shownofoundBleDevice();
            }
            refreshBlueButtomDevice();
        }
    }

    /**
     * 提示未发现可扫描的蓝牙锁设备
     */
    public void shownofoundBleDevice() {
        try {
            // The dialog is built once and reused on later empty scans. Its button labelled 扫描
            // starts a new scan if the service is still bound.
            if (bleDialog == null) {
                bleDialog = new PromptMessageDialog.Builder(this).setTitle("蓝牙扫描").setMessage("未发现蓝牙门锁，是否尝试再次扫描？")
                        .setPositiveButton("取消", null).setNegativeButton("扫描", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (smartHomeBleService != null) {
                                    smartHomeBleService.scanLeDevice(true);
                                }
                            }

                        }).create();
            }
            bleDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 注册服务广播接受器.
     */
    public void registerBoradcastReceiver() {
        try {
            // The receiver is registered on the application context, so destroyBoradcastReceiver
            // unregisters it from that same context.
            if (bluetoothStateListener == null) {
                bluetoothStateListener = new BluetoothStateListener();
            }
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            this.getApplication().registerReceiver(bluetoothStateListener, intentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void destroyBoradcastReceiver() {
        try {
            if (bluetoothStateListener != null) {
                this.getApplication().unregisterReceiver(bluetoothStateListener);
                // Clearing the field makes a second call skip the unregister.
                this.bluetoothStateListener = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 蓝牙状态监听.
     */
    public class BluetoothStateListener extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra gives -1, which blueStatusTip shows as an unknown state. Only
            // STATE_ON and STATE_OFF also raise a toast.
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
            blueStatusTip(state);
            switch (state) {
                case BluetoothAdapter.STATE_ON:
                    if (bluePermission) {
                        getToastor().showSingletonLongToast("蓝牙已开启");
                    }
                    break;
                case BluetoothAdapter.STATE_OFF:
                    if (bluePermission) {
                        getToastor().showSingletonLongToast("蓝牙已关闭");
                    }
                    break;
            }
        }
    }

    private void blueStatusTip(int state) {
        // Maps the four adapter states to labels; any other value, including -1, is shown as
        // unknown.
        if (state == BluetoothAdapter.STATE_TURNING_ON) {
            blueStatus.setText("蓝牙状态：打开中");
        } else if (state == BluetoothAdapter.STATE_ON) {
            blueStatus.setText("蓝牙状态：已打开");
        } else if (state == BluetoothAdapter.STATE_TURNING_OFF) {
            blueStatus.setText("蓝牙状态：关闭中");
        } else if (state == BluetoothAdapter.STATE_OFF) {
            blueStatus.setText("蓝牙状态：已关闭");
        } else {
            blueStatus.setText("蓝牙状态：未知状态");
        }
    }

    @Override
    public void cmdReceived(String serialNum, StateObj stateObj) {
        // Updates the op value of the matching server-list item without a toast (match is false),
        // then re-renders.
        if (null != stateObj) {
            this.refreshDeviceItem(stateObj.getOpValue(), stateObj.getShortAddr(), false);
            this.refresh();
        }
    }

    /**
     * 操作蓝牙设备回调
     */
    @Override
    public void blueOperationResult(String status, String deviceShortAddr) {
        // Empty status or address is ignored. The helper's list is updated at its first entry with
        // this short address, with a toast only in local mode. refreshDeviceItem then updates the
        // server list and toasts only in server mode, so a matched result raises one toast in
        // either mode.
        if (StringUtils.isEmpty(status) || StringUtils.isEmpty(deviceShortAddr)) {
            return;
        }
        List<DeviceObj> devicesForBluePin = SmartHomeApp.getIntanceHelper().getDevicesForBluePin();
        for (DeviceObj deviceObj : devicesForBluePin) {
            if (deviceShortAddr.equals(deviceObj.getShortAddr())) {
                deviceObj.setOpValue(status);
                if (localBlueDevicePermission) {
                    getToastor().showSingletonLongToast(getBlueDeviceHandleResultMessage(deviceObj.getDeviceType(), status, deviceObj.getDeviceName()));
                }
                break;
            }
        }
        this.refreshDeviceItem(status, deviceShortAddr, true);
        this.refresh();
    }


    /*************private function *************/
    private void refreshDeviceItem(String status, String deviceShortAddr, boolean match) {
        // Acts only in server mode and stops at the first item with this short address. The match
        // flag decides whether a result toast is shown.
        if (!localBlueDevicePermission) {
            List<DeviceObj> datas = listAdapter.getDatas();
            for (DeviceObj deviceObj : datas) {
                if (deviceShortAddr.equals(deviceObj.getShortAddr())) {
                    deviceObj.setOpValue(status);
                    if (match) {
                        getToastor().showSingletonLongToast(getBlueDeviceHandleResultMessage(deviceObj.getDeviceType(), status, deviceObj.getDeviceName()));
                    }
                    break;
                }
            }
        }

    }

    private void refreshBlueDeviceItemPin(int deviceId, String bluePin) {
        // Server mode only; sets the PIN on the first loaded item whose device id matches.
        if (!localBlueDevicePermission) {
            List<DeviceObj> datas = listAdapter.getDatas();
            for (DeviceObj deviceObj : datas) {
                if (deviceObj.getDeviceId() == deviceId) {
                    deviceObj.setPin(bluePin);
                    break;
                }
            }
        }

    }


    /**
     * Builds the result toast: the device name in brackets, then an action label chosen from
     * device type and status code. Unknown codes are inserted raw. For example, type 84 with
     * status "02" ends in 【内开】成功, and type 73 with "05" ends in 【05】成功.
     */
    private String getBlueDeviceHandleResultMessage(int deviceType, String status, String deviceName) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("蓝牙操作设备【").append(deviceName).append("】");
        switch (deviceType) {
            case 73:
            case 83:
                if (status.equals("01")) {
                    stringBuilder.append("【开】成功");
                } else if (status.equals("00")) {
                    stringBuilder.append("【关】成功");
                } else {
                    stringBuilder.append("【").append(status).append("】成功");
                }
                break;
            case 80:
            case 85:
                stringBuilder.append("【开】成功");
                break;
            case 82:
                if (status.equals("01")) {
                    stringBuilder.append("【开】成功");
                } else if (status.equals("00")) {
                    stringBuilder.append("【关】成功");
                } else if (status.equals("02")) {
                    stringBuilder.append("【停】成功");
                } else {
                    stringBuilder.append("【").append(status).append("】成功");
                }
                break;
            case 84:
                if (status.equals("00")) {
                    stringBuilder.append("【上锁】成功");
                } else if (status.equals("01")) {
                    stringBuilder.append("【常开】成功");
                } else if (status.equals("02")) {
                    stringBuilder.append("【内开】成功");
                } else if (status.equals("03")) {
                    stringBuilder.append("【解锁】成功");
                } else {
                    stringBuilder.append("【").append(status).append("】成功");
                }
                break;
            default:
                if (status.equals("01")) {
                    stringBuilder.append("【开】成功");
                } else if (status.equals("00")) {
                    stringBuilder.append("【关】成功");
                } else {
                    stringBuilder.append("【").append(status).append("】成功");
                }
                break;
        }
        return stringBuilder.toString();
    }


    /**
     * 连接状态回调
     */
    @Override
    public void blueConnectStateChange() {
        // Only an expanded panel is refreshed, because a collapsed one is rebuilt when it next
        // opens.
        if (!isFinishing()) {
            if (null != slidingUpPanel && slidingUpPanel.isExpanded()) {
                this.refreshBlueButtomDevice();
            }

        }
    }

    @Override
    public void onBackPressed() {
        // Back first collapses an expanded panel and only leaves the screen when the panel is
        // already collapsed.
        if (null != slidingUpPanel && slidingUpPanel.isExpanded()) {
            slidingUpPanel.collapsePane();
        } else {
            super.onBackPressed();
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                this.onBackPressed();
                break;
            case R.id.bt_refresh_blue:
                this.refreshBlueButtomDevice();
                break;
            case R.id.bt_rescan_blue:
                // Rescanning goes through scanLeDevice, so it does nothing until the service is
                // bound or when BLE is unsupported.
                this.scanLeDevice();
                break;
        }
    }
}

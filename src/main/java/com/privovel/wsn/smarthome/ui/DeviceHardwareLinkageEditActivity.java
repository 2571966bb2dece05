/*
 * Lets the user view and edit the hardware linkage of one device passed in the intent: either a
 * single linkage to one other device with a one-byte action value, or a scene linkage to a list of
 * devices. On create it loads the current linkage over HTTP into deviceHardwareLinkageBean, which
 * the dialogs, the inner adapter and the save step all read and write. Save and delete send a
 * BaseDeviceEdit through the shared MinaHelper and show a loading dialog. The reply comes back
 * through deviceEditReceived, is posted to the handler, and there hides the dialog, updates the
 * bean or closes the screen. The text shown in linkageModelView is the mode state: it decides
 * which list is visible, which picker opens and which branch the save builds.
 */
package com.privovel.wsn.smarthome.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.duowan.mobile.netroid.listener.CustomListener;
import com.duowan.mobile.netroid.request.request.CustomStringRequest;
import com.privovel.app.PrivovelApp;
import com.privovel.app.R;
import com.privovel.app.util.AccountUtil;
import com.privovel.app.util.SignKeyHelp;
import com.privovel.app.view.dialog.DialogView;
import com.privovel.wsn.smarthome.adapter.CommonAdapter;
import com.privovel.wsn.smarthome.adapter.CommonViewHolder;
import com.privovel.wsn.smarthome.adapter.ModelListAdapter;
import com.privovel.wsn.smarthome.app.DeviceEnum;
import com.privovel.wsn.smarthome.app.OpDeviceEnum;
import com.privovel.wsn.smarthome.app.SmartHomeApp;
import com.privovel.wsn.smarthome.dialog.ListDialog;
import com.privovel.wsn.smarthome.dialog.MultipleChoiceDialog;
import com.privovel.wsn.smarthome.dialog.SingleDialog;
import com.privovel.wsn.smarthome.helper.MinaHelper;
import com.privovel.wsn.smarthome.listener.IBaseDeviceEditListener;
import com.privovel.wsn.smarthome.listener.MessageHelper;
import com.privovel.wsn.smarthome.net.http.SmartHomeConstant;
import com.privovel.wsn.smarthome.obj.BaseDeviceEdit;
import com.privovel.wsn.smarthome.obj.DeviceHardwareLinkageBean;
import com.privovel.wsn.smarthome.obj.DeviceObj;
import com.privovel.wsn.smarthome.obj.HardwareLinkageBean;
import com.privovel.wsn.smarthome.obj.SceneDevice;
import com.privovel.wsn.smarthome.util.MobileUtil;
import com.privovel.wsn.smarthome.util.StringUtil;
import com.privovel.wsn.smarthome.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 硬件联动编辑
 *
 */
public class DeviceHardwareLinkageEditActivity extends HttpBaseActivity implements IBaseDeviceEditListener,
        View.OnClickListener {

    /**
     * Message code shared by deviceEditReceived, which posts replies with it, and the handler,
     * which switches on it; the two must stay equal.
     */
    private static final int DEVICE_HARDWARE_LINKAGE_MESSAGE = 5000;

    /**
     * 单一联动
     */
    private static final String LINKAGE_TYPE_SINGLE = "单一联动";

    /**
     * 情景联动
     */
    private static final String LINKAGE_TYPE_SCENE = "情景联动";


    /*** 单控开*/
    private static final String LINKAGE_OPEN = "单控开";

    /*** 单控关*/
    private static final String LINKAGE_CLOSE = "单控关";

    /*** 未知联动*/
    private static final String LINKAGE_UNKNOWN = "未知联动";

    /*** 双控开关*/
    private static final String LINKAGE_SWITCH = "双控开关";

    /*** 单控停*/
    private static final String LINKAGE_STOP = "单控停";


    /*** 电磁门门锁,单控解锁*/
    private static final String LINKAGE_UNLOCK = "单控解锁";

    /*** 电磁门门锁,单控上锁*/
    private static final String LINKAGE_LOCKED = "单控上锁";

    /*** 电磁门门锁,单控常开*/
    private static final String LINKAGE_NORMALLY_OPEN = "单控常开";

    /*** 电磁门门锁,单控内开*/
    private static final String LINKAGE_WITHIN_OPEN = "单控内开";


    /**
     * Used both as the listener tag and as the request tag, so the queued load request and its
     * callback carry the same name.
     */
    private static final String REQUESTS_LOAD_DEVICE_HARDWARE_LINKAGE_TAG = "requestsLoadDeviceHardwareLinkage";

    /**
     * Taken from the "deviceObj" intent extra; its id goes into the load request and the edit
     * commands and filters which replies the handler acts on.
     */
    private DeviceObj deviceObj;

    /**
     * Its text is one of the two mode labels and is read back with equals in save and click
     * handling, so the label strings double as mode state.
     */
    private TextView linkageModelView;

    private ListView linkageListView;

    private ListView sceneListView;

    /**
     * Holds at most one item, the device linked in single mode; each row shows that device and a
     * status decoded from the bean's linkage value.
     */
    private DeviceHardwareLinkageAdapter hardwareLinkageAdapter;

    private ModelListAdapter modelListAdapter;

    /**
     * Created empty in initView and replaced as a whole by a successful load response; the
     * single-mode dialog, the scene dialog, the adapter and save all work on whatever instance is
     * current.
     */
    private DeviceHardwareLinkageBean deviceHardwareLinkageBean;

    /**
     * Shared helper that supplies username, home id, creator and device lists, and sends the edit
     * commands.
     */
    MinaHelper HELPER = SmartHomeApp.getIntanceHelper();

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case DEVICE_HARDWARE_LINKAGE_MESSAGE:// 硬件联动消息
                    // The loading dialog is hidden before the finishing check, so it closes even
                    // when the activity is already going away.
                    DialogView.loadingHide();
                    if (!isFinishing()) {
                        // Only deviceEditReceived posts this code, always with a BaseDeviceEdit as
                        // obj, so the cast holds.
                        BaseDeviceEdit baseDeviceEdit = (BaseDeviceEdit) msg.obj;
                        if (baseDeviceEdit.isResult()) {// 成功
                            // Success replies for other devices are ignored without a toast, while
                            // failure replies further down are shown whatever device they belong
                            // to.
                            String editDevice = baseDeviceEdit.getEditDevice();
                            // 仅处理当前设备
                            if (baseDeviceEdit.getDeviceId() == deviceObj.getDeviceId()) {
                                if (OpDeviceEnum.OP_DEVICE_HARDWARE_LINKAGE_SET.name().equals(editDevice)) {// 硬件联动设置
                                    // Only return type 1 updates state; any other return type of a
                                    // successful set reply changes nothing and shows nothing.
                                    if (baseDeviceEdit.getReturnType() == 1) {
                                        HardwareLinkageBean hardwareLinkageBean = baseDeviceEdit.getHardwareLinkageBean();
                                        int linkageType = hardwareLinkageBean.getLinkageType();
                                        // For single mode the reply's value is written into the
                                        // bean and the row redrawn so its status text is decoded
                                        // again; an empty value gives no update and no toast.
                                        if (linkageType == 0) {// 单一联动
                                            String linkageValue = hardwareLinkageBean.getLinkageValue();
                                            if (!StringUtils.isEmpty(linkageValue)) {
                                                deviceHardwareLinkageBean.setLinkageValue(linkageValue);
                                                hardwareLinkageAdapter.notifyDataSetChanged();
                                                getToastor().showSingletonLongToast("硬件联动设置成功");
                                            }
                                        } else if (linkageType == 1) {// 情景联动
                                            // Only the scene index is stored; the scene list view
                                            // is not redrawn here.
                                            deviceHardwareLinkageBean.setSceneIndex(hardwareLinkageBean.getSceneIndex());
                                            getToastor().showSingletonLongToast("硬件情景设置成功");
                                        }
                                    }
                                } else if (OpDeviceEnum.OP_DEVICE_DELETE_HARDWARE_LINKAGE.name().equals(editDevice)) {// 删除硬件联动
                                    getToastor().showSingletonLongToast("硬件联动删除成功");
                                    // A successful delete closes the screen instead of clearing
                                    // the shown linkage.
                                    finish();
                                }
                            }
                        } else {
                            // Failure replies show the server message and leave the bean
                            // unchanged.
                            getToastor().showSingletonLongToast(baseDeviceEdit.getMessage());
                        }
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_hardware_linkage_edit);
        // Without the extra the activity finishes before any view or listener is set up.
        Serializable serializableExtra = getIntent().getSerializableExtra("deviceObj");
        if (serializableExtra == null) {
            finish();
        } else {
            this.deviceObj = (DeviceObj) serializableExtra;
            initView();
            loadDeviceHardwareLinkage();
            // The reply listener is registered once setup is done and removed in onDestroy.
            MessageHelper.addBaseDEListener(this);
        }
    }

    private void initView() {
        TextView titleView = (TextView) findViewById(R.id.title_set);
        titleView.setText("【" + deviceObj.getDeviceName() + "】硬件联动");
        this.linkageModelView = (TextView) findViewById(R.id.tv_linkage_model);
        this.linkageListView = (ListView) findViewById(R.id.linkage_list_view);
        // Starts with no data; rows appear only after a load or a device pick calls setDatas.
        this.hardwareLinkageAdapter = new DeviceHardwareLinkageAdapter(this, (List<DeviceObj>) null,
                R.layout.device_hardware_linkage_item);
        this.linkageListView.setAdapter(hardwareLinkageAdapter);
        this.linkageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // Tapping the shown linked device reopens the action chooser for that same device.
                deviceHardwareLinkageStatusOp(hardwareLinkageAdapter.getItem(position), 0);
            }
        });
        this.sceneListView = (ListView) findViewById(R.id.scene_list_view);
        this.modelListAdapter = new ModelListAdapter(this, null);

        this.sceneListView.setAdapter(modelListAdapter);

        // initView runs once from onCreate, so the bean is null here and gets a default holding
        // the current device; a later successful load replaces it.
        if (deviceHardwareLinkageBean == null) {
            deviceHardwareLinkageBean = new DeviceHardwareLinkageBean();
            deviceHardwareLinkageBean.setDeviceId(deviceObj.getDeviceId());
            deviceHardwareLinkageBean.setDeviceObj(deviceObj);
        }

        findViewById(R.id.title_back).setOnClickListener(this);
        linkageModelView.setOnClickListener(this);
        findViewById(R.id.iv_linkage_select).setOnClickListener(this);
        findViewById(R.id.bt_save_hardware_linkage).setOnClickListener(this);
        findViewById(R.id.bt_delete_hardware_linkage).setOnClickListener(this);
    }

    /**
     * 加载当前设备的硬件联动
     */
    private void loadDeviceHardwareLinkage() {
        // The URL carries a signature made with the user's smart-home sign key; the form params
        // carry username, home id and device id.
        String url = SmartHomeConstant.getDeviceHardwareLinkageItemUrl() + "?"
                + SignKeyHelp.createSign(null, AccountUtil.getUser().getSignKeySH());
        Map<String, String> params = new HashMap<String, String>();
        params.put("username", HELPER.getUsername());
        params.put("homeId", String.valueOf(HELPER.getHomeId()));
        params.put("deviceId", String.valueOf(deviceObj.getDeviceId()));
        // Request method code 1 with the form params; the listener shares the queue and tag of
        // this request.
        CustomStringRequest request = new CustomStringRequest(1, url, params,
                new CustomListener<String>(this, requestQueue, REQUESTS_LOAD_DEVICE_HARDWARE_LINKAGE_TAG, true) {
                    @Override
                    public void onSuccess(String response) {
                        // A null parse result gets a generic retry toast; a parsed bean still has
                        // to report success through getResult.
                        DeviceHardwareLinkageBean resultbean = JSON.parseObject(response, DeviceHardwareLinkageBean.class);
                        if (resultbean == null) {
                            getToastor().showSingletonLongToast("请求出错,重试下吧");
                        } else {
                            if (resultbean.getResult()) {// 成功,处理数据
                                // Assigning the response bean discards the default built in
                                // initView, including its device fields, unless the server returns
                                // them.
                                deviceHardwareLinkageBean = resultbean;
                                int linkageType = deviceHardwareLinkageBean.getLinkageType();
                                // Type 0 is single mode; any other value, not only 1, is treated
                                // as scene mode.
                                if (linkageType == 0) {// 联动
                                    linkageModelView.setText(LINKAGE_TYPE_SINGLE);
                                    linkageListView.setVisibility(View.VISIBLE);
                                    sceneListView.setVisibility(View.GONE);
                                    // A fresh list of zero or one item, so a response without a
                                    // linked device shows an empty list instead of stale rows.
                                    List<DeviceObj> datas = new ArrayList<DeviceObj>();
                                    DeviceObj deviceLinkageObj = deviceHardwareLinkageBean.getDeviceLinkageObj();
                                    if (deviceLinkageObj != null) {
                                        datas.add(deviceLinkageObj);
                                    }

                                    hardwareLinkageAdapter.setDatas(datas);
                                    hardwareLinkageAdapter.refresh();
                                } else {// 情景
                                    linkageModelView.setText(LINKAGE_TYPE_SCENE);
                                    linkageListView.setVisibility(View.GONE);
                                    sceneListView.setVisibility(View.VISIBLE);
                                    // The adapter gets the bean's own scene list; the scene dialog
                                    // later clears and refills that same list in place.
                                    modelListAdapter.setDatas(deviceHardwareLinkageBean.getSceneObjs());
                                    modelListAdapter.notifyDataSetChanged();
                                }
                            } else {
                                // The toast text falls back from cause to note to a fixed message,
                                // so it is never empty.
                                String errorMessage = resultbean.getCause();
                                if (StringUtils.isEmpty(errorMessage)) {
                                    errorMessage = resultbean.getNote();// 响应内容某个字段
                                }

                                if (StringUtils.isEmpty(errorMessage)) {// 请求出现异常
                                    errorMessage = "请求数据处理失败";
                                }

                                getToastor().showSingletonLongToast(errorMessage);
                            }
                        }
                    }
                });
        request.setTag(REQUESTS_LOAD_DEVICE_HARDWARE_LINKAGE_TAG);
        requestQueue.add(request);
    }

    /**
     * 选择硬件联动(单一联动)
     */
    private void selectDeviceHardwareLinkage() {
        // The current device is dropped so it cannot be linked to itself; contains and remove go
        // by DeviceObj equality.
        List<DeviceObj> devices = HELPER.getDevicesForScene();
        if (devices.contains(deviceObj)) {
            devices.remove(deviceObj);
        }

        if (devices.isEmpty()) {
            getToastor().showSingletonLongToast("未找到联动可关联的设备");
        } else {
            // Single-choice dialog starting at index 0; a pick moves on to the action chooser for
            // the picked device.
            SingleDialog<DeviceObj> dialog = new SingleDialog<DeviceObj>(this, "选择联动所要关联的设备", 0, devices,
                    new SingleDialog.SingleChoiceListener<DeviceObj>() {
                        @Override
                        public void convertListItem(CommonViewHolder viewHolder, DeviceObj item, int position) {
                            viewHolder.setText(R.id.tv_device_name, item.getDeviceName());
                        }

                        @Override
                        public void getchooesitem(int position, DeviceObj item) {
                            deviceHardwareLinkageStatusOp(item, 0);
                        }
                    });
            dialog.show();
        }
    }

    /**
     * Offers the actions that getLinkageTypeDatas allows for the picked device, and on a pick
     * stores that device and the matching one-byte value in the bean, then shows the device as the
     * only row.
     */
    private void deviceHardwareLinkageStatusOp(final DeviceObj item, int chooesitem) {
        List<String> LinkageTypeDatas = getLinkageTypeDatas(item);
        if (LinkageTypeDatas.isEmpty()) {
            getToastor().showSingletonLongToast("所选的设备无法作为联动关联的设备，请选择其它设备");
        } else {
            SingleDialog<String> dialog = new SingleDialog<String>(this, "联动模式设置", 0, LinkageTypeDatas,
                    new SingleDialog.SingleChoiceListener<String>() {

                        @Override
                        public void convertListItem(CommonViewHolder viewHolder, String item, int position) {
                            viewHolder.setText(R.id.tv_device_name, item);
                        }

                        @Override
                        public void getchooesitem(int position, String chooesitem) {
                            // The device is stored before the value; a label that matches no
                            // branch below leaves the previous value in place.
                            deviceHardwareLinkageBean.setDeviceLinkageObj(item);
                            int deviceType = item.getDeviceType();
                            // The two-way switch option is stored as the single byte 84, which the
                            // adapter maps back to that label for switch and plug types.
                            if (LINKAGE_SWITCH.equals(chooesitem)) {
                                deviceHardwareLinkageBean.setLinkageValue(StringUtil.byteArray2String(new byte[]{84}));
                            } else if (LINKAGE_OPEN.equals(chooesitem)) {
                                // For curtains the byte depends on direction: with direction 3,
                                // open stores byte 1; with direction 0 or below, open stores byte
                                // 0, and close below is mirrored the same way.
                                if (deviceType == DeviceEnum.Smart_Curtain.getTypeId()) {
                                    boolean forward = item.getDirection() > 0 ? true : false;
                                    deviceHardwareLinkageBean.setLinkageValue(forward ? StringUtil.byteArray2String(new byte[]{1}) : StringUtil
                                            .byteArray2String(new byte[]{0}));
                                } else {
                                    deviceHardwareLinkageBean.setLinkageValue(StringUtil.byteArray2String(new byte[]{1}));
                                }
                            } else if (LINKAGE_CLOSE.equals(chooesitem)) {
                                if (deviceType == DeviceEnum.Smart_Curtain.getTypeId()) {
                                    boolean forward = item.getDirection() > 0 ? true : false;
                                    deviceHardwareLinkageBean.setLinkageValue(forward ? StringUtil.byteArray2String(new byte[]{0}) : StringUtil
                                            .byteArray2String(new byte[]{1}));
                                } else {
                                    deviceHardwareLinkageBean.setLinkageValue(StringUtil.byteArray2String(new byte[]{0}));
                                }
                            } else if (LINKAGE_STOP.equals(chooesitem)) {
                                // Stop stores byte 2; the adapter shows it as stop only for
                                // telescopic door and curtain types.
                                deviceHardwareLinkageBean.setLinkageValue(StringUtil.byteArray2String(new byte[]{2}));
                            } else if (LINKAGE_LOCKED.equals(chooesitem)) {
                                // The glass door lock actions reuse bytes 0 to 3 (locked 0,
                                // normally open 1, inward open 2, unlock 3), so a byte's meaning
                                // depends on the device type the adapter decodes it with.
                                deviceHardwareLinkageBean.setLinkageValue(StringUtil.byteArray2String(new byte[]{0}));
                            } else if (LINKAGE_NORMALLY_OPEN.equals(chooesitem)) {
                                deviceHardwareLinkageBean.setLinkageValue(StringUtil.byteArray2String(new byte[]{1}));
                            } else if (LINKAGE_WITHIN_OPEN.equals(chooesitem)) {
                                deviceHardwareLinkageBean.setLinkageValue(StringUtil.byteArray2String(new byte[]{2}));
                            } else if (LINKAGE_UNLOCK.equals(chooesitem)) {
                                deviceHardwareLinkageBean.setLinkageValue(StringUtil.byteArray2String(new byte[]{3}));
                            }

                            // The row list is replaced with just the picked device, so single mode
                            // never shows more than one row.
                            List<DeviceObj> datas = new ArrayList<DeviceObj>();
                            datas.add(item);
                            hardwareLinkageAdapter.setDatas(datas);
                            hardwareLinkageAdapter.refresh();
                        }
                    });
            dialog.show();
        }
    }

    /**
     * Builds the action labels for a device type in dialog order; every branch adds at least one
     * label, so the empty check in the caller only guards against changes here.
     */
    private List<String> getLinkageTypeDatas(DeviceObj item) {
        List<String> datas = new ArrayList<String>();
        int deviceType = item.getDeviceType();
        // Touch switches and smart plugs get three choices; door locks and community door
        // controllers only get open.
        if (deviceType == DeviceEnum.Touch_Switch.getTypeId() || deviceType == DeviceEnum.Smart_Plug.getTypeId()) {// 触屏开关
            datas.add(LINKAGE_SWITCH);
            datas.add(LINKAGE_OPEN);
            datas.add(LINKAGE_CLOSE);
        } else if (deviceType == DeviceEnum.Door_Lock.getTypeId() || deviceType == DeviceEnum.CELL_DOOR_CONTROLLER.getTypeId()) {// 门锁,小区门禁
            datas.add(LINKAGE_OPEN);
        } else if (deviceType == DeviceEnum.TELESCOPIC_DOOR.getTypeId() || deviceType == DeviceEnum.Smart_Curtain.getTypeId()) {// 推拉门
            datas.add(LINKAGE_OPEN);
            datas.add(LINKAGE_CLOSE);
            datas.add(LINKAGE_STOP);
        } else if (deviceType == DeviceEnum.GLASS_DOOR_CONTROLLER.getTypeId()) {//电磁门门锁
            datas.add(LINKAGE_LOCKED);
            datas.add(LINKAGE_NORMALLY_OPEN);
            datas.add(LINKAGE_WITHIN_OPEN);
            datas.add(LINKAGE_UNLOCK);
        } else {
            datas.add(LINKAGE_OPEN);
            datas.add(LINKAGE_CLOSE);
        }
        return datas;
    }

    /**
     * 保存当前设备硬件联动设置
     */
    private void saveDeviceHardwareLinkage() {
        // The mode comes from the label text, not from the bean, so switching the label without
        // picking anything changes what is saved.
        String LinkageType = linkageModelView.getText().toString();
        BaseDeviceEdit edit = new BaseDeviceEdit();
        edit.setEditDevice(OpDeviceEnum.OP_DEVICE_HARDWARE_LINKAGE_SET.name());
        if (LINKAGE_TYPE_SINGLE.equals(LinkageType)) {// 单一联动
            DeviceObj deviceLinkageObj = deviceHardwareLinkageBean.getDeviceLinkageObj();
            // Single mode needs both a linked device and a non-empty value; either missing stops
            // the save with a toast and nothing is sent.
            if (deviceLinkageObj == null) {
                getToastor().showSingletonLongToast("还未选择要联动的设备哦");
                return;
            }
            String linkageValue = deviceHardwareLinkageBean.getLinkageValue();
            if (StringUtils.isEmpty(linkageValue)) {
                getToastor().showSingletonLongToast("联动状态不能为空");
                return;
            }

            // Single-mode payload: type 0, the linked device id and the one-byte value string.
            HardwareLinkageBean hardwareLinkageBean = new HardwareLinkageBean();
            hardwareLinkageBean.setLinkageType(0);
            hardwareLinkageBean.setDevicelinkageId(deviceLinkageObj.getDeviceId());
            hardwareLinkageBean.setLinkageValue(linkageValue);
            edit.setHardwareLinkageBean(hardwareLinkageBean);
        } else {// 情景联动
            // Scene mode copies id, op code and op value of each chosen device into a SceneDevice;
            // no check is made for an empty selection.
            List<DeviceObj> sceneObjs = deviceHardwareLinkageBean.getSceneObjs();
            List<SceneDevice> tempList = new ArrayList<SceneDevice>();
            SceneDevice tempObj = null;
            for (DeviceObj obj : sceneObjs) {
                tempObj = new SceneDevice();
                tempObj.setDeviceId(obj.getDeviceId());
                tempObj.setOpCode(obj.getOpCode());
                tempObj.setOpValue(obj.getOpValue());
                tempList.add(tempObj);
            }
            HardwareLinkageBean hardwareLinkageBean = new HardwareLinkageBean();
            hardwareLinkageBean.setLinkageType(1);
            hardwareLinkageBean.setSceneObjs(tempList);
            edit.setHardwareLinkageBean(hardwareLinkageBean);
        }

        // The same identity fields are set for delete below; the server reply then arrives through
        // deviceEditReceived.
        edit.setDeviceId(deviceObj.getDeviceId());
        edit.setUsername(HELPER.getUsername());
        edit.setHomeCreator(HELPER.getCreator());
        edit.setHomeId(HELPER.getHomeId());
        edit.setSysDevice(MobileUtil.getSysDeviceInfo(PrivovelApp.getInstance()));
        // The command is sent before the loading dialog opens; only the handler hides the dialog,
        // so without a matching reply it stays shown.
        HELPER.sendHomeCmd(edit);
        DialogView.loadingShow(this, "数据提交中,请稍等...");
    }

    /**
     * 删除硬件联动
     */
    private void deleteDeviceHardwareLinkage() {
        BaseDeviceEdit edit = new BaseDeviceEdit();
        edit.setEditDevice(OpDeviceEnum.OP_DEVICE_DELETE_HARDWARE_LINKAGE.name());
        edit.setDeviceId(deviceObj.getDeviceId());
        edit.setUsername(HELPER.getUsername());
        edit.setHomeCreator(HELPER.getCreator());
        edit.setHomeId(HELPER.getHomeId());
        edit.setSysDevice(MobileUtil.getSysDeviceInfo(PrivovelApp.getInstance()));
        HELPER.sendHomeCmd(edit);
        DialogView.loadingShow(this, "数据提交中,请稍等...");
    }

    /**
     * Changes only the label and which list is visible; the bean keeps both the single and the
     * scene data until save reads the one the label selects.
     */
    private void showLinkageModel() {
        List<String> gateWayList = new ArrayList<String>();
        gateWayList.add(LINKAGE_TYPE_SINGLE);
        gateWayList.add(LINKAGE_TYPE_SCENE);
        ListDialog<String> dialog = new ListDialog<String>(this, "请选择联动类型", gateWayList, R.layout.item_uuid_list,
                new ListDialog.HandleSelectitem<String>() {

                    @Override
                    public void getOnclickItem(int position, String name) {
                        linkageModelView.setText(name);
                        if (LINKAGE_TYPE_SINGLE.equals(name)) {
                            linkageListView.setVisibility(View.VISIBLE);
                            sceneListView.setVisibility(View.GONE);
                        } else {
                            linkageListView.setVisibility(View.GONE);
                            sceneListView.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void convertListItem(CommonViewHolder viewHolder, String item, int position) {
                        viewHolder.setText(R.id.uuid_text, item.toString());
                    }

                    @Override
                    public void onDialogDismiss() {
                    }
                });
        dialog.show();
    }

    /**
     * 选择硬件联动(情景联动)
     */
    @SuppressLint("UseSparseArrays")
    private void selectDeviceSceneHardwareLinkage() {
        // Unlike single mode, the current device is not removed from the scene candidates.
        List<DeviceObj> devices = HELPER.getDevicesForScene();
        if (!devices.isEmpty()) {
            HashMap<Integer, Boolean> isSelected = new HashMap<Integer, Boolean>();
            final List<DeviceObj> sceneObjs = deviceHardwareLinkageBean.getSceneObjs();
            if (sceneObjs != null && !sceneObjs.isEmpty()) {
                int indexOf;
                for (DeviceObj deviceObj : sceneObjs) {
                    // Devices already in the saved scene are preselected by their index in the
                    // candidate list, and their saved op value is copied onto that candidate so
                    // the dialog shows it.
                    if (devices.contains(deviceObj)) {
                        indexOf = devices.indexOf(deviceObj);
                        isSelected.put(indexOf, true);
                        devices.get(indexOf).setOpValue(deviceObj.getOpValue());
                    }
                }
            }
            // isSelected maps candidate positions to true; positions not in the map start
            // unchecked.
            MultipleChoiceDialog<DeviceObj> dialog = new MultipleChoiceDialog<DeviceObj>(this, "硬件情景联动设备选择", isSelected, devices,
                    new MultipleChoiceDialog.MultipleChoiceListener<DeviceObj>() {
                        @Override
                        public void convertListItem(CommonViewHolder viewHolder, DeviceObj item, int position) {
                            viewHolder.setText(R.id.tv_device_name, item.getDeviceName());
                        }

                        @Override
                        public void sure(List<DeviceObj> results) {
                            // The bean's list is cleared and refilled in place, which relies on
                            // the bean holding a non-null scene list.
                            sceneObjs.clear();
                            sceneObjs.addAll(results);
                            modelListAdapter.setDatas(results);
                            modelListAdapter.notifyDataSetChanged();
                        }

                        @Override
                        public void cancel() {
                        }
                    });
            dialog.show();
        } else {
            // With no candidates no dialog opens and the scene selection is left as it was.
            getToastor().showSingletonLongToast("当前设备为空，无法编辑");
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering before the base teardown stops further replies from reaching this
        // activity.
        MessageHelper.removeBaseDEListener(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.tv_linkage_model:
                showLinkageModel();
                break;
            case R.id.iv_linkage_select:
                // The mode label picks the picker: single mode opens the device chooser, any other
                // text the multiple-choice scene dialog.
                if (linkageModelView.getText().toString().equals(LINKAGE_TYPE_SINGLE)) {// 单一联动
                    selectDeviceHardwareLinkage();
                } else {
                    selectDeviceSceneHardwareLinkage();
                }
                break;
            case R.id.bt_save_hardware_linkage:// 保存硬件联动设置
                saveDeviceHardwareLinkage();
                break;
            case R.id.bt_delete_hardware_linkage:// 删除硬件联动设置
                deleteDeviceHardwareLinkage();
                break;
        }
    }

    @Override
    public void deviceEditReceived(BaseDeviceEdit baseDeviceEdit) {
        // Only set and delete linkage replies are forwarded; other edit types and null are dropped
        // here, before any thread switch.
        if (baseDeviceEdit != null) {
            String editDevice = baseDeviceEdit.getEditDevice();
            if (OpDeviceEnum.OP_DEVICE_HARDWARE_LINKAGE_SET.name().equals(editDevice)
                    || OpDeviceEnum.OP_DEVICE_DELETE_HARDWARE_LINKAGE.name().equals(editDevice)) {
                Message msg = new Message();
                msg.obj = baseDeviceEdit;
                msg.what = DEVICE_HARDWARE_LINKAGE_MESSAGE; // 硬件联动
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * Row adapter for single mode that shows the linked device's name and turns the bean's byte
     * value back into an action label, using the same per-type byte rules that the action chooser
     * writes; a value it does not recognise is shown as unknown linkage.
     */
    private class DeviceHardwareLinkageAdapter extends CommonAdapter<DeviceObj> {

        public DeviceHardwareLinkageAdapter(Context context, List<DeviceObj> datas, int itemLayoutId) {
            super(context, datas, itemLayoutId);
        }

        @Override
        public void convert(CommonViewHolder viewHolder, DeviceObj item, int position) {
            viewHolder.setText(R.id.tv_device_name, item.getDeviceName());
            // The bean is created in initView before any row can be drawn, so the unknown branch
            // at the end only covers a null bean.
            if (deviceHardwareLinkageBean != null) {
                String linkageValue = deviceHardwareLinkageBean.getLinkageValue();
                int deviceType = item.getDeviceType();
                if (deviceType == DeviceEnum.Touch_Switch.getTypeId() || deviceType == DeviceEnum.Smart_Plug.getTypeId()) {// 触屏开关(开关)
                    // Each comparison converts the value string back to bytes; for a switch, byte
                    // 84 shows the two-way label, 1 open, 0 close.
                    if (Arrays.equals(new byte[]{84}, StringUtil.string2byte(linkageValue))) {
                        viewHolder.setText(R.id.tv_device_linkage_status, LINKAGE_SWITCH);
                    } else if (Arrays.equals(new byte[]{1}, StringUtil.string2byte(linkageValue))) {
                        viewHolder.setText(R.id.tv_device_linkage_status, LINKAGE_OPEN);
                    } else if (Arrays.equals(new byte[]{0}, StringUtil.string2byte(linkageValue))) {
                        viewHolder.setText(R.id.tv_device_linkage_status, LINKAGE_CLOSE);
                    } else {
                        viewHolder.setText(R.id.tv_device_linkage_status, LINKAGE_UNKNOWN);
                    }
                } else if (deviceType == DeviceEnum.Door_Lock.getTypeId() || deviceType == DeviceEnum.CELL_DOOR_CONTROLLER.getTypeId()) {// 门锁,小区门禁
                    // Door locks and community door controllers recognise only byte 1, shown as
                    // open.
                    if (Arrays.equals(new byte[]{1}, StringUtil.string2byte(linkageValue))) {
                        viewHolder.setText(R.id.tv_device_linkage_status, LINKAGE_OPEN);
                    } else {
                        viewHolder.setText(R.id.tv_device_linkage_status, LINKAGE_UNKNOWN);
                    }
                } else if (deviceType == DeviceEnum.TELESCOPIC_DOOR.getTypeId() || deviceType == DeviceEnum.Smart_Curtain.getTypeId()) {// 推拉门
                    boolean forward = true;
                    // Direction flips the labels only when the type id equals 112 and direction is
                    // 0 or below; for every other type in this branch forward stays true.
                    if (deviceType == 112 && item.getDirection() <= 0) {
                        forward = false;
                    }

                    // With forward false the labels swap: byte 0 shows open and byte 1 shows
                    // close, the mirror of what the chooser stores for such a curtain.
                    if (Arrays.equals(new byte[]{0}, StringUtil.string2byte(linkageValue))) {
                        viewHolder.setText(R.id.tv_device_linkage_status, forward ? LINKAGE_CLOSE : LINKAGE_OPEN);
                    } else if (Arrays.equals(new byte[]{1}, StringUtil.string2byte(linkageValue))) {
                        viewHolder.setText(R.id.tv_device_linkage_status, forward ? LINKAGE_OPEN : LINKAGE_CLOSE);
                    } else if (Arrays.equals(new byte[]{2}, StringUtil.string2byte(linkageValue))) {
                        viewHolder.setText(R.id.tv_device_linkage_status, LINKAGE_STOP);
                    } else {
                        viewHolder.setText(R.id.tv_device_linkage_status, LINKAGE_UNKNOWN);
                    }
                } else if (deviceType == DeviceEnum.GLASS_DOOR_CONTROLLER.getTypeId()) {//电磁门门锁
                    // Decodes the four glass door lock bytes in the same order the chooser stores
                    // them.
                    if (Arrays.equals(new byte[]{0}, StringUtil.string2byte(linkageValue))) {// 单控上锁
                        viewHolder.setText(R.id.tv_device_linkage_status, LINKAGE_LOCKED);
                    } else if (Arrays.equals(new byte[]{1}, StringUtil.string2byte(linkageValue))) {// 单控常开
                        viewHolder.setText(R.id.tv_device_linkage_status, LINKAGE_NORMALLY_OPEN);
                    } else if (Arrays.equals(new byte[]{2}, StringUtil.string2byte(linkageValue))) {// 单控内开
                        viewHolder.setText(R.id.tv_device_linkage_status, LINKAGE_WITHIN_OPEN);
                    } else if (Arrays.equals(new byte[]{3}, StringUtil.string2byte(linkageValue))) {//单控解锁
                        viewHolder.setText(R.id.tv_device_linkage_status, LINKAGE_UNLOCK);
                    } else {
                        viewHolder.setText(R.id.tv_device_linkage_status, LINKAGE_UNKNOWN);
                    }
                } else {// 其它设备
                    // Any other type shows only open for byte 1 and close for byte 0.
                    if (Arrays.equals(new byte[]{1}, StringUtil.string2byte(linkageValue))) {
                        viewHolder.setText(R.id.tv_device_linkage_status, LINKAGE_OPEN);
                    } else if (Arrays.equals(new byte[]{0}, StringUtil.string2byte(linkageValue))) {
                        viewHolder.setText(R.id.tv_device_linkage_status, LINKAGE_CLOSE);
                    } else {
                        viewHolder.setText(R.id.tv_device_linkage_status, LINKAGE_UNKNOWN);
                    }
                }
            } else {
                viewHolder.setText(R.id.tv_device_linkage_status, LINKAGE_UNKNOWN);
            }
        }
    }
}

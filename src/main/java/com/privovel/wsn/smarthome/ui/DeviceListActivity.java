/*
 * Shows the devices held by the shared MinaHelper in a list and lets the user pick an operation
 * for each one, while a sliding bottom panel lists the helper's multiplex equipment with an enable
 * switch per row. Choosing an operation checks the user's rights through UserPowerHelper, then
 * either opens another activity or sends a request through DeviceHelper and shows a loading
 * dialog. Results come back through the IBaseDeviceEditListener callback and are posted to a
 * Handler. There the loader is hidden, the local copy in MinaHelper is updated and both lists are
 * redrawn. The activity registers as listener in onCreate and removes itself in onDestroy.
 */
package com.privovel.wsn.smarthome.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.privovel.app.R;
import com.privovel.app.view.dialog.DialogView;
import com.privovel.wsn.smarthome.adapter.CommonAdapter;
import com.privovel.wsn.smarthome.adapter.CommonViewHolder;
import com.privovel.wsn.smarthome.app.DeviceEnum;
import com.privovel.wsn.smarthome.app.OpDeviceEnum;
import com.privovel.wsn.smarthome.app.SmartHomeApp;
import com.privovel.wsn.smarthome.dialog.CustomSingleSelectionDialog;
import com.privovel.wsn.smarthome.dialog.ModifyItemNoteDialog;
import com.privovel.wsn.smarthome.dialog.PromptMessageDialog;
import com.privovel.wsn.smarthome.dialog.SingleDialog;
import com.privovel.wsn.smarthome.enums.RoleLevelEnum;
import com.privovel.wsn.smarthome.enums.UserRoleOpEnum;
import com.privovel.wsn.smarthome.helper.DeviceHelper;
import com.privovel.wsn.smarthome.helper.MinaHelper;
import com.privovel.wsn.smarthome.helper.UserPowerHelper;
import com.privovel.wsn.smarthome.listener.IBaseDeviceEditListener;
import com.privovel.wsn.smarthome.listener.MessageHelper;
import com.privovel.wsn.smarthome.obj.BaseDeviceEdit;
import com.privovel.wsn.smarthome.obj.DeviceObj;
import com.privovel.wsn.smarthome.util.StringUtils;
import com.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;
import java.util.List;

public class DeviceListActivity extends HomeBaseActivity implements IBaseDeviceEditListener, View.OnClickListener {
    /**
     * Shared helper that is the source of both lists: getDevices feeds the main list,
     * getMultiplexEquipment the bottom panel, and the handler writes confirmed edits back into it
     * before redrawing.
     */
    MinaHelper HELPER = SmartHomeApp.getIntanceHelper();

    protected ListView listView;
    protected SetDeviceListAdapter adapter;

    /**
     * Message code used only between deviceEditReceived, which posts it, and the handler, which
     * matches on it.
     */
    public static final int BASEDEVIC_EEDIT = 1000;

    private SlidingUpPanelLayout slidingUpPanel;

    private ListView butttomListView;   // 滑动窗口底部界面的list列表
    private MultiplexEquipmentListAdapter multiplexEquipmentListAdapter;

    private ImageButton btback, btadddevice;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_set);

        // The views and adapters must exist before onResume calls refreshMainDevie, which uses the
        // adapter without a null check.
        initView();
        // Registered here and removed in onDestroy; keep the two calls paired so this activity no
        // longer receives edit results once it is destroyed.
        MessageHelper.addBaseDEListener(this);
    }



    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the list on every return to the screen, so changes made to the helper's device
        // list while this screen was paused, for example in the linkage or authorize screens
        // opened from here, show up.
        refreshMainDevie();
    }



    @Override
    protected void onDestroy() {
        MessageHelper.removeBaseDEListener(this);
        super.onDestroy();
    }



    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive after finish() has been called are dropped, so no dialog or
            // list is touched on a closing activity.
            if (!isFinishing()) {
                switch (msg.what) {
                    case BASEDEVIC_EEDIT:  // 收到BASEDEVIC_EEDIT指令。
                        // Hidden for every result, success or failure, because each request that
                        // showed the loader ends with exactly one such result reaching here.
                        DialogView.loadingHide();

                        BaseDeviceEdit baseDeviceEdit = (BaseDeviceEdit) msg.obj;
                        String editDevice = baseDeviceEdit.getEditDevice();
                        if (!baseDeviceEdit.isResult()) {
                            // Only the edits this screen sends are reported; the other screens
                            // report their own failures.
                            if (OpDeviceEnum.OP_DEVICE_RENAME.name().equals(editDevice) || OpDeviceEnum.OP_DEVICE_DELEET.name().equals(editDevice)
                                    || OpDeviceEnum.OP_DEVICE_ENABLE.name().equals(editDevice) || OpDeviceEnum.OP_DEVICE_SET_DIRECTION.name().equals(editDevice)) {
                                getToastor().showSingletonLongToast("操作失败");
                            }
                            break;
                        }
                        // On success, the local copy is updated from the values carried in the
                        // result (new name, enable flag, direction), not from what the user typed,
                        // and then the lists are redrawn. Results for other edit types, such as a
                        // reset, fall through with no local change.
                        if (!StringUtils.isEmpty(editDevice)) {
                            if (editDevice.equals(OpDeviceEnum.OP_DEVICE_RENAME.name())) {
                                HELPER.updateDeviceName(baseDeviceEdit.getDeviceId(), baseDeviceEdit.getNewName());
                                refreshMainDevie();
                            } else if (editDevice.equals(OpDeviceEnum.OP_DEVICE_DELEET.name())) {
                                HELPER.removeDevice(baseDeviceEdit.getDeviceId());
                                refreshMainDevie();
                            } else if (editDevice.equals(OpDeviceEnum.OP_DEVICE_ENABLE.name())) {
                                HELPER.updateDeviceEnable(baseDeviceEdit.getDeviceId(), baseDeviceEdit.isEnable());
                                refreshMainDevie();
                            } else if (editDevice.equals(OpDeviceEnum.OP_DEVICE_SET_DIRECTION.name())) {
                                HELPER.updateDeviceDirection(baseDeviceEdit.getDeviceId(), baseDeviceEdit.getDirection());
                                refreshMainDevie();
                            }
                        }

                        break;

                    // Any message with this code closes the activity; nothing in this class sends
                    // it.
                    case 901:
                        finish();
                        break;
                }
            }
        }
    };



    public void initView() {
        TextView settitle = (TextView) findViewById(R.id.title_set); // 标题
        settitle.setText("设备设置");

        listView = (ListView) findViewById(R.id.space_listView);
        // The adapter starts with the helper's current list; refreshMainDevie later swaps in a
        // fresh list with setDatas rather than building a new adapter.
        adapter = new SetDeviceListAdapter(this, HELPER.getDevices(), R.layout.setting_device_item);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position is mapped back to the DeviceObj through the adapter, so the
                // operation dialog always acts on the device currently shown in that row.
                deviceItemOnClickHandle(adapter.getItem(position));
            }
        });

        btback = (ImageButton)findViewById(R.id.title_back);
        btback.setOnClickListener(this);

        btadddevice = (ImageButton)findViewById(R.id.bt_add_device);
        btadddevice.setOnClickListener(this);


        slidingUpPanel = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
        // 滑动窗口底部的list
        butttomListView = (ListView) findViewById(R.id.multiplex_equipment_list);
        // Created with no data; the list is only filled by refreshButtomDevice, which runs when
        // the panel expands or when the main list is refreshed while the panel is open.
        multiplexEquipmentListAdapter = new MultiplexEquipmentListAdapter(
                this, null, R.layout.item_list_multiplex_equipment);
        butttomListView.setAdapter(multiplexEquipmentListAdapter);


        btadddevice.setImageResource(R.drawable.smarthome_add);
        // Initial title-bar state matches the collapsed panel: add icon on the right, left-close
        // selector on the back button. onPanelCollapsed restores exactly this state.
        setselctor(btback, R.drawable.actionbar_left_close,R.drawable.actionbar_left_close_on);

        slidingUpPanel.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                //没有使用该事件
            }



            @Override
            public void onPanelExpanded(View panel) {
                //窗口展开后刷新list
                refreshButtomDevice();
                // While the panel is open both title buttons show the down-close selector, and
                // onClick treats either one as "collapse the panel", so the add-device action
                // cannot start from the expanded state.
                btadddevice.setImageResource(0);
                btback.setBackgroundDrawable(null);
                setselctor(btadddevice,R.drawable.actionbar_down_close,R.drawable.actionbar_down_close_on);
                setselctor(btback,R.drawable.actionbar_down_close,R.drawable.actionbar_down_close_on);
            }



            @Override
            public void onPanelCollapsed(View panel) {
                //窗口收起后恢复标题栏按钮
                btadddevice.setBackgroundDrawable(null);
                btback.setBackgroundDrawable(null);
                btadddevice.setImageResource(R.drawable.smarthome_add);
                setselctor(btback,R.drawable.actionbar_left_close,R.drawable.actionbar_left_close_on);
            }



            @Override
            public void onPanelAnchored(View panel) {
                //没有使用该事件
            }
        });
    }


    /**
     * Builds a selector from two drawables. StateListDrawable uses the first entry whose state set
     * matches, so order matters: a plain button matches the first entry (normal image), a pressed
     * but not selected one the second (on image), and a button both pressed and selected fails the
     * first two and gets the on image from the third.
     */
    private void setselctor(ImageButton btback, int idnormol, int idon) {
        StateListDrawable drawable=new StateListDrawable();
        drawable.addState(new int[] { -android.R.attr.state_pressed,-android.R.attr.state_selected },
                getResources().getDrawable(idnormol));
        drawable.addState(new int[] { android.R.attr.state_pressed,-android.R.attr.state_selected },
                getResources().getDrawable(idon));
        drawable.addState(new int[] { android.R.attr.state_selected },
                getResources().getDrawable(idon));

        // Replaces the whole background of the given button, which is why the panel callbacks
        // clear or overwrite the background before swapping images.
        btback.setBackgroundDrawable(drawable);
    }


    /**
     * Row binder for the main device list: each row shows the device name, plus a direction line
     * only for devices whose type is 112.
     */
    private class SetDeviceListAdapter extends CommonAdapter<DeviceObj> {

        public SetDeviceListAdapter(Context context, List<DeviceObj> datas, int itemLayoutId) {
            super(context, datas, itemLayoutId);
        }



        @Override
        public void convert(CommonViewHolder viewHolder, final DeviceObj item, int position) {
            viewHolder.setText(R.id.tv_device_name, item.getDeviceName());
            if (112==item.getDeviceType())
            {
                // Any positive direction shows forward; zero and negative show reverse. The
                // direction dialog sends 1 for its first choice and 0 for its second, so those
                // show forward and reverse.
                if (item.getDirection()>0){
                    viewHolder.setText(R.id.tv_device_direction, "控制方向：顺向" );
                }
                else{
                    viewHolder.setText(R.id.tv_device_direction, "控制方向：逆向" );
                }
                // Visibility is set in both branches because a row view may have been used before
                // for a device of the other kind.
                viewHolder.getView(R.id.tv_device_direction).setVisibility(View.VISIBLE);
            }
            else {
                viewHolder.getView(R.id.tv_device_direction).setVisibility(View.GONE);
            }

        }
    }



    /**
     * Row binder for the bottom panel: shows name, an enabled or disabled status text and a switch
     * image whose background follows getEnable.
     */
    private class MultiplexEquipmentListAdapter extends CommonAdapter<DeviceObj> {

        public MultiplexEquipmentListAdapter(Context context, List<DeviceObj> datas,
                    int itemLayoutId) {
            super(context, datas, itemLayoutId);
        }



        @Override
        public void convert(CommonViewHolder viewHolder, final DeviceObj item, int position) {
            viewHolder.setText(R.id.tv_device_name,item.getDeviceName());

            ImageView deviceSwitch = (ImageView) viewHolder.getView(R.id.iv_device_switch);
            if (item.getEnable()) {
                viewHolder.setText(R.id.tv_device_status, "状态：正常使用");
                deviceSwitch.setBackgroundResource(R.drawable.device_on);
            } else {
                viewHolder.setText(R.id.tv_device_status, "状态：已禁用");
                deviceSwitch.setBackgroundResource(R.drawable.device_off);
            }

            // The listener is set on every bind so that it always refers to the item currently
            // shown in that row; tapping it goes through the permission check in deviceEnable.
            deviceSwitch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deviceEnable(item);
                }
            });
        }
    }



    /**
     * Lists two choices and sends the chosen direction through DeviceHelper. The result arrives
     * later as an OP_DEVICE_SET_DIRECTION edit, which updates the helper and redraws the list.
     */
    private void showDeviceDirectionDialog(final DeviceObj deviceObj) {
        String deviceName = deviceObj.getDeviceName();
        List<String> datas = new ArrayList<String>();
        datas.add("顺向控制");
        datas.add("逆向控制");
        SingleDialog<String> dialog = new SingleDialog<String>(DeviceListActivity.this,
                "【" + deviceName + "】控制方向设置", 0, datas,
                new SingleDialog.SingleChoiceListener<String>() {
            @Override
            public void convertListItem(CommonViewHolder viewHolder, String item, int position) {
                viewHolder.setText(R.id.tv_device_name, item);
            }

            @Override
            public void getchooesitem(int position, String selectData) {
                int direction;
                // First entry (forward) maps to 1 and any other position to 0; the main list shows
                // forward for any direction above 0, so picking entry 0 gives direction 1 and the
                // forward label.
                if (position == 0) {
                    direction = 1;
                } else {
                    direction = 0;
                }

                DeviceHelper.deviceDirectionSet(deviceObj, direction);
                // Shown after the request is sent; the handler hides it when the matching result
                // arrives.
                DialogView.loadingShow(DeviceListActivity.this, "数据提交中,请稍等...");
            }
        });
        dialog.show();
    }



    /**
     * Always reloads the main list from the helper, but reloads the bottom list only when the
     * panel is open, since onPanelExpanded reloads it each time the panel opens.
     */
    private void refreshMainDevie() {
        adapter.setDatas(HELPER.getDevices());              // 设置list的适配器数据
        adapter.refresh();
        // The null check guards calls that can come before initView has found the panel.
        if (slidingUpPanel != null && slidingUpPanel.isExpanded()) {
            refreshButtomDevice();
        }
    }



    /**
     * Takes a fresh multiplex list from the helper each time, so enable changes confirmed by the
     * handler become visible in the switch images.
     */
    private void refreshButtomDevice() {
        multiplexEquipmentListAdapter.setDatas(HELPER.getMultiplexEquipment());
        multiplexEquipmentListAdapter.refresh();
    }



    /**
     * One entry of the operation dialog: the title is the text shown, and operateType is the enum
     * name that deviceItemOnClickHandle matches to pick an action.
     */
    private class DeviceOperate {

        public String getTitle() {
            return title;
        }



        public void setTitle(String title) {
            this.title = title;
        }



        public String getOperateType() {
            return operateType;
        }



        public void setOperateType(String operateType) {
            this.operateType = operateType;
        }



        private String title;           // 操作标题
        private String operateType;     // 操作类型
    }



    /**
     * 设备操作列表
     */
    public void deviceItemOnClickHandle(final DeviceObj item) {
        // The operations depend on the device type; see getDeviceOperate for which entries each
        // type gets.
        List<DeviceOperate> datas = getDeviceOperate(item);

        String deviceName = item.getDeviceName();
        CustomSingleSelectionDialog<DeviceOperate> dialog= new CustomSingleSelectionDialog<DeviceOperate>(
                DeviceListActivity.this, // 上下文
                datas, // 数据
                "【" + deviceName + "】操作", // 标题
                R.layout.item_uuid_list, // 展示布局
                new CustomSingleSelectionDialog.SelectItemOnclick<DeviceOperate>() {
                    @Override
                    public void onItemOnclick(int positon, DeviceOperate deviceOperate) {
                        // Dispatches on the name string set in getDeviceOperate, so any new entry
                        // there needs a matching branch here, or it ends in the unknown-type
                        // toast. Linkage uses the UserRoleOpEnum name, so it must stay a
                        // UserRoleOpEnum name on both sides.
                        String operateType = deviceOperate.getOperateType();
                        if (StringUtils.isEmpty(operateType)) {
                            getToastor().showLongToast("操作类型为空");
                        } else if (operateType.equals(OpDeviceEnum.OP_DEVICE_RENAME.name())) { // 设备重命名
                            deviceRename(item);
                        } else if (operateType.equals(OpDeviceEnum.OP_DEVICE_RESET.name())) { // 设备重启
                            deviceReset(item);
                        } else if (operateType.equals(OpDeviceEnum.OP_DEVICE_DELEET.name())) { // 设备删除
                            deviceDelete(item);
                        } else if (operateType.equals(UserRoleOpEnum.DEVICE_LINKAGE.name())) { // 设备软件联动设置
                            deviceSoftwarelinkageSet(item);
                        } else if (operateType.equals(OpDeviceEnum.OP_DEVICE_SET_DIRECTION.name())) { // 窗帘方向设置
                            deviceDirectionSet(item);
                        } else if (operateType.equals(OpDeviceEnum.OP_DEVICE_HARDWARE_LINKAGE_SET.name())) { // 设备硬件联动设置
                            deviceHardwarelinkageSet(item);
                        } else if (operateType.equals(OpDeviceEnum.OP_DEVICE_BATCH_AUTHORIZE.name())) { // 设备授权
                            // Authorization opens its screen directly, without the UserPowerHelper
                            // check the other operations use.
                            Intent intent = new Intent(DeviceListActivity.this,
                                    DeviceAuthorizeOperateActivity.class);
                            intent.putExtra("deviceObj", item);
                            startActivity(intent);
                        } else if (operateType.equals(OpDeviceEnum.OP_DEVICE_FINGERPRINT_PWD_SET
                                    .name())) {
                            // The fingerprint password entry is limited to the creator role here
                            // instead of by a UserPowerHelper message; other roles only get a
                            // toast.
                            int oneselfRole = UserPowerHelper.getOneselfRole();
                            if (oneselfRole == RoleLevelEnum.ROLE_CREATOR.getRoleLevel()) {
                                Intent intentPwd = new Intent(DeviceListActivity.this,
                                        DeviceFingerprintLockSetActivity.class);
                                intentPwd.putExtra("deviceObj", item);
                                startActivity(intentPwd);
                            } else {
                                getToastor().showSingletonLongToast("抱歉，该功能只有创建者才能操作");
                            }
                        }
                        else {
                            getToastor().showLongToast("未知操作类型");
                        }
                    }


                    @Override
                    public void convertListItem(CommonViewHolder viewHolder,
                                DeviceOperate item, int position) {
                        // Fills each dialog row with the operation title; this item parameter is
                        // the operation, not the device.
                        viewHolder.setText(R.id.uuid_text, item.getTitle());
                    }
                });
        dialog.show();
    }



    /**
     * 获取可以对设备进行的操作
     */
    private List<DeviceOperate> getDeviceOperate(DeviceObj deviceObj) {
        int deviceType = deviceObj.getDeviceType();

        // Every device gets the first four entries in this order: rename, reset, delete,
        // authorize. The type checks below then append more, so, for example, an interlocking
        // switch gets hardware linkage instead of software linkage after those four.
        List<DeviceOperate> datas = new ArrayList<DeviceOperate>();
        DeviceOperate deviceOperate = new DeviceOperate();
        deviceOperate.setTitle("设备重命名");
        deviceOperate.setOperateType(OpDeviceEnum.OP_DEVICE_RENAME.name());
        datas.add(deviceOperate);

        DeviceOperate deviceOperateRese = new DeviceOperate();
        deviceOperateRese.setTitle("设备重启");
        deviceOperateRese.setOperateType(OpDeviceEnum.OP_DEVICE_RESET.name());
        datas.add(deviceOperateRese);

        DeviceOperate deviceOperate1 = new DeviceOperate();
        deviceOperate1.setTitle("设备删除");
        deviceOperate1.setOperateType(OpDeviceEnum.OP_DEVICE_DELEET.name());
        datas.add(deviceOperate1);

        DeviceOperate deviceOperate2 = new DeviceOperate();
        deviceOperate2.setTitle("设备授权");
        deviceOperate2.setOperateType(OpDeviceEnum.OP_DEVICE_BATCH_AUTHORIZE.name());
        datas.add(deviceOperate2);

        if (deviceType == DeviceEnum.Smart_Curtain.getTypeId()) {
            final DeviceOperate deviceOperate3 = new DeviceOperate();
            deviceOperate3.setTitle("窗帘方向设置");
            deviceOperate3.setOperateType(OpDeviceEnum.OP_DEVICE_SET_DIRECTION.name());
            datas.add(deviceOperate3);
        }

        // Software linkage is offered to every type except these four; the shown list is built in
        // this order, so its position in the dialog follows the curtain entry when that one is
        // present.
        if (deviceType != DeviceEnum.IR_CONVERTER.getTypeId() &&
                deviceType != DeviceEnum.INTERLOCKING_SWITCH.getTypeId() &&
                deviceType != DeviceEnum.Door_Alarm.getTypeId() &&
                deviceType != DeviceEnum.IR_Motion_Sensor.getTypeId()) {
            DeviceOperate operate = new DeviceOperate();
            operate.setTitle("设备软件联动设置");
            operate.setOperateType(UserRoleOpEnum.DEVICE_LINKAGE.name());
            datas.add(operate);
        }

        if (deviceType == DeviceEnum.INTERLOCKING_SWITCH.getTypeId()) {
            DeviceOperate deviceOperate3 = new DeviceOperate();
            deviceOperate3.setTitle("设备硬件联动设置");
            deviceOperate3.setOperateType(OpDeviceEnum.OP_DEVICE_HARDWARE_LINKAGE_SET.name());
            datas.add(deviceOperate3);
        }

        //指纹锁密码选项
        if (deviceType == DeviceEnum.FINGERPRINT_LOCK.getTypeId()) {
            DeviceOperate deviceOperate3 = new DeviceOperate();
            deviceOperate3.setTitle("设备指纹密码设置");
            deviceOperate3.setOperateType(OpDeviceEnum.OP_DEVICE_FINGERPRINT_PWD_SET.name());
            datas.add(deviceOperate3);
        }

        return datas;
    }



    private void deviceRename(final DeviceObj item) {
        // UserPowerHelper returns an empty message when the user may perform the action; a
        // non-empty message is the reason it is refused and is shown as a toast instead.
        String allowOperatorMessage = UserPowerHelper.getAllowOperatorMessage(
                UserRoleOpEnum.RENAME_DEVICE);
        if (StringUtils.isEmpty(allowOperatorMessage)) {
            final ModifyItemNoteDialog editNameDialog = new ModifyItemNoteDialog(DeviceListActivity.this) {
                @Override
                protected void setItemRemark(String remark) {
                    if (!StringUtils.isEmpty(remark)) {
                        // The name is trimmed before checks, so an input of only spaces passes the
                        // first emptiness check but then has length 0 and gets the length toast.
                        String newName = remark.trim();
                        int length = newName.length();
                        if (length == 0) {
                            getToastor().showSingletonLongToast("名称长度要大于0");
                        } else if (newName.equals(item.getDeviceName())) {
                            getToastor().showSingletonLongToast("名称一样，无需修改");
                        } else {
                            // Sends the rename; the helper's stored name only changes when the
                            // handler receives a successful OP_DEVICE_RENAME result.
                            DeviceHelper.renameDevice(item, newName);
                            DialogView.loadingShow(DeviceListActivity.this, "数据提交中,请稍等...");
                        }
                    } else {
                        getToastor().showSingletonLongToast("名称不能为空");
                    }
                }
            };
            editNameDialog.show();
            editNameDialog.setTitle("设备重命名");
            editNameDialog.setContentHint("输入新的名称");
            // Pre-fills the field with the current name so the user edits it rather than retyping
            // it.
            editNameDialog.setContent(item.getDeviceName());
        } else {
            getToastor().showSingletonLongToast(allowOperatorMessage);
        }
    }



    private void deviceReset(final DeviceObj item) {
        String allowOperatorMessage = UserPowerHelper.getAllowOperatorMessage(
                UserRoleOpEnum.RESET_DEVICE);
        if (StringUtils.isEmpty(allowOperatorMessage)) {
            PromptMessageDialog.Builder builder = new PromptMessageDialog.Builder(
                    DeviceListActivity.this);
            builder.setTitle("重启");
            builder.setMessage("确定重启设备？");
            // The cancel text is on the positive button with no action, and the confirming action
            // is attached to the negative button labelled 确定; keep that pairing if the labels are
            // changed.
            builder.setPositiveButton("取消", null);
            builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Reset shows no loader and the handler has no reset branch, so no list
                    // refresh or failure toast follows from this screen.
                    DeviceHelper.resetDevice(item); // 设备重启
                }
            });
            PromptMessageDialog messageDialog = builder.create();
            messageDialog.show();
        } else {
            getToastor().showSingletonLongToast(allowOperatorMessage);
        }
    }



    private void deviceDelete(final DeviceObj item) {
        String allowOperatorMessage = UserPowerHelper.getAllowOperatorMessage(
                UserRoleOpEnum.DELETE_DEVICE);
        if (StringUtils.isEmpty(allowOperatorMessage)) {
            PromptMessageDialog.Builder builder = new PromptMessageDialog.Builder(
                    DeviceListActivity.this);
            builder.setTitle("删除");
            builder.setMessage("删除后数据将不可恢复，确定要删除 吗？");
            builder.setPositiveButton("取消", null);
            builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The device is removed from the helper only when a successful
                    // OP_DEVICE_DELEET result reaches the handler, not at this point.
                    DeviceHelper.deleteDevice(item);
                    DialogView.loadingShow(DeviceListActivity.this, "数据提交中,请稍等...");
                }
            });
            PromptMessageDialog messageDialog = builder.create();
            messageDialog.show();
        } else {
            getToastor().showSingletonLongToast(allowOperatorMessage);
        }
    }



    /**
     * 设置窗帘的方向
     */
    private void deviceDirectionSet(final DeviceObj item) {
        // Only reachable for devices that got the curtain direction entry in getDeviceOperate, and
        // still gated by the curtain direction permission.
        String allowOperatorMessage = UserPowerHelper.getAllowOperatorMessage(
                UserRoleOpEnum.CURTAIN_DIRECTION_SET);
        if (StringUtils.isEmpty(allowOperatorMessage)) {
            showDeviceDirectionDialog(item);
        } else {
            getToastor().showSingletonLongToast(allowOperatorMessage);
        }
    }



    /**
     * 设置设备软件联动
     */
    private void deviceSoftwarelinkageSet(final DeviceObj item) {
        // Software and hardware linkage both check the same DEVICE_LINKAGE permission; each passes
        // the device to its edit screen under the "deviceObj" key.
        String allowOperatorMessage = UserPowerHelper.getAllowOperatorMessage(
                UserRoleOpEnum.DEVICE_LINKAGE);
        if (StringUtils.isEmpty(allowOperatorMessage)) {
            Intent intent = new Intent(DeviceListActivity.this, DeviceLinkageEditActivity.class);
            intent.putExtra("deviceObj", item);
            startActivity(intent);
        } else {
            getToastor().showSingletonLongToast(allowOperatorMessage);
        }
    }



    /**
     * 设置设备硬件联动
     */
    private void deviceHardwarelinkageSet(final DeviceObj item) {
        String allowOperatorMessage = UserPowerHelper.getAllowOperatorMessage(
                UserRoleOpEnum.DEVICE_LINKAGE);
        if (StringUtils.isEmpty(allowOperatorMessage)) {
            Intent intent = new Intent(DeviceListActivity.this, DeviceHardwareLinkageEditActivity.class);
            intent.putExtra("deviceObj", item);
            startActivity(intent);
        } else {
            getToastor().showSingletonLongToast(allowOperatorMessage);
        }
    }



    /**
     * 禁用/启用 设备
     */
    private void deviceEnable(final DeviceObj item) {
        String allowOperatorMessage = UserPowerHelper.getAllowOperatorMessage(
                UserRoleOpEnum.ENABLE_DEVICE);
        if (!StringUtils.isEmpty(allowOperatorMessage)) {
            getToastor().showSingletonLongToast(allowOperatorMessage);
        }
        else {
            // The current flag is captured before any dialog, so the request always asks for the
            // opposite of the state shown when the switch was tapped. Disabling asks for
            // confirmation first; enabling is sent at once.
            final boolean enable = item.getEnable();
            if (enable) {
                PromptMessageDialog.Builder builder = new PromptMessageDialog.Builder(
                        DeviceListActivity.this);
                builder.setTitle("禁用设备");
                builder.setMessage("禁用设备后，该设备会隐藏在后台，用户将无法操作，确定要禁用吗？");
                builder.setPositiveButton("取消", null);
                builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Requests the disabled state; the switch image changes only after the
                        // handler stores the confirmed flag and the bottom list is reloaded.
                        DeviceHelper.enableDevice(item, !enable);
                        DialogView.loadingShow(DeviceListActivity.this, "数据提交中,请稍等...");
                    }
                });
                PromptMessageDialog messageDialog = builder.create();
                messageDialog.show();
            }
            else {
                // An enable request goes out without confirmation and shows the same loader that
                // the handler hides.
                DeviceHelper.enableDevice(item, !enable);
                DialogView.loadingShow(DeviceListActivity.this, "数据提交中,请稍等...");
            }
        }
    }



    /**
     * 设备设置界面，返回
     */
    @Override
    public void onBackPressed() {
        // While the panel is open, back only collapses it; the activity closes only from the
        // collapsed state.
        if (slidingUpPanel != null && slidingUpPanel.isExpanded()) {
            slidingUpPanel.collapsePane();
        }
        else {
            super.onBackPressed();
        }
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                onBackPressed();
                break;
            case R.id.bt_add_device:
                // When the panel is open, the right title button acts as a collapse button,
                // matching the down-close selector set in onPanelExpanded.
                if (slidingUpPanel != null && slidingUpPanel.isExpanded()) {
                    slidingUpPanel.collapsePane();
                }
                else
                {
                    int oneselfRole = UserPowerHelper.getOneselfRole();
                    // Adding hardware is limited to the creator role; other roles only get a
                    // toast.
                    if (oneselfRole == RoleLevelEnum.ROLE_CREATOR.getRoleLevel()) {
                        Intent intent = new Intent();
                        intent.setClass(DeviceListActivity.this, AddHardwareDevice.class);
                        startActivity(intent);
                    } else {
                        getToastor().showSingletonLongToast("抱歉，该功能只有创建者才能操作");
                    }
                }
                break;
            default:
                break;
        }
    }



    @Override
    public void deviceEditReceived(BaseDeviceEdit baseDeviceEdit) {
        // Null results are not forwarded. Failed results are forwarded too, so the handler can
        // hide the loader and report the failure.
        if (baseDeviceEdit != null) {
            // Hands the result to the handler so the dialog and list work runs on the handler's
            // thread, the thread that created this activity, whatever thread this callback is
            // called on.
            Message m = new Message();
            m.obj = baseDeviceEdit;
            m.what = BASEDEVIC_EEDIT;
            handler.sendMessage(m);
        }
    }

}

/*
 * Lets a permitted user edit the list of time windows during which one user may operate a device,
 * then submit that list. onCreate reads the UserDevice from the intent, parses its stored JSON
 * window list into the adapter's data list, and registers the activity as an admin listener.
 * Clicking a row, adding and saving each pass isPermissionOperate first. Edits change the
 * adapter's list in place and refresh it. Saving checks start/end order and hands the list to
 * AdminHelper while a loading dialog shows; the reply comes back through handleAdmin and the
 * handler, which hide the dialog and toast the outcome.
 */
package com.privovel.wsn.smarthome.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.privovel.app.R;
import com.privovel.app.view.dialog.DialogView;
import com.privovel.print.util.DateUtils;
import com.privovel.wsn.smarthome.adapter.CommonAdapter;
import com.privovel.wsn.smarthome.adapter.CommonViewHolder;
import com.privovel.wsn.smarthome.app.OpDeviceEnum;
import com.privovel.wsn.smarthome.bean.DeviceOpTimeBean;
import com.privovel.wsn.smarthome.bean.UserDevice;
import com.privovel.wsn.smarthome.dialog.CustomSingleSelectionDialog;
import com.privovel.wsn.smarthome.dialog.ModifyUserDeviceOpTimeDialog;
import com.privovel.wsn.smarthome.enums.UserRoleOpEnum;
import com.privovel.wsn.smarthome.helper.AdminHelper;
import com.privovel.wsn.smarthome.helper.UserPowerHelper;
import com.privovel.wsn.smarthome.listener.IAdminListener;
import com.privovel.wsn.smarthome.listener.MessageHelper;
import com.privovel.wsn.smarthome.listener.UserDeviceOpTimeDataChangeListener;
import com.privovel.wsn.smarthome.obj.BaseAcctAdmin;
import com.privovel.wsn.smarthome.util.StringUtils;

import java.io.Serializable;
import java.sql.Time;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UserDeviceOpTimesSetActivity extends HomeBaseActivity implements View.OnClickListener, UserDeviceOpTimeDataChangeListener, IAdminListener {

    /**
     * Message code that handleAdmin puts on replies to the time-window submission and that the
     * handler switches on.
     */
    public static final int RECV_ACCT_DEVICE_OP_TIMES_SET = 500;

    private UserDevice userDevice;
    private ListView deviceOpTimesListView;
    private DeviceOpTimesAdapter deviceOpTimesAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_device_time_setting);
        // Without this extra the activity finishes at once, leaving every field null and the admin
        // listener unregistered.
        Serializable serializable = getIntent().getSerializableExtra("userDevice");
        if (serializable == null) {
            finish();
        } else {
            userDevice = (UserDevice) serializable;
            ((TextView) findViewById(R.id.title_set)).setText("用户设备操作时间段设置");
            findViewById(R.id.title_back).setOnClickListener(this);
            findViewById(R.id.bt_save_set).setOnClickListener(this);
            findViewById(R.id.add_user_op_time_bt).setOnClickListener(this);
            deviceOpTimesListView = (ListView) findViewById(R.id.device_op_times_list);
            // An empty list stands in when nothing is stored, so the adapter and the five-window
            // limit always work on a real list.
            List<DeviceOpTimeBean> opTimeBeans = new ArrayList<>();
            String deviceOpTimes = userDevice.getDeviceOpTimes();
            if (!StringUtils.isEmpty(deviceOpTimes)) {
                opTimeBeans = JSON.parseArray(deviceOpTimes, DeviceOpTimeBean.class);
            }
            deviceOpTimesAdapter = new DeviceOpTimesAdapter(UserDeviceOpTimesSetActivity.this, opTimeBeans, R.layout.user_device_op_times_item);
            deviceOpTimesListView.setAdapter(deviceOpTimesAdapter);
            deviceOpTimesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // A null or empty message means the operation is allowed; any other text is
                    // the refusal reason and is shown instead.
                    String permissionOperate = isPermissionOperate();
                    if (StringUtils.isEmpty(permissionOperate)) {
                        deviceOpTimesOnItemClickHandlle(deviceOpTimesAdapter.getItem(position));
                    } else {
                        getToastor().showSingletonLongToast(permissionOperate);
                    }
                }
            });
            // Paired with the removal in onDestroy, so replies stop reaching this activity once it
            // is gone.
            MessageHelper.addAdminListener(UserDeviceOpTimesSetActivity.this);
        }

    }

    @Override
    protected void onDestroy() {
        // Any exception from removal is only logged, so super.onDestroy still runs.
        try {
            MessageHelper.removeAdminListener(UserDeviceOpTimesSetActivity.this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Offers delete (index 0) or edit (index 1) for the clicked window. Both act on the same bean
     * object held in the adapter's list, and nothing is sent to the server until save.
     */
    public void deviceOpTimesOnItemClickHandlle(final DeviceOpTimeBean deviceOpTimeBean) {
        String[] datas = new String[]{"删除该时间段", "重新编辑该时间段"};
        CustomSingleSelectionDialog<String> dialog = new CustomSingleSelectionDialog<String>(UserDeviceOpTimesSetActivity.this, Arrays.asList(datas), "操作", R.layout.item_uuid_list,
                new CustomSingleSelectionDialog.SelectItemOnclick<String>() {

                    @Override
                    public void onItemOnclick(int positon, String name) {
                        switch (positon) {
                            case 0:
                                // List.remove(Object) drops the first element equal to the clicked
                                // bean, and the row numbers shown after refresh shift up.
                                deviceOpTimesAdapter.getDatas().remove(deviceOpTimeBean);
                                deviceOpTimesAdapter.refresh();
                                break;
                            case 1:
                                // This activity is passed as the change listener, so the dialog's
                                // edits to the bean are redrawn through changed().
                                ModifyUserDeviceOpTimeDialog dialog = new ModifyUserDeviceOpTimeDialog(UserDeviceOpTimesSetActivity.this, deviceOpTimeBean, UserDeviceOpTimesSetActivity.this);
                                dialog.show();
                                // After the dialog is shown, its window width is set to the
                                // display width.
                                WindowManager windowManager = getWindowManager();
                                Display display = windowManager.getDefaultDisplay();
                                WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
                                lp.width = display.getWidth();
                                dialog.getWindow().setAttributes(lp);
                                break;
                        }
                    }

                    @Override
                    public void convertListItem(CommonViewHolder viewHolder, String item, int position) {
                        viewHolder.setText(R.id.uuid_text, item);
                    }
                }
        );
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.bt_save_set:
                saveUserOpTime();
                break;
            case R.id.add_user_op_time_bt:
                addUserOpTime();
                break;
        }
    }


    /**
     * A new window spans DateUtils' start of day to end of day, and the user narrows it by
     * editing. With five entries already present, a sixth is refused with a toast.
     */
    private void addUserOpTime() {
        String permissionOperate = isPermissionOperate();
        if (StringUtils.isEmpty(permissionOperate)) {
            if (deviceOpTimesAdapter.getDatas().size() >= 5) {
                getToastor().showSingletonLongToast("设备操作最多只能设置5个时间段");
            } else {
                DeviceOpTimeBean opTimeBean = new DeviceOpTimeBean();
                opTimeBean.setStartTime(new Time(DateUtils.getStartOfDayInMillis()));
                opTimeBean.setEndTime(new Time(DateUtils.getEndOfDayInMillis()));
                deviceOpTimesAdapter.getDatas().add(opTimeBean);
                deviceOpTimesAdapter.refresh();
            }
        } else {
            getToastor().showSingletonLongToast(permissionOperate);
        }
    }

    /**
     * The loading dialog stays up until a matching reply reaches the handler, which hides it.
     */
    private void saveUserOpTime() {
        String permissionOperate = isPermissionOperate();
        if (StringUtils.isEmpty(permissionOperate)) {
            List<DeviceOpTimeBean> datas = deviceOpTimesAdapter.getDatas();
            String validation = timeValidation(datas);
            if (validation != null) {
                getToastor().showSingletonLongToast(validation);
            } else {
                // The adapter's live list is submitted, so it includes every delete and edit made
                // since onCreate.
                AdminHelper.userDeviceOpTimeSet(userDevice.getUsername(), datas);
                DialogView.loadingShow(UserDeviceOpTimesSetActivity.this, "数据提交中,请稍等...");
            }
        } else {
            getToastor().showSingletonLongToast(permissionOperate);
        }
    }

    /**
     * Returns the refusal text, or null when allowed. The checks run in order: the target being
     * the home creator, the target being the current user, then the role permission for
     * USER_DEVICE_OP_TIMES. An empty role message becomes null.
     */
    private String isPermissionOperate() {
        String username = userDevice.getUsername();
        String isPermission;
        if (UserPowerHelper.isHomeCreator(username)) {
            isPermission = "【" + username + "】是创建者，无需授权";
        } else if (UserPowerHelper.isOneself(username)) {
            isPermission = "账号授权是由创建者或管理员分配的，且无法更改自己的账号权限";
        } else {
            isPermission = UserPowerHelper.getAllowOperatorMessage(UserRoleOpEnum.USER_DEVICE_OP_TIMES);
            if (StringUtils.isEmpty(isPermission)) {
                isPermission = null;
            }

        }
        return isPermission;
    }


    /**
     * Returns the first error found, or null when all windows pass. A window with a null start or
     * end is skipped. Equal start and end pass because before() is strict, e.g. 08:00--08:00 is
     * accepted and 09:00--08:00 is rejected.
     */
    private String timeValidation(List<DeviceOpTimeBean> deviceOpTimeBeans) {
        String warninTipMessage = null;
        for (int i = 0; i < deviceOpTimeBeans.size(); i++) {
            DeviceOpTimeBean wtime = deviceOpTimeBeans.get(i);
            if (wtime.getStartTime() != null && wtime.getEndTime() != null && wtime.getEndTime().before(wtime.getStartTime())) {
                warninTipMessage = "同时段的终止时间不能比起始时间早，请重新设置";
                break;
            }
        }
        return warninTipMessage;
    }

    /**
     * The bean was already changed in place, so only a redraw is needed.
     */
    @Override
    public void changed(DeviceOpTimeBean deviceOpTimeBean) {
        deviceOpTimesAdapter.refresh();
    }

    /**
     * Only replies whose admin code matches OP_ACCT_DEVICE_OP_TIMES_SET are forwarded; all others
     * are ignored. The work is handed to the handler rather than done here.
     */
    @Override
    public void handleAdmin(BaseAcctAdmin admin) {
        if (OpDeviceEnum.OP_ACCT_DEVICE_OP_TIMES_SET.name().equals(admin.getAdminCode())) {
            Message msg = new Message();
            msg.what = UserDeviceOpTimesSetActivity.RECV_ACCT_DEVICE_OP_TIMES_SET;
            msg.obj = admin;
            handler.sendMessage(msg);
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The loading dialog is hidden for every message, before the switch.
            DialogView.loadingHide();
            switch (msg.what) {
                case UserDeviceOpTimesSetActivity.RECV_ACCT_DEVICE_OP_TIMES_SET:
                    BaseAcctAdmin admin = (BaseAcctAdmin) msg.obj;
                    if (admin.isResult()) {
                        getToastor().showSingletonLongToast("用户设备操作时间段设置成功");
                    } else {
                        getToastor().showSingletonLongToast("用户设备操作时间段设置失败");
                    }
                    break;
            }
        }
    };

    /**
     * Rows are labelled 1-based, e.g. position 0 shows "时间段1：". Each row shows the window as
     * start--end using Time.toString, or "--" when either bound is null.
     */
    private class DeviceOpTimesAdapter extends CommonAdapter<DeviceOpTimeBean> {

        public DeviceOpTimesAdapter(Context context, List<DeviceOpTimeBean> mDatas, int itemLayoutId) {
            super(context, mDatas, itemLayoutId);
        }

        @Override
        public void convert(CommonViewHolder viewHolder, DeviceOpTimeBean item, int position) {
            viewHolder.setText(R.id.time_name_text, "时间段" + (position + 1) + "：");
            if (item.getStartTime() != null && item.getEndTime() != null) {
                viewHolder.setText(R.id.time_value_text, item.getStartTime().toString() + "--" + item.getEndTime().toString());
            } else {
                viewHolder.setText(R.id.time_value_text, "--");
            }
        }
    }
}

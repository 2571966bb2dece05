/*
 * Edits one fingerprint lock device, passed in as a serialized DeviceObj, and shows its lock
 * password, scrambler length and the list of enrolled fingerprints, which loadDeviceFingerprint
 * fetches over an HTTP POST. Each user action builds a BaseDeviceEdit command, sends it through
 * MinaHelper.sendHomeCmd and shows a loading dialog without waiting for a reply. Replies arrive
 * later through deviceEditReceived, registered with MessageHelper in onCreate and removed in
 * onDestroy. That method filters them by device id and operation name and posts them to the
 * handler, which hides the loading dialog, shows a toast and then either reloads the data or
 * switches the entry-mode icon. Whether entry mode is on is kept only in the selected flag of the
 * add icon, and finish always sends a command that returns the device to normal mode.
 */
package com.privovel.wsn.smarthome.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.duowan.mobile.netroid.listener.CustomListener;
import com.duowan.mobile.netroid.request.request.CustomStringRequest;
import com.privovel.app.R;
import com.privovel.app.util.AccountUtil;
import com.privovel.app.util.SignKeyHelp;
import com.privovel.app.view.dialog.DialogView;
import com.privovel.wsn.smarthome.adapter.CommonAdapter;
import com.privovel.wsn.smarthome.adapter.CommonViewHolder;
import com.privovel.wsn.smarthome.app.OpDeviceEnum;
import com.privovel.wsn.smarthome.app.SmartHomeApp;
import com.privovel.wsn.smarthome.bean.DeviceFingerprintObj;
import com.privovel.wsn.smarthome.bean.FingerprintItem;
import com.privovel.wsn.smarthome.dialog.CustomSingleSelectionDialog;
import com.privovel.wsn.smarthome.dialog.ModifyItemNoteDialog;
import com.privovel.wsn.smarthome.dialog.NumberPickerDialog;
import com.privovel.wsn.smarthome.dialog.PromptMessageDialog;
import com.privovel.wsn.smarthome.helper.MinaHelper;
import com.privovel.wsn.smarthome.listener.IBaseDeviceEditListener;
import com.privovel.wsn.smarthome.listener.MessageHelper;
import com.privovel.wsn.smarthome.net.http.SmartHomeConstant;
import com.privovel.wsn.smarthome.obj.BaseDeviceEdit;
import com.privovel.wsn.smarthome.obj.DeviceObj;
import com.privovel.wsn.smarthome.obj.FingerprintOpBean;
import com.privovel.wsn.smarthome.util.MobileUtil;
import com.privovel.wsn.smarthome.util.StringUtils;
import com.velribex.customView.CustomMoreDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 指纹密码锁设置
 */
public class DeviceFingerprintLockSetActivity extends HttpBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, CustomMoreDialog.MoreDialogItemOnClick, IBaseDeviceEditListener {
    /**
     * The same string is given to the load listener and set as the tag of the load request, so
     * every fingerprint load in the queue carries this tag.
     */
    private static final String REQUESTS_LOAD_DEVICE_FINGERPRINT_TAG = "requestsLoadDeviceFingerprint";

    /**
     * Intent extra key under which onCreate expects a Serializable DeviceObj; if the extra is
     * missing, the activity finishes at once.
     */
    private static final String KEY_DEVICE_OBJ = "deviceObj";

    /**
     * The only msg.what value that the handler acts on; deviceEditReceived posts every accepted
     * reply with it.
     */
    public static final int BASEDEVIC_EEDIT = 1000;

    /**
     * Stays null when onCreate finishes early for lack of the extra, which is why finish and
     * deviceEditReceived test it before use.
     */
    private DeviceObj deviceObj;

    /**
     * Besides opening their dialogs, both buttons serve as labels: a successful load rewrites
     * their text with the current password and scrambler length.
     */
    private Button btDevicePwd;
    private Button btScramblerLen;
    /**
     * Its selected flag is the only record of whether the device is in fingerprint entry mode;
     * refreshFingerprintEntryOpStatus sets it and addFingerprintOnclickHandle reads it.
     */
    private ImageView ivFingerprintEntryOp;

    private FingerprintAdapter fingerprintAdapter;
    private ListView fingerprintList;
    /**
     * Built on the first menu tap and reused afterwards, so the anchor view given at that first
     * tap stays in use.
     */
    private CustomMoreDialog moreDialog;
    /**
     * Used by loadDeviceFingerprint; the command builders fetch their own local helper from
     * SmartHomeApp each time they run.
     */
    MinaHelper HELPER = SmartHomeApp.getIntanceHelper();

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // Replies that arrive after finishing has begun are dropped, including the reply to
            // the normal-mode command that finish itself sends.
            if (!isFinishing()) {
                switch (msg.what) {
                    case BASEDEVIC_EEDIT:
                        // Hidden for every reply, success or failure, because each command that
                        // leads here opened the dialog when it was sent.
                        DialogView.loadingHide();
                        BaseDeviceEdit baseDeviceEdit = (BaseDeviceEdit) msg.obj;
                        String editDevice = baseDeviceEdit.getEditDevice();
                        // For a successful reply the branch depends on the operation and
                        // returnType. For ADD, 0 means the device entered entry mode and 1 means
                        // an entry finished, so the list reloads and the icon resets. NORMAL and
                        // REMARK act on any returnType. The other operations act only on 1, and
                        // any other value does nothing beyond hiding the loading dialog.
                        if (baseDeviceEdit.isResult()) {
                            int returnType = baseDeviceEdit.getReturnType();
                            if (returnType == 1 && editDevice.equals(OpDeviceEnum.OP_DEVICE_FINGERPRINT_PWD_SET.name())) {
                                loadDeviceFingerprint();
                                getToastor().showSingletonLongToast(baseDeviceEdit.getMessage());
                            } else if (returnType == 1 && editDevice.equals(OpDeviceEnum.OP_DEVICE_FINGERPRINT_SCRAMBLING_LENGTH_SET.name())) {
                                loadDeviceFingerprint();
                                getToastor().showSingletonLongToast(baseDeviceEdit.getMessage());
                            } else if (returnType == 0 && editDevice.equals(OpDeviceEnum.OP_DEVICE_FINGERPRINT_ADD.name())) {
                                // The icon is switched only when the device confirms, not when the
                                // ADD command is sent.
                                refreshFingerprintEntryOpStatus(true);
                                getToastor().showSingletonToast("已进入指纹录入模式");
                            } else if (returnType == 1 && editDevice.equals(OpDeviceEnum.OP_DEVICE_FINGERPRINT_ADD.name())) {
                                loadDeviceFingerprint();
                                getToastor().showSingletonLongToast(baseDeviceEdit.getMessage());
                                refreshFingerprintEntryOpStatus(false);
                            } else if (editDevice.equals(OpDeviceEnum.OP_DEVICE_FINGERPRINT_NORMAL.name())) {
                                refreshFingerprintEntryOpStatus(false);
                                getToastor().showSingletonToast("指纹录入结束");
                            } else if (editDevice.equals(OpDeviceEnum.OP_DEVICE_FINGERPRINT_REMARK.name())) {
                                loadDeviceFingerprint();
                                getToastor().showSingletonLongToast(baseDeviceEdit.getMessage());
                            } else if (returnType == 1 && editDevice.equals(OpDeviceEnum.OP_DEVICE_FINGERPRINT_DELETE.name())) {
                                loadDeviceFingerprint();
                                getToastor().showSingletonLongToast(baseDeviceEdit.getMessage());
                            } else if (returnType == 1 && editDevice.equals(OpDeviceEnum.OP_DEVICE_FINGERPRINT_RESTORE_FACTORY.name())) {
                                loadDeviceFingerprint();
                                getToastor().showSingletonLongToast(baseDeviceEdit.getMessage());
                            } else if (returnType == 1 && editDevice.equals(OpDeviceEnum.OP_DEVICE_FINGERPRINT_SLIDE_NOT_OPEN.name())) {
                                // A SLIDE_NOT_OPEN reply leaves entry mode but does not reload the
                                // list.
                                refreshFingerprintEntryOpStatus(false);
                                getToastor().showSingletonLongToast(baseDeviceEdit.getMessage());
                            }
                        } else {
                            // A failed reply shows the server's message, or a generic failure text
                            // when that message is null.
                            getToastor()
                                    .showSingletonLongToast(
                                            baseDeviceEdit.getMessage() != null ? baseDeviceEdit
                                                    .getMessage() : "指纹操作处理失败");
                        }
                        break;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_fingerprint_lock_set);
        // The extra is read as a Serializable and cast to DeviceObj only after the null check.
        Serializable object = getIntent().getSerializableExtra(KEY_DEVICE_OBJ);
        if (object == null) {
            // Finishing here leaves deviceObj null, so the finish override skips sending the
            // normal-mode command.
            this.finish();
        } else {
            deviceObj = (DeviceObj) object;
            initView();
            // 接收回调
            MessageHelper.addBaseDEListener(this);
        }
    }

    private void initView() {
        TextView tv_Title = (TextView) this.findViewById(R.id.title_set);
        // The title embeds the device name between the 【】 brackets.
        tv_Title.setText("【" + deviceObj.getDeviceName() + "】指纹密码编辑");

        btDevicePwd = (Button) this.findViewById(R.id.bt_fingerprint_password);
        btScramblerLen = (Button) this.findViewById(R.id.bt_fingerprint_scrambling_length);
        ivFingerprintEntryOp = (ImageView) this.findViewById(R.id.iv_addd_fingerprint);
        // The screen starts outside entry mode with the add icon shown; only a device reply
        // switches it on.
        refreshFingerprintEntryOpStatus(false);

        fingerprintList = (ListView) this.findViewById(R.id.fingerprint_list);
        // The empty view stays visible until a load supplies items, and again whenever a load
        // returns an empty list.
        fingerprintList.setEmptyView(this.findViewById(R.id.empty_view));
        // The adapter starts with no data list; loadDeviceFingerprint supplies it through
        // setDatas.
        fingerprintAdapter = new FingerprintAdapter(this, null, R.layout.fingerprint_device_item);
        fingerprintList.setAdapter(fingerprintAdapter);
        fingerprintList.setOnItemClickListener(this);

        Button menuView = (Button) this.findViewById(R.id.title_right);
        // The background is removed and the icon is drawn as a right compound drawable instead.
        // setBounds is needed because setCompoundDrawables draws using the drawable's own bounds,
        // and without them the icon would have zero size.
        menuView.setBackgroundDrawable(null);
        Drawable drawable = getResources().getDrawable(R.drawable.camera_head_right_more_bg);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        menuView.setCompoundDrawables(null, null, drawable, null);
        menuView.setVisibility(View.VISIBLE);
        menuView.setOnClickListener(this);

        this.findViewById(R.id.title_back).setOnClickListener(this);

        // 指纹密码设置
        btDevicePwd.setOnClickListener(this);
        // 锁扰码长度设置
        btScramblerLen.setOnClickListener(this);
        // 添加指纹
        ivFingerprintEntryOp.setOnClickListener(this);
    }

    /**
     * 刷新录入状态显示
     */
    private void refreshFingerprintEntryOpStatus(boolean status) {
        // true shows the entry-status image and marks the icon selected; false restores the add
        // image and clears the selection.
        ivFingerprintEntryOp.setImageResource(status ? R.drawable.fingerprint_entry_status : R.drawable.smarthome_add);
        ivFingerprintEntryOp.setSelected(status);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reloading in onStart, rather than only in onCreate, refreshes the data each time the
        // screen becomes visible again, for example after returning from another app.
        loadDeviceFingerprint();
    }

    /**
     * 指纹密码锁设置功能处理
     */
    private void deviceFingerprintPwdOnclickHandle() {
        // The dialog subclass receives the entered text in setItemRemark; validation failures only
        // show a toast and send nothing.
        ModifyItemNoteDialog editNameDialog = new ModifyItemNoteDialog(this) {
            @Override
            protected void setItemRemark(String remark) {
                // Checks run in order: not empty, at least 3 characters, at most 7, and a parsed
                // value above 0. For example, "000" passes the length checks but Integer.valueOf
                // gives 0 and it is rejected. "0012" parses to 12 and is accepted, and the
                // original string, leading zeros included, is what gets sent.
                if (!StringUtils.isEmpty(remark)) {
                    if (remark.length() < 3) {
                        getToastor().showSingletonLongToast("密码长度至少为3位");
                    } else if (remark.length() > 7) {
                        getToastor().showSingletonLongToast("密码长度最多为7位");
                    } else if (Integer.valueOf(remark) <= 0) {
                        getToastor().showSingletonLongToast("密码不能全为0");
                    } else {
                        // Each command carries the device id together with the user, home creator
                        // and home id from the helper, plus this phone's system device info; every
                        // builder in this class fills the same fields.
                        MinaHelper HELPER = SmartHomeApp.getIntanceHelper();
                        BaseDeviceEdit edit = new BaseDeviceEdit();
                        edit.setEditDevice(OpDeviceEnum.OP_DEVICE_FINGERPRINT_PWD_SET.name());
                        FingerprintOpBean fingerprintOpBean = new FingerprintOpBean();
                        fingerprintOpBean.setFingerprintPwd(remark);
                        edit.setFingerprintOpBean(fingerprintOpBean);
                        edit.setDeviceId(deviceObj.getDeviceId());
                        edit.setUsername(HELPER.getUsername());
                        edit.setHomeCreator(HELPER.getCreator());
                        edit.setHomeId(HELPER.getHomeId());
                        edit.setSysDevice(MobileUtil.getSysDeviceInfo(DeviceFingerprintLockSetActivity.this));
                        HELPER.sendHomeCmd(edit);
                        // Opened after sending and closed by the handler when any reply for this
                        // device and operation arrives.
                        DialogView.loadingShow(DeviceFingerprintLockSetActivity.this, "数据提交中,请稍等...");
                    }
                } else {
                    getToastor().showSingletonLongToast("保存失败，请填写具体的6位密码锁");
                }
            }
        };
        editNameDialog.show();
        editNameDialog.setTitle("密码锁设置");
        // The number class, together with the 7-character limit below, matches the length check
        // in setItemRemark.
        editNameDialog.setInputType(InputType.TYPE_CLASS_NUMBER);
        editNameDialog.setContentLength(7);
        editNameDialog.setContentHint("输入新的锁密码");
    }

    /**
     * 锁扰码长度设置处理
     */
    private void deviceFingerprintLengthOnclickHandle() {
        NumberPickerDialog np = new NumberPickerDialog(this, new NumberPickerDialog.NumberPickerListener() {
            @Override
            public void changed(int value) {
                // Each value the picker reports through changed() is sent at once as the new
                // scrambler length, with no further confirmation.
                MinaHelper HELPER = SmartHomeApp.getIntanceHelper();
                BaseDeviceEdit edit = new BaseDeviceEdit();
                edit.setEditDevice(OpDeviceEnum.OP_DEVICE_FINGERPRINT_SCRAMBLING_LENGTH_SET.name());
                FingerprintOpBean fingerprintOpBean = new FingerprintOpBean();
                fingerprintOpBean.setScramblerLength(value);
                edit.setFingerprintOpBean(fingerprintOpBean);
                edit.setDeviceId(deviceObj.getDeviceId());
                edit.setUsername(HELPER.getUsername());
                edit.setHomeCreator(HELPER.getCreator());
                edit.setHomeId(HELPER.getHomeId());
                edit.setSysDevice(MobileUtil.getSysDeviceInfo(DeviceFingerprintLockSetActivity.this));
                HELPER.sendHomeCmd(edit);
                DialogView.loadingShow(DeviceFingerprintLockSetActivity.this, "数据提交中,请稍等...");
            }
        }, 0, 9, 5);
        np.show();
        // Once the dialog is shown, its window width is stretched to the display width.
        WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
        WindowManager.LayoutParams p = np.getWindow().getAttributes(); // 获取对话框当前的参数值
        p.width = d.getWidth(); // 宽度设置为屏幕,默认为内容
        np.getWindow().setAttributes(p); // 设置生效
    }

    /**
     * 添加指纹处理
     */
    private void addFingerprintOnclickHandle() {
        // When the icon is selected, the device is in entry mode and a tap sends NORMAL to end it.
        // Otherwise the user confirms first and then ADD is sent. In both cases the icon itself
        // changes only when the reply reaches the handler.
        if (ivFingerprintEntryOp.isSelected()) {
            // 恢复正常模式
            MinaHelper HELPER = SmartHomeApp.getIntanceHelper();
            BaseDeviceEdit edit = new BaseDeviceEdit();
            edit.setEditDevice(OpDeviceEnum.OP_DEVICE_FINGERPRINT_NORMAL.name());
            edit.setDeviceId(deviceObj.getDeviceId());
            edit.setUsername(HELPER.getUsername());
            edit.setHomeCreator(HELPER.getCreator());
            edit.setHomeId(HELPER.getHomeId());
            edit.setSysDevice(MobileUtil.getSysDeviceInfo(DeviceFingerprintLockSetActivity.this));
            HELPER.sendHomeCmd(edit);
            DialogView.loadingShow(DeviceFingerprintLockSetActivity.this, "指纹恢复正常模式指令提交中...");
        } else {
            // "取消" sits on the positive button with no listener, so it only dismisses, while "开始"
            // on the negative button sends the ADD command.
            new PromptMessageDialog.Builder(this).setTitle("添加指纹").setMessage("添加指纹时要把手指放在录入指纹区，录入成功后app将提示录入成功并刷新界面,是否开始录入？").setPositiveButton("取消", null)
                    .setNegativeButton("开始", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            MinaHelper HELPER = SmartHomeApp.getIntanceHelper();
                            BaseDeviceEdit edit = new BaseDeviceEdit();
                            edit.setEditDevice(OpDeviceEnum.OP_DEVICE_FINGERPRINT_ADD.name());
                            edit.setDeviceId(deviceObj.getDeviceId());
                            edit.setUsername(HELPER.getUsername());
                            edit.setHomeCreator(HELPER.getCreator());
                            edit.setHomeId(HELPER.getHomeId());
                            edit.setSysDevice(MobileUtil.getSysDeviceInfo(DeviceFingerprintLockSetActivity.this));
                            HELPER.sendHomeCmd(edit);
                            DialogView.loadingShow(DeviceFingerprintLockSetActivity.this, "数据提交中,请稍等...");
                        }
                    }).create().show();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Null items are ignored, so a tap on a position with no data opens no dialog.
        final FingerprintItem item = fingerprintAdapter.getItem(position);
        if (item != null) {
            final String remark = item.getRemark();
            List<String> datas = new ArrayList<String>();
            datas.add("指纹备注重命名");
            datas.add("删除指纹");
            // The dialog title shows the fingerprint's current remark, and the two options are
            // rename and delete.
            CustomSingleSelectionDialog<String> dialog = new CustomSingleSelectionDialog<String>(DeviceFingerprintLockSetActivity.this, datas, "【" + remark + "】设置", R.layout.item_uuid_list,
                    new CustomSingleSelectionDialog.SelectItemOnclick<String>() {
                        @Override
                        public void onItemOnclick(int positon, String deviceOperate) {
                            // positon is the index within datas, so reordering the two entries
                            // above also requires swapping these branches.
                            if (positon == 0) {
                                // 指纹重命名操作
                                renameFingerprintRemark(item);
                            } else if (positon == 1) {
                                // 删除指纹操作
                                MinaHelper HELPER = SmartHomeApp.getIntanceHelper();
                                BaseDeviceEdit edit = new BaseDeviceEdit();
                                edit.setEditDevice(OpDeviceEnum.OP_DEVICE_FINGERPRINT_DELETE.name());
                                edit.setDeviceId(deviceObj.getDeviceId());
                                edit.setUsername(HELPER.getUsername());
                                edit.setHomeCreator(HELPER.getCreator());
                                edit.setHomeId(HELPER.getHomeId());
                                FingerprintOpBean fingerprintOpBean = new FingerprintOpBean();
                                // The fingerprint to delete is identified only by its entryId; the
                                // list reloads once the device replies with returnType 1.
                                fingerprintOpBean.setEntryId(item.getEntryId());
                                edit.setFingerprintOpBean(fingerprintOpBean);
                                edit.setSysDevice(MobileUtil.getSysDeviceInfo(DeviceFingerprintLockSetActivity.this));
                                HELPER.sendHomeCmd(edit);
                                DialogView.loadingShow(DeviceFingerprintLockSetActivity.this, "数据提交中,请稍等...");
                            }
                        }

                        @Override
                        public void convertListItem(CommonViewHolder viewHolder, String item, int position) {
                            // Each option row shows its text in the uuid_text view of
                            // item_uuid_list.
                            viewHolder.setText(R.id.uuid_text, item);
                        }
                    });
            dialog.show();
        }
    }

    /**
     * 指纹备注重命名
     */
    protected void renameFingerprintRemark(final FingerprintItem item) {
        ModifyItemNoteDialog editNameDialog = new ModifyItemNoteDialog(DeviceFingerprintLockSetActivity.this) {
            @Override
            protected void setItemRemark(String remark) {
                // Null, empty and whitespace-only text is rejected. "  " trims to empty and fails,
                // while " a " passes and is sent as typed, untrimmed.
                if (StringUtils.isEmpty(remark) || StringUtils.isEmpty(remark.trim())) {
                    getToastor().showSingletonLongToast("备注不能为空");
                } else {
                    MinaHelper HELPER = SmartHomeApp.getIntanceHelper();
                    BaseDeviceEdit edit = new BaseDeviceEdit();
                    edit.setEditDevice(OpDeviceEnum.OP_DEVICE_FINGERPRINT_REMARK.name());
                    edit.setDeviceId(deviceObj.getDeviceId());
                    edit.setUsername(HELPER.getUsername());
                    edit.setHomeCreator(HELPER.getCreator());
                    edit.setHomeId(HELPER.getHomeId());
                    FingerprintOpBean fingerprintOpBean = new FingerprintOpBean();
                    fingerprintOpBean.setRemark(remark);
                    // The remark and entryId travel together in the op bean, so the device knows
                    // which entry to rename.
                    fingerprintOpBean.setEntryId(item.getEntryId());
                    edit.setFingerprintOpBean(fingerprintOpBean);
                    edit.setSysDevice(MobileUtil.getSysDeviceInfo(DeviceFingerprintLockSetActivity.this));
                    HELPER.sendHomeCmd(edit);
                    DialogView.loadingShow(DeviceFingerprintLockSetActivity.this, "数据提交中,请稍等...");
                }
            }
        };
        editNameDialog.show();
        editNameDialog.setTitle("指纹备注设置");
        // The field is prefilled with the current remark so the user can edit it rather than
        // retype it.
        editNameDialog.setContent(item.getRemark());
    }

    /**
     * 右上角菜单处理
     */
    private void menuOnclickHandle(View view) {
        if (moreDialog == null) {
            // The order of the two menu strings defines the index values that
            // onClick(CustomMoreDialog, ...) switches on.
            moreDialog = new CustomMoreDialog(this, view, CustomMoreDialog.MODE_DEFAULT, new String[] {"刷新界面", "指纹清除"}, this, true);
        }
        moreDialog.show();
    }

    @Override
    public void onClick(CustomMoreDialog dialog, View v, int index, String itemStr) {
        // 0 reloads the data and 1 asks for confirmation before the factory reset; the menu is
        // cancelled first in both cases so it does not stay open over the next dialog.
        switch (index) {
            case 0:
                moreDialog.cancel();
                loadDeviceFingerprint();
                break;
            case 1:
                moreDialog.cancel();
                deviceFingerprintRestoreHandle();
                break;
        }
    }

    /**
     * 加载设备指纹列表等信息
     */
    private void loadDeviceFingerprint() {
        // The query string is a signature built from the current user's SH sign key, and username,
        // homeId and deviceId are sent as POST parameters.
        String url = SmartHomeConstant.getDeviceFingerprintsUrl() + "?" + SignKeyHelp.createSign(null, AccountUtil.getUser().getSignKeySH());
        Map<String, String> params = new HashMap<String, String>();
        params.put("username", HELPER.getUsername());
        params.put("homeId", String.valueOf(HELPER.getHomeId()));
        params.put("deviceId", String.valueOf(deviceObj.getDeviceId()));
        // 1 为 POST 请求
        CustomStringRequest request = new CustomStringRequest(1, url, params,
                new CustomListener<String>(this, requestQueue, REQUESTS_LOAD_DEVICE_FINGERPRINT_TAG, true) {
                    @Override
                    public void onSuccess(String response) {
                        // The whole response is parsed into DeviceFingerprintObj; a null result
                        // gets its own toast and leaves the screen as it was.
                        DeviceFingerprintObj resultbean = JSON.parseObject(response, DeviceFingerprintObj.class);
                        if (resultbean == null) {
                            getToastor().showSingletonLongToast("数据为空");
                        } else {
                            if (resultbean.getResult()) {
                                btDevicePwd.setText("指纹锁密码：" + resultbean.getPwd());
                                btScramblerLen.setText("锁扰码长度：" + resultbean.getScramblerLength());
                                // The adapter's data is replaced by the returned list, and
                                // refresh() then redraws the rows; the empty view takes over if
                                // the list is empty.
                                fingerprintAdapter.setDatas(resultbean.getFingerprintItems());
                                fingerprintAdapter.refresh();
                            } else {
                                // The error text falls back step by step: cause, then note, then a
                                // generic message when both are empty.
                                String errorMessage = resultbean.getCause();
                                if (StringUtils.isEmpty(errorMessage)) {
                                    errorMessage = resultbean.getNote();
                                }
                                if (StringUtils.isEmpty(errorMessage)) {
                                    errorMessage = "请求数据处理失败";
                                }
                                getToastor().showSingletonLongToast(errorMessage);
                            }
                        }
                    }
                });
        // The request is tagged with the same string that was passed to its listener, then queued.
        request.setTag(REQUESTS_LOAD_DEVICE_FINGERPRINT_TAG);
        requestQueue.add(request);
    }

    /**
     * 指纹复位出厂处理
     */
    private void deviceFingerprintRestoreHandle() {
        // Like the add prompt, "取消" is the listener-less positive button and "确定" on the negative
        // button sends RESTORE_FACTORY.
        new PromptMessageDialog.Builder(this).setTitle("指纹复位出厂").setMessage("指纹复位出厂后，该设备的所有指纹都将无效并清除，是否继续？").setPositiveButton("取消", null)
                .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MinaHelper HELPER = SmartHomeApp.getIntanceHelper();
                        BaseDeviceEdit edit = new BaseDeviceEdit();
                        edit.setEditDevice(OpDeviceEnum.OP_DEVICE_FINGERPRINT_RESTORE_FACTORY.name());
                        edit.setDeviceId(deviceObj.getDeviceId());
                        edit.setUsername(HELPER.getUsername());
                        edit.setHomeCreator(HELPER.getCreator());
                        edit.setHomeId(HELPER.getHomeId());
                        edit.setSysDevice(MobileUtil.getSysDeviceInfo(DeviceFingerprintLockSetActivity.this));
                        // On a returnType 1 reply, the handler reloads the list, which the device
                        // is expected to have cleared.
                        HELPER.sendHomeCmd(edit);
                        DialogView.loadingShow(DeviceFingerprintLockSetActivity.this, "数据提交中,请稍等...");
                    }
                }).create().show();
    }

    @Override
    public void onClick(View v) {
        // Every clickable view registered in initView is routed here by id; the title back button
        // just calls finish.
        switch (v.getId()) {
            case R.id.title_back:
                this.finish();
                break;
            case R.id.bt_fingerprint_password:
                // 指纹密码锁设置
                deviceFingerprintPwdOnclickHandle();
                break;
            case R.id.bt_fingerprint_scrambling_length:
                // 锁扰码长度设置
                deviceFingerprintLengthOnclickHandle();
                break;
            case R.id.iv_addd_fingerprint:
                // 添加指纹处理
                addFingerprintOnclickHandle();
                break;
            case R.id.title_right:
                menuOnclickHandle(v);
                break;
            default:
                break;
        }
    }

    @Override
    public void finish() {
        // super.finish runs first and the command is sent after it. Any path that calls finish on
        // a loaded device sends NORMAL, even when entry mode was never entered, and no loading
        // dialog is shown for it.
        super.finish();
        // 未传入设备时无需恢复正常模式
        if (deviceObj == null) {
            return;
        }
        // The listener stays registered until onDestroy, so a reply to this command can still
        // arrive, but the handler ignores it because isFinishing is already true.
        MinaHelper HELPER = SmartHomeApp.getIntanceHelper();
        BaseDeviceEdit edit = new BaseDeviceEdit();
        edit.setEditDevice(OpDeviceEnum.OP_DEVICE_FINGERPRINT_NORMAL.name());
        edit.setDeviceId(deviceObj.getDeviceId());
        edit.setUsername(HELPER.getUsername());
        edit.setHomeCreator(HELPER.getCreator());
        edit.setHomeId(HELPER.getHomeId());
        edit.setSysDevice(MobileUtil.getSysDeviceInfo(DeviceFingerprintLockSetActivity.this));
        HELPER.sendHomeCmd(edit);
    }

    @Override
    protected void onDestroy() {
        // Removing the listener before super.onDestroy means no device replies reach this activity
        // once it is destroyed.
        MessageHelper.removeBaseDEListener(this);
        super.onDestroy();
    }

    @Override
    public void deviceEditReceived(BaseDeviceEdit baseDeviceEdit) {
        // Replies are ignored when the edit is null or when no device was loaded, which happens if
        // onCreate finished early.
        if (baseDeviceEdit == null) {
            return;
        }
        if (deviceObj == null) {
            return;
        }

        // Replies for other devices are skipped by comparing device ids, so only this screen's
        // lock is handled.
        if (baseDeviceEdit.getDeviceId() == deviceObj.getDeviceId()) {
            String opDeviceName = baseDeviceEdit.getEditDevice();
            // Only these eight fingerprint operations are forwarded; a new operation has to be
            // added both here and in the handler's branches before it has any effect.
            if (opDeviceName.equals(OpDeviceEnum.OP_DEVICE_FINGERPRINT_PWD_SET.name()) || opDeviceName.equals(OpDeviceEnum.OP_DEVICE_FINGERPRINT_SCRAMBLING_LENGTH_SET.name())
                    || opDeviceName.equals(OpDeviceEnum.OP_DEVICE_FINGERPRINT_ADD.name()) || opDeviceName.equals(OpDeviceEnum.OP_DEVICE_FINGERPRINT_DELETE.name())
                    || opDeviceName.equals(OpDeviceEnum.OP_DEVICE_FINGERPRINT_RESTORE_FACTORY.name())
                    || opDeviceName.equals(OpDeviceEnum.OP_DEVICE_FINGERPRINT_REMARK.name())
                    || opDeviceName.equals(OpDeviceEnum.OP_DEVICE_FINGERPRINT_NORMAL.name())
                    || opDeviceName.equals(OpDeviceEnum.OP_DEVICE_FINGERPRINT_SLIDE_NOT_OPEN.name())) {
                // Views are never updated here: the reply is wrapped in a Message and handled by
                // the handler.
                Message msg = new Message();
                msg.obj = baseDeviceEdit;
                msg.what = BASEDEVIC_EEDIT;
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * Binds each fingerprint row of the list; the rows come from the data that
     * loadDeviceFingerprint sets.
     */
    private class FingerprintAdapter extends CommonAdapter<FingerprintItem> {

        public FingerprintAdapter(Context context, List<FingerprintItem> datas, int itemLayoutId) {
            super(context, datas, itemLayoutId);
        }

        @Override
        public void convert(CommonViewHolder viewHolder, FingerprintItem item, int position) {
            // Only the remark is shown, so two entries with the same remark look identical in the
            // list.
            viewHolder.setText(R.id.tv_device_name, item.getRemark());
        }
    }
}

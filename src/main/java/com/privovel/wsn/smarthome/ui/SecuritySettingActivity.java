/*
 * Security settings screen that opens sub-screens for the standalone numeric password lock, door
 * alarm, door auto-close delay and scene backup, and lets a non-creator user leave the current
 * home. The two door rows are shown or hidden from the user's role and stored admin privilege
 * string. Whether the password lock is on depends on a 4-digit password read from locally stored
 * JSON account info, and only when that info belongs to the current account number. Leaving the
 * home sends a command after a confirmation dialog; the result comes back through the
 * IHomeListener callback and is posted to the handler, which on success clears the stored homes
 * and restarts the main activity. The listener is added in onCreate and removed in onDestroy, so
 * results only reach this screen while it exists.
 */
package com.privovel.wsn.smarthome.ui;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.privovel.app.PrivovelApp;
import com.privovel.app.R;
import com.privovel.app.activity.TableMainActivity;
import com.privovel.app.activity.javascriptinterface.LocalStorageDBHelp;
import com.privovel.app.util.AccountUtil;
import com.privovel.app.view.dialog.DialogView;
import com.privovel.wsn.smarthome.app.OpDeviceEnum;
import com.privovel.wsn.smarthome.app.SmartHomeApp;
import com.privovel.wsn.smarthome.bean.UserAccountInfoBean;
import com.privovel.wsn.smarthome.dialog.PromptMessageDialog;
import com.privovel.wsn.smarthome.enums.RoleLevelEnum;
import com.privovel.wsn.smarthome.enums.UserRoleOpEnum;
import com.privovel.wsn.smarthome.helper.HomeManageHelper;
import com.privovel.wsn.smarthome.helper.MinaHelper;
import com.privovel.wsn.smarthome.helper.UserPowerHelper;
import com.privovel.wsn.smarthome.listener.IHomeListener;
import com.privovel.wsn.smarthome.listener.MessageHelper;
import com.privovel.wsn.smarthome.obj.HomeManage;
import com.privovel.wsn.smarthome.obj.UserPurviewBean;
import com.privovel.wsn.smarthome.util.StringUtils;

/**
 * 安全设置
 *
 */
public class SecuritySettingActivity extends BaseActivity implements View.OnClickListener, IHomeListener {
    private Button setPassword;
    /**
     * Message code that handleHomeManage sets and handleMessage matches.
     */
    public static final int HANDLE_HOME_MANAGE = 5000;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The loading indicator is hidden for every message, before the code is checked.
            DialogView.loadingHide();
            switch (msg.what) {
                case HANDLE_HOME_MANAGE: {
                    HomeManage homeManage = (HomeManage) msg.obj;
                    if (homeManage.isResult()) {
                        // A successful result is acted on only for the exit-home operation; other
                        // successful edit codes are ignored without feedback.
                        if (OpDeviceEnum.OP_USER_EXIT_HOME.name().equals(homeManage.getEditHomeCode())) {
                            // 退出家居成功
                            getToastor().showSingletonLongToast("智能家居退出成功，应用程序正重启中,请稍等");
                            // Clearing the stored homes and flagging joinCompanyState as "refresh"
                            // must happen before the main activity starts, so it starts with no
                            // home selected.
                            PrivovelApp.getInstance().saveStringToSetting("Homes", "");
                            LocalStorageDBHelp.getInstance().setItem("joinCompanyState", "refresh");
                            Intent intent = new Intent(SecuritySettingActivity.this, TableMainActivity.class);
                            startActivity(intent);
                            // Finishing keeps this screen off the back stack once the user has
                            // left the home.
                            finish();
                        }
                    } else {
                        // On failure the message carried in the result is shown as-is.
                        getToastor().showSingletonLongToast(homeManage.getMessage());
                    }
                    break;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_security_setting);
        ((TextView)findViewById(R.id.title_set)).setText("安全与隐私");
        setPassword = (Button)findViewById(R.id.set_password);
        setPassword.setOnClickListener(this);
        findViewById(R.id.set_door_alarm).setOnClickListener(this);
        findViewById(R.id.title_back).setOnClickListener(this);
        findViewById(R.id.set_door_delay_time).setOnClickListener(this);
        findViewById(R.id.rc_template_backup_manage).setOnClickListener(this);
        findViewById(R.id.bt_user_exit_home).setOnClickListener(this);
        // Visibility is decided once here, so a role change while the screen is open shows only
        // after it is recreated.
        onPrivilegeCheck();
        // Paired with the removal in onDestroy.
        MessageHelper.addHomeManageListener(this);
    }

    /**
     *
     * 权限控制
     *
     */
    private void onPrivilegeCheck() {
        // Creators see both door rows; roles needing verification get each row from its own
        // privilege flag; any other role, or a missing purview bean, hides both.
        int oneselfRole = UserPowerHelper.getOneselfRole();
        if (oneselfRole == RoleLevelEnum.ROLE_CREATOR.getRoleLevel()) {
            findViewById(R.id.set_door_alarm_ly).setVisibility(View.VISIBLE);
            findViewById(R.id.set_door_delay_ly).setVisibility(View.VISIBLE);
        } else {
            if (UserPowerHelper.isNeedRoleVerify(oneselfRole)) {
                UserPurviewBean userPurviewBean = SmartHomeApp.getIntanceHelper().getUserPurviewBean();
                if (userPurviewBean != null) {
                    String adminPrivilege = userPurviewBean.getAdminPrivilege();
                    boolean hasPower;
                    // 门开启报警声
                    hasPower = UserPowerHelper.hasPower(adminPrivilege, UserRoleOpEnum.DOOR_ALARM_SET);
                    findViewById(R.id.set_door_alarm_ly).setVisibility(hasPower ? View.VISIBLE : View.GONE);

                    // 门锁自动关闭时间间隔设置
                    hasPower = UserPowerHelper.hasPower(adminPrivilege, UserRoleOpEnum.DOOR_AUTO_CLOSE_SET);
                    findViewById(R.id.set_door_delay_ly).setVisibility(hasPower ? View.VISIBLE : View.GONE);
                } else {
                    findViewById(R.id.set_door_alarm_ly).setVisibility(View.GONE);
                    findViewById(R.id.set_door_delay_ly).setVisibility(View.GONE);
                }
            } else {
                findViewById(R.id.set_door_alarm_ly).setVisibility(View.GONE);
                findViewById(R.id.set_door_delay_ly).setVisibility(View.GONE);
            }
        }

    }

    /**
     * Runs on every return to the screen, so the label reflects a lock just created or removed on
     * a sub-screen.
     */
    protected void onResume() {
        super.onResume();
        String passwordNumLock = getPasswordNumLock();
        if (setPassword != null) {
            if (StringUtils.isEmpty(passwordNumLock)) {
                setPassword.setText("独立密码锁(已关闭)");
            } else {
                setPassword.setText("独立密码锁(已开启)");
            }
        }
    };
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.title_back:
            finish();
            break;
        case R.id.set_password: {
            // 判断是否设置过锁密码
            String passwordNumLock = getPasswordNumLock();
            Intent intent = new Intent();
            if (StringUtils.isEmpty(passwordNumLock)) {
                intent.setClass(this, CreatePasswordNumLockActivity.class);
                intent.putExtra("mAcct", SmartHomeApp.getIntanceHelper().getUsername());
            } else {
                intent.setClass(this, PasswordLockManageActivity.class);
                intent.putExtra("mAcct", SmartHomeApp.getIntanceHelper().getUsername());
            }
            startActivity(intent);
            break;
        }
        case R.id.set_door_alarm: {
            // 开启门锁报警
            Intent intent = new Intent();
            intent.setClass(this, DoorAlarmSettingActivity.class);
            startActivity(intent);
            break;
        }
        case R.id.set_door_delay_time: {
            // 门锁自动关闭时间设置
            Intent intent = new Intent();
            intent.setClass(this, DeviceDelayTimeListActivity.class);
            startActivity(intent);
            break;
        }
        case R.id.rc_template_backup_manage: {
            // 场景备份管理
            Intent intent = new Intent();
            intent.setClass(this, TemplateBackupManageActivity.class);
            startActivity(intent);
            break;
        }
        // Only opens the confirmation; the command itself is sent from the dialog's confirm
        // handler.
        case R.id.bt_user_exit_home:
            // 退出家居
            userExitHomeDialog();
            break;
        default:
            break;
        }
    }

    /**
     * 获取安全密码数字锁密码，只有4位密码才算有效
     */
    public String getPasswordNumLock() {
        String passwordNumLock = null;
        // The current account number is compared with the username stored in the JSON, so a
        // password saved for another account is ignored.
        String username = AccountUtil.getUser().getNumber();
        // The setting key is read exactly as spelled here.
        String samrtHomeUserAccountInfo = PrivovelApp.getInstance().getStringFromSetting("samrtHomeUserAccountInfo");
        if (!StringUtils.isEmpty(samrtHomeUserAccountInfo)) {
            UserAccountInfoBean userAccountInfoBean = JSON.parseObject(samrtHomeUserAccountInfo, UserAccountInfoBean.class);
            if (userAccountInfoBean != null && username.equals(userAccountInfoBean.getUsername())) {
                passwordNumLock = userAccountInfoBean.getSmartHomePassword();
                if (!StringUtils.isEmpty(passwordNumLock)) {
                    // Only length is checked: "1234" is returned, while "123" or "12345" give null
                    // and the lock counts as closed.
                    if (passwordNumLock.length() == 4) {
                        return passwordNumLock;
                    }
                }
            }
        }
        // Reached for no stored info, an account mismatch or a password that is empty or not 4
        // characters.
        return null;
    }

    /**
     *
     * 退出家居
     *
     */
    public void userExitHomeDialog() {
        // 判断用户权限
        int oneselfRole = UserPowerHelper.getOneselfRole();
        // Creators are stopped with a toast and no dialog is shown.
        if (oneselfRole == RoleLevelEnum.ROLE_CREATOR.getRoleLevel()) {
            getToastor().showSingletonLongToast("创建者无法退出家居，若要解散家居，请在家居管理删除指定的家居即可。");
            return;
        }

        // Home name is read once for the dialog text.
        String homeName = SmartHomeApp.getIntanceHelper().getHomeName();
        // 普通用户操作
        PromptMessageDialog.Builder builder = new PromptMessageDialog.Builder(SecuritySettingActivity.this);
        builder.setTitle("退出家居");
        builder.setMessage("退出家居后，您将失去该家居的所有权限并且无法登陆该家居，确定要退出家居【" + homeName + "】吗？");
        // The "取消" label sits on the positive button with no listener, so pressing it only closes
        // the dialog; the confirming action is on the negative button.
        builder.setPositiveButton("取消", null);
        builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // 发送退出家居指令
                MinaHelper intanceHelper = SmartHomeApp.getIntanceHelper();
                // Nothing waits here; the outcome arrives later through handleHomeManage with the
                // exit-home edit code.
                HomeManageHelper.userExitHomeCmd(intanceHelper.getHomeId());
            }
        });
        // 创建并显示
        builder.create().show();
    }

    /**
     * 说明：onDestroy销毁
     */
    @Override
    protected void onDestroy() {
        // 移除监听
        MessageHelper.removeHomeManageListenerr(this);
        // The listener is removed before super.onDestroy so later results are not posted to a
        // destroyed screen.
        super.onDestroy();
    }

    /**
     * 家居管理结果，转交主线程处理
     * @param homeManage
     */
    @Override
    public void handleHomeManage(HomeManage homeManage) {
        // The callback may arrive off the UI thread, so the result is wrapped in a message and
        // handled by the handler instead of being used here.
        Message msg = new Message();
        msg.what = SecuritySettingActivity.HANDLE_HOME_MANAGE;
        msg.obj = homeManage;
        handler.sendMessage(msg);
    }

}

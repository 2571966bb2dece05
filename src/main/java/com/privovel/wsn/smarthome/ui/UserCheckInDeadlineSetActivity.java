/*
 * Edits whether a user's access to the home has an end date, and which date that is. The user
 * comes in as the "userDevice" extra and the activity finishes if it is missing. A checkbox
 * decides whether a deadline applies, and the date picker fills in the end date after checking it
 * against the creation date and today. Save sends the setting through AdminHelper; the reply comes
 * back through handleAdmin to handler, which on success returns the edited UserDevice with result
 * code 2000 and closes.
 */
package com.privovel.wsn.smarthome.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.privovel.app.R;
import com.privovel.app.view.dialog.DialogView;
import com.privovel.print.util.DateUtils;
import com.privovel.wsn.smarthome.app.OpDeviceEnum;
import com.privovel.wsn.smarthome.bean.UserDevice;
import com.privovel.wsn.smarthome.helper.AdminHelper;
import com.privovel.wsn.smarthome.listener.IAdminListener;
import com.privovel.wsn.smarthome.listener.MessageHelper;
import com.privovel.wsn.smarthome.obj.BaseAcctAdmin;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

/**
 * 用户期限设置界面
 */
 public class UserCheckInDeadlineSetActivity extends HomeBaseActivity implements View.OnClickListener,
        DatePickerDialog.OnDateSetListener, IAdminListener {

    private TextView tvStartTime;
    private TextView tvEndTime;
    private UserDevice userDevice;
    private TextView tvTip;
    private CheckBox checkBoxStatus;
    public static final String DATEPICKER_TAG = "datepicker";

    /**
     * Message code that handleAdmin sets and handler switches on for end-date replies.
     */
    public static final int RECV_ACCT_END_TIME_SET =1000;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_deadline_setting);

        Serializable serializableExtra = getIntent().getSerializableExtra("userDevice");
        if (serializableExtra == null) {
            finish();
        } else {
            userDevice=(UserDevice)serializableExtra;
            TextView titleView=(TextView)findViewById(R.id.title_set);
            titleView.setText("用户授权期限设置");
            checkBoxStatus = (CheckBox)findViewById(R.id.open_or_close_time_set);
            tvTip=(TextView)findViewById(R.id.tv_tip);
            tvStartTime=(TextView) findViewById(R.id.tv_start_time_set);
            tvEndTime=(TextView) findViewById(R.id.tv_end_time_set);
            tvStartTime.setOnClickListener(this);
            tvEndTime.setOnClickListener(this);

            findViewById(R.id.title_back).setOnClickListener(this);
            findViewById(R.id.bt_save_set).setOnClickListener(this);
            // Registered before setChecked below, so loading the stored state updates the tip and
            // the date rows. CompoundButton calls it only when the checked state actually changes.
            checkBoxStatus.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if(isChecked){
                        tvTip.setText("温馨提示：启用期限设置，用户在设置期限内可以正常使用家居，一旦过期将会被系统自动剔除");
                        tvStartTime.setVisibility(View.VISIBLE);
                        tvEndTime.setVisibility(View.VISIBLE);
                    }else{
                        tvTip.setText("温馨提示：关闭期限设置，用户将永久正常使用家居");
                        tvStartTime.setVisibility(View.GONE);
                        tvEndTime.setVisibility(View.GONE);
                    }
                    // Writes straight into userDevice, which is the object returned to the caller
                    // after a successful save.
                    userDevice.setDateEnable(isChecked);
                }
            });

            checkBoxStatus.setChecked(userDevice.isDateEnable());
            // The start of the grant is the user's creation date and is read-only; tapping it only
            // shows a toast.
            String startTime = DateUtils.format(userDevice.getCreateDate());
            tvStartTime.setText("授权起始时间："+startTime);
            if(userDevice.getEndDate()!=null){
                String endTime = DateUtils.format(userDevice.getEndDate());
                tvEndTime.setText("授权终止时间："+endTime);
            }else{
                tvEndTime.setText("授权终止时间：");
            }

            //注册监听器
            MessageHelper.addAdminListener(this);
        }
    }

    @Override
    protected void onDestroy() {
        try {
            MessageHelper.removeAdminListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v){
        switch (v.getId()){
            case R.id.title_back:
                finish();
                break;
            case R.id.bt_save_set:
                save();
                break;
            case R.id.tv_start_time_set:
                getToastor().showSingletonLongToast("授权起始时间无法更改");
                break;
            case R.id.tv_end_time_set:
                dateSet(2);
                break;
        }
    }

    private DatePickerDialog datePickerDialog;

    private void dateSet(int type) {
        // Built once, set to today, and reused on later taps, so it reopens at whatever was last
        // picked.
        if(datePickerDialog == null){
            Calendar calendar = Calendar.getInstance();
            datePickerDialog = DatePickerDialog.newInstance(this,calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH), true);
        }
        datePickerDialog.setVibrate(true);
        datePickerDialog.setCloseOnSingleTapDay(false);
        datePickerDialog.show(getSupportFragmentManager(), DATEPICKER_TAG);
    }

    /**
     * With the deadline on, an end date is required. It must not fall before the creation date or
     * before today, both taken through DateUtils.clearTime and compared with the DateUtils.endTime
     * form of the end date. With the deadline off, the disable request is sent with the current
     * date as its date argument.
     */
    private void save() {
        boolean checked = checkBoxStatus.isChecked();
        if(checked){
            Date endDate = userDevice.getEndDate();
            if(endDate==null){
                getToastor().showSingletonLongToast("授权终止时间不能为空");
            }else {
                Date createDate = DateUtils.clearTime(userDevice.getCreateDate());
                endDate = DateUtils.endTime(endDate);
                if(endDate.before(createDate)){
                    getToastor().showSingletonLongToast("终止日期不能小于起始日期,请重新设置");
                }else if(endDate.before(DateUtils.clearTime(new Date()))){
                    getToastor().showSingletonLongToast("终止日期不能小与当前日期,请重新设置");
                }else {
                    AdminHelper.userEndDateSet(userDevice.getUsername(), checkBoxStatus.isChecked(),endDate);
                    DialogView.loadingShow(this, "数据提交中,请稍等...");
                }
            }
        }else{
            AdminHelper.userEndDateSet(userDevice.getUsername(),checkBoxStatus.isChecked(),new Date());
            DialogView.loadingShow(this, "数据提交中,请稍等...");
        }
    }

    @Override
    public void onDateSet(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth) {
        // monthOfYear is zero-based, so 1 is added; for example 0 is written as "1".
        StringBuilder sb=new StringBuilder();
        sb.append(year).append("-").append(monthOfYear+1).append("-").append(dayOfMonth);
        Date date = DateUtils.parseDate(sb.toString());
        // Applies the same two checks as save. On failure the earlier end date and label are kept;
        // only a valid pick updates the label and userDevice.
        date=DateUtils.endTime(date);

        Date createDate = DateUtils.clearTime(userDevice.getCreateDate());
        if(date.before(createDate)){
            getToastor().showSingletonLongToast("终止日期不能小于起始日期,请重新设置");
        }else if(date.before(DateUtils.clearTime(new Date()))){
            getToastor().showSingletonLongToast("终止日期不能小与当前日期,请重新设置");
        } else {
            tvEndTime.setText("授权终止时间："+sb.toString());
            this.userDevice.setEndDate(date);
        }
    }

    /**
     * Waits for the reply to the userEndDateSet call in save. A failed result only hides the
     * dialog, leaving the screen open with no message.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            DialogView.loadingHide();
            switch (msg.what) {
                case RECV_ACCT_END_TIME_SET:
                    DialogView.loadingHide();
                    BaseAcctAdmin baseAcctAdmin = (BaseAcctAdmin)msg.obj;
                    if (baseAcctAdmin.isResult()) {
                        Intent intent = new Intent();
                        intent.putExtra("userDevice", userDevice);
                        // Hands the edited userDevice back to the caller under result code 2000.
                        setResult(2000, intent);
                        finish();
                    }
                    break;
            }
        }
    };

    @Override
    public void handleAdmin(BaseAcctAdmin baseAcctAdmin) {
        // Only end-date results are forwarded to handler; other admin codes are ignored.
        if (OpDeviceEnum.OP_ACCT_END_TIME_SET.name().equals(baseAcctAdmin.getAdminCode())) {
            Message msg = new Message();
            msg.what = RECV_ACCT_END_TIME_SET;
            msg.obj = baseAcctAdmin;
            handler.sendMessage(msg);
        }
    }
}

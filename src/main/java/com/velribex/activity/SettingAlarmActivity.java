/*
 * Shows and edits a camera's alarm settings: on start it asks the camera for its current alarm
 * parameters, fills the form from the reply, and on confirmation sends the whole parameter set
 * back. The request runs on a background thread, and the replies come through the two
 * BridgeService callbacks. Both callbacks only post codes to mHandler, so all widget updates
 * happen on the handler's thread. alermBean is the single shared record: the parameter callback
 * fills it, clicks and pick-lists change single fields, and setAlarm reads every field.
 * successFlag gates sending, so nothing goes out until a parameter reply (code 3) has arrived.
 */
package com.velribex.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.privovel.app.R;
import com.privovel.app.view.dialog.DialogView;
import com.privovel.wsn.smarthome.adapter.CommonViewHolder;
import com.privovel.wsn.smarthome.dialog.CustomSingleSelectionDialog;
import com.privovel.wsn.smarthome.dialog.PromptMessageDialog;
import com.privovel.wsn.smarthome.ui.BaseActivity;
import com.velribex.bean.AlermBean;
import com.velribex.service.BridgeService;

import java.util.ArrayList;
import java.util.List;

import vstc2.nativecaller.NativeCaller;

/**
 * The lint suppression covers mHandler, an anonymous Handler subclass that keeps a reference to
 * this activity while it has messages or the timeout runnable queued.
 */
@SuppressLint("HandlerLeak")
public class SettingAlarmActivity extends BaseActivity implements
        BridgeService.AlarmInterface, View.OnClickListener {
    /**
     * Camera id read from the "cameraid" extra; every NativeCaller call passes it.
     */
    private String strDID;
    private RadioButton cbxMotionAlerm;
    private RadioButton cbxIOAlerm;
    private RadioButton cbxIOMotion;
    private RadioButton cbxMailnotify;
    private RadioButton cbxSdRecode;
    private TextView tvSensitivity;
    private TextView tvTriggerLevel;
    private TextView tvPreset;
    private TextView tvIoOutLevel;
    private ImageView imgSensitiveDrop;
    private ImageView imgTriggerLevelDrop;
    private ImageView imgPresetDrop;
    private ImageView imgIoOutLevelDrop;
    private View motionAlermView;
    private View ioAlermView;
    private View ioMotionView;
    private Button btnOk;
    private Button btnCancel;
    private TextView tvCameraName;
    private String cameraName;

    /**
     * Working copy of the full alarm parameter set; it is replaced field by field by
     * CallBack_AlarmParams and sent whole by setAlarm, so unseen fields such as schedules and
     * defense plans go back as they were received.
     */
    private AlermBean alermBean;
    private CustomSingleSelectionDialog<String> alarmSendialog;// 灵敏度


    /**
     * Delay in milliseconds before the loading dialog is dismissed if no reply has come.
     */
    private final int TIMEOUT = 3000;
    /**
     * Becomes true only in mHandler, when a parameter reply (code 3) or a set result (0 or 1) is
     * handled; setAlarm sends nothing while it is false.
     */
    private boolean successFlag = false;

    /**
     * Runs once, TIMEOUT after onCreate; if no reply has arrived by then it only hides the loading
     * dialog, so the form stays at its defaults and saving stays blocked.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (!successFlag) {
                DialogView.loadingHide();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registering with BridgeService before the request starts lets the reply reach
        // CallBack_AlarmParams.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settingalarm);
        getDataFromOther();
        BridgeService.setAlarmInterface(this);
        DialogView.loadingShow(this, getString(R.string.alerm_getparams));
        // The native parameter request runs off the UI thread; the value 4 is passed through as
        // given.
        new Thread() {
            @Override
            public void run() {
                NativeCaller.PPPPGetSystemParams(strDID,
                        4);
            }
        }.start();

        // mHandler is a field initialiser, so it already exists here even though it is declared
        // further down.
        mHandler.postDelayed(runnable, TIMEOUT);// 3秒后让dialog消失
        alermBean = new AlermBean();
        findView();
        setListener();
        // If the "camera_name" extra is absent, string concatenation turns the null into the text
        // "null".
        tvCameraName.setText(cameraName + "报警设置");
        // The sensitivity labels must be filled before the sensitivity dialog is first built in
        // showAlarmSen, which copies nothing itself and takes this list.
        initAlarmSensitive();
        // Starts the trigger level at 0, the value the trigger list shows as "闭合"; a parameter
        // reply overwrites it.
        alermBean.setIoin_level(0);
    }

    /**
     * Binds every widget field; the listeners set on the two I/O buttons here are set again in
     * setListener with the same object.
     */
    private void findView() {
        cbxMotionAlerm = (RadioButton) findViewById(R.id.alerm_cbx_move_layout);
        cbxIOAlerm = (RadioButton) findViewById(R.id.alerm_cbx_i0_layout);
        cbxIOMotion = (RadioButton) findViewById(R.id.alerm_cbx_io_move);
        cbxMailnotify = (RadioButton) findViewById(R.id.alerm_mail_notify);
        cbxSdRecode = (RadioButton) findViewById(R.id.alerm_SD_recode);

        tvSensitivity = (TextView) findViewById(R.id.alerm_tv_sensitivity);
        tvTriggerLevel = (TextView) findViewById(R.id.alerm_tv_triggerlevel);
        tvPreset = (TextView) findViewById(R.id.alerm_tv_preset);
        tvIoOutLevel = (TextView) findViewById(R.id.alerm_tv_ioout_level_value);

        imgSensitiveDrop = (ImageView) findViewById(R.id.alerm_img_sensitive_drop);
        imgTriggerLevelDrop = (ImageView) findViewById(R.id.alerm_img_leveldrop);
        imgPresetDrop = (ImageView) findViewById(R.id.alerm_img_preset_drop);
        imgIoOutLevelDrop = (ImageView) findViewById(R.id.alerm_img_ioout_level_drop);

        motionAlermView = findViewById(R.id.alerm_moveview);
        ioAlermView = findViewById(R.id.alerm_ioview);
        ioMotionView = findViewById(R.id.alerm_io_move_view);
        btnOk = (Button) findViewById(R.id.alerm_ok);
        btnCancel = (Button) findViewById(R.id.alerm_cancel);
        tvCameraName = (TextView) findViewById(R.id.tv_camera_setting);
        cbxIOAlerm.setOnClickListener(this);
        cbxIOMotion.setOnClickListener(this);

    }

    /**
     * Routes the buttons, drop-down arrows and all five option buttons to onClick.
     */
    private void setListener() {
        btnCancel.setOnClickListener(this);
        btnOk.setOnClickListener(this);
        imgSensitiveDrop.setOnClickListener(this);
        imgTriggerLevelDrop.setOnClickListener(this);
        imgPresetDrop.setOnClickListener(this);
        imgIoOutLevelDrop.setOnClickListener(this);
        cbxMotionAlerm.setOnClickListener(this);
        cbxIOAlerm.setOnClickListener(this);
        cbxIOMotion.setOnClickListener(this);
        cbxMailnotify.setOnClickListener(this);
        cbxSdRecode.setOnClickListener(this);
    }

    /**
     * Reads the camera id and display name from the launching intent; either can be null if the
     * extra is missing.
     */
    private void getDataFromOther() {
        Intent intent = getIntent();
        this.strDID = intent.getStringExtra("cameraid");
        this.cameraName = intent.getStringExtra("camera_name");
    }

    /**
     * Dispatches on view id; each option button flips one field in alermBean between 1 and 0 and
     * shows or hides its detail section, and each drop-down arrow opens its lazily built
     * pick-list.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.alerm_cbx_io_move) {
            // The selected state is used as the toggle flag because a RadioButton click cannot
            // uncheck it; setChecked(value) then forces the visible check mark to match, so a
            // second click turns the option off.
            boolean value = !cbxIOMotion.isSelected();
            if (value) {
                alermBean.setIolinkage(1);
                ioMotionView.setVisibility(View.VISIBLE);// 联动使能
            } else {
                alermBean.setIolinkage(0);
                ioMotionView.setVisibility(View.GONE);
            }
            cbxIOMotion.setSelected(value);
            cbxIOMotion.setChecked(value);
        } else if (id == R.id.alerm_cbx_i0_layout) {
            // Same toggle pattern: for example, a first click sets input_armed to 1 and shows
            // ioAlermView, and a second sets it to 0 and hides it.
            boolean value = !cbxIOAlerm.isSelected();
            if (value) {
                alermBean.setInput_armed(1);// 开启报警输入
                ioAlermView.setVisibility(View.VISIBLE);
            } else {
                alermBean.setInput_armed(0);// 关闭报警输入
                ioAlermView.setVisibility(View.GONE);
            }
            cbxIOAlerm.setSelected(value);
            cbxIOAlerm.setChecked(value);
        } else if (id == R.id.alerm_cancel) {
            finish();
        } else if (id == R.id.alerm_ok) {
            // The button labelled "取消" is the positive button and does nothing, and the one
            // labelled "确定" is the negative button and calls setAlarm.
            PromptMessageDialog dialog = new PromptMessageDialog.Builder(this)
                    .setTitle("报警设置")
                    .setMessage("是否设置报警")
                    .setPositiveButton("取消", null)
                    .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            setAlarm();
                        }
                    }).create();
            dialog.show();
        } else if (id == R.id.alerm_img_sensitive_drop) {// 灵敏度
            showAlarmSen();
        } else if (id == R.id.alerm_img_leveldrop) {// 触发电平
            showTriggerLevel();
        } else if (id == R.id.alerm_img_preset_drop) {// 预置点联动
            showPresteMove();// 预置点
        } else if (id == R.id.alerm_img_ioout_level_drop) {// 输出电平
            showIoOutLevel();
        } else if (id == R.id.alerm_cbx_move_layout) {
            // Motion detection uses the same selected-state toggle, writing motion_armed as 1 or
            // 0.
            boolean value = !cbxMotionAlerm.isSelected();
            if (value) {
                alermBean.setMotion_armed(1);// 开启移动侦测
                motionAlermView.setVisibility(View.VISIBLE);
            } else {
                alermBean.setMotion_armed(0);// 关闭移动侦测
                motionAlermView.setVisibility(View.GONE);
            }
            cbxMotionAlerm.setSelected(value);
            cbxMotionAlerm.setChecked(value);
        } else if (id == R.id.alerm_mail_notify) {
            // Mail notify only changes alermBean; it has no detail section to show or hide.
            boolean value1 = !cbxMailnotify.isSelected();
            if (value1) {
                alermBean.setMail(1);// 开启邮件通知
            } else {
                alermBean.setMail(0);// 关闭邮件通知
            }
            cbxMailnotify.setSelected(value1);
            cbxMailnotify.setChecked(value1);
        } else if (id == R.id.alerm_SD_recode) {
            // SD recording follows the same pattern through the record field.
            boolean value2 = !cbxSdRecode.isSelected();
            if (value2) {
                alermBean.setRecord(1); // 开启SD卡录像
            } else {
                alermBean.setRecord(0); // 关闭SD卡录像
            }
            cbxSdRecode.setSelected(value2);
            cbxSdRecode.setChecked(value2);
        }
    }

    /**
     * 预置位联动
     */
    private CustomSingleSelectionDialog<String> presteMovedialog;


    /**
     * Builds the preset list once and reuses it on later clicks; index 0 is "无" and indexes 1 to
     * 16 are the preset numbers.
     */
    private void showPresteMove() {
        if (presteMovedialog == null) {
            List<String> mTriggerLeve = new ArrayList<>();
            mTriggerLeve.add("无");
            for (int i = 1; i <= 16; i++) {
                mTriggerLeve.add(String.valueOf(i));
            }
            presteMovedialog = new CustomSingleSelectionDialog<>(this, mTriggerLeve, "预设位联动", R.layout.item_uuid_centrelist, new CustomSingleSelectionDialog.SelectItemOnclick<String>() {
                @Override
                public void onItemOnclick(int positon, String name) {
                    // Index 0 shows "无", and any other index shows its own number, which equals
                    // the label at that index.
                    if (positon == 0) {
                        tvPreset.setText("无");
                    } else {
                        tvPreset.setText(String.valueOf(positon));
                    }
                    // The list index is stored directly: picking "7" stores 7 and picking "无"
                    // stores 0, the value the parameter refresh shows as "无".
                    alermBean.setAlermpresetsit(positon);
                }

                @Override
                public void convertListItem(CommonViewHolder viewHolder, String item, int position) {
                    viewHolder.setText(R.id.uuid_text, item);
                }
            });
        }
        presteMovedialog.show();
    }

    private CustomSingleSelectionDialog<String> ioOutLeveldialog;

    /**
     * Built once; the two entries map to alarm output levels.
     */
    private void showIoOutLevel() {
        if (ioOutLeveldialog == null) {
            List<String> mTriggerLeve = new ArrayList<>();
            mTriggerLeve.add("高电平");
            mTriggerLeve.add("低电平");
            ioOutLeveldialog = new CustomSingleSelectionDialog<>(this, mTriggerLeve, "输出电平", R.layout.item_uuid_centrelist, new CustomSingleSelectionDialog.SelectItemOnclick<String>() {
                @Override
                public void onItemOnclick(int positon, String name) {
                    // The mapping is reversed against the index: "高电平" at index 0 stores 1 and
                    // "低电平" at index 1 stores 0, which matches the refresh code that shows "高电平"
                    // only for 1.
                    if (positon == 0) {
                        tvIoOutLevel.setText("高电平");
                        alermBean.setIoout_level(1);
                    } else {
                        tvIoOutLevel.setText("低电平");
                        alermBean.setIoout_level(0);
                    }
                }

                @Override
                public void convertListItem(CommonViewHolder viewHolder, String item, int position) {
                    viewHolder.setText(R.id.uuid_text, item);
                }
            });
        }
        ioOutLeveldialog.show();
    }

    private CustomSingleSelectionDialog<String> triggerLeveldialog;


    /**
     * Built once; the choice sets ioin_level, the alarm input trigger level.
     */
    public void showTriggerLevel() {
        if (triggerLeveldialog == null) {
            List<String> mTriggerLeve = new ArrayList<>();
            mTriggerLeve.add("闭合");
            mTriggerLeve.add("断开");
            triggerLeveldialog = new CustomSingleSelectionDialog<>(this, mTriggerLeve, "触发电平", R.layout.item_uuid_centrelist, new CustomSingleSelectionDialog.SelectItemOnclick<String>() {
                @Override
                public void onItemOnclick(int positon, String name) {
                    // Index 0 "闭合" stores 0 and index 1 "断开" stores 1, the same mapping the
                    // parameter refresh uses to label the current value.
                    if (positon == 0) {
                        tvTriggerLevel.setText("闭合");
                        alermBean.setIoin_level(0);
                    } else {
                        tvTriggerLevel.setText("断开");
                        alermBean.setIoin_level(1);
                    }
                }

                @Override
                public void convertListItem(CommonViewHolder viewHolder, String item, int position) {
                    viewHolder.setText(R.id.uuid_text, item);
                }
            });
        }
        triggerLeveldialog.show();
    }

    // 仅在已获取到摄像机报警参数后才下发设置
    private void setAlarm() {
        // Arguments follow the order of this call, with ioout_level before iolinkage, while the
        // parameter callback gives them in the other order. The final -1 is passed as given. The
        // outcome comes back through callBackSetSystemParamsResult.
        if (successFlag) {
            NativeCaller.PPPPAlarmSetting(strDID,
                    alermBean.getAlarm_audio(),
                    alermBean.getMotion_armed(),
                    alermBean.getMotion_sensitivity(),
                    alermBean.getInput_armed(),
                    alermBean.getIoin_level(),
                    alermBean.getIoout_level(),
                    alermBean.getIolinkage(),
                    alermBean.getAlermpresetsit(),
                    alermBean.getMail(),
                    alermBean.getSnapshot(),
                    alermBean.getRecord(),
                    alermBean.getUpload_interval(),
                    alermBean.getSchedule_enable(),
                    alermBean.getSchedule_sun_0(),
                    alermBean.getSchedule_sun_1(),
                    alermBean.getSchedule_sun_2(),
                    alermBean.getSchedule_mon_0(),
                    alermBean.getSchedule_mon_1(),
                    alermBean.getSchedule_mon_2(),
                    alermBean.getSchedule_tue_0(),
                    alermBean.getSchedule_tue_1(),
                    alermBean.getSchedule_tue_2(),
                    alermBean.getSchedule_wed_0(),
                    alermBean.getSchedule_wed_1(),
                    alermBean.getSchedule_wed_2(),
                    alermBean.getSchedule_thu_0(),
                    alermBean.getSchedule_thu_1(),
                    alermBean.getSchedule_thu_2(),
                    alermBean.getSchedule_fri_0(),
                    alermBean.getSchedule_fri_1(),
                    alermBean.getSchedule_fri_2(),
                    alermBean.getSchedule_sat_0(),
                    alermBean.getSchedule_sat_1(),
                    alermBean.getSchedule_sat_2(),
                    alermBean.getDefense_plan1(),
                    alermBean.getDefense_plan2(),
                    alermBean.getDefense_plan3(),
                    alermBean.getDefense_plan4(),
                    alermBean.getDefense_plan5(),
                    alermBean.getDefense_plan6(),
                    alermBean.getDefense_plan7(),
                    alermBean.getDefense_plan8(),
                    alermBean.getDefense_plan9(),
                    alermBean.getDefense_plan10(),
                    alermBean.getDefense_plan11(),
                    alermBean.getDefense_plan12(),
                    alermBean.getDefense_plan13(),
                    alermBean.getDefense_plan14(),
                    alermBean.getDefense_plan15(),
                    alermBean.getDefense_plan16(),
                    alermBean.getDefense_plan17(),
                    alermBean.getDefense_plan18(),
                    alermBean.getDefense_plan19(),
                    alermBean.getDefense_plan20(),
                    alermBean.getDefense_plan21(),
                    -1);
        }
    }

    /**
     * Ten sensitivity labels in the order 1 (high) to 10 (low); a label's list index is its value
     * minus one.
     */
    private List<String> mAlarmSensitive = new ArrayList<>();

    /**
     * Appends without clearing, so it must run only once per activity instance, as onCreate does.
     */
    private void initAlarmSensitive() {
        mAlarmSensitive.add("1(高)");
        mAlarmSensitive.add("2");
        mAlarmSensitive.add("3");
        mAlarmSensitive.add("4");
        mAlarmSensitive.add("5(中)");
        mAlarmSensitive.add("6");
        mAlarmSensitive.add("7");
        mAlarmSensitive.add("8");
        mAlarmSensitive.add("9");
        mAlarmSensitive.add("10(低)");
    }

    /**
     * Builds the sensitivity dialog on first use from mAlarmSensitive and reuses it afterwards.
     */
    public void showAlarmSen() {
        if (alarmSendialog == null) {
            alarmSendialog = new CustomSingleSelectionDialog<>(this, mAlarmSensitive, "报警灵敏度", R.layout.item_uuid_centrelist, new CustomSingleSelectionDialog.SelectItemOnclick<String>() {
                @Override
                public void onItemOnclick(int positon, String name) {
                    // Converts the zero-based index to the one-based sensitivity: picking "5(中)"
                    // at index 4 stores and shows 5.
                    positon = positon + 1;
                    alermBean.setMotion_sensitivity(positon);
                    tvSensitivity.setText(String.valueOf(positon));
                }

                @Override
                public void convertListItem(CommonViewHolder viewHolder, String item, int position) {
                    viewHolder.setText(R.id.uuid_text, item);
                }
            });
        }
        alarmSendialog.show();
    }

    /**
     * Called by BridgeService with the camera's alarm parameters, possibly off the UI thread, so
     * it only fills alermBean and leaves all widget work to mHandler.
     */
    @Override
    public void CallBack_AlarmParams(String did,
                                     int alarm_audio,
                                     int motion_armed,
                                     int motion_sensitivity,
                                     int input_armed,
                                     int ioin_level,
                                     int iolinkage,
                                     int ioout_level,
                                     int alermpresetsit,
                                     int mail,
                                     int snapshot,
                                     int record,
                                     int upload_interval,
                                     int reserved13,
                                     int schedule_sun_0,
                                     int schedule_sun_1,
                                     int schedule_sun_2,
                                     int schedule_mon_0,
                                     int schedule_mon_1,
                                     int schedule_mon_2,
                                     int schedule_tue_0,
                                     int schedule_tue_1,
                                     int schedule_tue_2,
                                     int schedule_wed_0,
                                     int schedule_wed_1,
                                     int schedule_wed_2,
                                     int schedule_thu_0,
                                     int schedule_thu_1,
                                     int schedule_thu_2,
                                     int schedule_fri_0,
                                     int schedule_fri_1,
                                     int schedule_fri_2,
                                     int schedule_sat_0,
                                     int schedule_sat_1,
                                     int schedule_sat_2,
                                     int defense_plan1,
                                     int defense_plan2,
                                     int defense_plan3,
                                     int defense_plan4,
                                     int defense_plan5,
                                     int defense_plan6,
                                     int defense_plan7,
                                     int defense_plan8,
                                     int defense_plan9,
                                     int defense_plan10,
                                     int defense_plan11,
                                     int defense_plan12,
                                     int defense_plan13,
                                     int defense_plan14,
                                     int defense_plan15,
                                     int defense_plan16,
                                     int defense_plan17,
                                     int defense_plan18,
                                     int defense_plan19,
                                     int defense_plan20,
                                     int defense_plan21) {

        // Every field is overwritten, replacing any toggles made before the reply, including the
        // ioin_level default set in onCreate.
        alermBean.setDid(did);
        alermBean.setAlarm_audio(alarm_audio);
        alermBean.setMotion_armed(motion_armed);
        alermBean.setMotion_sensitivity(motion_sensitivity);
        alermBean.setInput_armed(input_armed);
        alermBean.setIoin_level(ioin_level);
        alermBean.setIolinkage(iolinkage);
        alermBean.setIoout_level(ioout_level);
        alermBean.setAlermpresetsit(alermpresetsit);
        alermBean.setMail(mail);
        alermBean.setSnapshot(snapshot);
        alermBean.setRecord(record);
        alermBean.setUpload_interval(upload_interval);
        // Schedule enable is forced to 1 rather than copied, and reserved13 is not stored, so
        // setAlarm always sends schedule_enable as 1.
        alermBean.setSchedule_enable(1);
        alermBean.setSchedule_sun_0(schedule_sun_0);
        alermBean.setSchedule_sun_1(schedule_sun_1);
        alermBean.setSchedule_sun_2(schedule_sun_2);
        alermBean.setSchedule_mon_0(schedule_mon_0);
        alermBean.setSchedule_mon_1(schedule_mon_1);
        alermBean.setSchedule_mon_2(schedule_mon_2);
        alermBean.setSchedule_tue_0(schedule_tue_0);
        alermBean.setSchedule_tue_1(schedule_tue_1);
        alermBean.setSchedule_tue_2(schedule_tue_2);
        alermBean.setSchedule_wed_0(schedule_wed_0);
        alermBean.setSchedule_wed_1(schedule_wed_1);
        alermBean.setSchedule_wed_2(schedule_wed_2);
        alermBean.setSchedule_thu_0(schedule_thu_0);
        alermBean.setSchedule_thu_1(schedule_thu_1);
        alermBean.setSchedule_thu_2(schedule_thu_2);
        alermBean.setSchedule_fri_0(schedule_fri_0);
        alermBean.setSchedule_fri_1(schedule_fri_1);
        alermBean.setSchedule_fri_2(schedule_fri_2);
        alermBean.setSchedule_sat_0(schedule_sat_0);
        alermBean.setSchedule_sat_1(schedule_sat_1);
        alermBean.setSchedule_sat_2(schedule_sat_2);
        alermBean.setDefense_plan1(defense_plan1);
        alermBean.setDefense_plan2(defense_plan2);
        alermBean.setDefense_plan3(defense_plan3);
        alermBean.setDefense_plan4(defense_plan4);
        alermBean.setDefense_plan5(defense_plan5);
        alermBean.setDefense_plan6(defense_plan6);
        alermBean.setDefense_plan7(defense_plan7);
        alermBean.setDefense_plan8(defense_plan8);
        alermBean.setDefense_plan9(defense_plan9);
        alermBean.setDefense_plan10(defense_plan10);
        alermBean.setDefense_plan11(defense_plan11);
        alermBean.setDefense_plan12(defense_plan12);
        alermBean.setDefense_plan13(defense_plan13);
        alermBean.setDefense_plan14(defense_plan14);
        alermBean.setDefense_plan15(defense_plan15);
        alermBean.setDefense_plan16(defense_plan16);
        alermBean.setDefense_plan17(defense_plan17);
        alermBean.setDefense_plan18(defense_plan18);
        alermBean.setDefense_plan19(defense_plan19);
        alermBean.setDefense_plan20(defense_plan20);
        alermBean.setDefense_plan21(defense_plan21);
        // Code 3 tells mHandler that parameters have arrived; it sets successFlag and refreshes
        // the form on the handler's thread.
        mHandler.sendEmptyMessage(3);
    }

    /**
     * Receives result codes from the callbacks: 1 and 0 come from callBackSetSystemParamsResult,
     * and 3 comes from CallBack_AlarmParams.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            final int result = msg.what;

            // Any code other than 0, 1 or 3 matches no case and is ignored.
            switch (result) {
                // A successful save hides the loader, shows a toast and closes the screen.
                case 1: {//报警设置成功
                    successFlag = true;
                    DialogView.loadingHide();
                    getToastor().showSingletonLongToast("报警设置成功");
                    finish();
                    break;
                }
                // A failed save keeps the screen open, so the user can retry with the same
                // alermBean.
                case 0: {//报警设置失败
                    successFlag = true;
                    DialogView.loadingHide();
                    getToastor().showSingletonLongToast(R.string.alerm_set_failed);
                    break;
                }
                // Each widget is set explicitly in both directions, because the form may already
                // show values from clicks made before the reply.
                case 3: {
                    successFlag = true;
                    DialogView.loadingHide();
                    // Only the value 1 counts as armed here; any other value shows motion
                    // detection as off.
                    if (alermBean.getMotion_armed() == 1) {
                        cbxMotionAlerm.setSelected(true);
                        cbxMotionAlerm.setChecked(true);
                        motionAlermView.setVisibility(View.VISIBLE);
                    } else {
                        cbxMotionAlerm.setSelected(false);
                        cbxMotionAlerm.setChecked(false);
                        motionAlermView.setVisibility(View.GONE);
                    }

                    // Shows the stored sensitivity as a bare number; the list label for the same
                    // value sits at index value minus one.
                    tvSensitivity.setText(String.valueOf(alermBean.getMotion_sensitivity()));

                    // Unlike motion, only 0 counts as off here; any non-zero input_armed shows as
                    // on.
                    if (alermBean.getInput_armed() == 0) {
                        cbxIOAlerm.setSelected(false);
                        cbxIOAlerm.setChecked(false);
                        ioAlermView.setVisibility(View.GONE);
                    } else {
                        cbxIOAlerm.setSelected(true);
                        cbxIOAlerm.setChecked(true);
                        ioAlermView.setVisibility(View.VISIBLE);
                    }

                    // Only 0 shows "闭合"; any other value shows "断开".
                    if (alermBean.getIoin_level() == 0) {
                        tvTriggerLevel.setText("闭合");
                    } else {
                        tvTriggerLevel.setText("断开");
                    }

                    // A preset of 0 shows "无"; any other value shows its number, including values
                    // outside the 1 to 16 list.
                    if (alermBean.getAlermpresetsit() != 0) {
                        tvPreset.setText(String.valueOf(alermBean.getAlermpresetsit()));
                    } else {
                        tvPreset.setText("无");
                    }

                    // The output level is refreshed only when linkage is 1; otherwise its label
                    // keeps its previous text.
                    if (alermBean.getIolinkage() == 1) {
                        cbxIOMotion.setSelected(true);
                        cbxIOMotion.setChecked(true);

                        // Normalises the stored level to 1 or 0: a reply of 2, for example, shows
                        // "低电平" and is stored as 0 before any save.
                        if (alermBean.getIoout_level() == 1) {
                            alermBean.setIoout_level(1);
                            tvIoOutLevel.setText("高电平");
                        } else {
                            tvIoOutLevel.setText("低电平");
                            alermBean.setIoout_level(0);
                        }

                    } else {
                        cbxIOMotion.setSelected(false);
                        cbxIOMotion.setChecked(false);
                        ioMotionView.setVisibility(View.GONE);
                    }

                    // Mail and record buttons show as checked only for exactly 1.
                    if (alermBean.getMail() == 1) {
                        cbxMailnotify.setSelected(true);
                        cbxMailnotify.setChecked(true);
                    } else {
                        cbxMailnotify.setSelected(false);
                        cbxMailnotify.setChecked(false);
                    }

                    if (alermBean.getRecord() == 1) {
                        cbxSdRecode.setSelected(true);
                        cbxSdRecode.setChecked(true);
                    } else {
                        cbxSdRecode.setSelected(false);
                        cbxSdRecode.setChecked(false);
                    }

                }
            }
        }
    };

    /**
     * Pairs with BridgeService.setAlarmInterface(this) in onCreate, before the activity itself is
     * torn down.
     */
    @Override
    protected void onDestroy() {
        BridgeService.removeAlarmInterface();
        super.onDestroy();
    }

    /**
     * Forwards the raw set result as the message code, so a result of 1 reaches the success case
     * and 0 the failure case in mHandler.
     */
    @Override
    public void callBackSetSystemParamsResult(String did, int paramType, int result) {
        mHandler.sendEmptyMessage(result);
    }
}

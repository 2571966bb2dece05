/*
 * Screen for creating a smart-home scene: the user names it, picks devices through a
 * multiple-choice dialog, and can turn on a timer with a mode (every day, that day, or weekly with
 * chosen weekdays) and a trigger time. Pressing save turns these choices into a plan type code and
 * a plan time string. It passes them, with the chosen devices and the weekday list, to
 * SceneHelper.addScene and shows a loading dialog. Replies arrive through the registered op-code
 * listener and are reposted to a Handler, which hides the loading dialog and, depending on the
 * code, shows the reply note, closes the screen, or both. The time switch flag decides which timer
 * rows are visible and which plan type is sent.
 */
package com.privovel.wsn.smarthome.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.privovel.app.R;
import com.privovel.app.util.DateUtil;
import com.privovel.app.view.ListViewForScrollView;
import com.privovel.app.view.dialog.DialogView;
import com.privovel.print.util.DateUtils;
import com.privovel.wsn.smarthome.adapter.CommonViewHolder;
import com.privovel.wsn.smarthome.adapter.ModelListAdapter;
import com.privovel.wsn.smarthome.adapter.WeekAdapter;
import com.privovel.wsn.smarthome.app.SmartHomeApp;
import com.privovel.wsn.smarthome.dialog.ListDialog;
import com.privovel.wsn.smarthome.dialog.MultipleChoiceDialog;
import com.privovel.wsn.smarthome.helper.MinaHelper;
import com.privovel.wsn.smarthome.helper.SceneHelper;
import com.privovel.wsn.smarthome.listener.IOpCodeMessageListener;
import com.privovel.wsn.smarthome.listener.MessageHelper;
import com.privovel.wsn.smarthome.obj.BaseOpResult;
import com.privovel.wsn.smarthome.obj.DeviceObj;
import com.privovel.wsn.smarthome.tagcloud.TagCloudLayout;
import com.privovel.wsn.smarthome.util.StringUtils;
import com.sleepbot.datetimepicker.time.RadialPickerLayout;
import com.sleepbot.datetimepicker.time.TimePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 添加情景模式
 */
public class SceneRegisteActivity extends HomeBaseActivity implements
        IOpCodeMessageListener, TimePickerDialog.OnTimeSetListener {

    /**
     * Shared helper from the application; here it is used only to fetch the device list offered in
     * the device-selection dialog.
     */
    MinaHelper HELPER = SmartHomeApp.getIntanceHelper();

    private ImageView ivTimeSwitch;
    private TextView tvTimeModel;
    private TextView tvTriggerTime;
    private View timeModelRootView;
    private View weekRootView;
    private View triggerTimeRootView;

    private TagCloudLayout weekView;
    /**
     * Devices chosen for the scene. After initView, modelListAdapter holds this same list object,
     * so it must be changed in place, never reassigned.
     */
    private List<DeviceObj> sceneDatas = new ArrayList<DeviceObj>();
    private ListViewForScrollView listView;
    private ModelListAdapter modelListAdapter;
    private WeekAdapter weekAdapter;
    private EditText tvSceneName;

    /**
     * Starts false, so the timer rows begin hidden and save sends DISABLE unless the user turns
     * the switch on.
     */
    private boolean isTimeSwitchOn = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_sceneadd);
        this.initView();
        // Registers for op-code replies to the add request; onDestroy removes the registration.
        MessageHelper.addMsgListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        hideSoftKeyboard();
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super stops replies from reaching a finishing activity and its
        // Handler.
        MessageHelper.removeMsgListener(this);
        super.onDestroy();
    }

    /**
     * Binds views, wires every click handler, and at the end syncs timer-row visibility with
     * isTimeSwitchOn. It relies on setContentView having run first, since every findViewById call
     * here needs the inflated layout.
     */
    public void initView() {
        ((TextView) findViewById(R.id.title_set)).setText("添加模式");
        tvSceneName = (EditText) findViewById(R.id.sceneName);
        ivTimeSwitch = (ImageView) findViewById(R.id.iv_time_switch);
        tvTimeModel = (TextView) findViewById(R.id.tv_time_model);
        tvTriggerTime = (TextView) findViewById(R.id.tv_trigger_time);
        listView = (ListViewForScrollView) findViewById(R.id.scene_list_device);
        timeModelRootView = findViewById(R.id.ly_time_model);
        weekRootView = findViewById(R.id.ly_week);
        triggerTimeRootView = findViewById(R.id.ly_trigger_time);

        // A fresh list is created just before the adapter, so the adapter and the later sure()
        // callback share this exact instance.
        sceneDatas = new ArrayList<DeviceObj>();
        modelListAdapter = new ModelListAdapter(this, sceneDatas);
        listView.setAdapter(modelListAdapter);

        weekView = (TagCloudLayout) findViewById(R.id.week_container);
        weekAdapter = new WeekAdapter(this,
                SceneHelper.getDefaultSceneWeeks(), R.layout.scene_week_item);
        weekView.setAdapter(weekAdapter);
        weekView.setItemClickListener(new TagCloudLayout.TagItemClickListener() {

            @Override
            public void itemClick(int position) {
                // Tapping a weekday flips its status flag in the week data, which is later passed
                // as is to addScene; refresh redraws the tags.
                if (weekAdapter.getItem(position).isStatus()) {
                    weekAdapter.getItem(position).setStatus(false);
                } else {
                    weekAdapter.getItem(position).setStatus(true);
                }
                weekAdapter.refresh();
            }
        });


        ivTimeSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timeSwitchOnClickHandle();
            }
        });

        tvTimeModel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimeModel();
            }
        });

        tvTriggerTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePickerDialog();
            }
        });

        findViewById(R.id.scene_edit).setOnClickListener(
                new ResetDeviceOnClick());

        findViewById(R.id.model_sava_button).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // An empty name only shows a toast; no request is sent and no loading
                        // dialog appears.
                        String sceneName = tvSceneName.getText().toString();
                        if (!StringUtils.isEmpty(sceneName)) {
                            String timemodel = tvTimeModel.getText().toString();
                            String triggerTime = tvTriggerTime.getText().toString();
                            String planTypcode;
                            String planTime;
                            // The plan type comes from the switch flag plus the mode label text.
                            // With the switch off, or any other label, the type is DISABLE and
                            // planTime is null. For example, mode 每天 with trigger 07:30 gives
                            // EVERYDAY and a fixed date literal followed by " 07:30:00".
                            if (isTimeSwitchOn && timemodel.equals("每天")) {
                                planTypcode = "EVERYDAY";
                                planTime = "2037-01-01" + " " + triggerTime + ":00";
                            } else if (isTimeSwitchOn &&  timemodel.equals("当天")) {
                                planTypcode = "THATDAY";
                                // THATDAY and WEEKLY both use today's date as DateUtils.format
                                // renders it, then the trigger text with ":00" appended, so 18:05
                                // becomes "<today> 18:05:00".
                                planTime = DateUtils.format(new Date()) + " " + triggerTime + ":00";
                            } else if (isTimeSwitchOn && timemodel.equals("星期")) {
                                planTypcode = "WEEKLY";
                                planTime = DateUtils.format(new Date()) + " " + triggerTime + ":00";
                            } else {
                                planTypcode = "DISABLE";
                                planTime = null;
                            }
                            // The weekday list is sent for every plan type, not only WEEKLY. The
                            // loading dialog stays up until the Handler receives a reply message.
                            SceneHelper.addScene(sceneName, sceneDatas, planTypcode, planTime, weekAdapter.getDatas());
                            DialogView.loadingShow(SceneRegisteActivity.this,
                                    "数据提交中,请稍等...");
                        } else {
                            Toast.makeText(SceneRegisteActivity.this, "情景模式名称不能为空", Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }
                });
        findViewById(R.id.title_back).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });

        // Applies the initial switch state; because the flag starts false, this hides all three
        // timer rows.
        timeSwitchInit();
    }

    /**
     * Flips the timer switch and its icon. Turning it on shows the weekday row only if the mode
     * label currently reads 星期; turning it off hides all three timer rows.
     */
    private void timeSwitchOnClickHandle() {
        if (isTimeSwitchOn) {
            timeModelRootView.setVisibility(View.GONE);
            weekRootView.setVisibility(View.GONE);
            triggerTimeRootView.setVisibility(View.GONE);
            isTimeSwitchOn = false;
            ivTimeSwitch.setImageResource(R.drawable.device_off);
        } else {
            isTimeSwitchOn = true;
            timeModelRootView.setVisibility(View.VISIBLE);
            if(tvTimeModel.getText().toString().equals("星期")){
                weekRootView.setVisibility(View.VISIBLE);
            }else{
                weekRootView.setVisibility(View.GONE);
            }
            triggerTimeRootView.setVisibility(View.VISIBLE);
            ivTimeSwitch.setImageResource(R.drawable.device_on);
        }
    }

    /**
     * Uses the same visibility rules as the toggle but leaves the flag unchanged, so the layout
     * matches whatever isTimeSwitchOn already holds.
     */
    private void timeSwitchInit() {
        if (isTimeSwitchOn) {
            timeModelRootView.setVisibility(View.VISIBLE);

            if(tvTimeModel.getText().toString().equals("星期")){
                weekRootView.setVisibility(View.VISIBLE);
            }else{
                weekRootView.setVisibility(View.GONE);
            }
            triggerTimeRootView.setVisibility(View.VISIBLE);
            ivTimeSwitch.setImageResource(R.drawable.device_on);
        } else {
            timeModelRootView.setVisibility(View.GONE);
            weekRootView.setVisibility(View.GONE);
            triggerTimeRootView.setVisibility(View.GONE);
            ivTimeSwitch.setImageResource(R.drawable.device_off);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Each time the window regains focus, the content scrolls back to the top.
        if (hasFocus) {
            ScrollView sceneContentView = (ScrollView) findViewById(R.id.sl_scene_content);
            sceneContentView.scrollTo(0, 0);
        }
    }

    /**
     * 选择开始时间弹出时间选择框
     */
    public void showTimePickerDialog() {
        // The picker opens at the current hour and minute in 24-hour form; the chosen time arrives
        // in onTimeSet.
        Calendar _startTimeCalendar = Calendar.getInstance();
        TimePickerDialog timePickerDialog = TimePickerDialog.newInstance(
                SceneRegisteActivity.this, _startTimeCalendar.get(Calendar.HOUR_OF_DAY),
                _startTimeCalendar.get(Calendar.MINUTE), true, true);
        // Turns off closing on a single minute tap, so picking a minute does not dismiss the
        // dialog at once.
        timePickerDialog.setCloseOnSingleTapMinute(false);
        timePickerDialog.show(getSupportFragmentManager(), "timepicker");
    }

    /**
     * Offers the three timer modes. Choosing one writes it into tvTimeModel, whose text the save
     * handler and the visibility logic later compare against, and shows the weekday row only for
     * 星期.
     */
    private void showTimeModel() {
        List<String> gateWayList = new ArrayList<String>();
        gateWayList.add("每天");
        gateWayList.add("当天");
        gateWayList.add("星期");
        ListDialog<String> dialog = new ListDialog<String>(
                SceneRegisteActivity.this, "请选择定时类型",
                gateWayList, R.layout.item_uuid_list,
                new ListDialog.HandleSelectitem<String>() {
                    @Override
                    public void convertListItem(CommonViewHolder viewHolder,
                                                String item, int position) {
                        viewHolder.setText(R.id.uuid_text, item.toString());
                    }

                    @Override
                    public void getOnclickItem(int position, String item) {
                        tvTimeModel.setText(item);
                        if(item.equals("星期")){
                            weekRootView.setVisibility(View.VISIBLE);
                        }else{
                            weekRootView.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onDialogDismiss() {

                    }
                });

        dialog.show();
    }

    @SuppressLint("UseSparseArrays")
    class ResetDeviceOnClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Builds the selection state for the device dialog. Each already chosen device found
            // in the fresh list, matched through DeviceObj equality via contains and indexOf, is
            // marked selected at its index. Its previous opValue is copied onto that list entry,
            // so earlier settings survive reopening the dialog.
            List<DeviceObj> scenes = HELPER.getDevicesForScene();
            if (!scenes.isEmpty()) {
                HashMap<Integer, Boolean> isSelected = new HashMap<Integer, Boolean>();
                if (sceneDatas != null && !sceneDatas.isEmpty()) {
                    for (DeviceObj deviceObj : sceneDatas) {
                        if (scenes.contains(deviceObj)) {
                            int indexOf = scenes.indexOf(deviceObj);
                            isSelected.put(indexOf, true);
                            scenes.get(indexOf).setOpValue(
                                    deviceObj.getOpValue());
                        }
                    }
                }
                // isSelected is keyed by position in scenes; for example, if the second offered
                // device was chosen before, the map holds 1 → true.
                showMulSelectDialog("选择设备", scenes, isSelected);
            } else {
                // With no devices available, only this toast appears and no dialog opens.
                getToastor().showSingletonLongToast("当前设备为空，无法编辑");
            }
        }
    }


    private void showMulSelectDialog(String title, List<DeviceObj> scenes,
                                     HashMap<Integer, Boolean> isSelected) {
        MultipleChoiceDialog<DeviceObj> dialog =
                new MultipleChoiceDialog<DeviceObj>(SceneRegisteActivity.this, title, isSelected, scenes,
                        new MultipleChoiceDialog.MultipleChoiceListener<DeviceObj>() {
                            @Override
                            public void convertListItem(CommonViewHolder viewHolder, DeviceObj item, int position) {
                                viewHolder.setText(R.id.tv_device_name, item.getDeviceName());
                            }

                            @Override
                            public void cancel() {

                            }

                            @Override
                            public void sure(List<DeviceObj> result) {
                                // Replaces the contents in place because modelListAdapter holds
                                // this same list; an empty result leaves the scene with no
                                // devices.
                                sceneDatas.clear();
                                sceneDatas.addAll(result);
                                modelListAdapter.notifyDataSetChanged();
                            }
                        });
        dialog.show();
    }

    @Override
    public void onTimeSet(TimePickerDialog timePickerDialog, RadialPickerLayout view, int hourOfDay, int minute) {
        // Each part goes through DateUtil.addzero with width 2 and the two are joined with a
        // colon; the save handler appends ":00" to this text.
        String dateStr = DateUtil.addzero(hourOfDay, 2) + ":" + DateUtil.addzero(minute, 2);
        tvTriggerTime.setText(dateStr);
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every message hides the loading dialog first, including codes with no case below.
            DialogView.loadingHide();
            switch (msg.what) {
                // 200 closes the screen; 203 shows the reply note and then closes; 213 shows the
                // note and keeps the screen open.
                case 200:
                    finish();
                    break;
                case 203:
                    getToastor().showSingletonLongToast((String) msg.obj);
                    finish();
                    break;
                case 213:
                    getToastor().showSingletonLongToast((String) msg.obj);
                    break;
                // Codes 202 and 212, and any other code, only hide the loading dialog.
                default:
                    break;
            }
        }

    };

    @Override
    public void opCodeMessageReceived(Object message) {
        // The cast is unconditional, so every message delivered here must be a BaseOpResult. Only
        // five op codes are forwarded, each as a Message with the same what value and the result's
        // note as obj. Any other code is ignored, and the loading dialog stays up.
        BaseOpResult result = (BaseOpResult) message;
        if (203 == result.getOpCode()) {
            Message msg = new Message();
            msg.what = 203;
            msg.obj = result.getNote();
            handler.sendMessage(msg);
        } else if (213 == result.getOpCode()) {
            Message msg = new Message();
            msg.what = 213;
            msg.obj = result.getNote();
            handler.sendMessage(msg);
        } else if (202 == result.getOpCode()) {
            Message msg = new Message();
            msg.what = 202;
            msg.obj = result.getNote();
            handler.sendMessage(msg);
        } else if (212 == result.getOpCode()) {
            Message msg = new Message();
            msg.what = 212;
            msg.obj = result.getNote();
            handler.sendMessage(msg);
        } else if (200 == result.getOpCode()) {
            Message msg = new Message();
            msg.what = 200;
            msg.obj = result.getNote();
            handler.sendMessage(msg);
        }
    }

}

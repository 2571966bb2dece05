/*
 * Shows one scene passed in through the intent extra "sceneItemObj", lets the user edit its device
 * list and its timer (on/off switch, plan type, week days, trigger time), and submits the result
 * through SceneHelper.resetScene. initView fills the views from the scene and wires every click.
 * The timer state lives in isTimeSwitchOn plus the text of tvTimeModel and tvTriggerTime, which
 * the save handler reads back to pick a plan type code of EVERYDAY, THATDAY, WEEKLY or DISABLE.
 * The activity is registered with MessageHelper while alive, and op code results from
 * opCodeMessageReceived go through a Handler that hides the loading dialog, shows the result note
 * and, for op code 203, closes the screen.
 */
package com.privovel.wsn.smarthome.ui;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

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
import com.privovel.wsn.smarthome.dialog.PromptMessageDialog;
import com.privovel.wsn.smarthome.helper.MinaHelper;
import com.privovel.wsn.smarthome.helper.SceneHelper;
import com.privovel.wsn.smarthome.listener.IOpCodeMessageListener;
import com.privovel.wsn.smarthome.listener.MessageHelper;
import com.privovel.wsn.smarthome.obj.BaseOpResult;
import com.privovel.wsn.smarthome.obj.DeviceObj;
import com.privovel.wsn.smarthome.obj.SceneItemObj;
import com.privovel.wsn.smarthome.obj.SceneWeekItem;
import com.privovel.wsn.smarthome.tagcloud.TagCloudLayout;
import com.privovel.wsn.smarthome.util.StringUtils;
import com.sleepbot.datetimepicker.time.RadialPickerLayout;
import com.sleepbot.datetimepicker.time.TimePickerDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class SceneInfoActivity extends HomeBaseActivity implements IOpCodeMessageListener ,TimePickerDialog.OnTimeSetListener {

	// 当前场景
	private SceneItemObj currentSceneItem;
	// 星期的容器
	private TagCloudLayout weekView;
	/**
	 * Holds either the scene's own week items or SceneHelper's default list; its item statuses are
	 * toggled in place and copied into the scene only when saving in weekly mode.
	 */
	private WeekAdapter weekAdapter;
	/**
	 * Shared app helper; ResetDeviceOnClick asks it for the full list of devices a scene may
	 * contain.
	 */
	MinaHelper HELPER = SmartHomeApp.getIntanceHelper();

	private ListViewForScrollView listView;
	private ModelListAdapter modelListAdapter;

	/**
	 * Starts false, and only timeSwitchOnClickHandle flips it; the save handler treats false as
	 * DISABLE whatever the plan type text says.
	 */
	private boolean isTimeSwitchOn = false;
	// 包含星期Group整体
	private View weekRootView;
	// 模式类型选择栏的整体
	private View timeModelRootView;
	// 触发时间选择栏的整体
	private View triggerTimeRootView;

	/**
	 * Created during activity construction with no explicit Looper, so it runs on the main thread,
	 * where the toast and finish calls are made.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		// Every message hides the loading dialog, but only 203 and 213 show their note; 203 also
		// finishes the activity, and other codes fall through to default.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			DialogView.loadingHide();
			switch (msg.what) {
			case 203:
				getToastor().showSingletonLongToast((String) msg.obj);
				finish();
				break;
			case 213:
				getToastor().showSingletonLongToast((String) msg.obj);
				break;

			default:
				break;
			}
		}
	};
	// 定时开关
	private ImageView ivTimeSwitch;
	// 场景名
	private TextView tvSceneName;

	private TextView tvTimeModel;
	private TextView tvTriggerTime;

	/**
	 * Without the scene extra the activity finishes at once and never registers as a message
	 * listener, so initView can assume currentSceneItem is set.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info_scene);
		Serializable serializable = getIntent().getSerializableExtra("sceneItemObj");
		if (serializable == null) {
			finish();
		} else {
			this.currentSceneItem = (SceneItemObj) serializable;
			initView();
			MessageHelper.addMsgListener(this);
		}
	}

	/**
	 * Unregisters first so no op code result reaches this activity while it is being torn down.
	 */
	@Override
	protected void onDestroy() {
		MessageHelper.removeMsgListener(this);
		super.onDestroy();
	}

	/**
	 * Order matters at the end: tvTimeModel and tvTriggerTime are filled before
	 * timeSwitchOnClickHandle runs, because that method reads the model text to decide whether the
	 * week row is shown.
	 */
	public void initView() {

		TextView title = (TextView) findViewById(R.id.title_set);
		tvSceneName =(TextView) findViewById(R.id.sceneName);
		title.setText(this.currentSceneItem.getSceneName());
		tvSceneName.setText(this.currentSceneItem.getSceneName());
		this.ivTimeSwitch = (ImageView)findViewById(R.id.iv_time_switch);
		tvTimeModel = (TextView) findViewById(R.id.tv_time_model);
		tvTriggerTime = (TextView) findViewById(R.id.tv_trigger_time);

		listView = (ListViewForScrollView) findViewById(R.id.scene_list_device);
		// 模式类型选择条
		timeModelRootView = findViewById(R.id.ly_time_model);
		// week群组外部布局
		weekRootView = findViewById(R.id.ly_week);
		// 触发时间选择条
		triggerTimeRootView = findViewById(R.id.ly_trigger_time);

		this.modelListAdapter = new ModelListAdapter(this, this.currentSceneItem.getDeviceObjs());
		this.listView.setAdapter(this.modelListAdapter);

		// 星期的Group ，由TagCloudLayout动态添加weekItemView（布局文件：scene_week_item.xml）
		weekView = (TagCloudLayout) findViewById(R.id.week_container);
		// An empty or null week list falls back to SceneHelper's defaults so the week row always
		// has items to tap.
		List<SceneWeekItem> sceneWeekItems = currentSceneItem.getSceneWeekItems();
		if (sceneWeekItems != null && !sceneWeekItems.isEmpty()) {
			weekAdapter = new WeekAdapter(this, sceneWeekItems, R.layout.scene_week_item);
		} else {
			weekAdapter = new WeekAdapter(this, SceneHelper.getDefaultSceneWeeks(), R.layout.scene_week_item);
		}
		weekView.setAdapter(weekAdapter);
		// Each tap inverts one day's status on the adapter's own item, then refresh redraws the
		// tags.
		weekView.setItemClickListener(new TagCloudLayout.TagItemClickListener() {

			@Override
			public void itemClick(int position) {
				// groupView中的选择Week Item
				if (weekAdapter.getItem(position).isStatus()) {
					weekAdapter.getItem(position).setStatus(false);
				} else {
					weekAdapter.getItem(position).setStatus(true);
				}
				weekAdapter.refresh();
			}
		});

		// 时间定时栏：定时开关
		this.ivTimeSwitch.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				timeSwitchOnClickHandle();
			}
		});

		// 模式类型
		tvTimeModel.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showTimeModel();
			}
		});

		// 触发时间
		tvTriggerTime.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showTimePickerDialog();
			}
		});
		// 编辑场景内设备
		findViewById(R.id.scene_edit).setOnClickListener(new ResetDeviceOnClick());
		// 保存
		findViewById(R.id.model_sava_button).setOnClickListener(new View.OnClickListener() {

			// Reads the timer back from the view texts, sets the plan type code on the scene,
			// builds a "date time:00" string, then submits and shows the loading dialog until a
			// result message hides it.
			public void onClick(View arg0) {
				String timemodel = tvTimeModel.getText().toString();
				String triggerTime = tvTriggerTime.getText().toString();
				String planTime = null;
				// Example: switch on, every-day label, trigger "08:30" gives planTime as a fixed
				// date followed by " 08:30:00".
				if (isTimeSwitchOn && timemodel.equals("每天")) {
					// 每天：使用固定的2037年日期
					currentSceneItem.setPlanTypcode("EVERYDAY");
					planTime = "2037-01-01 " + triggerTime + ":00";
					// 当天
				} else if (isTimeSwitchOn && timemodel.equals("当天")) {
					// Example: at 14:30 a same-day trigger of "14:00" becomes today plus "
					// 14:00:00", which parses to an earlier time, so a toast is shown and nothing
					// is submitted.
					planTime = DateUtils.format(new Date()) + " " + triggerTime + ":00";
					if (DateUtils.getMilliseconds(planTime) < System.currentTimeMillis()) {
						getToastor().showSingletonLongToast("当天定时时间无效，请重新选择触发时间");
						return;
					}
					currentSceneItem.setPlanTypcode("THATDAY");
					// 星期
				} else if (isTimeSwitchOn && timemodel.equals("星期")) {
					currentSceneItem.setPlanTypcode("WEEKLY");
					planTime = DateUtils.format(new Date()) + " " + triggerTime + ":00";
					// Only the weekly branch copies the edited day selections into the scene;
					// other modes keep the scene's previous week items.
					currentSceneItem.setSceneWeekItems(weekAdapter.getDatas());
				} else {
					// 定时关闭或类型无效
					currentSceneItem.setPlanTypcode("DISABLE");
				}
				// In the DISABLE branch planTime is still null when it is passed here.
				SceneHelper.resetScene(currentSceneItem, planTime);
				DialogView.loadingShow(SceneInfoActivity.this, "数据提交中,请稍等...");
			}
		});
		findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// An empty, DISABLE or unknown code calls timeSwitchInit while isTimeSwitchOn is still
		// false, so the timer rows start hidden and the switch shows off.
		String planTypcode = currentSceneItem.getPlanTypcode();
		if (StringUtils.isEmpty(planTypcode) || planTypcode.equals("DISABLE")) {
			timeSwitchInit();
		} else if (planTypcode.equals("EVERYDAY")) {
			tvTimeModel.setText("每天");
			long planTime = currentSceneItem.getPlanTime();
			tvTriggerTime.setText(DateUtils.formatMinTime(planTime));
			// With isTimeSwitchOn false at this point, this call turns the switch on and shows the
			// rows for the model just written.
			timeSwitchOnClickHandle();
		} else if (planTypcode.equals("THATDAY")) {
			long planTime = currentSceneItem.getPlanTime();
			// A same-day plan whose time has passed is shown as switched off rather than with a
			// stale time.
			if (planTime >= System.currentTimeMillis()) {
				tvTimeModel.setText("当天");
				tvTriggerTime.setText(DateUtils.formatMinTime(planTime));
				timeSwitchOnClickHandle();
			} else {
				timeSwitchInit();
			}
		} else if (planTypcode.equals("WEEKLY")) {
			tvTimeModel.setText("星期");
			long planTime = currentSceneItem.getPlanTime();
			tvTriggerTime.setText(DateUtils.formatMinTime(planTime));
			timeSwitchOnClickHandle();
		} else {
			timeSwitchInit();
		}
	}

	/**
	 * 定时条处理定时开关的方法
	 */
	private void timeSwitchOnClickHandle() {
		// Toggles: on hides all three timer rows and shows the off icon; off shows the model and
		// trigger rows, plus the week row only when the current model text is the weekly label.
		if (isTimeSwitchOn) {
			timeModelRootView.setVisibility(View.GONE);
			weekRootView.setVisibility(View.GONE);
			triggerTimeRootView.setVisibility(View.GONE);
			isTimeSwitchOn = false;
			ivTimeSwitch.setImageResource(R.drawable.device_off);
		} else {
			isTimeSwitchOn = true;
			timeModelRootView.setVisibility(View.VISIBLE);
			String tmpTimeModel = tvTimeModel.getText().toString();
			if (tmpTimeModel.equals("星期")) {
				weekRootView.setVisibility(View.VISIBLE);
			} else {
				weekRootView.setVisibility(View.GONE);
			}
			triggerTimeRootView.setVisibility(View.VISIBLE);
			ivTimeSwitch.setImageResource(R.drawable.device_on);
		}
	}

	/**
	 * 初始化定时条的方法
	 */
	private void timeSwitchInit() {
		// Redraws the rows from the current flag without changing it, unlike
		// timeSwitchOnClickHandle.
		if (isTimeSwitchOn) {
			timeModelRootView.setVisibility(View.VISIBLE);
			String tmpTimeModel = tvTimeModel.getText().toString();
			if (tmpTimeModel.equals("星期")) {
				weekRootView.setVisibility(View.VISIBLE);
			} else {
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
		// Runs on every focus gain, including after a dialog or picker closes, so the content is
		// scrolled back to the top each time.
		if (hasFocus) {
			// 滑动到顶部
			ScrollView content = (ScrollView) this.findViewById(R.id.sl_scene_content);
			content.scrollTo(0, 0);
		}
	}

	/**
	 * 弹出 时间选择控件
	 */
	private void showTimePickerDialog() {
		// The picker opens at the current hour and minute; its result arrives in onTimeSet.
		Calendar startTime = Calendar.getInstance();
		TimePickerDialog tpd = TimePickerDialog.newInstance(this, startTime.get(Calendar.HOUR_OF_DAY),
				startTime.get(Calendar.MINUTE), true, true);
		tpd.setCloseOnSingleTapMinute(false);
		tpd.show(getSupportFragmentManager(), "timepicker");
	}

	/**
	 * 选择模式类型
	 */
	private void showTimeModel() {
		List<String> gateWayList = new ArrayList<String>();
		gateWayList.add("每天");
		gateWayList.add("当天");
		gateWayList.add("星期");
		ListDialog<String> diolog = new ListDialog<String>(this, "请选择定时类型", gateWayList, R.layout.item_uuid_list,
				new ListDialog.HandleSelectitem<String>() {

					@Override
					public void getOnclickItem(int position, String item) {
						// Only the label and week row visibility change here; the switch state and
						// the save path read this text later.
						tvTimeModel.setText(item);
						if (item.equals("星期")) {
							weekRootView.setVisibility(View.VISIBLE);
						} else {
							weekRootView.setVisibility(View.GONE);
						}
					}

					@Override
					public void onDialogDismiss() {
					}

					@Override
					public void convertListItem(CommonViewHolder holder, String item, int position) {
						holder.setText(R.id.uuid_text, item.toString());
					}
				});
		diolog.show();

	}

	/**
	 * 显示多选的对话框
	 */
	private void showMulSelectDialog(String title, List<DeviceObj> deviceObjs, HashMap<Integer, Boolean> isSelected) {
		// isSelected maps positions in deviceObjs to true for devices already in the scene.
		MultipleChoiceDialog<DeviceObj> diolog = new MultipleChoiceDialog<DeviceObj>(this, title, isSelected,
				deviceObjs, new MultipleChoiceDialog.MultipleChoiceListener<DeviceObj>() {

					@Override
					public void cancel() {

					}

					@Override
					public void sure(List<DeviceObj> deviceObjsNew) {
						// Clears and refills the scene's existing list instead of replacing it,
						// then asks the adapter to redraw.
						currentSceneItem.getDeviceObjs().clear();
						currentSceneItem.getDeviceObjs().addAll(deviceObjsNew);
						modelListAdapter.notifyDataSetChanged();
					}

					@Override
					public void convertListItem(CommonViewHolder holder, DeviceObj item, int position) {
						holder.setText(R.id.tv_device_name, item.getDeviceName());
					}
				});
		diolog.show();
	}

	/**
	 * Taken when the activity is built, so onTimeSet checks the chosen time against that day, not
	 * against the day of the tap.
	 */
	private Calendar mCalendar = Calendar.getInstance();

	@Override
	public void onTimeSet(TimePickerDialog timePickerDialog, RadialPickerLayout view, int hourOfDay, int minute) {
		// Hour and minute each go through DateUtil.addzero with width 2 and are joined by a colon;
		// this text is also what the save handler appends ":00" to.
		String dateStr = DateUtil.addzero(hourOfDay, 2) + ":" + DateUtil.addzero(minute, 2);
		// Only the same-day mode checks that the picked time is still ahead; other modes accept
		// any time of day.
		if (null != tvTimeModel && tvTimeModel.getText().toString().equals("当天")) {
			int Year = mCalendar.get(Calendar.YEAR);
			int mouth = mCalendar.get(Calendar.MONTH) + 1;
			int Day = mCalendar.get(Calendar.DAY_OF_MONTH);

			StringBuilder selectTime = new StringBuilder();
			selectTime.append(String.valueOf(Year)).append("-").append(String.valueOf(mouth)).append("-")
					.append(String.valueOf(Day)).append(" ").append(dateStr).append(":00");
			// When the picked time has passed, the dialog is shown and the method returns, leaving
			// the old trigger text unless the dialog's listener button is pressed.
			long longselectTime = DateUtils.getMilliseconds(selectTime.toString());
			if (longselectTime < System.currentTimeMillis()) {
				new PromptMessageDialog.Builder(this).setTitle("时间选择").setMessage("当天定时时间无效，是否启用1分钟后时间定时？")
						.setPositiveButton("取消", null).setNegativeButton("确认", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Writes the time one minute ahead (60 * 1000 ms) formatted by
						// DateUtils.formatMinTime.
						tvTriggerTime.setText(DateUtils.formatMinTime(System.currentTimeMillis() + 60 * 1000));
					}
				}).create().show();
				return;
			}
		}
		tvTriggerTime.setText(dateStr);
	}

	@Override
	public void opCodeMessageReceived(Object message) {
		// Casts every incoming message to BaseOpResult and forwards 202, 203, 212 and 213 with the
		// note as msg.obj; any other op code is ignored here.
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
		} else if (202 == (result.getOpCode())) {
			Message msg = new Message();
			msg.obj = result.getNote();
			msg.what = 202;
			handler.sendMessage(msg);

		} else if (212 == (result.getOpCode())) {
			Message msg = new Message();
			msg.obj = result.getNote();
			msg.what = 212;
			handler.sendMessage(msg);
		}
	}

	@SuppressLint("UseSparseArrays")
	class ResetDeviceOnClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// If the helper returns no devices the dialog is not opened and a toast is shown
			// instead.
			List<DeviceObj> devices = HELPER.getDevicesForScene();
			if (!devices.isEmpty()) {
				// 标记场景中已有的设备并带入其操作值
				HashMap<Integer, Boolean> isSelected = new HashMap<Integer, Boolean>();
				if (currentSceneItem.getDeviceObjs() != null && !currentSceneItem.getDeviceObjs().isEmpty()) {
					for (DeviceObj deviceObj : currentSceneItem.getDeviceObjs()) {
						// contains and indexOf rely on DeviceObj equality, so a scene device
						// matches an entry in the helper's list without being the same object.
						if (devices.contains(deviceObj)) {
							int index = devices.indexOf(deviceObj);
							isSelected.put(index, true);
							// Copies the scene's operation value onto the matching object in the
							// helper's list, so the dialog shows the scene's current setting for
							// that device.
							devices.get(index).setOpValue(deviceObj.getOpValue());

						}
					}
				}
				// The scene name is used as the dialog title.
				showMulSelectDialog(currentSceneItem.getSceneName(), devices, isSelected);
			} else {
				getToastor().showSingletonLongToast("当前设备为空，无法编辑");
			}
		}
	}
}

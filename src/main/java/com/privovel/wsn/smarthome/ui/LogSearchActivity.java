/*
 * Lets the user pick a date range and a user name as filters for a log list, then returns them to
 * the calling screen. onCreate fills the fields from a LogSerchInfoObj passed under the
 * "loadLoghoder" extra. The two date fields share one DatePickerDialog, and its fragment tag tells
 * onDateSet which field to fill. The user picker needs the org-unit list held by the shared
 * MinaHelper; when that list is empty, a POST fetches it, stores it in the helper and reopens the
 * picker. Pressing search builds a new LogSerchInfoObj, checks the date order and returns it with
 * RESULT_OK under the same extra key.
 */
package com.privovel.wsn.smarthome.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.duowan.mobile.netroid.listener.CustomListener;
import com.duowan.mobile.netroid.request.request.CustomStringRequest;
import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.privovel.app.R;
import com.privovel.print.util.DateUtils;
import com.privovel.wsn.smarthome.adapter.CommonViewHolder;
import com.privovel.wsn.smarthome.app.OpDeviceEnum;
import com.privovel.wsn.smarthome.app.SmartHomeApp;
import com.privovel.wsn.smarthome.bean.UserDevice;
import com.privovel.wsn.smarthome.bean.WsnOrgUnitBean;
import com.privovel.wsn.smarthome.dialog.CustomSingleSelectionDialog;
import com.privovel.wsn.smarthome.helper.HomeOrgUnitHelper;
import com.privovel.wsn.smarthome.helper.MinaHelper;
import com.privovel.wsn.smarthome.net.http.SmartHomeConstant;
import com.privovel.wsn.smarthome.obj.BaseHomeOrgUnitAdmin;
import com.privovel.wsn.smarthome.obj.LogSerchInfoObj;
import com.privovel.wsn.smarthome.util.StringUtils;
import com.privovel.wsn.smarthome.view.ClearButton;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 日志搜索界面
 */
public class LogSearchActivity extends HttpBaseActivity implements View.OnClickListener,
		DatePickerDialog.OnDateSetListener {

	/**
	 * Shared helper that holds the org-unit list; initHomeUsers reads it and the network callback
	 * writes it.
	 */
	MinaHelper HELPER = SmartHomeApp.getIntanceHelper();
	/**
	 * Fragment tags for the shared date picker; onDateSet compares the shown dialog's tag with
	 * these to choose which field to fill.
	 */
	private static final String DATEPICKER_START_TIMR_TAG = "DATEPICKER_START_TIMR";
	private static final String DATEPICKER_END_TIME_TAG = "DATEPICKER_END_TIME";

	private ClearButton startTimeView;
	private ClearButton endTimeView;
	private Button btUserSelect;
	private Button btUserSearch;
	/**
	 * 上个页面传过来的日志code
	 */
	private String logCode;
	private DatePickerDialog datePickerDialog;
	/**
	 * 用户选择的条件对话框
	 */
	private CustomSingleSelectionDialog<UserDevice> dialog;
	/**
	 * Default text of the user button and first entry of the picker list, so it is also what gets
	 * returned as the username when the user leaves the choice unchanged.
	 */
	private static final String ALL_USER = "全部用户";
	/**
	 * 所有用户列表
	 */
	private List<UserDevice> users = new ArrayList<UserDevice>();
	/**
	 * 是否已加载了用户
	 */
	private boolean usersLoaded = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_log_search);
		findViewById(R.id.title_back).setOnClickListener(this);
		((TextView) findViewById(R.id.title_set)).setText("日志搜索条件");
		startTimeView = (ClearButton) findViewById(R.id.datastart);
		endTimeView = (ClearButton) findViewById(R.id.dataend);
		btUserSelect = (Button) findViewById(R.id.bt_user_select);
		btUserSearch = (Button) findViewById(R.id.bt_log_search);
		// Opening the start picker highlights the start field and resets the end field's
		// background; clearing only resets the start field's background.
		startTimeView.setDateOnclick(new ClearButton.IDateOnclick() {

			@Override
			public void DateOnclick() {
				endTimeView.setBackgroundResource(R.drawable.duser_select);
				startTimeView.setBackgroundResource(R.drawable.downduser_select);
				showDatePickerDialog(DATEPICKER_START_TIMR_TAG);

			}

			@Override
			public void ClearOnclick() {
				startTimeView.setBackgroundResource(R.drawable.duser_select);
			}
		});
		endTimeView.setDateOnclick(new ClearButton.IDateOnclick() {

			@Override
			public void DateOnclick() {
				startTimeView.setBackgroundResource(R.drawable.duser_select);
				endTimeView.setBackgroundResource(R.drawable.downduser_select);

				showDatePickerDialog(DATEPICKER_END_TIME_TAG);
			}

			@Override
			public void ClearOnclick() {
				endTimeView.setBackgroundResource(R.drawable.duser_select);
			}
		});
		btUserSelect.setOnClickListener(this);
		btUserSearch.setOnClickListener(this);
		btUserSelect.setText(ALL_USER);
		// Restores earlier filters: a start or end time of 0 or less counts as unset and leaves
		// that field empty, and an empty username keeps the all-users label.
		Serializable serializable = getIntent().getSerializableExtra("loadLoghoder");
		if (serializable != null && serializable instanceof LogSerchInfoObj) {
			LogSerchInfoObj logSerchInfoObj = (LogSerchInfoObj) serializable;
			if (logSerchInfoObj != null) {
				this.logCode = logSerchInfoObj.getLogCode();
				long startTime = logSerchInfoObj.getStartTime();
				if (startTime > 0) {
					startTimeView.setText(DateUtils.format(new Date(startTime)));
				}
				long endTime = logSerchInfoObj.getEndTime();
				if (endTime > 0) {
					endTimeView.setText(DateUtils.format(new Date(endTime)));
				}
				String username = logSerchInfoObj.getUsername();
				if (!StringUtils.isEmpty(username)) {
					btUserSelect.setText(username);
				}
				if (!StringUtils.isEmpty(logCode)) {
					if (logCode.equals("LOG_ALARM") || logCode.equals("LOG_HOME_ALL")) {
						// 这两类日志不显示用户选择
						findViewById(R.id.user_select_root_view).setVisibility(View.GONE);
					}
				}
			}
		}
	}

	/**
	 * 跳出日历框
	 * 
	 * @param tags
	 */
	private void showDatePickerDialog(String tags) {
		// Built once, preset to the current day, and reused for both fields; only the tag passed
		// to show() tells the two uses apart later.
		if (datePickerDialog == null) {
			Calendar calendar = Calendar.getInstance();
			datePickerDialog = DatePickerDialog.newInstance(this, calendar.get(Calendar.YEAR),
					calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), true);
		}
		datePickerDialog.setVibrate(true);
		datePickerDialog.setCloseOnSingleTapDay(false);
		datePickerDialog.show(getSupportFragmentManager(), tags);
	}

	@Override
	public void onDateSet(DatePickerDialog datePickerDialog, int year, int monthOfYear, int dayOfMonth) {
		// Month is 0-based and nothing is zero-padded, so monthOfYear 2 and dayOfMonth 5 produce
		// text ending in "-3-5".
		String DialogTag = datePickerDialog.getTag();
		StringBuilder builder = new StringBuilder();
		builder.append(year).append("-").append((monthOfYear + 1)).append("-")
				.append(dayOfMonth);
		// A null or unknown tag fills neither field.
		if (DialogTag != null && DialogTag.equals(DATEPICKER_START_TIMR_TAG)) {
			startTimeView.setText(builder.toString());
		} else {
			if (DialogTag != null && DialogTag.equals(DATEPICKER_END_TIME_TAG)) {
				endTimeView.setText(builder.toString());
			}
		}
	}

	public void showUserSelectDialog() {
		// The cached list counts as loaded only when it is non-empty; otherwise a network fetch
		// starts and this method returns, to be called again from the request's success callback.
		if (!usersLoaded) {
			//加载所有用户
			List<WsnOrgUnitBean> orgUnitBeanList = HELPER.getOrgUnitBeanList();
			if (orgUnitBeanList == null || orgUnitBeanList.isEmpty()) {
				// 网络加载所有用户
				BaseHomeOrgUnitAdmin listOrgunit = HomeOrgUnitHelper.getListOrgunit();
				getHomeOrgUnitUser(listOrgunit);
				return;
			} else {
				usersLoaded = true;
				initHomeUsers();
			}
		}

		// Created once around the users list; initHomeUsers only clears and refills that same list
		// object rather than replacing it.
		if (dialog == null) {
			dialog = new CustomSingleSelectionDialog<UserDevice>(this, users, "用户选择", R.layout.item_uuid_list,
					new CustomSingleSelectionDialog.SelectItemOnclick<UserDevice>() {

						@Override
						public void onItemOnclick(int positon, UserDevice name) {
							// Only the button text changes; logSearchOnclickHandle reads the
							// chosen name back from the button.
							btUserSelect.setText(name.getUsername());
						}

						@Override
						public void convertListItem(CommonViewHolder viewHolder, UserDevice item, int position) {
							viewHolder.setText(R.id.uuid_text, item.getUsername());
						}
					});
		}
		dialog.show();
	}

	/**
	 * 家居用户网络请求
	 * 
	 * @param obj
	 */
	public void getHomeOrgUnitUser(BaseHomeOrgUnitAdmin obj) {
		// Posts the given org-unit query as JSON under the OP_ORGUNIT_LIST name, plus a random
		// "&_" value so the parameters of each request differ.
		String url = SmartHomeConstant.getHomeOrgUnitUserUrl();
		Map<String, String> params = new HashMap<String, String>();
		params.put(OpDeviceEnum.OP_ORGUNIT_LIST.name(), JSON.toJSONString(obj));
		params.put("&_", String.valueOf(Math.random()));
		// 1 = POST
		CustomStringRequest request = new CustomStringRequest(1, url, params,
				new CustomListener<String>(this, requestQueue, OpDeviceEnum.OP_ORGUNIT_LIST.name(), true) {

					@Override
					public void onSuccess(String response) {
						// A null parse or a false result leaves usersLoaded false, so the next tap
						// on the user button tries the network again.
						BaseHomeOrgUnitAdmin parseObject = JSON.parseObject(response, BaseHomeOrgUnitAdmin.class);
						if (parseObject == null) {
							getToastor().showSingletonLongToast("加载家居用户失败");
							usersLoaded = false;
							return;
						}
						if (parseObject.isResult()) {
							usersLoaded = true;
							List<WsnOrgUnitBean> units = parseObject.getWsnOrgUnitBeans();
							// Stored in the shared helper first because initHomeUsers reads from
							// there; usersLoaded is already true, so the following
							// showUserSelectDialog call skips loading and opens the dialog.
							HELPER.setOrgUnitBeanList(units);
							initHomeUsers();
							showUserSelectDialog();
						} else {
							usersLoaded = false;
							getToastor().showSingletonLongToast(parseObject.getMessage());

						}
					}

				});
		request.setTag(OpDeviceEnum.OP_ORGUNIT_LIST.name());
		requestQueue.add(request);
	}

	/**
	 * Rebuilds users as the all-users entry followed by each unit's user devices in unit order;
	 * units with a null or empty device list add nothing, and a null unit list leaves only the
	 * first entry.
	 */
	private void initHomeUsers() {
		UserDevice userDevice = new UserDevice();
		userDevice.setUsername(ALL_USER);
		users.clear();
		users.add(userDevice);
		List<WsnOrgUnitBean> units = HELPER.getOrgUnitBeanList();
		// 所有用户设置
		if (units != null) {
			for (WsnOrgUnitBean bean : units) {
				List<UserDevice> userDeviceList = bean.getUserDeviceList();
				if (userDeviceList != null && !userDeviceList.isEmpty()) {
					users.addAll(userDeviceList);
				}
			}
		}
	}

	/**
	 * Builds the result from the current field text; a start date gets 00:00:00 and an end date
	 * 23:59:59, so both whole days are covered and choosing the same day in both fields still
	 * gives a start before the end.
	 */
	private void logSearchOnclickHandle() {
		LogSerchInfoObj logSerchInfoObj = new LogSerchInfoObj();
		logSerchInfoObj.setLogCode(logCode);
		String username = null;
		if (btUserSelect.getText() != null) {
			username = btUserSelect.getText().toString();
		}
		logSerchInfoObj.setUsername(username);
		if (!StringUtils.isEmpty(startTimeView.getText())) {
			StringBuilder startbuilder=new StringBuilder();
			startbuilder.append(startTimeView.getText().toString()).append(" ").append("00:00:00");
			logSerchInfoObj.setStartTime(DateUtils.getMilliseconds(startbuilder.toString()));
		}
		if (!StringUtils.isEmpty(endTimeView.getText())) {
			StringBuilder endbuilder=new StringBuilder();
			endbuilder.append(endTimeView.getText().toString()).append(" ").append("23:59:59");
			logSerchInfoObj.setEndTime(DateUtils.getMilliseconds(endbuilder.toString()));
		}
		// The order check runs only when both times are positive; a start at or after the end
		// keeps the screen open with a toast.
		long startTime=logSerchInfoObj.getStartTime();
		long endTime=logSerchInfoObj.getEndTime();
		if(startTime>0 && endTime>0){
			if(startTime>=endTime){
				getToastor().showSingletonLongToast("时间选择错误，截止日期不能小于开始日期,请重新选择");
				return;
			}
		}
		// Returned under the same "loadLoghoder" key that onCreate reads, so passing it back in
		// restores these filters.
		Intent data = new Intent();
		data.putExtra("loadLoghoder", logSerchInfoObj);
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.bt_user_select:

			showUserSelectDialog();
			break;
		case R.id.bt_log_search:
			logSearchOnclickHandle();
		default:
			break;
		}
	}

	

}

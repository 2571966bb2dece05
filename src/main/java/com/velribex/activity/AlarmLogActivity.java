/*
 * Shows the stored alarm log of the camera passed in the intent extra "device", reading up to 30
 * rows from the database into a list adapter and deleting every row after the 30th in cursor
 * order. onCreate must create the views, database helper and adapter before getDataFromOther runs,
 * because initData uses all three; onNewIntent reloads for the new device. Tapping an entry copies
 * the camera's id, account and password into the shared SystemValue fields, requests system params
 * from the native layer on a background thread and opens PlayActivity. A more-actions menu
 * triggers a refresh, and another branch opens or offers to download a mail app.
 */
package com.velribex.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.privovel.app.R;
import com.privovel.wsn.smarthome.dialog.PromptMessageDialog;
import com.privovel.wsn.smarthome.ui.BaseActivity;
import com.velribex.adapter.AlarmLogAdapter;
import com.velribex.bean.AlarmLogBean;
import com.velribex.bean.SystemValue;
import com.velribex.bean.WsnCameraBean;
import com.velribex.customView.CustomMoreDialog;
import com.velribex.util.DatabaseUtil;

import java.io.Serializable;

import vstc2.nativecaller.NativeCaller;

public class AlarmLogActivity extends BaseActivity implements
		View.OnClickListener , CustomMoreDialog.MoreDialogItemOnClick {

	private String path = "http://app.mail.qq.com/cgi-bin/mailapp";
	private static final String MAIL_PACKAGE_NAME = "com.tencent.androidqqmail";
	private Button btnBack;
	private ListView listView;
	private TextView tvNoLog;

	private AlarmLogAdapter adapter;
	private WsnCameraBean device;
	private DatabaseUtil dbUtil = null;
	private CustomMoreDialog moreDialog;

	private void findView() {
		btnBack = (Button) findViewById(R.id.back);
		listView = (ListView) findViewById(R.id.listView);
		tvNoLog = (TextView) findViewById(R.id.no_log);
		listView.setEmptyView(tvNoLog);
	}

	/**
	 * With no "device" extra the screen finishes instead, so initData never runs with a null
	 * device.
	 */
	private void getDataFromOther() {
		Serializable obj = getIntent().getSerializableExtra("device");
		if (obj != null) {
			device = (WsnCameraBean) obj;
			initData();
		} else {
			finish();
		}
	}

	private void initData() {

		// Clearing first keeps a refresh or a new intent from appending the same rows twice.
		adapter.clearAllAlarmLog();
		dbUtil.open();
		Cursor cursor = dbUtil.queryAllAlarmLog(device.getCameraId());
		int count = 0;
		while (cursor.moveToNext()) {
			// count is incremented before the test, so rows 1 to 30 are shown; with 35 rows, rows
			// 31 to 35 are deleted and the log prints 1 to 5.
			if (++count <= 30) {
				String createTime = cursor.getString(cursor
						.getColumnIndex("createtime"));
				String content = cursor.getString(cursor
						.getColumnIndex("content"));
				Log.d("tag", "createTime:" + createTime);
				AlarmLogBean alarmLog = new AlarmLogBean();
				// The stored English "Motion Alarm" text is swapped for a localized label; any
				// other content is shown unchanged.
				if (content.equals("Motion Alarm")) {
					content = "移动侦测报警";
				}
				alarmLog.setContent(content);
				alarmLog.setCreatetime(createTime);
				alarmLog.setCamName(device.getCameraName());
				adapter.addAlarmLog(alarmLog);
			} else {// 超过30条日志
				String createTime = cursor.getString(cursor
						.getColumnIndex("createtime"));
				cursor.getString(cursor
						.getColumnIndex("content"));
				// Removal is keyed by camera id plus this row's createtime, not by a row id.
				dbUtil.delAlarmLog(device.getCameraId(), createTime);
				Log.d("tag", "删除多余的报警日志：" + (count - 30));
			}
		}
		// The adapter is notified once after the whole loop rather than per added row.
		adapter.notifyDataSetChanged();

		dbUtil.close();
	}

	private void setListener() {
		btnBack.setOnClickListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(AlarmLogActivity.this,
						PlayActivity.class);
				// A null field leaves the value already held in SystemValue from an earlier device
				// in place.
				if (device.getCameraId() != null) {
					SystemValue.deviceId = device.getCameraId();
				}
				if (device.getAccount() != null) {
					SystemValue.deviceName = device.getAccount();
				}
				if (device.getPassword() != null) {
					SystemValue.devicePass = device.getPassword();
				}

				// The native request runs off the UI thread and is only started, not awaited,
				// before PlayActivity opens.
				new Thread() {
					public void run() {
						NativeCaller.PPPPGetSystemParams(device.getCameraId(),
								4);
					};
				}.start();
				startActivity(intent);
			}
		});
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.back:
			finish();
			break;

		default:
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alarmlog);
		findView();
		dbUtil = new DatabaseUtil(this);
		adapter = new AlarmLogAdapter(this);
		listView.setAdapter(adapter);
		setListener();
		getDataFromOther();
	}

	@Override
	protected void onDestroy() {
		dbUtil = null;
		adapter = null;
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		getDataFromOther();
	}

	/**
	 * Returns true unless the package manager throws NameNotFoundException for the name.
	 */
	public boolean isInstall(Context context, String packname) {
		PackageManager packageManager = context.getPackageManager();
		boolean rev = true;
		try {
			packageManager.getPackageInfo(packname, 0);
		} catch (PackageManager.NameNotFoundException e) {
			rev = false;
		}
		return rev;
	}

	public void openMail() {
		PackageManager packageManager = getPackageManager();
		Intent pkg = new Intent();
		pkg = packageManager.getLaunchIntentForPackage(MAIL_PACKAGE_NAME);
		startActivity(pkg);
	}

	private void showDownLoadMailDialog() {
		PromptMessageDialog dialog = new PromptMessageDialog.Builder(this)
		.setTitle("下载邮箱管家")
		.setMessage("该功能需要下载邮箱管家,确定要下载吗？")
		.setPositiveButton("取消", null)
		.setNegativeButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				downloadBySystem();
			}
		}).create();
		dialog.show();

	}

	/**
	 * Opens path with ACTION_VIEW, leaving the choice of handling app to the system.
	 */
	private void downloadBySystem() {
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		Uri content_url = Uri.parse(path);
		intent.setData(content_url);
		startActivity(intent);
	}
	
	public void MoreActionOnClick(View v){
		// The menu is built once, anchored to the first view passed in, and reused on later calls.
		if (moreDialog == null) {
			moreDialog = new CustomMoreDialog(AlarmLogActivity.this, v,
					CustomMoreDialog.MODE_DEFAULT, new String[] {
							"刷新"}, AlarmLogActivity.this,true);
		}
		moreDialog.show();
		
	}

	@Override
	public void onClick(CustomMoreDialog custommoredialog, View v, int position, String str) {
		
		// Position 0 re-runs initData to reload the list; position 1 opens the mail app if
		// installed or asks to download it.
		switch (position) {
		case 0:
			moreDialog.cancel();
			initData();
			break;

		case 1:
			moreDialog.cancel();
			boolean install = isInstall(AlarmLogActivity.this, MAIL_PACKAGE_NAME);
			if (install) {
				openMail();
			} else {
				showDownLoadMailDialog();
			}		
			break;

		default:
			break;
		}
		
	}
}

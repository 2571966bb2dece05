/*
 * Shows the settings screen for one camera, which the launching Intent passes as a "device" extra.
 * onCreate reads the extras and builds two lists: a fixed edit/delete list and a settings list.
 * The settings list comes from the keys of MaplistItems, and each key maps to a code string that
 * onItemClick switches on to open a sub-screen or a confirm dialog. Deleting posts to the server;
 * on success it broadcasts "refresh_receiver" and closes. Reboot and factory reset call
 * NativeCaller and then open CountdownWindow, whose result 700 closes this screen too. Mail
 * settings need a ClientConfigBean, which is fetched on first use and kept in a field.
 */
package com.velribex.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.duowan.mobile.netroid.listener.CustomListener;
import com.duowan.mobile.netroid.request.request.CustomStringRequest;
import com.privovel.app.R;
import com.privovel.app.util.AccountUtil;
import com.privovel.app.util.SignKeyHelp;
import com.privovel.app.view.ListViewForScrollView;
import com.privovel.wsn.smarthome.dialog.PromptMessageDialog;
import com.privovel.wsn.smarthome.net.http.SmartHomeConstant;
import com.privovel.wsn.smarthome.ui.HttpBaseActivity;
import com.velribex.adapter.SettingListAdapter;
import com.velribex.bean.BaseBean;
import com.velribex.bean.ClientConfigBean;
import com.velribex.bean.WsnCameraBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import vstc2.nativecaller.NativeCaller;

/**
 * Acts as the click listener for the settings list, while the edit list gets its own anonymous
 * listener in onCreate.
 */
public class SettingActivity extends HttpBaseActivity implements
		OnItemClickListener {

	/**
	 * Used both as the CustomListener tag and as the request tag for the server-configuration
	 * request.
	 */
	protected static final String REQUESTS_GETCONFIG_TAG = "RequestConfig";

	/**
	 * Request codes 500 to 502 are matched in onActivityResult against result codes 600, 601 and
	 * 700.
	 */
	protected static final int REQUESTS_MODIFY_PASSWORD = 500;

	protected static final int REQUESTS_MODIFY_CAMERA = 501;

	protected static final int REQUESTS_COUNT_DOWN = 502;

	protected static final String REQUESTS_DELETE_TAG = "RequestDelete";

	/**
	 * Operation types pick both the dialog text and the confirmed action in showOperationDialog.
	 */
	protected static final int OPERATION_DELETE_TYPE = 0;

	protected static final int OPERATION_REBOOT_TYPE = 1;

	protected static final int OPERATION_RESTORFACTORY_TYPE = 2;

	private ListViewForScrollView editListView = null;

	/**
	 * Insertion order is kept, so the settings rows appear in the order initData puts them, e.g.
	 * the clock item "7" shows before reboot "5"; each value is the code onItemClick switches on.
	 */
	private LinkedHashMap<String, String> MaplistItems = new LinkedHashMap<String, String>();

	private ListViewForScrollView mListView = null;

	/**
	 * listItems holds the settings labels in row order, so a row position in mListView indexes it
	 * directly; elistItems holds the edit and delete labels.
	 */
	private List<String> listItems, elistItems;

	private TextView tvCameraName;

	/**
	 * Copied from the camera type; only the value 2 fills the settings list.
	 */
	private int status;

	private WsnCameraBean device;

	private String strDID, cameraName, userNumber;

	private ClientConfigBean clientConfigBean;

	/**
	 * Called when the activity is first created.
	 */
	public void onCreate(Bundle savedInstanceState) {
		// The order matters: the extras must be read before initData, because status decides which
		// items exist, and initData must create the lists before the adapters use them.
		super.onCreate(savedInstanceState);
		getDataFromOther();
		setContentView(R.layout.setting);
		initData();
		findView();
		// 编辑项
		SettingListAdapter editAdapter = new SettingListAdapter(this, elistItems);
		// Rows are matched by their displayed text, so the strings compared below must equal the
		// ones initData added.
		editListView.setAdapter(editAdapter);
		editListView.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (elistItems.get(position).equals(
						getResources().getString(R.string.del_camera))) {
					showOperationDialog(OPERATION_DELETE_TYPE);
				} else if (elistItems.get(position).equals(
						getResources().getString(R.string.edit_camera))) {
					Intent editIntent = new Intent(SettingActivity.this, AddOrModifyCameraActivity.class);
					editIntent.putExtra("device", device);
					editIntent.putExtra("userNumber", userNumber);
					// A result of 601 carrying a "device" extra later refreshes the shown camera
					// name.
					startActivityForResult(editIntent, REQUESTS_MODIFY_CAMERA);
				}
			}
		});

		// 设置项
		SettingListAdapter settingAdapter = new SettingListAdapter(this, getSetKeys());
		// getSetKeys fills listItems here, so the adapter rows and onItemClick positions share one
		// list.
		mListView.setAdapter(settingAdapter);
		mListView.setOnItemClickListener(this);
		tvCameraName.setText(cameraName + " " + getResources().getString(R.string.setting));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result 600 from the user screen opens the countdown, and a 700 from the countdown then
		// closes this activity, chaining the two screens.
		if (requestCode == REQUESTS_MODIFY_PASSWORD && resultCode == 600) { // 修改用户名或者密码
			Intent countdownIntent = new Intent(SettingActivity.this, CountdownWindow.class);
			startActivityForResult(countdownIntent, REQUESTS_COUNT_DOWN);
		} else if (requestCode == REQUESTS_MODIFY_CAMERA && resultCode == 601) { // 修改摄像机
			// A missing Intent or device extra leaves the current device and title unchanged.
			if (data != null) {
				Serializable deviceExtra = data.getSerializableExtra("device");
				if (deviceExtra != null) {
					device = (WsnCameraBean) deviceExtra;
					cameraName = device.getCameraName();
					tvCameraName.setText(cameraName + " " + getResources().getString(R.string.setting));
				}
			}
		} else if(requestCode == REQUESTS_COUNT_DOWN && resultCode == 700){
			finish();
		} else {
			// Any other pair of request and result codes goes to the base class.
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * find all view
	 */
	private void findView() {
		editListView = (ListViewForScrollView) findViewById(R.id.editcameralist);
		mListView = (ListViewForScrollView) findViewById(R.id.settinglist);
		tvCameraName = (TextView) findViewById(R.id.tv_camera_setting);
	}

	/**
	 * get data from other activity
	 */
	private void getDataFromOther() {
		Intent intent = getIntent();
		userNumber = intent.getStringExtra("userNumber");
		Serializable deviceExtra = intent.getSerializableExtra("device");
		// Without a device extra the screen is closed with a toast, and the camera fields keep
		// their defaults, so status stays 0.
		if(deviceExtra != null) {
			device = (WsnCameraBean) deviceExtra;
			cameraName = device.getCameraName();
			status = device.getCameraType();
			strDID = device.getCameraId();
		} else {
			finish();
			getToastor().showSingletonLongToast("参数为空，无法进行该操作");
		}
	}

	/**
	 * return keys setting key sort
	 */
	private List<String> getSetKeys() {
		// Appends each map key in insertion order to listItems and returns that same list rather
		// than a copy.
		Set<String> set = MaplistItems.keySet();
		Iterator<String> iter = set.iterator();
		while (iter.hasNext()) {
			listItems.add(iter.next());
		}
		return listItems;
	}

	/**
	 * initialize data
	 */
	private void initData() {
		elistItems = new ArrayList<String>();
		listItems = new ArrayList<String>();
		Resources resources = getResources();
		// 编辑项
		elistItems.add(resources.getString(R.string.edit_camera));
		elistItems.add(resources.getString(R.string.del_camera));
		
		// Only camera type 2 gets settings rows; for any other type the settings list stays empty
		// and only edit and delete are shown.
		if (status == 2) {
			MaplistItems.put(resources.getString(R.string.setting_wifi), "0");

			MaplistItems.put("修改密码", "1");

			MaplistItems.put(resources.getString(R.string.setting_alerm), "2");
			MaplistItems.put("SD卡设置", "3");
			MaplistItems.put("邮箱设置", "4");

			MaplistItems.put("设备时钟设置", "7");

			MaplistItems.put("重启摄像机", "5");

			MaplistItems.put("固件升级", "8");
			MaplistItems.put("恢复出厂设置", "6");
		}

	}

	/**
	 * the operations of camera dialog
	 * 
	 * @param operationType
	 */
	private void showOperationDialog(final int operationType) {

		String title = null;
		String message = null;

		// An unknown type leaves the title and message null.
		switch (operationType) {
		case OPERATION_DELETE_TYPE:
			title = "删除摄像机";
			message = "确定删除摄像机？";
			break;
		case OPERATION_REBOOT_TYPE:
			title = "重启摄像机";
			message = "确定重启摄像机？";
			break;
		case OPERATION_RESTORFACTORY_TYPE:
			title = "恢复出厂设置";
			message = "确定恢复出厂设置吗(恢复出厂设置后,要确保摄像机网线与路由器相连，否则将无法连接到摄像机)？";
			break;

		default:
			break;
		}
		// The button labelled as cancel has no listener, so the chosen operation runs only from
		// the confirm button set as the negative one.
		PromptMessageDialog dialog = new PromptMessageDialog.Builder(
				SettingActivity.this).setTitle(title).setMessage(message)
				.setPositiveButton("取消", null)
				.setNegativeButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (operationType) {
						case OPERATION_DELETE_TYPE:
							deleteCamera();
							break;
						case OPERATION_REBOOT_TYPE: {
							// The native call's return value is compared with 1; any other value
							// shows the failure toast and no countdown opens.
							int rebootDevice = NativeCaller.PPPPRebootDevice(device.getCameraId());
							if (rebootDevice == 1) {
								Intent countdownIntent = new Intent(
										SettingActivity.this, CountdownWindow.class);
								startActivityForResult(countdownIntent,
										REQUESTS_COUNT_DOWN);
								getToastor().showSingletonLongToast("操作成功，正在重启摄像机");
							} else {
								getToastor().showSingletonLongToast(
										"重启摄像机失败，当前摄像头连接不上");
							}
						}
							break;
						case OPERATION_RESTORFACTORY_TYPE: {
							int restorFactory = NativeCaller
									.PPPPRestorFactory(device.getCameraId());
							if (restorFactory == 1) {
								Intent countdownIntent = new Intent(
										SettingActivity.this, CountdownWindow.class);
								startActivityForResult(countdownIntent,
										REQUESTS_COUNT_DOWN);
								getToastor().showSingletonLongToast("恢复出厂设置成功，正在重启摄像机");
							} else {
								getToastor().showSingletonLongToast("恢复出厂设置失败，当前摄像头连接不上");
							}
						}
							break;

						default:
							break;
						}
					}
				}).create();
		dialog.show();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// Maps the row position to its label and then to its code; e.g. on a type-2 camera, row 0
		// is the setting_wifi label, which gives "0" and opens the Wi-Fi screen.
		String code = MaplistItems.get(listItems.get(position));
		
		switch (code) {
		case "0": 
			Intent wifiIntent = new Intent(SettingActivity.this,SettingWifiActivity.class);
			wifiIntent.putExtra("cameraid", device.getCameraId());
			wifiIntent.putExtra("camera_name", device.getCameraName());
			wifiIntent.putExtra("camera_pwd", device.getPassword());
			wifiIntent.putExtra("camera_user", device.getAccount());
			startActivity(wifiIntent);
			break;
		case "1":
			Intent userIntent = new Intent(this, SettingUserActivity.class);
			userIntent.putExtra("device", device);
			userIntent.putExtra("userNumber", userNumber);
			startActivityForResult(userIntent, REQUESTS_MODIFY_PASSWORD);
			break;
		case "2":
			Intent alarmIntent = new Intent(SettingActivity.this, SettingAlarmActivity.class);
			alarmIntent.putExtra("cameraid", device.getCameraId());
			alarmIntent.putExtra("camera_name", cameraName);
			startActivity(alarmIntent);
			break;
		case "3":
			Intent ftpIntent = new Intent(SettingActivity.this, SettingSDCardActivity.class);
			ftpIntent.putExtra("cameraid", device.getCameraId());
			ftpIntent.putExtra("camera_name", cameraName);
			startActivity(ftpIntent);
			break;
		case "4" :
			// The config is cached after the first fetch. On a first tap the request is sent, and
			// its handler opens the mail screen itself; later taps reuse the stored bean.
			if (clientConfigBean != null) {
				Intent mailIntent = new Intent(SettingActivity.this,
						SettingMailActivity.class);
				mailIntent.putExtra("cameraid", device
						.getCameraId());
				mailIntent.putExtra("camera_name", cameraName);
				mailIntent.putExtra("clientConfigBean", clientConfigBean);
				startActivity(mailIntent);
			} else {
				getClientConfigRequstHandle();
			}
			break;
		case "5" :
			showOperationDialog(OPERATION_REBOOT_TYPE);
			break;
		case "6" :
			showOperationDialog(OPERATION_RESTORFACTORY_TYPE);
			break;
		case "7" :
			// Reloads the camera fields from device, which may have been replaced after an edit,
			// before passing the id and name on.
			cameraName = device.getCameraName();
			status = device.getCameraType();
			strDID = device.getCameraId();
			Intent dateIntent = new Intent(SettingActivity.this,
					SettingDateActivity.class);
			dateIntent.putExtra("cameraid", strDID);
			dateIntent.putExtra("camera_name",
					cameraName);
			startActivity(dateIntent);
			overridePendingTransition(R.anim.in_from_right,
					R.anim.out_to_left);
			break;
		case "8" :
			Intent firmwareIntent = new Intent(SettingActivity.this,
					FirmwareUpdateActiviy.class);
			firmwareIntent.putExtra("camera_name", cameraName);
			firmwareIntent.putExtra("cameraid", device.getCameraId());
			startActivity(firmwareIntent);
			overridePendingTransition(R.anim.in_from_right,
					R.anim.out_to_left);
			break;
		default:
			break;
		}
	}

	public void CloseOnClick(View view) {
		finish();
	}

	/**
	 * delete camera
	 */
	private void deleteCamera() {
		// The query string carries a signature made from the logged-in user's sign key, while the
		// user, camera and version go in the POST body from getParams_2.
		String url = SmartHomeConstant.getHomeBaseHttp()
				+ "/wsncamera/deleteCamera.json?"
				+ SignKeyHelp.createSign(null,
						AccountUtil.getUser().getSignKeySH());
		// 1 = POST
		CustomStringRequest request = new CustomStringRequest(1, url,
				getParams_2(), new CustomListener<String>(this, requestQueue,
						REQUESTS_DELETE_TAG, true) {
					@Override
					public void onSuccess(String response) {
						requestSuccessHandle(response);
					}
				});
		request.addHeader("Accept-Encoding", "gzip, deflate");
		request.setTag(REQUESTS_DELETE_TAG);
		// The result arrives asynchronously through onSuccess, which hands the body to
		// requestSuccessHandle.
		requestQueue.add(request);
	}

	/**
	 * getting params
	 */
	private Map<String, String> getParams_2() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("username", userNumber);
		// device must be non-null here; the camera id identifies which binding the server should
		// remove for this user.
		params.put("cameraId", device.getCameraId());
		params.put("version", "2");
		return params;
	}

	/**
	 * delete camera success handles
	 * @param response
	 */
	private void requestSuccessHandle(String response) {
		// A null parse result shows a retry toast. A success flag sends the refresh broadcast so
		// receivers reload, then closes the screen; otherwise the server's error text is shown.
		BaseBean baseBean = JSON.parseObject(response, BaseBean.class);
		if (baseBean == null) {
			getToastor().showSingletonLongToast("删除失败,请重试");
		} else {
			if (baseBean.isSuccess()) {
				Intent intent = new Intent("refresh_receiver");
				intent.putExtra("refresh", true);
				sendBroadcast(intent);
				finish();
			} else {
				getToastor().showSingletonLongToast(baseBean.getError());
			}
		}
	}

	/**
	 * getting server configure for mail settings
	 */
	public void getClientConfigRequstHandle() {
		// Unlike the delete request, this URL has no signature and the body has no parameters.
		String url = SmartHomeConstant.getHomeBaseHttp()
				+ "/setting/getServerConfigure.json";
		// 1 = POST
		CustomStringRequest request = new CustomStringRequest(1, url,
				null, new CustomListener<String>(this, requestQueue,
						REQUESTS_GETCONFIG_TAG, true) {
					@Override
					public void onSuccess(String response) {
						// Parse failures are caught and shown as a retry toast, while a null bean
						// simply does nothing.
						try {
							clientConfigBean = JSON.parseObject(response,ClientConfigBean.class);
							if (clientConfigBean != null) {
								Intent mailIntent = new Intent(SettingActivity.this,SettingMailActivity.class);
								mailIntent.putExtra("cameraid",device.getCameraId());
								mailIntent.putExtra("camera_name",cameraName);
								mailIntent.putExtra("clientConfigBean",clientConfigBean);
								startActivity(mailIntent);
							}
						} catch (Exception e) {
							e.printStackTrace();
							getToastor().showSingletonLongToast("获取配置失败,请重试");
						}
					}
				});
		request.setTag(REQUESTS_GETCONFIG_TAG);
		requestQueue.add(request);
	}

}

/*
 * Lets the user register an anti-theft electric car by typing or scanning its UUID and giving it a
 * name, then posting both to the car-device service. A button starts the QR scanner, and
 * onActivityResult writes the scanned code into the UUID field in spaced pairs. Confirming runs
 * verification, then saveDeviceHandle, which strips whitespace and requires exactly 16 characters.
 * It then re-spaces the value, sends it through the inherited requestQueue, and closes the screen
 * once the server reports success.
 */
package com.privovel.smartcar.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.duowan.mobile.netroid.listener.CustomListener;
import com.duowan.mobile.netroid.request.request.CustomStringRequest;
import com.privovel.app.R;
import com.privovel.app.util.AccountUtil;
import com.privovel.app.util.SignKeyHelp;
import com.privovel.app.zxing.CaptureActivity;
import com.privovel.wsn.smarthome.bean.BaseBean;
import com.privovel.wsn.smarthome.net.http.SmartHomeConstant;
import com.privovel.wsn.smarthome.ui.HttpBaseActivity;
import com.privovel.wsn.smarthome.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class AddCarActivity extends HttpBaseActivity implements View.OnClickListener {
	/**
	 * Used both as the listener tag and as the request's own tag, so this add request can be found
	 * by tag in requestQueue.
	 */
	protected static final String REQUESTS_ADD_CAR_TAG = "RequestAddCar";
	private EditText editImei;
	private EditText editDeviceName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_car);
		((TextView) findViewById(R.id.title_set)).setText("添加防盗电动车");
		editImei = (EditText) findViewById(R.id.edit_imei);
		editDeviceName = (EditText) findViewById(R.id.edit_device_name);

		findViewById(R.id.title_back).setOnClickListener(this);
		findViewById(R.id.camera_capture).setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
		findViewById(R.id.btn_sure).setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Acts on any result carrying the scanner's smart-home result code, whatever request code
		// started it.
		if (resultCode == CaptureActivity.RESULT_SMARTHOME) {
			String uuid = data.getExtras().getString("UUID");
			if (StringUtils.isEmpty(uuid))
				return;
			// Removes all whitespace, then inserts a space after every two characters and trims
			// the trailing one, so "a1b2c3" becomes "a1 b2 c3".
			uuid = uuid.replaceAll("\\s*", "");
			String regex = "(.{2})";
			editImei.setText(uuid.replaceAll(regex, "$1 ").trim());
		}
	}

	/**
	 * Sends the add request only after both fields pass verification and the UUID has exactly 16
	 * non-space characters.
	 */
	private void saveDeviceHandle() {
		if (verification()) {

			String carImeiValue = editImei.getText().toString();
			carImeiValue = carImeiValue.trim().replaceAll("\\s*", "");
			// Spaces are removed before counting, so "a1 b2 c3 d4 e5 f6 a7 b8" counts as 16 and
			// passes.
			if (carImeiValue.length() != 16) {
				getToastor().showSingletonLongToast("电动车UUID格式错误，请检查正确后再提交");
				return;
			}

			String regex = "(.{2})";
			// The server receives the spaced form (eight pairs, seven spaces), and the field shows
			// the same text that was sent.
			carImeiValue = carImeiValue.replaceAll(regex, "$1 ").trim();
			editImei.setText(carImeiValue);
			// The signed query string from SignKeyHelp.createSign uses the current user's sign key
			// and is appended after "?".
			String url = SmartHomeConstant.getAddCarDeviceUrl() + "?"
					+ SignKeyHelp.createSign(null, AccountUtil.getUser().getSignKeySH());
			Map<String, String> params = new HashMap<String, String>();
			params.put("username", AccountUtil.getUser().getNumber());
			params.put("carImei", carImeiValue);
			// The car name is sent as typed, without the trim that verification applies when
			// checking it.
			params.put("carName", editDeviceName.getText().toString());
			CustomStringRequest request = new CustomStringRequest(1, url, params, new CustomListener<String>(this, requestQueue,
					REQUESTS_ADD_CAR_TAG, true) {
				@Override
				public void onSuccess(String response) {
					BaseBean baseBean = JSON.parseObject(response, BaseBean.class);
					// A response that does not parse to a BaseBean is reported as a failed add.
					if (baseBean == null) {
						getToastor().showSingletonLongToast("设备添加失败请重试");
						return;
					}
					if (baseBean.getResult()) {
						getToastor().showSingletonLongToast("恭喜你,设备添加成功");
						AddCarActivity.this.finish();
					} else {
						// Shows the server's cause if present, otherwise its note.
						String desc = baseBean.getCause() != null ? baseBean.getCause() : baseBean.getNote();
						getToastor().showSingletonLongToast(desc);
					}

				}
			});
			request.setTag(REQUESTS_ADD_CAR_TAG);
			requestQueue.add(request);
		}
	}

	/**
	 * Checks the UUID field first, so only the first empty field's message is shown;
	 * whitespace-only input counts as empty.
	 */
	private boolean verification() {
		boolean isTrue = false;
		if (editImei.getText().toString().trim().length() == 0) {
			getToastor().showSingletonLongToast("IMEI不能为空");
		} else if (editDeviceName.getText().toString().trim().length() == 0) {
			getToastor().showSingletonLongToast("设备名称不能为空");
		} else {
			isTrue = true;
		}
		return isTrue;
	}

	@Override
	public void onClick(View v) {
		// Runs before every click branch, so the keyboard is closed even when the screen then
		// finishes.
		hideSoftKeyboard();
		switch (v.getId()) {
			case R.id.title_back:
				finish();
				break;
			case R.id.camera_capture:
				Intent intent = new Intent(this, CaptureActivity.class);
				intent.putExtra("smarthome", true);
				startActivityForResult(intent, 100);
				getToastor().showSingletonLongToast("二维码扫描！");
				break;
			case R.id.btn_cancel:
				finish();
				break;
			case R.id.btn_sure:
				saveDeviceHandle();
				break;
			default:
				break;
		}
	}
}

/*
 * Lets the user edit a profile bean passed in under the "userInfoBean" extra and send it to the
 * server. onCreate closes at once when no bean arrives; otherwise it binds the views and initData
 * fills them from the bean. Tapping the head image or the picture button opens a picker with
 * request code 341, and onActivityResult keeps the first picked image in uploadResult. Saving goes
 * through saveUserInfo's checks, then startSave copies the fields into the same bean and
 * postUserInfoSet posts it; on success the bean goes back to the caller and the activity finishes.
 */
package com.privovel.wsn.smarthome.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.duowan.mobile.netroid.listener.CustomListener;
import com.duowan.mobile.netroid.request.request.CustomStringRequest;
import com.privovel.app.R;
import com.privovel.app.activity.javascriptinterface.LocalStorageDBHelp;
import com.privovel.app.model.UploadResult;
import com.privovel.app.upload.mulimage.SelectPicActivity;
import com.privovel.app.util.ImageDisplayUtil;
import com.privovel.wsn.smarthome.bean.BaseBean;
import com.privovel.wsn.smarthome.bean.SmartHomeUserBean;
import com.privovel.wsn.smarthome.dialog.PromptMessageDialog;
import com.privovel.wsn.smarthome.net.http.SmartHomeConstant;
import com.privovel.wsn.smarthome.util.CheckMobileAndEmail;
import com.privovel.wsn.smarthome.util.StringUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 修改个人资料Activity
 * 
 */
public class ModifyUserInfoActivity extends HttpBaseActivity implements
		View.OnClickListener {

	/**
	 * Bean received from the caller; startSave writes the edits into this object and the same
	 * object is returned on success.
	 */
	private SmartHomeUserBean smartHomeUserBean;
	private EditText editRealname;
	private EditText editCellphone;
	private EditText editEmail;
	private EditText editAddress;
	private ImageView userPhoto;
	private Button photoSeclec;
	/**
	 * Null until the picker returns an image, in which case startSave leaves the bean's existing
	 * photo untouched.
	 */
	private UploadResult uploadResult;
	private static final String POST_WSN_USER_INFO_SET_TAG = "post_wsn_user_info_set";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_user_info);
		Intent intent = getIntent();
		Serializable serializable = intent.getSerializableExtra("userInfoBean");
		if (serializable != null) {
			smartHomeUserBean = (SmartHomeUserBean) serializable;
		}
		// A missing extra leaves the bean null, so the activity finishes before any view is bound.
		if (smartHomeUserBean == null) {
			finish();
		} else {
			userPhoto = (ImageView) findViewById(R.id.user_head);
			userPhoto.setOnClickListener(this);
			findViewById(R.id.title_back).setOnClickListener(this);
			findViewById(R.id.bt_save_info).setOnClickListener(this);
			editRealname = (EditText) findViewById(R.id.edit_realname);
			editCellphone = (EditText) findViewById(R.id.edit_cell_phone);
			editEmail = (EditText) findViewById(R.id.edit_email);
			editAddress = (EditText) findViewById(R.id.edit_address);
			photoSeclec = (Button) findViewById(R.id.photo_seclec);
			photoSeclec.setOnClickListener(this);
			initData();
			hideSoftKeyboard();
		}

	}
	
	/**
	 * 选取图片之后返回
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The picked image is not read from data but from LocalStorageDBHelp, which holds a JSON
		// object whose "urls" array parses into UploadResult entries.
		if (requestCode == 341) {
			String pics = LocalStorageDBHelp.getInstance().getMultImagesVal();
			if (pics != null) {
				JSONObject obj = JSONObject.parseObject(pics);
				List<UploadResult> list = JSON.parseArray(
						obj.getString("urls"), UploadResult.class);
				if (list != null && list.size() > 0) {
					// Only the first entry is used, since the picker is opened with a limit of one
					// image; clearing the background removes the default head drawable set in
					// initData.
					uploadResult = list.get(0);
					userPhoto.setBackgroundResource(0);
					ImageDisplayUtil.getAvatar(this, userPhoto,
							uploadResult.getUrl(), 0);
				}
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}

	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// An empty photo path shows the bundled default head, and each null text field is shown as
		// empty text.
		String photoPath = smartHomeUserBean.getPhoto();
		if (!StringUtils.isEmpty(photoPath)) {
			ImageDisplayUtil.getAvatar(this, userPhoto, photoPath, 0);
		} else {
			userPhoto.setBackgroundResource(R.drawable.default_home_head);
		}
		editRealname.setText(smartHomeUserBean.getRealname() != null ? smartHomeUserBean
				.getRealname() : "");
		editCellphone.setText(smartHomeUserBean.getCellphone() != null ? smartHomeUserBean
				.getCellphone() : "");
		editEmail.setText(smartHomeUserBean.getEmail() != null ? smartHomeUserBean
				.getEmail() : "");
		editAddress.setText(smartHomeUserBean.getAddress() != null ? smartHomeUserBean
				.getAddress() : "");
	}

	@Override
	public void onClick(View v) {
		int keyID = v.getId();
		switch (keyID) {
		case R.id.title_back:
			finish();
			break;
		case R.id.user_head:
		case R.id.photo_seclec:
			openChooseImgActivity();
			break;
		case R.id.bt_save_info:
			saveUserInfo();
			break;
		default:
			break;
		}
	}

	/**
	 * 提交数据
	 */
	private void postUserInfoSet(final SmartHomeUserBean smartHomeUserBean) {
		// The whole bean goes as one JSON string under "userInfo"; the "&_" entry holds a random
		// value that differs on every call.
		String url = SmartHomeConstant.getUserInfoSet();

		Map<String, String> params = new HashMap<String, String>();
		params.put("userInfo", JSON.toJSONString(smartHomeUserBean));
		params.put("&_", String.valueOf(Math.random()));

		// 1 = POST
		CustomStringRequest req = new CustomStringRequest(1, url,
				params, new CustomListener<String>(this, requestQueue,
						POST_WSN_USER_INFO_SET_TAG, true) {

					@Override
					public void onSuccess(String response) {
						// Success depends on BaseBean.getResult(); otherwise the server's cause is
						// shown and the activity stays open for another try.
						BaseBean baseBean = JSON.parseObject(response,
								BaseBean.class);
						if (baseBean.getResult()) {
							ModifyUserInfoActivity.this.initData();
							getToastor().showSingletonLongToast("个人资料修改成功");
							// The bean goes back under the key it came in with and result code
							// 10001, so the opener can read the edits.
							Intent mIntent = new Intent();
							mIntent.putExtra("userInfoBean", smartHomeUserBean);
							ModifyUserInfoActivity.this.setResult(10001, mIntent);
							ModifyUserInfoActivity.this.finish();

						} else {
							getToastor().showSingletonLongToast(
									baseBean.getCause());
						}
					}

				});

		req.setTag(POST_WSN_USER_INFO_SET_TAG);
		requestQueue.add(req);
	}

	/**
	 * 打开选择图片页面
	 */
	private void openChooseImgActivity() {
		Intent i = new Intent(ModifyUserInfoActivity.this,
				SelectPicActivity.class);
		Bundle parmas = new Bundle();
		parmas.putBoolean("clearCahceChoose", true);
		parmas.putString("title", "请选择要上传的图片");
		parmas.putInt("limitMin", 1);
		parmas.putInt("limitMax", 1);
		i.putExtras(parmas);
		startActivityForResult(i, 341);
	}

	/**
	 * 保存个人信息
	 */
	private void saveUserInfo() {
		// An empty real name stops here; after that at least one of phone and email must pass. If
		// only one fails, a dialog asks whether to continue, and confirming clears that field
		// before saving. Confirming is wired to the negative button, while the button set as
		// positive only closes the dialog. Example: a valid phone with email "abc" shows the email
		// dialog, and confirming saves an empty email.
		String user = editRealname.getText().toString();
		String phone = editCellphone.getText().toString();
		String email = editEmail.getText().toString();
		if ("".equals(user)) {
			getToastor().showSingletonLongToast("请输入用户名");
		} else {
			final boolean ischeckPhoneNum = CheckMobileAndEmail
					.isPhoneNum(phone);

			final boolean ischeckEmail = CheckMobileAndEmail.checkEmail(email);

			if (!ischeckPhoneNum && !ischeckEmail) {
				getToastor().showSingletonLongToast("至少输入一个正确的手机号或邮箱地址");
			} else if (!ischeckPhoneNum) {
				new PromptMessageDialog.Builder(ModifyUserInfoActivity.this)
						.setTitle("温馨提示").setMessage("手机号无效，是否提交数据？")
						.setPositiveButton("取消", null)
						.setNegativeButton("确认", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								editCellphone.setText("");
								startSave();
							}
						}).create().show();
			} else if (!ischeckEmail) {
				new PromptMessageDialog.Builder(ModifyUserInfoActivity.this)
						.setTitle("温馨提示").setMessage("邮箱地址无效，是否提交数据？")
						.setPositiveButton("取消", null)
						.setNegativeButton("确认", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								editEmail.setText("");
								startSave();
							}
						}).create().show();
			} else {
				startSave();
			}
		}
	}

	/**
	 * 开始保存
	 */
	private void startSave() {
		// Fields are read again at save time, so a field cleared by the dialog is saved empty; the
		// photo changes only if an image was picked.
		smartHomeUserBean.setRealname(editRealname.getText().toString());
		smartHomeUserBean.setCellphone(editCellphone.getText().toString());
		smartHomeUserBean.setEmail(editEmail.getText().toString());
		smartHomeUserBean.setAddress(editAddress.getText().toString());
		if (uploadResult != null) {
			smartHomeUserBean.setPhoto(uploadResult.getUrl());
		}
		postUserInfoSet(smartHomeUserBean);
	}

}

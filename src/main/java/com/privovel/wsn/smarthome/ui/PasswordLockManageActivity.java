/*
 * Menu screen for a locally stored four-character lock password, offering to change it or remove
 * it. Both actions first read the password through getPasswordNumLock and close this screen if
 * none qualifies. Otherwise they open the change or delete screen with the account number and
 * password, each under its own request code. onActivityResult matches the request and result code
 * pair to decide whether this screen stays open or finishes.
 */
package com.privovel.wsn.smarthome.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.privovel.app.PrivovelApp;
import com.privovel.app.R;
import com.privovel.app.util.AccountUtil;
import com.privovel.wsn.smarthome.bean.UserAccountInfoBean;
import com.privovel.wsn.smarthome.util.StringUtils;

/**
 *         密码锁管理
 *
 */
public  class PasswordLockManageActivity extends Activity implements View.OnClickListener {

	/**
	 * Request codes go out with each child screen and the result codes come back; onActivityResult
	 * compares them in pairs.
	 */
	public static int ACTION_REQUEST_CODE_MODEFY_PASSWORD = 100;
	public static int ACTION_REQUEST_CODE_CLOSE_PASSWORD = 110;
	public static int ACTION_RESULT_CODE_MODEFY_PASSWORD = 101;
	public static int ACTION_RESULT_CODE_CLOSE_PASSWORD = 111;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.password_lock_manage);
		((TextView)findViewById(R.id.title_set)).setText("密码锁管理");
		findViewById(R.id.title_back).setOnClickListener(this);
		findViewById(R.id.modify_password_lock).setOnClickListener(this);
		findViewById(R.id.close_password_lock).setOnClickListener(this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// After the change screen, result 101 keeps this screen open, while result 111 from either
		// child finishes it too; any other pair goes to the superclass.
		if (requestCode == ACTION_REQUEST_CODE_MODEFY_PASSWORD
				&& resultCode == ACTION_RESULT_CODE_MODEFY_PASSWORD) {
			// 修改密码后留在本页面
		} else if (requestCode == ACTION_REQUEST_CODE_MODEFY_PASSWORD
				&& resultCode == ACTION_RESULT_CODE_CLOSE_PASSWORD) {
			// 关闭密码锁功能后结束本Activity
			finish();
		} else if (requestCode == ACTION_REQUEST_CODE_CLOSE_PASSWORD
				&& resultCode == ACTION_RESULT_CODE_CLOSE_PASSWORD){
			finish();
		}else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onClick(View v) {
		int keyId = v.getId();
		switch (keyId) {
		case R.id.title_back:
			finish();
			break;
		case R.id.modify_password_lock:
			modifyPasswordLock();
			break;
		case R.id.close_password_lock:
			closePasswordLock();
			break;
		}
	}
	
	/**
	 * 到修改页面
	 */
	private void modifyPasswordLock() {
		String passwordNumLock =getPasswordNumLock();
		// With no usable stored password there is nothing to change, so the screen closes instead
		// of opening the editor.
		if (StringUtils.isEmpty(passwordNumLock)) {
			finish();
		} else {
			Intent smartPasswordIntent = new Intent(this,
					ModifyPasswordNumLockActivity.class);
			smartPasswordIntent.putExtra("mAcct", AccountUtil.getUser().getNumber());
			smartPasswordIntent.putExtra("smartPassword",
					passwordNumLock);
			startActivityForResult(smartPasswordIntent,
					ACTION_REQUEST_CODE_MODEFY_PASSWORD);
		}
	}
	
	/**
	 * 关闭密码锁
	 */
	private void closePasswordLock() {
		String passwordNumLock =getPasswordNumLock();
		if (StringUtils.isEmpty(passwordNumLock)) {
			finish();
		} else {
			Intent smartPasswordIntent = new Intent(this,
					DeletePasswordNumLockActivity.class);
			smartPasswordIntent.putExtra("mAcct", AccountUtil.getUser().getNumber());
			smartPasswordIntent.putExtra("smartPassword",
					passwordNumLock);
			startActivityForResult(smartPasswordIntent,
					ACTION_REQUEST_CODE_CLOSE_PASSWORD);
		}
	}
	
	/**
	 * 获取到本地存储的密码
	 */
	public String getPasswordNumLock(){
		// The account info JSON is read from settings, and the password is returned only when the
		// stored username equals the current account number and the password is exactly four
		// characters. Example: a stored "12345", or another user's record, gives null, while
		// "1234" for the same user is returned.
		String username = AccountUtil.getUser().getNumber();
		String passwordNumLock =null;
		// 读取密码锁账号
		String samrtHomeUserAccountInfo = PrivovelApp.getInstance()
				.getStringFromSetting("samrtHomeUserAccountInfo");
		
		if(!StringUtils.isEmpty(samrtHomeUserAccountInfo)){
			
			UserAccountInfoBean userAccountInfoBean = JSON.parseObject(samrtHomeUserAccountInfo, UserAccountInfoBean.class);
			if(userAccountInfoBean!=null){
				if(username.equals(userAccountInfoBean.getUsername())){
					passwordNumLock = userAccountInfoBean.getSmartHomePassword();
					// 只接受4位密码
					if(StringUtils.isEmpty(passwordNumLock) || passwordNumLock.length()!=4){
						passwordNumLock = null;
					}
				}
			}
		}
		
		return passwordNumLock;
	}

}

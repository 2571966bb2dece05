/*
 * Lets the user turn off the four-character number lock by first re-entering the current code,
 * which the caller passes in the intent together with the account name. onCreate hands the
 * expected code to PasswordLockView, and MyPasswordListener receives the outcome of each attempt.
 * A correct entry calls deletePasswordHandle, which posts the request to the server; on success it
 * clears the stored lock code in the app settings and reports ACTION_RESULT_CODE_CLOSE_PASSWORD to
 * the caller. The forget-password screen is a second way out that ends with the same result.
 */
package com.privovel.wsn.smarthome.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.duowan.mobile.netroid.listener.CustomListener;
import com.duowan.mobile.netroid.request.request.CustomStringRequest;
import com.privovel.app.PrivovelApp;
import com.privovel.app.R;
import com.privovel.wsn.smarthome.bean.BaseBean;
import com.privovel.wsn.smarthome.bean.UserAccountInfoBean;
import com.privovel.wsn.smarthome.net.http.SmartHomeConstant;
import com.privovel.wsn.smarthome.util.StringUtils;
import com.privovel.wsn.smarthome.view.PasswordLockView;

import java.util.HashMap;
import java.util.Map;

/*
 * 删除数字锁界面
 */
public class DeletePasswordNumLockActivity extends HttpBaseActivity {
    /**
     * Shared by the request and its listener, so both carry the same tag for this screen's call.
     */
    private static final String REQUESTS_LOAD_PASSWORD_TAG = "requestsLoadPasssword";

    private PasswordLockView passwordLockView;
    private MyPasswordListener passwordListener;
    private TextView forgetPassword;
    private String account;
    /**
     * Request code for the forget-password screen; only the result code below, paired with it,
     * closes this screen.
     */
    public static final int ACTION_REQUEST_CODE_FORGRT_PASSWORD = 300;
    public static final int ACTION_RESULT_CODE_FORGRT_PASSWORD_SUCCESS = 301;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_password_num_lock);
        account = getIntent().getStringExtra("mAcct");
        if (StringUtils.isEmpty(account)) {
            this.finish();
        }
        String smartPassword = getIntent().getStringExtra("smartPassword");
        // A stored code of any length other than 4 (for example "12345") ends the screen before
        // any view is wired, and the return stops the setup below from running.
        if (StringUtils.isEmpty(smartPassword) || smartPassword.length() != 4) {
            this.finish();
            return;
        }

        passwordLockView = (PasswordLockView) findViewById(R.id.password_lock_view);
        forgetPassword = (TextView) findViewById(R.id.tv_password_forget);
        passwordListener = new MyPasswordListener();
        passwordLockView.setPasswordListener(passwordListener);
        // The view checks each entry against the key set on the next line itself and reports the
        // outcome through onGestureFinish.
        passwordLockView.setAutoCalibration(true);//自动校准

        passwordLockView.setPasswordKey(smartPassword);//设置密码
        ((TextView) findViewById(R.id.title_set)).setText("关闭密码锁");
        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        forgetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DeletePasswordNumLockActivity.this, ForgetPasswordNumLockActivity.class);
                startActivityForResult(intent, ACTION_REQUEST_CODE_FORGRT_PASSWORD);
            }
        });
        passwordLockView.restored("请输入现有密码");//初始化界面状态
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A successful reset on the forget-password screen counts as closing the lock, so the
        // caller gets the same result code as after a server-side deletion.
        if (requestCode == ACTION_REQUEST_CODE_FORGRT_PASSWORD && resultCode == ACTION_RESULT_CODE_FORGRT_PASSWORD_SUCCESS) {
            setResult(PasswordLockManageActivity.ACTION_RESULT_CODE_CLOSE_PASSWORD);
            finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    class MyPasswordListener implements PasswordLockView.PasswordListener {

        @Override
        public void onPatternDetected(String key) {
        }

        @Override
        public void onCancel() {
            DeletePasswordNumLockActivity.this.finish();
        }

        @Override
        public void onGestureFinish(boolean success, String key) {
            // Only a matching code reaches the server; a wrong one shows a toast and resets the
            // view, so the user can try again without leaving.
            if (success) {
                deletePasswordHandle();
            } else {
                DeletePasswordNumLockActivity.this.getToastor().showSingletonLongToast("密码验证失败，请重新输入");
                passwordLockView.restored("请输入现有密码");//初始化界面状态
            }
        }
    }

    /**
     * Sends the account name with type GESTURE as a POST to the account-settings URL and handles
     * the reply in onSuccess.
     */
    private void deletePasswordHandle() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("username", account);
        params.put("type", "GESTURE");
        String url = SmartHomeConstant.getAcctSet();
        // Math.random() gives a new value on every call, so no two requests carry the same
        // parameters.
        params.put("&_", String.valueOf(Math.random()));
        // 1 = POST
        CustomStringRequest request = new CustomStringRequest(1, url, params,
                new CustomListener<String>(DeletePasswordNumLockActivity.this, requestQueue, REQUESTS_LOAD_PASSWORD_TAG, true) {

                    @Override
                    public void onSuccess(String response) {
                        BaseBean baseBean = JSON.parseObject(response, BaseBean.class);
                        // A false result leaves the stored code and the activity result unchanged
                        // and only shows the server's note.
                        if (baseBean.getResult()) {
                            DeletePasswordNumLockActivity.this.getToastor().showSingletonLongToast("数字锁密码关闭成功");
                            String samrtHomeUserAccountInfo = PrivovelApp.getInstance().getStringFromSetting("samrtHomeUserAccountInfo");
                            UserAccountInfoBean userAccountInfoBean = JSON.parseObject(samrtHomeUserAccountInfo, UserAccountInfoBean.class);
                            // If nothing is stored yet, a new bean is built, so the saved record
                            // holds at least the username and a null lock code.
                            if (userAccountInfoBean == null) {
                                userAccountInfoBean = new UserAccountInfoBean();
                            }
                            userAccountInfoBean.setUsername(DeletePasswordNumLockActivity.this.account);
                            userAccountInfoBean.setSmartHomePassword(null);//清除数字锁密码
                            PrivovelApp.getInstance().saveStringToSetting("samrtHomeUserAccountInfo", JSON.toJSONString(userAccountInfoBean));
                            // The result is set before finish() so that it reaches the calling
                            // screen.
                            setResult(PasswordLockManageActivity.ACTION_RESULT_CODE_CLOSE_PASSWORD);
                            DeletePasswordNumLockActivity.this.finish();
                        } else {
                            DeletePasswordNumLockActivity.this.getToastor().showSingletonLongToast("删除失败:" + baseBean.getNote());
                        }
                    }
                });
        request.setTag(REQUESTS_LOAD_PASSWORD_TAG);
        requestQueue.add(request);
    }
}

/*
 * Collects a new lock password by having it entered twice, then on a match posts it to the
 * account-settings URL and caches it locally. PasswordLockView reports to MyPasswordListener,
 * whose onGestureFinish stores the latest key in passwordKey and whose onPatternDetected drives
 * updateStage. currentstage is the shared state: 0 or 3 wait for a first entry, 1 waits for the
 * confirmation and 2 means the save is under way. getPasswordNumLock reads the cached value back
 * for the signed-in user.
 */
package com.privovel.wsn.smarthome.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.duowan.mobile.netroid.listener.CustomListener;
import com.duowan.mobile.netroid.request.request.CustomStringRequest;
import com.privovel.app.PrivovelApp;
import com.privovel.app.R;
import com.privovel.app.util.AccountUtil;
import com.privovel.wsn.smarthome.bean.BaseBean;
import com.privovel.wsn.smarthome.bean.UserAccountInfoBean;
import com.privovel.wsn.smarthome.net.http.SmartHomeConstant;
import com.privovel.wsn.smarthome.util.StringUtils;
import com.privovel.wsn.smarthome.view.PasswordLockView;

import java.util.HashMap;
import java.util.Map;

public class CreatePasswordNumLockActivity extends HttpBaseActivity {
    /**
     * Used both as the listener's tag and as the request's tag, which groups this screen's
     * requests in requestQueue.
     */
    private static final String REQUESTS_LOAD_PASSWORD_TAG = "requestsLoadPasssword";
    private PasswordLockView passwordLockView;
    private String passwordKey;
    private MyPasswordListener passwordListener;

    // 当前步骤
    private int currentstage = 0;

    private String account;

    // 第一次记录的密码
    private String chosenPattern = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_password_num_lock);

        // The account whose password is being set; finish() does not end onCreate, so the view is
        // still set up when the account is missing.
        account = getIntent().getStringExtra("mAcct");
        if(StringUtils.isEmpty(account)) {
            finish();
        }

        passwordLockView = (PasswordLockView) findViewById(R.id.password_lock_view);
        passwordListener = new MyPasswordListener();
        passwordLockView.setPasswordListener(passwordListener);
        passwordLockView.setAutoCalibration(false);

        ((TextView) findViewById(R.id.title_set)).setText("设置密码锁");
        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.tv_password_forget).setVisibility(View.GONE);
    }

    /**
     * Example: a first entry "1234" at stage 0 is stored and the stage becomes 1. A second "1234"
     * then moves to stage 2 and saves, while "1243" moves to stage 3 with a toast, so the next
     * entry counts as a new first one. At stage 2, further entries match no branch and are
     * ignored.
     */
    private void updateStage(int currentstage, String pattern) {
        this.currentstage = currentstage;
        if (this.currentstage == 0 || this.currentstage == 3) {
            this.currentstage = 1;
            passwordLockView.restored(
                    "请再次输入新密码"
            );
            chosenPattern = pattern;
        } else if (this.currentstage == 1) {
            if (chosenPattern.equals(pattern)) {
                this.currentstage = 2;
                saveChosenPatternAndFinish();
            } else {
                this.currentstage = 3;
                getToastor().showSingletonLongToast("密码输入不一致，请重新输入");
                passwordLockView.restored(
                        "请输入新密码"
                );
            }
        }
    }

    /**
     * 保存并退出
     */
    private void saveChosenPatternAndFinish() {
        // Sends passwordKey, the value last reported by onGestureFinish, rather than the compared
        // pattern string.
        savePassword(passwordKey, false);
    }

    /**
     * 保存密码锁
     */
    private void savePassword(final String password, final boolean isDelete) {
        //设置-->设置密码锁
        Map<String, String> paramsAcct = new HashMap<String, String>();
        paramsAcct.put("username", account);
        // An empty password is left out of the parameters instead of being sent.
        if(!StringUtils.isEmpty(password)) {
            paramsAcct.put("password", password);
        }
        paramsAcct.put("type", "GESTURE");
        // A random value makes the parameters of every request differ.
        paramsAcct.put("&_",String.valueOf(Math.random()));
        String url = SmartHomeConstant.getAcctSet();
        CustomStringRequest htAcct = new CustomStringRequest(1, url, paramsAcct, new CustomListener<String>(this, requestQueue, REQUESTS_LOAD_PASSWORD_TAG, true) {
            @Override
            public void onSuccess(String response) {
                BaseBean baseBean = JSON.parseObject(response, BaseBean.class);
                // On success the cached account info is updated in place: an existing bean keeps
                // its other fields, a missing one is replaced by a new bean, and the username and
                // password are overwritten before the screen finishes.
                if(baseBean.getResult()) {

                    if(isDelete) {
                        getToastor().showSingletonLongToast("数字锁密码关闭成功");
                    } else {
                        getToastor().showSingletonLongToast("数字锁密码设置成功");
                    }

                    //存入数据到本地
                    String samrtHomeUserAccountInfo = PrivovelApp.getInstance().getStringFromSetting("samrtHomeUserAccountInfo");
                    UserAccountInfoBean userAccountInfoBean = JSON.parseObject(samrtHomeUserAccountInfo, UserAccountInfoBean.class);
                    if(null == userAccountInfoBean) {
                        userAccountInfoBean = new UserAccountInfoBean();
                    }
                    userAccountInfoBean.setUsername(account);
                    userAccountInfoBean.setSmartHomePassword(password);
                    PrivovelApp.getInstance().saveStringToSetting("samrtHomeUserAccountInfo", JSON.toJSONString(userAccountInfoBean));
                    finish();
                } else {
                    // On failure the screen stays open and shows the server's note.
                    getToastor().showSingletonLongToast("保存失败:" + baseBean.getNote());
                }
            }

        });
        htAcct.setTag(REQUESTS_LOAD_PASSWORD_TAG);
        requestQueue.add(htAcct);
    }

    class MyPasswordListener implements PasswordLockView.PasswordListener {
        @Override
        public void onGestureFinish(boolean isSuccess, String key) {
            // Overwritten on every gesture; saveChosenPatternAndFinish later sends whatever value
            // is stored here.
            passwordKey = key;
        }

        @Override
        public void onPatternDetected(String pattern) {
            updateStage(currentstage, pattern);
        }

        @Override
        public void onCancel() {
            finish();
        }
    }

    /**
     * 获取数字锁密码
     */
    public String getPasswordNumLock() {
        // Returns the cached password only if it belongs to the signed-in user's number and is
        // exactly four characters long. For example, a cached "123", another user's entry or a
        // missing setting all yield null.
        String password = null;
        String username = AccountUtil.getUser().getNumber();
        String samrtHomeUserAccountInfo = PrivovelApp.getInstance().getStringFromSetting("samrtHomeUserAccountInfo");
        if (!StringUtils.isEmpty(samrtHomeUserAccountInfo)) {
            UserAccountInfoBean userAccountInfoBean = JSON.parseObject(samrtHomeUserAccountInfo, UserAccountInfoBean.class);
            if (null != userAccountInfoBean && username.equals(userAccountInfoBean.getUsername())) {
                String smartHomePassword = userAccountInfoBean.getSmartHomePassword();
                if(!StringUtils.isEmpty(smartHomePassword) && smartHomePassword.length() == 4) {
                    password = smartHomePassword;
                }
            }
        }
        return password;
    }

}

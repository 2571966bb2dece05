/*
 * Shows one user's profile from a SmartHomeUserBean passed in the intent, then refreshes it from
 * the server. initData fills the views from the current bean and switches between own-profile mode
 * (edit link shown, call/SMS row hidden) and other-user mode. loadUserInfo posts the username and,
 * on success, replaces the bean and re-renders; it runs at start and on each pull-to-refresh.
 * Editing your own profile goes through ModifyUserInfoActivity with code 10001, and the bean it
 * returns is redrawn. The call and SMS buttons read the number from the displayed text.
 */
package com.privovel.wsn.smarthome.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.duowan.mobile.netroid.listener.CustomListener;
import com.duowan.mobile.netroid.request.request.CustomStringRequest;
import com.privovel.app.R;
import com.privovel.app.util.ImageDisplayUtil;
import com.privovel.wsn.smarthome.app.SmartHomeApp;
import com.privovel.wsn.smarthome.bean.SmartHomeUserBean;
import com.privovel.wsn.smarthome.net.http.SmartHomeConstant;
import com.privovel.wsn.smarthome.util.StringUtils;
import com.privovel.wsn.smarthome.view.DampScrollView;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class UsercenterActivity extends HttpBaseActivity implements View.OnClickListener {
    /**
     * Set both on the response listener and on the request, grouping every profile request under
     * one tag in the queue.
     */
    private static final String REQUESTS_WSN_USER_INFO_TAG = "requests_wsn_user_info";
    private TextView titleView;
    private ImageView userPhoto;
    private TextView tvPhoneStatus;
    private TextView tvPhoneNum;
    private TextView tvUsername;
    private TextView tvEmail;
    private TextView tvAddress;

    private TextView tvRealname;
    private SmartHomeUserBean smartHomeUserBean;

    private DampScrollView mScrollView;
    private ImageView mBackgroundImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_center);
        // A missing extra leaves the bean null, so the activity finishes without binding any
        // views.
        Serializable serializable = getIntent().getSerializableExtra("userInfoBean");
        if (serializable != null) {
            this.smartHomeUserBean = (SmartHomeUserBean) serializable;
        }
        if (smartHomeUserBean == null) {
            finish();
        } else {
            titleView = (TextView) findViewById(R.id.title_set);
            userPhoto = (ImageView) findViewById(R.id.user_head);
            tvPhoneStatus = (TextView) findViewById(R.id.tv_phone_status);
            tvPhoneNum = (TextView) findViewById(R.id.tv_phone_num);
            tvUsername = (TextView) findViewById(R.id.tv_user_name);
            tvRealname = (TextView) findViewById(R.id.tv_real_name);
            tvEmail = (TextView) findViewById(R.id.tv_email);
            tvAddress = (TextView) findViewById(R.id.tv_address);
            findViewById(R.id.title_back).setOnClickListener(this);
            findViewById(R.id.tv_info_modify).setOnClickListener(this);
            findViewById(R.id.bt_call_phone).setOnClickListener(this);
            findViewById(R.id.bt_sms_send).setOnClickListener(this);

            mBackgroundImageView = (ImageView) findViewById(R.id.personal_background_image);
            mScrollView = (DampScrollView) findViewById(R.id.dampscrollView);
            // Links the header background image to the damping scroll view that owns the
            // pull-to-refresh header.
            mScrollView.setImageView(mBackgroundImageView);

            // Captured once, so every refresh reloads this original username even after the bean
            // has been replaced.
            final String username = smartHomeUserBean.getUsername();
            mScrollView.setOnHeaderRefreshListener(new DampScrollView.OnHeaderRefreshListener() {
                @Override
                public void onHeaderRefresh(DampScrollView view) {
                    loadUserInfo(username);
                }
            });
            initData();
            loadUserInfo(username);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code and the result code must both be 10001 and data must be present. Any
        // other result goes to super.
        if (requestCode == 10001 && resultCode == 10001 && data != null) {
            Serializable serializable = data.getSerializableExtra("userInfoBean");
            if (serializable != null) {
                smartHomeUserBean = (SmartHomeUserBean) serializable;
                initData();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void initData() {
        String username = SmartHomeApp.getIntanceHelper().getUsername();
        // Own-profile mode needs both usernames non-null and equal. A null on either side shows
        // the other-user layout with the call/SMS row.
        if (username != null && smartHomeUserBean.getUsername() != null && username.equals(smartHomeUserBean.getUsername())) {
            findViewById(R.id.tv_info_modify).setVisibility(View.VISIBLE);
            titleView.setText("个人资料");
            findViewById(R.id.user_phone_operation_ly).setVisibility(View.GONE);
        } else {
            findViewById(R.id.tv_info_modify).setVisibility(View.GONE);
            titleView.setText("用户【" + smartHomeUserBean.getUsername() + "】资料");
            findViewById(R.id.user_phone_operation_ly).setVisibility(View.VISIBLE);
        }
        tvUsername.setText(smartHomeUserBean.getUsername());
        String photo = smartHomeUserBean.getPhoto();
        if (!StringUtils.isEmpty(photo)) {
            // When a photo URL exists, the default background is cleared and the avatar is loaded
            // into the view. Otherwise the default head drawable is set as the background.
            userPhoto.setBackgroundResource(0);
            ImageDisplayUtil.getAvatar(this, userPhoto, photo, 0);
        } else {
            userPhoto.setBackgroundResource(R.drawable.default_home_head);
        }
        String cellphone = smartHomeUserBean.getCellphone();
        // An unset phone clears the number text, and the call and SMS buttons rely on that to
        // refuse.
        if (StringUtils.isEmpty(cellphone)) {
            tvPhoneStatus.setText("未设置电话");
            tvPhoneNum.setText("");
        } else {
            tvPhoneStatus.setText("已设置电话");
            tvPhoneNum.setText(cellphone);
        }
        tvRealname.setText(smartHomeUserBean.getRealname() != null ? smartHomeUserBean.getRealname() : "");
        tvEmail.setText(smartHomeUserBean.getEmail() != null ? smartHomeUserBean.getEmail() : "");
        tvAddress.setText(smartHomeUserBean.getAddress() != null ? smartHomeUserBean.getAddress() : "");
    }

    private void loadUserInfo(final String username) {
        String url = SmartHomeConstant.getUserInfo();
        Map<String, String> params = new HashMap();
        params.put("username", username);
        // Adds a fresh random value under key "&_", so no two requests carry identical parameters.
        params.put("&_", String.valueOf(Math.random()));
        // 1 = POST
        CustomStringRequest request = new CustomStringRequest(1, url, params,
                new CustomListener<String>(this, requestQueue,
                        REQUESTS_WSN_USER_INFO_TAG, true) {
                    @Override
                    public void onSuccess(String response) {
                        // A false result keeps the current bean and only toasts the server's note.
                        SmartHomeUserBean userBean = JSON.parseObject(response, SmartHomeUserBean.class);
                        if (userBean.getResult()) {
                            smartHomeUserBean = userBean;
                            initData();
                        } else {
                            getToastor().showSingletonLongToast(userBean.getNote());
                        }
                    }
                }
        );
        request.setTag(REQUESTS_WSN_USER_INFO_TAG);
        requestQueue.add(request);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.tv_info_modify:
                Intent modifyIntent = new Intent(this, ModifyUserInfoActivity.class);
                modifyIntent.putExtra("userInfoBean", smartHomeUserBean);
                // The edited profile comes back through onActivityResult with this same code.
                startActivityForResult(modifyIntent, 10001);
                break;
            case R.id.bt_call_phone:
                // Reads the number as displayed, which is empty when the user has no phone set.
                CharSequence phoneNumber = tvPhoneNum.getText();
                if (!StringUtils.isEmpty(phoneNumber)) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
                    // Opens the dialer with the number filled in. The dialer does not place the
                    // call itself.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else {
                    getToastor().showSingletonLongToast("该用户还未设置手机号，暂无法操作");
                }
                break;
            case R.id.bt_sms_send:
                CharSequence phone = tvPhoneNum.getText();
                if (!StringUtils.isEmpty(phone)) {
                    // The smsto URI opens a message composer addressed to the number.
                    Uri uri = Uri.parse("smsto:" + phone);
                    Intent intentsms = new Intent(Intent.ACTION_SENDTO, uri);
                    startActivity(intentsms);
                } else {
                    getToastor().showSingletonLongToast("该用户还未设置手机号，暂无法操作");
                }
                break;
        }
    }
}

/*
 * Shows users near the device's current location. onCreate registers a location receiver and calls
 * RefreshOnClick, which starts a location fix or, when one is already held, posts LOCATION_SUCCESS
 * directly. The receiver turns the location result into a message for mHandler. On success
 * mHandler converts the fix to map coordinates, requests nearby users from the server and passes
 * the parsed list to NotifyListDataChanged; on failure it shows a toast. onDestroy unregisters the
 * receiver.
 */
package com.privovel.app.activity.contact;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.baidu.mapapi.model.LatLng;
import com.privovel.app.httpApi.ContactHttpApi;
import com.privovel.app.model.ContactBaseBean;
import com.privovel.app.receiver.LocationReceiver;
import com.privovel.app.util.BaiduMapLocationUtil;
import com.privovel.app.util.CustomMenuUtil;
import com.privovel.app.view.Dashboard_close;
import com.privovel.app.view.dialog.DialogView;

import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * 类描述 附近的用户
 */
public class NearUserActivity extends ContactListBaseAct {

    private static final int LOCATION_SUCCESS = 0;
    private static final int LOCATION_FAILE = 1;

    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Drops messages that arrive once the activity has begun finishing.
            if (isFinishing()) {return;}

            switch (msg.what) {
                case LOCATION_SUCCESS:
                    DialogView.loadingHide();
                    BaiduMapLocationUtil instant = BaiduMapLocationUtil.getInstant();
                    // The automatic fix is converted with coverToBDLocation before its longitude
                    // and latitude are sent to the server.
                    LatLng coverToBDLocation = BaiduMapLocationUtil.coverToBDLocation(instant.getAutoLocation());
                    ContactHttpApi.searchNearUser(coverToBDLocation.longitude, coverToBDLocation.latitude,new AjaxCallBack<String>() {
                        @Override
                        public void onFailure(Throwable t, int errorNo, String strMsg) {
                            t.printStackTrace();
                            DialogView.loadingHide();
                            DialogView.toastShow(getApplicationContext(),"请求失败了,请检查网络");
                        }
                        @Override
                        public void onSuccess(String result) {
                            try {
                                // A response that cannot be parsed is routed to onFailure, so the
                                // user sees the same network-error toast.
                                List<ContactBaseBean> list = JSON.parseArray(result, ContactBaseBean.class);
                                NotifyListDataChanged(list,true,false);
                            } catch (Exception e) {
                                onFailure(e, 0, e.getMessage());
                            }
                        }
                    });
                    break;
                case LOCATION_FAILE:
                    DialogView.loadingHide();
                    DialogView.toastShow(NearUserActivity.this, "自动定位失败,无法获取您附近的用户");
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String jsonParam = "CUSTOMTOPBAR{buttons:[{" +
                "img:'glyphicons_224_chevron_left'," +
                "title:'附近的用户'," +
                "action:'openFun'," +
                "param:'finish'," +
                "type:'normal'," +
                "algin:'left'," +
                "enable:true" +
                "}]}";
        CustomMenuUtil.initCustomMenuBar(this, null, jsonParam);
        new Dashboard_close(this);
        // Registered with the application context before locating starts, so the result broadcast
        // is received; onDestroy unregisters with the same context.
        locationReceiver.registerReceiver(getApplicationContext());
        RefreshOnClick();
    }

    @Override
    protected void onDestroy() {
        locationReceiver.unregisterReceiver(getApplicationContext());
        super.onDestroy();
    }

    LocationReceiver locationReceiver = new LocationReceiver() {
        @Override
        public void onLocationSuccess(Intent intent) {
            mHandler.sendEmptyMessage(LOCATION_SUCCESS);
        }
        @Override
        public void onLocationFail(Intent intent) {
            mHandler.sendEmptyMessage(LOCATION_FAILE);
        }
    };

    private void RefreshOnClick () {
        DialogView.loadingShow(this, "正在定位…");
        // Starts a fresh fix only when none is held yet; otherwise the held location is used at
        // once through LOCATION_SUCCESS.
        if (!BaiduMapLocationUtil.getInstant().isGetAutoLocation()) {
            BaiduMapLocationUtil.getInstant().startLocation();
        }else {
            mHandler.sendEmptyMessage(LOCATION_SUCCESS);
        }
    }
}

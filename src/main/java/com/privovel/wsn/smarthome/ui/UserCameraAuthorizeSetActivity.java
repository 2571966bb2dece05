/*
 * Lets the operator pick which of the home creator's cameras a given user may access, and turn
 * that user's camera-switch permission on or off. The user arrives as the Serializable extra
 * "userDevice"; without it the activity finishes at once. The camera list is fetched over HTTP
 * into CameraAuthorizeAdapter, and row clicks toggle selection only in memory until save posts the
 * selected pairs. The switch toggle goes through AdminHelper instead; its reply arrives at
 * handleAdmin, which passes it to handler to update the icon. The admin listener is registered in
 * onCreate and removed in onDestroy.
 */
package com.privovel.wsn.smarthome.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.duowan.mobile.netroid.listener.CustomListener;
import com.duowan.mobile.netroid.request.request.CustomStringRequest;
import com.privovel.app.R;
import com.privovel.app.util.AccountUtil;
import com.privovel.app.util.SignKeyHelp;
import com.privovel.app.view.dialog.DialogView;
import com.privovel.wsn.smarthome.adapter.CommonAdapter;
import com.privovel.wsn.smarthome.adapter.CommonViewHolder;
import com.privovel.wsn.smarthome.app.OpDeviceEnum;
import com.privovel.wsn.smarthome.app.SmartHomeApp;
import com.privovel.wsn.smarthome.bean.CameraSwicthBean;
import com.privovel.wsn.smarthome.bean.UserDevice;
import com.privovel.wsn.smarthome.enums.UserRoleOpEnum;
import com.privovel.wsn.smarthome.helper.AdminHelper;
import com.privovel.wsn.smarthome.helper.UserPowerHelper;
import com.privovel.wsn.smarthome.listener.IAdminListener;
import com.privovel.wsn.smarthome.listener.MessageHelper;
import com.privovel.wsn.smarthome.net.http.SmartHomeConstant;
import com.privovel.wsn.smarthome.obj.BaseAcctAdmin;
import com.privovel.wsn.smarthome.util.StringUtils;
import com.velribex.bean.BaseBean;
import com.velribex.bean.CamerakeyIdObj;
import com.velribex.bean.WsnCameraBean;
import com.velribex.bean.WsnCameraList;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用户摄像头授权设置界面
 */
 public class UserCameraAuthorizeSetActivity extends HttpBaseActivity implements View.OnClickListener, IAdminListener{

    /**
     * Message code that handleAdmin puts in msg.what and handler switches on, so only
     * camera-switch replies reach the icon update.
     */
    public static final int RECV_CAMERA_SWICTH_ENABLE=0x2c;
    private static final String REQUESTS_LOAD_USER_AUTHORIZE_CAMERA_TAG = "requestsLoadUserAuthorizeCamera";
    private static final String REQUESTS_POST_USER_AUTHORIZE_CAMERA_TAG = "requestsPostUserAuthorizeCamera";
    /**
     * The user being edited; its cameraSwitch flag is changed only when a matching reply arrives
     * in handler, so it mirrors the last confirmed server state.
     */
    private UserDevice userDevice;

    private ImageView checkBoxStatus;
    protected ListView listView;
    protected CameraAuthorizeAdapter cameraAuthorizeAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_camera_authorize_setting);

        Serializable serializableExtra = getIntent().getSerializableExtra("userDevice");
        if (serializableExtra == null) {
            finish();
        } else {
            userDevice = (UserDevice)serializableExtra;
            TextView titleView = (TextView) findViewById(R.id.title_set);
            titleView.setText("用户【"+userDevice.getUsername()+"】摄像头授权");

            checkBoxStatus = (ImageView)findViewById(R.id.user_camera_authorize_set);
            boolean cameraSwitch = userDevice.isCameraSwitch();
            // The icon shows the flag as it came in with the intent; clicking it does not repaint
            // it, only a confirmed reply does.
            checkBoxStatus.setBackgroundResource(cameraSwitch ? R.drawable.device_on : R.drawable.device_off);

            listView = (ListView) findViewById(R.id.listview);
            // Starts with no data; rows appear only after loadUserCamera succeeds and calls
            // setDatas and refresh.
            cameraAuthorizeAdapter= new CameraAuthorizeAdapter(this, null, R.layout.user_camera_authorize_item);
            listView.setAdapter(cameraAuthorizeAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Flips the bean's selected flag and redraws; nothing is sent until the save
                    // button runs saveUserAuthorizeCamera.
                    WsnCameraBean item = cameraAuthorizeAdapter.getItem(position);
                    boolean selected = item.isSelected();
                    item.setSelected(!selected);
                    cameraAuthorizeAdapter.notifyDataSetChanged();
                }
            });

            checkBoxStatus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    enableCameraSwicthHandle();
                }
            });

            findViewById(R.id.title_back).setOnClickListener(this);
            findViewById(R.id.bt_save_set).setOnClickListener(this);

            //注册监听器
            MessageHelper.addAdminListener(this);
            // The listener is registered before the load so no camera-switch reply can be missed
            // while the list is loading.
            loadUserCamera();
        }
    }


    /**
     * Checks run in order: creator (never needs granting), then the signed-in user (cannot change
     * their own rights), then the role check, where an empty message means allowed. The request
     * asks for the inverse of the current flag: true asks for false. The icon stays as it was
     * until handler sees the confirmed result; the loading dialog stays up until then too.
     */
    private void enableCameraSwicthHandle() {
        String username = userDevice.getUsername();
        if (UserPowerHelper.isHomeCreator(username)) {
            getToastor().showSingletonLongToast("【" + username + "】是创建者，无需授权");
        } else if (UserPowerHelper.isOneself(username)) {
            getToastor().showSingletonLongToast("摄像头切换授权是由创建者或管理员分配的，且无法更改自己的权限");
        } else {
            String message = UserPowerHelper.getAllowOperatorMessage(UserRoleOpEnum.CAMERA_SWITCH_AUTHORIZE);
            if (StringUtils.isEmpty(message)) {
                boolean cameraSwitch = userDevice.isCameraSwitch();
                AdminHelper.disableCamecaSwicth(userDevice.getUsername(), !cameraSwitch);
                DialogView.loadingShow(this, "数据提交中,请稍等...");
            } else {
                getToastor().showSingletonLongToast(message);
            }
        }
    }

    /**
     * 保存用户对摄像头的授权
     */
    private void saveUserAuthorizeCamera(){
        // Uses the same three guards as enableCameraSwicthHandle, so a creator, the signed-in user
        // or a caller without the role cannot post camera grants.
        String username = userDevice.getUsername();
        if (UserPowerHelper.isHomeCreator(username)) {
            getToastor().showSingletonLongToast("【" + username + "】是创建者，无需授权");
        } else if (UserPowerHelper.isOneself(username)) {
            getToastor().showSingletonLongToast("摄像头切换授权是由创建者或管理员分配的，且无法更改自己的权限");
        } else {
            String message = UserPowerHelper.getAllowOperatorMessage(UserRoleOpEnum.CAMERA_SWITCH_AUTHORIZE);
            if (StringUtils.isEmpty(message)) {
                List<WsnCameraBean> datas = cameraAuthorizeAdapter.getDatas();
                List<CamerakeyIdObj> postData = new ArrayList<CamerakeyIdObj>();
                // Collects a cameraId/username pair only for selected rows; the username comes
                // from each camera bean, while the user being granted goes separately as the
                // "username" parameter. With no row selected an empty list is still posted.
                for (WsnCameraBean cameraBean : datas) {
                    if(cameraBean.isSelected()){
                        CamerakeyIdObj id=new CamerakeyIdObj();
                        id.setCameraId(cameraBean.getCameraId());
                        id.setUsername(cameraBean.getUsername());
                        postData.add(id);
                    }
                }
                postUserAuthorizeCamera(postData);
            } else {
                getToastor().showSingletonLongToast(message);
            }
        }
    }


    /**
     * 加载用户已选的摄像头信息
     */
    public void loadUserCamera(){
        // The form carries the home id, its creator and the target user; the URL gets a signature
        // made by SignKeyHelp from the current account's key.
        Map<String,String> params=new HashMap<String, String>();
        params.put("homeId", String.valueOf(SmartHomeApp.getIntanceHelper().getHomeId()));
        params.put("creator", String.valueOf(SmartHomeApp.getIntanceHelper().getCreator()));
        params.put("username", userDevice.getUsername());
        String url = SmartHomeConstant.getHomeBaseHttp() + "/wsncamera/getUserAuthorizeCamera.json?"
                + SignKeyHelp.createSign(null, AccountUtil.getUser().getSignKeySH());
        CustomStringRequest request = new CustomStringRequest(1, url,params,
                new CustomListener<String>(this,requestQueue,REQUESTS_LOAD_USER_AUTHORIZE_CAMERA_TAG,true) {
            @Override
            public void onSuccess(String s) {
                // Skips the update when the activity is already finishing, so the adapter and
                // toasts are not touched after the user left.
                if (!isFinishing()) {
                    WsnCameraList cameraList = JSON.parseObject(s, WsnCameraList.class);
                    if (cameraList != null && cameraList.isSuccess()) {
                        // The list shown is the creator's cameras; each bean's selected flag, as
                        // returned, becomes the initial check state.
                        cameraAuthorizeAdapter.setDatas(cameraList.getCreatorCameras());
                        cameraAuthorizeAdapter.refresh();
                    } else {
                        // A body that does not parse yields null, so a fixed message is shown;
                        // otherwise the server's error text is shown.
                        String message = cameraList==null?"用户摄像头授权信息获取失败":cameraList.getError();
                        getToastor().showSingletonLongToast(message);
                    }
                }
            }
        });

        // The request and its listener share one tag, which keeps the load and save requests
        // separate in requestQueue.
        request.setTag(REQUESTS_LOAD_USER_AUTHORIZE_CAMERA_TAG);
        requestQueue.add(request);
    }

    private void postUserAuthorizeCamera(final List<CamerakeyIdObj> idObjList) {
        String url=SmartHomeConstant.getHomeBaseHttp()+"/wsncamera/saveUserAuthorizeCamera.json?"
                +SignKeyHelp.createSign(null, AccountUtil.getUser().getSignKeySH());
        Map<String,String> params=new HashMap<String, String>();
        params.put("homeId", String.valueOf(SmartHomeApp.getIntanceHelper().getHomeId()));
        params.put("creator", String.valueOf(SmartHomeApp.getIntanceHelper().getCreator()));
        params.put("username", userDevice.getUsername());
        // The selected pairs are sent as one JSON array string, for example "[]" when nothing is
        // selected.
        params.put("userAuthorizeCameraInfo", JSON.toJSONString(idObjList));
        params.put("&_", String.valueOf(Math.random()));
        CustomStringRequest request=new CustomStringRequest(1,url,params,new CustomListener<String>(this,requestQueue,REQUESTS_POST_USER_AUTHORIZE_CAMERA_TAG,true) {
            @Override
            public void onSuccess(String s) {
                BaseBean baseBean = JSON.parseObject(s, BaseBean.class);
                // On success the activity closes without setting a result; on failure it stays
                // open so the selection can be saved again.
                if(baseBean != null && baseBean.isSuccess()){
                    getToastor().showSingletonLongToast("用户摄像头授权设置成功");
                    finish();
                }else{
                    getToastor().showSingletonLongToast(baseBean==null?"用户摄像头授权设置失败":baseBean.getError());
                }
            }
        });
        request.setTag(REQUESTS_POST_USER_AUTHORIZE_CAMERA_TAG);
        requestQueue.add(request);

    }

    /**
     * Runs on the thread that created the activity, so replies forwarded by handleAdmin can touch
     * views safely. The loading dialog is hidden first, for every message.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            DialogView.loadingHide();
            switch (msg.what) {
                case RECV_CAMERA_SWICTH_ENABLE:
                    BaseAcctAdmin baseAcctAdmin = (BaseAcctAdmin) msg.obj;
                    if (baseAcctAdmin.isResult()) {
                        CameraSwicthBean renameRemarBean = baseAcctAdmin.getCameraSwicthBean();
                        // Applies the reply only when it names the user on screen. A successful
                        // reply for another user is ignored apart from hiding the dialog.
                        if(renameRemarBean!=null && renameRemarBean.getUsername().equals(userDevice.getUsername())){
                            // Uses the enable value from the reply rather than flipping the local
                            // flag, so the icon and toast follow what the server confirmed.
                            userDevice.setCameraSwitch(renameRemarBean.isEnable());
                            boolean cameraSwitch = userDevice.isCameraSwitch();
                            checkBoxStatus.setBackgroundResource(cameraSwitch ? R.drawable.device_on : R.drawable.device_off);
                            if(cameraSwitch){
                                getToastor().showSingletonLongToast("摄像头切换授权启用成功");
                            }else{
                                getToastor().showSingletonLongToast("摄像头切换授权取消成功");
                            }
                        }
                    }else{
                        getToastor().showSingletonLongToast("摄像头切换授权失败");
                    }
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        // Handles only the back and save buttons; the switch icon has its own listener set in
        // onCreate.
        switch (v.getId()){
            case R.id.title_back:
                finish();
                break;
            case R.id.bt_save_set:
                saveUserAuthorizeCamera();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // The removal is wrapped so that super.onDestroy still runs if it throws.
        try {
            MessageHelper.removeAdminListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void handleAdmin(BaseAcctAdmin baseAcctAdmin) {
        // Only camera-switch results are forwarded; every other admin code is ignored by this
        // screen.
        if (OpDeviceEnum.OP_ACCT_CAMERA_SWICTH_ENABLE.name().equals(baseAcctAdmin.getAdminCode())) {
            Message msg = new Message();
            msg.what = RECV_CAMERA_SWICTH_ENABLE;
            msg.obj = baseAcctAdmin;
            handler.sendMessage(msg);
        }
    }


    /**
     * Binds camera name, camera id and a checkbox to each row. The checkbox is set from the bean
     * on every bind, so the bean's selected flag, not the view, holds the selection state.
     */
    class CameraAuthorizeAdapter extends CommonAdapter<WsnCameraBean>{

        public CameraAuthorizeAdapter(Context context, List<WsnCameraBean> mDatas, int itemLayoutId) {
            super(context, mDatas, itemLayoutId);
        }

        @Override
        public void convert(CommonViewHolder viewHolder, WsnCameraBean item, int position) {
            viewHolder.setText(R.id.tv_item_camera_name, item.getCameraName());
            viewHolder.setText(R.id.tv_item_camera_uuid, item.getCameraId());
            CheckBox checkBox = (CheckBox)viewHolder.getView(R.id.cb_user_camera_authorize);
            checkBox.setChecked(item.isSelected());
        }
    }

}

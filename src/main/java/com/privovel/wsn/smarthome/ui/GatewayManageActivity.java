/*
 * Shows the gateways of the home passed in the intent extra "HomeObj" and lets the user rename,
 * restart or delete each one, refresh the list, or open BindingActivity to add one. onCreate
 * builds the list and registers listeners. refreshCMD sends a listGateway command through
 * SmartHomeApp's helper from onStart and from the more menu. Results arrive in doListGateway,
 * which either fills the adapter or, after a BaseGatewayEdit, asks for the list again. The
 * activity adds itself as a gateway listener in registerListener and removes itself in onDestroy.
 */
package com.privovel.wsn.smarthome.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.privovel.app.PrivovelApp;
import com.privovel.app.R;
import com.privovel.wsn.smarthome.adapter.CommonAdapter;
import com.privovel.wsn.smarthome.adapter.CommonViewHolder;
import com.privovel.wsn.smarthome.app.OpDeviceEnum;
import com.privovel.wsn.smarthome.app.SmartHomeApp;
import com.privovel.wsn.smarthome.dialog.ModifyItemNoteDialog;
import com.privovel.wsn.smarthome.dialog.PromptMessageDialog;
import com.privovel.wsn.smarthome.listener.IGatewayListener;
import com.privovel.wsn.smarthome.listener.MessageHelper;
import com.privovel.wsn.smarthome.obj.BaseGatewayEdit;
import com.privovel.wsn.smarthome.obj.BaseListGateway;
import com.privovel.wsn.smarthome.obj.GatewayObj;
import com.privovel.wsn.smarthome.obj.HomeObj;
import com.privovel.wsn.smarthome.util.MobileUtil;
import com.privovel.wsn.smarthome.util.StringUtils;
import com.velribex.customView.CustomMoreDialog;
import com.tjerkw.slideexpandable.library.ActionSlideExpandableListView;

import java.io.Serializable;
import java.util.List;

/**
 * 网关管理
 *
 */
@SuppressLint("HandlerLeak")
public class GatewayManageActivity extends HomeBaseActivity implements IGatewayListener, CustomMoreDialog.MoreDialogItemOnClick {

    /**
     * Created with no data, so rows appear only after doListGateway hands it the first
     * BaseListGateway result.
     */
    private CameraDeviceListAdapter listAdapter;

    private ActionSlideExpandableListView listView;

    private HomeObj homeObj;

    /**
     * Built on the first tap of the more button and reused afterwards, so it keeps the anchor view
     * from that first call.
     */
    private CustomMoreDialog moreDialog;

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gateway_manage);
        Serializable serializableExtra = getIntent().getSerializableExtra("HomeObj");
        if (serializableExtra != null) {
            homeObj = (HomeObj) serializableExtra;
        }
        // refreshCMD reads homeObj.getHomeId(), so without a home the screen cannot work; calling
        // finish() inside onCreate makes Android skip onStart, so no list request is sent with a
        // null homeObj.
        if(homeObj == null){
            finish();
        }else {
            TextView title = (TextView) findViewById(R.id.title_view);
            title.setText(homeObj.getHomeName());
            listView = (ActionSlideExpandableListView) findViewById(R.id.list);
            listAdapter = new CameraDeviceListAdapter(this, null, R.layout.gateway_manage_item);
            // The empty view shows while the adapter has no rows, both before the first reply and
            // when the home has no gateways.
            listView.setEmptyView(findViewById(R.id.empty_list_view));
            listView.setAdapter(listAdapter);
            this.registerListener();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The list is requested each time the screen becomes visible, which also reloads it after
        // returning from BindingActivity.
        this.refreshCMD();
    }

    private void refreshCMD() {
        BaseListGateway gatewayManage = new BaseListGateway();
        // The request carries only the command name, the helper's username and this screen's home
        // id; the answer comes back through doListGateway.
        gatewayManage.setListGateway("listGateway");
        gatewayManage.setUsername(SmartHomeApp.getIntanceHelper().getUsername());
        gatewayManage.setHomeId(homeObj.getHomeId());
        SmartHomeApp.getIntanceHelper().sendHomeCmd(gatewayManage);
    }

    // 注册事件监听器
    @SuppressWarnings("deprecation")
    private void registerListener() {
        // 设置Action按钮监听器
        listView.setItemActionListener(new ActionSlideExpandableListView.OnActionClickListener() {

            // Called for the three button ids passed after this listener; position selects the
            // GatewayObj whose row was tapped, and that item is captured by the dialogs below.
            @Override
            public void onClick(View listView, final View buttonview, int position) {
                final GatewayObj item = listAdapter.getItem(position);
                if (buttonview.getId() == R.id.bt_gateway_rename) {
                    ModifyItemNoteDialog editNameDialog = new ModifyItemNoteDialog(GatewayManageActivity.this) {
                        @Override
                        protected void setItemRemark(String remark) {
                            // A remark of only spaces fails this check and shows the toast; a
                            // single visible character passes and is sent trimmed.
                            if (!StringUtils.isEmpty(remark) && remark.trim().length() >= 1) {
                                BaseGatewayEdit homeManage = new BaseGatewayEdit();
                                homeManage.setEditGateway(OpDeviceEnum.OP_GATEWAY_RENAME.name());
                                // Two home ids are sent: the operation home id comes from the
                                // tapped gateway, while the home id is the helper's current home,
                                // which is not taken from homeObj.
                                homeManage.setOperationHomeId(item.getHomeId());
                                homeManage.setGatewayIEEE(item.getGatewayIEEE());
                                homeManage.setGatewayName(item.getGatewayName());
                                // The old name travels with the new trimmed name, so the command
                                // describes both sides of the rename.
                                homeManage.setGatewayNewName(remark.trim());
                                homeManage.setHomeId(SmartHomeApp.getIntanceHelper().getHomeId());
                                homeManage.setUsername(SmartHomeApp.getIntanceHelper().getUsername());
                                homeManage.setHomeCreator(SmartHomeApp.getIntanceHelper().getCreator());
                                homeManage.setSysDevice(MobileUtil.getSysDeviceInfo(PrivovelApp.getInstance()));
                                SmartHomeApp.getIntanceHelper().sendHomeCmd(homeManage);
                            } else {
                                GatewayManageActivity.this.getToastor().showSingletonLongToast(
                                        "名称不能为空,并且长度要大于1");
                            }
                        }
                    };
                    // show() is called before the title, hint and current name are set; the
                    // current gateway name is prefilled as the editable text.
                    editNameDialog.show();
                    editNameDialog.setTitle("重命名");
                    editNameDialog.setContentHint("输入新的名称");
                    editNameDialog.setContent(item.getGatewayName());
                } else if (buttonview.getId() == R.id.bt_gateway_reset) {
                    final String gatewayIEEE = item.getGatewayIEEE();
                    // The positive slot holds 取消 with no listener and the negative slot holds 确定,
                    // which sends the restart command.
                    new PromptMessageDialog.Builder(GatewayManageActivity.this).setTitle("网关重启").setMessage("确定要重启网关【" + gatewayIEEE + "】吗？")
                            .setPositiveButton("取消", null).setNegativeButton("确定", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Same fields as the rename command except that no new name is
                                    // set and the operation is OP_GATEWAY_RESTART.
                                    BaseGatewayEdit homeManage = new BaseGatewayEdit();
                                    homeManage.setEditGateway(OpDeviceEnum.OP_GATEWAY_RESTART.name());
                                    homeManage.setOperationHomeId(item.getHomeId());
                                    homeManage.setGatewayIEEE(item.getGatewayIEEE());
                                    homeManage.setGatewayName(item.getGatewayName());
                                    homeManage.setHomeId(SmartHomeApp.getIntanceHelper().getHomeId());
                                    homeManage.setUsername(SmartHomeApp.getIntanceHelper().getUsername());
                                    homeManage.setHomeCreator(SmartHomeApp.getIntanceHelper().getCreator());
                                    homeManage.setSysDevice(MobileUtil.getSysDeviceInfo(PrivovelApp.getInstance()));
                                    SmartHomeApp.getIntanceHelper().sendHomeCmd(homeManage);

                                }

                            }).create().show();
                } else if (buttonview.getId() == R.id.bt_gateway_delete) {
                    final String gatewayIEEE = item.getGatewayIEEE();
                    // Delete uses the same two-button layout as restart, and its message warns
                    // that all devices under the gateway return to factory settings.
                    new PromptMessageDialog.Builder(GatewayManageActivity.this).setTitle("网关删除")
                            .setMessage("网关删除后，该网关下的所有设备也都将恢复到出厂设置，可能会导致设备无法正常使用，需重新添加," +
                                    "确定要删除网关【" + gatewayIEEE + "】吗？")
                            .setPositiveButton("取消", null).setNegativeButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    BaseGatewayEdit homeManage = new BaseGatewayEdit();
                                    // The enum constant is used as spelled; name() turns it into
                                    // the string the command carries.
                                    homeManage.setEditGateway(OpDeviceEnum.OP_GATEWAY_DELEET.name());
                                    homeManage.setOperationHomeId(item.getHomeId());
                                    homeManage.setGatewayIEEE(item.getGatewayIEEE());
                                    homeManage.setGatewayName(item.getGatewayName());
                                    homeManage.setHomeId(SmartHomeApp.getIntanceHelper().getHomeId());
                                    homeManage.setUsername(SmartHomeApp.getIntanceHelper().getUsername());
                                    homeManage.setHomeCreator(SmartHomeApp.getIntanceHelper().getCreator());
                                    homeManage.setSysDevice(MobileUtil.getSysDeviceInfo(PrivovelApp.getInstance()));
                                    SmartHomeApp.getIntanceHelper().sendHomeCmd(homeManage);
                                }
                            }
                    ).create().show();
                }
            }
        }, R.id.bt_gateway_rename,
                R.id.bt_gateway_reset,
                R.id.bt_gateway_delete);

        Button backBt = (Button) findViewById(R.id.title_back);
        backBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        Button moreBt = (Button) findViewById(R.id.more_bt);
        moreBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MoreActionOnClick(v);
            }
        });
        // Registered only when homeObj is present; onDestroy removes it in every case.
        MessageHelper.addGatewayListener(this);
    }

    @Override
    protected void onDestroy() {
        // The listener is removed before super.onDestroy() so the finished screen no longer
        // receives gateway results.
        MessageHelper.removeGatewayListener(this);
        super.onDestroy();
    }

    public void MoreActionOnClick(View view) {
        if (moreDialog == null) {
            // The order of the entries fixes the positions handled in onClick: 0 refreshes and 1
            // opens the binding screen.
            moreDialog = new CustomMoreDialog(this, view, CustomMoreDialog.MODE_DEFAULT, new String[]{"刷新界面", "添加网关"}, this, true);
        }
        moreDialog.show();
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onClick(CustomMoreDialog dialog, View view, int position, String id) {

        // 刷新
        switch (position) {
            // Refresh only sends the request; the list changes when doListGateway receives the
            // answer.
            case 0:
                this.refreshCMD();
                moreDialog.cancel();
                break;

            // 绑定
            case 1:
                // CLEAR_TOP closes any activities above an existing BindingActivity in the task;
                // the extras pass the username and home name, not the home id.
                Intent intent = new Intent(this, BindingActivity.class);
                intent.putExtra("mUsername", SmartHomeApp.getIntanceHelper().getUsername());
                intent.putExtra("homename", homeObj.getHomeName());
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                moreDialog.cancel();
                break;
            default:
                break;
        }
    }

    @Override
    public void doListGateway(Object object) {
        // A list result replaces the adapter data; an edit result from rename, restart or delete
        // triggers a new list request so the rows show the change; any other object is ignored.
        if (object instanceof BaseListGateway) {
            BaseListGateway baseListGateway = (BaseListGateway) object;
            listAdapter.setDatas(baseListGateway.getGateways());
            listAdapter.refresh();
        } else if (object instanceof BaseGatewayEdit) {
            this.refreshCMD();
        }
    }

    /**
     * Binds each GatewayObj to a gateway_manage_item row, showing its name and IEEE address.
     */
    private class CameraDeviceListAdapter extends CommonAdapter<GatewayObj> {


        public CameraDeviceListAdapter(Context context, List<GatewayObj> datas, int itemLayoutId) {
            super(context, datas, itemLayoutId);

        }

        @Override
        public void convert(CommonViewHolder viewHolder, GatewayObj item, int position) {

            String gatewayName = item.getGatewayName();
            // A gateway with an empty name is shown under a fixed default label; the IEEE address
            // is always shown as received.
            if(StringUtils.isEmpty(gatewayName)){
                gatewayName = "吧乐吧智能网关";
            }
            viewHolder.setText(R.id.gateway_name, gatewayName);
            viewHolder.setText(R.id.gateway_ieee, item.getGatewayIEEE());
        }
    }
}

/*
 * Shows the home's org-unit (user group) list and lets the user add, rename or delete groups.
 * Results reach one handler by two routes: getHomeOrgUnitUser sends an HTTP request and posts the
 * parsed reply, and handleHomeOrgUnit posts results pushed through MessageHelper, where the
 * activity is registered from onCreate to onDestroy. The handler hides the loading dialog, fills
 * the adapter when the result is a list reply, and fetches the list again after any other
 * successful result. Add, rename and delete build a ModifyOrgUnitBean, pass it to
 * HomeOrgUnitHelper and show a loading dialog, which stays until the handler next handles a
 * message.
 */
package com.privovel.wsn.smarthome.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.duowan.mobile.netroid.listener.CustomListener;
import com.duowan.mobile.netroid.request.request.CustomStringRequest;
import com.privovel.app.R;
import com.privovel.app.view.dialog.DialogView;
import com.privovel.wsn.smarthome.adapter.CommonAdapter;
import com.privovel.wsn.smarthome.adapter.CommonViewHolder;
import com.privovel.wsn.smarthome.app.OpDeviceEnum;
import com.privovel.wsn.smarthome.bean.ModifyOrgUnitBean;
import com.privovel.wsn.smarthome.bean.WsnOrgUnitBean;
import com.privovel.wsn.smarthome.dialog.ModifyItemNoteDialog;
import com.privovel.wsn.smarthome.dialog.PromptMessageDialog;
import com.privovel.wsn.smarthome.helper.HomeOrgUnitHelper;
import com.privovel.wsn.smarthome.listener.IHomeOrgUnitListener;
import com.privovel.wsn.smarthome.listener.MessageHelper;
import com.privovel.wsn.smarthome.net.http.SmartHomeConstant;
import com.privovel.wsn.smarthome.obj.BaseHomeOrgUnitAdmin;
import com.privovel.wsn.smarthome.util.StringUtils;
import com.tjerkw.slideexpandable.library.ActionSlideExpandableListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.mina.filter.codec.textline.LineDelimiter;

@SuppressLint("HandlerLeak")
public class HomeOrgUnitListActivity extends HomeHttpBaseActivity implements IHomeOrgUnitListener{

    /**
     * Message code used by both the HTTP reply path and the pushed-result path, so both are
     * handled by the same switch case.
     */
    public static final int HOME_ORG_UNIT_OP_RECV = 915155;

    private HomeOrgUnitListAdapter listAdapter;

    private ActionSlideExpandableListView listView;


    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The loading dialog is hidden first, for every message, so a dialog opened by add,
            // rename or delete closes whether the result succeeded or failed; a null result is
            // then ignored.
            DialogView.loadingHide();
            switch (msg.what) {
                case HOME_ORG_UNIT_OP_RECV:
                    BaseHomeOrgUnitAdmin admin = (BaseHomeOrgUnitAdmin) msg.obj;
                    if (admin != null) {
                        if(admin.isResult()){
                            // Only a result whose code equals the list operation's name is treated
                            // as a list reply, and its beans replace the adapter's rows wholesale.
                            if (OpDeviceEnum.OP_ORGUNIT_LIST.name().equals(admin.getHomeOrgUnitCode())) {
                                List<WsnOrgUnitBean> wsnOrgUnitBeans  = admin.getWsnOrgUnitBeans();
                                listAdapter.setDatas(wsnOrgUnitBeans);
                                listAdapter.refresh();
                            } else {
                                // any other completed operation: reload the list
                                getHomeOrgUnitUser(HomeOrgUnitHelper.getListOrgunit());
                            }

                        } else {
                            // A failed result only shows the server's message; the list is not
                            // reloaded, so rows stay as they were.
                            getToastor().showSingletonLongToast(admin.getMessage());
                        }
                    }
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.smarthome_org_unit_main);
        listView = (ActionSlideExpandableListView) findViewById(R.id.list);
        // The adapter starts with no data; rows appear only after the first list reply passes
        // through the handler.
        listAdapter = new HomeOrgUnitListAdapter(this,null,R.layout.smarthome_org_unit_item);
        listView.setAdapter(listAdapter);
        registerListener();
        // Registered before the first fetch and removed in onDestroy, so pushed results are
        // delivered only while the activity exists.
        MessageHelper.addHomeOrgUnitListener(this);
        getHomeOrgUnitUser(HomeOrgUnitHelper.getListOrgunit());
    }

    /**
     * Serializes the given admin object to JSON under the list operation's name and queues the
     * request. A successful response is parsed back into a BaseHomeOrgUnitAdmin and posted to the
     * handler; if parsing yields null, nothing is posted. It is called with
     * HomeOrgUnitHelper.getListOrgunit() on start and after each successful change.
     */
    public void getHomeOrgUnitUser(BaseHomeOrgUnitAdmin baseHomeOrgUnitAdmin) {
        String url = SmartHomeConstant.getHomeOrgUnitUserUrl();
        Map<String, String> params = new HashMap<>();
        params.put(OpDeviceEnum.OP_ORGUNIT_LIST.name(), JSON.toJSONString(baseHomeOrgUnitAdmin));
        // A new random value on each call makes the parameters of otherwise identical requests
        // differ.
        params.put("&_", String.valueOf(Math.random()));
        CustomStringRequest request = new CustomStringRequest(1, url, params,
                new CustomListener<String>(this, requestQueue, OpDeviceEnum.OP_ORGUNIT_LIST.name(), true) {
                    @Override
                    public void onSuccess(String response) {
                        BaseHomeOrgUnitAdmin admin = JSON.parseObject(response, BaseHomeOrgUnitAdmin.class);
                        if (admin != null) {
                            Message msg = new Message();
                            msg.what = HOME_ORG_UNIT_OP_RECV;
                            msg.obj = admin;
                            handler.sendMessage(msg);
                        }
                    }
                }
        );
        request.setTag(OpDeviceEnum.OP_ORGUNIT_LIST.name());
        requestQueue.add(request);

    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy stops later pushed results from being posted to
        // this activity's handler.
        MessageHelper.removeHomeOrgUnitListener(this);
        super.onDestroy();
    }

    private class HomeOrgUnitListAdapter extends CommonAdapter<WsnOrgUnitBean>{

        public HomeOrgUnitListAdapter(Context context, List<WsnOrgUnitBean> datas, int itemLayoutId) {
            super(context, datas, itemLayoutId);
        }

        @Override
        public void convert(CommonViewHolder viewHolder, WsnOrgUnitBean item, int position) {
            viewHolder.setText(R.id.tv_unit_name, item.getName());
        }
    }

    private void registerListener() {
        // Only the two button ids passed after the listener trigger this callback; the id checks
        // inside pick the action.
        listView.setItemActionListener(new ActionSlideExpandableListView.OnActionClickListener(){
            @Override
            public void onClick(View listView, View buttonview, int position) {
                // The row's bean is captured as final, so the dialog callbacks act on the group
                // that was clicked even if the adapter's data is replaced while the dialog is
                // open.
                final WsnOrgUnitBean item = listAdapter.getItem(position);
                if (buttonview.getId() == R.id.bt_org_unit_rename) {
                    ModifyItemNoteDialog editOrgunitDialog = new ModifyItemNoteDialog(HomeOrgUnitListActivity.this){
                        @Override
                        protected void setItemRemark(String orgUnitName) {
                            // An empty name is rejected with a toast and nothing is sent, so no
                            // loading dialog is shown in that case.
                            if (!StringUtils.isEmpty(orgUnitName)) {
                                // A rename carries the current name and id together with the new
                                // name.
                                ModifyOrgUnitBean modifyOrgUnitBean = new ModifyOrgUnitBean();
                                modifyOrgUnitBean.setName(item.getName());
                                modifyOrgUnitBean.setOrgunitId(item.getOrgunitId());
                                modifyOrgUnitBean.setRename(orgUnitName);
                                HomeOrgUnitHelper.renameOrgunit(modifyOrgUnitBean);
                                DialogView.loadingShow(HomeOrgUnitListActivity.this, "数据提交中,请稍等...");
                            } else {
                                Toast.makeText(HomeOrgUnitListActivity.this, "分组名称不能为空", Toast.LENGTH_SHORT).show();
                            }
                        }
                    };
                    // The dialog opens prefilled with the current name.
                    editOrgunitDialog.setContent(item.getName());
                    editOrgunitDialog.show();

                } else if (buttonview.getId() == R.id.bt_bt_org_unit_delete) {
                    String name = item.getName();
                    StringBuilder message = new StringBuilder();
                    message.append("确定要删除分组【").append(name).append("】吗？");
                    // Puts a line break between the question and the note.
                    message.append(LineDelimiter.WINDOWS.getValue());
                    message.append("注：如果当前用户分组下有用户，将会删除失败，请将用户转移到别的分组。");
                    new PromptMessageDialog.Builder(HomeOrgUnitListActivity.this)
                            .setTitle("删除用户分组")
                            .setMessage(message.toString())
                            .setPositiveButton("取消", null)
                            .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // A delete carries only the group's current name and id.
                                    ModifyOrgUnitBean modifyOrgUnitBean = new ModifyOrgUnitBean();
                                    modifyOrgUnitBean.setName(item.getName());
                                    modifyOrgUnitBean.setOrgunitId(item.getOrgunitId());
                                    HomeOrgUnitHelper.deleteOrgunit(modifyOrgUnitBean);
                                    DialogView.loadingShow(HomeOrgUnitListActivity.this, "数据提交中,请稍等...");
                                }
                            })
                            .create().show();

                }
            }
        },  R.id.bt_org_unit_rename, R.id.bt_bt_org_unit_delete);
        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.bt_add_org_unit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ModifyItemNoteDialog addOrgunitDialog = new ModifyItemNoteDialog(HomeOrgUnitListActivity.this){
                    @Override
                    protected void setItemRemark(String orgUnit) {
                        if (!StringUtils.isEmpty(orgUnit)) {
                            ModifyOrgUnitBean addOrgUnitBean = new ModifyOrgUnitBean();
                            addOrgUnitBean.setName(orgUnit);
                            // A new group is sent with id 0 and the entered name.
                            addOrgUnitBean.setOrgunitId(0);
                            HomeOrgUnitHelper.addOrgunit(addOrgUnitBean);
                            DialogView.loadingShow(HomeOrgUnitListActivity.this, "数据提交中,请稍等...");
                        } else {
                            Toast.makeText(HomeOrgUnitListActivity.this, "分组名称不能为空", Toast.LENGTH_SHORT).show();
                        }
                    }
                };
                addOrgunitDialog.setContentHint("填写新的用户分组名称");
                addOrgunitDialog.show();
            }
        });
    }

    @Override
    public void handleHomeOrgUnit(BaseHomeOrgUnitAdmin admin) {
        Message msg = new Message();
        msg.what = HOME_ORG_UNIT_OP_RECV;
        msg.obj = admin;
        handler.sendMessage(msg);
    }
}

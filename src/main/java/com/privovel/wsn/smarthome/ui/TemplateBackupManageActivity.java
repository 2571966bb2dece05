/*
 * Shows the signed-in user's backed-up remote-control key-group templates and lets them rename,
 * delete or view a backup, or create a new backup from one of the home's templates. Each of the
 * five server calls follows the same pattern: endpoint URL plus "?" plus a signature built from
 * the user's signKeySH, a form map that always carries the username, a CustomListener whose
 * onSuccess parses the reply with fastjson, and a tag set on the request before it joins
 * requestQueue. Replies from list, rename and delete replace the adapter's data, which all row
 * actions read by position. Backing up runs as a chain: creator check, load home templates, pick
 * one in a dialog, send the backup, then reload the backup list.
 */
package com.privovel.wsn.smarthome.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.duowan.mobile.netroid.listener.CustomListener;
import com.duowan.mobile.netroid.request.request.CustomStringRequest;
import com.privovel.app.R;
import com.privovel.app.util.AccountUtil;
import com.privovel.app.util.SignKeyHelp;
import com.privovel.wsn.smarthome.adapter.CommonAdapter;
import com.privovel.wsn.smarthome.adapter.CommonViewHolder;
import com.privovel.wsn.smarthome.app.SmartHomeApp;
import com.privovel.wsn.smarthome.bean.BaseBean;
import com.privovel.wsn.smarthome.bean.HomeRCKeyGroupBean;
import com.privovel.wsn.smarthome.dialog.ModifyItemNoteDialog;
import com.privovel.wsn.smarthome.dialog.PromptMessageDialog;
import com.privovel.wsn.smarthome.dialog.SingleDialog;
import com.privovel.wsn.smarthome.helper.MinaHelper;
import com.privovel.wsn.smarthome.helper.UserPowerHelper;
import com.privovel.wsn.smarthome.net.http.SmartHomeConstant;
import com.privovel.wsn.smarthome.obj.RCKeyGroupItem;
import com.privovel.wsn.smarthome.util.StringUtils;
import com.tjerkw.slideexpandable.library.ActionSlideExpandableListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * 遥控模板备份管理
 * </p>
 */
public class TemplateBackupManageActivity extends HttpBaseActivity {
    /**
     * Each tag is passed both to its CustomListener and to request.setTag, so one string
     * identifies a request on both sides of the queue.
     */
    private static final String REQUESTS_LOAD_BACKUP_RCTEMPLATE_TAG = "requestLoadBackupRCTemplate";
    private static final String REQUESTS_RENAME_BACKUP_RCTEMPLATE_TAG = "requestRenameBackupRCTemplate";
    private static final String REQUESTS_DELETE_BACKUP_RCTEMPLATE_TAG = "requestDeleteBackupRCTemplate";
    private static final String REQUESTS_LOAD_HOME_RCTEMPLATE_TAG = "requestLoadHomeRCTemplate";
    private static final String REQUESTS_BACKUP_HOME_RCTEMPLATE_TAG = "requestBackupHomeRCTemplate";
    /**
     * Instance field, despite the capitalised name; it is read once when the activity is
     * constructed and supplies the username and home id for every request.
     */
    MinaHelper HELPER = SmartHomeApp.getIntanceHelper();
    /**
     * Slide-expandable list whose rows reveal the rename, delete and detail buttons wired up in
     * registerListener.
     */
    private ActionSlideExpandableListView listView;
    /**
     * Holds the list of backups last returned by the server; item positions from click callbacks
     * are resolved against it.
     */
    private TemplateBackupAdapter listAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_template_backup_manage);
        ((TextView) findViewById(R.id.title_view))
                .setText("遥控模板备份管理");
        listView = (ActionSlideExpandableListView) findViewById(R.id.list);
        // The adapter starts with no data; it is filled only once the first load request succeeds.
        listAdapter = new TemplateBackupAdapter(this, null,
                R.layout.template_backup_manage_item);

        // The empty view stays visible until the adapter receives items.
        listView.setEmptyView(findViewById(R.id.empty_list_view));
        listView.setAdapter(listAdapter);
        registerListener();
        // The list is fetched only here, not in onResume, so it is not refreshed on return from
        // the detail screen.
        loadBackupRCTemplateList();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void registerListener() {
        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });


        findViewById(R.id.bt_backup_template).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Backing up is limited to the home's creator; other users only see a toast and no
                // request is sent.
                if (UserPowerHelper.isHomeCreator(SmartHomeApp.getIntanceHelper().getUsername())) {
                    loadHomeRCTemplate();
                } else {
                    getToastor().showSingletonLongToast("抱歉，该功能只有创建者才能操作");
                }
            }
        });
        // One listener serves all three row buttons; the ids listed after it are the only views
        // whose clicks reach it.
        listView.setItemActionListener(new ActionSlideExpandableListView.OnActionClickListener() {
            @Override
            public void onClick(View listView, View buttonview, int position) {
                // Declared final so the dialog callbacks below, which run later, can still reach
                // the clicked item.
                final RCKeyGroupItem item = listAdapter.getItem(position);
                if (buttonview.getId() == R.id.bt_template_rename) {
                    ModifyItemNoteDialog editNameDialog = new ModifyItemNoteDialog(
                            TemplateBackupManageActivity.this) {
                        protected void setItemRemark(String remark) {
                            // A new name must be non-empty and longer than two characters after
                            // trimming; for example "ab " trims to "ab" (length 2) and is
                            // rejected, while "abc" passes. The untrimmed text is what gets sent.
                            if (!StringUtils.isEmpty(remark) && remark.trim().length() > 2) {
                                renameBackupRCTemplate(item.getGroupId(), remark);
                            } else {
                                getToastor().showSingletonLongToast("名称不能为空,并且长度要大于2");
                            }
                        }
                    };
                    editNameDialog.show();
                    editNameDialog.setTitle("遥控备份模板重命名");
                    editNameDialog.setContentHint("输入新的名称");
                    // Pre-fills the dialog with the current name so the user edits rather than
                    // retypes it.
                    editNameDialog.setContent(item.getGroupName());
                } else if (buttonview.getId() == R.id.bt_template_delete) {
                    //删除遥控备份模板
                    new PromptMessageDialog.Builder(TemplateBackupManageActivity.this).setTitle("遥控备份模板删除")
                            .setMessage("删除后数据将不可恢复，确定要删除" + " 吗？")
                            .setPositiveButton("取消", null)
                            .setNegativeButton("确定", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Deletion is keyed only by group id; the server's reply then
                                    // decides what the list shows.
                                    deleteBackupRCTemplate(item.getGroupId());
                                }
                            }).create().show();
                } else if (buttonview.getId() == R.id.bt_template_detail) {
                    Intent templateBackupIntent = new Intent();
                    templateBackupIntent.setClass(TemplateBackupManageActivity.this, TemplateBackupDetailActivity.class);
                    // putExtra with an object only compiles through its Serializable or Parcelable
                    // overload, so RCKeyGroupItem must implement one of them for the detail screen
                    // to receive it.
                    templateBackupIntent.putExtra("KeyGroupItem", item);
                    startActivity(templateBackupIntent);
                }
            }
        }, R.id.bt_template_rename, R.id.bt_template_delete, R.id.bt_template_detail);
    }

    /**
     * 加载遥控器模板备份列表
     */
    private void loadBackupRCTemplateList() {
        // The signature is appended as the query string while the actual parameters travel in the
        // request's form map.
        String url = SmartHomeConstant.getBackupRCTemplateListUrl()
                + "?"
                + SignKeyHelp.createSign(null, AccountUtil.getUser()
                .getSignKeySH());

        Map<String, String> params = new HashMap<String, String>();
        // Only the username is sent; backups are listed per user, not per home.
        params.put("username", HELPER.getUsername());
        CustomStringRequest request = new CustomStringRequest(1, url,
                params, new CustomListener<String>(this, requestQueue,REQUESTS_LOAD_BACKUP_RCTEMPLATE_TAG,true) {
            @Override
            public void onSuccess(String response) {
                // A null parse result is reported as empty data.
                HomeRCKeyGroupBean resultbean = JSON.parseObject(response, HomeRCKeyGroupBean.class);
                if (resultbean == null) {
                    getToastor().showSingletonLongToast("数据为空");
                } else if (resultbean.getResult()) {
                    List<RCKeyGroupItem> rcKeyGroupItems = resultbean.getRcKeyGroupItems();
                    // An empty successful reply keeps whatever the adapter already shows and only
                    // toasts that there are no backups.
                    if (!rcKeyGroupItems.isEmpty()) {
                        //分组列表
                        listAdapter.setDatas(rcKeyGroupItems);
                        listAdapter.refresh();
                    } else {
                        getToastor().showSingletonLongToast("暂无遥控备份");
                    }
                } else {
                    // Error text falls back in order: cause, then note, then a fixed message; e.g.
                    // an empty cause with note "x" shows "x".
                    String errorMessage = resultbean.getCause();
                    if (StringUtils.isEmpty(errorMessage)) {
                        errorMessage = resultbean.getNote();
                    }
                    if (StringUtils.isEmpty(errorMessage)) {
                        errorMessage = "请求数据处理失败";
                    }
                    getToastor().showSingletonLongToast(errorMessage);
                }
            }
        });
        request.setTag(REQUESTS_LOAD_BACKUP_RCTEMPLATE_TAG);
        requestQueue.add(request);
    }

    /**
     * 修改遥控器模板名字
     */
    private void renameBackupRCTemplate(int grounpId, String newname) {
        String url = SmartHomeConstant.getRenameBackupRCTemplateUrl()
                + "?"
                + SignKeyHelp.createSign(null, AccountUtil.getUser()
                .getSignKeySH());
        Map<String, String> params = new HashMap<String, String>();
        params.put("username", HELPER.getUsername());
        // The group id identifies which backup is renamed.
        params.put("groupId", String.valueOf(grounpId));
        params.put("newname", String.valueOf(newname));
        CustomStringRequest request = new CustomStringRequest(1, url,
                params, new CustomListener<String>(this, requestQueue,REQUESTS_RENAME_BACKUP_RCTEMPLATE_TAG,true) {
            @Override
            public void onSuccess(String response) {
                HomeRCKeyGroupBean resultbean = JSON.parseObject(response, HomeRCKeyGroupBean.class);
                if (resultbean == null) {
                    getToastor().showSingletonLongToast("数据为空");
                } else if (resultbean.getResult()) {
                    List<RCKeyGroupItem> rcKeyGroupItems = resultbean.getRcKeyGroupItems();
                    // On success the server returns the updated list; if that list is empty
                    // nothing is shown and the old rows stay.
                    if (!rcKeyGroupItems.isEmpty()) {
                        getToastor().showSingletonLongToast("模板重命名成功");
                        //分组列表
                        listAdapter.setDatas(rcKeyGroupItems);
                        listAdapter.refresh();
                    }

                } else {
                    String errorMessage = resultbean.getCause();
                    if (StringUtils.isEmpty(errorMessage)) {
                        errorMessage = resultbean.getNote();
                    }
                    if (StringUtils.isEmpty(errorMessage)) {
                        errorMessage = "请求数据处理失败";
                    }
                    getToastor().showSingletonLongToast(errorMessage);
                }
            }
        });
        request.setTag(REQUESTS_RENAME_BACKUP_RCTEMPLATE_TAG);
        requestQueue.add(request);
    }

    /**
     * 删除遥控器备份模板
     */
    private void deleteBackupRCTemplate(int grounpId) {
        String url = SmartHomeConstant.getDeleteBackupRCTemplateUrl()
                + "?"
                + SignKeyHelp.createSign(null, AccountUtil.getUser()
                .getSignKeySH());

        Map<String, String> params = new HashMap<String, String>();
        params.put("username", HELPER.getUsername());
        // Delete needs only the username and group id.
        params.put("groupId", String.valueOf(grounpId));
        CustomStringRequest request = new CustomStringRequest(1, url,
                params, new CustomListener<String>(this, requestQueue,REQUESTS_DELETE_BACKUP_RCTEMPLATE_TAG,true) {
            @Override
            public void onSuccess(String response) {
                HomeRCKeyGroupBean resultbean = JSON.parseObject(response, HomeRCKeyGroupBean.class);
                if (resultbean == null) {
                    getToastor().showSingletonLongToast("数据为空");
                } else if (resultbean.getResult()) {
                    // Unlike load and rename, the returned list is applied even when empty, so
                    // removing the last backup clears the rows.
                    List<RCKeyGroupItem> rcKeyGroupItems = resultbean.getRcKeyGroupItems();
                    getToastor().showSingletonLongToast("模板删除成功");
                    //分组列表
                    listAdapter.setDatas(rcKeyGroupItems);
                    listAdapter.refresh();

                } else {
                    String errorMessage = resultbean.getCause();
                    if (StringUtils.isEmpty(errorMessage)) {
                        errorMessage = resultbean.getNote();
                    }

                    if (StringUtils.isEmpty(errorMessage)) {
                        errorMessage = "请求数据处理失败";
                    }
                    getToastor().showSingletonLongToast(errorMessage);
                }
            }

        });

        request.setTag(REQUESTS_DELETE_BACKUP_RCTEMPLATE_TAG);
        requestQueue.add(request);
    }

    /**
     * 加载智能家居遥控器模板列表
     */
    private void loadHomeRCTemplate() {
        String url = SmartHomeConstant.getHomeRCTemplateListUrl()
                + "?"
                + SignKeyHelp.createSign(null, AccountUtil.getUser()
                .getSignKeySH());

        Map<String, String> params = new HashMap<String, String>();
        params.put("username", HELPER.getUsername());
        // Home templates are scoped to the current home, taken from the helper.
        params.put("homeId", String.valueOf(HELPER.getHomeId()));
        CustomStringRequest request = new CustomStringRequest(1, url,
                params, new CustomListener<String>(this, requestQueue,REQUESTS_LOAD_HOME_RCTEMPLATE_TAG,true) {
            @Override
            public void onSuccess(String response) {
                HomeRCKeyGroupBean resultbean = JSON.parseObject(response, HomeRCKeyGroupBean.class);
                if (resultbean == null) {
                    getToastor().showSingletonLongToast("数据为空");
                } else if (resultbean.getResult()) {
                    List<RCKeyGroupItem> rcKeyGroupItems = resultbean.getRcKeyGroupItems();
                    // An empty list means the home has no remote-control devices yet, so the user
                    // is told to create one before backing up.
                    if (!rcKeyGroupItems.isEmpty()) {
                        //分组列表
                        showHomeRCTemplateDialog(rcKeyGroupItems);
                    } else {
                        getToastor().showSingletonLongToast("您还未创建过遥控设备哦,请先创建再备份");
                    }
                } else {
                    String errorMessage = resultbean.getCause();
                    if (StringUtils.isEmpty(errorMessage)) {
                        errorMessage = resultbean.getNote();
                    }
                    if (StringUtils.isEmpty(errorMessage)) {
                        errorMessage = "请求数据处理失败";
                    }
                    getToastor().showSingletonLongToast(errorMessage);
                }
            }
        });
        request.setTag(REQUESTS_LOAD_HOME_RCTEMPLATE_TAG);
        requestQueue.add(request);
    }

    /**
     * 显示遥控设备模版列表 Dialog
     *
     * @param rcKeyGroupItems
     */
    private void showHomeRCTemplateDialog(List<RCKeyGroupItem> rcKeyGroupItems) {
        // Single-choice dialog over the home templates; picking an entry starts the backup, and
        // rows are rendered by convertListItem below.
        SingleDialog<RCKeyGroupItem> dialog = new SingleDialog<RCKeyGroupItem>(this, "选择要备份的模版",
                0, rcKeyGroupItems, new SingleDialog.SingleChoiceListener<RCKeyGroupItem>() {
            @Override
            public void getchooesitem(int id, RCKeyGroupItem type) {
                // Sends the chosen template's device and group ids to the backup request.
                backupHomeRCTemplate(type.getHomeId(), type.getDeviceId(), type.getGroupId());
            }
            @Override
            public void convertListItem(CommonViewHolder viewHolder, RCKeyGroupItem item, int position) {
                // Each option shows the template's group name.
                viewHolder.setText(R.id.tv_device_name, item.getGroupName());
            }
        });
        dialog.show();
    }


    /**
     * 备份智能家居遥控器模板
     */
    private void backupHomeRCTemplate(int homeId, int deviceId, int grounpId) {
        String url = SmartHomeConstant.getBackupHomeRCTemplateUrl()
                + "?"
                + SignKeyHelp.createSign(null, AccountUtil.getUser()
                .getSignKeySH());

        Map<String, String> params = new HashMap<String, String>();
        params.put("username", HELPER.getUsername());
        // The home id sent is the helper's current home, the same one used to load the home
        // templates.
        params.put("homeId", String.valueOf(HELPER.getHomeId()));
        // Device and group id together name the template to copy into the backup store.
        params.put("deviceId", String.valueOf(deviceId));
        params.put("groupId", String.valueOf(grounpId));
        CustomStringRequest request = new CustomStringRequest(1, url,
                params, new CustomListener<String>(this, requestQueue,REQUESTS_BACKUP_HOME_RCTEMPLATE_TAG,true) {
            @Override
            public void onSuccess(String response) {
                // The backup reply carries no list, so it is parsed as BaseBean and only its
                // result and messages are read.
                BaseBean resultbean = JSON.parseObject(response, BaseBean.class);
                if (resultbean == null) {
                    getToastor().showSingletonLongToast("数据为空");
                } else if (resultbean.getResult()) {
                    getToastor().showSingletonLongToast("模板保存成功");
                    //重新加载备份模板列表
                    loadBackupRCTemplateList();
                } else {
                    String errorMessage = resultbean.getCause();
                    if (StringUtils.isEmpty(errorMessage)) {
                        errorMessage = resultbean.getNote();
                    }
                    if (StringUtils.isEmpty(errorMessage)) {
                        errorMessage = "请求数据处理失败";
                    }
                    getToastor().showSingletonLongToast(errorMessage);
                }
            }
        });
        request.setTag(REQUESTS_BACKUP_HOME_RCTEMPLATE_TAG);
        requestQueue.add(request);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 自定义列表适配器
     */
    private class TemplateBackupAdapter extends CommonAdapter<RCKeyGroupItem> {

        public TemplateBackupAdapter(Context context, List<RCKeyGroupItem> datas, int itemLayoutId) {
            super(context, datas, itemLayoutId);
        }

        @Override
        public void convert(CommonViewHolder viewHolder, RCKeyGroupItem item, int position) {
            // Each backup row shows only its group name; the other fields are reached through the
            // detail screen.
            viewHolder.setText(R.id.tv_template_name, item.getGroupName());
        }
    }
}

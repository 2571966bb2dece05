/*
 * Shows the users of every org unit as checkable tags and lets the user grant or revoke one scene
 * for each user, for a whole group or for everyone, then submits the result. Org units come from
 * the shared MinaHelper list; if that list is empty, onResume fetches them over HTTP and the
 * response reaches the handler, which stores them and rebuilds the view. Each group owns a
 * DeviceAuthorizeAdapter whose maps hold the keys admin, realname and authorize; group and
 * top-level checkbox states are worked out by walking the view tree. SaveOnClick gathers those
 * maps from every group, leaves out the current user and sends them through SceneHelper. The
 * answer comes back through the scene listener registered in onCreate and is handed to the
 * handler, which clears the shared list and closes the activity.
 */
package com.privovel.wsn.smarthome.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.duowan.mobile.netroid.listener.CustomListener;
import com.duowan.mobile.netroid.request.request.CustomStringRequest;
import com.privovel.app.R;
import com.privovel.app.view.dialog.DialogView;
import com.privovel.wsn.smarthome.adapter.CommonAdapter;
import com.privovel.wsn.smarthome.adapter.CommonViewHolder;
import com.privovel.wsn.smarthome.app.OpDeviceEnum;
import com.privovel.wsn.smarthome.app.SmartHomeApp;
import com.privovel.wsn.smarthome.bean.UserDevice;
import com.privovel.wsn.smarthome.bean.WsnOrgUnitBean;
import com.privovel.wsn.smarthome.bean.WsnUser;
import com.privovel.wsn.smarthome.helper.HomeOrgUnitHelper;
import com.privovel.wsn.smarthome.helper.MinaHelper;
import com.privovel.wsn.smarthome.helper.SceneHelper;
import com.privovel.wsn.smarthome.listener.ISceneCmdListener;
import com.privovel.wsn.smarthome.listener.MessageHelper;
import com.privovel.wsn.smarthome.net.http.SmartHomeConstant;
import com.privovel.wsn.smarthome.obj.BaseHomeOrgUnitAdmin;
import com.privovel.wsn.smarthome.obj.BaseSceneEdit;
import com.privovel.wsn.smarthome.obj.SceneItemObj;
import com.privovel.wsn.smarthome.tagcloud.TagCloudLayout;
import com.privovel.wsn.smarthome.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 情景授权
 */
public class SceneAuthorizeOperateActivity extends HomeHttpBaseActivity implements
        ISceneCmdListener {
    /**
     * Value of Message.what that handleSceneCmdOrEdit uses to pass a scene-edit result to the
     * handler.
     */
    public static final int RECV_SCENEEDIT_RESULT = 1408251456;
    private RelativeLayout rlayAllayout;
    private CheckBox selectedAll;
    private LinearLayout layoutMain;
    /**
     * Application-wide helper whose org unit list outlives this activity, so onResume can skip the
     * fetch when the list is already filled.
     */
    MinaHelper HELPER = SmartHomeApp.getIntanceHelper();
    private LayoutInflater inflater;
    private SceneItemObj sceneItemObj;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 树形节点
                case 1250:
                    // Posted by getHomeOrgUnitUser after a response parses to a non-null object.
                    BaseHomeOrgUnitAdmin baseHomeOrgUnitAdmin = (BaseHomeOrgUnitAdmin) msg.obj;
                    if (baseHomeOrgUnitAdmin != null) {
                        // The list must be stored before showOrgunitView runs, because that method
                        // reads HELPER rather than the message.
                        HELPER.setOrgUnitBeanList(baseHomeOrgUnitAdmin.getWsnOrgUnitBeans());
                        rlayAllayout.setVisibility(View.VISIBLE);
                        showOrgunitView();
                    }
                    break;
                case RECV_SCENEEDIT_RESULT:
                    BaseSceneEdit baseSceneEdit = (BaseSceneEdit) msg.obj;
                    if (baseSceneEdit != null && baseSceneEdit.isResult()) {
                        // Emptying the shared list makes the next opening of this screen refetch
                        // fresh authorizations in onResume.
                        HELPER.getOrgUnitBeanList().clear();
                        finish();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 重新请求数据
     */
    public void reRequestData() {
        // 请求节点用户列表
        getHomeOrgUnitUser(HomeOrgUnitHelper.getListOrgunit());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scene_authorize);
        // The caller must pass a SceneItemObj under "sceneItemObj"; without it the activity
        // finishes before any view is looked up.
        Serializable serializable = getIntent().getSerializableExtra("sceneItemObj");
        if (serializable != null) {
            sceneItemObj = (SceneItemObj) serializable;
        } else {
            finish();
            return;
        }
        TextView title_set = (TextView) findViewById(R.id.title_set);
        title_set.setText("情景【" + sceneItemObj.getSceneName() + "】授权");
        inflater = LayoutInflater.from(this);
        layoutMain = (LinearLayout) findViewById(R.id.layout_authorize_user_root);
        selectedAll = (CheckBox) findViewById(R.id.selected_all_checkbox);
        rlayAllayout = (RelativeLayout) findViewById(R.id.account_info_item);

        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        selectedAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selected flag is used as the toggle state, and both flags are flipped
                // together so later reads of isChecked agree with it.
                boolean b = selectedAll.isSelected();
                selectedAll.setSelected(!b);
                selectedAll.setChecked(!b);
                selectedAllDevice(selectedAll.isChecked());
            }
        });

        // First render uses whatever HELPER already holds; if that is empty no groups appear until
        // the fetch started in onResume returns.
        showOrgunitView();

        // Needed so the save result reaches handleSceneCmdOrEdit; it is removed again in
        // onDestroy.
        MessageHelper.addSceneListener(this);
    }


    private void showOrgunitView() {
        // Clears old groups so a rebuild after the network response does not add duplicates.
        layoutMain.removeAllViews();
        List<WsnOrgUnitBean> orgUnitBeanList = HELPER.getOrgUnitBeanList();
        List<UserDevice> userDeviceList;
        String name;
        for (WsnOrgUnitBean unitBean : orgUnitBeanList) {
            userDeviceList = unitBean.getUserDeviceList();
            // Units with a null or empty device list get no group at all.
            if (userDeviceList != null && !userDeviceList.isEmpty()) {
                name = unitBean.getName();
                addOrgunitView(name, new LinearLayout(this), userDeviceList);
            }
        }
        if (layoutMain != null) {
            //检查是否存在未选择状态
            CheckAllBean checkAllBean = checkAllGroupIsChecked(layoutMain, new CheckAllBean());
            //同步全选按钮状态
            selectedAll.setSelected(checkAllBean.result);
            selectedAll.setChecked(checkAllBean.result);
        }
    }

    @SuppressLint("InflateParams")
    public void addOrgunitView(String orgName, final LinearLayout linearLayout, List<UserDevice> userDeviceList) {
        boolean result;
        LinearLayout deviceAuthorizeGroup
                = (LinearLayout) inflater.inflate(R.layout.device_authorize_group, null);
        LinearLayout userGroupLayout = (LinearLayout) deviceAuthorizeGroup.findViewById(R.id.user_group_layout);
        final TagCloudLayout gridView = (TagCloudLayout) userGroupLayout.findViewById(R.id.user_container);
        TextView orgUnitText = (TextView) userGroupLayout.findViewById(R.id.org_unit_text);
        orgUnitText.setText(orgName);
        final RadioButton selectAll = (RadioButton) userGroupLayout.findViewById(R.id.selectAll);
        final List<Map<String, Object>> showList = new ArrayList<>();
        Map<String, Object> map;
        List<Integer> scenes;
        for (UserDevice ud : userDeviceList) {
            map = new HashMap<>();
            map.put("admin", ud.getUsername());
            WsnUser wsnUser = ud.getWsnUser();
            map.put("realname", wsnUser != null ? wsnUser.getRealname() : "");
            // The scenes field is a JSON array of scene ids; a null parse result becomes an empty
            // list, so the user shows as unauthorized.
            scenes = JSON.parseArray(ud.getScenes(), Integer.class);
            if (scenes == null) {
                scenes = new ArrayList<>();
            }
            result = false;
            // Id 0 counts as access to every scene. Example: "[0]" gives true; "[3,7]" with scene
            // id 7 gives true; "[3]" with scene id 7 gives false.
            if (scenes.contains(0)) {
                result = true;
            } else if (scenes.contains(sceneItemObj.getSceneId())) {
                result = true;
            }
            map.put("authorize", result);
            showList.add(map);
        }

        final DeviceAuthorizeAdapter adapter = new DeviceAuthorizeAdapter(this, showList,
                R.layout.device_authorize_operate_item);

        selectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Flips the group radio by its selected flag, writes that state into every item of
                // this group only, then redraws.
                boolean b = selectAll.isSelected();
                selectAll.setSelected(!b);
                selectAll.setChecked(!b);
                List<Map<String, Object>> items = adapter.getDatas();
                Map<String, Object> item;
                boolean checked = selectAll.isChecked();
                for (int i = 0; i < items.size(); i++) {
                    item = items.get(i);
                    item.put("authorize", checked);
                }
                adapter.refresh();
                //检查是否存在未选项
                checkAllGroupIsChecked(checked, true);
            }
        });
        gridView.setItemClickListener(new TagCloudLayout.TagItemClickListener() {
            @Override
            public void itemClick(int position) {
                // Position indexes the adapter's data list; the creator's own account cannot be
                // toggled and only gets a toast.
                Map<String, Object> o = adapter.getItem(position);
                String account = (String) o.get("admin");
                if (HELPER.getUsername().equals(account)) {
                    getToastor().showSingletonLongToast("【" + account + "】是创建者，拥有设备最高权限，无需授权");
                    return;
                }
                // The value is a Boolean put in by addOrgunitView or a select-all, so the unboxing
                // cast holds.
                boolean contains = (boolean) o.get("authorize");
                if (contains) {
                    o.put("authorize", false);
                } else {
                    o.put("authorize", true);
                }
                adapter.refresh();
                // Recomputes this group's radio from its items after the single toggle.
                boolean checkGroupIsAllChecked = checkGroupIsAllChecked(selectAll, adapter.getDatas());
                selectAll.setSelected(checkGroupIsAllChecked);
                selectAll.setChecked(checkGroupIsAllChecked);
                //检查是否存在未选项
                checkAllGroupIsChecked(checkGroupIsAllChecked, true);
            }
        });

        //给gridview设置组数据
        gridView.setAdapter(adapter);
        // Initial group state; passing false here only clears the top checkbox, and
        // showOrgunitView settles it after all groups are built.
        boolean checkGroupIsAllChecked = checkGroupIsAllChecked(selectAll, adapter.getDatas());
        selectAll.setSelected(checkGroupIsAllChecked);
        selectAll.setChecked(checkGroupIsAllChecked);
        //检查是否存在未选项
        checkAllGroupIsChecked(checkGroupIsAllChecked, false);
        layoutMain.addView(userGroupLayout);
    }

    /**
     * Keeps the top checkbox in step after a change in one group: false always unchecks it, true
     * rescans only when checkAll is set.
     */
    private void checkAllGroupIsChecked(boolean singleItemCheck, boolean checkAll) {
        if (!singleItemCheck) {
            //有未选项，列全选按钮取消选择状态
            selectedAll.setSelected(false);
            selectedAll.setChecked(false);
        } else {
            if (checkAll) {
                if (layoutMain != null) {
                    //检查是否存在未选择状态
                    CheckAllBean checkAllBean = checkAllGroupIsChecked(layoutMain, new CheckAllBean());
                    //同步全选按钮状态
                    selectedAll.setSelected(checkAllBean.result);
                    selectedAll.setChecked(checkAllBean.result);
                }
            }
        }
    }

    /**
     * 判断所有组是否都被选择
     *
     * @param viewGroup
     */
    private CheckAllBean checkAllGroupIsChecked(ViewGroup viewGroup, CheckAllBean checkAllBean) {
        // Depth-first walk over the layout. TagCloudLayout subtrees are skipped, each RadioButton
        // is a group radio, and the first unchecked one sets result false and isContinue false.
        // Example: groups A checked, B unchecked gives true after A, then false after B.
        int childCount = viewGroup.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = viewGroup.getChildAt(i);
            if (child instanceof TagCloudLayout) {//是gridView
            } else if (child instanceof RadioButton) {
                RadioButton RadioGroupButton = (RadioButton) child;
                if (RadioGroupButton != null) {
                    boolean checked = RadioGroupButton.isChecked();
                    if (!checked) {
                        checkAllBean.result = false;
                        checkAllBean.isContinue = false;
                        // Ends this level's loop; isContinue then stops descent into any later
                        // sibling groups.
                        break;
                    } else {
                        checkAllBean.result = true;
                    }
                }
            } else if (child instanceof ViewGroup) {
                if (checkAllBean.isContinue) {
                    checkAllGroupIsChecked((ViewGroup) child, checkAllBean);
                }
            }
        }
        return checkAllBean;
    }

    /**
     * One instance is threaded through the recursion, so a result found in a nested layout is seen
     * by the caller.
     */
    private class CheckAllBean {
        boolean result = false;
        boolean isContinue = true;
    }

    /**
     * 判断一组设备是否都被选择
     */
    private boolean checkGroupIsAllChecked(RadioButton RadioGroupButton, List<Map<String, Object>> showList) {
        // An empty or null list counts as not all checked. Example: [true, true] gives true,
        // [true, false] returns false at the second item.
        boolean result = false;
        if (showList == null || showList.isEmpty()) return false;
        for (Map<String, Object> map : showList) {
            boolean authorize = (boolean) map.get("authorize");
            if (authorize) {
                result = true;
                continue;
            } else {
                return false;
            }
        }
        return result;
    }

    /**
     * 设备权限，一键全部授权
     *
     * @param isChecked
     */
    private void selectedAllDevice(boolean isChecked) {
        // Guarded because this can be reached from the top checkbox listener.
        if (layoutMain != null) {
            updateDeviceSelectedAllView(layoutMain, isChecked);
        }
    }

    /**
     * 更新设备授权视图
     *
     * @param viewGroup
     * @param selected
     */
    private void updateDeviceSelectedAllView(ViewGroup viewGroup, boolean selected) {
        // Walks the same tree as the scan: each TagCloudLayout's items get the new authorize value
        // and are redrawn, each group RadioButton gets the same state, and other ViewGroups are
        // searched recursively.
        int childCount = viewGroup.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = viewGroup.getChildAt(i);
            if (child instanceof TagCloudLayout) {
                TagCloudLayout item = (TagCloudLayout) child;
                @SuppressWarnings("unchecked")
                DeviceAuthorizeAdapter adapter = (DeviceAuthorizeAdapter) item.getAdapter();
                if (adapter != null) {
                    List<Map<String, Object>> items = adapter.getDatas();
                    Map<String, Object> o;
                    for (int j = 0; j < items.size(); j++) {
                        o = items.get(j);
                        o.put("authorize", selected);
                    }
                    adapter.notifyDataSetChanged();
                }
            } else if (child instanceof RadioButton) {
                RadioButton RadioGroupButton = (RadioButton) child;
                if (RadioGroupButton != null) {
                    RadioGroupButton.setSelected(selected);
                    RadioGroupButton.setChecked(selected);
                }
            } else if (child instanceof ViewGroup) {
                updateDeviceSelectedAllView((ViewGroup) child, selected);
            }
        }

    }


    @Override
    protected void onResume() {
        super.onResume();
        // An empty shared list triggers the org unit fetch; otherwise the header row holding the
        // top checkbox is shown at once.
        if (HELPER.getOrgUnitBeanList().size() == 0) {
            reRequestData();
        } else {
            rlayAllayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        // 移除情景监听
        try {
            // Wrapped so a failure while unregistering still lets super.onDestroy run.
            MessageHelper.removeSceneListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    public void SaveOnClick(View view) {
        // These are the same map objects the adapters show, so every toggle made on screen is what
        // gets sent.
        List<Map<String, Object>> allData = getAllData(layoutMain, new ArrayList<Map<String, Object>>());
        Map<String, Boolean> adminAuthorize = new HashMap<>();
        // When the only user listed is the creator there is nothing to grant, so the request is
        // not sent.
        if (allData.size() == 1) {
            Map<String, Object> map = allData.get(0);
            String account = (String) map.get("admin");
            if (HELPER.getUsername().equals(account)) {
                getToastor().showSingletonLongToast("【" + account + "】是创建者，拥有设备最高权限，无需授权");
                return;
            }
        }
        for (Map<String, Object> map : allData) {
            String admin = (String) map.get("admin");
            Boolean authorize = (Boolean) map.get("authorize");
            // The creator is left out of the request. A username listed in more than one unit
            // keeps the value from the last unit visited, since HashMap.put overwrites.
            if (!HELPER.getUsername().equals(admin)) {
                adminAuthorize.put(admin, authorize);
            }
        }
        // The outcome arrives asynchronously through handleSceneCmdOrEdit, which closes the screen
        // on success.
        SceneHelper.sceneAuthorize(sceneItemObj.getSceneId(), adminAuthorize);
        DialogView.loadingShow(this, "数据提交中,请稍等...");
    }

    /**
     * Appends into the list it is given and returns it, collecting items group by group in view
     * order; a null root returns the list unchanged.
     */
    private List<Map<String, Object>> getAllData(ViewGroup viewGroup, List<Map<String, Object>> arr) {
        if (viewGroup == null) return arr;
        int childCount = viewGroup.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = viewGroup.getChildAt(i);
            if (child instanceof TagCloudLayout) {
                TagCloudLayout item = (TagCloudLayout) child;
                @SuppressWarnings("unchecked")
                DeviceAuthorizeAdapter adapter = (DeviceAuthorizeAdapter) item.getAdapter();
                if (adapter != null) {
                    List<Map<String, Object>> items = adapter.getDatas();
                    arr.addAll(items);
                }
            } else if (child instanceof ViewGroup) {
                getAllData((ViewGroup) child, arr);
            }
        }
        return arr;
    }

    /**
     * 获取机构(管理员)用户列表信息
     *
     * @param hoAdmin 请求机构用户列表的参数
     */
    public void getHomeOrgUnitUser(BaseHomeOrgUnitAdmin hoAdmin) {
        String url = SmartHomeConstant.getHomeOrgUnitUserUrl();
        Map<String, String> hashMap = new HashMap<>();
        // The request parameter is keyed by the operation name and holds the request object
        // serialized to JSON.
        hashMap.put(OpDeviceEnum.OP_ORGUNIT_LIST.name(), JSON.toJSONString(hoAdmin));
        // 随机参数，避免请求被缓存
        hashMap.put("&_", String.valueOf(Math.random()));

        CustomStringRequest customRequest = new CustomStringRequest(1,
                url, hashMap, new CustomListener<String>(this, requestQueue,
                OpDeviceEnum.OP_ORGUNIT_LIST.name(), true) {

            @Override
            public void onSuccess(String response) {
                // Parsing happens here, but the result is posted to the handler instead of
                // touching views from this callback.
                BaseHomeOrgUnitAdmin unitAdmin = JSON.parseObject(response, BaseHomeOrgUnitAdmin.class);
                if (unitAdmin != null) {
                    Message msg = new Message();
                    msg.what = 1250;
                    msg.obj = unitAdmin;
                    handler.sendMessage(msg);
                }
            }

        });
        // Tagged with the same operation name given to the listener, identifying the request
        // inside requestQueue.
        customRequest.setTag(OpDeviceEnum.OP_ORGUNIT_LIST.name());
        requestQueue.add(customRequest);
    }


    /**
     * Builds one tag per user map; its data list is what the click listeners, the scans and
     * SaveOnClick read and change.
     */
    class DeviceAuthorizeAdapter extends CommonAdapter<Map<String, Object>> {

        public DeviceAuthorizeAdapter(Context context, List<Map<String, Object>> mDatas, int itemLayoutId) {
            super(context, mDatas, itemLayoutId);
        }

        @Override
        public void convert(CommonViewHolder holder, Map<String, Object> item,
                            int position) {
            String account = (String) item.get("admin");
            String realname = (String) item.get("realname");
            StringBuilder sb = new StringBuilder();
            // Shows "realname(account)" when a real name is set, otherwise just the account; for
            // example realname R and account A display as "R(A)".
            if (!StringUtils.isEmpty(realname)) {
                sb.append(realname).append("(").append(account).append(")");
            } else {
                sb.append(account);
            }
            holder.setText(R.id.item_account_name, sb.toString());
            // The checkbox only mirrors the map; toggling is done by the item click listener in
            // addOrgunitView followed by a refresh.
            boolean contains = (boolean) item.get("authorize");
            CheckBox authorizeCheckBox = (CheckBox) holder.getView(R.id.admin_authorize);
            if (contains) {
                authorizeCheckBox.setChecked(true);
            } else {
                authorizeCheckBox.setChecked(false);
            }

        }
    }


    @Override
    public void handleSceneCmdOrEdit(Object bean) {
        // Only BaseSceneEdit results are passed on; other beans from the scene listener are
        // ignored.
        if (bean instanceof BaseSceneEdit) {
            BaseSceneEdit all = (BaseSceneEdit) bean;
            if (all != null) {
                Message msg = new Message();
                msg.what = RECV_SCENEEDIT_RESULT;
                msg.obj = all;
                handler.sendMessage(msg);
            }
        }
    }


}

/*
 * Shows the home's accounts grouped by org unit in an expandable list, with a search box that
 * filters them, a batch-authorize entry and a menu for adding an account or managing groups. When
 * `needRefresh` is set, `onResume` posts the org unit list request. The HTTP `onSuccess` and the
 * `MessageHelper` callbacks both turn their results into messages for `handler`. `handler` stores
 * a cloned list and re-applies the current search text through `showSearchList`, which feeds the
 * adapter. Listeners are registered in `onCreate` and removed in `onDestroy`.
 */
package com.privovel.wsn.smarthome.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.duowan.mobile.netroid.listener.CustomListener;
import com.duowan.mobile.netroid.request.request.CustomStringRequest;
import com.privovel.app.R;
import com.privovel.app.view.dialog.DialogView;
import com.privovel.wsn.smarthome.app.OpDeviceEnum;
import com.privovel.wsn.smarthome.app.SmartHomeApp;
import com.privovel.wsn.smarthome.bean.UserDevice;
import com.privovel.wsn.smarthome.bean.WsnOrgUnitBean;
import com.privovel.wsn.smarthome.bean.WsnUser;
import com.privovel.wsn.smarthome.dialog.ModifyItemNoteDialog;
import com.privovel.wsn.smarthome.dialog.OaDialog;
import com.privovel.wsn.smarthome.enums.RoleLevelEnum;
import com.privovel.wsn.smarthome.enums.UserRoleOpEnum;
import com.privovel.wsn.smarthome.helper.AdminHelper;
import com.privovel.wsn.smarthome.helper.HomeOrgUnitHelper;
import com.privovel.wsn.smarthome.helper.MinaHelper;
import com.privovel.wsn.smarthome.helper.UserPowerHelper;
import com.privovel.wsn.smarthome.listener.IAdminListener;
import com.privovel.wsn.smarthome.listener.IHomeOrgUnitListener;
import com.privovel.wsn.smarthome.listener.MessageHelper;
import com.privovel.wsn.smarthome.net.http.SmartHomeConstant;
import com.privovel.wsn.smarthome.obj.BaseAcctAdmin;
import com.privovel.wsn.smarthome.obj.BaseHomeOrgUnitAdmin;
import com.privovel.wsn.smarthome.util.StringUtils;
import com.velribex.customView.CustomMoreDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AccountManageActivity extends HomeHttpBaseActivity implements IAdminListener, IHomeOrgUnitListener, CustomMoreDialog.MoreDialogItemOnClick {

	/**
	 * App-wide helper; `handler` hands it the raw org unit list from the server, while this
	 * activity keeps its own cloned copy.
	 */
	MinaHelper HELPER = SmartHomeApp.getIntanceHelper();
	
	/**
	 * Message code for account-add results that `handleAdmin` forwards to `handler`.
	 */
	public static final int OPCODE_RECV = 9151529;
	
	/**
	 * Message code for org unit results, sent both by the HTTP `onSuccess` and by
	 * `handleHomeOrgUnit`.
	 */
	public static final int HOME_ORG_UNIT_OP_RECV =31;
	
	private ExpandableListView accountListView;
	private HomeOrgUnitListAdapter accountAdapter;
	private LayoutInflater inflater;
	private CustomMoreDialog moreDialog;

	/**
	 * Last full list received, held as clones; every search filters from it. It stays null until
	 * the first successful list response, so a search typed before then leaves the adapter as it
	 * was.
	 */
	private List<WsnOrgUnitBean> wsnOrgUnitBeanList;
	/**
	 * Reused buffer of filtered groups, cleared at the start of each non-empty search; the adapter
	 * may be pointing at it while a filter is active.
	 */
	private List<WsnOrgUnitBean> tempOrgUnitBeanList = new ArrayList<WsnOrgUnitBean>();
	
	private EditText searchEditView;
	private View searchRootView;
	
	private Handler clientHandler = new Handler();
	/**
	 * Starts true so the first `onResume` fetches. A successful list sets it false; `handleAdmin`,
	 * a non-list org unit result and opening an added account set it true again, so the next
	 * `onResume` refetches.
	 */
	private boolean needRefresh = true;
	
	
	/**
	 * Builds a new list holding `clone()` of each element, so the displayed list is not the list
	 * object given to `HELPER`; a null argument throws.
	 */
	public List<WsnOrgUnitBean> getCloneWsnOrgUnitBean(List<WsnOrgUnitBean> WsnOrgUnitBeans){
		
		List<WsnOrgUnitBean> deviceList = new ArrayList<WsnOrgUnitBean>();
		
		for(WsnOrgUnitBean deviceObj : WsnOrgUnitBeans){
			deviceList.add(deviceObj.clone());
		}
		return deviceList;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_manage);

		// The adapter's view methods inflate rows with this inflater, so it must be set before the
		// list draws.
		inflater = this.getLayoutInflater();

		
		searchRootView = findViewById(R.id.search_root_view);
		searchEditView = (EditText)findViewById(R.id.et_search);
		
		clearSearchText = (ImageView)findViewById(R.id.search_clear_text);
		clearSearchText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				searchEditView.setText("");
			}
		});
			
		// `onTextChanged` re-filters on every edit, and `afterTextChanged` shows the clear button
		// only while there is text.
		searchEditView.addTextChangedListener(new TextWatcher(){

			@Override
			public void beforeTextChanged(CharSequence s, int start,int count, int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				if(s.length() == 0){
					clearSearchText.setVisibility(View.GONE);
				}else{
					clearSearchText.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onTextChanged(CharSequence text, int start,int before, int count) {
				showSearchList(text);
			}
			
		});
		
		((TextView) findViewById(R.id.title_set)).setText("账号管理");
		Button backButton = (Button) findViewById(R.id.title_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				AccountManageActivity.this.finish();
			}
		});
		
		accountListView = (ExpandableListView)findViewById(R.id.expandableListView);
		// Removes the default arrow, since `getGroupView` sets its own expanded or collapsed icon.
		accountListView.setGroupIndicator(null);
		// Starts with null data; `getGroupCount` reports 0 until `setDatas` supplies a list.
		accountAdapter = new HomeOrgUnitListAdapter(this, null);
		accountListView.setAdapter(accountAdapter);
		
		accountListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener(){
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,int groupPosition, int childPosition, long id) {
				
				// Reads from the adapter's current data, which is the filtered list during a
				// search, so the clicked position maps to the row actually shown.
				UserDevice item= accountAdapter.getChild(groupPosition, childPosition);
				Intent intent = new Intent(AccountManageActivity.this, AccountInfoActivity.class);
				intent.putExtra("userDevice", item);
				startActivity(intent);
				
				return true;
			}
		});
				
		//注册监听
		MessageHelper.addAdminListener(this);
		// Registered here and removed in `onDestroy`; in between, account and org unit events
		// reach this activity through `handleAdmin` and `handleHomeOrgUnit`.
		MessageHelper.addHomeOrgUnitListener(this);
		
		this.hideSoftKeyboard();
	}
	
	/**
	 * Empty text restores the full list. Otherwise each user is tested against username, then
	 * remark, then real name with a case-sensitive `contains`, and `continue` keeps a user from
	 * being added twice. Example: for "li", a user named "lili" matches on username, and a user
	 * "wang" with remark "lisa" matches on remark.
	 */
	private void showSearchList(CharSequence text){
		// 设置界面显示
		if (StringUtils.isEmpty(text)) {
			accountAdapter.setDatas(this.wsnOrgUnitBeanList);
			accountAdapter.refresh();
		}else if(this.wsnOrgUnitBeanList != null){
			tempOrgUnitBeanList.clear();
			for (WsnOrgUnitBean orgUnitBean : this.wsnOrgUnitBeanList){
				// Groups whose user list is null are left out of search results entirely.
				if (orgUnitBean.getUserDeviceList() == null) continue;
				List<UserDevice> tempUserDevices = new ArrayList<UserDevice>();
				for(UserDevice user : orgUnitBean.getUserDeviceList()){
					String username = user.getUsername(); //用户名 
					String remarkname = user.getRemark(); //用户备注名
					
					if(username.contains(text.toString())){
						tempUserDevices.add(user);
						continue;
					}
					
					if(remarkname != null && !StringUtils.isEmpty(remarkname) && remarkname.contains(text.toString())){
						tempUserDevices.add(user);
						continue;
					}
					
					WsnUser wsnUser = user.getWsnUser();
					if(wsnUser != null && !StringUtils.isEmpty(wsnUser.getRealname()) && wsnUser.getRealname().contains(text.toString())){
						tempUserDevices.add(user);
						continue;
					}
				}
				
				// Only groups with at least one match are kept, each rebuilt as a new bean that
				// copies the id, name and creator fields, so the stored full list is not altered.
				if(!tempUserDevices.isEmpty()){
					WsnOrgUnitBean tempWsnOrgUnitBean = new WsnOrgUnitBean();
					tempWsnOrgUnitBean.setHomeId(orgUnitBean.getHomeId());
					tempWsnOrgUnitBean.setOrgunitId(orgUnitBean.getOrgunitId());
					tempWsnOrgUnitBean.setName(orgUnitBean.getName());
					tempWsnOrgUnitBean.setCreator(orgUnitBean.getCreator());
					tempWsnOrgUnitBean.setUserDeviceList(tempUserDevices);
					tempOrgUnitBeanList.add(tempWsnOrgUnitBean);
				}
			}
		
			accountAdapter.setDatas(this.tempOrgUnitBeanList);
			accountAdapter.refresh();
		}
		
		// Expands every group after each update so matches are visible without tapping. This also
		// runs when no data has arrived yet, expanding whatever the adapter currently holds.
		for(int i=0; i<accountAdapter.getGroupCount(); i++){
			accountListView.expandGroup(i);
		}
	}
	
	/**
	 * 
	* @Descrption 批量授权
	 */
	public void deviceBatchAuthorize(View view){
		
		// An empty message means the current user may do this; otherwise the message explains why
		// not and is shown as a toast.
		String allowOperatorMessage = UserPowerHelper.getAllowOperatorMessage(UserRoleOpEnum.DEVICE_AUTHORIZE);
		if (StringUtils.isEmpty(allowOperatorMessage)) {
			Intent intent = new Intent(this,DeviceAuthorizeManageActivity.class);
			startActivity(intent);
		} else {
			this.getToastor().showSingletonLongToast(allowOperatorMessage);
		}
	}
	
	/**
	 * 
	* @Descrption 搜索
	* @param view
	 */
	public void accountSearch(View view){
		
		// Toggles the search bar; hiding it clears the text, which through the watcher resets the
		// list to the full data.
		if (searchRootView.getVisibility() == View.GONE) {
			searchRootView.setVisibility(View.VISIBLE);
		}else{
			searchEditView.setText("");
			searchRootView.setVisibility(View.GONE);			
		}
		
	}
	
	/**
	 * Hides the loading dialog, first removing any pending copy of itself from `clientHandler`.
	 */
	private Runnable closeTask = new Runnable() {

		@Override
		public void run() {
			clientHandler.removeCallbacks(closeTask);
			DialogView.loadingHide();
		}

	};

	@Override
	protected void onResume() {
		super.onResume();
		if(this.needRefresh){
			reRequestData();
		}
	}

	/**
	 * Requests the list again using the request object built by
	 * `HomeOrgUnitHelper.getListOrgunit()`.
	 */
	public void reRequestData() {
		
		getHomeOrgUnitUser(HomeOrgUnitHelper.getListOrgunit());
		
	}
	
	/**
	 * Created on the main thread without an explicit looper, so messages are handled there. Every
	 * message first hides the loading dialog.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			DialogView.loadingHide();
			switch (msg.what) {
			case HOME_ORG_UNIT_OP_RECV:
				BaseHomeOrgUnitAdmin admin = (BaseHomeOrgUnitAdmin) msg.obj;
				if (admin != null) {
					if (admin.isResult()) {
						// Only `OP_ORGUNIT_LIST` results replace the data; any other successful
						// org unit code just marks the list stale for the next `onResume`.
						if (OpDeviceEnum.OP_ORGUNIT_LIST.name().equals(admin.getHomeOrgUnitCode())) {
							needRefresh = false;
							
							clientHandler.removeCallbacks(closeTask);
							
							HELPER.setOrgUnitBeanList(admin.getWsnOrgUnitBeans());
							wsnOrgUnitBeanList = getCloneWsnOrgUnitBean(admin.getWsnOrgUnitBeans());
							// Re-applies whatever is in the search box, so an active filter
							// survives a refresh.
							showSearchList(searchEditView.getText());
							
						}else{
							needRefresh = true;
						}
					} else {
						AccountManageActivity.this.getToastor().showSingletonLongToast(admin.getMessage());
					}
				}
				break;
			// After an account is added, the new user's info page opens if the server returned
			// that user, and the list refetches on return. Otherwise the list is requested right
			// away.
			case OPCODE_RECV:
				BaseAcctAdmin addAdmin = (BaseAcctAdmin) msg.obj;
				if (addAdmin != null) {
					UserDevice currentUserDevice = addAdmin.getCurrentUserDevice();
					if (currentUserDevice != null) {
						needRefresh = true;
						
						Intent intent = new Intent(AccountManageActivity.this, AccountInfoActivity.class);
						intent.putExtra("userDevice", currentUserDevice);
						AccountManageActivity.this.startActivity(intent);
						
					}else{
						reRequestData();
					}
				}else{
					reRequestData();
				}
				break;
			}
		}
	};
	
	/**
	 * Sends the serialized request under the `OP_ORGUNIT_LIST` key using method code 1, with a
	 * random `"&_"` value so each request differs. A response that parses to null is dropped;
	 * otherwise it is routed through `handler` like a pushed result.
	 */
	public void getHomeOrgUnitUser(BaseHomeOrgUnitAdmin baseHomeOrgUnitAdmin) {
		
		final String url = SmartHomeConstant.getHomeOrgUnitUserUrl(); 
		
		//请求参数
		Map<String, String> params = new HashMap<String, String>();
		params.put(OpDeviceEnum.OP_ORGUNIT_LIST.name(), JSON.toJSONString(baseHomeOrgUnitAdmin));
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
				});
		// The tag groups this request with others of the same operation in the queue.
		request.setTag(OpDeviceEnum.OP_ORGUNIT_LIST.name());
		requestQueue.add(request);
	}

	@Override
	protected void onDestroy() {
		// Listener removal is wrapped so that an exception there still lets `super.onDestroy()`
		// run.
		try {
			// 注销监听
			MessageHelper.removeAdminListener(this);
			MessageHelper.removeHomeOrgUnitListener(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	private ImageView clearSearchText;
	
	private class ChildViewHolder {
		TextView nameText;
		TextView remarkText;
		TextView enableText;
		TextView roleText;
	}
	
	private class GroupViewHolder {
		TextView nameText;
		ImageView user_indicate;
	}

	/**
	 * Groups are org unit beans and children are their `UserDevice` entries. Ids are positions,
	 * which is why `hasStableIds` returns false.
	 */
	private class HomeOrgUnitListAdapter extends BaseExpandableListAdapter {

		private List<WsnOrgUnitBean> datas;

		public HomeOrgUnitListAdapter(Context context, List<WsnOrgUnitBean> datas) {
			this.datas = datas;
		}

		@Override
		public UserDevice getChild(int groupPosition, int childPosition) {
			// Assumes the group's user list is non-null; `getChildrenCount` returns 0 for a null
			// list, so the list view does not request children for such a group.
			return this.datas.get(groupPosition).getUserDeviceList().get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,boolean isLastChild, View convertView, ViewGroup parent) {
			
			ChildViewHolder childholder;
			
			// View holder pattern: lookups happen once per inflated row, and recycled rows reuse
			// the holder stored in the tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.account_item, null);
				
				childholder = new ChildViewHolder();
				childholder.nameText = (TextView) convertView.findViewById(R.id.account_item_text);
				childholder.remarkText = (TextView) convertView.findViewById(R.id.account_item_remark);
				childholder.enableText = (TextView) convertView.findViewById(R.id.enable);
				childholder.roleText = (TextView) convertView.findViewById(R.id.role_item_text);

				convertView.setTag(childholder);
			} else {
				childholder = (ChildViewHolder) convertView.getTag();
			}
			
			UserDevice userInfo = this.datas.get(groupPosition).getUserDeviceList().get(childPosition);
			
			StringBuilder builder = new StringBuilder();
			
			// Shows "realname(username)" when a real name exists, otherwise just the username.
			// Example: real name "Li" and username "lee01" give "Li(lee01)".
			if(userInfo != null && userInfo.getWsnUser() != null && !StringUtils.isEmpty(userInfo.getWsnUser().getRealname())){
				builder.append(userInfo.getWsnUser().getRealname());
				builder.append("(");
				builder.append(userInfo.getUsername());
				builder.append(")");
			}else{
				builder.append(userInfo.getUsername());
			}
			
			childholder.nameText.setText(builder.toString());
			
			// The remark label is always shown, with nothing after it when the remark is null.
			childholder.remarkText.setText(userInfo.getRemark() != null ? "备注：" + userInfo.getRemark() : "备注：");
			childholder.enableText.setText(userInfo.getEnable() ? "已授权" : "未授权");
			
			// Role text comes from the role id; an id with no matching enum falls back to "用户".
			RoleLevelEnum roleLevelEnum = RoleLevelEnum.getRoleLevelEnum(userInfo.getRoleId());
			if(roleLevelEnum != null){
				childholder.roleText.setText(roleLevelEnum.getRoleDescription());
			}else{
				childholder.roleText.setText("用户");
			}

			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			WsnOrgUnitBean wsnOrgUnitBean = this.datas.get(groupPosition);
			List<UserDevice> userDeviceList = wsnOrgUnitBean.getUserDeviceList();
			return userDeviceList == null ? 0 : userDeviceList.size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			// Returns the boxed position rather than the bean; nothing shown here relies on the
			// group object.
			return groupPosition;
		}

		@Override
		public int getGroupCount() {
			return this.datas == null ? 0 : this.datas.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			
			GroupViewHolder groupholder;
			
			// Reuses the row's holder if the view is recycled, or inflates and tags a new one.
			if (convertView != null) {
				groupholder = (GroupViewHolder) convertView.getTag();
			} else {
				convertView = inflater.inflate(R.layout.home_contacts_item_group, null);
				
				groupholder = new GroupViewHolder();
				groupholder.nameText = (TextView) convertView.findViewById(R.id.group_name);
				groupholder.user_indicate = (ImageView)convertView.findViewById(R.id.uesr_indicate);
				
				convertView.setTag(groupholder);
			}

			WsnOrgUnitBean orgunitBean = this.datas.get(groupPosition);
			
			groupholder.nameText.setText(orgunitBean.getName());
			
			//设置展开、折叠状态下的图片
			if(isExpanded){
				groupholder.user_indicate.setImageResource(R.drawable.home_narrow_select);
			} else {
				groupholder.user_indicate.setImageResource(R.drawable.home_narrow);
			}
			
			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		/**
		 * Must follow `setDatas`, which only swaps the reference and does not redraw.
		 */
		public void refresh() {
			this.notifyDataSetChanged();
		}

		public void setDatas(List<WsnOrgUnitBean> datas) {
			this.datas = datas;
		}

	}

	/**
	 * The menu is built once and reused. Index 0 is add account and index 1 is group management,
	 * matching the cases in `onClick`.
	 */
	public void MoreActionOnClick(View v) {
		if (moreDialog == null) {
			moreDialog = new CustomMoreDialog(this, v, CustomMoreDialog.MODE_DEFAULT, new String[] {	"添加账号", "分组管理"}, this, true);
		}
		moreDialog.show();

	}
	
	@Override
	public void onClick(CustomMoreDialog dialog, View v, int index, String itemStr) {
		moreDialog.cancel();
		switch (index) {
		case 0:
			
			String allowOperatorMessage = UserPowerHelper.getAllowOperatorMessage(UserRoleOpEnum.ADD_USER);
			if (StringUtils.isEmpty(allowOperatorMessage)) {
				// The dialog's `setItemRemark` callback receives the entered account text.
				OaDialog addUserDialog = new ModifyItemNoteDialog(this){
					@Override
					protected void setItemRemark(String account) {
						if (!StringUtils.isEmpty(account)) {				
							// Maps the account to a list of group indexes; index 0 places the new
							// user in the first group. The loading dialog stays up until
							// `handleAdmin` hides it on failure or `handler` receives a message.
							Map<String, List<Integer>> userDevices = new HashMap<String, List<Integer>>();
	
							//关联用户默认为第一个分组
							List<Integer> list = new ArrayList<Integer>();
							list.add(0);

							userDevices.put(account, list);
							AdminHelper.addAccount(userDevices);
							DialogView.loadingShow(AccountManageActivity.this,"数据提交中,请稍等...");
						} else {
							Toast.makeText(AccountManageActivity.this, "账号不能为空", Toast.LENGTH_SHORT).show();
						}
					}
				};
			
				addUserDialog.show();
				
			} else {
				this.getToastor().showSingletonLongToast(allowOperatorMessage);
			}
			
			break;
		case 1:
			//只有创建者能操作分组信息
			if(UserPowerHelper.getOneselfRole() != RoleLevelEnum.ROLE_CREATOR.getRoleLevel()){
				this.getToastor().showSingletonLongToast("抱歉，该功能只有创建者才能操作");
				
			}else{
				Intent intent = new Intent();
				intent.setClass(AccountManageActivity.this, HomeOrgUnitListActivity.class);
				startActivity(intent);
			}
			
			break;

		}
	}

	@Override
	public void handleHomeOrgUnit(BaseHomeOrgUnitAdmin admin) {
		Message msg = new Message();
		msg.what = HOME_ORG_UNIT_OP_RECV;
		msg.obj = admin;
		handler.sendMessage(msg);
	}

	/**
	 * Any admin event marks the list stale. Only `OP_ACCT_ADD` is acted on: success goes to
	 * `handler`, and failure just hides the loading dialog.
	 */
	@Override
	public void handleAdmin(BaseAcctAdmin admin) {
		needRefresh = true;
		if (OpDeviceEnum.OP_ACCT_ADD.name().equals(admin.getAdminCode())) {
			if (admin.isResult()) {
				Message msg = new Message();
				msg.what = OPCODE_RECV;
				msg.obj = admin;
				handler.sendMessage(msg);
			} else {
				DialogView.loadingHide();
			}
		}
	}
}

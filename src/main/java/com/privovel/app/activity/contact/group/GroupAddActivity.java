/*
 * Creates a new contact group, or edits the one named by the "group_id" extra, choosing its
 * members from the user's ATTENTION_MY_SHOP contacts. onCreate loads those contacts and, when
 * editing, the group and its members from GroupDb. Members are shown in a grid: a tap on the
 * position just past the last member opens GroupMemberSelectActivity, and while remove mode is on
 * a tap drops a member. The checked flags on allWhoAttMyShopLists and the contents of
 * nowSelectlists, which the adapter also holds, are kept in step. Back saves the group and its
 * member rows locally, then posts them to the server.
 */
package com.privovel.app.activity.contact.group;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.privovel.app.Constant;
import com.privovel.app.R;
import com.privovel.app.activity.BasicFinalActivity;
import com.privovel.app.adapter.GroupHeadAdapter;
import com.privovel.app.adapter.SelectHeadAdapter;
import com.privovel.app.model.ContactBaseBean;
import com.privovel.app.model.GroupMemberBean;
import com.privovel.app.model.GroupModle;
import com.privovel.app.model.help.ContactDBHelper;
import com.privovel.app.model.help.GroupDb;
import com.privovel.app.util.AccountUtil;
import com.privovel.app.util.ButtonIcoUtil;
import com.privovel.app.util.CustomMenuUtil;
import com.privovel.app.util.MD5Util;
import com.privovel.app.util.SignKeyHelp;
import com.privovel.app.util.StringUtil;
import com.privovel.app.util.UuidUtil;
import com.privovel.app.view.ClearEditText;
import com.privovel.app.view.dialog.DialogView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class GroupAddActivity extends BasicFinalActivity {

	/**
	 * Request code for the member picker, matched in onActivityResult.
	 */
	private final int requestAdd = 0;
	/**
	 * True only when no group_id extra was given; it decides between saveGroup and updateGroup
	 * when leaving.
	 */
	boolean isNewGroup = false;
	
	/**
	 * selectHead uses the tapped grid position directly as an index here, so the head grid must
	 * offer no more than these six positions.
	 */
	public static String[] groupHead = new String[] { "group_type_beauty",
		"group_type_cloth", "group_type_food",
		"group_type_box", "group_type_digit", "group_type_shoes" };

	@ViewInject(id = R.id.etName)
	EditText etName;

	@ViewInject(id = R.id.etDes)
	ClearEditText etDes;

	@ViewInject(id = R.id.tvNum)
	TextView tvNum;

	@ViewInject(id = R.id.gridview)
	GridView gridview;

	/**
	 * The click binding calls remove(View), which toggles remove mode.
	 */
	@ViewInject(click = "remove", id = R.id.btnRemove)
	ImageView btnRemove;

	@ViewInject(id = R.id.btnSelectHead)
	ImageView btnSelectHead;

	@ViewInject(click = "selectHead", id = R.id.layGroupHead)
	LinearLayout layGroupHead;

	private String group_id;

	private List<ContactBaseBean> nowSelectlists;

	private SelectHeadAdapter adapter;

	private GroupModle gbInfo;

	/**
	 * Loaded once in onCreate. Each contact's checked flag marks current membership, and the whole
	 * list is handed to the picker.
	 */
	private List<ContactBaseBean> allWhoAttMyShopLists;

	/**
	 * For example, three members show as "成员(3)".
	 */
	private String memberNumFormat = "成员(%d)";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_add);
	    String json = "CUSTOMTOPBAR{buttons:[{img:'glyphicons_224_chevron_left',title:'群组',action:'openFun',param:'onBackPressed',type:'normal',algin:'left',enable:true}]}";
	    CustomMenuUtil.initCustomMenuBar(this, null,json);
		String userId = AccountUtil.getUser().getUserId();
		allWhoAttMyShopLists = ContactDBHelper.getInstance().getContacts(userId, "ATTENTION_MY_SHOP");
		// 群组id不为空则修改
		group_id = getIntent().getStringExtra("group_id");
		// Editing: the stored group and its member rows fill the form, and getSelMember also marks
		// those members as checked among the contacts.
		if (group_id != null) {

			gbInfo = GroupDb.getInstance().getGroupById(group_id);
			List<GroupMemberBean> member = GroupDb.getInstance()
					.getMembersByGorupid(group_id);

			nowSelectlists = getSelMember(member);

			etName.setText(gbInfo.getGroup_name());
			etDes.setText(gbInfo.getGroup_des());
			tvNum.setText(String.format(memberNumFormat,nowSelectlists.size()));
			if (gbInfo.getGroup_head() != null) {
				ButtonIcoUtil.displayImg(0, btnSelectHead, gbInfo.getGroup_head(), getApplicationContext());
			}
		} else {
			isNewGroup=true;
			// A fresh id is assigned at once, so member rows and the server payload already carry
			// it before the first save.
			group_id = UuidUtil.getUUID();
			gbInfo = new GroupModle();
			gbInfo.setGroup_id(group_id);
			gbInfo.setCreater(userId);
			nowSelectlists = new ArrayList<ContactBaseBean>();
		}

		adapter = new SelectHeadAdapter(this, nowSelectlists);
		gridview.setAdapter(adapter);

		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Setting remove to true before calling remove(null) makes the toggle always end
				// at false. The grid therefore leaves remove mode and redraws before the picker
				// opens.
				if (arg2 == nowSelectlists.size()) {
					// 添加
					remove = true;
					remove(null);
					add(null);
				} else {
					// Outside remove mode a tap on a member does nothing.
					if (remove) {
						// 从常用联系人中找到对象，并设置未选中
						ContactBaseBean contactBaseBean = nowSelectlists.get(arg2);

						// The contact's checked flag is cleared so the picker no longer shows it
						// as chosen; the loop stops at the first contact with the same user id.
						Iterator<ContactBaseBean> iterator = allWhoAttMyShopLists.iterator();
						while (iterator.hasNext()) {
							ContactBaseBean cb = iterator.next();
							if (cb.getUserId().equals(contactBaseBean.getUserId())) {
								cb.setChecked(false);
								break;
							}
						}

						// 从选中的联系人列表中删除点击的对象
						nowSelectlists.remove(arg2);
						adapter.notifyDataSetChanged();
						tvNum.setText(String.format(memberNumFormat,nowSelectlists.size()));
					}

				}

			}
		});
	}

	/**
	 * Flips remove mode and pushes it to the adapter, which redraws with or without its remove
	 * marks.
	 */
	public void remove(View v) {
		if (remove) {
			remove = false;
		} else {
			remove = true;
		}
		adapter.setRemove(remove);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Shared by the grid click handler, remove and add, so all three see the same mode.
	 */
	private boolean remove = false;

	private void add(View v) {
		remove = false;
		adapter.setRemove(remove);
		Intent it = new Intent(this, GroupMemberSelectActivity.class);
		// The contacts go to the picker with their current checked flags, so it opens with the
		// present members already chosen.
		it.putExtra("lists", (Serializable) allWhoAttMyShopLists);
		startActivityForResult(it, requestAdd);
	}

	/**
	 * The result follows the contact list order. Members who are not among the contacts follow,
	 * named by their number, and duplicate member rows for one user add that contact twice.
	 */
	private List<ContactBaseBean> getSelMember(List<GroupMemberBean> member) {
		List<ContactBaseBean> selList = new ArrayList<ContactBaseBean>();
		List<GroupMemberBean> unlisted = new ArrayList<GroupMemberBean>(member);
		for (ContactBaseBean csb : allWhoAttMyShopLists) {
			// Every contact's flag is reset first, so only contacts found among the members end up
			// checked.
			csb.setChecked(false);
			for (GroupMemberBean mb : member) {
				if (csb.getUserId().equals(mb.getUser_id())) {
					csb.setChecked(true);
					selList.add(csb);
					unlisted.remove(mb);
				}
			}
		}
		// Only member rows that matched no contact are left here; each is turned into a default
		// contact from its user id.
		for (GroupMemberBean mb : unlisted) {
			selList.add(ContactDBHelper.getInstance().getDefaultUser(mb.getUser_id()));
		}
		return selList;
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == requestAdd && resultCode == RESULT_OK) {
			// The picker returns the picked members as a JSON array of {userid, ...}; the contacts'
			// checked flags follow it. The contacts in nowSelectlists are removed and the checked
			// ones added again in place rather than reassigned, so the same list object given to the
			// adapter stays in use, and members who are not among the contacts stay.
			JSONArray picked = JSONArray.parseArray(data.getStringExtra("listReturn"));
			for (ContactBaseBean contact : allWhoAttMyShopLists) {
				contact.setChecked(false);
				for (int i = 0; i < picked.size(); i++) {
					// The OR keeps the flag once any picked entry matches. For contact "b" and
					// picks [{userid:"a"},{userid:"b"}], the flag is false after the first entry
					// and true after the second.
					contact.setChecked(contact.isChecked() || contact.getUserId().equals(picked.getJSONObject(i).getString("userid")));
				}
			}
			nowSelectlists.removeAll(allWhoAttMyShopLists);
			for (ContactBaseBean contact : allWhoAttMyShopLists) {
				if (contact.isChecked()) {
					nowSelectlists.add(contact);
				}
			}
			adapter.notifyDataSetChanged();
			tvNum.setText(String.format(memberNumFormat,nowSelectlists.size()));
		}
	}

	@Override
	public void onBackPressed() {

		// Back doubles as save, because the top bar's back button is set up with onBackPressed as
		// its param.
		final String strName = etName.getText().toString().trim();
		final String strDes = etDes.getText().toString().trim();
		
		boolean groupNameIsEmpty = StringUtil.isEmpty(strName);
		
		// With no name and no members the activity closes without saving. With members but no name
		// it stays open and asks for a name.
		if(groupNameIsEmpty && nowSelectlists.size() == 0){
			finish();
		}else if(groupNameIsEmpty){
			DialogView.toastShow(getApplicationContext(), "请填写群组名称");
		}else{

			gbInfo.setGroup_name(strName);
			gbInfo.setGroup_des(strDes);

			if(isNewGroup){
				//如果是新增 直接插入
				GroupDb.getInstance().saveGroup(gbInfo);
			}else{
				//否则更新
				GroupDb.getInstance().updateGroup(gbInfo);
			}
			
			// 先删除再插入
			GroupDb.getInstance().deleteGroupMemberByGroupId(group_id);

			// The member ids are collected for the server payload while each one is saved as a
			// local member row.
			List<String> userIds = new ArrayList<String>();
			for (ContactBaseBean cbNow : nowSelectlists) {
				String userId = cbNow.getUserId();
				userIds.add(userId);
				GroupMemberBean gInfo = new GroupMemberBean(group_id, userId);
				GroupDb.getInstance().saveGroupMember(gInfo);
			}
			
			// The payload has the form {"groupinfo": group fields, "users": [user ids]}.
			JSONObject json = new JSONObject();
			json.put("groupinfo", gbInfo);
			json.put("users", userIds);
			String jsonString = json.toJSONString();
			
			FinalHttp fh = new FinalHttp();
			fh.configRequestExecutionRetryCount(3);
			
			List<String> p = new ArrayList<String>();
			// The MD5 of this exact payload string goes into the signed parameters, so the string
			// sent as the groupinfo body must be the same one.
			p.add("groupinfoMd5="+MD5Util.getMD5Str(jsonString));
			AjaxParams par = new AjaxParams();
			par.put("groupinfo", jsonString);
			// The random "_" value makes every request URL different.
			fh.post(Constant.server_gd+"api/contact/saveGroup.json?"+SignKeyHelp.createSign(p, AccountUtil.getUser().getSignKeyGD()) +"&_="+Math.random(), par, new AjaxCallBack<String>() {

				// Server failures are only reported with a toast. The local DB has already been updated.
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					DialogView.toastShow(getApplicationContext(), "群组同步到服务器失败");
				};
				
				@Override
				public void onSuccess(String t) {
					// -1 is Activity.RESULT_OK, which GroupManagerActivity treats as a signal to
					// reload its groups.
					GroupAddActivity.this.setResult(-1);
					GroupAddActivity.this.finish();
				}
			});
			
			// The activity closes at once without waiting for the reply, so the callbacks run
			// after it has finished. The failure toast uses the application context for that
			// reason.
			setResult(-1);
			finish();
		}
	}

	// 选择群组头像
	public void selectHead(View v) {
		// The chosen head is only set on gbInfo and shown; it reaches the database when the group
		// is saved on back.
		final Dialog selectHeadDg = new Dialog(this, R.style.dialog);
		LayoutInflater inflater = selectHeadDg.getLayoutInflater();
		View selectHeadView = inflater.inflate(R.layout.select_head_dialog,
				null);
		GridView gridView = (GridView) selectHeadView
				.findViewById(R.id.gridview);
		gridView.setAdapter(new GroupHeadAdapter(getApplicationContext()));
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String headName = groupHead[position];
				gbInfo.setGroup_head(headName);
				ButtonIcoUtil.displayImg(0, btnSelectHead, gbInfo.getGroup_head(), getApplicationContext());
				selectHeadDg.cancel();
			}
		});

		selectHeadDg.setContentView(selectHeadView);
		selectHeadDg.setCanceledOnTouchOutside(true);
		selectHeadDg.setCancelable(true);
		selectHeadDg.show();
	}
	
}

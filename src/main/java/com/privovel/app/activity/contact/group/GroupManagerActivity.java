package com.privovel.app.activity.contact.group;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.privovel.app.Constant;
import com.privovel.app.R;
import com.privovel.app.activity.BasicFinalActivity;
import com.privovel.app.activity.matter.MatterManagerActivity;
import com.privovel.app.adapter.GroupAdapter;
import com.privovel.app.interfaces.OnDialogClickListener;
import com.privovel.app.model.GroupModle;
import com.privovel.app.model.help.ContactDBHelper;
import com.privovel.app.model.help.GroupDb;
import com.privovel.app.util.AccountUtil;
import com.privovel.app.util.CustomMenuUtil;
import com.privovel.app.util.LogerUtil;
import com.privovel.app.util.SignKeyHelp;
import com.privovel.app.view.MyContextMenu;
import com.privovel.app.view.dialog.DialogView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * Lists the locally stored groups and lets the user edit one, add one, delete one, or start a
 * group send. A row tap or the add button opens GroupAddActivity, and when it returns RESULT_OK
 * the list is reloaded from GroupDb in place. A long press opens MyContextMenu with the handler
 * and the row position, or -1 for the all-members entry. The handler then reads the chosen action
 * from msg.what and the position from msg.arg1. Leaving through the back key or Return sets
 * RESULT_OK for the caller.
 */
public class GroupManagerActivity extends BasicFinalActivity {

	/**
	 * Menu item codes given to MyContextMenu.addMenu and matched against msg.what in the handler.
	 */
	private static final int DELETE_GROUP = 111;
	private static final int GROUP_SEND = 112;

	private final int requestReflesh = 0;

	@ViewInject(click = "Add", id = R.id.btnAdd)
	LinearLayout btnAdd;

	@ViewInject(click = "AllMem", id = R.id.btnAllMem)
	LinearLayout btnAllMem;

	@ViewInject(id = R.id.listView1)
	ListView lv;

	@ViewInject(id = R.id.tvAllMem)
	TextView tvAllMem;

	private GroupAdapter adapter;

	private List<GroupModle> listGroup;

	Bundle bundle;

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg)
		{
			// Menu choices that arrive while the activity is finishing are ignored.
			if (GroupManagerActivity.this.isFinishing()) return;
			switch (msg.what)
			{
				case DELETE_GROUP:
				{
					final int position = msg.arg1;
					final Dialog dg = DialogView.CreateDialog(GroupManagerActivity.this, "提示", "确定删除该群组?", "确定", "取消", false, "", false, new OnDialogClickListener(){
						@Override
						public void onConfirmClick(final Dialog dg, View v, String editStr) 
						{
							// The position is the one captured when the menu opened; the group id
							// is read only when the user confirms.
							final String group_id =listGroup.get(position).getGroup_id();
							List<String> p = new ArrayList<String>();
							p.add("gid="+group_id);
							String url = Constant.server_gd + "api/contact/delGroup.json?"+SignKeyHelp.createSign(p, AccountUtil.getUser().getSignKeyGD());
							FinalHttp fh = new FinalHttp();
							fh.get(url+"&_="+Math.random(), new AjaxCallBack<String>(){
								@Override
								public void onFailure(Throwable t, int errorNo, String strMsg) 
								{
									DialogView.toastShow(GroupManagerActivity.this, "请求失败了,请检查网络");
									LogerUtil.post(t, "删除群组异常");
								}
								
								@Override
								public void onSuccess(String t) {
									
									// The local group is deleted only after the server accepts.
									// The row at the same position is then removed and the list
									// redrawn. On failure the dialog stays open.
									GroupDb.getInstance().deleteGroupByGroupId(group_id);
									dg.dismiss();
									listGroup.remove(position);
									adapter.notifyDataSetChanged();
								}
								
							});
						}
					});
					dg.show();
					break;
				}
				case GROUP_SEND:
				{
					final int position = msg.arg1;
					// -1 comes from the all-members entry, so the send targets "allWhoAttMyShop"
					// instead of a group id.
					if(position == -1){
						Intent it = new Intent(GroupManagerActivity.this,MatterManagerActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("users", "allWhoAttMyShop");
						bundle.putBoolean("choose", true);
						bundle.putString("type", "ad");
						it.putExtras(bundle);
						startActivity(it);//群发
					}else{
						String group_id =listGroup.get(position).getGroup_id();
						int memberCountByGroupid = GroupDb.getInstance().getMemberCountByGroupid(group_id);
						// A group with no member rows is not sent to; the user is asked to add
						// members first.
						if(memberCountByGroupid == 0){
							DialogView.toastShow(getApplicationContext(), "当前群组无成员,请先添加组员");
						}else{
							Intent it = new Intent(GroupManagerActivity.this,MatterManagerActivity.class);
							Bundle bundle = new Bundle();
							bundle.putBoolean("choose", true);
							bundle.putString("type", "ad");
							bundle.putString("users", group_id);
							it.putExtras(bundle);
							startActivity(it);//群发
						}
					}
					break;
				}
				
			}
		};
	};

	/**
	 * Filled with the ATTENTION_MY_SHOP contact count, so 12 contacts show as "全部成员(12)".
	 */
	private String txtAllMem = "全部成员(%d)";

	//添加群
	public void Add(View v) {
		// Uses request code 0 like the row taps; onActivityResult checks only the result code.
		Intent it = new Intent(this, GroupAddActivity.class);
		startActivityForResult(it, 0);
	}

	//默认群不可编辑
	public void AllMem(View v) {
		DialogView.toastShow(getApplicationContext(), "默认群组不可编辑");
	}

	private void init() {

		// listGroup is cleared before refilling so each stored group appears once. listGroup must
		// already be non-null here.
		listGroup.clear();
		listGroup.addAll(GroupDb.getInstance().getAllGroup());
		adapter = new GroupAdapter(getApplicationContext(), listGroup);
		lv.setAdapter(adapter);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent it = new Intent(GroupManagerActivity.this,
						GroupAddActivity.class);
				String group_id = listGroup.get(position).getGroup_id();
				it.putExtra("group_id", group_id);
				startActivityForResult(it, 0);
			}
		});

		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {

				MyContextMenu m = new MyContextMenu(GroupManagerActivity.this, handler,position);
				m.addMenu("删除群组", DELETE_GROUP);
				m.addMenu("群发", GROUP_SEND);
				m.setTitle("操作");
				m.Show();
				return true;
			}
		});
		
		// The all-members entry only offers group send and passes -1 as its position.
		btnAllMem.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				MyContextMenu m = new MyContextMenu(GroupManagerActivity.this, handler,-1);
				m.addMenu("群发", GROUP_SEND);
				m.setTitle("操作");
				m.Show();
				return true;
			}
		});

	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		// Any child result of RESULT_OK reloads the groups into the same list the adapter holds
		// and passes RESULT_OK on to this activity's caller.
		case RESULT_OK:
			setResult(RESULT_OK);
			listGroup.clear();
			listGroup.addAll(GroupDb.getInstance().getAllGroup());
			adapter.notifyDataSetChanged();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_manager);
		String json = "CUSTOMTOPBAR{buttons:[{img:'glyphicons_224_chevron_left',title:'群组',action:'openFun',param:'Return',type:'normal',algin:'left',enable:true}]}";
		CustomMenuUtil.initCustomMenuBar(this, null,json);
		tvAllMem.setText(String.format(txtAllMem,ContactDBHelper.getInstance().getCount(AccountUtil.getUser().getUserId(), "ATTENTION_MY_SHOP")));

		listGroup = GroupDb.getInstance().getAllGroup();
		init();
	}
	
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {  
        // Only the first back press, not a repeat, sets RESULT_OK before the default handling
        // closes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 ) 
        {  
        	setResult(RESULT_OK);
        }  
        return super.onKeyDown(keyCode, event);  
    } 

	/**
	 * Named as the param of the top bar button in onCreate's menu JSON; it returns RESULT_OK just
	 * like the back key.
	 */
	public void Return(){
		setResult(RESULT_OK);
		finish();
	}
	
}

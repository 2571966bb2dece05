/*
 * Shows the list of spaces held by the shared helper and lets the user add, rename or delete a
 * space, or open one in SpaceInfoActivity, each only after a permission check passes. Requests go
 * out through DepartmentHelper, and replies come back through two listener callbacks that are
 * registered in onCreate and removed in onDestroy. opCodeMessageReceived forwards op results to
 * the handler. doSpace stores a new space list in the helper and posts REFRESH_SPACE, so the
 * adapter is rebound from the handler. Because that handler is created as a field of the activity,
 * its work runs on the main thread.
 */
package com.privovel.wsn.smarthome.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.privovel.app.R;
import com.privovel.app.view.dialog.DialogView;
import com.privovel.wsn.smarthome.adapter.CommonAdapter;
import com.privovel.wsn.smarthome.adapter.CommonViewHolder;
import com.privovel.wsn.smarthome.app.SmartHomeApp;
import com.privovel.wsn.smarthome.dialog.ModifyItemNoteDialog;
import com.privovel.wsn.smarthome.dialog.PromptMessageDialog;
import com.privovel.wsn.smarthome.enums.UserRoleOpEnum;
import com.privovel.wsn.smarthome.helper.DepartmentHelper;
import com.privovel.wsn.smarthome.helper.MinaHelper;
import com.privovel.wsn.smarthome.helper.UserPowerHelper;
import com.privovel.wsn.smarthome.listener.IOpCodeMessageListener;
import com.privovel.wsn.smarthome.listener.ISpaceListener;
import com.privovel.wsn.smarthome.listener.MessageHelper;
import com.privovel.wsn.smarthome.obj.BaseListDepartment;
import com.privovel.wsn.smarthome.obj.BaseOpResult;
import com.privovel.wsn.smarthome.util.StringUtils;
import com.tjerkw.slideexpandable.library.ActionSlideExpandableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpaceListActivity extends HomeBaseActivity implements
		IOpCodeMessageListener, ISpaceListener, View.OnClickListener {
	/**
	 * Shared helper whose space list backs the adapter; doSpace writes into it and refresh reads
	 * it back.
	 */
	MinaHelper HELPER = SmartHomeApp.getIntanceHelper();
	protected ActionSlideExpandableListView listView;
	/**
	 * Message code posted by doSpace once the helper holds a new space list.
	 */
	public static final int REFRESH_SPACE = 150;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every message hides the loading dialog first, so any reply, success or failure, ends
			// the spinner that add, rename and delete show.
			DialogView.loadingHide();
			switch (msg.what) {
			// Codes 300 to 302 only request a fresh list; the visible list changes later, when
			// doSpace delivers the reply.
			case 300:
				sendRefreshCMD();
				break;
			case 301:
				sendRefreshCMD();
				break;
			case 302:
				sendRefreshCMD();
				break;
			// Failure codes show a toast for add, delete or rename failure respectively and do not
			// request the list again.
			case 310:
				getToastor().showSingletonLongToast("添加失败");
				break;
			case 311:
				getToastor().showSingletonLongToast("删除失败");
				break;
			case 312:
				getToastor().showSingletonLongToast("重命名失败");
				break;
			case REFRESH_SPACE:
				DialogView.loadingHide();
				refresh();
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_scene);
		initView();
		// Both callbacks are removed in onDestroy, so replies stop reaching this activity once it
		// is destroyed.
		MessageHelper.addMsgListener(this);
		MessageHelper.addSpaceListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including a return from SpaceInfoActivity, so the list is
		// requested each time the screen comes back.
		sendRefreshCMD();
	}

	@Override
	protected void onDestroy() {
		MessageHelper.removeMsgListener(this);
		MessageHelper.removeSpaceListener(this);
		super.onDestroy();
	}

	private class SetSpaceAdapter extends CommonAdapter<String> {

		public SetSpaceAdapter(Context context, List<String> datas,
				int itemLayoutId) {
			super(context, datas, itemLayoutId);
		}

		@Override
		public void convert(CommonViewHolder viewHolder, String item,
				int position) {
			viewHolder.setText(R.id.expandable_toggle_button, item);
		}
	}

	protected SetSpaceAdapter adapter;

	public void initView() {
		((TextView) findViewById(R.id.title_set)).setText("空间设置");
		listView = (ActionSlideExpandableListView) findViewById(R.id.space_listView);
		((TextView) findViewById(R.id.switch_text)).setText("添加新空间");
		// The adapter starts with the helper's current list; refresh later replaces it with
		// whatever the helper then holds.
		adapter = new SetSpaceAdapter(this, HELPER.getSpaceList(),
				R.layout.item_list_set);
		listView.setAdapter(adapter);
		// One listener serves the three buttons passed as trailing arguments; the space name is
		// looked up by the clicked row's position.
		listView.setItemActionListener(
				new ActionSlideExpandableListView.OnActionClickListener() {
					@Override
					public void onClick(View listView, final View buttonview,
							int position) {
						final String item = adapter.getItem(position);
						if (buttonview.getId() == R.id.btn_set_edit) {
							// An empty message means the role may perform the operation; otherwise
							// the message itself is shown as a toast.
							String msg = UserPowerHelper
									.getAllowOperatorMessage(UserRoleOpEnum.RENAME_SPACE);
							if (StringUtils.isEmpty(msg)) {
								final ModifyItemNoteDialog editNameDialog = new ModifyItemNoteDialog(
										SpaceListActivity.this) {
									@Override
									protected void setItemRemark(String remark) {

										// Name checks in order: empty, whitespace only after
										// trimming, then the same as the current name. Only a
										// different name is sent, together with the old name. For
										// item "Hall", input " Hall " trims to "Hall" and sends
										// nothing.
										if (!StringUtils.isEmpty(remark)) {
											remark = remark.trim();
											if (remark.length() == 0) {
												SpaceListActivity.this.getToastor()
														.showSingletonLongToast(
																"名称长度要大于0");
											} else {
												if (remark.equals(item)) {
													SpaceListActivity.this.getToastor()
															.showSingletonLongToast(
																	"名称一样，无需修改");
												} else {
													DepartmentHelper
															.renameDepartment(
																	item,
																	remark);
													DialogView
															.loadingShow(
																	SpaceListActivity.this,
																	"数据提交中,请稍等...");
												}
											}
										} else {
											SpaceListActivity.this.getToastor().showSingletonLongToast(
													"名称不能为空");
										}
									}

								};
								editNameDialog.show();
								editNameDialog.setTitle("重命名");
								editNameDialog.setContentHint("输入新的名称");
								// Pre-fills the dialog with the current name so the user edits it
								// instead of retyping it.
								editNameDialog.setContent(item);
							} else {
								getToastor().showSingletonLongToast(msg);
							}

						} else if (buttonview.getId() == R.id.btn_set_edit2) {
							String msg = UserPowerHelper.getAllowOperatorMessage(UserRoleOpEnum.EDIT_SPACE);
							if(StringUtils.isEmpty(msg))
							{
								Intent intent = new Intent(
										SpaceListActivity.this,
										SpaceInfoActivity.class);
								// SpaceInfoActivity receives the chosen space under the
								// "spaceName" extra.
								intent.putExtra("spaceName", item);
								startActivity(intent);
							}else
							{
								getToastor().showSingletonLongToast(msg);
							}
							

						} else if (buttonview.getId() == R.id.btn_set_del) {
							String msg = UserPowerHelper
									.getAllowOperatorMessage(UserRoleOpEnum.DELETE_SPACE);
							if (StringUtils.isEmpty(msg)) {
								// Deletion runs only from the listener on the negative-button
								// slot, which carries the confirm label. The positive slot carries
								// the cancel label and has no listener.
								new PromptMessageDialog.Builder(
										SpaceListActivity.this)
										.setTitle("删除")
										.setMessage("删除后数据将不可恢复，确定要删除 吗？")
										.setPositiveButton("取消", null)
										.setNegativeButton(
												"确定",
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int which) {
														DepartmentHelper
																.deleteDepartment(item);
														DialogView
																.loadingShow(
																		SpaceListActivity.this,
																		"数据提交中,请稍等...");
													}
												}).create().show();
							} else {

								getToastor().showSingletonLongToast(msg);

							}
							
						}

					}
				}, R.id.btn_set_edit, R.id.btn_set_edit2, R.id.btn_set_del);
		findViewById(R.id.title_back).setOnClickListener(this);
		findViewById(R.id.id_lay_bottom).setOnClickListener(this);
	}

	public void sendRefreshCMD() {
		// The spinner appears only when the list is empty, as on first load. A separate local
		// Handler hides it after 10 000 ms if no reply has arrived by then.
		if (adapter.getDatas().size() == 0) {
			DialogView.loadingShow(this, "加载中...");
			Handler handler = new Handler();

			handler.postDelayed(new Runnable() {
				@Override
				public void run() {

					DialogView.loadingHide();
				}
			}, 10000);
		}
		// The request goes out whether or not the spinner was shown; the list itself arrives
		// through doSpace.
		DepartmentHelper.listSpace();
	}

	public void refresh() {
		// Re-reads the helper's list and hands it to the adapter before redrawing.
		adapter.setDatas(HELPER.getSpaceList());
		adapter.notifyDataSetChanged();
	}

	public void opCodeMessageReceived(Object message) {
		// Every message is cast to BaseOpResult with no type check.
		BaseOpResult result = (BaseOpResult) message;
		// Each of the six known codes is forwarded with the same value as what, and its note as
		// obj; any other code is dropped.
		if (300 == result.getOpCode()) {
			Message msg = new Message();
			msg.what = 300;
			msg.obj = result.getNote();
			handler.sendMessage(msg);
		} else if (310 == result.getOpCode()) {
			Message msg = new Message();
			msg.what = 310;
			msg.obj = result.getNote();
			handler.sendMessage(msg);
		} else if (302 == result.getOpCode()) {
			Message msg = new Message();
			msg.what = 302;
			msg.obj = result.getNote();
			handler.sendMessage(msg);
		} else if (312 == result.getOpCode()) {
			Message msg = new Message();
			msg.what = 312;
			msg.obj = result.getNote();
			handler.sendMessage(msg);
		} else if (301 == result.getOpCode()) {
			Message msg = new Message();
			msg.what = 301;
			msg.obj = result.getNote();
			handler.sendMessage(msg);
		} else if (311 == result.getOpCode()) {
			Message msg = new Message();
			msg.what = 311;
			msg.obj = result.getNote();
			handler.sendMessage(msg);
		}
	}

	@Override
	public void doSpace(Object object) {
		// Only a BaseListDepartment reply is handled: its result goes into the helper, then the
		// refresh is posted to the handler.
		if(object instanceof BaseListDepartment){
			BaseListDepartment scene = (BaseListDepartment) object;
			HELPER.addSpace(scene.getResult());
			handler.sendEmptyMessage(SpaceListActivity.REFRESH_SPACE);
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.id_lay_bottom:
			String msg = UserPowerHelper
					.getAllowOperatorMessage(UserRoleOpEnum.ADD_SPACE);
			// Unlike rename, the new name is not trimmed. Only an empty name is rejected, so a
			// name of spaces is sent as typed.
			if (StringUtils.isEmpty(msg)) {
				final ModifyItemNoteDialog editNameDialog = new ModifyItemNoteDialog(
						SpaceListActivity.this) {
					@Override
					protected void setItemRemark(String remark) {
						Map<String, List<Integer>> userDevices = new HashMap<String, List<Integer>>();
						List<Integer> list = new ArrayList<>();
						userDevices.put(remark, list);
						if (!TextUtils.isEmpty(remark)) {
							DepartmentHelper.addDepartment(remark);
							DialogView.loadingShow(SpaceListActivity.this,
									"数据提交中,请稍等...");
						} else
							SpaceListActivity.this.getToastor().showSingletonLongToast("名称不能为空");

					}

				};
				editNameDialog.show();
				editNameDialog.setTitle("添加空间");
				editNameDialog.setContentHint("输入新空间的名称");
			} else {

				getToastor().showSingletonLongToast(msg);
			}

			break;

		default:
			break;
		}
	}
}

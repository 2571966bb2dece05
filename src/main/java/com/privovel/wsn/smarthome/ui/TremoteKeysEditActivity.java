/*
 * Shows the keys of one infrared template key group, passed in the "KeyGroupItem" extra, as a grid
 * and lets the user rename a key by long press, add a key, or open a study or test screen. Rename
 * and add build a BaseRCEdit command and send it through the shared MinaHelper, without changing
 * the list locally. The grid changes only when a matching edit arrives back in handleBaseRCEdit,
 * which may also replace currentKeyGroupItem. The activity is registered as that listener in
 * onCreate, after the views exist, and unregistered in onDestroy.
 */
package com.privovel.wsn.smarthome.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.privovel.app.R;
import com.privovel.wsn.smarthome.adapter.CommonAdapter;
import com.privovel.wsn.smarthome.adapter.CommonViewHolder;
import com.privovel.wsn.smarthome.app.OpDeviceEnum;
import com.privovel.wsn.smarthome.app.SmartHomeApp;
import com.privovel.wsn.smarthome.dialog.ModifyItemNoteDialog;
import com.privovel.wsn.smarthome.helper.MinaHelper;
import com.privovel.wsn.smarthome.listener.IOperaListener;
import com.privovel.wsn.smarthome.listener.MessageHelper;
import com.privovel.wsn.smarthome.obj.BaseRCEdit;
import com.privovel.wsn.smarthome.obj.RCKeyGroupItem;
import com.privovel.wsn.smarthome.obj.RCKeyModifyObj;
import com.privovel.wsn.smarthome.obj.RCKeyObj;
import com.privovel.wsn.smarthome.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/***
 * 
 * 编辑红外模板按键的界面
 * */
public class TremoteKeysEditActivity extends HttpBaseActivity implements
		IOperaListener {

	/**
	 * Shared helper from SmartHomeApp that sends home commands and looks up devices by id.
	 */
	MinaHelper HELPER = SmartHomeApp.getIntanceHelper();
	private RCKeysAdapter listAdapter;
	/**
	 * The group being edited; it supplies the template, device, home and group ids for every
	 * outgoing command and is swapped for the group returned by the server.
	 */
	private RCKeyGroupItem currentKeyGroupItem;
	private GridView rcKeysGridView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tremote_keys_edit);
		Serializable serializable = getIntent().getSerializableExtra(
				"KeyGroupItem");
		// Without the extra there is nothing to edit, so the screen closes before any view or
		// listener is set up.
		if (serializable == null) {
			getToastor().showSingletonLongToast("自定义模板参数错误");
			finish();
		} else {
			this.currentKeyGroupItem = (RCKeyGroupItem) serializable;
			if (currentKeyGroupItem == null) {
				finish();
			} else {
				// initView must run before the listener is added, because handleBaseRCEdit uses
				// listAdapter, which initView creates.
				this.initView();
				MessageHelper.addOperaLisener(this);
			}
		}
	}

	private void initView() {
		TextView titleView = (TextView) this.findViewById(R.id.title_view);
		titleView.setText("【" + this.currentKeyGroupItem.getGroupName() + "】编辑");

		rcKeysGridView = (GridView) this
				.findViewById(R.id.gridview_template_keys);
		TextView tv = (TextView) this.findViewById(R.id.empty_list_view);
		rcKeysGridView.setEmptyView(tv);
		// The adapter starts with the keys of the group as received in the intent.
		listAdapter = new RCKeysAdapter(TremoteKeysEditActivity.this,
				this.currentKeyGroupItem.getAllRCKeyObj(),
				R.layout.tremote_keys_edit_item);
		rcKeysGridView.setAdapter(listAdapter);
		rcKeysGridView
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> arg0,
							View arg1, int position, long arg3) {
						try {
							final RCKeysAdapter rcKeysAdapter = (RCKeysAdapter) rcKeysGridView
									.getAdapter();
							// The key is read from the adapter now attached to the grid, so after
							// a refresh it comes from the newest data.
							final RCKeyObj item = rcKeysAdapter.getItem(position);
							ModifyItemNoteDialog editNameDialog = new ModifyItemNoteDialog(
									TremoteKeysEditActivity.this) {
								@Override
								protected void setItemRemark(String remark) {
									if (StringUtils.isBoolean(remark)) {
										getToastor().showSingletonLongToast(
												"名称不能为空");
									} else {
										// Surrounding spaces are dropped before comparing, so "
										// Power " becomes "Power" and, for a key already named
										// "Power", only the "same name" toast appears and nothing
										// is sent.
										remark = remark.trim();
										if (remark.length() == 0) {
											getToastor().showSingletonLongToast(
													"名称长度要大于0");
										} else {
											if (remark.equals(item.getKeyName())) {
												getToastor()
														.showSingletonLongToast(
																"名称一样，无需修改");
											} else {
												// A rename carries the new name plus the rcId of the
												// pressed key.
												List<RCKeyModifyObj> rcKeyModifyObjs = new ArrayList<RCKeyModifyObj>();
												RCKeyModifyObj keyModifyObj = new RCKeyModifyObj();
												keyModifyObj.setKeyName(remark);
												keyModifyObj.setRcId(item
														.getRcId());
												rcKeyModifyObjs
														.add(keyModifyObj);
												BaseRCEdit edit = new BaseRCEdit();
												edit.setEditRC(OpDeviceEnum.OP_RC_TEMPLATE_KEYS_RENAME
														.name());
												edit.setTemplateId(currentKeyGroupItem
														.getTempId());
												edit.setDeviceId(currentKeyGroupItem
														.getDeviceId());
												edit.setHomeId(currentKeyGroupItem
														.getHomeId());
												edit.setGrounpId(currentKeyGroupItem
														.getGroupId());
												edit.setUsername(SmartHomeApp
														.getIntanceHelper()
														.getUsername());
												edit.setHomeCreator(SmartHomeApp
														.getIntanceHelper()
														.getCreator());
												edit.setRcKeyModifyObjs(rcKeyModifyObjs);
												// The grid is not updated here; the new name shows
												// once the server's edit arrives in
												// handleBaseRCEdit.
												HELPER.sendHomeCmd(edit);
											}
										}
									}
								}
							};

							// setContent fills the input with the current key name so the user
							// edits from it.
							editNameDialog.show();
							editNameDialog.setTitle("重命名");
							editNameDialog.setContentHint("输入新的名称");
							editNameDialog.setContent(item.getKeyName());
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Returning true consumes the long press, including when building the
						// dialog throws.
						return true;
					}
				});
		findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		findViewById(R.id.bt_add_key).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						ModifyItemNoteDialog addKeyDialog = new ModifyItemNoteDialog(
								TremoteKeysEditActivity.this) {
							@Override
							protected void setItemRemark(String remark) {
								// Null or empty input is refused first; the trimmed check below
								// also refuses input made only of spaces.
								if (StringUtils.isEmpty(remark)) {
									getToastor().showSingletonLongToast(
											"按键名称不能为空");
								} else {
									remark = remark.trim();
									if (remark.length() == 0) {
										getToastor().showSingletonLongToast(
												"按键名称长度要大于0");
									} else {
										// A new key carries only its name, with no rcId, unlike a
										// rename.
										List<RCKeyModifyObj> rcKeyModifyObjs = new ArrayList<RCKeyModifyObj>();
										RCKeyModifyObj keyModifyObj = new RCKeyModifyObj();
										keyModifyObj.setKeyName(remark);
										rcKeyModifyObjs.add(keyModifyObj);
										BaseRCEdit edit = new BaseRCEdit();
										edit.setEditRC(OpDeviceEnum.OP_RC_TEMPLATE_KEYS_ADD
												.name());
										edit.setTemplateId(currentKeyGroupItem
												.getTempId());
										edit.setDeviceId(currentKeyGroupItem
												.getDeviceId());
										edit.setHomeId(currentKeyGroupItem
												.getHomeId());
										edit.setGrounpId(currentKeyGroupItem
												.getGroupId());
										edit.setUsername(SmartHomeApp
												.getIntanceHelper()
												.getUsername());
										edit.setHomeCreator(SmartHomeApp
												.getIntanceHelper().getCreator());
										edit.setRcKeyModifyObjs(rcKeyModifyObjs);
										// As with rename, the new key appears only after the
										// server's edit comes back.
										HELPER.sendHomeCmd(edit);
									}
								}
							}
						};
						addKeyDialog.show();
						addKeyDialog.setTitle("添加新按键");
						addKeyDialog.setContentHint("输入新按键的名称");
					}
				});
		findViewById(R.id.bt_key_study).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent intent;
						// template id 4 opens the key test screen, others the single key study screen
						if (currentKeyGroupItem.getTempId() == 4) {
							intent = new Intent(TremoteKeysEditActivity.this,
									TremoteKeysTestActivity.class);
						} else {
							intent = new Intent(TremoteKeysEditActivity.this,
									TremoteSingleKeyStudyActivity.class);
						}
						// The study or test screen gets the same group plus the device that HELPER
						// holds for the group's device id.
						intent.putExtra("KeyGroupItem", currentKeyGroupItem);
						intent.putExtra("deviceObj",
								HELPER.getDevice(currentKeyGroupItem
										.getDeviceId()));
						startActivity(intent);
					}
				});
	}

	@Override
	protected void onDestroy() {
		// Unregistering stops edits from reaching this activity after it is gone.
		MessageHelper.removeOperaLisener(this);
		super.onDestroy();
	}

	/**
	 * Handles add and rename results for template keys; other edit kinds and edits with an empty
	 * kind are ignored, and any exception is only printed.
	 */
	@Override
	public void handleBaseRCEdit(BaseRCEdit edit) {
		try {
			String editRC = edit.getEditRC();
			if (StringUtils.isEmpty(editRC)) {
				return;
			}
			if (editRC.equals(OpDeviceEnum.OP_RC_TEMPLATE_KEYS_ADD.name())
					|| editRC.equals(OpDeviceEnum.OP_RC_TEMPLATE_KEYS_RENAME
							.name())) {
				RCKeyGroupItem rcKeyGroupItem = edit.getRcKeyGroupItem();
				// If the result carries no group, the old group is kept and the grid is still
				// reloaded from it.
				if (rcKeyGroupItem != null) {
					currentKeyGroupItem = rcKeyGroupItem;
				}
				// setDatas swaps in the new key list and refresh redraws the grid.
				listAdapter.setDatas(currentKeyGroupItem.getAllRCKeyObj());
				listAdapter.refresh();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Grid adapter that shows each key by its name in the text_item view of the
	 * tremote_keys_edit_item layout.
	 */
	private class RCKeysAdapter extends CommonAdapter<RCKeyObj> {
		public RCKeysAdapter(Context context, List<RCKeyObj> datas,
				int layoutId) {
			super(context, datas, layoutId);
		}

		@Override
		public void convert(CommonViewHolder viewHolder, RCKeyObj item,
				int position) {
			// Only the key name is bound; position is not used.
			viewHolder.setText(R.id.text_item, item.getKeyName());
		}
	}
}

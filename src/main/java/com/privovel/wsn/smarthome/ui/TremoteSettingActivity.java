/*
 * Shows the remote-control key groups of one device passed in the launching intent, and lets the
 * user rename, delete, clear and download templates and link a camera to a group. Group data moves
 * in a loop: onResume sends a list-all command through the shared helper, handleRCMsg caches the
 * reply for this device, and refresh reads that cache back into the adapter. Rename, delete and
 * clear are also sent as home commands, and their results come back through handleBaseRCEdit,
 * which asks for the list again. Camera lookup, camera linking and backup lookup use signed POST
 * requests on the inherited request queue instead.
 */
package com.privovel.wsn.smarthome.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.duowan.mobile.netroid.listener.CustomListener;
import com.duowan.mobile.netroid.request.request.CustomStringRequest;
import com.privovel.app.PrivovelApp;
import com.privovel.app.R;
import com.privovel.app.util.AccountUtil;
import com.privovel.app.util.SignKeyHelp;
import com.privovel.wsn.smarthome.adapter.CommonAdapter;
import com.privovel.wsn.smarthome.adapter.CommonViewHolder;
import com.privovel.wsn.smarthome.app.OpDeviceEnum;
import com.privovel.wsn.smarthome.app.SmartHomeApp;
import com.privovel.wsn.smarthome.bean.CameraDeviceBean;
import com.privovel.wsn.smarthome.bean.HomeRCKeyGroupBean;
import com.privovel.wsn.smarthome.bean.RCTemplateCamera;
import com.privovel.wsn.smarthome.dialog.CustomSingleSelectionDialog;
import com.privovel.wsn.smarthome.dialog.ModifyItemNoteDialog;
import com.privovel.wsn.smarthome.dialog.PromptMessageDialog;
import com.privovel.wsn.smarthome.dialog.SingleDialog;
import com.privovel.wsn.smarthome.helper.MinaHelper;
import com.privovel.wsn.smarthome.listener.IOperaListener;
import com.privovel.wsn.smarthome.listener.IRCKeyListener;
import com.privovel.wsn.smarthome.listener.MessageHelper;
import com.privovel.wsn.smarthome.net.http.SmartHomeConstant;
import com.privovel.wsn.smarthome.obj.BaseListRCKey;
import com.privovel.wsn.smarthome.obj.BaseRCEdit;
import com.privovel.wsn.smarthome.obj.DeviceObj;
import com.privovel.wsn.smarthome.obj.RCKeyGroupItem;
import com.privovel.wsn.smarthome.util.MobileUtil;
import com.privovel.wsn.smarthome.util.StringUtils;
import com.velribex.bean.WsnCameraBean;
import com.velribex.bean.WsnCameraList;
import com.tjerkw.slideexpandable.library.ActionSlideExpandableListView;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 卷闸门遥控模板设置
 */
public class TremoteSettingActivity extends HttpBaseActivity implements
		IOperaListener, IRCKeyListener {
	/**
	 * Tags label the camera requests in the request queue and are also handed to each
	 * CustomListener, so a request and its listener share one name.
	 */
	private static final String REQUESTS_LOAD_CAMERA_TAG = "requestsLoadCamera";
	private static final String REQUESTS_POST_CAMERA_TAG = "requestsPostCamera";
	
	/**
	 * 请求获取可使用的遥控备份列表
	 */
	private static final String REQUESTS_LOAD_BACKUP_RCTEMPLATE_TAG = "requestLoadBackupRCTemplate";
	/**
	 * Set once in onCreate from the intent extra; every command and request here takes its device
	 * id from it.
	 */
	private DeviceObj deviceObj;
	private TremoteSettingListAdapter listAdapter;
	private ActionSlideExpandableListView listView;
	/**
	 * Read once when the activity object is built; the other methods reach the helper both through
	 * this field and through fresh getIntanceHelper calls.
	 */
	MinaHelper HELPER = SmartHomeApp.getIntanceHelper();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.tremote_template_setting);
		// Without the device extra nothing on the screen can be built, so the activity shows a
		// toast, finishes and returns before any view or listener is set up.
		Serializable serializableExtra = getIntent().getSerializableExtra("deviceObj");
		if(serializableExtra==null)
		{
			getToastor().showSingletonLongToast("卷闸门遥控模板参数错误");
			finish();
			return ;
		}
		deviceObj = (DeviceObj)serializableExtra;
	
		TextView titleView = (TextView) findViewById(R.id.title_view);
		titleView.setText("【"+deviceObj.getDeviceName()+"】模板设置");
		
		listView = (ActionSlideExpandableListView) findViewById(R.id.list);

		// The adapter starts with no data; refresh fills it from the helper's cache in onStart.
		listAdapter = new TremoteSettingListAdapter(this, null,
				R.layout.tremote_template_setting_item);

		listView.setEmptyView(findViewById(R.id.empty_list_view));
		listView.setAdapter(listAdapter);

		registerListener();
		// Registering here makes the helper route list replies to handleRCMsg and edit results to
		// handleBaseRCEdit; onDestroy removes both so a finished activity gets no more callbacks.
		MessageHelper.addRCKeyListener(this);
		MessageHelper.addOperaLisener(this);
	}

	/**
	 * Message code the handler switches on; it carries a clear-keys result from handleBaseRCEdit.
	 */
	public static final int RECV_OP_RC_TEMPLATE_CLEAR = 1408251449;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case RECV_OP_RC_TEMPLATE_CLEAR:
				BaseRCEdit rcEdit = (BaseRCEdit) msg.obj;
				// A clear result that failed shows the server's own message instead of the success
				// text.
				if (rcEdit.isResult()) {
					getToastor().showSingletonLongToast("遥控模板按键清零成功");
				} else {
					getToastor().showSingletonLongToast(rcEdit.getMessage());
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onStart() {
		super.onStart();
		// Draws the cached groups at once, before the fresh list asked for in onResume arrives.
		refresh();
	}

	@Override
	protected void onDestroy() {
		MessageHelper.removeRCKeyListener(this);
		MessageHelper.removeOperaLisener(this);
		super.onDestroy();

	}

	/**
	 * Shows only what the helper already holds for this device; it sends no command, so new data
	 * depends on handleRCMsg storing replies first.
	 */
	private void refresh() {
		List<RCKeyGroupItem> rcKeyGroupItems = SmartHomeApp.getIntanceHelper()
				.getRCKeyGroupItems(deviceObj.getDeviceId());
		listAdapter.setDatas(rcKeyGroupItems);
		listAdapter.refresh();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Asks again on every resume, so the list also picks up changes made in screens opened
		// from here, such as the download or backup screens.
		refreshRequestCmd();
	}

	private void refreshRequestCmd() {
		BaseListRCKey key = new BaseListRCKey();
		key.setDeviceId(deviceObj.getDeviceId());
		// "ALL" asks for every key group of the device; the reply comes back as a BaseListRCKey in
		// handleRCMsg.
		key.setListRCKey("ALL");
		key.setHomeId(SmartHomeApp.getIntanceHelper().getHomeId());
		key.setUsername(SmartHomeApp.getIntanceHelper().getUsername());
		key.setHomeCreator(SmartHomeApp.getIntanceHelper().getCreator());
		key.setSysDevice(MobileUtil.getSysDeviceInfo(PrivovelApp.getInstance()));
		HELPER.sendHomeCmd(key);
	}

	private void registerListener() {
		// 条目上的菜单的点击事件
		listView.setItemActionListener(new ActionSlideExpandableListView.OnActionClickListener() {
			@Override
			public void onClick(View listView, View buttonview, int position) {
				// The item is final so the dialog callbacks below can still send commands for it
				// after the click handler has returned.
				final RCKeyGroupItem item = listAdapter.getItem(position);
				if (buttonview.getId() == R.id.bt_template_rename) {
					ModifyItemNoteDialog editNameDialog = new ModifyItemNoteDialog(
							TremoteSettingActivity.this) {
						@Override
						protected void setItemRemark(String remark) {
							// A name is refused when it is empty or its trimmed length is 0, 1 or
							// 2: "ab" or "  a " gets the toast, "abc" is sent.
							if (StringUtils.isEmpty(remark)
									|| (0 == remark.trim().length()
											|| 1 == remark.trim().length() || 2 == remark
											.trim().length())) {
								getToastor()
										.showSingletonLongToast("名称不能为空,并且长度要大于2");
							} else {
								BaseRCEdit edit = new BaseRCEdit();
								edit.setEditRC(OpDeviceEnum.OP_RC_TEMPLATE_RENAME
										.name());
								edit.setTemplateId(item.getTempId());
								edit.setDeviceId(item.getDeviceId());
								edit.setHomeId(item.getHomeId());
								// Sets the new name; template, device, home and group ids tell the
								// receiver which group to rename.
								edit.setGrounpNewName(remark);
								edit.setGrounpId(item.getGroupId());
								edit.setUsername(SmartHomeApp.getIntanceHelper().getUsername());						
								edit.setHomeCreator(SmartHomeApp.getIntanceHelper().getCreator());
								HELPER.sendHomeCmd(edit);
							}
						}
					};
					// The dialog is shown before the title, hint and old name are set, so those
					// setters act on a dialog that is already visible.
					editNameDialog.show();
					editNameDialog.setTitle("遥控模板重命名");
					editNameDialog.setContentHint("输入新的名称");
					editNameDialog.setContent(item.getGroupName());

				} else if (buttonview.getId() == R.id.bt_template_delete) {
					PromptMessageDialog.Builder builder = new PromptMessageDialog.Builder(
							TremoteSettingActivity.this);
					builder.setTitle("遥控模板删除")
							.setMessage("删除后数据将不可恢复，确定要删除 吗？")
							.setPositiveButton("取消", null)
							.setNegativeButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											BaseRCEdit edit = new BaseRCEdit();
											edit.setEditRC(OpDeviceEnum.OP_RC_TEMPLATE_DELETE
													.name());
											edit.setTemplateId(item.getTempId());
											edit.setDeviceId(item.getDeviceId());
											edit.setHomeId(item.getHomeId());
											edit.setGrounpName(item
													.getGroupName());
											edit.setGrounpId(item.getGroupId());
											edit.setUsername(SmartHomeApp
													.getIntanceHelper()
													.getUsername());									
											edit.setHomeCreator(SmartHomeApp.getIntanceHelper().getCreator());											
											// The list is not changed here; handleBaseRCEdit asks
											// for a new list when the delete result arrives.
											HELPER.sendHomeCmd(edit);

										}
									}).create().show();
				} else if (buttonview.getId() == R.id.bt_template_download) {
					// Template ids 8 and 9 only get the toast; no download path is offered for
					// them.
					if (item.getTempId() == 8 || item.getTempId() == 9) {
						getToastor()
								.showSingletonLongToast("自定义模板暂不支持下载功能");
					}
					else {
						int learnedKeyCount = item.getLearnedKeySize();
						// A group with learned keys must be cleared before a template can be
						// downloaded into it, so the user is offered a clear first; an empty group
						// goes straight to the backup list.
						if (learnedKeyCount > 0) {
							PromptMessageDialog.Builder builder = new PromptMessageDialog.Builder(
									TremoteSettingActivity.this);
							String name = item.getGroupName();
							String message = "【" + name + "】" + "里有";
							String message2 = "个按键已学习过，若要下载对应类型的模板,"
									+ "原有模板" + "【" + name + "】的按键值要先清零方可继续"
									+ "(清零后原有数据将不可恢复，请谨慎操作)，是否清零？";
							// The count is spliced between the two halves, so a group named A with
							// 3 learned keys reads 【A】里有3个按键已学习过….
							message += learnedKeyCount;
							message += message2;
							builder.setTitle("遥控模板下载").setMessage(message)
									.setPositiveButton("取消", null)
									.setNegativeButton("清零",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													BaseRCEdit edit = new BaseRCEdit();
													edit.setEditRC(OpDeviceEnum.OP_RC_TEMPLATE_KEYS_CLEAR
															.name());
													edit.setTemplateId(item
															.getTempId());
													edit.setDeviceId(item
															.getDeviceId());
													edit.setHomeId(item
															.getHomeId());
													edit.setGrounpName(item
															.getGroupName());
													edit.setGrounpId(item
															.getGroupId());
													edit.setUsername(SmartHomeApp
															.getIntanceHelper()
															.getUsername());	
													edit.setHomeCreator(SmartHomeApp.getIntanceHelper().getCreator());
													// After this clear the user has to press download
													// again; the result only brings a toast and a list
													// refresh through handleBaseRCEdit.
													HELPER.sendHomeCmd(edit);
												}
											}).create().show();

						} else {
							TremoteSettingActivity.this.loadBackupRCTemplateList(item);
						}
					}
				} else if (buttonview.getId() == R.id.bt_home_camera_set) {
					// Camera linking first fetches the cameras this user may use, then asks the
					// user to pick one.
					loadCameraHandle(item);
				}
			}
		}, R.id.bt_template_rename, R.id.bt_template_delete,
				R.id.bt_template_download, R.id.bt_home_camera_set);

		// 返回
		findViewById(R.id.title_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						finish();
					}

				});
		// 模板备份管理
		findViewById(R.id.bt_template_backup_manage).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent templateBackupIntent = new Intent();
						templateBackupIntent.setClass(
								TremoteSettingActivity.this,
								TemplateBackupManageActivity.class);
						// Opens the backup management screen; no result is read back, and the list
						// updates through the request in onResume.
						startActivity(templateBackupIntent);
					}
				});
	}

	/**
	 * 加载用户相机列表
	 * 
	 * @param rcKeyGroupItem
	 */
	public void loadCameraHandle(final RCKeyGroupItem rcKeyGroupItem) {

		Map<String, String> params = new HashMap<String, String>();
		params.put("username", SmartHomeApp.getIntanceHelper().getUsername());
		params.put("homeId", String.valueOf(SmartHomeApp.getIntanceHelper()
				.getHomeId()));

		// The signature built from the user's sign key is added as the query string, while the
		// parameters travel in the POST body.
		String signKey = AccountUtil.getUser().getSignKeySH();
		String url = SmartHomeConstant.getHomeBaseHttp()
				+ "/wsncamera/getUserAuthorizeCameraList.json?"
				+ SignKeyHelp.createSign(null, signKey);

		// 1 = POST
		CustomStringRequest request = new CustomStringRequest(1,
				url, params, new CustomListener<String>(this, requestQueue,
						REQUESTS_LOAD_CAMERA_TAG, true) {
			@Override
			public void onSuccess(String response) {
				WsnCameraList wsnCameraList = JSON.parseObject(response,
						WsnCameraList.class);
				// An unparsable reply gives null and shows nothing; a reply marked unsuccessful
				// shows its error text.
				if (wsnCameraList != null && wsnCameraList.isSuccess()) {
					// An empty camera list stops here with a prompt to add a camera first, so the
					// selection dialog is never shown with no items.
					if (wsnCameraList.getCameras().isEmpty()) {
						getToastor().showSingletonToast("抱歉，您还未添加摄像头,请先添加再来操作");
					} else {
						TremoteSettingActivity.this.handleCameraResult(
								rcKeyGroupItem, wsnCameraList.getCameras());
					}
				} else if (wsnCameraList != null) {
					getToastor().showSingletonToast(wsnCameraList.getError());
				}
			}
		});
		request.setTag(REQUESTS_LOAD_CAMERA_TAG);
		requestQueue.add(request);
	}

	/**
	 * 处理摄像头加载结果
	 * 
	 * @param rcKeyGroupItem
	 * @param cameras
	 */
	public void handleCameraResult(final RCKeyGroupItem rcKeyGroupItem,
			final List<WsnCameraBean> cameras) {
		String templeteName = rcKeyGroupItem.getGroupName();
		// Each row shows a camera's name and id; picking a row posts the link for this group at
		// once, with no confirm step.
		CustomSingleSelectionDialog<WsnCameraBean> singleSelectDialog = new CustomSingleSelectionDialog<WsnCameraBean>(
				this, cameras, "选择摄像头【" + templeteName + "】",
				R.layout.item_home_select_camera,
				new CustomSingleSelectionDialog.SelectItemOnclick<WsnCameraBean>() {

					@Override
					public void onItemOnclick(int positon, WsnCameraBean item) {
						TremoteSettingActivity.this.postDeviceCameraHandle(
								rcKeyGroupItem, item.getCameraId());
					}

					@Override
					public void convertListItem(CommonViewHolder holder,
							WsnCameraBean item, int position) {
						holder.setText(R.id.text_content_one,
								item.getCameraName());
						holder.setText(R.id.text_content_two,
								item.getCameraId());
					}

				});
		singleSelectDialog.show();
	}

	// 关联相机
	public void postDeviceCameraHandle(final RCKeyGroupItem rcKeyGroupItem,
			String cameraId) {
		Map<String, String> params = new HashMap<String, String>();
		// The username parameter takes the home creator, not the logged-in user as in
		// loadCameraHandle.
		params.put("username", SmartHomeApp.getIntanceHelper().getCreator());
		params.put("homeId", String.valueOf(SmartHomeApp.getIntanceHelper().getHomeId()));
		params.put("deviceId", String.valueOf(deviceObj.getDeviceId()));
		params.put("cameraId", cameraId);
		params.put("groupId", String.valueOf(rcKeyGroupItem.getGroupId()));
		// Adds a random number under the key "&_", so each POST body differs from the last.
		params.put("&_", String.valueOf(Math.random()));


		String url = SmartHomeConstant.getTemplateCameraSetUrl() + "?"
				+ SignKeyHelp.createSign(null, AccountUtil.getUser().getSignKeySH());
		CustomStringRequest loginReq = new CustomStringRequest(1,
				url, params, new CustomListener<String>(this, requestQueue,
						REQUESTS_POST_CAMERA_TAG, true) {
					@Override
					public void onSuccess(String response) {
						RCTemplateCamera deviceCamera = JSON.parseObject(
								response, RCTemplateCamera.class);
						// On failure the note is shown when present, else the cause.
						if (!deviceCamera.getResult()) {
							String mess = "";
							if (deviceCamera.getNote() != null) {
								mess = deviceCamera.getNote();
							} else {
								mess = deviceCamera.getCause();
							}
							getToastor().showSingletonToast(mess);
						} else {
							String mess = "设置成功";
							if (deviceCamera.getNote() != null) {
								mess = deviceCamera.getNote();
							}
							getToastor().showSingletonToast(mess);
							// The item in the list is updated in place with the returned camera
							// and the adapter redrawn, with no new list request.
							CameraDeviceBean cameraDeviceBean = deviceCamera
									.getCameraDeviceBean();
							rcKeyGroupItem.setCameraDeviceBean(cameraDeviceBean);
							listAdapter.refresh();
						}
					}
				});
		loginReq.setTag(REQUESTS_POST_CAMERA_TAG);
		requestQueue.add(loginReq);
	}

	/**
	 * 请求远程获取相同类型的遥控模板备份列表
	 * 
	 * @param targetGroupItem
	 *            目标模板
	 */
	private void loadBackupRCTemplateList(final RCKeyGroupItem targetGroupItem) {
		String url = SmartHomeConstant.getBackupRCTemplateListUrl()
				+ "?"
				+ SignKeyHelp.createSign(null, AccountUtil.getUser()
						.getSignKeySH());
		Map<String, String> params = new HashMap<String, String>();
		params.put("username", HELPER.getUsername());
		// Only the template id of the target group is sent, so the server returns backups of that
		// same template type.
		params.put("tempId", String.valueOf(targetGroupItem.getTempId()));
		CustomStringRequest request = new CustomStringRequest(1, url,
				params, new CustomListener<String>(this, requestQueue,
						REQUESTS_LOAD_BACKUP_RCTEMPLATE_TAG, true) {
					@Override
					public void onSuccess(String response) {
						HomeRCKeyGroupBean resultbean = JSON.parseObject(
								response, HomeRCKeyGroupBean.class);
						// An unparsable reply gives null and is reported as empty data rather than
						// as a failure.
						if (resultbean == null) {
							getToastor().showSingletonLongToast("数据为空");
							return;
						}
						if (resultbean.getResult()) {
							List<RCKeyGroupItem> rcKeyGroupItems = resultbean
									.getRcKeyGroupItems();
							// An empty list gets a toast instead of opening a selection dialog
							// with nothing to choose.
							if (!rcKeyGroupItems.isEmpty()) {
								TremoteSettingActivity.this
										.showUserRCTemplateDialog(
												targetGroupItem,
												rcKeyGroupItems);
							} else {
								getToastor()
										.showSingletonLongToast("暂无找到同类型的遥控备份");
							}
						} else {
							// The error text falls back step by step: the cause, then the note,
							// then a fixed message when both are empty.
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
	 * 显示远程遥控备份列表
	 * 
	 * @param targetGroupItem
	 * @param rcKeyGroupItems
	 */
	private void showUserRCTemplateDialog(final RCKeyGroupItem targetGroupItem,
			final List<RCKeyGroupItem> rcKeyGroupItems) {
		// Each row shows only the backup's group name.
		SingleDialog<RCKeyGroupItem> dialog = new SingleDialog<RCKeyGroupItem>(
				this, "选择所要下载的模版", 0, rcKeyGroupItems,
				new SingleDialog.SingleChoiceListener<RCKeyGroupItem>() {

					@Override
					public void convertListItem(CommonViewHolder holder,
							RCKeyGroupItem item, int position) {
						holder.setText(R.id.tv_device_name, item.getGroupName());
					}

					@Override
					public void getchooesitem(int position, RCKeyGroupItem item) {
						RCKeyGroupItem sourceGroupItem = item;
						int learnedKeyCount = sourceGroupItem.getLearnedKeySize();
						// A backup with no learned keys is refused here, as the clear step already
						// did for the target group, so the download screen always gets a source
						// with keys to copy.
						if (learnedKeyCount <= 0) {
							String name = sourceGroupItem.getGroupName();
							String message = "抱歉，备份模板" + "【" + name + "】";
							message += "的已学按键数为0，无法下载,请换个备份模板";
							getToastor().showSingletonLongToast(message);

						} else {
							Intent intent = new Intent();
							intent.setClass(TremoteSettingActivity.this,
									TemplateRCDownloadActivity.class);
							// The download screen receives the device, the group to write into and
							// the backup to copy from under these three keys.
							intent.putExtra("deviceObj", deviceObj);
							intent.putExtra("targetGroupItem", targetGroupItem);
							intent.putExtra("sourceGroupItem", sourceGroupItem);
							startActivity(intent);
						}
					}

				});
		dialog.show();

	}

	@Override
	public void handleBaseRCEdit(final BaseRCEdit edit) {
		try {
			String editRC = edit.getEditRC();
			// Results with no edit type are ignored; a type other than the three checked below
			// also falls through and does nothing.
			if(StringUtils.isEmpty(editRC))return;
			if (editRC.equals(OpDeviceEnum.OP_RC_TEMPLATE_DELETE.name())) {
				// Rename and delete bring no group data back, so the list is asked for again and
				// redrawn when handleRCMsg gets the reply.
				this.refreshRequestCmd();
				return;
			}
			if (editRC.equals(OpDeviceEnum.OP_RC_TEMPLATE_RENAME.name())) {
				this.refreshRequestCmd();
				return;

			}
			if (editRC.equals(OpDeviceEnum.OP_RC_TEMPLATE_KEYS_CLEAR.name())) {
				// The clear result is passed to the handler for its toast, and then the list is
				// asked for again like the other edits.
				handler.obtainMessage(RECV_OP_RC_TEMPLATE_CLEAR, edit)
						.sendToTarget();
				this.refreshRequestCmd();
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void handleRCMsg(Object object) {
		// Replies that arrive while the activity is finishing are dropped, so nothing is drawn
		// into a closing screen.
		if (isFinishing())
			return;

		try {
			if (object instanceof BaseListRCKey) {
				BaseListRCKey baseListRCKey = (BaseListRCKey) object;
				// The helper passes every list reply to each registered listener, so only replies
				// for this activity's device are kept.
				if (deviceObj.getDeviceId() == baseListRCKey.getDeviceId()) {
					List<RCKeyGroupItem> rcKeyGroupItems = baseListRCKey
							.getRcKeyGroupItems();
					// The groups are stored in the helper's cache first because refresh reads from
					// that cache and not from this message.
					SmartHomeApp.getIntanceHelper().addRCKeyGroupItem(
							baseListRCKey.getDeviceId(), rcKeyGroupItems);
					TremoteSettingActivity.this.refresh();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adapter for the key groups; each row shows the group name and a camera line built from the
	 * group's linked camera.
	 */
	private class TremoteSettingListAdapter extends
			CommonAdapter<RCKeyGroupItem> {

		public TremoteSettingListAdapter(Context context,
				List<RCKeyGroupItem> datas, int itemLayoutId) {
			super(context, datas, itemLayoutId);
		}

		@Override
		public void convert(CommonViewHolder holder, RCKeyGroupItem item,
				int position) {
			holder.setText(R.id.tv_template_name, item.getGroupName());

			StringBuilder builder = new StringBuilder();
			builder.append("摄像头：");
			// With no linked camera the line is just the 摄像头： label; with one it reads, for
			// example, 摄像头：Door(42), and a null camera name leaves only the id in brackets.
			CameraDeviceBean cameraDeviceBean = item.getCameraDeviceBean();
			if (cameraDeviceBean != null) {
				builder.append(cameraDeviceBean.getCameraName() != null ? cameraDeviceBean.getCameraName() : "");
				builder.append("(");
				builder.append(cameraDeviceBean.getCameraId());
				builder.append(")");
			}
			holder.setText(R.id.tv_template_camera_name, builder.toString());
		}

	}

}

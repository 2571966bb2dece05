/*
 * Lists the scenes held by the shared MinaHelper and lets the user rename, edit, delete or
 * authorize each one from slide-out buttons, or add a new scene from the bottom bar. onCreate
 * builds the views and registers with MessageHelper for op-code results and scene listings, and
 * onDestroy removes both registrations. Each onResume asks SceneHelper for the scene list. A
 * listing that arrives through handleSceneCmdOrEdit is stored in HELPER, and REFRESH_SCENE is
 * posted so the adapter reloads inside handleMessage. Op codes 201 and 202 make the screen request
 * the list again.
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

import com.privovel.app.R;
import com.privovel.app.view.dialog.DialogView;
import com.privovel.wsn.smarthome.adapter.CommonAdapter;
import com.privovel.wsn.smarthome.adapter.CommonViewHolder;
import com.privovel.wsn.smarthome.app.SmartHomeApp;
import com.privovel.wsn.smarthome.dialog.ModifyItemNoteDialog;
import com.privovel.wsn.smarthome.dialog.PromptMessageDialog;
import com.privovel.wsn.smarthome.enums.UserRoleOpEnum;
import com.privovel.wsn.smarthome.helper.MinaHelper;
import com.privovel.wsn.smarthome.helper.SceneHelper;
import com.privovel.wsn.smarthome.helper.UserPowerHelper;
import com.privovel.wsn.smarthome.listener.IOpCodeMessageListener;
import com.privovel.wsn.smarthome.listener.ISceneCmdListener;
import com.privovel.wsn.smarthome.listener.MessageHelper;
import com.privovel.wsn.smarthome.obj.BaseListScene;
import com.privovel.wsn.smarthome.obj.BaseOpResult;
import com.privovel.wsn.smarthome.obj.SceneItemObj;
import com.privovel.wsn.smarthome.util.StringUtils;
import com.tjerkw.slideexpandable.library.ActionSlideExpandableListView;

import java.util.List;

public class SceneListActivity extends HomeBaseActivity implements
		IOpCodeMessageListener, ISceneCmdListener, View.OnClickListener {
	/**
	 * Shared helper that owns the scene list; the adapter is first bound to its current contents.
	 */
	MinaHelper HELPER = SmartHomeApp.getIntanceHelper();
	protected SetSceneistAdapter adapter;
	/**
	 * Handler message code for reloading the adapter; it differs from the 201 and 202 codes that
	 * handleMessage also receives.
	 */
	public static final int REFRESH_SCENE = 9161143;
	protected ActionSlideExpandableListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_scene);
		initView();
		MessageHelper.addMsgListener(this);
		MessageHelper.addSceneListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The list is requested again each time the activity returns to the foreground, including
		// after the edit, authorize and add screens it starts are closed.
		sendRefreshCMD();
	}

	@Override
	protected void onDestroy() {
		// Removes the two listeners registered in onCreate.
		MessageHelper.removeMsgListener(this);
		MessageHelper.removeSceneListener(this);
		super.onDestroy();
	}

	/**
	 * 初始化View
	 */
	public void initView() {
		((TextView) findViewById(R.id.title_set)).setText("情景模式");

		listView = (ActionSlideExpandableListView) findViewById(R.id.space_listView);
		((TextView) findViewById(R.id.switch_text)).setText("添加新模式");

		adapter = new SetSceneistAdapter(this, HELPER.getSceneList(),
				R.layout.item_list_scene);
		listView.setAdapter(adapter);
		// The OnActionClickListener only gets clicks on the four button ids passed after it, and
		// position selects the scene the buttons belong to.
		listView.setItemActionListener(
				new ActionSlideExpandableListView.OnActionClickListener() {

					@Override
					public void onClick(View listView, View buttonview,
							int position) {
						final SceneItemObj item = adapter.getItem(position);
						if (buttonview.getId() == R.id.tv_scene_rename) {
							String msg = UserPowerHelper
									.getAllowOperatorMessage(UserRoleOpEnum.RENAME_SCENE);
							// An empty message from getAllowOperatorMessage means the operation is
							// allowed; any other text is the refusal, shown as a toast. The other
							// actions apply the same check.
							if (StringUtils.isEmpty(msg)) {
								ModifyItemNoteDialog editNameDialog = new ModifyItemNoteDialog(
										SceneListActivity.this) {

									@Override
									protected void setItemRemark(
											String newNoteName) {
										// An empty name shows "cannot be empty". A name that is
										// empty after trimming shows the length toast. A name
										// equal to the current one sends nothing: current "Home"
										// and input " Home " trim to the same value. Any other
										// name is sent with the old name as the key.
										if (!StringUtils.isEmpty(newNoteName)) {
											String sceneName = newNoteName
													.trim();
											if (sceneName.length() == 0) {
												SceneListActivity.this.getToastor()
														.showSingletonLongToast(
																"名称长度要大于0");
											} else if (sceneName.equals(item.getSceneName())) {
												SceneListActivity.this.getToastor()
														.showSingletonLongToast(
																"名称一样，无需修改");
											} else {
												SceneHelper.renameScene(
														item.getSceneName(),
														sceneName);
												// The loading dialog stays up until handleMessage
												// hides it when the next message arrives, such as
												// the 201 or 202 result.
												DialogView
														.loadingShow(
																SceneListActivity.this,
																"数据提交中,请稍等...");
											}
										} else {
											SceneListActivity.this.getToastor().showSingletonLongToast(
													"名称不能为空");
										}
									}

								};

								editNameDialog.show();
								editNameDialog.setTitle("重命名");
								editNameDialog.setContentHint("输入新的名称");
								// The input is filled in with the current name, so an unchanged
								// confirm falls into the "same name" branch.
								editNameDialog.setContent(item.getSceneName());
							} else {
								getToastor().showSingletonLongToast(msg);
							}
						} else if (buttonview.getId() == R.id.tv_scene_edit) {
							String msg = UserPowerHelper
									.getAllowOperatorMessage(UserRoleOpEnum.EDIT_SCENE);
							if (StringUtils.isEmpty(msg)) {
								Intent intent = new Intent(
										SceneListActivity.this,
										SceneInfoActivity.class);
								// The whole SceneItemObj travels as an intent extra, so it must be
								// Serializable or Parcelable.
								intent.putExtra("sceneItemObj", item);
								SceneListActivity.this.startActivity(intent);
							} else {
								getToastor().showSingletonLongToast(msg);
							}
						} else if (buttonview.getId() == R.id.tv_scene_delete) {
							String msg = UserPowerHelper
									.getAllowOperatorMessage(UserRoleOpEnum.DELETE_SCENE);
							if (StringUtils.isEmpty(msg)) {
								// Cancel is on the positive button with no listener, and the
								// delete request is sent only from the negative "confirm" button.
								new PromptMessageDialog.Builder(
										SceneListActivity.this)
										.setTitle("删除")
										.setMessage("删除后数据将不可恢复，确定要删除 吗？")
										.setPositiveButton("取消", null)
										.setNegativeButton("确定",
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														SceneHelper
																.deleteScene(item
																		.getSceneName());
														DialogView
																.loadingShow(
																		SceneListActivity.this,
																		"数据提交中,请稍等...");
													}
												}).create().show();
							} else {
								getToastor().showSingletonLongToast(msg);
							}
						} else if (buttonview.getId() == R.id.tv_scene_authorize) {
							String msg = UserPowerHelper
									.getAllowOperatorMessage(UserRoleOpEnum.AUTHORIZE_SCENE);
							if (StringUtils.isEmpty(msg)) {
								Intent intent = new Intent(
										SceneListActivity.this,
										SceneAuthorizeOperateActivity.class);
								intent.putExtra("sceneItemObj", item);
								SceneListActivity.this.startActivity(intent);
							} else {
								getToastor().showSingletonLongToast(msg);
							}
						}
					}
				}, R.id.tv_scene_rename, R.id.tv_scene_edit,R.id.tv_scene_authorize,R.id.tv_scene_delete);
		findViewById(R.id.title_back).setOnClickListener(this);
		findViewById(R.id.id_lay_bottom).setOnClickListener(this);
	}

	public void sendRefreshCMD() {
		// The loading dialog appears only when no scenes are shown yet. The 10000 ms delayed hide
		// closes it even if no reply comes; any handler message closes it sooner.
		if (adapter.getDatas().size() == 0) {
			DialogView.loadingShow(SceneListActivity.this, "加载中...");
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					DialogView.loadingHide();
				}
			}, 10000);
		}
		// The list request is sent whether or not the loading dialog was shown.
		SceneHelper.listScene();
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every message hides the loading dialog first, whatever its code.
			DialogView.loadingHide();
			switch (msg.what) {
			case REFRESH_SCENE:
				refresh();
				DialogView.loadingHide();
				break;
			// Codes 201 and 202 lead to the same action: a fresh list request, whose reply comes
			// back through handleSceneCmdOrEdit.
			case 201:
				sendRefreshCMD();
				break;
			case 202:
				sendRefreshCMD();
				break;
			}
		}

	};

	private void refresh() {
		// The list is fetched from HELPER again, so the adapter shows whatever addScene left
		// there.
		adapter.setDatas(HELPER.getSceneList());
		adapter.refresh();
	}

	@Override
	public void opCodeMessageReceived(Object message) {
		// Every incoming message is cast to BaseOpResult. Only op codes 201 and 202 are forwarded,
		// and the note attached as obj is not read by handleMessage.
		BaseOpResult result = (BaseOpResult) message;
		if (201 == result.getOpCode()) {
			Message msg = new Message();
			msg.what = 201;
			msg.obj = result.getNote();
			handler.sendMessage(msg);
		} else if (202 == result.getOpCode()) {
			Message msg = new Message();
			msg.what = 202;
			msg.obj = result.getNote();
			handler.sendMessage(msg);
		}
	}

	@Override
	public void handleSceneCmdOrEdit(Object object) {
		// Other object types are ignored. The scenes are added to HELPER here, but the adapter is
		// only touched later in handleMessage through REFRESH_SCENE.
		if (object instanceof BaseListScene) {
			BaseListScene listScene = (BaseListScene) object;
			HELPER.addScene(listScene.getSceneDatas());
			handler.sendEmptyMessage(REFRESH_SCENE);
		}
	}

	private class SetSceneistAdapter extends CommonAdapter<SceneItemObj> {

		public SetSceneistAdapter(Context context, List<SceneItemObj> datas,
				int itemLayoutId) {
			super(context, datas, itemLayoutId);
		}

		@Override
		public void convert(CommonViewHolder viewHolder, SceneItemObj item,
				int position) {
			// Only the scene name is bound, as the text of the toggle button that expands the
			// row's action buttons.
			viewHolder.setText(R.id.expandable_toggle_button,
					item.getSceneName());
		}

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.title_back:
			finish();
			break;
		// Adding a scene is gated by ADD_SCENE the same way as the row actions; if allowed, the
		// registration screen opens.
		case R.id.id_lay_bottom:
			String msg = UserPowerHelper
					.getAllowOperatorMessage(UserRoleOpEnum.ADD_SCENE);
			if (StringUtils.isEmpty(msg)) {
				Intent intent = new Intent();
				intent.setClass(SceneListActivity.this,
						SceneRegisteActivity.class);
				startActivity(intent);
			} else {
				getToastor().showSingletonLongToast(msg);
			}
			break;
		}
	}
}

/*
 * Lists the user's smart homes and lets the user rename, delete, assign a camera to, or open
 * gateway management for each row. Each home operation goes out through HomeManageHelper. Its
 * reply comes back asynchronously through handleHomeManage, which forwards it as a message to the
 * handler field, and that handler updates the list or reacts to the rename, camera or delete
 * result. refreshCMD starts a list request together with a five-second timeout task on
 * clientHandler, and a list reply cancels that task. Cameras are fetched with a signed HTTP POST
 * and shown in a single-choice dialog.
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
import android.widget.Button;

import com.alibaba.fastjson.JSON;
import com.duowan.mobile.netroid.listener.CustomListener;
import com.duowan.mobile.netroid.request.request.CustomStringRequest;
import com.privovel.app.PrivovelApp;
import com.privovel.app.R;
import com.privovel.app.activity.TableMainActivity;
import com.privovel.app.activity.javascriptinterface.LocalStorageDBHelp;
import com.privovel.app.util.AccountUtil;
import com.privovel.app.util.SignKeyHelp;
import com.privovel.app.view.dialog.DialogView;
import com.privovel.wsn.smarthome.adapter.CommonAdapter;
import com.privovel.wsn.smarthome.adapter.CommonViewHolder;
import com.privovel.wsn.smarthome.app.OpDeviceEnum;
import com.privovel.wsn.smarthome.app.SmartHomeApp;
import com.privovel.wsn.smarthome.dialog.CustomSingleSelectionDialog;
import com.privovel.wsn.smarthome.dialog.ModifyItemNoteDialog;
import com.privovel.wsn.smarthome.dialog.PromptMessageDialog;
import com.privovel.wsn.smarthome.helper.HomeManageHelper;
import com.privovel.wsn.smarthome.listener.IHomeListener;
import com.privovel.wsn.smarthome.listener.MessageHelper;
import com.privovel.wsn.smarthome.net.http.SmartHomeConstant;
import com.privovel.wsn.smarthome.obj.HomeManage;
import com.privovel.wsn.smarthome.obj.HomeObj;
import com.privovel.wsn.smarthome.util.StringUtils;
import com.privovel.wsn.smarthome.view.LoadingView;
import com.velribex.bean.WsnCameraBean;
import com.velribex.bean.WsnCameraList;
import com.velribex.customView.CustomMoreDialog;
import com.tjerkw.slideexpandable.library.ActionSlideExpandableListView;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 智能家居设置
 */
@SuppressLint("HandlerLeak")
public class SmarthomeManageActivity extends HomeHttpBaseActivity implements IHomeListener, CustomMoreDialog.MoreDialogItemOnClick {
	/** 家居管理结果消息 */
	public static final int HANDLE_HOME_MANAGE = 250;

	/**
	 * Tag given both to the camera-list request and to its listener, so the request can be
	 * identified in the shared requestQueue.
	 */
	private static final String REQUESTS_LOAD_CAMERA_TAG = "requestsLoadCamera";

	/**
	 * Used here only to schedule and cancel loadTask; it holds the activity through a weak
	 * reference.
	 */
	private ClientHandler clientHandler = new ClientHandler(this);

	/**
	 * Timeout fallback that runs five seconds after refreshCMD unless a list reply cancelled it.
	 * An empty list means loading failed and shows a refresh button; otherwise the list already
	 * shown stays and only the loading view is hidden. The isFinishing check keeps it from
	 * touching the views of a closing activity.
	 */
	private Runnable loadTask = new Runnable() {
		@Override
		public void run() {
			if (!isFinishing()) {
				if (listAdapter.getDatas().isEmpty()) {
					loadingView.showRereshButton("数据加载失败", "刷新");
				} else {
					loadingView.setVisibility(View.GONE);
				}
			}
		}
	};
	private ActionSlideExpandableListView listView;
	private LoadingView loadingView;
	private HomeListAdapter listAdapter;

	/**
	 * Receives every HomeManage reply and hides the loading dialog first for any message, whatever
	 * the operation or outcome.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			DialogView.loadingHide();
			switch (msg.what) {
			case HANDLE_HOME_MANAGE:
				HomeManage homeManage = (HomeManage) msg.obj;
				if (homeManage.isResult()) {
					// A list reply replaces the adapter data, picks the empty-state text, and
					// cancels the pending timeout so that it cannot later overwrite this state.
					if (OpDeviceEnum.OP_HOME_LIST.name().equals(homeManage.getEditHomeCode())) {
						List<HomeObj> homes = homeManage.getHomes();
						listAdapter.setDatas(homes);
						listAdapter.refresh();
						if (listAdapter.getDatas().isEmpty()) {
							loadingView.showRereshButton("您还未创建智能家居哦!", "刷新");
						} else {
							loadingView.setVisibility(View.GONE);
						}
						clientHandler.removeCallbacks(loadTask);
					} else if (OpDeviceEnum.OP_HOME_RENAME.name().equals(homeManage.getEditHomeCode())) {
						refreshCMD();
					} else if (OpDeviceEnum.OP_HOME_SET_CAMERA.name().equals(homeManage.getEditHomeCode())) {
						refreshCMD();
					} else if (OpDeviceEnum.OP_HOME_DELETE.name().equals(homeManage.getEditHomeCode())) {
						getToastor().showSingletonLongToast("智能家居删除成功，应用程序正重启中,请稍等");
						PrivovelApp.getInstance().saveStringToSetting("Homes", "");
						LocalStorageDBHelp.getInstance().setItem("joinCompanyState", "refresh");
						Intent intent = new Intent(SmarthomeManageActivity.this, TableMainActivity.class);
						startActivity(intent);
						finish();
					}
				} else {
					getToastor().showSingletonLongToast(homeManage.getMessage());
				}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.smarthome_manage);
		loadingView = (LoadingView) findViewById(R.id.loadView);
		listView = (ActionSlideExpandableListView) findViewById(R.id.list);
		// Starts with no data; rows arrive only through setDatas when the list reply comes in.
		listAdapter = new HomeListAdapter(this, null, R.layout.smarthome_manage_item);
		listView.setEmptyView(findViewById(R.id.empty_list_view));
		listView.setAdapter(listAdapter);
		registerListener();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, so the list reloads when the user returns from RegisterHomeActivity
		// or GatewayManageActivity.
		refreshCMD();
	}

	/**
	 * Resets the loading view, sends a list request and restarts the five-second timeout. Removing
	 * the old callback first keeps at most one loadTask pending when refreshes repeat.
	 */
	private void refreshCMD() {
		loadingView.reSet("加载中...");
		// The refresh-button listener is installed only once, and it simply re-runs this method.
		if (loadingView.getRefreshOnclick() == null) {
			loadingView.setRefreshOnclick(new LoadingView.RefreshOnclick() {

				@Override
				public void refreshOnclickHandle(View view) {
					refreshCMD();
				}
			});
		}
		HomeManageHelper.listHomeCmd();
		clientHandler.removeCallbacks(loadTask);
		clientHandler.postDelayed(loadTask, 5 * 1000);
	}

	private void registerListener() {
		// One listener serves the four row buttons whose ids are passed after it, and it branches
		// on the clicked button's id.
		listView.setItemActionListener(new ActionSlideExpandableListView.OnActionClickListener() {
			@Override
			public void onClick(View listView, View buttonview, int position) {
				final HomeObj item = listAdapter.getItem(position);
				if (buttonview.getId() == R.id.bt_home_rename) {
					final ModifyItemNoteDialog editNameDialog = new ModifyItemNoteDialog(SmarthomeManageActivity.this) {
						@Override
						protected void setItemRemark(String remark) {
							// The name is trimmed before the check, so "  abc " becomes "abc" with
							// length 3 and is rejected, while "abcd" passes. The request carries
							// both the old and the new name.
							if (StringUtils.isEmpty(remark) || remark.trim().length() < 4) {
								SmarthomeManageActivity.this.getToastor().showSingletonLongToast("名称不能为空,并且长度要大于4");
							} else {
								HomeManageHelper.renameHomeCmd(item.getHomeId(), item.getHomeName(), remark.trim());
							}
						}
					};
					editNameDialog.show();
					editNameDialog.setTitle("重命名");
					editNameDialog.setContentHint("输入新的名称");
					editNameDialog.setContent(item.getHomeName());
				} else if (buttonview.getId() == R.id.bt_home_delete) {
					String homeName = item.getHomeName();
					// The "取消" button has no listener and only closes the dialog; the delete
					// command is sent only from the "删除" button.
					new PromptMessageDialog.Builder(SmarthomeManageActivity.this).setTitle("删除").setMessage("删除家居，该家居下的所有用户，设备及操作日志都将清除，且数据不可恢复确定要删除【" + homeName + "】吗？")
							.setPositiveButton("取消", null).setNegativeButton("删除", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									HomeManageHelper.deleteHomeCmd(item.getHomeId(), item.getHomeName());
								}
							}).create().show();
				} else if (buttonview.getId() == R.id.bt_home_camera_set) {
					loadCameraHandle(item);
				} else if(buttonview.getId() == R.id.btn_home_gateway_manage){
					Intent intent=new Intent();
					intent.setClass(SmarthomeManageActivity.this, GatewayManageActivity.class);
					intent.putExtra("HomeObj",item);
					startActivity(intent);
				}
			}
		}, R.id.bt_home_rename, R.id.bt_home_delete, R.id.bt_home_camera_set,R.id.btn_home_gateway_manage);
		Button backButton = (Button) findViewById(R.id.title_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		Button moreButton = (Button) findViewById(R.id.more_bt);
		moreButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				MoreActionOnClick(view);
			}
		});
		// Registered here and removed in onDestroy; replies arrive through handleHomeManage.
		MessageHelper.addHomeManageListener(this);
	}

	/**
	 * Fetches the cameras the user may assign to this home, then either warns that there are none
	 * or opens the selection dialog. A null parse result shows nothing.
	 */
	public void loadCameraHandle(final HomeObj item) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("username", SmartHomeApp.getIntanceHelper().getUsername());
		// The camera list is requested for the clicked item's homeId.
		params.put("homeId", String.valueOf(item.getHomeId()));
		// The signature from SignKeyHelp is appended as the query string, while username and
		// homeId travel in the POST body.
		String url = SmartHomeConstant.getHomeBaseHttp() + "/wsncamera/getUserAuthorizeCameraList.json?" + SignKeyHelp.createSign(null, AccountUtil.getUser().getSignKeySH());
		// 1 = POST
		CustomStringRequest request = new CustomStringRequest(1, url, params, new CustomListener<String>(this, requestQueue, REQUESTS_LOAD_CAMERA_TAG, true) {

			@Override
			public void onSuccess(String response) {
				WsnCameraList wsnCameraList = JSON.parseObject(response, WsnCameraList.class);
				if (wsnCameraList != null && wsnCameraList.isSuccess()) {
					if (wsnCameraList.getCameras().isEmpty()) {
						getToastor().showSingletonLongToast("抱歉，您还未添加摄像头,请先添加再来操作");
					} else {
						handleCameraResult(item, wsnCameraList.getCameras());
					}
				} else if (wsnCameraList != null) {
					getToastor().showSingletonLongToast(wsnCameraList.getError());
				}
			}
		});
		request.setTag(REQUESTS_LOAD_CAMERA_TAG);
		requestQueue.add(request);
	}

	/**
	 * Each row of the dialog shows a camera's name and id. Choosing one sends the homeId, the
	 * home's current camera id and the chosen id, and the OP_HOME_SET_CAMERA reply then triggers a
	 * reload.
	 */
	public void handleCameraResult(final HomeObj homeItem, List<WsnCameraBean> WsnCameraBeans) {
		String homeName = homeItem.getHomeName();
		CustomSingleSelectionDialog<WsnCameraBean> dialog = new CustomSingleSelectionDialog<WsnCameraBean>(this, WsnCameraBeans, "选择摄像头【" + homeName + "】", R.layout.item_home_select_camera,
				new CustomSingleSelectionDialog.SelectItemOnclick<WsnCameraBean>() {

					@Override
					public void onItemOnclick(int positon, WsnCameraBean item) {
						HomeManageHelper.homeSetCameraCmd(homeItem.getHomeId(), homeItem.getCameraId(), item.getCameraId());
					}

					@Override
					public void convertListItem(CommonViewHolder viewHolder, WsnCameraBean item, int position) {
						viewHolder.setText(R.id.text_content_one, item.getCameraName());
						viewHolder.setText(R.id.text_content_two, item.getCameraId());
					}

				});
		dialog.show();
	}

	@Override
	protected void onDestroy() {
		// Unregistered before super.onDestroy so that replies stop reaching this activity once it
		// is gone.
		MessageHelper.removeHomeManageListenerr(this);
		super.onDestroy();
	}

	/**
	 * The menu dialog is built on the first click and reused after that.
	 */
	public void MoreActionOnClick(View view) {
		if (moreDialog == null) {
			moreDialog = new CustomMoreDialog(this, view, CustomMoreDialog.MODE_DEFAULT, new String[] { "刷新界面", "添加家居" }, this, true);
		}
		moreDialog.show();
	}

	/**
	 * Indexes follow the item array given in MoreActionOnClick: 0 reloads the list and 1 opens
	 * home registration. The menu is cancelled after either action, and other indexes do nothing.
	 */
	@Override
	public void onClick(CustomMoreDialog dialog, View view, int index, String itemStr) {
		switch (index) {
		case 0:
			refreshCMD();
			moreDialog.cancel();
			break;
		case 1:
			Intent intent = new Intent();
			intent.setClass(this, RegisterHomeActivity.class);
			// RegisterHomeActivity receives the current username under the key mUsername.
			intent.putExtra("mUsername", SmartHomeApp.getIntanceHelper().getUsername());
			startActivity(intent);
			moreDialog.cancel();
			break;
		}
	}

	private CustomMoreDialog moreDialog;

	private class HomeListAdapter extends CommonAdapter<HomeObj> {

		public HomeListAdapter(Context context, List<HomeObj> datas, int itemLayoutId) {
			super(context, datas, itemLayoutId);
		}

		@Override
		public void convert(CommonViewHolder viewHolder, HomeObj item, int position) {
			viewHolder.setText(R.id.home_name, item.getHomeName());
			StringBuilder builder = new StringBuilder();
			builder.append("摄像头：");
			if (!StringUtils.isEmpty(item.getCameraId())) {
				builder.append(item.getCameraname() != null ? item.getCameraname() : "");
				builder.append("(");
				builder.append(item.getCameraId());
				builder.append(")");
			}
			viewHolder.setText(R.id.camera_device_name, builder.toString());
		}

	}

	@Override
	public void handleHomeManage(HomeManage homeManage) {
		Message msg = new Message();
		msg.what = HANDLE_HOME_MANAGE;
		msg.obj = homeManage;
		handler.sendMessage(msg);
	}

	class ClientHandler extends Handler {
		WeakReference<SmarthomeManageActivity> activity;

		public ClientHandler(SmarthomeManageActivity activity) {
			this.activity = new WeakReference<SmarthomeManageActivity>(activity);

		}

		@Override
		public void handleMessage(Message msg) {
			if (activity.get() != null) {
				@SuppressWarnings("unused")
				int what = msg.what;
			}
		}
	}

}

/*
 * Shows the current home's scenes in a grid and runs a scene when it is tapped, or opens scene
 * entry when the trailing cell is tapped and the role check passes. A tap sends a scene command
 * through the shared MinaHelper and shows a progress dialog, which closes on the reply or after
 * ten seconds, whichever comes first. Replies arrive through handleSceneCmdOrEdit while the view
 * is registered with MessageHelper, and are passed as Messages to handler, which records the
 * current scene, redraws the list and closes the dialog. lastTime, clickview and sceneRunDialog
 * are shared by the tap path, the reply path and the timeout.
 */
package com.privovel.wsn.smarthome.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.privovel.app.R;
import com.privovel.wsn.smarthome.adapter.SceneAdapter;
import com.privovel.wsn.smarthome.app.SmartHomeApp;
import com.privovel.wsn.smarthome.dialog.SceneRunDialog;
import com.privovel.wsn.smarthome.enums.UserRoleOpEnum;
import com.privovel.wsn.smarthome.helper.MinaHelper;
import com.privovel.wsn.smarthome.helper.UserPowerHelper;
import com.privovel.wsn.smarthome.listener.ISceneCmdListener;
import com.privovel.wsn.smarthome.listener.MessageHelper;
import com.privovel.wsn.smarthome.obj.BaseAppLogin;
import com.privovel.wsn.smarthome.obj.BaseListScene;
import com.privovel.wsn.smarthome.obj.BaseSceneCommand;
import com.privovel.wsn.smarthome.obj.SceneItemObj;
import com.privovel.wsn.smarthome.ui.SceneRegisteActivity;
import com.privovel.wsn.smarthome.util.MobileUtil;
import com.privovel.wsn.smarthome.util.StringUtils;
import com.zxfe.smarthome.common.Toastor;

public class SceneFragment extends Fragment implements ISceneCmdListener{
	private GridView modeGridView;
	private SceneAdapter adapter;
	private String itemsString;
	protected SceneRunDialog sceneRunDialog;
	private View clickview;
	MinaHelper HELPER = SmartHomeApp.getIntanceHelper();
	/**
	 * Start time in milliseconds of the last scene run; a tap within 1000 ms of it is refused.
	 */
	private long lastTime = 0;
	private Toastor toastor;
	public static final int SCENE_OPERATE_CHANGE = 3000;
	public static final int REFRESH_SCENE = 3002;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_mode, container, false);
		modeGridView = (GridView) view.findViewById(R.id.switch_gridView);
		TextView emptyView = (TextView) view.findViewById(R.id.empty_view);
		modeGridView.setEmptyView(emptyView);
		adapter = new SceneAdapter(SceneFragment.this.getActivity());
		modeGridView.setAdapter(adapter);
		modeGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Positions 0 to size-1 are scenes, and a position equal to the list size is the
				// cell after the last scene, used to add one; with 4 scenes, position 4 takes this
				// branch.
				if(position == HELPER.getSceneList().size()) {
					// 录入
					String allowOperatorMessage = UserPowerHelper.getAllowOperatorMessage(UserRoleOpEnum.ADD_SCENE);
					// An empty message means the current role may add scenes; otherwise the
					// message itself is shown as the refusal.
					if(StringUtils.isEmpty(allowOperatorMessage)) {
						Intent intent = new Intent();
						intent.setClass(getActivity(), SceneRegisteActivity.class);
						startActivity(intent);
					}else {
						getToastor().showSingletonLongToast(allowOperatorMessage);
					}
					
				}else {
					// Kept so the timeout and processReset can clear this cell's selected state
					// later.
					clickview = view;
					view.setSelected(true);
					SceneItemObj mSceneObj = adapter.getItem(position);
					// A null item means the list no longer matches the grid, so the grid is only
					// redrawn.
					if(mSceneObj==null){
						adapter.notifyDataSetChanged();
						return;
					}

					itemsString = mSceneObj.getSceneName();
					long currentTime = System.currentTimeMillis();
					// lastTime is set only when a run starts, so a run at 5000 ms blocks a tap at
					// 5800 ms (800 < 1000) but allows one at 6000 ms.
					if (currentTime - lastTime < 1000) {
						clickview.setSelected(false);
						getToastor().showSingletonLongToast("短时间内操作过快，慢点吧！");
					} else {
						modeswitch(mSceneObj);
					}
				}
			}
		});
		// Paired with removeSceneListener in onDestroyView, so replies stop reaching this fragment
		// once its view is gone.
		MessageHelper.addSceneListener(this);
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if(adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	private void modeswitch(SceneItemObj mSceneObj) {
		lastTime = System.currentTimeMillis();

		// Cancels any pending timeout and closes an earlier dialog first, so an old ten second
		// timer cannot close this run's dialog early.
		processReset();
		StringBuilder strBuilder = new StringBuilder();
		strBuilder.append("【");
		strBuilder.append(itemsString);
		strBuilder.append("】");
		strBuilder.append("执行中，请稍等...");
		if (sceneRunDialog == null) {
			sceneRunDialog = new SceneRunDialog(getActivity());
		}
		if (!sceneRunDialog.isShowing()) {
			sceneRunDialog.show();
			sceneRunDialog.setText(strBuilder.toString());
		}
		// If no reply closes the dialog within 10000 ms, closeTask closes it and clears the cell's
		// selection.
		closeHandler.postDelayed(closeTask, 10000L);

		controlScene(mSceneObj);
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SCENE_OPERATE_CHANGE:
				BaseSceneCommand cmd = (BaseSceneCommand) msg.obj;
				if(cmd!=null) {
					// Only a reply that is both on and successful records the scene as current for
					// this home; a failed reply with an empty message leaves the dialog open until
					// the timeout.
					if(cmd.isOn() && cmd.isResult()) {
						HELPER.addCurrentSceneName(HELPER.getHomeId(), cmd.getSceneName());
						processReset();
						adapter.notifyDataSetChanged();
					}else {
						String message = cmd.getMessage();
						if(!StringUtils.isEmpty(message)) {
							
							processReset();
							getToastor().showSingletonLongToast(message);
						}
					}
				}
				break;
			case REFRESH_SCENE:
				// Falls through into default, which only breaks.
				adapter.notifyDataSetChanged();
			default:
				break;
			}
		}

	};

	/**
	 * Used only for the timeout, so processReset can cancel it without touching the messages
	 * queued on handler.
	 */
	private Handler closeHandler = new Handler();
	// Closes the running dialog if no result arrived in time
	private Runnable closeTask = new Runnable() {

		@Override
		public void run() {
			if (sceneRunDialog != null && sceneRunDialog.isShowing()) {
				// The dialog is shown only from modeswitch, which runs after clickview is set, so
				// clickview is non-null here.
				clickview.setSelected(false);
				sceneRunDialog.dismiss();
			}
		}
	};
	
	private void processReset() {
		closeHandler.removeCallbacks(closeTask);
		if (sceneRunDialog != null && sceneRunDialog.isShowing()) {
			clickview.setSelected(false);
			sceneRunDialog.dismiss();
		}
	}
	
	/**
	 * Merges the scene data from a login reply into the helper's list and redraws it; adapter is
	 * created in onCreateView, so call this only after that.
	 */
	public void refresh(BaseAppLogin login) {
		HELPER.addScene(login.getSceneDatas());
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public void onDestroyView() {
		try {
			MessageHelper.removeSceneListener(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroyView();
	}


	/**
	 * Fills a "sceneSet" command with the tapped scene plus the home id, username, creator and
	 * device info, then sends it; the answer comes back through handleSceneCmdOrEdit.
	 */
	public void controlScene(SceneItemObj sceneObj) {
		BaseSceneCommand cmd = new BaseSceneCommand();
		cmd.setSceneCmd("sceneSet");
		cmd.setSceneName(sceneObj.getSceneName());
		cmd.setSceneId(sceneObj.getSceneId());
		cmd.setHomeId(SmartHomeApp.getIntanceHelper().getHomeId());
		cmd.setUsername(SmartHomeApp.getIntanceHelper().getUsername());
		cmd.setHomeCreator(SmartHomeApp.getIntanceHelper().getCreator());
		cmd.setSysDevice(MobileUtil.getSysDeviceInfo(getActivity()));
		HELPER.sendHomeCmd(cmd);
	}

	public void refreshView() {
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public void handleSceneCmdOrEdit(Object object) {
		if(object instanceof BaseSceneCommand) {
			BaseSceneCommand cmd = (BaseSceneCommand) object;
			Message msg = new Message();
			msg.what = SceneFragment.SCENE_OPERATE_CHANGE;
			msg.obj = cmd;
			handler.sendMessage(msg);
		}else if(object instanceof BaseListScene) {
			BaseListScene listScene = (BaseListScene) object;
			HELPER.addScene(listScene.getSceneDatas());
			handler.sendEmptyMessage(SceneFragment.REFRESH_SCENE);
		}
		
	}
	
	/**
	 * Created on first use with the current activity.
	 */
	public Toastor getToastor() {
		if(toastor == null) {
			toastor = new Toastor(getActivity());
		}
		return toastor;
	}
}

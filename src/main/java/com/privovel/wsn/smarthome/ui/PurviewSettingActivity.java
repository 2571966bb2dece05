/*
 * Shows and edits the operation permissions of one role level, passed in as the "role" intent
 * extra. onCreate checks the role, pre-fills the check boxes from the cached UserPurviewBean when
 * its role matches, asks the server for the permission list, shows a loading dialog and registers
 * as a listener. Each reply reaches handleHomeAdminPurview and is posted to the handler: list
 * replies refresh the boxes and the cached privileges, other successful replies trigger a fresh
 * list request, and failures show a toast. Saving turns the checked boxes into a comma-separated
 * operation id string and submits it for the role.
 */
package com.privovel.wsn.smarthome.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.privovel.app.R;
import com.privovel.app.view.dialog.DialogView;
import com.privovel.wsn.smarthome.app.OpDeviceEnum;
import com.privovel.wsn.smarthome.app.SmartHomeApp;
import com.privovel.wsn.smarthome.bean.ModifyUserPrivilege;
import com.privovel.wsn.smarthome.bean.WsnUserPrivilege;
import com.privovel.wsn.smarthome.enums.RoleLevelEnum;
import com.privovel.wsn.smarthome.enums.UserRoleOpEnum;
import com.privovel.wsn.smarthome.helper.HomeAdminPurviewHelper;
import com.privovel.wsn.smarthome.helper.MinaHelper;
import com.privovel.wsn.smarthome.helper.UserPowerHelper;
import com.privovel.wsn.smarthome.listener.IHomeAdminPurviewListener;
import com.privovel.wsn.smarthome.listener.MessageHelper;
import com.privovel.wsn.smarthome.obj.BaseHomeAdminPurview;
import com.privovel.wsn.smarthome.obj.UserPurviewBean;

import java.io.Serializable;
import java.util.List;

public class PurviewSettingActivity extends HomeBaseActivity implements View.OnClickListener, IHomeAdminPurviewListener {
	/**
	 * One box per UserRoleOpEnum operation; the same field-to-operation pairing is repeated in
	 * findViews, initCheckBoxs and saveAdminPurview, so adding or removing an operation means
	 * changing all three.
	 */
	private CheckBox userRemark, addUser, userAuthorize, cameraSwitchAuthorize, userDeadline, userDeviceOpTimes, resetDevice, changeUserOrgUnit, 
	deleteUser, addDevice, renameDevice, enableDevice, curtainDirection, deviceAuthorize, deviceTemplateOp, bluePinOp, doorAlarmSet, doorAutoCloseSet,
	deleteDevice, deviceLinkage, addSpace, renameSpace, editSpace, deleteSpace, addScene, renameScene, editScene,authorizeScene,deletescene;

	/**
	 * Shared helper from the application object; here it only supplies the cached UserPurviewBean
	 * whose admin privilege string is read on start and updated by list replies.
	 */
	MinaHelper HELPER = SmartHomeApp.getIntanceHelper();

	/**
	 * The only message code the handler reacts to; every listener callback is wrapped in a message
	 * with this code.
	 */
	public static final int HOME_ADMIN_PURVIEW_OP_RECV = 915155 ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_admin_purview_setting);

		TextView titleView = ((TextView) findViewById(R.id.title_set));
		titleView.setText("权限设置");

		findViews();

		findViewById(R.id.title_back).setOnClickListener(this);
		Button savePurview = (Button) findViewById(R.id.bt_save_admin_purview);
		savePurview.setOnClickListener(this);

		// The extra is cast straight to RoleLevelEnum, so any other Serializable type under "role"
		// throws ClassCastException here.
		Serializable serializableExtra = getIntent().getSerializableExtra("role");
		if (serializableExtra != null) {
			roleLevelEnum = (RoleLevelEnum) serializableExtra;
		}

		// The screen closes when no role was given or UserPowerHelper says the role needs no
		// verification; the else branch keeps the rest of setup from running, because finish()
		// does not leave onCreate.
		if (roleLevelEnum == null || !UserPowerHelper.isNeedRoleVerify(roleLevelEnum.getRoleLevel())) {
			finish();
		}else {
			titleView.setText(roleLevelEnum.getRoleDescription()+"权限设置");
			savePurview.setText(roleLevelEnum.getRoleDescription()+"权限提交");
			
			// Cached values give the boxes an initial state before the server reply arrives; a
			// cached bean for a different role is ignored.
			UserPurviewBean userPurviewBean = HELPER.getUserPurviewBean();
			if (userPurviewBean != null && userPurviewBean.getRoleId() == roleLevelEnum.getRoleLevel()) {
				initCheckBoxs(userPurviewBean.getAdminPrivilege());
			}
			// The list request, loading dialog and listener registration only happen for a valid
			// role; the dialog is hidden by the handler when a reply comes back.
			HomeAdminPurviewHelper.listAdminPurview();
			DialogView.loadingShow(this, "加载中...");
			MessageHelper.addHomeAdminPurviewListener(this);
		}
	}

	/**
	 * Set once in onCreate and read by the list handler and by save to pick the role whose
	 * permissions are shown and submitted.
	 */
	RoleLevelEnum roleLevelEnum;

	/**
	 * Walks every privilege entry in a list reply: the entry for the displayed role sets the
	 * boxes, and the entry for the cached bean's role replaces its admin privilege string. For
	 * example, showing role level 2 while the cached bean holds role 3, the role 2 entry drives
	 * the boxes and the role 3 entry refreshes the cache. Nothing happens without a reply or a
	 * role, or when the list is empty.
	 */
	private void handlePurviewListResult(BaseHomeAdminPurview adminPurview) {
		if (adminPurview != null && roleLevelEnum != null) {
			List<WsnUserPrivilege> wsnUserPrivileges = adminPurview.getWsnUserPrivileges();
			if (!wsnUserPrivileges.isEmpty()) {

				UserPurviewBean userPurviewBean = HELPER.getUserPurviewBean();
				int roleLevel = roleLevelEnum.getRoleLevel();
				for (WsnUserPrivilege item : wsnUserPrivileges) {
					if (item.getRoleId() == roleLevel) {
						initCheckBoxs(item.getOperations());
					}

					if (userPurviewBean != null && userPurviewBean.getRoleId() == item.getRoleId()) {
						userPurviewBean.setAdminPrivilege(item.getOperations());
					}
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Unregistered before super.onDestroy so callbacks stop reaching a closing activity; this
		// also runs when onCreate finished early without registering.
		MessageHelper.removeHomeAdminPurviewListener(this);
		super.onDestroy();
	}

	private void findViews() {
		addUser = (CheckBox) findViewById(R.id.cb_add_user);
		userAuthorize = (CheckBox) findViewById(R.id.cb_user_authorize);
		cameraSwitchAuthorize = (CheckBox) findViewById(R.id.cb_camera_switch_authorize);
		userDeadline = (CheckBox) findViewById(R.id.cb_user_deadline);
		userDeviceOpTimes = (CheckBox) findViewById(R.id.cb_user_device_op_times);
		userRemark = (CheckBox) findViewById(R.id.cb_user_remark);
		changeUserOrgUnit = (CheckBox) findViewById(R.id.cb_change_user_org_unit);
		deleteUser = (CheckBox) findViewById(R.id.cb_delete_user);
		addDevice = (CheckBox) findViewById(R.id.cb_add_device);
		renameDevice = (CheckBox) findViewById(R.id.cb_rename_device);
		enableDevice = (CheckBox) findViewById(R.id.cb_enable_device);
		curtainDirection = (CheckBox) findViewById(R.id.cb_curtain_direction_set);
		resetDevice = (CheckBox) findViewById(R.id.cb_reset_device);
		deviceAuthorize = (CheckBox) findViewById(R.id.cb_device_authorize);
		deviceTemplateOp = (CheckBox) findViewById(R.id.cb_device_template_op);
		bluePinOp = (CheckBox) findViewById(R.id.cb_blue_pin_op);
		doorAlarmSet = (CheckBox) findViewById(R.id.cb_door_alarm_set);
		doorAutoCloseSet = (CheckBox) findViewById(R.id.cb_door_auto_close_set);
		deleteDevice = (CheckBox) findViewById(R.id.cb_delete_device);
		deviceLinkage = (CheckBox) findViewById(R.id.cb_device_linkage);
		addSpace = (CheckBox) findViewById(R.id.cb_add_space);
		renameSpace = (CheckBox) findViewById(R.id.cb_rename_space);
		editSpace = (CheckBox) findViewById(R.id.cb_edit_space);
		deleteSpace = (CheckBox) findViewById(R.id.cb_delete_space);
		addScene = (CheckBox) findViewById(R.id.cb_add_scene);
		renameScene = (CheckBox) findViewById(R.id.cb_rename_scene);
		editScene = (CheckBox) findViewById(R.id.cb_edit_scene);
		authorizeScene = (CheckBox) findViewById(R.id.cb_authorize_scene);
		deletescene = (CheckBox) findViewById(R.id.cb_delete_scene);
	}

	/**
	 * Each box is checked only when UserPowerHelper.hasPower finds its operation in the privilege
	 * string; every box is set, so boxes from an earlier call never keep a stale state.
	 */
	private void initCheckBoxs(String operatePrivilege) {
		addUser.setChecked(UserPowerHelper.hasPower(operatePrivilege, UserRoleOpEnum.ADD_USER));
		userAuthorize.setChecked(UserPowerHelper.hasPower(operatePrivilege, UserRoleOpEnum.USER_AUTHORIZE));
		cameraSwitchAuthorize.setChecked(UserPowerHelper.hasPower(operatePrivilege, UserRoleOpEnum.CAMERA_SWITCH_AUTHORIZE));
		userDeadline.setChecked(UserPowerHelper.hasPower(operatePrivilege, UserRoleOpEnum.USER_DEADLINE));
		userDeviceOpTimes.setChecked(UserPowerHelper.hasPower(operatePrivilege, UserRoleOpEnum.USER_DEVICE_OP_TIMES));
		userRemark.setChecked(UserPowerHelper.hasPower(operatePrivilege, UserRoleOpEnum.USER_REMARK));
		changeUserOrgUnit.setChecked(UserPowerHelper.hasPower(operatePrivilege, UserRoleOpEnum.CHANGE_USER_ORG_UNIT));
		deleteUser.setChecked(UserPowerHelper.hasPower(operatePrivilege, UserRoleOpEnum.DELETE_USER));
		addDevice.setChecked(UserPowerHelper.hasPower(operatePrivilege, UserRoleOpEnum.ADD_DEVICE));
		renameDevice.setChecked(UserPowerHelper.hasPower(operatePrivilege, UserRoleOpEnum.RENAME_DEVICE));
		enableDevice.setChecked(UserPowerHelper.hasPower(operatePrivilege, UserRoleOpEnum.ENABLE_DEVICE));
		curtainDirection.setChecked(UserPowerHelper.hasPower(operatePrivilege, UserRoleOpEnum.CURTAIN_DIRECTION_SET));
		resetDevice.setChecked(UserPowerHelper.hasPower(operatePrivilege, UserRoleOpEnum.RESET_DEVICE));
		deviceAuthorize.setChecked(UserPowerHelper.hasPower(operatePrivilege, UserRoleOpEnum.DEVICE_AUTHORIZE));
		deviceTemplateOp.setChecked(UserPowerHelper.hasPower(operatePrivilege, UserRoleOpEnum.DEVICE_TEMPLATE_OP));
		bluePinOp.setChecked(UserPowerHelper.hasPower(operatePrivilege, UserRoleOpEnum.BLUE_PIN_OP));
		doorAlarmSet.setChecked(UserPowerHelper.hasPower(operatePrivilege, UserRoleOpEnum.DOOR_ALARM_SET));
		doorAutoCloseSet.setChecked(UserPowerHelper.hasPower(operatePrivilege, UserRoleOpEnum.DOOR_AUTO_CLOSE_SET));
		deleteDevice.setChecked(UserPowerHelper.hasPower(operatePrivilege, UserRoleOpEnum.DELETE_DEVICE));
		deviceLinkage.setChecked(UserPowerHelper.hasPower(operatePrivilege, UserRoleOpEnum.DEVICE_LINKAGE));
		addSpace.setChecked(UserPowerHelper.hasPower(operatePrivilege, UserRoleOpEnum.ADD_SPACE));
		renameSpace.setChecked(UserPowerHelper.hasPower(operatePrivilege, UserRoleOpEnum.RENAME_SPACE));
		editSpace.setChecked(UserPowerHelper.hasPower(operatePrivilege, UserRoleOpEnum.EDIT_SPACE));
		deleteSpace.setChecked(UserPowerHelper.hasPower(operatePrivilege, UserRoleOpEnum.DELETE_SPACE));
		addScene.setChecked(UserPowerHelper.hasPower(operatePrivilege, UserRoleOpEnum.ADD_SCENE));
		renameScene.setChecked(UserPowerHelper.hasPower(operatePrivilege, UserRoleOpEnum.RENAME_SCENE));
		editScene.setChecked(UserPowerHelper.hasPower(operatePrivilege, UserRoleOpEnum.EDIT_SCENE));
		authorizeScene.setChecked(UserPowerHelper.hasPower(operatePrivilege, UserRoleOpEnum.AUTHORIZE_SCENE));
		deletescene.setChecked(UserPowerHelper.hasPower(operatePrivilege, UserRoleOpEnum.DELETE_SCENE));
	}

	@Override
	public void onClick(View v) {
		// The back arrow closes the screen without saving; the save button submits the current box
		// states.
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;

		case R.id.bt_save_admin_purview:
			saveAdminPurview();
			break;
		}
	}

	/**
	 * Builds the operation string in a fixed order, appending each checked operation's id followed
	 * by a comma; the delete-scene id, appended last, gets no comma. With only add user and delete
	 * user checked the builder holds "A,B," and the trim yields "A,B"; with only delete scene
	 * checked it is just that id.
	 */
	private void saveAdminPurview() {
		StringBuilder builder = new StringBuilder();

		if (addUser.isChecked()) {
			builder.append(UserRoleOpEnum.ADD_USER.getOpId()).append(",");
		}
		if (userAuthorize.isChecked()) {
			builder.append(UserRoleOpEnum.USER_AUTHORIZE.getOpId()).append(",");
		}
		if (cameraSwitchAuthorize.isChecked()) {
			builder.append(UserRoleOpEnum.CAMERA_SWITCH_AUTHORIZE.getOpId()).append(",");
		}
		if (userDeadline.isChecked()) {
			builder.append(UserRoleOpEnum.USER_DEADLINE.getOpId()).append(",");
		}
		if (userDeviceOpTimes.isChecked()) {
			builder.append(UserRoleOpEnum.USER_DEVICE_OP_TIMES.getOpId()).append(",");
		}
		if (userRemark.isChecked()) {
			builder.append(UserRoleOpEnum.USER_REMARK.getOpId()).append(",");
		}
		if (changeUserOrgUnit.isChecked()) {
			builder.append(UserRoleOpEnum.CHANGE_USER_ORG_UNIT.getOpId()).append(",");
		}
		if (deleteUser.isChecked()) {
			builder.append(UserRoleOpEnum.DELETE_USER.getOpId()).append(",");
		}
		if (addDevice.isChecked()) {
			builder.append(UserRoleOpEnum.ADD_DEVICE.getOpId()).append(",");
		}
		if (renameDevice.isChecked()) {
			builder.append(UserRoleOpEnum.RENAME_DEVICE.getOpId()).append(",");
		}
		if (enableDevice.isChecked()) {
			builder.append(UserRoleOpEnum.ENABLE_DEVICE.getOpId()).append(",");
		}
		if (curtainDirection.isChecked()) {
			builder.append(UserRoleOpEnum.CURTAIN_DIRECTION_SET.getOpId()).append(",");
		}
		if (resetDevice.isChecked()) {
			builder.append(UserRoleOpEnum.RESET_DEVICE.getOpId()).append(",");
		}
		if (deviceAuthorize.isChecked()) {
			builder.append(UserRoleOpEnum.DEVICE_AUTHORIZE.getOpId()).append(",");
		}
		if (deviceTemplateOp.isChecked()) {
			builder.append(UserRoleOpEnum.DEVICE_TEMPLATE_OP.getOpId()).append(",");
		}
		if (bluePinOp.isChecked()) {
			builder.append(UserRoleOpEnum.BLUE_PIN_OP.getOpId()).append(",");
		}
		if (doorAlarmSet.isChecked()) {
			builder.append(UserRoleOpEnum.DOOR_ALARM_SET.getOpId()).append(",");
		}
		if (doorAutoCloseSet.isChecked()) {
			builder.append(UserRoleOpEnum.DOOR_AUTO_CLOSE_SET.getOpId()).append(",");
		}
		if (deleteDevice.isChecked()) {
			builder.append(UserRoleOpEnum.DELETE_DEVICE.getOpId()).append(",");
		}
		if (deviceLinkage.isChecked()) {
			builder.append(UserRoleOpEnum.DEVICE_LINKAGE.getOpId()).append(",");
		}
		if (addSpace.isChecked()) {
			builder.append(UserRoleOpEnum.ADD_SPACE.getOpId()).append(",");
		}
		if (renameSpace.isChecked()) {
			builder.append(UserRoleOpEnum.RENAME_SPACE.getOpId()).append(",");
		}
		if (editSpace.isChecked()) {
			builder.append(UserRoleOpEnum.EDIT_SPACE.getOpId()).append(",");
		}
		if (deleteSpace.isChecked()) {
			builder.append(UserRoleOpEnum.DELETE_SPACE.getOpId()).append(",");
		}
		if (addScene.isChecked()) {
			builder.append(UserRoleOpEnum.ADD_SCENE.getOpId()).append(",");
		}
		if (renameScene.isChecked()) {
			builder.append(UserRoleOpEnum.RENAME_SCENE.getOpId()).append(",");
		}
		if (editScene.isChecked()) {
			builder.append(UserRoleOpEnum.EDIT_SCENE.getOpId()).append(",");
		}
		if (authorizeScene.isChecked()) {
			builder.append(UserRoleOpEnum.AUTHORIZE_SCENE.getOpId()).append(",");
		}
		if (deletescene.isChecked()) {
			builder.append(UserRoleOpEnum.DELETE_SCENE.getOpId());
		}

		// When no box is checked the result is an empty string, which is still submitted for the
		// role.
		String result = builder.toString();
		// Drops the trailing comma left whenever the last checked box is not delete scene.
		if (result.endsWith(",")) {
			result = result.substring(0, result.length() - 1);
		}

		// The request carries the role level and the operation string; the server's reply comes
		// back through the listener and, if successful, triggers a re-list that redraws the boxes.
		ModifyUserPrivilege modifyUserPrivilege = new ModifyUserPrivilege();
		modifyUserPrivilege.setRoleId(roleLevelEnum.getRoleLevel());
		modifyUserPrivilege.setOperations(result);
		HomeAdminPurviewHelper.setAdminPurview(modifyUserPrivilege);

		DialogView.loadingShow(this, "数据提交中...");
	}

	/**
	 * Created with no Looper while the activity is being constructed, so handleMessage runs on
	 * that thread's looper and may touch views.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			// The loading dialog is hidden on every message, before the reply is inspected, so a
			// failed or unrecognised reply still clears it.
			DialogView.loadingHide();
			switch (msg.what) {
			case HOME_ADMIN_PURVIEW_OP_RECV:
				BaseHomeAdminPurview adminPurview = (BaseHomeAdminPurview) msg.obj;
				if (adminPurview != null) {
					boolean result = adminPurview.isResult();
					if (result) {

						// A list reply is applied directly; any other successful operation, such
						// as a save, is followed by a new list request whose reply then comes back
						// through this same branch.
						if (OpDeviceEnum.OP_ADMIN_PURVIEW_LIST.name().equals(adminPurview.getHomeAdminPurviewCode())) {
							handlePurviewListResult(adminPurview);
						}else {
							// 重新获取用户权限列表
							HomeAdminPurviewHelper.listAdminPurview();
						}
					}else {
						// On failure the server message is shown as a long toast and the boxes
						// keep their current state.
						getToastor().showSingletonLongToast(adminPurview.getMessage());
					}
				}

				break;
			default:
				break;
			}
		}
	};

	@Override
	public void handleHomeAdminPurview(BaseHomeAdminPurview baseHomeAdminPurview) {
		Message msg = new Message();
		msg.what = HOME_ADMIN_PURVIEW_OP_RECV ;
		msg.obj = baseHomeAdminPurview;
		handler.sendMessage(msg);
	}
}

/*
 * Builds the settings menu, where each button opens a management screen, and shows or hides the
 * management entries according to the user's rights. onPrivilegeCheck decides visibility: without
 * a role-verified admin privilege, an owner (a username equal to the home creator) sees all five
 * managed entries and others see none; with one, each entry follows its own power from
 * UserPowerHelper. The check runs on resume, when the page becomes visible with a view, and
 * through MessageHelper, where the fragment is registered as a privilege listener while its view
 * exists. onClick refuses every button except the camera one until a home exists, then starts the
 * matching activity or the log type dialog.
 */
package com.privovel.wsn.smarthome.fragment;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.Toast;

import com.privovel.app.R;
import com.privovel.wsn.smarthome.adapter.CommonViewHolder;
import com.privovel.wsn.smarthome.app.SmartHomeApp;
import com.privovel.wsn.smarthome.bean.SmartHomeUserBean;
import com.privovel.wsn.smarthome.dialog.CustomSingleSelectionDialog;
import com.privovel.wsn.smarthome.helper.MinaHelper;
import com.privovel.wsn.smarthome.helper.UserPowerHelper;
import com.privovel.wsn.smarthome.listener.MessageHelper;
import com.privovel.wsn.smarthome.obj.UserPurviewBean;
import com.privovel.wsn.smarthome.ui.AccountManageActivity;
import com.privovel.wsn.smarthome.ui.AddHardwareDevice;
import com.privovel.wsn.smarthome.ui.BatteryInfoActivity;
import com.privovel.wsn.smarthome.ui.BlueDeviceListActivity;
import com.privovel.wsn.smarthome.ui.DeviceFaultDetectionActivity;
import com.privovel.wsn.smarthome.ui.DeviceListActivity;
import com.privovel.wsn.smarthome.ui.HomeContactsActivity;
import com.privovel.wsn.smarthome.ui.JobsPurviewManageActivity;
import com.privovel.wsn.smarthome.ui.LogInfoActivity;
import com.privovel.wsn.smarthome.ui.LogInfoMainActivity;
import com.privovel.wsn.smarthome.ui.PersonalSpaceDeviceManageActivity;
import com.privovel.wsn.smarthome.ui.SceneListActivity;
import com.privovel.wsn.smarthome.ui.SecuritySettingActivity;
import com.privovel.wsn.smarthome.ui.SmarthomeManageActivity;
import com.privovel.wsn.smarthome.ui.SpaceListActivity;
import com.privovel.wsn.smarthome.ui.UsercenterActivity;
import com.privovel.wsn.smarthome.util.StringUtils;
import com.velribex.activity.GridCameraActivity;

import java.util.Arrays;

/**
 * 设置界面
 */
public class SettingsFragment extends Fragment implements IPrivilegeCheck, View.OnClickListener{
    
    private Button setAccount;
    private View rootView;
    private Button setSpace;
    private Button setScene;
    private Button setCenter;
    private Button setDevice;
    private Button setAdminPurview;
    
    private Button setLog;
    private Button setBattery;
    private Button setFault;
    private Button setSecurity;
    private Button sethomeContacts;
    private Button setBlueDevice;
    private Button smarthomeManage;
    private Button camerahomeManage;
    /**
     * Dividers paired with the managed buttons; onPrivilegeCheck shows or hides each one together
     * with its button.
     */
    private View accountLine;
    private View spaceLine;
    private View sceneLine;
    private View deviceLine;
    private View adminPurviewLine;
    /**
     * Helper captured when the fragment is created; onPrivilegeCheck reads the user purview from
     * it, while the other reads go through SmartHomeApp.getIntanceHelper() at call time.
     */
    MinaHelper HELPER = SmartHomeApp.getIntanceHelper();
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_set, container, false);
        // setOverScrollMode exists from API level 9, so the call is guarded for older devices.
        if(Build.VERSION.SDK_INT >= 9) {
        	ScrollView scrollView = (ScrollView) rootView.findViewById(R.id.setting_scroll_view);
        	scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
        setAccount = (Button) rootView.findViewById(R.id.set_account);
        smarthomeManage = (Button) rootView.findViewById(R.id.smarthome_manage);
        camerahomeManage = (Button) rootView.findViewById(R.id.camera_home);
        setSpace = (Button) rootView.findViewById(R.id.set_space);
        setScene = (Button) rootView.findViewById(R.id.set_scene);
        setDevice = (Button) rootView.findViewById(R.id.set_device);
        setLog = (Button) rootView.findViewById(R.id.set_log);
        setBattery = (Button) rootView.findViewById(R.id.set_battery);
        setFault = (Button) rootView.findViewById(R.id.set_fault);
        setSecurity = (Button) rootView.findViewById(R.id.set_security);
        setCenter = (Button) rootView.findViewById(R.id.set_center);
        sethomeContacts = (Button) rootView.findViewById(R.id.set_home_contacts);
        setAdminPurview = (Button) rootView.findViewById(R.id.set_admin_purview);
        setBlueDevice = (Button) rootView.findViewById(R.id.set_blue_device);
        
        accountLine = rootView.findViewById(R.id.set_account_line);
        spaceLine = rootView.findViewById(R.id.set_space_line);
        sceneLine = rootView.findViewById(R.id.set_scene_line);
        deviceLine = rootView.findViewById(R.id.set_device_line);
        adminPurviewLine = rootView.findViewById(R.id.set_admin_purview_line);
        
        // Every button sends its clicks to onClick, which dispatches on the view id.
        setAccount.setOnClickListener(this);
        smarthomeManage.setOnClickListener(this);
        camerahomeManage.setOnClickListener(this);
        setSpace.setOnClickListener(this);
        setScene.setOnClickListener(this);
        setDevice.setOnClickListener(this);
        setLog.setOnClickListener(this);
        setBattery.setOnClickListener(this);
        setFault.setOnClickListener(this);
        setSecurity.setOnClickListener(this);
        setCenter.setOnClickListener(this);
        sethomeContacts.setOnClickListener(this);
        setAdminPurview.setOnClickListener(this);
        setBlueDevice.setOnClickListener(this);
        
        // The sort entry is looked up as a plain View, not a Button, and uses the same click
        // handler.
        View sortView = rootView.findViewById(R.id.personal_space_device_sort_bt);
        sortView.setOnClickListener(this);
        
        // Paired with removePrivilegeListener in onDestroyView, so privilege updates stop once the
        // view is gone.
        MessageHelper.addPrivilegeListener(this);
        return rootView;
    }
    
    @Override
	public void onResume() {
		super.onResume();
		// Each time the page returns, visibility is recomputed from the helper's current user,
		// creator and purview.
		onPrivilegeCheck();
	}
    
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
    	super.setUserVisibleHint(isVisibleToUser);
    	// This hint can arrive before onCreateView, so the check waits until a view exists.
    	if(getView()!=null) {
    		onPrivilegeCheck();
    	}
    }
    
    @Override
    public void onDestroyView() {
    	MessageHelper.removePrivilegeListener(this);
    	super.onDestroyView();
	}

	@Override
	public void onClick(View v) {
        int homeId = SmartHomeApp.getIntanceHelper().getHomeId();
        // A home id of zero or less means no home exists yet; only the camera entry works without
        // one, and any other tap shows a refusal toast and returns.
        if(v.getId() != R.id.camera_home && homeId <= 0) {
        	Toast.makeText(getActivity(), "您还未创建家居哦，无权限操作", Toast.LENGTH_LONG).show();
        	return;
        }
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.set_add:
                intent.setClass(getActivity(), AddHardwareDevice.class);
                startActivity(intent);
                break;
            case R.id.set_account:
                intent.setClass(getActivity(), AccountManageActivity.class);
                startActivity(intent);
                break;
            case R.id.smarthome_manage:
            	intent.setClass(getActivity(), SmarthomeManageActivity.class);
            	intent.putExtra("mUsername", SmartHomeApp.getIntanceHelper().getUsername());
            	startActivity(intent);
                break;
            // The camera screen gets a new intent carrying only the username as "userNumber"; with
            // an empty username the tap does nothing.
            case R.id.camera_home:
            	String username = SmartHomeApp.getIntanceHelper().getUsername();
            	if(!StringUtils.isEmpty(username)) {
            		intent = new Intent(getActivity(), GridCameraActivity.class);
    				intent.putExtra("userNumber", username);
    				startActivity(intent);
            	}
                break;
            case R.id.set_space:
                intent.setClass(getActivity(), SpaceListActivity.class);
                startActivity(intent);
                break;
            case R.id.set_scene:
            	intent.setClass(getActivity(), SceneListActivity.class);
            	startActivity(intent);
            	break;
            case R.id.set_device:
            	intent.setClass(getActivity(), DeviceListActivity.class);
            	startActivity(intent);
                break;
            case R.id.set_log:
            	selectLogType();
                break;
            case R.id.set_battery:
            	intent.setClass(getActivity(), BatteryInfoActivity.class);
            	startActivity(intent);
            	break;
            case R.id.set_fault:
            	intent.setClass(getActivity(), DeviceFaultDetectionActivity.class);
            	startActivity(intent);
                break;
            case R.id.set_security:
            	intent.setClass(getActivity(), SecuritySettingActivity.class);
            	startActivity(intent);
            	break;
            case R.id.set_center:
				intent.setClass(getActivity(), UsercenterActivity.class);
				// The user center receives a bean that holds only the current username.
				SmartHomeUserBean smartHomeUserBean = new SmartHomeUserBean();
				smartHomeUserBean.setUsername(SmartHomeApp.getIntanceHelper().getUsername());
				intent.putExtra("userInfoBean", smartHomeUserBean);
				startActivity(intent);
				break;
            case R.id.set_home_contacts:
            	intent.setClass(getActivity(), HomeContactsActivity.class);
            	startActivity(intent);
            	break;
            case R.id.set_admin_purview: // 家人权限设置
            	intent.setClass(getActivity(), JobsPurviewManageActivity.class);
            	startActivity(intent);
            	break;
            	
            case R.id.set_blue_device:
            	intent.setClass(getActivity(), BlueDeviceListActivity.class);
            	startActivity(intent);
            	break;
            	
            case R.id.personal_space_device_sort_bt: {
            	intent.setClass(getActivity(), PersonalSpaceDeviceManageActivity.class);
            	startActivity(intent);
            	break;
            }
            	
            default:
                break;
        }
    }
    
    /**
     * 日志记录
     */
    public void selectLogType(){
    	String[] datas = {"报警日志记录 ","操作日志记录", "全局日志记录"};
    	CustomSingleSelectionDialog<String> dialog = new CustomSingleSelectionDialog<>(getActivity(), Arrays.asList(datas), "选择日志类型", R.layout.item_uuid_list, new CustomSingleSelectionDialog.SelectItemOnclick<String>() {
			
			@Override
			public void onItemOnclick(int positon, String name) {
				// Positions follow the order of datas: 0 opens the log list with code LOG_ALARM, 1
				// opens it with LOG_OP, and 2 opens the combined log screen with no code.
				switch (positon) {
				case 0:
					Intent alarm = new Intent();
		    		alarm.setClass(SettingsFragment.this.getActivity(), LogInfoActivity.class);
		    		alarm.putExtra("mLogCode", "LOG_ALARM");
		    		SettingsFragment.this.startActivity(alarm);
					break;
				case 1:
					Intent operation = new Intent();
		    		operation.setClass(SettingsFragment.this.getActivity(), LogInfoActivity.class);
		    		operation.putExtra("mLogCode", "LOG_OP");
		    		SettingsFragment.this.startActivity(operation);
					break;
				case 2:
					Intent all = new Intent();
					all.setClass(SettingsFragment.this.getActivity(), LogInfoMainActivity.class);
					SettingsFragment.this.startActivity(all);
					break;
				default:
					break;
				}
			}
			
			@Override
			public void convertListItem(CommonViewHolder viewHolder, String item, int position) {
				// Each row shows its label in uuid_text of the item_uuid_list layout.
				viewHolder.setText(R.id.uuid_text, item);
			}
		});
    	dialog.show();
    }

	@Override
	public void onPrivilegeCheck() {
		// Owner means a non-empty username equal to a non-empty creator; if either one is empty,
		// the user is not treated as the owner.
		boolean isOwner = false;
		String username = SmartHomeApp.getIntanceHelper().getUsername();
		String creator = SmartHomeApp.getIntanceHelper().getCreator();
		if(!StringUtils.isEmpty(username) && !StringUtils.isEmpty(creator)) {
			isOwner = creator.equals(username);
		}
		// rootView is null before onCreateView, so no view is touched before then.
		if(rootView != null) {
			// Role verification applies only when a purview bean exists, its role id needs
			// verification, and its admin privilege string is non-empty; if any of these fails,
			// the owner rule below is used.
			boolean isNeedRoleVerify = false;
			UserPurviewBean userPurviewBean = HELPER.getUserPurviewBean();
			if(userPurviewBean != null) {
				if(UserPowerHelper.isNeedRoleVerify(userPurviewBean.getRoleId())) {
					if(!StringUtils.isEmpty(userPurviewBean.getAdminPrivilege())) {
						isNeedRoleVerify = true;
					}
				}
			}
			if(!isNeedRoleVerify) {
				// Owner rule: owners see the purview, account, space, scene and device entries
				// with their dividers, and anyone else sees none of them; the remaining buttons
				// are never hidden here.
				setAdminPurview.setVisibility(isOwner?View.VISIBLE : View.GONE);
				adminPurviewLine.setVisibility(isOwner? View.VISIBLE : View.GONE);
				
				setAccount.setVisibility(isOwner? View.VISIBLE : View.GONE);
				accountLine.setVisibility(isOwner? View.VISIBLE : View.GONE);
				
				setSpace.setVisibility(isOwner? View.VISIBLE : View.GONE);
				spaceLine.setVisibility(isOwner? View.VISIBLE : View.GONE);
				
				setScene.setVisibility(isOwner? View.VISIBLE : View.GONE);
				sceneLine.setVisibility(isOwner? View.VISIBLE : View.GONE);
				
				setDevice.setVisibility(isOwner? View.VISIBLE : View.GONE);
				deviceLine.setVisibility(isOwner ? View.VISIBLE : View.GONE);
			}else {
				// Under role verification the family purview entry is always hidden, even for the
				// owner.
				setAdminPurview.setVisibility(View.GONE);
				adminPurviewLine.setVisibility(View.GONE);
				
				// adminPrivilege is non-empty here, because that was required to enter this
				// branch; each power is checked on its own, so any mix of the four entries can
				// show.
				String adminPrivilege = userPurviewBean.getAdminPrivilege();
				boolean hasAccountPower = UserPowerHelper.hasAccountPower(adminPrivilege);
				setAccount.setVisibility(hasAccountPower? View.VISIBLE : View.GONE);
				accountLine.setVisibility(hasAccountPower? View.VISIBLE : View.GONE);
				
				boolean hasScenePower = UserPowerHelper.hasScenePower(adminPrivilege);
				setScene.setVisibility(hasScenePower? View.VISIBLE : View.GONE);
				sceneLine.setVisibility(hasScenePower? View.VISIBLE : View.GONE);
				
				boolean hasSpacePower = UserPowerHelper.hasSpacePower(adminPrivilege);
				setSpace.setVisibility(hasSpacePower? View.VISIBLE : View.GONE);
				spaceLine.setVisibility(hasSpacePower? View.VISIBLE : View.GONE);
				
				boolean hasDevicePower = UserPowerHelper.hasDevicePower(adminPrivilege);
				setDevice.setVisibility(hasDevicePower? View.VISIBLE : View.GONE);
				deviceLine.setVisibility(hasDevicePower? View.VISIBLE : View.GONE);
			}
		}
	}
}

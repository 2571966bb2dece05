/*
 * Chooses and hosts one child page at a time (smart-home, password lock, password login,
 * unregistered, camera grid or car) and picks the first one from stored join-state flags and saved
 * account info. init() turns on initialisation and makes the first choice. setUserVisibleHint
 * makes that choice again whenever the fragment becomes visible while currentstage is unknown.
 * showDetails records the requested stage, builds the matching child and commits a replace only
 * while TableMainActivity is the top activity. The floating menu's buttons and the child pages
 * call showDetails to move between stages. When the activity is gone, the account does not match,
 * another activity is on top, or the task lookup throws, currentstage goes back to unknown so a
 * later visibility change retries.
 */
package com.privovel.app.fragment;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.galvanix.cim.client.android.CIMPushManager;
import com.privovel.app.PrivovelApp;
import com.privovel.app.R;
import com.privovel.app.activity.TableMainActivity;
import com.privovel.app.activity.javascriptinterface.LocalStorageDBHelp;
import com.privovel.app.interfaces.ItableFragment;
import com.privovel.app.util.AccountUtil;
import com.privovel.smartcar.fragment.CarMainFragment;
import com.privovel.wsn.smarthome.bean.UserAccountInfoBean;
import com.privovel.wsn.smarthome.fragment.GridCameraFragment;
import com.privovel.wsn.smarthome.util.StringUtils;
import com.privovel.wsn.smarthome.view.floatingactionbutton.FloatingActionButton;
import com.privovel.wsn.smarthome.view.floatingactionbutton.FloatingActionsMenu;

import java.util.Iterator;
import java.util.List;

public class SmartHomeManageFragment extends Fragment implements View.OnClickListener, ItableFragment {


    /**
     * Stage codes passed to showDetails and held in currentstage; 0 means no page is settled,
     * which setUserVisibleHint treats as a cue to choose again.
     */
    public static final int SMARTHOME_Unknown_TYPE = 0;
    public static final int SMARTHOME_LOGIN_PASSWORD_TYPE = 1;
    public static final int SMARTHOME_LOGIN_PASSWORD_LOCK_TYPE = 2;
    public static final int SMARTHOME_SKIP_LOGIN_TYPE = 3;
    public static final int SMARTHOME_UN_CREATE_OR_AUTHORIZE_TYPE = 4;
    public static final int SMARTHOME_CAMERA_TYPE = 5;
    public static final int SMARTHOME_CAR_TYPE = 6;
    private View rootView;
    private FloatingActionsMenu mainActions;
    private FloatingActionButton smartHomeButtom;
    private FloatingActionButton cameraButtom;
    private FloatingActionButton carButtom;
    private View homeTranslucentView;
    /**
     * Last child fragment built by showDetails; lets a camera request refresh an existing grid
     * instead of replacing it.
     */
    private Fragment lastFragment;
    SwipeRefreshLayout mPullToRefreshLayout;
    /**
     * Stays false until init() runs, so setUserVisibleHint never picks a page before init.
     */
    boolean doInt = false;
    private int currentstage = SMARTHOME_Unknown_TYPE;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.smarthome_manage_fragment, container, false);
        mainActions = (FloatingActionsMenu) rootView.findViewById(R.id.home_actions);
        smartHomeButtom = (FloatingActionButton) rootView.findViewById(R.id.action_smart_home);
        cameraButtom = (FloatingActionButton) rootView.findViewById(R.id.action_camera_home);
        carButtom=(FloatingActionButton)rootView.findViewById(R.id.action_car_home);
        homeTranslucentView = rootView.findViewById(R.id.home_translucent_view);

        smartHomeButtom.setOnClickListener(this);
        cameraButtom.setOnClickListener(this);
        carButtom.setOnClickListener(this);
        homeTranslucentView.setOnClickListener(this);
        // The translucent overlay covers the screen only while the menu is expanded, and tapping
        // it toggles the menu (see onClick).
        mainActions.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
            @Override
            public void onMenuExpanded() {
                homeTranslucentView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onMenuCollapsed() {
                homeTranslucentView.setVisibility(View.GONE);
            }
        });
        mainActions.setVisibility(View.GONE);
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Re-chooses only after init has run, once the view exists, and only if no stage is
        // currently settled.
        if (isVisibleToUser && doInt) {
            if (rootView != null && currentstage == SMARTHOME_Unknown_TYPE) {
                initSmarthomePage();
            }
        }
    }

    public void init() {
        // Runs the first page choice once per fragment instance and only after onCreateView has
        // set rootView.
        if (!doInt && rootView != null) {
            doInt = true;
            initSmarthomePage();
        }
    }

    /*
    选择首个页面：摄像头、密码锁或跳过登录
     */
    private void initSmarthomePage() {
            String smarthome = LocalStorageDBHelp.getInstance().getItem("JOIN_SMARTHOME_STATE");
            String camera = LocalStorageDBHelp.getInstance().getItem("JOIN_camera_STATE");
            // The camera page is chosen only when the smart-home flag is exactly "false" and the
            // camera flag exactly "true"; a missing flag or any other value falls through to the
            // password check.
            if (!StringUtils.isEmpty(smarthome) && !StringUtils.isEmpty(camera) && smarthome.equals("false") && camera.equals("true")) {
                showDetails(SMARTHOME_CAMERA_TYPE);
            } else {
			    // No usable four-character password leads to the smart-home page without login;
			    // otherwise the lock page is shown.
			    String passwordNumLock = getPasswordNumLock();
			    if (StringUtils.isEmpty(passwordNumLock)) {
				    showDetails(SMARTHOME_SKIP_LOGIN_TYPE);//跳过登录
			    } else {
				    showDetails(SMARTHOME_LOGIN_PASSWORD_LOCK_TYPE);//跳转到密码锁

			    }
            }

    }

	/**
	 * Returns the saved smart-home password only when the stored account JSON parses, its username
	 * equals the current user's number, and the password is exactly four characters long (for
	 * example, a stored "12345" gives null); in every other case it returns null.
	 */
	public String getPasswordNumLock() {
		String username = AccountUtil.getUser().getNumber();
		String samrtHomeUserAccountInfo = PrivovelApp.getInstance().getStringFromSetting("samrtHomeUserAccountInfo");
		String password = null;
		if (!StringUtils.isEmpty(samrtHomeUserAccountInfo)) {
			UserAccountInfoBean userAccountInfoBean = JSON.parseObject(samrtHomeUserAccountInfo, UserAccountInfoBean.class);
			if (userAccountInfoBean != null && username.equals(userAccountInfoBean.getUsername())) {
				String smartHomePassword = userAccountInfoBean.getSmartHomePassword();
				if (!StringUtils.isEmpty(smartHomePassword) && smartHomePassword.length() == 4) {
					password = smartHomePassword;
				}
			}
		}
		return password;
	}
	public void showDetails(int stage) {
        // Set before the checks because the switch below reads currentstage, and each failing exit
        // overwrites it with unknown.
        currentstage = stage;
        Fragment visibleFragment = getVisibleFragment();
        FragmentActivity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            currentstage = SMARTHOME_Unknown_TYPE;
            return;
        }
        // If the smart-home page is already visible, a request for it does nothing; any other
        // stage first shuts down the push manager with the application context.
        if (visibleFragment != null && visibleFragment instanceof SmartHomeFragment) {
            if (SMARTHOME_SKIP_LOGIN_TYPE == stage) {
                return;
            } else {
                CIMPushManager.destory(activity.getApplicationContext());
            }
        }

        // Starts from the child currently in tremote_details, so a stage with no case below, such
        // as 0, commits that fragment unchanged.
        Fragment details = getChildFragmentManager().findFragmentById(
                R.id.tremote_details);
        switch (currentstage) {
            case SMARTHOME_SKIP_LOGIN_TYPE:
                details = new SmartHomeFragment();
                break;
            case SMARTHOME_UN_CREATE_OR_AUTHORIZE_TYPE:
                details = new SmartHomeUnregisteredFragment();
                break;
            case SMARTHOME_LOGIN_PASSWORD_LOCK_TYPE:
	            // Reads the stored account again and passes the full saved password to the lock
	            // page; unlike getPasswordNumLock, this branch does not check the length. If the
	            // user does not match, the stage is reset and nothing is committed.
	            String username = AccountUtil.getUser().getNumber();
	            String samrtHomeUserAccountInfo = PrivovelApp.getInstance().getStringFromSetting("samrtHomeUserAccountInfo");
	            UserAccountInfoBean userAccountInfoBean = JSON.parseObject(samrtHomeUserAccountInfo, UserAccountInfoBean.class);
	            if (userAccountInfoBean != null && username.equals(userAccountInfoBean.getUsername())) {
		            details = new SmartHomePasswordLockFragment();
		            Bundle bundle = new Bundle();
		            bundle.putString("account", AccountUtil.getUser().getNumber());
		            bundle.putString("smartPassword", userAccountInfoBean.getSmartHomePassword());
		            details.setArguments(bundle);
	            } else {
		            currentstage = SMARTHOME_Unknown_TYPE;
		            return;
	            }
				break;
            case SMARTHOME_CAMERA_TYPE:
                // A camera grid that is still attached is only reloaded and the overlay hidden,
                // with no new transaction.
                if (lastFragment instanceof GridCameraFragment && lastFragment.isAdded()) {
                    GridCameraFragment gridCameraFragment = (GridCameraFragment) lastFragment;
                    gridCameraFragment.refreshLoadcamera(false);
                    homeTranslucentView.setVisibility(View.GONE);
                    return;
                }
                details = new GridCameraFragment();
                break;
            case SMARTHOME_LOGIN_PASSWORD_TYPE:
                details = new SmartHomeLoginFragment();
                break;
            case SMARTHOME_CAR_TYPE:
                details= new CarMainFragment();
                break;

        }
        // Recorded before the top-activity check, so it holds the new fragment even when the
        // transaction below is skipped.
        lastFragment = details;

        try {
            ActivityManager manager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);

            // Takes the single top task; the child is swapped only when TableMainActivity is in
            // front, and commitAllowingStateLoss keeps the commit from throwing if the host state
            // was already saved.
            List<ActivityManager.RunningTaskInfo> runningTasks = manager.getRunningTasks(1);
            ActivityManager.RunningTaskInfo cinfo = runningTasks.get(0);
            ComponentName component = cinfo.topActivity;
            if (TableMainActivity.class.getName().equals(component.getClassName())) {
                FragmentTransaction ft = getChildFragmentManager().beginTransaction();
                ft.replace(R.id.smart_home_details, details);
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                ft.commitAllowingStateLoss();
            } else {
                currentstage = SMARTHOME_Unknown_TYPE;
            }
        } catch (SecurityException e) {
            currentstage = SMARTHOME_Unknown_TYPE;
            e.printStackTrace();
        }

    }



    /**
     * Returns the first non-null child that reports isVisible, in the child manager's list order,
     * or null when there are none.
     */
    public Fragment getVisibleFragment() {
        FragmentManager fragmentManager = getChildFragmentManager();
        List<Fragment> fragments = fragmentManager.getFragments();
        if (fragments != null) {
            Iterator<Fragment> iterator = fragments.iterator();
            while (iterator.hasNext()) {
                Fragment fragment = iterator.next();
                if (fragment != null && fragment.isVisible())
                    return fragment;
            }
        }
        return null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.home_translucent_view:
                // Every branch toggles the menu first, so the menu and overlay change state before
                // any page switch.
                mainActions.toggle();
                break;
            case R.id.action_smart_home:
                mainActions.toggle();
                showDetails(SMARTHOME_SKIP_LOGIN_TYPE);
                break;
            case R.id.action_camera_home:
                mainActions.toggle();
                showDetails(SMARTHOME_CAMERA_TYPE);
                break;

            case R.id.action_car_home:
                mainActions.toggle();
                showDetails(SMARTHOME_CAR_TYPE);
                break;

        }

    }

    @Override
    public void closeRefreshBar() {
        // Stops the refresh spinner only when the layout exists and is currently refreshing.
        if (mPullToRefreshLayout != null && mPullToRefreshLayout.isRefreshing()) {
            mPullToRefreshLayout.setRefreshing(false);
        }
    }

}

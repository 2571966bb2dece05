/*
 * Shows a gesture lock for a smart-home account whose expected key and account come in the
 * "account" and "smartPassword" arguments. A successful gesture starts a "GESTURE" login through
 * LoginHandler on a Netroid request queue that is created in onCreateView and stopped in
 * onDestroy. The handler's callbacks store the chosen home and move the parent
 * SmartHomeManageFragment to the smart-home, camera or unregistered page. A failed gesture shows a
 * toast and resets the view. Cancelling, or tapping the password-login link, sends the parent to
 * the password login page.
 */
package com.privovel.app.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.duowan.mobile.netroid.RequestQueue;
import com.privovel.app.PrivovelApp;
import com.privovel.app.R;
import com.privovel.wsn.smarthome.app.SmartHomeApp;
import com.privovel.wsn.smarthome.bean.UserAccountInfoBean;
import com.privovel.wsn.smarthome.handler.LoginHandler;
import com.privovel.wsn.smarthome.obj.HomeObj;
import com.privovel.wsn.smarthome.view.PasswordLockView;
import com.velribex.http.Netroid;
import com.zxfe.smarthome.common.Toastor;

public class SmartHomePasswordLockFragment extends Fragment {
	private View rootView;
	private PasswordLockView passwordLockView;
	private MyPasswordListener passwordListener;
	protected RequestQueue requestQueue;
	private String account;
	private String smartPassword;
	private Toastor toastor;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Without a container no view is built, so initResourcesView and the request queue are
		// skipped.
		if (container == null) {
			return null;
		}
		rootView = inflater.inflate(R.layout.password_lock_login_fragment, container, false);
		requestQueue = Netroid.newDefaultRequestQueue(getActivity().getApplicationContext());
		initResourcesView();
		return rootView;
	}

	@Override
	public void onDestroy() {
		if (requestQueue != null) {
			requestQueue.stop();
		}
		super.onDestroy();
	}

	public void initResourcesView() {
		passwordLockView = (PasswordLockView) rootView.findViewById(R.id.password_lock_view);
		passwordListener = new MyPasswordListener();
		passwordLockView.setPasswordListener(passwordListener);
		passwordLockView.setAutoCalibration(true);
		// Without arguments the lock key becomes an empty string and account stays null.
		if (getArguments() != null) {
			account = getArguments().getString("account");
			smartPassword = getArguments().getString("smartPassword");
		} else {
			smartPassword = "";
		}
		passwordLockView.setPasswordKey(smartPassword);
		rootView.findViewById(R.id.tv_password_login).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Page changes happen only through the parent's showDetails; under any other
				// parent the tap does nothing.
				Fragment parentFragment = getParentFragment();
				if (parentFragment != null && parentFragment instanceof SmartHomeManageFragment) {
					((SmartHomeManageFragment) parentFragment).showDetails(SmartHomeManageFragment.SMARTHOME_LOGIN_PASSWORD_TYPE);
				}
			}
		});


	}

	class MyPasswordListener implements PasswordLockView.PasswordListener {

		@Override
		public void onPatternDetected(String passKey) {
		}

		@Override
		public void onGestureFinish(boolean success,String passkey) {
			// A matching gesture logs in with the account and no password; a mismatch keeps the
			// user on the lock and resets its prompt.
			if (success) {
				switchAcct(account, null, "GESTURE");
			} else {
				getToastor().showSingletonLongToast("密码验证失败，请重新输入");
				passwordLockView.restored("请输入密码");
			}
		}

		@Override
		public void onCancel() {
			Fragment parentFragment = getParentFragment();
			if (parentFragment != null && parentFragment instanceof SmartHomeManageFragment) {
				((SmartHomeManageFragment) parentFragment).showDetails(SmartHomeManageFragment.SMARTHOME_LOGIN_PASSWORD_TYPE);
			}
		}

	}

	public void switchAcct(final String acct, final String password, final String loginType) {
		// The anonymous handler reacts to the login outcome. doAcctLogin copies the home id,
		// creator and name into SmartHomeApp, saves the home id and name as JSON under "lastHome",
		// and then asks the parent for the smart-home page.
		LoginHandler handler = new LoginHandler(getActivity(), requestQueue, false) {
			@Override
			public void doAcctLogin(String username, String creator, String homeName, String localPassword, int homeId) {
				SmartHomeApp.getIntanceHelper().setHomeId(homeId);
				SmartHomeApp.getIntanceHelper().setCreator(creator);
				SmartHomeApp.getIntanceHelper().setHomeName(homeName);
				String samrtHomeUserAccountInfo = PrivovelApp.getInstance().getStringFromSetting("samrtHomeUserAccountInfo");
				UserAccountInfoBean userAccountInfoBean = null;
				userAccountInfoBean = JSON.parseObject(samrtHomeUserAccountInfo, UserAccountInfoBean.class);
				if (userAccountInfoBean == null) {
					userAccountInfoBean = new UserAccountInfoBean();
				}
				userAccountInfoBean.setUsername(username);
				userAccountInfoBean.setSmartHomePassword(localPassword);
				HomeObj homeObj = new HomeObj();
				homeObj.setHomeId(homeId);
				homeObj.setHomeName(homeName);
				PrivovelApp.getInstance().saveStringToSetting("lastHome", JSON.toJSONString(homeObj));

				Fragment parentFragment = getParentFragment();
				if (parentFragment != null && parentFragment instanceof SmartHomeManageFragment) {
					((SmartHomeManageFragment) parentFragment).showDetails(SmartHomeManageFragment.SMARTHOME_SKIP_LOGIN_TYPE);
				}

			}

			@Override
			public void doUnbindSmarthome(String userName, boolean isNext) {
				Fragment parentFragment = getParentFragment();
				if (parentFragment != null && parentFragment instanceof SmartHomeManageFragment) {
					SmartHomeManageFragment parentFragmentTemp = (SmartHomeManageFragment) parentFragment;
					// isNext true sends the parent to the camera grid; false sends it to the
					// unregistered page.
					if (isNext) {
						parentFragmentTemp.showDetails(SmartHomeManageFragment.SMARTHOME_CAMERA_TYPE);
					} else {
						parentFragmentTemp.showDetails(SmartHomeManageFragment.SMARTHOME_UN_CREATE_OR_AUTHORIZE_TYPE);
					}
				}
			}
		};
		// Any exception from doLoadData is only printed, so the lock view stays as it was and no
		// page change occurs.
		try {
			handler.doLoadData(acct, password, loginType);
		} catch (Exception e) {
			e.printStackTrace();
		}


	}

	public Toastor getToastor() {
		// The toast helper is built lazily on first use and reused afterwards.
		if (toastor == null) {
			toastor = new Toastor(getActivity());
		}
		return toastor;
	}
}

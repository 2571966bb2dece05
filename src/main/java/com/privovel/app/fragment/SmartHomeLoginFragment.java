/*
 * Smart home login screen that sits inside SmartHomeManageFragment and reports outcomes by calling
 * its showDetails with a panel code. The account field always shows the current app user's number.
 * On login, the typed password and remember choice are merged into the JSON stored under
 * "samrtHomeUserAccountInfo" before LoginHandler runs. The same stored JSON prefills the password
 * and provides the 4-digit number-lock password. A Netroid request queue is created with the view
 * and stopped in onDestroy.
 */
package com.privovel.app.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.duowan.mobile.netroid.RequestQueue;
import com.privovel.app.PrivovelApp;
import com.privovel.app.R;
import com.privovel.app.util.AccountUtil;
import com.privovel.wsn.smarthome.app.SmartHomeApp;
import com.privovel.wsn.smarthome.bean.UserAccountInfoBean;
import com.privovel.wsn.smarthome.handler.LoginHandler;
import com.privovel.wsn.smarthome.obj.HomeObj;
import com.privovel.wsn.smarthome.util.StringUtils;
import com.privovel.wsn.smarthome.view.ClearEditText;
import com.velribex.http.Netroid;
import com.zxfe.smarthome.common.Toastor;

public class SmartHomeLoginFragment extends Fragment {

	private View rootView;
	
	private TextView accountView;
	private ClearEditText extPwdEditView;
	private CheckBox mRembPaswBox;
	
	protected RequestQueue requestQueue;
	
	private Toastor toastor;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// With no container, the fragment creates neither a view nor a request queue, which is why
		// onDestroy null-checks the queue.
		if (container == null) {
			return null;
		}

		rootView = inflater.inflate(R.layout.smarthome_login_fragment,
				container, false);

		initResourcesView();

		requestQueue = Netroid.newDefaultRequestQueue(getActivity().getApplicationContext());
		return rootView;
	}
	
	@Override
	public void onDestroy() {
		if (requestQueue!=null){
			requestQueue.stop();
		}
		super.onDestroy();
	}

	public void initResourcesView(){
		accountView = (TextView)rootView.findViewById(R.id.tv_account);
		extPwdEditView = (ClearEditText)rootView.findViewById(R.id.etxtPwd);
		mRembPaswBox = (CheckBox)rootView.findViewById(R.id.account_login_rembPasw);
		
		accountView.setText(AccountUtil.getUser().getNumber());
		
		/*** 智能家居,登录 ****/
		rootView.findViewById(R.id.btnLogin).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						//隐藏键盘
						hideSoftKeyboard();
						
						String username=accountView.getText().toString();
						String pwd=extPwdEditView.getText().toString();
						// Login is refused when the account is empty or the guest account; an
						// empty password only shakes the field.
						if(StringUtils.isEmpty(username) ||username.equals(AccountUtil.GUEST)){
							getToastor().showSingletonLongToast("当前账号异常，请重新登录");
						}else if (StringUtils.isEmpty(pwd)) {
							extPwdEditView.setShakeAnimation();
						} else {
							SmartHomeApp.getIntanceHelper().setUsername(
									AccountUtil.getUser().getNumber());
							String samrtHomeUserAccountInfo = PrivovelApp
									.getInstance().getStringFromSetting(
											"samrtHomeUserAccountInfo");
							// The saved bean is loaded and updated rather than replaced, so other
							// stored fields such as the smart home lock password are kept.
							UserAccountInfoBean userAccountInfoBean = JSON
									.parseObject(samrtHomeUserAccountInfo,
											UserAccountInfoBean.class);
							if (userAccountInfoBean == null) {
								userAccountInfoBean = new UserAccountInfoBean();
							}
							userAccountInfoBean.setUsername(username);
							userAccountInfoBean.setPassword(pwd);
							userAccountInfoBean.setRembPsw(mRembPaswBox
									.isChecked());
							PrivovelApp.getInstance()
									.saveStringToSetting(
											"samrtHomeUserAccountInfo",
											JSON.toJSONString(userAccountInfoBean));
							
							switchAcct(username, pwd, "TEXT");//密码登录
						}
					}
				});
		
		/***密码锁登录***/
		rootView.findViewById(R.id.tv_password_num_lock_login).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						//隐藏键盘
						hideSoftKeyboard();
						
						// The number-lock option is only useful once a valid 4-digit lock password
						// has been stored for the current user; in that case the parent switches
						// to panel 2.
						String passwordNumLock = getPasswordNumLock();
						if(StringUtils.isEmpty(passwordNumLock)){
							getToastor().showLongToast("您还未设置独立的密码锁哦，请先登录再设置");
						}else{
							Fragment parentFragment = getParentFragment();
							if(parentFragment!=null && parentFragment instanceof SmartHomeManageFragment){
								((SmartHomeManageFragment)parentFragment).showDetails(2);
							}
						}
					}
				});
		
		// 载入用户上次登录信息
		String currentUser = accountView.getText().toString();
		String samrtHomeUserAccountInfo = PrivovelApp.getInstance().getStringFromSetting("samrtHomeUserAccountInfo");
		if (!StringUtils.isEmpty(samrtHomeUserAccountInfo)) {
			UserAccountInfoBean userAccountInfoBean = JSON.parseObject(samrtHomeUserAccountInfo, UserAccountInfoBean.class);
			if (userAccountInfoBean != null) {
				// The saved password is restored only when it belongs to the account now shown and
				// remember-password was ticked.
				if (currentUser.equals(userAccountInfoBean.getUsername())) {
					boolean isRembPsw = userAccountInfoBean.isRembPsw();
					mRembPaswBox.setChecked(isRembPsw);
					if (isRembPsw) {
						extPwdEditView.setText(userAccountInfoBean.getPassword());
					}
				}
			}
		}
	}
	
	/**
	 * 切换账号
	 */
	public void switchAcct(String acct,String password,String loginType) {
		// Outcomes are sent to the parent: a successful login saves the home as "lastHome" and
		// shows panel 3. An unbound account shows panel 5 if a camera is bound, otherwise panel 4.
		LoginHandler handler=new LoginHandler(getActivity(), requestQueue,false) {
			
			@Override
			public void doAcctLogin(String acct, String creator, String homeName,
					String localPassword, int id) {
				SmartHomeApp.getIntanceHelper().setHomeId(id);
				SmartHomeApp.getIntanceHelper().setCreator(creator);
				SmartHomeApp.getIntanceHelper().setHomeName(homeName);
				HomeObj lastHome = new HomeObj();
				lastHome.setHomeId(id);
				lastHome.setHomeName(homeName);
				PrivovelApp.getInstance().saveStringToSetting("lastHome", JSON.toJSONString(lastHome));
				
				Fragment parentFragment = getParentFragment();
				if(parentFragment!=null && parentFragment instanceof SmartHomeManageFragment){
					((SmartHomeManageFragment)parentFragment).showDetails(3);
				}
			}
			
			@Override
			public void doUnbindSmarthome(String acct, boolean isHasBindCamera) {
				Fragment parentFragment = getParentFragment();
				if(parentFragment!=null && parentFragment instanceof SmartHomeManageFragment){
					SmartHomeManageFragment smartHomeManageFragment=(SmartHomeManageFragment)parentFragment;
					if (isHasBindCamera) {
						smartHomeManageFragment.showDetails(5);
					} else {
						smartHomeManageFragment.showDetails(4);
					}
				}
			}  
		};
		try {
			// Failures while starting the login are only printed, so the screen stays as it is.
			handler.doLoadData(acct, password, loginType);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 隐藏软件盘
	 */
	protected void hideSoftKeyboard() {
		try {
			// Sets the window to keep the keyboard hidden, then closes the open one; flag 2 is
			// InputMethodManager.HIDE_NOT_ALWAYS.
			getActivity().getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
					extPwdEditView.getWindowToken(), 2);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}
	
	public Toastor getToastor(){
		if(toastor==null){
			// Created lazily and bound to the activity present at the first call.
			toastor=new Toastor(getActivity());
		}
		return toastor;
	}
	
	/**
	 * 获取智能家居密码锁登录密码
	 */
	public String getPasswordNumLock(){
		String smartHomePasswordNumLock=null;
		String currentUser = AccountUtil.getUser().getNumber();
		String samrtHomeUserAccountInfo = PrivovelApp.getInstance().getStringFromSetting("samrtHomeUserAccountInfo");
		if (!StringUtils.isEmpty(samrtHomeUserAccountInfo)) {
			UserAccountInfoBean userAccountInfoBean = JSON.parseObject(samrtHomeUserAccountInfo, UserAccountInfoBean.class);
			if (userAccountInfoBean != null) {
				if (currentUser.equals(userAccountInfoBean.getUsername())) {
					smartHomePasswordNumLock = userAccountInfoBean.getSmartHomePassword();
					// Only a stored value exactly 4 characters long counts; for example "1234" is
					// returned, but "123" or an empty value gives null.
					if(StringUtils.isEmpty(smartHomePasswordNumLock) || smartHomePasswordNumLock.length()!=4){
						smartHomePasswordNumLock=null;
					}
				}
			}
		}
		return smartHomePasswordNumLock;
	}
	
}

/*
 * Shows and edits the list of accounts allowed to use one car device, which arrives in the intent
 * as a UserCarDeviceObj. onCreate finishes at once without that extra; otherwise it wires the list
 * and buttons and calls loadCarAccountRequests to fill the adapter from the server. Tapping an
 * account opens a two-choice dialog that leads to userRemarkHandlie or carUserDeleteHandlie. The
 * add button opens showAddCarUserDialog, which reloads the whole list after a successful add.
 * Every request appends a signed query, posts the car's carIeee with the current user's number,
 * goes through the inherited requestQueue under its own tag, and parses the reply with fastjson.
 * Failed replies show the server's cause or note.
 */
package com.privovel.smartcar.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.duowan.mobile.netroid.listener.CustomListener;
import com.duowan.mobile.netroid.request.request.CustomStringRequest;
import com.privovel.app.R;
import com.privovel.app.util.AccountUtil;
import com.privovel.app.util.SignKeyHelp;
import com.privovel.print.util.DateUtils;
import com.privovel.smartcar.obj.CarUsersResult;
import com.privovel.smartcar.obj.UserCarDevice;
import com.privovel.smartcar.obj.UserCarDeviceObj;
import com.privovel.wsn.smarthome.adapter.CommonAdapter;
import com.privovel.wsn.smarthome.adapter.CommonViewHolder;
import com.privovel.wsn.smarthome.bean.BaseBean;
import com.privovel.wsn.smarthome.dialog.CustomSingleSelectionDialog;
import com.privovel.wsn.smarthome.dialog.ModifyItemNoteDialog;
import com.privovel.wsn.smarthome.net.http.SmartHomeConstant;
import com.privovel.wsn.smarthome.ui.HttpBaseActivity;
import com.privovel.wsn.smarthome.util.StringUtils;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CarAccountManegeActivity extends HttpBaseActivity implements View.OnClickListener {
	/**
	 * Each of the four tags is given both to its listener and to its request, one per kind of
	 * call.
	 */
	protected static final String REQUESTS_LOAD_CAR_ACCOUNT_TAG = "RequestLoadCarAccount";
	protected static final String REQUESTS_ADD_CAR_ACCOUNT_TAG = "RequestAddCarAccount";
	protected static final String REQUESTS_REMARK_CAR_ACCOUNT_TAG = "RequestRemarkCarAccount";
	protected static final String REQUESTS_DELETE_CAR_ACCOUNT_TAG = "RequestDeleteCarAccount";
	private CarAccountManegeAdapter carAccountManegeAdapter;
	private ListView listView;

	/**
	 * Set only in onCreate; every request and the adapter's role column read carName, carIeee or
	 * creator from it.
	 */
	private UserCarDeviceObj userCarDeviceObj;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_account_manege);
		Serializable serializableExtra = getIntent().getSerializableExtra("userCarDeviceObj");
		// The instanceof test also rejects null, so later methods can rely on userCarDeviceObj
		// being set.
		if (serializableExtra != null && serializableExtra instanceof UserCarDeviceObj) {
			userCarDeviceObj = (UserCarDeviceObj) serializableExtra;
			TextView titleView = (TextView) findViewById(R.id.title_set);
			titleView.setText("【" + userCarDeviceObj.getCarName() + "】账号管理");

			listView = (ListView) findViewById(R.id.listview);
			// Starts with no data; the list stays empty until loadCarAccountRequests succeeds and
			// calls setDatas.
			carAccountManegeAdapter = new CarAccountManegeAdapter(this, null, R.layout.car_account_item);
			listView.setAdapter(carAccountManegeAdapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
					UserCarDevice itemDevice = carAccountManegeAdapter.getItem(position);
					 userItemOnClickHandle(itemDevice);
				}
			});

			findViewById(R.id.title_back).setOnClickListener(this);
			findViewById(R.id.bt_car_add_user).setOnClickListener(this);

			loadCarAccountRequests();
		} else {
			finish();
		}
	}
	
	/**
	 * 点击用户列表处理
	 * 用户备注
	 * 删除用户
	 * @param userCarDevice
	 */
	private void userItemOnClickHandle(final UserCarDevice userCarDevice) {
		// The order of these labels must match the switch below: position 0 edits the remark,
		// position 1 deletes the account.
		String[] datas = { "用户备注", "删除用户" };
		CustomSingleSelectionDialog<String> dialog = new CustomSingleSelectionDialog<String>(this, Arrays.asList(datas),
				userCarDeviceObj.getCarName(), R.layout.item_uuid_list, new CustomSingleSelectionDialog.SelectItemOnclick<String>() {
					@Override
					public void onItemOnclick(int positon, String name) {
						switch (positon) {
						case 0:
							userRemarkHandlie(userCarDevice);
							break;
						case 1:
							carUserDeleteHandlie(userCarDevice);
							break;
						default:
							break;
						}
					}

					@Override
					public void convertListItem(CommonViewHolder viewHolder, String item, int position) {
						 viewHolder.setText(R.id.uuid_text, item);
					}
				});
		dialog.show();
	}

	/**
	 * Opens a text dialog whose setItemRemark override posts the entered remark for the chosen
	 * account on this car.
	 */
	private void userRemarkHandlie(final UserCarDevice userCarDevice) {
		ModifyItemNoteDialog userRemarkDialog = new ModifyItemNoteDialog(this) {
			@Override
			protected void setItemRemark(final String remark) {
				// An empty remark is rejected with a toast and no request is sent.
				if (StringUtils.isEmpty(remark)) {
					CarAccountManegeActivity.this.getToastor().showSingletonLongToast("备注不能为空");
					return;
				}

				String url = SmartHomeConstant.getCarUserRemarkUrl() + "?"
						+ SignKeyHelp.createSign(null, AccountUtil.getUser().getSignKeySH());

				Map<String, String> params = new HashMap<String, String>();
				params.put("carIeee", userCarDeviceObj.getCarIeee());
				params.put("operatorUser", AccountUtil.getUser().getNumber());
				// account is the user being changed, and operatorUser is the logged-in user making
				// the change.
				params.put("account", userCarDevice.getUsername());
				params.put("remark", remark);

				CustomStringRequest request = new CustomStringRequest(1, url, params, new CustomListener<String>(
						CarAccountManegeActivity.this, CarAccountManegeActivity.this.requestQueue, REQUESTS_REMARK_CAR_ACCOUNT_TAG, true) {
					@Override
					public void onSuccess(String response) {
						BaseBean baseBean = JSON.parseObject(response, BaseBean.class);
						if (baseBean == null) {
							getToastor().showSingletonLongToast("请求错误，请重新操作");
							return;
						}
						if (baseBean.getResult()) {
							// On success the same UserCarDevice object in the adapter's list is
							// updated in place, so a refresh is enough and no reload is needed.
							userCarDevice.setRemark(remark);
							carAccountManegeAdapter.refresh();
						} else {
							String desc = baseBean.getCause() != null ? baseBean.getCause() : baseBean.getNote();
							getToastor().showSingletonLongToast(desc);
						}
					}

				});
				request.setTag(REQUESTS_REMARK_CAR_ACCOUNT_TAG);
				CarAccountManegeActivity.this.requestQueue.add(request);

			}
		};
		// The hint shows the current remark, or a placeholder when none is set.
		userRemarkDialog.setContentHint(userCarDevice.getRemark() != null ? userCarDevice.getRemark() : "备注名称");
		userRemarkDialog.show();
	}
	
	/**
	 * Sends the delete request as soon as it is chosen in the selection dialog, with no further
	 * confirmation.
	 */
	private void carUserDeleteHandlie(final UserCarDevice userCarDevice) {
		String url = SmartHomeConstant.getDeleteCarUserUrl() + "?"
				+ SignKeyHelp.createSign(null, AccountUtil.getUser().getSignKeySH());

		Map<String, String> params = new HashMap<String, String>();
		params.put("carIeee", userCarDeviceObj.getCarIeee());
		params.put("operatorUser", AccountUtil.getUser().getNumber());
		params.put("account", userCarDevice.getUsername());
		CustomStringRequest request = new CustomStringRequest(1, url, params, new CustomListener<String>(this, requestQueue,
				REQUESTS_DELETE_CAR_ACCOUNT_TAG, true) {
			@Override
			public void onSuccess(String response) {
				BaseBean baseBean = JSON.parseObject(response, BaseBean.class);
				if (baseBean == null) {
					getToastor().showSingletonLongToast("请求错误，请重新操作");
					return;
				}
				if (baseBean.getResult()) {
					getToastor().showSingletonLongToast("用户删除成功");
					// Removes the tapped entry from the adapter's backing list via
					// List.remove(Object), which matches with equals, then redraws the list.
					carAccountManegeAdapter.getDatas().remove(userCarDevice);
					carAccountManegeAdapter.refresh();
				} else {
					String desc = baseBean.getCause() != null ? baseBean.getCause() : baseBean.getNote();
					getToastor().showSingletonLongToast(desc);
				}
			}

		});
		request.setTag(REQUESTS_DELETE_CAR_ACCOUNT_TAG);
		requestQueue.add(request);
	}
	/**
	 * Fetches every account linked to this car and replaces the adapter's whole data set with the
	 * result; called on create and after a successful add.
	 */
	private void loadCarAccountRequests() {
		String url = SmartHomeConstant.getCarUsersUrl() + "?"
				+ SignKeyHelp.createSign(null, AccountUtil.getUser().getSignKeySH());
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("carIeee", userCarDeviceObj.getCarIeee());
		params.put("username", AccountUtil.getUser().getNumber());
		
		CustomStringRequest request = new CustomStringRequest(1, url, params, new CustomListener<String>(this, requestQueue,
				REQUESTS_LOAD_CAR_ACCOUNT_TAG, true) {
			@Override
			public void onSuccess(String response) {
				// CarUsersResult carries the same result, cause and note fields as BaseBean, plus
				// the account list.
				CarUsersResult carUsersResult = JSON.parseObject(response, CarUsersResult.class);
				if (carUsersResult == null) {
					getToastor().showSingletonLongToast("数据为空");
					return;
				}
				if (carUsersResult.getResult()) {
					carAccountManegeAdapter.setDatas(carUsersResult.getUserCarDevices());
					carAccountManegeAdapter.refresh();
				} else {
					String desc = carUsersResult.getCause() != null ? carUsersResult.getCause() : carUsersResult.getNote();
					getToastor().showSingletonLongToast(desc);
				}
			}
		});
		request.setTag(REQUESTS_LOAD_CAR_ACCOUNT_TAG);
		requestQueue.add(request);
	}
	
	/**
	 * Reuses ModifyItemNoteDialog as a single-field input, so the text passed to setItemRemark is
	 * the account to authorise, not a remark.
	 */
	private void showAddCarUserDialog(){
		ModifyItemNoteDialog addUserDialog = new ModifyItemNoteDialog(this) {
			@Override
			protected void setItemRemark(final String account) {
				if (StringUtils.isEmpty(account)) {
					CarAccountManegeActivity.this.getToastor().showSingletonLongToast("账号不能为空");
					return;
				}
				
				String url = SmartHomeConstant.getAddCarUserUrl() + "?"
						+ SignKeyHelp.createSign(null, AccountUtil.getUser().getSignKeySH());
				
				Map<String, String> params = new HashMap<String, String>();
				params.put("carIeee", userCarDeviceObj.getCarIeee());
				params.put("operatorUser", AccountUtil.getUser().getNumber());
				params.put("account", account);
				
				CustomStringRequest request = new CustomStringRequest(1, url, params, new CustomListener<String>(
						CarAccountManegeActivity.this, CarAccountManegeActivity.this.requestQueue, REQUESTS_ADD_CAR_ACCOUNT_TAG, true) {
					@Override
					public void onSuccess(String response) {
						BaseBean baseBean = JSON.parseObject(response, BaseBean.class);
						if (baseBean == null) {
							getToastor().showSingletonLongToast("请求错误，请重新操作");
							return;
						}
						// Instead of inserting a row locally, success triggers a full reload so
						// the list matches the server.
						if (baseBean.getResult()) {
							getToastor().showSingletonLongToast("账号添加成功");
							// 重新加载账号列表
							CarAccountManegeActivity.this.loadCarAccountRequests();
						} else {
							String desc = baseBean.getCause() != null ? baseBean.getCause() : baseBean.getNote();
							getToastor().showSingletonLongToast(desc);
						}
					}

				});
				request.setTag(REQUESTS_ADD_CAR_ACCOUNT_TAG);
				CarAccountManegeActivity.this.requestQueue.add(request);
				
			}
		};
		addUserDialog.setContentHint("请输入要授权的账号");
		addUserDialog.show();
	}

	@Override
	public void onClick(View v) {
		hideSoftKeyboard();
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.bt_car_add_user:
			showAddCarUserDialog();
			break;
		default:
			break;
		}
	}

	/**
	 * Binds one account per row, showing username, remark, creation date and role. Its data comes
	 * from loadCarAccountRequests, and remarks and deletions change it in place.
	 */
	private class CarAccountManegeAdapter extends CommonAdapter<UserCarDevice> {
		public CarAccountManegeAdapter(Context context, List<UserCarDevice> mDatas, int itemLayoutId) {
			super(context, mDatas, itemLayoutId);
		}

		@Override
		public void convert(CommonViewHolder viewHolder, UserCarDevice item, int position) {
			viewHolder.setText(R.id.car_account_item_text, item.getUsername());
			
			TextView remarkText = (TextView) viewHolder.getView(R.id.car_account_item_remark_text);
			// With no remark the row shows just the label, for example "备注：", instead of the text
			// "null".
			remarkText.setText(item.getRemark() != null?"备注："+item.getRemark():"备注：");
			
			TextView timeText = (TextView) viewHolder.getView(R.id.car_account_item_time_text);
			timeText.setText(DateUtils.date2String(item.getCreateDate()));
			
			TextView userRoleText = (TextView) viewHolder.getView(R.id.car_role_item_text);
			// The account whose username equals the car's creator is labelled as creator; every
			// other account is labelled as a plain user.
			if(userCarDeviceObj.getCreator().equals(item.getUsername())){
				userRoleText.setText("创建者");
			}else{
				userRoleText.setText("用户");
			}
		}
	}
}

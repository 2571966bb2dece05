/*
 * Lists the phone's address-book contacts, marks which of them have an account, and offers an
 * invitation SMS for the rest. RefreshOnClick reads the local contacts into localContacts and
 * sends them to isRegedit. For each number the server marks as registered, it sets that contact's
 * user id to its phone number. The same bean objects, sorted by PhoneUserComparator, are then
 * shown through the base class's list. Tapping a contact with no user id opens the invite dialog;
 * other taps open the profile screen for a result, and onActivityResult can open the invite dialog
 * from the number the profile returns.
 */
package com.privovel.app.activity.contact;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.privovel.app.R;
import com.privovel.app.comparator.PhoneUserComparator;
import com.privovel.app.httpApi.ContactHttpApi;
import com.privovel.app.interfaces.OnDialogClickListener;
import com.privovel.app.model.ContactBaseBean;
import com.privovel.app.model.help.ContactDBHelper;
import com.privovel.app.util.ContactGetUtil;
import com.privovel.app.util.CustomMenuUtil;
import com.privovel.app.util.StringUtil;
import com.privovel.app.view.Dashboard_close;
import com.privovel.app.view.dialog.DialogView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * @desc 手机朋友
 * 
 */
public class PhoneUserListActivity extends ContactListBaseAct {
	/**
	 * Filled by RefreshOnClick. Its beans are changed in place by the server reply and reused as
	 * the displayed entries, and onActivityResult searches it by phone number.
	 */
	ArrayList<ContactBaseBean> localContacts;
	/**
	 * The invite dialog currently tracked; an open one is cancelled or dismissed before a new one
	 * is stored here.
	 */
	Dialog dg;

	private ContactOnItemClickListener listener = new ContactOnItemClickListener() {

		@Override
		public void onItemClick(ContactBaseBean contacter) {
			// A null user id marks a number the server did not report as registered.
			if (contacter.getUserId() == null) {
				if (dg != null && dg.isShowing()) {
					dg.cancel();
				}
				final String userPhone = contacter.getUserPhone();
				dg = DialogView.CreateDialog(PhoneUserListActivity.this,
						"提示", (contacter.getUserName() == null ? "好友"
								+ userPhone : contacter.getUserName())
						+ "还没有开通吧乐吧,向他(她)发送邀请短信吧.", "确定", "取消", false,
						null, true, new OnDialogClickListener() {

							@Override
							public void onConfirmClick(Dialog dg, View v,
									String editStr) {
								Intent intent = new Intent();
								intent.setAction(Intent.ACTION_SENDTO);
								intent.setData(Uri.parse("smsto:" + userPhone));
								// In this path the SMS body is the shared app text followed by a
								// download address.
								intent.putExtra("sms_body", getString(R.string.shareAppStr)
										+"地址：http://www.download.example/download");
								PhoneUserListActivity.this.startActivity(intent);
								dg.dismiss();
							}
						});
				dg.show();
			} else {
				// Registered numbers open the profile screen for a result whether or not they are
				// already friends; the id passed is the phone number set in RefreshOnClick.
				if (!contacter.isFriend()) {
					Intent intent = new Intent(PhoneUserListActivity.this,
							ContactInfoActivity.class);
					intent.putExtra("id", contacter.getUserId());
					startActivityForResult(intent, REQUEST_OpenContactInfoAct);
				} else {
					Intent intent = new Intent(PhoneUserListActivity.this,
							ContactInfoActivity.class);
					intent.putExtra("id", contacter.getUserId());
					startActivityForResult(intent, REQUEST_OpenContactInfoAct);

				}
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_OpenContactInfoAct:
			// With RESULT_CALL_SYS_MESSAGE, the profile screen returns the number under "un". That
			// number is matched against local contacts to find a display name, with "好友" as the
			// fallback.
			if (resultCode == RESULT_CALL_SYS_MESSAGE) {
				// Any invite dialog still tracked is dismissed before the new one replaces it.
				if (dg != null) {
					dg.dismiss();
				}
				String userNicklName = null;
				final String un = data.getStringExtra("un");
				// Takes the first local contact whose phone equals un; with no match the name
				// stays null.
				Iterator<ContactBaseBean> iterator = localContacts.iterator();
				while (iterator.hasNext()) {
					ContactBaseBean uc = iterator.next();
					if (uc.getUserPhone().equals(un)) {
						userNicklName = uc.getUserName();
						break;
					}
				}
				dg = DialogView.CreateDialog(PhoneUserListActivity.this,
						"提示", (userNicklName == null ? "好友" : userNicklName)
								+ "还没有开通吧乐吧,向他(她)发送邀请短信吧.", "确定", "取消", false,
						null, true, new OnDialogClickListener() {

							@Override
							public void onConfirmClick(Dialog dg, View v,
									String editStr) {
								Intent intent = new Intent();
								intent.setAction(Intent.ACTION_SENDTO);
								intent.setData(Uri.parse("smsto:" + un));
								// Here the SMS body is only the shared app text, without the
								// address added in the list-tap path.
								intent.putExtra("sms_body",
										getString(R.string.shareAppStr));
								startActivity(intent);
								dg.dismiss();
							}
						});
				dg.show();
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String jsonParam = "CUSTOMTOPBAR"
				+ "{"
				+ "buttons:["
				+ "{img:'glyphicons_224_chevron_left',title:'添加手机联系人',action:'openFun',param:'finish',type:'normal',algin:'left',enable:true}"
				+ "]}";
		CustomMenuUtil.initCustomMenuBar(PhoneUserListActivity.this, null,
				jsonParam);
		new Dashboard_close(PhoneUserListActivity.this);
		setTextStyle("邀请", 0xff0000ff);
		setOnItemClickListener(listener);
		RefreshOnClick();
	}

	/**
	 * Reads the address book synchronously, then asks the server which numbers are registered. An
	 * empty address book ends with a toast and no request; the list is filled only in onSuccess.
	 */
	private void RefreshOnClick() {
		DialogView.loadingShow(this, "正在获取联系人");
		localContacts = ContactGetUtil
				.getLocalContacts(getApplicationContext());
		if (localContacts.size() == 0) {
			DialogView.loadingHide();
			DialogView.toastShow(getApplicationContext(), "手机上没有号码记录");
		} else {
			ContactHttpApi.isRegedit(localContacts,
					new AjaxCallBack<String>() {
						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							// Failures that arrive after the screen has started finishing show
							// nothing.
							if (!isFinishing()) {
								DialogView.loadingHide();
								DialogView.toastShow(getApplicationContext(),
										"请求失败了,请检查网络");
							}

						}

						@Override
						public void onSuccess(String result) {
							// A reply that arrives after the screen has started finishing is
							// dropped.
							if (!isFinishing()) {
								try {
									List<MemberResult> memList = JSON
											.parseArray(result,
													MemberResult.class);
									List<ContactBaseBean> ukContactList = new ArrayList<ContactBaseBean>();
									// Each registered number marks only the first local contact
									// with the same phone, and that contact's user id becomes the
									// number; for example, an entry with userPhone "123" and is
									// true sets userId "123" on the contact whose phone is "123".
									for (MemberResult mem : memList) {
										if (mem.isIs()) {
											for (ContactBaseBean cb : localContacts) {
												if (mem.getUserPhone().equals(
														cb.getUserPhone())) {
													cb.setUserId(cb
															.getUserPhone());

													break;
												}
											}
										}
									}
									// Every local contact is kept, registered or not. Registered
									// ones also take the talk id of the stored friend with the
									// same phone when that id is not empty.
									for (int i = 0; i < localContacts.size(); i++) {
										ContactBaseBean contactBaseBean = localContacts
												.get(i);
										if (contactBaseBean.getUserId() == null) {
											ukContactList.add(contactBaseBean);
										} else {
											ContactBaseBean fiend = ContactDBHelper
													.getInstance()
													.findFriendByPhone(
															contactBaseBean);
											if (fiend != null) {
												String userTalkid = fiend
														.getUserTalkid();
												if (!StringUtil
														.isEmpty(userTalkid)) {
													contactBaseBean
															.setUserTalkid(userTalkid);
												}
											}
											ukContactList.add(contactBaseBean);
										}
									}
									Collections.sort(ukContactList,
											new PhoneUserComparator());
									NotifyListDataChanged(ukContactList, false,
											true);
								} catch (Exception e) {
									// Parse or lookup errors reuse the failure path: loading is
									// hidden and the network toast is shown.
									onFailure(e, 0, e.getMessage());
								}
							}
						}
					});
		}
	}

	/**
	 * One entry of the isRegedit reply, filled by fastjson through its setters: a phone number and
	 * whether it is registered (is).
	 */
	public static class MemberResult {
		private String userPhone;
		private boolean is;

		public String getUserPhone() {
			return userPhone;
		}

		public void setUserPhone(String userPhone) {
			this.userPhone = userPhone;
		}

		public boolean isIs() {
			return is;
		}

		public void setIs(boolean is) {
			this.is = is;
		}
	}
}

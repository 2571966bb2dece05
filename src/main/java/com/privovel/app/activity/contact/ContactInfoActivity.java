/*
 * Shows one contact's profile and lets the user act on it: add or remove a friend, follow or
 * unfollow a shop, edit a remark name, open the QR card or the contact's shop. loadDetail fetches
 * the detail for currentUserID and rebuilds the user rows, the action buttons and an optional shop
 * block. The buttons carry action strings as tags, and the shared onClick turns those tags into
 * requests. Each successful request calls loadDetail again, so the screen is rebuilt from the
 * server. The click handlers read contactUser, currentUser_Shopid and the shop fields, which only
 * a completed load sets. Every exit except a failed lookup returns RESULT_OK carrying the
 * isContactChange flag.
 */
package com.privovel.app.activity.contact;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.privovel.app.PrivovelApp;
import com.privovel.app.R;
import com.privovel.app.activity.BasicFinalActivity;
import com.privovel.app.activity.MapShowActivity;
import com.privovel.app.activity.webview.WebViewActivity;
import com.privovel.app.httpApi.ContactHttpApi;
import com.privovel.app.httpApi.help.ContactDetailItem;
import com.privovel.app.interfaces.OnDialogClickListener;
import com.privovel.app.model.ContactBaseBean;
import com.privovel.app.model.NaveInfoModle;
import com.privovel.app.model.help.ContactDBHelper;
import com.privovel.app.util.AccountUtil;
import com.privovel.app.util.CustomMenuUtil;
import com.privovel.app.util.DensityUtil;
import com.privovel.app.util.ImageDisplayUtil;
import com.privovel.app.util.JSBridgeUtil;
import com.privovel.app.util.TalkUtil;
import com.privovel.app.view.Dashboard_close;
import com.privovel.app.view.dialog.DialogView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * Serves as the one click listener for the generated buttons, openShopArea, intoShopBtn and
 * positionBtn, and onClick tells them apart by tag or by view id.
 */
public class ContactInfoActivity extends BasicFinalActivity implements
		OnClickListener {

	/**
	 * Request code for the self-edit web page; onActivityResult reloads on this code whatever
	 * result code comes back.
	 */
	private static final int EDIT_SELF_INFO_BACK = 3454;
	LinearLayout layUserInfo, layUserBtns, layBusinessInfo, layBusinessBtns,
			layHead, layBusiness;
	LayoutInflater inflater;
	ScrollView scrollView;
	Dialog dg;
	/**
	 * Pixel sizes converted once in onCreate from 10 and 5 dip. They must be set before any row is
	 * built, which holds because onCreate computes them before calling loadDetail.
	 */
	int dip2px_10, dip2px_5;
	/**
	 * The shop fields are assigned only when a response contains shop_detail, so without one they
	 * keep earlier values, or null on the first load.
	 */
	String shop_name, shop_phone, shop_add, shop_lat, shop_lng, nickName,
			shop_logo, shop_id, shop_link, shop_ver, currentUserID,
			currentUser_Shopid, currentUser_QRcode;
	Button titleBtn;
	ImageView imgShop, imgHead;
	JSONObject sqInfo;
	ContactBaseBean contactUser;
	@ViewInject(id = R.id.userName)
	TextView userName;
	@ViewInject(id = R.id.userMark)
	TextView userMark;
	@ViewInject(id = R.id.userEditArrow)
	TextView userEditArrow;
	@ViewInject(id = R.id.userNumberTv)
	TextView userNumberTv;
	/**
	 * Boxed value taken from the isFriend field of user_detail and unboxed in the friend check
	 * after each load.
	 */
	Boolean currentUser_isFriend;

	/**
	 * Set to true only after a successful friend removal or shop unfollow, and sent back to the
	 * caller by finish.
	 */
	boolean isContactChange = false;
	boolean isUrlLoad = false;

	/**
	 * Builds one full-width button. Style 1 gives red, style 2 white, and any other value green.
	 * The item value becomes the button's tag, which onClick matches against its action names.
	 * isUser picks the user or the business button container.
	 */
	protected void addButtonItem(ContactDetailItem item, boolean isUser) {

		Button btn = new Button(ContactInfoActivity.this);
		LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		btn.setGravity(Gravity.CENTER);
		btn.setText(item.getKey());
		btn.setTextSize(16f);
		// This margin is 7 raw pixels, while the padding below is scaled from dip.
		params.topMargin = 7;
		btn.setTextColor(Color.WHITE);
		switch (item.getStyleType()) {
		case 1:
			btn.setBackgroundResource(R.drawable.btns_red_r3);
			btn.setTextColor(getResources().getColor(R.color.btns_red_r3));
			break;
		case 2:
			btn.setBackgroundResource(R.drawable.btns_white_r3);
			btn.setTextColor(getResources().getColor(R.color.btns_white_r3));
			break;

		default:
			btn.setBackgroundResource(R.drawable.btns_green_r3);
			btn.setTextColor(getResources().getColor(R.color.btns_green_r3));
			break;
		}
		btn.setTag(item.getValue());
		if (isUser)
			layUserBtns.addView(btn, params);
		else
			layBusinessBtns.addView(btn, params);
		btn.setPadding(0, dip2px_10, 0, dip2px_10);
		btn.setOnClickListener(this);

	}

	/**
	 * Appends a tappable QR card row to the user info section. A tap opens ContactQRcode with the
	 * current user id and a QR address built from that id.
	 */
	void addQRcodeItem() {
		View view = inflater.inflate(R.layout.act_contact_info_item, null);
		TextView nameText, valueText;
		ImageView imgArrow;
		nameText = (TextView) view.findViewById(R.id.info_item_name);
		valueText = (TextView) view.findViewById(R.id.info_item_value);
		imgArrow = (ImageView) view.findViewById(R.id.imgArrow);
		imgArrow.setVisibility(View.VISIBLE);
		imgArrow.setImageDrawable(getResources().getDrawable(
				R.drawable.setting_smallicon_qr));
		nameText.setText("二维码名片");
		valueText.setText("");
		layUserInfo.addView(view);
		OnClickListener l = new OnClickListener() {

			@Override
			public void onClick(View v) {
				final Intent it = new Intent(ContactInfoActivity.this,
						ContactQRcode.class);
				it.putExtra("user_id", currentUserID);
				// Each tap rebuilds this value from currentUserID, replacing whatever loadDetail
				// read from the QRcode field.
				currentUser_QRcode = "http://qr.example/qrui/" + currentUserID;
				it.putExtra("QRcode", currentUser_QRcode);
				ContactInfoActivity.this.startActivity(it);
			}
		};
		view.setOnClickListener(l);

	}

	/**
	 * Adds one wrapping "key:value" text line to the business info section. Style 1 is gray, style
	 * 2 red, and anything else black, matching addTextItem.
	 */
	void addShopTextItem(ContactDetailItem item, boolean isUser) {
		TextView valueText;
		valueText = new TextView(ContactInfoActivity.this);
		valueText.setSingleLine(false);
		valueText.setText(item.getKey() + ":" + item.getValue());
		switch (item.getStyleType()) {
		case 1:
			valueText.setTextColor(getResources().getColor(R.color.gray_888));
			break;
		case 2:
			valueText.setTextColor(getResources().getColor(R.color.red));
			break;

		default:
			valueText.setTextColor(getResources().getColor(R.color.black));
			break;
		}

		layBusinessInfo.addView(valueText);
		// Padding is 10 dip on the left and 5 dip above and below, set after the view is added.
		valueText.setPadding(dip2px_10, dip2px_5, 0, dip2px_5);

	}

	/**
	 * Inflates one key/value row into the user info section. The value can wrap across lines and
	 * takes its color from the style type: 1 gray, 2 red, otherwise black.
	 */
	void addTextItem(ContactDetailItem item, boolean isUser) {
		View view = inflater.inflate(R.layout.act_contact_info_item, null);
		TextView nameText, valueText;

		nameText = (TextView) view.findViewById(R.id.info_item_name);
		valueText = (TextView) view.findViewById(R.id.info_item_value);
		valueText.setSingleLine(false);
		nameText.setText(item.getKey());
		valueText.setText(item.getValue());
		switch (item.getStyleType()) {
		case 1:
			valueText.setTextColor(getResources().getColor(R.color.gray_888));
			break;
		case 2:
			valueText.setTextColor(getResources().getColor(R.color.red));
			break;

		default:
			valueText.setTextColor(getResources().getColor(R.color.black));
			break;
		}

		layUserInfo.addView(view);

	}

	/**
	 * Sends the new remark name to the server. When the reply's success flag is true, the local
	 * contact row is updated, with the pinyin from the reply, and so are contactUser, the remark
	 * label and the title. Otherwise the server's msg is shown. Both callbacks do nothing once the
	 * activity is finishing.
	 */
	protected void changeMarkName(final String markName) {
		final ProgressDialog progressDialog = ProgressDialog.show(this, null,
				"请稍候…");
		ContactHttpApi.modifyRemark(AccountUtil.getUser().getNumber(),
				this.contactUser.getUserId(), markName,
				new AjaxCallBack<String>() {

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						if (!isFinishing()) {
							progressDialog.cancel();
							DialogView.toastShow(getApplicationContext(), "请求失败了,请检查网络");
						}
					}

					@Override
					public void onSuccess(String t) {
						if (!isFinishing()) {
							progressDialog.cancel();
							try {
								final JSONObject json = JSONObject
										.parseObject(t);
								boolean success = json.getBoolean("success");
								if (success) {

									ContactDBHelper contactDBHelper = ContactDBHelper
											.getInstance();
									contactDBHelper.modifyUsername(AccountUtil
											.getUser().getNumber(),
											contactUser.getUserId(), markName,
											json.getString("pinyin"));
									contactUser.setUserName(markName);
									userMark.setText(markName);
									titleBtn.setText(markName + "的资料");
									DialogView.toastShow(
											getApplicationContext(), "修改成功");
								} else {
									String msg = json.getString("msg");
									DialogView.toastShow(
											getApplicationContext(),
											"修改备注名称失败：" + msg);
								}
							} catch (Exception e) {
								// Parse errors, or a reply without success, are sent to onFailure,
								// so the user sees the same network-failure toast.
								onFailure(e, 0, "onSuccess解析失败");
							}
						}
					}
				});
	}

	/**
	 * Opens an edit dialog prefilled with the current name. Input that is blank after trimming
	 * gets a toast and no request, and the dialog closes either way.
	 */
	public void changeMarkNameOnClick() {
		final Dialog db = DialogView.CreateDialog(this, "修改备注昵称", null, "确定", "取消", true,
				contactUser.getUserName(), false, new OnDialogClickListener() {

					@Override
					public void onConfirmClick(Dialog dg, View v, String editStr) {
						String trim = editStr.trim();
						if (trim.length() == 0) {
							DialogView.toastShow(getApplicationContext(),
									"备注名称不能为空！");
						} else {
							changeMarkName(trim);
						}
						dg.dismiss();
					}
				});
		db.show();
	}

	/**
	 * Every exit but an unsuccessful lookup goes through here, so the caller gets RESULT_OK carrying
	 * isContactChange, whatever setResult ran earlier in this screen.
	 */
	@Override
	public void finish() {

		Intent it = new Intent();
		it.putExtra("isContactChange", isContactChange);
		setResult(RESULT_OK, it);
		super.finish();
	}

	/**
	 * Looks up the header views; onCreate calls this before attaching the self-edit listener to
	 * layHead.
	 */
	void initView() {
		imgHead = (ImageView) findViewById(R.id.imgHead);
		layHead = (LinearLayout) findViewById(R.id.layHead);

	}

	/**
	 * Only EDIT_SELF_INFO_BACK is handled: it reloads the contact detail and refreshes the
	 * signed-in account's info.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
		case EDIT_SELF_INFO_BACK:
			loadDetail();
			AccountUtil.loadUserInfo(this);
			break;

		default:
			break;

		}

	}

	/**
	 * Shows a loading indicator and requests the detail for currentUserID. On a network failure it
	 * only shows a toast. On a reply it rebuilds every dynamic section, the header and the title.
	 * It is the refresh step that every action on this screen calls after it succeeds.
	 */
	void loadDetail() {
		DialogView.loadingShow(this, "正在加载,请稍等");

		ContactHttpApi.getContactInfo(currentUserID,
				new AjaxCallBack<String>() {

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						if (!isFinishing()) {
							DialogView.loadingHide();
							DialogView.toastShow(getApplicationContext(),
									"请求失败了,请检查网络");
						}
					}

					@Override
					public void onSuccess(String result) {
						if (!isFinishing()) {
							// Clearing first keeps repeated loads after each action from stacking
							// duplicate rows and buttons.
							removeAllChildrenItem();
							DialogView.loadingHide();
							JSONObject j = JSONObject.parseObject(result);

							boolean success = j.getBoolean("success");
							if (!success) {
								final Intent data = new Intent();
								data.putExtra("un", currentUserID);
								setResult(ContactListBaseAct.RESULT_CALL_SYS_MESSAGE, data);
								// Calling the superclass finish skips this class's finish, which
								// would otherwise replace RESULT_CALL_SYS_MESSAGE and the "un"
								// extra with RESULT_OK.
								ContactInfoActivity.super.finish();
							} else {
								String user_detail = j.getString("user_detail");
								JSONObject jsUserDetail = JSON
										.parseObject(user_detail);
								currentUser_Shopid = jsUserDetail
										.getString("shopid");
								currentUser_isFriend = jsUserDetail
										.getBoolean("isFriend");
								currentUser_QRcode = jsUserDetail.getString("QRcode");
								contactUser = JSONObject.parseObject(
										user_detail, ContactBaseBean.class);
								List<ContactDetailItem> listUserInfo = JSON
										.parseArray(j.getString("user_info"),
												ContactDetailItem.class);
								// the QR card row is placed before the first button of each button run
								boolean isAddQRcode = false;
								// Text and QR rows both land in layUserInfo, and buttons go to
								// layUserBtns. Types [text, btn, btn] give info rows text, QR and
								// two buttons. Types [text, btn, text, btn] give info rows text,
								// QR, text, QR.
								for (int i = 0; i < listUserInfo.size(); i++) {
									ContactDetailItem item = listUserInfo
											.get(i);
									String type = item.getType();
									if (type.equals("text")) {
										isAddQRcode = false;
										addTextItem(item, true);
									} else if (type.equals("btn")) {
										if (!isAddQRcode) {
											isAddQRcode = true;
											addQRcodeItem();
										}
										addButtonItem(item, true);
									}
								}
								// Runs when the list has no buttons or ends on a text item. For
								// example, [text, btn, text] ends with the flag false, so a second
								// QR row is appended after the last text row.
								if (!isAddQRcode) {
									addQRcodeItem();
								}
								// The phone button is hidden when there is no shop_detail or when
								// the shop phone is 7 characters or fewer.
								final FrameLayout phoneBtn = (FrameLayout) findViewById(R.id.phoneBtn);
								if (j.containsKey("shop_detail")) {
									JSONObject jsShopDetail = JSON.parseObject(j
											.get("shop_detail").toString());
									shop_link = jsShopDetail.getString("shop_link");
									shop_logo = jsShopDetail.getString("shop_logo");
									shop_name = jsShopDetail.getString("shop_name");
									shop_add = jsShopDetail.getString("shop_add");
									shop_id = jsShopDetail.getString("shop_id");
									shop_ver = jsShopDetail.getString("shop_ver");
									shop_phone = jsShopDetail
											.getString("shop_phone");
									shop_lng = jsShopDetail.getString("shop_lng");
									shop_lat = jsShopDetail.getString("shop_lat");
									sqInfo = jsShopDetail.getJSONObject("sqInfo");
									ImageDisplayUtil.getAvatar(
											ContactInfoActivity.this, imgShop,
											shop_logo);
									// Only numbers longer than 7 characters enable dialing: an
									// 8-digit number gets a tap handler, and a 7-digit one hides
									// the button.
									if (shop_phone.length() > 7) {
										phoneBtn.setOnClickListener(new OnClickListener() {

											@Override
											public void onClick(View v) {
												JSBridgeUtil.openTel(
														ContactInfoActivity.this,
														shop_name, shop_phone);
											}
										});
									} else {
										phoneBtn.setVisibility(View.GONE);
									}
									TextView intoShopBtn = (TextView) findViewById(R.id.intoShopBtn);
									// Only the label changes for shop_ver "19"; the click still
									// goes to the map screen through onClick.
									if (shop_ver.equals("19")) {
										intoShopBtn.setText("进入社区");
									}
									// Neither view has a tag, so onClick falls through to the id
									// switch and opens the map with the shop name, address and
									// coordinates.
									intoShopBtn
											.setOnClickListener(ContactInfoActivity.this);
									FrameLayout positionBtn = (FrameLayout) findViewById(R.id.positionBtn);
									positionBtn
											.setOnClickListener(ContactInfoActivity.this);
								} else {
									phoneBtn.setVisibility(View.GONE);
								}
								// The business section is shown only when business_info exists and
								// is a non-empty array. Its text items become "key:value" lines,
								// and its buttons go to the business button container.
								if (j.containsKey("business_info")) {
									if (JSON.parseArray(
											j.getString("business_info"))
											.size() != 0) {
										layBusiness.setVisibility(View.VISIBLE);
										List<ContactDetailItem> listShop = JSON
												.parseArray(
														j.getJSONArray(
																"business_info")
																.toJSONString(),
														ContactDetailItem.class);
										for (ContactDetailItem item : listShop) {
											String type = item.getType();
											if (type.equals("text")) {

												addShopTextItem(item, false);

											} else if (type.equals("btn")) {
												addButtonItem(item, false);
											}
										}
									} else {
										layBusiness.setVisibility(View.GONE);
									}
								} else {
									layBusiness.setVisibility(View.GONE);
								}

								ImageDisplayUtil.getAvatar(
										ContactInfoActivity.this, imgHead,
										contactUser.getUserHeadImageUrl());
								nickName = contactUser.getUserName();
								userName.setText("昵称：" + jsUserDetail.getString("userName_real"));
								userMark.setText(nickName);
								// Friends get a tap handler that edits the remark. For
								// non-friends, the label's compound drawables are cleared instead.
								if (currentUser_isFriend) {
									userMark.setOnClickListener(new OnClickListener() {

										@Override
										public void onClick(View v) {
											changeMarkNameOnClick();
										}
									});
								} else {
									userMark.setCompoundDrawables(null, null,
											null, null);
								}

								userNumberTv.setText("账号:"
										+ contactUser.getUserId());
								titleBtn.setText(nickName + "的资料");
								// Runs after contactUser is replaced, so the locally stored copy
								// receives the newly fetched name, phone and avatar.
								updateUserInfo();
								// The scroll view stays hidden from onCreate until the first
								// successful load reaches this point.
								scrollView.setVisibility(View.VISIBLE);
								
								
							}
						}
					}

				});
	}

	/**
	 * Tag names are matched ignoring case, and each match returns at once. Views without a tag,
	 * and tags matching no action, fall through to the id switch, where only intoShopBtn and
	 * positionBtn do anything.
	 */
	@Override
	public void onClick(View view) {
		String tag = (String) view.getTag();
		if (tag != null) {

			if (tag.equalsIgnoreCase("addFriend")) {
				onClick_AddFriend();
				return;
			}
			if (tag.equalsIgnoreCase("removeFriend")) {
				onClick_RemoveFriend();
				return;
			}
			if (tag.equalsIgnoreCase("removeWatchShop")) {
				onClick_RemoveWatchShop();
				return;
			}
			if (tag.equalsIgnoreCase("watchShop")) {
				onClick_WatchShop();
				return;
			}
			if (tag.equalsIgnoreCase("openShop")) {
				openShop();
				return;
			}

			if (tag.equalsIgnoreCase("openChatPanel")) {
				// Uses contactUser, so this button only exists after a successful load.
				TalkUtil.startTalk(this, contactUser.getUserId());
				return;
			}
			if (tag.equalsIgnoreCase("info_changeMarkName")) {

				changeMarkNameOnClick();
				return;
			}
		}
		switch (view.getId()) {
		case R.id.intoShopBtn:
		case R.id.positionBtn:
			Intent itNave = new Intent(this, MapShowActivity.class);
			NaveInfoModle naveItem = new NaveInfoModle(shop_name, shop_add,
					shop_lat, shop_lng);
			itNave.putExtra("item", naveItem);
			startActivity(itNave);
			break;
		default:
			break;
		}
	}

	/**
	 * Replaces any open dialog with an editable request dialog prefilled with a greeting. On
	 * confirm it URL-encodes the message and sends a friend request from the signed-in user to the
	 * contact. A successful reply reloads the screen and shows the server's msg. isContactChange
	 * is not set on this path.
	 */
	void onClick_AddFriend() {
		if (dg != null) {
			dg.dismiss();
		}
		dg = DialogView.CreateDialog(this, "加为好友", "您需要发送验证申请,等待对方通过", "发送", "取消",
				true, "嗨", true, new OnDialogClickListener() {

					@Override
					public void onConfirmClick(Dialog dg, View v, String editStr) {
						DialogView.loadingShow(ContactInfoActivity.this,
								"正在添加好友");
						String msg = "";
						try {
							// UTF-8 is a charset every Java platform must support, so the empty
							// catch is not reached in practice.
							msg = URLEncoder.encode(editStr, "UTF-8");

						} catch (UnsupportedEncodingException e) {
						}
						final String tarId = contactUser.getUserId();
						final String myId = AccountUtil.getUser().getUserId();
						AjaxCallBack<String> callBack = new AjaxCallBack<String>() {

							@Override
							public void onFailure(Throwable t, int errorNo,
									String strMsg) {

								DialogView.loadingHide();
								DialogView.toastShow(
										ContactInfoActivity.this, "请求失败了,请检查网络");

							}

							@Override
							public void onSuccess(String t) {
								JSONObject j = JSONObject.parseObject(t);
								loadDetail();
								DialogView.loadingHide();
								DialogView.toastShow(
										ContactInfoActivity.this,
										j.getString("msg"));
							}
						};
						
						ContactHttpApi.addWatchFriendOrShop(msg, tarId, myId,
								"friend", callBack);
						// This dg is the listener's parameter, which shadows the field of the same
						// name.
						dg.dismiss();
					}

				});
		dg.show();
	}

	/**
	 * Confirms, then asks the server to end the friendship with the contact, sending the id with
	 * its prefix cut off. Success marks isContactChange and reloads.
	 */
	void onClick_RemoveFriend() {
		if (dg != null) {
			dg.dismiss();
		}
		dg = DialogView.CreateDialog(this, "取消好友", "您确定要取消他的好友关系吗?", "确定",
				"取消", false, null, true, new OnDialogClickListener() {

					@Override
					public void onConfirmClick(Dialog dg, View v, String editStr) {
						DialogView.loadingShow(ContactInfoActivity.this,
								"正在取消好友");
						String userId = contactUser.getUserId();
						// Only the part after the first underscore is sent, e.g. "privovel_12345"
						// becomes "12345" and "privovel_a_b" becomes "a".
						if (userId.startsWith("privovel_")) {
							userId = userId.split("_")[1];
						}
						AjaxCallBack<String> callBack = new AjaxCallBack<String>() {

							@Override
							public void onFailure(Throwable t, int errorNo,
									String strMsg) {

								DialogView.loadingHide();
								DialogView.toastShow(
										ContactInfoActivity.this, "请求失败了,请检查网络");
							}

							@Override
							public void onSuccess(String t) {

								// The flag is set before the reply is parsed, so it stays true
								// even if parsing the reply fails.
								isContactChange = true;
								JSONObject j = JSONObject.parseObject(t);
								loadDetail();
								DialogView.loadingHide();
								DialogView.toastShow(
										ContactInfoActivity.this,
										j.getString("msg"));
							}
						};
						final String myId = AccountUtil.getUser().getUserId();
						ContactHttpApi.cancelWatchFriendOrShop(
								ContactInfoActivity.this,
								userId, callBack, myId, "friend");
						dg.dismiss();

					}

				});
		dg.show();
	}

	void onClick_RemoveWatchShop() {
		// Shop ids must keep the "privovel_" prefix. Unlike friend ids, the full prefixed id is sent
		// to the server.
		if (!currentUser_Shopid.startsWith("privovel_")) {
			DialogView.toastShow(this, "店铺ID异常,操作终止");
		} else {
			// Closes the dialog from an earlier action so that only one is held in dg.
			if (dg != null) {
				dg.dismiss();
			}
			dg = DialogView.CreateDialog(this, "取消收藏", "您确定要取消收藏该店铺吗?", "确定",
					"取消", false, null, true, new OnDialogClickListener() {

						@Override
						public void onConfirmClick(Dialog dg, View v,
								String editStr) {
							DialogView.loadingShow(ContactInfoActivity.this,
									"正在取消收藏");
							AjaxCallBack<String> callBack = new AjaxCallBack<String>() {

								@Override
								public void onFailure(Throwable t, int errorNo,
										String strMsg) {

									DialogView.loadingHide();
									DialogView.toastShow(
											ContactInfoActivity.this,
											"请求失败了,请检查网络");
								}

								@Override
								public void onSuccess(String t) {

									isContactChange = true;
									JSONObject j = JSONObject.parseObject(t);
									loadDetail();
									DialogView.loadingHide();
									DialogView.toastShow(
											ContactInfoActivity.this,
											j.getString("msg"), true);
								}
							};
							final String myId = AccountUtil.getUser()
									.getUserId();
							ContactHttpApi.cancelWatchFriendOrShop(
									ContactInfoActivity.this,
									currentUser_Shopid, callBack, myId, "shop");

							// Runs right after the request is sent, without waiting for the
							// server's reply.
							setResult(RESULT_OK);
							dg.dismiss();

						}

					});
			dg.show();

		}

	}

	/**
	 * Follows the contact's shop right away, with no confirmation dialog, and sends an empty
	 * message. The same prefix check as unfollowing guards it. Success reloads the screen, but
	 * isContactChange is not set.
	 */
	void onClick_WatchShop() {
		if (!currentUser_Shopid.startsWith("privovel_")) {
			DialogView.toastShow(this, "店铺ID异常,操作终止");
		} else {
			DialogView.loadingShow(this, "正在收藏店铺");
			final String myId = AccountUtil.getUser().getUserId();
			AjaxCallBack<String> callBack = new AjaxCallBack<String>() {

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {

					DialogView.loadingHide();
					DialogView.toastShow(ContactInfoActivity.this, "请求失败了,请检查网络");
				}

				@Override
				public void onSuccess(String t) {

					JSONObject j = JSONObject.parseObject(t);
					loadDetail();
					DialogView.loadingHide();
					DialogView.toastShow(ContactInfoActivity.this,
							j.getString("msg"));
				}
			};
			ContactHttpApi.addWatchFriendOrShop("", currentUser_Shopid,
					myId, "shop", callBack);
			setResult(RESULT_OK);
		}
	}

	/**
	 * Layout containers are found before removeAllChildrenItem and loadDetail, because both use
	 * them. loadDetail only starts the request here, and its success callback writes to titleBtn,
	 * which is looked up just after.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		dip2px_10 = DensityUtil.dip2px(this, 10);
		dip2px_5 = DensityUtil.dip2px(this, 5);
		setContentView(R.layout.act_contact_info);
		new Dashboard_close(this);
		initView();
		inflater = this.getLayoutInflater();
		currentUserID = getIntent().getStringExtra("id");

		// A "privovel_" prefixed id is cut to the part after the first underscore, e.g. "privovel_12345"
		// becomes "12345". All later requests and the isSelf check use the cut id.
		if (currentUserID.startsWith("privovel_")) {
			currentUserID = currentUserID.split("_")[1];

		}
		// Shows the cut id until a load replaces it with the id from the server's user detail.
		userNumberTv.setText("账号:" + currentUserID);
		// Top-bar configuration string holding style type 3 and a single left button with id
		// titleBtn, whose parameter is finish. Its title is later replaced with the contact's
		// name.
		int initStyleType = 3;
		StringBuffer jsonParam = new StringBuffer("CUSTOMTOPBAR")
				.append("{styleType:")
				.append(initStyleType)
				.append(",")
				.append("buttons:[")
				.append("{id:'titleBtn',img:'glyphicons_224_chevron_left',title:'个人资料',action:'openFun',param:'finish',type:'normal',algin:'left',enable:true}")
				.append("]}");

		CustomMenuUtil.initCustomMenuBar(this, null, jsonParam.toString());
		layBusiness = (LinearLayout) findViewById(R.id.layBusiness);
		layBusinessBtns = (LinearLayout) findViewById(R.id.layBusinessBtns);
		layBusinessInfo = (LinearLayout) findViewById(R.id.layBusinessInfo);
		layUserInfo = (LinearLayout) findViewById(R.id.layUserInfo);
		layUserBtns = (LinearLayout) findViewById(R.id.layUserBtns);
		imgShop = (ImageView) findViewById(R.id.imgShop);
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		scrollView.setVisibility(View.GONE);
		LinearLayout openShopArea = (LinearLayout) findViewById(R.id.openShopArea);
		openShopArea.setOnClickListener(this);

		removeAllChildrenItem();
		loadDetail();
		titleBtn = (Button) CustomMenuUtil.getButton(ContactInfoActivity.this, null,
				"titleBtn");
		// Compares the signed-in account's number with the cut id. Only for the user's own profile
		// is the edit arrow shown and the header made to open the profile edit page for a result.
		final boolean isSelf = AccountUtil.getUser().getNumber()
				.equals(currentUserID);
		if (isSelf) {
			userEditArrow.setVisibility(View.VISIBLE);
			
			layHead.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (isSelf) {
						final Intent i=new Intent(ContactInfoActivity.this,WebViewActivity.class);
						String url ="APP_CACHE_DIR/files/PrivovelData_server/WebContent/uc/UcUserInfo.html";
						i.putExtra("url", url);
						startActivityForResult(i, EDIT_SELF_INFO_BACK);
						
					}
				}
			});
		}

	}

	/**
	 * The back key goes through the overridden finish, so the caller always receives RESULT_OK
	 * with isContactChange.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Reuses this screen for a new id, with the same prefix cut as onCreate, and reloads. The self
	 * check and header listener set in onCreate are not recomputed here.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		currentUserID = intent.getStringExtra("id");
		if (currentUserID.startsWith("privovel_")) {
			currentUserID = currentUserID.split("_")[1];
		}
		loadDetail();
		super.onNewIntent(intent);

	}

	/**
	 * Opens the shop link in the web view and closes this screen, which passes RESULT_OK and
	 * isContactChange back through finish.
	 */
	public void openShop() {

		final Intent it = new Intent(this, WebViewActivity.class);
		it.putExtra("url", shop_link);
		this.startActivity(it);
		this.finish();
		
	}

	/**
	 * Empties the four containers that loads fill. The header views, shop fields and listeners set
	 * on fixed views are left as they are.
	 */
	public void removeAllChildrenItem() {
		layUserInfo.removeAllViews();
		layUserBtns.removeAllViews();
		layBusinessInfo.removeAllViews();
		layBusinessBtns.removeAllViews();
	}

	/**
	 * Looks up the contact stored under the signed-in account with type USER. If one exists, its
	 * name, phone and avatar are overwritten with the server values and saved. A contact with no
	 * local entry is not added.
	 */
	void updateUserInfo() {
		ContactBaseBean cb = ContactDBHelper.getInstance()._getContact(
				AccountUtil.getUser().getNumber(), contactUser.getUserId(),
				"USER");
		if (cb != null) {
			cb.setUserName(this.contactUser.getUserName());
			cb.setUserPhone(contactUser.getUserPhone());
			cb.setUserHeadImageUrl(contactUser.getUserHeadImageUrl());
			PrivovelApp.getInstance().saveToDB(cb);
		}
	}

}

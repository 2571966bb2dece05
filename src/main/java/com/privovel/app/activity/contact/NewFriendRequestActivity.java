/*
 * Shows the signed-in user's incoming friend requests in a list and lets the user accept one.
 * onCreate builds the list, footer and top bar, then fetches the requests over HTTP. fillData
 * drops entries whose user id is "guest" and passes the rest to NotifyListDataChanged, which
 * copies them into ukContactList; MyAdapter and both click listeners read that list. Tapping an
 * entry already marked as a friend opens its profile; tapping any other entry opens a dialog whose
 * confirm button calls agreeFriend, which on success removes the entry and lowers the stored
 * request count by one. Back, or the top-bar button, ends the screen through Return, which reports
 * whether any request was accepted.
 */
package com.privovel.app.activity.contact;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.privovel.app.PrivovelApp;
import com.privovel.app.R;
import com.privovel.app.activity.BasicFinalActivity;
import com.privovel.app.help.SharedPreferencesHelp;
import com.privovel.app.httpApi.ContactHttpApi;
import com.privovel.app.interfaces.OnDialogClickListener;
import com.privovel.app.model.ContactBaseBean;
import com.privovel.app.model.help.ContactDBHelper;
import com.privovel.app.util.AccountUtil;
import com.privovel.app.util.CustomMenuUtil;
import com.privovel.app.util.TabNoticeUtil;
import com.privovel.app.view.Dashboard_close;
import com.privovel.app.view.dialog.DialogView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * 新的朋友（好友请求）
 */
public class NewFriendRequestActivity extends BasicFinalActivity {
	/**
	 * Footer row added below the list; onCreate hides it as soon as it is inflated.
	 */
	protected View footView;
	/**
	 * Guards the scroll listener: loadMore is called only while this is false.
	 */
	protected boolean loadingMore = false;
	/**
	 * Set to true after a request is accepted; Return puts it in the result intent under
	 * "isContactChange".
	 */
	boolean isContactChange = false;

	private MyAdapter adapter = new MyAdapter();
	private LayoutInflater inflater;
	/**
	 * Decoded once in onCreate. It is the avatar for entries without an image URL, and FinalBitmap
	 * uses it while loading and on failure. onDestroy recycles it.
	 */
	private Bitmap defaultHeadBitmap;
	/**
	 * Starts false, and loadMore runs only while it is true and the list comes to rest at the
	 * footer row.
	 */
	private boolean allowLoadMore = false;
	private FinalBitmap fb;
	/**
	 * Set by NotifyListDataChanged; when false, getView hides the avatar view of every row.
	 */
	private boolean showHeadImage;

	public void loadMore() {
	}

	/**
	 * Sends an accept request for the given entry's user id on behalf of the signed-in user, with
	 * a loading dialog shown until the reply. The reply is JSON with a boolean "success" and a
	 * "msg" text; msg is shown as a toast whether or not the accept succeeded.
	 */
	private void agreeFriend(final ContactBaseBean mUKContactBean) {
		DialogView.loadingShow(this, "正在添加好友…");
		String tarId = mUKContactBean.getUserId();
		String myId = AccountUtil.getUser().getNumber();
		ContactHttpApi.agreeFriend(myId, tarId, new AjaxCallBack<String>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				DialogView.loadingHide();
				DialogView.toastShow(NewFriendRequestActivity.this,
						"请求失败了,请检查网络");
			}

			@Override
			public void onSuccess(String t) {
				// The reply can arrive after the screen has closed; then only the stored count is
				// updated, and the loading dialog is not hidden here.
				if (!isFinishing()) {
					DialogView.loadingHide();
					try {
						JSONObject j = JSONObject.parseObject(t);
						// fastjson's getBoolean returns a Boolean, so a reply without "success"
						// gives null; unboxing it throws, and the catch below then takes the
						// failure path.
						boolean success = j.getBoolean("success");
						String msg = j.getString("msg");
						if (success) {
							isContactChange = true;
							// The bean passed in comes from ukContactList through the click
							// listener and the dialog, so this removes that same entry.
							ukContactList.remove(mUKContactBean);
							// When the last request is accepted, the empty notice takes the list's
							// place.
							if (ukContactList.isEmpty()) {
								tvEmptyNotice.setVisibility(View.VISIBLE);
								listView.setVisibility(View.GONE);
							}
							adapter.notifyDataSetChanged();
							// Lowers the stored pending-request count by one for each accepted
							// request; for example, 3 becomes 2.
							ContactDBHelper
									.getInstance()
									.setRequestFriendsCount(
											ContactDBHelper.getInstance()
													.getRequestFriendsCount() - 1);
						}
						DialogView.toastShow(NewFriendRequestActivity.this, msg);
					} catch (Exception e) {
						// A reply that cannot be parsed is handled like a network failure: the
						// dialog is hidden and the network toast is shown.
						onFailure(e, 0, "onSuccess解析失败");
					}

				} else {
					// The screen is finishing, so the list is left alone, but a successful accept
					// still lowers the stored count; parse errors are ignored here.
					try {
						if (JSONObject.parseObject(t).getBoolean("success")) {
							ContactDBHelper
									.getInstance()
									.setRequestFriendsCount(
											ContactDBHelper.getInstance()
													.getRequestFriendsCount() - 1);
						}
					} catch (Exception e) {
					}
				}
			}
		});
	}

	/**
	 * Single data source for MyAdapter and both click listeners. NotifyListDataChanged replaces it
	 * wholesale and agreeFriend shrinks it.
	 */
	private List<ContactBaseBean> ukContactList = new ArrayList<ContactBaseBean>();// 数据源

	private ListView listView;

	private TextView tvEmptyNotice;

	/**
	 * Parses the getRequestFriends reply as a JSON array of ContactBaseBean. If nothing is left
	 * after the filter, or parsing fails, the empty notice replaces the list; otherwise the
	 * entries are shown with avatars on.
	 */
	private void fillData(String data) {
		try {
			List<ContactBaseBean> list = JSON.parseArray(data,
					ContactBaseBean.class);
			List<ContactBaseBean> listAdd = new ArrayList<ContactBaseBean>();
			for (ContactBaseBean contactBaseBean : list) {
				// Entries whose user id is "guest" are left out; a null user id throws here and
				// ends in the catch below.
				if (!contactBaseBean.getUserId().equals("guest")) {
					listAdd.add(contactBaseBean);
				}
			}
			if (listAdd.isEmpty()) {
				tvEmptyNotice.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			} else {
				NotifyListDataChanged(listAdd, true);
			}
		} catch (Exception e) {
			DialogView.toastShow(getApplicationContext(), "加载失败");
			tvEmptyNotice.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		}
	}

	/**
	 * Replaces the whole list with a copy of the given entries, hides the loading dialog and
	 * redraws. A null list leaves everything unchanged, including showHeadImage and the loading
	 * dialog.
	 */
	protected void NotifyListDataChanged(List<ContactBaseBean> mUKContactList,
			boolean showHeadImage) {
		if (mUKContactList != null) {
			this.showHeadImage = showHeadImage;
			ukContactList.clear();
			ukContactList.addAll(mUKContactList);
			DialogView.loadingHide();
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_ukcontact_list_base);
		new Dashboard_close(NewFriendRequestActivity.this);
		inflater = getLayoutInflater();
		fb = FinalBitmap.create(this);
		this.defaultHeadBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.head_default_yixin);
		footView = inflater.inflate(R.layout.act_ukcontact_list_base_foot, null);
		footView.setVisibility(View.GONE);

		listView = (ListView) findViewById(R.id.listView);
		tvEmptyNotice = (TextView) findViewById(R.id.tvEmptyNotice);
		// The footer is added before setAdapter, because older ListView versions reject
		// addFooterView once an adapter is set.
		listView.addFooterView(footView);
		listView.setAdapter(adapter);
		// This listener is replaced a few lines below by setOnItemClickListener, since a ListView
		// keeps only one item click listener.
		listView.setOnItemClickListener(new DefaultOnItemClickListener());
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			private int visibleLastIndex = 0; // 最后的可视项索引

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// 计算最后可见条目的索引
				visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The footer sits one row past the data, so lastIndex equals the data count. With
				// 5 requests the data rows are 0–4 and the footer is row 5, and loadMore fires
				// only when the list comes to rest with row 5 as the last visible row.
				int itemsLastIndex = adapter.getCount() - 1; // 数据集最后一项的索引
				int lastIndex = itemsLastIndex + 1;
				if (allowLoadMore && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& visibleLastIndex == lastIndex) {
					if (!loadingMore) {
						Log.i("LOADMORE", "loading...");
						loadMore();
					}
				}
			}
		});
		String jsonParam = "CUSTOMTOPBAR"
				+ "{"
				+ "buttons:["
				+ "{img:'glyphicons_224_chevron_left',title:'新的好友请求',action:'openFun',param:'Return',type:'normal',algin:'left',enable:true}"
				+ "]}";
		CustomMenuUtil.initCustomMenuBar(NewFriendRequestActivity.this, null,
				jsonParam);
		// Stores the label and color in textStr and textColor; MyAdapter sets its own label and
		// color for each row.
		setTextStyle("查看", 0xff00aa00);
		// Entries already marked as friends open the profile screen; any other entry opens the
		// accept dialog.
		setOnItemClickListener(new UKOnItemClickListener() {
			@Override
			public void onItemClick(ContactBaseBean mUKContactBean) {
				if (mUKContactBean.isFriend()) {
					Intent intent = new Intent(NewFriendRequestActivity.this,
							ContactInfoActivity.class);
					intent.putExtra("id", mUKContactBean.getUserId());
					startActivity(intent);
				} else {
					showAuthDialog(mUKContactBean);
				}

			}

		});
		// Either callback hides this loading dialog; after a successful fetch, fillData then
		// chooses between the list and the empty notice.
		DialogView.loadingShow(this);
		ContactHttpApi.getRequestFriends(AccountUtil.getUser().getNumber(),
				new AjaxCallBack<String>() {
					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						DialogView.loadingHide();
						DialogView.toastShow(getApplicationContext(), "加载失败");
						tvEmptyNotice.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
					}

					@Override
					public void onSuccess(String t) {
						DialogView.loadingHide();
						fillData(t);
					}
				});
	}

	@Override
	protected void onDestroy() {
		// The null and isRecycled checks keep recycle from running on a bitmap that is already
		// gone.
		if (defaultHeadBitmap != null && !defaultHeadBitmap.isRecycled()) {
			defaultHeadBitmap.recycle();
			defaultHeadBitmap = null;
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bRet = false;
		switch (keyCode) {
		// Back is consumed here and routed through Return, so the result intent is set before the
		// screen closes.
		case KeyEvent.KEYCODE_BACK:
			bRet = true;
			Return();
			break;

		default:
			bRet = super.onKeyDown(keyCode, event);
			break;
		}
		return bRet;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 清空新朋友消息通知
		PrivovelApp.getInstance().getNotificationManager()
				.cancel(10003);
		SharedPreferencesHelp.getInstance().setNewFriendNotice(false);
		TabNoticeUtil.sendNoticeContact(true);

	}

	/**
	 * Always answers RESULT_OK; the caller learns from the "isContactChange" extra whether any
	 * request was accepted during this visit.
	 */
	public void Return() {
		Intent it = new Intent();
		it.putExtra("isContactChange", isContactChange);
		setResult(RESULT_OK, it);
		finish();
	}

	/**
	 * Opens the profile of the tapped entry whether or not it is a friend. Taps on the footer row
	 * are ignored because its position equals the list size.
	 */
	private class DefaultOnItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (position < ukContactList.size()) {
				ContactBaseBean ukContactBean = ukContactList.get(position);
				if (!ukContactBean.isFriend()) {
					Intent intent = new Intent(NewFriendRequestActivity.this,
							ContactInfoActivity.class);
					intent.putExtra("id", ukContactBean.getUserId());
					startActivity(intent);
				} else {
					Intent intent = new Intent(NewFriendRequestActivity.this,
							ContactInfoActivity.class);
					intent.putExtra("id", ukContactBean.getUserId());
					startActivity(intent);
				}
			}
		}
	}

	/**
	 * Label and color stored by setTextStyle.
	 */
	protected int textColor;
	protected String textStr;

	/**
	 * Replaces the ListView's single item click listener, so the last listener set wins.
	 */
	protected void setOnItemClickListener(UKOnItemClickListener listener) {
		listView.setOnItemClickListener(listener);
	}

	protected void setTextStyle(String textStr, int textColor) {
		this.textStr = textStr;
		this.textColor = textColor;
	}

	/**
	 * Binds each request row from ukContactList. Rows are reused through convertView, so every
	 * view field is set on each call to avoid leftovers from another entry.
	 */
	private class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return ukContactList.size();
		}

		@Override
		public Object getItem(int position) {
			return ukContactList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			if (convertView == null) {
				// Inflated with no parent, so the row root's own layout params are not applied.
				view = inflater.inflate(R.layout.act_ukcontact_list_base_item,
						null);
			} else {
				view = convertView;
			}
			ContactBaseBean ukContactBean = ukContactList.get(position);
			TextView nameText = (TextView) view
					.findViewById(R.id.contactitem_nick);
			nameText.setText(ukContactBean.getUserName() + " ("
					+ ukContactBean.getUserId() + ")");
			TextView phoneText = (TextView) view
					.findViewById(R.id.contactitem_phone);
			// The bean's belongUserId value is shown as the verification text, with "无" when it is
			// null or empty.
			String authMsg = ukContactBean.getBelongUserId();
			if (!ukContactBean.isFriend()) {
				if (authMsg != null && authMsg.length() > 0) {
					phoneText.setText("验证信息：" + authMsg);
				} else {
					phoneText.setText("验证信息：无");
				}
			} else {
				// Cleared for friends so a recycled row does not keep another entry's verification
				// text.
				phoneText.setText("");
			}

			ImageView imageView = (ImageView) view
					.findViewById(R.id.contactitem_avatar_iv);
			if (showHeadImage) {
				imageView.setVisibility(View.VISIBLE);
				// A null or empty URL shows the default avatar directly; otherwise FinalBitmap
				// loads the URL and shows the default while loading and on failure.
				if (ukContactBean.getUserHeadImageUrl() == null
						|| ukContactBean.getUserHeadImageUrl().equals("")) {
					imageView.setImageBitmap(defaultHeadBitmap);
				} else {
					fb.display(imageView, ukContactBean.getUserHeadImageUrl(),
							defaultHeadBitmap, defaultHeadBitmap);
				}
			} else {
				imageView.setVisibility(View.GONE);
			}

			TextView noteText = (TextView) view.findViewById(R.id.contactitem_note);
			// Friends show a grey "已添加"; pending requests show a green "查看".
			if (ukContactBean.isFriend()) {
				noteText.setText("已添加");
				noteText.setTextColor(0xff888888);
			} else {
				noteText.setText("查看");
				noteText.setTextColor(0xff00aa00);
			}
			return view;
		}

	}

	/**
	 * Looks up the tapped entry by position in ukContactList and passes it to the abstract
	 * onItemClick.
	 */
	public abstract class UKOnItemClickListener implements
			AdapterView.OnItemClickListener {
		public abstract void onItemClick(ContactBaseBean returnContact);

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			ContactBaseBean ukContactBean = ukContactList.get(position);
			onItemClick(ukContactBean);
		}
	}

	/**
	 * Shows who sent the request, with its belongUserId value as the verification text ("无" when
	 * empty). Confirm dismisses the dialog and then calls agreeFriend; cancel falls back to the
	 * listener's default handling and leaves the request in place.
	 */
	private void showAuthDialog(final ContactBaseBean mUKContactBean) {
		String authMsg = mUKContactBean.getBelongUserId();
		if (authMsg == null || authMsg.equals("")) {
			authMsg = "无";
		}
		String msg = mUKContactBean.getUserName() + "("
				+ mUKContactBean.getUserId() + ") 请求添加您为好友\n\n验证信息："
				+ authMsg + "\n";
		Dialog dg = DialogView.CreateDialog(this, "好友请求",
				msg, "同意", "忽略",false,
				null, true, new OnDialogClickListener() {

					@Override
					public void onCancelClick(Dialog dg, View v, String editStr) {
						super.onCancelClick(dg, v, editStr);
					}

					@Override
					public void onConfirmClick(Dialog dg, View v, String editStr) {
						dg.dismiss();
						agreeFriend(mUKContactBean);
					}
				});
		dg.show();
	}
}

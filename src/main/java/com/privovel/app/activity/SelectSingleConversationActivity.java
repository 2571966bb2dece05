/*
 * Android screen that lets the user pick one contact and hands that contact's user_id back to the
 * caller through setResult. The pick can come from tapping a list row or from the local search
 * screen. Contacts for the current account are read from ContactDBHelper; if none are stored yet,
 * an asynchronous refresh runs first. Both paths post INIT_SUCCESS or INIT_FAILE to the handler,
 * which builds or refreshes the adapter and switches between the list and the reload layout. A
 * contact-notice broadcast reloads the list in place, and the index bar scrolls the list through
 * the adapter's SectionIndexer while showing the touched letter in an overlay window.
 */
package com.privovel.app.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.privovel.app.R;
import com.privovel.app.activity.contact.ContactLocalSearchAct;
import com.privovel.app.interfaces.IContactDataRefreshListener;
import com.privovel.app.model.ContactBaseBean;
import com.privovel.app.model.help.ContactDBHelper;
import com.privovel.app.util.AccountUtil;
import com.privovel.app.util.CustomMenuUtil;
import com.privovel.app.util.ImageDisplayUtil;
import com.privovel.app.util.pinyin.PingYinUtil;
import com.privovel.app.view.ContactIndexBar;
import com.privovel.app.view.dialog.DialogView;

import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

public class SelectSingleConversationActivity extends BasicFinalActivity implements AdapterView.OnItemClickListener {

	@ViewInject(id = R.id.lvContact)
	ListView lvContact;

	@ViewInject(id = R.id.sideBar)
	ContactIndexBar sideBar;

	/**
	 * Floating letter shown while the index bar is touched; it is inflated in onCreate but only
	 * attached to a window on the bar's first message.
	 */
	private TextView mDialogText;
	/**
	 * Stays null until the overlay is added, so onDestroy removes mDialogText only if it was
	 * actually attached.
	 */
	private WindowManager mWindowManager;
	private ContactAdapter adapter;
	/**
	 * The adapter reads this field on every call, so replacing the list object takes effect at the
	 * next notifyDataSetChanged.
	 */
	private List<ContactBaseBean> myContactList;

	@ViewInject(id = R.id.contact_loadFaile)
	RelativeLayout contact_loadFaile;

	@ViewInject(id = R.id.contact_loadSuccess)
	RelativeLayout contact_loadSuccess;
	/**
	 * The click attribute routes the reload button to refreshCache(View) by method name.
	 */
	@ViewInject(id = R.id.contact_ReloadBtn, click = "refreshCache")
	Button contact_ReloadBtn;

	private static final int INIT_FAILE = 1102272303;
	private static final int INIT_SUCCESS = 1102272000;

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case INIT_SUCCESS:
				// The first success creates and attaches the adapter; later successes, such as
				// after a reload, only tell the existing adapter to redraw from the current list.
				if (adapter == null) {
					adapter = new ContactAdapter();
					lvContact.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
				showSuccessView();
				break;
			case INIT_FAILE:
				showFaileView();
				break;
			}
		}
	};

	/**
	 * showLoadingView must run first, because it sets up the index bar and click listener that
	 * stay in place for the screen's lifetime.
	 */
	public void init() {
		showLoadingView();
		myContactList = ContactDBHelper.getInstance().getContacts(AccountUtil.getUser().getNumber(), "USER");
		// An empty result means nothing is stored locally yet, so the contacts are fetched;
		// otherwise the stored list is shown at once.
		if (myContactList.isEmpty()) {
			// 第一次拉取
			refreshCache(null);
		} else {
			handler.sendEmptyMessage(INIT_SUCCESS);
		}

	}

	/**
	 * Does nothing until the adapter exists, so a notice that arrives during the first load is
	 * dropped. The list is refilled in place rather than replaced.
	 */
	public void notifyDataSetChanged() {
		if (adapter != null) {
			myContactList.clear();
			myContactList.addAll(ContactDBHelper.getInstance().getContacts(AccountUtil.getUser().getNumber(),
					"USER"));
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// Only a RESULT_OK from the search screen forwards its user_id and closes this screen; a
		// cancel leaves the picker open.
		case 1105:// ContactLocalSearchAct 选人搜索
			if (resultCode == RESULT_OK) {
				String user_id = data.getStringExtra("user_id");
				Intent it = new Intent();
				it.putExtra("user_id", user_id);
				setResult(RESULT_OK, it);
				finish();
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_select_single_conversation);
		String menuStr = "CUSTOMTOPBAR{buttons:[{id:\"1\",img:\"glyphicons_224_chevron_left\",title:\"选择联系人\",action:\"openFun\",param:\"finish\",type:\"normal\",algin:\"left\",enable:true},"+
				"{img:'glyphicons_027_search',title:'搜索',action:'openFun',param:'Search',type:'normal',algin:'right',enable:true}]}";
		CustomMenuUtil.initCustomMenuBar(this, null, menuStr);

		// Inflated with no parent because it is later added directly to the WindowManager, not to
		// this layout.
		mDialogText = (TextView) LayoutInflater.from(this).inflate(R.layout.contact_list_position, null);
		sideBar.addHandler(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (mWindowManager == null) {
					mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
					// Not focusable and not touchable, so the overlay never steals touches from
					// the list or the index bar underneath.
					WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
							WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
							WindowManager.LayoutParams.TYPE_APPLICATION, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
									| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
							PixelFormat.TRANSLUCENT);
					mWindowManager.addView(mDialogText, lp);
					sideBar.setTextView(mDialogText);
				}
			}
		});
		init();
		registerBoradcastReceiver();
	}

	@Override
	protected void onDestroy() {
		try {
			// Only the "Receiver not registered" failure is swallowed; any other
			// IllegalArgumentException is re-thrown.
			unregisterReceiver(mBroadcastReceiver);
		} catch (IllegalArgumentException e) {
			if (e.getMessage().contains("Receiver not registered")) {
				// Ignore this exception. This is exactly what is desired
			} else {
				// unexpected, re-throw
				throw e;
			}
		}
		if (mWindowManager != null) {
			// Removing the overlay before the activity is destroyed keeps the added window from
			// outliving it.
			mWindowManager.removeView(mDialogText);
			mWindowManager = null;
		}
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes myContactList directly, which holds because the list has no header
		// views.
		String user_id = myContactList.get(position).getUserId();
		Intent it = new Intent();
		it.putExtra("user_id", user_id);
		setResult(RESULT_OK, it);
		finish();
	}

	/**
	 * Shared by the first load and the reload button. Each callback hides the loading dialog
	 * before posting its result to the handler.
	 */
	public void refreshCache(View view) {
		DialogView.loadingShow(this);
		ContactDBHelper.getInstance().asynRefreshContacts(AccountUtil.getUser().getNumber(),
				new IContactDataRefreshListener() {

					@Override
					public void refreshFaile(Throwable t, String strMsg) {
						DialogView.loadingHide();
						handler.sendEmptyMessage(INIT_FAILE);
					}

					@Override
					public void refreshSuccess() {
						DialogView.loadingHide();
						// The list is read again from the database after the refresh rather than
						// taken from the callback.
						myContactList = ContactDBHelper.getInstance().getContacts(
								AccountUtil.getUser().getNumber(), "USER");
						handler.sendEmptyMessage(INIT_SUCCESS);
					}
				});
	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().contentEquals("com.privovel.apptestcontact_notice"))
				notifyDataSetChanged();
		}
	};

	/**
	 * Registered in onCreate and unregistered in onDestroy, so notices are received for the whole
	 * lifetime of the screen.
	 */
	private void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("com.privovel.apptestcontact_notice");
		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	public void Search() {
		Intent intent=new Intent(this,ContactLocalSearchAct.class);
		// The request code 1105 must match the case in onActivityResult, or the search result is
		// ignored.
		startActivityForResult(intent, 1105);
		
	}

	public void showFaileView() {
		DialogView.loadingHide();
		contact_loadFaile.setVisibility(View.VISIBLE);
		contact_loadSuccess.setVisibility(View.GONE);
	}

	public void showLoadingView() {
		DialogView.loadingShow(this);
		mDialogText.setVisibility(View.INVISIBLE);
		// The index bar stays hidden until showSuccessView, so it cannot be used while the list is
		// empty or loading.
		sideBar.setVisibility(View.GONE);
		sideBar.setListView(lvContact);
		lvContact.setOnItemClickListener(this);

		contact_loadFaile.setVisibility(View.GONE);
		contact_loadSuccess.setVisibility(View.VISIBLE);
	}

	public void showSuccessView() {
		DialogView.loadingHide();
		sideBar.setVisibility(View.VISIBLE);
		contact_loadFaile.setVisibility(View.GONE);
		contact_loadSuccess.setVisibility(View.VISIBLE);
	}

	/**
	 * Every method reads myContactList, which must not be null while the adapter is attached.
	 */
	private class ContactAdapter extends BaseAdapter implements SectionIndexer {

		@Override
		public int getCount() {
			return myContactList.size();
		}

		@Override
		public Object getItem(int position) {
			return myContactList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getPositionForSection(int section) {
			switch (section) {
			case '#':
				for (int i = 0; i < myContactList.size(); i++) {
					ContactBaseBean mContent = myContactList.get(i);
					String l = mContent.getPinyin().substring(0, 1);
					char firstChar = l.toUpperCase().charAt(0);
					if (!PingYinUtil.isABC(firstChar)) {
						return i;
					}
				}
				break;
			case '↑':
				return 0;
			default:
				for (int i = 0; i < myContactList.size(); i++) {
					ContactBaseBean mContent = myContactList.get(i);
					String l = mContent.getPinyin().substring(0, 1);
					char firstChar = l.toUpperCase().charAt(0);
					if (firstChar == section) {
						return i;
					}
				}
				break;
			}
			return 0;
		}

		@Override
		public int getSectionForPosition(int position) {
			return 0;
		}

		@Override
		public Object[] getSections() {
			return null;
		}

		/**
		 * Views are recycled through ViewHolder; the divider is made visible once, when the row is
		 * first inflated.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = LayoutInflater.from(SelectSingleConversationActivity.this).inflate(
						R.layout.contact_list_item, null);

				viewHolder = new ViewHolder();
				viewHolder.tvCatalog = (TextView) convertView.findViewById(R.id.contactitem_catalog);
				viewHolder.tvCatalogLine = convertView.findViewById(R.id.contactitem_catalog_line);
				viewHolder.ivAvatar = (ImageView) convertView.findViewById(R.id.contactitem_avatar_iv);
				viewHolder.tvNick = (TextView) convertView.findViewById(R.id.contactitem_nick);
				viewHolder.viewDivider = convertView.findViewById(R.id.viewDivider);
				viewHolder.viewDivider.setVisibility(View.VISIBLE);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			ContactBaseBean friendBean = myContactList.get(position);
			String pinyin = friendBean.getPinyin();
			String catalog = pinyin.substring(0, 1).toUpperCase();
			// A header is shown only where the first letter changes from the row above. The first
			// row always shows its own initial, or "#" for a non-letter.
			if (position == 0) {
				viewHolder.tvCatalog.setVisibility(View.VISIBLE);
				viewHolder.tvCatalogLine.setVisibility(View.VISIBLE);
				viewHolder.tvCatalog.setText(PingYinUtil.isABC(catalog.charAt(0)) ? catalog : "#");
			} else {
				// The previous initial is not uppercased here, so the case-insensitive comparison
				// is what matches "c" against "C".
				ContactBaseBean preFriend = myContactList.get(position - 1);
				String prevCatalog = preFriend.getPinyin().substring(0, 1);
				if (PingYinUtil.isABC(catalog.charAt(0))) {
					if (catalog.equalsIgnoreCase(prevCatalog)) {
						viewHolder.tvCatalog.setVisibility(View.GONE);
						viewHolder.tvCatalogLine.setVisibility(View.GONE);
					} else {
						viewHolder.tvCatalog.setVisibility(View.VISIBLE);
						viewHolder.tvCatalogLine.setVisibility(View.VISIBLE);
						viewHolder.tvCatalog.setText(catalog);
					}
				} else {
					// All non-letter rows share one "#" header, shown only on the first of them
					// after a letter row.
					if (PingYinUtil.isABC(prevCatalog.charAt(0))) {
						viewHolder.tvCatalog.setVisibility(View.VISIBLE);
						viewHolder.tvCatalogLine.setVisibility(View.VISIBLE);
						viewHolder.tvCatalog.setText("#");
					} else {
						viewHolder.tvCatalog.setVisibility(View.GONE);
						viewHolder.tvCatalogLine.setVisibility(View.GONE);
					}
				}
			}

			// The avatar is loaded from the contact's head image URL into the recycled ImageView
			// each time the row is bound.
			ImageDisplayUtil.getAvatar(SelectSingleConversationActivity.this, viewHolder.ivAvatar,
					friendBean.getUserHeadImageUrl());

			viewHolder.tvNick.setText(friendBean.getUserName());

			return convertView;
		}

		private class ViewHolder {
			TextView tvCatalog;
			View tvCatalogLine;
			ImageView ivAvatar;
			TextView tvNick;
			View viewDivider;
		}

	}

}

/*
 * Shows a contact picker: a list sorted by pinyin initial, a search box that filters it, an index
 * bar, and a horizontal strip of avatars for chosen contacts beside a confirm button that shows
 * the count. onCreate runs setList, then initView, then init, in that order, because init uses the
 * bound views and the sorted list. Two lists share state: list is what the adapter shows and what
 * search rewrites, while listBackup holds every contact and receives checked flags copied back
 * from list. Load results arrive as MyHandler messages, and subclasses supply the data and actions
 * through getList, refreshCache, Return() and Confirm(List).
 */
package com.privovel.app.activity.tool;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privovel.app.R;
import com.privovel.app.activity.BasicFinalActivity;
import com.privovel.app.adapter.MulSelectAdapter;
import com.privovel.app.model.ContactBaseBean;
import com.privovel.app.util.AccountUtil;
import com.privovel.app.util.ImageDisplayUtil;
import com.privovel.app.util.pinyin.PingYinUtil;
import com.privovel.app.view.ClearEditText;
import com.privovel.app.view.ContactIndexBar;
import com.privovel.app.view.CustomMenuBar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MulSelectActivity extends BasicFinalActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener {

	/**
	 * Message codes for MyHandler; onSuccess and onFail post them.
	 */
	private static final int INIT_SUCCESS = 1102272;
	protected static final int INIT_FAILE = 1102273;
	/**
	 * When true, onItemClick unchecks every other contact in listBackup, so only the tapped one
	 * stays selected.
	 */
	protected boolean singleSelection=false;
	MyHandler handler = new MyHandler(this);

	LinearLayout layContain;
	HorizontalScrollView layScroll;
	LinearLayout layTitle;
	ImageView imgEmpty;

	LinearLayout layReturn;
	TextView tvTitle;
	ImageButton btnSearch;
	Button btnConfirm;
	ListView lv;
	RelativeLayout loadSuccessLay;
	RelativeLayout loadFaileLay;
	TextView loadFaileCauseText;

	ContactIndexBar contactIndexBar;
	CustomMenuBar customMenuBar;
	ClearEditText etSearch;
	private MulSelectAdapter adapter;
	private List<ContactBaseBean> list;
	private List<ContactBaseBean> listBackup;
	private WindowManager mWindowManager;
	private TextView mDialogText;
	/**
	 * Maps a user id to the child index of that contact's avatar in layContain; avatars are always
	 * inserted before the last child, so the last child stays last.
	 */
	HashMap<String, Integer> hasInput = new HashMap<String, Integer>();
	private InputMethodManager imm;
	/**
	 * Running width of the avatar strip, used to decide how far layScroll must scroll.
	 */
	int imgWidth = 0;
	private String btnConfirmFormat = "确定(%d)";
	private int selectNum = 0;

	/**
	 * Syncs the avatar strip with one contact's current checked flag, so callers change isChecked
	 * first. A checked contact gets an avatar inserted before the last child, and its index is
	 * recorded in hasInput.
	 */
	private void AddItem(ContactBaseBean contact) {
		if (contact.isChecked()) {
			selectNum++;
			int childNum = layContain.getChildCount();
			hasInput.put(contact.getUserId(), childNum - 1);
			LinearLayout.LayoutParams imgLp = (LinearLayout.LayoutParams) imgEmpty
					.getLayoutParams();
			ImageView imgSelect = new ImageView(this.getApplicationContext());
			ImageDisplayUtil.getAvatar(MulSelectActivity.this, imgSelect,
					contact.getUserHeadImageUrl());

			imgSelect.setLayoutParams(imgLp);
			layContain.addView(imgSelect, childNum - 1);

			// The first avatar adds two widths and later ones add one each; with a width of 40 the
			// total goes 80, 120, 160.
			if (childNum == 1) {
				imgWidth += imgLp.width * 2;
			} else {
				imgWidth += imgLp.width;
			}

			// Once the strip outgrows the container, it scrolls right by the overflow so the
			// newest avatar stays visible.
			if (imgWidth > layContain.getWidth()) {
				layScroll.scrollTo(imgWidth - layContain.getWidth(), 0);
			}

		} else {
			selectNum--;
			// Avatars after the removed one shift left, so their stored indices drop by one. The
			// removed contact's own index is not greater than itself and stays unchanged, so the
			// next removeViewAt uses the right slot. Example: a=0, b=1, c=2; removing b leaves c=1
			// and removes child 1.
			int removeIndex = hasInput.get(contact.getUserId());
			Iterator<Map.Entry<String, Integer>> iter = hasInput.entrySet()
					.iterator();
			while (iter.hasNext()) {
				Map.Entry<String, Integer> entry = iter
						.next();
				String key = entry.getKey();
				int val = entry.getValue();
				if (removeIndex < val) {
					hasInput.put(key, val - 1);
				}

			}
			layContain.removeViewAt(hasInput.get(contact.getUserId()));
			hasInput.remove(contact.getUserId());
		}
		// The count fills the label format, and the button is disabled while nothing is selected.
		btnConfirm.setText(String.format(btnConfirmFormat, selectNum));
		btnConfirm.setEnabled(selectNum == 0 ? false : true);
	}
	/**
	 * Hook for subclasses; it receives listBackup with merged checked flags and does nothing here.
	 */
	protected void Confirm(List<ContactBaseBean> listReturn){
		
	}

	/**
	 * Copies checked flags from the visible, possibly filtered list into listBackup by matching
	 * user id. Contacts hidden by the filter keep their earlier flags.
	 */
	public void Confirm(View v) {
		for (ContactBaseBean csb : listBackup) {
			for (ContactBaseBean nsb : list) {
				if (csb.getUserId().equals(nsb.getUserId())) {
					csb.setChecked(nsb.isChecked());
					break;
				}
			}
		}
		Confirm(listBackup);
	}

	@Override
	public void finish() {
		// Both finish and onDestroy remove the overlay text, and nulling mWindowManager makes
		// whichever runs second skip it, so the view is removed only once.
		if (mWindowManager != null) {
			mWindowManager.removeView(mDialogText);
			mWindowManager = null;
		}
		super.finish();
	}

	@Override
	protected void onDestroy() {
		if (mWindowManager != null) {
			mWindowManager.removeView(mDialogText);
			mWindowManager = null;
		}
		super.onDestroy();
	}

	protected List<ContactBaseBean> getList() {
		return list;
	}

	/**
	 * Sorts the given list in place with Mycomparator before storing it.
	 */
	private void setList(List<ContactBaseBean> list) {
		Collections.sort(list, new Mycomparator());
		this.list = list;
	}

	private void init() {
		selectNum = 0;
		btnConfirm.setText(String.format(btnConfirmFormat, selectNum));
		btnConfirm.setEnabled(false);
		// listBackup gets the same contact objects, so flag changes on one list's items show in
		// the other.
		listBackup.addAll(list);
		adapter = new MulSelectAdapter(getApplicationContext(), list);
		lv.setAdapter(adapter);
		// Contacts that arrive pre-checked get their avatars and are counted at once.
		for (ContactBaseBean csb : list) {
			if (csb.isChecked()) {
				AddItem(csb);
			}
		}
		try {
			showLoadingView();
		} catch (Exception e) {

		}
		// An empty list asks the subclass to load through refreshCache; otherwise the success
		// message is posted right away.
		if (list.size() == 0) {
			refreshCache();
		} else {
			handler.sendEmptyMessage(INIT_SUCCESS);
		}
		contactIndexBar.addHandler(handler);
		initSearch();
	}

	private void initSearch() {

		// On each change, checked flags are first saved from list into listBackup, because list is
		// about to be cleared. Then list is refilled from listBackup. The adapter holds this same
		// list object, so notifyDataSetChanged shows the result.
		etSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				for (ContactBaseBean csb : listBackup) {
					for (ContactBaseBean nsb : list) {
						if (csb.getUserId().equals(nsb.getUserId())) {
							csb.setChecked(nsb.isChecked());
							break;
						}
					}
				}
				list.clear();
				if (s.equals("")) {
					list.addAll(listBackup);
					adapter.notifyDataSetChanged();
				} else {
					for (ContactBaseBean msg : listBackup) {
						String userName = msg.getUserName();
						String userId = msg.getUserId();
						// A contact matches when its name or its id contains the typed text;
						// String.contains is case-sensitive.
						if (userName.contains(s) || userId.contains(s)) {
							list.add(msg);
						}
					}
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

	}

	private void initView() {
		layReturn = (LinearLayout) findViewById(R.id.layReturn);
		layReturn.setOnClickListener(this);
		etSearch = (ClearEditText) findViewById(R.id.etSearch);
		btnSearch = (ImageButton) findViewById(R.id.btnSearch);
		btnSearch.setOnClickListener(this);
		tvTitle = (TextView) findViewById(R.id.tvTitle);

		lv = (ListView) findViewById(R.id.lvContact);

		layContain = (LinearLayout) findViewById(R.id.layContain);
		loadSuccessLay = (RelativeLayout) findViewById(R.id.contact_loadSuccess);
		loadFaileLay = (RelativeLayout) findViewById(R.id.contact_loadFaile);
		imgEmpty = (ImageView) findViewById(R.id.imgEmpty);
		loadFaileCauseText = (TextView) findViewById(R.id.contact_faileCause);
		contactIndexBar = (ContactIndexBar) findViewById(R.id.sideBar);
		layScroll = (HorizontalScrollView) findViewById(R.id.layScroll);
		btnConfirm = (Button) findViewById(R.id.btnConfirm);
		btnConfirm.setOnClickListener(this);
		customMenuBar = (CustomMenuBar) findViewById(R.id.customMenuBar);
		layTitle = (LinearLayout) findViewById(R.id.layTitle);
		// The title bar takes its colour from the current user's menu setting.
		layTitle.setBackgroundColor(AccountUtil.getUser().getMenuColorBG());
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSearch:
			Search(v);
			break;
		case R.id.layReturn:
			Return(v);
			break;
		case R.id.btnConfirm:
			Confirm(v);
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mul_select_conversation);

		// The index-letter overlay is inflated without a parent; MyHandler adds it to the window
		// on the first message.
		mDialogText = (TextView) LayoutInflater.from(getApplicationContext())
				.inflate(R.layout.contact_list_position, null);

		listBackup = new ArrayList<ContactBaseBean>();

		imm = (InputMethodManager) getApplicationContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);// 软键盘管理类
		// The base getList returns the still-unset field, so the contacts come from an override;
		// they are sorted before the views are built.
		setList(getList());
		initView();
		init();
	}

	/**
	 * Subclasses call onFail and onSuccess when loading ends; posting to the handler makes the
	 * view changes run on its thread.
	 */
	public void onFail() {
		handler.sendEmptyMessage(INIT_FAILE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		MulSelectAdapter.ViewHolder holder = (MulSelectAdapter.ViewHolder) view.getTag();
		// position indexes list, the filtered view, not listBackup.
		ContactBaseBean contactBaseBean = this.list.get(position);
		// Each checked contact is unchecked and passed to AddItem, which removes its avatar; the
		// AddItem call at the end then adds the tapped contact.
		if(singleSelection){
			for(ContactBaseBean csb:listBackup){
				if(csb.isChecked()){
					csb.setChecked(false);
					AddItem(csb);
				}
			}
			contactBaseBean.setChecked(true);
		}else{
			// Multi-select toggles the row checkbox and mirrors its state onto the contact.
			holder.cbSelect.toggle();
			contactBaseBean.setChecked(holder.cbSelect.isChecked());
		}
		adapter.notifyDataSetChanged();
		AddItem(contactBaseBean);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret;
		// 搜索框可见时，返回键只收起搜索框
		if ((keyCode == KeyEvent.KEYCODE_BACK && etSearch.getVisibility() == View.VISIBLE)) {
			etSearch.setVisibility(View.INVISIBLE);
			etSearch.clearFocus();
			imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	public void onSuccess() {
		handler.sendEmptyMessage(INIT_SUCCESS);

	}

	protected void refreshCache() {

	}

	protected void Return() {

	}


	/**
	 * The back arrow follows the same rule: it hides an open search box, and otherwise calls the
	 * Return() hook.
	 */
	public void Return(View v) {
		if (etSearch.getVisibility() == View.VISIBLE) {
			etSearch.setVisibility(View.INVISIBLE);
			etSearch.clearFocus();
			imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
		} else {
			Return();
		}
	}

	public void Search(View v) {
		etSearch.setVisibility(View.VISIBLE);
		etSearch.setFocusable(true);
		etSearch.requestFocus();
		imm.showSoftInput(etSearch, InputMethodManager.SHOW_FORCED);// 软键盘显示
	}

	public void showFaileView() {

		loadFaileLay.setVisibility(View.VISIBLE);
		loadSuccessLay.setVisibility(View.GONE);
		loadFaileCauseText.setText("加载失败");
	}

	/**
	 * Hides the index bar and overlay while loading. It also wires the index bar to the list and
	 * is where list item clicks get their listener.
	 */
	public void showLoadingView() {

		mDialogText.setVisibility(View.INVISIBLE);
		contactIndexBar.setVisibility(View.GONE);
		contactIndexBar.setListView(lv);
		lv.setOnItemClickListener(this);
		loadFaileLay.setVisibility(View.GONE);
		loadSuccessLay.setVisibility(View.VISIBLE);
	}

	public void showSuccessView() {
		contactIndexBar.setVisibility(View.VISIBLE);
		loadFaileLay.setVisibility(View.GONE);
		loadSuccessLay.setVisibility(View.VISIBLE);
	}

	/**
	 * Orders contacts by the upper-cased first pinyin character. Letters come before everything
	 * else and sort alphabetically, so "b" before "#" gives -1. Two non-letters compare as equal,
	 * so Collections.sort, which is stable, keeps their order.
	 */
	private class Mycomparator implements Comparator<ContactBaseBean> {

		@Override
		public int compare(ContactBaseBean o1, ContactBaseBean o2) {
			// 取拼音首字母（大写）用于排序
			String catalog1 = o1.getPinyin().substring(0, 1)
					.toUpperCase(Locale.ENGLISH);
			String catalog2 = o2.getPinyin().substring(0, 1)
					.toUpperCase(Locale.ENGLISH);
			// 判断首字母是否为英文字母，字母排在其他字符之前
			if (PingYinUtil.isABC(catalog1.charAt(0))) {
				if (!PingYinUtil.isABC(catalog2.charAt(0))) {
					return -1;
				}
				return catalog1.compareTo(catalog2);
			} else {
				if (!PingYinUtil.isABC(catalog2.charAt(0))) {
					return 0;
				}
				return 1;
			}
		}
	}

	/**
	 * Holds the activity weakly so queued messages do not keep it alive, and drops messages once
	 * it is finishing.
	 */
	static class MyHandler extends Handler {
		WeakReference<MulSelectActivity> activity;

		public MyHandler(MulSelectActivity activity) {
			this.activity = new WeakReference<MulSelectActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			MulSelectActivity thisa = activity.get();

			if (thisa == null || thisa.isFinishing()) {
				return;
			}
			// On the first message, the overlay is added as a non-focusable, non-touchable window
			// and handed to the index bar. A non-null mWindowManager marks it as added, which
			// finish and onDestroy check.
			if (thisa.mWindowManager == null) {
				thisa.mWindowManager = (WindowManager) thisa
						.getSystemService(Context.WINDOW_SERVICE);
				int type = WindowManager.LayoutParams.TYPE_APPLICATION;
				WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
						WindowManager.LayoutParams.WRAP_CONTENT,
						WindowManager.LayoutParams.WRAP_CONTENT, type,
						WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
								| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
						PixelFormat.TRANSLUCENT);
				thisa.mWindowManager.addView(thisa.mDialogText, lp);
				thisa.contactIndexBar.setTextView(thisa.mDialogText);
			}
			switch (msg.what) {

			case INIT_SUCCESS:
				// If init found an empty list, listBackup is still empty here, so it is filled
				// from list, which a subclass may have populated since.
				if (thisa.listBackup.isEmpty()) {
					thisa.listBackup.addAll(thisa.list);
				}
				thisa.adapter.notifyDataSetChanged();
				thisa.showSuccessView();
				break;
			case INIT_FAILE:
				thisa.showFaileView();
				break;
			}

		}
	}

}

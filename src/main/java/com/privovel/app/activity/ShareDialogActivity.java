/*
 * Shows a confirmation dialog for sharing or forwarding content to contacts, with an optional
 * note. onCreate reads the extras and wires the views, then init fills them: a forward layout when
 * type is transmit, a content preview otherwise. Confirm returns the note as an activity result
 * when no contact list was passed, or otherwise as a package-local broadcast carrying the original
 * extras.
 */
package com.privovel.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privovel.app.R;
import com.privovel.app.model.ContactBaseBean;
import com.privovel.app.model.help.ContactDBHelper;
import com.privovel.app.socket.ClientTalker;
import com.privovel.app.util.AccountUtil;
import com.privovel.app.util.ImageDisplayUtil;
import com.privovel.app.util.StringUtil;
import com.privovel.app.view.giftext.GifText;

import java.util.HashMap;
import java.util.List;

public class ShareDialogActivity extends BasicFinalActivity implements
		View.OnClickListener {

	String content;
	String img;
	String title;
	String url;
	String type;
	String userId;
	ContactBaseBean user;
	HashMap<String, String> hmResult = new HashMap<String, String>();
	List<ContactBaseBean> listSelect;

	Button btnConfirm;
	Button btnCannel;
	TextView tvTitle;
	ImageView imgShare;
	GifText tvShareContent;
	TextView tvTransmit;
	TextView tvTransmitNum;
	EditText etContent;
	String msgId;
	LinearLayout layTransimit;
	LinearLayout layDialog;
	Bundle bundle;
	boolean isLive = false;
	int num = 0;

	private int width = 0;

	ClientTalker talkSocketClient;

	protected void Cannel() {

		finish();

	}

	/**
	 * An empty note is sent as an empty string. Without a Numbers list, the launching intent
	 * itself is returned with RESULT_OK; with one, the extras and note are broadcast only to this
	 * package. The activity finishes either way.
	 */
	protected void Confirm() {

		if (listSelect == null) {
			Intent it = getIntent();
			it.putExtra("etContent", StringUtil.isEmpty(etContent.getText()
					.toString()) ? "" : etContent.getText().toString());
			this.setResult(Activity.RESULT_OK, it);
		} else {
			Intent it = new Intent("com.privovel.apptestshare_resuinitlt");
			it.putExtras(bundle);
			it.putExtra("etContent", StringUtil.isEmpty(etContent.getText()
					.toString()) ? "" : etContent.getText().toString());
			it.setPackage(getPackageName());
			sendBroadcast(it);
		}

		finish();
	}

	/**
	 * Dialog title used in forward mode; a subclass can override it.
	 */
	protected String getTransmitTitle() {
		return "确定转发到:";
	}

	/**
	 * Stretches the dialog to the display width measured in onCreate, then looks up the contact
	 * named by Number for the current account.
	 */
	protected void init() {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) layDialog
				.getLayoutParams();
		lp.width = width;
		layDialog.setLayoutParams(lp);

		user = ContactDBHelper.getInstance()._getContact(AccountUtil.getUser().getNumber(), userId, "USER");
		if (type.equals("transmit")) {

			layTransimit.setVisibility(View.VISIBLE);
			tvShareContent.setVisibility(View.GONE);
			tvTitle.setText(getTransmitTitle());
			// A stored contact wins over the list; the contact's id is shown when its name is
			// empty.
			if (user != null) {
				imgShare.setVisibility(View.VISIBLE);
				tvTransmitNum.setText("");
				tvTransmit.setText(user.getUserName().equals("") ? user.getUserId() : user.getUserName());
				ImageDisplayUtil.getAvatar(ShareDialogActivity.this, imgShare, user==null ? "" : user.getUserHeadImageUrl());
			} else {

				imgShare.setVisibility(View.GONE);

				// Without a stored contact, the Numbers list must be present. Names are joined by
				// commas with the count in parentheses, so contacts named A and unnamed with id 42
				// give "A,42" and "(2)".
				String name = "";
				tvTransmitNum.setText("(" + listSelect.size() + ")");
				for (int i = 0; i < listSelect.size(); i++) {

					name += (listSelect.get(i).getUserName().equals("") ? listSelect
							.get(i).getUserId() : listSelect.get(i)
							.getUserName());

					if (!(i == listSelect.size() - 1)) {
						name += ",";
					}

				}

				tvTransmit.setText(name);
			}

		} else {

			// Share mode shows the title, or a fixed label when it is empty, the content text and
			// the img image.
			tvTitle.setText(StringUtil.isEmpty(title)?"分享":title);

			layTransimit.setVisibility(View.GONE);
			tvShareContent.setVisibility(View.VISIBLE);
			tvShareContent.setMyTextNoShowWebLine(content);

			ImageDisplayUtil.getAvatar(ShareDialogActivity.this,
					imgShare, img);
		}

	}

	// 初始化控件
	private void initView() {

		tvTitle = (TextView) findViewById(R.id.tvTitle);
		imgShare = (ImageView) findViewById(R.id.imgShare);
		tvShareContent = (GifText) findViewById(R.id.tvShareContent);
		tvTransmit = (TextView) findViewById(R.id.tvTransmit);
		etContent = (EditText) findViewById(R.id.etContent);
		btnConfirm = (Button) findViewById(R.id.btnConfirm);
		btnCannel = (Button) findViewById(R.id.btnCannel);
		layTransimit = (LinearLayout) findViewById(R.id.layTransimit);
		tvTransmitNum = (TextView) findViewById(R.id.tvTransmitNum);
		layDialog = (LinearLayout) findViewById(R.id.layDialog);

		btnCannel.setOnClickListener(this);
		btnConfirm.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btnCannel:

			Cannel();

			break;
		case R.id.btnConfirm:

			Confirm();

			break;
		default:

			break;
		}

	}

	@SuppressWarnings({ "deprecation", "unchecked" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.confirm_dialog_item1);
		WindowManager wm = this.getWindowManager();
		Display display = wm.getDefaultDisplay();
		width = display.getWidth();

		bundle = getIntent().getExtras();
		// A missing type becomes an empty string, so the equals checks here and in init cannot
		// meet null.
		type = bundle.getString("type") == null ? "" : bundle
				.getString("type");

		initView();

		if (type.equals("transmit")) {
			// Forward mode hides the note field and fixes the image at 80 by 80 pixels.
			etContent.setVisibility(View.GONE);

			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) imgShare
					.getLayoutParams();
			lp.width = 80;
			lp.height = 80;
			imgShare.setLayoutParams(lp);
		}

		title = bundle.getString("title");
		content = bundle.getString("content");
		img = bundle.getString("img");
		url = bundle.getString("url");
		userId = bundle.getString("Number");
		// Numbers is read as a serialized list of contacts; init runs only after every field it
		// reads has been set.
		listSelect = (List<ContactBaseBean>) bundle.getSerializable("Numbers");
		init();
	}

	@Override
	protected void onDestroy() {

		isLive = false;
		super.onDestroy();
	}
}

package com.privovel.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.privovel.app.R;
import com.privovel.app.activity.contact.FriendListActivity;
import com.privovel.app.activity.login.AppFirstActivity;
import com.privovel.app.model.SystemMenu;
import com.privovel.app.zxing.CaptureActivity;
import com.privovel.start.AppHost;
import com.privovel.stub.server.HttpBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Job B3: the Mine tab's profile header and the server's tool menu; the "+" popup of the title bar. */
@RunWith(RobolectricTestRunner.class)
public class MineTabJobTest {
	private final AppHost host = new AppHost();

	private static boolean click(View v, String text) {
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
			return v.performClick();
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (click(((ViewGroup) v).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void profileMenuAndAddPopup() throws Exception {
		HttpBackend.start();
		HttpBackend.reset();
		HttpBackend.register("13800000031", "secret31");
		Activity login = host.launch(new Intent(RuntimeEnvironment.getApplication(), AppFirstActivity.class));
		((EditText) login.findViewById(R.id.EditText_username)).setText("13800000031");
		((EditText) login.findViewById(R.id.EditText_userPw)).setText("secret31");
		host.click(R.id.button_login);

		Activity main = host.click(R.id.tabMine);
		assertEquals("13800000031", ((TextView) main.findViewById(R.id.tvName)).getText().toString());
		ListView menu = (ListView) main.findViewById(R.id.listView1);
		assertEquals("通讯录", ((SystemMenu) menu.getAdapter().getItem(0)).getTitle());
		menu.performItemClick(null, 0, 0);
		Activity contacts = host.settle();
		assertTrue(contacts instanceof FriendListActivity);
		contacts.finish();

		main = host.click(R.id.tabMessage);
		ViewGroup bar = (ViewGroup) main.findViewById(R.id.customMenuBar);
		bar.getChildAt(bar.getChildCount() - 1).performClick();
		host.settle();
		assertTrue(click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "扫一扫"));
		assertTrue(host.settle() instanceof CaptureActivity);
	}
}

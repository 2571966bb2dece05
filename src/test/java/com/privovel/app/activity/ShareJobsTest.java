package com.privovel.app.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;

import com.alibaba.fastjson.JSONArray;
import com.privovel.app.PrivovelApp;
import com.privovel.app.R;
import com.privovel.app.activity.login.InnerLoginActivity;
import com.privovel.app.model.SystemShareBean;
import com.privovel.start.AppHost;
import com.privovel.stub.server.HttpBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/** Sharing out of the app, and keeping what other apps share into it. */
@RunWith(RobolectricTestRunner.class)
public class ShareJobsTest {
	private static final String ME = "13800000174";
	private static final String FRIEND = "13800000176";
	private final AppHost host = new AppHost();

	/** A small PNG picture file on the storage card; the tail makes each one differ. */
	private static File picture(String name, String tail) throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), "DCIM");
		dir.mkdirs();
		File f = new File(dir, name);
		FileOutputStream out = new FileOutputStream(f);
		out.write(Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg=="));
		out.write(tail.getBytes("UTF-8"));
		out.close();
		return f;
	}

	private static byte[] bytes(File f) throws Exception {
		return java.nio.file.Files.readAllBytes(f.toPath());
	}

	private Activity save() throws Exception {
		assertTrue(AppHost.clickText(host.top().getWindow().getDecorView(), "保存"));
		return host.settle();
	}

	/** Another app shares the pictures; the user saves them on the share screen, which it returns. */
	private Activity sharePictures(ArrayList<Uri> uris) throws Exception {
		host.launch(new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/png")
				.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
				.setClass(RuntimeEnvironment.getApplication(), InnerLoginActivity.class));
		Activity edit = host.switchTo(SystemShareActivity.class);
		save();
		Thread.sleep(1000);
		host.settle();
		return edit;
	}

	@Test
	public void keepWhatOtherAppsShare() throws Exception {
		HttpBackend.start();
		HttpBackend.reset();
		HttpBackend.register(ME, "secret174");
		// A guest shares text: the app asks for a login first, then keeps it with what the user adds.
		Activity login = host.launch(new Intent(Intent.ACTION_SEND).setType("text/plain")
				.putExtra(Intent.EXTRA_TEXT, "好文推荐 http://example.org/a").putExtra(Intent.EXTRA_SUBJECT, "推荐")
				.setClass(RuntimeEnvironment.getApplication(), InnerLoginActivity.class));
		((EditText) login.findViewById(R.id.EditText_username)).setText(ME);
		((EditText) login.findViewById(R.id.EditText_userPw)).setText("secret174");
		// The app's main screen comes up in its own task; the user goes back to the sharing app's task.
		assertTrue(host.click(R.id.button_login) instanceof TableMainActivity);
		Activity edit = host.switchTo(SystemShareActivity.class);
		EditText extra = (EditText) edit.findViewById(R.id.etExtra);
		assertEquals("好文推荐 http://example.org/a", extra.getText().toString());
		extra.setText("好文推荐 http://example.org/a 值得一看");
		save();
		assertTrue(edit.isFinishing());
		List<SystemShareBean> kept = PrivovelApp.getInstance().getDb().findAll(SystemShareBean.class);
		assertEquals(1, kept.size());
		assertEquals(HttpBackend.number(ME), kept.get(0).getUser_id());
		assertEquals("推荐", kept.get(0).getExtra_subject());
		assertEquals("好文推荐 http://example.org/a 好文推荐 http://example.org/a 值得一看", kept.get(0).getExtra_text());

		// Logged in, two pictures: both are uploaded and kept with their addresses.
		File a = picture("a.png", "one");
		File b = picture("b.png", "two");
		ArrayList<Uri> uris = new ArrayList<Uri>();
		uris.add(Uri.fromFile(a));
		uris.add(Uri.fromFile(b));
		edit = sharePictures(uris);
		assertTrue(edit.isFinishing());
		assertEquals(2, HttpBackend.fileCount());
		kept = PrivovelApp.getInstance().getDb().findAll(SystemShareBean.class);
		assertEquals(2, kept.size());
		JSONArray urls = JSONArray.parseArray(kept.get(1).getExtra_stream());
		assertEquals(2, urls.size());
		assertEquals(urls.getString(0), kept.get(1).getImg_first());
		assertArrayEquals(bytes(a), HttpBackend.file(urls.getString(0)));
		assertArrayEquals(bytes(b), HttpBackend.file(urls.getString(1)));

		// A picture whose name has no dot is kept; one that is gone by the time of saving fails, and the save still ends.
		File c = picture("c", "three");
		uris.clear();
		uris.add(Uri.fromFile(c));
		uris.add(Uri.fromFile(new File(c.getParentFile(), "gone.png")));
		edit = sharePictures(uris);
		assertTrue(edit.isFinishing());
		kept = PrivovelApp.getInstance().getDb().findAll(SystemShareBean.class);
		assertEquals(3, kept.size());
		assertEquals(1, JSONArray.parseArray(kept.get(2).getExtra_stream()).size());
	}

	/** Opens the share sheet from the tool menu's share item. */
	private Activity shareSheet() throws Exception {
		android.widget.ListView menu = host.mineMenu();
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			Object item = menu.getAdapter().getItem(i);
			if (item != null && "分享应用".equals(((com.privovel.app.model.SystemMenu) item).getTitle())) {
				menu.performItemClick(null, i, i);
				break;
			}
		}
		Activity sheet = host.settle();
		assertTrue(String.valueOf(sheet), sheet instanceof ShareActivity);
		return sheet;
	}

	private Activity tapOnSheet(Activity sheet, String name) throws Exception {
		assertTrue(name, AppHost.clickText(sheet.getWindow().getDecorView(), name));
		Thread.sleep(300);
		return host.settle();
	}

	@Test
	public void shareOut() throws Exception {
		HttpBackend.start();
		HttpBackend.reset();
		HttpBackend.register(ME, "secret174");
		HttpBackend.addMenuItem("分享应用", "openFun", "shareApp");
		HttpBackend.register(FRIEND, "secret176");
		HttpBackend.makeFriends(ME, FRIEND);
		com.privovel.stub.server.ChatServer.start();
		com.privovel.stub.server.ChatServer.reset();
		java.net.Socket peer = new java.net.Socket("127.0.0.1", com.privovel.stub.server.ChatServer.PORT);
		peer.setSoTimeout(15000);
		com.alibaba.fastjson.JSONObject login = new com.alibaba.fastjson.JSONObject();
		login.put("type", "login");
		login.put("myTalkId", HttpBackend.talkId(FRIEND));
		peer.getOutputStream().write((login.toJSONString() + "\n").getBytes("UTF-8"));
		java.io.BufferedReader peerIn = new java.io.BufferedReader(new java.io.InputStreamReader(peer.getInputStream(), "UTF-8"));
		host.logIn(ME, "secret174");
		String text = RuntimeEnvironment.getApplication().getString(R.string.shareAppStr);

		// To an in-app friend, with a word added: the friend gets the shared link and the word.
		Activity sheet = shareSheet();
		Activity conversations = tapOnSheet(sheet, "我的好友");
		assertTrue(conversations instanceof SelectConversationActivity);
		Activity contacts = host.click(R.id.tvMoreContact);
		assertTrue(contacts instanceof MulSelectConversationActivity);
		android.widget.ListView people = (android.widget.ListView) contacts.findViewById(R.id.lvContact);
		assertEquals(1, people.getAdapter().getCount());
		assertTrue(people.performItemClick(people.getChildAt(0), 0, 0));
		Activity dialog = host.click(R.id.btnConfirm);
		assertTrue(dialog instanceof ShareDialogActivity);
		((EditText) dialog.findViewById(R.id.etContent)).setText("一起来");
		host.click(R.id.btnConfirm);
		Thread.sleep(1000);
		host.settle();
		List<com.alibaba.fastjson.JSONObject> got = new ArrayList<com.alibaba.fastjson.JSONObject>();
		while (got.size() < 2) {
			com.alibaba.fastjson.JSONObject line = com.alibaba.fastjson.JSON.parseObject(peerIn.readLine());
			if (HttpBackend.talkId(ME).equals(line.getString("myTalkId"))) {
				got.add(line.getJSONObject("message"));
			}
		}
		peer.close();
		assertEquals("SC", got.get(0).getString("mt"));
		assertEquals("http://www.app.example/download/", got.get(0).getString("url"));
		assertEquals(text, got.get(0).getString("sc"));
		assertEquals("一起来", got.get(1).getString("m"));
		assertTrue(conversations.isFinishing());
		assertEquals("分享成功", AppHost.toastText());

		// WeChat and QQ are not installed here: the request is refused or cancelled, and the sheet closes.
		sheet = shareSheet();
		tapOnSheet(sheet, "微信好友");
		assertTrue(sheet.isFinishing());
		sheet = shareSheet();
		tapOnSheet(sheet, "QQ好友");
		assertTrue(sheet.isFinishing());
		// Weibo is not installed either: its download offer is declined, and the sheet stays.
		sheet = shareSheet();
		tapOnSheet(sheet, "新浪微博");
		assertEquals("取消下载", AppHost.toastText());
		assertTrue(!sheet.isFinishing());

		// The system's chooser gets the text and the link.
		int before = host.outside.size();
		tapOnSheet(sheet, "更多");
		assertTrue(sheet.isFinishing());
		assertEquals(before + 1, host.outside.size());
		Intent chooser = host.outside.get(before);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(" " + text + " http://www.app.example/download/", send.getStringExtra(Intent.EXTRA_TEXT));
	}
}

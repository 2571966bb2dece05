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

/** Jobs E4 and E5: sharing out of the app, and keeping what other apps share into it. */
@RunWith(RobolectricTestRunner.class)
public class ShareJobsTest {
	private static final String ME = "13800000174";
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

	@Test
	public void e5KeepWhatOtherAppsShare() throws Exception {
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
		edit = host.launch(new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/png")
				.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
				.setClass(RuntimeEnvironment.getApplication(), InnerLoginActivity.class));
		edit = host.switchTo(SystemShareActivity.class);
		save();
		Thread.sleep(1000);
		host.settle();
		assertTrue(edit.isFinishing());
		List<byte[]> uploaded = HttpBackend.documents();
		assertEquals(2, uploaded.size());
		kept = PrivovelApp.getInstance().getDb().findAll(SystemShareBean.class);
		assertEquals(2, kept.size());
		JSONArray urls = JSONArray.parseArray(kept.get(1).getExtra_stream());
		assertEquals(2, urls.size());
		assertEquals(urls.getString(0), kept.get(1).getImg_first());
		assertArrayEquals(bytes(a), uploaded.get(Integer.parseInt(urls.getString(0).replaceAll(".*/", "")) - 1));
		assertArrayEquals(bytes(b), uploaded.get(Integer.parseInt(urls.getString(1).replaceAll(".*/", "")) - 1));
	}
}

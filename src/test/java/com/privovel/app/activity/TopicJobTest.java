/*
 * Drives the topic screen against the stub HTTP backend. A user is registered and logged in, and a
 * menu item is added that opens the screen with group id g7. The test first checks that publishing
 * with no text is refused with a dialog. It then picks and uploads a gallery picture, attaches an
 * article from the library, types two lines and publishes. Finally it checks the topic the backend
 * received field by field, including that its image address serves the bytes written to storage.
 */
package com.privovel.app.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.privovel.app.R;
import com.privovel.app.model.SystemMenu;
import com.privovel.app.upload.mulimage.ImageItem;
import com.privovel.app.upload.mulimage.SelectPicActivity;
import com.privovel.start.AppHost;
import com.privovel.stub.server.HttpBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Base64;
import java.util.List;

/** Posting a group topic with text and a picture. */
@RunWith(RobolectricTestRunner.class)
public class TopicJobTest {
	private static final String ME = "13800000175";
	private final AppHost host = new AppHost();

	/**
	 * Depth-first search of a view tree for a TextView whose text equals the given text exactly.
	 * It returns true at the first match and false when nothing in the subtree matches;
	 * contentEquals compares characters, so styled text matches too.
	 */
	private static boolean shows(View v, String text) {
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
			return true;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (shows(((ViewGroup) v).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void postAGroupTopicWithAPicture() throws Exception {
		HttpBackend.start();
		HttpBackend.reset();
		HttpBackend.register(ME, "secret175");
		// The parameter is the activity class name followed by extras; projectID g7 must come back
		// in the posted topic.
		HttpBackend.addMenuItem("发话题", "openActivity", AddTopicActivity.class.getName() + "{type:'-1',projectID:'g7'}");
		host.logIn(ME, "secret175");
		ListView menu = host.mineMenu();
		// Finds the item by title, not position, skipping null entries; break stops after the
		// first match.
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			Object item = menu.getAdapter().getItem(i);
			if (item != null && "发话题".equals(((SystemMenu) item).getTitle())) {
				menu.performItemClick(null, i, i);
				break;
			}
		}
		Activity topic = host.settle();
		assertTrue(String.valueOf(topic), topic instanceof AddTopicActivity);

		// Publishing an empty topic is refused by the screen.
		assertTrue(AppHost.clickText(topic.getWindow().getDecorView(), "发布"));
		host.settle();
		// The refusal appears as a dialog; its 确定 button is tapped before the test goes on.
		assertTrue(shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "请输入内容"));
		assertTrue(AppHost.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定"));

		// A picture from the gallery is uploaded and added.
		File dir = new File(Environment.getExternalStorageDirectory(), "DCIM");
		dir.mkdirs();
		File picture = new File(dir, "team.png");
		FileOutputStream out = new FileOutputStream(picture);
		out.write(Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg=="));
		out.close();
		topic.findViewById(R.id.imgSelectPhoto).performClick();
		Activity select = host.settle();
		assertTrue(select instanceof SelectPicActivity);
		GridView grid = (GridView) select.findViewById(R.id.gridview);
		// Only the grid entry whose path equals the written file is checked, by building its item
		// view and clicking its check box. The next button must then read exactly 确定(1/9), so
		// exactly one picture is selected.
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if (picture.getPath().equals(((ImageItem) grid.getAdapter().getItem(i)).imagePath)) {
				grid.getAdapter().getView(i, null, grid).findViewById(R.id.image_select_check).performClick();
				host.settle();
			}
		}
		assertTrue(AppHost.clickText(select.getWindow().getDecorView(), "确定(1/9)"));
		Activity upload = host.settle();
		assertTrue(upload instanceof com.privovel.app.upload.mulimage.UploadMulImageActivity);
		host.click(R.id.btnUpload);
		// Gives the upload a second before settling; the topic screen must then be on top again,
		// and the backend must hold exactly one file.
		Thread.sleep(1000);
		assertTrue(host.settle() == topic);
		assertEquals(1, HttpBackend.fileCount());

		// An article chosen from the library is attached.
		String art = HttpBackend.addArt(ME, "group_topic", "活动安排");
		topic.findViewById(R.id.tvSelectMaterial).performClick();
		host.settle();
		assertTrue(AppHost.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "从已有文章库选择"));
		Activity choose = host.settle();
		assertTrue(String.valueOf(choose), choose instanceof com.privovel.app.activity.matter.MatterManagerActivity);
		ListView arts = (ListView) choose.findViewById(R.id.listView1);
		arts.performItemClick(arts.getChildAt(0), 0, 0);
		assertTrue(AppHost.clickText(choose.getWindow().getDecorView(), "发送"));
		assertTrue(host.settle() == topic);

		((EditText) topic.findViewById(R.id.etContent)).setText("周六团建\n地点待定");
		assertTrue(AppHost.clickText(topic.getWindow().getDecorView(), "发布"));
		host.settle();
		assertTrue(topic.isFinishing());
		List<JSONObject> topics = HttpBackend.topics();
		assertEquals(1, topics.size());
		JSONObject t = topics.get(0);
		assertEquals("g7", t.getString("projectID"));
		assertEquals("0", t.getString("taskType"));
		// The newline typed into the content arrives as a space, so 周六团建\n地点待定 becomes 周六团建 地点待定.
		assertEquals("周六团建 地点待定", t.getString("intro"));
		assertEquals(HttpBackend.number(ME), t.getString("creater"));
		assertEquals(1, t.getJSONArray("images").size());
		assertEquals(art, JSONObject.parseObject(t.getString("artLink")).getString("artid"));
		// The topic's first image address is looked up on the backend, proving the uploaded bytes
		// are those of team.png.
		String url = t.getJSONArray("images").getString(0);
		assertArrayEquals(java.nio.file.Files.readAllBytes(picture.toPath()),
				HttpBackend.file(url));
	}
}

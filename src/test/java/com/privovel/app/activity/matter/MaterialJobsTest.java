/*
 * Exercises the material screens while logged in as ME, with FAN registered to receive sends.
 * logIn() also adds three Mine-menu items, which openMenu finds by title. Materials are seeded
 * with HttpBackend.addArt and checked both as listed (titles) and as stored or sent (arts,
 * artsSent). Buttons in dialogs and on screens are found by their visible text through
 * AppHost.clickText, with a settle after each action. Before opening the next menu item, each
 * screen is finished and settled so the Mine tab's menu is on top again.
 */
package com.privovel.app.activity.matter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.privovel.app.R;
import com.privovel.app.activity.contact.AttentionMeActivity;
import com.privovel.app.activity.contact.group.GroupManagerActivity;
import com.privovel.app.activity.javascriptinterface.LocalStorageDBHelp;
import com.privovel.app.activity.webview.WebViewActivity;
import com.privovel.app.model.MatterBean;
import com.privovel.app.model.SystemMenu;
import com.privovel.start.AppHost;
import com.privovel.stub.server.HttpBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The user's materials (list, delete, preview, send to a user and to a group); creating and editing one. */
@RunWith(RobolectricTestRunner.class)
public class MaterialJobsTest {
	/**
	 * ME owns every material. FAN follows ME's shop where a test calls followShop, which puts FAN
	 * in ME's fan list.
	 */
	private static final String ME = "13800000171";
	private static final String FAN = "13800000172";
	private final AppHost host = new AppHost();

	/**
	 * Starts and resets the backend itself, so each test calls this first. Each menu item's third
	 * argument is a function name for openFun, or a class name for openActivity.
	 */
	private void logIn() throws Exception {
		HttpBackend.start();
		HttpBackend.reset();
		HttpBackend.register(ME, "secret171");
		HttpBackend.register(FAN, "secret172");
		HttpBackend.addMenuItem("我的素材", "openFun", "openMaterial");
		HttpBackend.addMenuItem("我的粉丝", "openActivity", AttentionMeActivity.class.getName());
		HttpBackend.addMenuItem("分组管理", "openActivity", GroupManagerActivity.class.getName());
		host.logIn(ME, "secret171");
	}

	/** Opens an item of the Mine tab's tool menu by its title. */
	private Activity openMenu(String title) throws Exception {
		// Takes the first item whose title matches. A missing title fails with an AssertionError
		// naming it, rather than clicking nothing.
		ListView menu = host.mineMenu();
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			if (title.equals(((SystemMenu) menu.getAdapter().getItem(i)).getTitle())) {
				menu.performItemClick(null, i, i);
				return host.settle();
			}
		}
		throw new AssertionError("no menu item " + title);
	}

	/**
	 * Counts only MatterBean items, so other adapter entries are left out. The order is the
	 * adapter's: newest first in these tests.
	 */
	private static List<String> titles(Activity matters) {
		ListAdapter a = ((ListView) matters.findViewById(R.id.listView1)).getAdapter();
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < a.getCount(); i++) {
			if (a.getItem(i) instanceof MatterBean) {
				l.add(((MatterBean) a.getItem(i)).getTitle());
			}
		}
		return l;
	}

	private void longPress(ListView lv, int position) throws Exception {
		// Calls the long-click listener directly and passes the same value as position and id.
		// getChildAt(position) matches the adapter position only while the list is scrolled to the
		// top.
		lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getChildAt(position), position, position);
		host.settle();
	}

	private static boolean shows(android.view.View v, String text) {
		// Depth-first over the view tree. contentEquals compares characters, so a styled
		// CharSequence matches too.
		if (v instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) v).getText())) {
			return true;
		}
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				if (shows(((android.view.ViewGroup) v).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	private Activity clickInDialog(String text) throws Exception {
		// Looks only in the most recently shown dialog. The assert message is the button text, so
		// a failure names the missing button.
		assertTrue(text, AppHost.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text));
		return host.settle();
	}

	private Activity clickOnScreen(String text) throws Exception {
		assertTrue(text, AppHost.clickText(host.top().getWindow().getDecorView(), text));
		return host.settle();
	}

	@Test
	public void listDeletePreviewAndSend() throws Exception {
		logIn();
		HttpBackend.followShop(ME, FAN);
		// The returned id is kept to check the preview URL and the send records later.
		String spring = HttpBackend.addArt(ME, "ad", "春季新品");
		String summer = HttpBackend.addArt(ME, "ad", "夏季促销");
		HttpBackend.addArt(ME, "other", "公司简介");

		Activity matters = openMenu("我的素材");
		assertTrue(matters instanceof MatterManagerActivity);
		// Newest first: 公司简介 was added last, so it is listed first.
		assertEquals(java.util.Arrays.asList("公司简介", "夏季促销", "春季新品"), titles(matters));

		// Delete the newest: asked first, then gone from the server and the list.
		ListView lv = (ListView) matters.findViewById(R.id.listView1);
		longPress(lv, 0);
		// The long press may first show a menu with a delete item. If it does, that item is
		// clicked; otherwise the confirm dialog is already up.
		if (AppHost.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "删除素材")) {
			host.settle();
		}
		clickInDialog("确定");
		assertEquals(java.util.Arrays.asList("夏季促销", "春季新品"), titles(matters));
		// The server count shows the delete reached HttpBackend, not only the adapter.
		assertEquals(2, HttpBackend.arts(ME).size());

		// Preview one: its page opens in the web view.
		lv.performItemClick(lv.getChildAt(1), 1, 1);
		// After the delete, position 1 is 春季新品, so the URL must end with spring's id.
		Activity preview = host.settle();
		assertTrue(preview instanceof WebViewActivity);
		assertTrue(preview.getIntent().getStringExtra("url").endsWith("/editor/qunfa_view.html?artid=" + spring));
		preview.finish();
		host.settle();
		matters.finish();
		// Finishing both screens returns to the Mine tab, where openMenu looks for the menu.
		host.settle();

		// Send one to a follower: sending with nothing chosen is refused, then the chosen one goes to that user.
		Activity fans = openMenu("我的粉丝");
		ListView fanList = (ListView) fans.findViewById(R.id.serviceListView);
		// Position 0 is FAN, ME's only follower.
		longPress(fanList, 0);
		Activity choose = clickInDialog("发送素材");
		assertTrue(choose instanceof MatterManagerActivity);
		assertEquals(java.util.Arrays.asList("夏季促销", "春季新品"), titles(choose));
		clickOnScreen("发送");
		assertEquals("请选择素材", AppHost.toastText());
		ListView chooseList = (ListView) choose.findViewById(R.id.listView1);
		// Position 0 is 夏季促销, so summer is the first record sent.
		chooseList.performItemClick(chooseList.getChildAt(0), 0, 0);
		clickOnScreen("发送");
		assertTrue(choose.isFinishing());
		assertEquals("发送成功", AppHost.toastText());
		fans.finish();
		host.settle();

		// Send one to every follower from the group screen: a double tap on a material sends it.
		Activity groups = openMenu("分组管理");
		// A long press on the all-members button opens the dialog that offers 群发.
		groups.findViewById(R.id.btnAllMem).performLongClick();
		host.settle();
		choose = clickInDialog("群发");
		chooseList = (ListView) choose.findViewById(R.id.listView1);
		chooseList.performItemClick(chooseList.getChildAt(1), 1, 1);
		// The second click on the same row is the double tap that sends 春季新品 without the send
		// button.
		chooseList.performItemClick(chooseList.getChildAt(1), 1, 1);
		host.settle();
		assertTrue(choose.isFinishing());

		List<JSONObject> sent = HttpBackend.artsSent();
		assertEquals(2, sent.size());
		// Records come in send order: summer to FAN by userid, then spring to the group
		// allWhoAttMyShop.
		assertEquals(summer, sent.get(0).getString("aid"));
		assertEquals(HttpBackend.number(FAN), sent.get(0).getString("userid"));
		assertEquals(spring, sent.get(1).getString("aid"));
		assertEquals("allWhoAttMyShop", sent.get(1).getString("groupid"));
	}

	/** A material chosen for sending, then another one deleted: nothing stays chosen. */
	@Test
	public void deletingAMaterialWhileChoosingDropsTheChoice() throws Exception {
		logIn();
		HttpBackend.followShop(ME, FAN);
		HttpBackend.addArt(ME, "ad", "春季新品");
		HttpBackend.addArt(ME, "ad", "夏季促销");
		Activity fans = openMenu("我的粉丝");
		longPress((ListView) fans.findViewById(R.id.serviceListView), 0);
		Activity choose = clickInDialog("发送素材");
		ListView chooseList = (ListView) choose.findViewById(R.id.listView1);
		// Chooses 春季新品 at position 1, then deletes 夏季促销 at position 0.
		chooseList.performItemClick(chooseList.getChildAt(1), 1, 1);
		longPress(chooseList, 0);
		if (AppHost.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "删除素材")) {
			host.settle();
		}
		clickInDialog("确定");
		assertEquals(java.util.Arrays.asList("春季新品"), titles(choose));
		clickOnScreen("发送");
		assertEquals("请选择素材", AppHost.toastText());
		// Neither material reached the server, so the deletion also cleared the earlier choice.
		assertEquals(0, HttpBackend.artsSent().size());
	}

	@Test
	public void createAndEditAMaterial() throws Exception {
		logIn();
		Activity matters = openMenu("我的素材");
		assertEquals(0, titles(matters).size());

		Activity edit = host.click(R.id.btnAdd);
		assertTrue(edit instanceof MaterialAddActivity);
		// Saving without a title is refused by the screen itself.
		clickOnScreen("保存");
		assertTrue(shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "标题栏不能为空"));
		clickInDialog("确定");
		((EditText) edit.findViewById(R.id.etTitle)).setText("周末活动");
		// layContent holds one row per content block. Row 0, a text block, is there from the
		// start; 链接 adds row 1 with explain and URL fields.
		android.view.ViewGroup content = (android.view.ViewGroup) edit.findViewById(R.id.layContent);
		((EditText) content.getChildAt(0).findViewById(R.id.editText)).setText("周六上午十点\n公司门口集合");
		clickOnScreen("链接");
		((EditText) content.getChildAt(1).findViewById(R.id.etExplain)).setText("报名表");
		((EditText) content.getChildAt(1).findViewById(R.id.editText)).setText("http://example.org/form");
		// Saving returns to the same MatterManagerActivity instance, compared by identity.
		assertTrue(clickOnScreen("保存") == matters);

		List<JSONObject> kept = HttpBackend.arts(ME);
		assertEquals(1, kept.size());
		// The stored record keeps val as a JSON string holding title and a context array, one
		// entry per row.
		JSONObject val = JSONObject.parseObject(kept.get(0).getString("val"));
		assertEquals("周末活动", val.getString("title"));
		assertEquals("周六上午十点\n公司门口集合", val.getJSONArray("context").getJSONObject(0).getString("txt"));
		assertEquals("http://example.org/form", val.getJSONArray("context").getJSONObject(1).getString("href"));
		// In the html field, the newline in the text becomes <br>.
		assertTrue(kept.get(0).getString("html").contains("周六上午十点<br>公司门口集合"));
		assertEquals(java.util.Arrays.asList("周末活动"), titles(matters));

		// Edit it: the editor loads it from the server; the changed title is saved under the same id.
		ListView lv = (ListView) matters.findViewById(R.id.listView1);
		lv.getChildAt(0).findViewById(R.id.matter_edit).performClick();
		edit = host.settle();
		assertTrue(edit instanceof MaterialAddActivity);
		EditText title = (EditText) edit.findViewById(R.id.etTitle);
		assertEquals("周末活动", title.getText().toString());
		content = (android.view.ViewGroup) edit.findViewById(R.id.layContent);
		// Both rows are rebuilt from the server's copy.
		assertEquals(2, content.getChildCount());
		title.setText("周日活动");
		assertTrue(clickOnScreen("保存") == matters);
		kept = HttpBackend.arts(ME);
		// Still one record, so the edit saved under the existing id instead of adding one.
		assertEquals(1, kept.size());
		assertEquals("周日活动", kept.get(0).getString("title"));
		assertEquals(java.util.Arrays.asList("周日活动"), titles(matters));

		// Editing it while the server is out: 取消 closes the editor, and no draft is left behind.
		HttpBackend.stop();
		lv.getChildAt(0).findViewById(R.id.matter_edit).performClick();
		host.settle();
		clickInDialog("取消");
		// Waits six seconds of wall-clock time, then settles, so anything still running after the
		// editor closed has finished before the check.
		Thread.sleep(6000);
		host.settle();
		assertEquals(null, LocalStorageDBHelp.getInstance().getItem("cacheTempArt_fgdg345"));
		// Started again so the backend is running at the end of the test, as it was before.
		HttpBackend.start();
	}
}

package com.privovel.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.privovel.app.R;
import com.privovel.app.activity.MessageCenterActivity;
import com.privovel.app.activity.webview.WebViewActivity;
import com.privovel.app.model.api.GetMsgItemModel;
import com.privovel.app.model.api.McItem_server;
import com.privovel.start.AppHost;
import com.privovel.stub.server.HttpBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The message-centre tab lists the server's items; open, pin, unpin and delete them. */
@RunWith(RobolectricTestRunner.class)
public class MessageCenterJobTest {
	private final AppHost host = new AppHost();
	/**
	 * Set by each test after login; until then title() and menu() would fail with a
	 * NullPointerException.
	 */
	private ListView list;

	private String title(int position) {
		return ((McItem_server) list.getAdapter().getItem(position)).getTitle();
	}

	/** Long-presses an item and picks a line of the menu that opens. */
	private void menu(int position, String line) throws Exception {
		// The listener is called directly with a null view and the position doubling as the id;
		// the menu it opens is then found as the latest dialog.
		list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
		AppHost.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), line);
		host.settle();
	}

	@Test
	public void openPinUnpinAndDeleteItems() throws Exception {
		HttpBackend.start();
		HttpBackend.reset();
		HttpBackend.register("13800000021", "secret21");
		HttpBackend.postMessage("13800000021", "通知一", "openFun", "openMessageCenterList");
		HttpBackend.postMessage("13800000021", "通知二", "openFun", "openMessageCenterList");
		Activity main = host.logIn("13800000021", "secret21");
		list = (ListView) main.findViewById(R.id.listView);
		assertEquals(2, list.getAdapter().getCount());
		// 通知二 was posted second and is listed first.
		assertEquals("通知二", title(0));

		// Pinning moves 通知一 to the top; unpinning 通知二's rival restores the posted order; deleting
		// the top item leaves only 通知一.
		menu(1, "置顶通知一");
		assertEquals("通知一", title(0));
		menu(0, "取消置顶");
		assertEquals("通知二", title(0));
		menu(0, "删除该消息");
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("通知一", title(0));

		// An item whose action is openFun/openMessageCenterList opens the message-centre screen.
		list.performItemClick(null, 0, 0);
		assertTrue(host.settle() instanceof MessageCenterActivity);
	}

	/** System messages, opened from their message-centre item: browse, read (opens the page), delete. */
	@Test
	public void systemMessagesBrowseReadDelete() throws Exception {
		HttpBackend.start();
		HttpBackend.reset();
		HttpBackend.register("13800000022", "secret22");
		HttpBackend.postMessage("13800000022", "系统消息", "openFun", "openMessageCenterList");
		HttpBackend.postSystemMessage("13800000022", "维护通知", "今晚维护", "http://127.0.0.1:8090/gd/notice.html");
		HttpBackend.postSystemMessage("13800000022", "新功能", "已上线", "");
		list = (ListView) host.logIn("13800000022", "secret22").findViewById(R.id.listView);
		list.performItemClick(null, 0, 0);
		Activity sys = host.settle();
		assertTrue(sys instanceof MessageCenterActivity);
		ListView msgs = (ListView) sys.findViewById(R.id.listView);
		// The later system message, 新功能, is first.
		assertEquals("新功能", ((GetMsgItemModel) msgs.getAdapter().getItem(0)).getMsg_title());

		// The second row is 维护通知, the one with a page link; tapping it opens the web view and
		// marks it read.
		msgs.performItemClick(null, 1, 1);
		Activity page = host.settle();
		assertTrue(page instanceof WebViewActivity);
		assertTrue(((GetMsgItemModel) msgs.getAdapter().getItem(1)).isMsg_readed());
		page.finish();
		host.settle();

		// getView builds a fresh row for position 0 to reach its delete button; deleting 新功能
		// leaves 维护通知 first.
		View row = msgs.getAdapter().getView(0, null, msgs);
		row.findViewById(R.id.imageButton1).performClick();
		host.settle();
		assertEquals("维护通知", ((GetMsgItemModel) msgs.getAdapter().getItem(0)).getMsg_title());
	}
}

/*
 * Drives the smart-home settings screens as one launcher account and checks both what the screens
 * show and what SmartHomeServer then holds. Before each test, number() looks up the account's
 * number. Each test registers that number with the server, opens the smart-home tab and its
 * settings radio, and then works one room feature. The first test adds, renames, fills and deletes
 * rooms. The second drags one room ahead of another and checks that the saved personal order
 * survives reopening the screen and logging in again. The name dialog helper and the shownOf tree
 * walk serve both tests.
 */
package com.privovel.wsn.smarthome.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.privovel.app.R;
import com.privovel.start.AppHost;
import com.privovel.start.SmartHomeJobs;
import com.privovel.stub.server.HttpBackend;
import com.privovel.stub.server.SmartHomeServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Rooms from the launcher: (add, rename, delete, their devices) and each user's own order of them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class SmartHomeRoomsJobsTest extends SmartHomeJobs {
	/**
	 * The launcher account that both the superclass and number() are given, so the host and the
	 * server-side number refer to the same user.
	 */
	private static final String USER = "13800000029";
	private String number;

	public SmartHomeRoomsJobsTest() {
		super(USER);
	}

	/**
	 * Runs before each test, so number is set before either test passes it to
	 * SmartHomeServer.addUser.
	 */
	@Before
	public void number() {
		number = HttpBackend.number(USER);
	}

	/** Types the name into the open name dialog and confirms it. */
	private void name(String text) throws Exception {
		// Takes whichever dialog opened last, so it must be called right after the click that
		// opens the name dialog. The settle afterwards lets the confirm's follow-up work finish
		// before the caller asserts on toasts or the server.
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.remark)).setText(text);
		d.findViewById(R.id.button_yes).performClick();
		host.settle();
	}

	@Test
	public void addRenameFillAndDeleteRooms() throws Exception {
		// Registers this user's number with the smart-home server; both tests do this before
		// opening the tab.
		SmartHomeServer.addUser(number, "123456");
		openSmartHomeTab();
		host.click(R.id.radio_set);
		Activity spaces = host.click(R.id.set_space);
		assertTrue(spaces instanceof SpaceListActivity);
		// The room list loads asynchronously, so the test waits until the starting room "卧室"
		// appears before asserting on it.
		host.settleUntil(() -> AppHost.hasText(spaces.findViewById(R.id.space_listView), "卧室"));
		assertTrue(AppHost.hasText(spaces.findViewById(R.id.space_listView), "卧室"));

		host.click(R.id.id_lay_bottom);
		// An empty name is refused with a toast, and no room reaches the server, so the list
		// asserted below has three entries, not four.
		name("");
		assertEquals("名称不能为空", ShadowToast.getTextOfLatestToast());
		host.click(R.id.id_lay_bottom);
		name("书房");
		host.settleUntil(() -> AppHost.hasText(spaces.findViewById(R.id.space_listView), "书房"));
		// Expects the server's rooms in insertion order: the two starting rooms, then the new one.
		assertEquals(Arrays.asList("客厅", "卧室", "书房"), new java.util.ArrayList<String>(SmartHomeServer.rooms().keySet()));
		assertTrue(AppHost.hasText(spaces.findViewById(R.id.space_listView), "书房"));

		rowButton((ListView) spaces.findViewById(R.id.space_listView), "书房", R.id.btn_set_edit);
		// Surrounding spaces do not make a new name: " 书房 " counts as unchanged, the toast says
		// so, and the room keeps its name for the next rename.
		name(" 书房 ");
		assertEquals("名称一样，无需修改", ShadowToast.getTextOfLatestToast());
		rowButton((ListView) spaces.findViewById(R.id.space_listView), "书房", R.id.btn_set_edit);
		name("儿童房");
		host.settleUntil(() -> AppHost.hasText(spaces.findViewById(R.id.space_listView), "儿童房"));
		assertTrue(SmartHomeServer.rooms().containsKey("儿童房"));
		assertTrue(AppHost.hasText(spaces.findViewById(R.id.space_listView), "儿童房"));

		// the room's devices: the TV socket and the curtain
		rowButton((ListView) spaces.findViewById(R.id.space_listView), "儿童房", R.id.btn_set_edit2);
		// The btn_set_edit2 button of the row opens the room's info screen on top of the room
		// list.
		Activity info = host.top();
		assertTrue(info instanceof SpaceInfoActivity);
		host.click(R.id.editSpace);
		Dialog choose = ShadowDialog.getLatestDialog();
		ListView devices = (ListView) choose.findViewById(R.id.list);
		// populateItems makes the ListView create its rows. Without it, getChildCount stays zero
		// and the loop below would select no device.
		shadowOf(devices).populateItems();
		// Taps only the rows showing one of the two device names, adding them to the selection;
		// every other row is left as it was.
		for (int i = 0; i < devices.getChildCount(); i++) {
			if (AppHost.hasText(devices.getChildAt(i), "电视插座") || AppHost.hasText(devices.getChildAt(i), "卧室窗帘")) {
				devices.performItemClick(devices.getChildAt(i), i, i);
			}
		}
		choose.findViewById(R.id.button_sure).performClick();
		host.click(R.id.btn_save_space);
		host.settleUntil(() -> "重置成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("重置成功", ShadowToast.getTextOfLatestToast());
		// The room id the server gave the renamed room. Devices 12 and 21 must now be in it, while
		// device 11 stays in room 1; for example, if kids is 3, roomOf(12) and roomOf(21) are 3
		// and roomOf(11) is still 1.
		int kids = SmartHomeServer.rooms().get("儿童房");
		assertEquals(kids, SmartHomeServer.roomOf(12));
		assertEquals(kids, SmartHomeServer.roomOf(21));
		assertEquals(1, SmartHomeServer.roomOf(11));

		// Going back leaves the spaces activity on top again, so its list can be reused below.
		host.click(R.id.title_back);
		rowButton((ListView) spaces.findViewById(R.id.space_listView), "卧室", R.id.btn_set_del);
		ShadowDialog.getLatestDialog().findViewById(R.id.button_close_never_prompt).performClick();
		host.settleUntil(() -> !AppHost.hasText(spaces.findViewById(R.id.space_listView), "卧室"));
		// After the delete, the renamed room stays second, right after the living room.
		assertEquals(Arrays.asList("客厅", "儿童房"), new java.util.ArrayList<String>(SmartHomeServer.rooms().keySet()));
		assertTrue(!AppHost.hasText(spaces.findViewById(R.id.space_listView), "卧室"));
	}

	@Test
	public void ownOrderOfTheRooms() throws Exception {
		SmartHomeServer.addUser(number, "123456");
		openSmartHomeTab();
		host.click(R.id.radio_set);
		Activity sort = host.click(R.id.personal_space_device_sort_bt);
		assertTrue(sort instanceof PersonalSpaceDeviceManageActivity);
		// Waits until the head grid has laid out at least two cells, so getChildAt(0) and
		// getChildAt(1) both exist.
		host.settleUntil(() -> ((GridView) host.top().findViewById(R.id.space_sort_head_gridView)).getChildCount() > 1);
		GridView rooms = (GridView) sort.findViewById(R.id.space_sort_head_gridView);
		assertTrue(AppHost.hasText(rooms.getChildAt(0), "客厅") && AppHost.hasText(rooms.getChildAt(1), "卧室"));

		// long-press the living room and drag it onto the bedroom
		View bedroom = rooms.getChildAt(1);
		// Calling the long-click listener directly starts dragging cell 0. The move and up events
		// below then drop it at the bedroom cell's centre.
		rooms.getOnItemLongClickListener().onItemLongClick(rooms, rooms.getChildAt(0), 0, 0);
		// The centre of the bedroom cell in the grid's own coordinates; a cell with left 200 and
		// width 100 gives x 250.
		float x = bedroom.getLeft() + bedroom.getWidth() / 2f;
		float y = bedroom.getTop() + bedroom.getHeight() / 2f;
		rooms.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, y, 0));
		rooms.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
		host.settle();
		host.click(R.id.bt_save_sort);
		host.settleUntil(() -> "设备排序保存成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("设备排序保存成功", ShadowToast.getTextOfLatestToast());
		// The new order is stored per user number, while the home's shared room order stays
		// unchanged.
		assertEquals(Arrays.asList("卧室", "客厅"), SmartHomeServer.personalRoomOrder(number));
		assertEquals(Arrays.asList("客厅", "卧室"), new java.util.ArrayList<String>(SmartHomeServer.rooms().keySet()));

		// saved, the screen closes; opened again, it shows the saved order
		assertTrue(sort.isFinishing() || sort.isDestroyed());
		// Reopening yields a new activity instance, so sort and rooms are reassigned before the
		// saved order is read.
		sort = host.click(R.id.personal_space_device_sort_bt);
		host.settleUntil(() -> ((GridView) host.top().findViewById(R.id.space_sort_head_gridView)).getChildCount() > 1);
		rooms = (GridView) sort.findViewById(R.id.space_sort_head_gridView);
		assertTrue(AppHost.hasText(rooms.getChildAt(0), "卧室") && AppHost.hasText(rooms.getChildAt(1), "客厅"));

		// quit from the Mine menu and log in again: the 空间 tab shows the rooms and their devices in that order
		host.back();
		Activity main = quitAndComeBack();
		host.click(R.id.radio_space);
		List<String> order = Arrays.asList("卧室", "卧室窗帘", "客厅", "客厅灯", "电视插座");
		// shownOf collects names in view-tree order, so comparing lists checks both which names
		// are visible and the order the screen lays them out.
		host.settleUntil(() -> order.equals(shownOf(main.getWindow().getDecorView(), order, new ArrayList<String>())));
		assertEquals(order, shownOf(main.getWindow().getDecorView(), order, new ArrayList<String>()));
	}

	/** The shown texts under v that are among the names, in the order the screen lays them out; added to found. */
	private static List<String> shownOf(View v, List<String> names, List<String> found) {
		// A matching visible TextView is collected and not walked further. Views that are not
		// shown are skipped along with everything under them. A name shown twice is collected
		// twice.
		if (v instanceof TextView && v.isShown() && names.contains(((TextView) v).getText().toString())) {
			found.add(((TextView) v).getText().toString());
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				shownOf(((ViewGroup) v).getChildAt(i), names, found);
			}
		}
		// Returns the same list it was given, so each call site passes a fresh one.
		return found;
	}
}
